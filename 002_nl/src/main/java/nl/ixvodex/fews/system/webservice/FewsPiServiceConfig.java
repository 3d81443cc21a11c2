/*
 * Builds and serves the web service's lookup tables from a PI service configuration: time series
 * set definitions with their per-set options, module dataset files, module parameter files, module
 * state descriptors and external unit overrides, each keyed by a configuration id. unmarshall
 * loads the active configuration file for a client descriptor and hands the parsed object to
 * createFromCastor, which resolves every entry against the default region config and fills the
 * maps passed to the constructor. The getters then answer requests by id. Unknown ids are logged
 * and answered with an empty or neutral value rather than an exception. Selection-based and
 * segment-based set ids are resolved at call time from the current environment.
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
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class FewsPiServiceConfig {
    private static final Logger log = Logger.getLogger(FewsPiServiceConfig.class);
    /**
     * Warm and cold state store; may be null, but the constructor rejects null when any state
     * descriptor is configured, and every state getter checks it first.
     */
    private final States states;
    private final GeneralConfig generalConfig;
    /**
     * Per-id options (datum conversion, missing value, description, binary output, omitting
     * missing values), added only for ids whose time series sets were built without an exception.
     */
    private final HashMap<String, SetInfo> setsInfo;
    /**
     * Fixed time series sets; ids resolved from the explorer selection or the selected segment are
     * kept out of this map and listed in the two sets below.
     */
    private final HashMap<String, TimeSeriesSets> sets;
    private final Set<String> retrieveBySelectionSets;
    private final Set<String> activeSegmentSets;
    private final HashMap<String, ConfigFile> dataFiles;
    private final HashMap<String, ConfigFile> paramFiles;
    private final HashMap<String, ModuleInstanceDescriptor> stateDescriptors;
    /**
     * External unit overrides per time series id, each mapping a parameter to the unit text to use
     * for it.
     */
    private final HashMap<String, Map<Parameter, String>> externalUnits;

    /**
     * Returns null, after logging, when the client has no active configuration file or the file
     * cannot be unmarshalled; a ValidationException from building the config still propagates.
     */
    public static FewsPiServiceConfig unmarshall(PiClientDescriptor descriptor, DataStore store) throws ValidationException {
        final ConfigFile active = store.getConfig().getPiServiceConfigFiles().getActive(descriptor);
        if (active == null) {
            log.error("Unknown WebService configuration id : " + descriptor.getId());
            return null;
        }
        PiServiceConfigComplexType piServiceConfig = null;
        try {
            piServiceConfig = active.unmarshal(PiServiceConfigComplexType.class);
        } catch (DataStoreException e) {
            log.error(String.format("Error unmarshalling configuration file %s ! %s", descriptor.getId(), ExceptionUtils.getMessage(e)), e);
            return null;
        }
        return createFromCastor(piServiceConfig, store);
    }

    /**
     * Builds every map in one pass over the configuration, logging and skipping entries that
     * cannot be resolved, so a partly broken configuration still yields a usable instance.
     */
    public static FewsPiServiceConfig createFromCastor(final PiServiceConfigComplexType config, final DataStore store)
            throws ValidationException {
        if (config == null) throw new IllegalArgumentException("castor missing");
        final GeneralConfig generalInfo = GeneralConfig.createFromCastor(config.getGeneral(), store.getConfig());
        final HashMap<String, TimeSeriesSets> sets = new HashMap<String, TimeSeriesSets>();
        final HashSet<String> retrieveBySelectionSets = new HashSet<String>();
        final HashSet<String> activeSegmentSets = new HashSet<String>();
        final HashMap<String, SetInfo> setsInfo = new HashMap<String, SetInfo>();
        final HashMap<String, ConfigFile> dataFiles = new HashMap<String, ConfigFile>();
        final HashMap<String, ConfigFile> paramFiles = new HashMap<String, ConfigFile>();
        final HashMap<String, ModuleInstanceDescriptor> stateDescriptors = new HashMap<String, ModuleInstanceDescriptor>();
        final HashMap<String, Map<Parameter, String>> externalUnits = new HashMap<String, Map<Parameter, String>>();
        RegionParameters parameters = store.getConfig().getDefaultRegionConfig().getParameters();
        for (TimeSeriesConfigComplexType tsc : config.getTimeSeries()) {
            // The unit overrides are stored before the sets are built, so an id whose sets fail
            // below still has an entry here although it gets no set info.
            Map<Parameter, String> overruled = getOverrulingUnits(tsc.getExternalUnit(), parameters);
            externalUnits.put(tsc.getId(), overruled);
            TimeSeriesSetComplexType[] timeSeriesSet = tsc.getTimeSeriesConfigComplexTypeChoice().getTimeSeriesSet();
            try {
                // The sets are parsed for every entry, even selection or segment ones, so a parse
                // failure drops the id entirely before it is classified.
                final TimeSeriesSets createFromCastor = TimeSeriesSets.createFromCastor(timeSeriesSet,
                        store.getConfig().getDefaultRegionConfig(),
                        TimeZoneUtils.GMT,
                        ConfigFile.NONE);

                // Classification order matters: a selected-time-series choice wins over a
                // selected-segment choice, and only entries with neither keep the parsed sets for
                // direct lookup.
                if (tsc.getTimeSeriesConfigComplexTypeChoice().getSelectedTimeSeries() != null) {
                    retrieveBySelectionSets.add(tsc.getId());
                } else if (tsc.getTimeSeriesConfigComplexTypeChoice().getSelectedSegmentTimeSeries() != null) {
                    activeSegmentSets.add(tsc.getId());
                } else
                    sets.put(tsc.getId(), createFromCastor);
            } catch (Exception e) {
                log.warn("Can not create timeseries sets for configuration id " + tsc.getId() + ' ' + e.getMessage(), e);
                continue;
            }
            // Reached only when no exception was thrown, so set info exists exactly for ids that
            // parsed.
            setsInfo.put(tsc.getId(), SetInfo.createFromCastor(tsc));
        }
        // Each module dataset id is resolved in two steps, module instance id to descriptor in the
        // default region, then descriptor to its active dataset file; a miss at either step skips
        // the id.
        for (ModuleDataConfigComplexType moduleDataSetConfig : config.getModuleDataSet()) {
            final ModuleInstanceDescriptor moduleInstanceDescriptor =
                    store.getConfig().getDefaultRegionConfig().getModuleInstanceDescriptors().get(
                            moduleDataSetConfig.getModuleInstanceId());
            if (moduleInstanceDescriptor == null) {
                log.warn("Can not find ModuleInstanceDescriptor " + moduleDataSetConfig.getModuleInstanceId());
                continue;
            }
            final ConfigFile active = store.getConfig().getModuleDataSetFiles().getActive(moduleInstanceDescriptor);
            if (active == null) {
                log.warn("Can not find active module dataset file for descriptor  " + moduleInstanceDescriptor.getId());
                continue;
            }
            // A repeated id replaces the earlier file; put returns the previous value, which is
            // what triggers the warning.
            if (dataFiles.put(moduleDataSetConfig.getId(), active) != null)
                log.warn(String.format("Duplicate id '%s' configured in webservice !", moduleDataSetConfig.getId()));
        }
        // Same two-step resolution as the dataset loop, but against module parameter files.
        for (ModuleDataConfigComplexType moduleDataSetConfig : config.getModuleParameterSet()) {
            final ModuleInstanceDescriptor moduleInstanceDescriptor =
                    store.getConfig().getDefaultRegionConfig().getModuleInstanceDescriptors().get(
                            moduleDataSetConfig.getModuleInstanceId());
            if (moduleInstanceDescriptor == null) {
                log.warn("Can not find ModuleInstanceDescriptor " + moduleDataSetConfig.getModuleInstanceId());
                continue;
            }
            final ConfigFile active = store.getConfig().getModuleParFiles().getActive(moduleInstanceDescriptor);
            if (active == null) {
                log.warn("Can not find active module parameter file for descriptor  " + moduleInstanceDescriptor.getId());
                continue;
            }
            if (paramFiles.put(moduleDataSetConfig.getId(), active) != null)
                log.warn(String.format("Duplicate id '%s' configured in webservice !", moduleDataSetConfig.getId()));
        }
        // States only need the descriptor; the actual state data is looked up per request through
        // the state store.
        for (ModuleDataConfigComplexType moduleDataSetConfig : config.getModuleState()) {
            final ModuleInstanceDescriptor moduleInstanceDescriptor =
                    store.getConfig().getDefaultRegionConfig().getModuleInstanceDescriptors().get(
                            moduleDataSetConfig.getModuleInstanceId());
            if (moduleInstanceDescriptor == null) {
                log.warn("Can not find ModuleInstanceDescriptor " + moduleDataSetConfig.getModuleInstanceId());
                continue;
            }
            if (stateDescriptors.put(moduleDataSetConfig.getId(), moduleInstanceDescriptor) != null)
                log.warn(String.format("Duplicate id '%s' configured in webservice !", moduleDataSetConfig.getId()));
        }
        return new FewsPiServiceConfig(generalInfo, activeSegmentSets, retrieveBySelectionSets, sets, setsInfo, dataFiles, paramFiles,
                stateDescriptors, store.getStates(), externalUnits);
    }

    /**
     * Any null collection is replaced by an empty one, so getters never meet a null map; non-null
     * collections are kept as passed, not copied, so later changes by the caller remain visible.
     */
    public FewsPiServiceConfig(final GeneralConfig generalInfo, Set<String> activeSegmentSets, final Set<String> sels,
            final HashMap<String, TimeSeriesSets> sets,
            final HashMap<String, SetInfo> setsInfo,
            final HashMap<String, ConfigFile> dataFiles,
            final HashMap<String, ConfigFile> paramFiles,
            final HashMap<String, ModuleInstanceDescriptor> stateDescriptors,
            States states, HashMap<String, Map<Parameter, String>> externalUnits) {
        if (sels == null) {
            this.retrieveBySelectionSets = new HashSet<String>();
        } else {
            this.retrieveBySelectionSets = sels;
        }
        if (activeSegmentSets == null) {
            this.activeSegmentSets = new HashSet<String>();
        } else {
            this.activeSegmentSets = activeSegmentSets;
        }
        if (generalInfo == null) {
            this.generalConfig = new GeneralConfig();
        } else {
            this.generalConfig = generalInfo;
        }
        if (sets == null) {
            this.sets = new HashMap<String, TimeSeriesSets>();
        } else {
            this.sets = sets;
        }
        if (setsInfo == null) {
            this.setsInfo = new HashMap<String, SetInfo>();
        } else {
            this.setsInfo = setsInfo;
        }
        if (dataFiles == null) {
            this.dataFiles = new HashMap<String, ConfigFile>();
        } else {
            this.dataFiles = dataFiles;
        }
        if (paramFiles == null) {
            this.paramFiles = new HashMap<String, ConfigFile>();
        } else {
            this.paramFiles = paramFiles;
        }
        if (stateDescriptors == null) {
            this.stateDescriptors = new HashMap<String, ModuleInstanceDescriptor>();
        } else {
            this.stateDescriptors = stateDescriptors;
        }
        // Checked after the defaulting above, so a null descriptor map counts as empty and then a
        // null state store is accepted.
        if (this.stateDescriptors.size() > 0 && states == null)
            throw new IllegalArgumentException("States defined but no states provided !");

        this.states = states;
        if (externalUnits == null) {
            this.externalUnits = new HashMap<String, Map<Parameter, String>>();
        } else {
            this.externalUnits = externalUnits;
        }
    }

    public GeneralConfig getGeneralInfo() {
        return this.generalConfig;
    }

    /**
     * Lookup order is fixed sets first, then explorer selection, then selected segment; an id in
     * none of them returns TimeSeriesSets.NONE.
     */
    public TimeSeriesSets getTimeSeriesSets(String configurationId) {
        final TimeSeriesSets setsForId = this.sets.get(configurationId);
        if (setsForId != null) return setsForId;
        final FewsEnvironment environment = FewsInstance.getEnvironment();
        if (this.retrieveBySelectionSets.contains(configurationId)) {
            // The selection is read at call time, so two calls with the same id can return
            // different sets if the user changes the selected filters in between.
            TimeSeriesSets sels = getTimeSeriesSets(environment.getSelection().getExplicitlySelectedFilters());
            // A null result means some selected leaf filter is constraint based, which the helper
            // refuses; an empty result is still returned but logged.
            if (sels == null) return TimeSeriesSets.NONE;
            if (sels.isEmpty()) log.warn("No timeseries are selected in the filters.");
            return sels;
        } else if (this.activeSegmentSets.contains(configurationId)) {
            // Without a selected segment there is nothing to show, so NONE is returned instead of
            // building display groups.
            SegmentNode node = environment.getSegmentSelection().getSelectedSegment();
            if (node == null)
                return TimeSeriesSets.NONE;
            RegionConfig regionConfig = FewsInstance.getDataStore().getConfig().getDefaultRegionConfig();
            // The display groups are built for the current system time and the visibility-period
            // setting, and the scalar and sample sets of the selected topology node are returned.
            return DisplayGroups.getInstance(FewsInstance.getDataStore(), regionConfig, FewsInstance.getEnvironment().getSystemTime(),
                    environment.isShowLocationsOutsideVisibilityPeriod()).getScalarsAndSamplesForTopologyNode(node);
        } else {
            log.warn("Unknown TimeSeriesSet configuration id " + configurationId);
            return TimeSeriesSets.NONE;
        }
    }

    /**
     * Combines the time series sets of the leaf filters only; filters with sub-filters are
     * skipped. For example, one parent filter and two leaf filters selected give a combined set
     * built from the two leaves' sets. The first constraint-based leaf aborts with null.
     */
    private static TimeSeriesSets getTimeSeriesSets(final Filters explicitlySelectedFilters) {
        // 100 is only the initial capacity; the list grows for larger selections.
        final List<TimeSeriesSets> sels = new ArrayList<TimeSeriesSets>(100);
        for (int i = 0, n = explicitlySelectedFilters.size(); i < n; ++i) {
            final Filter filter = explicitlySelectedFilters.get(i);
            if (!filter.hasSubFilters()) {
                if (filter.isConstraintBased()) {
                    log.error("PI Service only supports filters based on time series sets " + filter.getId() + '\n' + filter.getConfigFile());
                    return null;
                }
                sels.add(filter.getTimeSeriesSets());
            }
        }
        return new TimeSeriesSets(sels.toArray(new TimeSeriesSets[sels.size()]));
    }

    /**
     * This getter and the four below follow one pattern: unknown ids are logged and give a neutral
     * default, here false.
     */
    public boolean isConvertDatum(String configurationId) {
        final SetInfo info = this.setsInfo.get(configurationId);
        if (info == null) {
            log.warn("Unknown TimeSeriesSet configuration id " + configurationId);
            return false;
        }
        return info.isConvertDatum();
    }

    public float getMissingValue(String configurationId) {
        final SetInfo info = this.setsInfo.get(configurationId);
        if (info == null) {
            log.warn("Unknown TimeSeriesSet configuration id " + configurationId);
            // NaN signals an unknown id to callers that check for it.
            return Float.NaN;
        }
        return info.getMissingValue();
    }

    public String getDescription(String configurationId) {
        final SetInfo info = this.setsInfo.get(configurationId);
        if (info == null) {
            log.warn("Unknown TimeSeriesSet configuration id " + configurationId);
            return "";
        }
        return info.getDecription();
    }

    public boolean isBinFile(String configurationId) {
        final SetInfo info = this.setsInfo.get(configurationId);
        if (info == null) {
            log.warn("Unknown TimeSeriesSet configuration id " + configurationId);
            return false;
        }
        return info.isBinFile();
    }

    public boolean isOmitMissingValues(String configurationId) {
        final SetInfo info = this.setsInfo.get(configurationId);
        if (info == null) {
            log.warn("Unknown TimeSeriesSet configuration id " + configurationId);
            return false;
        }
        return info.isOmitMissingValues();
    }

    /**
     * Returns the raw bytes of the active module dataset file, or an empty array for an unknown id
     * or a read error.
     */
    public byte[] getModuleDataSet(String configurationId) {
        ConfigFile configFile = this.dataFiles.get(configurationId);
        if (configFile == null) {
            log.warn("Unknown ModuleDataSet configuration id " + configurationId);
            return Clasz.bytes.emptyArray();
        }
        try {
            final ByteArrayOutputStream in = new ByteArrayOutputStream();
            // The raw stream is copied through a 1024-byte buffer into the in-memory stream, so
            // the whole file ends up in memory.
            configFile.consumeRaw(s -> IOUtils.copy(s, in, new byte[1024]));
            return in.toByteArray();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            return Clasz.bytes.emptyArray();
        }
    }

    /**
     * Only text files can be returned as a string; a file whose type is binary gives an empty
     * string with a warning, as do unknown ids and read errors.
     */
    public String getModuleParameterSet(String configurationId) {
        ConfigFile configFile = this.paramFiles.get(configurationId);
        if (configFile == null) {
            log.warn("Unknown ModuleParameterSet configuration id " + configurationId);
            return "";
        }
        try {
            if (configFile.getType().isBinary()) {
                log.warn(String.format("Configuration id %s returns ModuleParameterSet %s containing binary data ! ",
                        configurationId, configFile.getName()));
                return "";
            } else
                return configFile.getText();
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
            return "";
        }
    }

    /**
     * Looks up the warm state of the configured module instance for the given run and time,
     * restricted to the main ensemble member; a missing store, unknown id, absent state or any
     * exception all give an empty array.
     */
    public byte[] getModuleState(String configurationId, TaskRunDescriptor run, long time) {
        if (this.states == null) return Clasz.bytes.emptyArray();
        final ModuleInstanceDescriptor stateModuleInstanceDescriptor = getStateModuleInstanceDescriptor(configurationId);
        if (stateModuleInstanceDescriptor == null) {
            return Clasz.bytes.emptyArray();
        }
        final WarmStates warmStates = this.states.getWarmStates();
        try {
            final State availableState = warmStates.getAvailableState(run, stateModuleInstanceDescriptor, Ensemble.ONLY_MAIN, time);
            if (availableState == null) return Clasz.bytes.emptyArray();
            // A one-element array lets the lambda below hand its result out, since a lambda cannot
            // assign a local variable.
            byte[][] data = {null};
            availableState.consume(s -> data[0] = IOUtils.readBytes(s));
            return data[0];
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return Clasz.bytes.emptyArray();
        }
    }

    /**
     * Returns null for an unknown id after logging a warning; the state getters rely on this null
     * to return their empty results.
     */
    public ModuleInstanceDescriptor getStateModuleInstanceDescriptor(String configurationId) {
        final ModuleInstanceDescriptor moduleInstanceDescriptor = this.stateDescriptors.get(configurationId);
        if (moduleInstanceDescriptor == null) {
            log.warn("Unknown state configuration id " + configurationId);
        }
        return moduleInstanceDescriptor;
    }

    /**
     * Cold state group ids come from the state store keyed by the descriptor's id; returns an
     * empty array when there is no store or the id is unknown.
     */
    public String[] getColdStateGroupIds(String configurationId) {
        if (this.states == null) return Clasz.strings.emptyArray();
        final ModuleInstanceDescriptor stateModuleInstanceDescriptor = getStateModuleInstanceDescriptor(configurationId);
        if (stateModuleInstanceDescriptor == null) {
            return Clasz.strings.emptyArray();
        }
        Set<String> coldStateGroupIds = this.states.getColdStateGroupIds(stateModuleInstanceDescriptor.getId());
        return coldStateGroupIds.toArray(new String[coldStateGroupIds.size()]);
    }

    /**
     * Collects the warm state times for the run and module instance, main ensemble member only,
     * and returns them sorted.
     */
    public long[] getAvailableStateTimes(String configurationId, TaskRunDescriptor run) {
        if (this.states == null) return Clasz.longs.emptyArray();
        ModuleInstanceDescriptor stateModuleInstanceDescriptor = getStateModuleInstanceDescriptor(configurationId);
        if (stateModuleInstanceDescriptor == null)
            return Clasz.longs.emptyArray();
        // 16 is only the initial capacity of the time set.
        TimeSet times = new TimeSet(16);
        this.states.getWarmStates().findStateTimes(run, stateModuleInstanceDescriptor, Ensemble.ONLY_MAIN, times);
        return times.toSortedArray();
    }

    /**
     * Turns the configured external units into a parameter-to-unit map. Parameter ids are trimmed
     * before lookup, unknown parameters are logged and skipped, and blank units are dropped; for
     * example an entry with parameter id " H " and unit "  " resolves parameter H but adds
     * nothing. A later entry for the same parameter replaces an earlier one.
     */
    private static Map<Parameter, String> getOverrulingUnits(ExternalUnit[] externalUnits, RegionParameters parameters) {
        Map<Parameter, String> result = new HashMap<Parameter, String>();
        if (externalUnits == null)
            return result;
        for (ExternalUnit u : externalUnits) {
            final String id = u.getParameterId().trim();
            Parameter parameter = parameters.get(id);
            if (parameter == null)
                log.error("Config.Error: Can not find parameter " + id + " defined in external units");
            else {
                String unit = TextUtils.trimToNull(u.getUnit());
                if (unit != null) {
                    result.put(parameter, unit);
                }
            }
        }
        return result;
    }

    /**
     * Returns null for an id that was never configured; every configured time series id has a map
     * here, possibly empty, even if its sets failed to build.
     */
    public Map<Parameter, String> getExternalUnits(String configurationId) {
        return externalUnits.get(configurationId);
    }
}
