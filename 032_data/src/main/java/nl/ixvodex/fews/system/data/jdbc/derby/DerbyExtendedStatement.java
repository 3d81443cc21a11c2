/*
 * Derby statement whose result sets are DerbyExtendedResultSet and which recognises unique-key
 * violations from Derby's error text.
 */
package nl.ixvodex.fews.system.data.jdbc.derby;

import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;

import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.DefaultExtendedStatement;
import nl.ixvodex.util.sql.StatementKey;

public class DerbyExtendedStatement extends DefaultExtendedStatement {
    public DerbyExtendedStatement(DefaultExtendedConnection connection, StatementKey key) throws SQLException {
        super(connection, key);
    }

    @Override
    protected DerbyExtendedResultSet createExtendedResultSet() throws SQLException {
        return new DerbyExtendedResultSet(this);
    }

    protected boolean isUniqueConstraintViolation(SQLException e) {
        // The class is compared exactly, so subclasses of SQLIntegrityConstraintViolationException
        // do not count as a match.
        if (e.getClass() != SQLIntegrityConstraintViolationException.class)
            return false;
        final String message = e.getMessage();
        if (message == null)
            return false;
        // Both the class and this text must match; any other integrity violation, such as a
        // foreign-key or not-null error, returns false.
        return message.contains("duplicate key value in a unique or primary key constraint or unique index");
    }
}
