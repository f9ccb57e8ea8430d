/*
 * One license detail entry for a device: start and end dates, client code, user id, server host
 * name and port, an integer valid value and a module list. The fields are public and also have
 * plain getters and setters, with no checks or conversion.
 */
package adlog.more.transport.model;

public class licenseinfocontent {

	public String appdeviceid;
	public String datefrom;
	public String dateupto;
	public String clientcode;
	public String userid;
	public String appserverdns;
	/**
	 * The port is held as text, so a caller that needs a number must parse it and handle a null or
	 * non-numeric value.
	 */
	public String appserverport;
	public int    valid;
	/**
	 * The modules arrive as one string; any splitting into single modules happens outside this
	 * class.
	 */
	public String modulelist;
	  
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

	public String getclientcode() {
	    return clientcode;
	}

	public void setclientcode(String value) {
	    this.clientcode = value;
	}

	public String getuserid() {
	    return userid;
	}

	public void setuserid(String value) {
	    this.userid = value;
	}

	public String getappserverdns() {
	    return appserverdns;
	}

	public void setappserverdns(String value) {
	    this.appserverdns = value;
	}

	
	public String getappserverport() {
	    return appserverport;
	}

	public void setappserverport(String value) {
	    this.appserverport = value;
	}

	
	public int getvalid() {
	    return valid;
	}

	public void setvalid(int value) {
	    this.valid = value;
	}

	
	public void setmodulelist(String value) {
	    this.modulelist = value;
	}

	public String getmodulelist() {
	    return modulelist;
	}

}
