/*
 * Base for statistical functions on time series: it stores the function type, a time span and
 * whether missing values are ignored, and offers a default calculate that runs the per-array
 * calculation of the subclass on each input array. Each result gets a FewsStatisticHeader and is
 * added either with its values or, when its time series set is already in resultSets, built from
 * the header alone. New unique sets are reported through resultSets. Helpers build chart titles,
 * column captions and keys, and each subclass must supply init.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api;

import java.util.Set;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.DataSetUtils;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.util.FewsStatisticHeader;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.OverrideEqualsWrapper;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class TimeSeriesStatisticalFunction {

   protected static final Logger log = LogManager.getLogger();

   private final FunctionType functionType;
   private final boolean ignoreMissings;
   /**
    * Only stored and returned here; subclasses decide what the span means.
    */
   private final long timeSpan;

   /**
    * Each constant carries its localised display name, looked up once through Messages when the
    * enum class is initialised.
    */
   public static enum FunctionType {
      ACCUMULATIONAGGREGATION(Messages.get("Statistics.Function.ACCUMULATIONAGGREGATION")),
      ACCUMULATIONINTERVAL(Messages.get("Statistics.Function.ACCUMULATIONINTERVAL")),
      BOXPLOT(Messages.get("Statistics.Function.BOXPLOT")),
      CALENDARAGGREGATION(Messages.get("Statistics.Function.CALENDARAGGREGATION")),
      CENTRALMOVINGAVERAGE(Messages.get("Statistics.Function.CENTRALMOVINGAVERAGE")),
      CUMULATIVE(Messages.get("Statistics.Function.CUMULATIVE")),
      DIFFERENCES(Messages.get("Statistics.Function.DIFFERENCES")),
      DOUBLEMASSCURVE(Messages.get("Statistics.Function.DOUBLEMASSCURVE")),
      DURATIONEXCEEDENCE(Messages.get("Statistics.Function.DURATIONEXCEEDENCE")),
      DURATIONNONEXCEEDENCE(Messages.get("Statistics.Function.DURATIONNONEXCEEDENCE")),
      ELEVATION(Messages.get("Statistics.Function.ELEVATION")),
      ENSEMBLEPERCENTILEEXCEEDENCE(Messages.get("Statistics.Function.ENSEMBLEPERCENTILEEXCEEDENCE")),
      FREQUENCYDISTRIBUTION(Messages.get("Statistics.Function.FREQUENCYDISTRIBUTION")),
      GAUSSIANCURVE(Messages.get("Statistics.Function.GAUSSIANCURVE")),
      HISTORICALANALYSIS(Messages.get("Statistics.Function.HISTORICALANALYSIS")),
      INTERACTIONSCATTERPLOT(Messages.get("Statistics.Function.INTERACTIONSCATTERPLOT")),
      MOVINGAVERAGE(Messages.get("Statistics.Function.MOVINGAVERAGE")),
      NORMALIZEDFLOW(Messages.get("Statistics.Function.NORMALIZEDFLOW")),
      PRINCIPALCOMPONENTANALYSIS(Messages.get("Statistics.Function.PRINCIPALCOMPONENTANALYSIS")),
      PRINCIPALCOMPONENTANALYSISJACKKNIFE(Messages.get("Statistics.Function.PRINCIPALCOMPONENTANALYSISJACKKNIFE")),
      RELATIVEAGGREGATION(Messages.get("Statistics.Function.RELATIVEAGGREGATION")),
      SCATTERPLOT(Messages.get("Statistics.Function.SCATTERPLOT")),
      HISTORICALSCATTERPLOT(Messages.get("Statistics.Function.HISTORICALSCATTERPLOT")),
      HISTORICALSHOWPEAKSABOVE(Messages.get("Statistics.Function.HISTORICALSHOWPEAKSABOVE")),
      HISTORICALSHOWLOWSBELOW(Messages.get("Statistics.Function.HISTORICALSHOWLOWSBELOW")),
      SHOWLOWSBELOW(Messages.get("Statistics.Function.SHOWLOWSBELOW")),
      SHOWPEAKSABOVE(Messages.get("Statistics.Function.SHOWPEAKSABOVE")),
      LONGTERMPERIODIC(Messages.get("Statistics.Function.LONGTERMPERIODIC")),
      NONE(Messages.get("Statistics.Function.NONE"));

      private final String localName;

      FunctionType(String localName) {
         this.localName = localName;
      }

      public String getLocalName() {
         return localName;
      }
   }

   /**
    * Subclasses fix the type, span and missing-value flag at construction; none can change
    * afterwards.
    */
   protected TimeSeriesStatisticalFunction(FunctionType functionType, long timeSpan, boolean ignoreMissings) {
      this.functionType = functionType;
      this.timeSpan = timeSpan;
      this.ignoreMissings = ignoreMissings;
   }

   public FunctionType getFunctionType() {
      return functionType;
   }

   public boolean getIgnoreMissings() {
      return ignoreMissings;
   }

   public long getTimeSpan() {
      return timeSpan;
   }

   /**
    * Both flags default to false; subclasses may override them to hide the input series or the
    * legend.
    */
   public boolean isHideOriginalTimeSeries() {
      return false;
   }

   public boolean isHideLegend() {
      return false;
   }


   /**
    * Builds one output array per input array whose calculation succeeds and is non-null, so the
    * result can be shorter than the input. It adds to resultSets as a side effect and reads
    * existingSets, so resultSets must be non-null, and existingSets too whenever a location
    * selection filter is set.
    */
   public TimeSeriesArrays calculate(TimeSeriesArrays tsArrays, String name, String groupDescription, Set<OverrideEqualsWrapper<TimeSeriesSet>> resultSets, Set<OverrideEqualsWrapper<TimeSeriesSet>> existingSets) {
      // A null input gives null, not an empty result.
      if (tsArrays == null) return null;
      // The result keeps the header class of the input and starts with capacity for all its
      // arrays.
      TimeSeriesArrays result = new TimeSeriesArrays(tsArrays.getHeaderClass(), tsArrays.size());
      for (int i = 0, size = tsArrays.size(); i < size; i ++) {
         TimeSeriesArray timeSeriesArray = tsArrays.get(i);
         try {
            // The default path needs the subclass to implement
            // SingleTimeSeriesBasedStatisticalFunction; otherwise this cast throws
            // ClassCastException, which the catch below does not handle.
            TimeSeriesArray timeSeriesArrayResult = ((SingleTimeSeriesBasedStatisticalFunction) this).calculate(timeSeriesArray);

            if (timeSeriesArrayResult != null) {
               FewsTimeSeriesHeader oldHeader = (FewsTimeSeriesHeader) (timeSeriesArrayResult.getHeader());

               FewsStatisticHeader newHeader = new FewsStatisticHeader(oldHeader, this, groupDescription, name);
               // Only a source set with a location selection filter gets a set made unique for
               // this header, reported in resultSets unless existingSets already holds it with the
               // same description.
               if (oldHeader.getTimeSeriesSet().getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE) {
                  OverrideEqualsWrapper<TimeSeriesSet> wrappedNewSet =  FewsUtils.wrapTimeSeriesSetWithDescription(
                     FewsUtils.createUniqueTimeSeriesSetForHeader(newHeader.getTimeSeriesSet(), newHeader), groupDescription);
                  if (!existingSets.contains(wrappedNewSet)) {
                     resultSets.add(wrappedNewSet);
                  }
               }

               // A null group description falls back to the localised function name for the lookup
               // below.
               String actualGroupDescription = groupDescription == null ? getFunctionName(getFunctionType()) : groupDescription;
               // When every base set among the input headers is unique, the new header's own set
               // is used; otherwise a set unique to this header is made.
               TimeSeriesSet uniqueSet = FewsUtils.isEveryBaseSetUnique(FewsTimeSeriesHeaders.getHeaders(tsArrays)) ? newHeader.getTimeSeriesSet() :
                  FewsUtils.createUniqueTimeSeriesSetForHeader(newHeader.getTimeSeriesSet(), newHeader);
               // A set already present in resultSets yields an array built from the header alone;
               // otherwise the header and the computed values are added together.
               if (resultSets.contains(FewsUtils.wrapTimeSeriesSetWithDescription(uniqueSet,
                                                                                  actualGroupDescription))) {
                  result.add(new TimeSeriesArray(newHeader));
               } else {
                  result.add(new TimeSeriesArray(newHeader, timeSeriesArrayResult));
               }
            }
         }
         catch (UnsupportedOperationException e) {
            if (log.isDebugEnabled()) log.debug(functionType + " calculation not supported for time series array " + timeSeriesArray, e);
         }
      }
      return result;
   }

   /**
    * The key carries only parameter and location, never a season or a year.
    */
   public static StatisticalTimeSeriesKey getKey(FewsTimeSeriesHeader header) {
      return new StatisticalTimeSeriesKey(header.getParameter(), header.getLocation());
   }

   /**
    * Starts from the localised function name and, when the arrays have a real period, adds a
    * second line "start - end" in the environment's date format; a null input, NEVER or ANY_TIME
    * keep the bare name.
    */
   public String getChartTitle(TimeSeriesArrays tsArrays) {
      String title = getFunctionName(functionType);
      if (tsArrays == null) return title;
      Period period = tsArrays.getPeriod();
      if (period == Period.NEVER || period == Period.ANY_TIME) return title;
      String startDate = FewsInstance.getEnvironment().getDateFormat().format(period.getStartDate());
      String endDate = FewsInstance.getEnvironment().getDateFormat().format(period.getEndDate());
      title += "\n";
      title += startDate + " - " + endDate;
      return title;
   }


   /**
    * The caption comes from the header alone; a null header gives a null caption.
    */
   public String getColumnCaption(Comparable keyName, TimeSeriesHeader header) {
      String caption = null;
      if (header != null) {
         caption = DataSetUtils.getTimeSeriesHeaderCaption(header);
      }
      return caption;
   }

   /**
    * Subclasses receive the complete set of arrays here to set up their own state.
    */
   public abstract void init(TimeSeriesArrays allTSArrays);

   public static String getFunctionName(FunctionType functionType) {
      // A null type is rejected with IllegalArgumentException rather than failing later.
      if (functionType == null) throw new IllegalArgumentException("functionType == null");
      return functionType.getLocalName();
   }
}
