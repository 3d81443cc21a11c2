/*
 * Draws time-series charts as bitmaps and pins each one to a geographic location on a map layer.
 * run() loads the display configuration, indexes chart formats by id, resolves each chart's
 * location, registers data-store listeners and starts a background thread. Every 100 ms that
 * thread checks for a new time zero, a changed filter selection, or a flagged data change whose
 * refresh interval has passed. When one applies, it renders the images off the event thread and
 * queues repaintRunnable, which rebuilds the labels on the Swing thread. The listeners only set a
 * volatile flag; dispose() stops the thread and then unregisters them.
 */
package nl.ixvodex.fews.gui.plugin.chartlayer;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import nl.ixvodex.fews.castor.ChartFormatComplexType;
import nl.ixvodex.fews.castor.ChartLayerChartComplexType;
import nl.ixvodex.fews.castor.ChartLayerComplexType;
import nl.ixvodex.fews.castor.SeasonConditionComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.timeseries.XmlChartBuilder;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.system.DisplayDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.JComponentsLayer;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ChartLayer extends JComponentsLayer implements FewsExplorerPlugin
{
    private static final Logger log = Logger.getLogger(ChartLayer.class);

    private FewsEnvironment environment = null;
    private String displayInstanceId = null;

    private ChartLayerComplexType config = null;
    private RegionConfig regionConfig = null;

    /**
     * Starts true so that the first poll may render; the three listeners set it from data-store
     * callbacks and the polling thread clears it just before rendering.
     */
    private volatile boolean timeSeriesChanged = true;
    /**
     * Minimum time in milliseconds between refreshes that are caused by data changes; zero lets
     * every flagged change render on the next poll.
     */
    private long refreshInterval = 0;

    private TimeSeriesDisplayOptions displayOptions = null;

    /**
     * These three arrays share the chart index of the configuration: a null image or a false
     * visibility means nothing is drawn for that chart.
     */
    private BufferedImage[] images = null;
    private boolean[] chartVisibles = null;
    private Location[] locations = null;

    /**
     * Starts at Long.MIN_VALUE, so the first poll sees a time-zero change and always renders once.
     */
    private long time0 = Long.MIN_VALUE;
    /**
     * A time far in the past, so the refresh-interval test passes on the first flagged change.
     */
    private long lastRefreshTime = DateUtils.YEAR1000;

    private Filters selectedFilters = null;

    private ChangeListener dataStoreTimeSeriesChangeListener = new ChangeListener()
    {
        public void changed()
        {
            // While a local task runs, changes are ignored; the task-run completion listener sets
            // the flag once the task is done, so the charts are rendered once instead of after
            // every write.
            if (environment.isLocalTaskRunning())
            {
                //task runs in a batch.
                //reports are generated after this batch is ompleted.
                return;
            }
            timeSeriesChanged = true;
        }

    };

    private ChangeListener dataStoreTaskRunCompletionListener = new ChangeListener()
    {
        public void changed()
        {
            timeSeriesChanged = true;
        }
    };
    private ChangeListener dataStoreCurrentsChangeListener = new ChangeListener()
    {
        public void changed()
        {
            timeSeriesChanged = true;
        }
    };

    /**
     * Polling loop that owns rendering; it reads and writes chartVisibles, selectedFilters, time0
     * and lastRefreshTime, so those are changed only here after run().
     */
    private Thread thread = new Thread("ChartLayer.RunReportController")
    {
        public void run()
        {
            while (true)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    return;
                }
                // Covers an interrupt that does not surface as an exception from sleep, so
                // dispose() can end the loop.
                if (Thread.currentThread().isInterrupted()) return;

                boolean[] actualChartVisibles = chartVisibles;
                Filters newSelectedFilters = environment.getSelection().getExplicitlySelectedFilters();
                // Visibility is recomputed only when the filter selection changes; otherwise the
                // current array is reused and the comparison below finds no difference.
                if (!newSelectedFilters.equals(selectedFilters))
                {
                    selectedFilters = newSelectedFilters;
                    actualChartVisibles = getChartVisibles();
                }

                // Example: with a 60000 ms interval, a last refresh at T and a data change at T+10
                // s, the render waits for the first poll at or after T+60 s. A time-zero or
                // visibility change renders at once.
                if (time0 != environment.getTimeZero() ||
                        !Arrays.equals(chartVisibles, actualChartVisibles) ||
                        (timeSeriesChanged && lastRefreshTime + refreshInterval <= System.currentTimeMillis()))
                {
                    chartVisibles = actualChartVisibles;
                    time0 = environment.getTimeZero();
                    lastRefreshTime = System.currentTimeMillis();
                    try
                    {
                        // Cleared before rendering, so a change that arrives during rendering sets
                        // it again and causes another refresh.
                        timeSeriesChanged = false;
                        images = createChartBitMaps();
                        EventQueue.invokeLater(repaintRunnable);
                    }
                    catch (Exception e)
                    {
                        // A failed render is logged and the loop goes on; the flag is already
                        // cleared, so only a later trigger retries.
                        log.error("ChartLayer.Error: error while running chart layer " + ExceptionUtils.getMessage(e), e);
                    }
                }
            }
        }
    };

    /**
     * Runs on the Swing event thread; it expects the layer's parent to be a BufferedMapBeanx,
     * which is marked dirty so its buffered image is redrawn.
     */
    private Runnable repaintRunnable = new Runnable()
    {
        public void run()
        {
            version++;
            copyBitmapsToLayer();
            BufferedMapBeanx parent = (BufferedMapBeanx)getParent();
            parent.markDirty();
            parent.repaint();

        }

    };

    /**
     * Returns one slot per configured chart; a slot stays null when the chart is hidden by the
     * filters or none of its input variables returned time series.
     */
    private BufferedImage[] createChartBitMaps() throws DataStoreException, ValidationException, WorkflowPluginException
    {
        BufferedImage[] res = new BufferedImage[config.getChartCount()];

        // A new builder and view are made on each render, so threshold, branch and display
        // settings are taken from the config as it is at that moment.
        XmlChartBuilder chartGenerator = new XmlChartBuilder(displayOptions, regionConfig.getThresholdGroups(),
                regionConfig.getBranches(), Locale.getDefault(), TimeZone.getDefault());

        TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(environment.getSystemActivityDescriptor(), environment.getTimeZero());
        timeSeriesView.setThresholdsVisible(true);
        timeSeriesView.setDisplayUnitsUsed(true);
        timeSeriesView.setExtendIrregularTimeStepPeriod(true);

        long timeZero = environment.getTimeZero();
        for (int i = 0, n = config.getChartCount(); i < n; i++)
        {
            if (chartVisibles[i])
            {
                ChartLayerChartComplexType chart = config.getChart(i);
                assert chart.getFormatId() != null;
                ChartFormatComplexType chartFormat = chartFormats.get(chart.getFormatId());
                // The view is shared by all charts in the loop, so each chart sets or resets the
                // overruling period; without the reset, a seasonal chart's period would carry over
                // to the next chart.
                if (chartFormat.getChartFormatComplexTypeChoice2() != null
                        && chartFormat.getChartFormatComplexTypeChoice2().getSeason() != null)
                {
                    SeasonConditionComplexType seasonComplexType = chartFormat.getChartFormatComplexTypeChoice2().getSeason();
                    Season season = CastorUtils.createSeasonFromCastor(seasonComplexType, TimeZone.getDefault());
                    // The season year is chosen from the current time zero, and the view period is
                    // forced to that season's period.
                    int year = season.getYear(environment.getTimeZero());
                    Period overrulingPeriod = season.getPeriod(year);
                    timeSeriesView.setOverrulingViewPeriod(overrulingPeriod);
                    timeSeriesView.setOverruleViewPeriodAlways(true);
                }
                else
                {
                    timeSeriesView.setOverrulingViewPeriod(null);
                    timeSeriesView.setOverruleViewPeriodAlways(false);
                }

                Map<String, TimeSeriesArrays> variableTimeSeries = new HashMap<String, TimeSeriesArrays>();
                CastorUtils.getVariableTimeSeries(chart.getInputVariable(), regionConfig, timeSeriesView, displayConfigFile, variableTimeSeries, DateUtils.GMT);
                // A chart whose variables return no series is left null rather than drawn empty.
                if (!variableTimeSeries.isEmpty())
                {
                    TimeSeriesChartBean chartBean = chartGenerator.createChartBeanFromCastor(chart, chartFormat, variableTimeSeries, timeZero, false, chart.getWidth(), chart.getHeight());
                    res[i] = chartBean.createBufferedImage(chart.getWidth(), chart.getHeight());
                }
            }
        }
        return res;
    }

    private boolean[] getChartVisibles()
    {
        boolean[] res = new boolean[config.getChartCount()];
        for (int i = 0, n = config.getChartCount(); i < n; i++)
        {
            ChartLayerChartComplexType chart = config.getChart(i);
            res[i] = isChartVisible(chart);
        }
        return res;
    }

    /**
     * A chart with no filter ids is always visible; otherwise it is visible if at least one of its
     * filter ids is among the explicitly selected filters.
     */
    private boolean isChartVisible(ChartLayerChartComplexType chart)
    {
        if (chart.getFilterIdCount() == 0) return true;
        for (int i = 0, n = chart.getFilterIdCount(); i < n; i++)
        {
            if (selectedFilters.get(chart.getFilterId(i)) != null) return true;
        }
        return false;
    }

    private int version = 0;
    /**
     * Returns the number of repaints done so far; repaintRunnable raises it once for each new set
     * of images.
     */
    public int getIndexColorsVersion()
    {
        return version;
    }

    /**
     * Replaces all child components with one label per rendered image, placed at the chart's
     * location with its pixel offsets.
     */
    private void copyBitmapsToLayer()
    {
        super.clear();

        // Reads the field once, so one array is used for the whole loop even if the polling thread
        // assigns a new one meanwhile.
        BufferedImage[] images = this.images;
        for (int i = 0, n = config.getChartCount(); i < n; i++)
        {
            BufferedImage image = images[i];
            if (image != null)
            {
                ChartLayerChartComplexType chart = config.getChart(i);
                JLabel label = new JLabel(new ImageIcon(image));
                label.setSize(image.getWidth(), image.getHeight());
                Location location = locations[i];
                GeoPoint geoPoint = location.getGeoPoint();
                float lat = (float)geoPoint.getLatitude();
                float lon = (float)geoPoint.getLongitude();
                super.add(lat, lon, chart.getXOffSetPixels(), chart.getYOffSetPixels(), label);
            }
        }
        this.getParent().repaint();
    }


    /**
     * Requires a displayInstanceId property under the given prefix and stores it for run(), then
     * passes the properties on to the base layer.
     */
    public void setProperties(String prefix, Properties props)
    {
        if (prefix == null) throw new IllegalArgumentException("prefix == null");
        if (props == null) throw new IllegalArgumentException("props == null");
        displayInstanceId = props.getProperty(prefix + "." + "displayInstanceId");
        if (displayInstanceId == null)
            throw new RuntimeException("Can not find the property " + prefix + "." + "displayInstanceId");
        super.setProperties(prefix, props);
    }

    private Map<String, ChartFormatComplexType> chartFormats = null;
    private ConfigFile displayConfigFile = null;

    /**
     * Loads the configuration and starts polling; the displayInstanceId from setProperties selects
     * the display instance, else the first instance of this class's display descriptor is used.
     */
    public void run(FewsEnvironment environment, String arguments)
    {
        this.environment = environment;

        DataStore dataStore = environment.getDataStore();
        SystemConfig systemConfig = dataStore.getConfig().getSystemConfig();
        DisplayDescriptor displayDescriptor = systemConfig.getDisplayDescriptors().get(this.getClass());
        if (displayDescriptor == null)
            throw new RuntimeException("Can not find display descriptor for " + this.getClass().getName());
        DisplayInstanceDescriptor displayInstanceDescriptor;
        if (displayInstanceId != null)
        {
            displayInstanceDescriptor = systemConfig.getDisplayInstanceDescriptors().get(displayInstanceId);
            if (displayInstanceDescriptor == null)
                throw new RuntimeException("Can not find display instance descriptor for " + displayInstanceId);
        }
        else
        {
            displayInstanceDescriptor = systemConfig.getDisplayInstanceDescriptors().getFirst(displayDescriptor);
            if (displayInstanceDescriptor == null)
                throw new RuntimeException("Can not find display instance descriptor for " + displayDescriptor);
        }
        try
        {
            // If the display options cannot be built, they stay null and setup goes on.
            displayOptions = new TimeSeriesDisplayOptions(dataStore);
        }
        catch (Exception e)
        {
            displayOptions = null;
        }
        // Any failure reading the region config, the display config file or the refresh interval
        // stops the plugin with a RuntimeException.
        try
        {
            regionConfig = dataStore.getConfig().getDefaultRegionConfig();
            displayConfigFile = dataStore.getConfig().getDefaultConfigFiles().getActiveDisplayConfigFiles().get(displayInstanceDescriptor);
            config = displayConfigFile.unmarshal(ChartLayerComplexType.class);
            refreshInterval = CastorUtils.createTimeSpanFromCastor(config.getRefreshInterval());
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        chartFormats = new HashMap<String, ChartFormatComplexType>(config.getChartFormatCount());
        for (int i = 0, n = config.getChartFormatCount(); i < n; i++)
        {
            ChartFormatComplexType chartFormat = config.getChartFormat(i);
            chartFormats.put(chartFormat.getId(), chartFormat);
        }

        // Locations are resolved once here; an unknown location id fails at startup rather than
        // during rendering.
        locations = new Location[config.getChartCount()];
        for (int i = 0, n = config.getChartCount(); i < n; i++)
        {
            ChartLayerChartComplexType chart = config.getChart(i);
            Location location = regionConfig.getLocations().get(chart.getLocationId());
            if (location == null)
                throw new RuntimeException("Can not find location " + chart.getLocationId() + " in " + displayConfigFile);
            locations[i] = location;
        }

        // Listeners are registered before the thread starts; the flag is already true, so the
        // first render is not affected by their order.
        dataStore.getRuns().getTimeSeriesBlobs().addChangeListener(dataStoreTimeSeriesChangeListener);
        dataStore.getRuns().getTaskRunDescriptors().addCompletedStatusChangeListener(dataStoreTaskRunCompletionListener);
        dataStore.getRuns().getModuleInstanceRunDescriptors().addCurrentsChangeListener(dataStoreCurrentsChangeListener);

        // Priority 4 is just below Thread.NORM_PRIORITY, so rendering yields to the user
        // interface.
        thread.setPriority(4);
        thread.start();
    }

    /**
     * Always reports alive; the plugin stays in place until dispose() is called.
     */
    public boolean isAlive()
    {
        return true;
    }

    public void toFront()
    {
    }

    /**
     * Interrupts and joins the polling thread before removing the listeners, so no render is
     * running when they are removed. If run() was never called, join returns at once on the
     * unstarted thread and environment is null.
     */
    public void dispose()
    {
        thread.interrupt();
        try
        {
            thread.join();
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
        if (environment != null)
        {
            DataStore dataStore = environment.getDataStore();
            dataStore.getRuns().getTimeSeriesBlobs().removeChangeListener(dataStoreTimeSeriesChangeListener);
            dataStore.getRuns().getTaskRunDescriptors().removeCompletedStatusChangeListener(dataStoreTaskRunCompletionListener);
            dataStore.getRuns().getModuleInstanceRunDescriptors().removeCurrentsChangeListener(dataStoreCurrentsChangeListener);
        }
    }
}
