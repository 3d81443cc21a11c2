/*
 * Shows a modal dialog for editing the run options of one topology segment node, using a
 * TaskRunPropertiesDialog that the caller supplies. First the panel is filled from the
 * environment's segment selection: time zero, end of run, warm state choice, description, what-if
 * scenario and ensemble parts. OK writes the user's choices back to that same segment selection
 * and refreshes the icon loader and the selection dialog. Cancel closes the dialog without writing
 * anything back. An optional macro button dispatches predefined tasks straight to the task
 * dispatcher. The dialog is sized to fit the smallest attached screen before it is shown.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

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
import nl.ixvodex.util.App;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;

/**
 * Static utility with a private constructor; it is never instantiated.
 */
public final class EditRunOptionsDialog  {

    private EditRunOptionsDialog() {
    }

    public static void openEditRunOptionsDialog(final IfdIconLoader ifdIconLoader,
                                                final SegmentSelectionDialog segmentSelectionDialog,
                                                final TaskRunPropertiesDialog dialog,
                                                final SegmentNode segmentNode,
                                                final FewsEnvironment fewsEnvironment) {
        long timeZeroForNode = fewsEnvironment.getSegmentSelection().getTimeZeroForNode(segmentNode);

        dialog.setTimeZero(timeZeroForNode);
        dialog.updateWhatIfScenarioList(segmentNode.getWorkflowDescriptor());
        dialog.updateWarmStateTimes(segmentNode.getWorkflowDescriptor());

        boolean warmStateSearchPeriodSelected = fewsEnvironment.getSegmentSelection().isWarmStateSearchPeriodSelected(segmentNode);

        // Scheduling needs two things: the workflow must allow it, and the node must either be a
        // non-leaf or be a leaf configured to show the run-approved-forecast button.
        boolean schedulingAllowed = (!segmentNode.isLeaf() || segmentNode.getNode().isShowRunApprovedForecastButton())
            && segmentNode.getWorkflowDescriptor().isSchedulingAllowed();

        dialog.setWorkflowDescriptor(segmentNode.getWorkflowDescriptor(), schedulingAllowed);

        StateSelection selectedState = fewsEnvironment.getSegmentSelection().getSelectedState();

        final TaskProperties taskProperties = new TaskProperties(segmentNode.getWorkflowDescriptor());

        taskProperties.setStateSelection(selectedState);
        taskProperties.setDescription(fewsEnvironment.getSegmentSelection().getWorkflowDescription(segmentNode));

        String workflowDescription = fewsEnvironment.getSegmentSelection().getWorkflowDescription(segmentNode);
        if (workflowDescription != null)
            taskProperties.setDescription(workflowDescription);

        WhatIfScenarioDescriptor whatIfScenarioDescriptor =
            fewsEnvironment.getSegmentSelection().getWhatIfScenarioDescriptor(segmentNode);
        if (whatIfScenarioDescriptor != null) {
            taskProperties.setWhatIfScenarioDescriptor(whatIfScenarioDescriptor);
        }

        // Properties are handed to the panel now, and again below if time zero is moved.
        dialog.setTaskProperties(taskProperties, warmStateSearchPeriodSelected);

        long endOfRun = fewsEnvironment.getSegmentSelection().getEndOfRun(segmentNode);
        // An end of run earlier than time zero pulls time zero back to it. For example, with time
        // zero at 12:00 and end of run at 06:00, time zero becomes 06:00, and the panel is
        // refreshed with the new time zero and the same properties.
        if (endOfRun != Long.MIN_VALUE && endOfRun < timeZeroForNode) {
            timeZeroForNode = endOfRun;
            dialog.setTimeZero(timeZeroForNode);
            dialog.setTaskProperties(taskProperties, warmStateSearchPeriodSelected);
        }

        boolean useForecastLengthFromInteractiveForecastDisplay = segmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().isUseForecastLengthFromInteractiveForecastDisplay();
        dialog.enableForecastLengthPanel(useForecastLengthFromInteractiveForecastDisplay);

        // The forecast length is derived only when an end of run exists and the node takes its
        // length from the interactive forecast display. For example, time zero 1000 and end 5000
        // give 4000; if time zero was pulled back above, the length is 0. Otherwise the panel's
        // default fields are used.
        if (endOfRun != Long.MIN_VALUE && useForecastLengthFromInteractiveForecastDisplay)
            dialog.setForecastLength(endOfRun - timeZeroForNode);
        else
            dialog.setForecastLengthFieldsToDefault();

        final WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();
        final boolean isSoSession = fewsEnvironment.getSession().getType() == SystemActivityType.SO;

        // -1 means the selection holds no value for this node, so the workflow descriptor's
        // maximum is used instead.
        final int maxEnsembleParts = fewsEnvironment.getSegmentSelection().getMaxEnsembleParts(segmentNode);
        dialog.setNrOfFss(maxEnsembleParts == -1 ? workflowDescriptor.getMaxEnsembleParts() : maxEnsembleParts);

        // A modal dialog owned by the main window; HIDE_ON_CLOSE means closing it through the
        // window frame only hides it.
        final JDialog editDialog = new JDialog((Window) App.getMainWindow());
        editDialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        editDialog.setModal(true);
        editDialog.setTitle(Messages.get("title"));
        editDialog.getContentPane().setLayout(new BorderLayout());
        editDialog.getContentPane().add(dialog, BorderLayout.CENTER);

        // The button panel is built on the segment selection dialog's root pane, not on the new
        // dialog.
        final JButtonPanel panel = new JButtonPanel(segmentSelectionDialog.getRootPane());
        // The macro button is offered only for nodes that show it and do not run locally.
        if (segmentNode.showMacroButton() && !segmentNode.isRunLocal()) {
            panel.addButton(event -> {
                final PreDefinedTaskPropertiesCreator preDefinedTaskPropertiesCreator =
                    new PreDefinedTaskPropertiesCreator(fewsEnvironment, fewsEnvironment.getDateFormat(), segmentSelectionDialog);
                preDefinedTaskPropertiesCreator.setWorkflowDescriptor(segmentNode.getWorkflowDescriptor());
                preDefinedTaskPropertiesCreator.setTimeStep(segmentNode.getWorkflowDescriptor().getCardinalTimeStep());
                // The creator may return several task properties; they are dispatched together,
                // and an audit message is logged for each task descriptor returned.
                final TaskProperties[] taskProperties1 = preDefinedTaskPropertiesCreator.createTaskProperties();

                final TaskDispatcher taskDispatcher = fewsEnvironment.getTaskDispatcher();
                try {
                    TaskDescriptor[] taskDescriptors = taskDispatcher.dispatchAll(taskProperties1, null, fewsEnvironment.getRegionConfig());
                    if (taskDescriptors != null) {
                        for (TaskDescriptor taskDescriptor : taskDescriptors)
                            AuditLoggingUtils.logAuditMessage(
                                fewsEnvironment,
                                "SYSLOG.OC.AddScheduledTask." + taskDescriptor.getWorkflowId(),
                                AuditLoggingUtils.getEventCodeLogMessage("Added Scheduled Task with task id: '" + taskDescriptor.getId() + "'"));
                    }

                } catch (TaskDispatcherException e) {
                    // The checked dispatcher exception is rethrown unchecked, so it escapes the
                    // button's action listener.
                    throw new RuntimeException(e);
                }
            }, Messages.get("macroButton"));
        }

        final long timeZeroSnapshot = timeZeroForNode; // to use it in lambda code. Lambda code does not allow to use variable which is not declared as final

        // Checked before the dialog opens. For a different node, the description and ensemble
        // input are reset now; for the same node, the description is handled in the OK handler
        // below.
        boolean theSameNodeSelected = dialog.isTheSameNodeSelected(segmentNode);
        if (!theSameNodeSelected) {
            dialog.handleDescription(false, taskProperties, segmentNode);
            dialog.handleEnsembleInput(false);
        }

        panel.addOkButton(event -> {
            // The dialog is disposed first, so the steps below run with the dialog no longer
            // shown.
            editDialog.dispose();
            // The number of ensemble parts is stored only when the workflow supports more than one
            // part, the run-in-parallel option is selected, and the session is not an SO session.
            if (workflowDescriptor.getMaxEnsembleParts() > 1
                && dialog.isRunWorkflowInParallelButtonSelected() && !isSoSession) {
                fewsEnvironment.getSegmentSelection().setMaxEnsembleParts(segmentNode, dialog.getNrOfFss());
            }
            if (dialog.getUserWantsNewDescription()) {
                dialog.setUserWantsNewDescription(false);
            }
            boolean warmStateSearchPeriod = dialog.isWarmStateSearchPeriodPanelSelected();
            fewsEnvironment.getSegmentSelection().setWarmStateSearchPeriodSelected(segmentNode, warmStateSearchPeriod);
            StateSelection ss = dialog.getStateSelection();
            // A null state selection is stored as StateSelection.NONE, a null description as an
            // empty string, and a null scenario as WhatIfScenarioDescriptor.NONE, so the selection
            // never holds null for these.
            fewsEnvironment.getSegmentSelection().setStateSelection(ss == null ? StateSelection.NONE : ss);

            fewsEnvironment.getSegmentSelection().setDescription(dialog.getForecastDescription() != null ? dialog.getForecastDescription() : "");
            WhatIfScenarioDescriptor whatIfScenarioDescriptor1 = dialog.getSelectedScenario();
            if (whatIfScenarioDescriptor1 != null) {
                fewsEnvironment.getSegmentSelection().setWhatIfScenario(whatIfScenarioDescriptor1);
            } else {
                fewsEnvironment.getSegmentSelection().setWhatIfScenario(WhatIfScenarioDescriptor.NONE);
            }
            long forecastLength = dialog.getTaskProperties().getForecastLength();

            // Long.MIN_VALUE from the panel means no explicit length, so the node falls back to
            // the default forecast length.
            if (forecastLength == Long.MIN_VALUE) {
                fewsEnvironment.getSegmentSelection().setUseDefaultForecastLength(segmentNode);
            } else {
                // When the node defines an initial forecast length time step, an end time is
                // stored instead of a length: the time zero captured before the dialog opened plus
                // the length. That end time is set on the forecast length node of the currently
                // selected segment.
                if (segmentNode.getForecastLengthNodeOrStateSelectionNode().getNode().getInitialForecastLengthCardinalTimeStep() != null) {
                    fewsEnvironment.getSegmentSelection().setSelectedEndTime(timeZeroSnapshot + forecastLength, fewsEnvironment.getSegmentSelection().getSelectedSegment().getForecastLengthNodeOrStateSelectionNode());
                } else {
                    fewsEnvironment.getSegmentSelection().setSelectedForecastLength(segmentNode.getForecastLengthNodeOrStateSelectionNode(), forecastLength);
                }
            }

            // Icons are marked dirty and the properties panel is refreshed so the edited options
            // become visible in the selection dialog.
            ifdIconLoader.setIconsDirty();
            segmentSelectionDialog.updatePropertiesSelectionPanel(fewsEnvironment.getSegmentSelection().getSelectedSegment());

            // If the ensemble member ranges cannot be collected, the dialog is shown again modally
            // and then disposed once it closes; no ranges are stored in that case.
            if (!dialog.collectEnsembleMemberIndexRanges()) {
                editDialog.setVisible(true);
                editDialog.dispose();
            } else {
                IntRange[] memberIndexRanges = (IntRange[]) dialog.getMemberIndexRangesBuilder().build();
                // An empty range array leaves the selection's existing ranges unchanged.
                if (memberIndexRanges.length > 0) {
                    fewsEnvironment.getSegmentSelection().setEnsembleMemberIndexRanges(memberIndexRanges);
                }
            }
            int result;
            if (theSameNodeSelected) {
                // Only for the node that was already selected does handleDescription decide; a
                // result of 1 sets the new-description flag and shows the dialog again.
                result = dialog.handleDescription(true, taskProperties, segmentNode);
            } else {
                result = 0;
            }
            if (result == 1) {
                dialog.setUserWantsNewDescription(true);
                editDialog.setVisible(true);
                editDialog.setEnabled(true);
                editDialog.dispose();
            }
        });

        // Cancel only disposes the dialog; nothing is written back to the segment selection.
        panel.addCancelButton(event -> editDialog.dispose());
        editDialog.getContentPane().add(panel, BorderLayout.SOUTH);

        // Packing first gives the natural size, which is then compared with the screen and used
        // for centring.
        editDialog.pack();
        fitDialogToSmallestScreen(editDialog);
        WindowUtils.centerToOwner(editDialog);
        // Because the dialog is modal, this call blocks until the dialog is hidden or disposed,
        // and the dispose that follows releases it.
        editDialog.setVisible(true);
        editDialog.dispose();
    }

    /**
     * If the packed height is more than the smallest screen height minus 30, the preferred size
     * becomes the packed width plus 50 by 90% of that screen height. For example, a packed height
     * of 1100 on a 1080 screen exceeds 1050, so the height becomes 972.
     */
    private static void fitDialogToSmallestScreen(JDialog dialog) {
        final double minHeight = getMinScreenHeight();
        final Dimension dimension = dialog.getSize();
        if (dimension.getHeight() > minHeight - 30) {
            dialog.setPreferredSize(
                    new Dimension((int)dimension.getWidth() + 50, (int)(minHeight * 0.9)));
            dialog.pack();
        }
    }

    /**
     * Returns the smallest display mode height across all screen devices. It falls back to the
     * default toolkit's screen size when there are no devices or the smallest height is not
     * positive.
     */
    private static double getMinScreenHeight() {
        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] graphicsDevices = graphicsEnvironment.getScreenDevices();
        double minHeight = Double.POSITIVE_INFINITY;
        for (GraphicsDevice graphicsDevice : graphicsDevices) {
            int height = graphicsDevice.getDisplayMode().getHeight();
            if (height > minHeight) {
                continue;
            }
            minHeight = height;
        }
        if (minHeight <= 0 || minHeight == Double.POSITIVE_INFINITY) {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            minHeight = screenSize.getHeight();
        }
        return minHeight;
    }
}
