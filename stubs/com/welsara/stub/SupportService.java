package com.welsara.stub;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's support endpoints: feed.php and crash2.php keep each form they are sent
 * and answer "success"; version.php answers data/update/version.txt; /app/server/update/NAME serves
 * data/update/NAME (404 when missing).
 */
public class SupportService {
	static final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();

	/**
	 * The forms posted to the endpoint ("feed.php", "crash2.php") since the server started.
	 */
	public static List<Map<String, String>> received(String endpoint) {
		return received.computeIfAbsent(endpoint, k -> new CopyOnWriteArrayList<>());
	}

	static void register(StubServer stub) {
		received.clear();
		for (String endpoint : new String[]{"feed.php", "crash2.php"}) {
			stub.server.createContext("/app/server/" + endpoint, exchange -> {
				received(endpoint).add(StubServer.form(exchange));
				StubServer.reply(exchange, "success");
			});
		}
		File updateDir = new File(stub.dataDir, "update");
		stub.server.createContext("/app/server/version.php", exchange ->
				StubServer.reply(exchange, new String(Files.readAllBytes(new File(updateDir, "version.txt").toPath()), "UTF-8")));
		stub.server.createContext("/app/server/update/", exchange -> {
			File file = new File(updateDir, new File(exchange.getRequestURI().getPath()).getName());
			StubServer.reply(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
		});
	}
}
