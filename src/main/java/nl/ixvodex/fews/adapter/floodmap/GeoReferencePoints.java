/*
 * Wraps the list of GeoReferencePoint entries read from one dataset together with the datum their
 * coordinates use.
 */
package nl.ixvodex.fews.adapter.floodmap;

import java.util.ArrayList;

import nl.ixvodex.util.geodatum.GeoDatum;

public class GeoReferencePoints {

    private ArrayList geoReferencePoints;

    private GeoDatum geoDatum;

    /**
     * The list must be non-null, but the datum is not checked and may be null.
     */
    public GeoReferencePoints(ArrayList geoReferencePoints, GeoDatum geoDatum) {

        this.geoDatum = geoDatum;

        if (geoReferencePoints == null) {
            throw new IllegalArgumentException("geoReference points should be given");
        }
        this.geoReferencePoints = geoReferencePoints;

    }

    /**
     * Returns null rather than throwing for an index at or past the end; a negative index still
     * throws from ArrayList.
     */
    public GeoReferencePoint getGeoReferencePoints(int index) {
        if (index >= this.geoReferencePoints.size()) {
            return null;
        } else {
            return (GeoReferencePoint) this.geoReferencePoints.get(index);
        }
    }

    public int size() {
        return this.geoReferencePoints.size();
    }

    public GeoDatum getGeoDatum() {
        return geoDatum;
    }

}
