/*
 * Gathers, for a segment or workflow, the time series sets and stored modifier descriptors that
 * modifiers can apply to. There are three sources: the module parameter files of the segment's
 * workflows, the display group that matches the segment's topology node, and the time series
 * filters of the default region's modifier types. Each source is resolved through the
 * ModuleConfigQuickScanner of the configuration of FewsInstance's data store.
 * getModifierTypesTimeSeriesFiltersById provides the shared id-to-filters map. The workflow
 * overload of getModifiersTimeSeriesSets needs ModifierEditorType.addTypes to have registered an
 * editor type for every modifier type id of the region first.
 */
package nl.ixvodex.fews.util.modifiers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.MissingValueModifierComplexType;
import nl.ixvodex.fews.castor.ModifierBaseComplexType;
import nl.ixvodex.fews.castor.TimeSeriesModifierComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.ModuleConfigQuickScanner;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifier;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiers;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ModifiersUtil
{
	private final static Logger log = Logger.getLogger(ModifiersUtil.class.getName());

	/**
	 * Concatenates the descriptors in a fixed order: parameter-file modifiers first, then display
	 * group series, then modifier type series. Nothing is removed, so a descriptor found by two
	 * sources appears twice.
	 */
	public static ArrayList<ModifierDescriptor> getModifiersForSegment(SegmentNode segment,
	                                                                   DataStore dataStore,
	                                                                   long         displayTime) throws DataStoreException, ValidationException
	{
		ArrayList<ModifierDescriptor> modifierDescriptorArrayList = new ArrayList<ModifierDescriptor>();
		final ModifierDescriptor[] confDescriptors = ModifiersUtil.getModifierDescriptors(ModifiersUtil.getModuleParametersConfigFilesForSegment(segment));
		final ModifierDescriptor[] dgDescriptors = ModifiersUtil.getModifierDescriptors(ModifiersUtil.getDisplayGroupsTimeSeriesSets(segment, dataStore, displayTime));
		final ModifierDescriptor[] modsDescriptors = ModifiersUtil.getModifierDescriptors(ModifiersUtil.getModifiersTimeSeriesSets(segment));


		for(int i = 0; i<confDescriptors.length; i++)
			modifierDescriptorArrayList.add(confDescriptors[i]);

		for(int i = 0; i<dgDescriptors.length; i++)
			modifierDescriptorArrayList.add(dgDescriptors[i]);

		for(int i = 0; i<modsDescriptors.length; i++)
			modifierDescriptorArrayList.add(modsDescriptors[i]);

		return modifierDescriptorArrayList;
	}

	/**
	 * Returns, for each modifier type id, the sets its filters resolve to within the given
	 * workflow. Types configured not to resolve in the workflow, and types that resolve to
	 * nothing, are left out of the map.
	 */
	public static Map<String, TimeSeriesSets> getModifiersTimeSeriesSets(WorkflowDescriptor workflowDescriptor) throws DataStoreException
	{
		if (workflowDescriptor == null)
		{
			throw new IllegalArgumentException("workflowDescriptor == null");
		}

		final Config config = FewsInstance.getDataStore().getConfig();
		final ModuleConfigQuickScanner quickScanner = config.getModuleConfigQuickScanner();

		Map<String, TimeSeriesFilters> filtersPerModifierId = getModifierTypesTimeSeriesFiltersById(config);
		Map<String, TimeSeriesSets> res = new HashMap<String, TimeSeriesSets>();
		for(Map.Entry<String, TimeSeriesFilters> entry : filtersPerModifierId.entrySet())
		{
			final String modifierId = entry.getKey();
			// Only time series and missing value modifier types can turn resolving off; every
			// other type is resolved.
			boolean resolveInWorkflow = true;

			// getByName returns null for an id with no registered editor type, and that null would
			// be dereferenced here. The registration described in the overview must therefore come
			// first.
			ModifierBaseComplexType modifierBaseComplexType = ModifierEditorType.getByName(modifierId).getModifierBaseComplexType();
			if (modifierBaseComplexType instanceof TimeSeriesModifierComplexType)
			{
				resolveInWorkflow = ((TimeSeriesModifierComplexType)modifierBaseComplexType).getResolveInWorkflow();
			}
			if(modifierBaseComplexType instanceof MissingValueModifierComplexType)
			{
				resolveInWorkflow = ((MissingValueModifierComplexType)modifierBaseComplexType).getResolveInWorkflow();
			}
			if(!resolveInWorkflow)
			{
				continue;
			}

			TimeSeriesFilters modifierFilters = entry.getValue();
			TimeSeriesSets resolvedSets = quickScanner.getTimeSeriesSets(modifierFilters, config.getDefaultRegionConfig(), workflowDescriptor);
			// Both the shared NONE instance and any other empty result count as nothing found.
			if(resolvedSets != TimeSeriesSets.NONE && !resolvedSets.isEmpty())
			{
				res.put(entry.getKey(), resolvedSets);
			}
		}
		return res;
	}

	/**
	 * A null modifier id means the filters of all modifier types are combined.
	 */
	public static TimeSeriesSets getModifiersTimeSeriesSets(SegmentNode segment) throws DataStoreException
	{
		return getModifiersTimeSeriesSets(null, segment);
	}

	/**
	 * Reads the series groups stored for the descriptor and turns each one into a set at the
	 * descriptor's synch level. Groups that give no set are skipped, and the array is trimmed to
	 * the filled part. For example, 3 groups of which the second gives null yield j = 2 and an
	 * array of length 2.
	 */
	public static TimeSeriesSets getAllTimeSeriesSetsForDescriptor(ModifierDescriptor modifierDescriptor) throws DataStoreException {
		final DataStore dataStore = FewsInstance.getDataStore();
		TimeSeriesGroup[] timeSeriesGroup = dataStore.getRuns().getTimeSeriesBlobs().getModifierTimeSeriesGroups(modifierDescriptor);
		TimeSeriesSet[] convertedTimeSeriesSets = new TimeSeriesSet[timeSeriesGroup.length];
		int j = 0;
		for (int i = 0; i < timeSeriesGroup.length; i++)
		{
			final TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation
					(timeSeriesGroup[i], modifierDescriptor.getSynchLevel(), dataStore.getConfig().getDefaultRegionConfig(), false);
			if(timeSeriesSet != null)
				convertedTimeSeriesSets[j++] = timeSeriesSet;
		}
		return new TimeSeriesSets(ObjectArrayUtils.resize(convertedTimeSeriesSets, j));
	}

	/**
	 * A leaf segment is resolved in its own workflow. A group segment is resolved in its
	 * children's workflows only, not its own.
	 */
	public static TimeSeriesSets getModifiersTimeSeriesSets(String modifierId, SegmentNode segment)
			throws DataStoreException
	{
		if(segment == null)
		{
			return TimeSeriesSets.NONE;
		}

		Config config = FewsInstance.getDataStore().getConfig();
		Map<String, TimeSeriesFilters> seriesFiltersMap = getModifierTypesTimeSeriesFiltersById(config);
		ModuleConfigQuickScanner quickScanner = config.getModuleConfigQuickScanner();

		WorkflowDescriptor[] workflowDescriptors;

		if (segment.isLeaf())
		{
			workflowDescriptors = new WorkflowDescriptor[1];
			workflowDescriptors[0] = segment.getWorkflowDescriptor();
		}
		else
		{
			workflowDescriptors = new WorkflowDescriptor[segment.getChildNodes().size()];
			for (int i=0; i<segment.getChildNodes().size(); i++)
				workflowDescriptors[i] = segment.getChildNodes().get(i).getWorkflowDescriptor();
		}
		TimeSeriesFilters allFilters;
		if(modifierId == null)
		{
			Collection<TimeSeriesFilters> setsCollection = seriesFiltersMap.values();
			allFilters = new TimeSeriesFilters(setsCollection.toArray(new TimeSeriesFilters[setsCollection.size()]));
		}
		else
		{
			// An id with no filters gives null here, and the method then returns NONE.
			allFilters = seriesFiltersMap.get(modifierId);
		}

		if(allFilters == null)
			return TimeSeriesSets.NONE;

		return quickScanner.getTimeSeriesSets(allFilters, config.getDefaultRegionConfig(), workflowDescriptors);
	}

	/**
	 * Finds the display group node whose topology matches the segment's node id. Its scalar and
	 * sample series are turned into filters, and those filters are resolved in the segment's
	 * workflow.
	 */
	public static TimeSeriesSets getDisplayGroupsTimeSeriesSets(SegmentNode segment, DataStore dataStore, long displayTime)
			throws ValidationException, DataStoreException
	{
		if (segment == null)
		{
			return TimeSeriesSets.NONE;
		}

		// display group: topology of segment
		final DisplayGroups displayGroups = DisplayGroups.getInstance(dataStore, displayTime);
		final ArrayList<TimeSeriesSet> listOfTimeSeriesSets = new ArrayList<TimeSeriesSet>();
		DisplayGroups.GroupNode groupNode = displayGroups.searchForMatchingTopologyNode(segment.getNode().getId());

		if (groupNode == null)
		{
			return TimeSeriesSets.NONE;
		}
		final RegionConfig regionConfig = dataStore.getConfig().getDefaultRegionConfig();
		return dataStore.getConfig().getModuleConfigQuickScanner()
			.getTimeSeriesSets(displayGroups.getTimeSeriesSets(groupNode).getScalarsAndSamples().toFilters(),
				regionConfig, segment.getWorkflowDescriptor());
	}

	/**
	 * Finds the config files the sets' filters match in the workflow tree, then the general
	 * adapter module parameter file of each one. Lookup errors are logged and give an empty array
	 * instead of an exception.
	 */
	public static ConfigFile[] getModuleParameterFiles(TimeSeriesSets sets, WorkflowDescriptor workflowDescriptor)
	{
		if (sets == null)
		{
			throw new IllegalArgumentException("sets == null");
		}
		if (workflowDescriptor == null)
		{
			throw new IllegalArgumentException("workflowDescriptor == null");
		}
		Config config = FewsInstance.getDataStore().getConfig();
		ModuleConfigQuickScanner quickScanner = config.getModuleConfigQuickScanner();
		final ConfigFile[] configFiles;
		try
		{
			configFiles = quickScanner.getConfigFiles(sets.toFilters(), config.getDefaultRegionConfig(), workflowDescriptor);

		}
		catch (DataStoreException e)
		{
			log.error(e.getMessage(), e);
			return ConfigFile.EMPTY_ARRAY;
		}
		// This compares against the shared empty constant by identity. An empty array of another
		// instance continues on and ends at the res.isEmpty check.
		if (configFiles == ConfigFile.EMPTY_ARRAY)
		{
			log.error("No GA moduleConfigFile(s) found in the workflow-tree starting with workflow " + workflowDescriptor.getId()
			          + ", for locations " + sets.getLocations() + ",  parameters " + sets.getParameters() +
			          ",  moduleInst " + sets.getModuleInstanceDescriptors());
			return ConfigFile.EMPTY_ARRAY;
		}

		// The set keeps each parameter file once when several config files share it.
		Set<ConfigFile> res = new HashSet<ConfigFile>(configFiles.length);

		try
		{
			int n = configFiles.length;
			for (int i = 0; i < n; i++)
			{
				ConfigFile moduleParFile = quickScanner.getGeneralAdapterModuleParameterFile(configFiles[i], config.getDefaultRegionConfig(), workflowDescriptor);
				if (moduleParFile != null && !res.contains(moduleParFile))
				{
					res.add(moduleParFile);
				}
			}
		}
		catch (DataStoreException e)
		{
			log.error(e.getMessage(), e);
			return ConfigFile.EMPTY_ARRAY;
		}

		if (res.isEmpty())
		{
			return ConfigFile.EMPTY_ARRAY;
		}
		// The result comes from a HashSet, so its order is not that of the config files.
		return res.toArray(new ConfigFile[res.size()]);
	}

	/**
	 * Collects the modifiers stored against each config file's name, in the order of the files and
	 * then the order of each file's modifiers.
	 */
	public static ModifierDescriptor[] getModifierDescriptors(ConfigFile[] configFiles)
	{
		ModuleParameterModifiers moduleParameterModifiers = FewsInstance.getDataStore().getRuns().getModuleParameterModifiers();
		ArrayList<ModifierDescriptor> res = new ArrayList<ModifierDescriptor>();
		for(ConfigFile configFile : configFiles)
		{
			ArrayList<ModuleParameterModifier> configModifiers = moduleParameterModifiers.get(configFile.getName());
			for(ModuleParameterModifier configModifier : configModifiers)
			{
				res.add(configModifier.getModifierDescriptor());
			}
		}
		return res.toArray(new ModifierDescriptor[res.size()]);
	}

	public static ModifierDescriptor[] getModifierDescriptors(TimeSeriesSets sets)
			throws DataStoreException
	{
		return FewsInstance.getDataStore().getRuns().getTimeSeriesBlobs().getModifierDescriptors(sets);
	}

	/**
	 * A leaf gives its workflow's parameter files, and a group gives all its children's files
	 * joined together, skipping children without a workflow. A group whose own workflow is null
	 * returns empty before its children are looked at.
	 */
	public static ConfigFile[] getModuleParametersConfigFilesForSegment(SegmentNode segment) throws DataStoreException
	{
		if(segment == null)
			return ConfigFile.EMPTY_ARRAY;

		WorkflowDescriptor workflowDescriptor = segment.getWorkflowDescriptor();

		if(workflowDescriptor == null)
			return ConfigFile.EMPTY_ARRAY;

		final Config config = FewsInstance.getDataStore().getConfig();
		final ModuleConfigQuickScanner quickScanner = config.getModuleConfigQuickScanner();

		List<ConfigFile> res = new ArrayList<ConfigFile>();

		if (segment.isLeaf())
		{
			res = quickScanner.getModuleParameterFiles(config.getDefaultRegionConfig(), workflowDescriptor);
		}
		else
		{
			final ArrayList<SegmentNode> childSegmentNodes = segment.getChildNodes();
			for (int i=0; i < childSegmentNodes.size(); i++)
			{
				workflowDescriptor = childSegmentNodes.get(i).getWorkflowDescriptor();
				if (workflowDescriptor != null)
				{
					List<ConfigFile> resultsChildNode = quickScanner.getModuleParameterFiles(config.getDefaultRegionConfig(), workflowDescriptor);
					if (resultsChildNode != null) res.addAll(resultsChildNode);
				}
			}
		}
		return res.toArray(new ConfigFile[res.size()]);
	}

	/**
	 * The time series filters of the modifier types of the default region, keyed by modifier type id
	 * (in the order of the region's map).
	 */
	private static Map<String, TimeSeriesFilters> getModifierTypesTimeSeriesFiltersById(Config config)
	{
		Map<String, TimeSeriesFilters> res = new java.util.LinkedHashMap<String, TimeSeriesFilters>();
		// Entries are keyed by type id, so a later type with the same id replaces the earlier
		// one's filters.
		for (Map.Entry<? extends nl.ixvodex.fews.system.data.config.region.ModifierType, TimeSeriesFilters> entry : config.getDefaultRegionConfig().getModifierTypes().getModifierTypesTimeSeriesFilters().entrySet())
			res.put(entry.getKey().getId(), entry.getValue());
		return res;
	}

	/**
	 * Maps the enabled modifier groups of the task run's workflow to modifier type ids. It then
	 * keeps the modifiers of the config file whose type is among those ids.
	 */
	public static List<ModuleParameterModifier> getEnabledGroups(TaskRunDescriptor taskRunDescriptor, DataStore
			dataStore, ConfigFile configFile) throws DataStoreException
	{
		List<String> enabledModifierGroups = taskRunDescriptor.getWorkflowDescriptor().getEnabledModifierGroups();
		ArrayList<String> enabledModifierIds = dataStore.getConfig().getDefaultRegionConfig().getModifierTypes().enabledModifiersIds(enabledModifierGroups);
		return dataStore.getRuns().getModuleParameterModifiers().getEnabled(configFile.getName(), enabledModifierIds);
	}

	/**
	 * Checks every child of the selected segment's group node, the selected segment included if it
	 * is one of them. It keeps those on which the named modifier type resolves to at least one
	 * set.
	 */
	public static ArrayList<SegmentNode> getSegmentsForWhichTimeSeriesModIsAvailable(String name) throws
			DataStoreException
	{
		SegmentNode parentNode = FewsInstance.getEnvironment().getSegmentSelection().getSelectedSegment().getGroupNode();
		ArrayList<SegmentNode> list = new ArrayList<SegmentNode>();
		for  (int i=0; i<parentNode.getChildNodes().size(); i++)
		{
			final SegmentNode segmentNode = parentNode.getChildNodes().get(i);
			final TimeSeriesSets timeSeriesSets = getModifiersTimeSeriesSets(name, segmentNode);
			if (!timeSeriesSets.isEmpty()) list.add(segmentNode);
		}
		return list;
	}

	public static boolean configFileIsEditableByMod(String name, ConfigFile configFile) throws DataStoreException
	{
		ModelParametersComplexType parametersComplexType =  configFile.unmarshal(ModelParametersComplexType.class);
		for (int k = 0; k < parametersComplexType.getModifierTypeCount(); k++)
		{
			// Only the stored type is lowercased. So "TSCHNG" in the file matches the name
			// "tschng", but not the name "TSCHNG".
			if (parametersComplexType.getModifierType(k).toLowerCase().equals(name))
				return true;
		}
		return false;
	}

	/**
	 * The first sets for an editor id are stored as given. Later sets are added only for
	 * parameters not yet present, and if none remain the entry stays unchanged.
	 */
	private static void addTimeSeriesSetsToCommonModEditor(String modEditorId, Map<String, TimeSeriesSets> map,
																	TimeSeriesSets sets)
	{
		final TimeSeriesSets modSets = map.get(modEditorId);
		if (modSets == null)
		{
			map.put(modEditorId, sets);
			return;
		}

		final TimeSeriesSets setsScanned = getSetsWithoutParameterDuplicities(modSets, sets);
		if (setsScanned.size() < 1) return;

		final TimeSeriesSets allSets = new TimeSeriesSets(new TimeSeriesSets[]{modSets, setsScanned});
		map.put(modEditorId, allSets );
	}

	/**
	 * Keeps the sets whose parameter does not occur in referenceSets and logs each one it drops.
	 */
	private static TimeSeriesSets getSetsWithoutParameterDuplicities(TimeSeriesSets referenceSets, TimeSeriesSets sets)
	{
		ArrayList<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>();

		for (int i = 0, n = sets.size(); i < n; i++)
		{
			TimeSeriesSet set = sets.get(i);
			if (referenceSets.containParameter(set.getParameter()))
			{
				log.debug("TimeSeriesSet with parameter " + set.getParameter().getId() + " is configured in both " +
						"TimeSeriesModifiers.xml and DisplayGroups.xml for modifications with TSCHNG,SETMSNG and IGNORETS editor !");
			}
			else
			{
				res.add(set);
			}
		}
		return new TimeSeriesSets(res);
	}

	/**
	 * The set a rating curve of the location (with its qualifiers) is read and modified with: external historical,
	 * irregular, no parameter and no module instance, as the rating curve import stores them.
	 */
	public static TimeSeriesSet getReadRatingCurveTimeSeriesSet(Location location, QualifierSet qualifierSet, TimeSeriesSet.Builder builder) {
		// An expiry of 315360000000 ms is 3650 days (86400000 ms × 3650).
		return builder.setValueType(TimeSeriesValueType.RATING_CURVE).setParameter(Parameter.NONE).setQualifierSet(qualifierSet)
				.setOriginalLocations(location.asList()).setTimeSeriesType(TimeSeriesType.EXTERNAL_HISTORICAL).setTimeStep(IrregularTimeStep.INSTANCE)
				.setReadWriteMode(TimeSeriesReadWriteMode.ADD_ORIGINALS).setExpiryTimeSpanMillis(315360000000L).build();
	}
}
