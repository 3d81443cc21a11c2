/*
 * Provides a Swing explorer plugin that loads threshold crossing events from the data store, pairs
 * observed and forecast crossings under time-window criteria, and shows the pairs and derived
 * skill score indicators. run() parses the display configuration named by the arguments, builds
 * the split-pane GUI and starts a one-second timer, so the database read in initializeData()
 * happens only after the dialog is shown. Matching results are kept in locationsThresholds for the
 * global criteria and, when the current selection carries its own criteria, in
 * filteredLocationsThresholds, which the refresh handlers use whenever it is non-null. Toolbar
 * actions export, import, save reports, save criteria and filter task runs, all working on the
 * shared event array; import and task run filtering rebuild locationsThresholds from that array
 * and run matching again.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.gui.plugin.FewsDialog;
import nl.ixvodex.fews.gui.plugin.FewsPanel;
import nl.ixvodex.fews.gui.plugin.thresholdskillscore.taskrunfilter.TaskRunFilterDialog;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.WindowUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Acts as the dialog panel, as the explorer plugin entry point through run(), and as the
 * environment the input panel calls back into through displayParametersLocationsData().
 */
public class ThresholdSkillScoreDisplay extends FewsPanel implements FewsExplorerPlugin, ThresholdSkillScoreEnvironment {
    private static final Logger log = Logger.getLogger(ThresholdSkillScoreDisplay.class);
    public static final int OBSERVED = 1;
    public static final int FORECAST = 2;
    public static final int OTHER = 3;
    /**
     * Status codes for setStatusBarText: STATUS_OK and STATUS_WARNING both map to blue text, while
     * STATUS_ERROR and any unknown value map to red.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_WARNING = 1;
    public static final int STATUS_ERROR = 2;

    /**
     * During static initialisation the field is still null when getLanguage() runs, so
     * initLanguage() creates the messages object and the assignment then stores that same object.
     */
    public static Messages language = getLanguage();
    /**
     * Key of the extra status bar field added in initStatusBar; every status message of this
     * display is written to this field.
     */
    private static final String STATUSBAR_FIELD = "1";
    /**
     * A fixed pattern and US locale are used for CSV import and export, so a file written by
     * doExport can be read back by doImport whatever date format the environment uses; reports and
     * criteria files use dateTimeFormat instead.
     */
    private static final SimpleDateFormat importExportDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

    private JPanel contentPanel = new JPanel();
    private JSplitPane splitPane = new JSplitPane();
    private JTabbedPane tabbedPane = new JTabbedPane();
    private ThresholdSkillScoreInputPanel inputPanel;
    private ThresholdSkillScoreTablePanel tablePanel;
    private ThresholdSkillScoreMatchTablePanel matchTablePanel;
    private ThresholdSkillScoreMatchTablePanel matchForecastAvailableTablePanel;
    private ThresholdSkillScoreIndicatorsPanel indicatorsPanel;
    private JButton exportButton;
    private JButton importButton;
    private JButton saveButton;
    private JButton saveCriteriaButton;
    private JButton filterTaskRunsButton;
    private FewsStatusBar statusBar;
    private JToolBar toolBar;

    private DataStore dataStore;
    private RegionConfig regionConfig;
    private ThresholdSkillScoreConfiguration thresholdSkillScoreConfiguration;
    private SimpleDateFormat dateTimeFormat;
    /**
     * Starts as an empty array so length checks and getAnalysePeriod work before any data is
     * loaded; it is replaced by the database read in initializeData or by a successful import.
     */
    private ThresholdSkillScoreEvent[] databaseThresholdEventsWithValidTimeZero = new ThresholdSkillScoreEvent[0];
    /**
     * Derived from the event array each time that array is replaced; getAnalysePeriod takes its
     * first and last entries as the analysis period.
     */
    private SkillScoreTaskRunDescriptor[] databaseSkillScoreTaskRunDescriptors = new SkillScoreTaskRunDescriptor[0];
    /**
     * Matching result for every region location and parameter under the global criteria; the empty
     * instance is replaced in initializeData, doImport and applyFilterTaskRunActionPerformed.
     */
    private LocationsThresholds locationsThresholds = new LocationsThresholds();
    /**
     * Passed to getThresholdEvents during the database read and to every matching call, so all
     * matches use the same forecast module instance lookup.
     */
    private Map<String, ModuleInstanceDescriptor> forecastModuleInstanceMap = new HashMap<String, ModuleInstanceDescriptor>(0);
    /**
     * Result for the current selection matched with its own criteria; null means the global result
     * in locationsThresholds is what is being shown.
     */
    private LocationsThresholds filteredLocationsThresholds = null;

    /**
     * Initial value handed to the input and indicators panels; later updated from the indicators
     * panel on an "applyUpDown" command.
     */
    private boolean showUpEventsOnly = true;
    private boolean matchingCriteriaGlobal = true;
    /**
     * Copy of the indicators panel criteria taken when global criteria are applied; it is the
     * fallback criteria for locations and groups without their own and is what doSaveCriteria
     * writes.
     */
    private SkillScorePeriods globalSkillScorePeriods = null;
    /**
     * Set by computeAndWriteIndicators when a location line cannot be written, so
     * createReportForAllLocations leaves the error on the status bar instead of clearing it.
     */
    private boolean reportWriteFailed = false;

    /**
     * Current selection from the input panel; it stays null until the first
     * displayParametersLocationsData call, and displayDataForSelectedLocPar shows nothing while it
     * is null.
     */
    private LinkedHashMap selectedParametersLocationModule;
    private SelectedThresholdCrossingTypes selectedThresholdTypes;

    /**
     * Fired by initializationTimer to start the database read once the dialog is up.
     */
    private ActionListener initializationTimerActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            initializeData();
        }
    };

    /**
     * Receives commands from the indicators panel and dispatches them by action command in
     * refreshSkillScore.
     */
    private ActionListener refreshSkillScoreActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            refreshSkillScore(e);
        }
    };

    /**
     * Given to the task run filter dialog as its apply listener.
     */
    private ActionListener applyFilterTaskRunActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            applyFilterTaskRunActionPerformed();
        }
    };

    /**
     * Swing timers repeat by default, so initializeData stops this timer first to make the 1000 ms
     * delay fire only once.
     */
    private Timer initializationTimer = new Timer(1000, initializationTimerActionListener);

    /**
     * Created lazily by the first filter or import action and then reused, keeping its settings
     * between openings.
     */
    private TaskRunFilterDialog filterTaskRunsDialog = null;

    /**
     * Constructor with title
     */
    public ThresholdSkillScoreDisplay(String title) {
        // DONOTHING leaves closing to the surrounding dialog handling instead of closing on the
        // close action.
        super(title, FewsDialog.CloseAction.DONOTHING);
    }

    public ThresholdSkillScoreDisplay() {
        this("");
    }

    @Override
    public JComponent getGUI() {
        // The panel is empty until init() has filled it during run().
        return contentPanel;
    }

    @Override
    public JComponent getStatusBar() {
        // Null until init() has created it in initStatusBar.
        return statusBar;
    }

    @Override
    public JButton getDefaultButton() {
        return null;
    }

    @Override
    public ActionListener createHelpTopicListener() {
        return FewsGuiUtil.createHelpTopicListener(
                WindowUtils.getContainingWindow(this), 26, "Skill Scores Display");
    }

    @Override
    public JToolBar getCommandRow() {
        // toolBar is only created by initToolBar during init(), so this must not be called before
        // run().
        toolBar.setFloatable(false);
        return toolBar;
    }

    @Override
    public void dispose() {
        // Stopping the timer prevents a pending initializeData from touching the GUI after the
        // dialog has been disposed.
        initializationTimer.stop();
        super.dispose();
    }

    /**
     * Lazily creates the messages object on first use.
     */
    public static Messages getLanguage() {
        if (language == null)
            initLanguage();

        return language;
    }

    private static void initLanguage() {
        // create language object with root and the calling module's package name
        language = Messages.initLanguage(ThresholdSkillScoreDisplay.class.getPackage().getName(), "messages");
    }


    //=======  private methods  =======
    private void init(boolean configInitalized) throws Exception {

        if (configInitalized) {
            setTitle(this.thresholdSkillScoreConfiguration.getDisplayName());
        }
        else {
            this.setTitle(language.getString("ThresholdSkillScoreDisplay.Title"));
        }

        BorderLayout layout = new BorderLayout();
        contentPanel.setLayout(layout);

        splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setBorder(null);
        // Gives the left input panel an initial width of 200 pixels.
        splitPane.setDividerLocation(200);
        splitPane.setDividerSize(8);

        // left side of split pane
        inputPanel = new ThresholdSkillScoreInputPanel(this, showUpEventsOnly);
        // tabs in centre of right side
        tablePanel = new ThresholdSkillScoreTablePanel(dateTimeFormat);
        if (configInitalized) {
            matchTablePanel = new ThresholdSkillScoreMatchTablePanel(false, dateTimeFormat, thresholdSkillScoreConfiguration);
            matchForecastAvailableTablePanel = new ThresholdSkillScoreMatchTablePanel(true, dateTimeFormat, thresholdSkillScoreConfiguration);
        }
        else {
            matchTablePanel = new ThresholdSkillScoreMatchTablePanel(false, dateTimeFormat);
            matchForecastAvailableTablePanel = new ThresholdSkillScoreMatchTablePanel(true, dateTimeFormat);
        }

        // Tab order is fixed: all matches, matches with a forecast available, then the raw
        // threshold events.
        tabbedPane.add(matchTablePanel, ThresholdSkillScoreDisplay.language.getString("ThresholdSkillScoreDisplayTab1.Name"));
        tabbedPane.add(matchForecastAvailableTablePanel, ThresholdSkillScoreDisplay.language.getString("ThresholdSkillScoreDisplayTab2.Name"));
        tabbedPane.add(tablePanel, ThresholdSkillScoreDisplay.language.getString("ThresholdSkillScoreDisplayTab3.Name"));

        splitPane.add(inputPanel, JSplitPane.LEFT);

        // The indicators panel sits below the tabs and starts with the same up-only and
        // global-criteria flags as this display.
        indicatorsPanel = new ThresholdSkillScoreIndicatorsPanel(WindowUtils.getParentFrame(this), showUpEventsOnly, this.matchingCriteriaGlobal);
        JPanel outputPanel = new JPanel(new BorderLayout());
        outputPanel.setBorder(null);
        outputPanel.add(indicatorsPanel, BorderLayout.SOUTH);
        outputPanel.add(tabbedPane, BorderLayout.CENTER);

        splitPane.add(outputPanel, JSplitPane.RIGHT);

        contentPanel.add(splitPane);

        // The toolbar and status bar are created here, so getCommandRow() and getStatusBar() only
        // return usable components after init().
        initToolBar();
        initStatusBar();
    }

    private void initToolBar() {

        // Every button starts disabled; run enables import and save criteria once the
        // configuration has loaded, and initializeData or doImport enable export, save and filter
        // when the data is non-empty.
        filterTaskRunsButton = new JButton();
        filterTaskRunsButton.setEnabled(false);
        filterTaskRunsButton.setText(ThresholdSkillScoreDisplay.language.getString("ThresholdSkillScoreDisplayButton.Filter"));
        filterTaskRunsButton.setMnemonic(ThresholdSkillScoreDisplay.language.getMnemonic("ThresholdSkillScoreDisplayButton.Filter"));
        filterTaskRunsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doFilterTaskRuns();
            }
        });

        saveCriteriaButton  = new JButton();
        saveCriteriaButton.setEnabled(false);
        saveCriteriaButton.setText(ThresholdSkillScoreDisplay.language.getString("ThresholdSkillScoreDisplayButton.SaveCriteria"));
        saveCriteriaButton.setMnemonic(ThresholdSkillScoreDisplay.language.getMnemonic("ThresholdSkillScoreDisplayButton.SaveCriteria"));
        saveCriteriaButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doSaveCriteria();
            }
        });

        saveButton = new JButton();
        saveButton.setEnabled(false);
        saveButton.setText(ThresholdSkillScoreDisplay.language.getString("ThresholdSkillScoreDisplayButton.Save"));
        saveButton.setMnemonic(ThresholdSkillScoreDisplay.language.getMnemonic("ThresholdSkillScoreDisplayButton.Save"));
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doSave();
            }
        });


        exportButton = new JButton();
        exportButton.setEnabled(false);
        exportButton.setText(ThresholdSkillScoreDisplay.language.getString("ThresholdSkillScoreDisplayButton.Export"));
        exportButton.setMnemonic(ThresholdSkillScoreDisplay.language.getMnemonic("ThresholdSkillScoreDisplayButton.Export"));
        exportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doExport();
            }
        });

        importButton = new JButton();
        importButton.setEnabled(false);
        importButton.setText(ThresholdSkillScoreDisplay.language.getString("ThresholdSkillScoreDisplayButton.Import"));
        importButton.setMnemonic(ThresholdSkillScoreDisplay.language.getMnemonic("ThresholdSkillScoreDisplayButton.Import"));
        importButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doImport();
            }
        });


        // The list order sets the order of the buttons in the standard command row.
        List buttons = new ArrayList();
        buttons.add(filterTaskRunsButton);
        buttons.add(saveCriteriaButton);
        buttons.add(saveButton);
        buttons.add(exportButton);
        buttons.add(importButton);

        toolBar = super.getStandardCommandRow(buttons);
        toolBar.setFloatable(false);

    }


    private void initStatusBar() {
        statusBar = super.getStandardStatusBar();
        // A field of twenty spaces reserves room for status messages before any text is set.
        statusBar.addField("                    ", STATUSBAR_FIELD);
    }


    //=======  implements FewsExplorerPlugin  =======
    @Override
    public void run(FewsEnvironment environment, String arguments) {
        // A null environment is rejected at once because the date format, data store and
        // configuration all come from it.
        if (environment == null) {
            throw new IllegalArgumentException("Argument 'environment' is null.");
        }

        // set the datetime format passed from environment
        this.dateTimeFormat = (SimpleDateFormat)environment.getDateFormat();
        ThresholdSkillScoreUtil.setDateFormat(this.dateTimeFormat);

        // Null or empty arguments both lead to an empty display instance id being passed to
        // getDisplayConfiguration.
        String displayInstanceDescriptor = "";
        if (arguments != null) {
            if (!arguments.equalsIgnoreCase(""))
                displayInstanceDescriptor = arguments;
        }

        // False when the configuration file is missing or cannot be unmarshalled; the GUI is still
        // built so the failure can be reported in it.
        boolean initialized = initialize(environment, displayInstanceDescriptor);

        // initialize the gui
        try {
            init(initialized);
        }
        catch (Exception ex) {
            // Checked exceptions from init() are rethrown unchecked because run() cannot declare
            // them.
            throw new RuntimeException("RuntimeException", ex);
        }

        if (initialized) {

            setStatusBarText(STATUS_OK, "Loading data  .....");

            // The input panel receives the configured groups and the region's threshold groups;
            // the indicators panel then gets its criteria and the listener that drives
            // refreshSkillScore.
            inputPanel.initialize(this.thresholdSkillScoreConfiguration, this.thresholdSkillScoreConfiguration.getGroups(), this.regionConfig.getThresholdGroups());
            indicatorsPanel.initialize(thresholdSkillScoreConfiguration);
            indicatorsPanel.setPanelActionListener(this.refreshSkillScoreActionListener);
            tablePanel.initialize();

            indicatorsPanel.setChangeCriteriaButtonEnabled(true);
            importButton.setEnabled(true);
            saveCriteriaButton.setEnabled(true);

            // read data from the database
            // after display of GUI
            initializationTimer.start();
        }
        else {
            // On failure the timer is not started, so export, save and filter stay disabled and
            // only the red message is shown.
            statusBar.setForeground(Color.red, STATUSBAR_FIELD);
            statusBar.setText(" Initalization failed. Please refer to the messages in the log-file", STATUSBAR_FIELD);
        }

        // PreferredSize a bit smaller than ScreenSize
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        contentPanel.setPreferredSize(
                new Dimension(((int)screenSize.getWidth() - 20), ((int)screenSize.getHeight() - 150))
        );
        setLocation(5, 0);
        showDialog();
    }

    /**
     * Returns true only when the configuration was parsed; a DataStoreException or
     * ValidationException is logged and leaves thresholdSkillScoreConfiguration null.
     */
    private boolean initialize(FewsEnvironment environment, String displayInstancId) {
        boolean done = false;
        this.dataStore = environment.getDataStore();
        this.regionConfig = this.dataStore.getConfig().getDefaultRegionConfig();

        ConfigFile configFile = getDisplayConfig(displayInstancId);
        if (configFile != null) {
            try {
                this.thresholdSkillScoreConfiguration = new ThresholdSkillScoreConfiguration(configFile, this.regionConfig);
                done = true;
            }
            catch (DataStoreException e) {
                log.error("DataStore error while unmarshalling config file " + configFile.getUrl(), e);
            }
            catch (ValidationException e) {
                log.error("DataStore error while unmarshalling config file " + configFile.getUrl(), e);
            }
        }

        return done;
    }

    private ConfigFile getDisplayConfig(String displayInstancId) {
        // A null result is logged here and makes initialize() return false.
        ConfigFile displayConfigFile = ThresholdSkillScoreUtil.getDisplayConfiguration(this.dataStore, displayInstancId);
        if (displayConfigFile == null) {
            log.error("Cannot get display config. file for the display instance Id '" + displayInstancId + "'");
        }
        return displayConfigFile;
    }

    public void clearStatusBar() {
        // Resets the colour to black and empties only the display's own field.
        statusBar.setForeground(Color.black, STATUSBAR_FIELD);
        statusBar.setText("", STATUSBAR_FIELD);
    }

    public void setStatusBarText(int status, final String message) {
        Color color;
        switch (status) {
            case STATUS_OK:
                color = Color.blue;
                break;
            case STATUS_WARNING:
                color = Color.blue;
                break;
            case STATUS_ERROR:
                color = Color.red;
                break;
            default:
                color = Color.red;
        }
        statusBar.setForeground(color, STATUSBAR_FIELD);
        statusBar.setText(message, STATUSBAR_FIELD);
    }

    /**
     * Runs once from the timer: it reads the threshold events, derives the task run descriptors,
     * builds the region-wide matching structure and then matches with the indicators panel
     * criteria. On a DataStoreException the global criteria are still copied but no matching is
     * done and no data buttons are enabled; the cursor is restored and the input panel is enabled
     * in both cases.
     */
    private void initializeData() {

        initializationTimer.stop();

        setStatusBarText(STATUS_OK, "Reading data from the database .....");

        Cursor cursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        boolean done = false;
        try {

            // read Threshold events
            databaseThresholdEventsWithValidTimeZero = ThresholdSkillScoreUtil.getThresholdEvents(
                    this.dataStore,
                    this.regionConfig.getThresholdGroups(),
                    this.thresholdSkillScoreConfiguration.getLocations(),
                    this.thresholdSkillScoreConfiguration.getParameters(),
                    inputPanel.getThresholdTypes(),
                    this.thresholdSkillScoreConfiguration.getForecastModulesInstances(),
                    forecastModuleInstanceMap);

            // collect the workflow info
            databaseSkillScoreTaskRunDescriptors = ThresholdSkillScoreUtil.getSkillScoreTaskRunDescriptors(
                    databaseThresholdEventsWithValidTimeZero,
                    this.dataStore.getRuns().getSystemActivityDescriptors(),
                    this.dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors(),
                    this.dataStore.getRuns().getModuleInstanceRunDescriptors(),
                    dateTimeFormat);

            // Covers all region locations and parameters, so this result can serve any later
            // selection under the global criteria.
            locationsThresholds = new LocationsThresholds(
                    this.regionConfig.getLocations(),
                    this.regionConfig.getParameters(),
                    this.thresholdSkillScoreConfiguration.getParameterPairs(),
                    databaseThresholdEventsWithValidTimeZero);

            done = true;
        }
        catch (DataStoreException e) {
            log.error("DataStore error while reading thresholds from the database", e);
            // Keeps globalSkillScorePeriods non-null after a failed read so later handlers that
            // copy it do not meet null.
            globalSkillScorePeriods = indicatorsPanel.getSkillScorePeriods().createCopy();
            setStatusBarText(STATUS_ERROR, "Error while reading thresholds from the database. See logging file for more info.");
        }

        if (done) {
            // Export and save are only enabled when at least one event was read, and filtering
            // only when task runs exist.
            if (databaseThresholdEventsWithValidTimeZero.length > 0) {
                exportButton.setEnabled(true);
                saveButton.setEnabled(true);
            }
            if (databaseSkillScoreTaskRunDescriptors.length > 0) {
                filterTaskRunsButton.setEnabled(true);
            }
            // A copy is stored so later edits in the indicators panel do not change the global
            // criteria until they are applied.
            globalSkillScorePeriods = indicatorsPanel.getSkillScorePeriods().createCopy();
            matchThresholds(locationsThresholds, globalSkillScorePeriods);
            // The configuration can ask for a warning message, which replaces the cleared status
            // text after matching.
            if (thresholdSkillScoreConfiguration.isWarningMessage()) {
                setStatusBarText(STATUS_WARNING, ThresholdSkillScoreDisplay.language.getString("ThresholdSkillScoreMessage.Warning"));
            }
        }

        setCursor(cursor);

        inputPanel.enablePanel();
    }

    /**
     * Passes the five time windows of the criteria and the forecast module instance map to
     * LocationsThresholds.match; the status text set before matching is cleared afterwards, which
     * also removes any earlier message.
     */
    private void matchThresholds(LocationsThresholds locThresholds, SkillScorePeriods skillScorePeriods) {
        setStatusBarText(STATUS_OK, "Matching thresholds ....");
        locThresholds.match(
                skillScorePeriods.getMinTimeZeroDifference(),
                skillScorePeriods.getMaxTimeZeroDifference(),
                skillScorePeriods.getDispatchTimeDifference(),
                skillScorePeriods.getEarlyDifference(),
                skillScorePeriods.getLateDifference(),
                this.forecastModuleInstanceMap
        );
        clearStatusBar();
    }

    @Override
    public void displayParametersLocationsData(LinkedHashMap selectedParLocMod, SelectedThresholdCrossingTypes selectedThresholdTypes) {

        this.selectedParametersLocationModule = selectedParLocMod;
        this.selectedThresholdTypes = selectedThresholdTypes;

        if (!inputPanel.getIsCriteriaEqual()) {
            // The indicators panel gets a copy so editing it cannot change globalSkillScorePeriods
            // in place.
            indicatorsPanel.setSkillScorePeriods(globalSkillScorePeriods.createCopy());
            filteredLocationsThresholds = null;
            setStatusBarText(STATUS_WARNING, language.getString("ThresholdSkillScoreDisplay.DifferentCriteria"));
            displayDataForSelectedLocPar(locationsThresholds);
            return;
        }

        if (inputPanel.getSelectedSkillScorePeriods() == null) {
            indicatorsPanel.setSkillScorePeriods(globalSkillScorePeriods.createCopy());
            filteredLocationsThresholds = null;
            displayDataForSelectedLocPar(locationsThresholds);
        }
        else {
            // Copying keeps the stored criteria of the selected items separate from the panel's
            // editable instance.
            SkillScorePeriods criteria = inputPanel.getSelectedSkillScorePeriods().createCopy();
            indicatorsPanel.setSkillScorePeriods(criteria);
            filteredLocationsThresholds = matchFilteredThresholds(criteria);
            displayDataForSelectedLocPar(filteredLocationsThresholds);
        }
    }

    private void displayDataForSelectedLocPar(final LocationsThresholds locsThresholds) {
        // Nothing is shown until the input panel has provided both a selection and threshold
        // types.
        if ((selectedParametersLocationModule == null) || (selectedThresholdTypes == null))
            return;

        // The raw events for the selection go to the third tab.
        ThresholdSkillScoreEvent[] thresholdEvents = locsThresholds.collectLocationsThresholds(selectedParametersLocationModule, selectedThresholdTypes);
        tablePanel.displayData(thresholdEvents);

        // This collection step must come before the two getters below, which return what it
        // collected for the current selection and types.
        locsThresholds.collectMatchingAndForecastAvailableThresholds(selectedParametersLocationModule, selectedThresholdTypes);

        ThresholdPair[] thresholdPair = locsThresholds.getMatchingThresholds();
        matchTablePanel.setData(thresholdPair);

        ThresholdPair[] forecastAvailableThresholdPair = locsThresholds.getMatchingForecastAvailableThresholds();
        matchForecastAvailableTablePanel.setData(forecastAvailableThresholdPair);

        // Indicators are computed from both pair arrays, so they always match the two match tables
        // just filled.
        SkillScoreIndicators indicators = new SkillScoreIndicators(thresholdPair, forecastAvailableThresholdPair);
        indicatorsPanel.setIndicators(indicators);
    }

    private void refreshSkillScore(ActionEvent event) {
        // Commands are compared without regard to case; any other command is ignored.
        String actionCommand = event.getActionCommand();

        if (actionCommand.equalsIgnoreCase("applyCriteria")) {
            // Global criteria clear the criteria stored on input panel items and match all
            // locations again, so every selection falls back to the new global criteria.
            if (indicatorsPanel.isMatchingCriteriaGlobal()) {
                inputPanel.clearCriteria();
                matchingCriteriaGlobal = true;
                filteredLocationsThresholds = null;
                globalSkillScorePeriods = indicatorsPanel.getSkillScorePeriods().createCopy();
                matchThresholds(locationsThresholds, globalSkillScorePeriods);
                displayDataForSelectedLocPar(locationsThresholds);
            }
            else {
                // Non-global criteria are stored on the selected items and only the selection is
                // matched; the region-wide result keeps the previous global criteria.
                SkillScorePeriods periods = indicatorsPanel.getSkillScorePeriods().createCopy();
                inputPanel.setCriteriaForSelectedItems(periods);
                matchingCriteriaGlobal = false;
                filteredLocationsThresholds = matchFilteredThresholds(periods);
                displayDataForSelectedLocPar(filteredLocationsThresholds);
            }
        }
        else if (actionCommand.equalsIgnoreCase("applyUpDown")) {
            // Changing the up-only flag only rebuilds the selected threshold types and redisplays
            // the current result without matching again.
            showUpEventsOnly = indicatorsPanel.getShowUpEventsOnly();
            this.selectedThresholdTypes = inputPanel.getSelectedThresholdTypes(this.showUpEventsOnly);
            if (filteredLocationsThresholds != null) {
                displayDataForSelectedLocPar(filteredLocationsThresholds);
            }
            else {
                displayDataForSelectedLocPar(locationsThresholds);
            }
        }
        else if (actionCommand.equalsIgnoreCase("applyAllForecasts")) {
            // Only the first match table is refreshed from the existing result; the other tabs and
            // the indicators are left as they are.
            ThresholdPair[] thresholdPair;
            if (filteredLocationsThresholds != null)
                thresholdPair = filteredLocationsThresholds.getMatchingThresholds();
            else
                thresholdPair = locationsThresholds.getMatchingThresholds();
            matchTablePanel.setData(thresholdPair);
        }
    }

    /**
     * Rebuilds the region-wide result from the stored events and matches it with the global
     * criteria; if the selection has uniform criteria of its own it is matched again with them,
     * otherwise the global result is displayed.
     */
    private void applyFilterTaskRunActionPerformed() {

        locationsThresholds = new LocationsThresholds(
                this.regionConfig.getLocations(),
                this.regionConfig.getParameters(),
                this.thresholdSkillScoreConfiguration.getParameterPairs(),
                databaseThresholdEventsWithValidTimeZero);

        matchThresholds(locationsThresholds, globalSkillScorePeriods);

        if (inputPanel.getIsCriteriaEqual() && inputPanel.getSelectedSkillScorePeriods() != null) {
            filteredLocationsThresholds = matchFilteredThresholds(inputPanel.getSelectedSkillScorePeriods());
            displayDataForSelectedLocPar(filteredLocationsThresholds);
        }
        else {
            displayDataForSelectedLocPar(locationsThresholds);
        }
    }

    /**
     * Exports the whole stored event array, not only the current selection, using the fixed
     * import/export date format; an existing file is only replaced after the user confirms.
     */
    private void doExport() {
        File file = ThresholdSkillScoreUtil.chooseFile(this, true,
                language.getString("ThresholdSkillScoreChooseFile.Export"),
                "csv", "CSV files");
        if (file == null)
            return;

        if (file.exists()) {
            int result = JOptionPane.showConfirmDialog(this, language.getString("ThresholdSkillScoreDisplay.AskOverwrite"),
                    language.getString("ThresholdSkillScoreChooseFile.Export"), JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION)
                return;
        }

        setStatusBarText(STATUS_OK, "Exporting data to the file " + file.getAbsolutePath());

        ThresholdsFileWriter thresholdsWriter;
        try {
            thresholdsWriter = new ThresholdsFileWriter(file, importExportDateFormat, this.databaseThresholdEventsWithValidTimeZero);
            // The inner finally closes the writer whether or not writing succeeds; either failure
            // is then reported on the status bar by the outer catches.
            try {
                thresholdsWriter.write();
            } finally {
                thresholdsWriter.close();
            }
            clearStatusBar();
        }
        catch (FileNotFoundException e) {
            setStatusBarText(STATUS_ERROR, "Cannot open or write " + file.getAbsolutePath());
        }
        catch (IOException e) {
            setStatusBarText(STATUS_ERROR, "Error while writing or closing " + file.getAbsolutePath());
        }
    }

    /**
     * The report type is read once the selector dialog returns from setVisible; "no" cancels, all
     * locations gives a comma-separated CSV file and any other type a tab-separated text report of
     * the current selection.
     */
    private void doSave() {
        ReportSelectorDialog dialog = new ReportSelectorDialog(WindowUtils.getParentFrame(this), true);
        dialog.setVisible(true);

        ReportSelectorDialog.ReportType reportType = dialog.getReportType();
        if (reportType == ReportSelectorDialog.ReportType.no)
            return;

        String fileType;
        String fileTypeDesc;
        if (reportType == ReportSelectorDialog.ReportType.allLocations) {
            fileType = "csv";
            fileTypeDesc = "CSV files";
        }
        else {
            fileType = "txt";
            fileTypeDesc = "Text files";
        }

        File file = ThresholdSkillScoreUtil.chooseFile(this, true,
                language.getString("ThresholdSkillScoreChooseFile.Save"),
                fileType, fileTypeDesc);
        if (file == null) {
            return;
        }

        if (file.exists()) {
            int result = JOptionPane.showConfirmDialog(this, language.getString("ThresholdSkillScoreDisplay.AskOverwrite"),
                    language.getString("ThresholdSkillScoreChooseFile.Save"), JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.YES_OPTION)
                return;
        }

        setStatusBarText(STATUS_OK, "Saving data to the file " + file.getAbsolutePath());

        if (reportType == ReportSelectorDialog.ReportType.allLocations) {
            createReportForAllLocations(file);
        }
        else {
            createReportForCurrentSelection(file);
        }
    }

    /**
     * Writes the configured groups and the global criteria as space-separated text using the
     * environment date format, after confirming overwrite of an existing file.
     */
    private void doSaveCriteria() {
        File file = ThresholdSkillScoreUtil.chooseFile(this, true,
                language.getString("ThresholdSkillScoreChooseFile.SaveCriteria"),
                "txt", "txt files");
        if (file == null)
            return;

        if (file.exists()) {
            int choice = JOptionPane.showConfirmDialog(this,
                    language.getString("ThresholdSkillScoreDisplay.AskOverwrite"),
                    language.getString("ThresholdSkillScoreChooseFile.SaveCriteria"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (choice != JOptionPane.YES_OPTION)
                return;
        }

        ThresholdsFileWriter thresholdsWriter;
        try {
            thresholdsWriter = new ThresholdsFileWriter(file, this.dateTimeFormat);
            thresholdsWriter.setColumnSeparatorChar(' ');
            thresholdsWriter.write(this.thresholdSkillScoreConfiguration.getGroups(), this.globalSkillScorePeriods);
        }
        catch (FileNotFoundException e) {
            setStatusBarText(STATUS_ERROR, "Cannot open or write " + file.getAbsolutePath());
            return;
        }
        catch (IOException e) {
            setStatusBarText(STATUS_ERROR, "Error while writing or closing " + file.getAbsolutePath());
            return;
        }
        // Closing is done only after a successful write; a close failure gets its own status
        // message.
        try {
            thresholdsWriter.close();
            clearStatusBar();
        }
        catch (IOException e) {
            setStatusBarText(STATUS_ERROR, "Error while closing " + file.getAbsolutePath());
        }
    }

    /**
     * The dialog is created on first use; storeCurrentSettings() is called each time before it is
     * brought to the front.
     */
    private void doFilterTaskRuns() {
        if (filterTaskRunsDialog == null) {
            createFilterTaskRunsDialogAndSetTaskRuns();
        }

        filterTaskRunsDialog.storeCurrentSettings();
        filterTaskRunsDialog.toFront();
    }

    private void createFilterTaskRunsDialogAndSetTaskRuns() {
        // The apply listener makes the dialog trigger applyFilterTaskRunActionPerformed.
        filterTaskRunsDialog = new TaskRunFilterDialog(WindowUtils.getParentFrame(this), true);
        filterTaskRunsDialog.setTaskRuns(this.databaseSkillScoreTaskRunDescriptors);
        filterTaskRunsDialog.setApplyListener(this.applyFilterTaskRunActionListener);
    }

    /**
     * A successful import replaces the stored events, recomputes the task runs, updates or creates
     * the filter dialog, rebuilds the region-wide result, resets all criteria to the configured
     * defaults and matches and displays again; when importFromFile returns null the current data
     * is kept.
     */
    private void doImport() {
        File file = ThresholdSkillScoreUtil.chooseFile(this, false,
                language.getString("ThresholdSkillScoreChooseFile.Import"),
                "csv", "CSV files");
        if (file == null)
            return;

        setStatusBarText(STATUS_OK, "Importing data from the file " + file.getAbsolutePath());


        ThresholdSkillScoreEvent[] events = importFromFile(file);
        if (events != null) {

            // set one-dimensional array with new Threshold Events
            this.databaseThresholdEventsWithValidTimeZero = events;

            // recompute TaskRunDescriptor list
            this.databaseSkillScoreTaskRunDescriptors = ThresholdSkillScoreUtil.getSkillScoreTaskRunDescriptors(
                    databaseThresholdEventsWithValidTimeZero,
                    this.dataStore.getRuns().getSystemActivityDescriptors(),
                    this.dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors(),
                    this.dataStore.getRuns().getModuleInstanceRunDescriptors(),
                    dateTimeFormat);

            // reinitialize dialog for filtering
            if (filterTaskRunsDialog == null) {
                // Creating the dialog here already hands it the recomputed task runs, so
                // setTaskRuns is only needed for an existing dialog.
                createFilterTaskRunsDialogAndSetTaskRuns();
            }
            else {
                filterTaskRunsDialog.setTaskRuns(this.databaseSkillScoreTaskRunDescriptors);
            }

            // recompute LocationsThresholds
            // with imported thresholds
            locationsThresholds = new LocationsThresholds(
                    this.regionConfig.getLocations(),
                    this.regionConfig.getParameters(),
                    this.thresholdSkillScoreConfiguration.getParameterPairs(),
                    databaseThresholdEventsWithValidTimeZero);

            // reset to default criteria
            inputPanel.restoreDefaultCriteria();
            // Default criteria are restored on both panels before the global criteria are copied,
            // so the new match uses configured defaults rather than earlier edits.
            indicatorsPanel.restoreDefaultGlobalCriteria(this.thresholdSkillScoreConfiguration);

            globalSkillScorePeriods = indicatorsPanel.getSkillScorePeriods().createCopy();
            matchingCriteriaGlobal = true;
            filteredLocationsThresholds = null;

            // new match
            SkillScorePeriods periods = globalSkillScorePeriods.createCopy();
            matchThresholds(locationsThresholds, periods);

            // refresh tables and indicators view
            displayDataForSelectedLocPar(locationsThresholds);

            setStatusBarText(STATUS_OK, "Previous thresholds have been replaced with thresholds read from the file " + file.getAbsolutePath());


            // Export, save and filter are enabled here when the imported data is non-empty.
            if (databaseThresholdEventsWithValidTimeZero.length > 0) {
                exportButton.setEnabled(true);
                saveButton.setEnabled(true);
            }

            if (databaseSkillScoreTaskRunDescriptors.length > 0) {
                filterTaskRunsButton.setEnabled(true);
            }
        }

    }

    /**
     * import Thresholds from comma separated file
     * @param file source file
     */
    private ThresholdSkillScoreEvent[] importFromFile(File file) {

        ThresholdSkillScoreEvent[] events = null;

        if (!file.exists()) {
            JOptionPane.showMessageDialog(this, language.getString("ThresholdSkillScoreDisplay.ImportFileNotFound"),
                    language.getString("ThresholdSkillScoreChooseFile.Import"), JOptionPane.WARNING_MESSAGE);
            return null;
        }

        ThresholdsFileReader thresholdsReader;
        try {
            thresholdsReader = new ThresholdsFileReader(
                    file,
                    importExportDateFormat,
                    this.regionConfig.getThresholdGroups(),
                    this.regionConfig.getLocations(),
                    this.regionConfig.getParameters());
            try {
                events = thresholdsReader.read();

                // A null result is reported with the reader's last error message.
                if (events == null) {
                    setStatusBarText(STATUS_ERROR, "Thresholds cannot be read from " + file.getAbsolutePath() + ".  Last error: " + thresholdsReader.getLastErrorMessage());
                }
                else {
                    if (thresholdsReader.isWarning()) {
                        String msg = "Warning while reading thresholds from " + file.getAbsolutePath() + "\n"
                                + thresholdsReader.getLastWarningMessage();
                        JOptionPane.showMessageDialog(this, msg, language.getString("ThresholdSkillScoreChooseFile.Import"), JOptionPane.WARNING_MESSAGE);
                    }
                }
            } finally {
                // The reader is closed in finally, so it is released even when read() throws.
                thresholdsReader.close();
            }
        }
        catch (FileNotFoundException e) {
            setStatusBarText(STATUS_ERROR, "Cannot open " + file.getAbsolutePath());
        }
        catch (IOException e) {
            setStatusBarText(STATUS_ERROR, "Error while reading or closing " + file.getAbsolutePath());
        }
        return events;
    }

    /**
     * returns thresholds matched with the given criteria
     * for the current location/parameter selection
     * @param skillScorePeriods - filtering criteria
     * @return filtered thresholds
     */
    private LocationsThresholds matchFilteredThresholds(SkillScorePeriods skillScorePeriods) {
        Locations locations =  ThresholdSkillScoreUtil.getLocations(selectedParametersLocationModule);
        Parameters parameters =  ThresholdSkillScoreUtil.getParameters(selectedParametersLocationModule);

        LocationsThresholds filteredLocThresholds = new LocationsThresholds(
                locations,
                parameters,
                this.thresholdSkillScoreConfiguration.getParameterPairs(),
                databaseThresholdEventsWithValidTimeZero);

        matchThresholds(filteredLocThresholds, skillScorePeriods);
        return filteredLocThresholds;
    }

    /**
     * Writes a tab-separated report of what is currently displayed: the analysis period, the
     * selected groups and locations, the up-only flag, the threshold type names, the indicators
     * panel criteria and indicators, and the first match table.
     */
    private void createReportForCurrentSelection(File file) {
        ThresholdsFileWriter thresholdsWriter;
        try {
            thresholdsWriter = new ThresholdsFileWriter(file, dateTimeFormat);
            try {
                thresholdsWriter.setColumnSeparatorChar('\t');
                LinkedHashMap groupAndLocationNames = inputPanel.getSelectedGroupAndLocationNames();
                thresholdsWriter.write(
                        getAnalysePeriod(),
                        groupAndLocationNames,
                        this.selectedParametersLocationModule,
                        this.showUpEventsOnly,
                        inputPanel.getSelectedThresholdTypeNames(false),
                        indicatorsPanel.getSkillScorePeriods(),
                        indicatorsPanel.getIndicators(),
                        matchTablePanel.getTable()
                );
            } finally {
                thresholdsWriter.close();
            }
            clearStatusBar();
        }
        catch (FileNotFoundException e) {
            setStatusBarText(STATUS_ERROR, "Cannot open or write " + file.getAbsolutePath());
        }
        catch (IOException e) {
            setStatusBarText(STATUS_ERROR, "Error while writing or closing " + file.getAbsolutePath());
        }
    }

    /**
     * Writes a comma-separated header, then one set of indicators for every location the input
     * panel lists, each matched with its own, its group's or the global criteria. The writer stays
     * open across all location callbacks and is closed at the end.
     */
    private void createReportForAllLocations(File file) {
        ThresholdsFileWriter thresholdsWriter;
        try {
            thresholdsWriter = new ThresholdsFileWriter(file, dateTimeFormat);
            try {
                thresholdsWriter.setColumnSeparatorChar(',');
                thresholdsWriter.write(getAnalysePeriod(), this.showUpEventsOnly, inputPanel.getSelectedThresholdTypeNames(false));
            } catch (IOException e) {
                thresholdsWriter.close();
                throw e;
            }
        }
        catch (FileNotFoundException e) {
            setStatusBarText(STATUS_ERROR, "Cannot open or write " + file.getAbsolutePath());
            return;
        }
        catch (IOException e) {
            setStatusBarText(STATUS_ERROR, "Error while writing or closing " + file.getAbsolutePath());
            return;
        }

        // A separate working structure is matched per location so the displayed region-wide result
        // is not overwritten by the report.
        final LocationsThresholds workingLocThresholds = new LocationsThresholds(
                this.regionConfig.getLocations(),
                this.regionConfig.getParameters(),
                this.thresholdSkillScoreConfiguration.getParameterPairs(),
                databaseThresholdEventsWithValidTimeZero);

        ThresholdSkillScoreInputPanel.LocationCallBack callback = new ThresholdSkillScoreInputPanel.LocationCallBack() {
            // Relies on listLocations reporting each group before its locations, because the
            // location callback reads this field.
            private ThresholdSkillScoreGroup group = null;
            @Override
            public void found(ThresholdSkillScoreGroup tssGroup) {
                group = tssGroup;
            }
            @Override
            public void found(ThresholdSkillScoreLocation tssLocation) {
                // Criteria fall back from location to group to global; for example a location
                // without criteria in a group that has some uses the group's criteria.
                SkillScorePeriods locCriteria = tssLocation.getCriteria();
                if (locCriteria == null) {
                    if (group.getCriteria() != null) {
                        locCriteria = group.getCriteria();
                    }
                    else {
                        locCriteria = globalSkillScorePeriods;
                    }
                }
                LinkedHashMap<ParameterLocationModule, ParameterLocationModule> selectedParLocMod = group.getSelectedParameterLocationModule(tssLocation.getLocation());
                computeAndWriteIndicators(
                        tssLocation,
                        locCriteria,
                        selectedParLocMod,
                        inputPanel.getSelectedThresholdTypes(indicatorsPanel.getShowUpEventsOnly()),
                        workingLocThresholds,
                        thresholdsWriter
                );
            }
        };
        // Cleared before listing locations so only failures from this report are counted.
        reportWriteFailed = false;
        inputPanel.listLocations(callback);
        try {
            thresholdsWriter.close();
            if (!reportWriteFailed)
                clearStatusBar();
        } catch (IOException e) {
            setStatusBarText(STATUS_ERROR, "Error while closing " + file.getAbsolutePath());
        }
    }

    private void computeAndWriteIndicators(
            ThresholdSkillScoreLocation tssLocation,
            SkillScorePeriods skillScorePeriods,
            LinkedHashMap<ParameterLocationModule, ParameterLocationModule> selectedParLocMod,
            SelectedThresholdCrossingTypes selectedThrTypes,
            LocationsThresholds workingLocThresholds,
            ThresholdsFileWriter thresholdsWriter
    ) {
        workingLocThresholds.matchForLocation(
                tssLocation.getLocation(),
                skillScorePeriods,
                forecastModuleInstanceMap
        );
        workingLocThresholds.collectMatchingAndForecastAvailableThresholds(
                selectedParLocMod,
                selectedThrTypes
        );
        ThresholdPair[] thresholdPair = workingLocThresholds.getMatchingThresholds();

        ThresholdPair[] forecastAvailableThresholdPair = workingLocThresholds.getMatchingForecastAvailableThresholds();

        SkillScoreIndicators indicators = new SkillScoreIndicators(thresholdPair, forecastAvailableThresholdPair);

        try {
            thresholdsWriter.write(tssLocation.getLocation(), selectedParLocMod, skillScorePeriods, indicators);
        } catch (IOException e) {
            reportWriteFailed = true;
            setStatusBarText(STATUS_ERROR, "Error while writing " + thresholdsWriter.getFile().getAbsolutePath());
        }
    }

    private Period getAnalysePeriod() {
        // Null when no task runs are known, for example after a failed read; otherwise the first
        // and last descriptors supply start and end, so time zeros t1, t2 and t3 give a period
        // from t1 to t3.
        if (databaseSkillScoreTaskRunDescriptors.length < 1)
            return null;
        long start = databaseSkillScoreTaskRunDescriptors[0].getTaskRunTimeZero();
        long end = databaseSkillScoreTaskRunDescriptors[databaseSkillScoreTaskRunDescriptors.length-1].getTaskRunTimeZero();
        return new Period(start, end);
    }

}
