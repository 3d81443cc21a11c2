/*
 * Lists the interval statistics, each pairing a message key, a display name and a
 * TimeSeriesInfoIntervalStatistics constant. The display name is looked up with the same key in
 * the time series plugin's message bundle while the enum is initialized, so a constant's key and
 * name always match. The key, name and flag sit in final fields behind plain getters, and NONE is
 * a shared empty array.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoIntervalStatistics;

public enum IntervalStatistic
{
   /**
    * The first argument is the key, the second resolves that same key to a display name, and the
    * third gives the matching statistics constant; every constant follows this order.
    */
   NUMBER_OF_VALUES("IntervalStatisticsDialog.numberOfValues",
      tsPluginMessage("IntervalStatisticsDialog.numberOfValues"),
      TimeSeriesInfoIntervalStatistics.NUMBER_OF_VALUES),
   PERCENTAGE_AVAILABLE("IntervalStatisticsDialog.available",
      tsPluginMessage("IntervalStatisticsDialog.available"),
      TimeSeriesInfoIntervalStatistics.PERCENTAGE_AVAILABLE),
   PERCENTAGE_RELIABLE("IntervalStatisticsDialog.reliable",
      tsPluginMessage("IntervalStatisticsDialog.reliable"),
      TimeSeriesInfoIntervalStatistics.PERCENTAGE_RELIABLE),
   PERCENTAGE_UNRELIABLE("IntervalStatisticsDialog.unreliable",
      tsPluginMessage("IntervalStatisticsDialog.unreliable"),
      TimeSeriesInfoIntervalStatistics.PERCENTAGE_UNRELIABLE),
   PERCENTAGE_DOUBTFUL("IntervalStatisticsDialog.doubtful",
      tsPluginMessage("IntervalStatisticsDialog.doubtful"),
      TimeSeriesInfoIntervalStatistics.PERCENTAGE_DOUBTFUL),
   PERCENTAGE_SOFT_MIN("IntervalStatisticsDialog.softMin",
      tsPluginMessage("IntervalStatisticsDialog.softMin"),
      TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MIN),
   PERCENTAGE_HARD_MIN("IntervalStatisticsDialog.hardMin",
      tsPluginMessage("IntervalStatisticsDialog.hardMin"),
      TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MIN),
   PERCENTAGE_SOFT_MAX("IntervalStatisticsDialog.softMax",
      tsPluginMessage("IntervalStatisticsDialog.softMax"),
      TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MAX),
   PERCENTAGE_HARD_MAX("IntervalStatisticsDialog.hardMax",
      tsPluginMessage("IntervalStatisticsDialog.hardMax"),
      TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MAX),
   PERCENTAGE_RATE_OF_CHANGE("IntervalStatisticsDialog.rateOfChange",
      tsPluginMessage("IntervalStatisticsDialog.rateOfChange"),
      TimeSeriesInfoIntervalStatistics.PERCENTAGE_RATE_OF_CHANGE),
   PERCENTAGE_OSCILLATION("IntervalStatisticsDialog.oscillation",
      tsPluginMessage("IntervalStatisticsDialog.oscillation"),
      TimeSeriesInfoIntervalStatistics.PERCENTAGE_OSCILLATION),
   PERCENTAGE_SAME_READING("IntervalStatisticsDialog.sameReading",
      tsPluginMessage("IntervalStatisticsDialog.sameReading"),
      TimeSeriesInfoIntervalStatistics.PERCENTAGE_SAME_READING),
   NUMBER_OF_PERIODS_SAME_READING("IntervalStatisticsDialog.numberOfPeriodsSameReading",
      tsPluginMessage("IntervalStatisticsDialog.numberOfPeriodsSameReading"),
      TimeSeriesInfoIntervalStatistics.NUMBER_OF_PERIODS_SAME_READING),
   MINIMUM("IntervalStatisticsDialog.minimum",
      tsPluginMessage("IntervalStatisticsDialog.minimum"),
      TimeSeriesInfoIntervalStatistics.MINIMUM),
   MAXIMUM("IntervalStatisticsDialog.maximum",
      tsPluginMessage("IntervalStatisticsDialog.maximum"),
      TimeSeriesInfoIntervalStatistics.MAXIMUM),
   MEAN("IntervalStatisticsDialog.mean",
      tsPluginMessage("IntervalStatisticsDialog.mean"),
      TimeSeriesInfoIntervalStatistics.MEAN),
   ABOVE_THRESHOLD("IntervalStatisticsDialog.aboveThreshold",
      tsPluginMessage("IntervalStatisticsDialog.aboveThreshold"),
      TimeSeriesInfoIntervalStatistics.ABOVE_THRESHOLD),
   BELOW_THRESHOLD("IntervalStatisticsDialog.belowThreshold",
      tsPluginMessage("IntervalStatisticsDialog.belowThreshold"),
      TimeSeriesInfoIntervalStatistics.BELOW_THRESHOLD);

   /**
    * A zero-length array holds no elements, so one shared instance can stand for an empty
    * selection without being copied.
    */
   public static final IntervalStatistic[] NONE = new IntervalStatistic[0];

   /**
    * Runs once per constant during class initialization, with the name already resolved by
    * tsPluginMessage.
    */
   IntervalStatistic(String key, String localName, long intervalStatisticFlag)
   {
      this.key = key;
      this.localName = localName;
      this.intervalStatisticFlag = intervalStatisticFlag;
   }

   // the labels live in the time series plugin's message bundle
   private static String tsPluginMessage(String key)
   {
      // Being static, this can be called from the constant arguments, which are evaluated before
      // any static field of the enum is set. The fully qualified name picks the time series
      // plugin's Messages rather than the Messages class of this package that ColumnGroup uses.
      return nl.ixvodex.fews.gui.plugin.timeseries.Messages.get(key);
   }

   /**
    * Returns the message key that the display name was looked up with.
    */
   public String getKey()
   {
      return key;
   }

   /**
    * Returns the display name resolved at initialization; it is not looked up again later.
    */
   public String getLocalName()
   {
      return localName;
   }

   /**
    * Returns the TimeSeriesInfoIntervalStatistics constant given for this statistic.
    */
   public long getIntervalStatisticFlag()
   {
      return intervalStatisticFlag;
   }

   /**
    * Declared after the methods; the constructor sets all three fields, so their place in the
    * class does not matter.
    */
   private final long intervalStatisticFlag;
   private final String key;
   private final String localName;
}
