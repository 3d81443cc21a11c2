/*
 * Describes a task schedule as a first due time, a repeat interval and an end time, with
 * conversion to TaskSelectionComplexType.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.castor.TaskSelectionComplexType;

public interface TaskType
{
    public long getFirstDueTime();

    public long getRepeatTime();

    public long getRepeatUntilTime();

    public long computeTime0(final long currentTime);

    public TaskSelectionComplexType toCastor();
}
