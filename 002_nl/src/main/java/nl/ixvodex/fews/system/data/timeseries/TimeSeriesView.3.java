/*
 * Reads stored time series data and decorates it for viewing. It attaches threshold value sets to
 * headers, resolving thresholds that need a rating curve after those curves have been read. It
 * attaches extreme-value validation limits and applies stored modifiers to arrays. Modifier blobs
 * are found through findNeededBlobs, which leaves its result in the shared
 * neededBlobs/neededBlobsSize buffer, so each consumer must use that buffer before the next lookup
 * overwrites it. The public modifier queries increment blob reference counters and decrement them
 * in a finally block, so counts stay balanced even when reading fails.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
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
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

import org.apache.log4j.Logger;

public class TimeSeriesView {
    private static final Logger log = Logger.getLogger(TimeSeriesView.class);

    /**
     * Both applyModifiers overloads return immediately when this is false, and
     * getModifierDescriptors(headers) asserts that it is true.
     */
    private boolean modifiersVisible = true;
    /**
     * False by default, so addValidationRules does nothing until this is switched on.
     */
    private boolean extremeValuesValidationLimitsVisible = false;

    /**
     * Passed to getApplicable to choose which threshold value set fits each header.
     */
    private ThresholdGroupList selectedThresholdGroups;
    /**
     * Reusable result buffer for findNeededBlobs; only the first neededBlobsSize entries belong to
     * the latest lookup, and later slots may hold older blobs.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;
    private final TimeSeriesBlobs blobs;

    /**
     * Its display-units flag is switched off temporarily in addThresholdValueSetsToHeaders and
     * restored afterwards.
     */
    private final TimeSeriesHeaderFactory headerFactory;

    private final RegionConfig regionConfig;
    private final TimeSeriesSet.Builder timeSeriesSetBuilder;
    /**
     * Reference time used to pick the rating curve, resolve thresholds, cap a modifier's valid
     * time and build relative periods.
     */
    private final long systemTime;
    /**
     * Starts as null and is passed unchanged to the threshold, validation-rule and modifier query
     * lookups.
     */
    private Period geometryAndRelationPeriod = null;
    /**
     * Starts at Long.MIN_VALUE and is replaced by the value ThreadUtils.checkInterrupted returns
     * each time it is called.
     */
    private long checkInterruptedTime = Long.MIN_VALUE;

    /**
     * When not NONE, it receives data-store access timings, and every modifier blob actually
     * applied is recorded in its archive metadata.
     */
    private final TaskRunDescriptor runningTaskRunDescriptor;
    /**
     * Captured once, on the thread that constructs the view, and passed to every blobs.getBytes
     * call.
     */
    private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();

    /**
     * Gathers only the arrays whose flag source is missing and validates them together in a single
     * privateValidate call; when none is missing, it returns without validating anything.
     */
    private void addMissingFlagSources(final TimeSeriesArrays arrays, TimeSeriesArray<FewsTimeSeriesHeader> dependentDiaryTimeSeriesArray) throws Exception {
        TimeSeriesArrays missingFlagSourceArrays = null;
        for (int i = 0, size = arrays.size(); i < size; i++) {
            TimeSeriesArray array = arrays.get(i);
            if (array.isFlagSourceMissing()) {
                if (missingFlagSourceArrays == null) {
                    // Created lazily with capacity arrays.size(), which is the most it can ever
                    // hold, so no allocation happens in the common case where no flag source is
                    // missing.
                    missingFlagSourceArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, arrays.size());
                }
                missingFlagSourceArrays.add(array);
            }
        }
        if (missingFlagSourceArrays == null) {
            return;
        }
        privateValidate(missingFlagSourceArrays, false, true, dependentDiaryTimeSeriesArray);
    }

    /**
     * Works in two passes. The first pass resolves each non-rating-curve header's thresholds
     * directly, or defers the header when its thresholds need a rating curve. The second pass
     * reads all deferred rating curves in one read call and resolves those thresholds with the
     * curve valid at systemTime. Headers whose values are themselves rating curves are skipped and
     * keep whatever threshold set they already had.
     */
    private void addThresholdValueSetsToHeaders(FewsTimeSeriesHeaders headers) throws DataStoreException {
        ThresholdValueSets thresholdValueSets = regionConfig.getThresholdValueSets();
        boolean displayUnitsUsed = headerFactory.isDisplayUnitsUsed();
        // Display units are off only while building rating-curve read headers, and the finally
        // block restores the flag even on exception. The saved displayUnitsUsed value is still
        // what gets passed to createResolvedThresholdValueSet.
        headerFactory.setDisplayUnitsUsed(false);
        FewsTimeSeriesHeaders ratingCurveHeaders = null;
        FewsTimeSeriesHeaders headersNeedingRatingCurve = null;
        // A one-element buffer reused for every header and cleared before each use, so get(0) is
        // always the rating-curve header for the current location.
        FewsTimeSeriesHeaders ratingCurveHeaderBuffer = new FewsTimeSeriesHeaders(1);
        try {
            for (int i = 0, size = headers.size(); i < size; i++) {
                FewsTimeSeriesHeader header = headers.get(i);
                if (header.getTimeSeriesSet().getValueType() == TimeSeriesValueType.RATING_CURVE) {
                    continue;
                }
                ThresholdValueSet thresholdValueSet = thresholdValueSets.getApplicable(header, selectedThresholdGroups, geometryAndRelationPeriod);
                // With no applicable set, any threshold set left on the header from an earlier
                // call is cleared.
                if (thresholdValueSet == null) {
                    header.setThresholdValueSet(null);
                } else if (!thresholdValueSet.needsRatingCurveForParameter(header.getParameter())) {
                    header.setThresholdValueSet(thresholdValueSet.createResolvedThresholdValueSet(header.getParameter(),
                            header.getLocation(), systemTime, displayUnitsUsed, isLocalDatum()));
                } else {
                    // Location.NONE means the threshold set names no rating-curve location of its
                    // own, so the header's location is used instead.
                    Location ratingCurveLocation = thresholdValueSet.getRatingCurveLocation() == Location.NONE ? header.getLocation() : thresholdValueSet.getRatingCurveLocation();
                    ratingCurveHeaderBuffer.clear();
                    headerFactory.createReadRatingCurvesHeader(ratingCurveLocation, thresholdValueSet.getRatingCurveQualifierSet(), ratingCurveHeaderBuffer);
                    if (ratingCurveHeaderBuffer.isEmpty()) {
                        if (log.isDebugEnabled()) {
                            log.debug("Cannot calculate threshold values because rating curve for location " + ratingCurveLocation + " is missing.");
                        }
                        // No rating-curve header could be made for this location, so the header
                        // gets no thresholds rather than an unresolved set.
                        header.setThresholdValueSet(null);
                    } else {
                        // resolved later, once the rating curves have been read
                        header.setThresholdValueSet(thresholdValueSet);
                        // The two lists are created together and stay parallel: entry i of
                        // ratingCurveHeaders is the curve for entry i of
                        // headersNeedingRatingCurve.
                        if (ratingCurveHeaders == null) {
                            ratingCurveHeaders = new FewsTimeSeriesHeaders(headers.size());
                            headersNeedingRatingCurve = new FewsTimeSeriesHeaders(headers.size());
                        }
                        ratingCurveHeaders.add(ratingCurveHeaderBuffer.get(0));
                        headersNeedingRatingCurve.add(header);
                    }
                }
            }
        } finally {
            headerFactory.setDisplayUnitsUsed(displayUnitsUsed);
        }
        if (ratingCurveHeaders == null) {
            return;
        }

        // read is expected to return arrays in the same order as ratingCurveHeaders, which the
        // assertion on each header checks, so index i pairs each curve with its header.
        TimeSeriesArrays ratingCurveArrays = read(ratingCurveHeaders);
        for (int i = 0, size = headersNeedingRatingCurve.size(); i < size; i++) {
            FewsTimeSeriesHeader header = headersNeedingRatingCurve.get(i);
            ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
            assert thresholdValueSet != null;
            TimeSeriesArray ratingCurveArray = ratingCurveArrays.get(i);
            assert ratingCurveArray.getHeader() == ratingCurveHeaders.get(i);
            // An empty curve array leaves this header without thresholds while the other deferred
            // headers are still resolved.
            if (ratingCurveArray.isEmpty()) {
                if (log.isDebugEnabled()) {
                    log.debug("Cannot calculate threshold values because rating curve for " + ((FewsTimeSeriesHeader) ratingCurveArray.getHeader()).getLocationId() + " is empty.");
                }
                header.setThresholdValueSet(null);
                continue;
            }
            // use the rating curve valid at system time, or else the first one after it
            int index = ratingCurveArray.lastIndexBeforeOrAtTime(systemTime);
            // Example: with curves stored at times 100 and 200, systemTime 150 selects the curve
            // at 100. With systemTime 50 there is none at or before, so the curve at 200 is used.
            // A non-empty array guarantees one of the two searches finds an index.
            if (index == -1) {
                index = ratingCurveArray.firstIndexAfterTime(systemTime);
            }
            assert index != -1;
            RatingCurve ratingCurve = ratingCurveArray.getRatingCurve(index);
            // Runs once per rating-curve resolution, the costly step, and keeps the returned time
            // for the next call.
            checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
            header.setThresholdValueSet(thresholdValueSet.createResolvedThresholdValueSet(ratingCurve,
                    header.getParameter(), header.getLocation(), systemTime, displayUnitsUsed, isLocalDatum()));
        }
    }

    /**
     * Sets the extreme-values limits only when that display is on and the header has a module
     * instance. When several matching rule sets define limits, each overwrites the previous one,
     * so the last set with limits wins.
     */
    private void addValidationRules(FewsTimeSeriesHeader header) {
        if (!extremeValuesValidationLimitsVisible) {
            return;
        }
        if (header.getModuleInstanceDescriptor() == ModuleInstanceDescriptor.NONE) {
            return;
        }
        ValidationRuleSet[] validationRuleSets = regionConfig.getValidationRuleSets().getAll(header, geometryAndRelationPeriod);
        for (ValidationRuleSet validationRuleSet : validationRuleSets) {
            ExtremeValuesValidationLimits limits = validationRuleSet.getExtremeValuesValidationLimits();
            if (limits != null) {
                header.setExtremeValuesValidationLimits(limits);
            }
        }
    }

    /**
     * Applies each modifier group among the header's resolved groups whose location sequence
     * equals the location's persistent id and whose qualifier set id matches. Qualifier ids are
     * compared with ObjectUtils.equals rather than by reference.
     */
    private void applyModifiers(TimeSeriesArray<FewsTimeSeriesHeader> modifiedArray, Location location, CharSequence qualifierSetId, RowIdSet rowIds, IntSet distinctTimeSeriesGroups) throws DataStoreException {
        if (!modifiersVisible) {
            return;
        }
        final TimeSeriesGroup groups = modifiedArray.getHeader().getResolvedTimeSeriesGroups();
        if (groups == null) {
            return;
        }
        for (int i = 0, size = groups.size(); i < size; i++) {
            final TimeSeriesGroup group = groups.get(i);
            if (group.isModifier() && group.getLocationIdSequence() == location.getPersistentId() && ObjectUtils.equals(group.getQualifierSetId(), qualifierSetId)) {
                applyModifiers(modifiedArray, rowIds, distinctTimeSeriesGroups, group);
            }
        }
    }

    /**
     * Applies the modifiers stored for one resolved, singular group to the array. Nothing is
     * changed when the group is null, modifiers are hidden, or the view mode is
     * ADDED_BY_SPECIFIC_TASK_RUN.
     */
    private void applyModifiers(TimeSeriesArray<FewsTimeSeriesHeader> modifiedArray, RowIdSet rowIds, IntSet distinctTimeSeriesGroups,
                                TimeSeriesGroup group) throws DataStoreException {
        if (group == null) {
            return;
        }
        if (!modifiersVisible) {
            return;
        }
        if (headerFactory.getViewMode() == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) {
            return;
        }

        assert modifiersVisible;
        FewsTimeSeriesHeader modifiedHeader = modifiedArray.getHeader();
        assert group.isResolved();
        assert group.isSingular();
        // the module instance of the modifier depends on the TimeSeriesType of the modifier and of the header
        ModuleInstanceDescriptor moduleInstanceDescriptor = getModuleInstanceDescriptor(group, modifiedHeader);
        // Non-ensemble modifier groups are stored under the MAIN member, whichever member the
        // array belongs to.
        EnsembleMember ensembleMember = group.isEnsemble() ? modifiedHeader.getEnsembleMember() : EnsembleMember.MAIN;
        Period period = modifiedHeader.getStoredViewPeriod();
        // fills neededBlobs and neededBlobsSize
        findNeededBlobs(rowIds, distinctTimeSeriesGroups,
                group,
                moduleInstanceDescriptor,
                ensembleMember,
                period,
                Period.NEVER,
                SystemActivityDescriptor.NONE,
                ModuleRunDescriptor.NONE,
                modifiedHeader.getExternalForecastTime(),
                null,
                modifiedHeader.getTimeSeriesSet().getReadWriteMode());

        // No stored modifier matched, so the array is left as read.
        if (neededBlobsSize == 0) {
            return;
        }

        // Rating-curve arrays take the blobs in buffer order and are then cut back to the wanted
        // period within the factory's maximum view period. All other arrays take the blobs from
        // the last found to the first.
        if (modifiedArray.getType() == TimeSeriesArray.Type.RATING_CURVE) {
            for (int i = 0, length = neededBlobsSize; i < length; i++) {
                applyModifier(modifiedArray, neededBlobs[i], group, ensembleMember);
            }
            TimeSeriesViewUtils.remainWantedPeriod(modifiedArray, modifiedHeader, headerFactory.getMaximumViewPeriod());
        } else {
            for (int i = neededBlobsSize - 1; i >= 0; i--) {
                applyModifier(modifiedArray, neededBlobs[i], group, ensembleMember);
            }
        }
    }

    /**
     * Picks the module instance under which a modifier is stored. A simulated-historical group on
     * a simulated-forecasting header uses the header's simulated-historical counterpart, and the
     * reverse pairing uses the simulated-forecast counterpart. Any other pairing uses the header's
     * own module instance. It is static so that applying and listing modifiers resolve it the same
     * way.
     */
    private static ModuleInstanceDescriptor getModuleInstanceDescriptor(TimeSeriesGroup group, FewsTimeSeriesHeader modifiedHeader) {
        ModuleInstanceDescriptor moduleInstanceDescriptor;
        if (group.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL && modifiedHeader.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING) {
            moduleInstanceDescriptor =
                    modifiedHeader
                            .getModuleInstanceDescriptor()
                            .getSimulatedHistoricalModuleInstanceDescriptor();
        } else if (group.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING && modifiedHeader.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
            moduleInstanceDescriptor =
                    modifiedHeader
                            .getModuleInstanceDescriptor()
                            .getSimulatedForecastModuleInstanceDescriptor();
        } else {
            moduleInstanceDescriptor = modifiedHeader.getModuleInstanceDescriptor();
        }
        return moduleInstanceDescriptor;
    }

    /**
     * Reads one modifier blob, converts it for this group and applies it to the array up to a
     * computed latest valid time. It returns silently when the modifier type does not apply to the
     * header's ensemble id, when no bytes are stored, or when conversion yields null.
     */
    private void applyModifier(TimeSeriesArray<FewsTimeSeriesHeader> modifiedArray, TimeSeriesBlob blob, TimeSeriesGroup group,
                               EnsembleMember ensembleMember) throws DataStoreException {
        final ModifierDescriptor modifierDescriptor = blob.getModifierDescriptor();
        assert modifierDescriptor != null;
        assert modifierDescriptor != ModifierDescriptor.NONE;
        assert modifierDescriptor.isEnabled();
        assert modifierDescriptor.isVisible();
        final String modifierType = modifierDescriptor.getModType();
        final ModifierTypes modifierTypes = regionConfig.getModifierTypes();
        assert (modifierTypes.getModifierType(modifierType) != null) || modifierTypes.isUndefined();

        FewsTimeSeriesHeader modifiedHeader = modifiedArray.getHeader();
        if (!modifierTypes.applyToEnsemble(modifierTypes.getModifierType(modifierDescriptor.getModType()), modifiedHeader.getEnsembleId())) {
            return;
        }

        // Position of this group and ensemble member among the variables stored in the blob, used
        // to fetch just that part of the data.
        int variable = blob.getIndex(group, ensembleMember);
        final long start = System.nanoTime();
        final byte[] data = blobs.getBytes(blob, variable, eventDispatchThread);
        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
        if (data == null) {
            return;
        }
        TimeSeriesModifier modifier = blob.toTimeSeriesModifier(group, modifiedHeader.getTimeStep(), modifiedArray.getRequiredGeometry(), data);
        if (modifier == null) {
            return;
        }

        final Period storedViewPeriod = modifiedHeader.getStoredViewPeriod();
        // Example: view end 1000, valid time 600, systemTime 800 and no external forecast time
        // (Long.MIN_VALUE) give 600. A valid time of 900, which is past systemTime, or any
        // external forecast time gives 1000. The result never exceeds the view end.
        long latestValidTime = Math.min(storedViewPeriod.getEndTime(),
                (blob.getModifierDescriptor().getValidTime() < systemTime) && (modifiedHeader.getExternalForecastTime() == Long.MIN_VALUE) ? blob.getModifierDescriptor().getValidTime()
                        : storedViewPeriod.getEndTime());
        // True when the modifier has a valid time (not Long.MAX_VALUE) but its type defines no
        // valid date; the next step then overrides the cap computed above.
        boolean applyAlsoFutureValue = blob.getModifierDescriptor().getValidTime() != Long.MAX_VALUE
                && !modifierTypes.hasValidDate(blob.getModifierDescriptor().getModType());

        // for Actual modifier, use endTime of viewPeriod
        latestValidTime = applyAlsoFutureValue ? storedViewPeriod.getEndTime() : latestValidTime;
        if (log.isDebugEnabled()) {
            log.debug("Modifier of type " + blob.getModifierDescriptor().getModType() + " with name " + blob.getModifierDescriptor().getName() + " created at:" + new Date(blob.getModifierDescriptor().getCreationTime()) + " enable:" + blob.getModifierDescriptor().isEnabled() + " visible:" + blob.getModifierDescriptor().isVisible() + " will be applied");
        }

        // The irregular-time-step stored period is used whenever it is set (not Period.NEVER);
        // otherwise the plain view period is used.
        modifier.applyTo(modifiedArray,
                modifiedHeader.getIrregularTimeStepStoredViewPeriod() != Period.NEVER ? modifiedHeader.getIrregularTimeStepStoredViewPeriod() : modifiedHeader.getViewPeriod(),
                latestValidTime);

        if (runningTaskRunDescriptor != TaskRunDescriptor.NONE) {
            runningTaskRunDescriptor.getRunTime().getArchiveMetaDataBuilder().addTimeSeriesBlob(blob);
        }
    }

    /**
     * Lists the distinct enabled modifiers affecting the given headers. Each header's resolved
     * group must be null, disabled or a set, or a RuntimeException is thrown before any store
     * access. For every modifier group, findNeededBlobs fills the shared buffer and
     * addNeededModifiers copies it into a set, so a modifier shared by several headers appears
     * once. Empty queries, no blobs or no enabled blobs each give an empty array.
     */
    public ModifierDescriptor[] getModifierDescriptors(final FewsTimeSeriesHeaders headers) throws DataStoreException {
        assert modifiersVisible;

        headers.forEach(header -> {
            TimeSeriesGroup group = header.getResolvedTimeSeriesGroups();
            if (group != null && !group.isDisabled() && !group.isSet()) {
                throw new RuntimeException("Cannot get modifiers for unresolved and non set header " + header);
            }
        });

        final TimeSeriesQueries modifierQueries = TimeSeriesViewUtils.getModifierQueries(headers);
        if (modifierQueries == TimeSeriesQueries.NONE) {
            return ModifierDescriptor.clasz.emptyArray();
        }
        final long start = System.nanoTime();
        // Blobs returned here are released in the finally block whichever way the method returns.
        final TimeSeriesBlob[] blobs = this.blobs.incrementReferenceCounter(modifierQueries);
        try {
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
            if (blobs.length == 0) {
                return ModifierDescriptor.clasz.emptyArray();
            }
            final TimeSeriesBlob[] filteredBlobs = TimeSeriesBlob.remainEnabledModifiers(blobs);
            if (filteredBlobs.length == 0) {
                return ModifierDescriptor.clasz.emptyArray();
            }
            final RowIdSet rowIds = TimeSeriesBlob.getRowIdSet(filteredBlobs);
            final IntSet distinctTimeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(blobs);

            final Set<ModifierDescriptor> modifierDescriptors = new HashSet<>();
            for (int i = 0, size = headers.size(); i < size; i++) {
                FewsTimeSeriesHeader header = headers.get(i);
                Period viewPeriod = header.getStoredViewPeriod();
                TimeSeriesGroup groups = header.getResolvedTimeSeriesGroups();
                if (groups != null) {
                    for (int j = 0, groupSize = groups.size(); j < groupSize; j++) {
                        TimeSeriesGroup group = groups.get(j);
                        if (group.isModifier()) {
                            // Unlike applyModifiers, which passes Period.NEVER, this lookup passes
                            // the header's last available cycle period.
                            findNeededBlobs(rowIds, distinctTimeSeriesGroups,
                                    group,
                                    // the module instance of the modifier depends on the TimeSeriesType of the modifier and of the header
                                    getModuleInstanceDescriptor(group, header),
                                    group.isEnsemble() ? header.getEnsembleMember() : EnsembleMember.MAIN,
                                    viewPeriod,
                                    header.getLastAvailableCyclePeriod(), SystemActivityDescriptor.NONE, ModuleRunDescriptor.NONE,
                                    header.getExternalForecastTime(), null,
                                    header.getTimeSeriesSet().getReadWriteMode());

                            addNeededModifiers(modifierDescriptors);
                        }
                    }
                }
            }
            return ModifierDescriptor.clasz.newArrayFrom(modifierDescriptors);
        } finally {
            this.blobs.decrementReferenceCounter(blobs);
        }
    }

    /**
     * Copies the descriptors from the current buffer contents into the set. It must run directly
     * after findNeededBlobs, because the next lookup overwrites neededBlobs.
     */
    private void addNeededModifiers(Set<ModifierDescriptor> modifierDescriptors) {
        for (int i = 0, length = neededBlobsSize; i < length; i++) {
            final ModifierDescriptor modifierDescriptor = neededBlobs[i].getModifierDescriptor();
            assert modifierDescriptor != ModifierDescriptor.NONE;
            assert regionConfig.getModifierTypes().getModifierType(modifierDescriptor.getModType()) != null ||
                    regionConfig.getModifierTypes().isUndefined();
            modifierDescriptors.add(modifierDescriptor);
        }
    }

    /**
     * Lists the descriptors of every modifier blob matched by queries built from the given sets.
     * Unlike the header overload, it applies no enabled-modifier filter, and duplicates collapse
     * in the HashSet.
     */
    public ModifierDescriptor[] getModifierDescriptors(final TimeSeriesSets timeSeriesSets) throws DataStoreException {
        Arguments.require.notNull(timeSeriesSets);

        TimeSeriesQueries modifierQueries = TimeSeriesViewUtils.getModifierQueries(timeSeriesSets, this.blobs, geometryAndRelationPeriod, runningTaskRunDescriptor, regionConfig.getModuleInstanceDescriptors());

        final Set<ModifierDescriptor> modifierDescriptors = new HashSet<>();
        final TimeSeriesBlob[] blobs = this.blobs.incrementReferenceCounter(modifierQueries);
        try {
            for (TimeSeriesBlob blob : blobs) {
                ModifierDescriptor modifierDescriptor = blob.getModifierDescriptor();
                assert modifierDescriptor != ModifierDescriptor.NONE;
                modifierDescriptors.add(modifierDescriptor);
            }
        } finally {
            this.blobs.decrementReferenceCounter(blobs);
        }
        return ModifierDescriptor.clasz.newArrayFrom(modifierDescriptors);
    }

    /**
     * Maps each time series set affected by one modifier to the ensemble member and converted
     * modifier for it. Blobs whose modifier type is not valid in the region config are skipped, as
     * are variables that fail to convert or that yield no time series set. A multi-map is used so
     * that one set can hold several members' modifiers.
     */
    public MultiHashMap<TimeSeriesSet, Box<EnsembleMember, TimeSeriesModifier>> getTimeSeriesModifiers(final ModifierDescriptor modifierDescriptor) throws DataStoreException {
        MultiHashMap<TimeSeriesSet, Box<EnsembleMember, TimeSeriesModifier>> map = new MultiHashMap<>(10);

        final TimeSeriesBlob[] blobs = this.blobs.incrementReferenceCounter(new ModifierDescriptor[]{modifierDescriptor});
        try {
            for (TimeSeriesBlob blob : blobs) {
                if (TimeSeriesViewUtils.isValidModifierType(regionConfig.getModifierTypes(), blob.getModifierDescriptor().getModType())) {
                    Ensemble ensembleMembers = blob.getEnsembleMembers();
                    // Variables are numbered across members and then groups. With two members and
                    // a group of three, the first member reads indices 0 to 2 and the second reads
                    // 3 to 5, which is why variableIndex is not reset per member.
                    int variableIndex = 0;
                    for (int i = 0, n = ensembleMembers.size(); i < n; i++) {
                        final EnsembleMember ensembleMember = ensembleMembers.get(i);
                        TimeSeriesGroup group = blob.getTimeSeriesGroup();
                        for (int j = 0, groupSize = group.size(); j < groupSize; j++, variableIndex++) {
                            TimeSeriesGroup singleGroup = group.get(j);
                            final byte[] bytes = this.blobs.getBytes(blob, variableIndex, eventDispatchThread);
                            TimeSeriesModifier timeSeriesModifier = unmarshallAndConvertModifier(
                                    regionConfig.getLocations(),
                                    regionConfig.getParameters(),
                                    blob, singleGroup, bytes);
                            if (timeSeriesModifier != null) {
                                Period timeWindow = timeSeriesModifier.getPeriod();
                                // The set is rebuilt from the single group and the blob's module
                                // instance, with the modifier's period made relative to
                                // systemTime.
                                TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(
                                        singleGroup,
                                        blob.getModuleInstanceId(),
                                        -1,
                                        regionConfig, timeWindow.toRelativePeriod(systemTime),
                                        false, false, timeSeriesSetBuilder);
                                if (timeSeriesSet != null) {
                                    map.add(timeSeriesSet, new Box<>(ensembleMember, timeSeriesModifier));
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            this.blobs.decrementReferenceCounter(blobs);
        }
        return map;
    }
}
