package nl.ixvodex.fews.system.security;

/**
 * Thrown when the security configuration can not be read or does not define the actions and
 * roles the security manager needs.
 */
public class SecurityException extends Exception {
    public SecurityException(String message) {
        super(message);
    }

    public SecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
