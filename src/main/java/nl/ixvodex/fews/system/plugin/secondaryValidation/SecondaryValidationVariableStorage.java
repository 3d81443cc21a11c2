/*
 * Resolves secondary validation variable ids to time series sets and reads or writes their data
 * through one shared time series view. The constructor fills a map from variable id to time series
 * set out of the global definitions. Lookups for a check first use that check's local definitions
 * and then fall back to this global map. Every read and write goes through the view made in the
 * constructor. The period-based read changes settings on that view and does not reset them, so
 * those settings stay in force for later reads and writes through it.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import java.util.ArrayList;
import java.util.HashMap;

import nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType;
import nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType;
import nl.ixvodex.fews.castor.SeriesComparisonCheckComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.exolab.castor.xml.ValidationException;

public class SecondaryValidationVariableStorage {
    private final DataStore dataStore;
    private final TaskRunDescriptor taskRunDescriptor;
    private final ModuleInstanceDescriptor moduleInstanceDescriptor;
    private final Ensemble ensemble;
    /**
     * Created once in the constructor for the same task run, module instance and ensemble, then
     * shared by every read and write of this object.
     */
    private TimeSeriesView timeSeriesView;
    /**
     * Filled only by the constructor, one entry per global definition, so the ids it holds are
     * unique.
     */
    private HashMap<String, TimeSeriesSet> globalTimeSeriesSetsHashMap = new HashMap<String, TimeSeriesSet>();

    /**
     * Every argument must be non-null or an IllegalArgumentException is thrown before any state is
     * set; an empty definitions array is allowed and leaves the global map empty.
     */
    public SecondaryValidationVariableStorage(SecondaryValidationVariableDefinitionComplexType[] variableDefinitionComplexTypes,
                                              DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor,
                                              Ensemble ensemble) throws WorkflowPluginException, ValidationException, DataStoreException {
        if (variableDefinitionComplexTypes == null) {
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: variableDefinitionComplexTypes is null.");
        }
        if (dataStore == null) {
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: dataStore is null.");
        }
        if (taskRunDescriptor == null) {
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: taskRunDescriptor is null.");
        }
        if (moduleInstanceDescriptor == null) {
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: moduleInstanceDescriptor is null.");
        }
        if (ensemble == null) {
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: ensemble is null.");
        }

        this.dataStore = dataStore;
        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        this.ensemble = ensemble;
        timeSeriesView = this.dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        
		for (int i = 0; i < variableDefinitionComplexTypes.length; i++) {
			SecondaryValidationVariableDefinitionComplexType variableDefinitionComplexType = variableDefinitionComplexTypes[i];
			String variableId = variableDefinitionComplexType.getVariableId();
			// The duplicate test comes before the put, so a repeated id fails the configuration
			// instead of silently replacing the first definition.
			if(globalTimeSeriesSetsHashMap.containsKey(variableId)){
            	throw new WorkflowPluginException("Invalid configuration: multiple time series defined with id '" + variableId + "' in SecondaryValidation config '" + moduleInstanceDescriptor.getName() + "'.");
            }
			// Sets are built against the task run's region config and the workflow's time step
			// time zone, the same way every other set in this class is built.
			TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableDefinitionComplexType.getTimeSeriesSet(), taskRunDescriptor.getRegionConfig(), taskRunDescriptor.getWorkflowDescriptor().getTimeStepTimeZone());
            globalTimeSeriesSetsHashMap.put(variableId, timeSeriesSet);
        }
    }

    /**
     * A variable id reference takes precedence over an inline set; an unknown id is a
     * configuration error rather than a null result.
     */
    private TimeSeriesSet getTimeSeriesSet(SecondaryValidationVariableComplexType variableComplexType) throws WorkflowPluginException, ValidationException {
        if (variableComplexType == null){ 
        	throw new IllegalArgumentException("SecondaryValidationVariableStorage: variableComplexType is null.");
        }
        TimeSeriesSet timeSeriesSet;
        if (variableComplexType.getVariableId() != null) {
            String variableId = variableComplexType.getVariableId();
            timeSeriesSet = globalTimeSeriesSetsHashMap.get(variableId);
            if (timeSeriesSet == null){ 
            	throw new WorkflowPluginException("Invalid configuration: input time series with id '" + variableId + "' not defined in SecondaryValidation config '" + moduleInstanceDescriptor.getName() + "'.");
            }
        } else {
            // The assert is only checked when assertions are enabled; otherwise a missing inline
            // set reaches createFromCastor as is.
            assert variableComplexType.getTimeSeriesSet() != null;
            // Inline sets are built anew on every call and are not added to the global map.
            timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), taskRunDescriptor.getRegionConfig(), taskRunDescriptor.getWorkflowDescriptor().getTimeStepTimeZone());
        }
        return timeSeriesSet;
    }

    /**
     * Yields one set per input in the same order; an empty array gives an empty TimeSeriesSets.
     */
    public TimeSeriesSets getTimeSeriesSets(SecondaryValidationVariableComplexType[] secondaryValidationVariableComplexTypes) throws WorkflowPluginException, ValidationException {
        if (secondaryValidationVariableComplexTypes == null) {
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: secondaryValidationVariableComplexTypes is null.");
        }
        ArrayList <TimeSeriesSet> timeSeriesSetsList = new ArrayList <TimeSeriesSet>();
        for (int i = 0; i < secondaryValidationVariableComplexTypes.length; i++) {
            SecondaryValidationVariableComplexType inputTimeSeriesComplexType = secondaryValidationVariableComplexTypes[i];
            timeSeriesSetsList.add(getTimeSeriesSet(inputTimeSeriesComplexType));
        }
        return new TimeSeriesSets(timeSeriesSetsList);
    }
    
    /**
     * Passes the check's local definitions on to createVariableMap, which resolves them before the
     * global ones.
     */
    public HashMap<String, TimeSeriesArrays> createSeriesComparisonVariableMap(String[] variableIds, SeriesComparisonCheckComplexType checkComplexType) throws WorkflowPluginException, ValidationException, DataStoreException {
        if (checkComplexType == null) {
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: variableDefinitions is null.");
        }
        return createVariableMap(variableIds, checkComplexType.getVariableDefinition());
    }

    /**
     * As createSeriesComparisonVariableMap, for the local variable definitions of any check.
     */
    public HashMap<String, TimeSeriesArrays> createVariableMap(String[] variableIds, SecondaryValidationVariableDefinitionComplexType[] variableDefinitions) throws WorkflowPluginException, ValidationException, DataStoreException {
        // Two passes: the first reads requested ids from the local definitions and ignores
        // unrequested ones, the second fills the remaining requested ids from the global map. For
        // example, ids {A, B} with local definitions A and C reads A locally, skips C, and reads B
        // globally or fails if B is not global either.
        HashMap<String, TimeSeriesArrays> variableMap = new HashMap<String, TimeSeriesArrays>();
        int n = variableDefinitions.length;
        for (int i = 0; i < n; i++) {
        	SecondaryValidationVariableDefinitionComplexType variableDefinition = variableDefinitions[i];
        	String variableId = variableDefinition.getVariableId();
            // Only requested ids are put in the map, so this catches a repeated local definition
            // only when its id was requested.
            if (variableMap.containsKey(variableId)) {
                throw new WorkflowPluginException("SecondaryValidationVariableStorage: Invalid configuration: duplicate variables with id '" + variableId + "' in '" + moduleInstanceDescriptor.getName() + "'.");
            }
            if (StringArrayUtils.contains(variableIds, variableId)) {
            	TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableDefinition.getTimeSeriesSet(), taskRunDescriptor.getRegionConfig(), taskRunDescriptor.getWorkflowDescriptor().getTimeStepTimeZone());
            	TimeSeriesSets timeSeriesSets = new TimeSeriesSets(timeSeriesSet);
            	variableMap.put(variableId, getTimeSeriesArrays(timeSeriesSets));
            }
        }
        for (int i=0; i < variableIds.length; i++) {
            String variableId = variableIds[i];
            // Ids already read from a local definition are skipped here, so a local definition
            // overrides a global one with the same id; an id listed twice is also read once.
            if(!variableMap.containsKey(variableId)) { 
                if(globalTimeSeriesSetsHashMap.containsKey(variableId)){ 
                	TimeSeriesSets timeSeriesSets = new TimeSeriesSets(globalTimeSeriesSetsHashMap.get(variableId));
                	variableMap.put(variableId, getTimeSeriesArrays(timeSeriesSets));
                } else {
                	throw new WorkflowPluginException("Unspecified variable '" + variableId + "' in '" + moduleInstanceDescriptor.getName() + "'.");
                }
            }
        }
        return variableMap;
    }

    /**
     * The locations of the time series sets of the variables, from the check's local definitions
     * or else the global ones.
     */
    public Locations createLocations(String[] variableIds, SecondaryValidationVariableDefinitionComplexType[] variableDefinitions) throws WorkflowPluginException, ValidationException {
        // Resolves one set per id in order, local first, then global, and returns the locations of
        // all those sets together.
        ArrayList<TimeSeriesSet> timeSeriesSetsList = new ArrayList<TimeSeriesSet>();
        for (int i = 0; i < variableIds.length; i++) {
            timeSeriesSetsList.add(getVariableTimeSeriesSet(variableIds[i], variableDefinitions));
        }
        return new TimeSeriesSets(timeSeriesSetsList).getLocations();
    }

    /**
     * As createVariableMap, each variable read at the one location over the relative period; a
     * variable without that location reads no series.
     */
    public HashMap<String, TimeSeriesArrays> createVariableMap(String[] variableIds, SecondaryValidationVariableDefinitionComplexType[] variableDefinitions, RelativePeriod relativePeriod, Location location) throws WorkflowPluginException, ValidationException, DataStoreException {
        // For each id the resolved set is narrowed to the given location before reading; a
        // repeated id is read again and replaces the earlier entry.
        HashMap<String, TimeSeriesArrays> variableMap = new HashMap<String, TimeSeriesArrays>();
        for (int i = 0; i < variableIds.length; i++) {
            TimeSeriesSets timeSeriesSets = new TimeSeriesSets(getVariableTimeSeriesSet(variableIds[i], variableDefinitions)).createSubSets(location);
            variableMap.put(variableIds[i], getTimeSeriesArrays(timeSeriesSets, relativePeriod));
        }
        return variableMap;
    }

    /**
     * The first local definition with a matching id wins and is built anew; only if none matches
     * is the global set used, and an id found in neither is a configuration error.
     */
    private TimeSeriesSet getVariableTimeSeriesSet(String variableId, SecondaryValidationVariableDefinitionComplexType[] variableDefinitions) throws WorkflowPluginException, ValidationException {
        for (int i = 0; i < variableDefinitions.length; i++) {
            if (variableDefinitions[i].getVariableId().equals(variableId)) {
                return TimeSeriesSet.createFromCastor(variableDefinitions[i].getTimeSeriesSet(), taskRunDescriptor.getRegionConfig(), taskRunDescriptor.getWorkflowDescriptor().getTimeStepTimeZone());
            }
        }
        TimeSeriesSet timeSeriesSet = globalTimeSeriesSetsHashMap.get(variableId);
        if (timeSeriesSet == null) {
            throw new WorkflowPluginException("Unspecified variable '" + variableId + "' in '" + moduleInstanceDescriptor.getName() + "'.");
        }
        return timeSeriesSet;
    }

	/**
	 * The relative period is resolved against the task run's time zero and set on the shared view
	 * as the overruling view period, with thresholds visible and irregular time step periods not
	 * extended. The sets also get the same view period before the read.
	 */
	public TimeSeriesArrays getTimeSeriesArrays(TimeSeriesSets timeSeriesSets, RelativePeriod relativePeriod) throws DataStoreException {
		if (timeSeriesSets == null) {
			throw new IllegalArgumentException("SecondaryValidationVariableStorage: timeSeriesSets is null.");	
		}
        if (relativePeriod == null) {
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: relativePeriod is null.");
        }

		Period period = relativePeriod.getPeriod(taskRunDescriptor.getTime0());
		timeSeriesView.setThresholdsVisible(true);
		timeSeriesView.setOverrulingViewPeriod(period);
        timeSeriesView.setExtendIrregularTimeStepPeriod(false);
        TimeSeriesSets timeSeriesSetsForGivenPeriod = timeSeriesSets.createWithViewPeriod(relativePeriod);
        return timeSeriesView.read(timeSeriesSetsForGivenPeriod);
	}

    /**
     * Reads with whatever settings the shared view currently has, including any left by the
     * period-based read.
     */
    public TimeSeriesArrays getTimeSeriesArrays(TimeSeriesSets timeSeriesSets) throws DataStoreException {
		if (timeSeriesSets == null) {
			throw new IllegalArgumentException("SecondaryValidationVariableStorage: timeSeriesSets is null.");	
		}

        return timeSeriesView.read(timeSeriesSets);
    }

    /**
     * Writes through the same view used for reading, so it goes to the same task run, module
     * instance and ensemble.
     */
    public void writeTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays) throws DataStoreException {
        if (timeSeriesArrays == null) {
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: timeSeriesArrays is null.");
        }

        timeSeriesView.write(timeSeriesArrays);
    }

    public TaskRunDescriptor getRunningTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    public long getTime0() {
        return taskRunDescriptor.getTime0();
    }

    /**
     * Unlike the other lookups, returns null for an id without a global definition instead of
     * throwing.
     */
    public TimeSeriesSet getTimeSeriesSetFromGlobalVariableDefinition(final String variableId) {
        return globalTimeSeriesSetsHashMap.get(variableId);
    }
}
