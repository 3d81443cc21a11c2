package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;

/**
 * Modifier that changes the content of the model parameters XML of a config file.
 * The DisplayParameterModifier represents the UI modifier.
 */
public class DisplayParameterModifier extends Modifier {

    private final ConfigFile configFile;
    /**
     * When null, the modifier applies only to the config file's own name (see
     * getModAppliesToConfigFiles).
     */
    private String[] modAppliesToConfigFiles; //contains file names without extension and path

    /**
     * originalConfigXml is loaded lazily from configFile. configXml is the edited text and starts
     * as a copy of it when none is given.
     */
    private String originalConfigXml = null;
    private String configXml = null;

    /**
     * These flags cache validation results. setConfigXml resets only the edited-text pair.
     */
    private boolean validated = false;
    private boolean originalValidated = false;
    private boolean valid = false;
    private boolean originalValid = false;

    /**
     * Reads the configXml field directly, so it can pass null and triggers neither loading nor
     * validation.
     */
    @Override
	public String getSummary() {
        final DisplayParameterModifierSummary summary = modifierEditorType.getDisplayParameterModifierSummary();
        return summary.getSummary(configXml);
    }

    public DisplayParameterModifier(final String type, final ModifierDescriptor descriptor, final ConfigFile configFile) {
        this(type, descriptor, configFile, null);
    }

    public DisplayParameterModifier(final ModifierDescriptor descriptor, final ConfigFile configFile, final String configXml) {
        this(descriptor.getModType(), descriptor, configFile, configXml);
    }

    /**
     * A null configXml means the edited text is taken from the original on first use.
     */
    public DisplayParameterModifier(final String type, final ModifierDescriptor descriptor, final ConfigFile configFile, final String configXml) {
        super(descriptor, type);

        if (configFile == null) { throw new IllegalArgumentException("configFile == null"); }

        this.configFile = configFile;
        this.configXml = configXml;
    }

    public String[] getModAppliesToConfigFiles() {
        // Default is a fresh one-element array, e.g. "params.xml" gives { "params" }.
        if (modAppliesToConfigFiles == null) { return new String[] { FileUtils.getNameWithoutExt(configFile.getOriginalFileName()) }; }
        return modAppliesToConfigFiles;
    }

    public void setModAppliesToConfigFiles(final String[] modAppliesToConfigFiles) {
        this.modAppliesToConfigFiles = modAppliesToConfigFiles;
    }

    /**
     * Returns Period.NEVER
     */
    @Override
	public Period getModifierPeriod() {
        return Period.NEVER;
    }

    /**
     * Fills configXml if needed, then validates once. The result is cached until setConfigXml is
     * called.
     */
    public boolean isValid() {
        if (configXml == null) {
            configXml = getOriginalConfigXml(); // ensure config xml has value
        }

        if (!validated) {
            validate();
        }
        return valid;
    }

    public boolean isOriginalValid() {
        if (originalConfigXml == null) {
            originalConfigXml = getOriginalConfigXml(); // ensure config xml has value
        }

        if (!originalValidated) {
            validateOriginal();
        }
        return originalValid;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * Returns the value of the Modifiers PiModelParameters part.
     * @see <code>{@link ModifiersDisplayUtil#getPiModelParametersXmlText(ConfigFile)}</code>
     *
     * @return the PiModelParameters part of the XML Modifier.
     */
    public String getOriginalConfigXml() {
        if (originalConfigXml != null) { return originalConfigXml; }

       // null is also the not-loaded marker, so a null result is fetched again on the next call.
       originalConfigXml = ModifiersDisplayUtil.getPiModelParametersXmlText(configFile);

        return originalConfigXml;
    }

    /**
     * Returns the value of the DisplayModifier PiModelParameters part, This is the actual model parameter changes in the UI.
     * 
     * @return the PiModelParameters part of the XML Modifier, which could be changed by the user and not yet stored in the
     *         ModifierDescriptor object.
     * @see <code>{@link #getOriginalConfigXml()}</code>
     */
    public String getConfigXml() {
        if (configXml == null) {
            configXml = getOriginalConfigXml(); // ensure config xml has value
        }
        if (!validated) {
            validate();
        }
        return configXml;
    }

    /**
     * Null is rejected. To go back to the original, pass getOriginalConfigXml() explicitly.
     */
    public void setConfigXml(final String configXml) {
        if (configXml == null) { throw new IllegalArgumentException("configXml == null"); }

        this.configXml = configXml;

        // Forces the next isValid() or getConfigXml() to validate the new text.
        valid = false;
        validated = false;
    }

    /**
     * Validation is done against the config file's URL. A null text counts as invalid.
     */
    private void validate() {
        if (configXml != null) {
            valid = ModifiersDisplayUtil.validatePiModelParametersXmlText( configFile.getUrl(), configXml);
        } else {
            valid = false;
        }
        validated = true;
    }

    private void validateOriginal() {
        if (originalConfigXml != null) {
                originalValid = ModifiersDisplayUtil.validatePiModelParametersXmlText( configFile.getUrl(),
                    originalConfigXml);
        } else {
            originalValid = false;
        }
        originalValidated = true;
    }

}
