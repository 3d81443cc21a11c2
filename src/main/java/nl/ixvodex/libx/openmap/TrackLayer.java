package nl.ixvodex.libx.openmap;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import com.bbn.openmap.Layer;
import com.bbn.openmap.event.ProjectionEvent;
import com.bbn.openmap.proj.Projection;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * The track of a moving measurement, for example a ship: the values of a time series placed at
 * the positions given by an x and a y time series at the same times. The track is drawn as a line
 * through the positions, every position as a dot coloured by the class breaks, and the position at
 * the current time larger. With displayCurrentTrackOnly only the track up to the current time is
 * drawn. Labels, one per position, are drawn next to the positions where there is room.
 */
public class TrackLayer extends Layer implements LayerPainter {
    public static final Clasz<TrackLayer> clasz = Clasz.get(TrackLayer.class);

    private static final int POINT_SIZE = 7;
    private static final int CURRENT_POINT_SIZE = 13;
    /** Distance in pixels within which a position counts as hit by getPointIndexAt. */
    private static final int HIT_DISTANCE = 5;

    private Projection projection = null;
    private TimeSeriesArray<?> valueSeries = null;
    private long[] times = new long[0];
    private float[] values = new float[0];
    private double[] lats = new double[0];
    private double[] lons = new double[0];
    private ClassBreaks classBreaks = null;
    private Color lineColor = Color.BLACK;
    private boolean displayCurrentTrackOnly = false;
    private long currentTime = Long.MIN_VALUE;
    private String[] labels = null;
    private final Declutterer declutterer = new Declutterer();

    public static boolean hasTrack(TrackLayer[] layers) {
        for (TrackLayer layer : layers) {
            if (layer != null && layer.getValueCount() > 0) return true;
        }
        return false;
    }

    public static void setCurrentTime(TrackLayer[] layers, long time) {
        for (TrackLayer layer : layers) {
            if (layer != null) layer.setCurrentTime(time);
        }
    }

    public static void clear(TrackLayer[] layers) {
        for (TrackLayer layer : layers) {
            if (layer != null) layer.clear();
        }
    }

    /**
     * Positions are taken from the x and y series at the times of the value series, converted from
     * the geo datum to WGS 1984. Times without a value or without a position are left out. Without
     * x or y series the track is empty.
     */
    public synchronized void setTrack(TimeSeriesArray<?> valueSeries, GeoDatum geoDatum, TimeSeriesArray<?> xSeries, TimeSeriesArray<?> ySeries) {
        this.valueSeries = valueSeries;
        int n = valueSeries == null || xSeries == null || ySeries == null ? 0 : valueSeries.size();
        long[] times = new long[n];
        float[] values = new float[n];
        double[] lats = new double[n];
        double[] lons = new double[n];
        int count = 0;
        for (int i = 0; i < n; i++) {
            long time = valueSeries.getTime(i);
            if (valueSeries.isMissingValue(i)) continue;
            int xi = xSeries.indexOfTime(time);
            int yi = ySeries.indexOfTime(time);
            if (xi < 0 || yi < 0 || xSeries.isMissingValue(xi) || ySeries.isMissingValue(yi)) continue;
            double x = xSeries.getValue(xi);
            double y = ySeries.getValue(yi);
            if (geoDatum != null && geoDatum != GeoDatum.WGS_1984) {
                GeoPoint point = geoDatum.createXYZ(x, y, 0);
                lats[count] = point.getLatitude();
                lons[count] = point.getLongitude();
            } else {
                // In WGS 1984 x is the longitude and y the latitude.
                lats[count] = y;
                lons[count] = x;
            }
            times[count] = time;
            values[count] = valueSeries.getValue(i);
            count++;
        }
        this.times = java.util.Arrays.copyOf(times, count);
        this.values = java.util.Arrays.copyOf(values, count);
        this.lats = java.util.Arrays.copyOf(lats, count);
        this.lons = java.util.Arrays.copyOf(lons, count);
        this.labels = null;
        repaint();
    }

    public synchronized void clear() {
        valueSeries = null;
        times = new long[0];
        values = new float[0];
        lats = new double[0];
        lons = new double[0];
        labels = null;
        repaint();
    }

    public synchronized TimeSeriesArray<?> getValueSeries() {
        return valueSeries;
    }

    public synchronized int getValueCount() {
        return times.length;
    }

    public synchronized float getValue(int index) {
        return values[index];
    }

    public synchronized long getTime(int index) {
        return times[index];
    }

    public synchronized double getLat(int index) {
        return lats[index];
    }

    public synchronized double getLon(int index) {
        return lons[index];
    }

    public Color getLineColor() {
        return lineColor;
    }

    /** Null draws no line between the positions. */
    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
        repaint();
    }

    public void setClassBreaks(ClassBreaks classBreaks) {
        this.classBreaks = classBreaks;
        repaint();
    }

    public void setDisplayCurrentTrackOnly(boolean displayCurrentTrackOnly) {
        this.displayCurrentTrackOnly = displayCurrentTrackOnly;
        repaint();
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        repaint();
    }

    /** One label per position, null for none; the array may be null. */
    public synchronized void setLabels(String[] labels) {
        this.labels = labels;
        repaint();
    }

    /**
     * The index of the position nearest to the pixel, within a few pixels, drawn positions only;
     * -1 when there is none.
     */
    public synchronized int getPointIndexAt(int x, int y) {
        if (projection == null || !isVisible()) return -1;
        Point point = new Point();
        int res = -1;
        long best = (long) HIT_DISTANCE * HIT_DISTANCE;
        for (int i = 0, n = getDrawnCount(); i < n; i++) {
            projection.forward((float) lats[i], (float) lons[i], point);
            long dx = point.x - x;
            long dy = point.y - y;
            long d = dx * dx + dy * dy;
            if (d <= best) {
                best = d;
                res = i;
            }
        }
        return res;
    }

    public void projectionChanged(ProjectionEvent e) {
        projection = e.getProjection();
        repaint();
    }

    /** Lines in the line pass, positions and labels in the fill pass. */
    public synchronized void paint(Graphics2D g, boolean paintFills, boolean drawLines) {
        if (projection == null) return;
        int n = getDrawnCount();
        if (n == 0) return;
        int[] xs = new int[n];
        int[] ys = new int[n];
        Point point = new Point();
        for (int i = 0; i < n; i++) {
            projection.forward((float) lats[i], (float) lons[i], point);
            xs[i] = point.x;
            ys[i] = point.y;
        }
        if (drawLines && lineColor != null && n > 1) {
            g.setColor(lineColor);
            g.setStroke(new BasicStroke(2f));
            g.drawPolyline(xs, ys, n);
        }
        if (!paintFills) return;
        int current = getCurrentIndex();
        for (int i = 0; i < n; i++) {
            int size = i == current ? CURRENT_POINT_SIZE : POINT_SIZE;
            Color color = classBreaks == null ? lineColor : classBreaks.getValueColor(values[i]);
            if (color != null) {
                g.setColor(color);
                g.fillOval(xs[i] - size / 2, ys[i] - size / 2, size, size);
            }
            g.setColor(Color.BLACK);
            g.drawOval(xs[i] - size / 2, ys[i] - size / 2, size, size);
        }
        String[] labels = this.labels;
        if (labels == null) return;
        g.setFont(SwingUtils.DEFAULT_FONT);
        FontMetrics fontMetrics = g.getFontMetrics();
        declutterer.allocate(projection.getWidth(), projection.getHeight());
        for (int i = 0; i < n && i < labels.length; i++) {
            String label = labels[i];
            if (label == null || label.isEmpty()) continue;
            int width = fontMetrics.stringWidth(label);
            int height = fontMetrics.getHeight();
            LabelPaintUtils.paint(g, xs[i], ys[i], 0, i == current ? CURRENT_POINT_SIZE : POINT_SIZE, declutterer, fontMetrics, label, width, height, Color.BLACK);
        }
    }

    /** The number of positions drawn: all, or up to the current time with displayCurrentTrackOnly. */
    private int getDrawnCount() {
        if (!displayCurrentTrackOnly || currentTime == Long.MIN_VALUE) return times.length;
        int n = 0;
        while (n < times.length && times[n] <= currentTime) n++;
        return n;
    }

    /** The last position at or before the current time, -1 when there is none. */
    private int getCurrentIndex() {
        int res = -1;
        for (int i = 0; i < times.length && times[i] <= currentTime; i++) res = i;
        return res;
    }

    public void paint(Graphics g) {
    }
}
