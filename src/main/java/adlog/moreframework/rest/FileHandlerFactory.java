package adlog.moreframework.rest;

/**
 * Holds the file cache directory of a RESTfulContentProvider.
 */
public class FileHandlerFactory {
	private final String mCacheDir;

	public FileHandlerFactory(String cacheDir) {
		mCacheDir = cacheDir;
	}
}
