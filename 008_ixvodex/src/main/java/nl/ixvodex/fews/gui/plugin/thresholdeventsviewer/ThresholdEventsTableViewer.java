/*
 * Swing plugin panel that loads threshold events from the data store and shows them in a
 * ThresholdEventsTablePanel. A background thread wakes every 100 ms, decides whether a reload is
 * needed and, if so, fetches, filters and annotates events, then publishes them through volatile
 * arrays and a dirty flag. A Swing Timer, also at 100 ms, moves the published arrays and the load
 * progress into the table panel on the event thread. Segment and explorer selection changes only
 * raise flags that the load thread picks up later. setConfigFile must precede run for configured
 * time series sets to be parsed, and dispose stops the timer and thread.
 */
package nl.ixvodex.fews.gui.plugin.thresholdeventsviewer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.sql.SQLException;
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
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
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
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TitleProvider;

import org.exolab.castor.xml.ValidationException;

public class ThresholdEventsTableViewer extends JPanel implements FewsExplorerPlugin,
	TitleProvider, FewsExplorerSelectionConsumer, SegmentSelectionConsumer, ConfigFileConsumer {
	private FewsEnvironment environment = null;
	/**
	 * Cleared by dispose; the load thread ends on an Interruption only when this is false.
	 */
	private volatile boolean alive = true;
	private ThresholdEventsTablePanel thresholdEventsTablePanel = null;
	/**
	 * Raised by the load thread after both event arrays are published and consumed once per
	 * publish by the timer through getAndSet.
	 */
	private final AtomicBoolean thresholdEventsTablePanelDirty = new AtomicBoolean(false);
	private volatile boolean loadingThresholdEvents = false;
	/**
	 * Replaced as a whole array rather than edited, so the timer never reads a half-built result.
	 */
	private volatile ThresholdEvent[] thresholdEvents = ThresholdEvent.EMPTY_ARRAY;
	private volatile int progress = 0;
	/**
	 * Last-seen values compared by isLoadRequired; the MIN_VALUE start makes the first system-time
	 * check report a change.
	 */
	private long currentSystemTime = Long.MIN_VALUE;
	private long currentStartTime = Long.MIN_VALUE;
	private boolean currentForecastVisibility = true;
	private volatile FewsExplorerSelection explorerSelection = null;
	private final AtomicBoolean segmentDataDirty = new AtomicBoolean(false);
	private SegmentNode selectedSegmentNode = null;
	private volatile ThresholdEvent[] thresholdEventsFromExplorerSelection = ThresholdEvent.EMPTY_ARRAY;
	private ConfigFile configFile = null;
	private TimeSeriesSet[] timeSeriesSets = null;
	/**
	 * An empty value means no segment filter is applied.
	 */
	private Locations nodeLocations = Location.NONE;
	/**
	 * A reload is triggered only when the table's modification time is strictly greater than this.
	 */
	private long lastModificationTimeThresholdEventsTable = Long.MIN_VALUE;
	private Timer refreshGuiTimer = null;
	/**
	 * Starts true so the first active pass of the load thread loads events.
	 */
	private final AtomicBoolean thresholdEventsListDirty = new AtomicBoolean(true);
	private final Thread loadThread = new Thread(this::loadRunnable,
		"_ThresholdEventsTableViewer.loadThresholdEventsThread");

	/**
	 * Runs on the event thread; the cursor returns to the inherited default only when no reload is
	 * pending and none is running.
	 */
	private void refreshGuiTimerActionListener() {
		if (!isShowing()) return;
		if (thresholdEventsTablePanelDirty.getAndSet(false))
			thresholdEventsTablePanel.setThresholdEvents(thresholdEvents, thresholdEventsFromExplorerSelection);
		if (loadingThresholdEvents)
			thresholdEventsTablePanel.setLoadProgress(progress);
		if (!thresholdEventsListDirty.get() && !loadingThresholdEvents)
			setCursor(null);
	}

	private void loadRunnable() {
		try {
			while (true) {
				try {
					ThreadUtils.sleep(100L);
					// While repair or defrag runs or the panel is hidden, the dirty flags stay
					// set, so pending work resumes on a later pass.
					if (!environment.isRepairAndDefragRunning() && isShowing()) {
						if (segmentDataDirty.getAndSet(false))
							loadTimeSeriesSetsFromSegmentNode();
						// Checked before the dirty flag is read, so a change found here is loaded
						// in the same pass.
						if (isLoadRequired()) {
							thresholdEventsListDirty.set(true);
							thresholdEventsTablePanel.setLoadProgress(0);
						}
						// The flag is true for the whole attempt, even when nothing loads, and the
						// finally block clears it and the progress count on every exit.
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
					}
				} catch (Interruption x) {
					// An interruption while still alive is ignored and the loop continues.
					if (!alive) return;
				} catch (Exception x) {
					// A failed pass is retried on the next pass instead of ending the thread.
					thresholdEventsListDirty.set(true);
				}
			}
		} catch (Exception x) {
			throw new RuntimeException(x);
		}
	}

	/**
	 * Checks in a fixed order and returns at the first change, updating only that baseline. If
	 * system time and period start both changed, one pass reloads for the system time and the next
	 * pass reloads again for the start time, and the table modification time is only queried when
	 * the first three match.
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
			// Negating a boolean that differs from the panel value sets it equal to that value.
			currentForecastVisibility = !currentForecastVisibility;
			return true;
		}
		try {
			long modificationTime = environment.getDataSource().getTableModificationTime("ThresholdEvents");
			if (modificationTime <= lastModificationTimeThresholdEventsTable) return false;
			lastModificationTimeThresholdEventsTable = modificationTime;
			return true;
		} catch (SQLException x) {
			// The wrapped exception reaches the loop's generic handler, which marks the list dirty
			// so the load is retried.
			throw new RuntimeException(x);
		}
	}

	/**
	 * The order matters: the environment must be set before parsing the configuration, the panel
	 * needs the parsed sets, the baselines are copied from the new panel so the first check
	 * reports no change for them, and the timer and thread start last because both use the panel.
	 */
	public void run(final FewsEnvironment environment, final String argument) throws Exception {

		this.environment = environment;

		// Without a config file the panel receives null time series sets.
		if (configFile != null) initConfiguredTimeSeriesSets(environment);

		createUI();

		currentStartTime = thresholdEventsTablePanel.getMaximumPeriod().getStartTime();
		currentForecastVisibility = thresholdEventsTablePanel.isOnlyApprovedForecastsVisible();
		refreshGuiTimer = new Timer(100, event -> refreshGuiTimerActionListener());
		refreshGuiTimer.start();
		loadThread.setPriority(Thread.NORM_PRIORITY - 1);
		loadThread.start();
	}

	/**
	 * Builds one TimeSeriesSet per configured entry, keeping the configured order, against the
	 * environment's region config and time zone.
	 */
	private void initConfiguredTimeSeriesSets(final FewsEnvironment environment) throws DataStoreException, ValidationException {
		final ThresholdEventsDisplayComplexType castorComplexType =
			configFile.unmarshal(ThresholdEventsDisplayComplexType.class);

		final int timeSeriesSetCount = castorComplexType.getTimeSeriesSetCount();
		timeSeriesSets = new TimeSeriesSet[timeSeriesSetCount];
		for (int i = 0; i < timeSeriesSetCount; i++) {
			final TimeSeriesSetComplexType timeSeriesSetCastor = castorComplexType.getTimeSeriesSet(i);
			timeSeriesSets[i] = TimeSeriesSet.createFromCastor(timeSeriesSetCastor, environment.getRegionConfig(), environment.getTimeZone(), configFile);
		}
	}

	public String getTitle() {
		return "Threshold Events Viewer";
	}

	public Icon getIcon() {
		return IconUtils.getIcon(getClass(), "icons", "table.png");
	}

	private void createUI() {

		setSize(500, 500);

		thresholdEventsTablePanel = new ThresholdEventsTablePanel(environment, timeSeriesSets);

		setLayout(new BorderLayout());
		add(thresholdEventsTablePanel, BorderLayout.CENTER);
	}

	public boolean isAlive() {
		return alive;
	}


	public void toFront() {
	}

	public void dispose() {
		// Cleared first so that the interruption sent while stopping the thread makes its loop
		// return.
		alive = false;
		environment.getDataStore().removeListeners(this);
		if (thresholdEventsTablePanel != null)
			thresholdEventsTablePanel.dispose();
		if (refreshGuiTimer != null)
			refreshGuiTimer.stop();
		ThreadUtils.stop(new Thread[]{loadThread});
	}

	/**
	 * Fetches events from minTime onward, where minTime is the period start minus ten times the
	 * longest action event duration, for example 1,000,000 − 10 × 3,600 = 964,000. Rejected events
	 * are set to null and compacted away, and kept events get a location name and tooltip. The
	 * dirty flag is raised last, so the timer sees the main list and the explorer subset together.
	 */
	private void loadThresholdEvents() throws Exception {
		RegionConfig regionConfig = environment.getRegionConfig();

		ThresholdGroups thresholdGroups = regionConfig.getThresholdGroups();
		long minTime = thresholdEventsTablePanel.getMaximumPeriod().getStartTime() -
			10L * thresholdGroups.getMaxActionEventDuration();

		RegionLocations locations = regionConfig.getLocations();
		ThresholdEvent[] thresholdEvents = environment.getDataStore().getRunsStorage().getThresholdEventsStorage().getAllEvents(
			regionConfig.getThresholdValueSets(),
			thresholdGroups,
			environment.getDataStore().getRuns().getSystemActivityDescriptors(),
			minTime);
		for (int i = 0; i < thresholdEvents.length; i++)
			if (!isVisible(thresholdEvents[i]))
				thresholdEvents[i] = null;
			else {
				Location location = locations.get(thresholdEvents[i].getLocationId());
				// A location lookup result outside the selected segment drops the event.
				if (!isInSegmentSelection(location)) thresholdEvents[i] = null;
				else {
					thresholdEvents[i].setLocationName(location.getName());
					thresholdEvents[i].setToolTip(getToolTip(thresholdEvents[i]));
					// Counts kept events so the timer can show load progress.
					progress++;
				}
			}
		//noinspection unchecked
		this.thresholdEvents = (ThresholdEvent[]) ThresholdEvent.clasz.removeNull(thresholdEvents);
		// Without an explorer selection the explorer subset keeps its previous value.
		if (explorerSelection != null)
			thresholdEventsFromExplorerSelection = filterByExplorerSelection(this.thresholdEvents);
		thresholdEventsTablePanelDirty.set(true);
	}

	private boolean isInSegmentSelection(Location location) {
		// A null or empty segment location list accepts every location.
		return (nodeLocations == null || nodeLocations.isEmpty()) || nodeLocations.contains(location);
	}

	private boolean isInExplorerSelection(Location location, Parameter parameter) {
		if (explorerSelection == null) return true;

		Locations locations = explorerSelection.getLocations();
		// The NONE sentinel means the selection does not restrict that dimension.
		if ((locations != Location.NONE) && !locations.contains(location)) return false;

		Parameters parameters = explorerSelection.getParameters();
		if ((parameters != Parameter.NONE) && !parameters.contains(parameter)) return false;

		return true;
	}

	private String getToolTip(final ThresholdEvent thresholdEvent) {
		RegionConfig regionConfig = environment.getRegionConfig();
		Location location = regionConfig.getLocations().get(thresholdEvent.getLocationId());
		Parameter parameter = regionConfig.getParameters().get(thresholdEvent.getParameterId());
		return regionConfig.getThresholdValueSets().getToolTip(thresholdEvent, parameter, location, environment.getSystemTime());
	}

	/**
	 * An event must lie in the panel's maximum period and be visible per the threshold value sets.
	 * In approved-only mode a forecast event also needs a known task run that the module run
	 * descriptors report as the current forecast.
	 */
	private boolean isVisible(final ThresholdEvent thresholdEvent) {
		if (!thresholdEventsTablePanel.getMaximumPeriod().contains(thresholdEvent.getEventTime()))
			return false;
		if (!environment.getRegionConfig().getThresholdValueSets().isVisible(thresholdEvent))
			return false;
		if (thresholdEventsTablePanel.isOnlyApprovedForecastsVisible() && thresholdEvent.getTimeSeriesType().isForecast()) {
			Runs runs = environment.getDataStore().getRuns();
			TaskRunDescriptor runDescriptor = runs.getTaskRunDescriptors().get(thresholdEvent.getSystemActivityDescriptor());
			return runDescriptor != null && runs.getModuleRunDescriptors().isForecastCurrent(runDescriptor);
		}
		return true;
	}

	/**
	 * Runs on the load thread; the set removes duplicates when locations appear under more than
	 * one node.
	 */
	private void loadTimeSeriesSetsFromSegmentNode() {
		Set<Location> locationSet = new HashSet<>();

		addAllLocations(locationSet, selectedSegmentNode);
		nodeLocations = LocationUtils.asList(locationSet);

		thresholdEventsListDirty.set(true);
	}

	private static void addAllLocations(final Set<Location> locationHashSet, final SegmentNode segmentNode) {
		// Walks the node tree depth first, skipping NONE locations.
		segmentNode.getLocations().forEachWhere(location -> location != Location.NONE, locationHashSet::add);
		segmentNode.getChildNodes().forEach(node -> addAllLocations(locationHashSet, node));
	}

	public void setSegment(SegmentNode selectedSegmentNode) {
		// Only records the node; the load thread rebuilds the location filter and reloads on its
		// next pass.
		this.selectedSegmentNode = selectedSegmentNode;
		segmentDataDirty.set(true);
	}

	public void setFewsExplorerSelection(FewsExplorerSelection explorerSelection) {
		this.explorerSelection = explorerSelection;
		// Filters the current events at once with the new selection, then marks the list dirty so
		// a full reload follows.
		thresholdEventsFromExplorerSelection = filterByExplorerSelection(this.thresholdEvents);
		thresholdEventsListDirty.set(true);
	}

	private ThresholdEvent[] filterByExplorerSelection(final ThresholdEvent[] events) {
		RegionConfig regionConfig = environment.getRegionConfig();
		RegionLocations locations = regionConfig.getLocations();
		RegionParameters parameters = regionConfig.getParameters();
		// Works on a copy so the published array is not changed; visibility is checked again for
		// each event.
		ThresholdEvent[] thresholdEvents = events.clone();
		for (int i = 0; i < thresholdEvents.length; i++) {
			Location location = locations.get(thresholdEvents[i].getLocationId());
			Parameter parameter = parameters.get(thresholdEvents[i].getParameterId());
			if (!isInExplorerSelection(location, parameter) || !isVisible(thresholdEvents[i])) thresholdEvents[i] = null;
		}
		//noinspection unchecked
		return (ThresholdEvent[]) ThresholdEvent.clasz.removeNull(thresholdEvents);
	}

	public void setConfigFile(final ConfigFile configFile) {
		// Only read in run, so a file set afterwards has no effect on the configured time series
		// sets.
		this.configFile = configFile;
	}
}
