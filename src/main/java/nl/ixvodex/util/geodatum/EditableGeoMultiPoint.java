package nl.ixvodex.util.geodatum;

/**
 * Reusable buffer for the points of one shape that callers hand to a geometry, so that reading
 * many polygons in a row need not allocate for each of them.
 */
public class EditableGeoMultiPoint {
    private double[] xs;
    private double[] ys;
    private double[] heights = null;
    private int size = 0;
    private GeoDatum geoDatum = GeoDatum.WGS_1984;

    /**
     * Room for capacity points to start with.
     */
    public EditableGeoMultiPoint(int capacity) {
        if (capacity < 0) throw new IllegalArgumentException("capacity < 0");
        this.xs = new double[capacity];
        this.ys = new double[capacity];
    }

    /**
     * Empties the buffer for the next shape, in geoDatum.
     */
    public void clear(GeoDatum geoDatum) {
        if (geoDatum == null) throw new IllegalArgumentException("geoDatum == null");
        this.geoDatum = geoDatum;
        size = 0;
        heights = null;
    }

    public void add(double x, double y) {
        if (size == xs.length) {
            final int capacity = Math.max(4, size * 2);
            xs = java.util.Arrays.copyOf(xs, capacity);
            ys = java.util.Arrays.copyOf(ys, capacity);
            if (heights != null) heights = java.util.Arrays.copyOf(heights, capacity);
        }
        xs[size] = x;
        ys[size] = y;
        if (heights != null) heights[size] = Double.NaN;
        size++;
    }

    public int size() {
        return size;
    }

    /**
     * Repeats the first point at the end when the last point differs from it.
     */
    public void closePolygon() {
        if (size == 0) return;
        if (xs[0] == xs[size - 1] && ys[0] == ys[size - 1]) return;
        final double height = heights == null ? Double.NaN : heights[0];
        add(xs[0], ys[0]);
        if (heights != null) heights[size - 1] = height;
    }

    public void clearHeights() {
        heights = null;
    }

    /**
     * A copy of the points that does not change when this buffer is reused.
     */
    public GeoMultiPoint toImmutable() {
        if (size == 0) return EmptyGeoMultiPoint.getInstance(geoDatum);
        final double[] resXs = java.util.Arrays.copyOf(xs, size);
        final double[] resYs = java.util.Arrays.copyOf(ys, size);
        if (heights == null) return new LargeGeoMultiPoint(geoDatum, resXs, resYs, Double.NaN);
        return new LargeGeoMultiPoint(geoDatum, resXs, resYs, java.util.Arrays.copyOf(heights, size));
    }
}
