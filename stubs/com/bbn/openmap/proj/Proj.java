// Stands in for OpenMap's com.bbn.openmap.proj.Proj (OpenMap is not served by a registry): the
// state every projection shares (center, scale 1:scale, size in pixels, background color) and the
// planet's size in pixels at that scale; subclasses do the plain forward/inverse geometry.
package com.bbn.openmap.proj;

import java.awt.Color;
import java.awt.Point;

import com.bbn.openmap.LatLonPoint;

public abstract class Proj implements Projection, Cloneable, java.io.Serializable {

    /** Mean equatorial radius of the earth in meters. */
    public static final float PLANET_RADIUS = 6378137.0f;
    /** Screen pixels per meter (about 83 pixels per inch). */
    public static final float PIXELS_PER_METER = 3272f;

    protected float ctrLat;   // radians
    protected float ctrLon;   // radians
    protected float scale;
    protected int width;
    protected int height;
    protected float minscale = 1f;
    protected float maxscale;
    protected float planetPixelRadius;
    protected float planetPixelCircumference;
    protected Color backgroundColor = Color.WHITE;

    protected Proj(LatLonPoint center, float scale, int width, int height) {
        this.ctrLat = center.getRadLat();
        this.ctrLon = center.getRadLon();
        this.width = width;
        this.height = height;
        this.scale = scale;
        computeParameters();
    }

    /** Derives the scale limits and the planet's pixel size; subclasses add their own. */
    protected void computeParameters() {
        maxscale = width > 0 ? (float) (2 * Math.PI * PLANET_RADIUS * PIXELS_PER_METER / width) : Float.MAX_VALUE;
        if (scale < minscale) scale = minscale;
        else if (scale > maxscale) scale = maxscale;
        planetPixelRadius = PLANET_RADIUS * PIXELS_PER_METER / scale;
        planetPixelCircumference = (float) (2 * Math.PI * planetPixelRadius);
    }

    public void setCenter(LatLonPoint center) {
        setCenter(center.getLatitude(), center.getLongitude());
    }

    public void setCenter(float lat, float lon) {
        ctrLat = (float) Math.toRadians(LatLonPoint.normalizeLatitude(lat));
        ctrLon = (float) Math.toRadians(LatLonPoint.wrapLongitude(lon));
        computeParameters();
    }

    public LatLonPoint getCenter() {
        return new LatLonPoint((float) Math.toDegrees(ctrLat), (float) Math.toDegrees(ctrLon));
    }

    public void setScale(float scale) {
        this.scale = scale;
        computeParameters();
    }

    public float getScale() {
        return scale;
    }

    public float getMaxScale() {
        return maxscale;
    }

    public void setWidth(int width) {
        this.width = width;
        computeParameters();
    }

    public void setHeight(int height) {
        this.height = height;
        computeParameters();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getPlanetPixelCircumference() {
        return planetPixelCircumference;
    }

    public void setBackgroundColor(Color color) {
        this.backgroundColor = color;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    /** Pixel position of (phi, lambda) in radians into pt. */
    protected abstract Point forwardRadians(double phi, double lambda, Point pt);

    /** Lat/lon of pixel (x, y) into llp. */
    protected abstract LatLonPoint inverseXY(double x, double y, LatLonPoint llp);

    public Point forward(LatLonPoint llp) {
        return forward(llp.getLatitude(), llp.getLongitude(), new Point(), false);
    }

    public Point forward(LatLonPoint llp, Point pt) {
        return forward(llp.getLatitude(), llp.getLongitude(), pt, false);
    }

    public Point forward(float lat, float lon) {
        return forward(lat, lon, new Point(), false);
    }

    public Point forward(float lat, float lon, Point pt) {
        return forward(lat, lon, pt, false);
    }

    public Point forward(float lat, float lon, Point pt, boolean isRadian) {
        double phi = isRadian ? lat : Math.toRadians(lat);
        double lambda = isRadian ? lon : Math.toRadians(lon);
        return forwardRadians(phi, lambda, pt == null ? new Point() : pt);
    }

    public LatLonPoint inverse(Point point) {
        return inverseXY(point.x, point.y, new LatLonPoint());
    }

    public LatLonPoint inverse(Point point, LatLonPoint llpt) {
        return inverseXY(point.x, point.y, llpt == null ? new LatLonPoint() : llpt);
    }

    public LatLonPoint inverse(int x, int y) {
        return inverseXY(x, y, new LatLonPoint());
    }

    public LatLonPoint inverse(int x, int y, LatLonPoint llpt) {
        return inverseXY(x, y, llpt == null ? new LatLonPoint() : llpt);
    }

    public boolean isPlotable(float lat, float lon) {
        return true;
    }

    public LatLonPoint getUpperLeft() {
        return inverse(0, 0);
    }

    public LatLonPoint getLowerRight() {
        return inverse(width, height);
    }

    /** lambda - ctrLon wrapped to [-pi, pi). */
    protected double deltaLon(double lambda) {
        double d = lambda - ctrLon;
        while (d < -Math.PI) d += 2 * Math.PI;
        while (d >= Math.PI) d -= 2 * Math.PI;
        return d;
    }

    public Projection makeClone() {
        try {
            return (Projection) clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public String toString() {
        return getName() + "[center=" + getCenter() + ",scale=" + scale + ",width=" + width + ",height=" + height + "]";
    }

    public String getProjectionID() {
        return getName() + ":" + ctrLat + ":" + ctrLon + ":" + scale + ":" + width + ":" + height;
    }
}
