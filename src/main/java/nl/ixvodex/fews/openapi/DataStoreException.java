/*
 * Abstract checked exception for data store failures; every constructor is protected, so a
 * concrete subclass must be thrown, built from a message, a cause or both.
 */
package nl.ixvodex.fews.openapi;

public abstract class DataStoreException extends Exception {

    protected DataStoreException(String message) {
        super(message);
    }

    protected DataStoreException(String message, Throwable cause) {
        super(message, cause);
    }

    protected DataStoreException(Throwable cause) {
        super(cause);
    }
}
