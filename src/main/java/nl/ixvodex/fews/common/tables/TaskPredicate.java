/*
 * Accepts a Task only when its task id is in the set of ids given at construction.
 */
package nl.ixvodex.fews.common.tables;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.util.function.Predicate;

public final class TaskPredicate implements Predicate<Task, RuntimeException> {
    private final Set<String> taskIdSet;

    /**
     * Duplicate ids collapse into one entry, and a null array throws from Arrays.asList.
     */
    public TaskPredicate(String[] taskIds) {
        taskIdSet = new HashSet<>(Arrays.asList(taskIds));
    }

    @Override
    public boolean test(Task task) throws RuntimeException {
        return taskIdSet.contains(task.getTaskId());
    }
}
