/*
 * Builds an IndexMap that splits each destination polygon among scattered source points by
 * nearest-point (Thiessen) assignment. create checks the arguments and caches results per source
 * key, destination key and datum. compute samples each destination polygon into grid-cell centres,
 * assigns each sample to its nearest source point through ScatteredPointSearcher, and turns the
 * per-source counts into fractions. Point clouds of keyable polygons are cached separately, so a
 * repeated polygon is sampled once per datum.
 */
package nl.ixvodex.util.coverage;

import java.util.Arrays;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.Keyable;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.geodatum.EditableGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;

public final class ThiessenIndexMapFactory
{
    /**
     * Results are keyed by source key, destination key and datum; the size functions report key
     * and map memory to the cache.
     */
    private final static Cache<TripleKey<Key,Key,GeoDatum>, IndexMap> CACHE = new Cache<>();

    private final static Cache<CompoundKey<Key,GeoDatum>,Box<double[],double[]>> POINT_CLOUD_CACHE=new Cache<>();

    private ThiessenIndexMapFactory(){}

    public static IndexMap create(final Geometry src, final Geometry dst,final GeoDatum geoDatum)
    {
        Arguments.require.notNull(src).notNull(dst).notNull(geoDatum)
                .isTrue(GeometryType::hasPolygons,dst.getType());
        // Regular-grid sources are rejected here and must go through AreaIndexMapFactory.
        if(src.getType().isRegularGrid()) throw new IllegalArgumentException("src.getType().isRegularGrid(), use the AreaIndexMapFactory instead");
        return CACHE.computeIfAbsent(
                new TripleKey<>(src.toKey(),dst.toKey(),geoDatum),
                ()->compute(src,dst,geoDatum),
                key->key.getMemorySize(),
                indexMap->indexMap.getMemorySize());
    }

    private static IndexMap compute(final Geometry src, final Geometry dst, final GeoDatum geoDatum)
    {
        final ScatteredPointSearcher searcher=new ScatteredPointSearcher(src,geoDatum);

        final EditableGeoMultiPoint polygon = new EditableGeoMultiPoint(10);

        final int[] pointCounts = new int[src.size()];
        final int[] indices = new int[1];
        final double[] distances = new double[1];

        // The buffers are sized for the case of every source point linked to every destination,
        // then trimmed to mapCount entries at the end.
        final int[] srcIndices = new int[src.size() * dst.size()];
        final int[] dstIndices = new int[src.size() * dst.size()];
        final double[] areaFractions = new double[src.size() * dst.size()];

        int mapCount=0;
        for (int dstIndex = 0, dstCount=dst.size(); dstIndex <dstCount ; dstIndex++)
        {
            // Checks for thread interruption every 100 destinations so that long runs can be
            // cancelled.
            if(dstIndex %100==0) ThreadUtils.checkInterrupted();

            final Box<double[],double[]> pointCloud=getPointCloud(dst.getPolygon(dstIndex,polygon),geoDatum);
            final double[] xs=pointCloud.getObject0();
            final double[] ys=pointCloud.getObject1();
            assert xs.length<=2000;
            assert xs.length==ys.length;

            // count the nr of points per cell
            Arrays.fill(pointCounts, 0);
            for (int i = 0; i < xs.length; i++)
            {
                // Requests a single neighbour, written to indices[0], with an unbounded search
                // distance.
                final int n = searcher.findClosestPoints(
                        xs[i], ys[i], 0.0, 1.0, 1.0, 0.0, Double.POSITIVE_INFINITY,
                        1, null, -1, indices, distances,false);
                assert n==1;
                pointCounts[indices[0]]++;
            }
            // Each fraction is a share of the samples; e.g. 600 of 1000 samples nearest point 3
            // and 400 nearest point 7 give 0.6 and 0.4. An empty polygon has no samples, so every
            // count is zero and nothing is emitted for it.
            final double ptFactor = IntArrayUtils.sum(pointCounts);

            for (int i = 0; i < pointCounts.length; i++)
            {
                final int pointCount = pointCounts[i];
                if (pointCount == 0) continue;
                srcIndices[mapCount] = i;
                dstIndices[mapCount] = dstIndex;
                areaFractions[mapCount] = pointCount / ptFactor;
                mapCount++;
            }
        }
        return new IndexMap(
                Clasz.ints.resizeArray(srcIndices, mapCount),
                Clasz.ints.resizeArray(dstIndices, mapCount),
                Clasz.doubles.resizeArray(areaFractions, mapCount));
    }

    private static Box<double[],double[]> getPointCloud(final GeoMultiPoint polygon,final GeoDatum geoDatum)
    {
        // Empty polygons yield empty clouds; polygons without a key are sampled anew on every
        // call.
        if(polygon.isEmpty()) return new Box<>(Clasz.doubles.emptyArray(),Clasz.doubles.emptyArray());
        if(!(polygon instanceof Keyable)) return createPointCloud(polygon,geoDatum);

        return POINT_CLOUD_CACHE.computeIfAbsent(
                new CompoundKey<>(((Keyable)polygon).toKey(),geoDatum),
                ()->createPointCloud(polygon,geoDatum),
                key->MemorySizeUtils.sizeOf((MemorySizeProvider) key),
                box->MemorySizeUtils.sizeOf((Object) box));
    }

    private static Box<double[],double[]> createPointCloud(final GeoMultiPoint polygon, final GeoDatum geoDatum)
    {
        final GeoMultiPoint convertedPolygon=polygon.convert(geoDatum);
        final RegularGridGeometry grid = toCoveringRegularGrid(convertedPolygon);
        // The grid cells listed as sources in this map supply the sample points, taken at their
        // centres.
        final IndexMap polyMap = AreaIndexMapFactory.create(grid, new PolygonGeometry(convertedPolygon), AreaIndexMapFactory.Type.SUM);

        final int n = polyMap.getUniqueSrcIndicesCount();
        final double[] xs=new double[n];
        final double ys[]=new double[n];

        for (int i = 0; i < n; i++)
        {
            final int index = polyMap.getUniqueSrcIndex(i);
            xs[i]=grid.getX(index);
            ys[i]=grid.getY(index);
        }
        return new Box<>(xs, ys);
    }

    private static RegularGridGeometry toCoveringRegularGrid(final GeoMultiPoint polyPts)
    {
        final int TARGET_MAX_COUNT = 1000;
        final int POSSIBLE_MAX_COUNT = 10000000;

        // The cell size is chosen so that the polygon area holds about 1000 cells; e.g. an area of
        // 4,000,000 gives cells of about 63.25 units, and a 4000 by 1000 box then needs 64 columns
        // by 16 rows.
        double cellLength = Math.sqrt(GeoPointUtils.getArea(polyPts) / TARGET_MAX_COUNT);

        // west holds the largest X and east the smallest, so west - east is the box width and east
        // + cellLength / 2 is the first cell centre.
        final double west = polyPts.getMaxX();
        final double south = polyPts.getMinY();
        final double north = polyPts.getMaxY();
        final double east = polyPts.getMinX();

        long cols = MathUtils.ceilToLong((west - east) / cellLength);
        long rows = MathUtils.ceilToLong((north - south) / cellLength);
        // A thin polygon's box can hold far more cells than its area; above 10,000,000 cells, the
        // size is taken from the box area instead.
        if ((cols * rows) > POSSIBLE_MAX_COUNT)
        {
            // too many cells, fall back to a grid of about a million cells
            cellLength = Math.sqrt((west - east) * (north - south) / 1.0e6);
            cols = MathUtils.ceilToLong((west - east) / cellLength);
            rows = MathUtils.ceilToLong((north - south) / cellLength);
        }

        final GeoDatum geoDatum = polyPts.getGeoDatum();
        return RegularGridGeometry.create(
                geoDatum, geoDatum.createXYZ(east + cellLength / 2.0, north - cellLength / 2.0, 0),
                cellLength, cellLength, (int) rows, (int) cols);
    }
}
