/*
 * Stores time series blobs in a TimeSeries database table and in per-activity random access files,
 * and answers metadata, size and memory queries about them. Deletion clears pending row index rows
 * and temporary files before issuing the database DELETE. getSearchSql builds SELECT statements
 * per query kind, column flags and row count, and caches them in searchSqlArrays. The analyze
 * methods compare an in-memory blob against its database row and log the first difference found.
 * startProfiling and stopProfiling switch on and off the row id sets that record referenced and
 * loaded blobs.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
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
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage {
    private static final Logger log = Logger.getLogger(TimeSeriesTable.class);
    /**
     * Holds one continue-scan statement per row id count. getSearchSql indexes it by
     * rowIds.length, so that length must stay within 0 to 20; entry 0 is used when no explicit row
     * ids are given.
     */
    private final String[] continueScanSql = new String[21];

    private final int maxIdUtfLength;
    /**
     * Placeholder strings joined into IN lists. getSearchSql and getContinueScanSql take the first
     * i of them, so there must be at least as many entries as the largest row id count asked for,
     * which is up to 20 in getSearchSql.
     */
    private final String[] questionMarks;

    /**
     * Counts bytes read from the database; it is atomic so concurrent loads can add to it without
     * a lock. getTotalDatabaseReadBytes reports it.
     */
    private final AtomicLong bytesRead = new AtomicLong();
    /**
     * Profiling counter; startProfiling resets it to zero.
     */
    private long loadedCacheFileBytes;
    private long loadedCacheFileNanos;

    // only set while profiling
    private RowIdSet blobsOnceReferenced;
    /**
     * Like blobsOnceReferenced, this set only exists between startProfiling and stopProfiling and
     * is null otherwise.
     */
    private RowIdSet blobsOnceLoaded;
    /**
     * Volatile so that readers on other threads see a replaced set without holding a lock.
     */
    private volatile RowIdSet missingBlobs = new RowIdSet();

    /**
     * Profiling counter that startProfiling resets to zero and getReloadedBytes reports.
     */
    private long reloadedBytes;
    private final RowIdSet rowIds = new RowIdSet();
    private volatile UniqueList<String> uniqueTaskRunIdPrefixes;
    private volatile UniqueList<String> uniqueModuleInstanceIds;
    private final TimeSeriesGroups timeSeriesGroups;
    private final Ensembles ensembles;

    private final ExtendedDataSource dataSource;

    /**
     * Open files for temporary blobs, keyed by the owning system activity; delete routes temporary
     * blobs here.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<>();
    /**
     * Files for blobs of temporary IFD activities.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new HashMap<>();
    /**
     * Files for blobs of SSD activities, which delete expects to be temporary.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new HashMap<>();

    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    private final LongKeyCache<byte[][]> bytesMemoryCache;

    /**
     * Caches SQL arrays keyed by the bit mask built in getSearchSql. Each array has 20 slots, one
     * per number of row ids in the statement.
     */
    private final IntMap<String[]> searchSqlArrays;
    /**
     * Row index rows that have not been written yet. The queue is concurrent, and delete removes
     * entries whose row id is being deleted so they are never flushed.
     */
    private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();
    private int[] rowIndexCounts = Clasz.ints.emptyArray();

    /**
     * getSearchSql sets bit 4 + ordinal in its cache key for the query kind. Reordering these
     * constants changes the keys but keeps them distinct from the flag bits 1 to 3.
     */
    private enum Query {
        ONLY_BLOBS, ONLY_LOCAL_INT_ID, WITHOUT_BLOBS, INCLUDING_BLOBS, CONTINUE_SCAN
    }

    /**
     * Immutable record of one pending row's grouping metadata (group, module instance, ensemble,
     * period, external forecast time, activity) kept in unflushedRowIndexRows until flushed.
     */
    private static final class RowIndexRow {
        private final long rowId;
        private final TimeSeriesGroup timeSeriesGroup;
        private final String moduleInstanceId;
        private final Ensemble ensembleMembers;
        private final Period period;
        private final long externalForecastTime;
        private final SystemActivityDescriptor systemActivityDescriptor;

        private RowIndexRow(final long rowId, final TimeSeriesGroup timeSeriesGroup, final String moduleInstanceId,
                            final Ensemble ensembleMembers, final Period period, final long externalForecastTime,
                            final SystemActivityDescriptor systemActivityDescriptor) {
            this.rowId = rowId;
            this.timeSeriesGroup = timeSeriesGroup;
            this.moduleInstanceId = moduleInstanceId;
            this.ensembleMembers = ensembleMembers;
            this.period = period;
            this.externalForecastTime = externalForecastTime;
            this.systemActivityDescriptor = systemActivityDescriptor;
        }
    }

    @Override
    public void delete(final TimeSeriesBlob[] blobs) throws Exception {
        // The local set shadows the rowIds field; it holds only the ids of the blobs being deleted
        // and is used for the queue filter.
        final RowIdSet rowIds = new RowIdSet(TimeSeriesBlob.getRowIds(blobs));
        // Pending index rows for these blobs are dropped first, so a later flush cannot write rows
        // for blobs that no longer exist.
        unflushedRowIndexRows.removeIf(row -> rowIds.contains(row.rowId));
        for (final TimeSeriesBlob blob : blobs) {
            // Picks the file map by blob kind: temporary blobs, then blobs of temporary IFD
            // activities, then SSD blobs. Blobs matching none of these are only removed from the
            // database.
            if (blob.isTemporary()) {
                TimeSeriesTempFileUtils.deleteBlob(temporaryTimeSeriesFiles, blob);
            } else if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.IFD && blob.getSystemActivityDescriptor().isTemporary()) {
                TimeSeriesTempFileUtils.deleteBlob(ifdTimeSeriesFiles, blob);
            } else if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) {
                assert blob.getSystemActivityDescriptor().isTemporary();
                TimeSeriesTempFileUtils.deleteBlob(ssdTimeSeriesFiles, blob);
            }
        }
        // A read-only source still gets the pending-row and file cleanup above, but the database
        // DELETE is skipped.
        if (dataSource.isReadOnly()) return;
        dataSource.execute("DELETE FROM TimeSeries WHERE [globalRowId][localIntId]=?",
                (connection, statement) -> _lambda$delete$43(blobs, connection, statement));
    }

    @Override
    public void deleteTimeSeriesType(final TimeSeriesType timeSeriesType) throws Exception {
        // Deleting a whole time series type is only allowed on an embedded local data source; any
        // other source throws IllegalStateException before SQL runs.
        if (!dataSource.getLocal().isEmbedded()) throw new IllegalStateException("!dataSource.isEmbedded()");
        dataSource.execute("DELETE FROM TimeSeries WHERE timeSeriesType = ?",
                (connection, statement) -> _lambda$deleteTimeSeriesType$44(timeSeriesType, connection, statement));
    }

    @Override
    public Period getSupportedTimeStampPeriod() {
        return dataSource.getSupportedTimeStampPeriod();
    }

    @Override
    public int getMaxIdUtfLength() {
        return maxIdUtfLength;
    }

    @Override
    public long getTotalDatabaseReadBytes() {
        return bytesRead.get();
    }

    @Override
    public long getNonCachedTotalBlobSize(final TimeSeriesBlob[] blobs, final AutoLock lock) {
        long result = 0;
        for (final TimeSeriesBlob blob : blobs) {
            if (blob.isSaved()) {
                if (blob.getLoadCounter(lock) <= 0 && !blob.isTemporary()
                        && !directDatabaseAndArchiveIntegrationCacheFile.isCached(blob)
                        && bytesMemoryCache.get(blob.getRowId()) == null) {
                    result += blob.getSize();
                }
            }
        }
        return result;
    }

    @Override
    public Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity(final SystemActivityDescriptors activities) throws Exception {
        final Map<SystemActivityDescriptor, Long> result = new HashMap<>();
        // Groups the minimum creation time per creatorTaskRunId over rows with timeSeriesType 0.
        // The callback maps each task run id to an activity of the given set and fills the result
        // map.
        dataSource.getLocal().executeQuery("SELECT creatorTaskRunId, MIN(creationTime) FROM TimeSeries WHERE timeSeriesType = 0 GROUP BY creatorTaskRunId",
                rs -> _lambda$getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity$46(activities, result, rs));
        return result;
    }

    @Override
    public long getIndexMemoryUsage() {
        long result = 0;
        for (final TimeSeriesBlobsRandomAccessFile file : temporaryTimeSeriesFiles.values()) {
            result += file.getMemorySize();
        }
        for (final TimeSeriesBlobsRandomAccessFile file : ifdTimeSeriesFiles.values()) {
            result += file.getMemorySize();
        }
        for (final TimeSeriesBlobsRandomAccessFile file : ssdTimeSeriesFiles.values()) {
            result += file.getMemorySize();
        }

        result += directDatabaseAndArchiveIntegrationCacheFile.getMemorySize();

        result += MemorySizeUtils.sizeOf(rowIndexCounts);
        result += missingBlobs.getMemorySize();
        result += rowIds.getMemorySize();
        result += MemorySizeUtils.sizeOf(blobsOnceReferenced);
        result += MemorySizeUtils.sizeOf(blobsOnceLoaded);

        // The map's shallow size does not include its string arrays, so each array is added
        // separately.
        result += searchSqlArrays.getShallowMemUsage();
        for (final IntMap.Entry<String[]> e : searchSqlArrays.entrySet()) {
            result += MemorySizeUtils.sizeOf(e.getValue());
        }

        result += uniqueTaskRunIdPrefixes.getMemorySize();
        // Only the shallow size of the module instance id list is counted, unlike the full size
        // taken for the task run id prefixes.
        result += uniqueModuleInstanceIds.getShallowMemorySize();

        result += timeSeriesGroups.getMemorySize();
        result += ensembles.getMemorySize();
        result += getPeriodsMemUsage();
        return result;
    }

    /**
     * Checks, in order, the blob's identity, group, ensemble members, module instance id,
     * loadability, blob handle and finally the bytes themselves. It stops at the first mismatch
     * after logging it. When no earlier check explains the failure, it ends by logging the
     * original exception ex.
     */
    private void analyzeBlobCorruption(final TimeSeriesBlob blob, final TimeSeriesGroup timeSeriesGroup,
                                       final EnsembleMember ensembleMember, final byte[] bytes,
                                       final ExtendedResultSet rs, final Exception ex, final AutoLock lock)
            throws Exception {
        // The stored creatorTaskRunId may carry a partition; it is split into the base task run id
        // and partition so both can be compared with the blob.
        final String modifiedTaskRunId = rs.getString("creatorTaskRunId");
        final String baseTaskRunId = TaskRunIdDecorationUtils.getTaskRunId(modifiedTaskRunId);
        final int partition = TaskRunIdDecorationUtils.getPartition(modifiedTaskRunId, baseTaskRunId);
        if (!blob.getSystemActivityDescriptor().getId().equals(baseTaskRunId) || blob.getPartition() != partition
                || !rs.getString("blobId").equals(TextUtils.toString(blob.getBlobId()))) {
            log.error("global row id in memory not the same as global row id in local datastore " + blob.getRowId());
            return;
        }

        if (analyzeTimeSeriesGroupCorruption(rs, blob.getTimeSeriesGroup())) return;
        if (analyzeEnsembleMembersCorruption(rs, blob.getEnsembleMembers())) return;
        if (analyzeModuleInstanceIdCorruption(rs, blob.getModuleInstanceId())) return;
        if (!blob.isLoadable()) {
            log.error("Failed to unmarshall blob " + blob + ' ' + ex, ex);
            return;
        }
        // The handle comparison runs only when the local source supports blob handles, because
        // otherwise the in-memory handle has nothing to match.
        if (dataSource.getLocal().isBlobHandleSupported() && blob.getBlobHandle() != rs.getBlobHandle("blob")) {
            log.error("Blob handle for blob " + blob + " in memory differs from blob handle in database");
            return;
        }

        // The copy takes every metadata value from the in-memory blob, so only its bytes come from
        // the database row and can be compared with the bytes that failed.
        final TimeSeriesBlob copy = new TimeSeriesBlob(blob.getRowId(), blob.getSystemActivityDescriptor(),
                blob.getTaskRunDescriptor(), blob.getPartition(), blob.getBlobId(), blob.getSynchLevel(),
                blob.getModifierDescriptor(), blob.getPeriod(), blob.getExternalForecastingStartTime(),
                blob.getCreationTime(), blob.getExpiryTime(), -1, blob.getTimeSeriesGroup(),
                blob.getModuleInstanceId(), blob.getEnsembleMembers(), blob.getConstantFlag(), blob.getMaxValue(),
                blob.getSize());

        try (final InputStream inputStream = rs.getBinaryStream("blob")) {
            try {
                copy.loadBytes(inputStream, TimeSeriesQueries.ALL, lock);
            } catch (final Exception e) {
                log.error("Failed to load blob " + blob + ' ' + e, e);
                log.error("Failed to unmarshall blob " + blob + ' ' + ex, ex);
                return;
            }
        }
        // Bytes are compared only for the requested group and ensemble member. A mismatch is
        // logged, but the original exception is still logged below.
        if (timeSeriesGroup != null &&
                !Arrays.equals(copy.getBytes(copy.getIndex(timeSeriesGroup, ensembleMember)), bytes)) {
            log.error("Blob " + blob + " bytes in memory " + timeSeriesGroup.getValueType()
                    + " differs from bytes in database");
        }

        log.error("Failed to unmarshall blob " + blob + ' ' + ex, ex);
    }

    private static boolean analyzeTimeSeriesGroupCorruption(final ExtendedConnection connection, final TimeSeriesGroup group, final long rowId) throws SQLException {
        return connection.parseSingleRow("SELECT creatorTaskRunId, blobId, locationId, parameterId, ensembleMemberId, timeSeriesType, valueType, blob"
                + " FROM TimeSeries WHERE [globalRowId][localIntId]=?",
                (ps) -> _lambda$analyzeTimeSeriesGroupCorruption$47(rowId, ps),
                (rs) -> _lambda$analyzeTimeSeriesGroupCorruption$48(group, rs), false);
    }

    /**
     * Returns true after logging the first column that differs from the group: location id,
     * parameter id, domain parameter count or ids, time series type, or value type. Returns false
     * when all match.
     */
    private static boolean analyzeTimeSeriesGroupCorruption(final ExtendedResultSet rs, final TimeSeriesGroup timeSeriesGroup) throws SQLException {
        if (!IdSequence.equals(timeSeriesGroup.getLocationIdSequence(),
                IdsCompressUtils.expand(rs.getString("locationId"), false))) {
            log.error("Blob " + getBlobKey(rs) + " location id in memory " + timeSeriesGroup.getLocationId()
                    + " differs from location id in database " + rs.getString("locationId"));
            return true;
        }

        final String databaseParameterId = rs.getString("parameterId");
        final CharSequence parameterId;
        final String[] domainsParameterIds;
        // Parses the stored parameterId. "none" means no parameter and no domains. A value without
        // '~' is a single compressed id. Otherwise the part before the first '~' is the parameter
        // and the domain parameter ids are copied from the split parts starting at index 1.
        if (TextUtils.equals(databaseParameterId, "none")) {
            parameterId = null;
            domainsParameterIds = Clasz.strings.emptyArray();
        } else if (databaseParameterId.indexOf('~') == -1) {
            parameterId = IdsCompressUtils.expand(TextUtils.trimToNull(databaseParameterId), false);
            domainsParameterIds = Clasz.strings.emptyArray();
        } else {
            final String[] splitIds = TextUtils.split(databaseParameterId, '~');
            parameterId = IdsCompressUtils.expand(TextUtils.trimToNull(splitIds[0]), false);
            domainsParameterIds = Clasz.strings.copyOfArrayRange(splitIds, 1, splitIds.length - 1);
        }
        if (!IdSequence.equals(timeSeriesGroup.getParameterIdSequence(), parameterId)) {
            log.error("Blob " + getBlobKey(rs) + " parameter id in memory " + timeSeriesGroup.getParameterId()
                    + " differs from parameter id in database " + rs.getString("parameterId"));
            return true;
        }
        // The count is checked before the loop so the per-index comparison never runs past either
        // list.
        if (timeSeriesGroup.getDomainParameterIdCount() != domainsParameterIds.length) {
            log.error("Blob " + getBlobKey(rs) + " domain parameter count "
                    + " in memory " + timeSeriesGroup.getDomainParameterIdCount()
                    + " differs from parameter id in database " + domainsParameterIds.length);
            return true;
        }
        for (int i = 0; i < domainsParameterIds.length; i++) {
            if (!TextUtils.equals(timeSeriesGroup.getDomainParameterId(i), domainsParameterIds[i])) {
                log.error("Blob " + getBlobKey(rs) + " domain parameter id in memory "
                        + timeSeriesGroup.getDomainParameterId(i) + " differs from domain parameter id in database "
                        + domainsParameterIds[i]);
                return true;
            }
        }

        if (timeSeriesGroup.getTimeSeriesType().getIntId() != rs.getInt("timeSeriesType")) {
            log.error("Blob " + getBlobKey(rs) + " timeSeriesType in memory " + timeSeriesGroup.getTimeSeriesType()
                    + " differs from timeSeriesType in database " + TimeSeriesType.getByIntId(rs.getInt("timeSeriesType")));
            return true;
        }
        if (timeSeriesGroup.getValueType().getIntId() != rs.getInt("valueType")) {
            log.error("Blob " + getBlobKey(rs) + " valueType in memory " + timeSeriesGroup.getValueType()
                    + " differs from valueType in database " + TimeSeriesValueType.getByIntId(rs.getInt("valueType")));
            return true;
        }
        return false;
    }

    /**
     * Instance method because maxIdUtfLength is needed to pack both ensembles into readable ids
     * for the log message.
     */
    private boolean analyzeEnsembleMembersCorruption(final ExtendedResultSet rs, final Ensemble ensembleMembers) throws SQLException {
        final Ensemble databaseMembers = EnsembleMemberIdUtils.getEnsemble(rs.getString("ensembleMemberId"));
        if (databaseMembers.equals(ensembleMembers)) return false;
        log.error("Blob " + getBlobKey(rs) + " ensemble member id in memory "
                + EnsembleMemberIdUtils.pack(ensembleMembers, maxIdUtfLength) + " differs from ensemble member id in database "
                + EnsembleMemberIdUtils.pack(databaseMembers, maxIdUtfLength));
        return true;
    }

    /**
     * readModuleInstanceId turns the row into the stored id, and TextUtils.equals does the
     * comparison, so a null on either side is handled by that call.
     */
    private static boolean analyzeModuleInstanceIdCorruption(final ExtendedResultSet rs, final String moduleInstanceId) throws SQLException {
        final String databaseModuleInstanceId = readModuleInstanceId(rs);
        if (TextUtils.equals(moduleInstanceId, databaseModuleInstanceId)) return false;
        log.error("Blob " + getBlobKey(rs) + " module instance id in memory " + moduleInstanceId
                + " differs from module instance id in database " + databaseModuleInstanceId);
        return true;
    }

    /**
     * Builds a log key of row id, creatorTaskRunId and blobId joined by ';'. For example row 42,
     * task run id TR and blob id B give "42;TR;B". The row id is looked up with findColumn given
     * both column names.
     */
    private static String getBlobKey(final ExtendedResultSet rs) throws SQLException {
        return rs.getInt(rs.findColumn("globalRowId", "localIntId")) + ";" + rs.getString("creatorTaskRunId") + ';' +
                rs.getString("blobId");
    }

    /**
     * For CONTINUE_SCAN it returns a prepared statement. For every other query kind it needs
     * rowIdList and rowIdRange, counts the rows in the range that defaultSearchCallBack includes,
     * and returns a statement with that many placeholders, building and caching it on first use.
     */
    private String getSearchSql(final RowIdList rowIdList, final LongRange rowIdRange, final long[] rowIds,
                                final int rowIdCount, final Query q, final SearchCallBack defaultSearchCallBack) {
        if (q == Query.CONTINUE_SCAN) {
            if (rowIds == null) return FewsSqlUtils.decorateSqlWithNumberOfRows(continueScanSql[0], rowIdCount);
            return continueScanSql[rowIds.length];
        }
        final int splitBlockStart = (int) rowIdRange.getMinInt();
        final int splitBlockLength = (int) (rowIdRange.getMaxInt() - rowIdRange.getMinInt() + 1);

        // ONLY_BLOBS selects only the row id and blob, so the optional column flags are forced off
        // for it.
        final boolean withModifier = q == Query.ONLY_BLOBS ? false : rowIdList.containsModifier(splitBlockStart, splitBlockLength);
        final boolean withExternalForecast = q == Query.ONLY_BLOBS ? false : rowIdList.containsExternalForecast(splitBlockStart, splitBlockLength);
        // INCLUDING_BLOBS always turns on the constantFlag and maxValue columns, whatever the
        // block contains.
        final boolean withSingleScalar = q == Query.ONLY_BLOBS ? false : q == Query.INCLUDING_BLOBS || rowIdList.containsProbablySingleTimeSingularScalar(splitBlockStart, splitBlockLength);

        int rowIdMapKey = 0;
        if (withModifier) rowIdMapKey |= 2;
        if (withExternalForecast) rowIdMapKey |= 4;
        if (withSingleScalar) rowIdMapKey |= 8;
        // Shift binds looser than addition, so this is 1 << (4 + ordinal). Example:
        // INCLUDING_BLOBS (ordinal 3) with a modifier and no external forecast gives 2 | 8 | 128 =
        // 138, because single scalar is always on for that kind.
        rowIdMapKey |= 1 << 4 + q.ordinal();

        String[] sqls = searchSqlArrays.get(rowIdMapKey);
        if (sqls == null)
            searchSqlArrays.put(rowIdMapKey, sqls = new String[20]);
        // i counts the included rows of the block and selects slot i - 1. Blocks are expected to
        // hold at most 20 included rows to fit the 20-slot array.
        int i = 0;
        for (int j = splitBlockStart, e = j + splitBlockLength; j < e; j++)
            if (defaultSearchCallBack.include(rowIdList, j)) i++;
        assert (i <= 20);
        final String sql = sqls[i - 1];
        if (sql != null) return sql;

        final List<String> columns = new ArrayList<>();
        columns.add("[globalRowId][localIntId]");
        if (q == Query.ONLY_BLOBS) columns.add("blob");
        else if (q != Query.ONLY_LOCAL_INT_ID) {
            columns.add("creatorTaskRunId");
            columns.add("blobId");
            if (withModifier) columns.add("modifierId");
            // The blob column is selected when blob handles are supported or when blobs are
            // explicitly requested; blobSize is always selected for the other kinds.
            if (dataSource.getLocal().isBlobHandleSupported() || q == Query.INCLUDING_BLOBS) columns.add("blob");
            columns.add("OCTET_LENGTH(blob) AS blobSize");
            columns.add("creationTime");
            columns.add("synchLevel");
            columns.add("expiryTime");
            if (withExternalForecast) columns.add("externalForecastingStartTime");
            if (withSingleScalar) {
                columns.add("constantFlag");
                columns.add("maxValue");
            }
        }
        // A single row uses "= ?"; more rows use an IN list with exactly i placeholders, so
        // callers must bind i row ids.
        final String sqlResult = i == 1
                ? "SELECT " + TextUtils.join(columns, ',', '\0') + " FROM TimeSeries WHERE [globalRowId][localIntId] = ?"
                : "SELECT " + TextUtils.join(columns, ',', '\0') + " FROM TimeSeries WHERE [globalRowId][localIntId] IN ("
                + TextUtils.join(questionMarks, 0, i, ",") + ")";
        sqls[i - 1] = sqlResult;
        return sqlResult;
    }

    /**
     * With a count of 0 the statement selects a row id range with BETWEEN and needs two bound
     * values; with 1 it uses "= ?"; otherwise an IN list with rowIdCount placeholders.
     */
    private String getContinueScanSql(final int rowIdCount) {
        final String sql = "SELECT [globalRowId][localIntId]" +
                ", [localModificationTime][localAvailableTime], synchLevel, creatorTaskRunId, OCTET_LENGTH(taskRunId) AS taskRunIdLength" +
                ", modifierId, moduleInstanceId, ensembleMemberId, externalForecastingStartTime, beginTime, endTime" +
                ",parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, valueType, timeSeriesType" +
                " FROM TimeSeries";
        return rowIdCount == 0 ? sql + " WHERE ([globalRowId][localIntId] BETWEEN ? AND ?)" : rowIdCount == 1
                ? sql + " WHERE [globalRowId][localIntId] = ?"
                : sql + " WHERE [globalRowId][localIntId] IN ("
                        + TextUtils.join(questionMarks, 0, rowIdCount, ",") + ")";
    }

    @Override
    public void startProfiling() {
        loadedCacheFileBytes = 0;
        reloadedBytes = 0;
        blobsOnceReferenced = new RowIdSet();
        blobsOnceLoaded = new RowIdSet();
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

}
