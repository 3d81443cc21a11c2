/*
 * Immutable rectangle in latitude and longitude degrees, given by its north, west, south and east
 * edges. Supports size queries, a containment test with a small tolerance, and joining two
 * rectangles into the smallest one that covers both.
 */
package nl.ixvodex.libx.openmap;

public class Bounds {

    /**
     * About one meter of latitude in degrees; used only as the tolerance in contains.
     */
    private static final double METER = 0.000009; // approx one meter in lat/long degrees
    private final double northLat;
    private final double westLon;
    private final double southLat;
    private final double eastLon;

    public Bounds(double northLat, double westLon, double southLat, double eastLon) {
        this.northLat = northLat;
        this.westLon = westLon;
        this.southLat = southLat;
        this.eastLon = eastLon;
    }

    public double getNorthLat() {
        return northLat;
    }

    public double getWestLon() {
        return westLon;
    }

    public double getSouthLat() {
        return southLat;
    }

    public double getEastLon() {
        return eastLon;
    }

    /**
     * A plain east minus west difference, so it is positive only when east is greater than west.
     */
    public double getWidthInDegrees(){
        return eastLon-westLon;
    }

    public double getHeightInDegrees(){
        return northLat-southLat;
    }

    /**
     * Each edge may stick out by up to 0.000009 degrees, e.g. a box with west -0.000005 still
     * counts as inside one with west 0.
     */
    public boolean contains(Bounds bounds){
        // allow a margin of about one meter on each side
        return
                westLon-METER <= bounds.westLon && bounds.eastLon <= eastLon+METER &&
                southLat-METER <= bounds.southLat && bounds.northLat <= northLat+METER;
    }

    /**
     * Takes the outer edge on each side, so the result contains both inputs.
     */
    public Bounds join(Bounds bounds) {
        return new Bounds(
                Math.max(northLat, bounds.northLat),
                Math.min(westLon, bounds.westLon),
                Math.min(southLat, bounds.southLat),
                Math.max(eastLon, bounds.eastLon)
        );
    }

}
