/*
 * Runs one HTTP request at a time for an IHttpResponder, with optional basic credentials, an
 * optional proxy and an option to force mobile data by disconnecting Wi-Fi. Calls must come in
 * order: open builds the request and a fresh client, then setRequestHeader, setProxy and forceData
 * adjust them, and send attaches the body and runs doSendRequest either on the caller's thread or
 * through a new thread. doSendRequest stores the reply in _response and passes it to onResponse,
 * or reports HTTP_STATE_DONE on failure. The header and status getters read that stored reply
 * afterwards.
 */
package hr.zalritro.dp.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class HttpCallback
{
	/**
	 * onState receives one of the HTTP_STATE_* values below, and onResponse receives the live
	 * reply before doSendRequest aborts the request.
	 */
	public interface IHttpResponder
	{
		void		onState (HttpCallback sender, short state);
		void		onResponse (HttpCallback sender, HttpResponse response);
	}

	/**
	 * Number of one-second polls in waitForConnect, so it waits about 20 seconds at most.
	 */
	private static final int CONNECTION_TIMEOUT = 20;
	
	/**
	 * The numbering matches the XMLHttpRequest readyState values, but this class reports only
	 * UNSENT, OPENED and DONE itself.
	 */
	public static final short HTTP_STATE_UNSENT				= 0;
	public static final short HTTP_STATE_OPENED				= 1;
	public static final short HTTP_STATE_HEADERS_RECEIVED	= 2;
	public static final short HTTP_STATE_LOADING			= 3;
	public static final short HTTP_STATE_DONE				= 4;
	
	private boolean			_async = false;
	private boolean			_forceData = false;
	private HttpRequestBase	_request;
	private HttpResponse	_response;
	private DefaultHttpClient _client;
	private final IHttpResponder _responder;
	private HttpHost  		_host;
	private String			_proxyAddress;
	private int				_proxyPort;
	
	public  long self	= 0;
	
	private Thread          mAsyncThd = null;

	/**
	 * Set by forceMobileConnection only when it disconnected Wi-Fi; closeMobileConnection
	 * reconnects only in that case and clears the flag, so a second call does nothing.
	 */
	private boolean _wasWifi = false;
	
	private boolean closeMobileConnection()
	{
		boolean successful=true;
		if (_wasWifi) {
			_wasWifi = false;
			Context icontext = DpApp.getInstance();
			WifiManager wifi = (WifiManager) icontext.getSystemService(Context.WIFI_SERVICE);
			if (wifi==null)
				successful = false;
			else {
				wifi.reconnect();
				successful = waitForConnect(icontext, ConnectivityManager.TYPE_WIFI);
			}
		}
		return successful;
	}
	
	public static Object create() 
	{
        // Falls back to a ResponseDispatcher as the responder; both factories return the instance
        // typed as Object.
        return new HttpCallback(new ResponseDispatcher());
	}
	
	public static Object create(IHttpResponder r) 
	{
        return new HttpCallback(r);
	}
	
	public  HttpCallback (IHttpResponder r) 
	{
		_responder = r;
	}
	
	
	/**
	 * Expects open and send to have set _request, _client and _host; when _forceData is set, Wi-Fi
	 * is switched off first and restored in the finally block, whatever the outcome.
	 */
	final void doSendRequest()
	{
		boolean wifiResult = true;
		if (_forceData) {			
			wifiResult = forceMobileConnection();
			if (!wifiResult)
				closeMobileConnection();
		}

		 /* Set or clear the proxy parameter */
		fillProxyParameters();
		
		try
		{
			// A null result is reported as HTTP_STATE_DONE without calling onResponse.
			if ((_response = _client.execute(_host, _request))==null)
				_responder.onState (this, HTTP_STATE_DONE);
			else {
				_responder.onResponse (this, _response);
				// The responder has to read the entity inside onResponse, because aborting here
				// releases the connection that backs it.
				_request.abort();
			}
		}
		catch (ClientProtocolException e)
		{
			// Protocol and I/O failures clear _response, so getStatus then returns 0 and
			// getStatusText returns null.
			invalidateResponse();
		}
		catch (IOException e)
		{
			invalidateResponse();
		}
		finally
		{
			if (_forceData) {
				closeMobileConnection();
			}
		}
	}
	
	/******************************************************************************************
	 * This method fills the http request proxy parameter
	 *****************************************************************************************/
	private void fillProxyParameters()
	{
		/* Set a proxy parameter if needed. */
		if(_proxyAddress != null && _proxyAddress.length() != 0)
		{
			// A non-empty address sets the client's default proxy, with _proxyPort as given.
			HttpHost proxy = new HttpHost(_proxyAddress, _proxyPort);
			_client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		else if(_client.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY) != null)
		{
			// With a null or empty address, any proxy left in the client's parameters is removed,
			// so the request goes out directly.
			_client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}
	
	private boolean forceMobileConnection()
	{
		boolean successful=true;
		_wasWifi = false;
		Context icontext = DpApp.getInstance();
		WifiManager wifi = (WifiManager) icontext.getSystemService(Context.WIFI_SERVICE);
      
		if (wifi!=null) {
			final int state = wifi.getWifiState();
			// ENABLING counts as well, so Wi-Fi that is still coming up is also disconnected and
			// later reconnected.
			_wasWifi = state==WifiManager.WIFI_STATE_ENABLED ||
					   state==WifiManager.WIFI_STATE_ENABLING ;
			if (_wasWifi) {
				// Wi-Fi is only disconnected, not disabled, and the method then waits for the
				// mobile network; it returns true when there is no WifiManager or Wi-Fi is off.
				wifi.disconnect();
				successful = waitForConnect(icontext, ConnectivityManager.TYPE_MOBILE);
			}
		}
		return successful;
	}
	
	
	private void invalidateResponse()
	{
		_response = null;
		_responder.onState (this, HTTP_STATE_DONE);
	}
	
	/**
	 * Returns false when there is no ConnectivityManager; otherwise returns whether the given
	 * network type ends up connected.
	 */
	private static boolean waitForConnect(Context icontext, int connectionType)
	{
		boolean successful=true;
		NetworkInfo.State state;
		ConnectivityManager connectivity = (ConnectivityManager) icontext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity==null)
			successful = false;
		else {
			state = connectivity.getNetworkInfo(connectionType).getState();
			// A network that is already CONNECTING counts as success at once, without polling.
			if (state.compareTo(State.CONNECTED)!=0 && state.compareTo(State.CONNECTING)!=0) {
				for (int  i=0; i<CONNECTION_TIMEOUT; i++) {
					try {
						state = connectivity.getNetworkInfo(connectionType).getState();
						if (state.compareTo(State.CONNECTED)==0)
							break;
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						break;
					}
				}
				// Polling ends after a CONNECTED read, after 20 reads one second apart, or on
				// interrupt; for example, a network still DISCONNECTED at the 20th read yields
				// false.
				successful = state.compareTo(State.CONNECTED)==0;
			}
		}
		return successful;
	}
	
	public void abort()
	{
		if (_request!=null)
			_request.abort();
		
		// Waits at most 5 seconds for the request thread and ignores an interrupt; it then drops
		// the thread reference even if the thread is still running.
		if (_async && mAsyncThd != null && mAsyncThd.isAlive()) {				
    		try {
				mAsyncThd.join(5000);
			} catch (InterruptedException e) {
			}
			mAsyncThd = null;
		}
		
		// HTTP_STATE_DONE is reported even when no request was open.
		invalidateResponse ();
	}
	
	public void forceData(boolean force)
	{
		_forceData = force;
	}
	
	public String getAllResponseHeaders()
	{
		if (_response!=null) {
			// For headers Content-Type: text/html and Content-Length: 5, this yields
			// "Content-Type=text/html\r\nContent-Length=5\r\n"; it returns null when there is no
			// response.
			Header headers[] = _response.getAllHeaders();
			StringBuffer buffer = new StringBuffer();
			for (Header h : headers) {
				buffer.append(h.getName());
				buffer.append('=');
				buffer.append(h.getValue());
				buffer.append("\r\n");
			}
			return buffer.toString();
		}
		
		return null;
	}

	public String getResponseHeader(String name)
	{
		String result = null;
		if (_response!=null) {
			Header h = _response.getFirstHeader(name);
			if (h!=null)
				result = h.getValue();
		}
			
		return result;
	}

	public int getStatus()
	{
		return (_response!=null) ? _response.getStatusLine().getStatusCode() : 0;
	}

	public String getStatusText()
	{
		return (_response!=null) ? _response.getStatusLine().getReasonPhrase() : null;
	}
	
	/**
	 * The method name is compared case-insensitively against GET, POST, PUT and HEAD. Any other
	 * name, or a URL that the request constructor rejects, reports HTTP_STATE_UNSENT and returns
	 * false.
	 */
	public boolean open(String method, String url, boolean asynch, String user, String pass)
	{
		if (_request!=null)
			_request.abort();
		
		_async = asynch;
		try
		{
			if (method.equalsIgnoreCase("GET"))
				_request = new HttpGet(url);
			else if (method.equalsIgnoreCase("POST"))
				_request = new HttpPost(url);
			else  if (method.equalsIgnoreCase("PUT"))
				_request = new HttpPut(url);
			else if (method.equalsIgnoreCase("HEAD"))
				_request = new HttpHead(url);
			else
			{
				_responder.onState (this, HTTP_STATE_UNSENT);
				return false;
			}
		}
		catch (Exception e)
		{
			_responder.onState (this, HTTP_STATE_UNSENT);
			return false;
		}

		// Each successful open builds a new client with https on port 443 through TlsSocketFactory
		// and http on port 80.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(
				new Scheme("https", new TlsSocketFactory(), 443));
		schemeRegistry.register(
				new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		HttpParams params = new BasicHttpParams();
		// With Expect: 100-continue turned off, a POST body is sent straight away instead of
		// waiting for the server's interim reply.
		params.setBooleanParameter("http.protocol.expect-continue", false);

		SingleClientConnManager mgr = new SingleClientConnManager(params, schemeRegistry);
		
		_client = new DefaultHttpClient(mgr, params);
		
		if(user != null && user.length() > 0)
		{
			// set up the credentials for authentication
			CredentialsProvider credentialsProvider = _client.getCredentialsProvider();
			
			// A null host with ANY_PORT applies these credentials to any host and port the client
			// authenticates against.
			AuthScope scope = new AuthScope(null, AuthScope.ANY_PORT);
			UsernamePasswordCredentials upc = new UsernamePasswordCredentials(user, pass);
			credentialsProvider.setCredentials(scope, upc);
		}
				
		_responder.onState (this, HTTP_STATE_OPENED);
		
		return true;
	}
	
	/**
	 * This function sends a request to the HTTP server.
	 * If the request was opened as asynch, it is executed on a separate thread.
	 * @param data - body data for POST requests
	 */
	public void send(String data)
	{
		// Clears the previous reply, so the getters return nothing until the new one arrives.
		_response = null;
		
		// put data into the request
		if(_request instanceof HttpPost)
		{
			// Set the POST body
			try {
				// Only POST carries a body, sent as UTF-8 text/plain; an encoding failure reports
				// HTTP_STATE_DONE and nothing is sent.
				StringEntity se = new StringEntity(data, "text/plain", "UTF-8");
				((HttpPost)_request).setEntity(se);
			} catch (UnsupportedEncodingException e) {
				_responder.onState (this, HTTP_STATE_DONE);
				return;
			}
		}
				
		// The port is -1 when the URL names none, which leaves the default to the scheme
		// registered in open.
		_host = new HttpHost(_request.getURI().getHost(), _request.getURI().getPort(), _request.getURI().getScheme());
		
		if (_async) {
			mAsyncThd = new Thread (new HttpRequestTask (this));
			mAsyncThd.start();
		}
		else
			doSendRequest();
		
	}
	
	public void setProxy(String proxyDns, int proxyPort)
	{
		_proxyAddress = proxyDns;
		_proxyPort = proxyPort;
	}
	
	/**
	 * Splits at the first colon and trims only the value: "Accept: text/plain" sets Accept to
	 * "text/plain", and "X:a:b" sets X to "a:b". Input without a colon returns false; open must
	 * have run first.
	 */
	public boolean setRequestHeader(String headerAndValue)
	{
		String[] rgHeader = headerAndValue.split(":", 2);
		if (rgHeader.length < 2)
			return false;
		
		_request.setHeader(rgHeader[0], rgHeader[1].trim());
		
		return true;
	}
}
