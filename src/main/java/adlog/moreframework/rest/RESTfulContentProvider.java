package adlog.moreframework.rest;

import adlog.more.transport.MoRE;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * Content provider that also fetches and sends its data over HTTP. Each request runs on its own
 * background thread with a new response handler from newResponseHandler. A request whose tag is
 * still running is skipped; the tasks report the end through requestComplete and uploadComplete.
 */
public abstract class RESTfulContentProvider extends ContentProvider {
	private static final String LOG_SOURCE = RESTfulContentProvider.class.getSimpleName() + ": ";

	protected FileHandlerFactory mFileHandlerFactory;

	// Tags of the running requests and uploads, and the files being uploaded
	private final Set<String> mRequestsInProgress = new HashSet<String>();
	private final Set<String> mUploadsInProgress = new HashSet<String>();
	private final Set<String> mFilesUploading = new HashSet<String>();

	public RESTfulContentProvider(FileHandlerFactory fileHandlerFactory) {
		mFileHandlerFactory = fileHandlerFactory;
	}

	public abstract SQLiteDatabase getDatabase();

	protected abstract ResponseHandler newResponseHandler(String requestTag);

	public abstract Uri insert(Uri uri, ContentValues values, SQLiteDatabase db);

	public abstract Uri update(Uri uri, ContentValues values, SQLiteDatabase db);

	/**
	 * Starts a GET of url on a background thread, unless a request with this tag is running.
	 */
	protected void asyncQueryRequest(String requestTag, String url) {
		HttpGet request = new HttpGet(url);
		synchronized (mRequestsInProgress) {
			if (!mRequestsInProgress.add(requestTag)) {
				MoRE.writeToLog(LOG_SOURCE + "Request loopt al: " + requestTag);
				return;
			}
		}
		new Thread(new UriRequestTask(requestTag, this, request,
				newResponseHandler(requestTag), getContext())).start();
	}

	public void requestComplete(String requestTag) {
		synchronized (mRequestsInProgress) {
			mRequestsInProgress.remove(requestTag);
		}
	}

	/**
	 * Starts the upload of fileName to uploadUri on a background thread, unless an upload with
	 * this tag is running. The handler sees requestUri.
	 */
	protected void asyncUploadRequest(String requestTag, String requestUri, String uploadUri,
			String fileName, String fileType) {
		HttpPost request = new HttpPost(requestUri);
		synchronized (mUploadsInProgress) {
			if (!mUploadsInProgress.add(requestTag)) {
				MoRE.writeToLog(LOG_SOURCE + "Upload loopt al: " + requestTag);
				return;
			}
		}
		new Thread(new UploadTask(requestTag, this, request, newResponseHandler(requestTag),
				getContext(), uploadUri, fileName, fileType)).start();
	}

	public void uploadComplete(String requestTag) {
		synchronized (mUploadsInProgress) {
			mUploadsInProgress.remove(requestTag);
		}
	}

	/**
	 * Claims fileName for one upload. Returns false while another upload holds it.
	 */
	public boolean SetBusyUploading(String fileName) {
		synchronized (mFilesUploading) {
			return mFilesUploading.add(fileName);
		}
	}

	public void clearUploadBusy(String fileName) {
		synchronized (mFilesUploading) {
			mFilesUploading.remove(fileName);
		}
	}
}
