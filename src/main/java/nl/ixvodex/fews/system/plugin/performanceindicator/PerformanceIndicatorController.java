/*
 * Workflow plugin that reads performance indicator set definitions, loads the time series they
 * name, evaluates the indicators and stores the output series. run initialises the inherited
 * plugin state, unmarshals the configuration and opens a time series view, then evaluate walks
 * each set in turn: it gathers input and output arrays, dispatches to the one function matching
 * the set's indicator kind, and writes that set's outputs. Each indicator function creates
 * indicator objects from their castor definitions and hands all of them the same maps and lists.
 * The args array is instance state shared by these functions for formatting debug messages.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import nl.ixvodex.fews.castor.LeadTimeAccuracyComplexType;
import nl.ixvodex.fews.castor.ModulePerformanceComplexType;
import nl.ixvodex.fews.castor.PeaksAccuracyComplexType;
import nl.ixvodex.fews.castor.PerformanceIndicatorSetComplexType;
import nl.ixvodex.fews.castor.PerformanceIndicatorSetsComplexType;
import nl.ixvodex.fews.castor.PrecipitationPerformanceComplexType;
import nl.ixvodex.fews.castor.ThresholdTimingAccuracyComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class PerformanceIndicatorController extends AbstractWorkflowPlugin {

	private static final Logger log = Logger.getLogger(PerformanceIndicatorController.class);	
	/**
	 * Placeholder values {0} to {5} for the debug messages; each indicator function sets index 5
	 * to the indicator type and index 4 to an empty string, and the module function later puts its
	 * result text in index 4.
	 */
	private String[] args = new String[6];	// argument array for messageformat
	public static final String ANYTYPE = "any";
	/**
	 * Reset to 0 at the start of each run and replaced in evaluate when the configuration sets a
	 * debug level.
	 */
	private int debugLevel = 0;
	
	/**
	 * Each module indicator definition in the set becomes an indicator object and is assessed with
	 * time0 and the ensemble flag false; this is the only indicator function that keeps the
	 * returned value, showing it as {4} in the completion message.
	 */
	private void modulePerformanceIndicatorFunction(PerformanceIndicatorSetComplexType setComplexType, HashMap seriesInputArrays, 
			ArrayList inputParametersList, ArrayList inputLocationsList, HashMap seriesOutputArrays, 
			ArrayList outputParametersList, ArrayList outputLocationsList) throws WorkflowPluginException {
		ModulePerformanceIndicator performanceIndicator;
		Enumeration i = setComplexType.getPerformanceIndicatorSetComplexTypeChoice().enumerateModulePerformanceIndicator();
		while(i.hasMoreElements()) {
			// The enumeration yields untyped elements, so this cast needs the choice to hold
			// ModulePerformanceComplexType items here.
			ModulePerformanceComplexType functionComplexType = (ModulePerformanceComplexType)i.nextElement();
			performanceIndicator = ModulePerformanceIndicator.createFromCastor(functionComplexType);
			args[4] = "";
			args[5] = performanceIndicator.getIndicatorType();
			if (log.isDebugEnabled()){
			    // The level check keeps MessageFormat from building the string when debug logging
			    // is off.
			    log.debug(MessageFormat.format("module performance indicator {5} for period {3} for timeseries {1} at {2}",args));
			}
			double value = performanceIndicator.assessPerformance(	seriesInputArrays, inputParametersList, inputLocationsList,
																	seriesOutputArrays, outputParametersList, outputLocationsList, 
																	getTaskRunDescriptor().getTime0(),false);
			args[4] = String.valueOf(value);
			if (log.isDebugEnabled()){
			    log.debug(MessageFormat.format("completed module performance indicator {5} for period {3} is {4}",args));
			}
		}	
	}
	
/**
 * Same loop as for module indicators, but the ensemble flag comes from isEnsemble() and the value
 * returned by assessPerformance is discarded.
 */
private void leadTimeAccuracyIndicatorFunction(PerformanceIndicatorSetComplexType setComplexType, HashMap seriesInputArrays, 
		ArrayList inputParametersList, ArrayList inputLocationsList, HashMap seriesOutputArrays, 
		ArrayList outputParametersList, ArrayList outputLocationsList) throws WorkflowPluginException {
	LeadTimeAccuracyIndicator performanceIndicator;
	Enumeration leadTimeAccuracyIndicator = setComplexType.getPerformanceIndicatorSetComplexTypeChoice().enumerateLeadTimeAccuracyIndicator();
	while( leadTimeAccuracyIndicator.hasMoreElements()) {
		LeadTimeAccuracyComplexType functionComplexType = (LeadTimeAccuracyComplexType)leadTimeAccuracyIndicator.nextElement();
		performanceIndicator = LeadTimeAccuracyIndicator.createFromCastor(functionComplexType);
		args[4] = "";
		args[5] = performanceIndicator.getIndicatorType();
		if (log.isDebugEnabled()){
		    log.debug(MessageFormat.format("lead time accuracy {5} for period {3} for timeseries {1} at {2}",args));
		}
		performanceIndicator.assessPerformance(	seriesInputArrays, inputParametersList, inputLocationsList,
											seriesOutputArrays, outputParametersList, outputLocationsList, 
											getTaskRunDescriptor().getTime0(),isEnsemble());
		if (log.isDebugEnabled()){
		    log.debug(MessageFormat.format("completed  lead time accuracy {5} for period {3}",args));
		}
	}	
}

	/**
	 * Threshold timing indicators are created with the region's threshold value sets, and the
	 * region's threshold groups are passed as an additional criterion before assessPerformance
	 * runs with the ensemble flag false.
	 */
	private void thresholdTimingAccuracyIndicatorFunction(PerformanceIndicatorSetComplexType setComplexType, HashMap seriesInputArrays, 
			ArrayList inputParametersList, ArrayList inputLocationsList, HashMap seriesOutputArrays, 
			ArrayList outputParametersList, ArrayList outputLocationsList) throws WorkflowPluginException {
		ThresholdTimingAccuracyIndicator performanceIndicator;
		Enumeration indicator = setComplexType.getPerformanceIndicatorSetComplexTypeChoice().enumerateThresholdTimingIndicator();
		while( indicator.hasMoreElements()) {
			ThresholdTimingAccuracyComplexType functionComplexType = (ThresholdTimingAccuracyComplexType)indicator.nextElement();
			performanceIndicator = ThresholdTimingAccuracyIndicator.createFromCastor(functionComplexType, getRegionConfig().getThresholdValueSets());
			performanceIndicator.setAdditionalCriterias("ThresholdGroups", getRegionConfig().getThresholdGroups(),null);	
			args[4] = "";
			args[5] = performanceIndicator.getIndicatorType();
			if (log.isDebugEnabled()){
			    log.debug(MessageFormat.format("threshold level accuracy {5} for period {3} for timeseries {1} at {2}",args));
			}
			performanceIndicator.assessPerformance(	seriesInputArrays, inputParametersList, inputLocationsList,
												seriesOutputArrays, outputParametersList, outputLocationsList, 
												getTaskRunDescriptor().getTime0(),false);
			if (log.isDebugEnabled()){
			    log.debug(MessageFormat.format("completed threshold level accuracy {5} for period {3}",args));
			}
		}	
	}

    /**
     * Precipitation indicators need the set's forecast selection period: a set without one fails
     * with WorkflowPluginException, and a ValidationException from building the period is rethrown
     * wrapped in WorkflowPluginException.
     */
    private void precipitationPerformanceIndicatorFunction(PerformanceIndicatorSetComplexType setComplexType, HashMap seriesInputArrays,
                                                          ArrayList inputParametersList, ArrayList inputLocationsList, HashMap seriesOutputArrays,
                                                          ArrayList outputParametersList, ArrayList outputLocationsList) throws WorkflowPluginException {
        PrecipitationPerformanceIndicator performanceIndicator;
        Enumeration indicator = setComplexType.getPerformanceIndicatorSetComplexTypeChoice().enumeratePrecipitationPerformanceIndicator();
        while( indicator.hasMoreElements()) {
            PrecipitationPerformanceComplexType functionComplexType = (PrecipitationPerformanceComplexType)indicator.nextElement();
            performanceIndicator = PrecipitationPerformanceIndicator.createFromCastor(functionComplexType);
            long time0 = getTaskRunDescriptor().getTime0();
            Period forecastSelectionPeriod;
            if ( setComplexType.getForecastSelectionPeriod() == null) {
                throw new WorkflowPluginException("Forecast Selection Period not defined.");
            }
            try {
                // The configured period is resolved into an absolute Period anchored at the task
                // run's time0, which is then passed to assessPerformance in place of time0.
                forecastSelectionPeriod = CastorUtils.createPeriodFromCastor(getTaskRunDescriptor().getTime0(), setComplexType.getForecastSelectionPeriod());
            } catch (ValidationException e) {
                throw new WorkflowPluginException(e.getMessage(), e);
            }
            args[4] = "";
            args[5] = performanceIndicator.getIndicatorType();
            if (log.isDebugEnabled()){
                log.debug(MessageFormat.format("Indicator.PrecipitationPerformance: precipitation performance indicator {5} for period {3} for timeseries {1} at {2}",args));
            }
            performanceIndicator.assessPerformance(  seriesInputArrays, inputParametersList, inputLocationsList,
                                                seriesOutputArrays, outputParametersList, outputLocationsList,
                                                forecastSelectionPeriod);
            if (log.isDebugEnabled()){
                log.debug(MessageFormat.format("Indicator.PrecipitationPerformance: completed precipitation performance {5} for period {3}",args));
            }
        }
    }

	/**
	 * Peak accuracy definitions come from the set's peaks accuracy choice; each is assessed with
	 * time0 and the ensemble flag false, and its return value is discarded.
	 */
	private void peakAccuracyIndicatorFunction(PerformanceIndicatorSetComplexType setComplexType, HashMap seriesInputArrays,
    ArrayList inputParametersList, ArrayList inputLocationsList, HashMap seriesOutputArrays,
    ArrayList outputParametersList, ArrayList outputLocationsList) throws WorkflowPluginException {
        PeakAccuracyIndicator performanceIndicator;
        Enumeration indicator = setComplexType.getPerformanceIndicatorSetComplexTypeChoice().enumeratePeaksAccuracyIndicator();
        while (indicator.hasMoreElements()) {
            PeaksAccuracyComplexType functionComplexType = (PeaksAccuracyComplexType) indicator.nextElement();
            performanceIndicator = PeakAccuracyIndicator.createFromCastor(functionComplexType);
            args[4] = "";
            args[5] = performanceIndicator.getIndicatorType();
            if (log.isDebugEnabled()) {
                log.debug(MessageFormat.format("Indicator.PeakAccuracy: peak accuracy {5} for period {3} for timeseries {1} at {2}", args));
            }
            performanceIndicator.assessPerformance(seriesInputArrays, inputParametersList, inputLocationsList,
                    seriesOutputArrays, outputParametersList, outputLocationsList,
                    getTaskRunDescriptor().getTime0(), false);
            if (log.isDebugEnabled()) {
                log.debug(MessageFormat.format("Indicator.PeakAccuracy: completed peak accuracy {5} for period {3}", args));
            }
        }
    }


	/**
	 * perform following tasks:
	 * <ul>
	 * <li>read input variables and unmarshall castor class to object instances</li>
	 * <li>evaluate performance indicators for selected timeseries</li>
	 * <li>write output timeseries</li>
	 * </ul>
	 * @param dataStore
	 * @param taskRunDescriptor
	 * @param moduleInstanceDescriptor
	 * @param ensemble
	 * @throws WorkflowPluginException
	 * @throws DataStoreException
	 */

	@Override
	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
			ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble)
			throws WorkflowPluginException, DataStoreException {
		
	try {
		// Called first, before the inherited getters used afterwards for the config file, region
		// config and task run descriptor.
		super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		// Cleared so that a level from an earlier run of this instance does not stay when the new
		// configuration sets none.
		debugLevel = 0;
		// A ValidationException from here or from evaluate is wrapped in WorkflowPluginException
		// by the catch below, while DataStoreException propagates unchanged.
		PerformanceIndicatorSetsComplexType setsComplexType = getConfigFile().unmarshal(PerformanceIndicatorSetsComplexType.class,taskRunDescriptor);
		// The view is bound to this task run, module instance and ensemble; inputs are read
		// through it and outputs are written through it.
		TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		// Switched on before evaluate reads any series from the view.
		timeSeriesView.setThresholdsVisible(true);
		evaluate(timeSeriesView, getRegionConfig(), setsComplexType);	
		} catch (ValidationException e) {
			throw new WorkflowPluginException(e.getMessage(),e);
		}
	}	
		

/**
 * Function to evaluate performance indicators using time series values
 * @param timeSeriesView
 * @param regionConfig
 * @param setsComplexType
 * @throws ValidationException
 * @throws WorkflowPluginException
 * @throws DataStoreException
 */

private void evaluate(TimeSeriesView timeSeriesView, RegionConfig regionConfig,
			PerformanceIndicatorSetsComplexType setsComplexType) throws ValidationException, WorkflowPluginException, DataStoreException {		
	
    if (setsComplexType.hasDebugLevel()) {
                debugLevel = setsComplexType.getDebugLevel();
    }		

	// Each set gets fresh maps and lists, so the inputs and outputs of one set never mix with
	// those of the next.
	Enumeration performanceIndicatorSet = setsComplexType.enumeratePerformanceIndicatorSet();
    while(performanceIndicatorSet.hasMoreElements()) {
    	PerformanceIndicatorSetComplexType setComplexType = (PerformanceIndicatorSetComplexType )performanceIndicatorSet.nextElement();
    	HashMap seriesInputArrays = new HashMap(); 
		ArrayList inputParametersList = new ArrayList();
        ArrayList inputLocationsList = new ArrayList();
        Period forecastPeriod = null;
        // The forecast period is optional here, unlike in the precipitation function; without one,
        // null is passed to getInputVariables.
        if ( setComplexType.getForecastSelectionPeriod() != null) {
            forecastPeriod = CastorUtils.createPeriodFromCastor(getTaskRunDescriptor().getTime0(), setComplexType.getForecastSelectionPeriod()); 
        }
		// Fills seriesInputArrays and both lists in place; the lists travel with the map into
		// every assessPerformance call for this set.
		getInputVariables(timeSeriesView, setComplexType.getInputVariable(), regionConfig, seriesInputArrays, 
				    inputParametersList, inputLocationsList, forecastPeriod, true);
    	HashMap seriesOutputArrays = new HashMap(); 
		ArrayList outputParametersList = new ArrayList();
	    ArrayList outputLocationsList = new ArrayList();
		// The output map is filled the same way, then handed to the indicators and finally to
		// writeOutputVariables.
		getOutputVariables(timeSeriesView, setComplexType.getOutputVariable(), regionConfig, seriesOutputArrays, 
					outputParametersList, outputLocationsList);
		log.info("Starting " + (isEnsemble() ? "Ensemble" : "") + " Performance Analysis");
		// Only the first indicator kind with a non-zero count runs, checked in the order module,
		// lead time, threshold timing, precipitation, peaks; a set with peak indicators reaches
		// its branch only when all earlier counts are 0. A set with none of them throws, so
		// nothing is written for it and later sets are not processed.
		if (setComplexType.getPerformanceIndicatorSetComplexTypeChoice().getModulePerformanceIndicatorCount()>0 ) {
			modulePerformanceIndicatorFunction( setComplexType, 
    	    		seriesInputArrays, inputParametersList, inputLocationsList, 
    	    		seriesOutputArrays, outputParametersList, outputLocationsList);
		} else if (setComplexType.getPerformanceIndicatorSetComplexTypeChoice().getLeadTimeAccuracyIndicatorCount()>0 ) {
			leadTimeAccuracyIndicatorFunction( setComplexType, 
    	    		seriesInputArrays, inputParametersList, inputLocationsList, 
    	    		seriesOutputArrays, outputParametersList, outputLocationsList);
		} else if (setComplexType.getPerformanceIndicatorSetComplexTypeChoice().getThresholdTimingIndicatorCount()>0 ) {
			thresholdTimingAccuracyIndicatorFunction( setComplexType, 
    	    		seriesInputArrays, inputParametersList, inputLocationsList, 
    	    		seriesOutputArrays, outputParametersList, outputLocationsList);
		} else if (setComplexType.getPerformanceIndicatorSetComplexTypeChoice().getPrecipitationPerformanceIndicatorCount()>0 ) {
			precipitationPerformanceIndicatorFunction( setComplexType,
                    seriesInputArrays, inputParametersList, inputLocationsList,
                    seriesOutputArrays, outputParametersList, outputLocationsList);
        } else if (setComplexType.getPerformanceIndicatorSetComplexTypeChoice().getPeaksAccuracyIndicatorCount()>0 ) {
			peakAccuracyIndicatorFunction( setComplexType,
                    seriesInputArrays, inputParametersList, inputLocationsList,
                    seriesOutputArrays, outputParametersList, outputLocationsList);
		} else {throw new WorkflowPluginException("Performance Indicator type not supported at present"); }
		// Runs after the indicator function of the same set and before the next set starts,
		// storing whatever the output map then holds.
		writeOutputVariables(timeSeriesView, setComplexType, regionConfig, 
				seriesOutputArrays);
    	
	}
	
}

/**
 * function to write output time series to the database store
 * @param timeSeriesView
 * @param setComplexType
 * @param regionConfig
 * @param seriesOutputArrays
 * @throws ValidationException
 * @throws DataStoreException
 */
private void writeOutputVariables(TimeSeriesView timeSeriesView, PerformanceIndicatorSetComplexType setComplexType,
                                 RegionConfig regionConfig, HashMap seriesOutputArrays) throws ValidationException,
                                                                                                   DataStoreException {
        VariableComplexType variableComplexType;
        // Read once, so every forecasting output series of this run gets the same forecast time.
        long time0 = getTaskRunDescriptor().getTime0();
        //check whether output time series is a forecasting type; if so, add forecast time as attribute 
        for (Iterator iterator = seriesOutputArrays.values().iterator(); iterator.hasNext();) {
            TimeSeriesArrays tsa = (TimeSeriesArrays) iterator.next();
            int n = tsa.size();
            for (int i=0; i<n; i++) {
                TimeSeriesArray ts = tsa.get(i);
                // The cast needs every output series to carry a FewsTimeSeriesHeader; any other
                // header class raises ClassCastException.
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)ts.getHeader();
                if (header.getTimeSeriesGroup().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
                    ts.setForecastTime(time0);
                }
            }
        }
        // One writeOutputTimeSeries call per configured output variable, each given the whole
        // output map and the view.
        Enumeration outputDataSet = setComplexType.enumerateOutputVariable();
        while (outputDataSet.hasMoreElements()) {
        	variableComplexType = (VariableComplexType)outputDataSet.nextElement();
            writeOutputTimeSeries(variableComplexType, regionConfig, seriesOutputArrays, timeSeriesView);
        }
    }
	@Override
	public String toString() {
		return super.toString();
	}
}
