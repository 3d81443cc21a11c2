// Stands in for OpenMap's com.bbn.openmap.proj.Azimuth (OpenMap is not served by a registry): the
// azimuthal projections around the center; subclasses give the radial distance function.
package com.bbn.openmap.proj;

import java.awt.Point;

import com.bbn.openmap.LatLonPoint;

public abstract class Azimuth extends Proj {

    protected Azimuth(LatLonPoint center, float scale, int width, int height) {
        super(center, scale, width, height);
    }

    /** Cosine of the angular distance c from the center. */
    protected double cosC(double phi, double lambda) {
        return Math.sin(ctrLat) * Math.sin(phi) + Math.cos(ctrLat) * Math.cos(phi) * Math.cos(deltaLon(lambda));
    }

    /** Radial factor k for a point at cos c (x = R k cos phi sin dlambda, ...). */
    protected abstract double k(double cosC);

    /** Angular distance c for a radius rho in units of the planet radius. */
    protected abstract double c(double rho);

    protected Point forwardRadians(double phi, double lambda, Point pt) {
        double dl = deltaLon(lambda);
        double k = k(cosC(phi, lambda));
        double x = planetPixelRadius * k * Math.cos(phi) * Math.sin(dl);
        double y = planetPixelRadius * k * (Math.cos(ctrLat) * Math.sin(phi) - Math.sin(ctrLat) * Math.cos(phi) * Math.cos(dl));
        pt.x = (int) Math.round(width / 2.0 + x);
        pt.y = (int) Math.round(height / 2.0 - y);
        return pt;
    }

    protected LatLonPoint inverseXY(double px, double py, LatLonPoint llp) {
        double x = px - width / 2.0;
        double y = height / 2.0 - py;
        double rho = Math.sqrt(x * x + y * y);
        if (rho == 0) {
            llp.setLatLon((float) Math.toDegrees(ctrLat), (float) Math.toDegrees(ctrLon));
            return llp;
        }
        double c = c(rho / planetPixelRadius);
        double sinC = Math.sin(c);
        double cosC = Math.cos(c);
        double phi = Math.asin(cosC * Math.sin(ctrLat) + y * sinC * Math.cos(ctrLat) / rho);
        double lambda = ctrLon + Math.atan2(x * sinC, rho * Math.cos(ctrLat) * cosC - y * Math.sin(ctrLat) * sinC);
        llp.setLatLon((float) Math.toDegrees(phi), (float) Math.toDegrees(lambda));
        return llp;
    }
}
