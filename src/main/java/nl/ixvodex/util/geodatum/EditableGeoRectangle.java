package nl.ixvodex.util.geodatum;

/**
 * A rectangle (extent) in the coordinates of a geo datum that can be filled in again and again,
 * e.g. by GeometryUtils.findLatLongExtent. Empty (all NaN) until set.
 */
public final class EditableGeoRectangle {
    private GeoDatum geoDatum = GeoDatum.WGS_1984;
    private double minX = Double.NaN;
    private double maxX = Double.NaN;
    private double minY = Double.NaN;
    private double maxY = Double.NaN;

    public void set(GeoDatum geoDatum, double minX, double maxX, double minY, double maxY) {
        if (geoDatum == null) throw new IllegalArgumentException("geoDatum == null");
        this.geoDatum = geoDatum;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    public GeoDatum getGeoDatum() {
        return geoDatum;
    }

    public double getMinX() {
        return minX;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }

    /**
     * True when x, y lies inside or on the border; never for an empty rectangle.
     */
    public boolean contains(double x, double y) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    @Override
    public String toString() {
        return geoDatum + " x " + minX + ".." + maxX + " y " + minY + ".." + maxY;
    }
}
