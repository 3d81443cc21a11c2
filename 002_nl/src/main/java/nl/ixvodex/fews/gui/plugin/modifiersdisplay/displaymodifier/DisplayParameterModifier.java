/*
 * Holds one edited model parameter modifier: a config file with its XML text, an optional template
 * location with its attribute modifiers, and the names of the config files the change applies to.
 * The XML is loaded lazily. When no XML was given, the first call to isValid or getConfigXml falls
 * back to the text read from the config file through ModifiersUtil. That text is then validated
 * against the config file URL, and the outcome is cached behind the validated flag. The text read
 * from the file is validated separately through isOriginalValid, so the edited XML and the
 * original XML each keep their own result.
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
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;

public class DisplayParameterModifier extends Modifier {

    private final ConfigFile configFile;

    /**
     * Null means the default built by getModAppliesToConfigFiles from configFile.
     */
    private String[] modAppliesToConfigFiles = null;
    /**
     * Stays null when built through a constructor without a location; getAttributeModifier then
     * returns null for any non-null location, since equals(null) is false under the equals
     * contract.
     */
    private Location templateLocation = null;
    /**
     * Replaced wholesale by the list given to the six-argument constructor; outside callers only
     * get a read-only view of it.
     */
    private List<AttributeModifier> attributeModifiers = new ArrayList<AttributeModifier>();
    /**
     * Cache of the XML read from configFile, filled on first use by getOriginalConfigXml or
     * isOriginalValid.
     */
    private String originalConfigXml = null;
    /**
     * Edited XML; when null, it is filled from the file's text on the first isValid or
     * getConfigXml call.
     */
    private String configXml = null;
    /**
     * Set by validate; while it is true, isValid and getConfigXml reuse valid instead of
     * validating again.
     */
    private boolean validated = false;
    /**
     * Same role as validated, but for originalConfigXml and originalValid.
     */
    private boolean originalValidated = false;
    private boolean valid = false;
    private boolean originalValid = false;
    /**
     * Cached summary source; holds DisplayParameterModifierSummary.NONE when the editor class
     * declares no such field.
     */
    private DisplayParameterModifierSummary displayParameterModifierSummary = null;


    @Override
    public String getSummary() {
        // Resolved once: the editor type's class is loaded by name and its first static final
        // DisplayParameterModifierSummary field is used. If the class cannot be found, null is
        // returned and nothing is cached, so the lookup is retried on the next call.
        if (displayParameterModifierSummary == null) {
            Class modifierClass;
            try {
                modifierClass = Class.forName(modifierEditorType.getClassName());
                DisplayParameterModifierSummary[] summaryFields = ClassUtils.getStaticFinalFieldValues(modifierClass, DisplayParameterModifierSummary.class);
                displayParameterModifierSummary = summaryFields.length == 0 ? DisplayParameterModifierSummary.NONE : summaryFields[0];
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        // Reads the configXml field directly, so before isValid or getConfigXml has filled it, the
        // summary is built from the constructor's XML, which may be null.
        return displayParameterModifierSummary.getSummary(configXml);
    }

    public AttributeModifier getAttributeModifier(AttributeDef attribute, Location location) {
        for (int i = 0; i < attributeModifiers.size(); i++) {
            // Returns the first attribute modifier whose attribute id equals the given attribute's
            // id, but only when the given location equals the template location; with any other
            // location every iteration fails and null is returned.
            if (location.equals(templateLocation) && attributeModifiers.get(i).getAttributeId().equals(attribute.getId())) {
                return attributeModifiers.get(i);
            }
        }
        return null;
    }

    public List<AttributeModifier> getAttributeModifiers() {
        // The view is backed by the live list, so callers see later changes but cannot add or
        // remove entries.
        return Collections.unmodifiableList(attributeModifiers);
    }

    public Location getLocation() {
        return templateLocation;
    }

    public DisplayParameterModifier(final Location templateLocation,
                                    final ModifierDescriptor descriptor,
                                    final ModifierType modifierEditorType,
                                    final ConfigFile configFile,
                                    final String configXml) {
        super(descriptor, modifierEditorType);
        // A null config file or template location is rejected with IllegalArgumentException before
        // any field is set; configXml may be null and is then loaded lazily.
        if (configFile == null) {
            throw new IllegalArgumentException("configFile == null");
        }
        if (templateLocation == null) {
            throw new IllegalArgumentException("templateLocation == null");
        }
        this.configXml = configXml;
        this.configFile = configFile;
        this.templateLocation = templateLocation;
    }


    public DisplayParameterModifier(final ModifierDescriptor modifierDescriptor,
                                    final ModifierType modifierType,
                                    final ConfigFile configFile) {
        // Delegates with a null XML, so the text is read from configFile on first use;
        // templateLocation stays null.
        this(modifierDescriptor, modifierType, configFile, null);
    }

    /**
     * Constructor with a template location and a list of attribute modifiers
     *
     * @param templateLocation location the attribute modifiers apply to
     * @param attributeModifiers list of attribute modifiers
     * @param configXml the xml for the display parameter modifier
     */
    public DisplayParameterModifier(final Location templateLocation,
                                    final ModifierDescriptor modifierDescriptor,
                                    final ModifierType modifierType,
                                    final ConfigFile configFile,
                                    final String configXml,
                                    final List<AttributeModifier> attributeModifiers) {
        super(modifierDescriptor, modifierType);
        this.templateLocation = templateLocation;
        this.configFile = configFile;
        this.attributeModifiers = attributeModifiers;
        this.configXml = configXml;
    }


    public DisplayParameterModifier(final ModifierDescriptor modifierDescriptor,
                                    final ModifierType modifierType,
                                    final ConfigFile configFile,
                                    final String configXml) {
        super(modifierDescriptor, modifierType);
        // Same null check on configFile as the location constructor, but no template location is
        // set.
        if (configFile == null) {
            throw new IllegalArgumentException("configFile == null");
        }
        this.configFile = configFile;
        this.configXml = configXml;
    }

    public String[] getModAppliesToConfigFiles() {
        // Without an explicit list, returns a one-element array holding configFile's name passed
        // through FileUtils.getNameWithoutExt; a new array is built on each such call.
        if (modAppliesToConfigFiles == null) {
            return new String[]{FileUtils.getNameWithoutExt(configFile.getName())};
        }
        return modAppliesToConfigFiles;
    }

    public void setModAppliesToConfigFiles(String[] modAppliesToConfigFiles) {
        this.modAppliesToConfigFiles = modAppliesToConfigFiles;
    }

    @Override
    public Period getModifierPeriod() {
        // Parameter modifiers report the fixed Period.NEVER instead of a time window.
        return Period.NEVER;
    }

    /**
     * Falls back to the XML read from the config file when no edited XML is set, then validates.
     */
    public boolean isValid() {
        if (configXml == null) {
            configXml = getOriginalConfigXml();
        }
        // This check runs after the fallback, so validate sees the loaded text; if configFile also
        // yields null, validate records the modifier as invalid.
        if (!validated) {
            validate();
        }
        return valid;
    }

    public boolean isOriginalValid() {
        // Mirrors isValid for the text read from configFile, keeping a separate cache and flag so
        // that the edited XML does not affect this result.
        if (originalConfigXml == null) {
            originalConfigXml = getOriginalConfigXml();
        }
        if (!originalValidated) {
            validateOriginal();
        }
        return originalValid;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    public String getOriginalConfigXml() {
        if (originalConfigXml != null) {
            return originalConfigXml;
        }
        // Read through ModifiersUtil; a null result is not cached, so the read is repeated on the
        // next call.
        originalConfigXml = ModifiersUtil.getPiModelParametersXmlText(configFile);
        return originalConfigXml;
    }

    public String getConfigXml() {
        // Returns the edited XML, or the file's text when none was given, and validates as a side
        // effect so that a later isValid is answered from the cache.
        if (configXml == null) {
            configXml = getOriginalConfigXml();
        }
        if (!validated) {
            validate();
        }
        return configXml;
    }

    private void validate() {
        // Null XML counts as invalid without calling the validator; in both cases the flag is set
        // so the outcome is reused.
        if (configXml != null) {
            valid = ModifiersUtil.validatePiModelParametersXmlText(configFile.getUrl(), configXml);
        } else {
            valid = false;
        }
        validated = true;
    }

    private void validateOriginal() {
        if (originalConfigXml != null) {
            originalValid = ModifiersUtil.validatePiModelParametersXmlText(configFile.getUrl(), originalConfigXml);
        } else {
            originalValid = false;
        }
        originalValidated = true;
    }
}
