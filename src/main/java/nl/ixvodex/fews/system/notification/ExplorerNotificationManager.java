/*
 * Tracks the tasks registered for completion and, each time the run descriptor collection reports
 * a change, looks up the first run of each task. Once that run is completed or terminated, it
 * fires the matching event and stops tracking the task. The listener built in the constructor is
 * the only code that fills in or empties the map; registerTaskCompletion only adds pending keys.
 * Events reach listeners only while enabled is true, but finished runs are dropped from the map
 * either way.
 */
package nl.ixvodex.fews.system.notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;

import org.apache.log4j.Logger;

/**
 * GUI Notification manager. Currently "understands" TaskRuns. Sends notifications when they are completed.
 */
public class ExplorerNotificationManager extends NotificationManagerAdapter {

    /**
     * Maps each registered task to the first run found for it, or to null while no run has been
     * seen yet.
     */
    private Map<TaskDescriptor, nl.ixvodex.fews.system.data.runs.TaskRunDescriptor> registeredTaskIdCompletions = new HashMap<TaskDescriptor, TaskRunDescriptor>();
    private boolean enabled = false;

    private static Logger log = Logger.getLogger(ExplorerNotificationManager.class);

    public ExplorerNotificationManager(final TaskRunDescriptors taskRunDescriptors) {
        ChangeListener taskRunDescriptorChangeLister = new ChangeListener() {
            public void changed() {
                Set<TaskDescriptor> keySet = registeredTaskIdCompletions.keySet();
                // Iterates over a copy of the keys because entries are removed inside the loop,
                // and the HashMap key set iterator would throw ConcurrentModificationException.
                List<TaskDescriptor> orderedTaskDescriptors = new ArrayList<TaskDescriptor>(
                    keySet);

                for (TaskDescriptor td : orderedTaskDescriptors) {
                    TaskRunDescriptor trd = registeredTaskIdCompletions.get(td);

                    // A null value means the task is still pending, so getFirst is asked again on
                    // every change until it returns a run.
                    if (trd == null) {
                        // get the taskrundescriptor from the taskrundescriptors.
                        trd = taskRunDescriptors.getFirst(td);
                        if (trd != null) {
                            registeredTaskIdCompletions.put(td, trd);
                        }
                    }
                    // Checked again because the lookup above may have just filled in the run.
                    if (trd != null) {
                        // notify if the run has completed or was terminated
                        if (trd.getStatus().isCompleted()) {
                            // Completion is tested before TERMINATED, so a status that counts as
                            // completed always gets the completed event.
                            fireTaskRunCompletedNotification(trd);
                            registeredTaskIdCompletions.remove(td);
                        } else if (TaskRunStatus.TERMINATED == trd.getStatus()) {
                            fireTaskRunTerminatedNotification(trd);
                            registeredTaskIdCompletions.remove(td);
                        }
                    }
                }
            }
        };
        // The map is only examined when the collection reports a change, so a run that finished
        // before registration is reported on the next change.
        taskRunDescriptors.addChangeListener(taskRunDescriptorChangeLister);
    }

    public void registerTaskCompletion(TaskDescriptor taskDescriptor) {
        // only add when not null
        if (taskDescriptor != null) {
            super.registerTaskCompletion(taskDescriptor);
            // A null value marks the task as pending; registering a task that is already tracked
            // resets its run to null, so the next change looks it up again.
            registeredTaskIdCompletions.put(taskDescriptor, null);
        }
    }


    /**
     * Disabling does not stop tracking, so runs that finish while disabled are removed without any
     * event.
     */
    public void setEnabled(boolean value) {
        enabled = value;
    }

    private void fireTaskRunCompletedNotification(TaskRunDescriptor taskRunDescriptor) {
        if (enabled) {
            log.debug("Sending Task Run completed notification for TaskRun: " + taskRunDescriptor);
            fireChangeEvent(new TaskRunCompletedNotificationEvent(this, taskRunDescriptor));
        }
    }

    private void fireTaskRunTerminatedNotification(TaskRunDescriptor taskRunDescriptor) {
        if (enabled) {
            log.debug("Sending Task Run terminated notification for TaskRun: " + taskRunDescriptor);
            fireChangeEvent(new TaskRunTerminatedNotificationEvent(this, taskRunDescriptor));
        }
    }
}
