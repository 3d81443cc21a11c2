/*
 * Holds a task's immutable schedule: when it became pending, its first due time, a repeat time
 * step and the time when repeating ends. The next due time is computed on demand from the virtual
 * clock. The forNew methods return modified copies through the checking constructor. NONE is a
 * shared sentinel with the irregular step, so it never counts as repeating.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.common.util.TaskUtils;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

@Immutable
public final class TaskScheduling implements MemorySizeProvider, None {
    public static final TaskScheduling NONE = new TaskScheduling();

    private static final Clasz<TaskScheduling> clasz = Clasz.get(TaskScheduling.class);

    private final long pendingSinceTime;
    private final long firstDueTime;
    @Nullable
    private final TimeStep repeatTimeStep;
    private final long repeatUntilTime;

    /**
     * Sentinel values: both times at Long.MIN_VALUE, repeating until Long.MAX_VALUE, and the
     * irregular step, which isRepeating treats as not repeating.
     */
    @NoneConstructor(ReferencesOtherNones.NO)
    private TaskScheduling() {
        this.pendingSinceTime = Long.MIN_VALUE;
        this.firstDueTime = Long.MIN_VALUE;
        this.repeatTimeStep = IrregularTimeStep.INSTANCE;
        this.repeatUntilTime = Long.MAX_VALUE;
    }

    public TaskScheduling(final long pendingSinceTime, final long firstDueTime, @Nullable final TimeStep repeatTimeStep, final long repeatUntilTime) {
        // Requires a non-null step and an until time other than Long.MIN_VALUE.
        Arguments.require.notNull(repeatTimeStep)
               .notEquals(Long.MIN_VALUE, repeatUntilTime);

        this.pendingSinceTime = pendingSinceTime;
        this.firstDueTime = firstDueTime;
        this.repeatTimeStep = repeatTimeStep;
        this.repeatUntilTime = repeatUntilTime;
    }

    public long getPendingSinceTime() {
        return pendingSinceTime;
    }

    public long getFirstDueTime() {
        return firstDueTime;
    }

    public long getNextDueTime() {
        // Depends on the current virtual time, so two calls on the same object can return
        // different values.
        return TaskUtils.getNextDueTime(VirtualTime.currentTimeMillis(), firstDueTime, pendingSinceTime, repeatTimeStep);
    }

    @Nullable
    public TimeStep getRepeatTimeStep() {
        return repeatTimeStep;
    }

    public long getRepeatUntilTime() {
        return repeatUntilTime;
    }

    @Override
    public boolean equals(final @Nullable Object o) {
        // Equal only to another TaskScheduling with the same four fields; steps are compared by
        // their own equals.
        return o instanceof TaskScheduling && fastEquals((TaskScheduling)o);
    }

    private boolean fastEquals(final @Nullable TaskScheduling other) {
        if (this==other) return true;
        if (other==null) return false;

        if (this.pendingSinceTime!=other.pendingSinceTime) return false;
        if (this.firstDueTime!=other.firstDueTime) return false;
        if (this.repeatUntilTime!=other.repeatUntilTime) return false;
        return Objects.equals(repeatTimeStep, other.repeatTimeStep);
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int as high word XOR low word, then combined by factor 31 over
        // the same fields that equals uses.
        int result = (int)(pendingSinceTime ^ (pendingSinceTime >>> 32));
        result = 31 * result + (int)(firstDueTime ^ (firstDueTime >>> 32));
        result = 31 * result + (repeatTimeStep != null ? repeatTimeStep.hashCode() : 0);
        result = 31 * result + (int)(repeatUntilTime ^ (repeatUntilTime >>> 32));
        return result;
    }

    public TaskScheduling forNewFirstDueTime(final long newDueTime) {
        // Goes through the public constructor, so the argument checks run again; copying NONE
        // passes them because its step is non-null and its until time is MAX_VALUE.
        return new TaskScheduling(pendingSinceTime, newDueTime, repeatTimeStep, repeatUntilTime);
    }

    public TaskScheduling forNewPendingSinceTime(final long newSinceTime) {
        return new TaskScheduling(newSinceTime, firstDueTime, repeatTimeStep, repeatUntilTime);
    }

    public boolean isRepeating() {
        return repeatTimeStep!=IrregularTimeStep.INSTANCE;
    }

    @Override
    public long getMemorySize() {
        // Returns 0 if this object was already counted in the current measurement; otherwise
        // returns only the shallow size, without the time step.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;

        return clasz.getShallowMemorySize();
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
