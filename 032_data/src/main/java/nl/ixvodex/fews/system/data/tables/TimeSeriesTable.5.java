/*
 * Scans, loads and stores time series blob rows of a SQL TimeSeries table reached through an
 * ExtendedDataSource. A full scan sorts the requested row ids, runs an including-blobs search with
 * a byte limit, and lets fullScanRow turn each result row into a TimeSeriesBlob. The blob carries
 * its resolved task run, modifier, flags and blob handle, and goes to the caller's
 * RowScanCallBack, with GZip-headed bytes decompressed first. Rows that fail during a scan are
 * collected in corruptRowIds, and deleteDetectedCorruptBlobs later deletes them by globalRowId.
 * Query results can be copied into a MemoryResultSet under an optional lock, counting bytes read
 * and rows for progress. addAll needs ensureOpen to pass and the initial scan to be finished.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.Names;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReusableGZipInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.output.FloatOutput;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.Output;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public final class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {

    /**
     * Running total of chunk elements read into memory result sets, increased with addAndGet by
     * the readChunks override in getMemoryResultSetAndTimeSeriesGroups.
     */
    private final AtomicLong bytesRead = new AtomicLong(0);
    /**
     * While false, fullScanRow does not read blobGZipCompressionRatio and uses 0, so blob sizes
     * are never rescaled.
     */
    private volatile boolean segmentedBlobAndGzSupported = false;
    /**
     * Cleared at the start of every scanFull.
     */
    private volatile RowIdSet missingBlobs = new RowIdSet();

    private final ExtendedDataSource dataSource;
    private final MemoryResultSetMetaData continueScanMultipleRowsResultSetMetaData;
    private final MemoryResultSetMetaData continueScanSingleRowResultSetMetaData;
    /**
     * Null until the first scanFull, which replaces it with a fresh set;
     * deleteDetectedCorruptBlobs returns an empty set while it is null.
     */
    @Nullable private RowIdSet corruptRowIds = null;
    /**
     * While true, getConnection on the event dispatch thread gives up and returns null instead of
     * polling again.
     */
    private volatile boolean eventDispatchRequestRunning = false;

    /**
     * addAll refuses to run while this is false.
     */
    private boolean initialScanFinished = false;
    /**
     * Set from countBlobs when a scan starts and reset to 0 in its finally block, so 0 means no
     * scan in progress.
     */
    private volatile int progressRowCount = 0;
    /**
     * Incremented once per row copied through updateRowFrom and reset to 0 when a scan starts.
     */
    private final AtomicInteger progressRowIndex = new AtomicInteger(0);
    private final ReusableGZipInputStream reusableGZipInputStream;

    /**
     * INCLUDING_BLOBS turns off blob handles so blob bytes are copied, and only CONTINUE_SCAN uses
     * the fixed scan metadata and resolves time series groups.
     */
    private enum Query {
        ONLY_BLOBS,
        ONLY_LOCAL_INT_ID,
        WITHOUT_BLOBS,
        INCLUDING_BLOBS,
        CONTINUE_SCAN
    }

    /**
     * found is called per matching row, include filters by row index, and rangeFinished is called
     * with each finished row id range.
     */
    private interface SearchCallBack {
        void found(RowIdList rowIds, int row, long rowId, ExtendedResultSet rs) throws SQLException;

        boolean include(int row);

        void rangeFinished(LongRange rowIdRange);
    }

    /**
     * Runs sql on conn with the row ids bound, copies every row into a MemoryResultSet and returns
     * it with the row id range and, for CONTINUE_SCAN only, the groups resolved per copied row, in
     * the same order as the memory rows.
     */
    private TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]> getMemoryResultSetAndTimeSeriesGroups(@Nullable RowIdList rowIds, LongRange rowIdRange, final @Nullable long[] rowIdsArray,
                                                                                                           @Nullable final AutoLock lock, final Query query, @Nullable final SearchCallBack searchCallBack,
                                                                                                           final String sql, final ExtendedConnection conn) throws SQLException {
        final TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
        // A one-row range uses the single-row metadata; the copy step then takes the row id from
        // the range instead of reading a row id column.
        final MemoryResultSetMetaData memoryResultSetMetaData = rowIdRange.size() == 1 ? continueScanSingleRowResultSetMetaData : continueScanMultipleRowsResultSetMetaData;
        final boolean isBlobHandleSupported = query != Query.INCLUDING_BLOBS && dataSource.isBlobHandleSupported();

        try (ExtendedPreparedStatement ps = conn.prepareStatement(sql)) {
            putPreparedStatementRowIds(query, rowIds, rowIdRange, rowIdsArray, searchCallBack, ps);
            try (ExtendedResultSet rs = ps.executeQuery()) {
                // Null for every other query kind, so the third element of the returned triple is
                // null unless the query is CONTINUE_SCAN.
                ArrayBuilder<TimeSeriesGroup> groups = query != Query.CONTINUE_SCAN ? null : TimeSeriesGroup.clasz.newArrayBuilder();
                final MemoryResultSetMetaData rsMetaData = query != Query.CONTINUE_SCAN ? rs.getMetaData() : memoryResultSetMetaData;
                // Subclass that counts progress per copied row and adds the chunk sizes of each
                // blob read to bytesRead.
                final MemoryResultSet msMemoryResultSet = new MemoryResultSet(rsMetaData, rs.getColumnNames(), null, isBlobHandleSupported) {
                    @Override
                    public void updateRowFrom(ExtendedResultSet rs, int setBookmark) throws SQLException {
                        super.updateRowFrom(rs, setBookmark);
                        progressRowIndex.incrementAndGet();
                    }

                    @Override
                    @Nullable
                    protected byte[][] readChunks(ExtendedResultSet rs, int bookmark) throws SQLException {
                        byte[][] chunks = super.readChunks(rs, bookmark);
                        if (chunks != null) {
                            bytesRead.addAndGet(ByteArrayUtils.countElements(chunks));
                        }
                        return chunks;
                    }
                };
                // The statement and result set stay open during the copy, which closes them only
                // after all rows are in memory.
                copyToMemoryResultSetAndResolveGroups(rowIdRange, lock, query, filter, rs, groups, msMemoryResultSet);

                return new TripleBox<>(msMemoryResultSet, rowIdRange, query != Query.CONTINUE_SCAN ? null : groups.build());
            }
        }
    }

    /**
     * Replaces each GZip-headed blob in the memory set with its decompressed chunks, using the
     * ReusableGZipInputStream owned by the current thread, so the calling thread must be a
     * ReusableGZipStreamThread or the cast throws.
     */
    private static void unzipBlobsInMemorySet(MemoryResultSet rs) throws Exception {
        // A set with blob handles holds handles rather than bytes, so there is nothing to
        // decompress.
        if (rs.isBlobHandleSupported()) return;
        final Names columnNames = rs.getColumnNames();
        if (!columnNames.contains("blob")) return;
        final int columnIndex = columnNames.find("blob");
        rs.forEach(()->{
            final FastBufferedInputStream stream = rs.getBinaryStream(columnIndex);
            // Rows with a null blob or without a GZip header are left unchanged.
            if (stream == null) return;
            if (!IOUtils.hasGZipHeader(stream)) return;
            final ReusableGZipInputStream reusableGZipInputStream = ((ReusableGZipStreamThread)Thread.currentThread()).reusableGZipInputStream;
            assert reusableGZipInputStream != null;
            try {
                reusableGZipInputStream.setInputStream(stream);
                // The read buffer size is the compressed size capped at 8192, so a 300-byte stream
                // reads with 300 and a 50000-byte stream with 8192; on any exception the row keeps
                // its original bytes.
                rs.updateBinaryStream(columnIndex, IOUtils.readChunks(reusableGZipInputStream, (int) Math.min(8192, stream.size())));
            } catch (Exception ignore) {}
        });
        // Rewinds the cursor so the caller reads from the first row again after forEach.
        rs.beforeFirst();
    }

    /**
     * Copies each row of rs into rsMemoryResultSet while holding lock for the whole loop; for
     * CONTINUE_SCAN a row whose group cannot be read is skipped, and any per-row exception is
     * passed to rs.error instead of ending the loop.
     */
    private void copyToMemoryResultSetAndResolveGroups(final LongRange rowIdRange,
                                                       @Nullable final AutoLock lock,
                                                       final Query query,
                                                       final TimeSeriesGroup.TimeSeriesGroupFilter filter,
                                                       final ExtendedResultSet rs,
                                                       final @Nullable ArrayBuilder<TimeSeriesGroup> groups,
                                                       final MemoryResultSet rsMemoryResultSet) throws SQLException {
        // A null lock yields a null resource, which try-with-resources accepts without closing
        // anything.
        try (AutoLock ignored = lock == null ? null : lock.lock()) {
            while (rs.next()) {
                try {
                    final TimeSeriesGroup group;
                    if (query == Query.CONTINUE_SCAN) {
                        // A modifierId of -1 means the row has no modifier.
                        final int modifierId = FewsSqlUtils.readStringAsInt(rs, "modifierId");
                        String ensembleMemberId = rs.getString("ensembleMemberId");
                        // the main member counts as no ensemble member
                        if (TextUtils.equals(ensembleMemberId, "main$0")) ensembleMemberId = null;
                        if (TextUtils.equals(ensembleMemberId, "main")) ensembleMemberId = null;
                        // The row id is the range minimum for a one-row range, otherwise the
                        // globalRowId or localIntId column.
                        group = readTimeSeriesGroup(rs, rowIdRange.size() == 1 ? rowIdRange.getMinInt() : rs.getLong(rs.findColumn("globalRowId", "localIntId")),
                                ensembleMemberId != null, modifierId != -1, filter);
                        if (group == null) {
                            // A null group skips the row: its columns are marked used and nothing
                            // is added to the memory set or to groups.
                            rs.getMetaData().forEachColumn(rs::markColumnUsed);
                            continue;
                        }
                    } else {
                        group = null;
                    }
                    rsMemoryResultSet.moveToInsertRow();
                    rsMemoryResultSet.updateRowFrom(rs, rsMemoryResultSet.getColumnCount());
                    rsMemoryResultSet.insertRow();
                    // Added only after insertRow succeeds, so groups stays index-aligned with the
                    // memory rows.
                    if (groups != null) groups.add(group);
                } catch (Exception e) {
                    rs.error(e);
                }
            }
        }
    }

    /**
     * Other threads wait without limit for a connection; the event dispatch thread polls in 100 ms
     * attempts and returns null as soon as eventDispatchRequestRunning is set, so callers must
     * handle null.
     */
    @Nullable
    private ExtendedConnection getConnection(final Thread thread, final boolean eventDispatchThread) throws SQLException {
        if (!eventDispatchThread) return dataSource.getLocal().getConnection(thread, Timeout.INFINITE);
        for (;;) {
            if (eventDispatchRequestRunning) return null;
            final ExtendedConnection connection = dataSource.getLocal().getConnection(thread, Timeout.start(100));
            if (connection != null) return connection;
        }
    }

    /**
     * Scans all rows in rowIds, with blob bytes when includeBlobs is set, handing each row to
     * rowScanCallBack; rows that throw are recorded as corrupt and the scan goes on.
     */
    @Override
    public void scanFull(final TaskRunDescriptors systemActivityDescriptors, final ModifierDescriptors modifierDescriptors,
                          final RowIdList rowIds, final TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack, final boolean includeBlobs, AutoLock lock) throws Exception {
        ensureOpen();
        // A fresh set per scan, so deleteDetectedCorruptBlobs only sees failures of the latest
        // scan.
        corruptRowIds = new RowIdSet();
        missingBlobs.clear();
        // An empty list returns before the progress counters are touched.
        if (rowIds.isEmpty()) return;

        try (ReusableGZipInputStream reusableGZipInputStream = new ReusableGZipInputStream()) {
            // Sorts the caller's list in place before the search.
            rowIds.sort();
            progressRowCount = countBlobs();
            progressRowIndex.set(0);

            // 5 MB unless the blobs are stored outside an embedded database
            final long scanLimitBytes = dataSource.getLocal().isBlobInline() || !dataSource.getLocal().isEmbedded() ? 5242880L : Long.MAX_VALUE;
            try {
                // Every row is included; a failing row adds its id to corruptRowIds under the
                // set's monitor and passes the exception to set.error.
                searchRows(rowIds, null, scanLimitBytes, Query.INCLUDING_BLOBS, new SearchCallBack() {
                    @Override
                    public boolean include(int row) {
                        return true;
                    }

                    @Override
                    public void found(final RowIdList rowIds, final int row, final long localIntId, final ExtendedResultSet set) throws SQLRecoverableException {
                        final TimeSeriesGroup group = rowIds.getTimeSeriesGroup(row);
                        assert group != null;
                        try {
                            fullScanRow(set, systemActivityDescriptors, modifierDescriptors, rowIds, row, rowScanCallBack, includeBlobs, reusableGZipInputStream, lock);
                        } catch (Exception e) {
                            synchronized (corruptRowIds) {
                                corruptRowIds.add(localIntId);
                            }
                            set.error(e);
                        }
                    }

                    @Override
                    public void rangeFinished(LongRange rowIdRange) {
                    }
                }, false);
            } finally {
                // The finally block releases the stream and clears progressRowCount even when the
                // search throws.
                reusableGZipInputStream.dispose();
                progressRowCount = 0;
            }
            reusableGZipInputStream.dispose();
        }
    }

    /**
     * @return RowIdSet containing the row ids corrupted rows that have been deleted from the database.
     */
    @Override
    public RowIdSet deleteDetectedCorruptBlobs() throws Exception {
        // Reads the field once so the whole method works on the same set even if a scan replaces
        // the field meanwhile.
        final RowIdSet corruptRowIds = this.corruptRowIds;
        if (corruptRowIds == null) return new RowIdSet();
        corruptRowIds.forEach((long rowId)-> {
                dataSource.execute(
                        "DELETE FROM TimeSeries WHERE globalRowId=?",
                        (ExtendedConnection connection, ExtendedPreparedStatement ps)->
                                _lambda$deleteDetectedCorruptBlobs$24(rowId, connection, ps));
        });
        return corruptRowIds;
    }

    /**
     * Builds a TimeSeriesBlob from one result row and passes it to rowScanCallBack; it returns
     * without calling back when the system activity, modifier or task run cannot be resolved.
     */
    private void fullScanRow(final ExtendedResultSet downloadFullRS,
                             final TaskRunDescriptors systemActivityDescriptors,
                             final ModifierDescriptors modifierDescriptors,
                             final RowIdList rowIds,
                             final int row,
                             final TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack,
                             final boolean includeBlobs,
                             final ReusableGZipInputStream reusableGZipInputStream,
                             final AutoLock lock) throws Exception {
        final long rowId = rowIds.getRowId(row);
        final TimeSeriesGroup group = rowIds.getTimeSeriesGroup(row);
        final String moduleInstanceId = rowIds.getModuleInstanceId(row);
        final Ensemble ensembleMembers = rowIds.getEnsembleMembers(row);
        final Period period = rowIds.getPeriod(row);

        // Both outputs default to 1 and are overwritten from the creatorTaskRunId column.
        final IntegerOutput localEnsembleMemberIndex = Output.of(1);
        final IntegerOutput partitionCount = Output.of(1);
        final SystemActivityDescriptor systemActivityDescriptor = getSystemActivityDescriptor(downloadFullRS, systemActivityDescriptors, localEnsembleMemberIndex, partitionCount);
        if (systemActivityDescriptor == null) return;
        final int blobId = FewsSqlUtils.readRequiredStringAsInt(downloadFullRS, "blobId");
        final ModifierDescriptor modifierDescriptor = group.isModifier()
                ? TableUtils.readModifierDescriptor(dataSource.getLocal(), downloadFullRS, modifierDescriptors, systemActivityDescriptor, Long.MAX_VALUE)
                : ModifierDescriptor.NONE;
        if (modifierDescriptor == null) return;
        final long expiryTime = downloadFullRS.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
        final int synchLevel = downloadFullRS.getRequiredInt("synchLevel");
        final TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(systemActivityDescriptors, systemActivityDescriptor, blobId, (short) partitionCount.get(), group, expiryTime);
        if (taskRunDescriptor == null) return;
        final long externalForecastingStartTime = getExternalForecastingStartTime(downloadFullRS, group);
        final long creationTime = downloadFullRS.getRequiredTimeStampAsMillis("creationTime");
        long blobSize = downloadFullRS.getLong("blobSize");
        // A stored size of 1 is treated as an empty blob.
        if (blobSize == 1) blobSize = 0;

        // Decides whether the flag and max value must be read even when blobs are not included.
        final boolean singularScalarWithSingleTime = containsSingleTimeSingularScalar(group, ensembleMembers, blobSize);
        final FloatOutput maxValue = Output.of(Float.NaN);
        final byte overallConstantFlag = getOverallConstantFlagAndMaxValue(downloadFullRS, includeBlobs, period, singularScalarWithSingleTime, maxValue);

        if (downloadFullRS.getColumnNames().contains("blob")) {
            downloadFullRS.markColumnUsed("blob");// avoid unnecessary reads of the blob column
        }
        // Read after marking the blob column used, and -1 for empty blobs or when handles are not
        // supported.
        final long blobHandle = getBlobHandle(downloadFullRS, blobSize);

        final byte blobGZipCompressionRatio = segmentedBlobAndGzSupported ? downloadFullRS.getByte("blobGZipCompressionRatio") : 0;
        // Turns the stored compressed size into the uncompressed size: 400 bytes at ratio 60 gives
        // 400*100/40 = 1000; ratios outside 1..99 leave the size as stored, and multiplyExact
        // throws on overflow.
        if (blobGZipCompressionRatio > 0 && blobGZipCompressionRatio < 100) {
            blobSize = Math.multiplyExact(blobSize, 100) / (100 - blobGZipCompressionRatio);
        }
        // The column is optional and reads as 0 when absent or null.
        final byte azGZipCompressionRatio = downloadFullRS.getMetaData().containsColumn("azGZipCompressionRatio")
                ? downloadFullRS.getByte("azGZipCompressionRatio", (byte) 0) : 0;

        final TimeSeriesBlob timeSeriesBlob;
        try {
            timeSeriesBlob = new TimeSeriesBlob(rowId, systemActivityDescriptor, taskRunDescriptor, (short) localEnsembleMemberIndex.get(),
                    blobId, synchLevel, modifierDescriptor, period, externalForecastingStartTime, creationTime, expiryTime,
                    blobHandle, group, moduleInstanceId, ensembleMembers, overallConstantFlag, maxValue.get(), blobSize,
                    blobGZipCompressionRatio, azGZipCompressionRatio);
        } catch (Exception e) {
            // rethrowException either throws or returns after a recovery, in which case the row is
            // skipped without a callback.
            rethrowException(downloadFullRS, rowId, group, e);
            return;
        }

        // Without blob bytes, or for an empty blob, the callback gets no stream.
        if (!includeBlobs || blobSize == 0) {
            rowScanCallBack.found(row, timeSeriesBlob, null, lock);
        } else {
            sendBytes(downloadFullRS, rowIds, row, rowScanCallBack, reusableGZipInputStream, lock, timeSeriesBlob);
        }
    }

    /**
     * True for a non-modifier singular scalar or sample group with one ensemble member and a blob
     * of at most 8 bytes.
     */
    private static boolean containsSingleTimeSingularScalar(final TimeSeriesGroup group, final Ensemble ensembleMembers, final long blobSize) {
        return blobSize <= 8 && group.isSingular() && ensembleMembers.size() == 1 && group.getValueType().isScalarOrSample() && !group.isModifier();
    }

    /**
     * Decodes creatorTaskRunId into the system activity id, stores its partition index and
     * partition count in the outputs, and looks the descriptor up by that id, giving null when it
     * is unknown.
     */
    @Nullable
    private static SystemActivityDescriptor getSystemActivityDescriptor(final ExtendedResultSet rs,
                                                                        final TaskRunDescriptors systemActivityDescriptors,
                                                                        final IntegerOutput ensembleMemberIndex,
                                                                        final IntegerOutput partitionCount) throws SQLException {
        final String taskRunId = rs.getRequiredString("creatorTaskRunId");
        final String systemActivityId = TaskRunIdDecorationUtils.getTaskRunId(taskRunId);
        ensembleMemberIndex.set(TaskRunIdDecorationUtils.getPartition(taskRunId, systemActivityId));
        partitionCount.set(TaskRunIdDecorationUtils.getPartitionCount(taskRunId, systemActivityId));
        return systemActivityDescriptors.getSystemActivityDescriptors().get(systemActivityId);
    }

    /**
     * With no task run for a group that needs a module run, the row is skipped (null) if its
     * expiry time is within one hour of server time, for example 30 minutes away gives 1800000 <
     * 3600000, and otherwise an exception is thrown.
     */
    @Nullable
    private TaskRunDescriptor getTaskRunDescriptor(final TaskRunDescriptors systemActivityDescriptors,
                                                   final SystemActivityDescriptor systemActivityDescriptor,
                                                   final int blobId, final short systemActivities, final TimeSeriesGroup group,
                                                   final long expiryTime) throws SQLException {
        final TaskRunDescriptor taskRunDescriptor = systemActivityDescriptors.get(systemActivityDescriptor);
        if (taskRunDescriptor == null && group.isModuleRunRequired()) {
            if (Math.abs(expiryTime - dataSource.getLocal().getCurrentServerTime()) < 1000 * 3600) return null;
            throw new SQLException(String.format("Can not find task run for simulated forecast  %s for blob %d", systemActivityDescriptor.getId(), blobId));
        }
        // Groups that do not need a module run fall back to TaskRunDescriptor.NONE.
        if (taskRunDescriptor == null) return TaskRunDescriptor.NONE;
        // The descriptor's partition count must equal the count decoded from the row's task run
        // id.
        if (systemActivityDescriptor.getPartitionCount() != systemActivities) throw new SQLException("Inconsistent ensemble partitions  %s".formatted(taskRunDescriptor.getId()));
        return taskRunDescriptor;
    }

    /**
     * Sends the blob bytes to the callback: GZip-headed data is fully decompressed into 1024-sized
     * chunks and the blob size becomes the decompressed length; if decompression fails the stream
     * is reset to the mark and sent as stored.
     */
    private static void sendBytes(final ExtendedResultSet downloadFullRS, final RowIdList rowIds, final int row, final TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack, final ReusableGZipInputStream reusableGZipInputStream, final AutoLock lock, final TimeSeriesBlob timeSeriesBlob) throws Exception {
        try (FastBufferedInputStream is = downloadFullRS.getBinaryStream("blob")) {
            assert is != null;
            if (IOUtils.hasGZipHeader(is)) {
                is.mark(200);
                try {
                    reusableGZipInputStream.setInputStream(is);
                    final byte[][] chunks = IOUtils.readChunks(reusableGZipInputStream, 1024);
                    try (ChunkedByteArrayInputStream cbis = new ChunkedByteArrayInputStream(chunks)) {
                        // The decompressed size is cast to int.
                        timeSeriesBlob.setSize((int) cbis.size());
                        rowScanCallBack.found(row, timeSeriesBlob, cbis, lock);
                    }
                    return;
                } catch (Exception e) {
                    is.reset();
                }
            }
            timeSeriesBlob.setSize(is.size());
            rowScanCallBack.found(row, timeSeriesBlob, is, lock);
        }
    }

    /**
     * Tries to recover from a row that failed to build; a memory result set no longer has a live
     * statement, so it works through new data source connections, and otherwise the statement's
     * own connection is used to check duplicate row ids and analyze the group.
     */
    private void rethrowException(final ExtendedResultSet downloadFullRS, final long rowId, final TimeSeriesGroup group, final Exception e) throws SQLException, IOException {
        if (downloadFullRS.isMemoryResultSet()) {
            dataSource.execute(connection -> _lambda$rethrowException$26(rowId, connection));
            final Boolean recovered = dataSource.tryExecute((ExtendedConnection connection) -> _lambda$rethrowException$27(group, rowId, connection));
            if (recovered) return;
            throw new IOException(String.format("Corrupted blob %s", e.getMessage()), e);
        }
        final ExtendedConnection connection = ObjectUtils.ignoreCloseable(ObjectUtils.ignoreCloseable(downloadFullRS.getStatement()).getConnection());
        checkForDuplicateRowIds(connection, rowId, rowId);
        if (analyzeTimeSeriesGroupCorruption(connection, group, rowId)) return;
        // Thrown when no recovery succeeded, wrapping the original exception's message.
        throw new IOException(String.format("Corrupted blob %s", e.getMessage()), e);
    }

    /**
     * Returns Long.MIN_VALUE for time series types without an external forecast time; for other
     * types a missing value is allowed only for modifiers.
     */
    private static long getExternalForecastingStartTime(final ExtendedResultSet rs, final TimeSeriesGroup group) throws SQLException {
        if (!group.getTimeSeriesType().hasExternalForecastTime()) return Long.MIN_VALUE;
        final long externalForecastingStartTime = rs.getTimeStampAsMillis("externalForecastingStartTime", Long.MIN_VALUE);
        if (externalForecastingStartTime == Long.MIN_VALUE && !group.isModifier()) throw new SQLException("ExternalForecastingStartTime is required for external forecast blobs");
        return externalForecastingStartTime;
    }

    /**
     * Reads the overall constant flag and stores the max value, but only when blobs are included
     * or the row is a single-time singular scalar; otherwise it returns 100 and leaves maxValue
     * NaN.
     */
    private static byte getOverallConstantFlagAndMaxValue(final ExtendedResultSet downloadFullRS, final boolean includeBlobs, final Period period, final boolean singularScalarWithSingleTime, final FloatOutput maxValue) throws SQLException {
        final MemoryResultSetMetaData md = downloadFullRS.getMetaData();
        // Both columns are marked used even when they are not read.
        if (md.containsColumn("maxValue"))
            downloadFullRS.markColumnUsed("maxValue");
        if (md.containsColumn("constantFlag"))
            downloadFullRS.markColumnUsed("constantFlag");
        byte overallConstantFlag = 100;// 100 marks a row without an overall constant flag
        if (includeBlobs || singularScalarWithSingleTime) {
            overallConstantFlag = (byte) downloadFullRS.getInt("constantFlag", 100);
            // The flag must be a valid TimeSeriesArray flag or the sentinel 100.
            if (!TimeSeriesArray.isValidFlag(overallConstantFlag) && overallConstantFlag != 100) {
                throw new SQLException(String.format("Invalid flag %s", overallConstantFlag));
            }
            // A single-time row of this kind must carry a constant flag, else it fails.
            if (singularScalarWithSingleTime && period.containsSingleTime() && overallConstantFlag == 100) {
                throw new SQLException("Flag should be constant when there is only one value stored in a row");
            }
            // NaN when the column holds no value.
            maxValue.set((float) downloadFullRS.getDouble("maxValue", Double.NaN));
        }
        return overallConstantFlag;
    }

    /**
     * -1 stands for no handle: empty blobs and result sets without handle support get it.
     */
    private static long getBlobHandle(final ExtendedResultSet downloadFullRS, final long blobSize) throws SQLException {
        if (blobSize == 0) return -1;
        if (!downloadFullRS.isBlobHandleSupported()) return -1;
        return downloadFullRS.getRequiredBlobHandle("blob");
    }

    /**
     * Adds blobs that all share one system activity descriptor: those using a temporary file are
     * saved through saveTemporaryBlobs and the rest through addNonTemporaryBlobs.
     */
    @Override
    public void addAll(final TimeSeriesBlob[] newBlobs) throws Exception {
        // Rejects a null array, null elements or blobs with differing system activity descriptors
        // before anything is written.
        Arguments.require.notNull(newBlobs).notContainsNull(newBlobs).allEquals(newBlobs, TimeSeriesBlob::getSystemActivityDescriptor);
        ensureOpen();
        ExceptionUtils.illegalStateWhen(!initialScanFinished, "Not allowed before the initial refresh (indexing) is finished");
        saveTemporaryBlobs(TimeSeriesBlob.clasz.newArrayFromWhere(newBlobs, TimeSeriesBlob::useTemporaryFile));
        addNonTemporaryBlobs(TimeSeriesBlob.clasz.newArrayFromWhere(newBlobs, blob -> _lambda$addAll$28(blob)));
    }
}
