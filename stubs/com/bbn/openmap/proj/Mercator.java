// Stands in for OpenMap's com.bbn.openmap.proj.Mercator (OpenMap is not served by a registry):
// the spherical Mercator projection, latitudes limited to +-80 degrees.
package com.bbn.openmap.proj;

import java.awt.Point;

import com.bbn.openmap.LatLonPoint;

public class Mercator extends Proj {

    private static final double MAX_LAT = Math.toRadians(80);

    private double ctrY;

    public Mercator(LatLonPoint center, float scale, int width, int height) {
        super(center, scale, width, height);
    }

    protected void computeParameters() {
        super.computeParameters();
        ctrY = y(ctrLat);
    }

    private static double y(double phi) {
        phi = Math.max(-MAX_LAT, Math.min(MAX_LAT, phi));
        return Math.log(Math.tan(Math.PI / 4 + phi / 2));
    }

    protected Point forwardRadians(double phi, double lambda, Point pt) {
        pt.x = (int) Math.round(width / 2.0 + planetPixelRadius * deltaLon(lambda));
        pt.y = (int) Math.round(height / 2.0 - planetPixelRadius * (y(phi) - ctrY));
        return pt;
    }

    protected LatLonPoint inverseXY(double x, double y, LatLonPoint llp) {
        double lambda = ctrLon + (x - width / 2.0) / planetPixelRadius;
        double phi = 2 * Math.atan(Math.exp(ctrY - (y - height / 2.0) / planetPixelRadius)) - Math.PI / 2;
        llp.setLatLon((float) Math.toDegrees(phi), (float) Math.toDegrees(lambda));
        return llp;
    }

    public boolean isPlotable(float lat, float lon) {
        return Math.abs(lat) <= 80f;
    }
}
