/*
 * Keeps time series blobs as rows of a database table and mirrors each row's lookup data in two
 * local cache files, so a start need not read every row from the database. The pool cache file
 * holds the registry of time series groups, the pool of periods, the per-group row counts, the
 * highest cached localIntId and the expected byte length of the row cache. The row cache file
 * holds one fixed-layout record per row, which points to its group and period by index. init()
 * opens or rebuilds the cache and appends rows newer than the highest cached id. continueScan()
 * then replays the cache to a callback and reads rows added since, and only after that do get,
 * scanFull, addAll, loadBytes and close accept calls. Row reads are batched into localIntId ranges
 * by searchRows, and close() writes the pool cache that lets the next start reuse the row cache.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Pool;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.libx.firebird.FirebirdExtendedConnection;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

/**
 * Many public methods are synchronized on this instance because they share the open row cache
 * stream, the pools, the counters and the prepared statements; scanFull, getExpiredBytesCount,
 * removeExpired, clearCacheFiles, updateSynchLevelsAndExpiryTimes, getModifierLocalIntIds and
 * findModifierLocalIntIds touch the same state without taking that lock themselves.
 */
public class TimeSeriesTable implements TimeSeriesBlobsStorage {
    private static final Logger log = Logger.getLogger(TimeSeriesTable.class);
    /**
     * Largest gap between two consecutive requested localIntIds that searchRows still covers with
     * one range query; a larger gap starts a new query. Set to 5 for a Firebird connection and 34
     * otherwise, and never changed after construction.
     */
    private final int executeQueryDurationDividedByMoveNextDuration;
    /**
     * Span of localIntIds after which searchRows closes the current range query even when the ids
     * lie close together, which bounds the rows one BETWEEN query can return; 20 for Firebird,
     * 5000 otherwise.
     */
    private int maxNumberOfRowsPerQuery;
    /**
     * These three counters are reset at the start of get and scanFull and raised by
     * scanBetweenIntIdRange: one per range query run, one per returned row that matched a
     * requested id, and one per returned row that did not.
     */
    private long executeQueryCount = 0;
    private long skippedRowsCount = 0;
    private long readRowsCount = 0;
    /**
     * Creator ids of every row inserted through addRow. A database scan with onlyExternal set
     * skips rows of these creators, because addRow has already put them in the row cache; the set
     * is emptied once a scan has moved past the last locally inserted id.
     */
    private Set addedSystemActivityIds = new HashSet();
    /**
     * Hands out and frees localIntIds. Its next id must stay above every cached id, which
     * readPoolCache checks before reusing a cache and several asserts check again.
     */
    private LocalIntIdManager localIntIdManager;

    /**
     * Used in log messages and toString; the SQL strings spell the table name out, so changing
     * this value alone does not change the table that is queried.
     */
    public static final String TABLE_NAME = "TimeSeries";

    /**
     * Column names looked up once with findColumn in the constructor; the resulting positions are
     * kept in the matching *Column fields.
     */
    private static final String CREATOR_TASK_RUN_ID_COLUMN_NAME = "creatorTaskRunId";
    private static final String BLOB_ID_COLUMN_NAME = "blobId";
    private static final String MODIFIER_ID_COLUMN_NAME = "modifierId";
    private static final String SAMPLE_ID_COLUMN_NAME = "sampleId";
    private static final String MODULE_INSTANCE_ID_COLUMN_NAME = "moduleInstanceId";
    private static final String PARAMETER_ID_COLUMN_NAME = "parameterId";
    private static final String LOCATION_ID_COLUMN_NAME = "locationId";
    private static final String BEGIN_TIME_COLUMN_NAME = "beginTime";
    private static final String END_TIME_COLUMN_NAME = "endTime";
    private static final String TIME_SERIES_TYPE_COLUMN_NAME = "timeSeriesType";
    private static final String ENSEMBLE_MEMBER_ID_COLUMN_NAME = "ensembleMemberId";
    private static final String BLOB_COLUMN_NAME = "blob";
    private static final String BLOB_SIZE_COLUMN_NAME = "blobSize";
    private static final String CREATION_TIME_COLUMN_NAME = "creationTime";
    private static final String SYNCH_LEVEL_COLUMN_NAME = "synchLevel";
    private static final String EXPIRY_TIME_COLUMN_NAME = "expiryTime";
    private static final String LOCAL_INT_ID_COLUMN_NAME = "localIntId";
    private static final String LOCAL_AVAILABLE_TIME_COLUMN_NAME = "localAvailableTime";
    private static final String VALUE_TYPE_COLUMN_NAME = "valueType";
    private static final String TIME_STEP_ID_COLUMN_NAME = "timeStepId";
    private static final String EXTERNAL_FORECASTING_START_TIME_COLUMN_NAME = "externalForecastingStartTime";
    private static final String CONSTANT_FLAG_COLUMN_NAME = "constantFlag";
    private static final String MAX_VALUE_COLUMN_NAME = "maxValue";


    /**
     * Columns needed to turn a row into a blob but not held in the row cache; get, scanFull and
     * the byte loaders select only these, since the group and period already come from the cached
     * LocalIntIdList.
     */
    private static final String NON_CACHED_COLUMNS = "localIntId, creatorTaskRunId, blobId, modifierId, "
            + "sampleId, taskRunId, blob, blobSize, "
            + "creationTime, synchLevel, expiryTime, localAvailableTime,"
            + "externalForecastingStartTime, "
            + "constantFlag, maxValue";
    /**
     * Columns that identify a row's time series group and period; the row cache keeps them as a
     * group index and a period index instead of as text.
     */
    private static final String CACHED_COLUMNS = "locationId, moduleInstanceId, parameterId, ensembleMemberId, beginTime, endTime,"
            + " timeSeriesType, valueType, timeStepId";

    /**
     * The non-cached columns come first, so their positions are the same in SQL_SELECT_ALL, the
     * all-columns range query and the non-cached range query; that is why the column indexes found
     * on SQL_SELECT_ALL also work on the result sets of the non-cached query.
     */
    private static final String ALL_COLUMNS = NON_CACHED_COLUMNS + ", " + CACHED_COLUMNS;
    /**
     * Run only through insertRowStatement, both to learn the column positions and as the updatable
     * cursor on which addRow inserts new rows.
     */
    private static final String SQL_SELECT_ALL = "SELECT " + ALL_COLUMNS + " FROM TimeSeries";
    /**
     * Both BETWEEN bounds are inclusive; with equal bounds it fetches a single row, as
     * getDatabaseLocalAvailableTime does.
     */
    private static final String SQL_NON_CACHED_COLUMNS_BETWEEN_LOCAL_INT_IDS = "SELECT " + NON_CACHED_COLUMNS
            + " FROM TimeSeries WHERE " + "localIntId BETWEEN ? AND ? ";
    /**
     * Sets the synch level and expiry time of one row and stamps its local available time; the
     * parameters are bound in that order by updateSynchLevelsAndExpiryTimes.
     */
    private static final String SQL_UPDATE_SYNC_LEVEL_AND_EXPIRY_TIME = "UPDATE TimeSeries SET " + SYNCH_LEVEL_COLUMN_NAME + " = ?, " +
            EXPIRY_TIME_COLUMN_NAME + " = ?, " + LOCAL_AVAILABLE_TIME_COLUMN_NAME + " = ?  WHERE " + LOCAL_INT_ID_COLUMN_NAME + " = ?";
    /**
     * Used by scan, one block of 10000 localIntIds at a time, so a full rebuild never asks for the
     * whole table in one result set.
     */
    private static final String SQL_ALL_COLUMNS_BETWEEN_LOCAL_INT_IDS = "SELECT " + ALL_COLUMNS +
            " FROM TimeSeries WHERE localIntId BETWEEN ? AND ? ";
    /**
     * Lists every localIntId from a lower bound on; getLocalIntIdsPerTenThousand reduces these to
     * the blocks that scan has to query.
     */
    private static final String SQL_LOCAL_INT_ID_COLUMN_AVAILABLE_ROWS = "SELECT localIntId FROM TimeSeries WHERE localIntId >= ? ";
    /**
     * All blob ids of one creator; newBlobId takes the highest of them to find the next free id.
     */
    private static final String SQL_FOR_SINGLE_CREATOR = "SELECT blobId FROM TimeSeries WHERE creatorTaskRunId = ?";
    /**
     * The modifier id is stored as text, so getModifierLocalIntIds binds it as a string.
     */
    private static final String SQL_FIND_MODIFIER_LOCAL_INT_IDS =
            "SELECT localIntId FROM TimeSeries WHERE creatorTaskRunId = ? AND modifierId = ?";

    /**
     * Positions of the columns in SQL_SELECT_ALL, filled in by the constructor; because of the
     * column order described above they are valid for all three SELECT statements.
     */
    private final int creatorTaskRunIdColumn;
    private final int blobIdColumn;
    private final int modifierIdColumn;
    private final int sampleIdColumn;
    private final int moduleInstanceIdColumn;
    private final int parameterIdColumn;
    private final int locationIdColumn;
    private final int beginTimeColumn;
    private final int endTimeColumn;
    private final int timeSeriesTypeColumn;
    private final int ensembleMemberIdColumn;
    private final int blobColumn;
    private final int blobSizeColumn;
    private final int creationTimeColumn;
    private final int synchLevelColumn;
    private final int expiryTimeColumn;
    private final int localIntIdColumn;
    private final int localAvailableTimeColumn;
    private final int valueTypeColumn;
    private final int timeStepIdColumn;
    private final int externalForecastingStartTimeColumn;
    private final int constantFlagColumn;
    private final int maxValueColumn;

    /**
     * Owned by this table: close() closes it along with the prepared statements.
     */
    private final ExtendedConnection connection;
    private void logDebug(String msg) {
        log.debug(msg);
    }

    /**
     * Highest localIntId written to the row cache, or -1 when the cache holds no rows; init
     * appends database rows starting one above it, and removeExpired recomputes it from the rows
     * it keeps.
     */
    private int maxCachedLocalIntId = -1;
    /**
     * Highest localIntId any scan has delivered; continueScan reads the database starting one
     * above it, so each call only sees rows that are new since the previous scan.
     */
    private int maxFoundExternalLocalIntId = -1;
    /**
     * Highest localIntId inserted by addRow; each later insert must have a larger id, and
     * clearCacheFiles sets it back to -1.
     */
    private int lastLocalAddedLocalIntId = -1;
    /**
     * Updatable, forward-only and limited to one row; addAll uses its result set to insert rows.
     */
    private final ExtendedPreparedStatement insertRowStatement;
    /**
     * Reads full rows by localIntId range while the row cache is being built or extended.
     */
    private final ExtendedPreparedStatement allColumnsBetweenLocalIntIdsStatement;
    /**
     * Reads the non-cached columns by localIntId range for get, scanFull, the byte loaders and the
     * single-row database check.
     */
    private final ExtendedPreparedStatement nonCachedColumnsBetweenLocalIntIdsStatement;
    private final ExtendedPreparedStatement writableNonCachedColumnsBetweenLocalIntIdsStatement;
    /**
     * Executed once per saved blob by updateSynchLevelsAndExpiryTimes.
     */
    private final ExtendedPreparedStatement updateSynchLevelAndExpiryTimeStatement;
    private final ExtendedPreparedStatement localIntIdsAvailableStatement;
    private final ExtendedPreparedStatement findSingleCreatorStatement;
    private final ExtendedPreparedStatement findModifierLocalIntIdsStatement;

    private boolean debugEnabled = true;
    /**
     * Time at which the expired byte count was last computed; getExpiredBytesCount returns the
     * stored count for six hours after it.
     */
    private long lastTimeCalculationExpiredBytesCount = Long.MIN_VALUE;
    /**
     * Bytes taken by cached rows whose expiry time has passed, as computed by the last cache scan;
     * removeExpired and clearCacheFiles set it back to 0.
     */
    private long expiredBytesCount = 0;
    /**
     * Latest local available time among cached rows; stored in the pool cache next to the highest
     * cached id.
     */
    private long maxCachedLocalAvailableTime = Long.MIN_VALUE;
    /**
     * Length of the row cache file as recorded in the pool cache; openCacheFiles truncates a
     * longer file back to it, and readPoolCache refuses a shorter one.
     */
    private long rowCacheSize = 0;
    /**
     * Shares one Period instance per distinct period; the row cache stores a row's period as its
     * index in this pool, so the pool and the row cache must be written and read together.
     */
    private Pool periodPool = null;
    /**
     * Registry of time series groups; the row cache stores a row's group as its index here, and
     * rowCacheCounts is indexed the same way.
     */
    private TimeSeriesGroups timeSeriesGroups = null;
    /**
     * Number of cached rows per group index; it may be shorter than the group registry until
     * incrementRowCacheCounts or createPoolCache grows it.
     */
    private int[] rowCacheCounts = null;
    /**
     * Total number of records in the row cache; scanRowCache reads exactly this many and treats
     * any extra byte as corruption.
     */
    private int rowCacheBlobCount = 0;

    /**
     * Puts every field that the pool cache persists back to the state of an empty cache, with a
     * fresh period pool and group registry. Used at construction and when init finds no usable
     * pool cache.
     */
    private void resetPoolCacheFields() {
        expiredBytesCount = 0;
        maxCachedLocalAvailableTime = Long.MIN_VALUE;
        maxCachedLocalIntId = -1;
        rowCacheSize = 0;
        periodPool = new Pool(1000);
        timeSeriesGroups = new TimeSeriesGroups();
        rowCacheCounts = IntArrayUtils.EMPTY_ARRAY;
        rowCacheBlobCount = 0;
    }

    /**
     * Next blob id per creator descriptor, so repeated newBlobId calls for the same creator skip
     * the database query.
     */
    private transient Map newBlobIdPerCreatorSystemActivityIdCache = new HashMap(100);
    /**
     * Both cache files live in the cache directory passed to the constructor, under fixed names.
     */
    private File rowCacheFile;
    private File poolCacheFile;

    /**
     * Buffered append stream on the row cache; it is closed and set to null whenever the file is
     * read, and scanRowCache asserts that it is null.
     */
    private DataOutputStream rowCacheOutputStream = null;
    /**
     * init sets this flag and rebuildCacheFiles clears it again; most public methods refuse to run
     * before it is set.
     */
    private boolean initialised = false;
    /**
     * Set by the first cache replay; get, scanFull, addAll, loadBytes, rescan and close require
     * it.
     */
    private boolean cacheScanned = false;
    private TableStorageSystemLog systemLog = new TableStorageSystemLog(log, TABLE_NAME);


    /**
     * Checks the arguments, refuses cache files that are already in use, picks the query batching
     * values for the connection type, prepares all statements and reads the column positions. The
     * cache files are not read until init.
     */
    public TimeSeriesTable(ExtendedConnection connection, File cacheDir, LocalIntIdManager localIntIdManager)
            throws DataStoreException {
        if (connection == null)
            throw new NullPointerException("argument connection");
        if (cacheDir == null)
            throw new IllegalArgumentException("cacheDir == null");
        if (!cacheDir.exists())
            throw new DataStoreException("Cache dir does not exist:" + cacheDir);
        if (localIntIdManager == null)
            throw new IllegalArgumentException("localIntIdManager == null");

        if (debugEnabled) {
            logDebug("intialize TimeSeriesTable storage:" + connection);
        }

        this.connection = connection;
        this.localIntIdManager = localIntIdManager;
        resetPoolCacheFields();
        rowCacheFile = new File(cacheDir, "timeSeries_rowCache.cbin");
        poolCacheFile = new File(cacheDir, "timeSeries_poolCache.cbin");
        // A cache file that is in use means another open instance is working on the same cache
        // directory, so construction stops before anything is written.
        if (FileUtils.isInUse(rowCacheFile))
            throw new DataStoreException("Cache file is in use:" + rowCacheFile);
        if (FileUtils.isInUse(poolCacheFile))
            throw new DataStoreException("Cache file is in use:" + poolCacheFile);


        // The two batching values are chosen once here, per database type; searchRows is the only
        // place that reads them.
        if (connection instanceof FirebirdExtendedConnection) {
            executeQueryDurationDividedByMoveNextDuration = 5;
            maxNumberOfRowsPerQuery = 20;
        } else {
            executeQueryDurationDividedByMoveNextDuration = 34;
            maxNumberOfRowsPerQuery = 5000;
        }
        try {
            // Limited to one row, this query stays cheap, since it is only run for its column
            // positions and as the cursor that addRow inserts on.
            insertRowStatement = connection.prepareStatement(SQL_SELECT_ALL,
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_UPDATABLE);
            insertRowStatement.setMaxRows(1);
            allColumnsBetweenLocalIntIdsStatement =
                    connection.prepareStatement(SQL_ALL_COLUMNS_BETWEEN_LOCAL_INT_IDS);
            nonCachedColumnsBetweenLocalIntIdsStatement =
                    connection.prepareStatement(SQL_NON_CACHED_COLUMNS_BETWEEN_LOCAL_INT_IDS);
            writableNonCachedColumnsBetweenLocalIntIdsStatement =
                    connection.prepareStatement(SQL_NON_CACHED_COLUMNS_BETWEEN_LOCAL_INT_IDS,
                            ResultSet.TYPE_FORWARD_ONLY,
                            ResultSet.CONCUR_UPDATABLE);
            updateSynchLevelAndExpiryTimeStatement = connection.prepareStatement(SQL_UPDATE_SYNC_LEVEL_AND_EXPIRY_TIME);
            localIntIdsAvailableStatement =
                    connection.prepareStatement(SQL_LOCAL_INT_ID_COLUMN_AVAILABLE_ROWS);
            findSingleCreatorStatement =
                    connection.prepareStatement(SQL_FOR_SINGLE_CREATOR);
            findModifierLocalIntIdsStatement =
                    connection.prepareStatement(SQL_FIND_MODIFIER_LOCAL_INT_IDS);
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }

        try {
            // findColumn needs a result set, so the one-row query is run and closed straight after
            // the lookups.
            ResultSet resultSet = insertRowStatement.executeQuery();

            try {
                // A missing column makes findColumn throw; that is reported as a
                // DataStoreException naming the table.
                creatorTaskRunIdColumn = resultSet.findColumn(CREATOR_TASK_RUN_ID_COLUMN_NAME);
                blobIdColumn = resultSet.findColumn(BLOB_ID_COLUMN_NAME);
                modifierIdColumn = resultSet.findColumn(MODIFIER_ID_COLUMN_NAME);
                sampleIdColumn = resultSet.findColumn(SAMPLE_ID_COLUMN_NAME);
                moduleInstanceIdColumn = resultSet.findColumn(MODULE_INSTANCE_ID_COLUMN_NAME);
                parameterIdColumn = resultSet.findColumn(PARAMETER_ID_COLUMN_NAME);
                locationIdColumn = resultSet.findColumn(LOCATION_ID_COLUMN_NAME);
                beginTimeColumn = resultSet.findColumn(BEGIN_TIME_COLUMN_NAME);
                endTimeColumn = resultSet.findColumn(END_TIME_COLUMN_NAME);
                timeSeriesTypeColumn = resultSet.findColumn(TIME_SERIES_TYPE_COLUMN_NAME);
                ensembleMemberIdColumn = resultSet.findColumn(ENSEMBLE_MEMBER_ID_COLUMN_NAME);
                blobColumn = resultSet.findColumn(BLOB_COLUMN_NAME);
                blobSizeColumn = resultSet.findColumn(BLOB_SIZE_COLUMN_NAME);
                creationTimeColumn = resultSet.findColumn(CREATION_TIME_COLUMN_NAME);
                synchLevelColumn = resultSet.findColumn(SYNCH_LEVEL_COLUMN_NAME);
                expiryTimeColumn = resultSet.findColumn(EXPIRY_TIME_COLUMN_NAME);
                localIntIdColumn = resultSet.findColumn(LOCAL_INT_ID_COLUMN_NAME);
                localAvailableTimeColumn = resultSet.findColumn(LOCAL_AVAILABLE_TIME_COLUMN_NAME);
                valueTypeColumn = resultSet.findColumn(VALUE_TYPE_COLUMN_NAME);
                timeStepIdColumn = resultSet.findColumn(TIME_STEP_ID_COLUMN_NAME);
                externalForecastingStartTimeColumn = resultSet.findColumn(EXTERNAL_FORECASTING_START_TIME_COLUMN_NAME);
                constantFlagColumn = resultSet.findColumn(CONSTANT_FLAG_COLUMN_NAME);
                maxValueColumn = resultSet.findColumn(MAX_VALUE_COLUMN_NAME);
            } finally {
                resultSet.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException("Error finding columns in" + TABLE_NAME, e);
        }
    }

    /**
     * Delegates to the id manager; the lock keeps id creation in step with addRow's rule that
     * inserted ids keep rising.
     */
    public synchronized int createLocalIntId() {
        return localIntIdManager.createLocalIntId();
    }

    /**
     * Delegates to the id manager without taking this instance's lock.
     */
    public void freeLocalIntId(int localIntId) {
        localIntIdManager.freeLocalIntId(localIntId);
    }

    /**
     * Returns the next free blob id for a creator. On the first request it queries every blob id
     * of that creator and takes one above the highest, or 0 when the creator has none; for ids 0,
     * 1 and 4 it returns 5 and caches 6, so the next call returns 6 with no query. A blob id that
     * is not an integer makes parseInt throw an unchecked NumberFormatException.
     */
    public synchronized int newBlobId(SystemActivityDescriptor creatorSystemActivityDescriptor)
            throws DataStoreException {
        int res;
        Integer intObject = (Integer) newBlobIdPerCreatorSystemActivityIdCache.get(creatorSystemActivityDescriptor);
        if (intObject == null) {
            try {
                res = 0;
                findSingleCreatorStatement.setString(1, creatorSystemActivityDescriptor.getId());
                ResultSet resultSet = (ResultSet) (findSingleCreatorStatement.executeQuery());
                try {
                    // Every row of the creator is read, because the rows come back in no
                    // particular order.
                    while (resultSet.next()) {
                        String blobIdString = resultSet.getString(1);
                        int blobId = Integer.parseInt(blobIdString);
                        if (blobId >= res)
                            res = blobId + 1;
                    }
                } finally {
                    resultSet.close();
                }
            } catch (SQLException e) {
                throw new DataStoreException(e);
            }
        } else {
            res = intObject.intValue();
        }

        // When more than 100 creators are held the whole map is dropped, so the next request for
        // any creator queries the database again.
        if (newBlobIdPerCreatorSystemActivityIdCache.size() > 100)
            newBlobIdPerCreatorSystemActivityIdCache.clear();
        newBlobIdPerCreatorSystemActivityIdCache.put(creatorSystemActivityDescriptor, new Integer(res + 1));
        return res;
    }

    /**
     * Number of cached rows of a group. A group registered after the count array last grew has no
     * slot yet and counts 0; an index of -1 means the group was never registered and is refused.
     */
    public synchronized int countBlobs(TimeSeriesGroup timeSeriesGroup) {
        if (timeSeriesGroup.getIndex() == -1)
            throw new IllegalArgumentException("timeSeriesGroup.getIndex() == -1");
        if (timeSeriesGroup.getIndex() >= rowCacheCounts.length)
            return 0;
        return rowCacheCounts[timeSeriesGroup.getIndex()];
    }

    /**
     * Throws both cache files away and runs init again. With no pool cache left, init resets the
     * cached state and rebuilds the row cache from every table row; cacheScanned keeps its value.
     */
    public synchronized void rebuildCacheFiles(TaskRunDescriptors taskRunDescriptors)
            throws DataStoreException {
        if (!initialised)
            throw new IllegalStateException("First call init()");
        if (rowCacheOutputStream != null) {
            try {
                rowCacheOutputStream.close();
                rowCacheOutputStream = null;
            } catch (IOException e) {
                throw new DataStoreException(e);
            }
        }
        // The append stream is closed first, so the file is not in use when it is deleted.
        deleteCacheFiles();
        // Cleared so that the init call below passes its once-only check.
        initialised = false;
        init(taskRunDescriptors);
    }

    /**
     * Opens the cache files or rebuilds them, appends the database rows above the highest cached
     * id, closes the row cache so scanCache can read it, and marks the task runs that have rows.
     * May run once; rebuildCacheFiles resets the flag to run it again.
     */
    public synchronized void init(TaskRunDescriptors taskRunDescriptors) throws DataStoreException {
        // The flag is set before any work, so an init that fails part way cannot be retried;
        // rebuildCacheFiles is the way to start over.
        if (initialised)
            throw new IllegalStateException("call init() only once");

        initialised = true;

        // Returns false when the pool cache is missing, has another version or the row cache file
        // is missing; a corrupt or mismatching pool cache throws instead, and that exception ends
        // init without a rebuild.
        boolean successful = openCacheFiles();
        if (!successful) {
            // Clears anything read from the rejected pool cache, including maxCachedLocalIntId, so
            // the rebuild below scans the table from id 0.
            resetPoolCacheFields();

            logInfoSystemEvent("Rebuilding time series cache");
            deleteCacheFiles();
            openEmptyRowCache();
        }
        // Scans with onlyExternal false, so rows of every creator are appended.
        updateRowCacheFile(taskRunDescriptors);
        try {
            // Closed so that the file is free for the first scanCache, which reads it and then
            // opens a fresh append stream.
            rowCacheOutputStream.close();
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
        // The row cache keeps no task run ids, so the runs that have rows are asked of the table.
        markTimeSeriesAvailable(taskRunDescriptors);
        // A later continueScan starts just above the rows already in the cache, whether they came
        // from the file or from the scan above.
        maxFoundExternalLocalIntId = maxCachedLocalIntId;
        logDebug(timeSeriesGroups.size() + " time series groups found");
        logDebug(rowCacheBlobCount + " blobs found");
        // New ids must lie above the cache; otherwise a new row could reuse the id of a cached
        // one.
        assert localIntIdManager.getNewLocalIntId() > maxCachedLocalIntId;
        log.debug("NEW LOCAL INT ID " + localIntIdManager.getNewLocalIntId());
    }

    /**
     * Marks each known task run that owns at least one table row; ids of creators that
     * taskRunDescriptors does not know are ignored. The statement is prepared and closed within
     * this call.
     */
    private void markTimeSeriesAvailable(TaskRunDescriptors taskRunDescriptors) throws DataStoreException {
        try {
            ExtendedPreparedStatement statement = connection.prepareStatement(SQL_CREATOR_TASK_RUN_IDS);
            try {
                ExtendedResultSet resultSet = statement.executeQuery();
                try {
                    while (resultSet.next()) {
                        // The query returns each creator id once, so every task run is marked at
                        // most once here.
                        TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(resultSet.getString(1));
                        if (taskRunDescriptor != null) taskRunDescriptor.markTimeSeriesAvailable();
                    }
                } finally {
                    resultSet.close();
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Appends every database row above the highest cached id to the row cache, without handing
     * rows to any outside callback.
     */
    private void updateRowCacheFile(TaskRunDescriptors taskRunDescriptors) throws DataStoreException {
        // The callback cannot throw a checked exception, so its first failure is kept here; later
        // rows are skipped and the failure is thrown after the scan ends.
        final DataStoreException[] ex = new DataStoreException[]{null};
        InternalScanCallBack internalScanCallBack = new InternalScanCallBack() {
            @Override
            public void found(int localIntId, TimeSeriesGroup timeSeriesGroup, Period period,
                              long externalForecastingStartTime, byte taskRunByteHashCode, long expiryTime,
                              long localAvailableTime, long blobSize) {
                // After a failed append nothing more is written, so no later row lands behind a
                // missing one.
                if (ex[0] != null)
                    return;
                try {
                    appendRowCache(rowCacheOutputStream, localIntId, timeSeriesGroup, period, externalForecastingStartTime,
                            taskRunByteHashCode, expiryTime, localAvailableTime, blobSize, periodPool);
                } catch (DataStoreException e) {
                    ex[0] = e;
                }
            }
        };
        try {
            // With an empty cache, -1 + 1 makes the scan start at localIntId 0.
            scan(maxCachedLocalIntId + 1,
                    internalScanCallBack, taskRunDescriptors, false);
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
        // Rethrown only once the scan and its result sets have been closed.
        if (ex[0] != null)
            throw ex[0];
    }

    /**
     * Reads the pool cache, checks that the row cache exists, cuts the row cache back to the
     * length recorded in the pool cache, and opens it for appending. Returns false when a cache
     * has to be rebuilt.
     */
    private boolean openCacheFiles() throws DataStoreException {
        boolean res = readPoolCache();
        if (!res)
            return false;
        if (!rowCacheFile.exists())
            return false;
        // A longer file holds records appended after the pool cache was last written. For example,
        // a recorded 5000 bytes and a 5200-byte file make the last 200 bytes go, so the record
        // count stored with the pool still matches the file.
        if (rowCacheSize < rowCacheFile.length()) {
            logInfoSystemEvent("The local datastore was not closed properly");
            try {
                FileUtils.truncate(rowCacheFile, rowCacheSize);
            } catch (IOException e) {
                throw new DataStoreException(e);
            }
        }

        try {
            assert !FileUtils.isInUse(rowCacheFile);
            // Append mode with a one-million-byte buffer; records reach the file only when the
            // buffer fills or the stream is closed.
            rowCacheOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(rowCacheFile,
                    true), 1000 * 1000));
        } catch (FileNotFoundException e) {
            throw new DataStoreException(e);
        }
        return true;
    }

    /**
     * A missing file is fine; the existence check after each delete catches a file that could not
     * be removed, since File.delete only reports failure through its return value.
     */
    private void deleteCacheFiles() throws DataStoreException {
        poolCacheFile.delete();
        // Throwing here keeps init from building a new cache next to an old one it could not
        // remove.
        if (poolCacheFile.exists())
            throw new DataStoreException("Can not delete invalid cache file: " + poolCacheFile);

        rowCacheFile.delete();
        if (rowCacheFile.exists())
            throw new DataStoreException("Can not delete invalid cache file: " + rowCacheFile);
    }

    /**
     * Replays only the row cache to the callback; nothing is read from the database.
     */
    public synchronized void rescan(final TimeSeriesBlobsStorage.ScanCallBack scanCallBack)
            throws DataStoreException {
        if (!initialised)
            throw new IllegalStateException("First call init()");
        if (!cacheScanned)
            throw new IllegalStateException("First call scan()");
        scanCache(scanCallBack);
    }

    /**
     * Closes the append stream so the file can be read, replays every cached record to the
     * callback while summing the bytes of expired rows and raising maxFoundExternalLocalIntId, and
     * then opens the file for appending again.
     */
    private void scanCache(final TimeSeriesBlobsStorage.ScanCallBack scanCallBack) throws DataStoreException {
        cacheScanned = true;
        // A stream that init has already closed is closed again here; either way the field ends up
        // null, as scanRowCache requires.
        if (rowCacheOutputStream != null) {
            try {
                rowCacheOutputStream.close();
                rowCacheOutputStream = null;
            } catch (IOException e) {
                throw new DataStoreException(e);
            }
        }
        // One point in time for the whole replay, so every record is judged against the same
        // clock.
        final long now = System.currentTimeMillis();

        // The sum starts again from 0 because the replay below visits every cached record.
        expiredBytesCount = 0;
        InternalScanCallBack internalScanCallBack = new InternalScanCallBack() {
            @Override
            public void found(int localIntId, TimeSeriesGroup timeSeriesGroup, Period period,
                              long externalForecastingStartTime, byte taskRunByteHashCode, long expiryTime,
                              long localAvailableTime, long blobSize) {
                // A Long.MIN_VALUE expiry time is never counted as expired here.
                if (expiryTime != Long.MIN_VALUE && expiryTime < now)
                    expiredBytesCount += blobSize + timeSeriesGroup.totalIdLength() + 72 + 15;
                // Keeps continueScan from reading rows that are already in the cache.
                if (localIntId > maxFoundExternalLocalIntId)
                    maxFoundExternalLocalIntId = localIntId;
                scanCallBack.found(localIntId, timeSeriesGroup, period, externalForecastingStartTime, taskRunByteHashCode);
            }
        };

        // Reads exactly the recorded number of records; a short or long file makes scanRowCache
        // throw.
        scanRowCache(internalScanCallBack, rowCacheBlobCount);
        try {
            assert !FileUtils.isInUse(rowCacheFile);
            // Reopened for appending, so rows found later by database scans and by addRow follow
            // the existing records.
            rowCacheOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(rowCacheFile, true),
                    1000 * 1000));
        } catch (FileNotFoundException e) {
            throw new DataStoreException(e);
        }
        // Starts the six-hour window in which getExpiredBytesCount returns the count computed by
        // this replay.
        lastTimeCalculationExpiredBytesCount = System.currentTimeMillis();
        assert localIntIdManager.getNewLocalIntId() > maxCachedLocalIntId;
    }

    /**
     * The first call replays the row cache; every call then reads the database rows above the
     * highest id seen so far, hands them to the callback and appends them to the row cache.
     */
    public synchronized void continueScan(TaskRunDescriptors taskRunDescriptors,
                                          TimeSeriesBlobsStorage.ScanCallBack scanCallBack) throws DataStoreException {
        if (taskRunDescriptors == null)
            throw new IllegalArgumentException("taskRunDescriptors == null");
        if (scanCallBack == null)
            throw new IllegalArgumentException("scanCallBack == null");
        if (!initialised)
            throw new IllegalStateException("First call init()");
        // Only the first call replays the cache; rescan is the way to replay it again.
        if (!cacheScanned)
            scanCache(scanCallBack);
        // Runs on every call, so repeated calls pick up rows written to the table in the meantime.
        continueScanDatebase(scanCallBack, taskRunDescriptors);
    }

    /**
     * Reads the rows above the highest id found so far. onlyExternal is set, so rows whose creator
     * was inserted through addRow are skipped, because addRow already appended them; each other
     * row is passed to the callback and appended to the row cache.
     */
    private void continueScanDatebase(final TimeSeriesBlobsStorage.ScanCallBack scanCallBack, TaskRunDescriptors taskRunDescriptors)
            throws DataStoreException {
        assert localIntIdManager.getNewLocalIntId() >= maxCachedLocalIntId;
        assert initialised;
        final DataStoreException[] ex = new DataStoreException[]{null};
        InternalScanCallBack internalScanCallBack = new InternalScanCallBack() {
            @Override
            public void found(int localIntId, TimeSeriesGroup timeSeriesGroup, Period period,
                              long externalForecastingStartTime, byte taskRunByteHashCode, long expiryTime,
                              long localAvailableTime, long blobSize) {
                if (ex[0] != null)
                    return;
                // Raised before the append, so the next continueScan starts above this row even if
                // the append fails.
                if (localIntId >= maxFoundExternalLocalIntId)
                    maxFoundExternalLocalIntId = localIntId;
                scanCallBack.found(localIntId, timeSeriesGroup, period, externalForecastingStartTime, taskRunByteHashCode);
                try {
                    appendRowCache(rowCacheOutputStream, localIntId, timeSeriesGroup, period, externalForecastingStartTime,
                            taskRunByteHashCode, expiryTime, localAvailableTime, blobSize, periodPool);
                } catch (DataStoreException e) {
                    ex[0] = e;
                }
            }
        };
        try {
            // The database rows above the highest found id are the only ones no scan has delivered
            // yet.
            scan(maxFoundExternalLocalIntId + 1,
                    internalScanCallBack, taskRunDescriptors, true);
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
        if (ex[0] != null)
            throw ex[0];
        // Later scans start above maxFoundExternalLocalIntId; once that lies past every id
        // inserted here, no scan can meet those rows again, so the creator ids are no longer
        // needed for skipping.
        if (maxFoundExternalLocalIntId > lastLocalAddedLocalIntId)
            addedSystemActivityIds.clear();
    }

    private void logInfoSystemEvent(String s) {
        log.info("TableStorage.Info:" + s);
    }

    private void logInfoSystemEvent(String s, Throwable cause) {
        log.info("TableStorage.Info:" + s, cause);
    }

    /**
     * Collects the row's localIntId, creator id and blob id for the warning; if even those columns
     * cannot be read, -1 and "Unknown" are logged instead.
     */
    private void logReadingRowFailed(ExtendedResultSet resultSet, Exception e) {
        int localIntId;
        String creatorSystemActivityId;
        String blobId;
        try {
            localIntId = resultSet.getInt(localIntIdColumn, -1);
            creatorSystemActivityId = resultSet.getString(creatorTaskRunIdColumn);
            blobId = resultSet.getString(blobIdColumn);
        } catch (SQLException e1) {
            // A failure while reporting a failure must not hide the original exception, so fixed
            // values are used.
            localIntId = -1;
            creatorSystemActivityId = "Unknown";
            blobId = "Unknown";
        }
        String s = "Error reading database row:" + e.getMessage() + ":localIntId = " + localIntId + ":creatorTaskRunId = " +
                creatorSystemActivityId + ":blobId = " + blobId;
        systemLog.logWarnSystemEvent(s);
    }

    /**
     * Reads the row cache header and then exactly rowCount records, in the order appendRowCache
     * writes them: int id, int group index, int period index, long forecast start, byte hash, long
     * expiry, long local available time, long size, which is 45 bytes each. The first unexpired
     * record is compared with its database row. A file that ends early fails through EOFException;
     * a file with bytes left over fails as corrupt.
     */
    private void scanRowCache(InternalScanCallBack scanCallBack, int rowCount) throws DataStoreException {
        assert rowCacheOutputStream == null;
        assert !FileUtils.isInUse(rowCacheFile);
        try {
            DataInputStream dataInputStream = new DataInputStream(new UnsyncBufferedInputStream(new FileInputStream(rowCacheFile)));
            try {
                // The header is written by openEmptyRowCache and by removeExpired; any other text
                // means the file is not a row cache.
                String s = dataInputStream.readUTF();
                if (!s.equals("TimeSeriesTableCache"))
                    throw new DataStoreException("Cache file should start with TimeSeriesTableCache:" + rowCacheFile);
                // Unlike readPoolCache, a wrong version here throws instead of asking for a
                // rebuild.
                String version = dataInputStream.readUTF();
                if (!(version.equals("1.09")))
                    throw new DataStoreException("Version is not 1.09" + rowCacheFile + " :" + version);
                long now = System.currentTimeMillis();
                boolean localAvailableTimeChecked = false;
                // Groups by their index; the registry hands them out as an array indexed so.
                final TimeSeriesGroup[] timeSeriesGroupArray = timeSeriesGroups.toArray();

                // The record count comes from the pool cache, so this loop depends on the pool
                // cache and row cache having been written together.
                for (int i = 0; i < rowCount; i++) {
                    int localIntId = dataInputStream.readInt();
                    int timeSeriesGroupIndex = dataInputStream.readInt();
                    TimeSeriesGroup timeSeriesGroup = timeSeriesGroupArray[timeSeriesGroupIndex];
                    int periodIndex = dataInputStream.readInt();
                    Period period = (Period) (periodPool.getObject(periodIndex));
                    long externalForecastingStartTime = dataInputStream.readLong();
                    byte taskRunByteHashCode = dataInputStream.readByte();
                    long expiryTime = dataInputStream.readLong();
                    long localAvailableTime = dataInputStream.readLong();
                    long blobSize = dataInputStream.readLong();

                    // Only the first record whose expiry lies after now is compared. A database
                    // without that row gives Long.MIN_VALUE, which fails the check unless the
                    // cached time is Long.MIN_VALUE as well.
                    if (!localAvailableTimeChecked && expiryTime > now) {
                        if (localAvailableTime != getDatabaseLocalAvailableTime(localIntId))
                            throw new DataStoreException("Row cache files belongs to other data base");
                        localAvailableTimeChecked = true;
                    }

                    scanCallBack.found(localIntId, timeSeriesGroup, period, externalForecastingStartTime, taskRunByteHashCode,
                            expiryTime, localAvailableTime, blobSize);
                }
                // Any byte after the last expected record means the file and the pool cache
                // disagree.
                try {
                    dataInputStream.readByte();
                    throw new DataStoreException("Row cache time series file is corrupt. More rows found than expected");
                } catch (EOFException e) {
                    // file is exhausted, expected
                }
            } finally {
                dataInputStream.close();
            }
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
        assert !FileUtils.isInUse(rowCacheFile);
    }

    /**
     * Local available time of one row, found with the non-cached range query with both bounds set
     * to the id; Long.MIN_VALUE when no row has that id.
     */
    private long getDatabaseLocalAvailableTime(int localIntId) throws DataStoreException {
        try {
            nonCachedColumnsBetweenLocalIntIdsStatement.setInt(1, localIntId);
            nonCachedColumnsBetweenLocalIntIdsStatement.setInt(2, localIntId);
            ExtendedResultSet resultSet = nonCachedColumnsBetweenLocalIntIdsStatement.executeQuery();
            try {
                boolean hasRow = resultSet.next();
                if (!hasRow)
                    return Long.MIN_VALUE;
                // Reads by the column position from SQL_SELECT_ALL, which is valid here because
                // the non-cached columns come first in both statements.
                return resultSet.getTimeStampAsMillis(localAvailableTimeColumn);
            } finally {
                resultSet.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Reads, in order: header, version, groups, period pool, highest cached id, latest local
     * available time, row cache length, record count and per-group counts. Returns false when the
     * file is missing or has another version, so init rebuilds; corrupt content, a row cache
     * shorter than recorded, or a cached id not below the next new id throws instead.
     */
    private boolean readPoolCache() throws DataStoreException {
        if (!poolCacheFile.exists())
            return false;
        logDebug("Read pool cache " + poolCacheFile);
        assert !FileUtils.isInUse(poolCacheFile);
        try {
            DataInputStream dataInputStream = new DataInputStream(new UnsyncBufferedInputStream(new FileInputStream(poolCacheFile)));
            try {
                String s = dataInputStream.readUTF();
                if (!s.equals("TimeSeriesTablePoolCache"))
                    throw new DataStoreException("Cache file should start with TimeSeriesTablePoolCache" + poolCacheFile);
                String version = dataInputStream.readUTF();
                // An older or newer version is not an error: false makes init discard both files
                // and rebuild them.
                if (!(version.equals("1.09"))) {
                    logInfoSystemEvent("Pool version has version " + version + " instead of 1.09");
                    return false;
                }
                // The groups are read first because the row cache refers to them by index, and the
                // counts read below must match their number.
                timeSeriesGroups.read(dataInputStream);
                periodPool = readPeriodPool(dataInputStream);
                maxCachedLocalIntId = dataInputStream.readInt();
                maxCachedLocalAvailableTime = dataInputStream.readLong();
                rowCacheSize = dataInputStream.readLong();
                rowCacheBlobCount = dataInputStream.readInt();
                rowCacheCounts = readIntArray(dataInputStream);
                // The total must equal the per-group sum; counts {3, 0, 2} need a recorded total
                // of 5.
                if (rowCacheBlobCount != IntArrayUtils.sum(rowCacheCounts))
                    throw new IOException("count != IntArrayUtils.sum(counts)");
                // A byte after the counts means the file holds more than this format writes.
                if (dataInputStream.read() != -1)
                    throw new IOException("More bytes than expected in " + poolCacheFile);
                assert timeSeriesGroups.size() == rowCacheCounts.length;
                logDebug("Pool cache statistics : blob count = " + rowCacheBlobCount + ", time series group count = " +
                        rowCacheCounts.length);
            } finally {
                dataInputStream.close();
            }
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
        assert !FileUtils.isInUse(poolCacheFile);
        // File.length returns 0 for a missing file, so a recorded length above 0 also fails here
        // when the row cache is gone.
        if (rowCacheFile.length() < rowCacheSize)
            throw new DataStoreException("Can not reopen cach file:rowCacheFile.length() < rowCacheSize");
        // A cached id at or above the manager's next id could be handed out again for a new row,
        // so such a cache is refused.
        if (maxCachedLocalIntId >= localIntIdManager.getNewLocalIntId())
            throw new DataStoreException("Can not reopen cach file: maxCachedLocalIntId >= localIntIdManager.getNewLocalIntId()");
        return true;
    }

    /**
     * Writes the pool cache fields in the order readPoolCache reads them. The row cache length is
     * taken from the file itself, so the append stream must be closed before this runs, as close,
     * removeExpired and clearCacheFiles all do.
     */
    private void createPoolCache() throws DataStoreException {
        assert !FileUtils.isInUse(rowCacheFile);
        logDebug("Create local datastore pool cache:" + poolCacheFile);
        assert !FileUtils.isInUse(poolCacheFile);
        try {
            DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(poolCacheFile)));
            try {
                dataOutputStream.writeUTF("TimeSeriesTablePoolCache");
                dataOutputStream.writeUTF("1.09");
                timeSeriesGroups.write(dataOutputStream);
                writePeriodPool(dataOutputStream, periodPool);
                dataOutputStream.writeInt(maxCachedLocalIntId);
                dataOutputStream.writeLong(maxCachedLocalAvailableTime);
                // This becomes rowCacheSize on the next start, the length openCacheFiles truncates
                // to.
                dataOutputStream.writeLong(rowCacheFile.length());
                dataOutputStream.writeInt(rowCacheBlobCount);
                // Grows the count array to one slot per group, so the written count array has
                // exactly as many entries as groups, as readPoolCache asserts.
                if (timeSeriesGroups.size() > rowCacheCounts.length)
                    rowCacheCounts = IntArrayUtils.ensureCapacity(rowCacheCounts, timeSeriesGroups.size());
                writeIntArray(dataOutputStream, rowCacheCounts, timeSeriesGroups.size());
            } finally {
                dataOutputStream.close();
            }
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
        assert !FileUtils.isInUse(poolCacheFile);
    }

    /**
     * Creates a new row cache file, emptying any file of that name, and writes its header; the
     * append stream is left open for the records that follow.
     */
    private void openEmptyRowCache() throws DataStoreException {
        logInfoSystemEvent("Build new row cache:" + rowCacheFile);
        assert rowCacheOutputStream == null;
        assert !FileUtils.isInUse(rowCacheFile);
        try {
            assert !FileUtils.isInUse(rowCacheFile);
            // Opened without append mode, so any earlier content is discarded.
            rowCacheOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(rowCacheFile),
                    1000 * 1000));
        } catch (FileNotFoundException e) {
            throw new DataStoreException(e);
        }
        assert FileUtils.isInUse(rowCacheFile);
        try {
            // The header bytes count towards the file length that createPoolCache records.
            rowCacheOutputStream.writeUTF("TimeSeriesTableCache");
            rowCacheOutputStream.writeUTF("1.09");
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Writes one row cache record and updates the highest cached id, the latest local available
     * time and the row counts to match. The period goes in as its index in the pool passed in, so
     * removeExpired can write against a new pool.
     */
    private void appendRowCache(DataOutput dataOutput, int localIntId, TimeSeriesGroup timeSeriesGroup, Period period,
                                long externalForecastTime, byte taskRunByteHashCode, long expiryTime, long localAvailableTime,
                                long blobSize, Pool periodPool) throws DataStoreException {
        assert localIntId < localIntIdManager.getNewLocalIntId();
        assert timeSeriesGroup.getIndex() != -1;
        try {
            dataOutput.writeInt(localIntId);
            dataOutput.writeInt(timeSeriesGroup.getIndex());
            // The index is only meaningful together with the same pool, which createPoolCache
            // writes next to the row cache.
            dataOutput.writeInt(periodPool.getIndex(period));
            dataOutput.writeLong(externalForecastTime);
            dataOutput.writeByte(taskRunByteHashCode);
            dataOutput.writeLong(expiryTime);
            dataOutput.writeLong(localAvailableTime);
            dataOutput.writeLong(blobSize);
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
        // Keeps maxCachedLocalIntId equal to the highest id in the file, since init resumes
        // scanning just above it.
        if (localIntId > maxCachedLocalIntId)
            maxCachedLocalIntId = localIntId;
        if (localAvailableTime > maxCachedLocalAvailableTime)
            maxCachedLocalAvailableTime = localAvailableTime;
        // The counts are raised once per record written, keeping rowCacheBlobCount equal to the
        // number of records in the file.
        incrementRowCacheCounts(timeSeriesGroup);
    }

    /**
     * Turns one full table row into a row cache entry and hands it to the callback. Temporary
     * rows, rows of locally added creators during an external scan, and simulated rows whose task
     * run is unknown are skipped silently; a missing required column or an unknown type throws.
     * The group is found or registered from the row's ids.
     */
    private void scanRow(ExtendedResultSet resultSet, TaskRunDescriptors taskRunDescriptors,
                         InternalScanCallBack scanCallBack, int localIntId, boolean onlyExternal)
            throws SQLException, DataStoreException {
        long creationTime = resultSet.getTimeStampAsMillis(creationTimeColumn, Long.MIN_VALUE);
        if (creationTime == Long.MIN_VALUE)
            throw new DataStoreException("SQL script corrupt, creationTime is required");
        int synchLevel = resultSet.getInt(synchLevelColumn);
        // A null expiry time reads as Long.MAX_VALUE, so such a row never counts as expired in the
        // temporary check.
        long expiryTime = resultSet.getTimeStampAsMillis(expiryTimeColumn, Long.MAX_VALUE);
        if (TimeSeriesBlob.isTemporary(synchLevel, creationTime, expiryTime))
            return;
        String creatorSystemActivityId = resultSet.getString(creatorTaskRunIdColumn);
        if (creatorSystemActivityId == null)
            throw new DataStoreException("SQL script corrupt, creatorSystemActivityId is required");
        // With onlyExternal, a row whose creator added rows here already has its record in the row
        // cache.
        if (onlyExternal && addedSystemActivityIds.contains(creatorSystemActivityId))
            return;
        TaskRunDescriptor creatorTaskRunDescriptor = taskRunDescriptors.get(creatorSystemActivityId);
        // Marking happens before the remaining checks, so a row rejected below still marks its
        // task run.
        if (creatorTaskRunDescriptor != null) creatorTaskRunDescriptor.markTimeSeriesAvailable();
        // rating curves and texts (annotations) are stored without module instance and parameter
        // (TimeSeriesGroup ids null)
        int storedValueTypeIntId = resultSet.getInt(valueTypeColumn, Integer.MIN_VALUE);
        // Both rating curves and texts may omit module instance and parameter; every other value
        // type must have them.
        boolean ratingCurve = storedValueTypeIntId == TimeSeriesValueType.RATING_CURVE.getIntId() || storedValueTypeIntId == TimeSeriesValueType.TEXT.getIntId();
        String moduleInstanceId = resultSet.getString(moduleInstanceIdColumn);
        if (moduleInstanceId == null && !ratingCurve)
            throw new DataStoreException("SQL script corrupt, moduleInstanceId is required");
        String parameterId = resultSet.getString(parameterIdColumn);
        if (parameterId == null && !ratingCurve)
            throw new DataStoreException("SQL script corrupt, parameterId is required");
        String locationId = resultSet.getString(locationIdColumn);
        if (locationId == null)
            throw new DataStoreException("SQL script corrupt, locationId is required");
        String timeStepId = resultSet.getString(timeStepIdColumn);
        if (timeStepId == null)
            throw new DataStoreException("SQL script corrupt, timeStepId is required");
        int valueTypeIntId = resultSet.getInt(valueTypeColumn, Integer.MIN_VALUE);
        if (valueTypeIntId == Integer.MIN_VALUE)
            throw new DataStoreException("SQL script corrupt, valueTypeIntId is required");
        TimeSeriesValueType valueType = TimeSeriesValueType.getByIntId(valueTypeIntId);
        if (valueType == null) {
            throw new DataStoreException("Unknown value type :" + valueTypeIntId + ":" + localIntId);
        }
        int timeSeriesTypeIntId = resultSet.getInt(timeSeriesTypeColumn, Integer.MIN_VALUE);
        if (timeSeriesTypeIntId == Integer.MIN_VALUE)
            throw new DataStoreException("SQL script corrupt, timeSeriesTypeIntId is required");
        TimeSeriesType timeSeriesType = TimeSeriesType.getByIntId(timeSeriesTypeIntId);
        if (timeSeriesType == null)
            throw new DataStoreException("Unknown timeSeriesType :" + timeSeriesTypeIntId + ":" + localIntId);
        String ensembleMemberId = resultSet.getString(ensembleMemberIdColumn);
        // A member stored as "main" and one stored as "main$0" end up in the same group.
        if (ensembleMemberId.equals("main")) // main member is stored without index
            ensembleMemberId = "main$0";
        long beginTime = resultSet.getTimeStampAsMillis(beginTimeColumn);
        if (beginTime == Long.MIN_VALUE)
            throw new DataStoreException("SQL script corrupt, beginTime is required");
        long endTime = resultSet.getTimeStampAsMillis(endTimeColumn);
        if (endTime == Long.MIN_VALUE)
            throw new DataStoreException("SQL script corrupt, endTime is required");
        if (beginTime > endTime)
            throw new DataStoreException("Begin time > end time " + new Date(beginTime) + " > " + new Date(endTime));
        // Rows with equal begin and end times share one pooled Period, which keeps the pool and
        // the row cache indexes small.
        Period period = (Period) periodPool.getObject(new Period(beginTime, endTime));
        long localAvailableTime = resultSet.getTimeStampAsMillis(localAvailableTimeColumn);
        long externalForecastingStartTime;
        if (timeSeriesType == TimeSeriesType.EXTERNAL_FORCASTING) {
            externalForecastingStartTime = resultSet.getTimeStampAsMillis(externalForecastingStartTimeColumn);
            if (externalForecastingStartTime == Long.MIN_VALUE)
                throw new SQLException("ExternalForecastingStartTime is required for external forecast blobs");
        } else
            externalForecastingStartTime = Long.MIN_VALUE;
        String modifierIdString = resultSet.getString(modifierIdColumn);
        boolean modifier = modifierIdString != null;
        byte taskRunByteHashCode;
        // External historical rows, annotations and modifier rows carry hash 0 whatever their task
        // run.
        if ((timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL) || timeSeriesType == TimeSeriesType.ANNOTATION || (modifier)) {
            taskRunByteHashCode = 0;
        } else if (timeSeriesType == TimeSeriesType.EXTERNAL_FORCASTING) {
            TaskRunDescriptor createTaskRunDescriptor = taskRunDescriptors.get(creatorSystemActivityId);
            boolean whatif = (createTaskRunDescriptor != null)
                    && (createTaskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != null);
            if (whatif)
                taskRunByteHashCode = createTaskRunDescriptor.byteHashCode();
            else
                taskRunByteHashCode = 0;
        } else {
            TaskRunDescriptor createTaskRunDescriptor = taskRunDescriptors.get(creatorSystemActivityId);
            // Any other row needs a known task run for its hash; without one the row is left out
            // of the cache.
            if (createTaskRunDescriptor == null)
                return;
            taskRunByteHashCode = createTaskRunDescriptor.byteHashCode();
        }
        // The size column is read as an int; a null size reads as 0 here.
        long blobSize = resultSet.getInt(blobSizeColumn);
        // Returns the existing group for the same ids and modifier flag, or registers a new one
        // with the next free index.
        TimeSeriesGroup timeSeriesGroup = timeSeriesGroups.getNewOrExistingModifierTimeSeriesGroup(moduleInstanceId, parameterId, locationId,
                timeStepId, timeSeriesType, valueType, ensembleMemberId, modifier);
        scanCallBack.found(localIntId, timeSeriesGroup, period, externalForecastingStartTime, taskRunByteHashCode, expiryTime,
                localAvailableTime, blobSize);

    }

    /**
     * Builds a blob for each listed localIntId found in the table, using the non-cached columns
     * plus the group and period already in the list. When directLoadCallBack accepts a blob and
     * the connection has no blob handles, its bytes are read while the cursor is on its row. Ids
     * with no row, or whose row fails, leave a null that is removed at the end, so the result can
     * be shorter than the list.
     */
    public synchronized TimeSeriesBlob[] get(final SystemActivityDescriptors systemActivityDescriptors,
                                             final TaskRunDescriptors taskRunDescriptors,
                                             final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors,
                                             final ModifierDescriptors modifierDescriptors,
                                             LocalIntIdList localIntIdList,
                                             TimeSeriesQueries timeSeriesQueries,
                                             TimeSeriesBlob.DirectLoadCallBack directLoadCallBack)
            throws DataStoreException {
        if (!initialised)
            throw new IllegalStateException("First call init()");
        if (!cacheScanned)
            throw new IllegalStateException("First call scan()");
        // An empty list needs no query.
        if (localIntIdList.size() == 0)
            return TimeSeriesBlob.EMPTY_ARRAY;

        // One slot per list position; the row callback fills the slot of the position it was
        // given.
        final TimeSeriesBlob[] res = new TimeSeriesBlob[localIntIdList.size()];
        // The list is sorted in place; searchRows depends on ascending ids to form its range
        // queries.
        localIntIdList.sort();

        TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack = new TimeSeriesBlobsStorage.RowScanCallBack() {
            @Override
            public void found(LocalIntIdList localIntIdList, int pos, TimeSeriesBlob timeSeriesBlob, byte[] bytes) {
                res[pos] = timeSeriesBlob;
            }
        };

        final int[] failedRowsCount = new int[]{0};
        SearchCallBack callBack = new SearchCallBack() {
            @Override
            public void found(LocalIntIdList localIntIdList, int pos, ExtendedResultSet resultSet) {
                final TimeSeriesGroup timeSeriesGroup = localIntIdList.getTimeSeriesGroup(pos);
                assert timeSeriesGroup != null;
                try {
                    fullScanRow(resultSet, systemActivityDescriptors, taskRunDescriptors, moduleInstanceRunDescriptors,
                            modifierDescriptors, localIntIdList, pos, TimeSeriesQueries.ALL, rowScanCallBack, false);
                    final TimeSeriesBlob blob = res[pos];
                    // With blob handles the bytes are not read here; loadBytes fetches them later
                    // through the handles.
                    if (blob != null && directLoadCallBack.load(blob) && !connection.isBlobHandleSupported()) {
                        // Bytes are read only when the blob still needs loading for the requested
                        // queries.
                        if (blob.isLoadRequired(timeSeriesQueries)) {
                            byte[] bytes = resultSet.getBlobAsBytes(blobColumn);
                            blob.loadBytes(bytes, timeSeriesQueries);
                        }
                    }
                } catch (Exception e) {
                    // Only the first 101 failures are logged; every failure is counted, and the
                    // row's blob stays null.
                    if (failedRowsCount[0] <= 100)
                        logReadingRowFailed(resultSet, e);
                    failedRowsCount[0]++;
                }
            }
        };
        // Reset so that the getters describe this call only.
        executeQueryCount = 0;
        readRowsCount = 0;
        skippedRowsCount = 0;
        searchRows(localIntIdList, callBack, nonCachedColumnsBetweenLocalIntIdsStatement);
        // Nulls are removed; the blobs that remain keep the sorted order of the list.
        return ObjectArrayUtils.removeNull(res);
    }

    /**
     * {@inheritDoc}
     */
    public void scanFull(final SystemActivityDescriptors systemActivityDescriptors,
                         final TaskRunDescriptors taskRunDescriptors,
                         final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors,
                         final ModifierDescriptors modifierDescriptors,
                         LocalIntIdList localIntIdList,
                         final RowScanCallBack rowScanCallBack,
                         final boolean sendBlobs)
            throws DataStoreException {
        // scanFull hands each row straight to the caller's callback instead of collecting blobs;
        // with sendBlobs set, the row's bytes are passed along too.
        if (!initialised)
            throw new IllegalStateException("First call init()");
        if (!cacheScanned)
            throw new IllegalStateException("First call scan()");
        if (localIntIdList.size() == 0)
            return;
        // Sorted in place, because searchRows forms its range queries from ascending ids.
        localIntIdList.sort();
        // Counted so that logging stops after the first 101 failed rows.
        final int[] failedRowsCount = new int[]{0};
        SearchCallBack callBack = new SearchCallBack() {
            @Override
            public void found(LocalIntIdList localIntIdList, int pos, ExtendedResultSet resultSet) {
                final TimeSeriesGroup timeSeriesGroup = localIntIdList.getTimeSeriesGroup(pos);
                assert timeSeriesGroup != null;
                try {
                    // Uses TimeSeriesQueries.ALL, and passes the caller's sendBlobs value on as
                    // sendBytes.
                    fullScanRow(resultSet, systemActivityDescriptors, taskRunDescriptors, moduleInstanceRunDescriptors,
                            modifierDescriptors, localIntIdList, pos, TimeSeriesQueries.ALL, rowScanCallBack, sendBlobs);
                } catch (Exception e) {
                    if (failedRowsCount[0] <= 100)
                        logReadingRowFailed(resultSet, e);
                    failedRowsCount[0]++;
                }
            }
        };
        executeQueryCount = 0;
        readRowsCount = 0;
        skippedRowsCount = 0;
        searchRows(localIntIdList, callBack, nonCachedColumnsBetweenLocalIntIdsStatement);
    }

    /**
     * The three getters return the counters of the last get or scanFull, for comparing range
     * queries with rows read and rows skipped.
     */
    public long getExecuteQueryCount() {
        return executeQueryCount;
    }

    public long getSkippedRowsCount() {
        return skippedRowsCount;
    }

    public long getReadRowsCount() {
        return readRowsCount;
    }

    /**
     * Builds a TimeSeriesBlob from the current row and the group and period stored in the list,
     * and passes it to the callback if the queries want it or bytes are asked for. Broken
     * references throw SQLException; an unknown modifier drops the row silently. It warns when a
     * related run's local available time lies more than 10 seconds after the row's.
     */
    private void fullScanRow(ExtendedResultSet resultSet, SystemActivityDescriptors systemActivityDescriptors,
                             TaskRunDescriptors taskRunDescriptors,
                             ModuleInstanceRunDescriptors moduleInstanceRunDescriptors,
                             ModifierDescriptors modifierDescriptors,
                             LocalIntIdList localIntIdList, int pos,
                             TimeSeriesQueries timeSeriesQueries, TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack,
                             boolean sendBytes)
            throws SQLException {
        // The group and period come from the list, not from the row; the non-cached query does not
        // select those columns.
        int localIntId = localIntIdList.getLocalIntId(pos);
        TimeSeriesGroup timeSeriesGroup = localIntIdList.getTimeSeriesGroup(pos);
        Period period = localIntIdList.getPeriod(pos);

        String creatorSystemActivityId = resultSet.getString(creatorTaskRunIdColumn);
        if (creatorSystemActivityId == null)
            throw new SQLException("creatorSystemActivityId == null, problem with constraints in database");
        SystemActivityDescriptor creatorSystemActivityDescriptor =
                systemActivityDescriptors.get(creatorSystemActivityId);
        if (creatorSystemActivityDescriptor == null)
            throw new SQLException("Can not find SystemActivity for creatorTaskRunId:" + creatorSystemActivityId +
                    ", Problem with constraints in database");
        long localAvailableTime = resultSet.getTimeStampAsMillis(localAvailableTimeColumn);

        if (resultSet.getString(blobIdColumn) == null) {
            throw new SQLException("blobId == null, problem with constraints in database");
        }
        String blobIdString = resultSet.getString(blobIdColumn);
        int blobId;
        try {
            blobId = Integer.parseInt(blobIdString);
        } catch (NumberFormatException e) {
            SQLException sqlException = new SQLException("Blob id should be an integer " + blobIdString);
            sqlException.initCause(e);
            throw sqlException;
        }

        String modifierIdString = resultSet.getString(modifierIdColumn);
        int modifierId;
        try {
            modifierId = (modifierIdString == null) ? -1 : Integer.parseInt(modifierIdString);
        } catch (NumberFormatException e) {
            SQLException sqlException = new SQLException("Modifier id should be an integer " + modifierIdString);
            sqlException.initCause(e);
            throw sqlException;
        }

        // A null modifier column gives -1, which stands for ModifierDescriptor.NONE.
        ModifierDescriptor modifierDescriptor = (modifierId == -1) ?
                ModifierDescriptor.NONE :
                modifierDescriptors.get(creatorSystemActivityDescriptor, modifierId);
        // A modifier that the descriptors do not know means the row is not reported at all.
        if (modifierDescriptor == null)
            return;
        String sampleId = resultSet.getString(sampleIdColumn);
        // An empty sample id is treated as null; addRow asserts that stored sample ids are never
        // empty.
        if (sampleId != null && sampleId.length() == 0)
            sampleId = null;

        // 10 * 1000 ms is a 10 second tolerance before the clash is logged; the row is still used.
        if (creatorSystemActivityDescriptor.getLocalAvailableTime() > localAvailableTime + 10 * 1000) {
            logWarningSystemEvent("System time conflict: Local available time of related immutable row later than local " +
                    "available time of this row" +
                    "TimeSeries Row :" + creatorSystemActivityId + ":" + blobId + " SystemActivity Row:" +
                    creatorSystemActivityId);
        }
        int synchLevel = resultSet.getInt(synchLevelColumn);

        // An unknown task run becomes TaskRunDescriptor.NONE, so the checks below can compare
        // against NONE.
        TaskRunDescriptor creatorTaskRunDescriptor = taskRunDescriptors.get(creatorSystemActivityDescriptor);
        if (creatorTaskRunDescriptor == null) {
            creatorTaskRunDescriptor = TaskRunDescriptor.NONE;
        }

        ModuleInstanceRunDescriptor moduleInstanceRunDescriptor;
        // A simulated row without a modifier must belong to a module instance run of its task run,
        // looked up by module instance and ensemble; an unknown task run yields null here and
        // fails.
        if (timeSeriesGroup.getTimeSeriesType().isSimulated() && modifierDescriptor == ModifierDescriptor.NONE) {
            if (creatorTaskRunDescriptor == null)
                throw new SQLException("Can not find task run for simulated forecast " + creatorSystemActivityId);
            // Runs are kept per ensemble; the main ensemble has a null id.
            moduleInstanceRunDescriptor = creatorTaskRunDescriptor == TaskRunDescriptor.NONE ? null :
                    moduleInstanceRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(creatorTaskRunDescriptor, timeSeriesGroup.getModuleInstanceId(), timeSeriesGroup.getEnsembleId());
            if (moduleInstanceRunDescriptor == null)
                throw new SQLException("Can not find module instance run for simulated forecast" +
                        creatorSystemActivityId + ":" + timeSeriesGroup.getModuleInstanceId());
        } else {
            moduleInstanceRunDescriptor = ModuleInstanceRunDescriptor.NONE;
        }

        // Same 10 second tolerance as for the creator.
        if (moduleInstanceRunDescriptor != ModuleInstanceRunDescriptor.NONE) {
            if (moduleInstanceRunDescriptor.getLocalAvailableTime() > localAvailableTime + 10 * 1000) {
                logWarningSystemEvent("System time conflict: Local available time of related immutable row later than local " +
                        "available time of this row" +
                        "TimeSeries Row :" + creatorSystemActivityId + ":" + blobId + " ModuleInstanceRun Row:" +
                        moduleInstanceRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getId()
                        + ":" + moduleInstanceRunDescriptor.getModuleInstanceId());
            }
        }

        long externalForecastingStartTime;
        if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORCASTING) {
            externalForecastingStartTime = resultSet.getTimeStampAsMillis(externalForecastingStartTimeColumn);
            if (externalForecastingStartTime == Long.MIN_VALUE)
                throw new SQLException("ExternalForecastingStartTime is required for external forecast blobs");
        } else
            externalForecastingStartTime = Long.MIN_VALUE;

        long creationTime = resultSet.getTimeStampAsMillis(creationTimeColumn);
        if (creationTime == Long.MIN_VALUE)
            throw new SQLException("creationTimestamp == null, problem with constraints in database");

        // Without bytes to send and for more than one value the flag is not needed and stays 100.
        // Otherwise it comes from the column, with null read as 100; for a single value without a
        // modifier, 100 is rejected.
        byte overallConstantFlag;
        // A single value means a singular group whose period has zero duration.
        boolean singleValue = timeSeriesGroup.isSingular() && period.getDuration() == 0;
        if (!sendBytes && !singleValue) {
            overallConstantFlag = 100;
        } else {
            // addRow stores flag 100 as NULL, which is why a null column reads back as 100.
            overallConstantFlag = (byte) resultSet.getInt(constantFlagColumn);
            if (resultSet.wasNull())
                overallConstantFlag = 100;
            else if (!TimeSeriesArray.isValidFlag(overallConstantFlag))
                throw new SQLException("Invalid flag " + overallConstantFlag);
            // Such a row keeps its value in the flag alone, so a missing flag leaves it without
            // data.
            if ((singleValue) && (overallConstantFlag == 100) && (modifierId == -1))
                throw new SQLException("Flag should be constant when there is only one value stored in a row");
        }
        // A null max value reads back as NaN, the same value addRow stores as NULL.
        float overallMaxValue = (float) resultSet.getDouble(maxValueColumn);
        if (resultSet.wasNull())
            overallMaxValue = Float.NaN;

        // The blob's expiry is the earliest of the row's own, its task run's and its module
        // instance run's. A null row expiry reads as Long.MAX_VALUE, so a task run expiring at T
        // gives T.
        long expiryTime = resultSet.getTimeStampAsMillis(expiryTimeColumn, Long.MAX_VALUE);
        // The expiry of the creating activity is held by its task run.
        if (creatorTaskRunDescriptor != TaskRunDescriptor.NONE)
            expiryTime = Math.min(expiryTime, creatorTaskRunDescriptor.getExpiryTime());
        // Only rows tied to a module instance run take its expiry into account.
        if (moduleInstanceRunDescriptor != ModuleInstanceRunDescriptor.NONE) {
            expiryTime = Math.min(expiryTime, moduleInstanceRunDescriptor.getExpiryTime());
        }

        // A null size column falls back to the size of the blob column itself.
        int overallBlobSize = resultSet.getInt(blobSizeColumn);
        long blobHandle;
        if (resultSet.wasNull())
            overallBlobSize = (int) resultSet.getBlobSize(blobColumn);
        // A size of 0 or 1 counts as no stored bytes: size 0 and no handle.
        if (overallBlobSize <= 1) {
            overallBlobSize = 0;
            blobHandle = -1;
        } else if (resultSet.isBlobHandleSupported()) {
            blobHandle = resultSet.getBlobHandle(blobColumn);
            if (blobHandle == -1)
                throw new SQLException("Blob handle not found for " + localIntId);
        } else {
            blobHandle = -1;
        }
        // A plural group whose stored bytes hold a single float value has those bytes read now,
        // while the cursor is on the row.
        boolean cointainsSingleFloatValue = TimeSeriesBlob.containsSingleFloatValue(timeSeriesGroup, overallBlobSize);
        byte[] bytes = (timeSeriesGroup.isPlural() && cointainsSingleFloatValue) ? resultSet.getBlobAsBytes(blobColumn) : null;
        TimeSeriesBlob timeSeriesBlob = new TimeSeriesBlob(localIntId, creatorSystemActivityDescriptor, creatorTaskRunDescriptor,
                blobId, synchLevel, moduleInstanceRunDescriptor, sampleId, modifierDescriptor, period,
                externalForecastingStartTime, creationTime, expiryTime, blobHandle, timeSeriesGroup, overallConstantFlag,
                overallMaxValue, overallBlobSize, bytes);
        // The blob goes to the callback only if the queries contain it; with sendBytes alone the
        // callback gets null for the blob.
        boolean sendBlob = timeSeriesQueries.contains(timeSeriesBlob);

        if (sendBlob || sendBytes) {
            // Bytes that were not read above are fetched only when the caller wants them.
            if (sendBytes && bytes == null) {
                bytes = resultSet.getBlobAsBytes(blobColumn);
            }
            rowScanCallBack.found(localIntIdList, pos, sendBlob ? timeSeriesBlob : null, sendBytes ? bytes : null);
        }
    }

    /**
     * Inserts the blobs as new rows with one shared local available time and commits once at the
     * end; rows that are not temporary are also appended to the row cache. The caller's array is
     * sorted in place by localIntId, and a repeated id is refused.
     */
    public synchronized void addAll(TimeSeriesBlob[] blobs) throws DataStoreException {
        if (blobs == null)
            throw new IllegalArgumentException("blobs == null");
        if (ObjectArrayUtils.containsNull(blobs))
            throw new IllegalArgumentException("ArrayUtils.containsNull(blobs)");
        if (!initialised)
            throw new IllegalStateException("First call init()");
        if (!cacheScanned)
            throw new IllegalStateException("First call scan()");
        // Every row of one call gets the same time, rounded to whole seconds.
        final long localAvailableTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
        // Sorting also meets addRow's rule that ids must rise, both within this call and against
        // earlier calls.
        Arrays.sort(blobs, TimeSeriesBlob.LOCAL_INT_ID_COMPARATOR);
        try {
            ExtendedResultSet resultSet = insertRowStatement.executeQuery();
            try {
                int lastLocalIntId = -1;
                for (int i = 0; i < blobs.length; i++) {
                    int localIntId = blobs[i].getLocalIntId();
                    // After the sort, only the duplicate check below can actually fire.
                    if (localIntId < lastLocalIntId)
                        throw new IllegalArgumentException("blobs should be sorted");
                    if (localIntId == lastLocalIntId)
                        throw new IllegalArgumentException("localIntId == lastLocalIntId");
                    addRow(blobs[i], resultSet, localAvailableTime);
                    lastLocalIntId = localIntId;
                }
            } finally {
                resultSet.close();
            }
            // Commits once, after every row of the batch has been inserted.
            connection.commit();
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Inserts one blob on the updatable cursor, then appends its row cache record unless the blob
     * is temporary. Ids must rise across all calls, because continueScanDatebase uses the creator
     * set and lastLocalAddedLocalIntId to skip rows already cached here.
     */
    private void addRow(TimeSeriesBlob blob, ExtendedResultSet resultSet, long localAvailableTime)
            throws SQLException, DataStoreException {
        // Fetched before any column is set; it supplies both the blob column and the size column
        // below.
        byte[] packedBytes = blob.getPackedBytes();
        // Recorded before the insert, so even a failed insert makes external scans skip this
        // creator's rows.
        addedSystemActivityIds.add(blob.getSystemActivityDescriptor().getId());

        // Checked, and the id recorded, before the insert; a failed insert still raises the bar
        // for later ids.
        if (blob.getLocalIntId() <= lastLocalAddedLocalIntId)
            throw new IllegalArgumentException("local int id of blob should be larger than blobs added earlier");
        lastLocalAddedLocalIntId = blob.getLocalIntId();

        // Every column below is set on the cursor's insert row, which is written by insertRow.
        resultSet.moveToInsertRow();
        assert blob.getLocalIntId() < localIntIdManager.getNewLocalIntId();
        resultSet.updateInt(localIntIdColumn, blob.getLocalIntId());
        resultSet.updateString(creatorTaskRunIdColumn, blob.getSystemActivityDescriptor().getId());
        resultSet.updateString(blobIdColumn, Integer.toString(blob.getBlobId()));
        // Modifier ids are stored as text, matching how fullScanRow and getModifierLocalIntIds
        // read them; no modifier is stored as NULL.
        if (blob.getModifierDescriptor() != ModifierDescriptor.NONE)
            resultSet.updateString(modifierIdColumn,
                    Integer.toString(blob.getModifierDescriptor().getModifierId()));
        else
            resultSet.updateNull(modifierIdColumn);
        assert blob.getSampleId() == null || (blob.getSampleId().length() > 0);
        // A null sample id is stored as NULL; fullScanRow also reads an empty one back as null.
        resultSet.updateString(sampleIdColumn, blob.getSampleId());

        TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
        resultSet.updateString(moduleInstanceIdColumn, timeSeriesGroup.getModuleInstanceId());
        resultSet.updateInt(valueTypeColumn, timeSeriesGroup.getValueType().getIntId());
        resultSet.updateString(parameterIdColumn, timeSeriesGroup.getParameterId());

        // The location id must fit in 64 UTF bytes.
        assert TextUtils.getUtfLen(timeSeriesGroup.getLocationId()) <= 64;
        resultSet.updateString(locationIdColumn, timeSeriesGroup.getLocationId());

        resultSet.updateInt(timeSeriesTypeColumn, timeSeriesGroup.getTimeSeriesType().getIntId());
        resultSet.updateString(timeStepIdColumn, timeSeriesGroup.getTimeStepId());
        resultSet.updateString(ensembleMemberIdColumn, timeSeriesGroup.getEnsembleMemberId());

        // A blob belongs to a module instance run exactly when it is simulated and has no modifier
        // (the rule scanRow applies when reading it back); the run is its task run's child.
        boolean hasModuleInstanceRun = timeSeriesGroup.getTimeSeriesType().isSimulated() && blob.getModifierDescriptor() == ModifierDescriptor.NONE;
        assert timeSeriesGroup.getTimeSeriesType().isSimulated() || !hasModuleInstanceRun;
        // The period is stored as its begin and end times; scanRow pools them back into one
        // Period.
        resultSet.updateTimestamp(beginTimeColumn, blob.getPeriod().getStartTime());
        resultSet.updateTimestamp(endTimeColumn, blob.getPeriod().getEndTime());
        if (blob.getTimeSeriesGroup().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORCASTING)
            resultSet.updateTimestamp(externalForecastingStartTimeColumn, blob.getExternalForecastingStartTime());
        else
            resultSet.updateNull(externalForecastingStartTimeColumn);
        resultSet.updateTimestamp(creationTimeColumn, blob.getCreationTime());
        resultSet.updateNull(expiryTimeColumn);
        // Flag 100 is stored as NULL, and fullScanRow turns NULL back into 100.
        if (blob.getConstantFlag() == 100)
            resultSet.updateNull(constantFlagColumn);
        else
            resultSet.updateInt(constantFlagColumn, blob.getConstantFlag());
        // The packed bytes go into the blob column; their length goes into the size column, or 0
        // when there are none.
        resultSet.updateBlobWithBytes(blobColumn, packedBytes);
        // fullScanRow counts a stored size of 1 or less as having no bytes.
        resultSet.updateInt(blobSizeColumn, packedBytes == null ? 0 : packedBytes.length);
        resultSet.updateInt(synchLevelColumn, blob.getSynchLevel());
        // The shared batch time, which also goes into the row cache record.
        resultSet.updateTimestamp(localAvailableTimeColumn, localAvailableTime);

        // NaN is stored as NULL, and fullScanRow reads NULL back as NaN.
        if (Float.isNaN(blob.getMaxValue()))
            resultSet.updateNull(maxValueColumn);
        else
            resultSet.updateFloat(maxValueColumn, blob.getMaxValue());

        resultSet.updateTimestamp(expiryTimeColumn, blob.getExpiryTime());


        // The row is inserted before the cache record is written, so a failed insert leaves no
        // record behind.
        resultSet.insertRow();
        byte taskRunByteHashCode;
        // Rows without a module instance run get hash 0, like the external and modifier rows in
        // scanRow; what-if external forecasts carry the task run hash, as in scanRow.
        TaskRunDescriptor blobTaskRunDescriptor = blob.getTaskRunDescriptor();
        // A what-if external forecast has no modifier and a known task run whose task has a
        // what-if scenario.
        boolean whatIfExternalForecast = timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORCASTING
                && blob.getModifierDescriptor() == ModifierDescriptor.NONE
                && blobTaskRunDescriptor != null && blobTaskRunDescriptor != TaskRunDescriptor.NONE
                && blobTaskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != null;
        // Computed the same way scanRow computes it when reading the row back, so a record written
        // here matches one a rebuild would write.
        if (!hasModuleInstanceRun && !whatIfExternalForecast)
            taskRunByteHashCode = 0;
        else
            taskRunByteHashCode = blob.getTaskRunDescriptor().byteHashCode();
        // scanRow skips temporary rows as well, so the row cache never holds them.
        if (blob.isTemporary())
            return; // do not cache temporary blobs
        appendRowCache(rowCacheOutputStream, blob.getLocalIntId(), blob.getTimeSeriesGroup(), blob.getPeriod(),
                blob.getExternalForecastingStartTime(), taskRunByteHashCode, blob.getExpiryTime(), localAvailableTime,
                blob.getSize(), periodPool);
    }

    /**
     * Counts one more cached row for the group.
     */
    private void incrementRowCacheCounts(TimeSeriesGroup timeSeriesGroup) {
        // A group registered after the array last grew has no slot yet, so the array is first
        // grown to the number of registered groups.
        if (timeSeriesGroups.size() > rowCacheCounts.length)
            rowCacheCounts = IntArrayUtils.ensureCapacity(rowCacheCounts, timeSeriesGroups.size());
        rowCacheCounts[timeSeriesGroup.getIndex()]++;
        rowCacheBlobCount++;
    }

    /**
     * Loads the bytes of blobs that need them for the given queries, through blob handles where
     * the connection supports them and through range queries otherwise. Every blob passed in must
     * need loading. Blobs still unloaded afterwards are marked as failed, except when the thread
     * was interrupted.
     */
    public synchronized void loadBytes(TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries)
            throws DataStoreException {
        if (!initialised)
            throw new IllegalStateException("First call init()");
        if (!cacheScanned)
            throw new IllegalStateException("First call scan()");
        if (blobs == null)
            throw new NullPointerException("argument blobs");
        if (blobs.length == 0)
            return;
        if (ObjectArrayUtils.containsNull(blobs))
            throw new IllegalArgumentException("ArrayUtils.containsNull(blobs)");
        // Checked up front, so no query runs for a call that breaks the precondition.
        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];
            if (!(blob.isLoadRequired(timeSeriesQueries)))
                throw new IllegalArgumentException("Load is not required for " + blob);
        }
        // Sorted in place, since the byte loaders build ascending id lists from this array.
        Arrays.sort(blobs, TimeSeriesBlob.LOCAL_INT_ID_COMPARATOR);

        // The choice depends on the connection, the same way get decides whether to read bytes
        // directly.
        if (connection.isBlobHandleSupported()) {
            loadBytesFromBlobHandles(blobs, timeSeriesQueries);
        } else
            loadBytesFromTable(blobs, timeSeriesQueries);
        // An interrupt leaves unloaded blobs unmarked, so they can be loaded again later.
        if (Thread.currentThread().isInterrupted())
            return;
        // Whatever could not be read, such as a row without bytes or a failed handle fetch, is
        // marked here.
        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];
            if (blob.isLoadRequired(timeSeriesQueries)) {
                blob.markLoadFailed();
                // The warning is logged only when getExpiryTimeSpanMillis exceeds the current time
                // by more than a minute.
                if (blob.getExpiryTimeSpanMillis() > System.currentTimeMillis() + 60 * 1000) {
                    systemLog.logWarnSystemEvent("Time series blob not found " + blob);
                }
            }
        }
    }

    /**
     * Returns the live registry, not a copy, and without taking this instance's lock.
     */
    public TimeSeriesGroups getTimeSeriesGroups() {
        if (!initialised)
            throw new IllegalStateException("First call init()");
        return timeSeriesGroups;
    }

    /**
     * First gives every blob without a handle one, using a range query, then fetches each blob's
     * bytes through its handle; it stops as soon as the thread is interrupted.
     */
    private void loadBytesFromBlobHandles(TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries)
            throws DataStoreException {
        // A blob still without a handle afterwards fails its fetch below and stays unloaded.
        updateBlobHandles(blobs);
        if (Thread.currentThread().isInterrupted())
            return;
        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];
            if (Thread.currentThread().isInterrupted())
                return;
            // One fetch per blob, in localIntId order.
            loadBytesFromBlobHandles(blob, timeSeriesQueries);
        }
    }

    /**
     * Fetches one blob's bytes through its handle; any exception leaves the blob unloaded, and
     * loadBytes then marks it as failed.
     */
    private void loadBytesFromBlobHandles(TimeSeriesBlob blob, TimeSeriesQueries timeSeriesQueries)
            throws DataStoreException {
        byte[] bytes;
        try {
            bytes = connection.getBlobBytes(blob.getBlobHandle());
        } catch (Exception e) {
            return;
        }
        blob.loadBytes(bytes, timeSeriesQueries);
    }

    /**
     * Reads the bytes from the blob column with range queries. The list is built in the order of
     * the array, so a list position is also the array index, as the callback asserts; a row
     * without bytes is logged and its blob stays unloaded.
     */
    private void loadBytesFromTable(TimeSeriesBlob[] blobs, final TimeSeriesQueries timeSeriesQueries)
            throws DataStoreException {
        try {
            // The list has the same order as the sorted array, which is ascending as searchRows
            // requires.
            LocalIntIdList localIntIdList = new LocalIntIdList(blobs.length);
            for (int i = 0; i < blobs.length; i++) {
                TimeSeriesBlob blob = blobs[i];
                assert (blob.isLoadRequired(timeSeriesQueries));
                localIntIdList.add(blob.getLocalIntId(), blob.getTimeSeriesGroup(), blob.getPeriod());
            }
            if (localIntIdList.size() == 0)
                return;
            SearchCallBack callBack = new SearchCallBack() {
                @Override
                public void found(LocalIntIdList localIntIdList, int pos, ExtendedResultSet resultSet) throws SQLException {
                    // Holds because the list was filled in array order.
                    assert localIntIdList.getLocalIntId(pos) == blobs[pos].getLocalIntId();
                    int localIntId = localIntIdList.getLocalIntId(pos);
                    byte[] bytes = resultSet.getBlobAsBytes(blobColumn);
                    // A null blob column is logged, and loadBytes later marks the blob as failed.
                    if (bytes == null) {
                        String s = "Blob is missing: " + localIntId + " " + localIntIdList.getTimeSeriesGroup(pos);
                        systemLog.logWarnSystemEvent(s);
                        return;
                    }
                    assert !TimeSeriesBlob.containsSingleFloatValue(localIntIdList.getTimeSeriesGroup(pos), bytes.length);
                    blobs[pos].loadBytes(bytes, timeSeriesQueries);
                }
            };
            // Anything thrown, checked or not, is passed on unchanged through rethrow.
            searchRows(localIntIdList, callBack, nonCachedColumnsBetweenLocalIntIdsStatement);
        } catch (Throwable t) {
            // rethrow lets SQLException and errors through without wrapping them, although the
            // method declares only DataStoreException.
            throw rethrow(t);
        }
    }

    /**
     * Fills in handles for blobs that have none by reading their blob column with range queries;
     * if no handle is found for a row, an error is logged and that blob keeps -1.
     */
    private void updateBlobHandles(TimeSeriesBlob[] blobs) throws DataStoreException {
        try {
            // When every blob already has a handle, no query is needed.
            if (!containsBlobWithoutHandle(blobs))
                return;
            // Works on a copy, so the caller's sorted array keeps all its blobs.
            blobs = blobs.clone();
            for (int i = 0; i < blobs.length; i++) {
                TimeSeriesBlob blob = blobs[i];
                if (blob.getBlobHandle() != -1)
                    blobs[i] = null;
            }
            // The handleless blobs keep their ascending order, and their positions match the list
            // built below.
            final TimeSeriesBlob[] handlelessBlobs = ObjectArrayUtils.removeNull(blobs);
            assert handlelessBlobs.length > 0;
            LocalIntIdList localIntIdList = new LocalIntIdList(blobs.length);
            for (int i = 0; i < handlelessBlobs.length; i++) {
                TimeSeriesBlob blob = handlelessBlobs[i];
                assert blob.getBlobHandle() == -1;
                localIntIdList.add(blob.getLocalIntId(), blob.getTimeSeriesGroup(), blob.getPeriod());
            }
            // Handles are set on the shared blob objects, so the caller's array sees them.
            SearchCallBack callBack = new SearchCallBack() {
                @Override
                public void found(LocalIntIdList localIntIdList, int pos, ExtendedResultSet resultSet) throws SQLException {
                    int localIntId = localIntIdList.getLocalIntId(pos);
                    long blobHandle = resultSet.getBlobHandle(blobColumn);
                    // -1 means the result set gave no handle for the row.
                    if (blobHandle == -1) {
                        systemLog.logErrorSystemEvent("Can not find blob handle for " + localIntId, null);
                        return;
                    }
                    handlelessBlobs[pos].setBlobHandle(blobHandle);
                }
            };
            searchRows(localIntIdList, callBack, nonCachedColumnsBetweenLocalIntIdsStatement);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * -1 is the handle value of a blob with none.
     */
    private boolean containsBlobWithoutHandle(TimeSeriesBlob[] blobs) {
        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];
            if (blob.getBlobHandle() == -1)
                return true;
        }
        return false;
    }

    /**
     * Splits the sorted list into runs and scans each run with one BETWEEN query. A new run starts
     * when the gap to the next id exceeds executeQueryDurationDividedByMoveNextDuration or the run
     * spans more than maxNumberOfRowsPerQuery ids. With Firebird's 5 and 20, ids 1, 2, 3, 10, 11
     * give the queries 1..3 and 10..11, because 10 - 3 = 7 exceeds 5.
     */
    private void searchRows(LocalIntIdList localIntIdList, SearchCallBack callBack, ExtendedPreparedStatement statement)
            throws DataStoreException {
        if (localIntIdList.size() == 0)
            return;

        // Every run starts at minIntId; the list must already be sorted, which the assert below
        // checks.
        int minIntId = localIntIdList.getLocalIntId(0);
        int startPos = 0;
        int lastIntId = minIntId;
        int lastScanned = -1;
        try {
            int n = localIntIdList.size();
            for (int i = 1; i < n; i++) {
                int intId = localIntIdList.getLocalIntId(i);
                assert intId >= lastIntId;
                // The span test uses the previous id: for ids 0, 3, 6 up to 24, the run is closed
                // on reaching 24, since 21 - 0 = 21 exceeds 20, and 0..21 is scanned.
                if ((intId - lastIntId > executeQueryDurationDividedByMoveNextDuration) ||
                        (lastIntId - minIntId > maxNumberOfRowsPerQuery)) {
                    assert lastIntId >= minIntId;
                    scanBetweenIntIdRange(startPos, i - startPos, localIntIdList, callBack, statement);
                    lastScanned = lastIntId;
                    minIntId = intId;
                    startPos = i;
                }
                lastIntId = intId;
                // An interrupt ends the search between runs; runs not yet scanned are left out.
                if (Thread.currentThread().isInterrupted())
                    return;
            }

            // The last run has not been scanned yet, including the case of a one-element list,
            // where the loop never ran.
            if (lastScanned != lastIntId) {
                scanBetweenIntIdRange(startPos, localIntIdList.size() - startPos, localIntIdList, callBack, statement);
            }
        } catch (SQLException e) {
            throw new DataStoreException("SQLException", e);
        }
    }

    /**
     * Runs one BETWEEN query from the first to the last id of a run and matches each returned row
     * to a list position. While rows come back in ascending order, matching walks forward from the
     * last match; after the first row with a smaller id, it switches to a map from id to position.
     * Rows that were not requested are counted as skipped, and exceptions from the callback are
     * logged without ending the scan.
     */
    private synchronized void scanBetweenIntIdRange(int pos, int length, LocalIntIdList localIntIdList,
                                                    SearchCallBack callBack, ExtendedPreparedStatement statement)
            throws SQLException {
        assert pos >= 0;
        assert pos + length <= localIntIdList.size();
        int minIntId = localIntIdList.getLocalIntId(pos);
        int lastIntId = localIntIdList.getLocalIntId(pos + length - 1);
        assert lastIntId >= minIntId;
        statement.setInt(1, minIntId);
        statement.setInt(2, lastIntId);
        // The range can return ids that are not in the list; those rows are counted as skipped
        // below.
        ExtendedResultSet resultSet = statement.executeQuery();
        try {
            executeQueryCount++;
            int lastFoundLocalIntId = -1;
            // Positions before largestIndex hold smaller ids, so the forward search never looks
            // back.
            int largestIndex = pos;
            IntMap indexMap = null;
            while (resultSet.next()) {
                int foundIntId = resultSet.getInt(localIntIdColumn);
                assert !resultSet.wasNull();
                assert minIntId <= foundIntId && foundIntId <= lastIntId;

                // Only a repeat right after the same id is noticed and skipped with a warning.
                if (foundIntId == lastFoundLocalIntId) {
                    systemLog.logWarnSystemEvent("duplicate local int id found " + foundIntId);
                    continue;
                }
                // Rows arriving out of order make the forward search invalid, so a map of the
                // run's ids to their positions is built once and used for the rest of the rows.
                if (foundIntId < lastFoundLocalIntId) {
                    if (indexMap == null)
                        indexMap = localIntIdList.createIndexMap(pos, length);
                }
                lastFoundLocalIntId = foundIntId;

                int index;
                // Finds, from the last match onward, the last position whose id does not exceed
                // the row's id; for the run 10, 12, 15, row 11 lands on 10.
                if (indexMap == null) {
                    largestIndex = localIntIdList.lastIndexOfEqualOrSmaller(largestIndex, length - (largestIndex - pos),
                            foundIntId);
                    assert (largestIndex != -1);

                    int localIntId = localIntIdList.getLocalIntId(largestIndex);
                    assert localIntId <= foundIntId;

                    // A position whose id is smaller than the row's means the row was not
                    // requested.
                    index = (localIntId == foundIntId) ? largestIndex : -1;
                } else {
                    // A row that is not in the map was not requested.
                    Integer indexObject = (Integer) indexMap.get(foundIntId);
                    index = (indexObject == null) ? -1 : indexObject.intValue();
                }

                // Skipped rows are not passed to the callback.
                if (index == -1) {
                    skippedRowsCount++;
                    continue;
                }
                readRowsCount++;
                // A failing row is logged with its id and the scan goes on with the next row.
                try {
                    callBack.found(localIntIdList, index, resultSet);
                } catch (Exception e) {
                    String s = "Exception during scanning row: localIntId=" + foundIntId + ":" +
                            TABLE_NAME + ":" + e.getMessage();
                    systemLog.logWarnSystemEvent(s);
                }
                if (Thread.currentThread().isInterrupted())
                    return;
            }
        } finally {
            resultSet.close();
        }
    }

    /**
     * Reads all table rows from firstLocalIntId upwards, one block of 10000 ids at a time, and
     * passes each to scanRow. A SQLException on a row is logged and the scan goes on, until more
     * than 10000 rows have failed; a DataStoreException from scanRow ends the scan at once.
     */
    private void scan(int firstLocalIntId,
                      InternalScanCallBack callBack, TaskRunDescriptors taskRunDescriptors, boolean onlyExternal)
            throws SQLException, DataStoreException {
        long startTime = System.currentTimeMillis();
        // Only blocks that hold at least one id are queried, so empty stretches of the id range
        // cost no query.
        int[] localIntIdsAfterPerTenThousand = getLocalIntIdsPerTenThousand(firstLocalIntId);
        // Beyond this many failed rows the scan gives up with the last SQLException.
        final int MAX_FAILS = 10000;
        int rowsFailed = 0;
        int rowCount = 0;
        log.debug("Scan database rows");
        for (int i = 0; i < localIntIdsAfterPerTenThousand.length; i++) {
            int startLocalIntId = localIntIdsAfterPerTenThousand[i];
            // A block at 20000 covers ids 20000 to 29999.
            int endLocalIntId = startLocalIntId + 9999;
            // The first block starts at firstLocalIntId instead of its block start: with
            // firstLocalIntId 12345 the blocks 10000 and 20000 give the queries 12345..19999 and
            // 20000..29999.
            if (startLocalIntId <= firstLocalIntId)
                startLocalIntId = firstLocalIntId;
            allColumnsBetweenLocalIntIdsStatement.setInt(1, startLocalIntId);
            allColumnsBetweenLocalIntIdsStatement.setInt(2, endLocalIntId);
            ExtendedResultSet resultSet = allColumnsBetweenLocalIntIdsStatement.executeQuery();
            try {
                while (resultSet.next()) {
                    int localIntId = -1;
                    try {
                        localIntId = resultSet.getInt(localIntIdColumn);
                        if (resultSet.wasNull()) {
                            throw new SQLException("Int id was null");
                        }
                        // Rows that scanRow skips still count towards rowCount.
                        scanRow(resultSet, taskRunDescriptors, callBack, localIntId, onlyExternal);
                        rowCount++;
                        if (rowCount % 10000 == 0) log.debug("rowCount: " + rowCount);
                    } catch (SQLException e) {
                        logInfoSystemEvent("Can not read row:" + localIntId);
                        // The counter only grows, so 10001 failed rows spread across all blocks
                        // also end the scan.
                        if (++rowsFailed > MAX_FAILS)
                            throw new DataStoreException(e);
                    }
                }
            } finally {
                resultSet.close();
            }
        }
        long duration = System.currentTimeMillis() - startTime;
        if (rowCount > 0 || duration > 1000) {
            log.debug("Scanning " + rowCount + " rows has taken " + duration / 1000 + " seconds");
        }
    }

    /**
     * gives integers like 0, 10000, 20000,...
     */
    private int[] getLocalIntIdsPerTenThousand(int firstLocalIntId) throws SQLException {
        // Reads every id from firstLocalIntId upwards but keeps only one entry per block; no
        // matching row gives an empty array, and scan then queries nothing.
        IntSet set = new IntSet(100);
        localIntIdsAvailableStatement.setInt(1, firstLocalIntId);
        ResultSet rs = localIntIdsAvailableStatement.executeQuery();

        try {
            while (rs.next()) {
                final int localIntId = rs.getInt(1);
                // Rounds the id down to its block: 12345 becomes 10000.
                final int thousand = localIntId - (localIntId % 10000);
                set.add(thousand);
            }
        } finally {
            rs.close();
        }

        // Sorted, so scan visits the blocks in ascending id order.
        int[] res = set.toArray();
        Arrays.sort(res);
        return res;
    }

    /**
     * If the append stream is open, closes it and writes the pool cache, so the next start can
     * reuse the row cache; then closes every prepared statement and the connection.
     */
    public synchronized void close() throws DataStoreException {
        if (!initialised)
            throw new IllegalStateException("First call init()");
        if (!cacheScanned)
            throw new IllegalStateException("First call scan()");
        // A pool cache is only written when the stream is open, as it is after a scan,
        // removeExpired or clearCacheFiles.
        if (rowCacheOutputStream != null) {
            try {
                rowCacheOutputStream.close();
                rowCacheOutputStream = null;
            } catch (IOException e) {
                throw new DataStoreException(e);
            }
            // Written after the stream is closed, so the recorded length includes every appended
            // record.
            createPoolCache();
        }
        // The connection is closed last, after the statements prepared on it.
        try {
            insertRowStatement.close();
            allColumnsBetweenLocalIntIdsStatement.close();
            nonCachedColumnsBetweenLocalIntIdsStatement.close();
            writableNonCachedColumnsBetweenLocalIntIdsStatement.close();
            updateSynchLevelAndExpiryTimeStatement.close();
            localIntIdsAvailableStatement.close();
            findSingleCreatorStatement.close();
            findModifierLocalIntIdsStatement.close();
            connection.close();
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }

    }

    /**
     * Returns the expired byte count, re-reading the row cache at most once every six hours;
     * between re-reads it returns the stored count. The append stream is closed for the read and
     * opened again afterwards.
     */
    public long getExpiredBytesCount() throws DataStoreException {
        if (rowCacheFile == null)
            return 0;
        final long now = System.currentTimeMillis();
        // 6 * 3600 * 1000 ms is six hours.
        if (now - lastTimeCalculationExpiredBytesCount < 6 * 3600 * 1000)  // recalculated at most every 6 hours
            return expiredBytesCount;
        expiredBytesCount = 0;
        InternalScanCallBack scanCallBack = new InternalScanCallBack() {
            @Override
            public void found(int localIntId, TimeSeriesGroup timeSeriesGroup, Period period,
                              long externalForecastingStartTime, byte taskRunByteHashCode, long expiryTime,
                              long localAvailableTime, long blobSize) {
                if (expiryTime != Long.MIN_VALUE && expiryTime < now)
                    expiredBytesCount += blobSize + timeSeriesGroup.totalIdLength() * 2 + 72 + 15;
            }
        };
        // The buffered records must reach the file before the file is read.
        try {
            if (rowCacheOutputStream != null)
                rowCacheOutputStream.close();
            rowCacheOutputStream = null;
            // Reads the recorded number of records; records still in a buffer would make the file
            // look short.
            scanRowCache(scanCallBack, rowCacheBlobCount);
            assert !FileUtils.isInUse(rowCacheFile);
            // Reopened for appending, so later records follow the existing ones.
            rowCacheOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(rowCacheFile, true),
                    1000 * 1000));
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
        lastTimeCalculationExpiredBytesCount = System.currentTimeMillis();
        return expiredBytesCount;
    }

    /**
     * Rewrites the row cache into a temporary file with only the records whose expiry time is not
     * before currentTime, rebuilding the counts, the highest cached id and a period pool that
     * holds only periods still in use. If an append fails, the old counts and file are kept and
     * the failure is rethrown; otherwise the new file replaces the old one and a matching pool
     * cache is written.
     */
    public void removeExpired(final long currentTime) throws DataStoreException {
        try {
            rowCacheOutputStream.close();
            rowCacheOutputStream = null;
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
        assert !FileUtils.isInUse(rowCacheFile);
        // The old values are kept to restore the state if the rewrite fails.
        int oldRowCacheRowCount = rowCacheBlobCount;
        final int[] oldRowCacheCounts = rowCacheCounts.clone();
        final int oldMaxCachedLocalIntId = maxCachedLocalIntId;
        // Counts start from zero; appendRowCache counts every record it keeps.
        Arrays.fill(rowCacheCounts, 0);
        rowCacheBlobCount = 0;
        DataOutputStream tempRowCacheOutputStream;
        // Written next to the row cache, so the old file stays complete until the rewrite has
        // succeeded.
        File tempFile = new File(rowCacheFile + ".temp");
        try {
            assert !FileUtils.isInUse(tempFile);
            tempRowCacheOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(
                    tempFile), 1000 * 1000));
        } catch (FileNotFoundException e) {
            throw new DataStoreException(e);
        }
        assert !FileUtils.isInUse(rowCacheFile);
        final DataStoreException[] ex = new DataStoreException[]{null};
        final DataOutputStream finalTempRowCacheOutputStream = tempRowCacheOutputStream;
        // A new pool, so periods of dropped rows disappear and the kept records get indexes into
        // this pool.
        final Pool newPeriodPool = new Pool(periodPool.size());
        InternalScanCallBack scanCallBack = new InternalScanCallBack() {
            @Override
            public void found(int localIntId, TimeSeriesGroup timeSeriesGroup,
                              Period period, long externalForecastingStartTime,
                              byte taskRunByteHashCode, long expiryTime, long localAvailableTime, long blobSize) {
                // Dropped rows are not written, which removes them from the counts and from the
                // new period pool.
                if (expiryTime < currentTime) {
                    return;
                }
                if (ex[0] != null)
                    return;
                try {
                    appendRowCache(finalTempRowCacheOutputStream, localIntId, timeSeriesGroup, period, externalForecastingStartTime,
                            taskRunByteHashCode, expiryTime, localAvailableTime, blobSize, newPeriodPool);
                } catch (DataStoreException e) {
                    ex[0] = e;
                }
            }
        };
        // Recomputed by appendRowCache from the kept rows: if ids 3, 7 and 9 remain, it ends up 9.
        maxCachedLocalIntId = -1;
        try {
            try {
                tempRowCacheOutputStream.writeUTF("TimeSeriesTableCache");
                tempRowCacheOutputStream.writeUTF("1.09");
                scanRowCache(scanCallBack, oldRowCacheRowCount);
            } finally {
                tempRowCacheOutputStream.close();
            }
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
        // After a failure the old row cache is still complete, so the old counts and highest id
        // belong to it again.
        if (ex[0] != null) {
            rowCacheCounts = oldRowCacheCounts;
            rowCacheBlobCount = oldRowCacheRowCount;
            maxCachedLocalIntId = oldMaxCachedLocalIntId;
            tempFile.delete();
            try {
                rowCacheOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(rowCacheFile, true), 1000 * 1000));
            } catch (FileNotFoundException e) {
                throw new DataStoreException(e);
            }
            throw ex[0];
        }
        // The old file is deleted before the rename, since File.renameTo gives no promise of
        // replacing an existing file on every platform.
        boolean success = rowCacheFile.delete();
        if (!success)
            throw new DataStoreException("Can not delete: " + rowCacheFile);
        // After the rename the new file holds exactly the kept records.
        success = tempFile.renameTo(rowCacheFile);
        if (!success)
            throw new DataStoreException("Can not rename " + tempFile + " to " + rowCacheFile);
        // The new pool is installed before createPoolCache writes it, so the stored indexes and
        // the stored pool agree.
        periodPool = newPeriodPool;
        // The stream is closed at this point, so the recorded length is that of the new file.
        createPoolCache();
        expiredBytesCount = 0;
        lastTimeCalculationExpiredBytesCount = System.currentTimeMillis();
        try {
            assert !FileUtils.isInUse(rowCacheFile);
            rowCacheOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(rowCacheFile, true), 1000 * 1000));
        } catch (FileNotFoundException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Empties the row cache down to its header and records a pool cache for it; the state kept for scanning and
     * adding is reset with it.
     */
    public void clearCacheFiles() throws DataStoreException {
        // The pool cache fields start over as for an empty cache, together with the state that
        // addRow and the database scans keep.
        resetPoolCacheFields();
        // With -1, addRow accepts any id again, and the next continueScan reads from id 0 because
        // maxFoundExternalLocalIntId is -1 too.
        lastLocalAddedLocalIntId = -1;
        maxFoundExternalLocalIntId = -1;
        addedSystemActivityIds.clear();
        try {
            rowCacheOutputStream.close();
            rowCacheOutputStream = null;
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
        assert !FileUtils.isInUse(rowCacheFile);
        // The stream was closed first, so the file is free to be deleted.
        boolean success = rowCacheFile.delete();
        if (!success) {
            throw new DataStoreException("Can not delete: " + rowCacheFile);
        }
        // The period pool is emptied as well, since no cached record refers to it any more.
        periodPool.clear();
        // Writes a header-only row cache, then closes it, so the pool cache below records the
        // header length.
        openEmptyRowCache();
        try {
            // createPoolCache reads the file length, so the header must reach the file first.
            rowCacheOutputStream.close();
            rowCacheOutputStream = null;
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
        // Records zero rows and the header length, so a start right after this reuses the empty
        // cache instead of rebuilding it.
        createPoolCache();

        expiredBytesCount = 0;
        lastTimeCalculationExpiredBytesCount = System.currentTimeMillis();
        try {
            assert !FileUtils.isInUse(rowCacheFile);
            // Reopened for appending, so rows added after the clear follow the header.
            rowCacheOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(rowCacheFile, true),
                    1000 * 1000));
        } catch (FileNotFoundException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Updates the synch level and expiry time of each saved blob's row, one statement per blob,
     * and stamps the current time as its local available time. A failing update is logged at debug
     * level and skipped. No commit is made here, and the row cache keeps its old expiry times.
     */
    public void updateSynchLevelsAndExpiryTimes(TimeSeriesBlob[] blobs) throws DataStoreException {
        long now = System.currentTimeMillis();
        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];
            // Blobs that are not saved have no row to update.
            if (blob.isSaved()) {
                try {
                    updateSynchLevelAndExpiryTimeStatement.setInt(1, blob.getSynchLevel());
                    updateSynchLevelAndExpiryTimeStatement.setTimestamp(2, new Timestamp(blob.getExpiryTime()));
                    updateSynchLevelAndExpiryTimeStatement.setTimestamp(3, new Timestamp(now));
                    updateSynchLevelAndExpiryTimeStatement.setInt(4, blob.getLocalIntId());
                    updateSynchLevelAndExpiryTimeStatement.execute();
                } catch (SQLException e) {
                    // Only logged at debug level; the remaining blobs are still updated.
                    log.debug(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Identifies the storage by its connection and table name.
     */
    public String toString() {
        return connection + ":" + TABLE_NAME;
    }

    /**
     * Reads a count followed by begin and end pairs. The pool is built in that order, so each
     * index in the row cache points to the same period that writePeriodPool wrote at that
     * position.
     */
    private static Pool readPeriodPool(DataInput dataInput) throws IOException {
        int count = dataInput.readInt();
        Period[] periods = new Period[count];
        for (int i = 0; i < periods.length; i++) {
            long start = dataInput.readLong();
            long end = dataInput.readLong();
            periods[i] = new Period(start, end);
        }
        // The indexes of the new pool are the positions in this array.
        return new Pool(periods);
    }

    /**
     * Writes the period count followed by each period's begin and end time.
     */
    private static void writePeriodPool(DataOutput dataOutput, Pool pool) throws IOException {
        // Written in the pool's array order, which is the index order the row cache records refer
        // to.
        Period[] periods = (Period[]) pool.toArray(new Period[pool.size()]);
        dataOutput.writeInt(periods.length);
        for (int i = 0; i < periods.length; i++) {
            Period period = periods[i];
            dataOutput.writeLong(period.getStartTime());
            dataOutput.writeLong(period.getEndTime());
        }
    }

    /**
     * Writes only the first size entries, so an array grown beyond the group count still writes
     * one entry per group.
     */
    private static void writeIntArray(DataOutputStream dataOutputStream, int[] array, int size) throws IOException {
        dataOutputStream.writeInt(size);
        for (int i = 0; i < size; i++)
            dataOutputStream.writeInt(array[i]);
    }

    /**
     * Reads a size followed by that many ints, the format writeIntArray writes.
     */
    private static int[] readIntArray(DataInputStream dataInputStream) throws IOException {
        int size = dataInputStream.readInt();
        int[] res = new int[size];
        for (int i = 0; i < size; i++)
            res[i] = dataInputStream.readInt();
        return res;
    }

    private void logWarningSystemEvent(String s) {
        log.warn("TableStorage.Warn: " + s);
    }

    /**
     * {@inheritDoc}
     */
    public int[] getModifierLocalIntIds(ModifierDescriptor modifierDescriptor) throws DataStoreException {
        // Returns the localIntIds of the rows with this creator and modifier id, in the order the
        // database returns them.
        try {
            findModifierLocalIntIdsStatement.setString(1, modifierDescriptor.getSystemActivityDescriptor().getId());
            findModifierLocalIntIdsStatement.setString(2, Integer.toString(modifierDescriptor.getModifierId()));
            ExtendedResultSet resultSet = findModifierLocalIntIdsStatement.executeQuery();
            try {
                // Starts with room for 100 ids, grows as rows arrive, and is cut to the number
                // found, which may be 0.
                int[] res = new int[100];
                int i = 0;
                while (resultSet.next()) {
                    res = IntArrayUtils.ensureCapacity(res, i + 1);
                    res[i++] = resultSet.getInt(1);
                }
                // The array handed back holds exactly the ids found.
                return IntArrayUtils.resize(res, i);
            } finally {
                resultSet.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Used by the finder and delete methods below, each through a statement prepared and closed
     * per call.
     */
    private static final String SQL_FIND_TASK_RUN_LOCAL_INT_IDS = "SELECT localIntId FROM TimeSeries WHERE creatorTaskRunId = ?";
    private static final String SQL_FIND_CREATED_BETWEEN_LOCAL_INT_IDS = "SELECT localIntId FROM TimeSeries WHERE creationTime >= ? AND creationTime <= ?";
    private static final String SQL_FIND_LOCAL_AVAILABLE_BETWEEN_LOCAL_INT_IDS = "SELECT localIntId FROM TimeSeries WHERE localAvailableTime BETWEEN ? AND ?";
    /**
     * A null expiry time never compares as lower, so such rows are never found by this query.
     */
    private static final String SQL_FIND_EXPIRED_LOCAL_INT_IDS = "SELECT localIntId FROM TimeSeries WHERE expiryTime < ?";
    /**
     * Each creator id appears once, whatever number of rows it owns.
     */
    private static final String SQL_CREATOR_TASK_RUN_IDS = "SELECT DISTINCT creatorTaskRunId FROM TimeSeries";
    private static final String SQL_MIN_CREATION_TIME_OF_TASK_RUN = "SELECT MIN(creationTime) FROM TimeSeries WHERE creatorTaskRunId = ?";
    /**
     * Only candidates: deleteTemporaryBlobs still applies TimeSeriesBlob.isTemporary to each one.
     */
    private static final String SQL_TEMPORARY_CANDIDATES_OF_TASK_RUN = "SELECT localIntId, creationTime, expiryTime FROM TimeSeries WHERE creatorTaskRunId = ? AND synchLevel = ?";
    /**
     * Removes one row by id; the row cache is not updated.
     */
    private static final String SQL_DELETE_LOCAL_INT_ID = "DELETE FROM TimeSeries WHERE localIntId = ?";
    private static final String SQL_DELETE_TASK_RUN = "DELETE FROM TimeSeries WHERE creatorTaskRunId = ?";
    /** Expired bytes in the row cache above which compactCacheFiles is worth its rewrite. */
    private static final long COMPACT_CACHE_FILES_EXPIRED_BYTES = 100L * 1024L * 1024L;

    /** Rows never expire before this time; Long.MIN_VALUE when not set. */
    private long minExpiryTime = Long.MIN_VALUE;

    /**
     * The task runs are ignored; only the row cache is replayed.
     */
    public synchronized void rescan(TaskRunDescriptors taskRunDescriptors, TimeSeriesBlobsStorage.ScanCallBack scanCallBack) throws DataStoreException {
        rescan(scanCallBack);
    }

    /**
     * The task runs are ignored.
     */
    public synchronized void close(TaskRunDescriptors taskRunDescriptors) throws DataStoreException {
        close();
    }

    /** The pooled instance of an equal period, or null when no cached row has this period. */
    public synchronized Period getInternalPeriod(Period requestedPeriod) {
        // The membership check comes first, so an unknown period gives null.
        if (!periodPool.contains(requestedPeriod)) return null;
        return (Period) periodPool.getObject(requestedPeriod);
    }

    /** The smallest period that holds the periods of all cached rows; Period.NEVER for none. */
    public synchronized Period getOverallPeriod() {
        Period res = Period.NEVER;
        // Starts from Period.NEVER and joins every pooled period; periods 1..5 and 3..9 give 1..9.
        for (int i = 0, n = periodPool.size(); i < n; i++) res = res.join((Period) periodPool.getObject(i));
        return res;
    }

    /**
     * The size of the pool's array plus a fixed size per pooled period.
     */
    public synchronized long getPeriodsMemUsage() {
        return nl.ixvodex.util.MemorySizeUtils.getShallowSizeOf(periodPool.toArray(new Period[0])) + periodPool.size() * Period.SHALLOW_SIZE;
    }

    /**
     * Goes through getExpiredBytesCount, so it may re-read the row cache when the six-hour window
     * has passed.
     */
    public synchronized boolean isCompactCacheFilesRequired() throws DataStoreException {
        return getExpiredBytesCount() > COMPACT_CACHE_FILES_EXPIRED_BYTES;
    }

    /** Rewrites the row cache without the rows that have expired by now. */
    public synchronized void compactCacheFiles(TaskRunDescriptors taskRunDescriptors) throws DataStoreException {
        // Only row cache records are removed; the task runs are ignored and the table rows stay.
        removeExpired(System.currentTimeMillis());
    }

    /**
     * Adds the ids to the caller's set, so ids already in it stay there.
     */
    public void findModifierLocalIntIds(ModifierDescriptor modifierDescriptor, IntSet blobIds) throws DataStoreException {
        int[] localIntIds = getModifierLocalIntIds(modifierDescriptor);
        for (int i = 0; i < localIntIds.length; i++) blobIds.add(localIntIds[i]);
    }

    /**
     * Adds the ids of every row this creator made.
     */
    public synchronized void findTaskRunLocalIntIds(SystemActivityDescriptor systemActivityDescriptor, IntSet blobIds) throws DataStoreException {
        findLocalIntIds(SQL_FIND_TASK_RUN_LOCAL_INT_IDS, blobIds, systemActivityDescriptor.getId());
    }

    /** The rows created within the period, the same rule TimeSeriesBlobs applies to unsaved blobs. */
    public synchronized void findManualEdits(Period period, IntSet blobIds) throws DataStoreException {
        // Both bounds are inclusive, as in the SQL.
        findLocalIntIds(SQL_FIND_CREATED_BETWEEN_LOCAL_INT_IDS, blobIds, new Timestamp(period.getStartTime()), new Timestamp(period.getEndTime()));
    }

    /** The rows saved locally within the period (their local available time, bounds included). */
    public synchronized void findLocalModificationPeriodRowIds(Period localModificationPeriod, RowIdSet rowIds) throws DataStoreException {
        // Period.NEVER means no modification period, so nothing is queried or added.
        if (localModificationPeriod == Period.NEVER) return;
        IntSet localIntIds = new IntSet();
        findLocalIntIds(SQL_FIND_LOCAL_AVAILABLE_BETWEEN_LOCAL_INT_IDS, localIntIds, new Timestamp(localModificationPeriod.getStartTime()), new Timestamp(localModificationPeriod.getEndTime()));
        for (int localIntId : localIntIds.toArray()) rowIds.add(localIntId);
    }

    /**
     * Rows whose expiry time lies before the given time. While the minimum expiry time set with
     * setMinExpiryTime is not before that time, no row counts as expired.
     */
    public synchronized void findExpiredLocalIntIds(long expiryTime, IntSet blobIds) throws DataStoreException {
        // With a minimum expiry time of 1000, a call with 900 returns nothing while 1100 runs the
        // query; the default Long.MIN_VALUE blocks only a call with Long.MIN_VALUE itself.
        if (minExpiryTime >= expiryTime) return;
        findLocalIntIds(SQL_FIND_EXPIRED_LOCAL_INT_IDS, blobIds, new Timestamp(expiryTime));
    }

    /** The earliest creation time of the rows of this task run; Long.MIN_VALUE when it has none. */
    public synchronized long getTaskRunBlobCreationTime(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
        // Returns the earliest creation time of the creator's rows.
        try {
            ExtendedPreparedStatement statement = connection.prepareStatement(SQL_MIN_CREATION_TIME_OF_TASK_RUN);
            try {
                statement.setString(1, systemActivityDescriptor.getId());
                ExtendedResultSet resultSet = statement.executeQuery();
                try {
                    // MIN returns one row even for a creator without rows, with a null value that
                    // becomes Long.MIN_VALUE.
                    if (!resultSet.next()) return Long.MIN_VALUE;
                    return resultSet.getTimeStampAsMillis(1, Long.MIN_VALUE);
                } finally {
                    resultSet.close();
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }

    public synchronized void setMinExpiryTime(long minExpiryTime) {
        this.minExpiryTime = minExpiryTime;
    }

    /** Deletes the rows of this task run that TimeSeriesBlob.isTemporary counts as temporary. */
    public synchronized void deleteTemporaryBlobs(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
        // Collects the creator's rows that TimeSeriesBlob.isTemporary counts as temporary, then
        // deletes them one by one. Null times are read as in scanRow, with a null creation time as
        // Long.MIN_VALUE and a null expiry as Long.MAX_VALUE. No commit is made here, and the row
        // cache is not changed.
        IntSet temporary = new IntSet(10);
        try {
            ExtendedPreparedStatement statement = connection.prepareStatement(SQL_TEMPORARY_CANDIDATES_OF_TASK_RUN);
            try {
                statement.setString(1, systemActivityDescriptor.getId());
                // Only rows with synch level 9 are candidates; the same level is passed to
                // isTemporary below.
                statement.setInt(2, 9);
                ExtendedResultSet resultSet = statement.executeQuery();
                try {
                    while (resultSet.next()) {
                        long creationTime = resultSet.getTimeStampAsMillis(2, Long.MIN_VALUE);
                        long expiryTime = resultSet.getTimeStampAsMillis(3, Long.MAX_VALUE);
                        // The final decision uses the same rule scanRow uses to leave rows out of
                        // the cache.
                        if (TimeSeriesBlob.isTemporary(9, creationTime, expiryTime)) temporary.add(resultSet.getInt(1));
                    }
                } finally {
                    resultSet.close();
                }
            } finally {
                statement.close();
            }
            int[] localIntIds = temporary.toArray();
            if (localIntIds.length == 0) return;
            // Reached only when at least one row was found, so no delete statement is prepared for
            // nothing.
            ExtendedPreparedStatement delete = connection.prepareStatement(SQL_DELETE_LOCAL_INT_ID);
            try {
                for (int i = 0; i < localIntIds.length; i++) {
                    delete.setInt(1, localIntIds[i]);
                    delete.execute();
                }
            } finally {
                delete.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }

    /** Deletes every row of this task run, temporary or not. */
    public synchronized void delete(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
        // Deletes every row of the creator in one statement; no commit is made here.
        try {
            ExtendedPreparedStatement statement = connection.prepareStatement(SQL_DELETE_TASK_RUN);
            try {
                statement.setString(1, systemActivityDescriptor.getId());
                statement.execute();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
        newBlobIdPerCreatorSystemActivityIdCache.remove(systemActivityDescriptor.getId());
    }

    /** Logs what is known of a blob whose bytes could not be read, so the row can be found. */
    public void analyzeBlobCorruption(TimeSeriesBlob timeSeriesBlob, TimeSeriesGroup timeSeriesGroup, byte[] bytes) {
        // Logs the row's id, its group and the byte count, or "no bytes" when there are none.
        log.error("TableStorage.Error: Corrupt blob in " + TABLE_NAME + ", localIntId " + timeSeriesBlob.getLocalIntId()
                + ", time series " + timeSeriesGroup + ", " + (bytes == null ? "no bytes" : bytes.length + " bytes"));
    }

    /** Deletes the row of this blob. */
    public synchronized void delete(TimeSeriesBlob timeSeriesBlob) {
        // Deletes one row by localIntId; no commit is made here, and the row cache is not changed.
        try {
            ExtendedPreparedStatement statement = connection.prepareStatement(SQL_DELETE_LOCAL_INT_ID);
            try {
                statement.setInt(1, timeSeriesBlob.getLocalIntId());
                statement.execute();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            // The method declares no exception, so the DataStoreException is thrown unchecked
            // through rethrow.
            throw rethrow(new DataStoreException(e));
        }
    }

    /** Adds the localIntId (first column) of every row the query finds; the arguments fill its parameters in order. */
    private void findLocalIntIds(String sql, IntSet blobIds, Object... arguments) throws DataStoreException {
        // Binds the arguments with setObject, so strings and Timestamps go to the driver as they
        // are.
        try {
            ExtendedPreparedStatement statement = connection.prepareStatement(sql);
            try {
                // JDBC parameters count from 1, so argument i fills parameter i + 1.
                for (int i = 0; i < arguments.length; i++) statement.setObject(i + 1, arguments[i]);
                ExtendedResultSet resultSet = statement.executeQuery();
                try {
                    while (resultSet.next()) blobIds.add(resultSet.getInt(1));
                } finally {
                    resultSet.close();
                }
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Rethrows any throwable unchanged without having to declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T has no effect at run time, so any throwable leaves this method unwrapped
        // and unchecked; the return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }

    /**
     * Receives the list position that a returned row matched, together with the result set
     * positioned on that row.
     */
    private interface SearchCallBack {
        void found(LocalIntIdList localIntIdList, int pos, ExtendedResultSet extendedResultSet) throws SQLException;
    }

    /**
     * Carries every field of a row cache record, in the order the record stores them.
     */
    private static interface InternalScanCallBack {
        void found(int localIntId, TimeSeriesGroup timeSeriesGroup, Period period, long externalForecastingStartTime,
                   byte taskRunByteHashCode, long expiryTime, long localAvailableTime, long blobSize);
    }
}
