/*
 * A worker thread that carries its own TaskRunTime.ThreadLocalInfo and, unless overruling is
 * disabled, a TaskRunTime.OverrulingPeriods object, both read by package code through the getters.
 * setParentThread replaces the periods with the parent's own object when the parent is also such a
 * thread, so the two threads share it. Otherwise it sets them to null.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.util.ExecutorThreadFactory;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.ExtendedThreadGroup;

public final class ParallelTaskRunThread extends ExtendedThread {
    private final TaskRunTime.ThreadLocalInfo threadLocalInfo = new TaskRunTime.ThreadLocalInfo();

    @Nullable
    private TaskRunTime.OverrulingPeriods overrulingPeriods = null;

    public ParallelTaskRunThread(final ExtendedThreadGroup group,
                                 final Runnable runnable,
                                 final String name,
                                 final long stackSize,
                                 final ExecutorThreadFactory parent,
                                 final boolean overrulingDisabled) {
        super(group, runnable::run, name, stackSize, parent);
        // A thread with overruling disabled gets null periods, the same value that a non-matching
        // parent gives in setParentThread.
        this.overrulingPeriods = overrulingDisabled ? null: new TaskRunTime.OverrulingPeriods();
    }

    public ParallelTaskRunThread(final ExtendedThreadGroup group,
                                 final Runnable runnable,
                                 final String name,
                                 final long stackSize,
                                 final ExecutorThreadFactory parent) {
        // Overruling is enabled by default.
        this(group, runnable, name, stackSize, parent, false);
    }

    public void setParentThread(final Thread parent) {
        this.overrulingPeriods = parent instanceof ParallelTaskRunThread ? ((ParallelTaskRunThread)parent).overrulingPeriods: null;
    }

    TaskRunTime.ThreadLocalInfo getThreadLocalInfo() {
        return threadLocalInfo;
    }

    @Nullable TaskRunTime.OverrulingPeriods getOverrulingPeriods() {
        return overrulingPeriods;
    }
}
