/*
 * Stand-in for the newsstand's content server, which cannot be had here. It serves the files of
 * a content folder (stubs/content): the newsstand pages, the catalogues, the covers, and each
 * title's bundle NAME.bun, zipped on request from the folder NAME. It keeps the suggestions
 * posted to /suggerimenti in suggerimenti.txt in that folder and answers "ok".
 *
 * Start: java stubs/java/contentserver/ContentServer.java [port] [folder]
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ContentServer {

	private final HttpServer server;
	private final File content;

	public ContentServer(int port, File content) throws IOException {
		this.content = content;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if (path.equals("/suggerimenti")) {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			try (FileWriter store = new FileWriter(new File(content, "suggerimenti.txt"), true)) {
				store.write(URLDecoder.decode(form, StandardCharsets.UTF_8) + "\n");
			}
			body = "ok".getBytes(StandardCharsets.UTF_8);
		} else {
			File file = new File(content, path);
			File bundle = new File(content, path.replaceAll("\\.bun$", ""));
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
				// images go out as plain bytes: the JDK's URL.getContent(), which EdicolaOld calls
				// for covers, hands back a stream only for a type it has no image decoder for
				String type = URLConnection.guessContentTypeFromName(file.getName());
				exchange.getResponseHeaders().set("Content-Type",
						type != null && !type.startsWith("image/") ? type : "application/octet-stream");
			} else if (path.endsWith(".bun") && bundle.isDirectory()) {
				body = zip(bundle);
			}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			exchange.sendResponseHeaders(200, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/** The folder as a zip whose top folder is its own name, each folder entry before its files. */
	private static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			add(zip, folder, folder.getName() + "/");
		}
		return bytes.toByteArray();
	}

	private static void add(ZipOutputStream zip, File folder, String name) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.closeEntry();
		File[] children = folder.listFiles();
		for (File child : children) {
			if (child.isDirectory()) {
				add(zip, child, name + child.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(name + child.getName()));
				zip.write(Files.readAllBytes(child.toPath()));
				zip.closeEntry();
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
		File folder = new File(args.length > 1 ? args[1] : "stubs/content");
		new ContentServer(port, folder);
		System.out.println("Content server on http://localhost:" + port + "/ serving " + folder);
	}
}
