/*
 * Marks one value of an output forecast when that value's predicted level band matches a threshold
 * crossing later seen in the observations of the same forecast sequence. calculate copies the
 * input forecast whose forecast time equals the output's. It then splits the observed period into
 * periods inside and outside a sequence, using start and end marker properties on the sequence
 * series, and records the first upward crossing of each threshold in each period. Finally it
 * writes the crossing time as a property on the matching output value. setRegionConfig must run
 * before setFunctionComplexType, which resolves attribute ids against the region's definitions,
 * and timeZero is read by calculate and by both search-period getters.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.ThresholdCrossingAttributesComplexType;
import nl.ixvodex.fews.castor.ThresholdExceedanceMatchingComplexType;
import nl.ixvodex.fews.castor.ValuePropertyComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.ValidationException;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ForecastLoopFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleTimeSeriesMatcherInputDataInjectorFunction;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Configuration from setFunctionComplexType and context from the setters are kept in fields that
 * calculate reads; calculate writes only to outputVariable.
 */
public class ThresholdExceedanceMatchingFunction
   implements FunctionComplexTypeConsumer<ThresholdExceedanceMatchingComplexType>, Calculation,
              ForecastLoopFunction, MultipleForecastsInputFunction, MultipleTimeSeriesMatcherInputDataInjectorFunction,
              TimeZeroConsumer, RegionConfigConsumer, TaskRunDescriptorConsumer
{
   /**
    * Property key under which calculate stores the observed crossing time, as a date-time, on the
    * single output value it marks.
    */
   public static final String PREDICTION_VALUE_EXCEED_TIME = "Prediction_Value_Exceed_Time";
   
   /**
    * Observed series: its period is split into sequence periods and its values are scanned for
    * upward threshold crossings; its location id selects the threshold attributes.
    */
   @Input
   TimeSeriesArray inputObservedVariable = null;

   /**
    * Forecasts are looked up by forecast time; the one equal to the output's forecast time is
    * copied to the output, and the matching step walks them from the highest index down to that
    * one.
    */
   @Input
   TimeSeriesArray[] inputForecastVariable = null;

   /**
    * Series whose per-value properties carry the start and end sequence markers; only each series'
    * forecast time is used as the boundary time.
    */
   @Input
   TimeSeriesArray[] inputForecastSequenceVariable = null;

   /**
    * Receives a copy of the matched forecast; its forecast time selects which sequence period is
    * checked.
    */
   @Output
   TimeSeriesArray outputVariable = null;

   /**
    * Stays Long.MIN_VALUE until setTimeZero is called; used to read location attributes and to
    * resolve forecastSearchPeriod.
    */
   private long timeZero = Long.MIN_VALUE;
   private RelativePeriod forecastSearchPeriod = RelativePeriod.NEVER;
   private RegionConfig regionConfig = null;
   /**
    * Parallel arrays filled by setFunctionComplexType: index i pairs a threshold value attribute
    * with its lead time attribute.
    */
   private AttributeDef[] thresholdValueAttributeDefs = null;
   private AttributeDef[] leadTimeAttributeDefs = null;
   private RegionLocations regionLocations = null;
   private TaskRunDescriptor taskRunDescriptor = null;
   /**
    * A sequence series value whose property with this id equals this value marks a sequence start;
    * the end pair below marks a sequence end.
    */
   private String startSequenceValuePropertyId = null;
   private String startSequenceValuePropertyValue = null;
   private String endSequenceValuePropertyId = null;
   private String endSequenceValuePropertyValue = null;
   /**
    * Parallel id/value arrays; a forecast value is kept when any pair matches its properties, or
    * when no pairs are configured.
    */
   private String[] forecastSelectPropertyIds;
   private String[] forecastSelectPropertyValues;
   private boolean startOverrulable;
   private boolean endOverrulable;

   public void calculate() throws Exception
   {
      // Stays -1 when no input forecast has the output's forecast time.
      int matchedForecastIndex = -1;

      // Copy the input forecast matching the output forecast time to the output; stop if none of its values is selected.
      long outputForecastTime = outputVariable.getHeader().getForecastTime();
      for (int i = 0; i < inputForecastVariable.length; i++)
      {
         TimeSeriesArray inputForecast = inputForecastVariable[i];
         if (inputForecast.getForecastTime() != outputForecastTime) continue;

         // Values are copied before the selection check, so the output holds the forecast even
         // when calculate returns early.
         outputVariable.putAll(inputForecast);
         outputVariable.setForecastTime(outputForecastTime);

         matchedForecastIndex = i;

         boolean forecastToProcess = false;
         for (int j = 0; j < inputForecast.size(); j++)
         {
            if (!skipForecast(inputForecast, j))
            {
               forecastToProcess = true;
               break;
            }
         }
         // No value of this forecast passes the select properties, so no value could be marked.
         if (!forecastToProcess) return;

         break;
      }

      String locationId = inputObservedVariable.getHeader().getLocationId();
      // Attributes are taken at timeZero, not at the output forecast time.
      Attributes attributes = regionLocations.get(locationId).getAttributes(timeZero);

      float[] thresholds = new float[thresholdValueAttributeDefs.length];
      long[] leadTimes = new long[thresholdValueAttributeDefs.length];
      
      for (int i=0; i < thresholdValueAttributeDefs.length; i++)
      {
         AttributeDef thresholdValueAttributeDef = thresholdValueAttributeDefs[i];
         thresholds[i] = (float)attributes.getNumber(taskRunDescriptor, thresholdValueAttributeDef);
         // Lead time attributes are read as hours and truncated by the long cast before scaling;
         // for example 1.5 becomes 1 * 3600000 = 3600000 ms.
         leadTimes[i] = 3600000L * (long)attributes.getNumber(taskRunDescriptor, leadTimeAttributeDefs[i]);
      }

      Period remainingPeriod = inputObservedVariable.getPeriod();
      // Each entry holds a period, the crossings found in it, and whether that period lies inside
      // a sequence.
      ArrayList<TripleBox<Period, List<Crossing>, Boolean>> periods = new ArrayList<TripleBox<Period, List<Crossing>, Boolean>>();

      // Search for sequences start/end boundaries.
      for (int i = inputForecastSequenceVariable.length - 1; i >= 0; i--)
      {
         // Series are visited from the last index down; each boundary carves the part of
         // remainingPeriod before its forecast time off as a new period, so later boundaries only
         // count if they fall inside what remains.
         TimeSeriesArray timeSeriesArray = inputForecastSequenceVariable[i];
         for (int j = 0; j < timeSeriesArray.size(); j++)
         {
            final long forecastTime = timeSeriesArray.getForecastTime();
            // The forecast time is the same for every j, so once it lies outside remainingPeriod
            // the whole series is dropped; the first value carrying a marker decides the series.
            if (!remainingPeriod.contains(forecastTime)) break;

            Properties properties = timeSeriesArray.getProperties(j);
            // A start marker closes a period outside a sequence (flag false), and an end marker
            // closes a period inside one (flag true); when a value carries both, the start check
            // wins.
            if (TextUtils.equals(properties.getString(startSequenceValuePropertyId, null), startSequenceValuePropertyValue))
            {
               // Start of sequence found.
               Period periodInSequence = Period.create(remainingPeriod.getStartTime(), forecastTime);
               periods.add(new TripleBox<Period, List<Crossing>, Boolean>(periodInSequence, new ArrayList<Crossing>(), false));
               // The boundary time ends the new period and also starts what remains.
               remainingPeriod = Period.create(forecastTime, remainingPeriod.getEndTime());
               break;
            }
            else if (TextUtils.equals(properties.getString(endSequenceValuePropertyId, null), endSequenceValuePropertyValue))
            {
               // End of sequence found.
               Period periodInSequence = Period.create(remainingPeriod.getStartTime(), forecastTime);
               periods.add(new TripleBox<Period, List<Crossing>, Boolean>(periodInSequence, new ArrayList<Crossing>(), true));
               remainingPeriod = Period.create(forecastTime, remainingPeriod.getEndTime());
               break;
            }
         }
      }

      // Add period left.
      periods.add(new TripleBox<Period, List<Crossing>, Boolean>(remainingPeriod, new ArrayList<Crossing>(), isRemainingPeriodInSequence(periods)));

      // With no boundary the whole observed period counts as in sequence; after a start the rest
      // is in sequence, after an end it is not. If no in-sequence period holds the output forecast
      // time, the output keeps the plain copy.
      if (!isOutputInSequencePeriod(periods)) return;

      // Check for threshold crossings in sequence periods.
      for (int i = 0; i < periods.size(); i++)
      {
         TripleBox<Period, List<Crossing>, Boolean> periodBox = periods.get(i);
         Period period = periodBox.getValue0();
         List<Crossing> crossings = periodBox.getValue1();

         TimeSeriesArray observedInPeriod = getTimeSeriesArrayForPeriod(period);
         // Fewer than two values give no pair to compare.
         if (observedInPeriod.size() < 2) continue;

         for (int j = 0; j < thresholds.length; j++)
         {
            float previousValue = observedInPeriod.getValue(0);
            float threshold = thresholds[j];
            // NaN thresholds are skipped here and in the matching step.
            if (Float.isNaN(threshold)) continue;
            for (int k = 1; k < observedInPeriod.size(); k++)
            {
               long leadTime = leadTimes[j];
               float currentValue = observedInPeriod.getValue(k);

               // Only upward crossings count: previous below, current at or above. NaN values
               // never replace previousValue, so gaps are bridged; threshold 2.0 with values 1.5,
               // NaN, 2.3 gives a crossing at the time of 2.3. A NaN first value makes every
               // comparison false until a real value replaces it.
               final boolean crossedThreshold = previousValue < threshold && currentValue >= threshold;
               if (!Float.isNaN(currentValue)) previousValue = currentValue;

               if (crossedThreshold)
               {
                  long crossedTime = observedInPeriod.getTime(k);
                  crossings.add(new Crossing(threshold, crossedTime, leadTime));
                  // Only the first crossing of each threshold per period is kept.
                  break;
               }
            }
         }
      }

      // For each forecast in sequence search for all sequence periods for the correct predicted crossing time.
      for (int i = 0; i < periods.size(); i++)
      {
         TripleBox<Period, List<Crossing>, Boolean> periodBox = periods.get(i);
         // Only in-sequence periods that contain the output forecast time are matched.
         if (periodBox.getValue2())
         {
            Period period = periodBox.getValue0();

            if (!period.contains(outputVariable.getForecastTime())) continue;

            List<Crossing> crossings = periodBox.getValue1();
            thresholdLoop: for (int j=0; j<thresholds.length; j++)
            {
               float threshold = thresholds[j];
               if (Float.isNaN(threshold)) continue;
               // Thresholds form bands: thresholds 1.0 and 2.0 give the band [1.0, 2.0) for the
               // first and [2.0, infinity) for the second.
               float upperBoundValue = getUpperThresholdValue(thresholds, j);

               // From the highest index down, the first forecast that has a value in the band with
               // a matching crossing decides the threshold; the output is marked only when that
               // forecast is the output's own.
               forecastLoop: for (int k = inputForecastVariable.length - 1; k >= matchedForecastIndex; k--)
               {
                  TimeSeriesArray inputForecast = inputForecastVariable[k];
                  long inputForecastTime = inputForecast.getForecastTime();
                  // A forecast after the period end stops all thresholds of this period; forecasts
                  // before the period start are skipped.
                  if (period.getEndTime() < inputForecastTime) break thresholdLoop;
                  if (period.getStartTime() > inputForecastTime) continue;

                  for (int l = 0; l < inputForecast.size(); l++)
                  {
                     if (skipForecast(inputForecast, l)) continue;

                     float forecastValue = inputForecast.getValue(l);

                     if (forecastValue < threshold || forecastValue >= upperBoundValue) continue; // Threshold exceedance criteria not met.

                     long forecastTime = inputForecast.getTime(l);
                     Properties.Builder builder = inputForecast.getProperties(l).toBuilder();
                     boolean predictedExceed = false;

                     // Each crossing in the period with exactly this threshold value writes its
                     // time; the last one written wins.
                     for (int m = 0; m < crossings.size(); m++)
                     {
                        Crossing crossing = crossings.get(m);
                        long predictedCrossingTime = crossing.getCrossedTime();
                        if (!period.contains(predictedCrossingTime) || threshold != crossing.getThresholdValue()) continue;
                        
                        builder.putDateTime(PREDICTION_VALUE_EXCEED_TIME, predictedCrossingTime);
                        predictedExceed = true;
                     }

                     if (predictedExceed)
                     {
                        // A different forecast has claimed this band's crossing, so the next
                        // threshold is tried.
                        if (outputVariable.getForecastTime() != inputForecastTime) break forecastLoop;

                        // The value's time is looked up in the output, which received this
                        // forecast's values through putAll.
                        int timeIndex = outputVariable.indexOfTime(forecastTime);
                        Properties properties = builder.build();
                        outputVariable.setProperties(timeIndex, properties);
                        outputVariable.setForecastTime(outputForecastTime);
                        // At most one output value is marked per call.
                        return;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * True when any in-sequence period contains the output forecast time; every period is checked,
    * even after a hit.
    */
   private boolean isOutputInSequencePeriod(ArrayList<TripleBox<Period, List<Crossing>, Boolean>> periods)
   {
      boolean foundPeriod = false;
      for (TripleBox<Period, List<Crossing>, Boolean> periodBox : periods)
      {
         if (periodBox.getValue2() && periodBox.getValue0().contains(outputVariable.getForecastTime())) foundPeriod = true;
      }
      return foundPeriod;
   }

   /**
    * Returns true when the value at index j is to be ignored: select ids are configured and none
    * of the id/value pairs equals that value's property.
    */
   private boolean skipForecast(TimeSeriesArray inputForecast, int j)
   {
      if (forecastSelectPropertyIds.length == 0) return false;

      for (int k = 0; k < forecastSelectPropertyIds.length; k++)
      {
         String selectPropertyId = forecastSelectPropertyIds[k];
         if (TextUtils.equals(inputForecast.getProperties(j).getString(selectPropertyId, null), forecastSelectPropertyValues[k]))
         {
            return false;
         }
      }

      return true;
   }

   private TimeSeriesArray getTimeSeriesArrayForPeriod(Period period)
   {
      // Include the last observed value before the period start, if there is one.
      int i = inputObservedVariable.lastIndexBeforeTime(period.getStartTime());
      // Without an earlier observed value, the subarray covers only the period.
      if (i == -1) return inputObservedVariable.subArray(period);
      return inputObservedVariable.subArray(period.extendTo(inputObservedVariable.getTime(i)));
   }

   private static boolean isRemainingPeriodInSequence(ArrayList<TripleBox<Period, List<Crossing>, Boolean>> periods)
   {
      // In sequence if no sequence boundary was found.
      if (periods.isEmpty()) return true;

      // Not in sequence if the last period ended a sequence.
      return !periods.get(periods.size() - 1).getValue2();
   }

   /**
    * Upper band limit for threshold i: the next threshold, or positive infinity when i is last or
    * the next threshold is NaN; for example {1.0, NaN} gives infinity for i = 0.
    */
   private static float getUpperThresholdValue(float[] thresholds, int i)
   {
      if (i + 1 >= thresholds.length) return Float.POSITIVE_INFINITY;
      float upperBoundValue = thresholds[i + 1];
      if (Float.isNaN(upperBoundValue)) return Float.POSITIVE_INFINITY;
      return upperBoundValue;
   }

   /**
    * Parses the search period with its overrulable flags, the threshold and lead-time attribute
    * pairs, the forecast select properties and the two sequence markers. It reads regionConfig, so
    * setRegionConfig must come first; an unknown attribute id throws ValidationException and
    * leaves the attribute arrays partly filled.
    */
   public void setFunctionComplexType(ThresholdExceedanceMatchingComplexType functionComplexType) throws Exception
   {
      RelativePeriodComplexType forecastSearchPeriodComplexType = functionComplexType.getForecastSearchPeriod();
      startOverrulable = CastorUtils.parseBoolean(forecastSearchPeriodComplexType.getStartOverrulable(), false, "startOverrulable", ConfigFile.NONE);
      endOverrulable = CastorUtils.parseBoolean(forecastSearchPeriodComplexType.getEndOverrulable(), false, "endOverrulable", ConfigFile.NONE);
      forecastSearchPeriod = CastorUtils.createRelativePeriodFromCastor(forecastSearchPeriodComplexType, "forecastSearchPeriod", ConfigFile.NONE);
      int thresholdCrossingCount = functionComplexType.getThresholdCrossingCount();
      thresholdValueAttributeDefs = new AttributeDef[thresholdCrossingCount];
      leadTimeAttributeDefs = new AttributeDef[thresholdCrossingCount];

      AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
      for (int i=0; i< thresholdCrossingCount; i++)
      {
         ThresholdCrossingAttributesComplexType thresholdCrossingAttributes = functionComplexType.getThresholdCrossing(i);
         String thresholdValueAttributeId = thresholdCrossingAttributes.getValueAttributeId();
         AttributeDef thresholdValueAttributeDef = attributeDefs.get(thresholdValueAttributeId);
         if (thresholdValueAttributeDef == null)
         {
            throw new ValidationException("Config.Error: Attribute with id " + thresholdValueAttributeId + " does not exist.");
         }
         thresholdValueAttributeDefs[i] = thresholdValueAttributeDef;

         String thresholdLeadTimeAttributeId = thresholdCrossingAttributes.getLeadTimeAttributeId();
         AttributeDef leadTimeAttributeDef = attributeDefs.get(thresholdLeadTimeAttributeId);
         if (leadTimeAttributeDef == null)
         {
            throw new ValidationException("Config.Error: Attribute with id " + thresholdLeadTimeAttributeId + " does not exist.");
         }
         leadTimeAttributeDefs[i] = leadTimeAttributeDef;

      }

      int forecastSelectValuePropertyCount = functionComplexType.getForecastSelectValuePropertyCount();
      forecastSelectPropertyIds = new String[forecastSelectValuePropertyCount];
      forecastSelectPropertyValues = new String[forecastSelectValuePropertyCount];
      for (int i = 0; i < forecastSelectValuePropertyCount; i++)
      {
         ValuePropertyComplexType valueProperty = functionComplexType.getForecastSelectValueProperty(i);
         forecastSelectPropertyIds[i] = valueProperty.getId();
         forecastSelectPropertyValues[i] = valueProperty.getValue();
      }

      ValuePropertyComplexType startSequenceValueProperty = functionComplexType.getStartSequenceValueProperty();
      startSequenceValuePropertyId = startSequenceValueProperty.getId();
      startSequenceValuePropertyValue = startSequenceValueProperty.getValue();
      ValuePropertyComplexType endSequenceValueProperty = functionComplexType.getEndSequenceValueProperty();
      endSequenceValuePropertyId = endSequenceValueProperty.getId();
      endSequenceValuePropertyValue = endSequenceValueProperty.getValue();
   }

   public void setTimeZero(long timeZero)
   {
      this.timeZero = timeZero;
   }

   public void setRegionConfig(RegionConfig regionConfig)
   {
      this.regionConfig = regionConfig;
      // Locations are cached for the lookup by location id in calculate.
      this.regionLocations = regionConfig.getLocations();
   }

   public Period getForecastLoopSearchPeriod() throws Exception
   {
      // Both search-period getters resolve the same relative period against the current timeZero.
      return forecastSearchPeriod.getPeriod(timeZero);
   }

   /**
    * Input forecasts may differ in number, and getNumberOfForecasts sets no practical cap.
    */
   public boolean allowDifferentNumberOfInputForecasts()
   {
      return true;
   }

   public boolean isSetOutputForecastTimeToMostRecentInputForecastTime()
   {
      return false;
   }

   public int getNumberOfForecasts()
   {
      return Integer.MAX_VALUE;
   }

   public Period getForecastSearchPeriod()
   {
      return forecastSearchPeriod.getPeriod(timeZero);
   }

   public boolean isStartOverrulable()
   {
      return startOverrulable;
   }

   public boolean isEndOverrulable()
   {
      return endOverrulable;
   }

   public String getInputElementIdForOutputForecastTime()
   {
      return "inputforecastvariable";
   }

   public boolean isLoopOverInput()
   {
      return false;
   }

   public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor)
   {
      this.taskRunDescriptor = taskRunDescriptor;
   }

   /**
    * One upward crossing: threshold value, observed crossing time and the lead time in
    * milliseconds from the threshold's attribute. The processed flag starts false, and only
    * markProcessed changes it.
    */
   public static final class Crossing
   {
      private final float thresholdValue;
      private final long crossedTime;
      private final long leadTime;
      private boolean processed = false;
   
      public Crossing(float thresholdValue, long crossedTime, long leadTime)
      {
         this.thresholdValue = thresholdValue;
         this.crossedTime = crossedTime;
         this.leadTime = leadTime;
      }
   
      public float getThresholdValue()
      {
         return thresholdValue;
      }
   
      public long getCrossedTime()
      {
         return crossedTime;
      }
   
      public long getLeadTime()
      {
         return leadTime;
      }
   
      public void markProcessed()
      {
         this.processed = true;
      }
   
      public boolean isProcessed()
      {
         return processed;
      }
   }

}
