/*
 * Builds an ensemble from historical input by copying the part of the input that starts on the
 * output's calendar date, but in an earlier year, into the output. setFunctionComplexType,
 * setTimeZone and setTaskRunDescriptor supply the start year, first member index, time zone and
 * time zero. startGeneratingEnsembleMembers reads those to reset the counters, pick the first
 * sampled year and fix the member count. next() then hands out one output header per member index.
 * Each calculate() call fills the output from currentYear and then advances that year by one, so
 * successive calls sample successive years.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample;

import java.util.Calendar;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.SampleHistoricalComplexType;
import nl.ixvodex.fews.castor.SampleHistoricalComplexTypeChoiceSequence;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithConstantLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.EnsembleGeneratingOutputFunction;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.exolab.castor.types.GMonthDay;

public class SampleHistoricalFunction implements
		EnsembleGeneratingOutputFunction, ExtendViewPeriodWithConstantLengthFunction, Calculation, FunctionComplexTypeConsumer, TimeZoneConsumer, TaskRunDescriptorConsumer
{
	@Input
	TimeSeriesArray input = null;
	@Output
	TimeSeriesArray output = null;

    /**
     * Year that calculate samples next; it is set by startGeneratingEnsembleMembers and
     * incremented on every calculate call, including calls that leave the output missing.
     */
    private int currentYear = 0;
	private int startYear = 0;
	private int firstEnsembleMemberIndex = 0;
	private int ensembleMemberCount = 0;
    
    /**
     * Stays -1 until startGeneratingEnsembleMembers runs, and hasNext reports false while it is
     * -1.
     */
    private int currentEnsembleMemberIndex = -1;
    private int currentEnsembleMemberCount = 0; 
    private FewsTimeSeriesHeader outputTimeSeriesHeader = null;

	private TimeZone timeZone = null;
	private SampleHistoricalComplexTypeChoiceSequence sampleHistoricalComplexTypeChoiceSequence = null;
	/**
	 * Read only when the member count has to be derived from the year of time zero.
	 */
	private long timeZero = Long.MIN_VALUE;

	public void setTaskRunDescriptor(TaskRunDescriptor descriptor) {
		timeZero = descriptor.getTime0();
	}

	public void calculate() throws Exception
	{
		// Moves the output start into currentYear, keeping month, day and time of day; e.g. start
		// 2024-03-15 06:00 with currentYear 1990 gives 1990-03-15 06:00.
		FastGregorianCalendar calendar = new FastGregorianCalendar(timeZone, Locale.US);
		calendar.setTimeInMillis(output.getStartTime());
		calendar.set(Calendar.YEAR, currentYear);
		long timeCurrentCycle = calendar.getTimeInMillis();
        int index = input.indexOfTime(timeCurrentCycle);
        if (index < 0)
        {
        	// With no exact match, the latest earlier input time is used, but only if it lies less
        	// than one maximum output step before the target; a gap equal to the step is already
        	// rejected by the >= test.
        	index = input.lastIndexBeforeOrAtTime(timeCurrentCycle);
        	if (index == -1) {
        		currentYear += 1;
        		return; // No earlier time in the input, the output stays missing
        	}
        	if (timeCurrentCycle - input.getTime(index) >= output.getTimeStep().getMaximumStepMillis()) {
        		currentYear += 1;
        		return; // Earlier time is too far back, the output stays missing
        	}
        		
		}
		// at this point index points always to the first time in the output to be fetched or beyond the end of the array 
		for (int i = 0; i < output.size(); i++)
        {
			// Output slot i takes input slot index+i, so times line up only when input and output
			// share the same step.
			int timeIndex = index + i;
			if (timeIndex >= input.size())
				break; // Reached the end of the input, the rest of the output stays missing
            if (output.isCoverage())
                output.setValue(i, input.getCoverage(timeIndex));
            else
            	output.setValue(i, input.getValue(timeIndex));
        }
        currentYear += 1;
	}

	public void setFunctionComplexType(
			FunctionBaseComplexType functionComplexType) throws Exception
	{
		sampleHistoricalComplexTypeChoiceSequence = ((SampleHistoricalComplexType) functionComplexType).getSampleHistoricalComplexTypeChoice().getSampleHistoricalComplexTypeChoiceSequence();
		// A configured year with century 19 and year 85 becomes 1985.
		startYear = sampleHistoricalComplexTypeChoiceSequence.getStartYear().getCentury() * 100 + sampleHistoricalComplexTypeChoiceSequence.getStartYear().getYear();
		// Member indices start at 0 unless the configuration gives a first index.
		firstEnsembleMemberIndex = sampleHistoricalComplexTypeChoiceSequence.hasFirstEnsembleMemberIndex() ? sampleHistoricalComplexTypeChoiceSequence
				.getFirstEnsembleMemberIndex()
				: 0;
	}

	public FewsTimeSeriesHeader next() throws NoSuchElementException
    {
        if(currentEnsembleMemberCount == ensembleMemberCount)
            throw new NoSuchElementException("No more timeseries headers are availabel.");
        
        // Each header is a copy of the output header carrying the current member index, and the
        // index and count then move on together.
        FewsTimeSeriesHeader result = outputTimeSeriesHeader.createCopyNewEnsembleMember(new EnsembleMember(outputTimeSeriesHeader.getEnsembleId(), currentEnsembleMemberIndex));
        currentEnsembleMemberIndex++;
        currentEnsembleMemberCount++;
        return result;
    }

	public boolean hasNext()
	{
		return (currentEnsembleMemberIndex != -1)
				&& (currentEnsembleMemberCount<ensembleMemberCount);
	}

	public void startGeneratingEnsembleMembers()
	{
		currentEnsembleMemberIndex = firstEnsembleMemberIndex;
		currentEnsembleMemberCount = 0;
		// The output header is captured here, so next() can only be used after this call.
		outputTimeSeriesHeader = (FewsTimeSeriesHeader) output.getHeader();
		long outputStart = output.getPeriod().getStartTime();
		GMonthDay startWaterYear = sampleHistoricalComplexTypeChoiceSequence.getStartWaterYear();
		currentYear = startYear;
		// If the water-year start date, placed in the output start's year, falls before the output
		// start, sampling begins one year earlier; e.g. water year 10-01, output start 2024-11-15,
		// start year 1980 gives a first sampled year of 1979.
		if (startWaterYear != null)
		{
			FastGregorianCalendar calendar = new FastGregorianCalendar(timeZone, Locale.US);
			calendar.setTimeInMillis(output.getStartTime());
			calendar.set(Calendar.DAY_OF_MONTH, startWaterYear.getDay());
			calendar.set(Calendar.MONTH, startWaterYear.getMonth()-1);
			long startWaterYearMilliseconds = calendar.getTimeInMillis();
			if (startWaterYearMilliseconds < outputStart)
				currentYear -= 1;
		}
		if (sampleHistoricalComplexTypeChoiceSequence.hasEnsembleMemberCount())
		{
			ensembleMemberCount = sampleHistoricalComplexTypeChoiceSequence.getEnsembleMemberCount();
		}
		else
		{ // Derive the member count from the years between the start year and the year of time zero
			// Time zero 2024-06-01 with start year 1980 and no water year gives 2024-1980-1 = 43
			// members; with water year 10-01 and time zero 2024-11-15 the year drops to 2023,
			// giving 42.
			FastGregorianCalendar calendar = new FastGregorianCalendar(timeZone, Locale.US);
			calendar.setTimeInMillis(timeZero);
			int currentTime0Year = calendar.get(Calendar.YEAR);
			if (startWaterYear != null)
			{
				calendar.set(Calendar.DAY_OF_MONTH, startWaterYear.getDay());
				calendar.set(Calendar.MONTH, startWaterYear.getMonth() - 1);
				if (calendar.getTimeInMillis() < timeZero)
					currentTime0Year -= 1;
			}
			// When the start year is one below the time-zero year this yields 0, and hasNext is
			// false from the start.
			ensembleMemberCount = currentTime0Year-startYear-1; // Current year itself is not included
		}
	}

	public void setTimeZone(TimeZone timeZone)
	{
		 this.timeZone = timeZone;
	}

	public long getAbsoluteExtensionViewPeriod(TimeSeriesHeader[] headers)
	{
		// The extension is a fixed two days, whatever headers are passed.
		return 2 * SimpleEquidistantTimeStep.DAY.getStepMillis();
	}

}
