/*
 * Drives HttpCallback as the engine does, against a JDK HttpServer on the loopback interface, and
 * checks the states that the callback reports through ShadowNatives.httpStates. Each entry holds
 * the engine handle, a state number, a data chunk and a status. A full exchange reports 1 on open,
 * 2 with the status, 3 for each body chunk and 4 at the end. The server echoes what it received,
 * so each test reads from the body the engine got what was actually sent.
 */
package hr.zalritro.dp.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import hr.zalritro.dp.stubs.ShadowNatives;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's HTTP client, as the engine drives it, against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HttpCallbackTest {
	private final AppLauncher launcher = new AppLauncher();
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for base.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Answers with what it got: method, request target, X-Test header and body.
		server.createContext("/", exchange -> {
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			// Only /auth without an Authorization header is challenged with 401, so the client
			// must answer the challenge with the credentials given to open.
			if (exchange.getRequestURI().getPath().equals("/auth") && auth == null) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"test\"");
				exchange.sendResponseHeaders(401, -1);
				exchange.close();
				return;
			}
			byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("X-Test") + " " + auth + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("X-Echo", "yes");
			// A HEAD answer declares no body (-1), while the status stays 201.
			exchange.sendResponseHeaders(201, exchange.getRequestMethod().equals("HEAD") ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		launcher.launch();
	}

	@After
	public void tearDown() {
		server.stop(0);
		launcher.stop();
	}

	/** The engine's HTTP object, as the app hands it over, with the engine's handle. */
	private static HttpCallback engineHttp() {
		HttpCallback http = (HttpCallback) ShadowNatives.httpWrapper;
		// A non-zero handle makes the callback report states; 42 is checked back in the state
		// entries.
		http.self = 42;
		return http;
	}

	/** The body the engine got, after checking the states 1, 2, 3..., 4. */
	private static String body(int status) {
		Object[] first = ShadowNatives.httpStates.get(0);
		// Open reports state 1 with no data and status 0; the entries between state 2 and the last
		// must each be state 3, and their chunks joined make the body.
		assertArrayEquals(new Object[] { 42L, (short) 1, null, 0 }, first);
		assertEquals((short) 2, ShadowNatives.httpStates.get(1)[1]);
		assertEquals(status, ShadowNatives.httpStates.get(1)[3]);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int last = ShadowNatives.httpStates.size() - 1;
		for (int i = 2; i < last; i++) {
			assertEquals((short) 3, ShadowNatives.httpStates.get(i)[1]);
			body.writeBytes((byte[]) ShadowNatives.httpStates.get(i)[2]);
		}
		assertEquals((short) 4, ShadowNatives.httpStates.get(last)[1]);
		assertEquals(status, ShadowNatives.httpStates.get(last)[3]);
		return body.toString(StandardCharsets.UTF_8);
	}

	@Test
	public void getStreamsTheBodyToTheEngineWithHeadersAndStatus() {
		HttpCallback http = engineHttp();
		assertTrue(http.open("GET", base + "/path?q=1", false, null, null));
		http.setRequestHeader("X-Test: 07:45");
		// A header line without a colon is refused; the line above is split at its first colon
		// only, since its value keeps its own colon.
		assertFalse(http.setRequestHeader("X-Broken"));
		http.send(null);
		// The trailing space is the empty request body.
		assertEquals("GET /path?q=1 07:45 null ", body(201));
		assertEquals(201, http.getStatus());
		assertEquals("Created", http.getStatusText());
		assertEquals("yes", http.getResponseHeader("X-Echo"));
		// Headers come back as name=value lines, each ended by CRLF.
		assertTrue(http.getAllResponseHeaders().toLowerCase().contains("x-echo=yes\r\n"));
	}

	@Test
	public void postSendsItsBodyAsynchronously() throws Exception {
		HttpCallback http = engineHttp();
		// Aborted before it was sent: the engine hears that it is done.
		http.open("POST", base + "/post", true, null, null);
		http.abort();
		// Aborting before send reports state 4 right after the open's state 1.
		assertEquals((short) 4, ShadowNatives.httpStates.get(1)[1]);

		ShadowNatives.httpStates.clear();
		http.open("POST", base + "/post", true, null, null);
		http.send("payload čćž");
		// The asynchronous send finishes on another thread, so this waits up to about 5 seconds
		// until at least two states are in and the last one is 4.
		for (int i = 0; i < 500 && (ShadowNatives.httpStates.size() < 2
				|| !ShadowNatives.httpStates.get(ShadowNatives.httpStates.size() - 1)[1].equals((short) 4)); i++) {
			Thread.sleep(10);
		}
		// The non-ASCII payload comes back intact after the server decodes it as UTF-8.
		assertEquals("POST /post null null payload čćž", body(201));
	}

	@Test
	public void putHeadBasicAuthAndProxy() {
		HttpCallback http = engineHttp();
		http.open("PUT", base + "/put", false, null, null);
		http.send(null);
		assertEquals("PUT /put null null ", body(201));

		ShadowNatives.httpStates.clear();
		http.open("HEAD", base + "/head", false, null, null);
		http.send(null);
		assertEquals("", body(201));

		ShadowNatives.httpStates.clear();
		http.open("GET", base + "/auth", false, "user", "secret");
		http.send(null);
		assertEquals("GET /auth null Basic dXNlcjpzZWNyZXQ= ", body(201));

		ShadowNatives.httpStates.clear();
		http.open("GET", "http://remote.invalid/via", false, null, null);
		// Through the proxy, the request target is the absolute URL, so the local server answers
		// for a host that does not resolve.
		http.setProxy("127.0.0.1", server.getAddress().getPort());
		http.send(null);
		assertEquals("GET http://remote.invalid/via null null ", body(201));

		ShadowNatives.httpStates.clear();
		http.open("GET", base + "/direct", false, null, null);
		// An empty proxy host turns the proxy off again, and the target is just the path.
		http.setProxy("", 0);
		http.send(null);
		assertEquals("GET /direct null null ", body(201));
	}

	@Test
	public void unknownMethodFailedConnectionAndNoEngineHandle() throws Exception {
		HttpCallback http = engineHttp();
		// An unsupported method makes open fail and report state 0.
		assertFalse(http.open("PATCH", base + "/", false, null, null));
		assertArrayEquals(new Object[] { 42L, (short) 0, null, 0 }, ShadowNatives.httpStates.get(0));

		ShadowNatives.httpStates.clear();
		server.stop(0);
		http.open("GET", base + "/gone", false, null, null);
		http.send(null);
		// With the server stopped, the failed connection still reports state 4, with status 0 and
		// no status text.
		assertEquals((short) 4, ShadowNatives.httpStates.get(1)[1]);
		assertEquals(0, http.getStatus());
		assertNull(http.getStatusText());

		ShadowNatives.httpStates.clear();
		// Handle 0 stands for no engine object, and then nothing is reported at all.
		http.self = 0;
		http.open("GET", base + "/gone", false, null, null);
		http.send(null);
		assertTrue(ShadowNatives.httpStates.isEmpty());
	}
}
