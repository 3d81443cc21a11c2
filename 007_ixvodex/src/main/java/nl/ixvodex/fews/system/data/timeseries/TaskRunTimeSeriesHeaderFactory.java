/*
 * Builds FewsTimeSeriesHeader objects for the time series keys found in the blobs of one system
 * activity and hands each to a consumer. createTimeSeriesHeaders collects the keys, resolves each
 * key's location and time series set from the region config, finds its module run descriptor and
 * its external forecast times, then emits one header per forecast time. The forecast times come
 * from a new-to-old scan of the shared blob store through one reused compound iterator. Its filter
 * reads three "needed" fields that getExternalForecastTimes sets just before each scan, so calls
 * on one instance must not overlap.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Iterator;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundSortedIterator;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;

class TaskRunTimeSeriesHeaderFactory {
    /**
     * Returned when the series type has no external forecast time, so the header loop in
     * createTimeSeriesHeaders still runs exactly once, with Long.MIN_VALUE as the forecast time;
     * the array is shared, so callers only iterate it.
     */
    private static final long[] UNKNOWN_EXTERNAL_FORECAST_TIME = {Long.MIN_VALUE};

    private final TimeSeriesBlobs blobs;
    private final RegionConfig regionConfig;
    private final TimeSeriesSet.Builder timeSeriesSetBuilder;
    private final ModuleRunDescriptors moduleRunDescriptors;

    /**
     * These three fields are the criteria read by isNeededBlob; they are null until the first scan
     * and are overwritten by getExternalForecastTimes before every scan.
     */
    private SystemActivityDescriptor neededSystemActivityDescriptor = null;
    private String neededModuleInstanceId = null;
    private EnsembleMember neededEnsembleMember = null;
    /**
     * Passed to the location and time series set lookups as their add-missing flag; when a lookup
     * still returns null, the key gets no header.
     */
    private boolean addMissingLocationsParametersQualifiersAndModuleInstances = false;
    private boolean displayUnitsUsed = false;

    /**
     * The lambda delegates to isNeededBlob, so every scan sees the needed fields as they are at
     * that moment rather than when the filter was made.
     */
    private final Predicate<TimeSeriesBlob, Error> neededBlobFilter = blob -> isNeededBlob(blob);
    /**
     * A single iterator, bound to the filter once, is handed to newToOldIterator on every scan
     * instead of allocating a new one per key.
     */
    private final CompoundSortedIterator recyclableIterator = new CompoundSortedIterator(neededBlobFilter);


    TaskRunTimeSeriesHeaderFactory(final TimeSeriesBlobs blobs, final RegionConfig regionConfig, final ModuleRunDescriptors moduleRunDescriptors) {
        this.blobs = blobs;
        this.regionConfig = regionConfig;
        // Created once from the region config's factory and reused for every time series set
        // lookup in createTimeSeriesHeaders.
        this.timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();
        this.moduleRunDescriptors = moduleRunDescriptors;
    }

    /**
     * Clears and refills the caller's timeSeriesKeys from the given blobs, then emits headers key
     * by key in key order. A key is skipped when its group is a modifier, or when it has no
     * location, no time series set or no module run descriptor. An exception from the consumer
     * propagates and stops the remaining keys.
     */
    void createTimeSeriesHeaders(final SystemActivityDescriptor systemActivityDescriptor, final TimeSeriesBlob[] timeSeriesBlobs,
                                 final boolean synchLevelsUsed, TimeSeriesKeys timeSeriesKeys, long creationDate,
                                  Consumer<FewsTimeSeriesHeader, Exception> consumer) throws Exception {
        // Scratch list shared by every set lookup in this call.
        final UniqueList uniqueList = new UniqueList(10);
        // timeSeriesKeys is a buffer owned by the caller; clearing it keeps keys from an earlier
        // call out of this one.
        timeSeriesKeys.clear();

        TimeSeriesBlob.findTimeSeriesKeys(timeSeriesBlobs, timeSeriesKeys);

        TimeSeriesSet sourceTimeSeriesSet = null;
        // The group ids present in these blobs, used to narrow the blob scan in
        // getExternalForecastTimes.
        final IntSet timeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(timeSeriesBlobs);

        for (int i = 0, n = timeSeriesKeys.size(); i < n; i++) {
            final TimeSeriesGroup timeSeriesGroup = timeSeriesKeys.getTimeSeriesGroup(i);
            assert timeSeriesGroup.isSingular();
            if (timeSeriesGroup.isModifier()) continue;

            final Location location = TimeSeriesSetGroupUtils.getLocation(
                    regionConfig.getLocations(), timeSeriesGroup.getLocationId(),
                    addMissingLocationsParametersQualifiersAndModuleInstances);
            if (location == null) continue;

            final EnsembleMember ensembleMember = timeSeriesKeys.getEnsembleMember(i);
            final TimeSeriesSet timeSeriesSet = TimeSeriesViewUtils.getEveryLocationTimeSeriesSet(
                    uniqueList, sourceTimeSeriesSet, regionConfig, timeSeriesGroup, timeSeriesKeys.getModuleInstanceId(i),
                    RelativePeriod.NEVER, location, LocationRelation.NONE,
                    addMissingLocationsParametersQualifiersAndModuleInstances, this.timeSeriesSetBuilder);
            if (timeSeriesSet == null) continue;

            // The latest scalar or sample set becomes the source set for the following lookups;
            // sets of other value types leave it unchanged.
            if (timeSeriesSet.isScalarOrSample()) sourceTimeSeriesSet = timeSeriesSet;

            final ModuleInstanceDescriptors moduleInstanceDescriptors = timeSeriesSet.getModuleInstanceDescriptors();
            // Only the first module instance descriptor of the set is used; a set without
            // descriptors maps to ModuleInstanceDescriptor.NONE.
            final ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors == ModuleInstanceDescriptors.NONE
                    ? ModuleInstanceDescriptor.NONE : moduleInstanceDescriptors.get(0);

            final ModuleRunDescriptor moduleRunDescriptor = getModuleRunDescriptor(systemActivityDescriptor, timeSeriesGroup, moduleInstanceDescriptor, timeSeriesKeys.getEnsembleMember(i));
            if (moduleRunDescriptor == null) continue;

            // For example, blobs with three distinct forecast start times give three headers for
            // this key, and an empty array gives none.
            final long[] externalForecastTimes = getExternalForecastTimes(systemActivityDescriptor, timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, timeSeriesGroups);

            final RatingCurveParameters ratingCurveParameters = timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE
                    ? regionConfig.getParameters().getRatingCurveParameters() : RatingCurveParameters.NONE;
            final Parameter chainageParameter = timeSeriesSet.getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE
                    ? regionConfig.getParameters().getChainageParameter() : Parameter.NONE;
            // True only when display units are switched on and the set, with its rating curve
            // parameters, supports a conversion.
            final boolean displayUnitConversionAvailable = displayUnitsUsed && TimeSeriesViewUtils.isDisplayUnitConversionAvailable(timeSeriesSet, ratingCurveParameters);

            assert timeSeriesSet.getLocationRelation() == LocationRelation.NONE;
            for (final long externalForecastTime : externalForecastTimes) {
                final FewsTimeSeriesHeader header = new FewsTimeSeriesHeader(
                        timeSeriesSet, ratingCurveParameters, chainageParameter, location, location,
                        moduleInstanceDescriptor, externalForecastTime,
                        systemActivityDescriptor, moduleRunDescriptor, ModuleRunDescriptor.NONE, ensembleMember, Period.ANY_TIME,
                        Period.ANY_TIME, Period.NEVER, Period.NEVER, displayUnitConversionAvailable,
                        synchLevelsUsed, creationDate);
                header.setResolvedTimeSeriesGroup(Integer.MAX_VALUE, timeSeriesGroup);
                // The consumer gets the result of createCopyNewSingleSystemActivityDescriptor for
                // this run's system activity, not the header built above.
                consumer.accept(header.createCopyNewSingleSystemActivityDescriptor(systemActivityDescriptor));
            }
        }
    }

    /**
     * Returns NONE when the group needs no module run. Otherwise it looks up the descriptor by
     * module instance id or prefixed group id for this key's ensemble member, then falls back to
     * the main ensemble only. A null result from both lookups makes the caller skip the key.
     */
    private ModuleRunDescriptor getModuleRunDescriptor(SystemActivityDescriptor systemActivityDescriptor, TimeSeriesGroup timeSeriesGroup, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember) {
        if (!timeSeriesGroup.isModuleRunRequired()) return ModuleRunDescriptor.NONE;
        final ModuleRunDescriptor runDescriptor =
                moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(
                        systemActivityDescriptor, moduleInstanceDescriptor.getIdOrPrefixedGroupId(), ensembleMember.asList());
        if (runDescriptor != null) return runDescriptor;
        return moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(
                systemActivityDescriptor, moduleInstanceDescriptor.getIdOrPrefixedGroupId(), Ensemble.ONLY_MAIN);
    }

    private long[] getExternalForecastTimes(final SystemActivityDescriptor systemActivityDescriptor,
                                            final TimeSeriesGroup timeSeriesGroup,
                                            final ModuleInstanceDescriptor moduleInstanceDescriptor,
                                            final EnsembleMember ensembleMember,
                                            final IntSet timeSeriesGroups) {
        if (!timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()) return UNKNOWN_EXTERNAL_FORECAST_TIME;

        assert timeSeriesGroup.isResolved();
        final TimeSet timeSet = new TimeSet(10);
        // The needed fields must be set before newToOldIterator is called, because the filter
        // reads them while the iterator advances.
        this.neededSystemActivityDescriptor = systemActivityDescriptor;
        this.neededModuleInstanceId = moduleInstanceDescriptor.getPersistentId();
        this.neededEnsembleMember = ensembleMember;
        for (final Iterator<TimeSeriesBlob> iterator = blobs.newToOldIterator(timeSeriesGroup, timeSeriesGroups, recyclableIterator); iterator.hasNext(); ) {
            timeSet.add(iterator.next().getExternalForecastingStartTime());
        }
        // An empty array rather than the unknown marker, so a key that needs forecast times but
        // has no matching blob yields no header.
        if (timeSet.isEmpty()) return Clasz.longs.emptyArray();
        return timeSet.toSortedArray();
    }

    public boolean isDisplayUnitsUsed() {
        return displayUnitsUsed;
    }

    /**
     * Only affects headers built by later calls to createTimeSeriesHeaders.
     */
    public void setDisplayUnitsUsed(final boolean displayUnitsUsed) {
        this.displayUnitsUsed = displayUnitsUsed;
    }

    public boolean isAddMissingLocationsParametersQualifiersAndModuleInstances() {
        return addMissingLocationsParametersQualifiersAndModuleInstances;
    }

    public void setAddMissingLocationsParametersQualifiersAndModuleInstances(
            final boolean addMissingLocationsParametersQualifiersAndModuleInstances) {
        this.addMissingLocationsParametersQualifiersAndModuleInstances = addMissingLocationsParametersQualifiersAndModuleInstances;
    }

    /**
     * A blob matches only when its system activity descriptor and module instance id are the same
     * references as the needed ones and its ensemble members contain the needed member.
     */
    private boolean isNeededBlob(final TimeSeriesBlob blob) throws Error {
        if (blob.getSystemActivityDescriptor() != neededSystemActivityDescriptor) return false;
        if (blob.getModuleInstanceId() != neededModuleInstanceId) return false;
        return blob.getEnsembleMembers().contains(neededEnsembleMember);
    }
}
