/*
 * Carries the state of one event being actioned: the action configuration, the candidate tasks,
 * and the log entries collected so far. Row ids go into the caller's shared set, and an entry is
 * added to the builder by the caller only when its row id is new, so build returns each processed
 * entry once.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.logeventprocessor;

import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.common.mc.ActionConfiguration;
import nl.ixvodex.fews.common.mc.FailoverPolicy;
import nl.ixvodex.fews.common.mc.Task;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.function.Consumer;

public class EventActionContext {
    private final ActionConfiguration actionConfiguration;
    private final String eventCode;
    private final String creatorTaskRunId;

    private final Task[] tasks;
    private final RowIdSet processed;

    private final ArrayBuilder<LogEntry> builder = Clasz.get(LogEntry.class).newArrayBuilder();

    public EventActionContext(ActionConfiguration actionConfiguration, Task[] tasks, String eventCode, String creatorTaskRunId, RowIdSet processed) {
        this.actionConfiguration = actionConfiguration;
        this.tasks = tasks;
        this.eventCode = eventCode;
        this.creatorTaskRunId = creatorTaskRunId;
        this.processed = processed;
    }

    public ActionConfiguration getActionConfiguration() {
        return actionConfiguration;
    }

    public String getEventCode() {
        return eventCode;
    }

    public String getCreatorTaskRunId() {
        return creatorTaskRunId;
    }

    /**
     * Returns the set's answer, which the caller uses to decide whether the entry itself is
     * collected.
     */
    public boolean add(long globalRowId) {
        return processed.add(globalRowId);
    }

    public void add(LogEntry entry) {
        builder.add(entry);
    }

    public LogEntry[] build() {
        return builder.build();
    }

    public void forEachTaskWithFailoverPolicy(FailoverPolicy policy, Consumer<Task, Exception> consumer) throws Exception {
        // Tasks are filtered by enum identity on each call; an exception from the consumer stops
        // the loop and propagates to the caller.
        for (Task task : Clasz.get(Task.class).newArrayFromWhere(tasks, t -> t.getFailoverPolicy() == policy))
            consumer.accept(task);
    }
}
