/*
 * Holds the time-series sets that feed one map coverage layer (values, directions, u/v components
 * and an optional sigma reference) and turns the loaded data into what a CoverageLayer draws.
 * Static load or loadTimeSeries builds one CoverageArrays per forecast for every instance, reads
 * all their headers in a single view call and hands each CoverageArrays its slice of the result.
 * The map of those arrays, keyed by a (forecast time, task run) box, is the state that every later
 * step reads: initCoverageLayer, updateContours and updateCoverageLayer push symbols, contours and
 * the coverage for one time onto a layer. Aggregation and sigma-layer interpolation replace the
 * loaded series in place. Most static helpers take an array of instances, and where a
 * CoverageLayer array is also passed the two are paired by index.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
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
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Serves as the TimeSeriesSetsProvider for a layer; getTimeSeriesSets reports the value,
 * direction, u and v sets but never the sigma reference sets.
 */
public class CoverageLayerTimeSeries implements TimeSeriesSetsProvider {

	/**
	 * Typed array helper for this class, used by removeNull, resizeArray and newArrayFromWhere to
	 * build CoverageLayerTimeSeries arrays.
	 */
	public static final Clasz<CoverageLayerTimeSeries> clasz = Clasz.get(CoverageLayerTimeSeries[]::new);

	/**
	 * Value sets, null for a layer built from u/v components alone; the constructor needs either
	 * these or the u sets to derive the locations.
	 */
	private final TimeSeriesSets valueTimeSeriesSets;
	private final TimeSeriesSets directionTimeSeriesSets;
	private final TimeSeriesSets uTimeSeriesSets;
	private final TimeSeriesSets vTimeSeriesSets;
	/**
	 * When non-null, enables sigma-layer interpolation in applySigmaLayerInterpolations and
	 * supplies the parameter returned by getLayerReferenceParameter.
	 */
	private final TimeSeriesSets sigmaScaleReferenceTimeSeriesSets;
	/**
	 * Locations of the value sets, or the u sets when there are no value sets, with duplicates
	 * removed; circle sizes in initCoverageLayer follow this order index by index.
	 */
	private final Locations locations;

	/**
	 * True only for instances built from fixed headers; createEmptyCoverageArrays then rebuilds
	 * from the stored headers instead of querying the view's forecast selection.
	 */
	private boolean fixedHeaders = false;
	/**
	 * Loaded data per forecast; the null key holds the entry for series without a forecast split.
	 * load, loadTimeSeries and clear replace the whole map, and getCoverageArrays resolves a
	 * requested forecast against it.
	 */
	private Map<Box<Long, TaskRunDescriptor>, CoverageArrays> coverageArrays = new HashMap<>();
	private NumberAttributeFunction circleSizeFunction = null;
	private int circleBorderSize = 0;
	private boolean visibleInTSD = true;
	private boolean visibleInSD = true;
	private Color circleBorderColor = PredefinedColor.GRID_DISPLAY_DEFAULT_CIRCLE_BORDER.getColor();
	/**
	 * Configured contour levels; when set they take precedence over any class breaks in
	 * getContourValues.
	 */
	private float[] contourValues = null;
	/**
	 * Cache of the last contour levels applied, compared with Arrays.equals so the labels in the
	 * next field are rebuilt only when the levels change.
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
	/**
	 * The three uv parameters default to Parameter.NONE, their setters reject null, and they are
	 * passed into every CoveragePostProcessing built for this layer.
	 */
	private Parameter uvAmplitudeParameter = Parameter.NONE;
	private Parameter uvFromDirectionParameter = Parameter.NONE;
	private Parameter uvToDirectionParameter = Parameter.NONE;
	private int arrowMinimumPixelDistanceBetweenTwoCellCenters = 0;
	/**
	 * Set only through the static setFlagsType, which forces NONE for layers whose value type is
	 * not scalar or sample.
	 */
	private FlagsType flagsType = FlagsType.NONE;
	/**
	 * The two quadtree flags are set only by the factory methods below and copied by
	 * copyPropertiesFrom; initCoverageLayer forwards both to the layer.
	 */
	private boolean quadTreeWaterLevelsLayerType = false;
	private boolean quadTreeSubGridVelocitiesLayerType = false;

	/**
	 * Builds a layer from value sets alone; valueTimeSeriesSets must be non-null here, because
	 * with null u sets the constructor has no other source for the locations.
	 */
	public static CoverageLayerTimeSeries createForQuadtreeWaterLevelsLayer(TimeSeriesSets valueTimeSeriesSets) {
		CoverageLayerTimeSeries result = new CoverageLayerTimeSeries(valueTimeSeriesSets, null, null, null, null);
		result.quadTreeWaterLevelsLayerType = true;
		return result;
	}

	/**
	 * Same as the water-levels factory, but the flag set here also makes containsDirection true
	 * and forces the local datum visible in updateCoverageLayer.
	 */
	public static CoverageLayerTimeSeries createForQuadtreeSubgridVelocitiesLayer(TimeSeriesSets valueTimeSeriesSets) {
		CoverageLayerTimeSeries result = new CoverageLayerTimeSeries(valueTimeSeriesSets, null, null, null, null);
		result.quadTreeSubGridVelocitiesLayerType = true;
		return result;
	}

	/**
	 * Either valueTimeSeriesSets or uTimeSeriesSets must be non-null; the locations come from the
	 * value sets when present, otherwise from the u sets, and with both null the u-set call throws
	 * a NullPointerException.
	 */
	public CoverageLayerTimeSeries(TimeSeriesSets valueTimeSeriesSets, TimeSeriesSets directionTimeSeriesSets, TimeSeriesSets uTimeSeriesSets, TimeSeriesSets vTimeSeriesSets, TimeSeriesSets sigmaScaleReferenceTimeSeriesSets) {
		this.valueTimeSeriesSets = valueTimeSeriesSets;
		this.directionTimeSeriesSets = directionTimeSeriesSets;
		this.uTimeSeriesSets = uTimeSeriesSets;
		this.vTimeSeriesSets = vTimeSeriesSets;
		this.sigmaScaleReferenceTimeSeriesSets = sigmaScaleReferenceTimeSeriesSets;
		locations = LocationUtils.removeDuplicates(valueTimeSeriesSets != null ? valueTimeSeriesSets.getOriginalLocations(Period.ANY_TIME) : uTimeSeriesSets.getOriginalLocations(Period.ANY_TIME));
	}

    /**
     * Wraps already known headers: their locations are used directly, and a CoverageArrays is
     * stored under the null key at once. fixedHeaders keeps later reloads bound to these headers.
     */
    public CoverageLayerTimeSeries(FewsTimeSeriesHeaders fewsTimeSeriesHeaders) {
        valueTimeSeriesSets = fewsTimeSeriesHeaders.getTimeSeriesSets();
        directionTimeSeriesSets = null;
        uTimeSeriesSets = null;
        vTimeSeriesSets = null;
        sigmaScaleReferenceTimeSeriesSets = null;
        locations = fewsTimeSeriesHeaders.getLocations();
        coverageArrays.put(null, new CoverageArrays(this, fewsTimeSeriesHeaders));
        fixedHeaders = true;
    }

	/**
	 * Resolves a forecast in four steps: exact key, then for a null request any stored entry, then
	 * the first entry with the same forecast time whatever its task run, then the null-key entry.
	 * Example: keys (100, runA) and (200, null), request (100, runB): there is no exact hit, and
	 * the time scan returns the (100, runA) entry. The result is null when nothing matches and no
	 * null-key entry exists.
	 */
	public CoverageArrays getCoverageArrays(Box<Long, TaskRunDescriptor> forecast) {
		// try exact forecast match
		CoverageArrays foundCoverageArrays = coverageArrays.get(forecast);
		if (foundCoverageArrays != null) return foundCoverageArrays;

		// try substitute
		if (forecast == null) return coverageArrays.isEmpty() ? null : coverageArrays.values().iterator().next();

		// search exact externalForecastTime match
		long externalForecastTime = forecast.getObject0();
		for (Map.Entry<Box<Long, TaskRunDescriptor>, CoverageArrays> e : coverageArrays.entrySet()) {
			// getObject0 is unboxed to long here, so the comparison is by value and not by Long
			// identity.
			if (e.getKey() != null && e.getKey().getObject0() == externalForecastTime) return e.getValue();
		}

		return coverageArrays.get(null);
	}

	/**
	 * The qualifier id is built from the index forecastBoxes returns for the header's (forecast
	 * time, task run) box; an existing region qualifier with that id is reused, otherwise a
	 * temporary one is built with it.
	 */
	private static Qualifier getForecastQualifier(FewsTimeSeriesHeader header, RegionQualifiers qualifiers, UniqueList<Box<Long, TaskRunDescriptor>> forecastBoxes) {
		int forecastIndex = forecastBoxes.internIndexOf(new Box<>(header.getForecastTime(), header.getTaskRunDescriptor()));
		Qualifier qualifier = qualifiers.get("ForecastQualifier_" + forecastIndex);
		if (qualifier != null) return qualifier;
		Qualifier.Builder builder = qualifiers.createTemporaryQualifierBuilder();
		builder.setId("ForecastQualifier_" + forecastIndex);
		return builder.build();
	}

	/**
	 * Applies updateContours to each instance with the CoverageLayer at the same index, so
	 * coverageLayers must be at least as long as the instance array.
	 */
	public static void updateContours(CoverageLayerTimeSeries[] coverageLayerTimeSeries, CoverageLayer[] coverageLayers, boolean labeledContourFilled, boolean plotContourLabels, Color contourColor, float[] classBreaks) {
		for (int i = 0; i < coverageLayerTimeSeries.length; i++)
			coverageLayerTimeSeries[i].updateContours(coverageLayers[i], labeledContourFilled, plotContourLabels, contourColor, classBreaks);
	}

	/**
	 * Contours are set only on rectangular grids, or when the layer has no geometry, and only when
	 * the layer is contour-only or filled contours are requested; in every other case the layer's
	 * contour values and labels are cleared. Labels are recomputed only when the levels differ
	 * from the cached ones, and they are passed to the layer only when showContourLabels is true.
	 */
	public synchronized void updateContours(CoverageLayer coverageLayer, boolean showFilledContour, boolean showContourLabels, Color contourColor, float[] classBreaks) {
		coverageLayer.setContourColor(contourColor);

		boolean isBillinearGrid = coverageLayer.getGeometry() == null || coverageLayer.getGeometry().getType().isRectangularGrid();
		if (!isBillinearGrid || (!onlyContourLines && !showFilledContour)) {
			coverageLayer.setContourLabels(null);
			coverageLayer.setContourValues(null);
		} else {
			float[] newContourValues = getContourValues(coverageLayer, classBreaks);
			if (!Arrays.equals(currentContourValues, newContourValues)) {
				currentContourValues = newContourValues;
				currentContourLabels = newContourValues == null ? null : ArrayConversionUtils.toStringArray(newContourValues);
			}
			// A contour-only layer loses its class breaks here, so only the contour values remain
			// configured on it.
			if (onlyContourLines) coverageLayer.setClassBreaks(null);
			coverageLayer.setContourValues(newContourValues);
			coverageLayer.setContourLabels(showContourLabels ? currentContourLabels : null);
		}
	}

	/**
	 * Level precedence: configured contourValues, then the classBreaks argument, then the lower
	 * values of the layer's own class breaks, else null.
	 */
	private float[] getContourValues(CoverageLayer coverageLayer, float[] classBreaks) {
		if (contourValues != null) return contourValues;
		if (classBreaks != null) return classBreaks;
		return coverageLayer.getClassBreaks() == null ? null : coverageLayer.getClassBreaks().getLowerValues();
	}

	/**
	 * Collects into one set, so a location hit by several layers or points appears once in the
	 * returned list.
	 */
	public static Locations getAllLocationsEverAt(CoverageLayerTimeSeries[] coverageLayerTimeSeries, CoverageLayer[] coverageLayers, GeoPoint[] geoPoints, RegionLocations regionLocations, ImageCache imageCache) {
		Set<Location> result = new HashSet<>();
		for (int i = 0; i < coverageLayerTimeSeries.length; i++)
			coverageLayerTimeSeries[i].findAllLocationsEverAt(coverageLayers[i], geoPoints, regionLocations, imageCache, result);
		return LocationUtils.asList(result);
	}

	/**
	 * Only scalar or sample layers contribute. Without any time in the locations, the geometry at
	 * Long.MIN_VALUE is searched once. Otherwise each time's geometry is installed on the layer
	 * for the search and the previous geometry is restored in finally, even when an exception is
	 * thrown.
	 */
	private void findAllLocationsEverAt(CoverageLayer coverageLayer, GeoPoint[] geoPoints, RegionLocations regionLocations, ImageCache imageCache, Set<Location> result) {
		if (!getValueType().isScalarOrSample()) return;

		long[] times = LocationUtils.getTimesInPeriod(locations, Period.ANY_TIME);
		if (times.length == 0) {
			Geometry geometry = getConfiguredGeometry(Long.MIN_VALUE);
			if (geometry == null) return;
			findAllLocations(coverageLayer, geoPoints, geometry, regionLocations, result);
		} else {
			for (long time : times) {
				Geometry oldGeometry = coverageLayer.getGeometry();
				try {
					Geometry geometry = getConfiguredGeometry(time);
					if (geometry == null) continue;
					GeometryType geometryType = geometry.getType();
					// Geometries with neither points nor polygons are skipped before the layer's
					// geometry is touched.
					if (!geometryType.hasPoints() && !geometryType.hasPolygons()) continue;

					coverageLayer.setGeometry(geometry);
					validatePixelToCellIndexMap(coverageLayer, imageCache);
					findAllLocations(coverageLayer, geoPoints, geometry, regionLocations, result);
				} finally {
					coverageLayer.setGeometry(oldGeometry);
				}
			}
		}
	}

	/**
	 * Polygon geometries need a map from screen pixels to cells before getCellIndexAtXY can
	 * answer. The map is painted into the cached image after its ARGB buffer is cleared, and
	 * contentsLost in finally marks the cached image as overwritten. The casts require an
	 * int-backed BufferedImage and throw ClassCastException otherwise.
	 */
	private static void validatePixelToCellIndexMap(CoverageLayer coverageLayer, ImageCache imageCache) {
		if (!coverageLayer.getGeometry().getType().hasPolygons()) return;

		imageCache.validate(coverageLayer.getWidth(), coverageLayer.getHeight(), null);
		try {
			BufferedImage image = (BufferedImage) imageCache.getImage();
			DataBufferInt databuffer = (DataBufferInt) image.getRaster().getDataBuffer();
			int[] argbData = databuffer.getData();
			IntArrayUtils.clear(argbData);
			coverageLayer.validatePixelToCellIndexMap(image, argbData);
		} finally {
			imageCache.contentsLost();
		}
	}

	/**
	 * Follows point to cell to cell label to region location; a point is skipped when any link is
	 * missing, so cellIndex -1 (outside the geometry), a null label or an unknown id all add
	 * nothing. The layer is queried with Y first and X second.
	 */
	private static void findAllLocations(CoverageLayer coverageLayer, GeoPoint[] geoPoints, Geometry geometry, RegionLocations regionLocations, Set<Location> result) {
		for (GeoPoint geoPoint : geoPoints) {
			int cellIndex = coverageLayer.getCellIndexAtXY(geoPoint.getY(), geoPoint.getX());
			if (cellIndex == -1) continue;

			String label = geometry.getLabel(cellIndex);
			if (label == null) continue;

			Location location = regionLocations.get(label);
			if (location == null) continue;

			result.add(location);
		}
	}

	/**
	 * Sets geometry, then the coverage for one time, then the hide area, and makes the layer
	 * visible even when the coverage was cleared. The data kind is chosen in a fixed order: a
	 * ready coverage series, value plus direction, u plus v, then value alone. useLastBeforeOrAt
	 * picks the last step at or before the time, otherwise only an exact step. Example: steps at
	 * 00:00 and 06:00, time 03:00: the first mode gives index 0, the second gives -1, which clears
	 * the coverage.
	 */
	public synchronized void updateCoverageLayer(CoverageLayer coverageLayer, long time, Box<Long, TaskRunDescriptor> selectedForecast, boolean useLastBeforeOrAt) {
		// update geometry
		Geometry geometry = getConfiguredGeometry(time);
		// A null geometry leaves whatever geometry the layer already had.
		if (geometry != null) coverageLayer.setGeometry(geometry);

		// update coverage
		CoverageArrays coverageArrays = getCoverageArrays(selectedForecast);
		// Reset first so that only the value-only branch can switch the local datum back on.
		coverageLayer.setLocalDatumVisible(false);
		if (coverageArrays == null) {
			coverageLayer.clearCoverage();
		} else if (coverageArrays.getCoverageTimeSeries() != null) {
			int index = useLastBeforeOrAt ? coverageArrays.getCoverageTimeSeries().lastIndexBeforeOrAtTime(time) : coverageArrays.getCoverageTimeSeries().indexOfTime(time);
			Coverage coverage = index == -1 ? null : coverageArrays.getCoverageTimeSeries().getCoverage(index);
			if (coverage == null) {
				coverageLayer.clearCoverage();
			} else {
				coverageLayer.setCoverage(coverage);
			}
		} else if (coverageArrays.getDirectionTimeSeries() != null) {
			// A direction series is only drawn together with a value series; any missing half
			// clears the layer.
			assert coverageArrays.getValueTimeSeries() != null;
			int valueIndex = useLastBeforeOrAt ? coverageArrays.getValueTimeSeries().lastIndexBeforeOrAtTime(time) : coverageArrays.getValueTimeSeries().indexOfTime(time);
			int directionIndex = useLastBeforeOrAt ? coverageArrays.getDirectionTimeSeries().lastIndexBeforeOrAtTime(time) : coverageArrays.getDirectionTimeSeries().indexOfTime(time);
			Coverage valueCoverage = valueIndex == -1 ? null : coverageArrays.getValueTimeSeries().getCoverage(valueIndex);
			Coverage directionCoverage = directionIndex == -1 ? null : coverageArrays.getDirectionTimeSeries().getCoverage(directionIndex);
			if (valueCoverage == null || directionCoverage == null) {
				coverageLayer.clearCoverage();
			} else {
				coverageLayer.setCoverageWithDirection(valueCoverage, directionCoverage);
			}
		} else if (coverageArrays.getUTimeSeries() != null) {
			assert coverageArrays.getVTimeSeries() != null;
			int uIndex = useLastBeforeOrAt ? coverageArrays.getUTimeSeries().lastIndexBeforeOrAtTime(time) : coverageArrays.getUTimeSeries().indexOfTime(time);
			int vIndex = useLastBeforeOrAt ? coverageArrays.getVTimeSeries().lastIndexBeforeOrAtTime(time) : coverageArrays.getVTimeSeries().indexOfTime(time);
			Coverage uCoverage = uIndex == -1 ? null : coverageArrays.getUTimeSeries().getCoverage(uIndex);
			Coverage vCoverage = vIndex == -1 ? null : coverageArrays.getVTimeSeries().getCoverage(vIndex);
			if (uCoverage == null || vCoverage == null) {
				coverageLayer.clearCoverage();
			} else {
				coverageLayer.setUVCoverage(uCoverage, vCoverage);
			}
		} else if (coverageArrays.getValueTimeSeries() != null) {
			int valueIndex = useLastBeforeOrAt ? coverageArrays.getValueTimeSeries().lastIndexBeforeOrAtTime(time) : coverageArrays.getValueTimeSeries().indexOfTime(time);
			Coverage valueCoverage = valueIndex == -1 ? null : coverageArrays.getValueTimeSeries().getCoverage(valueIndex);
			if (valueCoverage == null) {
				coverageLayer.clearCoverage();
			} else {
				coverageLayer.setCoverage(valueCoverage);
				// Quadtree velocity layers always show the local datum; other layers show it when
				// the group of the first value or u parameter has a datum.
				if (quadTreeSubGridVelocitiesLayerType) coverageLayer.setLocalDatumVisible(true);
				else coverageLayer.setLocalDatumVisible(getValueOrUTimeSeriesSets().get(0).getParameter().getGroup().hasDatum());
			}
		} else {
			coverageLayer.clearCoverage();
		}

		// update hideotherlayerArea
		Location gridLocation = getGridLocation(this, Period.ANY_TIME);
		coverageLayer.setHideOtherLayersArea(gridLocation == null ? null : gridLocation.getPolygon(time));

		coverageLayer.setVisible(true);
	}

	/**
	 * Null when there are no locations. Grids use the first location's grid, or its parent's, and
	 * longitudinal profiles use the first location's profile geometry.
	 * Otherwise the result is polygons in WGS 1984 when any location has one and circles are not
	 * forced, then lines when every location has one, else points.
	 */
	private Geometry getConfiguredGeometry(long time) {
		// Read before the empty check, so getValueOrUTimeSeriesSets must be non-null even when
		// there are no locations.
		TimeSeriesValueType baseValueType = getValueOrUTimeSeriesSets().getValueType();
		if (locations.isEmpty()) return null;

		if (baseValueType == TimeSeriesValueType.GRID) {
			Location location = locations.get(0);
			Geometry geometry = location.getGridGeometry(time);
			if (geometry != null) return geometry;
			// Location.NONE marks a missing parent; in that case the result is null.
			return location.getParentLocation() == Location.NONE ? null : location.getParentLocation().getGridGeometry(time);
		} else if (baseValueType == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
			Location location = locations.get(0);
            return location.getProfileGeometry(time);
		}

		// Example: three locations of which one lacks a polygon gives 1 != 3, so a polygon
		// geometry is returned unless circles are forced.
		if (locations.getPolygonlessLocations().length != locations.size() && !onlyCircles)
			return locations.getPolygonsGeometry(GeoDatum.WGS_1984, time);

		if (locations.isLineAvailableForEveryLocation()) return locations.getLinesGeometry(time);
		return locations.getPointsGeometry(time);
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

	public void setVisibleInSD(boolean visibleInSD) {
		this.visibleInSD = visibleInSD;
	}

	public void setCircleBorderSize(int circleBorderSize) {
		this.circleBorderSize = circleBorderSize;
	}

	public void setCircleBorderColor(Color circleBorderColor) {
		this.circleBorderColor = circleBorderColor;
	}

	/**
	 * Overrides the class-break based levels in getContourValues; pass null to fall back to class
	 * breaks.
	 */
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
	 * The three uv parameter setters reject null; Parameter.NONE is the value for no parameter.
	 */
	public void setUvAmplitudeParameter(Parameter uvAmplitudeParameter) {
		Arguments.require.notNull(uvAmplitudeParameter);
		this.uvAmplitudeParameter = uvAmplitudeParameter;
	}

	public void setUvFromDirectionParameter(Parameter uvFromDirectionParameter) {
		Arguments.require.notNull(uvFromDirectionParameter);
		this.uvFromDirectionParameter = uvFromDirectionParameter;
	}

	public void setUvToDirectionParameter(Parameter uvToDirectionParameter) {
		Arguments.require.notNull(uvToDirectionParameter);
		this.uvToDirectionParameter = uvToDirectionParameter;
	}

	/**
	 * Reads the value sets first and falls back to the u sets, matching how the constructor picks
	 * the locations.
	 */
	public TimeSeriesValueType getValueType() {
		if (valueTimeSeriesSets != null) return valueTimeSeriesSets.getValueType();
		else return uTimeSeriesSets.getValueType();
	}

	/**
	 * True for direction series, u/v series, or a quadtree velocity layer even when neither kind
	 * of set is present.
	 */
	public boolean containsDirection() {
		return directionTimeSeriesSets != null || uTimeSeriesSets != null || quadTreeSubGridVelocitiesLayerType;
	}

	public void setCircleSizeFunction(NumberAttributeFunction circleSizeFunction) {
		this.circleSizeFunction = circleSizeFunction;
	}

	@Override
	public TimeSeriesSets getTimeSeriesSets() {
		// Nulls are dropped first, so a u/v-only layer reports only its u and v sets.
		return new TimeSeriesSets(TimeSeriesSets.clasz.removeNull(new TimeSeriesSets[]{valueTimeSeriesSets, directionTimeSeriesSets, uTimeSeriesSets, vTimeSeriesSets}));
	}

	public static TimeSeriesSets getTimeSeriesSetsVisibleInSD(CoverageLayerTimeSeries[] coverageLayerTimeSeries) {
		// Layers not visible in the spatial display map to null in the array handed to the
		// TimeSeriesSets constructor.
		return new TimeSeriesSets(TimeSeriesSets.clasz.newArrayFromMapped(coverageLayerTimeSeries, s -> s.visibleInSD ? s.getTimeSeriesSets() : null));
	}

	public TimeSeriesSets getValueOrUTimeSeriesSets() {
		if (valueTimeSeriesSets != null) return valueTimeSeriesSets;
		else return uTimeSeriesSets;
	}

	/**
	 * Keeps input order; hidden layers leave a null slot that removeNull then drops.
	 */
	public static CoverageLayerTimeSeries[] remainCoverageLayerTimeSeriesVisibleInSD(CoverageLayerTimeSeries[] coverageLayerTimeSeries) {
		CoverageLayerTimeSeries[] result = new CoverageLayerTimeSeries[coverageLayerTimeSeries.length];
		for (int i = 0; i < coverageLayerTimeSeries.length; i++)
			if (coverageLayerTimeSeries[i].visibleInSD) result[i] = coverageLayerTimeSeries[i];
		return clasz.removeNull(result);
	}

	public static CoverageLayerTimeSeries[] remainCoverageLayerTimeSeriesVisibleInTSD(CoverageLayerTimeSeries[] coverageLayerTimeSeries) {
		CoverageLayerTimeSeries[] result = new CoverageLayerTimeSeries[coverageLayerTimeSeries.length];
		for (int i = 0; i < coverageLayerTimeSeries.length; i++)
			if (coverageLayerTimeSeries[i].visibleInTSD) result[i] = coverageLayerTimeSeries[i];
		return clasz.removeNull(result);
	}

	/**
	 * Uses the getCoverageArrays fallbacks per layer, so a forecast absent in one layer can still
	 * yield that layer's headers for the same time or the null entry.
	 */
	public static FewsTimeSeriesHeaders getTimeSeriesHeaders(CoverageLayerTimeSeries[] coverageLayerTimeSeries, Box<Long, TaskRunDescriptor> forecast) {
		FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(10);
		for (CoverageLayerTimeSeries series : coverageLayerTimeSeries) {
			CoverageArrays coverageArrays = series.getCoverageArrays(forecast);
			if (coverageArrays != null) result.add(coverageArrays.getTimeSeriesHeaders());
		}
		return result;
	}

	/**
	 * Scalar or sample layers contribute their own headers, filtered to locations in
	 * locationsToInclude or whose parent is in it. Other layers produce post-processing headers
	 * per multipoint: when a geometry is known, the multipoint's first point must lie within 0.01
	 * m of the closest geometry point. Layers with sigma water levels also get a sigma reference
	 * header before the value header, either when the height of the array's first multipoint is
	 * nonzero or when a vertical profile is requested.
	 */
	public static FewsTimeSeriesHeaders getTimeSeriesHeaders(CoverageLayerTimeSeries[] coverageLayerTimeSeries, GeoMultiPoint[] geoMultiPoints, Locations locationsToInclude, TimeSeriesPostProcessingType aggregation, Box<Long, TaskRunDescriptor> forecast, long time) {
		FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(10);
		for (CoverageLayerTimeSeries series : coverageLayerTimeSeries) {
			CoverageArrays coverageArrays = series.getCoverageArrays(forecast);
			if (coverageArrays == null) continue;

			if (series.getValueType().isScalarOrSample()) {
				result.add(coverageArrays.getTimeSeriesHeaders(), h -> (locationsToInclude.contains(h.getOriginalLocation()) || locationsToInclude.contains(h.getOriginalLocation().getParentLocation())));
				continue;
			}

			Geometry geometry = series.getConfiguredGeometry(time);
			for (GeoMultiPoint geoMultiPoint : geoMultiPoints) {
				if (geometry != null) {
					// Both points are built with height 0 so the distance test compares positions
					// only.
					GeoPoint xyz = geoMultiPoint.getGeoDatum().createXYZ(geoMultiPoint.getX(0), geoMultiPoint.getY(0), 0);
					int pointIndex = geometry.indexOfClosestPoint(xyz);
					if (pointIndex == -1) continue;
					GeoPoint closestPoint = geometry.getGeoDatum().createXYZ(geometry.getX(pointIndex), geometry.getY(pointIndex), 0);
					// Example: a closest point 0.005 m away passes, one 0.02 m away skips this
					// multipoint for this layer.
					if (GeoPointUtils.distanceMeters(closestPoint.getLatitude(), closestPoint.getLongitude(), xyz.getLatitude(), xyz.getLongitude()) > 0.01) continue;
				}

				// The height test reads the first multipoint of the array on every iteration, not
				// the current one.
				if (coverageArrays.uvWaterLevels != null && geoMultiPoints[0].getHeight(0) != 0) {
					CoveragePostProcessing uvPpr = CoveragePostProcessing.create(geoMultiPoint, FunctionUtils.NULL_BI_FUNCTION , TimeSeriesPostProcessingType.GRID_SIGMA_REFERENCE, Parameter.NONE, Parameter.NONE, Parameter.NONE);
					result.add(coverageArrays.uvWaterLevels.createForPostProcessingType(uvPpr));
					// Example: GRID_CELLS_AVERAGE becomes GRID_SIGMA_POINT at a nonzero height;
					// any other aggregation is passed on unchanged.
					TimeSeriesPostProcessingType type = aggregation == TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE ? TimeSeriesPostProcessingType.GRID_SIGMA_POINT : aggregation;
					CoveragePostProcessing ppr = CoveragePostProcessing.create(geoMultiPoint, FunctionUtils.NULL_BI_FUNCTION , type, series.uvAmplitudeParameter, series.uvToDirectionParameter, series.uvFromDirectionParameter);
					result.add(coverageArrays.getTimeSeriesHeaders().createForPostProcessingType(ppr));
				} else if (coverageArrays.uvWaterLevels != null && aggregation == TimeSeriesPostProcessingType.VERTICAL_PROFILE) {
					CoveragePostProcessing uvPpr = CoveragePostProcessing.create(geoMultiPoint, FunctionUtils.NULL_BI_FUNCTION ,  TimeSeriesPostProcessingType.GRID_SIGMA_REFERENCE, Parameter.NONE, Parameter.NONE, Parameter.NONE);
					result.add(coverageArrays.uvWaterLevels.createForPostProcessingType(uvPpr));
					CoveragePostProcessing ppr = CoveragePostProcessing.create(geoMultiPoint, FunctionUtils.NULL_BI_FUNCTION ,  TimeSeriesPostProcessingType.VERTICAL_PROFILE, series.uvAmplitudeParameter, series.uvToDirectionParameter, series.uvFromDirectionParameter);
					result.add(coverageArrays.getTimeSeriesHeaders().createForPostProcessingType(ppr));
				} else {
					CoveragePostProcessing ppr = CoveragePostProcessing.create(geoMultiPoint, FunctionUtils.NULL_BI_FUNCTION , aggregation, series.uvAmplitudeParameter, series.uvToDirectionParameter, series.uvFromDirectionParameter);
					result.add(coverageArrays.getTimeSeriesHeaders().createForPostProcessingType(ppr));
				}
			} // for geoMultiPoints
		} // for coverageLayerTimeSeries
		return result;
	}

	/**
	 * A layer is skipped when it has a geometry and the aggregation function finds nothing for the
	 * multipoint (returns null), or when it has no data for the forecast. A longitudinal 2D
	 * profile on a layer with sigma water levels also gets a longitudinal sigma reference header
	 * before the value header.
	 */
	public static FewsTimeSeriesHeaders getSingleMultiPointTimeSeriesHeaders(CoverageLayerTimeSeries[] coverageLayerTimeSeries, GeoMultiPoint geoMultiPoint, BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>> aggregation, TimeSeriesPostProcessingType ppr, Box<Long, TaskRunDescriptor> forecast, long time) {
		FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(10);
		for (CoverageLayerTimeSeries series : coverageLayerTimeSeries) {
			Geometry geometry = series.getConfiguredGeometry(time);
			if (geometry != null && aggregation.apply(geometry, geoMultiPoint) == null) continue;

			CoverageArrays coverageArrays = series.getCoverageArrays(forecast);
			if (coverageArrays == null) continue;

			if (coverageArrays.uvWaterLevels != null && ppr == TimeSeriesPostProcessingType.LONGITUDINAL_2D_PROFILE) {
				CoveragePostProcessing uvPpr = CoveragePostProcessing.create(geoMultiPoint, aggregation, TimeSeriesPostProcessingType.LONGITUDINAL_SIGMA_REFERENCE, Parameter.NONE, Parameter.NONE, Parameter.NONE);
				result.add(coverageArrays.uvWaterLevels.createForPostProcessingType(uvPpr));
			}
			CoveragePostProcessing coveragePostProcessing = CoveragePostProcessing.create(geoMultiPoint, aggregation, ppr, series.uvAmplitudeParameter, series.uvToDirectionParameter, series.uvFromDirectionParameter);
			result.add(coverageArrays.getTimeSeriesHeaders().createForPostProcessingType(coveragePostProcessing));
		}
		return result;
	}

	/**
	 * Gathers, for one forecast, the series that getCoverageArrays resolves per layer; layers with
	 * no match add nothing.
	 */
	public static TimeSeriesArrays getCoverageTimeSeriesArrays(CoverageLayerTimeSeries[] coverageLayerTimeSeries, Box<Long, TaskRunDescriptor> forecast) {
		TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(TimeSeriesHeader.class, coverageLayerTimeSeries.length);
		for (CoverageLayerTimeSeries coverageLayerTimeSeries_ : coverageLayerTimeSeries)
			getCoverageTimeSeriesArray(timeSeriesArrays, coverageLayerTimeSeries_.getCoverageArrays(forecast));
		return timeSeriesArrays;
	}

	/**
	 * Gathers the series of every loaded forecast of every layer, unlike the overload that
	 * resolves a single forecast.
	 */
	public static TimeSeriesArrays getCoverageTimeSeriesArrays(CoverageLayerTimeSeries[] coverageLayerTimeSeries) {
		TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(TimeSeriesHeader.class, coverageLayerTimeSeries.length);
		for (CoverageLayerTimeSeries timeSeries : coverageLayerTimeSeries)
			for (CoverageArrays coverageArrays : timeSeries.coverageArrays.values())
				getCoverageTimeSeriesArray(timeSeriesArrays, coverageArrays);
		return timeSeriesArrays;
	}

	/**
	 * Adds value, direction, u and v in that order, skipping the kinds that are absent.
	 */
	private static void getCoverageTimeSeriesArray(TimeSeriesArrays timeSeriesResults, CoverageArrays coverageArrays) {
		if (coverageArrays == null) return;
		if (coverageArrays.getValueTimeSeries() != null) timeSeriesResults.add(coverageArrays.getValueTimeSeries());
		if (coverageArrays.getDirectionTimeSeries() != null) timeSeriesResults.add(coverageArrays.getDirectionTimeSeries());
		if (coverageArrays.getUTimeSeries() != null) timeSeriesResults.add(coverageArrays.getUTimeSeries());
		if (coverageArrays.getVTimeSeries() != null) timeSeriesResults.add(coverageArrays.getVTimeSeries());
	}

	/**
	 * Checks the value sets and the u sets of each layer; direction and v sets are not consulted.
	 */
	public static boolean contains(CoverageLayerTimeSeries[] coverageLayerTimeSeries, TimeSeriesValueType valueType) {
		for (CoverageLayerTimeSeries series : coverageLayerTimeSeries) {
			if (series.valueTimeSeriesSets != null && series.valueTimeSeriesSets.getValueType() == valueType) return true;
			if (series.uTimeSeriesSets != null && series.uTimeSeriesSets.getValueType() == valueType) return true;
		}
		return false;
	}

	/**
	 * All headers are read in one view call, and each CoverageArrays consumes its part of the flat
	 * result from the running start index and returns the next one. This works because getHeaders
	 * walks the same maps in the same iteration order and the maps are not changed in between. The
	 * sigma water level range is negated when the parent has negative sigma layers: info min -2,
	 * max 5 gives (-5, 2). Instances receive their new maps only after everything loaded, so an
	 * exception leaves the old data in place.
	 */
	public static Period load(CoverageLayerTimeSeries[] coverageLayerTimeSeries, TimeSeriesView view,  ThresholdGroupList thresholdGroupList, IntSet flagsTypes, TimeStep stepDefinition, TimeSeriesAggregationUtils.AggregationType aggregationType, boolean temporalInterpolation, boolean temporalExtrapolation, boolean aggregationCalendarZone, boolean wholeTimestepsOnly) throws DataStoreException {
		Map<Box<Long, TaskRunDescriptor>, CoverageArrays>[] arrays = createEmptyCoverageArrays(view, coverageLayerTimeSeries);
		TimeSeriesArrays timeSeriesArrays = view.read(getHeaders(arrays));
		Period period = timeSeriesArrays.getPeriod();
		int start = 0;
		for (Map<Box<Long, TaskRunDescriptor>, CoverageArrays> arrays_ : arrays) {
			for (CoverageArrays arrays__ : arrays_.values()) {
				start = arrays__.load(timeSeriesArrays, start, aggregationType, stepDefinition, temporalInterpolation, temporalExtrapolation, thresholdGroupList, flagsTypes, aggregationCalendarZone, wholeTimestepsOnly);
				// sigma coverages
				if (arrays__.uvWaterLevels == null) {
					arrays__.uvWaterLevelRange = FloatRange.EMPTY;
				} else {
					TimeSeriesInfos infos = view.readInfos(arrays__.uvWaterLevels);
					// A single info is used as is; zero or several infos fall back to
					// TimeSeriesInfo.NONE.
					TimeSeriesInfo info = infos.size() == 1 ? infos.get(0) : TimeSeriesInfo.NONE;
					if (LocationUtils.containsNegativeSigma(arrays__.getValueOrUTimeSeriesHeaders().get(0).getLocation().getParentLocation().getChildLocations())) {
						arrays__.uvWaterLevelRange = new FloatRange(-info.getMaxValue(), -info.getMinValue());
					} else {
						arrays__.uvWaterLevelRange = new FloatRange(info.getMinValue(), info.getMaxValue());
					}
				}
			} // for arrays in coverageArrays
		} // for coverageArrays in coverageArrayss
		for (int i = 0; i < coverageLayerTimeSeries.length; i++)
			coverageLayerTimeSeries[i].coverageArrays = arrays[i];
		return period;
	}

	/**
	 * Same steps as load, except that pre-read arrays may be passed in; such arrays must be laid
	 * out in the order getHeaders produces for the maps built here, because CoverageArrays.load
	 * consumes them by position.
	 */
	public static Period loadTimeSeries(TimeSeriesArrays timeSeriesArrays, CoverageLayerTimeSeries[] coverageLayerTimeSeries, TimeSeriesView view, ThresholdGroupList thresholdGroupList, IntSet flagsTypes, TimeStep stepDefinition, TimeSeriesAggregationUtils.AggregationType aggregationType, boolean temporalInterpolation, boolean temporalExtrapolation, boolean aggregationCalendarZone, boolean wholeTimestepsOnly) throws DataStoreException {
		Map<Box<Long, TaskRunDescriptor>, CoverageArrays>[] arrays = createEmptyCoverageArrays(view, coverageLayerTimeSeries);
		if (timeSeriesArrays == null) timeSeriesArrays = view.read(getHeaders(arrays));
		Period period = timeSeriesArrays.getPeriod();
		int start = 0;
		for (Map<Box<Long, TaskRunDescriptor>, CoverageArrays> arrays_ : arrays) {
			for (CoverageArrays arrays__ : arrays_.values()) {
				start = arrays__.load(timeSeriesArrays, start, aggregationType, stepDefinition, temporalInterpolation, temporalExtrapolation, thresholdGroupList, flagsTypes, aggregationCalendarZone, wholeTimestepsOnly);
				// sigma coverages
				if (arrays__.uvWaterLevels == null) {
					arrays__.uvWaterLevelRange = FloatRange.EMPTY;
				} else {
					TimeSeriesInfos infos = view.readInfos(arrays__.uvWaterLevels);
					TimeSeriesInfo info = infos.size() == 1 ? infos.get(0) : TimeSeriesInfo.NONE;
					if (LocationUtils.containsNegativeSigma(arrays__.getValueOrUTimeSeriesHeaders().get(0).getLocation().getParentLocation().getChildLocations())) {
						arrays__.uvWaterLevelRange = new FloatRange(-info.getMaxValue(), -info.getMinValue());
					} else {
						arrays__.uvWaterLevelRange = new FloatRange(info.getMinValue(), info.getMaxValue());
					}
				}
			} // for arrays in coverageArrays
		} // for coverageArrays in coverageArrayss
		for (int i = 0; i < coverageLayerTimeSeries.length; i++)
			coverageLayerTimeSeries[i].coverageArrays = arrays[i];
		return period;
	}

	/**
	 * Replaces each layer's data with freshly built, unloaded entries; this still queries the
	 * view's forecast selection.
	 */
	public static void clear(TimeSeriesView view, CoverageLayerTimeSeries[] coverageLayerTimeSeries) throws DataStoreException {
		for (CoverageLayerTimeSeries cols : coverageLayerTimeSeries)
			cols.coverageArrays = cols.createEmptyCoverageArrays(view);
	}

	/**
	 * Copies entries from start inclusive to end exclusive; start 2 and end 5 copies entries 2, 3
	 * and 4.
	 */
	private static TimeSeriesArrays selectRange(TimeSeriesArrays timeSeries, int start, int end) {
		assert !timeSeries.isEmpty();

		TimeSeriesArrays arrays = new TimeSeriesArrays(timeSeries.getHeaderClass(), end - start + 1);
		for (int i = start; i < end; i++) arrays.add(timeSeries.get(i));
		return arrays;
	}

	/**
	 * One map per instance, in the same index order, so load can pair results with instances.
	 */
	@SuppressWarnings("unchecked")
	private static Map<Box<Long, TaskRunDescriptor>, CoverageArrays>[] createEmptyCoverageArrays(TimeSeriesView view, CoverageLayerTimeSeries[] coverageLayerTimeSeries) throws DataStoreException {
		Map<Box<Long, TaskRunDescriptor>, CoverageArrays>[] arrays = (Map<Box<Long, TaskRunDescriptor>, CoverageArrays>[]) new Map[coverageLayerTimeSeries.length];
		for (int i = 0; i < coverageLayerTimeSeries.length; i++)
			arrays[i] = coverageLayerTimeSeries[i].createEmptyCoverageArrays(view);
		return arrays;
	}

	/**
	 * Splits the data into one entry per selected forecast and builds each entry while the view
	 * selects only that forecast. The view's three selections are saved, cleared and restored in
	 * finally, so the caller's selection survives even when building throws. Branch order: fixed
	 * headers, external historical or event series, selected external forecast times, selected
	 * task runs of simulated series, selected forecast time zeros, and a single null-key entry
	 * otherwise.
	 */
	private Map<Box<Long, TaskRunDescriptor>, CoverageArrays> createEmptyCoverageArrays(TimeSeriesView view) throws DataStoreException {
		// The first value or u set decides the split for the whole layer.
		TimeSeriesType timeSeriesType = getValueOrUTimeSeriesSets().get(0).getTimeSeriesType();

		long[] originalSelectedExternalForecastTimes = view.getSelectedExternalForecastTimes();
		long[] originalSelectedForecastTimes = view.getSelectedForecastTimeZeros();
		TaskRunDescriptorSelection selectedTaskRuns = view.getSelectedTaskRuns();
		try {
			view.setSelectedExternalForecastTimes(null);
			view.setSelectedForecastTimeZeros(null);
			view.setTaskRunSelection(TaskRunDescriptorSelection.NONE);
			Map<Box<Long, TaskRunDescriptor>, CoverageArrays> tmpCoverageArrays = new HashMap<>();

			// The replacement map again stores its entry under the null key, so the next call
			// finds the fixed headers there too.
			if (fixedHeaders)
				tmpCoverageArrays.put(null, new CoverageArrays(this, coverageArrays.get(null).getValueTimeSeriesHeaders()));
			else if (timeSeriesType.isExternalHistoricalOrEvent())
				tmpCoverageArrays.put(null, new CoverageArrays(this, view));
			else if (originalSelectedExternalForecastTimes != null && timeSeriesType.hasExternalForecastTime()) {
				for (long externalForecastTime : originalSelectedExternalForecastTimes) {
					view.setSelectedExternalForecastTimes(new long[]{ externalForecastTime });
					// Example: selected external times t1 and t2 give two entries keyed (t1, null)
					// and (t2, null).
					tmpCoverageArrays.put(new Box<>(externalForecastTime, null), new CoverageArrays(this, view));
				}
			} else if (selectedTaskRuns != TaskRunDescriptorSelection.NONE && timeSeriesType.isSimulated()) {
				for (TaskRunDescriptor taskRunDescriptor : selectedTaskRuns) {
					view.setTaskRunSelection(TaskRunDescriptorSelection.asSelection(taskRunDescriptor));
					// Task-run entries are keyed by the run's time0 together with the run, so
					// getCoverageArrays can also match them by time alone.
					tmpCoverageArrays.put(new Box<>(taskRunDescriptor.getTime0(), taskRunDescriptor), new CoverageArrays(this, view));
				}
			} else if (originalSelectedForecastTimes != null && timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING) {
				for (long forecastTime : originalSelectedForecastTimes) {
					view.setSelectedForecastTimeZeros(new long[]{ forecastTime });
					tmpCoverageArrays.put(new Box<>(forecastTime, null), new CoverageArrays(this, view));
				}
			} else {
				tmpCoverageArrays.put(null, new CoverageArrays(this, view));
			}
			return tmpCoverageArrays;
		} finally {
			view.setSelectedExternalForecastTimes(originalSelectedExternalForecastTimes);
			view.setSelectedForecastTimeZeros(originalSelectedForecastTimes);
			view.setTaskRunSelection(selectedTaskRuns);
		}
	}

	@SafeVarargs
	public static FewsTimeSeriesHeaders getHeaders(Map<Box<Long, TaskRunDescriptor>, CoverageArrays>... coverageArrayss) {
		FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(coverageArrayss.length);
		for (Map<Box<Long, TaskRunDescriptor>, CoverageArrays> coverageArrays : coverageArrayss)
			for (CoverageArrays arrays : coverageArrays.values()) {
				if (arrays.getValueTimeSeriesHeaders() != null) headers.add(arrays.getValueTimeSeriesHeaders());
				if (arrays.getDirectionTimeSeriesHeaders() != null) headers.add(arrays.getDirectionTimeSeriesHeaders());
				if (arrays.getUTimeSeriesHeaders() != null) headers.add(arrays.getUTimeSeriesHeaders());
				if (arrays.getVTimeSeriesHeaders() != null) headers.add(arrays.getVTimeSeriesHeaders());
			}
		return headers;
	}

	/**
	 * Empty input gives null and a single coverage is returned as is; scalar series are merged
	 * into one coverage series. Its header is a copy of the first header with the time-series set
	 * retyped to GRID, geometry is taken per time from getConfiguredGeometry, and each scalar is
	 * placed by its original location id.
	 */
	private TimeSeriesArray toCoverageTimeSeriesArray(TimeSeriesArrays valueTimeSeries, boolean allowColors) {
		// convert scalar locations into multi point geometry
		if (valueTimeSeries.isEmpty()) return null;
		TimeSeriesArray.Type commonType = valueTimeSeries.getCommonType();
		assert commonType != null;
		assert commonType == TimeSeriesArray.Type.SCALAR || commonType == TimeSeriesArray.Type.COVERAGE;
		assert commonType == TimeSeriesArray.Type.SCALAR || valueTimeSeries.size() == 1;
		if (commonType == TimeSeriesArray.Type.COVERAGE) return valueTimeSeries.get(0);

		FewsTimeSeriesHeader header0 = (FewsTimeSeriesHeader) valueTimeSeries.get(0).getHeader();
		FewsTimeSeriesHeader coverageLocationsHeader0 = header0.createCopyNewTimeSeriesSetAndLocation(
			header0.getTimeSeriesSet().createForValueType(TimeSeriesValueType.GRID),
		  header0.getLocation(),
			header0.getOriginalLocation());

		return TimeSeriesUtils.toCoveragesFromScalars(valueTimeSeries, this::getConfiguredGeometry, (TimeSeriesHeader h) -> ((FewsTimeSeriesHeader) h).getOriginalLocation().getId(), coverageLocationsHeader0, allowColors);
	}

	public static boolean containsDirection(CoverageLayerTimeSeries[] coverageLayerTimeSeriess) {
		for (CoverageLayerTimeSeries timeSeries : coverageLayerTimeSeriess)
			if (timeSeries.containsDirection()) return true;
		return false;
	}

	public static boolean containsUV(CoverageLayerTimeSeries[] coverageLayerTimeSeries) {
		for (CoverageLayerTimeSeries timeSeries : coverageLayerTimeSeries)
			if (timeSeries.uTimeSeriesSets != null) return true;
		return false;
	}

	/**
	 * Copies the display and symbol settings only; sets, locations, fixedHeaders, loaded data and
	 * the contour caches stay those of this instance.
	 */
	private void copyPropertiesFrom(CoverageLayerTimeSeries coverageLayerTimeSeries) {
		circleSizeFunction = coverageLayerTimeSeries.circleSizeFunction;
		circleBorderSize = coverageLayerTimeSeries.circleBorderSize;
		visibleInTSD = coverageLayerTimeSeries.visibleInTSD;
		visibleInSD = coverageLayerTimeSeries.visibleInSD;
		circleBorderColor = coverageLayerTimeSeries.circleBorderColor;
		contourValues = coverageLayerTimeSeries.contourValues;
		arrowColor = coverageLayerTimeSeries.arrowColor;
		arrowSymbol = coverageLayerTimeSeries.arrowSymbol;
		uvAmplitudeParameter = coverageLayerTimeSeries.uvAmplitudeParameter;
		uvToDirectionParameter = coverageLayerTimeSeries.uvToDirectionParameter;
		uvFromDirectionParameter = coverageLayerTimeSeries.uvFromDirectionParameter;
		onlyContourLines = coverageLayerTimeSeries.onlyContourLines;
		onlyCircles = coverageLayerTimeSeries.onlyCircles;
		flipArrow = coverageLayerTimeSeries.flipArrow;
		multipleArrowsPerValue = coverageLayerTimeSeries.multipleArrowsPerValue;
		arrowOverlap = coverageLayerTimeSeries.arrowOverlap;
		arrowMinimumPixelDistanceBetweenTwoCellCenters = coverageLayerTimeSeries.arrowMinimumPixelDistanceBetweenTwoCellCenters;
		flagsType = coverageLayerTimeSeries.flagsType;
		quadTreeWaterLevelsLayerType = coverageLayerTimeSeries.quadTreeWaterLevelsLayerType;
		quadTreeSubGridVelocitiesLayerType = coverageLayerTimeSeries.quadTreeSubGridVelocitiesLayerType;
	}

	/**
	 * The always-valid constraint returns this very instance; otherwise the copy has each set
	 * narrowed by the predicate, the same display settings and no loaded data.
	 */
	public CoverageLayerTimeSeries filter(Constraint<Location> predicate) {
		if (predicate == Constraint.ALWAYS_VALID_CONSTRAINT) return this;
		TimeSeriesSets newValueTimeSeriesSets = valueTimeSeriesSets == null ? null : valueTimeSeriesSets.createSubSets(predicate);
		TimeSeriesSets newDirectionTimeSeriesSets = directionTimeSeriesSets == null ? null : directionTimeSeriesSets.createSubSets(predicate);
		TimeSeriesSets newUTimeSeriesSets = uTimeSeriesSets == null ? null : uTimeSeriesSets.createSubSets(predicate);
		TimeSeriesSets newVTimeSeriesSets = vTimeSeriesSets == null ? null : vTimeSeriesSets.createSubSets(predicate);
		TimeSeriesSets newSigmaScaleReferenceTimeSeriesSets = sigmaScaleReferenceTimeSeriesSets == null ? null : sigmaScaleReferenceTimeSeriesSets.createSubSets(predicate);
		CoverageLayerTimeSeries result = new CoverageLayerTimeSeries(newValueTimeSeriesSets, newDirectionTimeSeriesSets, newUTimeSeriesSets, newVTimeSeriesSets, newSigmaScaleReferenceTimeSeriesSets);
		result.copyPropertiesFrom(this);
		return result;
	}

	/**
	 * Layers whose value or u sets become empty are dropped and the array is trimmed: three layers
	 * with one emptied yields an array of two.
	 */
	public static CoverageLayerTimeSeries[] filter(CoverageLayerTimeSeries[] coverageLayerTimeSeries, Constraint<Location> constraint) {
		if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return coverageLayerTimeSeries;
		CoverageLayerTimeSeries[] result = new CoverageLayerTimeSeries[coverageLayerTimeSeries.length];
		int resultIndex = 0;
		for (CoverageLayerTimeSeries series : coverageLayerTimeSeries) {
			CoverageLayerTimeSeries filteredSeries = series.filter(constraint);
			if (!filteredSeries.getValueOrUTimeSeriesSets().isEmpty()) result[resultIndex++] = filteredSeries;
		}
		return clasz.resizeArray(result, resultIndex);
	}

	/**
	 * Contour-only layers and layers without data for the forecast are skipped; NaN signals that
	 * none contributed a maximum above negative infinity.
	 */
	public static float getMaxValue(CoverageLayerTimeSeries[] coverageLayerTimeSeries, long time, Box<Long, TaskRunDescriptor> selectedForecast, boolean exact) {
		float max = Float.NEGATIVE_INFINITY;
		for (CoverageLayerTimeSeries timeSeries : coverageLayerTimeSeries) {
			if (timeSeries.onlyContourLines) continue;

			CoverageArrays arrays = timeSeries.getCoverageArrays(selectedForecast);
			if (arrays == null) continue;

			float timeSeriesMax = arrays.getMaxValue(time, exact);
			if (timeSeriesMax > max) max = timeSeriesMax;
		}
		return (max == Float.NEGATIVE_INFINITY) ? Float.NaN : max;
	}

	/**
	 * Returns true for an empty array.
	 */
	public static boolean containsOnlyContourLines(CoverageLayerTimeSeries[] coverageLayerTimeSeries) {
		for (CoverageLayerTimeSeries timeSeries : coverageLayerTimeSeries)
			if (!timeSeries.onlyContourLines) return false;
		return true;
	}

 	/**
 	 * Joins the lower and upper bounds of every layer's range; FloatRange.EMPTY when no layer
 	 * supplied an upper bound above negative infinity.
 	 */
 	public static FloatRange getValueRange(CoverageLayerTimeSeries[] coverageLayerTimeSeries, Box<Long, TaskRunDescriptor> forecast) {
		float min = Float.POSITIVE_INFINITY;
		float max = Float.NEGATIVE_INFINITY;
	   for (CoverageLayerTimeSeries timeSeries : coverageLayerTimeSeries) {
		   CoverageArrays arrays = timeSeries.getCoverageArrays(forecast);
		   if (arrays == null) continue;

		   FloatRange valueRange = arrays.getValueRange();
		   if (valueRange.getLowerValue() < min) min = valueRange.getLowerValue();
		   if (valueRange.getUpperValue() > max) max = valueRange.getUpperValue();
		}
		return (max == Float.NEGATIVE_INFINITY) ? FloatRange.EMPTY : new FloatRange(min, max);
   }

	/**
	 * Clears the layer, then picks class breaks in this order: none for contour-only, then
	 * quality, modifier or threshold breaks by flagsType, then direction breaks for layers with
	 * direction, else the general breaks. classBreaks must be non-null whenever the direction
	 * breaks are not used for symbol sizes. Flow arrows on polygon geometry get the head-only mask
	 * and a curved tail.
	 */
	public void initCoverageLayer(CoverageLayer coverageLayer, ClassBreaks classBreaks, ClassBreaks directionClassBreaks, ClassBreaks qualityClassBreaks, ClassBreaks modifierClassBreaks, ClassBreaks thresholdClassBreaks) {
		coverageLayer.clear();

		if (onlyContourLines) coverageLayer.setClassBreaks(null);
		else if (flagsType == FlagsType.QUALITY) coverageLayer.setClassBreaks(qualityClassBreaks);
		else if (flagsType == FlagsType.MODIFIER) coverageLayer.setClassBreaks(modifierClassBreaks);
		else if (flagsType == FlagsType.THRESHOLDS) coverageLayer.setClassBreaks(thresholdClassBreaks);
		else if (directionClassBreaks != null && containsDirection()) coverageLayer.setClassBreaks(directionClassBreaks);
		else coverageLayer.setClassBreaks(classBreaks);

		int[] symbolSizes = !containsDirection() || directionClassBreaks == null ? classBreaks.getSymbolSizes() : directionClassBreaks.getSymbolSizes();
		boolean arrowFlow = arrowSymbol == GridPlotArrowSymbolEnumStringType.FLOW;
		boolean arrowPolygon = arrowFlow && hasPolygons();
		coverageLayer.setArrowBitmapMaskFactory(getArrowBitmapMaskFactory(symbolSizes, arrowFlow, arrowPolygon));
		coverageLayer.setCurvedArrowTail(arrowPolygon);

		coverageLayer.setCircleBorderSize(circleBorderSize);
		coverageLayer.setCircleBorderColor(circleBorderColor);
		coverageLayer.setArrowColor(arrowColor);
		coverageLayer.setFlipArrow(flipArrow);
		coverageLayer.setArrowOverlap(arrowOverlap);
		coverageLayer.setMultipleArrowsPerValue(multipleArrowsPerValue);
		coverageLayer.setArrowMinimumPixelDistanceBetweenTwoCellCenters(arrowMinimumPixelDistanceBetweenTwoCellCenters);

		if (circleSizeFunction != null) {
			int[] circleSizes = new int[locations.size()];
			for (int i = 0; i < circleSizes.length; i++) {
				Location location = locations.get(i);
				// Sizes are evaluated at Long.MAX_VALUE and clamped to 1..50: 0.2 rounds up to 1,
				// 72.3 rounds up to 73 and is cut to 50.
				int circleSize = MathUtils.ceil(circleSizeFunction.getNumber(location, Long.MAX_VALUE));
				if (circleSize < 1) circleSize = 1;
				if (circleSize > 50) circleSize = 50;
				circleSizes[i] = circleSize;
			}
			coverageLayer.setCircleSizes(circleSizes);
		}
		coverageLayer.setQuadTreeWaterLevelsLayerType(quadTreeWaterLevelsLayerType);
		coverageLayer.setQuadTreeSubGridVelocitiesLayerType(quadTreeSubGridVelocitiesLayerType);
	}

	/**
	 * A missing geometry counts as polygons, so it returns true.
	 */
	public boolean hasPolygons() {
		Geometry geometry = getConfiguredGeometry(Long.MAX_VALUE);
		return geometry == null || geometry.getType().hasPolygons();
	}

	/**
	 * Null sizes give no factory; flow arrows get a head-only mask over polygons and a full flow
	 * mask otherwise; any other symbol gets the wind arrow mask.
	 */
	public static ArrowBitmapMaskFactory getArrowBitmapMaskFactory(int[] symbolSizes, boolean isFlow, boolean hasPolygons) {
		return symbolSizes == null ? null :
			isFlow ?
				 hasPolygons ? ArrowBitmapMaskFactory.createFlowArrowHeadBitmapMaskFactory(symbolSizes) :
					 ArrowBitmapMaskFactory.createFlowArrowBitmapMaskFactory(symbolSizes):
				ArrowBitmapMaskFactory.createWindArrowBitmapMaskFactory(symbolSizes);
	}

	/**
	 * Layers that are not scalar or sample always get FlagsType.NONE, whatever is requested.
	 */
	public static void setFlagsType(CoverageLayerTimeSeries[] coverageLayerTimeSeries, FlagsType flagsType) {
		for (CoverageLayerTimeSeries columnTimeSeries : coverageLayerTimeSeries)
			columnTimeSeries.flagsType = columnTimeSeries.getValueType().isScalarOrSample() ? flagsType : FlagsType.NONE;
	}

	public static boolean containsContourLayers(CoverageLayerTimeSeries[] coverageLayerTimeSeries) {
		for (CoverageLayerTimeSeries timeSeries : coverageLayerTimeSeries)
			if (timeSeries.onlyContourLines) return true;
		return false;
	}

	/**
	 * Pairs instances and layers by index, so coverageLayers must be at least as long as
	 * columnSeries.
	 */
	public static void initCoverageLayers(CoverageLayerTimeSeries[] columnSeries, CoverageLayer[] coverageLayers, ClassBreaks classBreaks, ClassBreaks directionClassBreaks, ClassBreaks qualityClassBreaks, ClassBreaks modifierClassBreaks, ClassBreaks thresholdClassBreaks) {
		for (int i = 0; i < columnSeries.length; i++)
			columnSeries[i].initCoverageLayer(coverageLayers[i], classBreaks, directionClassBreaks, qualityClassBreaks, modifierClassBreaks, thresholdClassBreaks);
	}

	/**
	 * Returns the grid location of the first layer that has one, or null.
	 */
	public static Location getFirstGridLocation(CoverageLayerTimeSeries[] coverageLayerTimeSeries, Period period) {
		for (CoverageLayerTimeSeries columnSeries : coverageLayerTimeSeries) {
			Location first = getGridLocation(columnSeries, period);
			if (first != null) return first;
		}
		return null;
	}

	/**
	 * Only a first set of value type GRID counts; its first original location within the period is
	 * returned, and null stands for no sets, no grid or no locations.
	 */
	private static Location getGridLocation(CoverageLayerTimeSeries coverageLayerTimeSeries, Period period) {
		TimeSeriesSets sets = coverageLayerTimeSeries.getValueOrUTimeSeriesSets();
		if (sets == null) return null;

		if (sets.isEmpty()) return null;
		TimeSeriesSet set = sets.get(0);
		if (set.getValueType() != TimeSeriesValueType.GRID) return null;

		assert set.getLocationRelation() == LocationRelation.NONE;
		Locations locations = set.getOriginalLocations(period);
		if (locations.isEmpty()) return null;
		return locations.get(0);
	}

	/**
	 * When any layer's first set is a forecast, only forecast layers are kept: [obs, fc1, fc2]
	 * becomes [fc1, fc2], while [obs1, obs2] is returned unchanged. Null or empty input is
	 * returned as is.
	 */
	public static CoverageLayerTimeSeries[] remainForecastLayers(CoverageLayerTimeSeries[] coverageLayerTimeSeries) {
		if (coverageLayerTimeSeries == null || coverageLayerTimeSeries.length == 0) return coverageLayerTimeSeries;
		boolean containsForecastTimeSeriesSet = false;
		for (CoverageLayerTimeSeries series : coverageLayerTimeSeries) {
			if (series.getValueOrUTimeSeriesSets().get(0).getTimeSeriesType().isForecast()) {
				containsForecastTimeSeriesSet = true;
				break;
			}
		}
		if (!containsForecastTimeSeriesSet) return coverageLayerTimeSeries;
		return clasz.newArrayFromWhere(coverageLayerTimeSeries, s -> s.getValueOrUTimeSeriesSets().get(0).getTimeSeriesType().isForecast());
	}

	/**
	 * Checks value, direction, u and v sets; the sigma reference sets are not consulted.
	 */
	public boolean containsAnyChildLocation() {
		return valueTimeSeriesSets != null && LocationUtils.containsAnyChildLocation(valueTimeSeriesSets.getOriginalLocations(Period.ANY_TIME)) ||
		       directionTimeSeriesSets != null && LocationUtils.containsAnyChildLocation(directionTimeSeriesSets.getOriginalLocations(Period.ANY_TIME)) ||
		       uTimeSeriesSets != null && LocationUtils.containsAnyChildLocation(uTimeSeriesSets.getOriginalLocations(Period.ANY_TIME)) ||
		       vTimeSeriesSets != null && LocationUtils.containsAnyChildLocation(vTimeSeriesSets.getOriginalLocations(Period.ANY_TIME));
	}

	public static boolean containsAnyChildLocation(CoverageLayerTimeSeries[] coverageLayerTimeSeries) {
		for (CoverageLayerTimeSeries series : coverageLayerTimeSeries)
			if (series.containsAnyChildLocation()) return true;
		return false;
	}

	/**
	 * Orders by forecast time, then a null task run before any run, then by ascending dispatch
	 * time, then by TaskRunDescriptor.newToOldComparator. Example: (100, null) < (100, run
	 * dispatched at 50) < (200, null). Boxes that compare 0 count as one element in a TreeSet.
	 */
	private static final Comparator<Box<Long, TaskRunDescriptor>> FORECAST_COMPARATOR = (o1, o2) -> {
		long externalForecastTime1 = o1.getObject0();
		long externalForecastTime2 = o2.getObject0();
		if (externalForecastTime1 < externalForecastTime2) return -1;
		if (externalForecastTime1 > externalForecastTime2) return 1;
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
	 * Returns each layer's non-null forecast keys, deduplicated and sorted by FORECAST_COMPARATOR.
	 */
	public static Box<Long, TaskRunDescriptor>[] getForecasts(CoverageLayerTimeSeries[] coverageLayerTimeSeries) {
		Set<Box<Long, TaskRunDescriptor>> forecasts = new TreeSet<>(FORECAST_COMPARATOR);
		for (int i = 0, n = coverageLayerTimeSeries.length; i < n; i++) {
			Set<Box<Long, TaskRunDescriptor>> timeSeriesForecasts = coverageLayerTimeSeries[i].coverageArrays.keySet();
			for (Box<Long, TaskRunDescriptor> forecast : timeSeriesForecasts) {
				if (forecast == null) continue;
				forecasts.add(forecast);
			}
		}
		return Box.clasz.newArrayFrom(forecasts);
	}

	/**
	 * Takes the earliest start and latest end of the non-empty value series; with none,
	 * Period.create receives Long.MAX_VALUE and Long.MIN_VALUE.
	 */
	public static Period getPeriod(CoverageLayerTimeSeries[] coverageLayerTimeSeries) {
		long startTime = Long.MAX_VALUE;
		long endTime = Long.MIN_VALUE;
		for (int i = 0, n = coverageLayerTimeSeries.length; i < n; i++)
			for (CoverageArrays arrays : coverageLayerTimeSeries[i].coverageArrays.values()) {
				TimeSeriesArray array = arrays.getValueTimeSeries();
				if (array == null || array.isEmpty()) continue;
				if (array.getStartTime() < startTime) startTime = array.getStartTime();
				if (array.getEndTime() > endTime) endTime = array.getEndTime();
			}
		return Period.create(startTime, endTime);
	}

	/**
	 * Replaces each loaded value series with its temporal aggregation; direction, u and v series
	 * are left as they are. Entries without a value series or whose first header is scalar are
	 * skipped. One qualifier is derived per distinct forecast box through the shared forecastBoxes
	 * list.
	 */
	public static void aggregateCoverages(CoverageLayerTimeSeries[] coverageLayerTimeSeries, TimeSeriesView view, TimeStep timeStep, TimeSeriesAggregationUtils.AggregationType aggregationType, boolean ignoreFailures, boolean aggregateInUtc) throws DataStoreException {
		UniqueList<Box<Long, TaskRunDescriptor>> forecastBoxes = new UniqueList<>();
		for (CoverageLayerTimeSeries series : coverageLayerTimeSeries) {
			for (CoverageArrays coverages : series.coverageArrays.values()) {
				TimeSeriesArray coverageTimeSeries = coverages.getValueTimeSeries();
				if (coverageTimeSeries == null) continue;
				FewsTimeSeriesHeaders headers = coverages.getValueOrUTimeSeriesHeaders();
				if (headers == null || headers.isEmpty() || headers.get(0).getTimeSeriesSet().getValueType() == TimeSeriesValueType.SCALAR) continue;
				RegionQualifiers qualifiers = view.getRegionConfig().getQualifiers();
				Qualifier forecastQualifier = getForecastQualifier((FewsTimeSeriesHeader) coverageTimeSeries.getHeader(), qualifiers, forecastBoxes);
				// Uses the layer's first value set, so layers reaching this call need non-null
				// value sets.
				TimeSeriesArray aggregation = AggregationUtils.aggregate(view, timeStep, aggregationType, ignoreFailures, aggregateInUtc, coverageTimeSeries, series.valueTimeSeriesSets.get(0), forecastQualifier);
				coverages.valueTimeSeries = aggregation;
			}
		}
	}

	/**
	 * Only layers with sigma reference sets are interpolated, and all four series of each entry
	 * are replaced by the interpolated result at currentSigmaLevel.
	 */
	public static void applySigmaLayerInterpolations(CoverageLayerTimeSeries[] coverageLayerTimeSeries, TimeSeriesView view, float currentSigmaLevel) {
		for (CoverageLayerTimeSeries series : coverageLayerTimeSeries) {
			if (series.sigmaScaleReferenceTimeSeriesSets == null) continue; // no sigmalayer interpolation
			for (CoverageArrays coverages : series.coverageArrays.values()) {
				coverages.valueTimeSeries = applySigmaLayerInterpolation(view, currentSigmaLevel, coverages.getValueTimeSeries(), coverages.getValueTimeSeriesHeaders(), coverages.uvWaterLevels);
				coverages.directionTimeSeries = applySigmaLayerInterpolation(view, currentSigmaLevel, coverages.getDirectionTimeSeries(), coverages.getDirectionTimeSeriesHeaders(), coverages.uvWaterLevels);
				coverages.uTimeSeries = applySigmaLayerInterpolation(view, currentSigmaLevel, coverages.getUTimeSeries(), coverages.getUTimeSeriesHeaders(), coverages.uvWaterLevels);
				coverages.vTimeSeries = applySigmaLayerInterpolation(view, currentSigmaLevel, coverages.getVTimeSeries(), coverages.getVTimeSeriesHeaders(), coverages.uvWaterLevels);
			}
		}
	}

	/**
	 * Returns null for a missing series or headers, or headers of scalar type; the caller stores
	 * that result, so such a series becomes null. uvWaterLevels must be non-null and non-empty
	 * when interpolation runs.
	 */
	private static TimeSeriesArray applySigmaLayerInterpolation(TimeSeriesView view, float currentSigmaLevel, TimeSeriesArray coverageTimeSeries, FewsTimeSeriesHeaders valueTimeSeriesHeaders, FewsTimeSeriesHeaders uvWaterLevels) {
		if (coverageTimeSeries == null) return null;
		if (valueTimeSeriesHeaders == null) return null;
		if (valueTimeSeriesHeaders.isEmpty()) return null;
		if (valueTimeSeriesHeaders.get(0).getTimeSeriesSet().getValueType() == TimeSeriesValueType.SCALAR) return null;
		return GridDisplaySigmaLayerInterpolationUtils.interpolateSigmaLayers(coverageTimeSeries, uvWaterLevels.get(0), currentSigmaLevel, view);
	}

	/**
	 * Joins the sigma water level ranges of every loaded entry, starting from FloatRange.EMPTY.
	 */
	public static FloatRange getLayerReferenceRange(CoverageLayerTimeSeries[] coverageLayerTimeSeries) {
		FloatRange range = FloatRange.EMPTY;
		for (CoverageLayerTimeSeries series : coverageLayerTimeSeries)
			for (CoverageArrays arrays : series.coverageArrays.values())
				range = range.join(arrays.getUvWaterLevelRange());
		return range;
	}

	/**
	 * Returns the parameter of the first sigma reference set of the first layer that has such
	 * sets, else Parameter.NONE.
	 */
	public static Parameter getLayerReferenceParameter(CoverageLayerTimeSeries[] coverageLayerTimeSeries) {
		FloatRange range = FloatRange.EMPTY;
		for (CoverageLayerTimeSeries series : coverageLayerTimeSeries)
			if (series.sigmaScaleReferenceTimeSeriesSets != null) return series.sigmaScaleReferenceTimeSeriesSets.get(0).getParameter();
		return Parameter.NONE;
	}

	/**
	 * Passes every series of every loaded entry, including null ones, to the helper with the new
	 * sigma level.
	 */
	public static void updateLayerSigmaScaleReference(CoverageLayerTimeSeries[] coverageLayerTimeSeries, float currentSigmaLevel) {
		for (CoverageLayerTimeSeries series : coverageLayerTimeSeries) {
			for (CoverageArrays coverageArrays : series.coverageArrays.values()) {
				GridDisplaySigmaLayerInterpolationUtils.updateLayerSigmaScaleReference(coverageArrays.getValueTimeSeries(), currentSigmaLevel);
				GridDisplaySigmaLayerInterpolationUtils.updateLayerSigmaScaleReference(coverageArrays.getDirectionTimeSeries(), currentSigmaLevel);
				GridDisplaySigmaLayerInterpolationUtils.updateLayerSigmaScaleReference(coverageArrays.getUTimeSeries(), currentSigmaLevel);
				GridDisplaySigmaLayerInterpolationUtils.updateLayerSigmaScaleReference(coverageArrays.getVTimeSeries(), currentSigmaLevel);
			}
		}
	}

}
