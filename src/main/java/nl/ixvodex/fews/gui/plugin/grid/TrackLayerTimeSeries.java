/*
 * Holds the settings for one map track (a value series set with x and y coordinate series sets,
 * plus line colour, geo datum and a display flag) and the headers and arrays last loaded for them.
 * The static load method fills each instance through a TimeSeriesView, first the headers and then
 * the arrays. updateLayer then passes the arrays to a TrackLayer. The static getHeaders and
 * getTimeSeriesArrays methods gather the loaded headers and arrays of several instances into one
 * collection, skipping any that are null.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.Color;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.libx.openmap.TrackLayer;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class TrackLayerTimeSeries implements TimeSeriesSetsProvider {

    public static final Clasz<TrackLayerTimeSeries> clasz = Clasz.get(TrackLayerTimeSeries.class);

    private final Color          lineColor;
    private final Boolean          displayCurrentTrackOnly;
    private final GeoDatum       geoDatum;
    private final TimeSeriesSet  valueTimeSeriesSet;
    private final TimeSeriesSet  xTimeSeriesSet;
    private final TimeSeriesSet  yTimeSeriesSet;
    /**
     * Built from the three sets in the order value, x, y; load reads positions 0, 1 and 2 in that
     * same order.
     */
    private final TimeSeriesSets timeSeriesSets;

    /**
     * Null until setHeaders or load runs; getHeaders leaves null headers out.
     */
    private FewsTimeSeriesHeader valueTimeSeriesHeader = null;
    private FewsTimeSeriesHeader xTimeSeriesHeader     = null;
    private FewsTimeSeriesHeader yTimeSeriesHeader     = null;

    /**
     * Null until setArrays or load runs; updateLayer does nothing while the value array is null.
     */
    private TimeSeriesArray     valueTimeSeriesArray   = null;
    private TimeSeriesArray     xTimeSeriesArray       = null;
    private TimeSeriesArray     yTimeSeriesArray       = null;

    public TrackLayerTimeSeries(Boolean displayCurrentTrackOnly, Color lineColor, GeoDatum srsType, TimeSeriesSet valueTimeSeriesSet, TimeSeriesSet xTimeSeriesSet, TimeSeriesSet yTimeSeriesSet) {
        // Only the three sets are checked; lineColor, srsType and the boxed flag may be null and
        // are stored as given.
        Arguments.require.notNull(valueTimeSeriesSet)
               .notNull(xTimeSeriesSet)
               .notNull(yTimeSeriesSet);
        this.displayCurrentTrackOnly = displayCurrentTrackOnly;
        this.lineColor = lineColor;
        this.geoDatum = srsType;
        this.valueTimeSeriesSet = valueTimeSeriesSet;
        this.xTimeSeriesSet = xTimeSeriesSet;
        this.yTimeSeriesSet = yTimeSeriesSet;
        this.timeSeriesSets = new TimeSeriesSets(new TimeSeriesSet[]{valueTimeSeriesSet, xTimeSeriesSet, yTimeSeriesSet});
    }

    public TimeSeriesSet getValueTimeSeriesSet() {
        return valueTimeSeriesSet;
    }

    public TimeSeriesSet getXTimeSeriesSet() {
        return xTimeSeriesSet;
    }

    public TimeSeriesSet getYTimeSeriesSet() {
        return yTimeSeriesSet;
    }

    @Override
    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    /**
     * Shares the instance lock with setArrays and updateLayer, so a layer update cannot run in the
     * middle of this assignment.
     */
    public synchronized void setHeaders(FewsTimeSeriesHeader valueTimeSeriesHeader, FewsTimeSeriesHeader xTimeSeriesHeader, FewsTimeSeriesHeader yTimeSeriesHeader) {
        this.valueTimeSeriesHeader = valueTimeSeriesHeader;
        this.xTimeSeriesHeader = xTimeSeriesHeader;
        this.yTimeSeriesHeader = yTimeSeriesHeader;
    }

    public synchronized void setArrays(TimeSeriesArray valueTimeSeriesArray, TimeSeriesArray xTimeSeriesArray, TimeSeriesArray yTimeSeriesArray) {
        this.valueTimeSeriesArray = valueTimeSeriesArray;
        this.xTimeSeriesArray = xTimeSeriesArray;
        this.yTimeSeriesArray = yTimeSeriesArray;
    }

    public synchronized void updateLayer(TrackLayer layer) {
        // Only the value array is checked; the x and y arrays are passed on as they are, even when
        // null.
        if (valueTimeSeriesArray == null) return;
        layer.setTrack(valueTimeSeriesArray, geoDatum, xTimeSeriesArray, yTimeSeriesArray);
        // The layer is shown again after every track update, whatever its earlier visibility.
        layer.setVisible(true);
    }

    public Color getLineColor() {
        return lineColor;
    }

    public GeoDatum getGeoDatum() {
        return geoDatum;
    }

    public static FewsTimeSeriesHeaders getHeaders(TrackLayerTimeSeries[] layers) {
        // Capacity is three per instance, e.g. 2 instances give room for 6; the list holds fewer
        // entries when headers are null, in the order value, x, y for each instance.
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(3 * layers.length);
        for (TrackLayerTimeSeries layer : layers) {
            if (layer.valueTimeSeriesHeader != null) headers.add(layer.valueTimeSeriesHeader);
            if (layer.xTimeSeriesHeader != null) headers.add(layer.xTimeSeriesHeader);
            if (layer.yTimeSeriesHeader != null) headers.add(layer.yTimeSeriesHeader);
        }
        return headers;
    }

    public static TimeSeriesArrays getTimeSeriesArrays(TrackLayerTimeSeries[] layers) {
        // Built the same way as getHeaders, with three slots per instance and null arrays skipped,
        // typed to TimeSeriesHeader.
        TimeSeriesArrays arrays = new TimeSeriesArrays(TimeSeriesHeader.class, 3 * layers.length);
        for (TrackLayerTimeSeries layer : layers) {
            TimeSeriesArray arr = layer.valueTimeSeriesArray;
            if (arr != null) arrays.add(arr);
            arr = layer.xTimeSeriesArray;
            if (arr != null) arrays.add(arr);
            arr = layer.yTimeSeriesArray;
            if (arr != null) arrays.add(arr);
        }
        return arrays;
    }

    public static void load(TrackLayerTimeSeries[] layers, TimeSeriesView timeSeriesView) throws DataStoreException {
        for (TrackLayerTimeSeries layer : layers) {
            // Works one instance at a time, e.g. 4 instances mean 4 header creations and 4 reads.
            // Headers are set before the read, so if read throws, this instance keeps its new
            // headers alongside its previous arrays, and the instances after it are not loaded.
            FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(layer.timeSeriesSets);
            layer.setHeaders(headers.get(0), headers.get(1), headers.get(2));
            TimeSeriesArrays arrays = timeSeriesView.read(headers);
            layer.setArrays(arrays.get(0), arrays.get(1), arrays.get(2));
        }
    }

    public Boolean getDisplayCurrentTrackOnly() {
        return displayCurrentTrackOnly;
    }
}
