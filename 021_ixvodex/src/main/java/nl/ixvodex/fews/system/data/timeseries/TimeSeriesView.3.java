package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;
import java.util.Collection;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.PolygonGeometry;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

/**
 * Index maps, geometries and float buffers are instance state shared across reads, reused while
 * the grid geometry stays the same.
 */
public class TimeSeriesView {
    private float privateReadFinestValueResolution = Float.POSITIVE_INFINITY;
    private int privateReadValueMaxBits = 0;
    private boolean downloadRequiredBlobDetected = false;
    private boolean downloadRequiredBlobDetectedDuringLastPrivateRead = false;
    private final TimeSeriesBlobs blobs;
    private Period maximumViewPeriod = Period.ANY_TIME;
    private final TaskRunDescriptor creatorTaskRunDescriptor;
    private IndexMap currentIndexMap = null;
    private Geometry currentGeometry = null;
    private float[] tempFloatBuffer = FloatArrayUtils.EMPTY_ARRAY;
    private IndexMap currentProfileIndexMap = null;
    private Geometry currentProfileGridGeometry = null;
    private float[] tempProfileFloatBuffer = null;
    private Geometry currentProfileGeometry = null;

    /**
     * Records only non-temporary blobs, and only for forecast task runs when blobs ask for flushed
     * blobs to be archived.
     */
    private void addBlobsToArchiveMetaData(final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor, final TimeSeriesBlob[] neededBlobs) throws DataStoreException {
        if (!blobs.isAddFlushedBlobsToArchiveMetaData())
            return;

        if (creatorTaskRunDescriptor == TaskRunDescriptor.NONE)
            return;

        if (!creatorTaskRunDescriptor.isForecast())
            return;    // Not a forecast. Archive metadata not relevant

        for (int i = 0; i < neededBlobs.length; i++) {
            final TimeSeriesBlob blob = neededBlobs[i];
            if (!blob.isTemporary())
                creatorTaskRunDescriptor.getArchiveMetaData().addTimeSeriesBlob(blob);
        }

        if (moduleInstanceRunDescriptor != ModuleInstanceRunDescriptor.NONE)
            creatorTaskRunDescriptor.getArchiveMetaData().addModuleInstanceRunDescriptor(moduleInstanceRunDescriptor);
    }

    /**
     * Expects blobs sorted newest first, which the assert on each following blob checks.
     * Consecutive blobs of the same task run form one group. Each group is written, and then the
     * period is cut to end before the earliest time that group wrote. That way older runs only
     * fill the part of the period before a newer run starts.
     */
    private void putSimulatedHistoricalBlobs(final TimeSeriesBlob[] blobs, final TimeSeriesGroup timeSeriesGroup,
                                             final Period storedViewPeriod, final TimeSeriesPostProcessingType postProcessingType,
                                             final GeoMultiPoint geoMultiPoint, final TimeSeriesArray res) throws DataStoreException {
        if (blobs.length == 0)
            return;

        // Get first blob to compare for equality
        TimeSeriesBlob lastBlob = blobs[0];
        TaskRunDescriptor lastTaskRunDescriptor = lastBlob.getTaskRunDescriptor();

        // Determine blob positions with the same taskRunDescriptor and process them as one set of blobs
        int pos = 0;
        int length = 1;
        Period period = storedViewPeriod;
        for (int i = 1; i < blobs.length; i++) {

            // Checks for interruption only every 20 blobs. It returns with res partly filled.
            if (i % 20 == 0 && Thread.currentThread().isInterrupted())
                return;
            // Update the blob pointer
            final TimeSeriesBlob blob = blobs[i];
            assert blob.isOlderThan(lastBlob);        // Verify that blobs are sorted on modificationTime, then original on blobTime
            lastBlob = blob;

            final TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
            if (lastTaskRunDescriptor.equals(taskRunDescriptor)) {
                // Same TaskRunDescriptor. Postpone processing
                length++;
            } else {
                // Different TaskRunDescriptors. Process all previous ones
                assert length > 0;
                final long time = putBlobsFromOldToNew(blobs, pos, length, timeSeriesGroup, period,
                                                       postProcessingType, geoMultiPoint, res);
                // A group that wrote nothing returns Long.MAX_VALUE, which leaves the period
                // unchanged. A group starting before the period start turns it into Period.NEVER
                // for all older groups.
                period = getPeriod(res.getTimeStep(), period, time);
                lastTaskRunDescriptor = taskRunDescriptor;
                pos += length;
                length = 1;
            }
        }

        // Process any blobs that were not yet written
        if (length > 0) {
            putBlobsFromOldToNew(blobs, pos, length, timeSeriesGroup, period,
                    postProcessingType, geoMultiPoint, res);
        }
    }

    private void remainWantedPeriod(final TimeSeriesArray array) {
        if (array.isEmpty())
            return;
        // Filter required values: the read operation adds extra blobs, but we only require the original requested period
        final FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) array.getHeader();
        Period period = array.getPeriod();
        final RelativePeriod relativeForecastPeriod = timeSeriesHeader.getTimeSeriesSet().getRelativeForecastPeriod();
        // The relative forecast period is anchored at the array start time. NEVER and ANY_TIME are
        // skipped because they impose no limit.
        if (relativeForecastPeriod != RelativePeriod.NEVER && relativeForecastPeriod != RelativePeriod.ANY_TIME)
            period = period.getCommon(relativeForecastPeriod.getPeriod(array.getStartTime()));

        // maximumViewPeriod is aligned to the step only for regular series.
        if (timeSeriesHeader.getTimeStep() != IrregularTimeStep.INSTANCE)
            period = period.getCommon(TimeStepUtils.makePeriodValidAccordingToTimeStep(maximumViewPeriod, timeSeriesHeader.getTimeStep()));

        // For irregular time series, use time series interval
        final Period irregularTimeStepStoredViewPeriod = timeSeriesHeader.getIrregularTimeStepStoredViewPeriod();
        // For irregular series the result is pulled toward the stored view period. With no
        // overlap, it collapses to a single instant at the array end or start.
        if (period != Period.NEVER && irregularTimeStepStoredViewPeriod != Period.NEVER) {
            if (period.getEndTime() < irregularTimeStepStoredViewPeriod.getStartTime())    // no overlap before
                period = new Period(array.getEndTime(), array.getEndTime());
            else if (period.getStartTime() > irregularTimeStepStoredViewPeriod.getEndTime())    // no overlap after
                period = new Period(array.getStartTime(), array.getStartTime());
            else {                        // Overlap
                // Adjust period, so as to ensure that the irregular start and end time will be included
                period = period.getCommon(irregularTimeStepStoredViewPeriod); // Note: cannot be Period.NEVER since we already know there is an overlap
                assert (period != Period.NEVER);
                // Widens by one sample on each side unless a sample falls exactly on the stored
                // bound. Example: times 0,10,20,30 with stored period 15-25 start at index 2 (20),
                // which is not 15, so index 1 (10). The end, index 2 (20), is not 25, so it
                // becomes index 3 (30), giving 10-30.
                int startIndex = array.firstIndexAfterOrAtTime(period.getStartTime());
                // -1 means no sample at or after the start, so the first sample is used.
                if (startIndex == -1)
                    startIndex = 0;
                if (startIndex > 0 && array.getTime(startIndex) != irregularTimeStepStoredViewPeriod.getStartTime())
                    startIndex--;

                int endIndex = array.lastIndexBeforeOrAtTime(period.getEndTime());
                // -1 means no sample at or before the end, so the last sample is used.
                if (endIndex == -1)
                    endIndex = array.size() - 1;
                if (endIndex < array.size() - 1 && array.getTime(endIndex) != irregularTimeStepStoredViewPeriod.getEndTime())
                    endIndex++;
                period = new Period(array.getTime(startIndex), array.getTime(endIndex));
            }
        }

        array.remainPeriod(period);
    }

    /**
     * Both flags are set for any blob that needs a download. A blob is added to res only once,
     * since it is marked requested. A null res only records detection.
     */
    private void detectDownloadRequiredBlobs(final TimeSeriesBlob[] blobs, final Collection<TimeSeriesBlob> res) {
        for (int i = 0; i < blobs.length; i++) {
            final TimeSeriesBlob blob = blobs[i];
            if (blob.isDownloadRequired()) {
                downloadRequiredBlobDetected = true;
                downloadRequiredBlobDetectedDuringLastPrivateRead = true;
                if (res != null && !blob.isDownloadRequested()) {
                    blob.setDownloadRequested(true);
                    res.add(blob);
                }
            }
        }
    }

    /**
     * Returns the earliest time written, the later of the grid start and the period start, or
     * Long.MAX_VALUE when nothing overlaps.
     */
    private long putGridCellValuesToProcessedValue(final TimeSeriesBlob blob, final byte[] bytes, final TimeSeriesGroup timeSeriesGroup,
                                                   final Period period, final TimeSeriesPostProcessingType postProcessingType,
                                                   final GeoMultiPoint postProcessingGeoMultiPoint, final TimeSeriesArray dstArray) {
        TimeSeriesArray gridArray = blob.toTimeSeriesArray(timeSeriesGroup, dstArray.getTimeStep(),
                                                           dstArray.getHeader().getGeometry(), this.blobs, bytes);
        if (gridArray == null)
            return Long.MAX_VALUE;
        if (!period.isAnyTimeCommon(gridArray.getPeriod()))
            return Long.MAX_VALUE;
        final long res = Math.max(gridArray.getStartTime(), period.getStartTime());
        gridArray = gridArray.subArray(period);

        // Put values per duration step into grid for display
        final int start = gridArray.firstIndexAfterOrAtTime(period.getStartTime());
        final int end = gridArray.lastIndexBeforeOrAtTime(period.getEndTime());
        for (int i = start; i <= end; i++) {
            final long time = gridArray.getTime(i);
            assert period.contains(time);
            final Coverage gridCoverage = gridArray.getCoverage(i);
            final byte flag = gridArray.getFlag(i);
            if (gridCoverage == null)
                dstArray.putValue(time, Float.NaN, flag);
            else {
                // reuse previous index map if geometries are equal
                if (currentIndexMap == null || currentIndexMap.size() < 1 || !currentGeometry.equals(gridCoverage.getGeometry())) {
                    IndexMap tempIndexMap;
                    // More than two points with first equal to last is treated as a closed
                    // polygon. Anything else is handled as points or a line, using the closest
                    // cell per point.
                    if (postProcessingGeoMultiPoint.size() > 2 &&
                        postProcessingGeoMultiPoint.getX(0) == postProcessingGeoMultiPoint.getX(postProcessingGeoMultiPoint.size() - 1) &&
                        postProcessingGeoMultiPoint.getY(0) == postProcessingGeoMultiPoint.getY(postProcessingGeoMultiPoint.size() - 1)) {
                        final PolygonGeometry polygonGeometry = new PolygonGeometry(postProcessingGeoMultiPoint);
                        if (postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_AREA_TIMES_AVERAGE)
                            tempIndexMap = gridCoverage.getGeometry().getAreaAverageIndexMap(polygonGeometry);
                        else // AVERAGE or SUMMATION
                            tempIndexMap = gridCoverage.getGeometry().getAreaSumIndexMap(polygonGeometry);
                        // Destination indices are renumbered 0..n-1 so tempFloatBuffer holds only
                        // the selected cells, not the whole grid.
                        if (tempIndexMap != null && tempIndexMap.size() >= 1) { // copy into currentIndexMap with destination indices 0..n-1
                            final int[] srcIndices = new int[tempIndexMap.size()];
                            final int[] dstIndices = new int[tempIndexMap.size()];
                            final double[] weights = new double[tempIndexMap.size()];
                            for (int n = 0; n < tempIndexMap.size(); n++) {
                                srcIndices[n] = tempIndexMap.getSrcIndex(n);
                                dstIndices[n] = n; // will be read into tempFloatBuffer[n]
                                weights[n] = tempIndexMap.getWeight(n);
                            }
                            currentIndexMap = new IndexMap(srcIndices, dstIndices, weights);
                        } else
                            currentIndexMap = null;
                    } else { // line or points
                        final PointsGeometry pointsGeometry = new PointsGeometry(GeoPointUtils.toArray(postProcessingGeoMultiPoint));
                        currentIndexMap = gridCoverage.getGeometry().getClosestDistanceIndexMap(pointsGeometry, Double.POSITIVE_INFINITY);
                    }
                    // The buffer length must equal the map size, because the sum below runs over
                    // the whole buffer.
                    if (currentIndexMap != null && currentIndexMap.size() != tempFloatBuffer.length)
                        tempFloatBuffer = new float[currentIndexMap.size()];
                    currentGeometry = gridCoverage.getGeometry();
                }

                if (currentIndexMap != null && currentIndexMap.size() >= 1) {
                    try {
                        gridCoverage.read(tempFloatBuffer, currentIndexMap); // index 0..n-1, NOT absolute cell indices
                    } catch (final IOException e) { // make sure that initially 'NaN' values remain
                    }
                    // Any other post-processing type stores NaN.
                    float value = Float.NaN;
                    if (postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE) {
                        // Weighted sum divided by total weight. Example: weighted sum 6 over total
                        // weight 2 gives 3.
                        value = (float) (FloatArrayUtils.sum(tempFloatBuffer) / currentIndexMap.getTotalWeight());
                    } else if (postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_AREA_TIMES_AVERAGE) {
                        // This is the sum from the area-average map. Times the polygon area, for
                        // example 2.5 x 1000 gives 2500.
                        final float average = FloatArrayUtils.sumSkipNaN(tempFloatBuffer);
                        value = (float) (GeoPointUtils.getArea(postProcessingGeoMultiPoint) * average);
                    } else if (postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_SUMMATION) {
                        value = FloatArrayUtils.sumSkipNaN(tempFloatBuffer);
                    }
                    dstArray.putValue(time, value, flag);
                } else
                    dstArray.putValue(time, Float.NaN, flag);
            }
        }
        return res;
    }

    /**
     * Perform analysis of the values of a profile grid time series.
     *
     * @param blob                The blob to retrieve information from
     * @param bytes               The byte array belonging to the blob
     * @param timeSeriesGroup     The time series group to retrieve information from
     * @param period              The required view period of the time series array
     * @param geoMultiPoint       The profile coordinates from which profile data is extracted
     * @param dstArray            The destination time series array
     */
    private long putGridCellValuesToProfile(final TimeSeriesBlob blob, final byte[] bytes, final TimeSeriesGroup timeSeriesGroup,
                                            final Period period, final GeoMultiPoint geoMultiPoint,
                                            final TimeSeriesArray dstArray) {
        TimeSeriesArray gridArray = blob.toTimeSeriesArray(timeSeriesGroup, dstArray.getTimeStep(),
                                                           dstArray.getHeader().getGeometry(), this.blobs, bytes);
        if (gridArray == null)
            return Long.MAX_VALUE;
        if (!period.isAnyTimeCommon(gridArray.getPeriod()))
            return Long.MAX_VALUE;
        final long res = Math.max(gridArray.getStartTime(), period.getStartTime());
        gridArray = gridArray.subArray(period);

        // Put values per duration step into grid for display
        for (int i = 0; i < gridArray.size(); i++) {
            final long time = gridArray.getTime(i);
            // subArray already limits to the period; this check keeps only times inside it.
            if (period.contains(time)) {
                final Coverage gridCoverage = gridArray.getCoverage(i);
                final byte flag = gridArray.getFlag(i);
                if (gridCoverage == null) {
                    dstArray.putValue(time, (Coverage) null, flag);
                } else {
                    // reuse previous index map if geometries are equal
                    if (currentProfileIndexMap == null || !currentProfileGridGeometry.equals(gridCoverage.getGeometry())) {
                        assert (geoMultiPoint != null && geoMultiPoint.size() > 1);
                        currentProfileGridGeometry = gridCoverage.getGeometry();
                        // Create profile geometry using coordinates of grid geometry
                        currentProfileGeometry = GridUtils.createProfileGeometry(currentProfileGridGeometry, geoMultiPoint);
                        // Allocate/reallocate if the geometry has changed
                        if (currentProfileGeometry != null) {
                            tempProfileFloatBuffer = new float[currentProfileGeometry.size()];
                            currentProfileIndexMap = currentProfileGridGeometry.getClosestDistanceIndexMap(currentProfileGeometry, Double.POSITIVE_INFINITY);
                        } else {
                            tempProfileFloatBuffer = new float[0];
                            currentProfileIndexMap = null;
                        }
                    }
                    if (currentProfileIndexMap == null)
                        dstArray.putValue(time, (Coverage) null, flag); // No intersection of grid profile line with logical profile line
                    else {
                        try {
                            gridCoverage.read(tempProfileFloatBuffer, currentProfileIndexMap); // index 0..n-1, NOT absolute cell indices
                        } catch (final IOException e) { // make sure that initially 'NaN' values remain
                        }
                        dstArray.putValue(time, tempProfileFloatBuffer, currentProfileGeometry);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Put time series from several blobs into time series array
     *
     * @param blobs           The blobs to retrieve information from
     * @param pos             The position of data that will be added to time series array
     * @param length          The length of data that will be added to time series array
     * @param timeSeriesGroup The time series group to retrieve information from
     * @param period          The required view period of the time series array
     * @param dstArray        The destination time series array
     */
    private long putBlobsFromOldToNew(final TimeSeriesBlob[] blobs, final int pos, final int length, final TimeSeriesGroup timeSeriesGroup,
                                      final Period period, final TimeSeriesPostProcessingType postProcessingType,
                                      final GeoMultiPoint geoMultiPoint, final TimeSeriesArray dstArray) throws DataStoreException {
        assert (length >= 0);
        if (length == 0)
            return Long.MAX_VALUE;

        TimeSeriesBlob lastBlob = blobs[pos + length - 1];
        long res = putBlob(lastBlob, timeSeriesGroup, period, postProcessingType, geoMultiPoint, dstArray);
        if (length == 1)
            return res;

        for (int i = pos + length - 2; i >= pos; i--) {
            final TimeSeriesBlob blob = blobs[i];

            assert blob.isNewerThan(lastBlob); // Verify that blobs are sorted on modificationTime, then original on blobTime
            assert timeSeriesGroup.getTimeSeriesType().isExternal() || lastBlob.getSystemActivityDescriptor() == blob.getSystemActivityDescriptor();

            final long time = putBlob(blob, timeSeriesGroup, period, postProcessingType, geoMultiPoint, dstArray);
            // TODO: issue warning when different first times in the series
            if (time < res)
                res = time;

            lastBlob = blob;
        }
        return res;
    }

    private long putBlob(final TimeSeriesBlob blob, final TimeSeriesGroup timeSeriesGroup, final Period period,
                         final TimeSeriesPostProcessingType postProcessingType, final GeoMultiPoint geoMultiPoint,
                         final TimeSeriesArray dstArray) throws DataStoreException {
        // Runs before the download check, so every blob passed in gets its start time checked
        // against the step.
        blob.checkStartTime(dstArray.getTimeStep());

        if (blob.isDownloadRequired())
            return Long.MAX_VALUE;

        final byte[] bytes = blobs.getBytes(blob, blob.getIndex(timeSeriesGroup));
        if (bytes == null)
            return Long.MAX_VALUE;

        // Reference comparison, not length. Only this shared empty array marks a blob whose single
        // value is kept in the blob metadata.
        if (bytes == ByteArrayUtils.EMPTY_ARRAY)
            return putSingleFloatValue(dstArray, blob, timeSeriesGroup, period);
        try {
            if (postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE ||
                postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_AREA_TIMES_AVERAGE ||
                postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_SUMMATION) { // Put values per duration step into grid for postProcessing
                return putGridCellValuesToProcessedValue(blob, bytes, timeSeriesGroup, period, postProcessingType, geoMultiPoint, dstArray);
            } else if (postProcessingType == TimeSeriesPostProcessingType.LONGITUDINAL_PROFILE) {
                return putGridCellValuesToProfile(blob, bytes, timeSeriesGroup, period, geoMultiPoint, dstArray);
            } else if (postProcessingType == TimeSeriesPostProcessingType.AREA_MASS_BALANCE) {
                return putBlobArray(blob, bytes, timeSeriesGroup, period, dstArray);
            } else {
                return putBlobArray(blob, bytes, timeSeriesGroup, period, dstArray);
            }
        } catch (Exception e) {
            blobs.analyzeBlobCorruption(blob, timeSeriesGroup, bytes);
            return Long.MAX_VALUE;
        }
    }

    /**
     * The blob period is checked before unpacking, so nonoverlapping blobs are never decoded. The
     * unpacked period is checked again because it can differ.
     */
    private long putBlobArray(final TimeSeriesBlob blob, final byte[] bytes, final TimeSeriesGroup timeSeriesGroup,
                              final Period period, final TimeSeriesArray dst) {
        if (!period.isAnyTimeCommon(blob.getPeriod()))
            return Long.MAX_VALUE;

        final TimeSeriesArray src = blob.toTimeSeriesArray(
                timeSeriesGroup, dst.getTimeStep(), dst.getRequiredGeometry(), this.blobs, bytes);
        if (src == null)
            return Long.MAX_VALUE;

        if (!period.isAnyTimeCommon(src.getPeriod()))
            return Long.MAX_VALUE;

        final long res = Math.max(src.getPeriod().getStartTime(), period.getStartTime());
        dst.put(src, period);

        // Tracks the finest resolution and widest bit count over all blobs read. The fields start
        // at +infinity and 0, so the first blob sets both.
        privateReadFinestValueResolution = Math.min(privateReadFinestValueResolution, src.getUnmarshalledValueResolution());
        privateReadValueMaxBits = Math.max(privateReadValueMaxBits, src.getUnmarshalledValueBits());

        return res;
    }

    // Limits the period so that it ends before the given frozen period start time
    private static Period getPeriod(final TimeStep timeStep, final Period period, final long frozenPeriodStartTime) {
        if (frozenPeriodStartTime == Long.MAX_VALUE)
            return period;

        if (frozenPeriodStartTime > period.getEndTime())
            return period;

        if (frozenPeriodStartTime < period.getStartTime())
            return Period.NEVER;

        // previousTime steps back one whole time step, so the frozen start itself is excluded.
        final long endTime = timeStep.isRegular() ? timeStep.previousTime(frozenPeriodStartTime) : frozenPeriodStartTime - 1;
        if (endTime >= period.getEndTime())
            return period;

        if (endTime < period.getStartTime())
            return Period.NEVER;

        return new Period(period.getStartTime(), endTime);
    }

    private long putSingleFloatValue(final TimeSeriesArray floatArray, final TimeSeriesBlob blob, final TimeSeriesGroup timeSeriesGroup, final Period period) throws DataStoreException {
        if (!blob.getPeriod().isAnyTimeCommon(period))
            return Long.MAX_VALUE;

        final int subBlobIndex = blob.getIndex(timeSeriesGroup);
        float value = blob.getMaxValue(subBlobIndex);
        byte flag = blob.getConstantFlag(subBlobIndex);
        // NEGATIVE_INFINITY or flag -128 mean the constant is not yet known. The first recheck,
        // under the blobs lock, picks up a value another thread may have loaded.
        if (value == Float.NEGATIVE_INFINITY || flag == -128) {
            synchronized (blobs) {
                value = blob.getMaxValue(subBlobIndex);
                flag = blob.getConstantFlag(subBlobIndex);
            }
        }
        if (value == Float.NEGATIVE_INFINITY || flag == -128) { // load blob to obtain the constant value and flag
            final TimeSeriesQueries queries = new TimeSeriesQueries(1);
            queries.add(timeSeriesGroup, Period.ANY_TIME);
            // Loading and reading back happen under the same lock, so the value and flag come from
            // one load.
            synchronized (blobs) {
                blobs.load(new TimeSeriesBlob[]{blob}, queries, null, null);
                value = blob.getMaxValue(subBlobIndex);
                assert (value != Float.NEGATIVE_INFINITY);
                flag = blob.getConstantFlag(subBlobIndex);
                assert (flag != -128);
            }
        }
        // put value in array
        final long time = blob.getPeriod().getStartTime();
        floatArray.putValue(time, value, flag);
        // The constant value is written at the blob start time, replacing any comment left there.
        floatArray.clearComment(floatArray.indexOfTime(time));
        return time;
    }

    /**
     * The set must have exactly one location. Returns null when no header can be built.
     */
    public FewsTimeSeriesHeader createTimeSeriesHeader(final TimeSeriesSet singleLocationTimeSeriesSet) throws DataStoreException {
        if (singleLocationTimeSeriesSet == null)
            throw new IllegalArgumentException("singleLocationTimeSeriesSet == null");

        if (singleLocationTimeSeriesSet.getLocations().size() != 1)
            throw new IllegalArgumentException("The specified timeSeriesSet should have one location and not :"
                                               + singleLocationTimeSeriesSet.getLocations().size());

        final FewsTimeSeriesHeaders res = createTimeSeriesHeaders(singleLocationTimeSeriesSet);
        if (res.isEmpty())
            return null;
        else
            return res.get(0);
    }
}
