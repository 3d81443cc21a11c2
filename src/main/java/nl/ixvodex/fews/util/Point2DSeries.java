package nl.ixvodex.fews.util;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered series of x, y points, e.g. the reference points or the outline of a colored area of
 * a scatter plot.
 */
public class Point2DSeries {
    private final List<Point2D> points = new ArrayList<Point2D>();

    public void addPoint(Point2D point) {
        if (point == null) throw new IllegalArgumentException("point == null");
        points.add(point);
    }

    public Point2D getPoint(int index) {
        return points.get(index);
    }

    public int size() {
        return points.size();
    }

    @Override
    public String toString() {
        return points.toString();
    }
}
