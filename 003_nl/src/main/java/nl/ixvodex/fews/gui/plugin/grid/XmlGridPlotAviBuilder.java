/*
 * Builds map images of gridded coverage and track data from a grid plot configuration and writes
 * them as an animated GIF, an AVI, or single snapshot images. The constructor does all the setup.
 * It configures the buffered map bean from the GeoMap config, loads coverage and track time series
 * through a time series view, derives the unit and class breaks, adds an optional bar legend
 * layer, and collects the times of all loaded arrays. Afterwards, createAnimatedGif and createAvi
 * paint one frame per collected time through paintImage, while createSnapshot paints a single
 * chosen time. paintImage first moves the shared coverage and track layers to the requested time
 * and then paints them, so each image reflects the layer state set just before it. dispose
 * releases the map bean.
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
import nl.ixvodex.fews.castor.FontComplexType;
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
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.GeoMapRectangle;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.ClassBreaks;
import nl.ixvodex.geomap.CoverageLayer;
import nl.ixvodex.geomap.TrackLayer;
import nl.ixvodex.lib.avimoviemaker.AnimationWriter;
import nl.ixvodex.lib.avimoviemaker.AviWriterGeneral;
import nl.ixvodex.lib.avimoviemaker.ImageFileWriter;
import nl.ixvodex.lib.avimoviemaker.ImageFileWriter.ImageWriterSuffix;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils.AggregationType;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import static nl.ixvodex.fews.common.colors.PredefinedColor.CLASS_BREAK_DEFAULT_GRAD1;
import static nl.ixvodex.fews.common.colors.PredefinedColor.CLASS_BREAK_DEFAULT_GRAD2;
import static nl.ixvodex.fews.common.config.CastorUtils.createColorFromCastor;
import static nl.ixvodex.fews.gui.plugin.grid.CoverageLayerTimeSeries.getCoverageTimeSeriesArrays;
import static nl.ixvodex.fews.gui.plugin.grid.CoverageLayerTimeSeries.initCoverageLayers;
import static nl.ixvodex.fews.gui.plugin.grid.CoverageLayerTimeSeries.loadTimeSeries;
import static nl.ixvodex.fews.gui.plugin.grid.CoverageLayerTimeSeries.updateContours;
import static nl.ixvodex.fews.util.MapBeanCastorUtils.addLayersIfAbsent;
import static nl.ixvodex.fews.util.MapBeanCastorUtils.createTrackLayerTimeSeries;
import static nl.ixvodex.libx.openmap.LabelPaintUtils.getLabels;
import static nl.ixvodex.util.ColorUtils.TRANSPARENT_COLOR;
import static nl.ixvodex.util.ColorUtils.createAlphaColor;
import static nl.ixvodex.util.ObjectArrayUtils.forEach;
import static nl.ixvodex.util.ObjectArrayUtils.getFirst;
import static nl.ixvodex.util.TextUtils.parseInt;
import static nl.ixvodex.util.TimeZoneUtils.GMT;

public class XmlGridPlotAviBuilder implements Disposable {

    /**
     * Holds every layer (coverage, track, legend and the GeoMap layers). Its width and height set
     * the pixel size of every frame and snapshot.
     */
    private final BufferedMapBeanx mapBean = new BufferedMapBeanx(false);
    /**
     * Taken from the plot's movie frame duration and passed unchanged to both the GIF and the AVI
     * writer.
     */
    private final int frameDurationMillis;
	/**
	 * Parallel to coverageLayers: entry i supplies the data that paintImage pushes into
	 * coverageLayers[i] for each time.
	 */
	private CoverageLayerTimeSeries[] coverageLayerTimeSeries = null;
	/**
	 * Created with one layer per track time series, in the same order.
	 */
	private TrackLayer[] trackLayers = null;
	private CoverageLayer[] coverageLayers = null;
    /**
     * All times of the coverage arrays plus the appended track arrays. Animations paint exactly
     * one frame per entry, and snapshots fall back to the first entry.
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
     * Set only from an animation config's value labels element. It enables value labels on both
     * coverage and track layers.
     */
    private boolean showValueLabels = false;
    private boolean showUnits = false;
    /**
     * Stays NONE unless an animation config asks for text labels. Any other value switches
     * coverage labels to centered attribute text.
     */
    private AttributeDef labelAttributeDef = AttributeDef.NONE;
    private Font labelFont = null;
    /**
     * Shared by the coverage layers, the track layers and the legend bar, so all of them use one
     * color scale.
     */
    private ClassBreaks classBreaks;
  private ConfigFile configFile;

    @Override
    public void dispose() {
      mapBean.dispose();
    }

    public XmlGridPlotAviBuilder(TaskRunDescriptor taskRunDescriptor,
                                 ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, long duration,
                                 boolean displayUnitsUsed, GridPlotComplexType type, DataStore historicDataStore,
                                 DateFormat dateFormat, ConfigFile configFile, MapLayerResources mapLayerResources,
                                 ConfigFileSelection<IconDescriptor> iconDescriptors,
                                 TimeSeriesDisplayOptions displayOptions, GeoMapRectangle geoMapRectangle,
                                 Integer width, Integer height, RegionConfig regionConfig) throws Exception {
      this(taskRunDescriptor, moduleInstanceDescriptor, ensemble, duration, displayUnitsUsed, type, historicDataStore,
          dateFormat, configFile, mapLayerResources, iconDescriptors, displayOptions, geoMapRectangle, null, width,
          height, regionConfig);
    }

    /**
     * Setup order matters: the map bean is sized and zoomed before the legend reads its size, and
     * the coverage series are loaded before default class breaks read their value range. When
     * timeSeriesArrays is given, coverage series are built from it instead of from the plot
     * configuration.
     */
    public XmlGridPlotAviBuilder(TaskRunDescriptor taskRunDescriptor,
            ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, long duration,
            boolean displayUnitsUsed, GridPlotComplexType type, DataStore historicDataStore, DateFormat dateFormat, ConfigFile configFile,
            MapLayerResources mapLayerResources, ConfigFileSelection<IconDescriptor> iconDescriptors,
            TimeSeriesDisplayOptions displayOptions, GeoMapRectangle geoMapRectangle, TimeSeriesArrays timeSeriesArrays,
            Integer width, Integer height, RegionConfig regionConfig) throws Exception {
        this.configFile = configFile;

        final AnimationComplexType animationType;
        // Only animation configs carry size, fonts and label settings. For other grid plot types
        // animationType stays null, and width and height must come from the parameters or default
        // to 0.
        if (type instanceof AnimationComplexType) {
            animationType = (AnimationComplexType) type;
        } else {
            animationType = null;
        }
        // Animations need a GeoMap element even though the schema treats it as optional.
        if (animationType != null && type.getGeoMap() == null) {
            throw new IllegalArgumentException("ConfigError: Please specify a GeoMap. Although it is an optional element, this item is required for reports.");
        }

        this.taskRunDescriptor = taskRunDescriptor;
        // A real task run supplies its own region config. The regionConfig parameter is used only
        // when TaskRunDescriptor.NONE is passed.
        this.regionConfig = taskRunDescriptor != TaskRunDescriptor.NONE ? taskRunDescriptor.getRunTime().getRegionConfig() : regionConfig;

        // labels visible in animation!!
        if (animationType != null) type.getGeoMap().setLabelsVisible(true);

        // The rectangle's top, left, right and bottom become maxY, minX, maxX and minY of
        // createExtent, converted in the GeoMap's datum. No rectangle means no explicit extent.
        OMRect extent = geoMapRectangle == GeoMapRectangle.NONE ? null : createExtent(
        		geoMapRectangle.getTop(),
        		geoMapRectangle.getLeft(),
        		geoMapRectangle.getRight(),
        		geoMapRectangle.getBottom(),
            MapBeanCastorUtils.getGeoDatum(type.getGeoMap()));

        // The flag after the "true" argument is set when the plot has at least one animated WMS
        // layer info.
        MapBeanCastorUtils.initMapBeanFromCastor(mapBean, type.getGeoMap(), true,
                MapBeanCastorUtils.countAnimatedWmsLayerInfos(type.getGridPlotComplexTypeChoice()) > 0,
                configFile, mapLayerResources, iconDescriptors, true, false, this.regionConfig, extent, -1, false, false);

        if (animationType != null) {
            // The configured label font is converted with a sans-serif 11 point font as the
            // default passed to the conversion.
            labelFont = animationType.getLabelFont() != null ?
                    DataStoreCastorUtils.createFontFromCastor(animationType.getLabelFont(), new Font(Font.SANS_SERIF, 0, 11)) : null;
            if (animationType.getValueLabels() != null) {
                showValueLabels = true;
                showUnits = animationType.getValueLabels().getShowUnits();
            }
            if (animationType.getTextLabels() != null) {
                AttributeDefs attributeDefs = taskRunDescriptor.getRunTime().getRegionConfig().getAttributeDefs();
                String attributeId = animationType.getTextLabels().getAttributeId();
                // An attribute id unknown to the region's attribute definitions fails construction
                // with a config message naming the id.
                labelAttributeDef = ObjectUtils.requireNonNull(attributeDefs.get(attributeId),
                        configFile.message("Unknown attribute %s", attributeId));
              FontComplexType textFont = animationType.getTextLabels().getFont();
              // labelFont and a textLabels font cannot both be set. Only one may be configured,
              // and the textLabels font is used only when labelFont is absent.
              if (labelFont != null && textFont != null)
                throw configFile.error("Config file %s : do not configure font for textLabels if labelFont is configured", configFile.getName());
              else if (textFont != null) {
                labelFont = DataStoreCastorUtils.createFontFromCastor(textFont, new Font(Font.SANS_SERIF, 0, 11));
              }
            }
        }

        regionLocations = this.regionConfig.getLocations();
        if (timeSeriesArrays == null) {
          // Without supplied arrays, the series sets come from the plot configuration and are
          // interpreted in GMT.
          coverageLayerTimeSeries = MapBeanCastorUtils.createCoverageLayerTimeSeries(type, this.regionConfig, GMT, configFile);
        } else {
          coverageLayerTimeSeries = CoverageLayerTimeSeries.createCoverageLayerTimeSeries(timeSeriesArrays, configFile);
        }

        // Adds one coverage layer per coverage series under the name "coverage". Existing layers
        // of that name are reused by addLayersIfAbsent.
        coverageLayers = addLayersIfAbsent(mapBean, "coverage", new CoverageLayer[coverageLayerTimeSeries.length]);
        Color contourLinesColor = type == null ? null
                                                    : type.getContourLinesColor() == null ? null
                                                                                         : createColorFromCastor(type.getContourLinesColor(), configFile);

        int imageHeight = 0;
        int imageWidth = 0;
        // Explicit parameters win over the animation config. For example, height null with an
        // animation height of "600" gives 600, while a non-integer string raises a config error
        // through parseSnapshotSize.
        imageHeight = height != null ? height : animationType != null ? parseSnapshotSize(animationType.getHeight(), configFile) : 0;
        imageWidth = width != null ? width : animationType != null ? parseSnapshotSize(animationType.getWidth(), configFile) : 0;
            mapBean.setSize(imageWidth, imageHeight);
            mapBean.setVisible(true);
            mapBean.zoomToDefaultExtent();

        this.dateFormat = dateFormat;
        mapBean.setSize(imageWidth, imageHeight);
        mapBean.zoomToDefaultExtent();

        // Every later read, for both coverage and track layers, goes through this view, so all of
        // them share the task run, module instance and ensemble.
        TimeSeriesView timeSeriesView = historicDataStore.createTimeSeriesView(
            taskRunDescriptor, moduleInstanceDescriptor, ensemble);

        timeSeriesView.setDisplayUnitsUsed(displayUnitsUsed);
        timeSeriesView.setExtendIrregularTimeStepPeriod(true);

        thresholdGroups = this.regionConfig.getThresholdGroups();
        // Fills the coverage series, or uses timeSeriesArrays when given, with no aggregation and
        // an empty index set.
        loadTimeSeries(timeSeriesArrays, coverageLayerTimeSeries, timeSeriesView, thresholdGroups, new IntSet(), null,
            AggregationType.NONE, false, false, false, false, null);

        // Starts the collection that becomes times. Track arrays are appended to it further down.
        TimeSeriesArrays arrays = getCoverageTimeSeriesArrays(coverageLayerTimeSeries, null);

        // set some members
        frameDurationMillis = type.getMovieFrameDurationMillis();
        this.displayOptions = displayOptions;

        // create unit
        unit = getClassBreakUnit(coverageLayerTimeSeries, displayUnitsUsed);

        // create class breaks
        ClassBreaksChoice classBreaksChoice = getFirst(type.getClassBreaksChoice());
        // Uses the first configured class breaks choice. When none is configured, 30 default
        // classes span the loaded value range, which is why the series must already be loaded
        // here.
        classBreaks = getClassBreaks(classBreaksChoice, displayOptions, unit);
      // Stays null when the plot configures no arrow class breaks.
      ClassBreaks arrowClassBreaks = getClassBreaks(type.getArrowClassBreaksChoice(), displayOptions);

      // init coverage layer time series

        initCoverageLayers(coverageLayerTimeSeries, coverageLayers, classBreaks, arrowClassBreaks, null, null, null);

        // update contour lines
        if (contourLinesColor != null) {
            // Contours are computed only when the plot configures a contour line color.
            updateContours(coverageLayerTimeSeries, coverageLayers, true, true, contourLinesColor, null);
        }
        // track layers
        TrackLayerTimeSeries[] trackLayerTimeSeries = createTrackLayerTimeSeries(type.getGridPlotComplexTypeChoice(), this.regionConfig, GMT, configFile, Period.create(duration));
        // Adds one track layer per track series, all under the name "track".
        trackLayers = addLayersIfAbsent(mapBean, "track", new TrackLayer[trackLayerTimeSeries.length]);
        for (int i = 0; i < trackLayerTimeSeries.length; i++) {
            TrackLayerTimeSeries trackTimeSeries = trackLayerTimeSeries[i];
            TrackLayer trackLayer = trackLayers[i];
            trackLayer.setLineColor(trackTimeSeries.getLineColor());
            trackLayer.setDisplayCurrentTrackOnly(trackTimeSeries.getDisplayCurrentTrackOnly());
            trackLayer.setClassBreaks(classBreaks);
            // The track series expects at least three headers, which are passed positionally to
            // setHeaders. The arrays read for them follow the same positional layout.
            FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(trackTimeSeries.getTimeSeriesSets());
            trackTimeSeries.setHeaders(headers.get(0), headers.get(1), headers.get(2));
            TimeSeriesArrays trackArrays = timeSeriesView.read(headers);
            trackTimeSeries.setArrays(trackArrays.get(0), trackArrays.get(1), trackArrays.get(2));
            trackTimeSeries.updateLayer(trackLayer);
            // Appending the track arrays makes track time steps become animation frames too, even
            // where no coverage data exists.
            arrays.addAll(trackArrays);
	}
        // legend layer
        GridPlotLegendChoice legendChoice = type.getGridPlotLegendChoice();
        // A legend bar is shown when a bar legend element exists or the legend style is BAR. Any
        // other legend choice adds no legend layer.
        if (legendChoice != null && (legendChoice.getBarLegend() != null || (legendChoice.getLegendStyle() != null && legendChoice.getLegendStyle() == GridPlotLegendStyleStringType.BAR))) {
            LegendBarLayer legendBarLayer = getLegendLayer(legendChoice);
            legendBarLayer.setClassBreaks(classBreaks);
            // Inserted at index 0, ahead of the layers already in the map bean.
            mapBean.add(legendBarLayer, 0);
            // Circle color smoothing on coverage layers is enabled only when a legend bar is
            // shown.
            forEach(coverageLayers, (CoverageLayer coverageLayer) -> coverageLayer.setAllowColorSmoothingForCircles(true));
        }
        // Computed last, after the track arrays have been appended.
        times = arrays.toAllTimesArray();
    }

  /**
   * Converts a width or height string from the animation config. A NumberFormatException is
   * rethrown as a config error that shows the offending value.
   */
  private static int parseSnapshotSize(final String sizeStr, final ConfigFile configFile) throws Exception {
    try {
      return parseInt(sizeStr);
    } catch (NumberFormatException e) {
      throw configFile.error("Value %s specified for width or height is not a integer", sizeStr);
    }
  }

  /**
   * Projects the corner (minX, maxY) and the corner (maxX, minY) through the datum and uses their
   * latitude and longitude as the rectangle's two corners. For example, top 53, left 3, right 7
   * and bottom 50 give the XY points (3, 53) and (7, 50).
   */
  private static OMRect createExtent(final double maxY, final double minX, final double maxX, final double minY,
                                       final GeoDatum geoDatum) throws Exception {
        GeoPoint lowerPoint = geoDatum.createXYZ(minX, maxY, 0);
        GeoPoint upperPoint = geoDatum.createXYZ(maxX, minY, 0);
        return new OMRect((float) lowerPoint.getLatitude(), (float) lowerPoint.getLongitude(),
                                       (float) upperPoint.getLatitude(), (float) upperPoint.getLongitude(), 0);

    }

    /**
     * Reads the unit from the parameter group of the first value set of the first coverage series,
     * taking the display unit when display units are used. Returns null when there are no coverage
     * series.
     */
    private static String getClassBreakUnit(CoverageLayerTimeSeries[] coverageLayerTimeSeries, boolean displayUnitsUsed) {
        return coverageLayerTimeSeries == null || coverageLayerTimeSeries.length < 1
                ? null : displayUnitsUsed
                ? coverageLayerTimeSeries[0].getValueOrUOrRedTimeSeriesSets().get(0).getParameter().getGroup().getDisplayUnit()
                : coverageLayerTimeSeries[0].getValueOrUOrRedTimeSeriesSets().get(0).getParameter().getGroup().getUnit();
    }

    /**
     * Strip width defaults to 5% of the map width, e.g. 40 px for an 800 px map. Without a bar
     * element the length is 75% of the height, e.g. 450 px for 600 px. With a bar element, a TOP
     * or BOTTOM position spans the full width, and explicit width and length override these
     * values.
     */
    private LegendBarLayer getLegendLayer(GridPlotLegendChoice legendChoice) throws Exception {
        LegendBarLayer legendBarLayer = new LegendBarLayer();
        legendBarLayer.setStripWidth((int) (mapBean.getWidth() * 0.05));
        final GridPlotBarLegendComplexType legendBar = legendChoice.getBarLegend();
        if (legendBar == null) {
            legendBarLayer.setLength((int) (mapBean.getHeight() * 0.75));
        } else {
            if (legendBar.getPosition() != null) {
                GridPlotLegendPlacementEnumStringType position = legendBar.getPosition();
                legendBarLayer.setPosition(position);
                if (position == GridPlotLegendPlacementEnumStringType.TOP || position == GridPlotLegendPlacementEnumStringType.BOTTOM) {
                    legendBarLayer.setLength(mapBean.getWidth());
                }
            }
            if (legendBar.hasWidth()) {
                legendBarLayer.setStripWidth(legendBar.getWidth());
            }
            if (legendBar.hasLength()) {
                legendBarLayer.setLength(legendBar.getLength());
            }
            if (legendBar.hasLabelsInside()) {
                // Inside labels are rejected when a background color or opaqueness is also
                // configured, because those settings apply only to labels outside.
                if (legendBar.getLabelsInside() && (legendBar.getLabelsBackgroundColor() != null || legendBar.hasLabelsBackgroundOpaquenessPercentage())) {
                    throw new UnsupportedOperationException("labelsBackgroundColor and labelsOpaquenessPercentage are not supported for labels inside");
                }
                legendBarLayer.setTickLabelsInside(legendBar.getLabelsInside());
            }
            if (legendBar.getLabelsColor() != null) {
                legendBarLayer.setLabelsColor(createColorFromCastor(legendBar.getLabelsColor(), configFile));
      }
            // Only applied when a color or an opaqueness percentage is configured. Otherwise the
            // layer keeps its own default.
            Color bgColor = createLabelsBackgroundColor(legendBar);
            if (bgColor != null) {
                legendBarLayer.setLabelsBackgroundColor(bgColor);
    }

        }
        return legendBarLayer;
    }

    /**
     * The percentage is scaled to an alpha between 0 and 255, e.g. 40% gives (int)(0.4 * 255) =
     * 102. With an opaqueness but no color, white is used. Without an opaqueness the configured
     * color, or null, is returned as is.
     */
    private Color createLabelsBackgroundColor(GridPlotBarLegendComplexType legendBar) throws Exception {
        Color bgColor = legendBar.getLabelsBackgroundColor() != null
                ? createColorFromCastor(legendBar.getLabelsBackgroundColor(), configFile) : null;
        if (!legendBar.hasLabelsBackgroundOpaquenessPercentage()) return bgColor;
        int alpha = (int) (legendBar.getLabelsBackgroundOpaquenessPercentage() / 100.0 * 255);
        return bgColor == null ? createAlphaColor(Color.WHITE, alpha) : createAlphaColor(bgColor, alpha);
    }

    private ClassBreaks getClassBreaks(final ClassBreaksChoice classBreaksChoice, final TimeSeriesDisplayOptions displayOptions,
                                       String unit) throws Exception {
		// A configured choice is built with the plot's unit and display options.
		if (classBreaksChoice != null) {
			return MapBeanCastorUtils.createClassBreaksFromCastor(classBreaksChoice, displayOptions, unit, null, configFile);
		}
		// The fallback covers the full value range of all coverage series. It uses a two-color
		// gradient with alpha from 30 to 70, and transparent colors for the remaining slots.
		FloatRange valueRange = CoverageLayerTimeSeries.getValueRange(coverageLayerTimeSeries, null);
		return new ClassBreaks(30, // Dflt number of classes
						valueRange.getLowerValue(), valueRange.getUpperValue(),
		                CLASS_BREAK_DEFAULT_GRAD1.getColor(), CLASS_BREAK_DEFAULT_GRAD2.getColor(),
						30, 70, // Grad Alpha
                    TRANSPARENT_COLOR, TRANSPARENT_COLOR, TRANSPARENT_COLOR,
						null); // Unit
	}

    private ClassBreaks getClassBreaks(final ArrowClassBreaksChoice choice, final TimeSeriesDisplayOptions displayOptions) throws Exception {
      // No arrow class breaks are configured in this case, and initCoverageLayers receives null.
      if (choice == null) return null;
      return MapBeanCastorUtils.createClassBreaksFromCastor(choice, displayOptions, null, configFile);
    }
	private AnimationWriter createGifWriter(File file) throws IOException {
        // A skip value of 1 hands every painted frame to the writer, and each frame lasts
        // frameDurationMillis.
        int skipFrames = 1;
        long frameDuration = frameDurationMillis;
        return new ImageFileWriter(file, ImageWriterSuffix.GIF,
			    mapBean, skipFrames, frameDuration, 0, true, false, mapBean.getWidth(), mapBean.getHeight());
	}
	private AnimationWriter createAviWriter(File file) throws IOException {
        // The AVI dimensions are fixed to the map bean's current size, which must match every
        // frame image passed in later.
        return new AviWriterGeneral(file, frameDurationMillis, mapBean.getWidth(), mapBean.getHeight());
	}
    /**
     * A single RGB image and graphics context are reused: for each entry of times, the layers are
     * repainted into the same image and it is handed to addFrame. The graphics context is disposed
     * and the image flushed even when painting or writing fails.
     */
    private void addAnimation(AnimationWriter animationWriter) throws IOException {
        BufferedImage image = new BufferedImage(mapBean.getWidth(), mapBean.getHeight(), BufferedImage.TYPE_INT_RGB);
        try {
            // Asks Java2D not to keep this image in accelerated memory.
            image.setAccelerationPriority(0);
            Graphics graphics = image.createGraphics();
            try {
                for (long time : times) {
                    paintImage(graphics, time, true);
                    animationWriter.addFrame(image);
                }
            } finally {
                graphics.dispose();
            }
        } finally {
            image.flush();
        }
    }
	/**
	 * The writer is closed even when painting fails, so the output file is always closed.
	 */
	public void createAnimatedGif(File file) throws IOException {
        AnimationWriter animationWriter = createGifWriter(file);
        try {
            addAnimation(animationWriter);
        } finally {
            animationWriter.close();
        }
	}

	/**
	 * Same frame sequence as the GIF, but encoded as AVI with the configured frame duration.
	 */
	public void createAvi(File file) throws IOException {
        AnimationWriter animationWriter = createAviWriter(file);
        try {
            addAnimation(animationWriter);
        } finally {
            animationWriter.close();
        }
	}

    public BufferedImage createSnapshot(final long time, SpatialPlotSnapshotComplexType spatialPlotSnapshotComplexType) throws IOException {
      // An ARGB image is used when the projection's background is not fully opaque, so
      // transparency survives into the snapshot. Otherwise plain RGB is used.
      final int imageType = ((Proj)mapBean.getProjection()).getBackgroundColor().getAlpha() == 255 ?
          BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
      BufferedImage image = new BufferedImage(mapBean.getWidth(), mapBean.getHeight(), imageType);
        // Long.MIN_VALUE means the first collected time. With no collected times it stays
        // Long.MIN_VALUE, and paintImage then draws no time label.
        long paintTime = time == Long.MIN_VALUE && times.length > 0
                ? times[0] : time;
        boolean showTime = true;
        Graphics graphics = image.createGraphics();
        // The time label is shown by default. A dateTimeLabel element sets visibility and an
        // optional font; otherwise the choice's boolean flag sets visibility alone.
        if (spatialPlotSnapshotComplexType.getDateTimeLabelChoice() != null) {
            if (spatialPlotSnapshotComplexType.getDateTimeLabelChoice().getDateTimeLabel() != null) {
                DateTimeLabelComplexType dateTimeLabel = spatialPlotSnapshotComplexType.getDateTimeLabelChoice().getDateTimeLabel();
                showTime = dateTimeLabel.getVisible();
                if (dateTimeLabel.getFont() != null && showTime) {
                    // The font applies to the whole graphics context, but only the time label is
                    // drawn with this context after the layers are painted.
                    graphics.setFont(DataStoreCastorUtils.createFontFromCastor(dateTimeLabel.getFont(), graphics.getFont()));
                }
            }
            else {
                showTime = spatialPlotSnapshotComplexType.getDateTimeLabelChoice().getDateTimeLabelVisible();
            }
        }
        try {
            paintImage(graphics, paintTime, showTime);
        } finally {
            graphics.dispose();
    }
        return image;
    }

    /**
     * Converts a geographic position to a pixel in snapshot and frame coordinates, using the
     * projection set up by the constructor.
     */
    public Point getPoint(double latitude, double longitude) {
        return mapBean.getProjection().forward(latitude, longitude);
    }

    /**
     * Same as the config-driven snapshot, except the caller decides directly whether the time
     * label is drawn, and the context's default font is used.
     */
    public BufferedImage createSnapshot(final long time, boolean showTime) throws IOException {
        long paintTime = time == Long.MIN_VALUE && times.length > 0
            ? times[0] : time;
        final int imageType = ((Proj)mapBean.getProjection()).getBackgroundColor().getAlpha() == 255 ?
            BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage image = new BufferedImage(mapBean.getWidth(), mapBean.getHeight(), imageType);
        Graphics graphics = image.createGraphics();
        try {
            paintImage(graphics, paintTime, showTime);
        } finally {
            graphics.dispose();
        }
        return image;
    }

    /**
     * Moves every coverage layer to the given time, rebuilding labels when value or text labels
     * are enabled, and sets the current time on all track layers. It then forces a repaint of the
     * map bean's children into the graphics context. The time label is drawn last so it sits on
     * top of the map.
     */
    private void paintImage(Graphics graphics, long time, boolean showTime) {
      for (int i = 0; i < coverageLayers.length; i++) {
        coverageLayerTimeSeries[i].updateCoverageLayer(coverageLayers[i], time, null, false);
          if (showValueLabels || labelAttributeDef != AttributeDef.NONE) {
              // Text attribute labels are centered. Value-only labels keep the layer's own
              // placement.
              if (labelAttributeDef != AttributeDef.NONE) coverageLayers[i].setCenterLabels(true);
              if (labelFont != null) coverageLayers[i].setLabelFont(labelFont);
          coverageLayers[i].setLabels(getLabels(coverageLayers[i], coverageLayerTimeSeries[i], null, time, true,
                    showValueLabels, showUnits ? unit : null, false, labelAttributeDef, CoverageLayerTimeSeries.FlagsType.NONE, displayOptions, thresholdGroups,
                    taskRunDescriptor, false, classBreaks, false));
        }
      }
      TrackLayer.setCurrentTime(trackLayers, time);
      if (showValueLabels) {
            // Track layers get labels only for value labels, never for text attribute labels.
            for (TrackLayer trackLayer : trackLayers) {
              trackLayer.setLabels(getLabels(trackLayer, true,
                    true, showUnits ? unit : null, false, displayOptions, thresholdGroups, dateFormat, false, false));
            }
        }
      // Requests a fresh paint so the layers just updated for this time are redrawn rather than
      // taken from an earlier buffer.
      mapBean.setRequestPaint(true);
      mapBean.paintChildren(graphics);
        // Long.MIN_VALUE marks the absence of a real time, so no label is drawn for it.
        if (time != Long.MIN_VALUE && showTime) {
            paintTime(graphics, time);
        }
	}

    /**
     * Places the formatted time in the bottom-right corner with a 10 px margin. For an 800 by 600
     * map and a string 120 by 15 px, the box starts at x 670 and y 575.
     */
    private void paintTime(Graphics graphics, long time) {
        String timeString = dateFormat.format(new Date(time));
        FontMetrics fontMetrics = graphics.getFontMetrics();
        Rectangle2D stringBounds = fontMetrics.getStringBounds(timeString, graphics);
        int width = (int) stringBounds.getWidth();
        int height = (int) stringBounds.getHeight();
        paint(graphics, fontMetrics, timeString, mapBean.getWidth() - 10 - width, mapBean.getHeight() - 10 - height, width, height, Color.BLACK);
	}

    /**
     * Fills a semi-transparent white box behind the text for contrast. The baseline is set to the
     * box bottom minus the font's maximum descent so that descenders stay inside the box.
     */
    private static void paint(Graphics graphics, FontMetrics metrics, String string, int x, int y, int w, int h, Color textColor) {
        graphics.setColor(new Color(0x78FFFFFF, true));
        graphics.fillRect(x, y, w, h);
	    graphics.setColor(textColor);
        graphics.drawString(string, x, y + h - metrics.getMaxDescent());
    }
}
