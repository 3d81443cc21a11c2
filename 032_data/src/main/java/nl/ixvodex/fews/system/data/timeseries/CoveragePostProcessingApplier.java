/*
 * Turns the grid values of a source time series into the target series' form, with the choice made
 * by the target's time series set. A single closest cell becomes a profile value, cells along one
 * line become a profile coverage or a row of a 2D scalar map, and cells under points or polygons
 * become one scalar per timestep. Each kind of work keeps its own cached index and index map in
 * fields, keyed on the last geometry and points seen, so timesteps sharing a grid skip the lookup.
 * coverageCellCount is reset by each applyCoveragePostProcessing call and adds up the grid size of
 * every coverage read.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.MissingSwitchCase;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.AreaIndexMapFactory;
import nl.ixvodex.util.coverage.ClosestDistanceIndexMapFactory;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public final class CoveragePostProcessingApplier {
    private final RegionLocations regionLocations;
    /**
     * Cache for getCellIndex, valid while both the geometry and the point are the same objects as
     * the two fields below; the cached value may itself be -1.
     */
    private int cachedCellIndex = -1;
    private Geometry cachedCellIndexGeometry = ProfileGeometry.NONE;
    private GeoMultiPoint cachedCellIndexGeoMultiPoint = EmptyGeoMultiPoint.WGS_1984;
    /**
     * Profile cache for putGridCellValuesToProfile: index map, grid geometry, line points and
     * resolver of the last rebuild, plus the read buffer and profile geometry derived from them.
     */
    private IndexMap currentProfileIndexMap = IndexMap.EMPTY;
    private Geometry currentProfileGridGeometry = ProfileGeometry.NONE;
    private GeoMultiPoints currentGeoMultiPoints = GeoMultiPoints.NONE;
    /**
     * Starts as resolveNoGridCells so the field is never null before the first rebuild replaces it
     * with the configured resolver.
     */
    private BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>, Error> currentGridCellResolver = CoveragePostProcessingApplier::resolveNoGridCells;
    private float[] tempProfileFloatBuffer = Clasz.floats.emptyArray();
    private ProfileGeometry currentProfileGeometry = ProfileGeometry.NONE;
    /**
     * Aggregation cache for getIndexMap, keyed by identity of geometry and points;
     * currentIndexOutputArea is NaN until getArea fills it and is reset on every rebuild.
     */
    private IndexMap currentIndexMap = IndexMap.EMPTY;
    private Geometry currentIndexMapGeometry = ProfileGeometry.NONE;
    private GeoMultiPoints currentIndexMapGeoMultiPoints = GeoMultiPoints.NONE;
    private double currentIndexOutputArea = Double.NaN;
    /**
     * Sum of geometry sizes of all coverages read since the last applyCoveragePostProcessing call,
     * counting the whole grid even when only one cell is read.
     */
    private long coverageCellCount;


    CoveragePostProcessingApplier(RegionLocations regionLocations) {
        this.regionLocations = regionLocations;
    }

    /**
     * Fills targetArray for the timesteps of sourceArray within period. The on-the-fly vertical
     * and longitudinal flags take precedence over the configured post-processing type, and a
     * source that is completely missing leaves the target untouched. Types that produce no
     * coverage result, NONE and AREA_MASS_BALANCE, fail with a RuntimeException.
     */
    void applyCoveragePostProcessing(TimeSeriesArray<?> sourceArray,
                                     TimeSeriesArray<FewsTimeSeriesHeader> targetArray,
                                     Period period,
                                     String requestId) throws DataStoreException {
        FewsTimeSeriesHeader header = targetArray.getHeader();
        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        assert sourceArray.getType() == timeSeriesSet.getBlobArrayType();
        assert targetArray.getType() == timeSeriesSet.getArrayType();
        // Reset before the missing-data check, so a completely missing source reports zero cells.
        coverageCellCount = 0;
        if ( sourceArray.isCompletelyMissing()) return;
        if (timeSeriesSet.isOnThyFlyVerticalProfile() || timeSeriesSet.isOnTheFlyLongitudinalProfile()) {
            putValuesToProfile(sourceArray, targetArray, period, requestId);
        }
        else {
            CoveragePostProcessing postProcessing = timeSeriesSet.getCoveragePostProcessing();
            switch (postProcessing.getType()) {
                case NONE:
                case AREA_MASS_BALANCE:
                    throw new RuntimeException("Unsupported post processing type " + postProcessing.getType());
                case LONGITUDINAL_SIGMA_REFERENCE: // fall through
                case LONGITUDINAL_PROFILE: // fall through
                case LONGITUDINAL_2D_PROFILE:
                    putGridCellValuesToProfile(sourceArray, targetArray, period, requestId);
                    return;
                case VERTICAL_PROFILE:  // fall through
                case GRID_SIGMA_POINT:
                    putValuesToProfile(sourceArray, targetArray, period, requestId);
                    return;
                case GRID_SIGMA_REFERENCE:
                case GRID_CELLS_AVERAGE:
                case GRID_CELLS_MIN:
                case GRID_CELLS_MAX:
                case GRID_CELLS_AREA_TIMES_AVERAGE:
                case GRID_CELLS_SUMMATION:
                    putGridCellValuesToProcessedValue(sourceArray, targetArray, period);
                    return;
                default:
                    throw new MissingSwitchCase();
            }
        }
    }

    /**
     * Returns the one configured point of a vertical profile, or an empty WGS 1984 multipoint when
     * none is configured.
     */
    static GeoMultiPoint getProfileGeoMultiPoint(CoveragePostProcessing postProcessing) {
        GeoMultiPoints geoMultiPoints = postProcessing.getGeoMultiPoints(); // vertical profile
        assert geoMultiPoints.size() <= 1;                                  // contains at most one point
        return geoMultiPoints.isEmpty() ? EmptyGeoMultiPoint.WGS_1984 : geoMultiPoints.get(0);
    }

    private void putValuesToProfile(TimeSeriesArray<?> sourceArray,
                                    TimeSeriesArray<FewsTimeSeriesHeader> targetArray,
                                    Period period,
                                    String requestId) throws DataStoreException {

        FewsTimeSeriesHeader header = targetArray.getHeader();
        GeoMultiPoint pointOfInterest = getProfileGeoMultiPoint(header.getTimeSeriesSet().getCoveragePostProcessing());
        // Both bounds are inclusive; the loop runs only over source timesteps inside period.
        int firstIndex = sourceArray.firstIndexAfterOrAtTime(period.getStartTime());
        int lastIndex = sourceArray.lastIndexBeforeOrAtTime(period.getEndTime());
        // Capacity is sized for the whole source period and length, not only the requested range.
        targetArray.ensureCapacity(sourceArray.getPeriod(), sourceArray.size());
        for (int i = firstIndex; i <= lastIndex; i++) {
            float value = getFloatValue(sourceArray, i, pointOfInterest);
            String id = regionLocations.toNonPersistentId(requestId);
            targetArray.putProfileValue(sourceArray.getTime(i), id, value);
        }
    }

    /**
     * A scalar source returns its stored value unchanged. For a coverage, the cell closest to the
     * point is read; a missing coverage or a cell index of -1 gives NaN.
     */
    private float getFloatValue(TimeSeriesArray<?> sourceArray, int index, GeoMultiPoint pointOfInterest) throws DataStoreException {
        if (sourceArray.isScalar()) {
            return sourceArray.getValue(index);
        }
        Coverage coverage = sourceArray.getCoverage(index);
        if (coverage != null) {
            Geometry geometry = coverage.getGeometry();
            int cellIndex = getCellIndex(geometry, pointOfInterest);
            if (cellIndex == -1) {
                return Float.NaN;
            }
            try {
                float[] values = new float[1];
                // Maps source cell cellIndex to position 0 of the one-element buffer.
                coverage.read(values, new IndexMap(new int[]{cellIndex}, new int[]{0}));
                coverageCellCount += coverage.getGeometry().size();
                return values[0];
            }
            catch (IOException io) {
                throw new DataStoreException(io);
            }
        }
        return Float.NaN;
    }

    /**
     * Identity comparison on both arguments decides whether the cached index is reused, so an
     * equal but distinct geometry or point forces a new closest-point search. The point must hold
     * exactly one coordinate, which is turned into an XYZ in the point's own datum before the
     * search.
     */
    private int getCellIndex(Geometry geometry, GeoMultiPoint geoMultiPoint) {
        if (cachedCellIndexGeometry != geometry || cachedCellIndexGeoMultiPoint != geoMultiPoint) {
            if (geoMultiPoint.size() != 1) {
                throw new IllegalArgumentException("geoMultiPoint.size() != 1");
            }
            int cellIndex = geometry.indexOfClosestPoint(geoMultiPoint.getGeoDatum().createXYZ(geoMultiPoint.getX(0), geoMultiPoint.getY(0), geoMultiPoint.getHeight(0)));
            cachedCellIndex = cellIndex;
            cachedCellIndexGeometry = geometry;
            cachedCellIndexGeoMultiPoint = geoMultiPoint;
            return cellIndex;
        }
        else {
            return cachedCellIndex;
        }
    }

    /**
     * Builds a profile from the grid cells that the configured resolver picks along the configured
     * line. A timestep with no coverage, or whose grid yields no profile geometry, gets a missing
     * value. The output is a profile coverage or, for a SCALAR_MAP target, row zIndex of a 2D map.
     */
    private void putGridCellValuesToProfile(TimeSeriesArray<?> sourceArray,
                                            TimeSeriesArray<FewsTimeSeriesHeader> targetArray,
                                            Period period,
                                            String requestId) throws DataStoreException {
        // profile from grid
        CoveragePostProcessing coveragePostProcessing = targetArray.getHeader().getTimeSeriesSet().getCoveragePostProcessing();
        // Computed once per call, at the first scalar-map timestep, and reused for the rest of the
        // range.
        ProfileGeometry zGeometry = null;
        int zIndex = -1;
        int firstIndex = sourceArray.firstIndexAfterOrAtTime(period.getStartTime());
        int lastIndex = sourceArray.lastIndexBeforeOrAtTime(period.getEndTime());
        for (int index = firstIndex; index <= lastIndex; index++) {
            long time = sourceArray.getTime(index);
            Coverage coverage = sourceArray.getCoverage(index);
            if (coverage == null) {
                targetArray.putMissingValue(time);
            }
            else {
                coverageCellCount += coverage.getGeometry().size();
                GeoMultiPoints geoMultiPoints = coveragePostProcessing.getGeoMultiPoints(); // one line in this case
                BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>, Error> currentGridCellResolver = coveragePostProcessing.getGridCellResolver();

                // Rebuild when the grid geometry differs by equals, the line points by fastEquals
                // or the resolver by identity; otherwise the previous timestep's index map and
                // buffer are reused.
                if (!currentProfileGridGeometry.equals(coverage.getGeometry()) ||
                    !currentGeoMultiPoints.fastEquals(geoMultiPoints) ||
                    this.currentGridCellResolver != currentGridCellResolver) {

                    assert geoMultiPoints.size() == 1;
                    this.currentGeoMultiPoints = geoMultiPoints;
                    this.currentProfileGridGeometry = coverage.getGeometry();
                    this.currentGridCellResolver = currentGridCellResolver;

                    Box<int[], double[]> indexWeightTuple = currentGridCellResolver.apply(coverage.getGeometry(), geoMultiPoints.get(0));
                    int[] gridIndexes = indexWeightTuple.getObject0();
                    double[] weights = indexWeightTuple.getObject1();
                    // createProfileGeometry may return null; the EMPTY index map stored below then
                    // makes later timesteps on the same grid write missing values without
                    // resolving again.
                    currentProfileGeometry = GridUtils.createProfileGeometry(currentProfileGridGeometry, gridIndexes, weights);

                    // update buffers
                    if (currentProfileGeometry != null) {
                        tempProfileFloatBuffer = new float[currentProfileGeometry.size()];
                        // The index map gets its own copy of the resolver's index array.
                        this.currentProfileIndexMap = new IndexMap(Clasz.ints.copyOfArray(gridIndexes));
                    }
                    else {
                        tempProfileFloatBuffer = Clasz.floats.emptyArray();
                        this.currentProfileIndexMap = IndexMap.EMPTY;
                    }
                }

                // Identity check against the sentinel set when no profile geometry could be built.
                if (currentProfileIndexMap == IndexMap.EMPTY) {
                    targetArray.putMissingValue(time);
                }
                else {
                    try {
                        coverage.read(tempProfileFloatBuffer, currentProfileIndexMap);
                    }
                    catch (IOException io) {
                        throw new DataStoreException(io);
                    }

                    if (targetArray.getType() == TimeSeriesArray.Type.COVERAGE) {
                        targetArray.putValue(time, tempProfileFloatBuffer, this.currentProfileGeometry);
                    }
                    else {
                        assert targetArray.getType() == TimeSeriesArray.Type.SCALAR_MAP;
                        if (zGeometry == null) {
                            FewsTimeSeriesHeader header = targetArray.getHeader();
                            assert !header.getLocation().getChildLocations().isEmpty();
                            // Vertical axis built from the child locations of the header location;
                            // requestId picks the row within it.
                            zGeometry = TimeSeriesViewUtils.createVerticalProfileGeometry(header.getLocation(), EmptyGeoMultiPoint.WGS_1984, time);
                            Location location = regionLocations.getByPersistentId(requestId);
                            // An unknown requestId ends the whole call, so this and all later
                            // timesteps in the range stay unwritten.
                            if (location == null) {
                                return;
                            }
                            zIndex = zGeometry.indexOfLabel(location.getId());
                        }
                        put2DProfileValues(time, tempProfileFloatBuffer, this.currentProfileGeometry, zGeometry, zIndex, targetArray);
                    }
                }
            }
        }
    }

    /**
     * Writes one x profile into row zIndex of the scalar map at time, creating a NaN-filled map
     * when none exists yet. Values are stored row by row with x varying fastest, so with 5 x
     * points, zIndex 2 and i 3 the value goes to element 5 * 2 + 3 = 13.
     */
    private static void put2DProfileValues(long time, float[] values, ProfileGeometry xGeometry, ProfileGeometry zGeometry, int zIndex, TimeSeriesArray<?> targetArray) {
        final int index = targetArray.indexOfTime(time);
        ScalarMap scalarMap = (index == -1) ? null : targetArray.getScalarMap(index);
        if (scalarMap == null) {
            scalarMap = createEmpty2DProfile(xGeometry, zGeometry);
            ((Floats)scalarMap.getValues()).setInstantCompressionEnabled(false); // todo: handle compression
            targetArray.putValue(time, scalarMap);
        }
        final Floats mutableValues = ((Floats)scalarMap.getValues());
        for (int i = 0; i < values.length; i++) {
            mutableValues.setValue(xGeometry.size() * zIndex + i, values[i]);
        }
    }

    /**
     * Axis order is z first, then x, which matches the row-by-row index used in
     * put2DProfileValues; every cell starts as NaN.
     */
    private static ScalarMap createEmpty2DProfile(ProfileGeometry geometry1, ProfileGeometry geometry2) {
        Floats floats1 = toAxis(geometry1);
        Floats floats2 = toAxis(geometry2);
        return new ScalarMap(new Floats[]{floats2, floats1}, Float.NaN);
    }

    /**
     * Each chainage of the profile becomes one axis value, cast to float; the axis is frozen after
     * filling.
     */
    private static Floats toAxis(ProfileGeometry geometry) {
        Floats floats = new Floats(geometry.size());
        float[] values =  new float[geometry.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) geometry.getChainage(i);
        }
        floats.putValues(values);
        floats.freeze();
        return floats;
    }

    /**
     * Produces one scalar per timestep from the grid cells selected by the configured points or
     * polygons, copying each source flag and comment. A NEVER period writes nothing. The
     * location's grid geometry at the period start is set on the source before any coverage is
     * fetched.
     */
    private void putGridCellValuesToProcessedValue(TimeSeriesArray<?> sourceArray,
                                                   TimeSeriesArray<FewsTimeSeriesHeader> targetArray,
                                                   Period period) {
        if (period == Period.NEVER) {
            return;
        }
        Location location = targetArray.getHeader().getLocation();
        sourceArray.setRequiredGeometry(location.getGridGeometry(period.getStartTime()));

        CoveragePostProcessing coveragePostProcessing = targetArray.getHeader().getTimeSeriesSet().getCoveragePostProcessing();
        int firstIndex = sourceArray.firstIndexAfterOrAtTime(period.getStartTime());
        int lastIndex = sourceArray.lastIndexBeforeOrAtTime(period.getEndTime());
        float[] singleValueBuffer = new float[1];

        for (int index = firstIndex; index <= lastIndex; index++) {
            long time = sourceArray.getTime(index);
            Coverage coverage = sourceArray.getCoverage(index);
            byte flag = sourceArray.getFlag(index);
            String comment = sourceArray.getComment(index);
            if (coverage == null) {
                targetArray.putValue(time, Float.NaN, flag, comment);
            }
            else {
                coverageCellCount += coverage.getGeometry().size();
                IndexMap indexMap = getIndexMap(coveragePostProcessing, coverage.getGeometry());
                try {
                    // getSingleDst collapses the map onto one output position, so the buffer of
                    // length 1 receives the combined value.
                    coverage.read(singleValueBuffer, indexMap.getSingleDst());
                }
                catch (IOException ignored) {
                    singleValueBuffer[0] = Float.NaN;
                }
                // An index map with no entries selects no cell, so NaN is stored instead of
                // whatever the buffer still holds.
                float value = indexMap.size() == 0 ? Float.NaN : singleValueBuffer[0];
                if (coveragePostProcessing.getType() == TimeSeriesPostProcessingType.GRID_CELLS_AREA_TIMES_AVERAGE) {
                    // If the area cannot be found, NaN, the product is NaN too.
                    value *= (float) getArea(coverage.getGeometry().getGeoDatum());
                }
                targetArray.putValue(time, value, flag, comment);
            }
        }
    }

    /**
     * Returns the area of the points behind the current index map, cached in
     * currentIndexOutputArea until getIndexMap rebuilds. Gives NaN when there are no points.
     * Points in a datum not using meters are first converted to the coverage datum.
     */
    private double getArea(GeoDatum geoDatum) {
        double currentIndexOutputArea = this.currentIndexOutputArea;
        if (!Double.isNaN(currentIndexOutputArea)) {
            return currentIndexOutputArea;
        }

        GeoMultiPoints currentIndexMapGeoMultiPoints = this.currentIndexMapGeoMultiPoints;
        if (currentIndexMapGeoMultiPoints.isEmpty()) {
            return Double.NaN;
        }
        if (!currentIndexMapGeoMultiPoints.getGeoDatum().isUsingMeters()) {
            currentIndexMapGeoMultiPoints = currentIndexMapGeoMultiPoints.convert(geoDatum);
        }
        currentIndexOutputArea = GeoPointUtils.getArea(currentIndexMapGeoMultiPoints);
        return this.currentIndexOutputArea = currentIndexOutputArea;


    }

    /**
     * A single point returns the closest-cell map whatever the type. Otherwise the type picks how
     * the selected cells combine into one value; types that do not reduce grid cells throw
     * UnsupportedOperationException.
     */
    private IndexMap getIndexMap(CoveragePostProcessing coveragePostProcessing, Geometry gridGeometry) {
        GeoMultiPoints multiPoints = coveragePostProcessing.getGeoMultiPoints();
        IndexMap indexMap = getIndexMap(multiPoints, gridGeometry);
        if ((multiPoints.size() == 1 && multiPoints.get(0).size() == 1)) {
            return indexMap;
        }
        switch (coveragePostProcessing.getType()) {
            case NONE:
            case AREA_MASS_BALANCE:
            case LONGITUDINAL_PROFILE:
            case LONGITUDINAL_SIGMA_REFERENCE:
            case LONGITUDINAL_2D_PROFILE:
            case VERTICAL_PROFILE:
            case GRID_SIGMA_POINT:
            case GRID_SIGMA_REFERENCE:
                throw new UnsupportedOperationException();
            case GRID_CELLS_AVERAGE:
            case GRID_CELLS_AREA_TIMES_AVERAGE:
                // GRID_CELLS_AREA_TIMES_AVERAGE shares the average mapping; its area factor is
                // applied afterwards in putGridCellValuesToProcessedValue.
                return indexMap.getSingleDst().getSkipNaN().getNormalized();
            case GRID_CELLS_MIN:
                return indexMap.getSingleDst().getCopyMin();
            case GRID_CELLS_MAX:
                return indexMap.getSingleDst().getCopyMax();
            case GRID_CELLS_SUMMATION:
                return indexMap.getSingleDst();
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    /**
     * Caches the index map for the last used geometry and multi points (compared by identity).
     */
    private IndexMap getIndexMap(GeoMultiPoints geoMultiPoints, Geometry indexMapGeometry) {
        // One point with one coordinate maps to the closest grid cell with no distance limit;
        // anything else is treated as polygons and mapped by area with SUM.
        if ((currentIndexMapGeoMultiPoints != geoMultiPoints) || (this.currentIndexMapGeometry != indexMapGeometry)) {
            boolean pointOfInterest = geoMultiPoints.size() == 1 && geoMultiPoints.get(0).size() == 1;
            IndexMap indexMap = pointOfInterest ? ClosestDistanceIndexMapFactory.create(indexMapGeometry, PointsGeometry.create(geoMultiPoints.get(0)), Double.POSITIVE_INFINITY, indexMapGeometry.getGeoDatum()) :
                                                  AreaIndexMapFactory.create(indexMapGeometry, new PolygonsGeometry(geoMultiPoints), AreaIndexMapFactory.Type.SUM);
            this.currentIndexMap = indexMap;
            this.currentIndexMapGeometry = indexMapGeometry;
            this.currentIndexMapGeoMultiPoints = geoMultiPoints;
            // The cached area belongs to the old points, so it must be cleared here.
            this.currentIndexOutputArea = Double.NaN;
            return indexMap;
        }
        else {
            return currentIndexMap;
        }
    }

    /**
     * Valid after applyCoveragePostProcessing; it covers only that call's coverages.
     */
    long getCoverageCellCount() {
        return coverageCellCount;
    }

    /**
     * Used only as the initial value of currentGridCellResolver.
     */
    private static Box<int[], double[]> resolveNoGridCells(Geometry geometry, GeoMultiPoint geoMultiPoint) throws Error {
        return null;
    }
}
