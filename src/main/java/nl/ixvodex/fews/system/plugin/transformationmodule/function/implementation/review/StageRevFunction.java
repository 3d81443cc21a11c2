/*
 * Compares a forecast stage series with an observed stage series to get, for each day, the average
 * observed-minus-forecast difference (the balance) within four stage bands, and then fills in
 * bands that have no balance. init builds the list of day boundaries that spans
 * averageBalanceFirstSegment. calculate then finds the lowest and highest forecast stage before
 * time0, widens and rounds that span, and splits it into four equal bands whose five boundaries go
 * to the range series. Next it averages the differences per band and per day, and finally fills
 * missing band averages from neighbouring bands and days using a fixed search table. init must run
 * before calculate, and the task run descriptor and the function configuration must be set before
 * calculate because time0 and maxDifference are read there.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review;

import nl.ixvodex.fews.castor.AdjustStageRevComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class StageRevFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput, FunctionComplexTypeConsumer, TaskRunDescriptorConsumer {
    private static final Logger log = Logger.getLogger(StageRevFunction.class);
    private TimeSeriesArray observedStage = null;

    private TimeSeriesArray forecastStage = null;
    private TimeSeriesArray averageBalanceFirstSegment = null;
    private TimeSeriesArray averageBalanceSecondSegment = null;
    private TimeSeriesArray averageBalanceThirdSegment = null;
    private TimeSeriesArray averageBalanceFourthSegment = null;
    private TimeSeriesArray startFirstStageRange = null;
    private TimeSeriesArray startSecondStageRange = null;
    private TimeSeriesArray startThirdStageRange = null;
    private TimeSeriesArray startFourthStageRange = null;
    private TimeSeriesArray endFourthStageRange = null;

    private TaskRunDescriptor taskRunDescriptor = null;
    /**
     * Until setFunctionComplexType runs this stays 0, so any nonzero observed-minus-forecast
     * difference would fail the filter in calculateAverageDailyBalance.
     */
    private float maxDifference = 0.0f;

    /**
     * Ascending day boundaries built by init; both the range search and the daily averaging walk
     * this array in order.
     */
    private long[] times;

    /**
     * Flattened day-major copies of the four balance series and their flags, where index
     * day*4+segment holds one band on one day; createBalancesArray rebuilds them on each
     * estimation pass.
     */
    private float[] balances;
    private float[] flags;


    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }


    /**
     * The bounds start inverted, at +MAX and -MAX, so the first stage value compared replaces both
     * of them.
     */
    private class Range {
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
    public void init() throws WorkflowPluginException {
        // The series span is widened outward to whole day boundaries on both sides.
        long startTime = SimpleEquidistantTimeStep.DAY.previousTime(averageBalanceFirstSegment.getStartTime());
        long endTime = SimpleEquidistantTimeStep.DAY.nextTime(averageBalanceFirstSegment.getEndTime());

        // The count excludes endTime itself: with startTime on day D0 and endTime on D3, size is 3
        // and times holds D0, D1 and D2.
        int size = (int) ((endTime - startTime) / SimpleEquidistantTimeStep.DAY.getStepMillis());
        times = new long[size];
        long time = startTime;
        for (int i = 0; i < times.length; i++) {
            times[i] = time;
            time = time + SimpleEquidistantTimeStep.DAY.getStepMillis();
        }
    }


    @Override
    public void calculate() throws Exception {
        //step 1:
        // Find the maximum and minimum forecast stages from Start point to Time0. The four segments are equidistant one another and have a length equal to 1/4 of the maximum difference.
        Range stageRange = calculateStageRanges(times);
        // The range is padded by 0.25 on each side and then rounded to a 0.5 resolution. Example:
        // a minimum of 1.25 and a maximum of 2.75 pad to 1.0 and 3.0, which are already multiples
        // of 0.5, and give boundaries 1.0, 1.5, 2.0, 2.5 and 3.0.
        float start = stageRange.getStart() - 0.25f;
        float end = stageRange.getEnd() + 0.25f;
        float roundedStart = MathUtils.roundToResolution(start, 0.5f);
        float roundedEnd = MathUtils.roundToResolution(end, 0.5f);
        stageRange.setStart(roundedStart);
        stageRange.setEnd(roundedEnd);
        float[] segments = createSegments(stageRange);
        // The same five boundaries are written at every time step, so the range series are
        // constant over the run.
        writeSegmentsToTimeSeries(segments);

        //step 2:
        // Calculate the average daily water balance within each stage range.
        for (int i = 0; i < times.length; i++) {
            long time = times[i];
            // This local array hides the balances field; the field is only filled later by
            // createBalancesArray.
            float[] balances = calculateAverageDailyBalance(segments, time, SimpleEquidistantTimeStep.DAY);
            if (balances != null) {
                // The averages are stored at the start of the day period rather than at its end
                // time. A null result means no forecast sample was found for the period, and
                // nothing is written.
                writeCalculatedBalancesToTimeSeries(segments, balances, averageBalanceFirstSegment.getTimeStep().previousTime(time));
            }
        }

        // Step3:
        // Estimate average daily balance for stage ranges without measured balances
        estimateMissingBalances();

    }

    private void writeSegmentsToTimeSeries(float[] segments) {
        // The loop runs over the times of startFirstStageRange, and the other four range series
        // receive values at those same times.
        for (int i = 0; i < startFirstStageRange.size(); i++) {
            long time = startFirstStageRange.getTime(i);
            startFirstStageRange.putOriginal(time, segments[0]);
            startSecondStageRange.putOriginal(time, segments[1]);
            startThirdStageRange.putOriginal(time, segments[2]);
            startFourthStageRange.putOriginal(time, segments[3]);
            endFourthStageRange.putOriginal(time, segments[4]);
        }
    }

    private float[] calculateAverageDailyBalance(float[] segments, long time, TimeStep timeStep) {
        int[] counter = new int[4];
        // The period is (previous boundary, time]: firstIndexAfterTime leaves out the start, and
        // indexOfTime needs a sample exactly at time, otherwise it gives -1 and the method returns
        // null.
        long startTime = timeStep.previousTime(time);
        long endTime = time;
        int startIndex = forecastStage.firstIndexAfterTime(startTime);
        int endIndex = forecastStage.indexOfTime(endTime);
        if (startIndex != -1 && endIndex != -1) {
            float[] balances = new float[4];
            for (int j = startIndex; j <= endIndex; j++) {
                float forecastValue = forecastStage.getValue(j);
                // The same index j is used in the observed series, so observed and forecast
                // samples are expected to line up index by index.
                float observedValue = observedStage.getValue(j);
                long observedTime = observedStage.getTime(j);
                // Only pairs observed at or before time0 count, so forecast-only samples after
                // time0 never add to a balance.
                if (!Float.isNaN(forecastValue) && !Float.isNaN(observedValue) && observedTime <= taskRunDescriptor.getTime0()) {
                    for (int k = 0; k < segments.length - 1; k++) {
                        // Each band is half-open, [lower, upper). A forecast value equal to the
                        // top boundary segments[4] falls in no band and is not counted.
                        if (segments[k] <= forecastValue && segments[k + 1] > forecastValue) {
                            float difference = observedValue - forecastValue;
                            // A difference counts only when its size is at most maxDifference.
                            // When no maximum is configured, maxDifference is infinite and every
                            // finite difference counts.
                            if (!(Math.abs(difference) > maxDifference)) {
                                counter[k]++;
                                balances[k] += observedValue - forecastValue;
                            }
                        }
                    }
                }
            }
            // A band with no counted samples gives 0/0, which is NaN. This NaN marks the band as
            // missing for estimateMissingBalances.
            for (int k = 0; k < balances.length; k++) {
                balances[k] = balances[k] / (float) counter[k];
            }
            return balances;
        }
        return null;
    }

    private float[] createSegments(Range stageRange) {
        // With boundaries 1.0 and 3.0 the band length is 0.5.
        float segmentLength = (stageRange.getEnd() - stageRange.getStart()) / 4f;

        float[] segments = new float[5];
        for (int i = 0; i < segments.length; i++) {
            segments[i] = stageRange.getStart() + segmentLength * i;
        }
        return segments;
    }

    private Range calculateStageRanges(long[] times) {
        Range stageRange = new Range();

        for (int i = 0; i < times.length; i++) {
            long time = times[i];
            // Because times is ascending, the loop stops at the first day boundary at or after
            // time0, so only periods that end before time0 set the range.
            if (time >= taskRunDescriptor.getTime0()) {
                break;
            }
            long startTime = averageBalanceFirstSegment.getTimeStep().previousTime(time);
            long endTime = time;
            // Both ends are inclusive here, unlike the averaging step, which leaves out the sample
            // at the period start.
            int startIndex = forecastStage.firstIndexAfterOrAtTime(startTime);
            int endIndex = forecastStage.lastIndexBeforeOrAtTime(endTime);
            if (startIndex != -1 && endIndex != -1) {
                for (int j = startIndex; j <= endIndex; j++) {
                    float forecastValue = forecastStage.getValue(j);
                    if (!Float.isNaN(forecastValue)) {
                        if (stageRange.getStart() > forecastValue) {
                            stageRange.setStart(forecastValue);
                            if (log.isDebugEnabled()) {
                                log.debug("New start segment found:" + stageRange.getStart());
                            }
                        }
                        if (stageRange.getEnd() < forecastValue) {
                            stageRange.setEnd(forecastValue);
                            if (log.isDebugEnabled()) {
                                log.debug("New end segment found:" + stageRange.getEnd());
                            }
                        }
                    }
                }
            }
        }
        return stageRange;
    }

    private void estimateMissingBalances() {
        // The four series are flattened together so that the search table can look at other bands
        // on the same day and at nearby days through one index.
        float[] balances = createBalancesArray(averageBalanceFirstSegment, averageBalanceSecondSegment, averageBalanceThirdSegment, averageBalanceFourthSegment);
        // The estimates are worked out from the values and flags as they were before any filling,
        // so one estimate never feeds another.
        float[] estimatedBalances = fillEstimatedBalancesArray(balances);


        // Each day's four estimates are written back to their own series, and
        // writeEstimateToTimeSeries overwrites only positions that are still NaN.
        for (int i = 0; i < averageBalanceFirstSegment.size(); i++) {
            writeEstimateToTimeSeries(estimatedBalances, i, 0, averageBalanceFirstSegment);
            writeEstimateToTimeSeries(estimatedBalances, i, 1, averageBalanceSecondSegment);
            writeEstimateToTimeSeries(estimatedBalances, i, 2, averageBalanceThirdSegment);
            writeEstimateToTimeSeries(estimatedBalances, i, 3, averageBalanceFourthSegment);
        }
    }


    private void estimateBalanceByLastCalculatedBalance(TimeSeriesArray timeSeriesArray) {
        float value = Float.NaN;
        int counter = 0;
        for (int i = 0; i < timeSeriesArray.size(); i++) {
            float currentValue = timeSeriesArray.getValue(i);
            if (!Float.isNaN(currentValue)) {
                value = currentValue;
                counter = 0;
            } else if (!Float.isNaN(value)) {
                copyOriginalToEstimate(timeSeriesArray, value, counter, i);
                counter++;
            }
        }
    }

    private void copyOriginalToEstimate(TimeSeriesArray timeSeriesArray, float value, int counter, int i) {
        long time = timeSeriesArray.getTime(i);
        if (counter < 2 || time > taskRunDescriptor.getTime0()) { // do only repetition if previous value is a calculated value
            // on time Time0 no valid measurement exists, so fill period with estimated values.
            timeSeriesArray.setValue(i, value);
        }
    }

    private void writeCalculatedBalancesToTimeSeries(float[] segments, float[] balances, long time) {
        averageBalanceFirstSegment.putOriginal(time, balances[0]);
        averageBalanceSecondSegment.putOriginal(time, balances[1]);
        averageBalanceThirdSegment.putOriginal(time, balances[2]);
        averageBalanceFourthSegment.putOriginal(time, balances[3]);
    }

    private void writeEstimateToTimeSeries(float[] estimatedBalances, int i, int offSet, TimeSeriesArray averageDailyBalance) {
        if (Float.isNaN(averageDailyBalance.getValue(i))) {
            // This is the same day-major layout as createBalancesArray, so offSet selects the
            // band.
            int index = i * 4 + offSet;
            averageDailyBalance.setValue(i, estimatedBalances[index]);
        }

    }

    private float[] fillEstimatedBalancesArray(float[] balances) {
        // Entries that are not NaN keep their value; only NaN entries are replaced, below.
        float[] estimatedBalances = FloatArrayUtils.copyOf(balances);
        int[][] estimateIndexes = createEstimateArray();
        for (int i = 0; i < balances.length; i++) {
            if (Float.isNaN(balances[i])) {
                for (int j = 0; j < estimateIndexes[0].length; j++) {
                    // The table has rows for the first 40 flat positions, ten days of four
                    // segments, and later positions use the row of the same segment on day 9,
                    // shifted forward by whole days. Example: i = 5 is day 1,
                    // second segment, and row 5 first tries index 2, which is day 0, second
                    // segment.
                    int row = (i < 40) ? i : 36 + i % 4;
                    // The candidate index is shifted forward by whole days for later positions.
                    // Example: i = 45 is day 11, second band, and uses row 37 with a shift of 8,
                    // so its first candidate 34 becomes 42, which is day 10, second band.
                    int index = estimateIndexes[row][j] + (i - row);
                    // The table indexes are 1-based, hence index - 1. A candidate is used only if
                    // it lies inside the array, holds a value and has flag 0. Since the candidate
                    // holds a value, the copy equals its original balance. If no candidate passes,
                    // the estimate stays NaN.
                    if (index <= balances.length && !Float.isNaN(balances[index - 1]) && flags[index - 1] == 0f) {
                        estimatedBalances[i] = estimatedBalances[index - 1];
                        break;
                    }
                }
            } else {
                estimatedBalances[i] = balances[i];
            }
        }
        return estimatedBalances;
    }

    private float[] createBalancesArray(TimeSeriesArray firstSegment, TimeSeriesArray secondSegment, TimeSeriesArray thirdSegment, TimeSeriesArray fourthSegment) {
        // The array sizes come from the first series, so each of the other three must have at
        // least as many entries.
        balances = new float[firstSegment.size() * 4];
        flags = new float[firstSegment.size() * 4];
        for (int i = 0; i < firstSegment.size(); i++) {
            balances[0 + i * 4] = firstSegment.getValue(i);
            flags[0 + i * 4] = firstSegment.getFlag(i);
            balances[1 + i * 4] = secondSegment.getValue(i);
            flags[1 + i * 4] = secondSegment.getFlag(i);
            balances[2 + i * 4] = thirdSegment.getValue(i);
            flags[2 + i * 4] = thirdSegment.getFlag(i);
            balances[3 + i * 4] = fourthSegment.getValue(i);
            flags[3 + i * 4] = fourthSegment.getFlag(i);
        }
        return balances;
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        // The configuration must be of this concrete type, or the cast throws ClassCastException.
        AdjustStageRevComplexType adjustStageRevComplexType = (AdjustStageRevComplexType) functionComplexType;
        // A missing maximum becomes positive infinity, which turns the difference filter off for
        // finite values instead of leaving the default 0.
        maxDifference = adjustStageRevComplexType.hasMaxDifference() ? adjustStageRevComplexType.getMaxDifference() : Float.POSITIVE_INFINITY;
    }

    // hard-coded search order (1-based balance indexes) for estimating missing balances
    private int[][] createEstimateArray() {
        // Row r holds the 12 candidates for flat position r, and fillEstimatedBalancesArray tries
        // them from left to right, so earlier columns take precedence.
        int[][] ipr = new int[41][12];
        ipr[0] = new int[]{5, 9, 13, 2, 6, 10, 3, 7, 11, 4, 8, 12};
        ipr[1] = new int[]{6, 10, 14, 1, 3, 5, 7, 9, 11, 4, 8, 12};
        ipr[2] = new int[]{7, 11, 15, 2, 4, 6, 8, 10, 12, 1, 5, 9};
        ipr[3] = new int[]{8, 12, 16, 3, 7, 11, 2, 6, 10, 1, 15, 5};
        ipr[4] = new int[]{1, 9, 13, 6, 2, 10, 7, 3, 11, 14, 4, 8};
        ipr[5] = new int[]{2, 10, 14, 5, 7, 1, 3, 9, 11, 8, 4, 12};
        ipr[6] = new int[]{3, 11, 15, 6, 8, 2, 4, 10, 12, 5, 1, 9};
        ipr[7] = new int[]{4, 12, 16, 7, 3, 11, 6, 2, 10, 5, 1, 9};
        ipr[8] = new int[]{5, 13, 1, 17, 10, 6, 14, 2, 11, 7, 15, 8};
        ipr[9] = new int[]{6, 14, 2, 18, 9, 11, 5, 7, 13, 15, 3, 8};
        ipr[10] = new int[]{7, 15, 3, 19, 10, 12, 6, 8, 14, 16, 9, 5};
        ipr[11] = new int[]{8, 16, 4, 20, 11, 7, 15, 3, 10, 6, 14, 9};
        ipr[12] = new int[]{9, 17, 5, 21, 14, 10, 18, 6, 15, 11, 19, 12};
        ipr[13] = new int[]{10, 18, 6, 22, 13, 15, 9, 11, 17, 19, 2, 13};
        ipr[14] = new int[]{11, 19, 7, 23, 14, 16, 10, 12, 18, 20, 3, 13};
        ipr[15] = new int[]{12, 20, 8, 24, 15, 11, 19, 4, 7, 14, 10, 13};
        ipr[16] = new int[]{13, 21, 9, 25, 18, 14, 22, 5, 10, 19, 15, 16};
        ipr[17] = new int[]{14, 22, 10, 26, 17, 19, 13, 15, 21, 23, 6, 16};
        ipr[18] = new int[]{15, 23, 11, 27, 18, 20, 14, 16, 22, 24, 7, 17};
        ipr[19] = new int[]{16, 24, 12, 28, 19, 15, 23, 8, 11, 18, 10, 17};
        ipr[20] = new int[]{17, 25, 13, 29, 22, 18, 26, 14, 23, 19, 27, 20};
        ipr[21] = new int[]{18, 26, 14, 30, 21, 23, 17, 19, 25, 27, 10, 20};
        ipr[22] = new int[]{19, 27, 15, 31, 22, 24, 18, 20, 26, 28, 11, 21};
        ipr[23] = new int[]{20, 28, 16, 32, 23, 19, 27, 12, 15, 22, 18, 21};
        ipr[24] = new int[]{21, 29, 17, 33, 26, 22, 30, 13, 18, 27, 24, 23};
        ipr[25] = new int[]{22, 30, 18, 34, 25, 27, 21, 23, 29, 31, 14, 24};
        ipr[26] = new int[]{23, 31, 19, 35, 26, 28, 22, 24, 30, 32, 15, 25};
        ipr[27] = new int[]{24, 32, 20, 36, 27, 23, 31, 16, 19, 35, 26, 25};
        ipr[28] = new int[]{25, 33, 21, 37, 30, 26, 34, 17, 31, 27, 35, 28};
        ipr[29] = new int[]{26, 34, 22, 38, 29, 31, 25, 27, 33, 35, 18, 28};
        ipr[30] = new int[]{27, 35, 23, 39, 30, 32, 26, 28, 34, 36, 19, 29};
        ipr[31] = new int[]{28, 36, 24, 40, 31, 27, 35, 20, 23, 39, 30, 29};
        ipr[32] = new int[]{29, 37, 25, 34, 30, 26, 21, 35, 31, 39, 27, 32};
        ipr[33] = new int[]{30, 38, 26, 33, 35, 29, 31, 22, 37, 39, 27, 32};
        ipr[34] = new int[]{31, 39, 27, 34, 36, 30, 32, 23, 38, 40, 26, 33};
        ipr[35] = new int[]{32, 40, 28, 35, 31, 39, 24, 34, 30, 38, 27, 33};
        ipr[36] = new int[]{33, 29, 25, 38, 34, 30, 39, 35, 31, 40, 36, 32};
        ipr[37] = new int[]{34, 30, 26, 37, 39, 33, 35, 40, 36, 31, 32, 36};
        ipr[38] = new int[]{35, 31, 27, 38, 40, 34, 36, 37, 30, 32, 33, 37};
        ipr[39] = new int[]{36, 32, 28, 39, 35, 38, 31, 34, 37, 30, 33, 37};
        return ipr;
    }

}
