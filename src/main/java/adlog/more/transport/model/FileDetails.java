/*
 * Describes a file by path, modification date and size, all kept as strings, and orders files by
 * path without regard to case.
 */
package adlog.more.transport.model;

public class FileDetails implements Comparable<FileDetails> {

	private String path;
	private String datemodified;
	private String size;

	public FileDetails(String aPath, String aDateModified, String aSize) {
		this.path = aPath;
		this.datemodified = aDateModified;
		this.size = aSize;
	}
	
	public String getDatemodified() {
		return datemodified;
	}

	public String getPath() {
		return path;
	}

	public String getSize() {
		return size;
	}

	@Override
	public int compareTo(FileDetails f) {

		// Only this object's path is checked; a null path on the other object raises a
		// NullPointerException at the call below.
		if (this.path == null)
			throw new IllegalArgumentException();

		// Example: "Docs/A" against "docs/b" compares "docs/a" with "docs/b" and gives a negative
		// result, so the first sorts earlier.
		return this.path.toLowerCase().compareTo(f.getPath().toLowerCase());
	
	}

}
