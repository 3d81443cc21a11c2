/*
 * Holds the task run and module instance currently running, and adds the time spent logging to the
 * running task's run time. onLogStart and onLogFinished must bracket a log call with the same
 * level. The start time is kept per thread, while the level and both descriptors are plain
 * instance fields.
 */
package nl.ixvodex.fews.system;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ElapsedTime;

import org.apache.logging.log4j.Level;

public class ThreadInfo {
    private final ThreadLocal<ElapsedTime> logStartElapsedTime = new ThreadLocal<ElapsedTime>();
    /**
     * A null level means no log line is currently being timed.
     */
    private Level level = null;
    /**
     * Starts as the NONE sentinel rather than null. Both setters reject null, so the getters never
     * return null.
     */
    private TaskRunDescriptor runningTaskRunDescriptor = TaskRunDescriptor.NONE;
    private ModuleInstanceDescriptor runningModuleInstanceDescriptor = ModuleInstanceDescriptor.NONE;

    public TaskRunDescriptor getRunningTaskRunDescriptor() {
        return runningTaskRunDescriptor;
    }

    public void setRunningTaskRunDescriptor(TaskRunDescriptor runningTaskRunDescriptor) {
        Arguments.require.notNull(runningTaskRunDescriptor);
        this.runningTaskRunDescriptor = runningTaskRunDescriptor;
    }

    public ModuleInstanceDescriptor getRunningModuleInstanceDescriptor() {
        return runningModuleInstanceDescriptor;
    }

    public void setRunningModuleInstanceDescriptor(ModuleInstanceDescriptor runningModuleInstanceDescriptor) {
        Arguments.require.notNull(runningModuleInstanceDescriptor);
        this.runningModuleInstanceDescriptor = runningModuleInstanceDescriptor;
    }

    public void onLogStart(Level level) {
        // Example: a second onLogStart(INFO) without a finish in between keeps the first timer, so
        // the time is counted once from the first start.
        if (this.level == level)
            return; //already logging, this time is part of previous log line
        logStartElapsedTime.set(ElapsedTime.start());
        this.level = level;
    }

    public void onLogFinished(Level level) {
        // On a level mismatch the state is reset and that measurement is dropped.
        if (this.level != level) {
            this.level = null;
            return; //may happen if exception while logging
        }
        assert level != null;
        this.level = null;
        if (runningTaskRunDescriptor == TaskRunDescriptor.NONE)
            return;
        // Logging time is added only while the task is RUNNING.
        if (runningTaskRunDescriptor.getStatus() != TaskRunStatus.RUNNING)
            return; //already finished
        TaskRunTime runTime;
        try {
            runTime = runningTaskRunDescriptor.getRunTime();
        } catch (IllegalStateException e) {
            return; //already finished
        }
        runTime.incrementLoggingTime(logStartElapsedTime.get());
    }
}
