/*
 * Checked exception for rolling barrel failures, carrying either a message or a cause.
 */
package nl.ixvodex.fews.system.rolling;

public class RollingBarrelException extends Exception {

    public RollingBarrelException(String message) {
        super(message);
    }

    public RollingBarrelException(Throwable cause) {
        super(cause);
    }
}
