/*
 * Builds the Swing panel for a task run's general settings. It shows the workflow name in bold and
 * offers a what-if scenario combo box whose index 0 is always a "none" entry. It also has fields
 * for a free-text description and for ensemble member index ranges. Callers fill it through the
 * setters and read it back through the getters. setWhatIfScenarios must run before a scenario can
 * be selected or looked up, because its list turns the combo index back into a descriptor. The
 * info button is enabled only while a real scenario is selected, and it opens a dialog showing
 * that scenario's description.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.plugin.FewsInfoDialog;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.swing.SwingUtils;

import skt.swing.search.ComboFindAction;
import skt.swing.search.IncrementalSearchKeyListener;

/**
 * A component used to provide general information about a task run.
 *
 */
public class GeneralPanel extends JPanel {


	private JLabel workflowLabel = new JLabel();
	private JTextField descriptionTextField = new JTextField();
	private JComboBox scenarioComboBox = new JComboBox();
	private JButton infoButton = new JButton(PropertiesUtils.getLanguage().getString("general.info"));

	private final JLabel ensembleMemberIndexRangesLabel = new JLabel();
	private final JTextField ensembleMemberIndexRangesInput = new JTextField();

	/**
	 * Stays null until setWhatIfScenarios runs; getSelectedScenario walks it only for a combo
	 * index above 0, which exists only once this list has been supplied.
	 */
	ArrayList<WhatIfScenarioDescriptor> whatIfScenarioList = null;

	//-----------------------------------------------------------------------------------------------------------------

	public GeneralPanel() {
		init();
	}

	//-----------------------------------------------------------------------------------------------------------------

	private void init() {
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();


		// Column 0 fills the width and takes all extra space; the info button in column 1 later
		// gets weightx 0, so it keeps its preferred width.
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;

		constraints.gridx = 0;
		constraints.gridy = 0;
		add(new JLabel(PropertiesUtils.getLanguage().getString("general.workflow")), constraints);
		constraints.gridy = 1;
		add(workflowLabel, constraints);

		// A 3-pixel gap above the scenario heading, reset at once so the combo box sits right
		// under its label.
		constraints.insets = new Insets(3, 0, 0, 0);

		constraints.gridy = 2;
		add(new JLabel(PropertiesUtils.getLanguage().getString("general.whatifscenario")), constraints);

		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.gridy = 3;
		add(scenarioComboBox, constraints);

		constraints.gridy = 4;
		add(new JLabel(PropertiesUtils.getLanguage().getString("general.description")), constraints);
		constraints.gridy = 5;
		add(descriptionTextField, constraints);

		// A 10-pixel gap sets the ensemble ranges label apart from the description field above it.
		constraints.insets = new Insets(10, 0, 0, 0);
		constraints.gridy = 6;
		ensembleMemberIndexRangesLabel.setBounds(new Rectangle(0, 0, 0, 0));
		ensembleMemberIndexRangesLabel.setText(PropertiesUtils.getLanguage()
				.getString("general.ensembleMemberIndexRanges"));
		ensembleMemberIndexRangesLabel.setLabelFor(ensembleMemberIndexRangesInput);
		ensembleMemberIndexRangesLabel.setToolTipText(PropertiesUtils.getLanguage()
				.getString("general.ensembleMemberIndexRangesTooltip"));
		add(ensembleMemberIndexRangesLabel, constraints);
		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.gridy = 7;
		ensembleMemberIndexRangesInput.setBounds(new Rectangle(0, 0, 0, 0));
		add(ensembleMemberIndexRangesInput, constraints);

		// Puts the info button beside the scenario combo box on row 3; fill is still HORIZONTAL
		// from above.
		constraints.weightx = 0.0;
		constraints.gridx = 1;
		constraints.gridy=3;
		add(infoButton, constraints);
		// Stays disabled until scenarioComboBoxActionPerformed sees an index above 0.
		infoButton.setEnabled(false);
		infoButton.addActionListener(this::showWhatIfScenarioInfo);

		workflowLabel.setFont(workflowLabel.getFont().deriveFont(Font.BOLD));

		scenarioComboBox.setEnabled(false);
		scenarioComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));
		scenarioComboBox.addActionListener(this::scenarioComboBoxActionPerformed);
	}

	//-----------------------------------------------------------------------------------------------------------------

	public void setWhatIfScenarios(ArrayList<WhatIfScenarioDescriptor> whatIfScenarioList ) {
		this.whatIfScenarioList = whatIfScenarioList;
		// Scenarios with a null name get no entry, so combo indexes do not match list indexes. For
		// example, [A, null, B] gives the entries [none, A, B].
		scenarioComboBox.removeAllItems();
		scenarioComboBox.addItem(PropertiesUtils.getLanguage().getString("general.none"));
		for (int i=0; i<whatIfScenarioList.size(); i++) {
			String name = whatIfScenarioList.get(i).getName();
			if (name != null) {
				scenarioComboBox.addItem(name);
			}
		}
		// With an empty list, only "none" would be offered, so the combo box stays disabled.
		if(whatIfScenarioList.isEmpty()){
			scenarioComboBox.setEnabled(false);
		}else{
			scenarioComboBox.setEnabled(true);
		}
		scenarioComboBox.setSelectedIndex(0);
	}

	//-----------------------------------------------------------------------------------------------------------------

	public void setWorkflowDescriptor(WorkflowDescriptor descriptor) {
		if (descriptor != null) {
			String name = descriptor.getName();
			// A null, empty or whitespace-only name falls back to the workflow id.
			if (name == null || name.trim().length() < 1)
				name = descriptor.getId();
			workflowLabel.setText(name);
		} else {
			workflowLabel.setText("");
		}
	}

	//-----------------------------------------------------------------------------------------------------------------

	public WhatIfScenarioDescriptor getSelectedScenario() {
		int selectedIndex = scenarioComboBox.getSelectedIndex();
		// Index -1 (no selection) and index 0 ("none") both return null. Worked example: for the
		// list [A, null, B], combo index 2 makes A take remaining to 1; null is skipped; B takes
		// it to 0 and is returned.
		if (selectedIndex > 0) {
			// Index 0 is the "none" entry, and scenarios with a null name have no combo entry, so
			// the selected index counts only the named scenarios.
			int remaining = selectedIndex;
			for (WhatIfScenarioDescriptor scenario : whatIfScenarioList) {
				if (scenario.getName() != null && --remaining == 0)
					return scenario;
			}
		}
		return null;
	}

	/**
	 * Surrounding whitespace is trimmed, and a blank result is returned as null rather than "".
	 */
	public String getForecastDescription() {
		String s = descriptionTextField.getText().trim();
		if (s.length() < 1)
			return null;
		return s;
	}

	private void scenarioComboBoxActionPerformed(ActionEvent event) {
		// Only an actual scenario entry has a description to show.
		if (this.scenarioComboBox.getSelectedIndex() > 0) {
			infoButton.setEnabled(true);
		} else {
			infoButton.setEnabled(false);
		}
	}

	public void setSelectedScenario(WhatIfScenarioDescriptor descriptor) {
		// Matched by identity with the NONE constant. Any other descriptor is selected through the
		// combo entry equal to its name.
		if (descriptor == WhatIfScenarioDescriptor.NONE) {
			scenarioComboBox.setSelectedIndex(0);
		} else {
			scenarioComboBox.setSelectedItem(descriptor.getName());
		}
	}

	public void setForecastDescription(String s) {
		descriptionTextField.setText(s);
	}

	public void setEnsembleMemberIndexRangesInput(String s) {
		ensembleMemberIndexRangesInput.setText(s);
	}

	public void makeForecastDescriptionTextSelected() {
		descriptionTextField.requestFocusInWindow();
		descriptionTextField.selectAll();
	}

	/**
	 * Splits the text on commas; each part is a single number or "start-end". Each part is passed
	 * to the consumer in order, so "1-3,5" gives create(1,3) and then create(5). Spaces or a
	 * leading minus ("-1" splits into "" and "1") make parseInt throw. Any exception, including
	 * one from the consumer, shows an error dialog and returns false. Ranges already passed to the
	 * consumer are not withdrawn.
	 */
	public boolean collectEnsembleMemberIndexRanges(Consumer<IntRange,Error> consumer) {
		try {
			final String text = ensembleMemberIndexRangesInput.getText();
			// Empty input is acceptable
			if(text == null || text.isEmpty())
				return true;
			final String[] strings = text.split(",");
			for (String string : strings) {
				final String[] strings1 = string.split("-");
				// "1-2-3" splits into three parts and is rejected here.
				if(strings1.length > 2)
					throw new FewsException(PropertiesUtils.getLanguage().getString("general.invalidEnsemble"));
				int start = Integer.parseInt(strings1[0]);
				if (strings1.length == 1) {
					consumer.accept(IntRange.create(start));
				} else {
					int end = Integer.parseInt(strings1[1]);
					consumer.accept(IntRange.create(start, end));
				}
			}
			return true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this,
					PropertiesUtils.getLanguage().getString("general.invalidEnsemble"),
					"Error",
				  	JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	private void showWhatIfScenarioInfo(ActionEvent event) {
		// Check that we really have a selected scenario
		WhatIfScenarioDescriptor selectedScenario = getSelectedScenario();
		// The info button is enabled only for a combo index above 0, which maps to a named
		// scenario.
		assert selectedScenario != null;
		FewsInfoDialog dialog = new FewsInfoDialog(WindowUtils.getParentFrame(this),
				selectedScenario.getName(),
		true);
		dialog.setTextFont(SwingUtils.getScaledFont(new Font("Helvetica", Font.PLAIN, 10)));
		// A null or blank description shows the fixed fallback text instead.
		String s = TextUtils.trimToNull(selectedScenario.getDescription());
		dialog.setInfoText(s != null ? s : "No info available");
		dialog.showDialog();
	}
}
