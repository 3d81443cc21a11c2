/*
 * Works out what a workflow touches by reading its XML file, then recursively its nested workflows
 * and the module config files its activities name. From these it collects the time series sets,
 * locations, rating curves, module parameter files and exported module instances. getScanResult
 * runs this scan once for each combination of region config, properties, workflow descriptor and
 * module instance filter. It packs the collected sets and maps into a ScanResult and keeps that in
 * a memory-sized cache, which is emptied whenever the global properties modification time changes.
 * Every public getter except parseWorkflowFile goes through getScanResult and then filters, copies
 * or returns part of the cached result. The parse methods share accumulator collections passed
 * down by reference and walk one StAX reader through elements in a fixed order.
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

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationRelations;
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
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * Reports only its own shallow size. The cached scan results are counted separately, because each
 * ScanResult's estimated size is passed to the cache when the entry is stored.
 */
public class ModuleConfigQuickScanner implements MemorySizeProvider {
    private static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(ModuleConfigQuickScanner.class);

    private static final Logger log = Logger.getLogger(ModuleConfigQuickScanner.class);

    /**
     * Holds one ScanResult for each combination of the four arguments of getScanResult. Entries
     * are stored with their estimated memory size and dropped by clearCache or whenever the global
     * properties modification time changes.
     */
    private final Cache<QuadKey<RegionConfig, Properties, WorkflowDescriptor, ModuleInstanceDescriptors>, ScanResult> persistentCache;

    /**
     * Holds the result of one full workflow scan. timeSeriesKeys and timeSeriesLocations are
     * parallel arrays, so index i of one belongs to index i of the other. moduleParameterFiles and
     * moduleParameterIds are parallel in the same way. The getters hand out these arrays and maps
     * directly, so they are shared by every caller of the same cache entry.
     */
    private static final class ScanResult implements MemorySizeProvider {
        static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(ScanResult.class);

        /**
         * Each Box pairs a module instance used by the workflow with an ensemble id. The id is
         * null when the activity selected only the main ensemble.
         */
        final Box<ModuleInstanceDescriptor, String>[] workflowModuleInstanceDescriptors;
        final TimeSeriesSetKey[] timeSeriesKeys;
        final TimeSeriesLocations[] timeSeriesLocations;
        final Location[] attributeLocations;
        /**
         * A value may be null when the config file declared no time series set with a regular time
         * step.
         */
        final Map<ConfigFile, TimeStep> smallestTimeSteps;
        final ModuleInstanceDescriptor[] exportStateModuleInstanceDescriptors;
        final ConfigFile[] moduleParameterFiles;
        final String[][] moduleParameterIds;
        /**
         * Key is a general adapter module config file; value is the module parameter file its
         * export parameter activity resolved to.
         */
        final Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles;
        final CompoundKey<Location, Qualifier>[] ratingCurves;
        /**
         * Key is a module parameter file; value is the locations listed in the template location
         * looping of the activity that referenced it.
         */
        final Map<ConfigFile, Locations> templateLocationLoopingMap;

        private ScanResult(
            final Box<ModuleInstanceDescriptor, String>[] workflowModuleInstanceDescriptors,
            final TimeSeriesSetKey[] timeSeriesKeys,
            final TimeSeriesLocations[] timeSeriesLocations,
            final Location[] attributeLocations,
            final Map<ConfigFile, TimeStep> smallestTimeSteps,
            final ModuleInstanceDescriptor[] exportStateModuleInstanceDescriptors,
            final ConfigFile[] moduleParameterFiles,
            final String[][] moduleParameterIds,
            final Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles,
            final CompoundKey<Location, Qualifier>[] ratingCurves,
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

        /**
         * Estimates the footprint from shallow sizes. Each Box in the workflow array is charged a
         * flat 16 bytes, and each rating curve key is charged CompoundKey.SHALLOW_MEMORY_SIZE, so
         * 10 rating curves add 10 times that constant. Time series keys and locations go through
         * MemorySizeUtils.sizeOf. The other arrays and maps only count their own shallow size.
         * ratingCurves is read without a null check because getScanResult substitutes
         * CompoundKey.EMPTY_ARRAY for an empty set.
         */
        @Override
        public long getMemorySize() {
            long res = SHALLOW_MEMORY_SIZE;
            res += MemorySizeUtils.getShallowSizeOf(workflowModuleInstanceDescriptors);
            if (workflowModuleInstanceDescriptors != null)
                res += workflowModuleInstanceDescriptors.length * 16;
            res += MemorySizeUtils.sizeOf((MemorySizeProvider[]) timeSeriesKeys);
            res += MemorySizeUtils.sizeOf(timeSeriesLocations);
            res += MemorySizeUtils.getShallowSizeOf(attributeLocations);
            res += MemorySizeUtils.getShallowSizeOf(smallestTimeSteps);
            res += MemorySizeUtils.getShallowSizeOf(exportStateModuleInstanceDescriptors);
            res += MemorySizeUtils.getShallowSizeOf(moduleParameterFiles);
            // Each inner id array is added on its own, because the shallow size of the outer array
            // covers only its references.
            if (moduleParameterIds != null) {
                res += MemorySizeUtils.getShallowSizeOf(moduleParameterIds);
                for (String[] moduleParameterId : moduleParameterIds)
                    res += MemorySizeUtils.getShallowSizeOf(moduleParameterId);
            }
            res += MemorySizeUtils.getShallowSizeOf(generalAdapterModelParameterFiles);
            res += MemorySizeUtils.getShallowSizeOf(ratingCurves);
            res += ratingCurves.length * CompoundKey.SHALLOW_MEMORY_SIZE;
            return res;
        }
    }

    /**
     * Starts at Long.MIN_VALUE so the first scan clears the cache and records the real time,
     * unless GlobalProperties itself reports Long.MIN_VALUE.
     */
    private final AtomicLong globalPropertiesModifiedTime = new AtomicLong(Long.MIN_VALUE);
    private final Config config;

    /**
     * Registers a new cache with the shared caches object. The cache is owned by this scanner and
     * is cleared only through clearCache or the global properties check in getScanResult.
     */
    public ModuleConfigQuickScanner(Config config, Caches caches) {
        this.config = config;
        persistentCache = caches.add();
    }

    public void clearCache() {
        persistentCache.clear();
    }

    /**
     * Returns the union of the locations of all scanned time series sets, restricted to
     * allLocations through a TimeSeriesFilter, plus the attribute locations found in general
     * adapter activities. When allLocations is null, attribute locations are added without a
     * membership check. Any exception from the scan, runtime ones included, is rethrown wrapped in
     * a DataStoreException.
     */
    public Locations getLocations(
        final Properties properties,
        final WorkflowDescriptor workflowDescriptor,
        final ModuleInstanceDescriptors moduleInstanceDescriptors,
        final RegionConfig regionConfig,
        final Locations allLocations,
        final Period locationVisibilityPeriod) throws DataStoreException {

        final ScanResult scanResult;
        try {
            scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
        } catch (Exception e) {
            throw new DataStoreException(e);
        }

        final TimeSeriesFilter timeSeriesFilter = new TimeSeriesFilter(allLocations);

        final Set<Location> res = new HashSet<>();
        final TimeSeriesSetKey[] keys = scanResult.timeSeriesKeys;
        final TimeSeriesLocations[] timeSeriesLocations = scanResult.timeSeriesLocations;
        // Passed to every getLocations call and shared across consecutive keys. It is reset
        // whenever a key's location relation differs from the previous key's, so what it holds
        // only ever belongs to a single relation.
        final Set<Locations> alreadyScanned = new HashSet<>();
        LocationRelation locationRelation = LocationRelation.NONE;
        // The loop index addresses both parallel arrays: keys[i] supplies the relation and
        // timeSeriesLocations[i] supplies the locations of the same time series set.
        for (int i = 0; i < timeSeriesLocations.length; i++) {
            final LocationRelation newRelation = keys[i].getLocationRelation();
            if (locationRelation != newRelation)
                alreadyScanned.clear();
            locationRelation = newRelation;
            final Locations foundLocations = timeSeriesLocations[i].getLocations(timeSeriesFilter, locationRelation, locationVisibilityPeriod, alreadyScanned);
            addLocations(res, foundLocations);
        }

        final Location[] attributeLocations = scanResult.attributeLocations;
        for (Location attributeLocation : attributeLocations)
            if (allLocations == null || allLocations.contains(attributeLocation))
                res.add(attributeLocation);

        return LocationUtils.asList(res);
    }

    /**
     * Like getLocations, but only keys accepted by at least one filter contribute, and each
     * filter's own location restriction is used. alreadyScanned is emptied at the start of every
     * filter and on every change of location relation. locationRelation itself carries over from
     * the previous filter's last key. The result is the union over all filters, with duplicates
     * removed by the HashSet.
     */
    public Locations getLocationsByFilter(
        final Properties properties,
        final WorkflowDescriptor workflowDescriptor,
        final ModuleInstanceDescriptors moduleInstanceDescriptors,
        final RegionConfig regionConfig,
        final TimeSeriesFilters timeSeriesFilters,
        final Period locationVisibilityPeriod) throws DataStoreException {

        final ScanResult scanResult;
        try {
            scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
        } catch (Exception e) {
            throw new DataStoreException(e);
        }

        final Set<Location> res = new HashSet<>();
        final TimeSeriesSetKey[] keys = scanResult.timeSeriesKeys;
        final TimeSeriesLocations[] timeSeriesLocationArrays = scanResult.timeSeriesLocations;
        final Set<Locations> alreadyScanned = new HashSet<>();
        LocationRelation locationRelation = LocationRelation.NONE;

        final int n = timeSeriesFilters.size();
        for (int i = 0; i < n; i++) {
            alreadyScanned.clear();
            TimeSeriesFilter timeSeriesFilter = timeSeriesFilters.get(i);

            // Scans all keys for each filter, so the cost is the number of filters times the
            // number of keys.
            for (int j = 0; j < keys.length; j++) {
                TimeSeriesSetKey key = keys[j];
                if (timeSeriesFilter.appliesTo(key)) {
                    final LocationRelation newRelation = key.getLocationRelation();
                    if (locationRelation != newRelation)
                        alreadyScanned.clear();
                    locationRelation = newRelation;
                    final Locations locations = timeSeriesLocationArrays[j].getLocations(timeSeriesFilter, locationRelation, locationVisibilityPeriod, alreadyScanned);
                    for (int k = 0; k < locations.size(); k++)
                        res.add(locations.get(k));
                }
            }
        }

        return LocationUtils.asList(res);
    }

    /**
     * Copies the Locations into the set by index; duplicates already in the set are ignored.
     */
    private static void addLocations(final Set<Location> res, final Locations foundLocations) {
        final int n = foundLocations.size();
        for (int j = 0; j < n; j++)
            res.add(foundLocations.get(j));
    }

    /**
     * Returns the module instances, each paired with an ensemble id, that the workflow and its
     * nested workflows run. The check on properties throws IllegalArgumentException before the try
     * block, so that exception is not wrapped. Anything thrown by the scan becomes a
     * DataStoreException. The returned array is the cached instance itself.
     */
    public Box<ModuleInstanceDescriptor, String>[] getWorkflowModuleInstanceDescriptors(
        final Properties properties,
        final WorkflowDescriptor workflowDescriptor,
        final ModuleInstanceDescriptors moduleInstanceDescriptors,
        final RegionConfig regionConfig) throws DataStoreException {
        if (properties == null)
            throw new IllegalArgumentException("properties == null");
        try {
            // Config file cache listeners are off while the scan reads config files, and are
            // switched back on after the scan, whether it succeeds or not.
            config.enableConfigFileCacheListeners(false);
            final ScanResult scanResult;
            try {
                scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
            } finally {
                config.enableConfigFileCacheListeners(true);
            }
            return scanResult.workflowModuleInstanceDescriptors;
        } catch (final Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Returns the module instances named by export state activities in the scanned module config
     * files. Config file cache listeners are turned off around the scan in the same way as for the
     * workflow module instances.
     */
    public ModuleInstanceDescriptor[] getExportStateModuleInstanceDescriptors(
        final Properties properties,
        final WorkflowDescriptor workflowDescriptor,
        final ModuleInstanceDescriptors moduleInstanceDescriptors,
        final RegionConfig regionConfig) throws DataStoreException {
        if (properties == null)
            throw new IllegalArgumentException("properties == null");

        try {
            config.enableConfigFileCacheListeners(false);
            final ScanResult scanResult;
            try {
                scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
            } finally {
                config.enableConfigFileCacheListeners(true);
            }
            return scanResult.exportStateModuleInstanceDescriptors;
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Returns the location and qualifier pairs collected by the rating curve scanners of all
     * scanned module config files. The region config comes first in this signature, unlike the
     * other getters. No listener toggling happens here.
     */
    public CompoundKey<Location, Qualifier>[] getRatingCurves(
        final RegionConfig regionConfig,
        final Properties properties,
        final WorkflowDescriptor workflowDescriptor,
        final ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
        if (properties == null)
            throw new IllegalArgumentException("properties == null");

        final ScanResult scanResult;
        try {
            scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
        } catch (Exception e) {
            throw new DataStoreException(e);
        }

        return scanResult.ratingCurves;
    }

    /**
     * Runs findTimeSeriesSets once for each workflow, using the entries at the same index of the
     * three arrays. Their count is taken from workflowDescriptors, so the other arrays must be at
     * least that long. A null entry in properties throws IllegalArgumentException. The sets of all
     * workflows go into one list without removing duplicates, and TimeSeriesSets.NONE is returned
     * when nothing matched.
     */
    public TimeSeriesSets getTimeSeriesSets(
        final TimeSeriesFilters filters,
        final Period visibiltyPeriod,
        final RegionConfig regionConfig,
        final Properties[] properties,
        final WorkflowDescriptor[] workflowDescriptors,
        final ModuleInstanceDescriptors[] moduleInstanceDescriptors) throws DataStoreException {
        final List<TimeSeriesSet> res = new ArrayList<>(1);
        for (int i = 0; i < workflowDescriptors.length; i++)
            findTimeSeriesSets(
                filters,
                visibiltyPeriod,
                regionConfig,
                properties[i],
                workflowDescriptors[i],
                moduleInstanceDescriptors[i],
                res,
                null);
        if (res.isEmpty())
            return TimeSeriesSets.NONE;
        else
            return new TimeSeriesSets(res);
    }

    /**
     * Single-workflow form. The list starts with capacity 1 and grows as findTimeSeriesSets adds
     * one set for each key and filter pair with non-empty locations.
     */
    public TimeSeriesSets getTimeSeriesSets(
        final TimeSeriesFilters filters,
        final Period locationVisibilityPeriod,
        final RegionConfig regionConfig,
        final Properties properties,
        final WorkflowDescriptor workflowDescriptor,
        final ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
        if (properties == null)
            throw new IllegalArgumentException("properties == null");

        final List<TimeSeriesSet> res = new ArrayList<>(1);
        findTimeSeriesSets(
            filters,
            locationVisibilityPeriod,
            regionConfig,
            properties,
            workflowDescriptor,
            moduleInstanceDescriptors,
            res,
            null);
        if (res.isEmpty())
            return TimeSeriesSets.NONE;
        else
            return new TimeSeriesSets(res);
    }

    /**
     * Passes a null list to findTimeSeriesSets, so only config files are collected. They are the
     * files that declared locations matched by a filter. The HashSet keeps each file once, and the
     * shared ConfigFile.EMPTY_ARRAY is returned when none matched.
     */
    public ConfigFile[] getConfigFiles(
        final TimeSeriesFilters filters,
        final Period locationVisibilityPeriod,
        final RegionConfig regionConfig,
        final Properties properties,
        final WorkflowDescriptor workflowDescriptor,
        final ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
        if (properties == null)
            throw new IllegalArgumentException("properties == null");

        final Set<ConfigFile> res = new HashSet<>(16);
        findTimeSeriesSets(
            filters,
            locationVisibilityPeriod,
            regionConfig,
            properties,
            workflowDescriptor,
            moduleInstanceDescriptors,
            null,
            res);
        if (res.isEmpty())
            return ConfigFile.EMPTY_ARRAY;
        else
            return res.toArray(new ConfigFile[res.size()]);
    }

    /**
     * Looks up the smallest regular time step recorded for the config file during the scan. Null
     * comes back both when the file was not part of the workflow and when it had no regular time
     * step.
     */
    public TimeStep getConfigFileSmallestRegularTimeStep(
        final ConfigFile configFile,
        final RegionConfig regionConfig,
        final Properties properties,
        final WorkflowDescriptor workflowDescriptor,
        final ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
        if (properties == null)
            throw new IllegalArgumentException("properties == null");
        try {
            final ScanResult scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
            return scanResult.smallestTimeSteps.get(configFile);
        } catch (final Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Returns the module parameter file resolved from the export parameter activity of the given
     * general adapter config file, or null when that file had none.
     */
    public ConfigFile getGeneralAdapterModuleParameterFile(
        final ConfigFile generalAdapterConfigFile,
        final RegionConfig regionConfig,
        final Properties properties,
        final WorkflowDescriptor workflowDescriptor,
        final ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
        if (properties == null)
            throw new IllegalArgumentException("properties == null");
        try {
            final ScanResult info = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
            return info.generalAdapterModelParameterFiles.get(generalAdapterConfigFile);
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
    }


    /**
     * Returns a fresh HashMap copy, so callers can change it without touching the cached
     * ScanResult. Failures are rethrown as RuntimeException rather than DataStoreException, and
     * properties are not checked for null here.
     */
    public Map<ConfigFile, Locations> getTemplateLocations(final RegionConfig regionConfig,
                                                           final Properties properties,
                                                           final WorkflowDescriptor workflowDescriptor,
                                                           final ModuleInstanceDescriptors moduleInstanceDescriptors) {
        try {
            final ScanResult info = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
            final Map<ConfigFile, Locations> map = new HashMap<>();
            map.putAll(info.templateLocationLoopingMap);
            return map;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the module parameter files whose parameter ids pass StringArrayUtils.containsAll
     * against the required ids. Every file is returned when the required list is empty. Files are
     * kept in the order of the cached array. The i-th id array belongs to the i-th file because
     * getScanResult builds both arrays with the same index.
     */
    public List<ConfigFile> getModuleParameterFiles(
        final List<String> requiredModuleParameterIds,
        final RegionConfig regionConfig,
        final Properties properties,
        final WorkflowDescriptor workflowDescriptor,
        final ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
        if (properties == null) throw new IllegalArgumentException("properties == null");
        final List<ConfigFile> res = new ArrayList<>();
        // Converted once, before the scan, so the loop compares plain string arrays.
        String[] requiredIds = requiredModuleParameterIds.toArray(new String[requiredModuleParameterIds.size()]);
        try {
            final ScanResult info = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
            ConfigFile[] moduleParameterFiles = info.moduleParameterFiles;
            String[][] parameterNames = info.moduleParameterIds;
            for (int i = 0; i < parameterNames.length; i++)
                if (StringArrayUtils.containsAll(parameterNames[i], requiredIds) ||
                    requiredModuleParameterIds.isEmpty())
                    res.add(moduleParameterFiles[i]);
            return res;
        } catch (final Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Arrays.asList wraps the cached array without copying it, and the unmodifiable wrapper stops
     * callers writing through the list into the cache.
     */
    public List<ConfigFile> getModuleParameterFiles(
        final RegionConfig regionConfig,
        final Properties properties,
        final WorkflowDescriptor workflowDescriptor,
        final ModuleInstanceDescriptors moduleInstanceDescriptors) throws DataStoreException {
        if (properties == null)
            throw new IllegalArgumentException("properties == null");
        try {
            final ScanResult scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
            return Collections.unmodifiableList(Arrays.asList(scanResult.moduleParameterFiles));
        } catch (final Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Fills whichever of sets and configFiles is not null; the public callers always pass one and
     * null for the other. For every key, each filter that applies to it resolves locations. A pair
     * that yields no locations contributes nothing, so a set or config file is only reported when
     * it actually covers a filtered location. A key accepted by two filters produces two sets.
     */
    private void findTimeSeriesSets(
        final TimeSeriesFilters filters,
        final Period locationVisibilityPeriod,
        final RegionConfig regionConfig,
        final Properties properties,
        final WorkflowDescriptor workflowDescriptor,
        final ModuleInstanceDescriptors moduleInstanceDescriptors,
        final List<TimeSeriesSet> sets,
        final Set<ConfigFile> configFiles) throws DataStoreException {
        if (properties == null)
            throw new IllegalArgumentException("properties == null");

        final ScanResult scanResult;
        try {
            scanResult = getScanResult(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
        } catch (final Exception e) {
            throw new DataStoreException(e);
        }
        final TimeSeriesSetKey[] timeSeriesKeys = scanResult.timeSeriesKeys;
        final TimeSeriesLocations[] timeSeriesLocationArrays = scanResult.timeSeriesLocations;
        final Set<Locations> alreadyScanned = new HashSet<>();

        for (int i = 0; i < timeSeriesKeys.length; i++) {
            final TimeSeriesSetKey key = timeSeriesKeys[i];
            final TimeSeriesLocations timeSeriesLocations = timeSeriesLocationArrays[i];

            final int n = filters.size();
            for (int j = 0; j < n; j++) {
                final TimeSeriesFilter filter = filters.get(j);
                if (filter.appliesTo(key)) {
                    // Cleared for every key and filter pair, so no scanning state is shared
                    // between keys here, unlike in getLocations.
                    alreadyScanned.clear();
                    Locations locations = timeSeriesLocations.getLocations(filter, key.getLocationRelation(), locationVisibilityPeriod, alreadyScanned);
                    if (!locations.isEmpty()) {
                        if (sets != null) {
                            String ensembleId = key.getEnsembleId();
                            // parseTimeSeriesSet replaces a null ensemble id with "main" before
                            // building the key, so this holds for every scanned key.
                            assert ensembleId != null;
                            // The continue also skips the config file collection below for this
                            // filter, so temporary sets contribute neither sets nor config files.
                            if (key.getTimeSeriesType() == TimeSeriesType.TEMPORARY) //do not process temporary time series!!
                                continue;

                            // The locations are already resolved through the key's relation, so
                            // the set is built with LocationRelation.NONE. Attributes that are not
                            // part of the key are given fixed defaults. The ensemble selection is
                            // rebuilt from the key's ensemble id.
                            TimeSeriesSet set = new TimeSeriesSet(
                                "resolved",
                                key.getModuleInstanceDescriptor().asList(),
                                key.getValueType(),
                                key.getParameter(),
                                key.getDomainParameters(),
                                key.getQualifierSet(),
                                LocationRelation.NONE,
                                locations,
                                key.getTimeSeriesType(),
                                key.getTimeStep(),
                                key.getAggregationPeriod(),
                                key.getCycle(),
                                key.getAggregationPeriod(),
                                false,
                                false,
                                RelativePeriod.NEVER,
                                RelativePeriod.TO_ZERO,
                                IrregularTimeStep.INSTANCE,
                                TimeSeriesReadWriteMode.ADD_ORIGINALS,
                                Long.MIN_VALUE,
                                0,
                                ReadTransformation.NONE,
                                EnsembleSelection.createFor(ensembleId, null),
                                EmptyGeoMultiPoint.WGS_1984,
                                TimeSeriesPostProcessingType.NONE);
                            sets.add(set);
                        }
                        // Asks the same TimeSeriesLocations which config files supplied locations
                        // for this filter, adding them to the caller's set.
                        if (configFiles != null)
                            timeSeriesLocations.getConfigFiles(filter, key.getLocationRelation(), locationVisibilityPeriod, configFiles);
                    }
                }
            }
        }
    }

    /**
     * Returns the cached result for the four arguments or runs a full scan. The scan starts at the
     * workflow's own id with EnsembleSelection.NONE as default, and turns the accumulated sets and
     * maps into arrays. It also parses every module parameter file for its parameter ids and logs
     * each requested module instance that the workflow does not use. Exceptions from parsing
     * propagate unchanged; the public callers wrap them.
     */
    private ScanResult getScanResult(
        final RegionConfig regionConfig,
        final Properties properties,
        final WorkflowDescriptor workflowDescriptor,
        final ModuleInstanceDescriptors moduleInstanceDescriptors) throws Exception {
        QuadKey<RegionConfig, Properties, WorkflowDescriptor, ModuleInstanceDescriptors> key = new QuadKey<>(regionConfig, properties, workflowDescriptor, moduleInstanceDescriptors);
        // Compares against the last seen global properties time. Any change empties the whole
        // cache, because every cached scan may depend on those properties, and the new time is
        // stored so later calls keep the cache.
        if (globalPropertiesModifiedTime.get() != GlobalProperties.getLastModifiedTime()) {
            persistentCache.clear();
            globalPropertiesModifiedTime.set(GlobalProperties.getLastModifiedTime());
        }
        ScanResult res = persistentCache.get(key);
        if (res != null)
            return res;

        // Accumulators shared by reference through the whole recursive scan of the workflow and
        // its nested workflows.
        final Set<Box<ModuleInstanceDescriptor, String>> workflowModuleInstanceDescriptors = new HashSet<>();
        final Map<TimeSeriesSetKey, TimeSeriesLocations> map = new HashMap<>(); //to be turned into timeSeries array
        final Set<Location> attributeLocations = new HashSet<>();
        final Set<ConfigFile> modelParameterFilesSet = new HashSet<>();
        final Set<CompoundKey<Location, Qualifier>> ratingCurves = new HashSet<>();
        final Map<ConfigFile, TimeStep> smallestTimeSteps = new HashMap<>();
        Map<ConfigFile, ConfigFile> generalAdapterModelParameterFileMap = new HashMap<>();
        final Map<ConfigFile, Locations> templateLoopingMap = new HashMap<>();
        final Set<ModuleInstanceDescriptor> exportStateModuleInstanceDescriptorSet = new HashSet<>();

        parseWorkflowFile(
            workflowDescriptor.getId(),
            EnsembleSelection.NONE,
            regionConfig,
            workflowDescriptor,
            moduleInstanceDescriptors,
            workflowModuleInstanceDescriptors,
            map,
            attributeLocations,
            modelParameterFilesSet,
            ratingCurves,
            smallestTimeSteps,
            generalAdapterModelParameterFileMap,
            exportStateModuleInstanceDescriptorSet,
            properties,
            templateLoopingMap);

        ModuleInstanceDescriptor[] exportModuleInstanceDescriptors = exportStateModuleInstanceDescriptorSet.toArray(new ModuleInstanceDescriptor[exportStateModuleInstanceDescriptorSet.size()]);
        // keySet and values of the same unchanged HashMap iterate in the same order. This makes
        // the two arrays line up, which every reader of ScanResult relies on.
        TimeSeriesSetKey[] timeSeriesSetKeys = map.keySet().toArray(new TimeSeriesSetKey[map.size()]);
        TimeSeriesLocations[] timeSeriesLocations = map.values().toArray(new TimeSeriesLocations[map.size()]);
        // Each TimeSeriesLocations is frozen before the result is cached and shared.
        for (TimeSeriesLocations timeSeriesLocation : timeSeriesLocations)
            timeSeriesLocation.freeze();

        // Module parameter files reached through general adapter export parameter activities are
        // added too, so their parameter ids are parsed and getModuleParameterFiles can select
        // them.
        modelParameterFilesSet.addAll(generalAdapterModelParameterFileMap.values());
        ConfigFile[] moduleParameterFiles = modelParameterFilesSet.toArray(new ConfigFile[modelParameterFilesSet.size()]);
        String[][] moduleParameterNames = new String[moduleParameterFiles.length][];

        // moduleParameterNames[i] holds the parameter ids of moduleParameterFiles[i]. A parse
        // failure here throws out of getScanResult, and nothing is cached.
        for (int i = 0; i < moduleParameterFiles.length; i++)
            moduleParameterNames[i] = parseModuleParameterFile(moduleParameterFiles[i], workflowDescriptor, regionConfig);
        Location[] attributeLocationsArray = attributeLocations.isEmpty() ? Location.EMPTY_ARRAY : attributeLocations.toArray(new Location[attributeLocations.size()]);
        // Topology check, made only when a module instance filter was given. For example, a
        // request for instances A and B where the workflow only runs A logs one error for B. The
        // result is still built and cached.
        if (moduleInstanceDescriptors != ModuleInstanceDescriptors.NONE) {
            final Set<ModuleInstanceDescriptor> descriptors = new HashSet<>();
            for (Box<ModuleInstanceDescriptor, String> box : workflowModuleInstanceDescriptors) {
                descriptors.add(box.getObject0());
            }
            int n = moduleInstanceDescriptors.size();
            for (int i = 0; i < n; i++) {
                final ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(i);
                if (!descriptors.contains(moduleInstanceDescriptor))
                    log.error("Config.Error: Topology. Module instance " + moduleInstanceDescriptor.getId()
                        + " not part of workflow " + workflowDescriptor.getId());
            }
            assert workflowModuleInstanceDescriptors.size() <= moduleInstanceDescriptors.size();
        }
        // An empty map is replaced by the shared empty map, so the cached result does not keep an
        // unused HashMap.
        if (generalAdapterModelParameterFileMap.isEmpty())
            generalAdapterModelParameterFileMap = Collections.emptyMap();
        CompoundKey<Location, Qualifier>[] ratingCurvesArray = ratingCurves.isEmpty() ? CompoundKey.EMPTY_ARRAY : ratingCurves.toArray(new CompoundKey[ratingCurves.size()]);

        // Built as a raw Box array because a generic array cannot be created directly; ScanResult
        // stores it under its generic type.
        Box[] boxes = workflowModuleInstanceDescriptors.toArray(new Box[workflowModuleInstanceDescriptors.size()]);
        res = new ScanResult(
            boxes,
            timeSeriesSetKeys,
            timeSeriesLocations,
            attributeLocationsArray,
            smallestTimeSteps,
            exportModuleInstanceDescriptors,
            moduleParameterFiles,
            moduleParameterNames,
            generalAdapterModelParameterFileMap,
            ratingCurvesArray,
            templateLoopingMap);
        // When the cache hands back an existing entry, for example one stored by a concurrent scan
        // of the same key, that entry is returned so callers share one instance.
        ScanResult existing = persistentCache.cache(key, res, res.getMemorySize());
        if (existing != null)
            return existing;
        else
            return res;
    }

    /**
     * Reads one workflow file and records its activities. It then parses the module config files
     * those activities name into the shared accumulators, and finally recurses into the nested
     * workflows through parseWorkflowFiles. A properties element at workflow level replaces
     * parentProperties for every activity that follows it. Unknown workflow ids throw
     * DataStoreException, and a null argument throws IllegalArgumentException.
     */
    public void parseWorkflowFile(
        final String workflowId,
        final EnsembleSelection defaultEnsembleSelection,
        final RegionConfig regionConfig,
        final WorkflowDescriptor workflowDescriptor,
        final ModuleInstanceDescriptors moduleInstanceDescriptors,
        final Set<Box<ModuleInstanceDescriptor, String>> workflowModuleInstanceDescriptors,
        final Map<TimeSeriesSetKey, TimeSeriesLocations> map,
        final Set<Location> attributeLocations,
        final Set<ConfigFile> modelParameterFilesSet,
        final Set<CompoundKey<Location, Qualifier>> ratingCurves,
        final Map<ConfigFile, TimeStep> smallestTimeSteps,
        final Map<ConfigFile, ConfigFile> generalAdapterModelParameterFileMap,
        final Set<ModuleInstanceDescriptor> exportStateModuleInstanceDescriptorSet,
        Properties parentProperties,
        Map<ConfigFile, Locations> templateLoopingMap) throws DataStoreException, XMLStreamException {
        if (regionConfig == null)
            throw new IllegalArgumentException("regionConfig == null");
        if (workflowId == null)
            throw new IllegalArgumentException("workflowId == null");
        if (moduleInstanceDescriptors == null)
            throw new IllegalArgumentException("moduleInstanceDescriptors == null");
        if (parentProperties == null)
            throw new IllegalArgumentException("parentProperties == null");

        // Resolves the workflow id through the default workflow files; nested workflow ids are
        // looked up the same way.
        final ConfigFile configFile = config.getWorkflowFiles().getDefaults().get(workflowId);
        if (configFile == null)
            throw new DataStoreException("Workflow file " + workflowId + " does not exist");
        if (templateLoopingMap == null)
            throw new IllegalArgumentException("templateLoopingMap == null");


        //key = nested workflow id, value = ensemble selection and properties
        Map<String, Box<EnsembleSelection, Properties>> workflowIds = new HashMap<>();
        //key = module instance, module config file and properties, value = ensemble selections
        Map<TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties>, Set<EnsembleSelection>> ensembleSelections = new HashMap<>();

        // Activities resolve their module config file by name through this selection of active
        // module config files.
        final ConfigFileSelection<ModuleInstanceDescriptor> moduleConfigFiles =
            config.getDefaultConfigFiles().getActiveModuleConfigFiles();
        final XMLStreamReader reader = configFile.createXmlStreamReader(
            regionConfig,
            workflowDescriptor,
            parentProperties,
            Properties.NONE);
        try {
            int tag;
            while ((tag = reader.next()) != XMLStreamConstants.END_DOCUMENT) {
                if (tag != XMLStreamConstants.START_ELEMENT)
                    continue;
                // parseProperties merges the element's properties over the current ones, so later
                // activities inherit both.
                if (reader.getName().getLocalPart().equals("properties"))
                    parentProperties = parseProperties(reader, parentProperties);
                if (reader.getName().getLocalPart().equals("activity"))
                    parseActivity(
                        reader,
                        regionConfig,
                        defaultEnsembleSelection,
                        moduleInstanceDescriptors,
                        parentProperties,
                        workflowIds,
                        ensembleSelections,
                        moduleConfigFiles,
                        configFile);
            }
        } finally {
            reader.close();
        }
        // Every module instance is recorded once for each ensemble selection it was activated
        // with.
        for (Map.Entry<TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties>, Set<EnsembleSelection>> entry : ensembleSelections.entrySet()) {
            final Set<EnsembleSelection> value = entry.getValue();
            for (EnsembleSelection ensembleSelection : value) {
                final TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties> key = entry.getKey();
                //a main-only selection is stored without ensemble id
                final String ensembleId = ensembleSelection == EnsembleSelection.ONLY_MAIN ? null : ensembleSelection.getEnsembleId();
                workflowModuleInstanceDescriptors.add(new Box<>(key.getKey0(), ensembleId));
            }
        }
        //first process the module config files collected from this workflow
        parseModuleConfigFiles(
            ensembleSelections,
            regionConfig,
            workflowDescriptor,
            map,
            attributeLocations,
            modelParameterFilesSet,
            ratingCurves,
            smallestTimeSteps,
            generalAdapterModelParameterFileMap,
            exportStateModuleInstanceDescriptorSet,
            templateLoopingMap
        );
        //then process the nested workflows
        parseWorkflowFiles(
            workflowIds,
            regionConfig,
            workflowDescriptor,
            moduleInstanceDescriptors,
            workflowModuleInstanceDescriptors,
            map,
            attributeLocations,
            modelParameterFilesSet,
            ratingCurves,
            smallestTimeSteps,
            generalAdapterModelParameterFileMap,
            exportStateModuleInstanceDescriptorSet,
            templateLoopingMap);
    }

    /**
     * Reads one activity element, starting on its start tag. The children are expected in this
     * order: an optional properties element, an optional runIndependent, which is skipped, then
     * either moduleInstanceId (with an optional moduleConfigFileName) or workflowId, and then an
     * optional ensemble. A module instance activity is added to moduleInstances, keyed by
     * descriptor, config file and properties. A nested workflow goes into workflowIds, where a
     * later activity for the same workflow id replaces the earlier entry. Any other element throws
     * RuntimeException.
     */
    private static void parseActivity(
        final XMLStreamReader reader,
        final RegionConfig regionConfig,
        final EnsembleSelection defaultEnsembleSelection,
        final ModuleInstanceDescriptors moduleInstanceDescriptors,
        final Properties parentProperties,
        final Map<String, Box<EnsembleSelection, Properties>> workflowIds,
        final Map<TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties>, Set<EnsembleSelection>> moduleInstances,
        final ConfigFileSelection<ModuleInstanceDescriptor> moduleConfigFiles,
        final ConfigFile configFile) throws XMLStreamException {
        // Moves from the activity start tag to its first child element.
        reader.nextTag();
        Properties properties;
        if (reader.getName().getLocalPart().equals("properties")) {
            // The activity's own properties are merged over the parent's. parseProperties leaves
            // the reader on the tag after the closing properties element.
            properties = parseProperties(reader, parentProperties);
        } else
            properties = parentProperties;
        if (reader.getName().getLocalPart().equals("runIndependent")) {
            reader.getElementText();
            reader.nextTag();
        }
        ModuleInstanceDescriptor moduleInstanceDescriptor;
        final ConfigFile moduleConfigFile;
        final String nestedWorkflowId;
        if (reader.getName().getLocalPart().equals("moduleInstanceId")) {
            final String moduleInstanceId = reader.getElementText();
            // Exposes the module instance id to the module config file as the MODULE_INSTANCE_ID
            // property. It also makes the properties part of the key, so the same module config
            // file used by two instances is scanned twice.
            properties = new Properties.Builder().addAll(properties).addString("MODULE_INSTANCE_ID", moduleInstanceId).build();
            moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().get(moduleInstanceId);
            if (moduleInstanceDescriptor == null) {
                log.error("Config.Error. Module instance with id " + moduleInstanceId + " not found\n" + configFile);
                // Unknown ids become ModuleInstanceDescriptor.NONE, which the filter below
                // excludes, so the activity is logged and then ignored.
                moduleInstanceDescriptor = ModuleInstanceDescriptor.NONE;
            }
            nestedWorkflowId = null;
            reader.nextTag();
            //check if custom module config has been applied and get it
            if (reader.getName().getLocalPart().equals("moduleConfigFileName")) {
                final String name = reader.getElementText();
                reader.nextTag();
                // A custom module config file name replaces the default lookup by module instance
                // id. Either lookup may yield null, and parseModuleConfigFiles skips such entries.
                moduleConfigFile = moduleConfigFiles.get(name);
            } else {
                moduleConfigFile = moduleConfigFiles.get(moduleInstanceId);
            }
        } else if (reader.getName().getLocalPart().equals("workflowId")) {
            nestedWorkflowId = reader.getElementText();
            moduleInstanceDescriptor = null;
            moduleConfigFile = null;
            reader.nextTag();
        } else {
            throw new RuntimeException("Schema contains unexpected element " + reader.getName().getLocalPart());
        }
        final EnsembleSelection ensembleSelection;
        // The reader may already be on the activity's end tag, so the start element check must
        // come before the name check.
        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "ensemble")) {
            reader.nextTag();
            ensembleSelection = EnsembleSelection.parseEnsembleSelection(reader, defaultEnsembleSelection);
        } else {
            ensembleSelection = defaultEnsembleSelection;
        }

        if (moduleInstanceDescriptor != null) {
            // A null or NONE module instance filter accepts every known module instance; otherwise
            // only instances in the filter are recorded.
            if (moduleInstanceDescriptor != ModuleInstanceDescriptor.NONE &&
                (moduleInstanceDescriptors == null ||
                    moduleInstanceDescriptors == ModuleInstanceDescriptors.NONE ||
                    moduleInstanceDescriptors.contains(moduleInstanceDescriptor))) {
                final TripleKey newTripleKey = new TripleKey<>(moduleInstanceDescriptor, moduleConfigFile, properties);
                if (moduleInstances.containsKey(newTripleKey)) {
                    final Set<EnsembleSelection> ensembleSelections = moduleInstances.get(newTripleKey);
                    // The same module instance, config file, properties and ensemble selection
                    // found twice is only logged, because the set cannot hold both copies.
                    if (ensembleSelections.contains(ensembleSelection))
                        log.error("Duplicate combination of moduleinstanceid and configfile found when parsing config file:" +
                            configFile.getName() +
                            " this will result in incorrect parsing of the workflow. Some timeseries may not be modifiable because of this problem");
                    ensembleSelections.add(ensembleSelection);
                } else {
                    final Set<EnsembleSelection> set = new HashSet<>();
                    set.add(ensembleSelection);
                    moduleInstances.put(newTripleKey, set);
                }
            }
        } else {
            workflowIds.put(nestedWorkflowId, new Box<>(ensembleSelection, properties));
        }
    }

    //Note: Recursive call
    private void parseWorkflowFiles(
        final Map<String, Box<EnsembleSelection, Properties>> nestedWorkflowIds,
        final RegionConfig regionConfig,
        final WorkflowDescriptor workflowDescriptor,
        final ModuleInstanceDescriptors moduleInstanceDescriptors,
        final Set<Box<ModuleInstanceDescriptor, String>> workflowModuleInstanceDescriptors,
        final Map<TimeSeriesSetKey, TimeSeriesLocations> map,
        final Set<Location> attributeLocations,
        final Set<ConfigFile> modelParameterFilesSet,
        final Set<CompoundKey<Location, Qualifier>> ratingCurves,
        final Map<ConfigFile, TimeStep> smallestTimeSteps,
        final Map<ConfigFile, ConfigFile> generalAdapterModelParameterFileMap,
        final Set<ModuleInstanceDescriptor> exportStateModuleInstanceDescriptorSet,
        final Map<ConfigFile, Locations> templateLoopingMap) throws DataStoreException, XMLStreamException {
        // Each nested workflow is scanned with its activity's ensemble selection as default and
        // its activity's properties as parent properties. It fills the same accumulators, so
        // nested results merge into the caller's.
        for (Map.Entry<String, Box<EnsembleSelection, Properties>> entry : nestedWorkflowIds.entrySet()) {
            final String nestedWorkflowId = entry.getKey();
            final EnsembleSelection ensembleSelection = entry.getValue().getObject0();
            final Properties properties = entry.getValue().getObject1();
            parseWorkflowFile(
                nestedWorkflowId,
                ensembleSelection,
                regionConfig,
                workflowDescriptor,
                moduleInstanceDescriptors,
                workflowModuleInstanceDescriptors,
                map,
                attributeLocations,
                modelParameterFilesSet,
                ratingCurves,
                smallestTimeSteps,
                generalAdapterModelParameterFileMap,
                exportStateModuleInstanceDescriptorSet,
                properties,
                templateLoopingMap);
        }

    }

    /**
     * Parses each recorded module config file once for every ensemble selection it was activated
     * with. Entries without a config file are skipped. Failures are logged per file, so one bad
     * file does not stop the others; XML errors are logged as plain config errors, anything else
     * as a corrupt cache.
     */
    private void parseModuleConfigFiles(
        final Map<TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties>, Set<EnsembleSelection>> ensembleSelection,
        final RegionConfig regionConfig,
        final WorkflowDescriptor workflowDescriptor,
        final Map<TimeSeriesSetKey, TimeSeriesLocations> map,
        final Set<Location> attributeLocations,
        final Set<ConfigFile> modelParameterFilesSet,
        final Set<CompoundKey<Location, Qualifier>> ratingCurves,
        final Map<ConfigFile, TimeStep> smallestTimeSteps,
        final Map<ConfigFile, ConfigFile> generalAdapterModelParameterFileMap,
        final Set<ModuleInstanceDescriptor> exportStateModuleInstanceDescriptorSet,
        final Map<ConfigFile, Locations> templateLoopingMap) {
        for (Map.Entry<TripleKey<ModuleInstanceDescriptor, ConfigFile, Properties>, Set<EnsembleSelection>> entry : ensembleSelection.entrySet()) {
            ModuleInstanceDescriptor moduleInstanceDescriptor = entry.getKey().getKey0();
            ConfigFile configFile = entry.getKey().getKey1();
            if (configFile == null)
                continue;
            final Properties localModuleConfigProperties = entry.getKey().getKey2();
            for (EnsembleSelection defaultEnsembleSelection : entry.getValue()) {
                try {
                    parseModuleConfigFile(
                        configFile,
                        localModuleConfigProperties,
                        map,
                        attributeLocations,
                        modelParameterFilesSet,
                        generalAdapterModelParameterFileMap,
                        exportStateModuleInstanceDescriptorSet,
                        smallestTimeSteps,
                        moduleInstanceDescriptor,
                        regionConfig,
                        workflowDescriptor,
                        defaultEnsembleSelection,
                        ratingCurves,
                        templateLoopingMap);
                } catch (final XMLStreamException e) {
                    log.error("Config.Error: " + e.getMessage(), e);
                } catch (final Exception e) {
                    log.error("Config.Error: Config cache corrupt " + configFile + '\n' + e.getMessage(), e);
                }
            }

        }
    }

    /**
     * Streams through a module config file and dispatches on element names, mostly by suffix. Time
     * series sets go into the timeSeries map, export activities add module parameter files,
     * exported module instances and attribute locations, and rating curve elements feed a scanner
     * local to this file. Exceptions in the loop are logged and do not propagate. The smallest
     * regular time step is still recorded afterwards, even when it is null.
     */
    private void parseModuleConfigFile(
        final ConfigFile configFile,
        final Properties localProperties,
        final Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeries,
        final Set<Location> attributeLocations,
        final Set<ConfigFile> transformationModuleParameterFiles,
        final Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles,
        final Set<ModuleInstanceDescriptor> exportStateModuleInstanceDescriptors,
        final Map<ConfigFile, TimeStep> smallestTimeSteps,
        final ModuleInstanceDescriptor moduleInstanceDescriptor,
        final RegionConfig regionConfig,
        final WorkflowDescriptor workflowDescriptor,
        final EnsembleSelection defaultEnsembleSelection,
        final Set<CompoundKey<Location, Qualifier>> ratingCurves,
        final Map<ConfigFile, Locations> templateLoopingMap) throws XMLStreamException, DataStoreException {
        TimeStep smallestRegularTimeStep = null;
        final RatingCurveScanner ratingCurveScanner = new RatingCurveScanner(ratingCurves);
        final XMLStreamReader reader = configFile.createXmlStreamReader(
            regionConfig,
            workflowDescriptor,
            localProperties,
            Properties.NONE);
        try {
            int tag;
            while ((tag = reader.next()) != XMLStreamConstants.END_DOCUMENT) {
                if (tag != XMLStreamConstants.START_ELEMENT)
                    continue;
                // The variable id is handed to the rating curve scanner, which tracks it alongside
                // the sets that follow.
                if (reader.getName().getLocalPart().endsWith("variableId")) {
                    String variableId = reader.getElementText();
                    ratingCurveScanner.setVariableId(variableId);
                }
                // The suffix matches both timeSeriesSet and names such as inputTimeSeriesSet,
                // whose capital T is not part of the suffix.
                if (reader.getName().getLocalPart().endsWith("imeSeriesSet")) {
                    final TimeStep timeStep = parseTimeSeriesSet(
                        ratingCurveScanner,
                        timeSeries,
                        configFile,
                        moduleInstanceDescriptor,
                        regionConfig,
                        reader,
                        workflowDescriptor,
                        defaultEnsembleSelection);
                    // Irregular and skipped sets are ignored. Otherwise the step with the smaller
                    // getMaximumStepMillis wins; for example, a 15-minute step replaces an hourly
                    // one, but not the other way round.
                    if (timeStep != null && timeStep != IrregularTimeStep.INSTANCE) {
                        if (smallestRegularTimeStep == null)
                            smallestRegularTimeStep = timeStep;
                        else if (timeStep.getMaximumStepMillis() < smallestRegularTimeStep.getMaximumStepMillis())
                            smallestRegularTimeStep = timeStep;
                    }
                }
                if (reader.getName().getLocalPart().endsWith("exportParameterActivity")) {
                    final ConfigFile modelParameterFile = parseGeneralAdapterExportParameterActivity(reader, configFile, templateLoopingMap, attributeLocations);
                    if (modelParameterFile != null)
                        generalAdapterModelParameterFiles.put(configFile, modelParameterFile);
                }
                if (reader.getName().getLocalPart().endsWith("exportStateActivity")) {
                    final ModuleInstanceDescriptor modelInstanceId = parseGeneralAdapterExportStateActivity(reader, regionConfig.getModuleInstanceDescriptors());
                    if (modelInstanceId != null)
                        exportStateModuleInstanceDescriptors.add(modelInstanceId);
                }
                // Matched by exact name, unlike the suffix matches around it.
                if (TextUtils.equals(reader.getName().getLocalPart(), "exportCustomFormatRunFileActivity"))
                    parseGeneralAdapterExportCustomRunFileActivity(reader, regionConfig, attributeLocations, configFile);

                // Module parameter files named directly are looked up among the active module
                // parameter files by name. Unknown names are dropped without a log entry.
                if (reader.getName().getLocalPart().endsWith("moduleParameterFile")) {
                    final String fileName = reader.getElementText();
                    final ConfigFile moduleParameterFile = config.getDefaultConfigFiles().getActiveModuleParFiles().get(fileName);
                    if (moduleParameterFile != null)
                        transformationModuleParameterFiles.add(moduleParameterFile);
                }

                if (reader.getName().getLocalPart().endsWith("ratingCurve")) {
                    parseRatingCurveTransformation(ratingCurveScanner, reader, regionConfig);
                }
            }
        } catch (Exception e) {
            log.error(e);
        } finally {
            reader.close();
        }
        // Called after the reader is closed and also when the loop failed, so the scanner can
        // complete its last pending scan.
        ratingCurveScanner.finalizeLastScan();
        smallestTimeSteps.put(configFile, smallestRegularTimeStep);
    }


    /**
     * Reader starts on a ratingCurve start tag. A locationId child registers an overruling rating
     * curve for that location, with the following qualifierId or Qualifier.NONE. A discharge or
     * stage child switches the scanner to collecting the locations of the time series sets that
     * follow in parseTimeSeriesSet.
     */
    private static void parseRatingCurveTransformation(RatingCurveScanner scanner, XMLStreamReader reader, RegionConfig regionConfig) throws XMLStreamException {
        reader.next(); //hop to ratingcurveId element
        reader.next(); //hop to descendent or definition

        String localName = reader.getName().getLocalPart();
        if (TextUtils.equals("locationId", localName)) {
            String locationId = reader.getElementText();

            Location location = regionConfig.getLocations().get(locationId);
            // move to the qualifier id
            reader.next();
            reader.next();
            localName = reader.getName().getLocalPart();

            if (TextUtils.equals("qualifierId", localName)) {
                String qualifierId = reader.getElementText();
                Qualifier qualifier = regionConfig.getQualifiers().get(qualifierId);
                scanner.addOverrulingRatingCurve(location, qualifier);
            } else {
                scanner.addOverrulingRatingCurve(location, Qualifier.NONE);
            }
        } else if (TextUtils.equals("discharge", localName) || TextUtils.equals("stage", localName)) {
            scanner.setScanningForRatingCurves(true);
        }

    }

    /**
     * Reads one time series set element in schema order and registers its locations under a
     * TimeSeriesSetKey built from the fields that identify the series. It returns the set's time
     * step, or null when the set is skipped: an unknown module instance, module instance set,
     * parameter or location set, a module instance set without this config's module instance,
     * invalid qualifiers, a spectrum without a domain parameter, or no locations at all. An
     * unknown value type or time series type, or an unparsable time step, aggregation period or
     * cycle, throws DataStoreException.
     */
    private static TimeStep parseTimeSeriesSet(
        final RatingCurveScanner ratingCurveScanner,
        final Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeries,
        final ConfigFile configFile,
        final ModuleInstanceDescriptor configModuleInstanceDescriptor,
        final RegionConfig regionConfig,
        final XMLStreamReader reader,
        final WorkflowDescriptor workflowDescriptor,
        final EnsembleSelection defaultEnsembleSelection) throws XMLStreamException, DataStoreException {
        assert defaultEnsembleSelection != null;
        final RegionParameters parameters = regionConfig.getParameters();
        final RegionLocations locations = regionConfig.getLocations();
        final LocationSets locationSets = regionConfig.getLocationSets();
        final RegionQualifiers qualifiers = regionConfig.getQualifiers();
        final ModuleInstanceDescriptors moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
        final List<Location> locationArrayList = new ArrayList<>();
        reader.nextTag();
        // Requires a start element of any name, so an unexpected end of the set fails here rather
        // than later.
        reader.require(XMLStreamConstants.START_ELEMENT, null, null);
        if (TextUtils.equals(reader.getLocalName(), "description")) {
            reader.getElementText();
            reader.nextTag();
        }

        reader.require(XMLStreamConstants.START_ELEMENT, null, null);
        final ModuleInstanceDescriptor moduleInstanceDescriptor;
        // A module instance set only decides whether this set applies; the key always uses the
        // module instance of the config being scanned.
        if (TextUtils.equals(reader.getLocalName(), "moduleInstanceSetId")) {
            String moduleInstanceSetId = reader.getElementText();
            reader.nextTag();
            ModuleInstanceSet moduleInstanceSet = regionConfig.getModuleInstanceSets().get(moduleInstanceSetId);
            if (moduleInstanceSet == null) {
                log.error("Config.Error: Module instance set with id " + moduleInstanceSetId + " does not exist\n" + configFile);
                return null;
            }
            if (!moduleInstanceSet.contains(configModuleInstanceDescriptor))
                return null;
            moduleInstanceDescriptor = configModuleInstanceDescriptor;
        } else {
            reader.require(XMLStreamConstants.START_ELEMENT, null, "moduleInstanceId");
            final String moduleInstanceId = reader.getElementText();
            reader.nextTag();
            moduleInstanceDescriptor = moduleInstanceDescriptors.get(moduleInstanceId);
            if (moduleInstanceDescriptor == null) {
                log.error("Config.Error: Module instance with id " + moduleInstanceId + " does not exist\n" + configFile);
                return null;
            }
        }

        reader.require(XMLStreamConstants.START_ELEMENT, null, "valueType");
        final String valueTypeId = reader.getElementText();
        reader.nextTag();
        TimeSeriesValueType valueType = TimeSeriesValueType.get(valueTypeId);
        // A spectrum value type that TimeSeriesValueType does not know is read as SCALAR, and
        // below it gets the default spectrum domain parameter when none is listed.
        if (valueType == null && TextUtils.equals(valueTypeId, "spectrum"))
            valueType = TimeSeriesValueType.SCALAR;
        if (valueType == null) throw new DataStoreException("Schema validation broken");

        reader.require(XMLStreamConstants.START_ELEMENT, null, "parameterId");
        final String parameterId = reader.getElementText();
        reader.nextTag();
        final Parameter parameter = parameters.get(parameterId);
        if (parameter == null) {
            log.error("Config.Error: Parameter with id " + parameterId + " does not exist\n" + configFile);
            return null;
        }

        reader.require(XMLStreamConstants.START_ELEMENT, null, null);
        Parameter[] domainParametersArray = Parameter.EMPTY_ARRAY;
        // Unknown domain parameters are logged and skipped, and the others are kept in file order.
        // The array grows by one slot for each parameter found.
        while (TextUtils.equals(reader.getLocalName(), "domainParameterId")) {
            final String domainParameterId = reader.getElementText();
            reader.nextTag();
            final Parameter domainParameter = parameters.get(domainParameterId);
            if (domainParameter == null) {
                log.error("Config.Error: Domain parameter with id " + domainParameterId + " does not exist\n" + configFile);
                continue;
            }
            domainParametersArray = ObjectArrayUtils.resize(domainParametersArray, new Parameter[domainParametersArray.length + 1]);
            domainParametersArray[domainParametersArray.length - 1] = domainParameter;
        }
        Parameters domainParameters = ParameterUtils.asList(domainParametersArray);
        if (TextUtils.equals(valueTypeId, "spectrum") && domainParameters.isEmpty()) {
            domainParameters = regionConfig.getParameters().getDefaultSpectrumDomainParameter().asList();
            if (domainParameters.isEmpty()) {
                log.error("Config.Error: Domain parameter not configured\n" + configFile);
                return null;
            }
        }

        reader.require(XMLStreamConstants.START_ELEMENT, null, null);
        Qualifier[] array = Qualifier.EMPTY_ARRAY;
        while (TextUtils.equals(reader.getLocalName(), "qualifierId")) {
            final String qualifierId = reader.getElementText();
            reader.nextTag();
            // Empty qualifier ids are skipped. Undefined ids become temporary qualifiers only when
            // the region allows references to undefined qualifiers; otherwise they are logged and
            // dropped.
            if (qualifierId.isEmpty())
                continue;
            Qualifier qualifier = qualifiers.get(qualifierId);
            if (qualifier == null) {
                if (!qualifiers.isReferencingUndefinedAllowed()) {
                    log.error("Config.Error:Qualifier with id " + qualifierId + " does not exist\n" + configFile);
                    continue;
                }
                try {
                    qualifier = qualifiers.createTemporaryQualifierBuilder().setId(qualifierId).build();
                } catch (IllegalArgumentException e) {
                    log.error("Config.Error: Invalid qualifier id " + qualifierId + " in time series set\n" + configFile);
                    continue;
                }
            }
            array = ObjectArrayUtils.resize(array, new Qualifier[array.length + 1]);
            array[array.length - 1] = qualifier;
        }
        final QualifierSet qualifierSet;
        try {
            qualifierSet = regionConfig.getQualifiers().getQualifierSet(array);
        } catch (final IllegalArgumentException e) {
            // The sort puts equal ids next to each other, so ["b","a","b"] becomes ["a","b","b"]
            // and shows a duplicate. Without duplicates, a combined length over 64 is reported
            // instead. Any other cause logs the original exception, and the set is skipped in
            // every case.
            final String[] qualifierIds = Qualifier.getIds(array);
            Arrays.sort(qualifierIds);
            if (ObjectArrayUtils.containsDuplicates(qualifierIds)) {
                log.error("Config.Error: Duplicate qualifiers in time series set " + TextUtils.join(array, ',') + '\n' + configFile);
                return null;
            } else if (QualifierSetId.getUtfLength(qualifierIds) > 64) {
                log.error("Config.Error:Concatenated qualifier ids contain too many characters (max=64) " + TextUtils.join(array, '*') + '\n' + configFile);
                return null;
            }
            log.error(e.getMessage(), e);
            return null;
        }

        reader.require(XMLStreamConstants.START_ELEMENT, null, null);
        locationArrayList.clear();
        LocationRelation locationRelation;
        if (TextUtils.equals(reader.getLocalName(), "locationRelationId")) {
            final String locationRelationId = reader.getElementText();
            reader.nextTag();
            locationRelation = LocationRelations.get(locationRelationId);
            // An unknown location relation is logged and treated as no relation, so the set is
            // still registered.
            if (locationRelation == null) {
                log.error("Config.Error:LocationRelation with id " + locationRelationId + " does not exist\n" + configFile);
                locationRelation = LocationRelation.NONE;
            }
        } else {
            locationRelation = LocationRelation.NONE;
        }
        while (TextUtils.equals(reader.getLocalName(), "locationId")) {
            final String locationId = reader.getElementText();
            reader.nextTag();
            // Empty and unknown location ids are skipped one by one, whereas an unknown location
            // set below skips the whole time series set.
            if (locationId.isEmpty())
                continue;
            final Location location = locations.get(locationId);
            if (location == null) {
                log.error("Config.Error:Location with id " + locationId + " does not exist\n" + configFile);
                continue;
            }
            locationArrayList.add(location);
        }
        reader.require(XMLStreamConstants.START_ELEMENT, null, null);
        LocationSet locationSet = null;
        if (TextUtils.equals(reader.getLocalName(), "locationSetId")) {
            final String locationSetId = reader.getElementText();
            reader.nextTag();
            locationSet = locationSets.get(locationSetId);
            if (locationSet == null) {
                log.error("Config.Error:Location set with id " + locationSetId + " does not exist\n" + configFile);
                return null;
            }
        }
        // While the scanner is collecting after a discharge or stage rating curve, it gets this
        // set's locations. The location set wins over listed locations, and an empty list adds
        // nothing.
        if (ratingCurveScanner.isScanning()) {
            if (locationSet != null) {
                ratingCurveScanner.addLocations(locationSet.getSorted());
            } else if (!locationArrayList.isEmpty()) {
                ratingCurveScanner.addLocations(LocationUtils.asList(locationArrayList));
            }
        }

        reader.require(XMLStreamConstants.START_ELEMENT, null, "timeSeriesType");
        final String timeSeriesTypeId = reader.getElementText();
        reader.nextTag();
        TimeSeriesType type = TimeSeriesType.get(timeSeriesTypeId);
        if (type == null) throw new DataStoreException("Schema validation broken");

        reader.require(XMLStreamConstants.START_ELEMENT, null, "timeStep");
        final TimeStep timeStep;
        try {
            // The time step is read with the workflow's time zone. The two nextTag calls then
            // leave the timeStep element and move to the next sibling.
            timeStep = TimeStepParser.parse(configFile, reader, regionConfig.getTimeSteps(), workflowDescriptor.getTimeZone());
            reader.nextTag();
            reader.nextTag();
        } catch (final Exception e) {
            throw new DataStoreException("Schema validation broken");
        }

        // Elements that do not affect the key are read and discarded, so the reader stays in
        // schema order.
        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "relativeViewPeriod")) {
            reader.getElementText();
            reader.nextTag();
        }

        final RelativePeriod aggregationPeriod;
        // After the parser reads the period, getElementText moves the reader to the end of
        // aggregationPeriod before it advances; the same pattern is used for cycle.
        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "aggregationPeriod")) {
            try {
                aggregationPeriod = RelativePeriodParser.parse(configFile, reader);
            } catch (final ParseException e) {
                throw new DataStoreException("Schema validation broken");
            }
            reader.getElementText();
            reader.nextTag();
        } else {
            aggregationPeriod = RelativePeriod.NEVER;
        }

        final TimeSpan cycle;
        if (reader.isStartElement() && TextUtils.equals(reader.getLocalName(), "cycle")) {
            try {
                cycle = TimeSpanParser.parse(configFile, reader);
            } catch (final ParseException e) {
                throw new DataStoreException("Schema validation broken");
            }
            reader.getElementText();
            reader.nextTag();
        } else {
            cycle = TimeSpan.NONE;
        }

        // These optional settings are not part of the key, so sets that differ only in them merge
        // under one key.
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
        EnsembleSelection ensembleSelection = EnsembleSelection
            .parseEnsembleSelection(reader, defaultEnsembleSelection);
        // Returned only after the whole element has been read, so the reader is positioned
        // consistently for the caller's loop.
        if (locationArrayList.isEmpty() && locationSet == null)
            return null;

        String ensembleId = ensembleSelection.getEnsembleId();
        if (ensembleId == null) {
            // A null ensemble id, as from a default selection without an ensemble, is stored as
            // "main". Keys therefore never hold a null ensemble id.
            ensembleId = "main";
        }

        TimeSeriesSetKey timeSeriesSetKey = new TimeSeriesSetKey(moduleInstanceDescriptor,
            valueType,
            parameter,
            domainParameters,
            qualifierSet,
            locationRelation,
            type,
            timeStep,
            aggregationPeriod,
            cycle,
            ensembleId);

        // Gets or creates the location collector for this key, so sets with equal keys from
        // several config files share one entry.
        TimeSeriesLocations timeSeriesLocations = timeSeries.get(timeSeriesSetKey);
        if (timeSeriesLocations == null) {
            timeSeriesLocations = new TimeSeriesLocations();
            timeSeries.put(timeSeriesSetKey, timeSeriesLocations);
        }
        final Locations locationList;
        if (locationSet != null) {
            locationList = locationSet;
        } else {
            locationList = LocationUtils.asList(locationArrayList);
        }

        // Locations are stored with the config file that declared them, which is how
        // getConfigFiles later reports source files.
        timeSeriesLocations.add(locationList, configFile);
        return timeStep;
    }

    /**
     * Reader starts on a properties start tag. Each child element becomes one property of the type
     * named by the element, built from its key, value, date and time attributes. The new
     * properties win, and parent keys are only added when not already defined. The reader is left
     * on the tag after the closing properties element.
     */
    private static Properties parseProperties(
        final XMLStreamReader reader,
        final Properties parentProperties) throws XMLStreamException {
        final Properties.Builder propertyBuilder = new Properties.Builder();
        reader.require(XMLStreamConstants.START_ELEMENT, null, "properties");
        reader.nextTag();
        propertyBuilder.clear();
        // Stops at the closing properties tag; child end tags are skipped by the start element
        // check below.
        while (!TextUtils.equals(reader.getLocalName(), "properties")) {
            if (reader.getEventType() != XMLStreamConstants.START_ELEMENT) {
                reader.nextTag();
                continue;
            }
            String key = null;
            String value = null;
            String date = null;
            String time = null;
            int n = reader.getAttributeCount();
            for (int i = 0; i < n; i++) {
                String attributeLocalName = reader.getAttributeLocalName(i);
                String attributeValue = reader.getAttributeValue(i);
                switch (attributeLocalName) {
                    case "key":
                        key = attributeValue;
                        // Only a style error is logged when value comes before key; both
                        // attributes are still used.
                        if (value != null)
                            log.error("Config.Error: use <" + reader.getLocalName() + " key=\"" + key + "\" value=\"" + value + "\"/> instead of <" + reader.getLocalName() + " value=\"" + value + "\" key=\"" + key + "\"/>\n" + reader);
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
            addProperty(propertyBuilder, reader.getLocalName(), key, value, date, time);
            reader.nextTag();
        }
        propertyBuilder.addWhenKeyNotExists(parentProperties);
        reader.nextTag();
        return propertyBuilder.build();
    }

    /**
     * Chooses the property type from the child element name. Numbers go through TextUtils parsers,
     * and bool goes through Boolean.parseBoolean, so anything but "true" in any letter case is
     * false. dateTime combines a yyyy-MM-dd date and an HH:mm:ss time read in GMT. A bad date or
     * time, or an unknown element name, throws XMLStreamException, which stops the workflow scan.
     */
    private static void addProperty(
        final Properties.Builder propertyBuilder,
        final String localName,
        final String key,
        final String value,
        final String date,
        final String time) throws XMLStreamException {
        switch (localName) {
            case "string":
                propertyBuilder.addString(key, value);
                break;
            case "int":
                propertyBuilder.addInt(key, TextUtils.parseInt(value));
                break;
            case "float":
                propertyBuilder.addFloat(key, TextUtils.parseFloat(value));
                break;
            case "double":
                propertyBuilder.addDouble(key, TextUtils.parseDouble(value));
                break;
            case "bool":
                propertyBuilder.addBoolean(key, Boolean.parseBoolean(value));
                break;
            case "dateTime":
                try {
                    FastDateFormat fastDateFormat = FastDateFormat.getInstance("yyyy-MM-dd", "HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
                    propertyBuilder.addDateTime(key, fastDateFormat.parseToMillis(date, time));
                }
                catch (ParseException e) {
                    throw new XMLStreamException("Invalid date time " + date + ' ' + time);
                }
                break;
            default:
                throw new XMLStreamException("Invalid property type " + localName);
        }
    }

    /**
     * Skips an optional description and returns the descriptor for the required moduleInstanceId,
     * or null when the id is unknown. The remaining children are left for the caller's event loop.
     */
    private static ModuleInstanceDescriptor parseGeneralAdapterExportStateActivity(
        final XMLStreamReader reader,
        final ModuleInstanceDescriptors moduleInstanceDescriptors) throws XMLStreamException {
        reader.nextTag();
        reader.require(XMLStreamConstants.START_ELEMENT, null, null);
        if (TextUtils.equals(reader.getLocalName(), "description")) {
            reader.getElementText();
            reader.nextTag();
        }
        reader.require(XMLStreamConstants.START_ELEMENT, null, "moduleInstanceId");
        final String moduleInstanceId = reader.getElementText();
        reader.nextTag();
        return moduleInstanceDescriptors.get(moduleInstanceId);
    }

    /**
     * Skips the description, templateFile and exportFile. An optional locationId that follows is
     * added to the attribute locations, and an unknown id is only logged.
     */
    private static void parseGeneralAdapterExportCustomRunFileActivity(
        final XMLStreamReader reader,
        final RegionConfig regionConfig,
        final Set<Location> attributeLocations,
        final ConfigFile configFile) throws XMLStreamException {
        reader.nextTag();
        reader.require(XMLStreamConstants.START_ELEMENT, null, null);
        if (TextUtils.equals(reader.getLocalName(), "description")) {
            reader.getElementText();
            reader.nextTag();
        }
        reader.require(XMLStreamConstants.START_ELEMENT, null, "templateFile");
        reader.getElementText();
        reader.nextTag();
        reader.require(XMLStreamConstants.START_ELEMENT, null, "exportFile");
        reader.getElementText();
        reader.nextTag();

        if (TextUtils.equals(reader.getLocalName(), "locationId")) {
            String locationId = reader.getElementText();
            Location location = regionConfig.getLocations().get(locationId);
            if (location == null) {
                log.error("Config.Error. Location with id " + locationId + " not found for parameter model loop\n" + configFile);
            } else {
                attributeLocations.add(location);
            }
            reader.nextTag();
        }

        reader.nextTag();
    }

    /**
     * Skips an optional description and fileName, and collects the locations of an optional
     * templateLocationLooping. The module parameter file is then resolved by moduleInstanceId, or
     * by the config file's name when that element is absent. Template looping is recorded only
     * when locations were found and the file exists. The returned file may be null.
     */
    private ConfigFile parseGeneralAdapterExportParameterActivity(
        final XMLStreamReader reader,
        final ConfigFile configFile,
        final Map<ConfigFile, Locations> templateLoopingMap,
        final Set<Location> attributeLocations) throws XMLStreamException {
        reader.nextTag();
        reader.require(XMLStreamConstants.START_ELEMENT, null, null);
        if (TextUtils.equals(reader.getLocalName(), "description")) {
            reader.getElementText();
            reader.nextTag();
        }
        if (TextUtils.equals(reader.getLocalName(), "fileName")) {
            reader.getElementText();
            reader.nextTag();
        }
        String templateLocationLooping = "templateLocationLooping";
        ArrayList<Location> list = new ArrayList<>();
        if (TextUtils.equals(templateLocationLooping, reader.getLocalName())) {
            parseLocationModelLoop(reader, attributeLocations, list, configFile);
            // Two raw events step past the end of templateLocationLooping to reach the next
            // element.
            reader.next();
            reader.next();
        }
        final String moduleInstanceId;
        if (TextUtils.equals(reader.getLocalName(), "moduleInstanceId")) {
            moduleInstanceId = reader.getElementText();
            reader.nextTag();
        } else
            moduleInstanceId = configFile.getName();

        ConfigFile moduleParFile = config.getDefaultConfigFiles().getActiveModuleParFiles().get(moduleInstanceId);
        if (!list.isEmpty()) {
            if (moduleParFile == null)
                log.error("Module parameter file:" + moduleInstanceId + " not found. Please correct your template looping config in file:" + configFile.getOriginalFileName());
            else
                templateLoopingMap.put(moduleParFile, LocationUtils.asList(list));
        }

        return moduleParFile;
    }

    /**
     * Walks raw events until the end of templateLocationLooping, adding listed locations and all
     * members of listed location sets. Ids are resolved against the default region config rather
     * than the region config of the scan. Unknown ids are logged and skipped, and everything found
     * is also added to attributeLocations.
     */
    private void parseLocationModelLoop(
        XMLStreamReader reader,
        Set<Location> attributeLocations,
        ArrayList<Location> list,
        ConfigFile configFile) throws XMLStreamException {
        while (reader.hasNext()) {
            if (reader.isEndElement() && reader.getLocalName().endsWith("templateLocationLooping"))
                break;
            if (!reader.isStartElement()) {
                reader.next();
                continue;
            }
            final String localName = reader.getLocalName();
            if (TextUtils.equals(localName, "locationId")) {
                final String locationId = reader.getElementText();
                Location location = config.getDefaultRegionConfig().getLocations().get(locationId);
                if (location != null)
                    list.add(location);
                else
                    log.error("Location " + locationId + " is referenced is config file " + configFile.getOriginalFileName() +
                        " but this location is not found in the configuration");
            } else if (TextUtils.equals(localName, "locationSetId")) {
                String locationSetId = reader.getElementText();
                LocationSet locationSet = config.getDefaultRegionConfig().getLocationSets().get(locationSetId);
                if (locationSet != null) {
                    for (int i = 0; i < locationSet.size(); i++) {
                        list.add(locationSet.get(i));
                    }
                } else {
                    log.error("Location set " + locationSetId + " is referenced is config file " + configFile.getOriginalFileName() +
                        " but this location set is not found in the configuration");
                }
            }
            reader.next();
        }

        attributeLocations.addAll(list);
    }

    /**
     * Collects the id attribute of every parameter element in the file, without any properties,
     * stopping at the first id attribute of each element. The result is the id array stored
     * alongside this file in ScanResult.
     */
    private static String[] parseModuleParameterFile(final ConfigFile configFile, WorkflowDescriptor workflowDescriptor, RegionConfig regionConfig) throws XMLStreamException, DataStoreException {
        final List<String> res = new ArrayList<>();
        final XMLStreamReader reader = configFile.createXmlStreamReader(regionConfig, workflowDescriptor, Properties.NONE, Properties.NONE);
        try {
            int tag;
            while ((tag = reader.next()) != XMLStreamConstants.END_DOCUMENT) {
                if (tag != XMLStreamConstants.START_ELEMENT || !TextUtils.equals(reader.getLocalName(), "parameter"))
                    continue;
                for (int i = 0, n = reader.getAttributeCount(); i < n; i++) {
                    if (TextUtils.equals(reader.getAttributeLocalName(i), "id")) {
                        res.add(reader.getAttributeValue(i));
                        break;
                    }
                }
            }
        } finally {
            reader.close();
        }
        return res.toArray(new String[res.size()]);
    }

    /**
     * Only the scanner itself is counted; cache entries report their own sizes.
     */
    @Override
    public long getMemorySize() {
        return SHALLOW_MEMORY_SIZE;
    }
}
