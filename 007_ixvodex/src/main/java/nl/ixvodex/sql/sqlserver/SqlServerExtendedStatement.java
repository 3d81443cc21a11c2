/*
 * Adapts driver statements to the framework. It sets a query timeout derived from the connection's
 * network timeout, turns autocommit off before each execution, and converts known driver failures
 * into framework signals. Every execute variant and getNativeUnpreparedStatement use the same
 * mapping: a rerun-transaction message becomes SQLRecoverableException; a closed connection marks
 * the connection dead and becomes SQLRecoverableException; an interrupted-thread message becomes
 * Interruption. The parameterless executeQuery, executeUpdate and execute also treat a
 * SocketTimeoutException as the deepest cause in the same way as a dead connection.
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
        // The network timeout in milliseconds is truncated to whole seconds: 30000 gives 30, and
        // any value below 1000 gives 0, which JDBC treats as no limit.
        nativeStatement.nativeStatement.setQueryTimeout((int)(connection.getNetworkTimeout() / 1000));
    }

    @Override
    protected SqlServerExtendedResultSet createExtendedResultSet(final ResultSet resultSet, final DefaultExtendedResultSet.Recycled recycled) {
        return new SqlServerExtendedResultSet(this, resultSet, recycled);
    }

    @Override
    protected Statement getNativeUnpreparedStatement() throws SQLException {
        try {
            return super.getNativeUnpreparedStatement();
        }catch (SQLException e) {
            // A null message is rethrown unchanged, because each branch below calls contains on
            // it.
            if (e.getMessage() == null) throw e;
            if (e.getMessage().contains("Rerun the transaction"))
                throw new SQLRecoverableException(e);
            else if (e.getMessage().contains("Connection object is closed")) {
                connection.markDead();
                throw new SQLRecoverableException(e);
            }
            else if (e.getMessage().contains("Thread execution interrupted"))
                throw new Interruption();
            else throw e;
        }
    }

    @Override
    public DefaultExtendedResultSet executeQuery() throws SQLException {
        try {
            return super.executeQuery();
        } catch (SQLException e) {
            // The deepest cause is checked before any message text. A socket timeout marks the
            // connection dead even if the message would match another branch.
            Throwable deepestCause = ExceptionUtils.getDeepestCause(e);
            if (deepestCause instanceof SocketTimeoutException) {
                super.getConnection().markDead();
                throw new SQLRecoverableException(e);
            } else {
                if (e.getMessage() == null) throw e;
                if (e.getMessage().contains("Rerun the transaction"))
                    throw new SQLRecoverableException(e);
                else if (e.getMessage().contains("Connection object is closed")) {
                    connection.markDead();
                    throw new SQLRecoverableException(e);
                }
                else if (e.getMessage().contains("Thread execution interrupted"))
                    throw new Interruption();
                else throw e;
            }
        }
    }

    @Override
    public int executeUpdate() throws SQLException {
        try {
            return super.executeUpdate();
        } catch (SQLException e) {
            // Same order as in executeQuery: a socket timeout is checked first, then a null
            // message, then the message texts.
            if (ExceptionUtils.getDeepestCause(e) instanceof SocketTimeoutException) {
                connection.markDead();
                throw new SQLRecoverableException(e);
            }
            if (e.getMessage() == null) throw e;
            if (e.getMessage().contains("Rerun the transaction"))
                throw new SQLRecoverableException(e);
            else if (e.getMessage().contains("Connection object is closed")) {
                connection.markDead();
                throw new SQLRecoverableException(e);
            }
            else if (e.getMessage().contains("Thread execution interrupted"))
                throw new Interruption();
            else throw e;
        }
    }

    @Override
    public boolean execute() throws SQLException {
        try {
            return super.execute();
        }
        catch (SQLException e) {
            // Same timeout-first order as executeUpdate, so a timed-out connection is retired
            // before the exception is turned into a recoverable one.
            if (ExceptionUtils.getDeepestCause(e) instanceof SocketTimeoutException) {
                connection.markDead();
                throw new SQLRecoverableException(e);
            }
            if (e.getMessage() == null) throw e;
            if (e.getMessage().contains("Rerun the transaction"))
                throw new SQLRecoverableException(e);
            else if (e.getMessage().contains("Connection object is closed")) {
                connection.markDead();
                throw new SQLRecoverableException(e);
            }
            else if (e.getMessage().contains("Thread execution interrupted"))
                throw new Interruption();
            else throw e;
        }
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        try {
            // Unlike the parameterless execute, this variant has no socket-timeout check, so a
            // timeout with an unmatched message is rethrown unchanged.
            return super.execute(sql, columnIndexes);
        }catch (SQLException e) {
            if (e.getMessage() == null) throw e;
            if (e.getMessage().contains("Rerun the transaction"))
                throw new SQLRecoverableException(e);
            else if (e.getMessage().contains("Connection object is closed")) {
                connection.markDead();
                throw new SQLRecoverableException(e);
            }
            else if (e.getMessage().contains("Thread execution interrupted"))
                throw new Interruption();
            else throw e;
        }
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        try {
            // No socket-timeout check here either; only the message-text mapping applies.
            return super.execute(sql);
        } catch (SQLException e) {
            if (e.getMessage() == null) throw e;
            if (e.getMessage().contains("Rerun the transaction"))
                throw new SQLRecoverableException(e);
            else if (e.getMessage().contains("Connection object is closed")) {
                connection.markDead();
                throw new SQLRecoverableException(e);
            }
            else if (e.getMessage().contains("Thread execution interrupted"))
                throw new Interruption();
            else throw e;
        }
    }

    @Override
    public DefaultExtendedResultSet executeQuery(String s) throws SQLException {
        try {
            // This overload skips the deepest-cause timeout check that executeQuery() performs.
            return super.executeQuery(s);
        } catch (SQLException e) {
            if (e.getMessage() == null) throw e;
            if (e.getMessage().contains("Rerun the transaction"))
                throw new SQLRecoverableException(e);
            else if (e.getMessage().contains("Connection object is closed")) {
                connection.markDead();
                throw new SQLRecoverableException(e);
            }
            else if (e.getMessage().contains("Thread execution interrupted"))
                throw new Interruption();
            else throw e;
        }
    }

    @Override
    protected void beforeExecute() throws SQLException {
        // Autocommit is turned off before the base hook runs, so every execution starts in an
        // explicit transaction. SqlServerExtendedDataSource.closeConnection restores it.
        connection.getNativeConnection().setAutoCommit(false);
        super.beforeExecute();
    }

}
