package nl.ixvodex.lib.sipconnect;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * JNA binding to the native SSL SIP library.
 */
public class SslSipWrapper
{

    public SslSipWrapper()
    {
    }


    /**
     * Read once, when CLibrary is first initialized; changes after that do not reload the library.
     * On Windows, a null value gives the path "null\sslsip.dll".
     */
    public static String libraryPath;

    /**
     * JNA binds each method to the exported symbol of the same name, so method names must stay as
     * they are. Java boolean is passed as a 32-bit int.
     */
    protected interface CLibrary extends Library {

      // C constants in SSLSIP.H
      public static final int C_SSL_METHOD_TLSV1 = 1;
      public static final int C_SSL_METHOD_SSLV2 = 2;
      public static final int C_SSL_METHOD_SSLV23 = 3;
      public static final int C_SSL_METHOD_SSLV3 = 4;

      /**
       * Both success codes are 0. SslSipClient compares against E_ERROR_NONE.
       */
      public static final int E_ERROR_NONE = 0;
      public static final int E_SUCCESS = 0;
      /**
       * These native error codes are distinct from SslSipClient.E_NO_SESSION, which is -1.
       */
      public static final int E_MEMORY_ALLOC = -1001;
      public static final int E_INVALID_HANDLE = -1002;
      public static final int E_SSL_LIB = -1003;
      public static final int E_WSA_LIB = -1004;
      public static final int E_WSA_PROXY = -1005;
      public static final int E_NOT_CONNECTED = -1006;
      public static final int E_TIMEOUT = -1007;



      /**
       * Windows loads sslsip.dll from libraryPath; other platforms map the interface onto the C
       * library "c".
       */
      CLibrary INSTANCE = Native.loadLibrary(Platform.isWindows() ? libraryPath + "\\sslsip.dll" : "c", CLibrary.class);

        /**
         *  Constructor session, will let DLL allocate resources
         * @return non-zero handle, zero is error
         */
        public int CreateSession();

        /**
         * Constructor session, will let DLL allocate resources
         * @param modulePath module path
         * @return non-zero handle, zero is error
         */
        public int CreateSession2(String modulePath);


        /**
         * Destructor session, will free resources
         * @param session non-zero handle
         * @return none
         */
        public void CloseSession(int session);


        /**
         * Obtain current SSL version
         * @param session non-zero handle
         * @return SSL version
         */
        public int GetSSLVersion( int session
    );

    /**
     * Obtain Meetnet time out for timing out receiving packets
     * @param session non-zero handle
     * @return timeout in seconds
     */
    public int GetMeetnetTimeout(
        int session
    );


    /**
     * Enable/disable debug logging
     * @param session non-zero handle
     * @param set if true, debug logging is enabled
     * @return none
     */
    public void SetDebugLog(
        int session
      , boolean set
    );


    /**
     * Obtain current debug logging
     * @param session
     * @return true when enabled.
     */
    public boolean GetDebugLog(
        int session
    );


    /**
     * Enable/disable line logging
     * @param session non-zero handle
     * @param set if true, line logging is enabled
     * @return none
     */
    public void SetLineLog(
        int session
      , boolean set
    );


    /**
     * Obtain current line logging
     * @param session
     * @return true when enabled.
     */
    public boolean GetLineLog(
        int session
    );


    /**
     * Check is session object is still connected with meetnet host
     *
     * @param session
     * @return true when connected
     */
    public boolean IsConnected(
        int session
    );


    /**
     * Returns an error code. SslSipClient treats anything other than E_ERROR_NONE as failure.
     */
    public int Connect(
        int session
      , String IPAddress
      , int Port
    );

    /**
     * Connect using a (authenticating) proxy.
     *
     * @param session
     * @param IPAddress address of real SIP server that is to be connected to
     * @param port port of real SIP server that is to be connected to
     * @param proxyIPAddress address of used proxy
     * @param proxyPort port of used proxy
     * @param authProxyUser of used proxy
     * @param authProxyPassword of used proxy
     * @return E_SUCCESS when no error happened, otherwise an error code
     */
    public int ConnectViaProxy(
        int session
      , String IPAddress
      , int port
      , String proxyIPAddress
      , int proxyPort
      , String authProxyUser
      , String authProxyPassword
    );

    /**
     * Close active connection with meetnet host.  To test connection status use IsConnected.
     *
     * @param session from CreateSession
     * @return none
     */
    public void Disconnect(
        int session
    );


    /**
     * Send command to meetnet host, and retrieve return string if available.
     *
     * @param session from CreateSession
     * @param command command, depend on Protocol
     * @param phResponse reference to response
     * @return E_SUCCESS when no error happened, otherwise an error code
     */
    public int SendCommandEx(
        int session
      , String command
      , IntByReference phResponse
    );


    /**
     * Obtain string data of handle.
     *
     * @param hString string handle
     * @param ppszString reference to the string data
     */
    public void GetHString(
        int hString  // non-null
      , PointerByReference ppszString
    );

    /**
     * Free resources of string handle
     *
     * @param hString string handle
     */
    public void FreeHString(
        int hString  // non-null
    );



    /**
     * Obtain last error description.
     *
     * @param session from CreateSession
     * @param phString reference to last error
     * @return none
     */
    public void GetLastErrorDescriptionEx(
        int session
        , IntByReference phString
    );


  /**
   * Define handler for client connect.
   *
   * @param session from CreateSession
   * @param fn handler for this event
   */
  void SetConnectEvent(
        int session
      , IConnectedCallback fn
      );


  /**
   * Define handler for client disconnect.
   *
   * @param session from CreateSession
   * @param fn handler for this event
   */
  void SetDisconnectEvent(
        int session
    , IDisconnectedCallback fn
    );


  /**
   * Define handler for all module logging.
   *
   * @param session from CreateSession
   * @param fn handler for this event
   */
  void SetLoggingEvent(
        int session
      , ILoggingCallback fn
      );

}
}
