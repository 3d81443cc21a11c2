/*
 * Holds the state behind a display that prepares, runs and approves what-if forecast runs for
 * configured groups of locations. Table rows are plain arrays whose cells 0 to 10 hold status,
 * name, approve flag, location, model, rainfall option, flow option, model start time, rainfall
 * start time, baseflow search hours and what-if id. getRowValues builds such rows from stored task
 * runs, and the run and approve paths turn selected rows back into what-if scenarios and
 * TaskProperties. Run scenarios get hidden "_prtf_" ids, while approve scenarios merge the stored
 * scenarios of the selected runs under a new visible id; getUniekId numbers both. Task runs are
 * tracked in a current-session map filled by localDispatch and a previous-session map filled by
 * loadTaskRuns, which refresh repeats.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.ConfigComplexType;
import nl.ixvodex.fews.castor.ModuleParameterComplexType;
import nl.ixvodex.fews.castor.ModuleParametersComplexType;
import nl.ixvodex.fews.castor.PRTFDisplayComplexType;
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
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ForecastPriority;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.purge.RecordRemover;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSets;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class PrtfMainModel {
	private static final Logger log = Logger.getLogger(PrtfMainModel.class);
	/**
	 * Shared by all instances; supplies the localized texts for the dialogs and log lines below.
	 */
	private static Messages messages = PrtfMessages.getLanguage();

	/**
	 * Profile cache: the outer key is a variable id such as "rainfall" or "flow", and the inner
	 * key is the TimeSeriesSet the profiles belong to. setProfiles fills it and
	 * getTransformationSet reads it to build typical-profile transformations.
	 */
	private HashMap<String, HashMap<Object, TimeSeriesArrays>> profileMap = new HashMap<String, HashMap<Object, TimeSeriesArrays>>();

	private PrtfConfig prtfConfig;
	private DataStore dataStore;
	private FewsEnvironment environment;

	/**
	 * Task runs started by localDispatch in this model's lifetime, keyed by what-if scenario id.
	 * They take precedence over previousSessionTaskRuns in getTaskRunDescriptor and in the approve
	 * path.
	 */
	private HashMap<String, TaskRunDescriptor> currentSessionTaskRuns = new HashMap<String, TaskRunDescriptor>();
	/**
	 * Fully successful, not yet approved runs found in the data store by loadTaskRuns, keyed by
	 * what-if scenario id. Entries are added or replaced there but never removed.
	 */
	private HashMap<String, TaskRunDescriptor> previousSessionTaskRuns = new HashMap<String, TaskRunDescriptor>();
	/**
	 * What-if ids that loadTaskRuns must not put back into previousSessionTaskRuns; only filled by
	 * callers through getDeletedTaskRuns.
	 */
	private HashSet deletedTaskRuns = new HashSet();

	private String currentGroupId;
	private String currentSubGroupId;
	/**
	 * Row values as they were before editing, set through setOriginalValues. getModuleParameters
	 * compares cell 9 against it, so it must be set before a run is prepared.
	 */
	private Object[] originalData;

	/**
	 * Decide whether getModuleParameters writes the model start time (cell 7) and the rainfall
	 * start time (cell 8) as parameters.
	 */
	private boolean isModelTimeSelected;
	private boolean isRainfallTimeSelected;
	/**
	 * Used both to write start times into module parameters and to parse them back in
	 * getRowValues, so both directions stay in the same textual form.
	 */
	private SimpleDateFormat writeFormat;
	/**
	 * Time used for the SingleTask of new tasks. The constructor, getModuleParameters and
	 * getApproveWhatIfScenarioDescriptor overwrite it, and a selected rainfall start time replaces
	 * it.
	 */
	private long currentSystemTime;
	/**
	 * Volatile so that a value written by one thread is seen by another; refresh sets it when the
	 * environment is compacting and clears it on a full reload.
	 */
	private volatile boolean dirty = false;
	private WhatIfScenarioDataSets whatIfScenarioDataSets;
	private WorkflowDescriptors workflowDescriptors;

    /**
     * Session for which nextSeqNo was last computed. If the session id is itself the empty string,
     * getUniekId never rescans and counting starts at 0.
     */
    private String sessionId = "";
    /**
     * Next sequence number getUniekId hands out for sessionId; it is advanced after every id.
     */
    private int nextSeqNo;
    /**
     * Fetched once here; refresh rebuilds data sets from this same collection instead of fetching
     * it again.
     */
    private  WhatIfScenarioDescriptors whatIfScenarioDescriptors; // all the whatIfScenarios stored in the database.

    /**
     * Order matters: environment must be stored before initialize reads it, and dataStore must be
     * set before loadTaskRuns uses it. A null environment is rejected at once; a config that fails
     * to unmarshal makes the constructor throw.
     */
    public PrtfMainModel(FewsEnvironment environment, ConfigFile configFile) throws Exception {

		if (environment == null)
			throw new IllegalArgumentException("Argument 'environment' missing");
		this.environment = environment;
		this.prtfConfig = initialize(configFile);
		this.dataStore = environment.getDataStore();
		Config config = dataStore.getConfig();
		this.whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();

		this.whatIfScenarioDataSets = createFromCastor(whatIfScenarioDescriptors, config, environment.getSystemTime());
		this.workflowDescriptors = config.getDefaultRegionConfig().getWorkflowDescriptors();
		this.writeFormat = environment.getDateFormat();
		this.currentSystemTime = environment.getSystemTime();
		loadTaskRuns();
	}

	/**
	 * Unmarshals the display configuration from configFile and turns it into a PrtfConfig,
	 * resolved against the data store configuration and the current system time. A
	 * DataStoreException is rethrown as PrtfException; other failures pass through unchanged.
	 */
	private PrtfConfig initialize(ConfigFile configFile) throws Exception {
		DataStore dataStore = environment.getDataStore();
		try {
			PRTFDisplayComplexType prtfDisplayComplexType = (PRTFDisplayComplexType) configFile
					.unmarshal(PRTFDisplayComplexType.class);
			return PrtfConfig.createFromCastor(prtfDisplayComplexType, dataStore.getConfig(),
					environment.getSystemTime());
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

	/**
	 * Not fixed: returns whatever currentSystemTime holds at the moment, which the run and approve
	 * paths change.
	 */
	protected long getTimeZero() {
		return this.currentSystemTime;
	}

	/**
	 * Requires currentGroupId to name a group known to prtfConfig; an unknown or null group makes
	 * getGroup yield nothing to read the workflow id from.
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
	 * While the environment is compacting, nothing is reloaded and the model is left dirty so that
	 * a later call can retry.
	 */
	protected void refresh() {
		if (environment.isCompacting()) {
			dirty = true;
			return;
		}
		dirty = false;
		long systemTime = environment.getSystemTime();
        // Data sets are rebuilt from the cached descriptors with the new system time. Descriptors
        // whose scenarios fail validation are removed and purged here as well.
        WhatIfScenarioDataSets tempDataSets = createFromCastor(whatIfScenarioDescriptors, dataStore.getConfig(), systemTime);
		Iterator<WhatIfScenarioDataSet> iterator = tempDataSets.iterator();
		while (iterator.hasNext()) {
			WhatIfScenarioDataSet dataSet = iterator.next();
			// Merged into the existing collection rather than replacing it, so data sets already
			// known stay available to getUniekId.
			whatIfScenarioDataSets.addWhatIfScenarioDataSet(dataSet);
		}
		loadTaskRuns();

	}

	/**
	 * Builds a rule-based transformation that turns the cached user profile of one variable into a
	 * time series for the given location or, for "all locations", for every location of its group
	 * or subgroup. Returns null when no profiles are cached for the variable or for the location's
	 * set.
	 */
	private TransformationSetComplexType getTransformationSet(String key, PrtfLocation location) {

		String inputVariableId = key;
		// If the group configures a parameter under this key with a default item, that item's key
		// becomes the variable id used for the input set, the profile lookup and the variable
		// names.
		PrtfParameter parameter = prtfConfig.getParameter(location.getGroupId(), key);
		if (parameter != null) {
			PrtfItem defaultItem = parameter.getDefaultItem();
			if (defaultItem != null) {
				inputVariableId = defaultItem.getKey();
			}
		}

		TimeSeriesSet set = prtfConfig.getInputTimeSeriesSet(inputVariableId);
		TimeSeriesSet outputset;
		// For "all locations" the output covers the whole subgroup, or the whole group when no
		// subgroup is set; otherwise only the location's own time series location.
		if (location.getId().equals("all locations")) {
			PrtfGroup group = prtfConfig.getGroup(location.getGroupId());
			String subGroupId = location.getSubGroupId();
			Locations fewsLocations;
			if (subGroupId != null) {
				fewsLocations = group.getFewsLocations(subGroupId);
			} else {
				fewsLocations = group.getFewsLocations();
			}
			outputset = set.newLocations(fewsLocations);
		} else {
			outputset = set.newLocations(location.getFewsLocation().asList());
		}
		// Nothing has been cached for this variable; the caller then falls back to "default".
		HashMap<Object, TimeSeriesArrays> setMap = (HashMap<Object, TimeSeriesArrays>) profileMap.get(inputVariableId);
		if (setMap == null) {
			return null;
		}

		// Profiles are stored per single-location set, so the lookup key is always built from the
		// location's own time series location, also when the output covers all locations.
		TimeSeriesSet subset = set.newLocations(location.getFewsLocation().asList());

		TimeSeriesArrays arrays;
		if ((arrays = setMap.get(subset)) != null) { // check only the first arrays
			TimeSeriesSetComplexType castorOutputSet = TimeSeriesSet.getCastorObject(outputset);
			TransformationSetComplexType transformationSet = new TransformationSetComplexType();

			// Each array becomes a typical-profile input whose data are the profile values in
			// index order, with the time step and relative view period taken from the lookup set.
			for (int i = 0; i < arrays.size(); i++) {
				TimeSeriesArray timeSeriesArray = arrays.get(i);

				VariableComplexType inputvariableComplexType = new VariableComplexType();
				inputvariableComplexType.setVariableId(inputVariableId);
				inputvariableComplexType.setVariableType(PredefinedVariableEnumStringType.TYPICALPROFILE);

				VariableComplexTypeSequence variableComplexTypeSequence = new VariableComplexTypeSequence();

				TimeStepComplexType timeStepComplexType = CastorUtils.getTimeStepCastorObject(subset.getTimeStep());
				variableComplexTypeSequence.setTimeStep(timeStepComplexType);

				variableComplexTypeSequence.setRelativeViewPeriod(CastorUtils
						.getTimeSeriesSetRelativePeriodCastorObject(subset));

				TimeSeriesDataComplexType[] dataComplexType = new TimeSeriesDataComplexType[timeSeriesArray.size()];
				for (int iData = 0; iData < dataComplexType.length; iData++) {
					dataComplexType[iData] = new TimeSeriesDataComplexType();
					dataComplexType[iData].setValue(timeSeriesArray.getValue(iData));
				}

				variableComplexTypeSequence.setData(dataComplexType);

				inputvariableComplexType.setVariableComplexTypeSequence(variableComplexTypeSequence);

				transformationSet.addInputVariable(inputvariableComplexType);

				// For example, a variable id of "rainfall" yields the output variable
				// "outputrainfall", which links the segment below to the output variable added
				// after it.
				String outputVariable = "output" + inputVariableId;
				// The first array creates the rule (typical profile to time series) with a single
				// segment writing to the output variable.
				if (transformationSet.getTransformationSetComplexTypeChoice() == null) {
					RuleBasedTransformationComplexType ruleBasedTransformationComplexType = new RuleBasedTransformationComplexType();

					ruleBasedTransformationComplexType.setRule(RuleEnumStringType.TYPICALPROFILETOTIMESERIES);

					SegmentComplexType segmentComplexType = new SegmentComplexType();

					segmentComplexType.setOutputVariableId(outputVariable);

					SegmentsComplexType segmentsComplexType = new SegmentsComplexType();
					segmentsComplexType.addSegment(segmentComplexType);
					ruleBasedTransformationComplexType.setSegments(segmentsComplexType);

					TransformationSetComplexTypeChoice typeChoice = new TransformationSetComplexTypeChoice();
					typeChoice.setRuleBasedTransformation(ruleBasedTransformationComplexType);
					transformationSet.setTransformationSetComplexTypeChoice(typeChoice);

				} else {
					TransformationSetComplexTypeChoice choice = transformationSet
							.getTransformationSetComplexTypeChoice();

					if (choice.getRuleBasedTransformation() != null) {
						SegmentsComplexType segmentsComplexType = choice.getRuleBasedTransformation().getSegments();
						if (segmentsComplexType == null) {
							segmentsComplexType = new SegmentsComplexType();
							choice.getRuleBasedTransformation().setSegments(segmentsComplexType);
						}

						SegmentComplexType segmentComplexType = new SegmentComplexType();
						segmentComplexType.setOutputVariableId(outputVariable);

						segmentsComplexType.addSegment(segmentComplexType);
					}
				}

				VariableComplexType outputvariableComplexType = new VariableComplexType();

				outputvariableComplexType.setTimeSeriesSet(castorOutputSet);
				outputvariableComplexType.setVariableId(outputVariable);

				transformationSet.addOutputVariable(outputvariableComplexType);

				// Returns after the first array, so the set holds one input, one segment and one
				// output.
				return transformationSet;
			}

		}

		return null;

	}

	/**
	 * Loads a stored what-if scenario and moves every time series set in its transformation sets
	 * onto the chosen location, or onto the scenario locations of all PRTF locations of the group
	 * or subgroup. Returns null, without throwing, when the id is unknown, the scenario is gone or
	 * a set fails validation.
	 */
	private WhatIfScenarioComplexType getWhatIfScenario(String whatIfScenarioId, PrtfLocation prtfLocation) {

		Locations locations;
		// Uses each PRTF location's scenario location, which may differ from the location used for
		// profiles in getTransformationSet.
		if (prtfLocation.getId().equals("all locations")) {
			PrtfGroup group = prtfConfig.getGroup(prtfLocation.getGroupId());
			String subGroupId = prtfLocation.getSubGroupId();
			PrtfLocation[] prtfLocations;
			if (subGroupId != null) {
				prtfLocations = group.getPrtfLocations(subGroupId);
			} else {
				prtfLocations = group.getPrtfLocations();
			}
			Location[] fewsLocations = new Location[prtfLocations.length];
			for (int k = 0; k < prtfLocations.length; k++) {
				PrtfLocation location = prtfLocations[k];
				fewsLocations[k] = location.getScenarioLocation();
			}
			locations = LocationUtils.asList(fewsLocations);
		} else {
			locations = prtfLocation.getScenarioLocation().asList();
		}
        // Looked up from the data store on every call, so scenarios added after construction are
        // found.
        WhatIfScenarioDescriptors whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
        WhatIfScenarioDescriptor whatIfScenarioDescriptor = whatIfScenarioDescriptors.get(whatIfScenarioId);
		if (whatIfScenarioDescriptor == null) {
			// An unknown id is reported to the user in a dialog; the run then goes ahead with the
			// scenario built so far.
			JOptionPane.showMessageDialog(null, messages.getString("Exception.notValidWhatIfId") + whatIfScenarioId,
					messages.getString("PRTFDialog.title"), JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
		if (whatIfScenario == null) {
			log.error("What if scenario no longer in database " + whatIfScenarioDescriptor.getId());
			return null;
		}
		WhatIfScenarioComplexType castorWhatIfScenario;
		try {
			// The scenario is parsed from its stored XML text and marked non-persistent before its
			// sets are rewritten.
			String xmlText = whatIfScenario.getXmlText();
            WhatIfScenario fromXmlText = WhatIfScenario.createFromXmlText(xmlText);
			castorWhatIfScenario = fromXmlText.getCastorObject();
			castorWhatIfScenario.setIsPersistent(false);

		} catch (DataStoreException e) {
			log.error("Error while getting what if scenario", e);
			return null;
		}
		// Both input and output variables that carry a time series set are rewritten; variables
		// without a set, such as typical profiles, are left as they are.
		TransformationSetsComplexType transformationSets = castorWhatIfScenario.getTransformationSets();
		TransformationSetComplexType[] transformationSet = transformationSets.getTransformationSet();
		RegionConfig defaultConfig = dataStore.getConfig().getDefaultRegionConfig();
		for (int i = 0; i < transformationSet.length; i++) {
			TransformationSetComplexType transformationSetComplexType = transformationSet[i];
			VariableComplexType[] inputVariable = transformationSetComplexType.getInputVariable();
			for (int j = 0; j < inputVariable.length; j++) {
				if (inputVariable[j].getTimeSeriesSet() != null) {
					TimeSeriesSetComplexType timeSeriesSet = inputVariable[j].getTimeSeriesSet();
					TimeSeriesSet set;
					try {
						// Sets are read in GMT; one set that fails validation drops the whole
						// scenario.
						set = TimeSeriesSet.createFromCastor(timeSeriesSet, defaultConfig, TimeZoneUtils.GMT);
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
						set = TimeSeriesSet.createFromCastor(timeSeriesSet, defaultConfig, TimeZoneUtils.GMT);
					} catch (ValidationException e) {
						log.error("Can not create time series set from xml",e);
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
	 * Turns a table row into module parameters, one block per location, each parameter tagged with
	 * the location id. Without a default file the parameters start empty. For "all locations"
	 * every location of the group or subgroup gets the same values, taken from the row's cells 3
	 * to 9.
	 */
	private PiParameters getModuleParameters(ConfigFile defaultFile, Object[] values) throws Exception {
		// Resets the task time to now; a selected rainfall start time below replaces it, and
		// getRunTaskProperties uses the result.
		currentSystemTime = environment.getSystemTime();
		ParametersComplexType castorPars;
		if (defaultFile != null) { // Configuration file
			log.info(messages.getString("ModelSelectionPanel.defaultFile") + defaultFile.toString());
			castorPars = (ParametersComplexType) defaultFile.unmarshal(ParametersComplexType.class);
		} else {
			castorPars = new ParametersComplexType();
		}
		PrtfLocation[] prtfLocations;
		// Cell 3 must hold a PrtfLocation; its group id also names the PiParameters block created
		// below.
		PrtfLocation location = (PrtfLocation) values[3];
		if (location.getId().equals("all locations")) {
			prtfLocations = loadLocations(location.getGroupId(), location.getSubGroupId());
		} else {
			prtfLocations = new PrtfLocation[] { location };
		}
		PiParameters piParameters = PiParameters.createFromCastor(location.getGroupId(), castorPars);

		for (int i = 0; i < prtfLocations.length; i++) { // For all the locations in the group
			location = prtfLocations[i];
			String id = location.getId();

			piParameters.addParameter(new PiParameter(id, "sitename", location.getName()));
			if (isModelTimeSelected) {
				Date date = (Date) values[7];
				piParameters.addParameter(new PiParameter(id, "modelStartTime", writeFormat.format(date)));
			}

			if (isRainfallTimeSelected) {
				Date date = (Date) values[8];
				// The rainfall start time becomes the task time: with it selected,
				// getRunTaskProperties schedules the SingleTask at that date.
				currentSystemTime = date.getTime();
				piParameters.addParameter(new PiParameter(id, "rainfallStartTime", writeFormat.format(date)));
			}

			// Flow and rainfall options are written as they stand, including "default" and what-if
			// ids.
			piParameters.addParameter(new PiParameter(id, "flow", values[6]));
			piParameters.addParameter(new PiParameter(id, "rainfall", values[5]));

			PrtfModel model = (PrtfModel) values[4];
			if (model != null) {
				piParameters.addParameter(new PiParameter(id, "modelname", model.getName()));
				Object parameter;
				// Tuning values are written only when the model carries "showTuneDialog", and each
				// one only when the model has a value for it.
				if ((parameter = model.getParameter("showTuneDialog")) != null) {
					piParameters.addParameter(new PiParameter(id, "showTuneDialog", parameter));
					if ((parameter = model.getParameter("a_1")) != null) {
						piParameters.addParameter(new PiParameter(id, "a_1", parameter));
					}
					if ((parameter = model.getParameter("a_2")) != null) {
						piParameters.addParameter(new PiParameter(id, "a_2", parameter));
					}
					if ((parameter = model.getParameter("a_3")) != null) {
						piParameters.addParameter(new PiParameter(id, "a_3", parameter));
					}
					if ((parameter = model.getParameter("a_4")) != null) {
						piParameters.addParameter(new PiParameter(id, "a_4", parameter));
					}
					if ((parameter = model.getParameter("b_1")) != null) {
						piParameters.addParameter(new PiParameter(id, "b_1", parameter));
					}
					if ((parameter = model.getParameter("b_2")) != null) {
						piParameters.addParameter(new PiParameter(id, "b_2", parameter));
					}
					if ((parameter = model.getParameter("b_3")) != null) {
						piParameters.addParameter(new PiParameter(id, "b_3", parameter));
					}
					if ((parameter = model.getParameter("b_4")) != null) {
						piParameters.addParameter(new PiParameter(id, "b_4", parameter));
					}
					if ((parameter = model.getParameter("timetopeak")) != null) {
						piParameters.addParameter(new PiParameter(id, "timetopeak", parameter));
					}
					if ((parameter = model.getParameter("tf volume")) != null) {
						piParameters.addParameter(new PiParameter(id, "tf volume", parameter));
					}
					if ((parameter = model.getParameter("tf shape")) != null) {
						piParameters.addParameter(new PiParameter(id, "tf shape", parameter));
					}
					if ((parameter = model.getParameter("tf lag")) != null) {
						piParameters.addParameter(new PiParameter(id, "tf lag", parameter));
					}
				}
			}

			// Base flow search hours are written only when changed from the original row; this
			// needs setOriginalValues to have been called and cell 9 to be non-null.
			if (!values[9].equals(originalData[9])) {
				piParameters.addParameter(new PiParameter(id, "baseflowsearchhours", values[9]));
			}
		}

		return piParameters;
	}

	/**
	 * Never returns null: an unknown group, or a group without locations for the subgroup, yields
	 * an empty array. A null subGroupId selects all locations of the group.
	 */
	protected PrtfLocation[] loadLocations(String groupId, String subGroupId) {
		PrtfGroup group = prtfConfig.getGroup(groupId);
		if (group == null)
			return new PrtfLocation[0];

		PrtfLocation[] prtfLocations;

		if (subGroupId == null) {
			prtfLocations = group.getPrtfLocations();
		} else {
			prtfLocations = group.getPrtfLocations(subGroupId);
		}
		if (prtfLocations == null) {
			return new PrtfLocation[0];
		}
		return prtfLocations;
	}

	/**
	 * Keeps the caller's array as it is; later changes to that array also change what
	 * getModuleParameters compares against.
	 */
	protected void setOriginalValues(Object[] originals) {
		this.originalData = originals;
	}

	/**
	 * Flushes the data store first so the task run list includes recent runs; a flush failure is
	 * only logged and the scan goes on with what is loaded.
	 */
	private void loadTaskRuns() {
		try {
			dataStore.flush();
		} catch (DataStoreException e) {
			log.error("Can not flush datastore", e);
		}

		for (TaskRunDescriptor taskRunDescriptor : dataStore.getRuns().getTaskRunDescriptors()) {
			// Only fully successful runs that are not yet approved are candidates for the approve
			// list.
			if (taskRunDescriptor.getStatus().isFullySuccessful() && !taskRunDescriptor.getStatus().isApproved()) {

				WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor()
						.getWhatIfScenarioDescriptor();

				// Runs without a what-if scenario cannot be shown as rows, so they are skipped.
				if (whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE) {
					continue;
				}

				// Ids already tracked in this session or marked deleted are kept out; for other
				// ids, a later descriptor in iteration order replaces an earlier one.
				if (currentSessionTaskRuns.get(whatIfScenarioDescriptor.getId()) == null
						&& !deletedTaskRuns.contains(whatIfScenarioDescriptor.getId())) {
					previousSessionTaskRuns.put(whatIfScenarioDescriptor.getId(), taskRunDescriptor);
				}

			}
		}

	}

	/**
	 * Sends the task to the task dispatcher; a dispatch failure is shown in an error dialog and
	 * not rethrown, and nothing is recorded in the session maps.
	 */
	protected void dispatch(TaskProperties taskProperties) {

		try {
			environment.getTaskDispatcher().dispatch(taskProperties, null);
		} catch (TaskDispatcherException e) {
			JOptionPane.showMessageDialog(null,
					messages.getString("Exception.sendingForecast") + ExceptionUtils.getMessage(e),
					messages.getString("PRTFDialog.title"), JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Runs the task on the local dispatcher and records its first task run under the what-if id,
	 * so showAll and the approve path find it.
	 */
	protected void localDispatch(TaskProperties taskProperties) {
		try {
			TaskDescriptor taskDescriptor = environment.getLocalTaskDispatcher().dispatch(taskProperties, null);
			TaskRunDescriptor taskRunDescriptor = dataStore.getRuns().getTaskRunDescriptors().getFirst(taskDescriptor);
			currentSessionTaskRuns.put(taskProperties.getWhatIfScenarioId(), taskRunDescriptor);
		} catch (TaskDispatcherException e) {
			JOptionPane.showMessageDialog(null,
					messages.getString("Exception.sendingForecast") + ExceptionUtils.getMessage(e),
					messages.getString("PRTFDialog.title"), JOptionPane.ERROR_MESSAGE);
            // A failed local dispatch also deletes the what-if scenario that was created for the
            // run.
            removeWhatIfScenario(taskProperties.getWhatIfScenarioId());
		}
	}

	/**
	 * Removes the scenario from the in-memory descriptors and then marks and purges its database
	 * records by "whatIfId". Purge errors are logged and shown in a dialog; the in-memory removal
	 * stays in effect.
	 */
	private void removeWhatIfScenario(String whatIfScenarioId) {
		WhatIfScenarioDescriptors whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
        whatIfScenarioDescriptors.remove(whatIfScenarioId);
        HashMap<String, String> map = new HashMap<String, String>();
		map.put("whatIfId", whatIfScenarioId);
		try {
			RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);
			recordRemover
					.markRecordsForDeletion(new Map[] { map }, "WhatIfScenarios");
			recordRemover.purgeRecordsMarkedForDeletion();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			String msg = "Error removing whatIfScenarios: " + ExceptionUtils.getMessage(e);
			JOptionPane.showMessageDialog(environment.getExplorerFrame(), msg, messages.getString("PRTFDialog.title"),
					JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Returns null when nothing is cached for the key or for the set.
	 */
	protected TimeSeriesArrays getProfiles(String key, TimeSeriesSet setKey) {
		HashMap<Object, TimeSeriesArrays> setMap = profileMap.get(key);
		if (setMap != null) {
			return setMap.get(setKey);
		}
		return null;
	}

	/**
	 * The first call for a key and set stores updatedArrays as the cache entry; later calls merge
	 * their values into that entry instead of replacing it.
	 */
	protected void setProfiles(String key, TimeSeriesSet setKey, TimeSeriesArrays updatedArrays) {
		TimeSeriesArrays arrays = getProfiles(key, setKey);
		if (arrays == null) {
			HashMap<Object, TimeSeriesArrays> setMap = profileMap.get(key);
			if (setMap == null) {
				setMap = new HashMap<Object, TimeSeriesArrays>();
			}
			setMap.put(setKey, updatedArrays);
			profileMap.put(key, setMap);
		} else {
			// if setKey exist and updatedArrays contains different profiles
			// not yet in setKey, update setKey with the new timeserisarrays
			updateArrays(updatedArrays, arrays);
		}
	}

	/**
	 * Copies values from every source array into destination arrays, keeping each destination's
	 * header. Returns without change if either side is null.
	 */
	private void updateArrays(TimeSeriesArrays srcArrays, TimeSeriesArrays destArrays) {
		if (srcArrays == null)
			return;
		if (destArrays == null)
			return;
		for (int i = 0; i < srcArrays.size(); i++) {
			TimeSeriesArray existingArray = srcArrays.get(i);
			TimeSeriesHeader exHeader = existingArray.getHeader();
			for (int j = 0; j < destArrays.size(); j++) {
				TimeSeriesArray destArray = destArrays.get(j);
				TimeSeriesHeader destKey = destArray.getHeader();
				TimeSeriesArray srcArray = srcArrays.get(i);
				// When both headers carry time series group and module run information, values are
				// copied only between arrays that match on both.
				if (exHeader instanceof FewsTimeSeriesHeader && destKey instanceof FewsTimeSeriesHeader) {
					FewsTimeSeriesHeader fewsExistHeader = (FewsTimeSeriesHeader) exHeader;
					FewsTimeSeriesHeader destHeader = (FewsTimeSeriesHeader) destKey;
					if (!fewsExistHeader.getTimeSeriesGroup().equals(destHeader.getTimeSeriesGroup())
							|| !fewsExistHeader.getModuleRunDescriptor().equals(destHeader.getModuleRunDescriptor())) {
						continue;
					}
					destArray.putAll(new TimeSeriesArray(destKey, srcArray));
				} else {// other timeSeriesHeader
					// With any other header type every source array is copied into every
					// destination array, so with several sources the last one wins where times
					// overlap.
					destArray.putAll(new TimeSeriesArray(destKey, srcArray));
				}

			}
		}

	}

	/**
	 * Builds one table row from a task run, or returns null when the row must not be shown: the
	 * scenario or its module parameters are missing, the current group is unknown, no location id
	 * falls into the selected subgroup, the parameters name no location, or their single location
	 * is unknown to the group.
	 */
	private Object[] getRowValues(TaskRunDescriptor descriptor) {
		Object[] objects = new Object[PrtfMainPanel.getColumnCount()];

		WhatIfScenarioDescriptor whatIfScenarioDescriptor = descriptor.getTaskDescriptor()
				.getWhatIfScenarioDescriptor();
		WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
		if (whatIfScenario == null) {
			return null;
		}
		PiParameters moduleParameters = whatIfScenario.getModuleParameters();
		if (moduleParameters == null) {
			return null;
		}

		// Cell 0 holds "s" for fully successful, "r" for not completed and "f" for partly
		// successful or failed; a status matching none leaves it null.
		if (descriptor.getStatus().isFullySuccessful()) {
			objects[0] = "s";
		} else if (!descriptor.getStatus().isCompleted()) {
			objects[0] = "r";
		} else if (descriptor.getStatus().isPartlySuccessful() || descriptor.getStatus().isFailed()) {
			objects[0] = "f";
		}

		PrtfGroup group = prtfConfig.getGroup(currentGroupId);
		if (group == null) {
			return null;
		}
		objects[10] = whatIfScenarioDescriptor.getId();
		objects[1] = whatIfScenarioDescriptor.getName();

		PrtfModel defaultModel = null;
		String[] externalIds = moduleParameters.getIds();
		// The subgroup filter applies only when a subgroup other than the group's own name is
		// selected; the row stays if at least one parameter location belongs to it.
		if (!(currentSubGroupId == null || currentSubGroupId.equals(group.getName()))) {
			Set<String> subgroups = new HashSet<String>();
			for (String externalId : externalIds) {
				PrtfLocation prtfLocation = group.getPrtfLocation(externalId);
				if (prtfLocation != null)
					subgroups.add(prtfLocation.getSubGroupId());
			}
			if (!subgroups.contains(currentSubGroupId))
				return null;
		}

		PrtfLocation prtfLocation;
		// Several location ids mean the run covered the whole group or subgroup, so the row shows
		// a synthetic "all locations" entry for the current group and subgroup and has no default
		// model.
		if (externalIds.length > 1) {
			prtfLocation = new PrtfLocation("all locations");
			prtfLocation.setGroupId(currentGroupId);
			prtfLocation.setSubGroupId(currentSubGroupId);
			objects[3] = prtfLocation;
		} else if (externalIds.length == 1) {
			prtfLocation = group.getPrtfLocation(externalIds[0]);
			if (prtfLocation == null) {
				return null;
			}
			objects[3] = prtfLocation;
			defaultModel = prtfLocation.getDefaultModel();
		} else {
			return null;
		}
		PiParameter piParameter;

		piParameter = moduleParameters.getPiParameter("approve");
		// Cell 2 is true when the parameters contain an "approve" entry, whatever its value.
		objects[2] = piParameter != null;

		piParameter = moduleParameters.getPiParameter("modelname");

		if (piParameter != null) {
			// The model counts as default when there is no default model to compare with, or when
			// its name matches the location's default model.
			PrtfModel model = new PrtfModel((String) piParameter.getValue());
			if (defaultModel == null) {
				model.setDefault(true);
			} else {
				model.setDefault(model.getName().equals(defaultModel.getName()));
			}
			if ((piParameter = moduleParameters.getPiParameter("showTuneDialog")) != null) {
				model.addParameter("showTuneDialog", piParameter.getValue());
			}
			if ((piParameter = moduleParameters.getPiParameter("a_1")) != null) {
				model.addParameter("a_1", piParameter.getValue());
			}
			if ((piParameter = moduleParameters.getPiParameter("a_2")) != null) {
				model.addParameter("a_2", piParameter.getValue());
			}
			if ((piParameter = moduleParameters.getPiParameter("a_3")) != null) {
				model.addParameter("a_3", piParameter.getValue());
			}
			if ((piParameter = moduleParameters.getPiParameter("a_4")) != null) {
				model.addParameter("a_4", piParameter.getValue());
			}
			if ((piParameter = moduleParameters.getPiParameter("b_1")) != null) {
				model.addParameter("b_1", piParameter.getValue());
			}
			if ((piParameter = moduleParameters.getPiParameter("b_2")) != null) {
				model.addParameter("b_2", piParameter.getValue());
			}
			if ((piParameter = moduleParameters.getPiParameter("b_3")) != null) {
				model.addParameter("b_3", piParameter.getValue());
			}
			if ((piParameter = moduleParameters.getPiParameter("b_4")) != null) {
				model.addParameter("b_4", piParameter.getValue());
			}
			if ((piParameter = moduleParameters.getPiParameter("timetopeak")) != null) {
				model.addParameter("timetopeak", piParameter.getValue());
			}
			if ((piParameter = moduleParameters.getPiParameter("tf volume")) != null) {
				model.addParameter("tf volume", piParameter.getValue());
			}
			if ((piParameter = moduleParameters.getPiParameter("tf shape")) != null) {
				model.addParameter("tf shape", piParameter.getValue());
			}
			if ((piParameter = moduleParameters.getPiParameter("tf lag")) != null) {
				model.addParameter("tf lag", piParameter.getValue());
			}

			objects[4] = model;
		}

		piParameter = moduleParameters.getPiParameter("modelStartTime");

		if (piParameter != null) {
			try {
				// A start time that fails to parse leaves its cell null instead of failing the
				// row.
				objects[7] = writeFormat.parse((String) piParameter.getValue());
			} catch (ParseException e) {

			}
		}

		piParameter = moduleParameters.getPiParameter("rainfall");
		if (piParameter != null) {
			objects[5] = piParameter.getValue();
		}
		piParameter = moduleParameters.getPiParameter("flow");
		if (piParameter != null) {
			objects[6] = piParameter.getValue();
		}
		piParameter = moduleParameters.getPiParameter("rainfallStartTime");
		if (piParameter != null) {
			try {
				objects[8] = writeFormat.parse((String) piParameter.getValue());
			} catch (ParseException e) {
			}
		}
		piParameter = moduleParameters.getPiParameter("baseflowsearchhours");
		if (piParameter != null) {
			objects[9] = piParameter.getValue();

		}

		return objects;

	}
	/**
	 * Returns the session task run id plus "_" and a seven-digit, zero-padded sequence number,
	 * with colons removed. When the session changes, the counter restarts after the highest number
	 * already used by data sets of that session. Example: existing ids S_0000003 and S_0000007
	 * give 7, then 8, so this call returns S_0000008 and the next S_0000009.
	 */
	public String getUniekId() {
        String currentSessionId = environment.getSessionManager().getSession().getSessionTaskRunId();
        // The rescan runs only once per session; within the same session the in-memory counter is
        // trusted.
        if (!currentSessionId.equals(sessionId)) {
            sessionId = currentSessionId;
            nextSeqNo = 0;

            Iterator<WhatIfScenarioDataSet>iterator =   whatIfScenarioDataSets.iterator();
            while (iterator.hasNext()) {
                WhatIfScenarioDataSet theSet = iterator.next();
                // Only ids of this session followed by digits count; other suffixes fail to parse
                // and are ignored.
                if (theSet.getId().startsWith(sessionId+"_")) {
                    String theCount = theSet.getId().substring((sessionId+"_").length());
                    try {
                        int count = Integer.parseInt(theCount);
                        if (count > nextSeqNo) {
                            nextSeqNo = count;
                        }
                    }
                    catch (NumberFormatException e) {}
                }
            }
            nextSeqNo++;
        }
        String theSeqString = Integer.toString(nextSeqNo);
        int len = theSeqString.length();
        int strlen = 7;
        // Numbers of seven or more digits are used unpadded; for example 123 becomes "0000123".
        if (len < strlen) {
            char[] buf = new char[strlen];
            for (int i=0; i< strlen-len; i++) {
                buf[i] = '0';
            }
            theSeqString.getChars(0,len,buf,strlen-len);
            theSeqString = new String(buf);
        }
		// The session id is read again here and the colons are removed only afterwards, so the
		// prefix matched in the rescan still contains them.
		String uniqueId = environment.getSessionManager().getSession().getSessionTaskRunId() + "_" //$NON-NLS-1$
				+ theSeqString;
        nextSeqNo++;  //next unique Id for this session.
		return TextUtils.removeCharacters(uniqueId, new char[] { ':' });
	}

	/**
	 * Builds the task that approves the selected rows: rows is a Vector of row Vectors whose
	 * stored scenarios are merged into one new scenario. Without selected rows the task carries no
	 * what-if scenario.
	 */
	protected TaskProperties getApproveTaskProperties(WorkflowDescriptor workflowDescriptor, Vector selectedRows)
			throws PrtfException {
		WhatIfScenarioDescriptor whatIfScenarioDescriptor;
		try {
			whatIfScenarioDescriptor = getApproveWhatIfScenarioDescriptor(selectedRows);
		} catch (DataStoreException e) {
			throw new PrtfException(e.getMessage(), e);
		}
		TaskProperties taskProperties;
		if (whatIfScenarioDescriptor != null) {
			taskProperties = new TaskProperties(workflowDescriptor, whatIfScenarioDescriptor);
		} else {
			taskProperties = new TaskProperties(workflowDescriptor);
		}

		// Approval makes the forecast current, unlike a plain run.
		taskProperties.setMakeForecastCurrent(true);
		taskProperties.setForecastPriority(ForecastPriority.NORMAL);

		// Description and task type come from the static fields of PrtfSynchPanel when set;
		// otherwise a single task runs at the current time.
		if (PrtfSynchPanel.description != null)
			taskProperties.setDescription(PrtfSynchPanel.description);

		if (PrtfSynchPanel.task != null) {
			taskProperties.setTaskType(PrtfSynchPanel.task);
		} else {
			// currentSystemTime was refreshed from the environment by
			// getApproveWhatIfScenarioDescriptor unless no rows were selected.
			taskProperties.setTaskType(new SingleTask(new Date(currentSystemTime)));
		}

		return taskProperties;
	}

	/**
	 * Builds the task for one row: the Vector passed here holds the cells of a single row, which
	 * become the rowData array. The new hidden scenario carries the row's profiles, scenario and
	 * module parameters.
	 */
	protected TaskProperties getRunTaskProperties(WorkflowDescriptor workflowDescriptor, Vector selectedRows)
			throws Exception {
		WhatIfScenarioDescriptor whatIfScenarioDescriptor;
		try {
			// Vector.toArray yields a new array, so cells reset to "default" further down change
			// only this copy, not the table row.
			whatIfScenarioDescriptor = getRunWhatIfScenarioDescriptor(selectedRows.toArray());
		} catch (DataStoreException e) {
			throw new PrtfException(e.getMessage(), e);
		}
		TaskProperties taskProperties;
		if (whatIfScenarioDescriptor != null) {
			taskProperties = new TaskProperties(workflowDescriptor, whatIfScenarioDescriptor);
		} else {
			taskProperties = new TaskProperties(workflowDescriptor);
		}
		// A run does not make the forecast current, so approval stays a separate step.
		taskProperties.setMakeForecastCurrent(false);
		taskProperties.setForecastPriority(ForecastPriority.NORMAL);
		// Scheduled at currentSystemTime, which getModuleParameters has just set to now or to the
		// selected rainfall start time.
		SingleTask singleTaskType = new SingleTask(new Date(currentSystemTime));
		taskProperties.setTaskType(singleTaskType);
		return taskProperties;
	}

	/**
	 * Merges the transformation sets and module parameters of the scenarios of every selected
	 * row's task run, taken from the current session first and then from the previous one. Rows
	 * without a known run add nothing. The result is stored as a new visible scenario.
	 */
	private WhatIfScenarioDescriptor getApproveWhatIfScenarioDescriptor(Vector rows) throws DataStoreException,
			PrtfException {

		WhatIfScenarioComplexType castorWhatIfScenario = new WhatIfScenarioComplexType();
		TransformationSetsComplexType transformationSets = new TransformationSetsComplexType();

		ModuleParametersComplexType moduleParameters = new ModuleParametersComplexType();
		// No rows means no scenario; the caller then builds TaskProperties without one.
		if (rows.size()==0) return null;
		currentSystemTime = environment.getSystemTime();

		HashSet totalSet = new HashSet();
		for (int i = 0; i < rows.size(); i++) {
			Vector row = (Vector) rows.get(i);
			Object[] rowData = row.toArray();
			String whatIfId = (String) rowData[10];
			TaskProperties taskProperties = null;

			TaskRunDescriptor descriptor;
			// Cell 10 holds the what-if id that links the row to its task run.
			if ((descriptor = currentSessionTaskRuns.get(whatIfId)) != null) {
				taskProperties = descriptor.getTaskDescriptor().getTaskProperties();
			} else if ((descriptor = previousSessionTaskRuns.get(whatIfId)) != null) {
				taskProperties = descriptor.getTaskDescriptor().getTaskProperties();
			}

			if (taskProperties != null) {
				WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskProperties.getWhatIfScenarioDescriptor();
				WhatIfScenario whatIfScenario = whatIfScenarioDescriptor.getWhatIfScenario();
				if (whatIfScenario != null) {
					WhatIfScenarioComplexType whatIfScenarioComplexType = whatIfScenario.getCastorObject();
					if (whatIfScenarioComplexType != null) {
						if (whatIfScenarioComplexType.getTransformationSets() != null) {
							TransformationSetComplexType[] transformationSet = whatIfScenarioComplexType
									.getTransformationSets().getTransformationSet();
							for (int j = 0; j < transformationSet.length; j++) {
								transformationSets.addTransformationSet(transformationSet[j]);
							}
						}
						if (whatIfScenarioComplexType.getConfigFiles() != null
								&& whatIfScenarioComplexType.getConfigFiles().getModuleParameters() != null) {
							ModuleParameterComplexType[] param = whatIfScenarioComplexType.getConfigFiles()
									.getModuleParameters().getParam();

							HashSet rowSet = new HashSet();

							for (int j = 0; j < param.length; j++) {

								moduleParameters.addParam(param[j]);
								rowSet.add(param[j].getId());

							}

							// removeAll returns true if any parameter id of this row was already
							// added by an earlier row; for example {L1, L2} followed by {L2}
							// throws. Otherwise the row's ids are added.
							if (totalSet.removeAll(rowSet)) {
								throw new PrtfException("Can not dispatch different runs containing the same locations.");

							}
							totalSet.addAll(rowSet);
						}
					}
				}
			}

		}

		TransformationSetComplexType[] transformationSet = transformationSets.getTransformationSet();

		if (transformationSet.length > 0) {
			castorWhatIfScenario.setTransformationSets(transformationSets);
		}

		if (moduleParameters.getParamCount() > 0) {
			ConfigComplexType configFiles = new ConfigComplexType();
			configFiles.setModuleParameters(moduleParameters);
			castorWhatIfScenario.setConfigFiles(configFiles);
		}

		// The id is generated before it is copied onto the module parameters, so both carry the
		// same value.
		castorWhatIfScenario.setId(getUniekId());
		moduleParameters.setId(castorWhatIfScenario.getId());
		castorWhatIfScenario.setIsVisible(true);
		// The name also comes from PrtfSynchPanel; a null description is stored as an empty
		// string.
		castorWhatIfScenario.setName(PrtfSynchPanel.name);
		castorWhatIfScenario.setDescription(PrtfSynchPanel.description == null ? "" : PrtfSynchPanel.description);
		
		return createWhatIfScenarioDescriptor(castorWhatIfScenario);
	}

	/**
	 * Stores the scenario under its id: an existing descriptor with that id is updated, otherwise
	 * a new one is added.
	 */
	private WhatIfScenarioDescriptor createWhatIfScenarioDescriptor(WhatIfScenarioComplexType castorWhatIfScenario)
			throws DataStoreException {
        WhatIfScenario whatIfScenario = WhatIfScenario.createFromCastor(castorWhatIfScenario);
        WhatIfScenarioDescriptors whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
        if (whatIfScenarioDescriptors.contains(castorWhatIfScenario.getId())) {
            return whatIfScenarioDescriptors.update(castorWhatIfScenario.getId(), castorWhatIfScenario.getDescription(), whatIfScenario);
        } else {
            return whatIfScenarioDescriptors.add(castorWhatIfScenario.getId(), castorWhatIfScenario.getDescription(), whatIfScenario, true);
        }
	}

	/**
	 * The current session's run wins when both maps hold the id; returns null if neither does.
	 */
	public TaskRunDescriptor getTaskRunDescriptor(String whatIfScenarioId) {
		TaskRunDescriptor tr = currentSessionTaskRuns.get(whatIfScenarioId);
		if (tr != null) {
			return tr;
		} else {
			return previousSessionTaskRuns.get(whatIfScenarioId);
		}
	}
    /**
     * Turns the stored descriptors into data sets, keyed by id in descriptor order. Descriptors
     * without a scenario or pending deletion are skipped. A scenario that fails validation is
     * removed from the descriptors and purged from the database, and if anything was purged and a
     * synch manager exists, an upload of the what-if scenarios is scheduled.
     */
    private WhatIfScenarioDataSets createFromCastor(WhatIfScenarioDescriptors descriptors, Config config, long timeZero) {
        LinkedHashMap<String, WhatIfScenarioDataSet> map = new LinkedHashMap<String, WhatIfScenarioDataSet>();
        List<Map<String, String>> deletionList = new ArrayList<Map<String, String>>();
        boolean anyRecordsForDeletion = false;
        for (WhatIfScenarioDescriptor descriptor: descriptors) {
            WhatIfScenario whatIfScenario = descriptor.getWhatIfScenario();
            if (whatIfScenario == null || descriptor.isPendingDeletion()) continue;
            WhatIfScenarioComplexType whatIfScenarioComplexType = whatIfScenario.getCastorObject();
            WhatIfScenarioDataSet dataSet;
            try {
                dataSet = WhatIfScenarioDataSet.createFromCastor(whatIfScenarioComplexType,config,timeZero);
            } catch (ValidationException e) {
                // The descriptor is removed from the collection passed in, which for the
                // constructor and refresh is the cached whatIfScenarioDescriptors field.
                log.info("WhatifScenario " +whatIfScenarioComplexType.getName()+ " is Marked for Deletion, Reason : " + ExceptionUtils.getMessage(e));
                String value = whatIfScenarioComplexType.getId();
                Map<String, String> deletionMap = new HashMap<String, String>();
                deletionMap.put("whatIfId", value);
                deletionList.add(deletionMap);
                descriptors.remove(value); //remove whatIf from descriptors.
                if (dataStore.getDataSource() != null) {
                    try {
                        RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);
                        // deletionList keeps growing, so each purge marks all ids that failed so
                        // far, not only the current one. Purge errors are shown in a dialog and
                        // the loop goes on.
                        recordRemover.markRecordsForDeletion(deletionList.toArray(new Map[deletionList.size()]), "WhatIfScenarios");
                        recordRemover.purgeRecordsMarkedForDeletion();
                        anyRecordsForDeletion = true;
                    } catch (Exception e1) {
                        String msg = "Error removing whatIfScenarios: " + ExceptionUtils.getMessage(e1);
                        JOptionPane.showMessageDialog(environment.getExplorerFrame(), msg, messages.getString("Global.WhatifScenarioDialog"), JOptionPane.ERROR_MESSAGE);
                    }
                }
                continue;
            }
            String id = dataSet.getId();
            // The first data set per id is kept, and ids starting with "_prtf" (the hidden run
            // scenarios) are left out, so getUniekId never counts them.
            if (map.get(id) == null && !dataSet.getId().startsWith("_prtf")) { // prtf run scenarios are skipped
                map.put(id, dataSet);
            }
        }
        // A SynchException while scheduling the upload is rethrown unchecked.
        if (environment.getSynchManager() != null && anyRecordsForDeletion) {
            try {
                environment.getSynchManager().scheduleWhatIfScenariosUpload();
            } catch (SynchException e) {
                throw new RuntimeException(e);
            }
        }

        return new WhatIfScenarioDataSets(map);
	}

    /**
     * Builds the hidden scenario for one row. Rainfall "user profile" adds a typical-profile
     * transformation and any value other than "default" is treated as a what-if id whose relocated
     * copy becomes the base scenario. Flow handles only "user profile". Module parameters come
     * from the row, without a default file.
     */
    private WhatIfScenarioDescriptor getRunWhatIfScenarioDescriptor(Object[] rowData)
            throws Exception {

        WhatIfScenarioComplexType castorWhatIfScenario = new WhatIfScenarioComplexType();
        TransformationSetsComplexType transformationSets = new TransformationSetsComplexType();

        ModuleParametersComplexType moduleParameters = new ModuleParametersComplexType();

        String whatIfName = (String) rowData[1];
        PrtfLocation prtfLocation = (PrtfLocation) rowData[3];

        String rainoption = (String) rowData[5];
        // Cell 5 must hold a String; an empty string is neither "default" nor "user profile" and
        // is looked up as a what-if id.
        if (!rainoption.equals("default")) {

            if (rainoption.equals("user profile")) {
                TransformationSetComplexType transformationSet = getTransformationSet("rainfall", prtfLocation);
                if (transformationSet == null) {
                    // Without cached profiles the option falls back to "default", which
                    // getModuleParameters then writes as the rainfall parameter.
                    rowData[5] = "default";
                } else if (transformationSet.getTransformationSetComplexTypeChoice() != null) {
                    transformationSets.addTransformationSet(transformationSet);
                }
            } else {
                // When the lookup fails, the scenario stays the empty one created above.
                WhatIfScenarioComplexType whatIfScenario = getWhatIfScenario(rainoption, prtfLocation);
                if (whatIfScenario != null) {
                    castorWhatIfScenario = whatIfScenario;
                }
            }

        }

        String flowoption = (String) rowData[6];
        // Flow values other than "default" and "user profile" add no transformation here but are
        // still written as the flow parameter.
        if (!flowoption.equals("default")) {
            if (flowoption.equals("user profile")) {

                TransformationSetComplexType transformationSet = getTransformationSet("flow", prtfLocation);
                if (transformationSet == null) {
                    rowData[6] = "default";
                } else if (transformationSet.getTransformationSetComplexTypeChoice() != null) {
                    transformationSets.addTransformationSet(transformationSet);
                }
            }
        }

        TransformationSetComplexType[] transformationSet = transformationSets.getTransformationSet();
        // Profile transformations are appended to the base scenario's own sets, or become its only
        // sets if it has none.
        if (transformationSet.length > 0) {
            if (castorWhatIfScenario.getTransformationSets() == null) {
                castorWhatIfScenario.setTransformationSets(transformationSets);
            } else {

                for (int i = 0; i < transformationSet.length; i++) {

                    castorWhatIfScenario.getTransformationSets().addTransformationSet(transformationSet[i]);
                }
            }

        }

        // Module Parameters
        PiParameters piParameters = getModuleParameters(null, rowData);
        // The PiParameters built from the row are converted to Castor parameters and copied one by
        // one into the scenario's module parameters.
        ModuleParameterComplexType[] params = CastorUtils.getModuleParametersCastorObject(piParameters).getParam();

        for (int j = 0; j < params.length; j++) {
            moduleParameters.addParam(params[j]);
        }

        if (moduleParameters.getParamCount() > 0) {
            ConfigComplexType configFiles = new ConfigComplexType();
            configFiles.setModuleParameters(moduleParameters);
            castorWhatIfScenario.setConfigFiles(configFiles);
        }

        // The "_prtf_" prefix makes createFromCastor skip this scenario, so it never appears as a
        // data set, yet it uses the same counter as approve ids.
        castorWhatIfScenario.setId("_prtf_" + getUniekId());

        castorWhatIfScenario.setIsVisible(false); // not visible in scenario dialog.
        castorWhatIfScenario.setName(whatIfName);
        castorWhatIfScenario.setDescription(whatIfName);

        moduleParameters.setId(castorWhatIfScenario.getId());
        WhatIfScenario whatIfScenario = WhatIfScenario.createFromCastor(castorWhatIfScenario);

        WhatIfScenarioDescriptors whatIfScenarioDescriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();

        // A fresh id normally takes the add branch; the update branch only serves an id that is
        // already stored.
        if (whatIfScenarioDescriptors.contains(castorWhatIfScenario.getId())) {
            return whatIfScenarioDescriptors.update(castorWhatIfScenario.getId(), castorWhatIfScenario.getDescription(), whatIfScenario);
        } else {
            return whatIfScenarioDescriptors.add(castorWhatIfScenario.getId(), castorWhatIfScenario.getDescription(), whatIfScenario, true);
        }

    }
	
    
	/**
	 * Refills dataVector with one Vector per displayable run: all current-session runs, newest
	 * first, then, when selected is true, previous-session runs created after showFrom, also
	 * newest first. Runs for which getRowValues returns null are left out.
	 */
	protected void showAll(boolean selected, long showFrom, Vector dataVector) {
		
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
                // The comparison is strict, so a run created exactly at showFrom is not shown.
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
	 * Returns the live map, so changes by callers affect getTaskRunDescriptor, showAll and
	 * loadTaskRuns.
	 */
	protected HashMap<String, TaskRunDescriptor> getCurrentTaskRuns() {
		return currentSessionTaskRuns;
	}
	
	/**
	 * Returns the live map; entries removed by callers come back on the next loadTaskRuns unless
	 * their ids are also added to the deleted set.
	 */
	protected HashMap<String, TaskRunDescriptor> getPreviousTaskRuns() {
		return previousSessionTaskRuns;
	}
	/**
	 * Returns the live set; ids that callers add here keep loadTaskRuns from listing those runs
	 * again.
	 */
	protected HashSet getDeletedTaskRuns() {
		return deletedTaskRuns;
	}

}
