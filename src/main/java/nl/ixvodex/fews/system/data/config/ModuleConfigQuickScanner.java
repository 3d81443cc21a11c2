/*
 * Works out, for a region config and a workflow, which time series sets, locations, module
 * parameter files, export-state module instances and smallest regular time steps the workflow's
 * module config files declare. It does this by streaming their XML with StAX rather than
 * unmarshalling whole documents. getScanResult expands the workflow through TaskRun.createWorkflow
 * into module instance ids with default ensemble data. parseModuleConfigFile then streams each
 * instance's active module config file, handing time series sets, export activities and
 * moduleParameterFile elements to the helper parsers, which fill shared maps and sets. The merged
 * result is cached per region config and workflow until init's listener sees a config change.
 */
package nl.ixvodex.fews.system.data.config;

import static javax.xml.stream.XMLStreamConstants.END_DOCUMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceSet;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

/**
 * Module config quick scanner resolves time series definitions, module parameter files and smallest
 * regular time steps by streaming through the module config files of a workflow.
 */
public class ModuleConfigQuickScanner {

    /**
     * Configuration errors about unknown ids are logged through this logger, and the affected
     * element is dropped instead of failing the whole scan.
     */
    private static final Logger log = Logger.getLogger(DataStore.class);

    /**
     * Holds one complete scan of a region config and workflow. timeSeriesKeys and
     * timeSeriesLocations are parallel arrays, so index i of one belongs to index i of the other.
     * moduleParameterFiles and moduleParameterIds are parallel in the same way.
     */
    private static class ScanResult {
        final TimeSeriesSetKey[] timeSeriesKeys;
        final TimeSeriesLocations[] timeSeriesLocations;

        /**
         * Has an entry for every module config file that was scanned; the value is null when that
         * file declared no regular time step.
         */
        final Map<ConfigFile, TimeStep> smallestTimeSteps;
        final ConfigFile[] moduleParameterFiles;
        /**
         * moduleParameterIds[i] lists the id attributes of the parameter elements in
         * moduleParameterFiles[i], in document order.
         */
        final String[][] moduleParameterIds;
        /**
         * Maps a general adapter module config file to the module parameter file its
         * exportParameterActivity resolves to; when one file has several such activities, the last
         * one read wins.
         */
        final Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles;
        final ModuleInstanceDescriptor[] exportStateModuleInstanceDescriptors;
        /** The module instances of the workflow with their ensemble id (null for main). */
        Box<ModuleInstanceDescriptor, String>[] workflowModuleInstanceDescriptors = null;

        /**
         * workflowModuleInstanceDescriptors is not a constructor argument; getScanResult assigns
         * it right after construction and before the result is put in the cache, so every cached
         * result has it set.
         */
        private ScanResult(TimeSeriesSetKey[] timeSeriesKeys, TimeSeriesLocations[] timeSeriesLocations, Map<ConfigFile, TimeStep> smallestTimeSteps, ConfigFile[] moduleParameterFiles, String[][] moduleParameterIds, Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles, ModuleInstanceDescriptor[] exportStateModuleInstanceDescriptors) {
            this.timeSeriesKeys = timeSeriesKeys;
            this.timeSeriesLocations = timeSeriesLocations;
            this.smallestTimeSteps = smallestTimeSteps;
            this.moduleParameterFiles = moduleParameterFiles;
            this.moduleParameterIds = moduleParameterIds;
            this.generalAdapterModelParameterFiles = generalAdapterModelParameterFiles;
            this.exportStateModuleInstanceDescriptors = exportStateModuleInstanceDescriptors;
        }
    }

    /**
     * Keyed by the pair of region config and workflow descriptor. get and put are separate calls,
     * so concurrent misses on the same key each run a scan and each store their own result.
     */
    private final Map<CompoundKey<RegionConfig, WorkflowDescriptor>, ScanResult> cache = Collections.synchronizedMap(new HashMap<CompoundKey<RegionConfig, WorkflowDescriptor>, ScanResult>());
    private final DataStore dataStore;

    public ModuleConfigQuickScanner(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    /**
     * Must be called after construction; until then a config change does not clear the cache and
     * older scan results keep being returned.
     */
    public void init() {
        dataStore.getConfig().addChangeListener(configChangeListener);
    }

    /**
     * Any config change can alter module config files, parameters or locations, so the whole cache
     * is dropped; entries are rebuilt lazily on the next getScanResult.
     */
    private final ChangeListener configChangeListener = new ChangeListener() {
        @Override
        public void changed() {
            cache.clear();
        }
    };

    /**
     * Concatenates the matches of each workflow without removing duplicates, so a time series used
     * by two workflows yields two TimeSeriesSets. An empty workflow array or no match returns the
     * shared TimeSeriesSets.NONE.
     */
    public TimeSeriesSets getTimeSeriesSets(TimeSeriesFilters filters, RegionConfig regionConfig, WorkflowDescriptor[] workflowDescriptors) throws DataStoreException {
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>(1);
        for (WorkflowDescriptor workflowDescriptor : workflowDescriptors) {
            findTimeSeriesSets(filters, regionConfig, workflowDescriptor, res, null);
        }
        if (res.isEmpty())
            return TimeSeriesSets.NONE;
        return new TimeSeriesSets(res);
    }

    /**
     * Single-workflow form of the method above; the list starts at capacity 1 and is only wrapped
     * when something matched.
     */
    public TimeSeriesSets getTimeSeriesSets(TimeSeriesFilters filters, RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor) throws DataStoreException {
        List<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>(1);
        findTimeSeriesSets(filters, regionConfig, workflowDescriptor, res, null);
        if (res.isEmpty())
            return TimeSeriesSets.NONE;
        return new TimeSeriesSets(res);
    }

    /**
     * Passes null for the sets output, so no TimeSeriesSet objects are built. The HashSet merges a
     * file that several keys or filters select, and the returned array has no defined order.
     */
    public ConfigFile[] getConfigFiles(TimeSeriesFilters filters, RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor) throws DataStoreException {
        Set<ConfigFile> res = new HashSet<ConfigFile>(16);
        findTimeSeriesSets(filters, regionConfig, workflowDescriptor, null, res);
        if (res.isEmpty())
            return ConfigFile.EMPTY_ARRAY;
        return res.toArray(new ConfigFile[res.size()]);
    }

    /**
     * Returns null both for a config file that this workflow's scan did not cover and for a
     * covered file whose time series sets only used irregular time steps.
     */
    public TimeStep getConfigFileSmallestRegularTimeStep(ConfigFile configFile, RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor) throws DataStoreException {
        try {
            ScanResult scanResult = getScanResult(regionConfig, workflowDescriptor);
            return scanResult.smallestTimeSteps.get(configFile);
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Null when the given file had no exportParameterActivity, or when its moduleInstanceId did
     * not name an active module parameter file.
     */
    public ConfigFile getGeneralAdapterModuleParameterFile(ConfigFile generalAdapterConfigFile, RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor) throws DataStoreException {
        try {
            ScanResult info = getScanResult(regionConfig, workflowDescriptor);
            return info.generalAdapterModelParameterFiles.get(generalAdapterConfigFile);
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Selects each scanned module parameter file whose ids contain all required ids; an empty
     * requirement list selects every file. For example, with file A holding p1 and p2, file B
     * holding p1, and required [p1, p2], the result is [A]. The order follows
     * moduleParameterFiles, which comes from a HashSet.
     */
    public List<ConfigFile> getModuleParameterFiles(List<String> requiredModuleParameterIds, RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor) throws DataStoreException {
        List<ConfigFile> res = new ArrayList<ConfigFile>();
        // Converted once, outside the loop, into the array form that containsAll takes.
        String[] requiredIds = requiredModuleParameterIds.toArray(new String[requiredModuleParameterIds.size()]);
        try {
            ScanResult info = getScanResult(regionConfig, workflowDescriptor);
            ConfigFile[] moduleParameterFiles = info.moduleParameterFiles;
            String[][] parameterNames = info.moduleParameterIds;
            for (int i = 0; i < parameterNames.length; i++) {
                if (StringArrayUtils.containsAll(parameterNames[i], requiredIds) || requiredModuleParameterIds.isEmpty()) {
                    res.add(moduleParameterFiles[i]);
                }
            }
            return res;
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Arrays.asList wraps the cached array itself, so the unmodifiable wrapper is what stops
     * callers from writing into the cached result.
     */
    public List<ConfigFile> getModuleParameterFiles(RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor) throws DataStoreException {
        try {
            ScanResult scanResult = getScanResult(regionConfig, workflowDescriptor);
            return Collections.unmodifiableList(Arrays.asList(scanResult.moduleParameterFiles));
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * The module instances whose states the general adapters of the workflow export. This scanner
     * does not expand global properties, so the given properties are not used, and it scans whole
     * workflows only: a module instance other than NONE is rejected.
     */
    public ModuleInstanceDescriptor[] getExportStateModuleInstanceDescriptors(nl.ixvodex.util.Properties properties, WorkflowDescriptor workflowDescriptor,
                                                                               ModuleInstanceDescriptor moduleInstanceDescriptor, RegionConfig regionConfig) throws DataStoreException {
        if (properties == null) throw new IllegalArgumentException("properties == null");
        // Compared by identity with the NONE constant, so only that exact instance passes.
        if (moduleInstanceDescriptor != ModuleInstanceDescriptor.NONE) throw new IllegalArgumentException("only whole workflows are scanned: " + moduleInstanceDescriptor);
        try {
            // The clone keeps callers from replacing entries of the array shared through the
            // cache.
            return getScanResult(regionConfig, workflowDescriptor).exportStateModuleInstanceDescriptors.clone();
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * The module instances of the workflow with their ensemble ids (null for main). As for
     * getExportStateModuleInstanceDescriptors, whole workflows are scanned without properties.
     */
    public Box<ModuleInstanceDescriptor, String>[] getWorkflowModuleInstanceDescriptors(nl.ixvodex.util.Properties properties, WorkflowDescriptor workflowDescriptor,
                                                                                       ModuleInstanceDescriptors moduleInstanceDescriptors, RegionConfig regionConfig) throws DataStoreException {
        if (properties == null) throw new IllegalArgumentException("properties == null");
        // Identity check against ModuleInstanceDescriptors.NONE, as in
        // getExportStateModuleInstanceDescriptors.
        if (moduleInstanceDescriptors != ModuleInstanceDescriptors.NONE) throw new IllegalArgumentException("only whole workflows are scanned");
        try {
            // Only the array is cloned; the Box elements are the ones held by the cached result.
            return getScanResult(regionConfig, workflowDescriptor).workflowModuleInstanceDescriptors.clone();
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * The locations of the time series the workflow reads or writes, of allLocations (null: all).
     * Whole workflows are scanned without properties; the region's locations have no visibility
     * periods here, so locationVisibilityPeriod selects nothing out.
     */
    public Locations getLocations(nl.ixvodex.util.Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors,
                                  RegionConfig regionConfig, Locations allLocations, nl.ixvodex.util.Period locationVisibilityPeriod) throws DataStoreException {
        // Only the locations argument of the filter is set, so each TimeSeriesLocations is
        // narrowed by allLocations alone.
        TimeSeriesFilter filter = new TimeSeriesFilter(null, null, null, null, null, allLocations, null, null, null, null, null);
        // The HashSet merges a location shared by several time series sets; the returned list
        // therefore has no defined order.
        Set<Location> res = new HashSet<Location>();
        // This check runs before any scan, so a rejected call leaves the cache untouched.
        if (moduleInstanceDescriptors != ModuleInstanceDescriptors.NONE) throw new IllegalArgumentException("only whole workflows are scanned");
        try {
            for (TimeSeriesLocations timeSeriesLocations : getScanResult(regionConfig, workflowDescriptor).timeSeriesLocations) {
                Locations locations = timeSeriesLocations.getLocations(filter);
                for (int i = 0, n = locations.size(); i < n; i++) res.add(locations.get(i));
            }
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
        return LocationUtils.asList(res);
    }

    /**
     * Either output may be null to skip it: getTimeSeriesSets passes a null configFiles and
     * getConfigFiles a null sets. Every filter is tried against every key, so a key that two
     * filters match yields two TimeSeriesSets, each with the locations of its own filter.
     */
    private void findTimeSeriesSets(TimeSeriesFilters filters, RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor, List<TimeSeriesSet> sets, Set<ConfigFile> configFiles) throws DataStoreException {
        ScanResult scanResult;
        try {
            scanResult = getScanResult(regionConfig, workflowDescriptor);
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
        TimeSeriesSetKey[] timeSeriesKeys = scanResult.timeSeriesKeys;
        TimeSeriesLocations[] timeSeriesLocations = scanResult.timeSeriesLocations;

        for (int i = 0; i < timeSeriesKeys.length; i++) {
            TimeSeriesSetKey key = timeSeriesKeys[i];
            TimeSeriesLocations timeSeriesLocs = timeSeriesLocations[i];
            int n = filters.size();
            for (int j = 0; j < n; j++) {
                TimeSeriesFilter filter = filters.get(j);
                if (filter.appliesTo(key)) {
                    Locations locations = timeSeriesLocs.getLocations(filter);
                    // A key with no locations left under this filter contributes to neither
                    // output.
                    if (!locations.isEmpty()) {
                        if (sets != null) {
                            // Keys store the main ensemble as null (see parseTimeSeriesSet), and
                            // that is turned back into "main" for the resulting set.
                            String ensembleId = key.getEnsembleId();
                            if (ensembleId == null) {
                                ensembleId = "main";
                            }
                            // Temporary series are left out of the returned sets. The continue
                            // also skips the configFiles step below, but only when sets is
                            // non-null; getConfigFiles passes null, so temporary series still
                            // count there.
                            if (key.getTimeSeriesType() == TimeSeriesType.TEMPORARY)
                                continue;
                            // Copies the identifying fields of the key and uses fixed values for
                            // everything the key does not carry.
                            TimeSeriesSet set = new TimeSeriesSet("resolved", key.getModuleInstanceDescriptor().asList(),
                                key.getValueType(), key.getParameter(), key.getQualifierSet(), locations,
                                key.getTimeSeriesType(), key.getTimeStep(), key.getAggregationPeriod(),
                                key.getCycle(), key.getAggregationPeriod(), false, false, RelativePeriod.NEVER,
                                Long.MAX_VALUE, IrregularTimeStep.INSTANCE, TimeSeriesReadWriteMode.ADD_ORIGINALS,
                                Long.MIN_VALUE, 0, 0L, 1.0f, 1.0f, 0f, ensembleId, -1, -1,
                                EmptyGeoMultiPoint.WGS_1984, TimeSeriesPostProcessingType.NONE);
                            sets.add(set);
                        }
                        if (configFiles != null) {
                            // timeSeriesLocs adds, for this filter, to the shared set the config
                            // files that add recorded next to each location list.
                            timeSeriesLocs.getConfigFiles(filter, configFiles);
                        }
                    }
                }
            }
        }
    }

    /**
     * A cache hit returns at once. On a miss, the workflow is expanded into module instances, each
     * instance's module config file is streamed into shared accumulators, and the merged result is
     * frozen, cached and returned. Any exception leaves the cache without an entry, so the next
     * call scans again.
     */
    private ScanResult getScanResult(RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor) throws Exception {
        CompoundKey<RegionConfig, WorkflowDescriptor> key = new CompoundKey<RegionConfig, WorkflowDescriptor>(regionConfig, workflowDescriptor);
        ScanResult res = cache.get(key);
        if (res != null) {
            return res;
        }

        // Minimal descriptor that only supplies the region config and the default active config
        // files that createWorkflow reads.
        TaskRunDescriptor taskRunDescriptor = new TaskRunDescriptor("dummy") {
            @Override
            public RegionConfig getRegionConfig() {
                return regionConfig;
            }

            @Override
            public ActiveConfigFiles getActiveConfigFiles() throws DataStoreException {
                return dataStore.getConfig().getDefaultConfigFiles();
            }
        };

        // Output arguments that createWorkflow fills. moduleInstanceIds maps each module instance
        // id to a triple of default ensemble id, member start index and member end index.
        Map<String, TripleKey<String, Integer, Integer>> moduleInstanceIds = new HashMap<String, TripleKey<String, Integer, Integer>>();
        TreeSet<String> workflowDescriptorIds = new TreeSet<String>();
        try {
            TaskRun.createWorkflow(workflowDescriptor, false, null, -1, -1, false, taskRunDescriptor, dataStore, workflowDescriptorIds, moduleInstanceIds);
        } catch (Exception e) {
            throw new DataStoreException(e);
        }

        // Accumulators shared by all module config files of the workflow. Equal keys from
        // different files map to one TimeSeriesLocations, so their locations are combined.
        Map<TimeSeriesSetKey, TimeSeriesLocations> map = new HashMap<TimeSeriesSetKey, TimeSeriesLocations>();
        Set<ConfigFile> modelParameterFilesSet = new HashSet<ConfigFile>();
        Map<ConfigFile, TimeStep> smallestTimeSteps = new HashMap<ConfigFile, TimeStep>();
        Map<ConfigFile, ConfigFile> generalAdapterModelParameterFileMap = new HashMap<ConfigFile, ConfigFile>();
        Set<ModuleInstanceDescriptor> exportStateModuleInstanceDescriptorSet = new HashSet<ModuleInstanceDescriptor>();
        ConfigFileSelection<ModuleInstanceDescriptor> moduleConfigFiles = dataStore.getConfig().getDefaultConfigFiles().getActiveModuleConfigFiles();
        ModuleInstanceDescriptors moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
        List<Box<ModuleInstanceDescriptor, String>> workflowModuleInstanceDescriptors = new ArrayList<>();
        // Iterates a HashMap, so the order of the resulting arrays is not defined.
        for (Map.Entry<String, TripleKey<String, Integer, Integer>> entry : moduleInstanceIds.entrySet()) {
            String moduleInstanceId = entry.getKey();
            ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(moduleInstanceId);
            // An id that the region config does not know is logged and skipped: it is neither
            // listed nor scanned.
            if (moduleInstanceDescriptor == null) {
                log.error("Config.Error. Module instance with id " + moduleInstanceId + " not found");
                continue;
            }
            // a main-only activity is stored without ensemble id
            workflowModuleInstanceDescriptors.add(new Box<>(moduleInstanceDescriptor, TextUtils.equals(entry.getValue().getKey0(), "main") ? null : entry.getValue().getKey0()));
            // An instance without an active module config file is still listed in
            // workflowModuleInstanceDescriptors but adds nothing else to the result.
            ConfigFile configFile = moduleConfigFiles.get(moduleInstanceDescriptor);
            if (configFile == null)
                continue;

            TripleKey<String, Integer, Integer> defaultEnsemble = entry.getValue();
            String defaultEnsembleId = defaultEnsemble.getKey0();
            Integer defaultEnsembleMemberStartIndex = defaultEnsemble.getKey1();
            Integer defaultEnsembleMemberEndIndex = defaultEnsemble.getKey2();

            // The Integer member indices are unboxed into the int parameters, so the triple must
            // hold non-null values here.
            parseModuleConfigFile(configFile,
                map,
                modelParameterFilesSet,
                generalAdapterModelParameterFileMap,
                exportStateModuleInstanceDescriptorSet,
                smallestTimeSteps, moduleInstanceDescriptor,
                regionConfig,
                workflowDescriptor,
                defaultEnsembleId,
                defaultEnsembleMemberStartIndex,
                defaultEnsembleMemberEndIndex);
        }

        // keySet and values of a HashMap that is not modified in between iterate in the same
        // order, which keeps the two arrays parallel.
        TimeSeriesSetKey[] timeSeriesSetKeys = map.keySet().toArray(new TimeSeriesSetKey[map.size()]);
        TimeSeriesLocations[] timeSeriesLocations = map.values().toArray(new TimeSeriesLocations[map.size()]);
        for (int i = 0; i < timeSeriesLocations.length; i++) {
            // Frozen only after all files are parsed, because one key can collect locations from
            // several files; after this the locations are shared through the cache.
            timeSeriesLocations[i].freeze();
        }
        // Files named by exportParameterActivity are added so the module parameter file queries
        // cover them too; the set keeps a file once when it is reached both ways.
        modelParameterFilesSet.addAll(generalAdapterModelParameterFileMap.values());
        ConfigFile[] moduleParameterFiles = modelParameterFilesSet.toArray(new ConfigFile[modelParameterFilesSet.size()]);
        String[][] moduleParameterNames = new String[moduleParameterFiles.length][];
        for (int i = 0; i < moduleParameterFiles.length; i++) {
            // Each module parameter file is streamed once per scan, and its ids are stored at the
            // same index as the file.
            moduleParameterNames[i] = parseModuleParameterFile(moduleParameterFiles[i]);
        }
        res = new ScanResult(timeSeriesSetKeys, timeSeriesLocations, smallestTimeSteps, moduleParameterFiles, moduleParameterNames, generalAdapterModelParameterFileMap,
                exportStateModuleInstanceDescriptorSet.toArray(new ModuleInstanceDescriptor[exportStateModuleInstanceDescriptorSet.size()]));
        res.workflowModuleInstanceDescriptors = workflowModuleInstanceDescriptors.toArray(new Box[workflowModuleInstanceDescriptors.size()]);
        // Stored only when the whole scan succeeded.
        cache.put(key, res);
        return res;
    }

    /**
     * Makes one pass over the document. Each start element is tested against several local-name
     * suffixes in turn, and the sub-parsers advance the shared reader themselves. Results go into
     * the caller's collections; the smallest regular time step is stored only after the reader is
     * closed.
     */
    private void parseModuleConfigFile(final ConfigFile configFile,
                                       final Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeries,
                                       final Set<ConfigFile> transformationModuleParameterFiles,
                                       final Map<ConfigFile, ConfigFile> generalAdapterModelParameterFiles,
                                       final Set<ModuleInstanceDescriptor> exportStateModuleInstanceDescriptors,
                                       final Map<ConfigFile, TimeStep> smallestTimeSteps,
                                       final ModuleInstanceDescriptor moduleInstanceDescriptor,
                                       final RegionConfig regionConfig,
                                       final WorkflowDescriptor workflowDescriptor,
                                       final String defaultEnsembleId,
                                       final int defaultEnsembleMemberStartIndex,
                                       final int defaultEnsembleMemberEndIndex) throws XMLStreamException, DataStoreException {
        // The unmarshaller belongs to the file's storage, and it is locked for the whole lifetime
        // of the reader it creates.
        ConfigFileUnmarshaller configFileUnmarshaller = configFile.getStorage().getConfigFileUnmarshaller();
        // Stays null when the file has no time series set with a regular time step.
        TimeStep smallestRegularTimeStep = null;
        synchronized (configFileUnmarshaller) {
            XMLStreamReader reader = configFileUnmarshaller.createXmlStreamReader(configFile);
            try {
                for (int tag; (tag = reader.next()) != END_DOCUMENT;) {
                    switch (tag) {
                        case START_ELEMENT:
                            // Dropping the first letter matches names ending in either
                            // TimeSeriesSet or timeSeriesSet, whatever prefix they carry.
                            if (reader.getName().getLocalPart().endsWith("imeSeriesSet")) {
                                TimeStep timeStep = parseTimeSeriesSet(timeSeries,
                                    configFile,
                                    moduleInstanceDescriptor,
                                    regionConfig,
                                    reader,
                                    workflowDescriptor,
                                    defaultEnsembleId,
                                    defaultEnsembleMemberStartIndex,
                                    defaultEnsembleMemberEndIndex);
                                // Skipped sets return null and irregular steps have no fixed
                                // length, so neither is compared. For example, with 15 minutes
                                // (900000 ms) and 1 hour (3600000 ms), the 15 minute step is kept;
                                // on a tie the first one stays.
                                if (timeStep != null && timeStep != IrregularTimeStep.INSTANCE) {
                                    if (smallestRegularTimeStep == null) {
                                        smallestRegularTimeStep = timeStep;
                                    } else if (timeStep.getMaximumStepMillis() < smallestRegularTimeStep.getMaximumStepMillis()) {
                                        smallestRegularTimeStep = timeStep;
                                    }
                                }
                            }
                            if (reader.getName().getLocalPart().endsWith("exportParameterActivity")) {
                                ConfigFile modelParameterFile = parseGeneralAdapterExportParameterActivity(reader);
                                if (modelParameterFile != null) {
                                    // put overwrites, so with several export parameter activities
                                    // in one file the last one that resolves is kept.
                                    generalAdapterModelParameterFiles.put(configFile, modelParameterFile);
                                }
                            }
                            if (reader.getName().getLocalPart().endsWith("exportStateActivity")) {
                                // An unknown module instance id returns null and is skipped
                                // without a log entry.
                                ModuleInstanceDescriptor exportStateModuleInstanceDescriptor = parseGeneralAdapterExportStateActivity(reader, regionConfig.getModuleInstanceDescriptors());
                                if (exportStateModuleInstanceDescriptor != null)
                                    exportStateModuleInstanceDescriptors.add(exportStateModuleInstanceDescriptor);
                            }
                            if (reader.getName().getLocalPart().endsWith("moduleParameterFile")) {
                                // getElementText reads the text and moves to the end tag. The text
                                // is looked up by name among the active module parameter files,
                                // and names that are not found are ignored.
                                String fileName = reader.getElementText();
                                ConfigFile moduleParameterFile = dataStore.getConfig().getDefaultConfigFiles().getActiveModuleParFiles().get(fileName);
                                if (moduleParameterFile != null) {
                                    transformationModuleParameterFiles.add(moduleParameterFile);
                                }
                            }
                            break;
                    }
                }
            } finally {
                reader.close();
            }
        }
        // Stored even when null, so every scanned file has an entry.
        smallestTimeSteps.put(configFile, smallestRegularTimeStep);
    }

    /**
     * Entered with the reader on the set's start element. It reads the children in a fixed order:
     * each optional element is checked by name, and each required one is enforced with require,
     * which throws when the order differs. It returns null and registers nothing when the module
     * instance or set is unknown, the set lacks the scanned instance, the parameter or location
     * set is unknown, or no locations remain. The outer loop then continues from wherever the
     * reader stopped.
     */
    @SuppressWarnings({"MethodWithTooManyParameters"})
    private static TimeStep parseTimeSeriesSet(Map<TimeSeriesSetKey, TimeSeriesLocations> timeSeries,
                                               ConfigFile configFile,
                                               ModuleInstanceDescriptor configModuleInstanceDescriptor,
                                               RegionConfig regionConfig,
                                               XMLStreamReader reader,
                                               WorkflowDescriptor workflowDescriptor,
                                               String defaultEnsembleId,
                                               int defaultEnsembleMemberStartIndex,
                                               int defaultEnsembleMemberEndIndex) throws XMLStreamException, DataStoreException {

        Parameters parameters = regionConfig.getParameters();
        Locations locations = regionConfig.getLocations();
        LocationSets locationSets = regionConfig.getLocationSets();
        Qualifiers qualifiers = regionConfig.getQualifiers();
        ModuleInstanceDescriptors moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();

        List<Location> locs = new ArrayList<Location>();
        
        // Moves from the time series set element to its first child element.
        reader.nextTag();

        reader.require(START_ELEMENT, null, null);
        if (reader.getLocalName().equals("description")) {
            reader.getElementText();
            reader.nextTag();
        }

        ModuleInstanceDescriptor moduleInstanceDescriptor;
        reader.require(START_ELEMENT, null, null);
        // A module instance set applies only when it contains the instance whose config file is
        // being scanned, and the key then uses that instance.
        if (reader.getLocalName().equals("moduleInstanceSetId")) {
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

            // Without a set, an explicit moduleInstanceId is required, and it may name an instance
            // other than the one owning the file.
            reader.require(START_ELEMENT, null, "moduleInstanceId");
            String moduleInstanceId = reader.getElementText();
            reader.nextTag();
            moduleInstanceDescriptor = moduleInstanceDescriptors.get(moduleInstanceId);
            if (moduleInstanceDescriptor == null) {
                log.error("Config.Error: Module instance with id " + moduleInstanceId + " does not exist\n" + configFile);
                return null;
            }
        }

        try {
            reader.require(START_ELEMENT, null, "valueType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String valueTypeId = reader.getElementText();
        reader.nextTag();

        // An unknown value type propagates out of getScanResult and aborts the whole scan, unlike
        // unknown ids, which only drop this set.
        TimeSeriesValueType valueType = TimeSeriesValueType.get(valueTypeId);
        if (valueType == null)
            throw new DataStoreException("Schema validation broken");

        reader.require(START_ELEMENT, null, "parameterId");
        String parameterId = reader.getElementText();
        reader.nextTag();

        // An unknown parameter drops this time series set entirely.
        Parameter parameter = parameters.get(parameterId);
        if (parameter == null) {
            log.error("Config.Error: Parameter with id " + parameterId + " does not exist\n" + configFile);
            return null;
        }
        reader.require(START_ELEMENT, null, null);
        Qualifier[] array = Qualifier.EMPTY_ARRAY;
        // qualifierId may repeat. Unknown ones are logged and left out while the set is kept; for
        // example q1, an unknown id, and q2 give [q1, q2]. The array grows by one per known
        // qualifier.
        while (reader.getName().getLocalPart().equals("qualifierId")) {
            String qualifierId = reader.getElementText();
            reader.nextTag();

            Qualifier qualifier = qualifiers.get(qualifierId);
            if (qualifier == null) {
                log.error("Config.Error:Qualifier with id " + qualifierId + " does not exist\n" + configFile);
                continue;
            }
            array = ObjectArrayUtils.resize(array, array.length + 1);
            array[array.length - 1] = qualifier;
        }
        // The array stays Qualifier.EMPTY_ARRAY only when no known qualifier was read, because
        // each resize yields a longer array.
        QualifierSet qualifierSet = array == Qualifier.EMPTY_ARRAY ? QualifierSet.NONE : new QualifierSet(array);

        reader.require(START_ELEMENT, null, null);
        locs.clear();
        // Unknown location ids are logged and skipped. If none are left and there is no location
        // set, the check further down returns null.
        while (reader.getName().getLocalPart().equals("locationId")) {
            String locationId = reader.getElementText();
            reader.nextTag();

            Location location = locations.get(locationId);
            if (location == null) {
                log.error("Config.Error:Location with id " + locationId + " does not exist\n" + configFile);
                continue;
            }
            locs.add(location);
        }

        reader.require(START_ELEMENT, null, null);
        LocationSet locationSet = null;
        // An unknown location set drops the whole time series set, which is stricter than the
        // handling of unknown single locations.
        if (reader.getName().getLocalPart().equals("locationSetId")) {
            String locationSetId = reader.getElementText();
            reader.nextTag();

            locationSet = locationSets.get(locationSetId);
            if (locationSet == null) {
                log.error("Config.Error:Location set with id " + locationSetId + " does not exist\n" + configFile);
                return null;
            }
        }

        TimeSeriesType timeSeriesType;
        reader.require(START_ELEMENT, null, "timeSeriesType");
        String timeSeriesTypeId = reader.getElementText();
        reader.nextTag();
        timeSeriesType = TimeSeriesType.get(timeSeriesTypeId);
        if (timeSeriesType == null)
            throw new DataStoreException("Schema validation broken");

        reader.require(START_ELEMENT, null, "timeStep");
        TimeStep timeStep;
        try {
            // Resolves time step ids through the region config, in the workflow's time zone. The
            // parser must leave the reader on the next start element, as the require below
            // expects; any failure is reported as a schema failure.
            timeStep = TimeStepParser.parse(configFile, reader, regionConfig.getTimeSteps(), workflowDescriptor.getTimeStepTimeZone());
        } catch (Exception e) {
            throw new DataStoreException("Schema validation broken");
        }

        reader.require(START_ELEMENT, null, null);
        RelativePeriod aggregationPeriod;
        // Optional; when absent, the key uses RelativePeriod.NEVER.
        if (reader.getName().getLocalPart().equals("aggregationPeriod")) {
            try {
                aggregationPeriod = RelativePeriodParser.parse(configFile, reader);
            } catch (ParseException e) {
                throw new DataStoreException("Schema validation broken");
            }
        } else {
            aggregationPeriod = RelativePeriod.NEVER;
        }

        reader.require(START_ELEMENT, null, null);
        TimeSpan cycle;
        // Optional; when absent, the key uses TimeSpan.NONE.
        if (reader.getName().getLocalPart().equals("cycle")) {
            try {
                cycle = TimeSpanParser.parse(configFile, reader);
            } catch (ParseException e) {
                throw new DataStoreException("Schema validation broken");
            }
        } else {
            cycle = TimeSpan.NONE;
        }

        reader.require(START_ELEMENT, null, null);
        // These optional elements, from here through incrementer, are read in schema order and
        // discarded. They are not part of the key, so sets that differ only in them are merged.
        if (reader.getName().getLocalPart().equals("externalForecastMaxAge")) {
            reader.getElementText();
            reader.nextTag();
        }

        reader.require(START_ELEMENT, null, null);
        if (reader.getName().getLocalPart().equals("externalForecastTimeCardinalTimeStep")) {
            reader.getElementText();
            reader.nextTag();
        }

        reader.require(START_ELEMENT, null, null);
        if (reader.getName().getLocalPart().equals("readWriteMode")) {
            reader.getElementText();
            reader.nextTag();
        }

        reader.require(START_ELEMENT, null, null);
        if (reader.getName().getLocalPart().equals("synchLevel")) {
            reader.getElementText();
            reader.nextTag();
        }

        reader.require(START_ELEMENT, null, null);
        if (reader.getName().getLocalPart().equals("expiryTime")) {
            reader.getElementText();
            reader.nextTag();
        }

        reader.require(START_ELEMENT, null, null);
        if (reader.getName().getLocalPart().equals("delay")) {
            reader.getElementText();
            reader.nextTag();
        }

        reader.require(START_ELEMENT, null, null);
        if (reader.getName().getLocalPart().equals("multiplier")) {
            reader.getElementText();
            reader.nextTag();
        }

        reader.require(START_ELEMENT, null, null);
        if (reader.getName().getLocalPart().equals("divider")) {
            reader.getElementText();
            reader.nextTag();
        }

        reader.require(START_ELEMENT, null, null);
        if (reader.getName().getLocalPart().equals("incrementer")) {
            reader.getElementText();
            reader.nextTag();
        }

        String ensembleId;
        reader.require(START_ELEMENT, null, null);
        // An explicit ensembleId is used exactly as written. Without it the workflow default
        // applies, and a default of main is stored as null.
        if (reader.getName().getLocalPart().equals("ensembleId")) {
            ensembleId = reader.getElementText();
            reader.nextTag();
        } else {
            if (TextUtils.equals(defaultEnsembleId, "main")) {
                ensembleId = null;
            } else ensembleId = defaultEnsembleId;
        }

        // With no usable location nothing is registered, and null keeps this time step out of the
        // smallest-step comparison.
        if (locs.isEmpty() && locationSet == null) return null;

        // Equal keys coming from different files or elements share one TimeSeriesLocations.
        TimeSeriesSetKey timeSeriesSetKey = new TimeSeriesSetKey(moduleInstanceDescriptor,
            valueType, parameter, qualifierSet, timeSeriesType, timeStep, aggregationPeriod, cycle, ensembleId);

        TimeSeriesLocations timeSeriesLocations = timeSeries.get(timeSeriesSetKey);
        if (timeSeriesLocations == null) {
            timeSeriesLocations = new TimeSeriesLocations();
            timeSeries.put(timeSeriesSetKey, timeSeriesLocations);
        }
        Locations locationList;
        // When a location set is given, it is used and any explicit locationId entries read above
        // are not.
        if (locationSet != null) {
            locationList = locationSet;
        } else {
            locationList = LocationUtils.asList(locs);
        }
        // The list is recorded together with the file that declared it, which is what the config
        // file queries read back.
        timeSeriesLocations.add(locationList, configFile);

        return timeStep;
    }

    /**
     * The module instance id of a general adapter export state activity; null when the id is
     * unknown.
     */
    private static ModuleInstanceDescriptor parseGeneralAdapterExportStateActivity(XMLStreamReader reader, ModuleInstanceDescriptors moduleInstanceDescriptors) throws XMLStreamException {
        // Moves to the first child. description is optional, moduleInstanceId must follow, and an
        // id unknown to the region config returns null.
        reader.nextTag();
        reader.require(START_ELEMENT, null, null);
        if (TextUtils.equals(reader.getLocalName(), "description")) {
            reader.getElementText();
            reader.nextTag();
        }
        reader.require(START_ELEMENT, null, "moduleInstanceId");
        String moduleInstanceId = reader.getElementText();
        reader.nextTag();
        return moduleInstanceDescriptors.get(moduleInstanceId);
    }

    /**
     * Reads an optional description, then the required fileName, whose text is discarded, then
     * moduleInstanceId. The active module parameter file is looked up by that module instance id,
     * and null is returned when none is active under it.
     */
    private ConfigFile parseGeneralAdapterExportParameterActivity(XMLStreamReader reader) throws XMLStreamException, DataStoreException {
        reader.nextTag();
        reader.require(START_ELEMENT, null, null);
        if (reader.getLocalName().equals("description")) {
            reader.getElementText();
            reader.nextTag();
        }

        reader.require(START_ELEMENT, null, "fileName");
        reader.getElementText();
        reader.nextTag();

        reader.require(START_ELEMENT, null, "moduleInstanceId");
        String moduleInstanceId = reader.getElementText();
        reader.nextTag();

        // Uses the same lookup as moduleParameterFile elements, but keyed by the moduleInstanceId
        // text rather than a file name.
        return dataStore.getConfig().getDefaultConfigFiles().getActiveModuleParFiles().get(moduleInstanceId);
    }

    /**
     * Collects the id attribute of every element named parameter at any depth, in document order.
     * A parameter element without an id adds nothing, and repeated ids are kept.
     */
    private static String[] parseModuleParameterFile(ConfigFile configFile) throws XMLStreamException, DataStoreException {
        List<String> res = new ArrayList<String>();
        ConfigFileUnmarshaller configFileUnmarshaller = configFile.getStorage().getConfigFileUnmarshaller();
        synchronized (configFileUnmarshaller) {
            XMLStreamReader reader = configFileUnmarshaller.createXmlStreamReader(configFile);
            try {
                for (int tag; (tag = reader.next()) != END_DOCUMENT;) {
                    switch (tag) {
                        case START_ELEMENT:
                            if (TextUtils.equals(reader.getLocalName(), "parameter")) {
                                int n = reader.getAttributeCount();
                                for (int i = 0; i < n; i++) {
                                    // Only the first attribute named id is taken, and the break
                                    // stops the attribute scan there.
                                    if (TextUtils.equals(reader.getAttributeLocalName(i), "id")) {
                                        res.add(reader.getAttributeValue(i));
                                        break;
                                    }
                                }
                            }

                    }
                }
            } finally {
                reader.close();
            }
        }
        // An empty array means the file declared no parameter ids; such a file then matches only
        // an empty requirement list in getModuleParameterFiles.
        return res.toArray(new String[res.size()]);
    }
}
