/*
 * Builds a DefaultResultSetPlus from an ExtendedConnection, a ResultSet and a Statement.
 */
package nl.ixvodex.util.sql;

import java.sql.ResultSet;
import java.sql.Statement;

public interface ResultSetPlusFactory {
    DefaultResultSetPlus create(ExtendedConnection connection, ResultSet resultSet, Statement statement);
}
