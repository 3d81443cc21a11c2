package nl.ixvodex.sql;

import java.io.File;
import java.io.Reader;
import java.sql.SQLException;

import javax.sql.DataSource;

import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;

/**
 * <p>
 * This interface extends DataSource with some useful methods.
 * </p>
 * <p>
 * The most important intention is to provide methods to execute statements, parse result sets and close them
 * afterwards.
 * </p>
 */
@SuppressWarnings({"ProhibitedExceptionDeclared"})
public interface ExtendedDataSource extends DataSource, AutoCloseable, IdentityKeyProvider {
    Clasz<ExtendedDataSource> clasz = Clasz.get(ExtendedDataSource[]::new);

    void testConnection() throws SQLException;

    ExtendedDataSource getLocal();

    @Override
    ExtendedConnection getConnection() throws SQLException;

    /**
     * Returns a connection for the specified owning thread with the specified minimal lifetime.
     */
    ExtendedConnection getConnection(Thread owningThread, long minLifetimeMs) throws SQLException;

    /**
     * Allocates connections to the current thread until {@link #deallocateConnectionsFromCurrentThread()}
     * is called from the current thread.
     *
     * @param minusCount number of connections involved in the allocation.
     */
    void allocateConnectionsToCurrentThread(int minusCount) throws SQLException;

    /** As allocateConnectionsToCurrentThread(count); the flag and the reason are not used. */
    default void allocateConnectionsToCurrentThread(int count, boolean wait, String reason) throws SQLException {
        allocateConnectionsToCurrentThread(count);
    }

    /**
     * Deallocates the connections previously allocated to this thread using {@link #allocateConnectionsToCurrentThread(int)}.
     */
    void deallocateConnectionsFromCurrentThread();

    @Override
    void close();

    void dropAll() throws SQLException;

    /**
     * @return true if the disk space of deleted rows is reused
     */
    boolean isReusingDiskSpaceDeletedRows();

    /**
     * Repairs, compacts and defrags the db.
     *
     * @throws SQLException if the repair fails.
     */
    void repairCompactAndDefrag() throws SQLException;

    /**
     * @return the progress of the repair compact and defrag process.
     */
    double getRepairCompactAndDefragProgress();

    /**
     * @return true while the repair compact and defrag process is running.
     */
    boolean isRepairCompactAndDefragRunning();

    /**
     * @return the current database size in bytes.
     * @throws SQLException if the number could not be determined.
     */
    long getSize() throws SQLException;

    /**
     * @return the maximum allowed database size in bytes.
     * @throws SQLException if the number could not be determined.
     */
    long getMaxSize() throws SQLException;

    /**
     * @return the name of the database type.
     */
    String getDatabaseTypeName();

    /** The column names of the table, looked up ignoring case. */
    default Names getTableColumnNames(String tableName) throws SQLException {
        // getTableMetaData reads through the connection this thread has open, if any
        return new Names(getTableMetaData(tableName), new String[0], "SELECT * FROM " + tableName + " WHERE 1=2");
    }

    default DatabaseType getDatabaseType() {
        return DatabaseType.get(getDatabaseTypeName());
    }

    boolean isBlobSupported();

    boolean isBlobHandleSupported();

    BlobInputStream getBlobInputStream(long handle) throws SQLException;

    /**
     * Returns a blob input stream from the specified blob.
     *
     * @param sql            to return the blob.
     * @param parameterSetup provides the parameters for the SQL to return the blob.
     */
    <E extends Throwable> BlobInputStream getBlobInputStream(String sql, Consumer<ExtendedPreparedStatement, E> parameterSetup) throws SQLException, E;

    <E extends Throwable> Reader getClobReader(String sql, Consumer<ExtendedPreparedStatement, E> parametersSetup) throws SQLException, E;

    /**
     * Executes the statement with the specified SQL.
     *
     * @param sql     the SQL query. It is assumed not to return any rows.
     * @param setterE the consumer which sets the params in the prepared statement.
     */
    <E extends Throwable> void execute(String sql, Consumer<ExtendedPreparedStatement, E> setterE) throws SQLException, E;

    /**
     * Executes the statement with the specified SQL.
     *
     * @param sql  the SQL query. It is assumed not to return any rows.
     * @param setE the consumer which sets the params in the prepared statement.
     */
    <E extends Throwable> void execute(String sql, BiConsumer<ExtendedConnection, ExtendedPreparedStatement, E> setE) throws SQLException, E;

    /**
     * Tries the statement with the specified SQL.
     *
     * @param sql      the SQL query. It is assumed not to return any rows.
     * @param function the function, receiving the statement.
     */
    <T, E extends Throwable> T tryExecute(String sql, BiFunction<ExtendedConnection, ExtendedPreparedStatement, T, E> function) throws SQLException, E;

    /**
     * Tries the statement with the specified SQL.
     *
     * @param sql      the SQL query. It is assumed not to return any rows.
     * @param function the function, receiving the statement.
     */
    <T, E extends Throwable> T tryExecute(String sql, Function<ExtendedPreparedStatement, T, E> function) throws SQLException, E;

    /**
     * Executes the query with the specified SQL.
     * No parameters need to be specified.
     *
     * @param query the sql query.
     * @param rsf   the function which reads the result set to a value
     * @return the value as parsed by the function
     */
    <T, E extends Throwable> T parse(String query, Function<ExtendedResultSet, T, E> rsf) throws SQLException, E;

    /**
     * Executes the query with the specified SQL.
     *
     * @param sql    the sql query.
     * @param setE   the consumer which sets the params in the prepared statement.
     * @param rsfAll the function which reads the result set to a value
     * @return the value as parsed by the function
     */
    <T, E1 extends Throwable, E2 extends Throwable> T parse(String sql, Consumer<ExtendedPreparedStatement, E1> setE, Function<ExtendedResultSet, T, E2> rsfAll) throws SQLException, E1, E2;

    /**
     * Executes the query with the specified SQL.
     *
     * @param sql  the sql query.
     * @param setE the consumer which sets the params in the prepared statement.
     * @param rsE  the consumer which reads the result set
     */
    <E1 extends Throwable, E2 extends Throwable> void executeQuery(String sql, Consumer<ExtendedPreparedStatement, E1> setE, Consumer<ExtendedResultSet, E2> rsE) throws SQLException, E1, E2;

    /**
     * Executes the query with the specified SQL.
     * No parameters need to be specified.
     *
     * @param sql the sql query.
     * @param rsE the consumer which reads the result set
     */
    <E extends Throwable> void executeQuery(String sql, Consumer<ExtendedResultSet, E> rsE) throws SQLException, E;

    <E extends Throwable> void execute(Consumer<ExtendedConnection, E> ceE) throws SQLException, E;

    <T, E extends Throwable> T tryExecute(Function<ExtendedConnection, T, E> func) throws SQLException, E;

    /**
     * Upsert: update, or insert when not yet existent.
     */
    <E1 extends Throwable, E2 extends Throwable> void upsert(String columnMatchString, Predicate<ExtendedPreparedStatement, E1> whereE, String updateString, Consumer<ExtendedPreparedStatement, E2> updateE) throws SQLException, E1, E2;

    void commit(String onErrorWarning) throws SQLException;

    Period getSupportedTimeStampPeriod();

    String getUrl();

    int getOpenConnectionCount();

    long getOldestOpenConnectionCreationTime();

    int getConnectionCount();

    boolean isEmbedded();

    boolean isBlobInline();

    boolean isReadOnly();

    String getTypeName();

    String getDatabaseProductVersion();

    boolean hasAtLeastVersion(int major, int minor);

    /** (used by the forecasting shell) getConnection() on this thread gives up after this many milliseconds with an SQLTimeOutException. */
    void setSqlTimeOutExceptionMillisForCurrentThread(long sqlTimeOutExceptionMillisForCurrentThread);

    void removeTimeOutExceptionMillisForCurrentThread();

    /** The listener gets the thread that asks for a connection, before it is given one. */
    void addBeforeGetConnectionListener(Object key, nl.ixvodex.util.Listener<Thread> listener);

    /** The listener gets the thread of the connection, before a commit that writes. */
    void addBeforeCommitListener(Object key, nl.ixvodex.util.Listener<Thread> listener);

    /** The listener gets the thread of the connection, after a statement has run. */
    void addQueryFinishedListener(Object key, nl.ixvodex.util.Listener<Thread> listener);

    /** One line per issued connection (its thread and last SQL), for a log message. */
    String getIssuedAndPreAllocatedConnectionsInfo();

    int getIssuedConnectionCount();

    String getIndexName(String table, boolean unique, String... columns) throws SQLException;

    String[] getIndexNames(String table) throws SQLException;

    String[] getPrimaryKey(String table) throws SQLException;

    Box<String, String[]> getForeignKey(String foreignKeyName, String... columns) throws SQLException;

    boolean tableExists(String table) throws SQLException;

    /**
     * By default redirects to tableExists(table).
     */
    default boolean tableOrViewExists(String table) throws SQLException {
        // A name that exists only as a view is reported however tableExists reports it.
        // Implementations that can see views override this.
        return tableExists(table);
    }

    ServerConnectionInfos getServerConnectionsInfos() throws SQLException;

    boolean isReconnecting();

    boolean isRestartPossible(Consumer<Throwable, RuntimeException> errorHandler);

    double getAverageBytesPerSecondSince(long millis);

    void resetAverageBytesPerSecond();

    long getConnectionAcquireNanos();

    long getConnectingToServerNanos();

    /**
     * Number of bytes read from database
     */
    long getTotalByteReadCount();

    /**
     * Total elapsed time spent in queries
     */
    long getTotalQueryNanos();

    /** Time spent reading blobs by handle, for statistics; 0 where blobs are not read by handle. */
    default long getTotalReadFromBlobHandleNanos() {
        return 0L;
    }

    /**
     * Number of queries fired
     */
    long getTotalQueryCount();

    /**
     * Total rows read from database
     */
    long getTotalQueryRowCount();

    long getLogQueryMinimalExecutionMillis();

    void setLogQueryMinimalExecutionMillis(long logQueryMinimumExecutionMillis);

    void logInfo();

    /**
     * Queries the database for the current time.
     */
    long getCurrentServerTime() throws SQLException;

    /**
     * Forces to reread the modification time of the tables at the server.
     */
    void refreshTableModificationTimesNow() throws SQLException;

    long getTableModificationTime(String table) throws SQLException;

    /**
     * The name of the table as the database spells it, found ignoring case; null when there is no
     * such table.
     */
    String getCanonicalTableName(String tableName) throws SQLException;

    /**
     * When the password of the database user expires; Long.MIN_VALUE when the database tells no
     * expiry.
     */
    default long getPasswordExpiryTime() throws SQLException {
        return Long.MIN_VALUE;
    }

    /**
     * @return the tolerance in milliseconds
     */
    long getToleranceMillis();

    // Sources that are not backed by a single file keep this default. Callers must therefore
    // handle a null result.
    default File getFile() {
        return null;
    }

    // Runs the single-row parse on one connection obtained through tryExecute. The catch chain
    // narrows the lambda's broader throws clause back to the declared types. SQLException and
    // unchecked exceptions pass through as they are. Any other Exception is cast to E without a
    // runtime check, because E is erased. A Throwable that is not an Exception is cast to Error,
    // so it must be an Error.
    default <T, E extends Throwable> T parseSingleRow(String query, Function<ExtendedResultSet, T, E> rsfNull, T defaultValue) throws SQLException, E {
        try {
            // If no row is found, the connection-level parseSingleRow decides whether defaultValue
            // is returned. This method passes defaultValue through untouched.
            return tryExecute(connection -> connection.parseSingleRow(query, rsfNull, defaultValue));
        } catch (SQLException | RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            // unchecked cast to the declared exception type
            throw (E) ex;
        } catch (Throwable th) {
            throw (Error) th;
        }
    }

    // Same unwrapping as the single-query variant. Any checked exception other than SQLException
    // is cast to E1, even one thrown by rsf as E2. The cast is erased, so the original exception
    // object still reaches the caller unchanged.
    default <T, E1 extends Throwable, E2 extends Throwable> T parseSingleRow(String sql, Consumer<ExtendedPreparedStatement, E1> setE, Function<ExtendedResultSet, T, E2> rsf, T defaultValue) throws SQLException, E1, E2 {
        try {
            return tryExecute(connection -> connection.parseSingleRow(sql, setE, rsf, defaultValue));
        } catch (SQLException | RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            // unchecked cast to the declared exception type
            throw (E1) ex;
        } catch (Throwable th) {
            throw (Error) th;
        }
    }

    // The stream is closed whether or not the consumer succeeds. If the consumer throws, its
    // throwable is rethrown and any failure from close is attached to it as suppressed, so the
    // consumer's error is never hidden. If the consumer succeeds, a failure from close propagates
    // to the caller. When getBlobInputStream returns null, the consumer still receives null and
    // nothing is closed.
    /**
     * Parses the blob the query selects, as consumeBlob hands it over; the parser gets null when
     * there is no row.
     */
    @SuppressWarnings("unchecked")
    default <T, E1 extends Throwable, E2 extends Throwable> T parseBlob(String sql, Consumer<ExtendedPreparedStatement, E1> setE, Function<BlobInputStream, T, E2> blobParser) throws SQLException, E1, E2 {
        final Object[] result = new Object[1];
        consumeBlob(sql, setE, blobInputStream -> result[0] = blobParser.apply(blobInputStream));
        return (T) result[0];
    }

    default <E1 extends Throwable, E2 extends Throwable> void consumeBlob(String sql, Consumer<ExtendedPreparedStatement, E1> setE, Consumer<BlobInputStream, E2> blobConsumer) throws SQLException, E1, E2 {
        BlobInputStream blobInputStream = getBlobInputStream(sql, setE);
        Throwable blobConsumerThrowable = null;
        try {
            blobConsumer.accept(blobInputStream);
        } catch (Throwable th) {
            blobConsumerThrowable = th;
            // This rethrows the caught throwable unchanged. Because th is effectively final, Java
            // allows the precise rethrow, so only E2 or unchecked throwables can leave here.
            throw th;
        } finally {
            if (blobInputStream != null) {
                if (blobConsumerThrowable != null) {
                    try {
                        blobInputStream.close();
                    } catch (Throwable consumerThrowable) {
                        blobConsumerThrowable.addSuppressed(consumerThrowable);
                    }
                } else {
                    blobInputStream.close();
                }
            }
        }
    }

    // Without a parameter setter, no catch chain is needed: only SQLException or unchecked
    // exceptions can escape tryExecute here.
    default int getInt(String sql) throws SQLException {
        return tryExecute(connection -> connection.getInt(sql));
    }

    // Uses the same rethrow chain as parseSingleRow. A checked exception from setE reaches the
    // caller as E, and other throwables keep their declared types.
    default <E extends Throwable> int getInt(String sql, Consumer<ExtendedPreparedStatement, E> setE) throws SQLException, E {
        try {
            return tryExecute(connection -> connection.getInt(sql, setE));
        } catch (SQLException | RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            // unchecked cast to the declared exception type
            throw (E) ex;
        } catch (Throwable th) {
            throw (Error) th;
        }
    }

    // Parameterless counterpart of getLong(String, Consumer). It uses no catch chain for the same
    // reason as getInt(String).
    default long getLong(String sql) throws SQLException {
        return tryExecute(connection -> connection.getLong(sql));
    }

    default <E extends Throwable> long getLong(String sql, Consumer<ExtendedPreparedStatement, E> setE) throws SQLException, E {
        try {
            return tryExecute(connection -> connection.getLong(sql, setE));
        } catch (SQLException | RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            // unchecked cast to the declared exception type
            throw (E) ex;
        } catch (Throwable th) {
            throw (Error) th;
        }
    }

    // Parameterless counterpart of getString(String, Consumer). Only SQLException or unchecked
    // exceptions can escape.
    default String getString(String sql) throws SQLException {
        return tryExecute(connection -> connection.getString(sql));
    }

    default <E extends Throwable> String getString(String sql, Consumer<ExtendedPreparedStatement, E> setE) throws SQLException, E {
        try {
            return tryExecute(connection -> connection.getString(sql, setE));
        } catch (SQLException | RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            // unchecked cast to the declared exception type
            throw (E) ex;
        } catch (Throwable th) {
            throw (Error) th;
        }
    }

    MemoryResultSetMetaData getTableMetaData(String table) throws SQLException;
}
