/*
 * Shows a scenario workflow's name and description and, for workflow-specific templates, a list of
 * cold-state group ids alongside the description of the selected one. The constructor only builds
 * the layout and fills it with default texts from the dialog's message bundle. setWorkflow is the
 * entry point. It stores the workflow as shared state, shows or hides the initial-state panel,
 * fills the list and loads the description either as HTML text or from a URL. Filling the list
 * selects its first entry, which fires the selection listener; the listener then looks up the
 * matching cold state in the stored workflow.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor;

import java.awt.Component;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultEditorKit;

import nl.ixvodex.fews.castor.EditorColdStateComplexType;
import nl.ixvodex.fews.castor.EditorTextDisplayComplexType;
import nl.ixvodex.fews.castor.ScenarioWorkflowComplexType;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TemplateInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.WorkflowSpecificScenarioTemplateInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioUtils;
import nl.ixvodex.fews.util.language.Messages;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

final class WorkflowDetailsPanel extends JPanel {

	private static final Logger log = LogManager.getLogger();

	private final JTextArea initialStateDescriptionTextArea = new JTextArea();
	private final JList<String> initialStateGroupIdList = new JList<>();
	private final JPanel initialStatePanel = new JPanel();
	private final JEditorPane workflowDescriptionEditorPane = new JEditorPane();
	private final JLabel workflowNameLabel = new JLabel();
	/**
	 * Workflow currently on display. It is null whenever the template is not workflow-specific,
	 * and the list selection listener reads it to find cold-state descriptions.
	 */
	private ScenarioWorkflowComplexType scenarioWorkflowComplexType;

	public WorkflowDetailsPanel() {
		final Messages messages = ScenarioEditorDialog.MESSAGES;
		workflowNameLabel.setText(messages.getString("ScenarioEditorDialog.workflow.default.name"));

		workflowDescriptionEditorPane.setEditable(false);
		workflowDescriptionEditorPane.setText(messages.getString("ScenarioEditorDialog.workflow.default.description"));
		// From here on, text given to the pane is rendered as HTML, which the converted workflow
		// description set in setWorkflow relies on.
		workflowDescriptionEditorPane.setContentType("text/html");

		final JPanel workflowPanel = new JPanel();
		workflowPanel.setBorder(BorderFactory.createTitledBorder(messages.getString("ScenarioEditorDialog.titles.WorkflowName")));
		final GroupLayout workflowPanelLayout = new GroupLayout(workflowPanel);
		workflowPanel.setLayout(workflowPanelLayout);

		final JLabel workflowLabel = new JLabel();
		workflowLabel.setText(messages.getString("ScenarioEditorDialog.titles.WorkFlow"));

		final JLabel workflowDescriptionLabel = new JLabel();
		workflowDescriptionLabel.setText(messages.getString("ScenarioEditorDialog.workflow.titles.description"));

		final JScrollPane workflowDescriptionScrollPane = new JScrollPane();
		workflowDescriptionScrollPane.setViewportView(workflowDescriptionEditorPane);

		// Two columns: the captions line up on the left, and the name and description go on the
		// right. The description scroll pane starts 368 wide and stretches with the panel.
		workflowPanelLayout.setHorizontalGroup(workflowPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
				workflowPanelLayout.createSequentialGroup().addContainerGap().add(
						workflowPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, workflowLabel).add(GroupLayout.TRAILING, workflowDescriptionLabel)).addPreferredGap(
								LayoutStyle.RELATED).add(workflowPanelLayout.createParallelGroup(GroupLayout.LEADING).add(workflowNameLabel).add(workflowDescriptionScrollPane, GroupLayout.DEFAULT_SIZE, 368, Short.MAX_VALUE)).addContainerGap()));
		// The caption and the name label share a baseline row. The description scroll pane starts
		// 92 high and absorbs any extra vertical space.
		workflowPanelLayout.setVerticalGroup(workflowPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
				workflowPanelLayout.createSequentialGroup().addContainerGap().add(workflowPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(workflowLabel).add(workflowNameLabel)).addPreferredGap(
						LayoutStyle.RELATED).add(workflowPanelLayout.createParallelGroup(GroupLayout.LEADING).add(workflowDescriptionLabel).add(workflowDescriptionScrollPane, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)).addContainerGap()));

		// Single selection guarantees the listener passes exactly one group id to
		// updateInitialStateDescription.
		initialStateGroupIdList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		initialStateGroupIdList.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(final ListSelectionEvent evt) {
				// Delegates to the outer method so the selection logic stays in one named place.
				WorkflowDetailsPanel.this.initialStateListValueChanged(evt);
			}
		});
		final JScrollPane initialStateGroupIdScrollPane = new JScrollPane();
		initialStateGroupIdScrollPane.setViewportView(initialStateGroupIdList);

		final JLabel descriptionLabel = new JLabel();
		descriptionLabel.setText(messages.getString("ScenarioEditorDialog.titles.Description"));

		// Read-only, word-wrapped area with a preferred size of 20 columns by 5 rows; only the
		// selection listener writes to it.
		initialStateDescriptionTextArea.setColumns(20);
		initialStateDescriptionTextArea.setEditable(false);
		initialStateDescriptionTextArea.setLineWrap(true);
		initialStateDescriptionTextArea.setRows(5);
		initialStateDescriptionTextArea.setWrapStyleWord(true);
		final JScrollPane initialStateDescriptionScrollPane = new JScrollPane();
		initialStateDescriptionScrollPane.setViewportView(initialStateDescriptionTextArea);

		final JLabel initialStateMessageLabel = new JLabel();
		initialStateMessageLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon")); // NOI18N
		initialStateMessageLabel.setText(messages.getString("ScenarioEditorDialog.workflow.initialstatemessage"));

		final JLabel selectIntiialStatelabel = new JLabel();
		selectIntiialStatelabel.setText(messages.getString("ScenarioEditorDialog.workflow.MakeSelection"));

		initialStatePanel.setBorder(BorderFactory.createTitledBorder(messages.getString("ScenarioEditorDialog.workflow.titles.coldstate")));
		final GroupLayout initialStatePanelLayout = new GroupLayout(initialStatePanel);
		initialStatePanel.setLayout(initialStatePanelLayout);
		initialStatePanelLayout.setHorizontalGroup(initialStatePanelLayout.createParallelGroup(GroupLayout.LEADING).add(
				initialStatePanelLayout.createSequentialGroup().addContainerGap().add(
						initialStatePanelLayout.createParallelGroup(GroupLayout.LEADING).add(initialStateMessageLabel, GroupLayout.DEFAULT_SIZE, 427, Short.MAX_VALUE).add(
								initialStatePanelLayout.createSequentialGroup().add(initialStatePanelLayout.createParallelGroup(GroupLayout.LEADING).add(initialStateGroupIdScrollPane, GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE).add(selectIntiialStatelabel)).addPreferredGap(
										LayoutStyle.RELATED).add(initialStatePanelLayout.createParallelGroup(GroupLayout.LEADING).add(
												initialStatePanelLayout.createSequentialGroup().add(descriptionLabel).addPreferredGap(LayoutStyle.RELATED,
														236, Short.MAX_VALUE)).add(initialStateDescriptionScrollPane,
														GroupLayout.DEFAULT_SIZE, 289, Short.MAX_VALUE)))).addContainerGap()));
		// Gives the group-id list and the "make selection" caption above it the same width so the
		// two stay aligned.
		initialStatePanelLayout.linkSize(new Component[] { initialStateGroupIdScrollPane, selectIntiialStatelabel }, GroupLayout.HORIZONTAL);

		// The list and the description area sit side by side, both starting 53 high and growing
		// together.
		initialStatePanelLayout.setVerticalGroup(initialStatePanelLayout.createParallelGroup(GroupLayout.LEADING).add(
				initialStatePanelLayout.createSequentialGroup().add(initialStateMessageLabel).addPreferredGap(
						LayoutStyle.RELATED).add(initialStatePanelLayout.createParallelGroup(GroupLayout.BASELINE).add(descriptionLabel).add(selectIntiialStatelabel)).addPreferredGap(
								LayoutStyle.RELATED).add(initialStatePanelLayout.createParallelGroup(GroupLayout.LEADING).add(initialStateGroupIdScrollPane, GroupLayout.DEFAULT_SIZE, 53, Short.MAX_VALUE).add(
										initialStateDescriptionScrollPane, GroupLayout.DEFAULT_SIZE, 53, Short.MAX_VALUE)).addContainerGap()));

		final GroupLayout mainPanelLayout = new GroupLayout(this);
		setLayout(mainPanelLayout);
		// Uses a fixed 10-pixel left gap instead of the container gap; the workflow and cold-state
		// panels stretch to the full width.
		mainPanelLayout.setHorizontalGroup(mainPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
				mainPanelLayout.createSequentialGroup().add(10, 10, 10).add(
						mainPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, workflowPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.TRAILING, initialStatePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));

		mainPanelLayout.setVerticalGroup(mainPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
				mainPanelLayout.createSequentialGroup().addContainerGap().add(workflowPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(
						LayoutStyle.RELATED).add(initialStatePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
	}

	/**
	 * Switches the panel to the given template. Any template that is not workflow-specific,
	 * including null (instanceof is false for null), resets the name to the default and hides the
	 * cold-state section.
	 */
	public void setWorkflow(final TemplateInfo templateInfo) {
		String workflowNameText;
		if (templateInfo instanceof WorkflowSpecificScenarioTemplateInfo) {
			workflowNameText = templateInfo.toString();
			scenarioWorkflowComplexType = ((WorkflowSpecificScenarioTemplateInfo) templateInfo).getScenarioWorkflow();
			initialStatePanel.setVisible(true);
			// The field is assigned on the line above before the list is filled, because filling
			// the list triggers the listener, which reads the field.
			populateInitialStatesList(scenarioWorkflowComplexType);
		}
		else {
			workflowNameText = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.workflow.default.name");
			// Cleared so that late selection events cannot show cold-state descriptions belonging
			// to a previously shown workflow.
			scenarioWorkflowComplexType = null;
			initialStatePanel.setVisible(false);
		}
		workflowNameLabel.setText(workflowNameText);
		// Resets to the default description first, so the default stays if the workflow has
		// neither description text nor a URL that loads.
		workflowDescriptionEditorPane.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.workflow.default.description"));
		if (scenarioWorkflowComplexType != null) {
			final EditorTextDisplayComplexType workflowDisplay = scenarioWorkflowComplexType.getWorkflowDisplay();
			final String workflowDescription = workflowDisplay.getDescription();
			// Inline description text takes precedence; the URL is only tried when no text is
			// configured.
			if (workflowDescription != null) {
				final String htmlDescription = ScenarioUtils.convertToHtmlWithFont(workflowDescription, null);
				workflowDescriptionEditorPane.setText(htmlDescription);
			}
			else {
				try {
					// A malformed or unreadable URL is only logged at debug level. The user sees
					// no error, and the pane keeps whatever it showed before the attempt.
					workflowDescriptionEditorPane.setPage(new URL(workflowDisplay.getURL()));
				}
				catch (final MalformedURLException e) {
					if (log.isDebugEnabled()) {
						log.debug("Invalid url given for " + workflowDisplay.getCaption() + ": " + workflowDisplay.getURL());
					}
				}
				catch (final IOException e) {
					if (log.isDebugEnabled()) {
						log.debug("Exception occurred while obtaining url for " + workflowDisplay.getCaption() + ": " + e);
					}
				}
			}
			// Makes the document use a plain newline as its line separator whether the content
			// came from text or from a URL.
			workflowDescriptionEditorPane.getDocument().putProperty(DefaultEditorKit.EndOfLineStringProperty, "\n");
		}

		// Scrolls the description back to the top for every workflow, including the default text.
		workflowDescriptionEditorPane.setCaretPosition(0);
	}

	/**
	 * Adds one entry per cold state, in configured order. The loop is bounded by
	 * getColdStatesCount rather than by the array length.
	 */
	private void populateInitialStatesList(final ScenarioWorkflowComplexType scenarioWorkflow) {
		final EditorColdStateComplexType[] coldStates = scenarioWorkflow.getColdStates();

		final DefaultListModel<String> model = new DefaultListModel<>();
		final int coldStatesCount = scenarioWorkflow.getColdStatesCount();
		for (int i = 0; i < coldStatesCount; i++) {
			model.addElement(coldStates[i].getColdState().getGroupId());
		}
		initialStateGroupIdList.setModel(model);
		// Selecting the first entry shows its description right away through the listener. On an
		// empty model there is no index 0, so nothing gets selected.
		initialStateGroupIdList.setSelectedIndex(0);
	}

	/**
	 * Scans every cold state for the selected group id without stopping at the first hit. With ids
	 * "A", "B", "A", selecting "A" therefore shows the third entry's description. If no entry
	 * matches, the text area keeps its previous text; a null description becomes an empty string.
	 */
	private void updateInitialStateDescription(final String initialStateGroupId) {
		if (scenarioWorkflowComplexType != null) {
			final int coldStatesCount = scenarioWorkflowComplexType.getColdStatesCount();
			for (int i = 0; i < coldStatesCount; i++) {
				final EditorColdStateComplexType coldState = scenarioWorkflowComplexType.getColdStates(i);
				if (coldState.getColdState().getGroupId().equals(initialStateGroupId)) {
					final String description = coldState.getColdStateTextDisplay().getDescription();
					initialStateDescriptionTextArea.setText(description != null ? description : "");
				}
			}
		}
	}

	private void initialStateListValueChanged(final ListSelectionEvent listSelectionEvent) {
		// Ignores the intermediate events fired while a selection is still changing, so the
		// description updates once per final selection.
		if (!listSelectionEvent.getValueIsAdjusting()) {
			// An index of -1 means nothing is selected, and the area then shows the prompt to make
			// a selection instead of a description.
			if (initialStateGroupIdList.getSelectedIndex() == -1) {
				initialStateDescriptionTextArea.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.workflow.MakeSelection"));
			}
			else {
				updateInitialStateDescription(initialStateGroupIdList.getSelectedValue());
			}
			// Scrolls to the top so a long description is read from its start.
			initialStateDescriptionTextArea.setCaretPosition(0);
		}
	}
}
