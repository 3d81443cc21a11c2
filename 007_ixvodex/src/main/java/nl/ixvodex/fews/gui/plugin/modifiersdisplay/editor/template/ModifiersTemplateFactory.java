/*
 * Builds editable modifier templates for the modifiers display, choosing by modifier type between
 * location-attribute, module-parameter (one or several config files) and time-series templates. A
 * caller configures the factory through its setters, then calls createTemplate, which stores
 * timeZero and period in fields that the parameter template methods read afterwards. Valid time
 * and default enabled period come from the region's ModifierTypes and are handed to ModifiersUtil,
 * which constructs the parameter and time-series modifiers; location-attribute modifiers are
 * constructed here directly. createTemplate returns null instead of a template when no matching
 * locations or time series are found.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.template;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiableLocations;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayNonMergableLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierType;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.MultipleModelParameterModifierType;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;

import org.apache.commons.collections.map.HashedMap;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModifiersTemplateFactory {
    private static final Logger log = LogManager.getLogger();

    private final ModifierTypes modifierTypes;
    private final Config config;
    private final FastDateFormat fastDateFormat;
    private final RegionConfig regionConfig;

    /**
     * Defaults to Properties.NONE; setProperties rejects null, so this field is never null.
     */
    private Properties properties = Properties.NONE;
    private WorkflowDescriptor workflowDescriptor = null;
    private ModuleInstanceDescriptors moduleInstanceDescriptors = null;
    /**
     * Keyed by modifier type id; createTemplate reads this map without a null check, so
     * setModifiableModuleParameterFiles must be called before it.
     */
    private Map<String, List<ConfigFile>> modifiableModuleParameterFiles = null;
    /**
     * Keyed by modifier type id and read without a null check on the time-series path, so it must
     * be set before createTemplate reaches that path.
     */
    private Map<String, TimeSeriesSets> modifiableTimeSeriesSets = null;
    /**
     * Keyed by ModifierType and read without a null check for location-attribute types, so it must
     * be set before such a type is passed to createTemplate.
     */
    private Map<ModifierType, ModifiableLocations> modifiableLocations = null;
    /**
     * Stays Long.MIN_VALUE until createTemplate stores its timeZero here; calling
     * createParameterModifierTemplate before that passes Long.MIN_VALUE and a null period on to
     * ModifierTypes.
     */
    private long timeZero = Long.MIN_VALUE;
    private Period period = null;
    /**
     * Maps each module parameter file to its locations; the multiple-model path reads it without a
     * null check, while the single-file path passes it on unchanged.
     */
    private Map<ConfigFile, Locations> templateLocations = null;

    public void setProperties(final Properties properties) {
        if (properties == null)
            throw new IllegalArgumentException("properties == null");
        this.properties = properties;
    }

    public void setTemplateLocations(Map<ConfigFile, Locations> templateLocations) {
        this.templateLocations = templateLocations;
    }

    public void setWorkflowDescriptor(WorkflowDescriptor workflowDescriptor) {
        this.workflowDescriptor = workflowDescriptor;
    }

    public void setModuleInstanceDescriptors(ModuleInstanceDescriptors moduleInstanceDescriptors) {
        this.moduleInstanceDescriptors = moduleInstanceDescriptors;
    }

    public void setModifiableLocations(Map<ModifierType, ModifiableLocations> modifiableLocations) {
        this.modifiableLocations = modifiableLocations;
    }

    public void setModifiableModuleParameterFiles(Map<String, List<ConfigFile>> modifiableModuleParameterFiles) {
        this.modifiableModuleParameterFiles = modifiableModuleParameterFiles;
    }

    public void setModifiableTimeSeriesSets(Map<String, TimeSeriesSets> modifiableTimeSeriesSets) {
        this.modifiableTimeSeriesSets = modifiableTimeSeriesSets;
    }

    /**
     * regionConfig must be non-null because its modifier types are read at once; the other
     * arguments are stored without checks.
     */
    public ModifiersTemplateFactory(Config config, RegionConfig regionConfig, FastDateFormat fastDateFormat) {
        this.modifierTypes = regionConfig.getModifierTypes();
        this.config = config;
        this.regionConfig = regionConfig;
        this.fastDateFormat = fastDateFormat;
    }

    /**
     * A LocationAttributeModifierType gets the mergeable display modifier, which also receives the
     * modifiable locations; any other type gets the non-mergeable variant, built without them.
     * Both use a descriptor named after the type.
     */
    @SuppressWarnings({"OverlyLongMethod"})
    private Modifier createLocationAttributeModifierTemplate(ModifierType modifierEditorType, ModifiableLocations location, RegionConfig regionConfig) {
        if (modifierEditorType == null) {
            throw new IllegalArgumentException("modifierEditorType == null");
        }
        if (location == null) {
            throw new IllegalArgumentException("location == null");
        }
        Modifier retVal;

        ModifierDescriptor d = new ModifierDescriptor(modifierEditorType);
        d.setName(modifierEditorType.getName());


        if (modifierEditorType instanceof LocationAttributeModifierType) {
            retVal = new DisplayLocationAttributeModifier(d, modifierEditorType, location, regionConfig.getAttributeDefs(), fastDateFormat);
        } else {
            retVal = new DisplayNonMergableLocationAttributeModifier(d, modifierEditorType, regionConfig.getAttributeDefs(), fastDateFormat);
        }

        return retVal;
    }

    /**
     * Valid time and default enabled period are derived from the timeZero and period last stored
     * by createTemplate, so the result depends on the preceding createTemplate call.
     */
    public Modifier createParameterModifierTemplate(ModifierType type, ConfigFile configFile) {
        if (type == null)
            throw new IllegalArgumentException("type == null");
        if (configFile == null)
            throw new IllegalArgumentException("configFile == null");

        return ModifiersUtil.createParameterModifierTemplate(type,
            modifierTypes.getValidTime(type.getId(), timeZero),
            modifierTypes.getDefaultEnabledPeriod(type, period, timeZero, config, properties, workflowDescriptor, moduleInstanceDescriptors, regionConfig),
            configFile,
            timeZero,
            templateLocations);
    }

    /**
     * Uses the same inputs as the single-file template, but every config file with an entry in
     * templateLocations contributes its first location to a file-to-location map.
     */
    @SuppressWarnings({"OverlyLongMethod"})
    private Modifier createMultipleModelParameterModifierTemplate(ModifierType type, ConfigFile[] configFiles) {
        if (type == null)
            throw new IllegalArgumentException("type == null");
        if (configFiles == null)
            throw new IllegalArgumentException("configFiles == null");

        long validTime = modifierTypes.getValidTime(type.getId(), timeZero);
        Period enabledPeriod = modifierTypes.getDefaultEnabledPeriod(
            type,
            period,
            timeZero,
            config,
            properties,
            workflowDescriptor,
            moduleInstanceDescriptors,
            regionConfig);

        // Files without locations stay in configFiles but are absent from this map; three files of
        // which one has no locations give a map of two entries.
        Map configFileLocationsMap = new HashedMap();
        for(ConfigFile f : configFiles){
            Locations l = templateLocations.get(f);
            if (l != null){
                configFileLocationsMap.put(f, l.getFirst());
            }
        }
        return ModifiersUtil.createMultipleModelParameterModifierTemplate(
            type,
            validTime,
            enabledPeriod,
            configFileLocationsMap,
            configFiles,
            timeZero);
    }

    /**
     * Picks the template kind in a fixed order: location-attribute types first, then types with
     * configured module parameter files, then time-series templates. timeZero and period are
     * stored before any branch because the parameter template methods read them from the fields.
     */
    @SuppressWarnings({"InstanceofConcreteClass"})
    public Modifier createTemplate(final ModifierType type, final TimeSeriesSets timeSeriesSets, Parameter parameter, long timeZero, Period period) {
        Parameters parameters;
        this.timeZero = timeZero;
        this.period = period;

        // Shadows the field of the same name; both come from regionConfig.getModifierTypes().
        ModifierTypes modifierTypes = regionConfig.getModifierTypes();
        if (modifierTypes.isLocationAttributeModifier(type)) {
            // A location-attribute type without configured locations is logged and yields null
            // instead of a template.
            ModifiableLocations modifiableLocations2 = modifiableLocations.get(type);
            if (modifiableLocations2 != null) {
                return createLocationAttributeModifierTemplate(type, modifiableLocations2, regionConfig);
            } else {
                log.error("No modifiable locations found for modifier type:" + type);
                return null;
            }
        }

        List<ConfigFile> moduleParameterFiles = modifiableModuleParameterFiles.get(type.getId());

        // Multiple-model types receive every configured file; any other parameter type uses only
        // the first file in the list.
        if (moduleParameterFiles != null) {
            if (type instanceof MultipleModelParameterModifierType) {
                return createMultipleModelParameterModifierTemplate(type, moduleParameterFiles.toArray(new ConfigFile[moduleParameterFiles.size()]));
            } else {
                return createParameterModifierTemplate(type, moduleParameterFiles.get(0));
            }
        }

        // Without time series no time-series template can be built.
        if(timeSeriesSets == null){
            return null;
        }

        // Get the parameters from the TimeSerieSets
        parameters = timeSeriesSets.getParameters();
        // Sets without parameters that have locations at timeZero are narrowed to the first of
        // those locations before the template is built.
        if (parameters == Parameter.NONE && !timeSeriesSets.getLocations(timeZero).isEmpty()) {
            Locations locations = timeSeriesSets.getLocations(timeZero);
            TimeSeriesSets singleParameterSet = timeSeriesSets.createTimeSeriesSetPerLocation(locations.getFirst(), timeZero);
            return createTimeSeriesModifierTemplate(type, singleParameterSet, period, timeZero);
        } else if (parameters.size() == 1 && !timeSeriesSets.isEmpty()) {
            return createTimeSeriesModifierTemplate(type, timeSeriesSets, period, timeZero);
        } else {
            // With a chosen parameter and a single-parameter type, the sets are reduced to that
            // parameter; a null parameter or a multi-parameter type falls through to the lookup
            // below.
            if(parameter != null && !type.hasMultipleParameters()){
                TimeSeriesSets subsets = timeSeriesSets.extractSubSets(ParameterUtils.asList(parameter));
                return createTimeSeriesModifierTemplate(type, subsets, period, timeZero);
            }
        }
        // This overload takes Parameters, so it looks up the type's configured modifiable sets
        // instead of using timeSeriesSets.
        return createTimeSeriesModifierTemplate(type, parameters, period, timeZero);
    }

    /**
     * Resolves the type's configured sets restricted to parameters and returns null when none
     * remain; otherwise it forwards to the TimeSeriesSets overload, keeping a single location
     * unless the type enables the apply-to button.
     */
    private Modifier createTimeSeriesModifierTemplate(ModifierType type, Parameters parameters, Period period, long timeZero) {
        if (type == null)
            throw new IllegalArgumentException("type == null");
        if (parameters == null)
            throw new IllegalArgumentException("parameters == null");

        // Apply is not possible without at least one timeseriesset
        TimeSeriesSets timeSeriesSets = getTimeSeriesSets(type, parameters);

        if (timeSeriesSets == null)
            return null;

        // Check if this modifiedTimeseriesSet contains any timeseriesSets
        if (timeSeriesSets.size() < 1) {
            return null;
        }

        // Sorted so the location kept below is the first in sort order, not in configuration
        // order.
        Locations locations = timeSeriesSets.getLocations(timeZero).getSorted();

        // Without the apply-to button the template is limited to the first location.
        if (!type.isEnableApplyToButton()) {
            // With locations B and A and no apply-to button, only the sets for A at timeZero are
            // kept.
            final TimeSeriesSets singleTimeSeriesSets = timeSeriesSets.createTimeSeriesSetPerLocation(locations.getFirst(), timeZero);
            return createTimeSeriesModifierTemplate(type, singleTimeSeriesSets, period, timeZero);
        }
        return createTimeSeriesModifierTemplate(type, timeSeriesSets, period, timeZero);
    }

    /**
     * A type with no configured sets yields an empty TimeSeriesSets instead of null, which the
     * caller's size check turns into a null template.
     */
    private TimeSeriesSets getTimeSeriesSets(ModifierType type, Parameters parameters) {
        TimeSeriesSets retVal;
        TimeSeriesSets timeSeriesSets = modifiableTimeSeriesSets.get(type.getId());

        if (timeSeriesSets != null) {
            retVal = timeSeriesSets.extractSubSets(parameters);
        } else retVal = new TimeSeriesSets(new ArrayList(0));

        return retVal;
    }


    /**
     * Uses the period and timeZero arguments rather than the stored fields to derive valid time
     * and default enabled period, then lets ModifiersUtil build the modifier from the given sets.
     */
    public Modifier createTimeSeriesModifierTemplate(ModifierType type, TimeSeriesSets timeSeriesSets, final Period period, long timeZero) {
        return ModifiersUtil.createTimeSeriesModifierTemplate(type,
            modifierTypes.getValidTime(type.getId(), timeZero),
            modifierTypes.getDefaultEnabledPeriod(type, period, timeZero, config, properties, workflowDescriptor, moduleInstanceDescriptors, regionConfig),
            timeSeriesSets,
            timeZero);
    }
}
