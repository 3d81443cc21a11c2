package nl.ixvodex.lib.sipconnect;

/**
 * Ssl sip interface wrapper.
 */
public interface SslSipWrapper
{

    /**
     * SslSipClient treats E_SUCCESS (0) as "no session", so a CreateSession that returns 0 makes
     * the SslSipClient constructor fail.
     */
    int E_SUCCESS = 0;
    /**
     * SipSocketClient uses E_SSL_LIB for any IO failure while sending and E_NOT_CONNECTED when
     * connecting fails.
     */
    int E_SSL_LIB = -1003;
    int E_NOT_CONNECTED = -1006;

    /**
     * Create a sip session.
     *
     * @return Sip handle
     */

    int CreateSession( );

    /**
     * Check if the sip session is connected.
     *
     * @param sipHandle the sip handle
     *
     * @return true is connected, otherwise false
     */
    boolean IsConnected(int sipHandle);

    /**
     * Disconnect the sip session.
     *
     * @param sipHandle the sip handle
     */
    void Disconnect(int sipHandle);

    /**
     * Close the sip session and release what it holds.
     *
     * @param sipHandle the sip handle
     */
    void CloseSession(int sipHandle);

    /**
     * Connect to a sip server.
     *
     * @param sipHandle The sip handle
     * @param hostName the host name
     * @param portNr the port number
     * @param overSsl use secure connection
     *
     * @return 0 for successful connection, else error code. Look at errors
     */
    int Connect(int sipHandle, String hostName, int portNr, boolean overSsl);

    /**
     * Send a command to the sip server.
     *
     * @param sipHandle The sip handle
     * @param command the command to send
     *
     * @return The response from the server
     */
    SipResponse SendCommandEx(int sipHandle, String command);
}
