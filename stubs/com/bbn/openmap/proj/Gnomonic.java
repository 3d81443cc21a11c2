// Stands in for OpenMap's com.bbn.openmap.proj.Gnomonic (OpenMap is not served by a registry): the
// projection from the earth's center, great circles as straight lines; less than 90 degrees from the
// center is plotable.
package com.bbn.openmap.proj;

import com.bbn.openmap.LatLonPoint;

public class Gnomonic extends Azimuth {

    public Gnomonic(LatLonPoint center, float scale, int width, int height) {
        super(center, scale, width, height);
    }

    protected double k(double cosC) {
        return 1 / Math.max(cosC, 1e-6);
    }

    protected double c(double rho) {
        return Math.atan(rho);
    }

    public boolean isPlotable(float lat, float lon) {
        return cosC(Math.toRadians(lat), Math.toRadians(lon)) > 0;
    }
}
