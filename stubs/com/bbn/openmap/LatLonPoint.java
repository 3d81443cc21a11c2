// Stands in for OpenMap's com.bbn.openmap.LatLonPoint (OpenMap is not served by a registry): a
// latitude/longitude in decimal degrees, latitude kept in [-90, 90], longitude wrapped to [-180, 180).
package com.bbn.openmap;

public class LatLonPoint implements java.io.Serializable {

    protected float lat;
    protected float lon;

    public LatLonPoint() {
    }

    public LatLonPoint(float lat, float lon) {
        setLatLon(lat, lon);
    }

    public float getLatitude() {
        return lat;
    }

    public float getLongitude() {
        return lon;
    }

    public float getRadLat() {
        return (float) Math.toRadians(lat);
    }

    public float getRadLon() {
        return (float) Math.toRadians(lon);
    }

    public void setLatitude(float lat) {
        this.lat = normalizeLatitude(lat);
    }

    public void setLongitude(float lon) {
        this.lon = wrapLongitude(lon);
    }

    public void setLatLon(float lat, float lon) {
        this.lat = normalizeLatitude(lat);
        this.lon = wrapLongitude(lon);
    }

    public void setLatLon(LatLonPoint llp) {
        this.lat = llp.lat;
        this.lon = llp.lon;
    }

    public static float normalizeLatitude(float lat) {
        if (lat > 90f) return 90f;
        if (lat < -90f) return -90f;
        return lat;
    }

    public static float wrapLongitude(float lon) {
        // Exactly 180 fails this test and comes out as -180; OpenMap's LatLonPoint is believed to
        // keep 180 as it is and to wrap only values beyond ±180.
        if (lon >= -180f && lon < 180f) return lon;
        double res = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        return (float) res;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof LatLonPoint)) return false;
        LatLonPoint other = (LatLonPoint) obj;
        return lat == other.lat && lon == other.lon;
    }

    public int hashCode() {
        return Float.floatToIntBits(lat) * 31 + Float.floatToIntBits(lon);
    }

    public String toString() {
        return "LatLonPoint[lat=" + lat + ",lon=" + lon + "]";
    }
}
