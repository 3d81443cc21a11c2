/*
 * Ties a checkbox and a combo box to a scenario-selector configuration object: it lists the
 * configured scenario ids that the data store knows, writes the user's choice back into the
 * configuration, and copies transformation sets out of the chosen scenario into a new one. Both
 * controls must be set through their setters before setModel, because setModel fills the combo box
 * and calls setEnabled, which touches both. The checkbox holds the enabled state. Clearing it
 * disables the combo box, makes getSelectedScenario return null and turns update(WhatIfScenario)
 * into a no-op.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.editors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.castor.SelectedScenario;
import nl.ixvodex.fews.castor.TaskRunDialogEditorComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogScenarioSelectorComplexType;
import nl.ixvodex.fews.castor.TransformationSetComplexType;
import nl.ixvodex.fews.castor.TransformationSetsComplexType;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.Editor;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;

import org.apache.log4j.Logger;

public class ScenarioSelector implements Editor, ActionListener, ChangeListener {
    private static final Logger log = Logger.getLogger(ScenarioSelector.class);
    TaskRunDialogScenarioSelectorComplexType model;

    private JCheckBox checkboxControl;
    private JComboBox scenarioComboBoxControl;

    public void setModel(TaskRunDialogEditorComplexType editorModel) throws Exception {
        model = (TaskRunDialogScenarioSelectorComplexType)editorModel;

        // initialize contained scenarios with selectable values
        final DataStore dataStore = TaskRunDialogFewsExplorerPlugin.getEnvironment().getDataStore();
        final WhatIfScenarioDescriptors scenarios = WhatIfScenarioUtil.getWhatIfScenarioDescriptors(dataStore);

        // Only ids that the data store currently lists are offered. Unknown ids are logged and
        // skipped, so the combo box can end up empty.
        final DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
        for (int i = 0; i < model.getScenarioCount(); i++) {
            final String scenarioId = model.getScenario(i).getId();
            if (!scenarios.contains(scenarioId)) {
                log.warn("Cannot find scenario '" + scenarioId + "' in the datastore. Probable cause: synchronisation is not complete.");
            } else {
                comboBoxModel.addElement(model.getScenario(i).getId());
            }
        }
        // DefaultComboBoxModel selects the first element added, so without a usable default the
        // first known scenario is shown as selected.
        scenarioComboBoxControl.setModel(comboBoxModel);

        // initialize selected scenario
        if (model.getSelectedScenario() != null) {
            // A configured default is applied only if the data store knows it. Otherwise the combo
            // box keeps its first-element selection.
            if (!scenarios.contains(model.getSelectedScenario().getId())) {
                log.warn("Cannot find default scenario '" + model.getSelectedScenario().getId() + "' in the datastore. Probable cause: synchronisation is not complete.");
            } else {
                scenarioComboBoxControl.setSelectedItem(model.getSelectedScenario().getId());
            }
        }

        // Called last so that the checkbox and the enabled state of the combo box both reflect the
        // configured flag.
        setEnabled(model.getEnabled());
    }

    /**
     * @return the underlying castorVO object.
     */
    public TaskRunDialogEditorComplexType getModel() {
        return model;
    }

    public void update(final TransformationSetComplexType transformation) throws Exception {
        // Do nothing.
    }

    /**
     * Copies transformation sets from the selected previous scenario into the new scenario.
     *
     * @param newScenario new scenario.
     */
    public void update(WhatIfScenario newScenario) {
        // A cleared checkbox means no source scenario is chosen, so the new scenario is left as it
        // is.
        if (!isEnabled()) {
            return;
        }

        // get scenario to copy from
        final TransformationSetsComplexType srcSets;
        try {
            final WhatIfScenario whatIfScenario = getSelectedScenario().getWhatIfScenario();
            // The descriptor can exist while the scenario itself is gone from the database. In
            // that case the error is logged and nothing is copied.
            if (whatIfScenario == null) {
                log.error("What if scenario no longer in database " + getSelectedScenario().getId());
                return;
            }
            srcSets = whatIfScenario.getCastorObject().getTransformationSets();
        } catch (Exception e) {
            // Any failure while reading the source shows a modal error dialog and aborts before
            // the new scenario is touched.
            JOptionPane.showMessageDialog(null, "Can not get transformation sets from currently selected scenario",
                "Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return;
        }

        if (srcSets == null) {
            return;
        }

        // get destination
        TransformationSetsComplexType dstSets = newScenario.getCastorObject().getTransformationSets();
        // The destination gets an empty container when it has none, so the loop below always has a
        // target.
        if (dstSets == null) {
            dstSets = new TransformationSetsComplexType();
            newScenario.getCastorObject().setTransformationSets(dstSets);
        }

        // copy transformation sets
        for (int i = 0; i < srcSets.getTransformationSetCount(); i++) {
            // Appends, never replaces. With 2 sets already in the destination and 3 in the source,
            // the destination ends with 5.
            dstSets.addTransformationSet(srcSets.getTransformationSet(i));
        }
    }

    public void setCheckboxControl(JCheckBox nameCheckboxControl) {
        checkboxControl = nameCheckboxControl;
        checkboxControl.addChangeListener(this);
    }

    public void stateChanged(ChangeEvent e) {
        // Mirrors the checkbox selection onto the combo box. Change events also arrive for
        // rollover and press, which just reapply the same state.
        setEnabled(checkboxControl.isSelected());
    }

    public void setEnabled(boolean enabled) {
        checkboxControl.setSelected(enabled);
        scenarioComboBoxControl.setEnabled(enabled);
    }
    public boolean isEnabled() {
        return checkboxControl.isSelected();
    }
    
    public void setScenarioComboBoxControl(JComboBox scenarioComboBoxControl) {
        this.scenarioComboBoxControl = scenarioComboBoxControl;
        // Each selection change is written back into the model by actionPerformed.
        this.scenarioComboBoxControl.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        // The configuration may have no selected scenario, so one is created on first use before
        // its id is set.
        if (model.getSelectedScenario() == null) {
            model.setSelectedScenario(new SelectedScenario());
        }
        // With an empty combo box the selected item is null, so the stored id becomes null.
        model.getSelectedScenario().setId((String)scenarioComboBoxControl.getSelectedItem());
    }

    public WhatIfScenarioDescriptor getSelectedScenario() throws Exception {
        // Returns null, without querying the data store, whenever the checkbox is cleared.
        if (!isEnabled()) {
            return null;
        }

        // initialize contained scenarios with selectable values
        final DataStore dataStore = TaskRunDialogFewsExplorerPlugin.getEnvironment().getDataStore();
        // The descriptor list is fetched again on each call, so the lookup reflects the data store
        // as it is now.
        final WhatIfScenarioDescriptors scenarios = WhatIfScenarioUtil.getWhatIfScenarioDescriptors(dataStore);

        return scenarios.get((String)scenarioComboBoxControl.getSelectedItem());
    }

}
