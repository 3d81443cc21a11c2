/*
 * Shows threshold events in a table panel, keeping only events inside the panel's period and under
 * the selected segment node, and optionally only current forecasts. run builds the panel and
 * starts two loops that share state through volatile fields and atomic dirty flags. A background
 * thread decides every 100 ms whether to reload and builds a new event array. A Swing timer pushes
 * that array and the load progress into the panel every 100 ms. The selection setters only store
 * their input and set flags, and the background thread does the work on its next pass.
 */
package nl.ixvodex.fews.gui.plugin.thresholdeventsviewer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.Timer;

import nl.ixvodex.fews.castor.ThresholdEventsDisplayComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TitleProvider;

/**
 * Threshold Events table viewer. The table is filtered by the selected segment.
 */
public class ThresholdEventsTableViewer extends JPanel implements FewsExplorerPlugin, TitleProvider, FewsExplorerSelectionConsumer, SegmentSelectionConsumer, ConfigFileConsumer {

    /**
     * Set by run. setFewsExplorerSelection dereferences it, so that method must not be called
     * before run.
     */
    private FewsEnvironment environment = null;
    /**
     * Cleared by dispose. The load loop checks it on each pass, and an Interruption ends the
     * thread only once it is false.
     */
    private volatile boolean alive = true;

    private ThresholdEventsTablePanel thresholdEventsTablePanel = null;
    /**
     * Set by the load thread when a new array is ready and cleared by the timer when it hands that
     * array to the panel, so each result is pushed once.
     */
    private final AtomicBoolean thresholdEventsTablePanelDirty = new AtomicBoolean(false);
    private volatile boolean loadingThresholdEvents = false;
    /**
     * Replaced as a whole by the load thread. It is volatile so the timer on the event thread
     * reads the latest array.
     */
    private volatile ThresholdEvent[] thresholdEvents = ThresholdEvent.clasz.emptyArray();
    /**
     * Number of events kept so far in the running load. Reset to 0 after each pass.
     */
    private volatile int progress = 0;
    /**
     * Compared with the environment's system time by isLoadRequired. Starting at Long.MIN_VALUE
     * makes the first comparison differ for any other system time.
     */
    private long currentSystemTime = Long.MIN_VALUE;
    /**
     * run initialises this and the forecast flag from the panel, so only later changes to the
     * period start or the filter trigger a reload.
     */
    private long currentStartTime = Long.MIN_VALUE;
    private boolean currentForecastVisibility = true;
    private FewsExplorerSelection explorerSelection = null;

    private final AtomicBoolean segmentDataDirty = new AtomicBoolean(false);
    private SegmentNode selectedSegmentNode = null;
    /**
     * Filtered copy built by setFewsExplorerSelection from the events current at that moment.
     */
    private ThresholdEvent[] thresholdEventsFromExplorerSelection = ThresholdEvent.clasz.emptyArray();
    private ConfigFile configFile = null;
    /**
     * Filled from the configuration by run when a config file was set; null otherwise.
     */
    private TimeSeriesSet[] timeSeriesSets = null;
    private Locations nodeLocations = Location.NONE; // locations (if any) belonging to the selected segment node and its children

    /**
     * Highest ThresholdEvents.modificationTime seen so far. Only a strictly newer maximum triggers
     * a reload.
     */
    private long lastModificationTimeThresholdEventsTable = Long.MIN_VALUE;
    private Timer refreshGuiTimer = null;
    /**
     * Starts true so the first load pass loads events. Later it is set by segment or explorer
     * selection changes, by changes isLoadRequired detects, and by failed passes.
     */
    private final AtomicBoolean thresholdEventsListDirty = new AtomicBoolean(true);
    /**
     * Created together with the viewer but started only by run.
     */
    private final Thread loadThread = ThreadUtils.newThread(this::loadRunnable, "_ThresholdEventsTableViewer.loadThresholdEventsThread");

    /**
     * Runs on the Swing event thread every 100 ms. While hidden it does nothing, so a finished
     * result stays flagged until the panel is shown. It restores the default cursor only when no
     * load is pending or running, undoing the wait cursor the load thread set.
     */
    private void refreshGuiTimerActionListener() {
        if (!isShowing()) return;
        if (thresholdEventsTablePanelDirty.getAndSet(false)) {
            thresholdEventsTablePanel.setThresholdEvents(thresholdEvents);
        }
        if (loadingThresholdEvents) {
            thresholdEventsTablePanel.setLoadProgress(progress);
        }
        if (!thresholdEventsListDirty.get() && !loadingThresholdEvents) setCursor(null);
    }

    private void loadRunnable() {
        try {
            while (alive) {
                try {
                    ThreadUtils.sleep(100);
                    // While repair/defrag runs, or while the panel is hidden, passes are skipped
                    // and dirty flags stay set for later.
                    if (environment.isRepairAndDefragRunning()) continue;
                    if (!isShowing()) continue;
                    // Segment locations are rebuilt before the change check, so a reload in this
                    // same pass already filters with them. loadTimeSeriesSetsFromSegmentNode also
                    // marks the list dirty.
                    if (segmentDataDirty.getAndSet(false)) {
                        loadTimeSeriesSetsFromSegmentNode();
                    }
                    // A detected change only marks the list dirty; the actual load happens in the
                    // block below.
                    if (isLoadRequired()) {
                        thresholdEventsListDirty.set(true);
                        thresholdEventsTablePanel.setLoadProgress(0);
                    }
                    // Set for the whole block even when nothing is loaded, so the timer shows
                    // progress meanwhile. The finally clears it and resets progress even when the
                    // load throws.
                    loadingThresholdEvents = true;
                    try {
                        if (thresholdEventsListDirty.getAndSet(false)) {
                            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            loadThresholdEvents();
                        }
                    } finally {
                        loadingThresholdEvents = false;
                        progress = 0;
                    }
                } catch (Interruption interruption) {
                    // An Interruption ends the thread only after dispose has cleared alive;
                    // otherwise the loop goes on.
                    if (!alive) return;
                } catch (Exception e) {
                    // A failed pass is retried on the next pass instead of ending the thread.
                    thresholdEventsListDirty.set(true);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks the in-memory values first and returns at the first difference, updating only that
     * cached value. If two values change at once, the second is reported on a later pass and
     * causes one more reload. Only when none changed does it query the database.
     */
    private boolean isLoadRequired() {
        if (currentSystemTime != environment.getSystemTime()) {
            currentSystemTime = environment.getSystemTime();
            return true;
        }
        if (currentStartTime != thresholdEventsTablePanel.getMaximumPeriod().getStartTime()) {
            currentStartTime = thresholdEventsTablePanel.getMaximumPeriod().getStartTime();
            return true;
        }
        if (currentForecastVisibility != thresholdEventsTablePanel.isOnlyApprovedForecastsVisible()) {
            currentForecastVisibility = !currentForecastVisibility;
            return true;
        }
        try (Connection connection = environment.getDataSource().getConnection(); Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery("SELECT MAX(modificationTime) FROM ThresholdEvents")) { // check if threshold events table has changed
            // An empty table yields a NULL maximum, mapped to Long.MIN_VALUE. That never exceeds
            // the stored value, so it never triggers a reload.
            Timestamp timestamp = resultSet.next() ? resultSet.getTimestamp(1) : null;
            long tableModificationTime = timestamp == null ? Long.MIN_VALUE : timestamp.getTime();
            // Example: stored t1 and the query returns t1 gives false. A row later written at t2 >
            // t1 stores t2 and returns true once.
            if (tableModificationTime <= lastModificationTimeThresholdEventsTable) return false;
            lastModificationTimeThresholdEventsTable = tableModificationTime;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /**
     * Entry point from the explorer. The configuration is read only here, so setConfigFile must
     * come first. Calling run a second time fails at loadThread.start, because a Java thread can
     * be started only once.
     */
    public void run(FewsEnvironment environment, String argumentString) {

        this.environment = environment;

        try {
            if (configFile != null) initConfiguredTimeSeriesSets(environment);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        createUI();

        // Records the panel's current period start and forecast filter so they do not count as
        // changes on the first pass.
        currentStartTime = thresholdEventsTablePanel.getMaximumPeriod().getStartTime();
        currentForecastVisibility = thresholdEventsTablePanel.isOnlyApprovedForecastsVisible();

        refreshGuiTimer = new Timer(100, (event) -> refreshGuiTimerActionListener());
        refreshGuiTimer.start();
        loadThread.start();
    }

    /**
     * Unmarshals the display configuration and converts each configured time-series set against
     * the region config, time zone and config file. Any failure propagates, and run wraps it in a
     * RuntimeException.
     */
    private void initConfiguredTimeSeriesSets(FewsEnvironment environment) throws Exception {
        ThresholdEventsDisplayComplexType tedCT = configFile.unmarshal(ThresholdEventsDisplayComplexType.class);

        int timeSeriesSetCount = tedCT.getTimeSeriesSetCount();
        timeSeriesSets = new TimeSeriesSet[timeSeriesSetCount];
        for (int i = 0; i < timeSeriesSetCount; i++) {
            TimeSeriesSetComplexType tsscCT = tedCT.getTimeSeriesSet(i);
            timeSeriesSets[i] = TimeSeriesSet.createFromCastor(tsscCT, environment.getRegionConfig(), environment.getTimeZone(), configFile);
        }
    }

    public String getTitle() {
        return "Threshold Events Viewer";
    }
    
    public Icon getIcon() {
        return IconUtils.getIcon(getClass(),"icons", "table.png");
    }

    private void createUI() {
        setSize(500,500);
        thresholdEventsTablePanel = new ThresholdEventsTablePanel(environment, getClass().getName());
        setLayout(new BorderLayout());
        add(thresholdEventsTablePanel, BorderLayout.CENTER);
    }

    public boolean isAlive() {
        return alive;
    }

    public void toFront() {
    }

    /**
     * Clearing alive first lets the load loop return when stopping it raises an Interruption. The
     * panel and timer are disposed or stopped only if run created them.
     */
    public void dispose() {
        alive = false;
        if (thresholdEventsTablePanel != null) {
            thresholdEventsTablePanel.dispose();
        }
        if (refreshGuiTimer != null) {
            refreshGuiTimer.stop();
        }
        ThreadUtils.stop(loadThread);
    }

    /**
     * Load the threshold events from the period start time minus ten times the maximum action event duration,
     * keeping only the visible events within the segment selection.
     */
    private void loadThresholdEvents() throws Exception {
        RegionConfig regionConfig = environment.getRegionConfig();
        ThresholdGroups thresholdGroups = regionConfig.getThresholdGroups();
        long startTime = thresholdEventsTablePanel.getMaximumPeriod().getStartTime() - thresholdGroups.getMaxActionEventDuration() * 10;
        RegionLocations locations = regionConfig.getLocations();
        // Fetches every event for the region's threshold groups. Events outside the period or
        // forecast filter, or outside the segment, are set to null and later compacted away. Kept
        // events get their location name and tooltip here.
        ThresholdEvent[] thresholdEvents = environment.getDataStore().getRunsStorage().getThresholdEventsStorage().getAllEvents(thresholdGroups);
        for (int i = 0; i < thresholdEvents.length; i++) {
            if (!isVisible(thresholdEvents[i])) {
                thresholdEvents[i] = null;
            } else {
                Location location = locations.get(thresholdEvents[i].getLocationId());
                if (!isInSegmentSelection(location)) {
                    thresholdEvents[i] = null;
                } else {
                    thresholdEvents[i].setLocationName(location.getName());
                    thresholdEvents[i].setToolTip(getToolTip(thresholdEvents[i]));
                    // Counts kept events only, so the progress shown is the number accepted so
                    // far, not a fraction of all events.
                    progress++;
                }
            }
        }
        // Published only after the array is fully filtered, so the timer never sees a partial
        // result. The flag then tells the timer to hand it to the panel.
        this.thresholdEvents = ThresholdEvent.clasz.removeNull(thresholdEvents);
        thresholdEventsTablePanelDirty.set(true);
    }

    private boolean isInSegmentSelection(Location location) {
        // A null or empty location list means no segment filter. A segment whose nodes hold no
        // locations therefore shows every event.
        if (nodeLocations == null || nodeLocations.isEmpty()) return true;
        return nodeLocations.contains(location);
    }

    /**
     * A null selection passes everything. Location.NONE and Parameter.NONE are compared by
     * identity and mean that dimension is not filtered. Otherwise the selection must contain both
     * the location and the parameter.
     */
    private boolean isInExplorerSelection(Location location, Parameter parameter) {
        if (explorerSelection == null) return true;
        Locations selectedLocations = explorerSelection.getLocations();
        if (selectedLocations != Location.NONE && !selectedLocations.contains(location)) return false;
        Parameters selectedParameters = explorerSelection.getParameters();
        return selectedParameters == Parameter.NONE || selectedParameters.contains(parameter);
    }

    /**
     * Looks up the event's threshold value set and returns the description of the level threshold
     * whose id equals the event's threshold id. Returns null when the set is unknown or no level
     * matches.
     */
    private String getToolTip(ThresholdEvent thresholdEvent){
        RegionConfig regionConfig = environment.getRegionConfig();
        Location location = regionConfig.getLocations().get(thresholdEvent.getLocationId());
        Parameter parameter = regionConfig.getParameters().get(thresholdEvent.getParameterId());
        ThresholdValueSet thresholdValueSet = regionConfig.getThresholdValueSets().getThresholdValueSet(thresholdEvent.getThresholdValueSetId());
        if (thresholdValueSet == null) return null;
        for (int i = 0; i < thresholdValueSet.getLevelThresholdValuesCount(); i++) {
            LevelThresholdValue levelThresholdValue = thresholdValueSet.getLevelThresholdValue(i);
            if (TextUtils.equals(levelThresholdValue.getLevelThresholdId(), thresholdEvent.getThresholdId()))
                return levelThresholdValue.getDescription();
        }
        return null;
    }

    /**
     * Return true if the event lies within the maximum period, is visible according to the threshold definition
     * and, when only approved forecasts are shown, belongs to a current forecast.
     */
    private boolean isVisible(ThresholdEvent event) {
        // The period check comes first. Non-forecast events need nothing more, and neither does
        // any event when approved-only is off. A forecast event under approved-only needs a known
        // task run whose forecast is current; an unknown task run id hides it.
        if (!thresholdEventsTablePanel.getMaximumPeriod().contains(event.getEventTime())) return false;
        if (!thresholdEventsTablePanel.isOnlyApprovedForecastsVisible() || !event.getTimeSeriesType().isForecast()) return true;
        Runs runs = environment.getDataStore().getRuns();
        TaskRunDescriptor taskRunDescriptor = runs.getTaskRunDescriptors().get(event.getTaskRunId());
        return taskRunDescriptor != null && runs.getModuleRunDescriptors().isForecastCurrent(taskRunDescriptor);
    }

    /**
     * Collects into a HashSet so a location under several nodes appears once, then converts it to
     * the list isInSegmentSelection checks.
     */
    private void loadTimeSeriesSetsFromSegmentNode() {
        Set<Location> nodeLocationsSet = new HashSet<>();
        addAllLocations(nodeLocationsSet, selectedSegmentNode);
        nodeLocations = LocationUtils.asList(nodeLocationsSet);
        thresholdEventsListDirty.set(true);
    }

    /**
     * Adds locations (if any) belonging to the specified segment node and its children recursively
     * to the specified set of locations.
     * 
     * @param locations set to store locations 
     * @param segmentNode parent node
     */
    private static void addAllLocations(Set<Location> locations, SegmentNode segmentNode) {
        // Skips Location.NONE entries so the sentinel never enters the set.
        segmentNode.getLocations().forEachWhere(location -> location != Location.NONE, locations::add);
        // Recurses depth-first through every descendant node.
        segmentNode.getChildNodes().forEach(childNode -> addAllLocations(locations, childNode));
    }

    @Override
    public void setSegment(SegmentNode selectedSegmentNode) {
        // Only records the node and raises a flag; the load thread rebuilds the location filter on
        // its next pass.
        this.selectedSegmentNode = selectedSegmentNode;
        segmentDataDirty.set(true);
    }

    public void setFewsExplorerSelection(FewsExplorerSelection selection) {
        explorerSelection = selection;
        RegionConfig regionConfig = environment.getRegionConfig();
        RegionLocations locations = regionConfig.getLocations();
        RegionParameters parameters = regionConfig.getParameters();
        // Works on a copy so the array already given to the table is not altered. The result is
        // stored separately, and the list is marked dirty so the load thread reloads.
        ThresholdEvent[] filteredEvents = ThresholdEvent.clasz.copyOfArray(thresholdEvents);
        for (int i = 0; i < filteredEvents.length; i++) {
            if (!isInExplorerSelection(locations.get(filteredEvents[i].getLocationId()), parameters.get(filteredEvents[i].getParameterId())) ||
                    !isVisible(filteredEvents[i])) filteredEvents[i] = null;
        }
        thresholdEventsFromExplorerSelection = ThresholdEvent.clasz.removeNull(filteredEvents);
        thresholdEventsListDirty.set(true);
    }

    @Override
    public void setConfigFile(ConfigFile configFile) {
        // Only run reads this, so it must be set before run for the configured time-series sets to
        // load.
        this.configFile = configFile;
    }
}
