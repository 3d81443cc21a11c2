package nl.ixvodex.sql;

import java.sql.SQLException;

/**
 * The database server did not answer within the time allowed; the statement or connect was given up.
 */
public class SQLTimeOutException extends SQLException {

    public SQLTimeOutException(String message, Throwable cause) {
        super(message, cause);
    }
}
