/*
 * Derives per-location values from stored coverage (grid) time series, one time step at a time
 * within a requested period. Depending on the destination's post-processing type it does one of
 * three things: it takes the single cell closest to a profile point, or it extracts a weighted
 * profile of resolved cells, or it collapses the cells matched by configured polygons or points
 * into one number by average, sum, min or max. applyCoveragePostProcessing is the entry point and
 * dispatches to the private writers. Cell lookups are cached in instance fields keyed on the
 * coverage geometry and the configured points, so successive time steps on the same grid reuse one
 * index map and buffer, and all calls on an instance share that cache.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.io.IOException;
import java.util.function.BiFunction;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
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
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class CoveragePostProcessingApplier {
	private final RegionLocations regionLocations;

	/**
	 * Single-entry cache for getCellIndex, matched by reference identity on both keys; a cached -1
	 * (no closest cell) is reused like any other result.
	 */
	private int cachedCellIndex = -1;
	private Geometry cachedCellIndexGeometry = null;
	private GeoMultiPoint cachedCellIndexGeoMultiPoint = null;

	/**
	 * Profile cache for putGridCellValuesToProfile; a null index map means either nothing is
	 * cached yet or the last resolved cells gave no profile geometry.
	 */
	private IndexMap currentProfileIndexMap = null;
	private Geometry currentProfileGridGeometry = null;
	private GeoMultiPoints currentGeoMultiPoints = null;
	private BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>> currentGridCellResolver = null;
	private float[] tempProfileFloatBuffer = null;
	private ProfileGeometry currentProfileGeometry = null;

	/**
	 * Aggregation cache filled by findGridCells; tempFloatBuffer is kept at exactly
	 * currentIndexMap.size() so one read yields one value per matched cell.
	 */
	private IndexMap currentIndexMap = null;
	private Geometry currentGeometry = null;
	private GeoMultiPoints currentPostProcessingGeoMultiPoints = null;
	private AreaIndexMapFactory.Type currentAreaIndexMapType = null;
	private float[] tempFloatBuffer = Clasz.floats.emptyArray();

	public CoveragePostProcessingApplier(RegionLocations regionLocations) {
		this.regionLocations = regionLocations;
	}

	/**
	 * A completely missing source writes nothing to dest. The on-the-fly profile flags are checked
	 * before the post-processing type and take precedence over it.
	 */
	void applyCoveragePostProcessing(TimeSeriesArray<?> source, TimeSeriesArray<FewsTimeSeriesHeader> dest, Period period, String childLocationId) throws DataStoreException {
		final TimeSeriesSet timeSeriesSet = dest.getHeader().getTimeSeriesSet();
		assert source.getType() == timeSeriesSet.getBlobArrayType();
		assert dest.getType() == timeSeriesSet.getArrayType();

		if (source.isCompletelyMissing())
			return;

		if (timeSeriesSet.isOnThyFlyVerticalProfile() || timeSeriesSet.isOnTheFlyLongitudinalProfile()) {
			putValuesToProfile(source, dest, period, childLocationId);
			return;
		}

		final CoveragePostProcessing coveragePostProcessing = timeSeriesSet.getCoveragePostProcessing();
		switch (coveragePostProcessing.getType()) {
			case LONGITUDINAL_PROFILE:
			case LONGITUDINAL_SIGMA_REFERENCE:
			case LONGITUDINAL_2D_PROFILE:
				putGridCellValuesToProfile(source, dest, period, childLocationId);
				break;

			case VERTICAL_PROFILE:
			case GRID_SIGMA_POINT:
				putValuesToProfile(source, dest, period, childLocationId);
				break;

			// These types are rejected with a RuntimeException instead of reaching a writer.
			case AREA_MASS_BALANCE:// this should never happen
			case NONE:// this should never happen
				throw new RuntimeException("Unsupported post processing type " + coveragePostProcessing.getType());

			case GRID_SIGMA_REFERENCE:
			case GRID_CELLS_AVERAGE:
			case GRID_CELLS_MIN:
			case GRID_CELLS_MAX:
			case GRID_CELLS_AREA_TIMES_AVERAGE:
			case GRID_CELLS_SUMMATION:
				putGridCellValuesToProcessedValue(source, dest, period);
				break;
			default:
				throw new MissingSwitchCase();
		}
	}

	/**
	 * Returns the one configured point, or the empty WGS 1984 multipoint when none is configured;
	 * the assert allows at most one.
	 */
	static GeoMultiPoint getProfileGeoMultiPoint(CoveragePostProcessing coveragePostProcessing) {
		final GeoMultiPoints geoMultiPoints = coveragePostProcessing.getGeoMultiPoints();
		assert geoMultiPoints.size() <= 1;
		return geoMultiPoints.isEmpty() ?
				EmptyGeoMultiPoint.WGS_1984 :
				geoMultiPoints.get(0);
	}

	/**
	 * Writes one value per time step in the period into the profile slot of the child location,
	 * which is addressed by its non-persistent id. Capacity is reserved for the whole source, not
	 * just the period.
	 */
	private void putValuesToProfile(TimeSeriesArray<?> source, TimeSeriesArray<FewsTimeSeriesHeader> dest, Period period, String childLocationId) throws DataStoreException {
		final CoveragePostProcessing coveragePostProcessing = dest.getHeader().getTimeSeriesSet().getCoveragePostProcessing();

		final GeoMultiPoint geoMultiPoint = getProfileGeoMultiPoint(coveragePostProcessing);

		final int firstIndex = source.firstIndexAfterOrAtTime(period.getStartTime());
		final int lastIndex = source.lastIndexBeforeOrAtTime(period.getEndTime());
		dest.ensureCapacity(source.getPeriod(), source.size());

		for (int i = firstIndex; i <= lastIndex; i++) {

			final float floatValue = getFloatValue(source, i, geoMultiPoint);
			final String nonPersistentId = regionLocations.toNonPersistentId(childLocationId);
			try {
				dest.putProfileValue(source.getTime(i), nonPersistentId, floatValue);
			} catch (IOException e) {
				throw new DataStoreException(e);
			}
		}

	}

	/**
	 * Scalar sources return their value directly. Coverage sources yield NaN when the step has no
	 * coverage or no closest cell exists; otherwise exactly one cell is read through an index map
	 * that sends the cell to buffer slot 0. Read failures become DataStoreException.
	 */
	private float getFloatValue(TimeSeriesArray<?> source, int index, GeoMultiPoint profileGeoMultiPoint) throws DataStoreException {
		if (source.isScalar())
			return source.getValue(index);

		final Coverage coverage = source.getCoverage(index);
		if (coverage == null)
			return Float.NaN;

		final int cellIndex = getCellIndex(coverage.getGeometry(), profileGeoMultiPoint);
		if (cellIndex == -1)
			return Float.NaN;

		try{
			final float[] buffer = new float[1];
			final IndexMap indexMap = new IndexMap(new int[]{cellIndex}, new int[]{0});
			coverage.read(buffer, indexMap);
			return buffer[0];
		} catch (IOException e) {
			throw new DataStoreException(e);
		}
	}

	/**
	 * The cache only hits when both arguments are the same objects, so an equal but distinct
	 * geometry forces a new nearest-point search. The single point is converted to XYZ in its own
	 * datum before the search. A point count other than one throws IllegalArgumentException.
	 */
	private int getCellIndex(Geometry geometry, GeoMultiPoint geoMultiPoint) {
		if (cachedCellIndexGeometry == geometry && cachedCellIndexGeoMultiPoint == geoMultiPoint)
			return cachedCellIndex;

		if (geoMultiPoint.size() != 1)
			throw new IllegalArgumentException("geoMultiPoint.size() != 1");

		final int cellIndex = geometry.indexOfClosestPoint(geoMultiPoint.getGeoDatum().createXYZ(geoMultiPoint.getX(0), geoMultiPoint.getY(0), geoMultiPoint.getHeight(0)));
		cachedCellIndex = cellIndex;
		cachedCellIndexGeometry = geometry;
		cachedCellIndexGeoMultiPoint = geoMultiPoint;
		return cellIndex;
	}

	/**
	 * For each step, the configured resolver gives cell indexes and weights, which become a
	 * profile geometry. A COVERAGE destination receives the whole profile per time. A SCALAR_MAP
	 * destination receives a 2D profile instead, where the child location picks the row. Steps
	 * without coverage, or whose cells give no profile geometry, are stored as missing.
	 */
	private TimeSeriesArray<FewsTimeSeriesHeader> putGridCellValuesToProfile(TimeSeriesArray<?> source, TimeSeriesArray<FewsTimeSeriesHeader> dest, Period period, String locationId) throws DataStoreException {
		final CoveragePostProcessing coveragePostProcessing = dest.getHeader().getTimeSeriesSet().getCoveragePostProcessing();

		ProfileGeometry verticalProfileGeometry = null;
		int verticalProfileLabelIndex = -1;

		final int firstIndex = source.firstIndexAfterOrAtTime(period.getStartTime());
		final int lastIndex = source.lastIndexBeforeOrAtTime(period.getEndTime());

		for (int i = firstIndex; i <= lastIndex; i++) {

			final long t = source.getTime(i);
			final Coverage coverage = source.getCoverage(i);
			if (coverage == null) {
				dest.putMissingValue(t);
				continue;
			}

			final GeoMultiPoints geoMultiPoints = coveragePostProcessing.getGeoMultiPoints();
			final BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>> gridCellResolver = coveragePostProcessing.getGridCellResolver();
			// Geometry and points are compared with equals, but the resolver by identity, so a new
			// resolver instance always triggers a rebuild.
			if (currentProfileIndexMap == null ||
					!currentProfileGridGeometry.equals(coverage.getGeometry()) ||
					!currentGeoMultiPoints.equals(geoMultiPoints) ||
					currentGridCellResolver != gridCellResolver) {
				assert geoMultiPoints != null && geoMultiPoints.size() == 1;
				currentGeoMultiPoints = geoMultiPoints;
				currentProfileGridGeometry = coverage.getGeometry();
				currentGridCellResolver = gridCellResolver;
				final Box<int[], double[]> cells = gridCellResolver.apply(coverage.getGeometry(), geoMultiPoints.get(0));
				final int[] cellIndexes = cells.getObject0();
				final double[] cellWeights = cells.getObject1();
				currentProfileGeometry = GridUtils.createProfileGeometry(currentProfileGridGeometry, cellIndexes, cellWeights);
				// A null profile geometry leaves the index map null, so every later step on the
				// same geometry takes the missing-value branch without resolving again.
				if (currentProfileGeometry != null) {
					tempProfileFloatBuffer = new float[currentProfileGeometry.size()];
					currentProfileIndexMap = new IndexMap(Clasz.ints.copyOfArray(cellIndexes));
				} else {
					tempProfileFloatBuffer = Clasz.floats.emptyArray();
					currentProfileIndexMap = null;
				}
			}

			if (currentProfileIndexMap == null) {
				dest.putMissingValue(t);
			} else {
				try {
					coverage.read(tempProfileFloatBuffer, currentProfileIndexMap);
				} catch (IOException e) {
					throw new DataStoreException(e);
				}

				if  (dest.getType() == TimeSeriesArray.Type.COVERAGE) {
					dest.putValue(t, tempProfileFloatBuffer, currentProfileGeometry);
				} else {
					assert dest.getType() == TimeSeriesArray.Type.SCALAR_MAP;

					// The vertical geometry and the child's row index are built once per call, at
					// the first step that has coverage, using that step's time.
					if (verticalProfileGeometry == null ){
						final Location location = dest.getHeader().getLocation();
						assert location.getChildLocations().size() > 0;
						final GeoMultiPoint emptyGeoMultiPoint = EmptyGeoMultiPoint.WGS_1984;
						verticalProfileGeometry = TimeSeriesViewUtils.createVerticalProfileGeometry(location, emptyGeoMultiPoint, TaskRunDescriptor.NONE, t);
						final Location matchedChildLocation = regionLocations.getByPersistentId(locationId);
						verticalProfileLabelIndex = verticalProfileGeometry.indexOfLabel(matchedChildLocation.getId());
					}

					put2DProfileValues(t, tempProfileFloatBuffer, currentProfileGeometry, verticalProfileGeometry, verticalProfileLabelIndex, dest);
				}
			}
		}

		return dest;
	}

	/**
	 * Reuses the scalar map already stored at t, or creates a NaN-filled one and stores it, then
	 * writes the grid values into one row. The values are flat and row-major: index = horizontal
	 * size × row + column. For example, with 5 horizontal cells, row 2 and column 3, the index is
	 * 5 × 2 + 3 = 13.
	 */
	private static void put2DProfileValues(long t, float[] gridValues, ProfileGeometry horizontalProfileGeometry, ProfileGeometry verticalProfileGeometry, int verticalProfileLabelIndex, TimeSeriesArray timeSeriesArray) {

		final int verticalIndex = timeSeriesArray.indexOfTime(t);
		ScalarMap scalarMap = verticalIndex == -1 ? null : timeSeriesArray.getScalarMap(verticalIndex);
		if (scalarMap == null){
			scalarMap = createEmpty2DProfile(horizontalProfileGeometry, verticalProfileGeometry);
			// Only newly created maps have instant compression switched off, before the repeated
			// setValue calls below.
			scalarMap.getValues().setInstantCompressionEnabled(false);
			timeSeriesArray.putValue(t, scalarMap);
		}

		final Floats values = scalarMap.getValues();
		for (int i = 0; i < gridValues.length; i++)
			values.setValue(horizontalProfileGeometry.size() * verticalProfileLabelIndex + i, gridValues[i]);

	}

	/**
	 * Vertical axis first, horizontal second, matching the row-major layout that
	 * put2DProfileValues writes into; cells start as NaN.
	 */
	private static ScalarMap createEmpty2DProfile(ProfileGeometry horizontalProfileGeometry, ProfileGeometry verticalProfileGeometry) {
		final Floats verticalAxis = toAxis(verticalProfileGeometry);
		final Floats horizontalAxis = toAxis(horizontalProfileGeometry);
		return new ScalarMap(new Floats[] {verticalAxis, horizontalAxis}, Float.NaN);
	}

	/**
	 * Axis values are the geometry's chainages narrowed to float, and the axis is frozen after
	 * filling.
	 */
	private static Floats toAxis(ProfileGeometry geometry) {
		final Floats floats = new Floats(geometry.size());
		final float[] array = new float[geometry.size()];
		for (int i = 0; i < array.length; i++)
			array[i] = (float)geometry.getChainage(i);
		floats.putValues(array);
		floats.freeze();
		return floats;
	}

	/**
	 * Every step in the period writes exactly one value, carrying the source flag and comment. The
	 * comment goes to the index of t in dest, since dest indexes need not match source indexes. A
	 * missing coverage, an empty cell match or a read IOException each write NaN instead of
	 * failing.
	 */
	private void putGridCellValuesToProcessedValue(TimeSeriesArray<?> source, TimeSeriesArray<FewsTimeSeriesHeader> dest, Period period) {

		final CoveragePostProcessing coveragePostProcessing = dest.getHeader().getTimeSeriesSet().getCoveragePostProcessing();
		final int firstIndex = source.firstIndexAfterOrAtTime(period.getStartTime());
		final int lastIndex = source.lastIndexBeforeOrAtTime(period.getEndTime());

		for (int i = firstIndex; i <= lastIndex; i++) {

			final long t = source.getTime(i);
			final Coverage coverage = source.getCoverage(i);
			final byte flag = source.getFlag(i);
			final String comment = source.getComment(i);

			if (coverage == null) {
				dest.putValue(t, Float.NaN, flag);
				if (comment != null)
					dest.setComment(dest.indexOfTime(t), comment);
				continue;
			}

			findGridCells(coveragePostProcessing, coverage.getGeometry());

			if (currentIndexMap == null || currentIndexMap.size() < 1) {
				dest.putValue(t, Float.NaN, flag);
				if (comment != null)
					dest.setComment(dest.indexOfTime(t), comment);
				continue;
			}

			try {
				coverage.read(tempFloatBuffer, currentIndexMap);
			} catch (IOException e) {
				dest.putValue(t, Float.NaN, flag);
				if (comment != null)
					dest.setComment(dest.indexOfTime(t), comment);
				continue;
			}

			final float value;
			final TimeSeriesPostProcessingType type = coveragePostProcessing.getType();
			// The average divides the NaN-skipping sum by the index map's total weight, not by the
			// number of valid cells. For example, a buffer of {2, NaN, 4} with total weight 3
			// gives 6 / 3 = 2.
			if (type.isGridCellAverage())
				value = (float) ( FloatArrayUtils.sumSkipNaN(tempFloatBuffer) / currentIndexMap.getTotalWeight());
			else if (type == TimeSeriesPostProcessingType.GRID_CELLS_AREA_TIMES_AVERAGE)
				value = FloatArrayUtils.sumSkipNaN(tempFloatBuffer);
			else if (type == TimeSeriesPostProcessingType.GRID_CELLS_SUMMATION)
				value = FloatArrayUtils.sumSkipNaN(tempFloatBuffer);
			else if (type == TimeSeriesPostProcessingType.GRID_CELLS_MIN)
				value = FloatArrayUtils.minSkipNaN(tempFloatBuffer);
			else if (type == TimeSeriesPostProcessingType.GRID_CELLS_MAX)
				value = FloatArrayUtils.maxSkipNaN(tempFloatBuffer);
			else//unknown type
				value = Float.NaN;

			dest.putValue(t, value, flag);
			if (comment != null)
				dest.setComment(dest.indexOfTime(t), comment);
		}

	}

	/**
	 * Chooses the matching method from the extent of the configured points. Only points that span
	 * both x and y are treated as polygons. A single point, or points sharing one x or one y, are
	 * matched by closest distance instead. For example, (0,0) and (0,5) share x, so they use
	 * closest distance.
	 */
	private void findGridCells(CoveragePostProcessing coveragePostProcessing, Geometry geometry) {
		final GeoMultiPoints geoMultiPoints = coveragePostProcessing.getGeoMultiPoints();

		// check if the polygon is a point, a horizontal or a vertical line or a standard polygon
		final boolean polygonDefinition = geoMultiPoints.getMinX() != geoMultiPoints.getMaxX() && geoMultiPoints.getMinY() != geoMultiPoints.getMaxY();

		// reuse current grid when possible
		if (currentIndexMap != null && currentIndexMap.size() >= 1 &&
				currentGeometry.equals(geometry) &&
				(currentPostProcessingGeoMultiPoints == null || currentPostProcessingGeoMultiPoints == geoMultiPoints) &&
				(!polygonDefinition || currentAreaIndexMapType == coveragePostProcessing.getType().getAreaIndexMapType())
				)
			return;

		if (polygonDefinition) {
			final AreaIndexMapFactory.Type areaIndexMapType;
			final IndexMap areaIndexMap;
			// Area-times-average needs each polygon's own area inside the polygons geometry, so
			// the AVERAGE_TIMES_OUTPUT_AREA map can scale by output area.
			if (coveragePostProcessing.getType() == TimeSeriesPostProcessingType.GRID_CELLS_AREA_TIMES_AVERAGE) {
				final GeoMultiPoint[] polygons = geoMultiPoints.toArray();
				final double[] polygonAreas = Clasz.doubles.newArrayFromMapped(polygons, GeoPointUtils::getArea);
				final PolygonsGeometry polygonsGeometry = new PolygonsGeometry(polygons, geoMultiPoints.getGeoDatum(), null, null, null, 0.0, polygonAreas, null);
				assert coveragePostProcessing.getType().getAreaIndexMapType() == AreaIndexMapFactory.Type.AVERAGE_TIMES_OUTPUT_AREA;
				areaIndexMapType = AreaIndexMapFactory.Type.AVERAGE_TIMES_OUTPUT_AREA;
				areaIndexMap = AreaIndexMapFactory.create(geometry, polygonsGeometry, areaIndexMapType);
			} else {
				final PolygonsGeometry polygonsGeometry = new PolygonsGeometry(geoMultiPoints);
				areaIndexMapType = coveragePostProcessing.getType().getAreaIndexMapType();
				areaIndexMap = AreaIndexMapFactory.create(geometry, polygonsGeometry, areaIndexMapType);
			}

			if (areaIndexMap == null || areaIndexMap.size() < 1){
				currentIndexMap = null;
				currentAreaIndexMapType = null;
			} else {
				// Rebuilds the map so each matched cell gets its own destination slot i with its
				// weight kept. A read then yields one value per cell, which the caller can
				// average, sum, or take the min or max of.
				final int[] srcIndexes = new int[areaIndexMap.size()];
				final int[] destIndexes = new int[areaIndexMap.size()];
				final double[] weights = new double[areaIndexMap.size()];
				for (int i = 0; i < areaIndexMap.size(); i++) {
					srcIndexes[i] = areaIndexMap.getSrcIndex(i);
					destIndexes[i] = i;
					weights[i] = areaIndexMap.getWeight(i);
				}
				currentIndexMap = new IndexMap(srcIndexes, destIndexes, weights);
				currentAreaIndexMapType = areaIndexMapType;
			}
		} else {
			// An infinite maximum distance lets every point match some cell. The area type is
			// cleared because the reuse check ignores it for non-polygon input.
			currentIndexMap = ClosestDistanceIndexMapFactory.create(geometry,
					new PointsGeometry(GeoPointUtils.toArray(geoMultiPoints)),
					Double.POSITIVE_INFINITY,
					geometry.getGeoDatum());
			currentAreaIndexMapType = null;
		}
		// The buffer is resized only when the size changes; when the map is null the old buffer
		// stays, and it is not read.
		if (currentIndexMap != null && currentIndexMap.size() != tempFloatBuffer.length)
			tempFloatBuffer = new float[currentIndexMap.size()];

		// The keys are recorded even when no cells matched; the null map then fails the reuse
		// check, so the next step searches again.
		currentGeometry = geometry;
		currentPostProcessingGeoMultiPoints = geoMultiPoints;
	}

}
