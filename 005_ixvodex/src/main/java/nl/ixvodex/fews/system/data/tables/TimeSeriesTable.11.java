/*
 * Works with time series blob rows kept in a local database table named TimeSeries, and answers
 * storage questions about them: how many bytes still need a database read, how much memory the
 * in-memory index uses, and the earliest creation time per creator task run. SQL text is built
 * lazily and cached in arrays indexed by row count, so each statement shape and placeholder count
 * is generated only once. The segmented-blob flag changes the column lists, so setting it rebuilds
 * the insert statements and clears the search cache. When a blob fails to unmarshall, its database
 * row is compared field by field with the in-memory blob, and the first mismatch found is logged.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleMemberIdUtils;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.OptionalGZIPInputStream;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();
    /**
     * The ordinal of each constant sets a bit in the search SQL cache key as 1 << (ordinal + 6).
     * Reordering or adding constants shifts those keys, but the cache lives only in memory.
     */
    private enum Query {
        ONLY_BLOBS,
        ONLY_LOCAL_INT_ID,
        WITHOUT_BLOBS,
        INCLUDING_BLOBS,
        CONTINUE_SCAN
    }

    /**
     * Placeholder strings joined by getSearchSql and getContinueScanSql. The first n entries
     * become the IN list for n rows.
     */
    private final String[] questionMarks;
    /**
     * Indexed by the number of row ids. getSearchSql uses entry 0 with a row limit when no ids are
     * given, and otherwise uses the entry at rowIds.length.
     */
    private final String[] continueScanSql = new String[21];
    /**
     * Entry i holds the column list with i extra letter-named columns, as produced by
     * getInsertSql(i).
     */
    private final String[] insertSql = new String[27];
    /**
     * Running byte total reported by getTotalDatabaseReadBytes.
     */
    private final AtomicLong bytesRead = new AtomicLong(0);
    /**
     * Passed to EnsembleMemberIdUtils.pack when ensemble member ids are formatted for corruption
     * log messages.
     */
    private volatile int maxIdUtfLength = -1;
    /**
     * Column type read from table metadata when segmented blobs are supported, and -1 otherwise.
     */
    private volatile int azColumnType = -1;
    /**
     * When true, getSearchSql adds the blobGZipCompressionRatio column and getInsertSql adds
     * blobGZipCompressionRatio; the azGZipCompressionRatio column also depends on this flag in the
     * search SQL.
     */
    private volatile boolean segmentedBlobAndGzSupported = false;

    /**
     * Reset to zero by startProfiling together with reloadedBytes.
     */
    private long loadedCacheFileBytes=0;
    /**
     * Profiling fields.
     */
    private RowIdSet blobsOnceReferenced = null;
    private RowIdSet blobsOnceLoaded = null;

    private volatile RowIdSet missingBlobs = new RowIdSet(); // blobs that can no longer be loaded
    private long reloadedBytes = 0;


    private final RowIdSet rowIds = new RowIdSet();
    private final Map<SystemActivityDescriptor,TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new ConcurrentHashMap<SystemActivityDescriptor,TimeSeriesBlobsRandomAccessFile>();
    private final Map<SystemActivityDescriptor,TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new ConcurrentHashMap<SystemActivityDescriptor,TimeSeriesBlobsRandomAccessFile>();
    private final Map<SystemActivityDescriptor,TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new ConcurrentHashMap<SystemActivityDescriptor,TimeSeriesBlobsRandomAccessFile>();
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

    private volatile UniqueList<String> uniqueTaskRunIdPrefixes = null;
    private volatile UniqueList<String> uniqueModuleInstanceIds = null;
    private volatile TimeSeriesGridBinReader gridBinReader = null;

    private final TimeSeriesGroups timeSeriesGroups;
    private final Ensembles ensembles;
    private final ExtendedDataSource dataSource;

    private final LongKeyCache<byte[][]> bytesMemoryCache;
    private final IntMap<String[]> searchSqlArrays;
    /**
     * Its memory size counts toward getIndexMemoryUsage.
     */
    private SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(0);

    @Override
    public void setSegmentedBlobAndGzSupportedForUnitTest(final boolean segmentedBlobAndGzSupported) throws Exception {
        // The flag must be set before the insert SQL is rebuilt below, because getInsertSql reads
        // it.
        this.segmentedBlobAndGzSupported = segmentedBlobAndGzSupported;
        MemoryResultSetMetaData rsMetaData = this.dataSource.getLocal().getTableMetaData("TimeSeries");
        // The column type is looked up only when the flag is on. With the flag off it goes back to
        // -1.
        this.azColumnType = segmentedBlobAndGzSupported?
            rsMetaData.filterForColumnLabel((label) -> _lambda$setSegmentedBlobAndGzSupportedForUnitTest$103((String)label)).getColumnType(1): -1;
        // Rebuilds every cached insert statement, for 0 up to 26 letter columns, so none keeps the
        // old column list.
        for (int i = 0; i < insertSql.length; i++) {
            insertSql[i] = getInsertSql(i);
        }
        // Cached search SQL depends on the flag through the compression ratio columns, so every
        // cached entry is dropped and rebuilt on next use.
        searchSqlArrays.clear();
    }
    @Override
    public long getTotalDatabaseReadBytes() {
        return bytesRead.get();
    }
    @Override
    public long getNonCachedTotalBlobSize(TimeSeriesBlob[] timeSeriesBlobs, AutoLock scanLock) {
        // Adds up the sizes of blobs whose bytes would have to come from the database.
        long size = 0;
        for (TimeSeriesBlob blob:  timeSeriesBlobs) {
            // A blob counts only if it is saved, not currently loaded (load counter zero or less),
            // not temporary, absent from the integration cache file and absent from the in-memory
            // byte cache. Failing any one of these excludes it.
            if (blob.isSaved() && blob.getLoadCounter(scanLock) <= 0 && !blob.isTemporary() &&
                !directDatabaseAndArchiveIntegrationCacheFile.isCached(blob) &&
                bytesMemoryCache.get(blob.getRowId()) == null){
                size += blob.getSize();
            }
        }
           return size;
    }
    @Override
    public Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity(final SystemActivityDescriptors systemActivityDescriptors)
        throws Exception {
        // Filled only by the row callback below, since the map is handed to nothing else.
        Map<SystemActivityDescriptor, Long> earliestCretionTimeBySystemActivities = new HashMap<SystemActivityDescriptor, Long>();
        // Only rows with timeSeriesType 0 are grouped, giving one minimum creationTime per
        // creatorTaskRunId.
        dataSource.getLocal().executeQuery("SELECT creatorTaskRunId, MIN(creationTime) FROM TimeSeries WHERE timeSeriesType = 0 GROUP BY creatorTaskRunId", (set) -> _lambda$getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity$105(systemActivityDescriptors, earliestCretionTimeBySystemActivities, (ExtendedResultSet) set));
        return earliestCretionTimeBySystemActivities;
    }
    @Override
    public long getIndexMemoryUsage() {
        // Sums the memory of every index structure held here: the three descriptor-keyed file
        // maps, the integration cache file, row sets, cached SQL, id lists, groups, ensembles and
        // periods.
        long size = 0;
        for (TimeSeriesBlobsRandomAccessFile file:  temporaryTimeSeriesFiles.values()){
            size += file.getMemorySize();
        }
        for (TimeSeriesBlobsRandomAccessFile file:  ifdTimeSeriesFiles.values()){
            size += file.getMemorySize();
        }
        for (TimeSeriesBlobsRandomAccessFile file:  ssdTimeSeriesFiles.values()){
            size += file.getMemorySize();
        }
        size +=  directDatabaseAndArchiveIntegrationCacheFile.getMemorySize() + MemorySizeUtils.sizeOf(gridBinReader) + rowIndexCounts.getMemorySize() + missingBlobs.getMemorySize() +
            rowIds.getMemorySize() + MemorySizeUtils.sizeOf(blobsOnceReferenced) + MemorySizeUtils.sizeOf(blobsOnceLoaded) +
            searchSqlArrays.getShallowMemUsage();
        // Adds the size of each cached SQL array on top of the map's shallow usage counted above.
        for (IntMap.Entry<String[]> entry: searchSqlArrays.entrySet()) {
            size += MemorySizeUtils.sizeOf(entry.getValue());
        }
        size += uniqueTaskRunIdPrefixes.getMemorySize() + uniqueModuleInstanceIds.getShallowMemorySize() + timeSeriesGroups.getMemorySize() +
            ensembles.getMemorySize() + getPeriodsMemUsage();
        return size ;
    }
    private void analyzeBlobCorruption(
        final TimeSeriesBlob timeSeriesBlob,
        final TimeSeriesGroup groupExpected,
        final EnsembleMember ensembleMemberExpected,
        final byte[] byteExpected,
        final ExtendedResultSet set,
        final Exception exception,
        final AutoLock scanLock) throws Exception {
        MemoryResultSetMetaData metaData = (MemoryResultSetMetaData)set.getMetaData();
        // Marks every column of the row as used, so reading the remaining fields below is not
        // reported as unexpected.
        metaData.forEachColumn(set::markColumnUsed);
        String creatorTaskRunIdWithPartition = set.getString("creatorTaskRunId");
        // The stored creatorTaskRunId carries a partition decoration. The plain task run id and
        // the partition are split out so each can be compared with the in-memory blob.
        String creatorTaskRunId = TaskRunIdDecorationUtils.getTaskRunId(creatorTaskRunIdWithPartition);
        short partition = TaskRunIdDecorationUtils.getPartition(creatorTaskRunIdWithPartition, creatorTaskRunId);
        int columnCount = set.getMetaData().getColumnCount();
        for (int i = 1; i <= columnCount; i++) {
            set.markColumnUsed(i);
        }
        // Checks that the row really belongs to this blob: task run id, partition and blobId must
        // all match. Otherwise the field comparisons below would compare unrelated data, so the
        // method logs and stops.
        if (!timeSeriesBlob.getSystemActivityDescriptor().getId().equals(creatorTaskRunId) ||
            timeSeriesBlob.getPartition() != partition ||
            !set.getString("blobId").equals(TextUtils.toString(timeSeriesBlob.getBlobId()))) {
            log.error("global row id in memory not the same as global row id in local datastore %d", timeSeriesBlob.getRowId());
            return;
        }
        // Short-circuit order: group fields first, then ensemble members, then module instance id.
        // Only the first mismatch is logged before returning.
        if ( analyzeTimeSeriesGroupCorruption(set, timeSeriesBlob.getRowId(), timeSeriesBlob.getTimeSeriesGroup()) ||
            analyzeEnsembleMembersCorruption(set, timeSeriesBlob.getRowId(), timeSeriesBlob.getEnsembleMembers()) ||
            analyzeModuleInstanceIdCorruption(set, timeSeriesBlob.getRowId(), timeSeriesBlob.getModuleInstanceId())) {
            return;
        }
        // A blob that is not loadable gets only the original unmarshall error; the database bytes
        // are not read.
        if (!timeSeriesBlob.isLoadable()) {
            log.error("Failed to unmarshall blob %s %s", timeSeriesBlob, exception);
            return;
        }
        // Compared only when the local data source supports blob handles.
        if (dataSource.getLocal().isBlobHandleSupported() && timeSeriesBlob.getBlobHandle() != set.getBlobHandle("blob")) {
            log.error("Blob handle for blob %s in memory differs from blob handle in database", timeSeriesBlob);
            return;
        }
        // A separate blob with the same metadata as the in-memory one, so the database bytes can
        // be loaded and inspected without changing the in-memory blob.
        TimeSeriesBlob blobFromDatabase = new TimeSeriesBlob(
            timeSeriesBlob.getRowId(),
            timeSeriesBlob.getSystemActivityDescriptor(),
            timeSeriesBlob.getTaskRunDescriptor(),
            timeSeriesBlob.getPartition(),
            timeSeriesBlob.getBlobId(),
            timeSeriesBlob.getSynchLevel(),
            timeSeriesBlob.getModifierDescriptor(),
            timeSeriesBlob.getPeriod(),
            timeSeriesBlob.getExternalForecastingStartTime(),
            timeSeriesBlob.getCreationTime(),
            timeSeriesBlob.getExpiryTime(),
            -1,
            timeSeriesBlob.getTimeSeriesGroup(),
            timeSeriesBlob.getModuleInstanceId(),
            timeSeriesBlob.getEnsembleMembers(),
            timeSeriesBlob.getConstantFlag(),
            timeSeriesBlob.getMaxValue(),
            timeSeriesBlob.getSize(),
            timeSeriesBlob.getBlobGZipCompressionRatio(),
            timeSeriesBlob.getAverageSegmentsGZipCompressionRatio());
        // The stream is closed by try-with-resources even when the early return inside is taken.
        try (InputStream inputStream = new OptionalGZIPInputStream(set.getBinaryStream("blob"))) {
            try {
                blobFromDatabase.loadBytes(inputStream, TimeSeriesQueries.ALL, -1, true, scanLock);
            } catch (Exception databaseLoadException) {
                log.error("Failed to load blob %s %s", timeSeriesBlob, databaseLoadException);
                log.error("Failed to unmarshall blob %s %s", timeSeriesBlob, exception);
                return;
            }
        }
        // Runs only when an expected group is given. It compares the stored bytes for that group
        // and ensemble member with the bytes that were expected.
        if (groupExpected!= null && !Arrays.equals(blobFromDatabase.getBytes(blobFromDatabase.getIndex(groupExpected, ensembleMemberExpected)), byteExpected)) {
            log.error("Blob %s bytes in memory %s differs from bytes in database", timeSeriesBlob, groupExpected.getValueType());
        }
        // Reached on every path that did not return earlier, so the original unmarshall error is
        // always logged at the end.
        log.error("Failed to unmarshall blob %s %s", timeSeriesBlob, exception);
    }

    /**
     * Queries one row by its global row id. The statement binder and the row check are passed as
     * callbacks.
     */
    private static boolean analyzeTimeSeriesGroupCorruption(final ExtendedConnection connection, final TimeSeriesGroup group, final long globalRowIdIn) throws SQLException {
        return (Boolean) connection.parseSingleRow(
            "SELECT creatorTaskRunId, blobId, locationId, parameterId, ensembleMemberId, timeSeriesType, valueType, blob FROM TimeSeries WHERE [globalRowId][localIntId]=?",
            (statement) -> _lambda$analyzeTimeSeriesGroupCorruption$106(globalRowIdIn, (ExtendedPreparedStatement)statement),
            (set) -> _lambda$analyzeTimeSeriesGroupCorruption$107(globalRowIdIn, group, (ExtendedResultSet) set),
            false);
    }
    /**
     * Compares the group identity stored in the row with the in-memory group. It returns true and
     * logs at the first difference, in this order: location, parameter, domain parameter count,
     * each domain parameter, time series type, value type.
     */
    private static boolean analyzeTimeSeriesGroupCorruption(ExtendedResultSet set, final long globalRowId, final TimeSeriesGroup group) throws SQLException {
        MemoryResultSetMetaData metaData = (MemoryResultSetMetaData)set.getMetaData();
        metaData.forEachColumn(set::markColumnUsed);
        // The stored locationId text is passed through IdsCompressUtils.expand before it is
        // compared with the group's location id sequence.
        if (!IdSequence.equals(group.getLocationIdSequence(), IdsCompressUtils.expand(set.getString("locationId"), false))) {
            log.error("Blob %d location id in memory %s differs from location id in database %s", globalRowId, group.getLocationId(), set.getString("locationId"));
            return true;
        }
        String parameterId = set.getString("parameterId");
        final CharSequence id;
        final String[] tokens;
        // The stored text "none" means no parameter id and no domain parameters.
        if (TextUtils.equals(parameterId, "none")) {
            id = null;
            tokens = Clasz.strings.emptyArray();
        } else if (parameterId.indexOf('~') == -1) {
            id = IdsCompressUtils.expand(TextUtils.trimToNull(parameterId), false);
            tokens = Clasz.strings.emptyArray();
        } else {
            // With '~' the first token is the parameter id, and the tokens copied from index 1 on
            // are the domain parameter ids.
            final String[] tokens_ = TextUtils.split(parameterId, '~');
            id = IdsCompressUtils.expand(TextUtils.trimToNull(tokens_[0]), false);
            tokens = Clasz.strings.copyOfArrayRange(tokens_, 1, tokens_.length - 1);
        }
        if (!IdSequence.equals(group.getParameterIdSequence(), id)) {
            log.error("Blob %s parameter id in memory %s differs from parameter id in database %s", getBlobKey(set, globalRowId), group.getParameterId(), set.getString("parameterId"));
            return true;
        }
        // Counts are checked before the loop, so the per-index comparison never reads past either
        // side.
        if (group.getDomainParameterIdCount() != tokens.length){
            log.error("Blob %s domain parameter count  in memory %d differs from parameter id in database %d", getBlobKey(set, globalRowId), group.getDomainParameterIdCount(),tokens.length);
            return true;
        }
        for (int i = 0; i < tokens.length; i++) {
            if(!TextUtils.equals(group.getDomainParameterId(i), tokens[i])){
                log.error("Blob %s domain parameter id in memory %s differs from domain parameter id in database %s", getBlobKey(set, globalRowId), group.getDomainParameterId(i), tokens[i]);
                return true;
            }
        }
        // Type and value type are compared by integer id. The log converts the stored id back to
        // its enum only to show it.
        if (group.getTimeSeriesType().getIntId() != set.getInt("timeSeriesType")) {
            log.error("Blob %s timeSeriesType in memory %s differs from timeSeriesType in database %s", getBlobKey(set, globalRowId), group.getTimeSeriesType(), TimeSeriesType.getByIntId(set.getInt("timeSeriesType")));
            return true;
        }
        if (group.getValueType().getIntId() != set.getInt("valueType")) {
            log.error("Blob %s valueType in memory %s differs from valueType in database %s", getBlobKey(set, globalRowId), group.getValueType(), TimeSeriesValueType.getByIntId(set.getInt("valueType")));
            return true;
        }
        return false;
    }
    private static boolean analyzeModuleInstanceIdCorruption(final ExtendedResultSet set, final long globalRowId, final String moduleInstanceId) throws SQLException {
        String moduleInstanceIdFromDatabase = readModuleInstanceId(set);
        // Returns true after logging when the module instance id read from the row differs from
        // the in-memory one.
        if (!TextUtils.equals(moduleInstanceId, moduleInstanceIdFromDatabase)){
            log.error("Blob %s module instance id in memory %s differs from module instance id in database %s", getBlobKey(set, globalRowId), moduleInstanceId, moduleInstanceIdFromDatabase);
            return true;
        }
        return false;
    }
    /**
     * Instance method because the log message packs ids with maxIdUtfLength.
     */
    private boolean analyzeEnsembleMembersCorruption(final ExtendedResultSet set, final long globalRowId, final Ensemble ensembleInMemory) throws SQLException {
        Ensemble ensembleFromDatabase = EnsembleMemberIdUtils.getEnsemble(set.getString("ensembleMemberId"));
        if (!ensembleFromDatabase.equals(ensembleInMemory)){
            // When pack returns null, the text main$0 is shown in the log instead.
            log.error("Blob %s ensemble member id in memory %s differs from ensemble member id in database %s", getBlobKey(set, globalRowId), TextUtils.defaultIfNull(EnsembleMemberIdUtils.pack(ensembleInMemory, maxIdUtfLength), "main$0"), TextUtils.defaultIfNull(EnsembleMemberIdUtils.pack(ensembleFromDatabase, maxIdUtfLength), "main$0"));
            return true;
        }
        return false;
    }

    /**
     * Builds the key used in log messages, e.g. row 42 with task run runA and blob 7 gives
     * 42;runA;7.
     */
    private static String getBlobKey(ExtendedResultSet rs, final long globalRowId) throws SQLException {
        return String.format("%d;%s;%s", globalRowId, rs.getString("creatorTaskRunId"), rs.getString("blobId"));
    }
    private String getSearchSql(final RowIdList rowIdList, final LongRange rowIdRange, final long[] rowIds, final int count, final Query query, final SearchCallBack callBack) {
        // Continue-scan SQL does not depend on the row range, so it is taken straight from the
        // prebuilt array.
        if (query == Query.CONTINUE_SCAN) {
            return rowIds == null ? FewsSqlUtils.decorateSqlWithNumberOfRows(continueScanSql[0], count) : continueScanSql[rowIds.length];
        }

        // The range bounds become an offset and a row count into rowIdList. For example, range
        // 100..104 gives offset 100 and length 5.
        final int offset = (int) rowIdRange.getMinInt();
        final int length = (int) (rowIdRange.getMaxInt() - rowIdRange.getMinInt() + 1);

        // When the range holds a single row the id column is not selected. The query then filters
        // with = on that one id.
        final boolean hasRowIds = length > 1;
        // Each optional column group is scanned only if some row in the range needs it. ONLY_BLOBS
        // turns all of them off.
        final boolean scanModifiers = query != Query.ONLY_BLOBS && rowIdList.containsModifier(offset, length);
        final boolean scanExternalForecasts = query != Query.ONLY_BLOBS && rowIdList.containsExternalForecast(offset, length);
        final boolean scanConstantsAndMaxValues =
            query != Query.ONLY_BLOBS && (query == Query.INCLUDING_BLOBS || rowIdList.containsProbablySingleTimeSingularScalar(offset, length));
        boolean scanPossibleAzGzCompRatios = query != Query.ONLY_BLOBS && rowIdList.containsProbablyBytesSegments(offset, length);
        int option = (hasRowIds ? 1 << 1 : 0) | (scanModifiers ? 1 << 2 : 0) | (scanExternalForecasts ? 1 << 3 : 0) | (scanConstantsAndMaxValues ? 1 << 4 : 0) | (scanPossibleAzGzCompRatios ? 1 << 5 : 0);
        int type = 1 << (query.ordinal() + 6);
        int key = option | type;
        String[] array = searchSqlArrays.get(key);
        if (array == null) {
            // Each key gets 20 slots, one per possible count of included rows.
            array = new String[20];
            searchSqlArrays.put(key, array);
        }

        // Counts the rows the callback includes. That count picks the slot and the number of
        // placeholders.
        int n = 0;
        for (int i = offset, n2 = offset + length; i < n2; ++i) {
            if (callBack.include(rowIdList, i)) {
                ++n;
            }
        }
        // Slot n - 1 holds the SQL for n rows, so the count must stay between 1 and 20.
        assert (n <= 20);
        String sql = array[n - 1];
        if (sql != null) {
            return sql;
        }

        List<String> columns = new ArrayList<String>();
        if (hasRowIds) {
            columns.add("[globalRowId][localIntId]");
        }
        if (query == Query.ONLY_BLOBS) {
            columns.add("blob");
        }
        else if(query != Query.ONLY_LOCAL_INT_ID) {
            columns.add("creatorTaskRunId");
            columns.add("blobId");

            if (scanModifiers) {
                columns.add("modifierId");
            }
            // The blob column itself is selected only when blob handles are supported or when the
            // query asks for blob contents.
            if (dataSource.getLocal().isBlobHandleSupported() || query == Query.INCLUDING_BLOBS ) {
                columns.add("blob");
            }
            // The blob length is computed by the database as blobSize, so the size is known
            // without reading the blob.
            columns.add("OCTET_LENGTH(blob) AS blobSize");
            columns.add("creationTime");
            columns.add("synchLevel");
            columns.add("expiryTime");
            if (scanExternalForecasts) {
                columns.add("externalForecastingStartTime");
            }
            if (scanConstantsAndMaxValues) {
                columns.add("constantFlag");
                columns.add("maxValue");
            }
            if(segmentedBlobAndGzSupported){
                columns.add("blobGZipCompressionRatio");
            }
            // azGZipCompressionRatio needs both the segmented-blob flag and a range likely to
            // contain segmented bytes.
            if(scanPossibleAzGzCompRatios && segmentedBlobAndGzSupported){
                columns.add("azGZipCompressionRatio");
            }
        }
        //build the query
        sql = (n == 1 ?"SELECT " + TextUtils.join(columns, ',', '\0') + " FROM TimeSeries WHERE [globalRowId][localIntId] = ?" :
            "SELECT " + TextUtils.join(columns, ',', '\0') + " FROM TimeSeries WHERE [globalRowId][localIntId] IN (" +
            TextUtils.join(questionMarks, 0, n, ",") + ")");


        // Cached in the slot for this count, so the next call with the same key and count returns
        // it directly.
        array[n - 1] = sql;

        return sql;

    }

    private String getContinueScanSql(final int count) {
        // A single-row scan leaves out the id column, since the caller already binds that id. All
        // other fields are the same as in the multi-row form.
        if (count == 1) {
            return String.format("SELECT [localModificationTime][localAvailableTime], synchLevel, %s FROM TimeSeries WHERE [globalRowId][localIntId] = ?",
                "creatorTaskRunId, OCTET_LENGTH(taskRunId) AS taskRunIdLength, modifierId, moduleInstanceId, ensembleMemberId, externalForecastingStartTime, beginTime, endTime,parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, valueType, timeSeriesType");
        }
        String sql = "SELECT [globalRowId][localIntId], [localModificationTime][localAvailableTime], synchLevel, creatorTaskRunId, OCTET_LENGTH(taskRunId) AS taskRunIdLength, modifierId, moduleInstanceId, ensembleMemberId, externalForecastingStartTime, beginTime, endTime,parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, valueType, timeSeriesType FROM TimeSeries";
        // A count of zero means a range scan with two placeholders, the lower and upper id bound.
        if (count == 0) {
            return sql + " WHERE ([globalRowId][localIntId] BETWEEN ? AND ?)";
        }
        // Otherwise the SQL uses one placeholder per id; for example, count 3 gives IN (?,?,?).
        return sql + " WHERE [globalRowId][localIntId] IN (" + TextUtils.join(questionMarks, 0, count, ",") + ")";
    }

    private String getInsertSql(final int length) {
        // Builds only the column list, closed with a parenthesis after the last name.
        StringBuilder sqlBuilder = new StringBuilder("INSERT INTO TimeSeries (creatorTaskRunId, taskRunId, blobId, modifierId, moduleInstanceId, parameterId, qualifierSetId, locationId, beginTime, endTime, timeSeriesType, ensembleMemberId, blob, synchLevel, expiryTime, valueType, timeStepId, aggregationPeriod, repeatCycleId, externalForecastingStartTime, constantFlag, maxValue");
        if(segmentedBlobAndGzSupported){
            sqlBuilder.append(", blobGZipCompressionRatio");
        }
        // The azGZipCompressionRatio column is added only when letter columns follow. For example,
        // length 3 appends azGZipCompressionRatio,a,b,c.
        if(length>0){
            sqlBuilder.append(", azGZipCompressionRatio");
        }
        for (int i = 0; i < length; i++) {
            // Letter columns are named a, b, c and so on, one per index, so length 26 ends at z.
            sqlBuilder.append(',').append((char) ('a' + i));
        }
        sqlBuilder.append(')');
        return sqlBuilder.toString();
    }
    @Override
    public void startProfiling() {
        // Counters are zeroed and fresh sets replace earlier ones, so each profiling run starts
        // from empty totals.
        loadedCacheFileBytes = 0;
        reloadedBytes = 0;
        blobsOnceReferenced = new RowIdSet();
        blobsOnceLoaded = new RowIdSet();
    }
}
