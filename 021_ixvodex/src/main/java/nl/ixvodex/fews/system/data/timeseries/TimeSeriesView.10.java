package nl.ixvodex.fews.system.data.timeseries;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.validation.ValidationController;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class TimeSeriesView {
    private static final Logger log = Logger.getLogger(TimeSeriesView.class);
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private boolean onlyModifiedPartOfExternalArraysStored = true;
    private boolean onlyModifiedPartOfSimulatedArraysStored = false;
    private final List<TimeSeriesBlob> cachedLoadedBlobs = new ArrayList<TimeSeriesBlob>(100);
    private final List<TimeSeriesGroup> cachedLoadedGroups = new ArrayList<TimeSeriesGroup>(100);
    private boolean allowWriteSimulatedBelongingToAlreadyRunnedModuleInstance = ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_RUNNED_MODULE_INSTANCE;
    private boolean allowDummyModuleInstanceRuns = ALWAYS_ALLOW_DUMMY_MODULE_INSTANCE_RUNS;
    private String writeSampleId = null;
    private final TimeSeriesBlobs blobs;
    private final ValidationController validationController = new ValidationController();
    private final RegionConfig regionConfig;
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor creatorTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    private final long systemTime;

    /**
     * Resolves which module instance a write to a module-instance set is booked under. Returns
     * NONE when the set has no module instances and null, usually after logging, when no module
     * instance is permitted.
     */
    private ModuleInstanceDescriptor getWritingModuleInstanceFromSet(final Location location,
                                                                     final TimeSeriesSet set,
                                                                     final EnsembleMember ensembleMember) throws DataStoreException {
        if (set.getModuleInstanceDescriptors() == ModuleInstanceDescriptors.NONE) {
            return ModuleInstanceDescriptor.NONE;
        }
        final TimeSeriesGroup timeSeriesGroup = getInternalTimeSeriesGroup(set, location, ensembleMember);
        // Without a creating module instance, the module instance comes from the group already
        // stored for this set, location and member. Data never written before therefore cannot be
        // resolved.
        if (creatorModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE) {
            if (timeSeriesGroup == null) {
                final String msg = "Can not resolve module instance for module instance set. Write error time series set for location " +
                        location + " can not apply what if transformation or correlation in combination with module instance set " +
                        " for simulated data never been written:" + set;
                log.error("LocalDataStore.Error: " + msg);
                return null;
            }
            final ModuleInstanceDescriptor res = regionConfig.getModuleInstanceDescriptors().get(timeSeriesGroup.getModuleInstanceId());
            if (res == null) {
                return null;
            }
            if (isRunned(res)) {
                return res;
            } else {
                // A module instance that has not run is accepted only when dummy runs are allowed.
                // The result is the same descriptor either way; only the flag decides.
                if (allowDummyModuleInstanceRuns) {
                    final String msg = "Dummy module instance run added for " + res + '\n';
                    if (log.isDebugEnabled()) {
                        log.debug("LocalDataStore.Debug: " + msg);
                    }
                    return res;
                }
                final String msg = "Dummy module instance run not allowed\n" + timeSeriesGroup;
                if (log.isDebugEnabled()) {
                    log.debug("LocalDataStore.Debug: " + msg);
                }
                return null;
            }
        }
        // The creator belongs to the set, but a group already stored under another id of the same
        // set is rejected. This keeps one series from being split over several module instance
        // ids.
        if (set.getModuleInstanceDescriptors().containsId(creatorModuleInstanceDescriptor.getId())) {
            if (timeSeriesGroup != null && !timeSeriesGroup.getModuleInstanceId().equals(creatorModuleInstanceDescriptor.getId())) {
                final String msg = "Write error time series set for location " + location + " is written with multiple module instance ids that exists in the same module instance set:" +
                        timeSeriesGroup.getModuleInstanceId() + ':' + set;
                log.error("LocalDataStore.Error: " + msg);
                return null;
            }
            return creatorModuleInstanceDescriptor;
        }
        // A creator outside the set may still write when the existing group's module instance
        // already ran in the current task run.
        if (allowWriteSimulatedBelongingToAlreadyRunnedModuleInstance && timeSeriesGroup != null &&
                creatorTaskRunDescriptor.isModuleInstanceRunned(timeSeriesGroup.getModuleInstanceId())) {
            return regionConfig.getModuleInstanceDescriptors().get(timeSeriesGroup.getModuleInstanceId());
        }
        if (allowWriteSimulatedBelongingToAlreadyRunnedModuleInstance) {
            final String msg = "Module instance " + creatorModuleInstanceDescriptor.getId() + " can only write simulated data for it's own module instance id or for a time series that is " +
                    "already been written in the running task \n" + set;
            log.error("LocalDataStore.Error: " + msg);
            return null;
        }
        final String msg = "Module instance " + creatorModuleInstanceDescriptor.getId() + " can only write simulated data for it's own module instance id \n" + set;
        log.error("LocalDataStore.Error: " + msg);
        return null;
    }

    /**
     * Picks the module instance whose validation rules apply. A single-entry set wins outright,
     * then the stored group, then the creator. Null makes validation skip the array.
     */
    private ModuleInstanceDescriptor getValidationModuleInstanceDescriptor(final FewsTimeSeriesHeader header) {
        if (header.getTimeSeriesSet().getModuleInstanceDescriptors().size() == 1) {
            return header.getTimeSeriesSet().getModuleInstanceDescriptors().get(0);
        }
        TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
        // An index of -1 means the header's group is not resolved, so it is looked up again.
        if (timeSeriesGroup.getIndex() == -1) {
            timeSeriesGroup = getInternalTimeSeriesGroup(header.getTimeSeriesSet(), header.getLocation(),
                    header.getEnsembleMember());
        }
        if (timeSeriesGroup != null) {
            return header.getTimeSeriesSet().getModuleInstanceDescriptors().get(timeSeriesGroup.getModuleInstanceId());
        }
        if (creatorModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE) {
            return regionConfig.getModuleInstanceDescriptors().get(creatorModuleInstanceDescriptor.getId());
        }
        return null;
    }

    /**
     * Only external series may be written without a task run. Non-external series also need a
     * forecast workflow, unless the workflow id is "none" or the set's synch level is 9.
     */
    private void checkAllTimeSeriesAreWritable(final TimeSeriesArrays arrays) throws DataStoreException {
        final int n = arrays.size();
        for (int i = 0; i < n; i++) {
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) arrays.get(i).getHeader();
            final TimeSeriesType type = header.getTimeSeriesGroup().getTimeSeriesType();
            if (!type.isExternal()) {
                if (creatorTaskRunDescriptor == TaskRunDescriptor.NONE) {
                    throw new IllegalArgumentException("Only external data can be written outside a workflow: " + header);
                }
                final boolean unitTest = "none".equals(creatorTaskRunDescriptor.getTaskDescriptor().getWorkFlowId());
                if (!creatorTaskRunDescriptor.isForecast() && !unitTest && header.getTimeSeriesSet().getSynchLevel() != 9) {
                    final String msg = "Illegal to write simulated time series from a non forecast workflow" +
                            "\nSet forecast = true for " + creatorTaskRunDescriptor.getTaskDescriptor().getWorkFlowId() +
                            " in RegionConfigFiles/WorkflowDescriptors.xml\n" + header;
                    throw new DataStoreException(msg);
                }
            }
        }
    }

    /**
     * Returns the input instance itself when the period already matches, so the result is not
     * always a copy. Otherwise the cut-out gets the write forecast time and the gap values.
     */
    private TimeSeriesArray getArray(final TimeSeriesArray array, final Period period, final TimeSeriesArray gapArray) {
        if (period.equals(array.getPeriod())) {
            return array;
        }
        final TimeSeriesArray res = array.subArray(period);
        res.setForecastTime(getWriteExternalForecastTime(array));
        if (gapArray != null) {
            res.putAll(gapArray);
        }
        return res;
    }

    /**
     * Order matters here. NEVER from the change check means nothing to store, so it returns before
     * any border, gap or blob period can enlarge it. The border and gap are joined first, then the
     * shadowed blob period, and simulated historical data always reaches to the array end.
     */
    private Period getWritePeriod(final TimeSeriesArray array,
                                  final TimeSeriesArray existingArray,
                                  final Period gap,
                                  final Period cancelableBlobPeriod) {
        Period res = onlyChangesStored(array) ? array.getChangedPeriod(existingArray) : array.getPeriod();
        if (res == Period.NEVER) {
            return Period.NEVER;
        }
        final long borderTime = getBorderTime(array, cancelableBlobPeriod);
        if (borderTime != Long.MIN_VALUE) {
            res = res.extendTo(borderTime);
        }
        res = res.join(gap);
        if (isShadowing(array, cancelableBlobPeriod)) {
            res = res.join(cancelableBlobPeriod);
        }
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        if (header.getTimeSeriesGroup().getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
            res = res.extendTo(array.getPeriod().getEndTime());
        }
        return res;
    }

    /**
     * Warns only about changes to non-missing values of non-simulated series. valueCount is a
     * one-element out parameter filled with the number of changed steps.
     */
    private static void compareArraysAndLogInfo(final TimeSeriesArray array, final TimeSeriesArray existingArray) {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) existingArray.getHeader();
        final TimeSeriesType type = header.getTimeSeriesGroup().getTimeSeriesType();
        if (type.isSimulated()) {
            return;
        }
        final int[] valueCount = new int[1];
        final Period changedPeriod = TimeSeriesUtils.getChangesToNonMissingValues(array, existingArray, valueCount);
        if (changedPeriod == Period.NEVER) {
            // no changes to non missing values
            return;
        }
        if (type.isForecast()) {
            final FewsTimeSeriesHeader newHeader = (FewsTimeSeriesHeader) array.getHeader();
            if (header.getForecastTime() != newHeader.getForecastTime()) {
                // no warning when the forecast time differs
                return;
            }
        }
        final TimeStep timestep = existingArray.getTimeStep();
        final String module = header.getTimeSeriesGroup().getModuleInstanceId();
        final StringBuilder buffer = new StringBuilder("Timeseries.Changed:");
        buffer.append(" ModuleInstance=");
        buffer.append(module);
        buffer.append(",  locationId=");
        buffer.append(header.getLocationId());
        buffer.append(",  parameterId=");
        buffer.append(header.getParameterId());
        buffer.append(",  timeStep=");
        buffer.append(timestep);
        buffer.append(",    period=");
        buffer.append(dateFormat.format(changedPeriod.getStartDate()));
        buffer.append(" - ");
        buffer.append(dateFormat.format(changedPeriod.getEndDate()));
        buffer.append(", number of time steps changed ");
        buffer.append(valueCount[0]);
        log.warn(buffer.toString());
    }

    /**
     * True only for a regular time step whose array period covers the whole cancelable blob
     * period, so the new write replaces that blob.
     */
    private static boolean isShadowing(final TimeSeriesArray array, final Period blobPeriod) {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        final TimeStep timeStep = header.getTimeStep();
        if (!timeStep.isRegular()) {
            return false;
        }
        return array.getPeriod().contains(blobPeriod);
    }

    private boolean onlyChangesStored(TimeSeriesArray array) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        boolean external = header.getTimeSeriesSet().getTimeSeriesType().isExternal();
        return external && onlyModifiedPartOfExternalArraysStored ||
                !external && onlyModifiedPartOfSimulatedArraysStored;
    }

    /**
     * Returns the time steps strictly inside the gap between the array and the cancelable blob.
     * For an hourly step and a gap from 10:00 to 13:00 this gives 11:00-12:00. Coverages,
     * irregular steps and gaps of more than 1000 steps are never bridged.
     */
    private static Period getBridgeableGap(final TimeSeriesArray array, final Period cancelableBlobPeriod) {
        if (array.isCoverage()) {
            return Period.NEVER;
        }
        final TimeStep timeStep = array.getTimeStep();
        if (!timeStep.isRegular()) {
            return Period.NEVER;
        }
        final Period gap = array.getPeriod().getGap(cancelableBlobPeriod);
        if (gap == Period.NEVER) {
            return Period.NEVER;
        }
        final long start = timeStep.nextTime(gap.getStartTime());
        final long end = timeStep.previousTime(gap.getEndTime());
        if (start > end) {
            // no time step lies strictly inside the gap
            return Period.NEVER;
        }

        final Period res = new Period(start, end);
        if (timeStep.getNrOfTimesInPeriod(res) > 1000) {
            return Period.NEVER;
        }
        return res;
    }

    /**
     * Only a gap of exactly one time step yields a border. The result is whichever gap end lies
     * inside the array, and Long.MIN_VALUE means no border. Extending the write period to it makes
     * the written part adjoin the blob.
     */
    private static long getBorderTime(final TimeSeriesArray array, final Period cancelableBlobPeriod) {
        final TimeStep timeStep = array.getTimeStep();
        if (!timeStep.isRegular()) {
            return Long.MIN_VALUE;
        }
        final Period gap = array.getPeriod().getGap(cancelableBlobPeriod);
        if (gap == Period.NEVER) {
            return Long.MIN_VALUE;
        }
        if (gap.getEndTime() != timeStep.nextTime(gap.getStartTime())) {
            return Long.MIN_VALUE;
        }
        if (array.getPeriod().contains(gap.getStartTime())) {
            return gap.getStartTime();
        }
        assert array.getStartTime() <= gap.getEndTime() && gap.getEndTime() <= array.getEndTime();
        return gap.getEndTime();
    }

    /**
     * NEVER when no unsaved cancelable blob exists for this group, system activity and write
     * sample id.
     */
    private Period getCancelableBlobPeriod(final TimeSeriesArray array) {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        final TimeSeriesBlob cancelableBlob = blobs.getCancelableUnsavedTimeSeriesBlob(header.getTimeSeriesGroup(),
                creatorSystemActivityDescriptor, writeSampleId);
        if (cancelableBlob == null) {
            return Period.NEVER;
        }
        return cancelableBlob.getPeriod();
    }

    /**
     * When only changes are stored, the existing values of the whole array period are needed as
     * well, for the change comparison.
     */
    private Period getExistingValuesPeriod(final TimeSeriesArray array, final Period gap) {
        Period res = gap;
        if (onlyChangesStored(array)) {
            res = res.join(array.getPeriod());
        }
        return res;
    }

    /**
     * Only external forecasting sets get a forecast time, and a time already on the array wins. A
     * regular cardinal step snaps the system time to a step time at or before it. For example, a
     * six-hourly step aligned at 00:00 turns 14:20 into 12:00. An irregular step uses the array
     * start, or Long.MIN_VALUE for an empty array.
     */
    private long getWriteExternalForecastTime(final TimeSeriesArray array) {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        if (header.getTimeSeriesSet().getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING) {
            return Long.MIN_VALUE;
        }
        if (array.getForecastTime() != Long.MIN_VALUE) {
            return array.getForecastTime();
        }
        final TimeStep cardinalTimeStep = header.getTimeSeriesSet().getExternalForecastTimeCardinalTimeStep();
        if (!cardinalTimeStep.isRegular()) {
            return array.isEmpty() ? Long.MIN_VALUE : array.getStartTime();
        }
        if (cardinalTimeStep.isValidTime(systemTime)) {
            return systemTime;
        }
        return cardinalTimeStep.previousTime(systemTime);
    }

    // ---------------------------------------- Validate ---------------------------------------------------

    public void validate(final TimeSeriesArray array) throws DataStoreException {
        validate(new TimeSeriesArrays(array));
    }

    /**
     * Validation may prepend history values to an array. The periods are therefore recorded after
     * the resolution steps and restored afterwards, so the caller's arrays keep their original
     * extent.
     */
    public void validate(final TimeSeriesArrays arrays) throws DataStoreException {
        if (arrays == null) {
            throw new NullPointerException("argument arrays");
        }
        if (!FewsTimeSeriesHeader.class.isAssignableFrom(arrays.getHeaderClass())) {
            throw new IllegalArgumentException("The arrays.getKeyClass should equals FewsTimeSeriesHeader and not " + arrays.getHeaderClass());
        }
        checkTimeSteps(arrays);
        updateValueResolution(arrays);
        arrays.applyDefaultValueResolution();
        final Period[] originalPeriods = arrays.getPeriods();
        privateValidate(arrays);
        arrays.remainPeriods(originalPeriods);
    }

    private void privateValidate(TimeSeriesArrays arrays) throws DataStoreException {

        final FewsTimeSeriesHeaders validationHistoryHeaders = getValidationHistoryDescriptors(arrays);

        final TimeSeriesQueries timeSeriesQueries = this.getTimeSeriesQueries(validationHistoryHeaders);
        final TimeSeriesBlob[] referencedBlobs;
        // The id lookup and the reference increment happen under one lock on blobs, so the blobs
        // found are referenced before anything else can release them.
        synchronized (blobs) {
            final LocalIntIdList neededBlobIds = blobs.getLocalIntIds(timeSeriesQueries);
            referencedBlobs = blobs.incrementReferenceCounter(neededBlobIds, timeSeriesQueries,
                    TimeSeriesBlob.DIRECT_LOAD_SMALL_BLOBS, cachedLoadedBlobs, cachedLoadedGroups);
        }
        try {
            // When the referenced blobs do not fit in the cache, history headers are loaded step
            // by step inside the loop.
            final boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, cachedLoadedBlobs, cachedLoadedGroups);

            // if not successful then load the headers in steps
            int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;
            int j = 0;
            final int n = arrays.size();
            for (int i = 0; i < n; i++) {
                final TimeSeriesArray array = arrays.get(i);
                final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
                // load series in steps when needed
                if (j > lastLoadedHeaderIndex) {
                    loadNextHeaders(validationHistoryHeaders, j, timeSeriesQueries);
                }
                // j moves to the next history header only when the current one belongs to this
                // array's group. It stays at the last index, which also keeps get(j) from running
                // on an empty list.
                if (j < validationHistoryHeaders.size() - 1 && validationHistoryHeaders.get(j).getTimeSeriesGroup() == header.getTimeSeriesGroup()) {
                    j++;
                }
                if (!array.isEmpty()) {
                    validate(array, timeSeriesQueries);
                }
            }
        }
        finally {
            // This runs even on failure. It releases the cached loaded blobs and undoes the
            // reference increment above.
            blobs.load(TimeSeriesBlob.EMPTY_ARRAY, TimeSeriesQueries.NONE, cachedLoadedBlobs, cachedLoadedGroups);
            blobs.decrementReferenceCounter(referencedBlobs);
        }

    }

    /**
     * Returns the same instance when no header needs a conversion; otherwise a new list holding
     * the converted arrays.
     */
    private static TimeSeriesArrays applyWriteConversions(TimeSeriesArrays arrays) throws DataStoreException {
        assert arrays != null;
        if (!isWriteConversionRequired(arrays)) {
            return arrays;
        }
        final TimeSeriesArrays res = new TimeSeriesArrays(FewsTimeSeriesHeader.class, arrays.size());
        final int n = arrays.size();
        for (int i = 0; i < n; i++) {
            res.add(applyWriteConversions(arrays.get(i)));
        }
        return res;
    }

    private static boolean isWriteConversionRequired(final TimeSeriesArrays arrays) {
        final int n = arrays.size();
        for (int i = 0; i < n; i++) {
            final FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) arrays.get(i).getHeader();
            if (timeSeriesHeader.isDisplayUnitUsed()) {
                return true;
            }
            if (timeSeriesHeader.isDatumConversionRequired()) {
                return true;
            }
        }
        return false;
    }

    private static void applyReadConversions(final TimeSeriesArrays arrays) throws DataStoreException {
        final int n = arrays.size();
        for (int i = 0; i < n; i++) {
            applyReadConversions(arrays.get(i));
        }
    }

    /**
     * Coverages and empty arrays are not validated, and neither are arrays without a validation
     * module instance.
     */
    private void validate(final TimeSeriesArray array, final TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        if (array.isCoverage()) {
            return;
        }
        if (array.isEmpty()) {
            return;
        }
        final ModuleInstanceDescriptor validationModuleInstanceDescriptor = getValidationModuleInstanceDescriptor(header);
        if (validationModuleInstanceDescriptor == null) {
            return;
        }
        final TimeSeriesArray validationHistoryArray = getValidationHistoryArray(array, timeSeriesQueries, false);
        // join array with validationHistoryArray
        final Period originalPeriod;
        if (validationHistoryArray == null) {
            originalPeriod = null;
        }
        else {
            originalPeriod = array.getPeriod();
            assert !validationHistoryArray.isEmpty();
            // The history array must end at or before the array start, so putAll only prepends
            // values.
            assert validationHistoryArray.getEndTime() <= originalPeriod.getStartTime();
            array.putAll(validationHistoryArray);
        }

        for (ValidationRuleSet validationRuleSet : regionConfig.getValidationRuleSets()) {
            if (!validationRuleSet.isApplicable(header, validationModuleInstanceDescriptor)) {
                continue;
            }
            if (log.isDebugEnabled()) {
                log.debug("apply validation rule set :" + validationRuleSet);
            }
            validationController.validate(validationRuleSet, array, header);
        }
        // restore the original period when the history part was not changed by the validation
        if (originalPeriod != null && !validationHistoryArray.isEmpty() && validationHistoryArray.equals(array.subArray(validationHistoryArray.getPeriod()))) {
            array.remainPeriod(originalPeriod);
        }

    }

    /**
     * Returns the stored history that precedes the array, or null when there is none. A last
     * history value at the array's first time is dropped, and null is returned when it was the
     * only value.
     */
    private TimeSeriesArray getValidationHistoryArray(final TimeSeriesArray array,
                                                      final TimeSeriesQueries timeSeriesQueries,
                                                      final boolean fullyCached) throws DataStoreException {
        final FewsTimeSeriesHeader historyHeader = getValidationHistoryDescriptor(array);
        if (historyHeader == null) {
            return null;
        }
        final TimeSeriesArray res = privateRead(historyHeader, timeSeriesQueries, null, fullyCached);
        // exclude last value in history that is the first value of the analyzed array
        if (res.isEmpty()) {
            return null;
        }
        if (res.getTime(res.size() - 1) != array.getTime(0)) {
            return res;
        }
        if (res.size() == 1) {
            return null;
        }
        // restrict range
        final Period irregularTimeStepStoredViewPeriod = historyHeader.getIrregularTimeStepStoredViewPeriod();
        int startIndex;
        if (irregularTimeStepStoredViewPeriod == Period.NEVER) {
            startIndex = 0;
        }
        else {
            startIndex = res.firstIndexAfterOrAtTime(irregularTimeStepStoredViewPeriod.getStartTime());
            // -1 means no history time lies at or after the view start, so the whole history is
            // kept.
            if (startIndex == -1) {
                startIndex = 0;
            }
            if (startIndex > 0 && res.getTime(startIndex) != irregularTimeStepStoredViewPeriod.getStartTime()) {
                startIndex--;
            }
        }
        final long start = res.getTime(startIndex);
        final long end = res.getTime(res.size() - 2);
        final Period period = new Period(start, end);
        res.remainPeriod(period);
        return res;
    }

}
