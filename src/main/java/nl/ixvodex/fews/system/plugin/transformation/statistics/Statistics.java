/*
 * Base for statistics calculations: it holds the settings a calculation is built with (function,
 * block mode, ensemble and seasonal flags, time0, whether missing values are allowed) and offers
 * helpers that write computed values into output time series. The calculation hooks
 * convertDataToTimeSeriesPoints, processCurrentValue and both evaluateStats overloads throw a
 * RuntimeException here, so a subclass must override whichever ones its caller uses. The populate
 * helpers are the output side: they take parallel time and value arrays, coverage arrays, whole
 * computed series or lists of TimeSeriesPoint objects and put them into one series or into every
 * series of a TimeSeriesArrays.
 */
package nl.ixvodex.fews.system.plugin.transformation.statistics;

import java.util.ArrayList;

import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class Statistics {
	private static final Logger log = Logger.getLogger(Statistics.class);
	
	protected boolean isEnsemble;
	protected long time0;
	protected String statisticsFunction;
	protected boolean isBlockFunction;
	protected boolean seasonal;
	/**
	 * Starts false and is changed only through setAllowMissingValues, for subclasses to consult.
	 */
	protected boolean allowMissingValues = false;

	public Statistics(String statisticsFunction, boolean isBlockFunction, boolean isEnsemble, boolean seasonal, long time0)
	{
		this.statisticsFunction = statisticsFunction;
		this.isBlockFunction = isBlockFunction;
		this.isEnsemble = isEnsemble;
		this.seasonal = seasonal;
		this.time0 = time0;
	}
	
	public String getStatisticsFunction()
	{
		return statisticsFunction;
	}
	
	public boolean isEnsemble()
	{
		return isEnsemble;
	}
	
	/**
	 * Returns a raw ArrayList, and populateDataInTimeSeriesArrays(TimeSeriesArrays, ArrayList)
	 * casts each element to TimeSeriesPoint, so an override whose result feeds that method must
	 * fill it with TimeSeriesPoint objects only, or a ClassCastException follows.
	 */
	public ArrayList convertDataToTimeSeriesPoints()	{
		throw new RuntimeException("Statistics convertDataToTimeSeriesPoints must be overridden to implement.");
	}
	
	public void processCurrentValue(float value)
	{
		throw new RuntimeException("Statistics processCurrentValue must be overridden to implement.");
	}
	
	public void evaluateStats(TimeSeriesArray inputTimeSeries, TimeSeriesArray outputTimeSeries){
		throw new RuntimeException("Statistics evaluate Stats must be overridden to implement.");	
	}
	
	public void evaluateStats(TimeSeriesArrays inputTimeSeriesArray, TimeSeriesArray outputTimeSeries){
		throw new RuntimeException("Statistics evaluate Stats must be overridden to implement.");	
	}
	
	/**
	 * Every series in timeSeriesArrays receives the same full set of points: with 3 series and 4
	 * values, 12 putValue calls are made. The length check runs first, so a mismatch throws before
	 * any series is touched.
	 */
	public void populateDataInTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, long[] times, float[] values){
		if (values.length != times.length)	{
			throw new IllegalArgumentException("the number of values required to populate time series must match the number of data points.");
		}
		int n = timeSeriesArrays.size();
		for(int i =0; i<n; i++)
		{
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			for(int j =0; j<values.length; j++)	{
				timeSeriesArray.putValue(times[j],values[j]);
			}
		}
	}
	
	
	/**
	 * times[j] pairs with values[j]; unequal lengths throw IllegalArgumentException before
	 * anything is written.
	 */
	public void populateDataInTimeSeries(TimeSeriesArray timeSeriesArray, long[] times,
			float[] values) {
			    if ( values.length != times.length ) {
			    	throw new IllegalArgumentException("the number of values required to populate time series must match the number of data points.");
			    }
			  for (int j = 0; j < values.length; j++) {
				  timeSeriesArray.putValue(times[j], values[j]);
			  }
	}

	/**
	 * Same pairing as the float overload, but each time gets a Coverage object instead of a
	 * number.
	 */
	public void populateDataInTimeSeries(TimeSeriesArray timeSeriesArray, long[] times,
			Coverage[] coverageValues) {
			    if ( coverageValues.length != times.length ) {
			    	throw new IllegalArgumentException("the number of values required to populate time series must match the number of data points.");
			    }
			  for (int j = 0; j < coverageValues.length; j++) {
				  timeSeriesArray.putValue(times[j], coverageValues[j]);
			  }
	}

	
	
	/**
	 * Copies every computed series into every output series, so with 2 outputs and 3 computed
	 * series putAll is called six times, three per output.
	 */
	public void populateDataInTimeSeriesArrays(TimeSeriesArrays outputTimeSeriesArrays,TimeSeriesArray[] calcOutputTimeSeriesFloatArray) {
		for (int i = 0 ; i < outputTimeSeriesArrays.size(); i ++) {
			TimeSeriesArray curTimeSeriesArray = outputTimeSeriesArrays.get(i);
			for (int j = 0 ; j < calcOutputTimeSeriesFloatArray.length; j ++)	{
				curTimeSeriesArray.putAll(calcOutputTimeSeriesFloatArray[j]);
			}
		}
	}
	
	/**
	 * Each output series gets one putValue per point, using the point's own time and value; an
	 * empty list leaves the outputs unchanged.
	 */
	public void populateDataInTimeSeriesArrays(TimeSeriesArrays outputTimeSeriesArrays,ArrayList timeSeriesPoints) {
		for (int i = 0 ; i < outputTimeSeriesArrays.size(); i ++) {
			TimeSeriesArray curTimeSeriesArray = outputTimeSeriesArrays.get(i);
			for (int j = 0 ; j < timeSeriesPoints.size(); j ++)	{
				TimeSeriesPoint curTimeSeriesPoint = (TimeSeriesPoint)timeSeriesPoints.get(j);
				curTimeSeriesArray.putValue(curTimeSeriesPoint.getTime(),curTimeSeriesPoint.getValue());
			}
		}
	}
	
	public void setAllowMissingValues(boolean allowMissingValues) {
		this.allowMissingValues = allowMissingValues;
	}

}
