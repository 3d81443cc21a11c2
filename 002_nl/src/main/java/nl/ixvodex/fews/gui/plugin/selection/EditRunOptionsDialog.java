/*
 * Opens a modal dialog for a segment node that wraps a shared task-run properties panel. The panel
 * is first filled from the segment selection: time zero, warm-state times, task properties,
 * forecast length and number of parallel parts. OK writes the edited values back into the segment
 * selection and its selected task properties, then refreshes the parent. Because the dialog is
 * modal, setVisible blocks, and the returned dialog has already been closed.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.manualforecast.PreDefinedTaskPropertiesCreator;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.TaskRunPropertiesDialog;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.WarmStatePanel;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;

public final class EditRunOptionsDialog {
	/**
	 * Uses SegmentSelectionDialog's package, which is this package, so both classes share one
	 * message bundle.
	 */
	private static final Messages messages = Messages.initLanguage(SegmentSelectionDialog.class.getPackage().getName(), "messages");

	private EditRunOptionsDialog(){}

	public static JDialog openEditRunOptionsDialog(final IfdIconLoader ifdIconLoader, final SegmentSelectionDialog parent, final TaskRunPropertiesDialog taskRunPropertiesDialog, final SegmentNode node, final JPanel statePanel, final FewsEnvironment fewsEnvironment) {
		// Time zero is pushed into the panel before the scenario list and warm-state times are
		// refreshed.
		final long timeZero = fewsEnvironment.getSegmentSelection().getTimeZeroForNode(node);
		taskRunPropertiesDialog.setTimeZero(timeZero);
		taskRunPropertiesDialog.updateWhatIfScenarioList();
		taskRunPropertiesDialog.updateWarmStateTimes(node.getWorkflowDescriptor());

		// Requires statePanel to hold at least one component, otherwise getComponent(0) throws.
		final boolean warmState = statePanel.getComponent(0) instanceof WarmStatePanel;
		// Non-leaf nodes always show the button. Leaves show it only when their node configuration
		// asks for it.
		final boolean showRunApprovedForecastButton = !node.isLeaf() || node.getNode().isShowRunApprovedForecastButton();

		taskRunPropertiesDialog.setWorkflowDescriptor(node.getWorkflowDescriptor(), showRunApprovedForecastButton);
		taskRunPropertiesDialog.setTaskProperties(fewsEnvironment.getSegmentSelection().getSelectedTaskProperties(), warmState);

		final long forecastLength;
		final long endOfRun = fewsEnvironment.getSegmentSelection().getEndOfRun(node, timeZero);
		// Despite its name, forecastLength holds an absolute end time here. With time zero 1000,
		// an end of 1600 is kept and gives a length of 600, while an end of 800 is raised to 1000
		// and gives a length of 0. Long.MIN_VALUE means no end.
		if (endOfRun == Long.MIN_VALUE || endOfRun >= timeZero) forecastLength = endOfRun;
		else forecastLength = timeZero;
		boolean useForecastLengthFromInteractiveForecastDisplay = node.getForecastLengthNodeOrStateSelectionNode().getNode().isUseForecastLengthFromInteractiveForecastDisplay();
		taskRunPropertiesDialog.enableForecastLengthPanel(useForecastLengthFromInteractiveForecastDisplay);
		// The length is set only when there is an end and the node uses the forecast length from
		// the interactive display. Otherwise the panel falls back to its defaults.
		if (forecastLength != Long.MIN_VALUE && useForecastLengthFromInteractiveForecastDisplay) taskRunPropertiesDialog.setForecastLength(forecastLength - timeZero);
		else taskRunPropertiesDialog.setForecastLengthFieldsToDefault();
		final WorkflowDescriptor workflowDescriptor = node.getWorkflowDescriptor();

		final boolean isSo = fewsEnvironment.getSession().getType() == SystemActivityType.SO;
		final int maxEnsembleParts = fewsEnvironment.getSegmentSelection().getMaxEnsembleParts(node);
		// A value of -1 means the selection holds no stored count, so the workflow's maximum is
		// used.
		taskRunPropertiesDialog.setNrOfFss(maxEnsembleParts == -1 ? workflowDescriptor.getMaxEnsembleParts() : maxEnsembleParts);

		// simple dialog
		final JDialog editDialog = new JDialog(App.getMainWindow());
		editDialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		editDialog.setModal(true);
		editDialog.setTitle(SegmentSelectionDialog.getLanguage().getString("title"));
		// This size is provisional, because pack() recomputes it once the buttons are added.
		editDialog.setSize(taskRunPropertiesDialog.getPreferredSize());

		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Only vertical scrolling is allowed, so the content must fit the width.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// Add layout constraints to the content pane
		editDialog.getContentPane().setLayout(new BorderLayout());
		final JPanel contentPane = new JPanel(new BorderLayout());

		// The buttons are added to this same panel further down, so they scroll with the
		// properties.
		scrollPane.getViewport().add(contentPane, null);
		editDialog.getContentPane().add(scrollPane, BorderLayout.CENTER);
		contentPane.add(taskRunPropertiesDialog, BorderLayout.CENTER);

		final JButtonPanel buttons = new JButtonPanel(parent.getRootPane());
		// The macro button is offered only when the node shows it and is not run locally.
		if (node.showMacroButton() && !node.isRunLocal()) {
			buttons.addButton(event -> {
				final PreDefinedTaskPropertiesCreator creator = new PreDefinedTaskPropertiesCreator(fewsEnvironment, fewsEnvironment.getDateFormat(), parent);
				creator.setWorkflowDescriptor(node.getWorkflowDescriptor());
				creator.setTimeStep(node.getWorkflowDescriptor().getCardinalTimeStep());
				final TaskProperties[] taskPropertiesList = creator.createTaskProperties();
				// A null result from the creator ends the action without dispatching anything.
				if (taskPropertiesList == null) return;
				final TaskDispatcher dispatcher = fewsEnvironment.getTaskDispatcher();
				try {
					dispatcher.dispatchAll(taskPropertiesList, null, fewsEnvironment.getRegionConfig());
				} catch (TaskDispatcherException e) {
					// A dispatch failure is rethrown unchecked from inside the button action.
					throw new RuntimeException(e);
				}
			}, messages.getString("macroButton"));
		}
		buttons.addOkButton(event -> {
			editDialog.dispose();
			// The parallel part count is stored only for workflows that allow more than one part,
			// when parallel running is selected, and outside SO sessions.
			if (workflowDescriptor.getMaxEnsembleParts() > 1 && taskRunPropertiesDialog.isRunWorkflowInParallelButtonSelected() && !isSo)
				fewsEnvironment.getSegmentSelection().setMaxEnsembleParts(node, taskRunPropertiesDialog.getNrOfFss());
			final StateSelection selection = taskRunPropertiesDialog.getStateSelection();
			// Null selections, descriptions and scenarios are replaced by NONE or an empty string,
			// so the stored task properties never hold null for these.
			fewsEnvironment.getSegmentSelection().setStateSelection(selection == null ? StateSelection.NONE : selection);
			final TaskProperties taskProperties = fewsEnvironment.getSegmentSelection().getSelectedTaskProperties();
			taskProperties.setDescription(taskRunPropertiesDialog.getForecastDescription() != null ? taskRunPropertiesDialog.getForecastDescription() : "");

			final WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunPropertiesDialog.getSelectedScenario();
			if (whatIfScenarioDescriptor != null ) taskProperties.setWhatIfScenarioDescriptor(whatIfScenarioDescriptor);
			else taskProperties.setWhatIfScenarioDescriptor(WhatIfScenarioDescriptor.NONE);

			final long forecastLength1 = taskRunPropertiesDialog.getTaskProperties().getForecastLength();
			// Long.MIN_VALUE from the panel means no length was chosen, so the node goes back to
			// its default forecast length.
			if (forecastLength1 == Long.MIN_VALUE) {
				fewsEnvironment.getSegmentSelection().setUseDefaultForecastLength(node);
			} else {
				final boolean hasInitialLength = node.getForecastLengthNodeOrStateSelectionNode().getNode().getInitialEndTimeCardinalTimeStep() != null;
				if (hasInitialLength) {
					// Nodes with an initial end time store an absolute end instead of a length, so
					// a length of 600 with time zero 1000 becomes end 1600 on the selected
					// segment's forecast-length node.
					fewsEnvironment.getSegmentSelection().setSelectedEndTime(forecastLength1 + timeZero, fewsEnvironment.getSegmentSelection().getSelectedSegment().getForecastLengthNodeOrStateSelectionNode());
				} else {
					fewsEnvironment.getSegmentSelection().setSelectedForecastLength(node.getForecastLengthNodeOrStateSelectionNode(), forecastLength1);
				}
			}

			// Icons are marked dirty and the state panel is rebuilt so the parent reflects the new
			// selection.
			ifdIconLoader.setIconsDirty();
			parent.updateStatePanel(fewsEnvironment.getSegmentSelection().getSelectedSegment());
		});

		buttons.addCancelButton(e -> editDialog.dispose());

		contentPane.add(buttons, BorderLayout.SOUTH);
		editDialog.pack();

		final Dimension editSize = editDialog.getSize();
		final Toolkit toolkit = Toolkit.getDefaultToolkit();
		final Dimension screenSize = toolkit.getScreenSize();
		// When the packed dialog is taller than the screen minus 30 pixels, its height is capped
		// at 90% of the screen. On a 1080-pixel screen the threshold is 1050 and the new height is
		// 972. The extra 50 pixels of width leave room for the vertical scroll bar that the
		// shorter height brings.
		if (editSize.getHeight() > screenSize.getHeight() - 30) {
			editDialog.setPreferredSize(new Dimension((int)editSize.getWidth() + 50, (int)(toolkit.getScreenSize().getHeight() *.9)));
			editDialog.pack();
		}

		WindowUtils.centerToOwner(editDialog);
		// Blocks until the dialog is closed, because it is modal.
		editDialog.setVisible(true);
		return editDialog;
	}
}
