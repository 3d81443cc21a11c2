/*
 * Renders one display-group plot as a thumbnail image that is kept in a cache shared with other
 * thumbnails and keyed by this thumbnail's index. A caller off the event thread runs load with a
 * TimeSeriesView. When the component is showing and marked dirty, load reads the plot's time
 * series for the current period, sets up the chart bean and draws into an ARGB image.
 * paintComponent only scales the cached image onto the component, or fills the background when
 * there is none. The dirty flag is atomic so that load can test and clear it in one step while
 * markDirty and markDirtyWhenNeeded set it.
 */
package nl.ixvodex.fews.gui.plugin.displaythumbnails;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.thresholdskillscore.LinesBorder;
import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile.LongitudinalProfileSeriesSets;
import nl.ixvodex.fews.gui.plugin.timeseries.table.ScalarMapUtils;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.swing.ComponentResizedAdapter;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.VerticalPositiveDirection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TSDThumbnail extends JComponent {

	private static final Logger log = LogManager.getLogger();
	/**
	 * Title suffix used when the subplots would be too small to read; its newlines put each word
	 * on its own title line.
	 */
	public static final String ENLARGE_FOR_GRAPHS = "\n[enlarge \nfor \ngraphs]";			

	private final TimeSeriesChartBean chartBean;
	private final TSDChartOptions chartOptions;
	private final DisplayGroups.PlotNode plotNode;
	private final Cache<Integer, BufferedImage> cache;
	private final RegionConfig regionConfig;
	private final FewsEnvironment environment;
	/**
	 * Kept current by the resize listener and setSize, so load can read a snapshot without calling
	 * getSize off the event thread.
	 */
	private Dimension size;
	private final int index;
	/**
	 * Starts true so the first visible load always draws.
	 */
	private final AtomicBoolean dirty = new AtomicBoolean(true);
	private Period period;
	private boolean loaded = false;
	private final RelativePeriod defaultRelativeViewPeriod;
	private TimeSeriesSets timeSeriesSets;
	/**
	 * True while the period follows the default or season period; setPeriod clears it, which turns
	 * off the season and complete-forecast adjustments in load.
	 */
	private boolean periodReset = true;

	TSDThumbnail(TimeSeriesChartBean chartBean, TSDChartOptions chartOptions, DisplayGroups.PlotNode plotNode,
			Cache<Integer, BufferedImage> cache, int index, FewsEnvironment environment, Runs runs, Period period) {

		this.chartBean = chartBean;
		this.chartOptions = chartOptions;
		this.plotNode = plotNode;
		this.timeSeriesSets = chartOptions.applyPlotSettings(plotNode);
		this.cache = cache;
		this.environment = environment;
		this.regionConfig = environment.getRegionConfig();
		this.size = getSize();
		this.index = index;
		this.defaultRelativeViewPeriod = getDefaultRelativeViewPeriod(chartOptions, plotNode);

		// Period.NEVER means no period was given, so the default relative view period is resolved
		// against the current system time.
		this.period = period != Period.NEVER ? period : defaultRelativeViewPeriod.toPeriod(environment.getSystemTime());
		addComponentListener(new ComponentResizedAdapter(event -> size = getSize()));
	}

	/**
	 * A view period set on the plot node wins over the one in the chart display options.
	 */
	private static RelativePeriod getDefaultRelativeViewPeriod(TSDChartOptions chartOptions, DisplayGroups.PlotNode plotNode) {
		RelativePeriod plotRelativeViewPeriod = plotNode.getRelativeViewPeriod();
		if (plotRelativeViewPeriod != null) return plotRelativeViewPeriod;
		return chartOptions.getDisplayOptions().getViewPeriod();
	}

	@Override
	public void setSize(int width, int height) {
		// Keeps the cached size in step when the layout sizes the component directly rather than
		// through a resize event.
		size = new Dimension(width, height);
		super.setSize(width, height);
	}

	public boolean load(TimeSeriesView view) {
		// Reading series and drawing are slow, so this must never block the event dispatch thread.
		if (EventQueue.isDispatchThread()) throw new IllegalStateException("EventQueue.isDispatchThread()");

		// Local copy, so a resize during the call cannot change the width and height halfway
		// through.
		Dimension size = this.size;
		int width = size.width;
		int height = size.height;
		// When hidden or zero-sized, the cached image is dropped, but only if this thumbnail had
		// stored one, and nothing is drawn.
		if (!isShowing() || getVisibleRect().getWidth() == 0 || width == 0 || height == 0) {
			if (!loaded) return false;
			cache.remove(index);
			loaded = false;
			return false;
		}

		BufferedImage image = cache.get(index);
		boolean imageCreated = false;
		// A missing image or one of a different size is replaced and forces dirty, so a resized
		// thumbnail is always redrawn even without data changes.
		if (image == null || image.getWidth() != width || image.getHeight() != height) {
			dirty.set(true);
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			imageCreated = true;
		}

		// getAndSet clears the flag atomically; a markDirty arriving after this point makes the
		// next load draw again.
		if (!dirty.getAndSet(false)) return false;

		if (periodReset && plotNode.hasSeason()) updatePeriodToSeason();

		// Series shapes are drawn only when the thumbnail is wider than 300 pixels.
		chartOptions.setDisplaySeriesShapes(size.getWidth() > 300);
		timeSeriesSets = chartOptions.applyPlotSettings(plotNode);
		view.setEnabledModifierTypes(getModifierTypes());
		boolean readCompleteForecast = isReadCompleteForecast(timeSeriesSets);

		view.setOverrulingViewPeriod(period);
		TimeSeriesArrays series;
		try {
			series = view.read(timeSeriesSets);
			if (!timeSeriesSets.containsPostProcessingType(TimeSeriesPostProcessingType.LONGITUDINAL_2D_PROFILE)) {
				series = ScalarMapUtils.convertAllSingleDomainAxisScalarMapToPseudoProfiles(series);
			}
		} catch (Exception e) {
			log.error(e);
			markDirty();
			return false;
		}

		// Only while the default period is in use is it widened to cover the complete forecast
		// read from the series.
		Period correctedViewPeriod = periodReset && readCompleteForecast ? FewsUtils.getReadCompleteForecastPeriod(series).join(period) : period;

		chartOptions.assignColors(FewsTimeSeriesHeaders.getHeaders(series));

		long systemTime = environment.getSystemTime();
		// Coverage series need longitudinal profile sets; otherwise they are set to null so sets
		// from an earlier load are not kept in the chart options.
		if (series.getCommonType() == TimeSeriesArray.Type.COVERAGE) {
			LongitudinalProfileSeriesSets lpSeries = new LongitudinalProfileSeriesSets(
					series, environment.getRegionConfig(), chartOptions.getDisplayOptions(), chartOptions.isDisplayUnitsUsed(),
					systemTime, correctedViewPeriod, false);

			lpSeries.update(systemTime);
			chartOptions.setLongitudinalProfileSeriesSets(lpSeries);
		} else {
			chartOptions.setLongitudinalProfileSeriesSets(null);
		}

		String s = chartOptions.getDisplayGroupsNode().toString();
		chartBean.setTitle(s);
		Map rotatedMarkerHeadersMap =
			chartOptions.getRotatedMarkerHeadersMap(FewsTimeSeriesHeaders.getHeaders(series), regionConfig);
		chartBean.init(series, rotatedMarkerHeadersMap);
		chartBean.putTimeMarker("displayTime", systemTime);
		chartBean.setHorizontalValueAxis(isHorizontalValueAxis());
		// After the normal init, too little room replaces the series with an empty set and appends
		// the enlarge hint to the title.
		if (isShowEnlargeGraphsPostFix(size)) {
			chartBean.setTitle(s + ENLARGE_FOR_GRAPHS);
			chartBean.init(new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0));
		}
		if (this.period != null) {
			chartBean.setUnzoomedPeriod(correctedViewPeriod);
			chartBean.setZoomedPeriod(correctedViewPeriod);
		}

		try {
			// Priority 0 tells AWT this image need not be kept in accelerated memory.
			image.setAccelerationPriority(0f);
			Graphics2D g = image.createGraphics();
			try {
				chartBean.draw(g, new Rectangle2D.Double(0, 0, width, height));
			} catch (Exception e) {
				markDirty();
			} finally {
				g.dispose();
			}
		} finally {
			image.flush();
		}

		// A reused image was drawn in place and is already the cached object; only a new image has
		// to be stored, with its estimated memory size.
		if (!imageCreated) return true;

		cache.replace(index, image, MemorySizeUtils.sizeOf(index) + MemorySizeUtils.sizeOf(image));
		loaded = true;
		return true;
	}

	private boolean isHorizontalValueAxis() {
		if (timeSeriesSets.isEmpty()) return false;
		if (timeSeriesSets.containsPostProcessingType(TimeSeriesPostProcessingType.VERTICAL_PROFILE)) return true;
		// Any set carrying flag value 8 also selects the horizontal value axis.
		if (timeSeriesSets.containsFlags(8)) return true;
		Parameters domainParameters = timeSeriesSets.get(0).getDomainParameters();
		// Otherwise the axis is horizontal only for a single domain parameter whose vertical
		// positive direction is not NONE.
		if (domainParameters.size() != 1) return false;
		return ((Parameter) domainParameters.get(0)).getVerticalPositiveDirection() != VerticalPositiveDirection.NONE;
	}

	/**
	 * Returns null when the region defines no modifier types or the plot enables no modifier
	 * groups, otherwise the ids of modifiers in the plot's enabled groups.
	 */
	private Set<String> getModifierTypes() {
		ModifierTypes types = regionConfig.getModifierTypes();
		if (types == ModifierTypes.NONE) return null;
		if (plotNode.getEnabledModifierGroups().isEmpty()) return null;
		return types.enabledModifiersIds(plotNode.getEnabledModifierGroups());
	}

	private void updatePeriodToSeason() {
		long systemTime = environment.getSystemTime();
		Period p = plotNode.getSeasonPeriod(systemTime, environment.getTimeZone());
		// Both ends are rounded to whole seconds before the period is stored.
		period = Period.create(DateUtils.roundTimeToWholeSeconds(p.getStartTime()), DateUtils.roundTimeToWholeSeconds(p.getEndTime()));
	}

	private static boolean isReadCompleteForecast(TimeSeriesSets timeSeriesSets) {
		for (int i = 0; i < timeSeriesSets.size(); i++) {
			if (timeSeriesSets.get(i).getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) return true;
		}
		return false;
	}

	/**
	 * Only ever sets the flag; the view check is skipped when a redraw is already pending.
	 */
	void markDirtyWhenNeeded(TimeSeriesView view, IntSet locationIndices, IntSet parameterIndices, IntSet qualifierIndices) {
		if (dirty.get()) return;
		if (!view.isDirty(timeSeriesSets, locationIndices, parameterIndices, qualifierIndices)) return;
		dirty.set(true);
	}

	private boolean isShowEnlargeGraphsPostFix(Dimension size) {
		int numberOfTimeSeries = chartBean.getSubPlotCount();
		if (numberOfTimeSeries < 5) {
			return false;
		}
		// too little height per sub plot to draw readable graphs
		return !(size.getHeight() / numberOfTimeSeries > 17);
	}

	/**
	 * Both states use a 3 pixel border, so selecting a thumbnail changes only the colour, never
	 * the layout.
	 */
	public void setSelected(boolean isSelected) {
		if (isSelected) {
			setBorder(new LinesBorder(Color.BLUE, 3));
		} else {
			setBorder(new LinesBorder(Color.WHITE, 3));
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		BufferedImage image = cache.get(index);
		if (image == null) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		} else {
			// The image is scaled to the current size, so after a resize the old image is
			// stretched until load redraws it.
			g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
		}
	}

	/**
	 * Does not set the dirty flag; the new period appears only after markDirty and the next load.
	 */
	public void setPeriod(Period period) {
		this.period = period;
		this.periodReset = false;
	}

	public void resetPeriod() {
		// Re-resolved at the current system time, so a relative default period moves forward with
		// the clock.
		period = defaultRelativeViewPeriod.toPeriod(environment.getSystemTime());
		this.periodReset = true;
	}

	public void markDirty() {
		dirty.set(true);
	}

	public int getIndex() {
		return index;
	}
}
