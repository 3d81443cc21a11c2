/*
 * Validates time series arrays against the region's validation rule sets and selects the stored
 * blobs a header needs. Before the rules run, history that lies before an array is read from the
 * store, or taken from the existing array on write, and joined to it; afterwards the array is
 * trimmed back to its own period. privateValidate gets history headers, references and loads the
 * blobs they need, then calls validate once per array; validate reads history through
 * getValidationHistoryArray, which uses privateRead. findNeededBlobs fills the shared neededBlobs
 * buffer through the shared blobFilter, and each caller must clear that buffer after use.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.GlobalProperties;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.validation.ValidationController;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class TimeSeriesView implements nl.ixvodex.fews.openapi.TimeSeriesView {

    private static final Logger log = Logger.getLogger(TimeSeriesView.class);
    /**
     * Read once from the global properties and false by default. When true, findNeededBlobs also
     * limits simulated historical reads with an ANY_TIME stored view period to the requested
     * module run chain.
     */
    final static boolean READ_COMPLETE_BRANCH_SIMULATED_HISTORICAL_WHEN_READ_COMPLETE_FORECAST =
            GlobalProperties.getBoolean("readCompleteBranchSimulatedHistoricalWhenReadCompleteForecast", false);

    private boolean onlyModifiedPartOfExternalArraysStored = true;
    private boolean onlyModifiedPartOfSimulatedArraysStored = false;
    private boolean preservePersistent = false;
    private boolean preserveFlagSourceColumns = true;
    /**
     * Passed to loadWhenNotExceedingCacheSize during privateValidate and emptied through
     * blobs.clearCache in its finally block.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Growable result buffer for findNeededBlobs. Only the first neededBlobsSize slots are in use,
     * and slots past that are set back to null so they hold no blobs.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;
    private final TimeSeriesBlobs blobs;
    private final TimeSeriesHeaderFactory headerFactory;
    private final ValidationController validationController = new ValidationController();
    private final RegionConfig regionConfig;
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    /**
     * Passed to every isApplicable and getRequiredHistoryPeriod call in this view. It is null
     * unless set elsewhere.
     */
    private Period geometryAndRelationPeriod = null;
    /**
     * One filter object reused by every findNeededBlobs call. Its fields are overwritten on each
     * call, so calls must not overlap.
     */
    private final BlobFilter blobFilter = new BlobFilter();
    /**
     * Never null, because the setter rejects null.
     */
    private FlagSourceColumn activeFlagSourceColumn = FlagSourceColumn.NONE;

    /**
     * Returns true at the first rule set that applies to the header. It returns false when none
     * applies, including when there are no rule sets. Unlike validate, this passes the validation
     * module instance on without a null check.
     */
    public boolean isAnyValidationRuleSetApplicable(FewsTimeSeriesHeader header){
        ModuleInstanceDescriptor validationModuleInstanceDescriptor = getValidationModuleInstanceDescriptor(header);
        for (final ValidationRuleSet validationRuleSet : regionConfig.getValidationRuleSets()) {
            if (!validationRuleSet.isApplicable(header, validationModuleInstanceDescriptor, geometryAndRelationPeriod)) continue;
            return true;
        }
        return false;
    }

    /**
     * Coverages, empty arrays and headers without a validation module instance are left
     * unvalidated. When history exists, it is joined before the array so rules that look back see
     * earlier values. After the rules run, remainPeriod cuts the array back to its own span. For
     * example, an array from 10:00 to 12:00 with history from 08:00 to 09:45 is validated over
     * 08:00 to 12:00, then trimmed to 10:00 to 12:00.
     */
    private void validate(final TimeSeriesArray array, final IntSet referencedLocalIntIds, final IntSet referencedTimeSeriesGroups, final TimeSeriesQueries timeSeriesQueries, final boolean logValidationEvents, final boolean onlySetFlagSources, final TimeSeriesArray blobBufferArray) throws DataStoreException {
        if (array.isCoverage()) return;
        if(array.isEmpty()) return;
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        ModuleInstanceDescriptor validationModuleInstanceDescriptor = getValidationModuleInstanceDescriptor(header);
        if (validationModuleInstanceDescriptor == null) return;
        final TimeSeriesArray validationHistoryArray = getValidationHistoryArray(array, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries,false, blobBufferArray);
        final Period originalPeriod;
        if (validationHistoryArray == null)
            originalPeriod = null;
        else {
            originalPeriod = array.getPeriod();
            assert !validationHistoryArray.isEmpty();
            // getValidationHistoryArray either drops a last point equal to the array's first time
            // or returns history that already ends before it, so joining never overwrites the
            // array's own values.
            assert validationHistoryArray.getEndTime() <= originalPeriod.getStartTime();
            array.putAll(validationHistoryArray);
        }
        for (final ValidationRuleSet validationRuleSet : regionConfig.getValidationRuleSets()) {
            if (!validationRuleSet.isApplicable(header, validationModuleInstanceDescriptor, geometryAndRelationPeriod)) continue;
            if (log.isDebugEnabled()) log.debug("apply validation rule set :" + validationRuleSet);
            validationController.validate(validationRuleSet, array, null, header, logValidationEvents, onlySetFlagSources);
        }
        if (originalPeriod != null) array.remainPeriod(originalPeriod);
    }

    /**
     * On write, history comes from existingArray over the required history period instead of a
     * store read. existingArray is also passed to the controller, events are always logged, and
     * flag-source-only mode is off.
     */
    private void validateOnWrite(final TimeSeriesArray array, final TimeSeriesArray existingArray) {
        if (array.isCoverage()) return;
        if (array.isEmpty()) return;
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        ModuleInstanceDescriptor validationModuleInstanceDescriptor = getValidationModuleInstanceDescriptor(header);
        if (validationModuleInstanceDescriptor == null) return;
        final Period requiredHistoryPeriod = regionConfig.getValidationRuleSets().getRequiredHistoryPeriod(header, validationModuleInstanceDescriptor, array.getStartTime(), geometryAndRelationPeriod);
        final Period originalPeriod;
        if (requiredHistoryPeriod == Period.NEVER)
            originalPeriod = null;
        else {
            originalPeriod = array.getPeriod();
            // Skipped when no history is required (NEVER). In that case originalPeriod stays null
            // and no trim follows.
            array.put(existingArray, requiredHistoryPeriod);
        }
        for (final ValidationRuleSet validationRuleSet : regionConfig.getValidationRuleSets()) {
            if (!validationRuleSet.isApplicable(header, validationModuleInstanceDescriptor, geometryAndRelationPeriod)) continue;
            if (log.isDebugEnabled()) log.debug("apply validation rule set :" + validationRuleSet);
            validationController.validate(validationRuleSet, array, existingArray, header,true, false);
        }
        if (originalPeriod != null) array.remainPeriod(originalPeriod);
    }

    /**
     * When no array needs history, each array is validated without blob references, so the id and
     * group sets are null and the queries are NONE. Otherwise the blobs for all history headers
     * get their reference counts raised, are loaded into the cache if they fit, and each array is
     * validated in order. The finally block releases the buffer, the cache and the reference
     * counts, even when validation throws.
     */
    private void privateValidate(final TimeSeriesArrays arrays,final boolean logValidationEvents, final boolean onlySetFlagSources, final TimeSeriesArray scalarBuilderBuffer) throws DataStoreException {

        // Null, not empty, when no array needs history, which selects the early path below.
        FewsTimeSeriesHeaders validationHistoryHeaders = getValidationHistoryHeaders(arrays);
        if (validationHistoryHeaders == null) {
            final int n = arrays.size();
            for (int i = 0; i < n; i++) {
                TimeSeriesArray array = arrays.get(i);
                validate(array, null, null, TimeSeriesQueries.NONE,  logValidationEvents, onlySetFlagSources, scalarBuilderBuffer);
            }
            return;
        }
        final TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getTimeSeriesQueries(validationHistoryHeaders, blobs.getTimeSeriesGroups());

        long start = System.nanoTime();
        final TimeSeriesBlob[] referencedBlobs = blobs.incrementReferenceCounter(timeSeriesQueries);
        try {
            final IntSet referencedLocalIntIds = TimeSeriesBlob.getLocalIntIdSet(referencedBlobs);
            final IntSet referencedTimeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(referencedBlobs);
            final boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);

            // After a full load, MAX_VALUE stops any further loading. After a partial load, -1
            // makes the first pass call loadNextHeaders from header 0, which returns the index of
            // the last header it loaded.
            int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;
            // History headers exist only for arrays that need history, so their index runs
            // separately from the array index i.
            int j = 0; // index for header
            final int n = arrays.size();
            for (int i = 0; i < n; i++) {
                TimeSeriesArray array = arrays.get(i);
                final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
                // A new batch of headers is loaded once j moves past the last loaded one. j then
                // advances only when history header j belongs to this array's group, and it never
                // goes past the last header.
                if (j > lastLoadedHeaderIndex)
                    lastLoadedHeaderIndex = loadNextHeaders(validationHistoryHeaders, j, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries);
                // increment after loading next otherwise this old header may be replaced
                if (j < validationHistoryHeaders.size() - 1 && validationHistoryHeaders.get_2(j).getTimeSeriesGroup() == header.getTimeSeriesGroup()) j++;
                // Empty arrays are skipped here. validate would also return early for them.
                if (!(array.isEmpty())) {
                    validate(array, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries,  logValidationEvents, onlySetFlagSources, scalarBuilderBuffer);
                }
            }
        } finally {
            // Clears the shared buffer so it holds no blobs once this call ends, whether it
            // returned or threw.
            Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
            neededBlobsSize = 0;
            start = System.nanoTime();
            blobs.clearCache(cache);
            blobs.decrementReferenceCounter(referencedBlobs);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
        }
    }

    /**
     * Returns null when there is no history header, when the read is empty, or when the only point
     * read is the array's own first time. A last point equal to the array's start is an already
     * validated part and is dropped. For an irregular time step, the start is moved back to the
     * value just before the stored view start.
     */
    private TimeSeriesArray getValidationHistoryArray(final TimeSeriesArray array, final IntSet referencedLocalIntIds, final IntSet referencedTimeSeriesGroups, final TimeSeriesQueries timeSeriesQueries, final boolean fullyCached, final TimeSeriesArray blobBufferArray) throws DataStoreException {
        final FewsTimeSeriesHeader historyHeader = getValidationHistoryHeader(array);
        if (historyHeader == null) return null;

        final TimeSeriesArray validationHistoryArray = privateRead(historyHeader, null, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries,  fullyCached, null, blobBufferArray, SystemActivityDescriptor.NONE);
        // null, not an empty array, tells validate there is nothing to join.
        if (validationHistoryArray.isEmpty()) return null;

        final long time = validationHistoryArray.getTime(validationHistoryArray.size() - 1);
        if(time != array.getTime(0))
            return validationHistoryArray; // history does not  contain post validation part
        if (validationHistoryArray.size() == 1)
            return null; // only post validation part

        // remove post validation part
        final Period irregularTimeStepStoredViewPeriod = historyHeader.getIrregularTimeStepStoredViewPeriod();
        int startIndex;
        if(irregularTimeStepStoredViewPeriod == Period.NEVER)
            startIndex = 0;
        else{
            // Example: stored view start 06:00 and history at 05:00, 07:00, 08:00 and 10:00, with
            // the array starting at 10:00. The first index at or after 06:00 is 1 (07:00), which
            // is not exactly 06:00, so startIndex falls back to 0. The kept period is then 05:00
            // to 08:00.
            startIndex = validationHistoryArray.firstIndexAfterOrAtTime(irregularTimeStepStoredViewPeriod.getStartTime());
            // -1 means no point lies at or after the stored view start, so the whole read is kept
            // from index 0.
            if (startIndex == -1)
                startIndex = 0;
            else if(startIndex > 0 &&  validationHistoryArray.getTime(startIndex)!= irregularTimeStepStoredViewPeriod.getStartTime())
                startIndex--;
        }

        final long start = validationHistoryArray.getTime(startIndex);
        // The last point is the one equal to the array's first time, so the period ends at the
        // point before it.
        final long end = validationHistoryArray.getTime(validationHistoryArray.size() - 2);
        final Period period = new Period(start, end);
        validationHistoryArray.remainPeriod(period);

        return validationHistoryArray;
    }

    /**
     * Returns null for an empty array, for a header without a validation module instance, or when
     * the rule sets need no history (NEVER). Otherwise it builds a header for the history that
     * lies before the array.
     */
    private FewsTimeSeriesHeader getValidationHistoryHeader(final TimeSeriesArray array) {
        if(array.isEmpty()) return null;
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        ModuleInstanceDescriptor moduleInstanceDescriptor = getValidationModuleInstanceDescriptor(header);
        if (moduleInstanceDescriptor == null) return null;
        final Period requiredHistoryPeriod =regionConfig.getValidationRuleSets().getRequiredHistoryPeriod(header, moduleInstanceDescriptor, array.getStartTime(), geometryAndRelationPeriod);
        if(requiredHistoryPeriod == Period.NEVER) return null;
        // same forecast time as array
        final long forecastTime = header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING ? array.getForecastTime() : Long.MIN_VALUE;

        final Period historyPeriod;
        final Period irregularTimeStepHistoryPeriod;
        if (header.getTimeSeriesSet().getTimeStep() == IrregularTimeStep.INSTANCE) {
            long start = System.nanoTime();
            // For irregular time steps, blobs.extendIrregularTimeStepPeriod gives the period to
            // read. The unextended required period is kept and passed to createHistoryDescriptor
            // as the irregular-time-step period. This call touches the data store, so its time is
            // logged.
            historyPeriod = blobs.extendIrregularTimeStepPeriod(requiredHistoryPeriod, true, false, header.getTimeSeriesGroup(), header.getModuleRunDescriptor(), headerFactory.getExternalWhatIfTaskRunDescriptor(), forecastTime);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
            irregularTimeStepHistoryPeriod = requiredHistoryPeriod;
        }
        else {
            historyPeriod = requiredHistoryPeriod;
            irregularTimeStepHistoryPeriod = Period.NEVER;
        }

        return header.createHistoryDescriptor(historyPeriod, irregularTimeStepHistoryPeriod, forecastTime);
    }


    /**
     * Keeps the array order but skips arrays that need no history. It returns null, not an empty
     * set, when no array needs history.
     */
    private FewsTimeSeriesHeaders getValidationHistoryHeaders(final TimeSeriesArrays timeSeriesArrays) {
        List<FewsTimeSeriesHeader> res = null;
        final int n = timeSeriesArrays.size();
        for (int i = 0; i < n; i++) {
            final TimeSeriesArray array = timeSeriesArrays.get(i);
            final FewsTimeSeriesHeader validationHistoryHeader = getValidationHistoryHeader(array);
            if (validationHistoryHeader != null) {
                if (res == null) res = new ArrayList<FewsTimeSeriesHeader>(timeSeriesArrays.size());
                res.add(validationHistoryHeader);
            }
        }

        if (res == null) return null;

        final FewsTimeSeriesHeader[] array = res.toArray(new FewsTimeSeriesHeader[res.size()]);
        return new FewsTimeSeriesHeaders(array);
    }

    /**
     * Returns an empty array for a group whose index is -1, because findNeededBlobs asserts a real
     * index. Otherwise it fills the shared buffer, returns a result sized to neededBlobsSize, and
     * clears the buffer.
     */
    @Deprecated
    public TimeSeriesBlob[] getNeededBlobs(final FewsTimeSeriesHeader header, final IntSet referencedLocalIntIds, final IntSet referencedTimeSeriesGroups) {
        if(header.getTimeSeriesGroup().getIndex() == -1) return TimeSeriesBlob.EMPTY_ARRAY;
        findNeededBlobs(referencedLocalIntIds, referencedTimeSeriesGroups, header.getTimeSeriesGroup(), header.getStoredViewPeriod(), header.getLastAvailableCyclePeriod(), header.getSingleSystemActivityDescriptor(), header.getModuleRunDescriptor(), header.getExternalForecastTime(), null);
        final TimeSeriesBlob[] res = ObjectArrayUtils.resize(neededBlobs, new TimeSeriesBlob[neededBlobsSize]);
        Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
        neededBlobsSize = 0;
        return res;
    }

    /**
     * Fills neededBlobs with matching blobs from newest to oldest, using a blob filter chosen by
     * group and type. The buffer is emptied and nothing is searched when the stored view period is
     * NEVER, when no local ids are referenced, or when an external forecast has no forecast time
     * (MIN_VALUE).
     */
    private void findNeededBlobs(final IntSet referencedLocalIntIds, 
                                 final IntSet referencedTimeSeriesGroups, 
                                 final TimeSeriesGroup timeSeriesGroup, 
                                 final Period storedViewPeriod, 
                                 final Period lastAvailableCyclePeriod, 
                                 final SystemActivityDescriptor singleSystemActivityDescriptor, 
                                 final ModuleRunDescriptor moduleRunDescriptor, 
                                 final long externalForecastTime, 
                                 final WorkflowDescriptor singleWorkflowDescriptor) {
        assert timeSeriesGroup.getIndex() != -1;
        final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();

        if (storedViewPeriod == Period.NEVER || referencedLocalIntIds.isEmpty() || (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING && externalForecastTime == Long.MIN_VALUE)) {
            Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
            neededBlobsSize = 0;
            return;
        }

        // Kept so that slots still holding blobs from the previous call can be set to null after
        // the new, possibly shorter, fill.
        final int oldSize = neededBlobsSize;
        neededBlobsSize = 0;
        final BlobFilter filter = blobFilter;
        filter.referencedLocalIntIds = referencedLocalIntIds;
        filter.storedViewPeriod = storedViewPeriod;
        filter.lastAvailableCyclePeriod = lastAvailableCyclePeriod;
        filter.externalForecastTime = externalForecastTime;
        filter.singleWorkflowId = singleWorkflowDescriptor == null ? null : singleWorkflowDescriptor.getId();

        // The order of these checks sets the priority. Modifiers accept any system activity and
        // chain, even in ADDED_BY_SPECIFIC_TASK_RUN mode. That view mode then overrides every
        // check based on type.
        if (timeSeriesGroup.isModifier()) {
            filter.singleSystemActivityDescriptor = null;
            filter.moduleRunChain = null;
        } else
            if (headerFactory.getViewMode() == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) {
            // only blobs that are added by a specific task run
                filter.singleSystemActivityDescriptor = singleSystemActivityDescriptor;
                filter.moduleRunChain = null;
        } else
            if (timeSeriesType.isExternalHistoricalOrEvent()) {
            filter.singleSystemActivityDescriptor = null;
            filter.moduleRunChain = null;
        } else
            if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
            filter.singleSystemActivityDescriptor = null;
            filter.moduleRunChain = null;
        } else
                if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL && (storedViewPeriod != Period.ANY_TIME || READ_COMPLETE_BRANCH_SIMULATED_HISTORICAL_WHEN_READ_COMPLETE_FORECAST)) {
            // consider only blobs that are added by the same module run chain as the one that is asked for
            filter.singleSystemActivityDescriptor = null; // consider all
            // Non-modifier simulated types in other view modes read moduleRunDescriptor here and
            // below, so it must not be null for them.
            filter.moduleRunChain = moduleRunDescriptor.getChain();
        } else
                    if(timeSeriesType.isSimulated()) {
            // simulated time series: only consider blobs that are added by the same systemActivity as the one that is asked for
            filter.singleSystemActivityDescriptor = moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor(); // only from same systemActivity
            filter.moduleRunChain = null; // consider all
        } else
            if (timeSeriesType == TimeSeriesType.TEMPORARY) {
            // only from same systemActivity (written this run)
            filter.singleSystemActivityDescriptor = creatorSystemActivityDescriptor;
            filter.moduleRunChain = null;
        } else {
            // Reached only when the type matches none of the branches above.
            throw new RuntimeException("TimeSeriesType class is modified");
        }

        try {
            final Iterator<TimeSeriesBlob> i = blobs.newToOldIterator(timeSeriesGroup, referencedTimeSeriesGroups, blobFilter);
            while (i.hasNext()) {
                // The buffer grows only when it is full. Otherwise slots are reused from earlier
                // calls.
                if (neededBlobsSize == neededBlobs.length)
                    neededBlobs = ObjectArrayUtils.ensureCapacity(neededBlobs, neededBlobsSize + 1);
                neededBlobs[neededBlobsSize++] = i.next();
            }
        }
        finally {
            // Cleared in finally so the reused filter holds no id set after the call, even when
            // iteration throws.
            filter.referencedLocalIntIds = null;
        }

        if (oldSize > neededBlobsSize)
            Arrays.fill(neededBlobs, neededBlobsSize, oldSize, null);

        // only remains modifier created in last run
        if (timeSeriesGroup.isModifier())
            neededBlobsSize = TimeSeriesViewUtils.remainLastCreatedModifiers(neededBlobs, neededBlobsSize, regionConfig.getModifierTypes());
    }

    /**
     * A blob is visible when any selected task run matches it. A run matches when it has the same
     * system activity as the blob. With non-empty archive metadata, a run also matches when the
     * blob was created at or before the earlier of the latest available time and the dispatch
     * time. Without archive metadata, a run matches when the blob was created at or before
     * dispatch. Example: dispatch 12:00 and latest archive time 11:00 give a cutoff of 11:00, so a
     * blob created at 11:30 is not visible through that run. When no runs are selected, the result
     * is false.
     */
    private boolean isVisibleForSelection(TimeSeriesBlob timeSeriesBlob) {
        for (TaskRunDescriptor taskRunDescriptor : headerFactory.getSelectedTaskRuns()) {
            ArchiveMetaData archiveMetaData = taskRunDescriptor.getArchiveMetaData();
            if (timeSeriesBlob.getSystemActivityDescriptor().equals(taskRunDescriptor.getSystemActivityDescriptor())) {
                return true;
            }
            else if (archiveMetaData != null && !archiveMetaData.isEmpty()) {
                long latestCreationTime = archiveMetaData.getLatestAvailableTime(taskRunDescriptor.getForecastingShellId());
                if (taskRunDescriptor.getDispatchTime() < latestCreationTime) {
                    latestCreationTime = taskRunDescriptor.getDispatchTime();
                }
                if (timeSeriesBlob.getCreationTime() <= latestCreationTime) {
                    return true;
                }
            }
            else if (timeSeriesBlob.getCreationTime() <= taskRunDescriptor.getDispatchTime()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Adds the module instance after a colon unless it is NONE.
        if (creatorModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE)
            return creatorSystemActivityDescriptor.toString() + ':' + creatorModuleInstanceDescriptor.toString();
        return creatorSystemActivityDescriptor.toString();
    }

    public boolean isOnlyModifiedPartOfExternalArraysStored() {
        return onlyModifiedPartOfExternalArraysStored;
    }

    public void setOnlyModifiedPartOfExternalArraysStored(final boolean onlyModifiedPartOfExternalArraysStored) {
        this.onlyModifiedPartOfExternalArraysStored = onlyModifiedPartOfExternalArraysStored;
    }

    public boolean isOnlyModifiedPartOfSimulatedArraysStored() {
        return onlyModifiedPartOfSimulatedArraysStored;
    }

    public void setOnlyModifiedPartOfSimulatedArraysStored(final boolean onlyModifiedPartOfSimulatedArraysStored) {
        this.onlyModifiedPartOfSimulatedArraysStored = onlyModifiedPartOfSimulatedArraysStored;
    }

    public boolean isPreservePersistent() {
        return preservePersistent;
    }

    public void setPreservePersistent(final boolean preservePersistent) {
        this.preservePersistent = preservePersistent;
    }

    public boolean isPreserveFlagSourceColumns() {
        return preserveFlagSourceColumns;
    }

    public void setPreserveFlagSourceColumns(final boolean preserveFlagSourceColumns) {
        this.preserveFlagSourceColumns = preserveFlagSourceColumns;
    }

    public FlagSourceColumn getActiveFlagSourceColumn() {
        return activeFlagSourceColumn;
    }

    public void setActiveFlagSourceColumn(FlagSourceColumn activeFlagSourceColumn) {
        // Null is rejected; FlagSourceColumn.NONE stands for no column.
        Arguments.require.notNull(activeFlagSourceColumn);
        this.activeFlagSourceColumn = activeFlagSourceColumn;
    }


}
