/*
 * Counts, for one threshold group, how many time series cross each level threshold within a
 * period, and builds an HTML tooltip per threshold that lists the crossings. Slot 0 of each result
 * array counts series with no crossing, and slot k belongs to the k-th level threshold of the
 * group. determineThresholdCrossingCounts splits every series by threshold season and narrows it
 * to the period. It takes the min and max of the reliable or doubtful values and asks the series'
 * threshold value set which thresholds those values cross. The getters return whatever the last
 * call to determineThresholdCrossingCounts left behind, so that call must come first.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.UnmodifiableThresholdGroupList;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThresholdCrossingCountsCalculator {

  private static final Logger log = LogManager.getLogger();

  private ThresholdGroup thresholdGroup;
  /**
   * Holds one string per slot, such as a count, the empty-count text, or a no-data or
   * no-thresholds message; it is replaced with a new array when real counts exist.
   */
  private String[] thresholdCrossingCountStrings;
  /**
   * Stays null for slots that have no crossing; otherwise holds an html string with one line per
   * crossing.
   */
  private String[] thresholdCrossingInfoStrings;

  public ThresholdCrossingCountsCalculator(ThresholdGroup thresholdGroup)
  {
    this.thresholdGroup = thresholdGroup;
    // One extra slot, because slot 0 is kept for series that cross no threshold.
    thresholdCrossingCountStrings = new String[thresholdGroup.getLevelThresholdsList().size() + 1];
    thresholdCrossingInfoStrings = new String[thresholdGroup.getLevelThresholdsList().size() + 1];
  }

  /**
   * With countWarningAreas each crossing adds its number of warning areas, or 1 when it has none;
   * otherwise each series adds at most 1 per threshold. collectAllCrossings takes every crossed
   * threshold value instead of only the one with the highest warning level.
   */
  public void determineThresholdCrossingCounts(TimeSeriesArrays arrays,
                                               Period period,
                                               boolean countWarningAreas,
                                               boolean collectAllCrossings,
                                               String noThresholdsUsedString,
                                               String noDataString,
                                               String emptyCountString)
  {
    // init return values
    int[] counts = new int[thresholdGroup.getLevelThresholdsList().size() + 1];
    // Tooltips from a previous call are cleared here, but the count strings are overwritten only
    // further down.
    for (int i = 0; i < counts.length; i++) {
      thresholdCrossingInfoStrings[i] =  null;
    }

    if (arrays != null && !arrays.isEmpty())
    {
      UnmodifiableThresholdGroupList thresholdGroupList = new UnmodifiableThresholdGroupList(thresholdGroup);
      boolean anyDataCounted = false;
      boolean anyThresholdUsed = false;

      int n = arrays.size();
      for (int i = 0; i < n; i++)
      {
        TimeSeriesArray array = arrays.get(i);
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();

        ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();

        // only count max 1 time for each threshold
        boolean[] thresholdCrossings = new boolean[counts.length];

        ArrayList crossedLevelThresholds = new ArrayList();
        long meanInterval = header.getAggregationMillis();
        // A series may have several seasons, and each season may cut the data into several
        // periods, each checked on its own.
        for (Season season : (Set<Season>) (Set) ThresholdUtils.getThresholdSeasons(header)) {
          Period[] periods = season.getCommonPeriods(array.getPeriod());
          for (Period period2 : periods) {
            TimeSeriesArray tmsArray = array.subArray(period2);
            Period arrayPeriod = tmsArray.getPeriod();
            // A period holding a single time does not overlap any range, so it is also accepted
            // when the sub-array's period contains that time.
            if (arrayPeriod.isOverlap(period) ||
                (period.containsSingleTime() && arrayPeriod.contains(period.getStartTime())))
            {
              tmsArray = tmsArray.subArray(period);

              // determine min and max of the reliable or doubtful values
              int firstIndex = TimeSeriesUtils.indexOfMinReliableOrDoubtful(tmsArray, 0, tmsArray.size());
              float min = firstIndex == -1 ? Float.NaN : tmsArray.getMinFloatValue(firstIndex);

              int lastIndex = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(tmsArray, 0, tmsArray.size());
              float max = lastIndex == -1 ? Float.NaN : tmsArray.getMaxFloatValue(lastIndex);

              if (!Float.isNaN(min) && !Float.isNaN(max))
              {
                if (log.isDebugEnabled()) {
                  log.debug("Counting " + header.getLocationName() + " (" + header.getLocationId() + ") values " +
                      min + " to " + max);
                }
                anyDataCounted = true;

                if (thresholdValueSet == null) {
                  if (log.isDebugEnabled()) {
                    log.debug("No applicable thresholdValueSet found for time series " + header + ". " +
                        "This time series will be ignored.");
                  }
                }
                else if (thresholdValueSet.usesLevelThresholdsFromGroups(thresholdGroupList)) {
                  anyThresholdUsed = true;

                  if (collectAllCrossings) {
                    crossedLevelThresholds.addAll(thresholdValueSet.getCrossedLevelThresholdValues(min, max,
                        meanInterval, thresholdGroupList, false, season));
                  }
                  else
                  {
                    // The time of the max value is passed on, or Long.MIN_VALUE when there is
                    // none.
                    LevelThresholdValue crossedLevelThresholdValue = thresholdValueSet.getCrossedLevelThresholdValueWithMaxWarningLevel(
                        min, max, meanInterval, thresholdGroupList,
                        lastIndex != -1 ? tmsArray.getTime(lastIndex) : Long.MIN_VALUE);

                    if (crossedLevelThresholdValue != null) {
                      crossedLevelThresholds.add(crossedLevelThresholdValue);
                    }
                  }
                }
                else {
                  if (log.isDebugEnabled()) {
                    log.debug("ThresholdValueSet for time series " + header + " does not use any thresholds " +
                        "from thresholdGroup with id " + thresholdGroup.getId() + ". This time series will be ignored.");
                  }
                }
              }
              else {
                if (log.isDebugEnabled()) {
                  log.debug("No reliable or doubtful data available in period "
                      + period + " for " + header);
                }
              }
            }
            else {
              if (log.isDebugEnabled()) {
                log.debug("No data available in period "
                    + period + " for " + header);
              }
            }
          }
        }

        // A series with no crossing in any season counts here, and so does one without data or
        // with a threshold value set that does not apply.
        if (crossedLevelThresholds.isEmpty()) {
          counts[0]++;
        }

        Iterator iterator = crossedLevelThresholds.iterator();
        while (iterator.hasNext()) {
          LevelThresholdValue levelThresholdValue = (LevelThresholdValue)iterator.next();
          String levelThresholdId = levelThresholdValue.getLevelThresholdId();
          LevelThreshold levelThreshold = thresholdGroup.getLevelThreshold(
              levelThresholdId);
          assert levelThreshold != null;
          // The list position plus one gives the slot; the second threshold of the group, for
          // example, goes to slot 2.
          int index = thresholdGroup.getLevelThresholdsList().indexOf(levelThreshold) + 1;
          if (countWarningAreas) {
            // if there are no warning areas, count it as one crossing for the time series
            int amount = levelThresholdValue.getNumberOfWarningAreas() > 0 ?
                levelThresholdValue.getNumberOfWarningAreas() : 1;
            // A crossing with 3 warning areas, found in two seasons, adds 6 to its slot.
            counts[index] += amount;
          }
          else {
            thresholdCrossings[index] = true;
          }
          // The first crossing for a slot opens the html string; every crossing then adds one
          // line, even a repeated one that was counted only once.
          if (thresholdCrossingInfoStrings[index] == null) {
            thresholdCrossingInfoStrings[index] = "<html>"; 
          }
          thresholdCrossingInfoStrings[index] += getCrossingInfoLine(levelThresholdValue,
              header, meanInterval);
        }

        if (!countWarningAreas) {
          for (int j = 1; j < thresholdCrossings.length; j++) {
            if (thresholdCrossings[j]) {
              counts[j]++;
            }
          }
        }
      }

      // add remaining parts html string
      for (int i = 0; i < thresholdCrossingInfoStrings.length; i++) {
        if (thresholdCrossingInfoStrings[i] != null) {
          thresholdCrossingInfoStrings[i] += "</html>";
        }
      }

      // No usable data at all wins over no thresholds used, and both replace every slot, slot 0
      // included, with one message.
      if (!anyDataCounted) {
        Arrays.fill(thresholdCrossingCountStrings, noDataString);
      }
      else if (!anyThresholdUsed) {
        Arrays.fill(thresholdCrossingCountStrings, noThresholdsUsedString);
      }
      else {
        thresholdCrossingCountStrings = convertCrossingCountsToStrings(counts, emptyCountString);
      }
    }
    else {
      Arrays.fill(thresholdCrossingCountStrings, noDataString);
    }
  }

  /**
   * A count of zero or less shows emptyCountString: the counts {4, 0, 2} with "-" give {"4", "-",
   * "2"}.
   */
  private String[] convertCrossingCountsToStrings(int[] counts, String emptyCountString)
  {
    String[] countStrings = new String[counts.length];
    for (int i = 0; i < countStrings.length; i++) {
      String countString;
      if (counts[i] <= 0) {
        countString = emptyCountString;
      }
      else {
        countString = String.valueOf(counts[i]);
      }
      countStrings[i] = countString;
    }
    return countStrings;
  }

  /**
   * Builds one line of the form: Time series 'header module' crossed threshold value v, followed,
   * when there are warning areas, by their ids separated by commas, and ending in a br tag.
   */
  private String getCrossingInfoLine(LevelThresholdValue levelThresholdValue, FewsTimeSeriesHeader header,
                                     long meanInterval)
  {
    StringBuffer result = new StringBuffer();
    result.append("Time series '");
    result.append(header.toString());
    result.append(" ");
    result.append(header.getModuleInstanceDescriptor().toString());
    // The threshold value depends on the aggregation interval of the series, so the same threshold
    // can show different values for different series.
    float valueOfThreshold = levelThresholdValue.getValue(meanInterval);
    assert !Float.isNaN(valueOfThreshold);
    result.append("' crossed threshold value ").append(valueOfThreshold);
    
    int numWarningAreas = levelThresholdValue.getNumberOfWarningAreas();
    if (numWarningAreas > 0) {
      if (numWarningAreas ==1) {
        result.append(" with warning area ");
      }
      else {
        result.append(" with warning areas ");
      }
      boolean first = true;
      for (String warningAreaId: levelThresholdValue.getWarningAreas()) {
        if (!first) {
          result.append(", ");
        }
        result.append(warningAreaId);
        first = false;
      }
    }
    
    result.append("<br>");
    return result.toString();
  }

  /**
   * The array holds only nulls until determineThresholdCrossingCounts has run.
   */
  public String[] getThresholdCrossingCountStrings() {
    return thresholdCrossingCountStrings;
  }

  public String[] getThresholdCrossingInfoStrings(){
    return thresholdCrossingInfoStrings;
  }

}
