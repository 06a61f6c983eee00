// Stand-in for the vendor's announcements web database, which cannot be reached from here. It
// loads its records from a JSON data file that maps each table ("announcement", "main act
// dispboard") to its records, answers the app's "retrieve specific record - <table>" requests
// with the records of that table whose AppName is the one asked for, and serves the files that lie
// beside the data file, such as a display board's image. The app's HTTPS URL names the vendor's
// host, so this server listens as the JVM's HTTPS proxy (https.proxyHost and https.proxyPort): it
// answers each CONNECT with a tunnel to its own HTTPS server, whose certificate for that host the
// JDK's keytool makes once per run, and which only a client given sslContext() trusts.
package announcements;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementServer {
	private static final String RETRIEVE = "retrieve specific record - ";

	private static final String PASSWORD = "announcements";
	private static SSLContext sslContext;

	private final HttpsServer server;
	private final ServerSocket proxy;
	private final JSONObject tables;
	private final Path folder;

	/** Loads the data file and listens on the loopback port given, or on a free one for 0. */
	public AnnouncementServer(Path dataFile, int port) throws IOException, JSONException, GeneralSecurityException {
		tables = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
		folder = dataFile.toAbsolutePath().getParent();
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/", this::handle);
		server.start();
		proxy = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** A key and certificate for announcements.example, made by keytool, and trust in them alone. */
	public static synchronized SSLContext sslContext() throws IOException, GeneralSecurityException {
		if (sslContext == null) {
			Path keyStoreFile = Files.createTempDirectory("announcements").resolve("announcements.p12");
			keyStoreFile.getParent().toFile().deleteOnExit();
			keyStoreFile.toFile().deleteOnExit();
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-keystore", keyStoreFile.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD,
					"-alias", "announcements", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=announcements.example", "-ext", "SAN=dns:announcements.example").inheritIO().start();
			try {
				if (keytool.waitFor() != 0) throw new IOException("keytool failed");
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream input = Files.newInputStream(keyStoreFile)) {
				keyStore.load(input, PASSWORD.toCharArray());
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, PASSWORD.toCharArray());
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(keyStore);
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		}
		return sslContext;
	}

	/** Runs on its own: data file (default: the example beside this file) and port (default 8080). */
	public static void main(String[] args) throws Exception {
		Path dataFile = Paths.get(args.length > 0 ? args[0] : "stubs/server/announcements/records.json");
		AnnouncementServer server = new AnnouncementServer(dataFile, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Announcements stand-in serving " + dataFile + " as the HTTPS proxy localhost:" + server.getPort());
	}

	/** The proxy's port. */
	public int getPort() {
		return proxy.getLocalPort();
	}

	public void stop() throws IOException {
		proxy.close();
		server.stop(0);
	}

	private void accept() {
		while (true) {
			try {
				Socket client = proxy.accept();
				Thread tunnel = new Thread(() -> tunnel(client));
				tunnel.setDaemon(true);
				tunnel.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Answers a CONNECT, for whichever host it names, with a tunnel to the HTTPS server. */
	private void tunnel(Socket client) {
		try (Socket socket = client; Socket https = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
			InputStream input = client.getInputStream();
			StringBuilder head = new StringBuilder();
			while (head.indexOf("\r\n\r\n") < 0) {
				int b = input.read();
				if (b == -1) return;
				head.append((char) b);
			}
			OutputStream output = client.getOutputStream();
			if (!head.toString().startsWith("CONNECT ")) {
				output.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			output.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread upstream = new Thread(() -> copy(input, https));
			upstream.setDaemon(true);
			upstream.start();
			// When the HTTPS server's side ends, closing both sockets ends the other direction too.
			copy(https.getInputStream(), client);
		} catch (IOException e) {
			// The tunnel ends with either side.
		}
	}

	private static void copy(InputStream from, Socket to) {
		try {
			OutputStream output = to.getOutputStream();
			byte[] buffer = new byte[4096];
			for (int len; (len = from.read(buffer)) != -1; ) output.write(buffer, 0, len);
			to.shutdownOutput();
		} catch (IOException e) {
			// The other side closed.
		}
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
