/*
 * Wraps one native SSL SIP session, whose handle is held as an int, in a Java object. Every public
 * operation first checks through assertValid that the handle is non-zero, then forwards the call
 * to the native library. Failing return codes become an SslSipException carrying the library's
 * last error text. Strings come back from the library as handles that are read into Java text and
 * then freed. Both disconnect and dispose close the session and zero the handle, after which every
 * checked call throws.
 */
package nl.ixvodex.lib.sipconnect;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public class SslSipClient extends SslSipWrapper {
  /**
   * Error code used when no valid session handle exists, either because creation failed or because
   * the session was closed.
   */
  public static final int E_NO_SESSION = -1;

  /**
   * Native session handle; zero means the session was never created or has already been closed.
   */
  private int m_session;

  // Held here so the callbacks stay reachable while native code may still call them.
  private IConnectedCallback m_connectCallback;
  private IDisconnectedCallback m_disconnectCallback;
  private ILoggingCallback m_loggingCallback;

  /**
   * Asks the library for a session without a module path; a zero handle counts as failure.
   */
  public SslSipClient() throws SslSipException {
    m_session = CLibrary.INSTANCE.CreateSession();

    if (m_session == 0)
      throw new SslSipException("Create session failed. Libraries present?", E_NO_SESSION);
  }

  /**
   * Same as the default constructor, but passes the given module path to the native session
   * creation.
   */
  public SslSipClient(String modulePath) throws SslSipException {
    m_session = CLibrary.INSTANCE.CreateSession2(modulePath);

    if (m_session == 0)
      throw new SslSipException("Create session failed. Libraries present?", E_NO_SESSION);
  }

  /**
   * Releases the native session if the object is collected without dispose having been called.
   */
  @Override
  protected void finalize() {
    dispose();
  }

  /**
   * The handle check makes a second call, or a call after disconnect, do nothing; unlike the other
   * methods this one does not throw on a closed session.
   */
  public void dispose() {
    if (m_session != 0) {
      // Disconnects only while still connected, but closes the session in either case.
      if (CLibrary.INSTANCE.IsConnected(m_session)) {
        CLibrary.INSTANCE.Disconnect(m_session);
      }

      CLibrary.INSTANCE.CloseSession(m_session);

      // Zeroing the handle makes later calls fail in assertValid instead of passing a closed
      // handle to the library.
      m_session = 0;
    }
  }

  // ----Properties----

  public boolean isConnected() throws SslSipException {
    assertValid();

    return CLibrary.INSTANCE.IsConnected(m_session);
  }

  public int getSSLVersion() throws SslSipException {
    assertValid();

    return CLibrary.INSTANCE.GetSSLVersion(m_session);
  }

  public void setDebugLog(boolean set) throws SslSipException {
    assertValid();

    CLibrary.INSTANCE.SetDebugLog(m_session, set);
  }

  public boolean getDebugLog() throws SslSipException {
    assertValid();

    return CLibrary.INSTANCE.GetDebugLog(m_session);
  }

  public void setLineLog(boolean set) throws SslSipException {
    assertValid();

    CLibrary.INSTANCE.SetLineLog(m_session, set);
  }

  public boolean getLineLog() throws SslSipException {
    assertValid();

    return CLibrary.INSTANCE.GetLineLog(m_session);
  }

  public int getMeetnetTimeout() throws SslSipException {
    assertValid();

    return CLibrary.INSTANCE.GetMeetnetTimeout(m_session);
  }

  // ----Methods----

  public void connect(String IPAddress, int port) throws SslSipException {
    assertValid();

    // Any code other than E_ERROR_NONE is thrown together with the library's last error
    // description, which is read while the session is still open.
    int rc = CLibrary.INSTANCE.Connect(m_session, IPAddress, port);
    if (rc != CLibrary.E_ERROR_NONE) {
      throw new SslSipException(getLastErrorDescription(), rc);
    }
  }

  public void connect(String IPAddress, int port, String proxyIPAddress, int proxyPort,
                      String authProxyUser, String authProxyPassword) throws SslSipException {
    assertValid();

    int rc = CLibrary.INSTANCE.ConnectViaProxy(m_session, IPAddress, port, proxyIPAddress, proxyPort, authProxyUser, authProxyPassword);
    if (rc != CLibrary.E_ERROR_NONE) {
      throw new SslSipException(getLastErrorDescription(), rc);
    }
  }

  /**
   * This also closes the session, so the client cannot connect again and a new instance is needed;
   * every later call except dispose throws with E_NO_SESSION.
   */
  public void disconnect() throws SslSipException {
    assertValid();

    CLibrary.INSTANCE.Disconnect(m_session);
    CLibrary.INSTANCE.CloseSession(m_session);
    m_session = 0;
  }

  public void subscribeConnectEvent(IConnectedCallback fn) throws SslSipException {
    assertValid();
    m_connectCallback = fn;
    CLibrary.INSTANCE.SetConnectEvent(m_session, fn);
  }

  public void subscribeDisconnectEvent(IDisconnectedCallback fn) throws SslSipException {
    assertValid();
    m_disconnectCallback = fn;
    CLibrary.INSTANCE.SetDisconnectEvent(m_session, fn);

  }

  public void subscribeLoggingEvent(ILoggingCallback fn) throws SslSipException {
    assertValid();
    m_loggingCallback = fn;
    CLibrary.INSTANCE.SetLoggingEvent(m_session, fn);
  }

  /**
   * Two steps: the library fills an int string handle, and GetHString turns it into a pointer to
   * the text. The text is copied into a Java String before FreeHString releases the handle, so the
   * copy must come first.
   */
  public String getLastErrorDescription() throws SslSipException {
    assertValid();

    IntByReference phString = new IntByReference();
    CLibrary.INSTANCE.GetLastErrorDescriptionEx(m_session, phString);
    int hString = phString.getValue();

    // retrieve response string
    PointerByReference ppszString = new PointerByReference();
    CLibrary.INSTANCE.GetHString(hString, ppszString);
    Pointer stringBuffer = ppszString.getValue();
    String errordesc = stringBuffer.getString(0L);

    // free SSLSIP hstring
    CLibrary.INSTANCE.FreeHString(hString);

    return errordesc;
  }

  /**
   * The response handle is read only on success; on failure the exception carries the last error
   * description instead. The response text goes through the same handle, pointer, copy and free
   * steps as getLastErrorDescription.
   */
  public String sendCommand(String command) throws SslSipException {
    assertValid();

    IntByReference phResponse = new IntByReference();
    int rc = CLibrary.INSTANCE.SendCommandEx(m_session, command, phResponse);
    if (rc != CLibrary.E_ERROR_NONE) {
      throw new SslSipException(getLastErrorDescription(), rc);
    }
    int hString = phResponse.getValue();

    // retrieve response string
    PointerByReference ppszString = new PointerByReference();
    CLibrary.INSTANCE.GetHString(hString, ppszString);
    Pointer stringBuffer = ppszString.getValue();
    // Reads a null-terminated string starting at offset zero, using JNA's default string encoding.
    String response = stringBuffer.getString(0L);

    // free SSLSIP hstring
    CLibrary.INSTANCE.FreeHString(hString);

    return response;
  }

  // ----Protected methods----

  protected void assertValid() throws SslSipException {
    // The assert fires only when assertions are enabled; the explicit check below throws in every
    // run.
    assert m_session != 0;

    if (m_session == 0) {
      throw new SslSipException("Session handle is null!", E_NO_SESSION);
    }
  }
}
