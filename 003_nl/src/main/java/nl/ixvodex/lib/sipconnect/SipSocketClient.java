/*
 * Implements the session-handle interface over plain or TLS sockets taken from the JVM default
 * factories. CreateSession hands out an integer handle that maps to a Session record in a
 * concurrent map. Connect opens the socket and wraps its streams, SendCommandEx writes one command
 * and reads one reply line, Disconnect closes the socket and CloseSession drops the record.
 * Failures come back as interface codes plus stored exception text rather than as thrown
 * exceptions. The private constructor leaves INSTANCE as the only instance, shared by all callers.
 */
package nl.ixvodex.lib.sipconnect;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.SocketFactory;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SipSocketClient implements SslSipWrapper {
    private static final Logger log = LogManager.getLogger();

    public static final SipSocketClient INSTANCE = new SipSocketClient();

    private SipSocketClient() {
    }

    /**
     * Per-handle connection state. The socket is null before Connect and after Disconnect, and
     * lastExceptionMessage holds the text of the latest IOException from Connect or SendCommandEx.
     */
    private static class Session {

        Socket socket = null;
        BufferedReader socketReader = null;
        Writer socketWriter = null;
        String lastExceptionMessage = "";
    }

    /**
     * Maps handles to sessions. The concurrent map lets handles be created and removed from
     * several threads, but a Session has no locking of its own, so concurrent use of one handle is
     * not coordinated.
     */
    private final ConcurrentMap<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();

    /**
     * The counter starts at 0 and incrementAndGet returns 1 first, so handles run 1, 2, 3 and so
     * on. The value 0 (E_SUCCESS), which SslSipClient uses for "no session", is not issued until
     * the counter wraps.
     */
    private final AtomicInteger newHandle = new AtomicInteger();

    @Override
    public int CreateSession() {
        int session = newHandle.incrementAndGet();
        Session s = new Session();
        sessions.put(session, s);
        return session;
    }

    @Override
    public boolean IsConnected(int sessionHandle) {
        // For a handle that is not in the map, get returns null and the dereference throws
        // NullPointerException. The same precondition holds in every method here except
        // CreateSession and CloseSession.
        Session session = sessions.get(sessionHandle);
        // Socket.isConnected stays true after the peer hangs up or the socket is closed, so this
        // turns false only once Disconnect has nulled the field.
        return session.socket != null && session.socket.isConnected();
    }

    @Override
    public void Disconnect(int sessionHandle) {
        Session session = sessions.get(sessionHandle);
        try {
            if (session.socket != null) {
                // Closing the socket also closes the reader and writer built on its streams. The
                // close error is dropped so that the field is always cleared.
                session.socket.close();
            }
        } catch (IOException e) {
            // ignore
        }
        session.socket = null;
    }

    @Override
    public void CloseSession(int sessionHandle) {
        // Only forgets the record and does not close an open socket, so callers disconnect first,
        // as SslSipClient.dispose does.
        sessions.remove(sessionHandle);
    }

    @Override
    public int Connect(int sessionHandle, String host, int port, boolean useSsl) {
        Session session = sessions.get(sessionHandle);
        try {
            // For TLS the handshake does not run here but on the first write or read. Certificate
            // problems therefore appear as SSLHandshakeException in SendCommandEx.
            session.socket = useSsl ?
                    SSLSocketFactory.getDefault().createSocket(host, port) :
                    SocketFactory.getDefault().createSocket(host, port);
            session.socket.setKeepAlive(true);
            // A read that waits 20000 ms without data throws SocketTimeoutException, which
            // SendCommandEx reports as E_SSL_LIB.
            session.socket.setSoTimeout(20000);
            // No charset is given, so both wrappers use the platform default encoding.
            session.socketWriter = new BufferedWriter(new OutputStreamWriter(session.socket.getOutputStream()));
            session.socketReader = new BufferedReader(new InputStreamReader(session.socket.getInputStream()));
        } catch (IOException e) {
            session.lastExceptionMessage = e.getMessage();
            // Unknown hosts and refused connections end here with a code instead of an exception.
            return SslSipWrapper.E_NOT_CONNECTED;
        }
        return SslSipWrapper.E_SUCCESS;
    }

    @Override
    public SipResponse SendCommandEx(int sessionHandle, String command) {
        // Starts with the -1 code from SipResponse and is always filled in before it is returned.
        SipResponse sipResponse = new SipResponse();
        Session session = sessions.get(sessionHandle);
        try {
            if (log.isDebugEnabled()) {
                // the login command carries the password
                log.debug("SendCommand:" + (command != null && command.startsWith("LI ") ? "LI ***" : command));
            }
            // The command is sent exactly as given, so the caller supplies the terminating "\r".
            // The flush pushes it out of the BufferedWriter.
            session.socketWriter.write(command);
            session.socketWriter.flush();
            // Blocks for one reply line, up to the 20 s timeout. readLine strips the terminator
            // and returns null at end of stream, and that null is passed on with E_SUCCESS.
            String response = session.socketReader.readLine();
            sipResponse.setResponseMessage(response);
            if (log.isDebugEnabled()) {
                log.debug("Response:" + response);
            }
            sipResponse.setResponseCode(SslSipWrapper.E_SUCCESS);
        } catch (IOException e) {
            session.lastExceptionMessage = e.getMessage();
            // Any I/O failure, including timeouts and handshake errors, becomes E_SSL_LIB with the
            // exception message as the reply text. SslSipClient turns this into an
            // SslSipException.
            sipResponse.setResponseCode(SslSipWrapper.E_SSL_LIB);
            sipResponse.setResponseMessage(e.getMessage());

            // Handshake failures get an extra explanatory log entry for two JSSE messages: an
            // untrusted server certificate chain and a server that offers only SSLv3.
            if (e instanceof SSLHandshakeException) {
                if (e.getMessage() != null && e.getMessage().contains("PKIX path building failed")) {
                    log.error(
                            "Config.Error: The public server ssl certificate isn't present in the client.truststore or not valid anymore. " +
                            "In the first case import the latest server certificate in the client.truststore. %s", e
                    );
                }

                if (e.getMessage() != null && e.getMessage()
                        .contains("Server chose SSLv3, but that protocol version is not enabled or not supported by the client.")) {
                    log.error(
                            "Config.Error: Probably a connection with the deprecated SIP server was made." +
                            " Please upgrade the serverUrl to the latest SIP server %s", e
                    );
                }
            } else {
                // All other I/O errors are logged at warn level.
                log.warn(e);

            }

        }
        return sipResponse;
    }
}
