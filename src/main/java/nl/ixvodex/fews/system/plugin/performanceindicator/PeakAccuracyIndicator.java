/*
 * Builds a peak accuracy indicator from configuration and runs it once per output location.
 * createFromCastor turns the configured criteria into two maps keyed by criterion name, one for
 * values and one for violation flags. It also turns the selected peaks into parallel lists of
 * output variable ids and peak numbers, all held in one PerformanceIndicatorDataSet. The
 * eight-argument assessPerformance reads the calculated, observed and reference series from the
 * input map, picks the series for each output location and hands them to the IndicatorFunction
 * named by the indicator type. It then writes the value for each selected peak into that peak's
 * output series at time0. The other two assessPerformance overloads throw
 * UnsupportedOperationException.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.CriteriaComplexType;
import nl.ixvodex.fews.castor.PeaksAccuracyComplexType;
import nl.ixvodex.fews.castor.SelectPeakComplexType;
import nl.ixvodex.fews.castor.SelectPeaksComplexType;
import nl.ixvodex.fews.castor.types.CriteriaEnumStringType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdTimeSeriesUtils;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class PeakAccuracyIndicator implements PerformanceIndicator
{
    private static final Logger log = Logger.getLogger(PeakAccuracyIndicator.class);

	// Indicator Dataset
	private PerformanceIndicatorDataSet dataSet;
	
	
    /**
     * Leaves dataSet null; only the public constructor assigns it, and every assessment and
     * getIndicatorType read it.
     */
    protected PeakAccuracyIndicator()
    {
        dataSet = null;
    }

    /**
     * Rejecting null here means later dataSet calls always have a target when this constructor was
     * used.
     */
    public PeakAccuracyIndicator(PerformanceIndicatorDataSet dataSet)
    {
        if ( dataSet == null )
            throw new IllegalArgumentException("No valid DataSet");

        this.dataSet = dataSet;
    }

	// Create the performance indicator configuration from the castor class
	public static PeakAccuracyIndicator createFromCastor(PeaksAccuracyComplexType config ) throws IllegalArgumentException {
		if ( config == null )
            throw new IllegalArgumentException("No valid Configuration");

        //get additional criterias flag and value configuration
		HashMap additionalCriteriasValue = new HashMap();
		HashMap additionalCriteriasFlag = new HashMap();
		// Each criterion carries a value string and a violation flag; both go into separate maps
		// under the same key.
		Enumeration enumeration = config.enumerateAdditionalCriteria();
		while (enumeration.hasMoreElements())
		{
			CriteriaComplexType criteriaComplexType = (CriteriaComplexType) enumeration.nextElement();
			String criteria = criteriaComplexType.getCriteria().toString();
			String value = criteriaComplexType.getValue();
			String flag = criteriaComplexType.getViolationOfCriteriaFaggedAs().toString();

            // Keys are the criterion enum's string form, so a criterion listed twice keeps only
            // its last value and flag, because put overwrites.
            additionalCriteriasValue.put(criteria, value);
            additionalCriteriasFlag.put(criteria, flag);
		}
		
		//Output Variables and Variable Ids when specified
		//populate output variables and their peak id
		ArrayList variableList = null;
		ArrayList selectPeakList = null;
		// Both lists stay null when selectPeaks is absent. Otherwise they are filled in step, so
		// index i of each refers to the same selectPeak entry.
		if (config.getSelectPeaks() != null)
		{
			variableList = new ArrayList();
			selectPeakList = new ArrayList();
			
			SelectPeaksComplexType selectPeaksComplexType = config.getSelectPeaks();
			
			Enumeration enumeration1 = selectPeaksComplexType.enumerateSelectPeak();
			while (enumeration1.hasMoreElements())
			{
				SelectPeakComplexType selectPeakComplexType = (SelectPeakComplexType) enumeration1.nextElement();
				String variableId =  selectPeakComplexType.getOutputVariableId();
				// An entry without an output variable id still adds an empty string, keeping
				// variableList the same length as selectPeakList.
				if (variableId != null)
					variableList.add(variableId);
				else
					variableList.add("");
				selectPeakList.add(new Integer(selectPeakComplexType.getPeak()));
			}
			
		}
		
		String outputVariableId = null;
		if (config.getOutputVariableId() != null)
			outputVariableId = config.getOutputVariableId();
		
		PerformanceIndicatorDataSet dataSet = new PerformanceIndicatorDataSet(
                config.getIndicatorType().toString() ,
               config.getCalculatedVariableId(),
               config.getObservedVariableId(),
               config.getReferenceVariableId(),
               outputVariableId,
               additionalCriteriasValue,
               additionalCriteriasFlag,
               selectPeakList,
               variableList);

		return new PeakAccuracyIndicator(dataSet);
	}
	

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.plugin.performanceindicator.PerformanceIndicator#assessPerformance(java.util.Map, long)
	 */
	public double assessPerformance(Map seriesIn, long time0) throws WorkflowPluginException 
	{
        throw new UnsupportedOperationException("Not implemented");
	}


	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.plugin.performanceindicator.PerformanceIndicator#assessPerformance(java.util.Map, java.util.ArrayList, java.util.ArrayList, java.util.Map, java.util.ArrayList, java.util.ArrayList, long, boolean)
	 */
	public double assessPerformance(
		   Map seriesIn, ArrayList parametersIn, ArrayList locationsIn,
		   Map seriesOut, ArrayList parametersOut, ArrayList locationsOut,
		   long time0, boolean isEnsemble) throws WorkflowPluginException {
		//check input/output locations
		Location[] locationOut = PerformanceIndicatorUtils.getLocations(locationsOut);
		// Both arrays are built from the raw location lists before any series is read.
		Location[] locationIn = PerformanceIndicatorUtils.getLocations(locationsIn);
		
		// One input location is accepted for any number of output locations; with more, the counts
		// must be equal. Example: 1 input and 3 outputs passes; 2 inputs and 3 outputs throws.
		if (locationIn.length > 1 && locationIn.length != locationOut.length) {
			throw new WorkflowPluginException("Peak Accuracy Indicator Function : number of Locations for output as well as for input must be the same");
		}
		
		//check for calculated, observed and/or reference Time Series Arrays
		TimeSeriesArrays calcTimeSeriesArrays, obsTimeSeriesArrays, refTimeSeriesArrays;
		// Any exception from the three data set lookups is rethrown as WorkflowPluginException,
		// keeping its message and cause.
		try {
			calcTimeSeriesArrays = dataSet.getCalculatedTimeSeriesArrays(seriesIn);
			obsTimeSeriesArrays = dataSet.getObservedTimeSeriesArrays(seriesIn);
			refTimeSeriesArrays = dataSet.getReferenceTimeSeriesArrays(seriesIn);
		} catch (Exception e) {
			throw new WorkflowPluginException(e.getMessage(),e);
		}

		//determine the dataset specified time Window value for lead time in seconds
		long lngValue = -1; // represents no valid value
		// lngValue is half the window, in seconds. A configured TIMEWINDOWINSECONDS of 3600 gives
		// 1800, and 3601 also gives 1800 by integer division. A non-numeric value makes
		// Long.valueOf throw NumberFormatException.
		if (dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.TIMEWINDOWINSECONDS.toString()) != null)
		{
			//specified value takes preference
			lngValue = Long.valueOf((String) dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.TIMEWINDOWINSECONDS.toString())).longValue();
			lngValue = lngValue/2; // specified value representation is /2
		}
		else
		{
			//try then and use the first Series time step
			TimeStep timeStep = obsTimeSeriesArrays.get(0).getHeader().getTimeStep(); 
			if (timeStep.isEquidistantMillis()) {
				lngValue = timeStep.getStepMillis() / 1000;
			}
		}

		
		if (log.isDebugEnabled()) {
			log.debug("number of Locations: " + locationOut.length);
		}
		
		// check for peak id output series if specified within the output indicator
		TimeSeriesArrays peaksTimeSeriesArrays[] = null; 
		// Output series for the selected peaks are fetched once, before the location loop, with
		// one TimeSeriesArrays per peak index. Without peaks or per-id output,
		// peaksTimeSeriesArrays stays null.
		if (dataSet.isPeaksAvailable() && dataSet.isOutputperIdAvailable())
		{
			try {
				peaksTimeSeriesArrays = new TimeSeriesArrays[dataSet.nrPeaks()];
				for (int iVar = 0, iNumVariables = dataSet.nrPeaks(); iVar < iNumVariables; iVar++) {
					peaksTimeSeriesArrays[iVar]  = dataSet.getTimeSeriesArraysperId(seriesOut, iVar);
				}
			} catch (Exception e) {
				throw new WorkflowPluginException(e.getMessage(),e);
			}
		}
		
		//perform the peak accuracy for each location
		for (Location location : locationOut)
		{
			//get the forecast/calculated, observed and reference time series arrays for the specific location
			TimeSeriesArrays calculatedTimeSeriesArrays = PerformanceIndicatorUtils.getTimeSeriesArraysPerLocation(calcTimeSeriesArrays,location);
			// A location missing forecast, observed or reference data ends the whole call with
			// NaN. Locations handled earlier in the loop already had their output written.
			if (calculatedTimeSeriesArrays.size() == 0)
			{
				if (log.isDebugEnabled()) {
					log.debug("forecast series not found for Location " + location);
				}
				return Float.NaN;
			}
			TimeSeriesArray observedTimeSeriesFloatArray = PerformanceIndicatorUtils.getFloatArrayPerLocation(obsTimeSeriesArrays,locationIn.length,location);
			if (observedTimeSeriesFloatArray == null || observedTimeSeriesFloatArray.size() == 0)
			{
				if (log.isDebugEnabled()) {
					log.debug("observed series not found for Location " + location);
				}
				return Float.NaN;
			}
			TimeSeriesArray referenceTimeSeriesFloatArray = PerformanceIndicatorUtils.getFloatArrayPerLocation(refTimeSeriesArrays,locationIn.length,location);
			if (referenceTimeSeriesFloatArray == null || referenceTimeSeriesFloatArray.size() == 0)
			{
				if (log.isDebugEnabled()) {
					log.debug("reference series not found for Location " + location);
				}
				return Float.NaN;
			}
			if (log.isDebugEnabled()) {
				log.debug("performing peak accuracy for Location " + location);
			}

			//evaluate peak accuracy for each location
			TimeSeriesArray outArray = assessPerformance(calculatedTimeSeriesArrays,observedTimeSeriesFloatArray,referenceTimeSeriesFloatArray,lngValue);
			
			// For each selected peak, this picks that peak's output series for the current
			// location, then copies the matching values from outArray at time0.
			if (dataSet.isPeaksAvailable() && dataSet.isOutputperIdAvailable())
			{
				TimeSeriesArray timeSeriesFloatArrays[] = new TimeSeriesArray[dataSet.nrPeaks()]; 
				for (int iVar = 0, iNumVariables = dataSet.nrPeaks(); iVar < iNumVariables; iVar++) {
					if (peaksTimeSeriesArrays != null)
						timeSeriesFloatArrays[iVar]  = PerformanceIndicatorUtils.getFloatArrayPerLocation(peaksTimeSeriesArrays[iVar],locationOut.length,location);
				}
				setValuetoOutputTimeSeriesperIntId(outArray,timeSeriesFloatArrays,time0);
			}
		}
		
		//series output are updated when available from the setValuetoOutputTimeSeriesperIntId call above
		//returning NaN just denotes that output time series were supplied
		return Float.NaN;
	}


	public double assessPerformance(Map seriesIn, ArrayList parametersIn, ArrayList locationsIn,
			Map seriesOut, ArrayList parametersOut, ArrayList locationsOut, Period perod)
			throws WorkflowPluginException {
        throw new UnsupportedOperationException("Not implemented");
	}

	//write the value of each selected peak id to its output series at time0
	private void setValuetoOutputTimeSeriesperIntId(TimeSeriesArray outputArray,TimeSeriesArray timeSeriesFloatArrays[],long time0)
	{
		// Peak ids are 1-based positions in outputArray: id 1 reads index 0, and id 3 needs at
		// least 3 values. An id of 0 or less, or one above the output size, is skipped, leaving
		// that series unwritten at time0.
		for (int iVar = 0, iNumVariables = dataSet.nrPeaks(); iVar < iNumVariables; iVar++) {
			Integer intId = dataSet.getIntId(iVar);
			if (outputArray.size() >= intId.intValue())
			{
				int index = intId.intValue()-1;
				if (index >= 0)
				{
					float value = outputArray.getValue(index);
					timeSeriesFloatArrays[iVar].putValue(time0,value);
				}
			}
		}	
	}

	//function to serve as central interface
	private TimeSeriesArray assessPerformance(TimeSeriesArrays calculatedTimeSeriesArrays, TimeSeriesArray observedTimeSeriesFloatArray, TimeSeriesArray referenceTimeSeriesFloatArray,float lngValue) throws WorkflowPluginException
	{
		// The function class is chosen from the indicator type string; an unrecognised type yields
		// null and a WorkflowPluginException.
		IndicatorFunction function = IndicatorFunction.instance(dataSet.getIndicatorType());
		if (function == null)
			throw new WorkflowPluginException("Peak Accuracy Indicator Function " + dataSet.getIndicatorType() + " not supported ");
			
		// 0.01 is passed unless the function is a RootMeanSquareFactor with a configured
		// MINIMUMVALUE, which then replaces it; every other function receives 0.01.
		float additionalCriteria = 0.01f; //default
		if (function instanceof RootMeanSquareFactor)
		{
			if (dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.MINIMUMVALUE.toString()) != null)
	            additionalCriteria = TextUtils.parseFloat((String) dataSet.getAdditionalCriteriasValue(CriteriaEnumStringType.MINIMUMVALUE.toString()));
		}
        // The configured peak ids list is handed over whole, so the function decides which peaks
        // appear in the returned series.
        return function.evaluatePeakAccuracyFunction(calculatedTimeSeriesArrays, observedTimeSeriesFloatArray,
                referenceTimeSeriesFloatArray, dataSet.getIntIds(), additionalCriteria);
	}

	//return the peak values for the time of peaks in time series
	private TimeSeriesArrays getPeakTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, long certainGap)
	{
		// For each input series, peaks are collected into a new irregular series with initial
		// capacity 10. ThresholdTimeSeriesUtils.getPeakValues scans the full index range, with
		// certainGap passed through. Series whose peaks are all unreliable are dropped, so the
		// result can hold fewer series than the input.
		TimeSeriesArrays peakTimeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class,0);
		int nSeries = timeSeriesArrays.size();
		for(int iSeries = 0; iSeries < nSeries; iSeries++)
		{
			TimeSeriesArray seriesFloatArray = timeSeriesArrays.get(iSeries);
			TimeSeriesArray peaksFloatArray = new TimeSeriesArray(seriesFloatArray.getHeader(), IrregularTimeStep.INSTANCE, 10);
			ThresholdTimeSeriesUtils.getPeakValues(seriesFloatArray,peaksFloatArray,certainGap,0,seriesFloatArray.size());
			if(!peaksFloatArray.isEveryValueUnreliable()) peakTimeSeriesArrays.add(peaksFloatArray);
		}
		return peakTimeSeriesArrays;
	}

	
	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.plugin.performanceindicator.PerformanceIndicator#setAdditionalCriterias(java.lang.String, java.lang.Object, java.lang.String)
	 */
	public void setAdditionalCriterias(String criteria, Object value, String flag) {
        // No additional criterias for this indicator
	}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.plugin.performanceindicator.PerformanceIndicator#getIndicatorType()
	 */
	public String getIndicatorType() {
		// Delegates to the data set, so it needs the public constructor to have run.
		return dataSet.getIndicatorType();
	}

	

}
