/*
 * Hosts the objective analyzer display as an explorer plugin. run() loads the display config from
 * the data store, builds a split pane with the input panel on the left and the graph and text
 * output on the right, and starts the first calculation. The input panel calls back through
 * ObjectiveAnalyzerEnvironment to show a set for the current system time or for a chosen day. That
 * call reads time series through a set handler and pushes the results to both output panels. A
 * Swing timer polls every five seconds and redisplays the selected set when the system time
 * changes or a data-store change is more than ten seconds old, except in historical mode.
 */
package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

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
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.FewsPanel;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.system.DisplayDescriptor;
import nl.ixvodex.fews.system.data.config.system.DisplayInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.system.SystemConfig;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.WindowUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ObjectiveAnalyzerDisplay extends FewsPanel implements FewsExplorerPlugin, ObjectiveAnalyzerEnvironment {

    private static final Logger log = Logger.getLogger(ObjectiveAnalyzerDisplay.class);

    /**
     * Key of the single custom status bar field; every status text and colour call addresses this
     * field.
     */
    private static final String STATUSBAR_FIELD = "1";
    private static DateFormat testDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Status codes compared against the handler's getStatus(); setStatusBarText shows OK and
     * WARNING in blue, and ERROR or any other value in red.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_WARNING = 1;
    public static final int STATUS_ERROR = 2;

    private JPanel contentPanel = new JPanel();
    private JSplitPane splitPane = new JSplitPane();
    private JPanel objectiveAnalyzerOutputPanel = new JPanel(new BorderLayout());
    private ObjectiveAnalyzerInputPanel objectiveAnalyzerInputPanel;
    private ObjectiveAnalyzerGraphPanel objectiveAnalyzerGraphPanel;
    private ObjectiveAnalyzerOutputTextPanel objectiveAnalyzerOutputTextPanel;
    private FewsStatusBar statusBar;

    private FewsEnvironment environment;
    private DataStore dataStore;
    private RegionConfig regionConfig;
    private ObjectiveAnalyzerConfiguration objectiveAnalyzerConfiguration;
    /**
     * Set to true when a specific day is displayed and false for live display; while it is true,
     * the timer check returns without refreshing.
     */
    private boolean historicalMode = false;
    /**
     * systemTime is the explorer's selected time as last seen, while displaySystemTime is what the
     * charts use: equal to systemTime in live mode, the chosen day in historical mode.
     */
    private long systemTime;
    private long displaySystemTime;
    /**
     * Always recomputed from displaySystemTime whenever that changes, before any redisplay.
     */
    private Period chartViewPeriod;
    private SystemActivityDescriptor systemActivityDescriptor;
    private TimeSeriesDisplayOptions timeSeriesDisplayOptions = null;
    /**
     * During static init messages is still null, so getLanguage() runs initLanguage() and assigns
     * the loaded bundle.
     */
    private static Messages messages = getLanguage();
    /**
     * Debounce in milliseconds: a data-store change must be older than this before the timer check
     * triggers a refresh.
     */
    private static long MAX_UPDATE_FREQUENCY = 10000l;
    /**
     * Long.MIN_VALUE means no pending change; otherwise it holds the time of the first change
     * since the last reset.
     */
    private long localDatestoreChangedTime = Long.MIN_VALUE;

    //timer
    private ActionListener updateUiTimerActionListener = new ActionListener() {
        // javax.swing.Timer fires on the event dispatch thread, so the check may touch Swing
        // components directly.
        public void actionPerformed(ActionEvent e) {
            checkUiActual();
        }
    };

    //Change Listener for TimeSeriesBlobs changes
    private ChangeListener timeSeriesBlobsChangeListener = new ChangeListener() {
        public void changed() {
            // Only the first change is recorded, so a steady stream of changes cannot postpone the
            // refresh indefinitely.
            if (localDatestoreChangedTime == Long.MIN_VALUE){
                localDatestoreChangedTime = System.currentTimeMillis();
            }
        }
    };

    /**
     * Repeats every 5000 ms; started after each display and stopped while a display is being
     * computed.
     */
    private Timer updateUiTimer = new Timer(5000, updateUiTimerActionListener);

    public ObjectiveAnalyzerDisplay(String title) {
        super(title, FewsDialog.CloseAction.DONOTHING);
    }

    public ObjectiveAnalyzerDisplay() {
        this("");
    }

    public JComponent getGUI() {
        return contentPanel;
    }

    public JComponent getStatusBar() {
        return statusBar;
    }

    /**
     * Valid only after run() has built the input panel in init().
     */
    public JButton getDefaultButton() {
        return objectiveAnalyzerInputPanel.getDefaultButton();
    }

    public ActionListener createHelpTopicListener() {
        return FewsGuiUtil.createHelpTopicListener(WindowUtils.getContainingWindow(this), 22, "Objective Analyzer Display");
    }

    public JToolBar getCommandRow() {
        JToolBar toolBar = super.getStandardCommandRow();
        toolBar.setFloatable(false);
        return toolBar;
    }

    /**
     * Stops polling and detaches the data-store listener so neither fires after disposal, then
     * lets the input panel persist the selected set's target before the superclass disposes the
     * dialog.
     */
    public void dispose() {

        // Stop Ui Update Timer
        updateUiTimer.stop();
        if (timeSeriesBlobsChangeListener != null) {
            dataStore.getRuns().getTimeSeriesBlobs().removeChangeListener(timeSeriesBlobsChangeListener);
        }

        // Save target of the selected set
        objectiveAnalyzerInputPanel.saveSelectedObjectiveAnalyzerSetTarget();

        super.dispose();
    }

    public static Messages getLanguage() {
        if (messages == null)
            initLanguage();
        return messages;
    }

    private static void initLanguage() {
        messages = Messages.initLanguage(
            ObjectiveAnalyzerDisplay.class.getPackage().getName(), "messages");
    }

    /**
     * Builds the widgets; when configInitalized is false the configuration is null, so a fixed
     * title is used instead of the configured display name.
     */
    private void init(boolean configInitalized) throws Exception {

        if (configInitalized){
            setTitle(objectiveAnalyzerConfiguration.getDisplayName());
        }else{
            setTitle("ObjectiveAnalyzerDisplay");
        }

        contentPanel.setLayout(new BorderLayout());

        // Content Panel
        splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setBorder(null);
        // Gives the input panel an initial width of 200 pixels.
        splitPane.setDividerLocation(200);

        // Output Panel
        objectiveAnalyzerOutputPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(""));

        // objectiveAnalyzerInputpanel inside the Input Panel
        objectiveAnalyzerInputPanel = new ObjectiveAnalyzerInputPanel(this);

        // objectiveAnalyzerGraphPanel inside the Output Panel
        objectiveAnalyzerGraphPanel = new ObjectiveAnalyzerGraphPanel();

        // objectiveAnalyzerOutputTextPanel inside the Output Panel
        objectiveAnalyzerOutputTextPanel = new ObjectiveAnalyzerOutputTextPanel();

        // The text panel sits below the graph, which takes all remaining space.
        objectiveAnalyzerOutputPanel.add(objectiveAnalyzerOutputTextPanel, BorderLayout.SOUTH);
        objectiveAnalyzerOutputPanel.add(objectiveAnalyzerGraphPanel, BorderLayout.CENTER);

        // Input Panel inside the splitPane
        splitPane.add(objectiveAnalyzerInputPanel, JSplitPane.LEFT);

        // Output Panel inside the splitPane
        splitPane.add(objectiveAnalyzerOutputPanel, JSplitPane.RIGHT);

        contentPanel.add(splitPane);

        // Set status bar
        initStatusBar();

    }

    private void initStatusBar() {
        statusBar = super.getStandardStatusBar();
        statusBar.addField("                    ", STATUSBAR_FIELD);
    }

    /**
     * Order matters: initialize() needs this.environment, and init() needs the loaded
     * configuration for its title. On success the input panel, graph and chart period are set up
     * before the first calculation runs. On failure the dialog still opens, with a red status
     * message.
     */
    public void run(FewsEnvironment environment, String arguments) {
        if (environment == null)
            throw new IllegalArgumentException("Argument 'environment' is null.");
        this.environment = environment;

        String displayInstanceDescriptor = "";
        // Null or empty arguments both yield an empty display instance id.
        if (arguments != null && !arguments.equalsIgnoreCase("")) {
            displayInstanceDescriptor = arguments;
        }

        boolean initialized = initialize(environment, displayInstanceDescriptor);

        try {
            init(initialized);
        } catch (Exception ex) {
            // run() declares no checked exceptions, so failures from init() are wrapped.
            throw new RuntimeException("RuntimeException", ex);
        }

        if (initialized){
            //Initialize the input panel
            objectiveAnalyzerInputPanel.initialize(objectiveAnalyzerConfiguration.getObjectiveAnalyzerSets(), dataStore, systemActivityDescriptor,
                    systemTime, displaySystemTime);
            objectiveAnalyzerInputPanel.loadWaterDays(displaySystemTime);

            //Initialize the output charts
            objectiveAnalyzerGraphPanel.initialize(timeSeriesDisplayOptions);

            //Determine the output period
            chartViewPeriod = determineChartViewPeriod();

            // Start calculations of first output
            objectiveAnalyzerInputPanel.openButtonActionPerformed();
            startUiUpdatig();
        }else{
            statusBar.setForeground(Color.red, STATUSBAR_FIELD);
            statusBar.setText(" Initalization failed. Please refer to the messages in the log-file", STATUSBAR_FIELD);
        }

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Sizes the content to nearly fill the screen, e.g. 1920x1080 gives 1900x930.
        contentPanel.setPreferredSize(new Dimension((int) screenSize.getWidth() - 20, (int) screenSize.getHeight()- 150));
        setLocation(5, 0);
        showDialog();
    }

     /**
      * Returns true only if a config file is found and ObjectiveAnalyzerConfiguration builds it
      * without a DataStoreException or ValidationException. If the time series display options
      * fail, the error is only logged as a warning and null options are passed on.
      */
     private boolean initialize(FewsEnvironment environment, String displayInstancId) {

        // Initailize the Display
        boolean done = false;
        dataStore = environment.getDataStore();
        // The listener is registered before the config loads, and on every call, so changes are
        // tracked even if initialization then fails.
        dataStore.getRuns().getTimeSeriesBlobs().addChangeListener(timeSeriesBlobsChangeListener);
        systemTime = environment.getSelection().getSystemTime();
        displaySystemTime = systemTime;
        systemActivityDescriptor = this.environment.getSystemActivityDescriptor();

        try {
            timeSeriesDisplayOptions = new TimeSeriesDisplayOptions(dataStore);
        } catch (Exception e) {
            timeSeriesDisplayOptions = null;
            log.warn("Cannot unmarshaller config file " + SystemConfigType.TIME_SERIES_DISPLAY_CONFIG, e);
        }

        regionConfig = dataStore.getConfig().getDefaultRegionConfig();
        ConfigFile configFile = getDisplayConfig(displayInstancId);
        if (configFile != null) {
            try {
                objectiveAnalyzerConfiguration = new ObjectiveAnalyzerConfiguration(configFile, regionConfig);
                done = true;
            } catch (DataStoreException e) {
                log.error("DataStore error while unmarshaling config file " + configFile.getUrl(), e);
            }catch (ValidationException e){
                log.error("Validataion arror while unmarshaling config file " + configFile.getUrl(), e);
            }
        }
       return done;
    }

    /**
     * Resolves the display descriptor for this class, then the instance descriptor for the id,
     * then its default config file. A null at any step logs an error and returns null.
     */
    private ConfigFile getDisplayConfig(String displayInstancId) {

        ConfigFile displayConfigFile = null;

        SystemConfig systemConfig = dataStore.getConfig().getSystemConfig();
        DisplayDescriptor displayDescriptor = FewsGuiUtil.getDisplayDescriptor(systemConfig, ObjectiveAnalyzerDisplay.class);
        if (displayDescriptor != null) {
            DisplayInstanceDescriptor displayInstanceDescriptor = FewsGuiUtil.getDisplayInstanceDescriptor(systemConfig, displayDescriptor, displayInstancId);
            if (displayInstanceDescriptor != null)
                displayConfigFile = dataStore.getConfig().getDisplayConfigFiles().getDefaults().get(displayInstanceDescriptor);
        }
        if (displayConfigFile == null)
            log.error("Cannot get display config. file for the display instance Id '" + displayInstancId + "'");

        return displayConfigFile;
    }

    public void clearStatusBar() {
        statusBar.setForeground(Color.black, STATUSBAR_FIELD);
        statusBar.setText("", STATUSBAR_FIELD);
    }

    /**
     * Maps a status code to a colour, then sets the text; e.g. status 7 falls to the default and
     * shows red.
     */
    public void setStatusBarText(int status, String message) {
        Color color;
        switch (status) {
            case STATUS_OK: color = Color.blue;
                break;
            case STATUS_WARNING: color = Color.blue;
                break;
            case STATUS_ERROR: color = Color.red;
                break;
            default:
                color = Color.red;
                break;
        }
        statusBar.setForeground(color, STATUSBAR_FIELD);
        statusBar.setText(message, STATUSBAR_FIELD);
    }

    /**
     * Only the text panel reacts; the graph is left as it is.
     */
    public void adjustWhatIf(ObjectiveAnalyzerSet selectedSet) {
        objectiveAnalyzerOutputTextPanel.adjustWhatIf(displaySystemTime, chartViewPeriod, selectedSet);
    }

    /**
     * Unlike adjustWhatIf, also refreshes the graph with the adjusted set data.
     */
    public void adjustMeanToHitTarget(ObjectiveAnalyzerSet selectedSet) {
        objectiveAnalyzerOutputTextPanel.adjustMeanToHitTarget(displaySystemTime, chartViewPeriod, selectedSet);
        objectiveAnalyzerGraphPanel.updateSetData(historicalMode, displaySystemTime,systemTime, selectedSet);
    }

    /**
     * Enters historical mode for the given day. The pending change is cleared so the timer, which
     * ignores historical mode anyway, holds no stale change on return to live mode.
     */
    public void displayObjectiveAnalyzerSet(ObjectiveAnalyzerSet selectedSet, long dayInMillis){
        historicalMode = true;
        localDatestoreChangedTime = Long.MIN_VALUE;
        displaySystemTime = dayInMillis;
        chartViewPeriod = determineChartViewPeriod();
        displayObjectiveAnalyzerSet(selectedSet, historicalMode);
    }

    /**
     * Returns to live mode using the latest known system time.
     */
    public void displayObjectiveAnalyzerSet(ObjectiveAnalyzerSet selectedSet){
        historicalMode = false;
        displaySystemTime = systemTime;
        chartViewPeriod = determineChartViewPeriod();
        displayObjectiveAnalyzerSet(selectedSet, historicalMode);
    }

    /**
     * The parameter shadows the field; callers pass the field's current value. Every path,
     * including errors, ends by restarting the timer.
     */
    public void displayObjectiveAnalyzerSet(ObjectiveAnalyzerSet selectedSet, boolean historicalMode) {

        // Stop Timer. View will be updated manually.
        // During processing of selected WaterDay this timer must be stopped
        stopUiUpdatig();

        // The handler receives the chart period relative to the displayed time, plus the absolute
        // period for reading.
        RelativePeriod relativePeriod = chartViewPeriod.toRelativePeriod(displaySystemTime);
        ObjectiveAnalyzerSetHandler objectiveAnalyzerSetHandler = new ObjectiveAnalyzerSetHandler(dataStore, systemActivityDescriptor,
                selectedSet, relativePeriod, displaySystemTime);
        try {
            objectiveAnalyzerSetHandler.readInputTimeseries(historicalMode, chartViewPeriod);

            int handlerStatus = objectiveAnalyzerSetHandler.getStatus();
            // An error stops the display and shows only the message; a warning is shown and the
            // data is still displayed.
            if (handlerStatus == STATUS_ERROR) {
                setStatusBarText(handlerStatus, objectiveAnalyzerSetHandler.getMessage());
                startUiUpdatig();
            } else {

               if (handlerStatus == STATUS_WARNING) {
                    setStatusBarText(handlerStatus, objectiveAnalyzerSetHandler.getMessage());
                }

                objectiveAnalyzerGraphPanel.displaySetData(historicalMode, displaySystemTime, systemTime, chartViewPeriod,
                    selectedSet, objectiveAnalyzerConfiguration);

                objectiveAnalyzerOutputTextPanel.displaySetData(displaySystemTime, chartViewPeriod, selectedSet, objectiveAnalyzerConfiguration);

                // Restart UI updating
                startUiUpdatig();
            }
        } catch (DataStoreException e) {
            log.error("Error occured while reading input timeseries", e);
            // Only the text is set here, so the field keeps whatever colour it had before.
            statusBar.setText("Error occured while reading input timeseries. Please refer to the debug messages in the log-file", STATUSBAR_FIELD);
            startUiUpdatig();
        }
    }

    /**
     * Requires a loaded configuration; combines its period begin and length with
     * displaySystemTime.
     */
    private Period determineChartViewPeriod() {

        // Determine View Period
        Period period = ObjectiveAnalyzerUtil.getChartViewPeriod(displaySystemTime, objectiveAnalyzerConfiguration.getPeriodBegin(),
                                                                 objectiveAnalyzerConfiguration.getPeriodLength());
        return period;
    }

    /**
     * Clearing the pending change is sound because the redisplay that follows reads fresh data.
     * Changes during the display still register, since the listener stays attached.
     */
    private void stopUiUpdatig() {
        updateUiTimer.stop();
        localDatestoreChangedTime = Long.MIN_VALUE;
    }

    private void startUiUpdatig() {
        updateUiTimer.start();
    }

    /**
     * Refreshes on one of two triggers. A data-store change counts once it is more than 10000 ms
     * old: with a change at t=0, ticks at 5 s and 10 s do nothing and the tick at 15 s refreshes.
     * A changed system time refreshes on the next tick.
     */
    private void checkUiActual() {
        boolean uiDirty = false;

        //When In historical mode keep calm and dont update!!
        if (historicalMode) {
            return;
        }

        // Check data store modifications older then MAX_UPDATE_FREQUENCY milliseconds
        if (localDatestoreChangedTime != Long.MIN_VALUE && Math.abs(System.currentTimeMillis() - localDatestoreChangedTime) > MAX_UPDATE_FREQUENCY){
            uiDirty = true;
            // The system time is re-read so the refresh reflects the current selection.
            systemTime = environment.getSelection().getSystemTime();
            localDatestoreChangedTime = Long.MIN_VALUE;
        }

        // Check working time
        long systemTimeNow = environment.getSelection().getSystemTime();
        if (systemTime != systemTimeNow) {
            uiDirty = true;
            systemTime = systemTimeNow;
            localDatestoreChangedTime = Long.MIN_VALUE;
        }

        if (uiDirty){
            updateUi();
        }
    }

    /**
     * Does nothing if no set is selected; otherwise clears the status and redisplays the set in
     * live mode.
     */
    private void updateUi(){

        // Update the Output Text and Graph
        ObjectiveAnalyzerSet selectedSet = objectiveAnalyzerInputPanel.getSelectedObjectiveAnalyzerSet();
        if (selectedSet != null){
            clearStatusBar();
            displayObjectiveAnalyzerSet(selectedSet);
        }
    }
}
