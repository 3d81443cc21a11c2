/*
 * Replaces stored modifiers with auto-calibration results and builds the table button for
 * auto-calibration cells. saveAutoCalibrationModifiers walks the given descriptors. For each one
 * whose editor settings carry auto-calibration parameter settings, it registers a copy descriptor
 * and moves the settings in the in-memory storage to that copy. It then writes location attribute
 * modifiers or module parameter modifiers under the copy and deletes those of the old descriptor.
 * After the loop, all modifiers of the selected segment are committed in one call.
 * setAttributeModifiersForLocation and createNewLocationAttributeModifiersFromEditorResult follow
 * the same delete-then-add order per location.
 */
package nl.ixvodex.fews.gui.plugin.opendacalibrationdisplay.util;

import java.awt.Font;
import java.util.Arrays;

import javax.swing.JButton;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.settings.ModifierEditorSettings;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.settings.ModifierEditorSettingsInMemoryStorage;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.AutoCalibrationInfo;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.AutoCalibrationParameterSettings;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.MultipleModelModifierEditorSettings;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.MultipleModelModifierTableModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.DisplayLocationAttributeModifierStorage;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.MultipleLocationAttributeEditorResult;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.MultipleModelParameterEditorResult;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.SingleLocationAttributeEditorResult;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifierDescriptorValues;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.selection.InteractiveForecastingUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.AttributeModifier;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiers;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;

public final class OpenDAModifiersUtil {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private OpenDAModifiersUtil() {
    }

    /**
     * Replaces the attribute modifiers of type modType at the result's location with a newly
     * registered descriptor of that type. First it deletes every descriptor that owns a modifier
     * of that type at the location, using the given system activity. It then creates the new
     * descriptor, adds it to the run's descriptors and stores the result's attributes under it.
     * Store failures surface as DataStoreException.
     */
    public static void setAttributeModifiersForLocation(DataStore dataStore, RegionConfig regionConfig, SingleLocationAttributeEditorResult result, String modType, SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
        final Location location = result.getLocation();
        final AttributeModifier[] modifiers = dataStore.getRuns().getAttributeModifiers().get(location);
        // Delete previous modifiers
        ModifiersUtil.deleteModifiers(
                Arrays.stream(AttributeModifier.clasz.newArrayFromWhere(modifiers, modifier -> modType.equals(modifier.getModifierDescriptor().getModType())))
                        .map(AttributeModifier::getModifierDescriptor).distinct().toArray(ModifierDescriptor[]::new), dataStore, regionConfig, systemActivityDescriptor, false);
        // Apply modifiers
        ModifierType autoCalibrateModifierType = regionConfig.getModifierTypes().getModifierType(modType);
        ModifierDescriptor autoCalibrationModifierDescriptor1 = new ModifierDescriptor(autoCalibrateModifierType);
        // The descriptor returned by add, not the local one built on the line above, is passed on,
        // so the attributes attach to the registered descriptor.
        ModifierDescriptor addedModifierDescriptor = dataStore.getRuns().getModifierDescriptors().add(systemActivityDescriptor, 98, autoCalibrationModifierDescriptor1, Long.MIN_VALUE);
        DisplayLocationAttributeModifierStorage.addAttributeModifiers(dataStore, addedModifierDescriptor, result);
    }

    /**
     * Matching is by mod type, not by identity, so any descriptor of the same type with modifiers
     * at the result's location is deleted, not only the given one. The given descriptor's system
     * activity is used for the deletion. distinct() collapses a descriptor that owns several
     * attribute modifiers at the location into one entry.
     */
    public static void deletePreviousLocationAttributeModifiers(ModifierDescriptor modifierDescriptor, SingleLocationAttributeEditorResult result, DataStore dataStore, RegionConfig regionConfig) {
        String modType = modifierDescriptor.getModType();
        SystemActivityDescriptor systemActivityDescriptor = modifierDescriptor.getSystemActivityDescriptor();
        Location location = result.getLocation();
        AttributeModifier[] attributeModifierRuns = dataStore.getRuns().getAttributeModifiers().get(location);
        //delete previous run related to this modifier!
        ModifiersUtil.deleteModifiers(
                Arrays.stream(AttributeModifier.clasz.newArrayFromWhere(attributeModifierRuns, modifier -> modType.equals(modifier.getModifierDescriptor().getModType())))
                        .map(AttributeModifier::getModifierDescriptor)
                        .distinct().toArray(ModifierDescriptor[]::new),
                dataStore, regionConfig, systemActivityDescriptor, false);
    }



    /**
     * The array is changed in place: each replaced entry afterwards holds its copy, so the caller
     * sees the new descriptors. Entries whose settings are not
     * MultipleModelModifierEditorSettings, or whose auto-calibration settings are null, stay
     * unchanged. The commit still runs when nothing was replaced.
     */
    public static void saveAutoCalibrationModifiers(ModifierEditorSettingsInMemoryStorage storage, FewsEnvironment environment, ModifierDescriptor[] modifierDescriptors){

        RegionConfig regionConfig = environment.getRegionConfig();
        DataStore dataStore = environment.getDataStore();
        try {

            for (int i = 0; i < modifierDescriptors.length; i++) {
                ModifierDescriptor modifierDescriptor = modifierDescriptors[i];
                // Only checked when assertions are enabled; NONE is not expected to have settings
                // in the storage.
                assert modifierDescriptor != ModifierDescriptor.NONE;
                ModifierEditorSettings settings = storage.getSettings(modifierDescriptor);
                if (settings instanceof MultipleModelModifierEditorSettings) {

                    MultipleModelModifierEditorSettings editorSettings = (MultipleModelModifierEditorSettings) settings;
                    //get auto calibrate parameters!
                    AutoCalibrationParameterSettings[][] autoCalibrationParameterSettings = editorSettings.getAutoCalibrationParameterSettings();
                    // Null means the user chose no auto-calibration parameters for this
                    // descriptor, so it and its modifiers are left alone.
                    if(autoCalibrationParameterSettings!=null){
                        //Create new modifier descriptor
                        ModifierDescriptor newModifierDescriptor = createModifierDescriptorCopy(modifierDescriptor, dataStore, regionConfig);
                        modifierDescriptors[i] = newModifierDescriptor;
                        // The same settings object is registered under the copy before it is
                        // removed under the old key, so the storage always holds it under one of
                        // the two.
                        storage.addSettings(newModifierDescriptor, settings);
                        storage.removeSettings(modifierDescriptor);

                        AutoCalibrationInfo autoCalibrationModifierInfo = editorSettings.getAutoCalibrationModifierInfo();
                        // This configuration flag chooses where the calibrated values go:
                        // per-location attribute modifiers or module parameter XML modifiers.
                        boolean useAttributeModifiers = autoCalibrationModifierInfo.getMultipleModuleParameterModifierConfig().isUseAttributeModifiers();

                        PiModuleParameters[] displayedOriginalParameters = autoCalibrationModifierInfo.getDisplayedOriginalParameters();
                        PiModuleParameters[] displayedModifiedParameters = autoCalibrationModifierInfo.getDisplayedModifiedParameters();

                        ConfigFile[] configFilesNames = autoCalibrationModifierInfo.getConfigFilesNames();
                        //create modifiers!
                        if(useAttributeModifiers){
                            // The old descriptor is passed so its previous modifiers can be
                            // deleted, and the new one so it owns the created modifiers.
                            createNewLocationAttributeModifiers(regionConfig, dataStore,
                                    modifierDescriptor, autoCalibrationParameterSettings,
                                    newModifierDescriptor, autoCalibrationModifierInfo, displayedOriginalParameters, displayedModifiedParameters,
                                    configFilesNames);
                        }else {
                            createNewModuleParameterModifiers(regionConfig, dataStore,
                                    modifierDescriptor, autoCalibrationParameterSettings,
                                    newModifierDescriptor, displayedOriginalParameters, displayedModifiedParameters,
                                    configFilesNames);
                        }
                    }
                }
            }

            // Runs once after all descriptors are handled, so every replacement is committed
            // together for the currently selected segment.
            InteractiveForecastingUtil.commitModifiers(environment, environment.getSegmentSelection().getSelectedSegment(), true);
        } catch (DataStoreException e) {
            // The checked exception is rethrown unchecked with the same message. Array entries and
            // storage settings already replaced in earlier iterations are not undone here.
            throw new RuntimeException(e.getMessage(), e);
        }

    }

    /**
     * Merges original and modified parameters with the selected settings through ModifiersUtil and
     * serialises each result to XML. The XML goes into an editor result together with the config
     * files. The old descriptor is deleted and one module parameter modifier is added under the
     * new descriptor, with the config file names and the XML strings, before the buffered changes
     * are flushed.
     */
    private static void createNewModuleParameterModifiers(RegionConfig regionConfig, DataStore dataStore, ModifierDescriptor modifierDescriptor, AutoCalibrationParameterSettings[][] autoCalibrationParameterSettings, ModifierDescriptor newModifierDescriptor, PiModuleParameters[] originalParameters, PiModuleParameters[] modifiedParameters, ConfigFile[] configFilesNames) throws DataStoreException {
        PiModuleParameters[] autoCalibrationPiModuleParameters = ModifiersUtil.getAutoCalibrationPiModuleParameters(originalParameters, modifiedParameters, autoCalibrationParameterSettings);
        String[] autoCalibrationModuleParamters = new String[autoCalibrationPiModuleParameters.length];
        for (int j = 0; j < autoCalibrationModuleParamters.length; j++) {
            autoCalibrationModuleParamters[j] = autoCalibrationPiModuleParameters[j].getXml();
        }
        MultipleModelParameterEditorResult modelParameterEditorResult = new MultipleModelParameterEditorResult(autoCalibrationModuleParamters,configFilesNames);
        ModuleParameterModifiers moduleParameterModifiers = dataStore.getRuns().getModuleParameterModifiers();
       //Config files names
        String[] configFilesNamesString = new String[modelParameterEditorResult.getConfigFiles().length];
        for (int j = 0; j < configFilesNamesString.length; j++) {
            configFilesNamesString[j] = modelParameterEditorResult.getConfigFiles()[j].getName();
        }
        // Deleting before adding means the old descriptor's modifiers are gone before the new ones
        // are stored.
        ModifiersUtil.deleteModifiers(new ModifierDescriptor[]{modifierDescriptor}, dataStore, regionConfig, modifierDescriptor.getSystemActivityDescriptor(), false);
        moduleParameterModifiers.add(newModifierDescriptor, configFilesNamesString, modelParameterEditorResult.getParameterXmls());
        moduleParameterModifiers.flush();
    }

    private static void createNewLocationAttributeModifiers(RegionConfig regionConfig, DataStore dataStore, ModifierDescriptor modifierDescriptor, AutoCalibrationParameterSettings[][] autoCalibrationParameterSettings, ModifierDescriptor newModifierDescriptor, AutoCalibrationInfo autoCalibrationModifierInfo, PiModuleParameters[] originalParameters, PiModuleParameters[] modifiedParameters, ConfigFile[] configFiles) throws DataStoreException {
        // Only editor result 0 is used, and it must be a MultipleLocationAttributeEditorResult,
        // otherwise the cast throws ClassCastException.
        final MultipleLocationAttributeEditorResult locationAttributeEditorResults = (MultipleLocationAttributeEditorResult) ModifiersUtil.getAutoCalibrationLocationAttributeEditorResults(
                configFiles, autoCalibrationModifierInfo.getConfigFileLocationMapping(),
                autoCalibrationParameterSettings, autoCalibrationModifierInfo.getTemplates(), modifiedParameters, originalParameters,
                regionConfig.getAttributeDefs()).getEditorResult(0);

        createNewLocationAttributeModifiersFromEditorResult(dataStore, modifierDescriptor, newModifierDescriptor, locationAttributeEditorResults, regionConfig);

    }

    /**
     * Loops over the single-location results. For each one it first deletes previous modifiers of
     * the old descriptor's mod type at that location, then stores that result's attributes under
     * the new descriptor. With three results this runs delete-then-add three times, in result
     * order. A count of zero does nothing.
     */
    public static void createNewLocationAttributeModifiersFromEditorResult(DataStore dataStore, ModifierDescriptor modifierDescriptor, ModifierDescriptor newModifierDescriptor,
                                                                           MultipleLocationAttributeEditorResult locationAttributeEditorResult, RegionConfig regionConfig) throws DataStoreException {
        final int resultsCount = locationAttributeEditorResult.count();
        for (int i = 0; i < resultsCount; i++) {
            final SingleLocationAttributeEditorResult result = locationAttributeEditorResult.getSingleLocationAttributeEditorResult(i);
            deletePreviousLocationAttributeModifiers( modifierDescriptor, result, dataStore ,regionConfig);
            DisplayLocationAttributeModifierStorage.addAttributeModifiers(dataStore, newModifierDescriptor, result);
        }
    }

    /**
     * Rebuilds the descriptor's values through a builder. It then registers a new descriptor with
     * the same what-if scenario and system activity, passing the original descriptor as the
     * template, and returns what ModifiersUtil added.
     */
    public static ModifierDescriptor createModifierDescriptorCopy(ModifierDescriptor modifierDescriptor, DataStore dataStore, RegionConfig regionConfig) {
        ModifierDescriptorValues values = ModifierDescriptorValues.createBuilderFromDescriptor(modifierDescriptor).build();
        return ModifiersUtil.addModifierDescriptorFromTemplate(values,
                modifierDescriptor.getWhatIfScenarioDescriptor(), dataStore, regionConfig,
                modifierDescriptor.getSystemActivityDescriptor(), modifierDescriptor, null);

    }


    /**
     * Both branches return the same button; the only difference is a bold font when the cell has
     * an auto-calibration setting that is selected. A missing setting gives the default font. The
     * spaces around the label widen the button's preferred size.
     */
    public static JButton createAutoCalibrateButton(MultipleModelModifierTableModel tableModel, int row, int column) {
        // create button
        final JButton button = new JButton("     AC     ");
        button.setBorder(null);
        final AutoCalibrationParameterSettings parameterSetting =
                tableModel.getAutoCalibrationParameterSettings(row, column);
        if (parameterSetting != null && parameterSetting.isSelected()) {
            final Font font = button.getFont();
            button.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
            return button;
        } else {
            return button;

        }
    }
}
