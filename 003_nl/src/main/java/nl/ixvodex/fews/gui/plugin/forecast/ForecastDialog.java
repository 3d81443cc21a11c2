/*
 * A Swing panel for managing forecast task runs, with tabs for the forecast overview (local and
 * central runs), current forecasts, expiry times, and optionally modifiers and an archive, plus a
 * workflow schema tab added when first asked for. run() stores the environment, builds the tabs
 * through init(), registers data store listeners, then starts a 300 ms Swing timer and two
 * background threads. Data listeners and system time changes only set a dirty flag; the timer
 * consumes the flag and interrupts the load thread, which posts loadTaskRuns to the event thread
 * to refill every list through its filters and re-check button states. Button presses arrive as
 * action command strings in buttonActionPerform, which routes them to the open, download, approve,
 * rerun, promote, expiry, delete and filter handlers. Archive downloads are requested through a
 * flag that a separate polling thread consumes, and dispose() clears alive, removes listeners and
 * stops both threads.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.fews.castor.ExtraDispatchTimeThresholdComplexType;
import nl.ixvodex.fews.castor.ForecastManagementDisplayComplexType;
import nl.ixvodex.fews.castor.TimeThresholdComplexType;
import nl.ixvodex.fews.common.colors.TimeThresholds;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.logging.LogEntriesTableLogAppender;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.gui.plugin.selection.SegmentNodeUtils;
import nl.ixvodex.fews.gui.plugin.selection.TaskRunSelection;
import nl.ixvodex.fews.gui.plugin.systemmonitor.ShowLogFileUtils;
import nl.ixvodex.fews.gui.plugin.systemmonitor.SystemMonitorDialog;
import nl.ixvodex.fews.gui.plugin.thresholdeventsviewer.PeriodSelectionDialog;
import nl.ixvodex.fews.gui.plugin.workflownavigator.WorkflowNavigator;
import nl.ixvodex.fews.gui.plugin.workflowschema.WorkflowNode;
import nl.ixvodex.fews.gui.plugin.workflowschema.WorkflowNodes;
import nl.ixvodex.fews.gui.plugin.workflowschema.WorkflowSchemaPanel;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunProperties;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.log.AuditLoggingUtils;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.ImportArchive;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.ImportForecastTaskRunDescriptorProvider;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.MnemonicUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ForecastDialog extends JPanel implements FewsExplorerPlugin,
                ForecastDialogEnvironment, TitleProvider, ConfigFileConsumer {
    private static final Logger log = LogManager.getLogger();

    /**
     * Read once from the global property "docking" (default true); getCloseButton uses it to
     * decide whether the close button is bound to this panel or to its root pane.
     */
    private final boolean dockingFramework = GlobalProperties.getBoolean("docking", true);

    /**
     * Set to true at the end of run(), just before the two threads start, so their loops do not
     * exit at once; dispose() clears it, and each loop then ends on its next check or
     * interruption.
     */
    private boolean alive = false;
    /**
     * Request flag. The DOWNLOAD_FROM_ARCHIVE command sets it and the download thread consumes it
     * with getAndSet(false), so several clicks before the next poll lead to a single download run.
     */
    private AtomicBoolean downloadDataFromArchive = new AtomicBoolean();

    private FewsEnvironment environment = null;
    private DataStore dataStore = null;
    private FastDateFormat dateFormat = null;
    private WorkflowDescriptors workflowDescriptors = null;
    /**
     * Long.MIN_VALUE is a sentinel, so the first timer tick almost surely sees a different system
     * time and marks the GUI dirty.
     */
    private long systemTime = Long.MIN_VALUE;

    private JTabbedPane tabbedPane = new JTabbedPane();
    private ForecastPanel forecastOverviewPanel = null;
    private ForecastPanel currentForecastsPanel = null;
    private ForecastExpiryTimePanel forecastExpiryTimePanel = null;
    private ForecastModifierPanel forecastModifierPanel = null;
    private ForecastArchivePanel forecastArchivePanel = null;
    private WorkflowSchemaPanel workflowSchemaPanel = null;
    /**
     * Set from listener callbacks that may come from any thread, and cleared only by the timer
     * with getAndSet, so a change that arrives during a refresh is not lost but causes one more
     * refresh.
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean(false);
    /**
     * Becomes true once the archive tab question is settled (no archive configured, or a connected
     * server was handled). While it is false, every timer tick calls addArchivePanel again, which
     * is how a server that was not yet connected is picked up later.
     */
    private final AtomicBoolean archivePanelAdded = new AtomicBoolean(false);

    /**
     * Created with the instance but started only in run(); it idles until refreshForecastManager
     * interrupts it.
     */
    private final Thread loadThread = ThreadUtils.newThread(this::loadRunnable, "_ForecastDialogLoadThread");
    /**
     * Polls the downloadDataFromArchive flag every 100 ms for as long as alive is true.
     */
    private final Thread downloadDataFromArchiveThread = ThreadUtils.newThread(this::downloadFromArchive, "_ForecastDialogDownloadDataFromArchiveThread");

    private ConfigFile configFile = null;
    private TimeThresholds defaultTimeThresholds = null;
    /**
     * Each Box pairs a set of workflow ids with the thresholds configured for them; it stays null
     * when no config file was given before run().
     */
    private Box<Set<String>, TimeThresholds>[] extraTimeThresholds = null;
    private ArchiveServer archiveServer = null;
    private PeriodSelectionDialog periodSelectionDialog;

    /**
     * A javax.swing.Timer, so refreshTimerListener always runs on the event dispatch thread; it is
     * started in run() and stopped in dispose().
     */
    Timer refreshTimer = new Timer(300, this::refreshTimerListener);

    /**
     * Called from the timer until archivePanelAdded is true. With Archive.NONE no tab is built and
     * the flag is set at once. With no server connection it returns without setting the flag, so
     * the next tick tries again. With a connection the tab is built only if the server version
     * matches; a mismatch is only logged at debug level, and in both cases the flag is set so the
     * check is not repeated.
     */
    private void addArchivePanel() {
        Archive archive = environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive();
        if (archive == Archive.NONE) {
            archivePanelAdded.set(true);
            return;
        }
        if (!ArchiveServer.isConnected()) {
            return;
        }

        if(ArchiveServer.isVersionMatched()) {
            createArchivePanel();
        } else  if (log.isDebugEnabled()) {
            log.debug(Messages.get("ForecastDialog.ArchiveNotVersionMatched"));
        }

        archivePanelAdded.set(true);
    }

    /**
     * Body of loadThread. It waits, polling every 150 ms, while a repair/defrag runs or the panel
     * is not showing, then posts one load to the event thread and sleeps. When
     * refreshForecastManager interrupts this thread, the Interruption caught below restarts the
     * loop while alive is true and so triggers the next load; after dispose() it ends the thread.
     */
    private void loadRunnable() {
        while (alive) {
            try {
                //postpone load on repair/defrag
                while (environment.isRepairAndDefragRunning() || !isShowing())
                    ThreadUtils.sleep(150);
                // The load touches Swing components, so it runs on the event thread; the finally
                // block resets the cursor even if loadTaskRuns throws.
                EventQueue.invokeLater(() -> {
                    try {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        loadTaskRuns();
                    } finally {
                        setCursor(null);
                    }
                });
                ThreadUtils.sleep();
            } catch (Interruption interruption) {
                if (!alive)
                    return;
            }
        }
    }

    /**
     * Order matters here. Nothing happens while the panel is hidden. A change in system time marks
     * the GUI dirty before the repair/defrag check, so a dirty flag set during repair survives and
     * is acted on at the first tick after repair ends. The archive tab is attempted before the
     * dirty flag is read, and the flag is cleared only when a refresh is actually requested.
     */
    private void refreshTimerListener(ActionEvent event) {
        if (!isShowing())
            return;
        long systemTime = environment.getSystemTime();
        if (systemTime != this.systemTime) {
            this.systemTime = systemTime;
            guiDirty.set(true);
        }
        if (environment.isRepairAndDefragRunning())
            return;
        if(!archivePanelAdded.get())
            addArchivePanel();

        if (!guiDirty.getAndSet(false))
            return;
        refreshForecastManager();
    }

    /**
     * The argument is ignored; only the flag is set, because this listener may run off the event
     * thread and the timer does the refresh on it.
     */
    private void taskRunsChangeListener(TaskRunDescriptors descriptors) {
        guiDirty.set(true);
    }

    /**
     * Same pattern as taskRunsChangeListener: the first simulated blob of a task run only marks
     * the GUI dirty.
     */
    private void firstTaskRunSimulatedBlobAddedListener(TaskRunDescriptor[] descriptors) {
        guiDirty.set(true);
    }

    private static ActionListener createHelpTopicListener() {
        return FewsGuiUtil.createHelpTopicListener(WindowUtils.findTopWindow(), 7, "Forecast Manager");
    }

    /**
     * Needs environment and dataStore, so it is called from run() after they are assigned.
     * Thresholds are read only when setConfigFile was called before run(); otherwise the panels
     * get null thresholds. The tab order is Forecast Overview, Current Forecasts, Forecast Expiry
     * Time, then Modifiers when present; the archive tab is added later by the timer.
     */
    private void init() {
        if (configFile != null)
            initTimeThresholds();

        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(900, 500));
        add(tabbedPane, BorderLayout.CENTER);

        //  display "Forecast Overview"
        forecastOverviewPanel = new ForecastPanel(this, defaultTimeThresholds, extraTimeThresholds);
        forecastOverviewPanel.setContextMenuListener(contextMenuListener);

        // The modifier panel is built only when modifier types are defined and the client is
        // stand-alone or the local data source is not embedded. For example, a non-stand-alone
        // client on an embedded local source gets no modifier tab.
        if (!(environment.getRegionConfig().getModifierTypes().isUndefined() || !environment.getClientType().isStandAlone() && environment.getDataSource().getLocal().isEmbedded()))
            forecastModifierPanel = new ForecastModifierPanel(this, environment);

        // Refreshing starts right after creation, before the tab and its buttons are set up
        // further below.
        if (forecastModifierPanel != null)
            forecastModifierPanel.startRefreshing();

        // With an embedded local source the tab shows two lists with their own titles. Otherwise
        // the top list is hidden and the bottom list takes the title that the top list uses in the
        // embedded case.
        if (environment.getDataSource().getLocal().isEmbedded()) {
            forecastOverviewPanel.setTopListTitle(Messages.get("ForecastDialog.0"));
            forecastOverviewPanel.setBottomListTitle(Messages.get("ForecastDialog.1"));
        } else {
            forecastOverviewPanel.hideTopPanel();
            forecastOverviewPanel.setBottomListTitle(Messages.get("ForecastDialog.0"));
        }

        // Every action button starts disabled; checkForecastOverviewButtons and loadTaskRuns
        // enable them later from the selection and the environment.
        MnemonicUtils.setTextAndMnemonic(forecastOverviewPanel.bottomButton1, Messages.get("Global.Open"));
        forecastOverviewPanel.bottomButton1.setEnabled(false);
        MnemonicUtils.setTextAndMnemonic(forecastOverviewPanel.bottomButton2, Messages.get("Global.Run"));
        forecastOverviewPanel.bottomButton2.setToolTipText(Messages.get("ForecastDialog.run.selected.forecasts"));
        forecastOverviewPanel.bottomButton2.setEnabled(false);
        MnemonicUtils.setTextAndMnemonic(forecastOverviewPanel.bottomButton3, Messages.get("Global.Redownload"));
        forecastOverviewPanel.bottomButton3.setEnabled(false);
        // Redownload is shown only for an embedded local source on an OC client; elsewhere it
        // stays hidden whatever checkForecastOverviewButtons enables.
        forecastOverviewPanel.bottomButton3.setVisible(dataStore.getDataSource().getLocal().isEmbedded() && environment.getClientType() == ClientType.OC);
        MnemonicUtils.setTextAndMnemonic(forecastOverviewPanel.promoteButton, Messages.get("Global.Promote"));
        forecastOverviewPanel.promoteButton.setEnabled(false);
        // The promote command is set here directly because setButtonActionCommands below takes
        // only the four main buttons.
        forecastOverviewPanel.promoteButton.setActionCommand("PROMOTE");
        MnemonicUtils.setTextAndMnemonic(forecastOverviewPanel.bottomAddFilterButton, Messages.get("Global.FilterBySelection"));
        forecastOverviewPanel.bottomAddFilterButton.setEnabled(false);
        MnemonicUtils.setTextAndMnemonic(forecastOverviewPanel.bottomRemoveFilterButton, Messages.get("Global.RemoveFilter"));
        forecastOverviewPanel.bottomRemoveFilterButton.setEnabled(false);

        MnemonicUtils.setTextAndMnemonic(forecastOverviewPanel.topButton1, Messages.get("Global.Download"));
        forecastOverviewPanel.topButton1.setEnabled(false);
        MnemonicUtils.setTextAndMnemonic(forecastOverviewPanel.topAddFilterButton, Messages.get("Global.FilterBySelection"));
        forecastOverviewPanel.topAddFilterButton.setEnabled(false);
        MnemonicUtils.setTextAndMnemonic(forecastOverviewPanel.topRemoveFilterButton, Messages.get("Global.RemoveFilter"));
        forecastOverviewPanel.topRemoveFilterButton.setEnabled(false);

        // These strings are what buttonActionPerform matches on; a renamed command must be changed
        // in both places or the button does nothing.
        forecastOverviewPanel.setButtonActionCommands("OPEN", "RERUN", "REDOWNLOAD", "DOWNLOAD");
        // When the environment has no forecast pane, the first bottom button (Open) is hidden,
        // since opening task runs has nowhere to show them.
        if (!environment.isForecastPaneAvailable())
            forecastOverviewPanel.hideFirstBottomButton();
        forecastOverviewPanel.setFilterButtonActionCommands("ADD_FORECAST_OVERVIEW_BOTTOM_FILTER", "REMOVE_FORECAST_OVERVIEW_BOTTOM_FILTER",
                "ADD_FORECAST_OVERVIEW_TOP_FILTER", "REMOVE_FORECAST_OVERVIEW_TOP_FILTER");
        // Button states are re-evaluated on every change of the bottom selection, so permission
        // and run type checks follow what the user has selected.
        forecastOverviewPanel.addBottomRowSelectionListener(e -> checkForecastOverviewButtons());
        MnemonicUtils.addTab(tabbedPane, forecastOverviewPanel, Messages.get("Global.ForecastOverview"));

        //  display "Current Forecasts"
        currentForecastsPanel = new ForecastPanel(this, defaultTimeThresholds, extraTimeThresholds);
        currentForecastsPanel.setContextMenuListener(contextMenuListener);
        currentForecastsPanel.topForecastBorder.setTitle(Messages.get("Global.CurrentForecasts"));
        currentForecastsPanel.topAddBranchFilterButton.setVisible(false);
        currentForecastsPanel.setTopListTitle(Messages.get("ForecastDialog.2"));
        if (environment.getDataSource().getLocal().isEmbedded())
            currentForecastsPanel.setBottomListTitle(Messages.get("ForecastDialog.3"));
        else
            currentForecastsPanel.setBottomListTitle(Messages.get("ForecastDialog.0"));

        currentForecastsPanel.optionsPanel.setVisible(false);

        currentForecastsPanel.topButton1.setVisible(false);
        currentForecastsPanel.topButton1.setEnabled(false);
        MnemonicUtils.setTextAndMnemonic(currentForecastsPanel.topAddFilterButton, Messages.get("Global.FilterBySelection"));
        currentForecastsPanel.topAddFilterButton.setEnabled(false);
        MnemonicUtils.setTextAndMnemonic(currentForecastsPanel.topRemoveFilterButton, Messages.get("Global.RemoveFilter"));
        currentForecastsPanel.topRemoveFilterButton.setEnabled(false);
        MnemonicUtils.setTextAndMnemonic(currentForecastsPanel.bottomButton1, Messages.get("Global.Approve"));
        currentForecastsPanel.bottomButton1.setEnabled(false);
        currentForecastsPanel.bottomButton2.setVisible(false);
        currentForecastsPanel.bottomButton2.setEnabled(false);
        currentForecastsPanel.bottomButton3.setVisible(false);
        currentForecastsPanel.bottomButton3.setEnabled(false);
        currentForecastsPanel.promoteButton.setVisible(false);
        currentForecastsPanel.promoteButton.setEnabled(false);
        MnemonicUtils.setTextAndMnemonic(currentForecastsPanel.bottomAddFilterButton, Messages.get("Global.FilterBySelection"));
        currentForecastsPanel.bottomAddFilterButton.setEnabled(false);
        MnemonicUtils.setTextAndMnemonic(currentForecastsPanel.bottomRemoveFilterButton, Messages.get("Global.RemoveFilter"));
        currentForecastsPanel.bottomRemoveFilterButton.setEnabled(false);

        // Only APPROVE is given a real command; the empty strings belong to buttons hidden above
        // and match no branch in buttonActionPerform.
        currentForecastsPanel.setButtonActionCommands("APPROVE", "", "", "");
        currentForecastsPanel.setFilterButtonActionCommands("ADD_CURRENT_FORECASTS_BOTTOM_FILTER",
                "REMOVE_CURRENT_FORECASTS_BOTTOM_FILTER", "ADD_CURRENT_FORECASTS_TOP_FILTER",
                "REMOVE_CURRENT_FORECASTS_TOP_FILTER");

        currentForecastsPanel.addBottomRowSelectionListener(listSelectionEvent -> checkCurrentForecastsButtons());
        MnemonicUtils.addTab(tabbedPane, currentForecastsPanel, Messages.get("Global.CurrentForecasts"));

        //  display "Forecast Expiry Time"
        forecastExpiryTimePanel = new ForecastExpiryTimePanel(this);
        forecastExpiryTimePanel.setButtonActionCommands("CHANGE_EXPIRY_TIME", "DELETE");
        forecastExpiryTimePanel.setFilterButtonActionCommands("ADD_FORECAST_EXPIRY_TIME_FILTER", "REMOVE_FORECAST_EXPIRY_TIME_FILTER");
        forecastExpiryTimePanel.setContextMenuListener(contextMenuListener);
        MnemonicUtils.addTab(tabbedPane, forecastExpiryTimePanel, Messages.get("Global.ForecastExpiryTime"));

        //  display "Modifiers" when the modifier panel has been created
        if (forecastModifierPanel != null) {
            forecastModifierPanel.setContextMenuListener(contextMenuListener);
            MnemonicUtils.addTab(tabbedPane, forecastModifierPanel, Messages.get("Global.Modifier"));
            MnemonicUtils.setTextAndMnemonic(forecastModifierPanel.addFilterButton, Messages.get("Global.FilterBySelection"));
            forecastModifierPanel.addFilterButton.setEnabled(false);
            MnemonicUtils.setTextAndMnemonic(forecastModifierPanel.removeFilterButton, Messages.get("Global.RemoveFilter"));
            forecastModifierPanel.removeFilterButton.setEnabled(false);
            forecastModifierPanel.showModifierDetailsButton.setEnabled(false);
            MnemonicUtils.setTextAndMnemonic(forecastModifierPanel.showModifierDetailsButton, Messages.get("ForecastDialog.modifiers.showDetails"));

            forecastModifierPanel.setFilterButtonActionCommands("ADD_FORECAST_OVERVIEW_FILTER", "REMOVE_FORECAST_OVERVIEW_FILTER");
            MnemonicUtils.addTab(tabbedPane, forecastModifierPanel, Messages.get("Global.Modifier"));
        }
    }
    /**
     * initArchive can leave archiveServer null after an IOException; then no tab is built, and
     * because addArchivePanel sets archivePanelAdded afterwards anyway, the archive tab is not
     * tried again for this panel's lifetime.
     */
    private void createArchivePanel() {
        initArchive();
        if (archiveServer == null)
            return;
        forecastArchivePanel = new ForecastArchivePanel(this, defaultTimeThresholds, extraTimeThresholds);
        forecastArchivePanel.setTopListTitle(Messages.get("ForecastDialog.16"));
        forecastArchivePanel.setBottomListTitle(Messages.get("ForecastDialog.1"));

        MnemonicUtils.setTextAndMnemonic(forecastArchivePanel.bottomButton1, Messages.get("Global.Approve"));
        forecastArchivePanel.bottomButton1.setVisible(false);
        forecastArchivePanel.bottomButton2.setVisible(false);
        forecastArchivePanel.bottomButton2.setEnabled(false);
        forecastArchivePanel.bottomButton3.setVisible(false);
        forecastArchivePanel.bottomButton3.setEnabled(false);
        MnemonicUtils.setTextAndMnemonic(forecastArchivePanel.bottomAddFilterButton, Messages.get("Global.FilterBySelection"));
        forecastArchivePanel.bottomAddFilterButton.setEnabled(false);
        MnemonicUtils.setTextAndMnemonic(forecastArchivePanel.bottomRemoveFilterButton, Messages.get("Global.RemoveFilter"));
        forecastArchivePanel.bottomRemoveFilterButton.setEnabled(false);

        // Whatever setButtonActionCommands gives topButton1, the setActionCommand call further
        // down runs later, so the archive tab's top Download button ends up with
        // DOWNLOAD_FROM_ARCHIVE and goes to the archive download thread instead of the
        // synchronizer.
        forecastArchivePanel.setButtonActionCommands("APPROVE", "", "", "DOWNLOAD");
        forecastArchivePanel.setFilterButtonActionCommands("ADD_ARCHIVE_FORECAST_BOTTOM_FILTER",
                "REMOVE_ARCHIVE_FORECAST_BOTTOM_FILTER", "ADD_ARCHIVE_FORECASTS_TOP_FILTER",
                "REMOVE_ARCHIVE_FORECAST_TOP_FILTER");

        MnemonicUtils.setTextAndMnemonic(forecastArchivePanel.topAddFilterButton, Messages.get("Global.FilterBySelection"));
        // Unlike the other tabs, the top filter button starts enabled here; addArchiveFilter still
        // rejects a selection that gives no usable filter value.
        forecastArchivePanel.topAddFilterButton.setEnabled(true);
        MnemonicUtils.setTextAndMnemonic(forecastArchivePanel.topRemoveFilterButton, Messages.get("Global.RemoveFilter"));
        forecastArchivePanel.topRemoveFilterButton.setEnabled(false);

        forecastArchivePanel.topAddBranchFilterButton.setVisible(false);
        forecastArchivePanel.topRemoveFilterButton.setVisible(true);

        MnemonicUtils.setTextAndMnemonic(forecastArchivePanel.topButton1, Messages.get("Global.Download"));
        forecastArchivePanel.topButton1.setActionCommand("DOWNLOAD_FROM_ARCHIVE");

        MnemonicUtils.setTextAndMnemonic(forecastArchivePanel.topButton2, Messages.get("ForecastArchivePanel.ShowPeriod"));
        forecastArchivePanel.topButton2.setActionCommand("SHOW_ARCHIVE_PERIOD_DIALOG");

        // The tab is shown with a loading message in its top list; the date format and archive
        // configuration are handed over before any data is loaded through loadDataFromArchive.
        forecastArchivePanel.startRefreshing();
        MnemonicUtils.addTab(tabbedPane, forecastArchivePanel, Messages.get("Global.ForecastArchive"));
        forecastArchivePanel.setDateFormat(dateFormat);
        forecastArchivePanel.setArchiveConfig(archiveServer.getArchiveConfig());
        forecastArchivePanel.setMessageInTopListBox(Messages.get("ForecastArchivePanel.LoadingDataMessage"));
    }

    /**
     * Looks up the server for the configured archive's search and base URLs; on IOException the
     * error is logged and archiveServer keeps its earlier value, which is null on the first call.
     */
    private void initArchive() {
        Archive archive = environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive();
        try {
            archiveServer = ArchiveServer.getArchiveServer(
                    archive.getElasticSearchURL(),
                    archive.getBaseUrlServer());
        } catch (IOException e) {
            log.error("An error was thrown when trying to add the status panel");
            log.error(e);
        }
    }

    /**
     * Unmarshals the display config, builds the default thresholds, then, for each extra threshold
     * block, collects workflow ids given by explicit id and by wildcard pattern. A block whose ids
     * and patterns match no known workflow is dropped. For example, id "A" that is not configured
     * plus a pattern matching B1 and B2 gives {B1, B2} and one warning for A. A DataStoreException
     * is rethrown unchecked, so run() fails.
     */
    private void initTimeThresholds() {
        try {
            ForecastManagementDisplayComplexType castor = (ForecastManagementDisplayComplexType) configFile.unmarshal(ForecastManagementDisplayComplexType.class);
            defaultTimeThresholds = createTimeThresholds(castor.getDefaultDispatchTimeThreshold().getTimeThreshold());

            int extraDispatchTimeThresholdCount = castor.getExtraDispatchTimeThresholdCount();
            List addendums = new ArrayList();
            WorkflowDescriptors workflowDescriptors = environment.getRegionConfig().getWorkflowDescriptors();
            for (int i = 0; i < extraDispatchTimeThresholdCount; i++) {
                ExtraDispatchTimeThresholdComplexType extraDispatchTimeThresholdComplexType = castor.getExtraDispatchTimeThreshold(i);
                Set workflowIds = new HashSet();
                addWorkflowsById(workflowDescriptors, extraDispatchTimeThresholdComplexType, workflowIds);
                addWorkflowsByPattern(workflowDescriptors, extraDispatchTimeThresholdComplexType, workflowIds);
                if (!workflowIds.isEmpty()) {
                    TimeThresholds timeThresholds = createTimeThresholds(extraDispatchTimeThresholdComplexType.getTimeThreshold());
                    addendums.add(new Box(workflowIds, timeThresholds));
                }
            }
            // The list is turned into a typed array; when every block was dropped the panels
            // receive an empty array, not null.
            extraTimeThresholds = (Box<Set<String>, TimeThresholds>[]) Box.clasz.newArrayFrom(addendums);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only ids that the region's workflow descriptors know are kept; each unknown id is logged as
     * a config warning that names the config file, and the run goes on.
     */
    private void addWorkflowsById(WorkflowDescriptors workflowDescriptors,
            ExtraDispatchTimeThresholdComplexType extraDispatchTimeThresholdComplexType,
            Set workflowIds) {
        int workflowIdCount = extraDispatchTimeThresholdComplexType.getWorkflowIdCount();
        for (int k = 0; k < workflowIdCount; k++) {
            String workflowId = extraDispatchTimeThresholdComplexType.getWorkflowId(k);
            if (workflowDescriptors.get(workflowId) != null)
                workflowIds.add(workflowId);
            else
                log.warn("Config.Warn: No workflow found for id " + workflowId + ". See " + configFile);
        }
    }

    /**
     * Every pattern is tested against every configured workflow, so the cost is patterns times
     * workflows; because workflowIds is a Set, an id matched by both an explicit id and a pattern,
     * or by two patterns, appears once.
     */
    private static void addWorkflowsByPattern(WorkflowDescriptors workflowDescriptors, ExtraDispatchTimeThresholdComplexType extraDispatchTimeThreshold, Set workflowIds) {
        int count = extraDispatchTimeThreshold.getWorkflowIdPatternCount();
        for (int j = 0; j < count; j++) {
            WildcardPattern pattern = new WildcardPattern(extraDispatchTimeThreshold.getWorkflowIdPattern(j));
            for (int k = 0; k < workflowDescriptors.size(); k++) {
                String workflowId = workflowDescriptors.get(k).getId();
                if (pattern.matches(workflowId))
                    workflowIds.add(workflowId);
            }
        }
    }

    /**
     * If any selected run lacks run permission, Run is disabled with the denied tooltip and the
     * method returns before touching Redownload and Promote, which keep their earlier states.
     * Otherwise Run is enabled only when every selected run is of type FS, and Redownload whenever
     * a synchronizer exists. Promote is enabled when the client is SA and at least one selected
     * run is temporary. With no selection both loops are skipped, so Run ends up enabled and
     * Promote disabled; rerunForecast returns on an empty selection.
     */
    private void checkForecastOverviewButtons() {
        ForecastTaskRun[] forecastTaskRuns = forecastOverviewPanel.bottomListGetSelectedItems();
        for (ForecastTaskRun forecastTaskRun : forecastTaskRuns) {
            // If the user has no permission to run the workflow disable the button.
            if (!Permissions.getInstance().hasPermission(forecastTaskRun.getWorkflowDescriptor().getRunPermission())) {
                forecastOverviewPanel.bottomButton2.setEnabled(false);
                forecastOverviewPanel.bottomButton2.setToolTipText(Messages.get("ForecastOverviewPanel.run.selected.forecasts.denied"));
                return;
            }
        }
        boolean selectedTaskRunsAreFS = true;
        boolean promoteable = false;

        //  Check if the selected TaskRuns are FS TaskRuns and whether a temporary run can be promoted.
        for (ForecastTaskRun forecastTaskRun : forecastTaskRuns) {
            if (forecastTaskRun.getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.FS)
                selectedTaskRunsAreFS = false;
            if (environment.getClientType() == ClientType.SA) {
                TaskRunDescriptor taskRunDescriptor = forecastTaskRun.getTaskRunDescriptor();
                if (taskRunDescriptor.isTemporary())
                    promoteable = true;
            }

        }
        forecastOverviewPanel.bottomButton2.setToolTipText(Messages.get("ForecastOverviewPanel.run.selected.forecasts"));
        forecastOverviewPanel.bottomButton2.setEnabled(selectedTaskRunsAreFS);
        forecastOverviewPanel.bottomButton3.setEnabled(environment.getSynchronizer() != null);
        forecastOverviewPanel.promoteButton.setEnabled(promoteable);
    }

    /**
     * Approve is disabled as soon as one selected run lacks approve permission or is an archive
     * integration run; otherwise it is enabled, also for an empty selection, where
     * approveCurrentForecasts makes nothing current.
     */
    private void checkCurrentForecastsButtons() {
        ForecastTaskRun[] forecastTaskRuns = currentForecastsPanel.bottomListGetSelectedItems();
        for (ForecastTaskRun forecastTaskRun : forecastTaskRuns) {
            // If the user has no permission to approve or the run is an archive integration, disable the button.
            if (!Permissions.getInstance().hasPermission(forecastTaskRun.getWorkflowDescriptor().getApprovePermission())
                    || forecastTaskRun.getTaskRunDescriptor().getSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION) {
                currentForecastsPanel.bottomButton1.setEnabled(false);
                currentForecastsPanel.bottomButton1.setToolTipText(Messages.get("CurrentForecastsPanel.approve.selected.forecasts.denied"));
                return;
            }
        }

        currentForecastsPanel.bottomButton1.setToolTipText(Messages.get("CurrentForecastsPanel.approve.selected.forecasts"));
        currentForecastsPanel.bottomButton1.setEnabled(true);
    }

    /**
     * Both expiry actions hang on the same check: every selected run must pass
     * checkDeletePermission, which returns true for an empty selection.
     */
    private void checkForecastExpiryTimeButtons() {
        boolean hasPermission = checkDeletePermission(forecastExpiryTimePanel.getSelectedListBoxItems());

        forecastExpiryTimePanel.getChangeExpiryTimeButton().setEnabled(hasPermission);
        forecastExpiryTimePanel.getDeleteButton().setEnabled(hasPermission);

        forecastExpiryTimePanel.getChangeExpiryTimeButton().setEnabled(hasPermission);
    }

    //========================================================================
    // methods from the FewsExplorerPlugin interface

    @Override
    public void run(FewsEnvironment environment, String fewsDataDirPath) throws IOException {
        // The environment must not be null. The fields are set before init() because init reads
        // the environment and dataStore; listeners are registered after init so the panels exist
        // when they fire.
        Arguments.require.notNull(environment);
        this.environment = environment;
        dataStore = environment.getDataStore();
        dataStore.getConfig().getSystemConfig().getArchives().getArchive();
        dateFormat = environment.getDateFormat();
        init();

        // The title is set only when this panel sits directly in a Frame; in other containers the
        // title comes from getTitle().
        Container parent = getParent();
        if (parent instanceof Frame)
            ((Frame)parent).setTitle(Messages.get("Global.ForecastManagement"));

        workflowDescriptors = environment.getRegionConfig().getWorkflowDescriptors();

        // A synchronizer is optional. When present, every finished task run marks the GUI dirty.
        // Each registration below uses this panel as the owner, the same object dispose() passes
        // to removeListeners.
        if (environment.getSynchronizer() != null)
            environment.getSynchronizer().addTaskRunFinishedListener(this, taskRunId -> taskRunsChangeListener(dataStore.getRuns().getTaskRunDescriptors()));
        dataStore.getRuns().getTaskRunDescriptors().addChangeListener(this, obj -> taskRunsChangeListener((TaskRunDescriptors)obj));
        dataStore.getRuns().getModuleRunDescriptors().addCurrentsChangeListener(this, obj -> taskRunsChangeListener(null));
        dataStore.getRuns().getTimeSeriesBlobs().addTaskRunFirstSimulatedBlobAddedListener(this, eventDescriptors -> firstTaskRunSimulatedBlobAddedListener((TaskRunDescriptor[])eventDescriptors));

        // Download queues through the synchronizer, so it is enabled only when one exists;
        // loadTaskRuns sets the same state again through enableDownloadButton.
        forecastOverviewPanel.topButton1.setEnabled(environment.getSynchronizer() != null);

        forecastOverviewPanel.setDateFormat(dateFormat);
        currentForecastsPanel.setDateFormat(dateFormat);
        forecastExpiryTimePanel.setDateFormat(dateFormat);
        if (forecastModifierPanel != null)
            forecastModifierPanel.setDateFormat(dateFormat);

        refreshForecastManager();
        // Caps the size at the preferred 900 x 500 set in init().
        setMaximumSize(getPreferredSize());

        // Order: the timer starts, a wait cursor is shown until the first load clears it, alive is
        // set before the threads start so their loops do not exit at once, and then both threads
        // are launched.
        refreshTimer.start();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        alive = true;
        loadThread.start();
        downloadDataFromArchiveThread.start();
    }

    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public void toFront() {
        setVisible(true);
    }

    //========================================================================
    // methods from ForecastDialogEnvironment

    @Override
    public void refreshForecastManager() {
        // Does no loading itself; it only wakes loadThread, which posts loadTaskRuns to the event
        // thread. Any thread can call it, and calls close together may lead to a single load.
        ThreadUtils.interrupt(loadThread);
    }

    private void loadTaskRuns() {
        // A fresh snapshot of all forecast task runs is built on every load, so the lists always
        // show current data store contents, filtered again by each list box's own filters.
        ForecastTaskRuns taskRuns = new ForecastTaskRuns(dataStore, workflowDescriptors, dateFormat, environment,
                                                         false, false);

        ForecastTaskRun[] visibleTaskRuns = taskRuns.getLocalAvailableVisibleTaskRuns();
        // Ids are shown unless the environment's id/name/description choice gives "name".
        boolean idsVisible = !environment.getIdNameDescription("id", "name", "").equals("name");

        forecastOverviewPanel.setIdsVisible(idsVisible);
        currentForecastsPanel.setIdsVisible(idsVisible);
        forecastExpiryTimePanel.setIdsVisible(idsVisible);

        // The locally available visible runs feed four lists (overview bottom, modifier forecasts,
        // current bottom, archive bottom), each through its own filters, so a filter on one list
        // leaves the others unchanged.
        forecastOverviewPanel.bottomListSetItems(applyFilters(visibleTaskRuns, forecastOverviewPanel.bottomListBox.getFilters()));
        if (forecastModifierPanel != null)
            forecastModifierPanel.forecastListSetItems(applyFilters(visibleTaskRuns, forecastModifierPanel.forecastListBox.getFilters()));
        currentForecastsPanel.bottomListSetItems(applyFilters(visibleTaskRuns, currentForecastsPanel.bottomListBox.getFilters()));
        if (forecastArchivePanel != null) {
            forecastArchivePanel.bottomListSetItems(applyFilters(visibleTaskRuns, forecastArchivePanel.bottomListBox.getFilters()));
            forecastArchivePanel.applyFilters();
        }

        // A stand-alone client has no central runs, so the overview top list is cleared and
        // Download is off. Other clients show the central runs in the top list and allow Download
        // when a synchronizer exists. In both cases the expiry tab lists the runs that may be
        // deletable.
        if (environment.getClientType().isStandAlone()) {
            //  Stand alone
            forecastOverviewPanel.topListSetItems(null);
            visibleTaskRuns = taskRuns.getVisibleTaskRunsWithPossibleDeletePermission();
            forecastExpiryTimePanel.setListItems(applyFilters(visibleTaskRuns, forecastExpiryTimePanel.getListBoxFilters()));
            forecastOverviewPanel.enableDownloadButton(false);
        } else {
            //  Local or central
            forecastOverviewPanel.enableDownloadButton(environment.getSynchronizer() != null);
            visibleTaskRuns = taskRuns.getCentralVisibleTaskRuns();
            forecastOverviewPanel.topListSetItems(applyFilters(visibleTaskRuns, forecastOverviewPanel.topListBox.getFilters()));
            visibleTaskRuns = taskRuns.getVisibleTaskRunsWithPossibleDeletePermission();
            forecastExpiryTimePanel.setListItems(applyFilters(visibleTaskRuns, forecastExpiryTimePanel.getListBoxFilters()));
        }

        ForecastTaskRun[] currentForecastTaskRuns = taskRuns.getTaskRunsCurrent();
        currentForecastsPanel.topListSetItems(applyFilters(currentForecastTaskRuns, currentForecastsPanel.topListBox.getFilters()));

        // Button states are checked again after the lists are replaced, because new items can
        // change the selection the checks read.
        checkForecastOverviewButtons();
        checkCurrentForecastsButtons();
        checkForecastExpiryTimeButtons();

        // A NONE snapshot leaves the cursor as it is instead of clearing it here.
        if (taskRuns != ForecastTaskRuns.NONE)
            setCursor(null);
    }

    @Override
    public void dispose() {
        // alive is cleared first so both thread loops end at their next check or interruption; the
        // timer is stopped so no refresh is requested during teardown, and listeners are removed
        // before the threads are stopped. The download thread gets a bounded join; if it is still
        // running afterwards only a warning is logged and the thread is left to finish.
        alive = false;
        refreshTimer.stop();
        dataStore.removeListeners(this);
        if (environment.getSynchronizer() != null)
            environment.getSynchronizer().removeListeners(this);

        ThreadUtils.stop(loadThread);
        if (forecastModifierPanel != null)
            forecastModifierPanel.dispose();
        if (forecastArchivePanel != null)
            forecastArchivePanel.dispose();
        ThreadUtils.interrupt(downloadDataFromArchiveThread);
        ThreadUtils.join(downloadDataFromArchiveThread, Timeout.start(1000));

        if (downloadDataFromArchiveThread.isAlive())
            log.warn("It was not possible to stop the download data from archive thread");
    }

    @Override
    public void buttonActionPerform(String actionCommand) {
        // Dispatches the command strings set on the panels' buttons; a string that matches no
        // branch, such as the empty commands of hidden buttons, is ignored. The add-filter
        // handlers refresh inside addFilter, while removeFilters does not, so each remove branch
        // calls refreshForecastManager itself.
        if (actionCommand.equals("OPEN"))
            openForecasts();
        else if (actionCommand.equals("DOWNLOAD"))
            downloadSelectedForecasts();
        else if (actionCommand.equals("APPROVE"))
            approveCurrentForecasts();
        else if (actionCommand.equals("RERUN"))
            rerunForecast();
        else if (actionCommand.equals("PROMOTE"))
            promoteForecast();
        else if (actionCommand.equals("REDOWNLOAD"))
            redownloadSelectedForecasts();
        else if (actionCommand.equals("CHANGE_EXPIRY_TIME"))
            changeExpiryTime();
        else if (actionCommand.equals("DELETE"))
            deleteSelectedForecasts();
        else if (actionCommand.equals("ADD_FORECAST_OVERVIEW_BOTTOM_FILTER"))
            addForecastOverviewBottomFilter();
        else if (actionCommand.equals("ADD_ARCHIVE_FORECAST_BOTTOM_FILTER"))
            addArchiveForecastBottomFilter();
        else if (actionCommand.equals("ADD_FORECAST_OVERVIEW_TOP_FILTER"))
            addForecastOverviewTopFilter();
        else if (actionCommand.equals("ADD_ARCHIVE_FORECASTS_TOP_FILTER"))
            addArchiveForecastTopFilter();
        else if (actionCommand.equals("ADD_CURRENT_FORECASTS_BOTTOM_FILTER"))
            addCurrentForecastsBottomFilter();
        else if (actionCommand.equals("ADD_CURRENT_FORECASTS_TOP_FILTER"))
            addCurrentForecastsTopFilter();
        else if (actionCommand.equals("ADD_FORECAST_EXPIRY_TIME_FILTER"))
            addForecastExpiryTimeFilter();
        else if (actionCommand.equals("ADD_FORECAST_OVERVIEW_FILTER"))
            addForecastFilter();
        else if (actionCommand.equals("REMOVE_FORECAST_OVERVIEW_BOTTOM_FILTER")) {
            removeForecastOverviewBottomFilters();
            refreshForecastManager();
        } else if (actionCommand.equals("REMOVE_FORECAST_OVERVIEW_TOP_FILTER")) {
            removeForecastOverviewTopFilters();
            refreshForecastManager();
        } else if (actionCommand.equals("REMOVE_ARCHIVE_FORECAST_TOP_FILTER")) {
            removeArchiveForecastTopFilters();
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
        } else if (actionCommand.equals("REMOVE_FORECAST_OVERVIEW_FILTER")) {
            removeForecastsFilters();
            refreshForecastManager();
        } else if (actionCommand.equals("REMOVE_ARCHIVE_FORECAST_BOTTOM_FILTER")) {
            removeArchiveForecastsBottomFilters();
            refreshForecastManager();
        } else if (actionCommand.equals("DOWNLOAD_FROM_ARCHIVE")) {
            // These two commands come only from the archive tab's buttons, so forecastArchivePanel
            // exists. The button stays disabled until the download thread's finally block enables
            // it again on the event thread.
            forecastArchivePanel.topButton1.setEnabled(false);
            downloadDataFromArchive.set(true);
        } else if(actionCommand.equals("SHOW_ARCHIVE_PERIOD_DIALOG")) {
            // The dialog starts with the archive tab's current period; the archive is queried
            // again only when the dialog reports option 0, using the chosen period and whether the
            // catalogue is running.
            ForecastArchiveSelectPeriodDialog periodDialog = new ForecastArchiveSelectPeriodDialog(environment.getExplorerFrame(), true, environment);
            periodDialog.init(forecastArchivePanel.getPeriod());
            periodDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            if(periodDialog.getOption() == 0) {
                forecastArchivePanel.loadDataFromArchive(periodDialog.getPeriod(), archiveServer.isCatalogueRunning());
            }
        }
    }

    /**
     * Body of the download thread, polling every 100 ms. For each request it creates a temp
     * directory, copies the archive tab's top selection on the event thread with invokeAndWait,
     * skips runs the local data store already holds, downloads every relative URL of the others
     * into the directory, then imports the whole directory. The import runs even when everything
     * was skipped. Any exception is logged, the finally block removes a leftover directory and
     * enables the download button again.
     */
    private void downloadFromArchive() {
        while (alive) {
            if(downloadDataFromArchive.getAndSet(false)) {
                File tempDir = null;
                try {
                    tempDir = FileUtils.createTempDirectory("archive");
                    List<ForecastArchiveTaskRun> selectedTasks = new ArrayList<>();
                    EventQueue.invokeAndWait(() -> {
                        for (ForecastArchiveTaskRun task : forecastArchivePanel.topListGetSelectedItems())
                            selectedTasks.add(task);
                    });
                    for(ForecastArchiveTaskRun task : selectedTasks) {
                        TaskRunDescriptor taskRunDescriptor = environment.getDataStore().getRuns().getTaskRunDescriptors().get(task.getTaskRunId());
                        if(taskRunDescriptor != null)
                            log.info("The task run " + taskRunDescriptor + " is already downloaded");
                        else {
                            for(String uri : task.getRelativeUrls()) {
                                archiveServer.downloadData(uri,tempDir);
                            }
                        }
                    }
                    // The descriptor provider and the importer both get the stand-alone flag, so
                    // imported runs are handled according to the client type.
                    ImportForecastTaskRunDescriptorProvider taskRunDescriptorProvider = new ImportForecastTaskRunDescriptorProvider(environment.getSession(), dataStore, environment.getRegionConfig(), environment.getClientType().isStandAlone());
                    boolean standAlone = environment.getClientType().isStandAlone();
                    ImportArchive importer = new ImportArchive(tempDir, dataStore, environment.getRegionConfig(), taskRunDescriptorProvider, standAlone);
                    importer.importArchive();
                    FileUtils.delete(tempDir);
                    log.info("Finished importing forecasts from the archive");
                } catch (Exception e) {
                    log.info("An error occurred when trying to download data from archive %s", e);
                } finally {
                    if (tempDir != null && tempDir.exists()) {
                        try {
                            FileUtils.delete(tempDir);
                        } catch (Exception ignored) {
                        }
                    }
                    EventQueue.invokeLater(() -> forecastArchivePanel.topButton1.setEnabled(true));
                }
            }
            try {
                ThreadUtils.sleep(100);
            } catch (Interruption interruption) {
                if (!alive)
                    return;
            }
        }
    }

    @Override
    public FewsEnvironment getFewsEnvironment() {
        return environment;
    }

    //========================================================================
    // interface action listeners

    private void addForecastOverviewBottomFilter() {
        // Each add or remove wrapper below binds one list box to its own remove-filter button, so
        // that button is enabled only while its list has filters.
        addFilter(forecastOverviewPanel.bottomListBox, forecastOverviewPanel.bottomRemoveFilterButton);
    }

    private void addArchiveForecastBottomFilter() {
        addFilter(forecastArchivePanel.bottomListBox, forecastArchivePanel.bottomRemoveFilterButton);
    }

    private void addForecastOverviewTopFilter() {
        addFilter(forecastOverviewPanel.topListBox, forecastOverviewPanel.topRemoveFilterButton);
    }

    private void addArchiveForecastTopFilter() {
        // The archive top list is a ForecastArchiveListBox and takes only string filters, so it
        // goes through addArchiveFilter.
        addArchiveFilter(forecastArchivePanel.topListBox, forecastArchivePanel.topRemoveFilterButton);
    }

    private void addCurrentForecastsBottomFilter() {
        addFilter(currentForecastsPanel.bottomListBox, currentForecastsPanel.bottomRemoveFilterButton);
    }

    private void addForecastFilter() {
        addFilter(forecastModifierPanel.forecastListBox, forecastModifierPanel.removeFilterButton);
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

    private void removeArchiveForecastsBottomFilters() {
        removeFilters(forecastArchivePanel.bottomListBox, forecastArchivePanel.bottomRemoveFilterButton);
    }

    private void removeCurrentForecastsTopFilters() {
        removeFilters(currentForecastsPanel.topListBox, currentForecastsPanel.topRemoveFilterButton);
    }

    private void removeArchiveForecastTopFilters() {
        // Written out here because neither removeFilters overload takes a ForecastArchiveListBox;
        // the steps are the same.
        forecastArchivePanel.topRemoveFilterButton.setEnabled(false);
        forecastArchivePanel.topListBox.removeFilters();
        forecastArchivePanel.topListBox.resetDefaultSortingOptions();
    }

    private void removeForecastsFilters() {
        removeFilters(forecastModifierPanel.forecastListBox, forecastModifierPanel.removeFilterButton);
    }

    private void removeForecastExpiryTimeFilters() {
        removeFilters(forecastExpiryTimePanel.getListBox(), forecastExpiryTimePanel.getRemoveFilterButton());
    }

    private void rerunForecast() {
        // Rerunning needs an initialized system; if waiting is cancelled or fails, nothing is
        // dispatched.
        if (!FewsUtils.waitForInitializationWithProgressBar(environment, this, true, false))
            return;
        ForecastTaskRun[] forecastTaskRuns = forecastOverviewPanel.bottomListGetSelectedItems();
        if (forecastTaskRuns.length > 0)
            rerunForecastTasks(forecastTaskRuns);
    }

    private void promoteForecast() {
        // The description is asked for first; Cancel (null) stops before anything changes, while
        // an empty description is accepted.
        String description = JOptionPane.showInputDialog(this, "Description");
        if (description == null)
            return;
        if (!FewsUtils.waitForInitializationWithProgressBar(environment, this, true, false))
            return;
        ForecastTaskRun[] items = forecastOverviewPanel.bottomListGetSelectedItems();
        if (items.length == 0)
            return;
        TaskDescriptors taskDescriptors = environment.getDataStore().getRuns().getTaskDescriptors();
        // For each selected run, pending runs are flushed before the IFD run is saved, its
        // temporary log entries are kept, and the description is stored. Only forecast runs are
        // then approved; a non-forecast run, or any exception, which is logged, ends the whole
        // loop, so later selections are not handled.
        for (ForecastTaskRun item : items) {

            TaskRunDescriptor taskRunDescriptor = item.getTaskRunDescriptor();
            TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();

            try {
                environment.getDataStore().getRuns().flush();
                environment.getDataStore().getRuns().saveIfdRun(environment.getSession(), taskRunDescriptor, environment.getRegionConfig().getLocations());

                LogEntriesTableLogAppender logTableAppender = (LogEntriesTableLogAppender) LogUtils.getAppender(LogEntriesTableLogAppender.class);
                assert logTableAppender != null;

                logTableAppender.saveTemporary(taskRunDescriptor.getSystemActivityDescriptor().getId());
                taskDescriptors.setDescription(taskDescriptor, description);
                if (taskRunDescriptor.isForecast()) {
                    environment.getDataStore().getRuns().approve(taskRunDescriptor, environment.getRegionConfig().getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId()), true, true);
                }
                else
                    return;
            } catch (Exception e) {
                log.error("Failed to promote local run due to " + e.getMessage(), e);
                return;
            }
        }

    }

    private void rerunForecastTasks(ForecastTaskRun[] forecastTaskRuns) {
        // Runs without task run properties or task properties are skipped. The rerun uses the
        // object returned by copy(); when that is null nothing is dispatched for this run. The
        // copy is not made current, reuses the module runs the original run used, and is
        // dispatched as a single task at the original T0, so the rerun covers the same forecast
        // time.
        for (ForecastTaskRun forecastTaskRun : forecastTaskRuns) {
            TaskRunDescriptor taskRunDescriptor = forecastTaskRun.getTaskRunDescriptor();
            TaskRunProperties taskRunProperties = taskRunDescriptor.getTaskRunProperties();
            if (taskRunProperties == TaskRunProperties.NONE)
                continue;
            TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
            if (taskProperties == TaskProperties.NONE)
                continue;

            long time0 = taskRunDescriptor.getTime0();
            TaskProperties cloneTaskProperties = taskProperties.copy();
            if (cloneTaskProperties != null) {
                cloneTaskProperties.setMakeForecastCurrent(false);
                cloneTaskProperties.setActiveModuleRuns(taskRunProperties.getUsedActiveModuleRunDescriptors());
                log.info("RerunForecast.Started: " + Messages.get("ForecastEventType.3"));

                try {
                    cloneTaskProperties.setTaskType(new SingleTask(new Date(time0)));
                    TaskDescriptor taskDescriptor = environment.getTaskDispatcher().dispatch(cloneTaskProperties, null, environment.getRegionConfig());
                    if (taskDescriptor != null)
                        AuditLoggingUtils.logAuditMessage(environment, "SYSLOG.OC.ReRunForecast." + taskDescriptor.getWorkflowId()
                                , AuditLoggingUtils.getEventCodeLogMessage("Added Scheduled Task with task id: '" + taskDescriptor.getId()));
                } catch (TaskDispatcherException e) {
                    // A dispatch failure is logged and the loop goes on with the next selected
                    // run.
                    log.error("RerunForecast.Failed: %s %s", Messages.get("ForecastEventType.2"), e);
                }
            }
        }
    }

    private void openForecasts() {
        ForecastTaskRun[] forecastTaskRuns = forecastOverviewPanel.bottomListGetSelectedItems();
        if (forecastTaskRuns.length > 0) {
            // Only the selection that extractNonCurrentTaskRunDescriptors builds from the chosen
            // runs is opened in the environment.
            TaskRunDescriptorSelection selection = ForecastTaskRuns.extractNonCurrentTaskRunDescriptors(forecastTaskRuns);
            environment.openTaskRuns(selection);
        }
    }

    private void downloadForecasts(ForecastTaskRun[] forecastTaskRuns) {
        // Each run is queued for download by its task run id. This needs a synchronizer; the
        // Download and Redownload buttons are enabled only when one exists.
        ObjectArrayUtils.forEach(forecastTaskRuns, forecastTaskRun ->
                environment.getSynchronizer().queueTaskRun((((ForecastTaskRun)forecastTaskRun).getTaskRunDescriptor().getSystemActivityDescriptor().getTaskRunId())));
    }

    private void downloadSelectedForecasts() {
        // Download takes the overview top list (central runs), Redownload the bottom list (local
        // runs); both queue through the same synchronizer call.
        downloadForecasts(forecastOverviewPanel.topListGetSelectedItems());
    }

    private void redownloadSelectedForecasts() {
        downloadForecasts(forecastOverviewPanel.bottomListGetSelectedItems());
    }

    private void deleteSelectedForecasts() {
        // Deleting is done by setting the expiry time to the current server time, with the delete
        // flag chosen for the audit log. The selection is checked for permission before the
        // confirm dialog, so the user is not asked about runs they cannot delete.
        ForecastTaskRun[] selectedItems = forecastExpiryTimePanel.getSelectedListBoxItems();
        if (selectedItems == null || selectedItems.length <= 0)
            return;

        if (!checkDeletePermission(selectedItems)) {
            JOptionPane.showMessageDialog(this, Messages.get("ForecastDialog.CannotDeleteForecasts"),
                    Messages.get("Global.ForecastManager"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        int confirm = JOptionPane.showConfirmDialog(this, Messages.get("ForecastDialog.WantToDeleteForecasts"),
                Messages.get("Global.ForecastManager"), JOptionPane.OK_CANCEL_OPTION);

        if (confirm != JOptionPane.OK_OPTION)
            return;

        try {
            updateExpiryTime(selectedItems, dataStore.getDataSource().getCurrentServerTime(), true);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, Messages.get("ForecastDialog.DeleteForecastsFailed"),
                    Messages.get("Global.ForecastManager"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void changeExpiryTime() {
        ForecastTaskRun[] selectedItems = forecastExpiryTimePanel.getSelectedListBoxItems();
        if (selectedItems == null || selectedItems.length <= 0)
            return;

        if (!checkDeletePermission(selectedItems)) {
            JOptionPane.showMessageDialog(this, Messages.get("ForecastDialog.CannotChangeExpiryTimeOfForecasts"),
                    Messages.get("Global.ForecastManager"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The dialog starts from the first selected run's expiry time, and the chosen time is
        // applied to every selected run; a null result means the dialog was cancelled.
        long previousExpiryTime = selectedItems[0].getTaskRunDescriptor().getExpiryTime();
        ChangeExpiryTimeDialog changeExpiryTimeDialog = new ChangeExpiryTimeDialog(null,
                environment.getSimpleEquidistantTimeStep(), dateFormat, previousExpiryTime);
        Long newExpiryTime = changeExpiryTimeDialog.showDialog();
        changeExpiryTimeDialog.dispose();

        if (newExpiryTime != null) {
            try {
                updateExpiryTime(selectedItems, newExpiryTime, false);
            } catch (ForecastDialogException e) {
                JOptionPane.showMessageDialog(this, Messages.get("ForecastDialog.ChangeExpiryTimeOfForecastsFailed"),
                        Messages.get("Global.ForecastManager"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * A run passes when the user has its workflow's delete permission, or when the workflow allows
     * deletion by the creator and the run's task user id matches the current user. One failing run
     * makes the whole selection fail; an empty selection passes.
     */
    private static boolean checkDeletePermission(ForecastTaskRun[] selectedItems) {
        Permissions permissions = Permissions.getInstance();

        for (ForecastTaskRun selectedItem : selectedItems) {
            if (!permissions.hasPermission(selectedItem.getWorkflowDescriptor().getDeletePermission())) {
                if (!selectedItem.getWorkflowDescriptor().isDeleteByCreatorAllowed() || !FewsSqlUtils
                        .matchesUserId(selectedItem.getTaskRunDescriptor().getTaskDescriptor().getTaskProperties().getUserId()))
                    return false;
            }
        }

        return true;
    }

    /**
     * True as soon as one run is part of a branch, so updateExpiryTime asks for confirmation once
     * for the whole selection.
     */
    private boolean containsBranch(ForecastTaskRun[] runs) {
        ModuleRunDescriptors moduleRunDescriptors = dataStore.getRuns().getModuleRunDescriptors();
        for (ForecastTaskRun run : runs) {
            if (moduleRunDescriptors.isPartOfBranch(run.getTaskRunDescriptor()))
                return true;
        }

        return false;
    }

    private void updateExpiryTime(ForecastTaskRun[] selectedItems, final long newExpiryTime, final boolean delete) throws ForecastDialogException {
        // Permission is checked again here, since this is also reached from
        // deleteSelectedForecasts; a failing selection returns silently with no dialog.
        if (selectedItems == null || selectedItems.length <= 0 || !checkDeletePermission(selectedItems))
            return;

        if (dataStore.getDataSource() == null) {
            log.error("UpdateExpiryTime.Failed: " + Messages.get("ForecastEventType.UpdateExpiryTimeFailed"));
            throw new ForecastDialogException("Error while updating expiry time: dataStore.getDatabaseConnection() == null.");
        }

        try {
            // When a selected run is part of a branch the user must confirm; Cancel returns before
            // any run changes, and the finally block still resets the cursor.
            if (containsBranch(selectedItems)) {
                int confirm = JOptionPane.showConfirmDialog(this,
                        Messages.get("ForecastDialog.ConfirmAdjustExpiryTimeTaskRunPartOfBranch"),
                        Messages.get("Global.ForecastManager"), JOptionPane.OK_CANCEL_OPTION);
                if (confirm != JOptionPane.OK_OPTION)
                    return;
            }

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // For each run the expiry time is changed in the data store and in the log table, so
            // the run and its log entries keep the same expiry; the audit message records a change
            // or a delete according to the delete flag.
            ObjectArrayUtils.forEach(selectedItems, selectedItem -> {
                TaskRunDescriptor taskRunDescriptor = selectedItem.getTaskRunDescriptor();
                dataStore.getRuns().updateExpiryTime(taskRunDescriptor, newExpiryTime);

                //  Update expiry time in log table.
                LogEntriesTableLogAppender logTableAppender = (LogEntriesTableLogAppender) LogUtils.getAppender(LogEntriesTableLogAppender.class);
                assert logTableAppender != null;
                logTableAppender.getLogTable().updateExpiryTimes(taskRunDescriptor.getId(), newExpiryTime);

                if(!delete)
                    AuditLoggingUtils.logAuditMessage(environment, "SYSLOG.OC.SetForecastExpiryTime." + taskRunDescriptor.getTaskDescriptor().getWorkflowId()
                            , AuditLoggingUtils.getEventCodeLogMessage("Changed forecast expiry time for taskRun id: '" + taskRunDescriptor.getId() + "'"));
                if(delete)
                    AuditLoggingUtils.logAuditMessage(environment, "SYSLOG.OC.DeleteForecast." + taskRunDescriptor.getTaskDescriptor().getWorkflowId()
                            , AuditLoggingUtils.getEventCodeLogMessage("Deleted forecast with taskRun id: '" + taskRunDescriptor.getId() + "'"));
            });
        } catch (DataStoreException e) {
            // A DataStoreException is logged and wrapped, and the callers show an error dialog;
            // runs updated before the failure keep their new expiry time.
            log.error("UpdateExpiryTime.Failed: %s %s", Messages.get("ForecastEventType.UpdateExpiryTimeFailed"), e);
            throw new ForecastDialogException("Error while updating expiry time.", e);
        } finally {
            setCursor(null);
        }
    }

    private void approveCurrentForecasts() {
        ForecastTaskRun[] forecastTaskRuns = currentForecastsPanel.bottomListGetSelectedItems();

        // Workflow ids are collected only from FS runs; temporary IFD runs of those workflows are
        // looked up so the user can discard them before approval.
        Set<String> workflowIds = new HashSet<>();
        for (ForecastTaskRun forecastTaskRun : forecastTaskRuns) {
            if (forecastTaskRun.getTaskRunDescriptor().getSystemActivityDescriptor().getType() == SystemActivityType.FS) {
                TaskRunDescriptor taskRunDescriptor = forecastTaskRun.getTaskRunDescriptor();
                workflowIds.add(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
            }
        }

        TaskRunDescriptorSelection temporaryTaskRuns = dataStore.getRuns().getTaskRunDescriptors().getTemporaryIfdRuns(workflowIds);
        if (!temporaryTaskRuns.isEmpty()) {
            // Yes deletes the temporary runs and approves, No approves and keeps them, Cancel
            // stops. Closing the dialog returns CLOSED_OPTION, which is neither Cancel nor Yes, so
            // it goes on like No.
            int result = JOptionPane.showConfirmDialog(this, Messages.get("CurrentForecastsPanel.approve.selected.forecasts.warning"), "", JOptionPane.YES_NO_CANCEL_OPTION);

            if (result == JOptionPane.CANCEL_OPTION)
                return;
            if (result == JOptionPane.YES_OPTION) {
                try {
                    dataStore.getRuns().deleteTemporaryRuns(temporaryTaskRuns);
                } catch (DataStoreException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // After approval the Current Forecasts top filters are cleared and a reload is requested,
        // so the newly current runs show up unfiltered.
        if (forecastTaskRuns.length > 0) {
            setTaskRunsCurrent(forecastTaskRuns);
            removeCurrentForecastsTopFilters();
            refreshForecastManager();
        }
    }

    private void setTaskRunsCurrent(ForecastTaskRun[] runs) {
        Runs dataRuns = dataStore.getRuns();
        ArrayList set = new ArrayList();
        boolean allApproved = true;
        for (ForecastTaskRun run : runs) {
            // Open runs and temporary runs are skipped without counting as failures; a run that
            // makeTaskRunCurrent refuses marks the result as not all approved, which triggers the
            // warning at the end.
            if (!run.isOpen() && !run.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary())
                if (ForecastTaskRuns.makeTaskRunCurrent(dataRuns, run)) {
                    AuditLoggingUtils.logAuditMessage(environment, "SYSLOG.OC.SetForecastCurrent." + run.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId()
                            , AuditLoggingUtils.getEventCodeLogMessage("Set forecast current for taskRun id: '" + run.getTaskRunDescriptor().getId() + "'"));
                    set.add(run);
                } else {
                    allApproved = false;
                }
        }
        // Modifiers are restored only when exactly one run was selected and the region config asks
        // for it; this depends on the selection, not on whether that run was actually made current
        // above.
        if (runs.length == 1 && environment.getRegionConfig().getModifierTypes().isRestoreModifiersAfterRunApproval()) {
            TaskRunDescriptor taskRunDescriptor = runs[0].getTaskRunDescriptor();
            ModifierDescriptor[] modifierDescriptors = taskRunDescriptor.getArchiveMetaData().getModifierDescriptors();
            ArrayList segmentNodes = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(taskRunDescriptor, environment.getRegionConfig());
            try {
                ModifiersUtil.restoreModifiersFromPreviousRun(modifierDescriptors, segmentNodes, environment, true);
            } catch (DataStoreException e) {
                throw new RuntimeException(e);
            }
        }
        if (!allApproved)
            JOptionPane.showMessageDialog(this, Messages.get("ForecastDialog.NotAllSelectedForecastsApproved"),
                    Messages.get("Global.ForecastManager"), JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Filters are applied in list order, each to the previous result, so the effect is an AND of
     * all filters; with no filters the input array is returned unchanged.
     */
    private static ForecastTaskRun[] applyFilters(ForecastTaskRun[] forecastTaskRuns, ArrayList<ForecastTaskRunFilter> filters) {
        ForecastTaskRun[] updated = forecastTaskRuns;

        for (ForecastTaskRunFilter filter : filters) {
            updated = filter.applyFilter(updated);
        }
        return updated;
    }

    //========================================================================
    // private methods

    private void addFilter(ForecastListBox list, JButton removeFilterButton) {
        // The filter value and column come from the list's current selection. Accepted are an
        // Integer, or a String that is not blank after trimming, together with a column other than
        // -1; for example a selected cell with "  " is rejected with a warning. String filters get
        // the date format, Integer filters do not. Sorting is reset and the remove button enabled
        // before the reload is requested.
        Object filterObject = list.getFilterObject();
        int orderByColumn = list.getFilterProperty();

        if (filterObject == null || !(filterObject instanceof Integer
                || filterObject instanceof String && TextUtils.trimToNull((String) filterObject) != null)
                || orderByColumn == -1) {
            JOptionPane.showMessageDialog(this, Messages.get("ForecastDialog.CannotApplyFilterBySelection"),
                    Messages.get("Global.ForecastManager"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (filterObject instanceof String)
            list.addFilter(new ForecastTaskRunFilter((String) filterObject, orderByColumn, dateFormat));
        else
            list.addFilter(new ForecastTaskRunFilter((Integer) filterObject, orderByColumn));

        list.resetDefaultSortingOptions();
        removeFilterButton.setEnabled(true);
        refreshForecastManager();
    }
    private void addArchiveFilter(ForecastArchiveListBox list, JButton removeFilterButton) {
        // Only String values are accepted here; an empty string is rejected, but unlike addFilter
        // a whitespace-only string such as "  " is not trimmed and passes the check.
        Object filterObject = list.getFilterObject();
        int orderByColumn = list.getFilterProperty();

        if (filterObject == null || !(filterObject instanceof String) || ((String) filterObject).equalsIgnoreCase("")
                || orderByColumn == -1) {
            JOptionPane.showMessageDialog(this, Messages.get("ForecastDialog.CannotApplyFilterBySelection"),
                    Messages.get("Global.ForecastManager"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        list.addFilter(new ForecastArchiveTaskRunFilter((String) filterObject, orderByColumn, dateFormat));

        list.resetDefaultSortingOptions();
        removeFilterButton.setEnabled(true);
        refreshForecastManager();
    }

    private void addFilter(ForecastExpiryTimeListBox list, JButton removeFilterButton) {
        // Same rules as the ForecastListBox overload, for the expiry time list box.
        Object filterObject = list.getFilterObject();
        int orderByColumn = list.getFilterProperty();

        if (filterObject == null || !(filterObject instanceof Integer
                || filterObject instanceof String && TextUtils.trimToNull((String) filterObject) != null)
                || orderByColumn == -1) {
            JOptionPane.showMessageDialog(this, Messages.get("ForecastDialog.CannotApplyFilterBySelection"),
                    Messages.get("Global.ForecastManager"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        if (filterObject instanceof String)
            list.addFilter(new ForecastTaskRunFilter((String) filterObject, orderByColumn, dateFormat));
        else
            list.addFilter(new ForecastTaskRunFilter((Integer) filterObject, orderByColumn));

        list.resetDefaultSortingOptions();
        removeFilterButton.setEnabled(true);
        refreshForecastManager();
    }

    private static void removeFilters(ForecastListBox list, JButton removeFilterButton) {
        // No reload is requested here; each caller in buttonActionPerform calls
        // refreshForecastManager after this.
        removeFilterButton.setEnabled(false);
        list.removeFilters();
        list.resetDefaultSortingOptions();
    }

    private static void removeFilters(ForecastExpiryTimeListBox list, JButton removeFilterButton) {
        removeFilterButton.setEnabled(false);
        list.removeFilters();
        list.resetDefaultSortingOptions();
    }

    //========================================================================
    // private ContextMenuListener
    private final ForecastListBox.ContextMenuListener contextMenuListener = new ForecastListBox.ContextMenuListener() {
        @Override
        public void showLogMessages(ForecastTaskRun forecastTaskRun) {
            // Without a launcher the request is ignored; otherwise the system monitor's log
            // browser opens filtered to this task run.
            ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
            if (launcher == null)
                return;
            TaskRunSelection taskRunSelection = new TaskRunSelection(forecastTaskRun.getTaskRunDescriptor());
            launcher.switchToDisplay(SystemMonitorDialog.class, "logBrowser", taskRunSelection);
        }

        @Override
        public void showLogFile(ForecastTaskRun forecastTaskRun) {
            ShowLogFileUtils.showLogFile(ForecastDialog.this, forecastTaskRun.getTaskRunDescriptor(),
                    environment.getFssDescriptors(), environment.getDataSource());
        }

        @Override
        public void showWorkflowSchema(ForecastTaskRun forecastTaskRun) {
            // The schema tab is created once, on first use, and reused after that; each call loads
            // the chosen run's workflow and brings the tab to front.
            if (workflowSchemaPanel == null) {
                workflowSchemaPanel = new WorkflowSchemaPanel(environment);
                tabbedPane.add(workflowSchemaPanel, "Workflow Schema");
            }
            workflowSchemaPanel.updateWorkflowSchema(forecastTaskRun.getTaskRunDescriptor(),
                    environment.getRegionConfig().getWorkflowDescriptors());
            tabbedPane.setSelectedComponent(workflowSchemaPanel);
        }

        @Override
        public void showInWorkflowNavigator(ForecastTaskRun forecastTaskRun) {
            // The chosen run is looked up in its workflow graph; if there is no graph, no node for
            // the run, or no launcher, nothing happens. Otherwise the navigator opens with the run
            // selected and its upstream runs as inputs.
            WorkflowNodes workflowNodes = new WorkflowNodes(forecastTaskRun.getTaskRunDescriptor(),
                    environment.getDataStore().getRuns().getTaskRunDescriptors(),
                    workflowDescriptors,
                    environment.getDataStore().getRuns().getModuleRunDescriptors());
            if (workflowNodes == WorkflowNodes.NONE)
                return;
            WorkflowNode node = workflowNodes.get(forecastTaskRun.getTaskRunDescriptor());
            if (node == null)
                return;
            TaskRunSelection selection = new TaskRunSelection(forecastTaskRun.getTaskRunDescriptor());
            selection.setInputTaskRunDescriptors(node.getUpstreamTaskRunDescriptors());
            ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
            if (launcher == null)
                return;
            launcher.switchToDisplay(WorkflowNavigator.class, null, selection);
        }
    };

    public static final String ARCHIVE_WORKFLOW_ID = "ArchiveForecast";

    //========================================================================
    // TitleProvider interface

    public JButton getCloseButton() {
        // With the docking framework the close button is bound to this panel, otherwise to its
        // root pane; in both cases clicking it calls dispose().
        if (dockingFramework)
            return FewsDialogUtil.createCloseButton(this, e -> dispose());
        else
            return FewsDialogUtil.createCloseButton(getRootPane(), e -> dispose());
    }

    public JButton getHelpButton() {
        return FewsDialogUtil.createHelpButton(this, createHelpTopicListener());
    }

    public JToolBar getToolBar() {
        // The toolbar holds the close button first, then the help button, in the standard command
        // row layout.
        JButton helpButton = getHelpButton();
        JButton closeButton = getCloseButton();

        List<JButton> buttons = new ArrayList<JButton>();
        buttons.add(closeButton);
        buttons.add(helpButton);
        return FewsDialogUtil.getStandardCommandRow(buttons);
    }

    /**
     * The title text is looked up once when the panel is constructed.
     */
    private final String title = Messages.get("Global.ForecastManagement");
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isPreferredSizeSet() {
        // Always true, because init() sets a preferred size of 900 x 500.
        return true;
    }

    // ======================================================================

    @Override
    public void setConfigFile(ConfigFile configFile) {
        // Must be called before run(); init() reads the time thresholds only when a config file is
        // present by then.
        this.configFile = configFile;
    }

    /**
     * Fills parallel arrays of period lengths and colors from the config entries. The thresholds
     * are built only when the periods are ascending as LongArrayUtils.isAscending judges; for
     * example 1 h, 6 h, 24 h is accepted while 6 h, 1 h is rejected with an error naming the
     * config file. A rejected list or any exception makes this return null.
     */
    private TimeThresholds createTimeThresholds(TimeThresholdComplexType[] castorThresholds) {
        TimeThresholds timeThresholds = null;
        int size = castorThresholds.length;
        long[] periodLengths = new long[size];
        Color[] colors = new Color[size];
        try {
            for (int i = 0; i < size; i++) {
                TimeThresholdComplexType castorThreshold = castorThresholds[i];
                periodLengths[i] = CastorUtils.getRelativeTimeFromCastor(castorThreshold.getPeriodLength(), configFile);
                colors[i] = CastorUtils.createColorFromCastor(castorThreshold.getColor(), configFile);
            }

            if (LongArrayUtils.isAscending(periodLengths, 0, periodLengths.length))
                timeThresholds = new TimeThresholds(periodLengths, colors);
            else
                log.error(configFile.getUrl() + " :   lastImportTimeThreshold - periodLength's should be ascending !");
        } catch (Exception e) {
            log.error(e);
        }

        return timeThresholds;
    }
}
