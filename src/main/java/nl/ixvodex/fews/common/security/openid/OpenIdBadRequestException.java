package nl.ixvodex.fews.common.security.openid;

/**
 * The OpenID provider rejected a request with an http status from 251 to 499; error is the error
 * text of its response.
 */
public class OpenIdBadRequestException extends Exception {
    private final int responseCode;
    private final String error;

    public OpenIdBadRequestException(int responseCode, String error) {
        super("OpenID request failed with http status " + responseCode + (error == null ? "" : ": " + error));
        this.responseCode = responseCode;
        this.error = error;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getError() {
        return error;
    }
}
