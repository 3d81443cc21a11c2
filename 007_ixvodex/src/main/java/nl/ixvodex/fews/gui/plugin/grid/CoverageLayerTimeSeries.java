/*
 * Holds the time series sets behind one coverage map layer (values, direction, u/v components,
 * sigma reference) and turns their loaded series into per-forecast coverage arrays that a
 * CoverageLayer draws. Static loadTimeSeries first builds empty CoverageArrays for each layer and
 * forecast key, reads every header in one request, then hands each CoverageArrays its slice of the
 * result in the same order; setArrays aggregates the slice to the time step and converts it to
 * coverages. Afterwards updateCoverageLayer picks the arrays for the selected forecast and the
 * coverage at the layer time, while initCoverageLayer and updateContours push styling onto the
 * layer. The static helpers take a series array and, where layers are involved, a layer array
 * indexed alike. Other helpers derive drill headers, value ranges, forecast keys and
 * layer-reference interpolation from the same per-forecast map.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiFunction;

import nl.ixvodex.fews.castor.types.GridPlotArrowSymbolEnumStringType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdTimeSeriesUtils;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.ArrowBitmapMaskFactory;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.FunctionUtils;
import nl.ixvodex.util.ImageCache;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

public class CoverageLayerTimeSeries implements TimeSeriesSetsProvider {
	/**
	 * Typed array helper for this class, used for removeNull, emptyArray, resizeArray and
	 * newArrayFromWhere in the static filters below.
	 */
	public static final Clasz<CoverageLayerTimeSeries> clasz = Clasz.get(CoverageLayerTimeSeries.class);

	/**
	 * Sets giving the plotted values; when null, uTimeSeriesSets takes their role in
	 * getValueOrUTimeSeriesSets, getValueType and the location list.
	 */
	private final TimeSeriesSets valueTimeSeriesSets;
	/**
	 * Direction sets plotted together with the value sets; when loaded, updateCoverageLayer draws
	 * value plus direction instead of a plain value coverage.
	 */
	private final TimeSeriesSets directionTimeSeriesSets;
	/**
	 * u component sets; containsUV and containsDirection test only this field, and v is read only
	 * together with u.
	 */
	private final TimeSeriesSets uTimeSeriesSets;
	private final TimeSeriesSets vTimeSeriesSets;
	/**
	 * Sigma reference sets; when present, loading reads their value range into layerReferenceRange
	 * and the drill methods add reference headers alongside the value headers.
	 */
	private final TimeSeriesSets sigmaScaleReferenceTimeSeriesSets;
	/**
	 * Distinct original locations of the value sets, or of the u sets when there are none;
	 * position i here matches index i of the circle sizes built in initCoverageLayer.
	 */
	private final Locations locations;
	/**
	 * Parameter.NONE means no Z layering; any other value turns on Z-range calculation, Z
	 * interpolation and the velocity-Z drill.
	 */
	private final Parameter zParameter;
	/**
	 * True only for instances built from fixed headers; createEmptyCoverageArrays then reuses
	 * those headers instead of asking the view for new ones.
	 */
	private boolean fixedHeaders = false;
	/**
	 * Loaded arrays per forecast: the null key holds the single unsplit set, other keys are
	 * (forecast time or time zero, task run or null). The whole map is replaced by loadTimeSeries
	 * and clear.
	 */
	private Map<Box<Long, TaskRunDescriptor>, CoverageArrays> coverageArrays = new HashMap<Box<Long, TaskRunDescriptor>, CoverageArrays>();

	private NumberAttributeFunction circleSizeFunction = null;
	private int circleBorderSize = 0;
	private boolean visibleInTSD = true;
	private boolean visibleInSD = true;
	private Color circleBorderColor = PredefinedColor.GRID_DISPLAY_DEFAULT_CIRCLE_BORDER.getColor();
	/**
	 * Explicit contour levels; when set they win over the levels passed to updateContours and over
	 * the layer's class breaks.
	 */
	private float[] contourValues = null;
	/**
	 * Last contour levels applied, kept so the label strings are only rebuilt when the levels
	 * change.
	 */
	private float[] currentContourValues = null;
	private String[] currentContourLabels = null;
	private Color arrowColor = null;
	private GridPlotArrowSymbolEnumStringType arrowSymbol = null;
	private boolean onlyContourLines = false;
	private boolean onlyCircles = false;
	private boolean flipArrow = true;
	private boolean multipleArrowsPerValue = true;
	private boolean arrowOverlap = false;
	private boolean showArrowsOnLines = false;
	private Parameter uvAmplitudeParameter = Parameter.NONE;
	private Parameter uvFromDirectionParameter = Parameter.NONE;
	private Parameter uvToDirectionParameter = Parameter.NONE;
	private int arrowMinimumPixelDistanceBetweenTwoCellCenters = 0;
	/**
	 * Chosen by the static setFlagsType; it decides which flags coverage setArrays builds and
	 * which class breaks initCoverageLayer applies, so a change only shows after the next load and
	 * init.
	 */
	private FlagsType flagsType = FlagsType.NONE;
	/**
	 * Both quadtree flags are passed unchanged to the layer in initCoverageLayer; the subgrid flag
	 * also makes containsDirection true and forces the local datum visible.
	 */
	private boolean quadTreeWaterLevelsLayerType = false;
	private boolean quadTreeSubGridVelocitiesLayerType = false;

	/**
	 * Builds a layer from value sets only, with every other set null and no Z parameter, marked as
	 * the quadtree water levels type.
	 */
	public static CoverageLayerTimeSeries createForQuadtreeWaterLevelsLayer(final TimeSeriesSets valueTimeSeriesSets) {
		CoverageLayerTimeSeries coverageLayerTimeSeries = new CoverageLayerTimeSeries(valueTimeSeriesSets, null, null, null, null, Parameter.NONE);
		coverageLayerTimeSeries.quadTreeWaterLevelsLayerType = true;
		return coverageLayerTimeSeries;
	}

	/**
	 * The u sets go into the value slot, so they act as the value sets here; direction handling
	 * comes from the subgrid velocities flag rather than from loaded u/v arrays.
	 */
	public static CoverageLayerTimeSeries createForQuadtreeSubgridVelocitiesLayer(final TimeSeriesSets uTimeSeriesSets) {
		CoverageLayerTimeSeries coverageLayerTimeSeries = new CoverageLayerTimeSeries(uTimeSeriesSets, null, null, null, null, Parameter.NONE);
		coverageLayerTimeSeries.quadTreeSubGridVelocitiesLayerType = true;
		return coverageLayerTimeSeries;
	}

	/**
	 * At least one of the value and u sets must be non-null, because the location list is taken
	 * from whichever is present, value sets first.
	 */
	public CoverageLayerTimeSeries(
		final TimeSeriesSets valueTimeSeriesSets,
		final TimeSeriesSets directionTimeSeriesSets,
		final TimeSeriesSets uTimeSeriesSets,
		final TimeSeriesSets vTimeSeriesSets,
		final TimeSeriesSets sigmaScaleReferenceTimeSeriesSets,
		Parameter zParameter) {
		this.valueTimeSeriesSets = valueTimeSeriesSets;
		this.directionTimeSeriesSets = directionTimeSeriesSets;
		this.uTimeSeriesSets = uTimeSeriesSets;
		this.vTimeSeriesSets = vTimeSeriesSets;
		this.sigmaScaleReferenceTimeSeriesSets = sigmaScaleReferenceTimeSeriesSets;
		locations = LocationUtils.removeDuplicates((valueTimeSeriesSets != null ? valueTimeSeriesSets : uTimeSeriesSets).getOriginalLocations(Period.ANY_TIME));
		this.zParameter = zParameter;
	}

	/**
	 * Wraps already known headers as a single unsplit entry under the null key; fixedHeaders makes
	 * later reloads reuse them instead of creating headers from the view.
	 */
	public CoverageLayerTimeSeries(FewsTimeSeriesHeaders headers) {
		valueTimeSeriesSets = headers.getTimeSeriesSets();
		directionTimeSeriesSets = null;
		uTimeSeriesSets = null;
		vTimeSeriesSets = null;
		sigmaScaleReferenceTimeSeriesSets = null;
		zParameter = Parameter.NONE;
		locations = headers.getLocations();
		// This CoverageArrays carries only value headers; direction, u, v and sigma headers stay
		// null.
		coverageArrays.put(null, new CoverageArrays(headers, zParameter));
		fixedHeaders = true;
	}
	
	/**
	 * Looks up the exact key first. A null selection then falls back to any entry, the first in
	 * map iteration order. A non-null selection matches on forecast time alone, ignoring the task
	 * run, then falls back to the null key. Example: selecting (1000, runA) when the map holds
	 * (1000, runB) returns runB's arrays. Returns null only when nothing matches.
	 */
	public CoverageArrays getCoverageArrays(final Box<Long, TaskRunDescriptor> selectedForecast) {
		CoverageArrays arrays = coverageArrays.get(selectedForecast);
		if (arrays != null) return arrays;
		if (selectedForecast == null)
			return coverageArrays.isEmpty() ? null : coverageArrays.values().iterator().next();
		else {
			long selectedForecastTime = selectedForecast.getObject0();
			for (Map.Entry<Box<Long, TaskRunDescriptor>, CoverageArrays> entry : coverageArrays.entrySet()) {
				if (entry.getKey() != null && entry.getKey().getObject0().longValue() == selectedForecastTime) return entry.getValue();
			}
			return coverageArrays.get(null);
		}
	}

	/**
	 * Interns the (forecast time, task run) pair into the running list so each distinct pair gets
	 * a stable index; the third distinct pair seen gives the id "ForecastQualifier_2". A
	 * configured region qualifier with that id is reused, otherwise a temporary one is built.
	 */
	private static Qualifier getForecastQualifier(final FewsTimeSeriesHeader header, final RegionQualifiers qualifiers, final UniqueList<Box<Long, TaskRunDescriptor>> regionForecastQualifiers) {
		int index = regionForecastQualifiers.internIndexOf(new Box<Long, TaskRunDescriptor>(header.getForecastTime(), header.getTaskRunDescriptor()));
		Qualifier qualifier = qualifiers.get("ForecastQualifier_" + index);
		if (qualifier != null) return qualifier;

		Qualifier.Builder builder = qualifiers.createTemporaryQualifierBuilder();
		builder.setId("ForecastQualifier_" + index);
		return builder.build();
	}

	/**
	 * Pushes contour settings to each layer; layers must be at least as long as timeSeries, since
	 * index i of both arrays belongs together.
	 */
	public static void updateContours(
		final CoverageLayerTimeSeries[] timeSeries,
		final CoverageLayer[] layers,
		final boolean drawContours,
		final boolean drawContourLabels,
		final Color contourColor,
		final float[] layerContourValues) {
		for (int i = 0; i < timeSeries.length; i++) {
			timeSeries[i].updateContours(layers[i], drawContours, drawContourLabels, contourColor, layerContourValues);
		}
	}

	/**
	 * Contours are set only when the layer has no geometry or a rectangular grid, and the layer is
	 * contour-only or contours are requested; in every other case values and labels are cleared,
	 * so a polygon layer never shows contours.
	 */
	public synchronized void updateContours(
		final CoverageLayer layer,
		final boolean drawContours,
		final boolean drawContourLabels,
		final Color contourColor,
		float[] layerContourValues) {
		layer.setContourColor(contourColor);
		if ((layer.getGeometry() == null || layer.getGeometry().getType().isRectangularGrid()) && (onlyContourLines || drawContours)) {
			final float[] contourValues = getContourValues(layer, layerContourValues);
			// Arrays.equals treats two nulls as equal, so switching between two null results
			// neither clears nor rebuilds the cached labels.
			if (!Arrays.equals(currentContourValues, contourValues)) {
				currentContourValues = contourValues;
				currentContourLabels = contourValues == null ? null : ArrayConversionUtils.toStringArray(contourValues);
			}
			// A contour-only layer drops its class breaks, so only the lines are drawn and no
			// filled cells.
			if (onlyContourLines) layer.setClassBreaks(null);
			layer.setContourValues(contourValues);
			layer.setContourLabels(drawContourLabels ? currentContourLabels : null);
		} else {
			layer.setContourLabels(null);
			layer.setContourValues(null);
		}
	}

	/**
	 * Levels come from this series first, then from the caller, then from the lower bounds of the
	 * layer's class breaks; breaks starting at 0, 5 and 10 give contour levels 0, 5 and 10.
	 */
	private float[] getContourValues(final CoverageLayer layer, final float[] layerContourValues) {
		if (this.contourValues != null) return this.contourValues;
		if (layerContourValues != null) return layerContourValues;
		if (layer.getClassBreaks() != null) return layer.getClassBreaks().getLowerValues();
		return null;
	}

	/**
	 * Collects into one set, so a location hit by several layers or several points appears once in
	 * the result.
	 */
	public static Locations getAllLocationsEverAt(
		final CoverageLayerTimeSeries[] timeSeries,
		final CoverageLayer[] layer,
		final GeoPoint[] points,
		final RegionLocations regionLocations,
		ImageCache imageCache
	) {
		Set<Location> locations = new HashSet<Location>();
		for (int i = 0; i < timeSeries.length; i++) {
			timeSeries[i].findAllLocationsEverAt(layer[i], points, regionLocations, imageCache, locations);
		}
		return LocationUtils.asList(locations);
	}

	/**
	 * Only scalar or sample layers map cells back to locations; grid and profile layers add
	 * nothing. Every time at which the locations change is tried, because the geometry and
	 * therefore the cell under a point can differ per time.
	 */
	private void findAllLocationsEverAt(
		final CoverageLayer layer,
		final GeoPoint[] points,
		final RegionLocations regionLocations,
		final ImageCache imageCache,
		final Set<Location> locationsEverAt
	) {
		if (!getValueType().isScalarOrSample()) return;
		final long[] times = LocationUtils.getTimesInPeriod(locations, Period.ANY_TIME);
		// With no time-dependent locations a single geometry, taken at Long.MIN_VALUE, is tested
		// once and without setting it on the layer.
		if (times.length == 0) {
			Geometry geometry = getConfiguredGeometry(Long.MIN_VALUE);
			if (geometry == null) return;
			findAllLocations(layer, points, geometry, regionLocations, locationsEverAt);
			return;
		}

		for (long time : times) {
			// The layer's own geometry is saved before each trial and restored in the finally
			// block, so hit-testing at other times leaves the rendered geometry unchanged even
			// when a step throws.
			final Geometry initialGeometry = layer.getGeometry();
			try {
				final Geometry geometry = getConfiguredGeometry(time);
				if (geometry == null) continue;
				final GeometryType geometryType = geometry.getType();
				// Geometries with neither points nor polygons, such as lines only, cannot be
				// hit-tested here and are skipped.
				if (!geometryType.hasPoints() && !geometryType.hasPolygons()) continue;

				layer.setGeometry(geometry);
				validatePixelToCellIndexMap(layer, imageCache);
				findAllLocations(layer, points, geometry, regionLocations, locationsEverAt);
			} finally {
				layer.setGeometry(initialGeometry);
			}
		}
	}

	/**
	 * Polygon hit-testing needs a pixel-to-cell map rendered into an int image the size of the
	 * layer; point geometries need none. The buffer is cleared before drawing so no earlier pixels
	 * remain.
	 */
	private static void validatePixelToCellIndexMap(final CoverageLayer layer, final ImageCache imageCache) {
		if (!layer.getGeometry().getType().hasPolygons()) return;

		imageCache.validate(layer.getWidth(), layer.getHeight(), null);
		try {
			BufferedImage image = (BufferedImage) imageCache.getImage();
			// The cast assumes the cached image is backed by an int data buffer.
			int[] buffer = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
			IntArrayUtils.clear(buffer);

			layer.validatePixelToCellIndexMap(image, buffer);
		} finally {
			// Runs even when building the map fails, so the cache does not keep this scratch
			// drawing as valid contents.
			imageCache.contentsLost();
		}
	}

	private static void findAllLocations(final CoverageLayer layer,
		final GeoPoint[] points,
		final Geometry geometry,
		final RegionLocations regionLocations,
		final Set<Location> locationsEverAt) {
		for (GeoPoint point : points) {
			// Point components are passed as (y, x); -1 means no cell lies under the point.
			int cellIndex = layer.getCellIndexAtXY(point.getY(), point.getX());
			if (cellIndex == -1) continue;
			// A cell label is the location id used to find the region location; unlabelled cells
			// and ids unknown to the region are skipped.
			String cellId = geometry.getLabel(cellIndex);
			if (cellId == null) continue;

			Location location = regionLocations.get(cellId);
			if (location == null) continue;
			locationsEverAt.add(location);
		}
	}

	/**
	 * Chooses the coverage to draw in this order: flags, value with direction, u/v, plain value,
	 * otherwise cleared. With nextMapIfGapEnabled the last map at or before the layer time is
	 * used, otherwise only an exact time. Example: maps at 00:00 and 06:00 with layer time 03:00
	 * show the 00:00 map when enabled and clear the layer when not.
	 */
	public synchronized void updateCoverageLayer(CoverageLayer layer, long layerTime, Box<Long, TaskRunDescriptor> selectedForecast, boolean nextMapIfGapEnabled) {
		Geometry geometry = getConfiguredGeometry(layerTime);
		// When no geometry is configured the layer keeps the geometry it already had.
		if (geometry != null) layer.setGeometry(geometry);

		CoverageArrays arrays = getCoverageArrays(selectedForecast);
		// Reset on every call; only the plain value branch can switch the local datum back on.
		layer.setLocalDatumVisible(false );

		if (arrays == null) {
			layer.clearCoverage();
		} else if (arrays.flagsCoverageArray != null) {
			int index = nextMapIfGapEnabled ? arrays.flagsCoverageArray.lastIndexBeforeOrAtTime(layerTime) : arrays.flagsCoverageArray.indexOfTime(layerTime);
			Coverage flagCoverage = index == -1 ? null : arrays.flagsCoverageArray.getCoverage(index);

			if (flagCoverage == null) {
				layer.clearCoverage();
			} else {
				layer.setCoverage(flagCoverage);
			}
		} else if (arrays.directionCoverageArray != null) {
			// Direction arrays are only loaded alongside value arrays, so both are indexed by the
			// same layer time here.
			assert arrays.valueCoverageArray != null;
			int valueIndex = nextMapIfGapEnabled ? arrays.valueCoverageArray.lastIndexBeforeOrAtTime(layerTime) : arrays.valueCoverageArray.indexOfTime(layerTime);
			int directionIndex = nextMapIfGapEnabled ? arrays.directionCoverageArray.lastIndexBeforeOrAtTime(layerTime) : arrays.directionCoverageArray.indexOfTime(layerTime);
			Coverage valueCoverage = valueIndex == -1 ? null : arrays.valueCoverageArray.getCoverage(valueIndex);
			Coverage directionCoverage = directionIndex == -1 ? null : arrays.directionCoverageArray.getCoverage(directionIndex);

			if (valueCoverage == null || directionCoverage == null) {
				layer.clearCoverage();
			} else {
				layer.setCoverageWithDirection(valueCoverage, directionCoverage);
			}
		} else if (arrays.uCoverageArray != null) {
			assert arrays.vCoverageArray != null;
			int uIndex = nextMapIfGapEnabled ? arrays.uCoverageArray.lastIndexBeforeOrAtTime(layerTime) : arrays.uCoverageArray.indexOfTime(layerTime);
			int vIndex = nextMapIfGapEnabled ? arrays.vCoverageArray.lastIndexBeforeOrAtTime(layerTime) : arrays.vCoverageArray.indexOfTime(layerTime);
			Coverage uCoverage = uIndex == -1 ? null : arrays.uCoverageArray.getCoverage(uIndex);
			Coverage vCoverage = vIndex == -1 ? null : arrays.vCoverageArray.getCoverage(vIndex);

			if (uCoverage == null || vCoverage == null) {
				layer.clearCoverage();
			} else {
				layer.setUVCoverage(uCoverage, vCoverage);
			}
		} else if (arrays.valueCoverageArray != null) {
			int index = nextMapIfGapEnabled ? arrays.valueCoverageArray.lastIndexBeforeOrAtTime(layerTime) : arrays.valueCoverageArray.indexOfTime(layerTime);
			Coverage coverage = index == -1 ? null : arrays.valueCoverageArray.getCoverage(index);

			if (coverage == null) {
				layer.clearCoverage();
			} else {
				layer.setCoverage(coverage);
				// Subgrid velocity layers always show the local datum; other value layers show it
				// only when the first set's parameter group has a datum.
				if (this.quadTreeSubGridVelocitiesLayerType){
					layer.setLocalDatumVisible(true );
				} else {
					layer.setLocalDatumVisible(this.getValueOrUTimeSeriesSets().get(0).getParameter().getGroup().hasDatum());
				}
			}
		} else {
			layer.clearCoverage();
		}
		// The grid location's polygon at the layer time hides other layers' area, and a null
		// location removes that mask; the layer is made visible even when its coverage was
		// cleared.
		Location gridLocation = getGridLocation(this, Period.ANY_TIME);
		layer.setHideOtherLayersArea(gridLocation == null ? null : gridLocation.getPolygon(layerTime));
		layer.setVisible(true);
	}

	/**
	 * Returns a geometry for rendering.
	 */
	private Geometry getConfiguredGeometry(long layerTime) {
		// Returns null when there are no locations. Grid layers use the first location's grid
		// geometry, falling back to its parent's; profile layers use the first location's profile
		// geometry. Other layers get polygons when any location has one and circles are not
		// forced, lines only when every location has a line, and points otherwise.
		TimeSeriesValueType valueType = getValueOrUTimeSeriesSets().getValueType();
		if (locations.isEmpty()) {
			return null;
		} else if (valueType == TimeSeriesValueType.GRID) {
			Location location = locations.get(0);
			Geometry geometry = location.getGridGeometry(layerTime);
			if (geometry != null) return geometry;
			if (location.getParentLocation() == Location.NONE) return null;
			return location.getParentLocation().getGridGeometry(layerTime);
		} else if (valueType == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
			Location location = locations.get(0);
			return location.getProfileGeometry(layerTime);
		}
		// A polygonless count below the location count means at least one location has a polygon;
		// polygons are then built in the WGS 1984 datum.
		if (locations.getPolygonlessLocations().length != locations.size() && !onlyCircles) {
			return locations.getPolygonsGeometry(GeoDatum.WGS_1984, layerTime);
		} else if (locations.isLineAvailableForEveryLocation()) {
			return locations.getLinesGeometry(layerTime);
		} else {
			return locations.getPointsGeometry(layerTime);
		}
	}

	public void setOnlyContourLines(boolean onlyContourLines) {
		this.onlyContourLines = onlyContourLines;
	}

	public void setOnlyCircles(boolean onlyCircles) {
		this.onlyCircles = onlyCircles;
	}


	public void setVisibleInTSD(boolean visibleInTSD) {
		this.visibleInTSD = visibleInTSD;
	}

	public void setShowArrowsOnLines(boolean showArrowsOnLines) {
		this.showArrowsOnLines = showArrowsOnLines;
	}

	public void setVisibleInSD(boolean visibleInSD) {
		this.visibleInSD = visibleInSD;
	}

	public void setCircleBorderSize(int circleBorderSize) {
		this.circleBorderSize = circleBorderSize;
	}
	public void setCircleBorderColor(Color circleBorderColor) {
		this.circleBorderColor = circleBorderColor;
	}

	public void setContourValues(float[] contourValues) {
		this.contourValues = contourValues;
	}

	public void setArrowColor(Color arrowColor) {
		this.arrowColor = arrowColor;
	}

	public void setFlipArrow(boolean flipArrow) {
		this.flipArrow = flipArrow;
	}

	public void setArrowSymbol(GridPlotArrowSymbolEnumStringType arrowSymbol) {
		this.arrowSymbol = arrowSymbol;
	}

	public void setMultipleArrowsPerValue(boolean multipleArrowsPerValue) {
		this.multipleArrowsPerValue = multipleArrowsPerValue;
	}

	public void setArrowOverlap(boolean arrowOverlap) {
		this.arrowOverlap = arrowOverlap;
	}

	public void setArrowMinimumPixelDistanceBetweenTwoCellCenters(int arrowMinimumPixelDistanceBetweenTwoCellCenters) {
		this.arrowMinimumPixelDistanceBetweenTwoCellCenters = arrowMinimumPixelDistanceBetweenTwoCellCenters;
	}

	/**
	 * Rejects null; Parameter.NONE is the value that marks the component as absent when drill post
	 * processing is created.
	 */
	public void setUvAmplitudeParameter(final Parameter uvAmplitudeParameter) {
		Arguments.require.notNull(uvAmplitudeParameter);
		this.uvAmplitudeParameter = uvAmplitudeParameter;
	}

	public void setUvFromDirectionParameter(final Parameter uvFromDirectionParameter) {
		Arguments.require.notNull(uvFromDirectionParameter);
		this.uvFromDirectionParameter = uvFromDirectionParameter;
	}

	public void setUvToDirectionParameter(final Parameter uvToDirectionParameter) {
		Arguments.require.notNull(uvToDirectionParameter);
		this.uvToDirectionParameter = uvToDirectionParameter;

	}

	/**
	 * Value type of the value sets, or of the u sets when there are no value sets; one of the two
	 * must be present.
	 */
	public TimeSeriesValueType getValueType() {
		if (valueTimeSeriesSets != null) return valueTimeSeriesSets.getValueType();
		else return uTimeSeriesSets.getValueType();
	}

	/**
	 * True for layers with direction sets, u sets, or the subgrid velocities flag; the last needs
	 * no loaded direction data.
	 */
	public boolean containsDirection() {
		return directionTimeSeriesSets != null || uTimeSeriesSets != null || quadTreeSubGridVelocitiesLayerType;
	}

	public void setCircleSizeFunction(NumberAttributeFunction circleSizeFunction) {
		this.circleSizeFunction = circleSizeFunction;

	}

	/**
	 * Sigma reference sets are left out and null entries removed, so only value, direction, u and
	 * v sets are exposed.
	 */
	@Override
	public TimeSeriesSets getTimeSeriesSets() {
		return new TimeSeriesSets(TimeSeriesSets.clasz.removeNull(new TimeSeriesSets[] {valueTimeSeriesSets, directionTimeSeriesSets, uTimeSeriesSets, vTimeSeriesSets}));
	}

	/**
	 * Layers hidden in SD map to null entries, so only layers visible there contribute their sets.
	 */
	public static TimeSeriesSets getTimeSeriesSetsVisibleInSD(final CoverageLayerTimeSeries[] timeSeries) {
		return new TimeSeriesSets(
			TimeSeriesSets.clasz.newArrayFromMapped(timeSeries, coverageLayerTimeSeries -> coverageLayerTimeSeries.visibleInSD ? coverageLayerTimeSeries.getTimeSeriesSets() : null)
		);
	}

	public TimeSeriesSets getValueOrUTimeSeriesSets() {
		if (valueTimeSeriesSets != null) return valueTimeSeriesSets;
		else return uTimeSeriesSets;
	}


	/**
	 * Fills a same-sized array at the original positions and then removes the gaps, so the kept
	 * layers stay in their input order.
	 */
	public static CoverageLayerTimeSeries[] remainCoverageLayerTimeSeriesVisibleInSD(final CoverageLayerTimeSeries[] source) {
		CoverageLayerTimeSeries[] residue = new CoverageLayerTimeSeries[source.length];
		for( int i = 0, size = source.length; i < size; i++){
			CoverageLayerTimeSeries item = source[ i ];
			if ( item.visibleInSD ) residue[ i ] = item;
		}
		return CoverageLayerTimeSeries.clasz.removeNull( residue );
	}
	
	public static CoverageLayerTimeSeries[] remainCoverageLayerTimeSeriesVisibleInTSD(final CoverageLayerTimeSeries[] source) {
		CoverageLayerTimeSeries[] residue = new CoverageLayerTimeSeries[source.length];
		for( int i = 0, size = source.length; i < size; i++){
			CoverageLayerTimeSeries item = source[ i ];
			if ( item.visibleInTSD ) residue[ i ] = item;
		}
		return CoverageLayerTimeSeries.clasz.removeNull( residue );
	}
	
	/**
	 * Layers with no arrays for the selected forecast are skipped; see getCoverageArrays for how
	 * the forecast is matched.
	 */
	public static FewsTimeSeriesHeaders getTimeSeriesHeaders(
	final CoverageLayerTimeSeries[] timeSeries,
	final Box<Long, TaskRunDescriptor> selectedForecast) {
	FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(10);
	for(CoverageLayerTimeSeries timeSeriesItem: timeSeries){
	  CoverageArrays arrays = timeSeriesItem.getCoverageArrays(selectedForecast);
	  if(arrays != null)headers.add(arrays.getTimeSeriesHeaders());
	}
	return headers;
  }
	
	/**
	 * Scalar and sample layers keep headers whose original location, or that location's parent, is
	 * among postProcessingLocations. Other layers get new headers per multi point, with post
	 * processing chosen in this order: sigma grid drill, sigma vertical profile, velocity-Z drill,
	 * or the plain requested type.
	 */
	public static FewsTimeSeriesHeaders getTimeSeriesHeaders(
		final CoverageLayerTimeSeries[] timeSeries,
		final GeoMultiPoint[] multiPoints,
		final Locations postProcessingLocations,
		final TimeSeriesPostProcessingType postProcessingType,
		final Box<Long, TaskRunDescriptor> selectedForecast,
		final long layerTime,
		final double selectedVelocityZ
	) {
		FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(10);
		for (CoverageLayerTimeSeries series : timeSeries) {
			final CoverageArrays arrays = series.getCoverageArrays(selectedForecast);
			if (arrays == null) continue;

			if (series.getValueType().isScalarOrSample()) {
				headers.add(arrays.getTimeSeriesHeaders(), header -> {
					FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
					return postProcessingLocations.contains(fewsHeader.getOriginalLocation()) ||
						postProcessingLocations.contains(fewsHeader.getOriginalLocation().getParentLocation());
				});
			} else {
				Geometry geometry = series.getConfiguredGeometry(layerTime);
				for (final GeoMultiPoint multiPoint : multiPoints) {
					if (geometry != null) {
						// Only the first point of the multi point is snapped; it must lie within
						// 0.01 m of the nearest cell centre, so a point a few metres off a centre
						// yields no headers for that layer.
						GeoPoint multiPointXY = multiPoint.getGeoDatum().createXYZ(multiPoint.getX(0), multiPoint.getY(0), 0);
						int cellIndex = geometry.indexOfClosestPoint(multiPointXY);
						if (cellIndex == -1) continue;
						GeoPoint cellCenterXYZ = geometry.getGeoDatum().createXYZ(geometry.getX(cellIndex), geometry.getY(cellIndex), 0);
						if (GeoPointUtils.distanceMeters(cellCenterXYZ.getLatitude(), cellCenterXYZ.getLongitude(), multiPointXY.getLatitude(), multiPointXY.getLongitude()) > 0.01d) {
							continue;
						}
					}
					// The height of the first multi point decides the sigma grid drill for every
					// point; besides the value headers it adds the sigma reference headers so the
					// drill can place layers on the reference scale.
					if (arrays.sigmaScaleReferenceTimeSeriesHeaders != null && multiPoints[0].getHeight(0) != 0.0) {
						// Grid Sigma drill
						headers.add(arrays.sigmaScaleReferenceTimeSeriesHeaders
							.createForPostProcessingType(CoveragePostProcessing.create(multiPoint, FunctionUtils.NULL_BI_FUNCTION, TimeSeriesPostProcessingType.GRID_SIGMA_REFERENCE, Parameter.NONE, Parameter.NONE, Parameter.NONE, Parameter.NONE)));
						// A cell-average request becomes a sigma point request in this branch;
						// every other type passes through unchanged.
						final TimeSeriesPostProcessingType myPostProcessingType = postProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE
							? TimeSeriesPostProcessingType.GRID_SIGMA_POINT : postProcessingType;
						headers.add(arrays.getTimeSeriesHeaders().createForPostProcessingType(CoveragePostProcessing.create(multiPoint, FunctionUtils.NULL_BI_FUNCTION, myPostProcessingType, series.uvAmplitudeParameter, series.uvToDirectionParameter, series.uvFromDirectionParameter, series.zParameter)));
					} else if (arrays.sigmaScaleReferenceTimeSeriesHeaders != null && postProcessingType == TimeSeriesPostProcessingType.VERTICAL_PROFILE) {
						// Sigma drill
						headers.add(arrays.sigmaScaleReferenceTimeSeriesHeaders
							.createForPostProcessingType(CoveragePostProcessing.create(multiPoint, FunctionUtils.NULL_BI_FUNCTION, TimeSeriesPostProcessingType.GRID_SIGMA_REFERENCE, Parameter.NONE, Parameter.NONE, Parameter.NONE, Parameter.NONE)));
						headers.add(arrays.getTimeSeriesHeaders().createForPostProcessingType(CoveragePostProcessing.create(multiPoint, FunctionUtils.NULL_BI_FUNCTION, TimeSeriesPostProcessingType.VERTICAL_PROFILE, series.uvAmplitudeParameter, series.uvToDirectionParameter, series.uvFromDirectionParameter, series.zParameter)));
					} else if (series.zParameter != Parameter.NONE && !Double.isNaN(selectedVelocityZ)) {
						// Velocity Z drill
						headers.add(arrays.getTimeSeriesHeaders().map(header -> {
							FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
							return fewsHeader
								.createCopyNewLocation(LocationUtils.getClosestToZ(fewsHeader.getLocation().getParentLocation().getChildLocations(), selectedVelocityZ))
								.createForPostProcessingType(CoveragePostProcessing.create(multiPoint, FunctionUtils.NULL_BI_FUNCTION, postProcessingType, series.uvAmplitudeParameter, series.uvToDirectionParameter, series.uvFromDirectionParameter, series.zParameter));
						}));
					} else {
						headers.add(arrays.getTimeSeriesHeaders().createForPostProcessingType(CoveragePostProcessing.create(multiPoint, FunctionUtils.NULL_BI_FUNCTION, postProcessingType, series.uvAmplitudeParameter, series.uvToDirectionParameter, series.uvFromDirectionParameter, series.zParameter)));
					}
				}
			}
		}
		return headers;
	}

	/**
	 * Builds drill headers for one multi point across all layers. A layer is skipped when it has a
	 * geometry and the weights function gives null cell indices and weights for it, or when it has
	 * no arrays for the forecast. For longitudinal 2D profiles, sigma reference headers are added
	 * in addition to the regular headers, not instead of them.
	 */
	public static FewsTimeSeriesHeaders getSingleMultiPointTimeSeriesHeaders(
		final CoverageLayerTimeSeries[] timeSeries,
		final GeoMultiPoint multiPoint,
		final BiFunction<Geometry, GeoMultiPoint, Box<int[],double[]>> multiPointToCellIndicesWeights,
		final TimeSeriesPostProcessingType postProcessingType,
		final Box<Long, TaskRunDescriptor> selectedForecast,
		final long layerTime,
		final double selectedVelocityZ) {
		FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(10);
		for (CoverageLayerTimeSeries series : timeSeries) {
			final Geometry geometry = series.getConfiguredGeometry(layerTime);
			if (geometry != null) {
				Box<int[], double[]> cellIndicesWeights = multiPointToCellIndicesWeights.apply(geometry, multiPoint);
				if (cellIndicesWeights == null) continue;
			}
			final CoverageArrays arrays = series.getCoverageArrays(selectedForecast);
			if (arrays == null) continue;

			if (arrays.sigmaScaleReferenceTimeSeriesHeaders != null && postProcessingType == TimeSeriesPostProcessingType.LONGITUDINAL_2D_PROFILE) {
				// Sigma drill
				headers.add(arrays.sigmaScaleReferenceTimeSeriesHeaders
					.createForPostProcessingType(CoveragePostProcessing.create(multiPoint, multiPointToCellIndicesWeights, TimeSeriesPostProcessingType.LONGITUDINAL_SIGMA_REFERENCE, Parameter.NONE, Parameter.NONE, Parameter.NONE, Parameter.NONE)));
			}
			// Same velocity-Z relocation as in getTimeSeriesHeaders, using the caller's weights
			// function rather than the null function.
			if (series.zParameter != Parameter.NONE && !Double.isNaN(selectedVelocityZ)) {
				// Velocity Z drill
				headers.add(arrays.getTimeSeriesHeaders().map(header -> {
					FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
					return fewsHeader
						.createCopyNewLocation(LocationUtils.getClosestToZ(fewsHeader.getLocation().getParentLocation().getChildLocations(), selectedVelocityZ))
						.createForPostProcessingType(CoveragePostProcessing.create(multiPoint, multiPointToCellIndicesWeights, postProcessingType, series.uvAmplitudeParameter, series.uvToDirectionParameter, series.uvFromDirectionParameter, series.zParameter));
				}));
			} else {
				headers.add(arrays.getTimeSeriesHeaders().createForPostProcessingType(CoveragePostProcessing.create(multiPoint, multiPointToCellIndicesWeights, postProcessingType, series.uvAmplitudeParameter, series.uvToDirectionParameter, series.uvFromDirectionParameter, series.zParameter)));
			}
		}
		return headers;
	}

	/**
	 * Collects coverage arrays of the selected forecast only, in value, direction, u, v order per
	 * layer; flags coverages are not included.
	 */
	public static TimeSeriesArrays getCoverageTimeSeriesArrays(
		final CoverageLayerTimeSeries[] timeSeries,
		final Box<Long, TaskRunDescriptor> selectedForecast) {
		TimeSeriesArrays coverageArrays = new TimeSeriesArrays(TimeSeriesHeader.class, timeSeries.length);
		for (CoverageLayerTimeSeries series : timeSeries)
			getCoverageTimeSeriesArray(coverageArrays, series.getCoverageArrays(selectedForecast));
		return coverageArrays;
	}

	/**
	 * Same as the selected-forecast variant, but over every forecast entry in each layer's map.
	 */
	public static TimeSeriesArrays getCoverageTimeSeriesArrays(final CoverageLayerTimeSeries[] timeSeries) {
		TimeSeriesArrays coverageArrays = new TimeSeriesArrays(TimeSeriesHeader.class, timeSeries.length);
		for (CoverageLayerTimeSeries series : timeSeries)
			for (CoverageArrays arrays : series.coverageArrays.values())
				getCoverageTimeSeriesArray(coverageArrays, arrays);
		return coverageArrays;
	}

	private static void getCoverageTimeSeriesArray(final TimeSeriesArrays coverageArrays, final CoverageArrays arrays) {
		if (arrays == null) return;
		if (arrays.valueCoverageArray != null) coverageArrays.add(arrays.valueCoverageArray);
		if (arrays.directionCoverageArray != null) coverageArrays.add(arrays.directionCoverageArray);
		if (arrays.uCoverageArray != null) coverageArrays.add(arrays.uCoverageArray);
		if (arrays.vCoverageArray != null) coverageArrays.add(arrays.vCoverageArray);
	}

	/**
	 * Matches on the value sets or the u sets only; direction and v sets are not checked.
	 */
	public static boolean contains(final CoverageLayerTimeSeries[] timeSeries, final TimeSeriesValueType valueType) {
		for (CoverageLayerTimeSeries timeSeriesItem : timeSeries) {
			if (timeSeriesItem.valueTimeSeriesSets != null && timeSeriesItem.valueTimeSeriesSets.getValueType() == valueType) return true;
			if (timeSeriesItem.uTimeSeriesSets != null && timeSeriesItem.uTimeSeriesSets.getValueType() == valueType) return true;
		}
		return false;
	}

	/**
	 * Full load: passing null for the quick-load arrays makes loadTimeSeries read every header
	 * from the view.
	 */
	public static Box<Period, TimeSeriesArrays> load(
		final CoverageLayerTimeSeries[] timeSeries,
		final TimeSeriesView timeSeriesView,
		final ThresholdGroupList thresholdGroups,
		final IntSet additionalQualifiers,
		final TimeStep timeStep,
		final TimeSeriesAggregationUtils.AggregationType timeStepAggregationType,
		final boolean timeStepIncludeEarlierTimeStamps,
		final boolean timeStepIncludeLaterTimeStamps,
		final boolean ignoreForecastQualifierProperty,
		final boolean permanentThresholdsIncludeBoundaryValues
	) throws DataStoreException {
		return loadTimeSeries(null, timeSeries, timeSeriesView, thresholdGroups, additionalQualifiers,
			timeStep, timeStepAggregationType, timeStepIncludeEarlierTimeStamps,
			timeStepIncludeLaterTimeStamps, ignoreForecastQualifierProperty, permanentThresholdsIncludeBoundaryValues);
	}

	/**
	 * Builds fresh maps, reads all headers in one request (or uses the quick-load arrays, which
	 * must follow the same layout), then hands each CoverageArrays its slice. The layers' maps are
	 * replaced only at the end, so a failing read leaves the previously loaded arrays in place.
	 * Returns the loaded period and the raw arrays.
	 */
	public static Box<Period, TimeSeriesArrays> loadTimeSeries(
		final TimeSeriesArrays quickLoadTimeSeriesArrays,
		final CoverageLayerTimeSeries[] timeSeries,
		final TimeSeriesView timeSeriesViewWithFixedSelectors,
		final ThresholdGroupList thresholdGroups,
		final IntSet additionalQualifiers,
		TimeStep timeStep,
		final TimeSeriesAggregationUtils.AggregationType timeStepAggregationType,
		final boolean timeStepIncludeEarlierTimeStamps,
		final boolean timeStepIncludeLaterTimeStamps,
		final boolean ignoreForecastQualifierProperty,
		final boolean permanentThresholdsIncludeBoundaryValues
	) throws DataStoreException {
		Map<Box<Long, TaskRunDescriptor>, CoverageArrays>[] allCoverageArrays = createEmptyCoverageArrays(timeSeriesViewWithFixedSelectors, timeSeries);
		TimeSeriesArrays quickLoadOrFullLoadArrays = quickLoadTimeSeriesArrays == null ?
			timeSeriesViewWithFixedSelectors.read(getHeaders(allCoverageArrays)) : quickLoadTimeSeriesArrays;
		Period timeSeriesPeriod = quickLoadOrFullLoadArrays.getPeriod();

		// A relative time step is rebased to the start of the loaded period, or to 0 when the
		// period is NEVER, so aggregation intervals line up with the data.
		if (timeStep instanceof RelativeEquidistantTimeStep) {
			RelativeEquidistantTimeStep relativeEquidistantTimeStep = (RelativeEquidistantTimeStep) timeStep;
			timeStep = relativeEquidistantTimeStep.newEpochTime(timeSeriesPeriod == Period.NEVER ? 0 : timeSeriesPeriod.getStartTime());
		}

		// n counts the arrays consumed so far and is threaded through every setArrays call across
		// all layers and forecasts.
		for (int i = 0, n = 0; i < allCoverageArrays.length; i++) {
			for (CoverageArrays arrays : allCoverageArrays[i].values()) {
				n = arrays.setArrays(quickLoadOrFullLoadArrays, n, timeStepAggregationType, timeStep, timeStepIncludeEarlierTimeStamps, timeStepIncludeLaterTimeStamps, thresholdGroups, additionalQualifiers, ignoreForecastQualifierProperty, permanentThresholdsIncludeBoundaryValues);
				if (arrays.zParameter != Parameter.NONE) {
					// Z layering takes its range from the Z values of the sibling child locations
					// of the first value or u header.
					arrays.layerReferenceRange = LocationUtils.getZRange(arrays.getValueOrUTimeSeriesHeaders().get(0).getLocation().getParentLocation().getChildLocations()).toFloatRange();
				} else if (arrays.sigmaScaleReferenceTimeSeriesHeaders != null) {
					TimeSeriesInfos layerReferenceInfos = timeSeriesViewWithFixedSelectors.readInfos(arrays.sigmaScaleReferenceTimeSeriesHeaders);
					// Anything other than exactly one info falls back to TimeSeriesInfo.NONE.
					final TimeSeriesInfo layerReferenceInfo = layerReferenceInfos.size() == 1 ? layerReferenceInfos.get(0) : TimeSeriesInfo.NONE;
					if (LocationUtils.containsNegativeSigma(arrays.getValueOrUTimeSeriesHeaders().get(0).getLocation().getParentLocation().getChildLocations())) {
						// Negative sigma layers negate and swap the reference bounds: a min of 2
						// and a max of 10 give the range -10 to -2.
						arrays.layerReferenceRange = new FloatRange(-layerReferenceInfo.getMaxValue(), -layerReferenceInfo.getMinValue());
					} else {
						arrays.layerReferenceRange = new FloatRange(layerReferenceInfo.getMinValue(), layerReferenceInfo.getMaxValue());
					}
				} else {
					arrays.layerReferenceRange = FloatRange.EMPTY;
				}
			}
		}

		for (int i = 0; i < timeSeries.length; i++) timeSeries[i].coverageArrays = allCoverageArrays[i];
		return new Box<Period, TimeSeriesArrays>(timeSeriesPeriod, quickLoadOrFullLoadArrays);
	}

	/**
	 * Returns an empty array for empty input, otherwise a single layer built from the value sets
	 * of all headers in the arrays.
	 */
	public static CoverageLayerTimeSeries[] createCoverageLayerTimeSeries(final TimeSeriesArrays arrays) {
		if (arrays.isEmpty()) return clasz.emptyArray();
		else return new CoverageLayerTimeSeries[]{
			new CoverageLayerTimeSeries(FewsTimeSeriesHeaders.getHeaders(arrays).getTimeSeriesSets(), null, null, null, null, Parameter.NONE)};
	}

	/**
	 * Replaces each layer's map with fresh entries whose headers are set but whose coverage arrays
	 * are all null.
	 */
	public static void clear(final TimeSeriesView timeSeriesView, final CoverageLayerTimeSeries[] timeSeries) throws DataStoreException {
		for (CoverageLayerTimeSeries timeSeriesItem : timeSeries)
			timeSeriesItem.coverageArrays = timeSeriesItem.createEmptyCoverageArrays(timeSeriesView);
	}

	/**
	 * Selects indices from inclusive to exclusive: from 3 to 5 picks entries 3 and 4.
	 */
	private static TimeSeriesArrays selectRange(final TimeSeriesArrays all, final int from, final int to) {
		assert !all.isEmpty();
		TimeSeriesArrays selection = new TimeSeriesArrays(all.getHeaderClass(), to - from + 1);
		for (int i = from; i < to; i++) selection.add(all.get(i));
		return selection;
	}

	@SuppressWarnings("unchecked")
	private static Map<Box<Long, TaskRunDescriptor>, CoverageArrays>[] createEmptyCoverageArrays(
		final TimeSeriesView timeSeriesView,
		final CoverageLayerTimeSeries[] timeSeries
	) throws DataStoreException {
		// One map per layer, at the same index as the layer in timeSeries.
		Map<Box<Long, TaskRunDescriptor>, CoverageArrays>[] allCoverageArrays = (Map<Box<Long, TaskRunDescriptor>, CoverageArrays>[]) new Map<?, ?>[timeSeries.length];
		for (int i = 0; i < timeSeries.length; i++) allCoverageArrays[i] = timeSeries[i].createEmptyCoverageArrays(timeSeriesView);
		return allCoverageArrays;

	}

	/**
	 * Saves the view's forecast and task-run selectors and clears them, so each CoverageArrays is
	 * created under exactly one selector, then restores them in the finally block even on failure.
	 * Two selected external forecast times T1 and T2 give the keys (T1, null) and (T2, null); task
	 * runs give (time0, run).
	 */
	private Map<Box<Long, TaskRunDescriptor>, CoverageArrays> createEmptyCoverageArrays(final TimeSeriesView timeSeriesView) throws DataStoreException {
		TimeSeriesType timeSeriesType = getValueOrUTimeSeriesSets().get(0).getTimeSeriesType();
		long[] selectedForecastTimes = timeSeriesView.getSelectedExternalForecastTimes();
		long[] selectedForecastTimeZeros = timeSeriesView.getSelectedForecastTimeZeros();
		TaskRunDescriptorSelection selectedTaskRuns = timeSeriesView.getSelectedTaskRuns();
		try {
			timeSeriesView.setSelectedExternalForecastTimes(null);
			timeSeriesView.setSelectedForecastTimeZeros(null);
			timeSeriesView.setTaskRunSelection(TaskRunDescriptorSelection.NONE);
			Map<Box<Long, TaskRunDescriptor>, CoverageArrays> arrays = new HashMap<Box<Long, TaskRunDescriptor>, CoverageArrays>();
			// Requires the null entry placed by the header constructor; only value headers are
			// carried over.
			if (fixedHeaders) { // do not request series if series are fixed
				arrays.put(null, new CoverageArrays(coverageArrays.get(null).valueTimeSeriesHeaders, this.zParameter));
			} else if (timeSeriesType.isExternalHistoricalOrEvent()) {
				arrays.put(null, new CoverageArrays(timeSeriesView, this.zParameter));
			} else if (selectedForecastTimes != null && timeSeriesType.hasExternalForecastTime()) {
				for (long selectedForecastTime : selectedForecastTimes) {
					timeSeriesView.setSelectedExternalForecastTimes(new long[]{selectedForecastTime});
					arrays.put(new Box<Long, TaskRunDescriptor>(selectedForecastTime, null), new CoverageArrays(timeSeriesView, this.zParameter));
				}
			} else if (selectedTaskRuns != TaskRunDescriptorSelection.NONE && timeSeriesType.isSimulated()) {
				for (TaskRunDescriptor taskRun : selectedTaskRuns) {
					timeSeriesView.setTaskRunSelection(TaskRunDescriptorSelection.asSelection(taskRun));
					arrays.put(new Box<Long, TaskRunDescriptor>(taskRun.getTime0(), taskRun), new CoverageArrays(timeSeriesView, this.zParameter));
				}
			} else if (selectedForecastTimeZeros != null && timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING) {
				for (long selectedForecastTimeZero : selectedForecastTimeZeros) {
					timeSeriesView.setSelectedForecastTimeZeros(new long[]{selectedForecastTimeZero});
					arrays.put(new Box<Long, TaskRunDescriptor>(selectedForecastTimeZero, null), new CoverageArrays(timeSeriesView, this.zParameter));
				}
			} else {
				arrays.put(null, new CoverageArrays(timeSeriesView, this.zParameter));
			}
			return arrays;
		} finally {
			timeSeriesView.setSelectedExternalForecastTimes(selectedForecastTimes);
			timeSeriesView.setSelectedForecastTimeZeros(selectedForecastTimeZeros);
			timeSeriesView.setTaskRunSelection(selectedTaskRuns);
		}
	}

	@SafeVarargs
	public static FewsTimeSeriesHeaders getHeaders(final Map<Box<Long, TaskRunDescriptor>, CoverageArrays>... allArrays) {
		FewsTimeSeriesHeaders timeSeriesHeaders = new FewsTimeSeriesHeaders(allArrays.length);
		for (Map<Box<Long, TaskRunDescriptor>, CoverageArrays> arrayss : allArrays)
			for (CoverageArrays arrays : arrayss.values()) {
				if (arrays.valueTimeSeriesHeaders != null) timeSeriesHeaders.add(arrays.valueTimeSeriesHeaders);
				if (arrays.directionTimeSeriesHeaders != null) timeSeriesHeaders.add(arrays.directionTimeSeriesHeaders);
				if (arrays.uTimeSeriesHeaders != null) timeSeriesHeaders.add(arrays.uTimeSeriesHeaders);
				if (arrays.vTimeSeriesHeaders != null) timeSeriesHeaders.add(arrays.vTimeSeriesHeaders);
			}
		return timeSeriesHeaders;
	}

	/**
	 * A coverage-type input is expected to hold a single array and is returned as is. Scalar
	 * series are merged into one coverage series whose header is a copy with a grid-valued set;
	 * the geometry per time comes from getConfiguredGeometry and each scalar goes to the cell
	 * labelled with its original location id.
	 */
	private TimeSeriesArray toCoverageTimeSeriesArray(final TimeSeriesArrays arrays, final boolean filterLinePointsPolygons) {
		if (arrays.isEmpty()) return null;
		assert arrays.getCommonType() != null;
		assert arrays.getCommonType() == TimeSeriesArray.Type.SCALAR || arrays.getCommonType() == TimeSeriesArray.Type.COVERAGE;
		assert arrays.getCommonType() == TimeSeriesArray.Type.SCALAR || arrays.size() == 1;
		if (arrays.getCommonType() == TimeSeriesArray.Type.COVERAGE) {
			return arrays.get(0);
		}

		final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) arrays.get(0).getHeader();
		final FewsTimeSeriesHeader coverageHeader = header.createCopyNewTimeSeriesSetAndLocation(header.getTimeSeriesSet().createForValueType(TimeSeriesValueType.GRID), header.getLocation(), header.getOriginalLocation());
		return TimeSeriesUtils.toCoveragesFromScalars(arrays, this::getConfiguredGeometry, timeSeriesHeader -> ((FewsTimeSeriesHeader) timeSeriesHeader).getOriginalLocation().getId(), coverageHeader, filterLinePointsPolygons);
	}

	/**
	 * True when any layer has direction sets, u sets or the subgrid velocities flag.
	 */
	public static boolean containsDirection(final CoverageLayerTimeSeries[] timeSeries) {
		for (CoverageLayerTimeSeries timeSeriesItem : timeSeries) if (timeSeriesItem.containsDirection()) return true;
		return false;
	}

	/**
	 * Only the u sets are checked; v sets are assumed to accompany them.
	 */
	public static boolean containsUV(final CoverageLayerTimeSeries[] timeSeries) {
		for (CoverageLayerTimeSeries timeSeriesItem : timeSeries) if (timeSeriesItem.uTimeSeriesSets != null) return true;
		return false;
	}

	/**
	 * Copies display and flag settings only; sets, locations, zParameter, fixedHeaders, loaded
	 * arrays and the cached contour levels and labels are not copied.
	 */
	private void copyPropertiesFrom(final CoverageLayerTimeSeries original) {
		circleSizeFunction = original.circleSizeFunction;
		circleBorderSize = original.circleBorderSize;
		visibleInTSD = original.visibleInTSD;
		visibleInSD = original.visibleInSD;
		circleBorderColor = original.circleBorderColor;
		contourValues = original.contourValues;
		arrowColor = original.arrowColor;
		arrowSymbol = original.arrowSymbol;
		uvAmplitudeParameter = original.uvAmplitudeParameter;
		uvToDirectionParameter = original.uvToDirectionParameter;
		uvFromDirectionParameter = original.uvFromDirectionParameter;
		onlyContourLines = original.onlyContourLines;
		onlyCircles = original.onlyCircles;
		flipArrow = original.flipArrow;
		multipleArrowsPerValue = original.multipleArrowsPerValue;
		arrowOverlap = original.arrowOverlap;
		showArrowsOnLines = original.showArrowsOnLines;
		arrowMinimumPixelDistanceBetweenTwoCellCenters = original.arrowMinimumPixelDistanceBetweenTwoCellCenters;
		flagsType = original.flagsType;
		quadTreeWaterLevelsLayerType = original.quadTreeWaterLevelsLayerType;
		quadTreeSubGridVelocitiesLayerType = original.quadTreeSubGridVelocitiesLayerType;
	}

	/**
	 * The always-valid constraint returns this same instance; any other constraint builds a new
	 * instance from the sub-sets, which starts with no loaded arrays.
	 */
	public CoverageLayerTimeSeries filter(final Constraint<Location> locationsConstraint) {
		if (locationsConstraint == Constraint.ALWAYS_VALID_CONSTRAINT) return this;
		TimeSeriesSets filteredValueTimeSeriesSets = this.valueTimeSeriesSets == null ? null : this.valueTimeSeriesSets.createSubSets(locationsConstraint);
		TimeSeriesSets filteredDirectionTimeSeriesSets = this.directionTimeSeriesSets == null ? null : this.directionTimeSeriesSets.createSubSets(locationsConstraint);
		TimeSeriesSets filteredUTimeSeriesSets = this.uTimeSeriesSets == null ? null : this.uTimeSeriesSets.createSubSets(locationsConstraint);
		TimeSeriesSets filteredVTimeSeriesSets = this.vTimeSeriesSets == null ? null : this.vTimeSeriesSets.createSubSets(locationsConstraint);
		TimeSeriesSets filteredSigmaScaleReferenceTimeSeriesSets = this.sigmaScaleReferenceTimeSeriesSets == null ? null : this.sigmaScaleReferenceTimeSeriesSets.createSubSets(locationsConstraint);
		CoverageLayerTimeSeries filtered = new CoverageLayerTimeSeries(filteredValueTimeSeriesSets, filteredDirectionTimeSeriesSets, filteredUTimeSeriesSets, filteredVTimeSeriesSets, filteredSigmaScaleReferenceTimeSeriesSets, this.zParameter);
		filtered.copyPropertiesFrom(this);
		return filtered;
	}

	/**
	 * Drops layers whose value or u sets become empty after filtering and trims the array to the
	 * kept count, preserving order.
	 */
	public static CoverageLayerTimeSeries[] filter(final CoverageLayerTimeSeries[] source, final Constraint<Location> locationsConstraint) {
		if (locationsConstraint == Constraint.ALWAYS_VALID_CONSTRAINT) return source;
		int filteredLayersCount = 0;
		final CoverageLayerTimeSeries[] filtered = new CoverageLayerTimeSeries[source.length];
		for (CoverageLayerTimeSeries coverageLayerTimeSeries : source) {
			final CoverageLayerTimeSeries filteredCoverageLayerTimeSeries = coverageLayerTimeSeries.filter(locationsConstraint);
			if (!filteredCoverageLayerTimeSeries.getValueOrUTimeSeriesSets().isEmpty()) {
				filtered[filteredLayersCount++] = filteredCoverageLayerTimeSeries;
			}
		}
		return clasz.resizeArray(filtered, filteredLayersCount);
	}

	/**
	 * Contour-only layers are ignored. NaN maxima never pass the greater-than test, so maxima of
	 * NaN, 3.2 and 7.5 give 7.5; when nothing qualifies the result is NaN rather than negative
	 * infinity.
	 */
	public static float getMaxValue(final CoverageLayerTimeSeries[] timeSeries, final long layerTime, final Box<Long, TaskRunDescriptor> selectedForecast, boolean nextMapIfGapEnabled) {
		float maxValue = Float.NEGATIVE_INFINITY;
		for (CoverageLayerTimeSeries series : timeSeries) {
			if (series.onlyContourLines) continue;
			CoverageArrays arrays = series.getCoverageArrays(selectedForecast);
			if (arrays == null) continue;
			float arraysMax = arrays.getMaxValue(layerTime, nextMapIfGapEnabled);
			if (arraysMax > maxValue) maxValue = arraysMax;
		}
		if (maxValue == Float.NEGATIVE_INFINITY) return Float.NaN;
		else return maxValue;
	}

	/**
	 * Returns true for an empty array, since no layer contradicts it.
	 */
	public static boolean containsOnlyContourLines(CoverageLayerTimeSeries[] timeSeries) {
		for (CoverageLayerTimeSeries series : timeSeries) {
			if (!series.onlyContourLines) return false;
		}
		return true;
	}

	/**
	 * Unions the value ranges of all layers for the selected forecast; when no layer contributes
	 * an upper bound the result is FloatRange.EMPTY.
	 */
	public static FloatRange getValueRange(final CoverageLayerTimeSeries[] timeSeries, final Box<Long, TaskRunDescriptor> selectedForecast) {
		float min = Float.POSITIVE_INFINITY;
		float max = Float.NEGATIVE_INFINITY;
		for (CoverageLayerTimeSeries series : timeSeries) {
			CoverageArrays arrays = series.getCoverageArrays(selectedForecast);
			if (arrays == null) continue;
			FloatRange layerValueRange = arrays.getValueRange();
			if (layerValueRange.getLowerValue() < min) min = layerValueRange.getLowerValue();
			if (layerValueRange.getUpperValue() > max) max = layerValueRange.getUpperValue();
		}
		if (max == Float.NEGATIVE_INFINITY) return FloatRange.EMPTY;
		else return new FloatRange(min, max);
	}

	/**
	 * Clears the layer, then applies class breaks by precedence: contour-only (none), then the
	 * quality, modifier and threshold flags, then direction breaks when given and the layer has
	 * direction, else the plain breaks. After that it sets arrow masks, circle, arrow and quadtree
	 * settings.
	 */
	public void initCoverageLayer(
		final CoverageLayer layer,
		final ClassBreaks classBreaks,
		final ClassBreaks directionClassBreaks,
		final ClassBreaks qualityClassBreaks,
		final ClassBreaks modifierClassBreaks,
		final ClassBreaks thresholdClassBreaks
	) {
		layer.clear();
		if (onlyContourLines) layer.setClassBreaks(null);
		else if (flagsType == FlagsType.QUALITY) layer.setClassBreaks(qualityClassBreaks);
		else if (flagsType == FlagsType.MODIFIER) layer.setClassBreaks(modifierClassBreaks);
		else if (flagsType == FlagsType.THRESHOLDS) layer.setClassBreaks(thresholdClassBreaks);
		else if (directionClassBreaks != null && containsDirection())
			layer.setClassBreaks(directionClassBreaks);
		else layer.setClassBreaks(classBreaks);

		// Symbol sizes follow the same direction-or-plain choice, so classBreaks must be non-null
		// whenever the direction breaks are not used.
		final int[] sizes = this.containsDirection() && directionClassBreaks != null ? directionClassBreaks.getSymbolSizes() : classBreaks.getSymbolSizes();
		final boolean isFlow = this.arrowSymbol == GridPlotArrowSymbolEnumStringType.FLOW;
		// A curved tail is used only for the flow symbol on polygon geometry, which by hasPolygons
		// includes the no-geometry case.
		boolean curvedTail = isFlow && this.hasPolygons();
		layer.setArrowBitmapMaskFactory(getArrowBitmapMaskFactory(sizes, isFlow, curvedTail));
		layer.setCurvedArrowTail(curvedTail);
		layer.setCircleBorderSize(circleBorderSize);
		layer.setCircleBorderColor(circleBorderColor);
		layer.setArrowColor(arrowColor);
		layer.setFlipArrow(flipArrow);
		layer.setArrowOverlap(arrowOverlap);
		layer.setShowArrowsOnLines(showArrowsOnLines);
		layer.setMultipleArrowsPerValue(multipleArrowsPerValue);
		layer.setArrowMinimumPixelDistanceBetweenTwoCellCenters(arrowMinimumPixelDistanceBetweenTwoCellCenters);
		if (circleSizeFunction != null) {
			int[] circleSizes = new int[locations.size()];
			for (int i = 0; i < circleSizes.length; i++) {
				final Location location = locations.get(i);
				// Circle sizes are evaluated at Long.MAX_VALUE, rounded up and clamped to 1..50
				// pixels: 0.2 becomes 1 and 73.4 becomes 50.
				int symbolSize = MathUtils.ceil(circleSizeFunction.getNumber(location, Long.MAX_VALUE));
				if (symbolSize < 1) symbolSize = 1;
				if (symbolSize > 50) symbolSize = 50;
				circleSizes[i] = symbolSize;
			}
			layer.setCircleSizes(circleSizes);
		}
		layer.setQuadTreeWaterLevelsLayerType(quadTreeWaterLevelsLayerType);
		layer.setQuadTreeSubGridVelocitiesLayerType(quadTreeSubGridVelocitiesLayerType);
	}

	/**
	 * Tests the geometry at Long.MAX_VALUE; no geometry at all also counts as polygons.
	 */
	public boolean hasPolygons() {
		Geometry geometry = getConfiguredGeometry(Long.MAX_VALUE);
		return geometry == null || geometry.getType().hasPolygons();
	}

	/**
	 * Returns null when there are no symbol sizes; non-flow symbols get wind arrows, flow symbols
	 * get either arrow heads only (curved tail) or whole flow arrows.
	 */
	public static ArrowBitmapMaskFactory getArrowBitmapMaskFactory(final int[] sizes, final boolean flowSymbol, boolean curvedTail) {
		if (sizes == null) return null;
		if (!flowSymbol) { // wind arrow
			return ArrowBitmapMaskFactory.createWindArrowBitmapMaskFactory(sizes);
		} else if (curvedTail) {
			return ArrowBitmapMaskFactory.createFlowArrowHeadBitmapMaskFactory(sizes);
		} else {
			return ArrowBitmapMaskFactory.createFlowArrowBitmapMaskFactory(sizes);
		}
	}

	/**
	 * Only scalar or sample layers take the flags type, others are reset to NONE; the new type
	 * affects arrays from the next load on.
	 */
	public static void setFlagsType(final CoverageLayerTimeSeries[] timeSeries, final FlagsType flagsType) {
		for (CoverageLayerTimeSeries timeSeriesItem : timeSeries)
			timeSeriesItem.flagsType = timeSeriesItem.getValueType().isScalarOrSample() ? flagsType : FlagsType.NONE;
	}

	/**
	 * True as soon as one layer is contour-only, unlike containsOnlyContourLines, which needs all
	 * of them.
	 */
	public static boolean containsContourLayers(CoverageLayerTimeSeries[] timeSeries) {
		for (CoverageLayerTimeSeries series : timeSeries) if (series.onlyContourLines) return true;
		return false;
	}

	public static void initCoverageLayers(final CoverageLayerTimeSeries[] timeSeries, final CoverageLayer[] layers, final ClassBreaks classBreaks, final ClassBreaks directionClassBreaks, final ClassBreaks qualityClassBreaks, final ClassBreaks modifierClassBreaks, final ClassBreaks thresholdClassBreaks) {
		for (int i = 0; i < timeSeries.length; i++)
			timeSeries[i].initCoverageLayer(layers[i], classBreaks, directionClassBreaks, qualityClassBreaks, modifierClassBreaks, thresholdClassBreaks);
	}

	/**
	 * Returns the grid location of the first layer that has one, in array order, or null.
	 */
	public static Location getFirstGridLocation(final CoverageLayerTimeSeries[] timeSeries, final Period filterPeriod) {
		for (CoverageLayerTimeSeries timeSeriesItem : timeSeries) {
			Location gridLocation = getGridLocation(timeSeriesItem, filterPeriod);
			if (gridLocation != null) return gridLocation;
		}
		return null;
	}

	/**
	 * Only the first set is checked; it must be grid-valued, and its first original location
	 * within the filter period is returned.
	 */
	private static Location getGridLocation(CoverageLayerTimeSeries timeSeries, Period filterPeriod) {
		TimeSeriesSets valueTimeSeriesSets = timeSeries.getValueOrUTimeSeriesSets();
		if (valueTimeSeriesSets == null) return null;
		if (valueTimeSeriesSets.isEmpty()) return null;
		TimeSeriesSet valueTimeSeriesSet = valueTimeSeriesSets.get(0);
		if (valueTimeSeriesSet.getValueType() != TimeSeriesValueType.GRID) return null;
		assert valueTimeSeriesSet.getLocationRelation() == LocationRelation.NONE;
		Locations locations = valueTimeSeriesSet.getOriginalLocations(filterPeriod);
		if (locations.isEmpty()) return null;
		return locations.get(0);
	}

	/**
	 * When at least one layer holds forecast series, only the forecast layers are kept; otherwise
	 * the input array is returned unchanged. Forecast status is read from the first value or u set
	 * of each layer.
	 */
	public static CoverageLayerTimeSeries[] remainForecastLayers(CoverageLayerTimeSeries[] timeSeries) {
		if (timeSeries == null || timeSeries.length == 0) return timeSeries;

		boolean hasForecast = false;
		for (CoverageLayerTimeSeries timeSeriesItem : timeSeries) {
			if (timeSeriesItem.getValueOrUTimeSeriesSets().get(0).getTimeSeriesType().isForecast()) {
				hasForecast = true;
				break;
			}
		}
		if (!hasForecast) return timeSeries;

		return clasz.newArrayFromWhere(
			timeSeries,
			coverageLayerTimeSeries -> coverageLayerTimeSeries.getValueOrUTimeSeriesSets().get(0).getTimeSeriesType().isForecast()
		);
	}

	public boolean containsAnyChildLocation() {
		if (valueTimeSeriesSets != null && LocationUtils.containsAnyChildLocation(valueTimeSeriesSets.getOriginalLocations(Period.ANY_TIME))) return true;
		if (directionTimeSeriesSets != null && LocationUtils.containsAnyChildLocation(directionTimeSeriesSets.getOriginalLocations(Period.ANY_TIME))) return true;
		if (uTimeSeriesSets != null && LocationUtils.containsAnyChildLocation(uTimeSeriesSets.getOriginalLocations(Period.ANY_TIME))) return true;
		if (vTimeSeriesSets != null && LocationUtils.containsAnyChildLocation(vTimeSeriesSets.getOriginalLocations(Period.ANY_TIME))) return true;
		return false;
	}

	public static boolean containsAnyChildLocation(final CoverageLayerTimeSeries[] timeSeries) {
		for (CoverageLayerTimeSeries timeSeriesItem : timeSeries) {
			if (timeSeriesItem.containsAnyChildLocation()) return true;
		}
		return false;
	}

	/**
	 * Orders by forecast time, then puts a missing task run first, then by dispatch time
	 * ascending, with newToOldComparator as the final tie-break; a result of 0 makes the tree set
	 * treat two keys as the same forecast.
	 */
	private static final Comparator<Box<Long, TaskRunDescriptor>> FORECAST_COMPARATOR = (o1, o2) -> {
		long time1 = o1.getObject0();
		long time2 = o2.getObject0();
		if (time1 < time2) return -1;
		if (time1 > time2) return 1;

		TaskRunDescriptor taskRunDescriptor1 = o1.getObject1();
		TaskRunDescriptor taskRunDescriptor2 = o2.getObject1();
		if (taskRunDescriptor1 == null && taskRunDescriptor2 == null) return 0;
		if (taskRunDescriptor1 == null) return -1;
		if (taskRunDescriptor2 == null) return 1;

		if (taskRunDescriptor1.getDispatchTime() < taskRunDescriptor2.getDispatchTime()) return -1;
		if (taskRunDescriptor1.getDispatchTime() > taskRunDescriptor2.getDispatchTime()) return 1;
		return TaskRunDescriptor.newToOldComparator(taskRunDescriptor1, taskRunDescriptor2);
	};

	/**
	 * Distinct, sorted forecast keys over all layers; the null key of unsplit entries is left out.
	 */
	public static Box<Long, TaskRunDescriptor>[] getForecasts(final CoverageLayerTimeSeries[] timeSeries) {
		Set<Box<Long, TaskRunDescriptor>> forecasts = new TreeSet<Box<Long, TaskRunDescriptor>>(FORECAST_COMPARATOR);
		for (CoverageLayerTimeSeries timeSeriesItem : timeSeries) {
			for (Box<Long, TaskRunDescriptor> key : timeSeriesItem.coverageArrays.keySet()) {
				if (key == null) continue;
				forecasts.add(key);
			}
		}
		return Box.clasz.newArrayFrom(forecasts);
	}

	/**
	 * Spans the value coverage arrays only; with none non-empty, the bounds stay at Long.MAX_VALUE
	 * and Long.MIN_VALUE when passed to Period.create.
	 */
	public static Period getPeriod(CoverageLayerTimeSeries[] timeSeries) {
		long minTime = Long.MAX_VALUE;
		long maxTime = Long.MIN_VALUE;
		for (CoverageLayerTimeSeries timeSeriesItem : timeSeries) {
			for (CoverageArrays arrays : timeSeriesItem.coverageArrays.values()) {
				TimeSeriesArray array = arrays.valueCoverageArray;
				if (array == null || array.isEmpty()) continue;
				if (array.getStartTime() < minTime) minTime = array.getStartTime();
				if (array.getEndTime() > maxTime) maxTime = array.getEndTime();
			}
		}
		return Period.create(minTime, maxTime);
	}

	/**
	 * Replaces each non-scalar value coverage array with its aggregation to the given time step.
	 * The forecast list is shared across all layers in one call, so the same (time, task run) pair
	 * gets the same qualifier id in every layer.
	 */
	public static void aggregateCoverages(
		final CoverageLayerTimeSeries[] timeSeries,
		final TimeSeriesView aggregationTimeSeriesRequest,
		final TimeStep aggregationTimeStep,
		final TimeSeriesAggregationUtils.AggregationType aggregationType,
		final boolean includeEarlier,
		final boolean includeLater
	) throws DataStoreException {
		UniqueList<Box<Long, TaskRunDescriptor>> forecastTimeZeros = new UniqueList<Box<Long, TaskRunDescriptor>>();
		for (CoverageLayerTimeSeries coverageLayerTimeSeries : timeSeries) {
			for (CoverageArrays arrays : coverageLayerTimeSeries.coverageArrays.values()) {
				TimeSeriesArray array = arrays.valueCoverageArray;
				if (array == null) continue;
				FewsTimeSeriesHeaders valueOrUTimeSeriesHeaders = arrays.getValueOrUTimeSeriesHeaders();
				// Scalar layers are skipped because their values were already aggregated as
				// scalars in setArrays.
				if (valueOrUTimeSeriesHeaders == null || valueOrUTimeSeriesHeaders.isEmpty() || valueOrUTimeSeriesHeaders.get(0).getTimeSeriesSet().getValueType() == TimeSeriesValueType.SCALAR) continue; // ignore SCALAR
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
				Qualifier forecastQualifier = getForecastQualifier(header, aggregationTimeSeriesRequest.getRegionConfig().getQualifiers(), forecastTimeZeros);
				arrays.valueCoverageArray = AggregationUtils.aggregate(aggregationTimeSeriesRequest, aggregationTimeStep, aggregationType,
					includeEarlier, includeLater, array, coverageLayerTimeSeries.valueTimeSeriesSets.get(0), forecastQualifier);
			}
		}
	}

	/**
	 * Applies Z interpolation when a Z parameter is set, otherwise sigma interpolation when sigma
	 * reference headers exist; the four arrays are replaced by the results, and arrays whose
	 * headers are scalar or missing become null.
	 */
	public static void applyLayerReference(
		CoverageLayerTimeSeries[] timeSeries,
		TimeSeriesView timeSeriesRequest,
		float layerReferenceValue) {
		for (CoverageLayerTimeSeries coverageLayerTimeSeries : timeSeries) {
			for (CoverageArrays arrays : coverageLayerTimeSeries.coverageArrays.values()) {
				if (arrays.zParameter != Parameter.NONE) {
					arrays.valueCoverageArray = applyZLayerInterpolation(timeSeriesRequest, layerReferenceValue, arrays.valueCoverageArray, arrays.valueTimeSeriesHeaders);
					arrays.directionCoverageArray = applyZLayerInterpolation(timeSeriesRequest, layerReferenceValue, arrays.directionCoverageArray, arrays.directionTimeSeriesHeaders);
					arrays.uCoverageArray = applyZLayerInterpolation(timeSeriesRequest, layerReferenceValue, arrays.uCoverageArray, arrays.uTimeSeriesHeaders);
					arrays.vCoverageArray = applyZLayerInterpolation(timeSeriesRequest, layerReferenceValue, arrays.vCoverageArray, arrays.vTimeSeriesHeaders);
				} else if (arrays.sigmaScaleReferenceTimeSeriesHeaders != null) {
					arrays.valueCoverageArray = applySigmaLayerInterpolation(timeSeriesRequest, layerReferenceValue, arrays.valueCoverageArray, arrays.valueTimeSeriesHeaders, arrays.sigmaScaleReferenceTimeSeriesHeaders);
					arrays.directionCoverageArray = applySigmaLayerInterpolation(timeSeriesRequest, layerReferenceValue, arrays.directionCoverageArray, arrays.directionTimeSeriesHeaders, arrays.sigmaScaleReferenceTimeSeriesHeaders);
					arrays.uCoverageArray = applySigmaLayerInterpolation(timeSeriesRequest, layerReferenceValue, arrays.uCoverageArray, arrays.uTimeSeriesHeaders, arrays.sigmaScaleReferenceTimeSeriesHeaders);
					arrays.vCoverageArray = applySigmaLayerInterpolation(timeSeriesRequest, layerReferenceValue, arrays.vCoverageArray, arrays.vTimeSeriesHeaders, arrays.sigmaScaleReferenceTimeSeriesHeaders);
				}
			}
		}
	}

	/**
	 * Interpolates the array at layerReferenceValue using the first sigma reference header.
	 */
	private static TimeSeriesArray applySigmaLayerInterpolation(
		TimeSeriesView timeSeriesRequest,
		float layerReferenceValue,
		TimeSeriesArray array,
		FewsTimeSeriesHeaders valueTimeSeriesHeaders,
		FewsTimeSeriesHeaders sigmaScaleReferenceTimeSeriesHeaders) {
		if (array == null) return null;
		if (isScalar(valueTimeSeriesHeaders)) return null; // only coverages need layer reference interpolation
		return GridDisplaySigmaLayerInterpolationUtils.interpolateSigmaLayers(array, sigmaScaleReferenceTimeSeriesHeaders.get(0), layerReferenceValue, timeSeriesRequest);
	}

	private static TimeSeriesArray applyZLayerInterpolation(
		TimeSeriesView timeSeriesRequest,
		float layerReferenceValue,
		TimeSeriesArray array,
		FewsTimeSeriesHeaders valueTimeSeriesHeaders) {
		if (array == null) return null;
		if (isScalar(valueTimeSeriesHeaders)) return null;
		return GridDisplayZLayerInterpolationUtils.interpolateZLayers(array, layerReferenceValue, timeSeriesRequest);
	}

	/**
	 * Null or empty headers count as scalar, just like a scalar-valued first set.
	 */
	private static boolean isScalar(FewsTimeSeriesHeaders valueTimeSeriesHeaders) {
		if (valueTimeSeriesHeaders == null) return true;
		if (valueTimeSeriesHeaders.isEmpty()) return true;
		return valueTimeSeriesHeaders.get(0).getTimeSeriesSet().getValueType() == TimeSeriesValueType.SCALAR;
	}

	/**
	 * Joins the layer reference ranges of all forecast entries of all layers, starting from EMPTY.
	 */
	public static FloatRange getLayerReferenceRange(CoverageLayerTimeSeries[] timeSeries) {
		FloatRange range = FloatRange.EMPTY;
		for (CoverageLayerTimeSeries coverageLayerTimeSeries : timeSeries) {
			for (CoverageArrays arrays : coverageLayerTimeSeries.coverageArrays.values()) {
				range = range.join(arrays.layerReferenceRange);
			}
		}
		return range;
	}

	/**
	 * Returns the Z parameter of the first layer that has one, or, if a sigma layer comes first,
	 * that layer's first reference set's parameter; Parameter.NONE when there is neither.
	 */
	public static Parameter getLayerReferenceParameter(final CoverageLayerTimeSeries[] timeSeries) {
		FloatRange range = FloatRange.EMPTY;
		for (CoverageLayerTimeSeries coverageLayerTimeSeries : timeSeries) {
			if (coverageLayerTimeSeries.zParameter != Parameter.NONE) return coverageLayerTimeSeries.zParameter;
			if (coverageLayerTimeSeries.sigmaScaleReferenceTimeSeriesSets != null)
				return coverageLayerTimeSeries.sigmaScaleReferenceTimeSeriesSets.get(0).getParameter();
		}
		return Parameter.NONE;
	}

	/**
	 * Both the sigma and the Z update are called on all four arrays of every entry, whichever kind
	 * of layering the entry uses.
	 */
	public static void updateLayerReference(CoverageLayerTimeSeries[] timeSeries, float layerReferenceValue) {
		for (CoverageLayerTimeSeries coverageLayerTimeSeries : timeSeries) {
			for (CoverageArrays arrays : coverageLayerTimeSeries.coverageArrays.values()) {
				GridDisplaySigmaLayerInterpolationUtils.updateLayerSigmaScaleReference(arrays.valueCoverageArray, layerReferenceValue);
				GridDisplaySigmaLayerInterpolationUtils.updateLayerSigmaScaleReference(arrays.directionCoverageArray, layerReferenceValue);
				GridDisplaySigmaLayerInterpolationUtils.updateLayerSigmaScaleReference(arrays.uCoverageArray, layerReferenceValue);
				GridDisplaySigmaLayerInterpolationUtils.updateLayerSigmaScaleReference(arrays.vCoverageArray, layerReferenceValue);
				GridDisplayZLayerInterpolationUtils.updateLayerZ(arrays.valueCoverageArray, layerReferenceValue);
				GridDisplayZLayerInterpolationUtils.updateLayerZ(arrays.directionCoverageArray, layerReferenceValue);
				GridDisplayZLayerInterpolationUtils.updateLayerZ(arrays.uCoverageArray, layerReferenceValue);
				GridDisplayZLayerInterpolationUtils.updateLayerZ(arrays.vCoverageArray, layerReferenceValue);
			}
		}
	}

	/**
	 * Which flags replace the values on the map: quality flags, modifier flags or threshold
	 * levels; NONE plots the values themselves.
	 */
	public enum FlagsType {NONE, QUALITY, MODIFIER, THRESHOLDS}

	/**
	 * One forecast entry's headers and loaded arrays. As an inner class it reads the outer layer's
	 * sets and flagsType. Headers are fixed at construction; the arrays are filled by setArrays
	 * and can later be replaced by aggregateCoverages and applyLayerReference.
	 */
	public final class CoverageArrays {
		private final FewsTimeSeriesHeaders valueTimeSeriesHeaders;
		private final FewsTimeSeriesHeaders directionTimeSeriesHeaders;
		private final FewsTimeSeriesHeaders uTimeSeriesHeaders;
		private final FewsTimeSeriesHeaders vTimeSeriesHeaders;
		private final FewsTimeSeriesHeaders sigmaScaleReferenceTimeSeriesHeaders;
		private final Parameter zParameter;
		private TimeSeriesArray valueCoverageArray = null;
		private TimeSeriesArray directionCoverageArray = null;
		private TimeSeriesArray uCoverageArray = null;
		private TimeSeriesArray vCoverageArray = null;
		private TimeSeriesArray flagsCoverageArray = null;
		/**
		 * Range of the layer reference (Z or sigma) for this entry; it stays EMPTY when neither
		 * applies and is set during loading.
		 */
		private FloatRange layerReferenceRange = FloatRange.EMPTY;

		CoverageArrays(final FewsTimeSeriesHeaders valueTimeSeriesHeaders, Parameter zParameter) {
			this.valueTimeSeriesHeaders = valueTimeSeriesHeaders;
			this.zParameter = zParameter;
			directionTimeSeriesHeaders = null;
			uTimeSeriesHeaders = null;
			vTimeSeriesHeaders = null;
			sigmaScaleReferenceTimeSeriesHeaders = null;
		}

		/**
		 * Needs a view with a zero forecast search count and throws IllegalStateException
		 * otherwise; headers are created under the view's current selectors, which
		 * createEmptyCoverageArrays narrows to one forecast.
		 */
		CoverageArrays(final TimeSeriesView timeSeriesView, Parameter zParameter) throws DataStoreException {
			if (timeSeriesView.getForecastSearchCountPerSearchPeriod() != 0)
				throw new IllegalStateException("timeSeriesView.getForecastSearchCount() != 0");

			this.valueTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, valueTimeSeriesSets);
			this.directionTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, directionTimeSeriesSets);
			this.uTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, uTimeSeriesSets);
			this.vTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, vTimeSeriesSets);
			final boolean uv = uTimeSeriesSets != null && vTimeSeriesSets != null;
			this.sigmaScaleReferenceTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, sigmaScaleReferenceTimeSeriesSets);
			this.zParameter = zParameter;
		}

		/**
		 * Null sets give null headers; non-scalar sets are expected to produce exactly one header.
		 */
		private FewsTimeSeriesHeaders createTimeSeriesHeaders(final TimeSeriesView timeSeriesView, final TimeSeriesSets timeSeriesSets) throws DataStoreException {
			if (timeSeriesSets == null) return null;
			FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets);
			assert timeSeriesSets.get(0).getArrayType() == TimeSeriesArray.Type.SCALAR || timeSeriesHeaders.size() == 1;
			return timeSeriesHeaders;
		}

		/**
		 * Consumes consecutive slices of the loaded arrays in value, direction, u, v order,
		 * starting at i, and returns the index after the last one consumed. Example: i = 0 with 3
		 * value headers and 1 direction header takes 0..3 and 3..4 and returns 4. Each slice is
		 * aggregated to the time step and converted to a coverage array, then the flags coverage
		 * is built if a flags type is set.
		 */
		private int setArrays(
			final TimeSeriesArrays quickLoadTimeSeriesArrays,
			int i,
			final TimeSeriesAggregationUtils.AggregationType timeStepAggregationType,
			final TimeStep timeStep,
			final boolean timeStepIncludeEarlierTimeStamps,
			final boolean timeStepIncludeLaterTimeStamps,
			final ThresholdGroupList thresholdGroups,
			final IntSet additionalQualifiers,
			boolean ignoreForecastQualifierProperty,
			boolean permanentThresholdsIncludeBoundaryValues //set includeBoundaryValues = true when permanent thresholds are used.
		) {
			// The from argument is evaluated before i is advanced inside the same call, so each
			// slice starts where the previous one ended.
			TimeSeriesArrays valueTimeSeriesArrays = valueTimeSeriesHeaders == null ? null : selectRange(quickLoadTimeSeriesArrays, i, i += valueTimeSeriesHeaders.size());
			TimeSeriesArrays directionTimeSeriesArrays = directionTimeSeriesHeaders == null ? null : selectRange(quickLoadTimeSeriesArrays, i, i += directionTimeSeriesHeaders.size());
			TimeSeriesArrays uTimeSeriesArrays = uTimeSeriesHeaders == null ? null : selectRange(quickLoadTimeSeriesArrays, i, i += uTimeSeriesHeaders.size());
			TimeSeriesArrays vTimeSeriesArrays = vTimeSeriesHeaders == null ? null : selectRange(quickLoadTimeSeriesArrays, i, i += vTimeSeriesHeaders.size());
			TimeSeriesArrays valueTimeSeriesAggregatedArrays = valueTimeSeriesArrays == null ? null :
				AggregationUtils.aggregateScalars(valueTimeSeriesArrays, timeStep, timeStepAggregationType, timeStepIncludeEarlierTimeStamps, timeStepIncludeLaterTimeStamps);
			valueCoverageArray = valueTimeSeriesAggregatedArrays == null ? null : toCoverageTimeSeriesArray(valueTimeSeriesAggregatedArrays, ignoreForecastQualifierProperty);
			directionCoverageArray = directionTimeSeriesArrays == null ? null : toCoverageTimeSeriesArray(AggregationUtils.aggregateScalars(directionTimeSeriesArrays, timeStep, timeStepAggregationType, timeStepIncludeEarlierTimeStamps, timeStepIncludeLaterTimeStamps), ignoreForecastQualifierProperty);
			uCoverageArray = uTimeSeriesArrays == null ? null : toCoverageTimeSeriesArray(AggregationUtils.aggregateScalars(uTimeSeriesArrays, timeStep, timeStepAggregationType, timeStepIncludeEarlierTimeStamps, timeStepIncludeLaterTimeStamps), ignoreForecastQualifierProperty);
			vCoverageArray = vTimeSeriesArrays == null ? null : toCoverageTimeSeriesArray(AggregationUtils.aggregateScalars(vTimeSeriesArrays, timeStep, timeStepAggregationType, timeStepIncludeEarlierTimeStamps, timeStepIncludeLaterTimeStamps), ignoreForecastQualifierProperty);

			if (flagsType == FlagsType.QUALITY && valueTimeSeriesArrays != null) {
				// Quality flags are taken from the unaggregated values and aggregated by maximum,
				// so the worst flag within each time step wins.
				TimeSeriesArrays flagTimeSeries = AggregationUtils.aggregateScalars(
					valueTimeSeriesArrays.convert(arrays -> TimeSeriesUtils.toQualityFlags((TimeSeriesArray) arrays)),
					timeStep, TimeSeriesAggregationUtils.AggregationType.MAXIMUM, timeStepIncludeEarlierTimeStamps, timeStepIncludeLaterTimeStamps);
				TimeSeriesUtils.addAvailableQualityFlags(flagTimeSeries, additionalQualifiers);
				flagsCoverageArray = toCoverageTimeSeriesArray(flagTimeSeries, ignoreForecastQualifierProperty);
			} else if (flagsType == FlagsType.MODIFIER && valueTimeSeriesArrays != null) {
				TimeSeriesArrays flagTimeSeries = AggregationUtils.aggregateScalars(
					valueTimeSeriesArrays.convert(arrays -> TimeSeriesUtils.toModifierFlags((TimeSeriesArray) arrays)),
					timeStep, TimeSeriesAggregationUtils.AggregationType.MAXIMUM, timeStepIncludeEarlierTimeStamps, timeStepIncludeLaterTimeStamps);
				flagsCoverageArray = toCoverageTimeSeriesArray(flagTimeSeries, ignoreForecastQualifierProperty);
			} else if (flagsType == FlagsType.THRESHOLDS && valueTimeSeriesAggregatedArrays != null) {
				// Threshold levels are computed from the already aggregated values, unlike the
				// quality and modifier flags.
				flagsCoverageArray = toCoverageTimeSeriesArray(valueTimeSeriesAggregatedArrays.convert(arrays -> ThresholdTimeSeriesUtils.toThresholdLevels((TimeSeriesArray) arrays, thresholdGroups, additionalQualifiers, permanentThresholdsIncludeBoundaryValues)), ignoreForecastQualifierProperty);
			} else flagsCoverageArray = null;

			return i;
		}

		public TimeSeriesArray getValueOrUCoverageArray() {
			return valueCoverageArray != null ? valueCoverageArray : uCoverageArray;
		}

		public FewsTimeSeriesHeaders getValueOrUTimeSeriesHeaders() {
			return valueTimeSeriesHeaders != null ? valueTimeSeriesHeaders : uTimeSeriesHeaders;
		}

		/**
		 * Exact-time lookup only, no gap filling. Returns the cell values, or for u/v layers the
		 * magnitude per cell: u = 3 and v = 4 give 5. Null when either map is missing at that time
		 * or the u and v grids differ in size.
		 */
		public float[] getValues(final long layerTime) throws IOException {
			assert flagsType != FlagsType.NONE;
			if (valueCoverageArray != null) {
				int index = valueCoverageArray.indexOfTime(layerTime);
				if (index == -1) return null;
				Coverage coverage = valueCoverageArray.getCoverage(index);
				if (coverage == null) return null;
				float[] values = new float[coverage.getGeometry().size()];
				coverage.read(values);
				return values;
			} else {
				final int uIndex = uCoverageArray.indexOfTime(layerTime);
				if (uIndex == -1) return null;
				final int vIndex = vCoverageArray.indexOfTime(layerTime);
				if (vIndex == -1) return null;
				final Coverage uCoverage = uCoverageArray.getCoverage(uIndex);
				final Coverage vCoverage = vCoverageArray.getCoverage(vIndex);
				if (uCoverage == null || vCoverage == null) return null;

				if (uCoverage.getGeometry().size() != vCoverage.getGeometry().size()) return null;
				float[] values = new float[uCoverage.getGeometry().size()];
				float[] uValues = new float[uCoverage.getGeometry().size()];
				float[] vValues = new float[vCoverage.getGeometry().size()];
				uCoverage.read(uValues);
				vCoverage.read(vValues);

				for (int i = 0; i < values.length; i++) {
					values[i] = (float) Math.hypot(uValues[i], vValues[i]);
				}
				return values;
			}
		}

		/**
		 * Reads one cell at the exact time; an out-of-range cell or a missing map gives NaN. Grid
		 * values whose parameter group has a datum are returned relative to it: 12.5 with a datum
		 * of 2.0 gives 10.5. u/v layers return the magnitude of the two components.
		 */
		public float getValue(final long layerTime, final int cellIndex, final float datum) throws IOException {
			assert flagsType != FlagsType.NONE;
			if (valueCoverageArray != null) {
				int index = valueCoverageArray.indexOfTime(layerTime);
				if (index == -1) return Float.NaN;
				Coverage coverage = valueCoverageArray.getCoverage(index);
				if (coverage == null) return Float.NaN;
				if (cellIndex >= coverage.getGeometry().size()) return Float.NaN;
				final float[] value = new float[1];
				coverage.read(value, new IndexMap(new int[]{cellIndex}));
				if(valueTimeSeriesSets.get(0).getValueType() != TimeSeriesValueType.GRID){
					return value[0];
				} else if (!valueTimeSeriesSets.get(0).getParameter().getGroup().hasDatum() ) {
					return value[0];
				} else {
					return value[0] - datum;
				}
			} else {
				final int uIndex = uCoverageArray.indexOfTime(layerTime);
				if (uIndex == -1) return Float.NaN;
				final int vIndex = vCoverageArray.indexOfTime(layerTime);
				if (vIndex == -1) return Float.NaN;
				final Coverage uCoverage = uCoverageArray.getCoverage(uIndex);
				final Coverage vCoverage = vCoverageArray.getCoverage(vIndex);
				if (uCoverage == null || vCoverage == null) return Float.NaN;

				if (uCoverage.getGeometry().size() != vCoverage.getGeometry().size()) return Float.NaN;
				if (cellIndex >= uCoverage.getGeometry().size()) return Float.NaN;
				IndexMap indexMap = new IndexMap(new int[]{cellIndex});
				float[] uValue = new float[1];
				uCoverage.read(uValue, indexMap);
				float[] vValue = new float[1];
				vCoverage.read(vValue, indexMap);
				return (float) Math.hypot(uValue[0], vValue[0]);
			}
		}

		/**
		 * Checks flags first, then values, then u/v; for u/v it combines the two coverage maxima,
		 * so a u maximum of 3 and a v maximum of 4 give 5. NaN when no map exists at the time.
		 */
		public float getMaxValue(final long layerTime, final boolean nextMapIfGapEnabled) {
			if (flagsCoverageArray != null) {
				int index = nextMapIfGapEnabled ? flagsCoverageArray.lastIndexBeforeOrAtTime(layerTime) : flagsCoverageArray.indexOfTime(layerTime);
				if (index == -1) return Float.NaN;
				return flagsCoverageArray.getMaxFloatValue(index);
			} else if (valueCoverageArray != null) {
				int index = nextMapIfGapEnabled ? valueCoverageArray.lastIndexBeforeOrAtTime(layerTime) : valueCoverageArray.indexOfTime(layerTime);
				if (index == -1) return Float.NaN;
				return valueCoverageArray.getMaxFloatValue(index);
			} else if (uCoverageArray != null && vCoverageArray != null) {
				int uIndex = nextMapIfGapEnabled ? uCoverageArray.lastIndexBeforeOrAtTime(layerTime) : uCoverageArray.indexOfTime(layerTime);
				if (uIndex == -1) return Float.NaN;
				int vIndex = nextMapIfGapEnabled ? vCoverageArray.lastIndexBeforeOrAtTime(layerTime) : vCoverageArray.indexOfTime(layerTime);
				if (vIndex == -1) return Float.NaN;
				Coverage uCoverage = uCoverageArray.getCoverage(uIndex);
				if (uCoverage == null) return Float.NaN;
				Coverage vCoverage = vCoverageArray.getCoverage(vIndex);
				if (vCoverage == null) return Float.NaN;
				return (float) Math.hypot(uCoverage.getMaxValue(), vCoverage.getMaxValue());
			} else {
				return Float.NaN;
			}
		}

		/**
		 * Value layers use the range over the whole array. For u/v, times flagged unreliable in
		 * either component or missing from v are skipped. The minimum is the smaller absolute
		 * component minimum (u min -2 and v min 1 give 1), the maximum is the magnitude of the
		 * component maxima; EMPTY when nothing qualifies.
		 */
		public FloatRange getValueRange() {
			if (valueCoverageArray != null) {
				return TimeSeriesUtils.getValueRange(valueCoverageArray, 0, valueCoverageArray.size());
			} else if (uCoverageArray != null && vCoverageArray != null) {
				float min = Float.POSITIVE_INFINITY;
				float max = Float.NEGATIVE_INFINITY;
				for (int i = 0, size = uCoverageArray.size(); i < size; i++) {
					final int flag = uCoverageArray.getFlag(i);
					if (TimeSeriesArray.isUnreliable(flag)) continue;
					final long time = uCoverageArray.getTime(i);
					final int index = vCoverageArray.indexOfTime(time);
					if (index == -1) continue;
					final int vFlag = vCoverageArray.getFlag(index);
					if (TimeSeriesArray.isUnreliable(vFlag)) continue;

					final Coverage uCoverage = uCoverageArray.getCoverage(i);
					final Coverage vCoverage = vCoverageArray.getCoverage(index);
					final float currentMax = (float) Math.hypot(uCoverage.getMaxValue(), vCoverage.getMaxValue());
					final float currentMin = Math.min(Math.abs(uCoverage.getMinValue()), Math.abs(vCoverage.getMinValue()));
					if (currentMin < min) min = currentMin;
					if (currentMax > max) max = currentMax;
				}
				if (max == Float.NEGATIVE_INFINITY) return FloatRange.EMPTY;
				else return new FloatRange(min, max);
			} else {
				return FloatRange.EMPTY;
			}
		}

		/**
		 * Returns a new collection each call in value, direction, u, v order; sigma reference
		 * headers are not included.
		 */
		public FewsTimeSeriesHeaders getTimeSeriesHeaders() {
			final FewsTimeSeriesHeaders timeSeriesHeaders = new FewsTimeSeriesHeaders(10);
			if (valueTimeSeriesHeaders != null) timeSeriesHeaders.add(valueTimeSeriesHeaders);
			if (directionTimeSeriesHeaders != null) timeSeriesHeaders.add(directionTimeSeriesHeaders);
			if (uTimeSeriesHeaders != null) timeSeriesHeaders.add(uTimeSeriesHeaders);
			if (vTimeSeriesHeaders != null) timeSeriesHeaders.add(vTimeSeriesHeaders);
			return timeSeriesHeaders;
		}
	}
}
