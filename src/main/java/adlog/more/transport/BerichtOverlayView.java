package adlog.more.transport;

import adlog.more.transport.services.OverlayService;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Shown by BerichtOverlayService in an overlay window above other apps while unread incoming
 * messages exist. A tap opens the message in BerichtShowPopup and removes the view, so the
 * service can show the next one.
 */
public class BerichtOverlayView extends FrameLayout {
	private static final String LOG_SOURCE = BerichtOverlayView.class.getSimpleName() + ": ";

	private final OverlayService service;
	private final int notificationId;

	public BerichtOverlayView(OverlayService service, int notificationId) {
		super(service);
		this.service = service;
		this.notificationId = notificationId;

		LayoutInflater.from(service).inflate(R.layout.overlay, this);
		setOnClickListener(overlayClickListener);

		// Vanaf Android 8 mag een app alleen dit venstertype boven andere apps tonen
		int type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		getWindowManager().addView(this, params);

		service.moveToForeground(notificationId);
		MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: overlay getoond");
	}

	private WindowManager getWindowManager() {
		return (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Removes the view from its window and clears MoRE.overlayView, so the service shows the next
	 * overlay when unread messages remain.
	 */
	public void destory() {
		getWindowManager().removeView(this);
		service.moveToBackground(notificationId);
		if (MoRE.overlayView == this) {
			MoRE.overlayView = null;
		}
	}

	private View.OnClickListener overlayClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			MoRE.writeToLog(LOG_SOURCE + "[" + Thread.currentThread().getId() + "]: USER bericht openen");
			// te tonen bericht; BerichtShowPopup toont het en markeert het als gelezen
			if (!MoRE.inkomendeBerichten.isEmpty()) {
				MoRE.currentMessage = MoRE.inkomendeBerichten.values().iterator().next();
			}
			destory();

			Intent popup = new Intent(service, BerichtShowPopup.class);
			popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(popup);
		}
	};
}
