package nl.ixvodex.libx.openmap;

import com.bbn.openmap.LatLonPoint;
import com.bbn.openmap.proj.Cylindrical;

import java.awt.Point;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPointUtils;

/**
 * Speeds up cylindrical projection by cutting the screen into 32-pixel bands, caching each band's
 * boundary latitude and interpolating linearly inside a band. The last point converted is also
 * remembered so repeated nearby calls skip the work.
 */
public class CylindricalProjectionAccelerator implements ProjectionAccelerator {

    // planet rendering parameters
    private final Cylindrical projection;
    private double[] lats = Clasz.doubles.emptyArray(); // rows + 1
    private int rows = -1;
    // lon/lat fields, updated when planet changes

    private double maxLat = Double.NaN;
    private double minLat = Double.NaN;
    private double minLon = Double.NaN;
    private double maxLon = Double.NaN;
    private double visibleMaxLat = Double.NaN;
    private double visibleMinLat = Double.NaN;
    private double visibleMinLon = Double.NaN;
    private double visibleMaxLon = Double.NaN;
    // pixel<->lon/lat caching fields

    private double lastLat = Double.NaN;
    private double lastLon = Double.NaN;
    private int lastX = 0;
    private int lastY = 0;
    private double lastPixelHeight = Double.NaN;
    private double lastYTolerance = Double.NaN;
    private boolean lastVisible = false;
    // caching fields

    private int lastBinarySearchResult = -1;
    private final Point tempPoint = new Point();
    // state fields

    private boolean dirty = true;
    private static final int ROW_HEIGHT = 32;
    // members to facilitate the coordinate calculations

    private double pixelWidth = Double.NaN;
    private double xTolerance = Double.NaN;
    private double ctrLon = 0;
    private double scaledRadius = 0;
    private int projectionHeight = 0;
    private int projectionWidth = 0;
    private int centerX = 0;

    public CylindricalProjectionAccelerator(Cylindrical projection) {
        this.projection = projection;
    }

    private void computeParameters() {
        // Repeats until a pass ends with dirty still false, because a markDirty during
        // calculateRowLats needs another pass.
        do {
            dirty = false;
            projectionHeight = projection.getHeight();
            projectionWidth = projection.getWidth();
            centerX = projectionWidth / 2;
            // Height 100 gives 3 rows, 4 after rounding up, 6 after padding, so lats holds 7
            // entries.
            rows = projectionHeight / ROW_HEIGHT;
            if (projectionHeight % ROW_HEIGHT != 0) { rows++; }
            rows += 2; // round up and pad
            // screen parameters
            ctrLon = projection.getCenter().getLongitude();
            // Pixels per degree of longitude.
            scaledRadius = projection.getPlanetPixelRadius() / Math.toDegrees(projection.getScale());
            lastPixelHeight = Double.NaN;
            lastYTolerance = Double.NaN;
            lastLon = Double.NaN;
            lastLat = Double.NaN;
            // Degrees of longitude across the width, e.g. width 800 on a 1600-pixel planet
            // circumference gives 180.
            double lammbdaSpan = 360 * projectionWidth / (projection.getPlanetPixelCircumference() / projection.getScale());
            // planet parameters
            calculateRowLats();
            LatLonPoint ul = projection.getUpperLeft();
            visibleMaxLat = ul.getLatitude();
            visibleMinLon = ul.getLongitude();
            visibleMinLat = projection.getLowerRight().getLatitude();
            visibleMaxLon = visibleMinLon + lammbdaSpan;
            minLat = lats[0];
            maxLat = lats[lats.length - 1];
            // Longitude bounds are widened by one visible span on each side, and latitude bounds
            // come from the padded band table, which reaches past the screen.
            minLon = visibleMinLon - lammbdaSpan;
            maxLon = visibleMaxLon + lammbdaSpan;
            pixelWidth = lammbdaSpan / projectionWidth;
            xTolerance = pixelWidth / 10;
        } while (dirty); // by calling calculateRowLats(), we may have caused the dirty flag to be set
    }

    // quite expensive, so caching lat intervals is imperative
    private void calculateRowLats() {
        int rowsp = rows;
        int phgpt = projectionHeight;
        Cylindrical projection = this.projection;
        int rowhgt = ROW_HEIGHT;
        // planet parameters
        if (lats.length != rowsp + 1) { lats = new double[rowsp + 1]; }
        double[] rowLats = lats;
        LatLonPoint llp = new LatLonPoint();
        for (int i = 0; i <= rowsp; i++) { // include row at [rows] to provide spanheight of last row
            // Boundary i sits at y = height + 32 - 32*i, so i = 0 is one band below the bottom
            // edge and i = rows lies above the top.
            llp = projection.inverse(0, phgpt + rowhgt - i * rowhgt, llp);
            double latitude = llp.getLatitude();
            assert -90.1 <= latitude && latitude <= 90.1;
            rowLats[i] = latitude;
        }
    }

    public final boolean forward(double lat, double lon, Point xy) {
        if (dirty) { computeParameters(); }
        // Tolerances are a tenth of a pixel. The NaN values set after recomputing make both tests
        // false, so the first call always converts.
        boolean lonLike = lastLon - xTolerance < lon && lon < lastLon + xTolerance;
        boolean latLike = lastLat - lastYTolerance < lat && lat < lastLat + lastYTolerance;
        // Both coordinates within tolerance return the cached pixel and visibility unchanged.
        if (lonLike && latLike) { // this is very fast
            xy.x = lastX;
            xy.y = lastY;
            return lastVisible;
        }
        int x;
        if (lonLike) {
            x = lastX;
        } else {
            x = computeX(lon);
            lastLon = lon;
            lastX = x;
        }
        int y;
        if (latLike) {
            y = lastY;
        } else {
            y = interpolateY(lat);
            lastLat = lat;
            lastY = y;
        }
        xy.x = x;
        xy.y = y;
        lastVisible = isVisible(x, y);
        return lastVisible;
    }

    public LatLonPoint inverse(int x, int y, LatLonPoint llp) {
        if (dirty) { computeParameters(); }
        // Only exact pixel matches reuse the cache. The last* fields are shared with forward.
        boolean sameX = x == lastX && !Double.isNaN(lastLon);
        boolean sameY = y == lastY && !Double.isNaN(lastLat);
        if (sameX && sameY) {   // this is very fast
            llp.setLatLon(lastLat, lastLon);
            return llp;
        }
        double lon = sameX ? lastLon : computeLon(x);
        double lat = sameY ? lastLat : interpolateLat(y);
        lastLat = lat;
        lastLon = lon;
        lastX = x;
        lastY = y;
        lastVisible = isVisible(x, y);
        llp.setLatLon(lat, lon);
        return llp;
    }

    private int computeX(double lon) {
        // Wraps the input, then wraps the offset from the centre, so points across the date line
        // land on the near side.
        double shiftedLon = wrapLongitude(lon);
        return centerX + MathUtils.round(scaledRadius * wrapLongitude(shiftedLon - ctrLon));
    }

    /**
     * Values in [-180, 180] pass through; e.g. 190 becomes -170 and -190 becomes 170.
     */
    private static double wrapLongitude(double lon) {
        if (-180 <= lon && lon <= 180) { return lon; }
        double half = (lon + 180) % 360;
        return half + (half < 0 ? 180 : -180);
    }

    private double computeLon(int x) {
        // The result is not wrapped and may fall outside [-180, 180].
        return (x - centerX) / scaledRadius + ctrLon;
    }

    private int interpolateY(double lat) { // replaces expensive OM lat to y calculation
        // The previous result is passed as a search hint, since consecutive calls usually hit the
        // same band.
        int binarySearchResult = DoubleArrayUtils.binarySearch(lats, 0, lats.length, lat, lastBinarySearchResult);
        lastBinarySearchResult = binarySearchResult;
        // A negative result is read as -(insertion point) - 1, giving the band whose lower
        // boundary lies below lat.
        int row = binarySearchResult < 0 ? -(binarySearchResult + 1) - 1 : binarySearchResult;
        // Clamping keeps lats[row + 1] valid. Latitudes beyond the table are extrapolated from the
        // edge band.
        if (row < 0) { row = 0; }
        if (row >= rows) { row = rows - 1; }
        double rowLatHi = lats[row];
        double rowLatLo = lats[row + 1];
        double rowHeight = rowLatLo - rowLatHi;
        lastPixelHeight = rowHeight / ROW_HEIGHT;
        lastYTolerance = lastPixelHeight / 10;
        // Band bottom pixel minus the fraction of the band climbed, e.g. height 100, row 1,
        // halfway gives 100 - 16 = 84.
        return MathUtils.round(projectionHeight + ROW_HEIGHT - row * ROW_HEIGHT
                - (lat - rowLatHi) / rowHeight * ROW_HEIGHT);
    }

    private double interpolateLat(int y) { // replaces expensive OM y to lat calculation
        // Pixels upward from one band below the bottom edge; y = 84 at height 100 gives 48, i.e.
        // row 1, half-way.
        int yOrd = projectionHeight + ROW_HEIGHT - y;
        int row = yOrd / ROW_HEIGHT;
        if (row < 0) { row = 0; }
        if (row >= rows) { row = rows - 1; }
        if (row > lats.length - 2) { row = lats.length - 2; }
        double rowLatHi = lats[row];
        double rowLatLo = lats[row + 1];
        double rowHeight = rowLatLo - rowLatHi;
        lastPixelHeight = rowHeight / ROW_HEIGHT;
        lastYTolerance = lastPixelHeight / 10;
        return rowLatHi + (yOrd - (ROW_HEIGHT * row)) / (double) ROW_HEIGHT * rowHeight;
    }

    /**
     * Pixel coordinate based check.
     *
     * @param x the pixel's x-coordinate
     * @param y the pixel's y-coordinate
     * @return <code>true</code> if the pixel is visible
     */
    public boolean isVisible(int x, int y) {
        // Uses the size from the last parameter computation without checking dirty.
        return 0 <= x && x < projectionWidth && 0 <= y && y < projectionHeight;
    }

    /**
     * Checks the shape against the visible lon/lat extent. When more than 180 degrees of longitude are visible, the full longitude
     * range is used.
     *
     * @param shape the shape on the projection
     * @return <code>true</code> when a shape is probably visible.
     */
    public final boolean isShapeProbablyVisible(GeoMultiPoint shape) {
        if (dirty) { computeParameters(); }
        // With more than 180 degrees visible, the full longitude range is tested.
        if (visibleMaxLon - visibleMinLon > 180) {
            return shape.isVisible(-180, 180, visibleMinLat, visibleMaxLat);
        }
        return shape.isVisible(visibleMinLon, visibleMaxLon, visibleMinLat, visibleMaxLat);
    }

    /**
     * {@inheritDoc}
     */
    public final boolean isAnyShapeProbablyVisible(GeoMultiPoints shapes) {
        if (dirty) { computeParameters(); }
        if (visibleMaxLon - visibleMinLon > 180) {
            return shapes.isVisible(-180, 180, visibleMinLat, visibleMaxLat);
        }
        return shapes.isVisible(visibleMinLon, visibleMaxLon, visibleMinLat, visibleMaxLat);
    }

    public final boolean hasMinSize(GeoMultiPoints shape, int minSize) {
        if (dirty) { computeParameters(); }

        double minX = shape.getMinX();
        double maxX = shape.getMaxX();

        // A shape spanning nearly all longitudes always counts as large enough.
        if (minX <= -179 && 179 <= maxX) { return true; }

        if (maxX > 180) { maxX = maxX - 360; }

        Point p = tempPoint;
        // These forward calls overwrite the cached last point. Screen y grows downward, so the
        // minimum latitude gives the larger y.
        forward(shape.getMinY(), minX, p);

        int xMin = p.x;
        int yMax = p.y;

        forward(shape.getMaxY(), maxX, p);

        int xMax = p.x;
        int yMin = p.y;

        int xRange = xMax - xMin;
        if (xRange > minSize) { return true; }

        // Only check the other dimension if the first dimension is too small
        int yRange = yMin - yMax;
        if (yRange > minSize) { return true; }

        // Combine both if diagonal is great enough
        int diagonalSquared = xRange * xRange + yRange * yRange;
        // Example: minSize 10, ranges 8 and 7 give 113 > 100, so the shape passes.
        return diagonalSquared > minSize * minSize;
    }

    /**
     * Checks the extent against the visible area widened by one visible longitude span on each side.
     *
     * @param minX the minimum x value
     * @param maxX the maximum x value
     * @param minY the minimum y value
     * @param maxY the maximum y value
     * @return <code>true</code> when probably in range
     */
    public final boolean isProbablyVisible(double minX, double maxX, double minY, double maxY) {
        if (dirty) { computeParameters(); }
        if (visibleMaxLon - visibleMinLon > 180) {
            return GeoPointUtils.intersects(minY, maxY, minX, maxX, -180, 180, minLat, maxLat, true);
        }
        return GeoPointUtils.intersects(minY, maxY, minX, maxX, minLon, maxLon, minLat, maxLat, true);
    }

    /**
     * The octant is calculated using the <b>visible</b> min and max lon and lat values.
     *
     * @param y the latitude
     * @param x the longitude
     * @return the octant nr or -1 when within bounds
     */
    public int getOctant(double y, double x) {
        if (dirty) { computeParameters(); }
        assert -180.1 <= x && x <= 180.1;
        // Moves x one turn east when that still lies before visibleMaxLon, e.g. bounds 100..300
        // turn -170 into 190.
        if (x < visibleMinLon && x + 360 < visibleMaxLon) { x += 360; }//translate to right if necessary
        // Octants run counter-clockwise from 1 on the right: 2 upper right, 3 above, 4 upper left,
        // 5 left, 6 lower left, 7 below, 8 lower right.
        if (y < visibleMinLat) { // 6, 7 or 8
            if (x < visibleMinLon) { return 6; }
            if (x > visibleMaxLon) { return 8; }
            return 7;
        }
        else {
            if (y > visibleMaxLat) { // 2, 3, 4
                if (x < visibleMinLon) { return 4; }
                if (x > visibleMaxLon) { return 2; }
                return 3;
            } // -1, 1, 5
            if (x < visibleMinLon) { return 5; }
            if (x > visibleMaxLon) { return 1; }
            return -1;

        }
    }

    /**
     * @return the wrapped projection
     */
    public Cylindrical getProjection() { return projection; }

    /**
     * This method should be called when the projection changes.
     */
    public void markDirty() {
        dirty = true;
    }

    public double getPixelWidth() {
        if (dirty) { computeParameters(); } // on every relevant change, dirty will be signaled
        return pixelWidth;
    }

    public double getVisibleMaxLat() {
        if (dirty) { computeParameters(); } // on every relevant change, dirty will be signaled
        return visibleMaxLat;
    }

    public double getVisibleMaxLon() {
        if (dirty) { computeParameters(); } // on every relevant change, dirty will be signaled
        return visibleMaxLon;
    }

    public double getVisibleMinLon() {
        if (dirty) { computeParameters(); } // on every relevant change, dirty will be signaled
        return visibleMinLon;
    }

    public double getVisibleMinLat() {
        if (dirty) { computeParameters(); } // on every relevant change, dirty will be signaled
        return visibleMinLat;
    }

    /**
     * Always false for this projection.
     */
    public boolean isWholeWorldVisible() { return false; }
}
