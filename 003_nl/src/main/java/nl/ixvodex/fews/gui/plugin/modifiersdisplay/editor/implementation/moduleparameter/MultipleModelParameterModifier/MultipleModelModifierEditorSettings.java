/*
 * Keeps the state of a multiple-model parameter editor: a preserve ratio/difference flag fixed at
 * construction, the option chosen for each parameter index, and auto-calibration settings and info
 * that stay null until their setters are called.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.settings.ModifierEditorSettings;
import nl.ixvodex.util.ObjectUtils;

public class MultipleModelModifierEditorSettings implements ModifierEditorSettings {

    private boolean enablePreserveRatioDifference;
    private AutoCalibrationParameterSettings[][] autoCalibrationParameterSettings = null;
    private AutoCalibrationInfo autoCalibrationModifierInfo=null;

    public MultipleModelModifierEditorSettings(boolean enablePreserveRatioDifference){

        this.enablePreserveRatioDifference = enablePreserveRatioDifference;
    }

    /**
     * Keyed by parameter index; saving again for the same index replaces the earlier option.
     */
    private Map<Integer,Integer> selectedOptions= new HashMap<Integer, Integer>();


    public void saveSelectedOption(int parameterIndex, int option){
        selectedOptions.put(parameterIndex,option);
    }

    /**
     * Unboxes the stored Integer, so for an index with no saved option the map returns null and
     * the call throws NullPointerException; save an option for the index first.
     */
    public int getSelectedOption(int parameterIndex){
        return selectedOptions.get(parameterIndex);
    }

    public boolean isEnablePreserveRatioDifference() {
        return enablePreserveRatioDifference;
    }

    public void setAutoCalibrationParameterSettings(AutoCalibrationParameterSettings[][] autoCalibrationSettingsSettings) {
        this.autoCalibrationParameterSettings = ObjectUtils.unsafe(autoCalibrationSettingsSettings);
    }

    public AutoCalibrationParameterSettings[][] getAutoCalibrationParameterSettings() {
        return ObjectUtils.unsafe(autoCalibrationParameterSettings);
    }

    public void setAutoCalibrationModifierInfo(AutoCalibrationInfo autoCalibrationModifierInfo) {
        this.autoCalibrationModifierInfo = autoCalibrationModifierInfo;
    }

    public AutoCalibrationInfo getAutoCalibrationModifierInfo() {
        return autoCalibrationModifierInfo;
    }

}
