/*
 * Finds stretches of a time series whose values stay within a configured deviation for longer than
 * a configured period, and marks every value in such a stretch doubtful or unreliable. validate
 * looks up the limit entries for the series' parameter and location and runs validateLimit once
 * per entry. validateLimit walks each index and asks a fresh PeriodValidator how far the values
 * stay in range from there. When that stretch reaches past the period end,
 * writeSameReadingViolation sets the flag, label and comment. Each flagged stretch also adds one
 * Violation to a list kept on the instance.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.SameReadingValidationLimits;
import nl.ixvodex.fews.system.data.config.region.ValidationConfigUtils;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class SameReadingsValidator
{
	/**
	 * Formats the run start time in violation messages, in the JVM's default time zone.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Gathers one Violation per flagged run over all validate calls on this instance; nothing
	 * shown clears it, and getViolations returns this same list.
	 */
	private final List<Violation> violations = new ArrayList<>();

	/**
	 * Tracks the current run of near-equal values: minIndex and maxIndex point at the lowest and
	 * highest values seen so far, and endIndex points at the last index of a run already found to
	 * exceed the period.
	 */
	private static class PeriodValidator
	{
		private int minIndex = 0;
		private int maxIndex = 0;
		private int endIndex = -1;

		public boolean updatePeriodIndexes(TimeSeriesArray<?> series, int currentIndex, float deviation, int nextIndexAfterPeriod, boolean skipUnreliable)
		{
			final int newEndIndex;
			if (Float.isNaN(series.getValue(currentIndex)))
				newEndIndex = -1;
			else
			{
				// Continue period validation
				if (minIndex > currentIndex && maxIndex > currentIndex && endIndex > currentIndex)
					newEndIndex = extendToLastInclusiveIndex(series, currentIndex, deviation, skipUnreliable);
				else
				{
					// A fresh run resets both extremes to the current value. While the index is
					// still inside an earlier run, the old extremes are kept.
					minIndex = currentIndex;
					maxIndex = currentIndex;
					newEndIndex = extendToLastInclusiveIndex(series, currentIndex, deviation, skipUnreliable);
				}
			}
			// Only a run that reaches beyond the last index inside the period counts. For example,
			// with a period end index of 6 and a run scanned to 8, endIndex becomes 8 and the
			// method returns true.
			if (newEndIndex > nextIndexAfterPeriod)
			{
				endIndex = newEndIndex;
				return true;
			}
			return false;
		}

		/**
		 * Scans forward from index + 1, stepping over missing values, and returns the last value
		 * that keeps the run in range, or -2 if no later value fits. Each new minimum must stay
		 * within deviation below the value at index, and each new maximum within deviation above
		 * it. For example, with a start of 5.0 and a deviation of 0.1, 5.05 and 4.95 pass but 4.85
		 * ends the scan. With skipUnreliable set, the first unreliable value also ends the run.
		 */
		private int extendToLastInclusiveIndex(TimeSeriesArray<?> series, int index, float deviation, boolean skipUnreliable)
		{
			int lastNonMissingIndex = -1;
			for (int i = index + 1; i < series.size(); i++)
			{
				float value = series.getValue(i);
				if (skipUnreliable && series.isValueUnreliable(i))
					return lastNonMissingIndex - 1;
				if (!Float.isNaN(value))
				{
					if (value <= series.getValue(minIndex))
					{
						if (value + deviation < series.getValue(index))
							return lastNonMissingIndex - 1;
						minIndex = i;
					}
					if (value >= series.getValue(maxIndex))
					{
						if (value - deviation > series.getValue(index))
							return lastNonMissingIndex - 1;
						maxIndex = i;
					}
					// Stored as i + 1 so that the shared "- 1" on every return gives i, or -2 when
					// nothing was accepted.
					lastNonMissingIndex = i + 1;
				}
			}
			return lastNonMissingIndex - 1;
		}

		public boolean isCurrentIndexInPeriod(int currentIndex)
		{
			return currentIndex <= endIndex;
		}
	}

	/**
	 * Flags, for one limit entry, each value lying in a run longer than the period. Returns true
	 * only if some flag change was accepted against originalSeries.
	 */
	private boolean validateLimit(SameReadingValidationLimits validationLimits, MonthCalendar monthCalendar,
			TimeSeriesArray<?> series, int index, TimeSeriesArray<?> originalSeries, boolean skipUnreliable, Parameter parameter, Location location)
	{
		if (series.isCompletelyMissing())
			return false;

		// Work starts at the first non-missing value. This entry's earlier labels and comments are
		// removed from there on, so values no longer in a run lose their old marks.
		final int start = series.indexOfNonMissing(0);
		final boolean monthDependent = validationLimits.isMonthDependent();
		final byte labelType = validationLimits.getSameReadingValidationLabelType(index);
		final String comment = validationLimits.getSameReadingValidationComment(index);
		final int flag = validationLimits.getSameReadingValidationFlag(index);
		final boolean skipMissings = validationLimits.getSameReadingExcludeMissingsFromSameReadingPeriod(index);

		// undo validation label and comment
		if (labelType != -128)
			ValidationConfigUtils.undoValidationLabels(series, start, labelType);
		if (comment != null)
			ValidationConfigUtils.undoComment(series, start, comment);

		PeriodValidator periodValidator = new PeriodValidator();

		int cachedRowCount = 0;
		boolean seriesModified = false;
		int violationStartIndex = -1;
		for (int currentIndex = start; currentIndex < series.size(); currentIndex++)
		{
			final long time = series.getTime(currentIndex);
			final int month = monthDependent ? monthCalendar.getMonthIndex(time) : 0;
			final float deviation = validationLimits.getSameReadingDeviation(month, parameter, location, time);
			// Deviation and period can differ per month and per time; the period is rounded and
			// multiplied by 1000, for example 3600.4 becomes 3,600,000.
			final long period = MathUtils.round(validationLimits.getSameReadingPeriod(month, parameter, location, time)) * 1000L;

			// A NaN deviation or a zero period disables the check at this index.
			if (!Float.isNaN(deviation) && period != 0)
			{
				final int nextIndexFromPeriodEnd = series.lastIndexBeforeTime(time + period);
				// Adds up the rows each scan may span and checks for thread interruption once the
				// sum passes one million, so long series stay cancellable.
				cachedRowCount += (nextIndexFromPeriodEnd - currentIndex);
				if (cachedRowCount > 1000_000)
				{
					ThreadUtils.checkInterrupted();
					cachedRowCount = 0;
				}
				// Read before the update, so that violationStartIndex is set only at the first
				// index of a newly found run.
				final boolean inRunAlready = periodValidator.isCurrentIndexInPeriod(currentIndex);
				if (periodValidator.updatePeriodIndexes(series, currentIndex, deviation, nextIndexFromPeriodEnd, skipMissings) && !inRunAlready)
					violationStartIndex = currentIndex;
				if (periodValidator.isCurrentIndexInPeriod(currentIndex))
				{
					boolean violated = writeSameReadingViolation(series, originalSeries, currentIndex, flag, labelType, comment, skipUnreliable);
					seriesModified |= violated;
					// A run's Violation is recorded at its first index whose flag change is
					// accepted; the reset to -1 keeps later indices from repeating it.
					if(violationStartIndex >= 0 && violated)
					{
						violations.add(new Violation(
								"SameReading",
								null,
								deviation,
								series.getValue(currentIndex),
								time,
								labelType,
								String.format("violated from %s", dateFormat.format(DateUtils.toDate(series.getTime(violationStartIndex))))));
						violationStartIndex = -1;
					}
				}
			}
		}
		return seriesModified;
	}

	/**
	 * Sets flag 1 as doubtful and any other flag value as unreliable, with flag source 10, plus
	 * the label type and comment. It returns false unchanged when ValidationUtils says to skip, or
	 * when doubtful is asked for a value already unreliable. Otherwise it returns whether
	 * originalSeries accepts the new flag, though series is changed either way.
	 */
	private static boolean writeSameReadingViolation(TimeSeriesArray<?> series, TimeSeriesArray<?> originalSeries,
		int index, int flag, byte labelType, String comment, boolean skipUnreliable)
	{
		byte valueFlag = series.getFlag(index);
		byte valueFlagSource = series.getFlagSource(index);
		if (ValidationUtils.skipSetUnreliable(valueFlag, valueFlagSource, skipUnreliable))
			return false;
		final byte newValueFlag;
		if (flag == 1)
		{
			if (TimeSeriesArray.isUnreliable(valueFlag))
				return false;
			if (ValidationUtils.skipSetDoubtful(valueFlag, valueFlagSource, skipUnreliable))
				return false;
			newValueFlag = TimeSeriesArray.toDoubtfulFlag(valueFlag);
		}
		else
			newValueFlag = TimeSeriesArray.toUnreliableFlag(valueFlag);
		final byte newValueFlagSource = (byte) 10;
		series.setFlag(index, newValueFlag);
		series.setFlagSource(index, newValueFlagSource);
		ValidationConfigUtils.setValidationLabelType(series, index, labelType);
		if (comment != null)
			series.addComment(index, comment);
		return TimeSeriesUtils.isNewFlagAccepted(originalSeries, series.getTime(index), series.getValue(index), newValueFlag, newValueFlagSource);
	}

	/**
	 * A lone -1 index means no limit applies. The |= still evaluates every limit after one has
	 * modified the series.
	 */
	public boolean validate(SameReadingValidationLimits validationLimits, MonthCalendar monthCalendar,
			TimeSeriesArray<FewsTimeSeriesHeader> series, TimeSeriesArray<FewsTimeSeriesHeader> originalSeries, boolean skipUnreliable)
	{
		if (series.isEmpty())
			return false;
		FewsTimeSeriesHeader header = series.getHeader();
		Parameter parameter = header.getParameter();
		Location location = header.getLocation();
		int[] sameReadingsValidationLimitIndices = validationLimits.getIndices(parameter, location);
		if (sameReadingsValidationLimitIndices.length == 1 && sameReadingsValidationLimitIndices[0]  == -1)
			return false;
		boolean seriesModified = false;
		for (int index : sameReadingsValidationLimitIndices)
			seriesModified |= validateLimit(
					validationLimits, monthCalendar, series, index, originalSeries, skipUnreliable, parameter, location);
		return seriesModified;
	}

	@Override
	public String toString()
	{
		return getClass().getName();
	}

	public List<Violation> getViolations()
	{
		return violations;
	}
}
