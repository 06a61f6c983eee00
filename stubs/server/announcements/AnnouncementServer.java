// Stand-in for the vendor's announcements web database, which cannot be reached from here. It
// loads its records from a JSON data file that maps each table ("announcement", "main act
// dispboard") to its records, answers the app's "retrieve specific record - <table>" requests
// with the records of that table whose AppName is the one asked for, and serves the files that lie
// beside the data file, such as a display board's image. The app's URL names the vendor's host, so
// the JVM's http.proxyHost and http.proxyPort settings point the app at this server on this
// machine.
package announcements;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementServer {
	private static final String RETRIEVE = "retrieve specific record - ";

	private final HttpServer server;
	private final JSONObject tables;
	private final Path folder;

	/** Loads the data file and listens on the loopback port given, or on a free one for 0. */
	public AnnouncementServer(Path dataFile, int port) throws IOException, JSONException {
		tables = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
		folder = dataFile.toAbsolutePath().getParent();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Runs on its own: data file (default: the example beside this file) and port (default 8080). */
	public static void main(String[] args) throws Exception {
		Path dataFile = Paths.get(args.length > 0 ? args[0] : "stubs/server/announcements/records.json");
		AnnouncementServer server = new AnnouncementServer(dataFile, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Announcements stand-in serving " + dataFile + " on http://localhost:" + server.getPort() + "/");
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] response;
		String type = "application/json";
		int status = 200;
		if (exchange.getRequestMethod().equals("POST") && path.endsWith("/android-mun-dbu.php")) {
			response = records(read(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8);
		} else {
			Path file = folder.resolve(Paths.get(path).getFileName().toString());
			if (path.endsWith("/") || !Files.isRegularFile(file)) {
				status = 404;
				type = "text/plain";
				response = "not found".getBytes(StandardCharsets.UTF_8);
			} else {
				type = Files.probeContentType(file);
				response = Files.readAllBytes(file);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(status, response.length);
		OutputStream output = exchange.getResponseBody();
		output.write(response);
		output.close();
	}

	/** {"list": [...]}: the asked table's records for the asked app, empty for any other. */
	private String records(String body) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] parts = pair.split("=", 2);
			if (parts.length == 2) {
				form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
			}
		}
		String action = form.get("sDatabaseAction");
		JSONArray list = new JSONArray();
		try {
			JSONArray records = action != null && action.startsWith(RETRIEVE)
					? tables.optJSONArray(action.substring(RETRIEVE.length())) : null;
			for (int i = 0; records != null && i < records.length(); i++) {
				if (records.getJSONObject(i).getString("AppName").equals(form.get("sAppName"))) {
					list.put(records.getJSONObject(i));
				}
			}
			return new JSONObject().put("list", list).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static String read(InputStream input) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int len; (len = input.read(buffer)) != -1; ) bytes.write(buffer, 0, len);
		return bytes.toString("UTF-8");
	}
}
