/*
 * Derives four forecast-stage segments and, for each day, the mean difference between observed and
 * forecast stage within each segment, then fills gaps from other averages. init builds a list of
 * day boundaries covering the first average-balance output. calculate then takes the forecast
 * minimum and maximum over the days before timeZero, widens and rounds that range, and splits it
 * into four equal segments. It writes the five breakpoints to the range outputs, averages observed
 * minus forecast per segment per day, and finally replaces NaN averages using a fixed priority
 * table. setTimeZero and setFunctionComplexType must run before calculate, because both the range
 * and the averages depend on timeZero and maxDifference.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review;

import nl.ixvodex.fews.castor.AdjustStageRevComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Will calculate four review segments from a forecast series for a certain period in time and will calculate the observed averages for those segments
 * for that historical period, if those averages are missing.
 */
public class StageRevFunction implements Calculation, FunctionComplexTypeConsumer, TimeZeroConsumer, Initializable {

    private static final Logger log = LogManager.getLogger();

    @Input
    TimeSeriesArray observedStage = null;
    @Input
    TimeSeriesArray forecastStage = null;

    @Output
    TimeSeriesArray averageBalanceFirstSegment = null;
    @Output
    TimeSeriesArray averageBalanceSecondSegment = null;
    @Output
    TimeSeriesArray averageBalanceThirdSegment = null;
    @Output
    TimeSeriesArray averageBalanceFourthSegment = null;

    @Output
    TimeSeriesArray startFirstStageRange = null;
    @Output
    TimeSeriesArray startSecondStageRange = null;
    @Output
    TimeSeriesArray startThirdStageRange = null;
    @Output
    TimeSeriesArray startFourthStageRange = null;
    @Output
    TimeSeriesArray endFourthStageRange = null;

    /**
     * Stays Long.MIN_VALUE until setTimeZero is called. With that value no day passes the time <
     * timeZero test in calculateStageRanges, and no sample passes observedTime <= timeZero, so
     * nothing is averaged.
     */
    private long timeZero = Long.MIN_VALUE;
    /**
     * Stays 0 until setFunctionComplexType runs. At 0, only samples whose observed and forecast
     * values are exactly equal would be averaged.
     */
    private float maxDifference = 0f;

    /**
     * Filled by init with day-aligned times; calculate uses it both for the range search and for
     * the daily averaging loop.
     */
    private long[] dailyTimeSteps = null;
    //needed to check if estimation should be done if missing values occur
    private float[] averageBalancesFlags = null;

    @Override
    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    /**
     * Running minimum and maximum of the forecast values. start begins at Float.MAX_VALUE and end
     * at -Float.MAX_VALUE, so the first non-NaN value replaces both; if no value is found, both
     * keep these extremes.
     */
    private static class Range {
        private float start = Float.MAX_VALUE;
        private float end = -Float.MAX_VALUE;

        public float getEnd() {
            return end;
        }

        public void setEnd(float end) {
            this.end = end;
        }

        public float getStart() {
            return start;
        }

        public void setStart(float start) {
            this.start = start;
        }
    }

    @Override
    public void init() throws Exception {
        // The output bounds are moved outward to day boundaries with previousTime and nextTime.
        // The count is the whole number of days between those boundaries, and the array holds
        // startTime and each following day up to endTime minus one day; for example, boundaries at
        // day 0 and day 3 give three entries.
        long startTime = SimpleEquidistantTimeStep.DAY.previousTime(averageBalanceFirstSegment.getStartTime());
        long endTime = SimpleEquidistantTimeStep.DAY.nextTime(averageBalanceFirstSegment.getEndTime());

        int numTimes = (int) ((endTime - startTime) / SimpleEquidistantTimeStep.DAY.getStepMillis());
        dailyTimeSteps = new long[numTimes];
        long newTime = startTime;
        for (int i = 0; i < dailyTimeSteps.length; i++) {
            dailyTimeSteps[i] = newTime;
            newTime += SimpleEquidistantTimeStep.DAY.getStepMillis();
        }
    }

    /**
     * Relies on init having filled dailyTimeSteps. The steps must run in this order: the
     * breakpoints come from the range, and the averaging and gap filling read what the earlier
     * steps wrote.
     */
    @Override
    public void calculate() throws Exception {
        //Iterate over values and calculate breakpoints for review segments
        Range range = calculateStageRanges(dailyTimeSteps);
        //Widen the range by 0.25 and round its bounds to a resolution of 0.5
        float startStage = range.getStart() - 0.25f;
        float endStage = range.getEnd() + 0.25f;
        // Example: a forecast minimum of 1.37 and maximum of 3.12 become 1.12 and 3.37 before both
        // are rounded to multiples of 0.5.
        float startRange = MathUtils.roundToResolution(startStage, 0.5f);
        float endRange = MathUtils.roundToResolution(endStage, 0.5f);
        range.setStart(startRange);
        range.setEnd(endRange);
        //Create segments
        float[] breakPoints = createSegments(range);
        writeSegmentsToTimeSeries(breakPoints);

        // A null result means the forecast has no sample exactly at this day time, or none after
        // the previous step; that day keeps its existing output values, and any left NaN are
        // estimated afterwards. Averages are stored one output time step before the day boundary.
        for (int j = 0; j < dailyTimeSteps.length; j++) {
            long time = dailyTimeSteps[j];
            float[] values = calculateAverageDailyBalance(breakPoints, time, SimpleEquidistantTimeStep.DAY);
            if (values != null) {
                writeCalculatedBalancesToTimeSeries(values, averageBalanceFirstSegment.getTimeStep().previousTime(time));
            }
        }
        estimateMissingBalances();
    }

    /**
     * Writes the same five breakpoints at every time of startFirstStageRange. The other four range
     * series are addressed by those same times, so they are expected to share that time axis.
     */
    private void writeSegmentsToTimeSeries(float[] breakPoints) {
        for (int i = 0; i < startFirstStageRange.size(); i++) {
            long time = startFirstStageRange.getTime(i);
            startFirstStageRange.putOriginal(time, breakPoints[0]);
            startSecondStageRange.putOriginal(time, breakPoints[1]);
            startThirdStageRange.putOriginal(time, breakPoints[2]);
            startFourthStageRange.putOriginal(time, breakPoints[3]);
            endFourthStageRange.putOriginal(time, breakPoints[4]);
        }
    }

    /**
     * Averages observed minus forecast over the samples after time's previous step, up to and
     * including time. The forecast index range is also used to read observedStage, so the two
     * inputs must be index-aligned. A sample joins segment j when breakpoints[j] <= forecast <
     * breakpoints[j+1], so a forecast equal to the top breakpoint joins no segment.
     */
    private float[] calculateAverageDailyBalance(float[] breakPoints, long time, TimeStep timeStep) {
        long startTime = timeStep.previousTime(time);
        int startIndex = forecastStage.firstIndexAfterTime(startTime);
        int endIndex = forecastStage.indexOfTime(time);
        if (startIndex != -1 && endIndex != -1) {
            float[] averageDailyBalance = new float[4];
            int[] countDifference = new int[4];
            for (int i = startIndex; i <= endIndex; i++) {
                float forecastValue = forecastStage.getValue(i);
                float observedValue = observedStage.getValue(i);
                long observedTime = observedStage.getTime(i);
                //We only take historical time into account.
                if (!Float.isNaN(forecastValue) && !Float.isNaN(observedValue) && observedTime <= timeZero) {
                    for (int j = 0; j < breakPoints.length - 1; j++) {
                        if (breakPoints[j] <= forecastValue && breakPoints[j + 1] > forecastValue) {
                            float balance = observedValue - forecastValue;
                            //Skip differences larger than the configured maximum
                            if (Math.abs(balance) > maxDifference) {
                                // This continue only skips the current segment check. Segments do
                                // not overlap, so no other segment would match this sample anyway.
                                continue;
                            }
                            countDifference[j]++;
                            averageDailyBalance[j] += balance;
                        }
                    }
                }
            }
            for (int i = 0; i < averageDailyBalance.length; i++) {
                // Example: balances 0.2 and -0.1 in one segment give 0.1 / 2 = 0.05. A segment
                // with a count of 0 gives 0/0, which is NaN in float arithmetic and marks that
                // entry for estimation.
                averageDailyBalance[i] /= countDifference[i];
            }
            return averageDailyBalance;
        }
        return null;
    }

    /**
     * Splits the rounded range into four equal parts and returns five ascending breakpoints.
     * Example: start 1.0 and end 3.0 give an offset of 0.5 and breakpoints 1.0, 1.5, 2.0, 2.5,
     * 3.0.
     */
    private static float[] createSegments(Range range) {
        float extend = range.getEnd() - range.getStart();
        float offset = extend / 4f;
        float[] breakPoints = new float[5];
        for (int i = 0; i < breakPoints.length; i++) {
            breakPoints[i] = range.getStart() + offset * i;
        }
        return breakPoints;

    }

    /**
     * Scans the forecast values in each output time step that ends at a day boundary, and stops at
     * the first day at or after timeZero. Both ends of each period are included here, whereas
     * calculateAverageDailyBalance excludes the start.
     */
    private Range calculateStageRanges(long[] times) {
        Range range = new Range();
        for (int i = 0; i < times.length; i++) {
            long time = times[i];
            if (time >= timeZero) {
                break;
            }
            long startTime = averageBalanceFirstSegment.getTimeStep().previousTime(time);
            int startIndex = forecastStage.firstIndexAfterOrAtTime(startTime);
            int endIndex = forecastStage.lastIndexBeforeOrAtTime(time);
            if (startIndex != -1 && endIndex != -1) {
                for (int j = startIndex; j <= endIndex; j++) {
                    float value = forecastStage.getValue(j);
                    if (!Float.isNaN(value)) {
                        if (range.getStart() > value) {
                            range.setStart(value);
                            if (log.isDebugEnabled()) {
                                log.debug("New start segment found:" + range.getStart());
                            }
                        }
                        if (range.getEnd() < value) {
                            range.setEnd(value);
                            if (log.isDebugEnabled()) {
                                log.debug("New end segment found:" + range.getEnd());
                            }
                        }
                    }
                }
            }
        }
        return range;
    }

    /**
     * Flattens the four outputs into one array with four entries per time index, fills its NaN
     * entries, then writes estimates back only where an output value is still NaN.
     */
    private void estimateMissingBalances() {
        float[] balances = createBalancesArray(averageBalanceFirstSegment, averageBalanceSecondSegment, averageBalanceThirdSegment, averageBalanceFourthSegment);
        float[] estimatedBalances = fillEstimatedBalancesArray(balances);
        for (int i = 0; i < averageBalanceFirstSegment.size(); i++) {
            writeEstimateToTimeSeries(estimatedBalances, i, 0, averageBalanceFirstSegment);
            writeEstimateToTimeSeries(estimatedBalances, i, 1, averageBalanceSecondSegment);
            writeEstimateToTimeSeries(estimatedBalances, i, 2, averageBalanceThirdSegment);
            writeEstimateToTimeSeries(estimatedBalances, i, 3, averageBalanceFourthSegment);
        }
    }

    private void writeCalculatedBalancesToTimeSeries(float[] values, long time) {
        averageBalanceFirstSegment.putOriginal(time, values[0]);
        averageBalanceSecondSegment.putOriginal(time, values[1]);
        averageBalanceThirdSegment.putOriginal(time, values[2]);
        averageBalanceFourthSegment.putOriginal(time, values[3]);
    }

    /**
     * Flat index i * 4 + j addresses time index i and segment j; for example, time index 2 and
     * segment 3 is entry 11.
     */
    private static void writeEstimateToTimeSeries(float[] estimatedBalances, int i, int j, TimeSeriesArray timeSeries) {
        if (Float.isNaN(timeSeries.getValue(i))) {
            timeSeries.setValue(i, estimatedBalances[i * 4 + j]);
        }
    }

    /**
     * For each NaN entry, the table row for that flat position lists twelve one-based candidates,
     * tried in order; positions above 39 use row 39. The first candidate that lies inside the
     * array, held a non-NaN value before filling and has flag 0 supplies the estimate. Because
     * candidates must be non-NaN in the input, estimates never chain from other estimates. If no
     * candidate qualifies, the entry stays NaN. Example: position 0 first tries one-based 5, which
     * is the first segment at the next time index.
     */
    private float[] fillEstimatedBalancesArray(float[] timeSeries) {
        float[] estimates = Clasz.floats.copyOfArray(timeSeries);
        int[][] estimationPriority = createEstimateArray();
        for (int i = 0; i < timeSeries.length; i++) {
            if (Float.isNaN(timeSeries[i])) {
                //Try to get the original corresponding average balance
                for (int j = 0; j < estimationPriority[0].length; j++) {
                    int newIndex = estimationPriority[i < 40 ? i : 39][j];
                    // The newIndex <= length check guards the one-based lookup, so a candidate
                    // past the end, such as 40 for an array of 8, is skipped.
                    if (newIndex <= timeSeries.length && !Float.isNaN(timeSeries[newIndex - 1]) && averageBalancesFlags[newIndex - 1] == 0) {
                        estimates[i] = estimates[newIndex - 1];
                        break;
                    }
                }
            } else {
                estimates[i] = timeSeries[i];
            }
        }
        return estimates;
    }

    /**
     * Also rebuilds averageBalancesFlags from each value's flag, in the same layout as the
     * balances, so it must run before fillEstimatedBalancesArray.
     */
    private float[] createBalancesArray(TimeSeriesArray firstSegment, TimeSeriesArray secondSegment, TimeSeriesArray thirdSegment, TimeSeriesArray fourthSegment) {
        float[] balances = new float[firstSegment.size() * 4];
        averageBalancesFlags = new float[firstSegment.size() * 4];
        for (int i = 0; i < firstSegment.size(); i++) {
            balances[0 + i * 4] = firstSegment.getValue(i);
            averageBalancesFlags[0 + i * 4] = firstSegment.getFlag(i);
            balances[1 + i * 4] = secondSegment.getValue((i));
            averageBalancesFlags[1 + i * 4] = secondSegment.getFlag(i);
            balances[2 + i * 4] = thirdSegment.getValue(i);
            averageBalancesFlags[2 + i * 4] = thirdSegment.getFlag(i);
            balances[3 + i * 4] = fourthSegment.getValue(i);
            averageBalancesFlags[3 + i * 4] = fourthSegment.getFlag(i);
        }
        return balances;
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        // When no maximum is configured, maxDifference becomes positive infinity and every
        // difference passes the filter.
        AdjustStageRevComplexType type = (AdjustStageRevComplexType) (Object) functionComplexType;
        if (type.hasMaxDifference()) {
            maxDifference = type.getMaxDifference();
        } else {
            maxDifference = Float.POSITIVE_INFINITY;
        }
    }

    /**
     * Rows are indexed by zero-based flat position, while the entries in each row are one-based
     * positions.
     */
    private static int[][] createEstimateArray() {
        int[][] estimateArray = new int[41][12];
        estimateArray[0] = new int[]{5, 9, 13, 2, 6, 10, 3, 7, 11, 4, 8, 12};
        estimateArray[1] = new int[]{6, 10, 14, 1, 3, 5, 7, 9, 11, 4, 8, 12};
        estimateArray[2] = new int[]{7, 11, 15, 2, 4, 6, 8, 10, 12, 1, 5, 9};
        estimateArray[3] = new int[]{8, 12, 16, 3, 7, 11, 2, 6, 10, 1, 15, 5};
        estimateArray[4] = new int[]{1, 9, 13, 6, 2, 10, 7, 3, 11, 14, 4, 8};
        estimateArray[5] = new int[]{2, 10, 14, 5, 7, 1, 3, 9, 11, 8, 4, 12};
        estimateArray[6] = new int[]{3, 11, 15, 6, 8, 2, 4, 10, 12, 5, 1, 9};
        estimateArray[7] = new int[]{4, 12, 16, 7, 3, 11, 6, 2, 10, 5, 1, 9};
        estimateArray[8] = new int[]{5, 13, 1, 17, 10, 6, 14, 2, 11, 7, 15, 8};
        estimateArray[9] = new int[]{6, 14, 2, 18, 9, 11, 5, 7, 13, 15, 3, 8};
        estimateArray[10] = new int[]{7, 15, 3, 19, 10, 12, 6, 8, 14, 16, 9, 5};
        estimateArray[11] = new int[]{8, 16, 4, 20, 11, 7, 15, 3, 10, 6, 14, 9};
        estimateArray[12] = new int[]{9, 17, 5, 21, 14, 10, 18, 6, 15, 11, 19, 12};
        estimateArray[13] = new int[]{10, 18, 6, 22, 13, 15, 9, 11, 17, 19, 2, 13};
        estimateArray[14] = new int[]{11, 19, 7, 23, 14, 16, 10, 12, 18, 20, 3, 13};
        estimateArray[15] = new int[]{12, 20, 8, 24, 15, 11, 19, 4, 7, 14, 10, 13};
        estimateArray[16] = new int[]{13, 21, 9, 25, 18, 14, 22, 5, 10, 19, 15, 16};
        estimateArray[17] = new int[]{14, 22, 10, 26, 17, 19, 13, 15, 21, 23, 6, 16};
        estimateArray[18] = new int[]{15, 23, 11, 27, 18, 20, 14, 16, 22, 24, 7, 17};
        estimateArray[19] = new int[]{16, 24, 12, 28, 19, 15, 23, 8, 11, 18, 10, 17};
        estimateArray[20] = new int[]{17, 25, 13, 29, 22, 18, 26, 14, 23, 19, 27, 20};
        estimateArray[21] = new int[]{18, 26, 14, 30, 21, 23, 17, 19, 25, 27, 10, 20};
        estimateArray[22] = new int[]{19, 27, 15, 31, 22, 24, 18, 20, 26, 28, 11, 21};
        estimateArray[23] = new int[]{20, 28, 16, 32, 23, 19, 27, 12, 15, 22, 18, 21};
        estimateArray[24] = new int[]{21, 29, 17, 33, 26, 22, 30, 13, 18, 27, 24, 23};
        estimateArray[25] = new int[]{22, 30, 18, 34, 25, 27, 21, 23, 29, 31, 14, 24};
        estimateArray[26] = new int[]{23, 31, 19, 35, 26, 28, 22, 24, 30, 32, 15, 25};
        estimateArray[27] = new int[]{24, 32, 20, 36, 27, 23, 31, 16, 19, 35, 26, 25};
        estimateArray[28] = new int[]{25, 33, 21, 37, 30, 26, 34, 17, 31, 27, 35, 28};
        estimateArray[29] = new int[]{26, 34, 22, 38, 29, 31, 25, 27, 33, 35, 18, 28};
        estimateArray[30] = new int[]{27, 35, 23, 39, 30, 32, 26, 28, 34, 36, 19, 29};
        estimateArray[31] = new int[]{28, 36, 24, 40, 31, 27, 35, 20, 23, 39, 30, 29};
        estimateArray[32] = new int[]{29, 37, 25, 34, 30, 26, 21, 35, 31, 39, 27, 32};
        estimateArray[33] = new int[]{30, 38, 26, 33, 35, 29, 31, 22, 37, 39, 27, 32};
        estimateArray[34] = new int[]{31, 39, 27, 34, 36, 30, 32, 23, 38, 40, 26, 33};
        estimateArray[35] = new int[]{32, 40, 28, 35, 31, 39, 24, 34, 30, 38, 27, 33};
        estimateArray[36] = new int[]{33, 29, 25, 38, 34, 30, 39, 35, 31, 40, 36, 32};
        estimateArray[37] = new int[]{34, 30, 26, 37, 39, 33, 35, 40, 36, 31, 32, 36};
        estimateArray[38] = new int[]{35, 31, 27, 38, 40, 34, 36, 37, 30, 32, 33, 37};
        estimateArray[39] = new int[]{36, 32, 28, 39, 35, 38, 31, 34, 37, 30, 33, 37};
        return estimateArray;
    }
}
