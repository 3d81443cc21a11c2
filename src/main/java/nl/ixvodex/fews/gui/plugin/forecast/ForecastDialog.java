/*
 * Shows forecast task runs in three tabs (forecast overview, current forecasts and expiry time)
 * and lets the user open, rerun, download, approve, change the expiry of or delete them. run wires
 * the panel to the environment, builds the tabs through init, registers the data store and synch
 * listeners, loads the lists once and starts a 300 ms Swing timer. The listeners only set flags;
 * on the event thread the timer clears the requested filters and rebuilds every list through
 * loadTaskRuns. Panels send user actions back through buttonActionPerform as the string commands
 * set in init. Each list box holds its own filters, which are applied to fresh arrays on every
 * reload.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.workflowschema.WorkflowSchemaPanel;
import nl.ixvodex.fews.master.data.recordupdateexpirydata.RecordUpdateTimeSeriesType;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ActiveModuleInstanceRuns;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunProperties;
import nl.ixvodex.fews.system.data.tables.ForecastsTable;
import nl.ixvodex.fews.system.data.tables.LogEntriesTableLogAppender;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.purge.RecordRemover;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.fews.system.synch.SynchEvent;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.system.synch.SynchListener;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;

import org.apache.log4j.Logger;

/**
 * The Forecast Dialog presents a list of Forecast Activities to the user and enabling actions on them.
 */
public class ForecastDialog extends JPanel implements FewsExplorerPlugin, ForecastDialogEnvironment, TitleProvider {
    private static final Logger log = Logger.getLogger(ForecastDialog.class);
    /**
     * Read once from the global "docking" property, defaulting to false; it only decides which
     * component getCloseButton hands to FewsDialogUtil.
     */
    private boolean dockingFramework = GlobalProperties.getBoolean("docking", false);
    /**
     * Set true as the last step of run and false by the close button and dispose; isAlive reports
     * it.
     */
    private boolean alive;

    private FewsEnvironment environment = null;
    private DataStore dataStore = null;
    private ForecastsTable forecastsTable = null;
    private DateFormat dateFormat = null;

    /**
     * Replaced by a new instance on every loadTaskRuns, so the action methods map selected items
     * to ids against the snapshot of the most recent reload.
     */
    private ForecastTaskRuns forecastTaskRuns = null;
    private WorkflowDescriptors workflowDescriptors = null;
    private SynchManager synchManager = null;
    /**
     * Holds the synch manager's current profile id, or "Local" when there is no synch manager;
     * "Local" empties the central and expiry lists and skips uploads after approval.
     */
    private String synchProfileId = null;

    /**
     * Static, so all instances share one message bundle; getLanguage loads it on first use.
     */
    private static Messages messages = null;

    private ForecastPanel forecastOverviewPanel = null;
    private ForecastPanel currentForecastsPanel = null;
    private ForecastExpiryTimePanel forecastExpiryTimePanel = null;
    private final JTabbedPane tabbedPane = new JTabbedPane();
    /**
     * Created on the first "show workflow schema" request and reused afterwards, so at most one
     * schema tab is ever added.
     */
    private WorkflowSchemaPanel workflowSchemaPanel = null;

    /**
     * Both forecast panels share this listener, so a request from either list lands in the same
     * schema tab.
     */
    private final ForecastListBox.ContextMenuListener contextMenuListener = new ForecastListBox.ContextMenuListener() {
        @Override
        public void showWorkflowSchema(ForecastTaskRun forecastTaskRun) {
            // The tab is added only once; later calls just reload the schema for the chosen run
            // and bring the tab to the front.
            if (workflowSchemaPanel == null) {
                workflowSchemaPanel = new WorkflowSchemaPanel(environment);
                tabbedPane.add(workflowSchemaPanel, "Workflow Schema");
            }
            workflowSchemaPanel.updateWorkflowSchema(forecastTaskRun.getTaskRunDescriptor(), workflowDescriptors);
            tabbedPane.setSelectedComponent(workflowSchemaPanel);
        }
    };

    /**
     * Marks that a reload is needed; the listeners write it and the timer reads it, and volatile
     * makes each write visible to the timer's next read.
     */
    private volatile boolean guiDirty = false;
    /**
     * These four flags each ask the next timer tick to clear the filters of one list before
     * reloading; the timer resets each flag before it acts on it.
     */
    private boolean removeForecastOverviewTopFiltersBeforeRefreshingGUI = false;
    private boolean removeForecastOverviewBottomFiltersBeforeRefreshingGUI = false;
    private boolean removeCurrentForecastsBottomFiltersBeforeRefreshingGUI = false;
    private boolean removeForecastExpiryTimeFiltersBeforeRefreshingGUI = false;

    public static final String ARCHIVE_WORKFLOW_ID = "ArchiveForecast";
    /**
     * Computed at construction through getLanguage, which loads the message bundle if run has not
     * yet done so.
     */
    private String title = getLanguage().getString("Global.ForecastManagement");

    /**
     * Refresh timer listener.
     */
    private ActionListener refreshTimerListener = new ActionListener() {
        // Folds any number of change notifications between two ticks into a single reload, so a
        // burst of data store events costs one loadTaskRuns.
        public void actionPerformed(ActionEvent e) {
            if (!guiDirty)
                return;
            // Returns without clearing guiDirty, so the reload is retried on a later tick once
            // compacting has ended.
            if (environment.isCompacting())
                return;
            // Cleared before the reload, so a change that arrives while loadTaskRuns runs sets it
            // again and triggers one more refresh on a later tick.
            guiDirty = false;
            // Filters are removed before the reload so the rebuilt lists already show the
            // unfiltered data.
            if (removeForecastOverviewTopFiltersBeforeRefreshingGUI) {
                removeForecastOverviewTopFiltersBeforeRefreshingGUI = false;
                removeForecastOverviewTopFilters();
            }
            if (removeForecastOverviewBottomFiltersBeforeRefreshingGUI) {
                removeForecastOverviewBottomFiltersBeforeRefreshingGUI = false;
                removeForecastOverviewBottomFilters();
            }
            if (removeCurrentForecastsBottomFiltersBeforeRefreshingGUI) {
                removeCurrentForecastsBottomFiltersBeforeRefreshingGUI = false;
                removeCurrentForecastsBottomFilters();
            }
            if (removeForecastExpiryTimeFiltersBeforeRefreshingGUI) {
                removeForecastExpiryTimeFiltersBeforeRefreshingGUI = false;
                removeForecastExpiryTimeFilters();
            }
            refreshForecastManager();
        }
    };
    /**
     * A repeating Swing timer firing every 300 ms on the event thread; run starts it after the
     * first load and dispose stops it. A change therefore shows up within roughly one period plus
     * the reload time.
     */
    Timer refreshTimer = new Timer(300, refreshTimerListener);

    /**
     * Registered by run on the task run descriptors and on the currents of the module instance run
     * descriptors. Any change there clears the overview's top filters and the expiry filters and
     * schedules a reload.
     */
    private ChangeListener dataStoreChangeListener = new ChangeListener() {
        public void changed() {
            removeForecastOverviewTopFiltersBeforeRefreshingGUI = true;
            removeForecastExpiryTimeFiltersBeforeRefreshingGUI = true;
            guiDirty = true;
        }
    };

    /**
     * run registers this listener only for session type 0, and only a finished synch has any
     * effect.
     */
    private SynchListener synchListener = new SynchListener() {
        public void synchStarted(SynchEvent synchEvent) {

        }

        public void synchProgressed(SynchEvent synchEvent) {

        }

        public void synchFinished(SynchEvent synchEvent) {
            if (synchEvent == null)
                return;
            // The id is compared without regard to case. When forecast data has been downloaded,
            // the local lists (overview bottom and current forecasts bottom) have new content, so
            // their filters are cleared before the reload.
            if (synchEvent.getActivityId().equalsIgnoreCase("Activity.In.ForecastData")) {
                removeForecastOverviewBottomFiltersBeforeRefreshingGUI = true;
                removeCurrentForecastsBottomFiltersBeforeRefreshingGUI = true;
                guiDirty = true;
            }
        }

        public void synchFailed(SynchEvent synchEvent) {

        }
    };

    /**
     * Builds a help listener for the top window with a fixed topic number and topic name;
     * getHelpButton attaches it to the help button.
     */
    public ActionListener createHelpTopicListener() {
        return FewsGuiUtil.createHelpTopicListener(WindowUtils.findTopWindow(), 7, "Forecast Manager");
    }

    /**
     * Builds the three tabs and the command toolbar. It must run before loadTaskRuns and the check
     * methods, which use every panel. Tabs are added in order 0, 1, 2, and each setMnemonicAt
     * index depends on that order.
     */
    private void init() throws Exception {
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(900, 500));
        add(tabbedPane, BorderLayout.CENTER);

        // Overview tab: the bottom list holds local runs with Open, Run and Redownload, and the
        // top list holds central runs with Download. Every button starts disabled until a check
        // method or an added filter enables it.
        forecastOverviewPanel = new ForecastPanel(this);
        forecastOverviewPanel.setContextMenuListener(contextMenuListener);
        forecastOverviewPanel.setTopListTitle(getLanguage().getString("ForecastDialog.0"));
        forecastOverviewPanel.setBottomListTitle(getLanguage().getString("ForecastDialog.1"));
        forecastOverviewPanel.bottomButton1.setText(getLanguage().getString("Global.Open"));
        forecastOverviewPanel.bottomButton1.setMnemonic(getLanguage().getMnemonic("Global.Open"));
        forecastOverviewPanel.bottomButton1.setEnabled(false);
        forecastOverviewPanel.bottomButton2.setText(getLanguage().getString("Global.Run"));
        forecastOverviewPanel.bottomButton2.setMnemonic(getLanguage().getMnemonic("Global.Run"));
        forecastOverviewPanel.bottomButton2.setToolTipText(getLanguage().getString("ForecastDialog.run.selected.forecasts"));
        forecastOverviewPanel.bottomButton2.setEnabled(false);
        forecastOverviewPanel.bottomButton3.setText(getLanguage().getString("Global.Redownload"));
        forecastOverviewPanel.bottomButton3.setMnemonic(getLanguage().getMnemonic("Global.Redownload"));
        forecastOverviewPanel.bottomButton3.setEnabled(false);

        forecastOverviewPanel.bottomAddFilterButton.setText(getLanguage().getString("Global.FilterBySelection"));
        forecastOverviewPanel.bottomAddFilterButton.setMnemonic(getLanguage().getMnemonic("Global.FilterBySelection"));
        forecastOverviewPanel.bottomAddFilterButton.setEnabled(false);
        forecastOverviewPanel.bottomRemoveFilterButton.setText(getLanguage().getString("Global.RemoveFilter"));
        forecastOverviewPanel.bottomRemoveFilterButton.setMnemonic(getLanguage().getMnemonic("Global.RemoveFilter"));
        forecastOverviewPanel.bottomRemoveFilterButton.setEnabled(false);

        forecastOverviewPanel.topButton1.setText(getLanguage().getString("Global.Download"));
        forecastOverviewPanel.topButton1.setMnemonic(getLanguage().getMnemonic("Global.Download"));
        forecastOverviewPanel.topButton1.setEnabled(false);
        forecastOverviewPanel.topAddFilterButton.setText(getLanguage().getString("Global.FilterBySelection"));
        forecastOverviewPanel.topAddFilterButton.setMnemonic(getLanguage().getMnemonic("Global.FilterBySelection"));
        forecastOverviewPanel.topAddFilterButton.setEnabled(false);
        forecastOverviewPanel.topRemoveFilterButton.setText(getLanguage().getString("Global.RemoveFilter"));
        forecastOverviewPanel.topRemoveFilterButton.setMnemonic(getLanguage().getMnemonic("Global.RemoveFilter"));
        forecastOverviewPanel.topRemoveFilterButton.setEnabled(false);

        // The strings must match the branches in buttonActionPerform; the order follows the button
        // labels set above (bottom 1 to 3, then top 1).
        forecastOverviewPanel.setButtonActionCommands("OPEN", "RERUN", "REDOWNLOAD", "DOWNLOAD");
        // Filter commands are given as bottom add, bottom remove, top add, top remove, each routed
        // to the matching add or remove method in buttonActionPerform.
        forecastOverviewPanel.setFilterButtonActionCommands("ADD_FORECAST_OVERVIEW_BOTTOM_FILTER", "REMOVE_FORECAST_OVERVIEW_BOTTOM_FILTER",
                "ADD_FORECAST_OVERVIEW_TOP_FILTER", "REMOVE_FORECAST_OVERVIEW_TOP_FILTER");
        // A double click reuses the OPEN and DOWNLOAD commands, so it behaves like the matching
        // button.
        forecastOverviewPanel.setMouseDblClickActionCommands("OPEN", "DOWNLOAD");
        // Every change in the bottom selection re-evaluates the Run and Redownload buttons against
        // permissions and login state.
        forecastOverviewPanel.addBottomRowSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                checkForecastOverviewButtons();
            }
        });
        tabbedPane.add(forecastOverviewPanel, getLanguage().getString("Global.ForecastOverview"));
        tabbedPane.setMnemonicAt(0, getLanguage().getMnemonic("Global.ForecastOverview"));

        // Current forecasts tab: the options panel and the top action button are hidden, and only
        // bottomButton1 (Approve) is shown.
        currentForecastsPanel = new ForecastPanel(this);
        currentForecastsPanel.setContextMenuListener(contextMenuListener);
        currentForecastsPanel.topForecastBorder.setTitle(getLanguage().getString("Global.CurrentForecasts"));
        currentForecastsPanel.setTopListTitle(getLanguage().getString("ForecastDialog.2"));
        currentForecastsPanel.setBottomListTitle(getLanguage().getString("ForecastDialog.3"));
        currentForecastsPanel.optionsPanel.setVisible(false);

        currentForecastsPanel.topButton1.setVisible(false);
        currentForecastsPanel.topButton1.setEnabled(false);
        currentForecastsPanel.topAddFilterButton.setText(getLanguage().getString("Global.FilterBySelection"));
        currentForecastsPanel.topAddFilterButton.setMnemonic(getLanguage().getMnemonic("Global.FilterBySelection"));
        currentForecastsPanel.topAddFilterButton.setEnabled(false);
        currentForecastsPanel.topRemoveFilterButton.setText(getLanguage().getString("Global.RemoveFilter"));
        currentForecastsPanel.topRemoveFilterButton.setMnemonic(getLanguage().getMnemonic("Global.RemoveFilter"));
        currentForecastsPanel.topRemoveFilterButton.setEnabled(false);

        currentForecastsPanel.bottomButton1.setText(getLanguage().getString("Global.Approve"));
        currentForecastsPanel.bottomButton1.setMnemonic(getLanguage().getMnemonic("Global.Approve"));
        currentForecastsPanel.bottomButton1.setEnabled(false);
        currentForecastsPanel.bottomButton2.setVisible(false);
        currentForecastsPanel.bottomButton2.setEnabled(false);
        currentForecastsPanel.bottomButton3.setVisible(false);
        currentForecastsPanel.bottomButton3.setEnabled(false);
        currentForecastsPanel.bottomAddFilterButton.setText(getLanguage().getString("Global.FilterBySelection"));
        currentForecastsPanel.bottomAddFilterButton.setMnemonic(getLanguage().getMnemonic("Global.FilterBySelection"));
        currentForecastsPanel.bottomAddFilterButton.setEnabled(false);
        currentForecastsPanel.bottomRemoveFilterButton.setText(getLanguage().getString("Global.RemoveFilter"));
        currentForecastsPanel.bottomRemoveFilterButton.setMnemonic(getLanguage().getMnemonic("Global.RemoveFilter"));
        currentForecastsPanel.bottomRemoveFilterButton.setEnabled(false);

        // The hidden buttons get empty commands; buttonActionPerform has no branch for "", so they
        // would do nothing.
        currentForecastsPanel.setButtonActionCommands("APPROVE", "", "", "");
        currentForecastsPanel.setFilterButtonActionCommands("ADD_CURRENT_FORECASTS_BOTTOM_FILTER", "REMOVE_CURRENT_FORECASTS_BOTTOM_FILTER",
                "ADD_CURRENT_FORECASTS_TOP_FILTER", "REMOVE_CURRENT_FORECASTS_TOP_FILTER");
        // Double-clicking the bottom list approves; the top list's empty command does nothing.
        currentForecastsPanel.setMouseDblClickActionCommands("APPROVE", "");
        currentForecastsPanel.addBottomRowSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                checkCurrentForecastsButtons();
            }
        });
        tabbedPane.add(currentForecastsPanel, getLanguage().getString("Global.CurrentForecasts"));
        tabbedPane.setMnemonicAt(1, getLanguage().getMnemonic("Global.CurrentForecasts"));

        // Expiry tab: its two buttons send CHANGE_EXPIRY_TIME and DELETE, and selection changes
        // re-check them.
        forecastExpiryTimePanel = new ForecastExpiryTimePanel(this);
        forecastExpiryTimePanel.setButtonActionCommands("CHANGE_EXPIRY_TIME", "DELETE");
        forecastExpiryTimePanel.setFilterButtonActionCommands("ADD_FORECAST_EXPIRY_TIME_FILTER", "REMOVE_FORECAST_EXPIRY_TIME_FILTER");
        forecastExpiryTimePanel.addRowSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                checkForecastExpiryTimeButtons();
            }
        });
        tabbedPane.add(forecastExpiryTimePanel, getLanguage().getString("Global.ForecastExpiryTime"));
        tabbedPane.setMnemonicAt(2, getLanguage().getMnemonic("Global.ForecastExpiryTime"));

        // The toolbar with the close and help buttons sits below the tabs.
        add(getToolBar(), BorderLayout.SOUTH);
    }

    /**
     * Run is enabled only when every selected run has its run permission; an empty selection
     * passes the loop and enables it. Example: two runs selected, the second lacking permission,
     * disables Run and sets the denied tooltip. The early return leaves Redownload as it was;
     * otherwise Redownload follows the session's login state.
     */
    private void checkForecastOverviewButtons() {

        ForecastTaskRun[] forecasts = forecastOverviewPanel.bottomListGetSelectedItems();
        for (ForecastTaskRun forecast : forecasts) {
            if (!Permissions.getInstance().hasPermission(forecast.getRunPermission())) {
                forecastOverviewPanel.bottomButton2.setEnabled(false);
                forecastOverviewPanel.bottomButton2.setToolTipText(getLanguage().getString("ForecastOverviewPanel.run.selected.forecasts.denied"));
                return;
            }
        }

        forecastOverviewPanel.bottomButton2.setToolTipText(getLanguage().getString("ForecastOverviewPanel.run.selected.forecasts"));
        forecastOverviewPanel.bottomButton2.setEnabled(true);

        if (environment.getSessionManager().getSession().isLoggedIn()) {
            forecastOverviewPanel.bottomButton3.setEnabled(true);
        } else {
            forecastOverviewPanel.bottomButton3.setEnabled(false);
        }
    }

    /**
     * Approve is enabled only when every selected run has its approve permission. An empty
     * selection enables it; approveCurrentForecasts then does nothing because it checks the
     * length.
     */
    private void checkCurrentForecastsButtons() {
        ForecastTaskRun[] forecasts = currentForecastsPanel.bottomListGetSelectedItems();
        for (ForecastTaskRun forecast : forecasts) {
            if (!Permissions.getInstance().hasPermission(forecast.getApprovePermission())) {
                currentForecastsPanel.bottomButton1.setEnabled(false);
                currentForecastsPanel.bottomButton1.setToolTipText(getLanguage().getString("CurrentForecastsPanel.approve.selected.forecasts.denied"));
                return;
            }
        }
        currentForecastsPanel.bottomButton1.setToolTipText(getLanguage().getString("CurrentForecastsPanel.approve.selected.forecasts"));
        currentForecastsPanel.bottomButton1.setEnabled(true);
    }

    /**
     * When logged in, both expiry buttons follow checkDeletePermission for the selection (true for
     * an empty selection). When logged out, both are disabled whatever is selected.
     */
    private void checkForecastExpiryTimeButtons() {
        if (environment.getSessionManager().getSession().isLoggedIn()) {
            ForecastTaskRun[] forecasts = forecastExpiryTimePanel.getSelectedListBoxItems();
            forecastExpiryTimePanel.getChangeExpiryTimeButton().setEnabled(true);
            if (checkDeletePermission(forecasts)) {
                forecastExpiryTimePanel.getDeleteButton().setEnabled(true);
                forecastExpiryTimePanel.getChangeExpiryTimeButton().setEnabled(true);
            } else {
                forecastExpiryTimePanel.getDeleteButton().setEnabled(false);
                forecastExpiryTimePanel.getChangeExpiryTimeButton().setEnabled(false);
            }
        } else {
            forecastExpiryTimePanel.getChangeExpiryTimeButton().setEnabled(false);
            forecastExpiryTimePanel.getDeleteButton().setEnabled(false);
        }
    }


    //=========================
    // Implementation on FewsExplorerPlugin
    //=========================

    public void run(FewsEnvironment environment, String arguments) {
        // Every later step dereferences the environment, so a null one is rejected at once.
        if (environment == null)
            throw new IllegalArgumentException("Argument 'environment' is null.");

        this.environment = environment;
        dataStore = environment.getDataStore();
        dateFormat = environment.getDateFormat();
        synchManager = environment.getSynchManager();

        FewsSession session = environment.getSessionManager().getSession();
        // Only session type 0 listens for synch events. The forecasts table is opened for every
        // session type except 2, because loadTaskRuns relies on it for those types.
        if (session.getSessionTypeId() == 0) {
            if (synchManager != null)
                synchManager.addSynchListener(synchListener);
        }
        if (session.getSessionTypeId() != 2) {
            try {
                // A SQLException is wrapped in an unchecked exception, so opening the panel fails
                // instead of running without the table.
                forecastsTable = new ForecastsTable(dataStore.getDataSource());
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }

        // The language must load before init sets the labels. An exception from either is printed
        // and run carries on.
        try {
            initLanguage();
            init();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // When the panel sits directly in a Frame, the frame gets the localized title.
        Container container = this.getParent();
        if (container instanceof Frame)
            ((Frame) container).setTitle(getLanguage().getString("Global.ForecastManagement"));

        // Workflow descriptors come from the default region; loadTaskRuns and the schema tab both
        // use them.
        workflowDescriptors = dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors();

        // dispose removes the same listener from both sources.
        dataStore.getRuns().getTaskRunDescriptors().addChangeListener(dataStoreChangeListener);
        dataStore.getRuns().getModuleInstanceRunDescriptors().addCurrentsChangeListener(dataStoreChangeListener);
        if (synchManager != null)
            synchProfileId = synchManager.getCurrentProfile().getProfileId();
        else
            synchProfileId = "Local";

        // With no central profile, central downloads and the expiry actions are disabled.
        if (this.synchProfileId.equals("Local")) {
            forecastOverviewPanel.topButton1.setEnabled(false);
            this.forecastExpiryTimePanel.getChangeExpiryTimeButton().setEnabled(false);
            this.forecastExpiryTimePanel.getDeleteButton().setEnabled(false);
        }
        // Panels get the date format before the first load so dates render in the environment's
        // format.
        forecastOverviewPanel.setDateFormat(dateFormat);
        currentForecastsPanel.setDateFormat(dateFormat);
        forecastExpiryTimePanel.setDateFormat(dateFormat);
        // The first load happens here, synchronously; after that the timer only reloads when a
        // listener has marked the GUI dirty.
        loadTaskRuns();
        // Caps the maximum size at the 900 x 500 preferred size set in init.
        setMaximumSize(getPreferredSize());
        refreshTimer.start();
        alive = true;
    }

    public boolean isAlive() {
        return alive;
    }

    /**
     * Only makes the panel visible; window ordering is left to the container.
     */
    public void toFront() {
        setVisible(true);
    }

    //=========================
    // ForecastDialog methods
    //=========================

    private void refreshForecastManager() {
        // Every reload, from the timer, from filter changes or after an action, goes through here.
        loadTaskRuns();
    }

    /**
     * Rebuilds every list from a fresh ForecastTaskRuns snapshot. Both bottom lists show local
     * runs, the overview top shows central runs, the current tab's top shows current runs and the
     * expiry tab shows runs whose deletion may be allowed. Button states are re-checked at the end
     * because the selection may have changed.
     */
    private void loadTaskRuns() {
        forecastTaskRuns = new ForecastTaskRuns(dataStore, workflowDescriptors, dateFormat, environment, false, false);

        final ForecastTaskRun[] taskRunsLocal;
        // Session type 2 lists all visible task runs and never touches forecastsTable. Every other
        // session type needs the table, and run opens it for those session types.
        if (environment.getSessionManager().getSession().getSessionTypeId() == 2) {
            taskRunsLocal = forecastTaskRuns.getVisibleTaskRuns();
        } else {
            assert forecastsTable != null;
            String[] dowloadedTaskRunIds;
            Set<String> set;
            try {
                // The ids go into a set so each run's membership test is one lookup; duplicate ids
                // collapse.
                dowloadedTaskRunIds = forecastsTable.getAllForecasts();
                set = new HashSet<String>(Arrays.asList(dowloadedTaskRunIds));
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
            // This local array shadows the field; the field is reached through this.
            ForecastTaskRun[] forecastTaskRuns = this.forecastTaskRuns.toArray();
            for (ForecastTaskRun forecastTaskRun : forecastTaskRuns) {
                // A run counts as downloaded when its system activity id is in the table. Example:
                // the table holds "A" and "B"; a run with id "B" is flagged true and one with "C"
                // false.
                String id = forecastTaskRun.getTaskRunDescriptor().getSystemActivityDescriptor().getId();
                forecastTaskRun.setDownloaded(set.contains(id));
            }
            // This list is taken only after the downloaded flags are set, since the selection
            // depends on them.
            taskRunsLocal = this.forecastTaskRuns.getDownloadedAndLocallyRunnedTaskRuns();
        }
        // Both bottom lists start from the same array, but each applies only its own list box's
        // filters.
        forecastOverviewPanel.bottomListSetItems(applyFilters(taskRunsLocal, forecastOverviewPanel.bottomListBox.getFilters()));
        currentForecastsPanel.bottomListSetItems(applyFilters(taskRunsLocal, currentForecastsPanel.bottomListBox.getFilters()));

        if (this.synchProfileId.equals("Local")) {
            // Passing null empties the central-only lists when no central profile exists.
            forecastOverviewPanel.topListSetItems(null);
            forecastExpiryTimePanel.setListItems(null);
        } else {
            final ForecastTaskRun[] taskRunsCentral = forecastTaskRuns.getTaskRunsCentral();
            forecastOverviewPanel.topListSetItems(applyFilters(taskRunsCentral, forecastOverviewPanel.topListBox.getFilters()));
            final ForecastTaskRun[] taskRunsWithPossibleDeletePermission = forecastTaskRuns.getVisibleTaskRunsWithPossibleDeletePermission();
            forecastExpiryTimePanel.setListItems(applyFilters(taskRunsWithPossibleDeletePermission, forecastExpiryTimePanel.getListBoxFilters()));
        }

        final ForecastTaskRun[] taskRunsCurrent = forecastTaskRuns.getTaskRunsCurrent();
        currentForecastsPanel.topListSetItems(applyFilters(taskRunsCurrent, currentForecastsPanel.topListBox.getFilters()));

        // The lists were replaced, so enablement is re-evaluated for the new selections.
        checkForecastOverviewButtons();
        checkCurrentForecastsButtons();
        checkForecastExpiryTimeButtons();
    }

    /**
     * Close button action.
     */
    void closeButtonActionPerformed(ActionEvent e) {
        // Only marks the plugin dead; timer and listener cleanup is left to dispose.
        alive = false;
    }

    /**
     * Undoes run: the timer stops first so no tick reloads while the listeners are being removed.
     */
    public void dispose() {
        alive = false;
        refreshTimer.stop();
        dataStore.getRuns().getTaskRunDescriptors().removeChangeListener(dataStoreChangeListener);
        dataStore.getRuns().getModuleInstanceRunDescriptors().removeCurrentsChangeListener(dataStoreChangeListener);

        if (synchManager != null)
            synchManager.removeSynchListener(synchListener);
    }

    /**
     * Maps the panels' command strings to actions; an unknown or empty command does nothing. The
     * add-filter methods reload by themselves, but removeFilters does not, so each remove branch
     * calls refreshForecastManager.
     */
    public void buttonActionPerform(final String actionCommand) {
        if (actionCommand.equals("OPEN"))
            openForecasts();

        else if (actionCommand.equals("DOWNLOAD"))
            downloadSelectedForecasts();

        else if (actionCommand.equals("APPROVE"))
            approveCurrentForecasts();

        else if (actionCommand.equals("RERUN"))
            rerunForecast();

        else if (actionCommand.equals("REDOWNLOAD"))
            redownloadSelectedForecasts();

        else if (actionCommand.equals("CHANGE_EXPIRY_TIME"))
            changeExpiryTime();

        else if (actionCommand.equals("DELETE"))
            deleteSelectedForecasts();

        else if (actionCommand.equals("ADD_FORECAST_OVERVIEW_BOTTOM_FILTER"))
            addForecastOverviewBottomFilter();

        else if (actionCommand.equals("ADD_FORECAST_OVERVIEW_TOP_FILTER"))
            addForecastOverviewTopFilter();

        else if (actionCommand.equals("ADD_CURRENT_FORECASTS_BOTTOM_FILTER"))
            addCurrentForecastsBottomFilter();

        else if (actionCommand.equals("ADD_CURRENT_FORECASTS_TOP_FILTER"))
            addCurrentForecastsTopFilter();

        else if (actionCommand.equals("ADD_FORECAST_EXPIRY_TIME_FILTER"))
            addForecastExpiryTimeFilter();

        else if (actionCommand.equals("REMOVE_FORECAST_OVERVIEW_BOTTOM_FILTER")) {
            removeForecastOverviewBottomFilters();
            refreshForecastManager();
        } else if (actionCommand.equals("REMOVE_FORECAST_OVERVIEW_TOP_FILTER")) {
            removeForecastOverviewTopFilters();
            refreshForecastManager();
        } else if (actionCommand.equals("REMOVE_CURRENT_FORECASTS_BOTTOM_FILTER")) {
            removeCurrentForecastsBottomFilters();
            refreshForecastManager();
        } else if (actionCommand.equals("REMOVE_CURRENT_FORECASTS_TOP_FILTER")) {
            removeCurrentForecastsTopFilters();
            refreshForecastManager();
        } else if (actionCommand.equals("REMOVE_FORECAST_EXPIRY_TIME_FILTER")) {
            removeForecastExpiryTimeFilters();
            refreshForecastManager();
        }
    }


    private void addForecastOverviewBottomFilter() {
        addFilter(forecastOverviewPanel.bottomListBox, forecastOverviewPanel.bottomRemoveFilterButton);
    }

    private void addForecastOverviewTopFilter() {
        addFilter(forecastOverviewPanel.topListBox, forecastOverviewPanel.topRemoveFilterButton);
    }

    private void addCurrentForecastsBottomFilter() {
        addFilter(currentForecastsPanel.bottomListBox, currentForecastsPanel.bottomRemoveFilterButton);
    }

    private void addCurrentForecastsTopFilter() {
        addFilter(currentForecastsPanel.topListBox, currentForecastsPanel.topRemoveFilterButton);
    }

    private void addForecastExpiryTimeFilter() {
        addFilter(forecastExpiryTimePanel.getListBox(), forecastExpiryTimePanel.getRemoveFilterButton());
    }

    private void removeForecastOverviewBottomFilters() {
        removeFilters(forecastOverviewPanel.bottomListBox, forecastOverviewPanel.bottomRemoveFilterButton);
    }

    private void removeForecastOverviewTopFilters() {
        removeFilters(forecastOverviewPanel.topListBox, forecastOverviewPanel.topRemoveFilterButton);
    }

    private void removeCurrentForecastsBottomFilters() {
        removeFilters(currentForecastsPanel.bottomListBox, currentForecastsPanel.bottomRemoveFilterButton);
    }

    private void removeCurrentForecastsTopFilters() {
        removeFilters(currentForecastsPanel.topListBox, currentForecastsPanel.topRemoveFilterButton);
    }

    private void removeForecastExpiryTimeFilters() {
        removeFilters(this.forecastExpiryTimePanel.getListBox(), this.forecastExpiryTimePanel.getRemoveFilterButton());
    }

    /**
     * Ids are resolved against the snapshot from the last reload.
     */
    private void rerunForecast() {
        Object[] items = forecastOverviewPanel.bottomListGetSelectedItems();
        if (items.length > 0) {
            String[] taskRunIds = forecastTaskRuns.getTaskRunIds(items);
            rerunForecastTasks(taskRunIds);
        }
    }

    /**
     * Re-dispatches each task run as a single task at its original T0, using a copy of its task
     * properties with forecast and state currency turned off, so a rerun never replaces the
     * current forecast. Runs lacking run properties or task properties are skipped. A dispatch
     * failure is logged and the loop continues; a DataStoreException aborts the loop as an
     * unchecked exception.
     */
    private void rerunForecastTasks(String[] taskRunIds) {

        final TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
        for (String taskRunId : taskRunIds) {
            final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
            final TaskRunProperties taskRunProperties = taskRunDescriptor.getTaskRunProperties();
            if (taskRunProperties != null) {
                TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
                if (taskProperties != null) {
                    long time0 = taskRunDescriptor.getTime0();
                    try {
                        // Working on a copy leaves the stored task properties untouched.
                        TaskProperties newTaskProperties = taskProperties.copy();
                        if (newTaskProperties != null) {
                            newTaskProperties.setMakeForecastCurrent(false);
                            newTaskProperties.setMakeStateCurrent(false);

                            final Runs runs = dataStore.getRuns();
                            // The rerun reuses the module instance runs that were active for the
                            // original task run.
                            final ActiveModuleInstanceRuns activeModuleInstanceRuns = taskRunProperties.getActiveModuleInstanceRuns(taskRunDescriptor,
                                    runs.getTaskRunDescriptors(), runs.getModuleInstanceRunDescriptors());
                            // Only checked when assertions are enabled.
                            assert activeModuleInstanceRuns.toArray().length > 0;
                            newTaskProperties.setActiveModuleInstanceRuns(activeModuleInstanceRuns);
                            log.info("RerunForecast.Started: " + getLanguage().getString("ForecastEventType.3"));
                            try {
                                // A single task at the original T0 reproduces the run for the same
                                // forecast time.
                                final SingleTask singleTaskType = new SingleTask(new Date(time0));
                                newTaskProperties.setTaskType(singleTaskType);
                                environment.getTaskDispatcher().dispatch(newTaskProperties);
                            } catch (TaskDispatcherException e) {
                                log.error("RerunForecast.Failed: " + getLanguage().getString("ForecastEventType.2"), e);
                            }
                        }
                    } catch (DataStoreException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    /**
     * Opens only the non-current task run descriptors among the selected bottom items.
     */
    private void openForecasts() {
        Object[] items = forecastOverviewPanel.bottomListGetSelectedItems();
        if (items.length > 0) {
            final TaskRunDescriptors taskRunDescriptors = forecastTaskRuns.extractNonCurrentTaskRunDescriptors(items);
            environment.openTaskRuns(taskRunDescriptors);
        }
    }

    /**
     * A null or empty selection schedules nothing.
     */
    private void downloadForecasts(Object[] items) {
        if (items != null && items.length > 0) {
            final String[] taskRunIds = forecastTaskRuns.getTaskRunIds(items);
            this.synchroniseForecastDownloads(taskRunIds);
        }
    }

    private void downloadSelectedForecasts() {
        // Downloads use the central (top) list; redownloads use the local (bottom) list.
        final Object[] items = forecastOverviewPanel.topListGetSelectedItems();
        downloadForecasts(items);
    }

    private void redownloadSelectedForecasts() {
        Object[] items = forecastOverviewPanel.bottomListGetSelectedItems();
        downloadForecasts(items);
    }

    /**
     * Deleting is done by setting the expiry time to the current time. Permission is checked and
     * confirmed before anything changes, and a failure shows an error dialog instead of
     * propagating.
     */
    private void deleteSelectedForecasts() {
        ForecastTaskRun[] selectedForecastTaskRuns = forecastExpiryTimePanel.getSelectedListBoxItems();
        if (selectedForecastTaskRuns != null && selectedForecastTaskRuns.length > 0) {
            if (!checkDeletePermission(selectedForecastTaskRuns)) {
                JOptionPane.showMessageDialog(this, getLanguage().getString("ForecastDialog.CannotDeleteForecasts"),
                        getLanguage().getString("Global.ForecastManager"), JOptionPane.WARNING_MESSAGE);
                return;
            }
            if (JOptionPane.showConfirmDialog(this, getLanguage().getString("ForecastDialog.WantToDeleteForecasts"),
                    getLanguage().getString("Global.ForecastManager"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
                return;
            try {
                this.updateExpiryTime(selectedForecastTaskRuns, new Date(System.currentTimeMillis()));
            } catch (ForecastDialogException e) {
                JOptionPane.showMessageDialog(this, getLanguage().getString("ForecastDialog.DeleteForecastsFailed"),
                        getLanguage().getString("Global.ForecastManager"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * The dialog starts from the first selected run's expiry time. A null result means the dialog
     * returned no time, and nothing changes.
     */
    private void changeExpiryTime() {
        ForecastTaskRun[] selectedForecastTaskRuns = forecastExpiryTimePanel.getSelectedListBoxItems();
        if (selectedForecastTaskRuns != null && selectedForecastTaskRuns.length > 0) {
            if (!checkDeletePermission(selectedForecastTaskRuns)) {
                JOptionPane.showMessageDialog(this, getLanguage().getString("ForecastDialog.CannotChangeExpiryTimeOfForecasts"),
                        getLanguage().getString("Global.ForecastManager"), JOptionPane.WARNING_MESSAGE);
                return;
            }
            long currentExpiryTime = selectedForecastTaskRuns[0].getExpiryTime();
            // The cast requires the environment's date format to be a SimpleDateFormat, or a
            // ClassCastException is thrown.
            ChangeExpiryTimeDialog changeExpiryTimeDialog = new ChangeExpiryTimeDialog(null, environment.getSimpleEquidistantTimeStep(),
                    (SimpleDateFormat) dateFormat, currentExpiryTime);
            Long newExpiryTime = changeExpiryTimeDialog.showDialog();
            if (newExpiryTime != null) {
                try {
                    this.updateExpiryTime(selectedForecastTaskRuns, new Date(newExpiryTime));
                } catch (ForecastDialogException e) {
                    JOptionPane.showMessageDialog(this, getLanguage().getString("ForecastDialog.ChangeExpiryTimeOfForecastsFailed"),
                            getLanguage().getString("Global.ForecastManager"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Each item passes if the user holds its delete permission, or if deletion by the creator is
     * allowed and the current user id equals the task's user id. An empty array returns true.
     * Example: one item lacking the permission, with creator deletion allowed but another user's
     * id, makes the whole check false.
     */
    private boolean checkDeletePermission(ForecastTaskRun[] items) {

        final Permissions permissions = Permissions.getInstance();
        for (ForecastTaskRun item : items) {
            if (!permissions.hasPermission(item.getDeletePermission())) {
                if (!item.isDeleteByCreatorAllowed())
                    return false;
                if (!permissions.getUserId().equals(item.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties().getUserId()))
                    return false;
            }
        }
        return true;
    }

    /**
     * Does nothing, without throwing, when the array is null or empty or permission is lacking.
     * Otherwise it marks each run for an expiry update, writes all marks with one
     * updateExpiryTimes call, updates the runs in memory, reloads and schedules the upload. A
     * synch failure shows a dialog through logErrorMessage; every failure is rethrown as
     * ForecastDialogException.
     */
    private void updateExpiryTime(ForecastTaskRun[] forecastTaskRunArray, Date newExpiryDate) throws ForecastDialogException {
        if (forecastTaskRunArray != null && forecastTaskRunArray.length > 0 && checkDeletePermission(forecastTaskRunArray)) {
            if (dataStore.getDataSource() == null) {
                log.error("UpdateExpiryTime.Failed: " + getLanguage().getString("ForecastEventType.UpdateExpiryTimeFailed"));
                throw new ForecastDialogException("Error while updating expiry time: dataStore.getDatabaseConnection() == null.");
            }
            try {
                RecordRemover recordRemover = new RecordRemover(dataStore.getDataSource(), TaskRunDescriptor.NONE);
                for (ForecastTaskRun forecastTaskRun : forecastTaskRunArray) {
                    String taskRunId = forecastTaskRun.getId();
                    String taskId = forecastTaskRun.getTaskRunDescriptor().getTaskDescriptor().getId();
                    // Each run is keyed by task run id and task id, with the simulated time series
                    // type.
                    recordRemover.markForecastForExpiryUpdate(newExpiryDate, taskRunId, taskId, RecordUpdateTimeSeriesType.SIMULATED);
                }
                recordRemover.updateExpiryTimes();
                for (ForecastTaskRun forecastTaskRun : forecastTaskRunArray)
                    forecastTaskRun.setExpiryTime(newExpiryDate.getTime());
                refreshForecastManager();
                // The upload is scheduled only after the local write has succeeded.
                synchManager.scheduleRecordsPendingUpdateExpiryUpload();
                log.info("UpdateExpiryTime.Scheduled: " + getLanguage().getString("ForecastEventType.UpdateExpiryTimeScheduled"));
            } catch (SynchException e) {
                logErrorMessage("Activity.Out.RecordsPendingUpdateExpiry", e);
                throw new ForecastDialogException("Error while updating expiry time.", e);
            } catch (Exception e) {
                log.error("UpdateExpiryTime.Failed: " + getLanguage().getString("ForecastEventType.UpdateExpiryTimeFailed"), e);
                throw new ForecastDialogException("Error while updating expiry time.", e);
            }
        }
    }

    /*
     * Make the selected taskRuns current. If successful, update the current forecasts table. Propagate changes to the other environments.
     */
    private void approveCurrentForecasts() {
        // Only the runs that were made current are uploaded, after the log entries. The current
        // forecasts top filters are cleared so the newly current runs show after the reload.
        ForecastTaskRun[] items = currentForecastsPanel.bottomListGetSelectedItems();
        if (items.length > 0) {
            ForecastTaskRun[] currentItems = setTaskRunsCurrent(items);
            if (!synchProfileId.equals("Local")) {
                //Synchronise if not Local Session.
                String[] taskRunIds = forecastTaskRuns.getTaskRunIds(currentItems);
                // The upload is keyed by the environment's system activity descriptor id, not by
                // the approved runs' ids.
                synchroniseLogEntriesUpload(environment.getSystemActivityDescriptor().getId());
                synchroniseForecastUploads(taskRunIds);
            }
            removeCurrentForecastsTopFilters();
            refreshForecastManager();
        }
    }

    /**
     * Open and OC task runs are skipped; a message is shown when not all others could be made current.
     */
    private ForecastTaskRun[] setTaskRunsCurrent(ForecastTaskRun[] items) {
        // Example: three selected, one open and two others of which one fails, gives one returned
        // run and the warning dialog. Skipped runs do not trigger the warning.
        ModuleInstanceRunDescriptors modDescriptors = dataStore.getRuns().getModuleInstanceRunDescriptors();
        ArrayList<ForecastTaskRun> res = new ArrayList<ForecastTaskRun>();
        boolean allApproved = true;
        for (ForecastTaskRun taskRun : items) {
            if (!taskRun.isOpen() && taskRun.getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.OC) {
                if (forecastTaskRuns.makeTaskRunCurrent(modDescriptors, taskRun))
                    res.add(taskRun);
                else
                    allApproved = false;
            }
        }
        if (!allApproved) {
            JOptionPane.showMessageDialog(this, getLanguage().getString("ForecastDialog.NotAllSelectedForecastsApproved"),
                    getLanguage().getString("Global.ForecastManager"), JOptionPane.WARNING_MESSAGE);
        }
        return res.toArray(new ForecastTaskRun[res.size()]);
    }

    /**
     * Send current modulInstances to other environments.
     */
    private boolean synchroniseForecastUploads(String[] taskRunIds) {
        // Returns true only when every id was scheduled; the first exception stops the loop, and
        // the ids before it stay scheduled.
        boolean done = false;
        try {
            for (String taskRunId : taskRunIds) {
                synchManager.scheduleCurrentForecastUpload(taskRunId);
            }
            done = true;
        } catch (Exception ex) {
            logErrorMessage("Activity.Out.CurrentForecast", ex);
        }
        return done;
    }

    /**
     * Send log entries to central environment.
     */
    private boolean synchroniseLogEntriesUpload(String taskRunId) {
        // The appender is flushed first so pending log entries are written before the upload is
        // scheduled.
        boolean done = false;
        LogEntriesTableLogAppender.flush();
        try {
            synchManager.scheduleLogEntriesUpload(taskRunId);
            done = true;
        } catch (Exception ex) {
            logErrorMessage("Activity.Out.LogEntries", ex);
        }
        return done;
    }

    /**
     * Logs the failed activity with the exception and shows the same message to the user in an
     * error dialog.
     */
    private void logErrorMessage(String activity, Exception exception) {
        StringBuffer msg = new StringBuffer();
        msg.append(getLanguage().getString("ForecastDialog.13") + activity + ".\n");
        msg.append(getLanguage().getString("ForecastDialog.14"));
        msg.append(ExceptionUtils.getMessage(exception));
        log.error(msg.toString(), exception);
        JOptionPane.showMessageDialog(this, msg + getLanguage().getString("ForecastDialog.15"),
                getLanguage().getString("Global.ForecastManager"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Schedules a download of each given task run. When scheduling fails an error message is shown and false is returned.
     */
    private boolean synchroniseForecastDownloads(String[] taskRunIds) {
        // done starts true and turns false at the first failure, which stops the loop; earlier ids
        // stay scheduled. The message is built the same way as in logErrorMessage.
        boolean done = true;
        try {
            for (String taskRunId : taskRunIds) {
                synchManager.scheduleForecastDownload(taskRunId);
            }
        } catch (Exception ex) {
            StringBuffer msg = new StringBuffer();
            msg.append(getLanguage().getString("ForecastDialog.13") + "Activity.In.ForecastData" + ".\n");
            msg.append(getLanguage().getString("ForecastDialog.14"));
            msg.append(ExceptionUtils.getMessage(ex));
            log.error(msg.toString(), ex);
            JOptionPane.showMessageDialog(this, msg + getLanguage().getString("ForecastDialog.15"),
                    getLanguage().getString("Global.ForecastManager"), JOptionPane.ERROR_MESSAGE);
            done = false;
        }
        return done;
    }

    private static void initLanguage() {
        // The bundle is looked up by this class's package name and the base name "messages".
        messages = Messages.initLanguage(ForecastDialog.class.getPackage().getName(), "messages");
    }

    /**
     * Static, so field initializers such as title can use it before run has loaded the bundle.
     */
    public static Messages getLanguage() {
        if (messages == null)
            initLanguage();
        return messages;
    }

    /**
     * Filters apply in list order, each narrowing the previous result; an empty list returns the
     * input array itself. Example: 10 runs, a first filter keeping 4 and a second keeping 1 of
     * those, gives 1.
     */
    private ForecastTaskRun[] applyFilters(ForecastTaskRun[] forecastTaskRuns, ArrayList<ForecastTaskRunFilter> filterList) {
        ForecastTaskRun[] filteredTaskRuns = forecastTaskRuns;
        for (ForecastTaskRunFilter forecastTaskRunFilter : filterList) {
            filteredTaskRuns = forecastTaskRunFilter.applyFilter(filteredTaskRuns);
        }
        return filteredTaskRuns;
    }

    /**
     * The selected cell becomes a filter only if it is an Integer or a non-empty String and a
     * column property is set (-1 means none). String filters get the date format, presumably for
     * date columns. Adding a filter resets sorting, enables the remove button and reloads.
     */
    private void addFilter(ForecastListBox listBox, JButton removeFilterButton) {
        Object filterObject = listBox.getFilterObject();
        int filterProperty = listBox.getFilterProperty();

        boolean validFilterObject = (filterObject != null && (filterObject instanceof Integer || (filterObject instanceof String
                && !((String) filterObject).equalsIgnoreCase(""))));
        if (!validFilterObject || (filterProperty == -1)) {
            JOptionPane.showMessageDialog(this, getLanguage().getString("ForecastDialog.CannotApplyFilterBySelection"),
                    getLanguage().getString("Global.ForecastManager"), JOptionPane.WARNING_MESSAGE);
        } else {
            if (filterObject instanceof String) {
                listBox.addFilter(new ForecastTaskRunFilter((String) filterObject, filterProperty, dateFormat));
            } else {
                listBox.addFilter(new ForecastTaskRunFilter((Integer) filterObject, filterProperty));
            }
            listBox.resetDefaultSortingOptions();
            removeFilterButton.setEnabled(true);
            refreshForecastManager();
        }
    }

    /**
     * Same rules as the ForecastListBox overload, applied to the expiry tab's list box.
     */
    private void addFilter(ForecastExpiryTimeListBox listBox, JButton removeFilterButton) {
        Object filterObject = listBox.getFilterObject();
        int filterProperty = listBox.getFilterProperty();

        boolean validFilterObject = (filterObject != null && (filterObject instanceof Integer || (filterObject instanceof String && !((String) filterObject)
                .equalsIgnoreCase(""))));
        if (!validFilterObject || (filterProperty == -1)) {
            JOptionPane.showMessageDialog(this, getLanguage().getString("ForecastDialog.CannotApplyFilterBySelection"),
                    getLanguage().getString("Global.ForecastManager"), JOptionPane.WARNING_MESSAGE);
        } else {
            if (filterObject instanceof String) {
                listBox.addFilter(new ForecastTaskRunFilter((String) filterObject, filterProperty, dateFormat));
            } else {
                listBox.addFilter(new ForecastTaskRunFilter((Integer) filterObject, filterProperty));
            }
            listBox.resetDefaultSortingOptions();
            removeFilterButton.setEnabled(true);
            refreshForecastManager();
        }
    }

    /**
     * Does not reload; callers either call refreshForecastManager or run right before the timer's
     * reload.
     */
    private void removeFilters(ForecastListBox listBox, JButton removeFilterButton) {
        removeFilterButton.setEnabled(false);
        listBox.removeFilters();
        listBox.resetDefaultSortingOptions();
    }

    private void removeFilters(ForecastExpiryTimeListBox listBox, JButton removeFilterButton) {
        removeFilterButton.setEnabled(false);
        listBox.removeFilters();
        listBox.resetDefaultSortingOptions();
    }

    /**
     * With docking the button is bound to this panel, otherwise to its root pane; either way a
     * click only marks the plugin as not alive.
     */
    public JButton getCloseButton() {
        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                closeButtonActionPerformed(event);
            }
        };
        if (dockingFramework)
            return FewsDialogUtil.createCloseButton(this, actionListener);
        else
            return FewsDialogUtil.createCloseButton(this.getRootPane(), actionListener);
    }

    public JButton getHelpButton() {
        return FewsDialogUtil.createHelpButton(this, createHelpTopicListener());
    }

    /**
     * Close comes before help in the standard command row.
     */
    public JToolBar getToolBar() {
        JButton help = getHelpButton();
        JButton close = getCloseButton();
        List<JButton> buttons = new ArrayList<JButton>();
        buttons.add(close);
        buttons.add(help);
        return FewsDialogUtil.getStandardCommandRow(buttons);
    }

    /**
     * Fixed at construction; it is not refreshed when the language changes.
     */
    public String getTitle() {
        return this.title;
    }

}
