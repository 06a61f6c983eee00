// Stand-in for the vendor's announcements web database, which cannot be reached from here. It
// answers the app's "retrieve specific record - <kind>" requests from the records it is given.
// The app's URL names the vendor's host, so the JVM's http.proxyHost and http.proxyPort settings
// point the app at this server on this machine.
package announcements;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementServer {
	private static final String RETRIEVE = "retrieve specific record - ";

	private final HttpServer server;
	private final JSONObject tables;

	/**
	 * tablesJson maps each kind of record ("announcement", "main act dispboard") to an array of
	 * records, each with its AppName.
	 */
	public AnnouncementServer(String tablesJson) throws IOException, JSONException {
		tables = new JSONObject(tablesJson);
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/uploads/android-mun-dbu.php", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : read(exchange.getRequestBody()).split("&")) {
			String[] parts = pair.split("=", 2);
			if (parts.length == 2) {
				form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
			}
		}
		String action = form.get("sDatabaseAction");
		int status = 400;
		String response = "unknown request";
		if (exchange.getRequestMethod().equals("POST") && action != null && action.startsWith(RETRIEVE)
				&& tables.has(action.substring(RETRIEVE.length()))) {
			try {
				JSONArray records = tables.getJSONArray(action.substring(RETRIEVE.length()));
				JSONArray list = new JSONArray();
				for (int i = 0; i < records.length(); i++) {
					if (records.getJSONObject(i).getString("AppName").equals(form.get("sAppName"))) {
						list.put(records.getJSONObject(i));
					}
				}
				response = new JSONObject().put("list", list).toString();
				status = 200;
			} catch (JSONException e) {
				status = 500;
				response = e.toString();
			}
		}
		byte[] bytes = response.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream output = exchange.getResponseBody();
		output.write(bytes);
		output.close();
	}

	private static String read(InputStream input) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int len; (len = input.read(buffer)) != -1; ) bytes.write(buffer, 0, len);
		return bytes.toString("UTF-8");
	}
}
