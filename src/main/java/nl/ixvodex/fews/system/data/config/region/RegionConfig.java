/*
 * Builds one region's in-memory configuration from a selection of region config files and then
 * hands out each parsed part through getters. The static unmarshal reads the file types in a fixed
 * order because later parts are built from earlier ones. Locations come before branches, grids and
 * polygons, and those are attached before the locations are frozen. Location sets, parameters,
 * qualifiers, time steps and module instances come before filters, validation rules, thresholds
 * and modifiers. Most absent files give an empty or NONE part, so the constructor's null checks
 * pass. After construction, unmarshal fills the non-final fields and passes the filters to the
 * builder factory, so an instance is complete only once unmarshal returns.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.CorrelationEventSetsDescriptorsComplexType;
import nl.ixvodex.fews.castor.DeprecatedThresholdsComplexType;
import nl.ixvodex.fews.castor.FiltersComplexType;
import nl.ixvodex.fews.castor.FlagConversionsDescriptorsComplexType;
import nl.ixvodex.fews.castor.HistoricalEventsComplexType;
import nl.ixvodex.fews.castor.IdMapDescriptorsComplexType;
import nl.ixvodex.fews.castor.LocationSetsComplexType;
import nl.ixvodex.fews.castor.LocationsComplexType;
import nl.ixvodex.fews.castor.ModuleInstanceSetsComplexType;
import nl.ixvodex.fews.castor.PropertiesComplexType;
import nl.ixvodex.fews.castor.RatingCurvesComplexType;
import nl.ixvodex.fews.castor.ThresholdGroupsComplexType;
import nl.ixvodex.fews.castor.ThresholdValueSetsComplexType;
import nl.ixvodex.fews.castor.ThresholdWarningLevelsComplexType;
import nl.ixvodex.fews.castor.TimeUnitsComplexType;
import nl.ixvodex.fews.castor.TransformationsComplexType;
import nl.ixvodex.fews.castor.TravelTimesDescriptorsComplexType;
import nl.ixvodex.fews.castor.ValueAttributeMapsComplexType;
import nl.ixvodex.fews.castor.WorkflowDescriptorsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.shapes.DataStoreMapLayerResources;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.plugin.common.TimeUnitConverter;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Holds every parsed part of one region's configuration. The final fields are set only by the
 * constructor. The non-final fields start at empty defaults or null, and unmarshal overwrites them
 * on the new instance right after constructing it.
 */
public class RegionConfig {
    //~ Static fields/initializers ---------------------------------------------------------------------------------------

    private static final Logger log = Logger.getLogger(RegionConfig.class);

    //~ Instance fields --------------------------------------------------------------------------------------------------

    private final RegionModuleInstanceDescriptors moduleInstanceDescriptors;
    private final ModuleInstanceSets moduleInstanceSets;
    /**
     * May be null, either because no module config properties file was selected or because that
     * file could not be read; getModuleConfigPropertyAsString checks for this.
     */
    private final Map<String, Object> moduleConfigProperties;
    private final ColdModuleInstanceStateGroups coldModuleInstanceStateGroups;
    private final WorkflowDescriptors workflowDescriptors;
    private final IdMapDescriptors idMapDescriptors;
    private final RegionLocations locations;
    private final LocationSets locationSets;
    /**
     * Built from the parameters file; an empty NONE value when that file is absent.
     */
    private final ParameterGroups parameterGroups;
    // the parameters of the groups as the region's parameter list of the chosen generation
    private RegionParameters parameters;
    /**
     * Stays null unless unmarshal assigns it, so an instance made only through the public
     * constructor returns null from getProducts.
     */
    private RegionProducts products;
    /**
     * When a parameters file exists, unmarshal stores the root node reported by the
     * RegionParameters it built, not the node it created directly, so this field and the
     * parameters' root node match at load time.
     */
    private final ParameterNode parameterRootNode;
    private final RegionQualifiers qualifiers;
    private final TimeSteps timeSteps;
    private final Filters filters;
    private final ValidationRuleSets validationRuleSets;
    private final ThresholdValueSets thresholdValueSets;
    private final HistoricalEvents historicalEvents;
    private final ThresholdWarningLevels thresholdWarningLevels;
    private final ThresholdGroups thresholdGroups;
    /**
     * Filled from the constructor argument named timeUnitConverter and returned by getTimeUnits.
     */
    private final TimeUnitConverter timeUnits;
    private final UnitConversionsDescriptors unitConversionsDescriptors;
    private final FlagConversionsDescriptors flagConversionsDescriptors;
    private final CorrelationEventsSetsDescriptors correlationEventSetsDescriptors;
    private final TravelTimesDescriptors travelTimesDescriptors;
    private final Grids grids;
    private final Polygons polygons;
    private final Branches branches;
    private final ValueAttributeMaps valueAttributeMaps;
    private final DeprecatedRatingCurves deprecatedRatingCurves;
    private final DeprecatedTransformations deprecatedTransformations;
    private final Topology topology;
    private final ModifierTypes modifierTypes;
    /**
     * Read from GlobalProperties at the very start of unmarshal, before any region file is parsed.
     */
    private long globalPropertiesModifiedTime;
    // set by unmarshal right after construction
    private AttributeDefs attributeDefs = new AttributeDefs();
    /**
     * Like the other defaults in this group, NONE keeps the getter from returning null when the
     * public constructor is used without unmarshal.
     */
    private CustomFlagSources customFlagSources = CustomFlagSources.NONE;
    private AnnotationMetadataSchema annotationMetadataSchema = AnnotationMetadataSchema.NONE;
    private SampleMetadataSchema sampleMetadataSchema = SampleMetadataSchema.NONE;
    private FlagSourceColumns flagSourceColumns = FlagSourceColumns.NONE;
    /**
     * Empty by default; unmarshal replaces it with the current-form transformations parsed from
     * the transformations file, which is separate from the deprecated transformations passed to
     * the constructor.
     */
    private Transformations transformations = new Transformations();
    /**
     * unmarshal replaces this with the factory it used while parsing, so builders handed out
     * during the load and later callers share one factory.
     */
    private TimeSeriesSetBuilderFactory timeSeriesSetBuilderFactory = new TimeSeriesSetBuilderFactory();

    //~ Methods ----------------------------------------------------------------------------------------------------------

    public static RegionConfig unmarshal(
            ConfigFileSelection<RegionConfigType> configFiles,
            SystemConfig systemConfig,
            ConfigFile locationsIconsFile,
            DataStoreMapLayerResources mapLayerResources,
            ConfigFileSelection<IconDescriptor> iconFiles,
            ConfigFileSelection<UnitConversionsDescriptor> unitConversionsDescriptorConfigFiles,
            File cacheDir) throws DataStoreException {
        // Only these two arguments are checked up front. locationsIconsFile may be null because it
        // is tested before use. mapLayerResources is dereferenced unconditionally near the end for
        // the annotation and sample schemas, so it must not be null either.
        if (configFiles == null) throw new IllegalArgumentException("configFiles == null");
        if (systemConfig == null) throw new IllegalArgumentException("systemConfig == null");

        // Taken before parsing so the stored time reflects the global properties as they were when
        // this load began.
        long globalPropertiesModifiedTime = GlobalProperties.getLastModfiedTime();
        // These locals have no initial value. Every branch inside the try assigns each of them,
        // and the catch always rethrows, so the constructor call after the try is reached only
        // with all of them set.
        Map<String, Object> moduleConfigProperties;

        RegionLocations locations;
        Branches branches;
        Grids grids;
        Polygons polygons;
        LocationSets locationSets;
        UnitConversionsDescriptors unitConversionsDescriptors;
        ParameterGroups parameterGroups;
        ParameterNode parameterNode;
        RegionParameters parameters;
        RegionQualifiers qualifiers;
        TimeSteps timeSteps;
        RegionModuleInstanceDescriptors moduleInstanceDescriptors;
        ModuleInstanceSets moduleInstanceSets;
        ColdModuleInstanceStateGroups moduleInstanceStateGroupDescriptors;
        WorkflowDescriptors workflowDescriptors;
        Topology topology;
        IdMapDescriptors idMapDescriptors;
        Filters filters;
        ValidationRuleSets validationRuleSets;
        DeprecatedRatingCurves deprecatedRatingCurves;
        DeprecatedTransformations deprecatedTransformations;
        ThresholdWarningLevels thresholdWarningLevels;
        ThresholdGroups thresholdGroups;
        ThresholdValueSets thresholdValueSets;
        FlagConversionsDescriptors flagConversionsDescriptors;
        TimeUnitConverter timeUnitConverter;
        CorrelationEventsSetsDescriptors correlationEventSetsDescriptors;
        TravelTimesDescriptors travelTimesDescriptors;
        HistoricalEvents historicalEvents;
        ValueAttributeMaps valueAttributeMaps;
        ModifierTypes modifiers;
        // Attribute definitions are filled by the parts that
        // define attributes; the locations define none.
        @SuppressWarnings("unchecked")
        final ConfigFileSelection<nl.ixvodex.fews.system.data.config.Type.Regions> regionFiles = (ConfigFileSelection) configFiles;
        // One shared instance is passed to every part that defines attributes: locations, location
        // sets, the parameter node, qualifiers, filters, validation rules and modifiers. It is
        // stored on the result and published as the last instance only after all of them have
        // added to it.
        final AttributeDefs attributeDefs = new AttributeDefs();
        final LocationRelations locationRelations = new LocationRelations();
        // Validation rule sets and modifier types each receive a builder from this factory during
        // the load, but the factory receives the region's filters only at the end of unmarshal,
        // after the RegionConfig exists.
        final TimeSeriesSetBuilderFactory timeSeriesSetBuilderFactory = new TimeSeriesSetBuilderFactory();
        // Built from the whole region file selection, before the try block, so an exception thrown
        // here is not wrapped by the ValidationException handler below.
        final CustomFlagSources customFlagSources = CustomFlagSources.create(regionFiles);
        // Needs the custom flag sources just created; the resulting columns are later passed to
        // the validation rule sets.
        final FlagSourceColumns flagSourceColumns = FlagSourceColumns.create(regionFiles, customFlagSources);
        Transformations transformations;
        try {
            // An unreadable properties file is logged and treated as absent, whereas a
            // DataStoreException from most other files below propagates to the caller and ends the
            // load.
            ConfigFile moduleConfigPropertiesFile = configFiles.get(RegionConfigType.MODULE_CONFIG_PROPERTIES);
            if (moduleConfigPropertiesFile == null) {
                moduleConfigProperties = null;
            } else {
                try {
                    final PropertiesComplexType propertiesComplexType =
                        moduleConfigPropertiesFile.unmarshal(PropertiesComplexType.class);
                    moduleConfigProperties = CastorUtils.createPropertiesFromCastor(propertiesComplexType);
                } catch (DataStoreException e) {
                    log.error("Config.Error: " + e.getMessage() + '\n' + moduleConfigPropertiesFile);
                    moduleConfigProperties = null;
                }
            }
            // Both files are unmarshalled up front because the location list is created from both
            // parsed types together.
            ConfigFile locationsConfigFile = configFiles.get(RegionConfigType.LOCATIONS);
            ConfigFile locationSetsConfigFile = configFiles.get(RegionConfigType.LOCATION_SETS);
            LocationsComplexType locationsComplexType = null;
            if (locationsConfigFile != null) {
                locationsComplexType = locationsConfigFile.unmarshal(LocationsComplexType.class);
            }
            LocationSetsComplexType locationSetsComplexType = null;
            if (locationSetsConfigFile != null) {
                locationSetsComplexType = locationSetsConfigFile.unmarshal(LocationSetsComplexType.class);
            }
            // Locations are built even when both the locations and location-set files are absent,
            // with null passed for the missing parts. The parsed location-set type is kept and
            // reused for the location sets below, so that file is unmarshalled only once.
            // held as the region's location list of the chosen generation, which looks the
            // locations up by id and index.
            final Locations locationList = ImmutableLocationList.createFromCastor(
                    locationsComplexType, locationsConfigFile,
                    locationSetsComplexType, locationSetsConfigFile, mapLayerResources, iconFiles, attributeDefs, locationRelations);
            // Copies the list into an entry set sized to the location count, adding in index
            // order.
            final nl.ixvodex.util.EntrySet<Location> locationSet = new nl.ixvodex.util.EntrySet<>(Location.clasz, locationList.size());
            for (int i = 0, n = locationList.size(); i < n; i++) locationSet.add(locationList.get(i));
            // From here on every part that refers to locations receives this RegionLocations
            // instance.
            locations = new RegionLocations(locationSet, locationRelations);
            ConfigFile branchesConfigFile = configFiles.get(RegionConfigType.BRANCHES);
            // Branches, grids and polygons are each built against the same locations; each becomes
            // an empty NONE value when its file is absent.
            if (branchesConfigFile == null) {
                branches = Branches.NONE;
            } else {
                branches = Branches.createFromCastor(locations, branchesConfigFile);
            }
            ConfigFile gridsConfigFile = configFiles.get(RegionConfigType.GRIDS);
            if (gridsConfigFile == null) {
                grids = Grids.NONE;
            } else {
                grids = Grids.createFromCastor(locations, gridsConfigFile, mapLayerResources);
            }
            ConfigFile polygonsConfigFile = configFiles.get(RegionConfigType.POLYGONS);
            if (polygonsConfigFile == null) {
                polygons = Polygons.NONE;
            } else {
                polygons = Polygons.createFromCastor(mapLayerResources, locations, polygonsConfigFile);
            }
            // branches and polygons are attached, so the locations can be frozen
            final RegionLocations frozenLocations = locations;
            // Each location is frozen with the full region locations. Any step that must still
            // attach data to locations has to run above this loop.
            frozenLocations.forEach(l -> l.freeze(frozenLocations));
            // Without a location sets file the sets are empty; otherwise they are built from the
            // already parsed type, against the frozen locations and the shared attribute
            // definitions.
            if (locationSetsConfigFile == null) {
                locationSets = new LocationSets();
            } else {
                locationSets =
                    LocationSets.createLocationSets(locationSetsComplexType, attributeDefs, locations, locationSetsConfigFile);
            }
            // Unit conversions are read before parameters because ParameterGroups is constructed
            // with them.
            ConfigFile unitConversionsFile = configFiles.get(RegionConfigType.UNIT_CONVERSIONS_DESCRIPTORS);
            if (unitConversionsFile == null) {
                unitConversionsDescriptors = new UnitConversionsDescriptors();
            } else {
                unitConversionsDescriptors = UnitConversionsDescriptors.createFromCastor(unitConversionsFile);
            }
            ConfigFile parametersConfigFile = configFiles.get(RegionConfigType.PARAMETERS);
            // Without a parameters file everything parameter-related is an empty placeholder: an
            // empty entry set, NONE groups, NONE node and a RegionParameters built from those.
            if (parametersConfigFile == null) {
                parameterGroups = ParameterGroups.NONE;
                parameterNode = ParameterNode.NONE;
                parameters = new RegionParameters(new nl.ixvodex.util.EntrySet<>(Parameter.clasz), Parameters.NONE, parameterGroups,
                        ParameterNodes.NONE, parameterNode, null, null, null, Parameter.NONE, Parameter.NONE, Parameter.NONE, null);
            } else {
                parameterGroups =
                    new ParameterGroups(parametersConfigFile, unitConversionsDescriptors, unitConversionsDescriptorConfigFiles);
                // the node tree of the chosen generation. A parameterGroups file, a parameters
                // file without root node, or one that cannot be read gives one root node that holds
                // all parameters.
                final Parameters allParameters = parameterGroups.getParameters();
                final nl.ixvodex.util.EntrySet<Parameter> parameterSet = parameterGroups.getParameterSet();
                nl.ixvodex.fews.castor.ParameterNodeComplexType rootNodeType = null;
                try {
                    // Only the root element name decides the file form. A root named
                    // parameterGroups leaves rootNodeType null. Any other root is parsed as a
                    // parameters document and its root node is taken. Any exception on this path
                    // is logged and also leaves rootNodeType null.
                    final String rootElementName = parametersConfigFile.getStorage().getConfigFileUnmarshaller().getRootElementName(parametersConfigFile);
                    if (!rootElementName.equals("parameterGroups"))
                        rootNodeType = parametersConfigFile.unmarshal(nl.ixvodex.fews.castor.ParametersComplexType.class).getParameterRootNode();
                } catch (Exception e) {
                    log.error("Config.Error: cannot load parameterGroups" + ExceptionUtils.getMessage(e) + '\n' + parametersConfigFile, e);
                }
                // Creates the node tree from the parameter set, using a fresh map; this node is
                // passed to RegionParameters and then replaced below.
                parameterNode = ParameterNode.create(parametersConfigFile, rootNodeType, attributeDefs, parameterSet, null, null,
                        new java.util.HashMap<>(), null);
                // Without a configured root node the region parameters make one root node that
                // holds all parameters.
                parameters = new RegionParameters(parameterSet, allParameters, parameterGroups, ParameterNodes.NONE, parameterNode,
                        parameterGroups.getDisplayUnitConversions(), parameterGroups.getConfigUnitConversions(),
                        parameterGroups.getRatingCurveParameters(), Parameter.NONE, Parameter.NONE, Parameter.NONE, null);
                // Replaces the directly created node with the one RegionParameters exposes, so the
                // config's root node and getParameters().getRootNode() are the same object at load
                // time.
                parameterNode = parameters.getRootNode();
            }
            ConfigFile qualifiersConfigFile = configFiles.get(RegionConfigType.QUALIFIERS);
            // The qualifiers file only decides between empty qualifiers and create. create itself
            // receives the whole region file selection, the map layer defaults and a fresh
            // builder.
            if (qualifiersConfigFile == null) {
                qualifiers = new RegionQualifiers();
            } else {
                // the qualifiers of the chosen generation; csv files are looked up among the
                // map layer files.
                qualifiers = RegionQualifiers.create(attributeDefs, regionFiles, null,
                        (ConfigFileSelection) mapLayerResources.getMapLayerFiles().getDefaults(),
                        TabularConfigFileInfo.clasz.newArrayBuilder());
            }
            // Time steps are needed later by workflows, filters, validation rules, threshold value
            // sets, modifiers and products.
            ConfigFile timeStepsConfigFile = configFiles.get(RegionConfigType.TIME_STEPS);
            if (timeStepsConfigFile == null) {
                timeSteps = TimeSteps.NONE;
            } else {
                timeSteps = new TimeSteps(timeStepsConfigFile);
            }
            ConfigFile moduleInstanceDescriptorsConfigFile =
                configFiles.get(RegionConfigType.MODULE_INSTANCE_DESCRIPTORS);
            // held as the region's module instance list of the chosen generation; without a
            // descriptors file it is empty.
            nl.ixvodex.util.EntrySet<ModuleInstanceDescriptor> moduleInstanceDescriptorSet = new nl.ixvodex.util.EntrySet<>(ModuleInstanceDescriptor.clasz);
            // The descriptors stay empty unless the file exists and create returns an
            // ImmutableModuleInstanceList; any other result type leaves the entry set empty.
            if (moduleInstanceDescriptorsConfigFile != null) {
                final ModuleInstanceDescriptors moduleInstanceDescriptorList = ImmutableModuleInstanceList.create(configFiles,
                        systemConfig.getModuleDescriptors());
                if (moduleInstanceDescriptorList instanceof ImmutableModuleInstanceList)
                    moduleInstanceDescriptorSet = ((ImmutableModuleInstanceList) moduleInstanceDescriptorList).getDescriptorSet();
            }
            moduleInstanceDescriptors = new RegionModuleInstanceDescriptors(moduleInstanceDescriptorSet);
            // Module instance sets resolve against the descriptors wrapped just above, so this
            // step must follow them.
            ConfigFile moduleInstanceSetsConfigFile = configFiles.get(RegionConfigType.MODULE_INSTANCE_SETS);
            if (moduleInstanceSetsConfigFile == null) {
                moduleInstanceSets = new ModuleInstanceSets();
            } else {
                final ModuleInstanceSetsComplexType castor =
                    moduleInstanceSetsConfigFile.unmarshal(ModuleInstanceSetsComplexType.class);
                moduleInstanceSets =
                    ModuleInstanceSets.createModuleInstanceSets(castor, moduleInstanceDescriptors,
                            moduleInstanceSetsConfigFile);
            }
            ConfigFile moduleInstanceStateGroupDescriptorsConfigFile =
                configFiles.get(RegionConfigType.COLD_MODULE_INSTANCE_STATE_GROUPS);
            if (moduleInstanceStateGroupDescriptorsConfigFile == null) {
                moduleInstanceStateGroupDescriptors = new ColdModuleInstanceStateGroups();
            } else {
                moduleInstanceStateGroupDescriptors =
                    new ColdModuleInstanceStateGroups(moduleInstanceStateGroupDescriptorsConfigFile);
            }
            // Workflow descriptors are built with the time steps, so they follow the time steps
            // step.
            ConfigFile workflowConfigFile = configFiles.get(RegionConfigType.WORKFLOW_DESCRIPTORS);
            if (workflowConfigFile == null) {
                workflowDescriptors = new WorkflowDescriptors();
            } else {
                WorkflowDescriptorsComplexType castor =
                    workflowConfigFile.unmarshal(WorkflowDescriptorsComplexType.class);
                workflowDescriptors =
                    WorkflowDescriptors.createFromCastor(castor, timeSteps, workflowConfigFile);
            }
            ConfigFile topologyConfigFile = configFiles.get(RegionConfigType.TOPOLOGY);

            // Called even when no topology file is selected, so createFromCastor receives a
            // possibly null file; it takes the workflows, which must already exist.
            topology = Topology.createFromCastor(topologyConfigFile, workflowDescriptors);

            ConfigFile idMapFile = configFiles.get(RegionConfigType.ID_MAP_DESCRIPTORS);
            if (idMapFile == null) {
                idMapDescriptors = new IdMapDescriptors();
            } else {
                IdMapDescriptorsComplexType castor = idMapFile.unmarshal(IdMapDescriptorsComplexType.class);
                idMapDescriptors = IdMapDescriptors.createFromCastor(castor, idMapFile);
            }
            ConfigFile filtersConfigFile = configFiles.get(RegionConfigType.FILTERS);
            // Filters reference location sets, parameters, qualifiers, locations, time steps and
            // module instances, which is why they are built after all of those. validate then runs
            // on the new filters before any later step uses them.
            if (filtersConfigFile == null) {
                filters = Filters.NONE;
            } else {
                FiltersComplexType castorFilters = filtersConfigFile.unmarshal(FiltersComplexType.class);
                filters = Filters.createFiltersFromCastor(castorFilters, attributeDefs, locationSets, parameterGroups.getParameters(),
                        qualifiers, locations, timeSteps, moduleInstanceDescriptors, moduleInstanceSets,
                        filtersConfigFile);
                filters.validate(filtersConfigFile);
            }
            ConfigFile validationRuleSetsConfigFile = configFiles.get(RegionConfigType.VALIDATION_RULE_SETS);
            if (validationRuleSetsConfigFile == null) {
                validationRuleSets = ValidationRuleSets.NONE;
            } else {
                // The validation rule sets get a new builder from the shared factory, plus the
                // flag source columns created before the try.
                validationRuleSets =
                    new ValidationRuleSets(validationRuleSetsConfigFile, locations, locationSets,
                            moduleInstanceDescriptors, moduleInstanceSets, parameters, qualifiers,
                            timeSteps, attributeDefs, flagSourceColumns, timeSeriesSetBuilderFactory.create());
            }
            // rating curves are needed by the threshold value sets below
            ConfigFile ratingCurvesConfigFile = configFiles.get(RegionConfigType.RATING_CURVES);
            // The rating curves file is used here only when it is in the deprecated form.
            // Otherwise, including when no file is selected, an empty DeprecatedRatingCurves is
            // used and the file is not read at this point.
            if (ratingCurvesConfigFile != null &&
                DeprecatedRatingCurves.isDeprecatedRatingCurveFile(ratingCurvesConfigFile)) {
                RatingCurvesComplexType castor = ratingCurvesConfigFile.unmarshal(RatingCurvesComplexType.class);
                deprecatedRatingCurves = DeprecatedRatingCurves.createFromCastor(castor, locations, ratingCurvesConfigFile);
            } else {
                deprecatedRatingCurves = new DeprecatedRatingCurves();
            }
            ConfigFile transformationsConfigFile = configFiles.get(RegionConfigType.TRANSFORMATIONS);
            if (transformationsConfigFile == null) {
                deprecatedTransformations = new DeprecatedTransformations();
            } else {
                TransformationsComplexType castor =
                    transformationsConfigFile.unmarshal(TransformationsComplexType.class);
                deprecatedTransformations =
                    DeprecatedTransformations
                    .createFromCastor(castor, transformationsConfigFile);
            }
            // The same transformations file is unmarshalled a second time, here into the current
            // Transformations form, so one file produces both the deprecated and the current
            // object.
            transformations = transformationsConfigFile == null ? new Transformations()
                    : Transformations.createFromCastor(transformationsConfigFile.unmarshal(TransformationsComplexType.class), transformationsConfigFile);

            ConfigFile thresholdWarningLevelsConfigFile = configFiles.get(RegionConfigType.THRESHOLD_WARNING_LEVELS);
            if (thresholdWarningLevelsConfigFile == null) {
                // Without a warning levels file, levels are generated from the icon files. Both
                // paths use iconFiles, so it is needed here in either case.
                thresholdWarningLevels = ThresholdWarningLevels.generateWarningLevels(iconFiles);
            } else {
                final ThresholdWarningLevelsComplexType castor =
                    thresholdWarningLevelsConfigFile.unmarshal(ThresholdWarningLevelsComplexType.class);
                thresholdWarningLevels = ThresholdWarningLevels.createFromCastor(castor, iconFiles);
            }

            ConfigFile thresholdsConfigFile = configFiles.get(RegionConfigType.THRESHOLDS);
            if (thresholdsConfigFile == null) {
                thresholdGroups = ThresholdGroups.NONE;
            } else {
                String xmlText = thresholdsConfigFile.getText();
                // Decides the thresholds file form by its raw text with all whitespace removed.
                // For example, the text "<\n  thresholdGroups>" becomes "<thresholdGroups>" and
                // matches, so it is parsed as threshold groups. Text without that tag is parsed as
                // deprecated thresholds.
                final boolean thresholdGroupsConfigured = xmlText.replaceAll("\\s+", "").contains("<thresholdGroups");
                if (thresholdGroupsConfigured) {
                    final ThresholdGroupsComplexType thresholdGroupsComplexType =
                        thresholdsConfigFile.unmarshal(ThresholdGroupsComplexType.class);
                    // Both forms are turned into threshold groups against the warning levels,
                    // which is why warning levels are read first.
                    thresholdGroups = ThresholdGroups.createFromCastor(thresholdGroupsComplexType, thresholdWarningLevels);
                } else {
                    final DeprecatedThresholdsComplexType deprecatedThresholds =
                        thresholdsConfigFile.unmarshal(DeprecatedThresholdsComplexType.class);
                    thresholdGroups = ThresholdGroups.createFromCastor(deprecatedThresholds, thresholdWarningLevels);
                }
            }
            ConfigFile thresholdValueSetsConfigFile = configFiles.get(RegionConfigType.THRESHOLDS_VALUE_SETS);
            if (thresholdValueSetsConfigFile == null) {
                thresholdValueSets = new ThresholdValueSets();
            } else {
                ThresholdValueSetsComplexType castor =
                    thresholdValueSetsConfigFile.unmarshal(ThresholdValueSetsComplexType.class);
                // The value sets refer to nearly every earlier part, including the threshold
                // groups and the deprecated rating curves, so this step must stay after both.
                thresholdValueSets = ThresholdValueSets.createFromCastor(castor,
                        locations,
                        locationSets,
                        moduleInstanceDescriptors,
                        moduleInstanceSets,
                        parameterGroups.getParameters(),
                        qualifiers,
                        timeSteps,
                        thresholdGroups,
                        deprecatedRatingCurves,
                        thresholdValueSetsConfigFile);
            }
            ConfigFile flagConversionsFile = configFiles.get(RegionConfigType.FLAG_CONVERSIONS_DESCRIPTORS);
            if (flagConversionsFile == null) {
                flagConversionsDescriptors = new FlagConversionsDescriptors();
            } else {
                FlagConversionsDescriptorsComplexType castor =
                    flagConversionsFile.unmarshal(FlagConversionsDescriptorsComplexType.class);
                flagConversionsDescriptors = FlagConversionsDescriptors.createFromCastor(castor, flagConversionsFile);
            }
            ConfigFile timeUnitConverterFile = configFiles.get(RegionConfigType.TIME_UNITS_CONVERSIONS);
            // Without a time units file, a default TimeUnitConverter is constructed.
            if (timeUnitConverterFile == null) {
                timeUnitConverter = new TimeUnitConverter();
            } else {
                TimeUnitsComplexType castor = timeUnitConverterFile.unmarshal(TimeUnitsComplexType.class);
                timeUnitConverter = TimeUnitConverter.creatFromCastor(castor);
            }
            ConfigFile correlationEventSetsFile =
                configFiles.get(RegionConfigType.CORRELATION_EVENT_SETS_DESCRIPTORS);
            if (correlationEventSetsFile == null) {
                correlationEventSetsDescriptors = new CorrelationEventsSetsDescriptors();
            } else {
                final CorrelationEventSetsDescriptorsComplexType castor =
                    correlationEventSetsFile.unmarshal(CorrelationEventSetsDescriptorsComplexType.class);
                correlationEventSetsDescriptors =
                    CorrelationEventsSetsDescriptors.createFromCastor(castor, correlationEventSetsFile);
            }
            ConfigFile travelTimesFile = configFiles.get(RegionConfigType.TRAVEL_TIMES_DESCRIPTORS);
            if (travelTimesFile == null) {
                travelTimesDescriptors = new TravelTimesDescriptors();
            } else {
                TravelTimesDescriptorsComplexType castor =
                    travelTimesFile.unmarshal(TravelTimesDescriptorsComplexType.class);
                travelTimesDescriptors = TravelTimesDescriptors.createFromCastor(castor, travelTimesFile);
            }
            List<ConfigFile> historicalEventsFiles =  new ArrayList<ConfigFile>();
            StringBuilder historicalEventFileIds = new StringBuilder(16);
            // Starting at Long.MIN_VALUE means the first matching file's modification time always
            // replaces it.
            long historicalEventFilesLastModified = Long.MIN_VALUE;
            // Every file in the selection whose name starts with the historical events id is
            // collected, not just one. The loop keeps the newest modification time and joins the
            // short URLs with '#'. For example, files with short URLs a and b and times 100 and
            // 250 give the key "a#b" and the time 250.
            for(int i = 0, n = configFiles.size(); i < n; i++) {
                ConfigFile configFile = configFiles.get(i);
                if (configFile.getName().startsWith(RegionConfigType.HISTORICAL_EVENTS.getId())) {
                    historicalEventsFiles.add(configFile);
                    if (configFile.getModifiedTime() > historicalEventFilesLastModified) historicalEventFilesLastModified = configFile.getModifiedTime();
                    if (historicalEventFileIds.length() > 0) historicalEventFileIds.append('#');
                    historicalEventFileIds.append(configFile.getShortUrl());
                }
            }
            if (historicalEventsFiles.isEmpty()) {
                historicalEvents = new HistoricalEvents();
            } else {
                // The cache file has a fixed name in cacheDir and is looked up with the joined
                // file ids and the newest modification time. A null result means the events are
                // parsed from the files instead.
                File cacheFile = new File(cacheDir, "historicalEventsCache.cbin");
                historicalEvents =
                    HistoricalEvents
                    .createFromCacheFile(cacheFile, historicalEventFileIds.toString(),
                            historicalEventFilesLastModified);
                if (historicalEvents == null) {
                    List<HistoricalEvent> events = new ArrayList<HistoricalEvent>(historicalEventsFiles.size());
                    for(int i = 0, n = historicalEventsFiles.size(); i < n; i++) {
                        ConfigFile historicalEventsFile = historicalEventsFiles.get(i);
                        // unmarshal is outside the inner try, so a file that cannot be
                        // unmarshalled ends the load. Only failures in creating events from the
                        // parsed content are logged and skipped.
                        HistoricalEventsComplexType castor =
                            historicalEventsFile.unmarshal(HistoricalEventsComplexType.class);
                        try {
                            HistoricalEvent.createFromCastor(castor, events);
                        } catch (Exception e) {
                            // found something in a historical event file that cannot be imported.
                            log.error("Config.Error:Historical events " +
                                      ExceptionUtils.getMessage(e) + '\n' + historicalEventsFile, e);
                        }
                    }
                    // Writes the cache with the same key and time used for the lookup, so a later
                    // load with the same files can take the cached events.
                    historicalEvents = new HistoricalEvents(events);
                    historicalEvents.writeCacheFile(cacheFile, historicalEventFileIds.toString(),
                            historicalEventFilesLastModified);
                }
            }
            ConfigFile valueAttributeMapsFile = configFiles.get(RegionConfigType.VALUE_ATTRIBUTE_MAPS);
            if (valueAttributeMapsFile == null) {
                valueAttributeMaps = new ValueAttributeMaps();
            } else {
                ValueAttributeMapsComplexType castor =
                    valueAttributeMapsFile.unmarshal(ValueAttributeMapsComplexType.class);
                // Value attribute maps depend on no other region part.
                valueAttributeMaps = ValueAttributeMaps.createFromCastor(castor);
            }
            ConfigFile modifiersConfigFile = configFiles.get(RegionConfigType.MODIFIER_TYPES);
            if (modifiersConfigFile == null) {
                modifiers = ModifierTypes.NONE;
            } else {
                // A modifier types file that fails to import does not end the load. The failure is
                // logged and the rest of the config is still built.
                // create logs what cannot be imported and then gives NONE, so partially
                // imported modifiers are never used.
                modifiers = ModifierTypes.create(regionFiles, attributeDefs, locations, locationSets,
                        parameterGroups.getParameters(), qualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                        timeSteps, timeSeriesSetBuilderFactory.create());
            }
        } catch (ValidationException e) {
            // Only ValidationException is wrapped here; DataStoreException and unchecked
            // exceptions from the steps above propagate unchanged.
            throw new DataStoreException(e);
        }

        // construct config with imported data items
        RegionConfig res = new RegionConfig(moduleConfigProperties, moduleInstanceDescriptors, moduleInstanceSets,
                moduleInstanceStateGroupDescriptors, workflowDescriptors, idMapDescriptors, locations, locationSets,
                parameterGroups, parameterNode, qualifiers, timeSteps, filters, validationRuleSets,
                thresholdWarningLevels, thresholdGroups, thresholdValueSets, unitConversionsDescriptors,
                flagConversionsDescriptors, timeUnitConverter, correlationEventSetsDescriptors,
                travelTimesDescriptors, historicalEvents, grids, polygons, branches, valueAttributeMaps,
                deprecatedRatingCurves, deprecatedTransformations, topology, modifiers, globalPropertiesModifiedTime);

        // Icons are optional and are applied after construction to the same locations and location
        // sets the config holds.
        if (locationsIconsFile != null) {
            LocationIcons.unmarshal(locationsIconsFile, locations, locationSets, new nl.ixvodex.fews.system.data.config.Icons((ConfigFileSelection) iconFiles, null));
        }
        // These fields are assigned after construction. products is built with the parameters, so
        // the parameters must exist first.
        res.parameters = parameters;
        res.products = RegionProducts.create(regionFiles, locationSets, parameters, qualifiers, moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps);
        res.attributeDefs = attributeDefs;
        // Publishes this load's attribute definitions as the static last instance, so each
        // successful unmarshal replaces whatever an earlier load set.
        AttributeDefs.setLastInstance(attributeDefs);
        res.customFlagSources = customFlagSources;
        // (used by annotationsdisplay): the properties of annotations; csv files are looked up
        // among the map layer files
        res.annotationMetadataSchema = AnnotationMetadataSchema.create(regionFiles,
                (ConfigFileSelection) mapLayerResources.getMapLayerFiles().getDefaults());
        // (used by the samples display): the properties of samples, as the annotations'
        res.sampleMetadataSchema = SampleMetadataSchema.create(regionFiles,
                (ConfigFileSelection) mapLayerResources.getMapLayerFiles().getDefaults());
        res.flagSourceColumns = flagSourceColumns;
        res.transformations = transformations;
        res.timeSeriesSetBuilderFactory = timeSeriesSetBuilderFactory;
        // The factory gets the filters only now, from the finished config; until this line runs it
        // has no filters.
        timeSeriesSetBuilderFactory.setFilters(res.filters);

        return res;
    }

    /**
     * Rejects null for every part except moduleConfigProperties. parameters and products stay
     * null, and the other non-final fields keep their empty defaults unless unmarshal sets them
     * afterwards.
     */
    public RegionConfig(Map<String, Object> moduleConfigProperties,
                        RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                        ModuleInstanceSets moduleInstanceSets,
                        ColdModuleInstanceStateGroups coldModuleInstanceStateGroupDescriptors,
                        WorkflowDescriptors workflowDescriptors,
                        IdMapDescriptors idMapDescriptors,
                        RegionLocations locations,
                        LocationSets locationSets,
                        ParameterGroups parameterGroups,
                        ParameterNode parameterRootNode,
                        RegionQualifiers qualifiers,
                        TimeSteps timeSteps,
                        Filters filters,
                        ValidationRuleSets validationRuleSets,
                        ThresholdWarningLevels thresholdWarningLevels,
                        ThresholdGroups thresholdGroups,
                        ThresholdValueSets thresholdValueSets,
                        UnitConversionsDescriptors unitConversionsDescriptors,
                        FlagConversionsDescriptors flagConversionsDescriptors,
                        TimeUnitConverter timeUnitConverter,
                        CorrelationEventsSetsDescriptors correlationEventsSetsDescriptors,
                        TravelTimesDescriptors travelTimesDescriptors,
                        HistoricalEvents historicalEvents,
                        Grids grids,
                        Polygons polygons,
                        Branches branches, ValueAttributeMaps valueAttributeMaps, DeprecatedRatingCurves ratingCurves,
                        DeprecatedTransformations transformations, Topology topology, ModifierTypes modifierTypes,
                        long globalPropertiesModifiedTime) {
        if (moduleInstanceDescriptors == null) throw new IllegalArgumentException("moduleInstanceDescriptors == null");
        if (moduleInstanceSets == null) throw new IllegalArgumentException("moduleInstanceSets == null");
        if (coldModuleInstanceStateGroupDescriptors == null)
            throw new IllegalArgumentException("moduleInstanceStateGroupDescriptors == null");
        if (workflowDescriptors == null) throw new IllegalArgumentException("workflowDescriptors == null");
        if (idMapDescriptors == null) throw new IllegalArgumentException("idMapDescriptors == null");
        if (locations == null) throw new IllegalArgumentException("locations == null");
        if (locationSets == null) throw new IllegalArgumentException("locationSets == null");
        if (parameterGroups == null) throw new IllegalArgumentException("parameterGroups == null");
        if (parameterRootNode == null) throw new IllegalArgumentException("parameterRootNode == null");
        if (qualifiers == null) throw new IllegalArgumentException("qualifiers == null");
        if (timeSteps == null) throw new IllegalArgumentException("timeSteps == null");
        if (filters == null) throw new IllegalArgumentException("filters == null");
        if (validationRuleSets == null) throw new IllegalArgumentException("validationRuleSets == null");
        if (thresholdWarningLevels == null) throw new IllegalArgumentException("thresholdWarningLevels == null");
        if (thresholdGroups == null) throw new IllegalArgumentException("thresholdGroups == null");
        if (thresholdValueSets == null) throw new IllegalArgumentException("thresholdValueSets == null");
        if (unitConversionsDescriptors == null) throw new IllegalArgumentException("unitConversionsDescriptors == null");
        if (flagConversionsDescriptors == null) throw new IllegalArgumentException("flagConversionsDescriptors == null");
        if (timeUnitConverter == null) throw new IllegalArgumentException("eaTimeUnitConverter == null");
        if (correlationEventsSetsDescriptors == null)
            throw new IllegalArgumentException("correlationEventSetsDescriptors == null");
        if (travelTimesDescriptors == null) throw new IllegalArgumentException("'travelTimesDescriptors == null");
        if (historicalEvents == null) throw new IllegalArgumentException("historicalEvents == null");
        if (grids == null) throw new IllegalArgumentException("grids == null");
        if (polygons == null) throw new IllegalArgumentException("polygons == null");
        if (branches == null) throw new IllegalArgumentException("branches == null");
        if (valueAttributeMaps == null) throw new IllegalArgumentException("valueAttributeMaps == null");
        if (ratingCurves == null) throw new IllegalArgumentException("ratingCurves  == null");
        if (transformations == null) throw new IllegalArgumentException("transformations  == null");
        if (topology == null) throw new IllegalArgumentException("Topology == null");
        if (modifierTypes == null) throw new IllegalArgumentException("timeSeriesModifiers == null");

        this.moduleConfigProperties = moduleConfigProperties;
        this.moduleInstanceDescriptors = moduleInstanceDescriptors;
        this.moduleInstanceSets = moduleInstanceSets;
        this.coldModuleInstanceStateGroups = coldModuleInstanceStateGroupDescriptors;
        this.workflowDescriptors = workflowDescriptors;
        this.idMapDescriptors = idMapDescriptors;
        this.locations = locations;
        this.locationSets = locationSets;
        this.parameterGroups = parameterGroups;
        this.parameterRootNode = parameterRootNode;
        this.qualifiers = qualifiers;
        this.timeSteps = timeSteps;
        this.filters = filters;
        this.validationRuleSets = validationRuleSets;
        this.thresholdWarningLevels = thresholdWarningLevels;
        this.thresholdGroups = thresholdGroups;
        this.thresholdValueSets = thresholdValueSets;
        this.unitConversionsDescriptors = unitConversionsDescriptors;
        this.flagConversionsDescriptors = flagConversionsDescriptors;
        // The constructor argument is kept under the field name timeUnits.
        this.timeUnits = timeUnitConverter;
        this.correlationEventSetsDescriptors = correlationEventsSetsDescriptors;
        this.travelTimesDescriptors = travelTimesDescriptors;
        this.historicalEvents = historicalEvents;
        this.grids = grids;
        this.polygons = polygons;
        this.branches = branches;
        this.valueAttributeMaps = valueAttributeMaps;
        this.deprecatedRatingCurves = ratingCurves;
        this.deprecatedTransformations = transformations;
        this.topology = topology;
        this.modifierTypes = modifierTypes;
        this.globalPropertiesModifiedTime = globalPropertiesModifiedTime;
    }

    /**
     * Returns the value's toString, or null when there is no properties map or no entry for the
     * key. For example, an Integer value 5 gives "5".
     */
    public String getModuleConfigPropertyAsString(final String key) {
        if (moduleConfigProperties == null) return null;
        Object res = moduleConfigProperties.get(key);
        if (res == null) return null;
        return res.toString();
    }

    /**
     * Holds the global properties time captured when unmarshal began, or whatever value was passed
     * to the constructor.
     */
    public long getGlobalPropertiesModifiedTime() {
        return globalPropertiesModifiedTime;
    }

    public RegionLocations getLocations() {
        return locations;
    }

    public ParameterGroups getParameterGroups() {
        return parameterGroups;
    }

    /**
     * When loaded from a parameters file, this is the same node RegionParameters reported at load
     * time.
     */
    public ParameterNode getParameterRootNode() {
        return parameterRootNode;
    }

    /**
     * Null unless the instance came from unmarshal.
     */
    public RegionParameters getParameters() {
        return parameters;
    }

    /**
     * Null unless the instance came from unmarshal.
     */
    public RegionProducts getProducts() {
        return products;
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

    public TimeSteps getTimeSteps() {
        return timeSteps;
    }

    public RegionModuleInstanceDescriptors getModuleInstanceDescriptors() {
        return moduleInstanceDescriptors;
    }

    public ModuleInstanceSets getModuleInstanceSets() {
        return moduleInstanceSets;
    }

    public ColdModuleInstanceStateGroups getColdModuleInstanceStateGroups() {
        return coldModuleInstanceStateGroups;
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

    public HistoricalEvents getHistoricalEvents() {
        return historicalEvents;
    }

    public LocationSets getLocationSets() {
        return locationSets;
    }

    /**
     * This getter checks for null before returning, unlike the others, and throws
     * IllegalStateException in that case.
     */
    public Filters getFilters() {
        if (filters == null)
            throw new IllegalStateException("Config.skipNoneExistingFiles is enabled, Filter config file not available");
        return filters;
    }

    public WorkflowDescriptors getWorkflowDescriptors() {
        return workflowDescriptors;
    }

    public IdMapDescriptors getIdMapDescriptors() {
        return idMapDescriptors;
    }

    public TimeUnitConverter getTimeUnits() {
        return timeUnits;
    }

    public CorrelationEventsSetsDescriptors getCorrelationEventSetsDescriptors() {
        return correlationEventSetsDescriptors;
    }

    public UnitConversionsDescriptors getUnitConversionsDescriptors() {
        return unitConversionsDescriptors;
    }

    public FlagConversionsDescriptors getFlagConversionsDescriptors() {
        return flagConversionsDescriptors;
    }

    public TravelTimesDescriptors getTravelTimesDescriptors() {
        return travelTimesDescriptors;
    }

    public Grids getGrids() {
        return grids;
    }

    public Polygons getPolygons() {
        return polygons;
    }

    public Branches getBranches() {
        return branches;
    }

    public ValueAttributeMaps getValueAttributeMaps() {
        return valueAttributeMaps;
    }

    public DeprecatedRatingCurves getDeprecatedRatingCurves() {
        return deprecatedRatingCurves;
    }

    /**
     * An empty AttributeDefs unless unmarshal replaced it with the instance shared by all parts
     * during the load.
     */
    public AttributeDefs getAttributeDefs() {
        return attributeDefs;
    }

    public AnnotationMetadataSchema getAnnotationMetadataSchema() {
        return annotationMetadataSchema;
    }

    public SampleMetadataSchema getSampleMetadataSchema() {
        return sampleMetadataSchema;
    }

    public CustomFlagSources getCustomFlagSources() {
        return customFlagSources;
    }

    public FlagSourceColumns getFlagSourceColumns() {
        return flagSourceColumns;
    }

    /**
     * The current-form transformations; the deprecated form parsed from the same file is returned
     * by getDeprecatedTransformations.
     */
    public Transformations getTransformations() {
        return transformations;
    }

    public TimeSeriesSetBuilderFactory getTimeSeriesSetBuilderFactory() {
        return timeSeriesSetBuilderFactory;
    }

    public DeprecatedTransformations getDeprecatedTransformations() {
        return deprecatedTransformations;
    }

    /**
     * Includes only a subset of the parts, each rendered by its own toString.
     */
    @Override public String toString() {
        return "nl.ixvodex.fews.system.data.config.region.RegionConfig{" +
               "locations=" + locations +
               ", locationSets=" + locationSets +
               ", parameterGroups=" + parameterGroups +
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
               ", branches=" + branches +
               '}';
    }
}
