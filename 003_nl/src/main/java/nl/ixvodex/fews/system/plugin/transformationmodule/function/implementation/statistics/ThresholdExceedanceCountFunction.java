/*
 * Scores forecasts against threshold crossings in an observed series and writes four counts at
 * time zero: false alarms, missed crossings, missed timing and hits. calculate first cuts the
 * observed period at the forecast times of marker-carrying sequence forecasts, giving intervals
 * flagged as scored or not. It then records the first upward crossing of each threshold per
 * interval and matches forecast values issued inside scored intervals against those crossings.
 * Configuration arrives through the setters, and setFunctionComplexType needs setRegionConfig to
 * have run first. Crossings that no forecast value was matched to are counted as missed at the
 * end.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.ThresholdCrossingAttributesComplexType;
import nl.ixvodex.fews.castor.ThresholdExceedanceCountComplexType;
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
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleTimeSeriesMatcherInputDataInjectorFunction;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ThresholdExceedanceCountFunction implements FunctionComplexTypeConsumer<ThresholdExceedanceCountComplexType>,
                Calculation, Initializable, MultipleForecastsInputFunction, MultipleTimeSeriesMatcherInputDataInjectorFunction,
                TimeZeroConsumer, RegionConfigConsumer, TaskRunDescriptorConsumer
{
    /**
     * Observed series; its location selects the region attributes, and its period is the span that
     * gets cut into intervals.
     */
    @Input
    TimeSeriesArray inputObservedVariable = null;
    /**
     * Forecasts scored against the crossings, scanned from the last element to the first.
     */
    @Input
    TimeSeriesArray[] inputForecastVariable = null;
    /**
     * Sequence forecasts; only their forecast times and per-value properties are read, never their
     * values.
     */
    @Input
    TimeSeriesArray[] inputForecastSequenceVariable = null;
    /**
     * Each output receives a single value, written at timeZero.
     */
    @Output
    TimeSeriesArray outputFalseAlarmCountVariable = null;
    @Output
    TimeSeriesArray outputMissedCrossingsCountVariable = null;
    @Output
    TimeSeriesArray outputMissedTimeCountVariable = null;
    @Output
    TimeSeriesArray outputHitCountVariable = null;

    /**
     * Stays Long.MIN_VALUE until setTimeZero is called; it drives the attribute lookup, the output
     * time and the resolved forecast search period.
     */
    private long timeZero = Long.MIN_VALUE;
    private RelativePeriod forecastSearchPeriod = RelativePeriod.NEVER;
    private RegionConfig regionConfig = null;
    /**
     * Parallel to leadTimeAttributeDefs: index i of both comes from the i-th configured threshold
     * crossing.
     */
    private AttributeDef[] thresholdValueAttributeDefs = null;
    private AttributeDef[] leadTimeAttributeDefs = null;
    private RegionLocations regionLocations = null;
    private TaskRunDescriptor taskRunDescriptor = null;
    /**
     * A sequence forecast value whose property with this id equals this value marks a sequence
     * start; the end pair below works the same way.
     */
    private String startSequenceValuePropertyId = null;
    private String startSequenceValuePropertyValue = null;
    private String endSequenceValuePropertyId = null;
    private String endSequenceValuePropertyValue = null;
    /**
     * Parallel arrays; a forecast value is used when any id/value pair matches, or always when the
     * arrays are empty.
     */
    private String[] forecastSelectPropertyIds;
    private String[] forecastSelectPropertyValues;
    private boolean startOverrulable;
    private boolean endOverrulable;

    /**
     * Runs in three passes over the intervals: split, crossing detection, then forecast scoring,
     * followed by counting unmatched crossings.
     */
    public void calculate() throws Exception
    {
        String locationId = inputObservedVariable.getHeader().getLocationId();
        Attributes attributes = regionLocations.get(locationId).getAttributes(timeZero);
        float[] thresholds = new float[thresholdValueAttributeDefs.length];
        long[] leadTimes = new long[thresholdValueAttributeDefs.length];
        for(int index=0; index < thresholdValueAttributeDefs.length; index++)
        {
            AttributeDef<Float> thresholdValueAttributeDef = thresholdValueAttributeDefs[index];
            thresholds[index] = (float)attributes.getNumber(taskRunDescriptor, thresholdValueAttributeDef);
            // The attribute is multiplied by 3600000, turning hours into milliseconds; a value of
            // 6 becomes 21,600,000 ms.
            leadTimes[index] = 3600000 * (long)attributes.getNumber(taskRunDescriptor, leadTimeAttributeDefs[index]);
        }

        Period period = inputObservedVariable.getPeriod();

        // Each interval holds its period, the crossings found in it, and a flag; true means
        // forecasts inside it are scored.
        List<TripleBox<Period, List<Crossing>, Boolean>> intervals = new ArrayList<TripleBox<Period, List<Crossing>, Boolean>>();
        // A sequence array whose forecast time lies inside the remaining period and that has a
        // marker-carrying value cuts off [remaining start, forecast time] as an interval and moves
        // the remaining start to that forecast time.
        for (int fci = inputForecastSequenceVariable.length - 1; fci >=0; fci--)
        {
            TimeSeriesArray forecastSequenceArray = inputForecastSequenceVariable[fci];
            for(int i=0; i<forecastSequenceArray.size(); i++)
            {
                // The forecast time is the same for every i, so the inner loop only looks for the
                // first index with a marker; a time outside the remaining period drops the whole
                // array.
                long forecastTime = forecastSequenceArray.getForecastTime();
                if(!period.contains(forecastTime))
                    break;
                Properties properties = forecastSequenceArray.getProperties(i);
                // The start marker is checked before the end marker, so a value carrying both
                // counts as a start.
                if(TextUtils.equals(properties.getString(startSequenceValuePropertyId, null), startSequenceValuePropertyValue))
                {
                    Period periodBeforeSequence = Period.create(period.getStartTime(), forecastTime);
                    // The part before a start marker lies outside a sequence, so it is flagged
                    // false.
                    intervals.add(new TripleBox<Period, List<Crossing>, Boolean>(periodBeforeSequence, new ArrayList<Crossing>(), false));
                    period = Period.create(forecastTime, period.getEndTime());
                    break;
                }
                else if(TextUtils.equals(properties.getString(endSequenceValuePropertyId, null), endSequenceValuePropertyValue))
                {
                    Period periodBeforeSequence = Period.create(period.getStartTime(), forecastTime);
                    // The part before an end marker lies inside a sequence, so it is flagged true.
                    intervals.add(new TripleBox<Period, List<Crossing>, Boolean>(periodBeforeSequence, new ArrayList<Crossing>(), true));
                    period = Period.create(forecastTime, period.getEndTime());
                    break;
                }
            }
        }

        // The tail is scored when no markers were found at all or when the last cut was a start
        // marker.
        boolean remainingPeriodSequenceStart = isRemainingPeriodInSequence(intervals);

        intervals.add(new TripleBox<Period, List<Crossing>, Boolean>(period, new ArrayList<Crossing>(), remainingPeriodSequenceStart));

        // Holds every crossing from all intervals, scored or not, so the final pass can count
        // those never matched.
        List<Crossing> intivlCrossings = new ArrayList<Crossing>();

        for (int i = 0; i < intervals.size(); i++)
        {
            TripleBox<Period, List<Crossing>, Boolean> interval = intervals.get(i);
            Period p = interval.getValue0();
            List<Crossing> crossings = interval.getValue1();

            // The sub-array includes the value just before the interval, so a crossing at the
            // interval's first step is still seen.
            TimeSeriesArray observedArray = getTimeSeriesArrayForPeriod(p);
            // Fewer than two values cannot contain a transition, so the interval gets no
            // crossings.
            if(observedArray.size() >= 2)
            {
                for(int t = 0; t < thresholds.length; t++)
                {
                    // pv tracks the last non-NaN value; a NaN value fails both comparisons, so it
                    // is never a crossing and never replaces pv. With threshold 3, values 2, NaN,
                    // 4 give a crossing at the third time because pv stays 2.
                    float pv = observedArray.getValue(0);
                    for(int x=1; x < observedArray.size(); x++)
                    {
                        float threshold = thresholds[t];
                        long leadTime = leadTimes[t];
                        float value = observedArray.getValue(x);

                        boolean crossing = pv < threshold && value >= threshold;
                        if(!Float.isNaN(value))
                            pv = value;
                        if(!crossing)
                            continue;
                        long time = observedArray.getTime(x);
                        Crossing c = new Crossing(threshold, time, leadTime);
                        crossings.add(c);
                        intivlCrossings.add(c);
                        // Only the first upward crossing of each threshold per interval is
                        // recorded.
                        break;
                    }
                }
            }
        }

        // Slots are 0 false alarms, 1 missed crossings, 2 missed timing, 3 hits; an array is used
        // because the lambda below cannot assign a captured local variable.
        int[] hitMissCounts = new int[4];
        for (int i = 0; i < intervals.size(); i++)
        {
            TripleBox<Period, List<Crossing>, Boolean> interval = intervals.get(i);
            // Unflagged intervals are not scored; their crossings can only end up counted as
            // missed in the final pass.
            if(!interval.getValue2())
                continue;
            Period p = interval.getValue0();
            List<Crossing> crossings = interval.getValue1();

TH: for (int t = 0; t < thresholds.length; t++)
            {
                float threshold = thresholds[t];
                // Forecast values count for this threshold only inside the band [threshold,
                // upperThreshold).
                float upperThreshold = getUpperThresholdValue(thresholds, t);

// For each threshold, scoring stops at the first in-band forecast value found; break FC ends the
// forecast loop and moves on to the next threshold.
FC:             for (int fi = inputForecastVariable.length - 1; fi >= 0; fi--)
                {
                    TimeSeriesArray forecastArray = inputForecastVariable[fi];
                    long forecastTime = forecastArray.getForecastTime();
                    // A forecast made after the interval ends is skipped; older forecasts are
                    // still evaluated.
                    if (p.getEndTime() < forecastTime)
                        continue;
                    // Together with the check above, only forecasts whose forecast time lies
                    // within the interval, bounds included, are read.
                    if (p.getStartTime() > forecastTime)
                        continue;
                    for(int j = 0; j < forecastArray.size(); j++)
                    {
                        float value = forecastArray.getValue(j);
                        if(skipForecast(forecastArray, j))
                             continue;

                        for(int x=0; x < crossings.size(); x++)
                        {
                            Crossing crossing = crossings.get(x);
                            long time = crossing.getCrossedTime();
                            // An in-band value is tied to a crossing of the same threshold inside
                            // the interval; float equality works because both come from the same
                            // thresholds array.
                            if(p.contains(time) && threshold == crossing.getThresholdValue() &&
                                    value >= threshold && value < upperThreshold)
                            {
                                 long leadTime = crossing.getLeadTime();
                                 crossing.markProcessed();
                                 // With a crossing at 12:00 and a 3 h lead time, a forecast at
                                 // 08:00 is a hit (11:00 is before 12:00), one at 10:00 is missed
                                 // timing, and one at 13:00 is a missed crossing.
                                 if (forecastTime + leadTime < time)
                                     hitMissCounts[3]++;
                                 else if (forecastTime > time)
                                     hitMissCounts[1]++;
                                 else
                                     hitMissCounts[2]++;
                                 break FC;
                            }
                        }
                        // An in-band value with no crossing of that threshold in the interval is a
                        // false alarm.
                        if(value >= threshold && value < upperThreshold)
                        {
                            hitMissCounts[0]++;
                            break FC;
                        }
                    }
                }
            }
        }
        // Crossings no forecast value was matched to, in any interval, add to the missed crossings
        // count.
        CollectionUtils.forEachWhere(intivlCrossings, o -> !o.isProcessed(), o -> hitMissCounts[1]++);

        final int falseAlarmCount = hitMissCounts[0];
        final int missedCrossingsCount = hitMissCounts[1];
        final int missedTimeCount = hitMissCounts[2];
        final int hitCount = hitMissCounts[3];
        outputFalseAlarmCountVariable.put(timeZero, falseAlarmCount);
        outputMissedCrossingsCountVariable.put(timeZero, missedCrossingsCount);
        outputMissedTimeCountVariable.put(timeZero, missedTimeCount);
        outputHitCountVariable.put(timeZero, hitCount);
    }

    /**
     * Keeps the value when no select properties are configured or when at least one id/value pair
     * matches its properties; skips it when none matches.
     */
    private boolean skipForecast(TimeSeriesArray forecastArray, int index)
    {
        if(forecastSelectPropertyIds.length == 0)
            return false;
        for(int i=0; i < forecastSelectPropertyIds.length; i++)
        {
            if(TextUtils.equals(forecastArray.getProperties(index).getString(forecastSelectPropertyIds[i], null), forecastSelectPropertyValues[i]))
                return false;
        }
        return true;
    }

    private TimeSeriesArray getTimeSeriesArrayForPeriod(Period period)
    {
        // A result of -1 means no observed value precedes the start, so the plain sub-array is
        // used.
        int previousIndex = inputObservedVariable.lastIndexBeforeTime(period.getStartTime());
        if(previousIndex == -1)
            return inputObservedVariable.subArray(period);

        // The start is moved back to the preceding value's time so that value becomes the first
        // one in the sub-array.
        Period extendedPeriod = period.extendTo(inputObservedVariable.getTime(previousIndex));
        return inputObservedVariable.subArray(extendedPeriod);
    }

    /**
     * Returns the flag for the tail period: true with no intervals, else the opposite of the last
     * interval's flag.
     */
    private static boolean isRemainingPeriodInSequence(List<TripleBox<Period, List<Crossing>, Boolean>> intervals)
    {
        if(intervals.isEmpty())
            return true;
        return !intervals.get(intervals.size() - 1).getValue2();
    }

    /**
     * For thresholds {2.0, 3.5, NaN}: t=0 gives 3.5, t=1 gives +infinity because the next one is
     * NaN, and t=2 gives +infinity because it is the last.
     */
    private static float getUpperThresholdValue(float[] thresholds, int t)
    {
        if(t + 1 >= thresholds.length)
            return Float.POSITIVE_INFINITY;
        float threshold = thresholds[t + 1];
        if(Float.isNaN(threshold))
            return Float.POSITIVE_INFINITY;
        return threshold;
    }

    /**
     * Reads the parsed configuration; attribute definitions come from regionConfig, so
     * setRegionConfig must be called first, and an unknown attribute id throws
     * ValidationException.
     */
    public void setFunctionComplexType(ThresholdExceedanceCountComplexType functionComplexType) throws Exception
    {
        RelativePeriodComplexType relativePeriodComplexType = functionComplexType.getForecastSearchPeriod();
        startOverrulable = CastorUtils.parseBoolean(relativePeriodComplexType.getStartOverrulable(), false, "startOverrulable", ConfigFile.NONE);
        endOverrulable = CastorUtils.parseBoolean(relativePeriodComplexType.getEndOverrulable(), false, "endOverrulable", ConfigFile.NONE);

        forecastSearchPeriod = CastorUtils.createRelativePeriodFromCastor(relativePeriodComplexType, "forecastSearchPeriod", ConfigFile.NONE);

        int thresholdCrossingCount = functionComplexType.getThresholdCrossingCount();
        thresholdValueAttributeDefs = new AttributeDef[thresholdCrossingCount];
        leadTimeAttributeDefs = new AttributeDef[thresholdCrossingCount];
        AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
        for(int i = 0; i < thresholdCrossingCount; i++)
        {
            ThresholdCrossingAttributesComplexType thresholdCrossing = functionComplexType.getThresholdCrossing(i);
            String thresholdValueAttributeId = thresholdCrossing.getValueAttributeId();
            AttributeDef<Number> numberAttribute = attributeDefs.get(thresholdValueAttributeId);
            if(numberAttribute == null)
                throw new ValidationException("Config.Error: Attribute with id " + thresholdValueAttributeId + " does not exist.");
            thresholdValueAttributeDefs[i] = numberAttribute;

            String leadTimeAttributeId = thresholdCrossing.getLeadTimeAttributeId();
            AttributeDef<Number> leadTimeAttribute = attributeDefs.get(leadTimeAttributeId);
            if(leadTimeAttribute == null)
                throw new ValidationException("Config.Error: Attribute with id " + leadTimeAttributeId + " does not exist.");
            leadTimeAttributeDefs[i] = leadTimeAttribute;
        }
        // Copies the select pairs into the parallel arrays that skipForecast reads.
        int forecastSelectValuePropertyCount = functionComplexType.getForecastSelectValuePropertyCount();
        forecastSelectPropertyIds = new String[forecastSelectValuePropertyCount];
        forecastSelectPropertyValues = new String[forecastSelectValuePropertyCount];
        for(int i = 0; i < forecastSelectValuePropertyCount; i++)
        {
            ValuePropertyComplexType valueProperty = functionComplexType.getForecastSelectValueProperty(i);
            forecastSelectPropertyIds[i] = valueProperty.getId();
            forecastSelectPropertyValues[i] = valueProperty.getValue();
        }

        // Start and end marker pairs are read unconditionally and used while cutting the observed
        // period.
        ValuePropertyComplexType startSequenceProperty = functionComplexType.getStartSequenceValueProperty();
        startSequenceValuePropertyId = startSequenceProperty.getId();
        startSequenceValuePropertyValue = startSequenceProperty.getValue();
        ValuePropertyComplexType endSequenceProperty = functionComplexType.getEndSequenceValueProperty();
        endSequenceValuePropertyId = endSequenceProperty.getId();
        endSequenceValuePropertyValue = endSequenceProperty.getValue();
    }

    /**
     * Reports Integer.MAX_VALUE as the number of forecasts.
     */
    public int getNumberOfForecasts()
    {
        return Integer.MAX_VALUE;
    }

    /**
     * Resolved against timeZero, so the result depends on setTimeZero having been called.
     */
    public Period getForecastSearchPeriod()
    {
        return forecastSearchPeriod.getPeriod(timeZero);
    }

    /**
     * Nothing to do here; all state is set through the setters.
     */
    public void init() throws Exception
    {}

    public void setTimeZero(long timeZero)
    {
        this.timeZero = timeZero;
    }

    /**
     * Caches the locations so calculate can look up the observed location's attributes.
     */
    public void setRegionConfig(RegionConfig regionConfig)
    {
        this.regionConfig = regionConfig;
        this.regionLocations = regionConfig.getLocations();
    }

    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor)
    {
        this.taskRunDescriptor = taskRunDescriptor;
    }

    /**
     * Parsed from the forecast search period configuration, with false passed as the default.
     */
    public boolean isStartOverrulable()
    {
        return startOverrulable;
    }

    public boolean isEndOverrulable()
    {
        return endOverrulable;
    }

    /**
     * One upward crossing of one threshold; the same object sits in its interval's list and the
     * overall list, so marking it in one is seen from the other.
     */
    private static final class Crossing
    {
        private final float thresholdValue;
        private final long crossedTime;
        /**
         * Lead time in milliseconds; a forecast issued more than this long before the crossing is
         * a hit.
         */
        private final long leadTime;
        /**
         * Set when a forecast value is matched to this crossing; crossings still unset at the end
         * are counted as missed.
         */
        private boolean processed = false;

        private Crossing(float thresholdValue, long crossedTime, long leadTime)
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
            processed = true;
        }

        public boolean isProcessed()
        {
            return processed;
        }
    }
}
