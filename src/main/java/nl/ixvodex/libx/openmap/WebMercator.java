package nl.ixvodex.libx.openmap;

import java.awt.Point;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.proj.Proj;

/**
 * The spherical Mercator projection of web tile servers (EPSG:3857): the square world between
 * about 85.05 degrees north and south, so tiles of those servers line up with the map.
 */
public class WebMercator extends Proj {

    /** atan(sinh(pi)), where the Mercator square ends */
    private static final double MAX_LAT = Math.atan(Math.sinh(Math.PI));

    private double ctrY;

    public WebMercator(LatLonPoint center, double scale, int width, int height) {
        super(center, (float) scale, width, height);
    }

    @Override
    protected void computeParameters() {
        super.computeParameters();
        ctrY = y(ctrLat);
    }

    private static double y(double phi) {
        phi = Math.max(-MAX_LAT, Math.min(MAX_LAT, phi));
        return Math.log(Math.tan(Math.PI / 4 + phi / 2));
    }

    @Override
    protected Point forwardRadians(double phi, double lambda, Point pt) {
        pt.x = (int) Math.round(width / 2.0 + planetPixelRadius * deltaLon(lambda));
        pt.y = (int) Math.round(height / 2.0 - planetPixelRadius * (y(phi) - ctrY));
        return pt;
    }

    @Override
    protected LatLonPoint inverseXY(double x, double y, LatLonPoint llp) {
        double lambda = ctrLon + (x - width / 2.0) / planetPixelRadius;
        double phi = 2 * Math.atan(Math.exp(ctrY - (y - height / 2.0) / planetPixelRadius)) - Math.PI / 2;
        llp.setLatLon((float) Math.toDegrees(phi), (float) Math.toDegrees(lambda));
        return llp;
    }

    @Override
    public boolean isPlotable(float lat, float lon) {
        return Math.abs(Math.toRadians(lat)) <= MAX_LAT;
    }

    @Override
    public String getName() {
        return "WebMercator";
    }
}
