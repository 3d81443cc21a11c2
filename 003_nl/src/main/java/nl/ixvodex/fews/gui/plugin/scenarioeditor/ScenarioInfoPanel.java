/*
 * Shows the workflow reference, an editable name and an editable description for one scenario, and
 * writes the user's edits back into the WhatIfScenarioDataSet held by the current ScenarioInfo.
 * Document listeners on both text fields call the two handlers, which store a changed value, mark
 * the data set changed and tell the owning dialog so it can refresh its status. setScenario loads
 * the values through setScenarioInfo, which raises the initializing flag so that loading text does
 * not count as an edit. Fields are enabled only for non-persistent data sets.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ScenarioInfo;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;

public final class ScenarioInfoPanel extends JPanel {
	private final ScenarioEditorDialog scenarioEditorDialog;
	private final JTextArea descriptionTextArea = new JTextArea();
	private final JTextField scenarioNameValue = new JTextField();
	private final JLabel workflowValueLabel = new JLabel();
	/**
	 * Starts true and stays true until the first setScenario call, so description events are
	 * ignored before any scenario is shown.
	 */
	private boolean initializing = true;
	/**
	 * The scenario whose data set receives edits; null until setScenario is called, and both
	 * handlers read it.
	 */
	private ScenarioInfo scenarioInfo = null;

	public ScenarioInfoPanel(final ScenarioEditorDialog scenarioEditorDialog) {
		this.scenarioEditorDialog = scenarioEditorDialog;
		
		JLabel jLabel3 = new JLabel();
		JLabel jLabel1 = new JLabel();
		JLabel jLabel2 = new JLabel();
		final JScrollPane jScrollPane1 = new JScrollPane();
		Messages messages = ScenarioEditorDialog.MESSAGES;

		setBorder(BorderFactory.createTitledBorder(messages.getString("ScenarioEditorDialog.titles.ScenarioInfo")));

		jLabel3.setText(messages.getString("ScenarioEditorDialog.titles.WorkFlow"));
		workflowValueLabel.setText("<html><i>no reference</i></html>");
		jLabel1.setText(messages.getString("ScenarioEditorDialog.titles.Name"));
		scenarioNameValue.setText("<html><i>no name</i></html>");
		jLabel2.setText(messages.getString("ScenarioEditorDialog.titles.Description"));

		descriptionTextArea.setColumns(20);
		descriptionTextArea.setLineWrap(true);
		descriptionTextArea.setRows(2);
		descriptionTextArea.setWrapStyleWord(true);
		jScrollPane1.setViewportView(descriptionTextArea);

		SpringLayout l = new SpringLayout();
		JPanel jPanel1 = new JPanel();
		jPanel1.setLayout(l);

		int sep = 15;
		int vsep = 5;

		// The value column starts 100 px from the panel's left edge, and the name field and
		// description scroll pane align their west edges to it, so all three values share one
		// column.
		l.putConstraint(SpringLayout.WEST, workflowValueLabel, 100, SpringLayout.WEST, jPanel1);
		l.putConstraint(SpringLayout.WEST, scenarioNameValue, 0, SpringLayout.WEST, workflowValueLabel);
		l.putConstraint(SpringLayout.WEST, jScrollPane1, 0, SpringLayout.WEST, workflowValueLabel);

		// Labels are right-aligned against the value column: each label's east edge sits 15 px
		// left of its value component's west edge.
		l.putConstraint(SpringLayout.EAST, jLabel3, -sep, SpringLayout.WEST, workflowValueLabel);
		l.putConstraint(SpringLayout.EAST, jLabel1, -sep, SpringLayout.WEST, scenarioNameValue);
		l.putConstraint(SpringLayout.EAST, jLabel2, -sep, SpringLayout.WEST, jScrollPane1);

		// Rows stack downwards. The first row is 5 px below the panel top, each later row is 5 px
		// below the previous value component's south edge, and each label shares its north edge
		// with its value.
		l.putConstraint(SpringLayout.NORTH, jLabel3, vsep, SpringLayout.NORTH, jPanel1);
		l.putConstraint(SpringLayout.NORTH, workflowValueLabel, 0, SpringLayout.NORTH, jLabel3);

		l.putConstraint(SpringLayout.NORTH, jLabel1, vsep, SpringLayout.SOUTH, workflowValueLabel);
		l.putConstraint(SpringLayout.NORTH, scenarioNameValue, 0, SpringLayout.NORTH, jLabel1);

		l.putConstraint(SpringLayout.NORTH, jLabel2, vsep, SpringLayout.SOUTH, scenarioNameValue);
		l.putConstraint(SpringLayout.NORTH, jScrollPane1, 0, SpringLayout.NORTH, jLabel2);

		// A negative offset keeps the scroll pane's south and east edges 25 px inside the panel's
		// edges.
		l.putConstraint(SpringLayout.SOUTH, jScrollPane1, -25, SpringLayout.SOUTH, jPanel1);
		l.putConstraint(SpringLayout.EAST, jScrollPane1, -25, SpringLayout.EAST, jPanel1);

		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, jPanel1);

		jPanel1.add(jLabel3);
		jPanel1.add(jLabel1);
		jPanel1.add(jLabel2);
		jPanel1.add(workflowValueLabel);
		jPanel1.add(scenarioNameValue);
		jPanel1.add(jScrollPane1);

		//enable dynamic updating
		DocumentListener dpl = new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				handleDescriptionChange();
			}

			public void insertUpdate(DocumentEvent e) {
				handleDescriptionChange();
			}

			public void removeUpdate(DocumentEvent e) {
				handleDescriptionChange();
			}
		};
		descriptionTextArea.getDocument().addDocumentListener(dpl);

		DocumentListener dplName = new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				handleNameChange();
			}

			public void insertUpdate(DocumentEvent e) {
				handleNameChange();
			}

			public void removeUpdate(DocumentEvent e) {
				handleNameChange();
			}
		};
		scenarioNameValue.getDocument().addDocumentListener(dplName);
	}

	/**
	 * Writes only when the text differs from the stored description, so an event carrying
	 * unchanged text does not mark the data set changed or notify the dialog.
	 */
	private void handleDescriptionChange() {
		if (initializing) return;

		WhatIfScenarioDataSet scenario = scenarioInfo.getWhatIfScenarioDataSet();
		String newDescription = descriptionTextArea.getText();
		String oldDescription = scenario.getDescription();
		if ((newDescription != null && !newDescription.equals(oldDescription)) || (newDescription == null && oldDescription != null)) {
			scenario.setDescription(newDescription);
			scenario.setChanged();
			scenarioEditorDialog.handleWhatIfScenarioDataSetsStatusChange();
		}
	}

	/**
	 * A blank or whitespace-only name is never stored. For example, deleting "Ab" one character at
	 * a time stores "A" and then keeps "A" once the field is empty. Unlike the description
	 * handler, this one reads scenarioInfo before checking the flag.
	 */
	private void handleNameChange() {
		WhatIfScenarioDataSet scenario = scenarioInfo.getWhatIfScenarioDataSet();
		String newName = scenarioNameValue.getText();
		String oldName = scenario.getName();

		if (!initializing) {
			if ((newName != null && !newName.trim().isEmpty() && !newName.equals(oldName)) || (newName == null && oldName != null)) {
				scenario.setName(newName);
				scenario.setChanged();
				scenarioEditorDialog.handleWhatIfScenarioDataSetsStatusChange();
			}
		}
	}

	/**
	 * The flag is raised before the setText calls so the listener events they fire are ignored,
	 * and it must be lowered at the end or later user edits would be dropped. scenarioName must be
	 * non-null because its length sets the field's column count.
	 */
	private void setScenarioInfo(final String workFlowId, final String scenarioName, final String description) {
		initializing = true;
		workflowValueLabel.setText(workFlowId);
		scenarioNameValue.setColumns(scenarioName.length());
		scenarioNameValue.setText(scenarioName);


		// Revalidating the parent lets the SpringLayout recompute positions with the name field's
		// new preferred width.
		JComponent c = (JComponent) scenarioNameValue.getParent();
		c.revalidate();
		c.repaint();

		descriptionTextArea.setText(description);

		initializing = false;
	}

	/**
	 * Toggles description editability along with the panel's enabled state; the name field is not
	 * changed here.
	 */
	public void setEnabled(boolean newValue) {
		descriptionTextArea.setEditable(newValue);
		super.setEnabled(newValue);
	}

	/**
	 * The workflow text is the template info's toString. After loading, both text components are
	 * enabled only when the data set is not persistent, so persistent scenarios are shown
	 * read-only.
	 */
	public void setScenario(final ScenarioInfo scenarioInfo) {
		this.scenarioInfo = scenarioInfo;

		String workFlowId = scenarioInfo.getTemplateInfo().toString();
		WhatIfScenarioDataSet scenario = scenarioInfo.getWhatIfScenarioDataSet();
		String scenarioName = scenario.getName();
		String description = scenario.getDescription();

		setScenarioInfo(workFlowId, scenarioName, description);
		boolean editable = !scenario.isPersistent();
		descriptionTextArea.setEnabled(editable);
		scenarioNameValue.setEnabled(editable);
	}

}
