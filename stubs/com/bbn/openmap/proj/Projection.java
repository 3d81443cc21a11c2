// Stands in for OpenMap's com.bbn.openmap.proj.Projection (OpenMap is not served by a registry):
// the view of the map, from lat/lon (degrees, or radians where isRadian says so) to pixels and back.
package com.bbn.openmap.proj;

import java.awt.Point;

import com.bbn.openmap.LatLonPoint;

public interface Projection {

    Point forward(LatLonPoint llp);

    Point forward(LatLonPoint llp, Point pt);

    Point forward(float lat, float lon);

    Point forward(float lat, float lon, Point pt);

    Point forward(float lat, float lon, Point pt, boolean isRadian);

    LatLonPoint inverse(Point point);

    LatLonPoint inverse(Point point, LatLonPoint llpt);

    LatLonPoint inverse(int x, int y);

    LatLonPoint inverse(int x, int y, LatLonPoint llpt);

    boolean isPlotable(float lat, float lon);

    LatLonPoint getUpperLeft();

    LatLonPoint getLowerRight();

    LatLonPoint getCenter();

    float getScale();

    float getMaxScale();

    int getWidth();

    int getHeight();

    String getName();

    Projection makeClone();

    /** A text that differs when the projection shows another view (kind, center, scale, size). */
    String getProjectionID();
}
