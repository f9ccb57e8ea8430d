/*
 * Stand-in for the device: the legacy GpsStatus listener calls that GpsCaptureService makes are
 * accepted on a device for an app that targets SDK 30, but Robolectric's LocationManager rejects
 * them on every newer SDK. This shadow accepts them (there is no satellite status to report).
 */
package stubs;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {
	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
	}
}
