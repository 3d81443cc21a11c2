/*
 * Reads sample-valued time series and applies stored modifiers to time series arrays. It also
 * resolves threshold value sets and extreme-value validation limits onto headers. readSamples pins
 * the needed blobs by reference count, loads them into the per-view cache and reads each header
 * through privateRead into a shared thread-local buffer. Its finally block releases the reference
 * counts, empties the cache and records the builder's sync levels. applyModifiers keeps only
 * modifier groups that match the array's location and qualifier set, and applyModifier then
 * decodes each selected blob and applies it to the array.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.HashSet;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ExtremeValuesValidationLimits;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesQuery;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesView {

    private static final Logger log = LogManager.getLogger();

    /**
     * Per-thread reusable array buffer; readSamples takes it before reading and hands it back in
     * its finally block so the next read on the same thread can reuse it.
     */
    private static final ThreadLocalCache<TimeSeriesArray<TimeSeriesHeader>> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<>();

    private boolean modifiersVisible = true;
    private boolean temporaryAlwaysVisible = false;
    private boolean extremeValuesValidationLimitsVisible = false;

    private WorkflowDescriptor singleWorkflowDescriptor = null;
    private ThresholdGroupList selectedThresholdGroups;

    /**
     * Per-view blob cache, filled by loadWhenNotExceedingCacheSize during a read and emptied by
     * clearCache in readSamples' finally block.
     */
    private TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);

    /**
     * Scratch list of blobs chosen for the modifier group being applied; only the first
     * neededBlobsSize entries are meaningful and are read right after findNeededBlobs.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;

    /**
     * Sync levels copied from arrayBuilder at the end of each readSamples call; -1 until the first
     * read finishes.
     */
    private int lastReadSynchLevel = -1;
    private int lastReadInconsistentSyncLevel = -1;

    private final TaskRunDescriptors taskRunDescriptors;
    private final Samples samples;
    private final TimeSeriesBlobs blobs;

    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final RegionConfig regionConfig;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final long systemTime;

    private Period geometryAndRelationPeriod = null;

    /**
     * Captured once at construction and passed to blobs.getBytes, so a view created on the event
     * dispatch thread reports that flag even if it is later used elsewhere.
     */
    private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();

    private SamplesQuery samplesQuery = null;

    /**
     * Volatile so another thread can poll read progress; it holds 0..100 during a read and 100
     * otherwise.
     */
    private volatile int progress = 100;

    /**
     * Returns the distinct samples found in the data of all given headers, all of which must have
     * value type SAMPLE; any non-Error failure is wrapped as a DataStoreException.
     */
    public Sample[] readSamples(FewsTimeSeriesHeaders headers) throws DataStoreException {
        Arguments.require.notNull(headers);

        int size = headers.size();
        for (int i = 0; i < size; i++) {
            // Validation runs before any blob reference counter is incremented, so rejecting a
            // header leaves nothing to release.
            if (headers.get(i).getTimeSeriesSet().getValueType() != TimeSeriesValueType.SAMPLE)
                throw new IllegalArgumentException("valueType != TimeSeriesValueType.SAMPLE");
        }

        if (!headers.isEmpty() && log.isDebugEnabled()) {
            TimeSeriesSets timeSeriesSets = headers.getTimeSeriesSets();
            int size1 = timeSeriesSets.size();
            for (int i = 0; i < size1; i++)
                log.debug("read time series for %s", timeSeriesSets.get(i));
        }

        checkThread();

        headers.forEach(header -> _lambda$readSamples$8((FewsTimeSeriesHeader) header));

        TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getTimeSeriesQueries(headers, headerFactory.getExternalWhatIfTaskRunDescriptor(), taskRunDescriptors.containsAnyFromArchive(), temporaryAlwaysVisible);
        ThreadUtils.checkInterrupted();

        ElapsedTime time = ElapsedTime.start();
        TimeSeriesBlob[] blobs;
        // In ADDED_BY_SPECIFIC_TASK_RUN mode the blob lookup is also restricted to the system
        // activity descriptors of the headers.
        if (headerFactory.getViewMode() == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) {
            blobs = this.blobs.incrementReferenceCounter(headers.getSingleSystemActivityDescriptors(), timeSeriesQueries);
        } else {
            blobs = this.blobs.incrementReferenceCounter(timeSeriesQueries);
        }
        // Created lazily and reused by later calls on the same view.
        if (samplesQuery == null) samplesQuery = new SamplesQuery();

        // The buffer must be handed back through setBuffer, which the finally block does even when
        // reading fails.
        TimeSeriesArray buffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        progress = 0;
        try {
            RowIdSet rowIdSet = TimeSeriesBlob.getRowIdSet(blobs);
            IntSet timeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(blobs);
            // If every blob fits in the cache it is loaded now and i becomes Integer.MAX_VALUE, so
            // loadNextHeaders is never called. Otherwise i starts at -1, which forces a batch load
            // at the first header.
            boolean loadWhenNotExceedingCacheSize = this.blobs.loadWhenNotExceedingCacheSize(blobs, timeSeriesQueries, cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, time);

            // index of the last header whose blobs are already loaded in the cache
            int i = loadWhenNotExceedingCacheSize ? Integer.MAX_VALUE : -1;

            HashSet<Sample> set = new HashSet<>();

            int size1 = headers.size();
            for (int i1 = 0; i1 < size1; i1++) {
                // Integer percentage of headers started, e.g. header 3 of 8 gives 300 / 8 = 37.
                progress = (i1 * 100) / size1;
                ThreadUtils.checkInterrupted();
                // When the loop passes the last preloaded header, the next batch is loaded. For
                // example, with i = -1, header 0 triggers loadNextHeaders; if that returns 4,
                // headers 1 to 4 skip loading and header 5 loads the next batch.
                if (i1 > i) i = loadNextHeaders(headers, i1, rowIdSet, timeSeriesGroups, timeSeriesQueries);

                FewsTimeSeriesHeader header = headers.get(i1);
                if (header.getResolvedTimeSeriesGroups() == null && header.getTimeSeriesSet().getReadWriteMode().isReadOnly())
                    log.debug("Trying to read time series data for a not yet used key combination:%s", header.getTimeSeriesGroup());

                TimeSeriesArray array;
                try {
                    // i >= i1 tells privateRead whether this header's blobs are already in the
                    // cache.
                    array = privateRead(header, header.getLocation(), header.getQualifierSetId(),
                            singleWorkflowDescriptor, rowIdSet, timeSeriesGroups, timeSeriesQueries, i >= i1, null, buffer, SystemActivityDescriptor.NONE);
                } catch (OutOfMemoryError e) {
                    // Rethrown with the header and its steps and period so the message shows what
                    // was being read; as an Error it bypasses the catch of Exception below.
                    throw new OutOfMemoryError(String.format("%s while reading %s for %s", e.getMessage(), TimeSeriesViewUtils.getStepsAndPeriod(header, getMaximumViewPeriod()), header));
                }

                // A HashSet collects the samples, so a sample found for several headers is
                // returned only once.
                samples.find(samplesQuery, array, set);
            }

            return Sample.clasz.newArrayFrom(set);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            // Cleanup runs in every case: progress is reset, reference counts are decremented, the
            // cache is cleared and the buffer is returned. Sync levels are captured before
            // arrayBuilder.reset clears them.
            progress = 100;
            ElapsedTime time1 = ElapsedTime.start();
            this.blobs.decrementReferenceCounter(blobs);
            this.blobs.clearCache(cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, time1);
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, buffer);
            lastReadSynchLevel = arrayBuilder.getSyncLevel();
            lastReadInconsistentSyncLevel = arrayBuilder.getInconsistentSyncLevel();
            arrayBuilder.reset();
        }
    }

    /**
     * Re-validates only those arrays that report a missing flag source; the subset is allocated
     * lazily, so nothing happens when no array is missing one.
     */
    private void addMissingFlagSources(
            TimeSeriesArrays<FewsTimeSeriesHeader> arrays,
            TimeSeriesArray<TimeSeriesHeader> array
    ) throws Exception {
        TimeSeriesArrays arrays1 = null;
        int size = arrays.size();
        for (int i = 0; i < size; i++) {
            TimeSeriesArray array1 = arrays.get(i);
            if (array1.isFlagSourceMissing()) {
                if (arrays1 == null) arrays1 = new TimeSeriesArrays(FewsTimeSeriesHeader.class, arrays.size());
                arrays1.add(array1);
            }
        }

        if (arrays1 == null) return;

        privateValidate(arrays1, false, true, array);
    }

    /**
     * Resolves for each non-rating-curve header the applicable threshold value set, or null. Sets
     * that need a rating curve are resolved in a second pass, after all the needed rating curves
     * are read in one batch.
     */
    private void addThresholdValueSetsToHeaders(FewsTimeSeriesHeaders headers) throws DataStoreException {
        ThresholdValueSets thresholdValueSets = regionConfig.getThresholdValueSets();
        boolean displayUnitsUsed = headerFactory.isDisplayUnitsUsed();
        // Display units are switched off while rating curve read headers are created and restored
        // in finally, even on failure. The original flag is still passed to
        // createResolvedThresholdValueSet.
        headerFactory.setDisplayUnitsUsed(false);

        FewsTimeSeriesHeaders headers1 = null;
        FewsTimeSeriesHeaders headers2 = null;
        // Single-slot holder reused for each rating curve lookup; it is cleared before every
        // createReadRatingCurvesHeader call.
        FewsTimeSeriesHeaders headers3 = new FewsTimeSeriesHeaders(1);
        try {
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                FewsTimeSeriesHeader header = headers.get(i);
                // Rating curve headers are skipped and keep whatever threshold value set they
                // already had.
                if (header.getTimeSeriesSet().getValueType() == TimeSeriesValueType.RATING_CURVE) continue;

                // Headers without a module instance never get thresholds.
                ThresholdValueSet set = header.getModuleInstanceDescriptor() == ModuleInstanceDescriptor.NONE ? null : thresholdValueSets.getApplicable(header, selectedThresholdGroups, geometryAndRelationPeriod);
                if (set == null) {
                    header.setThresholdValueSet(null);
                } else {
                    if (!set.needsRatingCurveForParameter(header.getParameter())) {
                        header.setThresholdValueSet(set.createResolvedThresholdValueSet(header.getParameter(), header.getLocation(), systemTime, displayUnitsUsed, isLocalDatum(), selectedThresholdGroups));
                    } else {
                        // The rating curve is read at the set's own rating curve location when it
                        // defines one, otherwise at the header's location.
                        Location location = set.getRatingCurveLocation() == Location.NONE ? header.getLocation() : set.getRatingCurveLocation();
                        headers3.clear();
                        headerFactory.createReadRatingCurvesHeader(location, set.getRatingCurveQualifierSet(), headers3::add);
                        if (headers3.isEmpty()) {
                            log.debug("Cannot calculate threshold values because rating curve for location %s is missing.", location);
                            header.setThresholdValueSet(null);
                        } else {
                            // The unresolved set is stored for now and replaced in the second
                            // pass. headers1 and headers2 are parallel lists, where index i pairs
                            // a rating curve header with the header that needs it.
                            header.setThresholdValueSet(set);
                            if (headers1 == null) {
                                headers1 = new FewsTimeSeriesHeaders(headers.size());
                                headers2 = new FewsTimeSeriesHeaders(headers.size());
                            }
                            headers1.add(headers3.get(0));
                            headers2.add(header);
                        }
                    }
                }
            }
        } finally {
            headerFactory.setDisplayUnitsUsed(displayUnitsUsed);
        }
        if (headers1 == null) return;

        TimeSeriesArrays arrays = read(headers1);
        int size = headers2.size();

        for (int i = 0; i < size; i++) {
            FewsTimeSeriesHeader header = headers2.get(i);

            ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
            assert thresholdValueSet != null;

            TimeSeriesArray array = arrays.get(i);
            // This pairing relies on read returning arrays in the same order as headers1.
            assert array.getHeader() == headers1.get(i);

            if (array.isEmpty()) {
                log.debug("Cannot calculate threshold values because rating curve for %s is empty.", ((FewsTimeSeriesHeader) array.getHeader()).getLocationId());
                header.setThresholdValueSet(null);
            } else {
                // Uses the last curve at or before systemTime, or else the first one after it. For
                // curves at t=10 and t=20, systemTime 15 picks t=10, and systemTime 5 gets -1 and
                // then falls back to t=10.
                int lastIndexBeforeOrAtTime = array.lastIndexBeforeOrAtTime(systemTime);
                if (lastIndexBeforeOrAtTime == -1) lastIndexBeforeOrAtTime = array.firstIndexAfterTime(systemTime);
                assert lastIndexBeforeOrAtTime != -1;

                RatingCurve ratingCurve = array.getRatingCurve(lastIndexBeforeOrAtTime);
                ThreadUtils.checkInterrupted();
                header.setThresholdValueSet(thresholdValueSet.createResolvedThresholdValueSet(ratingCurve, header.getParameter(), header.getLocation(), systemTime, displayUnitsUsed, isLocalDatum(), selectedThresholdGroups));
            }
        }
    }

    /**
     * Sets the extreme-value validation limits from the applicable rule sets; because each
     * non-null limit overwrites the previous one, the last such set wins.
     */
    private void addValidationRules(FewsTimeSeriesHeader header) {

        if (!extremeValuesValidationLimitsVisible) return;

        if (header.getModuleInstanceDescriptor() == ModuleInstanceDescriptor.NONE) return;

        ValidationRuleSet[] all = regionConfig.getValidationRuleSets().getAll(header, geometryAndRelationPeriod);
        for (ValidationRuleSet set : all) {
            ExtremeValuesValidationLimits extremeValuesValidationLimits = set.getExtremeValuesValidationLimits();
            if (extremeValuesValidationLimits != null) header.setExtremeValuesValidationLimits(extremeValuesValidationLimits);
        }
    }

    /**
     * Applies only modifier groups whose location id sequence equals the location's persistent id
     * and whose qualifier set id equals the given sequence.
     */
    private void applyModifiers(TimeSeriesArray<FewsTimeSeriesHeader> array,
                                Location location,
                                CharSequence sequence,
                                RowIdSet set,
                                IntSet set1) throws DataStoreException {
        if (!modifiersVisible) return;
        TimeSeriesGroup resolvedTimeSeriesGroups = array.getHeader().getResolvedTimeSeriesGroups();
        if (resolvedTimeSeriesGroups == null) return;
        int size = resolvedTimeSeriesGroups.size();
        for (int i = 0; i < size; i++) {
            TimeSeriesGroup group = resolvedTimeSeriesGroups.get(i);
            if (!group.isModifier())                continue;
            if (group.getLocationIdSequence() != location.getPersistentId()) continue;
            if (!ObjectUtils.equals(group.getQualifierSetId(), sequence))    continue;
            applyModifiers(array, set, set1, group);
        }
    }

    private void applyModifiers(TimeSeriesArray<FewsTimeSeriesHeader> array, RowIdSet set, IntSet set1, TimeSeriesGroup group) throws DataStoreException {
        if (group == null) return;
        if (!modifiersVisible) return;
        // In ADDED_BY_SPECIFIC_TASK_RUN mode no modifiers are applied.
        if (headerFactory.getViewMode() == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) return;
        assert modifiersVisible;

        FewsTimeSeriesHeader header = array.getHeader();
        assert group.isResolved();
        assert group.isSingular();

        ModuleInstanceDescriptor moduleInstanceDescriptor = getModuleInstanceDescriptor(group, header);
        // Non-ensemble groups always use the main ensemble member.
        EnsembleMember member = group.isEnsemble() ? header.getEnsembleMember() : EnsembleMember.MAIN;

        findNeededBlobs(set, set1, group, moduleInstanceDescriptor, member, header.getStoredViewPeriod(), Period.NEVER, SystemActivityDescriptor.NONE, ModuleRunDescriptor.NONE,
                header.getExternalForecastTime(), null, header.getTimeSeriesSet().getReadWriteMode());

        if (neededBlobsSize == 0) return;

        // Rating curve arrays apply the blobs in ascending order and are then trimmed to the
        // wanted period; other arrays apply them in descending order.
        if (array.getType() == TimeSeriesArray.Type.RATING_CURVE) {
            int neededBlobsSize = this.neededBlobsSize;
            for (int i = 0; i < neededBlobsSize; i++) applyModifier(array, neededBlobs[i], group, member);
            TimeSeriesViewUtils.remainWantedPeriod(array, header, headerFactory.getMaximumViewPeriod(), geometryAndRelationPeriod);
        } else {
            for (int i = neededBlobsSize - 1; i >= 0; i--) applyModifier(array, neededBlobs[i], group, member);
        }
    }

    /**
     * Maps the header's module instance to its simulated-historical or simulated-forecast
     * counterpart when the group and header have opposite simulated types; otherwise it returns
     * the header's own descriptor.
     */
    private static ModuleInstanceDescriptor getModuleInstanceDescriptor(TimeSeriesGroup group, FewsTimeSeriesHeader header) {
        ModuleInstanceDescriptor simulatedHistoricalModuleInstanceDescriptor;
        if (group.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL && header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING) {
            simulatedHistoricalModuleInstanceDescriptor = header.getModuleInstanceDescriptor().getSimulatedHistoricalModuleInstanceDescriptor();
        } else if (group.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING && header.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
            simulatedHistoricalModuleInstanceDescriptor = header.getModuleInstanceDescriptor().getSimulatedForecastModuleInstanceDescriptor();
        } else {
            simulatedHistoricalModuleInstanceDescriptor = header.getModuleInstanceDescriptor();
        }
        return simulatedHistoricalModuleInstanceDescriptor;
    }

    /**
     * Applies one modifier blob to the array. Disabled, ensemble-excluded or undecodable modifiers
     * are skipped, and each applied blob is recorded in the running task run's archive metadata.
     */
    private void applyModifier(TimeSeriesArray<FewsTimeSeriesHeader> array, TimeSeriesBlob blob, TimeSeriesGroup group, EnsembleMember member) throws DataStoreException {
        ModifierDescriptor modifierDescriptor = blob.getModifierDescriptor();
        assert modifierDescriptor != null;

        if (!canModifierBeApplied(modifierDescriptor)) {
            return;
        }

        assert modifierDescriptor != ModifierDescriptor.NONE;
        assert modifierDescriptor.isEnabled();
        assert modifierDescriptor.isVisible();

        String modType = modifierDescriptor.getModType();
        ModifierTypes modifierTypes = regionConfig.getModifierTypes();
        assert modifierTypes.getModifierType(modType) != null || modifierTypes.isUndefined();

        FewsTimeSeriesHeader header = array.getHeader();

        // The modifier type decides whether it applies to the header's ensemble.
        if (!modifierTypes.applyToEnsemble(modifierTypes.getModifierType(modifierDescriptor.getModType()), header.getEnsembleId())) return;

        int index = blob.getIndex(group, member);

        ElapsedTime time = ElapsedTime.start();
        byte[] bytes = blobs.getBytes(blob, index, eventDispatchThread);
        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, time);
        // A null payload means there is nothing to apply for this group and member.
        if (bytes == null) return;

        TimeSeriesModifier modifier = blob.toTimeSeriesModifier(group, header.getTimeStep(), array.getRequiredGeometry(), bytes);
        if (modifier == null) return;

        // Computes the end time up to which the modifier acts. Example: with view end E=100, valid
        // time V=50, systemTime 80 and no external forecast time, min is 50. l is 50 if the type
        // has a valid date and 100 if it does not. When V is Long.MAX_VALUE, V < systemTime fails,
        // so l = E.
        long min = Math.min(header.getStoredViewPeriod().getEndTime(), blob.getModifierDescriptor().getValidTime() < systemTime && header.getExternalForecastTime() == Long.MIN_VALUE ? blob.getModifierDescriptor().getValidTime() : header.getStoredViewPeriod().getEndTime());
        long l = (blob.getModifierDescriptor().getValidTime() != Long.MAX_VALUE && !modifierTypes.hasValidDate(blob.getModifierDescriptor().getModType())) ? header.getStoredViewPeriod().getEndTime() : min;

        log.debug("Modifier of type %s with name %s created at:%tc enable:%s visible:%s will be applied", blob.getModifierDescriptor().getModType(),
                blob.getModifierDescriptor().getName(), blob.getModifierDescriptor().getCreationTime(), blob.getModifierDescriptor().isEnabled(), blob.getModifierDescriptor().isVisible());

        Period storedViewPeriod = header.getStoredViewPeriod();
        // An unbounded stored period is replaced by the maximum view period, except for
        // irregular-time-step arrays when extending irregular periods is enabled.
        if (storedViewPeriod == Period.ANY_TIME && (array.getTimeStep() != IrregularTimeStep.INSTANCE || !isExtendIrregularTimeStepPeriod())) storedViewPeriod = getMaximumViewPeriod();

        // The blob is recorded only when applyTo reports that the array was changed.
        if (!modifier.applyTo(array, storedViewPeriod, l)) return;

        if (runningTaskRunDescriptor != TaskRunDescriptor.NONE) {
            runningTaskRunDescriptor.getRunTime().getArchiveMetaDataBuilder().addTimeSeriesBlob(blob);
        }
    }
}
