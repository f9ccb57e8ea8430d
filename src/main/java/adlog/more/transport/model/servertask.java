/*
 * Pairs a user id with a list of servertaskcontent records, written through setservertaskRecords
 * and read through getservertaskRecords or the public field.
 */
package adlog.more.transport.model;

import java.util.List;

public class servertask {

	public String userid;
	public List<servertaskcontent> servertaskcontent;
	  
	public String getuserid() {
	    return userid;
	}

	public void setuserid(String value) {
	    this.userid = value;
	}

	public void setservertaskRecords(List<servertaskcontent> value) {
	    this.servertaskcontent = value;
	}

	public List<servertaskcontent> getservertaskRecords() {
	    return servertaskcontent;
	}

}
