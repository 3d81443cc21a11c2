/*
 * Shows a trend dialog with a group and location/parameter selection panel on the left and a
 * results table on the right. The table is filled by a TrendDataHandler that reads time series and
 * calculates trends for the current system time. Calling run builds everything in a fixed order:
 * it reads the environment's services and configuration, builds the panels, creates the data
 * handler and starts a one-second initialization timer. The first tick of that timer stops it,
 * does the first read and then hands over to a repeating ten-second timer. That timer refreshes
 * only when the system time has changed or when a data store change was recorded long enough ago.
 * The shared fields systemTime, timeseriesRead and the current selection tie the read, recalculate
 * and display paths together.
 */
package nl.ixvodex.fews.gui.plugin.trend;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.gui.plugin.FewsPanel;
import nl.ixvodex.fews.gui.plugin.ParameterLocationModule;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.WindowUtils;

import org.apache.log4j.Logger;

/**
 * Also implements ConfigFileConsumer, so a config file can be handed in through setConfigFile
 * before run; without one, run looks it up from the plugin argument.
 */
public class TrendDisplay extends FewsPanel implements FewsExplorerPlugin, TrendEnvironment, ConfigFileConsumer {
    private static final Logger log = Logger.getLogger(TrendDisplay.class);
    /**
     * Keys of the two status bar fields added in initStatusBar: messages go to STATUSBAR_FIELD and
     * the formatted system time to SYSTEMTIME_FIELD.
     */
    private static final String STATUSBAR_FIELD = "1";
    private static final String SYSTEMTIME_FIELD = "2";
    /**
     * Shared by all instances and handed to the table panel for its time and number columns.
     */
    private static SimpleDateFormat tableTimeFormat = new SimpleDateFormat("HH:mm");
    private static DecimalFormat tabelNumberFormat = new DecimalFormat("0.000");

    /**
     * Status codes passed to setStatusBarText and compared with TrendDataHandler.getStatus(); any
     * other code is shown in the error colour.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_WARNING = 1;
    public static final int STATUS_ERROR = 2;

    /**
     * Stays null unless setConfigFile is called before run; initialize then falls back to the
     * plugin argument.
     */
    private ConfigFile configFile = null;
    private JPanel contentPanel = new JPanel();
    private JSplitPane splitPane = new JSplitPane();

    private TrendInputPanel trendInputPanel;
    private TrendTablePanel trendTablePanel;

    private JButton printButton;
    private FewsStatusBar statusBar;
    private JToolBar toolBar;

    private FewsEnvironment environment;
    private DataStore dataStore;
    private RegionConfig regionConfig;
    private DateFormat dateFormat;
    private TrendConfiguration trendConfiguration;
    private TrendDataHandler trendDataHandler = null;
    private SystemActivityDescriptor systemActivityDescriptor;
    private long systemTime;
    /**
     * Latest selection from the input panel; it stays null until the first
     * displayParametersLocationsData call, and while null, no table data is shown and printing
     * does nothing.
     */
    private ArrayList<ParameterLocationModule> selectedParametersLocationsModules;

    /**
     * Loaded when the class is initialised; getLanguage loads it lazily if it is still null.
     */
    private static Messages messages = getLanguage();

    /**
     * Used both as the update timer's delay and as the minimum wait, in milliseconds, between a
     * recorded data store change and the refresh it triggers.
     */
    private static long MAX_UPDATE_FREQUENCY = 10000;
    /**
     * Time of the first unhandled time series change, or Long.MIN_VALUE when none is pending; it
     * is reset after every refresh, so a burst of changes leads to one refresh.
     */
    private long localDatestoreChangedTime = Long.MIN_VALUE;
    private Timer updateUiTimer = null;
    private Timer initializationTimer = null;

    /**
     * Set only after a read that ends with STATUS_OK; recalculate does nothing while this is
     * false.
     */
    private boolean timeseriesRead = false;

    /**
     * Keeps only the first change time, so later changes in the same burst do not push the refresh
     * further out.
     */
    private void timeSeriesBlobsChangeListener(TimeSeriesGroup[] event) {
        if (localDatestoreChangedTime == Long.MIN_VALUE)
            localDatestoreChangedTime = System.currentTimeMillis();
    }

    /**
     * Fourteen table columns: nine localised headings followed by five fixed keys. The array
     * length also sets the number of cells per result row requested from the data handler.
     */
    private String[] columnNames = {getLanguage().getString("TrendDisplayTableColumn.1"),
            getLanguage().getString("TrendDisplayTableColumn.2"),
            getLanguage().getString("TrendDisplayTableColumn.3"),
            getLanguage().getString("TrendDisplayTableColumn.31"),
            getLanguage().getString("TrendDisplayTableColumn.4"),
            getLanguage().getString("TrendDisplayTableColumn.50"),
            getLanguage().getString("TrendDisplayTableColumn.6"),
            getLanguage().getString("TrendDisplayTableColumn.7"),
            getLanguage().getString("TrendDisplayTableColumn.8"),
            "latestTime",
            "agoTime",
            "thresholdCrossedValue",
            "thresholdName",
            "thresholdValue"
    };

    public TrendDisplay(String title) {
        super(title, FewsDialog.CloseAction.DONOTHING);
    }

    public TrendDisplay() {
        this("");
    }

    public JComponent getGUI() {
        return contentPanel;
    }

    public JComponent getStatusBar() {
        return statusBar;
    }

    public JButton getDefaultButton() {
        return null;
    }

    public ActionListener createHelpTopicListener() {
        return FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this),
                27,
                "Trends Display");
    }

    /**
     * Relies on initToolBar having run inside run; before that, toolBar is null.
     */
    public JToolBar getCommandRow() {
        toolBar.setFloatable(false);
        return toolBar;
    }

    /**
     * Stops both timers and unregisters from the data store, so no refresh or change callback
     * reaches the closed display; both timers exist only after run has created them.
     */
    public void dispose() {
        updateUiTimer.stop();
        initializationTimer.stop();

        dataStore.removeListeners(this);

        super.dispose();
    }

    /**
     * Lazily loads the package's message bundle; it is also used to fill columnNames while each
     * instance is constructed.
     */
    public static Messages getLanguage() {
        if (messages == null)
            initLanguage();
        return messages;
    }

    private static void initLanguage() {
        messages = Messages.initLanguage(TrendDisplay.class.getPackage().getName(), "messages");
    }

    /**
     * Builds the widgets; run calls it after initialize, so trendConfiguration is already loaded
     * for the title.
     */
    private void init() throws Exception {
        setTitle(trendConfiguration.getDisplayName());
        //Create main panel and split pane for entry on left and table on right.
        contentPanel.setLayout(new BorderLayout());
        splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setBorder(null);
        // Gives the left selection panel 230 pixels.
        splitPane.setDividerLocation(230);

        // Create left panel for the trend groups and location/parameters selection.
        trendInputPanel = new TrendInputPanel(this);

        // Create right panel for the table of calculation results.
        trendTablePanel = new TrendTablePanel(columnNames, tableTimeFormat, tabelNumberFormat);
        // The table sits in the CENTER of a BorderLayout so it takes all the space on the right
        // side of the split.
        JPanel outputPanel = new JPanel(new BorderLayout());
        outputPanel.add(trendTablePanel, BorderLayout.CENTER);

        // Create split panes.
        splitPane.add(trendInputPanel, "left");
        splitPane.add(outputPanel, "right");

        contentPanel.add(splitPane);

        // The tool bar and status bar are created last; getCommandRow and getStatusBar return null
        // until this point.
        initToolBar();
        initStatusBar();
    }

    private void initToolBar() {
        // Print Button
        // Print the table when the button is pushed.
        printButton = new JButton();
        // Stays disabled until displayParametersLocationsData shows a selection.
        printButton.setEnabled(false);
        printButton.setText(messages.getString("TrendDisplayButton.Print"));
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                printButtonActionPerformed();
            }
        });

        List buttons = new ArrayList();
        buttons.add(printButton);
        toolBar = super.getStandardCommandRow(buttons);
        toolBar.setFloatable(false);
    }

    private void initStatusBar() {
        statusBar = super.getStandardStatusBar();
        // Both fields start with blank placeholder text that later updates replace.
        statusBar.addField("                    ", STATUSBAR_FIELD);
        statusBar.addField("   ", SYSTEMTIME_FIELD);
        statusBar.setForeground(PredefinedColor.STATUS_BAR_OK_FOREGROUND.getColor(), SYSTEMTIME_FIELD);
    }

    /**
     * Entry point from the explorer. The order matters: environment must be set before initialize
     * reads this.environment, and init must build the panels before they are initialised.
     */
    public void run(FewsEnvironment environment, String arguments) throws Exception {
        if (environment == null)
            throw new IllegalArgumentException("Argument 'environment' is null.");

        this.environment = environment;

        initialize(environment, arguments);
        init();
        // Seeds the input panel with the configured default ago period and the trend groups.
        trendInputPanel.initialize(trendConfiguration.getDefaultAgoPeriodLength(), trendConfiguration.getGroups());
        trendTablePanel.initialize();

        // Needs the threshold groups of the default region config loaded in initialize.
        trendDataHandler = new TrendDataHandler(
                trendConfiguration,
                regionConfig.getThresholdGroups(),
                dataStore,
                systemActivityDescriptor);

        // Created here but only started after the first read, in initializeTimeseriesUpdating.
        updateUiTimer = new Timer((int) MAX_UPDATE_FREQUENCY, updateUiTimerActionListener);
        // Delays the first read by one second; its first tick stops the timer and starts regular
        // updating.
        initializationTimer = new Timer(1000, initializationTimerActionListener);
        initializationTimer.start();

        // Resize the dialog
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // For example, on a 1920x1080 screen the content asks for 1900x930 pixels.
        contentPanel.setPreferredSize(new Dimension((int) screenSize.getWidth() - 20, (int) screenSize.getHeight() - 150));
        setLocation(5, 0);
        showDialog();
    }

    /**
     * Pulls the date format, data store, system time and default region config from the
     * environment, registers the change listener, and loads the trend configuration last because
     * it needs the region config.
     */
    private void initialize(FewsEnvironment environment, String obsoleteConfigFilePluginArgument) throws Exception {
        dateFormat = environment.getDateFormat();
        dataStore = environment.getDataStore();
        // Each blob change notification only records a time; the refresh itself happens on the
        // update timer.
        dataStore.getRuns()
                .getTimeSeriesBlobs()
                .addChangeListener(this, event -> timeSeriesBlobsChangeListener((TimeSeriesGroup[]) event));

        systemTime = environment.getSystemTime();
        // Reads this.environment, which run assigned just before calling this method.
        systemActivityDescriptor = this.environment.getSystemActivityDescriptor();
        regionConfig = dataStore.getConfig().getDefaultRegionConfig();

        // A file set through setConfigFile takes precedence over the plugin argument.
        if (configFile == null)
            configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, obsoleteConfigFilePluginArgument, getClass());
        trendConfiguration = new TrendConfiguration(configFile, regionConfig);
    }

    /**
     * Resets the message field to the normal foreground colour and empties it.
     */
    public void clearStatusBar() {
        statusBar.setForeground(PredefinedColor.STATUS_BAR_FOREGROUND.getColor(), STATUSBAR_FIELD);
        statusBar.setText("", STATUSBAR_FIELD);
    }

    /**
     * Maps a status code to the message colour: OK and warning both use the OK colour, while error
     * and any unknown code use the error message colour.
     */
    public void setStatusBarText(int status, String message) {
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
        statusBar.setText(message, STATUSBAR_FIELD);
    }

    /**
     * Runs from the initialization timer: stops that timer so it fires only once, does the first
     * read, then starts the periodic checks.
     */
    private void initializeTimeseriesUpdating() {
        initializationTimer.stop();
        actualizeUi();
        startUiUpdatig();
    }

    /**
     * Also clears any pending change time, so a later restart does not refresh because of an old
     * change.
     */
    private void stopUiUpdatig() {
        updateUiTimer.stop();
        localDatestoreChangedTime = Long.MIN_VALUE;
    }

    private void startUiUpdatig() {
        updateUiTimer.start();
    }

    private ActionListener updateUiTimerActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Skips checks while the dialog is not on screen; a pending change stays recorded and
            // is handled on a later tick while it is showing.
            if (!isShowing())
                return;

            checkUiActual();
        }
    };

    private ActionListener initializationTimerActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            initializeTimeseriesUpdating();
        }
    };

    /**
     * Re-reads when a recorded change is older than MAX_UPDATE_FREQUENCY or the system time has
     * moved. For example, with a change at 3 s and ticks at 10 s and 20 s, only 7 s have passed at
     * the first tick, but 17 s have passed at the second, so the refresh happens at 20 s.
     */
    private void checkUiActual() {
        boolean uiDirty = false;
        if (localDatestoreChangedTime != Long.MIN_VALUE &&
                Math.abs(System.currentTimeMillis() - localDatestoreChangedTime) > MAX_UPDATE_FREQUENCY) {
            uiDirty = true;
            // Picks up the current system time for the re-read, then clears the pending change.
            systemTime = environment.getSystemTime();
            localDatestoreChangedTime = Long.MIN_VALUE;
        }

        long systemTimeNow = environment.getSystemTime();
        // A changed system time also clears any pending change, because the refresh below reads
        // everything again.
        if (systemTime != systemTimeNow) {
            uiDirty = true;
            systemTime = systemTimeNow;
            localDatestoreChangedTime = Long.MIN_VALUE;
        }

        if (uiDirty)
            actualizeUi();
    }

    /**
     * Re-reads all series for systemTime. Only a read that ends with STATUS_OK marks the data as
     * read, calculates with the selected period and refreshes the table. The final status, from
     * the read or the calculation, then either shows its message or clears the message field.
     */
    private void actualizeUi() {
        // Shows the time being read in the system time field.
        statusBar.setText(dateFormat.format(new Date(systemTime)), SYSTEMTIME_FIELD);
        setStatusBarText(STATUS_OK, "Reading actual timeseries from the database.....");
        // Cleared first so that, if this read fails, recalculate leaves the earlier table as it
        // is.
        timeseriesRead = false;
        trendDataHandler.readTimeseries(systemTime);
        if (trendDataHandler.getStatus() == STATUS_OK) {
            timeseriesRead = true;
            trendDataHandler.calculate(systemTime, trendInputPanel.getPeriodLength());
            displayDataForSelectedLocPar();
        }
        if (trendDataHandler.getStatus() != STATUS_OK)
            setStatusBarText(trendDataHandler.getStatus(), trendDataHandler.getMessage());
        else
            clearStatusBar();
    }

    /**
     * Uses the series from the last successful read and the input panel's current period length,
     * without reading from the database again.
     */
    public void recalculate() {
        if (timeseriesRead) {
            trendDataHandler.calculate(systemTime, trendInputPanel.getPeriodLength());
            displayDataForSelectedLocPar();
            if (trendDataHandler.getStatus() != STATUS_OK)
                setStatusBarText(trendDataHandler.getStatus(), trendDataHandler.getMessage());
            else
                clearStatusBar();
        }
    }

    /**
     * Stores the selection so later refreshes redraw it, then enables printing.
     */
    public void displayParametersLocationsData(ArrayList<ParameterLocationModule> selectedParLocsMods) {
        selectedParametersLocationsModules = selectedParLocsMods;
        displayDataForSelectedLocPar();

        printButton.setEnabled(true);
    }

    private void displayDataForSelectedLocPar() {
        if (selectedParametersLocationsModules != null) {
            // The handler sizes its result table to the column count; the table panel also gets
            // the selection count and the current period length.
            Object[][] results = trendDataHandler.getLocationParameterResults(selectedParametersLocationsModules, columnNames.length);
            trendTablePanel.displayData(selectedParametersLocationsModules.size(), results, trendInputPanel.getPeriodLength());
        }
    }

    /**
     * Prints using the system time formatted as in the status bar, together with the selected
     * group names.
     */
    private void printButtonActionPerformed() {
        if (selectedParametersLocationsModules != null)
            trendTablePanel.printTable(dateFormat.format(new Date(systemTime)), trendInputPanel.getSelectedGroupNames());
    }

    /**
     * Takes effect only when called before run, since initialize reads configFile once.
     */
    public void setConfigFile(ConfigFile configFile) {
        this.configFile = configFile;
    }
}
