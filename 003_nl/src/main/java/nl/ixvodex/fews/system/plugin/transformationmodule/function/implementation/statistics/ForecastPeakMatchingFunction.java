/*
 * For each forecast value that carries the configured peak property value and reaches the
 * location's minimum peak value, finds the reliable observed value nearest in time within half the
 * peak search period. It writes that observation's time and value onto the output copy of the
 * forecast as "Observed_Date" and "Observed_Magnitude" properties. setRegionConfig must run before
 * setFunctionComplexType, which looks up attribute definitions in the region config. setTimeZero
 * and setTaskRunDescriptor must run before calculate, which reads the observed location's
 * attributes at time zero and resolves their values for the task run.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import nl.ixvodex.fews.castor.ForecastPeakMatchingComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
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
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ForecastPeakMatchingFunction implements FunctionComplexTypeConsumer<ForecastPeakMatchingComplexType>, Calculation, ForecastLoopFunction,
    TimeZeroConsumer, RegionConfigConsumer, TaskRunDescriptorConsumer {

    @Input
	TimeSeriesArray inputObservedVariable = null;

	@Input
	TimeSeriesArray inputForecastVariable = null;

	@Output
	TimeSeriesArray outputForecastVariable = null;

    /**
     * Stays Long.MIN_VALUE until setTimeZero is called; it selects the attribute values in
     * calculate and anchors the forecast loop search period.
     */
    private long timeZero = Long.MIN_VALUE;
    /**
     * Stays NEVER until setFunctionComplexType parses the configured relative period.
     */
    private RelativePeriod forecastSearchPeriod = RelativePeriod.NEVER;
    private TaskRunDescriptor taskRunDescriptor = null;
    private RegionConfig regionConfig = null;
    private RegionLocations regionLocations = null;
    /**
     * Id and required value of the forecast property that marks a value as a peak; a forecast
     * value is matched only when its property equals this value.
     */
    private String peakValuePropertyId = null;
    private String peakValuePropertyValue = null;
    /**
     * Attribute giving the full search window length in hours; calculate applies half of it on
     * each side of the forecast peak.
     */
    private AttributeDef peakSearchPeriodAttributeDef = null;
    private AttributeDef forecastPeakMinimumValueAttributeDef;
    private boolean startOverrulable = false;
    private boolean endOverrulable = false;


    public boolean isStartOverrulable() {
        return startOverrulable;
    }


    public boolean isEndOverrulable() {
        return endOverrulable;
    }

    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }


    public void setRegionConfig(RegionConfig regionConfig) {
        this.regionConfig = regionConfig;
        // Caches the locations so calculate can find the observed series' location; this setter
        // must run before setFunctionComplexType and calculate.
        regionLocations = regionConfig.getLocations();
    }


    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }


    /**
     * Both attribute ids must exist in the region config, or configuration fails: the peak search
     * period through requireNonNull with a message, the minimum value through a
     * ValidationException.
     */
    public void setFunctionComplexType(ForecastPeakMatchingComplexType type) throws Exception {


        RelativePeriodComplexType forecastSearchPeriod1 = type.getForecastSearchPeriod();

        // An absent overrulable flag parses to false, the default passed in.
        this.startOverrulable = CastorUtils.parseBoolean(forecastSearchPeriod1.getStartOverrulable(), false, "startOverrulable", ConfigFile.NONE);
        this.endOverrulable = CastorUtils.parseBoolean(forecastSearchPeriod1.getEndOverrulable(), false, "endOverrulable", ConfigFile.NONE);
        forecastSearchPeriod = CastorUtils.createRelativePeriodFromCastor(forecastSearchPeriod1, "forecastSearchPeriod", ConfigFile.NONE);


        AttributeDefs attributeDefs = regionConfig.getAttributeDefs();

        String peakSearchPeriodAttributeId = type.getPeakSearchPeriodAttributeId();
        peakSearchPeriodAttributeDef = ObjectUtils.requireNonNull(attributeDefs.get(peakSearchPeriodAttributeId), nl.ixvodex.fews.system.data.config.files.ConfigFile.NONE.message("No peak search period attribute found with id %s", peakSearchPeriodAttributeId));
        String forecastPeakMinimumValueAttributeId = type.getForecastPeakMinimumValueAttributeId();
        forecastPeakMinimumValueAttributeDef = attributeDefs.get(forecastPeakMinimumValueAttributeId);
        if (forecastPeakMinimumValueAttributeDef == null) {
            throw new ValidationException("Config.Error: Attribute with id " + forecastPeakMinimumValueAttributeId + " does not exist.");
        }
        ValuePropertyComplexType peakValueProperty = type.getPeakValueProperty();
        peakValuePropertyId = peakValueProperty.getId();
        peakValuePropertyValue = peakValueProperty.getValue();
    }

    /*
    We loop over all input forecast values. If the forecast value has the configured peak
    property value and a magnitude not below the forecast peak minimum value, then
    we try to find the reliable observed value that is closest in time to the forecasted peak.

    The search period is in hours; only observed values within half the search period
    before or after the forecasted peak are considered.

    The resulting observed peak date and magnitude are put as properties in the forecast.
     */


    public void calculate() throws Exception {
        if (inputObservedVariable == null) {
            throw nl.ixvodex.fews.system.data.config.files.ConfigFile.NONE.error("No input observed time series found");
        }
        String locationId = inputObservedVariable.getHeader().getLocationId();
        // Attributes are taken from the observed series' location as valid at time zero, so the
        // search window and minimum can differ per location.
        Attributes attributes = regionLocations.get(locationId).getAttributes(timeZero);

        int valueCount = attributes.getValueCount(peakSearchPeriodAttributeDef);

        // Exactly one search period value is required; zero or several values fail the run instead
        // of picking one.
        if (valueCount != 1) {
            throw nl.ixvodex.fews.system.data.config.files.ConfigFile.NONE.error("Not exactly 1 value available for peak search period but " + valueCount);
        }

        double peakSearchPeriod = attributes.getNumber(taskRunDescriptor, peakSearchPeriodAttributeDef);

        // Cast to float so that the comparison with the float forecast values below uses the same
        // precision.
        float peakMinimumValue = (float) attributes.getNumber(taskRunDescriptor, forecastPeakMinimumValueAttributeDef);


        TimeSeriesArray forecastTimeSeriesArray = inputForecastVariable;

        // The output starts as a full copy of the forecast, so values that are not peaks, or that
        // have no matching observation, keep their original properties.
        outputForecastVariable.putAll(inputForecastVariable);

        for (int i = 0; i < forecastTimeSeriesArray.size(); i++) {
            Properties properties = forecastTimeSeriesArray.getProperties(i);

            String s = PropertyUtils.getPropertyAsString(properties, peakValuePropertyId);
            if (TextUtils.equals(peakValuePropertyValue, s)) {
                long forecastTimeStamp = forecastTimeSeriesArray.getTime(i);
                float forecastPeakMagnitude = forecastTimeSeriesArray.getValue(i);
                // Peaks strictly below the minimum are skipped; a peak equal to the minimum is
                // still matched.
                if (forecastPeakMagnitude < peakMinimumValue) {
                    continue;
                }

                // Sentinels: if timeDiff is still Long.MAX_VALUE after the inner loop, no
                // observation qualified.
                long timeStamp = Long.MAX_VALUE;
                float magnitude = Float.NEGATIVE_INFINITY;
                long timeDiff = Long.MAX_VALUE;

                for (int j = 0; j < inputObservedVariable.size(); j++) {
                    // Unreliable observations never count as a match, even when they are the
                    // nearest.
                    if (inputObservedVariable.isValueUnreliable(j)) {
                        continue;
                    }
                    long observedTimeStamp = inputObservedVariable.getTime(j);
                    float observedMagnitude = inputObservedVariable.getValue(j);
                    long newTimeDiff = Math.abs(forecastTimeStamp - observedTimeStamp);
                    // The window test is in milliseconds: a 6-hour search period allows 3,600,000
                    // × 6 / 2 = 10,800,000 ms (3 h) on each side. An observation exactly 3 h away
                    // is accepted, because only a strictly greater gap is excluded. Because the
                    // test uses <=, a later observation at the same distance replaces an earlier
                    // one: with a forecast peak at 12:00 and observations at 11:00 and 13:00, the
                    // one visited last wins.
                    if (newTimeDiff <= timeDiff && !(newTimeDiff > 3600 * 1000 * peakSearchPeriod / 2)) {
                        timeDiff = newTimeDiff;
                        timeStamp = observedTimeStamp;
                        magnitude = observedMagnitude;
                    }
                }

                // When no observation qualified, the copied forecast properties are left
                // unchanged.
                if (timeDiff != Long.MAX_VALUE) {
                    // The builder starts from the existing properties, so those are kept and only
                    // the two observed keys are added or overwritten.
                    Properties properties1 = properties.toBuilder().putDateTime("Observed_Date", timeStamp).putFloat("Observed_Magnitude", magnitude).build();
                    outputForecastVariable.setProperties(i, properties1);
                }
            }
        }
    }


    /**
     * Get forecast search period relative to time zero.
     *
     * @return period to search for forecasts
     */
    public Period getForecastLoopSearchPeriod() throws Exception {
        // Resolved at call time against the current timeZero, so setTimeZero must have been called
        // first.
        return forecastSearchPeriod.getPeriod(timeZero);
    }

    public boolean allowDifferentNumberOfInputForecasts() {
        return true;
    }
}
