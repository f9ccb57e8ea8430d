/*
 * Pairs a device id with a list of licenseinfocontent records; the list is written through
 * licenseinfoRecords and read through getlicenseinfoRecords or the public field.
 */
package adlog.more.transport.model;

import java.util.List;

public class licenseinfo {

	public String appdeviceid;
	public List<licenseinfocontent> licenseinfocontent;
	  
	public String getappdeviceid() {
	    return appdeviceid;
	}

	public void setappdeviceid(String value) {
	    this.appdeviceid = value;
	}

	public void licenseinfoRecords(List<licenseinfocontent> value) {
	    this.licenseinfocontent = value;
	}

	public List<licenseinfocontent> getlicenseinfoRecords() {
	    return licenseinfocontent;
	}

}
