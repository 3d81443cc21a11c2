/*
 * Builds editable modifier templates for one modifier type. The setters supply context that the
 * constructor does not take, and createTemplate reads it when it runs. createTemplate tries three
 * sources in a fixed order: modifiable locations for location attribute types, then module
 * parameter files keyed by type id, then time series sets. Each path works out a valid time and a
 * default enabled period from the region's modifier types and then hands construction to
 * ModifiersUtil or to a display modifier class. The maps read by a path must be set before
 * createTemplate takes that path, since they are dereferenced without a null check.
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
import nl.ixvodex.fews.system.data.config.region.Location;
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

import org.apache.commons.collections4.map.HashedMap;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModifiersTemplateFactory {
	private static final Logger log = LogManager.getLogger();
	private final ModifierTypes modifierTypes;
	private final Config config;
	private final FastDateFormat fastDateFormat;
	private final RegionConfig regionConfig;
	/**
	 * Starts as Properties.NONE, and setProperties rejects null, so this field is never null when
	 * it is passed on to getDefaultEnabledPeriod.
	 */
	private Properties properties = Properties.NONE;
	/**
	 * This and moduleInstanceDescriptors stay null until set and are passed as they are into every
	 * enabled-period calculation.
	 */
	private WorkflowDescriptor workflowDescriptor = null;
	private ModuleInstanceDescriptors moduleInstanceDescriptors = null;
	// Do we have a usecase where Modifiable locations and parameterfiles are filled at same time? then they would need to be merged (at the moment)
	private Map<String, List<ConfigFile>> modifiableModuleParameterFiles = null;
	/**
	 * Keyed by modifier type id and read only by getTimeSeriesSets, which is reached on the last
	 * time-series branch of createTemplate.
	 */
	private Map<String, TimeSeriesSets> modifiableTimeSeriesSets = null;
	/**
	 * Keyed by the ModifierType object itself, unlike the other maps, which use the type id.
	 */
	private Map<ModifierType, ModifiableLocations> modifiableLocations = null;
	/**
	 * When an entry exists for a config file, the first location of its sorted Locations becomes
	 * the template's location.
	 */
	private Map<ConfigFile,Locations> templateLocations = null;

	public void setProperties(Properties properties) {
		if (properties == null) throw new IllegalArgumentException("properties == null");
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

	public ModifiersTemplateFactory(Config config, RegionConfig regionConfig, FastDateFormat fastDateFormat) {
		// Taken once from regionConfig, so it supplies the same valid-time and enabled-period
		// rules that createTemplate consults through regionConfig.
		this.modifierTypes = regionConfig.getModifierTypes();
		this.config = config;
		this.regionConfig = regionConfig;
		this.fastDateFormat = fastDateFormat;
	}

	/**
	 * Only LocationAttributeModifierType gets the mergeable display modifier, which receives the
	 * modifiable locations. Any other location attribute type gets the non-mergeable variant,
	 * which is built without them. In both cases the descriptor's name is copied from the type
	 * name.
	 */
	private Modifier createLocationAttributeModifierTemplate(ModifierType type, ModifiableLocations locations, RegionConfig regionConfig) {
		if (type == null) throw new IllegalArgumentException("modifierEditorType == null");
		if (locations == null) throw new IllegalArgumentException("location == null");
		ModifierDescriptor modifierDescriptor = new ModifierDescriptor(type);
		modifierDescriptor.setName(type.getName());
		if (type instanceof LocationAttributeModifierType) {
			return new DisplayLocationAttributeModifier(modifierDescriptor, type, locations, regionConfig.getAttributeDefs(), this.fastDateFormat);
		} else {
			return new DisplayNonMergableLocationAttributeModifier(modifierDescriptor, type, regionConfig.getAttributeDefs(), this.fastDateFormat);
		}
	}

	/**
	 * Resolves the location from templateLocations and then defers to the overload that takes a
	 * location. A null location is passed when the map is unset or has no entry for configFile.
	 */
	public Modifier createParameterModifierTemplate(ModifierType type, final ConfigFile configFile, final long setTime, Period setSpan) {
		if (this.templateLocations == null) {
			return this.createParameterModifierTemplate(type, configFile, null, setTime, setSpan);
		} else {
			Locations locationSet = templateLocations.get(configFile);
			if (locationSet == null) {
				return this.createParameterModifierTemplate(type, configFile, null, setTime, setSpan);
			} else {
				return this.createParameterModifierTemplate(type, configFile, locationSet.getSorted().getFirst(), setTime, setSpan);
			}
		}
	}

	public Modifier createParameterModifierTemplate(ModifierType type, final ConfigFile configFile, Location setLocation, final long setTime, Period setSpan) {
		if (type == null) throw new IllegalArgumentException("type == null");
		if (configFile == null) throw new IllegalArgumentException("configFile == null");

		// The valid time comes from the type id and setTime. The enabled period combines setSpan
		// and setTime with every context field, so the setters should be called before templates
		// are made.
		Modifier modifier = ModifiersUtil.createParameterModifierTemplate(type,
				this.modifierTypes.getValidTime(type.getId(), setTime),
				this.modifierTypes.getDefaultEnabledPeriod(type, setSpan, setTime, this.config, this.properties, this.workflowDescriptor, this.moduleInstanceDescriptors, this.regionConfig),
				configFile, setTime, setLocation);

		return modifier;
	}

	/**
	 * Shares one valid time and enabled period across all files. Only files that have an entry in
	 * templateLocations go into locationSetMap, but the full configFiles array is still passed on.
	 * A null templateLocations simply yields an empty map.
	 */
	private Modifier createMultipleModelParameterModifierTemplate(ModifierType type, final ConfigFile[] configFiles, final long setTime, Period setSpan) {
		if (type == null) throw new IllegalArgumentException("type == null");
		if (configFiles == null) throw new IllegalArgumentException("configFiles == null");
		final long validTime = this.modifierTypes.getValidTime(type.getId(), setTime);
		final Period enabledPeriod = this.modifierTypes.getDefaultEnabledPeriod(type, setSpan, setTime, this.config, this.properties, this.workflowDescriptor, this.moduleInstanceDescriptors, this.regionConfig);
		Map<ConfigFile, Locations> locationSetMap = new HashedMap<>();
		for (ConfigFile configFile : configFiles) {
			Locations locations = templateLocations == null ? null : templateLocations.get(configFile);
			if (locations != null) {
				locationSetMap.put(configFile, locations.getSorted());
			}
		}
		return ModifiersUtil.createMultipleModelParameterModifierTemplate(type, validTime, enabledPeriod,  locationSetMap, configFiles, setTime);
	}

	/**
	 * Creates the template for the modifier. In case of regular time series (TimeSeriesSetImpl) the method will
	 * create the template using a time series set
	 *
	 * @param type  modifier type
	 * @param timeSeriesSet time series set
	 * @param parameter parameter
	 * @param setTime set time
	 * @param setSpan set span
	 * @param setLocation set location
	 * @return the modifier template
	 */
	public Modifier createTemplate(ModifierType type, final TimeSeriesSets timeSeriesSet, final Parameter parameter, final long setTime, Period setSpan, Location setLocation) {
		// Location attribute types never fall through to the parameter-file or time-series paths.
		// Without modifiable locations for the type, they log and return null.
		if (this.regionConfig.getModifierTypes().isLocationAttributeModifier(type)) {
			if (this.modifiableLocations.get(type) != null) {
				return this.createLocationAttributeModifierTemplate(type, this.modifiableLocations.get(type), this.regionConfig);
			} else {
				log.info("No modifiable locations found for modifier type:" + type);
				return null;
			}
		}
		// Modifiers based on module parameter files, e.g. ExternalParameterModifier
		List<ConfigFile> configFilesList = this.modifiableModuleParameterFiles.get(type.getId());
		if (configFilesList != null) { // module instance of external parameter has been set
			// Multiple-model types receive every file in the list, while other types use only the
			// first file.
			if (type instanceof MultipleModelParameterModifierType) {
				return this.createMultipleModelParameterModifierTemplate(type, configFilesList.toArray(new ConfigFile[configFilesList.size()]), setTime, setSpan);
			} else {
				Location orginalLocation = null; // when copied modifier there is a template location
				if (this.templateLocations != null) {
					// containsKey guards the get, so a file with no template entry leaves the
					// location null.
					if (this.templateLocations.containsKey(configFilesList.get(0))) {
						orginalLocation = this.templateLocations.get(configFilesList.get(0)).getSorted().getFirst();
					}
				}
				return this.createParameterModifierTemplate(type, configFilesList.get(0), orginalLocation , setTime, setSpan) ;
			}
		} else if (timeSeriesSet == null) {
			return null;
		}  else {
			Parameters allParameters = timeSeriesSet.getParameters();
			// This is an identity check against Parameter.NONE. Sets without parameters are
			// reduced to a per-location set for the first location valid at setTime.
			if(allParameters == Parameter.NONE && !timeSeriesSet.getLocations(setTime).isEmpty()) {
				return this.createTimeSeriesModifierTemplate(type, timeSeriesSet.createTimeSeriesSetPerLocation(timeSeriesSet.getLocations(setTime).getFirst(), setTime), setSpan ,setTime);
			} else if (allParameters.size() == 1 && !timeSeriesSet.isEmpty()) {
				return this.createTimeSeriesModifierTemplate(type, timeSeriesSet, setSpan, setTime);
			} else if (parameter != null && !type.hasMultipleParameters()) {
				return this.createTimeSeriesModifierTemplate(type, timeSeriesSet.extractSubSets(ParameterUtils.asList(parameter)),setSpan ,setTime);
			} else {
				// Here the passed set is no longer used. The configured modifiable sets for this
				// type are looked up again by all of its parameters, and the passed setLocation
				// picks the location.
				return this.createTimeSeriesModifierTemplate(type, allParameters, setSpan, setTime,setLocation);
			}
		}
	}

	/**
	 * Creates the template for the modifier. In case of regular time series (TimeSeriesSetImpl) the method will
	 * create the template using a time series set. The time series sets are obtained using the
	 * list of parameters.
	 *
	 * @param type       modifier type
	 * @param parameters time series set parameters
	 * @param setSpan    set span
	 * @param setTime    set time
	 * @param setLocation set location
	 * @return the modifier template
	 */
	private Modifier createTimeSeriesModifierTemplate(final ModifierType type, final Parameters parameters, Period setSpan, final long setTime, final Location setLocation) {
		if (type == null) throw new IllegalArgumentException("type == null");
		if (parameters == null) throw new IllegalArgumentException("parameters == null");
		// Matching is done against modifiableTimeSeriesSets, so a type with no configured sets
		// yields an empty result and the method returns null.
		final TimeSeriesSets TS = this.getTimeSeriesSets(type, parameters);
		if (TS.size() < 1) {
			return null;
		}
		// Locations are taken at setTime and sorted, so the fallback location below is the same
		// each time for the same data.
		final Locations LocationSet = TS.getLocations(setTime).getSorted();
		// Without an apply-to button, the template covers a single location. That is setLocation
		// when it is not Location.NONE and is among the sorted locations, otherwise the first one.
		// For example, setLocation X with locations [A, B] falls back to A. With the button, all
		// sets are kept.
		if (!type.isEnableApplyToButton()) {
			return this.createTimeSeriesModifierTemplate(type, TS.createTimeSeriesSetPerLocation(setLocation != Location.NONE && LocationSet.contains(setLocation) ? setLocation : LocationSet.getFirst(), setTime),setSpan, setTime);
		} else {
			return this.createTimeSeriesModifierTemplate(type, TS, setSpan, setTime);
		}
	}

	/**
	 * A missing entry gives an empty TimeSeriesSets instead of null, so the caller's size check
	 * covers the case of nothing being configured.
	 */
	private TimeSeriesSets getTimeSeriesSets(final ModifierType type, final Parameters parameters) {
		final TimeSeriesSets configTS = this.modifiableTimeSeriesSets.get(type.getId());
		TimeSeriesSets tS = null;
		if(configTS != null) {
			tS = configTS.extractSubSets(parameters);
		} else {
			tS = new TimeSeriesSets(new ArrayList(0));
		}
		return tS;
	}

	/**
	 * This is the common end point for every time-series path, and it computes the valid time and
	 * enabled period the same way as the parameter-file path.
	 */
	public Modifier createTimeSeriesModifierTemplate(ModifierType type, TimeSeriesSets timeSeriesSets, Period setSpan, long setTime) {
		return ModifiersUtil.createTimeSeriesModifierTemplate(type,
				this.modifierTypes.getValidTime(type.getId(), setTime),
				this.modifierTypes.getDefaultEnabledPeriod(type, setSpan, setTime, this.config, this.properties, this.workflowDescriptor, this.moduleInstanceDescriptors, this.regionConfig),
				timeSeriesSets, setTime);
	}
}
