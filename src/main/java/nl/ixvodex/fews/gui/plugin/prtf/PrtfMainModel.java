/*
 * Backs the PRTF display by keeping the what-if scenario data sets, the task runs listed in its
 * table and the user-edited rainfall and flow profiles, and by turning table rows into what-if
 * scenarios and task properties. A table row is an Object[] read and written by column index: 0
 * status, 1 name, 2 approve flag, 3 location, 4 model, 5 rainfall option, 6 flow option, 7 model
 * start time, 8 rainfall start time, 9 base flow search hours, 10 what-if scenario id. A run
 * starts in getRunTaskProperties, which builds a hidden scenario from one row through
 * getTransformationSet, getWhatIfScenario and getModuleParameters. localDispatch then records the
 * resulting task run under the scenario id, so showAll and getRowValues can list it again, and
 * approval merges the scenarios of several listed runs into one visible scenario through
 * getApproveTaskProperties. setOriginalValues must be called before a run is built, and rows are
 * only produced once the current group is set.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.ConfigComplexType;
import nl.ixvodex.fews.castor.ModuleParameterComplexType;
import nl.ixvodex.fews.castor.PRTFDisplayComplexType;
import nl.ixvodex.fews.castor.ModuleParametersComplexType;
import nl.ixvodex.fews.castor.RuleBasedTransformationComplexType;
import nl.ixvodex.fews.castor.SegmentComplexType;
import nl.ixvodex.fews.castor.SegmentsComplexType;
import nl.ixvodex.fews.castor.TimeSeriesDataComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.TransformationSetComplexType;
import nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice;
import nl.ixvodex.fews.castor.TransformationSetsComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.VariableComplexTypeSequence;
import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.castor.pi.ParametersComplexType;
import nl.ixvodex.fews.castor.types.PredefinedVariableEnumStringType;
import nl.ixvodex.fews.castor.types.RuleEnumStringType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.purge.RecordRemover;
import nl.ixvodex.fews.system.purge.RecordRemoverException;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSets;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class PrtfMainModel {
    private static final Logger log = Logger.getLogger(PrtfMainModel.class);
    /**
     * Shared by all instances; supplies dialog titles, error texts and the message of the missing
     * display-instance exception.
     */
    private static Messages messages = PrtfMessages.getLanguage();
    /**
     * User-edited profiles. The outer key is a variable id and the inner key is a TimeSeriesSet
     * narrowed to one location, matched by equality. setProfiles fills it; getTransformationSet
     * reads it with the resolved input variable id (the parameter's default item key when one is
     * configured), so a profile is only picked up by a run when it was stored under that same id
     * and set.
     */
    private HashMap<String, HashMap<Object, TimeSeriesArrays>> profileMap = new HashMap<String, HashMap<Object, TimeSeriesArrays>>();
    private PrtfConfig prtfConfig;
    private DataStore dataStore;
    /**
     * Read once from the data store in the constructor; getWhatIfScenario uses its default region
     * config to parse time series sets, and the constructor passes it to createFromCastor.
     */
    private Config config;
    private FewsEnvironment environment;
    /**
     * Task runs dispatched locally in this model's lifetime, keyed by what-if scenario id.
     * localDispatch fills it, and it takes precedence over previousSessionTaskRuns in
     * getTaskRunDescriptor and getApproveWhatIfScenarioDescriptor.
     */
    private HashMap<String, TaskRunDescriptor> currentSessionTaskRuns = new HashMap<String, TaskRunDescriptor>();
    /**
     * Fully successful, unapproved task runs found in the data store by loadTaskRuns, keyed by
     * what-if scenario id. Ids already present in currentSessionTaskRuns or deletedTaskRuns are
     * not added; entries are never removed here, only overwritten by a later run with the same id.
     */
    private HashMap<String, TaskRunDescriptor> previousSessionTaskRuns = new HashMap<String, TaskRunDescriptor>();
    /**
     * Scenario ids that loadTaskRuns must not add to previousSessionTaskRuns. Callers fill it
     * through getDeletedTaskRuns; an id already in the previous-session map stays there.
     */
    private HashSet deletedTaskRuns = new HashSet();
    /**
     * Selects the group and subgroup that getRowValues filters on and that
     * getCurrentApproveWorkflowDescriptor reads; both stay null until their setters run.
     */
    private String currentGroupId;
    private String currentSubGroupId;
    /**
     * Snapshot of the row as it was before editing, set by setOriginalValues. getModuleParameters
     * compares its column 9 with the edited row, so it must be set before any run is built.
     */
    private Object[] originalData;
    /**
     * When true, getModuleParameters writes the date in row column 7 as a modelStartTime parameter
     * for each location.
     */
    private boolean isModelTimeSelected;
    /**
     * When true, getModuleParameters writes the date in row column 8 as rainfallStartTime and also
     * moves currentTimeZero to that date.
     */
    private boolean isRainfallTimeSelected;
    /**
     * Writes dates into module parameters in getModuleParameters and parses them back in
     * getRowValues; using one format both ways keeps that round trip consistent.
     */
    private SimpleDateFormat writeFormat;
    /**
     * Time used for the SingleTask of dispatched tasks. It is reset to the environment's time zero
     * by getModuleParameters and getApproveWhatIfScenarioDescriptor, and overwritten with the
     * rainfall start time when that option is selected.
     */
    private long currentTimeZero;
    /**
     * Starts as ThreadUtils.DEAD_THREAD. While it is alive, localDispatch refuses to start and
     * close returns false.
     */
    private Thread thread = ThreadUtils.DEAD_THREAD;
    /**
     * Volatile so a flag set by refresh is seen from other threads; refresh sets it to true when
     * it had to skip reloading because the rolling barrel is running.
     */
    private volatile boolean dirty = false;
    /**
     * Data sets built by createFromCastor; getUniekId scans their ids to continue the sequence
     * number of the current session.
     */
    private WhatIfScenarioDataSets whatIfScenarioDataSets;
    private WorkflowDescriptors workflowDescriptors;

    //for generating uniek id
    private String sessionId = "";
    /**
     * Next sequence number handed out by getUniekId; incremented after every id.
     */
    private int nextSeqNo;

    /**
     * Descriptor collection read in the constructor; createFromCastor may remove invalid entries
     * from it, and refresh reuses it instead of reading again.
     */
    private WhatIfScenarioDescriptors whatIfScenarioDescriptors;

    // Used when records are marked for deletion
    private String tableName = "WhatIfScenarios";
    private String whatIfIdColumnName = "whatIfId";

    /**
     * Both arguments are required. Field order matters: dataStore and environment are assigned
     * before createFromCastor, which uses both to purge scenarios that fail validation, and
     * loadTaskRuns runs last so the previous-session map is filled before the display first asks
     * for rows.
     */
    @SuppressWarnings("unchecked")
    public PrtfMainModel(FewsEnvironment environment, PrtfConfig prtfConfig) throws PrtfException {
        if (environment == null)
            throw new IllegalArgumentException("Argument 'environment' missing");
        if (prtfConfig == null)
            throw new IllegalArgumentException("Argument 'prtfConfig' missing");
        this.environment = environment;
        this.prtfConfig = prtfConfig;
        this.dataStore = this.environment.getDataStore();
        SystemActivityDescriptor systemActivityDescriptor = environment.getSystemActivityDescriptor();

        config = dataStore.getConfig();
        whatIfScenarioDescriptors = WhatIfScenarioUtil.getWhatIfScenarioDescriptors(dataStore);
        // Builds the data sets at the environment's time zero; invalid descriptors are removed
        // from whatIfScenarioDescriptors and purged from the database here.
        whatIfScenarioDataSets = createFromCastor(whatIfScenarioDescriptors, config, environment.getTimeZero());
        workflowDescriptors = config.getDefaultRegionConfig().getWorkflowDescriptors();
        systemActivityDescriptor = this.environment.getSystemActivityDescriptor();
        // The cast throws ClassCastException unless the environment supplies a SimpleDateFormat.
        writeFormat = (SimpleDateFormat) environment.getDateFormat();
        currentTimeZero = environment.getTimeZero();
        loadTaskRuns();
    }

    /**
     * The model of the PRTF display instance instanceId: its configuration is the display config
     * file of that instance.
     */
    public PrtfMainModel(FewsEnvironment environment, String instanceId) throws PrtfException {
        this(environment, readPrtfConfig(environment, instanceId));
    }

    /**
     * Finds the display config file of the instance, unmarshals it and converts it to a
     * PrtfConfig. A missing file becomes a PrtfException naming the instance id, and a
     * DataStoreException from unmarshalling is wrapped with its message and cause.
     */
    private static PrtfConfig readPrtfConfig(FewsEnvironment environment, String instanceId) throws PrtfException {
        ConfigFile configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, instanceId, PrtfDialog.class);
        if (configFile == null) throw new PrtfException(messages.getString("Exception.displayInstance") + ": " + instanceId);
        try {
            PRTFDisplayComplexType castor = configFile.unmarshal(PRTFDisplayComplexType.class);
            return PrtfConfig.createFromCastor(castor, environment.getDataStore().getConfig());
        } catch (DataStoreException e) {
            throw new PrtfException(e.getMessage(), e);
        }
    }

    protected boolean isDirty() {
        return dirty;
    }

    protected void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    protected DataStore getDataStore() {
        return dataStore;
    }

    protected long getTimeZero() {
        return currentTimeZero;
    }

    /**
     * currentGroupId must name a configured group, because the group is dereferenced without a
     * check; the result is null when the group's approved workflow id is not among the workflow
     * descriptors.
     */
    protected WorkflowDescriptor getCurrentApproveWorkflowDescriptor() {
        PrtfGroup group = prtfConfig.getGroup(currentGroupId);
        String approvedWorkflowId = group.getApprovedWorkflowId();
        return workflowDescriptors.get(approvedWorkflowId);
    }

    protected String getCurrentGroupId() {
        return currentGroupId;
    }

    protected String getCurrentSubGroupId() {
        return currentSubGroupId;
    }

    protected PrtfConfig getPrtfConfig() {
        return prtfConfig;
    }

    protected void setCurrentGroupId(String groupId) {
        currentGroupId = groupId;
    }

    protected void setCurrentSubGroupId(String subGroupId) {
        currentSubGroupId = subGroupId;
    }

    protected void setIsModelTimeSelected(boolean isSelected) {
        isModelTimeSelected = isSelected;
    }

    protected void setIsRainfallTimeSelected(boolean isSelected) {
        isRainfallTimeSelected = isSelected;
    }

    /**
     * While the rolling barrel is running, nothing is reloaded and the model is only marked dirty
     * so the caller can tell the view is stale and retry later. Otherwise the dirty flag is
     * cleared, the scenario data sets are rebuilt at the current time zero and the task runs are
     * reloaded.
     */
    @SuppressWarnings("unchecked")
    protected void refresh() {

        if (environment.isRollingBarrelRunning()) {
            dirty = true;
            return;
        } else
            dirty = false;

        long timeZero = environment.getTimeZero();
        WhatIfScenarioDataSets tempDataSets = createFromCastor(whatIfScenarioDescriptors, config, timeZero);
        // Appends every freshly built data set to the existing collection rather than replacing
        // it.
        for (int i = 0; i < tempDataSets.size(); i++) whatIfScenarioDataSets.addWhatIfScenarioDataSet(tempDataSets.getWhatIfScenarioDataSet(i));
        loadTaskRuns();
    }

    @SuppressWarnings("serial")
    private TransformationSetComplexType getTransformationSet(String key, PrtfLocation prtfLocation) {

        String inputVariableId = key;
        // The group's parameter for the key may point at a default item; its key then replaces the
        // plain key both for the input time series set and for the profileMap lookup.
        PrtfParameter parameter = prtfConfig.getParameter(prtfLocation.getGroupId(), key);
        if (parameter != null) {
            PrtfItem defaultItem = parameter.getDefaultItem();
            if (defaultItem != null) {
                inputVariableId = defaultItem.getKey();
            }
        }
        TimeSeriesSet set = prtfConfig.getInputTimeSeriesSet(inputVariableId);

        TimeSeriesSet outputset;
        // "all locations" is the id of the pseudo location that stands for every location of a
        // group or of one of its subgroups.
        if (prtfLocation.getId().equals("all locations")) {
            PrtfGroup group = prtfConfig.getGroup(prtfLocation.getGroupId());
            String subGroupId = prtfLocation.getSubGroupId();
            Locations fewsLocations;
            if (subGroupId != null) fewsLocations = group.getFewsLocations(subGroupId);
            else fewsLocations = group.getFewsLocations();
            outputset = set.newLocations(fewsLocations);
        } else {
            outputset = set.newLocations(prtfLocation.getFewsLocation());
        }

        // No profile edited for this variable means no transformation, which makes
        // getRunWhatIfScenarioDescriptor fall back to the default option.
        HashMap<Object, TimeSeriesArrays> setMap = profileMap.get(inputVariableId);
        if (setMap == null) return null;

        // The lookup key is the input set narrowed to the row location's FEWS location;
        // setProfiles must have stored the arrays under an equal set.
        TimeSeriesSet subset = set.newLocations(prtfLocation.getFewsLocation());
        TimeSeriesArrays arrays;
        if ((arrays = setMap.get(subset)) != null) {
            TimeSeriesSetComplexType castorOutputSet = TimeSeriesSet.getCastorObject(outputset);

            TransformationSetComplexType transformationSet = new TransformationSetComplexType();

            // Only the first array is converted, so one profile per variable and location is used.
            int i = 0;

            if (i < arrays.size()) {
                TimeSeriesArray timeSeriesArray = arrays.get(i);
                VariableComplexType inputvariableComplexType = new VariableComplexType();
                inputvariableComplexType.setVariableId(inputVariableId);
                inputvariableComplexType.setVariableType(PredefinedVariableEnumStringType.TYPICALPROFILE);
                VariableComplexTypeSequence variableComplexTypeSequence = new VariableComplexTypeSequence();

                // The time step and relative view period are taken from the narrowed set so the
                // profile values are interpreted on the same grid they were edited on.
                TimeStepComplexType timeStepComplexType = CastorUtils.getTimeStepCastorObject(subset.getTimeStep());
                variableComplexTypeSequence.setTimeStep(timeStepComplexType);

                variableComplexTypeSequence.setRelativeViewPeriod(CastorUtils.getTimeSeriesSetRelativePeriodCastorObject(subset));

                // Values are copied one by one by index into the data elements of the profile
                // variable.
                TimeSeriesDataComplexType dataComplexType[] = new TimeSeriesDataComplexType[timeSeriesArray.size()];
                for (int idata = 0; idata < dataComplexType.length; idata++) {
                    dataComplexType[idata] = new TimeSeriesDataComplexType();
                    dataComplexType[idata].setValue(timeSeriesArray.getValue(idata));
                }
                variableComplexTypeSequence.setData(dataComplexType);
                inputvariableComplexType.setVariableComplexTypeSequence(variableComplexTypeSequence);
                transformationSet.addInputVariable(inputvariableComplexType);

                // The output id is "output" followed by the input id, for example "outputrainfall"
                // for the input "rainfall", which keeps it apart from the input variable in the
                // same set.
                String outputVariableId = "output" + inputVariableId;//Uniek id
                // The set was created above, so this branch builds the rule-based
                // typical-profile-to-time-series transformation with one segment writing to the
                // output variable.
                if (transformationSet.getTransformationSetComplexTypeChoice() == null) {
                    RuleBasedTransformationComplexType ruleBasedTransformationComplexType = new RuleBasedTransformationComplexType();
                    ruleBasedTransformationComplexType.setRule(RuleEnumStringType.TYPICALPROFILETOTIMESERIES);
                    SegmentComplexType segmentComplexType = new SegmentComplexType();
                    segmentComplexType.setOutputVariableId(outputVariableId);
                    SegmentsComplexType segmentsComplexType = new SegmentsComplexType();
                    segmentsComplexType.addSegment(segmentComplexType);
                    ruleBasedTransformationComplexType.setSegments(segmentsComplexType);
                    TransformationSetComplexTypeChoice typeChoice = new TransformationSetComplexTypeChoice();
                    typeChoice.setRuleBasedTransformation(ruleBasedTransformationComplexType);
                    transformationSet.setTransformationSetComplexTypeChoice(typeChoice);
                } else {
                    TransformationSetComplexTypeChoice choice = transformationSet.getTransformationSetComplexTypeChoice();
                    if (choice.getRuleBasedTransformation() != null) {
                        SegmentsComplexType segmentsComplexType = choice.getRuleBasedTransformation().getSegments();
                        if (segmentsComplexType == null) {
                            segmentsComplexType = new SegmentsComplexType();
                            choice.getRuleBasedTransformation().setSegments(segmentsComplexType);
                        }
                        SegmentComplexType segmentComplexType = new SegmentComplexType();
                        segmentComplexType.setOutputVariableId(outputVariableId);
                        segmentsComplexType.addSegment(segmentComplexType);
                    }
                }
                // The output variable carries the set built earlier, which covers one location or
                // all locations of the group or subgroup.
                VariableComplexType outputvariableComplexType = new VariableComplexType();
                outputvariableComplexType.setTimeSeriesSet(castorOutputSet);
                outputvariableComplexType.setVariableId(outputVariableId);
                transformationSet.addOutputVariable(outputvariableComplexType);
                return transformationSet;
            }
        }

        return null;
    }


    /**
     * Returns an existing what-if scenario, chosen as a row's rainfall option, with the time
     * series sets of all its transformation variables moved to the row's scenario location or
     * locations. Shows an information dialog and returns null for an unknown id; logs and returns
     * null when the XML cannot be read or a set fails validation.
     */
    @SuppressWarnings("serial")
    private WhatIfScenarioComplexType getWhatIfScenario(String whatIfScenarioId, PrtfLocation prtfLocation) {
        Locations locations;
        // For the pseudo location the scenario locations of every PrtfLocation in the subgroup, or
        // in the whole group when no subgroup is set, are gathered into one list.
        if (prtfLocation.getId().equals("all locations")) {
            PrtfGroup group = prtfConfig.getGroup(prtfLocation.getGroupId());
            String subGroupId = prtfLocation.getSubGroupId();

            PrtfLocation[] prtfLocations;
            if (subGroupId != null) prtfLocations = group.getPrtfLocations(subGroupId);
            else prtfLocations = group.getPrtfLocations();
            Location[] fewsLocations = new Location[prtfLocations.length];
            for (int k = 0; k < prtfLocations.length; k++) {
                PrtfLocation location = prtfLocations[k];
                fewsLocations[k] = location.getScenarioLocation();
            }
            locations = LocationUtils.asList(fewsLocations);
        } else {
            locations = prtfLocation.getScenarioLocation();
        }

        // Reads the descriptors from the data store's runs each time rather than using the field
        // cached in the constructor.
        WhatIfScenarioDescriptors whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = whatIfScenarioDescriptors.get(whatIfScenarioId);
        if (whatIfScenarioDescriptor == null) {
            JOptionPane.showMessageDialog(null, messages.getString("Exception.notValidWhatIfId") + whatIfScenarioId, messages.getString("PRTFDialog.title"), JOptionPane.INFORMATION_MESSAGE);
            return null;
        }

        WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
        String xmlText;
        WhatIfScenario fromXmlText;
        WhatIfScenarioComplexType castorWhatIfScenario;
        // The scenario is rebuilt from its XML text and marked non-persistent before its variables
        // are rewritten.
        try {
            xmlText = whatIfScenario.getXmlText();
            fromXmlText = WhatIfScenario.createFromXmlText(xmlText);
            castorWhatIfScenario = fromXmlText.getCastorObject();
            castorWhatIfScenario.setIsPersistent(false);
        } catch (DataStoreException e) {
            log.error("Error while getting what if scenario", e);
            return null;
        }

        TransformationSetsComplexType transformationSets = castorWhatIfScenario.getTransformationSets();
        // A scenario without transformation sets yields an empty array, so it is returned
        // unchanged apart from the persistence flag.
        TransformationSetComplexType[] transformationSet = transformationSets == null ? new TransformationSetComplexType[0] : transformationSets.getTransformationSet();
        for (int i = 0; i < transformationSet.length; i++) {
            TransformationSetComplexType transformationSetComplexType = transformationSet[i];

            VariableComplexType[] inputVariable = transformationSetComplexType.getInputVariable();
            for (int j = 0; j < inputVariable.length; j++) {
                // Only variables that carry a time series set are moved; variables holding other
                // content keep their definition.
                if (inputVariable[j].getTimeSeriesSet() != null) {
                    TimeSeriesSetComplexType timeSeriesSet = inputVariable[j].getTimeSeriesSet();
                    TimeSeriesSet set;
                    try {
                        // Sets are parsed against the default region config in GMT, then rebound
                        // to the row's locations and written back in castor form.
                        set = TimeSeriesSet.createFromCastor(timeSeriesSet, config.getDefaultRegionConfig(), DateUtils.GMT);
                    } catch (ValidationException e) {
                        log.error("Validation error while getting time series set from configuration", e);
                        return null;
                    }
                    TimeSeriesSet newSet = set.newLocations(locations);
                    inputVariable[j].setTimeSeriesSet(TimeSeriesSet.getCastorObject(newSet));
                }
            }

            VariableComplexType[] outputVariable = transformationSetComplexType.getOutputVariable();
            for (int j = 0; j < outputVariable.length; j++) {
                if (outputVariable[j].getTimeSeriesSet() != null) {
                    TimeSeriesSetComplexType timeSeriesSet = outputVariable[j].getTimeSeriesSet();
                    TimeSeriesSet set;
                    try {
                        set = TimeSeriesSet.createFromCastor(timeSeriesSet, config.getDefaultRegionConfig(), DateUtils.GMT);
                    } catch (ValidationException e) {
                        log.error("Can not create time series set from xml", e);
                        return null;
                    }
                    TimeSeriesSet newSet = set.newLocations(locations);
                    outputVariable[j].setTimeSeriesSet(TimeSeriesSet.getCastorObject(newSet));
                }
            }
        }
        return castorWhatIfScenario;
    }

    /**
     * Builds the PI module parameters for one row, optionally starting from a defaults file.
     * Parameters are keyed per location id, so a row on the pseudo location gets one full
     * parameter block for every location of its group or subgroup.
     */
    private PiParameters getModuleParameters(ConfigFile defaultFile, Object[] values) throws DataStoreException {

        ParametersComplexType castorPars;
        // Reset first so a rainfall start time chosen for an earlier row does not carry over to
        // this one.
        currentTimeZero = environment.getTimeZero();
        if (defaultFile != null) {
            // Set defaults to the parameters read from the default-file
            log.info(messages.getString("ModelSelectionPanel.defaultFile") + defaultFile.toString());
            castorPars = defaultFile.unmarshal(ParametersComplexType.class);
        } else castorPars = new ParametersComplexType();

        // Row column 3 holds the location; the "all locations" pseudo location is expanded through
        // loadLocations.
        PrtfLocation location = (PrtfLocation) values[3];
        PrtfLocation[] prtfLocations;
        if (location.getId().equals("all locations"))
            prtfLocations = loadLocations(location.getGroupId(), location.getSubGroupId());
        else prtfLocations = new PrtfLocation[]{location};

        // The parameter collection is identified by the group id of the row's location, read
        // before the loop reuses the variable.
        PiParameters piParameters = PiParameters.createFromCastor(location.getGroupId(), castorPars);
        for (int i = 0; i < prtfLocations.length; i++) {
            location = prtfLocations[i];
            String id = location.getId();
            piParameters.addParameter(new PiParameter(id, "sitename", location.getName()));

            if (isModelTimeSelected) {
                Date date = (Date) values[7];
                piParameters.addParameter(new PiParameter(id, "modelStartTime", writeFormat.format(date)));
            }
            if (isRainfallTimeSelected) {
                Date date = (Date) values[8];
                // Also moves the task time: getRunTaskProperties builds its SingleTask after this
                // method has run, so the run starts at the rainfall start time.
                currentTimeZero = date.getTime();
                piParameters.addParameter(new PiParameter(id, "rainfallStartTime", writeFormat.format(date)));
            }
            // Columns 6 and 5 are written as given, whether they hold the default option, the
            // user-profile option or a scenario id.
            piParameters.addParameter(new PiParameter(id, "flow", values[6]));
            piParameters.addParameter(new PiParameter(id, "rainfall", values[5]));
            PrtfModel model = (PrtfModel) values[4];
            if (model != null) {
                piParameters.addParameter(new PiParameter(id, "modelname", model.getName()));
                Object parameter;
                // Tuning parameters are only written when the model carries showTuneDialog; each
                // one is added only when the model has a value for it.
                if ((parameter = model.getParameter("showTuneDialog")) != null) {
                    piParameters.addParameter(new PiParameter(id, "showTuneDialog", parameter));
                    if ((parameter = model.getParameter("a_1")) != null)
                        piParameters.addParameter(new PiParameter(id, "a_1", parameter));
                    if ((parameter = model.getParameter("a_2")) != null)
                        piParameters.addParameter(new PiParameter(id, "a_2", parameter));
                    if ((parameter = model.getParameter("a_3")) != null)
                        piParameters.addParameter(new PiParameter(id, "a_3", parameter));
                    if ((parameter = model.getParameter("a_4")) != null)
                        piParameters.addParameter(new PiParameter(id, "a_4", parameter));
                    if ((parameter = model.getParameter("b_1")) != null)
                        piParameters.addParameter(new PiParameter(id, "b_1", parameter));
                    if ((parameter = model.getParameter("b_2")) != null)
                        piParameters.addParameter(new PiParameter(id, "b_2", parameter));
                    if ((parameter = model.getParameter("b_3")) != null)
                        piParameters.addParameter(new PiParameter(id, "b_3", parameter));
                    if ((parameter = model.getParameter("b_4")) != null)
                        piParameters.addParameter(new PiParameter(id, "b_4", parameter));
                    if ((parameter = model.getParameter("timetopeak")) != null)
                        piParameters.addParameter(new PiParameter(id, "timetopeak", parameter));
                    if ((parameter = model.getParameter("tf volume")) != null)
                        piParameters.addParameter(new PiParameter(id, "tf volume", parameter));
                    if ((parameter = model.getParameter("tf shape")) != null)
                        piParameters.addParameter(new PiParameter(id, "tf shape", parameter));
                    if ((parameter = model.getParameter("tf lag")) != null)
                        piParameters.addParameter(new PiParameter(id, "tf lag", parameter));
                }
            }
            // The base flow search hours are only written when the edited column 9 differs from
            // the snapshot given to setOriginalValues; values[9] must not be null here.
            if (!values[9].equals(originalData[9]))
                piParameters.addParameter(new PiParameter(id, "baseflowsearchhours", values[9]));
        }
        return piParameters;
    }

    /**
     * Never returns null: an unknown group or a group without locations gives an empty array.
     */
    protected PrtfLocation[] loadLocations(String groupId, String subGroupId) {
        PrtfGroup group = prtfConfig.getGroup(groupId);
        if (group == null) return new PrtfLocation[0];
        PrtfLocation[] prtfLocations;
        if (subGroupId == null) prtfLocations = group.getPrtfLocations();
        else prtfLocations = group.getPrtfLocations(subGroupId);
        if (prtfLocations == null) return new PrtfLocation[0];
        return prtfLocations;
    }

    /**
     * Keeps the caller's array itself, so later changes to that array are seen by
     * getModuleParameters.
     */
    protected void setOriginalValues(Object[] originals) {
        originalData = originals;
    }

    @SuppressWarnings("unchecked")
    private void loadTaskRuns() {
        try {
            dataStore.flush();
        } catch (DataStoreException e) {
            log.error("Can not flush datastore", e);
        }
        TaskRunDescriptor[] taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors().getFullySuccessful();
        for (int i = 0; i < taskRunDescriptors.length; i++) {
            TaskRunDescriptor taskRunDescriptor = taskRunDescriptors[i];

            // The status is checked again for full success because approved runs must also be left
            // out.
            if (taskRunDescriptor.getStatus().isFullySuccessFul() && (!taskRunDescriptor.getStatus().isApproved())) {
                WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
                if (whatIfScenarioDescriptor != null) {
                    // Runs of this session and runs whose scenario id was marked deleted are
                    // skipped, so they are listed from the current map or not at all.
                    if (currentSessionTaskRuns.get(whatIfScenarioDescriptor.getId()) == null && !deletedTaskRuns.contains(whatIfScenarioDescriptor.getId())) {
                        previousSessionTaskRuns.put(whatIfScenarioDescriptor.getId(), taskRunDescriptor);
                    }
                }
            }
        }
    }

    /**
     * Sends the task to the environment's task dispatcher; a failure is shown in an error dialog
     * and not rethrown, and the task is recorded in neither run map.
     */
    protected void dispatch(TaskProperties taskProperties) {
        try {
            environment.getTaskDispatcher().dispatch(taskProperties);
        } catch (TaskDispatcherException e) {
            JOptionPane.showMessageDialog(null, messages.getString("Exception.sendingForecast") + e.getMessage(),
                    messages.getString("PRTFDialog.title"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Runs the task through the local task dispatcher and records its first task run under the
     * scenario id, so showAll lists it as a current-session row. While the background thread is
     * alive, an information dialog is shown and nothing is dispatched.
     */
    protected void localDispatch(final TaskProperties taskProperties) {
        if (thread.isAlive()) {
            JOptionPane.showMessageDialog(null, messages.getString("PrtfMainModel.running"), messages.getString("PRTFDialog.title"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        try {
            TaskDescriptor taskDescriptor = environment.getLocalTaskDispatcher().dispatch(taskProperties);
            TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().getFirst(taskDescriptor);
            currentSessionTaskRuns.put(taskProperties.getWhatIfScenarioId(), taskRunDescriptor);
        } catch (TaskDispatcherException e) {
            JOptionPane.showMessageDialog(null, messages.getString("Exception.sendingForecast") + e.getMessage(),
                    messages.getString("PRTFDialog.title"), JOptionPane.ERROR_MESSAGE);
            // On a failed dispatch the scenario created for it is removed again so no orphan
            // scenario remains.
            removeWhatIfScenario(taskProperties.getWhatIfScenarioId());
        }
    }

    @SuppressWarnings("unchecked")
    private void removeWhatIfScenario(String whatIfScenarioId) {
        WhatIfScenarioDescriptors whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
        whatIfScenarioDescriptors.remove(whatIfScenarioId);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("whatIfId", whatIfScenarioId);

        try {
            // Purge records from the database
            RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);
            recordRemover.markRecordsForDeletion(new Map[]{map}, "WhatIfScenarios");
            recordRemover.purgeRecordsMarkedForDeletion();

        } catch (RecordRemoverException e) {
            String msg = "Error removing whatIfScenarions: " + e.getMessage();
            JOptionPane.showMessageDialog(environment.getExplorerFrame(), msg, messages.getString("PRTFDialog.title"), JOptionPane.ERROR_MESSAGE);

        }
    }

    /**
     * Returns null when nothing was stored for the key or for that set.
     */
    protected TimeSeriesArrays getProfiles(String key, TimeSeriesSet setKey) {
        HashMap<Object, TimeSeriesArrays> setMap = profileMap.get(key);
        if (setMap != null) return setMap.get(setKey);
        return null;
    }

    /**
     * The first time a key and set are seen, the given arrays object itself is stored. After that,
     * values are copied into the stored arrays by updateArrays, so references already handed out
     * by getProfiles see the update.
     */
    protected void setProfiles(String key, TimeSeriesSet setKey, TimeSeriesArrays updatedArrays) {
        TimeSeriesArrays arrays;
        if ((arrays = getProfiles(key, setKey)) == null) {
            HashMap<Object, TimeSeriesArrays> setMap = profileMap.get(key);
            if (setMap == null) {
                setMap = new HashMap<Object, TimeSeriesArrays>();
            }
            setMap.put(setKey, updatedArrays);
            profileMap.put(key, setMap);
        } else updateArrays(updatedArrays, arrays);
    }

    /**
     * Copies every source array into every destination array whose FEWS header has the same time
     * series group and module instance run descriptor. When either header is not a
     * FewsTimeSeriesHeader the copy is unconditional, so with two plain source arrays and two
     * destinations each destination ends up with the values of the second source.
     */
    private void updateArrays(TimeSeriesArrays srcArrays, TimeSeriesArrays destArrays) {
        if (srcArrays == null) return;
        if (destArrays == null) return;

        for (int i = 0; i < srcArrays.size(); i++) {
            TimeSeriesArray existingArray = srcArrays.get(i);
            TimeSeriesHeader existHeader = existingArray.getHeader();
            for (int j = 0; j < destArrays.size(); j++) {
                TimeSeriesArray destArray = destArrays.get(j);
                TimeSeriesHeader destKey = destArray.getHeader();
                TimeSeriesArray srcArray = srcArrays.get(i);
                if ((existHeader instanceof FewsTimeSeriesHeader) && (destKey instanceof FewsTimeSeriesHeader)) {
                    FewsTimeSeriesHeader fewsExistHeader = (FewsTimeSeriesHeader) existHeader;
                    FewsTimeSeriesHeader destHeader = (FewsTimeSeriesHeader) destKey;
                    if ((!fewsExistHeader.getTimeSeriesGroup().equals(destHeader.getTimeSeriesGroup())) ||
                            (!fewsExistHeader.getModuleInstanceRunDescriptor().equals(destHeader.getModuleInstanceRunDescriptor()))) {
                        continue;
                    }
                }
                // Builds an array with the destination's own header around the source values and
                // puts it into the destination, so the destination keeps its header.
                destArray.putAll(new TimeSeriesArray(destKey, srcArray));//todo: no way to update only values???
            }
        }
    }

    /**
     * Turns a task run into one table row for the current group and subgroup. Returns null, which
     * makes showAll skip the run, when the scenario has no module parameters, the current group is
     * unknown, none of its locations lies in the selected subgroup, it has no location ids, or its
     * single location is not in the group.
     */
    private Object[] getRowValues(TaskRunDescriptor descriptor) {
        Object[] objects = new Object[PrtfMainPanel.getColumnCount()];
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = descriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
        WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
        PiParameters moduleParameters = whatIfScenario.getModuleParameters();
        if (moduleParameters == null) return null;

        // A completed run that is neither fully successful, partly successful nor failed leaves
        // the status column null.
        if (descriptor.getStatus().isFullySuccessFul())
            objects[0] = PrtfMainPanel.SUCCESSFULL;
        else if (!descriptor.getStatus().isCompleted())
            objects[0] = PrtfMainPanel.RUNNING;
        else if (descriptor.getStatus().isPartlySuccessFul() || descriptor.getStatus().isFailed())
            objects[0] = PrtfMainPanel.FAILED;

        PrtfGroup group = prtfConfig.getGroup(currentGroupId);
        if (group == null) return null;

        objects[10] = whatIfScenarioDescriptor.getId();
        objects[1] = whatIfScenarioDescriptor.getName();

        PrtfModel defaultModel = null;
        String[] externalIds = moduleParameters.getIds();
        // The filter applies only when a subgroup is selected and it is not the group's own name.
        // A run over locations A in subgroup X and B in subgroup Y is kept when Y is selected,
        // because any one matching location suffices.
        if (currentSubGroupId != null && !currentSubGroupId.equals(group.getName())) {
            Set<String> subgroups = new HashSet<String>();
            for (String externalId : externalIds) {
                PrtfLocation prtfLocation = group.getPrtfLocation(externalId);
                if (prtfLocation != null) {
                    subgroups.add(prtfLocation.getSubGroupId());
                }
            }
            if (!subgroups.contains(currentSubGroupId)) return null;
        }

        // Several location ids mean the run was built from the pseudo location, so the row shows
        // "all locations" for the current group and subgroup; only a single-location run has a
        // default model to compare with.
        if (externalIds.length > 1) {
            PrtfLocation prtfLocation = new PrtfLocation("all locations");
            prtfLocation.setGroupId(currentGroupId);
            prtfLocation.setSubGroupId(currentSubGroupId);
            objects[3] = prtfLocation;
        } else if (externalIds.length == 1) {
            PrtfLocation prtfLocation = group.getPrtfLocation(externalIds[0]);
            if (prtfLocation == null) return null;
            objects[3] = prtfLocation;
            defaultModel = prtfLocation.getDefaultModel();
        } else {
            return null;
        }

        PiParameter piParameter = moduleParameters.getPiParameter("approve");
        // The approve flag column is true whenever an "approve" parameter exists, whatever its
        // value.
        objects[2] = new Boolean(piParameter != null);

        piParameter = moduleParameters.getPiParameter("modelname");
        if (piParameter != null) {
            PrtfModel model = new PrtfModel((String) piParameter.getValue());
            // Without a default model (multi-location rows) the model counts as default; otherwise
            // only when its name equals the location's default model name.
            if (defaultModel == null) model.setDefault(true);
            else model.setDefault(model.getName().equals(defaultModel.getName()));

            // Reads back the same tuning parameters that getModuleParameters writes, each only
            // when present.
            if ((piParameter = moduleParameters.getPiParameter("showTuneDialog")) != null)
                model.addParameter("showTuneDialog", piParameter.getValue());

            if ((piParameter = moduleParameters.getPiParameter("a_1")) != null)
                model.addParameter("a_1", piParameter.getValue());
            if ((piParameter = moduleParameters.getPiParameter("a_2")) != null)
                model.addParameter("a_2", piParameter.getValue());
            if ((piParameter = moduleParameters.getPiParameter("a_3")) != null)
                model.addParameter("a_3", piParameter.getValue());
            if ((piParameter = moduleParameters.getPiParameter("a_4")) != null)
                model.addParameter("a_4", piParameter.getValue());

            if ((piParameter = moduleParameters.getPiParameter("b_1")) != null)
                model.addParameter("b_1", piParameter.getValue());
            if ((piParameter = moduleParameters.getPiParameter("b_2")) != null)
                model.addParameter("b_2", piParameter.getValue());
            if ((piParameter = moduleParameters.getPiParameter("b_3")) != null)
                model.addParameter("b_3", piParameter.getValue());
            if ((piParameter = moduleParameters.getPiParameter("b_4")) != null)
                model.addParameter("b_4", piParameter.getValue());

            if ((piParameter = moduleParameters.getPiParameter("timetopeak")) != null)
                model.addParameter("timetopeak", piParameter.getValue());

            if ((piParameter = moduleParameters.getPiParameter("tf volume")) != null)
                model.addParameter("tf volume", piParameter.getValue());
            if ((piParameter = moduleParameters.getPiParameter("tf shape")) != null)
                model.addParameter("tf shape", piParameter.getValue());
            if ((piParameter = moduleParameters.getPiParameter("tf lag")) != null)
                model.addParameter("tf lag", piParameter.getValue());

            objects[4] = model;
        }

        piParameter = moduleParameters.getPiParameter("modelStartTime");
        if (piParameter != null) {
            try {
                // Dates are parsed with the same format that wrote them; an unparseable value
                // leaves the column null.
                objects[7] = writeFormat.parse((String) piParameter.getValue());
            } catch (ParseException e) {
            }
        }
        piParameter = moduleParameters.getPiParameter("rainfall");
        if (piParameter != null) objects[5] = piParameter.getValue();

        piParameter = moduleParameters.getPiParameter("flow");
        if (piParameter != null) objects[6] = piParameter.getValue();

        piParameter = moduleParameters.getPiParameter("rainfallStartTime");
        if (piParameter != null) {
            try {
                objects[8] = writeFormat.parse((String) piParameter.getValue());
            } catch (ParseException e) {
            }
        }

        piParameter = moduleParameters.getPiParameter("baseflowsearchhours");
        if (piParameter != null) objects[9] = piParameter.getValue();

        return objects;
    }

    /**
     * Returns the session task run id, an underscore and a sequence number zero-padded to seven
     * digits, and advances the counter. On the first call in a new session the counter restarts
     * above the highest numeric suffix among data-set ids with that session prefix: ids S_0000002
     * and S_0000004 give S_0000005, then S_0000006 on the next call.
     */
    public String getUniekId() {
        String currentSessionId = this.environment.getSessionManager().getSession().getSessionTaskRunId();

        if (!currentSessionId.equals(this.sessionId)) {
            this.sessionId = currentSessionId;
            this.nextSeqNo = 0;
            for (int i = 0; i < whatIfScenarioDataSets.size(); i++) {
                WhatIfScenarioDataSet theSet = whatIfScenarioDataSets.getWhatIfScenarioDataSet(i);

                // Only data sets whose id starts with the session id and an underscore count;
                // suffixes that are not numbers are ignored.
                if (theSet.getId().startsWith(this.sessionId + "_")) {
                    String theCount = theSet.getId().substring((this.sessionId + "_").length());

                    try {
                        int count = Integer.parseInt(theCount);

                        if (count > this.nextSeqNo) this.nextSeqNo = count;
                    } catch (NumberFormatException nfe) {
                        // Can happen
                    }
                }
            }

            // Moves one past the highest suffix found, or to 1 when none was found.
            this.nextSeqNo++;
        }

        String theSeqString = Integer.toString(this.nextSeqNo);
        int len = theSeqString.length();
        int strlen = 7;
        // Numbers of seven or more digits are used as they are, for example 12345678 stays
        // unpadded.
        if (len < strlen) {
            char[] buf = new char[strlen];
            for (int i = 0; i < strlen - len; i++) buf[i] = '0';
            theSeqString.getChars(0, len, buf, strlen - len);
            theSeqString = new String(buf);
        }

        String uniqueId = this.environment.getSessionManager().getSession().getSessionTaskRunId() + "_" + theSeqString;
        this.nextSeqNo++;

        return uniqueId;
    }

    /**
     * Builds the approve task: a merged scenario from the selected rows, or a task without a
     * scenario when none are selected. The forecast is made current at normal priority;
     * description and task type come from PrtfSynchPanel's static fields when set, otherwise a
     * SingleTask at currentTimeZero. A DataStoreException becomes a PrtfException carrying only
     * its message.
     */
    protected TaskProperties getApproveTaskProperties(WorkflowDescriptor workflowId, Vector selectedRows) throws PrtfException {
        WhatIfScenarioDescriptor whatIfScenarioDescriptor;
        try {
            whatIfScenarioDescriptor = getApproveWhatIfScenarioDescriptor(selectedRows);
        } catch (DataStoreException e) {
            throw new PrtfException(e.getMessage());
        }
        TaskProperties taskProperties;
        if (whatIfScenarioDescriptor != null) taskProperties = new TaskProperties(workflowId, whatIfScenarioDescriptor);
        else taskProperties = new TaskProperties(workflowId);
        taskProperties.setMakeForecastCurrent(true);
        taskProperties.setForecastPriority(ForecastPriority.NORMAL);
        if (PrtfSynchPanel.description != null)
            taskProperties.setDescription(PrtfSynchPanel.description);
        if (PrtfSynchPanel.task != null)
            taskProperties.setTaskType(PrtfSynchPanel.task);
        else
            taskProperties.setTaskType(new SingleTask(new Date(currentTimeZero)));
        return taskProperties;
    }

    /**
     * selectedRows is passed as one row's column values, not as a list of rows. The scenario is
     * built before the SingleTask because building it can move currentTimeZero to the rainfall
     * start time; the forecast is not made current.
     */
    protected TaskProperties getRunTaskProperties(WorkflowDescriptor workflowId, Vector selectedRows) throws PrtfException {
        WhatIfScenarioDescriptor whatIfScenarioDescriptor;
        try {
            whatIfScenarioDescriptor = getRunWhatIfScenarioDescriptor(selectedRows.toArray());
        } catch (DataStoreException e) {
            throw new PrtfException(e.getMessage());
        }
        TaskProperties taskProperties;
        if (whatIfScenarioDescriptor != null) taskProperties = new TaskProperties(workflowId, whatIfScenarioDescriptor);
        else taskProperties = new TaskProperties(workflowId);
        taskProperties.setMakeForecastCurrent(false);
        taskProperties.setForecastPriority(ForecastPriority.NORMAL);
        SingleTask singleTaskType = new SingleTask(new Date(currentTimeZero));

        taskProperties.setTaskType(singleTaskType);
        return taskProperties;
    }

    @SuppressWarnings("serial")
    private WhatIfScenarioDescriptor getApproveWhatIfScenarioDescriptor(Vector rows) throws DataStoreException, PrtfException {
        WhatIfScenarioComplexType castorWhatIfScenario = new WhatIfScenarioComplexType();
        TransformationSetsComplexType transformationSets = new TransformationSetsComplexType();
        ModuleParametersComplexType moduleParameters = new ModuleParametersComplexType();

        // No selected rows gives null and leaves currentTimeZero unchanged.
        if (rows.size() == 0) return null;
        currentTimeZero = environment.getTimeZero();

        HashSet totalSet = new HashSet();

        for (int i = 0; i < rows.size(); i++) {
            Vector row = (Vector) rows.get(i);
            Object[] rowData = row.toArray();
            String whatIfId = (String) rowData[10];
            TaskProperties taskProperties = null;
            TaskRunDescriptor descriptor;
            if ((descriptor = currentSessionTaskRuns.get(whatIfId)) != null) {
                taskProperties = descriptor.getTaskDescriptor().getTaskProperties();
            } else {
                //zoek in het vorige sessie.
                if ((descriptor = previousSessionTaskRuns.get(whatIfId)) != null) {
                    taskProperties = descriptor.getTaskDescriptor().getTaskProperties();
                }
            }
            if (taskProperties == null) continue; //should not occur, maar toch checken.
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskProperties.getWhatIfScenarioDescriptor();
            WhatIfScenarioComplexType whatIfScenarioComplexType = whatIfScenarioDescriptor.getWhatIfScenario().getCastorObject();
            if (whatIfScenarioComplexType == null) continue;
            // Transformation sets are gathered before the module parameter check, so a row without
            // module parameters still contributes its transformations.
            if (whatIfScenarioComplexType.getTransformationSets() != null) {
                TransformationSetComplexType[] transformationSet = whatIfScenarioComplexType.getTransformationSets().getTransformationSet();
                for (int j = 0; j < transformationSet.length; j++) {
                    transformationSets.addTransformationSet(transformationSet[j]);
                }
            }
            // Rows without module parameters skip the overlap check entirely.
            if ((whatIfScenarioComplexType.getConfigFiles() == null) ||
                    (whatIfScenarioComplexType.getConfigFiles().getModuleParameters() == null)) continue;
            ModuleParameterComplexType[] param = whatIfScenarioComplexType.getConfigFiles().getModuleParameters().getParam();
            HashSet rowSet = new HashSet();
            for (int j = 0; j < param.length; j++) {
                moduleParameters.addParam(param[j]);
                rowSet.add(param[j].getId());
            }
            // removeAll returns true when the sets share an id: rows with parameter ids {A, B} and
            // {B, C} share B and abort the merge.
            if (totalSet.removeAll(rowSet)) {
                throw new PrtfException("Can not dispatch different runs containing the same locations.");
            } else
                totalSet.addAll(rowSet);
        }

        TransformationSetComplexType[] transformationSet = transformationSets.getTransformationSet();
        // Elements are only attached when something was gathered, so a scenario from
        // parameter-only runs has no transformation sets element.
        if (transformationSet.length > 0) castorWhatIfScenario.setTransformationSets(transformationSets);
        if (moduleParameters.getParamCount() > 0) {
            ConfigComplexType configFiles = new ConfigComplexType();
            configFiles.setModuleParameters(moduleParameters);
            castorWhatIfScenario.setConfigFiles(configFiles);
        }

        // This id has no "_prtf" prefix, so the approved scenario is kept by createFromCastor on
        // later loads and its suffix counts in getUniekId's scan.
        castorWhatIfScenario.setId(getUniekId());
        moduleParameters.setId(castorWhatIfScenario.getId());
        castorWhatIfScenario.setIsVisible(true);
        castorWhatIfScenario.setName(PrtfSynchPanel.name);
        castorWhatIfScenario.setDescription(PrtfSynchPanel.description == null ? "" : PrtfSynchPanel.description);
        return createWhatIfScenarioDescriptor(castorWhatIfScenario);
    }

    @SuppressWarnings("unchecked")
    private WhatIfScenarioDescriptor createWhatIfScenarioDescriptor(WhatIfScenarioComplexType castorWhatIfScenario) throws DataStoreException {

        WhatIfScenario whatIfScenario = WhatIfScenario.createFromCastor(castorWhatIfScenario);
        WhatIfScenarioDescriptors whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
        if (whatIfScenarioDescriptors.contains(castorWhatIfScenario.getId())) {
            return whatIfScenarioDescriptors.update(castorWhatIfScenario.getId(), castorWhatIfScenario.getDescription(), whatIfScenario);
        }
        return whatIfScenarioDescriptors.add(castorWhatIfScenario.getId(), castorWhatIfScenario.getDescription(), whatIfScenario, 1000l * 60l * 60l * 24l * 30l);
    }


    /**
     * A run of this session wins over a previous-session run with the same scenario id; null when
     * neither has one.
     */
    public TaskRunDescriptor getTaskRunDescriptor(String whatIfScenarioId) {
        TaskRunDescriptor tr = currentSessionTaskRuns.get(whatIfScenarioId);
        if (tr != null) {
            return tr;
        } else {
            return previousSessionTaskRuns.get(whatIfScenarioId);
        }
    }


    @SuppressWarnings("unchecked")
    public WhatIfScenarioDataSets createFromCastor(WhatIfScenarioDescriptors descriptors, Config config, long timeZero) {

        LinkedHashMap<String, WhatIfScenarioDataSet> map = new LinkedHashMap<String, WhatIfScenarioDataSet>();
        ArrayList<HashMap<String, Object>> deletionList = new ArrayList<HashMap<String, Object>>();
        boolean anyRecordsForDeletion = false;
        // Iterates over an array, so removing failed descriptors from the collection does not
        // disturb the loop.
        WhatIfScenarioDescriptor[] scenarioDescriptors = descriptors.toArray();
        for (int i = 0; i < scenarioDescriptors.length; i++) {
            WhatIfScenarioDescriptor descriptor = scenarioDescriptors[i];
            WhatIfScenarioComplexType whatIfScenarioComplexType = descriptor.getWhatIfScenario().getCastorObject();
            WhatIfScenarioDataSet dataSet;

            // Try to create a wish. If this fails, log message and purge from database
            try {
                dataSet = WhatIfScenarioDataSet.createFromCastor(whatIfScenarioComplexType, config, timeZero);
            } catch (ValidationException e) {
                log.info("WhatifScenario " + whatIfScenarioComplexType.getName() + " is Marked for Deletion, Reason : " + e.getMessage());
                String value = whatIfScenarioComplexType.getId();
                HashMap<String, Object> deletionMap = new HashMap<String, Object>();
                deletionMap.put(whatIfIdColumnName, value);
                // The deletion list keeps growing, so each purge call marks every scenario that
                // failed so far, not only the current one.
                deletionList.add(deletionMap);

                descriptors.remove(value);
                // Without a data source the descriptor is only removed from the collection and
                // nothing is purged or scheduled for synchronisation.
                if (dataStore.getDataSource() != null) {
                    try {
                        // Purge records from the database
                        RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);
                        recordRemover.markRecordsForDeletion(deletionList.toArray(new Map[deletionList.size()]), tableName);
                        recordRemover.purgeRecordsMarkedForDeletion();
                        // Set only after a successful purge; a failed purge is shown in a dialog
                        // and does not stop the loop.
                        anyRecordsForDeletion = true;
                    } catch (Exception e1) {// do ot throw an exception, only notify error
                        String msg = "Error removing whatIfScenarions: " + e1.getMessage();
                        JOptionPane.showMessageDialog(environment.getExplorerFrame(), msg, messages.getString("Global.WhatifScenarioDialog"), JOptionPane.ERROR_MESSAGE);
                    }
                }
                continue;
            }

            String id = dataSet.getId();
            // per wish id slechts 1 data-set
            if (map.get(id) == null && (!dataSet.getId().startsWith("_prtf")))
                map.put(id, dataSet);
        }
        // After at least one purge, synchronisation of pending deletions and of what-if scenarios
        // is scheduled; a scheduling failure escapes as a RuntimeException.
        if (environment.getSynchManager() != null && anyRecordsForDeletion) {
            try {
                environment.getSynchManager().schedule("Activity.Out.RecordsPendingDeletion", null, false);
                environment.getSynchManager().schedule("Activity.Out.WhatifScenarios", null, false);
            } catch (SynchException e) {
                throw new RuntimeException(e);
            }
        }
        return new WhatIfScenarioDataSets(map);
    }

    @SuppressWarnings("unchecked")
    private WhatIfScenarioDescriptor getRunWhatIfScenarioDescriptor(Object[] rowData) throws DataStoreException {

        WhatIfScenarioComplexType castorWhatIfScenario = new WhatIfScenarioComplexType();
        TransformationSetsComplexType transformationSets = new TransformationSetsComplexType();
        ModuleParametersComplexType moduleParameters = new ModuleParametersComplexType();

        String whatIfName = (String) rowData[1];
        PrtfLocation prtfLocation = (PrtfLocation) rowData[3];
        String rainoption = (String) rowData[5];
        if (!rainoption.equals(PrtfMainPanel.DEFAULT)) {
            if (rainoption.equals(PrtfMainPanel.USER_PROFILE)) {
                TransformationSetComplexType transformationSet = getTransformationSet("rainfall", prtfLocation);
                if (transformationSet == null) {
                    // No stored rainfall profile switches the row back to the default option,
                    // which getModuleParameters then writes as the rainfall parameter.
                    rowData[5] = PrtfMainPanel.DEFAULT;
                } else {
                    if (transformationSet.getTransformationSetComplexTypeChoice() != null)
                        transformationSets.addTransformationSet(transformationSet);
                }
            } else {
                // An unknown scenario id or a failed conversion returns null, and the row
                // continues with an empty base scenario.
                WhatIfScenarioComplexType whatIfScenario = getWhatIfScenario(rainoption, prtfLocation);
                if (whatIfScenario != null) {
                    castorWhatIfScenario = whatIfScenario;
                }
            }
        }
        String flowoption = (String) rowData[6];
        if (!flowoption.equals(PrtfMainPanel.DEFAULT)) {
            if (flowoption.equals(PrtfMainPanel.USER_PROFILE)) {
                TransformationSetComplexType transformationSet = getTransformationSet("flow", prtfLocation);
                if (transformationSet == null) {
                    // Without a stored flow profile the flow column falls back to the default
                    // option, as for rainfall.
                    rowData[6] = PrtfMainPanel.DEFAULT;
                } else {
                    if (transformationSet.getTransformationSetComplexTypeChoice() != null)
                        transformationSets.addTransformationSet(transformationSet);
                }
            }
        }
        TransformationSetComplexType[] transformationSet = transformationSets.getTransformationSet();
        // Profile transformations are appended to those the base scenario already has, or become
        // its only ones.
        if (transformationSet.length > 0) {
            if (castorWhatIfScenario.getTransformationSets() == null)
                castorWhatIfScenario.setTransformationSets(transformationSets);
            else {
                for (int i = 0; i < transformationSet.length; i++) {
                    castorWhatIfScenario.getTransformationSets().addTransformationSet(transformationSet[i]);
                }
            }
        }

        // Called without a defaults file, so the parameters hold only what the row supplies; this
        // may move currentTimeZero to the rainfall start time.
        PiParameters piParameters = getModuleParameters(null, rowData); //TODO FOUTEN HANDELEN
        ModuleParameterComplexType[] params = PiCastorUtils.getModuleParametersCastorObject(piParameters).getParam();
        for (int j = 0; j < params.length; j++) {
            moduleParameters.addParam(params[j]);
        }

        // When parameters exist, they replace any config files the base scenario carried.
        if (moduleParameters.getParamCount() > 0) {
            ConfigComplexType configFiles = new ConfigComplexType();
            configFiles.setModuleParameters(moduleParameters);
            castorWhatIfScenario.setConfigFiles(configFiles);
        }

        // The "_prtf_" prefix and the hidden flag keep run scenarios out of the data sets built by
        // createFromCastor.
        castorWhatIfScenario.setId("_prtf_" + getUniekId());
        castorWhatIfScenario.setIsVisible(false);
        castorWhatIfScenario.setName(whatIfName);
        castorWhatIfScenario.setDescription(whatIfName);
        moduleParameters.setId(castorWhatIfScenario.getId());

        WhatIfScenario whatIfScenario = WhatIfScenario.createFromCastor(castorWhatIfScenario);
        WhatIfScenarioDescriptors whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
        // Same store-or-update step as createWhatIfScenarioDescriptor, with the same 30-day value.
        if (whatIfScenarioDescriptors.contains(castorWhatIfScenario.getId())) {
            return whatIfScenarioDescriptors.update(castorWhatIfScenario.getId(), castorWhatIfScenario.getDescription(), whatIfScenario);
        }
        return whatIfScenarioDescriptors.add(castorWhatIfScenario.getId(), castorWhatIfScenario.getDescription(), whatIfScenario, 1000l * 60l * 60l * 24l * 30l);    }

    /**
     * Rebuilds dataVector from scratch: current-session runs always, newest first, then, when
     * selected is true, previous-session runs created strictly after showFrom, also newest first.
     * Runs for which getRowValues returns null are skipped.
     */
    protected void showAll(boolean selected, long showFrom, Vector dataVector) {
        // A TreeSet keeps only one of two runs its comparator ranks equal, so both ordering and
        // duplicates follow NEW_TO_OLD_COMPARATOR.
        TreeSet<TaskRunDescriptor> currentSet = new TreeSet<TaskRunDescriptor>(TaskRunDescriptor.NEW_TO_OLD_COMPARATOR);
        TreeSet<TaskRunDescriptor> previousSet = new TreeSet<TaskRunDescriptor>(TaskRunDescriptor.NEW_TO_OLD_COMPARATOR);
        currentSet.addAll(currentSessionTaskRuns.values());
        previousSet.addAll(previousSessionTaskRuns.values());
        TaskRunDescriptor[] previousDescriptors = previousSet.toArray(new TaskRunDescriptor[previousSet.size()]);
        TaskRunDescriptor[] currentDescriptors = currentSet.toArray(new TaskRunDescriptor[currentSet.size()]);
        dataVector.clear();
        for (int i = 0; i < currentDescriptors.length; i++) {
            Object[] rowValues = getRowValues(currentDescriptors[i]);

            if (rowValues != null) {
                Vector vector = new Vector(Arrays.asList(rowValues));
                dataVector.add(vector);
            }
        }
        if (selected) {
            for (int i = 0; i < previousDescriptors.length; i++) {
                if (previousDescriptors[i].getCreationTime() > showFrom) {
                    Object[] rowValues = getRowValues(previousDescriptors[i]);
                    if (rowValues != null) {
                        Vector vector = new Vector(Arrays.asList(rowValues));
                        dataVector.add(vector);
                    }
                }
            }
        }
    }

    /**
     * Returns the live map, so changes by the caller change what showAll and getTaskRunDescriptor
     * see.
     */
    protected HashMap<String, TaskRunDescriptor> getCurrentTaskRuns() {
        return currentSessionTaskRuns;
    }

    protected HashMap<String, TaskRunDescriptor> getPreviousTaskRuns() {
        return previousSessionTaskRuns;
    }

    /**
     * Returns the live set; ids added here keep loadTaskRuns from adding those scenarios on later
     * reloads.
     */
    protected HashSet getDeletedTaskRuns() {
        return deletedTaskRuns;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * True only when no background thread is running, so the display may close.
     */
    public boolean close() {
        return !thread.isAlive();
    }
}
