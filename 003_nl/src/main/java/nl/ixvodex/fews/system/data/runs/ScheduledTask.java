/*
 * Holds one task's schedule in final fields: the period it runs in, a fixed repeat interval or a
 * times-of-month time step, a shift for time zero, and whether the task may be cancelled or
 * suspended. The constructor checks the period and the shift before storing them. The getters map
 * the period start to the first due time and the period end to the repeat-until time. computeTime0
 * moves a dispatch time back by the shift, and toCastor builds the Castor configuration tree for
 * the schedule and wraps it in a TaskSelectionComplexType.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Date;

import nl.ixvodex.fews.castor.PeriodComplexType;
import nl.ixvodex.fews.castor.ScheduledTaskComplexType;
import nl.ixvodex.fews.castor.ScheduledTaskComplexTypeChoice;
import nl.ixvodex.fews.castor.TaskSelectionComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimesOfMonthTimeStep;

public final class ScheduledTask implements TaskType {
    private final Period schedulingPeriod;
    /**
     * toCastor treats Long.MIN_VALUE here as "no interval" and writes the time step instead.
     */
    private final long schedulingInterval;
    /**
     * May be null. It is written out only when the interval is Long.MIN_VALUE.
     */
    private final TimesOfMonthTimeStep schedulingTimeStep;
    private final long schedulingTime0Shift;
    private final boolean cancelAllowed;
    private final boolean suspendAllowed;

    public ScheduledTask(Period schedulingPeriod, long schedulingInterval, TimesOfMonthTimeStep schedulingTimeStep,
            long schedulingTime0Shift, boolean isSuspendAllowed, boolean isCancelAllowed) {
        if (schedulingPeriod == null)
            throw new IllegalArgumentException("schedulingPeriod == null");
        // A shift of zero or more means computeTime0 never puts time zero after the dispatch time.
        // The interval and the time step are not checked.
        if (schedulingTime0Shift < 0)
            throw new IllegalArgumentException("schedulingTime0Shift < 0");
        this.schedulingPeriod = schedulingPeriod;
        this.schedulingTimeStep = schedulingTimeStep;
        this.schedulingInterval = schedulingInterval;
        this.schedulingTime0Shift = schedulingTime0Shift;
        this.suspendAllowed = isSuspendAllowed;
        this.cancelAllowed = isCancelAllowed;
    }

    public Date getFirstDueTime() {
        return schedulingPeriod.getStartDate();
    }

    /**
     * Returns the raw field, so it can be the Long.MIN_VALUE marker when the schedule uses a time
     * step.
     */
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

    @Override
    public String toString() {
        return "ScheduledTask:\n" + schedulingPeriod + '\n'
                + schedulingInterval + '\n' + schedulingTime0Shift + '\n' + super.toString();
    }

    /**
     * The shift is in milliseconds, like Date.getTime. For example, a dispatch at 12:00 with a
     * shift of 3600000 gives a time zero of 11:00.
     */
    public Date computeTime0(Date scheduledDispatchTime) {
        long result = scheduledDispatchTime.getTime() - schedulingTime0Shift;
        return new Date(result);
    }

    public TaskSelectionComplexType toCastor() {
        PeriodComplexType periodComplexType = new PeriodComplexType();
        periodComplexType.setStartDate(schedulingPeriod.getStartDate());
        periodComplexType.setEndDate(schedulingPeriod.getEndDate());

        ScheduledTaskComplexType scheduledTaskComplexType = new ScheduledTaskComplexType();
        ScheduledTaskComplexTypeChoice scheduledTaskComplexTypeChoice = new ScheduledTaskComplexTypeChoice();
        scheduledTaskComplexType.setScheduledTaskComplexTypeChoice(scheduledTaskComplexTypeChoice);

        // The interval wins when both are set, so the choice gets only one of the two. If there is
        // no interval and no time step, the choice is left empty.
        if (schedulingInterval != Long.MIN_VALUE) {
            TimeSpanComplexType schedulingIntervalComplexType = CastorUtils.getTimeSpanCastorObject(schedulingInterval);
            scheduledTaskComplexTypeChoice.setSchedulingInterval(schedulingIntervalComplexType);
        } else {
            if (schedulingTimeStep != null) {
                scheduledTaskComplexTypeChoice.setScheduling(CastorUtils.createSchedulingComplexType(schedulingTimeStep));
            }
        }

        // The shift is always written, even when it is zero.
        TimeSpanComplexType time0ShiftComplexType = CastorUtils.getTimeSpanCastorObject(schedulingTime0Shift);
        scheduledTaskComplexType.setSchedulingPeriod(periodComplexType);
        scheduledTaskComplexType.setScheduledTaskComplexTypeChoice(scheduledTaskComplexTypeChoice);
        scheduledTaskComplexType.setSchedulingTime0Shift(time0ShiftComplexType);

        TaskSelectionComplexType taskSelectionComplexType = new TaskSelectionComplexType();
        taskSelectionComplexType.setScheduledTask(scheduledTaskComplexType);

        scheduledTaskComplexType.setCancelAllowed(cancelAllowed);
        scheduledTaskComplexType.setSuspendAllowed(suspendAllowed);

        return taskSelectionComplexType;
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
