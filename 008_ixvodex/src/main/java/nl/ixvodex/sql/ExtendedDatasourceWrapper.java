/*
 * Passes every ExtendedDataSource operation, including the plain JDBC DataSource and Wrapper
 * methods, to one delegate given at construction. Arguments, results and exceptions go through
 * unchanged. Each method makes exactly one call on the delegate and returns its value, so
 * behaviour, error handling and threading all come from the wrapped source. The only state is the
 * final delegate reference. Because the class is not final, a subclass can override chosen methods
 * and keep pass-through for the rest. Calls run on the caller's thread, which matters for the
 * methods that act on the current thread.
 */
package nl.ixvodex.sql;

import java.io.File;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.Connection;
import java.sql.ConnectionBuilder;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.ShardingKeyBuilder;
import java.util.logging.Logger;

import nl.ixvodex.util.Box;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;

public class ExtendedDatasourceWrapper implements ExtendedDataSource {
    /**
     * The sole collaborator. It is final and assigned once in the constructor, so the wrapper can
     * never be pointed at another source.
     */
    private final ExtendedDataSource dataSource;

    /**
     * Stores the delegate as given, with no null check. A null argument is accepted here and only
     * shows up as a NullPointerException on the first forwarded call.
     */
    public ExtendedDatasourceWrapper(final ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Runs the delegate's connectivity check, and any SQLException it raises reaches the caller
     * unchanged.
     */
    @Override
    public void testConnection() throws SQLException {
        dataSource.testConnection();
    }

    /**
     * Returns the delegate's result as is, without wrapping it in this class. Calls made on the
     * returned source therefore bypass any overrides in a subclass of this wrapper.
     */
    @Override
    public ExtendedDataSource getLocal() {
        return dataSource.getLocal();
    }

    /**
     * Forwarding is synchronous, so the delegate sees the calling thread as the current thread.
     * The value set here therefore belongs to the caller's thread and to no other.
     */
    @Override
    public void setSqlTimeOutExceptionMillisForCurrentThread(final long millis) {
        dataSource.setSqlTimeOutExceptionMillisForCurrentThread(millis);
    }

    /**
     * Listeners are registered against a source object, and the matching remove method takes only
     * a source, so that object is the handle for undoing the registration.
     */
    @Override
    public void addBeforeGetConnectionListener(final Object source, final Listener<Thread> listener) {
        dataSource.addBeforeGetConnectionListener(source, listener);
    }

    /**
     * Returns the delegate's int unchanged; this class does no counting of its own.
     */
    @Override
    public int removeBeforeGetConnectionListener(final Object source) {
        return dataSource.removeBeforeGetConnectionListener(source);
    }

    /**
     * Follows the same pattern as the before-get-connection pair: the listener is handed to the
     * delegate and held there, not in this wrapper.
     */
    @Override
    public void addBeforeCommitListener(final Object source, final Listener<Thread> listener) {

        dataSource.addBeforeCommitListener(source, listener);
    }

    @Override
    public int removeBeforeCommitListener(final Object source) {
        return dataSource.removeBeforeCommitListener(source);
    }

    /**
     * The wrapper keeps no listener lists, so a remove made through this wrapper or directly on
     * the delegate reaches the same registrations.
     */
    @Override
    public void addQueryFinishedListener(final Object source, final Listener<Thread> listener) {
        dataSource.addQueryFinishedListener(source, listener);
    }

    @Override
    public int removeQueryFinishedListener(final Object source) {
        return dataSource.removeQueryFinishedListener(source);
    }

    /**
     * The connection comes straight from the delegate and is not wrapped. Closing or committing it
     * acts on the delegate's connection directly.
     */
    @Override
    public ExtendedConnection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    /**
     * Thread and timeout pass through untouched. The delegate alone decides their meaning,
     * including the unit of the timeout and what zero or negative values do.
     */
    @Override
    public ExtendedConnection getConnection(final Thread thread, final long timeout) throws SQLException {
        return dataSource.getConnection(thread, timeout);
    }

    /**
     * The call runs on the caller's thread, so the allocation is made for that thread. The
     * deallocate method below likewise acts on whichever thread invokes it.
     */
    @Override
    public void allocateConnectionsToCurrentThread(final int count, final boolean commitOnDeallocate, final String description) throws SQLException {
        dataSource.allocateConnectionsToCurrentThread(count, commitOnDeallocate, description);
    }

    @Override
    public void deallocateConnectionsFromCurrentThread() {
        dataSource.deallocateConnectionsFromCurrentThread();
    }

    /**
     * Closes the shared delegate itself, not just this wrapper. Anything else holding the same
     * delegate is affected too.
     */
    @Override
    public void close() {

        dataSource.close();
    }

    @Override
    public boolean isReusingDiskSpaceDeletedRows() {
        return dataSource.isReusingDiskSpaceDeletedRows();
    }

    /**
     * Progress and running state are read from the same delegate by the two getters below, so they
     * report on a run started through this wrapper.
     */
    @Override
    public void repairCompactAndDefrag() throws SQLException {
        dataSource.repairCompactAndDefrag();
    }

    @Override
    public double getRepairCompactAndDefragProgress() {
        return dataSource.getRepairCompactAndDefragProgress();
    }

    @Override
    public boolean isRepairCompactAndDefragRunning() {
        return dataSource.isRepairCompactAndDefragRunning();
    }

    /**
     * Size values are read fresh from the delegate on each call, so getSize and getMaxSize may
     * reflect different moments.
     */
    @Override
    public long getSize() throws SQLException {
        return dataSource.getSize();
    }

    @Override
    public long getMaxSize() throws SQLException {
        return dataSource.getMaxSize();
    }

    @Override
    public String getDatabaseTypeName() {
        return dataSource.getDatabaseTypeName();
    }

    @Override
    public boolean isBlobSupported() {
        return dataSource.isBlobSupported();
    }

    @Override
    public boolean isBlobHandleSupported() {
        return dataSource.isBlobHandleSupported();
    }

    @Override
    public BlobInputStream getBlobInputStream(final long blobId) throws SQLException {
        return dataSource.getBlobInputStream(blobId);
    }

    /**
     * The callback's checked exception type E is part of the throws clause. An exception thrown by
     * the container therefore reaches the caller with its own type, and this method adds no
     * wrapping of its own.
     */
    @Override
    public <E extends Throwable> BlobInputStream getBlobInputStream(final String sql, final Consumer<ExtendedPreparedStatement, E> container) throws SQLException, E {
        return dataSource.getBlobInputStream(sql, container);
    }

    @Override
    public <E extends Throwable> Reader getClobReader(final String sql, final Consumer<ExtendedPreparedStatement, E> container) throws SQLException, E {
        return dataSource.getClobReader(sql, container);
    }

    /**
     * The two execute overloads differ only in the callback type: one receives the statement, the
     * other also the connection. Each one forwards to the delegate overload with the same static
     * types.
     */
    @Override
    public <E extends Throwable> void execute(final String sql, final Consumer<ExtendedPreparedStatement, E> statementInitializer) throws SQLException, E {
        dataSource.execute(sql, statementInitializer);
    }

    @Override
    public <E extends Throwable> void execute(final String sql, final BiConsumer<ExtendedConnection, ExtendedPreparedStatement, E> statementInitializer)
            throws SQLException, E {
        dataSource.execute(sql, statementInitializer);
    }

    /**
     * Returns whatever value the callback yields through the delegate. A null result is neither
     * inspected nor replaced here.
     */
    @Override
    public <T, E extends Throwable> T tryExecute(final String sql, final BiFunction<ExtendedConnection, ExtendedPreparedStatement, T, E> statementInitializer)
            throws SQLException, E {
        return dataSource.tryExecute(sql, statementInitializer);
    }

    @Override
    public <T, E extends Throwable> T tryExecute(final String sql, final Function<ExtendedPreparedStatement, T, E> statementFunction) throws SQLException, E {
        return dataSource.tryExecute(sql, statementFunction);
    }

    /**
     * This overload has no statement initializer, so the SQL is handed over with no parameters
     * bound by the caller.
     */
    @Override
    public <T, E extends Throwable> T parse(final String sql, final Function<ExtendedResultSet, T, E> parser) throws SQLException, E {
        return dataSource.parse(sql, parser);
    }

    /**
     * The two callbacks may throw unrelated checked types E1 and E2. Both stay in the signature,
     * so the caller sees each one exactly as thrown.
     */
    @Override
    public <T, E1 extends Throwable, E2 extends Throwable> T parse(final String sql, final Consumer<ExtendedPreparedStatement, E1> statementInitializer, final Function<ExtendedResultSet, T, E2> parser) throws SQLException, E1, E2 {
        return dataSource.parse(sql, statementInitializer, parser);
    }

    @Override
    public <E1 extends Throwable, E2 extends Throwable> void executeQuery(final String sql, final Consumer<ExtendedPreparedStatement, E1> statementInitializer, final Consumer<ExtendedResultSet, E2> consumer) throws SQLException, E1, E2 {
        dataSource.executeQuery(sql, statementInitializer, consumer);
    }

    @Override
    public <E extends Throwable> void executeQuery(final String sql, final Consumer<ExtendedResultSet, E> parser) throws SQLException, E {
        dataSource.executeQuery(sql, parser);
    }

    @Override
    public <E extends Throwable> void execute(final Consumer<ExtendedConnection, E> consumer) throws SQLException, E {
        dataSource.execute(consumer);
    }

    @Override
    public <T, E extends Throwable> T tryExecute(final Function<ExtendedConnection, T, E> function) throws SQLException, E {
        return dataSource.tryExecute(function);
    }

    /**
     * The select predicate and the insert consumer are both handed over. The delegate decides
     * which of them runs and in what order.
     */
    @Override
    public <E1 extends Throwable, E2 extends Throwable> void upsert(final String selectSql, final Predicate<ExtendedPreparedStatement, E1> selectStatementInitializer, final String insertSql, final Consumer<ExtendedPreparedStatement, E2> insertStatementInitializer) throws SQLException, E1, E2 {
        dataSource.upsert(selectSql, selectStatementInitializer, insertSql, insertStatementInitializer);
    }

    /**
     * The string argument is forwarded as is; this wrapper gives it no meaning of its own.
     */
    @Override
    public void commit(final String s) throws SQLException {
        dataSource.commit(s);
    }

    @Override
    public Period getSupportedTimeStampPeriod() {
        return dataSource.getSupportedTimeStampPeriod();
    }

    @Override
    public String getUrl() {
        return dataSource.getUrl();
    }

    /**
     * This and the statistics getters that follow read live delegate values on every call. Nothing
     * is cached here, so two calls in a row may return different numbers.
     */
    @Override
    public int getOpenConnectionCount() {
        return dataSource.getOpenConnectionCount();
    }

    @Override
    public long getOldestOpenConnectionCreationTime() {
        return dataSource.getOldestOpenConnectionCreationTime();
    }

    @Override
    public int getConnectionCount() {
        return dataSource.getConnectionCount();
    }

    @Override
    public boolean isEmbedded() {
        return dataSource.isEmbedded();
    }

    @Override
    public boolean isBlobInline() {
        return dataSource.isBlobInline();
    }

    @Override
    public boolean isReadOnly() {
        return dataSource.isReadOnly();
    }

    @Override
    public String getTypeName() {
        return dataSource.getTypeName();
    }

    @Override
    public String getDatabaseProductVersion() {
        return dataSource.getDatabaseProductVersion();
    }

    /**
     * The delegate does the whole version comparison from the two ints passed in.
     */
    @Override
    public boolean hasAtLeastVersion(final int majorVersion, final int minorVersion) {
        return dataSource.hasAtLeastVersion(majorVersion, minorVersion);
    }

    @Override
    public int getIssuedConnectionCount() {
        return dataSource.getIssuedConnectionCount();
    }

    /**
     * The varargs array is passed on as the same array reference, not copied, so the delegate sees
     * exactly the array the caller built.
     */
    @Override
    public String getIndexName(final String s, final boolean b, final String... strings) throws SQLException {
        return dataSource.getIndexName(s, b, strings);
    }

    @Override
    public String[] getIndexNames(final String s) throws SQLException {
        return dataSource.getIndexNames(s);
    }

    @Override
    public String[] getPrimaryKey(final String s) throws SQLException {
        return dataSource.getPrimaryKey(s);
    }

    /**
     * The Box result comes from the delegate; its contents, including any empty array, are not
     * checked here.
     */
    @Override
    public Box<String, String[]> getForeignKey(final String s, final String... strings) throws SQLException {
        return dataSource.getForeignKey(s, strings);
    }

    @Override
    public boolean tableExists(final String s) throws SQLException {
        return dataSource.tableExists(s);
    }

    @Override
    public boolean tableOrViewExists(final String s) throws SQLException {
        return dataSource.tableOrViewExists(s);
    }

    @Override
    public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
        return dataSource.getServerConnectionsInfos();
    }

    /**
     * Reconnect state lives in the delegate, so this reports on the same source every other holder
     * of it uses.
     */
    @Override
    public boolean isReconnecting() {
        return dataSource.isReconnecting();
    }

    /**
     * The exception consumer is handed to the delegate, which decides if and when to call it.
     */
    @Override
    public boolean isRestartPossible(final Consumer<Throwable, RuntimeException> exceptionConsumer) {
        return dataSource.isRestartPossible(exceptionConsumer);
    }

    /**
     * The time argument goes through unchanged, and the delegate decides how it is read.
     */
    @Override
    public double getAverageBytesPerSecondSince(final long millis) {
        return dataSource.getAverageBytesPerSecondSince(millis);
    }

    @Override
    public void resetAverageBytesPerSecond() {
        dataSource.resetAverageBytesPerSecond();
    }

    @Override
    public long getConnectionAcquireNanos() {
        return dataSource.getConnectionAcquireNanos();
    }

    @Override
    public long getConnectingToServerNanos() {
        return dataSource.getConnectingToServerNanos();
    }

    @Override
    public long getTotalByteReadCount() {
        return dataSource.getTotalByteReadCount();
    }

    @Override
    public long getTotalQueryNanos() {
        return dataSource.getTotalQueryNanos();
    }

    @Override
    public long getTotalQueryCount() {
        return dataSource.getTotalQueryCount();
    }

    @Override
    public long getTotalQueryRowCount() {
        return dataSource.getTotalQueryRowCount();
    }

    @Override
    public long getLogQueryMinimalExecutionMillis() {
        return dataSource.getLogQueryMinimalExecutionMillis();
    }

    /**
     * Setting the threshold changes it on the delegate, so every other user of that delegate sees
     * the new value as well.
     */
    @Override
    public void setLogQueryMinimalExecutionMillis(final long millis) {
        dataSource.setLogQueryMinimalExecutionMillis(millis);
    }

    @Override
    public void logInfo() {
        dataSource.logInfo();
    }

    @Override
    public String getIssuedAndPreAllocatedConnectionsInfo() {
        return dataSource.getIssuedAndPreAllocatedConnectionsInfo();
    }

    @Override
    public long getCurrentServerTime() throws SQLException {
        return dataSource.getCurrentServerTime();
    }

    /**
     * The refresh happens in the delegate, so later getTableModificationTime calls through any
     * holder of the delegate see its result.
     */
    @Override
    public void refreshTableModificationTimesNow() throws SQLException {
        dataSource.refreshTableModificationTimesNow();
    }

    @Override
    public long getTableModificationTime(final String table) throws SQLException {
        return dataSource.getTableModificationTime(table);
    }

    @Override
    public long getToleranceMillis() {
        return dataSource.getToleranceMillis();
    }

    @Override
    public File getFile() {
        return dataSource.getFile();
    }

    /**
     * The default value goes through unchanged. If it is returned, it comes from the delegate, and
     * this wrapper never substitutes a value of its own.
     */
    @Override
    public <T, E extends Throwable> T parseSingleRow(
            final String s,
            final Function<ExtendedResultSet, T, E> function,
            final T defaultValue
    ) throws SQLException, E {
        return dataSource.parseSingleRow(s, function, defaultValue);
    }

    @Override
    public <T, E1 extends Throwable, E2 extends Throwable> T parseSingleRow(
            final String s,
            final Consumer<ExtendedPreparedStatement, E1> statementInitializer,
            final Function<ExtendedResultSet, T, E2> function,
            final T defaultValue
    ) throws SQLException, E1, E2 {
        return dataSource.parseSingleRow(s, statementInitializer, function, defaultValue);
    }

    /**
     * The parser receives the delegate's BlobInputStream directly, and any value it returns is
     * passed back without change.
     */
    @Override
    public <T, E1 extends Throwable, E2 extends Throwable> T parseBlob(
            final String s,
            final Consumer<ExtendedPreparedStatement, E1> container,
            final Function<BlobInputStream, T, E2> parser
    ) throws SQLException, E1, E2 {
        return dataSource.parseBlob(s, container, parser);
    }

    @Override
    public <E1 extends Throwable, E2 extends Throwable> void consumeBlob(
            final String s, final Consumer<ExtendedPreparedStatement, E1> container,
            final Consumer<BlobInputStream, E2> parser
    ) throws SQLException, E1, E2 {
        dataSource.consumeBlob(s, container, parser);
    }

    /**
     * The scalar getters have no default argument. What they return or throw for an empty result
     * is up to the delegate.
     */
    @Override
    public int getInt(final String s) throws SQLException {
        return dataSource.getInt(s);
    }

    @Override
    public <E extends Throwable> int getInt(final String s, final Consumer<ExtendedPreparedStatement, E> container) throws SQLException, E {
        return dataSource.getInt(s, container);
    }

    @Override
    public long getLong(final String s) throws SQLException {
        return dataSource.getLong(s);
    }

    @Override
    public <E extends Throwable> long getLong(final String s, final Consumer<ExtendedPreparedStatement, E> container) throws SQLException, E {
        return dataSource.getLong(s, container);
    }

    @Override
    public String getString(final String s) throws SQLException {
        return dataSource.getString(s);
    }

    @Override
    public <E extends Throwable> String getString(final String s, final Consumer<ExtendedPreparedStatement, E> container) throws SQLException, E {
        return dataSource.getString(s, container);
    }

    @Override
    public MemoryResultSetMetaData getTableMetaData(final String s) throws SQLException {
        return dataSource.getTableMetaData(s);
    }

    /**
     * This is the plain JDBC credentials overload. It returns the delegate's java.sql.Connection
     * typed as the base interface rather than ExtendedConnection.
     */
    @Override
    public Connection getConnection(final String username, final String password) throws SQLException {
        return dataSource.getConnection(username, password);
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return dataSource.getLogWriter();
    }

    @Override
    public void setLogWriter(final PrintWriter printWriter) throws SQLException {
        dataSource.setLogWriter(printWriter);
    }

    /**
     * The login timeout is stored on the delegate, so getLoginTimeout below reads back what was
     * set through this wrapper.
     */
    @Override
    public void setLoginTimeout(final int timeoutSeconds) throws SQLException {
        dataSource.setLoginTimeout(timeoutSeconds);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return dataSource.getLoginTimeout();
    }

    @Override
    public ConnectionBuilder createConnectionBuilder() throws SQLException {
        return dataSource.createConnectionBuilder();
    }

    /**
     * The throws clause follows java.sql.CommonDataSource; any SQLFeatureNotSupportedException
     * from the delegate comes straight through.
     */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return dataSource.getParentLogger();
    }

    @Override
    public ShardingKeyBuilder createShardingKeyBuilder() throws SQLException {
        return dataSource.createShardingKeyBuilder();
    }

    /**
     * Both unwrap and isWrapperFor answer for the delegate, not for this object. A query for this
     * wrapper's own class therefore gets the delegate's answer.
     */
    @Override
    public <T> T unwrap(final Class<T> iface) throws SQLException {
        return dataSource.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(final Class<?> iface) throws SQLException {
        return dataSource.isWrapperFor(iface);
    }

    /**
     * The key is the delegate's, so this wrapper and the source it wraps report the same identity
     * key.
     */
    @Override
    public long getIdentityKey() {
        return dataSource.getIdentityKey();
    }
}
