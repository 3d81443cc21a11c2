package nl.ixvodex.lib.sipconnect;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.SocketFactory;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

/**
 * SipSocketClient represents the transport layer used to connect with the sip
 * server. This way we can use all the sip api functions with the default java
 * sockets.
 * */
public final class SipSocketClient implements SslSipWrapper {

	private static final Logger log = Logger.getLogger(SipSocketClient.class);
	/**
	 * Single shared instance; every caller shares one session table and one handle counter.
	 */
	public final static SipSocketClient INSTANCE = new SipSocketClient();
	
	private SipSocketClient() {
		super();
	}

	/**
	 * Sessions are only ever added, so a handle stays valid for the life of the process, even
	 * after Disconnect.
	 */
	private final ConcurrentMap<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();
	private final AtomicInteger newHandle = new AtomicInteger();
	
	/**
	 * Creates a new session. The returned handle is used in other functions as
	 * identifier.
	 * 
	 * @return A handle assigned to this session
	 */
	public int CreateSession() {
		// The counter starts at 0, so the first handle is 1. Concurrent callers always get
		// distinct handles.
		int handle = newHandle.incrementAndGet();
		Session session = new Session();
		sessions.put(handle, session);
		return handle;
	}

	/**
	 * Returns true if the session is connected.
	 * 
	 * @param handle
	 *            The session handle
	 */
	public boolean IsConnected(int handle) {
		Session session = sessions.get(handle);
		// The handle must come from CreateSession; an unknown handle gives a null session here and
		// a NullPointerException.
		return session.socket != null && session.socket.isConnected();
	}

	/**
	 * Closes the socket of the session.
	 * 
	 * @param handle
	 *            The session handle
	 */
	public void Disconnect(int handle) {
		Session session = sessions.get(handle);
		try {
			// Requires a session that is connected; the socket is null before Connect and after
			// Disconnect.
			session.socket.close();
		} catch (IOException ignore) {}
		// Cleared so IsConnected reports false afterwards, even when close failed.
		session.socket = null;
	}

	/**
	 * Connects the session to the server.
	 * 
	 * @param handle
	 *            The session handle
	 * @param serverAddress
	 *            The name or the ip address of the server
	 * @param portNumber
	 *            The port of the server
	 * @param enableSSL
	 *            Whether an ssl socket is used
	 * @return 0 if successful else an error code
	 */
	public int Connect(int handle, String serverAddress, int portNumber, boolean enableSSL) {
		Session session = sessions.get(handle);
		if (session.socket != null) {
			try {
				session.socket.close();
			} catch (IOException ignore) {}
			session.socket = null;
		}
		try {
			final SocketFactory socketFactory = enableSSL ? SSLSocketFactory.getDefault() : SocketFactory.getDefault();
			session.socket = socketFactory.createSocket(serverAddress, portNumber);
			if (session.socket instanceof SSLSocket) {
				SSLParameters sslParameters = ((SSLSocket) session.socket).getSSLParameters();
				sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
				((SSLSocket) session.socket).setSSLParameters(sslParameters);
			}
			session.socket.setKeepAlive(true);
			// A 20 second read timeout, so readLine in SendCommandEx throws after 20 s without
			// data and the command returns -1003.
			session.socket.setSoTimeout(20000);
			session.socketWriter = new BufferedWriter(new OutputStreamWriter(session.socket.getOutputStream()));
			session.socketReader = new BufferedReader(new InputStreamReader(session.socket.getInputStream()));
			return 0;
		} catch (IOException e) {
			session.lastExceptionMessage = e.getMessage();
			if (session.socket != null) {
				try {
					session.socket.close();
				} catch (IOException ignore) {}
				session.socket = null;
			}
			// The exception text stays in the session for later lookup.
			return -1006;
		}
	}

	/**
	 * Sends a command to the server and reads a single response line.
	 * 
	 * @param handle
	 *            The session handle
	 * @param command
	 *            The command to be send
	 * @return A SipResponse object containing the response code and a (possibly
	 *         empty) response message
	 */
	public SipResponse SendCommandEx(int handle, String command) {
		SipResponse response = new SipResponse();
		Session session = sessions.get(handle);
		try {
			if (log.isDebugEnabled()) {
				log.debug("SendCommand:" + command);
			}
			// Nothing is appended to the command, so any line terminator the server expects must
			// already be part of it.
			session.socketWriter.write(command);
			session.socketWriter.flush();
			// Returns null when the server closed the stream; the response code is still 0 in that
			// case.
			String responseLine = session.socketReader.readLine();
			response.setResponseMessage(responseLine);
			if (log.isDebugEnabled()) {
				log.debug("Response:" + responseLine);
			}
			response.setResponseCode(0);
			return response;
		} catch (IOException e) {
			session.lastExceptionMessage = e.getMessage();
			response.setResponseCode(-1003);
			response.setResponseMessage(e.getMessage());
			// Handshake failures are logged only for these two known messages; other handshake
			// failures return -1003 without logging.
			if (e instanceof SSLHandshakeException) {
				if (e.getMessage() != null && e.getMessage().contains("PKIX path building failed")) {
					log.error("Config.Error: The public server ssl certificate isn't present in the client.truststore or not valid anymore. In the first case import the latest server certificate in the client.truststore.", e);
				}
				if (e.getMessage() != null && e.getMessage().contains("Server chose SSLv3, but that protocol version is not enabled or not supported by the client.")) {
					log.error("Config.Error: Probably a connection with the deprecated SIP server was made. Please upgrade the serverUrl to the latest SIP server", e);
				}			
			}
			else {
				log.warn(e.getMessage(), e);
			}
			return response;
		}
	}
}
