/*
 * Keeps time series blobs in the TimeSeries SQL table and serves the index file machinery through
 * IndexFileSupporter. The SELECT statements for blob lookups are built from the row attributes of
 * a RowIdList and cached per column combination and row count. The continue-scan and insert
 * statements are also built here. A row read back from the database can be checked against an
 * in-memory TimeSeriesGroup, ensemble or module instance id, with each mismatch logged.
 * segmentedBlobAndGzSupported decides whether the gzip ratio columns appear in queries and
 * inserts. startProfiling and stopProfiling switch the per-blob statistics sets on and off.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.RowSetChunker;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMemberIdUtils;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();

    /**
     * Joined by TextUtils.join to form IN lists, so it must hold at least as many entries as the
     * largest row count asked for.
     */
    private final String[] questionMarks;
    /**
     * Indexed directly by the number of row ids in a continue scan, so 21 slots cover 0 to 20 ids;
     * slot 0 is the form that gets a row count added.
     */
    private final String[] continueScanSql = new String[21];

    /**
     * Passed to EnsembleMemberIdUtils.pack when ensemble ids are written into log messages.
     */
    private volatile int maxIdUtfLength = -1;

    /**
     * When true, the ratio columns are added to both the search SELECT and the INSERT column list.
     */
    private volatile boolean segmentedBlobAndGzSupported = false;

    private long loadedCacheFileBytes = 0;
    private long loadedCacheFileNanos = 0;
    /**
     * Stays null until startProfiling creates it, and stopProfiling sets it back to null.
     */
    private RowIdSet blobsOnceReferenced = null; // stats, enables only in profile mode
    private RowIdSet blobsOnceLoaded = null; // stats, enables only in profile mode
    private long reloadedBytes = 0;

    private final TimeSeriesGroups timeSeriesGroups;
    private final ExtendedDataSource dataSource;
    private final Committer committer;
    private final RowSetChunker rowSetChunker;

    /**
     * Total rows of a scan that does not go through the chunker; 0 makes getScanProgress report
     * completion.
     */
    private volatile int progressRowCount = 0;
    private final AtomicInteger progressRowIndex = new AtomicInteger(0);

    // index file
    private final File indexFile;
    private final File dictionaryFile;
    /**
     * Receives memory accounting through addSoftCacheMemorySize.
     */
    private final LongKeyCache<byte[][]> bytesMemoryCache;
    /**
     * Keyed by the bitmask computed in getSearchSql; each value holds 20 statements, one per
     * included row count minus one.
     */
    private final IntMap<String[]> searchSqlArrays;
    private final AutoLock indexFileLock = new AutoLock();

    /**
     * Handed to TimeSeriesGroups to compute the index file statistics.
     */
    private SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(0);
    private long indexFileSizeAfterLastCompact = 0;

    /**
     * Fetches the single row with the given id and passes it to the result-set check; returns true
     * when that check logs a mismatch.
     */
    private static boolean analyzeTimeSeriesGroupCorruption(final ExtendedConnection connection, TimeSeriesGroup group,
            final long localRowId) throws SQLException {
        return connection.parseSingleRow("SELECT creatorTaskRunId, blobId, locationId, parameterId, ensembleMemberId, timeSeriesType, valueType, blob FROM TimeSeries WHERE [globalRowId][localIntId]=?",
            statement -> statement.setLong(1, localRowId),
            resultSet -> analyzeTimeSeriesGroupCorruption(resultSet, localRowId, group), false);
    }

    /**
     * Compares location, parameter, domain parameters, time series type and value type in that
     * order, and returns true at the first difference after logging it.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private static boolean analyzeTimeSeriesGroupCorruption(final ExtendedResultSet resultSet, final long localRowId,
            final TimeSeriesGroup group) throws SQLException {
        ((MemoryResultSetMetaData) resultSet.getMetaData()).forEachColumn(resultSet::markColumnUsed);

        // Location ids are stored compressed, so the column is expanded before it is compared with
        // the group's id sequence.
        if (!IdSequence.equals(group.getLocationIdSequence(), IdsCompressUtils.expand(resultSet.getString("locationId"), false))) {
            log.error("Blob %d location id in memory %s differs from location id in database %s",
                localRowId, group.getLocationId(), resultSet.getString("locationId"));
            return true;
        }

        final String parameterIdField = resultSet.getString("parameterId");
        final CharSequence parameterId;
        final String[] domainParameterIds;
        // The literal "none" means the row has no parameter and no domain parameters.
        if (TextUtils.equals(parameterIdField, "none")) {
            parameterId = null;
            domainParameterIds = Clasz.strings.emptyArray();
        } else {
            // Without a tilde the whole field is one compressed parameter id. With one, such as
            // "P~D1~D2", the first piece is the parameter and the pieces after it are domain
            // parameter ids.
            final int tildeIndex = parameterIdField.indexOf('~');
            if (tildeIndex == -1) {
                parameterId = IdsCompressUtils.expand(TextUtils.trimToNull(parameterIdField), false);
                domainParameterIds = Clasz.strings.emptyArray();
            } else {
                final String[] parameterIds = TextUtils.split(parameterIdField, '~');
                parameterId = IdsCompressUtils.expand(TextUtils.trimToNull(parameterIds[0]), false);
                domainParameterIds = Clasz.strings.copyOfArrayRange(parameterIds, 1, parameterIds.length - 1);
            }
        }

        if (!IdSequence.equals(group.getParameterIdSequence(), parameterId)) {
            log.error("Blob %s parameter id in memory %s differs from parameter id in database %s",
                getBlobKey(resultSet, localRowId), group.getParameterId(), resultSet.getString("parameterId"));
            return true;
        }
        // Counts are compared first, so the loop below only runs when both sides have the same
        // length.
        if (group.getDomainParameterIdCount() != domainParameterIds.length) {
            log.error("Blob %s domain parameter count  in memory %d differs from parameter id in database %d",
                getBlobKey(resultSet, localRowId), group.getDomainParameterIdCount(), domainParameterIds.length);
            return true;
        }
        for (int i = 0; i < domainParameterIds.length; i++) {
            if (!TextUtils.equals(group.getDomainParameterId(i), domainParameterIds[i])) {
                log.error("Blob %s domain parameter id in memory %s differs from domain parameter id in database %s",
                    getBlobKey(resultSet, localRowId), group.getDomainParameterId(i), domainParameterIds[i]);
                return true;
            }
        }
        // Types are compared by their int ids; the enums are looked up only to make the log
        // message readable.
        if (group.getTimeSeriesType().getIntId() != resultSet.getInt("timeSeriesType")) {
            log.error("Blob %s timeSeriesType in memory %s differs from timeSeriesType in database %s",
                getBlobKey(resultSet, localRowId), group.getTimeSeriesType(),
                TimeSeriesType.getByIntId(resultSet.getInt("timeSeriesType")));
            return true;
        }
        if (group.getValueType().getIntId() != resultSet.getInt("valueType")) {
            log.error("Blob %s valueType in memory %s differs from valueType in database %s",
                getBlobKey(resultSet, localRowId), group.getValueType(),
                TimeSeriesValueType.getByIntId(resultSet.getInt("valueType")));
            return true;
        }
        return false;
    }

    /**
     * Parses the row's ensembleMemberId into an Ensemble and compares it with the one in memory.
     * The log shows "main$0" where pack returns null.
     */
    private boolean analyzeEnsembleMembersCorruption(final ExtendedResultSet resultSet, final long localRowId,
            final Ensemble ensemble) throws SQLException {
        final Ensemble databaseEnsemble = EnsembleMemberIdUtils.getEnsemble(resultSet.getString("ensembleMemberId"));
        if (!databaseEnsemble.equals(ensemble)) {
            log.error("Blob %s ensemble member id in memory %s differs from ensemble member id in database %s",
                getBlobKey(resultSet, localRowId), TextUtils.defaultIfNull(EnsembleMemberIdUtils.pack(ensemble, maxIdUtfLength), "main$0"), TextUtils.defaultIfNull(EnsembleMemberIdUtils.pack(databaseEnsemble, maxIdUtfLength), "main$0"));
            return true;
        }
        return false;
    }

    /**
     * Compares the module instance id read from the row with the expected one, and logs both when
     * they differ.
     */
    private static boolean analyzeModuleInstanceIdCorruption(final ExtendedResultSet resultSet, final long localRowId,
            final String moduleInstanceId) throws SQLException {
        final String databaseModuleInstanceId = readModuleInstanceId(resultSet);
        if (!TextUtils.equals(moduleInstanceId, databaseModuleInstanceId)) {
            log.error("Blob %s module instance id in memory %s differs from module instance id in database %s",
                getBlobKey(resultSet, localRowId), moduleInstanceId, databaseModuleInstanceId);
            return true;
        }
        return false;
    }

    /**
     * Builds the key shown in mismatch logs from the row id, the creatorTaskRunId and the blobId
     * of the current row.
     */
    private static String getBlobKey(final ExtendedResultSet resultSet, final long localRowId) throws SQLException {
        return String.format("%d%s;%s", localRowId + 59L, resultSet.getString("creatorTaskRunId"), resultSet.getString("blobId"));
    }

    private String getSearchSql(final RowIdList list, final LongRange rowIdRange, final long[] rowIds,
            final int rowCount, final Query query, final SearchCallBack searchCallBack) {
        // Continue scans skip the bitmask cache. With no row ids, slot 0 is decorated with
        // rowCount; otherwise the slot matching the number of ids is used.
        if (query == Query.CONTINUE_SCAN) {
            if (rowIds == null)
                return FewsSqlUtils.decorateSqlWithNumberOfRows(continueScanSql[0], rowCount);
            return continueScanSql[rowIds.length];
        }

        // The range is inclusive: min 10 and max 14 give offset 10 and length 5, so isRange is
        // true.
        final int offset = (int) rowIdRange.getMinInt();
        final int length = (int) (rowIdRange.getMaxInt() - rowIdRange.getMinInt() + 1);
        final boolean isRange = length > 1;
        // ONLY_BLOBS turns off every optional column group. INCLUDING_BLOBS always adds the
        // constantFlag and maxValue columns.
        final boolean includesModifier = query != Query.ONLY_BLOBS && list.containsModifier(offset, length);
        final boolean includesExternalForecastingStartTime = query != Query.ONLY_BLOBS && list.containsExternalForecast(offset, length);
        final boolean includesSingleTimeSingularScalar = query != Query.ONLY_BLOBS && (query == Query.INCLUDING_BLOBS || list.containsProbablySingleTimeSingularScalar(offset, length));
        final boolean hasBlobSegments = query != Query.ONLY_BLOBS && list.containsProbablyBytesSegments(offset, length);
        // cache key: one bit per optional column group plus one bit for the query kind
        final int ordinal = (isRange ? 0x02 : 0) | (includesModifier ? 0x04 : 0)
            | (includesExternalForecastingStartTime ? 0x08 : 0) | (includesSingleTimeSingularScalar ? 0x10 : 0)
            | (hasBlobSegments ? 0x20 : 0) | (0x40 << query.ordinal());

        // The slot array is created on first use of this key and filled lazily below.
        String[] array = searchSqlArrays.get(ordinal);
        if (array == null)
            searchSqlArrays.put(ordinal, array = new String[20]);

        // Only rows the callback accepts become placeholders, so the count decides both the slot
        // and the size of the IN list.
        int count = 0;
        final int limit = offset + length;
        for (int i = offset; i < limit; i++) {
            if (searchCallBack.include(list, i))
                count++;
        }

        // count picks slot count - 1, so it must fit the 20-slot array.
        assert count <= 20;
        String result = array[count - 1];
        if (result != null) return result;

        final List<String> selectFields = new ArrayList<>();
        // The id column is selected only when the range spans more than one row, so the returned
        // rows can be matched to their ids.
        if (isRange) selectFields.add("[globalRowId][localIntId]");

        // ONLY_BLOBS reads only the blob. ONLY_LOCAL_INT_ID adds nothing beyond the optional id
        // column.
        if (query == Query.ONLY_BLOBS) {
            selectFields.add("blob");
        } else if (query != Query.ONLY_LOCAL_INT_ID) {
            selectFields.add("creatorTaskRunId");
            selectFields.add("blobId");

            if (includesModifier) selectFields.add("modifierId");

            // The blob itself is selected only when the local database supports blob handles or
            // blobs were asked for, while its size is always selected.
            if (dataSource.getLocal().isBlobHandleSupported() || query == Query.INCLUDING_BLOBS) selectFields.add("blob");

            selectFields.add("OCTET_LENGTH(blob) AS blobSize");

            selectFields.add("creationTime");
            selectFields.add("synchLevel");
            selectFields.add("expiryTime");
            if (includesExternalForecastingStartTime) selectFields.add("externalForecastingStartTime");
            if (includesSingleTimeSingularScalar) {
                selectFields.add("constantFlag");
                selectFields.add("maxValue");
            }

            if (segmentedBlobAndGzSupported) selectFields.add("blobGZipCompressionRatio");

            // The segment ratio column needs both segments in the range and support for segmented
            // blobs.
            if (hasBlobSegments && segmentedBlobAndGzSupported) selectFields.add("azGZipCompressionRatio");
        }

        final String sql;
        // One row uses an equality test; three rows give "IN (?,?,?)".
        if (count == 1) {
            sql = "SELECT " + TextUtils.join(selectFields, ',', '\0') + " FROM TimeSeries WHERE [globalRowId][localIntId] = ?";
        } else {
            sql = "SELECT " + TextUtils.join(selectFields, ',', '\0') + " FROM TimeSeries WHERE [globalRowId][localIntId] IN (" +
                TextUtils.join(questionMarks, 0, count, ",") + ")";
        }

        // Stored so that later calls with the same key and count return the same string without
        // rebuilding it.
        array[count - 1] = sql;
        return sql;
    }

    /**
     * Three forms: 1 selects one row by id without returning the id, 0 takes a BETWEEN range with
     * two parameters, and any other count binds that many ids in an IN list.
     */
    private String getContinueScanSql(final int rowCount) {
        if (rowCount == 1)
            return String.format("SELECT [localModificationTime][localAvailableTime], synchLevel, %s FROM TimeSeries WHERE [globalRowId][localIntId] = ?",
                "creatorTaskRunId, OCTET_LENGTH(taskRunId) AS taskRunIdLength, modifierId, moduleInstanceId, ensembleMemberId, externalForecastingStartTime, beginTime, endTime,parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, valueType, timeSeriesType");

        final String select = "SELECT [globalRowId][localIntId], [localModificationTime][localAvailableTime], synchLevel, creatorTaskRunId, OCTET_LENGTH(taskRunId) AS taskRunIdLength, modifierId, moduleInstanceId, ensembleMemberId, externalForecastingStartTime, beginTime, endTime,parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, valueType, timeSeriesType FROM TimeSeries";
        if (rowCount == 0)
            return select + " WHERE ([globalRowId][localIntId] BETWEEN ? AND ?)";

        return select + " WHERE [globalRowId][localIntId] IN (" + TextUtils.join(questionMarks, 0, rowCount, ",") + ")";
    }

    /**
     * Returns only the INSERT column list closed by a parenthesis. Each extra byte array dimension
     * adds a column named by letter, so 2 dimensions append ",a,b".
     */
    private String getInsertSql(final int extraByteArrayDimensionCount) {
        final StringBuilder sb = new StringBuilder("INSERT INTO TimeSeries (creatorTaskRunId, taskRunId, blobId, modifierId, moduleInstanceId, parameterId, qualifierSetId, locationId, beginTime, endTime, timeSeriesType, ensembleMemberId, blob, synchLevel, expiryTime, valueType, timeStepId, aggregationPeriod, repeatCycleId, externalForecastingStartTime, constantFlag, maxValue");
        if (segmentedBlobAndGzSupported) sb.append(", blobGZipCompressionRatio");
        if (extraByteArrayDimensionCount > 0) sb.append(", azGZipCompressionRatio");
        for (int i = 0; i < extraByteArrayDimensionCount; i++) {
            sb.append(',');
            sb.append((char) ('a' + i));
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * Resets the counters and creates the tracking sets, which turns the per-blob statistics on.
     */
    public void startProfiling() {
        loadedCacheFileBytes = 0;
        loadedCacheFileNanos = 0;
        reloadedBytes = 0;
        blobsOnceReferenced = new RowIdSet();
        blobsOnceLoaded = new RowIdSet();
    }

    /**
     * Drops only the sets; the byte and time counters keep their values until the next
     * startProfiling.
     */
    public void stopProfiling() {
        blobsOnceReferenced = blobsOnceLoaded = null;
    }

    public long getLoadedCacheFileBytes() {
        return loadedCacheFileBytes;
    }

    public long getLoadedCacheFileNanos() {
        return loadedCacheFileNanos;
    }

    public long getReloadedBytes() {
        return reloadedBytes;
    }

    /**
     * The chunker's progress wins when it has a target. Otherwise progressRowIndex is used: index
     * 4 of 10 rows gives 0.5, and 0 rows gives 1.
     */
    public float getScanProgress() {
        final long targetRowCount = rowSetChunker.getTargetRowCount();
        if (targetRowCount > 0L)
            return (float) (rowSetChunker.getProcessRowCount() + 1L) / targetRowCount;
        final int progressRowCount = this.progressRowCount;
        return progressRowCount == 0 ? 1F : (float) (progressRowIndex.get() + 1) / progressRowCount;
    }

    public void resetAverageBytesPerSecond() {
        dataSource.resetAverageBytesPerSecond();
    }

    /**
     * Forwards to the memory cache so loads done elsewhere are counted against its size.
     */
    public void addSoftCacheMemorySize(final int byteCount, final long nanos) {
        bytesMemoryCache.addMemorySize(byteCount, nanos);
    }

    // IndexFileSupporter

    @Override public TimeSeriesGroups.Statistics getIndexFileStatistics() {
        // Statistics are derived from the per-row index counts kept in rowIndexCounts.
        return timeSeriesGroups.getIndexStatistics(rowIndexCounts);
    }

    @Override public File getDictionaryFile() {
        return dictionaryFile;
    }

    @Override public File getIndexFile() {
        return indexFile;
    }

    /**
     * Callers take this lock around index file access; the same instance is returned every time.
     */
    @Override public AutoLock getIndexFileLock() {
        return indexFileLock;
    }

    /**
     * Set when the index file is compacted and compared with its current size by callers.
     */
    @Override public long getIndexFileSizeAfterLastCompact() {
        return indexFileSizeAfterLastCompact;
    }
}
