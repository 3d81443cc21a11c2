/*
 * Reads a PiService configuration from the data store and turns its entries into lookup tables
 * keyed by configured id: time series sets, per-set output options, module data files, module
 * parameter files and module instances for states. unmarshall finds and parses the active file for
 * a client descriptor and passes the result to createFromCastor, which fills the tables and hands
 * them to the constructor. The getters then answer per-id requests; an unknown id is logged and
 * answered with an empty array or string, false, NaN or TimeSeriesSets.NONE, while
 * getStateModuleInstanceDescriptor returns null. Some time series ids are resolved only at call
 * time from the explorer's current selection or selected segment, and state requests go through
 * the data store's ModuleInstanceStates.
 */
package nl.ixvodex.fews.system.webservice;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import nl.ixvodex.fews.castor.GeneralConfigComplexType;
import nl.ixvodex.fews.castor.ModuleDataConfigComplexType;
import nl.ixvodex.fews.castor.PiServiceConfigComplexType;
import nl.ixvodex.fews.castor.TimeSeriesConfigComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.PiClientDescriptor;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.states.ModuleInstanceStates;
import nl.ixvodex.fews.system.data.states.State;
import nl.ixvodex.fews.system.data.states.WarmModuleInstanceStates;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongArrayUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Gives access to the time series sets, module data sets, module parameter sets and module states
 * configured in a PiService configuration file.
 */
public class FewsPiServiceConfig {
	private static final Logger log = Logger.getLogger(FewsPiServiceImpl.class);

	/**
	 * May be null only when stateDescriptors is empty, which the constructor enforces; the state
	 * getters return empty arrays when it is null.
	 */
	private final ModuleInstanceStates states;
	private final GeneralConfig generalConfig;
	/**
	 * Holds options for every time series config id that parsed, including ids resolved by
	 * selection or segment, so the option getters work for those ids too.
	 */
	private final HashMap<String, SetInfo> setsInfo;
	/**
	 * Holds only ids with a fixed set; selection and segment ids are kept out of this map and
	 * resolved by getTimeSeriesSets on each call.
	 */
	private final HashMap<String, TimeSeriesSets> sets;
	private final Set<String> retrieveBySelectionSets;
	private final Set<String> activeSegmentSets;
	private final HashMap<String, ConfigFile> dataFiles;
	private final HashMap<String, ConfigFile> paramFiles;
	private final HashMap<String, ModuleInstanceDescriptor> stateDescriptors;

	/**
	 * Returns null after logging when the client has no active PiService file or when parsing it
	 * fails with a DataStoreException; a ValidationException from createFromCastor is passed on to
	 * the caller.
	 */
	public static FewsPiServiceConfig unmarshall(PiClientDescriptor descriptor, DataStore dataStore) throws ValidationException {
		ConfigFile webserviceConfig = dataStore.getConfig().getPiServiceConfigFiles().getActive(descriptor);
		if (webserviceConfig == null) {
			log.error("Unknown WebService configuration id : " + descriptor.getId());
			return null;
		}
		PiServiceConfigComplexType config = null;
		try {
			config = webserviceConfig.unmarshal(PiServiceConfigComplexType.class);
		} catch (DataStoreException e) {
			log.error(String.format("Error unmarshalling configuration file %s ! %s", descriptor.getId(), ExceptionUtils.getMessage(e)), e);
			return null;
		}
		return createFromCastor(config, dataStore);
	}

	public static FewsPiServiceConfig createFromCastor(PiServiceConfigComplexType castor, DataStore dataStore) throws ValidationException {
		if (castor == null)
			throw new IllegalArgumentException("castor missing");
		GeneralConfigComplexType generalCastor = castor.getGeneral();
		// The general section is built first, so a ValidationException there stops everything else
		// from being read.
		GeneralConfig config = GeneralConfig.createFromCastor(generalCastor, dataStore);

		HashMap<String, TimeSeriesSets> setMap = new HashMap<>();
		HashSet<String> retrieveBySelectionSet = new HashSet<>();
		HashSet<String> activeSegmentSets = new HashSet<>();
		HashMap<String, SetInfo> setInfoMap = new HashMap<>();

		HashMap<String, ConfigFile> dataMap = new HashMap<>();
		HashMap<String, ConfigFile> paramMap = new HashMap<>();
		HashMap<String, ModuleInstanceDescriptor> stateMap = new HashMap<>();

		//time series
		TimeSeriesConfigComplexType[] timeSeriesConfigComplexTypes = castor.getTimeSeries();
		// Each entry is parsed against the default region config in GMT even when it is later
		// resolved by selection or segment, so a parse failure drops the id in every case.
		for (TimeSeriesConfigComplexType castorConfigSet : timeSeriesConfigComplexTypes) {
			TimeSeriesSetComplexType[] castorSets = castorConfigSet.getTimeSeriesConfigComplexTypeChoice().getTimeSeriesSet();
			try {
				TimeSeriesSets timeSeriesSets = TimeSeriesSets.createFromCastor(castorSets, dataStore.getConfig().getDefaultRegionConfig(), DateUtils.GMT);
				// Classifies the entry: a SelectedTimeSeries choice goes to the selection ids, a
				// SelectedSegmentTimeSeries choice to the segment ids, and anything else stores
				// the parsed sets under the id.
				if (castorConfigSet.getTimeSeriesConfigComplexTypeChoice().getSelectedTimeSeries() != null)
					retrieveBySelectionSet.add(castorConfigSet.getId());
				else if (castorConfigSet.getTimeSeriesConfigComplexTypeChoice().getSelectedSegmentTimeSeries() != null)
					activeSegmentSets.add(castorConfigSet.getId());
				else
					setMap.put(castorConfigSet.getId(), timeSeriesSets);
			} catch (Exception e) {
				log.warn("Can not create timeseries sets for configuration id " + castorConfigSet.getId() + ' ' + e.getMessage(), e);
				// Skipping here also leaves the id out of setInfoMap, so later calls such as
				// isConvertDatum treat it as unknown.
				continue;
			}
			setInfoMap.put(castorConfigSet.getId(), SetInfo.createFromCastor(castorConfigSet));
		}
		//modules data set
		ModuleDataConfigComplexType[] moduleDataSets = castor.getModuleDataSet();
		for (ModuleDataConfigComplexType moduleDataConfig : moduleDataSets) {
			// A module data entry needs both a known module instance and an active module data set
			// file; if either is missing, it is logged and left out.
			ModuleInstanceDescriptor descriptor = dataStore.getConfig().getDefaultRegionConfig().getModuleInstanceDescriptors().get(moduleDataConfig.getModuleInstanceId());
			if (descriptor == null)
				log.warn("Can not find ModuleInstanceDescriptor " + moduleDataConfig.getModuleInstanceId());
			else {
				ConfigFile configFile = dataStore.getConfig().getModuleDataSetFiles().getActive(descriptor);
				if (configFile == null)
					log.warn("Can not find active module dataset file for descriptor  " + descriptor.getId());
				else if (dataMap.put(moduleDataConfig.getId(), configFile) != null)
					log.warn(String.format("Duplicate id '%s' configured in webservice !", moduleDataConfig.getId()));
			}
		}

		//modules parameter set
		ModuleDataConfigComplexType[] moduleParamSets = castor.getModuleParameterSet();
		for (ModuleDataConfigComplexType moduleParamConfig : moduleParamSets) {
			// Same steps as the data sets, but the active file comes from the module parameter
			// files.
			ModuleInstanceDescriptor descriptor = dataStore.getConfig().getDefaultRegionConfig().getModuleInstanceDescriptors().get(moduleParamConfig.getModuleInstanceId());
			if (descriptor == null)
				log.warn("Can not find ModuleInstanceDescriptor " + moduleParamConfig.getModuleInstanceId());
			else {
				ConfigFile configFile = dataStore.getConfig().getModuleParFiles().getActive(descriptor);
				if (configFile == null)
					log.warn("Can not find active module parameter file for descriptor  " + descriptor.getId());
				else if (paramMap.put(moduleParamConfig.getId(), configFile) != null)
					log.warn(String.format("Duplicate id '%s' configured in webservice !", moduleParamConfig.getId()));
			}
		}
		//modules state set
		ModuleDataConfigComplexType[] states = castor.getModuleState();
		for (ModuleDataConfigComplexType moduleStateConfig : states) {
			// States only record the module instance here; the state data itself is looked up at
			// request time in getModuleState.
			ModuleInstanceDescriptor descriptor = dataStore.getConfig().getDefaultRegionConfig().getModuleInstanceDescriptors().get(moduleStateConfig.getModuleInstanceId());
			if (descriptor == null)
				log.warn("Can not find ModuleInstanceDescriptor " + moduleStateConfig.getModuleInstanceId());
			else if (stateMap.put(moduleStateConfig.getId(), descriptor) != null)
				log.warn(String.format("Duplicate id '%s' configured in webservice !", moduleStateConfig.getId()));
		}

		// The data store's ModuleInstanceStates is passed even when no states are configured; the
		// constructor only requires it when stateDescriptors is not empty.
		return new FewsPiServiceConfig(config, activeSegmentSets, retrieveBySelectionSet, setMap, setInfoMap, dataMap, paramMap, stateMap, dataStore.getModuleInstanceStates());
	}

	/**
	 * Replaces each null argument with an empty collection or a new GeneralConfig. The non-null
	 * maps and sets are stored by reference, so later changes made by the caller show through.
	 */
	public FewsPiServiceConfig(GeneralConfig generalConfig, Set<String> activeSegmentSets, Set<String> retrieveBySelectionSets, HashMap<String, TimeSeriesSets> sets, HashMap<String, SetInfo> setsInfo, HashMap<String, ConfigFile> dataFiles,
	                           HashMap<String, ConfigFile> paramFiles, HashMap<String, ModuleInstanceDescriptor> stateDescriptors, ModuleInstanceStates states) {
		if (retrieveBySelectionSets == null)
			this.retrieveBySelectionSets = new HashSet<>();
		else
			this.retrieveBySelectionSets = retrieveBySelectionSets;

		if (activeSegmentSets == null)
			this.activeSegmentSets = new HashSet<>();
		else
			this.activeSegmentSets = activeSegmentSets;

		if (generalConfig == null)
			this.generalConfig = new GeneralConfig();
		else
			this.generalConfig = generalConfig;
		if (sets == null)
			this.sets = new HashMap<>();
		else
			this.sets = sets;
		if (setsInfo == null)
			this.setsInfo = new HashMap<>();
		else
			this.setsInfo = setsInfo;
		if (dataFiles == null)
			this.dataFiles = new HashMap<>();
		else
			this.dataFiles = dataFiles;
		if (paramFiles == null)
			this.paramFiles = new HashMap<>();
		else
			this.paramFiles = paramFiles;
		if (stateDescriptors == null)
			this.stateDescriptors = new HashMap<>();
		else
			this.stateDescriptors = stateDescriptors;
		// Runs after the null replacement, so a null stateDescriptors counts as empty and a null
		// states is then accepted.
		if (this.stateDescriptors.size() > 0 && states == null)
			throw new IllegalArgumentException("States defined but not ModuleInstanceStates provided !");
		this.states = states;
	}

	public GeneralConfig getGeneralInfo() {
		return generalConfig;
	}

	/**
	 * Checks the fixed map first, then the selection ids, then the segment ids. createFromCastor
	 * puts each id in only one of these, so the order matters only for instances built directly
	 * with overlapping ids.
	 */
	public TimeSeriesSets getTimeSeriesSets(String id) {
		TimeSeriesSets timeSeriesSets = sets.get(id);
		if (timeSeriesSets != null)
			return timeSeriesSets;
		FewsEnvironment environment = FewsInstance.getEnvironment();
		if (retrieveBySelectionSets.contains(id)) {
			// Reflects whatever the user has explicitly selected in the filters when called, so
			// two calls can return different sets; an empty result is logged but still returned.
			timeSeriesSets = environment.getSelection().getExplicitlySelectedFilters().getTimeSeriesSets();
			if (timeSeriesSets.isEmpty())
				log.warn("No timeseries are selected in the filters.");
			return timeSeriesSets;
		}
		if (activeSegmentSets.contains(id)) {
			SegmentNode selectedSegment = environment.getSegmentSelection().getSelectedSegment();
			if (selectedSegment == null)
				return TimeSeriesSets.NONE;
			// The selected segment's node id is matched against the display group topology, and
			// the matching group's sets are narrowed to scalars and samples.
			String segmentId = selectedSegment.getNode().getId();
			DisplayGroups displayGroups = DisplayGroups.getInstance(FewsInstance.getDataStore(), FewsInstance.getEnvironment().getTimeZero());
			DisplayGroups.GroupNode groupNode = displayGroups.searchForMatchingTopologyNode(segmentId);
			if (groupNode == null) {
				log.warn("Can not find display group for setgment " + segmentId);
				return TimeSeriesSets.NONE;
			}
			return displayGroups.getTimeSeriesSets(groupNode).getScalarsAndSamples();
		}
		log.warn("Unknown TimeSeriesSet configuration id " + id);
		return TimeSeriesSets.NONE;
	}

	/**
	 * An unknown id, including one whose sets failed to parse, yields false here and in isBinFile
	 * and isOmitMissingValues, NaN from getMissingValue and "" from getDescription.
	 */
	public boolean isConvertDatum(String id) {
		SetInfo setInfo = setsInfo.get(id);
		if (setInfo == null) {
			log.warn("Unknown TimeSeriesSet configuration id " + id);
			return false;
		}
		return setInfo.isConvertDatum();
	}

	public float getMissingValue(String id) {
		SetInfo setInfo = setsInfo.get(id);
		if (setInfo == null) {
			log.warn("Unknown TimeSeriesSet configuration id " + id);
			return Float.NaN;
		}
		return setInfo.getMissingValue();
	}

	public String getDescription(String id) {
		SetInfo setInfo = setsInfo.get(id);
		if (setInfo == null) {
			log.warn("Unknown TimeSeriesSet configuration id " + id);
			return "";
		}
		return setInfo.getDecription();

	}

	public boolean isBinFile(String id) {
		SetInfo setInfo = setsInfo.get(id);
		if (setInfo == null) {
			log.warn("Unknown TimeSeriesSet configuration id " + id);
			return false;
		}
		return setInfo.isBinFile();
	}

	public boolean isOmitMissingValues(String id) {
		SetInfo setInfo = setsInfo.get(id);
		if (setInfo == null) {
			log.warn("Unknown TimeSeriesSet configuration id " + id);
			return false;
		}
		return setInfo.isOmitMissingValues();
	}

	/**
	 * Returns an empty array both for an unknown id and for a read failure, so callers cannot tell
	 * these apart from an empty file.
	 */
	public byte[] getModuleDataSet(String id) {
		ConfigFile configFile = dataFiles.get(id);
		if (configFile == null) {
			log.warn("Unknown ModuleDataSet configuration id " + id);
			return new byte[0];
		}
		try {
			return configFile.getBytes();
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return new byte[0];
		}
	}

	/**
	 * Only text files are served; a binary file is logged and answered with "", the same as an
	 * unknown id or a DataStoreException.
	 */
	public String getModuleParameterSet(String id) {
		ConfigFile configFile = paramFiles.get(id);
		if (configFile == null) {
			log.warn("Unknown ModuleParameterSet configuration id " + id);
			return "";
		}

		try {
			if (configFile.isBinary()) {
				log.warn(String.format("Configuration id %s returns ModuleParameterSet %s containing binary data ! ", id, configFile.getName()));
				return "";
			} else
				return configFile.getText();
		} catch (DataStoreException e) {
			log.error(e.getMessage(), e);
			return "";
		}
	}

	/**
	 * Chains through the id's module instance to the warm states and asks for the state available
	 * for the run at the given time; no states, an unknown id, no state or any read error each
	 * yield an empty array.
	 */
	public byte[] getModuleState(String id, TaskRunDescriptor runDescriptor, long time) {
		if (states == null)
			return new byte[0];
		ModuleInstanceDescriptor descriptor = getStateModuleInstanceDescriptor(id);
		if (descriptor == null)
			return new byte[0];
		WarmModuleInstanceStates moduleInstanceStates = states.getWarmModuleInstanceStates();
		State state = moduleInstanceStates.getAvailableState(runDescriptor, descriptor, time);
		if (state == null)
			return new byte[0];
		try {
			return IOUtils.readBytes(state.createInputStream());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new byte[0];
		}
	}

	public ModuleInstanceDescriptor getStateModuleInstanceDescriptor(String id) {
		ModuleInstanceDescriptor descriptor = stateDescriptors.get(id);
		if (descriptor == null)
			log.warn("Unknown state configuration id " + id);
		return descriptor;
	}

	/**
	 * Gives the cold state group ids the states know for the id's module instance, as a new array.
	 */
	public String[] getColdStateGroupIds(String id) {
		if (states == null)
			return new String[0];
		ModuleInstanceDescriptor descriptor = getStateModuleInstanceDescriptor(id);
		if (descriptor == null)
			return new String[0];
		Set<String> coldStateGroupIds = states.getColdStateGroupIds(descriptor.getId());
		return coldStateGroupIds.toArray(new String[coldStateGroupIds.size()]);
	}

	public long[] getAvailableStateTimes(String id, TaskRunDescriptor runDescriptor) {
		if (states == null)
			return new long[0];
		ModuleInstanceDescriptor descriptor = getStateModuleInstanceDescriptor(id);
		if (descriptor == null)
			return new long[0];
		// The TreeSet sorts the times found by findStateTimes in ascending order and removes
		// duplicates before they are unboxed into the returned array.
		Set<Long> res = new TreeSet<>();
		states.getWarmModuleInstanceStates().findStateTimes(runDescriptor, descriptor, res);
		return LongArrayUtils.unbox(res.toArray(new Long[res.size()]));
	}

}
