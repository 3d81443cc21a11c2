package nl.ixvodex.util.geodatum;

/**
 * Reusable buffer for the points of one shape that callers hand to a geometry, so that reading
 * many polygons in a row need not allocate for each of them.
 */
public final class EditableGeoMultiPoint {
    private double[] xs;
    private double[] ys;

    /**
     * Room for capacity points to start with.
     */
    public EditableGeoMultiPoint(int capacity) {
        if (capacity < 0) throw new IllegalArgumentException("capacity < 0");
        this.xs = new double[capacity];
        this.ys = new double[capacity];
    }
}
