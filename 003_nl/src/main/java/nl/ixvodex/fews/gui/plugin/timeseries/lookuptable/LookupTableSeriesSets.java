/*
 * Builds one display series for each time series in a collection, then brings every series to the
 * selected time. A pseudo series is chosen when the header is a LookupTableHeader, and an object
 * series otherwise. Series can be found by their header object, compared by identity, or by their
 * position in input order.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.lookuptable;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.IdentityHashMap;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class LookupTableSeriesSets {
    /**
     * Keyed by header identity, so equal but distinct header objects keep separate entries; a
     * later series with the same header object replaces the earlier one here, while both stay in
     * values.
     */
    private final IdentityHashMap<Object, LookupTableSeries> map = new IdentityHashMap<>(0);
    private final ArrayList<LookupTableSeries> values = new ArrayList<>(0);

    public LookupTableSeriesSets(TimeSeriesArrays<?> rc, long selectedTime, boolean showUnreliableValues, boolean nullScalarDatum, DateFormat dateFormat) {
        Arguments.require.notNull(rc);
        LookupTableSeries series;
        for (int i = 0, size = rc.size(); i < size; i++) {
            TimeSeriesArray timeSeries = rc.get(i);
            if (timeSeries.getHeader() instanceof LookupTableHeader) {
                series = new LookupTablePseudoSeries(timeSeries, showUnreliableValues, nullScalarDatum, dateFormat);
            } else {
                series = new LookupTableObjectSeries(timeSeries, showUnreliableValues, nullScalarDatum, selectedTime, dateFormat);
            }
            map.put(timeSeries.getHeader(), series);
            values.add(series);
        }
        // Runs only after every series exists, so each one starts at selectedTime; object series
        // also receive that time in their constructor.
        update(selectedTime);
    }

    public LookupTableSeries get(Object key) {
        return map.get(key);
    }

    public LookupTableSeries get(int index) {
        return values.get(index);
    }

    public int size() {
        return values.size();
    }

    public long getStartTime(int index) {
        // Valid indices run from 0 to size()-1, so an empty set rejects every index.
        if (index < 0 || index > values.size()-1) {
            throw new IllegalArgumentException("index < 0 || index > values.size()-1");
        }
        return values.get(index).getStartTime();
    }

    private void update(long time) {
        for (int i = 0; i < values.size(); i++) {
            values.get(i).update(time);
        }
    }
}
