/*
 * Stand-in for the app's data server (the hosts sms.booksign.example and sms.appdata.example),
 * which can't be had here. It listens on 127.0.0.1; runs and tests point the JVM's HTTP proxy
 * (http.proxyHost/http.proxyPort) at it, so the app keeps its own URLs. It serves, from a folder
 * with one sub-folder per app id:
 *   .../GetAppData.aspx?id=N        the file N/data.txt (the data JSON)
 *   .../GetAPPUpdateTime.aspx?id=N  {"time": the update_time_ms of N/data.txt}
 *   .../GetAPPPush.aspx?id=N        the file N/push.txt (the push JSON)
 *   any other path                  the file at that path under the folder (the images)
 * A missing file answers 404.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

public class DataServer {

	private final HttpServer mServer;
	private final File mRoot;

	public DataServer(File root, int port) throws IOException {
		mRoot = root;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		// through the proxy the request line holds an absolute URI: only its path and query count
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String id = query != null && query.startsWith("id=") ? query.substring(3) : "";
		byte[] body = null;
		switch (path.substring(path.lastIndexOf('/') + 1).toLowerCase()) {
		case "getappdata.aspx":
			body = read(new File(mRoot, id + "/data.txt"));
			break;
		case "getappupdatetime.aspx":
			byte[] data = read(new File(mRoot, id + "/data.txt"));
			if (data != null) {
				String time = JsonParser.parseString(new String(data, StandardCharsets.UTF_8))
						.getAsJsonObject().get("update_time_ms").getAsString();
				body = new Gson().toJson(Collections.singletonMap("time", time))
						.getBytes(StandardCharsets.UTF_8);
			}
			break;
		case "getapppush.aspx":
			body = read(new File(mRoot, id + "/push.txt"));
			break;
		default:
			body = read(new File(mRoot, path));
			break;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static byte[] read(File file) throws IOException {
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}
}
