/*
 * Links quadtree cells to nearby flow points and turns cell bounding boxes into screen pixel
 * extents. readQuadTreeFlowCellLinks builds one point searcher over the flow points. For each cell
 * it probes the midpoint of every edge, and probes the midpoints of the two edge halves only where
 * the edge midpoint found nothing. It writes each found index, or -1, into eight arrays indexed by
 * cell. createQuadtreeCellCornerLatLongCoordinates fills four per-cell arrays from each cell's
 * bounding box, and createQuadtreeCellPixelExtents projects those pairs to pixels, using
 * Integer.MIN_VALUE for NaN or off-map values.
 */
package nl.ixvodex.fews.util;

import java.awt.Point;
import java.util.Arrays;

import nl.ixvodex.libx.openmap.ProjectionAccelerator;
import nl.ixvodex.libx.openmap.QuadtreeCellPixelExtent;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.ScatteredPointSearcher;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QuadtreeGeometryUtils {

    /**
     * Used only by logDebugMessageWithQuadtreeFlowlinkIndices.
     */
    private static final Logger log = LogManager.getLogger();

    private QuadtreeGeometryUtils() {}


    /**
     * Fills the 8 index arrays, per quadtree cell, with the indices of the flow points at the 8 middle points of the
     * cell edges (two per edge). When a flow point is found at the middle of an edge (north, east, south, west),
     * that index is used for both middle points of that edge.
     */
    public static void readQuadTreeFlowCellLinks( Geometry quadTreeCellPolygons, PointsGeometry flowPointsGeometry,
                                                  int[] polygonMiddleCorner0Indices, int[] polygonMiddleCorner1Indices, int[] polygonMiddleCorner2Indices, int[] polygonMiddleCorner3Indices,
                                                  int[] polygonMiddleCorner4Indices, int[] polygonMiddleCorner5Indices, int[] polygonMiddleCorner6Indices, int[] polygonMiddleCorner7Indices) {
        // Every output array needs one slot per cell. Both geometries must be WGS 1984 so that the
        // degree offsets of the probes and the meter search radius refer to the same coordinates.
        Arguments.require
                .notNull( quadTreeCellPolygons )
                .notNullAndLengthOf( quadTreeCellPolygons.size(), polygonMiddleCorner0Indices )
                .notNullAndLengthOf( quadTreeCellPolygons.size(), polygonMiddleCorner1Indices )
                .notNullAndLengthOf( quadTreeCellPolygons.size(), polygonMiddleCorner2Indices )
                .notNullAndLengthOf( quadTreeCellPolygons.size(), polygonMiddleCorner3Indices )
                .notNullAndLengthOf( quadTreeCellPolygons.size(), polygonMiddleCorner4Indices )
                .notNullAndLengthOf( quadTreeCellPolygons.size(), polygonMiddleCorner5Indices )
                .notNullAndLengthOf( quadTreeCellPolygons.size(), polygonMiddleCorner6Indices )
                .notNullAndLengthOf( quadTreeCellPolygons.size(), polygonMiddleCorner7Indices )
                .equals(GeoDatum.WGS_1984, quadTreeCellPolygons.getGeoDatum() )
                .equals(GeoDatum.WGS_1984, flowPointsGeometry.getGeoDatum() );

        //create point searcher
        ScatteredPointSearcher searcher = new ScatteredPointSearcher( flowPointsGeometry, flowPointsGeometry.getGeoDatum() );
        // Passed to getPolygon for every cell instead of creating a point set per cell.
        EditableGeoMultiPoint polygonPoints = new EditableGeoMultiPoint( 4 );
        // One-element output buffers for findClosestPoints, shared by every probe, so their
        // contents are only meaningful straight after a search.
        final int[] closestIndex = {-1};
        final double[] closestDistance = {0.0};
        //loop over all quadtree cells
        for( int cellIndex = 0, size = quadTreeCellPolygons.size(); cellIndex < size; ++cellIndex ) {
            // The cell's X/Y is taken as its centre, and each probe is offset from it by a half or
            // a quarter of the width or height.
            final double centerX = quadTreeCellPolygons.getX( cellIndex );
            final double centerY = quadTreeCellPolygons.getY( cellIndex );
            GeoMultiPoint geoMultiPoint = quadTreeCellPolygons.getPolygon( cellIndex, polygonPoints );
            // Width in meters is measured along the min-Y edge. Width and height in degrees are
            // used to place the probe points.
            final double widthMeters = GeoPointUtils.distanceMeters(geoMultiPoint.getMinY(), geoMultiPoint.getMinX(),
                                                                geoMultiPoint.getMinY(), geoMultiPoint.getMaxX() );
            // Extents in degrees of the cell's bounding box.
            final double width = geoMultiPoint.getMaxX() - geoMultiPoint.getMinX();
            final double height = geoMultiPoint.getMaxY() - geoMultiPoint.getMinY();
            // For a cell 500 m wide the radius is 50 m, well below the 125 m (a quarter width)
            // between neighbouring probes on one edge.
            final double searchRadius = widthMeters / 10.0;

            //search for the flow points at the middle of each edge of the quadtree cell
            final int northLinkCellIndex = findFlowLink(-1, searcher, closestIndex, closestDistance,  centerX, centerY + height * 0.5, searchRadius);
            final int eastLinkCellIndex =  findFlowLink(-1, searcher, closestIndex, closestDistance,  centerX + width * 0.5, centerY, searchRadius);
            final int southLinkCellIndex = findFlowLink(-1, searcher, closestIndex, closestDistance,  centerX, centerY - height * 0.5, searchRadius);
            final int westLinkCellIndex =  findFlowLink(-1, searcher, closestIndex, closestDistance,  centerX - width * 0.5, centerY, searchRadius);

            //use the edge flow point if found, otherwise search at the middle points of the edge halves
            polygonMiddleCorner0Indices[cellIndex] = findFlowLink( northLinkCellIndex, searcher, closestIndex, closestDistance, centerX - width * .25, centerY + height * .5, searchRadius ); //middle corner upper/north-left
            polygonMiddleCorner1Indices[cellIndex] = findFlowLink( northLinkCellIndex, searcher, closestIndex, closestDistance, centerX + width * .25, centerY + height * .5, searchRadius ); //middle corner upper/north-right
            polygonMiddleCorner2Indices[cellIndex] = findFlowLink( eastLinkCellIndex, searcher, closestIndex, closestDistance,  centerX + width * .5, centerY + height * .25, searchRadius ); //middle corner right/east-upper
            polygonMiddleCorner3Indices[cellIndex] = findFlowLink( eastLinkCellIndex, searcher, closestIndex, closestDistance,  centerX + width * .5, centerY - height * .25, searchRadius ); //middle corner right/east-lower
            polygonMiddleCorner4Indices[cellIndex] = findFlowLink( southLinkCellIndex, searcher, closestIndex, closestDistance, centerX + width * .25, centerY - height * .5, searchRadius ); //middle corner lower/south-right
            polygonMiddleCorner5Indices[cellIndex] = findFlowLink( southLinkCellIndex, searcher, closestIndex, closestDistance, centerX - width * .25, centerY - height * .5, searchRadius ); //middle corner lower/south-left
            polygonMiddleCorner6Indices[cellIndex] = findFlowLink( westLinkCellIndex, searcher, closestIndex, closestDistance,  centerX - width * .5, centerY - height * .25, searchRadius ); //middle corner left/west-lower
            polygonMiddleCorner7Indices[cellIndex] = findFlowLink( westLinkCellIndex, searcher, closestIndex, closestDistance,  centerX - width * .5, centerY + height * .25, searchRadius ); //middle corner left/west-upper
        }
    }

    /**
     * Returns the initial index when it is already known, otherwise the index of the closest point within the search radius, or -1 when none is found.
     */
    private static int findFlowLink( int initialIndex, ScatteredPointSearcher searcher, int[] closestIndex, double[] closestDistance, double x, double y, double searchRadius ) {
        // -1 is the "not found yet" marker, and any other value is returned unchanged.
        if( initialIndex != -1 ) return initialIndex;
        // Asks for at most one point within searchRadius; the nearest index lands in
        // closestIndex[0].
        int retrievedPointCount = searcher.findClosestPoints( x, y, 0, 1, 1, 0, searchRadius, 1, null, -1, closestIndex, closestDistance, false );
        // Zero hits become -1, which callers store as "no link".
        return retrievedPointCount == 0 ? -1 : closestIndex[0];
    }

    /**
     * Logs one debug line per cell, listing the entry of every inner array at that cell. The outer
     * array is indexed by link slot and each inner array by cell. The cell count comes from the
     * first inner array, so an empty outer array throws ArrayIndexOutOfBoundsException. The text
     * is built in full and logged in a single call.
     */
    public static void logDebugMessageWithQuadtreeFlowlinkIndices( int[][] quadtreeFlowlinkIndices ) {
        StringBuilder sb = new StringBuilder( 100 );
        // Boxed and reused for every row; Arrays.asList of an int[] would list the array itself
        // rather than its values, e.g. "[3, 3, -1, -1, ...]".
        Integer[] data = new Integer[quadtreeFlowlinkIndices.length];
        for( int cellIdx = 0; cellIdx < quadtreeFlowlinkIndices[0].length; ++cellIdx ) {
            for( int i = 0; i < quadtreeFlowlinkIndices.length; ++i )
                data[i] = quadtreeFlowlinkIndices[i][cellIdx];
            sb.append( "quadtreeCellIndex=" ).append( cellIdx ).append( " flowlinkIndices=" ).append( Arrays.asList( data ) ).append( '\n' );
        }
        log.debug( sb.toString() );
    }


    /**
     * use EditableGeoMultiPoint to get the min/max lat/long coordinates of the quadtree cells
     */
    public static void createQuadtreeCellCornerLatLongCoordinates( Geometry quadTreeCellPolygons, EditableGeoMultiPoint polygonPoints, double[] northCornerCoordinates,
                                                                   double[] westCornerCoordinates, double[] southCornerCoordinates, double[] eastCornerCoordinates ) {
        // The north array gets min Y and the south array gets max Y. North/west is therefore the
        // min corner and south/east the max corner, which is how createQuadtreeCellPixelExtents
        // pairs them. All four arrays must hold at least size() entries.
        for( int i = 0, size = quadTreeCellPolygons.size(); i < size; ++i ) {
            GeoMultiPoint geoMultiPoint = quadTreeCellPolygons.getPolygon( i, polygonPoints );
            northCornerCoordinates[i] = geoMultiPoint.getMinY();
            westCornerCoordinates[i] = geoMultiPoint.getMinX();
            southCornerCoordinates[i] = geoMultiPoint.getMaxY();
            eastCornerCoordinates[i] = geoMultiPoint.getMaxX();
        }
    }

    /**
     * convert the quadtree cell corner coordinates to pixel coordinates for a given map extent
     */
    public static void createQuadtreeCellPixelExtents( double[] northCornerCoordinates, double[] westCornerCoordinates,
                                                       double[] southCornerCoordinates, double[] eastCornerCoordinates,
                                                       int mapWidthInPixels, int mapHeightInPixels,
                                                       ProjectionAccelerator projectionAccelerator, QuadtreeCellPixelExtent[] extents ) {
        // Reused for both projections of every cell; forward writes its result into it.
        Point point = new Point();
        for( int i = 0; i < extents.length; ++i ) {
            int minX;
            int minY;
            // A NaN coordinate means no pixel, so both values are set to the Integer.MIN_VALUE
            // marker.
            if( Double.isNaN( northCornerCoordinates[i] ) || Double.isNaN( westCornerCoordinates[i] ) )
                minX = minY = Integer.MIN_VALUE;
            else {
                projectionAccelerator.forward( northCornerCoordinates[i], westCornerCoordinates[i], point );
                minX = point.x;
                minY = point.y;
                // Each axis is checked on its own, so a corner can keep a valid x while y is
                // marked. With a width of 800, x = 800 becomes Integer.MIN_VALUE.
                if( minX < 0 || minX >= mapWidthInPixels ) minX = Integer.MIN_VALUE;
                if( minY < 0 || minY >= mapHeightInPixels ) minY = Integer.MIN_VALUE;
            }

            int maxX;
            int maxY;
            if( Double.isNaN( southCornerCoordinates[i] ) || Double.isNaN( eastCornerCoordinates[i] ) )
                maxX = maxY = Integer.MIN_VALUE;
            else {
                projectionAccelerator.forward( southCornerCoordinates[i], eastCornerCoordinates[i], point );
                maxX = point.x;
                maxY = point.y;
                if( maxX < 0 || maxX >= mapWidthInPixels ) maxX = Integer.MIN_VALUE;
                if( maxY < 0 || maxY >= mapHeightInPixels ) maxY = Integer.MIN_VALUE;
            }
            // Argument order is min x, max x, then max-corner y before min-corner y; keep this
            // order when changing the call.
            extents[i] = QuadtreeCellPixelExtent.createQuadtreeCellPixelExtentNoOverlap( minX, maxX, maxY, minY, mapWidthInPixels );
        }
    }
}
