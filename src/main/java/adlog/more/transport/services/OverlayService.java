package adlog.more.transport.services;

import android.app.Notification;
import android.app.Service;

/**
 * Base of a service that shows a view in an overlay window above other apps. While such a view
 * shows, the service runs in the foreground with the notification the subclass builds in
 * foregroundNotification, so Android does not stop it.
 */
public abstract class OverlayService extends Service {

	/**
	 * @param notificationId the id the overlay view was given
	 * @return the notification to show while the overlay is on screen, or null for none
	 */
	protected Notification foregroundNotification(int notificationId) {
		return null;
	}

	// Called by the overlay view once it is on screen
	public void moveToForeground(int notificationId) {
		Notification notification = foregroundNotification(notificationId);
		if (notification != null) {
			startForeground(notificationId, notification);
		}
	}

	// Called by the overlay view once it is removed
	public void moveToBackground(int notificationId) {
		stopForeground(true);
	}
}
