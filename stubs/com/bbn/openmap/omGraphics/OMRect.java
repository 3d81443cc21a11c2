// Stands in for OpenMap's com.bbn.openmap.omGraphics.OMRect (OpenMap is not served by a registry):
// a lat/lon rectangle from its north-west to its south-east corner, in decimal degrees.
package com.bbn.openmap.omGraphics;

public class OMRect implements java.io.Serializable {

    protected float lat1;
    protected float lon1;
    protected float lat2;
    protected float lon2;
    protected int lineType;

    public OMRect(float latNW, float lonNW, float latSE, float lonSE, int lineType) {
        this.lat1 = latNW;
        this.lon1 = lonNW;
        this.lat2 = latSE;
        this.lon2 = lonSE;
        this.lineType = lineType;
    }

    public float getNorthLat() {
        return lat1;
    }

    public float getWestLon() {
        return lon1;
    }

    public float getSouthLat() {
        return lat2;
    }

    public float getEastLon() {
        return lon2;
    }

    public String toString() {
        return "OMRect[" + lat1 + "," + lon1 + " - " + lat2 + "," + lon2 + "]";
    }
}
