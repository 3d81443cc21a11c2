/*
 * Corrects a forecast by multiplying each forecast value by the ratio of observed to simulated
 * values at a historical time step whose feature vector lies closest to the forecast's.
 * Configuration comes in through setFunctionComplexType, setTimeZone, setRegionConfig and
 * setTransformationRunPeriod. init() then trims all series to the historical period and to the
 * forecast period, both widened by the feature time shifts. It also builds the mask of usable
 * historical steps and fills the kd-tree search. calculate() runs once per output time step and
 * shares state across calls: the last match, the step it was found at, the broken-chain flag and
 * the resample counters. A match is kept and shifted along in time until its distance degrades
 * past the trigger, and only then is a new search made.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.DateTimeComplexType;
import nl.ixvodex.fews.castor.HistoricalErrorResamplerComplexType;
import nl.ixvodex.fews.castor.InputVariableComplexType;
import nl.ixvodex.fews.castor.OutputVariableComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TransformationRunPeriodConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review.kdtree.FastKNNSearch;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review.kdtree.KNNPoint;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.InputOutputMap;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.InputOutputMapProvider;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HistoricalErrorResamplerFunction
    implements Calculation, Initializable,
    InputOutputMapProvider<HistoricalErrorResamplerComplexType>,
    FunctionComplexTypeConsumer<HistoricalErrorResamplerComplexType>,
    TimeZoneConsumer, RegionConfigConsumer, TransformationRunPeriodConsumer, InputDataLoadingType, OutputType
{
    private static final Logger log = LogManager.getLogger();
    /**
     * When true, init fills the kd-tree that getHistoricalMatchKDTree queries.
     */
    private static final boolean USE_KD_TREE = true;
    private static final int RANK_PROPAGATION_BUFFER = 1; // this represent the small area around a non-rankable forecast value that is also unrankable

    // Input variables, populated by reflection, names are matched with XML configuration filed names
    @Input
    TimeSeriesArray[] inputVariable = null;
    /**
     * Forecast series trimmed in init to the forecast period widened by indexStartOffset before
     * and indexEndOffset after, so shifted feature lookups stay inside the array.
     */
    TimeSeriesArray[] trimmedInputVariable = null;
    /**
     * Position of the series whose location id equals attributeLocationId; if several match, the
     * last one wins, and it stays Integer.MIN_VALUE if none does.
     */
    int mainInputVariableIndex = Integer.MIN_VALUE;

    @Input
    TimeSeriesArray[] historicalSimulatedInputVariable = null;
    TimeSeriesArray[] trimmedHistoricalSimulatedInputVariable = null;
    int mainHistoricalSimulatedInputVariableIndex = Integer.MIN_VALUE;

    @Input
    TimeSeriesArray[] historicalObservedInputVariable = null;
    TimeSeriesArray[] trimmedHistoricalObservedInputVariable = null;
    int mainHistoricalObservedInputVariableIndex = Integer.MIN_VALUE;

    @Input
    TimeSeriesArray[] featureVectorHistoricalSimulatedInputVariables = null;
    TimeSeriesArray[] trimmedFeatureVectorHistoricalSimulatedInputVariables = null;

    @Input
    TimeSeriesArray[] featureVectorForecastInputVariables = null;
    TimeSeriesArray[] trimmedFeatureVectorForecastInputVariables = null;

    @Output
    Variable[] outputVariable = null;

    /**
     * One attribute function per configured dimension, evaluated for the attribute location in
     * init.
     */
    private NumberAttributeFunction[] featureVectorTimeShiftFunctions = null;
    private NumberAttributeFunction[] featureVectorWeightFunctions = null;

    /**
     * Rounded time shift in steps per active dimension, indexed by the mapped dimension number
     * from getDimensionMapping.
     */
    private int[] featureVectorTimeShifts = null;
    private float[] featureVectorWeights = null;
    /**
     * Standard deviation of each active dimension's historical series, used to scale the
     * dimensions to comparable ranges before weighting.
     */
    private float[] featureVectorStandardDeviation = null;

    /**
     * Both bounds are filled by setTimeZone from the configured dates.
     */
    private long historicalStartTime = Long.MAX_VALUE;
    private long historicalEndTime = Long.MIN_VALUE;
    /**
     * Pool size as configured; init clips it into nearestNeighbourPoolSize.
     */
    private int configNearestNeighbourPoolSize = 0;
    /**
     * A kept match survives while previousDistance * resampleTrigger >= candidateDistance; with
     * trigger 1.5 and previous distance 2.0, a candidate at 2.8 keeps the match (3.0 >= 2.8) and
     * one at 3.2 forces a new search.
     */
    private double resampleTrigger = 0.0;
    private String attributeLocationId = null;
    private RegionConfig regionConfig = null;
    /**
     * EMPTY means no match yet, which forces a search on the next step.
     */
    private HistoricalErrorResamplerMatch lastHistoricalErrorResamplerMatch = HistoricalErrorResamplerMatch.EMPTY;
    /**
     * Forecast index at which the current match was found, not the last index processed, so the
     * delta measured from it grows while the match is kept.
     */
    private int lastForecastIndex = Integer.MIN_VALUE;

    /**
     * Largest negative time shift, as a positive step count; trimmed series start this many steps
     * early so that index plus shift never goes below zero.
     */
    private int indexStartOffset = 0;
    /**
     * Largest positive time shift; trimmed series end this many steps late.
     */
    private int indexEndOffset = 0;
    private FastKNNSearch knnSearch = null;
    private Period forecastPeriod = null;
    private DateTimeComplexType historicalStartDateComplexType = null;
    private DateTimeComplexType historicalEndDateComplexType = null;
    private int nearestNeighbourPoolSize = 1;
    /**
     * Count of dimensions with an active weight, which can be smaller than complexDimensionCount,
     * the count of configured dimensions.
     */
    private int dimensionCount = 1;
    private int complexDimensionCount = 1;
    /**
     * True at historical index i when every location has non-missing simulated and observed values
     * at i and i+1 and a non-zero simulated value at both.
     */
    private boolean[] validHistoricTimeIndexes = null;
    /**
     * Once set, every later step yields NaN until init resets it.
     */
    private boolean rankingChainBroken = false;
    /**
     * Counters for the statistics log line: steps that were calculated, and steps that needed a
     * new search.
     */
    private int resampleCandidates = 0;
    private int resampleCounter = 0;

    @Override
    public void setTransformationRunPeriod(Period forecastPeriod) {
        this.forecastPeriod = forecastPeriod;

    }

    public void calculate() throws Exception {
        // The output time is mapped to an index in the trimmed main forecast series, which begins
        // indexStartOffset steps before the forecast period.
        int forecastIndex = trimmedInputVariable[mainInputVariableIndex].indexOfTime(outputVariable[0].time);
        calculate(forecastIndex);
        // Statistics are logged only when this index is the last index of the trimmed main
        // forecast series.
        if (trimmedInputVariable[mainInputVariableIndex].size() - 1 == forecastIndex && log.isInfoEnabled())
            log.info("Historical Error Resampler statistics for: attributeLocationId " + attributeLocationId +
                ", ensembleMemberId " + outputVariable[0].header.getEnsembleMemberId() +
                ": " + resampleCounter + "/" + resampleCandidates + " resampled");
    }

    public void calculate(int forecastIndex) throws Exception {
        // Steps that end as NaN are not counted as candidates and leave the match state unchanged.
        if (isOutputNaN(forecastIndex)) return;
        resampleCandidates++;
        HistoricalErrorResamplerMatch match = null;
        // Steps since the current match was found; e.g. a match found at forecast index 10 with
        // historical index 500 maps forecast index 13 to historical index 503.
        int indexDelta = forecastIndex - lastForecastIndex;
        if (lastForecastIndex != Integer.MIN_VALUE && !lastHistoricalErrorResamplerMatch.equals(HistoricalErrorResamplerMatch.EMPTY)) {

            int historicTimeIndex = lastHistoricalErrorResamplerMatch.getTimeIndex();
            // The old match is considered only if all its neighbour indices shifted by the delta
            // stay in range and the match reports itself valid for that shift against the
            // usable-step mask.
            if ((!nearestNeighboursOutOfBounds(indexDelta) && lastHistoricalErrorResamplerMatch.isValidFor(validHistoricTimeIndexes, indexDelta))) {
                // keep old one
                float distance = getFeatureVectorDistance(lastForecastIndex, historicTimeIndex);
                float candidateDistance = getFeatureVectorDistance(forecastIndex, historicTimeIndex + indexDelta);
                if (distance * resampleTrigger >= candidateDistance) {
                    match = lastHistoricalErrorResamplerMatch;
                }
            }
        }
        if (match == null) {
            // New search; indexDelta is reset to 0 so the output reads the new match's own time
            // index.
            match = getHistoricalMatchKDTree(forecastIndex, indexDelta);
            lastHistoricalErrorResamplerMatch = match;
            lastForecastIndex = forecastIndex;
            resampleCounter++;
            indexDelta = 0;
        }
        // Series with the same index in the forecast, observed and simulated arrays are taken as
        // the same location, and all locations use the main location's historical index; e.g.
        // forecast 10, observed 12 and simulated 8 give 15.
        for (int i = 0; i < outputVariable.length; i++) {
            float historicalObservedValue = trimmedHistoricalObservedInputVariable[i].getValue(match.getTimeIndex() + indexDelta);
            float historicalSimulatedValue = trimmedHistoricalSimulatedInputVariable[i].getValue(match.getTimeIndex() + indexDelta);
            outputVariable[i].value = trimmedInputVariable[i].getValue(forecastIndex) * historicalObservedValue / historicalSimulatedValue;
        }
    }

    /**
     * Returns true when the whole step must be NaN, after setting every output to NaN.
     */
    private boolean isOutputNaN(int forecastIndex) {
        if (rankingChainBroken) {
            for (int i = 0; i < outputVariable.length; i++) {
                outputVariable[i].value = Float.NaN;
            }
            return true;
        } else {

            for (int i = 0; i < trimmedInputVariable.length; i++) {
                if (trimmedInputVariable[i].isMissingValue(forecastIndex)) {
                    // Only a missing value in the main forecast series breaks the ranking chain. A
                    // missing value in any other location sets only that output to NaN for this
                    // step.
                    if (i == mainInputVariableIndex) {
                        rankingChainBroken = true;
                        FastDateFormat sdf = FastDateFormat.getInstance("yy/MM/dd hh:mm:ss:SSS", TimeZoneUtils.GMT, Locale.US, null);
                        String datetimeStr = sdf.format(trimmedInputVariable[i].getTime(forecastIndex));
                        log.warn("output after " + datetimeStr + " is missing because forecast is NaN..");
                        // The flag is now set, so this call takes the broken branch, fills all
                        // outputs with NaN and returns true.
                        return isOutputNaN(forecastIndex);
                    }
                    outputVariable[i].value = Float.NaN;
                }
            }
            for (int varIndex = 0; varIndex < dimensionCount; varIndex++) {
                // Each feature is checked at the forecast index plus its own time shift, which is
                // where getWeightedFeatureVectorForecastValue will read it.
                if (trimmedFeatureVectorForecastInputVariables[varIndex].isMissingValue(forecastIndex + featureVectorTimeShifts[varIndex])) {
                    rankingChainBroken = true;
                    FastDateFormat sdf = FastDateFormat.getInstance("yy/MM/dd hh:mm:ss:SSS", TimeZoneUtils.GMT, Locale.US, null);
                    String forcastDateTimeStr = sdf.format(trimmedFeatureVectorForecastInputVariables[varIndex].getTime(forecastIndex));
                    String brokenDateTimeStr = sdf.format(trimmedFeatureVectorForecastInputVariables[varIndex].getTime(forecastIndex + featureVectorTimeShifts[varIndex]));
                    log.warn("output after " + forcastDateTimeStr + " is missing because a feature vector variable #" + varIndex + " contains a missing value in on " + brokenDateTimeStr + ".");
                    return isOutputNaN(forecastIndex);
                }
            }
        }
        return false;
    }

    private boolean isValidHistoricTimeIndex(int index) {
        // Indices past the end count as unusable instead of throwing.
        if (index >= validHistoricTimeIndexes.length) return false;
        return validHistoricTimeIndexes[index];
    }

    /**
     * Returns true when there is no previous match or when any of its neighbour indices would run
     * past the main simulated history. For example, with a size of 1000 and an end offset of 3,
     * neighbour 990 shifted by 6 gives 990+6+3+1 = 1000, which is out of bounds. The +1 keeps the
     * next step, which the usable-step mask also requires, inside the array.
     */
    private boolean nearestNeighboursOutOfBounds(int extraOffset) {
        if (lastHistoricalErrorResamplerMatch.equals(HistoricalErrorResamplerMatch.EMPTY))
            return true;
        for (int j = 0; j < lastHistoricalErrorResamplerMatch.getNearestNeighbourIndices().length; j++) {  // determine out of bounds (in time)
            if ((lastHistoricalErrorResamplerMatch.getNearestNeighbourIndices()[j] + extraOffset + indexEndOffset + 1) >= trimmedHistoricalSimulatedInputVariable[mainHistoricalSimulatedInputVariableIndex].size()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the weighted and scaled forecast feature vector and queries the kd-tree for up to
     * nearestNeighbourPoolSize points together with the output time. It sorts the hits by distance
     * and lets the current match pick the next match from these indices and the main simulated and
     * observed series.
     */
    private HistoricalErrorResamplerMatch getHistoricalMatchKDTree(int forecastIndex, int rankingIndexStep) {
        float[] forecastFeatureVector = new float[trimmedFeatureVectorForecastInputVariables.length];
        for (int i = 0; i < trimmedFeatureVectorForecastInputVariables.length; i++) {
            forecastFeatureVector[i] = getWeightedFeatureVectorForecastValue(forecastIndex, i);
        }
        KNNPoint[] knnPoints = knnSearch.getNearestNeighbours(forecastFeatureVector, nearestNeighbourPoolSize, outputVariable[0].time);
        int[] nearestNeighbourTimeIndices = getNearestNeighboursSortedOnDistance(knnPoints);
        return lastHistoricalErrorResamplerMatch.getNextMatch(
            trimmedHistoricalSimulatedInputVariable[mainHistoricalSimulatedInputVariableIndex],
            trimmedHistoricalObservedInputVariable[mainHistoricalObservedInputVariableIndex], nearestNeighbourTimeIndices,
            rankingIndexStep, nearestNeighbourPoolSize);
    }

    // Brute-force nearest neighbour search, unused alternative to the kd-tree search
    private HistoricalErrorResamplerMatch getHistoricalMatch(int forecastIndex, int rankingIndexStep) {
        // The pool is kept sorted so that element 0 is the entry to replace: a candidate replaces
        // it only when element 0 is farther away, and the pool is then re-sorted.
        HistoricalErrorResamplerNearestNeighbour[] nearestNeighbours = getEmptyNearestNeighbourPool(); // Initialize at worst possible distances
        for (int j = indexStartOffset; j < (trimmedHistoricalSimulatedInputVariable[mainInputVariableIndex].size() - indexEndOffset - 1); j++) {
            if (isValidHistoricTimeIndex(j)) {
                float distance = getFeatureVectorDistance(forecastIndex, j);
                if (nearestNeighbours[0].getDistance() > distance) {
                    nearestNeighbours[0] = new HistoricalErrorResamplerNearestNeighbour(j, distance);
                    Arrays.sort(nearestNeighbours);
                }
            }
        }
        int[] nearestNeighbourTimeIndices = getNearestNeighbourTimeIndices(nearestNeighbours);
        return lastHistoricalErrorResamplerMatch.getNextMatch(
            trimmedHistoricalSimulatedInputVariable[mainHistoricalSimulatedInputVariableIndex],
            trimmedHistoricalObservedInputVariable[mainHistoricalObservedInputVariableIndex], nearestNeighbourTimeIndices,
            rankingIndexStep, nearestNeighbourPoolSize);
    }

    /**
     * Drops the distances and keeps only the time indices, in the pool's order.
     */
    private static int[] getNearestNeighbourTimeIndices(HistoricalErrorResamplerNearestNeighbour[] nearestNeighbours) {
        int[] nearestNeighbourTimeIndices;
        nearestNeighbourTimeIndices = new int[nearestNeighbours.length];
        for (int k = 0; k < nearestNeighbourTimeIndices.length; k++) {
            nearestNeighbourTimeIndices[k] = nearestNeighbours[k].getTimeIndex();
        }
        return nearestNeighbourTimeIndices;
    }

    /**
     * The pool has nearestNeighbourPoolSize slots, so when the search returns fewer points the
     * remaining slots stay EMPTY.
     */
    private int[] getNearestNeighboursSortedOnDistance(KNNPoint[] knnPoints) {
        HistoricalErrorResamplerNearestNeighbour[] nearestNeighbours = getEmptyNearestNeighbourPool(); // Initialize at worst possible distances
        for (int j = 0; j < knnPoints.length; j++) {
            nearestNeighbours[j] = new HistoricalErrorResamplerNearestNeighbour(knnPoints[j].getIndex(), knnPoints[j].getDistance());
        }
        Arrays.sort(nearestNeighbours);
        int[] nearestNeighbourTimeIndices = getNearestNeighbourTimeIndices(nearestNeighbours);
        return nearestNeighbourTimeIndices;
    }

    /**
     * Every slot starts as the EMPTY entry.
     */
    private HistoricalErrorResamplerNearestNeighbour[] getEmptyNearestNeighbourPool() {
        HistoricalErrorResamplerNearestNeighbour[] nearestNeighbours = new HistoricalErrorResamplerNearestNeighbour[nearestNeighbourPoolSize]; // Initialize at worst possible distances
        for (int j = 0; j < nearestNeighbours.length; j++) {
            nearestNeighbours[j] = HistoricalErrorResamplerNearestNeighbour.EMPTY;
        }
        return nearestNeighbours;
    }

    /**
     * The mask is sized from the first simulated series. The loop stops one short of the end
     * because each step also needs step i+1, so the last entry always stays false. Zero simulated
     * values are excluded because the output divides by them.
     */
    private void createValidHistoricTimes() {
        validHistoricTimeIndexes = new boolean[trimmedHistoricalSimulatedInputVariable[0].size()];
        for (int i = 0; i < (trimmedHistoricalSimulatedInputVariable[0].size()  - 1); i++) {
            boolean validValue = true;
            for (int j = 0; validValue && (j < trimmedHistoricalSimulatedInputVariable.length); j++) {
                if (trimmedHistoricalSimulatedInputVariable[j].isMissingValue(i) ||
                    trimmedHistoricalObservedInputVariable[j].isMissingValue(i) || trimmedHistoricalSimulatedInputVariable[j].getValue(i) == 0.0f ||
                    trimmedHistoricalSimulatedInputVariable[j].isMissingValue(i + 1) ||
                    trimmedHistoricalObservedInputVariable[j].isMissingValue(i + 1) || trimmedHistoricalSimulatedInputVariable[j].getValue(i + 1) == 0.0f) {
                    validValue = false;
                }
            }
            validHistoricTimeIndexes[i] = validValue;
        }
    }

    /**
     * Euclidean distance over the active dimensions in weighted, scaled space; differences of 3
     * and 4 give 5.
     */
    private float getFeatureVectorDistance(int forecastIndex, int historicalIndex) {
        float distance = 0.0f;
        for (int i = 0; i < dimensionCount; i++) {
            float temp = (getWeightedFeatureVectorForecastValue(forecastIndex, i) - getWeightedFeatureVectorHistoricalValue(historicalIndex, i));
            distance += temp * temp;
        }
        return (float) Math.sqrt(distance);
    }

    /**
     * Steps run in dependency order: reset the per-run state, map the dimensions, work out the
     * shifts and offsets, take the periods from the step length, trim the series, build the mask,
     * fill the kd-tree, then clip the pool size.
     */
    public void init() throws Exception {
        resampleCounter = 0;
        resampleCandidates = 0;
        rankingChainBroken = false;
        checkTimeStepsAndForecastPeriod();
        lastHistoricalErrorResamplerMatch = HistoricalErrorResamplerMatch.EMPTY;
        lastForecastIndex = Integer.MIN_VALUE;

        // Weights and time shifts are evaluated for this one location.
        Location location = regionConfig.getLocations().get(attributeLocationId);

        // Reset here because getDimensionMapping counts up from it.
        dimensionCount = 0;

        int[] mapping = getDimensionMapping(location);

        featureVectorTimeShifts = new int[dimensionCount];

        calcIndexOffset(location, mapping);

        // Step length and periods come from the first non-empty historical simulated series. With
        // 1-hour steps and offsets 2 and 3, the historical period runs from 2 hours before the
        // first step at or after historicalStartTime to 3 hours after the last step at or before
        // historicalEndTime, and the forecast period is widened the same way.
        long millisPerTimeStep = -1;
        Period historicalPeriod = Period.NEVER;
        Period forecastPeriodWithInlayExtra = Period.NEVER;
        for (int i = 0; i < historicalSimulatedInputVariable.length; i++)
            if (!historicalSimulatedInputVariable[i].isEmpty()) {
                millisPerTimeStep = historicalSimulatedInputVariable[i].getTimeStep().getStepMillis();
                int indexFirstHistoricalStart = historicalSimulatedInputVariable[i].firstIndexAfterOrAtTime(historicalStartTime);
                int indexLastHistoricalEnd = historicalSimulatedInputVariable[i].lastIndexBeforeOrAtTime(historicalEndTime);
                historicalPeriod = new Period(
                    historicalSimulatedInputVariable[i].getTime(indexFirstHistoricalStart) - indexStartOffset * millisPerTimeStep,
                    historicalSimulatedInputVariable[i].getTime(indexLastHistoricalEnd) + indexEndOffset * millisPerTimeStep
                );
                forecastPeriodWithInlayExtra = new Period(
                    forecastPeriod.getStartTime() - indexStartOffset * millisPerTimeStep,
                    forecastPeriod.getEndTime() + indexEndOffset * millisPerTimeStep
                );
                break;
            }
        // Still -1 means no series set the step length.
        if (millisPerTimeStep == -1)
            throw new Exception("All historical simulated timeSeries are empty.");
        trimInputVariables(historicalPeriod, forecastPeriodWithInlayExtra);

        trimFeatureVectorVariables(location, mapping, historicalPeriod, forecastPeriodWithInlayExtra);

        createValidHistoricTimes();

        if (USE_KD_TREE) {
            createKNNSearch();
        }

        // Limits the pool to the indices a search can reach; with 50 configured, 40 historical
        // steps and offsets 2 and 3 the pool becomes 35.
        nearestNeighbourPoolSize = Math.min(configNearestNeighbourPoolSize, trimmedHistoricalSimulatedInputVariable[0].size() - indexStartOffset - indexEndOffset);
    }

    /**
     * Only dimensions with an active weight are trimmed; they are stored at their mapped index,
     * and each one gets its weight and its NaN-skipping standard deviation over the trimmed
     * historical period.
     */
    private void trimFeatureVectorVariables(Location location, int[] mapping, Period historicalPeriod, Period forecastPeriodWithInlayExtra) {
        featureVectorStandardDeviation = new float[dimensionCount];
        featureVectorWeights = new float[dimensionCount];

        trimmedFeatureVectorHistoricalSimulatedInputVariables = new TimeSeriesArray[dimensionCount];
        trimmedFeatureVectorForecastInputVariables = new TimeSeriesArray[dimensionCount];

        for (int i = 0; i < complexDimensionCount; i++) {

            if (mapping[i] >= 0) {
                trimmedFeatureVectorHistoricalSimulatedInputVariables[mapping[i]] = featureVectorHistoricalSimulatedInputVariables[i].subArray(historicalPeriod);
                trimmedFeatureVectorHistoricalSimulatedInputVariables[mapping[i]].ensurePeriod(historicalPeriod);
                trimmedFeatureVectorForecastInputVariables[mapping[i]] = featureVectorForecastInputVariables[i].subArray(forecastPeriodWithInlayExtra);
                trimmedFeatureVectorForecastInputVariables[mapping[i]].ensurePeriod(forecastPeriodWithInlayExtra);

                featureVectorWeights[mapping[i]] = (float) featureVectorWeightFunctions[i].getNumber(location, Long.MAX_VALUE);
                featureVectorStandardDeviation[mapping[i]] = FloatArrayUtils.stdevSkipNaN(trimmedFeatureVectorHistoricalSimulatedInputVariables[mapping[i]].toFloatArray(), FloatArrayUtils.meanSkipNaN(trimmedFeatureVectorHistoricalSimulatedInputVariables[mapping[i]].toFloatArray()));
            }
        }
    }

    /**
     * All three arrays are indexed by the historical simulated count, so the observed and forecast
     * arrays need at least as many series. Each trimmed series is padded or cut to exactly its
     * period by ensurePeriod, which lines up the indices between locations.
     */
    private void trimInputVariables(Period historicalPeriod, Period forecastPeriodWithInlayExtra) {
        trimmedHistoricalSimulatedInputVariable = new TimeSeriesArray[historicalSimulatedInputVariable.length];
        trimmedHistoricalObservedInputVariable = new TimeSeriesArray[historicalObservedInputVariable.length];
        trimmedInputVariable = new TimeSeriesArray[inputVariable.length];

        for (int i = 0; i < historicalSimulatedInputVariable.length; i++) {
            trimmedHistoricalSimulatedInputVariable[i] = historicalSimulatedInputVariable[i].subArray(historicalPeriod);
            trimmedHistoricalSimulatedInputVariable[i].ensurePeriod(historicalPeriod);
            if (trimmedHistoricalSimulatedInputVariable[i].getHeader().getLocationId().equals(attributeLocationId)) {
                mainHistoricalSimulatedInputVariableIndex = i;
            }
            trimmedHistoricalObservedInputVariable[i] = historicalObservedInputVariable[i].subArray(historicalPeriod);
            trimmedHistoricalObservedInputVariable[i].ensurePeriod(historicalPeriod);
            if (trimmedHistoricalObservedInputVariable[i].getHeader().getLocationId().equals(attributeLocationId)) {
                mainHistoricalObservedInputVariableIndex = i;
            }
            trimmedInputVariable[i] = inputVariable[i].subArray(forecastPeriodWithInlayExtra);
            trimmedInputVariable[i].ensurePeriod(forecastPeriodWithInlayExtra);
            if (trimmedInputVariable[i].getHeader().getLocationId().equals(attributeLocationId)) {
                mainInputVariableIndex = i;
            }
        }
    }

    /**
     * With shifts -2, 0 and 3 the start offset becomes 2 and the end offset 3; with only
     * non-negative shifts the start offset stays 0.
     */
    private void calcIndexOffset(Location location, int[] mapping) {
        indexStartOffset = 0;
        indexEndOffset = 0;
        for (int i = 0; i < complexDimensionCount; i++) {
            if (mapping[i] >= 0) {
                float value = (float) featureVectorTimeShiftFunctions[i].getNumber(location, Long.MAX_VALUE);
                featureVectorTimeShifts[mapping[i]] = Math.round(value);

                if (0 - featureVectorTimeShifts[mapping[i]] > indexStartOffset)
                    indexStartOffset = 0 - featureVectorTimeShifts[mapping[i]];
                if (featureVectorTimeShifts[mapping[i]] > indexEndOffset)
                    indexEndOffset = featureVectorTimeShifts[mapping[i]];
            }
        }
    }

    /**
     * Numbers the dimensions whose weight is not at or below zero; weights 0.5, 0 and 2 give
     * mapping 0, -1, 1 and a dimensionCount of 2. A NaN weight also counts as active because the
     * test is negated.
     */
    private int[] getDimensionMapping(Location location) {
        int[] mapping = new int[complexDimensionCount];

        for (int i = 0; i < complexDimensionCount; i++) {
            float value = (float) featureVectorWeightFunctions[i].getNumber(location, Long.MAX_VALUE);
            if (!(value <= 0.0f)) {
                mapping[i] = dimensionCount;
                dimensionCount++;
            } else {
                mapping[i] = -1;
            }
        }
        return mapping;
    }

    private void createKNNSearch() {
        knnSearch = new FastKNNSearch();
        // Uses the same index range as the brute-force search, so that index plus any shift stays
        // inside the trimmed arrays.
        for (int historicTimeIndex = indexStartOffset;
             historicTimeIndex < (trimmedFeatureVectorHistoricalSimulatedInputVariables[0].size() - indexEndOffset - 1);
             historicTimeIndex++) {
            if (isValidHistoricTimeIndex(historicTimeIndex)) {
                float[] data = new float[featureVectorTimeShifts.length];
                int i = 0;
                // i stops early at the first dimension that is missing at its shifted index.
                for (; i < dimensionCount; i++) {
                    if (trimmedFeatureVectorHistoricalSimulatedInputVariables[i].isMissingValue(historicTimeIndex + featureVectorTimeShifts[i])) {
                        break;
                    }
                    data[i] = getWeightedFeatureVectorHistoricalValue(historicTimeIndex, i);
                }
                // only add points whose feature vector is complete
                if (i == dimensionCount) {
                    // Points carry the time of the historical step and its index, which later
                    // comes back from the search as the neighbour time index.
                    knnSearch.addPoint(data, trimmedFeatureVectorHistoricalSimulatedInputVariables[0].getTime(historicTimeIndex), historicTimeIndex);
                }
            }
        }
    }

    /**
     * Reads at index plus shift, divides by the dimension's standard deviation and multiplies by
     * its weight; a value of 6 with a deviation of 2 and a weight of 0.5 gives 1.5.
     */
    private float getWeightedFeatureVectorForecastValue(int forecastIndex, int varIndex) {
        return trimmedFeatureVectorForecastInputVariables[varIndex].getValue(forecastIndex + featureVectorTimeShifts[varIndex]) / featureVectorStandardDeviation[varIndex] * featureVectorWeights[varIndex];
    }

    /**
     * Same scaling as the forecast side, so the distances compare like with like.
     */
    private float getWeightedFeatureVectorHistoricalValue(int historicalIndex, int varIndex) {
        return trimmedFeatureVectorHistoricalSimulatedInputVariables[varIndex].getValue(historicalIndex + featureVectorTimeShifts[varIndex]) / featureVectorStandardDeviation[varIndex] * featureVectorWeights[varIndex];
    }

    public InputOutputMap createInputOutputMap(HistoricalErrorResamplerComplexType hresComplexType) {
        InputOutputMap inputOutputMap = new InputOutputMap();
        inputOutputMap.getInputMap().put("inputvariable", new InputVariableComplexType[] {hresComplexType.getInputVariable()});
        inputOutputMap.getInputMap().put("historicalsimulatedinputvariable", new InputVariableComplexType[] {hresComplexType.getHistoricalSimulatedInputVariable()});
        inputOutputMap.getInputMap().put("historicalobservedinputvariable", new InputVariableComplexType[] {hresComplexType.getHistoricalObservedInputVariable()});
        InputVariableComplexType[] historicalCt = new InputVariableComplexType[hresComplexType.getFeatureVectorDimensionCount()];
        InputVariableComplexType[] forecastCt = new InputVariableComplexType[hresComplexType.getFeatureVectorDimensionCount()];
        for (int i = 0; i < hresComplexType.getFeatureVectorDimensionCount(); i++) {
            historicalCt[i] = hresComplexType.getFeatureVectorDimension(i).getFeatureVectorHistoricalSimulatedInputVariable();
            forecastCt[i] = hresComplexType.getFeatureVectorDimension(i).getFeatureVectorForecastInputVariable();
        }
        inputOutputMap.getInputMap().put("featurevectorhistoricalsimulatedinputvariables", historicalCt);
        inputOutputMap.getInputMap().put("featurevectorforecastinputvariables", forecastCt);
        inputOutputMap.getOutputMap().put("outputvariable", new OutputVariableComplexType[] {hresComplexType.getOutputVariable()});
        return inputOutputMap;
    }

    /**
     * The attribute functions are built with the regionConfig held at this moment, so
     * setRegionConfig has to be called before this method.
     */
    public void setFunctionComplexType(HistoricalErrorResamplerComplexType hresComplexType) throws Exception {
        this.featureVectorTimeShiftFunctions = new NumberAttributeFunction[hresComplexType.getFeatureVectorDimensionCount()];
        this.featureVectorWeightFunctions = new NumberAttributeFunction[hresComplexType.getFeatureVectorDimensionCount()];
        complexDimensionCount = hresComplexType.getFeatureVectorDimensionCount();
        for (int i = 0; i < complexDimensionCount; i++) {
            featureVectorTimeShiftFunctions[i] = new NumberAttributeFunction(regionConfig, TaskRunDescriptor.NONE,
                hresComplexType.getFeatureVectorDimension(i).getFeatureVectorTimeShift(), null, "", new Object[0]);
            featureVectorWeightFunctions[i] = new NumberAttributeFunction(regionConfig, TaskRunDescriptor.NONE,
                hresComplexType.getFeatureVectorDimension(i).getFeatureVectorWeight(), null, "", new Object[0]);
        }
        this.historicalStartDateComplexType = hresComplexType.getHistoricalStartDate();
        this.historicalEndDateComplexType = hresComplexType.getHistoricalEndDate();
        this.configNearestNeighbourPoolSize = hresComplexType.getNearestNeighborPoolSize();
        this.resampleTrigger = hresComplexType.getResamplingTrigger();
        this.attributeLocationId = hresComplexType.getAttributeLocationId();
    }

    /**
     * Every series is compared with the time step of the first forecast series; a mismatch is only
     * logged and init continues.
     */
    private void checkTimeStepsAndForecastPeriod() {
        TimeStep timeStep = inputVariable[0].getTimeStep();
        for (int i = 0; i < inputVariable.length; i++) {
            if (TimeStepUtils.compare(historicalSimulatedInputVariable[i].getTimeStep(), timeStep) != 0 ||
                TimeStepUtils.compare(historicalObservedInputVariable[i].getTimeStep(), timeStep) != 0) {
                log.error("Config.Error: HistoricalErrorResampler transformation, not all timeSeries have the same timeStep.");
            }
        }
        for (int i = 0; i < dimensionCount; i++) {
            if (TimeStepUtils.compare(featureVectorHistoricalSimulatedInputVariables[i].getTimeStep(), timeStep) != 0 ||
                TimeStepUtils.compare(featureVectorForecastInputVariables[i].getTimeStep(), timeStep) != 0) {
                log.error("Config.Error: HistoricalErrorResampler transformation, not all timeSeries have the same timeStep.");
            }
        }
    }

    /**
     * Reads the date types stored by setFunctionComplexType, so it has to be called after that
     * method.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.historicalStartTime = CastorUtils.getDateTime(this.historicalStartDateComplexType, timeZone);
        this.historicalEndTime = CastorUtils.getDateTime(this.historicalEndDateComplexType, timeZone);
    }

    @Override
    public void setRegionConfig(RegionConfig regionConfig) {
        this.regionConfig = regionConfig;
    }

    /**
     * Inputs are loaded for a whole location set, one series per location.
     */
    @Override
    public nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType.Type getInputDataLoadingType() {
        return nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType.Type.LOCATION_SET;
    }

    /**
     * One output series is produced per location in the set.
     */
    @Override
    public nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType.Type getOutputType() {
        return nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType.Type.LOCATION_SET;
    }

}
