/*
 * Draws configured charts as image labels pinned to map locations, and rebuilds those images on a
 * background thread when their data, the system time or the filter selection changes. run loads
 * the chart layer config, indexes chart formats by id, resolves each chart's location, registers
 * data store listeners, and starts a worker thread and a 200 ms Swing timer. The listeners and the
 * timer only collect dirty ids and set flags. The worker polls every 100 ms, turns those flags
 * into a render decision, renders the visible charts and hands the images to the event thread,
 * which rebuilds the layer's labels. The arrays images, chartVisibles and locations all use the
 * index of config's chart list.
 */
package nl.ixvodex.fews.gui.plugin.chartlayer;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.Timer;

import nl.ixvodex.fews.castor.ChartFormatComplexType;
import nl.ixvodex.fews.castor.ChartLayerChartComplexType;
import nl.ixvodex.fews.castor.ChartLayerComplexType;
import nl.ixvodex.fews.castor.ScaleRange;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.timeseries.XmlChartBuilder;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.ProductUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.VariableCastorUtils;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.JComponentsLayer;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChartLayer extends JComponentsLayer implements FewsExplorerPlugin
{
	private static final Logger log = LogManager.getLogger();

	private FewsEnvironment environment = null;
	private ChartLayerComplexType config = null;
	private RegionConfig regionConfig = null;
	/**
	 * Raised by the data store listeners; the worker consumes it and checks whether the change
	 * touches any time series set that the last rendered charts used.
	 */
	private final AtomicBoolean timeSeriesChanged = new AtomicBoolean(false);
	/**
	 * Forces a full re-render on the worker's next pass; it starts true so that the first pass
	 * renders.
	 */
	private final AtomicBoolean timeSeriesDirty = new AtomicBoolean(true);
	private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
	/**
	 * Each dirty set is guarded by its own monitor: listener threads add to it and the worker
	 * drains it.
	 */
	private final HashSet<TimeSeriesGroup> dirtyTimeSeries = new HashSet<TimeSeriesGroup>();
	private final HashSet<String> dirtyModuleInstanceIdsOrPrefixedGroupIds = new HashSet<String>();
	private final HashSet<String> dirtyExternalForecastProductIds = new HashSet<String>();
	private TimeSeriesView timeSeriesView = null;
	private TimeSeriesSets usedTimeSeriesSets = null;
	/**
	 * Written by the worker and read on the event thread; volatile so that the event thread sees
	 * the newly assigned array. A null entry means no image for that chart.
	 */
	private volatile BufferedImage[] images = null;
	private volatile boolean[] chartVisibles = null;
	/**
	 * Entries are null where the chart's location id is not found in the region config.
	 */
	private Location[] locations = null;
	/**
	 * Starts at Long.MIN_VALUE, so any other environment time on the first timer tick counts as a
	 * change.
	 */
	private volatile long systemTime = Long.MIN_VALUE;
	private volatile Filters selectedFilters = null;
	private Timer timer = null;
	/**
	 * Both hold the reciprocal of the configured property value; the infinite defaults mean no
	 * scale limit.
	 */
	private double minScale = Double.NEGATIVE_INFINITY;
	private double maxScale = Double.POSITIVE_INFINITY;
	/**
	 * Created here but started only in run, because runnable needs environment.
	 */
	private final Thread thread = ThreadUtils.newThread(this::runnable, "_ChartLayer.CreateBitmaps");
	/**
	 * Incremented on the event thread each time new images are applied to the layer.
	 */
	private int version = 0;
	private ConfigFile displayConfigFile = null;
	private Map<String, ChartFormatComplexType> chartFormats = null;

	/**
	 * Runs on the Swing event thread every 200 ms. It only sets timeSeriesDirty; rendering happens
	 * on the worker.
	 */
	private void timerActionListener(ActionEvent e)
	{
		if (!isShowing())return; // don't do any work when hidden

		// set dirty if system time changed
		if (systemTime != environment.getSystemTime())
		{
			timeSeriesDirty.set(true);
			systemTime = environment.getSystemTime();
		}

		// replace chartVisibles if filter selection changed
		final Filters explicitlySelectedFilters = environment.getSelection().getExplicitlySelectedFilters();
		// Visibility is recomputed only when the explicit filter selection differs from the last
		// one seen; the system time check above has already run.
		if (explicitlySelectedFilters.equals(selectedFilters)) return;
		selectedFilters = explicitlySelectedFilters;
		final boolean[] chartVisibles = getChartVisibles();
		// A filter change that leaves every chart's visibility the same triggers no re-render.
		if (Arrays.equals(this.chartVisibles, chartVisibles))return;
		this.chartVisibles = chartVisibles;
		timeSeriesDirty.set(true);
	}

	/**
	 * Called by the data store; it records the changed groups under the set's lock and leaves the
	 * dirty check to the worker.
	 */
	private void dataStoreTimeSeriesChangeListener(TimeSeriesGroup[] tsGroups)
	{
		synchronized (dirtyTimeSeries) {TimeSeriesSetGroupUtils.addAll(dirtyTimeSeries, tsGroups);}
		timeSeriesChanged.set(true);
	}

	private void dataStoreCurrentsChangeListener(ModuleRunDescriptor[] mrds)
	{
		synchronized (dirtyModuleInstanceIdsOrPrefixedGroupIds)
		{
			ModuleInstanceUtils.addAll(dirtyModuleInstanceIdsOrPrefixedGroupIds, mrds);
		}
		timeSeriesChanged.set(true);
	}

	private void dataStoreExternalForecastVisibilityChangeListener(String[] productIds)
	{
		synchronized (dirtyExternalForecastProductIds)
		{
			CollectionUtils.addAll(dirtyExternalForecastProductIds, productIds);
		}
		timeSeriesChanged.set(true);
	}

	/**
	 * Worker loop. It renders only when timeSeriesDirty is set, either by the timer or by the
	 * dirty-set check below.
	 */
	private void runnable()
	{

		environment.getDataStore().getRuns().waitForInitialRefresh(); // wait for first refresh before initializing time series view
		while (!Thread.currentThread().isInterrupted())
		{
			ThreadUtils.sleep(100);
			// Skipped passes leave the flags untouched, so pending work resumes once the layer is
			// shown or the repair ends.
			if (!isShowing())continue;
			if (environment.isRepairAndDefragRunning()) continue;
			// The view is recreated when it is missing, when the system time has moved, or when
			// the session object differs by reference.
			if (timeSeriesView == null
					|| timeSeriesView.getSystemTime() != environment.getSystemTime()
					|| timeSeriesView.getCreatorSystemActivityDescriptor() != environment.getSession())
			{
				try
				{
					timeSeriesView = environment.createTimeSeriesView();
					timeSeriesView.setThresholdsVisible(true);
					timeSeriesView.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
					timeSeriesView.setExtendIrregularTimeStepPeriod(true);
				}
				catch (DataStoreException e)
				{
					log.error(e);
					// On failure the error is logged and the method returns, which ends the worker
					// thread.
					return;
				}
			}
			// While a local task runs, the flag is not consumed, so changes that arrive during the
			// task stay pending until it ends.
			if (!environment.isLocalTaskRunning() && timeSeriesChanged.getAndSet(false))
			{
				// prevent updates during a local task

				// get a copy of dirty time series indices
				final IntSet dirtyTimeSeriesIndices;
				// Each set is converted to indices and cleared under its own lock, so ids a
				// listener adds after this point wait for the next pass.
				synchronized (dirtyTimeSeries)
				{
					dirtyTimeSeriesIndices = TimeSeriesSetGroupUtils.getIndices(dirtyTimeSeries);
					dirtyTimeSeries.clear();
				}

				// get a copy of dirty module instance indices
				final IntSet dirtyModuleInstanceIndices;
				synchronized (dirtyModuleInstanceIdsOrPrefixedGroupIds)
				{
					dirtyModuleInstanceIndices = ModuleInstanceUtils.getIndices(
							dirtyModuleInstanceIdsOrPrefixedGroupIds, regionConfig.getModuleInstanceDescriptors());
					dirtyModuleInstanceIdsOrPrefixedGroupIds.clear();
				}

				// get a copy of dirty external forecast indices
				final IntSet dirtyExternalForecastIndices;
				synchronized (dirtyExternalForecastProductIds)
				{
					dirtyExternalForecastIndices =
							ProductUtils.getIndices(dirtyExternalForecastProductIds, regionConfig.getProducts());
					dirtyExternalForecastProductIds.clear();
				}

				// usedTimeSeriesSets is null before the first render; that pass is already covered
				// by timeSeriesDirty starting true.
				final TimeSeriesSets usedTss = usedTimeSeriesSets;
				if (usedTss != null
						&& timeSeriesView.isDirty(usedTss,
						dirtyTimeSeriesIndices, dirtyModuleInstanceIndices, dirtyExternalForecastIndices))
					timeSeriesDirty.set(true);
			}

			// The flag is cleared before rendering, so a change flagged during rendering causes
			// one more pass.
			if (!timeSeriesDirty.getAndSet(false))continue;
			try
			{
				final HashSet<TimeSeriesSet> usedTimeSeriesSetSet = new HashSet<TimeSeriesSet>();
				// A fresh set is filled during rendering, so the used sets reflect only the charts
				// just drawn.
				final BufferedImage[] images = createChartBitMaps(usedTimeSeriesSetSet);
				usedTimeSeriesSets = new TimeSeriesSets(usedTimeSeriesSetSet);
				this.images = images;
				// images is assigned before invokeLater, so the repaint reads the new array.
				EventQueue.invokeLater(this::repaintRunnable);
			}
			catch (Exception e)
			{
				// The error is logged and the loop continues with the next poll.
				log.error("ChartLayer.Error: error while running chart layer %s", e);
			}
		}
	}

	/**
	 * Runs on the event thread after each render.
	 */
	private void repaintRunnable()
	{
		version++;
		copyBitmapsToLayer();
		// The parent is null while the layer is not attached, in which case only the labels are
		// rebuilt.
		BufferedMapBeanx mapBeanx = (BufferedMapBeanx)getParent();
		if (mapBeanx == null) return;
		mapBeanx.markDirty();
		mapBeanx.repaint();
	}

	/**
	 * Builds one visibility flag per configured chart, in config order.
	 */
	private boolean[] getChartVisibles()
	{
		return Clasz.booleans.newArrayFromMapped(config.getChart(),
				input -> isChartVisible((ChartLayerChartComplexType) input));
	}

	/**
	 * Returns one image per configured chart. An entry stays null when the chart is hidden or its
	 * variables yield no series. Every time series set read is added to usedTimeSeriesSets.
	 */
	@SuppressWarnings({"ObjectEquality"})
	private BufferedImage[] createChartBitMaps(Set<TimeSeriesSet> usedTimeSeriesSets) throws Exception
	{
		final XmlChartBuilder xmlChartBuilder = new XmlChartBuilder(displayOptions, regionConfig,
				environment.getDataStore().getConfig().getIconFiles(), Locale.getDefault(),
				environment.getDateFormat().getCalendar().duplicate());
		final BufferedImage[] images = new BufferedImage[config.getChartCount()];
		final long systemTime = environment.getSystemTime();
		int len = config.getChartCount();
		for (int i = 0; i < len; i++)
		{
			if (!chartVisibles[i])continue;
			// Lets dispose stop a render between charts.
			ThreadUtils.checkInterrupted();
			final ChartLayerChartComplexType chart = config.getChart(i);
			assert chart.getFormatId() != null;
			final ChartFormatComplexType chartFormat = chartFormats.get(chart.getFormatId());
			// The view is shared across charts, so a chart without a season must clear the period
			// that a previous chart set. With a season, the period is the season in the year that
			// contains the system time.
			if (chartFormat.getChartFormatComplexTypeChoice2() != null
					&& chartFormat.getChartFormatComplexTypeChoice2().getSeason() != null)
			{
				// Create a Period for current time and season filter and set the created Period as
				// overruling ViewPeriod.
				Season season = CastorUtils.createSeasonFromCastor(
						chartFormat.getChartFormatComplexTypeChoice2().getSeason(), TimeZone.getDefault());
				Period seasonPeriod = season.getPeriod(season.getYear(environment.getSystemTime()));
				timeSeriesView.setOverrulingViewPeriod(seasonPeriod);
				timeSeriesView.setOverruleViewPeriodAlways(true);
			}
			else
			{
				timeSeriesView.setOverrulingViewPeriod(null);
				timeSeriesView.setOverruleViewPeriodAlways(false);
			}
			Map<String, TimeSeriesArrays<FewsTimeSeriesHeader>> tss = new HashMap<String, TimeSeriesArrays<FewsTimeSeriesHeader>>();
			VariableCastorUtils.getVariableTimeSeries(
					chart.getInputVariable(), regionConfig, timeSeriesView, displayConfigFile,
					tss, TimeZoneUtils.GMT);
			if (tss.isEmpty()) continue;
			detectUsedTimeSeriesSets(tss, usedTimeSeriesSets);
			// The chart bean is rendered at the chart's configured width and height.
			images[i] = xmlChartBuilder.createChartBeanFromCastor(chart, chartFormat,
					tss, systemTime, false, chart.getWidth(), chart.getHeight(), true, displayConfigFile)
					.createBufferedImage(chart.getWidth(), chart.getHeight());
		}
		return images;
	}

	/**
	 * Adds the time series set from the header of every array in every map value.
	 */
	private static void detectUsedTimeSeriesSets(
			Map<String, TimeSeriesArrays<FewsTimeSeriesHeader>> tss, Set<TimeSeriesSet> usedTimeSeriesSetSet)
	{
		for (final TimeSeriesArrays<FewsTimeSeriesHeader> tsas : tss.values())
		{
			tsas.forEach(input ->
					usedTimeSeriesSetSet.add(((TimeSeriesArray<FewsTimeSeriesHeader>) input).getHeader().getTimeSeriesSet()));
		}
	}

	/**
	 * A chart is visible when it has no filter ids, or when any of its filter ids is present in
	 * selectedFilters.
	 */
	private boolean isChartVisible(ChartLayerChartComplexType chart)
	{
		return chart.getFilterIdCount() == 0
				|| ObjectArrayUtils.anyMatch(chart.getFilterId(), (filterId -> selectedFilters.get((String)filterId) != null));
	}

	public int getIndexColorsVersion()
	{
		return version;
	}

	/**
	 * Called on the event thread. It replaces all labels with one label per chart that has both an
	 * image and a resolved location.
	 */
	@SuppressWarnings({"ObjectEquality"})
	private void copyBitmapsToLayer()
	{

		// Removes the previous labels, so each call rebuilds the layer from scratch.
		super.clear();
		final BufferedImage[] images = this.images; // not thread-safe to access repeatedly unassigned
		final int len = config.getChartCount();
		for (int i = 0; i < len; i++)
		{
			final BufferedImage image = images[i];
			if (image == null) continue;
			final ChartLayerChartComplexType chart = config.getChart(i);
			final JLabel label = new JLabel(new BufferedImageIcon(image));
			label.setSize(image.getWidth(), image.getHeight());
			if (locations[i] == null) continue;
			// The location's point is taken at the environment's current system time, and the
			// chart's pixel offsets are applied from there.
			final GeoPoint point = locations[i].getGeoPoint(environment.getSystemTime());
			super.add(point.getLatitude(), point.getLongitude(), chart.getXOffSetPixels(), chart.getYOffSetPixels(), label);
		}
		final Container parent = getParent();
		if (parent != null) parent.repaint();
	}

	/**
	 * Stores the reciprocal of each property value; for example, minScale "2000" gives 0.0005. A
	 * missing property keeps the current limit.
	 */
	@Override
	public void setProperties(String section, Properties properties)
	{
		Arguments.require.notNull(section).notNull(properties);
		String value;
		value = properties.getProperty(section + ".minScale", null);
		if (value != null) minScale = 1 / Double.parseDouble(value);
		value = properties.getProperty(section + ".maxScale", null);
		if (value != null) maxScale = 1 / Double.parseDouble(value);
		super.setProperties(section, properties);
	}

	/**
	 * Order matters: config, formats and locations must exist before the listeners, worker and
	 * timer start, because all of them read these fields.
	 */
	@Override
	public void run(FewsEnvironment environment, String arguments) throws Exception
	{
		this.environment = environment;
		displayConfigFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, "ChartLayer", getClass());
		final DataStore dataStore = environment.getDataStore();
		this.displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, environment.getRegionConfig());
		regionConfig = environment.getRegionConfig();
		config = (ChartLayerComplexType)displayConfigFile.unmarshal(ChartLayerComplexType.class);
		chartFormats = new HashMap<String, ChartFormatComplexType>(config.getChartFormatCount());
		ObjectArrayUtils.forEach(config.getChartFormat(), (input) ->
		{
			final ChartFormatComplexType chartFormat = (ChartFormatComplexType)input;
			chartFormats.put(chartFormat.getId(), chartFormat);
		});

		// create properties from config
		final ScaleRange scaleRange = config.getScaleRange();
		final Properties properties = new Properties();
		final String configName = displayConfigFile.getName();
		// Each property is the reciprocal of the castor scale, and setProperties inverts it again.
		// For example, a scale of 0.5 becomes "2.0", which gives minScale 0.5.
		if (scaleRange != null && scaleRange.getMinScale() != null)
			properties.setProperty(configName + ".minScale",
					String.valueOf(1 / MapBeanCastorUtils.createScaleFromCastor(scaleRange.getMinScale(), displayConfigFile)));
		if (scaleRange != null && scaleRange.getMaxScale() != null)
			properties.setProperty(configName + ".maxScale",
					String.valueOf(1 / MapBeanCastorUtils.createScaleFromCastor(scaleRange.getMaxScale(), displayConfigFile)));
		setProperties(configName, properties);

		locations = Location.clasz.newArrayFromMappedOnNull(config.getChart(),
				(chart) -> regionConfig.getLocations().get(((ChartLayerChartComplexType) chart).getLocationId()),
				(chart) -> log.error("Config.Error:Can not find location " + ((ChartLayerChartComplexType) chart).getLocationId() + " in " + displayConfigFile));
		// All charts start hidden, with selectedFilters set to Filters.NONE; the timer updates
		// both when the explicit selection differs.
		chartVisibles = new boolean[config.getChartCount()];
		selectedFilters = Filters.NONE;
		dataStore.getRuns().getTimeSeriesBlobs().addChangeListener(
				this, input -> dataStoreTimeSeriesChangeListener((TimeSeriesGroup[]) input));
		dataStore.getRuns().getModuleRunDescriptors().addCurrentsChangeListener(
				this, input -> dataStoreCurrentsChangeListener((ModuleRunDescriptor[]) input));
		dataStore.getRuns().getExternalForecastVisibility().addChangeListener(this, input ->
				dataStoreExternalForecastVisibilityChangeListener((String[]) input));
		// The listeners are registered before the worker starts, so changes made after startup are
		// collected.
		thread.start();
		timer = new Timer(200, this::timerActionListener);
		timer.start();
	}

	@Override
	public boolean isAlive()
	{
		return true;
	}

	@Override
	public void toFront()
	{
	}

	@Override
	public void dispose()
	{
		// Stops the worker first, then the timer, then removes every data store listener
		// registered with this layer as owner.
		ThreadUtils.stop(thread);
		if (timer != null) timer.stop();
		if (environment != null) environment.getDataStore().removeListeners(this);
	}

	/**
	 * Paints nothing when 1 / projection scale falls outside [minScale, maxScale]. For example, a
	 * projection scale of 0.25 gives 4, which paints with limits 2 and 10 but not with maxScale 3.
	 * With no projection, the layer always paints.
	 */
	@Override
	public void paint(Graphics2D g, boolean ignoreAutoScroll, boolean print)
	{
		if (projection != null)
		{
			double scale = 1 / projection.getScale();
			if (scale < minScale || maxScale < scale) return;
		}
		super.paint(g, ignoreAutoScroll, print);
	}
}
