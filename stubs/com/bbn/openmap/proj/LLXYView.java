// Stands in for OpenMap's com.bbn.openmap.proj.LLXYView (OpenMap is not served by a registry): the
// plain lat/lon grid (equidistant cylindrical), a degree the same number of pixels both ways.
package com.bbn.openmap.proj;

import java.awt.Point;

import com.bbn.openmap.LatLonPoint;

public class LLXYView extends Proj {

    public LLXYView(LatLonPoint center, float scale, int width, int height) {
        super(center, scale, width, height);
    }

    protected Point forwardRadians(double phi, double lambda, Point pt) {
        pt.x = (int) Math.round(width / 2.0 + planetPixelRadius * deltaLon(lambda));
        pt.y = (int) Math.round(height / 2.0 - planetPixelRadius * (phi - ctrLat));
        return pt;
    }

    protected LatLonPoint inverseXY(double x, double y, LatLonPoint llp) {
        double lambda = ctrLon + (x - width / 2.0) / planetPixelRadius;
        double phi = ctrLat - (y - height / 2.0) / planetPixelRadius;
        llp.setLatLon((float) Math.toDegrees(phi), (float) Math.toDegrees(lambda));
        return llp;
    }
}
