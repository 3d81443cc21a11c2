/*
 * Narrows the JDBC Statement so that queries return an ExtendedResultSet and getConnection returns
 * an ExtendedConnection, and close no longer declares SQLException. executeQuery_2 delegates to
 * executeQuery unless an implementation overrides it.
 */
package nl.ixvodex.sql;

import java.sql.SQLException;
import java.sql.Statement;

import nl.ixvodex.util.Clasz;

public interface ExtendedStatement extends Statement {
    @SuppressWarnings("unchecked")
    Clasz<ExtendedStatement> clasz = Clasz.get(ExtendedStatement.class);

    @Override
    ExtendedResultSet executeQuery(String sql) throws SQLException;

    @Override
    ExtendedConnection getConnection();

    @Override
    void close();

    /**
     * executeQuery under another name; FirebirdExtendedStatement and PostgreSqlExtendedStatement
     * override it.
     */
    default ExtendedResultSet executeQuery_2(String sql) throws SQLException {
        return executeQuery(sql);
    }
}
