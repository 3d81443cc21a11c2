/*
 * Watches completed and terminated task-run events from the data store and keeps the last matching
 * run in a field. A run matches only if it was created after this object was built and its task's
 * user id equals the current OS user name. A one-second Swing timer takes that run and shows it
 * through PopupFrame: as information if the run was fully successful, otherwise as a warning. If
 * several runs match between two ticks, only the last one is shown. dispose removes both listeners
 * and stops the timer.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.Timer;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.EventListener;
import nl.ixvodex.util.TextUtils;

public class TaskRunCompletedPopupWindow implements Disposable {
    private FewsEnvironment fewsEnvironment;
    private TaskRunDescriptor completedOrTerminatedTaskRunDescriptor = null;
    /**
     * Runs created before this object existed are never announced.
     */
    private long startUpTime = System.currentTimeMillis();
    /**
     * Compared with each task's user id through TextUtils.equals.
     */
    private String userId = System.getProperty("user.name");
    private Timer timer;

    private ActionListener timerActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            TaskRunDescriptor taskRunDescriptor = completedOrTerminatedTaskRunDescriptor;
            if (taskRunDescriptor == null) return;
            // Clearing the field before showing the popup means each stored run is announced once.
            completedOrTerminatedTaskRunDescriptor = null;
            int messageType = taskRunDescriptor.getStatus().isFullySuccessFul() ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.WARNING_MESSAGE;
            PopupFrame.popup(TaskRunMessageUtils.getTaskRunCompletedMessage(taskRunDescriptor), messageType);
        }
    };

    private EventListener<TaskRunDescriptor[]> taskRunCompletedOrTerminatedListener = new EventListener<TaskRunDescriptor[]>() {
        public void performed(TaskRunDescriptor[] taskRunDescriptors) {
            for (int i = 0; i < taskRunDescriptors.length; i++) {
                TaskRunDescriptor taskRunDescriptor = taskRunDescriptors[i];
                // Each match overwrites the field, so the last matching run in the array wins.
                if (taskRunDescriptor.getCreationTime() >= startUpTime && TextUtils.equals(taskRunDescriptor.getTaskDescriptor().getTaskProperties().getUserId(), userId))
                    completedOrTerminatedTaskRunDescriptor = taskRunDescriptor;
            }
        }
    };

    public TaskRunCompletedPopupWindow(FewsEnvironment fewsEnvironment) {
        // The popup is driven from this timer's ticks, which run on the Swing event thread, rather
        // than from inside the event listener.
        timer = new Timer(1000, timerActionListener);
        timer.start();
        this.fewsEnvironment = fewsEnvironment;
        TaskRunDescriptors taskRunDescriptors = fewsEnvironment.getDataStore().getRuns().getTaskRunDescriptors();
        taskRunDescriptors.addCompletedListener(taskRunCompletedOrTerminatedListener);
        taskRunDescriptors.addTerminatedListener(taskRunCompletedOrTerminatedListener);
    }

    public void dispose() {
        TaskRunDescriptors taskRunDescriptors = fewsEnvironment.getDataStore().getRuns().getTaskRunDescriptors();
        taskRunDescriptors.removeCompletedListener(taskRunCompletedOrTerminatedListener);
        taskRunDescriptors.removeTerminatedListener(taskRunCompletedOrTerminatedListener);
        if (timer != null) timer.stop();
    }
}
