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
import nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSource;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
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
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectUtils;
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
 * Horizontal spatial homogeneity check.
 *
 * <p> Description</p>
 * For every time step the values of the input time series are interpolated with inverse distance
 * weighting (IDW) to the output locations, giving a spatial mean per output location.
 * The difference between the value and this spatial mean is compared with the configured thresholds,
 * absolute and/or relative to the spatial standard deviation, and the flags of the output time series
 * are updated when a threshold is exceeded.
 * Values with flag source 1 or 3 and values that are already unreliable are not changed.
 * <p/>
 * When <tt>includeAllBackupPointsInStandardDeviation</tt> is <tt>true</tt>,
 * the index map is filtered to at most <tt>numberOfPoints</tt> plus <tt>numberOfBackupPoints</tt>
 * points per quadrant (or <tt>numberOfPointsPerQuadrant</tt> plus <tt>numberOfBackupPointsPerQuadrant</tt>),
 * skipping the output location itself, and the standard deviation is calculated over these points.
 * When <tt>includeAllBackupPointsInStandardDeviation</tt> is <tt>false</tt>,
 * the standard deviation is derived from the index map used for the spatial mean.
 * <br/>
 * <b>Configuration properties</b></p>
 * <table>
 * <tr><td>id</td><td>(<b>string</b>) Id of the validation. This is used for logging.</td></tr>
 * <tr><td>input</td><td>Time series where the spatial mean and standard deviations are calculated from.</td></tr>
 * <tr><td>output</td><td>Output time series whose flags will be updated.</td></tr>
 * <tr><td>outputSpatialMean</td><td>Output time series of the weighted spatial mean.</td></tr>
 * <tr><td>outputSpatialStandardDeviation</td><td>Output time series of the spatial standard deviation.</td></tr>
 * <tr><td>outputSpatialRelativeDifference</td><td>Output time series of the difference divided by the spatial standard deviation, also known as the <b>z-score</b>.</td></tr>
 * <tr><td>outputSpatialAbsoluteDifference</td><td>Output time series of the difference between the value and the spatial mean.</td></tr>
 * <tr counter="1"><td>numberOfPoints<br/>numberOfPointsPerQuadrant</td><td>Number of points (per quadrant when quadrant search is used) used for the spatial mean and spatial standard deviation.</td></tr>
 * <tr counter="1"><td>numberOfBackupPoints<br/>numberOfBackupPointsPerQuadrant</td><td>(Default=0) Number of backup points (per quadrant when quadrant search is used).</td></tr>
 * <tr><td>includeAllBackupPointsInStandardDeviation</td><td>(boolean) Use all points (supportPoints plus backupPoints) to calculate the standard deviation.</td></tr>
 * <tr><td>searchRadius</td><td>(Default=infinite) The search radius.</td></tr>
 * <tr><td>distancePower</td><td>The distance power.</td></tr>
 * <tr><td>distanceGeoDatum</td><td>Geo datum used for calculation of distance. When missing the geo datum of the input locations is used.</td></tr>
 * <tr><td>XMultiplier</td><td>XMultiplier used for calculation of distance.</td></tr>
 * <tr><td>YMultiplier</td><td>YMultiplier used for calculation of distance.</td></tr>
 * <tr><td>ZMultiplier</td><td>ZMultiplier used for calculation of distance.</td></tr>
 * <tr><td>threshold</td><td>
 * <table>
 * <tr><td>outputFlag</td><td>The flag assigned when threshold values are exceeded.</td></tr>
 * <tr><td>outputMode</td><td>Whether flags are updated in addition to the logging when a threshold is exceeded.</td></tr>
 * <tr><td>absolute</td><td>Absolute threshold value to compare the difference with the weighted spatial mean.</td></tr>
 * <tr><td>relative</td><td>Relative threshold value to compare the difference with the spatial standard deviation.</td></tr>
 * <tr><td>sourceId</td><td>The sourceId with which the flag is produced.</td></tr>
 * <tr><td>appliesWhenWeightedNeighbors</td><td>(<b>HigherLowerEnumStringType</b>) applies when the value is higher or lower than the weighted neighbors.</td></tr>
 * <tr><td>logEventGroup</td><td>(<b>LogEventGroup</b>) specifies the logeventgroup when logging is done</td></tr>
 * </table>
 * </table>
 * </p>
 *
 */
public final class SpatialHomogeneityCheck implements SecondaryValidator, TimeZeroConsumer, TaskRunDescriptorConsumer,
        ExceptionMessageProvider, SecondaryValidationComplexTypeConsumer<SpatialHomogeneityCheckComplexType> {
    private static final Logger log = LogManager.getLogger();

    /**
     * Stays Long.MAX_VALUE until setTimeZero is called, and this value is then used to build the
     * geometries.
     */
    private long time = Long.MAX_VALUE;
    private String exceptionMessage = null;
    private SpatialHomogeneityCheckComplexType checkComplexType = null;

    @Input
    private TimeSeriesArrays input;
    @Output
    private TimeSeriesArrays output;
    @Output
    private TimeSeriesArrays outputSpatialMean;
    @Output
    private TimeSeriesArrays outputSpatialStandardDeviation;
    @Output
    private TimeSeriesArrays outputSpatialRelativeDifference;
    @Output
    private TimeSeriesArrays outputSpatialAbsoluteDifference;
    private TaskRunDescriptor taskRunDescriptor = null;

    @Override
    public void setSecondaryValidationComplexType(SpatialHomogeneityCheckComplexType secondaryValidationType) {
        this.checkComplexType = secondaryValidationType;
    }

    @Override
    public void setTimeZero(long timeZero) {
        this.time = timeZero;
    }

    /**
     * Calculates the unweighted average of the values per destination index.
     *
     * @param indexMap maps the source indices of the values to destination indices.
     * @param values   the array of values.
     * @return the averages per destination index, NaN where all input values are NaN.
     */
    public static float[] meanSkipNaN(IndexMap indexMap, float[] values) {
        // Results are sized by the highest destination index, so destinations without any entries
        // are still present and get NaN.
        int newValuesSize = indexMap.getMaxDstIndex() + 1;
        float[] mean = new float[newValuesSize];
        int[] N = new int[newValuesSize];
        for (int i = 0, indexMapSize = indexMap.size(); i < indexMapSize; i++) {
            float value = values[indexMap.getSrcIndex(i)];
            if (!Float.isNaN(value)) {
                int dstIndex = indexMap.getDstIndex(i);
                mean[dstIndex] += value;
                N[dstIndex]++;
            }
        }
        for (int i = 0; i < newValuesSize; i++)
            mean[i] = N[i] == 0 ? Float.NaN : mean[i] / N[i];
        return mean;
    }

    /**
     * Calculates the standard deviation of the values around their unweighted average per destination index.
     *
     * @param indexMap maps the source indices of the values to destination indices.
     * @param values   the array of values.
     * @return the standard deviations per destination index, NaN where all values are NaN.
     */
    public static float[] meanErrorSkipNaN(IndexMap indexMap, float[] values) {
        int newValuesSize = indexMap.getMaxDstIndex() + 1;
        float[] mean = meanSkipNaN(indexMap, values);
        float[] se = new float[newValuesSize];
        int[] N = new int[newValuesSize];
        for (int i = 0, indexMapSize = indexMap.size(); i < indexMapSize; i++) {
            float value = values[indexMap.getSrcIndex(i)];
            int dstIndex = indexMap.getDstIndex(i);
            // A NaN value, or a NaN mean when every value is NaN, gives a NaN deviation, which is
            // skipped.
            float deviation = value - mean[dstIndex];
            if (!Float.isNaN(deviation)) {
                se[dstIndex] += deviation * deviation;
                N[dstIndex]++;
            }
        }
        for (int i = 0; i < newValuesSize; i++)
            se[i] = N[i] == 0 ? Float.NaN : (float) Math.sqrt(se[i] / N[i]);
        return se;
    }

    /**
     * Updates output time series flags based on
     * conditions present.
     *
     * @param parameters          the SpatialHomogeneityCheck configuration parameters.
     * @param flag                the current flag of the output value.
     * @param time                the time.
     * @param outputTimeSeries    the output time series
     * @param outputIndex         the time index in the output time series
     * @param absoluteDifference  the difference between the value and the spatial mean.
     * @param spatialStandardDevs the spatial standard deviations.
     * @param outputIndex2        the index into spatialStandardDevs.
     */
    private void updateFlags(SpatialHomogeneityCheckParameters parameters, byte flag, long time,
                             TimeSeriesArray outputTimeSeries, int outputIndex, float absoluteDifference, float[] spatialStandardDevs, int outputIndex2) {
        // Despite its name, this holds the spatial standard deviation of this output location,
        // which the relative threshold is measured against.
        float spatialMean = spatialStandardDevs[outputIndex2];
        int thresholdCriteriaCount = parameters.getThresholdCriterionCount();
        boolean valueIsDoubtful = TimeSeriesArray.isDoubtful(flag);
        for (int i = 0; i < thresholdCriteriaCount; i++) {
            //Evaluating thresholds over computed mean and standard deviation.
            SpatialHomogeneityCheckThresholdCriterion relativeCriterion = parameters.getThresholdCriterion(i);
            //if value is already valueDoubtful, update only valueUnreliable outputFlags
            if (valueIsDoubtful && !relativeCriterion.isOutputFlagUnreliable())
                break;
            if (exceedsThreshold(absoluteDifference, spatialMean, relativeCriterion)) {
                ComparisonCheckOutput comparisonCheckOutput = relativeCriterion.getComparisonCheckOutput();
                if (relativeCriterion.updateFlags()) {
                    if (relativeCriterion.isOutputFlagUnreliable()) {
                        outputTimeSeries.setValueUnreliable(outputIndex);
                        outputTimeSeries.setFlagSource(outputIndex, relativeCriterion.getFlagSourceByte());
                    } else {
                        outputTimeSeries.setValueDoubtful(outputIndex);
                        outputTimeSeries.setFlagSource(outputIndex, relativeCriterion.getFlagSourceByte());
                    }
                }
                // store
                comparisonCheckOutput.registerLog(time, outputTimeSeries, null, null, null);
                // Only a criterion that updates flags ends the loop. A logs-only criterion that is
                // exceeded registers its log and lets later criteria be evaluated, so several log
                // entries can come from one value.
                if (relativeCriterion.updateFlags())
                    break;
            }
        }
    }

    /**
     * exceedsThreshold method to compare
     *
     * @param outputValue       the difference between the value and the spatial mean.
     * @param weightedMean      the spatial standard deviation used for the relative threshold.
     * @param relativeCriterion the threshold criterion.
     * @return boolean value of comparison of output value difference with configured absolute and relative criterions
     */
    private static boolean exceedsThreshold(float outputValue, float weightedMean, SpatialHomogeneityCheckThresholdCriterion relativeCriterion) {
        // With both thresholds configured, both must be exceeded (AND, not OR). With only an
        // absolute one, only that is tested. Every other case falls through to the relative test.
        if (relativeCriterion.hasAbsolute() && relativeCriterion.hasRelative()) {
            return relativeCriterion.exceedsAbsolute(outputValue)
                    && relativeCriterion.exceedsRelative(outputValue, weightedMean);
        } else if (relativeCriterion.hasAbsolute()) {
            return relativeCriterion.exceedsAbsolute(outputValue);
        }

        return relativeCriterion.exceedsRelative(outputValue, weightedMean);
    }

    /**
     * Checks thresholds and sets flags and flag source when threshold is exceeded.
     *
     * @param parameters         the SpatialHomogeneityCheck configuration parameters.
     * @param outputTimeSeries   the output time series whose flags/flag sources will be updated.
     * @param time               the time.
     * @param normalisedIndexMap the normalised inverse distance index map.
     * @param inputValueSet      the input value set.
     * @param spatialMeans       the weighted spatial means per output location.
     * @param stdDevMap          the index map used for the standard deviations when not all backup points are included.
     */
    private void updateFlags(SpatialHomogeneityCheckParameters parameters,
                             TimeSeriesArrays outputTimeSeries, long time,
                             IndexMap normalisedIndexMap, float[] inputValueSet, float[] spatialMeans, IndexMap stdDevMap) {
        float[] spatialStandardDevs = getStdDevs(normalisedIndexMap, inputValueSet, spatialMeans,
                stdDevMap, parameters.isIncludeAllBackupPointsInStandardDeviation());
        IntSet updatedDstIndices = new IntSet();
        int indexMapSize = normalisedIndexMap.size();
        for (int i = 0; i < indexMapSize; i++) {
            int dstIndex = normalisedIndexMap.getDstIndex(i);
            //Process each output index only once.
            if (!updatedDstIndices.add(dstIndex))
                continue;

            TimeSeriesArray outputTimeSeriesArray = outputTimeSeries.get(dstIndex);
            int outputIndex = ComparisonCheckUtils.getClosestTimeIndexWithinTolerance(outputTimeSeriesArray, time);

            TimeSeriesArray spatialMeanOutput = getOutputSpatialMeanTimeSeriesArray(dstIndex, outputTimeSeriesArray);
            if (spatialMeanOutput != null) {
                spatialMeanOutput.setValue(outputIndex, spatialMeans[dstIndex]);
            }
            TimeSeriesArray spatialStdDevsOutput = getOutputSpatialStandardDeviationTimeSeriesArray(dstIndex,
                    outputTimeSeriesArray);
            if (spatialStdDevsOutput != null) {
                spatialStdDevsOutput.setValue(outputIndex, spatialStandardDevs[dstIndex]);
            }

            // The input value at dstIndex is compared with the mean at dstIndex, so this assumes
            // input and output series are in the same order: input location i must be output
            // location i.
            float absoluteDifference = inputValueSet[dstIndex] - spatialMeans[dstIndex];
            TimeSeriesArray absoluteDifferenceOutput = getOutputSpatialAbsoluteDifferenceTimeSeriesArray(dstIndex,
                    outputTimeSeriesArray);
            if (absoluteDifferenceOutput != null) {
                absoluteDifferenceOutput.setValue(outputIndex, absoluteDifference);
            }

            TimeSeriesArray relativeDifferenceOutput = getOutputSpatialRelativeDifferenceTimeSeriesArray(dstIndex,
                    outputTimeSeriesArray);
            if (relativeDifferenceOutput != null) {
                // A standard deviation of 0 gives plus or minus infinity here, or NaN when the
                // difference is also 0. A NaN standard deviation gives NaN.
                float relativeDifference = absoluteDifference / spatialStandardDevs[dstIndex];
                relativeDifferenceOutput.setValue(outputIndex, relativeDifference);
            }
            //Check if we should update flags, values with flag source 1 or 3 are skipped
            byte originalFlagSource = outputTimeSeriesArray.getFlagSource(outputIndex);
            // The diagnostic outputs above are written for every output location first. Only the
            // flag update is skipped for flag source 1 or 3 and for unreliable values.
            if (originalFlagSource == 1
                    || originalFlagSource == 3) {
                continue;
            }
            // Evaluate on flag now
            byte originalFlag = outputTimeSeriesArray.getFlag(outputIndex);

            // Doubtful values still go on, but the inner updateFlags lets them be changed only by
            // criteria that set unreliable.
            if (TimeSeriesArray.isUnreliable(originalFlag))
                continue;

            updateFlags(parameters, originalFlag, time, outputTimeSeriesArray, outputIndex, absoluteDifference , spatialStandardDevs,
                    dstIndex);

        }
    }

    /**
     * Return corresponding StdDevs, depending on whether all backup points should be included or just the used points.
     */
    private static float[] getStdDevs(IndexMap normalisedIndexMap, float[] inputValueSet,
                                      float[] weightedMean, IndexMap stdDevMap, boolean includeAllBackupPointsInStandardDeviation) {
        float[] stdDevs;
        if (includeAllBackupPointsInStandardDeviation) {
            // With all backup points included, this is the unweighted population standard
            // deviation over the filtered map. Otherwise the values come from mapping the input
            // values through stdDevMap.
            stdDevs = meanErrorSkipNaN(normalisedIndexMap, inputValueSet);
        } else {
            // inputValueSet is read again by the caller for the differences, so copy is given a
            // clone.
            float[] allValues = inputValueSet.clone();
            stdDevs = new float[weightedMean.length];
            stdDevMap.copy(allValues, stdDevs);
        }
        return stdDevs;
    }

    private TimeSeriesArray getOutputSpatialRelativeDifferenceTimeSeriesArray(int dstIndex,
                                                                              TimeSeriesArray outputTimeSeriesArray) {
        if (outputSpatialRelativeDifference == null)
            return null;
        TimeSeriesArray relativeDifferenceOutput = outputSpatialRelativeDifference.get(dstIndex);
        // The diagnostic series is extended to cover the period of the output series before values
        // are set at the output time index.
        relativeDifferenceOutput.ensurePeriod(outputTimeSeriesArray.getPeriod());
        return relativeDifferenceOutput;
    }

    private TimeSeriesArray getOutputSpatialAbsoluteDifferenceTimeSeriesArray(int dstIndex,
                                                                              TimeSeriesArray outputTimeSeriesArray) {
        if (outputSpatialAbsoluteDifference == null)
            return null;
        TimeSeriesArray absoluteDifferenceOutput = outputSpatialAbsoluteDifference.get(dstIndex);
        absoluteDifferenceOutput.ensurePeriod(outputTimeSeriesArray.getPeriod());
        return absoluteDifferenceOutput;
    }

    private TimeSeriesArray getOutputSpatialStandardDeviationTimeSeriesArray(int dstIndex,
                                                                             TimeSeriesArray outputTimeSeriesArray) {
        if (outputSpatialStandardDeviation == null)
            return null;
        TimeSeriesArray spatialStdDevsOutput = outputSpatialStandardDeviation.get(dstIndex);
        spatialStdDevsOutput.ensurePeriod(outputTimeSeriesArray.getPeriod());
        return spatialStdDevsOutput;
    }

    private TimeSeriesArray getOutputSpatialMeanTimeSeriesArray(int dstIndex,
                                                                TimeSeriesArray outputTimeSeriesArray) {
        if (outputSpatialMean == null)
            return null;
        TimeSeriesArray spatialMeanOutput = outputSpatialMean.get(dstIndex);
        spatialMeanOutput.ensurePeriod(outputTimeSeriesArray.getPeriod());
        return spatialMeanOutput;
    }

    /**
     * Fills a buffer with the coverage values of the time series at the given time.
     * The buffer is filled with NaN when a time series has no value or coverage at that time.
     *
     * @param inputTimeSeries the time series array.
     * @param time            the time.
     * @param buffer          the coverage buffer.
     */
    private static void readCoverageValues(TimeSeriesArrays inputTimeSeries, long time, float[] buffer) throws Exception {
        for (int i = 0, size = inputTimeSeries.size(); i < size; i++) {
            TimeSeriesArray timeSeries = inputTimeSeries.get(i);
            int timeIndex = timeSeries.indexOfTime(time);
            if (timeIndex == -1) {
                // If any series lacks this time, or has no coverage for it, the whole buffer is
                // set to NaN and the remaining series are not read. Values already read from
                // earlier series are discarded too.
                Arrays.fill(buffer, Float.NaN);
                return;
            }

            Coverage coverage = timeSeries.getCoverage(timeIndex);
            if (coverage == null) {
                Arrays.fill(buffer, Float.NaN);
                return;
            }

            try {
                // Every series reads into the same buffer, so a later series overwrites the values
                // of an earlier one.
                coverage.read(buffer);
            } catch (IOException e) {
                throw new Exception("IOException while reading values from coverage in SpatialHomogeneityTest.", e);
            }
        }
    }

    static IndexMap createNormalisedInverseDistanceIndexMap(SpatialHomogeneityCheckParameters parameters,
                                                            Geometry srcGeometry, Geometry dstGeometry, Locations srcLocations,
                                                            Locations dstLocations, long time) {
        GeoDatum geoDatum = parameters.getDistanceGeoDatum();
        // The warning is only given for large point sets, above 1000 input or output points, when
        // distances are not in meters.
        if (!geoDatum.isUsingMeters() && (srcGeometry.size() > 1000 || dstGeometry.size() > 1000))
            log.warn("Config.Warn: Spatial homogeneity check speed optimizations DISABLED. "
                    + "Please configure a (UTM) distance geo datum for lat/long points "
                    + "in the spatial homogeneity check config");

        IndexMap indexMap = getIndexMapDependingOnIncludingBackupPoints(parameters,
                srcGeometry, dstGeometry, geoDatum);

        if (log.isDebugEnabled()) {
            log.debug("Input locations " + srcLocations);
            log.debug("Validating locations " + dstLocations);
            log.debug("Original inverse distance index map");
            for (int i = 0, size = indexMap.size(); i < size; i++) {
                int srcIndex = indexMap.getSrcIndex(i);
                int dstIndex = indexMap.getDstIndex(i);
                double weight = indexMap.getWeight(i);
                Location inputLocation = srcLocations.get(srcIndex);
                Location outputLocation = dstLocations.get(dstIndex);
                log.debug("srcIndex=" + srcIndex + ", dstIndex=" + dstIndex + ", weight=" + weight +
                        ", inputLocation=" + inputLocation +
                        ", outputLocation=" + outputLocation +
                        ", distanceMeters=" + inputLocation.getGeoPoint(time).metersTo(outputLocation.getGeoPoint(time)));
            }
        }
        return indexMap;
    }

    /**
     * Creates the inverse distance index map. When all backup points are included in the standard deviation,
     * one extra support point is requested and the last argument of the factory is false instead of true.
     *
     * @param parameters  the SpatialHomogeneityCheckParameters
     * @param srcGeometry the geometry of the input locations.
     * @param dstGeometry the geometry of the output locations.
     * @param geoDatum    the geo datum used for the distances.
     */
    private static IndexMap getIndexMapDependingOnIncludingBackupPoints(SpatialHomogeneityCheckParameters parameters,
                                                                        Geometry srcGeometry, Geometry dstGeometry, GeoDatum geoDatum) {
        IndexMap indexMap;
        if (parameters.isIncludeAllBackupPointsInStandardDeviation()) {
            // One support point more than configured is requested, which leaves room for the
            // output location itself; createFilteredNormalisedIndexMap removes it later. The count
            // is capped at the number of input points.
            indexMap = InverseDistanceIndexMapFactory.create(srcGeometry, dstGeometry,
                    Math.min(srcGeometry.size(),
                            1 + parameters.getSupportPointCount()),
                    parameters.getBackupPointCount(), parameters.isQuadrantSearch(),
                    parameters.getMaxSearchRadiusMeters(), geoDatum,
                    parameters.getDistancePower(), parameters.getXMultiplier(),
                    parameters.getYMultiplier(), parameters.getZMultiplier(),
                    false
            );
        } else {
            indexMap = InverseDistanceIndexMapFactory.create(srcGeometry, dstGeometry,
                    Math.min(srcGeometry.size(), parameters.getSupportPointCount()),
                    parameters.getBackupPointCount(), parameters.isQuadrantSearch(),
                    parameters.getMaxSearchRadiusMeters(), geoDatum,
                    parameters.getDistancePower(), parameters.getXMultiplier(),
                    parameters.getYMultiplier(), parameters.getZMultiplier(),
                    true
            );
        }
        return indexMap;
    }

    /**
     * Quadrants are taken around the output point: 0 has x and y both at least those of the output
     * point, 1 has y at least and x smaller, 2 has both smaller, 3 has y smaller and x at least.
     * Points on an axis go to the side with the equal coordinate. Example: output (0,0) and input
     * (0,-1) give 3. Without quadrant search every point is in quadrant 0.
     */
    static int getQuadrantIndex(Location srcLocation, Location dstLocation, boolean quadrantSearch, long time) {
        if (!quadrantSearch) {
            return 0;
        }

        GeoPoint dstPoint = dstLocation.getGeoPoint(time);
        double dstX = dstPoint.getX();
        double dstY = dstPoint.getY();

        GeoPoint srcPoint = srcLocation.getGeoPoint(time);
        double srcX = srcPoint.getX();
        double srcY = srcPoint.getY();
        if (srcY >= dstY) {
            if (srcX >= dstX) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (srcX < dstX) {
                return 2;
            } else {
                return 3;
            }
        }
    }

    /**
     * Filters the index map to at most supportPointCount plus backupPointCount points per quadrant and output location,
     * skipping points at the output location itself, and normalises the weights.
     */
    static IndexMap createFilteredNormalisedIndexMap(SpatialHomogeneityCheckParameters parameters,
                                                     IndexMap indexMap, Locations inputLocations, Locations outputLocations, long time) {
        int pointSetCount = parameters.getSupportPointCount() + parameters.getBackupPointCount();
        int indexMapSize = indexMap.size();

        int[] srcIndices = new int[indexMapSize];
        int[] dstIndices = new int[indexMapSize];
        double[] weights = new double[indexMapSize];

        // One row per quadrant. Each row is indexed by dstIndex and sized by the number of index
        // map entries.
        int[][] quadrantSearchCount = new int[4][indexMapSize];
        double[][] quadrantSearchMaxWeight = new double[4][indexMapSize];
        int[][] quadrantSearchMinWeightIndex = new int[4][indexMapSize];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < indexMapSize; j++) {
                // Starts above any real weight, so the first kept entry always becomes the tracked
                // minimum.
                quadrantSearchMaxWeight[i][j] = Double.MAX_VALUE;
            }
        }
        int outputWriteIndex = 0;
        for (int i = 0; i < indexMapSize; i++) {
            int srcIndex = indexMap.getSrcIndex(i);
            int dstIndex = indexMap.getDstIndex(i);
            Location inputLocation = inputLocations.get(srcIndex);
            Location outputLocation = outputLocations.get(dstIndex);
            // An input location that is the same Location object as the output location is not
            // used as its own neighbour. Otherwise its own value would pull the spatial mean
            // toward itself.
            if (inputLocation == outputLocation)
                continue;
            int quadrantIndex = getQuadrantIndex(inputLocation, outputLocation,
                    parameters.isQuadrantSearch(), time);

            int quadrantSearchCountAtOutputIndex = quadrantSearchCount[quadrantIndex][dstIndex];
            double weight = indexMap.getWeight(i);

            double minimumWeightForOutput = quadrantSearchMaxWeight[quadrantIndex][dstIndex];
            // Once pointSetCount entries are kept for this quadrant and output location, a new
            // entry only gets in by replacing the lowest-weight kept entry. The number kept never
            // grows past pointSetCount. Example: with 2 support and 1 backup point, at most 3
            // entries per quadrant.
            if (quadrantSearchCountAtOutputIndex >= pointSetCount) {
                //if weight in the points is higher than the minimumWeightForOutput
                if (weight > minimumWeightForOutput) {
                    int minimumWeightIndex = quadrantSearchMinWeightIndex[quadrantIndex][dstIndex];
                    //replace existing lowestWeight[i] with current
                    srcIndices[minimumWeightIndex] = srcIndex;
                    dstIndices[minimumWeightIndex] = dstIndex;
                    weights[minimumWeightIndex] = weight;
                } else {
                    continue;
                }
            } else {
                quadrantSearchCount[quadrantIndex][dstIndex]++;
                srcIndices[outputWriteIndex] = srcIndex;
                dstIndices[outputWriteIndex] = dstIndex;
                weights[outputWriteIndex] = weight;
                outputWriteIndex++;
            }

            // Tracks the lowest weight kept for this quadrant and output location, and the slot
            // that holds it, so a later entry with a higher weight can take over that slot once
            // the set is full.
            if (weight < minimumWeightForOutput) {
                quadrantSearchMaxWeight[quadrantIndex][dstIndex] = weight;
                // index of the entry just written
                quadrantSearchMinWeightIndex[quadrantIndex][dstIndex] = outputWriteIndex - 1;
            }
        }

        // Arrays are cut to the number of entries actually written, and the weights are normalised
        // only after filtering, so only the kept entries are rescaled together.
        indexMap = new IndexMap(Clasz.ints.resizeArray(srcIndices, outputWriteIndex),
                Clasz.ints.resizeArray(dstIndices, outputWriteIndex),
                Clasz.doubles.resizeArray(weights, outputWriteIndex)).getNormalized();
        if (log.isDebugEnabled()) {
            log.debug("Filtered, normalised inverse distance index map");
            for (int i = 0, size = indexMap.size(); i < size; i++) {
                int srcIndex = indexMap.getSrcIndex(i);
                int dstIndex = indexMap.getDstIndex(i);
                double weight = indexMap.getWeight(i);
                Location inputLocation = inputLocations.get(srcIndex);
                Location outputLocation = outputLocations.get(dstIndex);
                log.debug("srcIndex=" + srcIndex + ", dstIndex=" + dstIndex + ", weight=" + weight +
                        ", inputLocation=" + inputLocation +
                        ", outputLocation=" + outputLocation +
                        ", distanceMeters=" + inputLocation.getGeoPoint(time).metersTo(outputLocation.getGeoPoint(time)));
            }

        }
        return indexMap.getSkipNaN();
    }

    /**
     * Runs the check for every time step and logs the results of each threshold criterion.
     */
    public void spatialHomogeneityCheck(final SpatialHomogeneityCheckParameters parameters,
                                        final IndexMap normalisedIndexMap, TimeSeriesArrays outputTimeSeries,
                                        final Geometry srcGeometry, final Geometry dstGeometry, IndexMap stdDevMap) throws Exception {
        long[] times = parameters.getAllTimes();
        final int inputCount = srcGeometry.size();
        int outputCount = dstGeometry.size();

        final TimeSeriesArrays input = this.input;
        final boolean hasScalars = input.containsScalars();
        // Equal times across series only matter when reading scalars; coverages are read per
        // series.
        final boolean sameTimes = hasScalars && input.timesEqualsForAll();
        float[] inputValueSet = Clasz.floats.emptyArray();
        float[] outputValues = Clasz.floats.emptyArray();
        for (long time : times) {
            //reusing arrays to lighten the memory allocation burden
            if (inputValueSet.length != inputCount)
                inputValueSet = new float[inputCount];
            if (outputValues.length != outputCount)
                outputValues = new float[outputCount];
            // The reused arrays are reset to NaN every step, so a value missing at this time never
            // carries over from the previous time step.
            Arrays.fill(inputValueSet, Float.NaN);
            Arrays.fill(outputValues, Float.NaN);
            //read values
            if (hasScalars) {
                input.readReliablesAndDoubtfuls(time, inputValueSet, sameTimes);
            } else {
                readCoverageValues(input, time, inputValueSet);
            }
            //interpolate the input values to the output locations
            normalisedIndexMap.copy(inputValueSet, outputValues);
            //compare with the thresholds and update the flags
            updateFlags(parameters, outputTimeSeries, time, normalisedIndexMap, inputValueSet, outputValues,
                    stdDevMap);
        }

        // Each criterion logs once, after all time steps, with everything registered during the
        // loop.
        int thresholdCriteriaCount = parameters.getThresholdCriterionCount();
        for (int i = 0; i < thresholdCriteriaCount; i++) {
            SpatialHomogeneityCheckThresholdCriterion relativeCriterion = parameters.getThresholdCriterion(i);
            SecondaryValidationLogUtils.logMessage(relativeCriterion.getSecondaryValidationLoggerInfo(),
                    relativeCriterion.getComparisonCheckOutput(), Location.NONE, taskRunDescriptor);
        }
    }

    /**
     * Creates the index maps, invokes the spatialHomogeneityCheck and stores the outputs.
     */
    private void spatialHomogeneityCheck(SecondaryValidationVariableStorage storage,
                                         SpatialHomogeneityCheckParameters parameters, long currentTime) throws Exception {
        Locations outputLocations = ComparisonCheckUtils.getLocations(output);
        Locations inputLocations = ComparisonCheckUtils.getLocations(input);
        Geometry srcGeometry = inputLocations.getPointsGeometry(currentTime);
        Geometry dstGeometry = outputLocations.getPointsGeometry(currentTime);
        IndexMap normalisedIndexMap = createInverseDistanceIndexMap(parameters, currentTime, outputLocations,
                inputLocations, srcGeometry, dstGeometry);
        // stdDevMap is only used when backup points are not all included in the standard
        // deviation.
        IndexMap stdDevMap = normalisedIndexMap.getStdDev();

        // The outputs are written to storage only after every time step has been processed.
        spatialHomogeneityCheck(parameters, normalisedIndexMap, output, srcGeometry, dstGeometry, stdDevMap);

        // store
        storage.writeTimeSeriesArrays(output);
        if (outputSpatialMean != null)
            storage.writeTimeSeriesArrays(outputSpatialMean);
        if (outputSpatialStandardDeviation != null)
            storage.writeTimeSeriesArrays(outputSpatialStandardDeviation);
        if (outputSpatialRelativeDifference != null)
            storage.writeTimeSeriesArrays(outputSpatialRelativeDifference);
        if (outputSpatialAbsoluteDifference != null)
            storage.writeTimeSeriesArrays(outputSpatialAbsoluteDifference);
    }

    private static IndexMap createInverseDistanceIndexMap(SpatialHomogeneityCheckParameters parameters,
                                                          long currentTime, Locations outputLocations, Locations inputLocations,
                                                          Geometry srcGeometry, Geometry dstGeometry) {
        IndexMap normalisedIndexMap = createNormalisedInverseDistanceIndexMap(
                parameters,
                srcGeometry,//inputPoints
                dstGeometry,//outputPoints
                inputLocations, outputLocations,
                currentTime);
        // Filtering replaces the map only when all backup points go into the standard deviation.
        // Otherwise the factory map is used for both the mean and the standard deviation.
        if (parameters.isIncludeAllBackupPointsInStandardDeviation()) {
            normalisedIndexMap = createFilteredNormalisedIndexMap(parameters, normalisedIndexMap,
                    inputLocations, outputLocations, currentTime);
        }
        return normalisedIndexMap;
    }

    private static SpatialHomogeneityCheckParameters createSpatialHomogeneityCheckParameters(String id,
                                                                                             SecondaryValidationVariableStorage storage,
                                                                                             SpatialHomogeneityCheckComplexType secondaryValidationType,
                                                                                             long timeZero, ConfigFile configFile) throws Exception {
        SpatialHomogeneityCheckComplexTypeChoice choice = secondaryValidationType
                .getSpatialHomogeneityCheckComplexTypeChoice();
        SpatialHomogeneityCheckComplexTypeChoiceSequence choice1 = choice
                .getSpatialHomogeneityCheckComplexTypeChoiceSequence();
        boolean useQuadrants;
        int supportPointCount = 0;
        int backupPointCount = 0;
        // The first choice holds plain point counts; any other choice means quadrant search with
        // counts per quadrant. Counts that are not configured stay 0.
        if (choice1 != null) {
            useQuadrants = false;
            if (choice1.hasNumberOfPoints())
                supportPointCount = choice1.getNumberOfPoints();
            if (choice1.hasNumberOfBackupPoints())
                backupPointCount = choice1.getNumberOfBackupPoints();
        } else {
            useQuadrants = true;
            SpatialHomogeneityCheckComplexTypeChoiceSequence2 choice2 = choice
                    .getSpatialHomogeneityCheckComplexTypeChoiceSequence2();
            if (choice2.hasNumberOfPointsPerQuadrant())
                supportPointCount = choice2.getNumberOfPointsPerQuadrant();
            if (choice2.hasNumberOfBackupPointsPerQuadrant())
                backupPointCount = choice2.getNumberOfBackupPointsPerQuadrant();
        }
        // Without a search radius, points at any distance can be used.
        double maxSearchRadiusMeters = Double.POSITIVE_INFINITY;
        if (secondaryValidationType.hasSearchRadius())
            maxSearchRadiusMeters = secondaryValidationType.getSearchRadius();
        double distancePower = secondaryValidationType.getDistancePower();
        boolean includeAllBackupPointsInStandardDeviation = secondaryValidationType
                .getIncludeAllBackupPointsInStandardDeviation();

        SpatialHomogeneityThresholdComplexType[] thresholdComplexTypes = secondaryValidationType.getThreshold();
        // At least one threshold is required, otherwise the configuration is rejected.
        if (thresholdComplexTypes == null || thresholdComplexTypes.length == 0) {
            throw configFile.error("thresholds missing in %s", id);
        }
        ArrayList<SpatialHomogeneityCheckThresholdCriterion> relativeDifferences = new ArrayList<SpatialHomogeneityCheckThresholdCriterion>();
        for (SpatialHomogeneityThresholdComplexType relativeDifferenceComplexType : thresholdComplexTypes) {
            FlagEnumStringType flagEnumStringType = relativeDifferenceComplexType.getOutputFlag();
            LogEventGroup logEventGroup = relativeDifferenceComplexType.getLogEventGroup();
            SpatialHomogeneityThresholdComplexTypeSequence seq = relativeDifferenceComplexType
                    .getSpatialHomogeneityThresholdComplexTypeSequence();
            // A missing absolute or relative threshold becomes NaN.
            float absolute = CastorUtils.parseFloat(seq.getAbsolute(), Float.NaN, "absolute", configFile);
            float relative = CastorUtils.parseFloat(seq.getRelative(), Float.NaN, "relative", configFile);
            HigherLowerEnumStringType appliesWhenWeightedNeighbors = relativeDifferenceComplexType
                    .getAppliesWhenWeightedNeighbors();
            CustomFlagSource source = CustomFlagSource.NONE;
            String sourceId = relativeDifferenceComplexType.getSourceId();
            if (sourceId != null) {
                // A sourceId that is not among the custom flag sources is a configuration error;
                // without a sourceId, CustomFlagSource.NONE is used.
                source = ObjectUtils.requireNonNull(storage.getCustomFlagSources().get(sourceId),
                        configFile.message("Unknown source id %s", sourceId));
            }
            boolean outputFlagIsUnreliable = flagEnumStringType.getType() == 0;
            SecondaryValidationLoggerInfo loggerInfo = new SecondaryValidationLoggerInfo(log, secondaryValidationType.getId(),
                    id, flagEnumStringType.toString(), logEventGroup, false,
                    storage.getRunningTaskRunDescriptor());
            relativeDifferences.add(new SpatialHomogeneityCheckThresholdCriterion(
                    outputFlagIsUnreliable, source,
                    relativeDifferenceComplexType.getOutputMode().getType(), absolute, relative, loggerInfo,
                    appliesWhenWeightedNeighbors));
        }

        // The criteria are sorted by their own ordering; the early breaks in updateFlags depend on
        // this order.
        Collections.sort(relativeDifferences);
        SpatialHomogeneityCheckThresholdCriterion[] thresholdCriteria = relativeDifferences
                .toArray(new SpatialHomogeneityCheckThresholdCriterion[relativeDifferences.size()]);

        TimeSeriesArrays input = storage.getTimeSeriesArrays(secondaryValidationType.getInput(), false);
        TimeSeriesArrays output = storage.getTimeSeriesArrays(secondaryValidationType.getOutput(), true);
        // The time steps that are checked are those of the output series, not those of the input
        // series.
        long[] times = output.toAllTimesArray();

        double xMultiplier = secondaryValidationType.getXMultiplier();
        double yMultiplier = secondaryValidationType.getYMultiplier();
        double zMultiplier = secondaryValidationType.getZMultiplier();

        String geoDatumId = secondaryValidationType.getDistanceGeoDatum();
        GeoDatum distanceGeoDatum;
        if (geoDatumId == null) {
            // Without a configured geo datum, the datum of the input locations at time zero is
            // used.
            distanceGeoDatum = ComparisonCheckUtils.getLocations(input).getPointsGeometry(timeZero).getGeoDatum();
        } else {
            distanceGeoDatum = GeoDatum.get(geoDatumId);
            ObjectUtils.requireNonNull(distanceGeoDatum, configFile.message("unknown geo datum %s", geoDatumId));
        }
        if (!distanceGeoDatum.isUsingMeters())
            SpatialHomogeneityCheck.log.warn("Config.Warn Please specify a distanceGeoDatum in meters, was " + distanceGeoDatum);

        TimeSeriesArrays outputSpatialMean = null;
        SecondaryValidationVariableComplexType[] outputMean = secondaryValidationType.getOutputSpatialMean();
        if (outputMean != null && outputMean.length != 0) {
            outputSpatialMean = storage.getTimeSeriesArrays(outputMean, true);
            // Every optional output is indexed by the same dstIndex as the output, so its series
            // count must match exactly.
            if (outputSpatialMean.size() != output.size()) {
                throw configFile.error("wrong amount of outputSpatialMean time series sets, was %d, expected %d",
                        outputSpatialMean.size(),
                        output.size());
            }
        }
        TimeSeriesArrays outputSpatialStandardDeviation = null;
        SecondaryValidationVariableComplexType[] outputStandardDeviation = secondaryValidationType
                .getOutputSpatialStandardDeviation();
        if (outputStandardDeviation != null && outputStandardDeviation.length != 0) {
            outputSpatialStandardDeviation = storage.getTimeSeriesArrays(outputStandardDeviation, true);
            if (outputSpatialStandardDeviation.size() != output.size()) {
                throw configFile
                        .error("wrong amount of outputSpatialStandardDeviation time series sets, was %d, expected %d",
                                outputSpatialStandardDeviation.size(), output.size());
            }
        }
        TimeSeriesArrays outputSpatialRelativeDifference = null;
        SecondaryValidationVariableComplexType[] outputReducedDifferences = secondaryValidationType
                .getOutputSpatialRelativeDifference();
        if (outputReducedDifferences != null && outputReducedDifferences.length != 0) {
            outputSpatialRelativeDifference = storage.getTimeSeriesArrays(outputReducedDifferences, true);
            if (outputSpatialRelativeDifference.size() != output.size()) {
                throw configFile.error("wrong amount of outputSpatialRelativeDifference time series sets, was %d, expected %d",
                        outputSpatialRelativeDifference.size(), output.size());
            }
        }
        TimeSeriesArrays outputSpatialAbsoluteDifference = null;
        SecondaryValidationVariableComplexType[] outputAbsoluteDifferences = secondaryValidationType
                .getOutputSpatialAbsoluteDifference();
        if (outputAbsoluteDifferences != null && outputAbsoluteDifferences.length != 0) {
            outputSpatialAbsoluteDifference = storage.getTimeSeriesArrays(outputAbsoluteDifferences, true);
            if (outputSpatialAbsoluteDifference.size() != output.size()) {
                throw configFile
                        .error("wrong amount of outputSpatialAbsoluteDifference time series sets, was %d, expected %d",
                                outputSpatialAbsoluteDifference.size(), output.size());
            }
        }

        return new SpatialHomogeneityCheckParameters(id,
                supportPointCount, backupPointCount, includeAllBackupPointsInStandardDeviation,
                maxSearchRadiusMeters, distancePower, distanceGeoDatum, useQuadrants,
                xMultiplier, yMultiplier, zMultiplier, thresholdCriteria, times);
    }

    // SecondaryValidator implementation

    @Override
    public void validate(SecondaryValidationVariableStorage storage) throws Exception {
        String id = "SpatialHomogeneityCheck with id '" + checkComplexType.getId() + "'";
        if (log.isDebugEnabled())
            log.debug("SecondaryValidation: Starting " + id);
        SpatialHomogeneityCheckParameters parameters = createSpatialHomogeneityCheckParameters(id, storage,
                checkComplexType, time, ConfigFile.NONE);
        spatialHomogeneityCheck(storage, parameters, time);

        int thresholdCriterionCount = parameters.getThresholdCriterionCount();
        for (int i = 0; i < thresholdCriterionCount; ++i) {
            SpatialHomogeneityCheckThresholdCriterion thresholdCriterion = parameters.getThresholdCriterion(i);
            // When several criteria have an exception message, the last one in sorted order wins.
            String msg = thresholdCriterion.getSecondaryValidationLoggerInfo().getExceptionMessage();
            if (msg != null)
                exceptionMessage = msg;
        }

    }

    @Override
    public boolean updateFlags() {
        // True as soon as any threshold writes flags as well as logs; it stays false when all
        // thresholds only log.
        int nrThresholds = checkComplexType.getThresholdCount();
        for (int i = 0; i < nrThresholds; i++) {
            if (checkComplexType.getThreshold(i)
                    .getOutputMode() == SecondaryValidationOutputModeEnumStringType.FLAGS_AND_LOGS)
                return true;
        }
        return false;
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
