/*
 * Describes a task that runs only once, with no repeat interval and a time zero fixed at
 * construction. It is due at the moment it was created, or at the given now. Only time0 is written
 * to the Castor object.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Date;

import nl.ixvodex.fews.castor.SingleTaskComplexType;
import nl.ixvodex.fews.castor.TaskSelectionComplexType;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.Arguments;

public final class SingleTask implements TaskType {
    private final long time0;
    private final long now;

    public SingleTask(long time0) {
        Arguments.require.notEqualsMinMax(time0);
        this.time0 = time0;
        // Without an explicit now, the first due time is the virtual clock reading at
        // construction.
        this.now = VirtualTime.currentTimeMillis();
    }

    public SingleTask(long time0, long now) {
        Arguments.require.notEqualsMinMax(time0).notEqualsMinMax(now);
        this.time0 = time0;
        this.now = now;
    }

    public long getFirstDueTime() {
        return now;
    }

    public long getRepeatTime() {
        // Returned in place of an interval; this task has none.
        return -1;
    }

    public long getRepeatUntilTime() {
        return Long.MIN_VALUE;
    }

    public String toString() {
        return String.format("SingleTask:%n%s%n%s%n", time0, now);
    }

    /**
     * The argument is ignored; every run gets the time zero fixed at construction.
     */
    public long computeTime0(long time) {
        return time0;
    }

    public TaskSelectionComplexType toCastor() {
        TaskSelectionComplexType taskSelectionComplexType = new TaskSelectionComplexType();
        SingleTaskComplexType singleTaskComplexType = new SingleTaskComplexType();
        singleTaskComplexType.setTime0(new Date(time0));
        taskSelectionComplexType.setSingleTask(singleTaskComplexType);
        return taskSelectionComplexType;
    }
}
