/*
 * Stand-in for the licence server (MoRE.LicenseServerDNS:LicenseServerPort, /MoREAppsWebServer/rest/),
 * which can't be had here. It always refuses: getlicenseinfo and checklicense answer that this
 * device is not registered (valid 1), in the JSON shapes MoREWebHandler parses (model classes
 * licenseinfo/licenseinfocontent and license/licensecontent); sendlicenserequest answers with an
 * error status. It keeps nothing and has no way to accept.
 * Run on its own: java stubs.LicenseServerStub <port>
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LicenseServerStub {

	/** LICENSEVALIDITY_DEVICE_NOTREGISTERED in MoRE. */
	static final int VALID_NOT_REGISTERED = 1;

	private final HttpServer server;

	public LicenseServerStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/MoREAppsWebServer/rest/", this::handle);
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

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String call = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String appDeviceId = q.containsKey("appdeviceid") ? q.get("appdeviceid") : "";
		Map<String, Object> rec = new LinkedHashMap<String, Object>();
		rec.put("appdeviceid", appDeviceId);
		rec.put("datefrom", "");
		rec.put("dateupto", "");
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("appdeviceid", appDeviceId);
		if (call.equals("getlicenseinfo")) {
			rec.put("clientcode", "");
			rec.put("userid", "");
			rec.put("appserverdns", "");
			rec.put("appserverport", "");
			rec.put("valid", VALID_NOT_REGISTERED);
			rec.put("modulelist", "");
			answer.put("licenseinfocontent", List.of(rec));
		} else if (call.equals("checklicense")) {
			rec.put("valid", VALID_NOT_REGISTERED);
			rec.put("reason", "Apparaat " + appDeviceId + " is niet geregistreerd");
			answer.put("licensecontent", List.of(rec));
		} else if (call.equals("sendlicenserequest")) {
			send(ex, 403, "text/plain", "Licentieaanvraag geweigerd");
			return;
		} else {
			send(ex, 404, "text/plain", "Onbekende aanroep: " + call);
			return;
		}
		send(ex, 200, "application/json", new Gson().toJson(answer));
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		LicenseServerStub stub = new LicenseServerStub(Integer.parseInt(args[0]));
		stub.start();
		System.out.println("Licentieserver (weigert altijd) op http://127.0.0.1:" + stub.getPort() + "/MoREAppsWebServer/rest/");
	}
}
