/*
 * Stand-in for the partner activation server (and the operator's proxy in front of it), on
 * 127.0.0.1. As a licence server it always refuses a registration. It keeps each request it got.
 */
package hr.zalritro.dp.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ActivationServer implements AutoCloseable {
	private final HttpServer server;
	/** Method, request target and Authorization header of each request. */
	public final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());

	public ActivationServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requests.add(new String[] { exchange.getRequestMethod(), exchange.getRequestURI().toString(),
					exchange.getRequestHeaders().getFirst("Authorization") });
			byte[] body = "{\"status\":\"refused\",\"message\":\"registration refused\"}".getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(403, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
