/*
 * Builds one object that holds every parsed part of a region configuration, and later tells
 * whether that object still matches the default configuration. unmarshal registers a read listener
 * on the config file cache, which collects global properties reported by region file reads and
 * icon and map layer files as include files. It then creates the parts in dependency order while
 * two helper threads validate lat-longs and deduplicate, and joins both threads before calling the
 * constructor. The recorded properties, include files and global-properties time let isDefault
 * later detect a stale instance. On any failure the cache is marked corrupt and the helper threads
 * are stopped.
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
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.ConfigFileCache;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurves;
import nl.ixvodex.fews.system.data.config.region.geodatum.EpsgGeoToolsGeoDatums;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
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
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UncheckedAutoCloseable;
import nl.ixvodex.util.UnmodifiableSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Equality is by reference only, and the hash is derived from a per-instance identity key, so two
 * instances built from the same files are never equal. Most fields are final, but the stored
 * global-properties time is advanced by isDefault.
 */
public final class RegionConfig implements MemorySizeProvider, IdentityKeyProvider {
    /**
     * Gives the shallow size of one instance, which getMemorySize adds to the sizes of the
     * components.
     */
    public static final Clasz<RegionConfig> clasz = Clasz.get(RegionConfig.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * Taken from IdentityKey.next() when the instance is created, returned by getIdentityKey and
     * folded into hashCode.
     */
    private final long identityKey = IdentityKey.next();

    /**
     * The region file selection this config was built from. isDefault compares it by reference
     * with the default selection, so an equal but distinct selection counts as not default.
     */
    private final ConfigFileSelection<Type.Regions> configFiles;
    /**
     * Holds non-region files that were read while building: icon and map layer files reported
     * through the listener, plus the unit conversion, location icons and custom colors files.
     * isDefault treats the config as stale once any of them is no longer active for its type.
     */
    private final Set<ConfigFile> includeFiles;
    /**
     * Global property names and the values seen while reading region files.
     * areReferencedPropertiesChanged compares each entry with the current GlobalProperties value.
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
    private final RegionProducts products;
    private final TimeSteps timeSteps;
    private final CustomFlagSources customFlagSources;
    private final FlagSourceColumns flagSourceColumns;
    private final RegionFilters filters;
    private final ValidationRuleSets validationRuleSets;
    private final ThresholdValueSets thresholdValueSets;
    private final ThresholdWarningLevels thresholdWarningLevels;
    private final ThresholdGroups thresholdGroups;
    private final TimeUnitConverter timeUnits;
    private final ValueAttributeMaps valueAttributeMaps;
    private final DeprecatedRatingCurves deprecatedRatingCurves;
    private final DeprecatedTransformations deprecatedTransformations;
    private final Topology topology;
    private final WhatIfTemplates whatIfTemplates;
    private final ModifierTypes modifierTypes;
    private final SampleMetadataSchema sampleMetadataSchema;
    private final TabularConfigFileInfos tabularConfigFileInfos;
    private final ExternalTables externalTables;
    private final TimeSeriesSetBuilderFactory timeSeriesSetBuilderFactory;
    /**
     * The GlobalProperties modification time at which the recorded properties last matched. It is
     * an AtomicLong because areReferencedPropertiesChanged advances it after a successful recheck.
     */
    private final AtomicLong globalPropertiesModifiedTime;
    /**
     * True when the log appender saw an error during this unmarshal. Errors logged before the call
     * are excluded because the appender flag is cleared first.
     */
    private final boolean hasError;
    /**
     * Wall time spent in unmarshal, measured from before grid loading to just before construction.
     */
    private final long unmarshalNanos;

    @SuppressWarnings("deprecation")
    private final AnnotationMetadataSchema annotationMetadataSchema;

    static {
        // Runs once when this class is initialised, before the first unmarshal call.
        SystemUtils.load(EpsgGeoToolsGeoDatums.class);
    }

    /**
     * Parses the whole region configuration and returns a new instance. Any exception, checked or
     * not, is rethrown wrapped in a RuntimeException after the cache is marked corrupt.
     * externalTables, mapLayerResources and configFileCache are dereferenced without a null check,
     * so callers must also pass non-null values for them.
     */
    public static RegionConfig unmarshal(ConfigFileSelection<Type.Regions> regionConfigFiles,
                                         ConfigFileSelection<Type.Systems> systemConfigFiles,
                                         MapLayerResources mapLayerResources,
                                         Icons icons,
                                         ConfigFileSelection<Type.UnitConversions> unitConversionConfigFiles,
                                         ConfigFileSelection<Type.Workflows> workflowConfigFiles,
                                         ExternalTables externalTables,
                                         AttributeModifiers attributeModifiers,
                                         File regionHomeDir,
                                         ConfigFileCache configFileCache) {
        // Only these three arguments are checked here; a null in any other dereferenced argument
        // surfaces as a wrapped exception from the try block or from the listener registration.
        Arguments.require
                .notNull(regionConfigFiles)
                .notNull(systemConfigFiles)
                .notNull(attributeModifiers);

        //Needed for error handling
        final LogEntriesTableLogAppender logEntriesTableLogAppender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
        // Remembers whether an error was already flagged, then clears the flag so the value read
        // at construction reflects only this unmarshal. The finally block restores the flag.
        // Example: flagged before and no new error gives hasError false, and the flag is set again
        // on exit.
        final boolean wasErrorLogged = logEntriesTableLogAppender != null && logEntriesTableLogAppender.isErrorLogged();
        if (logEntriesTableLogAppender != null) logEntriesTableLogAppender.clearErrorLogged();

        final ElapsedTime elapsedTime = ElapsedTime.start();
        // Captured before any file is read, so a property change made during unmarshal produces a
        // later time and forces a recheck in isDefault.
        final long globalPropertiesModifiedTime = GlobalProperties.getLastModifiedTime();
        final Grids grids = new Grids();
        // Grid loading starts first. Files read by threads in Grids.THREAD_GROUP are accepted by
        // the listener, and grids.shutdown in the finally block ends this work on every path.
        grids.load(regionConfigFiles, mapLayerResources);
        final TimeSeriesSetBuilderFactory timeSeriesSetBuilderFactory = new TimeSeriesSetBuilderFactory();
        // A single builder is shared by filters, validation rule sets, threshold value sets and
        // modifier types.
        final TimeSeriesSet.Builder timeSeriesSetBuilder = timeSeriesSetBuilderFactory.create();
        final Map<String, String> globalProperties = new HashMap<String, String>();
        final Set<ConfigFile> includeFiles = new HashSet<ConfigFile>();
        // Captured so that the listener can tell reads made for this unmarshal apart from reads
        // made by unrelated threads.
        final Thread currentThread = Thread.currentThread();
        // Each read event is a Box whose first object is the file that was read and whose second
        // is the property map reported for it. The cast assumes the cache always sends that shape.
        final Listener listener = o -> {
            @SuppressWarnings("unchecked")
            final ConfigFile file = ((Box<ConfigFile, Map<String, String>>) o).getObject0();
            final Thread thread = Thread.currentThread();
            // Rejects reads from any thread other than the calling one or a Grids worker, so files
            // read by other users of the same cache do not leak into this config.
            if (thread != currentThread && thread.getThreadGroup() != Grids.THREAD_GROUP) return;
            final ConfigType type = file.getType();
            // Only region files contribute global properties. The lock is needed because Grids
            // threads may call the listener concurrently with the calling thread.
            if (type == ConfigType.REGION) {
                synchronized (globalProperties) {
                    //noinspection unchecked
                    globalProperties.putAll(((Box<ConfigFile, Map<String, String>>) o).getObject1());
                }
            }
            // Icon and map layer reads are kept so that isDefault can later check that each one is
            // still active.
            if (type == ConfigType.ICON || type == ConfigType.MAP_LAYER) {
                synchronized (includeFiles) {
                    includeFiles.add(((Box<ConfigFile, Map<String, String>>) o).getObject0());
                }
            }
        };
        // Registered before the first config file is read so that no read is missed; it is removed
        // in the finally block on every path.
        configFileCache.addOnReadListener(null, listener);

        // Stays false unless construction completes; the finally block uses it to decide whether
        // to stop the helper threads.
        boolean success = false;
        ExtendedThread validateLatLongsThread = null;
        ExtendedThread deduplicateThread = null;
        //Start unmarshalling of the configuration
        try {
            final Properties moduleConfigProperties = createModuleConfigProperties(regionConfigFiles);

            // Every mirror table passed to the creators is null when externalTables.isMirror() is
            // true, so in that case locations, parameters and qualifiers are built without a
            // table.
            final LocationsTable locationsMirrorTable = externalTables.isMirror() ? null : externalTables.getLocationsTable();
            final AttributeDefs attributeDefs = new AttributeDefs();
            // Shared collector filled by the location, parameter, qualifier and module instance
            // creators. It is built only after all four have run, so later steps see every tabular
            // file info.
            final ArrayBuilder<?, TabularConfigFileInfo> tabularConfigFileInfoBuilder = TabularConfigFileInfo.clasz.newArrayBuilder();
            @SuppressWarnings("deprecation")
            final RegionLocations locations = LocationUtils.create(attributeDefs, regionConfigFiles, mapLayerResources, locationsMirrorTable, icons, attributeModifiers, regionHomeDir, tabularConfigFileInfoBuilder);
            final ParameterGroupsTable parameterGroupsMirrorTable = externalTables.isMirror() ? null : externalTables.getParameterGroupsTable();
            final ParametersTable parametersMirrorTable = externalTables.isMirror() ? null : externalTables.getParametersTable();
            final ParameterNodesTable parameterNodesMirrorTable = externalTables.isMirror() ? null : externalTables.getParameterNodesTable();
            final ParameterNodeParametersTable parameterNodeParametersMirrorTable = externalTables.isMirror() ? null : externalTables.getParameterNodeParametersTable();
            // Needs locations.getRelations(), so locations must be created before parameters.
            final RegionParameters parameters = RegionParameters.create(
                    attributeDefs, locations.getRelations(), regionConfigFiles, unitConversionConfigFiles, parameterGroupsMirrorTable, parametersMirrorTable,
                    parameterNodesMirrorTable, parameterNodeParametersMirrorTable, mapLayerResources.getMapLayerFiles(), tabularConfigFileInfoBuilder);
            final RegionQualifiers qualifiers = RegionQualifiers.create(attributeDefs, regionConfigFiles, externalTables.isMirror() ? null : externalTables.getQualifiersTable(), mapLayerResources.getMapLayerFiles(), tabularConfigFileInfoBuilder);
            final RegionModuleInstanceDescriptors moduleInstanceDescriptors = ModuleInstanceUtils.create(regionConfigFiles, systemConfigFiles, mapLayerResources.getMapLayerFiles(), attributeDefs, tabularConfigFileInfoBuilder);
            //noinspection unchecked
            final TabularConfigFileInfos tabularConfigFileInfos = new TabularConfigFileInfos(new UnmodifiableSet(tabularConfigFileInfoBuilder.build(), o -> ((TabularConfigFileInfo) o).getTabularConfigFile().hashCode()));
            // Parent-child relations can only be resolved once the complete tabular file infos
            // exist, so this call must follow the build above.
            LocationUtils.initParentChildRelations(locations, tabularConfigFileInfos);
            // Lat-long validation runs in parallel with the remaining parsing and is joined before
            // construction.
            validateLatLongsThread = ThreadUtils.newThread(locations::validateAndCalculateLatLongs, "_validate and calculate lat longs");
            validateLatLongsThread.start();
            //Now parse location sets
            final LocationSets locationSets = LocationSets.create(regionConfigFiles, attributeDefs, locations, tabularConfigFileInfos);

            // One Deduplicator is shared across locations, parameters and qualifiers in turn. The
            // thread runs while later creators continue, and is joined before construction.
            deduplicateThread = ThreadUtils.newThread(() -> {
                Deduplicator deduplicator = new Deduplicator();
                locations.deduplicate(deduplicator);
                parameters.deduplicate(deduplicator);
                qualifiers.deduplicate(deduplicator);
            }, "_deduplicate");
            deduplicateThread.start();

            //Now load of the other files
            final TimeSteps timeSteps = TimeSteps.create(regionConfigFiles);
            final CustomFlagSources customFlagSources = CustomFlagSources.create(regionConfigFiles);
            final FlagSourceColumns flagSourceColumns = FlagSourceColumns.create(regionConfigFiles, customFlagSources);
            final ModuleInstanceSets moduleInstanceSets = ModuleInstanceSets.create(regionConfigFiles, moduleInstanceDescriptors);
            final ColdStateGroups coldStateGroups = ColdStateGroups.create(regionConfigFiles);
            final WorkflowDescriptors workflowDescriptors = WorkflowDescriptors.create(regionConfigFiles, workflowConfigFiles, timeSteps);
            final RegionFilters filters = RegionFilters.create(regionConfigFiles, attributeDefs, locationSets, parameters, qualifiers, locations, timeSteps, moduleInstanceDescriptors,
                    moduleInstanceSets, flagSourceColumns, timeSeriesSetBuilder);
            final RegionProducts products = RegionProducts.create(regionConfigFiles, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps);
            final ValidationRuleSets validationRuleSets = ValidationRuleSets.create(regionConfigFiles, attributeDefs, locations, locationSets, moduleInstanceDescriptors, moduleInstanceSets,
                    parameters, qualifiers, timeSteps, flagSourceColumns, timeSeriesSetBuilder);
            final DeprecatedRatingCurves deprecatedRatingCurves = DeprecatedRatingCurves.create(regionConfigFiles, locations);
            final DeprecatedTransformations deprecatedTransformations = DeprecatedTransformations.create(regionConfigFiles);
            final ThresholdWarningLevels thresholdWarningLevels = ThresholdWarningLevels.create(regionConfigFiles, icons);
            final ThresholdGroups thresholdGroups = ThresholdGroups.create(regionConfigFiles, thresholdWarningLevels);
            final ThresholdValueSets thresholdValueSets = ThresholdValueSets.create(regionConfigFiles, attributeDefs, locations, locationSets, moduleInstanceDescriptors, moduleInstanceSets,
                    parameters, qualifiers, timeSteps, thresholdGroups, flagSourceColumns, deprecatedRatingCurves, timeSeriesSetBuilder);
            final TimeUnitConverter timeUnits = TimeUnitConverter.create(regionConfigFiles);
            final ValueAttributeMaps valueAttributeMaps = ValueAttributeMaps.create(regionConfigFiles);
            final ModifierTypes modifierTypes = ModifierTypes.create(regionConfigFiles, attributeDefs, locations, locationSets, parameters, qualifiers, moduleInstanceDescriptors,
                    moduleInstanceSets, timeSteps, timeSeriesSetBuilder);
            final WhatIfTemplates whatIfTemplates = WhatIfTemplates.create(regionConfigFiles, modifierTypes);
            final Topology topology = Topology.create(regionConfigFiles, workflowDescriptors, whatIfTemplates, filters, locations, locationSets, attributeDefs, moduleInstanceDescriptors,
                    modifierTypes, timeSteps);
            final SampleMetadataSchema sampleMetadataSchema = SampleMetadataSchema.create(regionConfigFiles, mapLayerResources.getMapLayerFiles());
            final AnnotationMetadataSchema annotationMetadataSchema = AnnotationMetadataSchema.create(regionConfigFiles, mapLayerResources.getMapLayerFiles());
            final RegionConfig regionConfig;
            final ConfigFile locationIconsFile = systemConfigFiles.get(SystemConfigType.LOCATION_ICONS);
            // Location icons are applied only when the system configuration supplies the file;
            // otherwise locations keep whatever icons they already had.
            if (locationIconsFile != null) LocationIcons.unmarshal(locationIconsFile, locations, locationSets, icons);
            final ConfigFile customColorsFile = systemConfigFiles.get(SystemConfigType.CUSTOM_COLORS);
            // Grids worker threads may still add icon or map layer files through the listener.
            synchronized (includeFiles) {
                if (parameters.getDisplayUnitConversions() != null) includeFiles.add(parameters.getDisplayUnitConversions().getConfigFile());
                if (parameters.getConfigUnitConversions() != null) includeFiles.add(parameters.getConfigUnitConversions().getConfigFile());
                if (locationIconsFile != null) includeFiles.add(locationIconsFile);
                if (customColorsFile != null) includeFiles.add(customColorsFile);
            }


            // Grid geometries are derived from locations, so this step runs after all location
            // processing has been started.
            grids.initGridGeometries(locations);
            // Waits for both helper threads so the instance is never handed out while they are
            // still working on locations, parameters or qualifiers.
            ThreadUtils.join(validateLatLongsThread, deduplicateThread);

            // The error flag is read last, so errors logged by any creator or helper thread before
            // this point set hasError.
            regionConfig = new RegionConfig(regionConfigFiles, globalProperties, includeFiles, moduleConfigProperties, moduleInstanceDescriptors, moduleInstanceSets,
                    coldStateGroups, workflowDescriptors, attributeDefs, locations, locationSets, parameters, qualifiers,
                    products, timeSteps, customFlagSources, flagSourceColumns, filters, validationRuleSets, thresholdWarningLevels,
                    thresholdGroups, whatIfTemplates, thresholdValueSets, timeUnits, valueAttributeMaps, deprecatedRatingCurves, deprecatedTransformations,
                    topology, modifierTypes, sampleMetadataSchema, annotationMetadataSchema, timeSeriesSetBuilderFactory, globalPropertiesModifiedTime, externalTables,
                    elapsedTime.toNanos(), tabularConfigFileInfos,
                    logEntriesTableLogAppender != null && logEntriesTableLogAppender.isErrorLogged());
            success = true;
            return regionConfig;
        } catch (Exception e) {
            configFileCache.markCorrupt(); // mark cache corrupt if unmarshalling failed
            // Wrapping makes every failure unchecked for callers, with the original exception kept
            // as the cause.
            throw new RuntimeException(e);
        } finally {
            // Restores the flag cleared at the start so that earlier errors are still reported
            // after this call.
            if (logEntriesTableLogAppender != null && wasErrorLogged) logEntriesTableLogAppender.markErrorLogged();
            configFileCache.removeOnReadListener(listener);
            grids.shutdown();
            // On success both threads were already joined. On failure they may still be running
            // and are stopped; a thread that was never created is still null here.
            if (!success) ThreadUtils.stop(validateLatLongsThread, deduplicateThread);
        }

    }

    /**
     * Returns Properties.NONE when the module config properties file is absent, cannot be
     * unmarshalled, or cannot be converted. Errors are logged instead of thrown, so a bad file
     * does not abort the region unmarshal.
     */
    private static Properties createModuleConfigProperties(ConfigFileSelection<Type.Regions> regionConfigFiles) {
        final ConfigFile moduleConfigPropertiesFile = regionConfigFiles.get(RegionConfigType.MODULE_CONFIG_PROPERTIES);
        if (moduleConfigPropertiesFile == null) return Properties.NONE;
        PropertiesComplexType propertiesComplexType;
        try {
            propertiesComplexType = moduleConfigPropertiesFile.unmarshal(PropertiesComplexType.class);
        } catch (Exception e) {
            log.error("Config.Error:%s", e);
            return Properties.NONE;
        }
        try {
            return CastorUtils.createPropertiesFromCastor(propertiesComplexType, moduleConfigPropertiesFile);
        } catch (Exception e) {
            log.error(e);
            return Properties.NONE;
        }
    }

    /**
     * Stores the parts built by unmarshal. configFiles, moduleConfigProperties and the two
     * metadata schemas are not null-checked here; every other reference argument is.
     */
    public RegionConfig(ConfigFileSelection<Type.Regions> configFiles,
                        Map<String, String> globalProperties,
                        Set<ConfigFile> includeFiles,
                        Properties moduleConfigProperties,
                        RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                        ModuleInstanceSets moduleInstanceSets,
                        ColdStateGroups coldStateGroups,
                        WorkflowDescriptors workflowDescriptors,
                        AttributeDefs attributeDefs,
                        RegionLocations locations,
                        LocationSets locationSets,
                        RegionParameters parameters,
                        RegionQualifiers qualifiers,
                        RegionProducts products,
                        TimeSteps timeSteps,
                        CustomFlagSources customFlagSources,
                        FlagSourceColumns flagSourceColumns,
                        RegionFilters filters,
                        ValidationRuleSets validationRuleSets,
                        ThresholdWarningLevels thresholdWarningLevels,
                        ThresholdGroups thresholdGroups,
                        WhatIfTemplates whatIfTemplates,
                        ThresholdValueSets thresholdValueSets,
                        TimeUnitConverter timeUnits,
                        ValueAttributeMaps valueAttributeMaps,
                        DeprecatedRatingCurves deprecatedRatingCurves,
                        DeprecatedTransformations deprecatedTransformations,
                        Topology topology,
                        ModifierTypes modifierTypes,
                        SampleMetadataSchema sampleMetadataSchema,
                        AnnotationMetadataSchema annotationMetadataSchema,
                        TimeSeriesSetBuilderFactory timeSeriesSetBuilderFactory,
                        long globalPropertiesModifiedTime,
                        ExternalTables externalTables,
                        long unmarshalNanos,
                        TabularConfigFileInfos tabularConfigFileInfos,
                        boolean hasError) {
        Arguments.require
                .notNull(globalProperties)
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
                .notNull(products)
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
                .notNull(whatIfTemplates)
                .notNull(tabularConfigFileInfos);

        this.configFiles = ObjectUtils.unsafe(configFiles);
        this.globalProperties = ObjectUtils.unsafe(globalProperties);
        this.includeFiles = ObjectUtils.unsafe(includeFiles);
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
        this.products = products;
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
        this.annotationMetadataSchema = annotationMetadataSchema;
        this.whatIfTemplates = whatIfTemplates;
        this.timeSeriesSetBuilderFactory = timeSeriesSetBuilderFactory;
        // Wrapped so that areReferencedPropertiesChanged can advance it later without the field
        // itself changing.
        this.globalPropertiesModifiedTime = new AtomicLong(globalPropertiesModifiedTime);
        this.externalTables = externalTables;
        this.hasError = hasError;
        this.unmarshalNanos = unmarshalNanos;
        this.tabularConfigFileInfos = tabularConfigFileInfos;
    }

    public Properties getModuleConfigProperties() {
        return moduleConfigProperties;
    }

    /**
     * When the global-properties time still equals the stored one, it answers false at once.
     * Otherwise it compares every recorded value with the current one and returns true on the
     * first difference without advancing the time, so each later call rechecks. If all values
     * match, it stores the new time. Example: stored 100, now 120, and A still x gives stored 120
     * and false.
     */
    private boolean areReferencedPropertiesChanged() {
        final long globalPropertiesModifiedTime = GlobalProperties.getLastModifiedTime();
        if (this.globalPropertiesModifiedTime.get() == globalPropertiesModifiedTime) return false;
        for (Map.Entry<String, String> entry : globalProperties.entrySet()) {
            if (!TextUtils.equals(GlobalProperties.get(entry.getKey()), entry.getValue()))
                return true;
        }
        this.globalPropertiesModifiedTime.set(globalPropertiesModifiedTime);
        return false;
    }

    /**
     * Returns true if any include file is missing from the default active files of its type. An
     * empty set always gives false.
     */
    private boolean areIncludeFilesChanged(Config defaultConfig) {
        final ActiveConfigFiles defaultConfigFiles = defaultConfig.getDefaultConfigFiles();
        for (ConfigFile includeFile : includeFiles) {
            if (!defaultConfigFiles.getActiveConfigFiles(includeFile.getType()).contains(includeFile)) return true;
        }
        return false;
    }

    //-- Getters --------------------------------------------------------------

    public AttributeDefs getAttributeDefs() {
        return attributeDefs;
    }

    public RegionLocations getLocations() {
        return locations;
    }

    public RegionParameters getParameters() {
        return parameters;
    }

    public WhatIfTemplates getWhatIfTemplates() {
        return whatIfTemplates;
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

    public RegionProducts getProducts() {
        return products;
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

    public RegionFilters getFilters() {
        return filters;
    }

    @Deprecated
    public ParameterGroups getParameterGroups() {
        // Delegates to the parameter groups held by parameters.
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

    public AnnotationMetadataSchema getAnnotationMetadataSchema() {
        return annotationMetadataSchema;
    }

    public long getUnmarshalNanos() {
        return unmarshalNanos;
    }

    public TabularConfigFileInfos getTabularConfigFileInfos() {
        return tabularConfigFileInfos;
    }

    @Override
    public String toString() {
        // Only nine components are printed; the rest of the configuration is left out to keep the
        // text short.
        return String.format(
                "nl.ixvodex.fews.system.data.config.region.RegionConfig{"
                        + "locations=%s, locationSets=%s, parameter=%s, filters=%s, "
                        + "validationRuleSets=%s, thresholdWarningLevels=%s, "
                        + "thresholdGroups=%s, thresholdValueSets=%s, timeUnits=%s}",
                locations, locationSets, parameters, filters,
                validationRuleSets, thresholdWarningLevels,
                thresholdGroups, thresholdValueSets, timeUnits);
    }

    @Override
    public long getMemorySize() {

        // Returns 0 when this instance was already counted in the current measurement, so a config
        // shared by several owners is counted once.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0L;

        // Components are summed inside a deduplication block that closes when the try exits, so
        // objects shared between components are counted once.
        try (final UncheckedAutoCloseable closeable = MemorySizeUtils.deduplicateBlock()) {
            return clasz.getShallowMemorySize() +
                    MemorySizeUtils.sizeOf(thresholdValueSets) +
                    topology.getMemorySize() +
                    workflowDescriptors.getMemorySize() +
                    locations.getMemorySize() +
                    locationSets.getMemorySize() +
                    qualifiers.getMemorySize() +
                    qualifiers.getQualifierSetsMemorySize() +
                    parameters.getMemorySize() +
                    moduleInstanceDescriptors.getMemorySize() +
                    moduleInstanceSets.getMemorySize() +
                    locationSets.getMemorySize() +
                    sampleMetadataSchema.getMemorySize() +
                    annotationMetadataSchema.getMemorySize() +
                    flagSourceColumns.getMemorySize() +
                    filters.getMemorySize() +
                    customFlagSources.getMemorySize() +
                    flagSourceColumns.getMemorySize() +
                    products.getMemorySize() +
                    timeSeriesSetBuilderFactory.getMemorySize() +
                    MemorySizeUtils.getShallowSizeOf(includeFiles) +
                    MemorySizeUtils.getShallowSizeOf(globalProperties) +
                    tabularConfigFileInfos.getMemorySize();
        }
    }

    /**
     * ExceptionUtils.illegalStateWhen stops the call when there are no external tables. Otherwise
     * the external tables update this configuration using the given view and groups.
     */
    public void updateExternalTables(final TimeSeriesView timeSeriesView, final TimeSeriesGroups timeSeriesGroups) throws Exception {
        ExceptionUtils.illegalStateWhen(externalTables.isNone(), "externalTables.isNone()");
        externalTables.updateConfig(this, timeSeriesView, timeSeriesGroups);
    }

    /**
     * The property check runs first and may advance the stored time as a side effect. The include
     * file check follows, and finally the region selection must be the very default instance.
     */
    public boolean isDefault(Config defaultConfig) {
        if (areReferencedPropertiesChanged()) return false;
        if (areIncludeFilesChanged(defaultConfig)) return false;
        return configFiles == defaultConfig.getRegionConfigFiles().getDefaults();
    }

    /**
     * Delegates to the qualifier groups held by qualifiers.
     */
    public QualifierGroups getQualifierGroups() {
        return qualifiers.getGroups();
    }

    public TimeSeriesSetBuilderFactory getTimeSeriesSetBuilderFactory() {
        return timeSeriesSetBuilderFactory;
    }

    public boolean hasError() {
        return hasError;
    }

    @Override
    public long getIdentityKey() {
        return identityKey;
    }

    @Override
    public boolean equals(final Object obj) {
        // Reference identity only, consistent with the identity-key based hashCode.
        return this == obj;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32 bits. Example: a key of 2^32+1 gives (2^32+1) ^ 1
        // = 2^32, which the int cast truncates to 0.
        return (int) (identityKey ^ (identityKey >>> 32));
    }
}
