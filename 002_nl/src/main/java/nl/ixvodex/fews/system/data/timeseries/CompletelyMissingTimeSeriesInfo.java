/*
 * Represents the info for a time series whose values are all missing, as a `TimeSeriesInfo`
 * subtype. Its flags are a fixed constant, and its memory size is only the class's shallow size.
 * `createFor` builds a new instance of the same kind for another set and location groups.
 * `contains` matches on flag bits alone.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.util.Clasz;

/**
 * Time series info for a time series of which all values are missing.
 */
public class CompletelyMissingTimeSeriesInfo extends TimeSeriesInfo {

    private static final Clasz<CompletelyMissingTimeSeriesInfo> clasz = Clasz.get(CompletelyMissingTimeSeriesInfo[]::new);

    CompletelyMissingTimeSeriesInfo(final FewsTimeSeriesHeader header) {
        super(header);
        // When assertions are enabled, this constructor accepts only headers of the main ensemble
        // member.
        assert header.getEnsembleMember() == EnsembleMember.MAIN;
    }

    public CompletelyMissingTimeSeriesInfo(final TimeSeriesSet.AnyLocation timeSeriesSet, final Location aggregationGroup, final Location moduleInstanceAccumulationGroup) {
        super(timeSeriesSet, aggregationGroup, moduleInstanceAccumulationGroup);
    }

    @Override
    public int getFlags() {
        return 851968;
    }

    @Override
    public CompletelyMissingTimeSeriesInfo createFor(final TimeSeriesSet.AnyLocation timeSeriesSet, final Location aggregationGroup, final Location moduleInstanceAccumulationGroup, final boolean forceAtLeastOneModuleInstance) {
        return new CompletelyMissingTimeSeriesInfo(timeSeriesSet, aggregationGroup, moduleInstanceAccumulationGroup);
    }

    @Override
    public long getMemorySize() {
        // Only the shallow size of this class is reported; objects it refers to are not counted
        // here.
        return clasz.getShallowMemorySize();
    }

    /**
     * Every argument except flags is ignored, so value thresholds, time bounds and expected times
     * have no effect on the match.
     */
    @Override
    boolean contains(final int flags,
                     final int valuesFlags,
                     final float missingValue,
                     final float dubiousGradientMaxValue,
                     final float dubiousConstantMaxValue,
                     final float invalidNegativeValue,
                     final float maxValue,
                     final long startTime,
                     final long endTime,
                     final long expectedFirstTime,
                     final long expectedLastTime) {
        // true when all of the required flag bits are set
        return (0x50000 & ~flags) == 0;
    }
}
