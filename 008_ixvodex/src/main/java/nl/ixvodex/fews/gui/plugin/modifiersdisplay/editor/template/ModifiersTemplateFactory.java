/*
 * Builds editable modifier templates for a modifier type, choosing between a location attribute
 * template, a parameter-file template and a time series template. The constructor fixes the config
 * objects. The setters must fill the lookup maps before createTemplate runs, because the dispatch
 * reads modifiableLocations, modifiableModuleParameterFiles and modifiableTimeSeriesSets without
 * null checks. Each parameter and time series path computes a valid time and a default enabled
 * period from the modifier types. It then hands the assembled inputs to ModifiersUtil, which
 * builds the actual template.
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

public class ModifiersTemplateFactory
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Taken from regionConfig in the constructor; it supplies valid times and default enabled
	 * periods for every template path.
	 */
	private final ModifierTypes modifierTypes;
	private final Config config;
	private final FastDateFormat fastDateFormat;
	private final RegionConfig regionConfig;

	/**
	 * Starts as Properties.NONE rather than null, and setProperties rejects null, so
	 * getDefaultEnabledPeriod always receives a properties object.
	 */
	private Properties properties = Properties.NONE;
	/**
	 * May still be null when a template is created; it is passed as is to getDefaultEnabledPeriod,
	 * as is moduleInstanceDescriptors.
	 */
	private WorkflowDescriptor workflowDescriptor = null;
	private ModuleInstanceDescriptors moduleInstanceDescriptors = null;
	private Map<String, List<ConfigFile>> modifiableModuleParameterFiles = null;
	private Map<String, TimeSeriesSets> modifiableTimeSeriesSets = null;
	private Map<ModifierType, ModifiableLocations> modifiableLocations = null;
	/**
	 * Keyed by parameter config file, giving the locations offered for parameter templates.
	 * createTemplate reads it only when it is non-null, but the multiple model path reads it
	 * without a check.
	 */
	private Map<ConfigFile, Locations> templateLocations = null;

	public void setProperties(Properties properties)
	{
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

	public ModifiersTemplateFactory(Config config, RegionConfig regionConfig, FastDateFormat fastDateFormat)
	{
		this.modifierTypes = regionConfig.getModifierTypes();
		this.config = config;
		this.regionConfig = regionConfig;
		this.fastDateFormat = fastDateFormat;
	}


	/**
	 * Both arguments are checked for null, but only a LocationAttributeModifierType receives the
	 * modifiable locations. Any other type gets a non-mergeable display modifier built from the
	 * attribute definitions alone. Either way the descriptor is named after the type.
	 */
	private Modifier createLocationAttributeModifierTemplate(ModifierType modifierEditorType, ModifiableLocations location, RegionConfig regionConfig) {
		if (modifierEditorType == null)
			throw new IllegalArgumentException("modifierEditorType == null");

		if (location == null)
			throw new IllegalArgumentException("location == null");

		ModifierDescriptor modifierDescriptor = new ModifierDescriptor(modifierEditorType);
		modifierDescriptor.setName(modifierEditorType.getName());
		if (modifierEditorType instanceof LocationAttributeModifierType) {
			return new DisplayLocationAttributeModifier(modifierDescriptor, modifierEditorType, location, regionConfig.getAttributeDefs(), fastDateFormat);
		} else {
			return new DisplayNonMergableLocationAttributeModifier(modifierDescriptor, modifierEditorType, regionConfig.getAttributeDefs(), fastDateFormat);
		}
	}

	/**
	 * The location may be null when no template locations are known for the file, and it is passed
	 * on unchanged.
	 */
	public Modifier createParameterModifierTemplate(ModifierType modifierEditorType, ConfigFile configFile, Location location, long currentTime, Period forecastToOpen)
	{
		if (modifierEditorType == null)
			throw new IllegalArgumentException("type == null");

		if (configFile == null)
			throw new IllegalArgumentException("configFile == null");

		// The enabled period depends on forecastToOpen and on the workflow and module instance
		// descriptors currently set on this factory.
		long validTime = modifierTypes.getValidTime(modifierEditorType.getId(), currentTime);
		Period enabledPeriod = modifierTypes.getDefaultEnabledPeriod(modifierEditorType, forecastToOpen,
				currentTime, config, properties, workflowDescriptor, moduleInstanceDescriptors, regionConfig);

		return ModifiersUtil.createParameterModifierTemplate(modifierEditorType, validTime, enabledPeriod, configFile,currentTime, location);
	}

	private Modifier createMultipleModelParameterModifierTemplate(ModifierType modifierEditorType, ConfigFile[] configFiles, long currentTime, Period forecastToOpen)
	{
		if (modifierEditorType == null)
			throw new IllegalArgumentException("type == null");

		if (configFiles == null)
			throw new IllegalArgumentException("configFiles == null");

		long validTime = modifierTypes.getValidTime(modifierEditorType.getId(), currentTime);
		Period enabledPeriod = modifierTypes.getDefaultEnabledPeriod(modifierEditorType, forecastToOpen,
				currentTime, config, properties, workflowDescriptor, moduleInstanceDescriptors, regionConfig);
		// Only config files that have template locations get an entry, each holding its locations
		// sorted, while configFiles still carries every file. Example: files A and B, with only A
		// in templateLocations, give a map holding A alone.
		final Map<ConfigFile,Locations> locationsMap = new HashedMap<>();

		for (ConfigFile configFile : configFiles) {
			Locations locationsPerConfigFile = templateLocations.get(configFile);
			if (locationsPerConfigFile != null) {
				locationsMap.put(configFile, locationsPerConfigFile.getSorted());
			}
		}

		return ModifiersUtil.createMultipleModelParameterModifierTemplate(modifierEditorType, validTime, enabledPeriod, locationsMap, configFiles, currentTime);
	}

	/**
	 * Cases are tried in order: location attribute types first, then types with modifiable
	 * parameter files, then time series. Returns null when a location attribute type has no
	 * modifiable locations, or when there are neither parameter files nor timeSeriesSets.
	 */
	public Modifier createTemplate(ModifierType modifierEditorType, TimeSeriesSets timeSeriesSets, Parameter parameter, long currentTime, Period forecastToOpen)
	{
		if (regionConfig.getModifierTypes().isLocationAttributeModifier(modifierEditorType)) {
			if (modifiableLocations.get(modifierEditorType) != null) {
				return this.createLocationAttributeModifierTemplate(modifierEditorType, modifiableLocations.get(modifierEditorType), regionConfig);
			} else {
				log.info("No modifiable locations found for modifier type:" + modifierEditorType);
				return null;
			}
		} else {
			List<ConfigFile> configFiles = modifiableModuleParameterFiles.get(modifierEditorType.getId());
			if (configFiles != null) {
				// Multiple model types receive every config file, while other types use only the
				// first entry of the list.
				if (modifierEditorType instanceof MultipleModelParameterModifierType) {
					return this.createMultipleModelParameterModifierTemplate(modifierEditorType, configFiles.toArray(new ConfigFile[configFiles.size()]), currentTime, forecastToOpen);
				} else {
					// Example: files [A, B] with A mapped to a location set yield file A and the
					// first location of that set after sorting; B is ignored. The location stays
					// null if template locations were never set or do not contain A.
					Location defaultLocation = null;
					if ((templateLocations != null) && (templateLocations.containsKey(configFiles.get(0)))) {
						defaultLocation = templateLocations.get(configFiles.get(0)).getSorted().getFirst();
					}
					return this.createParameterModifierTemplate(modifierEditorType, configFiles.get(0), defaultLocation, currentTime, forecastToOpen);
				}
			} else {
				if (timeSeriesSets == null)
					return null;

				// Four cases on the given sets. With no parameters but some locations at
				// currentTime, the template uses the series of the first location, unsorted here.
				// Exactly one parameter with non-empty sets uses them all. A caller-chosen
				// parameter for a single-parameter type narrows the sets to that parameter.
				// Otherwise the parameters go to the overload that reloads the configured sets.
				Parameters parameters = timeSeriesSets.getParameters();
				if (parameters == Parameter.NONE && !timeSeriesSets.getLocations(currentTime).isEmpty()) {
					return createTimeSeriesModifierTemplate(
							modifierEditorType,
							timeSeriesSets.createTimeSeriesSetPerLocation(timeSeriesSets.getLocations(currentTime).getFirst(), currentTime),
							forecastToOpen, currentTime);
				} else if (parameters.size() == 1 && !timeSeriesSets.isEmpty()) {
					return createTimeSeriesModifierTemplate(modifierEditorType, timeSeriesSets, forecastToOpen, currentTime);
				} else if (parameter != null && !modifierEditorType.hasMultipleParameters()) {
					Parameters parametersSelection = ParameterUtils.asList(new Parameter[]{parameter});
					return createTimeSeriesModifierTemplate(modifierEditorType, timeSeriesSets.extractSubSets(parametersSelection), forecastToOpen, currentTime);
				} else {
					// Only the parameters of the given sets are used here; the series themselves
					// come from modifiableTimeSeriesSets for the type id.
					return createTimeSeriesModifierTemplate(modifierEditorType, parameters, forecastToOpen, currentTime);
				}
			}
		}
	}

	/**
	 * Returns null when no configured series match the parameters. If the type has no apply-to
	 * button, the sets are narrowed to the first location in sorted order, so only one location is
	 * edited.
	 */
	private Modifier createTimeSeriesModifierTemplate(ModifierType modifierEditorType, Parameters parameters, Period forecastToOpen, long currentTime)
	{
		if (modifierEditorType == null) throw new IllegalArgumentException("type == null");
		if (parameters == null) throw new IllegalArgumentException("parameters == null");

		TimeSeriesSets timeSeriesSets = getTimeSeriesSets(modifierEditorType, parameters);
		if (timeSeriesSets == null) return null;
		if (timeSeriesSets.size() < 1) return null;

		Locations locations = timeSeriesSets.getLocations(currentTime).getSorted();

		if (!modifierEditorType.isEnableApplyToButton()) {
			timeSeriesSets = timeSeriesSets.createTimeSeriesSetPerLocation(locations.getFirst(), currentTime);
		}

		return createTimeSeriesModifierTemplate(modifierEditorType, timeSeriesSets, forecastToOpen, currentTime);
	}

	/**
	 * A type with no entry yields an empty set, which the caller turns into a null template
	 * through its size check.
	 */
	private TimeSeriesSets getTimeSeriesSets(ModifierType modifierEditorType, Parameters parameters)
	{
		TimeSeriesSets timeSeriesSets = modifiableTimeSeriesSets.get(modifierEditorType.getId());
		if (timeSeriesSets != null) {
			return timeSeriesSets.extractSubSets(parameters);
		} else {
			return new TimeSeriesSets(new ArrayList(0));
		}
	}

	/**
	 * The given sets are passed through unchanged, and modifierEditorType must be non-null because
	 * its id is read first.
	 */
	public Modifier createTimeSeriesModifierTemplate(ModifierType modifierEditorType, TimeSeriesSets timeSeriesSets, Period forecastToOpen, long currentTime)
	{
		long validTime = modifierTypes.getValidTime(modifierEditorType.getId(), currentTime);
		Period enabledPeriod = modifierTypes.getDefaultEnabledPeriod(modifierEditorType, forecastToOpen,
				currentTime, config, properties, workflowDescriptor, moduleInstanceDescriptors, regionConfig);
		return ModifiersUtil.createTimeSeriesModifierTemplate(modifierEditorType, validTime, enabledPeriod, timeSeriesSets, currentTime);
	}


}
