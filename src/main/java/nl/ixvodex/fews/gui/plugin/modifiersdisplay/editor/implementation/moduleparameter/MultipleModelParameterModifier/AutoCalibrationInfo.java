/*
 * Bundles what an auto-calibration run needs for a multiple-model modifier into one value: the
 * config files, the Locations each file maps to, the template, modified and original parameter
 * sets, and the modifier config. Every field is final and set once in the constructor. The arrays
 * and the map pass through ObjectUtils.unsafe both when stored and when returned, while the config
 * object is stored and returned directly.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier;

import java.util.Map;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.MultipleModuleParameterModifierConfig;
import nl.ixvodex.util.ObjectUtils;

public class AutoCalibrationInfo {

    /**
     * Holds the ConfigFile objects passed in as configFiles, which getConfigFilesNames returns.
     */
    private final ConfigFile[] configFilesNames;
    private final Map<ConfigFile, Locations> configFileLocationMapping;
    private final PiModuleParameters[] templates;
    private final PiModuleParameters[] displayedModifiedParameters;
    private final PiModuleParameters[] displayedOriginalParameters;
    private final MultipleModuleParameterModifierConfig multipleModuleParameterModifierConfig;

    /**
     * Three PiModuleParameters[] arguments sit side by side (templates, then modified, then
     * original), so swapping two of them still compiles; keep the order.
     */
    public AutoCalibrationInfo(ConfigFile[] configFiles, Map<ConfigFile, Locations> configFileLocationMapping, PiModuleParameters[] templates, PiModuleParameters[] displayedModifiedParameters, PiModuleParameters[] displayedOriginalParameters, MultipleModuleParameterModifierConfig multipleModuleParameterModifierConfig) {
        this.configFilesNames = ObjectUtils.unsafe(configFiles);
        this.configFileLocationMapping = ObjectUtils.unsafe(configFileLocationMapping);
        this.templates = ObjectUtils.unsafe(templates);
        this.displayedModifiedParameters = ObjectUtils.unsafe(displayedModifiedParameters);
        this.displayedOriginalParameters = ObjectUtils.unsafe(displayedOriginalParameters);
        this.multipleModuleParameterModifierConfig = multipleModuleParameterModifierConfig;
    }

    public ConfigFile[] getConfigFilesNames() {
        return ObjectUtils.unsafe(configFilesNames);
    }

    public Map<ConfigFile, Locations> getConfigFileLocationMapping() {
        return ObjectUtils.unsafe(configFileLocationMapping);
    }

    public PiModuleParameters[] getTemplates() {
        return ObjectUtils.unsafe(templates);
    }

    public PiModuleParameters[] getDisplayedModifiedParameters() {
        return ObjectUtils.unsafe(displayedModifiedParameters);
    }

    public PiModuleParameters[] getDisplayedOriginalParameters() {
        return ObjectUtils.unsafe(displayedOriginalParameters);
    }

    public MultipleModuleParameterModifierConfig getMultipleModuleParameterModifierConfig() {
        return multipleModuleParameterModifierConfig;
    }
}
