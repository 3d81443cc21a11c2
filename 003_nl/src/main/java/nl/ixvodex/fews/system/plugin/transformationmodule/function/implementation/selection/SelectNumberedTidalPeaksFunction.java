/*
 * For each time in the numbered tidal peaks series, this searches a window of the continuous level
 * series around that time and writes one high-water level and one tide number to the two outputs.
 * The search periods, regression period and difference threshold are either fixed values or
 * location attributes read at each peak time; setFunctionComplexType sets them and needs
 * setRegionConfig called first when attribute ids are used. An index is a candidate if the level
 * rises or stays level over the regression period before it, falls or stays level after it, and
 * differs by at least the threshold both before and after it within the window. No candidate gives
 * NaN at the window midpoint, one gives its own value and time, and several give the highest value
 * at the average time of the indices that share it.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SelectNumberedTidalPeaksFunction implements Calculation, FunctionComplexTypeConsumer<SelectNumberedTidalPeaksComplexType>, RegionConfigConsumer {
    private static final Logger log = LogManager.getLogger();

    /**
     * The times are the expected tide times and the values are the tide numbers, which are copied
     * unchanged into highWaterTideNumberOutput.
     */
    @Input
    TimeSeriesArray numberedTidalPeaks = null;
    /**
     * Must have a regular time step, which isInputValid checks; its header's location supplies all
     * attribute values.
     */
    @Input
    TimeSeriesArray continuousLevelSeries = null;
    @Output
    TimeSeriesArray highWaterLevelOutput = null;
    @Output
    TimeSeriesArray highWaterTideNumberOutput = null;

    private RegionConfig regionConfig = null;
    /**
     * Long.MIN_VALUE means no fixed period was configured, so getPeriodToBeUsed reads the paired
     * attribute instead; the same holds for the other two period fields.
     */
    private long millisBeforeTidalExtreme = Long.MIN_VALUE;
    private AttributeDef minutesBeforeTidalExtremeAttributeDef = AttributeDef.NONE;
    private long millisAfterTidalExtreme = Long.MIN_VALUE;
    private AttributeDef minutesAfterTidalExtremeAttributeDef = AttributeDef.NONE;
    private long regressionPeriod = Long.MIN_VALUE;
    private AttributeDef regressionPeriodAttributeDef = AttributeDef.NONE;
    /**
     * NaN plays the same role for the threshold: when it is NaN, the value comes from the
     * attribute.
     */
    private Float validDifferenceExceedence = Float.NaN;
    private AttributeDef validDifferenceExceedenceAttributeDef = AttributeDef.NONE;

    @Override
    public void calculate() throws Exception {
        if (!isInputValid()) {
            return;
        }

        // One location serves every numbered peak, and the header is cast on the assumption that
        // it is a FewsTimeSeriesHeader.
        Location location = ((FewsTimeSeriesHeader) continuousLevelSeries.getHeader()).getLocation();
        for (int tidalPeakNumberIndex = 0; tidalPeakNumberIndex < numberedTidalPeaks.size(); tidalPeakNumberIndex++) {
            long time = numberedTidalPeaks.getTime(tidalPeakNumberIndex);
            // Periods are resolved again for each peak because attribute values are looked up at
            // that peak's time.
            long beforeTidalExtremePeriod = getPeriodToBeUsed(this.millisBeforeTidalExtreme, location, time, minutesBeforeTidalExtremeAttributeDef);
            long afterTidalExtremePeriod = getPeriodToBeUsed(this.millisAfterTidalExtreme, location, time, minutesAfterTidalExtremeAttributeDef);
            long regressionPeriod = getPeriodToBeUsed(this.regressionPeriod, location, time, regressionPeriodAttributeDef);
            float validDifferenceExceedence = getValidDifferenceExceedenceToBeUsed(location, time);

            if (periodsAreNotValid(beforeTidalExtremePeriod, afterTidalExtremePeriod, regressionPeriod)) {
                String message = String.format("Search periods for SelectNumberedTidalPeaksFunction are not valid for location %s. Please check your configuration. Location will be skipped.", location.getId());
                log.warn(message);
                // This return ends the whole calculation, so later numbered peaks get no output
                // either.
                return;
            }

            // The window runs from the first sample at or after time minus the before period to
            // the last sample at or before time plus the after period.
            int startIndex = getStartIndex(time, beforeTidalExtremePeriod);
            int endIndex = getEndIndex(time, afterTidalExtremePeriod);

            List<Integer> validPeakIndices = getValidPeakIndices(regressionPeriod, validDifferenceExceedence, startIndex, endIndex);

            if (validPeakIndices.isEmpty()) {
                // If the indices fall outside the series, the bounds are computed directly; for
                // example, a window from 10:00 to 12:00 puts NaN at 11:00.
                long windowStartTime = startIndex < continuousLevelSeries.size() ? continuousLevelSeries.getTime(startIndex) : time - beforeTidalExtremePeriod;
                long windowEndTime = endIndex >= 0 ? continuousLevelSeries.getTime(endIndex) : time + afterTidalExtremePeriod;
                long midwayTime = (windowStartTime + windowEndTime) / 2;
                highWaterLevelOutput.putOriginal(midwayTime, Float.NaN);
                highWaterTideNumberOutput.putOriginal(midwayTime, numberedTidalPeaks.getValue(tidalPeakNumberIndex));
            } else if (validPeakIndices.size() == 1) {
                long peakTime = continuousLevelSeries.getTime(validPeakIndices.get(0));
                highWaterLevelOutput.putOriginal(peakTime, continuousLevelSeries.getValue(validPeakIndices.get(0)));
                highWaterTideNumberOutput.putOriginal(peakTime, numberedTidalPeaks.getValue(tidalPeakNumberIndex));
            } else {
                // Candidates after the first one can only come from a rising or flat stretch,
                // because the search stops at the first drop; for example, equal highs of 3.2 at
                // 10:10 and 10:20 are written at 10:15.
                List<Integer> highestPeaks = chooseHighestPeaks(validPeakIndices);
                long averageTimeOfPeaks = calculateAverageTimeOfPeaks(highestPeaks);
                // Every index in highestPeaks has the same value, so the first one stands for all
                // of them.
                highWaterLevelOutput.putOriginal(averageTimeOfPeaks, continuousLevelSeries.getValue(highestPeaks.get(0)));
                highWaterTideNumberOutput.putOriginal(averageTimeOfPeaks, numberedTidalPeaks.getValue(tidalPeakNumberIndex));
            }
        }
    }

    /**
     * Collects candidates in time order and returns as soon as the level drops after the first
     * accepted candidate, so only the first rising or flat run of candidates is kept.
     */
    private ArrayList<Integer> getValidPeakIndices(long regressionPeriod, float validDifferenceExceedence, int startIndex, int endIndex) {
        ArrayList<Integer> validPeakIndices = new ArrayList<>();
        for (int i = startIndex; startIndex <= i && i <= endIndex; i++) {
            if (isDeclineAfterFirstPeak(validPeakIndices, i)) {
                return validPeakIndices;
            }
            float value = continuousLevelSeries.getValue(i);
            long time = continuousLevelSeries.getTime(i);

            // The slopes are only signs (-1, 0 or 1) of the level change over the regression
            // period; a NaN level gives a NaN sign, which fails both comparisons below.
            float beforeSlope = getBeforeSlope(regressionPeriod, value, time);
            float afterSlope = getAfterSlope(regressionPeriod, value, time);

            // Zero slopes are allowed, so a point on a flat top still counts.
            boolean slopesAreValid = (0 <= beforeSlope) && (afterSlope <= 0);

            if (slopesAreValid && isValidPeak(i, value, startIndex, endIndex, validDifferenceExceedence)) {
                validPeakIndices.add(i);
            }
        }
        return validPeakIndices;
    }

    private float getAfterSlope(long regressionPeriod, float value, long time) {
        // The comparison sample is the one closest to time plus the regression period.
        int afterTimeStepIndex = continuousLevelSeries.closestIndexOfTime(time + regressionPeriod);
        float afterSlope = Math.signum(continuousLevelSeries.getValue(afterTimeStepIndex) - value);
        return afterSlope;
    }

    private float getBeforeSlope(long regressionPeriod, float value, long time) {
        // The comparison sample is the one closest to time minus the regression period.
        int beforeTimeStepIndex = continuousLevelSeries.closestIndexOfTime(time - regressionPeriod);
        float beforeSlope = Math.signum(value - continuousLevelSeries.getValue(beforeTimeStepIndex));
        return beforeSlope;
    }

    /**
     * Each parameter needs either a fixed value or an attribute def; a null def, as returned for
     * an attribute id the region config does not know, fails the check. Missing series throw an
     * exception, while the other failures only log and skip the run.
     */
    private boolean isInputValid() throws Exception {
        if (minutesBeforeTidalExtremeAttributeDef == null || (minutesBeforeTidalExtremeAttributeDef == AttributeDef.NONE && millisBeforeTidalExtreme == Long.MIN_VALUE)) {
            log.warn("Minutes before tidal extreme not found, cannot run SelectNumberedTidalPeaksFunction. Please check your configuration");
            return false;
        }
        if (minutesAfterTidalExtremeAttributeDef == null || (minutesAfterTidalExtremeAttributeDef == AttributeDef.NONE && millisAfterTidalExtreme == Long.MIN_VALUE)) {
            log.warn("Minutes after tidal extreme not found, cannot run SelectNumberedTidalPeaksFunction. Please check your configuration");
            return false;
        }
        if (regressionPeriodAttributeDef == null || (regressionPeriodAttributeDef == AttributeDef.NONE && regressionPeriod == Long.MIN_VALUE)) {
            log.warn("Regression period not found, cannot run SelectNumberedTidalPeaksFunction. Please check your configuration");
            return false;
        }
        if (validDifferenceExceedenceAttributeDef == null || (validDifferenceExceedenceAttributeDef == AttributeDef.NONE && Float.isNaN(this.validDifferenceExceedence))) {
            log.warn("Valid Difference Exceedence not found, cannot run SelectNumberedTidalPeaksFunction. Please check your configuration");
            return false;
        }
        if (numberedTidalPeaks == null || continuousLevelSeries == null || highWaterLevelOutput == null || highWaterTideNumberOutput == null) {
            throw new Exception("Config.Error: minimum and maximum domain values have to be configured for SelectNumberedTidalPeaksFunction.");
        }
        if (!continuousLevelSeries.getTimeStep().isRegular()) {
            log.warn("continuousLevelSeries has to have regular time steps, cannot run SelectNumberedTidalPeaksFunction. Please check your configuration");
            return false;
        }
        return true;
    }

    private static boolean periodsAreNotValid(long minutesBeforePeriod, long minutesAfterPeriod, long regressionPeriod) {
        return minutesBeforePeriod == Long.MIN_VALUE || minutesAfterPeriod == Long.MIN_VALUE || regressionPeriod == Long.MIN_VALUE;
    }

    /**
     * Attribute values are in minutes and are rounded to whole minutes before being converted; for
     * example, 12.6 becomes 13 and then 780,000 ms.
     */
    private static long getPeriodToBeUsed(long millisecondsValue, Location location, long time, AttributeDef minutesAttributeDef) {
        if (millisecondsValue == Long.MIN_VALUE) {
            return Math.round(location.getAttributes(time).getNumber(TaskRunDescriptor.NONE,minutesAttributeDef)) * 60000L;
        }
        return millisecondsValue;
    }

    private float getValidDifferenceExceedenceToBeUsed(Location location, long time) {
        if (!Float.isNaN(validDifferenceExceedence)) {
            return validDifferenceExceedence;
        }
        // The attribute number is narrowed from double to float.
        return (float) location.getAttributes(time).getNumber(TaskRunDescriptor.NONE,validDifferenceExceedenceAttributeDef);
    }

    /**
     * If the closest sample lies after the end time, this steps back one sample so the window
     * never runs past the end. With a 10-minute step and an end at 12:06, the closest sample is
     * 12:10, so 12:00 is used.
     */
    private int getEndIndex(long tideNumberTime, long millisAfterTidalExtreme) {
        long endDateTime = tideNumberTime + millisAfterTidalExtreme;
        int endIndex = continuousLevelSeries.closestIndexOfTime(endDateTime);
        if (continuousLevelSeries.getTime(endIndex) > endDateTime) {
            endIndex = endIndex - 1;
        }
        return endIndex;
    }

    /**
     * Mirrors getEndIndex: if the closest sample lies before the start time, this steps forward
     * one sample, so a start at 09:54 with a 10-minute step uses 10:00.
     */
    private int getStartIndex(long tideNumberTime, long millisBeforeTidalExtreme) {
        long startDateTime = tideNumberTime - millisBeforeTidalExtreme;
        int startIndex = continuousLevelSeries.closestIndexOfTime(startDateTime);
        if (continuousLevelSeries.getTime(startIndex) < startDateTime) {
            startIndex = startIndex + 1;
        }
        return startIndex;
    }

    /**
     * Scans the window for a value before the peak that differs from the peak by at least the
     * threshold, and then for such a value after the peak. A NaN before the peak clears any
     * earlier find, and a NaN from the peak onwards rejects the candidate. With threshold 0.5 and
     * peak 3.0, the values 2.4 before and 2.5 after make it valid.
     */
    private boolean isValidPeak(int peakIndex, float peakValue, int startIndex, int endIndex, float validDifferenceExceedence) {
        boolean firstThresholdValueFound = false;

        for (int i = startIndex; startIndex <= i && i <= endIndex; i++) {
            // Reaching the peak index with no qualifying earlier value rejects the candidate.
            if (peakReachedWithoutFirstThresholdValueFound(peakIndex, firstThresholdValueFound, i)) {
                return false;
            }

            float value = continuousLevelSeries.getValue(i);

            if (missingValueBeforePeak(peakIndex, i, value)) {
                firstThresholdValueFound = false;
                continue;
            }
            if (missingValueAfterPeak(peakIndex, i, value)) {
                return false;
            }
            if (isFirstThresholdValue(peakValue, peakIndex, i, value, validDifferenceExceedence)) {
                firstThresholdValueFound = true;
            }
            if (isSecondThresholdValue(peakIndex, peakValue, i, value, validDifferenceExceedence)) {
                return true;
            }
        }
        return false;
    }

    private boolean isDeclineAfterFirstPeak(List<Integer> validPeakIndices, int i) {
        // i - 1 is read only after a candidate has been accepted, and the loop has then moved past
        // startIndex.
        return !validPeakIndices.isEmpty() && continuousLevelSeries.getValue(i) < continuousLevelSeries.getValue(i - 1);
    }

    private List<Integer> chooseHighestPeaks(List<Integer> validPeakIndices) {
        // Values are widened to double, and the filter below compares them exactly, so only
        // indices equal to the maximum are kept, in their original order.
        double highestValue = validPeakIndices.stream()
            .mapToDouble(index -> continuousLevelSeries.getValue(index))
            .max()
            .orElseThrow(() -> new IllegalArgumentException("The list of valid peak indices cannot be empty and cannot contain NaN values."));

        return validPeakIndices.stream()
            .filter(index -> continuousLevelSeries.getValue(index) == highestValue)
            .collect(Collectors.toList());
    }

    private long calculateAverageTimeOfPeaks(List<Integer> peakIndices) throws Exception {
        // The mean of the times is truncated to whole milliseconds by the cast below.
        double averageTimeOfHighestPeaks = peakIndices.stream().mapToLong(index -> continuousLevelSeries.getTime(index)).average().orElse(Double.NaN);
        if (Double.isNaN(averageTimeOfHighestPeaks)) {
            throw new Exception("Invalid peak index list");
        }
        return (long) averageTimeOfHighestPeaks;
    }

    private static boolean missingValueAfterPeak(int peakIndex, int i, float value) {
        return i >= peakIndex && Float.isNaN(value);
    }

    private static boolean isSecondThresholdValue(int peakIndex, float peakValue, int i, float value, float validDifferenceExceedence) {
        return i > peakIndex && Math.abs(peakValue - value) >= validDifferenceExceedence;
    }

    private static boolean isFirstThresholdValue(float peakValue, int peakIndex, int i, float value, float validDifferenceExceedence) {
        return i < peakIndex && Math.abs(peakValue - value) >= validDifferenceExceedence;
    }

    private static boolean missingValueBeforePeak(int peakIndex, int i, float value) {
        return Float.isNaN(value) && i < peakIndex;
    }

    private static boolean peakReachedWithoutFirstThresholdValueFound(int peakIndex, boolean firstThresholdValueFound, int i) {
        return !firstThresholdValueFound && peakIndex <= i;
    }

    @Override
    public void setFunctionComplexType(SelectNumberedTidalPeaksComplexType type) throws Exception {
        if (type.getSelectNumberedTidalPeaksComplexTypeChoice().hasMinutesBeforeTidalExtreme()) {
            millisBeforeTidalExtreme = type.getSelectNumberedTidalPeaksComplexTypeChoice().getMinutesBeforeTidalExtreme() * 60000L;
        } else {
            minutesBeforeTidalExtremeAttributeDef = regionConfig.getAttributeDefs().get(type.getSelectNumberedTidalPeaksComplexTypeChoice().getMinutesBeforeTidalExtremeAttributeId());
        }

        if (type.getSelectNumberedTidalPeaksComplexTypeChoice2().hasMinutesAfterTidalExtreme()) {
            millisAfterTidalExtreme = type.getSelectNumberedTidalPeaksComplexTypeChoice2().getMinutesAfterTidalExtreme() * 60000L;
        } else {
            minutesAfterTidalExtremeAttributeDef = regionConfig.getAttributeDefs().get(type.getSelectNumberedTidalPeaksComplexTypeChoice2().getMinutesAfterTidalExtremeAttributeId());
        }

        if (type.getSelectNumberedTidalPeaksComplexTypeChoice3().hasRegressionPeriodInMinutes()) {
            regressionPeriod = type.getSelectNumberedTidalPeaksComplexTypeChoice3().getRegressionPeriodInMinutes() * 60000L;
        } else {
            regressionPeriodAttributeDef = regionConfig.getAttributeDefs().get(type.getSelectNumberedTidalPeaksComplexTypeChoice3().getRegressionPeriodInMinutesAttributeId());
        }

        if (type.getSelectNumberedTidalPeaksComplexTypeChoice4().hasValidDifferenceExceedence()) {
            validDifferenceExceedence = type.getSelectNumberedTidalPeaksComplexTypeChoice4().getValidDifferenceExceedence();
        } else {
            validDifferenceExceedenceAttributeDef = regionConfig.getAttributeDefs().get(
                type.getSelectNumberedTidalPeaksComplexTypeChoice4().getValidDifferenceExceedenceAttributeId());
        }
    }

    @Override
    public void setRegionConfig(RegionConfig regionConfig) {
        this.regionConfig = regionConfig;
    }
}
