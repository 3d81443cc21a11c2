/*
 * Decides whether a location is visible under any of the given ancestral filters. It checks two
 * bit sets that link filters to locations. One overload also checks whether per-filter start and
 * end times line up with the viewed period. When a filter has no explicit time, the time comes
 * from a relative period, taken from the location's time-series settings or from the filter. get
 * resolves filter ids against a Filters collection.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Objects;

import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeStep;

public final class FilterUtils {
	
	private FilterUtils() {
	}
	
	public static boolean isVisible(Filter[] ancestralFilters, long[] locationFilterFlags, long[][] filterFlags,
                                    long[] values, long[] values2, long referenceTime,
                                    Location location, TimeSeriesSet.AnyLocation timeStepInfo, Period period) {
		assert ancestralFilters.length > 0;
		int li = location.getIndex();
		for (Filter filter : ancestralFilters) {
			int fi = filter.getIndex();
			// Both directions must agree: the location's flags must contain the filter index, and
			// the filter's flags must contain the location index. One ancestor that passes is
			// enough.
			if (BinaryUtils.isBitSet(locationFilterFlags, fi) &&
					BinaryUtils.isBitSet(filterFlags[fi], li) && 
					startTimeMatches(values, filter, referenceTime, period, timeStepInfo) &&
					endTimeMatches(values2, filter, referenceTime, period, timeStepInfo)) return true;
		}
		return false;
	}

    public static boolean isVisible(Filter[] ancestralFilters, long[] locationFilterFlags, long[][] filterFlags,
                                    long referenceTime, Location location, TimeSeriesSet.AnyLocation timeStepInfo, Period period) {
        assert ancestralFilters.length > 0;
        int li = location.getIndex();
        for (Filter filter : ancestralFilters) {
            int fi = filter.getIndex();
            if (BinaryUtils.isBitSet(locationFilterFlags, fi) &&
                    BinaryUtils.isBitSet(filterFlags[fi], li)) return true;
        }
        return false;
    }


	private static boolean startTimeMatches(long[] startTimes, Filter filter, long referenceTime, Period period, TimeSeriesSet.AnyLocation location) {
		if (startTimes == null) return true;
		long startTime = getStartTime(startTimes, filter, referenceTime, location);
		// Long.MIN_VALUE stands for an open start, so any period matches.
		if (startTime == Long.MIN_VALUE) return true;
		if (!period.contains(startTime)) return false;
		TimeStep timeStep = location.getTimeStep();
		// A start that is off the time step rounds down to the previous step before the
		// comparison. Example with an hourly step: the period starts at 10:00 and the start is
		// 10:30. 10:30 passes contains, snaps to 10:00 and matches. Long.MAX_VALUE is left as it
		// is.
		if (startTime != Long.MAX_VALUE && !timeStep.isValidTime(startTime))
			startTime = timeStep.previousTime(startTime);
		return period.getStartTime() == startTime;
	}
	
	private static boolean endTimeMatches(long[] endTimes, Filter filter, long referenceTime, Period period, TimeSeriesSet.AnyLocation location) {
		if (endTimes == null) return true;
		long endTime = getEndTime(endTimes, filter, referenceTime, location);
		// Long.MAX_VALUE stands for an open end, so any period matches.
		if (endTime == Long.MAX_VALUE) return true;
		if (!period.contains(endTime)) return false;
		TimeStep timeStep = location.getTimeStep();
		// Mirrors the start case: an end that is off the step rounds up to the next step and must
		// then equal the period end.
		if (endTime != Long.MIN_VALUE && !timeStep.isValidTime(endTime))
			endTime = timeStep.nextTime(endTime);
		return period.getEndTime() == endTime;
	}
	
	private static long getStartTime(long[] values, Filter filter, long referenceTime, TimeSeriesSet.AnyLocation location) {
		long startTime = values[filter.getIndex()];
		// Long.MIN_VALUE in the array means this filter has no explicit time.
		if (startTime != Long.MIN_VALUE) return startTime;
		RelativePeriod relativePeriod = filter.getRelativePeriod();
		// The filter's own relative period is used only when the location's relative view period
		// is NEVER. Otherwise the location's period takes precedence.
		if (relativePeriod != RelativePeriod.NEVER &&
				location.getRelativeViewPeriod() == RelativePeriod.NEVER)
			return relativePeriod.getStartTime(referenceTime);
		return location.getRelativeViewPeriod().getStartTime(referenceTime);
	}
	
	private static long getEndTime(long[] values, Filter filter, long referenceTime, TimeSeriesSet.AnyLocation location) {
		long endTime = values[filter.getIndex()];
		if (endTime != Long.MIN_VALUE) return endTime;
		RelativePeriod relativePeriod = filter.getRelativePeriod();
		if (relativePeriod != RelativePeriod.NEVER &&
				location.getRelativeViewPeriod() == RelativePeriod.NEVER)
			return relativePeriod.getEndTime(referenceTime);
		return location.getRelativeViewPeriod().getEndTime(referenceTime);
	}

	public static Filters get(Filters filters, String filterIds[]) {
		Objects.requireNonNull(filters);
		// Looks up each id through filters.get, in the order given.
		return new Filters(Filter.clasz.newArrayFromMapped(filterIds, filters::get));
	}
}
