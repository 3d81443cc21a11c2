/*
 * Lets the user pick one what-if scenario from a configured list and merges an incoming what-if
 * scenario into the one picked. setModel fills the combo box with only those configured ids that
 * the datastore's what-if scenario descriptors contain, matched ignoring case. It then preselects
 * the configured default if that is present too, and sets the enabled state. The checkbox and
 * combo box must be injected through their setters before setModel, because setModel and
 * setEnabled use both. Combo selections are written back into the model, and the checkbox state
 * gates both getSelectedScenario and update(WhatIfScenario).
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
import nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.Editor;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.TaskRunDialogFewsExplorerPlugin;
import nl.ixvodex.fews.system.data.config.WhatIfCastorUtils;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.util.App;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Scenario selector
 */
public class ScenarioSelector implements Editor, ActionListener, ChangeListener
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * Configuration that this editor reads and writes the chosen scenario id back into; inside
	 * setModel it is reached as this.model because a local combo model hides it.
	 */
	TaskRunDialogScenarioSelectorComplexType model;
	private JCheckBox checkboxControl;
	private JComboBox scenarioComboBoxControl;

	public void setModel(TaskRunDialogEditorComplexType modelData) throws Exception
	{
		model = ((TaskRunDialogScenarioSelectorComplexType) modelData);

		WhatIfScenarioDescriptors whatIfScenarioDescriptors = TaskRunDialogFewsExplorerPlugin.getEnvironment().getDataStore().getRuns().getWhatIfScenarioDescriptors();

		DefaultComboBoxModel model = new DefaultComboBoxModel();
		for (int i = 0; i < this.model.getScenarioCount(); i++)
		{
			String id = this.model.getScenario(i).getId();
			// Ids missing from the datastore are logged and left out, so the combo box can hold
			// fewer entries than the configuration. If none are present it is empty and
			// getSelectedItem returns null.
			if (!whatIfScenarioDescriptors.containsUserDefinedIdIgnoreCase(id))
				log.warn("Cannot find scenario '" + id + "' in the datastore. Probable cause: synchronisation is not complete.");
			else
				model.addElement(this.model.getScenario(i).getId());
		}
		scenarioComboBoxControl.setModel(model);

		// Selecting the default goes through setSelectedItem, which can fire actionPerformed and
		// so write the same id back into the model.
		if (this.model.getSelectedScenario() != null)
			if (!whatIfScenarioDescriptors.containsUserDefinedIdIgnoreCase(this.model.getSelectedScenario().getId()))
				log.warn("Cannot find default scenario '" + this.model.getSelectedScenario().getId() + "' in the datastore. Probable cause: synchronisation is not complete.");
			else
				scenarioComboBoxControl.setSelectedItem(this.model.getSelectedScenario().getId());

		setEnabled(this.model.getEnabled());
	}

	public TaskRunDialogEditorComplexType getModel()
	{
		return model;
	}

	public void update(TransformationSetComplexType mainSet) throws Exception
	{
	}

	public void update(WhatIfScenario whatIfScenario)
	{
		// A disabled selector leaves the incoming scenario untouched; this check also keeps
		// getSelectedScenario from returning null below.
		if (!isEnabled())
			return;

		WhatIfScenarioDefinitionComplexType scenarioCastorObject = whatIfScenario.getCastorObject();

		WhatIfScenarioDefinitionComplexType destination;
		try
		{
			WhatIfScenario scenario = getSelectedScenario().getWhatIfScenario();
			if (scenario == null)
			{
				log.error("What if scenario no longer in database " + getSelectedScenario().getUserDefinedId());
				return;
			}

			destination = scenario.getCastorObject();
		}
		catch (Exception e)
		{
			log.error(e);
			JOptionPane.showMessageDialog(App.getMainWindow(), "Can not get transformation sets from currently selected scenario", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The selected scenario's definition goes in as the destination argument and the incoming
		// scenario's definition as the second argument.
		WhatIfCastorUtils.combineWhatIfScenarioDefinitionComplexTypes(destination, scenarioCastorObject);
	}

	public void setCheckboxControl(JCheckBox checkboxControl1)
	{
		checkboxControl = checkboxControl1;
		checkboxControl.addChangeListener(this);
	}

	public void stateChanged(ChangeEvent e)
	{
		setEnabled(checkboxControl.isSelected());
	}

	public void setEnabled(boolean enabled)
	{
		// Setting the checkbox fires stateChanged, which calls back here with the same value; a
		// button model ignores an unchanged selection, so the loop ends after one pass.
		checkboxControl.setSelected(enabled);
		scenarioComboBoxControl.setEnabled(enabled);
	}

	public boolean isEnabled()
	{
		return checkboxControl.isSelected();
	}

	public void setScenarioComboBoxControl(JComboBox scenarioComboBoxControl1)
	{
		scenarioComboBoxControl = scenarioComboBoxControl1;
		scenarioComboBoxControl.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Creates the selected-scenario holder on first use, so a configuration without a default
		// can still record the user's choice.
		if (model.getSelectedScenario()==null)
			model.setSelectedScenario(new SelectedScenario());
		model.getSelectedScenario().setId((String)scenarioComboBoxControl.getSelectedItem());
	}

	public WhatIfScenarioDescriptor getSelectedScenario() throws Exception
	{
		if (!isEnabled())
			return null;

		return TaskRunDialogFewsExplorerPlugin.getEnvironment().getDataStore().getRuns().getWhatIfScenarioDescriptors().getByUserDefinedIdIgnoreCase((String) scenarioComboBoxControl.getSelectedItem());
	}
}
