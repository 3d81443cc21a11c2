/*
 * Shows the chosen workflow's name in bold, a combo box of what-if scenarios headed by a "None"
 * entry with an Info button beside it, and a free-text forecast description, stacked in a
 * GridBagLayout. setWhatIfScenarios fills the combo box and keeps the list, so combo index i
 * stands for list element i - 1; getSelectedScenario and setSelectedScenario both rely on that
 * offset. The combo box stays disabled until setWhatIfScenarios is called, and the Info button is
 * enabled only while an entry past "None" is selected.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;

import skt.swing.search.ComboFindAction;
import skt.swing.search.IncrementalSearchKeyListener;

/**
 * Panel for displaying general information and allow selection of  a What-if scenario.
 */

public class GeneralPanel extends JPanel
{
    private JLabel workflowLabel;
    private JTextField descriptionTextField;
    private JComboBox scenarioComboBox;
    private JButton infoButton;
    /**
     * Null until setWhatIfScenarios is called; its element i is shown at combo index i + 1.
     */
    ArrayList<WhatIfScenarioDescriptor> whatIfScenarioList = null;

    /**
     * Constructor.
     */
    public GeneralPanel()
    {
        workflowLabel = new JLabel();
        descriptionTextField = new JTextField();
        scenarioComboBox = new JComboBox();
        infoButton = new JButton("Info");
        init();
    }

    /**
     * Initialise the panel.
     */
    private void init()
    {
        setLayout(new GridBagLayout());

        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        constraints.gridx = 0;
        constraints.gridy = 0;
        add(new JLabel("Workflow"), constraints);
        constraints.gridy = 1;
        add(workflowLabel, constraints);

        // A 3-pixel top gap separates the scenario heading from the workflow rows; the insets are
        // reset straight after so the later rows sit flush.
        constraints.insets = new Insets(3, 0, 0, 0);
        constraints.gridy = 2;
        add(new JLabel("What-if scenario"), constraints);
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.gridy = 3;
        add(scenarioComboBox, constraints);

        constraints.gridy = 4;
        add(new JLabel("Description"), constraints);
        constraints.gridy = 5;
        add(descriptionTextField, constraints);

        // The Info button goes in column 1 of the combo box's row with a 15-pixel left gap;
        // weightx 0 leaves all extra width to column 0.
        constraints.insets = new Insets(0, 15, 0, 0);
        constraints.weightx = 0;
        constraints.gridx = 1;
        constraints.gridy = 3;
        add(infoButton, constraints);
        infoButton.setEnabled(false);

        // Same face and size as the label's current font, only made bold.
        Font boldFont = new Font(workflowLabel.getFont().getName(), Font.BOLD, workflowLabel.getFont().getSize());
        workflowLabel.setFont(boldFont);
        scenarioComboBox.setEnabled(false);

        // Keys typed in the combo box drive an incremental search over its items.
        scenarioComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));
        scenarioComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                scenarioComboBoxActionPerformed();
            }
        });
    }

    /**
     * Set the names of the available What-if scenarios.
     *
     * @param whatIfScenarioList List of What-if scenario descriptors
     */
    public void setWhatIfScenarios(ArrayList<WhatIfScenarioDescriptor> whatIfScenarioList)
    {
        this.whatIfScenarioList = whatIfScenarioList;

        // Index 0 is always "None", ahead of the scenarios.
        scenarioComboBox.addItem("None");
        for (int i = 0; i < whatIfScenarioList.size(); i++)
        {
            WhatIfScenarioComplexType whatIfScenarioComplexType =
                    whatIfScenarioList.get(i).getWhatIfScenario().getCastorObject();

            String whatIfScenarioName = whatIfScenarioComplexType.getName();

            // A scenario with a null or empty name is listed by its id instead.
            if (whatIfScenarioName == null || whatIfScenarioName.equalsIgnoreCase(""))
                whatIfScenarioName = whatIfScenarioComplexType.getId();
            scenarioComboBox.addItem(whatIfScenarioName);
        }
        scenarioComboBox.setEnabled(true);
        // Selecting index 0 fires the action listener, which leaves the Info button disabled.
        scenarioComboBox.setSelectedIndex(0);
    }

    /**
     * Set the workflow label.
     *
     * @param workflowDescriptor Workflow descriptor
     */
    public void setWorkflowDescriptor(WorkflowDescriptor workflowDescriptor)
    {
        if (workflowDescriptor != null)
        {
            String name = workflowDescriptor.getName();
            // A name that is blank after trimming, such as "  ", also falls back to the id.
            if (name == null || name.trim().length() < 1)
                name = workflowDescriptor.getId();
            workflowLabel.setText(name);
        }
        else
            workflowLabel.setText("");
    }

    /**
     * Get selected what-if scenario.
     *
     * @return Selected what-if scenario, null if None selected
     */
    public WhatIfScenarioDescriptor getSelectedScenario()
    {
        int selIndx = scenarioComboBox.getSelectedIndex();
        // Index 0 (None) or -1 (nothing selected) yields null; index 2 yields list element 1.
        if (selIndx > 0)
            return whatIfScenarioList.get(selIndx - 1); // first item is None
        else
            return null;
    }

    /**
     * Select a what-if scenario; null, or one not in the list, selects None.
     *
     * @param descriptor What-if scenario descriptor
     */
    public void setSelectedScenario(WhatIfScenarioDescriptor descriptor)
    {
        // With no items the panel was never filled, and index 0 would be out of range for an empty
        // combo box.
        if (scenarioComboBox.getItemCount() == 0)
            return;
        // indexOf gives -1 for a descriptor not in the list, so adding 1 selects None; a match at
        // position 3 selects combo index 4.
        int index = (descriptor == null || whatIfScenarioList == null) ? -1 : whatIfScenarioList.indexOf(descriptor);
        scenarioComboBox.setSelectedIndex(index + 1); // first item is None
    }

    /**
     * Set the forecast description.
     *
     * @param description Forecast description; null clears it
     */
    public void setForecastDescription(String description)
    {
        descriptionTextField.setText(description == null ? "" : description);
    }

    /**
     * Get the forecast description.
     *
     * @return Forecast description; null if no description
     */
    public String getForecastDescription()
    {
        // Surrounding whitespace is dropped, so a description of only spaces is returned as null.
        String desc = descriptionTextField.getText().trim();

        if (desc.length() < 1)
            return null;
        else
            return desc;
    }

    /**
     * Handle selection of a What-If scenario from the combo box.
     */
    private void scenarioComboBoxActionPerformed()
    {
        // Runs for user and programmatic selections alike, keeping the Info button in step with
        // the combo box.
        int selIndex = scenarioComboBox.getSelectedIndex();

        if (selIndex > 0)       // first item is None
            infoButton.setEnabled(true);
        else
            infoButton.setEnabled(false);
    }

}
