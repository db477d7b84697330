// Stand-in for the artist-image web API that ArtistThumbGrabber asks, which can't be reached from
// here: a small HTTP server for this machine that searches its own artist list and serves the
// placeholder images that the list names.
package com.cyraren.music.player.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers GET /v1/search?q=NAME&type=artist with {"artists":{"items":[{"name":..,"images":[{"url":..,
 * "width":..,"height":..}]}]}}; names match case-insensitively and an unknown name gets no items.
 * The artist list holds one image a line: name, image file (relative to the list), width and
 * height, separated by tabs. GET /images/FILE serves the image files.
 */
public class ArtistImageServer {

	private final HttpServer server;
	private final File folder;
	private final Map<String, List<String[]>> artists = new HashMap<String, List<String[]>>();

	public ArtistImageServer(int port, File artistList) throws IOException {
		folder = artistList.getAbsoluteFile().getParentFile();
		BufferedReader reader = new BufferedReader(new FileReader(artistList));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] image = line.split("\t");
				if (image.length == 4) {
					String name = image[0].toLowerCase();
					if (!artists.containsKey(name)) {
						artists.put(name, new ArrayList<String[]>());
					}
					artists.get(name).add(image);
				}
			}
		} finally {
			reader.close();
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/v1/search", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				search(exchange);
			}
		});
		server.createContext("/images/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				image(exchange);
			}
		});
	}

	public ArtistImageServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void search(HttpExchange exchange) throws IOException {
		String name = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String parameter : (query == null ? "" : query).split("&")) {
			if (parameter.startsWith("q=")) {
				name = URLDecoder.decode(parameter.substring(2), "UTF-8");
			}
		}
		StringBuilder json = new StringBuilder("{\"artists\":{\"items\":[");
		List<String[]> images = name == null ? null : artists.get(name.toLowerCase());
		if (images != null) {
			String base = "http://127.0.0.1:" + getPort() + "/";
			json.append("{\"name\":").append(quote(images.get(0)[0])).append(",\"images\":[");
			for (int i = 0; i < images.size(); i++) {
				String[] image = images.get(i);
				json.append(i > 0 ? "," : "").append("{\"url\":").append(quote(base + image[1]))
						.append(",\"width\":").append(Integer.parseInt(image[2]))
						.append(",\"height\":").append(Integer.parseInt(image[3])).append("}");
			}
			json.append("]}");
		}
		json.append("]}}");
		send(exchange, 200, "application/json", json.toString().getBytes("UTF-8"));
	}

	private void image(HttpExchange exchange) throws IOException {
		File image = new File(folder, exchange.getRequestURI().getPath().substring(1));
		if (!image.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator) || !image.isFile()) {
			send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
		} else {
			send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/**
	 * Usage: ArtistImageServer PORT [ARTIST_LIST]; the list defaults to stubs/artists/artists.tsv.
	 */
	public static void main(String[] args) throws IOException {
		File list = new File(args.length > 1 ? args[1] : "stubs/artists/artists.tsv");
		ArtistImageServer server = new ArtistImageServer(Integer.parseInt(args[0]), list).start();
		System.out.println("Artist images served on http://127.0.0.1:" + server.getPort());
	}

}
