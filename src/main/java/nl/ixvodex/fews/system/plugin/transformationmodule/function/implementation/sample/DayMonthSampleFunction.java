/*
 * Builds a yearly series on the calendar day of timeZero and averages the input over that day for
 * each year around the run period. The averages are then written to the output, shifted by
 * timeZero's distance from its nearest step time. The time zone from setTimeZone, GMT by default,
 * fixes both the day taken from timeZero and the step times. timeZero and the run period must be
 * set before calculate, since runPeriod is null until then.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.SampleFunction;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TransformationRunPeriodConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ValidateInputVariables;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.timeseries.DaysOfYearTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class DayMonthSampleFunction implements SampleFunction, Calculation, ValidateInputVariables, TimeZeroConsumer, TransformationRunPeriodConsumer, TimeZoneConsumer {
    @Input
    TimeSeriesArray input = null;
    @Output
    TimeSeriesArray output = null;

    private long timeZero = Long.MIN_VALUE;
    private Period runPeriod = null;
    private TimeZone timeZone = TimeZone.getTimeZone("GMT");
    /**
     * Returned by both getName and toString.
     */
    private String functionId = "DayMonthSample";

    public DayMonthSampleFunction() {
    }

    public String getName() {
        return functionId;
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public boolean validateInput(TimeSeriesArrays inputVariables) {
        return true;
    }

    public void setTransformationRunPeriod(Period runPeriod) {
        this.runPeriod = runPeriod;
    }

    public String toString() {
        return functionId;
    }

    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    public void calculate() throws Exception {
        if (input.isEmpty()) {
            return;
        }
        final FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(timeZone, Locale.US, null);
        calendar.setTimeInMillis(timeZero);
        // One month and one day make a step that occurs once per year, for example 15 March of
        // every year when timeZero falls on 15 March.
        DaysOfYearTimeStep step = new DaysOfYearTimeStep(new int[]{calendar.get(Calendar.MONTH) + 1}, new int[]{calendar.get(Calendar.DAY_OF_MONTH)}, timeZone);
        final TimeSeriesArray array = new TimeSeriesArray(input.getHeader(), step);
        // Going one step past each end of the run period includes the years at both edges.
        final long nextTime = step.nextTime(runPeriod.getEndTime());
        final long previousTime = step.previousTime(runPeriod.getStartTime());
        final Period period = new Period(previousTime, nextTime);
        if (period == Period.NEVER) {
            return;
        }
        array.ensurePeriod(period);
        for (int i = 0; i < array.size(); i++) {
            long time = array.getTime(i);
            // The window runs from the step time inclusive to one maximum day length later,
            // exclusive; a year with no input inside it is skipped.
            int firstIndex = input.firstIndexAfterOrAtTime(time);
            final int lastIndex = input.lastIndexBeforeTime(time + SimpleEquidistantTimeStep.DAY.getMaximumStepMillis());
            if (firstIndex == -1 || lastIndex == -1) {
                continue;
            }
            // NaN inputs are left out of the mean; when all are NaN, the entry is left unset.
            float sum = 0;
            int count = 0;
            for (int j = firstIndex; j <= lastIndex; j++) {
                final float value = input.getValue(j);
                if (!Float.isNaN(value)) {
                    sum += value;
                    count++;
                }
            }
            if (count > 0) {
                array.setValue(i, sum / count);
            }
        }
        // If the nearest step time is 6 hours before timeZero, every yearly value is written 6
        // hours after its step time.
        final long nearestTime = step.nearestTime(timeZero);
        final long offset = timeZero - nearestTime;
        TimeStep outputTimeSeriesTimeStep = output.getTimeStep();
        for (int i = 0; i < array.size(); i++) {
            long time = array.getTime(i);
            // Validity is tested on the shifted time, where the value is written.
            if (outputTimeSeriesTimeStep.isValidTime(time + offset)) {
                output.put(time + offset, array.getValue(i));
            }
        }
    }
}
