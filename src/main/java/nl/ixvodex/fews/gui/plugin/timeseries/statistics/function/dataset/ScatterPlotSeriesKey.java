/*
 * Identifies a scatter-plot series by the y and x time series headers it plots, with an optional
 * label used only as display text. equals, hashCode and compareTo all depend only on the two
 * headers, so two keys with different labels but the same headers are equal and sort together.
 * NONE is a sentinel with no headers that is equal only to itself and prints as "NONE". The hash
 * is computed on first use and then cached, which is possible because the fields never change.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.util.Objects;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Immutable unique key to a Scatter Plot series. Used to identify TimeSeriesHeaders to produce a
 * Scatter Plot.
 */
public final class ScatterPlotSeriesKey implements Comparable<ScatterPlotSeriesKey> {
    public static final Clasz<ScatterPlotSeriesKey> clasz = Clasz.get(ScatterPlotSeriesKey.class);
    /**
     * Sentinel with null headers; toString and equals handle it before reaching any header.
     */
    public static final ScatterPlotSeriesKey NONE = new ScatterPlotSeriesKey();
    private final FewsTimeSeriesHeader yKey;
    private final FewsTimeSeriesHeader xKey;
    private final String label;
    /**
     * Zero means not yet computed, which is why hashCode never caches zero.
     */
    private int cachedHashCode = 0;

    private ScatterPlotSeriesKey() {
        yKey = null;
        xKey = null;
        label = null;
    }

    public ScatterPlotSeriesKey(FewsTimeSeriesHeader y, FewsTimeSeriesHeader x, String label) {
        // Both headers are required; the label may be null, in which case toString builds text
        // from the ids.
        Arguments.require.notNull(y).notNull(x);

        this.yKey = y;
        this.xKey = x;
        this.label = label;
    }

    public TimeSeriesHeader getXKey() {
        return xKey;
    }

    public TimeSeriesHeader getYKey() {
        return yKey;
    }

    public String getXAxisCaption() {
        // The caption is the parameter group name, a space, then the group unit.
        return this.xKey.getParameter().getGroup().getName() + " "
            + this.xKey.getParameter().getGroup().getUnit();
    }

    public String getYAxisCaption() {
        return this.yKey.getParameter().getGroup().getName() + " "
            + this.yKey.getParameter().getGroup().getUnit();
    }

    @Override
    public String toString() {
        if (this == ScatterPlotSeriesKey.NONE) { return "NONE"; }
        if (label != null) { return label; }
        // On a shared location the text reads "yParam xParam location"; otherwise it reads "yParam
        // yLocation / xParam xLocation".
        if (this.yKey.getLocationId().equals(xKey.getLocationId())) {
            return this.yKey.getParameterId() + " " + this.xKey.getParameterId() + " "
                + this.yKey.getLocationId();
        } else {
            return this.yKey.getParameterId() + " " + this.yKey.getLocationId() + " / "
                + this.xKey.getParameterId() + " " + this.xKey.getLocationId();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null) { return false; }
        // Reached only when the two objects differ, so NONE is equal to nothing but itself.
        if (this == NONE || o == NONE) { return false; }
        if (ScatterPlotSeriesKey.class != o.getClass()) { return false; }
        return compareTo((ScatterPlotSeriesKey)o) == 0;
    }

    @Override
    public int hashCode() {
        int hash = cachedHashCode;
        if (hash != 0) { return hash; }
        // The label is left out, as equals does not compare it.
        hash = 31 * Objects.hashCode(yKey) + Objects.hashCode(xKey);
        if (hash == 0) {
            // A computed hash of 0 is stored as 1, so the cache check on 0 still works and the
            // hash is not recomputed on each call.
            hash = 1;
        }
        cachedHashCode = hash;
        return hash;
    }

    @Override
    public int compareTo(ScatterPlotSeriesKey other) {
        // Compares the pair (y, x) with ObjectArrayUtils.compare; equals treats a result of 0 as
        // equality.
        return ObjectArrayUtils.compare(new TimeSeriesHeader[] { yKey, xKey }, new TimeSeriesHeader[] {
            other.yKey,
            other.xKey });
    }
}
