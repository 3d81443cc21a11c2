/*
 * Opens a modal Swing dialog for editing the run options of one segment node. It fills the
 * caller's task-run properties panel from the environment's segment selection, shows it with an
 * optional macro button plus OK and Cancel, and on OK writes the edited values back into the
 * segment selection. Time zero comes from the selection and is moved back to the run's end time
 * when that is earlier; that value sets the preset forecast length and the end time stored on OK.
 * The panel is passed in and reused, so whether the same node was selected before decides how
 * description and ensemble input are reset. Dialog height is capped by the smallest attached
 * screen.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.manualforecast.PreDefinedTaskPropertiesCreator;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.taskproperties.TaskRunPropertiesDialog;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcher;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.log.AuditLoggingUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;

/**
 * Static-only helper: the private constructor blocks instances, and all work happens in the static
 * entry point.
 */
public final class EditRunOptionsDialog {
    /**
     * Message bundle named "messages" for the package of SegmentSelectionDialog; supplies the
     * macro button label.
     */
    private static final Messages messages = Messages.initLanguage(SegmentSelectionDialog.class.getPackage().getName(), "messages");

    private EditRunOptionsDialog() {
    }

    /**
     * Opens a modal dialog for editing the run options of the given segment node.
     * The settings confirmed with the OK button are stored in the segment selection.
     */
    public static void openEditRunOptionsDialog(
        final IfdIconLoader iconLoader,
        final SegmentSelectionDialog segmentDialog,
        final TaskRunPropertiesDialog taskRunDialog,
        final SegmentNode leafSegmentNode,
        final FewsEnvironment environment) {
        final long originalTimeZero = environment.getSegmentSelection().getTimeZeroForNode(leafSegmentNode);
        // Kept separate from the original because it may be moved back to the end of run below;
        // the value in effect when the dialog opens is later captured as finalTimeZero.
        long timeZero = originalTimeZero;
        taskRunDialog.setTimeZero(timeZero);

        taskRunDialog.updateWhatIfScenarioList(leafSegmentNode.getWorkflowDescriptor());
        taskRunDialog.updateWarmStateTimes(leafSegmentNode.getWorkflowDescriptor());

        boolean selected = environment.getSegmentSelection().isWarmStateSearchPeriodSelected(leafSegmentNode);
        // Scheduling is offered when the node is not a leaf or its node shows the
        // run-approved-forecast button, and in both cases only if the workflow itself allows
        // scheduling.
        boolean scheduling = (!leafSegmentNode.isLeaf() || leafSegmentNode.getNode().isShowRunApprovedForecastButton()) && leafSegmentNode.getWorkflowDescriptor().isSchedulingAllowed();
        taskRunDialog.setWorkflowDescriptor(leafSegmentNode.getWorkflowDescriptor(), scheduling);

        //Set stateselections.
        final StateSelection stateSelection = environment.getSegmentSelection().getSelectedState();

        // Set description text, on explorer panel or recent forecast selectionform.
        TaskProperties taskProperties = new TaskProperties(leafSegmentNode.getWorkflowDescriptor());
        // The state selection and description are taken from the shared segment selection, so the
        // panel starts from what was last confirmed.
        taskProperties.setStateSelection(stateSelection);
        taskProperties.setDescription(environment.getSegmentSelection().getWorkflowDescription(leafSegmentNode));
        String description = environment.getSegmentSelection().getWorkflowDescription(leafSegmentNode);
        if (description != null) {
            taskProperties.setDescription(description);
        }
        // A null scenario leaves the properties without a what-if scenario.
        WhatIfScenarioDescriptor scenarioDescriptor = environment.getSegmentSelection().getWhatIfScenarioDescriptor(leafSegmentNode);
        if (scenarioDescriptor != null) {
            taskProperties.setWhatIfScenarioDescriptor(scenarioDescriptor);
        }
        taskRunDialog.setTaskProperties(taskProperties, selected);

        final long endTime = environment.getSegmentSelection().getEndOfRun(leafSegmentNode);
        // Long.MIN_VALUE means no end of run is set. Example: time zero 12:00 and end 06:00 gives
        // time zero 06:00, and the task properties are applied again so the panel reflects the
        // moved time.
        if (endTime != Long.MIN_VALUE && endTime < timeZero) {
            timeZero = endTime;
            taskRunDialog.setTimeZero(timeZero);
            taskRunDialog.setTaskProperties(taskProperties, selected);
        }

        // Check whether this property is enabled.
        final boolean isForecastLengthSelectorVisible = leafSegmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().isUseForecastLengthFromInteractiveForecastDisplay();

        taskRunDialog.enableForecastLengthPanel(isForecastLengthSelectorVisible);

        // The forecast length is preset as end minus time zero only when an end exists and the
        // selector is shown; after the move above that length is zero when the end was earlier.
        if (endTime != Long.MIN_VALUE && isForecastLengthSelectorVisible) {
            taskRunDialog.setForecastLength(endTime - timeZero);
        } else {
            taskRunDialog.setForecastLengthFieldsToDefault();
        }

        final WorkflowDescriptor wfd = leafSegmentNode.getWorkflowDescriptor();
        // True when the session type is SO; in that case OK does not store the ensemble part
        // count.
        final boolean multiRunGroupSO = environment.getSession().getType() == SystemActivityType.SO;

        final int nrOfFsss = environment.getSegmentSelection().getMaxEnsembleParts(leafSegmentNode);
        // A stored value of -1 means none was chosen, so the workflow's own maximum number of
        // ensemble parts is shown.
        taskRunDialog.setNrOfFss(nrOfFsss == -1 ? wfd.getMaxEnsembleParts() : nrOfFsss);

        final JDialog dialog = new JDialog((Window)App.getMainWindow());
        // Closing the window only hides it, which ends the modal wait at the bottom of the method;
        // the following dispose then releases it.
        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        dialog.setModal(true);
        dialog.setTitle(SegmentSelectionDialog.getLanguage().getString("title"));
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(taskRunDialog, BorderLayout.CENTER);
        final JButtonPanel buttonPanel = new JButtonPanel(segmentDialog.getRootPane());

        //Macro button
        if (leafSegmentNode.showMacroButton() && !leafSegmentNode.isRunLocal()) {
            // The macro button builds predefined task properties for this workflow and its
            // cardinal time step, dispatches them all at once and writes one audit message per
            // returned task, keyed by workflow id. A null result skips logging; a dispatcher
            // failure is rethrown unchecked.
            buttonPanel.addButton(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    final PreDefinedTaskPropertiesCreator propertiesMacroCreator =
                        new PreDefinedTaskPropertiesCreator(environment, environment.getDateFormat(), segmentDialog);
                    propertiesMacroCreator.setWorkflowDescriptor(leafSegmentNode.getWorkflowDescriptor());
                    propertiesMacroCreator.setTimeStep(leafSegmentNode.getWorkflowDescriptor().getCardinalTimeStep());
                    final TaskProperties[] properties = propertiesMacroCreator.createTaskProperties();
                    final TaskDispatcher dispatcher = environment.getTaskDispatcher();
                    try {
                        final TaskDescriptor[] taskDescriptor = dispatcher.dispatchAll(properties, null, environment.getRegionConfig());
                        if (taskDescriptor != null) {
                            for (TaskDescriptor descriptor : taskDescriptor) {
                                AuditLoggingUtils.logAuditMessage(environment, "SYSLOG.OC.AddScheduledTask." + descriptor.getWorkflowId(),
                                    AuditLoggingUtils.getEventCodeLogMessage("Added Scheduled Task with task id: " + '\'' + descriptor.getId() + '\''));
                            }
                        }
                    } catch (TaskDispatcherException e1) {
                        throw new RuntimeException(e1);
                    }
                }
            }, messages.getString("macroButton"));
        }

        // Time zero as finally shown in the dialog, used to compute the selected end time.
        final long finalTimeZero = timeZero;

        // Reset description and ensemble input when another node was selected.
        boolean identicalNode = taskRunDialog.isTheSameNodeSelected(leafSegmentNode);
        // When a different node than before is opened, the description and ensemble input are
        // reset before the dialog is shown.
        if (!identicalNode) {
            taskRunDialog.handleDescription(false, taskProperties, leafSegmentNode);
            taskRunDialog.handleEnsembleInput(false);
        }

        //Add OK button behaviour
        buttonPanel.addOkButton(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                //Close this dialog before creating a new one.
                dialog.dispose();

                // The ensemble part count is stored only for workflows with more than one part,
                // when parallel running is selected and the session is not of type SO.
                if (wfd.getMaxEnsembleParts() > 1 && taskRunDialog.isRunWorkflowInParallelButtonSelected() && !multiRunGroupSO) {
                    environment.getSegmentSelection().setMaxEnsembleParts(leafSegmentNode, taskRunDialog.getNrOfFss());
                }

                // Check whether the user has choose a new description.
                if (taskRunDialog.getUserWantsNewDescription()) {
                    taskRunDialog.setUserWantsNewDescription(false);
                }

                boolean warmStateSearchPeriodSelected = taskRunDialog.isWarmStateSearchPeriodPanelSelected();
                environment.getSegmentSelection().setWarmStateSearchPeriodSelected(leafSegmentNode, warmStateSearchPeriodSelected);

                final StateSelection stateSelection = taskRunDialog.getStateSelection();
                // Null results from the panel are stored as NONE, an empty description or NONE
                // scenario, so the selection never holds null for these.
                environment.getSegmentSelection().setStateSelection(stateSelection == null ? StateSelection.NONE : stateSelection);

                environment.getSegmentSelection().setDescription(
                    taskRunDialog.getForecastDescription() != null ? taskRunDialog.getForecastDescription() : "");

                WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDialog.getSelectedScenario();
                if (whatIfScenarioDescriptor != null) {
                    environment.getSegmentSelection().setWhatIfScenario(whatIfScenarioDescriptor);
                } else {
                    environment.getSegmentSelection().setWhatIfScenario(WhatIfScenarioDescriptor.NONE);
                }

                final long forecastLength = taskRunDialog.getTaskProperties().getForecastLength();
                // Long.MIN_VALUE from the panel means no explicit length, so the node falls back
                // to its default forecast length.
                if (forecastLength == Long.MIN_VALUE) {
                    environment.getSegmentSelection().setUseDefaultForecastLength(leafSegmentNode);
                } else {
                    // Nodes with an initial forecast length time step get an absolute end time,
                    // time zero plus length, stored on the selected segment's node; other nodes
                    // store the length itself.
                    boolean isInitialForecastLength = (leafSegmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().getInitialForecastLengthCardinalTimeStep() != null);
                    if (isInitialForecastLength) {
                        environment.getSegmentSelection().setSelectedEndTime(forecastLength + finalTimeZero, environment.getSegmentSelection().getSelectedSegment().getForecastLengthNodeOrStateSelectionNode());
                    } else {
                        environment.getSegmentSelection().setSelectedForecastLength(leafSegmentNode.getForecastLengthNodeOrStateSelectionNode(), forecastLength);
                    }
                }

                // For what if settings.
                iconLoader.setIconsDirty();
                // Refreshes the selection panel for the currently selected segment after the icons
                // were marked dirty above.
                segmentDialog.updatePropertiesSelectionPanel(environment.getSegmentSelection().getSelectedSegment());

                //select the members used for the task.
                boolean indexRangesCollected = taskRunDialog.collectEnsembleMemberIndexRanges();

                // When the member ranges cannot be collected, the disposed dialog is shown again
                // modally so the user sees the error; this call blocks until it closes, then it is
                // disposed.
                if (!indexRangesCollected) {
                    dialog.setVisible(true); // View the error
                    dialog.dispose();
                } else {
                    // Get the index ranges of the chosen members.
                    final IntRange[] selectedIndexRanges = (IntRange[])taskRunDialog.getMemberIndexRangesBuilder().build();

                    // An empty range array leaves the previously stored member ranges in place.
                    if (selectedIndexRanges.length > 0) {
                        environment.getSegmentSelection().setEnsembleMemberIndexRanges(selectedIndexRanges);
                    }
                }

                // For the same node the description is handled after storing; status 1 sets the
                // new-description flag and reopens the dialog modally so the edits are kept.
                if (identicalNode) {
                    int status = taskRunDialog.handleDescription(true, taskProperties, leafSegmentNode);
                    if (status == 1) {
                        // activate the task dialog in order to keep the changes.
                        taskRunDialog.setUserWantsNewDescription(true);
                        dialog.setVisible(true); //Reopen dialog that was closed just before.
                        dialog.setEnabled(true);
                        dialog.dispose();
                    }
                }
            }
        });

        buttonPanel.addCancelButton(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel discards the panel's edits; nothing is written back to the segment
                // selection.
                dialog.dispose();
            }
        });
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Packing first gives the real size that the screen check below compares against.
        dialog.pack();
        // Adapt dialog size in case it's bigger than your smallest screen.
        fitDialogToSmallestScreen(dialog);
        // Centering happens after any resize so the final size is centered on the owner.
        WindowUtils.centerToOwner(dialog);
        dialog.setVisible(true);
        dialog.dispose();
    }

    // If dialog is too large (esp. the height), the buttons at the bottom are invisible, and then the dialog cannot be closed.
    private static void fitDialogToSmallestScreen(JDialog dialog) {
        final double minScreenHeight = getMinScreenHeight();
        final Dimension dialogSize = dialog.getSize();
        // Example: on a 768-pixel screen a dialog taller than 738 gets a preferred height of 691,
        // which is 0.9 times 768 truncated, and 50 pixels more width, then is packed again.
        if (dialogSize.getHeight() > minScreenHeight - 30) { // 30 as safety margin
            dialog.setPreferredSize(new Dimension((int)dialogSize.getWidth() + 50, (int)(minScreenHeight * 0.9))); // 0.9 for margin
            dialog.pack();
        }
    }

    private static double getMinScreenHeight() {
        final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final GraphicsDevice screens[] = ge.getScreenDevices();
        // Starts at infinity so the first device's height always replaces it; the smallest height
        // over all devices remains.
        double height = Double.POSITIVE_INFINITY;
        for (GraphicsDevice screen : screens) {
            final DisplayMode displayMode = screen.getDisplayMode();
            if (displayMode.getHeight() <= height) {
                height = displayMode.getHeight();
            }
        }
        // No devices or no usable height leaves infinity or a non-positive value; the default
        // toolkit's screen size is then used instead.
        if (height <= 0 || height == Double.POSITIVE_INFINITY) { // Then the detection has failed, try internal Java detection
            height = Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        }
        return height;
    }

}
