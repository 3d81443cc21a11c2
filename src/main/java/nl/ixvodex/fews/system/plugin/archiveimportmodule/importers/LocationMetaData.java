package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

/**
 * Position and name of an archived location, as stored in the archive meta data: WGS 1984 latitude
 * and longitude and the x and y in the location's own coordinate system.
 */
public class LocationMetaData {
    private final double lat;
    private final double lon;
    private final double x;
    private final double y;
    private final String name;

    public LocationMetaData(double lat, double lon, double x, double y, String name) {
        this.lat = lat;
        this.lon = lon;
        this.x = x;
        this.y = y;
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public String getName() {
        return name;
    }
}
