/*
 * Implements a time series view that is bound to the thread that created it, over stored time
 * series blobs. It answers dirty checks, returns the edit history of a series, and clears sample
 * values that were not overwritten. It also runs a transaction: `startTransaction` creates the
 * header and key holders, `addToTransaction` fills them from written arrays, and `endTransaction`
 * consumes them. On commit, `endTransaction` rereads every collected header and writes the arrays
 * permanently in batches. Blob reference counts, the blob cache, the needed-blob list and the
 * array builder are shared state. Each public path that touches them releases or resets them in a
 * `finally` block.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.openapi.TimeSeriesSets;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TimeSeriesView implements nl.ixvodex.fews.openapi.TimeSeriesView {

    /**
     * Static, so views on the same thread share one reusable scalar buffer. `endTransaction` takes
     * it with `getBuffer` and returns it with `setBuffer` in its `finally`, so each call borrows
     * and gives back the same instance.
     */
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<>();

    /**
     * Filled by `loadWhenNotExceedingCacheSize` and emptied with `clearCache` at the end of each
     * transaction and each sample clearing call.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Used together with `neededBlobsSize` as a growable list. `endTransaction` nulls the used
     * slots and resets the size so the view keeps no blob references between transactions.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;
    /**
     * Both transaction holders are null outside a transaction; `startTransaction` creates them and
     * `endTransaction` sets the headers back to null.
     */
    private FewsTimeSeriesHeaders transactionTimeSeriesHeaders = null;
    private Set<TripleKey<TimeSeriesGroup, Period, Long>> transactionSet = null;
    /**
     * Set true only while `makeTempSeriesPermanent` calls `write`, and cleared in that call's
     * `finally`.
     */
    private boolean privateHideUncommitted = false;
    private Period blobCreationTimePeriod = null;
    private final Samples samples;
    private final TimeSeriesBlobs blobs;
    private final ExternalTables externalTables;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final RegionConfig regionConfig;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private Period geometryAndRelationPeriod = null;
    private final ModuleRunDescriptors moduleRunDescriptors;
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
    /**
     * Captured at construction; `checkThread` compares every transactional caller against it.
     */
    private final Thread thread = Thread.currentThread();
    private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();
    /**
     * True while a commit is rewriting arrays. It is cleared in the `finally` of each batch write
     * and again in `endTransaction`.
     */
    private boolean commitTransaction = false;

    /**
     * Delegates with this view's default ensemble, group filter, running task run and
     * `geometryAndRelationPeriod`, which is the only extra input compared to the header-based
     * overload.
     */
    public boolean isDirty(nl.ixvodex.fews.system.data.config.region.TimeSeriesSets timeSeriesSets, Set<TimeSeriesGroup> dirtyTimeSeriesGroups, Set<String> dirtyModuleInstanceIdsOrPrefixedGroupIds) {
        return TimeSeriesViewUtils.isDirty(timeSeriesSets, dirtyTimeSeriesGroups, dirtyModuleInstanceIdsOrPrefixedGroupIds,
                blobs, getDefaultEnsemble(), timeSeriesGroupFilter, runningTaskRunDescriptor, geometryAndRelationPeriod);
    }

    public boolean isDirty(FewsTimeSeriesHeaders headers, Set<TimeSeriesGroup> dirtyTimeSeriesGroups, Set<String> dirtyModuleInstanceIdsOrPrefixedGroupIds) {
        TimeSeriesViewUtils.internalizeTimeSeriesGroups(headers, blobs.getTimeSeriesGroups()); // so equality checks work
        return TimeSeriesViewUtils.isDirty(headers, dirtyTimeSeriesGroups, dirtyModuleInstanceIdsOrPrefixedGroupIds, blobs, timeSeriesGroupFilter);
    }

    /**
     * Same check for one set at one location, without the geometry and relation period.
     */
    public boolean isDirty(TimeSeriesSet timeSeriesSet, Location location, Set<TimeSeriesGroup> dirtyTimeSeriesGroups, Set<String> dirtyModuleInstanceIdsOrPrefixedGroupIds) {
        return TimeSeriesViewUtils.isDirty(timeSeriesSet, location, dirtyTimeSeriesGroups, dirtyModuleInstanceIdsOrPrefixedGroupIds,
                blobs, getDefaultEnsemble(), timeSeriesGroupFilter, runningTaskRunDescriptor);
    }

    public boolean isRatingCurveDirty(Locations locations, Set<TimeSeriesGroup> dirtyTimeSeriesGroups) {
        return TimeSeriesViewUtils.isRatingCurveDirty(locations, dirtyTimeSeriesGroups, blobs);
    }

    /**
     * Takes one of two paths. External historical scalar or sample series read their history from
     * the external manual edits table, with no unit conversion applied. Every other series is read
     * normally while the array builder appends each edit it applies to a list. The resulting array
     * is sorted newest first by `EditAction`'s reversed natural order, then converted to display
     * units when the header factory uses them.
     */
    public EditAction[] getEditHistory(FewsTimeSeriesHeader header) throws DataStoreException {
        if (this.externalTables != ExternalTables.NONE &&
                !externalTables.isMirror() &&
                externalTables.getTimeSeriesValuesAndFlagsTable() != null &&
                header.getTimeSeriesSet().isExternalHistoricalScalarOrSample()) {
            if (externalTables.getTimeSeriesManualEditsTable() == null) {
                return EditAction.EMPTY_ARRAY; // not available for this type
            }
            // use corresponding manual edits table
            EditAction[] res = externalTables.getTimeSeriesManualEditsTable().getHistory(header);
            Arrays.sort(res, Collections.reverseOrder());
            return res;
        }
        // normal fews internal edits
        List<EditAction> list = new ArrayList<EditAction>();
        // The log must be attached before `read`, because the builder records edits only during
        // reading. The `finally` block detaches it so later reads do not append to a stale list.
        arrayBuilder.setEditHistoryLog(list);
        try {
            //noinspection ResultOfMethodCallIgnored
            read(header); // may throw DataStoreException, response can be ignored

            EditAction[] res = list.toArray(new EditAction[list.size()]);
            Arrays.sort(res, Collections.reverseOrder());
            // Null means values stay in the stored units.
            UnitConversion unitConversion = headerFactory.isDisplayUnitsUsed() ? header.getParameter().getGroup().getDisplayUnitConversion() : null;
            if (unitConversion != null) {
                EditAction.applyUnitConversion(res, unitConversion);
            }
            return res;
        } finally {
            arrayBuilder.setEditHistoryLog(null);
        }
    }

    /**
     * Throws only when exactly one of the creating and current threads has a name starting with
     * "AWT-EventQueue-". Example: a view created on "main" and used from "AWT-EventQueue-0"
     * throws, while one created on "pool-1-thread-1" and used from "pool-1-thread-2" passes.
     */
    private void checkThread() {
        Thread currentThread = Thread.currentThread();
        if (thread != currentThread) {
            if (thread.getName().startsWith("AWT-EventQueue-") != currentThread.getName().startsWith("AWT-EventQueue-")) {
                throw new IllegalStateException("TimeSeriesView may only be used by thread that created this " +
                        "TimeSeriesView created in " + thread + " uses from " + currentThread);
            }
        }
    }

    /**
     * Replaces any earlier holders, so headers collected but never committed or rolled back are
     * discarded.
     */
    public void startTransaction() {
        checkThread();
        transactionTimeSeriesHeaders = new FewsTimeSeriesHeaders(10);
        transactionSet = new HashSet<TripleKey<TimeSeriesGroup, Period, Long>>();
    }

    /**
     * Requires `startTransaction` first, because `transactionSet` is dereferenced directly. The
     * key (group, period, forecast time) ensures each series and period enters the transaction
     * once. The stored header is a copy narrowed to the array's period and completed with the
     * forecast time or the module run that the commit must write to.
     */
    private void addToTransaction(TimeSeriesArray array) {
        if (array.isEmpty()) {
            return; // empty arrays are not added to the transaction
        }
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        TimeSeriesGroup group = header.getTimeSeriesGroup();
        TimeSeriesType timeSeriesType = group.getTimeSeriesType();
        // Other types use `Long.MIN_VALUE`, so their key differs only by group and period.
        // External forecasts with different forecast times stay separate.
        long externalForecastTime = timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING ?
                array.getForecastTime() : Long.MIN_VALUE;
        boolean successful = this.transactionSet.add(new TripleKey<TimeSeriesGroup, Period, Long>(group, array.getPeriod(), externalForecastTime));
        if (!successful) {
            return; // time series has already been added by this transaction
        }
        header = header.createCopyNewViewPeriod(array.getPeriod());
        switch (timeSeriesType) {
            case EXTERNAL_FORECASTING:
                header = header.createCopyNewExternalForecastTime(array.getForecastTime());
                break;
            case SIMULATED_HISTORICAL:
            case SIMULATED_FORECASTING:
                // Simulated series are tied to the module run of the running task run for this
                // member, so the commit writes them as output of that run.
                ModuleInstanceDescriptor moduleInstanceDescriptor = getWritingModuleInstanceDescriptor(header.getTimeSeriesSet(), header.getLocation(), header.getEnsembleMember());
                // The main member maps to the shared `ONLY_MAIN` ensemble; any other member is
                // wrapped in a one-member ensemble.
                Ensemble ensemble = header.getEnsembleMember() == EnsembleMember.MAIN ? Ensemble.ONLY_MAIN : new Ensemble(header.getEnsembleMember());
                ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors.get(runningTaskRunDescriptor, moduleInstanceDescriptor, ensemble);
                header = header.createCopyNewModuleRunDescriptor(moduleRunDescriptor);
                break;
            // The key was already added to `transactionSet` above, so later temporary arrays with
            // the same key also return early at the duplicate check.
            case TEMPORARY:
                // temporary time series are not added to the transaction
                return;
        }
        this.transactionTimeSeriesHeaders.add(header);
    }

    public void rollbackTransaction() throws DataStoreException {
        endTransaction(false);
    }

    public void commitTransaction() throws DataStoreException {
        endTransaction(true);
    }

    /**
     * Blob reference counts are raised for the transaction's queries before any work, and lowered
     * in `finally` after the cache is cleared. Temporary blobs are deleted on rollback as well as
     * on commit. The `finally` block resets all transaction state even when writing fails.
     */
    private void endTransaction(boolean commit) throws DataStoreException {
        checkThread();
        FewsTimeSeriesHeaders timeSeriesHeaders = this.transactionTimeSeriesHeaders;
        TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getTimeSeriesQueries(timeSeriesHeaders, blobs.getTimeSeriesGroups());
        TimeSeriesBlob[] referencedBlobs = blobs.incrementReferenceCounter(timeSeriesQueries);
        TimeSeriesArray scalarBuilderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        try {
            if (commit) {
                this.commitTransaction = true;
                makeTempSeriesPermanent(timeSeriesHeaders, timeSeriesQueries, referencedBlobs, scalarBuilderBuffer);
            }
            this.blobs.deleteTemporary(TimeSeriesBlob.get(referencedBlobs, 90)); // delete temporary blobs
        } finally {
            this.commitTransaction = false;
            this.transactionTimeSeriesHeaders = null;
            Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
            neededBlobsSize = 0;
            this.blobs.clearCache(this.cache);
            this.blobs.decrementReferenceCounter(referencedBlobs);
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, scalarBuilderBuffer);
            this.arrayBuilder.reset();
        }
    }

    /**
     * If all referenced blobs fit the cache, `lastLoadedHeaderIndex` is `MAX_VALUE` and no
     * on-demand loading happens. Otherwise it starts at -1, so the first header triggers
     * `loadNextHeaders`, which returns the last header index it covered. Loading repeats whenever
     * `i` passes that index. `privateRead` is told whether the current header's blobs are already
     * loaded.
     */
    private void makeTempSeriesPermanent(FewsTimeSeriesHeaders timeSeriesHeaders, TimeSeriesQueries timeSeriesQueries, TimeSeriesBlob[] referencedBlobs, TimeSeriesArray scalarBuilderBuffer) throws DataStoreException {
        IntSet referencedLocalIntIds = TimeSeriesBlob.getLocalIntIdSet(referencedBlobs);
        IntSet referencedTimeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(referencedBlobs);
        // ------------------------------------------------------------------
        // first, try to load all blobs in commit
        // if that's not possible, do it on demand
        // ------------------------------------------------------------------
        boolean loadingSuccessful = this.blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, this.cache);
        int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;
        TimeSeriesArrays arrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 10);
        int arraysSize = 0;
        int n = timeSeriesHeaders.size();
        for (int i = 0; i < n; i++) {
            if (i > lastLoadedHeaderIndex) {
                lastLoadedHeaderIndex = loadNextHeaders(timeSeriesHeaders, i, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries);
            }
            FewsTimeSeriesHeader header = timeSeriesHeaders.get_2(i);
            TimeSeriesArray timeSeriesArray = this.privateRead(header, null, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries, lastLoadedHeaderIndex >= i, null, scalarBuilderBuffer, SystemActivityDescriptor.NONE);
            // The size is checked before the current array is added, so a batch is flushed only
            // after it exceeds 10485760 bytes. Example: with 4 MB arrays, sizes grow 4, 8, 12. On
            // the fourth header the first three are written, and the fourth array starts a new
            // batch at 4.
            if (arraysSize > 10485760L) { // write in batches of about 10 MB
                this.privateHideUncommitted = true;
                try {
                    this.write(arrays);
                    // compensate for writes to get activity count correct
                    if (runningTaskRunDescriptor != TaskRunDescriptor.NONE) {
                        // Subtracts one per array in this batch, before `arrays.clear()` empties
                        // it.
                        runningTaskRunDescriptor.getRunTime().incrementTimeSeriesRead(-arrays.size());
                    }
                } finally {
                    this.privateHideUncommitted = false;
                    this.commitTransaction = false;
                }
                arrays.clear();
                arraysSize = 0;
            }
            // Only a finite finest resolution reported by the builder is applied to the array.
            if (this.arrayBuilder.getFinestValueResolution() != Float.POSITIVE_INFINITY) {
                timeSeriesArray.setMarshallValueResolution(this.arrayBuilder.getFinestValueResolution());
            }
            arraysSize += timeSeriesArray.getMemorySize();
            arrays.add(timeSeriesArray);
        }
        // write last batch of data (or only batch of data)
        this.privateHideUncommitted = true;
        try {
            this.write(arrays);
            // compensate for writes to get activity count correct
            if (runningTaskRunDescriptor != TaskRunDescriptor.NONE) {
                runningTaskRunDescriptor.getRunTime().incrementTimeSeriesRead(-arrays.size());
            }
        } finally {
            this.privateHideUncommitted = false;
            this.commitTransaction = false;
        }
    }

    /**
     * Levels reported by the array builder for its most recent read.
     */
    public int getLastReadSynchLevel() {
        return this.arrayBuilder.getSyncLevel();
    }

    public int getLastReadInconsistentSyncLevel() {
        return this.arrayBuilder.getInconsistentSyncLevel();
    }

    public RegionConfig getRegionConfig() {
        return this.regionConfig;
    }

    /**
     * Validates that no argument or sample is null, then builds blob queries for the samples. It
     * adds empty arrays for sample groups that were not written, so their old values can also be
     * cleared. The per-blob counts from `TimeSeriesViewSampleUtils` are summed over every
     * referenced blob, and that sum is returned.
     */
    public int clearNonOverwrittenOldSampleValues(TimeSeriesArrays arrays, Sample[] samples) throws DataStoreException {
        Arguments.require.notNull(arrays).notNull(samples).notContainsNull(samples);
        TimeSeriesViewUtils.internalizeTimeSeriesGroups(arrays, false, blobs.getTimeSeriesGroups()); // so equality checks work

        TimeSeriesQueries timeSeriesQueries = TimeSeriesViewSampleUtils.getSampleQueries(blobs, samples);
        //
        // add empty arrays where necessary
        //
        IntMap<TimeSeriesArray> arraysPerGroup = TimeSeriesViewSampleUtils.getArraysPerExistingSampleGroup(arrays);
        TimeSeriesViewSampleUtils.addEmptyArraysForNonWrittenSampleGroups(arrays, arraysPerGroup, timeSeriesQueries, regionConfig, headerFactory);
        //
        // delete values from existing time series
        //
        Map<String, long[]> sortedSampleTimesPerLocation = TimeSeriesViewSampleUtils.getSortedSampleTimesPerLocation(samples);

        TimeSeriesBlob[] timeSeriesBlobs = blobs.incrementReferenceCounter(timeSeriesQueries);
        try {
            // The result is ignored here; blobs that do not fit the cache are left to the per-blob
            // clearing call.
            blobs.loadWhenNotExceedingCacheSize(timeSeriesBlobs, timeSeriesQueries, cache);
            int res = 0;
            for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
                res += TimeSeriesViewSampleUtils.clearNonOverwrittenOldSampleValues(arraysPerGroup, sortedSampleTimesPerLocation, timeSeriesBlob, eventDispatchThread, blobs);
            }
            return res;
        } finally {
            blobs.clearCache(cache);
            blobs.decrementReferenceCounter(timeSeriesBlobs);
        }
    }

    public void setBlobCreationTimePeriod(Period period) {
        this.blobCreationTimePeriod = period;
    }

    /**
     * Casts to the concrete header type, so any other implementation of the interface throws
     * `ClassCastException`.
     */
    public nl.ixvodex.fews.openapi.TimeSeriesInfos readInfos(nl.ixvodex.fews.openapi.FewsTimeSeriesHeaders headers) throws DataStoreException {
        return readInfos((FewsTimeSeriesHeaders) headers);
    }
}
