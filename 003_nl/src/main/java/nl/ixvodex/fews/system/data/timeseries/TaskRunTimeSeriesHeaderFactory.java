/*
 * Builds the time series headers of one system activity from a list of singular time series
 * groups. Each group passes through a chain of lookups: location, time series set, module run
 * descriptor and the external forecast times. A group is dropped as soon as one of these lookups
 * yields nothing. Each remaining group gets one header per forecast time, and the headers are
 * collected in a growing array that is trimmed at the end. The forecast-time lookup stores the
 * activity in a field that the blob filter reads, and setDisplayUnitsUsed must be called before
 * createTimeSeriesHeaders to affect the headers built.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Iterator;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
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
import nl.ixvodex.util.Filter;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.UniqueList;

class TaskRunTimeSeriesHeaderFactory {
    /**
     * Single sentinel element, so any group that is not an external forecast produces exactly one
     * header. The static array is shared by all calls, so callers must not write to it.
     */
    private static final long[] UNKNOWN_EXTERNAL_FORECAST_TIME = {Long.MIN_VALUE};

    private final TimeSeriesBlobs blobs;
    private final RegionConfig regionConfig;
    private final ModuleRunDescriptors moduleRunDescriptors;
    // set before iterating the blobs, read by neededBlobFilter
    private SystemActivityDescriptor neededSystemActivityDescriptor = null;
    /**
     * Read once per group inside createTimeSeriesHeaders.
     */
    private boolean displayUnitsUsed = false;
    /**
     * Compares by identity (==), not equals, against the field set in getExternalForecastTimes.
     * Concurrent calls on one instance would share that field.
     */
    private final Filter<TimeSeriesBlob> neededBlobFilter = blob -> blob.getSystemActivityDescriptor() == neededSystemActivityDescriptor;

    TaskRunTimeSeriesHeaderFactory(final TimeSeriesBlobs blobs, final RegionConfig regionConfig, final ModuleRunDescriptors moduleRunDescriptors) {
        this.blobs = blobs;
        this.regionConfig = regionConfig;
        this.moduleRunDescriptors = moduleRunDescriptors;
    }

    FewsTimeSeriesHeaders createTimeSeriesHeaders(final TimeSeriesGroup[] singularGroups,
                                                  final SystemActivityDescriptor systemActivityDescriptor,
                                                  final TimeSeriesBlob[] allSystemActivityBlobs,
                                                  final boolean localDatum) {

        final UniqueList<TimeSeriesSet> timeSeriesSetCache = new UniqueList<TimeSeriesSet>(10);
        int headerCount = 0;
        TimeSeriesSet lastTimeSeriesSet = null;
        // Starts at 100 slots, grows before each group's headers are written and is cut to the
        // exact count at the end. For example, three groups with one header each leave a length-3
        // array.
        FewsTimeSeriesHeader[] res = new FewsTimeSeriesHeader[100]; // will be resized if needed
        // Computed once from all of the activity's blobs and reused for every group's blob
        // iteration.
        final IntSet referencedTimeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(allSystemActivityBlobs);
        for (final TimeSeriesGroup timeSeriesGroup : singularGroups) {
            assert timeSeriesGroup.isSingular();
            if (timeSeriesGroup.isModifier())
                continue;
            // Groups whose location id is not in the region configuration are skipped and produce
            // no header.
            final Location location = regionConfig.getLocations().get(timeSeriesGroup.getLocationId());
            if (location == null)
                continue;
            final EnsembleMember ensembleMember = timeSeriesGroup.getEnsembleMember();
            final TimeSeriesSet timeSeriesSet = TimeSeriesViewUtils.getEveryLocationTimeSeriesSet(timeSeriesSetCache,
                    lastTimeSeriesSet,
                    regionConfig,
                    timeSeriesGroup,
                    ensembleMember,
                    RelativePeriod.NEVER,
                    location,
                    LocationRelation.NONE);
            if (timeSeriesSet == null)
                continue;
            // Only scalar or sample sets replace the remembered set passed to the next lookup;
            // other kinds leave the previous one in place.
            if (timeSeriesSet.isScalarOrSample())
                lastTimeSeriesSet = timeSeriesSet;
            // Non-simulated groups get NONE rather than null here, so only simulated groups with
            // no matching run on either lookup are skipped.
            final ModuleRunDescriptor moduleRunDescriptor = getModuleRunDescriptor(systemActivityDescriptor, timeSeriesGroup);
            if (moduleRunDescriptor == null)
                continue;

            // Example: blobs with start times t2, t1, t2 give {t1, t2}, so two headers. A group
            // with no matching blobs gets an empty array and adds no header.
            final long[] externalForecastTimes = getExternalForecastTimes(systemActivityDescriptor, timeSeriesGroup, referencedTimeSeriesGroups);
            res = (FewsTimeSeriesHeader[]) ObjectArrayUtils.ensureCapacity(res, headerCount + externalForecastTimes.length);

            final RatingCurveParameters ratingCurveParameters = timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE ?
                regionConfig.getParameters().getRatingCurveParameters() : RatingCurveParameters.NONE;
            // True only when the setter enabled display units and the parameter group has a
            // display unit conversion or the values are a rating curve.
            final boolean displayUnitUsed = displayUnitsUsed &&
                    (timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion() != null ||
                            timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE);
            assert timeSeriesSet.getLocationRelation() == LocationRelation.NONE;
            for (final long externalForecastTime : externalForecastTimes) {
                final ModuleInstanceDescriptors moduleInstanceDescriptors = timeSeriesSet.getModuleInstanceDescriptors();
                // Uses the set's first module instance descriptor, or NONE when the set has none.
                final ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors == ModuleInstanceDescriptors.NONE ?
                        ModuleInstanceDescriptor.NONE : (ModuleInstanceDescriptor) moduleInstanceDescriptors.get(0);
                final FewsTimeSeriesHeader header = new FewsTimeSeriesHeader(
                        timeSeriesSet,
                        ratingCurveParameters,
                        location,
                        location,
                        moduleInstanceDescriptor,
                        externalForecastTime,
                        systemActivityDescriptor,
                        moduleRunDescriptor,
                        ModuleRunDescriptor.NONE,
                        ensembleMember,
                        Period.ANY_TIME,
                        Period.ANY_TIME,
                        Period.NEVER,
                        Period.NEVER,
                        timeSeriesGroup,
                        null,
                        null,
                        null,
                        displayUnitUsed,
                        localDatum
                );
                // The array stores the copy bound to this single system activity descriptor, not
                // the header built just above.
                res[headerCount++] = header.createCopyNewSingleSystemActivityDescriptor(systemActivityDescriptor);
            }
        }
        // Skips the resize when the array is already exactly full.
        res = res.length != headerCount ? (FewsTimeSeriesHeader[])ObjectArrayUtils.resize(res, headerCount) : res;
        return new FewsTimeSeriesHeaders(res);
    }

    private ModuleRunDescriptor getModuleRunDescriptor(final SystemActivityDescriptor systemActivityDescriptor,
                                                       final TimeSeriesGroup timeSeriesGroup) {
        if (!timeSeriesGroup.getTimeSeriesType().isSimulated())
            return ModuleRunDescriptor.NONE;

        assert timeSeriesGroup.getModuleInstanceId() != null;
        // The result is used without a null check, so a simulated group's module instance id must
        // resolve in the region configuration.
        final ModuleInstanceDescriptor moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().get(timeSeriesGroup.getModuleInstanceId());
        // First tries the group's own ensemble members. If that finds nothing, it falls back to
        // the main ensemble only, and null from both makes the caller skip the group.
        final ModuleRunDescriptor res = moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(
                systemActivityDescriptor,
                moduleInstanceDescriptor.getIdOrPrefixedGroupId(),
                timeSeriesGroup.getEnsembleMembers());
        if (res != null)
            return res;
        return moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(
                systemActivityDescriptor,
                moduleInstanceDescriptor.getIdOrPrefixedGroupId(),
                Ensemble.ONLY_MAIN);
    }

    private long[] getExternalForecastTimes(final SystemActivityDescriptor systemActivityDescriptor,
                                            final TimeSeriesGroup timeSeriesGroup,
                                            final IntSet referencedTimeSeriesGroups) {
        if (timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING)
            return UNKNOWN_EXTERNAL_FORECAST_TIME;
        assert timeSeriesGroup.getIndex() != -1;
        final LongSet res = new LongSet(10);
        // Must be assigned before the iterator is created, because neededBlobFilter reads this
        // field while iterating.
        neededSystemActivityDescriptor = systemActivityDescriptor;
        final Iterator<TimeSeriesBlob> blobIterator = blobs.newToOldIterator(timeSeriesGroup, referencedTimeSeriesGroups, neededBlobFilter);
        while (blobIterator.hasNext()) {
            // The set removes duplicate start times, so the newest-to-oldest order of the blobs
            // does not affect the result.
            res.add(blobIterator.next().getExternalForecastingStartTime());
        }
        // Returns the shared empty array rather than a new one when no matching blob was found.
        return res.isEmpty() ? LongArrayUtils.EMPTY_ARRAY : res.toSortedArray();
    }


    public boolean isDisplayUnitsUsed() {
        return displayUnitsUsed;
    }

    public void setDisplayUnitsUsed(boolean displayUnitsUsed) {
        // Takes effect only for headers built by later calls to createTimeSeriesHeaders.
        this.displayUnitsUsed = displayUnitsUsed;
    }

}
