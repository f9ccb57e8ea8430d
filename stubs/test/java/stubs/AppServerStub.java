/*
 * Stand-in for the app server (AppServerDNS:AppServerPort from pdadevicepar), which can't be had
 * here. It works from its own data in stubs/data:
 *   tables/<table>.tsv  master, trip and message tables, one record a line, fields tab-separated in
 *                       the order MoREWebHandler maps them ('#' lines are comments; a date field
 *                       "@today", "@today+N" or "@today-N" is sent as that day in DATE_FORMAT);
 *   soundfiles.txt      the sound files it serves (short generated tones);
 *   appupdate.tsv       the app versions it offers (a small placeholder APK is generated for each).
 * Calls under /MoREAppsWebServer/rest/: gettasks, xferpdadatafile (action get / put), fileupload,
 * getappupdate, postCrashReport; downloads under /MoREDownloads/.
 * Run on its own: java stubs.AppServerStub <port> [datadir]; then type lines
 * "<clientcode> <userid> <action> <value>" to queue tasks.
 */
package stubs;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppServerStub {

	/** Format of progressDateTime.dateString, in which the app reads dates from the data files. */
	public static final String DATE_FORMAT = "yyyyMMdd";
	static final String SOUNDS = "/MoREDownloads/SoundFiles/";
	static final String APPUPDATES = "/MoREDownloads/AppUpdates/";

	private final HttpServer server;
	private final Map<String, List<String>> tables = new HashMap<String, List<String>>();
	private final List<String[]> appUpdates = new ArrayList<String[]>();
	private final Map<String, byte[]> downloads = new HashMap<String, byte[]>();
	private final Map<String, List<Map<String, String>>> tasks = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, List<String[]>> received = new HashMap<String, List<String[]>>();
	private final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
	private final List<String> crashReports = new ArrayList<String>();
	private int lastTaskId = 0;

	public AppServerStub(int port) throws IOException {
		this(port, new File("stubs/data"));
	}

	public AppServerStub(int port, File dataDir) throws IOException {
		for (File f : new File(dataDir, "tables").listFiles()) {
			if (f.getName().endsWith(".tsv"))
				tables.put(f.getName().replace(".tsv", ""), lines(f));
		}
		for (String name : lines(new File(dataDir, "soundfiles.txt")))
			downloads.put(SOUNDS + name, wav(Integer.parseInt(name.substring(0, 2))));
		for (String line : lines(new File(dataDir, "appupdate.tsv"))) {
			String[] u = line.split("\t", -1);
			appUpdates.add(u);
			downloads.put(APPUPDATES + u[3], apk(u[1], u[2]));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/MoREAppsWebServer/rest/", this::handle);
		server.createContext("/MoREDownloads/", this::download);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Queues a task (get, put, del, freesql, getappupdate, getappinfo) for gettasks; returns its taskid. */
	public synchronized String queueTask(String clientCode, String userId, String action, String value) {
		Map<String, String> task = new LinkedHashMap<String, String>();
		task.put("taskid", Integer.toString(++lastTaskId));
		task.put("taskaction", action);
		task.put("taskvalue", value);
		tasks.computeIfAbsent(clientCode + "/" + userId, k -> new ArrayList<Map<String, String>>()).add(task);
		return task.get("taskid");
	}

	/** The data lines (tab-separated fields) served for a table; changes show in the next get. */
	public synchronized List<String> getTable(String table) {
		return tables.get(table);
	}

	/** The records that arrived by xferpdadatafile put under that file name, fields split. */
	public synchronized List<String[]> getReceived(String fileName) {
		return new ArrayList<String[]>(received.getOrDefault(fileName, new ArrayList<String[]>()));
	}

	/** The uploaded files whose MD5 matched, by file name. */
	public synchronized Map<String, byte[]> getUploads() {
		return new LinkedHashMap<String, byte[]>(uploads);
	}

	public synchronized List<String> getCrashReports() {
		return new ArrayList<String>(crashReports);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String call = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> q = LicenseServerStub.query(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		if (call.equals("gettasks")) {
			answer.put("userid", q.get("userid"));
			answer.put("servertaskcontent", tasks.getOrDefault(q.get("clientcode") + "/" + q.get("userid"), new ArrayList<Map<String, String>>()));
			tasks.remove(q.get("clientcode") + "/" + q.get("userid"));
		} else if (call.equals("xferpdadatafile") && "get".equals(q.get("action"))) {
			List<String> lines = tables.get(q.get("filename"));
			if (lines == null) {
				LicenseServerStub.send(ex, 404, "text/plain", "Onbekend bestand: " + q.get("filename"));
				return;
			}
			List<Map<String, Object>> content = new ArrayList<Map<String, Object>>();
			for (String line : lines) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("rowid", content.size() + 1);
				row.put("content", content(line));
				content.add(row);
			}
			answer.put("pdafilename", q.get("filename"));
			answer.put("pdafilecontent", content);
		} else if (call.equals("xferpdadatafile") && "put".equals(q.get("action")) && q.get("filedata") != null) {
			received.computeIfAbsent(q.get("filename"), k -> new ArrayList<String[]>()).add(q.get("filedata").split("\u0001", -1));
			System.out.println("AppServerStub ontvangen " + q.get("filename") + ": " + q.get("filedata").replace('\u0001', '|'));
			LicenseServerStub.send(ex, 200, "text/plain", "OK");
			return;
		} else if (call.equals("fileupload")) {
			LicenseServerStub.send(ex, 200, "text/plain", upload(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestHeaders().getFirst("Content-MD5"), body));
			return;
		} else if (call.equals("getappupdate")) {
			List<Map<String, Object>> versions = new ArrayList<Map<String, Object>>();
			for (String[] u : appUpdates) {
				if (!u[0].equals(q.get("filenameapkinfo")))
					continue;
				byte[] apk = downloads.get(APPUPDATES + u[3]);
				Map<String, Object> v = new LinkedHashMap<String, Object>();
				v.put("VersionCode", u[1]);
				v.put("VersionName", u[2]);
				v.put("FileNameAPK", u[3]);
				v.put("DownloadURL", "http://127.0.0.1:" + getPort() + APPUPDATES + u[3]);
				v.put("FileSizeInBytes", apk.length);
				v.put("MessageText", u[4]);
				v.put("MD5ValueDownloadFile", md5(apk));
				versions.add(v);
			}
			answer.put("InstallAppUpdate", versions);
		} else if (call.equals("postCrashReport")) {
			crashReports.add(new String(body, StandardCharsets.UTF_8));
			System.out.println("AppServerStub crashrapport ontvangen van " + q.get("clientcode") + "/" + q.get("userid"));
			LicenseServerStub.send(ex, 200, "text/plain", "OK");
			return;
		} else {
			LicenseServerStub.send(ex, 400, "text/plain", "Onbekende aanroep: " + call);
			return;
		}
		LicenseServerStub.send(ex, 200, "application/json", new GsonBuilder().disableHtmlEscaping().create().toJson(answer));
	}

	/** One data line as the pdafile content: fields joined by 0x01, date tokens resolved. */
	static String content(String line) {
		String[] fields = line.split("\t", -1);
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].startsWith("@today")) {
				String days = fields[i].substring(6);
				fields[i] = LocalDate.now().plusDays(days.isEmpty() ? 0 : Integer.parseInt(days))
						.format(DateTimeFormatter.ofPattern(DATE_FORMAT));
			}
		}
		return String.join("\u0001", fields);
	}

	/** Keeps the multipart part "uploaded" when its MD5 equals the Content-MD5 header; answers OK or the error. */
	private String upload(String contentType, String contentMd5, byte[] body) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (!b.find())
			return "FOUT: geen multipart";
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0 || !part.substring(0, h).contains("name=\"uploaded\""))
				continue;
			Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
			String fileName = f.find() ? f.group(1) : "uploaded";
			byte[] data = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (!md5(data).equalsIgnoreCase(contentMd5))
				return "FOUT: MD5 van " + fileName + " klopt niet";
			uploads.put(fileName, data);
			System.out.println("AppServerStub bestand ontvangen: " + fileName + " (" + data.length + " bytes)");
			return "OK";
		}
		return "FOUT: deel uploaded ontbreekt";
	}

	private void download(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] file = downloads.get(path);
		if (file == null)
			LicenseServerStub.send(ex, 404, "text/plain", "Niet gevonden: " + path);
		else
			LicenseServerStub.send(ex, 200, path.startsWith(SOUNDS) ? "audio/wav" : "application/vnd.android.package-archive", file);
	}

	static List<String> lines(File f) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#"))
				lines.add(line);
		}
		return lines;
	}

	static String md5(byte[] data) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A quarter second of a tone (8 kHz, 16 bit mono PCM), pitch by the sound's number. */
	static byte[] wav(int number) {
		int samples = 2000;
		ByteBuffer w = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
		w.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(2 * samples);
		for (int i = 0; i < samples; i++)
			w.putShort((short) (8000 * Math.sin(2 * Math.PI * (400 + 40 * number) * i / 8000)));
		return w.array();
	}

	/** A placeholder APK: a zip holding one text entry that names the version. */
	static byte[] apk(String versionCode, String versionName) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("versie.txt"));
		zip.write(("MoRE Transport " + versionName + " (" + versionCode + ") - placeholder").getBytes(StandardCharsets.UTF_8));
		zip.close();
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		AppServerStub stub = new AppServerStub(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/data"));
		stub.start();
		System.out.println("App-server op http://127.0.0.1:" + stub.getPort() + "/MoREAppsWebServer/rest/"
				+ " - taak klaarzetten: <clientcode> <userid> <actie> <waarde>");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			String[] t = line.trim().split(" ", 4);
			if (t.length == 4)
				System.out.println("taak " + stub.queueTask(t[0], t[1], t[2], t[3]) + " klaargezet");
		}
	}
}
