/*
 * Describes a task that repeats over a scheduling period and converts that definition back into
 * its Castor configuration object. The task runs either at a fixed interval in milliseconds or on
 * a time step given by month times or days of the year. The start and end of the period give the
 * first due time and the repeat-until time. computeTime0 derives each run's time zero by
 * subtracting a fixed, non-negative shift from the due time.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.PeriodComplexType;
import nl.ixvodex.fews.castor.ScheduledTaskComplexType;
import nl.ixvodex.fews.castor.ScheduledTaskComplexTypeChoice;
import nl.ixvodex.fews.castor.TaskSelectionComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.DaysOfYearTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimesOfMonthDaylightSavingTimeStep;

public final class ScheduledTask implements TaskType {
    private final Period schedulingPeriod;
    /**
     * Milliseconds between runs; Long.MIN_VALUE means no fixed interval is set, so the schedule
     * comes from one of the two time steps instead.
     */
    private final long schedulingInterval;
    @Nullable private final TimesOfMonthDaylightSavingTimeStep schedulingTimeStep;
    @Nullable private final DaysOfYearTimeStep daysOfYearTimeStep;
    private final long schedulingTime0Shift;
    private final boolean cancelAllowed;
    private final boolean suspendAllowed;

    /**
     * Note that suspendAllowed comes before cancelAllowed in the argument order; the period must
     * be non-null and the time-zero shift must not be negative.
     */
    public ScheduledTask(Period schedulingPeriod, long schedulingInterval, @Nullable TimesOfMonthDaylightSavingTimeStep schedulingTimeStep, @Nullable DaysOfYearTimeStep daysOfYearTimeStep, long schedulingTime0Shift, boolean suspendAllowed, boolean cancelAllowed) {
        Arguments.require.notNull(schedulingPeriod).notNegative(schedulingTime0Shift);
        this.schedulingPeriod = schedulingPeriod;
        this.schedulingTimeStep = schedulingTimeStep;
        this.daysOfYearTimeStep = daysOfYearTimeStep;
        this.schedulingInterval = schedulingInterval;
        this.schedulingTime0Shift = schedulingTime0Shift;
        this.suspendAllowed = suspendAllowed;
        this.cancelAllowed = cancelAllowed;
    }

    public long getFirstDueTime() {
        return schedulingPeriod.getStartTime();
    }

    /**
     * Returns the raw interval, which is Long.MIN_VALUE when the task is scheduled by a time step
     * rather than an interval.
     */
    public long getRepeatTime() {
        return schedulingInterval;
    }

    public long getRepeatUntilTime() {
        return schedulingPeriod.getEndTime();
    }

    public boolean isCancelAllowed() {
        return cancelAllowed;
    }

    public boolean isSuspendAllowed() {
        return suspendAllowed;
    }

    public String toString() {
        return String.format("ScheduledTask:%n%s%n%d%n%d%n%s", schedulingPeriod, schedulingInterval, schedulingTime0Shift, super.toString());
    }

    /**
     * Example: a due time of 06:00 with a shift of one hour gives time zero 05:00; a shift of zero
     * makes time zero equal to the due time.
     */
    public long computeTime0(long time) {
        return time - schedulingTime0Shift;
    }

    public TaskSelectionComplexType toCastor() {
        PeriodComplexType schedulingPeriodComplexType = new PeriodComplexType();
        schedulingPeriodComplexType.setStartDate(schedulingPeriod.getStartDate());
        schedulingPeriodComplexType.setEndDate(schedulingPeriod.getEndDate());
        ScheduledTaskComplexType scheduledTaskComplexType = new ScheduledTaskComplexType();
        ScheduledTaskComplexTypeChoice choice = new ScheduledTaskComplexTypeChoice();
        scheduledTaskComplexType.setScheduledTaskComplexTypeChoice(choice);

        // Only one scheduling form is written, checked in the order interval, month time step,
        // days-of-year step; if none is set the choice object stays empty.
        if (schedulingInterval != Long.MIN_VALUE) {
            choice.setSchedulingInterval(CastorUtils.getTimeSpanCastorObject(schedulingInterval));
        } else if (schedulingTimeStep != null) {
            choice.setScheduling(CastorUtils.createSchedulingComplexType(schedulingTimeStep));
        } else if (daysOfYearTimeStep != null) {
            choice.setYearlyScheduling(CastorUtils.createSchedulingComplexType(daysOfYearTimeStep));
        }
        TimeSpanComplexType timeSpanCastorObject = CastorUtils.getTimeSpanCastorObject(schedulingTime0Shift);
        scheduledTaskComplexType.setSchedulingPeriod(schedulingPeriodComplexType);
        scheduledTaskComplexType.setScheduledTaskComplexTypeChoice(choice);
        scheduledTaskComplexType.setSchedulingTime0Shift(timeSpanCastorObject);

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

    /**
     * Picks the interval first, then the days-of-year step, then the month step, which may be
     * null; an interval becomes an equidistant step with offset 0.
     */
    private TimeStep getTimeStep() {
        if (schedulingInterval != Long.MIN_VALUE) {
            return SimpleEquidistantTimeStep.getInstance(schedulingInterval, 0L);
        }
        if (daysOfYearTimeStep != null) {
            return daysOfYearTimeStep;
        }
        return schedulingTimeStep;
    }
}
