/*
 * A camera preview surface that opens the back camera, applies focus, flash, JPEG quality and
 * picture size from the MoRE settings, and sizes the preview whenever the surface changes. The
 * SurfaceHolder callbacks drive the lifecycle: surfaceCreated binds the preview display,
 * surfaceChanged picks sizes and starts the preview, and surfaceDestroyed releases the recorder
 * and then the camera. MakePhoto hands the JPEG to mPicture, which rotates it by
 * CreateMedia.rotationDegrees, writes it to a timestamped file and queues createTagTask to add a
 * mediainfo entry and restore the buttons. prepareVideoRecorder builds a MediaRecorder on the
 * unlocked camera, and MediaOnInfoListener restarts recording when the file size cap is hit. The
 * surface callbacks do nothing until getCameraInstance has set mCamera.
 */
package adlog.more.transport;

import adlog.more.transport.model.mediainfo;
import adlog.moreframework.MoREFrameWork;
import adlog.moreframework.util.FileUtil;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

class Preview extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * getOutputMediaFile uses these to choose the extension: 1 gives ".jpg" and 2 gives ".mp4".
	 */
	private static final int MEDIA_TYPE_IMAGE = 1;
	private static final int MEDIA_TYPE_VIDEO = 2;

	public Camera mCamera = null;
	public MediaRecorder mMediaRecorder = null;
	SurfaceHolder mHolder;
	/**
	 * Set just before takePicture and cleared at the end of onPictureTaken, so a second MakePhoto
	 * call during a capture is ignored.
	 */
	boolean takingPicture = false;
	/**
	 * Chosen by setSizeParameters, then reused for scalingFactor, for the fallback picture size,
	 * and as the video size when the camera lists no video sizes.
	 */
	Size optimalSizePreview = null;
	/**
	 * Holds either the exact configured size found by getCameraInstance or the fallback that
	 * setSizeParameters derives from the preview size.
	 */
	Size optimalSizePicture = null;
	/**
	 * Long side over short side of the chosen preview size: a 1280x720 preview gives 1280 / 720,
	 * about 1.78.
	 */
	double scalingFactor = 0;
	/**
	 * True only when the configured ImageSizeWidth x ImageSizeHeight is listed exactly; while
	 * true, setSizeParameters keeps that picture size instead of computing one.
	 */
	boolean configSizeSupported = false;
	/**
	 * Written by setSizeParameters and read by prepareVideoRecorder as the target for the video
	 * size.
	 */
	int surfaceWidth = 0;
	int surfaceHeight = 0;
	/**
	 * Metadata passed to mediainfo by createTagTask, which clears the address, GPS and weather
	 * fields before each entry; CreateDTT, PostalCode, TextRemarks, Weathericonpath and gpsPos are
	 * not reset there.
	 */
	Long CreateDTT = (long) 0;
	Long GPSLongitude = (long) 0;
	Long GPSLatitude = (long) 0;
	String Address1 = "";
	String Address2 = "";
	String PostalCode = "";
	String Place = "";
	String Region = "";
	String Country = "";
	String WeatherCondition = "";
	String Temperature = "";
	String Humidity = "";
	String WindCondition = "";
	String Weathericonpath = "";
	String TextRemarks = "";
	Location gpsPos = null;

	Preview(Context context) {
		super(context);
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		// Registering this object routes surface creation, resize and destruction to the three
		// overrides below.
		mHolder.addCallback(this);
		// Push buffers are required for a camera preview on older Android versions; newer versions
		// ignore the call.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, tell the camera where to draw.
		if (mCamera == null) {
			// With no camera there is nothing to attach; surfaceChanged makes the same check.
			return;
		}
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException exception) {
			StringWriter writer = new StringWriter();
			exception.printStackTrace(new PrintWriter(writer));

			String result = writer.toString();
			MoRE.writeToLog(CreateMedia.LOG_SOURCE
					+ "setPreviewDisplay error=" + result);

			// On failure the camera is released and nulled, so surfaceChanged returns early
			// instead of starting a preview with no display.
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Surface will be destroyed when we return, so stop the preview.
		releaseMediaRecorder();
		// The recorder goes first because releaseMediaRecorder locks and reconnects mCamera, which
		// must still exist; the preview is then stopped before the camera is released.
		if (mCamera != null) {
			mCamera.stopPreview();
		}
		releaseCamera();
	}

	public void getCameraInstance() {
		// Clearing first means a failed open leaves mCamera null, which makes the surface
		// callbacks skip their work.
		mCamera = null;
		try {
			mCamera = Camera.open(); // attempt to get a Camera instance
			Camera.Parameters parameters = mCamera.getParameters();

			// Set the focus mode to "auto"
			List<String> supportedFocusModes = parameters
					.getSupportedFocusModes();
			// Each listed focus mode is logged; "auto" is set only when the camera lists it,
			// compared case-insensitively.
			if (supportedFocusModes != null) {
				Iterator<String> iterValueFocusMode = supportedFocusModes
						.iterator();
				String valueFocusMode;
				boolean autoExists = false;

				while (iterValueFocusMode.hasNext()) {
					valueFocusMode = iterValueFocusMode.next();
					MoRE.writeToLog(CreateMedia.LOG_SOURCE
							+ "FocusMode valueFocusMode=" + valueFocusMode);
					if (valueFocusMode.equalsIgnoreCase("auto")) {
						autoExists = true;
					}
				}

				if (autoExists) {
					parameters.setFocusMode("auto");
				} else {
					MoRE.writeToLog(CreateMedia.LOG_SOURCE
							+ "setFocusMode wordt niet ondersteund");
				}
			} else {
				MoRE.writeToLog(CreateMedia.LOG_SOURCE
						+ "setFocusMode wordt niet ondersteund");
			}

			// setJpegQuality
			parameters.setJpegQuality(MoRE.ImageQualityPercentage);

			// Set the auto-flash mode mode to "auto"
			if (parameters.getSupportedFlashModes() != null
					&& parameters.getSupportedFlashModes().contains(
							Camera.Parameters.FLASH_MODE_AUTO)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			} else {
				MoRE.writeToLog(CreateMedia.LOG_SOURCE
						+ "setFlashMode wordt niet ondersteund");
			}

			// Set the auto-flash mode mode to "auto"
			List<String> supportedFlashModes = parameters
					.getSupportedFlashModes();
			if (supportedFlashModes != null) {
				Iterator<String> iterValueFlashMode = supportedFlashModes
						.iterator();
				String valueFlashMode;
				boolean autoExists = false;

				while (iterValueFlashMode.hasNext()) {
					valueFlashMode = iterValueFlashMode.next();
					MoRE.writeToLog(CreateMedia.LOG_SOURCE
							+ "FlashMode valueFlashMode=" + valueFlashMode);
					if (valueFlashMode.equalsIgnoreCase("auto")) {
						autoExists = true;
					}
				}

				if (autoExists) {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				} else {
					MoRE.writeToLog(CreateMedia.LOG_SOURCE
							+ "setFlashMode wordt niet ondersteund");
				}
			} else {
				MoRE.writeToLog(CreateMedia.LOG_SOURCE
						+ "setFlashMode wordt niet ondersteund");
			}

			// Focus, quality and flash are applied here; the picture size is applied later in
			// setSizeParameters.
			mCamera.setParameters(parameters);

			// Picturesizes
			// Zie of er een configuratie instelling is die wordt ondersteund
			List<Size> supportedPictureSizes = parameters
					.getSupportedPictureSizes();
			// The scan runs only when both configured dimensions are positive; otherwise
			// configSizeSupported keeps its earlier value and setSizeParameters chooses the
			// picture size.
			if (supportedPictureSizes != null
					&& (MoRE.ImageSizeWidth > 0 && MoRE.ImageSizeHeight > 0)) {
				optimalSizePicture = null;
				Iterator<Size> iterValueImageSizes = supportedPictureSizes
						.iterator();
				Size valueImageSize;
				configSizeSupported = false;

				MoRE.writeToLog(CreateMedia.LOG_SOURCE
						+ "Mogelijke picture sizes:");
				while (iterValueImageSizes.hasNext()) {
					valueImageSize = iterValueImageSizes.next();
					MoRE.writeToLog(CreateMedia.LOG_SOURCE + "ImageSizeWidth="
							+ valueImageSize.width + " ImageSizeHeight="
							+ valueImageSize.height);
					// Both dimensions must match in the listed order, so a configured 1920x1080
					// matches a listed 1920x1080 but not 1080x1920.
					if ((valueImageSize.width == MoRE.ImageSizeWidth)
							&& valueImageSize.height == MoRE.ImageSizeHeight) {
						configSizeSupported = true;
						optimalSizePicture = valueImageSize;
					}
				}

				if (configSizeSupported == false) {
					MoRE.writeToLog(CreateMedia.LOG_SOURCE
							+ "Geconfigureerde resolutie ImageSizeWidth="
							+ MoRE.ImageSizeWidth + " ImageSizeHeight="
							+ MoRE.ImageSizeHeight
							+ " wordt niet ondersteund door dit apparaat. ");
				}
			}

			// Preview sizes
			List<Size> supportedPreviewSizes = parameters
					.getSupportedPreviewSizes();
			// Preview sizes are only logged here; setSizeParameters chooses one once the surface
			// size is known.
			if (supportedPreviewSizes != null) {
				Iterator<Size> iterValuePreviewSizes = supportedPreviewSizes
						.iterator();
				Size valuePreviewSize;
				MoRE.writeToLog(CreateMedia.LOG_SOURCE
						+ "Mogelijke preview sizes:");
				while (iterValuePreviewSizes.hasNext()) {
					valuePreviewSize = iterValuePreviewSizes.next();
					MoRE.writeToLog(CreateMedia.LOG_SOURCE
							+ "PreviewSizeWidth=" + valuePreviewSize.width
							+ " PreviewSizeHeight=" + valuePreviewSize.height);
				}
			}
		} catch (Exception exception) {
			// Any failure, including a null camera from open, is logged here, so mCamera may be
			// null or only partly configured afterwards.
			StringWriter writer = new StringWriter();
			exception.printStackTrace(new PrintWriter(writer));

			String result = writer.toString();
			MoRE.writeToLog(CreateMedia.LOG_SOURCE
					+ "getCameraInstance error=" + result);
		}
	}

	/**
	 * Prefers an exact size match, then the size within 0.05 of the target aspect ratio whose
	 * height is closest to targetHeight, then the closest height regardless of ratio. Example,
	 * landscape 1196x720 surface (ratio 1.661, target height 720): 1280x720 (1.778) and 960x720
	 * (1.333) fall outside the tolerance, 800x480 (1.667) passes with a height gap of 240 and is
	 * chosen.
	 */
	private Size getOptimalSizePreview(List<Size> sizes, int w, int h,
			int orientation) {
		final double ASPECT_TOLERANCE = 0.05;
		double targetRatio = 0;
		// In portrait the ratio is inverted because camera sizes are listed wide side first: a
		// 720x1280 portrait surface gives a target of 1.778 and a target height of 720.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			targetRatio = (double) w / h;
		}
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			targetRatio = (double) h / w;
		}

		// Returns null on a null list; setSizeParameters calls this only with a non-null list.
		if (sizes == null) {
			return null;
		}

		Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		boolean exactMatch = false;

		int targetHeight = 0;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			targetHeight = h;
		}
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			targetHeight = w;
		}

		// An exact size match replaces any earlier candidate. Once an exact match exists, later
		// sizes are not compared.
		for (Size size : sizes) {
			if ((orientation == Configuration.ORIENTATION_LANDSCAPE)
					&& ((size.width == w) && (size.height == h))) {
				optimalSize = size;
				exactMatch = true;
			}

			if ((orientation == Configuration.ORIENTATION_PORTRAIT)
					&& ((size.width == h) && (size.height == w))) {
				optimalSize = size;
				exactMatch = true;
			}

			if (!exactMatch) {
				double ratio = 0;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					ratio = (double) size.width / size.height;
				}
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					ratio = (double) size.width / size.height;
				}

				// Sizes outside the ratio tolerance are skipped, and because the comparison below
				// uses a strict less-than, the first of two equally close heights is kept.
				if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
					continue;
				}

				if ((orientation == Configuration.ORIENTATION_LANDSCAPE)
						&& Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}

				if ((orientation == Configuration.ORIENTATION_PORTRAIT)
						&& Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}

		// Fallback when no listed size is within the ratio tolerance. If orientation is neither
		// landscape nor portrait, both passes skip every size and null is returned.
		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Size size : sizes) {
				if ((orientation == Configuration.ORIENTATION_LANDSCAPE)
						&& Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}

				if ((orientation == Configuration.ORIENTATION_PORTRAIT)
						&& Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Returns the first listed size whose width and height scale from the preview by factors that
	 * differ by no more than 0.05. Example, preview 1280x720: 2592x1944 gives 2.025 against 2.7
	 * and is skipped, 1920x1080 gives 1.5 against 1.5 and is chosen. Returns null when nothing
	 * fits, and list order rather than size decides between candidates.
	 */
	private Size getOptimalSizePicture(List<Size> sizes, int w, int h,
			int orientation) {
		final double ASPECT_TOLERANCE = 0.05;
		if (sizes == null) {
			return null;
		}

		Size optimalSize = null;

		// The caller passes camera-ordered preview sizes; in portrait w and h are swapped and
		// size.height is compared with w, so both orientations yield the same candidate.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			int temp = w;
			w = h;
			h = temp;
		}

		// First size whose width and height scale by (nearly) the same factor
		for (Size size : sizes) {
			double widthRatio = 0;
			double heightRatio = 0;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				widthRatio = (double) size.width / w;
			}
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				widthRatio = (double) size.height / w;
			}

			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				heightRatio = (double) size.height / h;
			}
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				heightRatio = (double) size.width / h;
			}

			if (Math.abs(heightRatio - widthRatio) > ASPECT_TOLERANCE) {
				continue;
			}
			optimalSize = size;
			break;
		}

		return optimalSize;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Without a camera there is nothing to configure or start.
		if (mCamera == null) {
			return;
		}
		// Sizes must be set before startPreview, since the preview starts with whatever parameters
		// are applied at that moment.
		setSizeParameters(w, h);

		// Now that the size is known, set up the camera parameters and begin
		// the preview.
		mCamera.startPreview();
	}

	/**
	 * Chooses preview and picture sizes for a w x h surface, sets the display rotation, and
	 * records the surface size and scalingFactor for later video and picture use. If getParameters
	 * fails, the error is logged and parameters stays null.
	 */
	public void setSizeParameters(int w, int h) {
		Camera.Parameters parameters = null;

		try {
			parameters = mCamera.getParameters();
		} catch (Exception exception) {
			StringWriter writer = new StringWriter();
			exception.printStackTrace(new PrintWriter(writer));

			String result = writer.toString();
			MoRE.writeToLog(CreateMedia.LOG_SOURCE
					+ "getParameters error=" + result);
		}

		// Used both for the rotation handling and as the orientation argument to the size pickers
		// below.
		int orientation = getResources().getConfiguration().orientation;
		MoRE.writeToLog(CreateMedia.LOG_SOURCE + "Orientation=" + orientation);

		// API 8 and later rotate the preview through setCameraDisplayOrientation, which also sets
		// CreateMedia.rotationDegrees for mPicture; older versions use raw "orientation" and
		// "rotation" parameters instead.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			setCameraDisplayOrientation(CreateMedia.getInstance(),
					Camera.CameraInfo.CAMERA_FACING_BACK, mCamera);
			// In portrait, surfaceWidth and surfaceHeight hold the surface size swapped.
			// prepareVideoRecorder picks the camera size nearest to them as the video size.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				surfaceWidth = h;
				surfaceHeight = w;
			} else {
				surfaceWidth = w;
				surfaceHeight = h;
			}
		} else // Lager dan API 8
		{
			// Older-version path: the surface size is stored swapped in portrait, the same as in
			// the newer path.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				parameters.set("orientation", "portrait");
				parameters.set("rotation", 90);

				surfaceWidth = h;
				surfaceHeight = w;
			}
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				parameters.set("orientation", "landscape");
				parameters.set("rotation", 90);

				surfaceWidth = w;
				surfaceHeight = h;
			}
		}

		List<Size> supportedPreviewSizes = parameters
				.getSupportedPreviewSizes();
		// The preview size is fitted to the raw w and h; getOptimalSizePreview does its own
		// orientation handling.
		if (supportedPreviewSizes != null) {
			optimalSizePreview = null;
			optimalSizePreview = getOptimalSizePreview(supportedPreviewSizes, w,
					h, orientation);
			parameters.setPreviewSize(optimalSizePreview.width,
					optimalSizePreview.height);
		}

		// Bepaal PictureSize
		if (configSizeSupported == false) {
			List<Size> supportedPictureSizes = parameters
					.getSupportedPictureSizes();
			if (supportedPictureSizes != null) {
				optimalSizePicture = null;
				optimalSizePicture = getOptimalSizePicture(supportedPictureSizes,
						optimalSizePreview.width, optimalSizePreview.height,
						orientation);
			}
		}

		// Bepaal scalingFactor doormiddel van de Previewsize
		scalingFactor = ((double) Math.max(optimalSizePreview.width,
				optimalSizePreview.height))
				/ ((double) Math.min(optimalSizePreview.width,
						optimalSizePreview.height));

		// With no chosen picture size, the camera keeps its current one.
		if (optimalSizePicture != null) {
			parameters.setPictureSize(optimalSizePicture.width,
					optimalSizePicture.height);
		}

		// A failure here is only logged; surfaceChanged still starts the preview with the earlier
		// parameters.
		try {
			mCamera.setParameters(parameters);
		} catch (Exception exception) {
			StringWriter writer = new StringWriter();
			exception.printStackTrace(new PrintWriter(writer));

			String result = writer.toString();
			MoRE.writeToLog(CreateMedia.LOG_SOURCE
					+ "setParameters error=" + result);
		}
	}

	/**
	 * Returns a new, filtered bitmap rotated by Degrees; the original is left untouched.
	 */
	public static Bitmap RotateBitmap(Bitmap original, float Degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(Degrees);
		return Bitmap.createBitmap(original, 0, 0, original.getWidth(),
				original.getHeight(), matrix, true);
	}

	/**
	 * The three buttons are hidden for the capture, and mPicture or createTagTask makes them
	 * visible again. Only the JPEG callback is passed to takePicture.
	 */
	public void MakePhoto() {
		if (takingPicture == false) {
			//Standaard eenmalige verwerking
			CreateMedia.ShowMakePictureButton(View.INVISIBLE);
			CreateMedia.ShowMovieRecordingButton(View.INVISIBLE);
			CreateMedia.ShowPrevScreenButton(View.INVISIBLE);

			// Stap 3: maak foto
			takingPicture = true;
			mCamera.takePicture(null, null, mPicture);
		}
	}

	/**
	 * Builds and prepares a recorder on mCamera and returns false when prepare fails. The sources
	 * are set before the profile, and the video size after it, as MediaRecorder's call order
	 * requires; a size set after setProfile overrides the profile's own size.
	 */
	public boolean prepareVideoRecorder() {
		mMediaRecorder = new MediaRecorder();

		try {
			// The recorder takes only a size of the camera's video sizes, or of its preview sizes
			// where it lists none; the surface's own size is often neither.
			List<Size> videoSizes = mCamera.getParameters().getSupportedVideoSizes();
			// The landscape rule is used because setSizeParameters already stored the long side in
			// surfaceWidth: a 720x1280 portrait surface gives 1280 x 720 and a target height of
			// 720.
			Size videoSize = videoSizes == null ? optimalSizePreview : getOptimalSizePreview(videoSizes,
					surfaceWidth, surfaceHeight, Configuration.ORIENTATION_LANDSCAPE);

			// Step 1: Unlock and set camera to MediaRecorder
			mCamera.unlock();
			mMediaRecorder.setCamera(mCamera);

			// Step 2: Set sources
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			if (MoRE.VideoQuality.equalsIgnoreCase("QUALITY_HIGH")) {
				mMediaRecorder
						.setProfile(CamcorderProfile
								.get(CamcorderProfile.QUALITY_HIGH));
			}

			if (MoRE.VideoQuality.equalsIgnoreCase("QUALITY_LOW")) {
				mMediaRecorder.setProfile(CamcorderProfile
						.get(CamcorderProfile.QUALITY_LOW));
			}

			// getOutputMediaFile also sets CreateMedia.MediaFilename to this .mp4 name.
			mMediaRecorder.setOutputFile(getOutputMediaFile(
					MEDIA_TYPE_VIDEO).toString());
			mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
			mMediaRecorder.setVideoSize(videoSize.width, videoSize.height);

			// Step 5a: Set max file size
			mMediaRecorder.setMaxFileSize(MoRE.MaxVideoFileSizeMb * 1024 * 1024);

			// Step 5b: Set OnInfoListener for max duration alternative
			mMediaRecorder.setOnInfoListener(MediaOnInfoListener);

		} catch (Exception exception) {
			StringWriter writer = new StringWriter();
			exception.printStackTrace(new PrintWriter(writer));

			String result = writer.toString();
			MoRE.writeToLog(CreateMedia.LOG_SOURCE
					+ "mMediaRecorder error=" + result);
		}

		try {
			// When prepare fails, the recorder is released, which relocks the camera, and false
			// tells the caller not to start recording.
			mMediaRecorder.prepare();
		} catch (IllegalStateException exception) {
			MoRE.writeToLog(CreateMedia.LOG_SOURCE
					+ "Kan mediarecorder[1] niet preparen: "
					+ exception.getMessage());

			releaseMediaRecorder();
			return false;
		} catch (IOException exception) {
			MoRE.writeToLog(CreateMedia.LOG_SOURCE
					+ "Kan mediarecorder[2] niet preparen: "
					+ exception.getMessage());

			releaseMediaRecorder();
			return false;
		}

		return true;
	}

	/**
	 * Does nothing when no recorder exists. A live recorder requires mCamera to be non-null,
	 * because the camera is locked and reconnected so this process can use it again after
	 * recording.
	 */
	public void releaseMediaRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset(); // clear recorder configuration
			mMediaRecorder.release(); // release the recorder object
			mMediaRecorder = null;
			mCamera.lock(); // lock camera for later use

			try {
				mCamera.reconnect();
			} catch (IOException exception) {
				StringWriter writer = new StringWriter();
				exception.printStackTrace(new PrintWriter(writer));

				String result = writer.toString();
				MoRE.writeToLog(CreateMedia.LOG_SOURCE
						+ "mCamera.reconnect error=" + result);
			}
		}
	}

	public void releaseCamera() {
		if (mCamera != null) {
			// Nulling after release lets the null checks elsewhere treat the camera as gone.
			mCamera.release(); // release the camera for other applications
			mCamera = null;
		}
	}

	/**
	 * Takes the JPEG bytes, rotates them when needed, saves them, and then restarts the preview so
	 * the next photo can be taken.
	 */
	public Camera.PictureCallback mPicture = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			MoRE.writeToLog(CreateMedia.LOG_SOURCE
					+ "CreateMedia.rotationDegrees="
					+ CreateMedia.rotationDegrees);

			// rotationDegrees comes from setCameraDisplayOrientation; when it is above zero the
			// JPEG is decoded, rotated and re-encoded at quality 100.
			if (CreateMedia.rotationDegrees > 0)
			{
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length);
				bitmap = RotateBitmap(bitmap, CreateMedia.rotationDegrees);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				data = bos.toByteArray();
			}

			File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
			if (pictureFile == null) {
				MoRE.writeToLog(CreateMedia.LOG_SOURCE
						+ "Kan foto bestand niet aanmaken");
				return;
			}

			// Only a fully written file goes on to tagging; otherwise the buttons are restored
			// here, because createTagTask will not run.
			boolean pictureSaved = false;
			try {
				FileOutputStream fos = new FileOutputStream(pictureFile);
				try {
					fos.write(data);
				} finally {
					fos.close();
				}
				pictureSaved = true;
			} catch (FileNotFoundException exception) {
				MoRE.writeToLog(CreateMedia.LOG_SOURCE
						+ "Kan bestand niet gevonden: "
						+ exception.getMessage());
			} catch (IOException exception) {
				MoRE.writeToLog(CreateMedia.LOG_SOURCE
						+ "Kan bestand niet openen: "
						+ exception.getMessage());
			}

			if (pictureSaved) {
				// CreateMedia.MediaFilename was just set by getOutputMediaFile for this picture.
				new createTagTask().execute(CreateMedia.MediaFilename, "USER");
			} else {
				CreateMedia.ShowMakePictureButton(View.VISIBLE);
				CreateMedia.ShowMovieRecordingButton(View.VISIBLE);
				CreateMedia.ShowPrevScreenButton(View.VISIBLE);
			}

			// The camera stops its preview after taking a picture, so the preview is restarted
			// before takingPicture is cleared to allow the next shot.
			mCamera.startPreview();
			takingPicture = false;
		}
	};

	/**
	 * Builds "<date><time>_<ClientCode>_<UserId>_tempmedia" plus ".jpg" or ".mp4" in the media
	 * directory, and stores the same name without directory in CreateMedia.MediaFilename for
	 * mPicture and createTagTask.
	 */
	private static File getOutputMediaFile(int mediaType) {
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.
		String filepath = FileUtil.buildExternalDirectoryPath("adlog",
				"more" + MoRE.AppId, "media");

		// Create a media file name
		long mDTT = System.currentTimeMillis();

		MoREFrameWork.progressDateTime currentDTT = new MoREFrameWork.progressDateTime();
		currentDTT.epochTime = mDTT;
		MoREFrameWork.calcProgressDTT(currentDTT);
		String MoDTT = currentDTT.dateString + currentDTT.timeString;

		String mediaFilenameWithoutExtension = MoDTT + "_"
				+ MoRE.LicenseInfoHolder.ClientCode + "_"
				+ MoRE.LicenseInfoHolder.UserId + "_tempmedia";

		String mediaFilePath = null;
		if (mediaType == MEDIA_TYPE_IMAGE) {
			mediaFilePath = filepath + File.separator
					+ mediaFilenameWithoutExtension + ".jpg";
			CreateMedia.MediaFilename = mediaFilenameWithoutExtension + ".jpg";
		}

		if (mediaType == MEDIA_TYPE_VIDEO) {
			mediaFilePath = filepath + File.separator
					+ mediaFilenameWithoutExtension + ".mp4";
			CreateMedia.MediaFilename = mediaFilenameWithoutExtension + ".mp4";
		}

		return new File(mediaFilePath);
	}

	protected void setDisplayOrientation(Camera camera, int angle) {
		Method downPolymorphic;
		try {
			// The method is looked up by reflection, so a camera class without it gives an
			// exception that is logged rather than a link failure.
			downPolymorphic = camera.getClass().getMethod(
					"setDisplayOrientation", new Class[] { int.class });
			if (downPolymorphic != null)
				downPolymorphic.invoke(camera, new Object[] { angle });
		} catch (Exception exception) {
			StringWriter writer = new StringWriter();
			exception.printStackTrace(new PrintWriter(writer));

			String result = writer.toString();
			MoRE.writeToLog(CreateMedia.LOG_SOURCE
					+ "setDisplayOrientation error=" + result);
		}
	}

	/**
	 * Computes the preview rotation for the camera and stores it in CreateMedia.rotationDegrees,
	 * which mPicture later uses to rotate photos. Example: back camera with sensor orientation 90
	 * and display at ROTATION_0 gives (90 - 0 + 360) % 360 = 90; at ROTATION_90 it gives 0.
	 */
	public static void setCameraDisplayOrientation(Activity activity,
			int cameraId, android.hardware.Camera camera) {
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.CameraInfo newInfo = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		MoRE.writeToLog(CreateMedia.LOG_SOURCE
				+ "VOOR setDisplayOrientatie rotation=" + rotation
				+ " info.orientation=" + info.orientation);

		// A rotation value outside these four cases leaves rotationDegrees at its previous value.
		switch (rotation) {
		case Surface.ROTATION_0:
			CreateMedia.rotationDegrees = 0;
			break;
		case Surface.ROTATION_90:
			CreateMedia.rotationDegrees = 90;
			break;
		case Surface.ROTATION_180:
			CreateMedia.rotationDegrees = 180;
			break;
		case Surface.ROTATION_270:
			CreateMedia.rotationDegrees = 270;
			break;
		}

		int result;
		// Front camera: sensor orientation 270 at ROTATION_0 gives 270, and the mirror step turns
		// it into (360 - 270) % 360 = 90.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			MoRE.writeToLog(CreateMedia.LOG_SOURCE
					+ "VOOR setDisplayOrientatie CAMERA_FACING_FRONT");
			result = (info.orientation + CreateMedia.rotationDegrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			MoRE.writeToLog(CreateMedia.LOG_SOURCE
					+ "VOOR setDisplayOrientatie CAMERA_FACING_BACK");
			result = (info.orientation - CreateMedia.rotationDegrees + 360) % 360;
		}

		CreateMedia.rotationDegrees = result;

		MoRE.writeToLog(CreateMedia.LOG_SOURCE + "NA correct result=" + result);
		camera.setDisplayOrientation(result);
		// The camera info is read again only for the log line below.
		android.hardware.Camera.getCameraInfo(cameraId, newInfo);
		MoRE.writeToLog(CreateMedia.LOG_SOURCE
				+ "NA setDisplayOrientatie rotation="
				+ rotation + " info.orientation=" + newInfo.orientation);
	}

	/**
	 * Returns the current position from the GPS capture service, or null when the service is not
	 * bound or the remote call fails.
	 */
	private Location getGPSPosition() {
		try {
			if (MoRE.gpsCaptureServiceBound && MoRE.gpsCaptureService != null) {
				return MoRE.gpsCaptureService.getCurrentPosition();
			} else {
				return null;
			}
		} catch (RemoteException exception) {
			MoRE.writeToLog(CreateMedia.LOG_SOURCE + "["
					+ Thread.currentThread().getId()
					+ "]: Kan gps positie niet opvragen:"
					+ exception.getMessage());

			return null;
		}
	}

	/**
	 * Takes a filename and a sender ("USER" or "SYSTEM"), adds a mediainfo entry in the
	 * background, and returns "PICTURE|sender" or "VIDEO|sender", or null on failure, for
	 * onPostExecute to parse.
	 */
	class createTagTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... data) {
			String result = null;
			try {
				String mediaFilename = data[0];
				String sender = data[1];
				if (mediaFilename.endsWith(".jpg")) {
					result = "PICTURE|" + sender;
				} else {
					result = "VIDEO|" + sender;
				}

				// These fields of the enclosing Preview are cleared on the background thread
				// before being passed to mediainfo.
				Address1 = "";
				Address2 = "";
				Place = "";
				Region = "";
				Country = "";
				GPSLongitude = (long) 0;
				GPSLatitude = (long) 0;

				WeatherCondition = "";
				Temperature = "";
				Humidity = "";
				WindCondition = "";

				// This local CreateDTT shadows the field, and the same millisecond value is passed
				// for both timestamp arguments.
				Long CreateDTT = System.currentTimeMillis();
				MoRE
						.getInstance().dataMediaInfo
						.add(new mediainfo("I", CreateDTT, mediaFilename,
								CreateDTT, GPSLongitude, GPSLatitude, Address1,
								Address2, "", Place, Region, Country,
								WeatherCondition, Temperature, Humidity,
								WindCondition, Weathericonpath, ""));

			} catch (Exception exception) {
				MoRE.writeToLog(CreateMedia.LOG_SOURCE
						+ "Aanmaken mediainfo niet goed gegaan. e="
						+ exception.getMessage());
				result = null;
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			// Pictures restore all three buttons; a video from "USER" restores only the picture
			// and back buttons, and a video from "SYSTEM" leaves them unchanged.
			try {
				if (result != null) {
					String[] nvPair = result.split("\\|");
					if (nvPair[0].equalsIgnoreCase("PICTURE")) {
						CreateMedia.getInstance().ShowMakePictureButton(View.VISIBLE);
						CreateMedia.getInstance().ShowMovieRecordingButton(View.VISIBLE);
						CreateMedia.getInstance().ShowPrevScreenButton(View.VISIBLE);
					}

					if (nvPair[0].equalsIgnoreCase("VIDEO")
							&& (nvPair[1].equalsIgnoreCase("USER"))) {
						CreateMedia.getInstance().ShowMakePictureButton(View.VISIBLE);
						CreateMedia.getInstance().ShowPrevScreenButton(View.VISIBLE);
					}

					MoRE
							.getInstance().showToastShort(CreateMedia.InfoText);
				} else {
					// A null result means tagging failed, so all three buttons are restored.
					CreateMedia.getInstance().ShowMakePictureButton(View.VISIBLE);
					CreateMedia.getInstance().ShowMovieRecordingButton(View.VISIBLE);
					CreateMedia.getInstance().ShowPrevScreenButton(View.VISIBLE);
				}
			} catch (Exception exception) {
				StringWriter writer = new StringWriter();
				exception.printStackTrace(new PrintWriter(writer));

				String resultString = writer.toString();
				MoRE.writeToLog(CreateMedia.LOG_SOURCE
						+ "ShowMakePictureButton error=" + resultString);
			}
		}
	}

	/**
	 * When the size cap set in prepareVideoRecorder is reached, recording is stopped as "SYSTEM"
	 * and a new recording is started; other info codes are ignored.
	 */
	public MediaRecorder.OnInfoListener MediaOnInfoListener = new MediaRecorder.OnInfoListener() {
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
			if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
				CreateMedia.getInstance().stopRecording("SYSTEM");
				CreateMedia.getInstance().startRecording();
			}
		}
	};
}
