/*
 * Creates TLS sockets for Apache HttpClient, both fresh sockets and sockets layered over an
 * existing connection, from one SSLContext built on first use. Sockets from connectSocket and the
 * layered createSocket are checked against the host name with the browser-compatible verifier and
 * closed if the check fails. All instances of this exact class compare equal and share one hash
 * code.
 */
package hr.zalritro.dp.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Layered socket factory creating TLS sockets from a lazily created {@link SSLContext}.
 */
public class TlsSocketFactory implements LayeredSocketFactory, SocketFactory {
	private static final X509HostnameVerifier HOSTNAME_VERIFIER =
			org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
	
	private static SSLContext createTrustContext() throws IOException {
		try {
			SSLContext result = SSLContext.getInstance("TLS");
			// Null key managers, trust managers and random source make the context use the
			// platform defaults.
			result.init(null, null, null);
			return result;
		} catch (Exception e) {
			// Any setup failure is rethrown as IOException carrying only the message, matching the
			// socket methods' signatures.
			throw new IOException(e.getMessage());
		}
	}
	
	private SSLContext sslContext = null;
	
	private SSLContext getSslContext() throws IOException {
		// The context is built on the first socket request and reused for every later socket.
		if (sslContext == null) {
			sslContext = createTrustContext();
		}
		return sslContext;
	}
	
	public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, 
			int localPort, HttpParams params) throws IOException {
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);
		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A socket passed in must be an SSLSocket or the cast fails; with null, a new unconnected
		// socket is made.
		SSLSocket sslsock = (SSLSocket) ((socket != null) ? socket : createSocket());
		
		// Binding happens only when a local address or a positive port is given; a negative port
		// becomes 0, so the system picks one.
		if ((localAddress != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0) {
				localPort = 0; // indicates "any"
			}
			InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
			sslsock.bind(isa);
		}
		
		// The connect and read timeouts come from the params, and a value of 0 means no limit for
		// either.
		sslsock.connect(remoteAddress, connTimeout);
		sslsock.setSoTimeout(soTimeout);
		// The host check comes after connecting, when the peer certificate can be read.
		verifyHost(host, sslsock);
		return sslsock;
	}
	
	private static void verifyHost(String host, SSLSocket sslsock) throws IOException {
		try {
			HOSTNAME_VERIFIER.verify(host, sslsock);
		} catch (IOException e) {
			try {
				sslsock.close();
			} catch (Exception ignored) {
			}
			// The original failure is rethrown after the close, and any error from closing is
			// dropped.
			throw e;
		}
	}
	
	public Socket createSocket() throws IOException {
		return getSslContext().getSocketFactory().createSocket();
	}
	
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Wraps an already connected socket and checks the host before returning it.
		SSLSocket sslsock = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
		verifyHost(host, sslsock);
		return sslsock;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality is by exact class, so instances of a subclass never equal each other or this
		// class.
		return ((obj != null) && obj.getClass().equals(TlsSocketFactory.class));
	}
	
	@Override
	public int hashCode() {
		return TlsSocketFactory.class.hashCode();
	}
	
	public boolean isSecure(Socket socket) {
		// Reports every socket as secure without inspecting it.
		return true;
	}
}
