package nl.ixvodex.util.io.auth;

/**
 * An OpenID Connect token that could not be parsed or verified.
 */
public class OidcInvalidTokenException extends Exception {
    public OidcInvalidTokenException(String message) {
        super(message);
    }

    public OidcInvalidTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
