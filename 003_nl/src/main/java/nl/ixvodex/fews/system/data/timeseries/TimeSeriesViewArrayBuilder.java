/*
 * Fills a destination TimeSeriesArray from stored time series blobs, either copying values as they
 * are or deriving them from grid coverages: an average or sum over a polygon or nearest cells, a
 * longitudinal profile along a line, or one layer of a vertical profile.
 * putSimulatedHistoricalBlobs splits a newest-first blob array into runs of equal task run and
 * hands each run to putBlobsFromOldToNew. That method loads blob bytes on demand and writes the
 * blobs from the end of the array back to the start, each through putBlob, which picks a writer by
 * post-processing type. Each writer returns the earliest time it contributed, or Long.MAX_VALUE
 * when it wrote nothing. Statistics, used blobs, sync levels, expiry times, optional edit history
 * and amalgamate overlap periods build up across calls until reset. Cached index maps, geometries,
 * buffers and the shared input stream are plain unsynchronized fields, so an instance suits one
 * thread at a time.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.FloatRange;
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
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.io.RecyclableDataInputStream;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public final class TimeSeriesViewArrayBuilder {
	private final TimeSeriesBlobs blobs;
	private final SystemActivityDescriptors systemActivityDescriptors;
	/**
	 * Index map from grid cells to slots of tempFloatBuffer for the averaging and summation types;
	 * reused while the grid geometry and post-processing point set stay the same.
	 */
	private IndexMap currentIndexMap = null;
	private Geometry currentGeometry = null;
	/**
	 * Compared by reference in findGridCells, so a different but equal point set still forces a
	 * rebuild.
	 */
	private GeoMultiPoint currentPostProcessingGeoMultiPoint = null;
	/**
	 * Receives one value per entry of currentIndexMap; findGridCells keeps its length equal to the
	 * map size.
	 */
	private float[] tempFloatBuffer = FloatArrayUtils.EMPTY_ARRAY;

	/**
	 * Cache for longitudinal profiles: the map from grid cells to profile points, the grid and
	 * line it was built for, and the profile geometry and value buffer that go with it.
	 */
	private IndexMap currentProfileIndexMap = null;
	private Geometry currentProfileGridGeometry = null;
	private GeoMultiPoint currentGeoMultiPoint = null;
	private float[] tempProfileFloatBuffer = null;
	private Geometry currentProfileGeometry = null;

	/**
	 * Last result of getCellIndex, valid while both the geometry and the point set are the same
	 * objects as the two fields below.
	 */
	private int cachedCellIndex = -1;
	private Geometry cachedCellIndexGeometry = null;
	private GeoMultiPoint cachedCellIndexGeoMultipoint = null;

	/**
	 * Blobs that contributed values since the last reset; updateStatistics adds to it even when
	 * statistics are off.
	 */
	private ArrayList<TimeSeriesBlob> usedBlobs = new ArrayList<TimeSeriesBlob>();
	private float weightedBlobCount = 0;
	private float finestValueResolution = Float.POSITIVE_INFINITY;
	private int valueMaxBits = 0;
	private float diskSpace = 0;
	private int timeStepCount = 0;

	/**
	 * -1 means no sync level seen yet; inconsistentSyncLevel holds a second, different level if
	 * one appears.
	 */
	private int syncLevel = -1;
	private int inconsistentSyncLevel = -1;

	/**
	 * Created lazily by trackOverlapAmalgamatePeriods; stays null when no overlap was seen.
	 */
	private Map<SystemActivityDescriptor, Period> amalgamateOverlapPeriods = null;

	private String syncLevelWorkflowId = null;
	private String inconsistentSyncLevelWorkflowId = null;
	/**
	 * Extreme values start at the opposite end of the long range so the first Math.min or Math.max
	 * in updateStatistics takes the blob's own value.
	 */
	private long earliestExpiryTime = Long.MAX_VALUE;
	private long latestExpiryTime = Long.MIN_VALUE;
	private long newestBlobCreationTime = Long.MIN_VALUE;
	private long shortestExpiryTimeSpanMillis = Long.MAX_VALUE;
	private List<EditAction> editHistoryLog = null;
	private boolean calculateStatistics = false;
	private SystemActivityDescriptor amalgamatedImportActivity = SystemActivityDescriptor.NONE;
	private boolean resolveMissingUsersForManualEdits = false;

	private final RecyclableDataInputStream dataInputStream = new RecyclableDataInputStream();
	private String amalgamateWorkflowId = null;

	private final TimeSeriesBlobsCache cache;

	private long checkInterruptedTime = Long.MIN_VALUE;

	/**
	 * Set once any index map with cells is found; read back through
	 * isAnyCellFoundForGridCellAverage.
	 */
	private boolean anyCellFoundForGridCellAverage = false;

	/**
	 * Captured once at construction and passed on every byte fetch, so the instance reports the
	 * thread that created it.
	 */
	private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();

	public TimeSeriesViewArrayBuilder(TimeSeriesBlobs blobs, SystemActivityDescriptors systemActivityDescriptors,
			TimeSeriesBlobsCache cache) {
		this.blobs = blobs;
		this.systemActivityDescriptors = systemActivityDescriptors;
		this.cache = cache;
	}


	/**
	 * Decodes a grid blob and writes one scalar per time step within period by combining the cells
	 * chosen by findGridCells; a null coverage or no matching cells gives NaN with the step's flag
	 * kept.
	 */
	private long putGridCellValuesToProcessedValue(TimeSeriesBlob blob, byte[] bytes, TimeSeriesGroup timeSeriesGroup,
			Period period, TimeSeriesPostProcessingType postProcessingType, GeoMultiPoint postProcessingGeoMultiPoint,
			TimeSeriesArray dstArray) throws DataStoreException {
		TimeSeriesArray gridArray = blob.toTimeSeriesArray(timeSeriesGroup, dstArray.getTimeStep(), dstArray
				.getHeader().getGeometry(), blobs, bytes, dataInputStream, null);
		// Three ways to contribute nothing: no decoded array, no time shared with period, or no
		// index between the period bounds.
		if (gridArray == null) return Long.MAX_VALUE;
		if (!gridArray.isAnyTimeCommon(period)) {
			return Long.MAX_VALUE;
		}
		if (editHistoryLog != null) logEditAction(gridArray, blob, period);
		// Earliest time this blob can supply, used by callers to narrow the period for older
		// blobs.
		long res = Math.max(gridArray.getStartTime(), period.getStartTime());
		final int start = gridArray.firstIndexAfterOrAtTime(period.getStartTime());
		final int end = gridArray.lastIndexBeforeOrAtTime(period.getEndTime());
		if (start > end) {
			return Long.MAX_VALUE;
		}
		boolean statisticsUpdated = false;
		for (int i = start; i <= end; ++i) {
			final long time = gridArray.getTime(i);
			assert period.contains(time);
			Coverage gridCoverage = gridArray.getCoverage(i);
			byte flag = gridArray.getFlag(i);
			if (gridCoverage == null) {
				dstArray.putValue(time, Float.NaN, flag);
			} else {
				findGridCells(postProcessingType, postProcessingGeoMultiPoint, gridCoverage.getGeometry());
				// Statistics are recorded once per blob, with cell counts from the first coverage
				// that has an index map; later steps are assumed to share that geometry.
				if (!statisticsUpdated && currentIndexMap != null) {
					updateStatistics(blob, timeSeriesGroup, gridArray.getUnmarshalledValueResolution(), gridArray
							.getUnmarshalledValueBits(), end - start + 1, gridArray.size(), currentIndexMap
							.getUniqueSrcIndicesCount(), gridCoverage.getGeometry().size());
					statisticsUpdated = true;
				}
				if (currentIndexMap == null || currentIndexMap.size() < 1) {
					dstArray.putValue(time, Float.NaN, flag);
				} else {
					anyCellFoundForGridCellAverage = true;
                    try {
                        // Reads exactly currentIndexMap.size() values, one per buffer slot,
                        // because findGridCells gave every entry its own destination index.
                        gridCoverage.read(tempFloatBuffer, currentIndexMap);
                    } catch (IOException ignore) {
                    }

                    float value = Float.NaN;
					if (postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE
							|| postProcessingType == TimeSeriesPostProcessingType.AMPLITUDE_UV) {
						// Sum over the cells divided by the total weight of the map; for example
						// cell values 2, 4 and 6 with weights summing to 3 give 4.
						value = (float) (FloatArrayUtils.sum(tempFloatBuffer) / currentIndexMap.getTotalWeight());
					} else if (postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_AREA_TIMES_AVERAGE) {
						// The AVERAGE_TIMES_OUTPUT_AREA weights from findGridCells already scale
						// by the polygon's area, so summing the buffer gives the area-scaled
						// result.
						value = FloatArrayUtils.sumSkipNaN(tempFloatBuffer);
					} else if (postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_SUMMATION) {
						value = FloatArrayUtils.sumSkipNaN(tempFloatBuffer);
					}
					dstArray.putValue(time, value, flag);
				}
			}
		}
		return res;
	}

	/**
	 * Rebuilds currentIndexMap only when it is missing or empty, the grid geometry differs, or a
	 * different point set object is given; otherwise the cached map and buffer are reused.
	 */
	private void findGridCells(TimeSeriesPostProcessingType postProcessingType,
			GeoMultiPoint postProcessingGeoMultiPoint, Geometry geometry) {
		// The null check comes first so currentGeometry is only dereferenced once a map exists.
		if (currentIndexMap == null || currentIndexMap.size() < 1 || !currentGeometry.equals(geometry)
				|| (currentPostProcessingGeoMultiPoint != null && currentPostProcessingGeoMultiPoint != postProcessingGeoMultiPoint)) {
			// A closed ring, more than two points with the first equal to the last, is read as a
			// polygon; for example four points where point 0 and point 3 match. Any other point
			// set picks the closest cell per point.
			if (postProcessingGeoMultiPoint.size() > 2
					&& postProcessingGeoMultiPoint.getX(0) == postProcessingGeoMultiPoint.getX(postProcessingGeoMultiPoint
							.size() - 1)
					&& postProcessingGeoMultiPoint.getY(0) == postProcessingGeoMultiPoint.getY(postProcessingGeoMultiPoint
							.size() - 1)) {
				IndexMap tempIndexMap;
				if (postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_AREA_TIMES_AVERAGE) {
					double outputArea = GeoPointUtils.getArea(postProcessingGeoMultiPoint);
					PolygonGeometry polygonGeometryWithArea = new PolygonGeometry(postProcessingGeoMultiPoint, null,
							outputArea, null);
					tempIndexMap = AreaIndexMapFactory.create(geometry, polygonGeometryWithArea,
							AreaIndexMapFactory.Type.AVERAGE_TIMES_OUTPUT_AREA);
				} else {
					PolygonGeometry polygonGeometry = new PolygonGeometry(postProcessingGeoMultiPoint);
					tempIndexMap = AreaIndexMapFactory.create(geometry, polygonGeometry, AreaIndexMapFactory.Type.SUM);
				}
				// Copies the source indices and weights but renumbers destinations 0, 1, 2 and so
				// on, so cells 17, 18 and 40 land in buffer slots 0, 1 and 2 and can be summed.
				if (tempIndexMap != null && tempIndexMap.size() >= 1) {
					int[] srcIndices = new int[tempIndexMap.size()];
					int[] dstIndices = new int[tempIndexMap.size()];
					double[] weights = new double[tempIndexMap.size()];
					for (int n = 0; n < tempIndexMap.size(); ++n) {
						srcIndices[n] = tempIndexMap.getSrcIndex(n);
						dstIndices[n] = n;
						weights[n] = tempIndexMap.getWeight(n);
					}
					currentIndexMap = new IndexMap(srcIndices, dstIndices, weights);
				} else {
					// A polygon that touches no cell leaves no map, and every step then gets NaN.
					currentIndexMap = null;
				}
			} else {
				PointsGeometry pointsGeometry = new PointsGeometry(GeoPointUtils.toArray(postProcessingGeoMultiPoint));
				// Infinite maximum distance, so each point maps to a cell however far away it
				// lies.
				currentIndexMap = ClosestDistanceIndexMapFactory.create(geometry, pointsGeometry,
						Double.POSITIVE_INFINITY, geometry.getGeoDatum());
			}
			// The buffer is replaced only when its length differs, to avoid allocating for every
			// geometry change.
			if (currentIndexMap != null && currentIndexMap.size() != tempFloatBuffer.length) {
				tempFloatBuffer = new float[currentIndexMap.size()];
			}
			currentGeometry = geometry;
			currentPostProcessingGeoMultiPoint = postProcessingGeoMultiPoint;
		}
	}


	/**
	 * Writes, for each time step in period, a coverage of grid values sampled along the line
	 * geoMultiPoint, or a null coverage when the step has none or no profile geometry can be
	 * built.
	 */
	private long putGridCellValuesToProfile(TimeSeriesBlob blob, byte[] bytes, TimeSeriesGroup timeSeriesGroup,
			Period period, GeoMultiPoint geoMultiPoint, TimeSeriesArray dstArray) {
		TimeSeriesArray gridArray = blob.toTimeSeriesArray(timeSeriesGroup, dstArray.getTimeStep(), dstArray
				.getHeader().getGeometry(), blobs, bytes, dataInputStream, null);
		if (gridArray == null) return Long.MAX_VALUE;
		if (!gridArray.isAnyTimeCommon(period)) {
			return Long.MAX_VALUE;
		}
		long res = Math.max(gridArray.getStartTime(), period.getStartTime());
		if (editHistoryLog != null) logEditAction(gridArray, blob, period);
		// The array is cut to the period first, and each time is still checked against period
		// before it is written.
		gridArray = gridArray.subArray(period);
		for (int i = 0; i < gridArray.size(); ++i) {
			final long time = gridArray.getTime(i);
			if (period.contains(time)) {

				Coverage gridCoverage = gridArray.getCoverage(i);
				byte flag = gridArray.getFlag(i);
				if (gridCoverage == null) {
					dstArray.putValue(time, (Coverage) null, flag);
				} else {

					// Rebuilds the profile geometry and its nearest-cell map when none exists or
					// when the grid geometry or the line differs by equals.
					if (currentProfileIndexMap == null
							|| !currentProfileGridGeometry.equals(gridCoverage
									.getGeometry())
							|| !currentGeoMultiPoint.equals(geoMultiPoint)) {
						// A profile needs a line of at least two points.
						assert geoMultiPoint != null && geoMultiPoint.size() > 1;
						currentGeoMultiPoint = geoMultiPoint;
						currentProfileGridGeometry = gridCoverage.getGeometry();
						currentProfileGeometry = GridUtils.createProfileGeometry(
								currentProfileGridGeometry, geoMultiPoint);
						if (currentProfileGeometry != null) {
							tempProfileFloatBuffer = new float[currentProfileGeometry.size()];
							currentProfileIndexMap = ClosestDistanceIndexMapFactory
									.create(currentProfileGridGeometry,
											currentProfileGeometry,
											Double.POSITIVE_INFINITY,
											currentProfileGeometry.getGeoDatum());
						} else {
							// Without a profile geometry the map is cleared, so each later step
							// writes a null coverage until the inputs change.
							tempProfileFloatBuffer = new float[0];
							currentProfileIndexMap = null;
						}


					}
					if (currentProfileIndexMap == null) {
						dstArray.putValue(time, (Coverage) null, flag);
					} else {
                        try {
                            gridCoverage.read(tempProfileFloatBuffer,
                                         currentProfileIndexMap);
                        } catch (IOException ignore) {
                        }
                        // Every step passes the same buffer together with the current profile
                        // geometry.
                        dstArray.putValue(time, tempProfileFloatBuffer,
								currentProfileGeometry);
					}

				}
			}
		}
		return res;
	}


	/**
	 * Adds one layer to a vertical profile per time step: the layer value is taken from the blob,
	 * as a scalar or as the grid cell nearest the point, and stored under this group's location
	 * id.
	 */
	private long putValuesToVerticalProfile(TimeSeriesBlob blob, byte[] bytes, TimeSeriesGroup timeSeriesGroup, Period period,
											GeoMultiPoint geoMultiPoint, TimeSeriesArray dstArray)
			throws DataStoreException {
		TimeSeriesArray array = blob.toTimeSeriesArray(timeSeriesGroup, dstArray.getTimeStep(), dstArray.getHeader()
				.getGeometry(), blobs, bytes, dataInputStream, null);
		if (array == null) return Long.MAX_VALUE;
		if (!array.isAnyTimeCommon(period)) {
			return Long.MAX_VALUE;
		}
		long res = Math.max(array.getStartTime(), period.getStartTime());
		if (editHistoryLog != null) logEditAction(array, blob, period);
		int start = array.firstIndexAfterOrAtTime(period.getStartTime());
		int end = array.lastIndexBeforeOrAtTime(period.getEndTime());
		// Unlike the other writers there is no start > end check; an empty range simply skips the
		// loop.
		for (int i = start; i <= end; ++i) {
			float value = getFloatValue(array, i, geoMultiPoint);
			putVerticalProfileValue(dstArray, array.getTime(i), timeSeriesGroup.getLocationId(), value);
		}
		return res;
	}

	/**
	 * Profiles are built up across several blobs, one layer each, so an existing coverage at the
	 * time is updated and a new one is created only when there is none.
	 */
	private static void putVerticalProfileValue(TimeSeriesArray dstArray, long time, String layerLocationId, float value)
            throws DataStoreException {
        int index = dstArray.indexOfTime(time);
        Coverage verticalProfile = index == -1 ? null : dstArray.getCoverage(index);
        if (verticalProfile == null) {
            verticalProfile = dstArray.createValue();
            verticalProfile.setInstantCompressionEnabled(false);
        }
        // The layer is found by matching the location id against the profile geometry's labels.
        int layerIndex = verticalProfile.getGeometry().indexOfLabel(layerLocationId);
        try {
            verticalProfile.setCellValue(layerIndex, value);
        } catch (IOException e) {
            throw new DataStoreException(e);
        }
        // Puts the coverage back so a newly created one is stored in the array.
        dstArray.putValue(time, verticalProfile);
	}

	/**
	 * Returns the scalar at index i, or for a grid the value of the cell closest to the single
	 * point; NaN when the coverage is missing or no cell is found.
	 */
	private float getFloatValue(TimeSeriesArray array, int i, GeoMultiPoint geoMultiPoint) throws DataStoreException {
		if (array.isScalar()) return array.getValue(i);
		Coverage coverage = array.getCoverage(i);
        if (coverage == null) return Float.NaN;
        int index = getCellIndex(coverage.getGeometry(), geoMultiPoint);
        if (index == -1) return Float.NaN;
        try {
            float[] buffer = new float[1];
            // A one-entry map copies the chosen cell into slot 0 of the one-element buffer.
            IndexMap indexMap = new IndexMap(new int[]{index}, new int[]{0});
            coverage.read(buffer, indexMap);
            return buffer[0];
        } catch (IOException e) {
            throw new DataStoreException(e);
		}
	}

	/**
	 * Caching by reference identity saves the closest-point search when the same geometry and
	 * point come in again, as for consecutive time steps of one grid.
	 */
	private int getCellIndex(Geometry geometry, GeoMultiPoint geoMultiPoint) {
		if (cachedCellIndexGeometry == geometry && cachedCellIndexGeoMultipoint == geoMultiPoint)
			return cachedCellIndex;
        // Only a single point is allowed; the height is kept when the point is built in its own
        // datum.
        if (geoMultiPoint.size() != 1) throw new IllegalArgumentException("geoMultiPoint.size() != 1");
        GeoPoint geoPoint = geoMultiPoint.getGeoDatum().createXYZ(
                geoMultiPoint.getX(0),
                geoMultiPoint.getY(0),
                geoMultiPoint.getHeight(0)
        );
        int res = geometry.indexOfClosestPoint(geoPoint);
        cachedCellIndex = res;
        cachedCellIndexGeometry = geometry;
        cachedCellIndexGeoMultipoint = geoMultiPoint;
		return res;
	}

	/**
	 * Writes blobs[pos] to blobs[pos + length - 1] from the last index back to the first; the
	 * asserts require each earlier index to be newer, so writing goes from oldest to newest.
	 * Returns the earliest time any of them contributed, or Long.MAX_VALUE.
	 */
	long putBlobsFromOldToNew(TimeSeriesBlob[] blobs, int pos, int length, boolean fullyCached,
			TimeSeriesGroup timeSeriesGroup, Period period, TimeSeriesPostProcessingType postProcessingType,
			GeoMultiPoint geoMultiPoint, TimeSeriesArray dstArray, TimeSeriesArray blobBufferArray)
			throws DataStoreException {
		assert length >= 0;
		if (length == 0) {
			return Long.MAX_VALUE;
		}

		TimeSeriesQueries timeSeriesQueries;
		// Blobs marked fully cached skip loading; otherwise one query for this group over any time
		// decides whether a blob still needs loading.
		if (fullyCached) {
			timeSeriesQueries = null;
		} else {
			timeSeriesQueries = new TimeSeriesQueries(1);
			timeSeriesQueries.add(timeSeriesGroup, Period.ANY_TIME);
		}

		TimeSeriesBlob lastBlob = blobs[pos + length - 1];
		if (!fullyCached && lastBlob.isLoadRequired(timeSeriesQueries)) {
			// Loads a batch ending at the current blob with a byte budget of 20 MiB, so nearby
			// blobs come in with one call instead of one at a time.
			this.blobs.load(TimeSeriesBlob.getLoadableTillByteCountReverse(blobs, pos, length, timeSeriesQueries, 20 * 1024 * 1024),
					timeSeriesQueries,cache);
			assert !lastBlob.isLoadRequired(timeSeriesQueries);
		}

		long res = putBlob(lastBlob, timeSeriesGroup, period, postProcessingType, geoMultiPoint, dstArray, blobBufferArray);
		// A single blob returns early, but missing users are still filled in for it when that
		// option is set.
		if (length == 1) {
			if (resolveMissingUsersForManualEdits) resolveMissingUsersForManualEdits(blobs[pos], dstArray);
			return res;
		}

		for (int i = pos + length - 2; i >= pos; --i) {

			TimeSeriesBlob blob = blobs[i];
			assert blob.isNewerThan(lastBlob);
			// For simulated series all blobs in one call must share the same system activity.
			assert !timeSeriesGroup.getTimeSeriesType().isSimulated()
					|| lastBlob.getSystemActivityDescriptor() == blob.getSystemActivityDescriptor();
			if (!fullyCached && blob.isLoadRequired(timeSeriesQueries)) {
				this.blobs.load(TimeSeriesBlob.getLoadableTillByteCountReverse(blobs, pos, i - pos + 1, timeSeriesQueries,
						20 * 1024 * 1024), timeSeriesQueries,cache);
				assert !blob.isLoadRequired(timeSeriesQueries);
			}
			long time = putBlob(blob, timeSeriesGroup, period, postProcessingType, geoMultiPoint, dstArray, blobBufferArray);
			if (time < res) {
				res = time;
			}
			lastBlob = blob;
		}

		// Users are filled in only after all blobs are written, so each blob's period is checked
		// against the final content of dstArray.
		if (resolveMissingUsersForManualEdits) {
			for (int i = pos, n = pos + length; i < n; ++i) {
				resolveMissingUsersForManualEdits(blobs[i], dstArray);
			}
		}
		return res;
	}

	/**
	 * Writes one blob and returns the earliest time it contributed; blobs that need downloading,
	 * have no bytes, or fail while decoding give Long.MAX_VALUE.
	 */
	private long putBlob(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup, Period period,
			TimeSeriesPostProcessingType postProcessingType, GeoMultiPoint geoMultiPoint, TimeSeriesArray dstArray,
			TimeSeriesArray blobBufferArray) throws DataStoreException {
		blob.checkStartTime(dstArray.getTimeStep());
		if (blob.isDownloadRequired()) return Long.MAX_VALUE;
		byte[] bytes = blobs.getBytes(blob, blob.getIndex(timeSeriesGroup),eventDispatchThread);
		if (bytes == null) return Long.MAX_VALUE;
		// Payloads of at most eight bytes hold no value array; the value comes from the blob
		// header and the bytes give at most the time.
		if (bytes.length <= 8) {
			try {
				return putSingleFloatValue(dstArray, blob, timeSeriesGroup, period, postProcessingType, bytes);
			} catch (Exception e) {
				// A failure is passed to analyzeBlobCorruption and the blob counts as contributing
				// nothing, so one bad blob does not stop the rest.
				blobs.analyzeBlobCorruption(blob, timeSeriesGroup, bytes, e);
				return Long.MAX_VALUE;
			}
		}
		checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
		try {
			switch (postProcessingType) {
				case NONE:
					return putBlobArray(blob, bytes, timeSeriesGroup, period, dstArray, blobBufferArray);
				case LONGITUDINAL_PROFILE:
					return putGridCellValuesToProfile(blob, bytes, timeSeriesGroup, period, geoMultiPoint, dstArray);
				case VERTICAL_PROFILE:
					return putValuesToVerticalProfile(blob, bytes, timeSeriesGroup, period, geoMultiPoint, dstArray);
				// AREA_MASS_BALANCE is written through the same plain copy as NONE.
				case AREA_MASS_BALANCE:
					return putBlobArray(blob, bytes, timeSeriesGroup, period, dstArray, blobBufferArray);
				case GRID_CELLS_AVERAGE:
				case GRID_CELLS_AREA_TIMES_AVERAGE:
				case GRID_CELLS_SUMMATION:
				case AMPLITUDE_UV:
					return putGridCellValuesToProcessedValue(blob, bytes, timeSeriesGroup, period, postProcessingType,
							geoMultiPoint, dstArray);
				default:
					throw new RuntimeException("Unknown post processing type");
			}
		} catch (Exception e) {
			blobs.analyzeBlobCorruption(blob, timeSeriesGroup, bytes, e);
			return Long.MAX_VALUE;
		}
	}

	/**
	 * Clears the accumulated statistics and overlap periods before a new view is built; cached
	 * index maps, geometries, buffers and the option flags are kept.
	 */
	public void reset() {
		timeStepCount = 0;
		usedBlobs.clear();
		weightedBlobCount = 0;
		diskSpace = 0;
		finestValueResolution = Float.POSITIVE_INFINITY;
		valueMaxBits = 0;

		syncLevel = -1;
		inconsistentSyncLevel = -1;
		earliestExpiryTime = Long.MAX_VALUE;
		latestExpiryTime = Long.MIN_VALUE;
		newestBlobCreationTime = Long.MIN_VALUE;
		shortestExpiryTimeSpanMillis = Long.MAX_VALUE;

		anyCellFoundForGridCellAverage = false;

		amalgamateOverlapPeriods = null;
	}


	/**
	 * Copies the part of a decoded blob that falls within period into dst and records statistics
	 * for the copied steps.
	 */
	private long putBlobArray(TimeSeriesBlob blob, byte[] bytes, TimeSeriesGroup timeSeriesGroup, Period period,
			TimeSeriesArray dst, TimeSeriesArray blobBufferArray) throws DataStoreException {

		// Checks the blob's stored period before decoding so blobs outside the view are never
		// decoded.
		if (!period.isAnyTimeCommon(blob.getPeriod())) return Long.MAX_VALUE;

		// The shared buffer array is handed over only for scalar or sample groups; src.clear() on
		// every exit frees it for the next blob.
		TimeSeriesArray src = blob.toTimeSeriesArray(timeSeriesGroup, dst.getTimeStep(), dst.getRequiredGeometry(),
				blobs, bytes, dataInputStream, timeSeriesGroup.isScalarOrSample() ? blobBufferArray : null);
		if (src == null) {
			return Long.MAX_VALUE;
		}
		if (calculateStatistics && amalgamateWorkflowId == null) {
			src.flagMissingsCompletedAsOriginalMissing();
		}
		// The decoded times are checked again, since they can differ from the stored blob period.
		if (!period.isAnyTimeCommon(src.getStartTime(), src.getEndTime())) {
			src.clear();
			return Long.MAX_VALUE;
		}
		long res = Math.max(src.getStartTime(), period.getStartTime());

		// Overlap is tracked over the whole decoded range, before it is cut to the period.
		trackOverlapAmalgamatePeriods(blob.getSystemActivityDescriptor(), src.getStartTime(), src.getEndTime());

		int srcStartIndex = src.firstIndexAfterOrAtTime(period.getStartTime());
		int srcEndIndex = src.lastIndexBeforeOrAtTime(period.getEndTime());
		// No index between the bounds: nothing is copied but res is still returned.
		if (srcEndIndex < srcStartIndex) {
			src.clear();
			return res;
		}
		final int length = srcEndIndex - srcStartIndex + 1;
		dst.put(src, srcStartIndex, length);
		if (editHistoryLog != null) logEditAction(src, blob, period);
		updateStatistics(blob, timeSeriesGroup, src.getUnmarshalledValueResolution(), src.getUnmarshalledValueBits(),
				length, src.size(), 1, 1);
		src.clear();
		return res;
	}

	/**
	 * Adds one EditAction summarizing the indices of array within period: time span, value range,
	 * unique flags, flag sources, states, comments and properties, stamped with the blob's
	 * creation time.
	 */
	private void logEditAction(TimeSeriesArray array, TimeSeriesBlob blob, Period period) {
		assert editHistoryLog != null;
		if (period == Period.NEVER) return;
		final int pos = array.firstIndexAfterOrAtTime(period.getStartTime());
		if (pos == -1) return;
		final int end = array.lastIndexBeforeOrAtTime(period.getEndTime());
		if (end == -1) return;
		if (end < pos) return;
		final int length = end - pos + 1;
		long modificationTime = blob.getCreationTime();
		String workflowOrUserId = getWorkflowOrUserId(blob);
		FloatRange valueRange = TimeSeriesUtils.getValueRange(array, pos, length);
		byte[] flags = TimeSeriesUtils.getUniqueFlags(array, pos, length);
		byte[] flagSources = TimeSeriesUtils.getUniqueFlagSources(array, pos, length);
		byte[][] columnFlagSources = TimeSeriesUtils.getUniqueColumnFlagSources(array, pos, length);
		byte[] states = TimeSeriesUtils.getUniqueStates(array, pos, length);
		String[] comments = array.getUniqueComments(pos, length);
		Properties[] properties = array.getUniqueProperties(pos, length);
		// Without a workflow or a user for the blob, the unique users of the entries are joined
		// with spaces, or "?" when there are none.
		if (workflowOrUserId == null) {
			String[] uniqueUsers = array.getUniqueUsers(pos, length);
			workflowOrUserId = uniqueUsers.length == 0 ? "?" : TextUtils.join(uniqueUsers, ' ', '\0');
		}
		editHistoryLog.add(new EditAction(modificationTime, workflowOrUserId, new Period(array.getTime(pos), array
				.getTime(end)), valueRange, flags, flagSources, columnFlagSources, states, comments, properties));
	}

	/**
	 * A blob with a task run reports that run's workflow id; otherwise the user tied to its system
	 * activity, or null when there is none.
	 */
	private String getWorkflowOrUserId(TimeSeriesBlob blob) {
		TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
		if (taskRunDescriptor != TaskRunDescriptor.NONE) {
			return taskRunDescriptor.getTaskDescriptor().getWorkflowId();
		}
		String userName = systemActivityDescriptors.getUserId(blob.getSystemActivityDescriptor());
		if (userName != null) return userName;
		return null;

	}

	/**
	 * Writes the one value held in a blob header: its time is the blob's period start for an empty
	 * payload, or the long at offset 0 of the eight-byte payload.
	 */
	long putSingleFloatValue(TimeSeriesArray dstArray, TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup,
			Period period, TimeSeriesPostProcessingType postProcessingType, byte[] bytes) throws DataStoreException {
		assert bytes == ByteArrayUtils.EMPTY_ARRAY || bytes.length == 8;
		assert blob.getPeriod().getDuration() == 0 || bytes.length == 8;
		long time = bytes == ByteArrayUtils.EMPTY_ARRAY ? blob.getPeriod().getStartTime() : BinaryUtils.getLong(bytes, 0);
		if (!period.contains(time)) {
			return Long.MAX_VALUE;
		}
		int subBlobIndex = blob.getIndex(timeSeriesGroup);
		// For these blobs the header's maximum value is the stored value, and the constant flag is
		// its flag.
		float value = blob.getMaxValue(subBlobIndex);
		byte flag = blob.getConstantFlag(subBlobIndex);
		assert flag != 100;
		// a value of negative infinity or a flag of -128 means the blob header is not loaded yet
		if (value == Float.NEGATIVE_INFINITY || flag == -128) {
			TimeSeriesQueries queries = new TimeSeriesQueries(1);
			queries.add(timeSeriesGroup, Period.ANY_TIME);
			// Loads the header once and reads again; if it still holds the markers the blob
			// contributes nothing.
			blobs.load(new TimeSeriesBlob[] { blob }, queries,cache);
			value = blob.getMaxValue(subBlobIndex);
			flag = blob.getConstantFlag(subBlobIndex);
		}
		if (value == Float.NEGATIVE_INFINITY || flag == -128) return Long.MAX_VALUE;

		// Only NONE and VERTICAL_PROFILE are expected here; any other type goes to the vertical
		// profile path, checked only by the assertion.
		if (postProcessingType == TimeSeriesPostProcessingType.NONE)
			dstArray.putValue(time, value, flag);
		else {
			assert postProcessingType == TimeSeriesPostProcessingType.VERTICAL_PROFILE;
			putVerticalProfileValue(dstArray, time, timeSeriesGroup.getLocationId(), value);
		}

		if (editHistoryLog != null) {
			logEditAction(dstArray, blob, new Period(time, time));
		}
		trackOverlapAmalgamatePeriods(blob.getSystemActivityDescriptor(), time, time);
		// Counts as one step of one cell; NaN resolution and zero bits are passed because no value
		// array was decoded.
		updateStatistics(blob, timeSeriesGroup, Float.NaN, 0, 1, 1, 1, 1);
		return time;
	}

	/**
	 * Records, for each system activity other than the amalgamated import, the span it covered;
	 * for example an existing 10..20 with a new 25..30 becomes 10..30. Does nothing when no
	 * amalgamated import activity is set.
	 */
	private void trackOverlapAmalgamatePeriods(SystemActivityDescriptor systemActivityDescriptor, long startTime,
			long endTime) {
		SystemActivityDescriptor amalgamatedImportActivity = this.amalgamatedImportActivity;
		if (amalgamatedImportActivity == SystemActivityDescriptor.NONE) return;
		if (systemActivityDescriptor == amalgamatedImportActivity) return;
		Map<SystemActivityDescriptor, Period> periods = amalgamateOverlapPeriods;
		if (periods == null) {
			periods = new HashMap<SystemActivityDescriptor, Period>();
			amalgamateOverlapPeriods = periods;
		}
		Period period = periods.get(systemActivityDescriptor);
		// A span already inside the stored period leaves the map unchanged.
		if (period != null && period.contains(startTime, endTime)) return;
		if (period == null)
			period = (Period.create(startTime, endTime));
		else
			period = (period.extendTo(startTime).extendTo(endTime));
		periods.put(systemActivityDescriptor, period);
	}

	/**
	 * Splits a newest-first array into runs of blobs with equal task run descriptors, for example
	 * A, A, B into A, A then B, and writes each run with putBlobsFromOldToNew, newest run first.
	 */
	void putSimulatedHistoricalBlobs(TimeSeriesBlob[] blobs, int pos, int length, boolean fullyCached,
			TimeSeriesGroup timeSeriesGroup, Period storedViewPeriod, TimeSeriesPostProcessingType postProcessingType,
			GeoMultiPoint geoMultiPoint, TimeSeriesArray res, TimeSeriesArray blobBufferArray)
			throws DataStoreException {
		if (length == 0) return;
		TimeSeriesBlob lastBlob = blobs[pos];
		TaskRunDescriptor lastTaskRunDescriptor = lastBlob.getTaskRunDescriptor();
		int selectionPos = pos;
		int selectionLength = 1;
		Period period = storedViewPeriod;
		for (int i = pos + 1, n = pos + length; i < n; ++i) {
			checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
			TimeSeriesBlob blob = blobs[i];
			assert blob.isOlderThan(lastBlob);
			lastBlob = blob;
			TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
			if (lastTaskRunDescriptor.equals(taskRunDescriptor)) {
				++selectionLength;
			} else {
				assert selectionLength > 0;
				long time = putBlobsFromOldToNew(blobs, selectionPos, selectionLength, fullyCached, timeSeriesGroup,
						period, postProcessingType, geoMultiPoint, res, blobBufferArray);
				// The period for the next, older run is derived from the current period and the
				// earliest time the newer run supplied.
				period = TimeSeriesViewUtils.getPeriod(res.getTimeStep(), period, time);
				lastTaskRunDescriptor = taskRunDescriptor;
				selectionPos += selectionLength;
				selectionLength = 1;
			}
		}
		// The last run always holds at least one blob, since each new run starts with length 1.
		if (selectionLength > 0) {
			putBlobsFromOldToNew(blobs, selectionPos, selectionLength, fullyCached, timeSeriesGroup, period,
					postProcessingType, geoMultiPoint, res, blobBufferArray);
		}
	}

	/**
	 * For blobs without a task run, gives entries within the blob's period whose value source or
	 * flag source is 1 and that have no user the user of the blob's system activity.
	 */
	private void resolveMissingUsersForManualEdits(TimeSeriesBlob blob, TimeSeriesArray array) {
		assert resolveMissingUsersForManualEdits;
		if (blob.getTaskRunDescriptor() != TaskRunDescriptor.NONE) return;
		Period period = blob.getPeriod();
		int start = array.firstIndexAfterOrAtTime(period.getStartTime());
		int end = array.lastIndexBeforeOrAtTime(period.getEndTime());
		if (start == -1) return;
		if (!TimeSeriesUtils.hasMissingUser(array, start, end - start + 1)) return;
		String user = systemActivityDescriptors.getUserId(blob.getSystemActivityDescriptor());
		if (user == null) return;
		for (int i = start; i <= end; ++i) {
			if (array.getValueSource(i) == 1 || array.getFlagSource(i) == 1) {
				if (array.getUser(i) == null) array.setUser(i, user);
			}
		}
	}

	private void updateStatistics(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup,
			float unmarshalledValueResolution, int unmarshalledValueBits, int usedTimeStepCount, int blobTimeStepCount,
			int usedGridCellCount, int gridCelCount) throws DataStoreException {
		this.usedBlobs.add(blob);
		if (!calculateStatistics) return;
		// Each blob counts as the fraction one over its group size, so a blob shared by four
		// series adds 0.25.
		weightedBlobCount += 1f / blob.getTimeSeriesGroup().size();
		byte[] bytes = blob.isLoadable() ? this.blobs.getBytes(blob, blob.getIndex(timeSeriesGroup),eventDispatchThread) : null;
		// Disk space is charged pro rata: 1000 bytes with 10 of 100 steps and 1 of 1 cells used
		// adds 100, plus the matching share of the database row size.
		diskSpace += (bytes == null ? 0f : ((float) bytes.length) * usedTimeStepCount * usedGridCellCount
				/ blobTimeStepCount / gridCelCount);
		diskSpace += (((float) blob.getDatabaseRowSizeWithoutBlob()) * usedGridCellCount / blob.getTimeSeriesGroup()
				.size() / gridCelCount);
		timeStepCount += usedTimeStepCount;
		long expiryTime = blob.getExpiryTime();
		earliestExpiryTime = Math.min(earliestExpiryTime, expiryTime);
		latestExpiryTime = Math.max(latestExpiryTime, expiryTime);
		newestBlobCreationTime = Math.max(newestBlobCreationTime, blob.getCreationTime());
		shortestExpiryTimeSpanMillis = Math.min(shortestExpiryTimeSpanMillis, blob.getExpiryTimeSpanMillis());
		finestValueResolution = Math.min(finestValueResolution, unmarshalledValueResolution);
		valueMaxBits = Math.max(valueMaxBits, unmarshalledValueBits);
		updateSynchLevelStatistics(blob);
	}

	/**
	 * Keeps the first sync level seen and at most one second, different level as inconsistent; a
	 * level of 5 gives way to any later level and never becomes the inconsistent one.
	 */
	private void updateSynchLevelStatistics(TimeSeriesBlob blob) {
		TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
		String workFlowId = (taskRunDescriptor == TaskRunDescriptor.NONE ? null : taskRunDescriptor.getTaskDescriptor()
				.getWorkflowId());
		// While the stored workflow id equals amalgamateWorkflowId, a blob with the same level and
		// a workflow replaces it with its own.
		if (workFlowId != null && syncLevel == blob.getSynchLevel()
				&& TextUtils.equals(syncLevelWorkflowId, amalgamateWorkflowId)) {
			syncLevelWorkflowId = workFlowId;
		}
		if (syncLevel == blob.getSynchLevel()) return;
		if (syncLevel == -1 || syncLevel == 5) {
			syncLevel = blob.getSynchLevel();
			syncLevelWorkflowId = workFlowId;
		} else if (inconsistentSyncLevel == -1 && blob.getSynchLevel() != 5) {
			inconsistentSyncLevel = blob.getSynchLevel();
			inconsistentSyncLevelWorkflowId = workFlowId;
		}
		if (workFlowId != null && inconsistentSyncLevel == blob.getSynchLevel()
				&& TextUtils.equals(inconsistentSyncLevelWorkflowId, amalgamateWorkflowId)) {
			inconsistentSyncLevelWorkflowId = workFlowId;
		}
	}

	/**
	 * Returns the live list, which reset clears.
	 */
	public ArrayList<TimeSeriesBlob> getUsedBlobs() {
		return usedBlobs;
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

	/**
	 * -1 when no blob has been counted with statistics on.
	 */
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

	public long getLatestExpiryTime() {
		return latestExpiryTime;
	}

	public long getNewestBlobCreationTime() {
		return newestBlobCreationTime;
	}

	public long getShortestExpiryTimeSpanMillis() {
		return shortestExpiryTimeSpanMillis;
	}

	public void setEditHistoryLog(List<EditAction> editHistoryLog) {
		this.editHistoryLog = editHistoryLog;
	}

	public boolean isCalculateStatistics() {
		return calculateStatistics;
	}

	public void setCalculateStatistics(boolean calculateStatistics) {
		this.calculateStatistics = calculateStatistics;
	}

	public void setAmalgamatedImportActivity(SystemActivityDescriptor amalgamatedImportActivity) {
		this.amalgamatedImportActivity = amalgamatedImportActivity;
	}

	/**
	 * Null when no overlap with the amalgamated import activity was tracked since the last reset.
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

	public void setAmalgamateWorkflowId(String amalgamateWorkflowId) {
		this.amalgamateWorkflowId = amalgamateWorkflowId;
	}

	/**
	 * Works if used only from a single thread
	 */
	public boolean isAnyCellFoundForGridCellAverage() {
		return anyCellFoundForGridCellAverage;
	}

	/**
	 * Sets the grid-cell flag when the header's location has no grid geometry or when the
	 * post-processing points match at least one cell of the grid geometry at the latest time;
	 * types without post-processing leave it unchanged.
	 */
	public void checkGridCellAvailable(FewsTimeSeriesHeader header) {
		TimeSeriesPostProcessingType postProcessingType = header.getTimeSeriesSet().getPostProcessingType();
		if (postProcessingType == TimeSeriesPostProcessingType.NONE) return;
		Geometry gridGeometry = header.getLocation().getGridGeometry(Long.MAX_VALUE);
		if (gridGeometry == null) {
			anyCellFoundForGridCellAverage = true;
			return;
		}
		GeoMultiPoint postProcessingGeoMultiPoint = header.getTimeSeriesSet().getPostProcessingGeoMultiPoint();
		// Building the map here also fills the cache used when values are written later.
		findGridCells(postProcessingType, postProcessingGeoMultiPoint, gridGeometry);
		if (currentIndexMap == null) return;
		anyCellFoundForGridCellAverage = true;
	}

}
