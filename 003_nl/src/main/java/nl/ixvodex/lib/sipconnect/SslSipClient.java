/*
 * Owns one session handle of an SslSipWrapper and turns its integer results into SslSipException.
 * The handle value E_SUCCESS (0) means "no session": disconnect and dispose set it, and every
 * other public method checks it first through assertValid. The usual order is construct, connect,
 * sendCommand repeatedly, then disconnect or dispose.
 */
package nl.ixvodex.lib.sipconnect;

public class SslSipClient {
    private static final int E_NO_SESSION = -1;

    private int sipSession;
    private final SslSipWrapper wrapper;

    SslSipClient(SslSipWrapper wrapper) throws SslSipException {
        this.wrapper = wrapper;
        this.sipSession = wrapper.CreateSession();
        // Handles from SipSocketClient start at 1, so 0 marks that no session exists.
        if (this.sipSession == SslSipWrapper.E_SUCCESS)
            throw new SslSipException("Create session with sip server failed.", E_NO_SESSION);
    }

    @Override
    protected void finalize() {
        // Last-chance cleanup if dispose was never called. dispose returns at once when the handle
        // is already 0, so running it twice does nothing.
        dispose();
    }

    public void dispose() {
        //noinspection ConstantConditions
        if (sipSession == SslSipWrapper.E_SUCCESS)
            return;
        // Disconnects only while a socket is connected, then releases the handle in either case.
        if (wrapper.IsConnected(sipSession))
            wrapper.Disconnect(sipSession);
        wrapper.CloseSession(sipSession);
        sipSession = SslSipWrapper.E_SUCCESS;
    }

    public boolean isConnected() throws SslSipException {
        assertValid();
        return wrapper.IsConnected(sipSession);
    }

    public void connect(final String host, final int port, final boolean useSsl) throws SslSipException {
        assertValid();
        int i = wrapper.Connect(sipSession, host, port, useSsl);
        if (i != SslSipWrapper.E_SUCCESS)
            throw new SslSipException("Error connecting to sip server", i);
    }

    public void disconnect() throws SslSipException {
        assertValid();
        wrapper.Disconnect(sipSession);
        wrapper.CloseSession(sipSession);
        sipSession = SslSipWrapper.E_SUCCESS;
    }

    public String sendCommand(String command) throws SslSipException {
        assertValid();

        SipResponse response = wrapper.SendCommandEx(sipSession, command);
        // A non-success code carries the I/O exception text as its message. On success the reply
        // line is returned, which is null at end of stream.
        if (response.getResponseCode() != SslSipWrapper.E_SUCCESS) {
            throw new SslSipException(response.getResponseMessage(), response.getResponseCode());
        }
        return response.getResponseMessage();
    }

    private void assertValid() throws SslSipException {
        if (sipSession == SslSipWrapper.E_SUCCESS)
            throw new SslSipException("Session handle is null!", E_NO_SESSION);
    }
}
