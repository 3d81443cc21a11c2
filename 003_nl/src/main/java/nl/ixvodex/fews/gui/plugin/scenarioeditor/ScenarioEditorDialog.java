/*
 * Runs the what-if scenario editor as an explorer plugin: it loads the stored scenario data sets,
 * opens the editor window on them, and handles creating, copying, deleting, saving, discarding and
 * making scenarios persistent. run must be called first, because it sets the environment, data
 * store, descriptors, data sets, model and window that every later call uses. User actions come
 * back from the window into this class, which shows confirmation dialogs, writes through
 * ScenarioUtils and then tells the window to refresh its lists, selection or save button. Typical
 * profiles can also be edited in modal dialogs and shifted back one time step.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.LocationIconsComplexType;
import nl.ixvodex.fews.castor.ScenarioWorkflowComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioEditorComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioFiltersComplexType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.ExplorerFilters;
import nl.ixvodex.fews.gui.explorer.ExplorerLocations;
import nl.ixvodex.fews.gui.explorer.ExplorerParameters;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.LabelGenerator;
import nl.ixvodex.fews.gui.plugin.scenario.WhatIfScenarioDialog;
import nl.ixvodex.fews.gui.plugin.scenario.WhatIfScenarioFilters;
import nl.ixvodex.fews.gui.plugin.scenario.WhatIfScenarioTimeSeriesProfileViewPanel;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ScenarioInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TemplateInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.WorkflowSpecificScenarioTemplateInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ChartOptions;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ScenarioUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSets;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioTypicalProfileDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScenarioEditorDialog extends JDisposableFrame implements FewsExplorerPlugin, ConfigFileConsumer {
    private static final long serialVersionUID = 1L;
    private static final Logger log = LogManager.getLogger();

    // Defines the background color for the title label
    public final static Color TITLECOLOR = PredefinedColor.SCENARIO_EDITOR_TITLE_BACKGROUND.getColor();

    // Defines the font for the title label
    public final static Font TITLEFONT = SwingUtils.getScaledFont(new Font(null, Font.BOLD, 13));

    public static final Messages MESSAGES = Messages.initLanguage(ScenarioEditorDialog.class.getPackage().getName(),
            "messages");
    /**
     * Stays null unless setConfigFile is called before run; run looks up the display config file
     * only when this is still null.
     */
    private ConfigFile configFile = null;
    /**
     * Holds the environment passed to run and is null before it; most methods below dereference it
     * and so need run to have been called.
     */
    private FewsEnvironment frame; // see run() method
    private DataStore dataStore;
    private Config config;

    private WhatIfScenarioDataSets whatIfScenarioDataSets;
    private WhatIfScenarioDescriptors descriptors;
    private WhatIfScenarioEditorComplexType displayComplexType;
    /**
     * Starts as NONE and is replaced in run by initExplorerLocations with every location in the
     * region config.
     */
    private ExplorerLocations locations = ExplorerLocations.NONE;
    /**
     * Stays NONE for the whole life of the dialog, because it is final and never rebuilt.
     */
    private final ExplorerParameters parameters=ExplorerParameters.NONE;
    private final ExplorerFilters filters = ExplorerFilters.NONE;
    /**
     * Session id last seen by getNewScenarioId; the empty start value makes the first call rescan
     * the data sets for ids already used.
     */
    private String sessionId = "";
    /**
     * Static, so one counter is shared by every instance of this dialog; it holds the next
     * sequence number to hand out.
     */
    private static int nextSeqNo = 0;
    private boolean alive = true;
    private LocationSets locationSets;
    public TimeSeriesChartBean chartBean=null;

    private FastDateFormat dateFormat=null;

    /**
     * Resolved once in run from the view period of the display options at the display time, and
     * then used as both the view period and the unzoomed period of the chart.
     */
    private volatile Period chartViewPeriod = null;
    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;

    private LocationIconsComplexType locationIconsComlexType;

    private ScenarioEditorWindow scenarioEditorWindow;
    private ScenarioEditorModel scenarioEditorModel;
    /**
     * Both stay at Long.MIN_VALUE until run copies the system time into them; after that
     * displayTime changes only through setDisplayTime.
     */
    private long systemTime = Long.MIN_VALUE;
    private long displayTime = Long.MIN_VALUE;
    /**
     * Set in run from the what-if scenario filters config, and passed to the single-profile view
     * panel to choose how dates are shown.
     */
    boolean relativeT0DateFormat = false;

    /**
     * Handles the OK action of the copy dialog that copyScenario opens, and keeps the info of the
     * new copy so copyScenario can return it.
     */
    private final class CreateScenarioActionListener implements ActionListener {
        private CreateScenarioDialog dialog;
        private final ScenarioInfo info;
        /**
         * Stays null until a copy is made, so a cancelled dialog leaves copyScenario returning
         * null.
         */
        private ScenarioInfo scenarioInfo = null;

        private CreateScenarioActionListener(final CreateScenarioDialog dialog, final ScenarioInfo info) {
            super();
            this.dialog = dialog;
            this.info = info;
        }

        public void actionPerformed(final ActionEvent e) {
            final String scenarioName = dialog.getScenarioName();
            // TextUtils.trimToNull turns a name made only of spaces into null, so such a name is
            // rejected as well; the dialog stays open for another try.
            if (TextUtils.trimToNull(scenarioName) == null) {
                final String string = MESSAGES.getString("ScenarioEditorDialog.error.emptyName");
                JOptionPane.showMessageDialog(scenarioEditorWindow, string);
                return;
            }
            final String scenarioDescription = dialog.getScenarioDescription();

            // Copies the data set of the source scenario under the new name and description;
            // marking the copy as changed makes it count as unsaved for the save button and for
            // quit.
            final WhatIfScenarioDataSet dataSet = ScenarioUtils.copyScenario(ScenarioEditorDialog.this, scenarioName,
                    scenarioName, scenarioDescription, info.getWhatIfScenarioDataSet());
            dataSet.setChanged();
            // Selects the copy under the source's template, and keeps the returned info so
            // copyScenario can hand it back.
            scenarioInfo = scenarioEditorWindow.setSelectedScenario(info.getTemplateInfo(), dataSet);
            dialog.dispose();
        }
    }

    /**
     * Entry point of plugin with arguments.
     *
     * @param frame           for the MDI application
     * @param configFileName  name of config file
     */
    public void run(final FewsEnvironment frame, final String configFileName) {
        // Each argument is checked before the environment is stored, so a bad call throws
        // IllegalArgumentException and leaves the dialog's fields as they were.
        if (log.isDebugEnabled()) {
            log.debug("Initialising plugin: " + MESSAGES.getString("ScenarioEditorDialog.Title"));
        }

        // Check arguments
        if (frame == null) {
            throw new IllegalArgumentException("Argument 'environment' is null.");
        }

        if (frame.getDataStore() == null) {
            throw new IllegalArgumentException("datastore is null");
        }
        if (frame.getSelection() == null) {
            throw new IllegalArgumentException("selection is null");
        }
        if (frame.getSession() == null) {
            throw new IllegalArgumentException("systemactivitydescriptor is null");
        }

        this.frame = frame;
        final java.awt.Frame explorerFrame = frame.getExplorerFrame();
        final Cursor cursor = explorerFrame.getCursor();
        // The explorer frame shows a wait cursor while the config and data sets load; the finally
        // block puts back the cursor it had before, even on an early return or an exception.
        try {
            explorerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            systemTime = frame.getSystemTime();
            displayTime = systemTime;
            dataStore = frame.getDataStore();
            dateFormat = frame.getDateFormat();
            final Config config = dataStore.getConfig();
            this.config = config;
            locationSets = frame.getRegionConfig().getLocationSets();
            // Reads the default location icons config, which is kept for the map copies that
            // createNewMapCopy builds.
            locationIconsComlexType = config.getSystemConfigFiles()
                    .getDefaults()
                    .get(SystemConfigType.LOCATION_ICONS)
                    .unmarshal(LocationIconsComplexType.class);

            if (configFile == null) {
                configFile = FewsGuiUtil.getObsoleteDisplayConfigFile(frame, configFileName, getClass());
            }
            displayComplexType = configFile.unmarshal(WhatIfScenarioEditorComplexType.class);
            // A missing WhatIfScenarioFilters config file is not an error; only
            // FileNotFoundException is caught here, and it leaves relative T0 dates turned off.
            try {
                final WhatIfScenarioFilters filters =
                        WhatIfScenarioFilters.createFromCastor(FewsGuiUtil.getObsoleteDisplayConfigFile(frame,
                                "WhatIfScenarioFilters", WhatIfScenarioDialog.class)
                                .unmarshal(WhatIfScenarioFiltersComplexType.class), frame.getRegionConfig(),
                                TimeZoneUtils.GMT, configFile);
                this.relativeT0DateFormat = filters.isRelativeT0DateFormat();
            }
            catch (FileNotFoundException e1) {
                this.relativeT0DateFormat = false;
            }

            displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, frame.getRegionConfig());
            // Without display options the method returns before any model or window is built, so
            // no editor opens.
            if( displayOptions == TimeSeriesDisplayOptions.NONE ) return;

            chartViewPeriod = displayOptions.getViewPeriod().getPeriod(getDisplayTime());

            initExplorerLocations();

            descriptors = dataStore.getRuns().getWhatIfScenarioDescriptors();
            final Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(getDisplayTime());
            // Set time to begin of a year (00:00 1 January)
            cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
            final long t0Time = cal.getTimeInMillis();
            whatIfScenarioDataSets = WhatIfScenarioDataSets.createFromCastorNGMS(descriptors, config, t0Time);
            scenarioEditorModel = new ScenarioEditorModel(dataStore,
                    displayComplexType,
                    whatIfScenarioDataSets,
                    locations);

            scenarioEditorWindow = new ScenarioEditorWindow(this, explorerFrame, scenarioEditorModel);
            // When the window has no visible scenario, only a message is shown and the window is
            // never made visible.
            if (scenarioEditorWindow.getVisibleScenarioCount() == 0) {
                JOptionPane.showMessageDialog(this, MESSAGES.getString("ScenarioEditorDialog.error.NoScenariosFound"));
                return;
            }
            scenarioEditorWindow.setVisible(true);
            log.info("Scenario Editor started successfully");
        }
        catch (Exception e) {
            // Any checked or unchecked failure during setup reaches the caller as a
            // RuntimeException that wraps the cause.
            throw new RuntimeException(e);
        }
        finally {
            explorerFrame.setCursor(cursor);
        }

        if (log.isDebugEnabled()) {
            log.debug("Plugin initialised");
        }
    }

    /**
     * Builds the explorer locations from all locations of the region config, labelled with the
     * default label generator.
     */
    private void initExplorerLocations() {
        final RegionConfig regionConfig = frame.getRegionConfig();
        locations = new ExplorerLocations(regionConfig.getLocations(), LabelGenerator.DEFAULT);
    }

    /**
     * Explicitly dispose the frame
     *
     */
    public void dispose() {
        if (scenarioEditorWindow != null) {
            scenarioEditorWindow.dispose();
        }
        alive = false;
    }

    public boolean isAlive() {
        return alive;
    }

    /**
     * Builds the shared chart for the chart view period that run resolved, so it must be called
     * after run; it starts with an empty set of time series, and the "timeZero" and "systemTime"
     * markers both take the environment's current system time.
     */
    public void initializeGraph(){
        chartBean=new TimeSeriesChartBean(chartViewPeriod, dateFormat, getLocalDatumName(), getGlobalDatumName(),
                new ChartOptions(null));
        final long systemTime = frame.getSystemTime();
        chartBean.putTimeMarker("timeZero", systemTime);
        chartBean.putTimeMarker("systemTime", systemTime);
        chartBean.putTimeMarker("displayTime", getDisplayTime());
        chartBean.setUnzoomedPeriod(chartViewPeriod);
        chartBean.setDatumLocal(true);
        chartBean.setMaxLowerThresholdsIncluded(1);
        chartBean.setMaxUpperThresholdsIncluded(1);
        chartBean.setLegendLocation(LegendTitlePlus.LegendLocation.VERTICAL);
        chartBean.setTitle("");
        chartBean.setIncludeUnreliableValuesInAutoRange(false); 
        chartBean.setCursorTime(getDisplayTime());
        TimeSeriesArrays arrays = new TimeSeriesArrays(TimeSeriesHeader.class, 0);
        chartBean.init(arrays);
    }

    public String getGlobalDatumName()
    {
        // use datum name defined in configuration of GUI,
        // default to the "Ordnance Datum" message
        String globalDatumName=frame.getGlobalDatum();
        // An empty datum name from the environment falls back to the localised
        // "Global.OrdnanceDatum" text.
        if (globalDatumName.isEmpty()) globalDatumName=MESSAGES.getString("Global.OrdnanceDatum");
        return globalDatumName;
    }

    public String getLocalDatumName()
    {
        String localDatumName=frame.getLocalDatum();
        // A null or empty local datum falls back to the localised "Global.LocalDatum" text.
        if (localDatumName!=null && !localDatumName.isEmpty()) return localDatumName;
        return MESSAGES.getString("Global.LocalDatum");
    }

    /**
     * Each call builds a new map with the same environment, display config, config file and
     * location icons.
     */
    public ScenarioEditorMap createNewMapCopy() {
        return new ScenarioEditorMap(frame, displayComplexType,configFile,locationIconsComlexType);
    }

    public FewsExplorerEnvironment getEnvironment() {
        // The environment is cast, so this throws ClassCastException when run was given an
        // environment that is not a FewsExplorerEnvironment.
        return (FewsExplorerEnvironment) frame;
    }

    public Config getConfig() {
        return config;
    }

    public RegionConfig getRegionConfig() {
        return frame.getRegionConfig();
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public WhatIfScenarioDataSets getWhatIfScenarioDataSets() {
        return whatIfScenarioDataSets;
    }

    private void setWhatIfScenarioDataSets(final WhatIfScenarioDataSets whatIfScenarioDataSets) {
        this.whatIfScenarioDataSets = whatIfScenarioDataSets;
    }

    public WhatIfScenarioDescriptors getDescriptors() {
        return descriptors;
    }

    public ExplorerLocations getLocations() {
        return locations;
    }

    public ExplorerParameters getParameters() {
        return parameters;
    }

    public ExplorerFilters getFilters() {
        return filters;
    }

    public LocationSets getLocationSets() {
        return locationSets;
    }

    /**
     * Builds a header for the first location of the set that is valid at the environment's system
     * time. Returns null for a null set or when no location is found. The set's relative view
     * period is used when it has one (anything but RelativePeriod.NEVER), otherwise its forecast
     * period, resolved against the display time. Any failure while building the view or header is
     * rethrown as a RuntimeException.
     */
    public FewsTimeSeriesHeader getFewsTimeSeriesHeader(TimeSeriesSet subSet) {
        if (subSet==null) return null;
        Locations locations = subSet.getLocations(frame.getSystemTime());
        if (locations.size()==0) return null;
        Location location = locations.get(0);
        // Narrowing the set to the single location makes the header describe just that location.
        TimeSeriesSet timeSeriesSet = subSet.createSubSet(location);

        RelativePeriod relativePeriodToUse=null;
        RelativePeriod relativeViewPeriod = timeSeriesSet.getRelativeViewPeriod();
        boolean viewPeriodAvailable = relativeViewPeriod!=RelativePeriod.NEVER;
        if (viewPeriodAvailable) relativePeriodToUse=relativeViewPeriod;
        else relativePeriodToUse=timeSeriesSet.getRelativeForecastPeriod();
        try {
            TimeSeriesView view = frame.createTimeSeriesView(displayTime);
            view.setThresholdsVisible(true);
            Period viewPeriod = relativePeriodToUse.getPeriod(displayTime);
            view.setOverrulingViewPeriod(viewPeriod);
            return view.createTimeSeriesHeader(timeSeriesSet, location);
        } catch (Exception ex) {throw new RuntimeException(ex);}
    }

    /**
     * gets a new scenario id based on the current session of the user and a zero padded sequence number
     * @return  a new scenario id
     */
    public String getNewScenarioId() {
        // When the session id differs from the one last seen, the counter is raised past the
        // highest number already used with this session's "sessionId_" prefix; ids whose suffix is
        // not a whole number are skipped. Example: session "s1" with an existing id "s1_0000003"
        // and a counter of 0 gives a counter of 3, then 4 after the increment, so the result is
        // "s1_0000004" and the counter is left at 5 for the next call.
        WhatIfScenarioDataSets dataSets = getWhatIfScenarioDataSets();
        String  id=frame.getSession().getId();
        // new session started or first session -> reset sequence
        if (!id.equals(sessionId)) {
            sessionId=id;

            // look for existing scenario from this session
            for (WhatIfScenarioDataSet dataSet : dataSets) {
                if (dataSet.getUserDefinedId().startsWith(sessionId + "_")) {
                    String n=dataSet.getUserDefinedId().substring((sessionId + "_").length());
                    try {
                        int i   =  Integer.parseInt(n);
                        // The counter only ever grows here, so a number already handed out in this
                        // run is not reused even if no scenario has it yet.
                        if (i>nextSeqNo) nextSeqNo=i;
                    } catch (NumberFormatException e) { }
                }
            }

            nextSeqNo++;
        }

        String seqNo=Integer.toString(nextSeqNo);
        // Left-pads the number with zeros to the length of this prefix, which is seven characters:
        // "4" becomes "0000004". A number that already has seven or more digits is used unchanged.
        String prefix="0000000";
        int l1=seqNo.length();
        if (l1<prefix.length()) {
            char[] chars=new char[prefix.length()];
            for (int i=0;i<prefix.length()-l1;i++) chars[i]='0';
            seqNo.getChars(0,l1,chars,prefix.length()-l1);
            seqNo=new String(chars);
        }
        id+="_"+seqNo;
        nextSeqNo++;

        return id;
    }

    /**
     * Create new scenario and add to menu
     * @param info the TemplateInfo for the scenario
     */
    public void createScenario(final TemplateInfo info) {

        // The dialog gets the window field as its parent, while the listener below uses the window
        // through getView; both point to the same window once run has finished.
        final CreateScenarioDialog createScenarioDialog = new CreateScenarioDialog(scenarioEditorWindow);
        final ScenarioEditorWindow scenarioEditorWindow = getView();
        createScenarioDialog.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String scenarioName = createScenarioDialog.getScenarioName();
                // Only null or empty names are rejected here; the name is not trimmed first,
                // unlike the check in CreateScenarioActionListener.
                if (scenarioName == null || scenarioName.isEmpty()) {
                    String string = MESSAGES.getString("ScenarioEditorDialog.error.emptyName");
                    JOptionPane.showMessageDialog(scenarioEditorWindow, string);
                } else {
                    String scenarioDescription = createScenarioDialog.getScenarioDescription();
                    String workflowId = null;
                    // Only workflow-specific templates pass a workflow id; any other template
                    // creates a scenario with a null workflow id.
                    if (info instanceof WorkflowSpecificScenarioTemplateInfo) {
                        workflowId = ((WorkflowSpecificScenarioTemplateInfo) info).getScenarioWorkflow().getWorkflowId();
                    }

                    WhatIfScenarioDataSet scenario = ScenarioUtils.createScenario(ScenarioEditorDialog.this, scenarioName, scenarioDescription, workflowId);
                    // The new scenario is marked as changed before the status update, so the save
                    // button is enabled for it.
                    scenario.setChanged();
                    scenarioEditorWindow.setSelectedScenario(info, scenario);
                    handleWhatIfScenarioDataSetsStatusChange();
                    createScenarioDialog.dispose();
                }
            }
        });
        createScenarioDialog.setVisible(true);
    }

    /**
     * Copy selected scenario to menu
     */
    public ScenarioInfo copyScenario(final ScenarioInfo info) {
        // Returns the info of the copy, or null when no copy was made. The copy is created and
        // selected only when the user confirms in the dialog.
        final CreateScenarioDialog dialog = new CreateScenarioDialog(scenarioEditorWindow);
        final CreateScenarioActionListener listener = new CreateScenarioActionListener(dialog, info);
        dialog.addActionListener(listener);
        dialog.setVisible(true);
        // The field is read as soon as setVisible returns, so it holds the copy only if the
        // listener has already run by then.
        return listener.scenarioInfo;
    }

    /**
     * Delete the currently selected scenario
     */
    public void deleteScenario(final ScenarioInfo info) {
        // Asks for confirmation with Delete as the first option; only answer 0 deletes, while
        // Cancel or closing the dialog (which returns -1) only logs.
        String name = info.getWhatIfScenarioDataSet().getName();
        String userDefinedId = info.getWhatIfScenarioDataSet().getUserDefinedId();
        if (log.isDebugEnabled()) {
            log.debug("Deletion request for scenario " + name + " (id: " + userDefinedId
                    + "), confirmation required...");
        }
        final Object[] options = new Object[2];
        options[0] = MESSAGES.getString("ScenarioEditorDialog.Delete");
        options[1] = MESSAGES.getString("ScenarioEditorDialog.Cancel");

        final String msg = "ScenarioEditorDialog.DeleteScenario.message";
        final String title = "ScenarioEditorDialog.DeleteScenario.title";

        final int confirm =
                JOptionPane.showOptionDialog(getView(), MESSAGES.getString(msg) + " (" + name + ")", MESSAGES
                        .getString(title), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
                        options[0]);

        if (confirm == 0) {
            if (log.isDebugEnabled()) {
                log.debug("Confirmation given for scenario " + name + " (id: " + userDefinedId
                        + ") deletion request.");
            }
            try {
                // A false result covers persistent scenarios, a failed save and failures caught
                // inside the helper; in all of these the list is not refreshed and an error is
                // shown instead.
                if (!deleteWhatIfScenarioDataSet(info.getWhatIfScenarioDataSet())) {
                    JOptionPane.showMessageDialog(getView(), MESSAGES
                            .getString("ScenarioEditorDialog.error.save.general"), MESSAGES
                            .getString("Global.WhatifScenarioDialog"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The scenario list is refreshed only after the data set is gone from memory, so
                // the deleted scenario drops out of the menu.
                scenarioEditorWindow.updateScenarioList();
                if (log.isDebugEnabled()) {
                    log.debug("Scenario (" + userDefinedId + ") marked for update expiry, menu updated");
                }

                JOptionPane.showMessageDialog(getView(), MESSAGES.getString("ScenarioEditorDialog.ScenarioDeleted.message") + " (" + name + ")", MESSAGES
                        .getString("ScenarioEditorDialog.ScenarioDeleted.title"), JOptionPane.INFORMATION_MESSAGE);
            } catch (DataStoreException de) {
                JOptionPane.showMessageDialog(getView(), MESSAGES
                        .getString("ScenarioEditorDialog.error.save.general"), MESSAGES
                        .getString("Global.WhatifScenarioDialog"), JOptionPane.ERROR_MESSAGE);
            }
        }
        else {
            if (log.isDebugEnabled()) {
                log.debug("Deletion request for scenario " + userDefinedId + " cancelled.");
            }
        }
    }

    /**
     * Deletes {@code inWhatIfScenarioDataSet} from the what-if scenario data sets.
     * 
     * @param inWhatIfScenarioDataSet the to be deleted inWhatIfScenarioDataSet
     * @return true is deletion was successful
     * @throws DataStoreException 
     */
    private boolean deleteWhatIfScenarioDataSet(final WhatIfScenarioDataSet inWhatIfScenarioDataSet) throws DataStoreException {
        // Refuses persistent scenarios. A scenario that is already stored is first hidden and
        // saved, and its descriptor is removed only after that save succeeds; a scenario that was
        // never stored is only taken out of the in-memory sets. Any exception inside the try is
        // logged at debug level and reported as false.
        boolean success;
        String name = inWhatIfScenarioDataSet.getName();
        String userDefinedId = inWhatIfScenarioDataSet.getUserDefinedId();
        if (inWhatIfScenarioDataSet.isPersistent()) {
            success = false;
            if (log.isDebugEnabled()) {
                log.debug("Deletion request for scenario " + name + " (id: " + userDefinedId
                        + ") failed. Scenario is marked as persistent");
            }
        } else {
            try {
                if (descriptors.containsUserDefinedIdIgnoreCase(userDefinedId)) {
                    inWhatIfScenarioDataSet.setVisible(false);
                    inWhatIfScenarioDataSet.setChanged();
                    // If the save fails, the scenario is made visible again so the in-memory state
                    // still matches what is stored, and the descriptor and data set are kept.
                    if (!ScenarioUtils.saveScenario(this, inWhatIfScenarioDataSet, descriptors)) {
                        inWhatIfScenarioDataSet.setVisible(true);
                        return false;
                    }
                    descriptors.removeByUserDefinedIdIgnoreCase(userDefinedId);
                }
                whatIfScenarioDataSets.remove(userDefinedId);
                success = true;
            }
            catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug("Deletion request for scenario " + userDefinedId + " failed.", e);
                }
                success = false;
            }
        }
        return success;
    }

    public void triggerLocationsChanged() {
        scenarioEditorWindow.updateLocationList();
    }

    public ScenarioEditorWindow getView() {
        return scenarioEditorWindow;
    }

    public ScenarioEditorModel getScenarioEditorModel() {
        return scenarioEditorModel;
    }

    public ScenarioInfo getSelectedScenarioInfo() {
        return scenarioEditorWindow.getSelectedScenarioInfo();
    }

    /**
     * Refreshes the window's view of the scenario states first, then enables the save button only
     * while the data sets report new or changed data.
     */
    public void handleWhatIfScenarioDataSetsStatusChange() {
        scenarioEditorWindow.handleWhatIfScenarioDataSetsStatusChange();
        WhatIfScenarioDataSets whatIfScenarioDataSets2 = this.whatIfScenarioDataSets;
        boolean hasNewWhatIfScenarioDataSets = whatIfScenarioDataSets2.hasNewWhatIfScenarioDataSets();
        scenarioEditorWindow.enableSaveButton(hasNewWhatIfScenarioDataSets);
    }

    /**
     * Close the application.
     */
    public void quit() {
        // Unsaved data triggers a Save / Discard / Cancel question; with nothing new the window is
        // closed at once. Cancel, or closing the question dialog (which returns -1), keeps the
        // editor open.
        if (whatIfScenarioDataSets.hasNewWhatIfScenarioDataSets()) {
            final Object[] options = new Object[3];
            options[0] = MESSAGES.getString("ScenarioEditorDialog.Save");
            options[1] = MESSAGES.getString("ScenarioEditorDialog.Discard");
            options[2] = MESSAGES.getString("ScenarioEditorDialog.Cancel");

            final int retVal = JOptionPane.showOptionDialog(scenarioEditorWindow, MESSAGES
                    .getString("ScenarioEditorDialog.ScenarioChanged.message"), MESSAGES
                    .getString("ScenarioEditorDialog.ScenarioChanged.title"), JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            // Save
            if (retVal == 0) {
                // When saving fails, the user can still leave with OK, which throws the unsaved
                // changes away; any other answer returns and keeps the editor open.
                if (!saveAll()) {
                    if (0 != JOptionPane.showConfirmDialog(scenarioEditorWindow,
                                    MESSAGES.getString("ScenarioEditorDialog.ScenarioSaveFail.onQuit"), MESSAGES
                                            .getString("ScenarioEditorDialog.Title"), JOptionPane.OK_CANCEL_OPTION)) {
                        return;
                    }
                    discardAllChanges();
                }
            }
            // Discard
            else if (retVal == 1) {
                discardAllChanges();
            }
            // Cancel
            else {
                return;
            }
        }
        dispose();
        if (log.isDebugEnabled()) {
            log.debug("Exiting plugin: " + MESSAGES.getString("ScenarioEditorDialog.Title"));
        }
    }

    /**
     * Tries to save every data set, and the non-short-circuit & means a failure does not stop the
     * rest from being saved. Each failure shows its own warning, and the result is true only if
     * every save succeeded.
     */
    public boolean saveAll() {

        boolean persistRet = true;
        boolean persistSingle;
        WhatIfScenarioDescriptors descriptors2 = this.descriptors;
        Iterator iterator = whatIfScenarioDataSets.iterator();
        WhatIfScenarioDataSet dataSet;
        while (iterator.hasNext()) {
            dataSet = (WhatIfScenarioDataSet) iterator.next();
            persistSingle = ScenarioUtils.saveScenario(this, dataSet, descriptors2);
            persistRet = persistRet & persistSingle;
            if (!persistSingle) {
                // A data set without a stored descriptor was never saved, so it gets the "new
                // scenario" warning instead of the general save failure message.
                if (descriptors2.getByUserDefinedIdIgnoreCase(dataSet.getUserDefinedId()) == null)
                {
                    JOptionPane.showMessageDialog(getView(),
                        TextUtils.format(MESSAGES.getString("ScenarioEditorDialog.ScenarioSaveFail.new"),
                        new Object[]{dataSet.getName()}), MESSAGES.getString("ScenarioEditorDialog.Title"),
                        JOptionPane.WARNING_MESSAGE);
                }
                else
                {
                    JOptionPane.showMessageDialog(getView(),
                        TextUtils.format(MESSAGES.getString("ScenarioEditorDialog.ScenarioSaveFail.message"),
                        new Object[]{dataSet.getName()}), MESSAGES.getString("ScenarioEditorDialog.Title"),
                        JOptionPane.WARNING_MESSAGE);
                }
            }
        }

        return persistRet;
    }

    /**
     * Rebuilds the data sets from the stored descriptors at the display time and puts the stored
     * copy of this one scenario back in place of the edited one. Returns null, after logging a
     * warning, when the scenario has no stored descriptor.
     */
    public ScenarioInfo discardScenarioChange(final ScenarioInfo info) {
        final String userDefinedId = info.getWhatIfScenarioDataSet().getUserDefinedId();
        final WhatIfScenarioDataSets sets = WhatIfScenarioDataSets.createFromCastorNGMS(descriptors, getConfig(), getDisplayTime());
        final WhatIfScenarioDataSet aNewWasDataSet = sets.getWhatIfScenarioDataSet(userDefinedId);
        if (aNewWasDataSet == null) {
            log.warn("Cannot get scenarioDescriptor with Id: " + userDefinedId);
            return null;
        }
        getWhatIfScenarioDataSets().setWhatIfScenarioDataSet(aNewWasDataSet);
        // The window is pointed at the reloaded data set, so it no longer shows the discarded
        // edits.
        final ScenarioInfo scenarioInfo = scenarioEditorWindow.setSelectedScenario(info.getTemplateInfo(), aNewWasDataSet);
        log.info("Discarded changes for scenario with Id: " + userDefinedId);
        return scenarioInfo;
    }

    /**
     * Discard all changes in Explorer
     */
    private void discardAllChanges() {

        if (log.isDebugEnabled()) {
            log.debug("Scenario modifications discarded (as requested).");
        }
        // Replaces the whole in-memory collection with one rebuilt from the stored descriptors, so
        // every unsaved new or changed scenario is dropped.
        setWhatIfScenarioDataSets(WhatIfScenarioDataSets.createFromCastorNGMS(descriptors, getConfig(), getDisplayTime()));

    }

    /**
     * @see java.awt.Window#toFront()
     */
    public void toFront() {
        if (scenarioEditorWindow != null) {
            scenarioEditorWindow.toFront();
        }
    }

    /**
     * Returns null when the window has no selection.
     */
    public WhatIfScenarioDataSet getSelectedWhatIfScenarioDataSet() {
        ScenarioInfo infoBean = getSelectedScenarioInfo();
        return  infoBean==null ? null : infoBean.getWhatIfScenarioDataSet();
    }

    /**
     * Returns null when nothing is selected or when the selected scenario's template is not
     * workflow specific.
     */
    public ScenarioWorkflowComplexType getSelectedScenarioWorkflow() {
        ScenarioInfo infoBean = getSelectedScenarioInfo();
        if (infoBean != null && infoBean.getTemplateInfo() instanceof WorkflowSpecificScenarioTemplateInfo) {
            return ((WorkflowSpecificScenarioTemplateInfo) infoBean.getTemplateInfo()).getScenarioWorkflow();
        }
        else {
            return  null;
        }
    }

    /**
     * Saves the scenario currently selected in the window, not the argument; the argument's name
     * is only used in the failure warning. When the save fails, the warning depends on whether the
     * id already has a stored descriptor.
     */
    public boolean saveScenario(WhatIfScenarioDataSet notusedDataSet) {
        WhatIfScenarioDataSet dataSet = getSelectedWhatIfScenarioDataSet();

        boolean retVal = ScenarioUtils.saveScenario(this, dataSet, descriptors);
        String id = dataSet.getUserDefinedId();
        if (retVal) {
            if (log.isDebugEnabled()) {
                log.debug("Scenario (" + id + ") successfully saved.");
            }
        }
        else {
            WhatIfScenarioDataSets sets = getWhatIfScenarioDataSets();
            WhatIfScenarioDataSet foundDataSet = sets.getWhatIfScenarioDataSet(id);

            if (descriptors.getByUserDefinedIdIgnoreCase(foundDataSet.getUserDefinedId()) == null)
            {
                JOptionPane.showMessageDialog(getView(),
                    TextUtils.format(MESSAGES.getString("ScenarioEditorDialog.ScenarioSaveFail.new"),
                    new Object[]{notusedDataSet.getName()}), MESSAGES.getString("ScenarioEditorDialog.Title"),
                    JOptionPane.WARNING_MESSAGE);
            }
            else
            {
                JOptionPane.showMessageDialog(getView(),
                    TextUtils.format(MESSAGES.getString("ScenarioEditorDialog.ScenarioSaveFail.message"),
                    new Object[]{notusedDataSet.getName()}), MESSAGES.getString("ScenarioEditorDialog.Title"),
                    JOptionPane.WARNING_MESSAGE);
            }
            if (log.isDebugEnabled()) {
                log.debug("Scenario (" + id + ") save failed.");
            }
        }
        return retVal;
    }

    public long getDisplayTime() {
        return displayTime;
    }

    /**
     * Set the DisplayTime in Millis
     * 
     * @param displayTime the displayTime to set
     */
    public void setDisplayTime(final long displayTime) {
        // Only the stored value changes; the chart view period and the markers set earlier keep
        // the old time, while later profile dialogs, shifts and discards use the new one.
        this.displayTime = displayTime;
    }

    /**
     * After the user picks Continue (option 0), the scenario is marked persistent and changed,
     * which deleteWhatIfScenarioDataSet then refuses to delete, and the window is updated and
     * reselects it. Any other answer changes nothing and returns false.
     */
    public boolean makePersistent(final ScenarioInfo info) {
        final int retVal;
        final WhatIfScenarioDataSet dataSet = info.getWhatIfScenarioDataSet();

        final Object[] options = new Object[2];
        options[0] = MESSAGES.getString("ScenarioEditorDialog.Continue");
        options[1] = MESSAGES.getString("ScenarioEditorDialog.Cancel");

        final String msg = "ScenarioEditorDialog.PersistScenario.message";
        final String title = "ScenarioEditorDialog.PersistScenario.title";

        retVal =
                JOptionPane.showOptionDialog(getView(), MESSAGES.getString(msg), MESSAGES.getString(title),
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        if (retVal == 0) {
            dataSet.setPersistent(true);
            dataSet.setChanged();
            handleWhatIfScenarioDataSetsStatusChange();
            scenarioEditorWindow.setSelectedScenario(info.getTemplateInfo(), dataSet);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Copies the scenario through the copy dialog, saves the copy (the selected scenario after the
     * copy), and then throws away the unsaved changes of the source. Because discardScenarioChange
     * selects the reloaded source, the copy is selected again at the end. Returns null and does
     * nothing more when no copy was made.
     */
    public ScenarioInfo saveAs(final ScenarioInfo info) {
        final ScenarioInfo infoTo = copyScenario(info);
        if (infoTo != null) {
            saveScenario(infoTo.getWhatIfScenarioDataSet());
            discardScenarioChange(info);
            scenarioEditorWindow.setSelectedScenarioInfo(infoTo);
        }
        return infoTo;
    }

    public WhatIfScenarioEditorComplexType getDisplayComplexType() {
        return displayComplexType;
    }

    /**
     * Opens a modal 600 by 650 dialog for editing one profile. The environment's system time is
     * set to the display time first, so the panel works at that time. If the panel cannot take the
     * profile data, a message is shown and the dialog is disposed before it is ever shown.
     */
    public void displayUserProfile(final WhatIfScenarioTypicalProfileDataSet profileDataSet, final String fileName) {

        final JDialog dialog =
                new JDialog(getView(), MESSAGES.getString("ScenarioEditorDialog.timeSeriesProfile.title"), true);
        dialog.setSize(new Dimension(600, 650));
        WindowUtils.centerToScreen(dialog);
        final Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        final FewsExplorerEnvironment environment = getEnvironment();
        environment.setSystemTime(getDisplayTime());
        final WhatIfScenarioTimeSeriesProfileViewPanel profileViewPanel =
                new WhatIfScenarioTimeSeriesProfileViewPanel(environment, relativeT0DateFormat, fileName);
        profileViewPanel.setEditable(true);
        boolean succeeded = profileViewPanel.setProfileData(profileDataSet);
        if(!succeeded){
            handleInvalidProfile(dialog);
            return;
        }

        profileViewPanel.getTableBean().getContextMenu().setConfig(frame.getDataStore().getConfig());
        final JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        buttonPanel.addCloseButton(new WindowAdapter() {
            public void windowClosing(final WindowEvent ev) {
                // Only a changed panel asks the user: Yes stores the edits, Cancel keeps the
                // dialog open, and No or closing the question closes the dialog without storing.
                if (profileViewPanel.hasChanged()) {
                    final int i =
                            JOptionPane.showConfirmDialog(dialog, MESSAGES
                                    .getString("ScenarioEditorDialog.timeSeriesProfile.changed"), "",
                                    JOptionPane.YES_NO_CANCEL_OPTION);
                    switch (i) {
                        case JOptionPane.YES_OPTION:
                            profileViewPanel.storeViewData();
                            final TimeSeriesArray timeSeriesArray = profileDataSet.getTimeSeriesArray();
                            // profile type 2 is a year profile
                            if(profileDataSet.getProfileType() == 2 &&
                               timeSeriesArray != null &&
                               timeSeriesArray.containsNonMissingValue()){
                                WhatIfScenarioUtil.copyYearProfileToEntirePeriod(profileDataSet, frame);
                            }
                            break;
                        case JOptionPane.CANCEL_OPTION:
                            return;
                        default:
                    }
                }
                dialog.setVisible(false);
                dialog.dispose();
            }
        });

        buttonPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(this, 29, "Scenario Editor"));
        contentPane.add(profileViewPanel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        dialog.setVisible(true);
    }

    /**
     * Uses a new frame as a short-lived parent for the message and disposes it again together with
     * the profile dialog.
     */
    private void handleInvalidProfile(JDialog profileDialog) {
        JFrame dialogParent = new JDisposableFrame();
        JOptionPane.showMessageDialog(dialogParent, MESSAGES.getString("ScenarioEditorDialog.noProfileSelectionAvailable"));
        profileDialog.setVisible(false);
        profileDialog.dispose();
        dialogParent.dispose();
    }

    /**
     * Works like displayUserProfile but edits several profiles together, one per transformation
     * location, and on Yes stores all of them before spreading each year profile with a
     * non-missing value over its whole period.
     */
    public void displayUserProfiles(final Map<TransformationLocationInfo, WhatIfScenarioTypicalProfileDataSet> dataSetMap,
        final boolean profileWithSelection) {

        final JDialog dialog =
                new JDialog(getView(), MESSAGES.getString("ScenarioEditorDialog.timeSeriesProfile.title"), true);
        dialog.setSize(new Dimension(600, 650));
        WindowUtils.centerToScreen(dialog);
        final Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        final FewsExplorerEnvironment environment = getEnvironment();
        environment.setSystemTime(getDisplayTime());
        final WhatIfScenarioTimeSeriesProfileViewPanel profileViewPanel =
            new WhatIfScenarioTimeSeriesProfileViewPanel(environment);
        profileViewPanel.setEditable(true);
        if(!profileViewPanel.setProfileDataSets(dataSetMap)) {
            handleInvalidProfile(dialog);
            return;
        }
        profileViewPanel.getTableBean().getContextMenu().setConfig(frame.getDataStore().getConfig());
        final JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        buttonPanel.addCloseButton(new WindowAdapter() {
            public void windowClosing(final WindowEvent ev) {
                if (profileViewPanel.hasChanged()) {
                    final int i =
                            JOptionPane.showConfirmDialog(dialog, MESSAGES
                                    .getString("ScenarioEditorDialog.timeSeriesProfile.changed"), "",
                                    JOptionPane.YES_NO_CANCEL_OPTION);
                    switch (i) {
                        case JOptionPane.YES_OPTION:
                            profileViewPanel.storeMultiSetViewData();
                            for (WhatIfScenarioTypicalProfileDataSet dataSet : dataSetMap.values()) {
                                TimeSeriesArray timeSeriesArray = dataSet.getTimeSeriesArray();
                                // profile type 2 is a year profile
                                if(dataSet.getProfileType() == 2 &&
                                    timeSeriesArray != null &&
                                    timeSeriesArray.containsNonMissingValue()){
                                    WhatIfScenarioUtil.copyYearProfileToEntirePeriod(dataSet, frame);
                                }
                            }
                            break;
                        case JOptionPane.CANCEL_OPTION:
                            return;
                        default:
                    }
                }
                dialog.setVisible(false);
                dialog.dispose();
            }
        });
        buttonPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(this, 29, "Scenario Editor"));
        contentPane.add(profileViewPanel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        dialog.setVisible(true);
    }

    /**
     * Shift the profiles of all What-If Scenarios to the previous time step period.
     */
    public void shiftProfiles() {
        // Goes through every profile of every scenario. Type 3 profiles are skipped; type 0 is
        // shifted as a typical profile and type 2 as a year profile, while any other type goes
        // through the period steps below but its array is not replaced.
        for (final WhatIfScenarioDataSet set : whatIfScenarioDataSets) {
            final List profileDataList = set.getTypicalProfileList();
            for (int i = 0; i < profileDataList.size(); i++) {
                final WhatIfScenarioTypicalProfileDataSet profileDataSet = (WhatIfScenarioTypicalProfileDataSet) profileDataList
                        .get(i);

                final int profileType = profileDataSet.getProfileType();
                if (profileType != 3) {
                    TimeSeriesSet timeSeriesSet = profileDataSet.getTimeSeriesSet();

                    // Takes the view period of the profile's set at the display time and moves
                    // both its start and its end to the previous time step, so the new period is
                    // as long as the old one but one step earlier.
                    final Period period = timeSeriesSet.getRelativeViewPeriod().getPeriod(getDisplayTime());
                    // get the start time of the current Period and move it to the previous time step
                    long startTime = period.getStartTime();
                    TimeStep timeStep = timeSeriesSet.getTimeStep();

                    startTime = timeStep.previousTime(startTime);

                    // get the end time of the current Period and move it to the previous time step
                    long endTime = period.getEndTime();
                    endTime = timeStep.previousTime(endTime);

                    final TimeSeriesArray orgArray = profileDataSet.getTimeSeriesArray();
                    // The shifts read values from this duplicate while they fill a new array, so
                    // the original values are not changed while they are being read.
                    TimeSeriesArray orgArray2 = orgArray.duplicate();

                    Period shiftPeriod = new Period(startTime, endTime);
                    // The shifted array keeps the original header and time step and is sized to
                    // the earlier period, so the value at index i ends up one time step before it
                    // was.
                    TimeSeriesArray shiftedArray = new TimeSeriesArray(orgArray.getHeader(), orgArray.getTimeStep());
                    shiftedArray.ensurePeriod(shiftPeriod);
                    switch (profileType) {
                        case 0:
                            shiftTypicalProfile(profileDataSet, orgArray2, shiftedArray);
                            break;
                        case 2:
                            shiftYearProfile(orgArray, orgArray2, shiftedArray);
                            // Only this branch assigns the array here; shiftTypicalProfile sets
                            // the array on the profile itself.
                            profileDataSet.setTimeSeriesArray(shiftedArray);
                            break;
                    }
                }
            }
        }
    }

    private static void shiftYearProfile(final TimeSeriesArray orgArray, final TimeSeriesArray orgArray2,
            final TimeSeriesArray shiftedArray) {
        // Finds the year after the one in which the duplicate's period starts, and sets the
        // calendar to midnight of 1 January of that year in the default time zone and locale. The
        // year profile taken from the original array is built against that date and then spread
        // over the whole shifted array.
        FastGregorianCalendar cal = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
        cal.setTimeInMillis(orgArray2.getPeriod().getStartTime());

        // Increase year on calendar to shift one year
        cal.add(Calendar.YEAR, 1);
        // Set time to begin of a year (00:00 1 January)
        cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);

        final TimeSeriesArray yearProfile =
                WhatIfScenarioUtil.createYearProfileFromTimeSerie(orgArray, cal);

        WhatIfScenarioUtil.expandProfileToEntireTimeSerie(shiftedArray, cal, yearProfile);

    }

    private static void shiftTypicalProfile(final WhatIfScenarioTypicalProfileDataSet profileDataSet,
            final TimeSeriesArray orgArray2, final TimeSeriesArray shiftedArray) {
        // Copies values by index, so the value at index i of the original is stored at the i-th
        // time of the shifted array; the loop stops before the index of the end time, so that last
        // time is not written.
        int last = shiftedArray.indexOfTime(shiftedArray.getPeriod().getEndTime());
        for (int i = 0; i < last; i++) {
            float valueOfTime = orgArray2.getValue(i);
            long timeOfIndex = shiftedArray.getTime(i);
            shiftedArray.putOriginal(timeOfIndex, valueOfTime);
        }
        profileDataSet.setTimeSeriesArray(shiftedArray);
    }

    /**
     * Must be called before run to take effect, because run only looks up the config file when
     * none has been set.
     */
    public void setConfigFile(final ConfigFile configFile) {
        this.configFile = configFile;
    }

}
