/*
 * Builds and runs the main explorer window from an environment object, on the Swing event dispatch
 * thread. The constructor ties the date-format calendars to that thread and creates the dirty time
 * series collector. It sets the system and display time, hooks key and window-closing handling,
 * and runs the general and configuration-driven initialisation. It then starts two repeating Swing
 * timers and up to three background threads. The threads and the UI share state through volatile
 * fields and atomic dirty flags, which the 500 ms icon timer consumes on the dispatch thread. init
 * is written to run more than once: it resets loaded time series infos only when the region
 * configuration object changes, and it skips toolbar buttons that are still present.
 */
package nl.ixvodex.fews.gui.explorer;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.Timer;

import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.types.TimeSeriesStatusEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.system.ArchiveServer;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.config.system.Archives;
import nl.ixvodex.fews.system.data.timeseries.DirtyTimeSeriesCollector;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.ConfirmDialog;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.MapBeanToolBar;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Disposables;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.JDropDownToggleButton;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import nl.ixvodex.util.swing.dropdownbutton.DropDownButtonModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.branofen.xing.mydoggy.plaf.MyDoggyToolWindowManager;

public final class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {
    private static final Logger log = LogManager.getLogger();

    /**
     * Resources registered here are released together; add returns its first argument, so a field
     * can be created and registered in one expression, and an optional second argument gives the
     * release action.
     */
    private final Disposables disposables = new Disposables();

    private FewsExplorerEnvironment environment;
    private RegionConfig activeRegionConfig = null;
    private ExplorerComplexType activeExplorerConfig = null;
    /**
     * True only when init finds the explorer's time series status is VALUE_1 and the data source
     * is not embedded; it is still false when the constructor first compares system times, because
     * init runs later.
     */
    private boolean databaseTimeSeriesSnapshotUsed = false;
    private ExplorerOptions explorerOptions = new ExplorerOptions();
    private RelativePeriod currentRelativeViewPeriod;
    /**
     * Replaced as whole objects and declared volatile so reads see the latest reference; NONE
     * stands for nothing loaded and is restored by init whenever the region configuration changes.
     */
    private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
    private volatile TimeSeriesInfos selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
    private DirtyTimeSeriesCollector dirtyTimeSeriesCollector = null;
    /**
     * Consumed by the icon timer with getAndSet(false), so any number of sets between two ticks
     * cause only one updateUI.
     */
    private final AtomicBoolean selectedFiltersTimeSeriesInfosDirty = new AtomicBoolean(false);
    /**
     * Starts true so the first eligible timer tick computes the locations in the map extent.
     */
    private boolean locationsInMapExtentDirty = true;
    /**
     * Cleared at the end of each init so the first UI refresh after it also fires
     * updateFewsExplorerSelection once.
     */
    private boolean initialUpdateFewsExplorerSelectionFired = false;

    /**
     * Swing timers fire on the event dispatch thread; this one refreshes the status bar every 200
     * ms and is stopped through the shared disposables.
     */
    private final Timer statusBarTimer = disposables.add(new Timer(200, this::updateStatusBarTimerActionListener), Timer::stop);
    private final Timer updateIconsTimer = disposables.add(new Timer(500, this::updateIconsTimerActionListener), Timer::stop);

    /**
     * Read once from the global property "docking", which defaults to true; it chooses between
     * dockable displays and plain frames in init.
     */
    protected final boolean docking;

    private Displays displays = null;

    private JPanel contentPane;
    private JPanel mapPanel;
    private MapBeanToolBar mapToolBar;
    private final ExplorerLoggingPanel loggingPanel;
    final BufferedMapBeanx bufferedMapBean = disposables.add(new BufferedMapBeanx());
    private JMenuItem locationTreeHideUnselectedOutsideMapMenuItem = null;
    private final FewsStatusBar statusBar = new FewsStatusBar(true);

    /**
     * Volatile because it is true while init rebuilds the UI and may be read from other threads.
     */
    private volatile boolean initializing = true;

    // Used icons: quality.svg
    private JToggleButton showWarningIconsButton = null;
    /**
     * Holds the state applied to the warning-icons button; initShowWarningIconsButton reloads it
     * from user settings.
     */
    private boolean warningIconsVisible = true;

    // Used icons: labels.svg, unit.svg, location_ids.svg
    private JDropDownToggleButton labelDropDownToggleButton = null;
    private JMenuItem valueLabelMenuItem = null;
    private JMenuItem unitLabelMenuItem = null;
    private JMenuItem locationLabelMenuItem = null;

    // Used icons: show_time_navigator.svg
    private JToggleButton showTimeNavigatorToggleButton = null;

    private TimeNavigatorToolbar timeNavigatorToolbar = null;

    // Used icons: time_period.svg
    private JButton timeButton = null;

    // Used icons: history_time_navigator_tick_filter.svg
    private JButton historyTimeNavigatorTickFilterButton = null;
    private Period historicalLocationViewPeriod = null;

    // Used icons: select_timezero.svg
    private JButton selectTimeZeroButton = null;

    // Used icons: read_complete_forecast.svg
    private JButton extendViewPeriodButton = null;

    private HistoricalTimeNavigatorTickFilterToolWindow historicalTimeNavigatorTickFilterToolWindow = null;

    private long displayTime;
    /**
     * Long.MIN_VALUE makes the constructor's first comparison with the environment's system time
     * register a change.
     */
    private volatile long systemTime = Long.MIN_VALUE;
    /**
     * Null means not connected; the archive thread stores the connected name after each successful
     * pass, and a failure past the retry limit clears it.
     */
    private volatile String archiveName = null;
    /**
     * Counts consecutive failed archive polls; any pass that completes without an exception resets
     * it to zero.
     */
    private final AtomicInteger archiveConnectionRetryCount = new AtomicInteger();
    private volatile boolean archiveCatalogueIsRunning = false;
    /**
     * Stays "none" until a first successful connection reads the archive version.
     */
    private volatile String archiveVersion = "none";
    /**
     * Starts expired so the first failure past the retry limit is logged immediately.
     */
    private Timeout archiveConnectErrorMessageTimeout = Timeout.EXPIRED;
    /**
     * Labels start from the predefined NAME attribute only; the constructor sets their display
     * time to the system time.
     */
    private final LabelGenerator locationLabelGenerator = new LabelGenerator(new AttributeDef[] {AttributeDef.Predefined.NAME});

    private final AtomicBoolean systemTimeToLastForecastTimeDirty = new AtomicBoolean(false);
    private final ExtendedThread updateSystemTimeToLastForecastTimeThread = disposables.add(ThreadUtils.newThread(this::updateSystemTimeToLastForecastTimeRunnable, "_FewsExplorer Update System Time To Last Forecast Time Thread"));
    private final ExtendedThread loadTimeSeriesInfosThread = disposables.add(ThreadUtils.newThread(this::loadTimeSeriesInfosRunnable, "_FewsExplorer Load Time Series Info Thread"));
    /**
     * Started only when the system configuration defines an archive other than NONE.
     */
    private final ExtendedThread loadArchiveConnectionStatusThread = ThreadUtils.newThread(this::updateArchiveConnectionStatusRunnable, "_FewsExplorer Update archive connection Thread");

    /**
     * Runs on the dispatch thread every 500 ms. The hide-unselected menu item is dereferenced
     * without a null check, so it must exist before the constructor starts this timer. The
     * location tree is recomputed only while the map is not panning or zooming, so a moving map
     * does not trigger repeated reloads; the dirty flag stays set until the map settles.
     */
    private void updateIconsTimerActionListener(ActionEvent actionEvent) {
        if (locationTreeHideUnselectedOutsideMapMenuItem.isSelected() &&
            locationsInMapExtentDirty &&
            !bufferedMapBean.isPanningOrZooming()) {
            updateLocationsInMapExtent();
            loadLocationTreeWhenNeeded();
        }
        if (selectedFiltersTimeSeriesInfosDirty.getAndSet(false)) {
            updateUI();

            // When FEWS Explorer is started, update FEWS Explorer selection
            if (!initialUpdateFewsExplorerSelectionFired) {
                // The guard is set before the call, so later ticks never fire the initial
                // selection update again until init clears it.
                initialUpdateFewsExplorerSelectionFired = true;
                updateFewsExplorerSelection();
            }
        }
    }

    /**
     * Must be called on the event dispatch thread. The order matters: the collector must exist
     * before the system-time check marks series dirty, and the environment gets its back-reference
     * before the UI is built. Timers and threads start only after init and the first updateUI, so
     * they never see a half-built window.
     */
    public FewsExplorer(FewsExplorerEnvironment environment) throws Exception {
        Arguments.require.notNull(environment);

        assert ThreadUtils.isEventDispatchThread();

        // Generates exception when called from some other thread then swing event dispatch thread
        environment.getDateFormat().getCalendar().setOnlyAllowCallsFromDispatchThread(true);
        environment.getStatusBarGmtDateFormat().getCalendar().setOnlyAllowCallsFromDispatchThread(true);
        environment.getStatusBarLocalDateFormat().getCalendar().setOnlyAllowCallsFromDispatchThread(true);
        environment.getStatusBarSystemTimeDateFormat().getCalendar().setOnlyAllowCallsFromDispatchThread(true);

        this.environment = environment;

        // Registered with the disposables and created from the environment's data store and region
        // configuration before anything can mark series dirty.
        dirtyTimeSeriesCollector = disposables.add(new DirtyTimeSeriesCollector(this,
            environment.getDataStore(), environment.getRegionConfig()));

        long systemTime = environment.getSystemTime();
        // The local variable shadows the field; because the field starts at Long.MIN_VALUE, this
        // branch runs unless the environment itself returns Long.MIN_VALUE.
        if (this.systemTime != systemTime) {
            this.systemTime = systemTime;
            if (!databaseTimeSeriesSnapshotUsed) {
                // Mark all location/qualifier parameter combinations as dirty to trigger time series reloading
                dirtyTimeSeriesCollector.markAllDirty();
            }
        }

        // Display time starts equal to system time, and the label generator uses the same instant.
        displayTime = systemTime;
        locationLabelGenerator.setDisplayTime(systemTime);

        this.environment.setFewsExplorer(this);

        loggingPanel = disposables.add(new ExplorerLoggingPanel(environment.getDateFormat()));

        // Listen to window events
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
        // configured value turns docking off.
        docking = Boolean.parseBoolean(GlobalProperties.get("docking", String.valueOf(true)));

        // Listen to key events before Swing components; the listener is removed again when disposed
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEventDispatcher);

        // The matching removal is registered so the dispatcher does not outlive the frame's
        // disposables.
        disposables.add(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventDispatcher));

        addWindowListener(new WindowClosingAdapter(event -> windowClosingListener((WindowEvent) event)));

        initGeneral();
        init();
        // Set after init, because init applies the explorer configuration and user settings to the
        // same options object.
        explorerOptions.setCurrentSystemTime(this.systemTime);
        updateUI();

        updateIconsTimer.setRepeats(true);
        statusBarTimer.start();
        updateIconsTimer.start();

        loadTimeSeriesInfosThread.start();
        // The archive poller starts only when an archive is configured; its runnable asserts this.
        if (environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive() != Archive.NONE) {
            loadArchiveConnectionStatusThread.start();
        }
        if (environment.systemTimeToLastForecastTimeEnabled()) {
            updateSystemTimeToLastForecastTimeThread.start();
            // Marked dirty right after the thread starts so an update is pending from the
            // beginning.
            systemTimeToLastForecastTimeDirty.set(true);
        }
    }

    /**
     * Closing is abandoned when the environment reports that uncommitted modifier changes should
     * not be discarded. For a real WINDOW_CLOSING event, the confirm dialog must return
     * YES_OPTION, which equals OK_OPTION in JOptionPane; cancelling or closing the dialog keeps
     * the window open. The "skip_fews_exit_dialog" key lets the user suppress the question.
     */
    private void windowClosingListener(WindowEvent event) {
        if (!environment.askToKeepUncommittedModifierChanges(false)) {
            return;
        }
        // Ask for Application exit unless the skip fews exit dialog is checked
        if (event.getID() == WindowEvent.WINDOW_CLOSING && ConfirmDialog.showConfirmDialogWithSkipQuestion(this, Messages.get("ExitDialog.Question"), Messages.get("Global.ProductName"), JOptionPane.OK_CANCEL_OPTION, "skip_fews_exit_dialog") != JOptionPane.YES_OPTION) {
            return;
        }
        environment.exit();
    }

    // Polls the archive connection every 10 seconds until the thread is interrupted
    private void updateArchiveConnectionStatusRunnable() {
        // Returns without polling when the OpenID Connect login to the archive was cancelled.
        Archives archives = environment.getDataStore().getConfig().getSystemConfig().getArchives();
        Archive archive = archives.getArchive();
        if (environment.isArchiveOpenIdConnectLoginCanceled()) {
            return;
        }
        assert !archive.isNone();
        // Set to 1 after the first successful login so the version match check and version lookup
        // run once per thread lifetime.
        int versionChecked = 0;

        while (!Thread.currentThread().isInterrupted()) {
            try {

                // A server object is requested from the configured URLs on every pass, so changed
                // connectivity is picked up each cycle.
                ArchiveServer archiveServer = ArchiveServer.getArchiveServer(
                        archive.getElasticSearchURL(),
                        archive.getBaseUrlServer(),
                        archive.getFileServerURL(),
                        archives.hasExternalNetcdfSorages(),
                        environment.getHttpHeadersProvider());
                archiveCatalogueIsRunning = archiveServer.isCatalogueRunning();
                String connectedName = archiveServer.tryToConnectToArchiveServer();

                // Logs and checks the version only on the transition from not connected to
                // connected, not on every successful poll.
                if (archiveName == null && connectedName != null) {
                    log.info("Login.Finished:Logged in to archive:" + connectedName);
                    if (versionChecked == 0) {
                        versionChecked = 1;
                        archiveServer.checkArchiveVersionMatch(connectedName);
                        archiveVersion = ArchiveServer.getArchiveVersion(connectedName);
                    }
                }
                // Reset even when the connect attempt returned null, because only exceptions count
                // as failures.
                archiveConnectionRetryCount.set(0);
                archiveName = connectedName;
                ThreadUtils.sleep(10_000);
            } catch (IllegalStateException e) {
                log.error("Stopped %s, while connecting to archive %s", loadArchiveConnectionStatusThread.getName(), e);
                break;
            } catch (Exception e) {
                // With a maximum retry count of 3, failures 1 to 3 only sleep and the fourth and
                // later ones log. Until then archiveName keeps its previous value, because only
                // logArchiveConnectMessage clears it.
                archiveConnectionRetryCount.getAndIncrement();
                int maxConnectionRetryCount = archives.getArchive().getMaxConnectionRetryCount();
                if (archiveConnectionRetryCount.get() > maxConnectionRetryCount) {
                    logArchiveConnectMessage(archive, e);
                }
                ThreadUtils.sleep(10_000);
            }
        }
    }

    /**
     * Clears the archive name on every call. The detailed log lines are written at most once per
     * 15 minutes (15 * 60 * 1000 = 900000 ms); calls inside the cool-down only clear the name.
     */
    private void logArchiveConnectMessage(Archive archive, Exception e) {
        archiveName = null;
        if (archiveConnectErrorMessageTimeout.isExpired()) {
            String loginMessage = "Login.Failed:It was not possible to login to the archive";
            log.error(loginMessage);

            log.debug(loginMessage, e);
            if (archiveCatalogueIsRunning) {
                log.debug("Catalogue is running correctly");
            }
            if (!archiveCatalogueIsRunning) {
                log.debug("Catalogue is NOT running correctly.");
            }
            log.debug("Archive base url: " + archive.getBaseUrlServer());
            log.debug("Archive catalogue url: " + archive.getElasticSearchURL());
            log.debug("Archive file server url: " + archive.getFileServerURL());
            log.debug("Archive data folder: " + archive.getDataFolder());

            final int COOL_DOWN_PERIOD_MS = 15 * 60 * 1000;
            archiveConnectErrorMessageTimeout = Timeout.start(COOL_DOWN_PERIOD_MS);
        }
    }

    /**
     * Takes the union of the relative view periods of every time series set in every filter: the
     * smallest start and the largest end. For example, sets with (start, end) of (-10, 5) and
     * (-30, 20) give (-30, 20). It requires activeRegionConfig to be set.
     */
    private void initRelativeViewPeriod() {
        RegionFilters filters = activeRegionConfig.getFilters();
        long minRelativeStartTime = Long.MAX_VALUE;
        long maxRelativeEndTime = Long.MIN_VALUE;
        for (int i = 0, n = filters.size(); i < n; i++) {
            TimeSeriesSets timeSeriesSets = filters.get(i).getTimeSeriesSets();
            for (int j = 0, m = timeSeriesSets.size(); j < m; j++) {
                TimeSeriesSet timeSeriesSet = timeSeriesSets.get(j);
                RelativePeriod relativeViewPeriod = timeSeriesSet.getRelativeViewPeriod();
                if (relativeViewPeriod.getRelativeStartTime() < minRelativeStartTime) {
                    minRelativeStartTime = timeSeriesSet.getRelativeViewPeriod().getRelativeStartTime();
                }
                if (relativeViewPeriod.getRelativeEndTime() > maxRelativeEndTime) {
                    maxRelativeEndTime = relativeViewPeriod.getRelativeEndTime();
                }
            }
        }
        // The MAX_VALUE sentinel survives when no time series set was visited, for instance when
        // there are no filters, so the period becomes NEVER.
        if (minRelativeStartTime == Long.MAX_VALUE) {
            currentRelativeViewPeriod = RelativePeriod.NEVER;
        } else {
            currentRelativeViewPeriod = new RelativePeriod(minRelativeStartTime, maxRelativeEndTime);
        }
    }

    /**
     * Must run on the dispatch thread; initializing stays true for the whole rebuild. The steps
     * depend on each other: panels and docking come before menus and filters, the region
     * configuration is stored before the filter, location and period steps read it, and the map
     * toolbar exists before the label, warning and navigator buttons are added.
     */
    private void init() throws Exception {
        assert ThreadUtils.isEventDispatchThread();

        initializing = true;

        activeExplorerConfig = environment.getActiveExplorerConfig();
        explorerOptions.applyExplorerOptions(activeExplorerConfig);
        explorerOptions.applyUserSettings();

        databaseTimeSeriesSnapshotUsed = activeExplorerConfig.getTimeSeriesStatus() == TimeSeriesStatusEnumStringType.VALUE_1 &&
                !environment.getDataSource().isEmbedded();

        RegionConfig regionConfig = environment.getRegionConfig();
        // Compared by reference, so only a different configuration object resets the loaded infos;
        // on the first call activeRegionConfig is null and the reset always happens.
        if (regionConfig != activeRegionConfig) {
            timeSeriesInfos = TimeSeriesInfos.NONE;
            selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
            dirtyTimeSeriesCollector.markAllDirty();
        }

        activeRegionConfig = regionConfig;

        // Both modes build the data viewer panel first; docking hands the status bar to the tool
        // window manager, while the frame mode puts it at the bottom of the content pane.
        if (docking) {
            initDataViewerPanel();
            initDocking();
            ((MyDoggyToolWindowManager) displays.getWindowManager()).setStatusBar(statusBar);
        } else {
            initDataViewerPanel();
            initFrames();
            contentPane.add(statusBar, BorderLayout.SOUTH);
        }
        initTaskDescriptors();
        initTaskRunCompletedPopupWindow();
        initMenuAndToolBarAndDebugMenu();
        initExplorerFilters();
        initExplorerParameters();
        initExplorerQualifiers();
        initExplorerLocations();
        initRelativeViewPeriod();
        initMap();
        loadFilterTree();
        configureStatusBar();

        // Displays exist only in docking mode, so they are added only there.
        if (docking) {
            addDisplays();
        }
        // These steps check for existing buttons or dispose earlier instances, so a repeated init
        // does not duplicate toolbar items.
        initLabelDropDownToggleButton();
        initShowWarningIconsButton();
        initTimeNavigatorToolbar();
        initBroTemporaryImportHandler();
        detectScheduledTaskSuspendsSoon();

        initialUpdateFewsExplorerSelectionFired = false;
        initializing = false;
    }

    /**
     * Returns early only when the button exists and is still a component of the map toolbar;
     * otherwise the button and its three menu items are created again. Toggling the button, the
     * unit item or the location item calls updateUI, while the value item has its own listener.
     * The unit item is created but hidden, and a separator precedes the location item.
     */
    private void initLabelDropDownToggleButton() {
        if (labelDropDownToggleButton != null &&
            ObjectArrayUtils.contains(mapToolBar.getComponents(), labelDropDownToggleButton)) {
            return;
        }
        final String LABELS_SHOW = Messages.get("FewsToolBar.LabelButton");
        labelDropDownToggleButton = mapToolBar.addToggleDropDownToggleButton("labels.svg", LABELS_SHOW, null, event -> updateUI(), true, "labelButton", true);
        DropDownButtonModel dropDownButtonModel = labelDropDownToggleButton.getDropDownButtonModel();
        valueLabelMenuItem = dropDownButtonModel.addSelectableMenu("values.svg", Messages.get("FewsToolBar.ValueLabel"), null, this::valueLabelButtonActionListener, false, "valueLabel");
        unitLabelMenuItem = dropDownButtonModel.addSelectableMenu("unit.svg", Messages.get("FewsToolBar.UnitLabel"), null, event -> updateUI(), true, "unitLabel");
        unitLabelMenuItem.setVisible(false);
        dropDownButtonModel.addSeparator();
        locationLabelMenuItem = dropDownButtonModel.addSelectableMenu("location_ids.svg", Messages.get("FewsToolBar.LocationLabel"), null, event -> updateUI(), true, "locationLabel");
    }

    private void initShowWarningIconsButton() {
        if (showWarningIconsButton != null &&
            ObjectArrayUtils.contains(mapToolBar.getComponents(), showWarningIconsButton)) {
            return;
        }
        final String SHOW_WARNING_ICONS = Messages.get("FewsToolBar.ShowWarningIcons");
        // The user setting "FewsExplorer"/"showWarningIcons" wins; the explorer configuration's
        // threshold warning flag is only the default.
        warningIconsVisible = UserSettings.getBoolean("FewsExplorer", "showWarningIcons", activeExplorerConfig.getShowThresholdWarningIcons());
        showWarningIconsButton = mapToolBar.add("quality.svg", SHOW_WARNING_ICONS, null, this::showWarningIconsActionListener, warningIconsVisible, "showWarningIcons");
    }

    /**
     * Disposes any earlier tool window and navigator toolbar first. Without a location history bar
     * period in the explorer configuration, all related fields are set to null and nothing is
     * added, so other code must handle those nulls. Otherwise the toggle button is shown
     * unselected, and the four other buttons and the navigator toolbar start hidden. Each button's
     * listener is wrapped in an ActionListenerDecorator.
     */
    private void initTimeNavigatorToolbar() throws Exception {
        ExceptionUtils.dispose(historicalTimeNavigatorTickFilterToolWindow);
        ExceptionUtils.dispose(timeNavigatorToolbar);
        if (activeExplorerConfig.getLocationHistoryBarRelativePeriod() == null) {
            historicalLocationViewPeriod = null;
            showTimeNavigatorToggleButton = null;
            selectTimeZeroButton = null;
            extendViewPeriodButton = null;
            timeButton = null;
            historyTimeNavigatorTickFilterButton = null;
            timeNavigatorToolbar = null;
            historicalTimeNavigatorTickFilterToolWindow = null;
            return;
        }
        // Resolved once against the display time at init, so the period is fixed from that
        // instant.
        historicalLocationViewPeriod = CastorUtils.createRelativePeriodFromCastor(activeExplorerConfig.getLocationHistoryBarRelativePeriod(), environment.getExplorerConfigFile()).getPeriod(displayTime);
        showTimeNavigatorToggleButton = new JToggleButton();
        showTimeNavigatorToggleButton.setIcon(IconUtils.getIcon(getClass(), "icons", "show_time_navigator.svg"));
        showTimeNavigatorToggleButton.setToolTipText(Messages.get("FewsToolBar.ShowTimeNavigator"));
        showTimeNavigatorToggleButton.addActionListener(new ActionListenerDecorator(this::showTimeNavigatorActionListener));
        mapToolBar.add(showTimeNavigatorToggleButton);
        showTimeNavigatorToggleButton.setSelected(false);

        selectTimeZeroButton = new JButton();
        selectTimeZeroButton.setIcon(IconUtils.getIcon(getClass(), "icons", "select_timezero.svg"));
        selectTimeZeroButton.setToolTipText(Messages.get("FewsToolBar.SelectTimeZero"));
        selectTimeZeroButton.addActionListener(new ActionListenerDecorator(this::selectTimeZeroActionListener));
        mapToolBar.add(selectTimeZeroButton);
        selectTimeZeroButton.setVisible(false);

        extendViewPeriodButton = new JButton();
        extendViewPeriodButton.setIcon(IconUtils.getIcon(getClass(), "icons", "read_complete_forecast.svg"));
        extendViewPeriodButton.setToolTipText(Messages.get("FewsToolBar.ExtendViewPeriod"));
        extendViewPeriodButton.addActionListener(new ActionListenerDecorator(this::extendViewPeriodActionListener));
        mapToolBar.add(extendViewPeriodButton);
        extendViewPeriodButton.setVisible(false);

        timeButton = new JButton();
        timeButton.setIcon(IconUtils.getIcon(getClass(), "icons", "time_period.svg"));
        timeButton.setToolTipText(Messages.get("FewsToolBar.SelectViewPeriodTimeNavigator"));
        timeButton.addActionListener(new ActionListenerDecorator(this::selectViewPeriodTimeNavigatorActionListener));
        mapToolBar.add(timeButton);
        timeButton.setVisible(false);

        historyTimeNavigatorTickFilterButton = new JButton();
        historyTimeNavigatorTickFilterButton.setIcon(IconUtils.getIcon(getClass(), "icons", "history_time_navigator_tick_filter.svg"));
        historyTimeNavigatorTickFilterButton.setToolTipText(Messages.get("FewsToolBar.FilterChangeEvents"));
        historyTimeNavigatorTickFilterButton.addActionListener(new ActionListenerDecorator(this::historyTimeNavigatorTickFilterButtonActionListener));
        mapToolBar.add(historyTimeNavigatorTickFilterButton);
        historyTimeNavigatorTickFilterButton.setVisible(false);

        timeNavigatorToolbar = new TimeNavigatorToolbar();
        timeNavigatorToolbar.setUseColoredSlider(false);
        timeNavigatorToolbar.setDateFormat(environment.getDateFormat());

        // The listener receives the toolbar as its source and casts it back before handling the
        // change.
        timeNavigatorToolbar.addChangeListener(source -> timeNavigatorChangeListener((TimeNavigatorToolbar) source));

        // Placed at the bottom of the map panel, so the map panel must already exist.
        mapPanel.add(timeNavigatorToolbar, BorderLayout.SOUTH);
        timeNavigatorToolbar.setVisible(false);

        // Created last because it needs the frame that holds the root pane, the map bean, and the
        // attribute definitions and location relations of the active region configuration.
        historicalTimeNavigatorTickFilterToolWindow = new HistoricalTimeNavigatorTickFilterToolWindow(
            WindowUtils.getParentFrame(getRootPane()),
            bufferedMapBean,
            activeRegionConfig.getAttributeDefs(),
            activeRegionConfig.getLocations().getRelations());
        historicalTimeNavigatorTickFilterToolWindow.setActionListener(this::historicalTimeNavigatorTickFilterToolWindowActionPerformed);
    }
}
