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

    // S5a (RunUtils): the DataStoreException to throw for e: e itself when it is one, a runtime exception is thrown on as is, else e wrapped
    public static DataStoreException convert(Exception e) {
        if (e instanceof DataStoreException) return (DataStoreException) e;
        if (e instanceof RuntimeException) throw (RuntimeException) e;
        return new DataStoreException(e.getMessage(), e);
    }
}
