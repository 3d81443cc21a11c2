/*
 * Scans a workflow's XML file and the module config files its activities name, without loading
 * them into full objects, to find which module instances, time series sets, locations, rating
 * curves and module parameter files the workflow involves. Every public query goes through
 * getScanResult, which checks that the descriptors belong to the given region config and then
 * returns a cached ScanResult or builds one. Building starts at parseWorkflowFile, which reads
 * activities, recurses into nested workflows once each, and hands each module config file to
 * parseModuleConfigFile. That method fills maps and sets shared across the whole scan, which are
 * finally turned into arrays and cached under region config, properties, workflow and module
 * instances.
 */
package nl.ixvodex.fews.system.data.config;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceSet;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.QualifierSetId;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static javax.xml.stream.XMLStreamConstants.END_DOCUMENT;
import static javax.xml.stream.XMLStreamConstants.END_ELEMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

/**
 * As a MemorySizeProvider it reports only its own shallow size; each cached ScanResult reports its
 * own size to the cache when it is stored.
 */
public class ModuleConfigQuickScanner implements MemorySizeProvider
{
    /**
     * Gives getMemorySize the shallow size of this class.
     */
    public static final Clasz<ModuleConfigQuickScanner> clasz = Clasz.get(ModuleConfigQuickScanner.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * One instance serves every scan by this scanner: parseModuleConfigFile switches its mode on
     * entering and leaving a generalAdapterRun element, and getLocationSet reports each unknown
     * location set id to it together with the file name.
     */
    private MissingLocationSetsLogger missingLocationSetsLogger = new MissingLocationSetsLogger();

    /**
     * Global properties are not in this key, which is why getScanResult clears the whole cache
     * when their modified time changes; entries are stored with the size from
     * ScanResult.getMemorySize.
     */
    private final Cache<QuadKey<RegionConfig, Properties, WorkflowDescriptor, ModuleInstanceDescriptors>, ScanResult> persistentCache;
    /**
     * Starts at Long.MIN_VALUE, so unless GlobalProperties reports that same value the first scan
     * clears the still empty cache and records the current time.
     */
    private final AtomicLong globalPropertiesModifiedTime = new AtomicLong(Long.MIN_VALUE);

    /**
     * Supplies the workflow files by id, the active module config files and module parameter
     * files, and the cache listener switch that some queries turn off while scanning.
     */
    private final Config config;

    /**
     * Only registers a new cache; no file is read until the first query.
     */
    public ModuleConfigQuickScanner(Config config, Caches caches) {
        this.config = config;
        this.persistentCache = caches.add();
    }

    /**
     * Makes the next query of every key rescan; the recorded global properties time is left as it
     * is.
     */
    public void clearCache() {
        persistentCache.clear();
    }

    /**
     * Gathers locations from every scanned time series set that passes a filter built from the
     * given locations, then adds attribute locations from export activities. The qualifiers set is
     * handed to each TimeSeriesLocations.getLocations call and emptied only when a key's location
     * relation differs from the previous key's, so consecutive keys with the same relation share
     * it. A HashSet removes locations found through several keys.
     */
    public Locations getLocations(Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors, RegionConfig regionConfig, Locations locations, Period timeSpan) throws DataStoreException {
        final ScanResult scanResult;
        try {
            // Any failure while scanning, checked or not, is rethrown as a DataStoreException.
            scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
        } catch (Exception e) {
            throw new DataStoreException(e);
        }

        TimeSeriesFilter wildCardFilter = new TimeSeriesFilter(locations);
        Set<Location> matchingLocations = new HashSet<>();
        // Keys and locations are index aligned: timeSeriesLocations[i] holds the locations of
        // keys[i].
        final TimeSeriesSetKey[] keys = scanResult.timeSeriesKeys;
        final TimeSeriesLocations[] timeSeriesLocations = scanResult.timeSeriesLocations;
        Set<Qualifier> qualifiers = new HashSet<>();
        LocationRelation locationRelation = LocationRelation.NONE;
        for (int i = 0; i < timeSeriesLocations.length; i++) {
            LocationRelation newLocationRelation = keys[i].getLocationRelation();
            if (locationRelation != newLocationRelation) {
                qualifiers.clear();
            }
            locationRelation = newLocationRelation;
            final Locations l = timeSeriesLocations[i].getLocations(wildCardFilter, locationRelation, timeSpan, qualifiers);
            l.addTo(matchingLocations, Constraint.ALWAYS_VALID_CONSTRAINT);
        }
        // A null locations argument lets every attribute location through; otherwise only those
        // the caller listed are kept.
        for (Location location : scanResult.attributeLocations) {
            if (locations == null || locations.contains(location))
                matchingLocations.add(location);
        }
        return LocationUtils.asList(matchingLocations);
    }

    /**
     * Like getLocations, but driven by the caller's filters: for each filter, every key it applies
     * to contributes its matching locations. The qualifiers set is emptied at the start of each
     * filter and whenever the location relation changes between matching keys, while the last
     * relation seen carries over from one filter to the next. A key matched by several filters
     * adds its locations several times, which the set absorbs.
     */
    public Locations getLocationsByFilter(Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors, RegionConfig regionConfig, TimeSeriesFilters filters, Period timeSpan) throws DataStoreException {
        final ScanResult scanResult;
        try {
            scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
        } catch (Exception e) {
            throw new DataStoreException(e);
        }

        Set<Location> matchingLocations = new HashSet<>();
        final TimeSeriesSetKey[] keys = scanResult.timeSeriesKeys;
        final TimeSeriesLocations[] timeSeriesLocations = scanResult.timeSeriesLocations;
        Set<Qualifier> qualifiers = new HashSet<>();
        LocationRelation locationRelation = LocationRelation.NONE;

        final int filtersSize = filters.size();
        for (int i = 0; i < filtersSize; i++) {
            qualifiers.clear();
            TimeSeriesFilter filter = filters.get(i);
            for (int j = 0; j < keys.length; j++) {
                final TimeSeriesSetKey key = keys[j];
                if (filter.appliesTo(key)) {
                    LocationRelation newLocationRelation = key.getLocationRelation();
                    if (locationRelation != newLocationRelation) qualifiers.clear();
                    locationRelation = newLocationRelation;
                    final Locations l = timeSeriesLocations[j].getLocations(filter, locationRelation, timeSpan, qualifiers);
                    l.addTo(matchingLocations, Constraint.ALWAYS_VALID_CONSTRAINT);
                }
            }
        }
        return LocationUtils.asList(matchingLocations);
    }

    /**
     * Returns pairs of module instance and ensemble id, where the id is null for the main ensemble
     * only. Config file cache listeners are off during the scan and are switched back on in
     * finally, even when scanning fails. The array returned is the one held by the cached
     * ScanResult.
     */
    public Box<ModuleInstanceDescriptor, String>[] getWorkflowModuleInstanceDescriptors(Properties properties, WorkflowDescriptor workflowDescriptor, final ModuleInstanceDescriptors moduleInstanceDescriptors, RegionConfig regionConfig) throws DataStoreException {
        Arguments.require.notNull(properties);
        try {
            this.config.enableConfigFileCacheListeners(false);
            final ScanResult result = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
            return result.workflowModuleInstanceDescriptors;
        } catch (Exception e) {
            throw new DataStoreException(e);
        } finally {
            this.config.enableConfigFileCacheListeners(true);
        }
    }

    /**
     * Same listener handling as getWorkflowModuleInstanceDescriptors; returns the module instances
     * named by exportStateActivity elements in the scanned module config files.
     */
    public ModuleInstanceDescriptor[] getExportStateModuleInstanceDescriptors(Properties properties, WorkflowDescriptor workflowDescriptor, final ModuleInstanceDescriptors moduleInstanceDescriptors, RegionConfig regionConfig) throws DataStoreException {
        Arguments.require.notNull(properties);
        try {
            this.config.enableConfigFileCacheListeners(false);
            final ScanResult result = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
            return result.exportStateModuleInstanceDescriptors;
        } catch (Exception e) {
            throw new DataStoreException(e);
        } finally {
            this.config.enableConfigFileCacheListeners(true);
        }

    }

    /**
     * Returns the location and qualifier pairs gathered by RatingCurveScanner over all module
     * config files. Note that this method takes regionConfig first, unlike its neighbours.
     */
    public CompoundKey<Location, Qualifier>[] getRatingCurves(RegionConfig regionConfig, Properties properties, WorkflowDescriptor workflowDescriptor, final ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
        Arguments.require.notNull(properties);
        final ScanResult result;
        try {
            result = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
        return result.ratingCurves;
    }

    /**
     * The three arrays are read in parallel by workflow index, so properties and
     * moduleInstanceDescriptorList need at least as many entries as workflowDescriptors. Sets from
     * all workflows go into one list; TimeSeriesSets.NONE is returned when none matched.
     */
    public TimeSeriesSets getTimeSeriesSets(TimeSeriesFilters filters, Period timeSpan, RegionConfig regionConfig, Properties[] properties, WorkflowDescriptor[] workflowDescriptors, ModuleInstanceDescriptors[] moduleInstanceDescriptorList) throws DataStoreException {
        List<TimeSeriesSet> timeSeriesSetList = new ArrayList<>(1);
        for (int i = 0; i < workflowDescriptors.length; i++) {
            ModuleInstanceDescriptors moduleInstanceDescriptors = moduleInstanceDescriptorList[i];
            findTimeSeriesSets(filters, timeSpan, regionConfig, properties[i], workflowDescriptors[i], moduleInstanceDescriptors, timeSeriesSetList, null);
        }
        if (timeSeriesSetList.isEmpty()) return TimeSeriesSets.NONE;
        return new TimeSeriesSets(timeSeriesSetList);
    }

    /**
     * Rejects a null workflow and WorkflowDescriptor.NONE before scanning.
     */
    public TimeSeriesSets getTimeSeriesSets(TimeSeriesFilters filters, Period timeSpan, RegionConfig regionConfig, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
        Arguments.require.notNull(properties).notNullAndNotSame(WorkflowDescriptor.NONE, workflowDescriptor);
        List<TimeSeriesSet> timeSeriesSetList = new ArrayList<>(1);
        findTimeSeriesSets(filters, timeSpan, regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors, timeSeriesSetList, null);
        if (timeSeriesSetList.isEmpty()) {
            return TimeSeriesSets.NONE;
        }
        return new TimeSeriesSets(timeSeriesSetList);
    }

    /**
     * Walks the same keys and filters as getTimeSeriesSets but collects the module config files
     * behind the matching locations instead of building sets; the HashSet drops a file found
     * through several keys.
     */
    public ConfigFile[] getConfigFiles(TimeSeriesFilters filters, Period timeSpan, RegionConfig regionConfig, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
        Arguments.require.notNull(properties);
        Set<ConfigFile> configFiles = new HashSet<>(16);
        findTimeSeriesSets(filters, timeSpan, regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors, null, configFiles);
        return ConfigFile.clasz.newArrayFrom(configFiles);
    }

    /**
     * Gives the smallest regular time step among the time series sets of one module config file.
     * The result is null for a file that was not scanned and also for a scanned file whose sets
     * had no regular step, since parseModuleConfigFile stores null then.
     */
    public TimeStep getConfigFileSmallestRegularTimeStep(ConfigFile configFile, RegionConfig regionConfig, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
        Arguments.require.notNull(properties);
        try {
            return getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors).smallestTimeSteps.get(configFile);
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Maps a module config file to the module parameter file named by its exportParameterActivity;
     * null when there is none.
     */
    public ConfigFile getGeneralAdapterModuleParameterFile(ConfigFile configFile, RegionConfig regionConfig, Properties properties,
                                                           WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
        Arguments.require.notNull(properties);
        try {
            return getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors).generalAdapterModelParameterFiles.get(configFile);
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Returns a copy, so callers can change the map without touching the cached result. Failures
     * become a RuntimeException, not a DataStoreException.
     */
    public Map<ConfigFile, Locations> getTemplateLocations(
            final RegionConfig regionConfig,
            final Properties properties,
            final WorkflowDescriptor workflowDescriptor,
            final ModuleInstanceDescriptors moduleInstanceDescriptors) {
        try {
            final ScanResult scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
            return new HashMap<>(scanResult.templateLocationLoopingMap);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps a module parameter file when its parameter ids contain every requested id; an empty
     * list keeps all files. Example: ids [a, b] keeps a file with ids [a, b, c] but not one with
     * only [a]. The files and their id arrays are index aligned in the ScanResult.
     */
    public List<ConfigFile> getModuleParameterFiles(List<String> ids, RegionConfig regionConfig, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
        Arguments.require.notNull(properties);
        String[] idsArray = Clasz.strings.newArrayFrom(ids);
        final ScanResult scanResult;
        try {
            scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
            final ConfigFile[] moduleParameterFiles = scanResult.moduleParameterFiles;
            final String[][] moduleParameterIds = scanResult.moduleParameterIds;
            List<ConfigFile> result = new ArrayList<>();
            for (int i = 0; i < moduleParameterIds.length; i++) {
                if (StringArrayUtils.containsAll(moduleParameterIds[i], idsArray) || ids.isEmpty()) {
                    result.add(moduleParameterFiles[i]);
                }
            }
            return result;
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Wraps the cached array in an unmodifiable list so callers cannot write through to it.
     */
    public List<ConfigFile> getModuleParameterFiles(RegionConfig regionConfig, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
        Arguments.require.notNull(properties);
        try {
            return Collections.unmodifiableList(Arrays.asList(getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors).moduleParameterFiles));
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Shared walk behind getTimeSeriesSets and getConfigFiles: callers pass either a list to
     * receive sets or a set to receive config files, and the other as null. For each key and each
     * filter that applies to it, the qualifiers set is emptied, matching locations are fetched,
     * and a key with no match in the filter is skipped. A key matched by several filters yields
     * one set per filter.
     */
    private void findTimeSeriesSets(TimeSeriesFilters filters, Period timeSpan, RegionConfig regionConfig, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors, List<TimeSeriesSet> timeSeriesSetList, Set<ConfigFile> configFiles) throws DataStoreException {
        Arguments.require.notNull(properties);

        final ScanResult scanResult;
        try {
            scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
        } catch (Exception e) {
            throw new DataStoreException(e);
        }

        final TimeSeriesSetKey[] keys = scanResult.timeSeriesKeys;
        final TimeSeriesLocations[] timeSeriesLocations = scanResult.timeSeriesLocations;
        Set<Qualifier> qualifiers = new HashSet<>();
        // One builder from the region's factory is shared by every set created in this call.
        final TimeSeriesSet.Builder builder = regionConfig.getTimeSeriesSetBuilderFactory().create();

        for (int i = 0; i < keys.length; i++) {
            TimeSeriesSetKey key = keys[i];
            TimeSeriesLocations locations = timeSeriesLocations[i];
            for (int j = 0, l = filters.size(); j < l; j++) {
                final TimeSeriesFilter filter = filters.get(j);
                if (filter.appliesTo(key)) {
                    qualifiers.clear();
                    final Locations matchingLocations = locations.getLocations(filter, key.getLocationRelation(), timeSpan, qualifiers);
                    if (matchingLocations.isEmpty()) continue;

                    if (timeSeriesSetList != null) {
                        String ensembleId = key.getEnsembleId();
                        // parseTimeSeriesSet stores "main" when a set names no ensemble, so a key
                        // never carries a null id.
                        assert ensembleId != null;
                        // With a list given, temporary series are skipped before the config file
                        // step too, so they contribute neither a set nor a file.
                        if (key.getTimeSeriesType().isTemporary()) continue;
                        // The set carries the already matched locations with
                        // LocationRelation.NONE; apart from the key's values every argument is a
                        // fixed default, and key.getAggregationPeriod() fills two positions.
                        timeSeriesSetList.add(new TimeSeriesSet(
                                "resolved",
                                key.getModuleInstanceDescriptor(),
                                key.getValueType(),
                                key.getParameter(),
                                key.getDomainParameters(),
                                key.getQualifierSet(),
                                LocationRelation.NONE,
                                matchingLocations,
                                key.getTimeSeriesType(),
                                key.getTimeStep(),
                                key.getAggregationPeriod(),
                                key.getCycle(),
                                key.getAggregationPeriod(),
                                0,
                                RelativePeriod.NEVER,
                                RelativePeriod.TO_ZERO,
                                null,
                                IrregularTimeStep.INSTANCE,
                                TimeSeriesReadWriteMode.ADD_ORIGINALS,
                                Long.MIN_VALUE,
                                0,
                                ReadTransformation.NONE,
                                EnsembleSelection.createFor(ensembleId, null),
                                -1,
                                builder)
                        );
                    }
                    if (configFiles != null)
                        locations.getConfigFiles(filter, key.getLocationRelation(), timeSpan, configFiles);
                }
            }
        }
    }

    /**
     * Validates that the workflow and module instances belong to regionConfig, then serves a
     * cached result or scans. A scan parses the root workflow and everything reachable from it
     * into fresh collections, turns them into arrays, reads parameter ids from each module
     * parameter file, logs requested module instances the workflow does not contain, and stores
     * the new ScanResult with its memory size.
     */
    private ScanResult getScanResult(RegionConfig regionConfig, Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors) throws Exception {
        validateRegionConfigInstance(regionConfig, workflowDescriptor, moduleInstanceDescriptors);
        QuadKey<RegionConfig, Properties, WorkflowDescriptor, ModuleInstanceDescriptors> cacheKey = new QuadKey<>(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
        //global properties are not in key of cache, so cache is flushed completely when global properties change
        if (globalPropertiesModifiedTime.get() != GlobalProperties.getLastModifiedTime()) {
            persistentCache.clear();
            globalPropertiesModifiedTime.set(GlobalProperties.getLastModifiedTime());
        }
        // A hit returns the shared cached object; nothing in it is copied.
        final ScanResult scanResult = persistentCache.get(cacheKey);
        if (scanResult != null) {
            return scanResult;
        }

        // These collections are handed through every nested parse, so workflows reached from the
        // root add to the same result.
        Set<Box<ModuleInstanceDescriptor, String>> workflowModuleInstanceDescriptors = new HashSet<>();
        Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesKeys = new HashMap<>();
        final HashSet<Location> attributeLocations = new HashSet<>();
        Set<ConfigFile> moduleParameterFiles = new HashSet<>();
        final HashSet<CompoundKey<Location, Qualifier>> ratingCurves = new HashSet<>();
        final HashMap<ConfigFile, TimeStep> smallestTimeSteps = new HashMap<>();
        Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles = new HashMap<>();
        final HashMap<ConfigFile, Locations> templateLocationMap = new HashMap<>();
        Set<ModuleInstanceDescriptor> exportStateModuleInstanceDescriptors = new HashSet<>();
        // Holds each workflow id already parsed so nested references, including cycles, are read
        // only once.
        final HashSet<String> visitedWorkflows = new HashSet<>();

        // The root workflow starts with no inherited ensemble selection and with the caller's
        // properties.
        parseWorkflowFile(
                workflowDescriptor.getId(),
                EnsembleSelection.NONE,
                regionConfig,
                workflowDescriptor,
                moduleInstanceDescriptors,
                workflowModuleInstanceDescriptors,
                timeSeriesKeys,
                attributeLocations,
                moduleParameterFiles,
                ratingCurves,
                smallestTimeSteps,
                generalAdapterModelParameterFiles,
                exportStateModuleInstanceDescriptors,
                properties,
                templateLocationMap,
                visitedWorkflows);

        ModuleInstanceDescriptor[] exportStateModuleInstanceDescriptorsArray = ModuleInstanceDescriptor.clasz.newArrayFrom(exportStateModuleInstanceDescriptors);

        // Both arrays come from the same unchanged HashMap, whose keySet and values iterate in the
        // same order, so index i of each belongs to the same entry.
        TimeSeriesSetKey[] timeSeriesSetKeyArray = TimeSeriesSetKey.clasz.newArrayFrom(timeSeriesKeys.keySet());
        TimeSeriesLocations[] timeSeriesLocationsArray = TimeSeriesLocations.clasz.newArrayFrom(timeSeriesKeys.values());
        // Each TimeSeriesLocations is frozen before the result is shared through the cache.
        for (TimeSeriesLocations t : timeSeriesLocationsArray) {
            t.freeze();
        }
        // Parameter files named by exportParameterActivity elements are merged in first, so they
        // also get their ids read and are returned by getModuleParameterFiles.
        moduleParameterFiles.addAll(generalAdapterModelParameterFiles.values());
        ConfigFile[] moduleParameterFileArray = ConfigFile.clasz.newArrayFrom(moduleParameterFiles);
        // Re-reads each module parameter file to collect its parameter ids; the resulting arrays
        // line up with moduleParameterFileArray.
        String[][] moduleParameterIdsArray = Clasz.stringArrays.newArrayFromMapped(moduleParameterFileArray, configFile -> ModuleConfigQuickScanner.parseModuleParameterFile(configFile, workflowDescriptor, regionConfig));
        Location[] attributeLocationsArray = Location.clasz.newArrayFrom(attributeLocations);

        //now workflowModuleInstanceDescriptors should contains the exhaustive set. We validate by comparing to moduleInstanceDescriptors
        if (moduleInstanceDescriptors != ModuleInstanceDescriptor.NONE)
        {
            Set<ModuleInstanceDescriptor> parsedModuleInstanceDescriptor = new HashSet<>();
            for (Box<ModuleInstanceDescriptor, String> moduleInstanceDescriptorStringBox : workflowModuleInstanceDescriptors) {
                parsedModuleInstanceDescriptor.add(moduleInstanceDescriptorStringBox.getObject0());
            }
            for (int i = 0, l = moduleInstanceDescriptors.size(); i < l; i++) {
                ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(i);
                if (!parsedModuleInstanceDescriptor.contains(moduleInstanceDescriptor))
                    log.error("Config.Error: Topology. Module instance " + moduleInstanceDescriptor.getId() + " not part of workflow " + workflowDescriptor.getId());
            }
            assert workflowModuleInstanceDescriptors.size() <= moduleInstanceDescriptors.size();
        }

        // An empty map is swapped for the shared empty map before caching.
        if (generalAdapterModelParameterFiles.isEmpty()) {
            generalAdapterModelParameterFiles = Collections.emptyMap();
        }

        @SuppressWarnings("unchecked") CompoundKey<Location, Qualifier>[] ratingCurvesArray = CompoundKey.clasz.newArrayFrom(ratingCurves);
        @SuppressWarnings("unchecked") Box<ModuleInstanceDescriptor, String>[] workflowArray = Box.clasz.newArrayFrom(workflowModuleInstanceDescriptors);
        ScanResult scanResult1 = new ScanResult(
                workflowArray,
                timeSeriesSetKeyArray,
                timeSeriesLocationsArray,
                attributeLocationsArray,
                smallestTimeSteps,
                exportStateModuleInstanceDescriptorsArray,
                moduleParameterFileArray,
                moduleParameterIdsArray,
                generalAdapterModelParameterFiles,
                ratingCurvesArray,
                templateLocationMap);
        // If the cache hands back a non-null ScanResult, that one is returned instead of the one
        // just built.
        @SuppressWarnings("unchecked") ScanResult result = persistentCache.cache(cacheKey, scanResult1, scanResult1.getMemorySize());
        return result != null ? result : scanResult1;
    }

    /**
     * Compares by identity: the workflow and every module instance must be the very objects the
     * region config returns for their ids, not equal copies. A ModuleInstanceDescriptor.NONE list
     * skips the module instance check.
     */
    private static void validateRegionConfigInstance(RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors) {
        Arguments.require.notNull(regionConfig).notNull(workflowDescriptor).notNull(moduleInstanceDescriptors);
        if (regionConfig.getWorkflowDescriptors().get(workflowDescriptor.getId()) != workflowDescriptor) {
            throw new IllegalArgumentException("Specified workflow descriptor belongs to different region config instance");
        }
        if (moduleInstanceDescriptors == ModuleInstanceDescriptor.NONE) return;
        for (int i = 0, l = moduleInstanceDescriptors.size(); i < l; i++) {
            ModuleInstanceDescriptor descriptor = moduleInstanceDescriptors.get(i);
            if (regionConfig.getModuleInstanceDescriptors().get(descriptor.getId()) != descriptor) {
                throw new IllegalArgumentException("Specified workflow descriptor belongs to different region config instance");
            }
        }
    }

    /**
     * Reads one workflow file by id, throwing when none exists. A properties element at any level
     * replaces the properties used by later activities; each activity adds either a module
     * instance entry or a nested workflow entry. After the reader is closed, module instances and
     * ensemble ids are added to result, the id is marked visited, the module config files are
     * scanned, and then unvisited nested workflows are parsed. Marking before recursing stops a
     * workflow that references itself.
     */
    private void parseWorkflowFile(
            String id,
            EnsembleSelection parentEnsembleSelection,
            RegionConfig regionConfig,
            WorkflowDescriptor workflowDescriptor,
            ModuleInstanceDescriptors moduleInstanceDescriptors,
            Set<Box<ModuleInstanceDescriptor, String>> result,
            Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesMap,
            Set<Location> attributeLocations,
            Set<ConfigFile> moduleParFiles,
            Set<CompoundKey<Location, Qualifier>> ratingCurves,
            Map<ConfigFile, TimeStep> smallestTimeSteps,
            Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles,
            Set<ModuleInstanceDescriptor> exportStateModuleInstanceDescriptors,
            Properties properties,
            Map<ConfigFile, Locations> templateLocationMap,
            final Set<String> visitedWorkflows) throws DataStoreException, XMLStreamException {
        Arguments.require.notNull(regionConfig).notNull(id).notNull(moduleInstanceDescriptors).notNull(properties).notNull(templateLocationMap);

        ConfigFile file = config.getWorkflowFiles().getDefaults().get(id);
        if (file == null) {
            throw new DataStoreException("Workflow file " + id + " does not exist");
        }
        // Nested workflow id to the ensemble selection and properties of its activity; a later
        // activity for the same id overwrites the earlier one.
        Map<String, Box<EnsembleSelection, Properties>> workflowSelections = new HashMap<>();
        // Keyed by module instance, config file and properties, so the same module instance under
        // different properties or files is scanned separately; the value holds its ensemble
        // selections and loop locations.
        Map<TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties>, Box<Set<EnsembleSelection>, Locations>> moduleInstanceBoxMap = new HashMap<>();
        ConfigFileSelection moduleConfigFileSelection = config.getDefaultConfigFiles().getActiveModuleConfigFiles();
        // The reader is built with the current properties and closed in finally, even when parsing
        // fails.
        XMLStreamReader reader = file.createXmlStreamReader(regionConfig, workflowDescriptor, properties, Properties.NONE);
        try {
            for (int eventType; (eventType = reader.next()) != END_DOCUMENT; ) {
                if (eventType != START_ELEMENT) continue;
                if (reader.getName().getLocalPart().equals("properties")) properties = parseProperties(reader, properties, file);
                if (reader.getName().getLocalPart().equals("activity"))
                    parseActivity(reader, regionConfig, parentEnsembleSelection, moduleInstanceDescriptors, properties, workflowSelections, moduleInstanceBoxMap, moduleConfigFileSelection, file);
            }
        } finally {
            reader.close();
        }

        //now fill result
        for (Map.Entry<TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties>, Box<Set<EnsembleSelection>, Locations>> entry : moduleInstanceBoxMap.entrySet()) {
            for (EnsembleSelection ensembleId : entry.getValue().getObject0()) {
                TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties> tripleKey = entry.getKey();
                // EnsembleSelection.ONLY_MAIN is reported with a null ensemble id; every other
                // selection reports its own id.
                String id1 = ensembleId == EnsembleSelection.ONLY_MAIN ? null : ensembleId.getEnsembleId();
                result.add(new Box<>(tripleKey.getKey0(), id1));
            }
        }

        visitedWorkflows.add(id);
        parseModuleConfigFiles(moduleInstanceBoxMap, regionConfig, workflowDescriptor, timeSeriesMap, attributeLocations, moduleParFiles, ratingCurves, smallestTimeSteps, generalAdapterModelParameterFiles, exportStateModuleInstanceDescriptors, templateLocationMap);
        parseWorkflowFiles(visitedWorkflows, workflowSelections, regionConfig, workflowDescriptor, moduleInstanceDescriptors, result, timeSeriesMap, attributeLocations, moduleParFiles, ratingCurves, smallestTimeSteps, generalAdapterModelParameterFiles, exportStateModuleInstanceDescriptors, templateLocationMap);
    }

    /**
     * Replaces only the first $key$ token, and only when a property with that exact key exists; a
     * single $ or an unknown key leaves the id as it is. String.replace then swaps every copy of
     * that token. Example: "Run_$R$" with R=North gives "Run_North", while in "A_$X$_$Y$" only $X$
     * is replaced.
     */
    private static String replacePropertiesInModuleinstanceId(final String moduleinstanceId, Properties properties) {
        final int startIndex = moduleinstanceId.indexOf("$");
        if (startIndex == -1) return moduleinstanceId;
        final int endIndex = moduleinstanceId.indexOf("$", startIndex + 1);
        if (endIndex == -1) return moduleinstanceId;
        final String key = moduleinstanceId.substring(startIndex + 1, endIndex);
        for (int i = 0; i < properties.size(); i++) {
            if (properties.getKey(i).equals(key)) {
                final String value = properties.getString(i);
                return moduleinstanceId.replace(moduleinstanceId.substring(startIndex, endIndex + 1), value);
            }
        }
        return moduleinstanceId;
    }

    /**
     * Reads one activity in the element order it expects: optional properties, skipped enabled and
     * runIndependent, then exactly one of moduleInstanceId, workflowId, predefinedActivity or
     * defaultFlagSource, failing on anything else. Optional ensemble and loopLocationSetId follow.
     * A module instance is recorded in moduleParConfigFileMap, a workflow id in
     * workflowSelections, and the other activity kinds leave nothing behind.
     */
    private void parseActivity(XMLStreamReader reader, RegionConfig regionConfig, EnsembleSelection inheritedEnsembleSelection, ModuleInstanceDescriptors moduleInstanceDescriptors, Properties properties, Map<String, Box<EnsembleSelection, Properties>> workflowSelections, Map<TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties>, Box<Set<EnsembleSelection>, Locations>> moduleParConfigFileMap, ConfigFileSelection<ModuleInstanceDescriptor> moduleConfigFileSelection, ConfigFile file) throws XMLStreamException {
        reader.nextTag();
        if (reader.getName().getLocalPart().equals("properties")) {
            properties = parseProperties(reader, properties, file);
        }

        if (reader.getName().getLocalPart().equals("enabled")) {
            reader.getElementText();
            reader.nextTag();
        }
        if (reader.getName().getLocalPart().equals("runIndependent")) {
            reader.getElementText();
            reader.nextTag();
        }

        String workflowSelection = null;
        ModuleInstanceDescriptor moduleInstanceDescriptor = null;
        ConfigFile file1 = null;
        if (reader.getName().getLocalPart().equals("moduleInstanceId")) {
            String rawModuleinstanceId = reader.getElementText();
            String moduleInstanceId = replacePropertiesInModuleinstanceId(rawModuleinstanceId, properties);
            // Adding MODULE_INSTANCE_ID makes the properties differ per module instance, and since
            // properties are part of the map key, each instance gets its own entry.
            properties = new Properties.Builder().addAll(properties).addString("MODULE_INSTANCE_ID", moduleInstanceId).build();
            moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().get(moduleInstanceId);
            if (moduleInstanceDescriptor == null) {
                log.error("Config.Error. Module instance with id " + moduleInstanceId + " not found\n" + file);
                // An unknown id becomes NONE rather than staying null, so the activity is dropped
                // at the inclusion test below instead of falling through to the workflow branch.
                moduleInstanceDescriptor = ModuleInstanceDescriptor.NONE;
            }
            reader.nextTag();

            if (reader.getName().getLocalPart().equals("moduleConfigFileName")) {
                String configFileName = reader.getElementText();
                reader.nextTag();
                // Takes the file named by moduleConfigFileName, otherwise the file named like the
                // module instance; a missing file gives null, which parseModuleConfigFiles skips
                // while the module instance is still reported.
                file1 = moduleConfigFileSelection.get(configFileName);
            } else file1 = moduleConfigFileSelection.get(moduleInstanceId);
        } else if (reader.getName().getLocalPart().equals("workflowId")) {
            workflowSelection = reader.getElementText();
            reader.nextTag();
        } else if (reader.getName().getLocalPart().equals("predefinedActivity") || reader.getName().getLocalPart().equals("defaultFlagSource"))
        {
            reader.getElementText();
            reader.nextTag();
        } else {
            throw new RuntimeException("Schema contains unexpected element " + reader.getName().getLocalPart());
        }

        final EnsembleSelection ensembleSelection;
        // Without an ensemble element the selection inherited from the parent workflow applies.
        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "ensemble")) {
            reader.nextTag();
            ensembleSelection = EnsembleSelection.parseEnsembleSelection(reader, inheritedEnsembleSelection);
        } else
            ensembleSelection = inheritedEnsembleSelection;

        //parse loop location
        final Locations loopLocationSet;
        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "loopLocationSetId")) {
            String locationSetId = reader.getElementText();
            // An unknown location set id becomes Location.NONE with a logged error, which later
            // stops LOOP_LOCATION_ID from being expanded.
            loopLocationSet = ObjectUtils.defaultIfNull(regionConfig.getLocationSets().get(locationSetId), Location.NONE);
            if (loopLocationSet == Location.NONE) {
                log.error("Config.Error: Unknown location set " + locationSetId + "\n" + file);
            }
            properties = new Properties.Builder().addAll(properties).addString("LOOP_LOCATION_ID", "LOOP_LOCATION_ID").build();
            reader.nextTag();
        } else {
            loopLocationSet = Location.NONE;
        }

        if (moduleInstanceDescriptor != null) {
            // Kept only when the id was found and the caller either gave no module instance list
            // or a list containing this instance.
            if (moduleInstanceDescriptor != ModuleInstanceDescriptor.NONE && (moduleInstanceDescriptors == null || moduleInstanceDescriptors == ModuleInstanceDescriptor.NONE || moduleInstanceDescriptors.contains(moduleInstanceDescriptor))) {
                // The loop locations of the first activity for a key are kept; later activities
                // with the same key only add ensemble selections.
                final Box<Set<EnsembleSelection>, Locations> box = moduleParConfigFileMap.computeIfAbsent(new TripleKey<>(moduleInstanceDescriptor, file1, properties), m -> new Box<Set<EnsembleSelection>, Locations>(new HashSet<>(), loopLocationSet));
                try {
                    // A DuplicateException from adding an ensemble selection already present is
                    // logged and parsing continues.
                    CollectionUtils.extend(box.getObject0(), ensembleSelection);
                } catch (DuplicateException e) {
                    log.error("Duplicate combination of module instance id '" + moduleInstanceDescriptor.getId() + "' and config file found" +
                            " when parsing config file:" + file.getName() + " this will result in incorrect parsing of the workflow." +
                            " Some time series may not be modifiable because of this problem");
                }
            }
        } else if (workflowSelection != null) {
            workflowSelections.put(workflowSelection, new Box<>(ensembleSelection, properties));
        }
    }

    /**
     * Parses each nested workflow not yet visited, passing its activity's ensemble selection and
     * properties while the root workflow descriptor stays in use for readers and time zone.
     * Because parseWorkflowFile marks ids visited, a workflow reachable from several places is
     * parsed once, with the properties of the first entry iterated.
     */
    private void parseWorkflowFiles(Set<String> visitedWorkflows,
                                    Map<String, Box<EnsembleSelection, Properties>> workflowSelections,
                                    RegionConfig regionConfig,
                                    WorkflowDescriptor workflowDescriptor,
                                    ModuleInstanceDescriptors moduleInstanceDescriptors,
                                    Set<Box<ModuleInstanceDescriptor, String>> result,
                                    Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesMap,
                                    Set<Location> attributeLocations,
                                    Set<ConfigFile> moduleParFiles,
                                    Set<CompoundKey<Location, Qualifier>> ratingCurves,
                                    Map<ConfigFile, TimeStep> smallestTimeSteps,
                                    Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles,
                                    Set<ModuleInstanceDescriptor> exportStateModuleInstanceDescriptors,
                                    Map<ConfigFile, Locations> templateLocationMap) throws DataStoreException, XMLStreamException {

        for (Map.Entry<String, Box<EnsembleSelection, Properties>> entry : workflowSelections.entrySet()) {
            final String workflowId = entry.getKey();

            if (visitedWorkflows.contains(workflowId)) continue;

            parseWorkflowFile(
                    workflowId,
                    entry.getValue().getObject0(),
                    regionConfig,
                    workflowDescriptor,
                    moduleInstanceDescriptors,
                    result,
                    timeSeriesMap,
                    attributeLocations,
                    moduleParFiles,
                    ratingCurves,
                    smallestTimeSteps,
                    generalAdapterModelParameterFiles,
                    exportStateModuleInstanceDescriptors,
                    entry.getValue().getObject1(),
                    templateLocationMap,
                    visitedWorkflows); //properties might be differ for different activities
        }
    }

    /**
     * Scans each recorded module config file once per ensemble selection of its entry, using the
     * entry's properties and loop locations. Entries without a config file are skipped, and a
     * failure in one file is logged so the remaining files are still scanned.
     */
    private void parseModuleConfigFiles(
            Map<TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties>, Box<Set<EnsembleSelection>, Locations>> moduleParConfigFileMap,
            RegionConfig regionConfig,
            WorkflowDescriptor workflowDescriptor,
            Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesMap,
            Set<Location> attributeLocations,
            Set<ConfigFile> moduleParFiles,
            Set<CompoundKey<Location, Qualifier>> ratingCurves,
            Map<ConfigFile, TimeStep> smallestTimeSteps,
            Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles,
            Set<ModuleInstanceDescriptor> exportStateModuleInstanceDescriptors,
            Map<ConfigFile, Locations> templateLocationMap) {
        for (Map.Entry<TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties>, Box<Set<EnsembleSelection>, Locations>> entry : moduleParConfigFileMap.entrySet()) {
            final ModuleInstanceDescriptor moduleInstanceDescriptor = entry.getKey().getKey0();
            final ConfigFile configFile = entry.getKey().getKey1();
            if (configFile == null) continue;
            final Properties properties = entry.getKey().getKey2();
            final Locations loopLocations = entry.getValue().getObject1();

            for (EnsembleSelection ensemableSelection : entry.getValue().getObject0())
                try {
                    parseModuleConfigFile(
                            configFile,
                            properties,
                            timeSeriesMap,
                            attributeLocations,
                            moduleParFiles,
                            generalAdapterModelParameterFiles,
                            exportStateModuleInstanceDescriptors,
                            smallestTimeSteps,
                            moduleInstanceDescriptor,
                            regionConfig,
                            workflowDescriptor,
                            ensemableSelection,
                            loopLocations,
                            ratingCurves,
                            templateLocationMap);
                } catch (XMLStreamException e) {
                    log.error("Config.Error: " + e.getMessage(), e);
                } catch (Exception e) {
                    log.error("Config.Error: Config cache corrupt " + configFile + "\n" + e.getMessage(), e);
                }
        }
    }

    /**
     * Streams one module config file and acts on element names: time series sets feed
     * timeSeriesMap and the smallest regular step, export activities feed parameter files,
     * attribute locations and export state module instances, and moduleParameterFile and
     * ratingCurve elements feed their collections. Names are matched with endsWith, so any element
     * whose name ends with a listed suffix is handled. Errors are logged and the step found so far
     * is still stored.
     */
    private void parseModuleConfigFile(
            ConfigFile file,
            Properties properties,
            Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesMap,
            Set<Location> attributeLocations,
            Set<ConfigFile> moduleParFiles,
            Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles,
            Set<ModuleInstanceDescriptor> exportStateModuleInstanceDescriptors,
            Map<ConfigFile, TimeStep> smallestTimeStep,
            ModuleInstanceDescriptor moduleInstanceDescriptor,
            RegionConfig regionConfig,
            WorkflowDescriptor workflowDescriptor,
            EnsembleSelection ensembleSelection,
            Locations loopLocations,
            Set<CompoundKey<Location, Qualifier>> ratingCurves,
            Map<ConfigFile, Locations> templateLocationMap) throws XMLStreamException, DataStoreException {

        TimeStep smallestRegularTimeStep = null;
        RatingCurveScanner ratingCurveScanner = new RatingCurveScanner(ratingCurves);
        XMLStreamReader reader = file.createXmlStreamReader(regionConfig, workflowDescriptor, properties, Properties.NONE);
        try {
            int eventType;
            while ((eventType = reader.next()) != END_DOCUMENT) {
                // Checked before the START_ELEMENT filter so the end of a generalAdapterRun can
                // switch the logger back.
                if (eventType == END_ELEMENT && reader.getName().getLocalPart().equals("generalAdapterRun")) {
                    missingLocationSetsLogger.leavePossiblyIgnoreMissingLocationsSetsMode();
                }
                if (eventType != START_ELEMENT) continue;
                if (reader.getName().getLocalPart().equals("generalAdapterRun")) {
                    missingLocationSetsLogger.switchToPossiblyIgnoreMissingLocationsSetsMode();
                }
                if (reader.getName().getLocalPart().equals("ignoreNonExistingLocationSets")) {
                    boolean ignoreMissingLocations = Boolean.parseBoolean(reader.getElementText());
                    if (ignoreMissingLocations) {
                        missingLocationSetsLogger.ignoreMissingLocationSets();
                    }
                }
                // Gives the rating curve scanner the current variable id before the time series
                // sets that follow.
                if (reader.getName().getLocalPart().endsWith("variableId")) ratingCurveScanner.setVariableId(reader.getElementText());
                if (reader.getName().getLocalPart().endsWith("imeSeriesSet")) {
                    TimeStep timeStep = parseTimeSeriesSet(ratingCurveScanner, timeSeriesMap, file, moduleInstanceDescriptor, regionConfig, reader, workflowDescriptor, ensembleSelection, loopLocations);
                    // Only regular steps count, compared by getMaximumStepMillis: sets with 1 hour
                    // and 15 minute steps leave the 15 minute step; an irregular step never
                    // replaces it.
                    if (timeStep != null && timeStep != IrregularTimeStep.INSTANCE && (smallestRegularTimeStep == null || timeStep.getMaximumStepMillis() < smallestRegularTimeStep.getMaximumStepMillis()))
                        smallestRegularTimeStep = timeStep;
                }
                if (reader.getName().getLocalPart().endsWith("exportParameterActivity")) {
                    final ConfigFile parameterFile = parseGeneralAdapterExportParameterActivity(reader, file, templateLocationMap, attributeLocations, regionConfig, loopLocations);
                    if (parameterFile != null) generalAdapterModelParameterFiles.put(file, parameterFile);
                }
                if (reader.getName().getLocalPart().endsWith("exportStateActivity")) {
                    final ModuleInstanceDescriptor exportStateModuleInstanceDescriptor = parseGeneralAdapterExportStateActivity(reader, regionConfig.getModuleInstanceDescriptors());
                    if (exportStateModuleInstanceDescriptor != null)
                        exportStateModuleInstanceDescriptors.add(exportStateModuleInstanceDescriptor);
                }
                if (TextUtils.equals(reader.getName().getLocalPart(), "exportCustomFormatRunFileActivity")) {
                    parseGeneralAdapterExportCustomRunFileActivity(reader, regionConfig, attributeLocations, file);
                }
                if (reader.getName().getLocalPart().endsWith("moduleParameterFile")) {
                    final String parameterFileName = reader.getElementText();
                    final ConfigFile parameterFile = config.getDefaultConfigFiles().getActiveModuleParFiles().get(parameterFileName);
                    if (parameterFile != null) moduleParFiles.add(parameterFile);
                }
                if (reader.getName().getLocalPart().endsWith("ratingCurve")) {
                    parseRatingCurveTransformation(ratingCurveScanner, reader, regionConfig);
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        } finally {
            reader.close();
        }
        // Runs after the reader is closed, even when parsing stopped on an error, so the last
        // pending scan is still recorded.
        ratingCurveScanner.finalizeLastScan();

        // Stores null when the file had no regular step, which
        // getConfigFileSmallestRegularTimeStep then returns.
        smallestTimeStep.put(file, smallestRegularTimeStep);
    }

    /**
     * Moves two events forward to reach the first child of the ratingCurve element. A locationId
     * child, optionally followed by qualifierId, adds an overruling rating curve with that
     * qualifier or Qualifier.NONE; a discharge or stage child turns on scanning, so following time
     * series sets pass their locations to the scanner.
     */
    private static void parseRatingCurveTransformation(RatingCurveScanner scanner, XMLStreamReader reader, RegionConfig regionConfig) throws XMLStreamException {
        reader.next(); //start element type
        reader.next(); //start element name
        String localName = reader.getName().getLocalPart();
        if (TextUtils.equals("locationId", localName)) {
            final String locationId = reader.getElementText();
            final Location locationOfTransformation = regionConfig.getLocations().get(locationId);
            reader.next();//start element
            reader.next();//start element name
            if (TextUtils.equals("qualifierId", reader.getName().getLocalPart())) {
                final String qualifierId = reader.getElementText();
                scanner.addOverrulingRatingCurve(locationOfTransformation, regionConfig.getQualifiers().get(qualifierId));
            } else {
                scanner.addOverrulingRatingCurve(locationOfTransformation, Qualifier.NONE);
            }
        } else if (TextUtils.equals("discharge", localName) || TextUtils.equals("stage", localName)) {
            scanner.setScanningForRatingCurves(true);
        }
    }

    /**
     * Reads one timeSeriesSet in its strict element order and records its locations under a
     * TimeSeriesSetKey. Returns null when the set is skipped for an unknown parameter, a missing
     * domain parameter, a bad qualifier set, a missing location set or no locations. When the set
     * does not apply to the parent module instance, the time step is still returned but nothing is
     * recorded. Schema mismatches throw.
     */
    private TimeStep parseTimeSeriesSet(
            RatingCurveScanner scanner,
            Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeriesMap,
            ConfigFile file,
            ModuleInstanceDescriptor parentModuleInstanceDescriptor,
            RegionConfig regionConfig,
            XMLStreamReader reader,
            WorkflowDescriptor workflowDescriptor,
            EnsembleSelection ensembleSelection,
            Locations loopLocations) throws XMLStreamException, DataStoreException {
        assert ensembleSelection != null;
        RegionParameters regionParameters = regionConfig.getParameters();
        RegionLocations regionLocations = regionConfig.getLocations();
        LocationSets locationSets = regionConfig.getLocationSets();
        RegionQualifiers regionQualifiers = regionConfig.getQualifiers();
        RegionModuleInstanceDescriptors moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();

        reader.nextTag();

        reader.require(START_ELEMENT, null, null);

        if (TextUtils.equals(reader.getLocalName(), "description")) {
            reader.getElementText();
            reader.nextTag();
        }

        // Returns null when the set names another module instance or set not containing the
        // parent, and the set is then read but not stored.
        ModuleInstanceDescriptor moduleInstanceDescriptor = parseTimeSeriesSetModuleInstanceChoice(file, parentModuleInstanceDescriptor, regionConfig, reader, moduleInstanceDescriptors);

        //valueType
        reader.require(START_ELEMENT, null, "valueType");
        String valueTypeName = reader.getElementText();
        reader.nextTag();
        TimeSeriesValueType valueType = TimeSeriesValueType.get(valueTypeName);
        // A spectrum value type not known to TimeSeriesValueType is treated as scalar and later
        // gets a default domain parameter.
        if (valueType == null && TextUtils.equals(valueTypeName, "spectrum"))
            valueType = TimeSeriesValueType.SCALAR;
        if (valueType == null) throw new DataStoreException("Schema validation broken");
        //parameter name
        reader.require(START_ELEMENT, null, "parameterId");
        String parameterId = reader.getElementText();
        reader.nextTag();
        Parameter parameter = regionParameters.get(parameterId);
        if (parameter == null) {
            log.error("Config.Error: Parameter with id " + parameterId + " does not exist\n" + file);
            return null;
        }

        reader.require(START_ELEMENT, null, null);
        Parameter[] domainParametersArray = Parameter.clasz.emptyArray();
        // Repeated domainParameterId elements grow the array by one each; unknown ids are logged
        // and left out.
        while (TextUtils.equals(reader.getLocalName(), "domainParameterId")) {
            String domainParameterId = reader.getElementText();
            reader.nextTag();
            Parameter domainParameter = regionParameters.get(domainParameterId);
            if (domainParameter == null) {
                log.error("Config.Error: Domain parameter with id " + domainParameterId + " does not exist\n" + file);
            } else {
                domainParametersArray = Parameter.clasz.resizeArray(domainParametersArray, domainParametersArray.length + 1);
                domainParametersArray[domainParametersArray.length - 1] = domainParameter;
            }
        }
        Parameters domainParameters = ParameterUtils.asList(domainParametersArray);
        // A spectrum set without domain parameters takes the region's default spectrum domain
        // parameters; if there are none the set is skipped.
        if (TextUtils.equals(valueTypeName, "spectrum") && domainParameters.isEmpty()) {
            domainParameters = regionConfig.getParameters().getDefaultSpectrumDomainParameter(); //patch spectral time series set without domain parameter with defined spectral domain parameter
            if (domainParameters.isEmpty()) {
                log.error("Config.Error: Domain parameter not configured\n" + file);
                return null;
            }
        }

        reader.require(START_ELEMENT, null, null);
        Qualifier[] qualifiersArray = Qualifier.clasz.emptyArray();
        while (TextUtils.equals(reader.getLocalName(), "qualifierId")) {
            String qualifierId = reader.getElementText();
            reader.nextTag();
            // Empty qualifier ids are skipped without an error.
            if (qualifierId.isEmpty()) continue;
            Qualifier qualifier = regionQualifiers.get(qualifierId);
            if (qualifier == null) {
                // When the region allows references to undefined qualifiers, a temporary qualifier
                // is built from the id; an id it rejects is logged and left out.
                if (regionQualifiers.isReferencingUndefinedAllowed()) {
                    try {
                        qualifier = regionQualifiers.createTemporaryQualifierBuilder()
                                .setId(qualifierId).build();
                    } catch (IllegalArgumentException iae) {
                        log.error("Config.Error: Invalid qualifier id " + qualifierId + " in time series set\n" + file);
                        continue;
                    }
                } else {
                    log.error("Config.Error: Qualifier with id " + qualifierId + " does not exist\n" + file);
                    continue;
                }
            }
            qualifiersArray = Qualifier.clasz.resizeArray(qualifiersArray, qualifiersArray.length + 1);
            qualifiersArray[qualifiersArray.length - 1] = qualifier;
        }

        QualifierSet qualifierSet;
        try {
            // When getQualifierSet throws, the cause is narrowed for the log: the sorted ids
            // expose duplicates as neighbours, then the combined UTF length is checked against 64;
            // any other cause logs the exception itself. Each case skips the set.
            qualifierSet = regionConfig.getQualifiers().getQualifierSet(qualifiersArray);
        } catch (IllegalArgumentException e) {
            String[] ids = Qualifier.getIds(qualifiersArray);
            Arrays.sort(ids);
            if (ObjectArrayUtils.containsDuplicates(ids)) {
                log.error("Config.Error:Duplicate qualifiers in time series set " + TextUtils.join(qualifiersArray, ',') + "\n" + file);
                return null;
            } else if (QualifierSetId.getUtfLength(ids) > 64) {
                log.error("Config.Error:Concatenated qualifier ids contain too many characters (max=64) " + TextUtils.join(qualifiersArray, '*') + "\n" + file);
                return null;
            } else {
                log.error(e.getMessage(), e);
                return null;
            }
        }

        reader.require(START_ELEMENT, null, null);
        LocationRelation locationRelation;
        List<Location> locations = new ArrayList<>();
        locations.clear();
        // locationRelationId is optional; an unknown id logs an error and falls back to
        // LocationRelation.NONE.
        if (TextUtils.equals(reader.getLocalName(), "locationRelationId")) {
            final String locationReferenceId = reader.getElementText();
            reader.nextTag();
            locationRelation = regionConfig.getLocations().getRelations().get(locationReferenceId);
            if (locationRelation == null) {
                log.error("Config.Error:LocationRelation with id " + locationReferenceId + " does not exist\n" + file);
                locationRelation = LocationRelation.NONE;
            }
        } else {
            locationRelation = LocationRelation.NONE;
        }
        // Repeated locationId elements: LOOP_LOCATION_ID expands to all loop locations when the
        // activity has a loop set; otherwise it is looked up like any other id, and unknown ids
        // are logged.
        while (TextUtils.equals(reader.getLocalName(), "locationId")) {
            if (!reader.isStartElement()) {
                reader.nextTag();
                continue;
            }
            String locationId = reader.getElementText();
            if (locationId.isEmpty()) continue;
            reader.nextTag();

            if (TextUtils.equals(locationId, "LOOP_LOCATION_ID") && loopLocations != Location.NONE)
                loopLocations.addTo(locations, Constraint.ALWAYS_VALID_CONSTRAINT);
            else {
                Location location = regionLocations.get(locationId);
                if (location != null) locations.add(location);
                else
                    log.error("Config.Error:Location with id " + locationId + " does not exist\n" + file);
            }
        }

        reader.require(START_ELEMENT, null, null);
        LocationSet locationSet = null;
        if (TextUtils.equals(reader.getLocalName(), "locationSetId")) {
            String locationSetId = reader.getElementText();
            reader.nextTag();
            // An id containing LOOP_LOCATION_ID is resolved once per loop location into the plain
            // locations list, so locationSet stays null; other ids must name an existing set or
            // the whole set is skipped.
            if (locationSetId.contains("LOOP_LOCATION_ID")) {
                addLocationsFromLocationLoop(loopLocations, locationSets, locations, locationSetId);
            } else {
                locationSet = getLocationSet(file, locationSets, locationSetId);
                if (locationSet == null) {
                    return null;
                }
            }
        }

        // While a discharge or stage rating curve is being scanned, this set's locations go to the
        // scanner, taking the location set when present and otherwise the listed locations.
        if (scanner.isScanning())
        {
            if (locationSet != null) scanner.addLocations(locationSet.getSorted());
            else if (!locations.isEmpty()) scanner.addLocations(LocationUtils.asList(locations));
        }

        reader.require(START_ELEMENT, null, "timeSeriesType");
        String timeSeriesTypeId = reader.getElementText();
        reader.nextTag();
        TimeSeriesType timeSeriesType = TimeSeriesType.get(timeSeriesTypeId);
        if (timeSeriesType == null) throw new DataStoreException("Schema validation broken");

        //timeStep
        reader.require(START_ELEMENT, null, "timeStep");
        final TimeStep timeStep;
        try {
            // Steps are parsed in the workflow's time zone; two nextTag calls move past the
            // timeStep end tag. A ParseException becomes an XMLStreamException and any other
            // failure a DataStoreException.
            timeStep = TimeStepParser.parse(file, reader, regionConfig.getTimeSteps(), workflowDescriptor.getTimeZone());
            reader.nextTag();
            reader.nextTag();//end element
        } catch (ParseException pe) {
            throw new XMLStreamException(pe.getMessage(), pe);
        } catch (Exception e) {
            throw new DataStoreException("Schema validation broken " + e.getMessage());
        }

        // The optional elements below are consumed one at a time in this fixed order; only
        // aggregationPeriod and cycle keep a value.
        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "relativeViewPeriod")) {
            reader.getElementText();
            reader.nextTag();
        }
        RelativePeriod aggregationPeriod;
        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "aggregationPeriod")) {
            try {
                // The period is read from the element before its text is consumed; without the
                // element the period is RelativePeriod.NEVER.
                aggregationPeriod = RelativePeriodParser.parse(file, reader);
            } catch (ParseException e) {
                throw new DataStoreException("Schema validation broken");
            }
            reader.getElementText();
            reader.nextTag();
        } else aggregationPeriod = RelativePeriod.NEVER;
        TimeSpan cycle;
        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "cycle")) {
            try {
                // Same pattern as aggregationPeriod; a missing cycle gives TimeSpan.NONE.
                cycle = TimeSpanParser.parse(file, reader);
            } catch (ParseException e) {
                throw new DataStoreException("Schema validation broken");
            }
            reader.getElementText();
            reader.nextTag();
        } else cycle = TimeSpan.NONE;

        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "externalForecastMaxAge")) {
            reader.getElementText();
            reader.nextTag();
        }
        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "externalForecastTimeCardinalTimeStep")) {
            reader.getElementText();
            reader.nextTag();
        }
        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "readWriteMode")) {
            reader.getElementText();
            reader.nextTag();
        }
        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "synchLevel")) {
            reader.getElementText();
            reader.nextTag();
        }
        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "expiryTime")) {
            reader.getElementText();
            reader.nextTag();
        }
        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "delay")) {
            reader.getElementText();
            reader.nextTag();
        }
        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "multiplier")) {
            reader.getElementText();
            reader.nextTag();
        }
        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "divider")) {
            reader.getElementText();
            reader.nextTag();
        }
        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "incrementer")) {
            reader.getElementText();
            reader.nextTag();
        }
        // An ensemble element inside the set overrides the selection inherited from the activity.
        final EnsembleSelection currentEnsembleSelection = EnsembleSelection.parseEnsembleSelection(reader, ensembleSelection);
        //end of timeSeriesSet

        if (locations.isEmpty() && locationSet == null) return null;

        String ensembleId = currentEnsembleSelection.getEnsembleId();
        // Sets without an ensemble are stored under "main", which findTimeSeriesSets relies on.
        if (ensembleId == null) ensembleId = "main";
        if (moduleInstanceDescriptor != null) {
            // Equal keys from different files or activities share one TimeSeriesLocations, which
            // gathers the locations of each occurrence together with its config file.
            timeSeriesMap.computeIfAbsent(new TimeSeriesSetKey(
                            moduleInstanceDescriptor,
                            valueType,
                            parameter,
                            domainParameters,
                            qualifierSet,
                            locationRelation,
                            timeSeriesType,
                            timeStep,
                            aggregationPeriod,
                            cycle,
                            ensembleId),
                    k -> new TimeSeriesLocations())
                    .add(locationSet != null ? locationSet : LocationUtils.asList(locations), file);
        }
        return timeStep;
    }

    /**
     * Returns null for an unknown id after reporting it to missingLocationSetsLogger with the
     * file's original name, leaving any message to that logger.
     */
    private LocationSet getLocationSet(ConfigFile file, LocationSets locationSets, String locationSetId) {
        final LocationSet locationSet = locationSets.get(locationSetId);
        if (locationSet == null) {
            missingLocationSetsLogger.addMissingLocationSet(locationSetId, file.getOriginalFileName());
            return null;
        }
        return locationSet;
    }

    /**
     * Substitutes each loop location id into the set id and adds the members of every set found;
     * ids with no set are skipped silently. Example: "Set_LOOP_LOCATION_ID" with loop locations A
     * and B looks up "Set_A" and "Set_B".
     */
    private static void addLocationsFromLocationLoop(Locations loopLocations, LocationSets locationSets, List<Location> locations, String locationSetId) {
        for (int j = 0; j < loopLocations.size(); j++) {
            String locationSetIdForLoopLocation = locationSetId.replace("LOOP_LOCATION_ID", loopLocations.get(j).getId());
            final LocationSet locationSet = locationSets.get(locationSetIdForLoopLocation);
            if (locationSet == null) continue;
            for (int i = 0; i < locationSet.size(); i++) {
                locations.add(locationSet.get(i));
            }
        }
    }

    /**
     * A moduleInstanceSetId gives the parent only when the set contains it. A single
     * moduleInstanceId gives that module instance even when it is not the parent. Several
     * moduleInstanceId elements give the parent if any of them names it and null otherwise. An
     * unknown first id returns null without reading the ids after it.
     */
    private static ModuleInstanceDescriptor parseTimeSeriesSetModuleInstanceChoice(ConfigFile file, ModuleInstanceDescriptor parentModuleInstanceDescriptor, RegionConfig regionConfig, XMLStreamReader reader, RegionModuleInstanceDescriptors regionModuleInstances) throws XMLStreamException {
        reader.require(START_ELEMENT, null, null);

        //moduleInstance
        if (TextUtils.equals(reader.getLocalName(), "moduleInstanceSetId")) {
            String moduleInstanceSetId = reader.getElementText();
            reader.nextTag();
            ModuleInstanceSet moduleInstanceSet = regionConfig.getModuleInstanceSets().get(moduleInstanceSetId);
            if (moduleInstanceSet == null) {
                log.error("Config.Error: Module instance set with id " + moduleInstanceSetId + " does not exist\n" + file);
                return null;
            }
            if (!moduleInstanceSet.contains(parentModuleInstanceDescriptor)) return null;
            return parentModuleInstanceDescriptor;
        }

        ModuleInstanceDescriptor moduleInstanceDescriptor = parseTimeSeriesModuleInstance(file, reader, regionModuleInstances);
        if (moduleInstanceDescriptor == null) return null;

        if (!TextUtils.equals(reader.getLocalName(), "moduleInstanceId")) return moduleInstanceDescriptor;

        boolean include = moduleInstanceDescriptor == parentModuleInstanceDescriptor;
        do {
            if (parseTimeSeriesModuleInstance(file, reader, regionModuleInstances) == parentModuleInstanceDescriptor)
                include = true;
        }
        while (TextUtils.equals(reader.getLocalName(), "moduleInstanceId"));
        if (!include) return null;
        return parentModuleInstanceDescriptor;
    }

    /**
     * Requires a moduleInstanceId start element, consumes it and returns the region's module
     * instance, or null with a logged error.
     */
    private static ModuleInstanceDescriptor parseTimeSeriesModuleInstance(ConfigFile file, XMLStreamReader reader, RegionModuleInstanceDescriptors regionModuleInstances) throws XMLStreamException {
        reader.require(START_ELEMENT, null, "moduleInstanceId");
        String moduleInstanceId = reader.getElementText();
        reader.nextTag();
        final ModuleInstanceDescriptor moduleInstanceDescriptor = regionModuleInstances.get(moduleInstanceId);
        if (moduleInstanceDescriptor != null) return moduleInstanceDescriptor;

        log.error("Config.Error: Module instance with id " + moduleInstanceId + " does not exist\n" + file);
        return null;
    }

    /**
     * Each child element of properties names the type and carries key, value, date and time
     * attributes. Reading stops at the properties end tag. Properties defined here win, and
     * inherited ones are added only for keys not yet present. A duplicate key is logged and the
     * remaining properties are still read. The reader ends on the tag after properties.
     */
    private static Properties parseProperties(XMLStreamReader reader, Properties properties, ConfigFile file) throws XMLStreamException {
        Properties.Builder builder = new Properties.Builder();
        reader.require(START_ELEMENT, null, "properties");
        reader.nextTag();
        if (reader.getEventType() == START_ELEMENT && TextUtils.equals(reader.getLocalName(), "description")) {
            reader.getElementText();
            reader.nextTag();
        }
        builder.clear();
        while (!TextUtils.equals(reader.getLocalName(), "properties")) {
            if (reader.getEventType() != START_ELEMENT) {
                reader.nextTag();
                continue;
            }

            String key = null;
            String value = null;
            String date = null;
            String time = null;
            for (int i = 0, l = reader.getAttributeCount(); i < l; i++) {
                String name = reader.getAttributeLocalName(i);
                String attributeValue = reader.getAttributeValue(i);
                switch (name) {
                    case "key":
                        key = attributeValue;
                        break;
                    case "value":
                        value = attributeValue;
                        break;
                    case "date":
                        date = attributeValue;
                        break;
                    case "time":
                        time = attributeValue;
                        break;
                }
            }
            try {
                addProperty(builder, reader.getLocalName(), key, value, date, time);
            } catch (DuplicateException e) {
                log.error("Config.Error: Duplicate property key " + key + "\n" + file);
            }
            reader.nextTag();
        }
        builder.addWhenKeyNotExists(properties);
        reader.nextTag();
        return builder.build();
    }

    /**
     * The element name selects the typed add; dateTime combines the date and time attributes, read
     * in GMT as yyyy-MM-dd and HH:mm:ss. An unparsable date or unknown type throws an
     * XMLStreamException.
     */
    private static void addProperty(Properties.Builder builder, String type, String key, String value, String date, String time) throws XMLStreamException {
        switch (type) {
            case "string":
                builder.addString(key, value);
                break;
            case "int":
                builder.addInt(key, TextUtils.parseInt(value));
                break;
            case "float":
                builder.addFloat(key, TextUtils.parseFloat(value));
                break;
            case "double":
                builder.addDouble(key, TextUtils.parseDouble(value));
                break;
            case "bool":
                builder.addBoolean(key, Boolean.parseBoolean(value));
                break;
            case "dateTime":
                try {
                    builder.addDateTime(key, FastDateFormat.getInstance("yyyy-MM-dd", "HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null).parseToMillis(date, time));
                } catch (ParseException e) {
                    throw new XMLStreamException("Invalid date time " + date + " " + time);
                }
                break;
            default:
                throw new XMLStreamException("Invalid property type " + type);
        }
    }

    /**
     * Skips an optional description, then returns the module instance named by the required
     * moduleInstanceId; parseModuleConfigFile ignores a null result.
     */
    private static ModuleInstanceDescriptor parseGeneralAdapterExportStateActivity(XMLStreamReader reader,
                                                                                   RegionModuleInstanceDescriptors moduleInstances) throws XMLStreamException {
        reader.nextTag();
        reader.require(START_ELEMENT, null, null);

        if (TextUtils.equals(reader.getLocalName(), "description")) {
            reader.getElementText();
            reader.nextTag();
        }

        reader.require(START_ELEMENT, null, "moduleInstanceId");

        String moduleInstanceId = reader.getElementText();
        reader.nextTag();
        return moduleInstances.get(moduleInstanceId);
    }

    /**
     * Consumes templateFile and exportFile, then adds the optional locationId to the attribute
     * locations or logs it as unknown, and skips fixedWidth and numberOfDecimals. The last nextTag
     * moves past the activity's end tag.
     */
    private static void parseGeneralAdapterExportCustomRunFileActivity(XMLStreamReader reader, RegionConfig
            regionConfig, Set<Location> attributeLocations, ConfigFile file) throws XMLStreamException {
        reader.nextTag();
        reader.require(START_ELEMENT, null, null);

        if (TextUtils.equals(reader.getLocalName(), "description")) {
            reader.getElementText();
            reader.nextTag();
        }
        reader.require(START_ELEMENT, null, "templateFile");
        reader.getElementText();
        reader.nextTag();
        reader.require(START_ELEMENT, null, "exportFile");
        reader.getElementText();
        reader.nextTag();
        if (TextUtils.equals(reader.getLocalName(), "locationId")) {
            String locationId = reader.getElementText();
            final Location loopLocation = regionConfig.getLocations().get(locationId);
            if (loopLocation == null) {
                log.error("Config.Error. Location with id " + locationId + " not found for parameter model loop\n" + file);
            } else {
                attributeLocations.add(loopLocation);
            }
            reader.nextTag();
        }
        if (TextUtils.equals(reader.getLocalName(), "fixedWidth")) {
            reader.getElementText();
            reader.nextTag();
        }
        if (TextUtils.equals(reader.getLocalName(), "numberOfDecimals")) {
            reader.getElementText();
            reader.nextTag();
        }
        reader.nextTag(); //end element
    }

    /**
     * Skips description and fileName, collects template locations from templateLocationLooping,
     * then looks up the module parameter file by moduleInstanceId, defaulting to this config
     * file's name. Template locations are stored for that parameter file only when both exist; the
     * parameter file, possibly null, is returned either way.
     */
    private ConfigFile parseGeneralAdapterExportParameterActivity(XMLStreamReader reader, ConfigFile file, Map<ConfigFile, Locations> templateLocationMap, Set<Location> attributeLocations, RegionConfig regionConfig, Locations loopLocations) throws XMLStreamException {
        reader.nextTag();
        reader.require(START_ELEMENT, null, null);

        if (TextUtils.equals(reader.getLocalName(), "description")) {
            reader.getElementText();
            reader.nextTag();
        }
        if (TextUtils.equals(reader.getLocalName(), "fileName")) {
            reader.getElementText();
            reader.nextTag();
        }
        final String templateLocationLooping = "templateLocationLooping";
        final ArrayList<Location> templateLocations = new ArrayList<>();
        if (TextUtils.equals(templateLocationLooping, reader.getLocalName())) {
            parseLocationModelLoop(reader, attributeLocations, templateLocations, file, regionConfig, loopLocations);
            // After the loop the reader is on the templateLocationLooping end tag; two events move
            // it on to the next element.
            reader.next(); //all locations parsed, reader is now at the elemement start
            reader.next();
        }
        String moduleInstanceId = file.getName();
        if (TextUtils.equals(reader.getLocalName(), "moduleInstanceId")) {
            moduleInstanceId = reader.getElementText();
            reader.nextTag();
        }
        final ConfigFile parameterFile = config.getDefaultConfigFiles().getActiveModuleParFiles().get(moduleInstanceId);
        if (!templateLocations.isEmpty()) {
            if (parameterFile == null) {
                log.error("Module parameter file:" + moduleInstanceId + " not found. Please correct your template looping config in file:" + file.getOriginalFileName());
            } else {
                templateLocationMap.put(parameterFile, LocationUtils.asList(templateLocations));
            }
        }
        return parameterFile;
    }

    /**
     * Reads locationId and locationSetId children until the end tag whose name ends with
     * templateLocationLooping. LOOP_LOCATION_ID adds the loop locations straight to
     * attributeLocations, so they never reach result or the template map. Every location in result
     * is also added to attributeLocations.
     */
    private static void parseLocationModelLoop(XMLStreamReader reader, Set<Location> attributeLocations, ArrayList<Location> result, ConfigFile file, RegionConfig regionConfig, Locations loopLocations) throws XMLStreamException {
        while (reader.hasNext() && (!reader.isEndElement() || !reader.getLocalName().endsWith("templateLocationLooping"))) {
            if (!reader.isStartElement()) {
                reader.next();
                continue;
            }
            final String localName = reader.getLocalName();
            if (TextUtils.equals(localName, "locationId")) {
                String loopLocationId = reader.getElementText();
                if (TextUtils.equals(loopLocationId, "LOOP_LOCATION_ID")) {
                    loopLocations.addTo(attributeLocations, Constraint.ALWAYS_VALID_CONSTRAINT);
                } else {
                    final Location loopLocation = regionConfig.getLocations().get(loopLocationId);
                    if (loopLocation == null) {
                        log.error("Config.Error Location " + loopLocationId + " is referenced in config file " + file.getOriginalFileName() + " but this location is not found in the configuration");
                    } else {
                        result.add(loopLocation);
                    }
                }
            } else if (TextUtils.equals(localName, "locationSetId")) {
                String locationSetName = reader.getElementText();
                final LocationSet locationSet = regionConfig.getLocationSets().get(locationSetName);
                if (locationSet != null) {
                    for (int i = 0; i < locationSet.size(); i++) {
                        result.add(locationSet.get(i));
                    }
                } else {
                    log.error("Config.Error Location set " + locationSetName + " is referenced in config file " + file.getOriginalFileName() + " but this location set is not found in the configuration");
                }
            }
            reader.next();
        }
        attributeLocations.addAll(result);
    }

    /**
     * Collects the id attribute of each parameter element, read without properties; a parameter
     * without an id adds nothing.
     */
    private static String[] parseModuleParameterFile(ConfigFile file, WorkflowDescriptor workflowDescriptor, RegionConfig moduleConfig) throws XMLStreamException, DataStoreException {
        List<String> ids = new ArrayList<>();
        XMLStreamReader reader = file.createXmlStreamReader(moduleConfig, workflowDescriptor, Properties.NONE, Properties.NONE);
        try {
            for (int eventType; (eventType = reader.next()) != END_DOCUMENT; ) {
                if (eventType != START_ELEMENT || !TextUtils.equals(reader.getLocalName(), "parameter")) continue;
                for (int i = 0, l = reader.getAttributeCount(); i < l; i++) {
                    if (TextUtils.equals(reader.getAttributeLocalName(i), "id")) {
                        ids.add(reader.getAttributeValue(i));
                        break;
                    }
                }
            }
        } finally {
            reader.close();
        }
        return Clasz.strings.newArrayFrom(ids);
    }

    /**
     * Counts only this scanner's own fields; the cache accounts for ScanResults separately.
     */
    @Override
    public long getMemorySize() {
        return clasz.getShallowMemorySize();
    }

    /**
     * Immutable snapshot of one scan as cached by getScanResult. timeSeriesKeys and
     * timeSeriesLocations are index aligned, as are moduleParameterFiles and moduleParameterIds.
     */
    private final static class ScanResult implements MemorySizeProvider {
        static final Clasz<ScanResult> clasz = Clasz.get(ScanResult.class);
        final Box<ModuleInstanceDescriptor, String>[] workflowModuleInstanceDescriptors;
        final TimeSeriesSetKey[] timeSeriesKeys;
        final TimeSeriesLocations[] timeSeriesLocations;
        final Location[] attributeLocations;
        final Map<ConfigFile, TimeStep> smallestTimeSteps;
        final ModuleInstanceDescriptor[] exportStateModuleInstanceDescriptors;
        final ConfigFile[] moduleParameterFiles;
        final String[][] moduleParameterIds;
        final Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles;
        final CompoundKey<Location, Qualifier>[] ratingCurves;
        final Map<ConfigFile, Locations> templateLocationLoopingMap;

        private ScanResult(Box<ModuleInstanceDescriptor, String>[] workflowModuleInstanceDescriptors,
                           TimeSeriesSetKey[] timeSeriesKeys,
                           TimeSeriesLocations[] timeSeriesLocations,
                           Location[] attributeLocations,
                           Map<ConfigFile, TimeStep> smallestTimeSteps,
                           ModuleInstanceDescriptor[] exportStateModuleInstanceDescriptors,
                           ConfigFile[] moduleParameterFiles,
                           String[][] moduleParameterIds,
                           Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles,
                           CompoundKey<Location, Qualifier>[] ratingCurves,
                           final Map<ConfigFile, Locations> templateLocationLoopingMap) {
            this.workflowModuleInstanceDescriptors = workflowModuleInstanceDescriptors;
            this.timeSeriesKeys = timeSeriesKeys;
            this.timeSeriesLocations = timeSeriesLocations;
            this.attributeLocations = attributeLocations;
            this.smallestTimeSteps = smallestTimeSteps;
            this.exportStateModuleInstanceDescriptors = exportStateModuleInstanceDescriptors;
            this.moduleParameterFiles = moduleParameterFiles;
            this.moduleParameterIds = moduleParameterIds;
            this.generalAdapterModelParameterFiles = generalAdapterModelParameterFiles;
            this.ratingCurves = ratingCurves;
            this.templateLocationLoopingMap = templateLocationLoopingMap;
        }

        @Override
        public long getMemorySize() {
            // Estimate: shallow sizes of the arrays and maps, 16 bytes per Box, full sizes for
            // keys and locations, each inner parameter id array, and one shallow CompoundKey per
            // rating curve.
            long result = clasz.getShallowMemorySize();
            result += MemorySizeUtils.getShallowSizeOf(workflowModuleInstanceDescriptors);
            if (workflowModuleInstanceDescriptors != null) {
                result += workflowModuleInstanceDescriptors.length * 16L; //16 bytes per Box
            }
            result += MemorySizeUtils.sizeOf(timeSeriesKeys);
            result += MemorySizeUtils.sizeOf(timeSeriesLocations);
            result += MemorySizeUtils.getShallowSizeOf(attributeLocations);
            result += MemorySizeUtils.getShallowSizeOf(smallestTimeSteps);
            result += MemorySizeUtils.getShallowSizeOf(exportStateModuleInstanceDescriptors);
            result += MemorySizeUtils.getShallowSizeOf(moduleParameterFiles);
            if (moduleParameterIds != null) {
                result += MemorySizeUtils.getShallowSizeOf(moduleParameterIds);
                for (String[] moduleParameterId : moduleParameterIds) {
                    result += MemorySizeUtils.getShallowSizeOf(moduleParameterId);
                }
            }
            result += MemorySizeUtils.getShallowSizeOf(generalAdapterModelParameterFiles);
            result += MemorySizeUtils.getShallowSizeOf(ratingCurves);
            result += ratingCurves.length * CompoundKey.clasz.getShallowMemorySize();
            return result;
        }
    }
}
