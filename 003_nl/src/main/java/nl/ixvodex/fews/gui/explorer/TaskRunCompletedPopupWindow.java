/*
 * Shows a popup for the latest task run of the current login that completed or was terminated
 * after this object was created. The completed and terminated listeners registered in the
 * constructor only record a matching descriptor in a shared field. A one-second Swing timer later
 * takes that descriptor, clears the field and opens the popup. When several runs match between two
 * ticks, only the last one recorded is shown, and dispose removes the listeners and stops the
 * timer.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.event.ActionEvent;

import javax.swing.Timer;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Presents a popup window when a task run is completed or terminated.
 * A task run is presented as completed if it one started after the
 * start up of the explorer with the current login.
 */
public final class TaskRunCompletedPopupWindow implements Disposable {

    private final FewsEnvironment fewsEnvironment;
    /**
     * Virtual time at construction; runs scheduled for dispatch before it never cause a popup.
     */
    private final long startUpTime = VirtualTime.currentTimeMillis();
    private final Timer timer;
    private TaskRunDescriptor completedOrTerminatedTaskRunDescriptor = null;

    private static final Logger log = LogManager.getLogger();

    private void timerActionListener(ActionEvent e) {
        // Copied to a local before the field is cleared, so the popup uses the descriptor taken in
        // this tick.
        TaskRunDescriptor taskRunDescriptor = completedOrTerminatedTaskRunDescriptor;
        if (taskRunDescriptor == null) return;
        completedOrTerminatedTaskRunDescriptor = null;
        // Popup type 1 for fully successful runs and 2 for anything else, terminated runs
        // included.
        int type = taskRunDescriptor.getStatus().isFullySuccessful() ? 1 : 2;
        PopupFrame.popup(TaskRunMessageUtils.getTaskRunCompletedMessage(taskRunDescriptor), type);
    }

    private void taskRunCompletedOrTerminatedListener(TaskRunDescriptor[] taskRunDescriptors) {
        // Events that arrive before the initial synchronisation has completed are ignored.
        if (!fewsEnvironment.isInitialSynchCompleted()) return;

        String truncatedUserId = FewsSqlUtils.getTruncatedUserId();

        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            // A run matches only if it was scheduled at or after start up, has task properties and
            // those carry the truncated user id of the current login; a later match in the same
            // array overwrites an earlier one.
            if (taskRunDescriptor.getScheduledDispatchTime() >= startUpTime &&
                    taskRunDescriptor.getTaskDescriptor().getTaskProperties() != TaskProperties.NONE &&
                    TextUtils.equals(taskRunDescriptor.getTaskDescriptor().getTaskProperties().getUserId(), truncatedUserId)) {
                completedOrTerminatedTaskRunDescriptor = taskRunDescriptor;
            }
        }
    }

    public TaskRunCompletedPopupWindow(FewsEnvironment fewsEnvironment) {
        timer = new Timer(1000, this::timerActionListener);
        timer.start();

        this.fewsEnvironment = fewsEnvironment;
        TaskRunDescriptors taskRunDescriptors = fewsEnvironment.getDataStore().getRuns().getTaskRunDescriptors();
        taskRunDescriptors.addCompletedListener(this, taskRunDescriptors1 -> taskRunCompletedOrTerminatedListener(taskRunDescriptors1));
        taskRunDescriptors.addTerminatedListener(this, taskRunDescriptors1 -> taskRunCompletedOrTerminatedListener(taskRunDescriptors1));
    }

    @Override
    public void dispose() {
        fewsEnvironment.getDataStore().removeListeners(this);
        timer.stop();
    }
}
