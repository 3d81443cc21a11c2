/*
 * Reads time series arrays out of stored blobs and writes arrays back, with a bounded blob cache
 * and an inner BlobFilter deciding which blobs a read may see. makeTempSeriesPermanent reads each
 * header through privateRead and passes the arrays to write in batches of about 10 MB. While those
 * writes run, privateHideUncommitted is set so that the filter rejects synch level 90 blobs.
 * clearNonOverwrittenOldSampleValues pins the queried blobs with a reference counter and loads
 * them into the cache, then releases both in a finally block. keysBuffer is one scratch buffer
 * that is cleared and refilled by calls rather than allocated per call.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.Map;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunChain;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesView {
    private static final Logger log = LogManager.getLogger();
    private boolean thresholdsVisible = false;
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Read by BlobFilter.test; it is true only around the write calls in makeTempSeriesPermanent,
     * and each finally block resets it even when write throws.
     */
    private boolean privateHideUncommitted = false;

    private Period blobCreationTimePeriod = null;

    /**
     * Reported through getLastReadSynchLevel; holds -1 until something assigns it.
     */
    private int lastReadSynchLevel = -1;
    private int lastReadInconsistentSyncLevel = -1;



    private final TaskRunDescriptors taskRunDescriptors;
    private final Samples samples;
    private final TimeSeriesBlobs blobs;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final RegionConfig regionConfig;
    private final TimeSeriesSet.Builder timeSeriesSetBuilder;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;


    private long defaultCreationTime = Long.MIN_VALUE;
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter;
    /**
     * Captured once, when the view is constructed, and handed to the sample clearing utilities.
     */
    private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();
    private boolean commitTransaction = false;

    /**
     * Shared scratch key buffer: getAllTimeSeriesSetsForModifierDescriptor clears and fills it,
     * and getSampleQueries receives it as well.
     */
    private final TimeSeriesKeys keysBuffer = new TimeSeriesKeys();

    /**
     * Reads every header in readHeaders and writes the arrays back in memory-bounded batches. The
     * loaded-blob window is tracked in batchMax, and the current batch size in memSize.
     */
    private void makeTempSeriesPermanent(FewsTimeSeriesHeaders readHeaders, TimeSeriesQueries queries, TimeSeriesBlob[] queriesBlobs, TimeSeriesArray<FewsTimeSeriesHeader> readPeriod) throws Exception {
        final RowIdSet writeRowIdHints = TimeSeriesBlob.getRowIdSet(queriesBlobs);
        final IntSet groupHints = TimeSeriesBlob.getTimeSeriesGroups(queriesBlobs);
        // If every queried blob fit in the cache, all header indexes count as loaded. Otherwise
        // batchMax starts at -1, so index 0 is already greater than it and the first iteration
        // calls loadNextHeaders.
        int batchMax = blobs.loadWhenNotExceedingCacheSize(queriesBlobs, queries, cache) ? Integer.MAX_VALUE : -1;
        final TimeSeriesArrays<FewsTimeSeriesHeader> writeArrays = new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, 10);
        int memSize = 0;
        for (int headerIndex = 0, length = readHeaders.size(); headerIndex < length; ++headerIndex) {
            // loadNextHeaders returns the last header index its batch covers. Example: if it
            // returns 49, indexes 0 to 49 read with the loaded flag true and index 50 triggers the
            // next load.
            if (headerIndex > batchMax) {
                batchMax = loadNextHeaders(readHeaders, headerIndex, writeRowIdHints, groupHints, queries);
            }
            final FewsTimeSeriesHeader readHeader = readHeaders.get(headerIndex);
            // The headerIndex <= batchMax argument tells privateRead whether this header's blobs
            // fall inside the loaded window.
            final TimeSeriesArray<FewsTimeSeriesHeader> readArray = privateRead(readHeader, readHeader.getLocation(),
                    readHeader.getQualifierSetId(), null, writeRowIdHints,
                    groupHints, queries, headerIndex <= batchMax, null, readPeriod, SystemActivityDescriptor.NONE);
            // flush the collected arrays once they exceed 10 MB
            if (memSize > 10485760L) {
                privateHideUncommitted = true;
                try {
                    write(writeArrays);
                    // Lowers the run's time-series-read counter by the number of arrays just
                    // written.
                    if (runningTaskRunDescriptor != TaskRunDescriptor.NONE)
                        runningTaskRunDescriptor.getRunTime().incrementTimeSeriesRead(-writeArrays.size());
                } finally {
                    privateHideUncommitted = false;
                    // commitTransaction is cleared after every batch write, whether write succeeds
                    // or throws.
                    commitTransaction = false;
                }
                // Only reached when write did not throw; otherwise the exception leaves the method
                // with the batch uncleared.
                writeArrays.clear();
                memSize = 0;
            }
            // The builder's finest resolution is copied onto the array only when it is finite.
            if (arrayBuilder.getFinestValueResolution() != Float.POSITIVE_INFINITY)
                readArray.setMarshallValueResolution(arrayBuilder.getFinestValueResolution());
            memSize += readArray.getMemorySize();
            writeArrays.add(readArray);
        }
        // Final flush of the remaining arrays. With zero headers this still calls write with an
        // empty collection.
        privateHideUncommitted = true;
        try {
            write(writeArrays);
            if (runningTaskRunDescriptor != TaskRunDescriptor.NONE)
                runningTaskRunDescriptor.getRunTime().incrementTimeSeriesRead(-writeArrays.size());
        } finally {
            privateHideUncommitted = false;
            commitTransaction = false;
        }
    }

    public int getLastReadSynchLevel() {
        return lastReadSynchLevel;
    }

    public int getLastReadInconsistentSyncLevel() {
        return lastReadInconsistentSyncLevel;
    }

    public RegionConfig getRegionConfig() {
        return regionConfig;
    }

    /**
     * Deletes values in the given arrays that older samples left behind and that were not
     * overwritten, returning how many values were deleted. The samples must be non-null and
     * contain no null entries.
     */
    public int clearNonOverwrittenOldSampleValues(final TimeSeriesArrays<FewsTimeSeriesHeader> arrays, final Sample[] samples) throws DataStoreException {
        Arguments.require.notNull(arrays).notNull(samples).notContainsNull(samples);
        // Each header's time series groups are resolved before the sample queries are built from
        // the blobs.
        arrays.forEach(array -> TimeSeriesViewUtils.resolveTimeSeriesGroups((FewsTimeSeriesHeader) array.getHeader(),
                        blobs.getTimeSeriesGroups(), timeSeriesGroupFilter));
        final TimeSeriesQueries queries = TimeSeriesViewSampleUtils.getSampleQueries(blobs, samples, keysBuffer);
        final Map samplesByLocation = TimeSeriesViewSampleUtils.sort(arrays);
        final Map sampleTimesPerLocation = TimeSeriesViewSampleUtils.getSortedSampleTimesPerLocation(samples);

        // Every blob counted here is counted down again in the finally block, so the counters
        // balance even when loading or clearing throws.
        final TimeSeriesBlob[] queriedBlobs = blobs.incrementReferenceCounter(queries);
        try {
            blobs.loadWhenNotExceedingCacheSize(queriedBlobs, queries, cache);
            int deleteCount = 0;
            for (TimeSeriesBlob blob : queriedBlobs) {
                // The per-blob delete counts are summed. Example: three blobs returning 2, 0 and 5
                // give a result of 7.
                deleteCount += TimeSeriesViewSampleUtils.clearNonOverwrittenOldSampleValues(arrays,
                        samplesByLocation, sampleTimesPerLocation, blob, eventDispatchThread, blobs, regionConfig, headerFactory);
            }
            return deleteCount;
        } finally {
            // The cache is emptied before the reference counts are released.
            blobs.clearCache(cache);
            blobs.decrementReferenceCounter(queriedBlobs);
        }
    }

    public void setBlobCreationTimePeriod(Period blobCreationTimePeriod) {
        this.blobCreationTimePeriod = blobCreationTimePeriod;
    }

    /**
     * Collects the keys written under the modifier and maps each one to a time series set
     * restricted to the key's ensemble member.
     */
    public TimeSeriesSets getAllTimeSeriesSetsForModifierDescriptor(ModifierDescriptor modifierDescriptor) throws DataStoreException {
        keysBuffer.clear();
        blobs.findModifierTimeSeriesKeys(modifierDescriptor, keysBuffer);
        TimeSeriesSet[] sets = new TimeSeriesSet[keysBuffer.size()];
        int count = 0;
        for (int i = 0, length = keysBuffer.size(); i < length; ++i) {
            final TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(
                    keysBuffer.getTimeSeriesGroup(i), keysBuffer.getModuleInstanceId(i),
                    modifierDescriptor.getSynchLevel(), regionConfig,
                    RelativePeriod.NEVER, false, false, timeSeriesSetBuilder);
            // Keys that map to no set are skipped, so count can stay below the buffer size.
            if (timeSeriesSet != null)
                sets[count++] = timeSeriesSet.createForEnsembleSelection(keysBuffer.getEnsembleMember(i).toSelection());
        }
        // The array is trimmed to count. Example: 5 keys of which 2 map to null give a
        // TimeSeriesSets of 3.
        return new TimeSeriesSets(TimeSeriesSet.clasz.resizeArray(sets, count));
    }

    public enum ExternalDataDownloadMode {
        NO_DOWNLOAD,
        SYNCHRONOUS_DOWNLOAD,
        ASYNCHRONOUS_DOWNLOAD,
        ONLY_MIN_MAX_VALUES
    }

    /**
     * Accepts a blob only when every check in test passes, in the order written; the first failing
     * check returns false.
     */
    private class BlobFilter implements Predicate<TimeSeriesBlob, Error> {

        private RowIdSet referencedRowIds = null;
        /**
         * Bounds of referencedRowIds, used as a cheap range check before the set lookup.
         */
        private long minReferencedRowId = Long.MAX_VALUE;
        private long maxReferencedRowId = Long.MIN_VALUE;

        private String moduleInstanceId = null;
        private EnsembleMember ensembleMember = null;
        private Period storedViewPeriod = null;
        private Period lastAvailableCyclePeriod = null;
        private long externalForecastTime = Long.MIN_VALUE;
        private SystemActivityDescriptor singleSystemActivityDescriptor = null;
        private String singleWorkflowId = null;

        private ModuleRunChain moduleRunChain = null;

        @Override
        public boolean test(TimeSeriesBlob blob) {
            if (!isReferenced(blob))
                return false;

            if (blob.getModuleInstanceId() != moduleInstanceId)
                return false;

            if (!blob.getEnsembleMembers().contains(ensembleMember))
                return false;

            assert blob.getTaskRunDescriptor()!= null;

            final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
            // Asserts that a forecast time filter is only used with groups whose type has an
            // external forecast time.
            assert externalForecastTime == Long.MIN_VALUE || timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime();
            assert !timeSeriesGroup.isModuleRunRequired() || blob.getTaskRunDescriptor() != TaskRunDescriptor.NONE;

            // Long.MIN_VALUE disables the external forecast time check.
            if (externalForecastTime != Long.MIN_VALUE && blob.getExternalForecastingStartTime() != externalForecastTime)
                return false;

            // A null descriptor disables the single activity check.
            if (singleSystemActivityDescriptor != null && blob.getSystemActivityDescriptor() != singleSystemActivityDescriptor)
                return false;

            if (!isPeriodVisible(blob.getPeriod()))
                return false;

            if (moduleRunChain != null && !moduleRunChain.contains(blob.getSystemActivityDescriptor()))
                return false;

            if (blob.isDeleted())
                return false;

            if (blob.isLoadFailed())
                return false;

            final ModifierDescriptor modifierDescriptor = blob.getModifierDescriptor();
            if (modifierDescriptor != ModifierDescriptor.NONE && !isModifierVisible(modifierDescriptor))
                return false;

            if (!isVisibleForPerspective(blob))
                return false;

            // synch level 90 blobs are hidden while uncommitted series are being made permanent
            if (privateHideUncommitted && blob.getSynchLevel() == 90) {
                return false;
            }
            // With no workflow filter, a blob that reached this point is visible.
            if (singleWorkflowId == null)
                return true;

            // Synch level 5 blobs pass the workflow filter unconditionally. Any other blob needs a
            // known task run whose workflow id equals singleWorkflowId.
            if (blob.getSynchLevel() == 5) {
                return true;
            } else {
                TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(blob.getSystemActivityDescriptor());
                return taskRunDescriptor != null &&
                        TextUtils.equals(singleWorkflowId, taskRunDescriptor.getTaskDescriptor().getWorkflowId());
            }
        }

        /**
         * A blob period is visible if it overlaps the stored view period. Failing that, it must
         * overlap the last available cycle period, unless that period is Period.NEVER.
         */
        private boolean isPeriodVisible(final Period blobPeriod) {
            if (blobPeriod.isAnyTimeCommon(storedViewPeriod))
                return true;

            if (lastAvailableCyclePeriod == Period.NEVER)
                return false;

            return blobPeriod.isAnyTimeCommon(lastAvailableCyclePeriod);
        }

        /**
         * Matches the blob's row id first and then its temporary row id against the referenced
         * set. Example: with bounds 10 to 20, row id 25 skips the set lookup, and a temporary row
         * id of 15 is then looked up.
         */
        private boolean isReferenced(TimeSeriesBlob blob) {
            final long blobRowId = blob.getRowId();
            if (minReferencedRowId <= blobRowId && blobRowId <= maxReferencedRowId && referencedRowIds.contains(blobRowId))
                return true;

            // Row ids of -2 or below never fall back to the temporary row id.
            if (blobRowId <= -2)
                return false;

            final long blobTemporaryRowId = blob.getTemporaryRowId();
            if (blobTemporaryRowId == -1L)
                return false;

            // A temporary id equal to the row id was already tested above.
            if (blobTemporaryRowId == blobRowId)
                return false;

            return minReferencedRowId <= blobTemporaryRowId && blobTemporaryRowId <= maxReferencedRowId && referencedRowIds.contains(blobTemporaryRowId);
        }

    }

}
