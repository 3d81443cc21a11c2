/*
 * Maps values at source points onto destination polygons by Thiessen regions and adjusts the map
 * to missing input. createIndexMap caches a full map for the current source and destination
 * geometries and reuses it while no source point that the map reads holds NaN. When some of those
 * points are NaN but other values remain, it builds a map from the non-NaN points only and remaps
 * their indices back to the full source. When every value is NaN, it returns a map that sends
 * every destination to -1. setInputValues must come before createIndexMap, because every
 * missing-value check reads inputValues.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import java.util.Arrays;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSpatialThiessenPolygonComplexType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.InputValuesConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.ThiessenIndexMapFactory;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InterpolationSpatialThiessenPolygonFunction implements InterpolationSpatialFunction, InputValuesConsumer,
        FunctionComplexTypeConsumer {
    private static final Logger log = LogManager.getLogger();

    /**
     * Geometries from the last createIndexMap call that rebuilt the cache; they decide whether
     * nonMissingsIndexMap can be reused.
     */
    private Geometry srcGeometry = null;
    private Geometry dstGeometry = null;
    /**
     * Full map over all source points, rebuilt only when either geometry changes.
     */
    private IndexMap nonMissingsIndexMap = null;
    /**
     * Lazily built all-missing map, sized to the destination geometry, so it is dropped whenever
     * the geometries change.
     */
    private IndexMap allMissingIndexMap = null;
    private float[] inputValues = null;
    private GeoDatum distanceGeoDatum = null;
    /**
     * Limits the slow datum warning to once per instance.
     */
    private boolean warningLogged = false;

    public InputDataLoadingType.Type getInputDataLoadingType() {
        return InputDataLoadingType.Type.LOCATION_SET;
    }

    public OutputType.Type getOutputType() {
        return OutputType.Type.LOCATION_SET;
    }

    public void setInputValues(float[] values) {
        this.inputValues = values;
    }

    public IndexMap createIndexMap(final Geometry srcGeometry, final Geometry dstGeometry) throws Exception {
        if (!srcGeometry.getType().hasPoints()) throw new IllegalArgumentException("!srcGeometry.getType().hasPoints()");
        if (!dstGeometry.getType().hasPolygons()) throw new IllegalArgumentException("!dstGeometry.getType().hasPolygons()");
        // A configured distance datum takes precedence over the datum of the source geometry.
        final GeoDatum datum = distanceGeoDatum == null ? srcGeometry.getGeoDatum() : distanceGeoDatum;
        if (!datum.isUsingMeters() && !warningLogged) {
            log.warn("Config.Warn: Thiessen will be extremely slow for lat long points. Please configure a (UTM) distance geo datum in the transformation");
            warningLogged = true;
        }
        // On the first call the cached geometries are null, so the full map is always built.
        if (!srcGeometry.equals(this.srcGeometry) || !dstGeometry.equals(this.dstGeometry)) {
            this.srcGeometry = srcGeometry;
            this.dstGeometry = dstGeometry;
            nonMissingsIndexMap = ThiessenIndexMapFactory.create(srcGeometry, dstGeometry, datum);
            allMissingIndexMap = null;
        }
        // Fast path: no NaN is read by the full map, so it can be returned unchanged.
        if (!isMappedInputValueMissing()) return nonMissingsIndexMap;
        if (FloatArrayUtils.containsNonNaN(inputValues)) {
            final Geometry nonMissingInputPoints = remainNonMissingInputPoints(srcGeometry);
            // The reduced map is not cached and is rebuilt on every such call. Example: inputs [1,
            // NaN, 3] keep points 0 and 2 as reduced indices 0 and 1, and the remap translates
            // them back to 0 and 2.
            return ThiessenIndexMapFactory.create(nonMissingInputPoints, dstGeometry, datum).remapSrcIndices(getNonMissingToAllIndexMap());
        } else {
            if (allMissingIndexMap == null) {
                // Every destination gets source index -1, paired with destination indices 0
                // through size-1.
                final int[] dstToSrcIndices = new int[dstGeometry.size()];
                Arrays.fill(dstToSrcIndices, -1);
                final int[] dstIndices = IntArrayUtils.create(0, dstGeometry.size() - 1);
                allMissingIndexMap = new IndexMap(dstToSrcIndices, dstIndices);
            }
            return allMissingIndexMap;
        }
    }

    public boolean isPolygonsRequiredForInputGeometry() {
        return false;
    }

    public boolean isPolygonsRequiredForOutputGeometry() {
        return true;
    }

    /**
     * Collects, in order, the points whose input value is not NaN. inputValues must not have more
     * entries than the geometry has points, because the array is sized by the geometry.
     */
    private PointsGeometry remainNonMissingInputPoints(final Geometry geometry) {
        final GeoPoint[] points = new GeoPoint[geometry.size()];
        int count = 0;
        final float[] inputValues = this.inputValues;
        for (int i = 0; i < inputValues.length; i++) {
            if (!Float.isNaN(inputValues[i])) {
                points[count++] = geometry.getPoint(i);
            }
        }
        return new PointsGeometry(GeoPoint.clasz.resizeArray(points, count));
    }

    /**
     * Pairs reduced positions 0 to count-1 with the original positions of the non-NaN values.
     * Example: [NaN, 5, 7] gives 0 to 1 and 1 to 2. This matches the point order of
     * remainNonMissingInputPoints.
     */
    private IndexMap getNonMissingToAllIndexMap() {
        int count = 0;
        final float[] inputValues = this.inputValues;
        final int[] indices = new int[inputValues.length];
        for (int i = 0; i < inputValues.length; i++) {
            if (!Float.isNaN(inputValues[i])) {
                indices[count++] = i;
            }
        }
        return new IndexMap(IntArrayUtils.create(0, count - 1), Clasz.ints.resizeArray(indices, count));
    }

    /**
     * Returns true only when a NaN sits at a source index that the full map actually uses; NaN at
     * unused points does not force a rebuild. It exits early when the input holds no NaN at all.
     */
    private boolean isMappedInputValueMissing() {
        final float[] inputValues = this.inputValues;
        if (!FloatArrayUtils.containsNaN(inputValues)) return false;
        final IndexMap nonMissingsIndexMap = this.nonMissingsIndexMap;
        for (int i = 0, count = nonMissingsIndexMap.getUniqueSrcIndicesCount(); i < count; i++) {
            final int index = nonMissingsIndexMap.getUniqueSrcIndex(i);
            if (Float.isNaN(inputValues[index])) return true;
        }
        return false;
    }

    public void setFunctionComplexType(final FunctionBaseComplexType functionBaseComplexType) throws Exception {
        final String datum = ((InterpolationSpatialThiessenPolygonComplexType) functionBaseComplexType).getDistanceGeoDatum();
        // With no datum configured, distanceGeoDatum keeps its earlier value, null by default, and
        // createIndexMap falls back to the source datum.
        if (datum == null) return;
        distanceGeoDatum = GeoDatum.get(datum);
        if (distanceGeoDatum == null) throw new IllegalArgumentException("Unknown distance geo datum " + datum);
        // A configured datum must be known and use meters; the fallback source datum only triggers
        // a warning.
        if (!distanceGeoDatum.isUsingMeters() ) throw new IllegalArgumentException("Distance geo datum " + distanceGeoDatum + " is not using meters");
    }
}
