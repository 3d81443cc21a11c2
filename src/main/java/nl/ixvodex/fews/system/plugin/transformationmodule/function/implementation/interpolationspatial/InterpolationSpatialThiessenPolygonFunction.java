package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import java.util.ArrayList;
import java.util.HashMap;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.InputValuesConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;

/**
 * Approximates Thiessen polygons. Each output polygon's bounding box is covered with a regular
 * grid, and every cell is assigned to its closest non-NaN input point. The cell's area-average
 * weight in the polygon then becomes that point's weight. The caches are never cleared, so they
 * keep one entry per distinct polygon or point/polygon combination for the life of the instance.
 */
public class InterpolationSpatialThiessenPolygonFunction implements InterpolationSpatialFunction, InputValuesConsumer {
    /**
     * A 100 by 100 grid gives 10,000 cells per polygon. A finer grid gives more exact weights but
     * slows the closest-point search below, which grows with the square of the cell count.
     */
    private static final int INTERMEDIATE_GRID_NUMBER_OF_ROWS = 100;
    private static final int INTERMEDIATE_GRID_NUMBER_OF_COLUMNS = 100;

    private HashMap<GeoMultiPoint, PolygonGeometry> cachedPolygonGeometries = new HashMap<>();
    private HashMap<GeoMultiPoint, RegularGridGeometry> cachedIntermediateGridGeometries = new HashMap<>();
    /**
     * The key includes the filtered input points because the set of non-NaN inputs can differ
     * between calls.
     */
    private HashMap<CompoundKey<PointsGeometry, GeoMultiPoint>, IndexMap> cachedClosestDistanceIndexMaps = new HashMap<>();
    private HashMap<CompoundKey<PointsGeometry, Geometry>, IndexMap> cachedResultIndexMaps = new HashMap<>();
    private float[] inputValues = null;

    public InputDataLoadingType.Type getInputDataLoadingType() {
        return InputDataLoadingType.Type.LOCATIONSET;
    }

    public OutputType.Type getOutputType() {
        return OutputType.Type.LOCATIONSET;
    }

    public void init() {
    }

    @Override
    public void setInputValues(float[] inputValues) {
        this.inputValues = inputValues;
    }

    /**
     * Creates an index map from the input points with a value (NaN is ignored) to the destination polygons,
     * where each part of a polygon gets the value of the closest input point.
     *
     * @param inputGeometry  grid geometry with locations
     * @param outputGeometry grid geometry used for the resampling the input set geometry.
     * @throws WorkflowPluginException when the input has no points or the output has no polygons.
     */
    @Override
    public IndexMap createIndexMap(Geometry inputGeometry, Geometry outputGeometry) throws WorkflowPluginException {
        if (inputGeometry == null || !inputGeometry.getType().hasPoints()) {
            throw new WorkflowPluginException("Input grid should have a geometry with points.");
        } else if (outputGeometry == null || !outputGeometry.getType().hasPolygons()) {
            throw new WorkflowPluginException("Output grid should have a geometry with polygons.");
        } else {
            // Create new point geometry with only the series that have a value.
            // The indices of this geometry differ from the original ones, so keep a list to map them back.
            Geometry allInputPointsGeometry = inputGeometry;
            // setInputValues must have been called first. Its indices must match the points of
            // inputGeometry.
            float[] allInputBuffer = this.inputValues;
            ArrayList<Integer> indicesOfNonNaN = new ArrayList<Integer>();
            for (int index = 0; index < allInputBuffer.length; index++) {
                if (!Float.isNaN(allInputBuffer[index])) {
                    indicesOfNonNaN.add(index);
                }
            }
            // All inputs are NaN: an empty map is returned, so no output gets a value. Nothing is
            // cached in this case.
            if (indicesOfNonNaN.isEmpty()) {
                // No index.
                return new IndexMap(new int[0], new int[0]);
            }

            // Only keep the points with a value.
            GeoPoint[] currentInputPoints = new GeoPoint[indicesOfNonNaN.size()];
            for (int n = 0; n < indicesOfNonNaN.size(); n++) {
                // Position n in the filtered geometry corresponds to original input index
                // indicesOfNonNaN.get(n). That list is used later to map results back.
                currentInputPoints[n] = allInputPointsGeometry.getPoint(indicesOfNonNaN.get(n));
            }
            PointsGeometry currentInputPointsGeometry = new PointsGeometry(currentInputPoints);

            // check whether the result index map was already calculated.
            CompoundKey<PointsGeometry, Geometry> compoundKey  = new CompoundKey<>(currentInputPointsGeometry, outputGeometry);
            IndexMap resultIndexMap = cachedResultIndexMaps.get(compoundKey);
            if (resultIndexMap == null) {
                // Loop the destination geometry to create an index map for each polygon.
                IndexMap[] indexMaps = new IndexMap[outputGeometry.size()];
                for (int polygonIndex = 0; polygonIndex < outputGeometry.size(); polygonIndex++) {
                    GeoMultiPoint polygon = outputGeometry.getPolygon(polygonIndex);
                    indexMaps[polygonIndex] = createIndexMapForPolygon(currentInputPointsGeometry, polygon, polygonIndex, indicesOfNonNaN);
                }
                // Every per-polygon map already carries its own polygonIndex as destination, so
                // the joined map covers all output polygons.
                resultIndexMap = IndexMap.join(indexMaps);

                // Cache the result index map.
                cachedResultIndexMaps.put(compoundKey, resultIndexMap);
            }
            return resultIndexMap;
        }
    }


    /**
     * Creates an IndexMap from the input points to the given polygon.
     * The polygon's bounding box is covered with a regular grid. Each cell of the regular grid
     * is related to the closest input point, and the area average weight of the cell in the polygon is used.
     *
     * @param currentInputPointsGeometry the points geometry with all non-NaN values.
     *                                   For example points geometry could have four points but because only two series
     *                                   have a value (not NaN) this geometry will have two points.
     * @param polygon                    polygon to map to.
     * @param polygonIndex               index in result map.
     * @param indicesOfNonNaN            original input indices of the points in currentInputPointsGeometry.
     * @return IndexMap from the original input indices to the polygon.
     */
    private IndexMap createIndexMapForPolygon(PointsGeometry currentInputPointsGeometry, GeoMultiPoint polygon, int polygonIndex, ArrayList<Integer> indicesOfNonNaN) {
        // Cache PolygonGeometry and intermediateGridGeometry because we use them possibly more than once.
        PolygonGeometry polygonGeometry = cachedPolygonGeometries.get(polygon);
        // The polygon and grid caches are keyed only by the polygon, so they are reused whatever
        // the current input points are.
        if (polygonGeometry == null) {
            polygonGeometry = new PolygonGeometry(polygon);
            cachedPolygonGeometries.put(polygon, polygonGeometry);
        }
        RegularGridGeometry intermediateGridGeometry = cachedIntermediateGridGeometries.get(polygon);
        if (intermediateGridGeometry == null) {
            // Create intermediate grid geometry.
            intermediateGridGeometry = createIntermediateGridGeometry(polygon);
            cachedIntermediateGridGeometries.put(polygon, intermediateGridGeometry);
        }
        // Create area average index map from the intermediate grid to the polygon geometry.
        IndexMap areaAverageIndexMap = intermediateGridGeometry.getAreaAverageIndexMap(polygonGeometry);

        // Get the closest distance IndexMap, this is an IndexMap from the input points geometry to the regular grid inside
        // the polygon of this iteration.
        CompoundKey<PointsGeometry, GeoMultiPoint> compoundKey = new CompoundKey<>(currentInputPointsGeometry, polygon);
        IndexMap closestDistanceIndexMap = cachedClosestDistanceIndexMaps.get(compoundKey);
        if (closestDistanceIndexMap == null) {
            // An infinite maximum distance means no grid cell is dropped for being too far from
            // all points.
            closestDistanceIndexMap = currentInputPointsGeometry.getClosestDistanceIndexMap(intermediateGridGeometry, Double.POSITIVE_INFINITY);
            cachedClosestDistanceIndexMaps.put(compoundKey, closestDistanceIndexMap);
        }
        // Extract the source/destination indices to enable searching.
        int[] closestDistanceSrcIndices = new int[closestDistanceIndexMap.size()];
        int[] closestDistanceDstIndices = new int[closestDistanceIndexMap.size()];
        for (int n = 0; n < closestDistanceIndexMap.size(); n++) {
            closestDistanceSrcIndices[n] = closestDistanceIndexMap.getSrcIndex(n);
            closestDistanceDstIndices[n] = closestDistanceIndexMap.getDstIndex(n);
        }

        // Crate a new IndexMap by looping the area average index map (intermediate index to polygon grid) and combine
        // it with the closest distance map (input points 'to' intermediate index). The result will be a new IndexMap
        // which is a map from input points 'to' polygon grid.
        int[] newSrcIndices = new int[areaAverageIndexMap.size()];
        int[] newDstIndices = new int[areaAverageIndexMap.size()];
        double[] newWeights = new double[areaAverageIndexMap.size()];
        for (int n = 0; n < areaAverageIndexMap.size(); n++) {
            // Take the intermediate index from the area averag map.
            int intermediateGridIndex = areaAverageIndexMap.getSrcIndex(n);

            // Get the closest point.
            int currentInputPointsIndex = -1;
            // The first match is used. If a cell is missing from the closest-distance map, the
            // index stays -1 and indicesOfNonNaN.get(-1) throws IndexOutOfBoundsException.
            for (int j = 0; j < closestDistanceDstIndices.length; j++) {
                if (closestDistanceDstIndices[j] == intermediateGridIndex) {
                    currentInputPointsIndex = closestDistanceSrcIndices[j];
                    break;
                }
            }
            // Converts back to the original input index, so the result addresses the full
            // inputValues array and not the filtered points.
            newSrcIndices[n] = indicesOfNonNaN.get(currentInputPointsIndex);
            newDstIndices[n] = polygonIndex;
            // The weight is this cell's weight in the polygon's area average. A point's total
            // weight is the sum over the cells closest to it.
            newWeights[n] = areaAverageIndexMap.getWeight(n);
        }
        IndexMap combinedIndexMap = new IndexMap(newSrcIndices, newDstIndices, newWeights);
        return combinedIndexMap;
    }

    /**
     * Returns a grid geometry instance that covers the given polygons bounding box.
     *
     * @param polygon Polygon to cover.
     * @return Regular geometry instance to overlay the given polygon.
     */
    private RegularGridGeometry createIntermediateGridGeometry(GeoMultiPoint polygon) {
        // Quick and dirty creation of regular grid that overlay the given polygon.
        double minX = polygon.getMinX();
        double maxX = polygon.getMaxX();
        double minY = polygon.getMinY();
        double maxY = polygon.getMaxY();

        // Example: an X range of 0..50 and a Y range of 0..20 give a cellWidth of 0.5 and a
        // cellHeight of 0.2. A polygon with zero width or height gives a zero cell size.
        double cellHeight = (maxY - minY) / INTERMEDIATE_GRID_NUMBER_OF_ROWS;
        double cellWidth = (maxX - minX) / INTERMEDIATE_GRID_NUMBER_OF_COLUMNS;

        GeoDatum geoDatum = polygon.getGeoDatum();
        // The first cell centre is the top-left cell, because Y starts from maxY. For the example
        // above that is (0.25, 19.8).
        GeoPoint firstCellCenter = geoDatum.createXYZ(minX + cellWidth / 2, maxY - cellHeight / 2, 0);
        return RegularGridGeometry.create(geoDatum, firstCellCenter, cellWidth, cellHeight, INTERMEDIATE_GRID_NUMBER_OF_COLUMNS, INTERMEDIATE_GRID_NUMBER_OF_ROWS);
    }

    public boolean isPolygonsRequiredForInputGeometry() {
        return false;
    }

    public boolean isPolygonsRequiredForOutputGeometry() {
        return true;
    }
}
