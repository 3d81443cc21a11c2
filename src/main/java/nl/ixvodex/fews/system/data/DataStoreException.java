package nl.ixvodex.fews.system.data;

/**
 * The data store's own error: the one the core throws and catches, under the open API's
 * DataStoreException, which the data store's open API methods declare.
 */
public class DataStoreException extends nl.ixvodex.fews.openapi.DataStoreException {

    public DataStoreException(String message) {
        super(message);
    }

    public DataStoreException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataStoreException(Throwable cause) {
        super(cause);
    }
}
