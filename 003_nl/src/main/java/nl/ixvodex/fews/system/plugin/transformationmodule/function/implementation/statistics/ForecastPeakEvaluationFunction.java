/*
 * Scores peak forecasts against observed peaks for the location of the observed series and writes
 * four counts, each as a single value at time zero. The framework supplies the time zero, region
 * configuration and task run descriptor through the setters, and setFunctionComplexType must run
 * after setRegionConfig because it resolves attribute definitions from that configuration.
 * calculate first walks every forecast value tagged as a peak and sorts it into a hit, a miss in
 * height or a missed forecast, using the observed date and magnitude stored in that value's
 * properties. It then walks the reliable observed values that are not below the missed-peak
 * minimum and counts those that no tagged forecast value names by its observed date.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import nl.ixvodex.fews.castor.ForecastPeakEvaluationComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.ValuePropertyComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.ValidationException;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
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
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ForecastPeakEvaluationFunction
        implements FunctionComplexTypeConsumer<ForecastPeakEvaluationComplexType>, Calculation, Initializable, MultipleForecastsInputFunction, MultipleTimeSeriesMatcherInputDataInjectorFunction, TimeZeroConsumer, RegionConfigConsumer, TaskRunDescriptorConsumer {
    /**
     * Observed peak series; its header's location id selects the location attributes, and its
     * reliable values that are not below the missed-peak minimum are the candidates for missed
     * peaks.
     */
    @Input
    TimeSeriesArray inputObservedVariable = null;

    /**
     * One series per forecast; each value is evaluated on its own, and the values tagged with the
     * peak property carry the matched observed date and magnitude in their properties.
     */
    @Input
    TimeSeriesArray[] inputForecastVariable = null;

    /**
     * Receives the number of reliable observed values, not below the missed-peak minimum, whose
     * time equals no tagged forecast value's Observed_Date.
     */
    @Output
    TimeSeriesArray outputMissedPeakCountVariable = null;

    /**
     * Receives the number of tagged forecast values matched in time whose observed magnitude lies
     * outside the forecast band.
     */
    @Output
    TimeSeriesArray outputMissedHeightCountVariable = null;

    /**
     * Receives the number of tagged forecast values matched in time whose observed magnitude lies
     * inside the forecast band.
     */
    @Output
    TimeSeriesArray outputHitCountVariable = null;

    /**
     * Receives the number of tagged forecast values that lack an observed date or magnitude, or
     * whose observed date lies outside the search window.
     */
    @Output
    TimeSeriesArray outputMissedForecastCountVariable = null;

    /**
     * Stays Long.MIN_VALUE until setTimeZero is called; it is both the time at which attributes
     * are looked up and the time stamp of every output value.
     */
    private long timeZero = Long.MIN_VALUE;
    /**
     * NEVER until setFunctionComplexType replaces it; resolved against timeZero in
     * getForecastSearchPeriod.
     */
    private RelativePeriod forecastSearchPeriod = RelativePeriod.NEVER;
    private TaskRunDescriptor taskRunDescriptor = null;
    private RegionConfig regionConfig = null;
    private RegionLocations regionLocations = null;
    /**
     * Property id and value pair that tags a forecast value as a peak; compared with
     * TextUtils.equals against the property read from each value.
     */
    private String peakValuePropertyId = null;
    private String peakValuePropertyValue = null;
    /**
     * Property id and value pair that marks a forecast value as carrying its own min max range
     * instead of a single value.
     */
    private String rangeValuePropertyId = null;
    private String rangeValuePropertyValue = null;
    /**
     * Attribute definitions resolved in setFunctionComplexType; their numbers are read for the
     * observed location at timeZero in calculate.
     */
    private AttributeDef peakRangeAttributeDef = null;
    private AttributeDef peakSearchPeriodAttributeDef = null;
    private AttributeDef missedPeakMinimumValueAttributeDef = null;
    private boolean startOverrulable = false;
    private boolean endOverrulable = false;
    private AttributeDef forecastPeakMinimumValueAttributeDef;

    @Override
    public void calculate() throws Exception {
        if (inputObservedVariable == null) {
            throw ConfigFile.NONE.error("No input observed time series found");
        }

        String locationId = inputObservedVariable.getHeader().getLocationId();
        // All four thresholds used below come from these attributes of the observed series'
        // location.
        final Attributes attributes = regionLocations.get(locationId).getAttributes(timeZero);

        // fetch period in hours to search for matching forecasted peak
        final int valueCount = attributes.getValueCount(peakSearchPeriodAttributeDef);
        if (valueCount != 1) {
            throw ConfigFile.NONE.error("Not exactly 1 value available for peak search period but " + valueCount);
        }
        // Hours; halved and converted to milliseconds below, so a value of 24 accepts observed
        // dates up to 12 hours (43,200,000 ms) from the forecast peak time.
        final double peakSearchPeriod = attributes.getNumber(taskRunDescriptor, peakSearchPeriodAttributeDef);

        // fetch range around the forecasted peak in which an observed value reaching the descending part of the
        // hydrogram is still counted as a hit
        final int rangeValueCount = attributes.getValueCount(peakRangeAttributeDef);
        if (rangeValueCount != 1) {
            throw ConfigFile.NONE.error("Not exactly 1 value available for peak range but " + rangeValueCount);
        }
        // Narrowed to float to match the float min and max values of the forecast peaks.
        final float peakRange = (float)attributes.getNumber(taskRunDescriptor, peakRangeAttributeDef);

        // Forecast values whose maximum is below this are skipped and land in none of the counts;
        // unlike the two attributes above, its value count is not checked.
        float forecastPeakMinimum = (float)attributes.getNumber(taskRunDescriptor, forecastPeakMinimumValueAttributeDef);

        // counters for the resulting statistics
        final int missedPeakCountIdx = 0;
        final int missedHeightCountIdx = 1;
        final int hitCountIdx = 2;
        final int missedForecastCountIdx = 3;
        // Indexed by the four constants above, one counter per output series.
        final int[] counts = new int[4];

        //------------------------------------------------------------------------------------------------
        // determine the hits, misses, and forecasts that do not predict a peak
        //------------------------------------------------------------------------------------------------
        // for each forecast...
        for (int i = inputForecastVariable.length - 1; i >= 0; i--) {
            TimeSeriesArray inputForecastVariable = this.inputForecastVariable[i];
            //...and for each forecasted peaks in the forecast...
            for (int forecastPeakIdx = 0; forecastPeakIdx < inputForecastVariable.size(); ++forecastPeakIdx) {
                Properties forecastWeatherValueProperties = inputForecastVariable.getProperties(forecastPeakIdx);
                String forecastPeakForecastValue = PropertyUtils.getPropertyAsString(forecastWeatherValueProperties, peakValuePropertyId);
                // If the forecast is of the type 'peak', then...
                if (TextUtils.equals(peakValuePropertyValue, forecastPeakForecastValue)) {
                    // Observed date and magnitude attached to the forecast peak; the default
                    // values act as markers for the check below, which counts the forecast as
                    // missed when either is left at its default.
                    float forecastedPeakValue = forecastWeatherValueProperties.getFloat("Observed_Magnitude", Float.NEGATIVE_INFINITY);
                    long observedTime = forecastWeatherValueProperties.getDateTime("Observed_Date", Long.MIN_VALUE);
                    // Min and max differ only for a value carrying a range; for a single value
                    // both are equal, which the consistency checks below rely on.
                    float forecastPeakLocalMinValue = inputForecastVariable.getMinFloatValue(forecastPeakIdx);
                    float forecastPeakLocalMaxValue = inputForecastVariable.getMaxFloatValue(forecastPeakIdx);

                    // Is het voorspelde piekdebiet niet hoog genoeg?
                    if (forecastPeakLocalMaxValue < forecastPeakMinimum) continue;
                    // If the peak is, according to its properties, never met, and thus not a valid peak...
                    if (observedTime == Long.MIN_VALUE || forecastedPeakValue == Float.NEGATIVE_INFINITY) {
                        counts[missedForecastCountIdx]++;
                        continue;
                    }

                    // If the peak in the forecast is too far away from its matching observed peak,
                    // ...then count it
                    boolean peakMissed = Math.abs(inputForecastVariable.getTime(forecastPeakIdx) - observedTime) > ((3600000 * peakSearchPeriod) / 2.0);
                    if (peakMissed) {
                        counts[missedForecastCountIdx]++;
                        continue;
                    }

                    // Based on the observed peak value, determine whether the forecasted peak is missed in height, or not
                    String forecastPeakPropertiesWindRangeValue = PropertyUtils.getPropertyAsString(forecastWeatherValueProperties, rangeValuePropertyId);
                    boolean hasPeakRangeProperty = TextUtils.equals(rangeValuePropertyValue, forecastPeakPropertiesWindRangeValue);
                    // The range property and a real min max spread must go together; either one
                    // without the other aborts the whole calculation with an error.
                    if (hasPeakRangeProperty && forecastPeakLocalMinValue == forecastPeakLocalMaxValue) {
                        throw ConfigFile.NONE.error("Range value property specified but no range values with different min max found for " + inputForecastVariable);
                    } else if (!hasPeakRangeProperty && forecastPeakLocalMinValue != forecastPeakLocalMaxValue) {
                        throw ConfigFile.NONE.error("Range value property not specified but range values with different min max found for " + inputForecastVariable);
                    }
                    // if no peak range has been specified, expand the range of the predicted peak by the default peak range
                    if (!hasPeakRangeProperty) {
                        // Example: a single value of 100 with peakRange 10 gives the accepted band
                        // 90 to 110.
                        forecastPeakLocalMinValue -= peakRange;
                        forecastPeakLocalMaxValue += peakRange;
                    }
                    // When the observed peak value is still out of range, it is a miss in height
                    if (forecastedPeakValue > forecastPeakLocalMaxValue || forecastedPeakValue < forecastPeakLocalMinValue)
                        counts[missedHeightCountIdx]++;
                    else counts[hitCountIdx]++;
                }
            }
        }

        //------------------------------------------------------------------------------------------------
        // determine the misses
        //------------------------------------------------------------------------------------------------
        // Get properties for particular attributes for the current location
        double missedPeakMinimum = attributes.getNumber(taskRunDescriptor, missedPeakMinimumValueAttributeDef);
        // for each observed peak...
        observed_peaks:
        for (int observedPeakIdx = 0; observedPeakIdx < inputObservedVariable.size(); ++observedPeakIdx) {
            // Unreliable observed values are never counted as missed peaks; the not-below test
            // that follows also lets a NaN value through, since every comparison with NaN is
            // false.
            if (inputObservedVariable.isValueUnreliable(observedPeakIdx)) continue;
            // If it is a peak with a height not below the minimum defined for observed peaks...
            if (!(inputObservedVariable.getValue(observedPeakIdx) < missedPeakMinimum)) {
                // Check whether this peak has been 'met' in any of the forecasts
                long observedPeakTime = inputObservedVariable.getTime(observedPeakIdx);
                // A match here needs the forecast's Observed_Date to equal the observed time to
                // the millisecond; the search window, the forecast minimum and the first pass's
                // outcome play no part, so a peak named by a forecast counted as a miss in height
                // still counts as met.
                for (int i = inputForecastVariable.length - 1; i >= 0; i--) {
                    TimeSeriesArray inputForecastVariable = this.inputForecastVariable[i];
                    for (int forecastPeakIdx = 0; forecastPeakIdx < inputForecastVariable.size(); ++forecastPeakIdx) {
                        Properties forecastWeatherValueProperties = inputForecastVariable.getProperties(forecastPeakIdx);
                        String forecastPeakForecastValue = PropertyUtils.getPropertyAsString(forecastWeatherValueProperties, peakValuePropertyId);
                        // If the forecast is of the type 'peak', then...
                        if (TextUtils.equals(peakValuePropertyValue, forecastPeakForecastValue)) {
                            // ...check whether the observed peak has been 'met' ...
                            long forecastedObservedTime = forecastWeatherValueProperties.getDateTime("Observed_Date", Long.MIN_VALUE);
                            // Forecast peaks without an observed date cannot name any observed
                            // peak.
                            if (forecastedObservedTime == Long.MIN_VALUE)
                                continue;

                            // ...or was missed...
                            // ...and skip to the next observed peak when it was met...
                            if (forecastedObservedTime == observedPeakTime)
                                continue observed_peaks;
                        }
                    }
                }
                // ... and count the peak when it was missed
                counts[missedPeakCountIdx]++;
            }
        }

        // Each count is stored as one value at timeZero in its output series.
        int missedPeakCount = counts[missedPeakCountIdx];
        outputMissedPeakCountVariable.put(timeZero, missedPeakCount);
        int missedHeightCount = counts[missedHeightCountIdx];
        outputMissedHeightCountVariable.put(timeZero, missedHeightCount);
        int hitCount = counts[hitCountIdx];
        outputHitCountVariable.put(timeZero, hitCount);
        int missedForecastCount = counts[missedForecastCountIdx];
        outputMissedForecastCountVariable.put(timeZero, missedForecastCount);
    }

    @Override
    public void setFunctionComplexType(ForecastPeakEvaluationComplexType forecastPeakEvaluationComplexType) throws Exception {
        // Reads the start and end overrulable flags, both defaulting to false, and the relative
        // forecast search period from the same element.
        RelativePeriodComplexType forecastSearchPeriodComplexType = forecastPeakEvaluationComplexType.getForecastSearchPeriod();
        startOverrulable = CastorUtils.parseBoolean(forecastSearchPeriodComplexType.getStartOverrulable(), false, "startOverrulable", nl.ixvodex.util.ConfigFile.NONE);
        endOverrulable = CastorUtils.parseBoolean(forecastSearchPeriodComplexType.getEndOverrulable(), false, "endOverrulable", nl.ixvodex.util.ConfigFile.NONE);
        forecastSearchPeriod = CastorUtils.createRelativePeriodFromCastor(forecastSearchPeriodComplexType, "forecastSearchPeriod", nl.ixvodex.util.ConfigFile.NONE);

        // Dereferences regionConfig, so setRegionConfig must have been called before this method.
        AttributeDefs attributeDefs = regionConfig.getAttributeDefs();

        String peakSearchPeriodAttributeId = forecastPeakEvaluationComplexType.getPeakSearchPeriodAttributeId();
        // Missing attribute definitions fail here at configuration time rather than in calculate:
        // the first two through requireNonNull with a config message, the last two through
        // ValidationException.
        peakSearchPeriodAttributeDef = (AttributeDef) ObjectUtils.requireNonNull(attributeDefs.get(peakSearchPeriodAttributeId), ConfigFile.NONE.message("No peak search period attribute found with id %s", peakSearchPeriodAttributeId));

        String peakRangeAttributeId = forecastPeakEvaluationComplexType.getPeakRangeAttributeId();
        peakRangeAttributeDef = (AttributeDef) ObjectUtils.requireNonNull(attributeDefs.get(peakRangeAttributeId), ConfigFile.NONE.message("No peak range attribute found with id %s", peakRangeAttributeId));

        String missedPeakMinimumValueAttributeId = forecastPeakEvaluationComplexType.getMissedPeakMinimumValueAttributeId();
        missedPeakMinimumValueAttributeDef = attributeDefs.get(missedPeakMinimumValueAttributeId);
        if (missedPeakMinimumValueAttributeDef == null) {
            throw new ValidationException("Config.Error: Attribute with id " + missedPeakMinimumValueAttributeId + " does not exist.");
        }

        String forecastPeakMinimumValueAttributeId = forecastPeakEvaluationComplexType.getForecastPeakMinimumValueAttributeId();
        forecastPeakMinimumValueAttributeDef = attributeDefs.get(forecastPeakMinimumValueAttributeId);
        if (forecastPeakMinimumValueAttributeDef == null) {
            throw new ValidationException("Config.Error: Attribute with id " + forecastPeakMinimumValueAttributeId + " does not exist.");
        }

        // Both property pairs are kept as plain strings and compared against each forecast value
        // in calculate.
        ValuePropertyComplexType peakValueProperty = forecastPeakEvaluationComplexType.getPeakValueProperty();
        peakValuePropertyId = peakValueProperty.getId();
        peakValuePropertyValue = peakValueProperty.getValue();

        ValuePropertyComplexType rangeValueType = forecastPeakEvaluationComplexType.getRangeValueProperty();
        rangeValuePropertyId = rangeValueType.getId();
        rangeValuePropertyValue = rangeValueType.getValue();
    }

    @Override
    public int getNumberOfForecasts() {
        // Returns the largest int value rather than a fixed number of forecasts.
        return Integer.MAX_VALUE;
    }

    @Override
    public Period getForecastSearchPeriod() {
        // Resolves the configured relative period against the current timeZero, so setTimeZero
        // must come first for a meaningful period.
        return forecastSearchPeriod.getPeriod(timeZero);
    }

    @Override
    public void init() throws Exception {
        // nothing to do
    }

    @Override
    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    @Override
    public void setRegionConfig(RegionConfig regionConfig) {
        this.regionConfig = regionConfig;
        // Caches the locations so calculate can look up the attributes of the observed location.
        this.regionLocations = regionConfig.getLocations();
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }

    @Override
    public boolean isStartOverrulable() {
        return startOverrulable;
    }

    @Override
    public boolean isEndOverrulable() {
        return endOverrulable;
    }
}
