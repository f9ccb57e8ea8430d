/*
 * One license entry for a device: start and end dates as strings, an integer valid value and a
 * reason text. The fields are public and also have plain getters and setters.
 */
package adlog.more.transport.model;

public class licensecontent {

	public String appdeviceid;
	public String datefrom;
	public String dateupto;
	/**
	 * An int rather than a boolean, so it reads 0 when never set.
	 */
	public int    valid;
	public String reason;
	  
	public String getappdeviceid() {
	    return appdeviceid;
	}

	public void setappdeviceid(String value) {
	    this.appdeviceid = value;
	}

	public String getdatefrom() {
	    return datefrom;
	}

	public void setdatefrom(String value) {
	    this.datefrom = value;
	}

	public String getdateupto() {
	    return dateupto;
	}

	public void setdateupto(String value) {
	    this.dateupto = value;
	}

	public int getvalid() {
	    return valid;
	}

	public void setvalid(int value) {
	    this.valid = value;
	}

	public String getreason() {
	    return reason;
	}

	public void setreason(String value) {
	    this.reason = value;
	}

}
