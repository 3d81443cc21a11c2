/*
 * Collects the time series arrays of one parameter and qualifier combination and turns them into
 * the points of one chart series for a chosen time. Each array that has a value then gives one
 * point, with its location's elevation as x and the value as y. Colour and label are only stored
 * here; the owning subplot applies them.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.awt.Color;
import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.jfree.data.xy.XYSeries;

public class ElevationSeries {
    private XYSeries xySeries;
    private ArrayList<TimeSeriesArray> timeSeriesArrays = new ArrayList<TimeSeriesArray>();
    private Color color = null;
    private int index;
    private TextAttributeFunction labelFunction = null;
    private Location location;
    private ElevationSeriesID seriesKey;

    public ElevationSeries(Location location, ElevationSeriesID seriesKey, int index) {
        this.location = location;
        this.seriesKey = seriesKey;
        // Auto sort is off and duplicates are allowed, so points keep array order and two
        // locations at the same elevation both appear.
        xySeries = new XYSeries(seriesKey.toString(), false, true);
        this.index = index;
    }

    public int getItemCount() {
        return timeSeriesArrays.size();
    }

    public void addTimeSeriesArray(TimeSeriesArray timeSeriesArray) {
        timeSeriesArrays.add(timeSeriesArray);
    }

    public void addColor(Color color) {
        this.color = color;
    }

    public void addLabel(TextAttributeFunction textAttributeFunction) {
        this.labelFunction = textAttributeFunction;
    }

    public Color getColor() {
        return color;
    }

    public XYSeries getXySeries() {
        return xySeries;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Clears and refills the series, skipping any array without an entry at currentTime; three
     * arrays of which one lacks that time give two points.
     */
    public void updateXYSeries(long currentTime) {
        xySeries.clear();
        for(TimeSeriesArray timeSeriesArray : timeSeriesArrays) {
            int index = timeSeriesArray.indexOfTime(currentTime);
            if(index >= 0) {
                // The elevation comes from each array's own header location at that time, not from
                // the location field.
                double x = ((FewsTimeSeriesHeader)timeSeriesArray.getHeader()).getLocation().getGeoPoint(currentTime).getZ();
                float y = timeSeriesArray.getValue(index);
                xySeries.add(x, y);
            }
        }
    }

    /**
     * Evaluates the label function for the stored location at time 0, falling back to the key text
     * when there is no function or it returns null.
     */
    public String resolveLabel() {
        if(labelFunction != null) {
            String labelFunctionString = labelFunction.getText(location, 0L);
            if(labelFunctionString != null)
                return labelFunctionString;
        }
        return seriesKey.toString();
    }

    /**
     * Each point adds a zero-width range at its x value; with no points, the result stays
     * FloatRange.EMPTY.
     */
    public FloatRange getRangeX() {
        FloatRange floatRange = FloatRange.EMPTY;
        for(int i = 0; i < xySeries.getItemCount(); i++) {
            floatRange = floatRange.join(new FloatRange(xySeries.getX(i).floatValue(), xySeries.getX(i).floatValue()));
        }
        return floatRange;
    }

    public FloatRange getRangeY() {
        FloatRange floatRange = FloatRange.EMPTY;
        for(int i = 0; i < xySeries.getItemCount(); i++) {
            floatRange = floatRange.join(new FloatRange(xySeries.getY(i).floatValue(), xySeries.getY(i).floatValue()));
        }
        return floatRange;
    }
}
