// Stands in for OpenMap's com.bbn.openmap.proj.Orthographic (OpenMap is not served by a registry):
// the globe seen from far away; only the hemisphere around the center is plotable.
package com.bbn.openmap.proj;

import com.bbn.openmap.LatLonPoint;

public class Orthographic extends Azimuth {

    public Orthographic(LatLonPoint center, float scale, int width, int height) {
        super(center, scale, width, height);
    }

    protected double k(double cosC) {
        return 1;
    }

    protected double c(double rho) {
        return Math.asin(Math.min(1, rho));
    }

    public boolean isPlotable(float lat, float lon) {
        return cosC(Math.toRadians(lat), Math.toRadians(lon)) >= 0;
    }
}
