package adlog.moreframework.util;

import adlog.more.transport.MoRE;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * File helpers on the external storage.
 */
public class FileUtil {

	private static final String LOG_SOURCE = FileUtil.class.getSimpleName() + ": ";

	/**
	 * Example: "adlog", "moretransport", "media" gives <external storage>/adlog/moretransport/media.
	 */
	public static String buildExternalDirectoryPath(String... subfolders) {
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory());
		for (String subfolder : subfolders) {
			sb.append(File.separatorChar);
			sb.append(subfolder);
		}
		return sb.toString();
	}

	/** Free MB on the external storage (true) or the internal data storage (false). */
	public static long freeSpaceMb(boolean external) {
		return storage(external).getUsableSpace() / (1024 * 1024);
	}

	/** Total MB on the external storage (true) or the internal data storage (false). */
	public static long totalSpace(boolean external) {
		return storage(external).getTotalSpace() / (1024 * 1024);
	}

	private static File storage(boolean external) {
		return external ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
	}

	/**
	 * MD5 of the file as 32 lower-case hex digits, or null when the file can't be read.
	 */
	public static String getMd5OfFile(String filePath) {
		InputStream is = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			is = new DigestInputStream(new FileInputStream(filePath), md);
			IOUtils.consume(is);
			return String.format("%032x", new BigInteger(1, md.digest()));
		} catch (Exception e) {
			MoRE.writeToLog(LOG_SOURCE + "Kan md5 niet bepalen:" + filePath + " err=" + e.getMessage());
			return null;
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	public static void copyFile(File src, File dst) throws IOException {
		FileUtils.copyFile(src, dst);
	}

	/**
	 * Zips the files into zipFile, each under its own name; names that don't exist are skipped.
	 */
	public static void zip(String[] files, String zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (String name : files) {
				File f = new File(name);
				if (!f.isFile()) {
					continue;
				}
				out.putNextEntry(new ZipEntry(f.getName()));
				FileUtils.copyFile(f, out);
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}
}
