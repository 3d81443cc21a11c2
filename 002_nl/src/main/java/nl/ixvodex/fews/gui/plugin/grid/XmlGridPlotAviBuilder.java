/*
 * Renders a configured map animation as a series of frames and writes them to an animated GIF or
 * an AVI, or renders one frame as a snapshot image. The constructor does all the setup. It
 * configures the map bean from the GeoMap, loads the coverage and track time series through one
 * time series view, builds the class breaks and an optional bar legend, and collects the frame
 * times. Each output method then calls paintImage once per time. paintImage moves every coverage
 * and track layer to that time, repaints the map bean into the given Graphics, and can stamp the
 * formatted time in the lower right corner. dispose releases the map bean.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import com.bbn.openmap.proj.Proj;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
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
import nl.ixvodex.fews.castor.GridPlotLegendChoice;
import nl.ixvodex.fews.castor.SpatialPlotSnapshotComplexType;
import nl.ixvodex.fews.castor.ValueLabelsComplexType;
import nl.ixvodex.fews.castor.types.GridPlotLegendPlacementEnumStringType;
import nl.ixvodex.fews.castor.types.GridPlotLegendStyleStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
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
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.lib.avimoviemaker.AnimationWriter;
import nl.ixvodex.lib.avimoviemaker.AviWriterGeneral;
import nl.ixvodex.lib.avimoviemaker.AviWriterWindows;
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
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.exolab.castor.xml.ValidationException;

/**
 * Layers are updated in place on every paint, so frames are produced one after another through the
 * single shared mapBean.
 */
public class XmlGridPlotAviBuilder implements Disposable {
    /**
     * The size given to this bean in the constructor sets the size of every image, writer and
     * legend.
     */
    private final BufferedMapBeanx mapBean = new BufferedMapBeanx(false);
  	private final RegionLocations regionLocations;
    private final int frameDurationMillis;
    /**
     * Parallel by index to coverageLayers; paintImage pairs entry ci of each array.
     */
    private CoverageLayerTimeSeries[] coverageLayerTimeSeries = null;
    private TrackLayer[] trackLayers = null;
    private CoverageLayer[] coverageLayers = null;
    /**
     * Frame times, taken from the coverage arrays after the track arrays were appended to them.
     */
    private final long[] times;
    private final DateFormat dateFormat;
    private final String unit;
	private final TimeSeriesDisplayOptions displayOptions;
	private final ThresholdGroups thresholdGroups;

	/**
	 * Set only when the animation configures a ValueLabels element; showUnits is read from that
	 * same element.
	 */
	private boolean showValueLabels = false;
	private boolean showUnits = false;

	public void dispose() {
		mapBean.dispose();
	}


	/**
	 * Throws IllegalArgumentException when the animation has no GeoMap. The times field is filled
	 * last, after both the coverage and the track data are loaded.
	 */
	public XmlGridPlotAviBuilder(final TaskRunDescriptor taskRunDescriptor,
								 final ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, long backwardTime,
								 final boolean displayUnits, final AnimationComplexType animation, final DataStore store,
								 final DateFormat dateFormat,
								 final ConfigFile configFile,
								 final MapLayerResources mapLayerResources,
								 final ConfigFileSelection<IconDescriptor> iconSelection,
								 final TimeSeriesDisplayOptions displayOptions) throws Exception {

  		if(animation.getGeoMap() == null)
  			throw new IllegalArgumentException("ConfigError: Please specify a GeoMap. Although it is an optional element, this item is required for reports.");
		// Labels are switched on in the castor object before it is used to initialise the map
		// bean.
		animation.getGeoMap().setLabelsVisible(true);
		// The flag argument is true when the grid plot choices hold at least one animated WMS
		// layer info.
		MapBeanCastorUtils.initMapBeanFromCastor(mapBean, animation.getGeoMap(), true,
				MapBeanCastorUtils.countAnimatedWmsLayerInfos(animation.getGridPlotComplexTypeChoice()) > 0,
				configFile, mapLayerResources, iconSelection, true, false,
      			taskRunDescriptor.getRunTime().getRegionConfig(), -1, false, false);
		final ValueLabelsComplexType valueLabels = animation.getValueLabels();
		if(valueLabels != null) {
			showValueLabels = true;
			showUnits = valueLabels.getShowUnits();
		}

  		final RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
  		regionLocations = regionConfig.getLocations();
		coverageLayerTimeSeries = MapBeanCastorUtils.createCoverageLayerTimeSeries(animation, regionConfig, TimeZoneUtils.GMT, configFile);
		// Receives an array sized to the coverage series count, so the returned layers line up
		// with coverageLayerTimeSeries by index.
		coverageLayers = MapBeanCastorUtils.addLayersIfAbsent(mapBean, "coverage", new CoverageLayer[coverageLayerTimeSeries.length]);
  		Color contourLinesColor = animation.getContourLinesColor() == null ? null :
  			DataStoreCastorUtils.createColorFromCastor(animation.getContourLinesColor());

		// Every writer and image later reads its dimensions from this size through getWidth and
		// getHeight.
		mapBean.setSize(animation.getWidth(), animation.getHeight());
		mapBean.setVisible(true);
		mapBean.zoomToDefaultExtent();
  		this.dateFormat = dateFormat;
        mapBean.setSize(animation.getWidth(), animation.getHeight());
        mapBean.zoomToDefaultExtent();

		// One view serves both the coverage load and the track reads, so the display unit and
		// irregular time step settings apply to both.
		TimeSeriesView timeSeriesView = store.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		timeSeriesView.setDisplayUnitsUsed(displayUnits);
		timeSeriesView.setExtendIrregularTimeStepPeriod(true);
        thresholdGroups = regionConfig.getThresholdGroups();
		// Loaded with an empty IntSet and no aggregation.
		CoverageLayerTimeSeries.load(coverageLayerTimeSeries, timeSeriesView, thresholdGroups, new IntSet(), null,
			TimeSeriesAggregationUtils.AggregationType.NONE, false, false, false, false);
  		// The track arrays are appended to this collection in the loop below, so their times also
  		// become frames.
  		TimeSeriesArrays coverageTimeSeriesArrays = CoverageLayerTimeSeries.getCoverageTimeSeriesArrays(coverageLayerTimeSeries, null);

		frameDurationMillis = animation.getMovieFrameDurationMillis();
		this.displayOptions = displayOptions;
  		// Null when there are no coverage series.
  		unit = getClassBreakUnit(coverageLayerTimeSeries, displayUnits);
		// Only the first class breaks choice is used; the same breaks later colour the track
		// layers and the legend.
		ClassBreaks cb = getClassBreaks(ObjectArrayUtils.getFirst(animation.getClassBreaksChoice()), displayOptions, unit);
		ClassBreaks arrowCb = getClassBreaks(animation.getArrowClassBreaksChoice(), displayOptions);
		CoverageLayerTimeSeries.initCoverageLayers(coverageLayerTimeSeries, coverageLayers, cb, arrowCb, null, null,null);
		// Contours are drawn only when a contour line colour is configured.
		if(contourLinesColor != null)
			CoverageLayerTimeSeries.updateContours(coverageLayerTimeSeries, coverageLayers, true, true, contourLinesColor, null);

  		TrackLayerTimeSeries[] trackLayerTimeSeries = MapBeanCastorUtils.createTrackLayerTimeSeries(
			animation.getGridPlotComplexTypeChoice(), regionConfig, TimeZoneUtils.GMT, configFile, Period.create(backwardTime));
		// The returned track layers line up by index with trackLayerTimeSeries.
		trackLayers = MapBeanCastorUtils.addLayersIfAbsent(mapBean, "track", new TrackLayer[trackLayerTimeSeries.length]);
		for (int i = 0; i < trackLayerTimeSeries.length; i++) {
			TrackLayerTimeSeries timeSeries = trackLayerTimeSeries[i];
			TrackLayer trackLayer = trackLayers[i];

			trackLayer.setLineColor(timeSeries.getLineColor());
			trackLayer.setDisplayCurrentTrackOnly(timeSeries.getDisplayCurrentTrackOnly());
			trackLayer.setClassBreaks(cb);

			FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeries.getTimeSeriesSets());
            // The three headers from the view are passed in order 0, 1 and 2, and the arrays read
            // below use the same order.
            timeSeries.setHeaders(timeSeriesHeaders.get(0), timeSeriesHeaders.get(1), timeSeriesHeaders.get(2));

            TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesHeaders);
            timeSeries.setArrays(timeSeriesArrays.get(0), timeSeriesArrays.get(1), timeSeriesArrays.get(2));
			timeSeries.updateLayer(trackLayer);
			// Without this line the track times would add no frames of their own.
			coverageTimeSeriesArrays.addAll(timeSeriesArrays);
		}

		GridPlotLegendChoice gridPlotLegendChoice = animation.getGridPlotLegendChoice();
		// A bar legend is added when either a barLegend element exists or the legend style is BAR.
		if (gridPlotLegendChoice != null && (gridPlotLegendChoice.getBarLegend() != null ||
				gridPlotLegendChoice.getLegendStyle() != null && gridPlotLegendChoice.getLegendStyle() == GridPlotLegendStyleStringType.BAR)) {
			LegendBarLayer lbl = getLegendLayer(gridPlotLegendChoice);
			lbl.setClassBreaks(cb);
			// Added at index 0 of the map bean's children.
			mapBean.add(lbl, 0);
			ObjectArrayUtils.forEach(coverageLayers, layer -> layer.setAllowColorSmoothingForCircles(true));
		}
		times = coverageTimeSeriesArrays.toAllTimesArray();
    }


	/**
	 * Takes the unit from the parameter group of the first value set of the first coverage series.
	 * It returns the display unit when displayUnits is true and the stored unit otherwise, and
	 * returns null for a null or empty array.
	 */
	private static String getClassBreakUnit(CoverageLayerTimeSeries[] coverageLayerTimeSeries, boolean displayUnits) {
		if(coverageLayerTimeSeries == null || coverageLayerTimeSeries.length < 1)
			return null;
		ParameterGroup group = coverageLayerTimeSeries[0].getValueOrUTimeSeriesSets().get(0).getParameter().getGroup();
		return displayUnits ? group.getDisplayUnit() : group.getUnit();
	}

	private LegendBarLayer getLegendLayer(GridPlotLegendChoice castorLegend) {

		LegendBarLayer legendLayer = new LegendBarLayer();
		// The strip width defaults to 5% of the map width; an 800 px wide map gives 40 px.
		legendLayer.setStripWidth((int) (mapBean.getWidth() * 0.05)); // update default width
		GridPlotBarLegendComplexType legendBar = castorLegend.getBarLegend();
		if (legendBar == null) {
			// With no barLegend element, the length defaults to 75% of the map height; a 600 px
			// high map gives 450.
			legendLayer.setLength((int) (mapBean.getHeight() * 0.75)); // update default height
			return legendLayer;
		}

		if (legendBar.getPosition() != null) {
			GridPlotLegendPlacementEnumStringType placement = legendBar.getPosition();
			legendLayer.setPosition(placement);
			// A TOP or BOTTOM placement spans the full map width. An explicit length set further
			// down overrides this.
			if (placement == GridPlotLegendPlacementEnumStringType.TOP || placement == GridPlotLegendPlacementEnumStringType.BOTTOM)
				legendLayer.setLength(mapBean.getWidth());
		}

		if (legendBar.hasWidth()) {
			int width = legendBar.getWidth();
			legendLayer.setStripWidth(width);
		}

		if (legendBar.hasLength()) {
			int length = legendBar.getLength();
			legendLayer.setLength(length);
		}

		if (legendBar.hasLabelsInside()) {
			legendLayer.setTickLabelsInside(legendBar.getLabelsInside());
		}

		return legendLayer;

	}

	/**
	 * Uses the configured class breaks when present. Otherwise it builds 30 classes spanning the
	 * current value range of the coverage series, graded between the two default class break
	 * colours, with transparent colours for the remaining three colour arguments.
	 */
	private ClassBreaks getClassBreaks(ClassBreaksChoice classBreaksChoice, TimeSeriesDisplayOptions displayOptions, String unit) throws ValidationException {
		if(classBreaksChoice != null)
    		return MapBeanCastorUtils.createClassBreaksFromCastor(classBreaksChoice, displayOptions, unit, null);
		FloatRange valueRange = CoverageLayerTimeSeries.getValueRange(coverageLayerTimeSeries, null);
		return new ClassBreaks(30, valueRange.getLowerValue(), valueRange.getUpperValue(),
 			PredefinedColor.CLASS_BREAK_DEFAULT_GRAD1.getColor(),
 			PredefinedColor.CLASS_BREAK_DEFAULT_GRAD2.getColor(),
 			30, 70,
 			ColorUtils.TRANSPARENT_COLOR, ColorUtils.TRANSPARENT_COLOR, ColorUtils.TRANSPARENT_COLOR);
	}

	/**
	 * Returns null when no arrow class breaks are configured.
	 */
	private static ClassBreaks getClassBreaks(ArrowClassBreaksChoice classBreaksChoice,
		final TimeSeriesDisplayOptions displayOptions) throws ValidationException {
		if(classBreaksChoice == null)
			return null;
		return MapBeanCastorUtils.createClassBreaksFromCastor(classBreaksChoice, displayOptions, null);
	}

	private AnimationWriter createGifWriter(final File gifFile) throws IOException {
  		return new ImageFileWriter(gifFile, ImageFileWriter.ImageWriterSuffix.GIF,
  			mapBean, 1, frameDurationMillis, 0, true,
  			false, mapBean.getWidth(), mapBean.getHeight());
	}

	private AnimationWriter createAviWriter(final File aviFile) throws IOException {
  		// The Windows and general AVI writers receive the same frame duration and frame size.
  		if(SystemUtils.IS_MS_WINDOWS)
			return new AviWriterWindows(aviFile, frameDurationMillis, mapBean.getWidth(), mapBean.getHeight());
		else
			return new AviWriterGeneral(aviFile, frameDurationMillis, mapBean.getWidth(), mapBean.getHeight());
	}

	/**
	 * One ARGB image and its Graphics are reused for every frame, so each addFrame receives the
	 * same image object, repainted for the next time. The Graphics is disposed and the image
	 * flushed even when painting or writing throws.
	 */
	private void addAnimation(final AnimationWriter writer) throws IOException {
		BufferedImage bufferedImage = new BufferedImage(mapBean.getWidth(), mapBean.getHeight(), BufferedImage.TYPE_INT_ARGB);
		try {
			bufferedImage.setAccelerationPriority((float) 0.);
			Graphics bfGraphics = bufferedImage.createGraphics();
			try {
				for (long time : times) {
					paintImage(bfGraphics, time, true);
					writer.addFrame(bufferedImage);
				}
			} finally {
				bfGraphics.dispose();
			}
		} finally {
			bufferedImage.flush();
		}
	}

	/**
	 * The writer is closed even when writing a frame fails.
	 */
	public void createAnimatedGif(final File file) throws IOException {
		final AnimationWriter writer = createGifWriter(file);
		try {
			addAnimation(writer);
		} finally {
			writer.close();
		}
	}

	/**
	 * The writer is closed even when writing a frame fails.
	 */
	public void createAvi(final File file) throws IOException {
		final AnimationWriter writer = createAviWriter(file);
		try {
			addAnimation(writer);
		} finally {
			writer.close();
		}
	}

	public BufferedImage createSnapshot(long time, SpatialPlotSnapshotComplexType snapshot) throws IOException {
		// The image is RGB when the projection background is fully opaque (alpha 255) and ARGB
		// otherwise, so a transparent background is kept.
		int imageType = ((Proj) mapBean.getProjection()).getBackgroundColor().getAlpha() == 255 ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
		BufferedImage bufferedImage = new BufferedImage(mapBean.getWidth(), mapBean.getHeight(), imageType);
		// Long.MIN_VALUE stands for no time and is replaced by the first frame time. With no frame
		// times it stays MIN_VALUE, and paintImage then skips the time label.
		if (time == Long.MIN_VALUE && times.length > 0)
			time = times[0];
		boolean boolPaintTime = true;
		Graphics bfGraphics = bufferedImage.createGraphics();
		// With no date/time label choice the time is painted. A DateTimeLabel element sets both
		// visibility and font. Otherwise the plain dateTimeLabelVisible flag decides.
		if (snapshot.getDateTimeLabelChoice() != null) {
			if (snapshot.getDateTimeLabelChoice().getDateTimeLabel() != null) {
				DateTimeLabelComplexType timeLabel = snapshot.getDateTimeLabelChoice().getDateTimeLabel();
				boolPaintTime = timeLabel.getVisible();
				// The font is applied only when the label will be painted.
				if (timeLabel.getFont() != null && boolPaintTime)
					bfGraphics.setFont(DataStoreCastorUtils.createFontFromCastor(timeLabel.getFont(), bfGraphics.getFont()));
			}
			else
				boolPaintTime = snapshot.getDateTimeLabelChoice().getDateTimeLabelVisible();
		}

		try {
			paintImage(bfGraphics, time, boolPaintTime);
		} finally {
			bfGraphics.dispose();
		}
		return bufferedImage;
	}

	/**
	 * Moves every coverage layer to timeInMillis, rebuilding its value labels when they are
	 * enabled. It then sets the current time on all track layers and repaints the map bean into g.
	 * The time is stamped only when it is a real time and doPaintTime is true.
	 */
	private void paintImage(Graphics g, long timeInMillis, boolean doPaintTime) {
		for (int ci = 0; ci < coverageLayers.length; ci++) {
			coverageLayerTimeSeries[ci].updateCoverageLayer(coverageLayers[ci], timeInMillis, null, false);
			if(showValueLabels) {
    			coverageLayers[ci].setLabels(LabelPaintUtils.getLabels(coverageLayers[ci], coverageLayerTimeSeries[ci], null,
					timeInMillis, true, true, showUnits ? unit : null, false, CoverageLayerTimeSeries.FlagsType.NONE, displayOptions, thresholdGroups, regionLocations, false));
			}
		}
		// All track layers move to the same time before their labels are rebuilt.
		TrackLayer.setCurrentTime(trackLayers, timeInMillis);
		if(showValueLabels) {
    	for (final TrackLayer trackLayer : trackLayers)
			trackLayer.setLabels(LabelPaintUtils.getLabels(trackLayer, true, true,
				showUnits ? unit : null, false, displayOptions, thresholdGroups, dateFormat, false));
		}

		// Requests a repaint before painting the children, so that the layer changes made above
		// are drawn.
		mapBean.setRequestPaint(true);
		mapBean.paintChildren(g);
		if (timeInMillis != Long.MIN_VALUE && doPaintTime)
			paintTime(g, timeInMillis);
	}

	/**
	 * Places the label 10 px in from the right and bottom edges. On an 800 x 600 map, a label 120
	 * x 15 px gets x = 670 and y = 575.
	 */
	private void paintTime(final Graphics g, final long timeInMillis) {
		String timeStr = dateFormat.format(new Date(timeInMillis));
		FontMetrics fm = g.getFontMetrics();
		Rectangle2D bound = fm.getStringBounds(timeStr, g);
		int labelWidth = (int) bound.getWidth();
		int labelHeight = (int) bound.getHeight();
		paint(g, fm, timeStr, mapBean.getWidth() - 10 - labelWidth, mapBean.getHeight() - 10 - labelHeight,
			labelWidth, labelHeight, Color.BLACK);
	}

	private static void paint(Graphics g, FontMetrics fm, String text, int x, int y,
		int width, int height, Color color) {
		// The background box is white with alpha 0x78 out of 255, so the map shows through behind
		// the text.
		g.setColor(new Color(0x78FFFFFF, true));
		g.fillRect(x, y, width, height);
		g.setColor(color);
		// The baseline sits the font's maximum descent above the bottom of the box, so descenders
		// stay inside the filled rectangle.
		g.drawString(text, x, y + height - fm.getMaxDescent());
	}

}
