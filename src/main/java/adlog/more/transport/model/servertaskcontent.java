/*
 * One task with an id, an action and a value, all kept as strings with public fields and plain
 * getters and setters.
 */
package adlog.more.transport.model;

public class servertaskcontent {

	public String taskid;
	public String taskaction;
	public String taskvalue;
	  
	public String gettaskid() {
	    return taskid;
	}

	public void settaskid(String value) {
	    this.taskid = value;
	}

	public String gettaskaction() {
	    return taskaction;
	}

	public void settaskaction(String value) {
	    this.taskaction = value;
	}

	public String gettaskvalue() {
	    return taskvalue;
	}

	public void settaskvalue(String value) {
	    this.taskvalue = value;
	}

}
