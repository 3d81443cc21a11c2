package nl.ixvodex.fews.pi;

import nl.ixvodex.fews.castor.pi.NodePointComplexType;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

/**
 * This class represents a FEWS point, unmarshalled from a branch xml file.
 * <p/>
 * The Point has an optional GeoPoint location, a chainage and a label.
 */

public class PiBranchPoint {

    /**
     * GeoPoint from the branch file.
     * May be null.
     */
    private GeoPoint geoPoint;

    /**
     * Chainage from the branch file.
     */
    private final double chainage;

    /**
     * Label from the branch file.
     */
    private final String label;

    /**
     * Cache for toString()
     */
    private String tostring = null;

    public PiBranchPoint(double chainage, String label) {
        this(null, chainage, label);
    }

    /**
     * @param geoPoint has only X,Y and height (z) member
     */
    public PiBranchPoint(GeoPoint geoPoint, double chainage, String label) {
        if (label == null) throw new NullPointerException("Argument 'label' missing");
        this.geoPoint = geoPoint;
        this.chainage = chainage;
        this.label = label;
    }

    static public PiBranchPoint creatFromCastor(NodePointComplexType castor, GeoDatum geoDatumType) {
        GeoPoint geoPoint = null;
        // A location is built only when both x and y are present. z is read regardless.
        if (castor.hasX() && castor.hasY()) {
            double x, y, z;
            x = castor.getX();
            y = castor.getY();
            z = castor.getZ();
            geoPoint = geoDatumType.createXYZ(x, y, z);
        }
        double chainage = castor.getChainage();
        String label = castor.getLabel();

        // A point without a label makes the constructor throw NullPointerException.
        return new PiBranchPoint(geoPoint, chainage, label);
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public double getChainage() {
        return chainage;
    }

    public String getLabel() {
        return label;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || hashCode() != o.hashCode()) return false;
        if (!(o instanceof PiBranchPoint)) return false;
        PiBranchPoint other = (PiBranchPoint) o;

        if (chainage != other.chainage) return false;
        // geoPoint may be null, so it is compared null-safely.
        if (geoPoint != null ? !geoPoint.equals(other.geoPoint) : other.geoPoint != null)
            return false;
        if (!label.equals(other.label)) return false;

        return true;
    }

    public int hashCode() {
        int result = geoPoint != null ? geoPoint.hashCode() : 0;
        // The zero test maps -0.0 to 0 as well, so -0.0 and 0.0 hash alike, matching the ==
        // comparison in equals.
        long temp = chainage != 0 ? Double.doubleToLongBits(chainage) : 0L;
        result = 29 * result + (int) (temp ^ (temp >>> 32));
        result = 29 * result + label.hashCode();
        return result;
    }

    public String toString() {
        if (tostring != null) return tostring;
        tostring = label + ":" + String.valueOf(chainage);
        if (geoPoint != null) tostring += ":" + geoPoint.toString();
        return tostring;
    }
}
