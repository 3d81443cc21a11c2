/*
 * A JDBC Statement in which most operations throw FewsJdbcException with "Not implemented" and the
 * rest give fixed answers: forward-only, read-only result sets, no timeout, no warnings and no
 * further results. The maximum row count is the only value it stores and lets callers change. The
 * field size limit is a constant. Close does nothing, and this class runs no SQL itself.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class DefaultStatement implements Statement {
    /**
     * Zero is the JDBC value for no row limit; nothing in this class applies the limit to results.
     */
    private int maxRows = 0;
    /**
     * 64*1024-1 = 65535; getMaxFieldSize reports it, and setMaxFieldSize refuses any change.
     */
    private static final int MAX_BUF_SIZE = 64*1024-1;

    //-- SQL query select execution

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        // Always throws. In this document SQL is run through DataStoreSqlHandler.handleQuery,
        // which takes a FewsStatement instead.
        throw new FewsJdbcException("Not implemented");
    }

    //-- SQL insert, update or delete execution

    @Override
    public int executeUpdate(String sql) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    /**
     * Keeps no closed state, so repeated calls do nothing and other calls on the statement behave
     * as before.
     */
    @Override
    public void close() throws SQLException {
        // (I) ignored
    }

    @Override
    public boolean isClosed() throws SQLException {
        // Throws both before and after close, since close records nothing to report.
        throw new FewsJdbcException("Not implemented");
    }

    //-- fetch size manipulation

    @Override
    public int getMaxFieldSize() throws SQLException {
        return MAX_BUF_SIZE;
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getMaxRows() throws SQLException {
        return maxRows;
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        // Stores the value as given with no range check, so a negative count is kept and returned
        // by getMaxRows.
        this.maxRows = max;
    }

    //-- processing configuration

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        // JDBC reads zero as no limit, and setQueryTimeout refuses any change, so through this
        // class the answer stays zero.
        return 0; // no timeout
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void cancel() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    //-- warning analysis/clearance

    @Override
    public SQLWarning getWarnings() throws SQLException {
        // No warnings are ever collected, so null, the JDBC value for none, is returned.
        return null;
    }

    @Override
    public void clearWarnings() throws SQLException {
        // Nothing to do
    }

    //-- cursor setup

    @Override
    public void setCursorName(String name) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    //-- general SQL query execution

    @Override
    public boolean execute(String sql) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    //-- result fetching

    @Override
    public ResultSet getResultSet() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getUpdateCount() throws SQLException {
        // -1 tells JDBC callers there is no update count; together with getMoreResults returning
        // false, a caller's loop over results ends at once.
        return -1;
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        return false;
    }

    //-- result set setup

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getFetchDirection() throws SQLException {
        // Fixed as forward, matching the forward-only type from getResultSetType;
        // setFetchDirection throws on any call.
        return ResultSet.FETCH_FORWARD;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getFetchSize() throws SQLException {
        // Zero means no fetch size hint is set, and setFetchSize throws instead of changing it.
        return 0;
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        return ResultSet.CONCUR_READ_ONLY;
    }

    @Override
    public int getResultSetType() throws SQLException {
        // Matches the forward fetch direction and the read-only concurrency reported above.
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    //-- batch manipulation

    @Override
    public void addBatch(String sql) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void clearBatch() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int[] executeBatch() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public Connection getConnection() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    //-- multiple results

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        // Returns false whatever mode is given in current, so no result set is closed or kept open
        // here.
        return false;
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

   @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        // A fixed answer with no setter in this class to change it.
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public boolean isPoolable() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    //-- wrapper methods

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Throws for every interface, and isWrapperFor also throws instead of returning false.
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        // Close-on-completion can be neither set nor queried; this call and isCloseOnCompletion
        // both throw.
        throw new FewsJdbcException("Not implemented");
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        throw new FewsJdbcException("Not implemented");
    }
}
