package com.welsara.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's servers (they can't be had here): one small HTTP server on this machine
 * that answers the app's requests from what it is sent and what it holds. The app reaches it with
 * the JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=port), so its own URLs stay;
 * requests are told apart by their path. Start by hand: java -cp target/classes
 * com.welsara.stub.StubServer [port] [data folder].
 */
public class StubServer {
	final HttpServer server;
	final File dataDir;

	StubServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
	}

	/**
	 * Starts the server on the port (0 picks a free one) with the data folder, e.g. stubs/data.
	 */
	public static StubServer start(int port, File dataDir) throws IOException {
		StubServer stub = new StubServer(port, dataDir);
		SupportService.register(stub);
		AccountService.register(stub);
		stub.server.start();
		return stub;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The form fields of a request: the query string's, then the urlencoded body's.
	 */
	static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static void reply(HttpExchange exchange, String text) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		reply(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer stub = start(port, new File(args.length > 1 ? args[1] : "stubs/data"));
		System.out.println("stub server on 127.0.0.1:" + stub.port());
	}
}
