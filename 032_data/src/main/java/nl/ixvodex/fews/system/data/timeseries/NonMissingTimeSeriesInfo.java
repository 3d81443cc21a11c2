/*
 * Time series info that records flags together with a first and last value and their times, used
 * to decide whether a series falls inside a queried time range. Times are held as ints compressed
 * through DateUtils and are decompressed on every read, so the getters return the round-tripped
 * time rather than the long that was passed in. createFor copies these values, together with the
 * member, filter result and flags, onto another location.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MemorySizeUtils;

@Immutable
class NonMissingTimeSeriesInfo extends FlagsTimeSeriesInfo {
	
	public static final Clasz<NonMissingTimeSeriesInfo> clasz = Clasz.get(NonMissingTimeSeriesInfo.class);

	private final float firstValue;
	private final int firstValueCompressedTime;
	private final float lastValue;
	private final int lastValueCompressedTime;

	NonMissingTimeSeriesInfo(final FewsTimeSeriesHeader header,
							 final int flags,
							 final float firstValue, final long firstValueTime,
							 final float lastValue, final long lastValueTime) {
		super(header, flags); 
		this.firstValue = firstValue;
		this.firstValueCompressedTime = DateUtils.compressTime(firstValueTime);
		this.lastValue = lastValue;
		this.lastValueCompressedTime = DateUtils.compressTime(lastValueTime);
	}

	NonMissingTimeSeriesInfo(final TimeSeriesSet.AnyLocation location,
							 final Location containerLocation,
							 final Location historicalLocation,
							 final EnsembleMember member,
							 final FilterModuleInstanceSetResult filterModuleInstanceSetResult,
							 final int flags,
							 final float firstValue, final long firstValueTime,
							 final float lastValue, final long lastValueTime) {
		super(location, containerLocation, historicalLocation,
		      member, filterModuleInstanceSetResult, flags);

		this.firstValue = firstValue;
		this.firstValueCompressedTime = DateUtils.compressTime(firstValueTime);
		this.lastValue = lastValue;
		this.lastValueCompressedTime = DateUtils.compressTime(lastValueTime);
	}

	@Override
	public final float getFirstValue() {
		return firstValue;
	}

	@Override
	public final long getFirstValueTime() {
		return DateUtils.decompressTime(firstValueCompressedTime);
	}

	@Override
	public final float getLastValue() {
		return lastValue;
	}

	@Override
	public final long getLastValueTime() {
		return DateUtils.decompressTime(lastValueCompressedTime);
	}

	@Override
	public NonMissingTimeSeriesInfo createFor(final TimeSeriesSet.AnyLocation location,
											  final Location containerLocation,
											  final Location historicalLocation,
											  final boolean addColumnFlagSourceKeys
	) {
		// Times pass through getFirstValueTime and getLastValueTime, so the copy compresses the
		// already decompressed values again.
		return new NonMissingTimeSeriesInfo(location,
		                                    containerLocation,
		                                    historicalLocation,
		                                    getEnsembleMember(),
		                                    getFilterModuleInstanceSetResult(),
		                                    getFlags(),
		                                    firstValue,
		                                    getFirstValueTime(),
		                                    lastValue,
		                                    getLastValueTime()
		);
	}

	@Override
	public long getMemorySize() {
		// Counts only this object's shallow size, and 0 if it was already counted.
		return !MemorySizeUtils.isAlreadyCounted(this) ? clasz.getShallowMemorySize() : 0;
	}

	@Override
	boolean inside(final int timeSeriesFlags,
				   final int missFlagMask,
				   final float min,
				   final float minMax,
				   final float minAvg,
				   final float maxAvg,
				   final float max,
				   final long minMin,
				   final long minMinMax,
				   final long maxMaxMin,
				   final long maxMax) {
		// Rejects the series when it has any flag bit that the request lacks. It then requires the
		// first value time to be at or after minMin and the last value time to be at or before
		// maxMax; the value bounds and the inner time bounds are not consulted. Example: minMin
		// 100, maxMax 200, first 150 and last 250 fail the last test.
		if ((flags & ~ timeSeriesFlags) != 0) return false;
		if (getFirstValueTime() < minMin) return false;
		return getLastValueTime() <= maxMax;
	}
}
