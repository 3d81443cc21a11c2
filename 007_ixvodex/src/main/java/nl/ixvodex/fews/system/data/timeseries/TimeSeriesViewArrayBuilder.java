/*
 * Builds one view time series array out of stored time series blobs for a single group, ensemble
 * member and period, and collects statistics about the blobs it used. putBlobsFromOldToNew walks a
 * newest-first blob range from its oldest end to its newest end, loads missing blob bytes in
 * batches, and passes each blob to putBlob. putBlob chooses a path from the blob size, the time
 * series set and its coverage post-processing type: a single stored value, a plain copy of the
 * blob array, a reduction over grid cells, or placing values into a longitudinal or vertical
 * profile. Every path reports a treated start time, or Long.MAX_VALUE when it added nothing. Index
 * maps, buffers and the decoding stream are kept in fields and reused across blobs. Statistics add
 * up across calls until reset(), and the setters should be called before blobs are put, because
 * they decide thinning, edit logging and statistics.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.coverage.AreaIndexMapFactory;
import nl.ixvodex.util.coverage.ClosestDistanceIndexMapFactory;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.io.RecyclableDataInputStream;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesThinningUtils;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

/**
 * One instance holds mutable caches, reusable buffers and running statistics shared by all put
 * methods, so blobs are put one at a time through the same builder and the statistics getters
 * report everything put since the last reset().
 */
final class TimeSeriesViewArrayBuilder {

    private final TimeSeriesBlobs  blobs;
    private final SystemActivityDescriptors systemActivityDescriptors;
    private final RegionLocations   regionLocations;
    /**
     * The grid-cell reduction cache: currentIndexMap stays valid while the coverage geometry
     * equals currentGeometry and the post-processing point set is the same object as
     * currentPostProcessingGeoMultiPoint.
     */
    private       IndexMap          currentIndexMap = null;
    private       Geometry          currentGeometry = null;
    private       GeoMultiPoint     currentPostProcessingGeoMultiPoint = null;
    /**
     * Receives the cell values read through currentIndexMap. findGridCells resizes it to the map
     * size, so coverage.read fills one slot per mapped cell.
     */
    private       float[]           tempFloatBuffer = Clasz.floats.emptyArray();

    /**
     * The profile cache used by putGridCellValuesToProfile. It is rebuilt when the grid geometry
     * or point set is no longer equal, or when the resolver is a different object.
     */
    private       IndexMap                                    currentProfileIndexMap          = null;
    private       Geometry                                    currentProfileGridGeometry      = null;
    private       GeoMultiPoint                               currentGeoMultiPoint            = null;
    private       BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>> currentGridCellResolver         = null;
    private       float[]                                     tempProfileFloatBuffer          = null;
    private       ProfileGeometry                             currentProfileGeometry          = null;
    /**
     * A single-entry cache for getCellIndex, keyed by the identity of both the geometry and the
     * point set. A cached result of -1 is returned again without a new search.
     */
    private       int                                         cachedCellIndex                 = -1;
    private       Geometry                                    cachedCellIndexGeometry         = null;
    private       GeoMultiPoint                               cachedCellIndexGeoMultipoint    = null;

    /**
     * Every blob passed to updateStatistics is added here, even when calculateStatistics is false.
     */
    private final ArrayList<TimeSeriesBlob>                   usedBlobs = new ArrayList<>();
    /**
     * Each blob adds 1 / (ensemble member count × group size), so a blob shared by 2 members and 5
     * locations counts 0.1.
     */
    private       float                                       weightedBlobCount = 0.0F;
    /**
     * Starts at positive infinity so the first Math.min in updateStatistics takes the first
     * resolution as it is.
     */
    private       float                                       finestValueResolution = Float.POSITIVE_INFINITY;
    private       int                                         valueMaxBits = 0;
    private       float                                       diskSpace = 0;
    private       int                                         timeStepCount = 0;
    /**
     * -1 means no blob has been seen yet. updateSynchLevelStatistics sets the first level here and
     * the first conflicting level in inconsistentSyncLevel.
     */
    private       int                                         syncLevel = -1;
    private       int                                         inconsistentSyncLevel = -1;
    /**
     * Created lazily by trackOverlapAmalgamatePeriods and stays null when no amalgamated import
     * activity is set or only that activity's blobs are put.
     */
    private       Map<SystemActivityDescriptor,Period>        amalgamateOverlapPeriods = null;
    private       String                                      syncLevelWorkflowId = null;
    private       String                                      inconsistentSyncLevelWorkflowId = null;
    /**
     * These start at the extreme values so that the first Math.min or Math.max in updateStatistics
     * takes the blob's value.
     */
    private       long                                        earliestExpiryTime = Long.MAX_VALUE;
    private       long                                        newestBlobCreationTime = Long.MIN_VALUE;
    private       long                                        shortestExpiryTimeSpanMillis = Long.MAX_VALUE;
    private       List<EditAction>                            editHistoryLog = null;
    private       boolean                                     calculateStatistics = false;
    private       SystemActivityDescriptor                    amalgamatedImportActivity = SystemActivityDescriptor.NONE;
    private       boolean                                     resolveMissingUsersForManualEdits = false;
    /**
     * One stream is shared by every blob decode in this builder.
     */
    private final RecyclableDataInputStream                   dataInputStream = new RecyclableDataInputStream();
    private       String                                      amalgamateWorkflowId = null;
    private final TimeSeriesBlobsCache                        cache;
    /**
     * Holds the value that ThreadUtils.checkInterrupted returned last time; putBlob passes it back
     * in on each call.
     */
    private       long                                        checkInterruptedTime = Long.MIN_VALUE;
    private       boolean                                     anyCellFoundForGridCellAverage = false;
    private       boolean                                     archiveIntegrationBlobUsed = false;
    /**
     * Captured once, on the thread that creates the builder, and passed to every blob byte fetch.
     */
    private final boolean                                     eventDispatchThread = ThreadUtils.isEventDispatchThread();
    /**
     * A value above 1 ms turns on per-blob thinning at this resolution. Otherwise infoStatistics
     * decides, as in isPerBlobThinningSometimesPossible.
     */
    private       long                                        thinningTimeResolutionMillis = 0L;
    private       long                                        infoStatistics = 0L;
    /**
     * The time used to pick a location's grid geometry and, in putBlobArray, to test whether a
     * blob covers the present.
     */
    private final long                                        systemTime;

    TimeSeriesViewArrayBuilder(TimeSeriesBlobs blobs, SystemActivityDescriptors systemActivityDescriptors, RegionLocations regionLocations, long systemTime, TimeSeriesBlobsCache cache) {
        this.blobs = blobs;
        this.systemActivityDescriptors = systemActivityDescriptors;
        this.regionLocations = regionLocations;
        this.cache = cache;
        this.systemTime = systemTime;
    }

    /**
     * Reduces each coverage of the blob within the period to one scalar over the grid cells chosen
     * by the post-processing points, then puts it at that time with the stored flag and comment.
     * Returns the later of the blob start and the period start, or Long.MAX_VALUE when the blob
     * cannot be decoded or has no time inside the period.
     */
    private long putGridCellValuesToProcessedValue(final TimeSeriesBlob blob,
                                               final byte[] blobBytes,
                                               final TimeSeriesGroup group,
                                               final EnsembleMember ensembleMember,
                                               final Period period,
                                               final CoveragePostProcessing coveragePostProcessing,
                                               final TimeSeriesArray<FewsTimeSeriesHeader> tsa) throws DataStoreException {
        final TimeSeriesArray blobArray = blob.toTimeSeriesArray(group, ensembleMember, tsa.getTimeStep(), tsa.getHeader().getGeometry(), blobs, blobBytes, dataInputStream, null, period);
        if (blobArray == null)
            return Long.MAX_VALUE;
        if (!blobArray.isAnyTimeCommon(period))
            return Long.MAX_VALUE;
        if (editHistoryLog != null)
            logEditAction(blobArray, blob, period);
        // Computed before the index check below. For a blob starting at 10:00 and a period
        // starting at 09:00 this gives 10:00.
        final long treatedStartTime = Math.max(blobArray.getStartTime(), period.getStartTime());
        final int indexStart = blobArray.firstIndexAfterOrAtTime(period.getStartTime());
        final int indexEnd   = blobArray.lastIndexBeforeOrAtTime(period.getEndTime());
        if (indexStart > indexEnd)
            return Long.MAX_VALUE; // no values within period
        // Statistics are taken once per blob, at the first non-null coverage that yields an index
        // map, so a blob counts once however many times it has.
        boolean anyIndexUpdated = false;
        for (int i = indexStart; i <= indexEnd; i++) {
            final long dateTime = blobArray.getTime(i);
            assert period.contains(dateTime);

            final Coverage coverage = blobArray.getCoverage(i);
            final byte flag = blobArray.getFlag(i);
            final String comment = blobArray.getComment(i);

            // A time with no coverage still gets an entry, NaN with the stored flag and comment,
            // so the time is not lost from the result.
            if (coverage == null) {
                tsa.putValue(dateTime, Float.NaN, flag);
                if (comment != null) tsa.setComment(tsa.indexOfTime(dateTime), comment);
                continue;
            }

            // Rebuilds currentIndexMap only when this coverage's geometry or the point set has
            // changed, so blobs on the same grid reuse one map.
            findGridCells(coveragePostProcessing, coverage.getGeometry());
            if (!anyIndexUpdated && currentIndexMap != null) {
                // Passes the number of distinct source cells as the source count and the full grid
                // size as the cell count, which updateStatistics uses to share disk space.
                updateStatistics(blob, group, ensembleMember, blobArray.getUnmarshalledValueResolution(), blobArray.getUnmarshalledValueBits(), indexEnd - indexStart + 1, blobArray.size(), currentIndexMap.getUniqueSrcIndicesCount(), coverage.getGeometry().size(), blobArray);
                anyIndexUpdated = true;
            }

            // No mapped cell means no value can be formed, so NaN is put with the stored flag.
            if (currentIndexMap == null || currentIndexMap.size() < 1) {
                tsa.putValue(dateTime, Float.NaN, flag);
                if (comment != null) tsa.setComment(tsa.indexOfTime(dateTime), comment);
                continue;
            }
            // Set once a non-empty cell mapping exists, even if the read below fails.
            // checkGridCellAvailable also sets it.
            anyCellFoundForGridCellAverage = true;
            // A failed read gives NaN at this time only. The loop goes on with the next time
            // rather than dropping the whole blob.
            try {
                coverage.read(tempFloatBuffer, currentIndexMap);
            }
            catch (IOException e) {
                tsa.putValue(dateTime, Float.NaN, flag);
                if (comment != null) tsa.setComment(tsa.indexOfTime(dateTime), comment);
                continue;
            }

            float calculatedValue = Float.NaN;
            final TimeSeriesPostProcessingType postProcessingType = coveragePostProcessing.getType();
            // Averages divide the plain sum by the map's total weight; for example, a buffer {2,
            // 4} with total weight 2 gives 3. The average uses sum, not sumSkipNaN as the other
            // two types do. A type not listed here leaves NaN.
            if (postProcessingType.isGridCellAverage())
                calculatedValue = (float) (FloatArrayUtils.sum(tempFloatBuffer) / currentIndexMap.getTotalWeight());
            else if (postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_AREA_TIMES_AVERAGE)
                calculatedValue = (float) FloatArrayUtils.sumSkipNaN(tempFloatBuffer);
            else if (postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_SUMMATION)
                calculatedValue = (float) FloatArrayUtils.sumSkipNaN(tempFloatBuffer);

            tsa.putValue(dateTime, calculatedValue, flag);
            if (comment != null) tsa.setComment(tsa.indexOfTime(dateTime), comment);
        }
        return treatedStartTime;
    }

    /**
     * Rebuilds currentIndexMap for the given geometry when there is no map, the map is empty, the
     * geometry differs, or a different point-set object is used. A point set of more than two
     * points whose first and last points coincide is treated as a closed polygon; any other point
     * set maps each point to its nearest cell.
     */
    private void findGridCells(CoveragePostProcessing coveragePostProcessing, Geometry geometry) {
        final GeoMultiPoint geoMultiPoint = coveragePostProcessing.getGeoMultiPoint();

        if (currentIndexMap == null || currentIndexMap.size() < 1 || !currentGeometry.equals(geometry) || (currentPostProcessingGeoMultiPoint != null && currentPostProcessingGeoMultiPoint != geoMultiPoint)) {
            // For example, four points where point 3 equals point 0 form a triangle, so the area
            // path is taken, while three points where the last differs from the first use the
            // nearest-cell path.
            if (geoMultiPoint.size() > 2 &&
                    geoMultiPoint.getX(0) == geoMultiPoint.getX(geoMultiPoint.size() - 1) &&
                    geoMultiPoint.getY(0) == geoMultiPoint.getY(geoMultiPoint.size() - 1)) {
                final IndexMap indexMap;
                // The area-times-average type builds a polygon that carries its computed area and
                // uses the AVERAGE_TIMES_OUTPUT_AREA mapping. Every other type uses a SUM mapping
                // over the plain polygon.
                if (coveragePostProcessing.getType() == TimeSeriesPostProcessingType.GRID_CELLS_AREA_TIMES_AVERAGE) {
                    final double area = GeoPointUtils.getArea(geoMultiPoint);
                    final PolygonGeometry polygon = new PolygonGeometry(geoMultiPoint, null, area, null);
                    indexMap = AreaIndexMapFactory.create(geometry, polygon, AreaIndexMapFactory.Type.AVERAGE_TIMES_OUTPUT_AREA);
                } else {
                    final PolygonGeometry polygon = new PolygonGeometry(geoMultiPoint);
                    indexMap = AreaIndexMapFactory.create(geometry, polygon, AreaIndexMapFactory.Type.SUM);
                }
                if (indexMap != null && indexMap.size() >= 1) {
                    // Copies the map with destinations 0..n-1 so that each selected source cell
                    // gets its own slot in tempFloatBuffer while keeping its weight; source cells
                    // {17, 42} become destinations {0, 1}.
                    final int[] dstIndices = new int[indexMap.size()];
                    final int[] srcIndices = new int[indexMap.size()];
                    final double[] weights = new double[indexMap.size()];
                    for (int i = 0; i < indexMap.size(); i++) {
                        srcIndices[i] = indexMap.getSrcIndex(i);
                        dstIndices[i] = i;
                        weights[i] = indexMap.getWeight(i);
                    }
                    currentIndexMap = new IndexMap(srcIndices, dstIndices, weights);
                }
                else {
                    currentIndexMap = null;
                }
            } else {
                // The distance limit is positive infinity, so the search has no distance cutoff,
                // and the grid's own geodatum is used.
                currentIndexMap = ClosestDistanceIndexMapFactory.create(geometry, new PointsGeometry(GeoPointUtils.toArray(geoMultiPoint)), Double.POSITIVE_INFINITY, geometry.getGeoDatum());
            }
            // The buffer is reallocated only when the map size changes. A null map leaves the old
            // buffer in place.
            if (currentIndexMap != null && currentIndexMap.size() != tempFloatBuffer.length)
                tempFloatBuffer = new float[currentIndexMap.size()];
            // A null or empty map is not reused: the test at the top rebuilds whenever the map is
            // null or empty, even with the same geometry and points.
            currentGeometry = geometry;
            currentPostProcessingGeoMultiPoint = geoMultiPoint;
        }
    }

    /**
     * Fills profile values along a line of points from the grid cells of each coverage. When the
     * result array is a COVERAGE, each time gets a profile coverage. When it is a SCALAR_MAP, the
     * values become one row of a two-dimensional vertical profile. Returns the later of the blob
     * start and the period start, or Long.MAX_VALUE when nothing could be decoded or no time is in
     * the period.
     */
    private long putGridCellValuesToProfile(final TimeSeriesBlob blob,
                                            final byte[] blobBytes,
                                            final TimeSeriesGroup group,
                                            final EnsembleMember ensembleMember,
                                            final Period period,
                                            final CoveragePostProcessing coveragePostProcessing,
                                            final TimeSeriesArray<FewsTimeSeriesHeader> tsa) throws DataStoreException {
        final FewsTimeSeriesHeader header = tsa.getHeader();
        // Uses the location's grid as it is at systemTime, falling back to the parent location's
        // grid when the location has none.
        Geometry gridGeometry = header.getLocation().getGridGeometry(systemTime);
        if (gridGeometry == null && header.getLocation().getParentLocation() != null)
            gridGeometry = header.getLocation().getParentLocation().getGridGeometry(systemTime);
        final TimeSeriesArray blobArray = blob.toTimeSeriesArray(group, ensembleMember, tsa.getTimeStep(), gridGeometry, blobs, blobBytes, dataInputStream, null, period);
        if (blobArray == null)
            return Long.MAX_VALUE;
        if (!blobArray.isAnyTimeCommon(period))
            return Long.MAX_VALUE;
        final long treatedStartTime = Math.max(blobArray.getStartTime(), period.getStartTime());
        if (editHistoryLog != null)
            logEditAction(blobArray, blob, period);

        // The sub-array may still hold times outside the period, so each time is checked again in
        // the loop.
        final TimeSeriesArray profileArray = blobArray.subArray(period);
        // The vertical profile geometry and this location's row in it are built once per call, at
        // the first time that has cell values.
        ProfileGeometry profileGeometry = null;
        int labelIndex = -1;
        for (int i = 0; i < profileArray.size(); i++) {
            final long dateTime = profileArray.getTime(i);
            if (!period.contains(dateTime))
                continue;
            final Coverage coverage = profileArray.getCoverage(i);
            profileArray.getFlag(i);

            if (coverage == null) {
                tsa.putMissingValue(dateTime);
                continue;
            }

            final GeoMultiPoint geoMultiPoint = coveragePostProcessing.getGeoMultiPoint();
            final BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>> gridCellResolver = coveragePostProcessing.getGridCellResolver();
            // Because the test starts with the null map, the geometry and point fields are never
            // read before the first build. The resolver is compared by identity and the geometries
            // and points by equals.
            if (currentProfileIndexMap == null ||
                    !currentProfileGridGeometry.equals(coverage.getGeometry()) ||
                    !currentGeoMultiPoint.equals(geoMultiPoint) ||
                    currentGridCellResolver != gridCellResolver) {
                assert geoMultiPoint != null && geoMultiPoint.size() > 1;
                currentGeoMultiPoint = geoMultiPoint;
                currentProfileGridGeometry = coverage.getGeometry();
                currentGridCellResolver = gridCellResolver;
                // The resolver returns the selected cell indices and their weights, from which the
                // profile geometry and the index map are made.
                final Box<int[], double[]> result = gridCellResolver.apply(coverage.getGeometry(), geoMultiPoint);
                final int[] indices = result.getObject0();
                final double[] weights = result.getObject1();
                currentProfileGeometry = GridUtils.createProfileGeometry(currentProfileGridGeometry, indices, weights);
                if (currentProfileGeometry != null) {
                    tempProfileFloatBuffer = new float[currentProfileGeometry.size()];
                    currentProfileIndexMap = new IndexMap(Clasz.ints.copyOfArray(indices));
                }
                else {
                    // With no profile geometry, the buffer is empty and the map null, so every
                    // time is put as missing until the cache key changes.
                    tempProfileFloatBuffer = Clasz.floats.emptyArray();
                    currentProfileIndexMap = null;
                }
            }
            if (currentProfileIndexMap == null) {
                tsa.putMissingValue(dateTime);
                continue;
            }

            try {
                coverage.read(tempProfileFloatBuffer, currentProfileIndexMap);
            }
            catch (IOException e) {
                tsa.putMissingValue(dateTime);
                continue;
            }

            // A coverage result gets the whole profile at this time. Otherwise the assert below
            // expects a scalar map, and the cells become one row of it.
            if (tsa.getType() == TimeSeriesArray.Type.COVERAGE)
                tsa.putValue(dateTime, tempProfileFloatBuffer, currentProfileGeometry);
            else {
                assert tsa.getType() == TimeSeriesArray.Type.SCALAR_MAP;
                if (profileGeometry == null) {
                    Location location = header.getLocation();
                    // A location without child locations takes its parent, so that the profile is
                    // built from a location that has children.
                    if (location.getChildLocations().isEmpty())
                        location = location.getParentLocation();
                    profileGeometry = TimeSeriesViewUtils.createVerticalProfileGeometry(location, EmptyGeoMultiPoint.WGS_1984, TaskRunDescriptor.NONE, dateTime);
                    // The row is looked up by the group's location id among the profile labels.
                    labelIndex = profileGeometry.indexOfLabel(group.getLocationId());
                }
                putProfileValues(dateTime, tempProfileFloatBuffer, currentProfileGeometry, profileGeometry, labelIndex, tsa);
            }
        }
        return treatedStartTime;
    }

    /**
     * Writes the buffer into row labelIndex2D of the two-dimensional scalar map at this time,
     * creating an all-NaN map the first time. Cells are stored row by row, so with 5 profile cells
     * and row 2 the values go to flat indices 10 to 14.
     */
    private static void putProfileValues(long dateTime, float[] tempProfileFloatBuffer, ProfileGeometry profileGeometry, ProfileGeometry profileGeometry2D, int labelIndex2D, TimeSeriesArray tsa) {
        final int dateTimeIndex = tsa.indexOfTime(dateTime);
        ScalarMap scalarMap = dateTimeIndex == -1 ? null : tsa.getScalarMap(dateTimeIndex);
        if (scalarMap == null) {
            scalarMap = createEmpty2DProfile(profileGeometry, profileGeometry2D);
            // Compression is turned off on the new map before its cells are written one by one, as
            // putProfileValue does for new profile coverages.
            scalarMap.getValues().setInstantCompressionEnabled(false);
            tsa.putValue(dateTime, scalarMap);
        }
        final Floats floats = scalarMap.getValues();
        for (int i = 0; i < tempProfileFloatBuffer.length; i++)
            floats.setValue(profileGeometry.size() * labelIndex2D + i, tempProfileFloatBuffer[i]);
    }

    /**
     * Puts one value per blob time into a profile coverage, in the cell labelled with this group's
     * location. Each value is the blob's scalar value or, for a grid blob, the value of the cell
     * closest to the single given point. Returns the later of the blob start and the period start,
     * or Long.MAX_VALUE when the blob cannot be decoded.
     */
    private long putValuesToProfile(final TimeSeriesBlob blob,
                                                       final byte[] blobBytes,
                                                       final TimeSeriesGroup group,
                                                       final EnsembleMember ensembleMember,
                                                       final Period period,
                                                       final GeoMultiPoint geoMultiPoint,
                                                       final TimeSeriesArray<FewsTimeSeriesHeader> tsa) throws DataStoreException {
        final Location location = tsa.getHeader().getLocation();
        Geometry     gridGeometry = location.getGridGeometry(systemTime);
        if (gridGeometry == null && location.getParentLocation() != Location.NONE)
            gridGeometry = location.getParentLocation().getGridGeometry(systemTime);
        final TimeSeriesArray blobArray = blob.toTimeSeriesArray(group, ensembleMember, tsa.getTimeStep(), gridGeometry, blobs, blobBytes, dataInputStream, null, period);
        if (blobArray == null)
            return Long.MAX_VALUE;
        // Unlike the other put paths there is no early return for a blob outside the period; the
        // assert states that callers pass only overlapping blobs.
        assert blobArray.isAnyTimeCommon(period);
        final long treatedStartTime = Math.max(blobArray.getStartTime(), period.getStartTime());
        if (editHistoryLog != null)
            logEditAction(blobArray, blob, period);
        final int indexStart = blobArray.firstIndexAfterOrAtTime(period.getStartTime());
        final int indexEnd   = blobArray.lastIndexBeforeOrAtTime(period.getEndTime());
        for (int index = indexStart; index <= indexEnd; index++) {
            final float value = getFloatValue(blobArray, index, geoMultiPoint);
            final long time = blobArray.getTime(index);
            // The profile labels are matched against the non-persistent form of the group's
            // location id.
            final String locationId = regionLocations.toNonPersistentId(group.getLocationId());
            putProfileValue(tsa, time, locationId, value);
        }
        return treatedStartTime;
    }

    /**
     * Sets one labelled cell of the profile coverage at the given time, creating the coverage from
     * the result array when that time has none yet. If the label is not in the profile geometry,
     * nothing is written and a newly created coverage is not stored.
     */
    private static void putProfileValue(final TimeSeriesArray<FewsTimeSeriesHeader> tsa, final long time, final String locationId, final float value) throws DataStoreException {
        final int timeIndex = tsa.indexOfTime(time);
        Coverage profile = timeIndex == -1 ? null : tsa.getCoverage(timeIndex);
        if (profile == null) {
            profile = tsa.createValue();
            profile.setInstantCompressionEnabled(false);
        }
        final Geometry profileGeometry = profile.getGeometry();
        final int cellIndex = profileGeometry.indexOfLabel(locationId);
        if (cellIndex == -1)
            return;
        try {
            profile.setCellValue(cellIndex, value);
        }
        catch (IOException e) {
            throw new DataStoreException(e);
        }
        // Put back after the cell is set, so a newly created profile is stored and an existing one
        // is replaced at this time.
        tsa.putValue(time, profile);
    }

    /**
     * The first axis holds the chainages of the second geometry and the second axis those of the
     * first. Every cell starts as NaN.
     */
    private static ScalarMap createEmpty2DProfile(ProfileGeometry geometry, ProfileGeometry airGapGeometry) {
        final Floats yOrdinates = toAxis(geometry);
        final Floats yTimeOrdinates = toAxis(airGapGeometry);
        return new ScalarMap(new Floats[] {yTimeOrdinates, yOrdinates}, Float.NaN);
    }

    /**
     * Returns one frozen axis holding the chainage of each geometry cell as a float, in cell
     * order.
     */
    private static Floats toAxis(ProfileGeometry geometry) {
        final Floats yOrdinates = new Floats(geometry.size());
        float[] points = new float[geometry.size()];
        for (int i = 0; i < points.length; i++)
            points[i] = (float) geometry.getChainage(i);
        yOrdinates.putValues(points);
        yOrdinates.freeze();
        return yOrdinates;
    }

    /**
     * Scalar blobs give their value directly. A grid blob gives the value of the cell closest to
     * the single point, or NaN when the coverage is absent or no cell is found. A read failure is
     * raised as a DataStoreException here, whereas the grid-average path puts NaN instead.
     */
    private float getFloatValue(TimeSeriesArray blobArray, int index, GeoMultiPoint geoMultiPoint) throws DataStoreException {
        if (blobArray.isScalar())
            return blobArray.getValue(index);
        final Coverage coverage = blobArray.getCoverage(index);
        if (coverage == null)
            return Float.NaN;
        final int cellIndex = getCellIndex(coverage.getGeometry(), geoMultiPoint);
        if (cellIndex == -1)
            return Float.NaN;
        try {
            final float[] buffer = new float[1];
            coverage.read(buffer, new IndexMap(new int[] {cellIndex}, new int[] {0}));
            return buffer[0];
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * The cache is checked before the size test, so a point set already cached is not checked
     * again. Any point set other than exactly one point is rejected.
     */
    private int getCellIndex(Geometry geometry, GeoMultiPoint geoMultiPoint) {
        if (
           this.cachedCellIndexGeometry == geometry
           && this.cachedCellIndexGeoMultipoint == geoMultiPoint
        ) {
           return this.cachedCellIndex;
        }

        if (geoMultiPoint.size() != 1)
            throw new IllegalArgumentException("geoMultiPoint.size() != 1");
        // The point's x, y and height are turned into XYZ coordinates in the point set's own
        // geodatum before the closest-point search.
        final int geometryCellIndex = geometry.indexOfClosestPoint(geoMultiPoint.getGeoDatum().createXYZ(geoMultiPoint.getX(0), geoMultiPoint.getY(0), geoMultiPoint.getHeight(0)));

        this.cachedCellIndex = geometryCellIndex;
        this.cachedCellIndexGeometry = geometry;
        this.cachedCellIndexGeoMultipoint = geoMultiPoint;
        return geometryCellIndex;
    }

    /**
     * Puts blobs[start .. start+length-1] into tsa. The range is ordered newest first, as the
     * assert in the loop checks, and is processed from its last (oldest) element to start
     * (newest). Returns the earliest treated start time over all blobs, or Long.MAX_VALUE when
     * length is 0 or no blob added anything.
     */
    long putBlobsFromOldToNew(
        TimeSeriesBlob[] blobs,
        int start,
        int length,
        boolean regionEdited,
        TimeSeriesGroup group,
        Period period,
        Period treatedPeriod,
        CoveragePostProcessing postProcessing,
        TimeSeriesArray<FewsTimeSeriesHeader> tsa,
        TimeSeriesArray reusableArray
    ) throws DataStoreException {
        assert length >= 0;
        if (length == 0)
            return Long.MAX_VALUE;

        final FewsTimeSeriesHeader header = tsa.getHeader();
        // Non-ensemble groups always read the main member, whatever member the header names.
        final EnsembleMember ensembleMember = group.isEnsemble() ? header.getEnsembleMember() : EnsembleMember.MAIN;
        final TimeSeriesQueries timeSeriesQueries;
        // For an edited region no query is built, and the loads below are skipped.
        if (regionEdited)
            timeSeriesQueries = null;
        else {
            timeSeriesQueries = new TimeSeriesQueries(1);
            // When the group holds simulated historical series but the header is a simulated
            // forecast, the query uses the header's simulated-historical module instance instead
            // of its own.
            timeSeriesQueries.add(group,
                    group.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL && header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING
                    ? header.getModuleInstanceDescriptor().getSimulatedHistoricalModuleInstanceDescriptor()
                    : header.getModuleInstanceDescriptor(),
                    ensembleMember, Period.ANY_TIME);
        }

        // Blob periods are worked out only when thinning could apply and the blobs overlap.
        // Without overlap the array stays null, and overlapsWithOthers then reports no overlap for
        // each blob.
        final boolean perBlobThinningSometimesPossible = isPerBlobThinningSometimesPossible(tsa);
        final Period[] perBlobParts = perBlobThinningSometimesPossible && TimeSeriesBlob.containsOverlap(blobs, start, length) ?
            TimeSeriesBlob.getPeriods(blobs, start, length, IrregularTimeStep.INSTANCE, this.blobs, group, ensembleMember, eventDispatchThread, dataInputStream) : null;

        // last (oldest) blob
        TimeSeriesBlob newBlob = blobs[start+length-1];
        if (!regionEdited && newBlob.isLoadRequired(timeSeriesQueries)) {
            // The load batch starts from the oldest unloaded blob and works backwards within a
            // byte budget of 20971520, so one load can bring in several of the blobs that follow.
            this.blobs.load(
                TimeSeriesBlob.getLoadableTillByteCountReverse(blobs, start, length, timeSeriesQueries, 20971520L),
                timeSeriesQueries,
                cache
            ); // loading missing blob
            assert !newBlob.isLoadRequired(timeSeriesQueries);
        }

        // The perBlobParts index is relative to start, so the oldest blob is length - 1. Thinning
        // is applied to a blob only when its period overlaps no other blob's period.
        long treatedStartTime = putBlob(newBlob, group, ensembleMember, period, treatedPeriod, postProcessing, tsa, reusableArray,
                perBlobThinningSometimesPossible && !overlapsWithOthers(perBlobParts, length - 1));

        // With one blob there is no loop, so missing users are resolved here for blobs[start].
        if (length == 1) {
            // no other blobs
            if (resolveMissingUsersForManualEdits)
                resolveMissingUsersForManualEdits(blobs[start], tsa);
            return treatedStartTime;
        }

        for (int i = start + length - 2; i >= start; i--) {
            final TimeSeriesBlob previousBlob = blobs[i];
            assert previousBlob.isNewerThan(newBlob);
            newBlob = previousBlob;

            if (!regionEdited && newBlob.isLoadRequired(timeSeriesQueries)) {
                this.blobs.load(
                    TimeSeriesBlob.getLoadableTillByteCountReverse(blobs, start, i - start + 1, timeSeriesQueries, 20971520L),
                    timeSeriesQueries,
                    cache
                ); // loading missing blob
                assert !newBlob.isLoadRequired(timeSeriesQueries);
            }

            // A blob that added nothing returns Long.MAX_VALUE and cannot lower the minimum. With
            // results 10:00 and then 08:00, the result is 08:00.
            treatedStartTime = Math.min(treatedStartTime, putBlob(newBlob, group, ensembleMember, period, treatedPeriod, postProcessing, tsa, reusableArray,
                    perBlobThinningSometimesPossible && !overlapsWithOthers(perBlobParts, i - start)));
        }

        // Users are filled in only after every blob has been put, so entries written by newer
        // blobs are checked against each blob's period.
        if (resolveMissingUsersForManualEdits) {
            for (int i = start, end = start + length; i < end; i++)
                resolveMissingUsersForManualEdits(blobs[i], tsa);
        }

        return treatedStartTime;
    }

    /**
     * Per-blob thinning is possible only for irregular scalar series. It needs either a thinning
     * resolution above 1 ms, or infoStatistics that is non-zero with no bits set besides SIMPLE;
     * infoStatistics equal to SIMPLE gives true.
     */
    private boolean isPerBlobThinningSometimesPossible(TimeSeriesArray<FewsTimeSeriesHeader> tsa) {
        if (tsa.getTimeStep() != IrregularTimeStep.INSTANCE)
            return false;
        if (!tsa.isScalar())
            return false;
        if (thinningTimeResolutionMillis > 1L)
            return true;
        if (infoStatistics == 0L)
            return false;
        return (infoStatistics & ~TimeSeriesInfoStatistics.SIMPLE) == 0L;
    }

    /**
     * Compares the part at index with every other part. A null array, meaning no overlap was found
     * or thinning is impossible, gives false.
     */
    private static boolean overlapsWithOthers(Period[] perBlobParts, int index) {
        if (perBlobParts == null)
            return false;
        Period thisPart = perBlobParts[index];
        for (int j = 0; j < perBlobParts.length; j++)
            if (j != index && perBlobParts[j].isAnyTimeCommon(thisPart))
                return true;
        return false;
    }

    /**
     * Fetches the blob's bytes and sends them to the put path that matches the blob size, the time
     * series set and the post-processing type. Missing bytes, and any exception while decoding or
     * putting, skip the blob with Long.MAX_VALUE; exceptions are first reported to
     * analyzeBlobCorruption.
     */
    private long putBlob(
        TimeSeriesBlob b,
        final TimeSeriesGroup group,
        final EnsembleMember ensembleMember,
        final Period period,
        final Period treatedPeriod,
        final CoveragePostProcessing postProcessing,
        TimeSeriesArray<FewsTimeSeriesHeader> tsa,
        final TimeSeriesArray reusableArray,
        final boolean applyThinning
    ) throws DataStoreException {

        b.checkStartTime(tsa.getTimeStep());
        final byte[] blobBytes = blobs.getBytes(b, b.getIndex(group, ensembleMember), eventDispatchThread);

        if (blobBytes == null)
            return Long.MAX_VALUE;

        // A payload of 8 bytes or fewer holds at most a single time, and the value comes from the
        // blob's own metadata in putSingleFloatValue.
        if (blobBytes.length <= 8) {
            try {
                return putSingleFloatValue(tsa, b, group, ensembleMember, period, postProcessing.getType(), blobBytes);
            } catch (Exception castClassException) {
                blobs.analyzeBlobCorruption(b, group, ensembleMember, blobBytes, castClassException);
                return Long.MAX_VALUE;
            }
        }

        checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);

        try {
            // An on-the-fly longitudinal or vertical profile set takes precedence over the
            // post-processing type.
            if (tsa.getHeader().getTimeSeriesSet().isOnTheFlyLongitudinalProfile() || tsa.getHeader().getTimeSeriesSet().isOnThyFlyVerticalProfile())
                return putValuesToProfile(b, blobBytes, group, ensembleMember, period, postProcessing.getGeoMultiPoint(), tsa);
            switch (postProcessing.getType()) {
                case NONE:
                    return putBlobArray(b, blobBytes, group, ensembleMember, period, treatedPeriod, tsa, reusableArray, applyThinning);
                case LONGITUDINAL_PROFILE:
                case LONGITUDINAL_SIGMA_REFERENCE:
                case LONGITUDINAL_2D_PROFILE:
                    return putGridCellValuesToProfile(b, blobBytes, group, ensembleMember, period, postProcessing, tsa);
                case VERTICAL_PROFILE:
                case GRID_SIGMA_POINT:
                    return putValuesToProfile(b, blobBytes, group, ensembleMember, period, postProcessing.getGeoMultiPoint(), tsa);
                // The area mass balance type is put as a plain blob array, the same as NONE.
                case AREA_MASS_BALANCE:
                    return putBlobArray(b, blobBytes, group, ensembleMember, period, treatedPeriod, tsa, reusableArray, applyThinning);
                case GRID_SIGMA_REFERENCE:
                case GRID_CELLS_AVERAGE:
                case GRID_CELLS_AREA_TIMES_AVERAGE:
                case GRID_CELLS_SUMMATION:
                    return putGridCellValuesToProcessedValue(b, blobBytes, group, ensembleMember, period, postProcessing, tsa);
                // This exception is caught by the handler below, so an unknown type is reported as
                // blob corruption and the blob is skipped.
                default:
                    throw new RuntimeException("Unknown post processing type");
            }
        } catch (Exception castClassException) {
            blobs.analyzeBlobCorruption(b, group, ensembleMember, blobBytes, castClassException);
            return Long.MAX_VALUE;
        }
    }

    /**
     * Clears the running statistics, the used-blob list and the tracked overlap periods so that a
     * new series can be built. Index-map caches and configuration are kept.
     */
    public void reset() {
        timeStepCount = 0;
        usedBlobs.clear();
        archiveIntegrationBlobUsed = false;
        weightedBlobCount = 0;
        diskSpace = 0;
        finestValueResolution = Float.POSITIVE_INFINITY;
        valueMaxBits = 0;
        syncLevel = -1;
        inconsistentSyncLevel = -1;
        earliestExpiryTime = Long.MAX_VALUE;
        newestBlobCreationTime = Long.MIN_VALUE;
        shortestExpiryTimeSpanMillis = Long.MAX_VALUE;
        anyCellFoundForGridCellAverage = false;
        amalgamateOverlapPeriods = null;
    }

    /**
     * Copies the blob's values within treatedPeriod into tsa, plus at most one point on each side
     * when period reaches beyond treatedPeriod. Returns the later of the blob start and the
     * treated period start, or Long.MAX_VALUE when the blob misses the period or cannot be
     * decoded.
     */
    private long putBlobArray(TimeSeriesBlob blob, byte[] blobBytes, final TimeSeriesGroup group, final EnsembleMember ensembleMember, final Period period, final Period treatedPeriod, final TimeSeriesArray tsa, final TimeSeriesArray reusableArray, boolean applyThinning) throws DataStoreException {
        if (!period.isAnyTimeCommon(blob.getPeriod()))
            return Long.MAX_VALUE;
        // The reusable array is offered only for scalar or sample groups; other groups decode into
        // a new array.
        TimeSeriesArray blobArray = blob.toTimeSeriesArray(group, ensembleMember, tsa.getTimeStep(), tsa.getRequiredGeometry(), this.blobs, blobBytes, dataInputStream, group.isScalarOrSample() ? reusableArray : null, period);
        if (blobArray == null)
            return Long.MAX_VALUE;
        if (applyThinning) {
            assert blobArray.getTimeStep() == IrregularTimeStep.INSTANCE;
            assert blobArray.isScalar();
            // A configured resolution thins at that resolution. Otherwise, when infoStatistics
            // holds no bits beyond SIMPLE, blobs that do not cover systemTime are thinned to one
            // year.
            if (thinningTimeResolutionMillis > 1L)
                blobArray = TimeSeriesThinningUtils.applyThinning(blobArray, thinningTimeResolutionMillis, false, true);
            else if (infoStatistics != 0L && (infoStatistics & ~TimeSeriesInfoStatistics.SIMPLE) == 0L) {
                if (!blobArray.isAnyTimeCommon(systemTime, systemTime))
                    blobArray = TimeSeriesThinningUtils.applyThinning(blobArray, 31536000000L, true, false); // one year
            }
        }
        // Statistics runs without an amalgamate workflow id mark values that are missing and
        // completed as original missing before they are copied.
        if (calculateStatistics && amalgamateWorkflowId == null)
            blobArray.flagMissingsCompletedAsOriginalMissing();
        assert blobArray.isAnyTimeCommon(period);
        // Uses treatedPeriod, not period, so the overlap points copied below never move the
        // reported start earlier.
        final long treatedStartTime = Math.max(blobArray.getStartTime(), treatedPeriod.getStartTime());

        // The overlap is tracked over the whole decoded blob span, not only the part inside the
        // treated period.
        trackOverlapAmalgamatePeriods(blob.getSystemActivityDescriptor(), blobArray.getStartTime(), blobArray.getEndTime());
        final int indexStart = blobArray.firstIndexAfterOrAtTime(treatedPeriod.getStartTime());
        final int indexEnd = blobArray.lastIndexBeforeOrAtTime(treatedPeriod.getEndTime());
        if (indexStart != -1 && indexEnd >= indexStart) {
            final int indexCount = indexEnd - indexStart + 1;
            tsa.put(blobArray, indexStart, indexCount);
            if (editHistoryLog != null)
                logEditAction(blobArray, blob, treatedPeriod);
            // Statistics count only the values copied in the treated period, with one source and
            // one cell.
            updateStatistics(blob, group, ensembleMember, blobArray.getUnmarshalledValueResolution(), blobArray.getUnmarshalledValueBits(), indexCount, blobArray.size(), 1, 1, blobArray);
        }

// copy one point (overlap point!) in overlapping period before and after group period
        if (period.getStartTime() < treatedPeriod.getStartTime()) {
            // With a treated period of 10:00 to 12:00, a period of 09:00 to 13:00 and blob times
            // 09:30, 10:00 and so on, the 09:30 point is copied.
            final int i = blobArray.lastIndexBeforeTime(treatedPeriod.getStartTime());
            if (i != -1)
                tsa.put(blobArray, i, 1);
        }

        if (period.getEndTime() > treatedPeriod.getEndTime()) {
            final int i = blobArray.firstIndexAfterTime(treatedPeriod.getEndTime());
            if (i != -1)
                tsa.put(blobArray, i, 1);
        }

        // Cleared once all puts are done, so that a reusable array passed in is empty for the next
        // blob.
        blobArray.clear();
        return treatedStartTime;
    }

    /**
     * Adds one EditAction that sums up the blob values inside the period: the time span actually
     * covered, the value range, and the distinct flags, sources, states, comments and properties.
     * Nothing is added for Period.NEVER or when no blob time falls in the period.
     */
    private void logEditAction(TimeSeriesArray blobArray, TimeSeriesBlob blob, Period period) {
        assert editHistoryLog != null;
        if (period == Period.NEVER)
            return;
        final int indexStart = blobArray.firstIndexAfterOrAtTime(period.getStartTime());
        if (indexStart == -1)
            return;

        final int indexEnd = blobArray.lastIndexBeforeOrAtTime(period.getEndTime());
        if (indexEnd == -1)
            return;

        if (indexEnd < indexStart)
            return;

        final int indexCount = indexEnd - indexStart + 1;

        final TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();

        // Blobs from a task run use its dispatch time. Other blobs use their creation time.
        final long dispatchTime = taskRunDescriptor == TaskRunDescriptor.NONE ? blob.getCreationTime() : taskRunDescriptor.getDispatchTime();
        final String user = getWorkflowOrUserId(blob);

        final FloatRange valueRange = TimeSeriesUtils.getValueRange(blobArray, indexStart, indexCount);
        final byte[] flags = TimeSeriesUtils.getUniqueFlags(blobArray, indexStart, indexCount);
        final byte[] sources = TimeSeriesUtils.getUniqueFlagSources(blobArray, indexStart, indexCount);
        final byte[][] columnFlagSources = TimeSeriesUtils.getUniqueColumnFlagSources(blobArray, indexStart, indexCount);
        final byte[] states = TimeSeriesUtils.getUniqueStates(blobArray, indexStart, indexCount);
        final String[] uniqueComments = blobArray.getUniqueComments(indexStart, indexCount);
        final Properties[] uniqueProperties = blobArray.getUniqueProperties(indexStart, indexCount);

        // Without a workflow or user id for the blob, the distinct users stored in the values are
        // joined with spaces, or "?" when there are none.
        if (user == null) {
            final String[] users = blobArray.getUniqueUsers(indexStart, indexCount);
            final String uniqueUser = users.length == 0 ? "?" : TextUtils.join(users, ' ', '\0');
            final Period actualEditPeriod = new Period(blobArray.getTime(indexStart), blobArray.getTime(indexEnd));
            editHistoryLog.add(new EditAction(dispatchTime, uniqueUser, actualEditPeriod, valueRange, flags, sources, columnFlagSources, states, uniqueComments, uniqueProperties));
        }
        else {
            final Period actualEditPeriod = new Period(blobArray.getTime(indexStart), blobArray.getTime(indexEnd));
            editHistoryLog.add(new EditAction(dispatchTime, user, actualEditPeriod, valueRange, flags, sources, columnFlagSources, states, uniqueComments, uniqueProperties));
        }
    }

    /**
     * Returns the task run's workflow id when there is one, otherwise the user of the blob's
     * system activity. A lookup failure gives null, so the caller falls back to the users stored
     * in the values.
     */
    private String getWorkflowOrUserId(TimeSeriesBlob blob) {
        final TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
        if (taskRunDescriptor != TaskRunDescriptor.NONE) {
            return taskRunDescriptor.getTaskDescriptor().getWorkflowId();
        }
        try {
            return systemActivityDescriptors.getUserId(blob.getSystemActivityDescriptor());
        } catch (DataStoreException e) {
            return null;
        }
    }

    /**
     * Puts the single value a small blob stores in its metadata. The time is the long at offset 0
     * of an 8-byte payload, or the blob period start when the payload is the shared empty array.
     * Returns that time, or Long.MAX_VALUE when it is outside the period or the value stays
     * unavailable after a load.
     */
    private long putSingleFloatValue(
        TimeSeriesArray<FewsTimeSeriesHeader> tsa,
        final TimeSeriesBlob b,
        final TimeSeriesGroup group,
        final EnsembleMember ensembleMember,
        final Period period,
        final TimeSeriesPostProcessingType postProcessing,
        byte[] blobBytes
    ) throws DataStoreException {
        // The shared empty array is recognised by identity, so only that instance, not any
        // zero-length array, selects the period start.
        assert blobBytes == Clasz.bytes.emptyArray() || blobBytes.length == 8;
        assert b.getPeriod().getDuration() == 0 || blobBytes.length == 8;
        final long time = blobBytes == Clasz.bytes.emptyArray() ? b.getPeriod().getStartTime() : BinaryUtils.getLong(blobBytes, 0);
        if (!period.contains(time)) return Long.MAX_VALUE;
        final int locationIndex = b.getIndex(group, ensembleMember);
        float value = b.getMaxValue(locationIndex);
        byte flag = b.getConstantFlag(locationIndex);
        assert flag != 100;
        // Either of these values makes the method load the blob and read the value and flag again.
        // If they persist, the blob is skipped.
        if (value == Float.NEGATIVE_INFINITY || flag == -128) {
            final TimeSeriesQueries timeSeriesQueries = new TimeSeriesQueries(1);
            final FewsTimeSeriesHeader header = tsa.getHeader();
            timeSeriesQueries.add(group,
                    group.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL && header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING
                    ? header.getModuleInstanceDescriptor().getSimulatedHistoricalModuleInstanceDescriptor()
                    : header.getModuleInstanceDescriptor(),
                    ensembleMember, Period.ANY_TIME);
            blobs.load(new TimeSeriesBlob[]{b}, timeSeriesQueries, cache); // loading missing blob
            value = b.getMaxValue(locationIndex);
            flag = b.getConstantFlag(locationIndex);
        }
        if (value == Float.NEGATIVE_INFINITY || flag == -128) return Long.MAX_VALUE;

        final FewsTimeSeriesHeader header = tsa.getHeader();
        // Only an unprocessed set that is not an on-the-fly profile gets a plain scalar write.
        // Every other case goes into a labelled profile cell.
        if (postProcessing == TimeSeriesPostProcessingType.NONE && !header.getTimeSeriesSet().isOnTheFlyLongitudinalProfile() && !header.getTimeSeriesSet().isOnThyFlyVerticalProfile())
            tsa.putValue(time, value, flag);
        else {
            assert postProcessing == TimeSeriesPostProcessingType.VERTICAL_PROFILE ||
                    postProcessing == TimeSeriesPostProcessingType.LONGITUDINAL_PROFILE ||
                    postProcessing == TimeSeriesPostProcessingType.LONGITUDINAL_SIGMA_REFERENCE ||
                    postProcessing == TimeSeriesPostProcessingType.GRID_SIGMA_POINT ||
                    header.getTimeSeriesSet().isOnThyFlyVerticalProfile() ||
                    header.getTimeSeriesSet().isOnTheFlyLongitudinalProfile();
            putProfileValue(tsa, time, group.getLocationId(), value);
        }

        // The edit log reads from tsa over the single written time, since no decoded blob array
        // exists here.
        if (editHistoryLog != null)
            logEditAction(tsa, b, new Period(time, time));
        trackOverlapAmalgamatePeriods(b.getSystemActivityDescriptor(), time, time);
        // Records one time, one source and one cell with no array, so the resolution passed is
        // always taken into the running minimum.
        updateStatistics(b, group, ensembleMember, Float.isNaN(value) ? Float.POSITIVE_INFINITY : Float.NaN, 0, 1, 1, 1, 1, null);
        return time;
    }

    /**
     * When an amalgamated import activity is set, grows a per-activity period that covers the blob
     * spans of every other activity. For example, a tracked span of 10:00 to 12:00 extended by a
     * blob at 13:00 becomes 10:00 to 13:00.
     */
    private void trackOverlapAmalgamatePeriods(final SystemActivityDescriptor sad, final long startTime, final long endTime) {
        final SystemActivityDescriptor df = amalgamatedImportActivity;

        if (df == SystemActivityDescriptor.NONE)
            return;
        if (sad == df)
            return;

        Map<SystemActivityDescriptor,Period> overlapPeriods = amalgamateOverlapPeriods;

        if (overlapPeriods == null)
            amalgamateOverlapPeriods = overlapPeriods = new HashMap<SystemActivityDescriptor, Period>();

        Period overlapPeriod = overlapPeriods.get(sad);

        // A span already inside the tracked period leaves the map unchanged.
        if (overlapPeriod != null && overlapPeriod.contains(startTime, endTime))
            return;

        if (overlapPeriod == null)
            overlapPeriod = Period.create(startTime, endTime);
        else
            overlapPeriod = overlapPeriod.extendTo(startTime).extendTo(endTime);

        overlapPeriods.put(sad, overlapPeriod);
    }

    /**
     * For a blob that did not come from a task run, fills in its activity's user on every entry
     * within the blob period whose value or flag source is manual and whose user is missing. The
     * method returns early when no such entry exists or the user cannot be found.
     */
    private void resolveMissingUsersForManualEdits(final TimeSeriesBlob blob, final TimeSeriesArray tsa) {
        assert resolveMissingUsersForManualEdits;

        if (blob.getTaskRunDescriptor() != TaskRunDescriptor.NONE)
            return;

        final Period period = blob.getPeriod();

        final int arrayStart = tsa.firstIndexAfterOrAtTime(period.getStartTime());
        final int arrayEnd   = tsa.lastIndexBeforeOrAtTime(period.getEndTime());

        // Only a start index of -1 is checked here. hasMissingUser then limits the work to ranges
        // that really lack users.
        if (arrayStart == -1)
            return;

        final int arrayCount = arrayEnd - arrayStart + 1;

        if (!TimeSeriesUtils.hasMissingUser(tsa, arrayStart, arrayCount))
            return;

        final String user;
        try {
            user = systemActivityDescriptors.getUserId(blob.getSystemActivityDescriptor());
        }
        catch (DataStoreException e) {
            return;
        }

        if (user == null)
            return;

        for (int i = arrayStart; i <= arrayEnd; ++i) {
            // source 1: manual
            if ((tsa.getValueSource(i) == 1 || tsa.getFlagSource(i) == 1) && tsa.getUser(i) == null)
                tsa.setUser(i, user);
        }
    }

    /**
     * Always records the blob and whether it came from archive integration. Only when
     * calculateStatistics is set does it also add up weighted counts, disk space, time steps,
     * expiry and creation times, value resolution, value bits and sync levels.
     */
    private void updateStatistics(final TimeSeriesBlob blob, final TimeSeriesGroup group, final EnsembleMember ensembleMember, final float resolution, final int valueBits, final int timeCount, final int fileTimeCount, final int sourceCount, final int cellCount, TimeSeriesArray array) throws DataStoreException {
        usedBlobs.add(blob);
        if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION)
            archiveIntegrationBlobUsed = true;

        if (!calculateStatistics)
            return;

        weightedBlobCount += 1f / (blob.getEnsembleMembers().size() * blob.getTimeSeriesGroup().size());
        final byte[] blobBytes = blob.isLoadable() ? blobs.getBytes(blob, blob.getIndex(group, ensembleMember), eventDispatchThread) : null;
        // The blob's byte size is shared out as bytes × fileTimeCount × sourceCount / timeCount /
        // cellCount; 1000 bytes with fileTimeCount 10, timeCount 5 and one source and cell adds
        // 2000.
        diskSpace += blobBytes == null ? 0f : blobBytes.length * (float)fileTimeCount * (float)sourceCount / timeCount / cellCount;
        // The database row size is divided over ensemble members, group size and cells, then
        // scaled by the source count.
        diskSpace += blob.getDatabaseRowSizeWithoutBlob()  * (float)sourceCount / blob.getEnsembleMembers().size() / blob.getTimeSeriesGroup().size() / cellCount;
        timeStepCount += timeCount;
        final long expiryTime = blob.getExpiryTime();
        earliestExpiryTime = Math.min(earliestExpiryTime, expiryTime);
        newestBlobCreationTime = Math.max(newestBlobCreationTime, blob.getCreationTime());
        shortestExpiryTimeSpanMillis = Math.min(shortestExpiryTimeSpanMillis, blob.getExpiryTimeSpanMillis());
        // Without an array (the single-value path) the resolution is always taken. With an array
        // it is taken only when some value is non-missing.
        if (array == null || array.containsNonMissingValue())
            finestValueResolution = Math.min(finestValueResolution, resolution);
        valueMaxBits = Math.max(valueMaxBits, valueBits);
        updateSynchLevelStatistics(blob);
    }

    /**
     * The first level seen becomes syncLevel, and level 5 is replaced by the next different level.
     * The first later level that differs and is not 5 becomes inconsistentSyncLevel. Levels 5, 2,
     * 3 give syncLevel 2 and inconsistentSyncLevel 3. A workflow id is updated only while the
     * stored one equals amalgamateWorkflowId.
     */
    private void updateSynchLevelStatistics(TimeSeriesBlob blob) {
        final TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
        final String workflowId = taskRunDescriptor == TaskRunDescriptor.NONE ? null : taskRunDescriptor.getTaskDescriptor().getWorkflowId();
        if (workflowId != null && syncLevel == blob.getSynchLevel() && TextUtils.equals(syncLevelWorkflowId, amalgamateWorkflowId))
            syncLevelWorkflowId = workflowId;
        if (syncLevel == blob.getSynchLevel())
            return;
        if (syncLevel == -1 || syncLevel == 5) {
            syncLevel = blob.getSynchLevel();
            syncLevelWorkflowId = workflowId;
        }
        else if (inconsistentSyncLevel == -1 && blob.getSynchLevel() != 5) {
            inconsistentSyncLevel = blob.getSynchLevel();
            inconsistentSyncLevelWorkflowId = workflowId;
        }
        if (workflowId != null && inconsistentSyncLevel == blob.getSynchLevel() && TextUtils.equals(syncLevelWorkflowId, amalgamateWorkflowId))
            inconsistentSyncLevelWorkflowId = workflowId;
    }

    /**
     * Returns the internal list itself, which reset() clears.
     */
    public ArrayList<TimeSeriesBlob> getUsedBlobs() {
        return usedBlobs;
    }

    /**
     * Returns the activity shared by every used blob, compared by identity, or NONE when no blob
     * was used or the activities differ.
     */
    public SystemActivityDescriptor getSingleSystemActivityDescriptor() {
        if (usedBlobs.isEmpty())
            return SystemActivityDescriptor.NONE;
        final TimeSeriesBlob firstBlob = usedBlobs.get(0);
        final SystemActivityDescriptor sad = firstBlob.getSystemActivityDescriptor();
        for (int i = 0, n = usedBlobs.size(); i < n; i++)
            if (usedBlobs.get(i).getSystemActivityDescriptor() != sad)
                return SystemActivityDescriptor.NONE;
        return sad;
    }

    public int getTimeStepCount() {
        return timeStepCount;
    }

    public float getWeightedBlobCount() {
        return weightedBlobCount;
    }

    public float getFinestValueResolution() {
        return finestValueResolution;
    }

    public int getValueMaxBits() {
        return valueMaxBits;
    }

    public float getDiskSpace() {
        return diskSpace;
    }

    public int getSyncLevel() {
        return syncLevel;
    }

    public int getInconsistentSyncLevel() {
        return inconsistentSyncLevel;
    }

    public String getSyncLevelWorkflowId() {
        return syncLevelWorkflowId;
    }

    public String getInconsistentSyncLevelWorkflowId() {
        return inconsistentSyncLevelWorkflowId;
    }

    public long getEarliestExpiryTime() {
        return earliestExpiryTime;
    }

    public long getNewestBlobCreationTime() {
        return newestBlobCreationTime;
    }

    public long getShortestExpiryTimeSpanMillis() {
        return shortestExpiryTimeSpanMillis;
    }

    /**
     * A non-null list turns on edit logging in every put path.
     */
    public void setEditHistoryLog(List<EditAction> editHistoryLog) {
        this.editHistoryLog = editHistoryLog;
    }

    public boolean isCalculateStatistics() {
        return calculateStatistics;
    }

    public void setCalculateStatistics(boolean calculateStatistics) {
        this.calculateStatistics = calculateStatistics;
    }

    /**
     * Used with thinningTimeResolutionMillis to decide whether irregular scalar blobs are thinned.
     */
    public void setInfoStatistics(long infoStatistics) {
        this.infoStatistics = infoStatistics;
    }

    public void setAmalgamatedImportActivity(SystemActivityDescriptor amalgamatedImportActivity) {
        this.amalgamatedImportActivity = amalgamatedImportActivity;
    }

    /**
     * Null when no overlap was tracked since the last reset().
     */
    public Map<SystemActivityDescriptor, Period> getAmalgamateOverlapPeriods() {
        return amalgamateOverlapPeriods;
    }

    public boolean isResolveMissingUsersForManualEdits() {
        return resolveMissingUsersForManualEdits;
    }

    public void setResolveMissingUsersForManualEdits(boolean resolveMissingUsersForManualEdits) {
        this.resolveMissingUsersForManualEdits = resolveMissingUsersForManualEdits;
    }

    /**
     * Used by putBlobArray to decide on completed-missing flagging, and by the sync-level
     * statistics to decide which workflow ids are updated.
     */
    public void setAmalgamateWorkflowId(String amalgamateWorkflowId) {
        this.amalgamateWorkflowId = amalgamateWorkflowId;
    }

    public void setThinningTimeResolutionMillis(long thinningTimeResolutionMillis) {
        this.thinningTimeResolutionMillis = thinningTimeResolutionMillis;
    }

    public boolean isAnyCellFoundForGridCellAverage() {
        return anyCellFoundForGridCellAverage;
    }

    public boolean isArchiveIntegrationBlobUsed() {
        return archiveIntegrationBlobUsed;
    }

    /**
     * Sets anyCellFoundForGridCellAverage when the region grid has cells for the set's
     * post-processing points, or when the location has no grid. It returns without change for
     * unprocessed sets. It also fills the grid-cell cache for the region grid, which later blobs
     * on an equal geometry reuse.
     */
    public void checkGridCellAvailable(FewsTimeSeriesHeader header) {
        final CoveragePostProcessing coveragePostProcessing = header.getTimeSeriesSet().getCoveragePostProcessing();
        if (coveragePostProcessing.getType() == TimeSeriesPostProcessingType.NONE)
            return;

        final Location location = header.getLocation();
        // The grid is taken at Long.MAX_VALUE, the latest time a grid can be defined for, not at
        // systemTime.
        final Geometry regionGridGeometry = location.getGridGeometry(Long.MAX_VALUE);
        if (regionGridGeometry == null) {
            anyCellFoundForGridCellAverage = true;
            return;
        }

        findGridCells(coveragePostProcessing, regionGridGeometry);
        if (currentIndexMap == null)
            return; // no grid cells found
        anyCellFoundForGridCellAverage = true;

    }

}
