package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the app's backend, on this machine only: answers /apiApp/studyInfo.php from
 * studies.properties beside this file and serves the question-bank files of a folder (404 for a
 * missing one; a file asked for with ?chunked comes in chunks, with no Content-Length). It runs in
 * the JVM of the tests and of the start example.
 */
public class Backend {
	private static HttpServer server;
	private static File files;

	/**
	 * Starts the server once, at the port of domain (host:port); files is the folder it serves.
	 */
	public static synchronized void start(String domain, File folder) throws IOException {
		files = folder;
		if (server != null) {
			return;
		}
		int port = Integer.parseInt(domain.substring(domain.indexOf(':') + 1));
		server = HttpServer.create(new InetSocketAddress(domain.substring(0, domain.indexOf(':')), port), 0);
		server.createContext("/apiApp/studyInfo.php", Backend::studyInfo);
		server.createContext("/", Backend::file);
		server.start();
	}

	private static void studyInfo(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		Properties studies = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream("stubs/test/backend/studies.properties"), StandardCharsets.UTF_8)) {
			studies.load(reader);
		}
		String content = studies.getProperty(String.valueOf(query.get("studyId")));
		String answer = "{\"status\":1}";
		if (content != null && md5("YOUR_API_KEY_SALT" + query.get("userId")).equals(query.get("key"))) {
			answer = "{\"status\":0,\"data\":{\"studyCon\":\"" + content + "\"}}";
		}
		send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
	}

	private static void file(HttpExchange exchange) throws IOException {
		File file = new File(files, exchange.getRequestURI().getPath());
		if (file.isFile()) {
			send(exchange, 200, Files.readAllBytes(file.toPath()));
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1
				: "chunked".equals(exchange.getRequestURI().getQuery()) ? 0 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
