/*
 * Describes a task that is dispatched repeatedly. Its first due time and repeat-until time are the
 * start and end of the scheduling period, and its repeat time is the scheduling interval. For each
 * dispatch, computeTime0 moves the dispatch time back by the time-zero shift to get the run's time
 * zero. toCastor copies the period, interval, shift and the suspend and cancel flags into the
 * generated XML binding types, wrapped in a task selection. All fields are final, so an instance
 * does not change after construction.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Date;

import nl.ixvodex.fews.castor.PeriodComplexType;
import nl.ixvodex.fews.castor.ScheduledTaskComplexType;
import nl.ixvodex.fews.castor.TaskSelectionCompleType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.Period;

public class ScheduledTask implements TaskType {
    private final Period schedulingPeriod;
    private final long schedulingInterval;
    /**
     * Milliseconds subtracted from each dispatch time to get time zero. With zero, time zero
     * equals the dispatch time.
     */
    private final long schedulingTime0Shift;

    private final boolean cancelAllowed;
    private final boolean suspendAllowed;

    /**
     * Tasks built this way allow neither suspending nor cancelling.
     */
    public ScheduledTask(Period schedulingPeriod, long schedulingInterval, long schedulingTime0Shift) {
        this(schedulingPeriod, schedulingInterval, schedulingTime0Shift, false, false);
    }

    /**
     * Rejects a null period and a negative interval or shift, while an interval of zero passes the
     * checks. The flag parameters come suspend first, then cancel.
     */
    public ScheduledTask(Period schedulingPeriod, long schedulingInterval, long schedulingTime0Shift, boolean isSuspendAllowed, boolean isCancelAllowed) {
        if (schedulingPeriod == null) throw new IllegalArgumentException("schedulingPeriod == null");
        if (schedulingInterval < 0) throw new IllegalArgumentException("schedulingInterval < 0");
        if (schedulingTime0Shift < 0) throw new IllegalArgumentException("schedulingTime0Shift < 0");
        this.schedulingPeriod = schedulingPeriod;
        this.schedulingInterval = schedulingInterval;
        this.schedulingTime0Shift = schedulingTime0Shift;
        this.suspendAllowed = isSuspendAllowed;
        this.cancelAllowed = isCancelAllowed;
    }


    public Date getFirstDueTime() {
        return schedulingPeriod.getStartDate();
    }

    public long getRepeatTime() {
        return schedulingInterval;
    }

    public Date getRepeatUntilTime() {
        return schedulingPeriod.getEndDate();
    }

    public boolean isCancelAllowed() {
        return cancelAllowed;
    }

    public boolean isSuspendAllowed() {
        return suspendAllowed;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(20);
        sb.append("ScheduledTask:\n");
        sb.append(schedulingPeriod).append('\n');
        sb.append(schedulingInterval).append('\n');
        sb.append(schedulingTime0Shift).append('\n');
        sb.append(super.toString());
        return sb.toString();
    }

    /**
     * For example, a dispatch at 12:00:00 with a shift of 3600000 gives a time zero of 11:00:00. A
     * null dispatch time throws NullPointerException.
     */
    public Date computeTime0(Date scheduledDispatchTime) {
        long result = scheduledDispatchTime.getTime() - schedulingTime0Shift;
        return new Date(result);
    }

    public TaskSelectionCompleType toCastor() {

        PeriodComplexType periodCt = new PeriodComplexType();
        periodCt.setStartDate(schedulingPeriod.getStartDate());
        periodCt.setEndDate(schedulingPeriod.getEndDate());

        TimeSpanComplexType schedulingIntervalCt = CastorUtils.getTimeSpanCastorObject(schedulingInterval);
        TimeSpanComplexType shiftCt = CastorUtils.getTimeSpanCastorObject(schedulingTime0Shift);

        ScheduledTaskComplexType scheduledTaskCt = new ScheduledTaskComplexType();
        scheduledTaskCt.setSchedulingPeriod(periodCt);
        scheduledTaskCt.setSchedulingInterval(schedulingIntervalCt);
        scheduledTaskCt.setSchedulingTime0Shift(shiftCt);

        TaskSelectionCompleType taskSelectionCt = new TaskSelectionCompleType();
        taskSelectionCt.setScheduledTask(scheduledTaskCt);
        // The flags go onto the scheduled task object, not the selection. Setting them after it is
        // wrapped still shows in the result, because the selection refers to the same object.
        scheduledTaskCt.setCancelAllowed(cancelAllowed);
        scheduledTaskCt.setSuspendAllowed(suspendAllowed);

        return taskSelectionCt;
    }

    public Period getSchedulingPeriod() {
        return schedulingPeriod;
    }

    public long getSchedulingInterval() {
        return schedulingInterval;
    }

    public long getSchedulingTime0Shift() {
        return schedulingTime0Shift;
    }
}
