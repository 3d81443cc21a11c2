/*
 * Builds and decorates time series for a view over the region configuration and a blob store.
 * Modifier blobs found for a series are decoded and applied onto its values. Headers receive
 * threshold value sets, with rating-curve dependent ones resolved by a single batched read, and
 * extreme-value validation limits. Modifier descriptors can be listed for headers or time series
 * sets. The modifier paths share the neededBlobs scratch buffer, which findNeededBlobs fills and
 * which each caller consumes right after the call, before the next search reuses it.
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
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesView {

    private static final Logger log = LogManager.getLogger();

    /**
     * When false, both applyModifiers overloads return without touching the series, and
     * getModifierDescriptors for headers asserts it is true.
     */
    private boolean modifiersVisible = true;
    /**
     * Off by default, so addValidationRules does nothing unless this is switched on.
     */
    private boolean extremeValuesValidationLimitsVisible = false;
    /**
     * Passed to ThresholdValueSets.getApplicable to choose among the threshold groups of a header.
     */
    private ThresholdGroupList selectedThresholdGroups;

    /**
     * Scratch array holding the blobs found by the last findNeededBlobs call; only the first
     * neededBlobsSize entries count, and every consumer loops over exactly that range.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;

    private final TimeSeriesBlobs blobs;

    private final TimeSeriesHeaderFactory headerFactory;
    private final RegionConfig regionConfig;

    /**
     * Carried between ThreadUtils.checkInterrupted calls, each of which returns the value to pass
     * next; it starts at Long.MIN_VALUE.
     */
    private long checkInterruptedTime = Long.MIN_VALUE;

    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    /**
     * Reference time: compared with modifier valid times, used to pick the rating curve, and
     * passed when resolving threshold values.
     */
    private final long systemTime;
    /**
     * Null until set; passed as the period to ThresholdValueSets.getApplicable and
     * ValidationRuleSets.getAll.
     */
    private Period geometryAndRelationPeriod = null;
    /**
     * Captured once when the view is constructed, so it reflects the constructing thread, not the
     * thread that later calls getBytes.
     */
    private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();


    /**
     * Gathers only the series whose flag source is missing, allocating the collection lazily so
     * nothing is created when none qualify, and validates just that subset through
     * privateValidate.
     */
    private void addMissingFlagSources(TimeSeriesArrays<FewsTimeSeriesHeader> series, TimeSeriesArray<FewsTimeSeriesHeader> lastSuccessfulModuleRunSeries) throws Exception {
        TimeSeriesArrays<FewsTimeSeriesHeader> flagSourceMissingSeries = null;
        for (int si = 0, k = series.size(); si < k; si++) {
            TimeSeriesArray<FewsTimeSeriesHeader> flaggedSeries = series.get(si);
            if (flaggedSeries.isFlagSourceMissing()) {
                if (flagSourceMissingSeries == null)
                    flagSourceMissingSeries = new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, series.size());
                flagSourceMissingSeries.add(flaggedSeries);
            }
        }
        // Nothing flagged, so validation is skipped entirely.
        if (flagSourceMissingSeries == null)
            return;
        privateValidate(flagSourceMissingSeries, false, true, lastSuccessfulModuleRunSeries);
    }

    /**
     * Attaches a resolved ThresholdValueSet to each header, or null when none applies. Thresholds
     * that need no rating curve are resolved at once; rating-curve dependent ones are queued in
     * two parallel lists and resolved after one read of all queued curves.
     */
    private void addThresholdValueSetsToHeaders(FewsTimeSeriesHeaders headers) throws DataStoreException {
        ThresholdValueSets thresholdValueSets = regionConfig.getThresholdValueSets();
        boolean displayUnitsUsed = headerFactory.isDisplayUnitsUsed();
        // Display units are off only while rating curve read headers are built, and the finally
        // block restores them even when an exception escapes; the resolved sets still receive the
        // original flag.
        headerFactory.setDisplayUnitsUsed(false);
        FewsTimeSeriesHeaders readHeaders = null;
        FewsTimeSeriesHeaders headersToSetThresholdValue = null;
        try {
            // Single-slot container reused for every header; it is cleared before each
            // createReadRatingCurvesHeader call so an earlier result cannot leak into the next
            // header.
            FewsTimeSeriesHeaders readHeader = new FewsTimeSeriesHeaders(1);
            for (int i = 0, k = headers.size(); i < k; i++) {
                FewsTimeSeriesHeader applyToHeader = headers.get(i);
                // Headers that are rating curves themselves keep whatever threshold value set they
                // already carry.
                if (applyToHeader.getTimeSeriesSet().getValueType() == TimeSeriesValueType.RATING_CURVE)
                    continue;
                ThresholdValueSet thresholdValueSet = thresholdValueSets.getApplicable(applyToHeader, selectedThresholdGroups, geometryAndRelationPeriod);
                if (thresholdValueSet == null) {
                    applyToHeader.setThresholdValueSet(null);
                    continue;
                }
                if (!thresholdValueSet.needsRatingCurveForParameter(applyToHeader.getParameter())) {
                    applyToHeader.setThresholdValueSet(thresholdValueSet.createResolvedThresholdValueSet(applyToHeader.getParameter(), applyToHeader.getLocation(), systemTime, displayUnitsUsed, isLocalDatum()));
                } else {
                    // Check if a rating curve is available
                    Location location = thresholdValueSet.getRatingCurveLocation() == Location.NONE ? applyToHeader.getLocation() : thresholdValueSet.getRatingCurveLocation();
                    readHeader.clear();
                    headerFactory.createReadRatingCurvesHeader(location, thresholdValueSet.getRatingCurveQualifierSet(), readHeader::add);
                    // No read header means no rating curve can be read for the location, so the
                    // threshold set is cleared rather than left unresolved.
                    if (readHeader.isEmpty()) {
                        if (log.isDebugEnabled())
                            log.debug("Cannot calculate threshold values because rating curve for location " + location + " is missing.");
                        applyToHeader.setThresholdValueSet(null);
                    } else {
                        // Collect the rating curve headers so all rating curves are read in one call afterwards

                        applyToHeader.setThresholdValueSet(thresholdValueSet);
                        // Both lists are allocated on the first queued header, with room for every
                        // header; index i of readHeaders always pairs with index i of
                        // headersToSetThresholdValue.
                        if (readHeaders == null) {
                            readHeaders = new FewsTimeSeriesHeaders(headers.size());
                            headersToSetThresholdValue = new FewsTimeSeriesHeaders(headers.size());
                        }
                        readHeaders.add(readHeader.get(0));
                        headersToSetThresholdValue.add(applyToHeader);
                    }

                }
            }
        } finally {
            headerFactory.setDisplayUnitsUsed(displayUnitsUsed);
        }
        // Nothing was queued, so no rating curve read is needed.
        if (readHeaders == null)
            return;
        // One read covers all queued curves; results are matched by position, which the assert on
        // header identity checks.
        TimeSeriesArrays<FewsTimeSeriesHeader> readRatingCurves = read(readHeaders);
        for (int i = 0, k = headersToSetThresholdValue.size(); i < k; i++) {
            FewsTimeSeriesHeader header = headersToSetThresholdValue.get(i);
            ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
            assert thresholdValueSet != null;
            TimeSeriesArray<FewsTimeSeriesHeader> readRatingCurve = readRatingCurves.get(i);
            assert readRatingCurve.getHeader() == readHeaders.get(i);
            if (readRatingCurve.isEmpty()) {
                if (log.isDebugEnabled())
                    log.debug("Cannot calculate threshold values because rating curve for " + readRatingCurve.getHeader().getLocationId() + " is empty.");
                header.setThresholdValueSet(null);
                continue;
            }
            // Picks the curve valid at systemTime, else the first one after it. Example: curves
            // starting at 10 and 20 with systemTime 15 give the curve at 10; with systemTime 5
            // nothing lies at or before, so the curve at 10 is taken as the first after.
            int ratingCurveIndex = readRatingCurve.lastIndexBeforeOrAtTime(systemTime);
            if (ratingCurveIndex == -1)
                ratingCurveIndex = readRatingCurve.firstIndexAfterTime(systemTime);
            assert ratingCurveIndex != -1;
            RatingCurve ratingCurve = readRatingCurve.getRatingCurve(ratingCurveIndex);
            // Lets a long batch react to thread interruption between resolutions.
            checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
            // Replaces the unresolved set stored on the header in the first loop with one resolved
            // against the chosen curve.
            header.setThresholdValueSet(thresholdValueSet.createResolvedThresholdValueSet(ratingCurve, header.getParameter(), header.getLocation(), systemTime, displayUnitsUsed, isLocalDatum()));
        }
    }

    /**
     * Skips headers without a module instance; because each rule set with non-null limits
     * overwrites the header's limits, the last such set in the returned array wins.
     */
    private void addValidationRules(FewsTimeSeriesHeader applyToHeader) {
        if (!extremeValuesValidationLimitsVisible)
            return;
        if (applyToHeader.getModuleInstanceDescriptor() == ModuleInstanceDescriptor.NONE)
            return;
        ValidationRuleSet[] validationRuleSets = regionConfig.getValidationRuleSets().getAll(applyToHeader, geometryAndRelationPeriod);
        for (ValidationRuleSet validationRuleSet : validationRuleSets) {
            ExtremeValuesValidationLimits extremeValuesValidationLimits = validationRuleSet.getExtremeValuesValidationLimits();
            if (extremeValuesValidationLimits != null)
                applyToHeader.setExtremeValuesValidationLimits(extremeValuesValidationLimits);
        }
    }

    private void applyModifiers(final TimeSeriesArray<FewsTimeSeriesHeader> series, final Location location, CharSequence qualifierSetId,
                                final RowIdSet requiredRowIds, final IntSet timeSeriesGroups) throws DataStoreException {
        if (!modifiersVisible)
            return;
        TimeSeriesGroup timeSeriesGroup = series.getHeader().getResolvedTimeSeriesGroups();
        if (timeSeriesGroup == null)
            return;
        for (int i = 0, k = timeSeriesGroup.size(); i < k; i++) {
            TimeSeriesGroup modifierGroup = timeSeriesGroup.get(i);
            // Only modifier groups for exactly this location, compared by persistent id, and this
            // qualifier set are applied, each through the overload below in group order.
            if (modifierGroup.isModifier() && modifierGroup.getLocationIdSequence() == location.getPersistentId() && ObjectUtils.equals(modifierGroup.getQualifierSetId(), qualifierSetId))
                applyModifiers(series, requiredRowIds, timeSeriesGroups, modifierGroup);
        }
    }

    private void applyModifiers(TimeSeriesArray<FewsTimeSeriesHeader> series, RowIdSet requiredRowIds, IntSet timeSeriesGroups, TimeSeriesGroup modifierGroup) throws DataStoreException {
        if (modifierGroup == null)
            return;
        if (!modifiersVisible)
            return;
        // In ADDED_BY_SPECIFIC_TASK_RUN view mode no modifiers are applied.
        if (headerFactory.getViewMode() == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN)
            return;
        assert modifiersVisible;

        FewsTimeSeriesHeader header = series.getHeader();
        assert modifierGroup.isResolved();
        assert modifierGroup.isSingular();

        ModuleInstanceDescriptor moduleInstanceDescriptor = getModuleInstanceDescriptor(modifierGroup, header);
        // Ensemble modifier groups follow the header's member; other groups read the main member.
        EnsembleMember member = modifierGroup.isEnsemble() ? header.getEnsembleMember() : EnsembleMember.MAIN;

        // Unlike getModifierDescriptors, the cycle period here is Period.NEVER; the result lands
        // in neededBlobs and neededBlobsSize.
        findNeededBlobs(requiredRowIds, timeSeriesGroups, modifierGroup,
                moduleInstanceDescriptor, member,
                header.getStoredViewPeriod(),
                Period.NEVER,
                SystemActivityDescriptor.NONE,
                ModuleRunDescriptor.NONE,
                header.getExternalForecastTime(),
                null,
                header.getTimeSeriesSet().getReadWriteMode());
        if (neededBlobsSize == 0)
            return;

        // Rating curves get the found blobs in forward order and are then trimmed to the wanted
        // period using the factory's maximum view period; other series get the blobs from the last
        // found to the first, with no trimming.
        if (series.getType() == TimeSeriesArray.Type.RATING_CURVE) {
            // Rating curves: apply the modifiers in forward order and shrink to the wanted period afterwards
            for (int i = 0, k = neededBlobsSize; i < k; i++)
                applyModifier(series, neededBlobs[i], modifierGroup, member);

            TimeSeriesViewUtils.remainWantedPeriod(series, header, headerFactory.getMaximumViewPeriod());
        } else
            for (int i = neededBlobsSize - 1; i >= 0; i--)
                applyModifier(series, neededBlobs[i], modifierGroup, member);
    }

    /**
     * Swaps the header's module instance for its simulated historical or simulated forecast
     * counterpart when the modifier group and the header carry opposite simulated types. Example:
     * a SIMULATED_HISTORICAL group on a SIMULATED_FORECASTING header uses
     * getSimulatedHistoricalModuleInstanceDescriptor; any other pairing keeps the header's own
     * descriptor.
     */
    private static ModuleInstanceDescriptor getModuleInstanceDescriptor(TimeSeriesGroup modifierGroup, FewsTimeSeriesHeader header) {
        ModuleInstanceDescriptor moduleInstanceDescriptor;
        if ((modifierGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL && header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING))
            moduleInstanceDescriptor = header.getModuleInstanceDescriptor().getSimulatedHistoricalModuleInstanceDescriptor();
        else if ((modifierGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING && header.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL))
            moduleInstanceDescriptor = header.getModuleInstanceDescriptor().getSimulatedForecastModuleInstanceDescriptor();
        else
            moduleInstanceDescriptor = header.getModuleInstanceDescriptor();
        return moduleInstanceDescriptor;
    }

    /**
     * Decodes one modifier blob and applies it to the series. It returns quietly when the
     * descriptor fails canModifierBeApplied, the modifier type does not apply to the header's
     * ensemble, the slot holds no bytes, or decoding yields null.
     */
    private void applyModifier(TimeSeriesArray<FewsTimeSeriesHeader> series, TimeSeriesBlob modifierBlob, TimeSeriesGroup modifierGroup, EnsembleMember member)
            throws DataStoreException {
        ModifierDescriptor modifierDescriptor = modifierBlob.getModifierDescriptor();
        assert modifierDescriptor != null;
        if (!canModifierBeApplied(modifierDescriptor)) {
            return;
        }

        assert modifierDescriptor != ModifierDescriptor.NONE;
        assert modifierDescriptor.isEnabled();
        assert modifierDescriptor.isVisible();

        String modifierTypeId = modifierDescriptor.getModType();
        ModifierTypes modifierTypes = regionConfig.getModifierTypes();
        assert modifierTypes.getModifierType(modifierTypeId) != null || modifierTypes.isUndefined();
        FewsTimeSeriesHeader header = series.getHeader();
        if (!modifierTypes.applyToEnsemble(modifierTypes.getModifierType(modifierDescriptor.getModType()), header.getEnsembleId()))
            return;
        // The slot selects this group's and member's data within the blob.
        int slot = modifierBlob.getIndex(modifierGroup, member);

        long startTime = System.nanoTime();
        // Timed so logDataStoreAccessTime can attribute the read to the running task run.
        byte[] buffer = blobs.getBytes(modifierBlob, slot, eventDispatchThread);
        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, startTime);

        if (buffer == null)
            return; // Empty slots

        TimeSeriesModifier timeSeriesModifier = modifierBlob.toTimeSeriesModifier(modifierGroup, header.getTimeStep(), series.getRequiredGeometry(), buffer);
        if (timeSeriesModifier == null)
            return;

        // Starts at the stored view period end. Example: end 100, valid time 50, systemTime 60 and
        // no external forecast time cap it to 50; if the modifier type has no valid date, the next
        // step resets it to 100.
        long endTimeToApplyModifier = header.getStoredViewPeriod().getEndTime();

        // A modifier whose valid time has passed is applied up to its valid time, unless an external forecast time is set
        if (modifierBlob.getModifierDescriptor().getValidTime() < systemTime && header.getExternalForecastTime() == Long.MIN_VALUE)
            endTimeToApplyModifier = Math.min(endTimeToApplyModifier, modifierBlob.getModifierDescriptor().getValidTime());

        // The reset only takes effect when a valid time other than Long.MAX_VALUE is set and the
        // type has no valid date; with Long.MAX_VALUE the cap above never triggers anyway.
        boolean validTimeRelevantForModifierType = modifierBlob.getModifierDescriptor().getValidTime() == Long.MAX_VALUE || modifierTypes.hasValidDate(modifierBlob.getModifierDescriptor().getModType());
        if (!validTimeRelevantForModifierType)
            // The valid time does not limit this modifier type, apply it up to the end of the stored view period
            endTimeToApplyModifier = header.getStoredViewPeriod().getEndTime();


        if (log.isDebugEnabled()) {
            log.debug("Modifier of type " + modifierBlob.getModifierDescriptor().getModType() + " with name " + modifierBlob.getModifierDescriptor().getName() + " created at:" + (new Date(modifierBlob.getModifierDescriptor().getCreationTime())) + " enable:" + modifierBlob.getModifierDescriptor().isEnabled() + " visible:" + modifierBlob.getModifierDescriptor().isVisible() + " will be applied");
        }
        // The irregular stored view period, when set, replaces the view period as the window
        // handed to applyTo.
        timeSeriesModifier.applyTo(series, header.getIrregularTimeStepStoredViewPeriod() != Period.NEVER ? header.getIrregularTimeStepStoredViewPeriod() : header.getViewPeriod(), endTimeToApplyModifier);

        // Inside a task run, the applied blob is registered with the archive metadata builder of
        // that run.
        if (runningTaskRunDescriptor != TaskRunDescriptor.NONE) {
            runningTaskRunDescriptor.getRunTime().getArchiveMetaDataBuilder().addTimeSeriesBlob(modifierBlob);
        }
    }

    /**
     * Checks run in order. Disabled, invisible, deleted or replaced modifiers are rejected first,
     * then synch level 5 or a creator activity of type SO accepts the modifier. Otherwise the user
     * must match: inside a task run, that run must be an IFD activity and its task user id must
     * equal the modifier's. Outside one, the local display name, cut by TextUtils.leftUtf to 30,
     * is compared.
     */
    private boolean canModifierBeApplied(ModifierDescriptor modifierDescriptor) {
        if (!modifierDescriptor.isEnabled()) {
            return false;
        }
        if (!modifierDescriptor.isVisible()) {
            return false;
        }
        if (modifierDescriptor.isDeleted()) {
            return false;
        }
        if (modifierDescriptor.getReplacedByModifierDescriptor() != null) {
            return false;
        }
        if (modifierDescriptor.getSynchLevel() == 5) {
            return true;
        }
        if (creatorSystemActivityDescriptor.getType() == SystemActivityType.SO) {
            return true;
        }
        // Check for user
        if (runningTaskRunDescriptor != null && runningTaskRunDescriptor != TaskRunDescriptor.NONE) {
            if (runningTaskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.IFD) {
                return false;
            }
            return TextUtils.equals(runningTaskRunDescriptor.getTaskDescriptor().getTaskProperties().getUserId(), modifierDescriptor.getUserId());
        }
        return TextUtils.equals(TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30), modifierDescriptor.getUserId());
    }

    /**
     * Collects the distinct descriptors of modifier blobs relevant to the headers. It runs the
     * same blob search as applyModifiers for every modifier group, but with each header's last
     * available cycle period; the HashSet drops descriptors shared between headers or groups.
     */
    public ModifierDescriptor[] getModifierDescriptors(FewsTimeSeriesHeaders headers) throws DataStoreException {
        assert modifiersVisible;

        // Gives each header an ensemble member before the queries are built and before
        // getEnsembleMember is read below.
        headers.forEach(TimeSeriesViewUtils::addEnsembleMemberIfNotSet);

        TimeSeriesQueries requestQueries = TimeSeriesViewUtils.getModifierQueries(headers);
        // Returns before any reference is taken, so nothing needs releasing on this path.
        if (requestQueries == TimeSeriesQueries.NONE)
            return ModifierDescriptor.clasz.emptyArray();


        long startTime = System.nanoTime();
        // The returned blobs stay referenced until the finally block releases them, covering the
        // whole search.
        TimeSeriesBlob[] blobs = this.blobs.incrementReferenceCounter(requestQueries);
        try {
            // Always release reference
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, startTime);

            if (blobs.length == 0)
                return ModifierDescriptor.clasz.emptyArray();

            TimeSeriesBlob[] enabledBlobs = TimeSeriesBlob.remainEnabledModifiers(blobs);
            if (enabledBlobs.length == 0)
                return ModifierDescriptor.clasz.emptyArray();

            // Required rows come only from enabled modifier blobs, while the group ids come from
            // all returned blobs.
            RowIdSet requiredRows = TimeSeriesBlob.getRowIdSet(enabledBlobs);
            IntSet requiredTimeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(blobs);

            Set<ModifierDescriptor> modifierDescriptors = new HashSet<ModifierDescriptor>();

            for (int i = 0, k = headers.size(); i < k; i++) {
                FewsTimeSeriesHeader header = headers.get(i);
                TimeSeriesGroup timeSeriesGroup = header.getResolvedTimeSeriesGroups();
                if (timeSeriesGroup == null)
                    continue;
                for (int ti = 0, ts = timeSeriesGroup.size(); ti < ts; ti++) {
                    TimeSeriesGroup modifierGroup = timeSeriesGroup.get(ti);
                    if (!modifierGroup.isModifier())
                        continue;
                    ModuleInstanceDescriptor moduleInstanceDescriptor = getModuleInstanceDescriptor(modifierGroup, header);
                    EnsembleMember ensembleMember = modifierGroup.isEnsemble() ? header.getEnsembleMember() : EnsembleMember.MAIN;
                    findNeededBlobs(requiredRows, requiredTimeSeriesGroups, modifierGroup,
                            moduleInstanceDescriptor,
                            ensembleMember,
                            header.getStoredViewPeriod(),
                            header.getLastAvailableCyclePeriod(),
                            SystemActivityDescriptor.NONE,
                            ModuleRunDescriptor.NONE, header.getExternalForecastTime(), null, header.getTimeSeriesSet().getReadWriteMode());
                    // Copies the found descriptors right after each search, before the next
                    // findNeededBlobs call reuses neededBlobs.
                    addNeededModifiers(modifierDescriptors);
                }
            }

            return ModifierDescriptor.clasz.newArrayFrom(modifierDescriptors);
        } finally {
            this.blobs.decrementReferenceCounter(blobs);
        }

    }

    private void addNeededModifiers(Set<ModifierDescriptor> modifierDescriptors) {
        for (int i = 0, k = neededBlobsSize; i < k; i++) {
            ModifierDescriptor modifierDescriptor = neededBlobs[i].getModifierDescriptor();
            assert modifierDescriptor != ModifierDescriptor.NONE;
            assert regionConfig.getModifierTypes().getModifierType(modifierDescriptor.getModType()) != null || regionConfig.getModifierTypes().isUndefined();
            modifierDescriptors.add(modifierDescriptor);
        }
    }

    /**
     * Lists descriptors of every blob matched by the modifier queries for the sets, without the
     * enabled, visibility or user filters used when applying; duplicates collapse in the set.
     */
    public ModifierDescriptor[] getModifierDescriptors(TimeSeriesSets timeSeriesSets) throws DataStoreException {
        Arguments.require.notNull(timeSeriesSets);

        TimeSeriesQueries requestQueries = TimeSeriesViewUtils.getModifierQueries(timeSeriesSets, blobs, geometryAndRelationPeriod, runningTaskRunDescriptor, regionConfig.getModuleInstanceDescriptors());
        Set<ModifierDescriptor> modifierDescriptors = new HashSet<ModifierDescriptor>();

        // The local array shadows the blobs field, so the store is reached through this.blobs both
        // here and in the finally block.
        TimeSeriesBlob[] blobs = this.blobs.incrementReferenceCounter(requestQueries);
        try {
            for (TimeSeriesBlob modifierBlob : blobs) {
                ModifierDescriptor modifierDescriptor = modifierBlob.getModifierDescriptor();
                assert modifierDescriptor != ModifierDescriptor.NONE;
                modifierDescriptors.add(modifierDescriptor);
            }
        } finally {
            this.blobs.decrementReferenceCounter(blobs);
        }
        return ModifierDescriptor.clasz.newArrayFrom(modifierDescriptors);
    }
}
