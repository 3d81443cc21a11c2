/*
 * Builds and runs the main explorer window: a frame that reads its configuration from a
 * FewsExplorerEnvironment, assembles the map, toolbars, status bar and docked or framed displays,
 * and keeps them up to date. The constructor runs on the Swing event thread, calls init to build
 * the UI in a fixed order, and only then starts two Swing timers and up to three background
 * threads. The threads talk to the event thread through volatile fields and AtomicBoolean flags
 * rather than locks. The archive thread polls the configured archive server every ten seconds,
 * tracks its name, version and retry count, and throttles failure logging. Closing the window asks
 * about uncommitted modifier changes and an optional exit confirmation before telling the
 * environment to exit.
 */
package nl.ixvodex.fews.gui.explorer;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.Timer;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.types.TimeSeriesStatusEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.ConfirmDialog;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.MapBeanToolBar;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectUtils;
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

public class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {
    private static final Logger log = LogManager.getLogger();

    private FewsExplorerEnvironment environment;

    /**
     * Explorer settings read from the environment in init; most toolbar and time-navigator setup
     * below reads its options from here.
     */
    private ExplorerComplexType activeExplorerConfig = null;
    private long displayTime;
    /**
     * Long.MIN_VALUE means no time zero has been overruled yet; selectTimeZeroActionListener
     * stores the system time that was active before the user picked a new T0.
     */
    private long locationHistoryOverruledT0 = Long.MIN_VALUE;
    /**
     * Volatile because it is read outside the event thread; init sets it true at its start and
     * false only after every init step has finished.
     */
    private volatile boolean initializing = true;

    /**
     * True only when the explorer config asks for time series status VALUE_1 and the data source
     * is not embedded; once set, a system time change no longer marks the cached time series infos
     * dirty.
     */
    private boolean databaseTimeSeriesSnapshotUsed = false;

    private Displays displays = null;

    private JPanel contentPane;
    private JPanel mapPanel;
    private MapBeanToolBar mapToolBar;
    BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();
    private boolean warningIconsVisible = true;

    private JDropDownToggleButton labelDropDownToggleButton;
    private JMenuItem valueLabelMenuItem;
    private JMenuItem unitLabelMenuItem;
    private JMenuItem locationLabelMenuItem;
    private JToggleButton showTimeNavigatorToggleButton;
    private TimeNavigatorToolbar timeNavigatorToolbar;
    private JButton selectTimeZeroButton;
    private JButton extendViewPeriodButton;

    protected final boolean docking;

    private RegionConfig activeRegionConfig = null;
    private ExplorerTaskDescriptors taskDescriptors = null;
    private ExplorerOptions explorerOptions = new ExplorerOptions();

    private RelativePeriod currentRelativeViewPeriod;

    /**
     * The two volatile info caches start as NONE and init resets both to NONE when the region
     * config changes, so readers never see infos from an earlier region.
     */
    private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
    private volatile TimeSeriesInfos selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
    /**
     * Starts true so the first load happens; it is set again when the system time changes and when
     * the region config changes.
     */
    private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);

    private TaskRunCompletedPopupWindow taskRunCompletedPopupWindow = null;

    private final FewsStatusBar statusBar = new FewsStatusBar(true);
    private final ExplorerLoggingPanel loggingPanel;
    private boolean initialUpdateFewsExplorerSelectionFired = false;
    private final Timer statusBarTimer;
    private final Timer updateIconsTimer;

    private JToggleButton showWarningIconsButton = null;
    private JButton timeButton = null;
    private JButton historyTimeNavigatorTickFilterButton = null;
    private Period historicalLocationViewPeriod = null;
    private HistoricalTimeNavigatorTickFilterToolWindow historicalTimeNavigatorTickFilterToolWindow = null;

    /**
     * Long.MIN_VALUE until the constructor copies the environment's system time, so the first
     * comparison there sees a change.
     */
    private volatile long systemTime = Long.MIN_VALUE;

    /**
     * The archive fields are written by the archive status thread and read by other threads, hence
     * volatile; archiveName stays null while no server name is known or after repeated failures.
     */
    private volatile String archiveName = null;
    private volatile int archiveConnectionRetryCount = 0;
    private volatile boolean archiveCatalogueIsRunning = false;
    private volatile String archiveVersion = "none";
    /**
     * Starts EXPIRED so the first failure past the retry limit is logged at once; after that
     * logArchiveConnectMessage restarts it for fifteen minutes.
     */
    private Timeout archiveConnectErrorMessageTimeout = Timeout.EXPIRED;

    private final LabelGenerator locationLabelGenerator = new LabelGenerator(AttributeDef.Predefined.NAME);

    /**
     * Set true when the forecast-time thread is started so that its first pass runs an update.
     */
    private final AtomicBoolean systemTimeToLastForecastTimeDirty = new AtomicBoolean(false);
    /**
     * The three worker threads are created with the object but started only at the end of the
     * constructor, after the UI fields they rely on exist.
     */
    private final Thread updateSystemTimeToLastForecastTimeThread =
            ThreadUtils.newThread(this::updateSystemTimeToLastForecastTimeRunnable, "_FewsExplorer Update System Time To Last Forecast Time Thread");
    private final Thread loadTimeSeriesInfosThread =
            ThreadUtils.newThread(this::loadTimeSeriesInfosRunnable, "_FewsExplorer Load Time Series Info Thread");
    private final ExtendedThread loadArchiveConnectionStatusThread =  ThreadUtils.newThread(this::updateArchiveConnectionStatusRunnable,
            "_FewsExplorer Update archive connection Thread");

    public FewsExplorer(FewsExplorerEnvironment environment) throws Exception {
        Arguments.require.notNull(environment);
        // Everything below builds Swing components and reads shared date formats, so it must run
        // on the event dispatch thread.
        assert EventQueue.isDispatchThread();

        // From here on these calendars reject calls made off the dispatch thread, which keeps
        // background threads from using the shared, non thread-safe date formats.
        environment.getDateFormat().getCalendar().setOnlyAllowCallsFromDispatchThread(true);
        environment.getStatusBarGmtDateFormat().getCalendar().setOnlyAllowCallsFromDispatchThread(true);
        environment.getStatusBarLocalDateFormat().getCalendar().setOnlyAllowCallsFromDispatchThread(true);
        environment.getStatusBarSystemTimeDateFormat().getCalendar().setOnlyAllowCallsFromDispatchThread(true);

        this.environment = environment;

        final long systemTime = environment.getSystemTime();
        // At this point init has not run, so databaseTimeSeriesSnapshotUsed still holds false and
        // a changed system time always marks the infos dirty.
        if (this.systemTime != systemTime) {
            this.systemTime = systemTime;
            if (!databaseTimeSeriesSnapshotUsed) this.timeSeriesInfosDirty.set(true);
        }
        this.displayTime = systemTime;
        locationLabelGenerator.setDisplayTime(displayTime);

        // Registers this frame with the environment before init so that the init steps can reach
        // it through the environment.
        environment.setFewsExplorer(this);
        loggingPanel = new ExplorerLoggingPanel(environment.getDateFormat());

        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        // Docking defaults to true unless the global property docking is set to something
        // Boolean.parseBoolean reads as false.
        docking = Boolean.parseBoolean(GlobalProperties.get("docking", String.valueOf(true)));

        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyEventDispatcher);
        addWindowListener(new WindowClosingAdapter(event -> windowClosingListener((WindowEvent) event)));

        initGeneral();
        init();

        // Runs after init so the options see the system time together with the freshly loaded
        // configuration.
        explorerOptions.setCurrentSystemTime(this.systemTime);

        updateUI();

        // The status bar refreshes every 200 ms and the icons every 500 ms; both listeners run on
        // the event thread because they are Swing timers.
        statusBarTimer = new Timer(200, this::updateStatusBarTimerActionListener);
        updateIconsTimer = new Timer(500, this::updateIconsTimerActionListener);
        updateIconsTimer.setRepeats(true);

        statusBarTimer.start();
        updateIconsTimer.start();
        loadTimeSeriesInfosThread.start();
        // The archive thread is started only when an archive is configured, which is what the
        // assert at the top of its runnable relies on.
        if (environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive() != Archive.NONE) loadArchiveConnectionStatusThread.start();
        if (environment.systemTimeToLastForecastTimeEnabled()) {
            updateSystemTimeToLastForecastTimeThread.start();
            // The dirty flag is set after starting the thread, so the thread's first pass may run
            // before or after the flag is true.
            this.systemTimeToLastForecastTimeDirty.set(true);
        }
    }

    /**
     * Returns without closing when the environment reports the modifier changes should be kept, so
     * the user can still save them.
     */
    private void windowClosingListener(WindowEvent wingEvent) {
        //check if there are uncommitted changes in Modifier
        if (!environment.askToKeepUncommittedModifierChanges(false)) return;

        // The confirmation dialog is shown only for WINDOW_CLOSING events and can be skipped by
        // the user under the key skip_fews_exit_dialog; any answer other than OK cancels the exit.
        if ((wingEvent.getID() == WindowEvent.WINDOW_CLOSING) && (ConfirmDialog.showConfirmDialogWithSkipQuestion(
            this,
            Messages.get("ExitDialog.Question"),
            Messages.get("Global.ProductName"),
            JOptionPane.OK_CANCEL_OPTION,
            "skip_fews_exit_dialog") != JOptionPane.OK_OPTION)) {
            return;
        }
        environment.exit();
    }

    /**
     * Polls the archive server about every ten seconds until the thread is interrupted, updating
     * archiveCatalogueIsRunning, archiveName, archiveVersion and archiveConnectionRetryCount for
     * other threads to read.
     */
    private void updateArchiveConnectionStatusRunnable() {
        final Archive archive = environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive();
        assert(archive != Archive.NONE);

        // Local to this thread run, so the archive version is checked at most once even when the
        // name is lost and found again.
        boolean versionChecked = false;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                ArchiveServer archiveServer = ArchiveServer.getArchiveServer(
                        archive.getElasticSearchURL(),
                        archive.getBaseUrlServer());
                archiveCatalogueIsRunning = archiveServer.isCatalogueRunning();
                final String archiveNameFromServer = archiveServer.tryToGetArchiveNameFromServer();
                // The login message is logged only on the step from no known name to a known one,
                // so it repeats after logArchiveConnectMessage has cleared the name.
                if (archiveName == null && archiveNameFromServer != null) {
                    log.info("Login.Finished" + ":" + "Logged in to archive:" + archiveNameFromServer);
                    if (!versionChecked) {
                        versionChecked = true;
                        archiveServer.checkArchiveVersionMatch(archiveNameFromServer);
                        archiveVersion = FewsGuiUtil.getArchiveVersion(archiveNameFromServer);
                    }
                }

                // A successful poll resets the failure count, so the retry limit applies only to
                // consecutive failures.
                archiveConnectionRetryCount = 0;
                archiveName = archiveNameFromServer;

                ThreadUtils.sleep(10 * 1000L);
            }
            catch (IllegalStateException e) {
                log.error("Stopped %s, while connecting to archive %s",
                    loadArchiveConnectionStatusThread.getName(), e);
                return;
            }
            catch (Exception e) {
                // With a configured maximum of 3, failures one to three stay silent and the fourth
                // and later ones reach logArchiveConnectMessage.
                archiveConnectionRetryCount++;

                int maxConnectionRetryCount =
                        environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive().getMaxConnectionRetryCount();

                if (archiveConnectionRetryCount > maxConnectionRetryCount) {
                    logArchiveConnectMessage(archive, e);
                }

                ThreadUtils.sleep(10 * 1000L);
            } catch (Interruption interruption) {
                return;
            }
        }
    }

    /**
     * Clears the archive name on every call, but writes the error and debug details at most once
     * per fifteen minutes (15 * 60 * 1000 = 900000 ms) through the timeout.
     */
    private void logArchiveConnectMessage(Archive archive, Exception e) {
        archiveName = null;
        if (archiveConnectErrorMessageTimeout.isExpired()) {
            String message = "Login.Failed" + ":" + "It was not possible to login to the archive";
            log.error(message);
            log.debug(message, e);
            if (archiveCatalogueIsRunning) log.debug("Catalogue is running correctly");
            if (!archiveCatalogueIsRunning) log.debug("Catalogue is NOT running correctly.");
            log.debug("Archive base url: " + archive.getBaseUrlServer());
            log.debug("Archive catalogue url: " + archive.getElasticSearchURL());
            log.debug("Archive file server url: " + archive.getFileServerURL());
            log.debug("Archive data folder: " + archive.getDataFolder());
            this.archiveConnectErrorMessageTimeout = Timeout.start(15 * 60 * 1000L);
        }
    }

    /**
     * Takes the smallest relative start and largest relative end over every time series set of
     * every filter. For example sets with (-2, 1) and (-5, 0) give (-5, 1).
     */
    private void initRelativeViewPeriod() {
        Filters filters = activeRegionConfig.getFilters();
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        for (int f = 0, nf = filters.size(); f < nf; f++) {
            TimeSeriesSets timeSeriesSets = filters.get(f).getTimeSeriesSets();
            for (int tss = 0, ntss = timeSeriesSets.size(); tss < ntss; tss++) {
                TimeSeriesSet timeSeriesSet = timeSeriesSets.get(tss);
                RelativePeriod valueRelativeViewPeriod = timeSeriesSet.getRelativeViewPeriod();
                if (valueRelativeViewPeriod.getRelativeStartTime() < min)
                    min = timeSeriesSet.getRelativeViewPeriod().getRelativeStartTime();
                if (valueRelativeViewPeriod.getRelativeEndTime() > max)
                    max = valueRelativeViewPeriod.getRelativeEndTime();
            }
        }
        // Min stays Long.MAX_VALUE only when no filter has any time series set, and that case
        // becomes RelativePeriod.NEVER.
        if (min == Long.MAX_VALUE) {
            this.currentRelativeViewPeriod = RelativePeriod.NEVER;
        } else {
            this.currentRelativeViewPeriod = new RelativePeriod(min, max);
        }
    }

    /**
     * Builds the whole explorer UI from the current environment configuration; the steps run in a
     * fixed order because later steps use components or settings made by earlier ones, such as the
     * map toolbar used by the label, warning icon and time navigator buttons.
     */
    private void init() throws Exception {
        assert EventQueue.isDispatchThread();

        initializing = true;
        this.activeExplorerConfig = environment.getActiveExplorerConfig();
        databaseTimeSeriesSnapshotUsed =
                (activeExplorerConfig.getTimeSeriesStatus() == TimeSeriesStatusEnumStringType.VALUE_1 && !environment.getDataSource().isEmbedded());
        RegionConfig newRegionConfig = environment.getRegionConfig();
        // Compares references, so any new region config object resets both info caches and
        // requests a reload.
        if (newRegionConfig != activeRegionConfig) {
            timeSeriesInfos = TimeSeriesInfos.NONE;
            selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
            timeSeriesInfosDirty.set(true);
        }
        activeRegionConfig = newRegionConfig;
        initDataViewerPanel();
        // In docking mode the status bar goes into the tool window manager; otherwise it sits at
        // the bottom of the content pane.
        if (docking) {
            initDocking();
            ((MyDoggyToolWindowManager) displays.getWindowManager()).setStatusBar(statusBar);
        } else {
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
        // Runs after the filters are set up because it walks the active region's filters.
        initRelativeViewPeriod();
        initMap();
        loadFilterTree();

        configureStatusBar();
        if (docking) addDisplays();

        initLabelDropDownToggleButton();
        initShowWarningIconsButton();
        initTimeNavigatorToolbar();

        detectScheduledTaskSuspendsSoon();

        // Reset so the first selection update after this init is fired again.
        initialUpdateFewsExplorerSelectionFired = false;
        initializing = false;
    }

    /**
     * Returns when the button already exists, so a further call adds nothing to the toolbar.
     */
    private void initLabelDropDownToggleButton() {
        if (labelDropDownToggleButton != null) return;

        final String tooltip = Messages.get("FewsToolBar.LabelButton");
        labelDropDownToggleButton = mapToolBar.addToggleDropDownToggleButton("labels.png", tooltip, null,
            event -> updateUI(), true, "labelButton", true);
        final DropDownButtonModel dropDownButtonModel = labelDropDownToggleButton.getDropDownButtonModel();

        // The value label item starts unselected and uses its own listener; the unit and location
        // items start selected and only refresh the UI.
        valueLabelMenuItem = dropDownButtonModel.addSelectableMenu("values.png", Messages.get("FewsToolBar.ValueLabel"),
            null, this::valueLabelButtonActionListener, false, "valueLabel");
        unitLabelMenuItem = dropDownButtonModel.addSelectableMenu("unit.png", Messages.get("FewsToolBar.UnitLabel"), null,
            event -> updateUI(), true, "unitLabel");
        // The unit label item is created but hidden here.
        unitLabelMenuItem.setVisible(false);
        dropDownButtonModel.addSeparator();
        locationLabelMenuItem = dropDownButtonModel.addSelectableMenu("location_ids.png",
            Messages.get("FewsToolBar.LocationLabel"), null, event -> updateUI(), true, "locationLabel");
    }

    private void initShowWarningIconsButton() {
        if (showWarningIconsButton == null) {
            final String text = Messages.get("FewsToolBar.ShowWarningIcons");
            // The stored user setting wins; the explorer config's threshold warning icon option is
            // only the default when no setting exists.
            warningIconsVisible = UserSettings.getBoolean("FewsExplorer", "showWarningIcons", activeExplorerConfig.getShowThresholdWarningIcons());
            showWarningIconsButton = mapToolBar.add("quality.png", text, null, this::showWarningIconsActionListener,
                    warningIconsVisible, "showWarningIcons");
        }
    }

    /**
     * Does nothing unless the explorer config has a location history bar relative period, which is
     * resolved to an absolute period around the display time.
     */
    private void initTimeNavigatorToolbar() throws Exception {
        if (activeExplorerConfig.getLocationHistoryBarRelativePeriod() != null) {
            historicalLocationViewPeriod = CastorUtils.createRelativePeriodFromCastor(
                activeExplorerConfig.getLocationHistoryBarRelativePeriod(),
                "locationHistoryBarRelativePeriod",
                environment.getExplorerConfigFile()).getPeriod(displayTime);
        } else return;

        // Each control is created once and added to the toolbar, then reset to its starting state
        // on every call: toggle unselected and the other controls hidden.
        if (showTimeNavigatorToggleButton == null) {
            showTimeNavigatorToggleButton = new JToggleButton();
            showTimeNavigatorToggleButton.setIcon(IconUtils.getIcon(getClass(), "icons", "show_time_navigator.png"));
            showTimeNavigatorToggleButton.setToolTipText(Messages.get("FewsToolBar.ShowTimeNavigator"));
            showTimeNavigatorToggleButton.addActionListener(new ActionListenerDecorator(this::showTimeNavigatorActionListener));
            mapToolBar.add(showTimeNavigatorToggleButton);
        }
        showTimeNavigatorToggleButton.setSelected(false);

        if (selectTimeZeroButton == null) {
            selectTimeZeroButton = new JButton();
            selectTimeZeroButton.setIcon(IconUtils.getIcon(getClass(), "icons", "select_timezero.png"));
            selectTimeZeroButton.setToolTipText(Messages.get("FewsToolBar.SelectTimeZero"));
            selectTimeZeroButton.addActionListener(new ActionListenerDecorator(this::selectTimeZeroActionListener));
            mapToolBar.add(selectTimeZeroButton);
        }
        selectTimeZeroButton.setVisible(false);

        if (extendViewPeriodButton == null) {
            extendViewPeriodButton = new JButton();
            extendViewPeriodButton.setIcon(IconUtils.getIcon(getClass(), "icons", "read_complete_forecast.gif"));
            extendViewPeriodButton.setToolTipText(Messages.get("FewsToolBar.ExtendViewPeriod"));
            extendViewPeriodButton.addActionListener(new ActionListenerDecorator(this::extendViewPeriodActionListener));
            mapToolBar.add(extendViewPeriodButton);
        }
        extendViewPeriodButton.setVisible(false);

        if (timeButton == null) {
            timeButton = new JButton();
            timeButton.setIcon(IconUtils.getIcon(getClass(), "icons", "time_period.png"));
            timeButton.setToolTipText(Messages.get("FewsToolBar.SelectViewPeriodTimeNavigator"));
            timeButton.addActionListener(new ActionListenerDecorator(this::selectViewPeriodTimeNavigatorActionListener));
            mapToolBar.add(timeButton);
        }
        timeButton.setVisible(false);

        if (historyTimeNavigatorTickFilterButton == null) {
            historyTimeNavigatorTickFilterButton = new JButton();
            historyTimeNavigatorTickFilterButton.setIcon(IconUtils.getIcon(getClass(), "icons", "history_time_navigator_tick_filter.png"));
            historyTimeNavigatorTickFilterButton.setToolTipText(Messages.get("FewsToolBar.FilterChangeEvents"));
            historyTimeNavigatorTickFilterButton.addActionListener(new ActionListenerDecorator(this::historyTimeNavigatorTickFilterButtonActionListener));
            mapToolBar.add(historyTimeNavigatorTickFilterButton);
        }
        historyTimeNavigatorTickFilterButton.setVisible(false);

        if (timeNavigatorToolbar == null) {
            timeNavigatorToolbar = new TimeNavigatorToolbar();
            timeNavigatorToolbar.setUseColoredSlider(false);
            timeNavigatorToolbar.setDateFormat(environment.getDateFormat());
            // The listener casts the event source to TimeNavigatorToolbar, so only this toolbar
            // may fire it.
            timeNavigatorToolbar.addChangeListener(event -> timeNavigatorChangeListener((TimeNavigatorToolbar) event));
            mapPanel.add(timeNavigatorToolbar, BorderLayout.SOUTH);
        }
        timeNavigatorToolbar.setVisible(false);

        // The tick filter window is created once with the region's attribute definitions and
        // location relations; its action triggers the refresh chain in
        // historicalTimeNavigatorTickFilterToolWindowActionPerformed.
        if (historicalTimeNavigatorTickFilterToolWindow == null) {
            historicalTimeNavigatorTickFilterToolWindow = new HistoricalTimeNavigatorTickFilterToolWindow(
                WindowUtils.getParentFrame(getRootPane()),
                bufferedMapBean,
                activeRegionConfig.getAttributeDefs(),
                activeRegionConfig.getLocations().getRelations()
            );
            historicalTimeNavigatorTickFilterToolWindow.setActionListener(this::historicalTimeNavigatorTickFilterToolWindowActionPerformed);
        }
    }

    /**
     * Long.MIN_VALUE from the time navigator means no time is selected, and then nothing changes.
     */
    private void selectTimeZeroActionListener(ActionEvent actionEvent) {
        long t0 = timeNavigatorToolbar.getSelectedTime();
        if (t0 == Long.MIN_VALUE) return;
        // The current system time is saved before it is replaced by the selected time.
        this.locationHistoryOverruledT0 = environment.getSystemTime();
        environment.setSystemTime(t0);
    }

    /**
     * Refreshes in this order after the tick filter changes: navigator times first, then icons,
     * then the locations in the map extent and the location tree.
     */
    private void historicalTimeNavigatorTickFilterToolWindowActionPerformed(ActionEvent actionEvent) {
        updateTimesTimeNavigatorToolbar();
        updateLocationIcons();
        updateMapIcons();
        updateLocationsInMapExtent();
        updateLocationTree();
    }

    private void initTaskDescriptors() {
        Config config = environment.getDataStore().getConfig();
        final ConfigFileSelection iconsFiles = config.getIconFiles().getDefaults();
        // Falls back to ConfigFile.NONE when no default explorer system config file exists, so the
        // descriptors never receive null.
        final ConfigFile explorerConfigFile = (ConfigFile) ObjectUtils.defaultIfNull(config.getSystemConfigFiles().getDefaults().get(
            SystemConfigType.EXPLORER), ConfigFile.NONE);
        taskDescriptors = new ExplorerTaskDescriptors(activeExplorerConfig.getExplorerTasks(), iconsFiles,
                config.getDefaultConfigFiles().getActiveDisplayConfigFiles(), explorerConfigFile,
                environment.getDataSource().isEmbedded());
    }

    /**
     * Disposes any earlier popup window before replacing it, and leaves the field null when
     * notifications are disabled.
     */
    private void initTaskRunCompletedPopupWindow() {
        if (taskRunCompletedPopupWindow != null)
            taskRunCompletedPopupWindow.dispose();
        this.taskRunCompletedPopupWindow = environment.isNotificationEnabled() ? new TaskRunCompletedPopupWindow(environment) : null;
    }

}
