/*
 * Extends the JDBC DataSource with thread-bound connection allocation, maintenance and size
 * queries, traffic and query statistics, schema lookups, and callback-style helpers that run SQL
 * with a parameter setter and a result parser. Its default methods obtain a connection through
 * tryExecute (or getConnection in consumeBlob) and delegate to the matching ExtendedConnection
 * method, so opening and releasing connections stays with the implementation. Exceptions from the
 * callbacks are typed by the generic parameters E, E1 and E2, and the defaults rethrow with
 * unchecked casts so a checked exception thrown by a callback reaches the caller unchanged.
 */
package nl.ixvodex.sql;

import java.io.File;
import java.io.Reader;
import java.sql.SQLException;

import javax.sql.DataSource;

import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;

public interface ExtendedDataSource extends DataSource, AutoCloseable, IdentityKeyProvider {
    Clasz<ExtendedDataSource> clasz = Clasz.get(ExtendedDataSource.class);

    void testConnection() throws SQLException;

    ExtendedDataSource getLocal();

    @Override
    ExtendedConnection getConnection() throws SQLException;

    ExtendedConnection getConnection(Thread thread, long id) throws SQLException;

    void allocateConnectionsToCurrentThread(int connectionCount, String reason) throws SQLException;

    void deallocateConnectionsFromCurrentThread();

    /**
     * Redeclared without a throws clause, so unlike AutoCloseable.close, callers of close need no
     * exception handling.
     */
    @Override
    void close();

    boolean isReusingDiskSpaceDeletedRows();

    void repairCompactAndDefrag() throws SQLException;

    double getRepairCompactAndDefragProgress();

    boolean isRepairCompactAndDefragRunning();

    long getSize() throws SQLException;

    long getMaxSize() throws SQLException;

    String getDatabaseTypeName();

    boolean isBlobSupported();

    boolean isBlobHandleSupported();

    /**
     * The returned stream reports its length through getBlobSize, which can be -1 when the length
     * is unknown.
     */
    BlobInputStream getBlobInputStream(long id) throws SQLException;

    <E extends Throwable> BlobInputStream getBlobInputStream(String sql, Consumer<ExtendedPreparedStatement, E> parameterSetter) throws SQLException, E;

    <E extends Throwable> Reader getClobReader(String sql, Consumer<ExtendedPreparedStatement, E> parameterSetter) throws SQLException, E;

    <E extends Throwable> void execute(final String sql, final Consumer<ExtendedPreparedStatement, E> parameterSetter) throws SQLException, E;

    <E extends Throwable> void execute(String sql, BiConsumer<ExtendedConnection, ExtendedPreparedStatement, E> parameterSetter) throws SQLException, E;

    <T, E extends Throwable> T tryExecute(String sql, BiFunction<ExtendedConnection, ExtendedPreparedStatement, T, E> executor) throws SQLException, E;

    <T, E extends Throwable> T tryExecute(String sql, Function<ExtendedPreparedStatement, T, E> executor) throws SQLException, E;

    <T, E extends Throwable> T parse(String sql, Function<ExtendedResultSet, T, E> parser) throws SQLException, E;

    <T, E1 extends Throwable, E2 extends Throwable> T parse(String sql, Consumer<ExtendedPreparedStatement, E1> parameterSetter, Function<ExtendedResultSet, T, E2> parser) throws SQLException, E1, E2;

    <E1 extends Throwable, E2 extends Throwable> void executeQuery(String sql, Consumer<ExtendedPreparedStatement, E1> parameterSetter, Consumer<ExtendedResultSet, E2> resultSetHandler)
        throws SQLException, E1, E2;

    <E extends Throwable> void executeQuery(String sql, Consumer<ExtendedResultSet, E> resultSetHandler) throws SQLException, E;

    <E extends Throwable> void execute(Consumer<ExtendedConnection, E> consumer) throws SQLException, E;

    <T, E extends Throwable> T tryExecute(Function<ExtendedConnection, T, E> consumer) throws SQLException, E;

    <E1 extends Throwable, E2 extends Throwable> void upsert(String updateSql, Predicate<ExtendedPreparedStatement, E1> parameterSetter, String insertSql,
             Consumer<ExtendedPreparedStatement, E2> insertParameterSetter) throws SQLException, E1, E2;

    void commit(String sql) throws SQLException;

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

    int getIssuedConnectionCount();

    String getIndexName(String tableName, boolean preferPk, String... columnNames) throws SQLException;

    String[] getIndexNames(String tableName) throws SQLException;

    String[] getPrimaryKey(String tableName) throws SQLException;

    Box<String, String[]> getForeignKey(String pkatName, String... columnNames) throws SQLException;

    boolean tableExists(String tableName) throws SQLException;

    /**
     * By default only tableExists is consulted, so a view is found only if tableExists reports it
     * or an implementation overrides this method.
     */
    default boolean tableOrViewExists(final String tableViewName) throws SQLException {
        return tableExists(tableViewName);
    }

    ServerConnectionInfos getServerConnectionsInfos() throws SQLException;

    boolean isReconnecting();

    boolean isRestartPossible(Consumer<Throwable, RuntimeException> check);

    double getAverageBytesPerSecondSince(long millis);

    void resetAverageBytesPerSecond();

    long getConnectionAcquireNanos();

    long getConnectingToServerNanos();

    long getTotalByteReadCount();

    long getTotalQueryNanos();

    long getTotalQueryCount();

    long getTotalQueryRowCount();

    long getLogQueryMinimalExecutionMillis();

    void setLogQueryMinimalExecutionMillis(long slowQueryMillis);

    void logInfo();

    long getCurrentServerTime() throws SQLException;

    void refreshTableModificationTimesNow() throws SQLException;

    long getTableModificationTime(String tableName) throws SQLException;

    long getToleranceMillis();

    /**
     * No backing file unless an implementation overrides this, so callers must handle null.
     */
    default File getFile() {
        return null;
    }

    default <T, E extends Throwable> T parseSingleRow(final String sql, final Function<ExtendedResultSet, T, E> parser, final T defaultValue)
        throws SQLException, E {
        // The connection's single-row parse runs inside tryExecute, and defaultValue is passed
        // through to it unchanged.
        try {
            return tryExecute(connection -> connection.parseSingleRow(sql, parser, defaultValue));
        } catch (final SQLException | RuntimeException e) {
            // Type variables are erased, so these casts check nothing at run time: SQLException,
            // runtime and checked exceptions all leave unchanged while the compiler treats them as
            // E.
            throw (E) e;
        } catch (final Exception e) {
            throw (E) e;
        } catch (final Throwable e) {
            // Only throwables that are not Exceptions get here, and they are rethrown as Error.
            throw (Error) e;
        }
    }

    default <T, E1 extends Throwable, E2 extends Throwable> T parseSingleRow(final String sql, final Consumer<ExtendedPreparedStatement, E1> consumer,
        final Function<ExtendedResultSet, T, E2> parser, final T defaultValue) throws SQLException, E1, E2 {
        try {
            return tryExecute(connection -> connection.parseSingleRow(sql, consumer, parser, defaultValue));
        } catch (final SQLException | RuntimeException e) {
            // Same erased rethrow as above, typed as E1; a parser exception (E2) leaves through
            // the same cast, because the cast checks nothing at run time.
            throw (E1) e;
        } catch (final Exception e) {
            try {
                throw (E1) e;
            } catch (final ClassCastException e1) {
                throw (E1) e;
            }
        } catch (final Throwable e) {
            throw (Error) e;
        }
    }

    default <T, E1 extends Throwable, E2 extends Throwable> T parseBlob(final String sql,
        final Consumer<ExtendedPreparedStatement, E1> parameterSetter, final Function<BlobInputStream, T, E2> parser) throws SQLException, E1, E2 {
        try {
            return tryExecute(connection ->
                connection.parseBlob(sql, parameterSetter, blobInputStream -> {
                    try {
                        return parser.apply(blobInputStream);
                    } catch (final Throwable t) {
                        throw ExceptionUtils.sneakyThrow(t);
                    }
                })
            );
        } catch (final SQLException | RuntimeException e) {
            // An exception from the connection or from the wrapped parser arrives here and is
            // rethrown typed as E1 through the same erased cast.
            throw (E1) e;
        } catch (final Exception e) {
            try {
                throw (E1) e;
            } catch (final ClassCastException e1) {
                throw (E1) e;
            }
        } catch (final Throwable e) {
            throw (Error) e;
        }
    }

    default <E1 extends Throwable, E2 extends Throwable> void consumeBlob(final String sql,
                                                                                final Consumer<ExtendedPreparedStatement, E1> parameterSetter,
                                                                                final Consumer<BlobInputStream, E2> consumer) throws SQLException, E1, E2 {
        // Unlike the other defaults, this takes a connection directly; try-with-resources closes
        // it after the consumer returns or throws.
        try (ExtendedConnection connection = getConnection()) {
            connection.consumeBlob(sql, parameterSetter, consumer);
        } catch (final SQLException | RuntimeException e) {
            throw (E1) e;
        } catch (final Exception e) {
            try {
                throw (E1) e;
            } catch (final ClassCastException e1) {
                throw (E1) e;
            }
        } catch (final Throwable e) {
            throw (Error) e;
        }
    }
    default int getInt(final String sql) throws SQLException {
        // tryExecute returns the generic type, so the result is cast to Integer and then unboxed
        // to int.
        return (Integer) tryExecute(connection -> connection.getInt(sql));
    }

    default <E extends Throwable> int getInt(final String sql, final Consumer<ExtendedPreparedStatement, E> parameterSetter) throws SQLException, E {
        try {
            // An exception from parameterSetter comes back through tryExecute and is rethrown
            // typed as E by the catch clauses below.
            return (Integer) tryExecute(connection -> connection.getInt(sql, parameterSetter));
        } catch (final SQLException | RuntimeException e) {
            throw (E) e;
        } catch (final Exception e) {
            throw (E) e;
        } catch (final Throwable e) {
            throw (Error) e;
        }
    }

    default long getLong(String sql) throws SQLException {
        // Same cast and unboxing as getInt, with Long.
        return (Long) tryExecute(connection -> connection.getLong(sql));
    }

    default <E extends Throwable> long getLong(String sql, Consumer<ExtendedPreparedStatement, E> parameterSetter) throws SQLException, E {
        try {
            return (Long) tryExecute(connection -> connection.getLong(sql, parameterSetter));
        } catch (final SQLException | RuntimeException e) {
            throw (E) e;
        } catch (final Exception e) {
            throw (E) e;
        } catch (final Throwable e) {
            throw (Error) e;
        }
    }

    default String getString(String sql) throws SQLException {
        // No cast is needed here because T is inferred as String.
        return tryExecute(connection -> connection.getString(sql));
    }

    default <E extends Throwable> String getString(String sql, Consumer<ExtendedPreparedStatement, E> parameterSetter) throws SQLException, E {
        try {
            return tryExecute(connection -> connection.getString(sql, parameterSetter));
        } catch (final SQLException | RuntimeException e) {
            throw (E) e;
        } catch (final Exception e) {
            throw (E) e;
        } catch (final Throwable e) {
            throw (Error) e;
        }
    }

    MemoryResultSetMetaData getTableMetaData(String tableName) throws SQLException;


}
