/*
 * Serves time series blobs from the TimeSeries database table and answers memory, profiling,
 * progress and cache-count queries about that store. It sums the index memory of the random access
 * files kept per system activity, the direct integration cache file and the other helper
 * structures. Search SQL is built on demand and cached by a bit mask of query kind and column
 * choices, then by the rounded number of `IN` placeholders. When a blob cannot be unmarshalled, it
 * re-reads the row, checks it field by field against the in-memory blob and logs the first
 * difference it finds. Profiling sets are present only between `startProfiling` and
 * `stopProfiling`.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMemberIdUtils;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntLongMap;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage {
    private static final Logger log = Logger.getLogger(TimeSeriesTable.class);

    /**
     * Sets how many cached statements each flag mask can hold: one slot per five placeholders, so
     * a value of 500 gives 100 slots.
     */
    private final int maxNumberOfRowsPerQuery;
    /**
     * Placeholder strings, of which the first `parameterCount` are joined into the `IN` list, so
     * it needs at least as many entries as the largest statement uses.
     */
    private final String[] questionMarks;
    private long loadedCacheFileBytes = 0;
    private long loadedCacheFileNanos = 0;
    @SuppressWarnings({"ProfessionalAnalysisTool"})
    private IntSet blobsOnceReferenced = null;
    @SuppressWarnings({"ProfessionalAnalysisTool"})
    private IntSet blobsOnceLoaded = null;
    @SuppressWarnings({"CollectionDeclaredAsConcreteClass"})
    private volatile IntSet missingBlobs = new IntSet();
    private long reloadedBytes = 0;
    private IntLongMap lastMinutesLocalIntIds;
    private final TimeSeriesGroups timeSeriesGroups;
    private final ExtendedDataSource dataSource;
    /**
     * Total rows of the current scan, read once by `getScanProgress`; zero means no scan is
     * running.
     */
    private volatile int progressRowCount = 0;
    private final AtomicInteger progressRowIndex = new AtomicInteger(0);
    /**
     * Random access files keyed by system activity; all three maps are summed in
     * `getIndexMemoryUsage`.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new HashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new HashMap<>();
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    /**
     * Key is the flag mask built in `getSearchSql`, value holds SQL strings indexed by placeholder
     * group, filled as each is first needed.
     */
    private final IntMap<String[]> searchSqlArrays;
    /**
     * Rows queued but not yet counted in `cachedRowsCount`; `getCachedBlobCount` adds both.
     */
    private final ConcurrentLinkedQueue<RowCacheRow> unflushedRowCacheRows = new ConcurrentLinkedQueue<>();
    /**
     * Passed to each of the `timeSeriesGroups` count methods to derive the cached group, string
     * and id counts.
     */
    private int[] rowCacheCounts = IntArrayUtils.EMPTY_ARRAY;
    private int cachedRowsCount = 0;


    @Override
    public long getIndexMemoryUsage() {
        long  n = 0;
        for (TimeSeriesBlobsRandomAccessFile file : temporaryTimeSeriesFiles.values()) {
            n += file.getMemorySize();
        }
        for (TimeSeriesBlobsRandomAccessFile file : ifdTimeSeriesFiles.values()) {
            n += file.getMemorySize();
        }
        for (TimeSeriesBlobsRandomAccessFile file : ssdTimeSeriesFiles.values()) {
            n += file.getMemorySize();
        }
        n += directDatabaseAndArchiveIntegrationCacheFile.getMemorySize();
        n += MemorySizeUtils.sizeOf(rowCacheCounts);
        n += missingBlobs.getMemorySize();
        n += MemorySizeUtils.sizeOf(lastMinutesLocalIntIds);
        n += MemorySizeUtils.sizeOf(blobsOnceReferenced);
        n += MemorySizeUtils.sizeOf(blobsOnceLoaded);
        // The shallow map size leaves out the SQL arrays, so each array is added separately below.
        n += searchSqlArrays.getShallowMemUsage();
        for ( IntMap.Entry<String[]> entry : searchSqlArrays.entrySet()){
            n += MemorySizeUtils.sizeOf(entry.getValue());
        }
        return n;
    }

    /**
     * Runs after unmarshalling failed; it checks row identity, group metadata, blob handle and
     * then raw bytes, and stops at the first difference it logs.
     */
    private void analyzeBlobCorruption(final TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup, final byte[] bytes,
                                       final ExtendedResultSet resultSet, final Exception exception, ReentrantLock lock) throws Exception {
        String decoratedTaskRunId = resultSet.getString("creatorTaskRunId");
        // The stored task run id is decorated; the plain system activity id and the ensemble
        // partition are both derived from it.
        String creatorSystemActivityId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
        int ensemblePartition = TaskRunIdDecorationUtils.getEnsemblePartition(decoratedTaskRunId, creatorSystemActivityId);
        // If activity, partition or blob id differ, the row belongs to another blob, so no finer
        // comparison means anything.
        if (!blob.getSystemActivityDescriptor().getId().equals(creatorSystemActivityId) ||
                blob.getEnsemblePartition() != ensemblePartition ||
                !resultSet.getString("blobId").equals(TextUtils.toString(blob.getBlobId()))) {
            log.error("Local int id in memory not the same as local int id in local datastore " + blob.getLocalIntId());
            return;
        }
        // True means a metadata difference was already logged, so the byte comparison is skipped.
        boolean successful = analyzeTimeSeriesGroupCorruption(resultSet, blob.getTimeSeriesGroup(), blob.getLocalIntId());
        if (successful) return;
        if (dataSource.isBlobHandleSupported()) {
            // Handles are compared only on data sources that support them.
            if (blob.getBlobHandle() != resultSet.getBlobHandle("blob")) {
                log.error("Blob handle for blob " + blob + " in memory differs from blob handle in database");
                return;
            }
        }
        // A separate blob built from the same descriptors receives the database bytes, so the
        // in-memory blob stays untouched during the comparison.
        final TimeSeriesBlob tempBlob = new TimeSeriesBlob(blob.getLocalIntId(), blob.getSystemActivityDescriptor(),blob.getTaskRunDescriptor(), blob.getEnsemblePartition(),
                blob.getBlobId(), blob.getSynchLevel(), blob.getModifierDescriptor(),
                blob.getPeriod(), blob.getExternalForecastingStartTime(), blob.getCreationTime(), blob.getExpiryTime(), -1,
                blob.getTimeSeriesGroup(), blob.getConstantFlag(), blob.getMaxValue(), blob.getSize());
        // Try-with-resources closes the stream even when loading fails.
        try (InputStream stream = resultSet.getBinaryStream("blob")) {
            try {
                tempBlob.loadBytes(stream, TimeSeriesQueries.ALL, lock);
            } catch (Exception e) {
                // Both the reload failure and the first unmarshalling exception are logged,
                // because either may explain the corruption.
                log.error("Failed to load blob " + blob + ' ' + e, e);
                log.error("Failed to unmarshall blob " + blob + ' ' + exception, exception);
                return;
            }
        }
        if (timeSeriesGroup != null) {
            // Only the section for the given group is compared, using the index that group has in
            // the reloaded blob.
            if (!Arrays.equals(tempBlob.getBytes(tempBlob.getIndex(timeSeriesGroup)), bytes)) {
                log.error("Blob " + blob + " bytes in memory " + timeSeriesGroup.getValueType() + " differs from bytes in database");
            }
        }
        // Reached when no difference was found, or only a byte difference, so the first exception
        // is still reported.
        log.error("Failed to unmarshall blob " + blob + ' ' + exception, exception);
    }


    /**
     * Looks the row up by local int id; returns false when no row exists, otherwise the result of
     * the row-level check.
     */
    private static boolean analyzeTimeSeriesGroupCorruption(final ExtendedConnection connection, final TimeSeriesGroup timeSeriesGroup, final int localIntId) throws Exception {
        try (ExtendedPreparedStatement statement = connection.prepareStatement("SELECT creatorTaskRunId, blobId, locationId, parameterId, ensembleMemberId, " +
                "timeSeriesType, valueType, blob FROM TimeSeries WHERE localIntId = ?")) {
            statement.setInt("localIntId", localIntId);
            try (ExtendedResultSet resultSet = statement.executeQuery()) {
                if (!resultSet.next()) return false;
                return analyzeTimeSeriesGroupCorruption(resultSet, timeSeriesGroup, localIntId);
            }
        }
    }

    /**
     * Checks location, parameter, ensemble member, time series type and value type in that order;
     * returns true after logging the first mismatch and false when all match.
     */
    private static boolean analyzeTimeSeriesGroupCorruption(final ExtendedResultSet resultSet, final TimeSeriesGroup timeSeriesGroup, final int localIntId) throws Exception {
        String taskRunId = resultSet.getString("creatorTaskRunId");
        String blobId = resultSet.getString("blobId");
        String blob = localIntId + ";" + taskRunId + ';' + blobId;
        // Ids in the database are stored compressed and are expanded before being compared as
        // sequences.
        if (!IdSequence.equals(timeSeriesGroup.getLocationIdSequence(), IdsCompressUtils.expand(resultSet.getString("locationId"), false))) {
            log.error("Blob " + blob + " location id in memory " + timeSeriesGroup.getLocationId() +
                    " differs from location id in database " + resultSet.getString("locationId"));
            return true;
        }
        if (!IdSequence.equals(timeSeriesGroup.getParameterIdSequence(), IdsCompressUtils.expand(resultSet.getString("parameterId"), false))) {
            log.error("Blob " + blob + " parameter id in memory " + timeSeriesGroup.getParameterId() +
                    " differs from parameter id in database " + resultSet.getString("parameterId"));
            return true;
        }

        String ensembleMemberId = resultSet.getString("ensembleMemberId");
        // Null, "main" and "main$0" all mean the default member, so each is normalised to "main$0"
        // before comparing, for example a null column becomes "main$0".
        if (ensembleMemberId == null || ensembleMemberId.equals("main$0") || ensembleMemberId.equals("main")) {
            ensembleMemberId = "main$0";
        }
        String gEnsembleMemberId = EnsembleMemberIdUtils.pack(timeSeriesGroup.getEnsembleMembers());
        if (!TextUtils.equals(gEnsembleMemberId, ensembleMemberId)) {
            log.error("Blob " + blob + " ensemble member id in memory " + gEnsembleMemberId +
                    " differs from ensemble member id in database " + ensembleMemberId);
            return true;
        }

        if (timeSeriesGroup.getTimeSeriesType().getIntId() != resultSet.getInt("timeSeriesType")) {
            log.error("Blob " + blob + " timeSeriesType in memory " + timeSeriesGroup.getTimeSeriesType() +
                    " differs from timeSeriesType in database " + TimeSeriesType.getByIntId(resultSet.getInt("timeSeriesType")));
            return true;
        }

        if (timeSeriesGroup.getValueType().getIntId() != resultSet.getInt("valueType")) {
            log.error("Blob " + blob + " valueType in memory " + timeSeriesGroup.getValueType() +
                    " differs from valueType in database " + TimeSeriesValueType.getByIntId(resultSet.getInt("valueType")));
            return true;
        }


        return false;
    }

    private String getSearchSql(final LocalIntIdList localIntIdList, final IntRange range, final Query query,
                                final SearchCallBack callBack) {
        if (query == Query.CONTINUE_SCAN) {
            // The embedded variant leaves out `localAvailableTime` and the `modifierId IS NULL`
            // filter.
            if (dataSource.isEmbedded()) {
                return "SELECT localIntId, expiryTime, creatorTaskRunId, modifierId, moduleInstanceId, parameterId, qualifierSetId, locationId, " +
                        "beginTime, endTime, timeSeriesType, ensembleMemberId, valueType, timeStepId, aggregationPeriod, repeatCycleId, " +
                        "externalForecastingStartTime FROM TimeSeries WHERE (localIntId BETWEEN ? AND ?) AND synchLevel <> ? AND synchLevel <> ?";
            }
            return "SELECT localIntId, expiryTime, localAvailableTime, creatorTaskRunId, modifierId, moduleInstanceId, parameterId, qualifierSetId, locationId, " +
                    "beginTime, endTime, timeSeriesType, ensembleMemberId, valueType, timeStepId, aggregationPeriod, repeatCycleId, " +
                    "externalForecastingStartTime FROM TimeSeries WHERE (localIntId BETWEEN ? AND ?) AND synchLevel <> ? AND synchLevel <> ? AND modifierId IS NULL";
        }
        if (query == Query.CONTINUE_SCAN_COMMITTED_MODIFIERS) {
            // Asserts a non-embedded source; this query keeps one synch level and only rows that
            // have a modifier.
            assert !dataSource.isEmbedded();
            return "SELECT localIntId, expiryTime, creatorTaskRunId, modifierId, moduleInstanceId, parameterId, qualifierSetId, locationId, " +
                    "beginTime, endTime, timeSeriesType, ensembleMemberId, valueType, timeStepId, aggregationPeriod, repeatCycleId, " +
                    "externalForecastingStartTime FROM TimeSeries WHERE (localIntId BETWEEN ? AND ?) AND synchLevel = ? AND modifierId IS NOT NULL";
        }


        int pos = range.getMinInt();
        // The range is inclusive: min 10 and max 19 give a length of 10.
        int length = range.getMaxInt() - range.getMinInt() + 1;

        // For `ONLY_BLOBS` all three column options stay off, so the column list depends only on
        // the query kind.
        final boolean containsModifier = query != Query.ONLY_BLOBS && localIntIdList.containsModifier(pos, length);
        final boolean containsExternalForecast = query != Query.ONLY_BLOBS && localIntIdList.containsExternalForecast(pos, length);
        final boolean includeConstantFlagAndMaxValueColumn = query != Query.ONLY_BLOBS &&
                (query == Query.INCLUDING_BLOBS || localIntIdList.containsProbablySingleTimeSingularScalar(pos, length));
        // bit flags that identify the column set and the query kind
        int flags = 0;
        if (containsModifier) flags = flags | 2;
        if (containsExternalForecast) flags = flags | 4;
        if (includeConstantFlagAndMaxValueColumn) flags = flags | 8;
        // Shift binds tighter than OR, so each query kind gets its own bit from 16 up; ordinal 2
        // with a modifier gives 64 | 2 = 66.
        flags = flags | 16 << query.ordinal();

        // lookup parameterCount specific query
        String[] array = searchSqlArrays.get(flags);
        if (array == null) {
            // one cached query per group of 5 parameter positions
            array = new String[maxNumberOfRowsPerQuery / 5];
            searchSqlArrays.put(flags, array);
        }
        // find number of ? in query
        int minParCount = 0;
        // Counts only the ids the callback accepts, because only those need a placeholder.
        for (int n = pos + length, i = pos; i < n; i++) if (callBack.include(localIntIdList, i)) minParCount++;

        // Groups counts in fives: 7 ids give index 1 and 5 ids give index 0; zero ids also give
        // index 0, since Java integer division truncates -1/5 to 0. The index stays inside the
        // array only while the count is at most five times its length.
        int index = (minParCount - 1)/ 5;
        String res = array[index];
        if (res != null) return res;

        // Rounds up to a multiple of five, so 7 ids use a 10-placeholder statement and counts from
        // 6 to 10 share one cached string.
        int parameterCount = index * 5 + 5;

        // create sql for query, flags and parameterCount
        final List<String> columns = new ArrayList<>();
        columns.add("localIntId");
        // A blob-only query fetches just the id and the raw bytes.
        if(query == Query.ONLY_BLOBS){
            columns.add("blob");
        }
        else if(query != Query.ONLY_LOCAL_INT_ID){
            columns.add("creatorTaskRunId");
            columns.add("blobId");
            if (containsModifier)
                columns.add("modifierId");
            // The blob column is selected when handles are supported or when the bytes themselves
            // are wanted.
            if (dataSource.isBlobHandleSupported() || query == Query.INCLUDING_BLOBS)
                columns.add("blob");
            // The size is selected in every non-blob-only query with columns, even when the blob
            // column is not.
            columns.add("OCTET_LENGTH(blob) AS blobSize");
            columns.add("creationTime");
            columns.add("synchLevel");
            columns.add("expiryTime");
            if (containsExternalForecast)
                columns.add("externalForecastingStartTime");
            if (includeConstantFlagAndMaxValueColumn) {
                columns.add("constantFlag");
                columns.add("maxValue");
            }
        }
        res = "SELECT " + TextUtils.join(columns, ',', '\0') + " FROM TimeSeries WHERE localIntId IN (" +
                TextUtils.join(questionMarks, 0, parameterCount, ",") + ')';
        // Stored under the same mask and index, so later calls with the same shape return it
        // without building it again.
        array[index] = res;
        return res;
    }

    @Override
    public void startProfiling() {
        // Clears the byte counters and starts fresh sets that record blobs referenced and loaded
        // during this profiling run.
        loadedCacheFileBytes = 0;
        reloadedBytes = 0;
        blobsOnceReferenced = new IntSet();
        blobsOnceLoaded = new IntSet();
    }

    @Override
    public void stopProfiling() {
        blobsOnceReferenced = null;
        blobsOnceLoaded = null;
    }

    @Override
    public long getLoadedCacheFileBytes() {
        return loadedCacheFileBytes;
    }

    @Override
    public long getLoadedCacheFileNanos() {
        return loadedCacheFileNanos;
    }

    @Override
    public long getReloadedBytes() {
        return reloadedBytes;
    }

    /**
     * @return float value between 0 and 1
     */
    @Override
    public float getScanProgress() {
        // Reads the volatile field once, so the zero check and the division use the same value.
        int progressRowCount = this.progressRowCount;
        if (progressRowCount == 0) return 1f;
        // The index is zero-based, so index 49 of 100 rows reports 0.5.
        return (float) (progressRowIndex.get() + 1) / progressRowCount;
    }

    @Override
    public void resetAverageBytesPerSecond() {
        dataSource.resetAverageBytesPerSecond();
    }

    @Override
    public int getCachedBlobCount() {
        // Counts flushed rows and rows still waiting in the queue.
        return cachedRowsCount + unflushedRowCacheRows.size();
    }

    @Override
    public int getCachedSingularGroupCount() {
        return timeSeriesGroups.getCachedSingularCount(rowCacheCounts);
    }

    @Override
    public int getCachedStringCount() {
        return timeSeriesGroups.getCachedStringCount(rowCacheCounts);
    }

    @Override
    public int getCachedQualifierSetIdCount() {
        return timeSeriesGroups.getCachedQualifierSetIdCount(rowCacheCounts);
    }

    @Override
    public int getCachedPluralGroupCount() {
        return timeSeriesGroups.getCachedPluralCount(rowCacheCounts);
    }

    @Override
    public int getCachedIdSequenceCount() {
        return timeSeriesGroups.getCachedIdSequenceCount(rowCacheCounts);
    }

}
