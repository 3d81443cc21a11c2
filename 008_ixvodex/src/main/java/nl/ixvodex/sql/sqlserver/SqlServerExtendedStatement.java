/*
 * Statement for SQL Server that sets a query timeout derived from the connection's network
 * timeout, creates SqlServerExtendedResultSet objects, and switches the connection out of
 * auto-commit before each execution. Each execute and prepare path catches SQLException and sorts
 * it by message. A rerun-the-transaction request becomes SQLRecoverableException, a closed
 * connection is marked dead and becomes SQLRecoverableException, and an interrupted thread becomes
 * Interruption. Everything else, including an exception without a message, is rethrown unchanged.
 */
package nl.ixvodex.sql.sqlserver;

import java.net.SocketTimeoutException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;

import nl.ixvodex.sql.DefaultExtendedResultSet;
import nl.ixvodex.sql.DefaultExtendedStatement;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Interruption;

public class SqlServerExtendedStatement extends DefaultExtendedStatement {


    SqlServerExtendedStatement(final SqlServerExtendedConnection connection, final NativeStatement nativeStatement) throws SQLException {
        super(connection, nativeStatement);
        // Network timeout in milliseconds becomes whole seconds: 60000 gives 60, while anything
        // under 1000 gives 0, which JDBC treats as no query time limit.
        nativeStatement.nativeStatement.setQueryTimeout((int)(connection.getNetworkTimeout() / 1000));
    }

    @Override
    protected SqlServerExtendedResultSet createExtendedResultSet(final ResultSet result, final Recycled resultSetKey) {
        return new SqlServerExtendedResultSet(this, result, resultSetKey);
    }

    @Override
    protected Statement getNativeUnpreparedStatement() throws SQLException {
        try {
            return super.getNativeUnpreparedStatement();
        } catch (final SQLException e) {

            // Without a message none of the text checks can apply, so the exception is rethrown
            // before contains is called.
            if(e.getMessage() == null)
                throw e;
            // A rerun request leaves the connection unmarked; only the closed-connection case
            // below calls markDead.
            if(e.getMessage().contains("Rerun the transaction"))
                throw new SQLRecoverableException(e);
            if(e.getMessage().contains("Connection object is closed")) {
                connection.markDead(e);
                throw new SQLRecoverableException(e);
            }
            // Interruption replaces the SQLException entirely, so callers see it instead of a
            // database error.
            if(e.getMessage().contains("Thread execution interrupted"))
                throw new Interruption();
            else
                throw e;
        }
    }

    @Override
    public DefaultExtendedResultSet executeQuery() throws SQLException {
        try {
            return super.executeQuery();
        } catch(final SQLException e) {
            // A socket timeout deep in the cause chain is checked first, before the null-message
            // test. It therefore marks the connection dead and is reported as recoverable even
            // when the outer exception has no message. The other execute methods don't make this
            // check.
            if(ExceptionUtils.getDeepestCause(e) instanceof SocketTimeoutException) {
                super.getConnection().markDead(e);
                throw new SQLRecoverableException(e);
            }
            if(e.getMessage() == null)
                throw e;
            if(e.getMessage().contains("Rerun the transaction"))
                throw new SQLRecoverableException(e);
            if(e.getMessage().contains("Connection object is closed")) {
                connection.markDead(e);
                throw new SQLRecoverableException(e);
            }
            if(e.getMessage().contains("Thread execution interrupted"))
                throw new Interruption();
            else
                throw e;
        }
    }

    @Override
    public int executeUpdate() throws SQLException {
        try {
            // Same translation as the prepare path, in the same order of message checks.
            return super.executeUpdate();
        } catch(final SQLException e) {
            if(e.getMessage() == null)
                throw e;
            if(e.getMessage().contains("Rerun the transaction"))
                throw new SQLRecoverableException(e);
            if(e.getMessage().contains("Connection object is closed")){
                connection.markDead(e);
                throw new SQLRecoverableException(e);
            }
            if(e.getMessage().contains("Thread execution interrupted"))
                throw new Interruption();
            else
                throw e;
        }
    }

    @Override
    public boolean execute() throws SQLException {
        try {
            return super.execute();
        } catch(final SQLException e) {
            if(e.getMessage() == null)
                throw e;
            // The rerun check comes first, so a message containing both the rerun and the
            // closed-connection texts is treated as rerun only, without markDead.
            if(e.getMessage().contains("Rerun the transaction"))
                throw new SQLRecoverableException(e);
            if(e.getMessage().contains("Connection object is closed")){
                connection.markDead(e);
                throw new SQLRecoverableException(e);
            }
            if(e.getMessage().contains("Thread execution interrupted"))
                throw new Interruption();
            else
                throw e;
        }
    }

    @Override
    public boolean execute(final String sql, final int[] columnIndexes) throws SQLException {
        try {
            // The SQL-text variants translate failures exactly as execute() does.
            return super.execute(sql, columnIndexes);
        } catch(final SQLException e) {
            if(e.getMessage() == null)
                throw e;
            if(e.getMessage().contains("Rerun the transaction"))
                throw new SQLRecoverableException(e);
            if(e.getMessage().contains("Connection object is closed")){
                connection.markDead(e);
                throw new SQLRecoverableException(e);
            }
            if(e.getMessage().contains("Thread execution interrupted"))
                throw new Interruption();
            else
                throw e;
        }
    }

    @Override
    public boolean execute(final String sql) throws SQLException {
        try {
            return super.execute(sql);
        } catch(final SQLException e) {
            if(e.getMessage() == null)
                throw e;
            if(e.getMessage().contains("Rerun the transaction"))
                throw new SQLRecoverableException(e);
            if(e.getMessage().contains("Connection object is closed")){
                connection.markDead(e);
                throw new SQLRecoverableException(e);
            }
            if(e.getMessage().contains("Thread execution interrupted"))
                throw new Interruption();
            else
                throw e;
        }
    }

    @Override
    public DefaultExtendedResultSet executeQuery(final String sql) throws SQLException {
        try {
            // Unlike executeQuery(), this variant has no socket-timeout check, so such a timeout
            // falls through to the message checks.
            return super.executeQuery(sql);
        } catch(final SQLException e) {
            if(e.getMessage() == null)
                throw e;
            if(e.getMessage().contains("Rerun the transaction"))
                throw new SQLRecoverableException(e);
            if(e.getMessage().contains("Connection object is closed")){
                connection.markDead(e);
                throw new SQLRecoverableException(e);
            }
            if(e.getMessage().contains("Thread execution interrupted"))
                throw new Interruption();
            else
                throw e;
        }
    }

    @Override
    protected void beforeExecute() throws SQLException {
        // Auto-commit is turned off on the native connection before the base preparation runs, on
        // every execution; SqlServerExtendedDataSource.closeConnection turns it back on when the
        // connection is closed.
        connection.getNativeConnection().setAutoCommit(false);
        super.beforeExecute();
    }
}
