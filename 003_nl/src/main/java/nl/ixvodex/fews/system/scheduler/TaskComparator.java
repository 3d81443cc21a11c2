package nl.ixvodex.fews.system.scheduler;

import java.util.Comparator;

/**
 * Compares two tasks. The task with the highest priority is first in the list.
 * In case the priority is equal, the task IDs are compared, ignoring case.
 *
 */
public class TaskComparator implements Comparator<SchedulerTask> {

    @Override
    public int compare(SchedulerTask first, SchedulerTask second)  {

        // A higher value sorts first, so HIGH (2) comes before LOW (0). Equal priorities are
        // ordered by id ignoring case, so "Abc" and "abc" compare as 0.
        if (first.getPriority().getValue() >
            second.getPriority().getValue())
        {
            return -1;
        }
        else if (first.getPriority().getValue() <
                 second.getPriority().getValue())
        {
            return 1;
        }
        else {

            // In case priorities are equal, use the task ID, ignoring case.
            return String.CASE_INSENSITIVE_ORDER.compare(first.getTaskId(), second.getTaskId());
        }
    }
}
