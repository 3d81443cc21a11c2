/*
 * Scheduling contract of a task: first due time, repeat interval and repeat end, a time
 * computation, and conversion to the TaskSelectionCompleType binding type.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Date;

import nl.ixvodex.fews.castor.TaskSelectionCompleType;

public interface TaskType {

    Date getFirstDueTime();

    long getRepeatTime();

    Date getRepeatUntilTime();

	Date computeTime0(Date time);

	TaskSelectionCompleType toCastor();

}
