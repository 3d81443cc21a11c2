/*
 * Counts how many values across a set of forecasts carry every configured value property with its
 * required value, and writes the total at time zero. setFunctionComplexType turns the configured
 * properties into two parallel arrays of ids and required values. The framework supplies time zero
 * and loads all forecasts in the search period. calculate then checks the properties of each value
 * through hasAllPropertyValues.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.ValuePropertyComplexType;
import nl.ixvodex.fews.castor.ValuePropertyCountComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleTimeSeriesMatcherInputDataInjectorFunction;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class CountValuePropertiesFunction implements FunctionComplexTypeConsumer<ValuePropertyCountComplexType>,
		Calculation,
		Initializable, MultipleForecastsInputFunction, 
		MultipleTimeSeriesMatcherInputDataInjectorFunction,
        TimeZeroConsumer {

    @Input
    TimeSeriesArray[] inputVariable = null;

    @Output
    TimeSeriesArray output = null;
    private RelativePeriod forecastSearchPeriod = RelativePeriod.NEVER;
    private long timeZero = Long.MIN_VALUE;
    /**
     * Parallel to countingValuePropertyIdArray: entry i holds the value required for id i.
     */
    private String[] countingValuePropertyValueArray = null;
    private String[] countingValuePropertyIdArray = null;
    private boolean startOverrulable = false;
    private boolean endOverrulable = false;

    public void setFunctionComplexType(ValuePropertyCountComplexType aFunctionComplexType) throws Exception {
    	int c = aFunctionComplexType.getValuePropertyCount();
    	countingValuePropertyIdArray = new String[c];
    	countingValuePropertyValueArray = new String[c];
    	for (int i=0; i < c; i++){
        	ValuePropertyComplexType requiredPropertyComplexType = aFunctionComplexType.getValueProperty(i);
    		countingValuePropertyIdArray[i] = requiredPropertyComplexType.getId();
    		countingValuePropertyValueArray[i] = requiredPropertyComplexType.getValue();
    	}
        RelativePeriodComplexType forecastSearchPeriodCastor = aFunctionComplexType.getForecastSearchPeriod();
        // Without a search period, the early return leaves RelativePeriod.NEVER and both
        // overrulable flags false; the property arrays are already filled by then.
        if (forecastSearchPeriodCastor == null)
        	return;
        this.startOverrulable = CastorUtils.parseBoolean(forecastSearchPeriodCastor.getStartOverrulable(), false, "startOverrulable", ConfigFile.NONE);
        this.endOverrulable = CastorUtils.parseBoolean(forecastSearchPeriodCastor.getEndOverrulable(), false, "endOverrulable", ConfigFile.NONE);
        this.forecastSearchPeriod = CastorUtils.createRelativePeriodFromCastor(forecastSearchPeriodCastor, "forecastSearchPeriod", ConfigFile.NONE);
    }

	public void calculate() throws Exception
    {
		int count = 0;
		for (TimeSeriesArray timeSeriesArray : inputVariable){
			// Every value of every forecast is tested, so a time that appears in several forecasts
			// counts once per forecast.
			for (int i = 0; i < timeSeriesArray.size(); i++ ){
				Properties properties = timeSeriesArray.getProperties(i);
				if (hasAllPropertyValues(properties))
					count++;
			}
		}
		// Writes one value at time zero, which is 0 when nothing matches or no input is loaded.
		output.put(timeZero, count);
    }

    /**
     * @return true if properties has all propertyValues present and with right value
     */
    private boolean hasAllPropertyValues(Properties properties) {
    	// Stops at the first missing or differing property. With no configured properties the loop
    	// is skipped and every value counts.
    	for (int i = 0; i < countingValuePropertyIdArray.length; i++){
    	    String actualValuePropertyValue = PropertyUtils.getPropertyAsString(properties, countingValuePropertyIdArray[i]);
    	    // A missing property fails the test even when the required value is itself null.
    	    if (actualValuePropertyValue == null)
    	        return false;

    	    String requiredValuePropertyValue = countingValuePropertyValueArray[i];
    	    if (!TextUtils.equals(requiredValuePropertyValue, actualValuePropertyValue))
    	        return false;
    	}
    	return true;
	}

    public void init() throws Exception {
    }

	/**
	 * Integer.MAX_VALUE takes every forecast found in the search period.
	 */
	public int getNumberOfForecasts() {return Integer.MAX_VALUE;}
	/**
	 * Resolved against timeZero at call time, so setTimeZero has to be called first.
	 */
	public Period getForecastSearchPeriod() {return forecastSearchPeriod.getPeriod(timeZero);}
	public void setTimeZero(long aTimeZero) {this.timeZero = aTimeZero;}
	public boolean isStartOverrulable() {return startOverrulable;}
	public boolean isEndOverrulable() {return endOverrulable;}

}
