/*
 * For each peak in a non-equidistant peak series, finds the largest reliable or doubtful value of
 * another series within a window around the peak. That maximum is written at its own time to
 * maximumAtActualTime. Any optional outputs that are bound get, at the peak time, the maximum, the
 * maximum minus the peak value and the time lag. setFunctionComplexType picks either a fixed time
 * span or a number of whole days as the window. init, which needs the bound variables, checks the
 * time steps and notes whether any optional output exists, and calculate then walks the peaks in
 * order.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.MaximumAroundPeakComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.LargestViewPeriodAsRunPeriodFunction;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MaximumAroundPeakFunction implements Calculation, FunctionComplexTypeConsumer, LargestViewPeriodAsRunPeriodFunction, Initializable
{
    private static final Logger log = LogManager.getLogger();
    private FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MM-yyyy HH:mm", TimeZoneUtils.GMT, Locale.US, null);

	@Input
	TimeSeriesArray inputVariable = null;
	@Input
	TimeSeriesArray inputPeaksVariable = null;
	@Output
	TimeSeriesArray maximumAtActualTime = null;
	@Output
	TimeSeriesArray maximumAtPeakTime = null;
	@Output
	TimeSeriesArray valueDifference = null;
	@Output
	TimeSeriesArray timeDifference = null;

	/**
	 * Long.MIN_VALUE marks whole-day mode; it is replaced only when the configuration gives a time
	 * span.
	 */
	private long timeWindow = Long.MIN_VALUE;
	/**
	 * At least 1 in whole-day mode, where it is the number of days either side of the peak's
	 * midnight.
	 */
	private int timeWindowInWholeDays = 0;
	private boolean optionalOutput = false;

	public void init() throws Exception
	{
        if (log.isDebugEnabled())
            log.debug("inputPeaksVariable=" + inputPeaksVariable.getHeader().toString() + "     inputVariable=" + inputVariable.getHeader().toString());
	
		// Whole-day mode moves the window edges in by one input step, so that step has to be
		// regular.
		if  (timeWindow == Long.MIN_VALUE)
		{
			if (!inputVariable.getTimeStep().isRegular())
				throw new Exception("If timeWindowInWholeDays is used, inputVariable should have equidistant time step");
		}
	
		if (inputPeaksVariable.getTimeStep().isRegular())
			throw new Exception("Time step of the 'inputPeaksVariable' should be non equidistant");
		
		if (maximumAtActualTime.getTimeStep().isRegular())
			throw new Exception("Time step of the 'maximumAtActualTime' should be non equidistant");
		
		if (maximumAtPeakTime != null && maximumAtPeakTime.getTimeStep().isRegular())
			throw new Exception("Time step of the 'maximumAtPeakTime' should be non equidistant");
		
		if (valueDifference != null && valueDifference.getTimeStep().isRegular())
			throw new Exception("Time step of the 'valueDifference' should be non equidistant");
	
		if (timeDifference != null && timeDifference.getTimeStep().isRegular())
			throw new Exception("Time step of the 'timeDifference' should be non equidistant");

		// Decides whether calculate computes the lag and differences at all.
		optionalOutput = (maximumAtPeakTime != null || valueDifference != null || timeDifference != null); 
	}

    public void calculate() throws Exception
	{
        if (log.isDebugEnabled())
            log.debug("calculate");
	    // Returning early leaves every output untouched for this run.
	    if (inputPeaksVariable.isEmpty() || inputPeaksVariable.isCompletelyMissing())
	    {
	        if (log.isDebugEnabled())
	            log.debug("inputPeaksVariable is empty or completely missing");
	        return;
	    }
	    if (inputVariable.isEmpty() || inputVariable.isCompletelyMissing())
	    {
	        if (log.isDebugEnabled())
	            log.debug("inputVariable is empty or completely missing");
	        return;
	    }
		// Days are rolled in GMT, matching the DAY step.
		FastGregorianCalendar calendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
		TimeStep dailyTimeStep = SimpleEquidistantTimeStep.DAY;
		for (int peakNr = 0; peakNr < inputPeaksVariable.size(); peakNr++)
		{
			final long peakTime = inputPeaksVariable.getTime(peakNr);
			final float peakValue = inputPeaksVariable.getValue(peakNr);
			// Floors the peak to midnight in GMT; e.g. 2024-03-15 14:00 becomes 2024-03-15 00:00.
			long peakMidnight = dailyTimeStep.isValidTime(peakTime)? peakTime : dailyTimeStep.previousTime(peakTime);
			if (log.isDebugEnabled())
				log.debug("peakTime=" + dateFormat.format(peakTime) + "    peakMidnight= " +  dateFormat.format(new Date(peakMidnight)));
			long startMaximumSearchPeriod; 
			long endMaximumSearchPeriod;
			
			if (timeWindow != Long.MIN_VALUE)
			{
				startMaximumSearchPeriod = peakTime - timeWindow;
				endMaximumSearchPeriod = peakTime + timeWindow;
			}
			else
			{
				calendar.setTimeInMillis(peakMidnight);
				// With midnight 2024-03-15, two days and an hourly input, the window runs from
				// 2024-03-13 01:00 to 2024-03-16 23:00, so the midnights at both edges are
				// excluded.
				calendar.roll(Calendar.DAY_OF_YEAR, -timeWindowInWholeDays);
				startMaximumSearchPeriod = calendar.getTimeInMillis() + inputVariable.getTimeStep().getStepMillis();
				// Rolling DAY_OF_YEAR never changes the year; a peak on 2024-01-01 rolled back two
				// days lands on 2024-12-30, so the year is rolled back to give 2023-12-30 01:00.
				if (startMaximumSearchPeriod > peakMidnight)
				{ // Rolling the day wrapped around within the year, move back one year
					calendar.setTimeInMillis(startMaximumSearchPeriod);
					calendar.roll(Calendar.YEAR, -1);
					startMaximumSearchPeriod = calendar.getTimeInMillis();
				}
				calendar.setTimeInMillis(peakMidnight);
				calendar.roll(Calendar.DAY_OF_YEAR, timeWindowInWholeDays);
				endMaximumSearchPeriod = calendar.getTimeInMillis() - inputVariable.getTimeStep().getStepMillis();
				// Likewise a peak on 2024-12-31 rolled forward two days gives 2024-01-01 23:00,
				// which is then moved to 2025-01-01 23:00.
				if (endMaximumSearchPeriod < peakMidnight)
				{ // Rolling the day wrapped around within the year, move forward one year
					calendar.setTimeInMillis(endMaximumSearchPeriod);
					calendar.roll(Calendar.YEAR, 1);
					endMaximumSearchPeriod = calendar.getTimeInMillis();
				}
			}
			if (log.isDebugEnabled())
				log.debug("Peak value, time " + peakValue + ", " + dateFormat.format(new Date(peakTime)) + " : search window " + dateFormat.format(startMaximumSearchPeriod) + " - " + dateFormat.format(endMaximumSearchPeriod));
			TimeSeriesArray sparsePeriodInVar = inputVariable.subArray(new Period(startMaximumSearchPeriod, endMaximumSearchPeriod));
			
			// A window with no input times adds nothing to maximumAtActualTime, but the optional
			// outputs still get a completed-missing entry at the peak time.
			if (sparsePeriodInVar.isEmpty())
			{
				putCompletedMissingToOptionalOutputVariables(peakTime);
				continue;
			}
			// Returns -1 when no value in the window is reliable or doubtful.
			int maximumIndex = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(sparsePeriodInVar,0,sparsePeriodInVar.size()-1);
			if (maximumIndex==-1)
			{
				putCompletedMissingToOptionalOutputVariables(peakTime);
			}
			else
			{
				long maximumTime = sparsePeriodInVar.getTime(maximumIndex);
				float maximumValue = sparsePeriodInVar.getValue(maximumIndex);
				// Keyed by the maximum's own time, so two peaks that share a maximum write the
				// same time twice.
				maximumAtActualTime.put(maximumTime, maximumValue);
				if (log.isDebugEnabled())
					log.debug("Maximum value, time " + maximumValue + ", " +  dateFormat.format(new Date(maximumTime)));
				if (optionalOutput)
				{
					long diffLagInDays;
					// In fixed-span mode the lag is in milliseconds; in whole-day mode it is whole
					// days between GMT midnights, e.g. a maximum at 03-16 05:00 against peak
					// midnight 03-15 gives 1.
					if (timeWindow != Long.MIN_VALUE)
						diffLagInDays = maximumTime - peakTime;
					else
						diffLagInDays = ((dailyTimeStep.isValidTime(maximumTime)? maximumTime: dailyTimeStep.previousTime(maximumTime))-peakMidnight)/86400000L;

					putToOptionalOutputVariables(peakTime, diffLagInDays, maximumValue -peakValue, maximumValue);
				}
			}
		}
	}
	
	public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception
	{
		MaximumAroundPeakComplexType localComplexType = (MaximumAroundPeakComplexType)functionComplexType;
		// Exactly one of the two window settings is read, and the other keeps its default, which
		// selects the mode.
		if (localComplexType.getMaximumAroundPeakSearchPeriodChoiceGroup().hasTimeWindowInWholeDays())
		{
			timeWindowInWholeDays = localComplexType.getMaximumAroundPeakSearchPeriodChoiceGroup().getTimeWindowInWholeDays();
			if (timeWindowInWholeDays<1)
				throw new IllegalArgumentException("peakSearchWindowWholeDays < 1");
		}
		else
		{
			// Converted to milliseconds, which also switches calculate into fixed-span mode.
			timeWindow = CastorUtils.createTimeSpanFromCastor(localComplexType.getMaximumAroundPeakSearchPeriodChoiceGroup().getTimeWindow(), ConfigFile.NONE);
		}
	}

	/**
	 * Every optional output is keyed by the peak time, and outputs that are not bound are skipped.
	 */
	private void putToOptionalOutputVariables(long peakTime, long diffLagInDays, float valueDifferenceValue, float maximumValue)
	{
		if (maximumAtPeakTime != null)
			maximumAtPeakTime.put(peakTime, maximumValue);
		if (valueDifference != null)
			valueDifference.put(peakTime, valueDifferenceValue);
		if (timeDifference != null)
			timeDifference.put(peakTime, diffLagInDays);
	}

	/**
	 * Keeps one entry per peak in each bound optional output even when no maximum was found.
	 */
	private void putCompletedMissingToOptionalOutputVariables(long peakTime)
	{
		if (maximumAtPeakTime != null)
			maximumAtPeakTime.putCompletedMissingValue(peakTime);
		if (valueDifference != null)
			valueDifference.putCompletedMissingValue(peakTime);
		if (timeDifference != null)
			timeDifference.putCompletedMissingValue(peakTime);
	}
}
