/*
 * Holds the time series sets behind one coverage layer of a grid display and turns what is read
 * for them into coverages that a CoverageLayer draws. A layer shows plain values, values with
 * directions, u/v components or red/green/blue channels, optionally with a z or sigma layer
 * reference. The static load methods first build, per layer, a map of CoverageArrays entries that
 * hold only headers (one per forecast time, task run or ensemble member), read all headers in one
 * call, then slice the result back into the entries in the same order. updateCoverageLayer and
 * initCoverageLayer push the entry picked by a (forecast time, task run, ensemble member) key into
 * a CoverageLayer. The getTimeSeriesHeaders methods turn clicked or sketched points into
 * post-processing headers for those same entries.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.Color;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;
import nl.ixvodex.util.function.BiFunction;

import nl.ixvodex.fews.castor.types.GridPlotArrowSymbolEnumStringType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.TaskRunDifferencePostProcessor;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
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
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.FunctionUtils;
import nl.ixvodex.util.ImageCache;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils.AggregationType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

public class CoverageLayerTimeSeries implements TimeSeriesSetsProvider {
	/**
	 * Typed array helper used by the static methods below to create, filter, compact and resize
	 * CoverageLayerTimeSeries arrays and to map values to string arrays.
	 */
	public static final Clasz<CoverageLayerTimeSeries> clasz = Clasz.get(CoverageLayerTimeSeries.class);

	/**
	 * Plain value sets; together with directionTimeSeriesSets they make a value-plus-direction
	 * layer. Wherever the layer's main sets are needed, value, u and red sets are tried in that
	 * order.
	 */
	private final TimeSeriesSets valueTimeSeriesSets;
	private final TimeSeriesSets directionTimeSeriesSets;
	/**
	 * u and v component sets; updateCoverageLayer draws them as a vector field and the magnitude
	 * methods of CoverageArrays combine them with Math.hypot.
	 */
	private final TimeSeriesSets uTimeSeriesSets;
	private final TimeSeriesSets vTimeSeriesSets;
	/**
	 * Red, green and blue channel sets; updateCoverageLayer draws them only when all three
	 * coverages exist at the requested time.
	 */
	private final TimeSeriesSets redTimeSeriesSets;
	private final TimeSeriesSets greenTimeSeriesSets;
	private final TimeSeriesSets blueTimeSeriesSets;
	/**
	 * Sets giving the sigma scale reference. When present, clicked points and profiles add a sigma
	 * reference header, and loading derives the entry's layerReferenceRange from the value range
	 * of these series.
	 */
	private final TimeSeriesSets sigmaScaleReferenceTimeSeriesSets;	
	private final ConfigFile configFile;
	/**
	 * Distinct original locations of the main sets over all time, computed once in the
	 * constructor. Their order is the cell index used by getScalarOrSampleFlagForLocation and by
	 * the circle sizes in initCoverageLayer.
	 */
	private final Locations locations;
	/**
	 * Parameter of the z layers, or Parameter.NONE. When set, headers are moved to the child
	 * location closest to a requested z and loading records the z range of the children.
	 */
	private final Parameter zParameter;
	/**
	 * True only after the header-based constructor; createEmptyCoverageArrays then reuses the
	 * headers of the null-key entry instead of creating new ones from the view.
	 */
	private boolean fixedHeaders = false;
	/**
	 * Loaded entries keyed by (forecast time, task run, ensemble member); the null key holds the
	 * single entry used when there is no forecast selection. loadTimeSeries and clear replace the
	 * whole map rather than editing it, and the field is volatile so other threads see the new
	 * map.
	 */
	private volatile Map<TripleBox<Long, TaskRunDescriptor, EnsembleMember>, CoverageArrays> coverageArrays = new HashMap<>();
	/**
	 * Optional function giving each location a circle size; initCoverageLayer evaluates it at
	 * Long.MAX_VALUE and clamps the result to 1..50.
	 */
	private NumberAttributeFunction circleSizeFunction = null;
	private int circleBorderSize = 0;
	private boolean visibleInTSD = true;
	private boolean visibleInSD = true;
	private Color circleBorderColor = PredefinedColor.GRID_DISPLAY_DEFAULT_CIRCLE_BORDER.getColor();
	/**
	 * Configured contour levels; when set they take priority over any class breaks in
	 * getContourValues.
	 */
	private float[] contourValues = null;
	/**
	 * Contour levels last applied by updateContours, kept with their labels so labels are only
	 * rebuilt when the levels change by content.
	 */
	private float[] currentContourValues = null;
	private String[] currentContourLabels = null;
	private Color arrowColor = null;
	private byte redGreenBlueAlpha = -1;
	private int redGreenBlueVisibilityThreshold = 0;
	private GridPlotArrowSymbolEnumStringType arrowSymbol = null;
	/**
	 * Contour-only layers have their class breaks removed and are skipped by getMaxValue when
	 * ignoreRgd is set.
	 */
	private boolean onlyContourLines = false;
	/**
	 * Forces point geometry in getConfiguredGeometry even when locations have polygons.
	 */
	private boolean onlyCircles = false;
	private boolean flipArrow = true;
	private boolean multipleArrowsPerValue = true;
	private boolean arrowOverlap = false;
	private boolean showArrowsOnLines = false;
	/**
	 * Parameters passed into every CoveragePostProcessing created for clicked or sketched points;
	 * the setters reject null, so Parameter.NONE marks unset.
	 */
	private Parameter uvAmplitudeParameter = Parameter.NONE;
	private Parameter uvFromDirectionParameter = Parameter.NONE;
	private Parameter uvToDirectionParameter = Parameter.NONE;
	private int arrowMinimumPixelDistanceBetweenTwoCellCenters = 0;
	/**
	 * Which flag kind setArrays turns into flagsCoverageArray and initCoverageLayer colours;
	 * setFlagsType keeps it NONE for layers that are not scalar or sample.
	 */
	private FlagsType flagsType = FlagsType.NONE;
	/**
	 * Set only by the quadtree factory methods and passed to the layer in initCoverageLayer; the
	 * velocities flag also makes containsDirection true and always shows the local datum.
	 */
	private boolean quadTreeWaterLevelsLayerType = false;
	private boolean quadTreeSubGridVelocitiesLayerType = false;

	public TimeSeriesSets getuTimeSeriesSets() {
		return uTimeSeriesSets;
	}

	public TimeSeriesSets getvTimeSeriesSets() {
		return vTimeSeriesSets;
	}

	/**
	 * Value-only layer marked as a quadtree water levels layer; all other sets are null and there
	 * is no z parameter.
	 */
	public static CoverageLayerTimeSeries createForQuadtreeWaterLevelsLayer(TimeSeriesSets timeSeriesSets,ConfigFile configFile){	
		CoverageLayerTimeSeries c =new CoverageLayerTimeSeries(timeSeriesSets,null,null,null,null,null,null,null,Parameter.NONE,configFile);
		c.quadTreeWaterLevelsLayerType = true;
		return c;
	}

	/**
	 * Value-only layer marked as a quadtree subgrid velocities layer; containsDirection reports
	 * true for it, so direction class breaks and symbol sizes are chosen though no direction sets
	 * exist.
	 */
	public static CoverageLayerTimeSeries createForQuadtreeSubgridVelocitiesLayer(TimeSeriesSets timeSeriesSets,ConfigFile configFile){
		CoverageLayerTimeSeries c =new CoverageLayerTimeSeries(timeSeriesSets,null,null,null,null,null,null,null,Parameter.NONE,configFile);
		c.quadTreeSubGridVelocitiesLayerType = true;
		return c;
	}

	/**
	 * Every set may be null except that at least one of the value, u and red sets must be given,
	 * because locations are taken from the first non-null of them. No entries exist until a load
	 * or clear builds the map.
	 */
	public CoverageLayerTimeSeries (TimeSeriesSets valueTimeSeriesSets, TimeSeriesSets directionTimeSeriesSets,
	                         TimeSeriesSets uTimeSeriesSets, TimeSeriesSets vTimeSeriesSets, TimeSeriesSets redTimeSeriesSets,
	                         TimeSeriesSets greenTimeSeriesSets, TimeSeriesSets blueTimeSeriesSets,
	                         TimeSeriesSets sigmaScaleReferenceTimeSeriesSets, Parameter zParameter, ConfigFile configFile) {
		this.valueTimeSeriesSets = valueTimeSeriesSets;
		this.directionTimeSeriesSets = directionTimeSeriesSets;
		this.uTimeSeriesSets = uTimeSeriesSets;
		this.vTimeSeriesSets = vTimeSeriesSets;
		this.redTimeSeriesSets = redTimeSeriesSets;
		this.greenTimeSeriesSets = greenTimeSeriesSets;
		this.blueTimeSeriesSets = blueTimeSeriesSets;
		this.sigmaScaleReferenceTimeSeriesSets = sigmaScaleReferenceTimeSeriesSets;
		this.configFile = configFile;
		// Duplicates are removed so each location has exactly one index in this list.
		locations = LocationUtils.removeDuplicates(ObjectUtils.defaultIfNull(valueTimeSeriesSets,uTimeSeriesSets, redTimeSeriesSets).getOriginalLocations(Period.ANY_TIME));
		this.zParameter = zParameter;
	}

	/**
	 * Wraps headers that are already known instead of sets to be resolved through a view; the
	 * value sets are the headers' own sets and the only entry is stored under the null key.
	 */
	public CoverageLayerTimeSeries(FewsTimeSeriesHeaders gridHeaders,ConfigFile configFile) {
		this.valueTimeSeriesSets = gridHeaders.getTimeSeriesSets();
		this.directionTimeSeriesSets = null;
		this.uTimeSeriesSets = null;
		this.vTimeSeriesSets = null;
		this.redTimeSeriesSets = null;
		this.greenTimeSeriesSets = null;
		this.blueTimeSeriesSets = null;
		this.sigmaScaleReferenceTimeSeriesSets = null;
		zParameter = Parameter.NONE;
		this.locations = gridHeaders.getLocations();
		this.configFile = configFile;
		coverageArrays.put(null,new CoverageArrays(gridHeaders,zParameter));//valueTimeSeriesHeaders
		// With this flag set, later rebuilds of the map reuse these headers rather than asking the
		// view for new ones.
		fixedHeaders = true;		
	}
	/**
	 * Collects every stored key that isSameEnsemble accepts for coverageArraysKey and sorts them
	 * by ensemble member, so the headers for all members of one forecast come out in member order.
	 */
	private TripleBox<Long,TaskRunDescriptor,EnsembleMember>[] getAllEnsembleMembers(TripleBox<Long,TaskRunDescriptor,EnsembleMember> coverageArraysKey)
	{
		TripleBox<Long,TaskRunDescriptor,EnsembleMember>[] coverageKeys = TripleBox.clasz.newArrayFromWhere(this.coverageArrays.keySet(),(triple)->isSameEnsemble(coverageArraysKey,triple));
		Arrays.sort(coverageKeys, Comparator.comparing(TripleBox::getValue2));
		return coverageKeys;
	}
	
	/**
	 * Here key is the requested key and coverageArraysKey a stored map key. A null stored key, or
	 * one whose member is null or MAIN, matches; otherwise forecast time and task run must be
	 * equal and both members must carry the same ensemble id. Example: requested (100, no run,
	 * member 3 of E) matches stored (100, no run, member 7 of E) but not (200, no run, member 7 of
	 * E).
	 */
	private static boolean isSameEnsemble(TripleBox<Long,TaskRunDescriptor,EnsembleMember> key,TripleBox<Long,TaskRunDescriptor,EnsembleMember> coverageArraysKey)
	{
		if (coverageArraysKey == null)
			return true;
		EnsembleMember coverageArrayEnsembleMember = coverageArraysKey.getValue2();
		if (coverageArrayEnsembleMember == null)
			return true;
		if (coverageArrayEnsembleMember == EnsembleMember.MAIN)
			return true;		
		if (!Objects.equals(coverageArraysKey.getValue0(),key.getValue0()))
			return false;
		if (!Objects.equals(coverageArraysKey.getValue1(),key.getValue1()))
			return false;		
		return TextUtils.equals(coverageArrayEnsembleMember.getEnsembleId(),key.getValue2().getEnsembleId());
	}
	
	/**
	 * Finds the entry for key in steps: exact lookup; for a null key the first value the map
	 * iterates, which is arbitrary with several entries; else the first entry with the same
	 * forecast time whose member equals the key's, or any member when the key's member is null.
	 * When nothing matches it falls back to the null-key entry, which may itself be absent, giving
	 * null.
	 */
	public CoverageArrays getCoverageArrays(TripleBox<Long, TaskRunDescriptor, EnsembleMember> key) {
		CoverageArrays coverageArray =  coverageArrays.get(key);
		if (coverageArray != null)
			return coverageArray;
		if (key == null) {
			return coverageArrays.isEmpty() ? null : coverageArrays.values().iterator().next();
		}
		long oTime = key.getValue0();
		for (Map.Entry<TripleBox<Long, TaskRunDescriptor, EnsembleMember>, CoverageArrays> entry:coverageArrays.entrySet()) {
			// The null-key entry is not matched by forecast time here and is only used as the
			// final fallback.
			if (entry.getKey() == null)
				continue;   
			if (entry.getKey().getValue0() != oTime)
				continue;
			if (key.getValue2()==null ||key.getValue2().equals(entry.getKey().getValue2()))
				return entry.getValue();
		}		
		return coverageArrays.get(null); // fallback to single coverage array
	}

	/**
	 * The qualifier id embeds the index headerKeys gives for the header's (forecast time, task
	 * run) pair, so series aggregated for different forecasts carry different qualifiers. A region
	 * qualifier with that id is reused; otherwise a temporary one is built with it. Example: index
	 * 2 gives the id ForecastQualifier_2.
	 */
	private static Qualifier getForecastQualifier(FewsTimeSeriesHeader header, RegionQualifiers qualifiers, UniqueList<Box<Long, TaskRunDescriptor>> headerKeys) {
		int forecastIndex = headerKeys.internIndexOf(new Box<>(header.getForecastTime(), header.getTaskRunDescriptor()));
		Qualifier qualifier = qualifiers.get("ForecastQualifier_" + forecastIndex);
		if (qualifier != null) return qualifier;
		Qualifier.Builder builder = qualifiers.createTemporaryQualifierBuilder();
		builder.setId("ForecastQualifier_" + forecastIndex);
		return builder.build();
	}	

	/**
	 * Layers and timeSeriesArray are paired by index; layers must be at least as long as
	 * timeSeriesArray.
	 */
	public static void updateContours(CoverageLayerTimeSeries[] timeSeriesArray, CoverageLayer[] layers,
	                                  boolean enableContours, boolean showContourLabels, Color contourColor, float[] originalClassBreaks) {
		for (int i = 0; i < timeSeriesArray.length; i++)
			timeSeriesArray[i].updateContours(layers[i], enableContours, showContourLabels, contourColor, originalClassBreaks);
	}	

	/**
	 * The contour colour is set in every case. Unless the layer is contour-only, switching
	 * contours off removes values and labels and stops here. Otherwise levels come from
	 * getContourValues, labels are rebuilt only when the levels differ from the cached ones,
	 * contour-only layers lose their class breaks so no filled classes are drawn, and labels are
	 * passed only when showContourLabels is set.
	 */
	@SuppressWarnings("SynchronizeOnNonFinalField")
	public synchronized void updateContours(CoverageLayer layer, boolean showContours, boolean showContourLabels, Color contourColor, float[] originalClassBreaks) {
		layer.setContourColor(contourColor);
		if (!onlyContourLines && !showContours) {
			layer.setContourLabels(null);
			layer.setContourValues(null);
			return;
		}
		float[] contourValues = getContourValues(layer, originalClassBreaks);
		// Arrays.equals compares content, so a new array holding the same levels keeps the cached
		// labels and skips formatting.
		if (!Arrays.equals(currentContourValues, contourValues)) {
			currentContourValues = contourValues;
			currentContourLabels = contourValues == null ? null : toLabels(contourValues);
		}
		if (onlyContourLines)
			layer.setClassBreaks(null);
		layer.setContourValues(contourValues);
		layer.setContourLabels(showContourLabels ? currentContourLabels : null);
	}

	/**
	 * Formats currentContourValues, which updateContours sets to the same levels just before
	 * calling, using the display fraction digit count of the first parameter of the layer's sets.
	 * With no parameter or no configured count (Integer.MAX_VALUE) a plain float-to-string
	 * conversion is used. One 20-char buffer is shared by all format calls of the mapping.
	 */
	private String[] toLabels(float[] values) {
		if (values == null) return null;
		Parameters parameters = getTimeSeriesSets().getParameters();
		int maxFractionDigitCount = parameters.isEmpty() ? Integer.MAX_VALUE : parameters.get(0).getDisplayFractionDigitCount(Integer.MAX_VALUE);
		if (maxFractionDigitCount == Integer.MAX_VALUE) return ArrayConversionUtils.toStringArray(values);
		char[] formatBuffer = new char[20];
		Object[] objects = FloatArrayUtils.box(currentContourValues);

		return clasz.strings.newArrayFromMapped(objects, value -> TextUtils.format(((Float)value),TextUtils.getDecimalSeparator(),0,maxFractionDigitCount,formatBuffer));
	}

	/**
	 * Levels are chosen in priority order: configured contourValues, the caller's original class
	 * breaks, then the lower values of the layer's current class breaks; null when none of these
	 * exist.
	 */
	private float[] getContourValues(CoverageLayer layer, float[] originalClassBreaks) {
		if (contourValues != null) return contourValues;
		if (originalClassBreaks != null) return originalClassBreaks;
		if (layer.getClassBreaks() != null) {
			float[] contourValues1 = layer.getClassBreaks().getLowerValues();
			// When the first lower value is exactly 0 the copy starts at index 1, so a class
			// starting at zero does not add a zero contour line.
			return contourValues1 != null && contourValues1.length > 0 && contourValues1[0] == 0 ? Clasz.floats.copyOfArrayRange(contourValues1, 1, contourValues1.length - 1): contourValues1;
		}
		return null;
	}

	/**
	 * Gathers, over every layer and every time its locations change, the region locations whose
	 * cells contain any of geoPoints; a set removes repeats before it is turned into a list.
	 */
	public static Locations getAllLocationsEverAt(CoverageLayerTimeSeries[] timeSeriesArray, CoverageLayer[] layers,
	                                              GeoPoint[] geoPoints, Locations regionLocations, ImageCache imageCache) {
		HashSet<Location> locations = new HashSet<>();
		for (int i = 0; i < timeSeriesArray.length; i++)
			timeSeriesArray[i].findAllLocationsEverAt(layers[i], geoPoints, regionLocations, imageCache, locations);
		return LocationUtils.asList(locations);
	}

	/**
	 * Only scalar or sample layers are searched, because only their cells carry location ids as
	 * labels. Without any geometry change times the geometry at Long.MIN_VALUE is used once;
	 * otherwise each time from getTimesInPeriod is tried with the geometry valid then.
	 */
	private void findAllLocationsEverAt(CoverageLayer layer, GeoPoint[] geoPoints, Locations regionLocations, ImageCache imageCache, Set<Location> locations) {
		if (!getValueType().isScalarOrSample()) return; // not supported for grids
		long[] times = LocationUtils.getTimesInPeriod(this.locations, Period.ANY_TIME);
		if (times.length == 0) {
			Geometry geometry = getConfiguredGeometry(Long.MIN_VALUE);
			if (geometry==null)
				return;
			findAllLocations(layer, geoPoints, geometry, regionLocations, locations);
			return;
		}
		for (long time:times) {
			// The layer's own geometry is swapped because getCellIndexAtXY works on it; finally
			// restores the original geometry even when the lookup throws.
			Geometry orgGeometry = layer.getGeometry();
			try {
				Geometry geometry = getConfiguredGeometry(time);
				if (geometry==null)
					continue;
				GeometryType geometryType = geometry.getType();
				// Only point or polygon geometries have cells a point can fall into, so lines and
				// geometries without a type are skipped.
				if (geometryType==null||!(geometryType.hasPoints() || geometryType.hasPolygons())) continue;
				layer.setGeometry(geometry);
				findAllLocations(layer, geoPoints, geometry, regionLocations, locations);
			}
			finally {
				layer.setGeometry(orgGeometry);
			}
		}
	}

	/**
	 * For each point, finds the layer cell at it, reads that cell's label as a location id and
	 * adds the matching region location. Points outside the layer (index -1), unlabelled cells and
	 * ids unknown to regionLocations are skipped. The point's y is passed before its x.
	 */
	private static void findAllLocations(CoverageLayer layer, GeoPoint[] geoPoints, Geometry geometry, Locations regionLocations, Set<Location> locations) {
		for (GeoPoint geoPoint: geoPoints) {
			int index = layer.getCellIndexAtXY(geoPoint.getY(),geoPoint.getX());
			if (index==-1) continue;
			String locationId = geometry.getLabel(index);
			if (locationId==null) continue;
			Location location = regionLocations.get(locationId);
			if (location==null) continue;
			locations.add(location);
		}
	}

	/**
	 * Sets the geometry valid at time (keeping the old one when none is configured), fetches the
	 * entry for key and shows one kind of coverage, checked in this order: flags, value with
	 * direction, u/v, red/green/blue, plain value. With lastBeforeOrAtTime the latest coverage at
	 * or before time is used, otherwise only an exact time match; any missing part clears the
	 * layer. The layer is made visible in every case.
	 */
	@SuppressWarnings("SynchronizeOnNonFinalField")
	public synchronized void updateCoverageLayer(CoverageLayer layer, long time, TripleBox<Long, TaskRunDescriptor, EnsembleMember> key, boolean lastBeforeOrAtTime) {
		Geometry geometry = getConfiguredGeometry(time);
		if (geometry != null)
			layer.setGeometry(geometry);
		CoverageArrays arrays = getCoverageArrays(key);
		// The local datum is hidden first and only turned on again for a plain value coverage
		// below, so switching kinds does not leave it shown.
		layer.setLocalDatumVisible(false);
		// The pixel map index follows the first parameter of the layer's main sets.
		layer.setPixelMapIndex(getValueOrUOrRedTimeSeriesSets().getParameters().get(0).getIndex());
		if (arrays == null)
			layer.clearCoverage();
		else if (arrays.flagsCoverageArray != null) {
			int index = lastBeforeOrAtTime ? arrays.flagsCoverageArray.lastIndexBeforeOrAtTime(time) : arrays.flagsCoverageArray.indexOfTime(time);
			Coverage coverage = index == -1 ? null : arrays.flagsCoverageArray.getCoverage(index);
			if (coverage == null)
				layer.clearCoverage();
			else
				layer.setCoverage(coverage);
		} else if (arrays.directionCoverageArray != null) {
			// Direction entries are only built together with value sets, so a value array is
			// expected next to a direction array.
			assert arrays.valueCoverageArray != null;
			int valueIndex = lastBeforeOrAtTime ? arrays.valueCoverageArray.lastIndexBeforeOrAtTime(time) : arrays.valueCoverageArray.indexOfTime(time);
			int directionIndex = lastBeforeOrAtTime ? arrays.directionCoverageArray.lastIndexBeforeOrAtTime(time) : arrays.directionCoverageArray.indexOfTime(time);
			Coverage valueCoverage = valueIndex==-1 ? null : arrays.valueCoverageArray.getCoverage(valueIndex);
			Coverage directionCoverage =  directionIndex==-1 ? null : arrays.directionCoverageArray.getCoverage(directionIndex);
			if (valueCoverage == null || directionCoverage == null)
				layer.clearCoverage();
			else
				layer.setCoverageWithDirection(valueCoverage, directionCoverage);
		} else if (arrays.uCoverageArray != null) {
			assert arrays.vCoverageArray != null;
			int uIndex = lastBeforeOrAtTime ? arrays.uCoverageArray.lastIndexBeforeOrAtTime(time) : arrays.uCoverageArray.indexOfTime(time);
			int vIndex = lastBeforeOrAtTime ? arrays.vCoverageArray.lastIndexBeforeOrAtTime(time) : arrays.vCoverageArray.indexOfTime(time);
			Coverage uCoverage = uIndex == -1 ? null : arrays.uCoverageArray.getCoverage(uIndex);
			Coverage vCoverage = vIndex == -1 ? null : arrays.vCoverageArray.getCoverage(vIndex);
			if (uCoverage == null || vCoverage == null)
				layer.clearCoverage();
			else
				layer.setUVCoverage(uCoverage, vCoverage);
		} else if (arrays.redCoverageArray != null) {
			assert arrays.greenCoverageArray != null;
			assert arrays.blueCoverageArray != null;
			int redIndex = lastBeforeOrAtTime ? arrays.redCoverageArray.lastIndexBeforeOrAtTime(time) : arrays.redCoverageArray.indexOfTime(time);
			int greenIndex = lastBeforeOrAtTime ? arrays.greenCoverageArray.lastIndexBeforeOrAtTime(time) : arrays.greenCoverageArray.indexOfTime(time);
			int blueIndex = lastBeforeOrAtTime ? arrays.blueCoverageArray.lastIndexBeforeOrAtTime(time) : arrays.blueCoverageArray.indexOfTime(time);
			Coverage redCoverage = redIndex==-1 ? null:arrays.redCoverageArray.getCoverage(redIndex);
			Coverage greenCoverage = greenIndex==-1 ? null:arrays.greenCoverageArray.getCoverage(greenIndex);
			Coverage blueCoverage = blueIndex==-1 ? null:arrays.blueCoverageArray.getCoverage(blueIndex);
			if (redCoverage==null||blueCoverage==null||greenCoverage==null)
				layer.clearCoverage();
			else
				layer.setRedGreenBlueCoverage(redCoverage, greenCoverage, blueCoverage);
		} else if (arrays.valueCoverageArray != null) {
			int index = lastBeforeOrAtTime ? arrays.valueCoverageArray.lastIndexBeforeOrAtTime(time) : arrays.valueCoverageArray.indexOfTime(time);
			Coverage coverage = index==-1 ? null:arrays.valueCoverageArray.getCoverage(index);
			if (coverage==null)
				layer.clearCoverage();
			else {
				layer.setCoverage(coverage);
				// Quadtree subgrid velocity layers show the local datum regardless; other value
				// layers only when the first set's parameter group has a datum.
				if (quadTreeSubGridVelocitiesLayerType)
					layer.setLocalDatumVisible(true);
				else
					layer.setLocalDatumVisible(getValueOrUOrRedTimeSeriesSets().get(0).getParameter().getGroup().hasDatum());
			}
		} else layer.clearCoverage();

		//Hide other layers on top of this one for parent grid cells
		Location gridLocation = getGridLocation(this,Period.ANY_TIME);
		// Non-grid layers have no grid location and pass null, so no area of other layers is
		// hidden.
		layer.setHideOtherLayersArea(gridLocation == null ? null : gridLocation.getPolygon(time));
		layer.setVisible(true);
	}

	/**
	 * The geometry the layer is drawn on at time. Returns null when there are no locations, or,
	 * for grids, when neither the first location nor its parent has a grid geometry, or, for
	 * longitudinal profiles, when the first location has no profile geometry.
	 */
	public Geometry getConfiguredGeometry(long time) {
		// The main sets decide the value type; grids and longitudinal profiles take their geometry
		// from the first location only.
		TimeSeriesSets timeSeriesSets = getValueOrUOrRedTimeSeriesSets();
		TimeSeriesValueType timeSeriesValueType = timeSeriesSets.getValueType();	
		if (locations.isEmpty())
			return null;
		if (timeSeriesValueType == TimeSeriesValueType.GRID) {
			Location gridLoc = locations.get(0);
			Geometry geometry = gridLoc.getGridGeometry(time);
			if (geometry != null)
				return geometry;
			// A grid location without its own geometry borrows its parent's geometry at the same
			// time.
			if (gridLoc.getParentLocation() != Location.NONE)
				return gridLoc.getParentLocation().getGridGeometry(time);

			return null;
		}
		else if (timeSeriesValueType == TimeSeriesValueType.LONGITUDINAL_PROFILE)
			return locations.get(0).getProfileGeometry(time);
		// For scalar layers: polygons in WGS 1984 when at least one location has a polygon and
		// circles are not forced, else lines when every location has one, else points.
		if (locations.getPolygonlessLocations().length != locations.size()&& !onlyCircles) 
			return  locations.getPolygonsGeometry(GeoDatum.WGS_1984,time);
		if (locations.isLineAvailableForEveryLocation()) 
			return locations.getLinesGeometry(time);			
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

	/**
	 * Levels set here win over class breaks from the next updateContours call on; the cached
	 * labels are refreshed only then.
	 */
	public void setContourValues(float[] contourValues) {
		this.contourValues = contourValues;
	}

	public void setArrowColor(Color arrowColor) {
		this.arrowColor = arrowColor;
	}

	public void setRedGreenBlueAlpha(byte redGreenBlueAlpha) {
		this.redGreenBlueAlpha = redGreenBlueAlpha;
	}

	public void setRedGreenBlueVisibilityThreshold(int redGreenBlueVisibilityThreshold) {
		this.redGreenBlueVisibilityThreshold = redGreenBlueVisibilityThreshold;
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
	 * Null is rejected; pass Parameter.NONE to clear the amplitude parameter of clicked-point
	 * post-processing.
	 */
	public void setUvAmplitudeParameter(Parameter uvAmplitudeParameter) {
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
	 * Value sets first, then red, then u sets; one of the three must be non-null.
	 */
	public TimeSeriesValueType getValueType() {
		if (valueTimeSeriesSets != null) return valueTimeSeriesSets.getValueType();
		if (redTimeSeriesSets != null) return redTimeSeriesSets.getValueType();
		return uTimeSeriesSets.getValueType(); //Uv
	}

	/**
	 * True for value-plus-direction, u/v and quadtree velocity layers; initCoverageLayer uses it
	 * to choose direction class breaks and symbol sizes.
	 */
	public boolean containsDirection() {
		return directionTimeSeriesSets != null || uTimeSeriesSets != null||quadTreeSubGridVelocitiesLayerType;
	}

	public void setCircleSizeFunction(final NumberAttributeFunction circleSizeFunction) {
		this.circleSizeFunction = circleSizeFunction;
	}

	/**
	 * Joins the non-null value, direction, u, v, red, green and blue sets in that order; the sigma
	 * reference sets are left out.
	 */
	@Override
	public TimeSeriesSets getTimeSeriesSets() {
		return new TimeSeriesSets(TimeSeriesSets.clasz.removeNull(new TimeSeriesSets[]{
				valueTimeSeriesSets, directionTimeSeriesSets, uTimeSeriesSets, vTimeSeriesSets, redTimeSeriesSets, greenTimeSeriesSets, blueTimeSeriesSets
				}));
	}

	/**
	 * Layers hidden in the spatial display are mapped to null before their sets are combined.
	 */
	public static TimeSeriesSets getTimeSeriesSetsVisibleInSD(CoverageLayerTimeSeries[] coverageTimeSeries) {
		return new TimeSeriesSets(TimeSeriesSets.clasz.newArrayFromMapped(coverageTimeSeries, coverageLayerTimeSeries -> coverageLayerTimeSeries.visibleInSD ? coverageLayerTimeSeries.getTimeSeriesSets() : null));
	}

	/**
	 * First non-null of value, u and red sets; parameter, value type, time series type and
	 * locations of the layer are all read from this one.
	 */
	public TimeSeriesSets getValueOrUOrRedTimeSeriesSets() {
		return ObjectUtils.defaultIfNull(valueTimeSeriesSets,uTimeSeriesSets, redTimeSeriesSets);
	}

	/**
	 * The value sets, else the u sets (null for a red/green/blue layer).
	 */
	public TimeSeriesSets getValueOrUTimeSeriesSets() {
		// Order differs from getValueOrUOrRedTimeSeriesSets only in leaving out the red sets.
		return valueTimeSeriesSets != null ? valueTimeSeriesSets : uTimeSeriesSets;
	}

	/**
	 * True when every layer is contour-only, and also for an empty array.
	 */
	public static boolean containsOnlyContourLines(CoverageLayerTimeSeries[] timeSeries) {
		for (CoverageLayerTimeSeries series : timeSeries) {
			if (!series.onlyContourLines) return false;
		}
		return true;
	}


	public TimeSeriesSets getRedTimeSeriesSets() {
		return redTimeSeriesSets;
	}

	public boolean isOnlyContourLines() {
		return onlyContourLines;
	}

	/**
	 * Keeps the layers visible in the spatial display in their original order; gaps left for
	 * hidden ones are removed by removeNull.
	 */
	public static CoverageLayerTimeSeries[] remainCoverageLayerTimeSeriesVisibleInSD(CoverageLayerTimeSeries[] coverageTimeSeries) {
		CoverageLayerTimeSeries[] result = new CoverageLayerTimeSeries[coverageTimeSeries.length];
		for (int i = 0, coverageTimeSeriesLength = coverageTimeSeries.length;i< coverageTimeSeriesLength;i++) {
			CoverageLayerTimeSeries coverageLayerTimeSeries = coverageTimeSeries[i];
			if(coverageLayerTimeSeries.visibleInSD)
				result[i] =coverageLayerTimeSeries;
		}
		return clasz.removeNull(result);
	}
	
	/**
	 * The copy has the same sets, z parameter and config file, but display settings at their
	 * defaults and no entries until it is loaded.
	 */
	public CoverageLayerTimeSeries duplicate()
	{
		CoverageLayerTimeSeries newInstance = new CoverageLayerTimeSeries(valueTimeSeriesSets,directionTimeSeriesSets,uTimeSeriesSets , vTimeSeriesSets, redTimeSeriesSets,
				greenTimeSeriesSets,blueTimeSeriesSets,sigmaScaleReferenceTimeSeriesSets,zParameter,configFile);
		return newInstance;
	}

	/**
	 * Same as the spatial display variant but tests visibility in the time series display.
	 */
	public static CoverageLayerTimeSeries[] remainCoverageLayerTimeSeriesVisibleInTSD(CoverageLayerTimeSeries[] coverageTimeSeries) {
		CoverageLayerTimeSeries[] result = new CoverageLayerTimeSeries[coverageTimeSeries.length];
		for (int i = 0, coverageTimeSeriesLength = coverageTimeSeries.length;i< coverageTimeSeriesLength;i++) {
			CoverageLayerTimeSeries coverageLayerTimeSeries = coverageTimeSeries[i];
			if(coverageLayerTimeSeries.visibleInTSD)
				result[i] =coverageLayerTimeSeries;
		}
		return clasz.removeNull(result);
	}

	/**
	 * Per layer, the headers of the entry found for key, or with multipleEnsembleMembers the
	 * headers of every entry in key's ensemble in member order. Layers with no matching entry add
	 * nothing.
	 */
	public static FewsTimeSeriesHeaders getTimeSeriesHeaders(CoverageLayerTimeSeries[] coverageTimeSeriesArray, TripleBox<Long, TaskRunDescriptor, EnsembleMember> key, boolean multipleEnsembleMembers) {
		FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(10);
		for (CoverageLayerTimeSeries coverageTimeSeries: coverageTimeSeriesArray) {
			if (multipleEnsembleMembers) {
				TripleBox<Long, TaskRunDescriptor, EnsembleMember>[] allEnsembleMembers = coverageTimeSeries.getAllEnsembleMembers(key);
				for (TripleBox<Long, TaskRunDescriptor, EnsembleMember> k : allEnsembleMembers) {
					CoverageArrays arrays = coverageTimeSeries.getCoverageArrays(k);
					if (arrays != null)
						headers.add(arrays.getTimeSeriesHeaders());
				}
			} else {
				CoverageArrays arrays = coverageTimeSeries.getCoverageArrays(key);
				if (arrays != null)
					headers.add(arrays.getTimeSeriesHeaders());
			}
		}
		return headers;
	}
	/**
	 * The headers of the key's entry of every layer (one ensemble member).
	 */
	public static FewsTimeSeriesHeaders getTimeSeriesHeaders(CoverageLayerTimeSeries[] coverageTimeSeriesArray, TripleBox<Long, TaskRunDescriptor, EnsembleMember> key) {
		// Forwards with multipleEnsembleMembers false, so only the entry getCoverageArrays finds
		// for key counts.
		return getTimeSeriesHeaders(coverageTimeSeriesArray, key, false);
	}

	/**
	 * Headers for sketched points (no shape name) of the key's entry of every layer; layerTime
	 * picks the configured geometry and layerReference the z layer (NaN for none).
	 */
	public static FewsTimeSeriesHeaders getTimeSeriesHeaders(CoverageLayerTimeSeries[] coverageTimeSeriesArray, GeoMultiPoint[] geoMultiPoints, Locations locations,
	                                                         TimeSeriesPostProcessingType timeSeriesPostProcessingType, TripleBox<Long, TaskRunDescriptor, EnsembleMember> key, long layerTime, float layerReference) {
		// Forwards without a post-processing id and for the single key; layerTime and
		// layerReference become timeZero and zPos.
		return getTimeSeriesHeaders(coverageTimeSeriesArray, geoMultiPoints, null, locations, timeSeriesPostProcessingType, key, false, layerTime, layerReference);
	}

	/**
	 * Headers for one sketched line or area (no shape name) of the key's entry of every layer;
	 * the resolver gives the cells (with chainage) a layer's geometry has along the line.
	 */
	public static FewsTimeSeriesHeaders getSingleMultiPointTimeSeriesHeaders(CoverageLayerTimeSeries[] coverageTimeSeriesArray, GeoMultiPoint geoMultiPoint,
	                                                                         BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>, Error> gridCellResolver, TimeSeriesPostProcessingType timeSeriesPostProcessingType,
	                                                                         TripleBox<Long, TaskRunDescriptor, EnsembleMember> key, long layerTime, float layerReference) {
		// Wraps the one multipoint into a collection in its own datum and forwards without a
		// post-processing id and for the single key.
		GeoMultiPoints geoMultiPoints = new GeoMultiPoints(geoMultiPoint.getGeoDatum(), new GeoMultiPoint[]{geoMultiPoint});
		return getGeoMultiPointsTimeSeriesHeaders(coverageTimeSeriesArray, null, geoMultiPoints, gridCellResolver, timeSeriesPostProcessingType, key, false, layerTime, layerReference);
	}

	/**
	 * For clicked points: per layer, the headers addTimeSeriesHeaders builds for key, or for every
	 * entry in key's ensemble. timeZero picks the geometry and zPos the z layer, NaN meaning none.
	 */
	public static FewsTimeSeriesHeaders getTimeSeriesHeaders(CoverageLayerTimeSeries[] coverageTimeSeriesArray, GeoMultiPoint[] geoMultiPoints, String postProcessingId,
	                                                         Locations locations, TimeSeriesPostProcessingType timeSeriesPostProcessingType, TripleBox<Long, TaskRunDescriptor, EnsembleMember> key, boolean multipleEnsembleMembers,
	                                                         long timeZero, double zPos) {
		FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(10);
		for (CoverageLayerTimeSeries coverageLayerTimeSeries: coverageTimeSeriesArray) {
			if (multipleEnsembleMembers)
			{
				TripleBox<Long, TaskRunDescriptor, EnsembleMember>[] allEnsembleMembers = coverageLayerTimeSeries.getAllEnsembleMembers(key);
				for (TripleBox<Long, TaskRunDescriptor, EnsembleMember> k : allEnsembleMembers)
					addTimeSeriesHeaders(coverageLayerTimeSeries, k, geoMultiPoints, postProcessingId, locations, timeSeriesPostProcessingType, timeZero,zPos, headers);
			}
			else
				addTimeSeriesHeaders(coverageLayerTimeSeries, key, geoMultiPoints, postProcessingId, locations, timeSeriesPostProcessingType, timeZero,zPos, headers);
		}
		return headers;
	}

	/**
	 * Scalar or sample layers contribute their stored headers whose original location, or that
	 * location's parent, is among locations. Other layers contribute, per point, their headers
	 * with a CoveragePostProcessing for it. When the layer has a geometry a point only counts if
	 * it lies within 0.01 metres of a geometry point.
	 */
	private static void addTimeSeriesHeaders(CoverageLayerTimeSeries coverageLayerTimeSeries, TripleBox<Long, TaskRunDescriptor, EnsembleMember> key, GeoMultiPoint[] geoMultiPoints, String postProcessingId,
	                                         Locations locations, TimeSeriesPostProcessingType timeSeriesPostProcessingType, long timeZero, double zPos, FewsTimeSeriesHeaders headers) {
		CoverageArrays arrays = coverageLayerTimeSeries.getCoverageArrays(key);
		if (arrays == null) return;
		if (coverageLayerTimeSeries.getValueType().isScalarOrSample()) {
			headers.add(arrays.getTimeSeriesHeaders(),timeSeriesHeader -> locations.contains(timeSeriesHeader.getOriginalLocation())||locations.contains(timeSeriesHeader.getOriginalLocation().getParentLocation()));
			return;
		}
		Geometry geometry = coverageLayerTimeSeries.getConfiguredGeometry(timeZero);
		for (int i = 0; i < geoMultiPoints.length; i++) {
			GeoMultiPoint geoMultiPoint = geoMultiPoints[i];
			if(geometry!=null){
				// Only the first vertex of the multipoint is tested, placed at height 0.
				GeoPoint point = geoMultiPoint.getGeoDatum().createXYZ(geoMultiPoint.getX(0),geoMultiPoint.getY(0), 0);
				int closestPointIndex = geometry.indexOfClosestPoint(point);
				if (closestPointIndex==-1)
					continue;
				GeoPoint closestPoint = geometry.getGeoDatum().createXYZ(geometry.getX(closestPointIndex),geometry.getY(closestPointIndex), 0);
				// Distance in metres between the latitude/longitude of both points; example: a
				// click 0.5 m from the nearest geometry point is skipped.
				if (GeoPointUtils.distanceMeters(closestPoint.getLatitude(),closestPoint.getLongitude(),point.getLatitude(),point.getLongitude())> 0.01)
					continue;
			}
			// Sigma layers with a non-zero height on the first point get the sigma reference
			// headers plus the value headers, and a cells average request becomes a sigma point
			// extraction.
			if (arrays.sigmaScaleReferenceTimeSeriesHeaders != null && geoMultiPoints[0].getHeight(0)!=0) {
				headers.add(arrays.sigmaScaleReferenceTimeSeriesHeaders.createForPostProcessingType(CoveragePostProcessing.create(geoMultiPoint, postProcessingId,
						FunctionUtils.NULL_BI_FUNCTION, TimeSeriesPostProcessingType.GRID_SIGMA_REFERENCE, Parameter.NONE, Parameter.NONE, Parameter.NONE, Parameter.NONE)));

				TimeSeriesPostProcessingType timeSeriesPostProcessingType2 = timeSeriesPostProcessingType == TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE ? TimeSeriesPostProcessingType.GRID_SIGMA_POINT : timeSeriesPostProcessingType;
				headers.add(arrays.getTimeSeriesHeaders().createForPostProcessingType(CoveragePostProcessing.create(geoMultiPoint, postProcessingId, FunctionUtils.NULL_BI_FUNCTION, timeSeriesPostProcessingType2, coverageLayerTimeSeries.uvAmplitudeParameter, coverageLayerTimeSeries.uvToDirectionParameter, coverageLayerTimeSeries.uvFromDirectionParameter, coverageLayerTimeSeries.zParameter)));
			} else if (arrays.sigmaScaleReferenceTimeSeriesHeaders != null && timeSeriesPostProcessingType == TimeSeriesPostProcessingType.VERTICAL_PROFILE) {
				headers.add(arrays.sigmaScaleReferenceTimeSeriesHeaders.createForPostProcessingType(CoveragePostProcessing.create(geoMultiPoint, postProcessingId, FunctionUtils.NULL_BI_FUNCTION, TimeSeriesPostProcessingType.GRID_SIGMA_REFERENCE, Parameter.NONE, Parameter.NONE, Parameter.NONE, Parameter.NONE)));
				headers.add(arrays.getTimeSeriesHeaders().createForPostProcessingType(CoveragePostProcessing.create(geoMultiPoint, postProcessingId, FunctionUtils.NULL_BI_FUNCTION, TimeSeriesPostProcessingType.VERTICAL_PROFILE, coverageLayerTimeSeries.uvAmplitudeParameter, coverageLayerTimeSeries.uvToDirectionParameter, coverageLayerTimeSeries.uvFromDirectionParameter, coverageLayerTimeSeries.zParameter)));
			} else if (coverageLayerTimeSeries.zParameter!= Parameter.NONE && !Double.isNaN(zPos)) {
				headers.add(arrays.getTimeSeriesHeaders().map(t-> {
					FewsTimeSeriesHeader timeSeriesHeader = t;
					FewsTimeSeriesHeader c = timeSeriesHeader.createCopyNewLocation(LocationUtils.getClosestToZ(timeSeriesHeader.getLocation().getParentLocation().getChildLocations(),zPos));
					return c.createForPostProcessingType(CoveragePostProcessing.create(geoMultiPoint, postProcessingId, FunctionUtils.NULL_BI_FUNCTION, timeSeriesPostProcessingType, coverageLayerTimeSeries.uvAmplitudeParameter, coverageLayerTimeSeries.uvToDirectionParameter, coverageLayerTimeSeries.uvFromDirectionParameter, coverageLayerTimeSeries.zParameter));
				}));
			} else {
				headers.add(arrays.getTimeSeriesHeaders().createForPostProcessingType(CoveragePostProcessing.create(geoMultiPoint, postProcessingId, FunctionUtils.NULL_BI_FUNCTION, timeSeriesPostProcessingType, coverageLayerTimeSeries.uvAmplitudeParameter, coverageLayerTimeSeries.uvToDirectionParameter, coverageLayerTimeSeries.uvFromDirectionParameter, coverageLayerTimeSeries.zParameter)));
			}
		}
	}

	/**
	 * For sketched lines or areas. A layer is skipped when it has a geometry, a real resolver is
	 * given and the resolver returns null for any of the multipoints, meaning the shape misses
	 * that layer's cells. The other layers add headers for key, or for every entry in key's
	 * ensemble.
	 */
	static FewsTimeSeriesHeaders getGeoMultiPointsTimeSeriesHeaders(CoverageLayerTimeSeries[] coverageTimeSeriesArray, String postProcessingId, GeoMultiPoints geoPoints,
	                                                                BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>, Error> pointsUsedForPostProcessing, TimeSeriesPostProcessingType timeSeriesPostProcessingType,
	                                                                TripleBox<Long, TaskRunDescriptor, EnsembleMember> key, boolean multipleEnsembleMembers, long timeZero, double zPos) {
		FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(10);
		for (CoverageLayerTimeSeries coverageTimeSeries: coverageTimeSeriesArray) {
			Geometry geometry = coverageTimeSeries.getConfiguredGeometry(timeZero);
			if (geometry != null && pointsUsedForPostProcessing != FunctionUtils.NULL_BI_FUNCTION
					&& ObjectArrayUtils.isTrueForAny(geoPoints.toArray(), geoPoint -> (pointsUsedForPostProcessing.apply(geometry, geoPoint)) == null))
				continue;
			if (multipleEnsembleMembers)
			{
				TripleBox<Long, TaskRunDescriptor, EnsembleMember>[] allEnsembleMembers = coverageTimeSeries.getAllEnsembleMembers(key);
				for (TripleBox<Long, TaskRunDescriptor, EnsembleMember> k : allEnsembleMembers)
					addGeoMultiPointsTimeSeriesHeaders(coverageTimeSeries, k, postProcessingId, geoPoints, pointsUsedForPostProcessing, timeSeriesPostProcessingType, zPos, headers);
			}
			else
				addGeoMultiPointsTimeSeriesHeaders(coverageTimeSeries, key, postProcessingId, geoPoints, pointsUsedForPostProcessing, timeSeriesPostProcessingType, zPos, headers);
		}
		return headers;
	}

	/**
	 * A 2D longitudinal profile on a sigma layer first adds longitudinal sigma reference headers.
	 * Then the layer headers get the post-processing, after being moved to the closest z child
	 * location when the layer has z layers and zPos is not NaN.
	 */
	private static void addGeoMultiPointsTimeSeriesHeaders(CoverageLayerTimeSeries coverageTimeSeries, final TripleBox<Long, TaskRunDescriptor, EnsembleMember> key, String postProcessingId, GeoMultiPoints geoPoints,
	                                                       BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>, Error> pointsUsedForPostProcessing, TimeSeriesPostProcessingType timeSeriesPostProcessingType, double zPos, FewsTimeSeriesHeaders headers)
	{
		CoverageArrays arrays = coverageTimeSeries.getCoverageArrays(key);
		if (arrays == null) return;
		if (arrays.sigmaScaleReferenceTimeSeriesHeaders != null && timeSeriesPostProcessingType == TimeSeriesPostProcessingType.LONGITUDINAL_2D_PROFILE)
			headers.add(arrays.sigmaScaleReferenceTimeSeriesHeaders.createForPostProcessingType(CoveragePostProcessing.create(geoPoints, postProcessingId, pointsUsedForPostProcessing, TimeSeriesPostProcessingType.LONGITUDINAL_SIGMA_REFERENCE, Parameter.NONE, Parameter.NONE, Parameter.NONE, Parameter.NONE)));
		if (coverageTimeSeries.zParameter != Parameter.NONE && !Double.isNaN(zPos)) {
			headers.add(arrays.getTimeSeriesHeaders().map(t-> {
				FewsTimeSeriesHeader header = t;
				FewsTimeSeriesHeader c = header.createCopyNewLocation(LocationUtils.getClosestToZ(header.getLocation().getParentLocation().getChildLocations(),zPos));
				return c.createForPostProcessingType(CoveragePostProcessing.create(geoPoints, postProcessingId, pointsUsedForPostProcessing, timeSeriesPostProcessingType, coverageTimeSeries.uvAmplitudeParameter, coverageTimeSeries.uvToDirectionParameter, coverageTimeSeries.uvFromDirectionParameter, coverageTimeSeries.zParameter));
			}));

		} else
			headers.add(arrays.getTimeSeriesHeaders().createForPostProcessingType(CoveragePostProcessing.create(geoPoints, postProcessingId, pointsUsedForPostProcessing, timeSeriesPostProcessingType, coverageTimeSeries.uvAmplitudeParameter, coverageTimeSeries.uvToDirectionParameter, coverageTimeSeries.uvFromDirectionParameter, coverageTimeSeries.zParameter)));
	}

	/**
	 * The coverage series of the entry each layer finds for key, in value, direction, u, v, red,
	 * green, blue order; flags coverages are not included.
	 */
	public static TimeSeriesArrays getCoverageTimeSeriesArrays(CoverageLayerTimeSeries[] coverageTimeSeriesArray, TripleBox<Long, TaskRunDescriptor, EnsembleMember> key) {
		TimeSeriesArrays coverageTimeSeriesArrays = new TimeSeriesArrays(TimeSeriesHeader.class, coverageTimeSeriesArray.length);

		for (CoverageLayerTimeSeries coverageTimeSeries : coverageTimeSeriesArray) {
			CoverageArrays arrays = coverageTimeSeries.getCoverageArrays(key);
			getCoverageTimeSeriesArray(coverageTimeSeriesArrays, arrays);
		}
		return coverageTimeSeriesArrays;
	}

	/**
	 * Without a key, every entry of every layer's map is included.
	 */
	public static TimeSeriesArrays getCoverageTimeSeriesArrays(CoverageLayerTimeSeries[] coverageTimeSeriesArray) {
		TimeSeriesArrays coverageTimeSeriesArrays = new TimeSeriesArrays(TimeSeriesHeader.class, coverageTimeSeriesArray.length);

		for (CoverageLayerTimeSeries coverageTimeSeries : coverageTimeSeriesArray) {
			for (CoverageArrays arrays : coverageTimeSeries.coverageArrays.values())
				getCoverageTimeSeriesArray(coverageTimeSeriesArrays, arrays);
		}
		return coverageTimeSeriesArrays;
	}
	/**
	 * Skips an absent entry and any kind that has no loaded series.
	 */
	private static void getCoverageTimeSeriesArray(TimeSeriesArrays coverageTimeSeriesArrays, CoverageArrays arrays) {
		if (arrays==null)
			return;
		if (arrays.valueCoverageArray != null) {
			coverageTimeSeriesArrays.add(arrays.valueCoverageArray);
		}

		if (arrays.directionCoverageArray != null) {
			coverageTimeSeriesArrays.add(arrays.directionCoverageArray);
		}

		if (arrays.uCoverageArray != null) {
			coverageTimeSeriesArrays.add(arrays.uCoverageArray);
		}
		if (arrays.vCoverageArray != null) {
			coverageTimeSeriesArrays.add(arrays.vCoverageArray);
		}
		if (arrays.redCoverageArray != null) {
			coverageTimeSeriesArrays.add(arrays.redCoverageArray);
		}
		if (arrays.greenCoverageArray != null) {
			coverageTimeSeriesArrays.add(arrays.greenCoverageArray);
		}
		if (arrays.blueCoverageArray != null) {
			coverageTimeSeriesArrays.add(arrays.blueCoverageArray);
		}
	}

	/**
	 * True when any layer's value, u or red sets have the given value type; direction, v, green
	 * and blue sets are not examined.
	 */
	public static boolean contains(CoverageLayerTimeSeries[] coverageTimeSeries, TimeSeriesValueType timeSeriesValueType) {
		for (CoverageLayerTimeSeries timeSeries :coverageTimeSeries) {
			if (timeSeries.valueTimeSeriesSets != null && timeSeries.valueTimeSeriesSets.getValueType() == timeSeriesValueType)
				return true;
			if (timeSeries.uTimeSeriesSets != null && timeSeries.uTimeSeriesSets.getValueType() == timeSeriesValueType)
				return true;
			if (timeSeries.redTimeSeriesSets != null && timeSeries.redTimeSeriesSets.getValueType() == timeSeriesValueType)
				return true;
		}
		return false;
	}

	/**
	 * Class breaks are needed once any layer has value or u sets; layers with only red/green/blue
	 * sets do not need them.
	 */
	public static boolean areClassBreaksRequired(CoverageLayerTimeSeries[] coverageTimeSeries) {
		for (CoverageLayerTimeSeries timeSeries :coverageTimeSeries) {
			if (timeSeries.valueTimeSeriesSets != null)
				return true;
			if (timeSeries.uTimeSeriesSets != null)
				return true;
		}
		return false;
	}
	
	/**
	 * The grid display's load: all entries (no forecast key), aggregated to timeStep only when
	 * aggregate is set; ignoreMissings allows partial aggregation and movingAggregation keeps the
	 * time step of the series. Gives the period of the series as read (before aggregation) and the
	 * series read.
	 */
	public static Box<Period, TimeSeriesArrays> load(CoverageLayerTimeSeries[] coverageTimeSeries, TimeSeriesView timeSeriesView, ThresholdGroupList thresholdGroupList,
	                                                 IntSet availableFlags, TimeStep timeStep, AggregationType aggregationType, boolean ignoreMissings,
	                                                 boolean movingAggregation, boolean useLastValue, boolean aggregate) throws Exception {
		// The aggregation step is passed only when aggregate is set, and the forecast key is null
		// so no entry is disabled.
		TimeSeriesArrays<FewsTimeSeriesHeader> arrays = load(coverageTimeSeries, timeSeriesView, thresholdGroupList, availableFlags, aggregate ? timeStep : null,
				aggregationType, ignoreMissings, movingAggregation, useLastValue, aggregate, null);
		return new Box<Period, TimeSeriesArrays>(arrays.getPeriod(), arrays);
	}

	/**
	 * Same as loadTimeSeries without pre-read series, so the view reads the headers itself.
	 */
	public static TimeSeriesArrays<FewsTimeSeriesHeader> load(CoverageLayerTimeSeries[] coverageTimeSeries, TimeSeriesView timeSeriesView, ThresholdGroupList thresholdGroupList,
	                                                          IntSet flagsToAggregate, TimeStep aggregatePeriod, AggregationType aggregateType, boolean showOnlyForecasts, boolean removeIncompleteIntervals, boolean checkForRunTimeChanges, boolean labelTextTypeRunId,
	                                                          TripleBox<Long, TaskRunDescriptor, EnsembleMember> orgKey) throws Exception 
	{
		return loadTimeSeries(null,coverageTimeSeries, timeSeriesView, thresholdGroupList, flagsToAggregate, aggregatePeriod, aggregateType, showOnlyForecasts, removeIncompleteIntervals, checkForRunTimeChanges, labelTextTypeRunId, orgKey);
	}

	/**
	 * No seamless integration parameters: no archive download is attempted.
	 */
	public static TimeSeriesArrays<FewsTimeSeriesHeader> loadTimeSeries(TimeSeriesArrays timeSeries, CoverageLayerTimeSeries[] coverageTimeSeries, TimeSeriesView timeSeriesView, ThresholdGroupList thresholdGroupList,
	                                                          IntSet flagsToAggregate, TimeStep aggregatePeriod, AggregationType aggregateType, boolean showOnlyForecasts, boolean removeIncompleteIntervals, boolean checkForRunTimeChanges, boolean labelTextTypeRunId,
	                                                          TripleBox<Long, TaskRunDescriptor, EnsembleMember> orgKey) throws Exception {
		return loadTimeSeries(timeSeries,coverageTimeSeries, timeSeriesView, thresholdGroupList, flagsToAggregate, aggregatePeriod, aggregateType, showOnlyForecasts, removeIncompleteIntervals, checkForRunTimeChanges, labelTextTypeRunId, SeamlessIntegrationParameters.NONE,orgKey);
	}
	/**
	 * Rebuilds each layer's map: entries with headers only, minus those not matching orgKey, are
	 * read in one call (or timeSeriesArrays is used, or the read downloads from the archive), then
	 * setArrays slices the result into the entries and converts each slice. getHeaders and
	 * setArrays follow the same map iteration and kind order, so the result must hold one array
	 * per header in that order. Returns the series as read.
	 */
	public static TimeSeriesArrays<FewsTimeSeriesHeader> loadTimeSeries(TimeSeriesArrays timeSeriesArrays, CoverageLayerTimeSeries[] coverageTimeSeries, TimeSeriesView timeSeriesView,
	                                                                    ThresholdGroupList thresholdGroupList,
	                                                                    IntSet flagsToAggregate, TimeStep aggregatePeriod, AggregationType aggregateType, boolean showOnlyForecasts,
	                                                                    boolean removeIncompleteIntervals, boolean checkForRunTimeChanges, boolean labelTextTypeRunId,
	                                                                   SeamlessIntegrationParameters timeSeriesIntegrationParameters, final TripleBox<Long, TaskRunDescriptor, EnsembleMember> orgKey) throws Exception {

		Map<TripleBox<Long, TaskRunDescriptor, EnsembleMember>, CoverageArrays>[] coverageArrays = createEmptyCoverageArrays(timeSeriesView, coverageTimeSeries);
		disableInvisibleForecasts(coverageArrays,orgKey);

		// Disabled entries still contribute headers, with an empty period, so positions in the
		// read result stay aligned with the slicing.
		FewsTimeSeriesHeaders headers = getHeaders(coverageArrays);
		assert !timeSeriesView.isRemoveDuplicateTimeSeries();
		TimeSeriesArrays previousTimeSeries;
		if (timeSeriesIntegrationParameters.isDownloadDataFromArchive()) {
			Set<FewsTimeSeriesHeader> downloadHeaders = new LinkedHashSet<FewsTimeSeriesHeader>();
			// Each header's view period comes from getPeriod: the requested observed period for
			// external historical series, any time for others. The LinkedHashSet keeps the header
			// order.
			headers.forEach(header -> {
				Period timeSeriesDownloadPeriod = getPeriod(header, timeSeriesIntegrationParameters);
				downloadHeaders.add(header.createCopyNewViewPeriod(timeSeriesDownloadPeriod));
			});
			timeSeriesView.setExternalDataIntegrationMode(TimeSeriesView.ExternalDataDownloadMode.SYNCHRONOUS_DOWNLOAD);
			// The view reads without memory limit and has no after-read download
			// step; the download mode set above is kept on the view.
			previousTimeSeries = timeSeriesView.read(new FewsTimeSeriesHeaders(downloadHeaders));
		} else {
			previousTimeSeries = timeSeriesArrays == null ? timeSeriesView.read(headers): timeSeriesArrays;
		}
		long maximumAggregationMillis = AggregationUtils.getMaxAggregationMillis(previousTimeSeries);
		// An aggregation step whose minimum length exceeds the longest aggregation the read data
		// allows is dropped, unless its maximum length is Long.MAX_VALUE. Example: a one-day
		// minimum step against a six-hour maximum removes aggregation.
		if (aggregatePeriod != null && aggregatePeriod.getMaximumStepMillis() != Long.MAX_VALUE && aggregatePeriod.getMinimumStepMillis() > maximumAggregationMillis)
			aggregatePeriod = null;
		// Running offset into previousTimeSeries; each setArrays call returns where the next
		// entry's slice starts.
		int i = 0;
		for (Map<TripleBox<Long, TaskRunDescriptor, EnsembleMember>, CoverageArrays> coverageArray : coverageArrays) {
			for (CoverageArrays arrays : coverageArray.values()) {
				i = arrays.setArrays(previousTimeSeries, i, aggregateType, aggregatePeriod, showOnlyForecasts, removeIncompleteIntervals, thresholdGroupList, flagsToAggregate, checkForRunTimeChanges, labelTextTypeRunId);
				// The z range spans all children of the parent of the first header's location.
				if (arrays.zParameter != Parameter.NONE)
					arrays.layerReferenceRange = LocationUtils.getZRange(arrays.getValueOrUOrRedTimeSeriesHeaders().get(0).getLocation().getParentLocation().getChildLocations()).toFloatRange();
				else if (arrays.sigmaScaleReferenceTimeSeriesHeaders != null) {
					// Exactly one info is expected for the sigma reference series; otherwise
					// TimeSeriesInfo.NONE is used.
					TimeSeriesInfos sigmaInfos = timeSeriesView.readInfos(arrays.sigmaScaleReferenceTimeSeriesHeaders);
					TimeSeriesInfo sigmaInfo = sigmaInfos.size() == 1 ? sigmaInfos.get(0) : TimeSeriesInfo.NONE;
					// With negative sigma layers the range is mirrored and its ends swapped;
					// example: reference values from 0.2 to 0.8 give the range -0.8 to -0.2.
					if (LocationUtils.containsNegativeSigma(arrays.getValueOrUOrRedTimeSeriesHeaders().get(0).getLocation().getParentLocation().getChildLocations()))
						arrays.layerReferenceRange = new FloatRange(-sigmaInfo.getMaxValue(), -sigmaInfo.getMinValue());
					else
						arrays.layerReferenceRange = new FloatRange(sigmaInfo.getMinValue(), sigmaInfo.getMaxValue());
				} else
					arrays.layerReferenceRange = FloatRange.EMPTY;
			}
		}

		// Maps are swapped in only after every entry is filled; coverageArrays[t] belongs to
		// coverageTimeSeries[t].
		for (int t=0;t<coverageTimeSeries.length;t++)
			coverageTimeSeries[t].coverageArrays = coverageArrays[t];
		return previousTimeSeries;
	}
	/** Disables the coverage arrays that do not belong to the requested forecast time and ensemble member. */
	private static void disableInvisibleForecasts(Map<TripleBox<Long, TaskRunDescriptor, EnsembleMember>, CoverageArrays>[] coverageArrays1, TripleBox<Long, TaskRunDescriptor, EnsembleMember> orgKey) {
		// Without a forecast key nothing is disabled.
		if (orgKey == null) return;
		long forecastTime;
		if (orgKey.getValue0() == Long.MAX_VALUE) { // implies that we want the latest (external) forecast
			forecastTime = Long.MIN_VALUE;
			for (Map<TripleBox<Long, TaskRunDescriptor, EnsembleMember>, CoverageArrays> coverageArray : coverageArrays1)
				for (TripleBox<Long, TaskRunDescriptor, EnsembleMember> key : coverageArray.keySet()) {
					if (key == null) continue;
					Long currentForecastTime = key.getValue0();
					if (currentForecastTime != null)
						forecastTime = Math.max(forecastTime, currentForecastTime);
				}
		} else
			forecastTime = orgKey.getValue0();

		EnsembleMember latestEnsembleMember;
		if (orgKey.getValue2() == EnsembleMember.MAIN) { // implies that we want the latest ensemble member
			latestEnsembleMember = null;
			for (Map<TripleBox<Long, TaskRunDescriptor, EnsembleMember>, CoverageArrays> coverageArray : coverageArrays1) {
				for (TripleBox<Long, TaskRunDescriptor, EnsembleMember> key : coverageArray.keySet()) {
					if (key == null) continue;
					EnsembleMember keyMember = key.getValue2();
					if (keyMember == EnsembleMember.MAIN) continue;
					// The chosen member is the greatest by EnsembleMember.compareTo among all
					// non-MAIN members of all layers.
					if (latestEnsembleMember != null && keyMember.compareTo(latestEnsembleMember) <= 0)
						continue;
					latestEnsembleMember = keyMember;
				}
			}
		} else
			latestEnsembleMember = orgKey.getValue2();

		// An entry is disabled when its forecast time differs from the chosen one, where
		// Long.MIN_VALUE on either side means no forecast time and disables nothing; otherwise,
		// when both members are known, when its member differs. Example: entries at times 100 and
		// 200 with a key time of Long.MAX_VALUE keep 200 and disable 100. When a MAIN request
		// finds no other member, members are not filtered.
		for (Map<TripleBox<Long, TaskRunDescriptor, EnsembleMember>, CoverageArrays> coverageArray : coverageArrays1) {
			for (Map.Entry<TripleBox<Long, TaskRunDescriptor, EnsembleMember>, CoverageArrays> entry : coverageArray.entrySet()) {
				TripleBox<Long, TaskRunDescriptor, EnsembleMember> key = entry.getKey();
				if (key == null) continue;
				Long currentForecastTime = key.getValue0();
				if (forecastTime != Long.MIN_VALUE && currentForecastTime != Long.MIN_VALUE && currentForecastTime != forecastTime) {
					entry.getValue().disable();
					continue;
				}
				EnsembleMember keyMember = key.getValue2();
				if (keyMember == null || latestEnsembleMember == null)
					continue;
				if (!keyMember.equals(latestEnsembleMember))
					entry.getValue().disable();
			}
		}
	}

	/**
	 * With NONE parameters the series come back unchanged. Series holding data are kept; each
	 * completely missing one is read again with synchronous download, from a header copy with flag
	 * 8 set and the view period from getPeriod. Results gather in a HashSet, so their order need
	 * not match the input; when nothing was gathered the input is returned.
	 */
	private static TimeSeriesArrays loadTimeSeriesFromArchive(TimeSeriesView timeSeriesView, SeamlessIntegrationParameters parameters, TimeSeriesArrays timeSeries) throws DataStoreException {
		if (parameters == SeamlessIntegrationParameters.NONE) {
			return timeSeries;
		}
		Set<TimeSeriesArray> result = new HashSet<TimeSeriesArray>();
		for (int i = 0; i < timeSeries.size(); i++) {
			if (!timeSeries.get(i).isCompletelyMissing()) {
				result.add(timeSeries.get(i));
			} else {
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.get(i).getHeader();
				header = header.createCopyNewFlag(8, true);
				FewsTimeSeriesHeader header2 = header.createCopyNewViewPeriod(getPeriod(header, parameters));
				timeSeriesView.setExternalDataIntegrationMode(TimeSeriesView.ExternalDataDownloadMode.SYNCHRONOUS_DOWNLOAD);
				TimeSeriesArrays timeSeries2 = timeSeriesView.read(new FewsTimeSeriesHeaders(header2));
				for (int j=0;j<timeSeries2.size();j++)
					result.add(timeSeries2.get(j));
			}
		}
		if (!result.isEmpty()) {
			timeSeries = new TimeSeriesArrays(result.toArray(new TimeSeriesArray[result.size()]));
		}
		return timeSeries;
	}

	/**
	 * Only external historical series are limited to the requested observed data period.
	 */
	private static Period getPeriod(FewsTimeSeriesHeader header, SeamlessIntegrationParameters parameters) {
		if (header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL)
			return parameters.getRequestedObservedDataPeriod();
		return Period.ANY_TIME;
	}

	/**
	 * One layer whose value sets come from the headers of all given series; empty input gives an
	 * empty array.
	 */
	public static CoverageLayerTimeSeries[] createCoverageLayerTimeSeries(TimeSeriesArrays gridTimeSeries,ConfigFile configFile) {
		if (gridTimeSeries.isEmpty())
			return clasz.emptyArray();
		CoverageLayerTimeSeries[] timeSeries = new CoverageLayerTimeSeries[1];
		timeSeries[0]=new CoverageLayerTimeSeries(FewsTimeSeriesHeaders.getHeaders(gridTimeSeries).getTimeSeriesSets(),null,null,null,null,null,null,null,Parameter.NONE,configFile);
		return timeSeries;
	}

	/**
	 * Replaces each layer's map with fresh entries holding headers but no series, so nothing is
	 * drawn until the next load.
	 */
	public static void clear(TimeSeriesView timeSeriesView, CoverageLayerTimeSeries[] coverageLayerTimeSeries) throws Exception {
		for (CoverageLayerTimeSeries timeSeries : coverageLayerTimeSeries)
			timeSeries.coverageArrays = timeSeries.createEmptyCoverageArrays(timeSeriesView);
	}

	/**
	 * Returns the arrays from index from up to but not including to; the offsets come from
	 * setArrays.
	 */
	private static TimeSeriesArrays selectRange(TimeSeriesArrays generic, int from, int to){
		assert !generic.isEmpty();
		TimeSeriesArrays result = new TimeSeriesArrays(generic.getHeaderClass(), to - from + 1);
		for (int i = from; i < to; i++)
			result.add(generic.get(i));
		return result;
	}

	/**
	 * One new map per layer, at the same index as the layer.
	 */
	private static Map<TripleBox<Long, TaskRunDescriptor, EnsembleMember>, CoverageArrays>[] createEmptyCoverageArrays(TimeSeriesView timeSeriesView, CoverageLayerTimeSeries[] coverageLayerTimeSeries) throws Exception {
		Map<TripleBox<Long, TaskRunDescriptor, EnsembleMember>, CoverageArrays>[] coverageArrays = new Map[coverageLayerTimeSeries.length];
		for (int i = 0; i < coverageLayerTimeSeries.length; i++)
			coverageArrays[i] = coverageLayerTimeSeries[i].createEmptyCoverageArrays(timeSeriesView);
		return coverageArrays;
	}

	/**
	 * Builds keyed entries from the view's current selection. The selection is saved, cleared so
	 * each entry's headers are made for exactly the selection its loop sets, and restored in
	 * finally even on error. The time series type of the first main set picks the branch.
	 */
	private Map<TripleBox<Long, TaskRunDescriptor, EnsembleMember>, CoverageArrays> createEmptyCoverageArrays(TimeSeriesView timeSeriesView) throws Exception {
		TimeSeriesType timeSeriesType = getValueOrUOrRedTimeSeriesSets().get(0).getTimeSeriesType();

		long[] previousForecastTimes = timeSeriesView.getSelectedExternalForecastTimes();
		long[] previousForecastTimeZeros = timeSeriesView.getSelectedForecastTimeZeros();
		TaskRunDescriptors previousTaskRunSelection = timeSeriesView.getSelectedTaskRuns();
		try {
			timeSeriesView.setSelectedExternalForecastTimes(null);
			timeSeriesView.setSelectedForecastTimeZeros(null);
			timeSeriesView.setTaskRunSelection(TaskRunDescriptors.NONE);
			Map<TripleBox<Long, TaskRunDescriptor, EnsembleMember>, CoverageArrays> coverageArrays = new HashMap<>();
			// Needs the null-key entry that the header-based constructor, or a previous rebuild,
			// stored.
			if(fixedHeaders)
				coverageArrays.put(null,  new CoverageArrays(this.coverageArrays.get(null).valueTimeSeriesHeaders,zParameter));
			else if (timeSeriesType.isExternalHistoricalOrEvent())
				coverageArrays.put(null, new CoverageArrays(timeSeriesView,zParameter));
			else if (previousForecastTimes != null && timeSeriesType.hasExternalForecastTime()) {
				// One entry per selected external forecast time, keyed by that time with no task
				// run and MAIN, or one per ensemble member for ensemble layers.
				for (long selectedTime : previousForecastTimes) {
					timeSeriesView.setSelectedExternalForecastTimes(new long[]{selectedTime});
					if (isMultipleEnsembles())
						createMultipleEnsembleTimeSeriesSets(timeSeriesView, coverageArrays,selectedTime);
					else {
						TripleBox<Long, TaskRunDescriptor, EnsembleMember> key = new TripleBox<>(selectedTime, null,EnsembleMember.MAIN);
						coverageArrays.put(key, new CoverageArrays(timeSeriesView,zParameter));
					}
				}
			} else if (previousTaskRunSelection != TaskRunDescriptors.NONE && timeSeriesType.isSimulated()) {
				// One entry per selected task run, keyed by the run's time zero and the run
				// itself.
				for (TaskRunDescriptor taskRunDescriptor : previousTaskRunSelection) {
					timeSeriesView.setTaskRunSelection(taskRunDescriptor);
					TripleBox<Long, TaskRunDescriptor, EnsembleMember>  key = new TripleBox<>(taskRunDescriptor.getTime0(), taskRunDescriptor,EnsembleMember.MAIN);
					coverageArrays.put(key, new CoverageArrays(timeSeriesView,zParameter));
				}
			} else if (previousForecastTimeZeros != null && timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING) {
				// One entry per selected forecast time zero, or per ensemble member for ensemble
				// layers.
				for (long selectedTime : previousForecastTimeZeros){
					timeSeriesView.setSelectedForecastTimeZeros(new long[]{selectedTime});
					if (isMultipleEnsembles())
						createMultipleEnsembleTimeSeriesSets(timeSeriesView, coverageArrays,selectedTime);
					else {
						TripleBox<Long, TaskRunDescriptor, EnsembleMember>  key = new TripleBox<>(selectedTime, null,EnsembleMember.MAIN);
						coverageArrays.put(key, new CoverageArrays(timeSeriesView,zParameter));
					}
				}
			}
			else if (isMultipleEnsembles())
				createMultipleEnsembleTimeSeriesSets(timeSeriesView, coverageArrays,Long.MIN_VALUE);
			else
				coverageArrays.put(null, new CoverageArrays(timeSeriesView,zParameter));

			return coverageArrays;
		}
		finally {
			timeSeriesView.setSelectedExternalForecastTimes(previousForecastTimes);
			timeSeriesView.setSelectedForecastTimeZeros(previousForecastTimeZeros);
			timeSeriesView.setTaskRunSelection(previousTaskRunSelection);
		}
	}

	/**
	 * Adds one entry per ensemble member found for forecastTime, each with its sets narrowed to
	 * that member. Three cases: value and direction both per member, only value per member, u and
	 * v both per member; the other sets pass unchanged. When only the direction sets are per
	 * member no case matches and nothing is added.
	 */
	private void createMultipleEnsembleTimeSeriesSets(TimeSeriesView timeSeriesView, final Map<TripleBox<Long, TaskRunDescriptor, EnsembleMember>, CoverageArrays> coverageArrays, long forecastTime) throws Exception {
		// create a CoverageArrays for every ensemble member
		boolean valueTimeSeriesSetsMultipleEnsemble = isMultipleEnsembleTimeSeriesSets(valueTimeSeriesSets);
		boolean directionTimeSeriesSetsMultipleEnsemble = isMultipleEnsembleTimeSeriesSets(directionTimeSeriesSets);
		if (directionTimeSeriesSetsMultipleEnsemble && valueTimeSeriesSetsMultipleEnsemble) {
			final TimeSeriesSet valueTimeSeriesSet = this.valueTimeSeriesSets.get(0);
			final TimeSeriesSet originalDirectionTimeSeriesSet = this.directionTimeSeriesSets.get(0);
			EnsembleSelection selection = originalDirectionTimeSeriesSet.getEnsembleSelection();
			EnsembleSelection selection2 = valueTimeSeriesSet.getEnsembleSelection();
			// Both selections must be equal so one member id picks matching value and direction
			// series; otherwise a configuration error is thrown.
			if (!selection.equals(selection2))
				throw configFile.error("ensemble selection %s of uTimeSeriesSet does not equal ensemble selection %s of vTimeSeriesSet.", selection, selection2);
			String ensembleId = selection.getEnsembleId();
			CollectionUtils.forEach(getForecastEnsembleSet(timeSeriesView, originalDirectionTimeSeriesSet, forecastTime), (Consumer<TripleBox<Long, TaskRunDescriptor, EnsembleMember>, DataStoreException>) member -> {
				EnsembleMember ensembleMember = member.getValue2();
				EnsembleSelection ensembleSelection = new EnsembleSelection(ensembleId, new String[]{ensembleMember.getId()});
				TimeSeriesSet vTimeSeriesSet = originalDirectionTimeSeriesSet.createForEnsembleSelection(ensembleSelection);
				// The set built from the value sets is named uTimeSeriesSet and goes in as value
				// sets; the one from the direction sets goes in as direction sets.
				TimeSeriesSet uTimeSeriesSet = valueTimeSeriesSet.createForEnsembleSelection(ensembleSelection);
				CoverageArrays previousEntry = coverageArrays.put(member, new CoverageArrays(timeSeriesView,zParameter, new TimeSeriesSets(uTimeSeriesSet), new TimeSeriesSets(vTimeSeriesSet), uTimeSeriesSets, vTimeSeriesSets, redTimeSeriesSets, greenTimeSeriesSets, blueTimeSeriesSets));
				// Each member key is expected to be added only once.
				assert previousEntry == null;
			});
		} else if (valueTimeSeriesSetsMultipleEnsemble) {
			final TimeSeriesSet valueTimeSeriesSet = this.valueTimeSeriesSets.get(0);
			String ensembleId = valueTimeSeriesSet.getEnsembleSelection().getEnsembleId();
			CollectionUtils.forEach(getForecastEnsembleSet(timeSeriesView, valueTimeSeriesSet, forecastTime), (Consumer<TripleBox<Long, TaskRunDescriptor, EnsembleMember>, DataStoreException>) member -> {
				EnsembleMember ensembleMember = member.getValue2();
				// The MAIN member keeps the original set without a narrowed selection.
				TimeSeriesSet valueTimeSeriesSet2 = ensembleMember == EnsembleMember.MAIN ? valueTimeSeriesSet : valueTimeSeriesSet.createForEnsembleSelection(new EnsembleSelection(ensembleId, new String[]{ensembleMember.getId()}));
				CoverageArrays previousEntry = coverageArrays.put(member, new CoverageArrays(timeSeriesView,zParameter, new TimeSeriesSets(valueTimeSeriesSet2), directionTimeSeriesSets, uTimeSeriesSets, vTimeSeriesSets, redTimeSeriesSets, greenTimeSeriesSets, blueTimeSeriesSets));
				assert previousEntry == null;
			});
		} else if (isMultipleEnsembleTimeSeriesSets(uTimeSeriesSets) && isMultipleEnsembleTimeSeriesSets(vTimeSeriesSets)) {
			final TimeSeriesSet originalUTimeSeriesSet = this.uTimeSeriesSets.get(0);
			final TimeSeriesSet originalVTimeSeriesSet = this.vTimeSeriesSets.get(0);
			EnsembleSelection selection = originalUTimeSeriesSet.getEnsembleSelection();
			EnsembleSelection selection2 = originalVTimeSeriesSet.getEnsembleSelection();
			if (!selection.equals(selection2))
				throw configFile.error("ensemble selection %s of uTimeSeriesSet does not equal ensemble selection %s of vTimeSeriesSet.", selection, selection2);
			String ensembleId = selection.getEnsembleId();
			CollectionUtils.forEach(getForecastEnsembleSet(timeSeriesView, originalUTimeSeriesSet, forecastTime), (Consumer<TripleBox<Long, TaskRunDescriptor, EnsembleMember>, DataStoreException>) member -> {
				EnsembleMember ensembleMember = member.getValue2();
				EnsembleSelection ensembleSelection = new EnsembleSelection(ensembleId, new String[]{ensembleMember.getId()});
				TimeSeriesSet uTimeSeriesSet = originalUTimeSeriesSet.createForEnsembleSelection(ensembleSelection);
				TimeSeriesSet vTimeSeriesSet = originalVTimeSeriesSet.createForEnsembleSelection(ensembleSelection);
				CoverageArrays previousEntry = coverageArrays.put(member, new CoverageArrays(timeSeriesView,zParameter, valueTimeSeriesSets, directionTimeSeriesSets, new TimeSeriesSets(uTimeSeriesSet), new TimeSeriesSets(vTimeSeriesSet), redTimeSeriesSets, greenTimeSeriesSets, blueTimeSeriesSets));
				assert previousEntry == null;
			});
		}
	}

	/**
	 * Keys carry forecastTime and no task run. A single-member selection gives one MAIN key;
	 * otherwise one key per member of the headers the view creates for the set.
	 */
	private static Set<TripleBox<Long, TaskRunDescriptor, EnsembleMember>> getForecastEnsembleSet(TimeSeriesView timeSeriesView, TimeSeriesSet timeSeriesSet, long forecastTime) throws DataStoreException {
		FewsTimeSeriesHeaders timeSeriesHeades = timeSeriesView.createTimeSeriesHeaders(timeSeriesSet);
		Set<TripleBox<Long, TaskRunDescriptor, EnsembleMember>> result = new HashSet<>();
		if (isSingleEnsembleMember(timeSeriesView,timeSeriesSet)) {
			result.add(new TripleBox<>(forecastTime, null, EnsembleMember.MAIN));
			return result;
		}
		for (int i = 0; i < timeSeriesHeades.size(); i++) {
			FewsTimeSeriesHeader header = timeSeriesHeades.get(i);
			EnsembleMember ensembleMember = header.getEnsembleMember();
			result.add(new TripleBox<>(forecastTime, null, ensembleMember));
		}
		return result;
	}

	/**
	 * A fixed member counts as single; a selection without ensemble id does not; an id unknown to
	 * the view's ensembles counts as single; otherwise single when the ensemble has one member.
	 */
	private static boolean isSingleEnsembleMember(TimeSeriesView timeSeriesView, TimeSeriesSet timeSeriesSet) {
		EnsembleSelection ensembleSelection = timeSeriesSet.getEnsembleSelection();
		if (ensembleSelection.getSingleFixedMemberId() != null)
			return true;
		String ensembleId = ensembleSelection.getEnsembleId();
		if (ensembleId == null)
			return false;
		Ensemble ensemble = timeSeriesView.getBlobs().getEnsembles().get(ensembleId);
		if (ensemble == null ) {
			return true;
		}
		return  ensemble.size() == 1;
	}

	/**
	 * True when the value or direction sets are per member, or when both u and v are.
	 */
	private boolean isMultipleEnsembles() {
		if (isMultipleEnsembleTimeSeriesSets(valueTimeSeriesSets)) return true;
		if (isMultipleEnsembleTimeSeriesSets(directionTimeSeriesSets)) return true;
		if (isMultipleEnsembleTimeSeriesSets(uTimeSeriesSets) && isMultipleEnsembleTimeSeriesSets(vTimeSeriesSets)) return true;
		return false;
	}

	/**
	 * Only a collection holding exactly one set qualifies, and only when its selection is neither
	 * ONLY_MAIN nor NONE.
	 */
	private static boolean isMultipleEnsembleTimeSeriesSets(TimeSeriesSets timeSeriesSets) {
		if (timeSeriesSets == null || timeSeriesSets.size() != 1) return false;
		TimeSeriesSet timeSeriesSet = timeSeriesSets.get(0);
		return (timeSeriesSet.getEnsembleSelection() != EnsembleSelection.ONLY_MAIN && timeSeriesSet.getEnsembleSelection() != EnsembleSelection.NONE);
	}

	/**
	 * Flattens the entries' headers in map iteration order, each entry in value, direction, u, v,
	 * red, green, blue order; sigma headers are left out. Disabled entries add copies with a
	 * Period.NEVER view period, keeping their positions while nothing is read for them.
	 */
	@SafeVarargs
	public static FewsTimeSeriesHeaders getHeaders(Map<TripleBox<Long, TaskRunDescriptor, EnsembleMember>, CoverageArrays>... coverageArrays) {
		FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(coverageArrays.length);
		for (Map<TripleBox<Long, TaskRunDescriptor, EnsembleMember>, CoverageArrays> coverageArray : coverageArrays) {
			for (CoverageArrays arrays : coverageArray.values()) {
				if (arrays.disabled) {
					if (arrays.valueTimeSeriesHeaders != null)
						headers.add(arrays.valueTimeSeriesHeaders.createCopyNewViewPeriod(Period.NEVER));
					if (arrays.directionTimeSeriesHeaders != null)
						headers.add(arrays.directionTimeSeriesHeaders.createCopyNewViewPeriod(Period.NEVER));
					if (arrays.uTimeSeriesHeaders != null)
						headers.add(arrays.uTimeSeriesHeaders.createCopyNewViewPeriod(Period.NEVER));
					if (arrays.vTimeSeriesHeaders != null)
						headers.add(arrays.vTimeSeriesHeaders.createCopyNewViewPeriod(Period.NEVER));
					if (arrays.redTimeSeriesHeaders != null)
						headers.add(arrays.redTimeSeriesHeaders.createCopyNewViewPeriod(Period.NEVER));
					if (arrays.greenTimeSeriesHeaders != null)
						headers.add(arrays.greenTimeSeriesHeaders.createCopyNewViewPeriod(Period.NEVER));
					if (arrays.blueTimeSeriesHeaders != null)
						headers.add(arrays.blueTimeSeriesHeaders.createCopyNewViewPeriod(Period.NEVER));				
				} else {
					if (arrays.valueTimeSeriesHeaders != null)
						headers.add(arrays.valueTimeSeriesHeaders);
					if (arrays.directionTimeSeriesHeaders != null)
						headers.add(arrays.directionTimeSeriesHeaders);
					if (arrays.uTimeSeriesHeaders != null)
						headers.add(arrays.uTimeSeriesHeaders);
					if (arrays.vTimeSeriesHeaders != null)
						headers.add(arrays.vTimeSeriesHeaders);
					if (arrays.redTimeSeriesHeaders != null)
						headers.add(arrays.redTimeSeriesHeaders);
					if (arrays.greenTimeSeriesHeaders != null)
						headers.add(arrays.greenTimeSeriesHeaders);
					if (arrays.blueTimeSeriesHeaders != null)
						headers.add(arrays.blueTimeSeriesHeaders);
				}
			}
		}
		return headers;
	}

	/**
	 * Null for no series. A coverage read is already one coverage series and the first array is
	 * used. Scalar series, one per location, are merged into one coverage series: each time uses
	 * the layer's geometry then, series are matched to cells by original location id, and the
	 * header is the first header with its set turned into a grid set.
	 */
	private TimeSeriesArray toCoverageTimeSeriesArray(TimeSeriesArrays timeSeries, boolean showOnlyForecasts) {
		if (timeSeries.isEmpty()) return null;
		TimeSeriesArray.Type timeSeriesTimeArrayType = timeSeries.getCommonType();

		assert timeSeriesTimeArrayType != null;
		assert timeSeriesTimeArrayType == TimeSeriesArray.Type.SCALAR || timeSeriesTimeArrayType == TimeSeriesArray.Type.COVERAGE;

		if (timeSeriesTimeArrayType == TimeSeriesArray.Type.COVERAGE)
			return timeSeries.get(0);
		FewsTimeSeriesHeader prototypeHeader = (FewsTimeSeriesHeader) timeSeries.get(0).getHeader();
		FewsTimeSeriesHeader header = prototypeHeader.createCopyNewTimeSeriesSetAndLocation(prototypeHeader.getTimeSeriesSet().createForValueType(TimeSeriesValueType.GRID), prototypeHeader.getLocation(), prototypeHeader.getOriginalLocation());
		return TimeSeriesUtils.toCoveragesFromScalars(timeSeries, this::getConfiguredGeometry,
				(timeSeriesHeader) -> ((FewsTimeSeriesHeader)timeSeriesHeader).getOriginalLocation().getId(), header, showOnlyForecasts);
	}

	public static boolean containsDirection(CoverageLayerTimeSeries[] coverageTimeSeries) {
		for (CoverageLayerTimeSeries timeSeries :coverageTimeSeries )
			if(timeSeries.containsDirection())
				return true;
		return false;
	}
	public static boolean containsUV(CoverageLayerTimeSeries[] coverageTimeSeries) {
		for (CoverageLayerTimeSeries timeSeries:coverageTimeSeries )
			if(timeSeries.uTimeSeriesSets !=null)
				return true;
		return false;
	}

	/**
	 * Copies the display settings of another layer; the red/green/blue alpha and visibility
	 * threshold, the contour caches and the entries stay at this instance's values.
	 */
	private void copyPropertiesFrom(CoverageLayerTimeSeries coverageTimeSeries){
		circleSizeFunction = coverageTimeSeries.circleSizeFunction;
		circleBorderSize = coverageTimeSeries.circleBorderSize;
		visibleInTSD = coverageTimeSeries.visibleInTSD;
		visibleInSD = coverageTimeSeries.visibleInSD;
		circleBorderColor = coverageTimeSeries.circleBorderColor;
		contourValues = coverageTimeSeries.contourValues;
		arrowColor = coverageTimeSeries.arrowColor;
		arrowSymbol = coverageTimeSeries.arrowSymbol;
		uvAmplitudeParameter = coverageTimeSeries.uvAmplitudeParameter;
		uvToDirectionParameter = coverageTimeSeries.uvToDirectionParameter;
		uvFromDirectionParameter = coverageTimeSeries.uvFromDirectionParameter;
		onlyContourLines = coverageTimeSeries.onlyContourLines;
		onlyCircles = coverageTimeSeries.onlyCircles;
		flipArrow = coverageTimeSeries.flipArrow;
		multipleArrowsPerValue = coverageTimeSeries.multipleArrowsPerValue;
		arrowOverlap = coverageTimeSeries.arrowOverlap;
		showArrowsOnLines = coverageTimeSeries.showArrowsOnLines;
		arrowMinimumPixelDistanceBetweenTwoCellCenters = coverageTimeSeries.arrowMinimumPixelDistanceBetweenTwoCellCenters;
		flagsType = coverageTimeSeries.flagsType;
		quadTreeWaterLevelsLayerType = coverageTimeSeries.quadTreeWaterLevelsLayerType;
		quadTreeSubGridVelocitiesLayerType = coverageTimeSeries.quadTreeSubGridVelocitiesLayerType;  
	}

	/**
	 * Narrows every set to the locations constraint accepts; ALWAYS_VALID_CONSTRAINT returns this
	 * same instance. One map is shared by all createSubSets calls. The result keeps the display
	 * settings but has no entries until loaded.
	 */
	public CoverageLayerTimeSeries filter(Constraint<Location> constraint) {
		if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return this;
		Map<TimeSeriesSet, TimeSeriesSet> map = new HashMap<>();

		TimeSeriesSets valueSets = valueTimeSeriesSets == null ? null :valueTimeSeriesSets.createSubSets(constraint, map);
		TimeSeriesSets directionSets = directionTimeSeriesSets == null? null :directionTimeSeriesSets.createSubSets(constraint, map);
		TimeSeriesSets uSets = uTimeSeriesSets == null? null :uTimeSeriesSets.createSubSets(constraint, map);
		TimeSeriesSets vSets = vTimeSeriesSets == null? null :vTimeSeriesSets.createSubSets(constraint, map);
		TimeSeriesSets redSets = redTimeSeriesSets == null? null :redTimeSeriesSets.createSubSets(constraint, map);
		TimeSeriesSets greenSets = greenTimeSeriesSets == null? null :greenTimeSeriesSets.createSubSets(constraint, map);
		TimeSeriesSets blueSets = blueTimeSeriesSets == null? null :blueTimeSeriesSets.createSubSets(constraint, map);
		TimeSeriesSets scaleSets = sigmaScaleReferenceTimeSeriesSets == null? null :sigmaScaleReferenceTimeSeriesSets.createSubSets(constraint, map);
		CoverageLayerTimeSeries result = new CoverageLayerTimeSeries(valueSets, directionSets, uSets, vSets, redSets, greenSets, blueSets,scaleSets, zParameter,configFile);
		result.copyPropertiesFrom(this);
		return result;
	}

	/**
	 * Layers whose main sets become empty are dropped; the rest keep their order.
	 */
	public static CoverageLayerTimeSeries[] filter(CoverageLayerTimeSeries[] coverageLayerTimeSeries, Constraint<Location> locationFilter) {
		if (locationFilter==Constraint.ALWAYS_VALID_CONSTRAINT)
			return coverageLayerTimeSeries;
		CoverageLayerTimeSeries[] result = new CoverageLayerTimeSeries[coverageLayerTimeSeries.length];
		int j=0;
		for (CoverageLayerTimeSeries clts : coverageLayerTimeSeries) {
			CoverageLayerTimeSeries filterdSeries = clts.filter(locationFilter);
			if (filterdSeries.getValueOrUOrRedTimeSeriesSets().isEmpty()) continue; //remove empty sets
			result[j++] = filterdSeries;
		}
		return clasz.resizeArray(result,j);
	}

	/**
	 * Largest value at time over the entries found for key; with ignoreRgd, contour-only and
	 * red/green/blue layers are skipped. An entry answering NaN never wins the comparison, so NaN
	 * comes back only when no layer gave a number.
	 */
	public static float getMaxValue(CoverageLayerTimeSeries[] coverageTimeSeriesArray, long time, TripleBox<Long, TaskRunDescriptor, EnsembleMember> key, boolean lastBeforeOrAtTime, boolean ignoreRgd) {
		float max = Float.NEGATIVE_INFINITY;
		for (CoverageLayerTimeSeries coverageTimeSeries: coverageTimeSeriesArray) {
			if (coverageTimeSeries.onlyContourLines && ignoreRgd) continue;
			if (coverageTimeSeries.redTimeSeriesSets != null && ignoreRgd) continue;
			CoverageArrays arrays = coverageTimeSeries.getCoverageArrays(key);
			if (arrays != null) {
				float arrMax = arrays.getMaxValue(time,lastBeforeOrAtTime);
				if (arrMax > max)
					max = arrMax;
			}
		}
		if (max == Float.NEGATIVE_INFINITY)//value is not available
			return Float.NaN;
		return max;
	}

	/**
	 * The location's position in the layer's locations is used as the cell index in the flags
	 * coverage; NaN when the location is not in the layer, no entry matches or there are no flags.
	 */
	static float getScalarOrSampleFlagForLocation(Location location, CoverageLayerTimeSeries gridTimeSeries, long time, TripleBox<Long, TaskRunDescriptor, EnsembleMember> key, boolean lastBeforeOrAtTime) {
		int index = gridTimeSeries.locations.indexOf(location);
		if (index == -1)
			return Float.NaN;
		CoverageArrays arrays = gridTimeSeries.getCoverageArrays(key);
		if (arrays == null) return Float.NaN;
		return arrays.getFlagForLocation(index, time, lastBeforeOrAtTime);
	}

	/**
	 * Smallest lower and largest upper bound over the ranges of the entries found for key; EMPTY
	 * when no entry was found.
	 */
	public static FloatRange getValueRange(CoverageLayerTimeSeries[] coverageTimeSeriesArray, final TripleBox<Long, TaskRunDescriptor, EnsembleMember> key) {
		float min = Float.POSITIVE_INFINITY;
		float max = Float.NEGATIVE_INFINITY;
		for (CoverageLayerTimeSeries coverageTimeSeries : coverageTimeSeriesArray) {
			CoverageArrays arrays = coverageTimeSeries.getCoverageArrays(key);
			if (arrays != null) {
				FloatRange valueRange = arrays.getValueRange();
				if (valueRange.getLowerValue() < min)
					min = valueRange.getLowerValue();
				if (valueRange.getUpperValue() > max)
					max = valueRange.getUpperValue();
			}
		}
		if (max == Float.NEGATIVE_INFINITY)
			return FloatRange.EMPTY;
		return new FloatRange(min, max);		
	}

	/**
	 * Clears the layer and chooses class breaks: none for contour-only layers, then those of the
	 * flag kind, then direction breaks for direction layers, else the value breaks. Symbol sizes
	 * come from direction breaks for direction layers when given, else from the value breaks, and
	 * pick the arrow mask factory; the display settings then go to the layer.
	 */
	public void initCoverageLayer(CoverageLayer coverageLayer, ClassBreaks classBreaks, ClassBreaks directionBreak, ClassBreaks qualityBreaks,ClassBreaks modifierBreaks, ClassBreaks thresholdBreaks) {
		coverageLayer.clear();

		if (onlyContourLines)
			coverageLayer.setClassBreaks(null);
		else if (flagsType == FlagsType.QUALITY)
			coverageLayer.setClassBreaks(qualityBreaks);
		else if (flagsType == FlagsType.MODIFIER)
			coverageLayer.setClassBreaks(modifierBreaks);
		else if (flagsType == FlagsType.THRESHOLDS)
			coverageLayer.setClassBreaks(thresholdBreaks);
		else if (directionBreak != null && containsDirection())
			coverageLayer.setClassBreaks(directionBreak);
		else
			coverageLayer.setClassBreaks(classBreaks);
		int[] symbolSizes = !containsDirection() || directionBreak == null ? classBreaks != null ? classBreaks.getSymbolSizes() : null : directionBreak.getSymbolSizes();
		boolean isFlow = arrowSymbol == GridPlotArrowSymbolEnumStringType.FLOW;
		// Flow arrows get a head only on polygon geometries, and the same flag curves the arrow
		// tail.
		boolean withHead = isFlow && hasPolygons();
		ArrowBitmapMaskFactory arrowBitmapMaskFactory = getArrowBitmapMaskFactory(symbolSizes, isFlow, withHead);

		coverageLayer.setArrowBitmapMaskFactory(arrowBitmapMaskFactory);
		coverageLayer.setCurvedArrowTail(withHead);
		coverageLayer.setCircleBorderSize(circleBorderSize);
		coverageLayer.setCircleBorderColor(circleBorderColor);
		coverageLayer.setRedGreenBlueAlpha(redGreenBlueAlpha);
		coverageLayer.setRedGreenBlueVisibilityThreshold(redGreenBlueVisibilityThreshold);
		coverageLayer.setArrowColor(arrowColor);
		coverageLayer.setFlipArrow(flipArrow);
		coverageLayer.setArrowOverlap(arrowOverlap);
		coverageLayer.setShowArrowsOnLines(showArrowsOnLines);
		coverageLayer.setMultipleArrowsPerValue(multipleArrowsPerValue);
		coverageLayer.setArrowMinimumPixelDistanceBetweenTwoCellCenters(arrowMinimumPixelDistanceBetweenTwoCellCenters);

		// Circle sizes follow the order of locations; each is the ceiling of the function's value
		// clamped to 1..50. Example: 0.2 gives 1, and 72.3 gives 73 which becomes 50.
		if (circleSizeFunction != null){
			int[] circleSizes = new int[locations.size()];
			for (int i=0; i < circleSizes.length;i++){
				Location location = locations.get(i);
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
	 * Uses the geometry at Long.MAX_VALUE; having no geometry is treated as having polygons.
	 */
	public boolean hasPolygons() {
		Geometry geometry = getConfiguredGeometry(Long.MAX_VALUE);
		return geometry == null || geometry.getType().hasPolygons();
	}
	public boolean hasMultipleEnsembleMembers() {
		return hasMultipleEnsembleMembers(coverageArrays.keySet());
	}
	/**
	 * Compares every non-null, non-MAIN member with the first one found and returns true at the
	 * first that differs. Example: members 1, 1, 2 give true; only MAIN members give false.
	 */
	public static boolean hasMultipleEnsembleMembers(Iterable<TripleBox<Long, TaskRunDescriptor, EnsembleMember>> keys) {
		EnsembleMember lastEnsembleMember = null;
		for (TripleBox<Long, TaskRunDescriptor, EnsembleMember> key: keys) {
			if (key==null)
				continue;
			if (key.getValue2() == EnsembleMember.MAIN)
				continue;
			if (lastEnsembleMember == null) {
				lastEnsembleMember = key.getValue2();
				continue;
			}
			if (!lastEnsembleMember.equals(key.getValue2())) 
				return true;
		}
		return false;
	}

	/**
	 * Null sizes give no factory; non-flow symbols get wind arrows, flow symbols get arrows with
	 * or without head.
	 */
	public static ArrowBitmapMaskFactory getArrowBitmapMaskFactory(int[] symbolSizes, boolean isFlow, boolean withHead) {
		if (symbolSizes == null) return null;
		ArrowBitmapMaskFactory arrowBitmapMaskFactory;
		if (!isFlow)
			arrowBitmapMaskFactory = ArrowBitmapMaskFactory.createWindArrowBitmapMaskFactory(symbolSizes);
		else if (withHead)
			arrowBitmapMaskFactory = ArrowBitmapMaskFactory.createFlowArrowHeadBitmapMaskFactory(symbolSizes);
		else
			arrowBitmapMaskFactory = ArrowBitmapMaskFactory.createFlowArrowBitmapMaskFactory(symbolSizes);
		return arrowBitmapMaskFactory;
	}

	public FlagsType getFlagsType() {
		return flagsType;
	}

	/**
	 * Only scalar or sample layers take the requested type; all others are set to NONE.
	 */
	public static void setFlagsType(CoverageLayerTimeSeries[] coverageTimeSeries, FlagsType type) {
		for (CoverageLayerTimeSeries timeSeries:coverageTimeSeries) {
			timeSeries.flagsType = timeSeries.getValueType().isScalarOrSample() ? type : FlagsType.NONE;
		}
	}

	public static boolean containsContourLayers(CoverageLayerTimeSeries[] coverageTimeSeries) {
		for (CoverageLayerTimeSeries timeSeries: coverageTimeSeries)
			if (timeSeries.onlyContourLines)
				return true;
		return false;
	}

	/**
	 * Layers and coverageLayers are paired by index.
	 */
	public static void initCoverageLayers(CoverageLayerTimeSeries[] coverageTimeSeries, CoverageLayer[] coverageLayers,
	                                      ClassBreaks classBreaks, ClassBreaks directionBreaks, ClassBreaks qualityBreaks ,ClassBreaks modifierBreaks, ClassBreaks thresholdBreaks) {
		for(int i=0;i<coverageTimeSeries.length;i++)
			coverageTimeSeries[i].initCoverageLayer(coverageLayers[i], classBreaks,directionBreaks,qualityBreaks,modifierBreaks,thresholdBreaks);
	
	}

	/**
	 * First grid location found over the layers in order, or null.
	 */
	public static Location getFirstGridLocation(CoverageLayerTimeSeries[] coverageTimeSeries, final Period period) {
		for (CoverageLayerTimeSeries timeSeries :coverageTimeSeries){
			Location location = getGridLocation(timeSeries, period);  
			if (location != null)
				return location;
		}
		return null;
	}

	/**
	 * First original location in period of the first main set, for grid sets only; null otherwise.
	 */
	private static Location getGridLocation(CoverageLayerTimeSeries coverageTimeSeries, final Period period){
		TimeSeriesSets timeSeriesSets = coverageTimeSeries.getValueOrUOrRedTimeSeriesSets() ;
		if (timeSeriesSets == null)
			return null;
		if (timeSeriesSets.isEmpty()) return null;
		TimeSeriesSet timeSeriesSet = timeSeriesSets.get(0);
		if (timeSeriesSet.getValueType() != TimeSeriesValueType.GRID) {
			return null;
		}
		assert timeSeriesSet.getLocationRelation() == LocationRelation.NONE;//gridHierarchy not supported yet
		Locations locations = timeSeriesSet.getOriginalLocations(period);
		if (locations.isEmpty())
			return null;
		return locations.get(0);
	}

	/**
	 * When at least one layer's first main set is a forecast type, only such layers are kept;
	 * otherwise the array is returned as is, as are null and empty input.
	 */
	public static CoverageLayerTimeSeries[] remainForecastLayers(CoverageLayerTimeSeries[] timeSeries) {
		if (timeSeries == null||timeSeries.length==0)
			return timeSeries;

		boolean found = false;
		for (CoverageLayerTimeSeries timeSerie : timeSeries) {
			if(timeSerie.getValueOrUOrRedTimeSeriesSets().get(0).getTimeSeriesType().isForecast()) {
				found = true;
				break;
			}
		}
		if (!found)
			return timeSeries;

		return clasz.newArrayFromWhere(timeSeries,item -> item.getValueOrUOrRedTimeSeriesSets().get(0).getTimeSeriesType().isForecast());	
	}

	/**
	 * Checks value, direction, u and v sets; color and sigma sets are not examined.
	 */
	public boolean containsAnyChildLocation() {
		if(valueTimeSeriesSets != null && LocationUtils.containsAnyChildLocation(valueTimeSeriesSets.getOriginalLocations(Period.ANY_TIME)))
			return true;
		if(directionTimeSeriesSets != null && LocationUtils.containsAnyChildLocation(directionTimeSeriesSets.getOriginalLocations(Period.ANY_TIME)))
			return true;
		if(uTimeSeriesSets != null && LocationUtils.containsAnyChildLocation(uTimeSeriesSets.getOriginalLocations(Period.ANY_TIME)))
			return true;
		if(vTimeSeriesSets != null && LocationUtils.containsAnyChildLocation(vTimeSeriesSets.getOriginalLocations(Period.ANY_TIME)))
			return true;
		return false;
	}

	public static boolean containsAnyChildLocation(CoverageLayerTimeSeries[] gridLayerTimeSeries) {
		for (CoverageLayerTimeSeries timeSeries : gridLayerTimeSeries) {
			if (timeSeries.containsAnyChildLocation())
				return true;
		}
		return false;
	}
	
	/**
	 * Orders keys newest forecast time first. At equal times, keys without task run come first and
	 * are ordered by member; keys with task runs are ordered by earliest dispatch time, then by
	 * newToOldComparator. Example: times 200 and 100 put 200 first. In a TreeSet, keys comparing
	 * as 0 are kept once.
	 */
	private static final Comparator<TripleBox<Long, TaskRunDescriptor, EnsembleMember>> FORECAST_COMPARATOR = (f, of) -> {
		long firstForecastTime = f.getValue0();
		long secondForecastTime = of.getValue0();
		if (firstForecastTime < secondForecastTime)
			return 1;
		else if (firstForecastTime > secondForecastTime)
			return -1;
		TaskRunDescriptor firstTask = f.getValue1();
		TaskRunDescriptor secondTask = of.getValue1();
		if (firstTask == null && secondTask == null)
			return f.getValue2().compareTo(of.getValue2());
		if (firstTask == null)
			return -1;
		if (secondTask == null)
			return 1;
		if (firstTask.getDispatchTime() < secondTask.getDispatchTime())
			return -1;
		if (firstTask.getDispatchTime() > secondTask.getDispatchTime())
			return 1;
		return TaskRunDescriptor.newToOldComparator(firstTask, secondTask);
	};

	/**
	 * All non-null keys of all layers, sorted and deduplicated by FORECAST_COMPARATOR.
	 */
	@SuppressWarnings("unchecked")
	public static TripleBox<Long, TaskRunDescriptor, EnsembleMember>[] getForecasts(CoverageLayerTimeSeries[] coverageTimeSeriesArray) {
		Set<TripleBox<Long, TaskRunDescriptor, EnsembleMember>> keys = new TreeSet<>(FORECAST_COMPARATOR);
		for (CoverageLayerTimeSeries coverageTimeSeries: coverageTimeSeriesArray) {
			for (TripleBox<Long, TaskRunDescriptor, EnsembleMember> key: coverageTimeSeries.coverageArrays.keySet()) {
				if (key == null) continue;
				keys.add(key);
			}
		}
		return TripleBox.clasz.newArrayFrom(keys);
	}

	/**
	 * Spans the earliest start to the latest end of the value coverage series only; entries
	 * without or with empty value series are skipped.
	 */
	public static Period getPeriod(CoverageLayerTimeSeries[] timeSeries) {
		long min = Long.MAX_VALUE;
		long max = Long.MIN_VALUE;
		for (CoverageLayerTimeSeries coverageTimeSeries: timeSeries) {
			for (CoverageArrays arrays : coverageTimeSeries.coverageArrays.values()) {
				TimeSeriesArray coverageArray = arrays.valueCoverageArray;
				if (coverageArray == null || coverageArray.isEmpty()) continue;
				if (coverageArray.getStartTime() < min)
					min = coverageArray.getStartTime();
				if (coverageArray.getEndTime() > max)
					max = coverageArray.getEndTime();
			}
		}
		return Period.create(min, max);
	}

	/**
	 * Aggregates each entry's value coverage series to aggregatePeriod and stores the result in
	 * place. Entries without value series, without headers or with scalar sets are skipped.
	 * headerKeys and the removed-interval counter are shared over all layers and entries.
	 */
	public static void aggregateCoverages(CoverageLayerTimeSeries[] timeSeries, TimeSeriesView timeSeriesView, TimeStep aggregatePeriod, TimeSeriesAggregationUtils.AggregationType aggregateType,
	                                      boolean removeIncompleteIntervals, boolean checkForRunTimeChanges) throws DataStoreException {
		UniqueList<Box<Long, TaskRunDescriptor>> headerKeys = Box.clasz.<Box<Long, TaskRunDescriptor>>clasz().newUniqueList();
		AtomicLong offSetNegativeIntervalsRemovedCount = new AtomicLong();
		for (CoverageLayerTimeSeries ts: timeSeries) {
			for (CoverageArrays arrays : ts.coverageArrays.values()) {
				TimeSeriesArray valueCoverageArray = arrays.valueCoverageArray;
				if (valueCoverageArray == null) continue;
				FewsTimeSeriesHeaders headers = arrays.getValueOrUOrRedTimeSeriesHeaders();
				if (headers == null || headers.isEmpty()) continue;
				if (headers.get(0).getTimeSeriesSet().getValueType() == TimeSeriesValueType.SCALAR) continue;
				Qualifier forecastQualifier = getForecastQualifier((FewsTimeSeriesHeader) valueCoverageArray.getHeader(), timeSeriesView.getRegionConfig().getQualifiers(), headerKeys);
				TimeSeriesArray coverageArray = AggregationUtils.aggregate(timeSeriesView, aggregatePeriod, aggregateType, removeIncompleteIntervals, checkForRunTimeChanges, valueCoverageArray, ts.valueTimeSeriesSets.get(0), forecastQualifier, offSetNegativeIntervalsRemovedCount);
				arrays.valueCoverageArray = coverageArray;
			}
		}
	}
	
	/**
	 * Replaces each entry's series with those interpolated to referenceValue: by z for entries
	 * with a z parameter, by sigma for those with sigma reference headers; other entries stay as
	 * they are. A series whose headers are missing, empty or scalar becomes null.
	 */
	public static void applyLayerReference(CoverageLayerTimeSeries[] coverageTimeSeries, TimeSeriesView timeSeriesView, float referenceValue) {
		for (CoverageLayerTimeSeries coverageLayerTimeSeries : coverageTimeSeries) {
			for (CoverageArrays arrays : coverageLayerTimeSeries.coverageArrays.values()) {
				if (arrays.zParameter != Parameter.NONE) {
					arrays.valueCoverageArray = applyZLayerInterpolation(timeSeriesView, referenceValue, arrays.valueCoverageArray, arrays.valueTimeSeriesHeaders);
					arrays.directionCoverageArray = applyZLayerInterpolation(timeSeriesView, referenceValue, arrays.directionCoverageArray, arrays.directionTimeSeriesHeaders);
					arrays.uCoverageArray = applyZLayerInterpolation(timeSeriesView, referenceValue, arrays.uCoverageArray, arrays.uTimeSeriesHeaders);
					arrays.vCoverageArray = applyZLayerInterpolation(timeSeriesView, referenceValue, arrays.vCoverageArray, arrays.vTimeSeriesHeaders);
					arrays.redCoverageArray = applyZLayerInterpolation(timeSeriesView, referenceValue, arrays.redCoverageArray, arrays.redTimeSeriesHeaders);
					arrays.greenCoverageArray = applyZLayerInterpolation(timeSeriesView, referenceValue, arrays.greenCoverageArray, arrays.greenTimeSeriesHeaders);
					arrays.blueCoverageArray = applyZLayerInterpolation(timeSeriesView, referenceValue, arrays.blueCoverageArray, arrays.blueTimeSeriesHeaders);
				}else if(arrays.sigmaScaleReferenceTimeSeriesHeaders!=null){
					arrays.valueCoverageArray = applySigmaLayerInterpolation(timeSeriesView, referenceValue, arrays.valueCoverageArray, arrays.valueTimeSeriesHeaders, arrays.sigmaScaleReferenceTimeSeriesHeaders);
					arrays.directionCoverageArray = applySigmaLayerInterpolation(timeSeriesView, referenceValue, arrays.directionCoverageArray, arrays.directionTimeSeriesHeaders, arrays.sigmaScaleReferenceTimeSeriesHeaders);
					arrays.uCoverageArray = applySigmaLayerInterpolation(timeSeriesView, referenceValue, arrays.uCoverageArray, arrays.uTimeSeriesHeaders, arrays.sigmaScaleReferenceTimeSeriesHeaders);
					arrays.vCoverageArray = applySigmaLayerInterpolation(timeSeriesView, referenceValue, arrays.vCoverageArray, arrays.vTimeSeriesHeaders, arrays.sigmaScaleReferenceTimeSeriesHeaders);
					arrays.redCoverageArray = applySigmaLayerInterpolation(timeSeriesView, referenceValue, arrays.redCoverageArray, arrays.redTimeSeriesHeaders, arrays.sigmaScaleReferenceTimeSeriesHeaders);
					arrays.greenCoverageArray = applySigmaLayerInterpolation(timeSeriesView, referenceValue, arrays.greenCoverageArray, arrays.greenTimeSeriesHeaders, arrays.sigmaScaleReferenceTimeSeriesHeaders);
					arrays.blueCoverageArray = applySigmaLayerInterpolation(timeSeriesView, referenceValue, arrays.blueCoverageArray, arrays.blueTimeSeriesHeaders, arrays.sigmaScaleReferenceTimeSeriesHeaders);
				}
			}
		}
	}

	/**
	 * Layers are paired by index with referenceTimeSeries; each entry's series become differences
	 * to the first entry the reference layer's map iterates. u and v always use relative mode
	 * true, the other kinds use isRelative.
	 */
	public static void calculateDifference(CoverageLayerTimeSeries[] timeSeries, CoverageLayerTimeSeries[] referenceTimeSeries, boolean isRelative) {
		for (int i = 0; i < timeSeries.length; i++) {
			CoverageLayerTimeSeries coverageTimeSeries = timeSeries[i];
			CoverageLayerTimeSeries referenceCoverageTimeSeries = referenceTimeSeries[i];
			CoverageArrays referenceCoverageArray = referenceCoverageTimeSeries.coverageArrays.values().iterator().next();
			for (CoverageArrays arrays : coverageTimeSeries.coverageArrays.values()) {
				TaskRunDifferencePostProcessor.calculateDifference(arrays.valueCoverageArray, referenceCoverageArray.valueCoverageArray, isRelative);
				TaskRunDifferencePostProcessor.calculateDifference(arrays.directionCoverageArray, referenceCoverageArray.directionCoverageArray, isRelative);
				TaskRunDifferencePostProcessor.calculateDifference(arrays.uCoverageArray, referenceCoverageArray.uCoverageArray, true);
				TaskRunDifferencePostProcessor.calculateDifference(arrays.vCoverageArray, referenceCoverageArray.vCoverageArray, true);
				TaskRunDifferencePostProcessor.calculateDifference(arrays.redCoverageArray, referenceCoverageArray.redCoverageArray, isRelative);
				TaskRunDifferencePostProcessor.calculateDifference(arrays.greenCoverageArray, referenceCoverageArray.greenCoverageArray, isRelative);
				TaskRunDifferencePostProcessor.calculateDifference(arrays.blueCoverageArray, referenceCoverageArray.blueCoverageArray, isRelative);
			}
		}
	}

	/**
	 * A null series stays null and scalar or missing headers give null; otherwise interpolation
	 * uses the first sigma reference header.
	 */
	private static TimeSeriesArray applySigmaLayerInterpolation(TimeSeriesView timeSeriesView, float referenceValue, TimeSeriesArray array, FewsTimeSeriesHeaders timeSeriesHeaders , FewsTimeSeriesHeaders sigmaScaleReferenceTimeSeriesHeaders) {
		if (array == null)
			return null;
		if (isScalar(timeSeriesHeaders))
			return null;
		return GridDisplaySigmaLayerInterpolationUtils.interpolateSigmaLayers(array, sigmaScaleReferenceTimeSeriesHeaders.get(0), referenceValue, timeSeriesView);
	}

	/**
	 * Same null and scalar rules as the sigma variant; interpolation works on z only.
	 */
	private static TimeSeriesArray applyZLayerInterpolation(TimeSeriesView timeSeriesView, float referenceValue, TimeSeriesArray array, FewsTimeSeriesHeaders timeSeriesHeaders) {
		if (array == null)
			return null;
		if (isScalar(timeSeriesHeaders))
			return null;
		return GridDisplayZLayerInterpolationUtils.interpolateZLayers(array, referenceValue, timeSeriesView);
	}

	/**
	 * Missing or empty headers count as scalar, so interpolation is not tried for them.
	 */
	private static boolean isScalar(FewsTimeSeriesHeaders headers) {
		if (headers == null)
			return true;
		if (headers.isEmpty())
			return true;
		return headers.get(0).getTimeSeriesSet().getValueType() == TimeSeriesValueType.SCALAR;
	}

	/**
	 * Joins the reference ranges of all entries; EMPTY when none has one.
	 */
	public static FloatRange getLayerReferenceRange(CoverageLayerTimeSeries[] timeSeries) {
		FloatRange floatRange = FloatRange.EMPTY;
		for (CoverageLayerTimeSeries coverageTimeSeries: timeSeries) {
			for (CoverageArrays arrays : coverageTimeSeries.coverageArrays.values()) {
				floatRange = floatRange.join(arrays.layerReferenceRange);
			}
		}
		return floatRange;
	}

	/**
	 * The first layer with a z parameter gives it; otherwise the first layer with sigma sets gives
	 * their first set's parameter.
	 */
	public static Parameter getLayerReferenceParameter(CoverageLayerTimeSeries[] timeSeries) {
		FloatRange floatRange = FloatRange.EMPTY;
		for (CoverageLayerTimeSeries coverageTimeSeries: timeSeries) {
			if (coverageTimeSeries.zParameter != Parameter.NONE)
				return coverageTimeSeries.zParameter;
			if(coverageTimeSeries.sigmaScaleReferenceTimeSeriesSets!=null)
				return coverageTimeSeries.sigmaScaleReferenceTimeSeriesSets.get(0).getParameter();
		}
		return Parameter.NONE;
	}

	/**
	 * Passes referenceValue to both the sigma and the z update for value, direction, u and v
	 * series; color series are not touched.
	 */
	public static void updateLayerReference(CoverageLayerTimeSeries[] coverageTimeSeries, float referenceValue) {
		for(CoverageLayerTimeSeries timeSeries : coverageTimeSeries) {
			for (CoverageArrays arrays : timeSeries.coverageArrays.values()) {
				GridDisplaySigmaLayerInterpolationUtils.updateLayerSigmaScaleReference(arrays.valueCoverageArray, referenceValue);
				GridDisplaySigmaLayerInterpolationUtils.updateLayerSigmaScaleReference(arrays.directionCoverageArray, referenceValue);
				GridDisplaySigmaLayerInterpolationUtils.updateLayerSigmaScaleReference(arrays.uCoverageArray, referenceValue);
				GridDisplaySigmaLayerInterpolationUtils.updateLayerSigmaScaleReference(arrays.vCoverageArray, referenceValue);
				GridDisplayZLayerInterpolationUtils.updateLayerZ(arrays.valueCoverageArray, referenceValue);
				GridDisplayZLayerInterpolationUtils.updateLayerZ(arrays.directionCoverageArray, referenceValue);
				GridDisplayZLayerInterpolationUtils.updateLayerZ(arrays.uCoverageArray, referenceValue);
				GridDisplayZLayerInterpolationUtils.updateLayerZ(arrays.vCoverageArray, referenceValue);
			}
		}
	}

	/**
	 * Creates a copy whose time series sets use the read complete forecast read/write mode.
	 */
	public CoverageLayerTimeSeries createForReadCompleteForecast(){
		TimeSeriesSets vtss,utss,dtss,vtsss,rtss,gtss,btss,sigma;
		vtss = createForReadWriteMode(valueTimeSeriesSets);
		dtss = createForReadWriteMode(directionTimeSeriesSets);
		utss = createForReadWriteMode(uTimeSeriesSets);
		vtsss = createForReadWriteMode(vTimeSeriesSets);
		sigma = createForReadWriteMode(sigmaScaleReferenceTimeSeriesSets);
		rtss = createForReadWriteMode(redTimeSeriesSets);
		gtss = createForReadWriteMode(greenTimeSeriesSets);
		btss = createForReadWriteMode(blueTimeSeriesSets);
		// Display settings are not carried over; they start at their defaults.
		CoverageLayerTimeSeries coverageSeries = new CoverageLayerTimeSeries(vtss,dtss,utss,vtsss,rtss,gtss,btss,sigma,zParameter,configFile);
		return coverageSeries;
	}
	private static TimeSeriesSets createForReadWriteMode(TimeSeriesSets sets) {
		if(sets==null) return null;
		return sets.createForReadWriteMode(TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST);
	}
	/**
	 * Copy whose sets are limited to location; display settings start at their defaults and there
	 * are no entries.
	 */
	public CoverageLayerTimeSeries createForLocation(Location location){
		TimeSeriesSets vtss,utss,dtss,vtsss,rtss,gtss,btss,sigma;
		vtss = createForLocation(valueTimeSeriesSets,location);
		dtss = createForLocation(directionTimeSeriesSets,location);
		utss = createForLocation(uTimeSeriesSets,location);
		vtsss = createForLocation(vTimeSeriesSets,location);
		sigma = createForLocation(sigmaScaleReferenceTimeSeriesSets,location);
		rtss = createForLocation(redTimeSeriesSets,location);
		gtss = createForLocation(greenTimeSeriesSets,location);
		btss = createForLocation(blueTimeSeriesSets,location);
		CoverageLayerTimeSeries coverageSeries = new CoverageLayerTimeSeries(vtss,dtss,utss,vtsss,rtss,gtss,btss,sigma,zParameter,configFile);
		return coverageSeries;
	}

	private static TimeSeriesSets createForLocation(TimeSeriesSets sets, Location location) {
		if(sets==null) return null;
		return sets.createForLocations(location);
	}

	/**
	 * Headers and loaded series of one entry of the outer map. As an inner class it reads the
	 * outer layer's sets, flagsType and geometry. Headers are fixed at construction; the series
	 * are filled by setArrays and may later be changed by aggregation, layer reference
	 * interpolation or difference calculation.
	 */
	public final class CoverageArrays {
		private final FewsTimeSeriesHeaders valueTimeSeriesHeaders;
		private final FewsTimeSeriesHeaders directionTimeSeriesHeaders;
		private final FewsTimeSeriesHeaders uTimeSeriesHeaders;
		private final FewsTimeSeriesHeaders vTimeSeriesHeaders;
		private final FewsTimeSeriesHeaders redTimeSeriesHeaders;
		private final FewsTimeSeriesHeaders greenTimeSeriesHeaders;
		private final FewsTimeSeriesHeaders blueTimeSeriesHeaders;
		private final FewsTimeSeriesHeaders sigmaScaleReferenceTimeSeriesHeaders;//sigma layer

		private final Parameter zParameter;

		private TimeSeriesArray valueCoverageArray = null;
		private TimeSeriesArray directionCoverageArray = null;
		private TimeSeriesArray uCoverageArray = null;
		private TimeSeriesArray vCoverageArray = null;
		private TimeSeriesArray redCoverageArray = null;
		private TimeSeriesArray greenCoverageArray = null;
		private TimeSeriesArray blueCoverageArray = null;
		/**
		 * Quality flags, modifier flags or threshold levels, when flagsType asks for one; it then
		 * takes precedence over values in drawing and in getMaxValue.
		 */
		private TimeSeriesArray flagsCoverageArray = null;

		/**
		 * z or sigma range found while loading; EMPTY without a layer reference.
		 */
		private FloatRange layerReferenceRange = FloatRange.EMPTY;

		/**
		 * Set by disableInvisibleForecasts; getHeaders then requests this entry's series with an
		 * empty period.
		 */
		private boolean disabled = false;

		/**
		 * Value headers only; every other kind, including sigma, is absent.
		 */
		CoverageArrays(FewsTimeSeriesHeaders headers,Parameter zParameter) {
			valueTimeSeriesHeaders = headers;
			this.zParameter = zParameter;
			directionTimeSeriesHeaders = null;
			uTimeSeriesHeaders = null;
			vTimeSeriesHeaders = null;
			redTimeSeriesHeaders = null;
			greenTimeSeriesHeaders = null;
			blueTimeSeriesHeaders = null;
			sigmaScaleReferenceTimeSeriesHeaders = null;
		}

		/**
		 * Creates headers for every outer set from the view's current selection. The view must
		 * have a forecast search count of 0, otherwise IllegalStateException.
		 */
		CoverageArrays(TimeSeriesView timeSeriesView,Parameter zParameter) throws DataStoreException {
			if (timeSeriesView.getForecastSearchCountPerSearchPeriod()!=0)
				throw new IllegalStateException("timeSeriesView.getForecastSearchCount() != 0");
			valueTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, valueTimeSeriesSets);
			directionTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, directionTimeSeriesSets);
			uTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, uTimeSeriesSets);
			vTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, vTimeSeriesSets);
			redTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, redTimeSeriesSets);
			greenTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, greenTimeSeriesSets);
			blueTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, blueTimeSeriesSets);
			boolean containsUV = uTimeSeriesSets != null && vTimeSeriesSets != null;

			sigmaScaleReferenceTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, sigmaScaleReferenceTimeSeriesSets);
			this.zParameter = zParameter;
		}

		/**
		 * Same rule, but with the given sets; sigma reference headers still come from the outer
		 * layer's sets.
		 */
		public CoverageArrays(TimeSeriesView timeSeriesView, Parameter zParameter, TimeSeriesSets valueTimeSeriesSets, TimeSeriesSets directionTimeSeriesSets,
								 TimeSeriesSets uTimeSeriesSets, TimeSeriesSets vTimeSeriesSets, TimeSeriesSets redTimeSeriesSets,
								 TimeSeriesSets greenTimeSeriesSets, TimeSeriesSets blueTimeSeriesSets) throws DataStoreException {
			if (timeSeriesView.getForecastSearchCountPerSearchPeriod()!=0)
				throw new IllegalStateException("timeSeriesView.getForecastSearchCount() != 0");
			valueTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, valueTimeSeriesSets);
			directionTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, directionTimeSeriesSets);
			uTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, uTimeSeriesSets);
			vTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, vTimeSeriesSets);
			redTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, redTimeSeriesSets);
			greenTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, greenTimeSeriesSets);
			blueTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, blueTimeSeriesSets);
			sigmaScaleReferenceTimeSeriesHeaders = createTimeSeriesHeaders(timeSeriesView, sigmaScaleReferenceTimeSeriesSets);
			this.zParameter = zParameter;
		}

		private FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesView timeSeriesView, TimeSeriesSets timeSeriesSets) throws DataStoreException {
			return timeSeriesSets == null ? null : timeSeriesView.createTimeSeriesHeaders(timeSeriesSets);
		}

		/**
		 * Takes this entry's slice of timeSeries from offset, in value, direction, u, v, red,
		 * green, blue order, each sized by its header count, and returns the offset after the last
		 * slice. Example: 3 value and 3 direction headers at offset 6 use [6,9) and [9,12) and
		 * return 12. Each slice is aggregated and converted to coverages; flags follow.
		 */
		private int setArrays(TimeSeriesArrays timeSeries, int offset, AggregationType aggregateType, TimeStep aggregatePeriod, boolean showOnlyForecasts, boolean removeIncompleteIntervals, ThresholdGroupList thresholdGroupList, IntSet flagsToAggregate, boolean checkForRunTimeChanges, boolean labelTextTypeRunId) {
			// offset is advanced inside the argument list, after its old value was passed as the
			// start.
			TimeSeriesArrays valueArrays = valueTimeSeriesHeaders == null ? null : selectRange(timeSeries, offset, offset += valueTimeSeriesHeaders.size());
			TimeSeriesArrays directionArrays = directionTimeSeriesHeaders == null ? null : selectRange(timeSeries, offset, offset += directionTimeSeriesHeaders.size());
			TimeSeriesArrays uArray = uTimeSeriesHeaders == null ? null : selectRange(timeSeries, offset, offset += uTimeSeriesHeaders.size());
			TimeSeriesArrays vArray = vTimeSeriesHeaders == null ? null : selectRange(timeSeries, offset, offset += vTimeSeriesHeaders.size());
			TimeSeriesArrays redArrays = redTimeSeriesHeaders == null ? null : selectRange(timeSeries, offset, offset += redTimeSeriesHeaders.size());
			TimeSeriesArrays greenArrays = greenTimeSeriesHeaders == null ? null : selectRange(timeSeries, offset, offset += greenTimeSeriesHeaders.size());
			TimeSeriesArrays blueArrays = blueTimeSeriesHeaders == null ? null : selectRange(timeSeries, offset, offset += blueTimeSeriesHeaders.size());

			TimeSeriesArrays scalarArrays = valueArrays == null ? null : AggregationUtils.aggregateScalars(valueArrays, aggregatePeriod, aggregateType, showOnlyForecasts, removeIncompleteIntervals);
			valueCoverageArray = scalarArrays == null ? null : toCoverageTimeSeriesArray(scalarArrays, labelTextTypeRunId);
			directionCoverageArray = directionArrays == null ? null : toCoverageTimeSeriesArray(AggregationUtils.aggregateScalars(directionArrays, aggregatePeriod, aggregateType, showOnlyForecasts, removeIncompleteIntervals), labelTextTypeRunId);
			uCoverageArray = uArray == null ? null : toCoverageTimeSeriesArray(AggregationUtils.aggregateScalars(uArray, aggregatePeriod, aggregateType, showOnlyForecasts, removeIncompleteIntervals), labelTextTypeRunId);
			vCoverageArray = vArray == null ? null : toCoverageTimeSeriesArray(AggregationUtils.aggregateScalars(vArray, aggregatePeriod, aggregateType, showOnlyForecasts, removeIncompleteIntervals), labelTextTypeRunId);
			redCoverageArray = redArrays == null ? null : toCoverageTimeSeriesArray(AggregationUtils.aggregateScalars(redArrays, aggregatePeriod, aggregateType, showOnlyForecasts, removeIncompleteIntervals), labelTextTypeRunId);
			greenCoverageArray = greenArrays == null ? null : toCoverageTimeSeriesArray(AggregationUtils.aggregateScalars(greenArrays, aggregatePeriod, aggregateType, showOnlyForecasts, removeIncompleteIntervals), labelTextTypeRunId);
			blueCoverageArray = blueArrays == null ? null : toCoverageTimeSeriesArray(AggregationUtils.aggregateScalars(blueArrays, aggregatePeriod, aggregateType, showOnlyForecasts, removeIncompleteIntervals), labelTextTypeRunId);
			// Quality flags come from the unaggregated value series, aggregated by maximum;
			// available quality flags are added to flagsToAggregate.
			if (flagsType == FlagsType.QUALITY && valueArrays != null) {
				TimeSeriesArrays aggregatedScalarArrays = AggregationUtils.aggregateScalars(valueArrays.convert(timeSeriesArray -> TimeSeriesUtils.toQualityFlags(timeSeriesArray)), aggregatePeriod, AggregationType.MAXIMUM, showOnlyForecasts, removeIncompleteIntervals);
				TimeSeriesUtils.addAvailableQualityFlags(aggregatedScalarArrays,flagsToAggregate);
				flagsCoverageArray = toCoverageTimeSeriesArray(aggregatedScalarArrays, labelTextTypeRunId);
			}
			else if (flagsType == FlagsType.MODIFIER && valueArrays != null) {
				TimeSeriesArrays aggregatedScalarArrays = AggregationUtils.aggregateScalars(valueArrays.convert(timeSeriesArray -> TimeSeriesUtils.toModifierFlags(timeSeriesArray)), aggregatePeriod, AggregationType.MAXIMUM, showOnlyForecasts, removeIncompleteIntervals);
				flagsCoverageArray = toCoverageTimeSeriesArray(aggregatedScalarArrays, labelTextTypeRunId);
			}
			else if (flagsType == FlagsType.THRESHOLDS && scalarArrays != null)
				flagsCoverageArray = toCoverageTimeSeriesArray(scalarArrays.convert(timeSeriesArray -> ThresholdTimeSeriesUtils.toThresholdLevels(timeSeriesArray, thresholdGroupList, flagsToAggregate, checkForRunTimeChanges)), labelTextTypeRunId);
			else flagsCoverageArray = null;
			return offset;
		}

		public TimeSeriesArray getValueOrUCoverageArray() {
			return valueCoverageArray != null ? valueCoverageArray : uCoverageArray;
		}

		public TimeSeriesArray getUCoverageArray() {
			return uCoverageArray;
		}

		public TimeSeriesArray getVCoverageArray() {
			return vCoverageArray;
		}

		public FewsTimeSeriesHeaders getValueOrUOrRedTimeSeriesHeaders() {
			return ObjectUtils.defaultIfNull(valueTimeSeriesHeaders, uTimeSeriesHeaders, redTimeSeriesHeaders);
		}

		public FewsTimeSeriesHeaders getValueOrUTimeSeriesHeaders() {
			return valueTimeSeriesHeaders != null ? valueTimeSeriesHeaders : uTimeSeriesHeaders;
		}

		/**
		 * Cell values at exactly time: the value coverage, else the u/v magnitude per cell (u 3, v
		 * 4 gives 5). Null when the time is absent, a coverage is not loaded or u and v differ in
		 * size. The assertion requires a flag type to be set.
		 */
		public float[] getValues(long time)  throws IOException {
			assert flagsType != FlagsType.NONE;
			float[] values;
			if (valueCoverageArray != null) {
				int index = valueCoverageArray.indexOfTime(time);
				if (index == -1) return null;
				Coverage coverage = valueCoverageArray.getCoverage(index);
				if (coverage == null)  return null;// Coverage not yet loaded
				values = new float[coverage.getGeometry().size()];
				coverage.read(values);
			}
			else {
				int uIndex = uCoverageArray.indexOfTime(time);
				if (uIndex == -1)  return null;
				int vIndex = vCoverageArray.indexOfTime(time);
				if (vIndex == -1)  return null;
				Coverage uCoverage = uCoverageArray.getCoverage(uIndex);
				Coverage vCoverage = vCoverageArray.getCoverage(vIndex);
				if (uCoverage == null || vCoverage == null)  return null;
				if (uCoverage.getGeometry().size() != vCoverage.getGeometry().size()) return null;
				values = new float[uCoverage.getGeometry().size()];
				float[] uValues = new float[uCoverage.getGeometry().size()];
				float[] vValues = new float[vCoverage.getGeometry().size()];
				uCoverage.read(uValues);
				vCoverage.read(vValues);
				for (int i=0;i<values.length;i++)
					values[i]=(float)Math.hypot(uValues[i],vValues[i]);
			}
			return values;
		}

		/**
		 * One cell at exactly time. Grid values whose parameter group has a datum are shifted down
		 * by datumOffset (12.5 with offset 2.0 gives 10.5). NaN when the time is absent, a
		 * coverage is not loaded or index lies outside the geometry.
		 */
		public float getValue(long time, int index, float datumOffset)  throws IOException {
			assert flagsType != FlagsType.NONE;
			if (valueCoverageArray != null) {
				int valueIndex = valueCoverageArray.indexOfTime(time);
				if (valueIndex == -1) return Float.NaN;
				Coverage coverage = valueCoverageArray.getCoverage(valueIndex);
				if (coverage == null) return Float.NaN;
				if (index >= coverage.getGeometry().size())
					return Float.NaN;
				float[] values = new float[1];
				coverage.read(values, new IndexMap(new int[]{index}));
				if (valueTimeSeriesSets.get(0).getValueType() != TimeSeriesValueType.GRID) return values[0];
				if (!valueTimeSeriesSets.get(0).getParameter().getGroup().hasDatum()) return values[0];
				return values[0] - datumOffset;
			}
			else {
				int uIndex = uCoverageArray.indexOfTime(time);
				if (uIndex == -1)  return Float.NaN;
				int vIndex = vCoverageArray.indexOfTime(time);
				if (vIndex == -1)  return Float.NaN;
				Coverage uCoverage = uCoverageArray.getCoverage(uIndex);
				Coverage vCoverage = vCoverageArray.getCoverage(vIndex);
				if (uCoverage == null || vCoverage == null)  return Float.NaN;
				if (uCoverage.getGeometry().size() != vCoverage.getGeometry().size()) return Float.NaN;
				if (index >= uCoverage.getGeometry().size()) return Float.NaN;
				float[] uValues = new float[1];
				float[] vValues = new float[1];
				IndexMap map = new IndexMap(new int[]{index});
				uCoverage.read(uValues, map);
				vCoverage.read(vValues, map);
				return (float)Math.hypot(uValues[0],vValues[0]);
			}
		}

		/**
		 * Reads the whole flag coverage and returns the value at flagIndex; NaN for no flags, no
		 * matching time, an unloaded coverage, an index out of range or a read error.
		 */
		private float getFlagForLocation(int flagIndex, long time, boolean lastBeforeOrAtTime) {
			if (flagsCoverageArray==null)
				return Float.NaN;
			int timeIndex = lastBeforeOrAtTime ? flagsCoverageArray.lastIndexBeforeOrAtTime(time) : flagsCoverageArray.indexOfTime(time);
			if (timeIndex == -1)
				return Float.NaN;
			Coverage flagCoverage = flagsCoverageArray.getCoverage(timeIndex);
			if (flagCoverage == null)
				return Float.NaN;
			int currentGeometryDataCount = flagCoverage.getGeometry().size();
			if (flagIndex < 0 || flagIndex > currentGeometryDataCount - 1)
				return Float.NaN;
			try {
				float[] values = new float[currentGeometryDataCount];
				flagCoverage.read(values);
				return values[flagIndex];
			} catch (IOException e) {
				return Float.NaN;
			}
		}

		/**
		 * Priority: flags, value, red, then u/v. For u/v the result is the hypot of both maxima,
		 * which may come from different cells (max u 3, max v 4 give 5).
		 */
		public float getMaxValue(long time, boolean lastBeforeOrAtTime) {
			if (flagsCoverageArray != null) {
				return getMaxValue(flagsCoverageArray, time, lastBeforeOrAtTime);
			}
			if (valueCoverageArray != null)
				return getMaxValue(valueCoverageArray, time, lastBeforeOrAtTime);
			if (redCoverageArray != null)
				return getMaxValue(redCoverageArray, time, lastBeforeOrAtTime);
			if (uCoverageArray != null && vCoverageArray != null)
				return (float)Math.hypot(getMaxValue(uCoverageArray, time, lastBeforeOrAtTime),getMaxValue(vCoverageArray, time, lastBeforeOrAtTime));
			return Float.NaN;
		}

		/**
		 * NaN when no time matches; otherwise the array's maximum at that time index.
		 */
		private float getMaxValue(TimeSeriesArray timeSeriesArray, long time, boolean lastBeforeOrAtTime) {
			int index = lastBeforeOrAtTime ? timeSeriesArray.lastIndexBeforeOrAtTime(time) : timeSeriesArray.indexOfTime(time);
			if (index == -1)
				return Float.NaN;
			return timeSeriesArray.getMaxFloatValue(index);
		}

		/**
		 * Value series: range over all times. u/v: only times where u and v both exist and are
		 * reliable count; the upper bound is the hypot of the maxima and the lower the smaller
		 * absolute minimum. Example: u minimum -2 and v minimum 1 give 1. EMPTY when nothing
		 * counts.
		 */
		public FloatRange getValueRange() {
			if (valueCoverageArray != null)
				return TimeSeriesUtils.getValueRange(valueCoverageArray, 0, valueCoverageArray.size());
			else if (uCoverageArray != null && vCoverageArray != null)
			{
				float min = Float.POSITIVE_INFINITY;
				float max = Float.NEGATIVE_INFINITY;
				for (int i = 0, uCoverageArraySize = uCoverageArray.size(); i < uCoverageArraySize; i++) {
					if (TimeSeriesArray.isUnreliable(uCoverageArray.getFlag(i)))//do not count unreliable values is valueRange
						continue;
					int vCoverageIndex = vCoverageArray.indexOfTime(uCoverageArray.getTime(i));
					if (vCoverageIndex == -1)//no uv at same time
						continue;
					if (TimeSeriesArray.isUnreliable(vCoverageArray.getFlag(vCoverageIndex)))//do not count unreliable values is valueRange
						continue;
					Coverage uCoverage = uCoverageArray.getCoverage(i);
					Coverage vCoverage = vCoverageArray.getCoverage(vCoverageIndex);
					float maxR = (float)Math.hypot(uCoverage.getMaxValue(), vCoverage.getMaxValue());
					float minR = Math.min(Math.abs(uCoverage.getMinValue()), Math.abs(vCoverage.getMinValue()));
					if (minR < min)
						min = minR;
					if (maxR > max)
						max = maxR;
				}
				if (max == Float.NEGATIVE_INFINITY)
					return FloatRange.EMPTY;
				return new FloatRange(min, max);
			}
			return FloatRange.EMPTY;
		}

		/**
		 * Same kind order as getHeaders and setArrays, without sigma headers and without the
		 * disabled period.
		 */
		public FewsTimeSeriesHeaders getTimeSeriesHeaders() {
			FewsTimeSeriesHeaders timeSeriesHeaders = new FewsTimeSeriesHeaders(10);

			if (valueTimeSeriesHeaders != null)
				timeSeriesHeaders.add(valueTimeSeriesHeaders);
			if (directionTimeSeriesHeaders != null)
				timeSeriesHeaders.add(directionTimeSeriesHeaders);
			if (uTimeSeriesHeaders != null)
				timeSeriesHeaders.add(uTimeSeriesHeaders);
			if (vTimeSeriesHeaders != null)
				timeSeriesHeaders.add(vTimeSeriesHeaders);
			if (redTimeSeriesHeaders != null)
				timeSeriesHeaders.add(redTimeSeriesHeaders);
			if (greenTimeSeriesHeaders != null)
				timeSeriesHeaders.add(greenTimeSeriesHeaders);
			if (blueTimeSeriesHeaders != null)
				timeSeriesHeaders.add(blueTimeSeriesHeaders);
			return timeSeriesHeaders;
		}

		/**
		 * Disabling is one-way; the entry stays in the map.
		 */
		public void disable() {
			disabled = true;
		}
	}

	/**
	 * What a scalar layer colours instead of its values: nothing else (NONE), quality flags,
	 * modifier flags or threshold levels.
	 */
	public enum FlagsType {
		NONE, QUALITY, MODIFIER, THRESHOLDS
	}

}
