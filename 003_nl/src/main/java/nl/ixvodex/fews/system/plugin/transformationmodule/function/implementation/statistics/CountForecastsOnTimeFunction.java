/*
 * Counts how many forecasts in a set were issued on time and writes that count at time zero. The
 * framework configures the function from its complex type and supplies time zero. It then asks for
 * the search period and forecast counts, so it can load every forecast in the period plus one from
 * the extension span before calculate runs. calculate walks the forecast array with one shared
 * index, checking each forecast's issue time against the next issue time announced by the forecast
 * read just before it.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import nl.ixvodex.fews.castor.CountForecastsOnTimeComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputWithExtensionFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleTimeSeriesMatcherInputDataInjectorFunction;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class CountForecastsOnTimeFunction implements FunctionComplexTypeConsumer<CountForecastsOnTimeComplexType>,
		Calculation, Initializable, MultipleForecastsInputWithExtensionFunction,
		MultipleTimeSeriesMatcherInputDataInjectorFunction, TimeZeroConsumer {
    /**
     * One time series array per loaded forecast; only the properties of each array's first value
     * are read.
     */
    @Input
    TimeSeriesArray[] inputVariable = null;
    @Output
    TimeSeriesArray output = null;
    private RelativePeriod forecastSearchPeriod = RelativePeriod.NEVER;
    /**
     * Stays Long.MIN_VALUE until setTimeZero is called; both getForecastSearchPeriod and the
     * output time depend on it.
     */
    private long timeZero = Long.MIN_VALUE;
    private String forecastIssueTimePropertyId = null;
    private String forecastNextIssueTimePropertyId = null;
    private long forecastSearchPeriodExtensionTimeSpan = 0;
    private boolean startOverrulable = false;
    private boolean endOverrulable = false;

    @Override
    public void setFunctionComplexType(CountForecastsOnTimeComplexType aFunctionComplexType) throws Exception {
        this.forecastIssueTimePropertyId = aFunctionComplexType.getForecastIssueTimePropertyId();
        this.forecastNextIssueTimePropertyId = aFunctionComplexType.getForecastNextIssueTimePropertyId();
        RelativePeriodComplexType forecastSearchPeriodCastor = aFunctionComplexType.getForecastSearchPeriod();
        // Both flags default to false when the search period leaves them unset.
        this.startOverrulable = CastorUtils.parseBoolean(forecastSearchPeriodCastor.getStartOverrulable(), false, "startOverrulable", ConfigFile.NONE);
        this.endOverrulable = CastorUtils.parseBoolean(forecastSearchPeriodCastor.getEndOverrulable(), false, "endOverrulable", ConfigFile.NONE);
        this.forecastSearchPeriod = CastorUtils.createRelativePeriodFromCastor(forecastSearchPeriodCastor, "forecastSearchPeriod", ConfigFile.NONE);
        this.forecastSearchPeriodExtensionTimeSpan = CastorUtils.createTimeSpanFromCastor(aFunctionComplexType.getForecastSearchPeriodExtensionTimeSpan(), ConfigFile.NONE);
    }

	public void calculate() throws Exception
    {
		int count = 0;
		// walk the forecasts from newest to oldest, counting those issued no later than the announced next issue time (+59 s tolerance)
		for (int i = inputVariable.length; i-- > 0; ){
			TimeSeriesArray currentTSA = inputVariable[i];
			if (currentTSA.isEmpty())
				continue;
			// The outer loop only searches for a forecast that announces a next issue time; a
			// forecast without that property is skipped.
			long nextIssueTime = currentTSA.getProperties(0).getDateTime(forecastNextIssueTimePropertyId, Long.MIN_VALUE);
			if (nextIssueTime == Long.MIN_VALUE)
				continue;
			// Shares i with the outer loop, so each forecast is visited once. After a break the
			// outer loop decrements again, stepping past the forecast that announced nothing,
			// which it would skip anyway.
			for (; i-- > 0; ){
				currentTSA = inputVariable[i];
				if (currentTSA.isEmpty())
					continue;
				Properties properties = currentTSA.getProperties(0);
				long issueTime = properties.getDateTime(forecastIssueTimePropertyId, Long.MIN_VALUE);
				// The tolerance is 59000 ms: with a next issue time of 06:00:00, an issue at
				// 06:00:59 counts and one at 06:01:00 does not. A forecast lacking the issue-time
				// property reads as Long.MIN_VALUE and therefore counts.
				if (issueTime <= (nextIssueTime + 59000))
					count ++;
				// Moves the chain on: this forecast's own announcement is what the next forecast
				// read is checked against.
				nextIssueTime = properties.getDateTime(forecastNextIssueTimePropertyId, Long.MIN_VALUE);
				if (nextIssueTime == Long.MIN_VALUE)
					break;
			}
		}
		// Writes a single value at time zero, which is 0 when no forecast qualifies.
		output.put(timeZero, count);
    }

    public void init() throws Exception {
    }

	/**
	 * Integer.MAX_VALUE puts no cap on the number of forecasts taken from the search period.
	 */
	public int getNumberOfForecasts() {return Integer.MAX_VALUE;}
	/**
	 * Resolved against timeZero at call time, so setTimeZero has to be called first.
	 */
	public Period getForecastSearchPeriod() {return forecastSearchPeriod.getPeriod(timeZero);}
	public void setTimeZero(long aTimeZero) {this.timeZero = aTimeZero;}
	/**
	 * Together with the extension span, this asks for one forecast beyond the search period.
	 */
	public int getNumberOfForecastsInExtension() {return 1;}
	public long getForecastSearchPeriodExtension() {return forecastSearchPeriodExtensionTimeSpan;}
	public boolean isStartOverrulable() {return startOverrulable;}
	public boolean isEndOverrulable() {return endOverrulable;}

}
