package adlog.moreframework.rest;

import adlog.more.transport.MoRE;
import adlog.moreframework.util.FileUtil;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

/**
 * Waits for a file under the external adlog directory, claims it through the provider, posts it as
 * multipart form data and hands the response to the handler. The fields are cleared at the end of
 * run, so a second run would find them null.
 */
public class UploadTask implements Runnable {
	// Instance variables
	private HttpUriRequest mRequest;
	private ResponseHandler mHandler;
	private HttpClient mHttpClient;
	/**
	 * A value of zero or more makes execute return a RawResponse with this code instead of
	 * posting. -1 means a real upload.
	 */
	private int mRawResponse = -1;
	private RESTfulContentProvider mSiteProvider;
	private String mRequestTag;
	private String mUploadUri;
	private String mFileName;
	private String mFileType;
	private static final String LOG_SOURCE = UploadTask.class.getSimpleName() + ": ";

	/*
	 * CONSTRUCTOR
	 */

	public UploadTask(String requestText,
			RESTfulContentProvider siteProvider, HttpUriRequest request,
			ResponseHandler handler, Context appContext, String uploadUri,
			String uploadId, String fileType) {
		// initialize instance variables
		mRequestTag = requestText;
		mSiteProvider = siteProvider;
		mRequest = request;
		mHandler = handler;
		mAppContext = appContext;
		mUploadUri = uploadUri;
		mFileName = uploadId;
		mFileType = fileType;
		mHttpClient = null;
	}

	public UploadTask(HttpUriRequest request, ResponseHandler handler,
			Context appContext, String uploadUri, String uploadId,
			String fileType) {
		this(null, null, request, handler, appContext, uploadUri, uploadId,
				fileType);
	}

	/**
	 * The application context supplied by the consumer of this class.
	 */
	protected Context mAppContext;

	/*
	 * ACCESSOR AND MUTATOR METHODS
	 */

	public void setRawResponse(int responseCode) {
		mRawResponse = responseCode;
	}

	/*
	 * METHODS THAT IMPLEMENT THE RUNNABLE INTERFACE
	 */

	/**
	 * Implementation of the run method from the Runnable interface. This is
	 * where we do the actual work of executing the transaction.
	 */
	public void run() {
		File fileToUpload = null;
		// The directory is built from adlog, more (plus the app id except for icons), and the file type.
		String[] parts = new String[3];
		parts[0] = "adlog";
		parts[1] = mFileType.equalsIgnoreCase("icons") ? "more" : "more" + MoRE.AppId;
		parts[2] = mFileType;
		String directoryPath = FileUtil.buildExternalDirectoryPath(parts);
		// With 12 as the limit, the file is checked 13 times, with a 5 second pause after each of
		// the first 12 misses. The wait gives up after about 60 seconds.
		int maxTries = 12;
		int tries = 0;
		boolean uploadBussy = true;
		boolean finished = false;
		boolean success = true;

		// kijk of bestand nog bestaat
		finished = false;
		tries = 0;
		while (!finished) {
			// kijk of bestand bestaat
			String completePath = directoryPath + File.separatorChar
					+ this.mFileName;
			fileToUpload = new File(completePath);

			if (fileToUpload.exists()) {
				finished = true;
			} else {
				tries++;
				// Logs on the first miss and on every even count after it (1, 2, 4, 6 ...).
				if ((tries % 2) == 0 || (tries == 1)) {
					MoRE.writeToLog(LOG_SOURCE + " ["
							+ Thread.currentThread().getId()
							+ "] File niet beschikbaar. Geprobeerd " + tries
							+ "* voor: " + this.mFileName);
				}

				if (tries > maxTries) {
					finished = true;
					success = false;
				} else {
					try {
						// wacht 5 seconden
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						// An interrupt only cuts the current pause short. The loop keeps counting.
						MoRE.writeToLog(LOG_SOURCE + " ["
								+ Thread.currentThread().getId()
								+ "] Task thread is afgebroken");
					}
				}
			}
		}

		if (success) {
			// wacht tot het bestand niet meer bezig is met uploaden;
			// de teller loopt door vanaf de bestandscontrole
			uploadBussy = this.mSiteProvider != null;
			// There is no limit here. The loop ends only when the provider grants the claim,
			// pausing 5 seconds between tries.
			while (uploadBussy) {
				uploadBussy = !this.mSiteProvider.SetBusyUploading(mFileName);
				if (uploadBussy) {
					tries++;
					try {
						// tries continues from the file check, so after earlier misses the first
						// line logged is at the next multiple of 12. For example, after 3 misses
						// it is 12.
						if ((tries % 12) == 0 || (tries == 1)) {
							MoRE.writeToLog(LOG_SOURCE + " ["
									+ Thread.currentThread().getId()
									+ "] Geprobeerd " + tries + "* voor: "
									+ this.mFileName);
						}
						// wacht 5 seconden
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						MoRE.writeToLog(LOG_SOURCE + " ["
								+ Thread.currentThread().getId()
								+ "] Task thread is afgebroken");
					}

				}
			}
			// Upload het bestand, als uploadBussy gelukt is
			HttpResponse response = null;
			// execute throws when the file cannot be read, so executed stays false and the handler
			// receives null through the block below.
			boolean executed = false;
			try {
				response = execute(mRequest, mUploadUri, mFileName, mFileType);
				executed = true;
				// Process the response.
				mHandler.handleResponse(response, getUri());
			} catch (IOException e) {
				MoRE.writeToLog(LOG_SOURCE + " ["
						+ Thread.currentThread().getId() + "] http error1: "
						+ e.getMessage());
				// On failure the provider still gets the completion notice for this tag.
				if (!executed && mSiteProvider != null) {
					mSiteProvider.uploadComplete(mRequestTag);
				}
			} catch (Exception e) {
				MoRE.writeToLog(LOG_SOURCE + " ["
						+ Thread.currentThread().getId() + "] http error2: "
						+ e.getMessage());
				if (!executed && mSiteProvider != null) {
					mSiteProvider.uploadComplete(mRequestTag);
				}
			}

			// als de upload niet uitgevoerd kon worden, krijgt de handler
			// een lege response
			if (!executed) {
				// Only reached when execute itself threw. A handler call that fails after a
				// successful execute is not repeated.
				try {
					mHandler.handleResponse(null, getUri());
				} catch (IOException e) {
					MoRE.writeToLog(LOG_SOURCE + " ["
							+ Thread.currentThread().getId()
							+ "] Kan responseHandler null niet starten: "
							+ e.getMessage());
				}
			}

		}
		// now we are finished, we will release this task
		// clean up the task as much as possible.
		if (success && mSiteProvider != null) {
			mSiteProvider.clearUploadBusy(mFileName);
		}
		// Cleanup starts after the busy flag is cleared, because that call still needs mFileName
		// and mSiteProvider. It runs whether or not the file was found.
		mRequestTag = null;
		mSiteProvider = null;
		mRequest = null;

		if (mHandler != null) {
			mHandler.cleanupGarbage();
			mHandler = null;
		}

		mAppContext = null;
		mUploadUri = null;
		mFileName = null;
		mFileType = null;

		// The client only exists when execute got past the raw-response check. Shutting down its
		// connection manager releases its connections.
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
		}
		mHttpClient = null;
		Runtime.getRuntime().gc();
	}

	/*
	 * HELPER METHODS
	 */

	/**
	 * Executes this transaction and returns an HTTP response.
	 * 
	 * @return HttpResponse The HTTP response from the transaction execution.
	 * @throws IOException
	 *             An exception is thrown if a problem occurs during the
	 *             transaction.
	 */
	private HttpResponse execute(HttpUriRequest request, String uploadUri,
			String uploadId, String fileType) throws IOException {
		// return the raw response if requested by the consumer.
		if (mRawResponse >= 0) {
			// A raw response skips reading the file and skips the provider completion notice.
			return new RawResponse(mAppContext, mRawResponse);
		}
		// get a response from the Internet
		mHttpClient = new DefaultHttpClient();

		BasicHttpContext httpContext = new BasicHttpContext();
		// Create a new HttpPost object.
		HttpPost uploadRequest = new HttpPost(uploadUri);
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		FileInputStream is = null;
		String moduleDirectory = "more";
		String moduleDirectoryPath;
		// Icons are read from the shared more directory. Every other type is read from the
		// app-specific one.
		if (fileType.equalsIgnoreCase("icons")) {
			moduleDirectoryPath = FileUtil.buildExternalDirectoryPath("adlog",
					moduleDirectory, fileType);
		} else {
			moduleDirectoryPath = FileUtil.buildExternalDirectoryPath("adlog",
					moduleDirectory + MoRE.AppId, fileType);
		}
		BufferedInputStream bis = null;

		HttpResponse response = null;
		byte[] b;
		try {
			// file opent hier een file input stream,(nu bestaat het al!)
			is = new FileInputStream(moduleDirectoryPath + File.separatorChar
					+ uploadId);
			bis = new BufferedInputStream(is);
			// The whole file is loaded into memory before posting.
			b = IOUtils.toByteArray(bis);
		} catch (Exception ex) {
			MoRE.writeToLog(LOG_SOURCE + " [" + Thread.currentThread().getId()
					+ "] Kan file niet lezen: " + uploadId + " err:"
					+ ex.getMessage());
			// Throws so the caller notifies the provider and passes null on to the handler.
			throw new IOException(ex.getMessage());
		} finally {
			// close the stream zodat we de beschikking hebben over het bestand
			if (is != null) {
				is.close();
			}
			if (bis != null) {
				bis.close();
			}
		}
		// lees de md5 van het bestand:
		String r = FileUtil.getMd5OfFile(moduleDirectoryPath
				+ File.separatorChar + uploadId);
		// The checksum is read from the file again, after the streams are closed.
		uploadRequest.setHeader("Content-MD5", r);
		if (fileType.equalsIgnoreCase("icons")) {
			// Icon parts are named user id + "_icon_" + upload id. Other files keep the upload id
			// as the part name.
			reqEntity.addPart("uploaded", new ByteArrayBody(b,
					MoRE.LicenseInfoHolder.UserId + "_icon_" + uploadId));
		} else {
			reqEntity.addPart("uploaded", new ByteArrayBody(b, uploadId));
		}

		uploadRequest.setEntity(reqEntity);
		try {
			// execute the post
			MoRE.writeToLog(LOG_SOURCE + " ["
					+ Thread.currentThread().getId()
					+ "] Voer http post uit voor: " + uploadId);
			MoRE.writeToWebCallsStatusLog("EXECUTE;"
					+ uploadRequest.getURI().toString()
					+ ";STARTING UPLOAD " + uploadId);
			// The client is kept in mHttpClient so run can shut down its connection manager
			// afterwards.
			response = this.mHttpClient.execute(uploadRequest, httpContext);// we
																			// hebben
																			// de
																			// upload
																			// gedaan
			MoRE.writeToWebCallsStatusLog("RESPONSE;"
					+ uploadRequest.getURI().toString() + ";"
					+ String.valueOf(response.getStatusLine()));
			// The provider is told the upload completed on success and on failure alike.
			if (mSiteProvider != null) {
				// tell the transaction manager that the task is complete
				mSiteProvider.uploadComplete(mRequestTag);
			}
			Runtime.getRuntime().gc();
			return response;
		} catch (Exception ex) {
			MoRE.writeToWebCallsStatusLog("EXECUTIONFAILED;" + uploadRequest.getURI().toString() +";" + ex.getMessage());
			// response is only set here when the post returned and a later step threw. That
			// response is then reported as 503.
			if (response != null)
			{
				response.setStatusCode(503); // Service unavailable
			}
			MoRE.writeToLog(LOG_SOURCE + " ["
					+ Thread.currentThread().getId()
					+ "] Kan file niet versturen: " + uploadId + " err:"
					+ ex.getMessage());
			if (mSiteProvider != null) {
				// tell the transaction manager that the task is complete
				mSiteProvider.uploadComplete(mRequestTag);
			}
			Runtime.getRuntime().gc();
			return response;
		}
	}

	/**
	 * Returns the URI associated with the HTTP transaction.
	 * 
	 * @return Uri The URI associated with the HTTP transaction.
	 */
	public Uri getUri() {
		// return the URI represented by the request.
		return Uri.parse(mRequest.getURI().toString());
	}

	/**
	 * Returns the text of the request assigned by the Content Provider.
	 * 
	 * @return String The text of the request.
	 */
	public String getRequestText() {
		return mRequestTag;
	}

}
