/*
 * Pairs a device id with a list of licensecontent records; the list is written through
 * licenseRecords and read through getlicenseRecords or the public field.
 */
package adlog.more.transport.model;

import java.util.List;

public class license {

	public String appdeviceid;
	public List<licensecontent> licensecontent;
	  
	public String getappdeviceid() {
	    return appdeviceid;
	}

	public void setappdeviceid(String value) {
	    this.appdeviceid = value;
	}

	public void licenseRecords(List<licensecontent> value) {
	    this.licensecontent = value;
	}

	public List<licensecontent> getlicenseRecords() {
	    return licensecontent;
	}

}
