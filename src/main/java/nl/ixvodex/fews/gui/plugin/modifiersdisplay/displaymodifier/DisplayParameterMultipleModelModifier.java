/*
 * Holds, for display, a modifier spanning several model parameter files: the original config files
 * plus either parameter XML texts, or a map from config file to locations, optionally with
 * attribute modifiers. Each constructor fills one combination and leaves the other fields null, so
 * the getters may return null.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier;

import java.util.Map;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.runs.AttributeModifier;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.Period;

public class DisplayParameterMultipleModelModifier extends Modifier
{
	private final ConfigFile[] originalConfigFiles;
	private String[] parameterXmls = null;
	private Map<ConfigFile, Locations> configFileLocationMap = null;
	private AttributeModifier[] attributeModifiers = null;

	/**
	 * Fills the location map and attribute modifiers; parameterXmls stays null.
	 */
	public DisplayParameterMultipleModelModifier(ModifierDescriptor descriptor, ModifierType modifierEditorType, AttributeModifier[] attributeModifiers, Map<ConfigFile, Locations> configFileLocationMap, ConfigFile[] originalConfigFiles)
	{
		super(descriptor, modifierEditorType);
		this.configFileLocationMap = configFileLocationMap;
		this.originalConfigFiles = originalConfigFiles;
		this.attributeModifiers = attributeModifiers;
	}

	/**
	 * Fills the XML texts; the location map and attribute modifiers stay null.
	 */
	public DisplayParameterMultipleModelModifier(ModifierDescriptor descriptor, ModifierType modifierEditorType, ConfigFile[] originalConfigFiles, String[] parameterXmls)
	{
		super(descriptor, modifierEditorType);
		this.originalConfigFiles = originalConfigFiles;
		this.parameterXmls = parameterXmls;
	}

	/**
	 * Fills only the location map; attribute modifiers and XML texts stay null.
	 */
	public DisplayParameterMultipleModelModifier(ModifierDescriptor descriptor, ModifierType modifierEditorType, ConfigFile[] originalConfigFiles, Map<ConfigFile, Locations> configFileLocationMap)
	{
		super(descriptor, modifierEditorType);
	    this.originalConfigFiles = originalConfigFiles;
		this.configFileLocationMap = configFileLocationMap;
	}

	public Map<ConfigFile, Locations> getConfigFileLocationMap()
	{
		return configFileLocationMap;
	}

	public AttributeModifier[] getAttributeModifiers()
	{
		return attributeModifiers;
	}

	public Period getModifierPeriod()
	{
		// Unlike the other display modifiers in these files, the period is Period.ANY_TIME.
		return Period.ANY_TIME;
	}

	public String getSummary()
	{
		// The summary is an empty string, not null.
		return "";
	}

	public ConfigFile[] getOriginalConfigFiles()
	{
		return originalConfigFiles;
	}

	public String[] getParameterXmls()
	{
		return parameterXmls;
	}
}
