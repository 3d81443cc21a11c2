/*
 * Edits the general properties of a task run: it shows the workflow name and offers a what-if
 * scenario choice, a description and an ensemble member index ranges field. setWhatIfScenarios
 * fills the combo with a leading "none" entry followed by the named scenarios, and keeps a
 * parallel list so that combo index i maps to list index i-1. getSelectedScenario and the info
 * button rely on that offset. Empty description text is returned as null.
 * collectEnsembleMemberIndexRanges parses the ranges field into IntRange values for a consumer and
 * reports bad input in a dialog.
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
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SwingUtils;

import skt.swing.search.ComboFindAction;
import skt.swing.search.IncrementalSearchKeyListener;

public class GeneralPanel extends JPanel {

	private final JLabel workflowLabel = new JLabel();
	private final JTextField descriptionTextField = new JTextField();
	private final JComboBox<String> scenarioComboBox = new JComboBox<>();
	private final JButton infoButton = MnemonicUtils.createButton(Messages.get("general.info"));
	private final JLabel ensembleMemberIndexRangesLabel = new JLabel();
	private final JTextField ensembleMemberIndexRangesInput = new JTextField();

	/**
	 * Holds only the scenarios that have a non-null name, in combo order shifted by one. It stays
	 * null until setWhatIfScenarios is called.
	 */
	private ArrayList<WhatIfScenarioDescriptor> whatIfScenarioList = null;

	GeneralPanel() {
		init();
	}

	private void init() {
		// The single GridBagConstraints object is reused for every component, so each change to
		// insets or weight applies to all later adds until it is reset.
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridx = 0;
		c.gridy = 0;
		add(MnemonicUtils.createLabel(Messages.get("general.workflow")), c);
		c.gridy = 1;
		add(workflowLabel, c);
		c.insets = new Insets(3, 0, 0, 0);
		c.gridy = 2;
		add(MnemonicUtils.createLabel(Messages.get("general.whatifscenario")), c);
		c.insets = new Insets(0, 0, 0, 0);
		c.gridy = 3;
		add(scenarioComboBox, c);
		c.gridy = 4;
		add(MnemonicUtils.createLabel(Messages.get("general.description")), c);
		c.gridy = 5;
		add(descriptionTextField, c);

		// Puts 10 pixels above the ensemble label to separate it from the description field.
		c.insets = new Insets(10, 0, 0, 0);
		c.gridy = 6;
		ensembleMemberIndexRangesLabel.setBounds(new Rectangle(0, 0, 0, 0));
		MnemonicUtils.setTextAndMnemonic(ensembleMemberIndexRangesLabel, Messages.get("general.ensembleMemberIndexRanges"));
		ensembleMemberIndexRangesLabel.setLabelFor(ensembleMemberIndexRangesInput);
		ensembleMemberIndexRangesLabel.setToolTipText(Messages.get("general.ensembleMemberIndexRangesTooltip"));
		add(ensembleMemberIndexRangesLabel, c);
		c.insets = new Insets(0, 0, 0, 0);
		c.gridy = 7;
		ensembleMemberIndexRangesInput.setBounds(new Rectangle(0, 0, 0, 0));
		add(ensembleMemberIndexRangesInput, c);

		// With weightx 0 in column 1, the info button keeps its own width and column 0 takes the
		// extra space.
		c.weightx = 0;
		c.gridx = 1;
		c.gridy = 3;
		add(infoButton, c);

		// The combo is enabled once a non-empty list is set; the info button is enabled by the
		// combo listener only when a real scenario (index above 0) is chosen.
		infoButton.setEnabled(false);
		infoButton.addActionListener(this::showWhatIfScenarioInfo);
		workflowLabel.setFont(workflowLabel.getFont().deriveFont(Font.BOLD));
		scenarioComboBox.setEnabled(false);
		scenarioComboBox.addKeyListener(new IncrementalSearchKeyListener(new ComboFindAction(true)));
		scenarioComboBox.addActionListener(this::scenarioComboBoxActionPerformed);
	}

	public void setWhatIfScenarios(ArrayList<WhatIfScenarioDescriptor> list) {
		Arguments.require.notNull(list);
		// Each call replaces the previous list and the combo contents.
		whatIfScenarioList = new ArrayList<>(list.size());
		scenarioComboBox.removeAllItems();
		scenarioComboBox.addItem(Messages.get("general.none"));
		for (int i = 0; i < list.size(); i++) {
			final String whatIfScenName = list.get(i).getName();
			// Scenarios with a null name are skipped in both the list and the combo, which keeps
			// their indices aligned.
			if (whatIfScenName != null) {
				whatIfScenarioList.add(list.get(i));
				scenarioComboBox.addItem(whatIfScenName);
			}
		}
		// Enabling depends on the input list, so a list holding only unnamed scenarios still
		// enables a combo whose only entry is "none".
		scenarioComboBox.setEnabled(!list.isEmpty());
		scenarioComboBox.setSelectedIndex(0);
	}

	public void setWorkflowDescriptor(WorkflowDescriptor descriptor) {
		if (descriptor != null) {
			String descr = descriptor.getName();
			if (descr == null || descr.trim().length() < 1)
				descr = descriptor.getId();
			workflowLabel.setText(descr);
		}else
			workflowLabel.setText("");
	}

	public WhatIfScenarioDescriptor getSelectedScenario() {
		int selectedIndex = scenarioComboBox.getSelectedIndex();
		// Index 0 is "none" and -1 means no selection, so both return null; index 2 returns list
		// element 1.
		if (selectedIndex > 0)
			return whatIfScenarioList.get(selectedIndex-1);
		else
			return null;
	}

	public String getForecastDescription() {
		// A blank description is returned as null, so callers can tell that none was given.
		String text= descriptionTextField.getText().trim();
		if( text.length()<1)
			return null;
		else
			return text;
	}

	private void scenarioComboBoxActionPerformed(ActionEvent actionEvent) {
		int selectedIndex = scenarioComboBox.getSelectedIndex();
		infoButton.setEnabled(selectedIndex > 0);
	}

	public void setSelectedScenario(WhatIfScenarioDescriptor descriptor) {
		// Other scenarios are matched by name; a name that is not in the combo leaves the current
		// selection as it is.
		if (descriptor == WhatIfScenarioDescriptor.NONE)
			scenarioComboBox.setSelectedIndex(0);
		else
			scenarioComboBox.setSelectedItem(descriptor.getName());
	}

	public void setForecastDescription(String description) {
		descriptionTextField.setText(description);
	}

	public void setEnsembleMemberIndexRangesInput(String domain) {
		ensembleMemberIndexRangesInput.setText(domain);
	}

	public void makeForecastDescriptionTextSelected() {
		descriptionTextField.requestFocusInWindow();
		descriptionTextField.selectAll();
	}

	/**
	 * Reads a comma-separated list in which each item is one index or start-end; for example
	 * "0-4,7" passes create(0,4) and then create(7). Empty input returns true with nothing
	 * collected. A parse error or an item with more than one dash shows the error dialog and
	 * returns false; ranges accepted before the error have already reached the consumer.
	 */
	boolean collectEnsembleMemberIndexRanges(Consumer<IntRange, Error> domain) {
		try {
			String input = ensembleMemberIndexRangesInput.getText();
			if (input == null || input.isEmpty())
				return true;
			for (String rangeText : input.split(",")) {
				// Text is not trimmed, so "0, 4" fails to parse, and a leading minus gives an
				// empty first part that also fails.
				String[] parts = rangeText.split("-");
				if (parts.length > 2)
					throw new FewsException(Messages.get("general.invalidEnsemble"));
				int start = Integer.parseInt(parts[0]);
				if (parts.length == 1)
					domain.accept(IntRange.create(start));
				else
					domain.accept(IntRange.create(start, Integer.parseInt(parts[1])));
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, Messages.get("general.invalidEnsemble"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	private void showWhatIfScenarioInfo(ActionEvent e) {
		WhatIfScenarioDescriptor whatifDescriptor = getSelectedScenario();
		// The info button is only enabled while the combo index is above 0, so a scenario is
		// selected here.
		assert whatifDescriptor != null;
		FewsInfoDialog d = new FewsInfoDialog(WindowUtils.getParentFrame(this), whatifDescriptor.getName(), true);
		d.setTextFont(SwingUtils.getScaledFont(new Font("Helvetica", Font.PLAIN, 10)));
		// A null or blank description shows the fallback text.
		String info = TextUtils.trimToNull(whatifDescriptor.getDescription());
		d.setInfoText(info != null ? info : "No info available");
		d.showDialog();
	}
}
