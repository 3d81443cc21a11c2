/*
 * Flags values in output time series that differ too much from an inverse-distance estimate built
 * from neighbouring input points, and can also write that estimate and the spread of the
 * neighbours as extra series. validate drives the run: it builds the parameters from the
 * configured complex type and derives an inverse-distance index map between input and output
 * locations at time zero. It then filters that map per destination, and per quadrant when quadrant
 * search is on. For every time of the output series, input values are read, mapped onto output
 * points and each output value is tested against the sorted threshold criteria.
 * setSecondaryValidationComplexType and setTimeZero must be called before validate, and the
 * annotated series fields must be filled from outside, because the class never assigns them.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import nl.ixvodex.fews.castor.LogEventGroup;
import nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType;
import nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexType;
import nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexTypeChoice;
import nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexTypeChoiceSequence2;
import nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexType;
import nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexTypeSequence;
import nl.ixvodex.fews.castor.types.FlagEnumStringType;
import nl.ixvodex.fews.castor.types.HigherLowerEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSource;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.secondaryValidation.ComparisonCheckOutput;
import nl.ixvodex.fews.system.plugin.secondaryValidation.ComparisonCheckUtils;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationLogUtils;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidationVariableStorage;
import nl.ixvodex.fews.system.plugin.secondaryValidation.SecondaryValidator;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Input;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.Output;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.consumer.SecondaryValidationComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.provider.ExceptionMessageProvider;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.InverseDistanceIndexMapFactory;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Flags values that deviate too much from the inverse distance weighted values of surrounding points.<br/>
 */
public final class SpatialHomogeneityCheck implements SecondaryValidator, TimeZeroConsumer, TaskRunDescriptorConsumer, ExceptionMessageProvider,
        SecondaryValidationComplexTypeConsumer<SpatialHomogeneityCheckComplexType> {
    private static final Logger log = LogManager.getLogger();
    /**
     * Time zero used for location geometry and parameter set-up; it stays Long.MAX_VALUE until
     * setTimeZero is called.
     */
    private long time = Long.MAX_VALUE;

    /**
     * Holds the last non-null exception message gathered from the criteria in validate; it keeps
     * its earlier value when a later run reports none.
     */
    private String exceptionMessage = null;
    private SpatialHomogeneityCheckComplexType checkComplexType = null;

    /**
     * Source series whose values feed the estimate; read per time in spatialHomogeneityCheck,
     * either as scalars or as coverages.
     */
    @Input
    private TimeSeriesArrays input;
    /**
     * Series that are validated and whose flags are changed; its index order is the destination
     * index of the index map.
     */
    @Output
    private TimeSeriesArrays output;
    /**
     * Optional series receiving the estimated value per output location; null means it is not
     * written. Its size is checked against the output count in
     * createSpatialHomogeneityCheckParameters because it is indexed by the same destination index.
     */
    @Output
    private TimeSeriesArrays outputSpatialMean;
    /**
     * Optional series receiving the spread of the neighbouring input values per output location;
     * null means it is not written.
     */
    @Output
    private TimeSeriesArrays outputSpatialStandardDeviation;

    private TaskRunDescriptor taskRunDescriptor = null;

    @Override
    public void setSecondaryValidationComplexType(SpatialHomogeneityCheckComplexType checkComplexType) {
        this.checkComplexType = checkComplexType;
    }

    @Override
    public void setTimeZero(long time) {
        this.time = time;
    }

    /**
     * Plain, unweighted mean of the source values linked to each destination; the map's weights
     * are ignored. The result has getMaxDstIndex() + 1 entries, and a destination whose sources
     * are all NaN gets NaN. Example: pairs src0->dst0, src1->dst0, src2->dst1 with inputs [2, NaN,
     * 5] give [2, 5], because the NaN is left out of both the sum and the count.
     */
    public static float[] meanSkipNaN(IndexMap indexMap, float[] inputValues) {
        int dstValueCount = indexMap.getMaxDstIndex() + 1;
        float[] outputValues = new float[dstValueCount];
        int[] valueCounts = new int[dstValueCount];
        for (int i = 0, size = indexMap.size(); i < size; i++) {
            float inputValue = inputValues[indexMap.getSrcIndex(i)];
            if (!Float.isNaN(inputValue)) {
                int dstIndex = indexMap.getDstIndex(i);
                outputValues[dstIndex] += inputValue;
                valueCounts[dstIndex]++;
            }
        }
        for (int dstIndex = 0; dstIndex < dstValueCount; dstIndex++)
            outputValues[dstIndex] = valueCounts[dstIndex] == 0 ? Float.NaN : outputValues[dstIndex] / valueCounts[dstIndex];

        return outputValues;
    }

    /**
     * Root mean square deviation of each destination's source values from their plain mean, a
     * population standard deviation. Example: sources 2 and 4 for one destination give mean 3,
     * deltas -1 and 1, and sqrt(2 / 2) = 1.
     */
    public static float[] meanErrorSkipNaN(IndexMap indexMap, float[] inputValues) {
        int dstValueCount = indexMap.getMaxDstIndex() + 1;
        float[] meanOutputValues = meanSkipNaN(indexMap, inputValues);
        float[] errorValues = new float[dstValueCount];
        int[] valueCounts = new int[dstValueCount];
        for (int i = 0, size = indexMap.size(); i < size; i++) {
            int dstIndex = indexMap.getDstIndex(i);
            // The delta is NaN when the source value is NaN or the destination's mean is NaN, so
            // both cases drop out of the sum and the count below.
            float deltaInputValue = inputValues[indexMap.getSrcIndex(i)] - meanOutputValues[dstIndex];
            if (!Float.isNaN(deltaInputValue)) {
                errorValues[dstIndex] += deltaInputValue * deltaInputValue;
                valueCounts[dstIndex]++;
            }
        }
        for (int dstIndex = 0; dstIndex < dstValueCount; dstIndex++)
            errorValues[dstIndex] = valueCounts[dstIndex] == 0 ? Float.NaN : (float) Math.sqrt(errorValues[dstIndex] / valueCounts[dstIndex]);

        return errorValues;
    }

    /**
     * Tests one value against the criteria in their sorted order. A criterion that changes flags
     * ends the loop at its first hit, while a criterion that only logs lets later criteria run
     * too.
     */
    private static void updateFlags(
            SpatialHomogeneityCheckParameters parameters, byte flag,
            long valueTime, TimeSeriesArray outputArray, int valueTimeIndex,
            float deltaInputValue, float errorValue) {
        int thresholdCount = parameters.getThresholdCriterionCount();
        boolean doubtful = TimeSeriesArray.isDoubtful(flag);

        for (int i = 0; i < thresholdCount; i++) {
            SpatialHomogeneityCheckThresholdCriterion criterion = parameters.getThresholdCriterion(i);

            // An already doubtful value is only examined by criteria that would make it
            // unreliable; reaching any other criterion ends the whole check for this value.
            if (doubtful && !criterion.isOutputFlagUnreliable())
                return;

            if (exceedsThreshold(deltaInputValue, errorValue, criterion)) {
                ComparisonCheckOutput comparisonCheck = criterion.getComparisonCheckOutput();
                if (criterion.updateFlags()) {
                    if (criterion.isOutputFlagUnreliable()) {
                        outputArray.setValueUnreliable(valueTimeIndex);
                        outputArray.setFlagSource(valueTimeIndex, criterion.getFlagSourceByte());
                    } else {
                        outputArray.setValueDoubtful(valueTimeIndex);
                        outputArray.setFlagSource(valueTimeIndex, criterion.getFlagSourceByte());
                    }
                }
                // The hit is registered for logging whether or not this criterion changes the
                // flag.
                comparisonCheck.registerLog(valueTime, outputArray, null);
                if (criterion.updateFlags()) return;
            }
        }
    }

    /**
     * With both thresholds configured, both must be exceeded; otherwise only the configured one
     * decides.
     */
    private static boolean exceedsThreshold(float deltaInputValue, float errorValue, SpatialHomogeneityCheckThresholdCriterion criterion) {
        if (criterion.hasAbsolute() && criterion.hasRelative())
            return criterion.exceedsAbsolute(deltaInputValue) && criterion.exceedsRelative(deltaInputValue, errorValue);
        else if (criterion.hasAbsolute())
            return criterion.exceedsAbsolute(deltaInputValue);
        else // criterion.hasRelative()
            return criterion.exceedsRelative(deltaInputValue, errorValue);
    }

    /**
     * Handles one time step: it computes the neighbour spread, writes the optional mean and spread
     * series, and then checks each output value against the estimate in outputValues.
     */
    private void updateFlags(
            SpatialHomogeneityCheckParameters parameters, TimeSeriesArrays outputArrays,
            long valueTime, IndexMap indexMap, float[] inputValues, float[] outputValues) {
        float[] errorValues = meanErrorSkipNaN(indexMap, inputValues);
        // Several map pairs share one destination, so this array makes each output series handled
        // once per time step.
        boolean[] checked = new boolean[errorValues.length];

        for (int i = 0, size = indexMap.size(); i < size; i++) {
            int dstIndex = indexMap.getDstIndex(i);
            if (checked[dstIndex]) continue;
            checked[dstIndex] = true;
            TimeSeriesArray array = outputArrays.get(dstIndex);
            // The index is looked up in the output series. The optional series first get that
            // series' period through ensurePeriod, so that the same index can be written in them.
            int valueTimeIndex = ComparisonCheckUtils.getClosestTimeIndexWithinTolerance(array, valueTime);

            if (outputSpatialMean != null) {
                TimeSeriesArray outputArraySpatialMean = outputSpatialMean.get(dstIndex);
                outputArraySpatialMean.ensurePeriod(array.getPeriod());
                outputArraySpatialMean.setValue(valueTimeIndex, outputValues[dstIndex]);
            }

            if (outputSpatialStandardDeviation != null) {
                TimeSeriesArray outputArraySpatialStandardDeviation = outputSpatialStandardDeviation.get(dstIndex);
                outputArraySpatialStandardDeviation.ensurePeriod(array.getPeriod());
                outputArraySpatialStandardDeviation.setValue(valueTimeIndex, errorValues[dstIndex]);
            }

            switch (array.getFlagSource(valueTimeIndex)) {
                case 1:
                case 3:
                    // values with these flag sources are not checked
                    continue;
                default: {
                    byte flag = array.getFlag(valueTimeIndex);
                    // Unreliable values are left as they are; reliable and doubtful values go on
                    // to the criteria.
                    if (TimeSeriesArray.isUnreliable(flag))
                        continue;

                    // The value checked is the output series' own value at this time.
                    float inputValue = array.getValue(valueTimeIndex);
                    float outputValue = outputValues[dstIndex];
                    float deltaInputValue = inputValue - outputValue;
                    updateFlags(parameters, flag, valueTime, array, valueTimeIndex, deltaInputValue, errorValues[dstIndex]);
                }
            }
        }
    }

    /**
     * Fills values from the coverage of each input series at valueTime. If any series lacks that
     * time or has no coverage there, all values are set to NaN and reading stops. IOExceptions are
     * wrapped in a plain Exception.
     */
    private static void readCoverageValues(TimeSeriesArrays inputArrays, long valueTime, float[] values) throws Exception {
        for (int i = 0, size = inputArrays.size(); i < size; i++) {
            TimeSeriesArray inputArray = inputArrays.get(i);

            int timeIndex = inputArray.indexOfTime(valueTime);
            if (timeIndex == -1) {
                Arrays.fill(values, Float.NaN);
                return;
            }

            Coverage coverage = inputArray.getCoverage(timeIndex);
            if (coverage == null) {
                Arrays.fill(values, Float.NaN);
                return;
            }

            try {
                coverage.read(values);
            } catch (IOException e) {
                throw new Exception("IOException while reading values from coverage in SpatialHomogeneityTest.", e);
            }
        }
    }

    /**
     * Builds the raw inverse-distance pairs between input and output points using the configured
     * datum, search radius, distance power and axis multipliers.
     */
    static IndexMap createNormalisedInverseDistanceIndexMap(
            SpatialHomogeneityCheckParameters parameters, Geometry inputGeometry, Geometry outputGeometry,
            Locations inputLocations, Locations outputLocations, long valueTime) {

        GeoDatum distanceGeoDatum = parameters.getDistanceGeoDatum();

        //warn if validations might be slow
        if (!distanceGeoDatum.isUsingMeters() && (inputGeometry.size() > 1000 || outputGeometry.size() > 1000)) {
            log.warn("Config.Warn: Spatial homogeneity check speed optimizations DISABLED. " +
                    "Please configure a (UTM) distance geo datum for lat/long points in the spatial homogeneity check config");
        }

        // One more than the configured count is requested, but never more than the number of input
        // points. The filtering step drops any pair that links a location to itself, so the extra
        // point leaves room for the configured number of true neighbours.
        IndexMap indexMap = InverseDistanceIndexMapFactory.create(inputGeometry, outputGeometry,
                Math.min(inputGeometry.size(), 1 + parameters.getSupportPointCount()),
                parameters.getBackupPointCount(),
                parameters.isQuadrantSearch(),
                parameters.getMaxSearchRadiusMeters(),
                distanceGeoDatum,
                parameters.getDistancePower(),
                parameters.getXMultiplier(),
                parameters.getYMultiplier(),
                parameters.getZMultiplier(),
                false);

        // Debug output lists every raw pair with its weight and distance in meters at valueTime.
        if (log.isDebugEnabled()) {
            log.debug("Input locations " + inputLocations);
            log.debug("Validating locations " + outputLocations);
            log.debug("Original inverse distance index map");
            for (int i = 0, size = indexMap.size(); i < size; i++) {
                int srcIndex = indexMap.getSrcIndex(i);
                int dstIndex = indexMap.getDstIndex(i);
                double weight = indexMap.getWeight(i);

                Location inputLocation = inputLocations.get(srcIndex);
                Location outputLocation = outputLocations.get(dstIndex);
                double distanceMeter = inputLocation.getGeoPoint(valueTime).metersTo(outputLocation.getGeoPoint(valueTime));
                log.debug("srcIndex=" + srcIndex + ", dstIndex=" + dstIndex + ", weight=" + weight + ", inputLocation=" + inputLocation + ", outputLocation=" + outputLocation + ", distanceMeters=" + distanceMeter);
            }
        }

        return indexMap;
    }

    /**
     * Gives the quadrant of the input point as seen from the output point, or 0 for every point
     * when quadrant search is off. Ties on an axis go to the upper or right side. Example: output
     * (0,0) and input (-1,2) gives 1 (above, left); input (3,-1) gives 3 (below, right).
     */
    static int getQuadrantIndex(Location inputLocation, Location outputLocation, boolean quadrantSearch, long valueTime) {

        if (!quadrantSearch) {
            return 0;
        }

        GeoPoint outputGeoPoint = outputLocation.getGeoPoint(valueTime);
        double outputX = outputGeoPoint.getX();
        double outputY = outputGeoPoint.getY();
        GeoPoint inputGeoPoint = inputLocation.getGeoPoint(valueTime);
        double inputX = inputGeoPoint.getX();
        double inputY = inputGeoPoint.getY();

        if (inputY >= outputY) {
            if (inputX >= outputX) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (inputX < outputX) {
                return 2;
            } else {
                return 3;
            }
        }

    }

    /**
     * Keeps at most support plus backup pairs per destination and quadrant, dropping pairs whose
     * input and output are the same Location object. When a quadrant is full, a pair with a higher
     * weight than the lowest one seen there replaces the slot recorded as the worst.
     */
    static IndexMap createFilteredNormalisedIndexMap(SpatialHomogeneityCheckParameters parameters, IndexMap indexMap,
                                                     Locations inputLocations, Locations outputLocations,
                                                     long valueTime) {

        // The limit applies per quadrant, so with quadrant search a destination can keep up to
        // four times this many pairs.
        int supportingPointsStopLimit = parameters.getSupportPointCount() + parameters.getBackupPointCount();

        int resultIndex = 0;
        int[] srcIndicesResult = new int[indexMap.size()];
        int[] dstIndicesResult = new int[indexMap.size()];
        double[] weightsResult = new double[indexMap.size()];


        // Counters, lowest weights and worst slots are kept per quadrant and destination; the
        // lowest weights start at Double.MAX_VALUE so the first pair always sets them.
        int[][] countResultPerQuadrant = new int[4][indexMap.size()];
        double[][] minWeightPerQuadrant = new double[4][indexMap.size()];
        int[][] worstSupportingPointPerQuadrant = new int[4][indexMap.size()];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < indexMap.size(); j++) {
                minWeightPerQuadrant[i][j] = Double.MAX_VALUE;
            }
        }


        for (int k = 0; k < indexMap.size(); k++) {
            int srcIndex = indexMap.getSrcIndex(k);
            int dstIndex = indexMap.getDstIndex(k);


            Location inputLocation = inputLocations.get(srcIndex);
            Location outputLocation = outputLocations.get(dstIndex);
            if (inputLocation != outputLocation) {

                int matchQuadrant = getQuadrantIndex(inputLocation, outputLocation, parameters.isQuadrantSearch(), valueTime);
                int countPerQuadrant = countResultPerQuadrant[matchQuadrant][dstIndex];
                double weight = indexMap.getWeight(k);
                double minWeight = minWeightPerQuadrant[matchQuadrant][dstIndex];

                // Higher inverse-distance weight means a closer point, so a pair no heavier than
                // the lowest kept weight is skipped.
                if (countPerQuadrant >= supportingPointsStopLimit) {
                    //check if we need to swap this supporting point since the limit has been reached.
                    if (weight <= minWeight) continue;
                    //this supporting point is closer then the closes neighbour of this quadrant, so swap this supporting point
                    int worst = worstSupportingPointPerQuadrant[matchQuadrant][dstIndex];
                    srcIndicesResult[worst] = srcIndex;
                    dstIndicesResult[worst] = dstIndex;
                    weightsResult[worst] = weight;
                } else {
                    //we can add the supporting point
                    countResultPerQuadrant[matchQuadrant][dstIndex]++;
                    srcIndicesResult[resultIndex] = srcIndex;
                    dstIndicesResult[resultIndex] = dstIndex;
                    weightsResult[resultIndex] = weight;
                    resultIndex++;

                }
                //update some metrics
                if (weight < minWeight) {
                    minWeightPerQuadrant[matchQuadrant][dstIndex] = weight;
                    worstSupportingPointPerQuadrant[matchQuadrant][dstIndex] = resultIndex - 1;

                }

            }
        }

        // The result arrays were sized for every raw pair and are cut down here to the resultIndex
        // pairs that were kept.
        srcIndicesResult = Clasz.ints.resizeArray(srcIndicesResult, resultIndex);
        dstIndicesResult = Clasz.ints.resizeArray(dstIndicesResult, resultIndex);
        weightsResult = Clasz.doubles.resizeArray(weightsResult, resultIndex);

        IndexMap result = new IndexMap(srcIndicesResult, dstIndicesResult, weightsResult).getNormalized();

        if (log.isDebugEnabled()) {
            log.debug("Filtered, normalised inverse distance index map");
            for (int i = 0, size = result.size(); i < size; i++) {
                int srcIndex = result.getSrcIndex(i);
                int dstIndex = result.getDstIndex(i);
                double weight = result.getWeight(i);

                Location inputLocation = inputLocations.get(srcIndex);
                Location outputLocation = outputLocations.get(dstIndex);
                double distanceMeter = inputLocation.getGeoPoint(valueTime).metersTo(outputLocation.getGeoPoint(valueTime));
                log.debug("srcIndex=" + srcIndex + ", dstIndex=" + dstIndex + ", weight=" + weight + ", inputLocation=" + inputLocation + ", outputLocation=" + outputLocation + ", distanceMeters=" + distanceMeter);
            }
        }

        return result.getSkipNaN();
    }


    /**
     * Runs the check over all times of the output series. It uses the injected input series and
     * the given map, then logs each criterion's collected results once at the end.
     */
    public void spatialHomogeneityCheck(SpatialHomogeneityCheckParameters parameters,
            IndexMap indexMap, TimeSeriesArrays outputArrays,
            Geometry inputGeometry, Geometry outputGeometry) throws Exception {

        long[] valueTimes = parameters.getAllTimes();
        int inputPointCount = inputGeometry.size();
        int outputPointCount = outputGeometry.size();

        TimeSeriesArrays inputArrays = this.input;
        boolean scalar = inputArrays.containsScalars();
        // Equal time sets are only checked for scalar input; coverages are read per series in
        // readCoverageValues.
        boolean timesEqualsForAll = scalar && inputArrays.timesEqualsForAll();

        float[] inputValues = Clasz.floats.emptyArray();
        float[] outputValues = Clasz.floats.emptyArray();

        for (long valueTime : valueTimes) {
            // The buffers are allocated once and refilled with NaN for each time, so points
            // without data at a time stay NaN.
            if (inputValues.length != inputPointCount)
                inputValues = new float[inputPointCount];
            if (outputValues.length != outputPointCount)
                outputValues = new float[outputPointCount];
            Arrays.fill(inputValues, Float.NaN);
            Arrays.fill(outputValues, Float.NaN);

            if (scalar)
                inputArrays.readReliablesAndDoubtfuls(valueTime, inputValues, timesEqualsForAll);
            else
                readCoverageValues(inputArrays, valueTime, inputValues);

            // Fills outputValues from inputValues through the map's weighted pairs; these are the
            // estimates the output values are compared with.
            indexMap.copy(inputValues, outputValues);
            updateFlags(parameters, outputArrays, valueTime, indexMap, inputValues, outputValues);
        }

        // Results are logged per criterion after all times, with Location.NONE because they cover
        // every location.
        for (int i = 0, size = parameters.getThresholdCriterionCount(); i < size; i++) {
            SpatialHomogeneityCheckThresholdCriterion criterion = parameters.getThresholdCriterion(i);
            SecondaryValidationLoggerInfo loggerInfo = criterion.getSecondaryValidationLoggerInfo();
            ComparisonCheckOutput checkOutput = criterion.getComparisonCheckOutput();
            SecondaryValidationLogUtils.logMessage(loggerInfo, checkOutput, Location.NONE, taskRunDescriptor);
        }
    }


    /**
     * Builds the location geometries at valueTime from the injected series, filters the index map,
     * runs the check and writes the output series. The optional mean and spread series are only
     * written when they were injected.
     */
    private void spatialHomogeneityCheck(
            SecondaryValidationVariableStorage storage, SpatialHomogeneityCheckParameters parameters, long valueTime) throws Exception {


        Locations outputLocations = ComparisonCheckUtils.getLocations(output);
        Locations inputLocations = ComparisonCheckUtils.getLocations(input);
        Geometry inputGeometry = inputLocations.getPointsGeometry(valueTime);
        Geometry outputGeometry = outputLocations.getPointsGeometry(valueTime);


        IndexMap indexMap = createNormalisedInverseDistanceIndexMap(parameters, inputGeometry, outputGeometry, inputLocations, outputLocations, valueTime);
        IndexMap filteredIndexMap = createFilteredNormalisedIndexMap(parameters, indexMap, inputLocations, outputLocations, valueTime);
        spatialHomogeneityCheck(parameters, filteredIndexMap, output, inputGeometry, outputGeometry);
        storage.writeTimeSeriesArrays(output);

        if (outputSpatialMean != null) {
            storage.writeTimeSeriesArrays(outputSpatialMean);
        }
        if (outputSpatialStandardDeviation != null) {
            storage.writeTimeSeriesArrays(outputSpatialStandardDeviation);
        }
    }

    /**
     * Turns the configured complex type into parameters. These cover neighbour counts, search
     * radius, distance power, axis multipliers, the distance datum and the threshold criteria,
     * plus the times taken from the output series.
     */
    private static SpatialHomogeneityCheckParameters createSpatialHomogeneityCheckParameters(
            String description, SecondaryValidationVariableStorage variableStorage,
            SpatialHomogeneityCheckComplexType checkComplexType, long valueTime) throws Exception {


        SpatialHomogeneityCheckComplexTypeChoice choice = checkComplexType.getSpatialHomogeneityCheckComplexTypeChoice();
        SpatialHomogeneityCheckComplexTypeChoiceSequence choiceSequence = choice.getSpatialHomogeneityCheckComplexTypeChoiceSequence();
        int supportPointCount = 0;
        int backupPointCount = 0;
        boolean quadrantSearch = false;
        // The first choice form gives plain neighbour counts; the second form gives counts per
        // quadrant and switches quadrant search on. Missing counts stay 0.
        if (choiceSequence != null) {
            quadrantSearch = false;
            if (choiceSequence.hasNumberOfPoints()) {
                supportPointCount = choiceSequence.getNumberOfPoints();
            }

            if (choiceSequence.hasNumberOfBackupPoints()) {
                backupPointCount = choiceSequence.getNumberOfBackupPoints();
            }
        } else {
            SpatialHomogeneityCheckComplexTypeChoiceSequence2 choiceSequence2 = choice.getSpatialHomogeneityCheckComplexTypeChoiceSequence2();
            quadrantSearch = true;
            if (choiceSequence2.hasNumberOfPointsPerQuadrant()) {
                supportPointCount = choiceSequence2.getNumberOfPointsPerQuadrant();
            }

            if (choiceSequence2.hasNumberOfBackupPointsPerQuadrant()) {
                backupPointCount = choiceSequence2.getNumberOfBackupPointsPerQuadrant();
            }
        }


        // Without a configured search radius, neighbours are searched at any distance.
        double maxSearchRadius = checkComplexType.hasSearchRadius() ? checkComplexType.getSearchRadius() : Double.POSITIVE_INFINITY;
        double distancePower = checkComplexType.getDistancePower();
        SpatialHomogeneityThresholdComplexType[] thresholdCheckTypes = checkComplexType.getThreshold();
        // At least one threshold is required; none makes the check fail with
        // IllegalStateException.
        if (thresholdCheckTypes == null || thresholdCheckTypes.length == 0)
            throw new IllegalStateException("Config.Error thresholds missing in " + description);
        ArrayList<SpatialHomogeneityCheckThresholdCriterion> thresholdCriteria = new ArrayList<>();

        for (SpatialHomogeneityThresholdComplexType thresholdCheckType : thresholdCheckTypes) {
            FlagEnumStringType flag = thresholdCheckType.getOutputFlag();
            LogEventGroup logEventGroup = thresholdCheckType.getLogEventGroup();
            SpatialHomogeneityThresholdComplexTypeSequence thresholdSequence = thresholdCheckType.getSpatialHomogeneityThresholdComplexTypeSequence();
            // An absent absolute or relative threshold is parsed as NaN.
            float absoluteThreshold = CastorUtils.parseFloat(thresholdSequence.getAbsolute(), Float.NaN, "absolute");
            float relativeThreshold = CastorUtils.parseFloat(thresholdSequence.getRelative(), Float.NaN, "relative");

            HigherLowerEnumStringType appliesWhenWeightedNeighbors = thresholdCheckType.getAppliesWhenWeightedNeighbors();
            CustomFlagSource source = CustomFlagSource.NONE;
            String sourceId = thresholdCheckType.getSourceId();
            // A configured source id must name a known custom flag source, otherwise the check
            // fails; without one the criterion uses CustomFlagSource.NONE.
            if (sourceId != null) {
                source = variableStorage.getCustomFlagSources().get(sourceId);
                if (source == null) throw new Exception("Config.Error Unknown source id " + sourceId);
            }

            // A flag enum type of 0 makes the criterion mark values unreliable; any other type
            // makes it mark them doubtful in updateFlags.
            boolean outputFlagUnreliable = flag.getType() == 0;
            SecondaryValidationLoggerInfo loggerInfo = new SecondaryValidationLoggerInfo(log, checkComplexType.getId(),
                    description, flag.toString(), logEventGroup, false, variableStorage.getRunningTaskRunDescriptor());
            thresholdCriteria.add(new SpatialHomogeneityCheckThresholdCriterion(outputFlagUnreliable, source, thresholdCheckType.getOutputMode().getType(), absoluteThreshold, relativeThreshold, loggerInfo, appliesWhenWeightedNeighbors));
        }

        // The order set by sorting is the order in which updateFlags tries the criteria, which
        // decides which criterion changes a flag first.
        Collections.sort(thresholdCriteria);
        SpatialHomogeneityCheckThresholdCriterion[] thresholdCriterionArray =
                thresholdCriteria.toArray(new SpatialHomogeneityCheckThresholdCriterion[thresholdCriteria.size()]);


        TimeSeriesArrays inputArrays = variableStorage.getTimeSeriesArrays(checkComplexType.getInput(), false);
        TimeSeriesArrays outputArrays = variableStorage.getTimeSeriesArrays(checkComplexType.getOutput(), true);
        // The times to check come from the output series, not from the input.
        long[] allTimes = outputArrays.toAllTimesArray();

        double xMultiplier = checkComplexType.getXMultiplier();
        double yMultiplier = checkComplexType.getYMultiplier();
        double zMultiplier = checkComplexType.getZMultiplier();

        String distanceGeoDatumString = checkComplexType.getDistanceGeoDatum();
        // Without a configured datum, the datum of the input points' geometry at valueTime is
        // used.
        GeoDatum distanceGeoDatum = distanceGeoDatumString == null ? ComparisonCheckUtils.getLocations(inputArrays).getPointsGeometry(valueTime).getGeoDatum() : GeoDatum.get(distanceGeoDatumString);
        if (distanceGeoDatum == null)
            throw new IllegalArgumentException("Config.Error distanceGeoDatum == null");
        if (!distanceGeoDatum.isUsingMeters())
            log.warn("Config.Warn Please specify a distanceGeoDatum in meters, was " + distanceGeoDatum);

        SecondaryValidationVariableComplexType[] outputSpatialMeanTypes = checkComplexType.getOutputSpatialMean();
        TimeSeriesArrays outputSpatialMeanArrays = outputSpatialMeanTypes == null || outputSpatialMeanTypes.length == 0 ? null :
                variableStorage.getTimeSeriesArrays(outputSpatialMeanTypes, true);
        // The mean series are indexed by the output's destination index, so their count must match
        // the output count.
        if (outputSpatialMeanArrays != null && outputSpatialMeanArrays.size() != outputArrays.size()) {
            throw new WorkflowPluginException("Config.Error wrong amount of outputSpatialMean timeseriessets, was " + outputSpatialMeanArrays.size() + ", expected " + outputArrays.size());
        }

        SecondaryValidationVariableComplexType[] outputSpatialSTandardDeviationTypes = checkComplexType.getOutputSpatialStandardDeviation();
        TimeSeriesArrays outputSpatialSTandardDeviationArrays = outputSpatialSTandardDeviationTypes == null || outputSpatialSTandardDeviationTypes.length == 0 ? null :
                variableStorage.getTimeSeriesArrays(outputSpatialSTandardDeviationTypes, true);
        // The same count rule holds for the spread series.
        if (outputSpatialSTandardDeviationArrays != null && outputSpatialSTandardDeviationArrays.size() != outputArrays.size()) {
            throw new WorkflowPluginException("Config.Error wrong amount of outputSpatialStandardDeviation timeseriessets, was " + outputSpatialSTandardDeviationArrays.size() + ", expected " + outputArrays.size());
        }

        return new SpatialHomogeneityCheckParameters(description, supportPointCount, backupPointCount, maxSearchRadius, distancePower, distanceGeoDatum, quadrantSearch, xMultiplier, yMultiplier, zMultiplier,
                thresholdCriterionArray, allTimes);
    }


    @Override
    public void validate(SecondaryValidationVariableStorage storage) throws Exception {
        // Parameters are rebuilt on each call from the stored complex type and time zero, so both
        // setters must have been called first.
        String description = "SpatialHomogeneityCheck with id '" + this.checkComplexType.getId() + "'";
        if (log.isDebugEnabled())
            log.debug("SecondaryValidation: Starting " + description);

        SpatialHomogeneityCheckParameters parameters = createSpatialHomogeneityCheckParameters(description, storage, this.checkComplexType, this.time);
        spatialHomogeneityCheck(storage, parameters, this.time);
        // When several criteria report a message, the last one in sorted order is kept.
        for (int i = 0, size = parameters.getThresholdCriterionCount(); i < size; i++) {
            String criterionMessage = parameters.getThresholdCriterion(i).getSecondaryValidationLoggerInfo().getExceptionMessage();
            if (criterionMessage != null) exceptionMessage = criterionMessage;
        }
    }

    @Override
    public String getExceptionMessage() {
        return exceptionMessage;
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }
}
