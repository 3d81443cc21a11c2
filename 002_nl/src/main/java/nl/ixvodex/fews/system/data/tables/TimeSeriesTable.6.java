/*
 * Loads and stores packed time-series blobs in a database table for the TimeSeriesBlobsStorage
 * interface. loadBytes first checks its arguments and that the initial scan has finished. It then
 * serves what it can from the memory and file caches and sorts the remaining blobs by row id.
 * Those are read from the database, through blob handles when the local data source supports them
 * and no rolling barrel is running, or otherwise through a row search that fetches only blob
 * columns. Any blob that still needs loading after that is marked deleted. setParameters binds one
 * blob's fields to a statement's named parameters, and the loaders share the byte counters and the
 * two row-id sets that detect reloads.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Types;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMemberIdUtils;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.msaccess.MsAccessExtendedStatement;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage {

    /**
     * Written in place of an empty packed blob; the assertion in setParameters permits empty bytes
     * only for a singular group with exactly one ensemble member.
     */
    private static final byte[] SINGLE_BYTE_DUMMY_BLOB = new byte[1];

    private static final Logger log = Logger.getLogger(TimeSeriesTable.class);

    /**
     * Length limit passed to EnsembleMemberIdUtils.pack when the ensemble member ids are packed
     * into the ensembleMemberId column.
     */
    private final int maxIdUtfLength;

    /**
     * Running total of bytes read through blob-handle streams; the wrapper stream in
     * loadBytesFromBlobHandle adds every positive read count, and being atomic it tolerates
     * concurrent loaders.
     */
    private final AtomicLong bytesRead = new AtomicLong(0);
    /**
     * Accumulated nanoseconds spent in loadBytesFromCache.
     */
    private long loadedCacheFileNanos = 0;
    /**
     * Row ids seen as referenced but not yet loaded; while it is null, markReferenceLoaded returns
     * false without touching either set.
     */
    private RowIdSet blobsOnceReferenced = null;
    /**
     * Row ids whose bytes were loaded at least once; a second load of the same row adds its size
     * to reloadedBytes.
     */
    private RowIdSet blobsOnceLoaded = null;
    /**
     * Sum of blob sizes loaded again after an earlier load, counted by both database load paths.
     */
    private long reloadedBytes = 0;

    /**
     * SQL type used when binding a null modifierId for a blob without a modifier.
     */
    private final int modifierIdSqlType;
    private volatile UniqueList<Period> uniquePeriods = null;

    private final TimeSeriesGroups timeSeriesGroups;
    private final Ensembles ensembles;
    /**
     * While true, loadBytes reads through the table search even when blob handles are supported.
     */
    private boolean rollingBarrelRunning = false;

    private final ExtendedDataSource dataSource;
    /**
     * Checked after each blob while loading off the event dispatch thread; when set, the loaders
     * stop and return false, so loadBytes returns false too.
     */
    private volatile boolean eventDispatchRequestRunning = false;
    /**
     * Until this is true, loadBytes throws IllegalStateException.
     */
    private boolean initialScanFinished = false;
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    private final LongKeyCache<byte[][]> bytesMemoryCache;
    private boolean closed = false;
    /**
     * Per-group row counts indexed by TimeSeriesGroup.getIndex(), grown on demand;
     * indexedRowsCount is their total.
     */
    private int[] rowIndexCounts = Clasz.ints.emptyArray();
    private int indexedRowsCount = 0;

    /**
     * Selects what a row search fetches; both loaders in this class ask for ONLY_BLOBS.
     */
    private enum Query {
        ONLY_BLOBS,
        ONLY_LOCAL_INT_ID,
        WITHOUT_BLOBS,
        INCLUDING_BLOBS,
        CONTINUE_SCAN
    }

    /**
     * Absent values are bound as explicit SQL nulls rather than skipped: a NONE modifier, an
     * external forecast time for types without one, a constant flag of 100 and a NaN maximum
     * value.
     */
    private void setParameters(TimeSeriesBlob timeSeriesBlob, ExtendedPreparedStatement preparedStatement) throws Exception {
        byte[] blob = timeSeriesBlob.getPackedBytes();
        assert blob.length > 0 || timeSeriesBlob.getTimeSeriesGroup().isSingular() && timeSeriesBlob.getEnsembleMembers().size() == 1;

        if (blob.length == 0) {
            blob = SINGLE_BYTE_DUMMY_BLOB;
        }
        assert timeSeriesBlob.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
        assert !timeSeriesBlob.getSystemActivityDescriptor().isTemporary();
        assert !timeSeriesBlob.isTemporary();
        // The decorated id carries the partition and partition count; taskRunId gets the same
        // value, or null when the task run descriptor is NONE.
        String creatorTaskRunId = TaskRunIdDecorationUtils.decorate(
                timeSeriesBlob.getSystemActivityDescriptor().getId(),
                timeSeriesBlob.getPartition(),
                timeSeriesBlob.getSystemActivityDescriptor().getPartitionCount());
        preparedStatement.setString("creatorTaskRunId", creatorTaskRunId);
        preparedStatement.setString("taskRunId", timeSeriesBlob.getTaskRunDescriptor() == TaskRunDescriptor.NONE ? null : creatorTaskRunId);
        preparedStatement.setInt("blobId", timeSeriesBlob.getBlobId());
        if (timeSeriesBlob.getModifierDescriptor() == ModifierDescriptor.NONE) {
            preparedStatement.setNull("modifierId", modifierIdSqlType);
        } else {
            // Per this assertion, a modifier id is never bound on an MS Access statement.
            assert preparedStatement.getClass() != MsAccessExtendedStatement.class;
            preparedStatement.setInt("modifierId", timeSeriesBlob.getModifierDescriptor().getModifierId());
        }
        TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup();
        String moduleInstanceId = timeSeriesBlob.getModuleInstanceId();
        // A null module instance id is stored as "none".
        preparedStatement.setString("moduleInstanceId", moduleInstanceId == null ? "none" : moduleInstanceId);
        preparedStatement.setString("parameterId", getParameterIdWithDomains(timeSeriesGroup));
        preparedStatement.setString("qualifierSetId", timeSeriesGroup.getQualifierSetIdAsString());
        preparedStatement.setString("locationId", timeSeriesGroup.getLocationId());
        preparedStatement.setTimestamp("beginTime", timeSeriesBlob.getPeriod().getStartTime());
        preparedStatement.setTimestamp("endTime", timeSeriesBlob.getPeriod().getEndTime());
        preparedStatement.setInt("timeSeriesType", timeSeriesGroup.getTimeSeriesType().getIntId());
        preparedStatement.setString("ensembleMemberId", EnsembleMemberIdUtils.pack(timeSeriesBlob.getEnsembleMembers(), maxIdUtfLength));
        preparedStatement.setBlob("blob", blob);
        preparedStatement.setInt("synchLevel", timeSeriesBlob.getSynchLevel());
        preparedStatement.setTimestamp("expiryTime", timeSeriesBlob.getExpiryTime());
        preparedStatement.setInt("valueType", timeSeriesGroup.getValueType().getIntId());
        preparedStatement.setString("timeStepId", timeSeriesGroup.getEncodedTimeStep());
        preparedStatement.setString("aggregationPeriod", timeSeriesGroup.getEncodedAggregationPeriod());
        preparedStatement.setString("repeatCycleId", timeSeriesGroup.getEncodedCycle());

        // Only time series types with an external forecast time store one; for the rest the column
        // gets a NULL timestamp.
        if (timeSeriesBlob.getTimeSeriesGroup().getTimeSeriesType().hasExternalForecastTime()) {
            preparedStatement.setTimestamp("externalForecastingStartTime", timeSeriesBlob.getExternalForecastingStartTime());
        } else {
            preparedStatement.setNull("externalForecastingStartTime", Types.TIMESTAMP);
        }
        // A constant flag of exactly 100 is stored as NULL; any other value is stored as an
        // integer.
        if (timeSeriesBlob.getConstantFlag() == 100) {
            preparedStatement.setNull("constantFlag", Types.INTEGER);
        } else {
            preparedStatement.setInt("constantFlag", timeSeriesBlob.getConstantFlag());
        }
        // NaN cannot be bound as a number, so a NaN maximum is stored as NULL.
        if (Float.isNaN(timeSeriesBlob.getMaxValue())) {
            preparedStatement.setNull("maxValue", Types.NUMERIC);
        } else {
            preparedStatement.setFloat("maxValue", timeSeriesBlob.getMaxValue());
        }
    }

    /**
     * Grows the array to getMaxIndex() + 1 before incrementing, so any group index up to the
     * current maximum is in range; for example, length 4 with a maximum index of 6 grows it to at
     * least 7.
     */
    private void incrementRowIndexCounts(final TimeSeriesGroup timeSeriesGroup) {
        if (timeSeriesGroups.getMaxIndex() >= rowIndexCounts.length) {
            rowIndexCounts = Clasz.ints.ensureCapacity(rowIndexCounts, timeSeriesGroups.getMaxIndex() + 1);
        }
        rowIndexCounts[timeSeriesGroup.getIndex()]++;
        indexedRowsCount++;
    }

    /**
     * Without domain parameters this returns the parameter id, or "none" when it is null;
     * otherwise the id, empty when null, followed by each domain id joined by '~', so "P" with
     * "A","B" gives "P~A~B" and null with "A" gives "~A".
     */
    private static String getParameterIdWithDomains(final TimeSeriesGroup timeSeriesGroup) {
        String parameterId = timeSeriesGroup.getParameterId();
        int count = timeSeriesGroup.getDomainParameterIdCount();
        if (count == 0) {
            return parameterId == null ? "none" : parameterId;
        }
        String[] ids = Clasz.strings.newArray(count + 1);
        ids[0] = parameterId == null ? "" : parameterId;
        for (int i = 0; i < count; i++) {
            ids[i + 1] = timeSeriesGroup.getDomainParameterId(i);
        }
        return TextUtils.join(ids, '~');
    }

    /**
     * Each blob must be non-null, loadable and in need of loading, or IllegalArgumentException is
     * thrown; an empty array returns true only after the scan and open checks, and with cacheOnly
     * the result is true only if the caches served every blob.
     */
    @Override
    public boolean loadBytes(TimeSeriesBlob[] blobs, TimeSeriesQueries queries, boolean cacheOnly, AutoLock l) throws Exception {
        Arguments.require.notNull(blobs).notContainsNull(blobs).isTrueForEach(TimeSeriesBlob::isLoadable, blobs);
        for (TimeSeriesBlob blob : blobs) if (!blob.isLoadRequired(queries)) throw new IllegalArgumentException("Load is not required for " + blob);
        if (!initialScanFinished) throw new IllegalStateException("initialScan in progress, call first runs.waitForInitialRefresh");
        ensureOpen();
        if (blobs.length == 0) return true;
        // From here on, blobs holds only the cache misses; temporary blobs missing from the cache
        // are dropped and never read from the database.
        blobs = loadBytesFromCache(blobs, queries, l);
        if (cacheOnly) return blobs.length == 0;
        // The database is read in row-id order.
        blobs = TimeSeriesBlob.sortByRowId(blobs);
        if (blobs.length > 0) {
            boolean done;
            // Loads off the event dispatch thread may stop early for an event dispatch request;
            // loads on that thread always run to the end.
            if (dataSource.getLocal().isBlobHandleSupported() && !rollingBarrelRunning)
                done = loadBytesFromBlobHandles(blobs, queries, !ThreadUtils.isEventDispatchThread(), l);
            else done = loadBytesFromTable(blobs, queries, !ThreadUtils.isEventDispatchThread(), l);
            // A stopped load returns false before anything is marked deleted.
            if (!done) return false;
        }
        ThreadUtils.checkInterrupted();
        // Blobs the database did not satisfy, such as rows not found, unreadable or with a wrong
        // size, are marked deleted.
        for (TimeSeriesBlob blob : blobs) if (blob.isLoadRequired(queries)) blob.markDeleted(l);
        return true;
    }

    /**
     * Returns the blobs that getCachedBytes could not serve. An IOException clears both caches and
     * counts that blob as missed; later blobs are still tried against the cleared caches, so they
     * miss as well.
     */
    private TimeSeriesBlob[] loadBytesFromCache(TimeSeriesBlob[] blobs, TimeSeriesQueries queries, AutoLock l) throws Exception {
        TimeSeriesBlob[] blobsNotInCache = null;
        int blobsNotInCacheCount = 0;
        final long t0 = System.nanoTime();
        long lastInterrupted = Long.MIN_VALUE;
        for (TimeSeriesBlob blob : blobs) {
            try {
                InputStream in = getCachedBytes(blob);
                if (in == null) {
                    // Temporary blobs missing from the cache are neither loaded nor returned.
                    if (blob.isTemporary() || blob.getSystemActivityDescriptor().isTemporary()) continue;
                    if (blobsNotInCache == null) blobsNotInCache = new TimeSeriesBlob[blobs.length];
                    blobsNotInCache[blobsNotInCacheCount++] = blob;
                    continue;
                }
                blob.loadBytes(in, queries, l);
                // Passing the last check time lets ThreadUtils limit how often interruption is
                // checked.
                lastInterrupted = ThreadUtils.checkInterrupted(lastInterrupted);
            } catch (IOException e) {
                log.error("Can not load blob " + blob.getRowId() + " from cache " + e.getMessage(), e);
                bytesMemoryCache.clear();
                directDatabaseAndArchiveIntegrationCacheFile.clear();
                if (blobsNotInCache == null) blobsNotInCache = new TimeSeriesBlob[blobs.length];
                blobsNotInCache[blobsNotInCacheCount++] = blob;
            }
        }
        // The time spent is added to loadedCacheFileNanos whether or not any blob missed.
        loadedCacheFileNanos += System.nanoTime() - t0;
        // When every blob was served, the shared empty array is returned.
        if (blobsNotInCacheCount == 0) return TimeSeriesBlob.clasz.emptyArray();
        return TimeSeriesBlob.clasz.resizeArray(blobsNotInCache, blobsNotInCacheCount);
    }

    @Override
    public TimeSeriesGroups getTimeSeriesGroups() {
        // After close, an interrupted thread gets Interruption, and Thread.interrupted() clears
        // the flag; any other caller gets IllegalStateException.
        if (closed) {
            if (Thread.interrupted()) throw new Interruption();
            throw new IllegalStateException("closed");
        }
        return timeSeriesGroups;
    }

    @Override
    public Ensembles getEnsembles() {
        // Same closed handling as getTimeSeriesGroups.
        if (closed) {
            if (Thread.interrupted()) throw new Interruption();
            throw new IllegalStateException("closed");
        }
        return ensembles;
    }

    @Override
    public Period getInternalPeriod(final Period period) {
        // Returns the instance held in uniquePeriods for a period equal to the argument, so equal
        // periods share one object.
        return uniquePeriods.get(period);
    }

    @Override
    public int getPeriodsCount() {
        return uniquePeriods.size();
    }

    @Override
    public long getPeriodsMemUsage() {
        // Estimate: the list's own shallow size plus the count times the shallow size of one
        // Period.
        return uniquePeriods.getShallowMemorySize() + uniquePeriods.size() * Period.clasz.getShallowMemorySize();
    }

    /**
     * Handles are filled in first, then all blobs are read over one connection. A
     * SQLRecoverableException opens a new connection and resumes at the failing blob. Any other
     * exception marks that blob failed, analyses it and moves on. Returns false when an event
     * dispatch request stops the load.
     */
    private boolean loadBytesFromBlobHandles(final TimeSeriesBlob[] blobs, TimeSeriesQueries queries, boolean throwExceptionIfEdtRequestArrives, AutoLock l) throws Exception {
        updateBlobHandles(blobs, throwExceptionIfEdtRequestArrives);
        long lastInterruptionCheckTime = ThreadUtils.checkInterrupted();
        // the index survives a retry, so a new connection resumes at the blob that failed
        int i = 0;
        while (true) {
            try {
                try (ExtendedConnection cnx = dataSource.getLocal().getConnection()) {
                    for (; i < blobs.length; i++) {
                        TimeSeriesBlob blob = blobs[i];
                        // A handle still at -1 was not found by updateBlobHandles; the blob is
                        // skipped and later marked deleted by loadBytes.
                        if (blob.getBlobHandle() == -1) continue;
                        lastInterruptionCheckTime = ThreadUtils.checkInterrupted(lastInterruptionCheckTime);
                        try {
                            loadBytesFromBlobHandle(blob, queries, cnx, l);
                        } catch (SQLRecoverableException recoverableEx) { //could be raised by loadBytesFromBlobHandle
                            throw recoverableEx;
                        } catch (Exception e) {
                            blob.markLoadFailed();
                            analyzeBlobCorruption(blob, null, null, null, e, cnx, l);
                        }
                        // Checked after every blob, so at most one more blob loads once the
                        // request flag is set.
                        if (throwExceptionIfEdtRequestArrives && eventDispatchRequestRunning) return false;
                    }
                }
                return true;
            } catch (SQLRecoverableException recoverableEx) {
                // Checked before retrying too, so a failing connection does not hold up an event
                // dispatch request.
                if (throwExceptionIfEdtRequestArrives && eventDispatchRequestRunning) return false;
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + recoverableEx.getMessage());
            }
        }
    }

    /**
     * Copies the handle's stream through cache() and returns quietly when that yields null. A size
     * mismatch with the blobSize column is logged and leaves the blob unloaded. A
     * SQLRecoverableException is rethrown so the caller can retry on a new connection; other
     * failures are logged as corruption.
     */
    private void loadBytesFromBlobHandle(TimeSeriesBlob blob, TimeSeriesQueries queries, ExtendedConnection cnx, AutoLock l) throws Exception {
        assert blob.isLoadable();
        BlobInputStream blobInputStream;
        try {
            blobInputStream = cnx.getBlobInputStream(blob.getBlobHandle(), nl.ixvodex.util.function.Runnable.none());
        } catch (SQLRecoverableException recoverableEx) {
            throw recoverableEx;
        } catch (Exception e) {
            // A non-recoverable failure to open the stream is logged and the blob is marked as
            // failed to load.
            log.error("Can not open blob " + blob.getRowId() + ' ' + ExceptionUtils.getMessage(e), e);
            blob.markLoadFailed();
            return;
        }
        // Counts every byte read from the handle into bytesRead.
        InputStream src = new UnsyncBufferedInputStream(blobInputStream) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n > 0) bytesRead.addAndGet(n);
                return n;
            }
        };
        final InputStream in;
        try {
            in = cache(blob, src, true);
        } finally {
            // The handle stream is closed even if cache() throws.
            blobInputStream.close();
        }
        if (in == null) return;
        final int size = blob.getSize();
        // The reload is counted before the size check, so a mismatched blob still updates the
        // reload sets and total.
        if (markBytesLoaded(blob)) reloadedBytes += size;
        try {
            try {
                int actualSize = (int) blobInputStream.getBlobSize();
                if (actualSize != size) {
                    String msg = "Blob size (" + actualSize + ") not equal to size (" + size + ") specified in blobSize column: global row id " + blob.getRowId();
                    log.error(msg, null);
                    return;
                }

                try {
                    blob.loadBytes(in, queries, l);
                } catch (Exception e) {
                    analyzeBlobCorruption(blob, null, null, null, e, cnx, l);
                }
            } finally {
                in.close();
            }
        } catch (SQLRecoverableException recoverableEx) {
            throw recoverableEx;
        } catch (Exception e) {
            String msg = "Blob is corrupt: " + blob.getRowId() + ' ' + blob.getTimeSeriesGroup();
            log.error(msg + ';' + ExceptionUtils.getMessage(e), e);
        }
    }

    /**
     * rowIds is built in the same order as blobs, so the index passed to found() picks the
     * matching blob; the search fetches only the blob column.
     */
    private boolean loadBytesFromTable(TimeSeriesBlob[] blobs, TimeSeriesQueries queries, boolean throwExceptionIfEdtRequestArrives, AutoLock l) throws Exception {
        RowIdList rowIds = new RowIdList(blobs.length);
        for (TimeSeriesBlob blob : blobs) {
            assert blob.isLoadRequired(queries);
            assert !directDatabaseAndArchiveIntegrationCacheFile.isCached(blob);
            rowIds.add(blob.getRowId(), blob.getTimeSeriesGroup(), blob.getModuleInstanceId(), blob.getEnsembleMembers(), blob.getPeriod());
        }
        if (rowIds.isEmpty()) return true;

        final boolean derby = TextUtils.equals(dataSource.getLocal().getTypeName(), "Derby");
        SearchCallBack callback = new SearchCallBack() {
            @Override
            public void found(RowIdList rowIds, int index, ExtendedResultSet rs) throws SQLException {
                TimeSeriesBlob blob = blobs[index];
                assert blob.isLoadable();
                assert rowIds.getRowId(index) == blob.getRowId();
                // On Derby, a row whose blob no longer needs loading is skipped.
                if (derby && !blob.isLoadRequired(queries)) return;
                try {
                    InputStream blobInputStream = rs.getBinaryStream("blob");
                    // A null column is logged and the blob stays unloaded, so loadBytes marks it
                    // deleted.
                    if (blobInputStream == null) {
                        log.error("Blob is null for globalRowId " + blob.getRowId(), null);
                        return;
                    }
                    InputStream in;
                    try {
                        in = cache(blob, new UnsyncBufferedInputStream(blobInputStream), true);
                    } finally {
                        blobInputStream.close();
                    }
                    assert in != null;
                    try {
                        blob.loadBytes(in, queries, l);
                    } catch (Exception e) {
                        // The blob is marked failed and analysed before the exception is rethrown;
                        // the outer catch passes it to rs.error instead of letting it leave
                        // found().
                        blob.markLoadFailed();
                        analyseBlobCorruption(rs, blob, e, l);
                        throw e;
                    } finally {
                        in.close();
                    }
                    final int size = blob.getSize();
                    // The reload is counted only after the bytes were parsed without error.
                    if (markBytesLoaded(blob)) reloadedBytes += size;
                } catch (Exception e) {
                    rs.error(e);
                }
            }

            @Override
            public boolean include(RowIdList rowIds, int index) {
                return true;
            }

            @Override
            public void rangeFinished(final LongRange range) {
            }
        };

        // searchRows gets a limit of 131072 when blobs are inline or the database is not embedded;
        // otherwise the row size is unbounded.
        long maxRowSize = dataSource.getLocal().isBlobInline() || !dataSource.getLocal().isEmbedded() ? 131072L : Long.MAX_VALUE;
        return searchRows(rowIds, blobs, maxRowSize, Query.ONLY_BLOBS, callback, throwExceptionIfEdtRequestArrives);

    }

    /**
     * Records that the blob is referenced.
     *
     * @return true if the blob was referenced or loaded before
     */
    private boolean markReferenceLoaded(final TimeSeriesBlob blob) {
        // Example: the first reference of row 7 adds it and returns false; a second reference
        // finds it present and returns true.
        if (blobsOnceReferenced == null) return false;
        if (blobsOnceLoaded.contains(blob.getRowId())) return true;
        return !blobsOnceReferenced.add(blob.getRowId());
    }

    /**
     * Records that the bytes of the blob are loaded.
     *
     * @return true if the bytes of the blob were loaded before
     */
    private boolean markBytesLoaded(final TimeSeriesBlob blob) {
        // Removing the row from blobsOnceReferenced here, together with the early return in
        // markReferenceLoaded, keeps a loaded row id out of the referenced set.
        if (blobsOnceLoaded == null) return false;
        blobsOnceReferenced.remove(blob.getRowId());
        return !blobsOnceLoaded.add(blob.getRowId());
    }

    /**
     * Only blobs with handle -1 are collected, packed to the front of handlelessBlobs in the same
     * order as rowIds so found() can index both alike. The search result is ignored, so a stopped
     * search leaves the remaining handles at -1.
     */
    private void updateBlobHandles(TimeSeriesBlob[] blobs, boolean throwExceptionIfEdtRequestArrives) throws Exception {
        if (!containsAvailableBlobWithoutHandle(blobs)) return;
        final TimeSeriesBlob[] handlelessBlobs = new TimeSeriesBlob[blobs.length];
        RowIdList rowIds = new RowIdList(blobs.length);
        int i = 0;
        for (TimeSeriesBlob blob : blobs) {
            if (blob.getBlobHandle() != -1) continue;
            handlelessBlobs[i++] = blob;
            rowIds.add(blob.getRowId(), blob.getTimeSeriesGroup(), blob.getModuleInstanceId(), blob.getEnsembleMembers(), blob.getPeriod());
        }
        assert !rowIds.isEmpty();
        SearchCallBack callback = new SearchCallBack() {
            @Override
            public void found(RowIdList rowIds, int index, ExtendedResultSet rs) throws SQLException {
                long globalRowId = rowIds.getRowId(index);
                long blobHandle = rs.getBlobHandle("blob");
                // The handle stays -1, so the handle loader skips this blob.
                if (blobHandle == -1) {
                    log.error("Can not find blob handle for " + globalRowId, null);
                    return;
                }
                assert globalRowId == handlelessBlobs[index].getRowId();
                handlelessBlobs[index].setBlobHandle(blobHandle);
            }

            @Override
            public boolean include(RowIdList rowIds, int index) {
                return true;
            }

            @Override
            public void rangeFinished(final LongRange range) {
            }
        };
        searchRows(rowIds, null, Long.MAX_VALUE, Query.ONLY_BLOBS, callback, throwExceptionIfEdtRequestArrives);
    }

    /**
     * Lets updateBlobHandles skip the search when every blob already has a handle.
     */
    private static boolean containsAvailableBlobWithoutHandle(final TimeSeriesBlob[] blobs) {
        for (TimeSeriesBlob blob : blobs) if (blob.getBlobHandle() == -1) return true;
        return false;
    }

}
