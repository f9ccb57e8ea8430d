/*
 * Pairs a file name with a list of pdafilecontent rows, written through setpdafileRecords and read
 * through getpdafileRecords or the public field.
 */
package adlog.more.transport.model;

import java.util.List;

public class pdafile {

	public String pdafilename;
	public List<pdafilecontent> pdafilecontent;
	  
	public String getpdafilename() {
	    return pdafilename;
	}

	public void setpdafilename(String value) {
	    this.pdafilename = value;
	}

	public void setpdafileRecords(List<pdafilecontent> value) {
	    this.pdafilecontent = value;
	}

	public List<pdafilecontent> getpdafileRecords() {
	    return pdafilecontent;
	}

}
