/*
 * Static helpers for quadtree cells given in WGS 1984 coordinates. One helper matches points on
 * each cell's edges to nearby flow link points, another logs the matched indices per cell, and two
 * others compute each cell's bounding box and then its clipped pixel extent on a map.
 * createQuadtreeCellPixelExtents reads the corner arrays that
 * createQuadtreeCellCornerLatLongCoordinates fills, so the corner step must run first for the same
 * cells. Within one call, every flow link lookup shares a single point searcher and one pair of
 * result arrays.
 */
package nl.ixvodex.fews.util;

import java.awt.Point;
import java.util.Arrays;

import nl.ixvodex.libx.openmap.ProjectionAccelerator;
import nl.ixvodex.libx.openmap.QuadtreeCellPixelExtent;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.ScatteredPointSearcher;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QuadtreeGeometryUtils {
    private static final Logger log = LogManager.getLogger();

    /**
     * The private constructor blocks instantiation; every member is static and the class keeps no
     * state apart from the logger.
     */
    private QuadtreeGeometryUtils() {
    }

    /**
     * Finds for each quadtree cell the flow links at eight points on the cell edges.
     * A point gets -1 when no flow link is found, unless a flow link was found in the middle of that edge.
     *
     * @param geometry an existing quadtree geometry
     * @param flowLinks the flow link locations
     * @param topLeftLinks receives the flow link index at the top left of each quadtree cell
     * @param topRightLinks receives the flow link index at the top right of each quadtree cell
     * @param rightTopLinks receives the flow link index at the right top of each quadtree cell
     * @param rightBottomLinks receives the flow link index at the right bottom of each quadtree cell
     * @param bottomRightLinks receives the flow link index at the bottom right of each quadtree cell
     * @param bottomLeftLinks receives the flow link index at the bottom left of each quadtree cell
     * @param leftBottomLinks receives the flow link index at the left bottom of each quadtree cell
     * @param leftTopLinks receives the flow link index at the left top of each quadtree cell
     */
    public static void readQuadTreeFlowCellLinks(Geometry geometry,
            Geometry flowLinks,
            int[] topLeftLinks,
            int[] topRightLinks,
            int[] rightTopLinks,
            int[] rightBottomLinks,
            int[] bottomRightLinks,
            int[] bottomLeftLinks,
            int[] leftBottomLinks,
            int[] leftTopLinks) {
        // Each of the eight output arrays must have exactly one slot per cell. Both geometries
        // must be in WGS 1984, so that the degree offsets added to cell positions and the flow
        // link points use the same datum.
        Arguments.require.notNull(geometry)
                .notNullAndLengthOf(geometry.size(), topLeftLinks)
                .notNullAndLengthOf(geometry.size(), topRightLinks)
                .notNullAndLengthOf(geometry.size(), rightTopLinks)
                .notNullAndLengthOf(geometry.size(), rightBottomLinks)
                .notNullAndLengthOf(geometry.size(), bottomRightLinks)
                .notNullAndLengthOf(geometry.size(), bottomLeftLinks)
                .notNullAndLengthOf(geometry.size(), leftBottomLinks)
                .notNullAndLengthOf(geometry.size(), leftTopLinks)
                .equals(GeoDatum.WGS_1984, geometry.getGeoDatum())
                .equals(GeoDatum.WGS_1984, flowLinks.getGeoDatum());

        // The search structure is built once over all flow link points and reused for every query
        // in the cell loop.
        ScatteredPointSearcher pointSearcher = new ScatteredPointSearcher(flowLinks, flowLinks.getGeoDatum());
        // A single four-point editable polygon is handed to getPolygon for every cell rather than
        // a new one per cell.
        EditableGeoMultiPoint geoPoly = new EditableGeoMultiPoint(4);
        // These one-element arrays act as out-parameters of findClosestPoints; findFlowLink reads
        // index[0] only after a query reports a hit.
        int[] index = {-1};
        double[] distance = {0};
        int cellCount = geometry.size();
        for (int iCell = 0; iCell < cellCount; iCell++) {
            // Thread interruption is checked at cells 0, 100, 200 and so on, so a long run can be
            // cancelled without a check on every cell.
            if (iCell % 100 == 0) ThreadUtils.checkInterrupted();
            double x = geometry.getX(iCell);
            double y = geometry.getY(iCell);
            GeoMultiPoint polygon = geometry.getPolygon(iCell, geoPoly);
            // Width is measured in meters along the minimum-latitude edge, from minimum to maximum
            // longitude; height is measured along the minimum-longitude edge.
            double widthMeters = GeoPointUtils.distanceMeters(polygon.getMinY(), polygon.getMinX(),
                    polygon.getMinY(), polygon.getMaxX());
            double heightMeters = GeoPointUtils.distanceMeters(polygon.getMinY(), polygon.getMinX(),
                    polygon.getMaxY(), polygon.getMinX());
            // Probe points are offset from (x, y) by half or a quarter of these degree spans. With
            // (x, y) at the cell centre, they land on the edge midpoints and quarter points.
            double widthDegrees = polygon.getMaxX() - polygon.getMinX();
            double heightDegrees = polygon.getMaxY() - polygon.getMinY();
            // The search radius is a tenth of the cell width in meters: a cell 200 m wide searches
            // within 20.
            double tolerance = widthMeters / 10;
            // The four edge midpoints are searched first with id -1, so each yields the nearest
            // link index or -1.
            int topLinkID = findFlowLink(-1, pointSearcher, index, distance,
                    x, y + 0.5d * heightDegrees, tolerance);
            int rightLinkID = findFlowLink(-1, pointSearcher, index, distance,
                    x + 0.5d * widthDegrees, y, tolerance);
            int bottomLinkID = findFlowLink(-1, pointSearcher, index, distance,
                    x, y - 0.5d * heightDegrees, tolerance);
            int leftLinkID = findFlowLink(-1, pointSearcher, index, distance,
                    x - 0.5d * widthDegrees, y, tolerance);
            // A quarter point inherits its edge's midpoint link whenever one was found, and then
            // no search is made. For example, topLinkID 7 gives both top entries 7; topLinkID -1
            // makes each top quarter point search on its own and possibly return -1.
            topLeftLinks[iCell] = findFlowLink(topLinkID, pointSearcher, index, distance,
                    x - 0.25d * widthDegrees, y + 0.5d * heightDegrees, tolerance);
            topRightLinks[iCell] = findFlowLink(topLinkID, pointSearcher, index, distance,
                    x + 0.25d * widthDegrees, y + 0.5d * heightDegrees, tolerance);
            rightTopLinks[iCell] = findFlowLink(rightLinkID, pointSearcher, index, distance,
                    x + 0.5d * widthDegrees, y + 0.25d * heightDegrees, tolerance);
            rightBottomLinks[iCell] = findFlowLink(rightLinkID, pointSearcher, index, distance,
                    x + 0.5d * widthDegrees, y - 0.25d * heightDegrees, tolerance);
            bottomRightLinks[iCell] = findFlowLink(bottomLinkID, pointSearcher, index, distance,
                    x + 0.25d * widthDegrees, y - 0.5d * heightDegrees, tolerance);
            bottomLeftLinks[iCell] = findFlowLink(bottomLinkID, pointSearcher, index, distance,
                    x - 0.25d * widthDegrees, y - 0.5d * heightDegrees, tolerance);
            leftBottomLinks[iCell] = findFlowLink(leftLinkID, pointSearcher, index, distance,
                    x - 0.5d * widthDegrees, y - 0.25d * heightDegrees, tolerance);
            leftTopLinks[iCell] = findFlowLink(leftLinkID, pointSearcher, index, distance,
                    x - 0.5d * widthDegrees, y + 0.25d * heightDegrees, tolerance);
        }
    }

    /**
     * Returns id unchanged unless it is -1. Otherwise it asks the searcher for at most one point
     * within tolerance of (x, y) and returns that point's index, or -1 when there is none.
     */
    private static int findFlowLink(int id, ScatteredPointSearcher pointSearcher, int[] index, double[] distance,
            double x, double y, double tolerance) {
        if (id != -1) {
            return id;
        }
        int numPoints = pointSearcher.findClosestPoints(x, y, 0, 1, 1, 0, tolerance, 1, null, -1, index, distance, false);
        // With no hit, index[0] may still hold the result of an earlier query, so it must not be
        // returned.
        if (numPoints == 0) {
            return -1;
        }
        return index[0];
    }

    /**
     * Writes one debug line per cell listing that cell's entry from every outer array. For
     * example, arrays {3, -1} and {5, 8} yield "quadtreeCellIndex=0 flowlinkIndices=[3, 5]" and
     * "quadtreeCellIndex=1 flowlinkIndices=[-1, 8]". The cell count comes from the first array, so
     * the outer array must be non-empty.
     */
    public static void logDebugMessageWithQuadtreeFlowlinkIndices(int[][] quadtreeFlowlinkIndices) {
        StringBuilder debugMessage = new StringBuilder(100);
        // This array is reused for every cell; append turns the list view into text at once, so
        // later overwrites do not change earlier lines.
        Integer[] flowlinkIndices = new Integer[quadtreeFlowlinkIndices.length];
        for (int quadtreeCellIndex = 0; quadtreeCellIndex < quadtreeFlowlinkIndices[0].length; quadtreeCellIndex++) {
            for (int flowlinkIndex = 0; flowlinkIndex < quadtreeFlowlinkIndices.length; flowlinkIndex++) {
                flowlinkIndices[flowlinkIndex] = quadtreeFlowlinkIndices[flowlinkIndex][quadtreeCellIndex];
            }
            debugMessage.append("quadtreeCellIndex=").append(quadtreeCellIndex)
                    .append(" flowlinkIndices=").append(Arrays.asList(flowlinkIndices)).append('\n');
        }
        log.debug(debugMessage.toString());
    }

    /**
     * For each cell, stores the polygon's minimum and maximum Y as latitudes and its minimum and
     * maximum X as longitudes. Every output array needs at least geometry.size() entries.
     */
    public static void createQuadtreeCellCornerLatLongCoordinates(Geometry geometry,
            EditableGeoMultiPoint geoPoly, double[] cellMinLat, double[] cellMinLon, double[] cellMaxLat,
            double[] cellMaxLon) {
        for (int quadtreeCellIndex = 0; quadtreeCellIndex < geometry.size(); quadtreeCellIndex++) {
            GeoMultiPoint polygon = geometry.getPolygon(quadtreeCellIndex, geoPoly);
            cellMinLat[quadtreeCellIndex] = polygon.getMinY();
            cellMinLon[quadtreeCellIndex] = polygon.getMinX();
            cellMaxLat[quadtreeCellIndex] = polygon.getMaxY();
            cellMaxLon[quadtreeCellIndex] = polygon.getMaxX();
        }
    }

    /**
     * Projects each cell's minimum-latitude/minimum-longitude corner to give xMin and yMax, and
     * its maximum corner to give xMax and yMin. The loop length comes from the output array.
     */
    public static void createQuadtreeCellPixelExtents(double[] cellMinLat, double[] cellMinLon,
            double[] cellMaxLat, double[] cellMaxLon, int mapWidth, int mapHeight,
            ProjectionAccelerator projectionAccelerator, QuadtreeCellPixelExtent[] quadtreeCellPixelExtents) {
        Point point = new Point();
        for (int quadtreeCellIndex = 0; quadtreeCellIndex < quadtreeCellPixelExtents.length; quadtreeCellIndex++) {
            int xMin, yMax;
            // A NaN coordinate, or a projected value outside [0, mapWidth) or [0, mapHeight),
            // becomes Integer.MIN_VALUE for that axis alone. With mapWidth 800 and a projected x
            // of 812, xMin becomes MIN_VALUE while yMax keeps its pixel row.
            if (Double.isNaN(cellMinLat[quadtreeCellIndex]) || Double.isNaN(cellMinLon[quadtreeCellIndex])) {
                xMin = Integer.MIN_VALUE;
                yMax = Integer.MIN_VALUE;
            } else {
                projectionAccelerator.forward(cellMinLat[quadtreeCellIndex], cellMinLon[quadtreeCellIndex], point);
                xMin = point.x;
                yMax = point.y;
                if (xMin < 0 || xMin >= mapWidth) xMin = Integer.MIN_VALUE;
                if (yMax < 0 || yMax >= mapHeight) yMax = Integer.MIN_VALUE;
            }
            int xMax, yMin;
            if (Double.isNaN(cellMaxLat[quadtreeCellIndex]) || Double.isNaN(cellMaxLon[quadtreeCellIndex])) {
                xMax = Integer.MIN_VALUE;
                yMin = Integer.MIN_VALUE;
            } else {
                projectionAccelerator.forward(cellMaxLat[quadtreeCellIndex], cellMaxLon[quadtreeCellIndex], point);
                xMax = point.x;
                yMin = point.y;
                if (xMax < 0 || xMax >= mapWidth) xMax = Integer.MIN_VALUE;
                if (yMin < 0 || yMin >= mapHeight) yMin = Integer.MIN_VALUE;
            }

            // The four values, sentinels included, are passed to the factory together with
            // mapWidth.
            quadtreeCellPixelExtents[quadtreeCellIndex] = QuadtreeCellPixelExtent.createQuadtreeCellPixelExtentNoOverlap(
                    xMin, xMax, yMin, yMax, mapWidth);
        }
    }

}
