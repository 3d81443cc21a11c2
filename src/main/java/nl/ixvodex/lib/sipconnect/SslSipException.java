/*
 * Checked exception holding a native error description and error code. The text is not passed to
 * Exception, so getMessage returns null.
 */
package nl.ixvodex.lib.sipconnect;

public class SslSipException extends Exception
{
    protected String m_lastError;
    protected int m_errorCode;

    public SslSipException(String lastError, int errorCode)
    {
        m_lastError = lastError;
        m_errorCode = errorCode;
    }

    public String getLastErrorDescription() {
        return m_lastError;
    }

    public int getErrorCode() {
        return m_errorCode;
    }

}
