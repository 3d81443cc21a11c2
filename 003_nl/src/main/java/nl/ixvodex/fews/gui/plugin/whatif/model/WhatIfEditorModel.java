/*
 * Backs a what-if editing screen: the constructor builds one WhatIfTemplatesTableModel from the
 * data store's default config files, the region's what-if templates and the modifiers supplier,
 * and the other methods keep their editing state in it. Creating starts in the table model from a
 * template or an existing what-if. saveWhatIf writes the table model's editable what-if to the
 * data store's what-if scenario descriptors, brings that what-if's modifiers in line and refreshes
 * the table model. deleteWhatIf unbinds or deletes a what-if's modifiers, expires its task runs
 * and may remove its descriptor.
 */
package nl.ixvodex.fews.gui.plugin.whatif.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.gui.explorer.WhatIfSelection;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.whatif.model.table.WhatIfTemplatesTableModel;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplate;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplates;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.WhatIf;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WhatIfEditorModel {
    private static final Logger log = LogManager.getLogger();
    private WhatIfTemplatesTableModel whatIfTemplatesTableModel = null;
    private final DataStore dataStore;
    private final RegionConfig regionConfig;
    /**
     * Queried on each use, not at construction; addWhatIfModifiers calls it once per delete and
     * once per copy.
     */
    private final Supplier<SystemActivityDescriptor, RuntimeException> sessionSupplier;
    private final Supplier<Modifier[], DataStoreException> modifiersSupplier;
    private final boolean useDisplayUnits;

    public WhatIfEditorModel(DataStore dataStore,
                             boolean useDisplayUnits,
                             RegionConfig regionConfig,
                             Supplier<SystemActivityDescriptor, RuntimeException> sessionSupplier,
                             Supplier<Modifier[], DataStoreException> modifiersSupplier) {
        this.dataStore = dataStore;
        this.useDisplayUnits = useDisplayUnits;
        this.regionConfig = regionConfig;
        this.modifiersSupplier = modifiersSupplier;
        this.sessionSupplier = sessionSupplier;
        ActiveConfigFiles activeConfigFiles = this.dataStore.getConfig().getDefaultConfigFiles();
        WhatIfTemplates whatIfTemplates = regionConfig.getWhatIfTemplates();
        whatIfTemplatesTableModel = new WhatIfTemplatesTableModel(activeConfigFiles, whatIfTemplates, this.modifiersSupplier);
    }

    public WhatIfTemplatesTableModel getWhatIfTemplatesTableModel() {
        return whatIfTemplatesTableModel;
    }

    public ActiveConfigFiles getDefaultConfigFiles() {
        return this.dataStore.getConfig().getDefaultConfigFiles();
    }

    /**
     * The table model decides between update and add: a non-null editable descriptor means an
     * existing what-if is updated in place, while null means a new one is added.
     */
    public WhatIfScenarioDescriptor saveWhatIf(String name, String description) throws DataStoreException {
        WhatIf what = this.whatIfTemplatesTableModel.getWhatIf(name, description);
        WhatIfScenarioDescriptor editableWhatIf = this.whatIfTemplatesTableModel.getEditableWhatIfDescriptor();

        return this.save(what, editableWhatIf);
    }

    /**
     * Keeps modifiers of the table model's selected segment whose descriptor is the very same
     * object as the given one, compared by identity and not by equals. Modifiers outside that
     * segment are never returned, and the set drops duplicates.
     */
    private Set<Modifier> getModifiersForWhatIf(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        Set<Modifier> modifiers = new HashSet<>();

        for (Modifier modifier : this.whatIfTemplatesTableModel.getModifiersForSelectedSegment()) {
            WhatIfScenarioDescriptor descriptor = modifier.getDescriptor().getWhatIfScenarioDescriptor();

            if (descriptor == whatIfScenarioDescriptor) {
                modifiers.add(modifier);
            }
        }

        return modifiers;
    }

    /**
     * Lists, in table model order, selected-segment modifiers that could still be attached to the
     * editable what-if. A modifier passes only if it has the same editor type, synch level exactly
     * 5, no what-if binding and no reference from that what-if. An empty list means nothing can be
     * offered for the type.
     */
    public List<Modifier> getSelectableModifiers(ModifierType modifierType) {
        ArrayList<Modifier> modifiersForModifierType = new ArrayList<>();
        WhatIf editableWhatIf = this.whatIfTemplatesTableModel.getEditableWhatIf();

        for (Modifier modifier : this.whatIfTemplatesTableModel.getModifiersForSelectedSegment()) {
            ModifierDescriptor modifierDescriptor = modifier.getDescriptor();

            if (modifier.getModifierEditorType() != modifierType) {
                continue;
            }

            if (modifierDescriptor.getSynchLevel() != 5) {
                continue;
            }

            // Passes only modifiers whose descriptor is the NONE sentinel, compared by identity,
            // meaning they are bound to no what-if scenario.
            if (!(modifierDescriptor.getWhatIfScenarioDescriptor() == WhatIfScenarioDescriptor.NONE)) {
                continue;
            }

            if (editableWhatIf.isReferencedInWhatIf(modifierDescriptor)) {
                continue;
            }

            modifiersForModifierType.add(modifier);
        }

        return modifiersForModifierType;
    }

    /**
     * Exactly one of the two startCreatingNewWhatIf arguments is non-null: the template here, the
     * what-if to copy from in the next method.
     */
    public void startCreatingNewWhatIfFromTemplate(WhatIfTemplate whatIfTemplate) {
        this.whatIfTemplatesTableModel.startCreatingNewWhatIf(whatIfTemplate, null);
    }

    public void startCreatingNewWhatIfFromExistingWhatIf(WhatIf selectedWhatIf) {
        this.whatIfTemplatesTableModel.startCreatingNewWhatIf(null, selectedWhatIf);
    }

    public void setWhatIfSelection(WhatIfSelection whatIfSelection) {
        Set<WhatIfScenarioDescriptor> descriptors = whatIfSelection.asSet();
        this.whatIfTemplatesTableModel.updateModel(descriptors);
    }

    /**
     * The update path keeps and returns the caller's descriptor, while the add path returns a new
     * one made with the current session and the region's templates. The table model is refreshed
     * only after the modifiers have been written for that descriptor.
     */
    private WhatIfScenarioDescriptor save(WhatIf what, WhatIfScenarioDescriptor whatIfScenarioDescriptor) throws DataStoreException {
        WhatIfScenarioDescriptor whatIfScenarioDescriptorB;

        if (whatIfScenarioDescriptor != null) {
            this.dataStore.getRuns().getWhatIfScenarioDescriptors().update(whatIfScenarioDescriptor, what);
            whatIfScenarioDescriptorB = whatIfScenarioDescriptor;
        } else {
            whatIfScenarioDescriptorB = this.dataStore
                    .getRuns()
                    .getWhatIfScenarioDescriptors()
                    .add(sessionSupplier.get(), what, this.regionConfig.getWhatIfTemplates());
        }

        this.addWhatIfModifiers(whatIfScenarioDescriptorB);
        this.whatIfTemplatesTableModel.updateModel(whatIfScenarioDescriptorB);

        return whatIfScenarioDescriptorB;
    }

    /**
     * Temporary task runs are deleted, and the other runs get their expiry set to the current
     * server time. A failure on one run is logged and the loop goes on. The descriptor's task-run
     * list is cleared afterwards either way.
     */
    private static void expireTaskRunData(DataStore dataStore, WhatIfScenarioDescriptor whatIfDescriptor) {
        Runs runs = dataStore.getRuns();
        runs.getTaskRunDescriptors().get(whatIfDescriptor).forEach(taskRunDescriptor -> {
            try {
                if (taskRunDescriptor.isTemporary()) {
                    runs.getTaskRunDescriptors().deleteTemporaryRuns(TaskRunDescriptorSelection.asSelection(taskRunDescriptor));
                } else {
                    runs.updateExpiryTime(taskRunDescriptor, dataStore.getDataSource().getCurrentServerTime());
                }
            } catch (DataStoreException | SQLException e) {
                log.error(e);
                String message = String.format("An error was thrown when trying to update the expiry times of the task runs %s", taskRunDescriptor);
                log.error(message);
            }
        });
        whatIfDescriptor.removeTaskRunDescriptors();
    }

    /**
     * Does nothing unless exactly one what-if is selected. removeFromModifiers takes precedence
     * and only unbinds modifiers in the table model's selected segment, while deleteModifiers
     * deletes and commits every modifier the data store links to the what-if. Task runs are always
     * expired, but the descriptor is removed only when a flag is set, so with both false the
     * what-if stays.
     */
    public void deleteWhatIf(WhatIfSelection whatIfSelection, boolean removeFromModifiers,
                             boolean deleteModifiers, DataStore dataStore,
                             RegionConfig regionConfig, SystemActivityDescriptor sessionActivityDescriptor) {
        if (!whatIfSelection.isSingleWhatIfSelection()) {
            return;
        }

        WhatIfScenarioDescriptor whatIfScenarioDescriptor = whatIfSelection.getFirst();

        if (removeFromModifiers) {
            ModifiersUtil.removeWhatIfScenarioFromModifier(dataStore, regionConfig, this.getModifiersForWhatIf(whatIfScenarioDescriptor), sessionActivityDescriptor);
        } else if (deleteModifiers) {
            // Read from the data store, so modifiers outside the selected segment are deleted too.
            ModifierDescriptor[] modifiers2 = dataStore.getRuns().getModifierDescriptors().getModifiers(whatIfScenarioDescriptor);
            ModifiersUtil.deleteModifiers(modifiers2, dataStore, regionConfig, sessionActivityDescriptor, false);
            ModifiersUtil.commitModifiers(modifiers2, dataStore, regionConfig, false);
        }
        expireTaskRunData(dataStore, whatIfScenarioDescriptor);
        if (deleteModifiers || removeFromModifiers) {
            dataStore.getRuns().getWhatIfScenarioDescriptors().remove(whatIfScenarioDescriptor);
        }
    }

    /**
     * First pass: each new modifier not yet bound to this descriptor replaces the what-if's
     * modifiers of the same editor type, which are deleted before a bound copy is made and
     * committed. Second pass: this what-if's modifiers whose type id belongs to a type the table
     * model reports as having no modifier are deleted.
     */
    private void addWhatIfModifiers(WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        this.whatIfTemplatesTableModel
                .getNewModifiers()
                .forEach(modifier -> {
                    // Already bound to this very descriptor, so it is not copied again.
                    if (modifier.getDescriptor().getWhatIfScenarioDescriptor() == whatIfScenarioDescriptor) {
                        return;
                    }
                    ModifierDescriptor[] modifiers = dataStore
                            .getRuns()
                            .getModifierDescriptors()
                            .getModifiers(whatIfScenarioDescriptor, modifier.getModifierEditorType());

                    // Deleting first keeps an older modifier of this type from staying next to the
                    // new copy.
                    ModifiersUtil.deleteModifiers(modifiers, dataStore, regionConfig, sessionSupplier.get(), false);

                    ModifierDescriptor copiedModifierDescriptor = ModifiersUtil.copyModifier(whatIfScenarioDescriptor,
                            modifier,
                            false,
                            dataStore, regionConfig,
                            sessionSupplier.get(),
                            useDisplayUnits);

                    ModifierDescriptor[] modifierDescriptors = new ModifierDescriptor[]{copiedModifierDescriptor};
                    ModifiersUtil.commitModifiers(modifierDescriptors, dataStore, regionConfig, false);
                });
        Set<ModifierType> modifierTypesWithoutModifier = this.whatIfTemplatesTableModel.getModifierTypesWithoutModifier();
        // The types are reduced to id strings because the descriptors below are matched through
        // getModType.
        HashSet<String> modifierTypesWithoutModifierIds = new HashSet<>();
        modifierTypesWithoutModifier.forEach(modifierType -> modifierTypesWithoutModifierIds.add(modifierType.getId()));
        dataStore.getRuns().getModifierDescriptors().forEach((ModifierDescriptor modifierDescriptor) -> {
            if (modifierDescriptor.getWhatIfScenarioDescriptor() != whatIfScenarioDescriptor) {
                return;
            }
            if (!modifierTypesWithoutModifierIds.contains(modifierDescriptor.getModType())) {
                return;
            }
            ModifierDescriptor[] modifierDescriptors = new ModifierDescriptor[]{modifierDescriptor};
            ModifiersUtil.deleteModifiers(modifierDescriptors, dataStore, regionConfig, sessionSupplier.get(), false);
        });
    }
}
