/*
 * Statement for vjdbc. It creates VjdbcExtendedResultSet instances, recognises unique-key
 * violations from several database message formats, and rebinds timestamps as plain millisecond
 * Timestamps.
 */
package nl.ixvodex.fews.system.data.jdbc.vjdbc;

import java.sql.SQLException;
import java.sql.Timestamp;

import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.DefaultExtendedStatement;
import nl.ixvodex.util.sql.StatementKey;

import org.apache.log4j.Logger;

public class VjdbcExtendedStatement extends DefaultExtendedStatement {
    private static final Logger log = Logger.getLogger(VjdbcExtendedStatement.class);

    public VjdbcExtendedStatement(DefaultExtendedConnection connection, StatementKey key) throws SQLException {
        super(connection, key);
    }

    protected VjdbcExtendedResultSet createExtendedResultSet() throws SQLException {
        return new VjdbcExtendedResultSet(this);
    }

    /**
     * Matching is on message text only, covering the wordings of several database engines,
     * including the ORA-00001 code. A null message returns false.
     */
    protected boolean isUniqueConstraintViolation(SQLException e) {
        final String message = e.getMessage();
        if (message == null) return false;
        if (message.contains("violation of PRIMARY or UNIQUE KEY")) return true;
        else if (message.contains("Violation of unique index:")) return true;
        else if (message.contains("they would create duplicate values")) return true;
        else if (message.contains("ORA-00001")) return true;
        else if (message.contains("violates unique constraint")) return true;
        else if (message.contains("Violation of PRIMARY KEY constraint")) return true;
        else if (message.contains("Violation of UNIQUE constraint")) return true;
        else return message.contains("violation of PRIMARY or UNIQUE KEY");
    }

    protected void setNativeTimestamp(final int parameterIndex, final Timestamp ts) throws SQLException {
        // The copy is rebuilt from getTime, which holds only whole milliseconds, so any precision
        // below a millisecond is dropped. The result is always a plain Timestamp, whatever
        // subclass was passed in.
        super.setNativeTimestamp(parameterIndex, new Timestamp(ts.getTime()));
    }
}
