/*
 * Wraps a list of InstallAppUpdate entries, reachable through the public field or its getter and
 * setter.
 */
package adlog.more.transport.model;

import java.util.List;

public class AppUpdateData {

	public List<InstallAppUpdate> InstallAppUpdate;
	  
	public void setInstallAppUpdate(List<InstallAppUpdate> InstallAppUpdate) {
	    this.InstallAppUpdate = InstallAppUpdate;
	}

	public List<InstallAppUpdate> getInstallAppUpdate() {
	    return InstallAppUpdate;
	}

}
