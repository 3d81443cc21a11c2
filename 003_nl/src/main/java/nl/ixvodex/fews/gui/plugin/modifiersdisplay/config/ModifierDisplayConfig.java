/*
 * Reads the modifier display plugin settings from an unmarshalled config file and exposes them as
 * flags, a selection mode, a list of create-modifier buttons and a nested time series display
 * config. The constructor does all the reading: it copies the button flags first, then sets the
 * selection mode, resolves the button modifier ids against the default region's modifier types,
 * and finally fills the time series settings. Without a config file every field keeps its default.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.config;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.CreateModifierButtonsComplexType;
import nl.ixvodex.fews.castor.ModifierDisplayComplexType;
import nl.ixvodex.fews.castor.TimeSeriesModifiersDisplayConfigComplexType;
import nl.ixvodex.fews.castor.types.ModifiersSelectionEnumStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.OperationType;

import org.apache.log4j.Logger;

/**
 * Contains <code>ModifierDisplay</code>plugin specific information
 */
public class ModifierDisplayConfig {

    /**
     * Only changed by readTimeSeriesDisplayConfig; without a time series section it keeps whatever
     * defaults TimeSeriesModifierConfig sets itself.
     */
    private TimeSeriesModifierConfig timeSeriesModifierConfig = new TimeSeriesModifierConfig();
    /**
     * Holds the resolved modifier types in the order their ids are configured; ids that don't
     * resolve are left out, and a repeated id is added again.
     */
    private ArrayList<ModifierType> createModifiersButtons = new ArrayList<>();
    private static final Logger log = Logger.getLogger(ModifierDisplayConfig.class.getName());
    /**
     * Starts as TOPOLOGY and is only replaced by a non-null value, so selectionIsTopologyBased can
     * compare without a null check.
     */
    private ModifiersSelectionEnumStringType modifiersSelectionEnumStringType = ModifiersSelectionEnumStringType.TOPOLOGY;
    /**
     * These flags all default to true, which is what a null config file leaves in place.
     */
    private boolean showRerunButton = true;
    private boolean showCreateModButton = true;
    private boolean showApplyToButton = true;
    private boolean rollBackAfterDelete = true;
    private boolean showImportButton = true;
    private boolean showExportButton = true;

    public boolean isShowImportButton() {
        return showImportButton;
    }

    public boolean isShowExportButton() {
        return showExportButton;
    }

    public boolean isRollBackAfterDelete() {
        return rollBackAfterDelete;
    }

    public boolean isShowApplyToButton() {
        return showApplyToButton;
    }

    public boolean isShowRerunButton() {
        return showRerunButton;
    }

    public boolean isShowCreateModButton() {
        return showCreateModButton;
    }

    public boolean showLocationSelectionPanel() {
        // The panel needs topology selection plus at least one way to create a modifier: for
        // example TOPOLOGY with showCreateModButton false but one resolved button gives true,
        // while FILTERS always gives false.
        return selectionIsTopologyBased() && (showCreateModButton || !createModifiersButtons.isEmpty());
    }

    public boolean selectionIsTopologyBased() {
        return modifiersSelectionEnumStringType.equals(ModifiersSelectionEnumStringType.TOPOLOGY);
    }

    public boolean selectionIsFiltersBased() {
        // The null check is defensive; the selection field is never set to null here.
        return modifiersSelectionEnumStringType != null &&
                modifiersSelectionEnumStringType.equals(ModifiersSelectionEnumStringType.FILTERS);
    }

    public ModifierDisplayConfig(DataStore dataStore, ConfigFile configFile) throws DataStoreException {
         // Returning early keeps all defaults and never touches dataStore, so dataStore may be
         // null in that case.
         if (configFile == null) return;

        ModifierDisplayComplexType modifierDisplayComplexType = configFile.unmarshal(ModifierDisplayComplexType.class);
        showCreateModButton = modifierDisplayComplexType.getShowCreateModifierButton();
        showRerunButton = modifierDisplayComplexType.getShowReRunButton();
        showApplyToButton = modifierDisplayComplexType.getShowApplyToButton();
        rollBackAfterDelete = modifierDisplayComplexType.getRollbackModifierAfterDelete();
        showImportButton = modifierDisplayComplexType.getShowImportButton();
        showExportButton = modifierDisplayComplexType.getShowExportButton();
        createModifiersSelection(modifierDisplayComplexType);
        // Button ids are looked up only in the default region's modifier types, so dataStore must
        // be non-null when a config file is given.
        createListWithModifiersButtons(modifierDisplayComplexType, dataStore.getConfig().getDefaultRegionConfig().getModifierTypes());
        readTimeSeriesDisplayConfig(modifierDisplayComplexType);
    }

    private void createModifiersSelection(ModifierDisplayComplexType modifierDisplayComplexType) {
        // An absent selection element leaves the TOPOLOGY default.
        if (modifierDisplayComplexType.getModifiersSelection() != null) {
            modifiersSelectionEnumStringType = modifierDisplayComplexType.getModifiersSelection();
        }
    }

    private void readTimeSeriesDisplayConfig(ModifierDisplayComplexType modifierDisplayComplexType) {
        if (modifierDisplayComplexType.getTimeSeriesModifiersDisplayConfig() != null) {
            TimeSeriesModifiersDisplayConfigComplexType timeSeriesModifiersDisplayConfigComplexType = modifierDisplayComplexType.getTimeSeriesModifiersDisplayConfig();
            // Show-table and show-shift-button values are copied whenever the section exists; the
            // other settings are optional and copied only when present.
            timeSeriesModifierConfig.setShowTable(timeSeriesModifiersDisplayConfigComplexType.getShowTablePanel());
            if (timeSeriesModifiersDisplayConfigComplexType.getDefaultOperationType() != null) {
                String defaultOperationType = timeSeriesModifiersDisplayConfigComplexType.getDefaultOperationType().toString();
                // The configured enum is mapped to OperationType through its string form, so both
                // must use the same names.
                OperationType operationType = OperationType.getByName(defaultOperationType);
                timeSeriesModifierConfig.setDefaultOperationType(operationType);
            }
            // The has-checks keep unset optional values from overwriting the defaults in
            // timeSeriesModifierConfig.
            if (timeSeriesModifiersDisplayConfigComplexType.hasIncrementOperationTypeAdd()) {
                timeSeriesModifierConfig.setDefaultIncrementor(timeSeriesModifiersDisplayConfigComplexType.getIncrementOperationTypeAdd());
            }
            if (timeSeriesModifiersDisplayConfigComplexType.hasViewPeriodExtension()) {
                timeSeriesModifierConfig.setViewPeriodExtension(timeSeriesModifiersDisplayConfigComplexType.getViewPeriodExtension());
            }
            timeSeriesModifierConfig.setShowShiftModifierButtons(timeSeriesModifiersDisplayConfigComplexType.getShowTimeShiftModifierButtons());
        }
    }


    private void createListWithModifiersButtons(ModifierDisplayComplexType modifierDisplayComplexType, ModifierTypes modifierTypes) {
        CreateModifierButtonsComplexType createModifierButtonsComplexType = modifierDisplayComplexType.getCreateModifierButtons();
        if (createModifierButtonsComplexType != null) {
            for (int i = 0; i < createModifierButtonsComplexType.getModifierIdCount(); i++) {
                String modifierId = createModifierButtonsComplexType.getModifierId(i);
                ModifierType modifierEditorType = modifierTypes.getModifierType(modifierId);

                // An unknown id is logged and skipped rather than failing construction, so the
                // button list can be shorter than the configured id count.
                if (modifierEditorType == null) {
                    log.error("Unknown modifierType for modifierId:" + modifierId + " please check your createModifierButton configuration");
                } else {
                    createModifiersButtons.add(modifierEditorType);
                }

            }
        }
    }

    /**
     * Returns the field itself, so changes the caller makes to the list change this config.
     */
    public ArrayList<ModifierType> getCreateModifiersButtons() {
        return createModifiersButtons;
    }


    public TimeSeriesModifierConfig getTimeSeriesModifierConfig() {
        return timeSeriesModifierConfig;
    }
}
