/*
 * Runs a segment's workflow tasks one after another on a background thread, and lets each finished
 * task move the time zero used for the next one. startRuns stores the activity type and starts the
 * thread, which calls runTasks. runTasks dispatches a task and then waits until the listener sees
 * that task finish and clears runningTaskDescriptor. When the finished task succeeded fully or
 * partly and its workflow has auto-set-system-time enabled, the listener sets timeZero to the
 * start of the period the run wrote, moved onto the environment's time step. The listener is
 * registered only while runTasks is working.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.util.Period;

import org.apache.log4j.Logger;

public class AutoSetTimeZeroSegmentRunner extends SegmentRunner {
    private static final Logger log = Logger.getLogger(SegmentRunner.class);

    private FewsEnvironment environment;

    /**
     * Set by startRuns before the worker thread starts, so runTasks reads the value of the latest
     * call.
     */
    private SystemActivityType systemActivityType = null;
    /**
     * Starts at the environment's time zero. The listener may move it after each run, and runTasks
     * reads it for every later dispatch.
     */
    private long timeZero;
    private List<SegmentNode> tasksToRun = new ArrayList<SegmentNode>();
    /**
     * Shared between the worker thread and the thread that delivers run events. It is volatile so
     * the wait loop in runTasks sees the listener's reset to null.
     */
    private volatile TaskDescriptor runningTaskDescriptor = null;
    private TaskRun.TaskRunListener taskRunListener = new TaskRun.TaskRunListener() {
        public void runStarted(TaskRun taskRun) {

        }

        public void runFinished(TaskRun taskRun) {
            // Ignores runs that finish while no dispatch is waiting, and runs of other tasks.
            if (runningTaskDescriptor == null)
                return;

            if (runningTaskDescriptor != taskRun.getTaskRunDescriptor().getTaskDescriptor())
                return;

            WorkflowDescriptors workflowDescriptors = environment.getDataStore().getConfig().getDefaultRegionConfig().getWorkflowDescriptors();
            WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(taskRun.getTaskRunDescriptor().getTaskDescriptor().getWorkFlowId());

            if (workflowDescriptor != null && workflowDescriptor.isAutoSetSystemTime() && taskRun.getTaskRunDescriptor().getStatus().isFullyOrPartlySuccessful()) {
                try {
                    Period writtenPeriod = environment.getDataStore().getRuns().getTimeSeriesBlobs().getWrittenPeriod(taskRun.getTaskRunDescriptor().getSystemActivityDescriptor());
                    // Period.NEVER and null both mean nothing was written, so timeZero keeps its
                    // old value.
                    if (writtenPeriod!=null && !writtenPeriod.equals(Period.NEVER)) {
                        timeZero = writtenPeriod.getStartTime();
                        // A start time off the time step is moved with nextTime, so the next
                        // dispatch gets a time zero on the step.
                        if (!environment.getSimpleEquidistantTimeStep().isValidTime(timeZero))
                            timeZero = environment.getSimpleEquidistantTimeStep().nextTime(timeZero);
                    }
                } catch (Exception ex) {
                    // Cleared before rethrowing so the waiting loop in runTasks still ends.
                    runningTaskDescriptor = null;
                    throw new RuntimeException(ex);
                }

                runningTaskDescriptor = null;
            }
            else
                runningTaskDescriptor = null;

        }

    };

    public AutoSetTimeZeroSegmentRunner(FewsEnvironment fewsEnvironment) {
        super(fewsEnvironment);
        this.environment = fewsEnvironment;

        timeZero = environment.getTimeZero();
    }

    /**
     * Returns at once; the runs happen on a separate thread.
     */
    public void startRuns(SystemActivityType systemActivityType) {
        if (systemActivityType == null)
            throw new IllegalArgumentException("systemActivityType == null");

        this.systemActivityType = systemActivityType;

        Runnable runnable = new Runnable() {
            public void run() {
                runTasks();
            }
        };
        Thread thread = new Thread(runnable, "AutoSetTimeZeroSegmentRunner.runTasks");
        thread.start();
    }

    private void runTasks() {
        // getTasksToRun comes from SegmentRunner. With no tasks the method returns before the
        // listener is registered, so dispose is not needed.
        tasksToRun = getTasksToRun();

        if (tasksToRun.size() < 1)
            return;

        // Registered before the first dispatch so that no finish event is missed.
        environment.getLocalTaskDispatcher().addTaskRunListener(taskRunListener);


        // Walks the list from the last element to the first.
        for (int i=tasksToRun.size()-1; i>=0; i--) {

            SegmentNode segmentNode = tasksToRun.get(i);
            WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();

            if (workflowDescriptor != null) {
                // Uses the current timeZero, which an earlier run in this loop may have moved.
                TaskProperties taskProperties = copyTaskProperties(workflowDescriptor, timeZero);
                try {
                    runningTaskDescriptor = getCurrentTaskDispatcher().dispatch(taskProperties, systemActivityType);

                    segmentNode.setCurrentTaskRunDescriptor(TaskRunDescriptor.NONE);

                    // Only non-leaf nodes record the dispatched task descriptor.
                    if (!segmentNode.isLeaf())
                        segmentNode.setTaskDescriptor(runningTaskDescriptor);

                } catch (Exception ex) {
                    log.error("Error while trying to run task for segment node" + segmentNode.toString(), ex);
                    // A failed dispatch removes the listener and stops the remaining tasks.
                    dispose();
                    return;
                }

                try {
                    // Polls every 100 ms until runFinished sets the field to null for this task.
                    while (runningTaskDescriptor != null)
                        Thread.sleep(100);
                }
                catch (InterruptedException ex) {
                    log.error("Error while waiting for the task for segment node" + segmentNode.toString(), ex);
                    // An interrupt stops the loop; dispose below still removes the listener.
                    break;
                }

            }
        }
        dispose();
    }




    private void dispose() {
        environment.getLocalTaskDispatcher().removeTaskRunListener(taskRunListener);
    }
}
