/*
 * Describes a series with no values through a fixed flag mask, creates per-location copies that
 * keep only location data, and matches a filter on flags alone.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeUtils;

/**
 * Info for a time series whose values are completely missing.
 */
public final class CompletelyMissingTimeSeriesInfo extends TimeSeriesInfo {
    private static final Clasz<CompletelyMissingTimeSeriesInfo> clasz = Clasz.get(CompletelyMissingTimeSeriesInfo.class);

    /**
     * Fixed mask returned by getFlags for every instance and tested bit by bit in inside.
     */
    static final int FLAGS = 851968;

    /**
     * The assert runs only with assertions enabled; otherwise headers of other ensemble members
     * are accepted.
     */
    CompletelyMissingTimeSeriesInfo(FewsTimeSeriesHeader header) {
        super(header);
        assert header.getEnsembleMember() == EnsembleMember.MAIN;
    }

    private CompletelyMissingTimeSeriesInfo(TimeSeriesSet.AnyLocation location, Location originalLocation, Location anyLocationSubtree) {
        super(location, originalLocation, anyLocationSubtree);
    }

    @Override
    public int getFlags() {
        return FLAGS;
    }

    @Override
    public CompletelyMissingTimeSeriesInfo createFor(TimeSeriesSet.AnyLocation requestedLocation, Location originalLocation, Location anyLocationParent, boolean requestedEnsemblesPresent) {
        return new CompletelyMissingTimeSeriesInfo(requestedLocation, originalLocation, anyLocationParent);
    }

    @Override
    public long getMemorySize() {
        // Returns 0 for an instance already counted so shared instances are not summed twice; the
        // shallow size is the whole result.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize();
    }

    // inside only when all FLAGS bits are present in the parameter flags
    @Override
    boolean inside(int parameterFlags, int actualCount, float min, float max, float reliabilityAverage, float minReliability, float maxReliability, long firstTime, long lastTime, long dataLimitStart, long dataLimitEnd) {
        // Every other argument is ignored, so values, reliabilities, counts and time limits can
        // never exclude such a series.
        return (FLAGS & ~parameterFlags) == 0;
    }
}
