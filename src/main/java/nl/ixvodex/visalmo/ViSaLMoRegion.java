/*
 * Holds one named region's measurement points, each wrapped as a ViSaLMoGeoPoint: one
 * representative temperature point and a growing list of precipitation points. The same list also
 * serves as the region's temperature points, but the temperature count reads zero until the
 * zero-degree flag is set.
 */
package nl.ixvodex.visalmo;

import java.util.ArrayList;
import java.util.Collections;

import nl.ixvodex.util.geodatum.GeoPoint;

public class ViSaLMoRegion {

    private String id;
    private String name;
    private int count;
    /**
     * Null until setTempGeoPoint is called.
     */
    private ViSaLMoGeoPoint tempViSaLMoGeoPoint;
    private ArrayList listGeoPoints;
    /**
     * Rises with every add, so it matches listGeoPoints.size().
     */
    private int geoPointCount = 0;
    private boolean isZeroDegreeAvailable = false;

    public ViSaLMoRegion(String id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
        // Count only sizes the list's starting capacity; adding more than count points still
        // works.
        this.listGeoPoints = new ArrayList(count);
    }

    public ViSaLMoGeoPoint getRepresentativeTemperatureGeoPoint() {
        return tempViSaLMoGeoPoint;
    }

    public void setTempGeoPoint(GeoPoint tempGeoPoint) {
        tempViSaLMoGeoPoint = new ViSaLMoGeoPoint(tempGeoPoint);
    }

    public ViSaLMoGeoPoint[] getPrecipitationGeoPoints() {
        ViSaLMoGeoPoint[] viSaLMoGeoPoints = new ViSaLMoGeoPoint[listGeoPoints.size()];
        // Returns a new array, so reordering it leaves the list unchanged.
        return (ViSaLMoGeoPoint[]) listGeoPoints.toArray(viSaLMoGeoPoints);
    }

    public int getGeoPointCount() {
        return geoPointCount;
    }

    public void addPrecipitationGeoPoint(GeoPoint precipitationGeoPoint) {
        ViSaLMoGeoPoint viSaLMoGeoPoint = new ViSaLMoGeoPoint(precipitationGeoPoint);
        listGeoPoints.add(viSaLMoGeoPoint);
        geoPointCount++;
    }

    public ViSaLMoGeoPoint getTemperatureGeoPoint(int iPoint) {
        // Reads the precipitation list whatever the flag; iPoint must be below the list size.
        return (ViSaLMoGeoPoint) listGeoPoints.get(iPoint);
    }

    public int getTemperatureGeoPointCount() {
        // Temperature points share the precipitation points, but only when zero degree data is available
        if (isZeroDegreeAvailable) return geoPointCount;
        else return 0;

    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setZeroDegreeAvailable(boolean value) {
        isZeroDegreeAvailable = value;
    }

    public void sortAllGeoPoints() {
        // Uses the natural ordering of ViSaLMoGeoPoint, so indexes change after sorting.
        Collections.sort(listGeoPoints);
    }

    @Override
    public String toString() {
        return this.id + " - " + this.name;
    }
}
