package adlog.moreframework.rest;

import android.content.Context;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * A simulated response with the given status code and an empty body, returned by UriRequestTask
 * and UploadTask instead of a network call when setRawResponse was given a code.
 */
public class RawResponse extends BasicHttpResponse {
	public RawResponse(Context context, int statusCode) {
		super(HttpVersion.HTTP_1_1, statusCode, null);
		setEntity(new ByteArrayEntity(new byte[0]));
	}
}
