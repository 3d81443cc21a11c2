/*
 * Decides whether a validator should leave a sample's flag alone rather than mark it unreliable or
 * doubtful, from the current flag byte and its flag source.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

final class ValidationUtils {

	private ValidationUtils() {}

	/**
	 * Manual sources and accumulation resets are always skipped. With the aggregated-data option,
	 * only a sample that has no source and is already unreliable gets marked. Without it, a sample
	 * that is already unreliable and has a source is skipped.
	 */
	static boolean skipSetUnreliable(final byte value, final byte source, final boolean setUnreliableForAggregatedData) {
		if (source == FlagSource.Bytes.MANUAL) {
			return true;
		}
		if (value == Flag.Bytes.ACCUMULATION_RESET) {
			return true;
		}
		if (setUnreliableForAggregatedData) {
			if (source != FlagSource.Bytes.NONE) {
				return true;
			}
			return !TimeSeriesArray.isUnreliable(value);
		}
		return TimeSeriesArray.isUnreliable(value) && source != FlagSource.Bytes.NONE;
	}

	/**
	 * Follows the same pattern as skipSetUnreliable, except that without the aggregated option any
	 * unreliable value is also skipped, so a doubtful mark never replaces an unreliable flag.
	 */
	static boolean skipSetDoubtful(final byte value, final byte source, final boolean setDoubtfulForAggregatedData) {
		if (source == FlagSource.Bytes.MANUAL) {
			return true;
		}
		if (value == Flag.Bytes.ACCUMULATION_RESET) {
			return true;
		}
		if (setDoubtfulForAggregatedData) {
			if (source != FlagSource.Bytes.NONE) {
				return true;
			}
			return !TimeSeriesArray.isDoubtful(value);
		}
		if (TimeSeriesArray.isUnreliable(value)) {
			return true;
		}
		return TimeSeriesArray.isDoubtful(value) && source != FlagSource.Bytes.NONE;
	}

}
