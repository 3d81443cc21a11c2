/*
 * Dialog that shows one grid row per scenario in a ScenarioDataSet: the scenario label, then a
 * label for each variable followed by numeric fields for its values. It also records whether the
 * user chose Run. initialize must be called before setUpdatedValues; it creates the fields in
 * scenario, variable, value order, and setUpdatedValues walks the same order to write edited
 * numbers back into the data set. Run and Cancel both close the dialog, and runScenario reports
 * which one was used.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.system.plugin.scenario.ScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTransformationDataSet;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.NumberField;

public class ScenariosDialog extends FewsDialog {

	/**
	 * These two bounds are given to every NumberField the dialog creates.
	 */
	private static float maxFloatNumber = 9999f;

	private static float minFloatNumber = -9999f;

	JPanel contentPanel = new JPanel(new BorderLayout());

	/**
	 * The scenario label spans this many grid columns, and variable labels start at this column.
	 */
	private static int LABELWIDTH = 5;

	/**
	 * One field per value, stored flat in traversal order; it stays null until initialize runs.
	 */
	NumberField[] field = null;

	private ScenarioDataSet scenarioDataSet = null;

	JToolBar toolBar;

	/**
	 * Set to true only by the Run button; initialize resets it.
	 */
	private boolean run = false;

	public ScenariosDialog(Window window, String title, boolean modal) {
		// The window must be a JFrame, because the cast throws ClassCastException for any other
		// Window.
		super((JFrame) window, title, modal);
		try {
			jbInit();
			pack();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// The dialog is centred on its owner only when a top window exists.
		if (WindowUtils.findTopWindow() != null) {
			WindowUtils.centerToOwner(this);
		}
	}

	/**
	 * Sets a minimum of 725 by 725 pixels and a size equal to the full screen before validation.
	 */
	public JComponent getGUI() {
		// size of screen
		contentPanel.setMinimumSize(new Dimension(725, 725));
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		contentPanel.setSize(dim.width, dim.height);
		contentPanel.validate();
		return contentPanel;
	}

	public JComponent getStatusBar() {
		return null;
	}

	public ActionListener createHelpTopicListener() {
		return FewsGuiUtil.createHelpTopicListener(this,
				29, "Scenario Editor");
	}

	public JToolBar getCommandRow() {
		return toolBar;
	}

	public JButton getDefaultButton() {
		return null;
	}

	private void jbInit() {
		jbInitToolbar();
	}
	
	
	private void jbInitToolbar () 
	{				
		// Create cancel button
		JButton cancelButton = new JButton();
		cancelButton.setText("Cancel");
		cancelButton.setMnemonic('C');
		cancelButton.setBounds(new Rectangle(370, 506, 168, 23));
		cancelButton.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {				
				cancelButtonActionPerformed();
			}
		});
		
		// Create run button
		JButton runButton = new JButton();
		runButton.setText("Run Scenarios");
		runButton.setMnemonic('R');
		runButton.setBounds(new Rectangle(370, 506, 168, 23));
		runButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runButtonActionPerformed();
			}
		});
		
		// Create save button
		JButton saveDefaultButton = new JButton();
		saveDefaultButton.setText("Save as Default");
		saveDefaultButton.setMnemonic('S');
		saveDefaultButton.setBounds(new Rectangle(370, 506, 168, 23));
		saveDefaultButton.setEnabled(false);
		
		// note use of FewsDialogs method of creating a toolbar, plus the auto help button.
		List buttons = new ArrayList();
		buttons.add(runButton);
		buttons.add(cancelButton);
		buttons.add(super.getHelpButton());
		toolBar = super.getCommandRow(buttons);
		toolBar.setFloatable(false);	
	}
		
	private void cancelButtonActionPerformed() 
	{
		closeDialog();
	}
	
	private void runButtonActionPerformed() {
		run = true;
		closeDialog();
	}
	
	public boolean runScenario() {
		return run;
	}
	
	public void initialize(long time, ScenarioDataSet scenarioDataSet,
			File defaultFile) {
		// Clearing the flag keeps a reused dialog from reporting a Run from an earlier session.
		run = false;
		if (scenarioDataSet == null)
			throw new IllegalArgumentException("no scenarios defined");
		this.scenarioDataSet = scenarioDataSet;
		if (defaultFile.exists()) {
		}
		// read the name of the scenarios from the config
		JPanel panel = new JPanel();
		
		int scenarios = scenarioDataSet.size();
		// determine the number of values
		int valuesize = 0;
		// This first pass only counts values to size the field array: two scenarios whose
		// variables hold 2 and 3 values give 5 fields.
		for (int i1 = 0; i1 < scenarios; i1++) {
			String current = scenarioDataSet.getScenarioName(i1);
			ArrayList currentVariablesList = scenarioDataSet
					.getScenario(current);
			for (int i2 = 0; i2 < currentVariablesList.size(); i2++) {
				WhatIfScenarioTransformationDataSet tableVariable = ((WhatIfScenarioTransformationDataSet) currentVariablesList
						.get(i2));
				for (int i3 = 0; i3 < tableVariable.getValueCount(); i3++) {
					valuesize++;
				}
			}
		}

		panel.setLayout(new GridBagLayout());
		panel.setMinimumSize(new Dimension(725, 350));
		GridBagConstraints p_Constraints = new GridBagConstraints();

		p_Constraints.fill = GridBagConstraints.HORIZONTAL;
		p_Constraints.ipadx = 3;
		p_Constraints.ipady = 3;
		p_Constraints.weightx = 1.0;
		p_Constraints.weighty = 1.0;
		p_Constraints.gridheight = 1;
		p_Constraints.gridy = 0;
		p_Constraints.insets = new Insets(5, 5, 5, 5);
		/**
		 * fill the panel
		 */
		field = new NumberField[valuesize];
		int totalCount = 0;
		// Each scenario starts a new row with its label at column 0. gridx is then set to
		// LABELWIDTH - 1, so the first increment places the first variable label at column 5. Each
		// value takes the next column: a variable with two values has its label at 5 and fields at
		// 6 and 7, and the next variable label goes to 8.
		for (int i1 = 0; i1 < scenarios; i1++) {
			String current = scenarioDataSet.getScenarioName(i1);
			p_Constraints.gridx = 0;
			p_Constraints.gridy++;
			p_Constraints.gridwidth = LABELWIDTH;
			panel.add(new JLabel(current), p_Constraints);
			p_Constraints.gridx = LABELWIDTH - 1;
			p_Constraints.gridwidth = 1;
			ArrayList currentVariablesList = scenarioDataSet
					.getScenario(current);
			for (int i2 = 0; i2 < currentVariablesList.size(); i2++) {
				WhatIfScenarioTransformationDataSet tableVariable = ((WhatIfScenarioTransformationDataSet) currentVariablesList
						.get(i2));
				p_Constraints.gridx++;
				panel.add(new JLabel(tableVariable.getVariable()), p_Constraints);
				for (int i3 = 0; i3 < tableVariable.getValueCount(); i3++) {
					p_Constraints.gridx++;
					field[totalCount] = new NumberField(tableVariable
							.getValue(i3), minFloatNumber,
							maxFloatNumber, 0.01);
					panel.add(field[totalCount], p_Constraints);
					totalCount++;
				}
			}
		}
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(panel, BorderLayout.CENTER);
	}

		
	public void initialize(long time, ScenarioDataSet scenarioDataSet,
			String defaultFilePath) {
		initialize(time, scenarioDataSet, new File(defaultFilePath));
	}

	/**
	 * Copies each field's number into its value slot by replaying initialize's scenario, variable,
	 * value order with one running counter. The data set's structure must be unchanged since
	 * initialize, or the counter and the fields no longer line up.
	 */
	public void setUpdatedValues() {
		int totalCount = 0;
		int scenarios = scenarioDataSet.size();
		for (int i1 = 0; i1 < scenarios; i1++) {
			String current = scenarioDataSet.getScenarioName(i1);
			ArrayList currentVariablesList = scenarioDataSet
					.getScenario(current);
			for (int i2 = 0; i2 < currentVariablesList.size(); i2++) {
				WhatIfScenarioTransformationDataSet tableVariable = ((WhatIfScenarioTransformationDataSet) currentVariablesList
						.get(i2));
				for (int i3 = 0; i3 < tableVariable.getValueCount(); i3++) {
					tableVariable.setValue(i3, new Double(
							field[totalCount].getDoubleNumber()));
					totalCount++;
				}
			}
		}
	}
}
