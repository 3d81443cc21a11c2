/*
 * Exposes the handle-based SslSipWrapper API over a plain TCP socket, with all state kept in the
 * single INSTANCE. A caller creates a session to get an integer handle, calls Connect, then calls
 * SendCommandEx, which writes the command and reads back one line. Each response line is stored in
 * the strings map under a fresh handle, which the caller reads with GetHString and releases with
 * FreeHString. Session handles and string handles come from the same counter, so within the
 * instance no two handles are equal. Failures return negative codes, and the exception text stays
 * in the session, where GetLastErrorDescriptionEx hands it out as another string handle.
 */
package nl.ixvodex.lib.sipconnect;

import com.sun.jna.StringArray;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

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

import org.apache.log4j.Logger;

/**
 * Implementation of SslSipWrapper for normal sockets.
 * Note that not all methods have been implemented.
 */
public final class SllSipNonSecuredClient implements SslSipWrapper {
    private static final Logger log = Logger.getLogger(SllSipNonSecuredClient.class);
    /**
     * The constructor is private, so every session and stored string lives in the maps of this one
     * object.
     */
    public static final SllSipNonSecuredClient INSTANCE = new SllSipNonSecuredClient();

    private SllSipNonSecuredClient() {
    }

    /**
     * Per-handle connection state; Connect sets socket, reader and writer together.
     */
    private static class Session {
        boolean debugLog = false;
        boolean lineLog = false;
        IDisconnectedCallback lpfnOnDisconnectFunc = null;
        ILoggingCallback lpfnOnLoggingFunc = null;
        IConnectedCallback lpfnOnConnectFunc = null;
        Socket socket = null;
        BufferedReader socketReader = null;
        Writer socketWriter = null;
        String lastExceptionMessage = "";
    }

    private final ConcurrentMap<Integer, Session> sessions = new ConcurrentHashMap<>();
    private final ConcurrentMap<Integer, String> strings = new ConcurrentHashMap<>();
    /**
     * One counter serves both maps; incrementAndGet starts from 0, so the first handle is 1 and 0
     * is never issued.
     */
    private final AtomicInteger newHandle = new AtomicInteger();

    @Override
    public int CreateSession() {
        int res = newHandle.incrementAndGet();
        Session session = new Session();
        sessions.put(res, session);
        return res;
    }

    @Override
    public int CreateSession2(String moduleDirectory) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void CloseSession(int session) {
        // This only drops the map entry; Disconnect is what closes the socket, so call it first.
        sessions.remove(session);
    }

    @Override
    public int GetSSLVersion(int session) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public int GetMeetnetTimeout(int session) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public int SetMeetnetTimeout(int session, int seconds) {
        Session s = sessions.get(session);
        try {
            if (s != null && s.socket != null) {
                // Seconds become milliseconds, so 30 gives 30000. This only affects a socket that
                // already exists, and Connect resets the timeout to 20 seconds, so call this after
                // Connect. The input is returned whether or not it was applied.
                s.socket.setSoTimeout(seconds * 1000);
            }
        } catch (IOException e) {
            log.debug("Could not set timeout", e);
        }
        return seconds;
    }

    @Override
    public void SetDebugLog(int session, boolean set) {
        Session s = sessions.get(session);
        s.debugLog = set;
    }

    @Override
    public boolean GetDebugLog(int session) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void SetLineLog(int session, boolean set) {
        Session s = sessions.get(session);
        s.lineLog = set;
    }

    @Override
    public boolean GetLineLog(int session) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public boolean IsConnected(int session) {
        Session s = sessions.get(session);
        // Socket.isConnected stays true after a peer closes, so this only turns false once
        // Disconnect has cleared the socket.
        return s.socket != null && s.socket.isConnected();
    }

    @Override
    public void Disconnect(int session) {
        Session s = sessions.get(session);
        try {
            if (s.socket != null)
                s.socket.close();
        } catch (IOException ignored) {
        }
        // Clearing the reference makes IsConnected return false; the reader and writer still point
        // at the closed streams until the next Connect.
        s.socket = null;
    }

    @Override
    public int Connect(int session, String ipAddress, int port) {
        Session s = sessions.get(session);
        try {
            // The constructor resolves the host and connects in a blocking call. Any IOException,
            // an unknown host included, saves its message and returns -1006.
            s.socket = new Socket(ipAddress, port);
            s.socket.setKeepAlive(true);
            // Default read timeout of 20 seconds for SendCommandEx; SetMeetnetTimeout can change
            // it afterwards.
            s.socket.setSoTimeout(20 * 1000);
            // Both streams use the platform default charset.
            s.socketWriter = new BufferedWriter(new OutputStreamWriter(s.socket.getOutputStream()));
            s.socketReader = new BufferedReader(new InputStreamReader(s.socket.getInputStream()));
        } catch (IOException e) {
            s.lastExceptionMessage = e.getMessage();
            return -1006;
        }
        return 0;
    }

    @Override
    public int ConnectViaProxy(int session, String ipAddress, int port, String proxyIPAddress, int proxyPort, String authProxyUser, String authProxyPassword) {
        throw new UnsupportedOperationException("Not implemented");
    }


    @Override
    public int SendCommandEx(int session, String sCommand, IntByReference phResponse) {
        Session s = sessions.get(session);
        try {
            if (log.isDebugEnabled())
                log.debug("SendCommand:" + sCommand);

            // The command is sent exactly as given, with no line terminator added; readLine below
            // waits for the peer's reply line.
            s.socketWriter.write(sCommand);
            s.socketWriter.flush();
            // Blocks until a full line arrives. A read timeout is an IOException and yields -1003.
            // At end of stream this returns null, which also yields -1003.
            String response = s.socketReader.readLine();
            if (response == null)
                throw new IOException("Connection closed by peer");

            if (log.isDebugEnabled())
                log.debug("Response:" + response);

            // Each response takes a new handle that stays in the map until FreeHString removes it.
            int handle = newHandle.incrementAndGet();
            phResponse.setValue(handle);
            strings.put(handle, response);

        } catch (IOException e) {
            s.lastExceptionMessage = e.getMessage();
            return -1003;
        }
        return 0;
    }

    @Override
    public void GetHString(int hString, PointerByReference ppszString) {
        // The stored string goes into a native string array, and its pointer is returned through
        // ppszString.
        ppszString.setValue(new StringArray(new String[]{strings.get(hString)}));
    }

    @Override
    public void FreeHString(int hString) {
        strings.remove(hString);
    }

    @Override
    public void GetLastErrorDescriptionEx(int session, IntByReference phErrorDesc) {
        Session s = sessions.get(session);
        int handle = newHandle.incrementAndGet();
        phErrorDesc.setValue(handle);
        // getMessage can return null, so null is stored as an empty string.
        strings.put(handle, s.lastExceptionMessage == null ? "" : s.lastExceptionMessage);
    }

    @Override
    public void SetLoggingEvent(int session, ILoggingCallback lpfnOnLoggingFunc) {
        Session s = sessions.get(session);
        // Callbacks are only stored in the session here.
        s.lpfnOnLoggingFunc = lpfnOnLoggingFunc;
    }

    @Override
    public void SetConnectEvent(int session, IConnectedCallback lpfnOnConnectFunc) {
        Session s = sessions.get(session);
        s.lpfnOnConnectFunc = lpfnOnConnectFunc;
    }

    @Override
    public void SetDisconnectEvent(int session, IDisconnectedCallback lpfnOnDisconnectFunc) {
        Session s = sessions.get(session);
        s.lpfnOnDisconnectFunc = lpfnOnDisconnectFunc;
    }

}
