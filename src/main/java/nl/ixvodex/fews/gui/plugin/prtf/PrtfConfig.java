/*
 * Turns a parsed PRTF display definition into lookup maps for the display. createFromCastor loads
 * the default region's id maps and resolves the optional normal and scenario id maps. It converts
 * global parameters, input and output variables (each to a GMT time series set) and groups, then
 * builds the instance. After construction, parameter lookups try the named group first and fall
 * back to the global parameters. Variable lookups go by variable id, and groups are returned in
 * the order they were configured.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.castor.PRTFDisplayComplexType;
import nl.ixvodex.fews.castor.PRTFGroupComplexType;
import nl.ixvodex.fews.castor.PRTFParameterComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMaps;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.util.display.DisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.DateUtils;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class PrtfConfig {
    private static Messages messages = PrtfMessages.getLanguage();

    public final static String PRTFPARAMETER = "prtfparameter";

    public final static String TABLE_HEADERS_KEY = "tableheaders";

    /**
     * Only PRTFPARAMETER is read in this class; the remaining keys are constants for other code to
     * use.
     */
    public final static String APPROVED_WORKFLOW_KEY = "approvedworkflow";
    public final static String APPROVE_KEY = "approve";
    public final static String GROUP_NAME_KEY = "workflowId";
    public final static String REGION_KEY = "region";
    public final static String SOUTHWEST_KEY = "southwest";
    public final static String NORTHWEST_KEY = "northwest";
    public final static String TAB_KEY = "tabs";
    public final static String TAB_MAIN_KEY = "mainTab";
    public final static String TAB_SELECTION_KEY = "selectionTab";
    public final static String TAB_RESULTS_KEY = "resultsTab";
    public final static String TAB_TUNE_KEY = "tuneTab";
    public final static String TAB_RUN_KEY = "runTab";
    public final static String RAIN_KEY = "rainfall";
    public final static String FLOW_KEY = "flow";
    public final static String HISTORIC_RAIN_KEY = "historicRain";
    public final static String FORECAST_RAIN_KEY = "forecastRain";
    public final static String HISTORIC_FLOW_KEY = "historicFlow";
    public final static String FORECAST_FLOW_KEY = "forecastFlow";
    public final static String MODEL_START_KEY = "modelStartTime";
    public final static String RAINFALL_START_KEY = "rainfallStartTime";

    public final static String DESCRIPTION_KEY = "description";
    public final static String DEFAULTMODEL_KEY = "defaultmodel";
    public final static String LOCATION_ID_KEY = "siteid";
    public final static String LOCATION_NAME_KEY = "sitename";
    public final static String FEWS_LOCATION_KEY = "fewssitename";
    public final static String FEWS_SCENARIO_LOCATION_KEY = "fewsscenarioname";
    public final static String CATCHMENT_AREA_KEY = "catchmentarea";
    public final static String NR_MODELS_KEY = "nummodels";
    public final static String BASEFLOW_TYPE_KEY = "baseflowtype";
    public final static String BASEFLOW_SEARCH_HOURS_KEY = "baseflowsearchhours";
    public final static String MODEL_MODE_KEY = "modelmode";
    public final static String MODEL_ALGORITHM_KEY = "modelalgorithm";
    public final static String MODEL_NAME_KEY = "modelname";
    public final static String MODEL_KEY = "model";

    public final static String TIME2PEAK_KEY = "timetopeak";
    public final static String NR_A_PARS_KEY = "numa";
    public final static String NR_B_PARS_KEY = "numb";
    public final static String A_PAR1_KEY = "a_1";
    public final static String A_PAR2_KEY = "a_2";
    public final static String A_PAR3_KEY = "a_3";
    public final static String A_PAR4_KEY = "a_4";
    public final static String B_PAR1_KEY = "b_1";
    public final static String B_PAR2_KEY = "b_2";
    public final static String B_PAR3_KEY = "b_3";
    public final static String B_PAR4_KEY = "b_4";

    public final static String ORIG_A_PAR1_KEY = "orig_a_1";
    public final static String ORIG_A_PAR2_KEY = "orig_a_2";
    public final static String ORIG_A_PAR3_KEY = "orig_a_3";
    public final static String ORIG_A_PAR4_KEY = "orig_a_4";
    public final static String ORIG_B_PAR1_KEY = "orig_b_1";
    public final static String ORIG_B_PAR2_KEY = "orig_b_2";
    public final static String ORIG_B_PAR3_KEY = "orig_b_3";
    public final static String ORIG_B_PAR4_KEY = "orig_b_4";

    public final static String TUNE_PARAMETER_KEY = "showTuneDialog";

    public final static String VOLUME_KEY = "tf volume";
    public final static String SHAPE_KEY = "tf shape";
    public final static String LAG_KEY = "tf lag";

    private final String title;
    /**
     * Variable id to TimeSeriesSet; the map built by createFromCastor is stored as is. If two
     * variables share an id, the later one replaces the earlier.
     */
    private final HashMap inputVariableMap;
    private final HashMap outputVariableMap;
    /**
     * LinkedHashMap keeps the groups in configuration order for getGroups. If a workflow id
     * repeats, the later group replaces the earlier one but keeps the earlier position.
     */
    private LinkedHashMap groupMap = new LinkedHashMap();
    /**
     * Global parameters keyed by parameter key; if a key repeats, the last parameter wins.
     */
    private HashMap globalParamMap = new HashMap();
    private final DisplayOptions displayOptions;

    private PrtfConfig(String title, PrtfParameter[] parameters, PrtfGroup[] prtfGroups, DisplayOptions displayOptions,
            HashMap inputSets, HashMap outputSets) {
        // Only the title is checked here; a null parameters or groups array fails with a
        // NullPointerException in its loop.
        if (title == null) {
            throw new IllegalArgumentException("title missing");
        }
        this.title = title;
        for (int i = 0; i < parameters.length; i++) {
            PrtfParameter parameter = parameters[i];
            this.globalParamMap.put(parameter.getKey(), parameter);
        }
        this.displayOptions = displayOptions;
        for (int i = 0; i < prtfGroups.length; i++) {
            PrtfGroup prtfGroup = prtfGroups[i];
            this.groupMap.put(prtfGroup.getWorkflowId(), prtfGroup);
        }
        this.inputVariableMap = inputSets;
        this.outputVariableMap = outputSets;
    }

    /**
     * The steps run in a fixed order because each group needs the resolved id maps and the prtf
     * parameter id, so groups are built last. Null arguments give IllegalArgumentException.
     * Loading and validation failures are rethrown as PrtfException with the original message and
     * cause.
     */
    public static PrtfConfig createFromCastor(PRTFDisplayComplexType castor, Config config) throws PrtfException {
        if (castor == null) {
            throw new IllegalArgumentException("castor missing");
        }
        if (config == null) {
            throw new IllegalArgumentException("config missing");
        }
        String title = castor.getTitle();
        RegionConfig regionConfig = config.getDefaultRegionConfig();
        ConfigFileSelection<IdMapDescriptor> idMapFiles = config.getIdMapFiles().getDefaults();
        IdMaps idMaps;
        // Each of the four checked exceptions from loading the default id maps is wrapped the same
        // way.
        try {
            idMaps = config.getIdMaps(idMapFiles, regionConfig);
        } catch (DataStoreException e) {
            throw new PrtfException(e.getMessage(), e);
        } catch (IOException e) {
            throw new PrtfException(e.getMessage(), e);
        } catch (MarshalException e) {
            throw new PrtfException(e.getMessage(), e);
        } catch (ValidationException e) {
            throw new PrtfException(e.getMessage(), e);
        }
        String idMapId = castor.getIdMapId();
        String scenarioIdMapId = castor.getScenarioIdMapId();
        IdMapDescriptor descriptor = null;
        // Each descriptor is looked up only when its id is set. A missing id leaves the descriptor
        // null, and then no id map is loaded and null is passed to every group.
        if (idMapId != null) {
            descriptor = regionConfig.getIdMapDescriptors().get(idMapId);
        }
        IdMapDescriptor scenarioDescriptor = null;
        if (scenarioIdMapId != null) {
            scenarioDescriptor = regionConfig.getIdMapDescriptors().get(scenarioIdMapId);
        }
        IdMap idMap = null;
        if (descriptor != null) {
            // The id map is read from the file that the default file selection holds for this
            // descriptor.
            idMap = getIdMap(config, idMapFiles.get(descriptor), regionConfig, descriptor);
        }
        IdMap scenarioIdMap = null;
        if (scenarioDescriptor != null) {
            scenarioIdMap = getIdMap(config, idMapFiles.get(scenarioDescriptor), regionConfig, scenarioDescriptor);
        }
        // Stays empty unless a global parameter has the PRTFPARAMETER key and at least one item
        // key. With item keys p and q it becomes p. If several such parameters exist, the last one
        // with items decides.
        String prtfParameterId = "";
        PRTFParameterComplexType[] groupParameter = castor.getGlobalParameter();
        PrtfParameter[] prtfParameters = new PrtfParameter[groupParameter.length];
        for (int i = 0; i < groupParameter.length; i++) {
            prtfParameters[i] = PrtfParameter.createFromCastor(groupParameter[i]);
            if (prtfParameters[i].getKey().equals(PRTFPARAMETER)) {
                String[] keys = prtfParameters[i].getItemKeys();
                if (keys.length > 0) {
                    prtfParameterId= keys[0];
                }
            }
        }
        VariableComplexType inputvariables[] = castor.getInputVariable();
        HashMap inputVariableMap = new HashMap();
        // Every input variable must carry a time series set; one without a set aborts the whole
        // load with the localized timeSeriesSets message. Each set is built for the default region
        // in GMT.
        for (int i = 0; i < inputvariables.length; i++) {
            VariableComplexType inputvariable = inputvariables[i];
            TimeSeriesSetComplexType timeSeriesSet = inputvariable.getTimeSeriesSet();
            if (timeSeriesSet == null) {
                throw new PrtfException(messages.getString("Exception.timeSeriesSets"));
            }
            try {
                inputVariableMap.put(inputvariable.getVariableId(), TimeSeriesSet.createFromCastor(timeSeriesSet, regionConfig, DateUtils.GMT));
            } catch (ValidationException e) {
                throw new PrtfException(e.getMessage(), e);
            }
        }
        VariableComplexType outputvariables[] = castor.getOutputVariable();
        HashMap outputVariableMap = new HashMap();
        // Output variables follow the same rules as input variables: a missing set aborts, a
        // validation error is wrapped, and a repeated id overwrites.
        for (int i = 0; i < outputvariables.length; i++) {
            VariableComplexType outputvariable = outputvariables[i];
            TimeSeriesSetComplexType timeSeriesSet = outputvariable.getTimeSeriesSet();
            if (timeSeriesSet == null) {
                throw new PrtfException(messages.getString("Exception.timeSeriesSets"));
            }
            try {
                outputVariableMap.put(outputvariable.getVariableId(), TimeSeriesSet.createFromCastor(timeSeriesSet, regionConfig, DateUtils.GMT));
            } catch (ValidationException e) {
                throw new PrtfException(e.getMessage(), e);
            }
        }
        PRTFGroupComplexType[] castorGroups = castor.getPrtfGroup();
        PrtfGroup[] prtfGroups = new PrtfGroup[castorGroups.length];
        for (int i = 0; i < castorGroups.length; i++) {
            prtfGroups[i] = PrtfGroup.createFromCastor(castorGroups[i], config, idMap, scenarioIdMap, prtfParameterId);
        }
        DisplayOptions displayOptions = DisplayOptions.createFromCator(castor.getDisplayOptions());
        return new PrtfConfig(title, prtfParameters, prtfGroups, displayOptions, inputVariableMap, outputVariableMap);
    }

    /**
     * The id map of the descriptor's file (the region lists no id map descriptors: IdMaps of the
     * region's descriptors is empty, each id map is read from its file).
     */
    private static IdMap getIdMap(Config config, ConfigFile idMapFile, RegionConfig regionConfig, IdMapDescriptor descriptor) throws PrtfException {
        // Every exception, unchecked ones included, comes back as PrtfException with the same
        // message, so createFromCastor declares only that type.
        try {
            return config.getIdMap(idMapFile, regionConfig, descriptor);
        } catch (Exception e) {
            throw new PrtfException(e.getMessage(), e);
        }
    }

    public PrtfGroup[] getGroups() {
        // A new array on each call, in configuration order; changing it does not change the stored
        // groups.
        return (PrtfGroup[]) groupMap.values().toArray(new PrtfGroup[groupMap.size()]);
    }

    public PrtfGroup getGroup(String groupId) {
        // Null when no group has this workflow id.
        return (PrtfGroup) groupMap.get(groupId);
    }

    public String getTitle() {
        return title;
    }

    /**
     * A parameter defined in the group overrides a global one with the same key. An unknown group,
     * or a key the group lacks, falls back to the globals, and null means neither defines the key.
     */
    public PrtfParameter getParameter(String groupId, String paramKey) {
        PrtfGroup group = (PrtfGroup) groupMap.get(groupId);
        if (group != null) {
            PrtfParameter parameter = group.getParameter(paramKey);
            if (parameter != null) {
                return parameter;
            }
        }
        return (PrtfParameter) this.globalParamMap.get(paramKey);
    }

    public boolean containsParameter(String paramKey) {
        // Passing a null group id makes getParameter check the globals, plus any group stored
        // under a null workflow id, before the loop tries every group.
        if (getParameter(null, paramKey) != null) {
            return true;
        }
        PrtfGroup[] groups = getGroups();
        for (int i = 0; i < groups.length; i++) {
            PrtfGroup group = groups[i];
            if (group.getParameter(paramKey) != null) {
                return true;
            }
        }
        return false;
    }

    public TimeSeriesSets getInputTimeSeriesSets() {
        // A new TimeSeriesSets is built on each call from the map's values, so their order follows
        // the HashMap and not the configuration.
        return new TimeSeriesSets(inputVariableMap.values());
    }

    public TimeSeriesSet getInputTimeSeriesSet(String variableId) {
        // Null for an unknown variable id.
        return (TimeSeriesSet) inputVariableMap.get(variableId);
    }

    public TimeSeriesSets getOutputTimeSeriesSets() {
        return new TimeSeriesSets(outputVariableMap.values());
    }

    public TimeSeriesSet getOutputTimeSeriesSet(String variableId) {
        // Null for an unknown variable id, as for the input sets.
        return (TimeSeriesSet) outputVariableMap.get(variableId);
    }

    /**
     * Whatever DisplayOptions.createFromCator produced from the definition's display options.
     */
    public DisplayOptions getDisplayOptions() {
        return displayOptions;
    }
}
