/*
 * Prepares and shows a modal dialog for editing the run options of one segment node, then writes
 * the user's choices back into the environment's segment selection. Before it opens, the task run
 * panel is seeded from the selection: time zero, what-if scenario, state, description, forecast
 * length and ensemble part count. Time zero is pulled back to the selected end of run when that is
 * earlier. The OK listener stores parallel parts, warm state, state, description, scenario and
 * forecast length, then refreshes icons and the parent panel. Cancel discards all changes.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.manualforecast.PreDefinedTaskPropertiesCreator;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.TaskRunPropertiesDialog;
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

/**
 * This class can open a taskRunDialog (so the user can change the task properties) for a specific segment node in a SegmentSelectionDialog.
 */
public final class EditRunOptionsDialog {

	/**
	 * Loaded from the segment selection dialog's package; used here only for the macro button
	 * label.
	 */
	private static final Messages messages = Messages.initLanguage(SegmentSelectionDialog.class.getPackage().getName(), "messages");

	private EditRunOptionsDialog() {
	}

	/**
	 * Blocks until the user closes the dialog, because the dialog is modal and shown on the
	 * calling thread.
	 */
	public static void openEditRunOptionsDialog(final IfdIconLoader iconLoader,final SegmentSelectionDialog parent,
			final TaskRunPropertiesDialog taskRunDialog, final SegmentNode segmentNode, JPanel optionsPanel, final FewsEnvironment env) {

		// Set first so that the following scenario and warm state updates, and the later task
		// properties, are computed against this time zero.
		long timeZero = env.getSegmentSelection().getTimeZeroForNode(segmentNode);
		taskRunDialog.setTimeZero(timeZero);

		taskRunDialog.updateWhatIfScenarioList();
		taskRunDialog.updateWarmStateTimes(segmentNode.getWorkflowDescriptor());

		final boolean isWarmStateSearchPeriodSelected = env.getSegmentSelection().isWarmStateSearchPeriodSelected(segmentNode);
		// A leaf node counts as a normal run only when it shows the approved forecast button;
		// every non-leaf node does.
		final boolean normalRun = !segmentNode.isLeaf() || segmentNode.getNode().isShowRunApprovedForecastButton();
		taskRunDialog.setWorkflowDescriptor(segmentNode.getWorkflowDescriptor(), normalRun);
		StateSelection storedState = env.getSegmentSelection().getSelectedState();
		final TaskProperties taskProperties = new TaskProperties(segmentNode.getWorkflowDescriptor());
		taskProperties.setStateSelection(storedState);

		String segmentDescription = env.getSegmentSelection().getWorkflowDescription(segmentNode);
		if (segmentDescription != null) {
			taskProperties.setDescription(segmentDescription);
		}

		WhatIfScenarioDescriptor selectedWhatIfScenario = env.getSegmentSelection().getWhatIfScenarioDescriptor(segmentNode);
		if  (selectedWhatIfScenario != null) {
			taskProperties.setWhatIfScenarioDescriptor(selectedWhatIfScenario);
		}

		taskRunDialog.setTaskProperties(taskProperties,isWarmStateSearchPeriodSelected);

		// before opening the dialog check if the selected end of run is before the time zero of the workflow
		long endOfRun = env.getSegmentSelection().getEndOfRun(segmentNode);

		// Long.MIN_VALUE means no end of run is selected. When the end is earlier than T0, T0 is
		// moved to the end and the task properties are pushed again, so the panel reflects the new
		// T0.
		if (endOfRun != Long.MIN_VALUE && endOfRun < timeZero) {
			timeZero = endOfRun;
			taskRunDialog.setTimeZero(timeZero);
			taskRunDialog.setTaskProperties(taskProperties, isWarmStateSearchPeriodSelected);
		}

		final boolean  useForecastLengthFromInteractiveForecastDisplay = segmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().isUseForecastLengthFromInteractiveForecastDisplay();
		taskRunDialog.enableForecastLengthPanel(useForecastLengthFromInteractiveForecastDisplay);

		// Forecast length is the span from T0 to the selected end. For example, T0 at 12:00 and an
		// end at 18:00 give six hours in milliseconds. When T0 was clamped above, the length is 0.
		if (endOfRun != Long.MIN_VALUE && useForecastLengthFromInteractiveForecastDisplay) {
			taskRunDialog.setForecastLength(endOfRun - timeZero);
		} else {
			taskRunDialog.setForecastLengthFieldsToDefault();
		}

		final WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();
		final boolean so = env.getSession().getType() == SystemActivityType.SO;
		final int maxNrRunsForWorkflow = env.getSegmentSelection().getMaxEnsembleParts(segmentNode);

		// -1 means no part count was stored for this node, so the workflow's own maximum is used.
		taskRunDialog.setNrOfFss(maxNrRunsForWorkflow == -1 ? workflowDescriptor.getMaxEnsembleParts() : maxNrRunsForWorkflow);

		final JDialog dialog = new JDialog(App.getMainWindow());
		// Closing the window only hides it, which still ends the modal wait; the final dispose
		// then releases it.
		dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		dialog.setModal(true);
		dialog.setTitle(SegmentSelectionDialog.getLanguage().getString("title"));
		dialog.setSize(taskRunDialog.getPreferredSize());

		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		dialog.getContentPane().setLayout(new BorderLayout());
		final JPanel scrollAblePanel = new JPanel(new BorderLayout());
		scrollPane.getViewport().add(scrollAblePanel, null);

		dialog.getContentPane().add(scrollPane,
			BorderLayout.CENTER);

		scrollAblePanel.add(taskRunDialog, BorderLayout.CENTER);

		final JButtonPanel buttonPanel = new JButtonPanel(parent.getRootPane());

		// The macro button is offered only for nodes that show it and that do not run locally.
		if (segmentNode.showMacroButton() && !segmentNode.isRunLocal()) {
			buttonPanel.addButton(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					PreDefinedTaskPropertiesCreator macroPanel = new PreDefinedTaskPropertiesCreator(env, env.getDateFormat(), parent);
					macroPanel.setWorkflowDescriptor(segmentNode.getWorkflowDescriptor());
					macroPanel.setTimeStep(segmentNode.getWorkflowDescriptor().getCardinalTimeStep());		        
			        TaskProperties[] taskPropertiesList = macroPanel.createTaskProperties();
					
			        TaskDispatcher disp = env.getTaskDispatcher();
			        try {
						// Every created task is dispatched at once; a dispatcher failure is
						// rethrown unchecked on the event thread.
						disp.dispatchAll(taskPropertiesList, null, env.getRegionConfig());
					} catch (TaskDispatcherException e1) {
						throw new RuntimeException(e1);
					}							        
				}
		    }, messages.getString("macroButton"));
		}

		// Final copy of the possibly clamped time zero, so the OK listener can capture it.
		final long runTimeZero = timeZero;
		buttonPanel.addOkButton(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				dialog.dispose();
				// update the number of ensemble parts for this workflow IF it can be parallel
				// and the runWorkflowInParallelCheckBox is selected
				// this is also dependent on if the environment is an SO

				if (workflowDescriptor.getMaxEnsembleParts() > 1 && taskRunDialog.isRunWorkflowInParallelButtonSelected() && !so) {
					// Stored only when the workflow can be split (more than one part), the
					// parallel option is ticked, and the session is not SO.
					env.getSegmentSelection().setMaxEnsembleParts(segmentNode, taskRunDialog.getNrOfFss());
				}

				boolean warmStateSearchPeriodSelected = taskRunDialog.isWarmStateSearchPeriodPanelSelected();
				env.getSegmentSelection().setWarmStateSearchPeriodSelected(segmentNode, warmStateSearchPeriodSelected);

				StateSelection stateSelection = taskRunDialog.getStateSelection();
				// Null choices are normalised to NONE or an empty string, so the segment selection
				// never holds null for state, description or scenario.
				env.getSegmentSelection().setStateSelection(stateSelection == null ? StateSelection.NONE : stateSelection);

				env.getSegmentSelection().setDescription(taskRunDialog.getForecastDescription() != null ? taskRunDialog.getForecastDescription() : "");

				WhatIfScenarioDescriptor selectedScenario = taskRunDialog.getSelectedScenario();
				if  (selectedScenario != null) {
					env.getSegmentSelection().setWhatIfScenario(selectedScenario);
				} else {
					env.getSegmentSelection().setWhatIfScenario(WhatIfScenarioDescriptor.NONE);
				}

				long forecastLength = taskRunDialog.getTaskProperties().getForecastLength();
				// Long.MIN_VALUE from the panel means the user chose the default length, so no
				// explicit length is stored.
				if (forecastLength == Long.MIN_VALUE) {
					env.getSegmentSelection().setUseDefaultForecastLength(segmentNode);
				}
				else {
					// Nodes with an initial forecast length time step store an absolute end time,
					// which is T0 plus the length. For example, a T0 of 1000 and a length of 500
					// give an end of 1500.
					if (segmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().getInitialForecastLengthCardinalTimeStep() != null) {
						// use selectedendtime
						env.getSegmentSelection().setSelectedEndTime(forecastLength + runTimeZero, env.getSegmentSelection().getSelectedSegment().getForecastLengthNodeOrStateSelectionNode());
					}
					else {
						// Otherwise the length itself is stored, relative to whatever T0 the run
						// later gets.
						env.getSegmentSelection().setSelectedForecastLength(segmentNode.getForecastLengthNodeOrStateSelectionNode(),
							forecastLength);
					}
				}

				// Icons and the properties panel are refreshed so the parent shows the new
				// settings for the selected segment.
				iconLoader.setIconsDirty();
				parent.updatePropertiesSelectionPanel(env.getSegmentSelection().getSelectedSegment());
			}
		});
		buttonPanel.addCancelButton(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				dialog.dispose();
			}
		});
		scrollAblePanel.add(buttonPanel, BorderLayout.SOUTH);
		dialog.pack();
		// see if dialog is too big else make smaller dialog
		Dimension defaultSize = dialog.getSize();
		// If the packed height exceeds the screen height minus 30 pixels, the dialog is resized to
		// 90% of the screen height and widened by 50 pixels. On a 1080-pixel screen, a 1200-pixel
		// dialog becomes 972 pixels high.
		if (defaultSize.getHeight() > Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 30.0 ) {
			Dimension newSize = new Dimension((int) defaultSize.getWidth() + 50, (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() * 0.9));
			dialog.setPreferredSize(newSize);
			dialog.pack();
		}
		WindowUtils.centerToOwner(dialog);
		dialog.setVisible(true);
		// Runs after the modal dialog returns, whether closed by OK, Cancel or the window control.
		dialog.dispose();
	}

}
