/*
 * Describes a task that runs once with a fixed time zero. It is due at the moment the object was
 * built, never repeats, and its time zero is the given time whatever the dispatch time. toCastor
 * writes only the time zero into a task selection.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Date;

import nl.ixvodex.fews.castor.SingleTaskComplexType;
import nl.ixvodex.fews.castor.TaskSelectionCompleType;

public class SingleTask implements TaskType {
    private Date time0;
    private Date now;

    public SingleTask(Date time0) {
        this.time0 = time0;
        // Captured once, so getFirstDueTime keeps returning the construction moment however late
        // it is asked.
        this.now = new Date();
    }

    public Date getFirstDueTime() {
        return now;
    }

    public long getRepeatTime() {
        // -1, together with a null repeat-until time, marks a task without repetition.
        return -1;
    }

    public Date getRepeatUntilTime() {
        return null;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(16);
        sb.append("SingleTask:\n");
        sb.append(super.toString() + '\n');
        sb.append(time0).append('\n');
        sb.append(super.toString());
        return sb.toString();
    }

    public Date computeTime0(Date scheduledDispatchTime) {
        return time0;
    }

    public TaskSelectionCompleType toCastor() {
        TaskSelectionCompleType res = new TaskSelectionCompleType();
        SingleTaskComplexType singleTask = new SingleTaskComplexType();
        singleTask.setTime0(time0);
        res.setSingleTask(singleTask);
        return res;
    }
}
