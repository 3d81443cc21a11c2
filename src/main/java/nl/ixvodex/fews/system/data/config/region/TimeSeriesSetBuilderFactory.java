package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;

import nl.ixvodex.util.Clasz;

/**
 * Hands out time series set builders for one region config. The builders of the chosen time series
 * set build every set through its constructor, so there is nothing to intern here.
 */
public final class TimeSeriesSetBuilderFactory {

    public static final Clasz<TimeSeriesSetBuilderFactory> clasz = Clasz.get(TimeSeriesSetBuilderFactory.class);

    private Filters filters = null;

    TimeSeriesSetBuilderFactory() {
    }

    /**
     * The filters of the region config, whose time series sets the any-location index counts.
     */
    void setFilters(Filters filters) {
        this.filters = filters;
    }

    /**
     * The time series set apart from its locations at the index that Filters.indexOfTimeSeriesSet
     * gives (the position among the time series sets of all filters, in filter order), with the
     * filters that hold it. IndexOutOfBoundsException for an index that no filter reaches.
     */
    public TimeSeriesSet.AnyLocation getAnyLocationTimeSeriesSet(int index) {
        TimeSeriesSet.AnyLocation res = null;
        int k = 0;
        for (int i = 0, n = filters == null ? 0 : filters.size(); i < n && res == null; i++) {
            TimeSeriesSets sets = filters.get(i).getTimeSeriesSets();
            if (index < k + sets.size()) res = sets.get(index - k).forAnyLocation();
            k += sets.size();
        }
        if (res == null) throw new IndexOutOfBoundsException("No time series set with index " + index);
        ArrayList<Filter> holders = new ArrayList<>();
        for (int i = 0, n = filters.size(); i < n; i++) {
            TimeSeriesSets sets = filters.get(i).getTimeSeriesSets();
            for (int j = 0, m = sets.size(); j < m; j++) {
                if (sets.get(j).forAnyLocation().equals(res)) {
                    holders.add(filters.get(i));
                    break;
                }
            }
        }
        res.setFilters(holders.toArray(new Filter[holders.size()]));
        return res;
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
