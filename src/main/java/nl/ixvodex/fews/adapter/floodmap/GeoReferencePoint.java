/*
 * Holds a labelled list of points for one map section; the constructor validates all three values,
 * and points are read back by index.
 */
package nl.ixvodex.fews.adapter.floodmap;

import java.util.ArrayList;

import nl.ixvodex.util.geodatum.GeoPoint;

public class GeoReferencePoint {

    private String label;
    private int sectionId;
    private ArrayList points;

    /**
     * The label must be non-null and non-empty, the section id zero or more, and the points
     * non-null; the list is stored by reference, so later changes by the caller show through.
     */
    public GeoReferencePoint(String label, int sectionId, ArrayList points) {

        if (label == null) {
            throw new IllegalArgumentException("Label should be given");
        } else if (label.equalsIgnoreCase("")) {
            throw new IllegalArgumentException("Label should be given");
        }
        this.label = label;

        if (sectionId < 0) {
            throw new IllegalArgumentException("Section Id should be a valid positive number given");
        }
        this.sectionId = sectionId;

        if (points == null) {
            throw new IllegalArgumentException("Points should be given");
        }
        this.points = points;

    }

    public String getLabel() {
        return label;
    }

    public int getSectionId() {
        return sectionId;
    }

    /**
     * Casts the element to GeoPoint, so a list holding other objects fails here with
     * ClassCastException; an out-of-range index throws from ArrayList.
     */
    public GeoPoint getPoints(int index) {
        return (GeoPoint) points.get(index);
    }

    public int size() {

        return points.size();

    }

}
