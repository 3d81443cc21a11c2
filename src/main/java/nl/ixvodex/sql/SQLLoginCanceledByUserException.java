package nl.ixvodex.sql;

import java.sql.SQLException;

/**
 * The user canceled the login dialog of a data source, or the login failed; the caller stops
 * without reporting an error.
 */
public class SQLLoginCanceledByUserException extends SQLException {

    public SQLLoginCanceledByUserException(String message) {
        super(message);
    }

    public SQLLoginCanceledByUserException(String message, Throwable cause) {
        super(message, cause);
    }
}
