/*
 * Checked exception that carries a SIP error text and a numeric code. Read the details through
 * getLastErrorDescription and getErrorCode, because no message is passed to the superclass.
 */
package nl.ixvodex.lib.sipconnect;

public class SslSipException extends Exception {
    private final String sipLastError;
    private final int sipErrorCode;


    public SslSipException(String lastError, int errorCode) {
        this.sipLastError = lastError;
        this.sipErrorCode = errorCode;

    }

    public String getLastErrorDescription() {
        return sipLastError;
    }

    public int getErrorCode() {
        return sipErrorCode;
    }

}
