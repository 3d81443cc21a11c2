/*
 * Declares a DataSource that hands out ExtendedConnection objects and adds per-thread connection
 * allocation, keyed listener registration, usage statistics, maintenance and schema lookups. Most
 * database work goes through callback methods: the caller passes SQL plus a consumer or function
 * that binds parameters or reads results, and the implementation runs it on a connection it
 * obtains itself. The default methods are thin wrappers. Each passes a lambda to tryExecute or
 * execute that calls the matching method on the supplied ExtendedConnection, then narrows the
 * caught exceptions back to the caller's declared checked types.
 */
package nl.ixvodex.sql;

import java.io.File;
import java.io.Reader;
import java.sql.SQLException;

import javax.sql.DataSource;

import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;

/**
 * Because it extends AutoCloseable, an instance can be opened in try-with-resources; close is
 * redeclared below to drop the checked exception.
 */
public interface ExtendedDataSource extends DataSource, AutoCloseable, IdentityKeyProvider {

   /**
    * Interface fields are implicitly public static final, so this one Clasz instance is shared by
    * every implementation and caller of the interface.
    */
   Clasz<ExtendedDataSource> clasz = Clasz.get(ExtendedDataSource.class);

   void testConnection() throws SQLException;

   ExtendedDataSource getLocal();

   void setSqlTimeOutExceptionMillisForCurrentThread(long sqlTimeOutExceptionMillisForCurrentThread);

   void addBeforeGetConnectionListener(Object key, Listener<Thread> listener);

   int removeBeforeGetConnectionListener(Object key);

   void addBeforeCommitListener(Object key, Listener<Thread> listener);

   int removeBeforeCommitListener(Object key);

   void addQueryFinishedListener(Object key, Listener<Thread> listener);

   int removeQueryFinishedListener(Object key);

   /**
    * Redeclares DataSource.getConnection with a covariant return type, so callers receive an
    * ExtendedConnection without a cast.
    */
   ExtendedConnection getConnection() throws SQLException;

   ExtendedConnection getConnection(Thread thread, long durationMillis) throws SQLException;

   void allocateConnectionsToCurrentThread(int count, boolean keepWhenClosingConnection, String key) throws SQLException;

   void deallocateConnectionsFromCurrentThread();

   /**
    * Redeclared without a throws clause, which narrows AutoCloseable.close so that
    * try-with-resources on this type does not force callers to catch Exception.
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

   BlobInputStream getBlobInputStream(long blobId) throws SQLException;

   <E extends Throwable> BlobInputStream getBlobInputStream(String sql, Consumer<ExtendedPreparedStatement, E> consumer) throws SQLException, E;

   <E extends Throwable> Reader getClobReader(String sql, Consumer<ExtendedPreparedStatement, E> consumer) throws SQLException, E;

   <E extends Throwable> void execute(String sql, Consumer<ExtendedPreparedStatement, E> consumer) throws SQLException, E;

   <E extends Throwable> void execute(String sql, BiConsumer<ExtendedConnection, ExtendedPreparedStatement, E> consumer) throws SQLException, E;

   <T, E extends Throwable> T tryExecute(String sql, BiFunction<ExtendedConnection, ExtendedPreparedStatement, T, E> function) throws SQLException, E;

   <T, E extends Throwable> T tryExecute(String sql, Function<ExtendedPreparedStatement, T, E> function) throws SQLException, E;

   <T, E extends Throwable> T parse(String sql, Function<ExtendedResultSet, T, E> function) throws SQLException, E;

   <T, E1 extends Throwable, E2 extends Throwable> T parse(String sql,
                                                           Consumer<ExtendedPreparedStatement, E1> consumer,
                                                           Function<ExtendedResultSet, T, E2> function) throws SQLException, E1, E2;

   <E1 extends Throwable, E2 extends Throwable> void executeQuery(String sql,
                                                                  Consumer<ExtendedPreparedStatement, E1> consumer,
                                                                  Consumer<ExtendedResultSet, E2> rsConsumer) throws SQLException, E1, E2;

   <E extends Throwable> void executeQuery(String sql, Consumer<ExtendedResultSet, E> rsConsumer) throws SQLException, E;

   <E extends Throwable> void execute(Consumer<ExtendedConnection, E> consumer) throws SQLException, E;

   <T, E extends Throwable> T tryExecute(Function<ExtendedConnection, T, E> function) throws SQLException, E;

   <E1 extends Throwable, E2 extends Throwable> void upsert(String selectSql, Predicate<ExtendedPreparedStatement, E1> predicate, String insertSql, Consumer<ExtendedPreparedStatement, E2>consumer) throws SQLException, E1, E2;

   void commit(String description) throws SQLException;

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

   boolean hasAtLeastVersion(int majorVersion, int minorVersion);

   int getIssuedConnectionCount();

   String getIndexName(String tableName, boolean unique, String... columnNames) throws SQLException;

   String[] getIndexNames(String tableName) throws SQLException;

   String[] getPrimaryKey(String tableName) throws SQLException;

   Box<String, String[]> getForeignKey(String tableName, String... columnNames) throws SQLException;

   boolean tableExists(String name) throws SQLException;

   /**
    * Falls back to tableExists, so unless an implementation overrides this, a view is reported
    * only if tableExists itself reports it.
    */
   default boolean tableOrViewExists(String name) throws SQLException {
      return tableExists(name);
   }

   ServerConnectionInfos getServerConnectionsInfos() throws SQLException;

   boolean isReconnecting();

   boolean isRestartPossible(Consumer<Throwable, RuntimeException> poolCloser);

   double getAverageBytesPerSecondSince(long beginTime);

   void resetAverageBytesPerSecond();

   long getConnectionAcquireNanos();

   long getConnectingToServerNanos();

   long getTotalByteReadCount();

   long getTotalQueryNanos();

   long getTotalQueryCount();

   long getTotalQueryRowCount();

   long getLogQueryMinimalExecutionMillis();

   void setLogQueryMinimalExecutionMillis(long logQueryMinimalExecutionMillis);

   void logInfo();

   String getIssuedAndPreAllocatedConnectionsInfo();

   long getCurrentServerTime() throws SQLException;

   void refreshTableModificationTimesNow() throws SQLException;

   long getTableModificationTime(String tableName) throws SQLException;

   long getToleranceMillis();

   /**
    * Returns null unless an implementation overrides it, so callers must be ready for null.
    */
   default File getFile() {
      return null;
   }

   @SuppressWarnings("unchecked")
   default<T, E extends Throwable> T parseSingleRow(String sql, Function<ExtendedResultSet, T, E> function, T defaultValue) throws SQLException, E {
      // The lambda can throw both SQLException and E, but Function has only one exception type
      // parameter, so the exception type of this tryExecute call is inferred as a common
      // supertype; the catch clauses below narrow it back to the declared SQLException and E.
      try {
         return tryExecute(connection -> connection.parseSingleRow(sql, function, defaultValue));
      } catch (SQLException | RuntimeException e) {
         // SQLException and unchecked exceptions are rethrown first and unchanged, so they never
         // reach the cast below.
         throw e;
      } catch (Exception e) {
         // any other checked exception can only come from the function
         throw (E) e;
      } catch (Throwable e) {
         // Whatever is left is cast to Error and rethrown, so an Error raised inside the callback,
         // such as OutOfMemoryError, passes through untouched.
         throw (Error) e;
      }
   }

   @SuppressWarnings("unchecked")
   default<T, E1 extends Throwable, E2 extends Throwable> T parseSingleRow(String sql, Consumer<ExtendedPreparedStatement, E1> consumer, Function<ExtendedResultSet, T, E2> function, T defaultValue) throws SQLException, E1, E2 {
      try {
         // Example: if the consumer throws an IOException while binding parameters, it leaves
         // tryExecute, is caught by the Exception clause and rethrown; the cast to E1 is erased at
         // run time, so the same IOException object reaches the caller even when it was declared
         // as E2.
         return tryExecute(connection -> connection.parseSingleRow(sql, consumer, function, defaultValue));
      } catch (SQLException | RuntimeException e) {
         throw e;
      } catch (Exception e) {
         // rethrown unchanged, it comes from the consumer or the function
         throw (E1) e;
      } catch (Throwable e) {
         throw (Error) e;
      }
   }

   @SuppressWarnings("unchecked")
   default <T, E1 extends Throwable, E2 extends Throwable> T parseBlob(String sql,
                                                                       Consumer<ExtendedPreparedStatement, E1> consumer,
                                                                       Function<BlobInputStream, T, E2> function) throws SQLException, E1, E2 {
      try {
         // The work is delegated to parseBlob on the connection that tryExecute supplies, and its
         // result is returned; the exception handling matches parseSingleRow.
         return tryExecute(connection -> connection.parseBlob(sql, consumer, function));
      } catch (SQLException | RuntimeException e) {
         throw e;
      } catch (Exception e) {
         // rethrown unchanged, it comes from the consumer or the function
         throw (E1) e;
      } catch (Throwable e) {
         throw (Error) e;
      }
   }

   @SuppressWarnings("unchecked")
   default <E1 extends Throwable, E2 extends Throwable> void consumeBlob(String sql,
                                                                         Consumer<ExtendedPreparedStatement, E1> consumer,
                                                                         Consumer<BlobInputStream, E2> function) throws SQLException, E1, E2 {
      try {
         // Uses execute rather than tryExecute because nothing is returned; the exceptions are
         // narrowed the same way as in parseBlob.
         execute(connection -> connection.consumeBlob(sql, consumer, function));
      } catch (SQLException | RuntimeException e) {
         throw e;
      } catch (Exception e) {
         // rethrown unchanged, it comes from one of the consumers
         throw (E1) e;
      } catch (Throwable e) {
         throw (Error) e;
      }
   }

   default int getInt(String sql) throws SQLException {
      // No catch clauses are needed here because the lambda throws only SQLException, which
      // tryExecute already declares.
      return tryExecute(connection -> connection.getInt(sql));
   }

   @SuppressWarnings("unchecked")
   default <E extends Throwable> int getInt(String sql, Consumer<ExtendedPreparedStatement, E> consumer) throws SQLException, E {
      try {
         // Delegates to getInt on the supplied connection with the same consumer; the try block
         // exists only to restore E, as in parseSingleRow.
         return tryExecute(connection -> connection.getInt(sql, consumer));
      } catch (SQLException | RuntimeException e) {
         // A SQLException thrown by the consumer is caught here rather than by the Exception
         // clause, since the first matching clause wins; either way it reaches the caller as the
         // same object.
         throw e;
      } catch (Exception e) {
         throw (E) e;
      } catch (Throwable e) {
         throw (Error) e;
      }
   }

   default long getLong(String sql) throws SQLException {
      // Like getInt(String), the value from the connection's getLong is returned as is by
      // tryExecute, with no exception narrowing needed.
      return tryExecute(connection -> connection.getLong(sql));
   }

   @SuppressWarnings("unchecked")
   default <E extends Throwable> long getLong(String sql, Consumer<ExtendedPreparedStatement, E> consumer) throws SQLException, E {
      try {
         // Same pattern as getInt with a consumer: the consumer binds parameters on the
         // connection's statement and E is restored by the catch clauses.
         return tryExecute(connection -> connection.getLong(sql, consumer));
      } catch (SQLException | RuntimeException e) {
         throw e;
      } catch (Exception e) {
         throw (E) e;
      } catch (Throwable e) {
         throw (Error) e;
      }
   }

   default String getString(String sql) throws SQLException {
      // Returns whatever the connection's getString yields; any null or empty-result behaviour is
      // decided there, not here.
      return tryExecute(connection -> connection.getString(sql));
   }

   @SuppressWarnings("unchecked")
   default <E extends Throwable> String getString(String sql, Consumer<ExtendedPreparedStatement, E> consumer) throws SQLException, E {
      try {
         // Same exception narrowing as getLong with a consumer, with a String result.
         return tryExecute(connection -> connection.getString(sql, consumer));
      } catch (SQLException | RuntimeException e) {
         throw e;
      } catch (Exception e) {
         throw (E) e;
      } catch (Throwable e) {
         throw (Error) e;
      }
   }

   MemoryResultSetMetaData getTableMetaData(String tableName) throws SQLException;
}
