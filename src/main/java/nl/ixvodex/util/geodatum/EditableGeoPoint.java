/*
 * Holds one point in two coordinate forms at once, grid x/y and latitude/longitude, plus a height
 * z and a label. setXYZ fills x/y and has the subclass derive latitude/longitude, and setLatLongZ
 * does the reverse. copyFrom moves a point between systems by carrying latitude/longitude across.
 * Equality and hashing look only at x, y and z.
 */
package nl.ixvodex.util.geodatum;

import static java.lang.Math.cos;
import static java.lang.Math.sqrt;

public abstract class EditableGeoPoint implements GeoPoint {

    /**
     * All coordinates start at 0.0, so a fresh point reports x/y and z as available; the
     * availability checks only treat NaN as missing.
     */
    protected double x = 0.0;
    protected double y = 0.0;
    protected double latitude = 0.0;
    protected double longitude = 0.0;
    protected double z = 0;

    protected String label = null;

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setXYZ(double x, double y, double height){
        this.x = x;
        this.y = y;
        this.z = height;
        calculateLatLong();
    }

    public final void setLatLongZ(double latitude, double longitude, double height){
        this.latitude = latitude;
        this.longitude = longitude;
        this.z = height;
        calculateXY();
    }

    /**
     * For the same type the stored pair is reused. For another type, this point's own calculateXY
     * converts the copied latitude/longitude, and the source point is only read.
     */
    public final void copyFrom(EditableGeoPoint p){
        if (p.getType() == getType()) { // same type: just copy coordinates
            x = p.x;
            y = p.y;
            z = p.z;
            latitude = p.latitude;
            longitude = p.longitude;
        } else { // different type: copy lat/long and z, use conversion for x, y
            // copy latlong
            latitude = p.latitude;
            longitude = p.longitude;
            z = p.z;

            calculateXY();
        }
    }

    public final double getX() {
        return x;
    }

    public final double getY() {
        return y;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final boolean isXYAvailable() {
        return !Double.isNaN(x) && !Double.isNaN(y);
    }

    public final boolean isZAvailable() {
        return !Double.isNaN(z);
    }

    public final double getZ() {
        return z;
    }

    /**
     * @return approximate distance in kilometres
     */
    public double distanceTo(GeoPoint geoPoint) {
        final double lat2 = geoPoint.getLatitude();
        final double long2 = geoPoint.getLongitude();

        // Determine diffs in north and east direction; 1.85227 is a nautical mile in kilometres
        final double dy = 60.0 * (lat2 - latitude) * 1.85227;
        // The east-west difference is scaled by the cosine of the mean latitude. Example: one
        // degree of longitude at mean latitude 60 gives 60 * 1.85227 * 0.5 = 55.57 km, and one
        // degree of latitude gives 111.14 km.
        final double phi = Math.toRadians((lat2 + latitude) / 2);
        final double dx = 60.0 * (long2 - longitude) * 1.85227 * cos(phi);

        return sqrt(dx * dx + dy * dy);
    }

    @Override
    public String toString() {
        return "XYH(" + x + ", " + y + ", " + z + "), LatLong(" + latitude +", " + longitude + ')';
    }

     protected abstract void calculateLatLong();

     protected abstract void calculateXY();


    /**
     * Any two EditableGeoPoint instances with equal x, y and z are equal, whatever their subclass,
     * label or latitude/longitude. +0.0 and -0.0 compare as equal here.
     */
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EditableGeoPoint)) return false;

        final EditableGeoPoint editableGeoPoint = (EditableGeoPoint) o;

        if (z != editableGeoPoint.z) return false;
        if (x != editableGeoPoint.x) return false;
        if (y != editableGeoPoint.y) return false;

        return true;
    }

    public final int hashCode() {
        long temp;
        int result;
        // The != test maps both +0.0 and -0.0 to 0, matching equals; otherwise their different bit
        // patterns would give different hashes.
        temp = x != +0.0d ? Double.doubleToLongBits(x) : 0L;
        result = (int) (temp ^ (temp >>> 32));
        temp = y != +0.0d ? Double.doubleToLongBits(y) : 0L;
        result = 29 * result + (int) (temp ^ (temp >>> 32));
        temp = z != +0.0d ? Double.doubleToLongBits(z) : 0L;
        result = 29 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
