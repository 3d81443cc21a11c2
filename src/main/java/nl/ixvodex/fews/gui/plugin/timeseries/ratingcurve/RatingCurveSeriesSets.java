/*
 * Builds one RatingCurveSeries for each array of a set that holds only rating curves, keeps the
 * series both in array order and keyed by header, and moves them all to a common time. The map
 * uses identity, so get(Object) finds a series only when given the same header instance that the
 * array returned.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.ratingcurve;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class RatingCurveSeriesSets {

    private final IdentityHashMap<Object, RatingCurveSeries> map = new IdentityHashMap<Object, RatingCurveSeries>(0);
    private final ArrayList<RatingCurveSeries> values = new ArrayList<RatingCurveSeries>(0);

    public RatingCurveSeriesSets(TimeSeriesArrays timeSeriesArrays, long time) {
        if (timeSeriesArrays == null)
            throw new NullPointerException("argument timeSeriesArrays == null");
        // Arrays of other kinds are rejected here as a group, and each RatingCurveSeries also
        // rejects an array that is not a rating curve.
        if (timeSeriesArrays.containsScalars() || timeSeriesArrays.containsCoverages())
            throw new IllegalArgumentException("timeSeriesArray must contain only  rating curve arrays !");

        final int n = timeSeriesArrays.size();

        for (int i = 0; i < n; i++) {

            final TimeSeriesArray array = timeSeriesArrays.get(i);
            final RatingCurveSeries series = new RatingCurveSeries(array);
            map.put(array.getHeader(), series);
            values.add(series);
        }

        final Period period = timeSeriesArrays.getPeriod();
        // A time of Long.MIN_VALUE, or a time outside the period, falls back to the period start.
        // With Period.NEVER no update runs and every series stays empty.
        if (period != Period.NEVER) {
            if (time == Long.MIN_VALUE || !period.contains(time))
                update(period.getStartTime());
            else update(time);
        }
    }

    public RatingCurveSeries get(Object key) {
        return map.get(key);
    }

    public RatingCurveSeries get(int index) {
        return values.get(index);
    }

    public int size() {
        return values.size();
    }

    public void update(long time) {
        for (int i = 0; i < values.size(); i++) {
            RatingCurveSeries series = values.get(i);
            series.update(time);
        }
    }

}
