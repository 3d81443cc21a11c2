/*
 * Holds a parameter-file modifier for display: the modified parameter XML for one config file,
 * optionally tied to a template location with a list of attribute modifiers. The original XML is
 * read lazily from the config file through ModifiersUtil and cached, and a missing modified XML
 * falls back to it on first use of getConfigXml or isValid. Each of the two texts is validated at
 * most once against the config file's URL, with the result cached in paired flags. The summary
 * comes from a DisplayParameterModifierSummary constant found by reflection on the editor type's
 * class.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.DisplayParameterModifierSummary;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.runs.AttributeModifier;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.ClassUtils;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.Period;

public class DisplayParameterModifier extends Modifier
{

	private final ConfigFile configFile;
	/**
	 * Null means the modifier applies only to configFile, as getModAppliesToConfigFiles reports.
	 */
	private String[] modAppliesToConfigFiles=null;
	private  Location templateLocation=null;
	private  List<AttributeModifier> attributeModifiers = new ArrayList<AttributeModifier>();
	private String originalConfigXml=null;
	private String configXml;
	/**
	 * Each validated flag records that its valid flag has been computed; the pair for configXml
	 * and the pair for originalConfigXml are independent.
	 */
	private boolean validated = false;
	private boolean originalValidated = false;
	private boolean valid = false;
	private boolean originalValid = false;
	/**
	 * Cached after the first lookup that finds the class.
	 */
	private DisplayParameterModifierSummary displayParameterModifierSummary = null;

	public Location getTemplateLocation()
	{
		return templateLocation;
	}

	public String getSummary()
	{
		//TODO: have the original values as  parameters of the new
		
		if(displayParameterModifierSummary==null)
		{
			try
			{
				// Loads the editor type's class and uses its first static final field of type
				// DisplayParameterModifierSummary, or NONE if it has none; a
				// ClassNotFoundException yields null and caches nothing, so the lookup runs again
				// on the next call.
				final Class<?> class_ = Class.forName(modifierEditorType.getClassName());
				final DisplayParameterModifierSummary[] displayParameterModifierSummaryArray = (DisplayParameterModifierSummary[])ClassUtils.getStaticFinalFieldValues(class_, DisplayParameterModifierSummary.class);
				displayParameterModifierSummary= displayParameterModifierSummaryArray.length==0? DisplayParameterModifierSummary.NONE : displayParameterModifierSummaryArray[0];
			}
			catch (ClassNotFoundException e)
			{
				return null;
			}
		}

		// configXml is passed as it stands; unlike getConfigXml this does not fall back to the
		// original XML when it is null.
		return displayParameterModifierSummary.getSummary(configXml);
	}

	public AttributeModifier getAttributeModifier(AttributeDef attributeDef, Location location)
	{
		for (int i = 0; i < attributeModifiers.size(); i++)
		{
			// The location test does not depend on i: any location other than the template
			// location gives null, otherwise the first modifier whose attribute id equals
			// attributeDef's id is returned.
			if (location.fastEquals((Entry) templateLocation))
			{
				final AttributeModifier attributeModifier = attributeModifiers.get(i);

				if (attributeModifier.getAttributeId().equals(attributeDef.getId()))
					return attributeModifiers.get(i);
			}
		}
		return null;
	}

	public List<AttributeModifier> getAttributeModifiers()
	{
		// Read-only view, but the six-argument constructor keeps the caller's list by reference,
		// so the caller can still change it.
		return Collections.unmodifiableList(attributeModifiers);
	}

	public Location getLocation()
	{
		return templateLocation;
	}

	public DisplayParameterModifier(Location templateLocation, ModifierDescriptor descriptor, ModifierType modifierEditorType, ConfigFile configFile, String configXml)
	{
		super(descriptor, modifierEditorType);
		// Both configFile and templateLocation are required here; the six-argument constructor
		// checks neither.
		if (configFile == null) throw new IllegalArgumentException("configFile == null");
		if (templateLocation == null) throw new IllegalArgumentException("templateLocation == null");
		this.configXml = configXml;

		this.configFile = configFile;
		this.templateLocation = templateLocation;
	}

	public DisplayParameterModifier(ModifierDescriptor descriptor, ModifierType modifierEditorType, ConfigFile configFile)
	{
		// With null XML, the original file content is loaded on the first call of getConfigXml or
		// isValid.
		this(descriptor, modifierEditorType, configFile, null);
	}

	public DisplayParameterModifier(Location templateLocation, ModifierDescriptor descriptor, ModifierType modifierEditorType, ConfigFile configFile, String configXml, List<AttributeModifier> attributeModifiers)
	{
		super(descriptor, modifierEditorType);
		this.templateLocation = templateLocation;
		this.configFile = configFile;
		this.attributeModifiers = attributeModifiers;

		this.configXml = configXml;

	}

	public DisplayParameterModifier(ModifierDescriptor descriptor, ModifierType modifierEditorType, ConfigFile configFile, String configXml)
	{
		super(descriptor, modifierEditorType);
		if (configFile == null) throw new IllegalArgumentException("configFile == null");
		this.configFile = configFile;
		this.configXml = configXml;
	}

	public String[] getModAppliesToConfigFiles()
	{
		if(modAppliesToConfigFiles == null)
						return new String[]{configFile.getBareName()};
		return modAppliesToConfigFiles;
	}

	public void setModAppliesToConfigFiles(String[] modAppliesToConfigFiles)
	{
		this.modAppliesToConfigFiles = modAppliesToConfigFiles;
	}

	public Period getModifierPeriod()
	{
		return Period.NEVER;
	}

	public boolean isValid()
	{
		// The fallback must come before validate so that the original text is what gets validated
		// when no modified XML was given.
		if(configXml==null)
			configXml = getOriginalConfigXml();
		if (!validated) validate();
		return valid;
	}

	public boolean isOriginalValid()
	{
		if(originalConfigXml==null)
			originalConfigXml = getOriginalConfigXml();
		if (!originalValidated) validateOriginal();
		return originalValid;
	}


	public ConfigFile getConfigFile()
	{
		return configFile;
	}

	public String getOriginalConfigXml()
	{
		// A null result from ModifiersUtil is not cached, so it is fetched again on the next call.
		if (originalConfigXml != null)
			return originalConfigXml;
		originalConfigXml = ModifiersUtil.getPiModelParametersXmlText(configFile);
		return originalConfigXml;
	}

	public String getConfigXml()
	{
		if(configXml==null)
			configXml = getOriginalConfigXml();
		if (!validated) validate();
		return configXml;
	}

	private void validate()
	{
		// No XML at all counts as invalid; validated is set either way, so this runs once.
		if (configXml != null)
			valid = ModifiersUtil.validatePiModelParametersXmlText(configFile.getUrl(), configXml);
		else
			valid = false;
		validated = true;
	}

	private void validateOriginal()
	{
		if (originalConfigXml != null)
			originalValid = ModifiersUtil.validatePiModelParametersXmlText(configFile.getUrl(), originalConfigXml);
		else
			originalValid = false;
		originalValidated = true;
	}

}
