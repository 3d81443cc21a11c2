package nl.ixvodex.sql;

import java.sql.SQLIntegrityConstraintViolationException;

/**
 * A statement broke a foreign key constraint.
 */
public class SQLForeignKeyConstraintViolationException extends SQLIntegrityConstraintViolationException {

    public SQLForeignKeyConstraintViolationException(String message, Throwable cause) {
        super(message, cause);
    }
}
