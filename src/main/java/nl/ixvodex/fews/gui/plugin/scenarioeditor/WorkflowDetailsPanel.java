/*
 * Shows details of a chosen workflow template: its name, a description, and, for workflow-specific
 * templates only, a list of the workflow's initial (cold) states with the description of the one
 * selected. setWorkflow stores the template's ScenarioWorkflowComplexType in the workflow field,
 * fills the list through populateInitialStatesList, and selecting a list entry runs
 * isListValueChanged, which looks the description up in that same field through
 * updateSelectedColdState. The workflow description comes either from inline text converted to
 * HTML or from a page loaded from a URL. initComponents must run first, so every widget field
 * exists before any of these methods use it.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor;

import java.awt.Component;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.castor.EditorColdStateComplexType;
import nl.ixvodex.fews.castor.EditorTextDisplayComplexType;
import nl.ixvodex.fews.castor.ScenarioWorkflowComplexType;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TemplateInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.WorkflowSpecificScenarioTemplateInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioUtils;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Panel showing details on a selected workflow template
 */
public class WorkflowDetailsPanel extends JPanel {

	/**
	 * Used only for debug messages when the workflow description URL cannot be parsed or loaded.
	 */
	private static final Logger log = Logger.getLogger(WorkflowDetailsPanel.class);

	// The workflow that we're concerned in
	private ScenarioWorkflowComplexType workflow;
	private JLabel informationLabel;
	private JLabel isDescriptionLabel;
	private JScrollPane isDescriptionScrollPane;
	private JTextArea isDescriptionTextArea;
	/**
	 * Shows cold state group ids; its model is replaced on each workflow-specific setWorkflow
	 * call.
	 */
	private JList isList;
	private JPanel isPanel;
	private JScrollPane isScrollPane;
	private JLabel jLabel2;
	private JEditorPane wfDescriptionEditorPane;
	private JLabel wfDescriptionLabel;
	private JScrollPane wfDescriptionScrollPane;
	private JPanel wfPanel;
	private JLabel wfReferenceLabel;
	private JLabel wfReferenceValueLabel;

	/**
	 * Builds the widgets only; the panel shows the default workflow name and description until
	 * setWorkflow is called.
	 */
	public WorkflowDetailsPanel() {
		initComponents();
	}

	/**
	 * Updates the panel with a new workflow
	 * 
	 * @param info	selected workflow template
	 */
	public void setWorkflow(TemplateInfo info) {
		String name;
		// Only WorkflowSpecificScenarioTemplateInfo carries a workflow; any other template gets
		// the default name, a null workflow and a hidden initial-state panel.
		if (info instanceof WorkflowSpecificScenarioTemplateInfo) {
			name = info.toString();
			// The field must be set before populateInitialStatesList, which reads it, and whose
			// selection change fires isListValueChanged, which reads it again through
			// updateSelectedColdState.
			workflow = ((WorkflowSpecificScenarioTemplateInfo) info).getScenarioWorkflow();
			isPanel.setVisible(true);
			populateInitialStatesList();
		} else {
			name = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.workflow.default.name");
			// Clearing the field makes updateSelectedColdState ignore later list events, since the
			// list still holds the previous workflow's ids while hidden.
			workflow = null;
			isPanel.setVisible(false);
		}

		// Set workflow name
		wfReferenceValueLabel.setText(name);

		// Set workflow description
		wfDescriptionEditorPane.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.workflow.default.description"));
		// The default description set just above stays when there is no workflow, or when the URL
		// cannot be parsed and setPage is not called.
		if (workflow != null) {
			EditorTextDisplayComplexType workflowDisplay = workflow.getWorkflowDisplay();
			String description = workflowDisplay.getDescription();
			// Inline text takes priority over the URL; it is converted to HTML because the pane's
			// content type is text/html.
			if (description != null)
				wfDescriptionEditorPane.setText(ScenarioUtils.convertToHtmlWithFont(description, null));
			else
				try {
					URL url = new URL(workflowDisplay.getURL());
					wfDescriptionEditorPane.setPage(url);
				} catch (MalformedURLException e) {
					// Load failures are only logged at debug level; nothing is reported to the
					// user.
					if (log.isDebugEnabled())
						log.debug("Invalid url given for " + workflowDisplay.getCaption() +
								": " + workflowDisplay.getURL());
				} catch (IOException e) {
					if (log.isDebugEnabled())
						log.debug("Exception occurred while obtaining url for " + workflowDisplay.getCaption() +
								": " + e);
				}
			// This is the Swing end-of-line document property; it fixes the separator to "\n" when
			// text is written back out of the pane's document.
			wfDescriptionEditorPane.getDocument().putProperty("__EndOfLine__", "\n");
		}
		// Moves the caret back to the start so the description view is scrolled to its top rather
		// than left where the previous text was.
		wfDescriptionEditorPane.setCaretPosition(0);
	}

	/**
	 * Populates the list of initial states (of the selected workflow)
	 * So the user can select one of these, and obtain the details
	 */
	private void populateInitialStatesList() {

		//Obtain the initial states from the current selected workflow
		EditorColdStateComplexType [] theColdStates = workflow.getColdStates();

		//Build the screen list container
		DefaultListModel model = new DefaultListModel();

		// Adds each cold state's group id in order, so list index i matches cold state i; the list
		// shows ids, not captions or descriptions.
		for (int i=0; i < workflow.getColdStatesCount(); i++) {
			model.addElement(theColdStates[i].getColdState().getGroupId());
		}
		//Refresh the screen list
		isList.setModel(model);
		// Selecting the first entry fires the selection listener, so the first state's description
		// appears at once; with an empty model no entry is selected.
		isList.setSelectedIndex(0);
	}

	/**
	 * Scans every cold state for a group id equal to selectedId; each match overwrites the text
	 * area, so with duplicate ids the last one wins. A null description is shown as an empty
	 * string, and with no match the previous text stays.
	 */
	private void updateSelectedColdState(String selectedId) {

		// The list can still fire events after a non-workflow template has cleared the field.
		if (workflow != null) {

			for (int i=0; i < workflow.getColdStatesCount(); i++) {
				if (workflow.getColdStates(i).getColdState().getGroupId().equals(selectedId)) {
					String description = workflow.getColdStates(i).getColdStateTextDisplay().getDescription();
					description = description != null ? description : "";
					isDescriptionTextArea.setText(description);
				}
			}
		}
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		// All widget fields are assigned here; the public methods depend on these being non-null.
		wfPanel = new JPanel();
		wfReferenceLabel = new JLabel();
		wfReferenceValueLabel = new JLabel();
		wfDescriptionLabel = new JLabel();
		wfDescriptionScrollPane = new JScrollPane();
		wfDescriptionEditorPane = new JEditorPane();
		isPanel = new JPanel();
		informationLabel = new JLabel();
		isScrollPane = new JScrollPane();
		isList = new JList();
		isDescriptionLabel = new JLabel();
		isDescriptionScrollPane = new JScrollPane();
		isDescriptionTextArea = new JTextArea();
		jLabel2 = new JLabel();

		wfPanel.setBorder(BorderFactory.createTitledBorder(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.WorkflowName")));
		wfReferenceLabel.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.WorkFlow"));

		wfReferenceValueLabel.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.workflow.default.name"));

		wfDescriptionLabel.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.workflow.titles.description"));

		wfDescriptionEditorPane.setEditable(false);
		wfDescriptionEditorPane.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.workflow.default.description"));
		// With an HTML content type, strings later passed to setText are parsed as HTML markup.
		wfDescriptionEditorPane.setContentType("text/html");

		wfDescriptionScrollPane.setViewportView(wfDescriptionEditorPane);

		GroupLayout wfPanelLayout = new GroupLayout(wfPanel);
		wfPanel.setLayout(wfPanelLayout);
		wfPanelLayout.setHorizontalGroup(
				wfPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(wfPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(wfPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(GroupLayout.TRAILING, wfReferenceLabel)
								.add(GroupLayout.TRAILING, wfDescriptionLabel))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(wfPanelLayout.createParallelGroup(GroupLayout.LEADING)
										.add(wfReferenceValueLabel)
										.add(wfDescriptionScrollPane, GroupLayout.DEFAULT_SIZE, 368, Short.MAX_VALUE))
										.addContainerGap())
				);
		wfPanelLayout.setVerticalGroup(
				wfPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(wfPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(wfPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(wfReferenceLabel)
								.add(wfReferenceValueLabel))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(wfPanelLayout.createParallelGroup(GroupLayout.LEADING)
										.add(wfDescriptionLabel)
										.add(wfDescriptionScrollPane, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE))
										.addContainerGap())
				);

		isPanel.setBorder(BorderFactory.createTitledBorder(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.workflow.titles.coldstate")));

		informationLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
		informationLabel.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.workflow.initialstatemessage"));

		// This five-item model is what the list shows until populateInitialStatesList installs a
		// model built from a workflow.
		isList.setModel(new AbstractListModel() {
			String[] strings = new String[] { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
			@Override
			public int getSize() { return strings.length; }
			@Override
			public Object getElementAt(int i) { return strings[i]; }
		});
		// 0 is ListSelectionModel.SINGLE_SELECTION, so getSelectedValue in the handler returns the
		// one chosen entry.
		isList.setSelectionMode(0);  // Single selection only
		// Delegates to isListValueChanged, which owns the description update logic.
		isList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent evt) {
				isListValueChanged(evt);
			}
		});
		isScrollPane.setViewportView(isList);

		isDescriptionLabel.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.titles.Description"));

		isDescriptionTextArea.setColumns(20);
		isDescriptionTextArea.setEditable(false);
		isDescriptionTextArea.setLineWrap(true);
		isDescriptionTextArea.setRows(5);
		isDescriptionTextArea.setWrapStyleWord(true);
		isDescriptionScrollPane.setViewportView(isDescriptionTextArea);

		jLabel2.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.workflow.MakeSelection"));

		GroupLayout isPanelLayout = new GroupLayout(isPanel);
		isPanel.setLayout(isPanelLayout);
		isPanelLayout.setHorizontalGroup(
				isPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(isPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(isPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(informationLabel, GroupLayout.DEFAULT_SIZE, 427, Short.MAX_VALUE)
								.add(isPanelLayout.createSequentialGroup()
										.add(isPanelLayout.createParallelGroup(GroupLayout.LEADING)
												.add(isScrollPane, GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE)
												.add(jLabel2))
												.addPreferredGap(LayoutStyle.RELATED)
												.add(isPanelLayout.createParallelGroup(GroupLayout.LEADING)
														.add(isPanelLayout.createSequentialGroup()
																.add(isDescriptionLabel)
																.addPreferredGap(LayoutStyle.RELATED, 236, Short.MAX_VALUE))
																.add(isDescriptionScrollPane, GroupLayout.DEFAULT_SIZE, 289, Short.MAX_VALUE))))
																.addContainerGap())
				);

		// Gives the list's scroll pane and the label above it the same width so the list lines up
		// under its heading.
		isPanelLayout.linkSize(new Component[] {isScrollPane, jLabel2}, GroupLayout.HORIZONTAL);

		isPanelLayout.setVerticalGroup(
				isPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(isPanelLayout.createSequentialGroup()
						.add(informationLabel)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(isPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(isDescriptionLabel)
								.add(jLabel2))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(isPanelLayout.createParallelGroup(GroupLayout.LEADING)
										.add(isScrollPane, GroupLayout.DEFAULT_SIZE, 53, Short.MAX_VALUE)
										.add(isDescriptionScrollPane, GroupLayout.DEFAULT_SIZE, 53, Short.MAX_VALUE))
										.addContainerGap())
				);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The outer layout uses a fixed 10-pixel left gap rather than the default container gap.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.add(10, 10, 10)
						.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(GroupLayout.TRAILING, wfPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(GroupLayout.TRAILING, isPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(wfPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(isPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap())
				);
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * This method is called when new coldstate is selected and then shows its description
	 *
	 * @param evt the selection event on a List
	 */
	private void isListValueChanged(ListSelectionEvent evt) {//GEN-FIRST:event_isListValueChanged
		// Intermediate events while the user drags over the list are skipped, so the lookup runs
		// once per final selection.
		if (!evt.getValueIsAdjusting()) {

			// An index of -1 means nothing is selected, for example after the list is cleared or
			// its model replaced; the prompt text is shown instead of a description.
			if (isList.getSelectedIndex() == -1)
				isDescriptionTextArea.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.workflow.MakeSelection"));
			else
				updateSelectedColdState((String) isList.getSelectedValue());

			// Keeps the description scrolled to its first line after each change of text.
			isDescriptionTextArea.setCaretPosition(0);
		}
	}//GEN-LAST:event_isListValueChanged

}
