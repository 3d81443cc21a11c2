/*
 * Builds and holds one region's parsed configuration: the parts for locations, parameters,
 * filters, thresholds, topology and the rest, each created from the same region file selection.
 * The static unmarshal creates the parts in dependency order, while a second thread loads grid
 * geometries. That thread is joined before the grids are matched to the locations. During the
 * build, a read listener on the config file cache records the global properties that region files
 * resolved and the icon and map-layer files that were read. Those records, plus the properties'
 * last-modified time, let isDefault later tell whether this config still matches the current
 * global properties and active default files.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.castor.PropertiesComplexType;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.GlobalProperties;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurves;
import nl.ixvodex.fews.system.data.config.region.geodatum.FewsGeoDatums;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.tables.external.LocationsTable;
import nl.ixvodex.fews.system.data.tables.external.ParameterGroupsTable;
import nl.ixvodex.fews.system.data.tables.external.ParameterNodeParametersTable;
import nl.ixvodex.fews.system.data.tables.external.ParameterNodesTable;
import nl.ixvodex.fews.system.data.tables.external.ParametersTable;
import nl.ixvodex.fews.system.data.tables.external.QualifiersTable;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Instances normally come from unmarshal. The public constructor only validates and stores parts
 * that were already built, and it keeps the given map and set by reference.
 */
public final class RegionConfig implements MemorySizeProvider, nl.ixvodex.fews.openapi.RegionConfig {
	private static final Logger log = Logger.getLogger(RegionConfig.class);
	/**
	 * Computed once for the class and used as the starting value that getMemorySize adds the
	 * parts' sizes to.
	 */
	private static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(RegionConfig.class);

	static  {
		// Runs once, when this class is initialised, before any instance exists.
		SystemUtils.load(FewsGeoDatums.class);
	}

	private final ConfigFileSelection<RegionConfigType> configFiles;
	/**
	 * Files outside the region selection whose replacement makes this config stale. unmarshal
	 * fills the set both through the cache listener and directly, and areIncludeFilesChanged
	 * checks it.
	 */
	private final Set<ConfigFile> includeFiles;
	/**
	 * Property name to value, as resolved while the region files were read.
	 * areReferencedPropertiesChanged compares it against the current global properties.
	 */
	private final Map<String,String> globalProperties;
	private final RegionModuleInstanceDescriptors moduleInstanceDescriptors;
	private final ModuleInstanceSets moduleInstanceSets;
	private final Properties moduleConfigProperties;
	private final ColdStateGroups coldStateGroups;
	private final WorkflowDescriptors workflowDescriptors;
	private final IdMapDescriptors idMapDescriptors;
	private final RegionLocations locations;
	private final LocationSets locationSets;
	private final RegionParameters parameters;
	private final RegionQualifiers qualifiers;
	private final TimeSteps timeSteps;
	private final CustomFlagSources customFlagSources;
	private final FlagSourceColumns flagSourceColumns;
	private final Filters filters;
	private final ValidationRuleSets validationRuleSets;
	private final ThresholdValueSets thresholdValueSets;
	private final ThresholdWarningLevels thresholdWarningLevels;
	private final ThresholdGroups thresholdGroups;
	private final TimeUnitConverter timeUnits;
	private final UnitConversionsDescriptors unitConversionsDescriptors;
	private final FlagConversionsDescriptors flagConversionsDescriptors;
	private final CorrelationEventsSetsDescriptors correlationEventSetsDescriptors;
	private final TravelTimesDescriptors travelTimesDescriptors;
	private final ValueAttributeMaps valueAttributeMaps;
	private final DeprecatedRatingCurves deprecatedRatingCurves;
	private final DeprecatedTransformations deprecatedTransformations;
	private final Topology topology;
	private final ModifierTypes modifierTypes;
	private final SampleMetadataSchema sampleMetadataSchema;
	private final ExternalTables externalTables;
	/**
	 * The only field that changes after construction: areReferencedPropertiesChanged advances it
	 * once it finds the recorded values still current.
	 */
	private final AtomicLong globalPropertiesModifiedTime;

	/**
	 * Requires non-null configFiles, systemConfig and attributeModifiers. Any exception from a
	 * part's creation propagates after the listener is removed and the grid thread is stopped, so
	 * a failed call leaves no listener or loader running.
	 */
	public static RegionConfig unmarshal(
		final ConfigFileSelection<RegionConfigType> configFiles,
		final SystemConfig systemConfig,
		final ConfigFileSelection<SystemConfigType> systemConfigFiles,
		final MapLayerResources mapLayerResources,
		final Icons icons,
		final ConfigFileSelection<UnitConversionsDescriptor> unitConversionsDescriptorConfigFiles,
		final ExternalTables externalTables,
		final AttributeModifiers attributeModifiers,
		final File cacheDir,
		final ConfigFileCache cache) {
		if (configFiles == null) throw new IllegalArgumentException("configFiles == null");
		if (systemConfig == null) throw new IllegalArgumentException("systemConfig == null");
		if (attributeModifiers == null) throw new IllegalArgumentException("attributeModifiers == null");

		// Grids are filled on their own thread in parallel with the parsing below. They are only
		// used after the join near the end, so nothing in between may depend on them.
		final Grids grids = new Grids();
		final Thread loadGridGeometriesThread = new Thread(
			()-> grids.load(configFiles, mapLayerResources),
			"_load grid geometries"
		);

		final Map<String, String> globalProperties = new HashMap<>();
		final Set<ConfigFile> includeFiles = new HashSet<>();

		// The cache may be read by unrelated threads at the same time. Capturing the building
		// thread lets the listener keep only reads made for this build.
		final Thread thread = Thread.currentThread();
		// collects the global properties and include files read by this thread or the grid loading thread
		final Listener<Box<ConfigFile, Map<String, String>>> listener = event -> {
			final Thread currentThread = Thread.currentThread();
			// Reads made by any thread other than this one and the grid loader are ignored.
			if (currentThread != thread && currentThread != loadGridGeometriesThread) return;
			final ConfigType type = event.getObject0().getType();
			// Only region-type files contribute property values. When several files report the
			// same key, the value reported last wins, because putAll overwrites.
			if (type == ConfigType.REGION) {
				// Both the building thread and the grid thread can fire the listener at once, and
				// HashMap is not thread-safe, hence the lock.
				synchronized (globalProperties) {
					globalProperties.putAll(event.getObject1());
				}
			}
			// Icon and map-layer files are not part of the region selection, so they are tracked
			// as include files instead.
			if (type == ConfigType.ICON || type == ConfigType.MAP_LAYER) {
				synchronized (includeFiles) {
					includeFiles.add(event.getObject0());
				}
			}
		};
		// Registered before the grid thread starts, so files read by that thread are captured too.
		cache.addOnReadListener(null, listener);
		loadGridGeometriesThread.start();

		final RegionConfig res;
		boolean successful = false;
		try {
			mapLayerResources.clearSharedMemorySize();

			// Taken before any file is read. If the properties change during the build, the stored
			// time is older than the new one, which forces the value comparison in
			// areReferencedPropertiesChanged instead of a false match.
			final long globalPropertiesModifiedTime = GlobalProperties.getLastModifiedTime();

			final Properties moduleConfigProperties = createModuleConfigProperties(configFiles);
			// When the external tables are a mirror, this and each later table lookup pass null,
			// so the creators get no external table.
			final LocationsTable locationsTable = externalTables.isMirror() ? null : externalTables.getLocationsTable();
			final RegionLocations locations = LocationUtils.create(configFiles, mapLayerResources, locationsTable, icons, attributeModifiers, cacheDir);
			Branches.create(configFiles, locations);
			Polygons.create(configFiles, mapLayerResources, locations);
			// Every create call below needs the parts created above it; for example, filters need
			// location sets, parameters, qualifiers and module instance sets. Reordering these
			// steps would pass an unbuilt part.
			final LocationSets locationSets = LocationSets.create(configFiles, locations);
			final UnitConversionsDescriptors unitConversionsDescriptors = UnitConversionsDescriptors.create(configFiles);
			final ParameterGroupsTable parameterGroupsTable = externalTables.isMirror() ? null : externalTables.getParameterGroupsTable();
			final ParametersTable parametersTable = externalTables.isMirror() ? null : externalTables.getParametersTable();
			final ParameterNodesTable parametersNodesTable = externalTables.isMirror() ? null : externalTables.getParameterNodesTable();
			final ParameterNodeParametersTable parametersNodeParametersTable = externalTables.isMirror() ? null : externalTables.getParameterNodeParametersTable();
			// Receives both the unit conversion descriptors built from this selection and the
			// separate conversion file selection, along with the parameter tables and the
			// map-layer files.
			final RegionParameters parameters = RegionParameters.create(configFiles, unitConversionsDescriptors, unitConversionsDescriptorConfigFiles, parameterGroupsTable, parametersTable, parametersNodesTable, parametersNodeParametersTable, mapLayerResources.getMapLayerFiles());
			final QualifiersTable qualifiersTable = externalTables.isMirror() ? null : externalTables.getQualifiersTable();
			final RegionQualifiers qualifiers = RegionQualifiers.create(configFiles, qualifiersTable, mapLayerResources.getMapLayerFiles());
			final TimeSteps timeSteps = TimeSteps.create(configFiles);
			final CustomFlagSources customFlagSources = CustomFlagSources.create(configFiles);
			final FlagSourceColumns flagSourceColumns = FlagSourceColumns.create(configFiles);
			final RegionModuleInstanceDescriptors moduleInstanceDescriptors = new RegionModuleInstanceDescriptors(ModuleInstanceUtils.create(configFiles, systemConfig.getModuleDescriptors()));
			final ModuleInstanceSets moduleInstanceSets = ModuleInstanceSets.create(configFiles, moduleInstanceDescriptors);
			final ColdStateGroups stateGroupDescriptors = ColdStateGroups.create(configFiles);
			final WorkflowDescriptors workflowDescriptors = WorkflowDescriptors.create(configFiles, timeSteps);
			final IdMapDescriptors idMapDescriptors = IdMapDescriptors.create(configFiles);
			// Filters take nine earlier parts, so they are created only after all of those exist.
			final Filters filters = Filters.create(configFiles, locationSets, parameters, qualifiers, locations, timeSteps, moduleInstanceDescriptors, moduleInstanceSets, flagSourceColumns);
			final ValidationRuleSets validationRuleSets = ValidationRuleSets.create(configFiles, locations, locationSets, moduleInstanceDescriptors, moduleInstanceSets, parameters, qualifiers, timeSteps, flagSourceColumns);
			final DeprecatedRatingCurves deprecatedRatingCurves = DeprecatedRatingCurves.create(configFiles, locations);
			final DeprecatedTransformations deprecatedTransformations = DeprecatedTransformations.create(configFiles);
			final ThresholdWarningLevels thresholdWarningLevels = ThresholdWarningLevels.create(configFiles, icons);
			// Threshold groups need the warning levels, and threshold value sets need the groups
			// and the deprecated rating curves, which fixes the order of these three steps.
			final ThresholdGroups thresholdGroups = ThresholdGroups.create(configFiles, thresholdWarningLevels);
			final ThresholdValueSets thresholdValueSets = ThresholdValueSets.create(configFiles, locations, locationSets, moduleInstanceDescriptors, moduleInstanceSets, parameters, qualifiers, timeSteps, thresholdGroups, flagSourceColumns, deprecatedRatingCurves);
			final FlagConversionsDescriptors flagConversionsDescriptors = FlagConversionsDescriptors.create(configFiles);
			final TimeUnitConverter timeUnitConverter = TimeUnitConverter.create(configFiles);
			final CorrelationEventsSetsDescriptors correlationEventSetsDescriptors = CorrelationEventsSetsDescriptors.create(configFiles);
			final TravelTimesDescriptors travelTimesDescriptors = TravelTimesDescriptors.create(configFiles);
			final ValueAttributeMaps valueAttributeMaps = ValueAttributeMaps.create(configFiles);
			final ModifierTypes modifiers = ModifierTypes.create(configFiles,
				locations, locationSets, parameters, qualifiers,
				moduleInstanceDescriptors, moduleInstanceSets, timeSteps);
			final Topology topology = Topology.create(configFiles,
				workflowDescriptors, filters, locations,
				moduleInstanceDescriptors, modifiers, timeSteps);
			final SampleMetadataSchema sampleMetadataSchema = SampleMetadataSchema.create(configFiles, mapLayerResources.getMapLayerFiles());
			// Waits for the grid thread, so the grids are complete before they are matched to the
			// now-built locations.
			ThreadUtils.join(loadGridGeometriesThread);
			grids.initGridGeometries(locations);

			// The unit conversion files used by the parameters are tracked as include files, so
			// replacing them marks this config as not default.
			if (parameters.getDisplayUnitConversions() != null) includeFiles.add(parameters.getDisplayUnitConversions().getConfigFile());
			if (parameters.getConfigUnitConversions() != null) includeFiles.add(parameters.getConfigUnitConversions().getConfigFile());

			// The includeFiles set is handed over by reference, so the additions below still show
			// up in the returned config.
			res = new RegionConfig(configFiles, globalProperties, includeFiles,
				moduleConfigProperties,
				moduleInstanceDescriptors, moduleInstanceSets, stateGroupDescriptors, workflowDescriptors, idMapDescriptors,
				locations, locationSets,
				parameters, qualifiers, timeSteps, customFlagSources, flagSourceColumns,
				filters, validationRuleSets,
				thresholdWarningLevels, thresholdGroups, thresholdValueSets,
				unitConversionsDescriptors, flagConversionsDescriptors, timeUnitConverter,
				correlationEventSetsDescriptors, travelTimesDescriptors,  valueAttributeMaps, deprecatedRatingCurves, deprecatedTransformations, topology, modifiers, sampleMetadataSchema, globalPropertiesModifiedTime, externalTables);

			// Location icons need the built locations and location sets, so they are applied after
			// construction. Their file is then tracked like the other include files.
			final ConfigFile locationsIconsFile = systemConfigFiles.get(SystemConfigType.LOCATION_ICONS);
			if (locationsIconsFile != null) {
				LocationIcons.unmarshal(locationsIconsFile, locations, locationSets, icons);
				includeFiles.add(locationsIconsFile);
			}
			// The custom colours file is not parsed here; it is only tracked so that replacing it
			// makes isDefault return false.
			final ConfigFile customColorsFile = systemConfigFiles.get(SystemConfigType.CUSTOM_COLORS);
			if (customColorsFile != null) {
				includeFiles.add(customColorsFile);
			}
			successful = true;
		} finally {
			// Always runs, so later cache reads by other builds are not recorded into this build's
			// map and set.
			cache.removeOnReadListener(listener);
			// On any failure the grid thread is stopped rather than left loading into grids that
			// are discarded.
			if (!successful) ThreadUtils.stop(new Thread[]{loadGridGeometriesThread});
		}
		return res;
	}

	/**
	 * Returns Properties.NONE when the selection has no such file, when unmarshalling throws, or
	 * when validation fails. Errors are logged, not rethrown, so a bad properties file does not
	 * stop the region from loading.
	 */
	private static Properties createModuleConfigProperties(final ConfigFileSelection<RegionConfigType> configFiles) {
		final ConfigFile configFile = configFiles.get(RegionConfigType.MODULE_CONFIG_PROPERTIES);
		if (configFile == null) return Properties.NONE;
		final PropertiesComplexType castor;
		try {
			castor = configFile.unmarshal(PropertiesComplexType.class);
		} catch (Exception e) {
			// Any exception from reading the file is caught here, which is broader than the
			// validation case below.
			log.error("Config.Error:" + e.getMessage(), e);
			return Properties.NONE;
		}
		try {
			return CastorUtils.createPropertiesFromCastor(castor, configFile.getShortUrl());
		} catch (ValidationException e) {
			log.error(e.getMessage(), e);
			return Properties.NONE;
		}
	}

	/**
	 * Stores parts that were already built, without copying them; the map and set stay shared with
	 * the caller, and unmarshal relies on that.
	 */
	public RegionConfig(
		final ConfigFileSelection<RegionConfigType> configFiles,
		final Map<String, String> globalProperties,
		final Set<ConfigFile> includeFiles,
		final Properties moduleConfigProperties,
		final RegionModuleInstanceDescriptors moduleInstanceDescriptors,
		final ModuleInstanceSets moduleInstanceSets,
		final ColdStateGroups coldStateGroupDescriptors,
		final WorkflowDescriptors workflowDescriptors,
		final IdMapDescriptors idMapDescriptors,
		final RegionLocations locations,
		final LocationSets locationSets,
		final RegionParameters parameters,
		final RegionQualifiers qualifiers,
		final TimeSteps timeSteps,
		final CustomFlagSources customFlagSources,
		final FlagSourceColumns flagSourceColumns,
		final Filters filters,
		final ValidationRuleSets validationRuleSets,
		final ThresholdWarningLevels thresholdWarningLevels,
		final ThresholdGroups thresholdGroups,
		final ThresholdValueSets thresholdValueSets,
		final UnitConversionsDescriptors unitConversionsDescriptors,
		final FlagConversionsDescriptors flagConversionsDescriptors,
		final TimeUnitConverter timeUnitConverter,
		final CorrelationEventsSetsDescriptors correlationEventSetsDescriptors,
		final TravelTimesDescriptors travelTimesDescriptors,
		final ValueAttributeMaps valueAttributeMaps,
		final DeprecatedRatingCurves deprecatedRatingCurves,
		final DeprecatedTransformations deprecatedTransformations,
		final Topology topology,
		final ModifierTypes modifierTypes,
		final SampleMetadataSchema sampleMetadataSchema,
		final long globalPropertiesModifiedTime,
		final ExternalTables externalTables) {
		if (globalProperties == null) throw new IllegalArgumentException("globalProperties == null");
		if (includeFiles == null) throw new IllegalArgumentException("includeFiles == null");
		if (moduleInstanceDescriptors == null) throw new IllegalArgumentException("moduleInstanceDescriptors == null");
		if (moduleInstanceSets == null) throw new IllegalArgumentException("moduleInstanceSets == null");
		if (coldStateGroupDescriptors == null) throw new IllegalArgumentException("coldStateGroupDescriptors == null");
		if (workflowDescriptors == null) throw new IllegalArgumentException("workflowDescriptors == null");
		if (idMapDescriptors == null) throw new IllegalArgumentException("idMapDescriptors == null");
		if (locations == null) throw new IllegalArgumentException("locations == null");
		if (locationSets == null) throw new IllegalArgumentException("locationSets == null");
		if (parameters == null) throw new IllegalArgumentException("parameters == null");
		if (qualifiers == null) throw new IllegalArgumentException("qualifiers == null");
		if (timeSteps == null) throw new IllegalArgumentException("timeSteps == null");
		if (customFlagSources == null) throw new IllegalArgumentException("customFlagSources == null");
		if (flagSourceColumns == null) throw new IllegalArgumentException("flagSourceColumns == null");
		if (filters == null) throw new IllegalArgumentException("filters == null");
		if (validationRuleSets == null) throw new IllegalArgumentException("validationRuleSets == null");
		if (thresholdWarningLevels == null) throw new IllegalArgumentException("thresholdWarningLevels == null");
		if (thresholdGroups == null) throw new IllegalArgumentException("thresholdGroups == null");
		if (thresholdValueSets == null) throw new IllegalArgumentException("thresholdValueSets == null");
		if (unitConversionsDescriptors == null) throw new IllegalArgumentException("unitConversionsDescriptors == null");
		if (flagConversionsDescriptors == null) throw new IllegalArgumentException("flagConversionsDescriptors == null");
		if (timeUnitConverter == null) throw new IllegalArgumentException("eaTimeUnitConverter == null");
		if (correlationEventSetsDescriptors == null) throw new IllegalArgumentException("correlationEventSetsDescriptors == null");
		if (travelTimesDescriptors == null) throw new IllegalArgumentException("'travelTimesDescriptors == null");
		if (valueAttributeMaps == null) throw new IllegalArgumentException("valueAttributeMaps == null");
		if (deprecatedRatingCurves == null) throw new IllegalArgumentException("ratingCurves  == null");
		if (deprecatedTransformations == null) throw new IllegalArgumentException("transformations  == null");
		if (topology == null) throw new IllegalArgumentException("Topology == null");
		if (modifierTypes == null) throw new IllegalArgumentException("timeSeriesModifiers == null");
		if (externalTables == null) throw new IllegalArgumentException("externalTables == null");
		this.configFiles = configFiles;
		this.globalProperties = globalProperties;
		this.includeFiles = includeFiles;
		this.moduleConfigProperties = moduleConfigProperties;
		this.moduleInstanceDescriptors = moduleInstanceDescriptors;
		this.moduleInstanceSets = moduleInstanceSets;
		this.coldStateGroups = coldStateGroupDescriptors;
		this.workflowDescriptors = workflowDescriptors;
		this.idMapDescriptors = idMapDescriptors;
		this.locations = locations;
		this.locationSets = locationSets;
		this.parameters = parameters;
		this.qualifiers = qualifiers;
		this.timeSteps = timeSteps;
		this.customFlagSources = customFlagSources;
		this.flagSourceColumns = flagSourceColumns;
		this.filters = filters;
		this.validationRuleSets = validationRuleSets;
		this.thresholdWarningLevels = thresholdWarningLevels;
		this.thresholdGroups = thresholdGroups;
		this.thresholdValueSets = thresholdValueSets;
		this.unitConversionsDescriptors = unitConversionsDescriptors;
		this.flagConversionsDescriptors = flagConversionsDescriptors;
		this.timeUnits = timeUnitConverter;
		this.correlationEventSetsDescriptors = correlationEventSetsDescriptors;
		this.travelTimesDescriptors = travelTimesDescriptors;
		this.valueAttributeMaps = valueAttributeMaps;
		this.deprecatedRatingCurves = deprecatedRatingCurves;
		this.deprecatedTransformations = deprecatedTransformations;
		this.topology = topology;
		this.modifierTypes = modifierTypes;
		this.sampleMetadataSchema = sampleMetadataSchema;
		// Wrapped so areReferencedPropertiesChanged can advance it later even though the field
		// itself is final.
		this.globalPropertiesModifiedTime = new AtomicLong(globalPropertiesModifiedTime);
		this.externalTables = externalTables;
	}

	/**
	 * When built by unmarshal, this is Properties.NONE if the file is absent or fails to load.
	 */
	public Properties getModuleConfigProperties() {
		return moduleConfigProperties;
	}

	/**
	 * If the global properties' modified time is unchanged, returns false at once. Otherwise each
	 * recorded value is compared with the current one. For example, with {A=1} recorded at time
	 * 100, a touch to time 120 that leaves A=1 returns false and stores 120. A later change to A=2
	 * at time 130 returns true and leaves 120 stored, so every later call keeps returning true.
	 */
	public boolean areReferencedPropertiesChanged() {
		final long lastModifiedTime = GlobalProperties.getLastModifiedTime();
		if (globalPropertiesModifiedTime.get() == lastModifiedTime) return false;
		// Only keys that were read during the build are compared; properties added afterwards are
		// not seen.
		for (Map.Entry<String, String> entry : globalProperties.entrySet()) {
			if (!TextUtils.equals(GlobalProperties.get(entry.getKey()), entry.getValue())) return true;
		}
		// Reached only when every recorded value still matches, so later calls with the same time
		// take the quick path.
		globalPropertiesModifiedTime.set(lastModifiedTime);
		return false;
	}

	/**
	 * Returns true as soon as one include file is no longer among the active default files of its
	 * own type. An empty set returns false.
	 */
	public boolean areIncludeFilesChanged(final Config config) {
		final ActiveConfigFiles defaultConfigFiles = config.getDefaultConfigFiles();
		for (final ConfigFile configFile : includeFiles) {
			if (!defaultConfigFiles.getActiveConfigFiles(configFile.getType()).contains(configFile)) return true;
		}
		return false;
	}

	@Override
	public RegionLocations getLocations() {
		return locations;
	}

	@Override
	public RegionParameters getParameters() {
		return parameters;
	}

	public ModifierTypes getModifierTypes() {
		return modifierTypes;
	}

	public Topology getTopology() {
		return topology;
	}

	@Override
	public RegionQualifiers getQualifiers() {
		return qualifiers;
	}

	public CustomFlagSources getCustomFlagSources() {
		return customFlagSources;
	}

	public FlagSourceColumns getFlagSourceColumns() {
		return flagSourceColumns;
	}

	public TimeSteps getTimeSteps() {
		return timeSteps;
	}

	public RegionModuleInstanceDescriptors getModuleInstanceDescriptors() {
		return moduleInstanceDescriptors;
	}

	public ModuleInstanceSets getModuleInstanceSets() {
		return moduleInstanceSets;
	}

	public ColdStateGroups getColdStateGroups() {
		return coldStateGroups;
	}

	public ValidationRuleSets getValidationRuleSets() {
		return validationRuleSets;
	}

	public ThresholdWarningLevels getThresholdWarningLevels() {
		return thresholdWarningLevels;
	}

	public ThresholdGroups getThresholdGroups() {
		return thresholdGroups;
	}

	public ThresholdValueSets getThresholdValueSets() {
		return thresholdValueSets;
	}

	public LocationSets getLocationSets() {
		return locationSets;
	}

	@Override
	public Filters getFilters() {
		return filters;
	}

	/** @deprecated use {@link #getParameters()}.getGroups() instead.*/
	@Deprecated
	public nl.ixvodex.fews.openapi.ParameterGroups getParameterGroups() {
		return parameters.getGroups();
	}

	@Override
	public WorkflowDescriptors getWorkflowDescriptors() {
		return workflowDescriptors;
	}

	@Deprecated
	public IdMapDescriptors getIdMapDescriptors() {
		return idMapDescriptors;
	}

	public TimeUnitConverter getTimeUnits() {
		return timeUnits;
	}

	@Deprecated
	public UnitConversionsDescriptors getUnitConversionsDescriptors() {
		return unitConversionsDescriptors;
	}

	@Deprecated
	public FlagConversionsDescriptors getFlagConversionsDescriptors() {
		return flagConversionsDescriptors;
	}

	public ValueAttributeMaps getValueAttributeMaps() {
		return valueAttributeMaps;
	}

	public DeprecatedRatingCurves getDeprecatedRatingCurves() {
		return deprecatedRatingCurves;
	}

	public DeprecatedTransformations getDeprecatedTransformations() {
		return deprecatedTransformations;
	}

	public SampleMetadataSchema getSampleMetadataSchema() {
		return sampleMetadataSchema;
	}

	/**
	 * Lists only a subset of the parts, not every field.
	 */
	@Override
	public String toString() {
		return "nl.ixvodex.fews.system.data.config.region.RegionConfig{" +
				"locations=" + locations +
				", locationSets=" + locationSets +
				", parameter=" + parameters +
				", filters=" + filters +
				", validationRuleSets=" + validationRuleSets +
				", thresholdWarningLevels=" + thresholdWarningLevels +
				", thresholdGroups=" + thresholdGroups +
				", thresholdValueSets=" + thresholdValueSets +
				", timeUnits=" + timeUnits +
				", correlationEventSets=" + correlationEventSetsDescriptors +
				", unitConversionsDescriptors=" + unitConversionsDescriptors +
				", flagConversionsDescriptors=" + flagConversionsDescriptors +
				", travelTimes=" + travelTimesDescriptors +
				'}';
	}

	/**
	 * Sums the shallow instance size and the sizes of the listed parts only. The include file set
	 * and the property map add just their shallow sizes, not those of their entries.
	 */
	@Override
	public long getMemorySize() {
		long res = SHALLOW_MEMORY_SIZE;
		res += MemorySizeUtils.sizeOf(thresholdValueSets);
		res += MemorySizeUtils.sizeOf(validationRuleSets);
		res += locations.getMemorySize();
		res += getLocationsSetsMemorySize();
		res += qualifiers.getMemorySize();
		res += parameters.getMemorySize();
		res += moduleInstanceDescriptors.getMemorySize();
		res += sampleMetadataSchema.getMemorySize();
		res += filters.getMemorySize();
		res += customFlagSources.getMemorySize();
		res += flagSourceColumns.getMemorySize();
		res += MemorySizeUtils.getShallowSizeOf(includeFiles);
		res += MemorySizeUtils.getShallowSizeOf(globalProperties);
		return res;
	}

	/**
	 * Adds the container's own size plus each contained set's size, since the container's figure
	 * is taken separately from its elements.
	 */
	public long getLocationsSetsMemorySize() {
		long res = locationSets.getMemorySize();
		final int n = locationSets.size();
		for (int i = 0; i < n; i++) res += locationSets.get(i).getMemorySize();
		return res;
	}

	/**
	 * Throws IllegalStateException when there are no external tables. Otherwise it passes this
	 * config so the tables are updated from its parts and the given time series.
	 */
	public void updateExternalTables(final TimeSeriesView timeSeriesView, final TimeSeriesGroups timeSeriesGroups) throws Exception {
		if (externalTables == ExternalTables.NONE) throw new IllegalStateException("externalTables == ExternalTables.NONE");
		externalTables.updateConfig(this, timeSeriesView, timeSeriesGroups);
	}

	/**
	 * True only when the recorded properties still match, every include file is still active, and
	 * the selection is the very same object as the current region defaults (compared by
	 * reference). The first check may also advance the stored modified time.
	 */
	public boolean isDefault(final Config config) {
		if (areReferencedPropertiesChanged()) return false;
		if (areIncludeFilesChanged(config)) return false;
		if (configFiles != config.getRegionConfigFiles().getDefaults()) return false;
		return true;
	}
}
