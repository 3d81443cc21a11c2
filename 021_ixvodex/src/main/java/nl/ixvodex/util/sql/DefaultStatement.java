/*
 * Wraps a JDBC Statement that is created lazily from the owning connection's current native
 * connection and created again when that native connection has changed, so one statement object
 * outlives a reconnect. Every SQL text passes through the connection's preprocessor before it
 * reaches the driver. Result sets are wrapped by the connection's factory, and the last native
 * result set is cached together with its wrapper. After close, a shared closed-statement sentinel
 * takes the place of the native statement. A static switch can record each new statement, with its
 * creation time and creator stack trace, in a global set that can be printed.
 */
package nl.ixvodex.util.sql;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class DefaultStatement implements ExtendedStatement {
    /**
     * Read only in the constructor and in getStackTrace, so switching it affects statements
     * created afterwards, not ones that already exist.
     */
    private static boolean trackingOpenStatements = false;
    /**
     * The LinkedHashSet keeps insertion order, so statements are listed oldest first; the
     * synchronized wrapper lets several threads add and remove at once.
     */
    private static Set openStatements = Collections.synchronizedSet(new LinkedHashSet());

    /**
     * Its constructorType picks which createStatement overload builds the native statement.
     */
    private final StatementKey key;
    private final ResultSetPlusFactory resultSetPlusFactory;
    private final SqlPreprocessor sqlPreprocessor;
    private final DefaultConnectionPlus connection;

    /**
     * The native connection that nativeStatement was made on; it is compared by identity with the
     * connection's current one to detect a reconnect.
     */
    private Connection nativeConnection = null;
    /**
     * Null until first use, and ClosedStatement.INSTANCE once closed.
     */
    private Statement nativeStatement = null;
    /**
     * Kept in step with currentNativeResultSet, so asking again for the same native result set
     * returns the same wrapper.
     */
    private ExtendedResultSet currentResultSet = null;
    private ResultSet currentNativeResultSet = null;
    /**
     * A fixed placeholder text when tracking was off at construction.
     */
    private final String creatorStackTrace;
    private final long creationTime;


    public static void printOpenStatements() {
        if (!trackingOpenStatements) {
            System.out.println("Tracking for open Statements is switched off");
            return;
        }

        // toArray on the synchronized set copies under its lock, so closes that happen while
        // printing do not change the snapshot.
        DefaultStatement[] statements = (DefaultStatement[])openStatements.toArray(new DefaultStatement[0]);
        System.out.println(statements.length + " Statements are open at " + new Date());

        // Only the first 100 in creation order are printed; for example, 250 open statements print
        // the count 250 and details for numbers 0 to 99.
        int n = Math.min(statements.length, 100);
        for (int i = 0; i < n; i++) {
            System.out.println("Open Statement nr " + i + " is created at " + new Date(statements[i].creationTime) + " by");
            System.out.println(statements[i].creatorStackTrace);
        }
    }

    public static void clearTrackOpenStatements() {
        // Only forgets the entries: no statement is closed, and the tracking switch stays as it
        // is.
        openStatements.clear();
    }

    public static boolean isTrackingOpenStatements() {
        return trackingOpenStatements;
    }

    public static void setTrackingOpenStatements(boolean trackingOpenStatements) {
        DefaultStatement.trackingOpenStatements = trackingOpenStatements;
    }



    public DefaultStatement(ExtendedConnection connection,  StatementKey key) {
        // The cast below requires the connection to be a DefaultConnectionPlus. No native
        // statement is made here; one is made only on first use.
        this.sqlPreprocessor = connection.getSqlPreprocessor();
        this.connection = (DefaultConnectionPlus)connection;
        this.resultSetPlusFactory = this.connection.getResultSetPlusFactory();
        this.key = key;
        // Captured from inside the constructor, before the statement is added, so the trace shows
        // who created the statement.
        this.creatorStackTrace = getStackTrace();
        if (trackingOpenStatements)
            openStatements.add(this);
        this.creationTime = System.currentTimeMillis();
    }

    private Statement getNativeStatement() throws SQLException {
        // Checked first: with the connection closed the sentinel is returned, but nothing is
        // stored, so a later call may still create a native statement.
        if (connection.isClosed()) return ClosedStatement.INSTANCE;
        // A closed statement stays closed, even after a reconnect.
        if (nativeStatement == ClosedStatement.INSTANCE) return ClosedStatement.INSTANCE;

        // Reused only while the native connection is the same object the statement was made on.
        if (nativeStatement != null && nativeConnection == connection.getNativeConnection()) {
            return nativeStatement;
        }

        // A new native statement after a reconnect. The native connection is recorded only after
        // creation succeeds, so a failed create leaves the old pair in place.
        nativeStatement = createNativeStatement();
        this.nativeConnection = connection.getNativeConnection();
        return nativeStatement;
    }

    private Statement createNativeStatement() throws SQLException {
        final Connection nativeConnection = connection.getNativeConnection();
        // The values 0, 1 and 2 select the no-argument, type-and-concurrency, and
        // type-concurrency-holdability overloads, each reading the matching key fields.
        switch (key.constructorType) {
            case 0:
                return nativeConnection.createStatement();

            case 1:
                return nativeConnection.createStatement(key.resultSetType, key.resultSetConcurrency);

            case 2:
                return nativeConnection.createStatement(key.resultSetType, key.resultSetConcurrency, key.resultSetHoldability);

            default:
                // Thrown as an unchecked exception, not as an SQLException.
                throw new RuntimeException("Unknown constructor type:" + key.constructorType);
        }
    }


    /**
     * This method and the other plain pass-through methods go through getNativeStatement. The
     * first of them to be called creates the native statement, and after close they reach the
     * sentinel.
     */
    public int getFetchDirection() throws SQLException {
        return getNativeStatement().getFetchDirection();
    }

    public int getFetchSize() throws SQLException {
        return getNativeStatement().getFetchSize();
    }

    public int getMaxFieldSize() throws SQLException {
        return getNativeStatement().getMaxFieldSize();
    }

    public int getMaxRows() throws SQLException {
        return getNativeStatement().getMaxRows();
    }

    public int getQueryTimeout() throws SQLException {
        return getNativeStatement().getQueryTimeout();
    }

    public int getResultSetConcurrency() throws SQLException {
        return getNativeStatement().getResultSetConcurrency();
    }

    public int getResultSetHoldability() throws SQLException {
        return getNativeStatement().getResultSetHoldability();
    }

    public int getResultSetType() throws SQLException {
        return getNativeStatement().getResultSetType();
    }

    public int getUpdateCount() throws SQLException {
        return getNativeStatement().getUpdateCount();
    }

    public void cancel() throws SQLException {
        getNativeStatement().cancel();
    }

    public void clearBatch() throws SQLException {
        getNativeStatement().clearBatch();
    }

    public void clearWarnings() throws SQLException {
        getNativeStatement().clearWarnings();
    }

    public void close() throws SQLException {
        // A second close does nothing.
        if (nativeStatement == ClosedStatement.INSTANCE) return;
        // Removed even when tracking is off; removing a statement that is not in the set changes
        // nothing.
        openStatements.remove(this);

        // A statement that was never used has nothing native to close. After a reconnect, the
        // stored native statement belongs to the replaced native connection and is left alone.
        if(nativeStatement != null && !isReconnected()) {
            // The open wrapper is closed first and the cached pair is cleared; a wrapper that is
            // already closed stays in the cache.
            if(currentResultSet != null && !currentResultSet.isClosed()) {
                currentResultSet.close();
                currentResultSet = null;
                currentNativeResultSet = null;
            }
            nativeStatement.close();
        }
        // Reached on every path past the first check, so getNativeStatement returns the sentinel
        // from now on.
        nativeStatement = ClosedStatement.INSTANCE;
    }

    public boolean getMoreResults() throws SQLException {
        return getNativeStatement().getMoreResults();
    }

    public int[] executeBatch() throws SQLException {
        return getNativeStatement().executeBatch();
    }

    public void setFetchDirection(int direction) throws SQLException {
        getNativeStatement().setFetchDirection(direction);
    }

    public void setFetchSize(int rows) throws SQLException {
        getNativeStatement().setFetchSize(rows);
    }

    public void setMaxFieldSize(int max) throws SQLException {
        getNativeStatement().setMaxFieldSize(max);
    }

    public void setMaxRows(int max) throws SQLException {
        getNativeStatement().setMaxRows(max);
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        getNativeStatement().setQueryTimeout(seconds);
    }

    public boolean getMoreResults(int current) throws SQLException {
        return getNativeStatement().getMoreResults(current);
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        getNativeStatement().setEscapeProcessing(enable);
    }


    public int executeUpdate(String sql) throws SQLException {
        // Preprocessing runs before getNativeStatement, so a preprocessor failure creates no
        // native statement.
        final String newSql = sqlPreprocessor.process(sql);
        return getNativeStatement().executeUpdate(newSql);
    }

    public void addBatch(String sql) throws SQLException {
        final String newSql = sqlPreprocessor.process(sql);
        getNativeStatement().addBatch(newSql);
    }

    public void setCursorName(String name) throws SQLException {
        getNativeStatement().setCursorName(name);
    }

    public boolean execute(String sql) throws SQLException {
        final String newSql = sqlPreprocessor.process(sql);
        try {
            return getNativeStatement().execute(newSql);
        }
        catch(SQLException e) {
            // The processed SQL is appended to the driver's message after a colon, for example
            // 'syntax error' with 'SELECT x' gives 'syntax error:SELECT x'; the SQL state, error
            // code and cause are kept.
            SQLException sqlException = new SQLException(e.getMessage() + ":" + newSql, e.getSQLState(), e.getErrorCode());
            sqlException.initCause(e);
            throw sqlException;
        }
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        final String newSql = sqlPreprocessor.process(sql);
        return getNativeStatement().executeUpdate(newSql, autoGeneratedKeys);
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        final String newSql = sqlPreprocessor.process(sql);
        return getNativeStatement().execute(newSql, autoGeneratedKeys);
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        final String newSql = sqlPreprocessor.process(sql);
        return getNativeStatement().executeUpdate(newSql, columnIndexes);
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        final String newSql = sqlPreprocessor.process(sql);
        return getNativeStatement().execute(newSql, columnIndexes);
    }

    public Connection getConnection() throws SQLException {
        // Returns the wrapping connection, not the native one.
        return connection;
    }

    public Connection getNativeConnection() throws SQLException {
        return connection.getNativeConnection();
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        return getNativeStatement().getGeneratedKeys();
    }


    public ResultSet getResultSet() throws SQLException {
        // Compared by identity: when the driver returns the same object, the cached wrapper comes
        // back. At the start both are null, so a null native result set gives null.
        final ResultSet newNativeResultSet = getNativeStatement().getResultSet();
        if(currentNativeResultSet == newNativeResultSet) return currentResultSet;

        this.currentNativeResultSet = newNativeResultSet;
        // A different native result set gets a new wrapper; the previous wrapper is replaced but
        // not closed here.
        this.currentResultSet = resultSetPlusFactory.create(connection, currentNativeResultSet, this);
        return currentResultSet;
    }

    public SQLWarning getWarnings() throws SQLException {
        return getNativeStatement().getWarnings();
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        final String newSql = sqlPreprocessor.process(sql);
        return getNativeStatement().executeUpdate(newSql, columnNames);
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        final String newSql = sqlPreprocessor.process(sql);
        return getNativeStatement().execute(newSql, columnNames);
    }

    public ExtendedResultSet executeQuery(String sql) throws SQLException {
        final String newSql = sqlPreprocessor.process(sql);
        ResultSet newNativeResultSet;
        try {
            newNativeResultSet = getNativeStatement().executeQuery(newSql);
        }
        catch(SQLException e) {
            // Here the processed SQL goes on a new line after the driver's message, and the
            // driver's exception becomes the cause.
            SQLException sqlException = new SQLException(e.getMessage() + "\n" + newSql);
            sqlException.initCause(e);
            throw sqlException;
        }

        // The same identity cache as getResultSet.
        if(currentNativeResultSet == newNativeResultSet) return currentResultSet;

        this.currentNativeResultSet = newNativeResultSet;
        this.currentResultSet = resultSetPlusFactory.create(connection, currentNativeResultSet, this);
        return currentResultSet;
    }




    public static Factory getFactory() {
        // Each call returns a new factory object, and each create call makes a new statement.
        return new Factory() {
            public ExtendedStatement create(ExtendedConnection connection, StatementKey key) {
                return new DefaultStatement(connection, key);
            }
        };
    }

    private static String getStackTrace() {
        // Returns the placeholder when tracking is off, so the cost of building a trace is paid
        // only while tracking.
        if (!trackingOpenStatements) return "tracking open statements swithed off during instantiation";
        Throwable throwable = new Exception().fillInStackTrace();
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        String res = stringWriter.toString();

        // skip the first lines of the trace, which belong to this class
        int pos = 0;
        // The loop stops at the fifth newline, so the exception header line and the four frame
        // lines under it are dropped.
        for (int i = 0; i < 5; i++)
            pos = res.indexOf('\n', pos + 1);

        return res.substring(pos + 1);
    }

    private boolean isReconnected() {
        // Identity comparison: true when the connection now hands out a different native
        // connection than the one the statement was made on.
        return nativeConnection != connection.getNativeConnection();
    }


    /**
     * Builds a statement for a connection and key; getFactory gives one that makes a
     * DefaultStatement.
     */
    public static interface Factory {
        public ExtendedStatement create(ExtendedConnection connection, StatementKey key);
    }
}
