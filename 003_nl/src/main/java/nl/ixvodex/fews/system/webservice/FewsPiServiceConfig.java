/*
 * Builds and serves the PI web service configuration. The static factories read the client's
 * active service config file and resolve its entries against the default region config. The
 * results are kept in id-keyed maps: time series sets, per-set options, module dataset and
 * parameter files, state module descriptors and external units. Ids are marked for resolution at
 * call time when they come from the current filter selection or the selected segment. The public
 * getters look ids up in these maps. For an unknown id they log a warning and return an empty or
 * neutral value rather than throwing.
 */
package nl.ixvodex.fews.system.webservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.ExternalUnit;
import nl.ixvodex.fews.castor.ModuleDataConfigComplexType;
import nl.ixvodex.fews.castor.PiServiceConfigComplexType;
import nl.ixvodex.fews.castor.TimeSeriesConfigComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.PiClientDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WarmStates;
import nl.ixvodex.fews.system.data.states.State;
import nl.ixvodex.fews.system.data.states.States;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FewsPiServiceConfig {
	private static final Logger log = LogManager.getLogger();

	private final States states;
	private final GeneralConfig generalConfig;
	private final HashMap<String, SetInfo> setsInfo;
	private final HashMap<String, TimeSeriesSets> sets;
	private final Set<String> retrieveBySelectionSets;
	private final Set<String> activeSegmentSets;
	private final HashMap<String, ConfigFile> dataFiles;
	private final HashMap<String, ConfigFile> paramFiles;
	private final HashMap<String, ModuleInstanceDescriptor> stateDescriptors;
	private final HashMap<String, Map<Parameter, String>> externalUnits;

	/**
	 * Returns null, after logging, when the client has no active config file or the file cannot be
	 * unmarshalled. Exceptions thrown later by createFromCastor are passed on to the caller.
	 */
	public static FewsPiServiceConfig unmarshall(PiClientDescriptor clientDescriptor, DataStore dataStore) throws Exception {
		ConfigFile configFile = dataStore.getConfig().getPiServiceConfigFiles().getActive(clientDescriptor);
		if (configFile==null) {
			log.error("Unknown WebService configuration id : " + clientDescriptor.getId());
			return null;
		}
		PiServiceConfigComplexType piServiceConfig;
		try {
			piServiceConfig = (PiServiceConfigComplexType)(configFile.unmarshal(PiServiceConfigComplexType.class));
		} catch (DataStoreException e) {
			log.error("Error unmarshalling configuration file %s ! %s", clientDescriptor.getId(), e);
			return null;
		}
		return createFromCastor(piServiceConfig, dataStore);
	}

	/**
	 * Resolves each castor section against the default region config in four passes: time series,
	 * module datasets, module parameter sets and module states. Entries that cannot be resolved
	 * are logged and skipped instead of failing the whole config. For a duplicate id, the later
	 * entry replaces the earlier one in its map, with a warning.
	 */
	public static FewsPiServiceConfig createFromCastor(PiServiceConfigComplexType config, DataStore dataStore) throws Exception {
		if (config==null) throw new IllegalArgumentException("castor missing");
		GeneralConfig generalConfig = GeneralConfig.createFromCastor(config.getGeneral(), dataStore.getConfig(), ConfigFile.NONE);
		HashMap<String, TimeSeriesSets> sets = new HashMap<String, TimeSeriesSets>();
		HashSet<String> retrieveBySelectionSets = new HashSet<String>();
		HashSet<String> activeSegmentSets = new HashSet<String>();
		HashMap<String, SetInfo> setsInfo = new HashMap<String, SetInfo>();
		HashMap<String, ConfigFile> dataFiles = new HashMap<String, ConfigFile>();
		HashMap<String, ConfigFile> paramFiles = new HashMap<String, ConfigFile>();
		HashMap<String, ModuleInstanceDescriptor> stateDescriptors = new HashMap<String, ModuleInstanceDescriptor>();
		HashMap<String, Map<Parameter, String>> externalUnitsPerSet = new HashMap<String, Map<Parameter, String>>();
		RegionParameters parameters = dataStore.getConfig().getDefaultRegionConfig().getParameters();

		for (TimeSeriesConfigComplexType timeSeriesConfig:config.getTimeSeries()) {
			// External units are stored before the set itself is built. An id whose sets fail to
			// build therefore still has a units entry, but no SetInfo.
			Map<Parameter, String> externalUnits = getOverrulingUnits(timeSeriesConfig.getExternalUnit(),parameters);
			externalUnitsPerSet.put(timeSeriesConfig.getId(),externalUnits);
			TimeSeriesSetComplexType[] castorSets = timeSeriesConfig.getTimeSeriesConfigComplexTypeChoice().getTimeSeriesSet();
			try {
				// The sets are built for every choice so invalid definitions get skipped. Only the
				// plain choice stores the result. The selection and segment choices store just the
				// id, and their sets are resolved again on each request in getTimeSeriesSets.
				TimeSeriesSets tss = TimeSeriesSets.createFromCastor(castorSets,dataStore.getConfig().getDefaultRegionConfig(),TimeZoneUtils.GMT, ConfigFile.NONE);
				if(timeSeriesConfig.getTimeSeriesConfigComplexTypeChoice().getSelectedTimeSeries()!=null) {
					retrieveBySelectionSets.add(timeSeriesConfig.getId());
				} else if (timeSeriesConfig.getTimeSeriesConfigComplexTypeChoice().getSelectedSegmentTimeSeries()!=null){
					activeSegmentSets.add(timeSeriesConfig.getId());
				} else {
					sets.put(timeSeriesConfig.getId(), tss);
				}
			} catch (Exception e) {
				// Skipping here also leaves the id out of setsInfo. Later option lookups for it
				// log an unknown id and return defaults.
				log.warn("Can not create time series sets for configuration id %s %s",timeSeriesConfig.getId(),e);// skip invalid items
				continue;
			}
			setsInfo.put(timeSeriesConfig.getId(), SetInfo.createFromCastor(timeSeriesConfig));
		}

		for (ModuleDataConfigComplexType moduleDataConfig:config.getModuleDataSet()) {
			ModuleInstanceDescriptor moduleInstanceDescriptor = dataStore.getConfig().getDefaultRegionConfig().getModuleInstanceDescriptors().get(moduleDataConfig.getModuleInstanceId());
			if (moduleInstanceDescriptor==null) {
				log.warn("Can not find ModuleInstanceDescriptor " + moduleDataConfig.getModuleInstanceId());
				continue;
			}
			// Requires both a known module instance and an active dataset file for it. If either
			// is missing, the id is not registered and getModuleDataSet later returns an empty
			// array.
			ConfigFile module = dataStore.getConfig().getModuleDataSetFiles().getActive(moduleInstanceDescriptor);
			if (module==null) {
				log.warn("Can not find active module dataset file for descriptor  " + moduleInstanceDescriptor.getId());
				continue;
			}
			ConfigFile existing = dataFiles.put(moduleDataConfig.getId(), module);
			if(existing!=null) log.warn("Duplicate id '%s' configured in webservice !", moduleDataConfig.getId());
		}

		for (ModuleDataConfigComplexType moduleDataConfig:config.getModuleParameterSet()) {
			ModuleInstanceDescriptor moduleInstanceDescriptor = dataStore.getConfig().getDefaultRegionConfig().getModuleInstanceDescriptors().get(moduleDataConfig.getModuleInstanceId());
			if (moduleInstanceDescriptor==null) {
				log.warn("Can not find ModuleInstanceDescriptor " + moduleDataConfig.getModuleInstanceId());
				continue;
			}
			ConfigFile module = dataStore.getConfig().getModuleParFiles().getActive(moduleInstanceDescriptor);
			if (module==null) {
				log.warn("Can not find active module parameter file for descriptor  " + moduleInstanceDescriptor.getId());
				continue;
			}
			ConfigFile existing = paramFiles.put(moduleDataConfig.getId(), module);
			if(existing!=null) log.warn("Duplicate id '%s' configured in webservice !", moduleDataConfig.getId());
		}
		
		// State entries only need the module instance descriptor. The state data itself is looked
		// up per request from the warm states.
		for (ModuleDataConfigComplexType moduleDataConfig:config.getModuleState()) {
			ModuleInstanceDescriptor moduleInstanceDescriptor = dataStore.getConfig().getDefaultRegionConfig().getModuleInstanceDescriptors().get(moduleDataConfig.getModuleInstanceId());
			if (moduleInstanceDescriptor==null) {
				log.warn("Can not find ModuleInstanceDescriptor " + moduleDataConfig.getModuleInstanceId());
				continue;
			}
			ModuleInstanceDescriptor existing = stateDescriptors.put(moduleDataConfig.getId(), moduleInstanceDescriptor);
			if(existing!=null) log.warn("Duplicate id '%s' configured in webservice !", moduleDataConfig.getId());
		}
		// The states come from the data store here, so the constructor's check that states exist
		// when state ids are configured is met whenever dataStore.getStates() is non-null.
		return new FewsPiServiceConfig(generalConfig, activeSegmentSets, retrieveBySelectionSets, sets, setsInfo, dataFiles, paramFiles, stateDescriptors, dataStore.getStates(), externalUnitsPerSet);
	}

	/**
	 * Null collections are replaced with empty ones, so the getters never meet a null map or set.
	 * Non-null arguments are kept as given, not copied, so later changes by the caller show
	 * through.
	 */
	public FewsPiServiceConfig(GeneralConfig generalConfig, Set<String> activeSegmentSets, Set<String> retrieveBySelectionSets, HashMap<String, TimeSeriesSets> sets, HashMap<String, SetInfo> setsInfo, HashMap<String, ConfigFile> dataFiles, HashMap<String, ConfigFile> paramFiles, HashMap<String, ModuleInstanceDescriptor> stateDescriptors, States states, HashMap<String,Map<Parameter,String>> externalUnits) {
		if (retrieveBySelectionSets == null) {
			this.retrieveBySelectionSets = new HashSet<String>();
		} else {
			this.retrieveBySelectionSets = retrieveBySelectionSets;
		}
		if (activeSegmentSets==null){
			this.activeSegmentSets=new HashSet<String>();
		}  else {
			this.activeSegmentSets=activeSegmentSets;
		}
		if (generalConfig==null) {
			this.generalConfig = new GeneralConfig();
		} else {
			this.generalConfig = generalConfig;
		}
		if (sets==null) {
			this.sets = new HashMap<String, TimeSeriesSets>();
		} else {
			this.sets = sets;
		}
		if (setsInfo==null) {
			this.setsInfo = new HashMap<String, SetInfo>();
		} else {
			this.setsInfo = setsInfo;
		}
		if (dataFiles==null) {
			this.dataFiles = new HashMap<String, ConfigFile>();
		} else {
			this.dataFiles = dataFiles;
		}
		if (paramFiles==null) {
			this.paramFiles = new HashMap<String, ConfigFile>();
		} else {
			this.paramFiles = paramFiles;
		}
		if (stateDescriptors==null) {
			this.stateDescriptors = new HashMap<String, ModuleInstanceDescriptor>();
		} else {
			this.stateDescriptors = stateDescriptors;
		}
		// States may be null only when no state ids are configured. The state getters also guard
		// against null states and return empty arrays.
		if(this.stateDescriptors.size()>0 && states == null) {
			throw new IllegalArgumentException("States defined but no states provided !");
		}
		this.states = states;
		if(externalUnits==null) {
			this.externalUnits=new HashMap<String,Map<Parameter,String>>();
		} else {
			this.externalUnits = externalUnits;
		}
	}

	public GeneralConfig getGeneralInfo() {
		return generalConfig;
	}
	
	/**
	 * Lookup order: a fixed set stored at construction is returned first. Next, a selection-based
	 * id is resolved from the explicitly selected filters. Last, a segment id is resolved from the
	 * selected segment node. Anything else logs a warning and yields TimeSeriesSets.NONE.
	 */
	public TimeSeriesSets getTimeSeriesSets(String timeSeriesSetsConfigId) {
		TimeSeriesSets timeSeriesSets = sets.get(timeSeriesSetsConfigId);
		if (timeSeriesSets!=null) return timeSeriesSets;
		FewsEnvironment environment = FewsInstance.getEnvironment();
		if (retrieveBySelectionSets.contains(timeSeriesSetsConfigId)) {
			Filters filters = environment.getSelection().getExplicitlySelectedFilters();
			TimeSeriesSets retVal=getTimeSeriesSets(filters);
			// unsupported filter configuration, already logged
			if (retVal==null) return TimeSeriesSets.NONE;
			if (retVal.isEmpty()){
				log.warn("No timeseries are selected in the filters.");
			}
			return retVal;
		}
		if (activeSegmentSets.contains(timeSeriesSetsConfigId)){
			SegmentNode segmentNode=environment.getSegmentSelection().getSelectedSegment();
			if (segmentNode==null){
				return TimeSeriesSets.NONE;
			}
			RegionConfig region=FewsInstance.getDataStore().getConfig().getDefaultRegionConfig();
			DataStore ds=FewsInstance.getDataStore();
			// A DisplayGroups instance is obtained per call for the current system time and
			// visibility setting, so the result follows the current environment state.
			DisplayGroups sets = DisplayGroups.getInstance(ds, region, FewsInstance.getEnvironment().getSystemTime(), environment.isShowLocationsOutsideVisibilityPeriod());
			return sets.getScalarsAndSamplesForTopologyNode(segmentNode);
		}
		log.warn("Unknown TimeSeriesSet configuration id " + timeSeriesSetsConfigId);
		return TimeSeriesSets.NONE;
	}

	/**
	 * Only filters without sub-filters contribute. Any constraint-based leaf filter aborts the
	 * whole selection with null, even if other filters are valid. For example, selecting two
	 * set-based leaf filters and one constraint-based one returns null, not the two sets.
	 */
	private static TimeSeriesSets getTimeSeriesSets(Filters filters) {
		List<TimeSeriesSets> timeSeriesSets = new ArrayList<TimeSeriesSets>(100);
		for (int i=0,n=filters.size();i<n;++i) {
			Filter filter = filters.get(i);
			if (!filter.hasSubFilters()) {
				if (filter.isConstraintBased()) {
					log.error("PI Service only supports filters based on time series sets " + filter.getId() +"\n"+filter.getConfigFile());
					return null; // configuration not supported by piservice
				} else {
					timeSeriesSets.add(filter.getTimeSeriesSets());
				}
			}
		}
		return new TimeSeriesSets(timeSeriesSets.toArray(new TimeSeriesSets[timeSeriesSets.size()]));
	}
	
	/**
	 * This and the following per-set option getters fall back on an unknown id to false, NaN or an
	 * empty string. That covers ids skipped during construction.
	 */
	public boolean isConvertDatum(String setId) {
		SetInfo setInfo = setsInfo.get(setId);
		if (setInfo==null) {
			log.warn("Unknown TimeSeriesSet configuration id " + setId);
			return false;
		}
		return setInfo.isConvertDatum();
	}

	public float getMissingValue(String setId) {
		SetInfo setInfo = setsInfo.get(setId);
		if (setInfo==null) {
			log.warn("Unknown TimeSeriesSet configuration id " + setId);
			return Float.NaN;
		}
		return setInfo.getMissingValue();
	}

	public String getDescription(String setId) {
		SetInfo setInfo = setsInfo.get(setId);
		if (setInfo==null) {
			log.warn("Unknown TimeSeriesSet configuration id " + setId);
			return "";
		}
		return setInfo.getDecription();
	}
	
	public boolean isBinFile(String setId) {
		SetInfo setInfo = setsInfo.get(setId);
		if (setInfo==null) {
			log.warn("Unknown TimeSeriesSet configuration id " + setId);
			return false;
		}
		return setInfo.isBinFile();
	}
	

	public boolean isOmitMissingValues(String setId) {
		SetInfo setInfo = setsInfo.get(setId);
		if (setInfo==null) {
			log.warn("Unknown TimeSeriesSet configuration id " + setId);
			return false;
		}
		return setInfo.isOmitMissingValues();
	}

	/**
	 * Copies the raw file content through a 1 KB buffer into memory. An unknown id or a read
	 * failure both give an empty array, so callers cannot tell the two apart from the result.
	 */
	public byte[] getModuleDataSet(String setId) {
		ConfigFile dataFile=dataFiles.get(setId);
		if (dataFile==null) {
			log.warn("Unknown ModuleDataSet configuration id " + setId);
			return Clasz.bytes.emptyArray();
		}
		try {
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			dataFile.consumeRaw(is -> IOUtils.copy(is, os, new byte[1024]));
			return os.toByteArray();
		} catch (IOException e) {
			log.error(e);
			return Clasz.bytes.emptyArray();
		}
	}

	public String getModuleParameterSet(String setId) {
		ConfigFile parameterFile=paramFiles.get(setId);
		if (parameterFile==null) {
			log.warn("Unknown ModuleParameterSet configuration id " + setId);
			return "";
		}
		try {
			// Binary parameter files are refused with an empty string, since this method returns
			// the file's text.
			if(parameterFile.getType().isBinary()){
				log.warn("Configuration id %s returns ModuleParameterSet %s containing binary data ! ",setId,parameterFile.getName());
				return "";
			} else {
				return parameterFile.getText();
			}
		} catch (DataStoreException e) {
			log.error(e);
			return "";
		}
	}

	/**
	 * Returns the main-ensemble warm state available for the task run at stateTime, as bytes. It
	 * returns an empty array when there are no states, the id is unknown, no state is found, or
	 * reading fails.
	 */
	public byte[] getModuleState(String setid, TaskRunDescriptor taskRunDescriptor, long stateTime) {
		if (states==null)return Clasz.bytes.emptyArray();
		final ModuleInstanceDescriptor module = getStateModuleInstanceDescriptor(setid);
		if (module==null)return Clasz.bytes.emptyArray();
		final WarmStates warmStates = states.getWarmStates();
		try {
			State state = warmStates.getAvailableState(taskRunDescriptor, module, Ensemble.ONLY_MAIN, stateTime);
			if (state==null) return Clasz.bytes.emptyArray();
			// A one-element array holds the bytes because the lambda cannot assign a local
			// variable.
			final byte[][] data = new byte[1][];
			state.consume(in -> data[0] = IOUtils.readBytes(in));
			return data[0];
		} catch (Exception e) {
			log.error(e);
			return Clasz.bytes.emptyArray();
		}
	}

	/**
	 * Returns null for an unknown id, after logging. The state methods here rely on that null to
	 * return empty results.
	 */
	public ModuleInstanceDescriptor getStateModuleInstanceDescriptor(String setid) {
		ModuleInstanceDescriptor moduleInstanceDescriptor =stateDescriptors.get(setid);
		if (moduleInstanceDescriptor==null) {
			log.warn("Unknown state configuration id " + setid);
		}
		return moduleInstanceDescriptor;
	}

	public String[] getColdStateGroupIds(String setid) {
		if (states==null)return (String[])Clasz.strings.emptyArray();
		final ModuleInstanceDescriptor module = getStateModuleInstanceDescriptor(setid);
		if (module==null)return (String[])Clasz.strings.emptyArray();
		// Cold state groups are looked up by the module instance id, not by the service's
		// configured id.
		final Set<String> coldStateGroupIds = states.getColdStateGroupIds(module.getId());
		return coldStateGroupIds.toArray(new String[coldStateGroupIds.size()]);
	}

	public long[] getAvailableStateTimes(String setid, TaskRunDescriptor taskRunDescriptor) {
		if (states==null)return Clasz.longs.emptyArray();
		final ModuleInstanceDescriptor module = getStateModuleInstanceDescriptor(setid);
		if (module==null)return Clasz.longs.emptyArray();
		TimeSet timeSet = new TimeSet(16);
		// Only main-ensemble states are searched. The collected times are returned in sorted
		// order.
		states.getWarmStates().findStateTimes(taskRunDescriptor, module, Ensemble.ONLY_MAIN, timeSet);
        return timeSet.toSortedArray();
	}

	/**
	 * Maps region parameters to the unit text configured for them. Parameter ids are trimmed
	 * before lookup. Unknown parameters are logged and skipped, and units that trim to null are
	 * not stored. For example, a unit of "  " for a known parameter adds no entry, so that
	 * parameter keeps its own unit.
	 */
	private static Map<Parameter, String> getOverrulingUnits(ExternalUnit[] externalUnitsInConfig, RegionParameters parameters) {
		Map<Parameter, String> units = new HashMap<Parameter, String>();
		if (externalUnitsInConfig==null) return units;
		for (ExternalUnit eu : externalUnitsInConfig) {
			String parameter = eu.getParameterId().trim();
			Parameter p = parameters.get(parameter);
			if (p==null) {
				log.error("Config.Error: Can not find parameter " + parameter +" defined in external units");
				continue;
			}
			String unit = TextUtils.trimToNull(eu.getUnit());
			if (unit!=null) {
				units.put(p,unit);
			}
		}
		return units;
	}

	/**
	 * Returns null for an id never configured. A time series config without external units gives
	 * an empty map.
	 */
	public Map<Parameter, String> getExternalUnits(String id) {
		return externalUnits.get(id);
	}
}
