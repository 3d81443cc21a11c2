package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Clasz;

/**
 * Hands out time series set builders for one region config. The builders of the chosen time series
 * set build every set through its constructor, so there is nothing to intern here.
 */
public final class TimeSeriesSetBuilderFactory {

    public static final Clasz<TimeSeriesSetBuilderFactory> clasz = Clasz.get(TimeSeriesSetBuilderFactory.class);

    TimeSeriesSetBuilderFactory() {
    }

    public TimeSeriesSet.Builder create() {
        return new TimeSeriesSet.Builder(this);
    }

    /**
     * Production instances are created only inside this package.
     */
    @Deprecated
    public static TimeSeriesSetBuilderFactory createForUnitTest() {
        return new TimeSeriesSetBuilderFactory();
    }
}
