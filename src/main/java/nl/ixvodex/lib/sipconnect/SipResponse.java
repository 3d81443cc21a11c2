/*
 * Mutable result of one SendCommandEx call: a code, which is -1 until set, and the reply line or
 * error text. The getters are package-private and the setters public.
 */
package nl.ixvodex.lib.sipconnect;

public class SipResponse {
    private int responseCode = -1;
    private String responseMessage = null;

    int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int pResponseCode) {
        responseCode = pResponseCode;
    }

    String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String pResponseMessage) {
        responseMessage = pResponseMessage;
    }
}
