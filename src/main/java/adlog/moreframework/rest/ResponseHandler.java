package adlog.moreframework.rest;

import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Handles the response of one request made for a RESTfulContentProvider. A new handler is made
 * for every request; after cleanupGarbage it is not used again.
 */
public interface ResponseHandler {
	/**
	 * @param response the response, or null when the request could not be executed
	 * @param uri the URI of the request
	 */
	void handleResponse(HttpResponse response, Uri uri) throws IOException;

	void cleanupGarbage();
}
