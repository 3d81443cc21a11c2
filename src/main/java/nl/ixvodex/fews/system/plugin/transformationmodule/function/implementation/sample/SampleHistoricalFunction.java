/*
 * Fills each ensemble member's output with values copied from one past year of the input, so
 * successive members replay successive historical years. setFunctionComplexType reads the first
 * sample year, the member index offset and the member count. startGeneratingNewEnsemble resets the
 * year cursor, and steps it back one year when a configured water-year start falls before the
 * output start. Each calculate call then copies one year and advances the cursor. currentYear is
 * the only state carried between calls, so calculate must follow startGeneratingNewEnsemble for
 * sampling to begin at the configured year.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample;

import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.SampleHistoricalComplexType;
import nl.ixvodex.fews.castor.SampleHistoricalComplexTypeChoiceSequence;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TimeZoneConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithConstantLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.EnsembleGeneratingOutputFunction;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.exolab.castor.types.GMonthDay;

public class SampleHistoricalFunction implements EnsembleGeneratingOutputFunction, ExtendViewPeriodWithConstantLengthFunction,
    MultipleTimeMultipleArrayInputMultipleArrayOutput, FunctionComplexTypeConsumer, TimeZoneConsumer {

    private TimeSeriesArray input = null;
    private TimeSeriesArray output = null;
    /**
     * Year the next calculate call samples from; startGeneratingNewEnsemble resets it, and each
     * calculate call increments it whether or not data was found.
     */
    private int currentYear = 0;
    private int startYear = 0;
    private int firstEnsembleMemberIndex = 0;
    private int ensembleMemberCount = 0;
    private TimeZone timeZone = null;
    private SampleHistoricalComplexTypeChoiceSequence sampleHistoricalComplexTypeChoiceSequence = null;
    private SampleHistoricalComplexType sampleHistoricalComplexType;

    public void calculate() throws Exception {
        // The output start time is moved into currentYear, keeping month, day and time of day. For
        // example, an output start of 15 Mar 06:00 with currentYear 1990 gives a sample start of
        // 15 Mar 1990 06:00.
        final FastGregorianCalendar outputCalendar = new FastGregorianCalendar(timeZone, Locale.US);
        outputCalendar.setTimeInMillis(output.getStartTime());
        outputCalendar.set(FastGregorianCalendar.YEAR, currentYear);
        long startSamplePeriod = outputCalendar.getTimeInMillis();

        int startIndex = input.indexOfTime(startSamplePeriod);
        // When that exact time is not in the input, this member's output is left untouched, but
        // the year still advances so the next member moves on.
        if (startIndex < 0) {
            currentYear++;
            return;
        }

        for (int index = 0; index < output.size(); index++) {
            int inputIndex = startIndex + index;
            // Copying stops at the end of the input, so a short history leaves the tail of the
            // output unchanged.
            if (inputIndex >= input.size())
                break;
            if (output.isCoverage())
                output.setValue(index, input.getCoverage(inputIndex));
            else
                output.setValue(index, input.getValue(inputIndex));
        }

        currentYear++;
    }

    public void init() throws WorkflowPluginException {

    }

    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        SampleHistoricalComplexType sampleHistoricalComplexType = (SampleHistoricalComplexType)(Object)functionComplexType;
        sampleHistoricalComplexTypeChoiceSequence = sampleHistoricalComplexType
            .getSampleHistoricalComplexTypeChoice().getSampleHistoricalComplexTypeChoiceSequence();
        // Castor's year is split into century and year of century: century 19 and year 85 give
        // 1985.
        startYear = sampleHistoricalComplexTypeChoiceSequence.getStartYear().getCentury()
            * 100 + sampleHistoricalComplexTypeChoiceSequence.getStartYear().getYear();
        // Without a configured index the members are numbered from 0.
        firstEnsembleMemberIndex = sampleHistoricalComplexTypeChoiceSequence
            .hasFirstEnsembleMemberIndex()
            ? sampleHistoricalComplexTypeChoiceSequence.getFirstEnsembleMemberIndex()
            : 0;
        ensembleMemberCount = sampleHistoricalComplexTypeChoiceSequence.getEnsembleMemberCount();
    }

    public int firstEnsembleMemberIndex() {
        return firstEnsembleMemberIndex;
    }

    public int ensembleSize() {
        return ensembleMemberCount;
    }

    public void startGeneratingNewEnsemble() {
        long startTime = output.getPeriod().getStartTime();
        GMonthDay startWaterYear = sampleHistoricalComplexTypeChoiceSequence
            .getStartWaterYear();
        currentYear = startYear;
        if (startWaterYear != null) {
            final FastGregorianCalendar calendar = new FastGregorianCalendar(
                timeZone,
                Locale.US);
            calendar.setTimeInMillis(output.getStartTime());
            calendar.set(FastGregorianCalendar.DAY_OF_MONTH, startWaterYear.getDay());
            // Subtracting one maps the one-based month of the month-day to the calendar's
            // zero-based month field.
            calendar.set(FastGregorianCalendar.MONTH, startWaterYear.getMonth() - 1);
            // Example: start year 1980, water year from 1 Oct, output starting 15 Nov. 1 Oct of
            // the same year falls before the start, so the first member samples from 15 Nov 1979.
            if (calendar.getTimeInMillis() < startTime) {
                currentYear--;
            }
        }
    }

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	@Override
	public long getAbsoluteExtentensionViewPeriod() {
		// The view period is always extended by twice the day time step's length.
		return 2 * SimpleEquidistantTimeStep.DAY.getStepMillis();
	}

}
