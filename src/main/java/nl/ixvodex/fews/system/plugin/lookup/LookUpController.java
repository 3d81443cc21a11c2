/*
 * A workflow plugin that reads lookup-set configuration and, for each set in turn, reads the input
 * time series, synchronizes their times, reads or creates the output series, runs one lookup, and
 * writes the results back. run must call init before the configuration file or region
 * configuration are used. Every lookup set gets fresh maps and lists, so no data passes between
 * sets. The only state shared across calls is args, which getOutputVariables fills and the lookup
 * helpers read for their debug messages.
 */
package nl.ixvodex.fews.system.plugin.lookup;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType;
import nl.ixvodex.fews.castor.LookUpSetComplexType;
import nl.ixvodex.fews.castor.LookUpSetsComplexType;
import nl.ixvodex.fews.castor.MultiDimensionalTableLookUpComplexType;
import nl.ixvodex.fews.castor.RuleCriteriasComplexType;
import nl.ixvodex.fews.castor.TableLookUpComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformation.TransformationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class LookUpController extends AbstractWorkflowPlugin {

    private static final Logger log = Logger.getLogger(LookUpController.class);
    /**
     * Holds the parameter name and joined location names of the last output variable read by
     * getOutputVariables; it is overwritten for every output variable. The debug messages format
     * only {0}, so only the parameter name appears in the logs.
     */
    private String[] args = new String[2];

    /**
     * default constructor
     */
    public LookUpController() {

    }

    /**
     * A variable type equal to this value, ignoring case, does not override the variable id in
     * getVariableId.
     */
    public static final String ANYTYPE = "any";

    /**
     * Builds a table lookup from its configuration and the set's default criteria, then fills the
     * output arrays from the inputs using the matching id and location lists. The lists are
     * index-aligned with each other, as getInputVariables and getOutputVariables append to them
     * together.
     */
    private void lookupSimpleTable(TableLookUpComplexType simpleTableLookup,
                                   RuleCriteriasComplexType defaultRuleCriteriasComplexType,
                                   HashMap<String, TimeSeriesArrays> seriesInputArrays,
                                   ArrayList<String> inputParameters,
                                   ArrayList<Locations> inputLocations,
                                   HashMap<String, TimeSeriesArrays> seriesOutputArrays,
                                   ArrayList<String> outputParameters,
                                   ArrayList<Locations> outputLocations) throws WorkflowPluginException {
        TableLookup tableLookUp = TableLookup.createFromCastor(simpleTableLookup, defaultRuleCriteriasComplexType);
        tableLookUp.performLookup(seriesInputArrays, inputParameters, inputLocations, seriesOutputArrays, outputParameters, outputLocations);

        // args is a String array, so MessageFormat receives it as its argument array and {0} is
        // replaced by the last output parameter name.
        if (log.isDebugEnabled())
            log.debug(MessageFormat.format("simple table lookup completed for {0}", args));

    }

    private void lookupMultiDimensionalTable(MultiDimensionalTableLookUpComplexType multiDimensionalTableLookup,
                                             RuleCriteriasComplexType defaultRuleCriteriasComplexType,
                                             HashMap<String, TimeSeriesArrays> seriesInputArrays,
                                             ArrayList<String> inputParameters,
                                             ArrayList<Locations> inputLocations,
                                             HashMap<String, TimeSeriesArrays> seriesOutputArrays,
                                             ArrayList<String> outputParameters,
                                             ArrayList<Locations> outputLocations) throws WorkflowPluginException {
        // Same pattern as the simple table: create the lookup from configuration, then run it over
        // the prepared maps and lists.
        MultiDimensionalTableLookup multiDimensionalTableLookUp =
                MultiDimensionalTableLookup.createFromCastor(multiDimensionalTableLookup, defaultRuleCriteriasComplexType);
        multiDimensionalTableLookUp.performLookup(seriesInputArrays, inputParameters, inputLocations, seriesOutputArrays, outputParameters, outputLocations);

        if (log.isDebugEnabled())
            log.debug(MessageFormat.format("multi-dimensional table lookup completed for {0}", args));

    }

    private void lookupCriticalConditionTable(CriticalConditionLookUpComplexType criticalConditionLookup,
                                              RuleCriteriasComplexType defaultRuleCriteriasComplexType,
                                              HashMap<String, TimeSeriesArrays> seriesInputArrays,
                                              ArrayList<String> inputParameters,
                                              ArrayList<Locations> inputLocations,
                                              HashMap<String, TimeSeriesArrays> seriesOutputArrays,
                                              ArrayList<String> outputParameters,
                                              ArrayList<Locations> outputLocations) throws WorkflowPluginException {
        // Can throw IllegalArgumentException when no critical conditions are configured; this
        // exception is not wrapped, so it leaves run unchanged.
        CriticalConditionLookup criticalConditionLookUp = CriticalConditionLookup.createFromCastor(criticalConditionLookup,
                            defaultRuleCriteriasComplexType);
        // Calls the six-argument performLookup, which takes the id and location lists as well as
        // the two maps.
        criticalConditionLookUp.performLookup(seriesInputArrays, inputParameters, inputLocations, seriesOutputArrays, outputParameters, outputLocations);

        if (log.isDebugEnabled())
            log.debug(MessageFormat.format("critical condition lookup completed for {0}", args));

    }

    /**
     * Entry point for the workflow, which reads the lookup-set configuration for this task run and
     * processes it against a time series view built for the same task run, module instance and
     * ensemble.
     */
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
            ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble)
            throws WorkflowPluginException, DataStoreException {
        try {
            // init has to run first because getConfigFile, getRegionConfig and
            // getTaskRunDescriptor, which the later steps use, depend on it.
            super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor,
                    ensemble);
            LookUpSetsComplexType setsComplexType =
                    getConfigFile().unmarshal(LookUpSetsComplexType.class, taskRunDescriptor);

            TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(
                    taskRunDescriptor, moduleInstanceDescriptor, ensemble);
            lookup(timeSeriesView, getRegionConfig(), setsComplexType);
        } catch (ValidationException e) {
            // Castor validation failures are rethrown as WorkflowPluginException with the same
            // message and cause, so callers only need to handle plugin and data store exceptions.
            throw new WorkflowPluginException(e.getMessage(), e);
        }
    }

    /**
     * Handles the lookup sets one at a time in configuration order, and each set is written before
     * the next one is read. A set with none of the three supported lookup choices stops the whole
     * run with an exception, and sets handled before it have already been written.
     */
    private void lookup(TimeSeriesView timeSeriesView, RegionConfig regionConfig,
                        LookUpSetsComplexType setsComplexType) throws ValidationException, WorkflowPluginException, DataStoreException {
        Enumeration lookUpSet = setsComplexType.enumerateLookupSet();
        while (lookUpSet.hasMoreElements()){
            LookUpSetComplexType setComplexType = (LookUpSetComplexType) lookUpSet.nextElement();

            // read input data and put in a map
            HashMap<String, TimeSeriesArrays> seriesInputArrays = new HashMap<String, TimeSeriesArrays>();
            // The id list and location list stay index-aligned: entry i of each describes the same
            // input variable.
            ArrayList<String> inputParametersList = new ArrayList<String>();
            ArrayList<Locations> inputLocationsList = new ArrayList<Locations>();
            getInputVariables(timeSeriesView, setComplexType, regionConfig, seriesInputArrays, inputParametersList, inputLocationsList);

            // synchronize time series arrays, if required
            TransformationUtils.synchronizeTimesArrays(seriesInputArrays);

            HashMap<String, TimeSeriesArrays> seriesOutputArrays = new HashMap<String, TimeSeriesArrays>();
            ArrayList<String> outputParametersList = new ArrayList<String>();
            ArrayList<Locations> outputLocationsList = new ArrayList<Locations>();
            getOutputVariables(timeSeriesView, setComplexType, regionConfig, seriesOutputArrays, outputParametersList, outputLocationsList);

            // The choices are tested in a fixed order (simple table, multi-dimensional, critical
            // condition), so only the first non-null one runs.
            if (setComplexType.getLookUpSetComplexTypeChoice().getSimpleTableLookup() != null) {
                TableLookUpComplexType config = setComplexType.getLookUpSetComplexTypeChoice().getSimpleTableLookup();
                lookupSimpleTable(config, setComplexType.getDefaultValue(), seriesInputArrays, inputParametersList, inputLocationsList, seriesOutputArrays, outputParametersList, outputLocationsList);
            }
            else if (setComplexType.getLookUpSetComplexTypeChoice().getMultiDimensionalTableLookup() != null) {
                MultiDimensionalTableLookUpComplexType config = setComplexType.getLookUpSetComplexTypeChoice().getMultiDimensionalTableLookup();
                lookupMultiDimensionalTable(config, setComplexType.getDefaultValue(), seriesInputArrays, inputParametersList, inputLocationsList, seriesOutputArrays, outputParametersList, outputLocationsList);
            }
            else if (setComplexType.getLookUpSetComplexTypeChoice().getCriticalConditionLookup() != null) {
                CriticalConditionLookUpComplexType config = setComplexType.getLookUpSetComplexTypeChoice().getCriticalConditionLookup();
                lookupCriticalConditionTable(config, setComplexType.getDefaultValue(), seriesInputArrays, inputParametersList, inputLocationsList, seriesOutputArrays, outputParametersList, outputLocationsList);
		    }
            else throw new  WorkflowPluginException("Only Lookup types supported at present are Table Lookup, MultiDimensional and Critical Condition");

            // Writing rebuilds each output TimeSeriesSet from configuration and matches it against
            // the filled arrays, so only arrays produced in this set's output map are stored.
            writeOutputVariables(timeSeriesView, setComplexType, regionConfig, seriesOutputArrays);
        }

    }

    /**
     * Reads every input variable given as a TimeSeriesSet into the map under its variable id. It
     * uses the workflow time zone and converts datum only when the variable says so; without that
     * flag the default is false.
     */
    private void getInputVariables(TimeSeriesView timeSeriesView,
                                   LookUpSetComplexType setComplexType,
                                   RegionConfig rc,
                                   HashMap<String, TimeSeriesArrays> seriesInputArrays,
                                   ArrayList<String> inputParametersList,
                                   ArrayList<Locations> inputLocationsList) throws ValidationException, DataStoreException {
        Enumeration inputDataSet =  setComplexType.enumerateInputVariable();
        while (inputDataSet.hasMoreElements()) {
            VariableComplexType variableComplexType = (VariableComplexType) inputDataSet.nextElement();
            if (variableComplexType.getTimeSeriesSet() != null) {
                TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), rc,
                                                getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
                boolean convertDatum = false;
                if (variableComplexType.hasConvertDatum()) {
                    convertDatum = variableComplexType.getConvertDatum();
                }
                TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(timeSeriesSet, timeSeriesView, convertDatum);
                String variableId = getVariableId(timeSeriesSet, variableComplexType);
                // Two variables with the same id replace each other in the map, but both are still
                // appended to the id and location lists.
                seriesInputArrays.put(variableId, timeSeriesArrays);
                isvalidTimeSeriesArrays(this, timeSeriesArrays, timeSeriesSet);
                inputParametersList.add(variableId);
                inputLocationsList.add(timeSeriesSet.getLocations());

            } else if (variableComplexType.getVariableComplexTypeSequence() != null) {
                throw new IllegalArgumentException ("input data at present should only be as Time Series Set ");
            }
        }
    }

    /**
     * Reads or creates an array for every configured output variable and records its id and
     * locations. Any output not given as a TimeSeriesSet stops processing with an
     * IllegalArgumentException.
     */
    private void getOutputVariables(TimeSeriesView timeSeriesView,
                                   LookUpSetComplexType setComplexType,
                                   RegionConfig rc,
                                   HashMap<String, TimeSeriesArrays> seriesOutputArrays,
                                   ArrayList<String> outputParametersList,
                                   ArrayList<Locations> outputLocationsList) throws ValidationException, DataStoreException, IllegalArgumentException {
        Enumeration outputDataSet =  setComplexType.enumerateOutputVariable();
        while (outputDataSet.hasMoreElements()) {
            VariableComplexType variableComplexType = (VariableComplexType) outputDataSet.nextElement();
            if (variableComplexType.getTimeSeriesSet() != null) {
                TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), rc,
                                                getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
                boolean convertDatum = false;
                if (variableComplexType.hasConvertDatum()) {
                    convertDatum = variableComplexType.getConvertDatum();
                }
                TimeSeriesArrays timeSeriesOutputArrays;
                // If time series set is for forecast and non-regular we cannot read it, but need to create an empty one
                if (timeSeriesSet.getTimeSeriesType().isForecast() && !timeSeriesSet.getTimeStep().isRegular())
                    timeSeriesOutputArrays = timeSeriesView.createEmptyTimeSeriesArrays(timeSeriesSet);
                else
                    timeSeriesOutputArrays = readTimeSeriesArrays(timeSeriesSet, timeSeriesView, convertDatum);
                // Overwritten for every output, so after the loop args describes the last output
                // variable, which the lookup helpers then log.
                args[0] = timeSeriesSet.getParameter().getName();
                args[1] = getLocationNames(timeSeriesSet.getLocations());
                String variableId = getVariableId(timeSeriesSet, variableComplexType);
                seriesOutputArrays.put(variableId, timeSeriesOutputArrays);
                outputParametersList.add(variableId);
                outputLocationsList.add(timeSeriesSet.getLocations());
            }
            else {
                throw new IllegalArgumentException ("output data should only be given in terms of Time Series Set");
            }
        }
    }

    /**
     * For each configured output, it finds the first array in the output map whose header carries
     * an equal TimeSeriesSet and writes it. An output with no matching array is passed over
     * without error.
     */
    private void writeOutputVariables(TimeSeriesView timeSeriesView,
                                   LookUpSetComplexType setComplexType,
                                   RegionConfig rc,
                                   HashMap<String, TimeSeriesArrays> seriesOutputArrays)
            throws ValidationException, DataStoreException, IllegalArgumentException {
        Enumeration outputDataSet =  setComplexType.enumerateOutputVariable();
        while (outputDataSet.hasMoreElements()) {
            VariableComplexType variableComplexType = (VariableComplexType) outputDataSet.nextElement();
            if (variableComplexType.getTimeSeriesSet() != null) {
                TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), rc,
                                                getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
                boolean convertDatum = false;
                if (variableComplexType.hasConvertDatum()) {
                    convertDatum = variableComplexType.getConvertDatum();
                }
                for (TimeSeriesArrays timeSeriesOutputArrays : seriesOutputArrays.values()) {
                    // Assumes every output array has at least one series, because the header of
                    // element 0 identifies which TimeSeriesSet the arrays belong to.
                    FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesOutputArrays.get(0).getHeader();
                    if (timeSeriesSet.equals(header.getTimeSeriesSet())) {
                        if (log.isDebugEnabled())
                            log.debug("writing " + timeSeriesSet);
                        isvalidTimeSeriesArrays(this, timeSeriesOutputArrays, timeSeriesSet);
                        writeTimeSeriesArrays(timeSeriesView, timeSeriesOutputArrays, convertDatum);
                        // Stops after the first match, so one configured output is written at most
                        // once even if several arrays share its TimeSeriesSet.
                        break;
                    }
                }
            }
            else {
                throw new IllegalArgumentException ("output data should only be given in terms of Time Series Set");
            }
        }
    }

    /**
     * The variable type takes priority, then the explicit variable id, then the parameter id. For
     * example, a parameter id "H", variable id "level" and type "any" give "level"; a type other
     * than "any" would replace "level" with that type's text.
     */
    private String getVariableId(TimeSeriesSet timeSeriesSet, VariableComplexType variableComplexType) {
        String variableId = timeSeriesSet.getParameter().getId();
        if (variableComplexType.getVariableId() != null) {
            variableId = variableComplexType.getVariableId();
        }
        if (variableComplexType.getVariableType() != null) {
            String variableType = variableComplexType.getVariableType().toString();
            if (!variableType.equalsIgnoreCase(ANYTYPE))
                variableId = variableType;
        }
        return variableId;
    }

    /**
     * Appends the location names in order with no separator, so locations named "A" and "B" give
     * "AB"; with no locations the result is an empty string.
     */
    private String getLocationNames(Locations locations) {
        StringBuffer sb = new StringBuffer();
        final int n = locations.size();
        for (int i = 0; i < n; i++) {
            String location = locations.get(i).getName();
            sb.append(location);
        }
        return sb.toString();
    }

    public String toString() {
        return super.toString();
    }
}
