/*
 * Computes one accuracy statistic, either mean bias or root mean square error, from pairs of
 * forecast and observed values at a configured lead time or lead-time window. It draws on every
 * forecast found in the search period around time zero, and writes a single value at time zero.
 * setCastorFunctionObject chooses the statistic and setFunctionComplexType sets the lead times,
 * the search period and the missing-value rule. startCalculation then clears the accumulators,
 * addInput adds one value pair per call, and calculate turns the running sum and count into the
 * output.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.performanceindicators;

import nl.ixvodex.fews.castor.PerformanceIndicatorsLeadTimeAccuracyComplexType;
import nl.ixvodex.fews.castor.RelativeTimeComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Aggregation;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CastorFunctionObjectConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.CastorObject;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.Variable;

public class PerformanceIndicatorsLeadTimeAccuracyFunction implements Calculation, Aggregation, MultipleForecastsInputFunction, OutputType, TimeZeroConsumer, CastorFunctionObjectConsumer, FunctionComplexTypeConsumer<PerformanceIndicatorsLeadTimeAccuracyComplexType> {
   @Input Variable observedVariable = null;
   @Input Variable forecastVariable = null;
   @Output Variable outputVariable = null;

   /**
    * Stays Long.MIN_VALUE until setTimeZero is called; getForecastSearchPeriod resolves the
    * relative search period against it, so time zero must be set first.
    */
   private long timeZero = Long.MIN_VALUE;
   private ValuePairsStatisticsType statisticsType = null;
   private RelativePeriod forecastSearchPeriod = null;
   /**
    * Offsets added to each forecast's own forecast time; a single configured lead time sets
    * leadTimeStart and leadTimeEnd to the same value.
    */
   private long leadTimeStart = Long.MIN_VALUE;
   private long leadTimeEnd = Long.MIN_VALUE;
   private boolean ignoreMissingValues = true;

   /**
    * Running sum and pair count; they hold NaN and -1 until startCalculation resets them, and
    * calculate reads a count of zero or less as no result.
    */
   private double intermediateResult = Double.NaN;
   private int intermediateCount = -1;

   public void setTimeZero(long timeZero) {
      this.timeZero = timeZero;
   }

   public Period getForecastSearchPeriod() {
      return forecastSearchPeriod.getPeriod(timeZero);
   }

   /**
    * The count is not capped, so every forecast in the search period takes part.
    */
   public int getNumberOfForecasts() {
      return Integer.MAX_VALUE;
   }

   /**
    * The input span is measured from the current forecast's time, e.g. a forecast time of 1000
    * with leadTimeStart 200 and leadTimeEnd 400 gives 1200 to 1400.
    */
   public long getStartTime() throws Exception {
      return getInputTimeForCurrentForecast() + leadTimeStart;
   }

   public long getEndTime() throws Exception {
      return getInputTimeForCurrentForecast() + leadTimeEnd;
   }

   /**
    * Fails when the forecast variable has no header or its forecast time is unset, because no
    * lead-time span can be placed without it.
    */
   private long getInputTimeForCurrentForecast() throws Exception {
      TimeSeriesHeader header = forecastVariable.header;
      if (header == null)
         throw new IllegalStateException("Header not set for forecast variable in function " + PerformanceIndicatorsLeadTimeAccuracyFunction.class.getSimpleName());

      long forecastTime = header.getForecastTime();
      if (forecastTime == Long.MIN_VALUE)
         throw ConfigFile.NONE.error("Forecast time not set for forecastVariable. ForecastVariable should be a forecast time series with a valid forecastTime.");

      return forecastTime;
   }

   public InputBoundary getStartBoundary() {
      return InputBoundary.MATCH_OR_MISSING;
   }

   public InputBoundary getEndBoundary() {
      return InputBoundary.MATCH_OR_MISSING;
   }

   public Type getOutputType() {
      return Type.SINGLE_DATA_POINT_AT_TIME_ZERO;
   }

   /**
    * Both statistics start from a zero sum and count; a null statisticsType makes the enum switch
    * throw a NullPointerException.
    */
   public void startCalculation(int calculationIndex) throws Exception {
      switch (statisticsType) {
         case BIAS:
            intermediateResult = 0;
            intermediateCount = 0;
            break;
         case ROOT_MEAN_SQUARE_ERROR:
            intermediateResult = 0;
            intermediateCount = 0;
            break;
         default:
            throw new IllegalArgumentException("Unknown ValuePairsStatisticsType " + statisticsType);
      }
   }

   public void addInput(int inputIndex) {
      // A pair counts as missing when either value is NaN; if missing values are not ignored, the
      // NaN enters the sum and the final result becomes NaN.
      boolean valueMissing = Float.isNaN(observedVariable.value) || Float.isNaN(forecastVariable.value);
      if (valueMissing && ignoreMissingValues)
         return;

      switch (statisticsType) {
         case BIAS:
            // The float difference is widened to double, so the sum builds up in double precision.
            intermediateResult += forecastVariable.value - observedVariable.value;
            intermediateCount++;
            break;
         case ROOT_MEAN_SQUARE_ERROR:
            intermediateResult += Math.pow(forecastVariable.value - observedVariable.value, 2);
            intermediateCount++;
            break;
         default:
            throw new IllegalArgumentException("Unknown ValuePairsStatisticsType " + statisticsType);
      }
   }

   public void calculate() throws Exception {
      // This covers both the case where no pair was accepted and the case where startCalculation
      // never ran.
      if (intermediateCount <= 0) {
         outputVariable.value = Float.NaN;
         return;
      }

      switch (statisticsType) {
         case BIAS:
            // The cast applies to the sum before the division, e.g. differences 1.0 and 2.0 give
            // 3.0 / 2 = 1.5.
            outputVariable.value = (float)intermediateResult / intermediateCount;
            break;
         case ROOT_MEAN_SQUARE_ERROR:
            // E.g. errors of 1 and 3 give squares summing to 10, and sqrt(10 / 2) is about 2.236.
            outputVariable.value = (float)Math.sqrt(intermediateResult / intermediateCount);
            break;
         default:
            throw new IllegalArgumentException("Unknown ValuePairsStatisticsType " + statisticsType);
      }
   }

   public void setCastorFunctionObject(CastorObject object) {
      // The statistic is chosen from the configured element's name.
      statisticsType = TransformationModuleUtils.determineValuePairsStatisticsType(object.getObjectName());
   }

   public void setFunctionComplexType(PerformanceIndicatorsLeadTimeAccuracyComplexType castorObject) throws Exception {
      ignoreMissingValues = castorObject.getIgnoreMissing();
      forecastSearchPeriod = CastorUtils.createRelativePeriodFromCastor(castorObject.getForecastSearchPeriod(), "forecastSearchPeriod", ConfigFile.NONE);

      RelativeTimeComplexType leadTimeCastor = castorObject.getPerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice().getLeadTime();
      // A single lead time gives a span of one instant.
      if (leadTimeCastor != null) {
         leadTimeEnd = CastorUtils.createRelativeTimeFromCastor(leadTimeCastor, ConfigFile.NONE);
         leadTimeStart = CastorUtils.createRelativeTimeFromCastor(leadTimeCastor, ConfigFile.NONE);
      } else {
         RelativePeriod leadTimeWindow = CastorUtils.createRelativePeriodFromCastor(
                 castorObject.getPerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice().getLeadTimeWindow(), "leadTimeWindow", ConfigFile.NONE);
         leadTimeEnd = leadTimeWindow.getRelativeEndTime();
         leadTimeStart = leadTimeWindow.getRelativeStartTime();
      }
   }
}
