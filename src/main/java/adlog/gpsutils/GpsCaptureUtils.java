package adlog.gpsutils;

import android.location.Location;

/**
 * Checks on the fixes that GpsCaptureService stores.
 */
public class GpsCaptureUtils {

	/**
	 * A usable fix has a latitude and longitude inside their ranges and is not the 0,0 that a
	 * receiver without a fix reports.
	 */
	public static boolean isValidLocation(Location location) {
		return location != null
				&& Math.abs(location.getLatitude()) <= 90 && Math.abs(location.getLongitude()) <= 180
				&& !(location.getLatitude() == 0 && location.getLongitude() == 0);
	}
}
