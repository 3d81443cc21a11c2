package nl.ixvodex.util.sql;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.TimeZone;

import javax.sql.DataSource;

import nl.ixvodex.util.Period;

/**
 * Data source extended with per-thread connection allocation, blob access, schema queries and
 * query statistics. Being AutoCloseable lets try-with-resources call close().
 */
public interface ExtendedDataSource extends DataSource, AutoCloseable {
    /**
     * Narrows the return type, so callers get an ExtendedConnection without casting.
     */
    @Override
    ExtendedConnection getConnection() throws SQLException;

    ExtendedConnection getConnection(Thread thread) throws SQLException;

    void allocateConnectionsToCurrentThread(int nConnections) throws SQLException;

    void deallocateConnectionsFromCurrentThread();

    /**
     * Closes all remaining connections of the pool, none can be reallocated after this call, and no new connections can be created.
     */
    @Override
    void close() throws SQLException;

    /**
     * Only for embedded data sources.
     */
    void dropAll() throws SQLException;

    /**
     * Only for embedded data sources.
     *
     * @return true if the DB reuses disk space by default from deleted rows for newly created rows, false otherwise.
     */
    boolean isReusingDiskSpaceDeletedRows();

    /**
     * Shuts down the database to let it repair itself, compact itself, and defragment the free memory. Throws an exception when called if the
     * database does not support this functionality.
     *
     */
    void repairCompactAndDefrag() throws SQLException;

    /**
     * @return progress in range [0-1] of running repairCompactAndDefrag operation, or 1 if not running
     */
    double getRepairCompactAndDefragProgress();

    /**
     * @return true if a repairCompactAndDefrag operation is running at the moment and not finished yet
     */
    boolean isRepairCompactAndDefragRunning();

    /**
     *
     * @return the used amount of database space in bytes
     */
    long getSize() throws SQLException;

    /**
     *
     * @return the maximal amount of bytes available to the database
     */
    long getMaxSize() throws SQLException;

    void setSqlPreprocessor(SqlPreprocessor sqlPreprocessor);

    String getDatabaseTypeName();

    SqlPreprocessor getSqlPreprocessor();

    ExecuteUpdateListener getExecuteUpdateListener();

    void setExecuteUpdateListener(ExecuteUpdateListener executeUpdateListener);

    boolean isBlobSupported();

    boolean isBlobHandleSupported();

    long getBlobSize(long blobHandle) throws SQLException;

    InputStream getBlobInputStream(long blobHandle) throws SQLException;

    /**
     * @return the database timezone
     */
    TimeZone getTimeZone();

    /**
     * @return the supported time stamps, for SQL Server 100ns (=0.0001 sec), Postgis 1us (=0.000001 sec)
     */
    Period getSupportedTimeStampPeriod();

    /**
     *
     * @return the connection string
     */
    String getUrl();

    int getOpenConnectionCount();

    /**
     * @return the creation time of the oldest connection that is in use or Long.MAX_VALUE if pool not open or neither in use
     */
    long getOldestOpenConnectionCreationTime();

    int getConnectionCount();

    boolean isEmbedded();

    boolean isBlobInline();

    /**
     * Read only datasources cannot be updated afterwards.
     * @return true if read only
     */
    boolean isReadOnly();

    /**
     *
     * @return the detected database type name, e.g. "H2 31x CEST"
     */
    String getTypeName();

    String getDatabaseProductVersion();

    boolean hasAtLeastVersion(int majorWanted, int minorWanted);

    /**
     * @return true if the rowId keyword can be you used in queries, otherwise the rowId keyword cannot be used in queries
     */
    boolean isRowIdKeywordSupported();

    /**
     * Returns the number of connections issued since start/deserialization.
     */
    int getIssuedConnectionCount();

    boolean isIndexAvailable(String tableName, String indexName, boolean unique) throws SQLException;

    String[] getPrimaryKey(final String tableName) throws SQLException;

    boolean tableExists(String tableName) throws SQLException;

    boolean viewExists(String viewName) throws SQLException;

    /**
     * Tables are checked first, and viewExists is queried only when no table has that name. An
     * SQLException from either call propagates.
     */
    default boolean tableOrViewExists(String tableOrViewName) throws SQLException {
        return tableExists(tableOrViewName) || viewExists(tableOrViewName);
    }

    ServerConnectionInfos getServerConnectionsInfos() throws SQLException;

    double getAverageBytesPerSecondSince(long nanoTimeTaken);

    /**
     * Resets the average bytes per second stats used for calculating {@link #getAverageBytesPerSecondSince(long nanoTimeTaken)}
     */
    void resetAverageBytesPerSecond();

    long getConnectionAcquireNanos();

    long getTotalByteReadCount();

    long getTotalQueryNanos();

    long getTotalQueryCount();

    long getTotalQueryRowCount();

    long getLogQueryMinimalExecutionMillis();

    void setLogQueryMinimalExecutionMillis(long logQueryMinimalExecutionMillis);

    void logInfo();
}
