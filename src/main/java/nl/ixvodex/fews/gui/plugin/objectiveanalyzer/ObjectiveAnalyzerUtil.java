package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Static helpers shared by the objective analyzer classes; not meant to be instantiated.
 */
public class ObjectiveAnalyzerUtil 
{

	// *************************************************************************************
    // Fields
    // *************************************************************************************
	
	private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	// *************************************************************************************
    // Construction
    // *************************************************************************************
	
	private ObjectiveAnalyzerUtil() 
	{
	}
	
	// *************************************************************************************
    // Public methods
    // *************************************************************************************
	
	/**
	 * Determines the Period of the chart view.
	 */
	public static Period getChartViewPeriod(long systemTime, int periodBegin, long periodLength)
	{
		// align systemTime to the days sharp (00:00)
		long time00 = ObjectiveAnalyzerUtil.timeToWholeDay(systemTime);
		// add the 'periodBegin' in millis to 00:00
		long startTime = time00 + (periodBegin * 60L * 60 * 1000);
		// if the start time is after the system time, move it back one day
		if((startTime > systemTime) == true)
		{
			// For example, systemTime 10:00 with periodBegin 12 gives 12:00 the same day, which is
			// later than systemTime, so the period starts at 12:00 the day before. The start is
			// thus never after systemTime.
			startTime = startTime - (24L * 60 * 60 * 1000);
		}
		// determine end time
		long endTime = startTime + periodLength;
		// get view period
		Period period = new Period(startTime, endTime);
		return period;
	}
	
	/**
	 * Based on a time in millis the start of its day (00:00) is determined. 
	 */
	public static long timeToWholeDay(long time)
	{
		// time needs to be aligned to 00:00 sharp, first determine remainder
		long mod = time % (24 * 60 * 60 * 1000 );
		// substract remainder from the time
		long time00 = time - mod;
		// The remainder is taken on milliseconds since the epoch, so this is 00:00 UTC, not local
		// midnight. For example, 129,600,000 ms (1.5 days) becomes 86,400,000.
		return time00;
	}

	/**
	 * Print content of arrays to the console
	 */
	public static void printArraysToConsole(TimeSeriesArrays timeSeriesArrays)
	{
		TimeSeriesArray array;
		
		int n = timeSeriesArrays.size();
		for(int i=0; i<n; i++)
    	{
    		array = timeSeriesArrays.get(i);
    		printArrayToConsole(array);
    	}
	}
	
	/**
	 * Print content of an array to the console
	 */
	public static void printArrayToConsole(TimeSeriesArray array)
	{
		if(array.getHeader() instanceof FewsTimeSeriesHeader)
		{
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			System.out.println("TimeSeriesSet :" + header.getTimeSeriesSet());
			System.out.println("TaskRunDescriptor :" + header.getTaskRunDescriptor());
			System.out.println("Forecast time: " + dateFormat.format(new Date(array.getForecastTime())));
		}
    	long time;
    	String datenow;
    	float value;
    	int n = array.size(); 
    	for (int i = 0; i < n; i++)
		{
			time = array.getTime(i);
			datenow = dateFormat.format(new Date(time));
			value = array.getValue(i); 
			System.out.println(i + " " + datenow + " " + value);
		}
	}

	/**
	 * Returns concatenation of locationId and parameterID for error messages
	 */
	public static String getTimeSeriesSetInfo(TimeSeriesSet timeSeriesSet)
	{
		String info = "location,parameter "; 
		// Only the first location is reported; the set needs at least one location and a
		// parameter.
		info += timeSeriesSet.getLocations().get(0).getId() + " ";
		info += timeSeriesSet.getParameter().getId();
		return info;
	}
	
	/**
	 * Checks if input array is valid for performing time calculations
	 * Following checks are performed:
	 * - not completely missing
	 * - array ends after 'chartViewPeriod' start time
	 * - duration of array is not shorter than 'minLengthMillis'    
	 *      
	 */
	public static String isArrayValid(TimeSeriesArray array, long minLengthMillis, Period chartViewPeriod)
	{
		// Null means valid. Otherwise the checks stop at the first failure and return its reason.
		String message = null;
		if(array != null)
		{
			if(array.isCompletelyMissing() == false)
			{
				// Uses the last stored time, whatever the quality of its value.
				if(chartViewPeriod.getStartTime() < array.getTime(array.size()-1))
				{
					// check if the timerseries are not smaller that the minimum required length
					if((minLengthMillis > 0) && (array.getEndTime() - array.getStartTime() < minLengthMillis ))
					{

						message = "array is shorter that the required period";
					}
				}
				else
				{
					message = "array times are out of the view period";
				}
			}
			else
			{
				message = "array contains only missing values";
			}
		}
		else
		{
			message = "array is null";
		}
		return message;
	}
}
// EOF
