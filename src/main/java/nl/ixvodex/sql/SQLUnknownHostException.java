package nl.ixvodex.sql;

import java.sql.SQLNonTransientConnectionException;

/**
 * The host name of the database server does not exist or can not be reached.
 */
public class SQLUnknownHostException extends SQLNonTransientConnectionException {

    public SQLUnknownHostException(String message) {
        super(message);
    }

    public SQLUnknownHostException(String message, Throwable cause) {
        super(message, cause);
    }
}
