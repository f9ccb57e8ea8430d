/*
 * One numbered row of file content: a boxed row id that may be null and the row's text.
 */
package adlog.more.transport.model;

public class pdafilecontent {

	public Integer rowid;
	public String content;
	  
	public Integer getrowid() {
	    return rowid;
	}

	public void setrowid(Integer value) {
	    this.rowid = value;
	}

	public String getcontent() {
	    return content;
	}

	public void setcontent(String value) {
	    this.content = value;
	}

}
