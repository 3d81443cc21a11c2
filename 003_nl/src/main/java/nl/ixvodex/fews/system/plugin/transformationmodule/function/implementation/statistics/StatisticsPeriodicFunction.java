/*
 * Computes one statistic per output time step from the input values that fall in that step's
 * day-of-year window, pooled over every year of a one-year cycle. Configuration runs first:
 * setCastorFunctionObject picks the statistic from the object name, setFunctionComplexType reads
 * its parameters, and init takes the output time step. For each output value, startCalculation
 * sizes the buffers, addInput fills them, and calculate reduces them into outputVariable. The
 * doubles, flags, flagSources and pos fields are shared across these calls, so the calls must come
 * in that order. getInputPeriods turns a requested period into one window per year, matching the
 * output's month and day span.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StatisticsPeriodicCountComplexType;
import nl.ixvodex.fews.castor.StatisticsPeriodicCountFlagsComplexType;
import nl.ixvodex.fews.castor.StatisticsPeriodicPercentileExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsPeriodicPercentileNonExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsPeriodicQuartileComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Aggregation;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.flagcounts.FlagSourceCountsCalculator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CastorFunctionObjectConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.UseUnreliableInputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.periodic.PeriodicFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.CastorObject;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.DaysOfMonthTimeStep;
import nl.ixvodex.util.timeseries.DaysOfYearTimeStep;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.Variable;

public class StatisticsPeriodicFunction implements Calculation, Aggregation, CastorFunctionObjectConsumer, FunctionComplexTypeConsumer<FunctionBaseComplexType>,
		PeriodicFunction, UseUnreliableInputValueFunction, Initializable {

	@Input
	Variable inputVariable = null;

	@Output
	Variable outputVariable = null;

	/**
	 * Taken from the output header in init; getStartTime and getEndTime use it only when the
	 * header's aggregation period is NEVER.
	 */
	private TimeStep timeStep = null;
	/**
	 * Set by setCastorFunctionObject and read by useUnreliables, startCalculation, addInput and
	 * calculate.
	 */
	private StatisticsType statisticsType = null;
	/**
	 * Each parameter keeps its initial value until setFunctionComplexType sees the matching
	 * configuration type.
	 */
	private float percentileExceedence = Float.NaN;
	private float percentileNonExceedence = Float.NaN;
	private int quartile = -1;
	/**
	 * When true, NaN inputs are stored and the buffers are not trimmed. The COUNT_FLAGS
	 * configuration always forces this to true.
	 */
	private boolean includeMissingValues = false;
	private int reliability = -1;
	private int validationRule = -1;
	
	/**
	 * Per-calculation buffers, refilled from index 0 by every startCalculation. pos counts the
	 * values stored so far.
	 */
	private double[] doubles = null;
	private byte[] flags = null;
	private byte[] flagSources = null;
	private int pos = 0;

	/**
	 * Only the flag-counting statistic asks for unreliable input values, because it counts values
	 * by their flag and source.
	 */
	public boolean useUnreliables() {
		return statisticsType == StatisticsType.COUNT_FLAGS;
	}

	/**
	 * size is the most values addInput may store. Flag buffers are allocated only for COUNT_FLAGS,
	 * because only that statistic reads them.
	 */
	public void startCalculation(int size) throws Exception {
		doubles = new double[size];
		if (statisticsType == StatisticsType.COUNT_FLAGS) {
			flags = new byte[size];
			flagSources = new byte[size];
		}
		pos = 0;
	}

	public void addInput(int inputIndex) {
		// NaN inputs are dropped unless includeMissingValues is set. A kept value goes to slot
		// pos, so more than size kept values would run past the buffer.
		if (!Float.isNaN(inputVariable.value) || includeMissingValues) {
			doubles[pos] = inputVariable.value;
			if (statisticsType == StatisticsType.COUNT_FLAGS) {
				flags[pos] = inputVariable.flag.toByte();
				flagSources[pos] = inputVariable.flagSource;
			}
			pos++;
		}
	}

	public void calculate() throws Exception {
		// With NaNs dropped, fewer than size slots may be filled. For example, size 5 with 2 NaNs
		// gives pos 3, so every buffer is cut to 3 entries and the unused zero slots never enter
		// the statistic.
		if (!includeMissingValues) {
			doubles = Clasz.doubles.copyOfArrayRange(doubles, 0, pos);
			if (statisticsType == StatisticsType.COUNT_FLAGS) {
				flags = Clasz.bytes.copyOfArrayRange(flags, 0, pos);
				flagSources = Clasz.bytes.copyOfArrayRange(flagSources, 0, pos);
			}
		}
		switch (statisticsType) {
		case QUARTILE:
			outputVariable.value = (float) StatisticsCalculator.calculateQuartile(doubles, quartile);
			break;
		case PERCENTILE_EXCEEDENCE:
			outputVariable.value = (float) StatisticsCalculator.calculatePercentileExceedence(doubles,
					percentileExceedence);
			break;
		case PERCENTILE_NON_EXCEEDENCE:
			outputVariable.value = (float) StatisticsCalculator.calculatePercentileNonExceedence(doubles,
					percentileNonExceedence);
			break;
		// Counts get a reliable flag whatever the flags of the counted inputs.
		case COUNT:
			outputVariable.value = (float) StatisticsCalculator.calculateStatistic(doubles, StatisticsType.COUNT);
			outputVariable.flag = Flag.ORIGINAL_RELIABLE;
			break;
		case COUNT_FLAGS:
			final FlagSourceCountsCalculator calculator = new FlagSourceCountsCalculator();
			calculator.determineFlagSourceCounts(doubles, flags, flagSources);
			// The count covers only the values whose flag and flag source match the configured
			// reliability and validation rule.
			outputVariable.value = calculator.getCount(reliability, validationRule);
			outputVariable.flag = Flag.ORIGINAL_RELIABLE;
			break;
		default:
			// Any other type is passed straight to calculateStatistic as its own selector.
			outputVariable.value = (float) StatisticsCalculator.calculateStatistic(doubles, statisticsType);
			break;
		}
	}

	/**
	 * A configured aggregation period in the header takes precedence. Otherwise the time step's
	 * own aggregation period around the output time is used. getEndTime applies the same choice.
	 */
	public long getStartTime() throws Exception {
		final RelativePeriod aggregationPeriod = outputVariable.header.getAggregationPeriod();
		if (aggregationPeriod != RelativePeriod.NEVER) {
			return aggregationPeriod.getPeriod(outputVariable.time).getStartTime();
		} else {
			return timeStep.getAggregationPeriod(outputVariable.time).getStartTime();
		}
	}

	public long getEndTime() {
		final RelativePeriod aggregationPeriod = outputVariable.header.getAggregationPeriod();
		if (aggregationPeriod != RelativePeriod.NEVER) {
			return aggregationPeriod.getPeriod(outputVariable.time).getEndTime();
		} else {
			return timeStep.getAggregationPeriod(outputVariable.time).getEndTime();
		}
	}

	/**
	 * These boundary modes, together with getStartTime and getEndTime, tell the Aggregation caller
	 * how input times at the window edges are matched.
	 */
	public InputBoundary getStartBoundary() {
		return Aggregation.InputBoundary.NEXT;
	}

	public InputBoundary getEndBoundary() {
		return Aggregation.InputBoundary.MATCH_OR_PREVIOUS;
	}

	/**
	 * Must run before getStartTime, getEndTime or getInputPeriods, because each of them reads
	 * timeStep.
	 */
	public void init() {
		timeStep = outputVariable.header.getTimeStep();
	}

	public Period[] getInputPeriods(final Period period) throws Exception {
		// The cycle comes from the header's time series set, so the header must be a
		// FewsTimeSeriesHeader. Only a cycle of exactly one year is accepted, and any other cycle
		// throws.
		final TimeSpan cycle = ((FewsTimeSeriesHeader)outputVariable.header).getTimeSeriesSet().getCycle();
		final TimeUnit timeUnit = cycle.getTimeUnit();
		final int multiplier = cycle.getMultiplier();
	    if (timeUnit == TimeUnit.YEAR) {
	    	if (multiplier == 1) {
	    		return getInputPeriodsCycleOneYear(period);
	    	} else {
	    		throw new UnsupportedOperationException("StatisticsPeriodicFunction not implemented for a cycle period of multiple years. Please use a cycle period of one year.");
	    	}
		} else if (timeUnit == TimeUnit.MONTH) {
			throw new UnsupportedOperationException("StatisticsPeriodicFunction not implemented for a cycle period of one or more months. Please use a cycle period of one year.");
	    } else {
			throw new UnsupportedOperationException(
					"StatisticsPeriodicFunction not implemented for a cycle period of " + cycle + ". Please use a cycle period of one year.");
	    }
	}
	
    private Period[] getInputPeriodsCycleOneYear(final Period period) throws Exception {
		// A days-of-year time step supplies its own season, which intersects the requested period
		// directly.
		if (timeStep instanceof DaysOfYearTimeStep) {
			return ((DaysOfYearTimeStep) timeStep).getSeason(outputVariable.time).getCommonPeriods(period);
		} else if (timeStep instanceof DaysOfMonthTimeStep || (timeStep.isEquidistantMillis() && timeStep.getStepMillis() == 86400000L)) {
			// equidistant time steps are only supported with a length of one day
			final RelativePeriod aggregationPeriod = outputVariable.header.getAggregationPeriod();
			final Period outputPeriod = aggregationPeriod == RelativePeriod.NEVER
					? timeStep.getAggregationPeriod(outputVariable.time) : aggregationPeriod.getPeriod(outputVariable.time);
			final Calendar outputStartCalendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
			outputStartCalendar.setTimeInMillis(outputPeriod.getStartTime());
			// Calendar.MONTH is zero-based, and getPeriods passes these values back to
			// Calendar.set unchanged.
			final int startMonth = outputStartCalendar.get(Calendar.MONTH);
			final int startDay = outputStartCalendar.get(Calendar.DATE);
			final Calendar outputEndCalendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
			outputEndCalendar.setTimeInMillis(outputPeriod.getEndTime());
			final int endMonth = outputEndCalendar.get(Calendar.MONTH);
			final int endDay = outputEndCalendar.get(Calendar.DATE);
			final Calendar periodCalendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
			periodCalendar.setTimeInMillis(period.getStartTime());
			final int periodStartYear = periodCalendar.get(Calendar.YEAR);
			final int periodStartMonth = periodCalendar.get(Calendar.MONTH);
			final int periodStartDay = periodCalendar.get(Calendar.DATE);
			// The same calendar now holds the end of the requested period. getPeriods reuses it as
			// scratch, so the date fields it sets inherit the time of day of that end time.
			periodCalendar.setTimeInMillis(period.getEndTime());
			final int periodEndYear = periodCalendar.get(Calendar.YEAR);
			final int periodEndMonth = periodCalendar.get(Calendar.MONTH);
			final int periodEndDay = periodCalendar.get(Calendar.DATE);
			List<Period> periods = getPeriods(startMonth, startDay, endMonth,
					endDay, periodCalendar, periodStartYear, periodStartMonth, periodStartDay, periodEndYear, periodEndMonth, periodEndDay);
			return periods.toArray(new Period[periods.size()]);
		} else {
			throw new IllegalArgumentException("StatisticsPeriodicFunction not implemented for output timeStep " + timeStep
					+ " in combination with a cycle period of one year. Please use an output timeStep of type yearlyTimeStep, monthDays, monthlyTimeStep, daysOfMonth or a SimpleEquidistantTimeStep of one day"
					+ " in length and no specific time zone.");
		}
    }

	/**
	 * Builds one window per year from startYear to endYear, skipping a window that lies wholly
	 * outside the requested period in the first or last year. A window whose start month is after
	 * its end month spans the new year. For example, start December 1 and end February 1 give, for
	 * year Y, December 1 of Y to February 1 of Y+1. The windows are not clipped to the requested
	 * period.
	 */
	private static List<Period> getPeriods(final int startMonth,
			final int startDay, final int endMonth, final int endDay,
			final Calendar calendar, final int startYear, final int periodStartMonth, final int periodStartDay, final int endYear, final int periodEndMonth, final int periodEndDay) {
		List<Period> periods = new ArrayList<Period>();
		for (int year = startYear; year <= endYear; year++) {
			if (!isOutsideAggregationPeriod(startMonth, startDay, endMonth, endDay, startYear, periodStartMonth, periodStartDay, endYear, periodEndMonth,
					periodEndDay, year)) {
				// Setting day 1 first puts the calendar in the target month, so getActualMaximum
				// reports that month's length before the real day is set. Otherwise a leftover day
				// such as 31 could roll into the next month.
				calendar.set(year, startMonth, 1);
				calendar.set(year, startMonth, getCorrectedAggregationPeriodStartDay(startDay, endMonth, endDay, calendar));
				long startMillis = calendar.getTimeInMillis();
				calendar.set(startMonth > endMonth ? year + 1 : year, endMonth, 1);
				calendar.set(startMonth > endMonth ? year + 1 : year, endMonth, getDayOfMonthNotHigherThanMaximum(endDay, calendar));
				long endMillis = calendar.getTimeInMillis();
				// A window whose start and end land on the same instant adds nothing, so it is
				// skipped.
				if (startMillis != endMillis) {
					Period period = new Period(startMillis, endMillis);
					periods.add(period);
				}
			}
		}
		return periods;
	}

	/**
	 * A calendar maximum of 29 happens only in a leap-year February. A daily window from February
	 * 28 to March 1 then starts on February 29, so it still covers a single day.
	 */
	private static int getCorrectedAggregationPeriodStartDay(final int startDay, final int endMonth, final int endDay, final Calendar calendar) {
		// a period ending on the first of March starts on the 29th in leap years
		if (endMonth == Calendar.MARCH && startDay == 28 && endDay == 1 && calendar.getActualMaximum(Calendar.DAY_OF_MONTH) == 29) {
			return 29;
		} else {
			return getDayOfMonthNotHigherThanMaximum(startDay, calendar);
		}
	}

	/**
	 * Only the first and last years can be excluded, by comparing month and then day. In startYear
	 * the window is dropped if the requested period starts after the window's end. In endYear it
	 * is dropped if the requested period ends before the window's start.
	 */
	private static boolean isOutsideAggregationPeriod(final int startMonth,
			final int startDay, final int endMonth, final int endDay, final int startYear, final int periodStartMonth, final int periodStartDay,
			final int endYear, final int periodEndMonth, final int periodEndDay, final int year) {
		if (year == startYear) {
			if (periodStartMonth > endMonth) {
				return true;
			} else if (periodStartMonth == endMonth && periodStartDay > endDay) {
				return true;
			}
		}
		if (year == endYear) {
			if (periodEndMonth < startMonth) {
				return true;
			} else if (periodEndMonth == startMonth && periodEndDay < startDay) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Days up to 28 exist in every month. Larger days are clamped to the current month's length:
	 * 31 in April gives 30, and 30 in a non-leap February gives 28.
	 */
	private static int getDayOfMonthNotHigherThanMaximum(final int dayOfMonth, final Calendar calendar) {
		if (dayOfMonth <= 28) {
			return dayOfMonth;
		} else {
			int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			if (dayOfMonth > actualMaximum) {
				return actualMaximum;
			} else {
				return dayOfMonth;
			}
		}
	}

    @Override
	public void setCastorFunctionObject(final CastorObject castorObject) throws Exception {
		statisticsType = TransformationModuleUtils.determineStatisticsType(castorObject.getObjectName());
	}

    @Override
	public void setFunctionComplexType(final FunctionBaseComplexType functionComplexType) throws Exception {
		// The casts to Object let these instanceof checks compile however the castor classes
		// relate to FunctionBaseComplexType. At most one branch applies per call.
		if ((Object) functionComplexType instanceof StatisticsPeriodicPercentileExceedenceComplexType) {
			percentileExceedence = CastorUtils.parseFloat(((StatisticsPeriodicPercentileExceedenceComplexType) (Object) functionComplexType).getValue(),
					0.0F, "defaultValue", ConfigFile.NONE);
		} else if ((Object) functionComplexType instanceof StatisticsPeriodicPercentileNonExceedenceComplexType) {
			percentileNonExceedence = CastorUtils.parseFloat(((StatisticsPeriodicPercentileNonExceedenceComplexType) (Object) functionComplexType).getValue(),
					0.0F, "defaultValue", ConfigFile.NONE);
		} else if ((Object) functionComplexType instanceof StatisticsPeriodicQuartileComplexType) {
			quartile = ((StatisticsPeriodicQuartileComplexType) (Object) functionComplexType).getValue();
		} else if ((Object) functionComplexType instanceof StatisticsPeriodicCountComplexType) {
			includeMissingValues = ((StatisticsPeriodicCountComplexType) (Object) functionComplexType).getIncludeMissingValues();
		} else if ((Object) functionComplexType instanceof StatisticsPeriodicCountFlagsComplexType) {
			// Flag counting must see every input, including missing values, so this forces
			// includeMissingValues and no trimming happens.
			includeMissingValues = true;
			reliability = TransformationModuleUtils.convertFromCastorReliability(((StatisticsPeriodicCountFlagsComplexType) (Object) functionComplexType).getReliability());
			validationRule = TransformationModuleUtils.convertFromCastorValidationRule(((StatisticsPeriodicCountFlagsComplexType) (Object) functionComplexType).getValidationRule());
		}
	}

}
