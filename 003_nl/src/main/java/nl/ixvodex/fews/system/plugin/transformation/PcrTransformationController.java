/*
 * Runs a workflow step that applies each configured PCRaster transformation set in turn, reading
 * its time series through one view and writing the results back through it. For each set the
 * inputs and outputs are read into maps keyed by variable name, and the output forecast times are
 * aligned with the latest input forecast time. The maps are then handed to PcrTransformator, which
 * fills the output arrays in place before they are written. run calls init before any of the
 * inherited getters used below.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import nl.ixvodex.fews.castor.PcrTransformationSetComplexType;
import nl.ixvodex.fews.castor.PcrTransformationSetsComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformation.PcrTransformationConfiguration.PcrDefinition;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class PcrTransformationController extends DeprecatedAbstractWorkflowPlugin {
	private static final Logger log = LogManager.getLogger();
	private String[] args = new String[3];

	public PcrTransformationController() {
	}

    @Override
    public void run(DataStore dataStore, TaskRunDescriptor task,
    		ModuleInstanceDescriptor moduleInstance, Ensemble ensemble,
            ConfigFile configFile) throws Exception {
        super.init(dataStore, task, moduleInstance, ensemble, configFile);
        PcrTransformationSetsComplexType config =(PcrTransformationSetsComplexType) 
        		getConfigFile().unmarshal(PcrTransformationSetsComplexType.class, task);
        // A single view serves every set, both for reading inputs and for writing outputs.
        transform(dataStore.createTimeSeriesView(task, moduleInstance, ensemble), getRegionConfig(), config);
    }

	private void transform(TimeSeriesView timeSeriesView, RegionConfig regionConfig, PcrTransformationSetsComplexType setsConfig) throws Exception {
        // Sets are processed in configuration order, and each gets fresh maps and lists, so one
        // set's variables never reach the next.
        Enumeration setList = setsConfig.enumeratePcrTransformationSet();
        while (setList.hasMoreElements()) {
        	PcrTransformationSetComplexType transformationSet = (PcrTransformationSetComplexType)setList.nextElement();
        	// The configuration for a set is built with the workflow time zone and the task
        	// descriptor, so the location lookups and times below depend on the current run.
        	PcrTransformationConfiguration config = new PcrTransformationConfiguration(
        	        (PcrTransformationSetComplexType) transformationSet, 
        	       		 (RegionConfig) regionConfig,
        	                getTaskRunDescriptor().getRunTime().getWorkflowDescriptor().getTimeZone(), 
        	                getTaskRunDescriptor());
        	
        	// variable for outputSet
        	HashMap outputArrays = new HashMap();
        	ArrayList outputVariableNames = new ArrayList(); // variable names so far write output arrays
        	ArrayList outputLocationSets = new ArrayList(); // varianle-corresponding locationSets
        	
        	// variable for inputSet
        	HashMap inputArrays = new HashMap();
        	ArrayList inputVariableNames = new ArrayList(); // variable names so far write input arrays
        	ArrayList inputLocationSets = new ArrayList(); // varianle-corresponding locationSets
        	// Fills both maps keyed by variable name. A name that occurs twice replaces the
        	// earlier map entry but gets a second list entry.
        	getVariables(timeSeriesView,
                    config, 
                    (HashMap) inputArrays,
                    (ArrayList) inputVariableNames,
                    (ArrayList) inputLocationSets,
                    (HashMap) outputArrays,
                    (ArrayList) outputVariableNames,
                    (ArrayList) outputLocationSets);
        	
        	// Starts at the smallest long, so the first input with an external forecast time
        	// always replaces it. For example, forecast times T1 and T2 with T2 later leave T2.
        	long forcastTime = Long.MIN_VALUE;
        	for (Object a: inputArrays.values()) {
        		if (a instanceof TimeSeriesArrays) {
        			TimeSeriesArrays tsa = (TimeSeriesArrays) a;
        			int asize = tsa.size();
        			for(int idx=0; idx<asize; ++idx) {
        				TimeSeriesArray ta = tsa.get(idx);
        				// Headers that are not FewsTimeSeriesHeader are passed over and do not
        				// affect the forecast time.
        				if (ta.getHeader() instanceof FewsTimeSeriesHeader) {
        					FewsTimeSeriesHeader ftsh = (FewsTimeSeriesHeader) ta.getHeader();
        					if (ftsh.getTimeSeriesType().hasExternalForecastTime() 
        							&& ta.getForecastTime() > forcastTime) {
        						forcastTime = ta.getForecastTime();
        					}
        				}
        			}
        		}
        	}
        	// Output arrays whose type carries an external forecast time are stamped with the
        	// forecast time found above, so they are written with that input forecast time.
        	for (Object a: outputArrays.values()) {
        		if (a instanceof TimeSeriesArrays) {
        			TimeSeriesArrays tsa = (TimeSeriesArrays) a;
        			int asize = tsa.size();
        			for(int idx=0; idx<asize; ++idx) {
        				TimeSeriesArray ta = tsa.get(idx);
        				FewsTimeSeriesHeader ftsh = (FewsTimeSeriesHeader) ta.getHeader();
        				if (ftsh.getTimeSeriesType().hasExternalForecastTime()) {
        				    ta.setForecastTime(forcastTime);
        				}
        			}
        		}
        	}
        	// A new transformator is made for each set. It may store the area map grid on this
        	// set's configuration.
        	PcrTransformator pcrTransformator = new PcrTransformator(config);

			// Output arrays are filled in place, so the same map objects are then passed on for
			// writing.
			pcrTransformator.transform(inputArrays, outputArrays);
				
			// writing all the resulting output-arrays
			writeOutputVariables(timeSeriesView, config, outputArrays);
        }
    }
	
	/**
	 * Reads series for every configured variable in configuration order. If the area map is given
	 * as a time series, its series is read last and stored under its own name among the inputs.
	 */
	private void getVariables(
				TimeSeriesView timeSeriesView,
	            PcrTransformationConfiguration transformationConfiguration,
	            HashMap inputArrays,
	            ArrayList inputVariableNames,
	            ArrayList inputLocationSets,
	            HashMap outputArrays, 
	            ArrayList outputVariableNames,
	            ArrayList outputLocationSets) throws DataStoreException, WorkflowPluginException {
		
		 int numberOfVariables = transformationConfiguration.getVariableCount();
		 for (int i = 0; i < numberOfVariables; i++) {
			 PcrDefinition pcrDefinition = transformationConfiguration.getVariable(i);
			 getTimeSeriesArray(pcrDefinition, timeSeriesView, inputArrays,
					 inputVariableNames, inputLocationSets, outputArrays, outputVariableNames, outputLocationSets);
		 }
	
		 // areaMapDefinition
		 if (transformationConfiguration.isAreaMapGivenAsTimeSeries()) {
		 	PcrDefinition areaMapDefinition = transformationConfiguration.getAreaMapDefinition(); 
		 	getTimeSeriesArray(areaMapDefinition, timeSeriesView, inputArrays,
					 inputVariableNames, inputLocationSets, outputArrays, outputVariableNames, 
					 outputLocationSets);		
		 }
	}
	
	/**
	 * Only memory-exchanged inputs, outputs and the area map are read. Internal variables and
	 * inputs exchanged another way get no entry, so later lookups by name find nothing for them.
	 */
	private void getTimeSeriesArray(PcrDefinition pcrDefinition, 
									TimeSeriesView timeSeriesView,
									HashMap inputArrays,
									ArrayList inputVariableNames,
									ArrayList inputLocationSets,
									HashMap outputArrays, 
									ArrayList outputVariableNames,
									ArrayList outputLocationSets) throws DataStoreException {
		String variableName = pcrDefinition.getVariableName();
		if ((pcrDefinition.isInputVariable() && pcrDefinition.isDataExchangeViaMemory())
				|| pcrDefinition.isOutputVariable() || pcrDefinition.isAreaMap() ) {
			 TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(
					 pcrDefinition.getTimeSeriesSet(), timeSeriesView, 
					 pcrDefinition.isConvertDatum());
			 
			 // The area map is treated as an input. Validation runs after the put, so the arrays
			 // are already in the map if it throws.
			 if (pcrDefinition.isInputVariable() || pcrDefinition.isAreaMap()) {
				 inputArrays.put(variableName, timeSeriesArrays);
				 isvalidTimeSeriesArrays(timeSeriesArrays,
							pcrDefinition.getTimeSeriesSet());
				 inputVariableNames.add(variableName);
				 // Location sets are resolved at the task's time zero.
				 inputLocationSets.add(pcrDefinition.getTimeSeriesSet().getLocations(getTaskRunDescriptor().getTime0()));	 
			 } else {
				 // Output arrays are read now so the transformator can put values into them and
				 // the writer can store them.
				 outputArrays.put(variableName, timeSeriesArrays);
				 outputVariableNames.add(variableName);
				 outputLocationSets.add(pcrDefinition.getTimeSeriesSet().getLocations(getTaskRunDescriptor().getTime0()));
			 } 
		 } else if (pcrDefinition.isInternalVariable()) {
			 
		 }
	}
	
	/**
	 * Writes output variables only, in configuration order, looking each up by name in the arrays
	 * the transformation filled. The datum conversion flag is the one used when reading.
	 */
	private void writeOutputVariables(TimeSeriesView timeSeriesView,
			PcrTransformationConfiguration transformationConfiguration,
			HashMap outputArrays) throws ValidationException, DataStoreException
	{
		 int numberOfVariables = transformationConfiguration.getVariableCount();
		 for (int i=0; i<numberOfVariables; i++) {
			 PcrDefinition pcrDefinition = transformationConfiguration.getVariable(i);
			 if (pcrDefinition.isOutputVariable()) {
				 writeOutputTimeSeries(
						 (pcrDefinition.getTimeSeriesSet()),
						 (pcrDefinition.isConvertDatum()), 
						 outputArrays, timeSeriesView);
			 }
		 }
	}

	@Override
	public String toString(){
		return super.toString();
	}

 }
