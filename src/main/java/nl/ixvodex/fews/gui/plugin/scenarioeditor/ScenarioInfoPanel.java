package nl.ixvodex.fews.gui.plugin.scenarioeditor;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ScenarioInfo;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Panel with workflow name, scenario name and scenario description
 */
public class ScenarioInfoPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	// The controller object for this dialog
	private ScenarioEditorDialog seController;

	//Flag to determine if this object is being initialised, therefore the caret positions etc don't set change listeners firing when they are
	//showing their initial values.
	private boolean initializing = true;

	// The scenario that this panel represents
	private ScenarioInfo scenarioInfo;

	private JLabel descriptionLabel;
	private JScrollPane descriptionScrollPane;
	private JTextArea descriptionTextArea;
	private JLabel scenarioNameLabel;
	private JTextField scenarioNameValue;
	private JLabel workFlowLabel;
	private JLabel workFlowValueLabel;

	/**
	 * Toggles the editability of the description area along with the enabled state of the panel
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Only the description follows the enabled state; the name field's state is set by
		// setPersistent alone.
		descriptionTextArea.setEditable(enabled);
		super.setEnabled(enabled);
	}

	/**
	 * Creates new form ScenarioInfoPanel
	 */
	public ScenarioInfoPanel() {
		this(null);
	}

	public ScenarioInfoPanel(ScenarioEditorDialog scenarioEditor) {
		seController = scenarioEditor;
		initComponents();

		// Listen for when we type into the description field
		DocumentListener documentListener = new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				handleDescriptionChange();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				handleDescriptionChange();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				handleDescriptionChange();
			}
		};

		// Registered only after initComponents has set the placeholder texts, so those never reach
		// a handler. The handlers read scenarioInfo before they test initializing, so no document
		// change may happen before the first setScenario.
		descriptionTextArea.getDocument().addDocumentListener(documentListener);


		// Listen for when we type into the name field
		DocumentListener documentListenerName = new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				handleNameChange();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				handleNameChange();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				handleNameChange();
			}
		};

		scenarioNameValue.getDocument().addDocumentListener(documentListenerName);

	}



	/**
	 * Performs an update when the description is changed by the user. This informs the class controller
	 * so that it can keep track of which scenarios have changed state etc.
	 */
	private void handleDescriptionChange() {
		WhatIfScenarioDataSet thisScenDataSet = scenarioInfo.getWhatIfScenarioDataSet();
		String text = descriptionTextArea.getText();
		String description = thisScenDataSet.getDescription();

		// Setting text on a text component replaces the document as a removal followed by an
		// insertion, and each step fires an event. Without the initializing check, the removal
		// inside setScenarioInfo would see an empty text that differs from the stored description.
		// It would then write that text into the dataset and mark it changed. Attribute-only
		// changedUpdate events leave the text equal and do nothing.
		if ((!initializing) && ((text != null && !text.equals(description)) || (text == null && description != null))) {
			//Changed! Update the dataset
			thisScenDataSet.setDescription(text);
			//Set changed only applies to this dataset
			thisScenDataSet.setChanged();
			//Update in other dialog needs to relate to all datasets, not just this one
			seController.handleWhatIfScenarioDataSetsStatusChange();
		}
	}


	/**
	 * Performs an update when the name is changed by the user. This informs the class controller
	 * so that it can keep track of which scenarios have changed state etc.
	 */
	private void handleNameChange() {
		WhatIfScenarioDataSet thisScenDataSet = scenarioInfo.getWhatIfScenarioDataSet();
		String text = scenarioNameValue.getText();
		String name = thisScenDataSet.getName();

		// Same rule as for the description: an edit counts only outside setScenarioInfo and only
		// when the text differs, with null on either side compared safely. Each accepted keystroke
		// writes the whole field text to the dataset and notifies the controller.
		if ((!initializing) && ((text != null && !text.equals(name)) || (text == null && name != null))) {
			//Changed! Update the dataset
			thisScenDataSet.setName(text);
			//Set changed only applies to this dataset
			thisScenDataSet.setChanged();
			//Update in other dialog needs to relate to all datasets, not just this one
			seController.handleWhatIfScenarioDataSetsStatusChange();
		}
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	//GEN-BEGIN:initComponents
	private void initComponents() {
		workFlowLabel = new JLabel();
		workFlowValueLabel = new JLabel();
		scenarioNameLabel = new JLabel();
		scenarioNameValue = new JTextField();
		descriptionLabel = new JLabel();
		descriptionScrollPane = new JScrollPane();
		descriptionTextArea = new JTextArea();

		setBorder(BorderFactory.createTitledBorder(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.ScenarioInfo")));
		workFlowLabel.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.WorkFlow"));  // NOI18N

		workFlowValueLabel.setText("<html><i>no reference</i></html>"); // NOI18N

		scenarioNameLabel.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Name"));

		scenarioNameValue.setText("<html><i>no name</i></html>");  // NOI18N

		descriptionLabel.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Description"));

		descriptionTextArea.setColumns(20);
		descriptionTextArea.setLineWrap(true);
		descriptionTextArea.setRows(2);
		descriptionTextArea.setWrapStyleWord(true);
		descriptionScrollPane.setViewportView(descriptionTextArea);


		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// Only the description scroll pane grows with the panel width (preferred 358); the name
		// field stays at its preferred size.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(GroupLayout.TRAILING, workFlowLabel)
								.add(GroupLayout.TRAILING, scenarioNameLabel)
								.add(GroupLayout.TRAILING, descriptionLabel))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(layout.createParallelGroup(GroupLayout.LEADING)
										.add(workFlowValueLabel)
										.add(scenarioNameValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(descriptionScrollPane, GroupLayout.DEFAULT_SIZE, 358, Short.MAX_VALUE))
										.addContainerGap()));
		// The single-line rows align on baseline; the description row aligns on top because its
		// label faces a multi-line scroll pane.
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.add(layout.createParallelGroup(GroupLayout.BASELINE)
								.add(workFlowLabel)
								.add(workFlowValueLabel))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(layout.createParallelGroup(GroupLayout.BASELINE)
										.add(scenarioNameLabel)
										.add(scenarioNameValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(layout.createParallelGroup(GroupLayout.LEADING)
												.add(descriptionLabel)
												.add(descriptionScrollPane, GroupLayout.DEFAULT_SIZE, 227, Short.MAX_VALUE))
												.addContainerGap()));
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Method to prevent editing if in persistent (non-editable) mode.  
	 * 
	 * @param b indicates if the dialog is in "persistent" mode (i.e. non-editable)
	 */
	private void setPersistent(boolean b) {
		// Disabling also takes the fields out of focus, unlike the setEditable used by setEnabled,
		// so the user cannot raise document events here.
		descriptionTextArea.setEnabled(! b);
		scenarioNameValue.setEnabled(! b);
	}


	/**
	 * Sets the name, scenario and description values
	 * 
	 * @param workflowReference	the workflow name
	 * @param scenarioName	the name of the scenario
	 * @param scenarioDescription	the description of the scenario
	 */
	private void setScenarioInfo(String workflowReference, String scenarioName, String scenarioDescription) {
		// Suppresses the handlers while the fields are filled from code, so loading a scenario
		// does not mark its dataset changed. The flag is cleared afterwards so that later typing
		// counts as a user edit.
		initializing = true;

		workFlowValueLabel.setText(workflowReference);
		scenarioNameValue.setText(scenarioName);
		descriptionTextArea.setText(scenarioDescription);

		initializing = false;
	}

	/**
	 * Sets the scenario information based on the selection in the tree. 
	 * 
	 * @param scenarioInfo scenario that has been selected
	 */
	public void setScenario(ScenarioInfo scenarioInfo) {
		// Assigned before the fields are filled, so any handler call already sees the newly
		// selected scenario, not the previous one.
		this.scenarioInfo = scenarioInfo;

		WhatIfScenarioDataSet whatIfScenarioDataSet = scenarioInfo.getWhatIfScenarioDataSet();
		String scenarioDescription = whatIfScenarioDataSet.getDescription();
		String scenarioName = whatIfScenarioDataSet.getName();
		String workflowReference =  scenarioInfo.getTemplateInfo().toString();

		setScenarioInfo(workflowReference, scenarioName, scenarioDescription);
		// Applied after the values are shown. A persistent dataset gets both fields disabled, so
		// it still shows its values but takes no typing.
		setPersistent(whatIfScenarioDataSet.isPersistent());

	}
}
