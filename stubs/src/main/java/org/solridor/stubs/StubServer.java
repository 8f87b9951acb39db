/*
 * Stand-in for the update server, the music-download server and the CDDB server, which cannot be
 * reached here; all three names point at this one server. It serves the files of one folder over
 * HTTP, and answers the version query
 * "/software/?action=get_versions&platform=P&current_version=V" with the numbers, joined by "|",
 * of the packages software/downloads/P/<number>.zip in that folder that are newer than V.
 * CDDB commands to "/~cddb/cddb.cgi?cmd=..." are answered from the disc table in the folder:
 * one file cddb/<category>/<disc id> per disc, in the freedb text form (DTITLE=artist / title,
 * TTITLE<n>=track title). "cddb query <id> ..." lists the discs with that id (200 for one, 211
 * for several, 202 for none), "cddb read <category> <id>" sends the file.
 * The program reaches it when its host names resolve to 127.0.0.1 (-Djdk.net.hosts.file, see
 * README.md). Start: java org.solridor.stubs.StubServer <port> <folder>
 */
package org.solridor.stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeSet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	private final HttpServer server;
	private final File folder;

	public StubServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		if (path.equals("/~cddb/cddb.cgi")) {
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			reply(exchange, 200, cddb(query.get("cmd").split(" ")).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (path.equals("/software/") && "get_versions".equals(query.get("action"))) {
			reply(exchange, 200, versions(query.get("platform"), Long.parseLong(query.get("current_version"))).getBytes(StandardCharsets.US_ASCII));
			return;
		}
		File file = new File(folder, path).getCanonicalFile();
		if (!file.toPath().startsWith(folder.getCanonicalFile().toPath()) || !file.isFile()) {
			reply(exchange, 404, new byte[0]);
			return;
		}
		reply(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private String versions(String platform, long currentVersion) {
		TreeSet<Long> newer = new TreeSet<>();
		String[] names = new File(folder, "software/downloads/" + platform).list();
		for (String name : names == null ? new String[0] : names) {
			if (name.matches("\\d+\\.zip") && Long.parseLong(name.replace(".zip", "")) > currentVersion) {
				newer.add(Long.parseLong(name.replace(".zip", "")));
			}
		}
		StringJoiner joiner = new StringJoiner("|");
		newer.forEach(version -> joiner.add(version.toString()));
		return joiner.toString();
	}

	private String cddb(String[] command) throws IOException {
		if (command.length > 3 && command[1].equals("query")) {
			StringBuilder matches = new StringBuilder();
			int count = 0;
			File[] categories = new File(folder, "cddb").listFiles(File::isDirectory);
			for (File category : categories == null ? new File[0] : categories) {
				File disc = new File(category, command[2]);
				if (disc.isFile()) {
					count++;
					matches.append(category.getName()).append(' ').append(command[2]).append(' ').append(discTitle(disc)).append('\n');
				}
			}
			if (count == 0) {
				return "202 No match for disc ID " + command[2] + "\n";
			}
			return count == 1 ? "200 " + matches : "211 Found inexact matches, list follows (until terminating `.')\n" + matches + ".\n";
		}
		if (command.length > 3 && command[1].equals("read")) {
			File disc = new File(folder, "cddb/" + command[2] + "/" + command[3]);
			if (command[2].matches("[a-z]+") && command[3].matches("[0-9a-f]+") && disc.isFile()) {
				return "210 " + command[2] + " " + command[3] + " CD database entry follows (until terminating `.')\n"
						+ Files.readString(disc.toPath(), StandardCharsets.UTF_8) + ".\n";
			}
			return "401 Specified CDDB entry not found.\n";
		}
		return "500 Unrecognized command.\n";
	}

	private static String discTitle(File disc) throws IOException {
		for (String line : Files.readAllLines(disc.toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("DTITLE=")) {
				return line.substring("DTITLE=".length());
			}
		}
		return "";
	}

	static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		new StubServer(Integer.parseInt(args[0]), new File(args[1]));
	}
}
