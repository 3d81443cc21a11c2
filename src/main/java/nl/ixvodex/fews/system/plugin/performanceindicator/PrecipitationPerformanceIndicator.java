/*
 * Builds a precipitation performance indicator from its Castor configuration and runs it, location
 * by location, over observed and forecast time series. createFromCastor turns the configured
 * additional criteria into two maps keyed by criterion name, one for values and one for flags. It
 * also converts the accumulation period and assessment interval, then stores everything in a
 * PerformanceIndicatorDataSet that every later call reads. The Period-based assessPerformance
 * resolves input and output locations and, for each output location, fetches the observed and
 * forecast series. It passes them to the IndicatorFunction for the configured type via the private
 * assessPerformance, and copies the resulting series into the output series. That method returns
 * NaN on every path that does not throw, so results reach the caller only through seriesOut; the
 * other two assessPerformance overloads and setAdditionalCriterias throw
 * UnsupportedOperationException.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.CriteriaComplexType;
import nl.ixvodex.fews.castor.PrecipitationPerformanceComplexType;
import nl.ixvodex.fews.castor.types.CriteriaEnumStringType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.TimeSpan;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * This class is for precipitation performance indicator
 * 
 */
public class PrecipitationPerformanceIndicator implements PerformanceIndicator {
    
	/**
	 * Shared by all instances; every debug message is guarded by isDebugEnabled, so its string is
	 * only built when debug logging is on.
	 */
	private static final Logger log = Logger.getLogger(PrecipitationPerformanceIndicator.class);
	/**
	 * Holds the indicator type, variable ids, criteria maps, accumulation period and assessment
	 * interval that every assessment reads; the public constructor rejects null, the protected one
	 * leaves it null.
	 */
	private PerformanceIndicatorDataSet dataSet;

	protected  PrecipitationPerformanceIndicator() {
		dataSet = null;
	}
	
	/**
	 * Fails fast with IllegalArgumentException on a null data set, before the debug line
	 * dereferences it.
	 */
	public PrecipitationPerformanceIndicator(PerformanceIndicatorDataSet dataSet) {
		if (dataSet == null) {
			throw new IllegalArgumentException("No valid DataSet");
		}
		this.dataSet = dataSet;
		if (log.isDebugEnabled()) {
			log.debug("performing precipitation performance indicator: "
					+ dataSet.getIndicatorType());
		}
	}

	public static PrecipitationPerformanceIndicator createFromCastor(PrecipitationPerformanceComplexType config) throws IllegalArgumentException {
		if (config == null) {
			throw new IllegalArgumentException("No valid Configuration");
		}
		
        // Both maps share the same keys; a criterion listed twice keeps only its last value and
        // flag, because HashMap.put replaces the earlier entry.
        HashMap additionalCriteriasValue = new HashMap();
        HashMap additionalCriteriasFlag = new HashMap();
		Enumeration enumeration = config.enumerateAdditionalCriteria();
        while (enumeration.hasMoreElements()) {
            CriteriaComplexType criteriaComplexType = (CriteriaComplexType) enumeration.nextElement();
            // The key is the enum's toString form, which is the form assessPerformance later looks
            // up with CriteriaEnumStringType.MINIMUMVALUE.toString().
            String criteria = criteriaComplexType.getCriteria().toString(); 
            String value = criteriaComplexType.getValue();
            String flag = criteriaComplexType.getViolationOfCriteriaFaggedAs().toString(); 
            additionalCriteriasValue.put(criteria, value);
            additionalCriteriasFlag.put(criteria, flag);
		}

        RelativePeriod accumulationPeriod ;
        try {
            accumulationPeriod = CastorUtils.createRelativePeriodFromCastor(config.getAccumulationPeriod());
        } catch (ValidationException e) {
            // The ValidationException is not attached as a cause, so only this message reaches the
            // caller.
            throw new IllegalArgumentException("Accumulation Period defined in configuration is not valid");
        }
        
        // Passed on unchanged as the data set's assessment interval.
        long assessmentInternal = CastorUtils.createTimeSpanFromCastor(config.getAssessmentInterval());
		PerformanceIndicatorDataSet dataSet = new PerformanceIndicatorDataSet(
				config.getIndicatorType().toString(),
				config.getForecastVariableId(), 
				config.getObservedVariableId(), 
				config.getOutputVariableId(), 
				additionalCriteriasValue, 
				additionalCriteriasFlag, 
				accumulationPeriod, assessmentInternal);
		return new PrecipitationPerformanceIndicator(dataSet);
	}

    
	// -------------------------------------------------------------------------
	/** Not Implemented **/	
	@Override
	public double assessPerformance(Map seriesIn, long time0) throws WorkflowPluginException {
		throw new UnsupportedOperationException("Not implemented");
	}

	 /** Not Implemented **/	
	@Override
	public double assessPerformance(Map seriesIn, ArrayList parametersIn, ArrayList locationsIn, Map seriesOut, ArrayList parametersOut,
            ArrayList locationsOut, long time0, boolean isEnsemble) throws WorkflowPluginException {
		throw new UnsupportedOperationException("Not implemented");
	}
	
	 /**
	  * Assesses the performance for each output location and writes the
	  * results to the output series; always returns NaN
	  */
	@Override
	public double assessPerformance(Map seriesIn, ArrayList parametersIn, ArrayList locationsIn, Map seriesOut, ArrayList parametersOut, 
            ArrayList locationsOut, Period period) throws WorkflowPluginException {
		
	    Location[] locationOut = PerformanceIndicatorUtils.getLocations(locationsOut);
        Location[] locationIn = PerformanceIndicatorUtils.getLocations(locationsIn);
        
        // the loop is run for each output location; a single input location is shared by all of them
        if (locationIn.length > 1 && locationIn.length != locationOut.length) {
            // Example: one input location with three output locations passes and is shared; three
            // and three pass; two inputs with three outputs land here.
            throw new WorkflowPluginException("Precipitation Indicator Function : number of input and output locations must be the same");
        }
        
        // get the TimeSeries Array Objects from Map..
        
		TimeSeriesArrays calcTimeSeriesArrays, obsTimeSeriesArrays, outTimeSeriesArrays;
		// Any failure while looking up the three series maps is rethrown as a
		// WorkflowPluginException that keeps the original as its cause.
		try {
			calcTimeSeriesArrays = dataSet.getCalculatedTimeSeriesArrays(seriesIn);
			obsTimeSeriesArrays = dataSet.getObservedTimeSeriesArrays(seriesIn);
			outTimeSeriesArrays = dataSet.getOutputTimeSeriesArrays(seriesOut);
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
		
		TimeSeriesArray obsTimeSeriesFloatArray, outTimeSeriesFloatArray;
        if (log.isDebugEnabled()) {
			log.debug("number of Locations: " + locationOut.length);
		}
        if (log.isDebugEnabled()) {
			log.debug("assessment Interval of: "
					+ new TimeSpan(dataSet.getAssessmentInterval(), TimeUnit.HOUR));
		}
        if (log.isDebugEnabled()) {
			log.debug("accumulated Period of: "
					+ dataSet.getAccumulationPeriod());
        }
		
		// Only feeds the closing debug message; it ends as the largest result size seen over all
		// locations.
		int maxTimes = 0;
        int iLength = locationOut.length;
        
		for (int i = 0; i < iLength; i++) {
		    
		    Location location = locationOut[i];
			obsTimeSeriesFloatArray = PerformanceIndicatorUtils
					.getFloatArrayPerLocation(obsTimeSeriesArrays, locationIn.length, location);
			
			// A missing or empty observed series ends the whole run with NaN; output for earlier
			// locations has already been written, and later locations are not assessed.
			if (obsTimeSeriesFloatArray == null || obsTimeSeriesFloatArray.size() == 0) {
				if (log.isDebugEnabled()) {
				    log.debug("reference series not found for Location: "
	                        + location);
				}
				return Double.NaN;
			}
			TimeSeriesArrays calculatedTimeSeriesArrays = 
			        PerformanceIndicatorUtils.getTimeSeriesArraysPerLocation(calcTimeSeriesArrays, location);
			// The same early return applies when no forecast series exists for this location.
			if (calculatedTimeSeriesArrays.size() == 0) {
				if (log.isDebugEnabled()) {
				    log.debug("forecast series not found for LocationL "
	                        + location);
				}
				return Double.NaN;
			}
			
			outTimeSeriesFloatArray = PerformanceIndicatorUtils.getFloatArrayPerLocation(outTimeSeriesArrays, locationOut.length, location);
			
			// assess performance for each location....
			TimeSeriesArray outArray = assessPerformance(calculatedTimeSeriesArrays, obsTimeSeriesFloatArray, period);
			
			// set value to TimeSeriesArrayInputAndOutput
			setValuetoOutputTimeSeries(outArray, outTimeSeriesFloatArray);
			// Example: result sizes 24, 48 and 12 leave maxTimes at 48.
			if(outArray.size() > maxTimes) {
			    maxTimes = outArray.size();
			}
			// end of assessment for each location
		}// end of complete location assessment
        if (log.isDebugEnabled()) {
            log.debug("completed precipitation performance indicator:  "
                    + dataSet.getIndicatorType() 
                    + " with output written to "
                    + dataSet.getOutputVariableId()
                    + " for maximum number of Times =  "
                    + maxTimes);
        }
        // Results were written into seriesOut inside the loop; the return value carries nothing.
        return Double.NaN;
	}
	
	/*
	 * This method is to evaluate Performance of Precipitation Performance Indicator..
	 */
	private TimeSeriesArray assessPerformance(TimeSeriesArrays calcTimeSeriesArrays,
            TimeSeriesArray obsTimeSeriesFloatArray, Period period) throws WorkflowPluginException {
		// get performance indicator function
		IndicatorFunction function = IndicatorFunction.instance(dataSet.getIndicatorType());
		// An indicator type that IndicatorFunction.instance does not recognise yields null and is
		// reported here instead of failing later.
		if (function == null) {
			throw new WorkflowPluginException(" Performance Indicator Function "  
					+ dataSet.getIndicatorType() 
					+ " not supported ");
		}
		
        // This default floor is passed to every function; only for RootMeanSquareFactor can the
        // MINIMUMVALUE criterion replace it, so zero amounts there are raised to the floor before
        // a logarithm is taken.
        float additionalValue = 0.01F;
        if (function instanceof RootMeanSquareFactor) {
            String tmpVal = (String)dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.MINIMUMVALUE.toString());
            if(tmpVal != null) {
                additionalValue = TextUtils.parseFloat(tmpVal);
            }
        } 
        
		// evaluate performance for calculated array with observed array and store it in local array object
		 TimeSeriesArray outArray = function.evaluatePrecipitationPerformanceFunction(
				 calcTimeSeriesArrays, 
				 obsTimeSeriesFloatArray,
				 dataSet.getAccumulationPeriod(),
				 dataSet.getAssessmentInterval(), period, additionalValue);
		 // A null result from the function is turned into an exception, so callers always get a
		 // non-null series.
		 if(outArray == null) {
		     throw new WorkflowPluginException(" Precipitation Performamnce Indicator Failed due to invalid timeSeries");
		 }
		 return outArray;
	}
	
	/**
	 * Copies each time of the result into the output series; a regular output series only accepts
	 * times for which indexOfTime returns a non-negative index, while an irregular one takes every
	 * time. Example: an hourly output series with a result at a time its index cannot find skips
	 * that value.
	 */
	private void setValuetoOutputTimeSeries(TimeSeriesArray outArray,
			TimeSeriesArray outTimeSeriesFloatArray) {
		
		int iTimes = outArray.size();
		for(int iTime=0; iTime < iTimes; iTime++) {
		    long time = outArray.getTime(iTime);
		    
		    if(outTimeSeriesFloatArray.getTimeStep().isRegular()) {
		        int indexTime = outTimeSeriesFloatArray.indexOfTime(time);
		        if(indexTime >= 0) {
		            outTimeSeriesFloatArray.putValue(time, outArray.getValue(iTime));
	            }
		    } else {
		        outTimeSeriesFloatArray.putValue(time, outArray.getValue(iTime));
		    }
		}
	}
	

	/** Not Implemented **/	
    @Override
    public void setAdditionalCriterias(String criteria, Object value,
            String flag) {
	    throw new UnsupportedOperationException("Not implemented");
    }

	/**
	 * Reads the type from the data set, so it needs the public constructor or createFromCastor to
	 * have run.
	 */
	@Override
	public String getIndicatorType() {
        return dataSet.getIndicatorType();
    }


}
