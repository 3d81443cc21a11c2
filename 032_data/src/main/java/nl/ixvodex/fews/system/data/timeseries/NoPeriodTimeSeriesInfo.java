/*
 * Time series info that carries only its location data and a fixed flag set, with no value or time
 * statistics. Instances are made from a header whose ensemble member is the main member, or are
 * copied to another location through createFor. The inside filter matches on flags alone and
 * ignores all value and time bounds.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeUtils;

@Immutable
public class NoPeriodTimeSeriesInfo extends TimeSeriesInfo {

	public static final Clasz<NoPeriodTimeSeriesInfo> clasz = Clasz.get(NoPeriodTimeSeriesInfo.class);
	/**
	 * Flag bits that every instance reports; inside compares the requested flags against these
	 * bits.
	 */
	static final int FLAGS = 0x90002;

	NoPeriodTimeSeriesInfo(final FewsTimeSeriesHeader header) {
		super(header);
		// Checked only when Java assertions are enabled.
		assert header.getEnsembleMember() == EnsembleMember.MAIN;
	}

	private NoPeriodTimeSeriesInfo(final TimeSeriesSet.AnyLocation location,
	                               final Location containerLocation,
	                               final Location historicalLocation) {
		super(location, containerLocation, historicalLocation);
	}

	@Override
	public final int getFlags() {
		return FLAGS;
	}

	/**
	 * addColumnFlagSourceKeys does not affect the copy.
	 */
	@Override
	public final NoPeriodTimeSeriesInfo createFor(final TimeSeriesSet.AnyLocation location,
	                                              final Location containerLocation,
	                                              final Location historicalLocation,
	                                              final boolean addColumnFlagSourceKeys
	) {
		return new NoPeriodTimeSeriesInfo(location, containerLocation, historicalLocation);
	}

	@Override
	public final long getMemorySize() {
		// Returns 0 when this object was already counted, so a shared instance is not summed
		// twice.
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
		// inside when every flag of this info is among the requested flags
		return (FLAGS & ~ timeSeriesFlags) == 0;
	}
}
