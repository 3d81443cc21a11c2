package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Reads the input and peak series for one ObjectiveAnalyzerSet and derives its running-mean trend
 * series, storing results in that set. Problems only raise handlerStatus to 1, and a later warning
 * overwrites an earlier message, so only the last one is kept.
 */
public class ObjectiveAnalyzerSetHandler 
{
	// *************************************************************************************
    // Fields
    // *************************************************************************************

	// 0 = none, 1 = warning
	private int handlerStatus = 0;
	private String handlerMessage = ""; 
	
	private long systemTime;
	/**
	 * Written by getTrendTimeSerieArray and copied into the set only when a trend array was
	 * produced.
	 */
	private float meanTrend = Float.NaN;
	
	private ObjectiveAnalyzerSet objectiveAnalyzerSet;
	private DataStore dataStore;
	private SystemActivityDescriptor systemActivityDescriptor;
	private TimeSeriesView timeSeriesView;
	private RelativePeriod relativePeriod; 
	
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// *************************************************************************************
    // Constructors
    // *************************************************************************************
	
	/**
     * Constructor
     * 
     */
	public ObjectiveAnalyzerSetHandler(DataStore dataStore, 
			SystemActivityDescriptor systemActivityDescriptor, ObjectiveAnalyzerSet objectiveAnalyzerSet, 
			RelativePeriod relativePeriod, long systemTime)
	{
		this.dataStore = dataStore;
		this.systemActivityDescriptor = systemActivityDescriptor;
		this.objectiveAnalyzerSet = objectiveAnalyzerSet;
		this.relativePeriod = relativePeriod;
		this.systemTime = systemTime;
	}
	
	// *************************************************************************************
    // Properties
    // *************************************************************************************
	
	public int getStatus() 
	{
		return handlerStatus;
	}

	public String getMessage() 
	{
		return handlerMessage;
	}
	
	// *************************************************************************************
    // Public methods
    // *************************************************************************************

	/**
	 * Reads the input timeseries from the database and derives the trend 
	 * time series from it. Both are stored in the ObjectiveAnalyzerSet.inputTimeSeriesArray
	 * and ObjectiveAnalyzerSet.outputTimeSeriesArray. 
	 * Checks are performed before trend is determined:
	 * - read timeseries should not be completely missing values
	 * - the input array should cover at least 2 hours
	 *  Values outside the view (chart) period are skipped.
	 *             
	 */
	public void readInputTimeseries(boolean historicalMode, Period chartViewPeriod) throws DataStoreException
	{
		// Reset once per call, so getInputData and determineTrendOutputArray both report into the
		// same status and message.
		handlerStatus = 0;
		handlerMessage = ""; 
		// in historical mode the view period is always overruled
		boolean overrulViewPeriodAlways = false;
		if(historicalMode)
		{
			overrulViewPeriodAlways = true;
		}
		// initialise timeSeries view
		timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, systemTime);
		timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(systemTime));
		// Outside historical mode the view period is set but not forced.
		timeSeriesView.setOverruleViewPeriodAlways(overrulViewPeriodAlways);
		// initialise arrays
		objectiveAnalyzerSet.setInputTimeSeriesArray(null);
		// Cleared so that a rejected input leaves null rather than the previous result;
		// determineTrendOutputArray then produces nothing.
		objectiveAnalyzerSet.setOutputTimeSeriesArray(null);
		
		// get input timeserie arrays from database
		getInputData(chartViewPeriod);

		// determine the trend (if input timeserie is ok)
		determineTrendOutputArray(chartViewPeriod);
	}

	
	/*
	 * Gets input data from the DataStore and fills
	 * - objectiveAnalyzerSet.inputTimeSeriesArray
	 * - objectiveAnalyzerSet.peakTimeSeriesArray
	 */
	private void getInputData(Period chartViewPeriod) throws DataStoreException
	{
		// get input data
		TimeSeriesSet timeSeriesSet = objectiveAnalyzerSet.getInputTimeSeriesSet();
		TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSet);
		if(timeSeriesArrays.size() > 0)
		{
			TimeSeriesArray inputArray = timeSeriesArrays.get(0);
			
			// check if timeseries are not completely missing  
			if(inputArray.isCompletelyMissing())
			{
				handlerStatus = 1;
				handlerMessage = "Input timeserie for " + ObjectiveAnalyzerUtil.getTimeSeriesSetInfo(timeSeriesSet) +" is completely missing";
			}
			else
			{
				// check if timerseries are valid for time averaging
				TimeSeriesArray subInputArray = getValidArray(chartViewPeriod, inputArray);
				// Null when getValidArray rejects the array, in which case no trend is determined.
				objectiveAnalyzerSet.setInputTimeSeriesArray(subInputArray);			
			}
		}
		else
		{
			// no input timeseries found
			handlerStatus = 1;
			handlerMessage = "No input timeserie found for " + ObjectiveAnalyzerUtil.getTimeSeriesSetInfo(timeSeriesSet);
		}
		
	    // get peak timeseries 
		timeSeriesSet = objectiveAnalyzerSet.getPeakTimeSeriesSet();
		if(timeSeriesSet != null)
	    {
			timeSeriesArrays = timeSeriesView.read(timeSeriesSet);
			if (timeSeriesArrays.size() > 0)
			{
				TimeSeriesArray inputArray = timeSeriesArrays.get(0);
				objectiveAnalyzerSet.setPeakTimeSeriesArray(inputArray);
			}
			else
			{
				objectiveAnalyzerSet.setPeakTimeSeriesArray(null);
				// This is not a critical error, just info, but the set will not be able to correct for peak values 
				handlerStatus = 1;
				handlerMessage = "No peak timeserie found for " + ObjectiveAnalyzerUtil.getTimeSeriesSetInfo(timeSeriesSet);
			}
	    }
	}
	
	/*
	 * check if timerseries are valid for time averaging
	 * Values outside the view (chart) period are skipped.
	 */
	private TimeSeriesArray getValidArray(Period chartViewPeriod, TimeSeriesArray inputArray)
	{
		TimeSeriesArray subInputArray = null;
		// should be at least 2 hours between start and end 
		long minDuration = 2 * 60 * 60 * 1000;
		
		// minDuration is 7,200,000 ms (2 h). A null message means the array passed all checks.
		String message = ObjectiveAnalyzerUtil.isArrayValid(inputArray, minDuration, chartViewPeriod);
		if(message == null)
		{
			// Leading and trailing values that are neither reliable nor doubtful are excluded from
			// the span.
			int firstIndex = TimeSeriesUtils.indexOfFirstReliableOrDoubtful(inputArray, 0, inputArray.size());
			int lastIndex = TimeSeriesUtils.indexOfLastReliableOfDoubtful(inputArray, 0, inputArray.size());
			// The reliable span must overlap the chart period, otherwise nothing is kept.
			if(firstIndex >= 0 && lastIndex >= 0 && (chartViewPeriod.getStartTime() < inputArray.getTime(lastIndex))
					&& (chartViewPeriod.getEndTime() > inputArray.getTime(firstIndex)))
			{
				long firstTime = inputArray.getTime(firstIndex);
				if(chartViewPeriod.getStartTime() > firstTime)
				{
					firstTime = chartViewPeriod.getStartTime();
				}
				long lastTime = inputArray.getTime(lastIndex);
				if(chartViewPeriod.getEndTime() < lastTime)
				{
					lastTime = chartViewPeriod.getEndTime();
				}
				// Clipped to the overlap. For example, values from 06:00 to 14:00 with a chart
				// period of 08:00 to 20:00 give 08:00 to 14:00.
				Period period = new Period(firstTime, lastTime);
				// isArrayValid checks the untrimmed length, so the clipped span can still fall
				// short here.
				if(period.getDuration() < minDuration)
				{
					handlerStatus = 1;
					handlerMessage = "The input array for the trend is shorter than 2 hours. Yet the trend is determined";
				}
				subInputArray = inputArray.subArray(period);
			}
			else
			{
				handlerStatus = 1;
				handlerMessage = "Trend cannot be determined, input array contains only missign values";				
			}
		}
		else
		{
			handlerStatus = 1;
			handlerMessage = "Trend cannot be determined - " + message;
		}
		return subInputArray;
	}
    
	/**
     * Determine trend (mean) time series for all the values with different 
     * mean calculation. Use simple average. 
	 * Data is handled in a time period between before and end defined in 'chartViewPeriod'  
     */
	public void determineTrendOutputArray(Period chartViewPeriod)
	{
		// determine the trend time series
		TimeSeriesArray inputArray = objectiveAnalyzerSet.getInputTimeSeriesArray();
		if(inputArray != null)
		{
	    	// The mean trend covers the last 120 minutes (7,200,000 ms) of input, and the output
	    	// is extended to the chart end time.
	    	TimeSeriesArray outputArray = getTrendTimeSerieArray(inputArray, "Trend", (120 * 60 * 1000), chartViewPeriod.getEndTime());
	    	if(outputArray != null)
	    	{
	    		objectiveAnalyzerSet.setOutputTimeSeriesArray(outputArray);
	       		objectiveAnalyzerSet.setMeanTrend(meanTrend);
	    	}
	    	else
	    	{
	    		handlerStatus = 1;
	    		handlerMessage = "Transformation function cannot determine the trend !";
	    	}
		}					
	}
	
	
	
    /**
     * Returns a copy of array extended to endTime in which each value is the running mean from
     * index 0 to that index. Missing or unreliable values count as meanTrend, the mean over the
     * last meanTrendPeriodMillis of input. Returns null for an empty array or when endTime is
     * before the last input time. Sets the meanTrend field as a side effect, leaving it NaN when
     * null is returned.
     */
    public TimeSeriesArray getTrendTimeSerieArray(TimeSeriesArray array, String arrayKey, long meanTrendPeriodMillis, long endTime)
    {
    	if (array == null) 
    	{ 
    		throw new IllegalArgumentException("Argument 'array' is null !"); 
    	}
    	if (arrayKey == null) 
    	{ 
    		throw new IllegalArgumentException("Argument 'arrayKey' is null !"); 
    	}
    	if (meanTrendPeriodMillis < 0) 
    	{ 
    		throw new IllegalArgumentException("Argument 'meanTrendPeriodMillis' < 0 !"); 
    	}
    	// only support for float arrays
    	if (array.isCoverage()) 
    	{ 
    		throw new IllegalArgumentException("Argument 'array' must be a float array !"); 
    	}
    	
    	// set mean trend to NaN
    	meanTrend = Float.NaN;
    	
    	// if the array is empty
    	if (array.size() < 1) return null;
    	

    	// last index of the input array
    	TimeSeriesArray inputArray = array;
    	int lastInputArrayIndex = inputArray.size() - 1;
    	// if the endTime is before the last input time
    	if (endTime < inputArray.getTime(lastInputArrayIndex)) return null;
    	
    	// determine the first and last input times
    	long firstInputTime = inputArray.getTime(0);
    	long lastInputTime = inputArray.getTime(lastInputArrayIndex);
    	
    	// determine fromIndex fromTime
    	TimeStep timeStep = inputArray.getTimeStep();
    	// For example, a last input at 12:00 with 120 minutes gives 10:00, before it is moved onto
    	// the array's time step.
    	long fromTime = lastInputTime - meanTrendPeriodMillis;
    	fromTime = timeStep.nextTime(fromTime);
		int indexFrom = inputArray.indexOfTime(fromTime);
		// When no value sits exactly at fromTime, the mean covers the whole array from index 0.
		if(indexFrom < 0) indexFrom = 0;
		// calculate mean trend over the 'meanTrendPeriodMillis' period before 'lastInputTime'
    	meanTrend = inputArray.getMeanFloatValue(indexFrom, lastInputArrayIndex - indexFrom + 1, true);

    	TimeSeriesArray outputArray = new TimeSeriesArray(new TextHeader(arrayKey), inputArray);
    	Period period = new Period(firstInputTime, endTime);
		// Times added up to endTime are filled with meanTrend, so beyond the input the running
		// mean moves toward meanTrend.
		outputArray.ensurePeriod(period, meanTrend);
    	
    	float sum;
    	// A missing or unreliable first value is replaced by meanTrend, so the running sum starts
    	// from a number.
    	if((outputArray.isMissingValue(0) == false) && outputArray.isValueReliable(0))
		{
    		sum = outputArray.getValue(0);
		}
    	else
    	{
    		sum = meanTrend;
    		outputArray.setValue(0, meanTrend);
    	}
    	
    	int count = 1;
    	// Each value is read before it is overwritten at the same index, so the sum uses the
    	// original inputs. For example, 2, 4 and a missing value with meanTrend 3 give 2, 3, 3. If
    	// meanTrend is NaN, every substituted value makes the rest NaN.
    	for (int i = 1; i < outputArray.size(); i++)
    	{
			if((outputArray.isMissingValue(i) == false) && outputArray.isValueReliable(i))
			{
				sum += outputArray.getValue(i);
			}
			else
			{
				sum += meanTrend;
			}
			count++;
			float newValue = sum / count;
			outputArray.setValue(i, newValue);
		}
        
        return outputArray;
    }


}
// EOF
