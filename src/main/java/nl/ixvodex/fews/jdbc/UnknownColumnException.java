/*
 * Reports an unrecognised column as an SQLException whose message names that column.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.SQLException;

public class UnknownColumnException extends SQLException {

    public UnknownColumnException(String column) {
        super("Unknown column: " + column);
    }

}
