/*
 * Shows configured charts as bitmaps pinned to map locations, and rebuilds them when data, system
 * time or filter selection changes. run() loads the display config, derives the scale range, chart
 * locations and initial visibility, then registers data store listeners, starts a background
 * thread and starts a 200 ms Swing timer. The listeners and the timer only record changes in
 * shared atomic flags and concurrent maps. The background thread polls those every 100 ms, renders
 * every visible chart into an image array and hands it to the event thread. There the images are
 * turned into positioned labels, and paint() hides them outside the configured scale range.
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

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
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.VariableCastorUtils;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.JComponentsLayer;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ChartLayer extends JComponentsLayer implements FewsExplorerPlugin {
    private static final Logger log = Logger.getLogger(ChartLayer.class);

    private FewsEnvironment environment = null;
    private ChartLayerComplexType config = null;
    private RegionConfig regionConfig = null;

    /**
     * Set by the data store listeners and consumed by the background thread, which then decides
     * whether the change touches any time series set used by the charts.
     */
    private final AtomicBoolean timeSeriesChanged = new AtomicBoolean(false);
    /**
     * Starts true so the first pass of the background thread builds the bitmaps without waiting
     * for any change.
     */
    private final AtomicBoolean timeSeriesDirty = new AtomicBoolean(true);

    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;

    /**
     * Both maps serve as concurrent sets. The background thread swaps each for a fresh map, so
     * listeners always add to the map that has not been taken yet.
     */
    private final AtomicReference<ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup>> dirtyTimeSeries = new AtomicReference<ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup>>(new ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup>());
    private final AtomicReference<ConcurrentHashMap<String, String>> dirtyModuleInstanceIdsOrPrefixedGroupIds = new AtomicReference<ConcurrentHashMap<String, String>>(new ConcurrentHashMap<String, String>());

    private TimeSeriesView timeSeriesView = null;
    private TimeSeriesSets usedTimeSeriesSets = null;
    /**
     * Written by the background thread and read on the event thread, hence volatile. Indexed by
     * chart index, with null where no image was made.
     */
    private volatile BufferedImage[] images = null;
    /**
     * Written by the timer on the event thread and read by the background thread while building
     * bitmaps.
     */
    private volatile boolean[] chartVisibles = null;
    /**
     * Parallel to the configured charts. An entry is null when its location id was not found, and
     * that chart is never placed.
     */
    private Location[] locations = null;
    /**
     * Long.MIN_VALUE makes the first timer tick see a different time and mark the charts dirty.
     */
    private volatile long systemTime = Long.MIN_VALUE;
    private volatile Filters selectedFilters = null;
    private Timer timer = null;
    /**
     * Hold the reciprocals of the configured property values. The infinite defaults let paint draw
     * at every scale.
     */
    private double minScale = Double.NEGATIVE_INFINITY;
    private double maxScale = Double.POSITIVE_INFINITY;
    /**
     * Created with the layer but started only in run().
     */
    private final Thread thread = new Thread(this::runnable, "_ChartLayer.CreateBitmaps");
    //.. updated from awt thread
    private int version = 0;

    private ConfigFile displayConfigFile = null;
    private Map<String, ChartFormatComplexType> chartFormats = null;

    //.. awt methods

    private void timerActionListener(final ActionEvent event) {
        // Changes are only picked up while the layer is showing. A hidden layer keeps its old
        // state until it is shown again.
        if (!isShowing()) return;
        // The system time check comes before the filter check, so a time change marks the charts
        // dirty even when the filter selection is unchanged.
        if (systemTime != environment.getSystemTime()) {
            timeSeriesDirty.set(true);
            systemTime = environment.getSystemTime();
        }
        final Filters explicitlySelectedFilters = environment.getSelection().getExplicitlySelectedFilters();
        if (explicitlySelectedFilters.equals(selectedFilters)) return;
        selectedFilters = explicitlySelectedFilters;
        final boolean[] chartVisibles = getChartVisibles();
        // A filter change only forces a rebuild if it actually changes which charts are visible.
        // For example, a selected filter that no chart lists leaves the array equal and returns
        // here.
        if (Arrays.equals(this.chartVisibles, chartVisibles)) return;
        this.chartVisibles = chartVisibles;
        timeSeriesDirty.set(true);
    }

    private void dataStoreTimeSeriesChangeListener(final TimeSeriesGroup[] timeSeriesBlobs) {
        // If the background thread swaps the map while this loop is adding to it, the entries may
        // land in the map it already took. The loop then repeats the puts into the new map, so no
        // change is lost.
        while (true) {
            final ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup> currentSet = dirtyTimeSeries.get();
            for (final TimeSeriesGroup timeSeriesBlob : timeSeriesBlobs) {
                // Once MemorySizeUtils reports the map at or above 1024 * 1024, adding stops for
                // this batch. The changed flag below is still set either way.
                if (MemorySizeUtils.getShallowSizeOf(currentSet) >= 1024 * 1024) break;
                currentSet.put(timeSeriesBlob, timeSeriesBlob);
            }
            if (currentSet == dirtyTimeSeries.get()) break;
        }
        timeSeriesChanged.set(true);
    }

    private void dataStoreCurrentsChangeListener(final ModuleRunDescriptor[] moduleRunDescriptors) {
        while (true) {
            final ConcurrentHashMap<String, String> currentSet = dirtyModuleInstanceIdsOrPrefixedGroupIds.get();
            for (final ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
                final String moduleInstanceIdOrPrefixedGroupId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
                currentSet.put(moduleInstanceIdOrPrefixedGroupId, moduleInstanceIdOrPrefixedGroupId);
            }
            if (currentSet == dirtyModuleInstanceIdsOrPrefixedGroupIds.get()) break;
        }
        timeSeriesChanged.set(true);
    }

    //.. runnable and utility methods

    private void runnable() {
        // Blocks until the runs have been refreshed once, so the first dirty checks and builds see
        // loaded data.
        environment.getDataStore().getRuns().waitForInitialRefresh();
        while (true) {
            ThreadUtils.sleep(100);
            if (!isShowing()) continue;
            if (environment.isRepairAndDefragRunning()) continue;

            //.. create new TimeSeriesView
            if (timeSeriesView == null || timeSeriesView.getSystemTime() != environment.getSystemTime() || timeSeriesView.getCreatorSystemActivityDescriptor() != environment.getSession()) {
                try {
                    timeSeriesView = environment.createTimeSeriesView();
                    timeSeriesView.setThresholdsVisible(true);
                    timeSeriesView.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
                    timeSeriesView.setExtendIrregularTimeStepPeriod(true);
                } catch (DataStoreException e) {
                    log.error(e.getMessage(), e);
                    return;
                }
            }

            //.. check for changed timeseries
            if (!environment.isLocalTaskRunning() && timeSeriesChanged.getAndSet(false)) {
                final Set<TimeSeriesGroup> dirtyTimeSeries = this.dirtyTimeSeries.getAndSet(new ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup>()).keySet();
                final Set<String> dirtyModuleInstanceIdsOrPrefixedGroupIds = this.dirtyModuleInstanceIdsOrPrefixedGroupIds.getAndSet(new ConcurrentHashMap<String, String>()).keySet();
                final TimeSeriesSets usedTimeSeriesSets = this.usedTimeSeriesSets;
                // Before the first build this is null, so data changes are ignored until then. The
                // initial dirty flag covers that first build.
                if (usedTimeSeriesSets != null && timeSeriesView.isDirty(usedTimeSeriesSets, dirtyTimeSeries, dirtyModuleInstanceIdsOrPrefixedGroupIds)) {
                    timeSeriesDirty.set(true);
                }
            }

            //.. create new TimeSeriesSets
            if (!timeSeriesDirty.getAndSet(false)) continue;
            try {
                //.. create bitmaps
                final Set<TimeSeriesSet> tmpUsedTimeSeriesSets = new HashSet<TimeSeriesSet>();
                final BufferedImage[] images = createChartBitMaps(tmpUsedTimeSeriesSets);
                // Replaced with only the sets read by the charts just built, so later data changes
                // are compared against exactly these.
                usedTimeSeriesSets = new TimeSeriesSets(tmpUsedTimeSeriesSets);
                this.images = images;
                // The images field is set before the repaint is queued, so the event thread reads
                // the new array.
                EventQueue.invokeLater(this::repaintRunnable);
            } catch (Exception e) {
                // The dirty flag was already cleared, so a failed build is not retried until the
                // next change.
                log.error("ChartLayer.Error: error while running chart layer " + ExceptionUtils.getMessage(e), e);
            }
        }
    }

    //.. awt methods

    private void repaintRunnable() {
        // Counts the repaints, which getIndexColorsVersion reports.
        version++;
        copyBitmapsToLayer();
        final BufferedMapBeanx parent = (BufferedMapBeanx) getParent();
        if (parent == null) return;
        parent.markDirty();
        parent.repaint();
    }

    private boolean[] getChartVisibles() {
        // Maps each configured chart, in order, to isChartVisible, giving an array indexed like
        // config.getChart().
        return Clasz.booleans.newArrayFromMapped(config.getChart(), given -> isChartVisible(given));
    }

    /**
     * Returns one image per configured chart. An entry stays null for a chart that is hidden, has
     * no time series, or whose format's input yields an empty map. Every time series set read is
     * added to outUsedTimeSeriesSets.
     */
    private BufferedImage[] createChartBitMaps(final Set<TimeSeriesSet> outUsedTimeSeriesSets) throws DataStoreException, ValidationException, WorkflowPluginException {
        final BufferedImage[] images = new BufferedImage[config.getChartCount()];
        final XmlChartBuilder builder = new XmlChartBuilder(
                displayOptions,
                regionConfig,
                environment.getDataStore().getConfig().getIconFiles(),
                Locale.getDefault(),
                environment.getDateFormat().getCalendar());
        // Captured once, so every chart in this pass is drawn for the same system time.
        final long systemTime = environment.getSystemTime();
        long lastInterruptionCheck = Long.MIN_VALUE;
        for (int chartIndex = 0, chartCount = config.getChartCount(); chartIndex < chartCount; chartIndex++) {
            if (!chartVisibles[chartIndex]) continue;
            // Passing the previous value lets ThreadUtils pace its checks. An interruption, for
            // example from dispose, ends the pass with an exception.
            lastInterruptionCheck = ThreadUtils.checkInterrupted(lastInterruptionCheck);
            final ChartLayerChartComplexType chartComplexType = config.getChart(chartIndex);
            assert chartComplexType.getFormatId() != null;
            // Formats are looked up by id in the map built in run().
            final ChartFormatComplexType chartFormatComplexType = chartFormats.get(chartComplexType.getFormatId());


            //.. prepare view period of timeSeriesView if needed
            if (chartFormatComplexType.getChartFormatComplexTypeChoice2() != null && chartFormatComplexType.getChartFormatComplexTypeChoice2().getSeason() != null) {
                final Season season = CastorUtils.createSeasonFromCastor(chartFormatComplexType.getChartFormatComplexTypeChoice2().getSeason(), TimeZone.getDefault());
                final Period viewPeriod = season.getPeriod(season.getYear(environment.getSystemTime()));
                timeSeriesView.setOverrulingViewPeriod(viewPeriod);
                timeSeriesView.setOverruleViewPeriodAlways(true);
            } else {
                timeSeriesView.setOverrulingViewPeriod(null);
                timeSeriesView.setOverruleViewPeriodAlways(false);
            }
            //.. Get timeseries
            final Map<String, TimeSeriesArrays> timeSeriesMap = new HashMap<>();
            VariableCastorUtils.getVariableTimeSeries(chartComplexType.getInputVariable(), regionConfig, timeSeriesView, displayConfigFile, timeSeriesMap, TimeZoneUtils.GMT);
            // A chart without data keeps a null image and adds no used sets.
            if (timeSeriesMap.isEmpty()) continue;
            detectUsedTimeSeriesSets(timeSeriesMap, outUsedTimeSeriesSets);
            images[chartIndex] = builder.createChartBeanFromCastor(chartComplexType, chartFormatComplexType, timeSeriesMap, systemTime, false, chartComplexType.getWidth(), chartComplexType.getHeight(), true)
                    .createBufferedImage(chartComplexType.getWidth(), chartComplexType.getHeight());
        }
        return images;
    }

    private static void detectUsedTimeSeriesSets(final Map<String, TimeSeriesArrays> timeSeriesByInputVariableIdMap, final Set<TimeSeriesSet> outUsedTimeSeriesSets) {
        for (final TimeSeriesArrays timeSeries : timeSeriesByInputVariableIdMap.values()) {
            for (int i = 0, size = timeSeries.size(); i < size; i++) {
                // Assumes every header comes from the data store as a FewsTimeSeriesHeader.
                // Duplicate sets collapse in the output set.
                outUsedTimeSeriesSets.add(((FewsTimeSeriesHeader) timeSeries.get(i).getHeader()).getTimeSeriesSet());
            }
        }
    }

    private boolean isChartVisible(final ChartLayerChartComplexType chartLayerChartComplexType) {
        // A chart with no filter ids is always visible. Otherwise it shows when any of its ids is
        // in the selection. For example, ids {a, b} with only b selected gives true.
        if (chartLayerChartComplexType.getFilterIdCount() == 0) return true;
        return ObjectArrayUtils.anyMatch(chartLayerChartComplexType.getFilterId(), given -> selectedFilters.get(given) != null);
    }

    public int getIndexColorsVersion() {
        return version;
    }

    /**
     * Runs on the event thread. It rebuilds all components from scratch, placing one label per
     * non-null image at its location's position for the current system time, shifted by the
     * chart's pixel offsets.
     */
    private void copyBitmapsToLayer() {
        super.clear();
        final BufferedImage[] images = this.images;
        for (int i = 0, chartCount = config.getChartCount(); i < chartCount; i++) {
            final BufferedImage bufferedImage = images[i];
            if (bufferedImage == null) continue;
            final ChartLayerChartComplexType chart = config.getChart(i);
            JLabel comp = new JLabel(new BufferedImageIcon(bufferedImage));
            comp.setSize(bufferedImage.getWidth(), bufferedImage.getHeight());
            // Charts whose location was not found in run() are skipped here.
            if (locations[i] == null) continue;
            final GeoPoint geoPoint = locations[i].getGeoPoint(environment.getSystemTime());
            super.add(geoPoint.getLatitude(), geoPoint.getLongitude(), chart.getXOffSetPixels(), chart.getYOffSetPixels(), comp);
        }
        final Container parent = getParent();
        if (parent != null) parent.repaint();
    }

    //.. JComponentsLayer

    public void setProperties(String prefix, Properties properties) {
        Arguments.require.notNull(prefix).notNull(properties);
        final String minScaleStr = properties.getProperty(prefix + ".minScale", null);
        // The property holds a reciprocal, which is inverted back here. run() writes 1 / s, so the
        // field ends as s. For example, s = 0.0001 gives the property "10000.0" and then minScale
        // 0.0001.
        if (minScaleStr != null) this.minScale = 1 / Double.parseDouble(minScaleStr);
        final String maxScaleStr = properties.getProperty(prefix + ".maxScale", null);
        if (maxScaleStr != null) this.maxScale = 1 / Double.parseDouble(maxScaleStr);
        super.setProperties(prefix, properties);
    }

    //.. FewsExplorerPlugin

    public void run(final FewsEnvironment environment, final String parameter) throws Exception {
        this.environment = environment;
        displayConfigFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, "ChartLayer", getClass());
        final DataStore dataStore = environment.getDataStore();

        this.displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, environment.getRegionConfig());
        this.regionConfig = environment.getRegionConfig();
        // The config must be unmarshalled before the format map, the locations and the
        // visibilities below, which all read it.
        this.config = displayConfigFile.unmarshal(ChartLayerComplexType.class);
        this.chartFormats = new HashMap<String, ChartFormatComplexType>(config.getChartFormatCount());
        // Formats are keyed by id. If two formats share an id, the later one in the config wins.
        ObjectArrayUtils.forEach(config.getChartFormat(), chartFormatComplexType -> chartFormats.put(chartFormatComplexType.getId(), chartFormatComplexType));

        //.. scale range
        final ScaleRange scaleRange = config.getScaleRange();
        final Properties properties = new Properties();
        final String displayConfigFileId = displayConfigFile.getName();
        // Routes the scale range through setProperties under the config file's name as prefix. A
        // bound that is absent leaves that field at its infinite default.
        if (scaleRange != null && scaleRange.getMinScale() != null)
            properties.setProperty(displayConfigFileId + ".minScale", String.valueOf(1 / MapBeanCastorUtils.createScaleFromCastor(scaleRange.getMinScale())));
        if (scaleRange != null && scaleRange.getMaxScale() != null)
            properties.setProperty(displayConfigFileId + ".maxScale", String.valueOf(1 / MapBeanCastorUtils.createScaleFromCastor(scaleRange.getMaxScale())));
        setProperties(displayConfigFileId, properties);

        this.locations = Location.clasz.newArrayFromMappedOnNull(config.getChart(),
                given -> regionConfig.getLocations().get(given.getLocationId()),
                given -> log.error("Config.Error:Can not find location " + given.getLocationId() + " in " + displayConfigFile));
        // Starts from the visibility for Filters.NONE, so charts without filter ids are built
        // before the explicit filter selection changes.
        this.selectedFilters = Filters.NONE;
        // selectedFilters must be set before this call, because isChartVisible dereferences it for
        // charts with filter ids.
        this.chartVisibles = getChartVisibles();

        // Both listeners are registered with this layer as owner, so dispose can remove them with
        // removeListeners(this).
        dataStore.getRuns().getTimeSeriesBlobs().addChangeListener(this, (TimeSeriesGroup[] given) -> dataStoreTimeSeriesChangeListener(given));
        dataStore.getRuns().getModuleRunDescriptors().addCurrentsChangeListener(this, (ModuleRunDescriptor[] given) -> dataStoreCurrentsChangeListener(given));
        // The bitmap thread runs below normal priority. The timer fires on the event thread and
        // only sets flags.
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        thread.start();
        timer = new Timer(200, this::timerActionListener);
        timer.start();
    }

    /**
     * Returns true unconditionally, even after dispose.
     */
    public boolean isAlive() {
        return true;
    }

    public void toFront() {

    }

    public void dispose() {
        // The environment null check covers dispose being called without run(), when no listeners
        // were registered.
        ThreadUtils.stop(new Thread[]{thread});
        if (timer != null) timer.stop();
        if (environment != null) environment.getDataStore().removeListeners(this);
    }

    public void paint(Graphics2D graphics,
                      boolean rotated,
                      boolean flipped) {
        // Don't paint if we are outside our min/max scale range
        if (projection != null) {
            // The inverse of the projection scale is compared with the stored bounds. For example,
            // a projection scale of 10000 gives 0.0001, which is drawn only when minScale ≤ 0.0001
            // ≤ maxScale.
            double scale = 1 / projection.getScale();
            if (scale < minScale || maxScale < scale) return;
        }
        super.paint(graphics, rotated, flipped);
    }
}
