package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import nl.ixvodex.fews.castor.ObjectiveAnalyzerSetComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Holds one configured objective analyzer set with its resolved time series sets and arrays, the
 * current and what-if targets, and the outcome of its last read or write. Every read and write
 * clears status, message and exception first, so they describe only the most recent call.
 */
public class ObjectiveAnalyzerSet 
{
	
	// *************************************************************************************
    // Fields
    // *************************************************************************************
    
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    private ObjectiveAnalyzerSetComplexType set;
    // variables
    private VariableComplexType inputVariable = null;
    private VariableComplexType peakVariable = null;
    private VariableComplexType targetVariable = null;
    // Fewsobjects
    private TimeSeriesSet inputTimeSeriesSet = null;
    private TimeSeriesSet peakTimeSeriesSet = null;
    private TimeSeriesSet targetTimeSeriesSet = null;
    // Data
    private TimeSeriesArray inputTimeSeriesArray = null;
    private TimeSeriesArray peakTimeSeriesArray = null;
    private TimeSeriesArray outputTimeSeriesArray = null;
    private TimeSeriesArray targetTimeSeriesArray = null;
	
    /**
     * Set only by saveWaterDayTarget. Reset when targets are read and after every write attempt,
     * so it marks in-memory target values that have not been written yet.
     */
    private boolean targetChanged = false;
    
    /**
     * Starts as the configured target content. setWaterDayTarget may replace it with the stored
     * value for one day.
     */
    private float target = 0.0f;
    
    private float whatif = 0.0f;
    
    // last determined mean trend
    private float meanTrend = Float.NaN;
    
    private long peakInfluencePeriodBefore = 0;
    private long peakInfluencePeriodAfter = 0;
    
    /**
     * True only after a target array was read successfully. Any failed or empty read sets it back
     * to false.
     */
    private boolean canSaveTargets = false;
    
    // 0 = none, 1 = warning, 2 = error
    private int status = 0;
    private String message = "";
    private String exception = "";
    

    // *************************************************************************************
    // Construction
    // *************************************************************************************
    
    public ObjectiveAnalyzerSet(ObjectiveAnalyzerSetComplexType set) 
    {
    	// check arguments
        if (set == null) 
        { 
        	// Every property reads through set, so a null set is rejected here rather than on
        	// first use.
        	throw new IllegalArgumentException("Argument 'set' is null."); 
        }
        
        // store set
        this.set = set;
        
        // initialise target with target value
        target = set.getTarget().getContent();
    }

	// *************************************************************************************
    // Properties
    // *************************************************************************************
    
    @Override
    public String toString() 
    {
        return  set.getName();
    }
    
    public String getName()
    {
    	return set.getName();
    }
    
    public float getMeanTrend() 
    {
		return meanTrend;
	}
    
    public void setMeanTrend(float meanTrend) 
    {
		this.meanTrend = meanTrend;
	}
    
    public boolean canSaveTargets()
    {
    	return canSaveTargets;
    }
    
    public String getWorkflowDescriptorId()
    {
    	return set.getWorkflowDescriptorId();
    }

	public VariableComplexType getInputVariable() 
	{
		return inputVariable;
	}

	public void setInputVariable(VariableComplexType inputVariable) 
	{
		this.inputVariable = inputVariable;
	}

	public VariableComplexType getPeakVariable() 
	{
		return peakVariable;
	}

	public VariableComplexType getTargetVariable() 
	{
		return targetVariable;
	}
	
	public void setPeakVariable(VariableComplexType peakVariable) 
	{
		this.peakVariable = peakVariable;
	}
	
	public void setTargetVariable(VariableComplexType targetVariable) 
	{
		this.targetVariable = targetVariable;
	}

	public TimeSeriesArray getInputTimeSeriesArray() 
	{
		return inputTimeSeriesArray;
	}
	
	public TimeSeriesArray getTargetTimeSeriesArray() 
	{
		return targetTimeSeriesArray;
	}

	public void setInputTimeSeriesArray(TimeSeriesArray inputTimeSeriesArray) 
	{
		this.inputTimeSeriesArray = inputTimeSeriesArray;
	}
	
	public void setTargetTimeSeriesArray(TimeSeriesArray targetTimeSeriesArray) 
	{
		this.targetTimeSeriesArray = targetTimeSeriesArray;
	}
	
	public TimeSeriesArray getOutputTimeSeriesArray() 
	{
		return outputTimeSeriesArray;
	}

	public void setOutputTimeSeriesArray(TimeSeriesArray outputTimeSeriesArray) 
	{
		this.outputTimeSeriesArray = outputTimeSeriesArray;
	}

	public TimeSeriesArray getPeakTimeSeriesArray() 
	{
		return peakTimeSeriesArray;
	}

	public void setPeakTimeSeriesArray(TimeSeriesArray peakTimeSeriesArray) 
	{
		this.peakTimeSeriesArray = peakTimeSeriesArray;
	}
	
	public long getPeakInfluencePeriodBefore() 
	{
		return peakInfluencePeriodBefore;
	}

	public void setPeakInfluencePeriodBefore(long peakInfluencePeriodBefore) 
	{
		this.peakInfluencePeriodBefore = peakInfluencePeriodBefore;
	}

	public long getPeakInfluencePeriodAfter() 
	{
		return peakInfluencePeriodAfter;
	}

	public void setPeakInfluencePeriodAfter(long peakInfluencePeriodAfter) 
	{
		this.peakInfluencePeriodAfter = peakInfluencePeriodAfter;
	}
	
	public TimeSeriesSet getInputTimeSeriesSet() 
	{
		return inputTimeSeriesSet;
	}
	
	public void setInputTimeSeriesSet(TimeSeriesSet inputTimeSeriesSet) 
	{
		this.inputTimeSeriesSet = inputTimeSeriesSet;
	}
	
	public TimeSeriesSet getPeakTimeSeriesSet() 
	{
		return peakTimeSeriesSet;
	}

	public void setPeakTimeSeriesSet(TimeSeriesSet peakTimeSeriesSet) 
	{
		this.peakTimeSeriesSet = peakTimeSeriesSet;
	}
	
	
	public TimeSeriesSet getTargetTimeSeriesSet() 
	{
		return targetTimeSeriesSet;
	}

	public void setTargetTimeSeriesSet(TimeSeriesSet targetTimeSeriesSet) 
	{
		this.targetTimeSeriesSet = targetTimeSeriesSet;
	}

	/**
     * Sets the target to the time series value at 00:00 of the given day,
     * or to the configured target value if there is none
     */
	public void setWaterDayTarget(long time)
	{
		// the value as configured in the XML config file
		target = set.getTarget().getContent();
		// The TimeSeriesArray can have an specific value at 00:00, which overrules the XML config value 
		if(targetTimeSeriesArray != null)
		{
			// always aline to whole day (00:00)
			long dayInMillis = ObjectiveAnalyzerUtil.timeToWholeDay(time);
			// Only an entry exactly at the aligned 00:00 time counts. A negative index leaves the
			// configured value in place.
			int indx = targetTimeSeriesArray.indexOfTime(dayInMillis);
			// if a value is found for 00:00 overrule local config value with it
			if(indx > -1)
			{
				float value = targetTimeSeriesArray.getValue(indx);
				// A missing (NaN) stored value also keeps the configured target, so a blank day
				// never turns the target into NaN.
				if(Float.isNaN(value) == false)
				{
					target = value;
				}
			}
		}
	}
	
	/**
     * Sets the time series value at 00:00 to the target
     * It only is geset on the in-memory TimeSeriesArray (targetTimeSeriesArray.putvalue),
     * the save to the database has to be done with a call to method 'writeTargetTimeSeriesArray'. 
     */
	public void saveWaterDayTarget(long time)
	{
		if(targetTimeSeriesArray != null)
		{
			// always aline to whole day (00:00)
			long dayInMillis = ObjectiveAnalyzerUtil.timeToWholeDay(time);
			// With no target array this method does nothing and targetChanged keeps its previous
			// value.
			targetTimeSeriesArray.putValue(dayInMillis, target);
			targetChanged = true;
		}
	}
	
	public boolean isTargetChanged()
	{
		return targetChanged;
	}

	public float getTarget() 
	{
		return target;
	}

	public void setTarget(float target) 
	{
		this.target = target;
	}
	
	public float getTargetLimitDown() 
	{
		if(set.getTarget().hasLimitDown())
		{
			return set.getTarget().getLimitDown();
		}
		else 
		{
			// Without a configured lower limit 0 is returned, so callers see an absent limit and a
			// limit of 0 the same way.
			return 0;
		}
	}
	
	public float getTargetLimitUp() 
	{
		if(set.getTarget().hasLimitUp())
		{
			return set.getTarget().getLimitUp();
		}
		else 
		{
			// Same as the lower limit: an absent upper limit reads as 0.
			return 0;
		}
	}

	public float getWhatif() 
	{
		return whatif;
	}
	
	public void setWhatif(float whatif) 
	{
		this.whatif = whatif;
	}
	
	public int getLastStatus() 
	{
		return status;
	}
	
	public String getLastMessage() 
	{
		return message;
	}
	
	public String getLastException() 
	{
		return exception;
	}
	
    /**
     * Clears the status, message and exception
     */
    public void clearMessages() 
    {
    	status = 0;
    	message = "";
    	exception = "";
    }
    
    // *************************************************************************************
    // Methods
    // *************************************************************************************
    
    /**
     * Reads the target timeseries for this set from the given data store. If no timeseries is 
     * found or there is an exception this is communicated back through status, message and exception.  
     */
	public void readTargetTimeSeriesArray(long systemTime, int numDaysHistoricalMode, 
    		DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor)
	{
		// by default target timeserie cannot be saved back to the database 
		canSaveTargets = false;
		// initialise target change flag
		targetChanged = false;
		
		// clear result
		clearMessages();
		// Clearing first means that after any failed or empty read the getter returns null, not
		// the array from an earlier read.
		setTargetTimeSeriesArray(null);
		
		// only read if a target timeserie has been configured
		if(targetTimeSeriesSet != null)
		{
			// read the period of 'numDaysHistoricalMode' days before the system time
			RelativePeriod relativePeriod = new RelativePeriod(-numDaysHistoricalMode * 24L * 60 * 60 * 1000, 0);
			
			TimeSeriesArrays timeSeriesArrays = null;
	
			try
			{
				TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, systemTime);
				// The view runs from numDaysHistoricalMode days before systemTime up to
				// systemTime. With 3 days that is an offset of -259,200,000 ms to 0; the 24L keeps
				// the product in long arithmetic.
				timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(systemTime));
				timeSeriesView.setOverruleViewPeriodAlways(true);
				timeSeriesArrays = timeSeriesView.read(targetTimeSeriesSet);
			}
			catch (DataStoreException e) 
			{
				status = 2;
				message = "Error while reading target timeserie from dataStore for " + ObjectiveAnalyzerUtil.getTimeSeriesSetInfo(targetTimeSeriesSet);
			    exception = e.getMessage();
			}
			
			// if there was no exception while reading, check if timeseriearray is found
			if(status == 0)
			{
			    // timeSeriesArrays is non-null here because status can only still be 0 if the read
			    // in the try block completed. clearMessages above guarantees status started at 0.
			    if (timeSeriesArrays.size() > 0)
			    {
			    	// Only the first returned array is used; any further arrays for the set are
			    	// ignored.
			    	TimeSeriesArray inputArray = timeSeriesArrays.get(0);
			    	setTargetTimeSeriesArray(inputArray);
			    	// target timeserie is found and can thus be saved back to the database
			    	canSaveTargets = true;
			    }
			    else
			    {	
			    	// An empty result is a warning (1), not an error, and canSaveTargets stays
			    	// false, so the targets cannot be written back.
			    	status = 1;
			    	message = "No target timeserie found for " + ObjectiveAnalyzerUtil.getTimeSeriesSetInfo(targetTimeSeriesSet);
			    }
			}
		}    
    }
	
	/**
     * Write the target timeseries for this set to the given data store. If there is an exception 
     * this is communicated back through status, message and exception.  
     */
	public void writeTargetTimeSeriesArray(long systemTime, int numDaysHistoricalMode, 
    		DataStore dataStore, SystemActivityDescriptor systemActivityDescriptor)
	{	
		// clear result
		clearMessages();
		
		// only write if a target timeserie has been configured
		if(targetTimeSeriesSet != null)
		{
			// view period of 'numDaysHistoricalMode' days before the system time
			RelativePeriod relativePeriod = new RelativePeriod(-numDaysHistoricalMode * 24L * 60 * 60 * 1000, 0);
			
			try
			{
				TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, systemTime);
				timeSeriesView.setOverrulingViewPeriod(relativePeriod.getPeriod(systemTime));
				timeSeriesView.setOverruleViewPeriodAlways(true);
				timeSeriesView.setValidationEventLogged(true);

				// Uses the same view period as the read and writes the whole in-memory target
				// array, including values put by saveWaterDayTarget.
				timeSeriesView.write(targetTimeSeriesArray);
			}
			catch (DataStoreException e) 
			{
				status = 2;
				message = "Error while writing timeserie in dataStore for " + ObjectiveAnalyzerUtil.getTimeSeriesSetInfo(targetTimeSeriesSet);
			    exception = e.getMessage();
			}
		}
		// no outstanding changes are kept after a write attempt
		targetChanged = false;
	}
}
// EOF
