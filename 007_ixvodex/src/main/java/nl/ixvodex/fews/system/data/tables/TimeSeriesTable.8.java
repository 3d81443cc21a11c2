/*
 * Keeps time series blobs as rows of the TimeSeries database table and, for temporary, IFD and SSD
 * activities, in per-descriptor random access files, and it builds and caches the SQL used to read
 * those rows. Deletion first drops queued row index entries, then the file copies, and writes to
 * the database only when the data source is writable. Reads are served by generated SELECT texts
 * that are cached by column set and by placeholder count. When a blob fails to unmarshal, the
 * corruption analysis compares the in-memory blob field by field with its stored row and logs the
 * first difference it finds. Profiling counters and memory accounting are kept in fields that the
 * getters read back.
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
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {

    private static final Logger log = LogManager.getLogger();

    /**
     * Picks the column set that getSearchSql selects: blob only, row id only, metadata without or
     * with the blob, or the fixed continue-scan text. The ordinal also forms part of the SQL cache
     * key.
     */
    private enum Query {
        ONLY_BLOBS,
        ONLY_LOCAL_INT_ID,
        WITHOUT_BLOBS,
        INCLUDING_BLOBS,
        CONTINUE_SCAN
    }

    private final int maxIdUtfLength;
    /**
     * Placeholder strings that are joined, a prefix of them at a time, into the "IN (?,?,...)"
     * lists of the generated SQL.
     */
    private final String[] questionMarks;
    /**
     * Continue-scan SQL indexed by how many row ids are bound: slot 0 is the range form, and slots
     * 1 to 20 are the equality or IN forms.
     */
    private final String[] continueScanSql = new String[21];
    /**
     * Atomic because database reads may add to it from more than one thread.
     */
    private final AtomicLong bytesRead = new AtomicLong(0);
    private long loadedCacheFileBytes = 0;
    private long loadedCacheFileNanos = 0;
    /**
     * Both sets exist only between startProfiling and stopProfiling; outside that window they are
     * null.
     */
    private RowIdSet blobsOnceReferenced = null;
    private RowIdSet blobsOnceLoaded = null;
    private volatile RowIdSet missingBlobs = new RowIdSet();
    private long reloadedBytes = 0;

    /**
     * Row id set whose size is counted in getIndexMemoryUsage.
     */
    private final RowIdSet rowIds = new RowIdSet();

    private volatile UniqueList<String> uniqueTaskRunIdPrefixes = null;
    private volatile UniqueList<String> uniqueModuleInstanceIds = null;

    private final TimeSeriesGroups timeSeriesGroups;
    private final Ensembles ensembles;

    private final ExtendedDataSource dataSource;
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new HashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new HashMap<>();
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    /**
     * In-memory blob bytes keyed by row id; a hit here means getNonCachedTotalBlobSize does not
     * count the blob.
     */
    private final LongKeyCache<byte[][]> bytesMemoryCache;
    /**
     * Cached search SQL arrays keyed by the bit hash built in getSearchSql; each array holds 20
     * slots indexed by the number of searched rows minus one.
     */
    private final IntMap<String[]> searchSqlArrays;
    /**
     * Row index rows not yet written; delete removes the entries of deleted blobs so they are
     * never flushed.
     */
    private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();
    private int[] rowIndexCounts = Clasz.ints.emptyArray();

    /**
     * Counts the rows that carry the blob's row id. More than one means duplicates and zero means
     * the blob is missing; both are logged and give false, and only a count of exactly one gives
     * true.
     */
    private static boolean validateDuplicateRowId(final TimeSeriesBlob blob, final Exception e, final ExtendedConnection connection) throws SQLException {
        int count = connection.getInt("SELECT COUNT(*) FROM TimeSeries WHERE [globalRowId][localIntId]=?", (p) -> bindBlobRowId(blob, p));
        if (count > 1) {
            log.error("global row id of blob " + blob + " is not unique, " + count + " blobs share the same global row id " + blob.getRowId());
            return false;
        } else if (count == 0) {
            log.error("Blob not found " + blob + " " + e, e);
            return false;
        }
        return true;
    }

    /**
     * The file stores are cleaned before the read-only check, so temporary, IFD and SSD copies are
     * removed even when the database row is kept.
     */
    @Override public void delete(final TimeSeriesBlob[] blobs) throws Exception {
        final RowIdSet deleteRowIds = new RowIdSet(TimeSeriesBlob.getRowIds(blobs));
        // Pending row index rows for deleted blobs are dropped first, so none of them is flushed
        // for a row that no longer exists.
        unflushedRowIndexRows.removeIf(rr -> deleteRowIds.contains(rr.rowId));
        for (TimeSeriesBlob blob : blobs) {
            if (blob.isTemporary()) {
                TimeSeriesTempFileUtils.deleteBlob(temporaryTimeSeriesFiles, blob);
            } else if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.IFD && blob.getSystemActivityDescriptor().isTemporary()) {
                TimeSeriesTempFileUtils.deleteBlob(ifdTimeSeriesFiles, blob);
            } else if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) {
                assert blob.getSystemActivityDescriptor().isTemporary();
                TimeSeriesTempFileUtils.deleteBlob(ssdTimeSeriesFiles, blob);
            }
        }
        if (dataSource.isReadOnly()) {
            return;
        }
        // One parameterised DELETE whose bindings for all blobs are supplied by bindDeleteBlobs.
        this.dataSource.execute("DELETE FROM TimeSeries WHERE [globalRowId][localIntId]=?", (c, p) -> bindDeleteBlobs(blobs, c, p));
    }

    @Override public void deleteTimeSeriesType(final TimeSeriesType timeSeriesType) throws Exception {
        // Bulk deletion by type is allowed only on an embedded local database; otherwise it fails
        // before any SQL runs.
        if (!this.dataSource.getLocal().isEmbedded()) throw new IllegalStateException("!dataSource.isEmbedded()");
        this.dataSource.execute("DELETE FROM TimeSeries WHERE timeSeriesType = ?", (c, p) -> bindDeleteTimeSeriesType(timeSeriesType, c, p));
    }

    @Override public Period getSupportedTimeStampPeriod() {
        return dataSource.getSupportedTimeStampPeriod();
    }

    @Override public int getMaxIdUtfLength() {
        return maxIdUtfLength;
    }

    @Override public long getTotalDatabaseReadBytes() {
        return bytesRead.get();
    }


    /**
     * Sums the sizes of blobs that would need a database read: saved, not loaded under the lock,
     * not temporary, not in the integration cache file and not in the memory cache. For example,
     * two saved unloaded blobs of 100 and 250 bytes with neither cached give 350.
     */
    @Override public long getNonCachedTotalBlobSize(final TimeSeriesBlob[] blobs, final AutoLock lock) {
        long n = 0;
        for (TimeSeriesBlob blob : blobs) {
            if (blob.isSaved() && blob.getLoadCounter(lock) <= 0
                && !blob.isTemporary()
                && !directDatabaseAndArchiveIntegrationCacheFile.isCached(blob)
                && this.bytesMemoryCache.get(blob.getRowId()) == null) {
                n += blob.getSize();
            }
        }
        return n;
    }

    @Override public Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity(final SystemActivityDescriptors activityDescriptors) throws Exception {
        final Map<SystemActivityDescriptor, Long> forcastDescriptorTimeMap = new HashMap<>();
        // Only rows with type id 0 are grouped, giving one minimum creation time per creator task
        // run; collectEarliestCreationTimes maps these to activity descriptors in the result map.
        dataSource.getLocal().executeQuery("SELECT creatorTaskRunId, MIN(creationTime) FROM TimeSeries WHERE timeSeriesType = 0 GROUP BY creatorTaskRunId", rs -> collectEarliestCreationTimes(activityDescriptors, forcastDescriptorTimeMap, rs));
        return forcastDescriptorTimeMap;
    }

    /**
     * Adds up the estimated heap size of every file index, row id set, SQL cache array, id list,
     * group, ensemble and period structure held by this table.
     */
    @Override public long getIndexMemoryUsage() {
        long memoryUsage = 0;
        for (TimeSeriesBlobsRandomAccessFile f : temporaryTimeSeriesFiles.values()) {
            memoryUsage += f.getMemorySize();
        }
        for (TimeSeriesBlobsRandomAccessFile f : ifdTimeSeriesFiles.values()) {
            memoryUsage += f.getMemorySize();
        }
        for (TimeSeriesBlobsRandomAccessFile f : ssdTimeSeriesFiles.values()) {
            memoryUsage += f.getMemorySize();
        }
        memoryUsage += directDatabaseAndArchiveIntegrationCacheFile.getMemorySize();
        memoryUsage += MemorySizeUtils.sizeOf(rowIndexCounts);
        memoryUsage += missingBlobs.getMemorySize();
        memoryUsage += rowIds.getMemorySize();
        memoryUsage += MemorySizeUtils.sizeOf(blobsOnceReferenced);
        memoryUsage += MemorySizeUtils.sizeOf(blobsOnceLoaded);
        memoryUsage += searchSqlArrays.getShallowMemUsage();
        for (IntMap.Entry<String[]> stringsEntry : this.searchSqlArrays.entrySet()) {
            memoryUsage += MemorySizeUtils.sizeOf(stringsEntry.getValue());
        }
        memoryUsage += uniqueTaskRunIdPrefixes.getMemorySize();
        memoryUsage += uniqueModuleInstanceIds.getShallowMemorySize();
        memoryUsage += timeSeriesGroups.getMemorySize();
        memoryUsage += ensembles.getMemorySize();
        memoryUsage += getPeriodsMemUsage();
        return memoryUsage;
    }

    /**
     * Runs after a blob has failed to unmarshal; each exit logs at least one error, and the last
     * log always repeats the original exception e.
     */
    private void analyzeBlobCorruption(final TimeSeriesBlob blob, final TimeSeriesGroup group, final EnsembleMember ensemble, final byte[] bytes, final ExtendedResultSet rs, final Exception e, final AutoLock lock) throws Exception {
        ((MemoryResultSetMetaData) rs.getMetaData()).forEachColumn(rs::markColumnUsed);
        final String taskRunIdWithPartition = rs.getString("creatorTaskRunId");
        // The stored creatorTaskRunId carries a partition decoration, so it is split into the
        // plain task run id and the partition before comparison.
        final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(taskRunIdWithPartition);
        final int partition = TaskRunIdDecorationUtils.getPartition(taskRunIdWithPartition, taskRunId);
        int colCount = rs.getMetaData().getColumnCount();
        for (int i = 1; i <= colCount; i++) {
            rs.markColumnUsed(i);
        }
        boolean localRowIntIdsEqual = blob.getSystemActivityDescriptor().getId().equals(taskRunId) && blob.getPartition() == partition;
        // If the row is not the same blob (task run, partition or blob id differ), the other field
        // checks would compare unrelated data, so analysis stops here.
        if (!localRowIntIdsEqual || !rs.getString("blobId").equals(TextUtils.toString(blob.getBlobId()))) {
            log.error("global row id in memory not the same as global row id in local datastore " + blob.getRowId());
            return;
        }
        // Each check logs its own difference and returns true, so only the first mismatch is
        // reported.
        if (analyzeTimeSeriesGroupCorruption(rs, blob.getTimeSeriesGroup())) return;
        if (analyzeEnsembleMembersCorruption(rs, blob.getEnsembleMembers())) return;
        if (analyzeModuleInstanceIdCorruption(rs, blob.getModuleInstanceId())) return;
        if (!blob.isLoadable()) {
            log.error("Failed to unmarshall blob " + blob + " " + e, e);
            return;
        }
        // Handles can only be compared when the local database supports blob handles.
        if (dataSource.getLocal().isBlobHandleSupported() && blob.getBlobHandle() != rs.getBlobHandle("blob")) {
            log.error("Blob handle for blob " + blob + " in memory differs from blob handle in database");
            return;
        }
        // A fresh copy of the in-memory blob's metadata with -1 in the position after expiry time,
        // used to load the bytes as stored in the database, separate from the state of the failing
        // blob.
        final TimeSeriesBlob correctBlob = new TimeSeriesBlob(
            blob.getRowId(),
            blob.getSystemActivityDescriptor(),
            blob.getTaskRunDescriptor(),
            blob.getPartition(),
            blob.getBlobId(),
            blob.getSynchLevel(),
            blob.getModifierDescriptor(),
            blob.getPeriod(),
            blob.getExternalForecastingStartTime(),
            blob.getCreationTime(),
            blob.getExpiryTime(),
            -1,
            blob.getTimeSeriesGroup(),
            blob.getModuleInstanceId(),
            blob.getEnsembleMembers(),
            blob.getConstantFlag(),
            blob.getMaxValue(),
            blob.getSize()
        );
        try (final InputStream in = rs.getBinaryStream("blob")) {
            try {
                correctBlob.loadBytes(in, TimeSeriesQueries.ALL, lock);
            } catch (Exception e1) {
                log.error("Failed to load blob " + blob + " " + e1, e1);
                log.error("Failed to unmarshall blob " + blob + " " + e, e);
                return;
            }
        }
        // Without a group there is no index to compare, so only the final unmarshal error is
        // logged.
        if (group != null) {
            final byte[] correctBytes = correctBlob.getBytes(correctBlob.getIndex(group, ensemble));
            final boolean ok = Arrays.equals(correctBytes, bytes);
            if (!ok) {
                log.error("Blob " + blob + " bytes in memory " + group.getValueType() + " differs from bytes in database");
            }
        }
        log.error("Failed to unmarshall blob " + blob + " " + e, e);
    }

    /**
     * Reads the single row for rowId and hands it to bindCorruptionGroupLookup for the group
     * comparison; false is passed as the last argument of parseSingleRow.
     */
    private static boolean analyzeTimeSeriesGroupCorruption(final ExtendedConnection connection, final TimeSeriesGroup group, final long rowId) throws SQLException {
        return connection.parseSingleRow("SELECT creatorTaskRunId, blobId, locationId, parameterId, ensembleMemberId, timeSeriesType, valueType, blob FROM TimeSeries WHERE [globalRowId][localIntId]=?", p -> bindRowIdLookup(rowId, p), row -> bindCorruptionGroupLookup(group, row), false);
    }

    /**
     * Compares location, parameter, domain parameters, time series type and value type in that
     * order, returning true at the first difference after logging it, and false when all match.
     */
    private static boolean analyzeTimeSeriesGroupCorruption(final ExtendedResultSet row, final TimeSeriesGroup group) throws SQLException {
        ((MemoryResultSetMetaData) row.getMetaData()).forEachColumn(row::markColumnUsed);
        final String locationId = row.getString("locationId");
        // Stored ids are compressed, so they are expanded before comparison against the group's id
        // sequences.
        if (!IdSequence.equals(group.getLocationIdSequence(), IdsCompressUtils.expand(locationId, false))) {
            log.error("Blob " + getBlobKey(row) + " location id in memory " + group.getLocationId() + " differs from location id in database " + row.getString("locationId"));
            return true;
        }
        final String parameterId = row.getString("parameterId");
        final CharSequence expandedParameterId;
        final String[] domainParameterids;
        // A stored "none" means no parameter and no domain parameters. A value without '~' is a
        // single compressed parameter id. With '~', as in "Q~a~b", the first piece "Q" is the
        // parameter and the pieces after it are the domain parameter ids.
        if (TextUtils.equals(parameterId, "none")) {
            expandedParameterId = null;
            domainParameterids = Clasz.strings.emptyArray();
        } else if (parameterId.indexOf('~') == -1) {
            expandedParameterId = IdsCompressUtils.expand(TextUtils.trimToNull(parameterId), false);
            domainParameterids = Clasz.strings.emptyArray();
        } else {
            String[] strings = TextUtils.split(parameterId, '~');
            expandedParameterId = IdsCompressUtils.expand(TextUtils.trimToNull(strings[0]), false);
            domainParameterids = Clasz.strings.copyOfArrayRange(strings, 1, strings.length - 1);
        }
        if (!IdSequence.equals(group.getParameterIdSequence(), expandedParameterId)) {
            log.error("Blob " + getBlobKey(row) + " parameter id in memory " + group.getParameterId() + " differs from parameter id in database " + row.getString("parameterId"));
            return true;
        }
        if (group.getDomainParameterIdCount() != domainParameterids.length) {
            log.error("Blob " + getBlobKey(row) + " domain parameter count  in memory "
                + group.getDomainParameterIdCount() + " differs from parameter id in database " + domainParameterids.length);
            return true;
        }
        for (int i = 0; i < domainParameterids.length; i++) {
            if (!TextUtils.equals(group.getDomainParameterId(i), domainParameterids[i])) {
                log.error("Blob " + getBlobKey(row) + " domain parameter id in memory " + group.getDomainParameterId(i) + " differs from domain parameter id in database " + domainParameterids[i]);
                return true;
            }
        }
        if (group.getTimeSeriesType().getIntId() != row.getInt("timeSeriesType")) {
            log.error("Blob " + getBlobKey(row) + " timeSeriesType in memory " + group.getTimeSeriesType()
                + " differs from timeSeriesType in database " + TimeSeriesType.getByIntId(row.getInt("timeSeriesType")));
            return true;
        }
        if (group.getValueType().getIntId() != row.getInt("valueType")) {
            log.error("Blob " + getBlobKey(row) + " valueType in memory " + group.getValueType()
                + " differs from valueType in database " + TimeSeriesValueType.getByIntId(row.getInt("valueType")));
            return true;
        }
        return false;
    }

    private boolean analyzeEnsembleMembersCorruption(final ExtendedResultSet row, final Ensemble ensemble) throws SQLException {
        // The stored packed ensemble member id is parsed back into an Ensemble; equal ensembles
        // mean no corruption.
        final Ensemble ensembleFromRow = EnsembleMemberIdUtils.getEnsemble(row.getString("ensembleMemberId"));
        if (ensembleFromRow.equals(ensemble)) return false;
        log.error("Blob " + getBlobKey(row)
            + " ensemble member id in memory " + EnsembleMemberIdUtils.pack(ensemble, maxIdUtfLength)
            + " differs from ensemble member id in database " + EnsembleMemberIdUtils.pack(ensembleFromRow, maxIdUtfLength)
        );
        return true;
    }

    private static boolean analyzeModuleInstanceIdCorruption(final ExtendedResultSet resultSet, final String moduleInstanceId) throws SQLException {
        final String rowModuleInstanceId = readModuleInstanceId(resultSet);
        if (TextUtils.equals(moduleInstanceId, rowModuleInstanceId)) return false;
        log.error("Blob " + getBlobKey(resultSet)
            + " module instance id in memory " + moduleInstanceId
            + " differs from module instance id in database " + rowModuleInstanceId);
        return true;
    }

    /**
     * Builds a "rowId;creatorTaskRunId;blobId" log key; the row id column is looked up under
     * either of its two names.
     */
    private static String getBlobKey(final ExtendedResultSet row) throws SQLException {
        return row.getInt(row.findColumn("globalRowId", "localIntId")) + ";"
            + row.getString("creatorTaskRunId") + ";"
            + row.getString("blobId");
    }

    /**
     * Returns SQL for the rows in rowIntIdRange that the callback includes, between one and twenty
     * of them. It builds the text once per combination of column set and row count, then reuses it
     * from searchSqlArrays.
     */
    private String getSearchSql(final RowIdList localIntIds, final LongRange rowIntIdRange, final long[] rowIds, final int rowCount, final Query query, final SearchCallBack callBack) {
        if (query == Query.CONTINUE_SCAN) {
            // A null rowIds means a range scan, so the slot 0 text is decorated with the row
            // limit; otherwise the slot matching the number of bound ids is used.
            if (rowIds == null) return FewsSqlUtils.decorateSqlWithNumberOfRows(continueScanSql[0], rowCount);
            return continueScanSql[rowIds.length];
        }
        final int minInt = (int) rowIntIdRange.getMinInt();
        final int count = (int) (rowIntIdRange.getMaxInt() - rowIntIdRange.getMinInt() + 1);
        final boolean containsModifier = query != Query.ONLY_BLOBS && localIntIds.containsModifier(minInt, count);
        final boolean containsExternalForecastingStartTime = query != Query.ONLY_BLOBS && localIntIds.containsExternalForecast(minInt, count);
        // INCLUDING_BLOBS always selects constantFlag and maxValue; the other non-blob queries
        // select them only when the range may hold single-value scalar series.
        final boolean probablySpecialSingleScalar = query != Query.ONLY_BLOBS && (query == Query.INCLUDING_BLOBS || localIntIds.containsProbablySingleTimeSingularScalar(minInt, count));
        // cache key: one bit per optional column group plus one bit for the query kind
        int hash = 0;
        // For example WITHOUT_BLOBS (ordinal 2) sets bit 64, so with a modifier the key is 66 and
        // with an external forecast as well it is 70.
        if (containsModifier) hash |= 2;
        if (containsExternalForecastingStartTime) hash |= 4;
        if (probablySpecialSingleScalar) hash |= 8;
        hash |= 1 << (4 + query.ordinal());
        String[] strings = this.searchSqlArrays.get(hash);
        if (strings == null) {
            strings = new String[20];
            this.searchSqlArrays.put(hash, strings);
        }
        int searchRowCount = 0;
        // Counts the included rows so that the placeholder count matches the ids the caller will
        // bind. For example, range 100 to 104 with three included rows gives "IN (?,?,?)", cached
        // in slot 2.
        for (int rowIntId = minInt, lastRowIntId = rowIntId + count; rowIntId < lastRowIntId; rowIntId++) {
            if (callBack.include(localIntIds, rowIntId)) ++searchRowCount;
        }
        assert searchRowCount <= 20;
        final String sql = strings[searchRowCount - 1];
        if (sql != null) return sql;
        final List<String> parts = new ArrayList<>();
        parts.add("[globalRowId][localIntId]");
        if (query == Query.ONLY_BLOBS) {
            parts.add("blob");
        } else if (query != Query.ONLY_LOCAL_INT_ID) {
            parts.add("creatorTaskRunId");
            parts.add("blobId");
            if (containsModifier) parts.add("modifierId");
            // Blob contents are selected for INCLUDING_BLOBS or when the database supports blob
            // handles, which are then read from the same column.
            if (dataSource.getLocal().isBlobHandleSupported() || query == Query.INCLUDING_BLOBS) {
                parts.add("blob");
            }
            // Size comes from OCTET_LENGTH, so it is known even when the blob itself is not
            // fetched.
            parts.add("OCTET_LENGTH(blob) AS blobSize");
            parts.add("creationTime");
            parts.add("synchLevel");
            parts.add("expiryTime");
            if (containsExternalForecastingStartTime) parts.add("externalForecastingStartTime");
            if (probablySpecialSingleScalar) {
                parts.add("constantFlag");
                parts.add("maxValue");
            }
        }
        final String newSql;
        // A single row uses "=" rather than a one-element IN list.
        if (searchRowCount == 1) {
            newSql = "SELECT " + TextUtils.join(parts, ',', '\0') + " FROM TimeSeries WHERE [globalRowId][localIntId] = ?";
        } else {
            newSql = "SELECT " + TextUtils.join(parts, ',', '\0') + " FROM TimeSeries WHERE [globalRowId][localIntId] IN (" + TextUtils.join(questionMarks, 0, searchRowCount, ",") + ")";
        }
        strings[searchRowCount - 1] = newSql;
        return newSql;
    }

    /**
     * Builds the metadata scan text: 0 ids gives a BETWEEN range with two placeholders, 1 gives
     * equality, and any higher count gives an IN list of that many placeholders.
     */
    private String getContinueScanSql(final int rowIdCount) {
        String tmp = "SELECT [globalRowId][localIntId], [localModificationTime][localAvailableTime], synchLevel, creatorTaskRunId, OCTET_LENGTH(taskRunId) AS taskRunIdLength, modifierId, moduleInstanceId, ensembleMemberId," +
            " externalForecastingStartTime, beginTime, endTime,parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, valueType, timeSeriesType" +
            " FROM TimeSeries";
        if (rowIdCount == 0) return tmp + " WHERE ([globalRowId][localIntId] BETWEEN ? AND ?)";
        if (rowIdCount == 1) return tmp + " WHERE [globalRowId][localIntId] = ?";
        return tmp + " WHERE [globalRowId][localIntId] IN (" + TextUtils.join(questionMarks, 0, rowIdCount, ",") + ")";
    }

    /**
     * Clears the byte counters and starts fresh sets for tracking referenced and loaded blobs.
     */
    @Override public void startProfiling() {
        loadedCacheFileBytes = 0;
        reloadedBytes = 0;
        blobsOnceReferenced = new RowIdSet();
        blobsOnceLoaded = new RowIdSet();
    }

    /**
     * Releases the tracking sets; the byte counters keep their values until the next start.
     */
    @Override public void stopProfiling() {
        blobsOnceReferenced = null;
        blobsOnceLoaded = null;
    }

    @Override public long getLoadedCacheFileBytes() {
        return loadedCacheFileBytes;
    }

    @Override public long getLoadedCacheFileNanos() {
        return loadedCacheFileNanos;
    }

    @Override public long getReloadedBytes() {
        return reloadedBytes;
    }
}
