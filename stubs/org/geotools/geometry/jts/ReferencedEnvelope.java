// Stand-in for GeoTools (not served by a registry): a 2D extent with its coordinate reference system.
package org.geotools.geometry.jts;

import org.opengis.geometry.BoundingBox;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class ReferencedEnvelope implements BoundingBox {
    private final double minX;
    private final double maxX;
    private final double minY;
    private final double maxY;
    private final CoordinateReferenceSystem crs;

    /** The corners in any order: x1 and x2 are the x bounds, y1 and y2 the y bounds. */
    public ReferencedEnvelope(double x1, double x2, double y1, double y2, CoordinateReferenceSystem crs) {
        this.minX = Math.min(x1, x2);
        this.maxX = Math.max(x1, x2);
        this.minY = Math.min(y1, y2);
        this.maxY = Math.max(y1, y2);
        this.crs = crs;
    }

    public double getMinX() {
        return minX;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }

    public double getWidth() {
        return maxX - minX;
    }

    public double getHeight() {
        return maxY - minY;
    }

    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return crs;
    }

    public String toString() {
        return "ReferencedEnvelope[" + minX + " : " + maxX + ", " + minY + " : " + maxY + ']';
    }
}
