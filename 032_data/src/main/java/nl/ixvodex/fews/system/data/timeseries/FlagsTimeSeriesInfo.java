/*
 * Immutable time series summary that keeps only a flag bit set, the ensemble member and the filter
 * module instance result on top of the base info. It is built either from a header or from an
 * explicit set and location pair. createFor rebuilds it for another set and locations, carrying
 * these three values over unchanged. The static getFlags merges the flags of many summaries.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeUtils;

@Immutable
class FlagsTimeSeriesInfo extends TimeSeriesInfo {
    public static final Clasz<FlagsTimeSeriesInfo> clasz = Clasz.get(FlagsTimeSeriesInfo.class);

    final int flags;
    private final EnsembleMember ensembleMember;
    private final FilterModuleInstanceSetResult filterModuleInstanceSetResult;

    /**
     * Ensemble member and filter result are copied from the header once, so later reads do not go
     * back to the header.
     */
    FlagsTimeSeriesInfo(final FewsTimeSeriesHeader header, final int flags) {
        super(header);
        this.flags = flags;
        this.filterModuleInstanceSetResult = header.getFilterModuleInstanceSetResult();
        this.ensembleMember = header.getEnsembleMember();
    }

    FlagsTimeSeriesInfo(final TimeSeriesSet.AnyLocation timeSeriesSet,
                        final Location firstLocation, final Location secondLocation,
                        final EnsembleMember ensembleMember, final FilterModuleInstanceSetResult filterModuleInstanceSetResult,
                        final int flags) {
        super(timeSeriesSet, firstLocation, secondLocation);
        this.flags = flags;
        this.filterModuleInstanceSetResult = filterModuleInstanceSetResult;
        this.ensembleMember = ensembleMember;
    }

    public final EnsembleMember getEnsembleMember() {
        return ensembleMember;
    }

    public final FilterModuleInstanceSetResult getFilterModuleInstanceSetResult() {
        return filterModuleInstanceSetResult;
    }

    public final int getFlags() {
        return flags;
    }

    /**
     * A new instance is needed because the set and locations live in the immutable base class.
     * Flags, ensemble member and filter result are passed through as they are.
     */
    public FlagsTimeSeriesInfo createFor(final TimeSeriesSet.AnyLocation timeSeriesSet,
                                         final Location firstLocation, final Location secondLocation,
                                         final boolean secondLocationAddedToFirst) {
        return new FlagsTimeSeriesInfo(timeSeriesSet, firstLocation, secondLocation,
                ensembleMember, filterModuleInstanceSetResult, flags);
    }

    /**
     * Returns 0 when this object was already counted, so shared instances are not counted twice.
     * Only the shallow size is reported, without referenced objects.
     */
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize();
    }

    /**
     * Bitwise OR of all flags; an empty array gives 0. For example, flags 0b001 and 0b100 give
     * 0b101.
     */
    public static int getFlags(final FlagsTimeSeriesInfo[] info) {
        int flags = 0;
        for (final FlagsTimeSeriesInfo i : info) flags |= i.flags;
        return flags;
    }
}
