/*
 * Scores observed peaks against forecast peaks for the location of the observed series by matching
 * them in time, and writes four counts, each as one value at time zero. The setters supply time
 * zero, region configuration and task run descriptor, and setFunctionComplexType must follow
 * setRegionConfig because it resolves attribute definitions from that configuration. calculate
 * first walks the reliable observed values and, for each one, every forecast value tagged as a
 * peak within the search window, counting a hit or a miss in height per match and a missed peak
 * when none matched. It then walks the tagged forecast values and counts those that have no
 * reliable observed value in their window.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import nl.ixvodex.fews.castor.ForecastPeakComplexType;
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

public class ForecastPeakFunction
        implements FunctionComplexTypeConsumer<ForecastPeakComplexType>, Calculation, Initializable,
                   MultipleForecastsInputFunction, MultipleTimeSeriesMatcherInputDataInjectorFunction, TimeZeroConsumer,
                   RegionConfigConsumer, TaskRunDescriptorConsumer {

    /**
     * Observed peak series; its header's location id selects the attributes, and only its reliable
     * values take part in either pass.
     */
    @Input
    TimeSeriesArray inputObservedVariable = null;

    /**
     * One series per forecast; only values whose peak property matches are used, and a value's own
     * min max spread forms its accepted band.
     */
    @Input
    TimeSeriesArray[] inputForecastVariable = null;

    /**
     * Each output series receives one count at timeZero; the four counters are filled in
     * calculate.
     */
    @Output
    TimeSeriesArray outputMissedPeakCountVariable = null;

    @Output
    TimeSeriesArray outputMissedHeightCountVariable = null;

    @Output
    TimeSeriesArray outputHitCountVariable = null;

    @Output
    TimeSeriesArray outputMissedForecastCountVariable = null;

    /**
     * Stays Long.MIN_VALUE until setTimeZero is called; used as the attribute lookup time and as
     * the time stamp of every output value.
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
     * Property id and value pair that tags a forecast value as a peak.
     */
    private String peakValuePropertyId = null;
    private String peakValuePropertyValue = null;
    /**
     * Property id and value pair that marks a forecast value as carrying its own min max range.
     */
    private String rangeValuePropertyId = null;
    private String rangeValuePropertyValue = null;
    private AttributeDef peakRangeAttributeDef = null;
    private AttributeDef peakSearchPeriodAttributeDef= null;
    private AttributeDef missedPeakMinimumValueAttributeDef = null;
    /**
     * Set only by setFunctionComplexType and returned by the overrulable getters.
     */
    private boolean startOverrulable;
    private boolean endOverrulable;

    @Override
    public void calculate() throws Exception {
        if (inputObservedVariable == null) {
            throw ConfigFile.NONE.error("No input observed time series found"); }

        String locationId = inputObservedVariable.getHeader().getLocationId();
        // All thresholds below come from these attributes of the observed location at timeZero.
        final Attributes attributes = regionLocations.get(locationId).getAttributes(timeZero);

        // Read without a value-count check; it only decides which unmatched observed peaks are
        // counted as missed.
        double missedPeakMinimum = attributes.getNumber(taskRunDescriptor, missedPeakMinimumValueAttributeDef);

        // fetch period in hours to search for matching forecasted peak
        final int valueCount = attributes.getValueCount(peakSearchPeriodAttributeDef);
        if (valueCount != 1) {
            throw ConfigFile.NONE.error("Not exactly 1 value available for peak search period but " + valueCount);
        }
        // Hours; a value of 6 gives a window of 3 hours on each side (10,800,000 ms), used in both
        // passes.
        final double peakSearchPeriod = attributes.getNumber(taskRunDescriptor, peakSearchPeriodAttributeDef);


        // fetch range around the forecasted peak in which an observed value reaching the descending part of the
        // hydrogram is still counted as a hit
        final int rangeValueCount = attributes.getValueCount(peakRangeAttributeDef);
        if (rangeValueCount != 1) {
            throw ConfigFile.NONE.error("Not exactly 1 value available for peak range but " + rangeValueCount);
        }
        // Narrowed to float to match the float min and max values of the forecast peaks.
        final float peakRange = (float)attributes.getNumber(taskRunDescriptor, peakRangeAttributeDef);

        final int missedPeakCountIdx = 0;
        final int missedHeightCountIdx = 1;
        final int hitCountIdx = 2;
        final int missedForecastCountIdx = 3;
        // Indexed by the four constants above, one counter per output series.
        final int[] counts = new int[4];

        for (int observedPeakIdx = 0; observedPeakIdx < inputObservedVariable.size(); ++observedPeakIdx) {
            if (inputObservedVariable.isValueUnreliable(observedPeakIdx)) continue;

            long observedPeakTime = inputObservedVariable.getTime(observedPeakIdx);
            float observedPeakValue = inputObservedVariable.getValue(observedPeakIdx);
            // Set once any tagged forecast value falls in the window, whatever its height outcome,
            // so a miss in height still keeps the peak from counting as missed; the not-below test
            // after the loop also lets a NaN value through, since every comparison with NaN is
            // false.
            boolean observedPeakIsMetByForecastWeatherValue = false;

            // Every matching forecast value counts on its own, so one observed peak matched by
            // three forecasts adds three to the hit and miss-in-height counts together.
            for (int i = inputForecastVariable.length - 1; i >= 0; i--) {
                TimeSeriesArray inputForecastVariable = this.inputForecastVariable[i];
                for (int forecastWeatherValueIdx = 0; forecastWeatherValueIdx < inputForecastVariable.size(); ++forecastWeatherValueIdx) {
                    // Skip values that are not marked as peak
                    Properties forecastWeatherValueProperties = inputForecastVariable.getProperties(forecastWeatherValueIdx);
                    String forecastWeatherValueForecastValue = PropertyUtils.getPropertyAsString(forecastWeatherValueProperties, peakValuePropertyId);
                    if (!TextUtils.equals(peakValuePropertyValue, forecastWeatherValueForecastValue))
                        continue;
                    // If the peak in the forecast is too far away from the observed peak,
                    // then it cannot be matched with this observed peak
                    // Skip it ...
                    boolean peakMetByForecast = Math.abs(inputForecastVariable.getTime(forecastWeatherValueIdx) - observedPeakTime) > ((3600000 * peakSearchPeriod) / 2.0);

                    if (peakMetByForecast) {
                        continue;
                    }

                    // Based on the observed peak value, determine whether the forecasted peak is missed in height, or not
                    observedPeakIsMetByForecastWeatherValue = true;
                    String forecastWeatherValueWindRangeValue = PropertyUtils.getPropertyAsString(forecastWeatherValueProperties, rangeValuePropertyId);
                    float forecastWeatherValueMinValue = inputForecastVariable.getMinFloatValue(forecastWeatherValueIdx);
                    float forecastWeatherValueMaxValue = inputForecastVariable.getMaxFloatValue(forecastWeatherValueIdx);

                    boolean hasPeakRangeProperty = TextUtils.equals(rangeValuePropertyValue, forecastWeatherValueWindRangeValue);

                    // The range property and a real min max spread must go together; either one
                    // without the other aborts the whole calculation with an error.
                    if (hasPeakRangeProperty && forecastWeatherValueMinValue == forecastWeatherValueMaxValue) {
                        throw ConfigFile.NONE.error("Range value property specified but no range values with different min max found for " + inputForecastVariable);
                    } else if (!(hasPeakRangeProperty) && forecastWeatherValueMinValue != forecastWeatherValueMaxValue) {
                        throw ConfigFile.NONE.error("Range value property not specified but range values with different min max found for " + inputForecastVariable);
                    }

                    // When the range is a default range, expand the range of the predicted peak
                    if (!(hasPeakRangeProperty)) {
                        // Example: a single value of 100 with peakRange 10 gives the accepted band
                        // 90 to 110.
                        forecastWeatherValueMinValue -= peakRange;
                        forecastWeatherValueMaxValue += peakRange;
                    }

                    // Bounds are inclusive: with the band 90 to 110 an observed value of 110 is a
                    // hit and 110.5 a miss in height.
                    if (observedPeakValue > forecastWeatherValueMaxValue || observedPeakValue < forecastWeatherValueMinValue ){
                        // Miss in height
                        ++counts[missedHeightCountIdx];
                        continue;
                    } else {
                        // Hit ...
                        ++counts[hitCountIdx];
                    }
                }
            }
            // Count the misses
            if (!observedPeakIsMetByForecastWeatherValue && !(observedPeakValue < missedPeakMinimum)) {
                // Miss in presence
                ++counts[missedPeakCountIdx];
            }
        }

        // Second pass: a tagged forecast value counts as a missed forecast when no reliable
        // observed value lies in its window. The missed-peak minimum is not applied here, so a low
        // observed value still covers it, and with an empty observed series every tagged value
        // counts.
        for (int j = inputForecastVariable.length - 1; j >= 0; j--) {
            TimeSeriesArray inputForecastVariable = this.inputForecastVariable[j];

            forecastWeatherValue:
            for (int forecastWeatherValueIdx = 0; forecastWeatherValueIdx < inputForecastVariable.size(); ++forecastWeatherValueIdx) {
                String forecastWeatherValueForecastValue = PropertyUtils.getPropertyAsString(inputForecastVariable.getProperties(forecastWeatherValueIdx), peakValuePropertyId);
                if (!TextUtils.equals(peakValuePropertyValue, forecastWeatherValueForecastValue)) {
                    continue;
                }

                // If there is no match between actual and forecasted value...
                for (int observedPeakIdx = 0; observedPeakIdx < inputObservedVariable.size(); ++observedPeakIdx) {
                    if (inputObservedVariable.isValueUnreliable(observedPeakIdx)) {
                        continue;
                    }
                    long observedPeakTime = inputObservedVariable.getTime(observedPeakIdx);

                    // If the peak in the forecast is close enough to an observed peak,
                    // then it is not a missed forecast
                    boolean peakMet = !(Math.abs(inputForecastVariable.getTime(forecastWeatherValueIdx) - observedPeakTime) > ((3600000 * peakSearchPeriod) / 2.0));
                    if (peakMet) {
                        // One matching observed value is enough; the labelled continue moves on to
                        // the next forecast value without counting it.
                        continue forecastWeatherValue;
                    }
                }
                // ...then count it
                ++counts[missedForecastCountIdx];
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
    public void setFunctionComplexType(ForecastPeakComplexType forecastPeakComplexType) throws Exception {
        RelativePeriodComplexType forecastSearchPeriodComplexType = forecastPeakComplexType.getForecastSearchPeriod();
        // Both overrulable flags default to false when absent from the search period element.
        startOverrulable = CastorUtils.parseBoolean(forecastSearchPeriodComplexType.getStartOverrulable(), false, "startOverrulable",
                nl.ixvodex.util.ConfigFile.NONE);
        endOverrulable = CastorUtils.parseBoolean(forecastSearchPeriodComplexType.getEndOverrulable(), false, "endOverrulable", nl.ixvodex.util.ConfigFile.NONE);
        forecastSearchPeriod = CastorUtils.createRelativePeriodFromCastor(forecastSearchPeriodComplexType, "forecastSearchPeriod", nl.ixvodex.util.ConfigFile.NONE);

        // Dereferences regionConfig, so setRegionConfig must have been called before this method.
        AttributeDefs attributeDefs = regionConfig.getAttributeDefs();

        String peakSearchPeriodAttributeId = forecastPeakComplexType.getPeakSearchPeriodAttributeId();
        // Missing attribute definitions fail here at configuration time rather than in calculate.
        peakSearchPeriodAttributeDef = (AttributeDef) ObjectUtils.requireNonNull(attributeDefs.get(peakSearchPeriodAttributeId), ConfigFile.NONE.message("No peak search period attribute found with id %s", peakSearchPeriodAttributeId));

        String peakRangeAttributeId = forecastPeakComplexType.getPeakRangeAttributeId();
        peakRangeAttributeDef = (AttributeDef) ObjectUtils.requireNonNull(attributeDefs.get(peakRangeAttributeId), ConfigFile.NONE.message("No peak range attribute found with id %s", peakRangeAttributeId));

        String missedPeakMinimumValueAttributeId = forecastPeakComplexType.getMissedPeakMinimumValueAttributeId();
        missedPeakMinimumValueAttributeDef = attributeDefs.get(missedPeakMinimumValueAttributeId);
        if (missedPeakMinimumValueAttributeDef == null) {
            throw new ValidationException("Config.Error: Attribute with id " + missedPeakMinimumValueAttributeId + " does not exist.");
        }

        // Both property pairs are kept as plain strings and compared against each forecast value
        // in calculate.
        ValuePropertyComplexType peakValueProperty = forecastPeakComplexType.getPeakValueProperty();
        peakValuePropertyId = peakValueProperty.getId();
        peakValuePropertyValue = peakValueProperty.getValue();

        ValuePropertyComplexType rangeValueType = forecastPeakComplexType.getRangeValueProperty();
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
