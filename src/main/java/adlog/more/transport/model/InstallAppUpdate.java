/*
 * Carries the details of one offered app update: version code and name, APK file name, download
 * URL, file size, message text, a checksum, a download reference id and a skip count. Every field
 * is private and reached through getters and setters, except NumberOfInstallskips, which has no
 * accessor in this class.
 */
package adlog.more.transport.model;

public class InstallAppUpdate {

	private String VersionCode;
	private String VersionName;
	private String FileNameAPK;
	private String DownloadURL;
	/**
	 * Stored as an int, so the size it can hold tops out at 2147483647 bytes.
	 */
	private int    FileSizeInBytes;
	private String MessageText;
	/**
	 * Kept as a string for comparison with a checksum computed over the downloaded file.
	 */
	private String MD5ValueDownloadFile;
	private long   DownloadManagerRefId;
	private int    NumberOfInstallskips;
	
	public String getVersionCode() { return VersionCode; };

	public void setVersionCode(String aVersionCode) { VersionCode = aVersionCode; };

	public String getVersionName() { return VersionName; };

	public void setVersionName(String aVersionName) { VersionName = aVersionName; };

	public String getFileNameAPK() { return FileNameAPK; };

	public void setFileNameAPK(String aFileNameAPK) { FileNameAPK = aFileNameAPK; };

	public String getDownloadURL() { return DownloadURL; };
	/**
	 * This is the only method here that writes DownloadURL.
	 */
	public void seDriverId(String aDownloadURL) { DownloadURL = aDownloadURL; };

	public int getFileSizeInBytes() { return FileSizeInBytes; };
	public void setFileSizeInBytes(int aFileSizeInBytes) { FileSizeInBytes = aFileSizeInBytes; };
	
	public String getMessageText() { return MessageText; };
	public void setMessageText(String aMessageText) { MessageText = aMessageText; };
	
	public String getMD5ValueDownloadFile() { return MD5ValueDownloadFile; };
	public void setMD5ValueDownloadFile(String aMD5ValueDownloadFile) { MD5ValueDownloadFile = aMD5ValueDownloadFile; };
	
	public long getDownloadManagerRefId() { return DownloadManagerRefId; };
	public void setDownloadManagerRefId(long aDownloadManagerRefId) { DownloadManagerRefId = aDownloadManagerRefId; };
	
}
