/*
 * Creates an ExtendedPreparedStatement for a connection and StatementKey, given a
 * CloseEventListener whose afterClose receives a key and a PreparedStatement.
 */
package nl.ixvodex.util.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface PreparedStatementFactory {

    public interface CloseEventListener {
        void afterClose(StatementKey key, PreparedStatement statement) throws SQLException;
    }

    ExtendedPreparedStatement create(ExtendedConnection connection, CloseEventListener listener, StatementKey key) throws SQLException;
}
