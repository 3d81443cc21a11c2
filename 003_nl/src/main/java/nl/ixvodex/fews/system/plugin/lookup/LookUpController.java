package nl.ixvodex.fews.system.plugin.lookup;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType;
import nl.ixvodex.fews.castor.LookUpSetComplexType;
import nl.ixvodex.fews.castor.LookUpSetsComplexType;
import nl.ixvodex.fews.castor.MultiDimensionalTableLookUpComplexType;
import nl.ixvodex.fews.castor.RuleCriteriasComplexType;
import nl.ixvodex.fews.castor.TableLookUpComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformation.TransformationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lookup workflow control
 *
 */
public class LookUpController extends DeprecatedAbstractWorkflowPlugin {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Shared across calls. getOutputVariables overwrites it for each output, so the debug messages
	 * name the last output read. The patterns use only {0} (the parameter name); the location
	 * names in slot 1 are not shown.
	 */
	private String[] messageArgs = new String[2];

	/**
	 * Variable type value meaning that no specific type is requested
	 */
	public static final String ANYTYPE = "any";

	/**
	 * Lookup the simple table
	 *
	 * @param tableData simple table
	 * @param defaultValueCriteriaRuleCastor default parameters
	 * @param inputArrayByIdMap input data
	 * @param inputOrderedIds order of ids in Map
	 * @param inputOrderedLocations ordered locations
	 * @param outputArrayByIdMap output data
	 * @param outputOrderedIds order of ids in Map
	 * @param outputOrderedLocations ordered locations
	 * @throws WorkflowPluginException ex.
	 */
	private void lookupSimpleTable(TableLookUpComplexType tableData, RuleCriteriasComplexType defaultValueCriteriaRuleCastor, HashMap<String,TimeSeriesArrays> inputArrayByIdMap, ArrayList<String> inputOrderedIds, ArrayList<Locations> inputOrderedLocations, HashMap<String,TimeSeriesArrays> outputArrayByIdMap, ArrayList<String> outputOrderedIds, ArrayList<Locations> outputOrderedLocations) throws WorkflowPluginException {
		TableLookup tableLookup = TableLookup.createFromCastor(tableData, defaultValueCriteriaRuleCastor);
		tableLookup.performLookup(inputArrayByIdMap, inputOrderedIds, inputOrderedLocations, outputArrayByIdMap, outputOrderedIds, outputOrderedLocations);

		if (log.isDebugEnabled()) {
			log.debug(MessageFormat.format("simple table lookup completed for {0}", messageArgs));
		}
	}

	/**
	 * Lookup the multi dimensional table
	 *
	 * @param tableData valid multi dimensional table
	 * @param defaultValueCriteriaRuleCastor default parameters
	 * @param inputArrayByIdMap input data
	 * @param inputOrderedIds order of ids in Map
	 * @param inputOrderedLocations ordered locations
	 * @param outputArrayByIdMap output data
	 * @param outputOrderedIds order of ids in Map
	 * @param outputOrderedLocations ordered locations
	 * @throws WorkflowPluginException ex.
	 */
	private void lookupMultiDimensionalTable(MultiDimensionalTableLookUpComplexType tableData, RuleCriteriasComplexType defaultValueCriteriaRuleCastor, HashMap<String,TimeSeriesArrays> inputArrayByIdMap, ArrayList<String> inputOrderedIds, ArrayList<Locations> inputOrderedLocations, HashMap<String,TimeSeriesArrays> outputArrayByIdMap, ArrayList<String> outputOrderedIds, ArrayList<Locations> outputOrderedLocations) throws WorkflowPluginException {
		MultiDimensionalTableLookup multiDimensionalTableLookup = MultiDimensionalTableLookup.createFromCastor(tableData, defaultValueCriteriaRuleCastor);
		multiDimensionalTableLookup.performLookup(inputArrayByIdMap, inputOrderedIds, inputOrderedLocations, outputArrayByIdMap, outputOrderedIds, outputOrderedLocations);
		if (log.isDebugEnabled()) {
			log.debug(MessageFormat.format("multi-dimensional table lookup completed for {0}", messageArgs));
		}
	}

	/**
	 * Lookup the critical condition table
	 *
	 * @param tableData valid critical condition table
	 * @param defaultValueCriteriaRuleCastor default parameters
	 * @param inputArrayByIdMap input data
	 * @param inputOrderedIds order of ids in Map
	 * @param inputOrderedLocations ordered locations
	 * @param outputArrayByIdMap output data
	 * @param outputOrderedIds order of ids in Map
	 * @param outputOrderedLocations ordered locations
	 * @throws WorkflowPluginException ex.
	 */
	private void lookupCriticalConditionTable(CriticalConditionLookUpComplexType tableData, RuleCriteriasComplexType defaultValueCriteriaRuleCastor, HashMap<String,TimeSeriesArrays> inputArrayByIdMap, ArrayList<String> inputOrderedIds, ArrayList<Locations> inputOrderedLocations, HashMap<String,TimeSeriesArrays> outputArrayByIdMap, ArrayList<String> outputOrderedIds, ArrayList<Locations> outputOrderedLocations) throws WorkflowPluginException {
		// Throws IllegalArgumentException when the table defines no critical conditions.
		CriticalConditionLookup criticalConditionLookup = CriticalConditionLookup.createFromCastor(tableData, defaultValueCriteriaRuleCastor);
		criticalConditionLookup.performLookup(inputArrayByIdMap, inputOrderedIds, inputOrderedLocations, outputArrayByIdMap, outputOrderedIds, outputOrderedLocations);
		if (log.isDebugEnabled()) {
			log.debug(MessageFormat.format("critical condition lookup completed for {0}", messageArgs));
		}
	}

	/**
	 * Execute the lookups
	 */
	@Override
	public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble currentEnsemble, ConfigFile masterDataDirectory) throws Exception {
		// Initialise workflow
		super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, currentEnsemble, masterDataDirectory);
		// Get plugin properties
		LookUpSetsComplexType lookups;
		ConfigFile configFile = getConfigFile();
		// The lookup configuration is unmarshalled again on every run.
		lookups = (LookUpSetsComplexType) configFile.unmarshal(LookUpSetsComplexType.class, taskRunDescriptor);
		// Open the time series view
		TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, currentEnsemble);
		// Perform the look ups
		lookup(timeSeriesView, getRegionConfig(), lookups);
	}

	/**
	 * Look up values
	 *
	 * @param timeSeriesView time series view
	 * @param regionConfig the region configuration
	 * @param lookUps lookup plugin properties
	 *
	 * @throws Exception exception
	 */
	private void lookup(final TimeSeriesView timeSeriesView, final RegionConfig regionConfig,
					    final LookUpSetsComplexType lookUps) throws Exception {

		// Each lookup set is handled in turn: read inputs, synchronize their times, read outputs,
		// run one lookup, write. A failing set stops the loop, but sets processed before it have
		// already been written.
		for (Enumeration lookupsCastorIter = lookUps.enumerateLookupSet(); lookupsCastorIter.hasMoreElements() ; ) {
			LookUpSetComplexType lookUpCastor = (LookUpSetComplexType) lookupsCastorIter.nextElement();

			//
			// get the input data (note : get List also which concurrently point to the ids of the input variable
			// to syncronize it with the ids used at output)
			//
			HashMap<String,TimeSeriesArrays> inputTimeSeries = new HashMap<String,TimeSeriesArrays>();
			ArrayList<String> inputOrderedIds = new ArrayList<String>();
			ArrayList<Locations> inputOrderedLocations = new ArrayList<Locations>();
			// Fills the map and the two lists together, so inputOrderedIds[i] and
			// inputOrderedLocations[i] describe the same variable.
			getInputVariables(timeSeriesView, lookUpCastor, regionConfig, inputTimeSeries, inputOrderedIds,inputOrderedLocations);
			//
			// synchronize the times of the input arrays
			//
			TransformationUtils.synchronizeTimesArrays(inputTimeSeries);
			//
			// get the output data sets (note : get List also which concurrently point to the ids of the output variable
			// to syncronize it with the original config)
			//
			HashMap<String,TimeSeriesArrays> outputTimeSeries = new HashMap<String,TimeSeriesArrays>();
			ArrayList<String>  outputOrderedIds = new ArrayList<String>();
			ArrayList<Locations>  outputOrderedLocations = new ArrayList<Locations>();
			getOutputVariables(timeSeriesView, lookUpCastor, regionConfig, outputTimeSeries, outputOrderedIds,outputOrderedLocations);

			// Only one lookup type runs per set, chosen in this order: simple, multi-dimensional,
			// critical condition. Any other choice throws before anything is written for this set.
			if (lookUpCastor.getLookUpSetComplexTypeChoice().getSimpleTableLookup() != null) {
				// Lookup simple table
				TableLookUpComplexType tableLookUpCastor = lookUpCastor.getLookUpSetComplexTypeChoice().getSimpleTableLookup();
				lookupSimpleTable(tableLookUpCastor, lookUpCastor.getDefaultValue(), inputTimeSeries, inputOrderedIds,inputOrderedLocations, outputTimeSeries, outputOrderedIds,outputOrderedLocations);
			} else if (lookUpCastor.getLookUpSetComplexTypeChoice().getMultiDimensionalTableLookup() != null) {
				// Lookup multi-dimensional table
				MultiDimensionalTableLookUpComplexType joinTableLookUpCastor = lookUpCastor.getLookUpSetComplexTypeChoice().getMultiDimensionalTableLookup();
				lookupMultiDimensionalTable(joinTableLookUpCastor, lookUpCastor.getDefaultValue(), inputTimeSeries, inputOrderedIds,inputOrderedLocations, outputTimeSeries, outputOrderedIds,outputOrderedLocations);
			} else if (lookUpCastor.getLookUpSetComplexTypeChoice().getCriticalConditionLookup() != null) {
				// Lookup critical condition table
				CriticalConditionLookUpComplexType joinTableLookUpCastor = lookUpCastor.getLookUpSetComplexTypeChoice().getCriticalConditionLookup();
				lookupCriticalConditionTable(joinTableLookUpCastor, lookUpCastor.getDefaultValue(), inputTimeSeries, inputOrderedIds,inputOrderedLocations, outputTimeSeries, outputOrderedIds,outputOrderedLocations);
			} else {
				throw new WorkflowPluginException("Only Lookup types supported at present are Table Lookup, MultiDimensional and Critical Condition");
			}
			// write the output variables
			writeOutputVariables(timeSeriesView, lookUpCastor, regionConfig, outputTimeSeries);
		}
	}

	/**
	 * getInputVariables
	 *
	 * @param timeSeriesView the time series view
	 * @param lookUp lookup
	 * @param regionConfig region configuration
	 * @param inputTimeSeries input series
	 * @param inputOrderedIds ordered values of directionary keys
	 * @param inputOrderedLocations ordered locations
	 * @throws Exception exception
	 */
	private void getInputVariables(final TimeSeriesView timeSeriesView, final LookUpSetComplexType lookUp, final RegionConfig regionConfig, final HashMap<String, TimeSeriesArrays> inputTimeSeries, final ArrayList<String> inputOrderedIds, final ArrayList<Locations> inputOrderedLocations) throws Exception {

		// A variable with neither a time series set nor a sequence is skipped without error.
		for (Enumeration inputsIter = lookUp.enumerateInputVariable(); inputsIter.hasMoreElements();) {
			VariableComplexType variableCastor = (VariableComplexType) inputsIter.nextElement();

			if (variableCastor.getTimeSeriesSet() != null) {
				TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableCastor.getTimeSeriesSet(), getTaskRunDescriptor(), getConfigFile());

				// Datum conversion stays off unless the variable configures it.
				boolean convertDatum = false;
				if(variableCastor.hasConvertDatum()) {
					convertDatum = variableCastor.getConvertDatum();
				}

				TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(timeSeriesSet, timeSeriesView, convertDatum);

				//
				// get the variable type
				//

				String variableType = getVariableTypeId(timeSeriesSet, variableCastor);

				// add time series an ids
				inputTimeSeries.put(variableType, timeSeriesArrays);
				isvalidTimeSeriesArrays(this,timeSeriesArrays,timeSeriesSet);
				// A repeated variable type replaces the earlier map entry. The ordered list still
				// gets the id twice.
				inputOrderedIds.add(variableType);
				// Locations are resolved at the task run's time0, the same time used for the
				// outputs.
				inputOrderedLocations.add(timeSeriesSet.getLocations(getTaskRunDescriptor().getTime0()));
			} else if (variableCastor.getVariableComplexTypeSequence() != null) {
				throw new IllegalArgumentException("input data at present should only be as Time Series Set ");
			}
		}
	}

	/**
	 * getOutputVariables
	 *
	 * @param timeSeriesView the time series view
	 * @param lookUp lookup
	 * @param regionConfig region configuration
	 * @param outputTimeSeries output series
	 * @param outputOrderedIds oredred according the input data ids
	 * @param outputOrderedLocations ordered locations
	 * @throws Exception exception
	 */
	private void getOutputVariables(final TimeSeriesView timeSeriesView, final LookUpSetComplexType lookUp, final RegionConfig regionConfig, final HashMap<String, TimeSeriesArrays> outputTimeSeries, final ArrayList<String> outputOrderedIds, final ArrayList<Locations> outputOrderedLocations) throws Exception, IllegalArgumentException {

		for (Enumeration outputsIter = lookUp.enumerateOutputVariable(); outputsIter.hasMoreElements();) {
			VariableComplexType variableCastor = (VariableComplexType) outputsIter.nextElement();

			if (variableCastor.getTimeSeriesSet() != null) {

				TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableCastor.getTimeSeriesSet(), getTaskRunDescriptor(), getConfigFile());

				boolean convertDatum = false;
				if(variableCastor.hasConvertDatum()) {
					convertDatum = variableCastor.getConvertDatum();
				}

				// get times array
				TimeSeriesArrays timeSeriesArrays;

				// irregular forecast: start with empty arrays, otherwise read the existing ones
				if (timeSeriesSet.getTimeSeriesType().isForecast() && !timeSeriesSet.getTimeStep().isRegular()) {
					timeSeriesArrays = timeSeriesView.createEmptyTimeSeriesArrays(timeSeriesSet);
				} else {
					timeSeriesArrays = readTimeSeriesArrays(timeSeriesSet, timeSeriesView, convertDatum);
				}

				// Overwritten for each output, so the last output wins.
				messageArgs[0] = timeSeriesSet.getParameter().getName();
				messageArgs[1] = getLocationNames(timeSeriesSet.getLocations(getTaskRunDescriptor().getTime0()));

				// get the variable type
				String variableType = getVariableTypeId(timeSeriesSet, variableCastor);

				// add time series an ids
				outputTimeSeries.put(variableType, timeSeriesArrays);
				// Kept index-aligned with outputOrderedLocations, like the input lists.
				outputOrderedIds.add(variableType);
				outputOrderedLocations.add(timeSeriesSet.getLocations(getTaskRunDescriptor().getTime0()));
			} else {
				// Unlike inputs, an output without a time series set is always rejected.
				throw new IllegalArgumentException("output data should only be given in terms of Time Series Set");
			}
		}
	}

	/**
	 * writeOutputVariables
	 *
	 * @param timeSeriesView the time series view
	 * @param lookUp lookup
	 * @param regionConfig region configuration
	 * @param outputTimeSeries output series
	 * @throws Exception exception
	 */
	private void writeOutputVariables(final TimeSeriesView timeSeriesView, final LookUpSetComplexType lookUp, final RegionConfig regionConfig, final HashMap<String, TimeSeriesArrays> outputTimeSeries) throws Exception, IllegalArgumentException {

		// The output sets are rebuilt from configuration and matched by equals against the header
		// of each output arrays' first series. An output with no match is not written.
		for (Enumeration outputsIter = lookUp.enumerateOutputVariable(); outputsIter.hasMoreElements();) {
			VariableComplexType variableCastor = (VariableComplexType) outputsIter.nextElement();

			if (variableCastor.getTimeSeriesSet() != null) {

				TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableCastor.getTimeSeriesSet(), getTaskRunDescriptor(), getConfigFile());

				boolean convertDatum = false;
				if(variableCastor.hasConvertDatum()) {
					convertDatum = variableCastor.getConvertDatum();
				}

				for (Iterator iter = outputTimeSeries.values().iterator(); iter.hasNext();) {
					TimeSeriesArrays timeSeriesArrays = (TimeSeriesArrays) iter.next();
					// Assumes every output arrays holds at least one series with a
					// FewsTimeSeriesHeader.
					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get(0).getHeader();
					if (timeSeriesSet.equals(header.getTimeSeriesSet())) {
						if (log.isDebugEnabled()) {
							log.debug("writing {}", timeSeriesSet);
						}
						isvalidTimeSeriesArrays(this,timeSeriesArrays,timeSeriesSet);
						writeTimeSeriesArrays(timeSeriesView, timeSeriesArrays, convertDatum);
						// Only the first matching arrays is written for each configured output.
						break;
					}
				}
			} else {
				throw new IllegalArgumentException("output data should only be given in terms of Time Series Set");
			}
		}

	}

	/**
	 * Construct a variable id by selecting the first from:
	 *  (1) the variable type if set and not "any";
	 *  (2) the variable id if set;
	 *  (3) the parameter id.
	 *
	 * @param timeSeriesSet the time series set
	 * @param variable the variable
	 * @return variable id
	 */
	private String getVariableTypeId(TimeSeriesSet timeSeriesSet, VariableComplexType variable) {
		// Later assignments override earlier ones, which gives the documented precedence. For
		// example, type "any" with no variable id yields the parameter id.
		String result=null;
		result = timeSeriesSet.getParameter().getId();
		if (variable.getVariableId() != null) {
			result = variable.getVariableId();
		}
		if (variable.getVariableType() != null) {
			String temp = variable.getVariableType().toString();
			//check if the type of variable needs to be retrieved or not
			if (!temp.equalsIgnoreCase(ANYTYPE)) {
				result = temp;
			}
		}
		return result;
	}

	private String getLocationNames(Locations locations) {
		// Names are concatenated with no separator: "A" and "B" give "AB".
		StringBuffer sb = new StringBuffer();
		for (int i = 0, n = locations.size(); i < n; i++) {
			sb.append(((Location) locations.get(i)).getName());
		}
		return sb.toString();
	}

}
