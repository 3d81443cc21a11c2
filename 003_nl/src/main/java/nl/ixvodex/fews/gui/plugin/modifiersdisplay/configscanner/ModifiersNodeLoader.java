/*
 * Gathers, for one segment node, the modifier data a modifiers display needs: default-value,
 * modifiable and reference time series sets, modifiable module parameter files with their template
 * locations and reference sets, and modifiable locations per modifier type. load(SegmentNode) asks
 * the three helper loaders built in the constructor for each part. It then filters the time series
 * sets, parameter files and locations by the node's enabled and visible modifiers, and only after
 * that derives the parameter-file reference sets from the files that remain. Callers read the
 * results through getters that wrap the current maps in read-only views.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.CompoundKey;

public class ModifiersNodeLoader {
    private final DataStore dataStore;
    private final FewsEnvironment environment;
    private final RegionConfig regionConfig;

    /**
     * Each result map is replaced wholesale by load(SegmentNode), so a read-only view handed out
     * earlier by a getter keeps showing the map that was current when it was taken.
     */
    private Map<String, TimeSeriesSets> modifiableTimeSeriesSets = new HashMap<String, TimeSeriesSets>(0);
    private Map<String, TimeSeriesSets> referenceTimeSeriesSets = new HashMap<String, TimeSeriesSets>(0);
    private Map<String, TimeSeriesSets> defaultValueTimeSeriesSets = new HashMap<String, TimeSeriesSets>(0);
    private Map<String, List<ConfigFile>> modifiableModuleParameterFiles = new HashMap<String, List<ConfigFile>>();
    private Map<CompoundKey<String, ConfigFile>, TimeSeriesSets> moduleParameterFileReferenceTimeSeriesSets = new HashMap<CompoundKey<String, ConfigFile>, TimeSeriesSets>(0);
    private Map<ModifierType, ModifiableLocations> modifiableLocations = new HashMap<ModifierType, ModifiableLocations>();

    private Map<ConfigFile, Locations> templateLocations = new HashMap<ConfigFile, Locations>();

    private final ModifiableTimeSeriesSetLoader modifiableTimeSeriesSetLoader;
    private final ModifiableModuleParameterFilesLoader modifiableModuleParameterFilesLoader;
    private final ModifiableLocationAttributeLoader modifiableLocationsLoader;

    /**
     * All three loaders share the given environment; the parameter-file loader also gets the data
     * store's config.
     */
    public ModifiersNodeLoader(FewsEnvironment environment) {
        this.environment = environment;
        this.dataStore = environment.getDataStore();
        this.regionConfig = environment.getRegionConfig();


        this.modifiableTimeSeriesSetLoader = new TopologyBasedModifiableTimeSeriesSetsLoader(environment);
        this.modifiableModuleParameterFilesLoader = new ModifiableModuleParameterFilesLoader(environment, environment.getDataStore().getConfig());
        this.modifiableLocationsLoader = new ModifiableLocationAttributeLoader(environment);
    }

    public Map<ConfigFile, Locations> getTemplateLocations() {
        return Collections.unmodifiableMap(templateLocations);
    }

    public Map<String, TimeSeriesSets> getModifiableTimeSeriesSets() {
        return Collections.unmodifiableMap(modifiableTimeSeriesSets);
    }

    public Map<String, TimeSeriesSets> getDefaultValueTimeSeriesSets() {
        return Collections.unmodifiableMap(defaultValueTimeSeriesSets);
    }

    public Map<String, List<ConfigFile>> getModifiableModuleParameterFiles() {
        return Collections.unmodifiableMap(modifiableModuleParameterFiles);
    }

    public Map<ModifierType, ModifiableLocations> getModifiableLocations() {
        return Collections.unmodifiableMap(modifiableLocations);
    }

    public Map<String, TimeSeriesSets> getReferenceTimeSeriesSets() {
        return Collections.unmodifiableMap(referenceTimeSeriesSets);
    }

    public Map<CompoundKey<String, ConfigFile>, TimeSeriesSets> getModuleParameterFileReferenceTimeSeriesSets() {
        return Collections.unmodifiableMap(moduleParameterFileReferenceTimeSeriesSets);
    }

    /**
     * Empties the maps currently held; after load(SegmentNode) these are the very maps the loaders
     * returned, so clear() acts on those returned maps themselves rather than replacing them.
     */
    public void clear() {
        defaultValueTimeSeriesSets.clear();
        modifiableTimeSeriesSets.clear();
        referenceTimeSeriesSets.clear();
        modifiableModuleParameterFiles.clear();
        templateLocations.clear();
        modifiableLocations.clear();
        moduleParameterFileReferenceTimeSeriesSets.clear();
    }

    /**
     * Fills only the modifiable time series sets by copying the given entries; every other result
     * stays empty because of the preceding clear().
     */
    public void load(Map<String, TimeSeriesSets> map) {
        clear();
        modifiableTimeSeriesSets.putAll(map);
    }

    /**
     * Unlike load(Map), this does not clear first: each field is reassigned to a new result.
     */
    public void load(SegmentNode node) {
        //retrieve all Modifiers for the Workflow Node
        defaultValueTimeSeriesSets = ModifiersUtil.retrieveDefaultValueTimeSeriesSets(node, dataStore, regionConfig, environment.getSystemTime());
        modifiableTimeSeriesSets = modifiableTimeSeriesSetLoader.loadModifiableTimeSeriesSets(node);
        referenceTimeSeriesSets = modifiableTimeSeriesSetLoader.loadReferenceTimeSeriesSets(node);
        modifiableModuleParameterFiles = modifiableModuleParameterFilesLoader.loadModifiableModuleParameterFiles(node);
        templateLocations = modifiableModuleParameterFilesLoader.getTemplateLocations(node);
        modifiableLocations = modifiableLocationsLoader.loadModifiableLocations(node);
        // Filtering has to happen before the next step, because the parameter-file reference sets
        // are looked up only for the files that survive it; default-value, reference and
        // template-location results are not filtered.
        removeDisabledModifiers(regionConfig, node, modifiableTimeSeriesSets, modifiableModuleParameterFiles, modifiableLocations);
        moduleParameterFileReferenceTimeSeriesSets = modifiableModuleParameterFilesLoader.loadReferenceTimeSeriesSets(node, modifiableModuleParameterFiles);
    }

    /**
     * Resolves a modifier name used as a map key to its configured ModifierType.
     */
    private static ModifierType getModifierType(RegionConfig config, String name) {
        return config.getModifierTypes().getModifierType(name);
    }

    /**
     * Removes, in place, every entry whose modifier type is not among the node's enabled modifiers
     * or is not visible on the node.
     */
    private static void removeDisabledModifiers(RegionConfig config, SegmentNode node,
                                                Map<String, TimeSeriesSets> timeSeriesSets,
                                                Map<String, List<ConfigFile>> moduleParameterFiles,
                                                Map<ModifierType, ModifiableLocations> locations) {
        final Set enabledModifiers = ModifiersUtil.getEnabledModifiers(node, config);
        // An empty enabled set means no filtering at all: every entry is kept, not removed.
        if (enabledModifiers.isEmpty()) return;

        // Keys are copied to an array first so entries can be removed from the map inside the loop
        // without a ConcurrentModificationException.
        for (String name : timeSeriesSets.keySet().toArray(new String[timeSeriesSets.size()])) {
            final ModifierType modifierType = getModifierType(config, name);
            if (!enabledModifiers.contains(modifierType) || !node.isModifierVisible(modifierType))
                timeSeriesSets.remove(name);
        }
        for (String name : moduleParameterFiles.keySet().toArray(new String[moduleParameterFiles.size()])) {
            final ModifierType modifierType = getModifierType(config, name);
            if (!enabledModifiers.contains(modifierType) || !node.isModifierVisible(modifierType))
                moduleParameterFiles.remove(name);
        }
        // Location entries are already keyed by type, so no name lookup is needed; the same
        // enabled-and-visible condition applies.
        for (ModifierType type : locations.keySet().toArray(new ModifierType[locations.size()])) {
            if (!enabledModifiers.contains(type) | !node.isModifierVisible(type))
                locations.remove(type);
        }

    }
}
