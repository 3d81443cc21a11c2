package nl.ixvodex.sql;

import java.sql.SQLIntegrityConstraintViolationException;

/**
 * A statement broke a unique constraint (a duplicate key).
 */
public class SQLUniqueConstraintViolationException extends SQLIntegrityConstraintViolationException {

    public SQLUniqueConstraintViolationException(String message, Throwable cause) {
        super(message, cause);
    }
}
