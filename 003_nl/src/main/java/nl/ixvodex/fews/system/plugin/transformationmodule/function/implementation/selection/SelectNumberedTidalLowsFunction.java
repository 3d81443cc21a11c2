/*
 * Finds, for each time in a numbered tidal-lows series, the actual low water in a continuous
 * water-level series, and writes its level and tide number to two output series at the same time.
 * Each of the four settings is either a fixed value or a number read from the location's
 * attributes at that low's time. setFunctionComplexType resolves attribute ids through the region
 * config, so setRegionConfig must be called first whenever attribute ids are configured. calculate
 * builds a search window around each low and collects candidate minima using slope signs and a
 * difference threshold. It then picks the lowest candidate and averages the times of any ties.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexType;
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

public class SelectNumberedTidalLowsFunction implements Calculation,
    FunctionComplexTypeConsumer<SelectNumberedTidalLowsComplexType>, RegionConfigConsumer {

  private static final Logger log = LogManager.getLogger();

  /**
   * Only the times and the tide numbers (values) of this series are used; each entry yields
   * exactly one output pair.
   */
  @Input TimeSeriesArray numberedTidalLows = null;
  
  /**
   * Must have a regular time step (checked in isInputValid). Its header supplies the single
   * location used for every attribute lookup.
   */
  @Input TimeSeriesArray continuousLevelSeries = null;
  
  @Output  TimeSeriesArray lowWaterLevelOutput = null;
  
  @Output TimeSeriesArray lowWaterTideNumberOutput = null;

  private RegionConfig regionConfig = null;

  /**
   * Long.MIN_VALUE means no fixed value was configured, so the minutes attribute below is read per
   * low instead. A fixed value is stored in milliseconds, e.g. 90 minutes becomes 5,400,000.
   */
  private long millisBeforeTidalExtreme = Long.MIN_VALUE;
  /**
   * AttributeDef.NONE means no attribute id was configured. A null here makes isInputValid reject
   * the run.
   */
  private AttributeDef minutesBeforeTidalExtremeAttributeDef = AttributeDef.NONE;

  private long millisAfterTidalExtreme = Long.MIN_VALUE;
  private AttributeDef minutesAfterTidalExtremeAttributeDef = AttributeDef.NONE;

  /**
   * Used as the distance in milliseconds on each side of a candidate point when comparing levels
   * to get the slope signs.
   */
  private long regressionPeriod = Long.MIN_VALUE;
  private AttributeDef regressionPeriodAttributeDef = AttributeDef.NONE;

  //if validDifferenceExceedence is not found in the config, it will remain NaN.
  private Float validDifferenceExceedence = Float.NaN;
  private AttributeDef validDifferenceExceedenceAttributeDef = AttributeDef.NONE;

  /**
   * The return inside the loop ends the whole run, so lows after an invalid one get no output,
   * while pairs already written for earlier lows stay.
   */
  @Override public void calculate() throws Exception {
    if (!isInputValid()) return;
    Location location = ((FewsTimeSeriesHeader) continuousLevelSeries.getHeader()).getLocation();    
    for (int numberedPeakIndex = 0; numberedPeakIndex < numberedTidalLows.size(); numberedPeakIndex++) {
      final long tidalPeakTime = numberedTidalLows.getTime(numberedPeakIndex);
      // Periods are re-resolved per low because attribute values may change with the time they are
      // read at.
      final long beforeTimePeriod = getPeriodToBeUsed(millisBeforeTidalExtreme, location, tidalPeakTime, minutesBeforeTidalExtremeAttributeDef);
      final long afterTimePeriod = getPeriodToBeUsed(millisAfterTidalExtreme, location, tidalPeakTime, minutesAfterTidalExtremeAttributeDef);
      final long regressionPeriodToBeUsed = getPeriodToBeUsed(regressionPeriod, location, tidalPeakTime, regressionPeriodAttributeDef);
      final float validDifferenceExceedenceToBeUsed = getValidDifferenceExceedenceToBeUsed(location, tidalPeakTime);
      
      if (periodsAreNotValid(beforeTimePeriod, afterTimePeriod, regressionPeriodToBeUsed)) {
        log.warn((String.format("Search periods for SelectNumberedTidalPeaksFunction are not valid for location %s. " +
            "Please check your configuration. Location will be skipped.", location.getId())));
        return;
      } else {
        // The window covers only series points inside [low time - before period, low time + after
        // period].
        final int indexOfBeforeTimePeriod = getStartIndex(tidalPeakTime, beforeTimePeriod);
        final int indexOfAfterTimePeriod = getEndIndex(tidalPeakTime, afterTimePeriod);        
        final List<Integer> listOfPossibleLowIndices = getValidMinimumIndices(regressionPeriodToBeUsed, validDifferenceExceedenceToBeUsed, indexOfBeforeTimePeriod, indexOfAfterTimePeriod);        
        if (listOfPossibleLowIndices.isEmpty()) {
          // With no valid minimum, NaN is written at the window's midpoint time. For example,
          // bounds at 0 and 7,200,000 ms give 3,600,000.
          long timeMidway = (continuousLevelSeries.getTime(indexOfBeforeTimePeriod) + continuousLevelSeries.getTime(indexOfAfterTimePeriod)) / 2;
          lowWaterLevelOutput.putOriginal(timeMidway, Float.NaN);
          lowWaterTideNumberOutput.putOriginal(timeMidway, numberedTidalLows.getValue(numberedPeakIndex));
        } else if (listOfPossibleLowIndices.size() == 1) {
          long lowIndexAsTime = continuousLevelSeries.getTime(listOfPossibleLowIndices.get(0));
          lowWaterLevelOutput.putOriginal(lowIndexAsTime, continuousLevelSeries.getValue(listOfPossibleLowIndices.get(0)));
          lowWaterTideNumberOutput.putOriginal(lowIndexAsTime, numberedTidalLows.getValue(numberedPeakIndex));        
        } else {
          // All tied lowest candidates are kept; their level is equal, so the first one's value is
          // written at their average time.
          final List<Integer> bestMinimumIndex = chooseLowestMinimum(listOfPossibleLowIndices);
          final long averageTimeOfPeaks = calculateAverageTimeOfPeaks(bestMinimumIndex);
          lowWaterLevelOutput.putOriginal(averageTimeOfPeaks, continuousLevelSeries.getValue(bestMinimumIndex.get(0)));
          lowWaterTideNumberOutput.putOriginal(averageTimeOfPeaks, numberedTidalLows.getValue(numberedPeakIndex));         
        }
      } 
    }      
  }

  /**
   * Scans the window left to right and returns indices that pass both the slope test and
   * isValidMinimum. Once at least one candidate exists, the scan stops at the first point higher
   * than its predecessor. The result is therefore a run of adjacent flat-bottom points, or a
   * single point.
   */
  private List<Integer> getValidMinimumIndices(long regressionPeriodToBeUsed, float validDifferenceExceedenceToBeUsed, int indexOfBeforeTimePeriod, int indexOfAfterTimePeriod) {
    final List<Integer> listOfPossibleLowIndices = new ArrayList<>();
    
    for (int middleIndex = indexOfBeforeTimePeriod; indexOfBeforeTimePeriod <= middleIndex && middleIndex <= indexOfAfterTimePeriod; middleIndex++) {
      // middleIndex - 1 is safe here because a non-empty list means an earlier iteration already
      // added an index inside the window.
      if (isRisingAfterFirstMinimum(listOfPossibleLowIndices, middleIndex)) {
        return listOfPossibleLowIndices;
      }

      final float middleValue = continuousLevelSeries.getValue(middleIndex);
      final long middleTime = continuousLevelSeries.getTime(middleIndex);

      // A NaN neighbour or middle value gives a NaN sign, and every comparison with NaN is false,
      // so such a point is never a candidate.
      float slopeBeforeMiddle = getBeforeSlope(regressionPeriodToBeUsed, middleValue, middleTime);
      float slopeAfterMiddle = getAfterSlope(regressionPeriodToBeUsed, middleValue, middleTime);

      if (isMinimumBasedOnThresholds(slopeAfterMiddle, slopeBeforeMiddle)) {
        //a falling-then-rising slope marks a candidate minimum; keep it only if both difference thresholds are met
        if (isValidMinimum(middleIndex, middleValue, indexOfBeforeTimePeriod, indexOfAfterTimePeriod, validDifferenceExceedenceToBeUsed)) {
          listOfPossibleLowIndices.add(middleIndex);
        }
      }
    }
    return listOfPossibleLowIndices;
  }

  /**
   * Takes the sign of (level about one regression period later minus the middle level), giving -1,
   * 0 or 1. The later point is the series index closest to that time.
   */
  private float getAfterSlope(long regressionPeriodToBeUsed, float middleValue, long middleTime) {
    final long timeAfterMiddle = middleTime + regressionPeriodToBeUsed;
    final int indexAfterMiddle = continuousLevelSeries.closestIndexOfTime(timeAfterMiddle);
    return Math.signum(continuousLevelSeries.getValue(indexAfterMiddle) - middleValue);
  }

  /**
   * Takes the sign of (middle level minus level about one regression period earlier). A value of 0
   * or less means the level was falling or flat into the middle point.
   */
  private float getBeforeSlope(long regressionPeriodToBeUsed, float middleValue, long middleTime) {
    final long timeBeforeMiddle = middleTime - regressionPeriodToBeUsed;
    final int indexBeforeMiddle = continuousLevelSeries.closestIndexOfTime(timeBeforeMiddle);
    return Math.signum(middleValue - continuousLevelSeries.getValue(indexBeforeMiddle));
  }

  /**
   * Returns false with a warning when any setting has neither a fixed value nor an attribute. The
   * same applies when the level series is irregular. Missing input or output series throw instead.
   */
  private boolean isInputValid() throws Exception {
    if (minutesBeforeTidalExtremeAttributeDef == null || (minutesBeforeTidalExtremeAttributeDef == AttributeDef.NONE && millisBeforeTidalExtreme == Long.MIN_VALUE)) {
      log.warn("Minutes before tidal extreme not found, cannot run " +
          "SelectNumberedTidalLowsFunction. Please check your configuration");
      return false;
    }
    if (minutesAfterTidalExtremeAttributeDef == null || (minutesAfterTidalExtremeAttributeDef == AttributeDef.NONE && millisAfterTidalExtreme == Long.MIN_VALUE)) {
      log.warn("Minutes after tidal extreme not found, cannot run " +
          "SelectNumberedTidalLowsFunction. Please check your configuration");
      return false;
    }
    if (regressionPeriodAttributeDef == null || (regressionPeriodAttributeDef == AttributeDef.NONE && regressionPeriod == Long.MIN_VALUE)) {
      log.warn("Regression period not found, cannot run " +
          "SelectNumberedTidalLowsFunction. Please check your configuration");
      return false;
    }
    // The NaN check needs validDifferenceExceedence to be non-null, which holds unless the
    // configured choice supplies a null Float.
    if (validDifferenceExceedenceAttributeDef == null || (validDifferenceExceedenceAttributeDef == AttributeDef.NONE && Float.isNaN(validDifferenceExceedence.floatValue()))) {
      log.warn("Valid Difference Exceedence not found, cannot run " +
          "SelectNumberedTidalLowsFunction. Please check your configuration");
      return false;
    }
    if (numberedTidalLows == null || continuousLevelSeries == null || lowWaterLevelOutput == null || lowWaterTideNumberOutput == null) {
      throw new Exception("Config.Error: minimum and maximum domain values have to be configured for " +
          "SelectNumberedTidalLowsFunction.");
    }
    if (!continuousLevelSeries.getTimeStep().isRegular()) {
      log.warn("continuousLevelSeries has to have regular time steps, cannot run " +
          "SelectNumberedTidalLowsFunction. Please check your configuration");
      return false;
    }
    return true;
  }

  /**
   * getPeriodToBeUsed only returns Long.MIN_VALUE when the fixed value is absent and the attribute
   * arithmetic happens to produce it.
   */
  private static boolean periodsAreNotValid(long beforeTimePeriod, long afterTimePeriod, long regressionPeriod) {
    return beforeTimePeriod == Long.MIN_VALUE || afterTimePeriod == Long.MIN_VALUE || regressionPeriod == Long.MIN_VALUE;
  }

  /**
   * The fixed milliseconds win. Otherwise the attribute number, in minutes, is rounded and
   * converted, e.g. 12.6 becomes 13 and then 780,000 ms.
   */
  private static long getPeriodToBeUsed(long period, Location location, long tidalPeakTime, AttributeDef periodAttributeDef) {
    if (period != Long.MIN_VALUE) {
      return period;
    } else {
      return Math.round(location.getAttributes(tidalPeakTime).getNumber(TaskRunDescriptor.NONE, periodAttributeDef)) * 60000L;
    }
  }
  
  /**
   * Unlike the periods, the attribute value is used as read, without rounding or unit conversion.
   */
  private float getValidDifferenceExceedenceToBeUsed(Location location, long tidalPeakTime) {
    if (!Float.isNaN(validDifferenceExceedence.floatValue())) {
      return validDifferenceExceedence;
    } else {
      return (float) location.getAttributes(tidalPeakTime).getNumber(TaskRunDescriptor.NONE, validDifferenceExceedenceAttributeDef);
    }
  }

  /**
   * Steps back one index when the closest point lies after the window end, so the window never
   * extends past it.
   */
  private int getEndIndex(long tidalPeakTime, long afterTimePeriod) {
    final long endSearchTime = tidalPeakTime + afterTimePeriod;
    int indexOfEndSearchTime = continuousLevelSeries.closestIndexOfTime(endSearchTime);    
    if (continuousLevelSeries.getTime(indexOfEndSearchTime) > endSearchTime) {
      indexOfEndSearchTime = indexOfEndSearchTime - 1;
    }
    return indexOfEndSearchTime;
  }

  /**
   * Steps forward one index when the closest point lies before the window start, keeping the first
   * point at or after it.
   */
  private int getStartIndex(long tidalPeakTime, long beforeTimePeriod) {
    final long startSearchTime = tidalPeakTime - beforeTimePeriod;
    int indexOfStartSearchTime = continuousLevelSeries.closestIndexOfTime(startSearchTime);
    if (continuousLevelSeries.getTime(indexOfStartSearchTime) < startSearchTime) {
      indexOfStartSearchTime = indexOfStartSearchTime + 1;
    }
    return indexOfStartSearchTime;
  }

  /**
   * A candidate is valid only if two conditions hold. Some point before it in the window must
   * differ from it by at least the threshold, with no NaN between that point and the candidate.
   * Some point after it must also differ by at least the threshold, with no NaN in between. For
   * example, with a threshold of 0.5 and a candidate at -1.2, an earlier 0.0 (difference 1.2) sets
   * the flag and a later -0.5 (difference 0.7) accepts it.
   */
  private boolean isValidMinimum(int indexOfMiddleValue, float middleValue, int indexOfBeforeTimePeriod, int indexOfAfterTimePeriod, float validDifferenceExceedenceToBeUsed) {
    boolean foundValueExceedingValidDifference = false;
    for (int indexOfBetweenValues = indexOfBeforeTimePeriod; indexOfBeforeTimePeriod <= indexOfBetweenValues && indexOfBetweenValues <= indexOfAfterTimePeriod; indexOfBetweenValues++) {
      if (minimumReachedWithoutFirstThresholdValueFound(indexOfMiddleValue, foundValueExceedingValidDifference, indexOfBetweenValues)) {
        return false;
      }
      
      final float value = continuousLevelSeries.getValue(indexOfBetweenValues);
      // A NaN before the candidate clears the flag, so the earlier threshold point must lie after
      // the last gap.
      if (missingValueBeforeMinimum(indexOfMiddleValue, indexOfBetweenValues, value)) {
        foundValueExceedingValidDifference = false;
        continue;
      } else if (missingValueAfterMinimum(indexOfMiddleValue, indexOfBetweenValues, value)) {
        return false;
      }

      // The difference is absolute, so a point below the candidate by the threshold also counts.
      if (isFirstThresholdValue(middleValue, indexOfMiddleValue, indexOfBetweenValues, value, validDifferenceExceedenceToBeUsed)) {
        foundValueExceedingValidDifference = true;
      }
      if (isSecondThresholdValue(indexOfMiddleValue, middleValue, indexOfBetweenValues, value, validDifferenceExceedenceToBeUsed)) {
        return true;
      }
    }
    // Reaching the window end without a later threshold point rejects the candidate.
    return false;
  }

  /**
   * True only after a candidate has been found and the level at this index rises above the
   * previous one.
   */
  private boolean isRisingAfterFirstMinimum(List<Integer> listOfPossibleLowIndices, int indexOfTimeInTimePeriod) {
    return !listOfPossibleLowIndices.isEmpty() && continuousLevelSeries.getValue(indexOfTimeInTimePeriod) > continuousLevelSeries.getValue(indexOfTimeInTimePeriod-1);
  }

  /**
   * Returns every index whose level equals the minimum, not just one. Exact float equality is
   * used, so only identical levels count as ties.
   */
  private List<Integer> chooseLowestMinimum(List<Integer> listOfPossibleLowIndices) {    
    double bestMinimumValue = listOfPossibleLowIndices
        .stream()
        .mapToDouble(index -> continuousLevelSeries.getValue(index))
        .min()
        .orElseThrow(() -> new IllegalArgumentException("The list of valid minimum indices cannot be empty and cannot contain NaN values."));
    return listOfPossibleLowIndices
        .stream()
        .filter(index -> continuousLevelSeries.getValue(index)==bestMinimumValue)
        .collect(Collectors.toList());
  }
  
  /**
   * Averages the epoch times of the given indices and truncates to whole milliseconds. For
   * example, 1,000 and 2,001 give 1,500.
   */
  private long calculateAverageTimeOfPeaks(List<Integer> listOfPossibleLowIndices) throws Exception {
    double averageIndexOfPeak = listOfPossibleLowIndices
        .stream()
        .mapToLong(index -> (long) continuousLevelSeries.getTime(index))
        .average()
        .orElse(Double.NaN);    
    
    // Unreachable from calculate, which only passes lists with at least one element.
    if (Double.isNaN(averageIndexOfPeak)) throw new Exception("Invalid peak index list");
    
    return (long) averageIndexOfPeak;
  }

  private static boolean missingValueAfterMinimum(int indexOfMiddleValue, int indexOfBetweenValues, float value) {
    // Covers the candidate index itself (>=), so a NaN at the candidate also rejects it.
    return indexOfBetweenValues >= indexOfMiddleValue && Float.isNaN(value);
  }

  private static boolean isSecondThresholdValue(int indexOfMiddleValue, float middleValue, int indexOfBetweenValues, float value, float validDifferenceExceedenceToBeUsed) {
    // Strictly after the candidate, so the candidate never matches itself even with a threshold of
    // zero.
    return indexOfBetweenValues > indexOfMiddleValue && Math.abs(middleValue - value) >= validDifferenceExceedenceToBeUsed;
  }

  private static boolean isFirstThresholdValue(float middleValue, int indexOfMiddleValue, int indexOfBetweenValues, float value, float validDifferenceExceedenceToBeUsed) {
    return indexOfBetweenValues < indexOfMiddleValue && Math.abs(middleValue- value) >= validDifferenceExceedenceToBeUsed;
  }

  private static boolean missingValueBeforeMinimum(int indexOfMiddleValue, int indexOfBetweenValues, float value) {
    return Float.isNaN(value) && indexOfBetweenValues < indexOfMiddleValue;
  }

  private static boolean minimumReachedWithoutFirstThresholdValueFound(int indexOfMiddleValue, boolean foundFirstThresholdValue, int indexOfBetweenValues) {
    // Checked before the value is read, so arriving at the candidate index without an earlier
    // threshold point rejects it.
    return !foundFirstThresholdValue && indexOfMiddleValue <= indexOfBetweenValues;
  }
  
  /**
   * Flat on either side still counts, which lets every point of a flat bottom qualify.
   */
  private static boolean isMinimumBasedOnThresholds(float afterSlope, float beforeSlope) {
    return beforeSlope <= 0.0f && afterSlope >= 0.0f;
  }

  /**
   * Each of the four choices stores either a fixed value, with minutes converted to milliseconds,
   * or the attribute definition looked up by id. The value left at its initial sentinel tells the
   * calculation which source to use.
   */
  @Override public void setFunctionComplexType(SelectNumberedTidalLowsComplexType functionComplexType) throws Exception {
    if (functionComplexType.getSelectNumberedTidalLowsComplexTypeChoice().hasMinutesBeforeTidalExtreme()) {
      millisBeforeTidalExtreme = functionComplexType.getSelectNumberedTidalLowsComplexTypeChoice().getMinutesBeforeTidalExtreme() * 60000L;
    } else {
      minutesBeforeTidalExtremeAttributeDef = regionConfig.getAttributeDefs().get(functionComplexType.getSelectNumberedTidalLowsComplexTypeChoice().getMinutesBeforeTidalExtremeAttributeId());
    }

    if (functionComplexType.getSelectNumberedTidalLowsComplexTypeChoice2().hasMinutesAfterTidalExtreme()) {
      millisAfterTidalExtreme = functionComplexType.getSelectNumberedTidalLowsComplexTypeChoice2().getMinutesAfterTidalExtreme() * 60000L;
    } else {
      minutesAfterTidalExtremeAttributeDef = regionConfig.getAttributeDefs().get(functionComplexType.getSelectNumberedTidalLowsComplexTypeChoice2().getMinutesAfterTidalExtremeAttributeId());
    }

    if (functionComplexType.getSelectNumberedTidalLowsComplexTypeChoice3().hasRegressionPeriodInMinutes()){
      regressionPeriod = functionComplexType.getSelectNumberedTidalLowsComplexTypeChoice3().getRegressionPeriodInMinutes() * 60000L;
    } else {
      regressionPeriodAttributeDef = regionConfig.getAttributeDefs().get(functionComplexType.getSelectNumberedTidalLowsComplexTypeChoice3().getRegressionPeriodInMinutesAttributeId());
    }
    if (functionComplexType.getSelectNumberedTidalLowsComplexTypeChoice4().hasValidDifferenceExceedence()){
      validDifferenceExceedence = functionComplexType.getSelectNumberedTidalLowsComplexTypeChoice4().getValidDifferenceExceedence();
    } else {
      validDifferenceExceedenceAttributeDef = regionConfig.getAttributeDefs().get(functionComplexType.getSelectNumberedTidalLowsComplexTypeChoice4().getValidDifferenceExceedenceAttributeId());
    }
  }
          
  @Override public void setRegionConfig(RegionConfig regionConfig) {
    this.regionConfig = regionConfig;
  }
}
