/*
 * Turns a configured grid plot into animated GIF or AVI files and into single-frame snapshots, all
 * drawn on one off-screen map. The constructor does all of the setup. It builds the map from the
 * GeoMap config and creates coverage layers fed either by given arrays or by configured time
 * series sets. It then loads their data through a time series view, derives class breaks, adds
 * track layers and an optional bar legend, and gathers the time steps of all arrays into one list.
 * The public create methods then call paintImage once per time step. paintImage changes shared
 * layer state (current time, labels) before it paints, so frames are drawn one after another.
 * dispose releases the map bean.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import com.bbn.openmap.omGraphics.OMRect;
import com.bbn.openmap.proj.Proj;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import nl.ixvodex.fews.castor.AnimationComplexType;
import nl.ixvodex.fews.castor.ArrowClassBreaksChoice;
import nl.ixvodex.fews.castor.ClassBreaksChoice;
import nl.ixvodex.fews.castor.DateTimeLabelComplexType;
import nl.ixvodex.fews.castor.GridPlotBarLegendComplexType;
import nl.ixvodex.fews.castor.GridPlotComplexType;
import nl.ixvodex.fews.castor.GridPlotLegendChoice;
import nl.ixvodex.fews.castor.SpatialPlotSnapshotComplexType;
import nl.ixvodex.fews.castor.types.GridPlotLegendPlacementEnumStringType;
import nl.ixvodex.fews.castor.types.GridPlotLegendStyleStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.GeoMapRectangle;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.lib.avimoviemaker.AnimationWriter;
import nl.ixvodex.lib.avimoviemaker.AviWriterGeneral;
import nl.ixvodex.lib.avimoviemaker.ImageFileWriter;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.libx.openmap.LabelPaintUtils;
import nl.ixvodex.libx.openmap.TrackLayer;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.exolab.castor.xml.ValidationException;

/**
 * Callers should call dispose once they have finished creating images, because the map bean is
 * held for the whole life of the builder.
 */
public class XmlGridPlotAviBuilder implements Disposable {

	/**
	 * Holds every coverage, track and legend layer. Its width and height set the pixel size of
	 * each snapshot and of each movie frame.
	 */
	private final BufferedMapBeanx mapBean = new BufferedMapBeanx(false);
	private final int frameDurationMillis;
	/**
	 * Parallel to coverageLayers: entry i feeds the layer at index i, and both arrays have the
	 * same length because the layer array is created from this one's length.
	 */
	private CoverageLayerTimeSeries[] coverageLayerTimeSeries = null;
	private TrackLayer[] trackLayers = null;
	private CoverageLayer[] coverageLayers = null;
	/**
	 * Time steps of all coverage and track arrays together. Each entry becomes one movie frame.
	 */
	private final long[] times;
	private final DateFormat dateFormat;
	private final String unit;
	private final TimeSeriesDisplayOptions displayOptions;
	private final ThresholdGroups thresholdGroups;
	private final RegionLocations regionLocations;
	private final TaskRunDescriptor taskRunDescriptor;
	private final RegionConfig regionConfig;
	/**
	 * The label settings stay at their defaults unless the config is an AnimationComplexType with
	 * value or text labels.
	 */
	private boolean showValueLabels = false;
	private boolean showUnits = false;
	private AttributeDef labelAttributeDef = AttributeDef.NONE;
	private Font labelFont = null;

	/**
	 * Passes null time series arrays, so the data comes from the time series sets configured in
	 * the grid plot.
	 */
	public XmlGridPlotAviBuilder(TaskRunDescriptor runDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor,
								 Ensemble ensemble, long displayPeriodMillisRelativeToT0, boolean displayUnits, GridPlotComplexType gridPlotComplexType,
								 DataStore dataStore, DateFormat dateFormat, ConfigFile configFile, MapLayerResources mapLayerResources,
								 ConfigFileSelection<IconDescriptor> mapIconsSelection,
								 TimeSeriesDisplayOptions displayOptions, GeoMapRectangle extentDefinition, Integer snapshotWidth, Integer snapshotHeight,
								 RegionConfig fewsConfig) throws Exception {
		this(runDescriptor, moduleInstanceDescriptor, ensemble, displayPeriodMillisRelativeToT0, displayUnits, gridPlotComplexType, dataStore, dateFormat, configFile, mapLayerResources,
				mapIconsSelection, displayOptions, extentDefinition, null, snapshotWidth, snapshotHeight, fewsConfig);
	}

	/**
	 * Sets every final field, or throws when an animation config has no GeoMap. A config that is
	 * not an animation passes the check even without a GeoMap.
	 */
	public XmlGridPlotAviBuilder(TaskRunDescriptor runDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor,
								 Ensemble ensemble, long displayPeriodMillisRelativeToT0, boolean displayUnits, GridPlotComplexType gridPlotComplexType,
								 DataStore dataStore, DateFormat dateFormat, ConfigFile configFile, MapLayerResources mapLayerResources,
								 ConfigFileSelection<IconDescriptor> mapIconsSelection,
								 TimeSeriesDisplayOptions displayOptions, GeoMapRectangle extentDefinition, TimeSeriesArrays timeSeriesArrays, Integer snapshotWidth, Integer snapshotHeight,
								 RegionConfig fewsConfig) throws Exception {
		AnimationComplexType animation = null;
		if (gridPlotComplexType instanceof AnimationComplexType) {
			animation = (AnimationComplexType) gridPlotComplexType;
		}
		if (animation == null || gridPlotComplexType.getGeoMap() != null) {
			taskRunDescriptor = runDescriptor;
			// A run other than NONE supplies its own runtime region config; otherwise the given
			// fewsConfig is used. Thresholds and the coverage sets below always come from
			// fewsConfig.
			regionConfig = taskRunDescriptor != TaskRunDescriptor.NONE ?
					taskRunDescriptor.getRunTime().getRegionConfig() : fewsConfig;
			if (animation != null) {
				// Animations always show the map's own labels, whatever the GeoMap config says.
				gridPlotComplexType.getGeoMap().setLabelsVisible(true);
			}
			// Define animated map extent from top, left, right, bottom points
			OMRect extent = extentDefinition != GeoMapRectangle.NONE ?
					createExtent(extentDefinition.getTop(), extentDefinition.getLeft(),
							extentDefinition.getRight(), extentDefinition.getBottom(),
							MapBeanCastorUtils.getGeoDatum(gridPlotComplexType.getGeoMap())) : null;
			// The fourth argument is true only when the grid plot choice contains at least one
			// animated WMS layer.
			MapBeanCastorUtils.initMapBeanFromCastor(mapBean, gridPlotComplexType.getGeoMap(), true,
					MapBeanCastorUtils.countAnimatedWmsLayerInfos(gridPlotComplexType.getGridPlotComplexTypeChoice()) > 0,
					configFile, mapLayerResources, mapIconsSelection, true, false, regionConfig, extent, -1, false, false);
			if (animation != null) {
				if (animation.getValueLabels() != null) {
					showValueLabels = true;
					showUnits = animation.getValueLabels().getShowUnits();
				}
				if (animation.getTextLabels() != null) {
					// An attribute id with no matching definition in the region config stops
					// construction with a ValidationException.
					labelAttributeDef = regionConfig.getAttributeDefs()
							.get(animation.getTextLabels().getAttributeId());
					if (labelAttributeDef == null)
						throw new ValidationException("Unknown attribute " + animation.getTextLabels().getAttributeId());
					// Stays null when no font is configured, so the coverage layers keep their own
					// label font. A plain 11 point SansSerif font is passed as the default to the
					// font conversion.
					labelFont = animation.getTextLabels().getFont() != null ?
							DataStoreCastorUtils.createFontFromCastor(animation.getTextLabels().getFont(),
									new Font("SansSerif", Font.PLAIN, 11)) : null;
				}
			}
			regionLocations = regionConfig.getLocations();
			// Get data from the given time series arrays or from the configured time series sets
			if (timeSeriesArrays == null) {
				// Without given arrays, the coverage series come from the grid plot's configured
				// sets, read in GMT.
				coverageLayerTimeSeries = MapBeanCastorUtils.createCoverageLayerTimeSeries(gridPlotComplexType, fewsConfig,
						TimeZoneUtils.GMT, configFile);
			} else {
				coverageLayerTimeSeries = CoverageLayerTimeSeries.createCoverageLayerTimeSeries(timeSeriesArrays);
			}
			// Passes an empty array whose length matches the coverage series, so there is one
			// coverage layer per series, keyed under "coverage".
			coverageLayers = MapBeanCastorUtils
					.addLayersIfAbsent(mapBean, "coverage", new CoverageLayer[coverageLayerTimeSeries.length]);
			Color contourColor = gridPlotComplexType == null ? null :
					gridPlotComplexType.getContourLinesColor() == null ? null :
							DataStoreCastorUtils.createColorFromCastor(gridPlotComplexType.getContourLinesColor());

			// Initialize map size
			int mapHeight = 0;
			// Size from the GUI wins over size from the animation config. If neither is present,
			// the dimension stays 0.
			int mapWidth = 0;
			// First preference to snapshotHeight and Width from GUI
			// Second preference to snapshotHeight and Width from XML config file
			if (snapshotHeight != null) {
				mapHeight = snapshotHeight;
			} else if (animation != null) {
				mapHeight = parseSnapshotSize(animation.getHeight());
			}
			if (snapshotWidth != null) {
				mapWidth = snapshotWidth;
			} else if (animation != null) {
				mapWidth = parseSnapshotSize(animation.getWidth());
			}
			// The size must be set before zooming, and before the legend is built, because the
			// legend's strip width and length are taken from the map bean's size.
			mapBean.setSize(mapWidth, mapHeight);
			mapBean.setVisible(true);
			mapBean.zoomToDefaultExtent();
			this.dateFormat = dateFormat;

			mapBean.setSize(mapWidth, mapHeight);
			mapBean.zoomToDefaultExtent();

			// The view is bound to this run, module instance and ensemble. All coverage and track
			// data are read through it.
			TimeSeriesView view = dataStore.createTimeSeriesView(runDescriptor, moduleInstanceDescriptor, ensemble);
			view.setDisplayUnitsUsed(displayUnits);
			view.setExtendIrregularTimeStepPeriod(true);
			thresholdGroups = fewsConfig.getThresholdGroups();
			// Fills the coverage series without aggregation, passing an empty IntSet.
			CoverageLayerTimeSeries.loadTimeSeries(timeSeriesArrays, coverageLayerTimeSeries, view, thresholdGroups, new IntSet(), null,
					TimeSeriesAggregationUtils.AggregationType.NONE, false, false, false, false);
			// Coverage arrays collected here get the track arrays appended later, so the time list
			// also covers track-only times.
			TimeSeriesArrays coverageTimeSeriesArrays = CoverageLayerTimeSeries.getCoverageTimeSeriesArrays(coverageLayerTimeSeries, null);
			// Define class breaks
			frameDurationMillis = gridPlotComplexType.getMovieFrameDurationMillis();
			this.displayOptions = displayOptions;
			// Taken from the first coverage series only. It is null when there are no coverage
			// series.
			unit = getClassBreakUnit(coverageLayerTimeSeries, displayUnits);
			// Only the first configured class breaks choice is used. If there is none, breaks are
			// derived from the data range.
			ClassBreaks classBreaks = getClassBreaks(ObjectArrayUtils.getFirst(gridPlotComplexType.getClassBreaksChoice()), displayOptions, unit);
			ClassBreaks arrowClassBreaks = getClassBreaks(gridPlotComplexType.getArrowClassBreaksChoice(), displayOptions);
			// The layers must get their class breaks here before contours are computed from them.
			CoverageLayerTimeSeries.initCoverageLayers(coverageLayerTimeSeries, coverageLayers, classBreaks, arrowClassBreaks, null, null, null);
			// Determine contours
			if (contourColor != null) {
				CoverageLayerTimeSeries.updateContours(coverageLayerTimeSeries, coverageLayers, true, true, contourColor, null);
			}

			// Add Track layer to map
			TrackLayerTimeSeries[] trackLayerTimeSeries = MapBeanCastorUtils
					.createTrackLayerTimeSeries(gridPlotComplexType.getGridPlotComplexTypeChoice(), fewsConfig, TimeZoneUtils.GMT, configFile,
							Period.create(displayPeriodMillisRelativeToT0));
			// One track layer is created per track series and keyed under "track". Tracks share
			// the coverage class breaks.
			trackLayers = MapBeanCastorUtils.addLayersIfAbsent(mapBean, "track", new TrackLayer[trackLayerTimeSeries.length]);
			for (int i = 0; i < trackLayerTimeSeries.length; i++) {
				TrackLayerTimeSeries trackLayerSeries = trackLayerTimeSeries[i];
				TrackLayer trackLayer = trackLayers[i];
				trackLayer.setLineColor(trackLayerSeries.getLineColor());
				trackLayer.setDisplayCurrentTrackOnly(trackLayerSeries.getDisplayCurrentTrackOnly());
				trackLayer.setClassBreaks(classBreaks);
				// Each track set yields three headers and three arrays, passed on in that fixed
				// order of positions 0, 1 and 2.
				FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(trackLayerSeries.getTimeSeriesSets());
				trackLayerSeries.setHeaders(headers.get(0), headers.get(1), headers.get(2));
				TimeSeriesArrays timeSeriesTrackArrays = view.read(headers);
				trackLayerSeries.setArrays(timeSeriesTrackArrays.get(0), timeSeriesTrackArrays.get(1), timeSeriesTrackArrays.get(2));
				trackLayerSeries.updateLayer(trackLayer);
				coverageTimeSeriesArrays.addAll(timeSeriesTrackArrays);
			}

			GridPlotLegendChoice gridPlotLegendChoice = gridPlotComplexType.getGridPlotLegendChoice();
			// A bar legend is shown when a barLegend element exists, or when the legend style is
			// BAR.
			if (gridPlotLegendChoice != null &&
					(gridPlotLegendChoice.getBarLegend() != null ||
					(gridPlotLegendChoice.getLegendStyle() != null &&
							gridPlotLegendChoice.getLegendStyle() == GridPlotLegendStyleStringType.BAR))) {
				LegendBarLayer legendLayer = getLegendLayer(gridPlotLegendChoice);
				legendLayer.setClassBreaks(classBreaks);
				// The legend is inserted at index 0 of the map bean's components.
				mapBean.add(legendLayer, 0);
				// Colour smoothing for circles is switched on only when a bar legend is shown.
				ObjectArrayUtils.forEach(coverageLayers, (coverageLayer) -> ((CoverageLayer)coverageLayer).setAllowColorSmoothingForCircles(true));
			}
			// Worked out only after all track arrays have been added, so that frames exist for
			// track times as well.
			times = coverageTimeSeriesArrays.toAllTimesArray();
		} else {
			throw new IllegalArgumentException("ConfigError: Please specify a GeoMap. Although it is an optional element, this item is required for reports.");
		}
	}

	/**
	 * A value that is not an integer is reported as a config ValidationException, not as a
	 * NumberFormatException.
	 */
	private static int parseSnapshotSize(String dimension) throws ValidationException {
		try {
			return TextUtils.parseInt(dimension);
		} catch (NumberFormatException x) {
			throw new ValidationException("Config.Error: Value " + dimension + " specified for width or height is not a integer");
		}
	}

	/**
	 * The datum turns the x/y config values into geographic points: left and top give the
	 * upper-left corner, right and bottom the lower-right. OMRect takes latitude before longitude
	 * for each corner.
	 */
	private static OMRect createExtent(double top, double left, double right, double bottom, GeoDatum datum) throws ValidationException {
		GeoPoint topLeft = datum.createXYZ(left, top, 0);
		GeoPoint bottomRight = datum.createXYZ(right, bottom, 0);
		return new OMRect((float) topLeft.getLatitude(), (float) topLeft.getLongitude(),
				(float) bottomRight.getLatitude(), (float) bottomRight.getLongitude(), 0);
	}

	/**
	 * Uses the parameter group of the first value/U set of the first coverage series. The display
	 * unit is returned when display units are on, otherwise the stored unit.
	 */
	private static String getClassBreakUnit(CoverageLayerTimeSeries[] coverageLayerTimeSeries, boolean showDisplayUnits) {
		if (coverageLayerTimeSeries == null || coverageLayerTimeSeries.length < 1)
			return null;
		ParameterGroup group = coverageLayerTimeSeries[0].getValueOrUTimeSeriesSets().get(0).getParameter().getGroup();
		return showDisplayUnits ? group.getDisplayUnit() : group.getUnit();
    }

	/**
	 * The default strip width is 5% of the map width; for example, an 800 px map gives 40. With no
	 * barLegend element, the length is 75% of the map height, so a 600 px map gives 450.
	 */
	private LegendBarLayer getLegendLayer(GridPlotLegendChoice gridPlotLegendChoice) {
		LegendBarLayer legendBarLayer = new LegendBarLayer();
		legendBarLayer.setStripWidth((int)(mapBean.getWidth()*.05));
		GridPlotBarLegendComplexType barLegend = gridPlotLegendChoice.getBarLegend();
		if (barLegend == null) {
			legendBarLayer.setLength((int)(mapBean.getHeight()*0.75));
			return legendBarLayer;
		}
		// TOP or BOTTOM placement makes the bar as long as the map is wide. An explicit length
		// below still overrides that.
		if (barLegend.getPosition() != null) {
			GridPlotLegendPlacementEnumStringType position = barLegend.getPosition();
			legendBarLayer.setPosition(position);
			if (position == GridPlotLegendPlacementEnumStringType.TOP || position == GridPlotLegendPlacementEnumStringType.BOTTOM)
				legendBarLayer.setLength(mapBean.getWidth());
		}
		if (barLegend.hasWidth()) {
			legendBarLayer.setStripWidth(barLegend.getWidth());
		}
		if (barLegend.hasLength()) {
			legendBarLayer.setLength(barLegend.getLength());
		}
		if (barLegend.hasLabelsInside()) {
			legendBarLayer.setTickLabelsInside(barLegend.getLabelsInside());
		}
		return legendBarLayer;
	}

	/**
	 * Without a configured choice, 30 classes span the lowest to the highest value across all
	 * coverage series, graded between two predefined colours.
	 */
	private ClassBreaks getClassBreaks(ClassBreaksChoice classBreaksChoice, TimeSeriesDisplayOptions displayOptions, String unit) throws ValidationException {
		if (classBreaksChoice != null)
			return MapBeanCastorUtils.createClassBreaksFromCastor(classBreaksChoice, displayOptions, unit, null);
		FloatRange valueRange = CoverageLayerTimeSeries.getValueRange(coverageLayerTimeSeries, null);
		return new nl.ixvodex.libx.openmap.ClassBreaks(30, valueRange.getLowerValue(), valueRange.getUpperValue(),
				PredefinedColor.CLASS_BREAK_DEFAULT_GRAD1.getColor(), PredefinedColor.CLASS_BREAK_DEFAULT_GRAD2.getColor(),
				30, 70, ColorUtils.TRANSPARENT_COLOR, ColorUtils.TRANSPARENT_COLOR, ColorUtils.TRANSPARENT_COLOR);
	}

	/**
	 * Returns null when no arrow class breaks are configured, so coverage layers get none.
	 */
	private static ClassBreaks getClassBreaks(ArrowClassBreaksChoice classBreaksChoice, TimeSeriesDisplayOptions displayOptions) throws ValidationException {
		if (classBreaksChoice == null)
			return null;
		return MapBeanCastorUtils.createClassBreaksFromCastor(classBreaksChoice, displayOptions, null);
	}

	/**
	 * Writes every frame (step rate 1), each shown for the configured frame duration, at the map
	 * bean's size.
	 */
	private AnimationWriter createGifWriter(File gifFile) throws IOException {
		final int gifFrameStepRate = 1;
		final long interval = frameDurationMillis;
		return new ImageFileWriter(gifFile, ImageFileWriter.ImageWriterSuffix.GIF, mapBean, gifFrameStepRate, interval,
				0, true, false, mapBean.getWidth(), mapBean.getHeight());
	}

	private AnimationWriter createAviWriter(File aviFile) throws IOException {
		return new AviWriterGeneral(aviFile, frameDurationMillis, mapBean.getWidth(), mapBean.getHeight());
	}

	/**
	 * A single RGB image is reused for every frame, and each paint overwrites it before addFrame.
	 * If times is empty, no frames are written. The finally blocks release the graphics and the
	 * image even when the writer fails.
	 */
	private void addAnimation(AnimationWriter writer) throws IOException {
		BufferedImage image = new BufferedImage(mapBean.getWidth(), mapBean.getHeight(), BufferedImage.TYPE_INT_RGB);
		try {
			image.setAccelerationPriority(0);
			Graphics graphics = image.createGraphics();
			try {
				for (long time : times) {
					paintImage(graphics, time, true);
					writer.addFrame(image);
				}
			} finally {
				graphics.dispose();
			}
		} finally {
			image.flush();
		}
	}

	/**
	 * The writer is closed even when adding frames throws, so the file handle is released.
	 */
	public void createAnimatedGif(File gifFile) throws IOException {
		AnimationWriter writer = createGifWriter(gifFile);
		try {
			addAnimation(writer);
		} finally {
			writer.close();
		}
	}

	public void createAvi(File aviFile) throws IOException {
		AnimationWriter writer = createAviWriter(aviFile);
		try {
			addAnimation(writer);
		} finally {
			writer.close();
		}
	}

	/**
	 * An ARGB image is chosen when the projection background is not fully opaque, which keeps that
	 * transparency in the snapshot. The date/time label is painted unless the snapshot config
	 * hides it.
	 */
	public BufferedImage createSnapshot(long time, SpatialPlotSnapshotComplexType spatialPlotSnapshot) throws IOException {
		int imageType = ((Proj)mapBean.getProjection()).getBackgroundColor().getAlpha() == 255 ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
		BufferedImage image = new BufferedImage(mapBean.getWidth(), mapBean.getHeight(), imageType);
		// For single time steps select the first
		if (time == Long.MIN_VALUE && times.length > 0) {
			time = times[0];
		}
		boolean paintDateTimeLabel = true;
		Graphics graphics = image.createGraphics();
		if (spatialPlotSnapshot.getDateTimeLabelChoice() != null) {
			if (spatialPlotSnapshot.getDateTimeLabelChoice().getDateTimeLabel() != null) {
				// dateTimeLabel element
				DateTimeLabelComplexType dateTimeTabelComplexType = spatialPlotSnapshot.getDateTimeLabelChoice().getDateTimeLabel();
				// A custom font is applied only when the label is visible, and it is set on the
				// graphics before paintTime measures the text.
				paintDateTimeLabel = dateTimeTabelComplexType.getVisible();
				// Add font
				if (dateTimeTabelComplexType.getFont() != null && paintDateTimeLabel)
					graphics.setFont(DataStoreCastorUtils.createFontFromCastor(dateTimeTabelComplexType.getFont(),
							graphics.getFont()));
			} else {
				// dateTimeLabelVisible flag
				paintDateTimeLabel = spatialPlotSnapshot.getDateTimeLabelChoice().getDateTimeLabelVisible();
			}
		}
		try {
			paintImage(graphics, time, paintDateTimeLabel);
		} finally {
			graphics.dispose();
		}
		return image;
	}

	/**
	 * Gives the pixel position of a latitude/longitude in the map's current projection. It matches
	 * snapshot pixels because both use the same projection and size.
	 */
	public Point getPoint(double lat, double lon) {
		return mapBean.getProjection().forward(lat, lon);
	}

	/**
	 * Same image type choice and handling of Long.MIN_VALUE as the config-driven snapshot, but
	 * label visibility comes straight from the caller and the default font is used.
	 */
	public BufferedImage createSnapshot(long time, boolean paintDateTimeLabel) throws IOException {
		// For single time steps select the first
		if (time == Long.MIN_VALUE && times.length > 0) {
			time = times[0];
		}
		int imageType = ((Proj)mapBean.getProjection()).getBackgroundColor().getAlpha() == 255 ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
		BufferedImage image = new BufferedImage(mapBean.getWidth(), mapBean.getHeight(), imageType);
		Graphics g = image.createGraphics();
		try {
			paintImage(g, time, paintDateTimeLabel);
		} finally {
			g.dispose();
		}
		return image;
	}

	public void dispose() {
		mapBean.dispose();
	}

	/**
	 * Each call moves every coverage and track layer to the given time and rebuilds its labels.
	 * Because this state lives in the layers, the result depends only on the time passed in, not
	 * on earlier calls.
	 */
	private void paintImage(final Graphics g, long time, boolean paintTime) {
		for (int i = 0; i < coverageLayers.length; i++) {
			coverageLayerTimeSeries[i].updateCoverageLayer(coverageLayers[i], time, null, false);
			// Labels are rebuilt for each time, since shown values change per step. Labels are
			// centred only when a text attribute is configured.
			if (showValueLabels || labelAttributeDef != AttributeDef.NONE) {
				if (labelAttributeDef != AttributeDef.NONE)
					coverageLayers[i].setCenterLabels(true);
				if (labelFont != null)
					coverageLayers[i].setLabelFont(labelFont);
				coverageLayers[i].setLabels(LabelPaintUtils.getLabels(
						coverageLayers[i], coverageLayerTimeSeries[i], null, time, true, showValueLabels, showUnits ? unit : null,
						false, labelAttributeDef, CoverageLayerTimeSeries.FlagsType.NONE, displayOptions, thresholdGroups, taskRunDescriptor, false));
			}
		}
		// Track labels are built only for value labels; text attribute labels apply to coverage
		// layers alone.
		TrackLayer.setCurrentTime(trackLayers, time);
		if (showValueLabels) {
			for (TrackLayer trackLayer : trackLayers) {
				trackLayer.setLabels(LabelPaintUtils.getLabels(trackLayer, true, true, showUnits ? unit : null, false,
						displayOptions, thresholdGroups, dateFormat, false));
			}
		}
		// A repaint must be requested before paintChildren so that the layers draw their updated
		// state into g.
		mapBean.setRequestPaint(true);
		mapBean.paintChildren(g);
		// Only paint the date/time label for an actual time when requested
		if (time != Long.MIN_VALUE && paintTime) {
			paintTime(g, time);
		}
	}

	/**
	 * Places the text 10 px from the right and bottom edges. For example, on an 800x600 map with
	 * text 120x15, x = 800 - 10 - 120 = 670 and y = 600 - 10 - 15 = 575.
	 */
	private void paintTime(Graphics g, long time) {
		String st = dateFormat.format(new Date(time));
		FontMetrics fontMetrics = g.getFontMetrics();
		Rectangle2D strBounds = fontMetrics.getStringBounds(st, g);
		int textWidth = (int)strBounds.getWidth();
		int textHeight = (int)strBounds.getHeight();
		paint(g, fontMetrics, st, mapBean.getWidth() - 10 - textWidth, mapBean.getHeight() - 10 - textHeight, textWidth, textHeight, Color.BLACK);
	}

	/**
	 * Fills a white box with alpha 0x78 (120 of 255) behind the text. The baseline is the box
	 * bottom minus the maximum descent, so descenders stay inside the box.
	 */
	private static void paint(Graphics g, FontMetrics f, String st, int x, int y, int width, int height, Color color) {
		g.setColor(new Color(0x78FFFFFF, true));
		g.fillRect(x, y, width, height);
		g.setColor(color);
		g.drawString(st, x, y + height - f.getMaxDescent());
	}

}
