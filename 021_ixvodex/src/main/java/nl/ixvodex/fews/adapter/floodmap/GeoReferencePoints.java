/*
 * Groups GeoReferencePoint entries with the geo datum their coordinates use. Only the list is
 * required to be non-null; the datum is stored as given.
 */
package nl.ixvodex.fews.adapter.floodmap;

import java.util.ArrayList;

import nl.ixvodex.util.geodatum.GeoDatum;

public class GeoReferencePoints {
    private ArrayList geoReferencePoints;
    private GeoDatum geoDatum;

    /**
     * Create a GeoReferencePoints set.
     * @param geoReferencePoints

     * @throws IllegalArgumentException if geoReferencePoints is null
     */
    public GeoReferencePoints(ArrayList geoReferencePoints, GeoDatum geoDatum) {
        this.geoDatum = geoDatum;
        if (geoReferencePoints == null) throw new IllegalArgumentException("geoReference points should be given");
		this.geoReferencePoints = geoReferencePoints;
    }

    public GeoReferencePoint getGeoReferencePoints(int index) {
    	// An index at or beyond the size returns null instead of throwing.
    	if (index>= geoReferencePoints.size())
    		return null;
        return (GeoReferencePoint) geoReferencePoints.get(index);
    }

	public int size() {
		 return geoReferencePoints.size();
	}

	public GeoDatum getGeoDatum(){
		return geoDatum;
	}
}
