/*
 * Drives the Objective Analyzer window: a left input panel picks an analyzer set, and the right
 * tabs show a trend graph with summary text and a table of water-day means. run reads the
 * environment, subscribes to time series changes, builds the UI, loads the water days and starts a
 * 100 ms Swing timer. On each tick, checkUiActual decides whether data changes, a new system time
 * or edits in the input panel mean the view must be rebuilt. Changes from the data store only
 * record a time stamp, so a burst of changes causes one rebuild after MAX_UPDATE_FREQUENCY has
 * passed. The means table is recomputed lazily, only when its tab is showing and a dirty flag is
 * set.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.FewsPanel;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Objective Analyzer display panel.
 */

public class KFlows extends FewsPanel implements FewsExplorerPlugin, ObjectiveAnalyzerEnvironment, ConfigFileConsumer {

    private static final Logger log = LogManager.getLogger();

    /**
     * The number of days in 'Historical mode'.
     */
    static final int numDaysHistoricalMode = 8;

    /**
     * The status bar field that displays the notification text.
     */
    private static final String STATUSBAR_FIELD = "1";

    /**
     * OK.
     */
    public static final int STATUS_OK = 0;

    /**
     * Warning.
     */
    public static final int STATUS_WARNING = 1;

    /**
     * Error.
     */
    public static final int STATUS_ERROR = 2;

    /**
     * Configuration file
     */
    private ConfigFile configFile = null;

    /**
     * UI Panels.
     */
    private final JPanel contentPanel = new JPanel();

    private final JSplitPane splitPane = new JSplitPane();
    private final JTabbedPane tabbedPane = new JTabbedPane();

    private final JPanel objectiveAnalyzerOutputPanel = new JPanel(new BorderLayout());
    private final MeansTableBean meansTableBean = new MeansTableBean();

    private ObjectiveAnalyzerInputPanel objectiveAnalyzerInputPanel = null;
    private ObjectiveAnalyzerGraphPanel objectiveAnalyzerGraphPanel = null;
    private ObjectiveAnalyzerOutputTextPanel objectiveAnalyzerOutputTextPanel = null;
    private FewsStatusBar statusBar = null;

    private FewsEnvironment environment = null;
    private DataStore dataStore = null;
    private RegionConfig regionConfig = null;
    private ObjectiveAnalyzerConfiguration objectiveAnalyzerConfiguration = null;
    private boolean displayUnitsUsed = false;
    private long systemTime = System.currentTimeMillis();
    private FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MMM-yyyy HH:mm", TimeZone.getDefault(), Locale.getDefault(), null);
    private long displaySystemTime;
    private Period chartViewPeriod;
    private SystemActivityDescriptor systemActivityDescriptor;
    private TimeSeriesDisplayOptions timeSeriesDisplayOptions = TimeSeriesDisplayOptions.NONE;

    /**
     * This is the quiet period before a pending change is acted on. For example, a change at 10
     * 000 ms is still waiting at a tick at 10 500 ms (500 is not more than 1000), but it is acted
     * on at 11 100 ms.
     */
    private static long MAX_UPDATE_FREQUENCY = 1000; // milliseconds

    /**
     * time stamp of last datastore change originating from this window in local system time
     */

    private long localDatestoreChangedTime = Long.MIN_VALUE;

    /**
     * Does means table needs update
     */

    private final AtomicBoolean meansTableDirty = new AtomicBoolean(true);

    private ActionListener updateUiTimerActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            // A hidden window skips the check, so it does no data store work until it is shown
            // again.
            if (!isShowing()) {
                return;
            }
            checkUiActual();
        }
    };

    private void timeSeriesBlobsChangeListener(TimeSeriesGroup[] changed) {
        // Only the first change in a burst is recorded, so the quiet period counts from the first
        // change, not the latest. The groups argument is not read.
        if (localDatestoreChangedTime == Long.MIN_VALUE) {
            localDatestoreChangedTime = System.currentTimeMillis();
        }
    }

    /**
     * The data store's time series blobs take a change listener without the changed groups.
     */
    private final ChangeListener blobsChangeListener = () -> timeSeriesBlobsChangeListener(null);

    /**
     * Ticks every 100 ms once startUiUpdatig runs; displayObjectiveAnalyzerSet stops it while it
     * reads data.
     */
    private Timer updateUiTimer = new Timer(100, updateUiTimerActionListener);

    /**
     * Constructor
     *
     * @param description the description 'toString' value for this panel.
     */
    public KFlows(String description) {
        super(description , FewsDialog.CloseAction.DONOTHING);
    }

    public KFlows() {
        this("");
    }

    public JComponent getGUI() {
        return contentPanel;
    }

    public JComponent getStatusBar() {
        return statusBar;
    }

    public JButton getDefaultButton() {
        // Valid only after run has built the input panel; before that the field is null.
        return objectiveAnalyzerInputPanel.getDefaultButton();
    }

    public ActionListener createHelpTopicListener() {
        return FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this), 22, "Objective Analyzer Display");
    }

    public JToolBar getCommandRow() {
        JToolBar commandRow = super.getStandardCommandRow();
        commandRow.setFloatable(false);
        commandRow.setVisible(false);

        return commandRow;
    }

    /**
     * Dispose the dialog.
     */
    public void dispose() {
        // The timer is stopped first so no tick runs checkUiActual while the listeners are being
        // removed.
        updateUiTimer.stop();
        if (dataStore != null) dataStore.removeListeners(this);
        if (dataStore != null) dataStore.getRuns().getTimeSeriesBlobs().removeChangeListener(blobsChangeListener);
        // The input panel keeps the selected set's target before the window closes.
        if (objectiveAnalyzerInputPanel != null) objectiveAnalyzerInputPanel.saveSelectedObjectiveAnalyzerSetTarget();
        super.dispose();
    }

    /**
     * Initialization of UI
     */
    private void init() {
        // Needs objectiveAnalyzerConfiguration, so initialize must run before init.
        setTitle(objectiveAnalyzerConfiguration.getDisplayName());

        contentPanel.setLayout(new BorderLayout());

        splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setBorder(null);
        splitPane.setDividerLocation(250);

        objectiveAnalyzerOutputPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(""));

        objectiveAnalyzerInputPanel = new ObjectiveAnalyzerInputPanel(this, systemActivityDescriptor, dataStore, regionConfig, displayUnitsUsed);
        objectiveAnalyzerGraphPanel = new ObjectiveAnalyzerGraphPanel(timeSeriesDisplayOptions, dateFormat);
        objectiveAnalyzerGraphPanel.setDisplayUnitsUsed(displayUnitsUsed);
        objectiveAnalyzerOutputPanel.add(objectiveAnalyzerGraphPanel, BorderLayout.CENTER);

        JPanel objectiveAnalyzerOutputTextPanelContainer = new JPanel(new BorderLayout());
        // A width of 1 leaves the width to the BorderLayout, which stretches a SOUTH child across
        // the panel; only the 120 pixel height is fixed.
        objectiveAnalyzerOutputTextPanelContainer.setMinimumSize(new Dimension(1, 120));
        objectiveAnalyzerOutputTextPanelContainer.setMaximumSize(new Dimension(1, 120));
        objectiveAnalyzerOutputTextPanelContainer.setPreferredSize(new Dimension(1, 120));
        objectiveAnalyzerOutputTextPanel = new ObjectiveAnalyzerOutputTextPanel();
        objectiveAnalyzerOutputTextPanelContainer.add(objectiveAnalyzerOutputTextPanel, BorderLayout.WEST);
        objectiveAnalyzerOutputPanel.add(objectiveAnalyzerOutputTextPanelContainer, BorderLayout.SOUTH);

        meansTableBean.setDateFormat(dateFormat);

        tabbedPane.add(objectiveAnalyzerOutputPanel, "Trends");
        tabbedPane.add(meansTableBean, "Means");

        // The strings "left" and "right" are the values of JSplitPane.LEFT and JSplitPane.RIGHT,
        // so they pick the sides of the split.
        splitPane.add(objectiveAnalyzerInputPanel, "left");
        splitPane.add(tabbedPane, "right");
        contentPanel.add(splitPane);
        initStatusBar();
    }

    /**
     * Initialization of status bar
     */
    private void initStatusBar() {
        statusBar = super.getStandardStatusBar();
        // The blank text only gives the field its starting width; STATUSBAR_FIELD is the key later
        // used to set its text and color.
        statusBar.addField("                    ", STATUSBAR_FIELD);
    }

    /**
     * Runs Objective Analyzer
     *
     * @param environment   the environment.
     * @param configFileKey the display configuration file key.
     */

    public void run(FewsEnvironment environment, String configFileKey) {
        // The explorer's plug-in run throws no checked exceptions.
        try {
            // Checked exceptions from setup leave as a RuntimeException that wraps the cause.
            runDisplay(environment, configFileKey);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void runDisplay(FewsEnvironment environment, String configFileKey) throws Exception {
        if (environment == null) {
            throw new IllegalArgumentException("Argument 'environment' is null.");
        }

        this.environment = environment;
        // Replaces the default "dd-MMM-yyyy HH:mm" format with the environment's format before any
        // panel that shows dates is built.
        dateFormat = FastDateFormat.get(this.environment.getDateFormat());

        displayUnitsUsed = this.environment.isDisplayUnitsUsed();

        // The order matters: initialize fills the data store, times and configuration that init
        // passes to the new panels, and chartViewPeriod needs the configuration's period begin and
        // length.
        initialize(environment, configFileKey);
        init();

        chartViewPeriod = getWaterDayPeriod(displaySystemTime);

        objectiveAnalyzerInputPanel.initialize(objectiveAnalyzerConfiguration.getObjectiveAnalyzerSets());
        objectiveAnalyzerInputPanel.setWaterDayPeriod(chartViewPeriod);
        // Loads numDaysHistoricalMode (8) water days, counted from the start of the current
        // water-day period.
        objectiveAnalyzerInputPanel.loadWaterDays(numDaysHistoricalMode, chartViewPeriod.getStartTime());

        tabbedPane.addChangeListener(this::tabbedPaneStateChange);

        // The timer starts only after everything it reads has been set up.
        startUiUpdatig();

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

        // Sizes the window to the screen less 20 pixels wide and 150 high; for example, a 1920 by
        // 1080 screen gives 1900 by 930.
        contentPanel.setPreferredSize(new Dimension(((int) dim.getWidth()) - 20, ((int) dim.getHeight()) - 150));

        setLocation(5, 0);

        showDialog();
    }

    /**
     * Initializes the 'this' instance with data from the passed environment.
     *
     * @param environment   the environment.
     * @param configFileKey the display configuration file key.
     */
    private void initialize(FewsEnvironment environment, String configFileKey) throws Exception {
        dataStore = environment.getDataStore();

        // The listener stays registered until dispose removes it.
        dataStore.getRuns().getTimeSeriesBlobs().addChangeListener(blobsChangeListener);

        systemTime = environment.getSystemTime();
        // Both times begin equal; they only differ while historical mode holds the display at an
        // earlier time.
        displaySystemTime = systemTime;
        systemActivityDescriptor = this.environment.getSystemActivityDescriptor();
        regionConfig = environment.getRegionConfig();
        timeSeriesDisplayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);

        // A file given through setConfigFile before run is kept; otherwise the file is looked up
        // with configFileKey.
        if (configFile == null) {
            configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, configFileKey, getClass());
        }

        objectiveAnalyzerConfiguration = new ObjectiveAnalyzerConfiguration(configFile, regionConfig);
        objectiveAnalyzerConfiguration.setDisplayUnitsUsed(displayUnitsUsed);
    }

    /**
     * Clear the status bar.
     */
    public void clearStatusBar() {
        statusBar.setForeground(PredefinedColor.STATUS_BAR_FOREGROUND.getColor(), STATUSBAR_FIELD);
        statusBar.setText("", STATUSBAR_FIELD);
    }

    /**
     * Update the status bar with the passed status and text.
     *
     * @param status one of the following statuses: STATUS_OK, STATUS_WARNING, STATUS_ERROR
     * @param text   the text to display
     */
    public void setStatusBarText(int status, String text) {
        Color color;
        switch (status) {
            case STATUS_OK:
                color = PredefinedColor.STATUS_BAR_OK_FOREGROUND.getColor();
                break;
            case STATUS_WARNING:
                color = PredefinedColor.STATUS_BAR_OK_FOREGROUND.getColor();
                break;
            case STATUS_ERROR:
                color = PredefinedColor.ERROR_MESSAGE_FOREGROUND.getColor();
                break;
            default:
                color = PredefinedColor.ERROR_MESSAGE_FOREGROUND.getColor();
                break;
        }
        statusBar.setForeground(color, STATUSBAR_FIELD);
        statusBar.setText(text, STATUSBAR_FIELD);
    }

    /**
     * Updates objective analyzer output text panel when "what-if" values changes
     *
     * @param objectiveAnalyzerSet the selected objective analyzer set
     */

    public void adjustWhatIf(ObjectiveAnalyzerSet objectiveAnalyzerSet) {
        objectiveAnalyzerOutputTextPanel.adjustWhatIf(displayUnitsUsed, chartViewPeriod, objectiveAnalyzerSet);
    }


    public void adjustTargets(ObjectiveAnalyzerSet objectiveAnalyzerSet) {
        objectiveAnalyzerOutputTextPanel.adjustMeanToHitTarget(displayUnitsUsed, chartViewPeriod, objectiveAnalyzerSet);
        objectiveAnalyzerGraphPanel.updateSetData(objectiveAnalyzerInputPanel.isHistoricalMode(), displaySystemTime,
                systemTime, objectiveAnalyzerSet, chartViewPeriod);
    }


    /**
     * Displays objective analyzer set with given system time
     *
     * @param objectiveAnalyzerSet    the objective analyzer set to display
     * @param systemTimeGivenInMillis the given system time
     */
    public void displayObjectiveAnalyzerSet(ObjectiveAnalyzerSet objectiveAnalyzerSet, long systemTimeGivenInMillis) {
        // Drops any pending change, because this call reloads the data itself.
        localDatestoreChangedTime = Long.MIN_VALUE;
        displaySystemTime = systemTimeGivenInMillis;
        chartViewPeriod = getWaterDayPeriod(displaySystemTime);
        objectiveAnalyzerInputPanel.setWaterDayPeriod(chartViewPeriod);
        displayObjectiveAnalyzerSet(objectiveAnalyzerSet, objectiveAnalyzerInputPanel.isHistoricalMode());
        meansTableDirty.set(true);
    }

    /**
     * Displays objective analyzer set with the current system time
     *
     * @param objectiveAnalyzerSet the objective analyzer set to display
     */
    public void displayObjectiveAnalyzerSet(ObjectiveAnalyzerSet objectiveAnalyzerSet) {
        displaySystemTime = systemTime;
        chartViewPeriod = getWaterDayPeriod(displaySystemTime);
        objectiveAnalyzerInputPanel.setWaterDayPeriod(chartViewPeriod);
        displayObjectiveAnalyzerSet(objectiveAnalyzerSet, objectiveAnalyzerInputPanel.isHistoricalMode());
        meansTableDirty.set(true);
    }

    /**
     * Displays objective analyzer set
     *
     * @param objectiveAnalyzerSet   the objective analyzer set to display
     * @param doHistoricalViewPeriod indication for historical view
     */
    public void displayObjectiveAnalyzerSet(ObjectiveAnalyzerSet objectiveAnalyzerSet, boolean doHistoricalViewPeriod) {
        // The timer is stopped while data is read, so a tick cannot start a rebuild midway. It is
        // restarted only on the success or warning path; after an error status or a
        // DataStoreException it stays stopped until a later call starts it.
        stopUiUpdatig();
        // The handler gets the period relative to displaySystemTime and also the absolute period,
        // and both describe the same time span.
        RelativePeriod chartRelativePeriod = chartViewPeriod.toRelativePeriod(displaySystemTime);
        ObjectiveAnalyzerSetHandler objectiveAnalyzerSetHandler = new ObjectiveAnalyzerSetHandler
                (dataStore, regionConfig, systemActivityDescriptor, objectiveAnalyzerSet, chartRelativePeriod, displaySystemTime);
        try {
            objectiveAnalyzerSetHandler.readInputTimeseries(doHistoricalViewPeriod, chartViewPeriod, displayUnitsUsed);
            int status = objectiveAnalyzerSetHandler.getStatus();
            if (status == STATUS_ERROR) {
                setStatusBarText(status, objectiveAnalyzerSetHandler.getMessage());
            } else {
                // A warning is shown but the data is still drawn; an error status draws nothing.
                if (status == STATUS_WARNING) {
                    setStatusBarText(status, objectiveAnalyzerSetHandler.getMessage());
                }
                objectiveAnalyzerGraphPanel.displaySetData(doHistoricalViewPeriod, displaySystemTime, systemTime, chartViewPeriod, objectiveAnalyzerSet);
                objectiveAnalyzerOutputTextPanel.displaySetData(displayUnitsUsed, chartViewPeriod, objectiveAnalyzerSet);
                startUiUpdatig();
            }
        } catch (DataStoreException e) {
            log.error("Error occurred while reading input time series %s", e);
            statusBar.setText("Error occurred while reading input timeseries. Please refer to the debug messages in the log-file", STATUSBAR_FIELD);
        }
    }

    /**
     * @param givenSystemTime Given system time
     * @return the water day period
     */
    private Period getWaterDayPeriod(long givenSystemTime) {
        // The water-day period containing the given time comes from the configured period begin
        // and length.
        return ObjectiveAnalyzerUtil.getWaterDayPeriod(givenSystemTime, objectiveAnalyzerConfiguration.getPeriodBegin(),
                objectiveAnalyzerConfiguration.getPeriodLength());
    }

    /**
     * Stops UI updating and resets the pending datastore change time
     */
    private void stopUiUpdatig() {
        updateUiTimer.stop();
        // Clears any pending change as well, so changes that arrived before the stop do not cause
        // a rebuild after the restart.
        localDatestoreChangedTime = Long.MIN_VALUE;
    }

    /**
     * Starts UI updating
     */
    private void startUiUpdatig() {
        updateUiTimer.start();
    }

    /**
     * Checks Objective Analysis UI data and recreates it if needed
     */
    private void checkUiActual() {
        // Don't do anything when we are already opening a data set. This to suppress
        // recursive update problems.
        if (objectiveAnalyzerInputPanel.isOpeningDataSet()) {
            return;
        }
        // UI content is still outdated when set this flag
        boolean uiResetDirty = false;

        // In historical mode displaySystemTime stays at the chosen time; otherwise it follows the
        // current system time on every tick.
        if (objectiveAnalyzerInputPanel.isHistoricalMode()) {
            // freeze view if still waiting for meta data update confirmation
            if (objectiveAnalyzerInputPanel.isHistoricalModeDirty()) {
                return;
            }
        } else {
            displaySystemTime = systemTime;
        }

        // Taken before the debounce block, so a system time change detected there or below
        // triggers the water-day reload below.
        long oldSystemTime = systemTime;
        // Acts on a recorded change only after the quiet period. Math.abs means that a clock set
        // back by more than the period also triggers the rebuild.
        if (localDatestoreChangedTime != Long.MIN_VALUE) {
            if (Math.abs(System.currentTimeMillis() - localDatestoreChangedTime) > MAX_UPDATE_FREQUENCY) {
                uiResetDirty = true;
                systemTime = environment.getSystemTime();
                if (systemTime != oldSystemTime) {
                    displaySystemTime = systemTime;
                }
                localDatestoreChangedTime = Long.MIN_VALUE;
            }
        }

        // A new system time from the environment forces a rebuild at once, with no quiet period,
        // and cancels any pending change because this rebuild covers it.
        long newSystemTime = environment.getSystemTime();
        if (systemTime != newSystemTime) {
            uiResetDirty = true;
            systemTime = newSystemTime;
            displaySystemTime = systemTime;
            localDatestoreChangedTime = Long.MIN_VALUE;
        }

        if (objectiveAnalyzerInputPanel.isUiDirty()) {
            uiResetDirty = true;
        }

        // Nothing has changed since the last tick, so the view is left as it is.
        if (!uiResetDirty) {
            return;
        }

        // The flag stays set during the rebuild, so the isOpeningDataSet check above stops a
        // recursive update started by the panel calls below.
        objectiveAnalyzerInputPanel.setOpeningDataSet(true);

        chartViewPeriod = getWaterDayPeriod(displaySystemTime);
        // The units choice is taken from the input panel, so a change the user makes there reaches
        // the selected set and the graph.
        displayUnitsUsed = objectiveAnalyzerInputPanel.isDisplayUnitsUsed();

        if (objectiveAnalyzerInputPanel.getSelectedObjectiveAnalyzerSet() == null) {
            // When no set is selected, the input panel picks one; the line below assumes this
            // leaves a selection.
            objectiveAnalyzerInputPanel.selectObjectiveAnalyzerSet();
        }

        objectiveAnalyzerInputPanel.getSelectedObjectiveAnalyzerSet().setDisplayUnitsUsed(displayUnitsUsed);
        objectiveAnalyzerGraphPanel.setDisplayUnitsUsed(displayUnitsUsed);

        objectiveAnalyzerInputPanel.setWaterDayPeriod(chartViewPeriod);

        // Reload the water days when the system time has changed
        if (systemTime != oldSystemTime) {
            // oldSystemTime was taken before both time checks, so a new time found by either of
            // them reloads the water-day list.
            objectiveAnalyzerInputPanel.loadWaterDays(numDaysHistoricalMode, chartViewPeriod.getStartTime());
        }
        objectiveAnalyzerInputPanel.updateSetData();
        clearStatusBar();
        meansTableDirty.set(true);
        updateMeansTab();
        objectiveAnalyzerInputPanel.setOpeningDataSet(false);
    }

    private void tabbedPaneStateChange(ChangeEvent event) {
        updateMeansTab();
    }

    private void updateMeansTab() {
        // While another tab is showing, the dirty flag stays set, so the table is computed when
        // the user switches to Means.
        if (!(tabbedPane.getSelectedComponent() instanceof MeansTableBean)) return;

        if (meansTableDirty.getAndSet(false)) updateMeansTable();
    }

    private void updateMeansTable() {
        // Reads the configured means time series for numDaysHistoricalMode days around
        // chartViewPeriod, then averages them per water day using the configured means parameter
        // and period begin and length.
        final TimeSeriesArrays beans = ObjectiveAnalyzerUtil.computeWaterDayMeanValues(ObjectiveAnalyzerUtil.readTimeSeries(systemTime,
                chartViewPeriod, numDaysHistoricalMode, objectiveAnalyzerConfiguration.getMeansTimeSeriesSets(),
                displayUnitsUsed, systemActivityDescriptor, dataStore, regionConfig),
                regionConfig.getParameters().get(objectiveAnalyzerConfiguration.getMeansParameterId()),
                objectiveAnalyzerConfiguration.getPeriodBegin(), objectiveAnalyzerConfiguration.getPeriodLength(),
                systemTime, numDaysHistoricalMode);
        meansTableBean.update(beans);
    }

    public void setConfigFile(ConfigFile configFile) {
        this.configFile = configFile;
    }
}
