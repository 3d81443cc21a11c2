/*
 * Builds a region configuration snapshot from a selection of region config files, answers lookups
 * on it, and reports whether it still matches the active default configuration. unmarshal loads
 * grids and locations first. It then starts a validation thread and a deduplication thread in the
 * background while it builds the remaining parts in dependency order, and joins both threads
 * before constructing the instance. While loading, a read listener on the config file cache
 * records the global properties seen in REGION files and collects ICON and MAP_LAYER files as
 * include files. isDefault later uses these records to detect changed property values or files
 * that are no longer active. Equality is by identity, and the hash is derived from a per-instance
 * identity key.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.castor.PropertiesComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurves;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.tables.external.LocationsTable;
import nl.ixvodex.fews.system.data.tables.external.ParameterGroupsTable;
import nl.ixvodex.fews.system.data.tables.external.ParameterNodeParametersTable;
import nl.ixvodex.fews.system.data.tables.external.ParameterNodesTable;
import nl.ixvodex.fews.system.data.tables.external.ParametersTable;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UniqueList;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class RegionConfig implements MemorySizeProvider, IdentityKeyProvider {
	/**
	 * Describes this class for memory accounting; getMemorySize starts from its shallow size.
	 */
	public static final Clasz<RegionConfig> clasz = Clasz.get(RegionConfig[]::new);

	static {
		// Runs once, when this class is initialized, so the datum class is handled before any
		// instance is built.
		SystemUtils.load(EpsgGeoToolsGeoDatums.class);
	}

	private static final Logger log = Logger.getLogger(RegionConfig.class);

	/**
	 * Unique per instance; hashCode and getIdentityKey are based on it, matching the
	 * identity-based equals.
	 */
	private final long identityKey = IdentityKey.next();

	private final ConfigFileSelection<RegionConfigType> configFiles;
	/**
	 * Holds the ICON and MAP_LAYER files seen by the read listener, plus the unit conversion,
	 * location icons and custom colors files. areIncludeFilesChanged checks each of them against
	 * the active files.
	 */
	private final Set<ConfigFile> includeFiles;
	/**
	 * Key/value pairs from REGION-type files read during unmarshal. areReferencedPropertiesChanged
	 * compares them with the current GlobalProperties values.
	 */
	private final Map<String, String> globalProperties;
	private final RegionModuleInstanceDescriptors moduleInstanceDescriptors;
	private final ModuleInstanceSets moduleInstanceSets;
	private final Properties moduleConfigProperties;
	private final ColdStateGroups coldStateGroups;
	private final WorkflowDescriptors workflowDescriptors;
	private final AttributeDefs attributeDefs;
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
	private final ValueAttributeMaps valueAttributeMaps;
	private final DeprecatedRatingCurves deprecatedRatingCurves;
	private final DeprecatedTransformations deprecatedTransformations;
	private final Topology topology;
	private final ModifierTypes modifierTypes;
	private final SampleMetadataSchema sampleMetadataSchema;
	private final TabularConfigFileInfos tabularConfigFileInfos;

	private final ExternalTables externalTables;
	private final TimeSeriesSetBuilderFactory timeSeriesSetBuilderFactory;

	/**
	 * GlobalProperties modification time at which the recorded properties were last confirmed
	 * unchanged. Matching it lets the property check skip the per-key scan.
	 */
	private final AtomicLong globalPropertiesModifiedTime;
	/**
	 * Wall time of unmarshal in nanoseconds, measured from t0 up to just before construction.
	 */
	private final long unmarshalNanos;

	/**
	 * regionConfigFiles, systemConfig and modifiers are checked for null. mapLayerResources,
	 * externalTables, configFileCache, systemConfigFiles and icons are dereferenced without a
	 * check, so they must also be non-null. Any exception from a builder propagates after the
	 * finally block has cleaned up.
	 */
	public static RegionConfig unmarshal(final ConfigFileSelection<RegionConfigType> regionConfigFiles, final SystemConfig systemConfig,
			final ConfigFileSelection<SystemConfigType> systemConfigFiles, final MapLayerResources mapLayerResources, final Icons icons,
			final ConfigFileSelection<UnitConversions> unitConversionsFile, final ExternalTables externalTables, final AttributeModifiers modifiers,
			final File pilotRegionConfigFile, final ConfigFileCache configFileCache) {
		Arguments.require.notNull(regionConfigFiles)
				.notNull(systemConfig)
				.notNull(modifiers);
		final long t0 = System.nanoTime();
		// Grids are loaded before locations exist. Their geometries are only initialized later,
		// once locations are complete, and the grids are shut down in the finally block.
		final Grids grids = new Grids();
		grids.load(regionConfigFiles, mapLayerResources);
		final TimeSeriesSetBuilderFactory timeSeriesSetBuilderFactory = new TimeSeriesSetBuilderFactory();
		// This single builder is passed to Filters, ValidationRuleSets, ThresholdValueSets and
		// ModifierTypes, so all of them build time series sets through the same instance.
		final TimeSeriesSet.Builder timeSeriesSetBuilder = timeSeriesSetBuilderFactory.create();
		final Map<String, String> globalProperties = new HashMap<String, String>();
		final Set<ConfigFile> includeFiles = new HashSet<ConfigFile>();
		// Captured so the listener records only reads made by this importing thread or by grid
		// loading threads. Reads of the same cache made by unrelated threads at the same time are
		// ignored.
		final Thread importerThread = Thread.currentThread();
		final Listener<Box<ConfigFile, Map<String, String>>> onConfigFileRead = configFilePropertiesBox -> {
			final Thread thread = Thread.currentThread();
			// Filters out reads from unrelated threads, so properties and include files from
			// another load never leak into this config.
			if (thread != importerThread && thread.getThreadGroup() != Grids.THREAD_GROUP)
				return;
			final ConfigFile configFile = configFilePropertiesBox.getObject0();
			final ConfigType type = configFile.getType();
			if (type == ConfigType.REGION)
				synchronized (globalProperties) {
					final Map<String, String> properties = configFilePropertiesBox.getObject1();
					globalProperties.putAll(properties);
				}

			// Icon and map layer files become include files, so a later change in which of them
			// are active makes isDefault return false.
			if (type == ConfigType.ICON || type == ConfigType.MAP_LAYER)
				synchronized (includeFiles) {
					includeFiles.add(configFilePropertiesBox.getObject0());
				}
		};
		// Registered before any file is read so that every read during loading is seen. The
		// finally block removes it again on both success and failure.
		configFileCache.addOnReadListener(null, onConfigFileRead);
		// Stays false if anything throws. The finally block then stops the background threads
		// instead of leaving them running.
		boolean success = false;
		Thread validateThread = null;
		Thread deDuplicateThread = null;
		try {
			mapLayerResources.clearSharedMemorySize();
			// Taken before any file is read. If a property changes during loading, its newer time
			// will differ from this value, and the first isDefault call will compare the values
			// instead of skipping the check.
			final long lastModifiedTime = GlobalProperties.getLastModifiedTime();
			final Properties moduleConfigProperties = createModuleConfigProperties(regionConfigFiles);
			// For a mirror, the external tables are not used: every table passed to the builders
			// below is null, and only config files are used.
			final LocationsTable locationsTable = externalTables.isMirror() ? null : externalTables.getLocationsTable();
			final AttributeDefs attributeDefs = new AttributeDefs();
			// Always NONE here. The same value is given both to the location builder and to the
			// constructor.
			final TabularConfigFileInfos tabularConfigFileInfos = TabularConfigFileInfos.NONE;
			final RegionLocations locations = LocationUtils.create(attributeDefs, regionConfigFiles, mapLayerResources, locationsTable, icons, modifiers, pilotRegionConfigFile, tabularConfigFileInfos);
			// Validation and lat/long calculation run in parallel with the steps below. The thread
			// is joined before the instance is constructed, so callers never see locations that
			// are only partly validated.
			validateThread = new Thread(locations::validateAndCalculateLatLongs, "_validate and calculate lat longs");
			validateThread.start();

			Branches.create(regionConfigFiles, locations);

			Polygons.create(regionConfigFiles, mapLayerResources, locations);

			final LocationSets locationSets = LocationSets.create(regionConfigFiles, attributeDefs, locations);
			final ParameterGroupsTable parameterGroupsTable = externalTables.isMirror() ? null : externalTables.getParameterGroupsTable();
			final ParametersTable parametersTable = externalTables.isMirror() ? null : externalTables.getParametersTable();
			final ParameterNodesTable parameterNodesTable = externalTables.isMirror() ? null : externalTables.getParameterNodesTable();
			final ParameterNodeParametersTable parameterNodeParametersTable = externalTables.isMirror() ? null : externalTables.getParameterNodeParametersTable();
			final RegionParameters parameters = RegionParameters.create(attributeDefs, locations.getRelations(), regionConfigFiles, unitConversionsFile, parameterGroupsTable, parametersTable, parameterNodesTable, parameterNodeParametersTable, mapLayerResources.getMapLayerFiles());
			final RegionQualifiers qualifiers = RegionQualifiers.create(attributeDefs, regionConfigFiles, externalTables.isMirror() ? null : externalTables.getQualifiersTable(), mapLayerResources.getMapLayerFiles());
			// Started only after parameters and qualifiers exist. One UniqueList is shared across
			// locations, parameters and qualifiers, so duplicates are found across all three, not
			// only within each one.
			deDuplicateThread = new Thread(() -> {
				final UniqueList uniqueList = new UniqueList();
				locations.deduplicate(uniqueList);
				parameters.deduplicate(uniqueList);
				qualifiers.deduplicate(uniqueList);
			}, "_deduplicate");
			deDuplicateThread.start();

			// Order matters from here: timeSteps feeds workflows, filters and rule sets, and flag
			// sources feed flag source columns. Warning levels feed groups, which feed value sets,
			// and Topology comes last because it needs workflows, filters and modifier types.
			final TimeSteps timeSteps = TimeSteps.create(regionConfigFiles);
			final CustomFlagSources customFlagSources = CustomFlagSources.create(regionConfigFiles);
			final FlagSourceColumns flagSourceColumns = FlagSourceColumns.create(regionConfigFiles, customFlagSources);
			final RegionModuleInstanceDescriptors moduleInstanceDescriptors = ModuleInstanceUtils.create(regionConfigFiles, systemConfig.getModuleDescriptors(), mapLayerResources.getMapLayerFiles());
			final ModuleInstanceSets moduleInstanceSets = ModuleInstanceSets.create(regionConfigFiles, moduleInstanceDescriptors);
			final ColdStateGroups coldStateGroups = ColdStateGroups.create(regionConfigFiles);
			final WorkflowDescriptors workflowDescriptors = WorkflowDescriptors.create(regionConfigFiles, timeSteps);
			final Filters filters = Filters.create(regionConfigFiles, attributeDefs, locationSets,
					parameters, qualifiers, locations, timeSteps, moduleInstanceDescriptors,
					moduleInstanceSets, flagSourceColumns, timeSeriesSetBuilder);
			final ValidationRuleSets validationRuleSets = ValidationRuleSets.create(regionConfigFiles, attributeDefs,
					locations, locationSets, moduleInstanceDescriptors, moduleInstanceSets, parameters, qualifiers,
					timeSteps, flagSourceColumns, timeSeriesSetBuilder);
			final DeprecatedRatingCurves deprecatedRatingCurves = DeprecatedRatingCurves.create(regionConfigFiles, locations);
			final DeprecatedTransformations deprecatedTransformations = DeprecatedTransformations.create(regionConfigFiles);
			final ThresholdWarningLevels thresholdWarningLevels = ThresholdWarningLevels.create(regionConfigFiles, icons);
			final ThresholdGroups thresholdGroups = ThresholdGroups.create(regionConfigFiles, thresholdWarningLevels);
			final ThresholdValueSets thresholdValueSets = ThresholdValueSets.create(regionConfigFiles, attributeDefs,
					locations, locationSets, moduleInstanceDescriptors, moduleInstanceSets, parameters, qualifiers,
					timeSteps, thresholdGroups, flagSourceColumns, deprecatedRatingCurves, timeSeriesSetBuilder);
			final TimeUnitConverter timeUnitConverter = TimeUnitConverter.create(regionConfigFiles);
			final ValueAttributeMaps valueAttributeMaps = ValueAttributeMaps.create(regionConfigFiles);
			final ModifierTypes modifierTypes = ModifierTypes.create(regionConfigFiles, attributeDefs, locations,
					locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, timeSteps,
					timeSeriesSetBuilder);
			final Topology topology = Topology.create(regionConfigFiles, workflowDescriptors, filters, locations,
					moduleInstanceDescriptors, modifierTypes, timeSteps);
			final SampleMetadataSchema sampleMetadataSchema = SampleMetadataSchema.create(regionConfigFiles, mapLayerResources.getMapLayerFiles());

			// add unit conversion config files
			synchronized (includeFiles) {
				if (parameters.getDisplayUnitConversions() != null) includeFiles.add(parameters.getDisplayUnitConversions().getConfigFile());
				if (parameters.getConfigUnitConversions() != null) includeFiles.add(parameters.getConfigUnitConversions().getConfigFile());
			}

			// Optional. When the file exists, icons are applied to locations and location sets,
			// and the file is tracked as an include file.
			final ConfigFile locationIconsFile = systemConfigFiles.get(SystemConfigType.LOCATION_ICONS);
			if (locationIconsFile != null) {
				LocationIcons.unmarshal(locationIconsFile, locations, locationSets, icons);
				synchronized (includeFiles) {
					includeFiles.add(locationIconsFile);
				}
			}

			// Only tracked for change detection; it is not unmarshalled here.
			final ConfigFile customColorsFile = systemConfigFiles.get(SystemConfigType.CUSTOM_COLORS);
			if (customColorsFile != null)
				synchronized (includeFiles) {
					includeFiles.add(customColorsFile);
				}

			// Runs now that locations are complete. The join that follows ensures validation and
			// deduplication have finished before the instance is published.
			grids.initGridGeometries(locations);
			ThreadUtils.join(validateThread, deDuplicateThread);

			// The maps and sets collected by the listener are handed over as they are. The elapsed
			// time is measured right here.
			final RegionConfig config = new RegionConfig(regionConfigFiles, globalProperties, includeFiles,
					moduleConfigProperties, moduleInstanceDescriptors, moduleInstanceSets, coldStateGroups,
					workflowDescriptors, attributeDefs, locations, locationSets, parameters, qualifiers, timeSteps,
					customFlagSources, flagSourceColumns, filters, validationRuleSets, thresholdWarningLevels,
					thresholdGroups, thresholdValueSets, timeUnitConverter, valueAttributeMaps, deprecatedRatingCurves,
					deprecatedTransformations, topology, modifierTypes, sampleMetadataSchema,
					timeSeriesSetBuilderFactory, lastModifiedTime, externalTables, System.nanoTime() - t0,
					tabularConfigFileInfos);
			success = true;
			return config;
		} finally {
			// Runs on both success and failure. Failure can stop threads that are still running;
			// on success they have already been joined.
			TextUtils.compactInterns();
			configFileCache.removeOnReadListener(onConfigFileRead);
			grids.shutdown();
			if (!success) ThreadUtils.stop(validateThread, deDuplicateThread);
		}
	}

	/**
	 * Returns Properties.NONE if the MODULE_CONFIG_PROPERTIES file is missing, fails to unmarshal,
	 * or fails Castor validation. Errors are logged rather than thrown, so a bad file does not
	 * abort unmarshal.
	 */
	private static Properties createModuleConfigProperties(final ConfigFileSelection<RegionConfigType> regionConfigFiles) {
		ConfigFile configFile = regionConfigFiles.get(RegionConfigType.MODULE_CONFIG_PROPERTIES);
		if (configFile == null) return Properties.NONE;
		final PropertiesComplexType propertiesComplexType;
		try {
			propertiesComplexType = configFile.unmarshal(PropertiesComplexType.class);
		} catch (Exception e) {
			log.error("Config.Error:" + e.getMessage(), e);
			return Properties.NONE;
		}
		try {
			return CastorUtils.createPropertiesFromCastor(propertiesComplexType, configFile.getShortUrl());
		} catch (ValidationException e) {
			log.error(e.getMessage(), e);
			return Properties.NONE;
		}
	}

	/**
	 * Every argument except configFiles, moduleConfigProperties and sampleMetadataSchema must be
	 * non-null, or the argument check fails. The collections are stored as given, without copying.
	 */
	public RegionConfig(final ConfigFileSelection<RegionConfigType> configFiles, final Map<String, String> globalProperties,
			final Set<ConfigFile> includeFiles, final Properties moduleConfigProperties,
			final RegionModuleInstanceDescriptors moduleInstanceDescriptors, final ModuleInstanceSets moduleInstanceSets,
			final ColdStateGroups coldStateGroups, final WorkflowDescriptors workflowDescriptors,
			final AttributeDefs attributeDefs, final RegionLocations locations, final LocationSets locationSets,
			final RegionParameters parameters, final RegionQualifiers qualifiers, final TimeSteps timeSteps,
			final CustomFlagSources customFlagSources, final FlagSourceColumns flagSourceColumns,
			final Filters filters, final ValidationRuleSets validationRuleSets,
			final ThresholdWarningLevels thresholdWarningLevels,
			final ThresholdGroups thresholdGroups, final ThresholdValueSets thresholdValueSets,
			final TimeUnitConverter timeUnits, final ValueAttributeMaps valueAttributeMaps,
			final DeprecatedRatingCurves deprecatedRatingCurves,
			final DeprecatedTransformations deprecatedTransformations, final Topology topology,
			final ModifierTypes modifierTypes, final SampleMetadataSchema sampleMetadataSchema,
			final TimeSeriesSetBuilderFactory timeSeriesSetBuilderFactory, final long lastModifiedTime,
			final ExternalTables externalTables, final long unmarshalNanos,
			final TabularConfigFileInfos tabularConfigFileInfos) {
		Arguments.require.notNull(globalProperties)
				.notNull(includeFiles)
				.notNull(moduleInstanceDescriptors)
				.notNull(moduleInstanceSets)
				.notNull(coldStateGroups)
				.notNull(workflowDescriptors)
				.notNull(attributeDefs)
				.notNull(locations)
				.notNull(locationSets)
				.notNull(parameters)
				.notNull(qualifiers)
				.notNull(timeSteps)
				.notNull(customFlagSources)
				.notNull(flagSourceColumns)
				.notNull(filters)
				.notNull(validationRuleSets)
				.notNull(thresholdWarningLevels)
				.notNull(thresholdGroups)
				.notNull(thresholdValueSets)
				.notNull(timeUnits)
				.notNull(valueAttributeMaps)
				.notNull(deprecatedRatingCurves)
				.notNull(deprecatedTransformations)
				.notNull(topology)
				.notNull(modifierTypes)
				.notNull(timeSeriesSetBuilderFactory)
				.notNull(externalTables)
				.notNull(tabularConfigFileInfos);
		this.configFiles = configFiles;
		this.globalProperties = globalProperties;
		this.includeFiles = includeFiles;
		this.moduleConfigProperties = moduleConfigProperties;
		this.moduleInstanceDescriptors = moduleInstanceDescriptors;
		this.moduleInstanceSets = moduleInstanceSets;
		this.coldStateGroups = coldStateGroups;
		this.workflowDescriptors = workflowDescriptors;
		this.attributeDefs = attributeDefs;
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
		this.timeUnits = timeUnits;
		this.valueAttributeMaps = valueAttributeMaps;
		this.deprecatedRatingCurves = deprecatedRatingCurves;
		this.deprecatedTransformations = deprecatedTransformations;
		this.topology = topology;
		this.modifierTypes = modifierTypes;
		this.sampleMetadataSchema = sampleMetadataSchema;
		this.timeSeriesSetBuilderFactory = timeSeriesSetBuilderFactory;
		// Starts at the modification time captured before loading; areReferencedPropertiesChanged
		// advances it.
		this.globalPropertiesModifiedTime = new AtomicLong(lastModifiedTime);
		this.externalTables = externalTables;
		this.unmarshalNanos = unmarshalNanos;

		this.tabularConfigFileInfos = tabularConfigFileInfos;
	}

	public Properties getModuleConfigProperties() {
		return moduleConfigProperties;
	}

	/**
	 * Example: the stored time is 100 and GlobalProperties now reports 120. Every recorded key is
	 * compared with its current value. If all match, 120 is stored, so the next call at 120
	 * returns false immediately. If one differs, the method returns true without storing, so later
	 * calls rescan. With no recorded properties, any new time is simply stored.
	 */
	private boolean areReferencedPropertiesChanged() {
		final long lastModifiedTime = GlobalProperties.getLastModifiedTime();
		if (this.globalPropertiesModifiedTime.get() == lastModifiedTime) return false;
		// Only keys read during unmarshal are checked; changes to other global properties do not
		// count.
		for (Map.Entry<String, String> e : globalProperties.entrySet()) {
			final String value = GlobalProperties.get(e.getKey());
			if (!TextUtils.equals(value, e.getValue())) return true;
		}
		this.globalPropertiesModifiedTime.set(lastModifiedTime);
		return false;
	}

	/**
	 * Returns true as soon as any include file is no longer among the active files of its own
	 * type. With an empty set it returns false.
	 */
	private boolean areIncludeFilesChanged(final Config config) {
		final ActiveConfigFiles activeConfigFiles = config.getDefaultConfigFiles();
		for (ConfigFile includeFile : includeFiles) {
			final ConfigType type = includeFile.getType();
			if (!activeConfigFiles.getActiveConfigFiles(type).contains(includeFile)) return true;
		}
		return false;
	}

	public AttributeDefs getAttributeDefs() {
		return attributeDefs;
	}

	public RegionLocations getLocations() {
		return locations;
	}

	public RegionParameters getParameters() {
		return parameters;
	}

	public ModifierTypes getModifierTypes() {
		return modifierTypes;
	}

	public Topology getTopology() {
		return topology;
	}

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

	public Filters getFilters() {
		return filters;
	}

	/**
	 * Delegates to the parameters; no separate field is kept.
	 */
	@Deprecated
	public ParameterGroups getParameterGroups() {
		return parameters.getGroups();
	}

	public WorkflowDescriptors getWorkflowDescriptors() {
		return workflowDescriptors;
	}

	public TimeUnitConverter getTimeUnits() {
		return timeUnits;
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

	public long getUnmarshalNanos() {
		return unmarshalNanos;
	}

	public TabularConfigFileInfos getTabularConfigFileInfos() {
		return tabularConfigFileInfos;
	}

	@Override
	public String toString() {
		// Includes only a subset of the parts, to keep the text readable.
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
				'}';
	}

	@Override
	public long getMemorySize() {
		// thresholdValueSets and validationRuleSets are sized through MemorySizeUtils, and the
		// other parts through their own getMemorySize. For includeFiles and globalProperties only
		// the shallow size of the collection is counted, not its entries.
		return clasz.getShallowMemorySize()
				+ MemorySizeUtils.sizeOf(thresholdValueSets)
				+ MemorySizeUtils.sizeOf(validationRuleSets)
				+ workflowDescriptors.getMemorySize()
				+ locations.getMemorySize()
				+ locationSets.getMemorySize()
				+ qualifiers.getMemorySize()
				+ parameters.getMemorySize()
				+ moduleInstanceDescriptors.getMemorySize()
				+ moduleInstanceSets.getMemorySize()
				+ sampleMetadataSchema.getMemorySize()
				+ flagSourceColumns.getMemorySize()
				+ filters.getMemorySize()
				+ customFlagSources.getMemorySize()
				+ timeSeriesSetBuilderFactory.getMemorySize()
				+ MemorySizeUtils.getShallowSizeOf(includeFiles)
				+ MemorySizeUtils.getShallowSizeOf(globalProperties);
	}

	/**
	 * Fails fast when there are no external tables. Otherwise it passes this config to them
	 * together with the given view and groups.
	 */
	public void updateExternalTables(TimeSeriesView timeSeriesView, TimeSeriesGroups timeSeriesGroups) throws Exception {
		if (externalTables == ExternalTables.NONE) throw new IllegalStateException("externalTables == ExternalTables.NONE");
		externalTables.updateConfig(this, timeSeriesView, timeSeriesGroups);
	}

	/**
	 * The checks run from cheapest to most specific. The property check usually returns at once on
	 * its timestamp, and the final test compares file selections by reference, not by content.
	 */
	public boolean isDefault(final Config config) {
		if (areReferencedPropertiesChanged()) return false;
		if (areIncludeFilesChanged(config)) return false;
		return this.configFiles == config.getRegionConfigFiles().getDefaults();
	}

	public QualifierGroups getQualifierGroups() {
		return qualifiers.getGroups();
	}

	public TimeSeriesSetBuilderFactory getTimeSeriesSetBuilderFactory() {
		return timeSeriesSetBuilderFactory;
	}

	@Override
	public long getIdentityKey() {
		return identityKey;
	}

	@Override
	public boolean equals(final Object obj) {
		// Identity equality, consistent with hashCode below, which depends only on the
		// per-instance key.
		return this == obj;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit key into an int. For example, key 0x1_0000_0002 shifted right by 32
		// gives 1, the XOR gives 0x1_0000_0003, and the cast gives 3.
		return (int) (identityKey ^ (identityKey >>> 32));
	}
}
