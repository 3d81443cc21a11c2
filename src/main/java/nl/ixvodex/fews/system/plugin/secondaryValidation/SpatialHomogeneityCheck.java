/*
 * Flags observed values in validating time series that differ too much from an inverse-distance
 * estimate built from other locations. run turns the configuration into a
 * SpatialHomogeneityCheckParameters object holding sorted threshold criteria, variable maps and
 * the union of output times. The check then builds an inverse-distance index map from input points
 * to validating points, drops self-pairs, normalises the map, and at each time compares every
 * validating value with its estimate. Matching criteria set doubtful or unreliable flags and
 * collect log entries. After the time loop each criterion logs a summary and its updated series
 * are written back.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.LogEventGroup;
import nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexType;
import nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexType;
import nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexTypeChoice;
import nl.ixvodex.fews.castor.types.FlagEnumStringType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.SecondaryValidationLoggerInfo;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no instance state; every call passes the shared parameters object, index maps and buffers
 * explicitly.
 */
final class SpatialHomogeneityCheck {

    /**
     * Also passed into each criterion's SecondaryValidationLoggerInfo, so criterion messages go
     * through this logger too.
     */
    private static final Logger log = LogManager.getLogger(SpatialHomogeneityCheck.class);

    /**
     * Plain, unweighted mean of the source values that map to each destination index; the map's
     * weights are ignored. For example, entries 0->0 and 1->0 with values [2, 4] give mean 3 at
     * index 0.
     */
    public static float[] meanSkipNaN(final IndexMap indexMap, final float[] values) {
        // Result length comes from the highest destination index, so destinations with no entries
        // still get a slot.
        final int size = indexMap.getMaxDstIndex() + 1;
        final float[] meanBuffer = new float[size];
        final int[] count = new int[size];
        final int n = indexMap.size();
        for (int i = 0; i < n; i++) {
            final float value = values[indexMap.getSrcIndex(i)];
            // A NaN source value is left out of both the sum and the count, so it neither lowers
            // the mean nor makes it NaN.
            if (!Float.isNaN(value)) {
                final int dstIndex = indexMap.getDstIndex(i);
                meanBuffer[dstIndex] += value;
                count[dstIndex]++;
            }
        }
        // A destination whose sources are all NaN, or that has no entries at all, gets NaN instead
        // of a divide-by-zero result.
        for (int i = 0; i < size; i++)
            meanBuffer[i] = count[i] == 0 ? Float.NaN : meanBuffer[i] / count[i];
        return meanBuffer;
    }

    /**
     * Root-mean-square deviation of each destination's source values about their unweighted mean,
     * which works as a population standard deviation. It is used as the reference for relative
     * thresholds.
     */
    public static float[] meanErrorSkipNaN(final IndexMap indexMap, final float[] values) {
        final int size = indexMap.getMaxDstIndex() + 1;
        final float[] meanSkipNaN = meanSkipNaN(indexMap, values);
        final float[] meanErrorSkipNaN = new float[size];
        final int[] count = new int[size];
        final int n = indexMap.size();
        for (int i = 0; i < n; i++) {
            final int dstIndex = indexMap.getDstIndex(i);
            // When the mean is NaN every deviation for that destination is NaN as well, so all of
            // them are skipped and the result ends up NaN.
            final float value = values[indexMap.getSrcIndex(i)] - meanSkipNaN[dstIndex];
            if (!Float.isNaN(value)) {
                meanErrorSkipNaN[dstIndex] += value * value;
                count[dstIndex]++;
            }
        }
        for (int i = 0; i < size; i++)
            meanErrorSkipNaN[i] = count[i] == 0 ? Float.NaN : (float) Math.sqrt(meanErrorSkipNaN[i] / count[i]);
        return meanErrorSkipNaN;
    }

    /**
     * Walks the criteria in the order of the sorted array and applies the first matching criterion
     * that updates flags. Criteria that only log record the event and let the loop go on to later
     * criteria.
     */
    private static void updateFlags(final SpatialHomogeneityCheckParameters spatialHomogeneityCheckParameters,
                                    final byte flag, final long time, final String validatingVariableId, final TimeSeriesArray obsTimeSeriesArray,
                                    final int obsClosestTimeIndexWithinTolerance, final float error, final float meanError) {
        final int thresholdCriterionCount = spatialHomogeneityCheckParameters.getThresholdCriterionCount();
        final boolean alreadyDoubtful = TimeSeriesArray.isDoubtful(flag);
        for (int i = 0; i < thresholdCriterionCount; i++) {
            final SpatialHomogeneityCheckThresholdCriterion thresholdCriterion = spatialHomogeneityCheckParameters
                    .getThresholdCriterion(i);
            // When the value is already doubtful, the loop ends at the first criterion whose
            // output is doubtful, and no later criteria are looked at for this value.
            if (alreadyDoubtful && !thresholdCriterion.isOutputFlagUnreliable()) {
                // original flag is already doubtful so a doubtful criterion won't change the
                // flag
                break;
            }
            // A criterion matches when the error passes its absolute limit, or passes its relative
            // limit measured against the mean error of the value's support points.
            if (thresholdCriterion.exceedsAbsolute(error)
                    || thresholdCriterion.exceedsRelative(error, meanError)) {
                final ComparisonCheckOutput loggingCheckOutput = thresholdCriterion
                        .getLoggingCheckOutput();
                final ComparisonCheckOutput comparisonCheckOutput = thresholdCriterion
                        .getComparisonCheckOutput();
                // Both branches set the same flag source, 14, and differ only in whether the value
                // becomes unreliable or doubtful.
                if (thresholdCriterion.updateFlags()) {
                    if (thresholdCriterion.isOutputFlagUnreliable()) {
                        obsTimeSeriesArray
                                .setValueUnreliable(obsClosestTimeIndexWithinTolerance);
                        obsTimeSeriesArray.setFlagSource(obsClosestTimeIndexWithinTolerance,
                                (byte) 14);
                    } else {
                        obsTimeSeriesArray
                                .setValueDoubtful(obsClosestTimeIndexWithinTolerance);
                        obsTimeSeriesArray.setFlagSource(obsClosestTimeIndexWithinTolerance,
                                (byte) 14);
                    }
                }
                // The log entries are registered whether or not the criterion changes flags, so
                // log-only criteria still show up in the output.
                loggingCheckOutput.registerLog(time, obsTimeSeriesArray, validatingVariableId, null, null);
                comparisonCheckOutput.registerLog(time, obsTimeSeriesArray, validatingVariableId, null, null);
                // Stops after the first criterion that changed the flag, so a later criterion
                // cannot override it.
                if (thresholdCriterion.updateFlags()) {
                    return;
                }
            }
        }
    }

    /**
     * Checks every validating series at one time step, pairing the observation at each destination
     * index with its estimate from estBuffer.
     */
    private static void updateFlags(
            final SpatialHomogeneityCheckParameters spatialHomogeneityCheckParameters,
            final TimeSeriesArrays validatingArrays, final long time, final IndexMap indexMap,
            final float obsBuffer[], final float[] estBuffer) throws Exception {
        // The mean error is computed once per time from the observation buffer and then read per
        // destination inside the loop.
        final float[] meanErrorSkipNaN = meanErrorSkipNaN(indexMap, obsBuffer);
        final int maxDstIndex = indexMap.getMaxDstIndex();
        // validatingArrays.get(index) assumes the validating series are in the same order as the
        // map's destination indices.
        for (int index = 0; index <= maxDstIndex; index++) {
            final TimeSeriesArray obsTimeSeriesArray = validatingArrays.get(index);
            final int obsClosestTimeIndexWithinTolerance = ComparisonCheckUtils
                    .getClosestTimeIndexWithinTolerance(obsTimeSeriesArray, time);
            final byte flagSource = obsTimeSeriesArray.getFlagSource(obsClosestTimeIndexWithinTolerance);
            // Values carrying flag source 1 or 3 are left out entirely, with no flag update and no
            // log entry.
            if ((flagSource == 1) || (flagSource == 3)) {
                // skip values with these flag sources
                continue;
            }
            final byte flag = obsTimeSeriesArray.getFlag(obsClosestTimeIndexWithinTolerance);
            if (TimeSeriesArray.isUnreliable(flag)) {
                // don't overrule unreliable flags
                continue;
            }
            // A scalar series is checked with its own value; obsBuffer is indexed by input point.
            final float obsValue = obsTimeSeriesArray.isScalar() ? obsTimeSeriesArray.getValue(obsClosestTimeIndexWithinTolerance) : obsBuffer[index];
            // The error is always non-negative, so the criteria compare magnitudes only. A NaN
            // value gives a NaN error.
            final float error = Math.abs(obsValue - estBuffer[index]);
            // The variable id is looked up per series so that log entries carry the variable the
            // series belongs to.
            final String validatingVariableId = spatialHomogeneityCheckParameters
                    .getValidatingVariableId(obsTimeSeriesArray);
            updateFlags(spatialHomogeneityCheckParameters, flag, time, validatingVariableId,
                    obsTimeSeriesArray, obsClosestTimeIndexWithinTolerance, error, meanErrorSkipNaN[index]);
        }
    }

    /**
     * Reads the whole grid of the first series at exactly the given time into buffer. An absent
     * time or a missing coverage leaves buffer filled with NaN, so every comparison at that time
     * yields a NaN error.
     */
    private static void readCoverageValues(final TimeSeriesArrays timeSeriesArrays, final long time,
                                           final float[] buffer) throws Exception {
        final TimeSeriesArray timeSeriesGridArray = timeSeriesArrays.get(0);
        // Uses an exact time match, not the tolerance-based lookup used for scalar observations.
        final int index = timeSeriesGridArray.indexOfTime(time);
        if (index == -1) {
            Arrays.fill(buffer, Float.NaN);
            return;
        }
        final Coverage coverage = timeSeriesGridArray.getCoverage(index);
        if (coverage == null) {
            Arrays.fill(buffer, Float.NaN);
            return;
        }
        // The IOException is wrapped in a checked Exception so that callers only have to declare
        // Exception.
        try {
            coverage.read(buffer);
        } catch (IOException e) {
            throw new Exception("IOException while reading values from coverage in SpatialHomogeneityTest.", e);
        }
    }

    /**
     * Same as the overload above, except that the coverage is read through the index map, so
     * buffer receives mapped values per destination rather than raw grid cells.
     */
    private static void readCoverageValues(final TimeSeriesArrays timeSeriesArrays, final long time,
                                           final IndexMap indexMap, final float[] buffer) throws Exception {
        final TimeSeriesArray timeSeriesGridArray = timeSeriesArrays.get(0);
        final int index = timeSeriesGridArray.indexOfTime(time);
        if (index == -1) {
            Arrays.fill(buffer, Float.NaN);
            return;
        }
        final Coverage coverage = timeSeriesGridArray.getCoverage(index);
        if (coverage == null) {
            Arrays.fill(buffer, Float.NaN);
            return;
        }
        try {
            coverage.read(buffer, indexMap);
        } catch (IOException e) {
            throw new Exception("IOException while reading values from coverage in SpatialHomogeneityTest.", e);
        }
    }

    /**
     * Delegates to the input geometry with the configured support point count, maximum search
     * radius and distance power. The returned map is used as it is; normalisation happens only
     * after filtering.
     */
    private static IndexMap createNormalisedInverseDistanceIndexMap(
            final SpatialHomogeneityCheckParameters spatialHomogeneityCheckParameters,
            final Geometry pointsGeometry, final Geometry validatingPointsGeometry) {
        final int supportPointCount = spatialHomogeneityCheckParameters.getSupportPointCount();
        final IndexMap indexMap = pointsGeometry.getInverseDistanceIndexMap(validatingPointsGeometry,
                supportPointCount, spatialHomogeneityCheckParameters.getMaxSearchRadiusMeters(),
                spatialHomogeneityCheckParameters.getDistancePower());
        return indexMap;
    }

    /**
     * Removes entries that pair a location with itself, so that a station's own value never counts
     * towards its estimate. The remaining weights are then renormalised.
     */
    private static IndexMap createFilteredNormalisedIndexMap(final IndexMap inverseDistanceIndexMap,
                                                             final Locations inputLocations, final Locations validatingLocations) {
        final int size = inverseDistanceIndexMap.size();
        int[] srcIndices = new int[size];
        int[] dstIndices = new int[size];
        double[] weights = new double[size];
        int j = 0;
        for (int i = 0; i < size; i++) {
            final int srcIndex = inverseDistanceIndexMap.getSrcIndex(i);
            final int dstIndex = inverseDistanceIndexMap.getDstIndex(i);
            // The comparison is by reference, so only pairs that share the very same Location
            // object are dropped.
            if (inputLocations.get(srcIndex) != validatingLocations.get(dstIndex)) {
                srcIndices[j] = srcIndex;
                dstIndices[j] = dstIndex;
                weights[j] = inverseDistanceIndexMap.getWeight(i);
                j++;
            }
        }
        // The arrays are trimmed to the kept count; for example, 5 entries with one self-pair
        // leave j = 4 and arrays of length 4.
        srcIndices = IntArrayUtils.resize(srcIndices, j);
        dstIndices = IntArrayUtils.resize(dstIndices, j);
        weights = DoubleArrayUtils.resize(weights, j);
        // Normalising after the filter means the remaining weights for each destination again form
        // a full share, even though the self-pair's weight was removed.
        return new IndexMap(srcIndices, dstIndices, weights).getNormalized();
    }

    /**
     * Runs the time loop for a prepared, filtered index map and then logs one summary per
     * criterion.
     */
    private static void spatialHomogeneityCheck(
            final SpatialHomogeneityCheckParameters spatialHomogeneityCheckParameters,
            final IndexMap filteredIndexMap, final TimeSeriesArrays validatingArrays,
            final Geometry inputGeometry, final Geometry outputGeometry, final TaskRunDescriptor taskRunDescriptor) throws Exception {
        final String checkName = spatialHomogeneityCheckParameters.getCheckName();

        final TimeSeriesArrays timeSeriesArrays = spatialHomogeneityCheckParameters.getTimeSeriesArrays();
        // The combined series must be present in the parameters; without them there is nothing to
        // check.
        if (timeSeriesArrays == null)
            throw new IllegalStateException("timeSeriesArrays null");

        final long allTimes[] = spatialHomogeneityCheckParameters.getAllTimes();
        final int obsSize = inputGeometry.size();
        final int estSize = outputGeometry.size();

        float[] obsBuffer = FloatArrayUtils.EMPTY_ARRAY;
        float[] estBuffer = FloatArrayUtils.EMPTY_ARRAY;

        // Scalar input may have any number of series; grid input is accepted only as a single
        // series, because readCoverageValues reads only element 0.
        final boolean scalars = timeSeriesArrays.containsScalars();
        if (!scalars && (timeSeriesArrays.size() > 1))
            throw new Exception("Configuration error, only scalars allowed" + checkName);
        final boolean timesEqualsForAll = scalars && timeSeriesArrays.timesEqualsForAll();
        final TimeSeriesArrays inputArrays = ComparisonCheckUtils
                .getTimeSeriesArrays(spatialHomogeneityCheckParameters.getInputVariableMap().values());
        // Loops over the union of output times gathered during parameter setup, so a time present
        // in just one output series is still visited.
        final int timeCount = allTimes.length;
        for (int indexOfTime = 0; indexOfTime < timeCount; indexOfTime++) {
            final long time = allTimes[indexOfTime];
            // The buffers start as the shared empty array and are allocated on the first pass,
            // then reused, because their sizes do not change between times.
            if (obsBuffer.length != obsSize) {
                obsBuffer = new float[obsSize];
            }
            if (estBuffer.length != estSize) {
                estBuffer = new float[estSize];
            }
            // Reset to NaN at every time so that values left over from the previous time cannot
            // reach the comparison.
            Arrays.fill(obsBuffer, Float.NaN);
            Arrays.fill(estBuffer, Float.NaN);
            if (scalars) {
                // The observations at this time are spread to the validating points through the
                // filtered weights, which gives each destination its estimate.
                inputArrays.read(time, obsBuffer);
                filteredIndexMap.copy(obsBuffer, estBuffer);
            } else { // coverage values
                // Grid input reads the raw input grid as observations and the validating grid,
                // taken through the map, as estimates.
                readCoverageValues(inputArrays, time, obsBuffer);
                readCoverageValues(validatingArrays, time, filteredIndexMap, estBuffer);
            }
            updateFlags(spatialHomogeneityCheckParameters, validatingArrays, time, filteredIndexMap,
                    obsBuffer, estBuffer);
        }
        // Summary logging happens once, after all times, from what each criterion's logging output
        // collected during the loop.
        final int criterionCount = spatialHomogeneityCheckParameters.getThresholdCriterionCount();
        for (int i = 0; i < criterionCount; i++) {
            final SpatialHomogeneityCheckThresholdCriterion thresholdCriterion = spatialHomogeneityCheckParameters
                    .getThresholdCriterion(i);
            SecondaryValidationLogUtils.logMessage(
                    thresholdCriterion.getSecondaryValidationLoggerInfo(),
                    thresholdCriterion.getLoggingCheckOutput(), Location.NONE, taskRunDescriptor);
        }
    }

    /**
     * Resolves locations and geometries, builds the filtered map, runs the check and then writes
     * back the series each criterion changed.
     */
    private static void spatialHomogeneityCheck(
            final SecondaryValidationVariableStorage variableStorage,
            final SpatialHomogeneityCheckParameters spatialHomogeneityCheckParameters) throws Exception {
        final TimeSeriesArrays inputArrays = ComparisonCheckUtils
                .getTimeSeriesArrays(spatialHomogeneityCheckParameters.getInputVariableMap().values());
        final TimeSeriesArrays validatingArrays = ComparisonCheckUtils
                .getTimeSeriesArrays(spatialHomogeneityCheckParameters.getOutputVariableMap().values());
        final Locations validatingLocations = ComparisonCheckUtils.getLocations(validatingArrays);
        final Locations inputLocations = ComparisonCheckUtils.getLocations(inputArrays);

        // Point geometries are taken at time0, so locations whose position depends on time are
        // placed as they are at that moment.
        final Geometry inputGeometry = inputLocations.getPointsGeometry(variableStorage.getTime0());
        final Geometry outputGeometry = validatingLocations.getPointsGeometry(variableStorage.getTime0());

        final IndexMap indexMap = createNormalisedInverseDistanceIndexMap(
                spatialHomogeneityCheckParameters, inputGeometry, outputGeometry);

        // Self-pairs are removed only here, after the inverse-distance map has been built with the
        // full support point count.
        final IndexMap filteredIndexMap = createFilteredNormalisedIndexMap(indexMap,
                inputLocations, validatingLocations);

        // Dumps both maps entry by entry with their weights and great-circle distances, so the
        // effect of the self-pair filter can be compared.
        if (log.isDebugEnabled()) {
            log.debug("Input locations " + inputLocations);
            log.debug("Validating locations " + validatingLocations);
            log.debug("Original inverse distance index map");
            final int indexMapSize = indexMap.size();
            for (int i = 0; i < indexMapSize; i++) {
                final int srcIndex = indexMap.getSrcIndex(i);
                final int dstIndex = indexMap.getDstIndex(i);
                final double weight = indexMap.getWeight(i);
                final Location location = inputLocations.get(srcIndex);
                final Location validatingLocation = validatingLocations.get(dstIndex);
                log.debug("srcIndex=" + srcIndex + ", dstIndex=" + dstIndex + ", weight=" + weight
                        + ", inputLocation=" + location + ", outputLocation=" + validatingLocation
                        + ", distanceMeters=" + GeoPointUtils.distanceMeters(location.getGeoPoint().getLatitude(), location.getGeoPoint().getLongitude(), validatingLocation.getGeoPoint().getLatitude(), validatingLocation.getGeoPoint().getLongitude()));
            }
            log.debug("Filtered, normalised inverse distance index map");
            final int filteredIndexMapSize = filteredIndexMap.size();
            for (int i = 0; i < filteredIndexMapSize; i++) {
                final int srcIndex = filteredIndexMap.getSrcIndex(i);
                final int dstIndex = filteredIndexMap.getDstIndex(i);
                final double weight = filteredIndexMap.getWeight(i);
                final Location location = inputLocations.get(srcIndex);
                final Location validatingLocation = validatingLocations.get(dstIndex);
                log.debug("srcIndex=" + srcIndex + ", dstIndex=" + dstIndex + ", weight=" + weight
                        + ", inputLocation=" + location + ", outputLocation=" + validatingLocation
                        + ", distanceMeters=" + GeoPointUtils.distanceMeters(location.getGeoPoint().getLatitude(), location.getGeoPoint().getLongitude(), validatingLocation.getGeoPoint().getLatitude(), validatingLocation.getGeoPoint().getLongitude()));
            }
        }

        // The running task run descriptor is passed in so that summary log messages are linked to
        // the current run.
        spatialHomogeneityCheck(spatialHomogeneityCheckParameters, filteredIndexMap,
                validatingArrays, inputGeometry, outputGeometry, variableStorage.getRunningTaskRunDescriptor());

        // Now write updated time series for each threshold criterion
        final int thresholdCriterionCount = spatialHomogeneityCheckParameters.getThresholdCriterionCount();
        // Each criterion writes from its own comparison output, so only series it flagged are
        // written for it.
        for (int i = 0; i < thresholdCriterionCount; i++) {
            final SpatialHomogeneityCheckThresholdCriterion thresholdCriterion = spatialHomogeneityCheckParameters
                    .getThresholdCriterion(i);
            ComparisonCheckUtils.writeUpdatedTimeSeries(
                    thresholdCriterion.getSecondaryValidationLoggerInfo(), variableStorage,
                    spatialHomogeneityCheckParameters.getTimeSeriesGroupsLastUpdateSet(),
                    spatialHomogeneityCheckParameters.getOutputVariableMap(),
                    thresholdCriterion.getComparisonCheckOutput());
        }
    }

    /**
     * Collects, for each validating variable id, the distinct time series groups of its series;
     * the set removes duplicates when several series share a group.
     */
    private static Map<String, Set<TimeSeriesGroup>> createGroupsMap(
            final Map<String, TimeSeriesArrays> outputVariableMap) {
        Map<String, Set<TimeSeriesGroup>> groupsMap = new HashMap<String, Set<TimeSeriesGroup>>();
        Iterator<Map.Entry<String, TimeSeriesArrays>> iterator = outputVariableMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TimeSeriesArrays> entry = iterator.next();
            String validatingVariableId = entry.getKey();
            TimeSeriesArrays timeSeriesArrays = entry.getValue();
            Set<TimeSeriesGroup> groups = new HashSet<TimeSeriesGroup>();
            for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
                TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
                // The cast assumes that every validating series carries a FewsTimeSeriesHeader.
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                groups.add(header.getTimeSeriesGroup());
            }
            groupsMap.put(validatingVariableId, groups);
        }
        return groupsMap;
    }

    /**
     * Builds the parameters object from the configuration. At least one threshold is required, and
     * the variable maps are created through variableStorage.
     */
    private static SpatialHomogeneityCheckParameters createSpatialHomogeneityCheckParameters(
            final String checkName, final SecondaryValidationVariableStorage variableStorage,
            final SpatialHomogeneityCheckComplexType checkComplexType,
            final Set<TimeSeriesGroup> timeSeriesGroupsLastUpdateSet) throws Exception {

        final int supportPointCount = checkComplexType.getNumberOfPoints();
        // The search radius is truncated to whole meters, so 2500.7 becomes 2500.
        final int maxSearchRadiusMeters = (int) checkComplexType.getSearchRadius();
        final double distancePower = checkComplexType.getDistancePower();

        final SpatialHomogeneityThresholdComplexType[] thresholds = checkComplexType.getThreshold();
        // A check with no thresholds is a configuration error, because nothing could ever be
        // flagged.
        if ((thresholds == null) || (thresholds.length == 0)) {
            throw new IllegalStateException("Config.Error thresholds missing in " + checkName);
        }

        final ArrayList<SpatialHomogeneityCheckThresholdCriterion> thresholdCriteriaList = new ArrayList<SpatialHomogeneityCheckThresholdCriterion>();
        for (int i = 0, n = thresholds.length; i < n; i++) {
            final SpatialHomogeneityThresholdComplexType thresholdsItem = thresholds[i];
            final FlagEnumStringType outputFlag = thresholdsItem.getOutputFlag();
            final LogEventGroup logEventGroup = thresholdsItem.getLogEventGroup();
            final SpatialHomogeneityThresholdComplexTypeChoice thresholdsChoice = thresholdsItem
                    .getSpatialHomogeneityThresholdComplexTypeChoice();
            final boolean absolute = thresholdsChoice.hasAbsolute();
            // An output flag type of 0 marks a criterion that sets values unreliable; any other
            // type sets them doubtful.
            final boolean outputFlagUnreliable = (outputFlag.getType() == 0);
            // The limit comes from whichever choice is set: absolute when present, otherwise
            // relative.
            final float threshold = (absolute ? thresholdsChoice.getAbsolute()
                    : thresholdsChoice.getRelative());
            final SecondaryValidationLoggerInfo secondaryValidationLoggerInfo = new SecondaryValidationLoggerInfo(
                    log, checkComplexType.getId(), checkName, outputFlag.toString(), logEventGroup, false, variableStorage.getRunningTaskRunDescriptor());
            final SpatialHomogeneityCheckThresholdCriterion thresholdCriterion = new SpatialHomogeneityCheckThresholdCriterion(
                    outputFlagUnreliable, thresholdsItem.getOutputMode().getType(), absolute, threshold,
                    secondaryValidationLoggerInfo);
            thresholdCriteriaList.add(thresholdCriterion);
        }
        // Sorting fixes the order in which updateFlags tries the criteria, and so decides which
        // matching criterion wins.
        Collections.sort(thresholdCriteriaList);
        final SpatialHomogeneityCheckThresholdCriterion thresholdCriteria[] = thresholdCriteriaList
                .toArray(
                        new SpatialHomogeneityCheckThresholdCriterion[thresholdCriteriaList.size()]);

        final String[] inputVariableIds = checkComplexType.getInputVariableId();
        final String[] outputVariableIds = checkComplexType.getOutputVariableId();

        final Map<String, TimeSeriesArrays> outputVariableMap = variableStorage
                .createVariableMap(outputVariableIds, checkComplexType.getVariableDefinition());
        final TimeSeriesArrays outputTimeSeriesArrays = ComparisonCheckUtils
                .getTimeSeriesArrays(outputVariableMap.values());
        // Uses the union of all output times, which feeds the time loop in the check.
        final long[] allTimes = outputTimeSeriesArrays.toAllTimesArray();
        final Map<String, Set<TimeSeriesGroup>> groupsMap = createGroupsMap(outputVariableMap);

        // Keeps the output variables in configured order first, then the input variables, so the
        // combined series list follows that order.
        final Map<String, TimeSeriesArrays> variableMap = new LinkedHashMap<String, TimeSeriesArrays>();
        for (final String validatingVariableId : outputVariableIds) {
            variableMap.put(validatingVariableId, outputVariableMap.get(validatingVariableId));
        }

        final Map<String, TimeSeriesArrays> inputVariableMap = variableStorage
                .createVariableMap(inputVariableIds, checkComplexType.getVariableDefinition());
        // preserve the order on which the groups are retrieved where the output group variables come first, then the input variables
        Iterator<Map.Entry<String, TimeSeriesArrays>> inputIterator = inputVariableMap.entrySet().iterator();
        while (inputIterator.hasNext()) {
            Map.Entry<String, TimeSeriesArrays> entry = inputIterator.next();
            // An input variable that is also an output is added only once, keeping its position
            // among the outputs.
            if (!variableMap.containsKey(entry.getKey())) {
                variableMap.put(entry.getKey(), entry.getValue());
            }
        }

        final TimeSeriesArrays timeSeriesArrays = ComparisonCheckUtils
                .getTimeSeriesArrays(variableMap.values());
        // Both the separate input and output maps and the combined series are stored, because the
        // check reads each of them for a different purpose.
        final SpatialHomogeneityCheckParameters spatialHomogeneityCheckParameters = new SpatialHomogeneityCheckParameters(
                checkName, supportPointCount, maxSearchRadiusMeters, distancePower,
                thresholdCriteria, inputVariableMap, outputVariableMap, outputVariableIds,
                timeSeriesArrays, allTimes, groupsMap, timeSeriesGroupsLastUpdateSet);
        return spatialHomogeneityCheckParameters;
    }

    /**
     * Entry point: builds the parameters from the configuration and runs the check, with every
     * failure passed to the caller as an exception.
     */
    public static void run(final SpatialHomogeneityCheckComplexType checkComplexType,
                           final SecondaryValidationVariableStorage variableStorage,
                           final Set<TimeSeriesGroup> timeSeriesGroupsLastUpdateSet) throws Exception {
        final String checkId = checkComplexType.getId();
        // This label appears in debug output and in configuration error messages, so the failing
        // check can be identified by its id.
        final String checkName = "SpatialHomogeneityCheck" + " with id '" + checkId + "'";
        if (log.isDebugEnabled())
            log.debug("SecondaryValidation: Starting " + checkName);

        final SpatialHomogeneityCheckParameters spatialHomogeneityCheckParameters = createSpatialHomogeneityCheckParameters(
                checkName, variableStorage, checkComplexType, timeSeriesGroupsLastUpdateSet);
        spatialHomogeneityCheck(variableStorage, spatialHomogeneityCheckParameters);
    }

}
