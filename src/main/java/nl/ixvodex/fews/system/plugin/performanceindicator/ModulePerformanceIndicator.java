/*
 * Builds a module performance indicator from configuration and scores calculated time series
 * against observed time series. createFromCastor copies the indicator type, the variable ids and
 * each additional criterion's value and violation flag into a PerformanceIndicatorDataSet. Each
 * assessPerformance overload that does work fetches its series from the input and output maps
 * through that data set and hands each calculated/observed pair to the private scoring method.
 * That method either compares peak series, for the peak mean square error types, or passes the
 * whole series to the IndicatorFunction chosen by the indicator type. The multi-location overload
 * pairs observed, output and calculated series per location and writes each score at time0 into
 * the matching output series.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.CriteriaComplexType;
import nl.ixvodex.fews.castor.ModulePerformanceComplexType;
import nl.ixvodex.fews.castor.types.CriteriaEnumStringType;
import nl.ixvodex.fews.castor.types.ModulePerformanceEnumStringType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdTimeSeriesUtils;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * The data set is assigned only in the constructor, so every call reads the same configuration.
 */
public class ModulePerformanceIndicator implements PerformanceIndicator {
	private PerformanceIndicatorDataSet dataSet;
	
	/**
	 * A null config is rejected with IllegalArgumentException, so any configuration reaching the
	 * data set has been checked for null.
	 */
	public static ModulePerformanceIndicator createFromCastor(ModulePerformanceComplexType config)
	                                                                                              throws IllegalArgumentException {
	
		if (config == null)
			throw new IllegalArgumentException("No valid Configuration");
	
		// Both maps are keyed by the criterion's string form; a criterion listed twice keeps its
		// last value and flag, and both maps are overwritten together, so they stay in step.
		HashMap<String, String>  additionalCriteriasValue = new HashMap<String, String>();
		HashMap<String, String>  additionalCriteriasFlag = new HashMap<String, String>();
		for (Enumeration enumeration = config.enumerateAdditionalCriteria(); enumeration.hasMoreElements();) {
			CriteriaComplexType criteriaComplexType = (CriteriaComplexType) enumeration.nextElement();
			String criteria = criteriaComplexType.getCriteria().toString();
			String value = criteriaComplexType.getValue();
			String flag = criteriaComplexType.getViolationOfCriteriaFaggedAs().toString();
			additionalCriteriasValue.put(criteria, value);
			additionalCriteriasFlag.put(criteria, flag);
		}
	
	
		PerformanceIndicatorDataSet dataSet  =  new PerformanceIndicatorDataSet(
			                                                                 config.getIndicatorType().toString(),
			                                                                 config.getCalculatedVariableId(),
			                                                                 config.getObservedVariableId(),
			                                                                 config.getOutputVariableId(),
			                                                                  additionalCriteriasValue,
			                                                                  additionalCriteriasFlag );
			                                                                  
	
		return new ModulePerformanceIndicator(dataSet);
	}

	/**
	 * Rejecting null here lets every other method use dataSet without a null check.
	 */
	public ModulePerformanceIndicator(PerformanceIndicatorDataSet dataSet) {
		if (dataSet == null)
			throw new IllegalArgumentException("No valid DataSet");
		this.dataSet = dataSet;
	}
	
	/**
	 * Any failure while looking up the series is rethrown as a WorkflowPluginException with the
	 * same message; the float score from the private method is widened to double.
	 */
	@Override
	public double assessPerformance(Map seriesIn, long time0) throws WorkflowPluginException {
		TimeSeriesArrays calcTimeSeriesArrays;
		TimeSeriesArrays obsTimeSeriesArrays;
		try {
			calcTimeSeriesArrays = dataSet.getCalculatedTimeSeriesArrays(seriesIn);
			obsTimeSeriesArrays = dataSet.getObservedTimeSeriesArrays(seriesIn);
		} catch (Exception e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		}
		TimeSeriesArray calcTimeSeriesFloatArray = calcTimeSeriesArrays.get(0);//for now only one calculated series
		TimeSeriesArray obsTimeSeriesFloatArray = obsTimeSeriesArrays.get(0);//for now only one observed series
		return assessPerformance(calcTimeSeriesFloatArray, obsTimeSeriesFloatArray);
	}

	/**
	 * In the peak path, when the observed series yields no peaks the method returns 0 without
	 * looking up or calling the indicator function; in the other path the function always receives
	 * the full series.
	 */
	private float assessPerformance(TimeSeriesArray calcTimeSeriesFloatArray, TimeSeriesArray obsTimeSeriesFloatArray)
	                                                                             throws WorkflowPluginException {
		float value;
		if (isPeakMSE()) {
			try {
				// check if maximumgap is configured, default 0.
				Float maximumGapinSeconds = Float.valueOf("0");
				if(dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.MAXIMUMGAPBETWEENPEAKSINSECONDS.toString()) != null)
					maximumGapinSeconds= Float.valueOf((String) dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.MAXIMUMGAPBETWEENPEAKSINSECONDS.toString()));
				// check if the minimum threshold is configured.
				Float thresholdValue = Float.valueOf(String.valueOf(-(Float.MIN_VALUE)));
				if(dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.PEAKTHRESHOLDVALUE.toString()) != null)
				    thresholdValue= Float.valueOf((String) dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.PEAKTHRESHOLDVALUE.toString()));

			    //find peaks in observed array
				TimeSeriesArray obsArray = new TimeSeriesArray(new TextHeader(dataSet.getObservedVariableId()), IrregularTimeStep.INSTANCE, 10);
				ThresholdTimeSeriesUtils.getPeakValues(obsTimeSeriesFloatArray, obsArray,maximumGapinSeconds.longValue(),
					                        	 thresholdValue.floatValue(), 0,
					                        	  obsTimeSeriesFloatArray.size());					
				if (obsArray.size() > 0) {
					//find peaks in calculated array
					TimeSeriesArray calcArray = new TimeSeriesArray(new TextHeader(dataSet.getCalculatedVariableId()), IrregularTimeStep.INSTANCE, 10);
					// Calculated peaks use the same gap but no threshold argument.
					ThresholdTimeSeriesUtils.getPeakValues(calcTimeSeriesFloatArray, calcArray,maximumGapinSeconds.longValue(), 0,
                      	  									calcTimeSeriesFloatArray.size());
					if(calcArray.size() <= 0) //if calcArray size is zero, use the whole calculated series. 
						calcArray = calcTimeSeriesFloatArray;
					
					//evaluate function
					IndicatorFunction  function = IndicatorFunction.instance(dataSet.getIndicatorType());
					if (function == null)
						throw new WorkflowPluginException(" Module Performance Indicator Function "+ dataSet.getIndicatorType()+ " not supported ");
					float fValue = 0;

					// The time-window criterion is passed as the function's extra argument, or 0
					// when absent.
					if(dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.TIMEWINDOWINSECONDS.toString()) != null)
						fValue = TextUtils.parseFloat((String)dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.TIMEWINDOWINSECONDS.toString()));
			    	value = function.evaluateFunction(calcArray, obsArray, fValue);
				}
				else
					return 0;
			} catch (Exception e) {
				throw new WorkflowPluginException(e.getMessage(), e);
			}
		} 
		else {
			//evaluate function
			IndicatorFunction  function = IndicatorFunction.instance(dataSet.getIndicatorType());
			if (function == null)
				throw new WorkflowPluginException(" Module Performance Indicator Function "+ dataSet.getIndicatorType()+ " not supported ");
			
			float additionalValue = 0;
			// Only a RootMeanSquareFactor function receives the minimum value; any other function
			// gets 0 as its extra argument.
			if(function instanceof RootMeanSquareFactor){ //minimumValue is only passed on for RMSF
				if(dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.MINIMUMVALUE.toString()) != null)
					additionalValue = TextUtils.parseFloat((String)dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.MINIMUMVALUE.toString()));
			}
			
			value = function.evaluateFunction(calcTimeSeriesFloatArray, obsTimeSeriesFloatArray, additionalValue);
		}
		return value;
	}

	@Override
	public double assessPerformance(Map seriesIn, ArrayList parametersIn, ArrayList locationsIn, Map seriesOut,
	                                                                     ArrayList parametersOut, ArrayList locationsOut,
	                                                                     long time0, boolean isEnsemble)
	                                                                                                    throws WorkflowPluginException {
		TimeSeriesArrays calcTimeSeriesArrays;
		TimeSeriesArrays obsTimeSeriesArrays;
		TimeSeriesArrays outTimeSeriesArrays;
		try {
			calcTimeSeriesArrays = dataSet.getCalculatedTimeSeriesArrays(seriesIn);
			obsTimeSeriesArrays = dataSet.getObservedTimeSeriesArrays(seriesIn);
			outTimeSeriesArrays = dataSet.getOutputTimeSeriesArrays(seriesOut);
		} catch (Exception e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		}


		// Stays NaN when no calculated series is scored, so an empty calculated set returns NaN.
		float value=Float.NaN;
		// The per-location path runs only with more than one output array and an output location
		// maximum above 1; otherwise control falls through to the single-output path below.
		if(outTimeSeriesArrays.size() > 1){
			// get the maximum number of locations
			int maxLocationsOut = PerformanceIndicatorUtils.getMaxLocations(locationsOut);
			int maxLocationsIn = PerformanceIndicatorUtils.getMaxLocations(locationsIn);
			
			if(maxLocationsOut > 1){
				// A single input location may feed many output locations; otherwise the maxima
				// must match, so 3 outputs with 1 input passes but 3 outputs with 2 inputs throws.
				if(maxLocationsIn > 1 && maxLocationsIn != maxLocationsOut)
					throw new WorkflowPluginException("Module Performance Indicator Function : number of Locations for output as well as for input must be the same");
	
				int iLength  = locationsOut.size();
				for(int i = 0; i < iLength; i++){
					Locations locations = (Locations)locationsOut.get(i);
		
					int m = locations.size();
					for(int j = 0; j < m; j++){
						Location location = locations.get(j);
	
						//get observed array for this location
						TimeSeriesArray obsTimeSeriesFloatArray =
							PerformanceIndicatorUtils.
								getFloatArrayPerLocation(obsTimeSeriesArrays, maxLocationsIn, location);

						//get output array for this location
						TimeSeriesArray outTimeSeriesFloatArray =
							PerformanceIndicatorUtils.
								getFloatArrayPerLocation(outTimeSeriesArrays, maxLocationsOut, location);
						//calculate values for each calculated timeseriesArray
						TimeSeriesArrays calculatedTimeSeriesArrays = 
							PerformanceIndicatorUtils.getTimeSeriesArraysPerLocation(calcTimeSeriesArrays, location);
						// Each calculated series at this location is scored against the same
						// observed series, and each score is put at time0 into this location's
						// output series.
						int iNumSeries = calculatedTimeSeriesArrays.size();
						for(int iSeries  = 0; iSeries < iNumSeries; iSeries++){
							TimeSeriesArray calcTimeSeriesFloatArray = calculatedTimeSeriesArrays.get(iSeries);
							value = assessPerformance(calcTimeSeriesFloatArray, obsTimeSeriesFloatArray);

							outTimeSeriesFloatArray.putValue(time0, value);							
						}
					}
				}				
				return value; //for now, will return only last value
			}
		}

		// Single-output path: each calculated series is scored against the first observed array
		// and written at time0 into the first output array; the returned value is the last series'
		// score.
		TimeSeriesArray outArray = outTimeSeriesArrays.get(0);
		// only the first output array is used
		int iNumSeries = calcTimeSeriesArrays.size();
		for (int iSeries = 0; iSeries < iNumSeries; iSeries++) {
			TimeSeriesArray calcTimeSeriesFloatArray = calcTimeSeriesArrays.get(iSeries);
			TimeSeriesArray obsTimeSeriesFloatArray = obsTimeSeriesArrays.get(0);
			value = assessPerformance(calcTimeSeriesFloatArray, obsTimeSeriesFloatArray);
            outArray.putValue(time0, value);
		}
		return value;
	}

	@Override
	public double assessPerformance(Map seriesIn, ArrayList parametersIn, ArrayList locationsIn,
	                                                              Map seriesOut, ArrayList parametersOut,
	                                                              ArrayList locationsOut, Period perod)
	                                                                                              throws WorkflowPluginException {

		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public void setAdditionalCriterias(String criteria, Object value, String flag) {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public String getIndicatorType() {
		return dataSet.getIndicatorType();
	}
	
	/**
	 * Either of the two peak mean square error type names, in any letter case, selects the peak
	 * path.
	 */
	private boolean isPeakMSE() {
		return dataSet.getIndicatorType().equalsIgnoreCase(ModulePerformanceEnumStringType.PEAKMEANSQUAREERROR.toString()) ||
		dataSet.getIndicatorType().equalsIgnoreCase(ModulePerformanceEnumStringType.PEAKMSE.toString()) ;
	}
	
}
