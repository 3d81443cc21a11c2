/*
 * Decides whether a location is visible through any of a set of filters. It uses a bit set of
 * active filter indexes, a bit set of location indexes per filter and, optionally, start and end
 * times per filter that must line up with a requested period. An array entry of Long.MIN_VALUE
 * means the filter has no fixed time, and a relative period evaluated at now is used instead.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;

import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeStep;

public final class FilterUtils {
	private FilterUtils() {
	}

	/**
	 * Returns true at the first filter that is active in bits, contains the location, and whose
	 * start and end both match the period. A null startTimes or endTimes array skips that check.
	 * The locations array needs an entry at every active filter index.
	 */
	public static boolean isVisible(final Filter[] filters, final long[] bits, final long[][] locations,
	                                final long[] startTimes, long[] endTimes, final long now, final Location location,
	                                final TimeSeriesSet.AnyLocation anyLocation, final Period period) {
		assert filters.length > 0;
		final int locationIndex = location.getIndex();
		for (final Filter filter : filters) {
			final int filterIndex = filter.getIndex();
			if (BinaryUtils.isBitSet(bits, filterIndex) && BinaryUtils.isBitSet(locations[filterIndex], locationIndex)) {
				if (startTimeMatches(startTimes, filter, now, period, anyLocation)
						&& endTimeMatches(endTimes, filter, now, period, anyLocation)) return true;
			}
		}
		return false;
	}

	/**
	 * Same walk as the overload above, but with no time check.
	 */
	public static boolean isVisible(final Filter[] filters, final long[] bits, long[][] locations,
	                                final Location location) {
		assert filters.length > 0;
		final int locationIndex = location.getIndex();
		for (final Filter filter : filters) {
			final int filterIndex = filter.getIndex();
			if (BinaryUtils.isBitSet(bits, filterIndex) && BinaryUtils.isBitSet(locations[filterIndex], locationIndex))
				return true;
		}
		return false;
	}

	/**
	 * A start limit matches when it lies inside the period and, once moved onto the time step,
	 * equals the period's start.
	 */
	private static boolean startTimeMatches(final @Nullable long[] startTimes, final Filter filter,
	                                        final long now, final Period period,
	                                        final TimeSeriesSet.AnyLocation location) {
		if (startTimes == null) return true;
		long startTime = getStartTime(startTimes, filter, now, location);
		// Long.MIN_VALUE here means there is no start limit, so any period is accepted.
		if (startTime == Long.MIN_VALUE) return true;
		if (!period.contains(startTime)) return false;
		final TimeStep timeStep = location.getTimeStep();
		// Long.MAX_VALUE is left as it is; any other start that is off the step moves to the
		// step's previous time.
		if (startTime != Long.MAX_VALUE && !timeStep.isValidTime(startTime)) startTime = timeStep.previousTime(startTime);
		return period.getStartTime() == startTime;
	}

	private static boolean endTimeMatches(final @Nullable long[] endTimes, final Filter filter,
	                                      final long now, final Period period,
	                                      final TimeSeriesSet.AnyLocation location) {
		if (endTimes == null) return true;
		long endTime = getEndTime(endTimes, filter, now, location);
		// Mirrors the start check: Long.MAX_VALUE means there is no end limit, and an end that is
		// off the step moves to the step's next time.
		if (endTime == Long.MAX_VALUE) return true;
		if (!period.contains(endTime)) return false;
		final TimeStep timeStep = location.getTimeStep();
		if (endTime != Long.MIN_VALUE && !timeStep.isValidTime(endTime)) endTime = timeStep.nextTime(endTime);
		return period.getEndTime() == endTime;
	}

	/**
	 * A fixed entry wins. Otherwise the filter's common relative period is used only when it is
	 * non-null and not NEVER and the location's view period is NEVER. In every other case the
	 * location's view period gives the start.
	 */
	private static long getStartTime(final long[] filterStartTimes, final Filter filter, final long now,
	                                 final TimeSeriesSet.AnyLocation location) {
		long filterStartTime = filterStartTimes[filter.getIndex()];
		if (filterStartTime != Long.MIN_VALUE) return filterStartTime;
		final RelativePeriod commonRelativePeriod = filter.getCommonRelativePeriod();
		if (commonRelativePeriod == null || commonRelativePeriod == RelativePeriod.NEVER
				|| location.getRelativeViewPeriod() != RelativePeriod.NEVER)
			return location.getRelativeViewPeriod().getStartTime(now);
		else
			return commonRelativePeriod.getStartTime(now);
	}

	private static long getEndTime(final long[] filterEndTimes, final Filter filter, final long now,
	                               final TimeSeriesSet.AnyLocation location) {
		// Long.MIN_VALUE, not Long.MAX_VALUE, marks the absence of a fixed end time in this array.
		long filterEndTime = filterEndTimes[filter.getIndex()];
		if (filterEndTime != Long.MIN_VALUE) return filterEndTime;
		final RelativePeriod commonRelativePeriod = filter.getCommonRelativePeriod();
		if (commonRelativePeriod == null || commonRelativePeriod == RelativePeriod.NEVER
				|| location.getRelativeViewPeriod() != RelativePeriod.NEVER)
			return location.getRelativeViewPeriod().getEndTime(now);
		else
			return commonRelativePeriod.getEndTime(now);
	}

	/**
	 * Each id is mapped through filters.get into a new Filter array in the same order.
	 */
	public static Filters get(final RegionFilters filters, final String[] filterIds) {
		return new Filters(Filter.clasz.newArrayFromMapped(filterIds, filters::get));
	}
}
