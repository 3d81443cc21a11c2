/*
 * Provides a forecast management panel whose tabs list forecast task runs: an overview with local
 * and central lists, current forecasts, expiry times, and optionally modifiers, an archive and a
 * workflow schema tab added on demand. run() stores the environment, builds the tabs through init,
 * and registers data store and synchronizer listeners that only raise a dirty flag. A 300 ms Swing
 * timer consumes that flag and interrupts a background load thread, which posts loadTaskRuns to
 * the event thread to refill every list through its own filters. Button commands route through
 * buttonActionPerform to approve, rerun, download, expiry and filter handlers, while a second
 * thread polls an atomic flag to download and import archive runs; dispose stops the timer,
 * listeners and both threads.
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
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.Timer;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.fews.castor.ExtraDispatchTimeThresholdComplexType;
import nl.ixvodex.fews.castor.ForecastManagementDisplayComplexType;
import nl.ixvodex.fews.castor.TimeThresholdComplexType;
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
import nl.ixvodex.fews.gui.plugin.systemmonitor.TimeThresholds;
import nl.ixvodex.fews.gui.plugin.thresholdeventsviewer.PeriodSelectionDialog;
import nl.ixvodex.fews.gui.plugin.workflowschema.WorkflowNode;
import nl.ixvodex.fews.gui.plugin.workflowschema.WorkflowNodes;
import nl.ixvodex.fews.gui.plugin.workflowschema.WorkflowSchemaPanel;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.system.Archive;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SingleTask;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunProperties;
import nl.ixvodex.fews.system.dispatcher.TaskDispatcherException;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.ImportArchive;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.ImportForecastTaskRunDescriptorProvider;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.App;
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
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.WindowUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Standard plugin for Forecast Management
 */
public class ForecastDialog extends JPanel implements FewsExplorerPlugin, ForecastDialogEnvironment, TitleProvider, ConfigFileConsumer {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Read once at construction; getCloseButton uses it to decide whether the close button is
	 * bound to this panel or to its root pane.
	 */
	private final boolean dockingFramework = GlobalProperties.getBoolean("docking", true);

	/**
	 * Set true in run after the load thread starts and false in dispose. The load thread ends on
	 * an interrupt only when this is false, and the archive thread loops only while it is true.
	 */
	private boolean alive = false;
	/**
	 * Raised by the DOWNLOAD_FROM_ARCHIVE command on the event thread and cleared with
	 * getAndSet(false) by the archive thread, so each click starts at most one download.
	 */
	private AtomicBoolean downloadDataFromArchive = new AtomicBoolean();
	private FewsEnvironment environment = null;
	private DataStore dataStore = null;

	/**
	 * Taken from the environment in run and handed to every panel and to each new
	 * ForecastTaskRunFilter, so dates are shown and filtered with the same format.
	 */
	private FastDateFormat dateFormat = null;
	private WorkflowDescriptors workflowDescriptors = null;
	/**
	 * Starts at Long.MIN_VALUE so the first timer tick normally sees a different environment time
	 * and marks the lists dirty.
	 */
	private long systemTime = Long.MIN_VALUE;
	/**
	 * Static and filled lazily by getLanguage, so every instance and the static helpers share one
	 * message bundle.
	 */
	private static Messages messages = null;

	/**
	 * Tab order is fixed by init: overview, current forecasts and expiry time are indices 0, 1 and
	 * 2, which the setMnemonicAt calls depend on; modifier, archive and workflow schema tabs are
	 * appended after them.
	 */
	JTabbedPane tabbedPane = new JTabbedPane();
	private ForecastPanel forecastOverviewPanel = null;
	private ForecastPanel currentForecastsPanel = null;
	private ForecastExpiryTimePanel forecastExpiryTimePanel = null;
	private ForecastModifierPanel forecastModifierPanel = null;
	private ForecastArchivePanel forecastArchivePanel = null;
	private WorkflowSchemaPanel workflowSchemaPanel = null;

	/**
	 * Written by the data store listeners and read by the refresh timer, hence atomic; true means
	 * the lists no longer match the data store.
	 */
	private final AtomicBoolean guiDirty = new AtomicBoolean(false);
	/**
	 * Runs loadRunnable; each interrupt it receives is one request to reload the lists.
	 */
	private final Thread loadThread = new Thread(this::loadRunnable, "_ForecastDialogLoadThread");
	/**
	 * Runs downloadFromArchive, which polls downloadDataFromArchive rather than being interrupted
	 * for work.
	 */
	private final Thread downloadDataFromArchiveThread = new Thread(this::downloadFromArchive, "_ForecastDialogDownloadDataFromArchiveThread");

	/**
	 * Set through setConfigFile before run; when it is still null, init skips initTimeThresholds
	 * and both threshold fields stay null.
	 */
	private ConfigFile configFile = null;

	// should taskRunDescriptors be shown depending on whether the last import time of
	// their configuration is older than the respective thresholdTime
	private TimeThresholds defaultTimeThresholds = null;
	/**
	 * Each entry pairs the set of workflow ids it applies to with the thresholds parsed for them;
	 * built by initTimeThresholds and passed to the list panels.
	 */
	private Box<Set<String>, TimeThresholds>[] extraTimeThresholds = null;
	/**
	 * Created in run only when the archive tab exists; the archive thread downloads through it.
	 */
	private ArchiveServer archiveServer;
	private PeriodSelectionDialog periodSelectionDialog;
	/**
	 * One listener shared by the overview, current forecasts, expiry time and modifier panels so
	 * their context menus all open the same displays.
	 */
	private final ForecastListBox.ContextMenuListener contextMenuListener = new ForecastListBox.ContextMenuListener() {
		@Override
		public void showLogMessages(ForecastTaskRun taskRun) {
			// With no launcher available the menu action does nothing.
			ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
			if (launcher == null)
				return;
			launcher.switchToDisplay("system monitor", "logBrowser",
					new TaskRunSelection(taskRun.getTaskRunDescriptor()));
		}

		@Override
		public void showLogFile(ForecastTaskRun taskRun) {
			// Log file lookup uses the environment's FSS descriptors and data source, so it needs
			// run to have stored the environment first.
			ShowLogFileUtils.showLogFile(ForecastDialog.this, taskRun.getTaskRunDescriptor(), environment.getFssDescriptors(),
					environment.getDataSource());
		}

		@Override
		public void showWorkflowSchema(ForecastTaskRun forecastTaskRun) {
			// The workflow schema tab is created on first use and then reused, so repeated
			// requests redraw one tab instead of adding new ones.
			if (workflowSchemaPanel == null) {
				workflowSchemaPanel = new WorkflowSchemaPanel(environment);
				tabbedPane.add(workflowSchemaPanel, "Workflow Schema");
			}
			// The schema is rebuilt from the region's workflow descriptors each time, so it
			// reflects the current configuration rather than the copy held in workflowDescriptors.
			workflowSchemaPanel.updateWorkflowSchema(forecastTaskRun.getTaskRunDescriptor(), environment.getRegionConfig().getWorkflowDescriptors());
			tabbedPane.setSelectedComponent(workflowSchemaPanel);
		}

		@Override
		public void showInWorkflowNavigator(ForecastTaskRun forecastTaskRun) {
			// Builds the workflow graph around this run from all task and module run descriptors;
			// NONE means no graph could be built for it.
			WorkflowNodes workflowNodes = new WorkflowNodes(forecastTaskRun.getTaskRunDescriptor(),
					environment.getDataStore().getRuns().getTaskRunDescriptors(), workflowDescriptors,
					environment.getDataStore().getRuns().getModuleRunDescriptors());
			if (workflowNodes == WorkflowNodes.NONE)
				return;

			// The run itself may have no node in the graph, in which case nothing is shown.
			WorkflowNode workflowNode = workflowNodes.get(forecastTaskRun.getTaskRunDescriptor());
			if (workflowNode == null)
				return;

			TaskRunSelection taskRunSelection = new TaskRunSelection(forecastTaskRun.getTaskRunDescriptor());
			// The navigator receives the run together with its upstream runs so it can show the
			// inputs that fed this forecast.
			taskRunSelection.setInputTaskRunDescriptors(workflowNode.getUpstreamTaskRunDescriptors());

			ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
			if (launcher == null)
				return;
			launcher.switchToDisplay("workflow navigator", null, taskRunSelection);
		}
	};
	public static final String ARCHIVE_WORKFLOW_ID="ArchiveForecast";
	/**
	 * Resolved while the instance is built; getLanguage loads the message bundle at that moment if
	 * it has not been loaded yet.
	 */
	private final String title = getLanguage().getString("Global.ForecastManagement");

	/**
	 * Fires every 300 ms on the event thread once run starts it; dispose stops it.
	 */
	Timer refreshTimer = new Timer(300, this::refreshTimerListener);

	/**
	 * Loops for the life of the panel. It waits in 150 ms steps while repair and defrag run or the
	 * panel is hidden, posts one load to the event thread, then blocks in ThreadUtils.sleep()
	 * until an interrupt arrives as Interruption. An interrupt during the 150 ms wait lands in the
	 * same catch and restarts the loop.
	 */
	private void loadRunnable() {
		while (true) {
			try {
				while (environment.isRepairAndDefragRunning() || !isShowing())
					ThreadUtils.sleep(150);

				// The load runs on the event thread because it refills Swing lists; the finally
				// resets the cursor even if loadTaskRuns throws.
				EventQueue.invokeLater(() -> {
					try {
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						loadTaskRuns();
					} finally {
						setCursor(null);
					}
				});

				ThreadUtils.sleep();
			} catch (Interruption exception) {
				// After dispose clears alive the interrupt ends the thread; while alive, an
				// interrupt is a refresh request and the loop starts again.
				if (!alive)
					return;
			}
		}
	}

	/**
	 * Marks the lists dirty when the environment time changes, for example a move from T to T plus
	 * one hour. During repair and defrag it returns before clearing the flag, so the refresh
	 * happens once that ends. getAndSet(false) merges every change seen within one 300 ms tick
	 * into a single reload request.
	 */
	private void refreshTimerListener(ActionEvent actionEvent) {
		if (!isShowing())
			return;

		long currentSystemTime = environment.getSystemTime();
		if (currentSystemTime != systemTime) {
			systemTime = currentSystemTime;
			guiDirty.set(true);
		}

		if (environment.isRepairAndDefragRunning())
			return;

		if (!guiDirty.getAndSet(false))
			return;

		refreshForecastManager();
	}

	/**
	 * Ignores its argument and only raises the dirty flag; the timer turns that into a reload, so
	 * bursts of change events cost one reload.
	 */
	private void taskRunsChangeListener(@SuppressWarnings({"UnusedParameters"}) TaskRunDescriptors taskRunDescriptors) {
		guiDirty.set(true);
	}

	/**
	 * Same as taskRunsChangeListener: a first simulated blob for some task runs only marks the
	 * lists dirty.
	 */
	private void firstTaskRunSimulatedBlobAddedListener(@SuppressWarnings({"UnusedParameters"}) TaskRunDescriptor[] taskRunDescriptors) {
		guiDirty.set(true);
	}

	private static ActionListener createHelpTopicListener() {
		return FewsGuiUtil.createHelpTopicListener(WindowUtils.findTopWindow(),
				7, "Forecast Manager");
	}

	/**
	 * Builds all tabs and buttons, so environment and dataStore must already be set, as run does.
	 * Thresholds are loaded first because each list panel receives them in its constructor. Every
	 * button starts disabled; the check...Buttons methods enable them once rows are selected.
	 */
	private void init() {
		if (configFile != null)
			initTimeThresholds();

		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(900, 500));
		add(tabbedPane, BorderLayout.CENTER);

		forecastOverviewPanel = new ForecastPanel(this, defaultTimeThresholds, extraTimeThresholds);
		forecastOverviewPanel.setContextMenuListener(contextMenuListener);
		// The modifier tab needs modifier types to be defined and either a stand-alone client or a
		// non-embedded local data source; an operator client on an embedded store gets no modifier
		// tab.
		boolean modifierTabVisible = !environment.getRegionConfig().getModifierTypes().isUndefined()
				&& (environment.getClientType() == ClientType.SA || !environment.getDataSource().getLocal().isEmbedded());
		if (modifierTabVisible)
			forecastModifierPanel = new ForecastModifierPanel(this, environment);

		// An archive tab is added only when an archive is configured, the server is connected and
		// its version matches; otherwise the reason is logged and the tab is left out.
		if (environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive() != Archive.NONE) {
			if (ArchiveServer.isConnected() && ArchiveServer.isVersionMatched())
				addArchivePanel();
			else if (!ArchiveServer.isConnected()) log.info(getLanguage().getString("ForecastDialog.ArchiveNotConnected"));
			else log.error(getLanguage().getString("ForecastDialog.ArchiveNotVersionMatched"));
		}

		// With an embedded local store the overview shows both lists; otherwise the top list is
		// hidden and the bottom list takes the title that embedded mode gives the top list.
		if (environment.getDataSource().getLocal().isEmbedded()) { // embedded mode
			forecastOverviewPanel.setTopListTitle(getLanguage().getString("ForecastDialog.0"));
			forecastOverviewPanel.setBottomListTitle(getLanguage().getString("ForecastDialog.1"));
		} else { // centrally managed mode
			forecastOverviewPanel.hideTopPanel();
			forecastOverviewPanel.setBottomListTitle(getLanguage().getString("ForecastDialog.0"));
		}

		forecastOverviewPanel.bottomButton1.setText(getLanguage().getString("Global.Open"));
		forecastOverviewPanel.bottomButton1
				.setMnemonic(getLanguage().getMnemonic("Global.Open"));
		forecastOverviewPanel.bottomButton1.setEnabled(false);

		forecastOverviewPanel.bottomButton2.setText(getLanguage().getString("Global.Run"));
		forecastOverviewPanel.bottomButton2.setMnemonic(getLanguage().getMnemonic("Global.Run"));
		forecastOverviewPanel.bottomButton2.setToolTipText(getLanguage().getString("ForecastDialog.run.selected.forecasts"));
		forecastOverviewPanel.bottomButton2.setEnabled(false);

		forecastOverviewPanel.bottomButton3.setText(getLanguage().getString("Global.Redownload"));
		forecastOverviewPanel.bottomButton3
				.setMnemonic(getLanguage().getMnemonic("Global.Redownload"));
		forecastOverviewPanel.bottomButton3.setEnabled(false);
		// Redownload is only offered to an operator client with an embedded local store.
		forecastOverviewPanel.bottomButton3.setVisible(dataStore.getDataSource().getLocal().isEmbedded()
				&& environment.getClientType() == ClientType.OC);

		forecastOverviewPanel.bottomAddFilterButton.setText(getLanguage().getString("Global.FilterBySelection"));
		forecastOverviewPanel.bottomAddFilterButton.setMnemonic(
				getLanguage().getMnemonic("Global.FilterBySelection"));
		forecastOverviewPanel.bottomAddFilterButton.setEnabled(false);

		forecastOverviewPanel.bottomRemoveFilterButton.setText(getLanguage().getString("Global.RemoveFilter"));
		forecastOverviewPanel.bottomRemoveFilterButton.setMnemonic(getLanguage().getMnemonic("Global.RemoveFilter"));
		forecastOverviewPanel.bottomRemoveFilterButton.setEnabled(false);

		forecastOverviewPanel.topButton1.setText(getLanguage().getString("Global.Download"));
		forecastOverviewPanel.topButton1.setMnemonic(
				getLanguage().getMnemonic("Global.Download"));
		forecastOverviewPanel.topButton1.setEnabled(false);

		forecastOverviewPanel.topAddFilterButton.setText(getLanguage().getString("Global.FilterBySelection"));
		forecastOverviewPanel.topAddFilterButton
				.setMnemonic(getLanguage().getMnemonic("Global.FilterBySelection"));
		forecastOverviewPanel.topAddFilterButton.setEnabled(false);

		forecastOverviewPanel.topRemoveFilterButton.setText(getLanguage().getString("Global.RemoveFilter"));
		forecastOverviewPanel.topRemoveFilterButton.setMnemonic(
				getLanguage().getMnemonic("Global.RemoveFilter"));
		forecastOverviewPanel.topRemoveFilterButton.setEnabled(false);

		// These commands line up with the Open, Run, Redownload and Download buttons labelled
		// above and are dispatched by buttonActionPerform.
		forecastOverviewPanel.setButtonActionCommands("OPEN", "RERUN", "REDOWNLOAD", "DOWNLOAD");
		// Without a forecast pane there is nowhere to open runs, so the Open button is hidden.
		if (!environment.isForecastPaneAvailable())
			forecastOverviewPanel.hideFirstBottomButton();

		forecastOverviewPanel.setFilterButtonActionCommands("ADD_FORECAST_OVERVIEW_BOTTOM_FILTER",
				"REMOVE_FORECAST_OVERVIEW_BOTTOM_FILTER",
				"ADD_FORECAST_OVERVIEW_TOP_FILTER",
				"REMOVE_FORECAST_OVERVIEW_TOP_FILTER");
		// A double click opens a bottom row or downloads a top row, matching the first and fourth
		// button commands.
		forecastOverviewPanel.setMouseDblClickActionCommands("OPEN", "DOWNLOAD");
		// Every selection change re-checks run permissions and run types to set the Run and
		// Redownload buttons.
		forecastOverviewPanel.addBottomRowSelectionListener(event -> checkForecastOverviewButtons());
		tabbedPane.add(forecastOverviewPanel, getLanguage().getString("Global.ForecastOverview"));
		// Index 0 relies on the overview being the first tab added.
		tabbedPane.setMnemonicAt(0, getLanguage().getMnemonic("Global.ForecastOverview"));

		// panel for current forecasts
		currentForecastsPanel = new ForecastPanel(this, defaultTimeThresholds, extraTimeThresholds);
		// The current forecasts tab reuses ForecastPanel with a different setup: only Approve is
		// active, and the top list holds current runs.
		currentForecastsPanel.setContextMenuListener(contextMenuListener);

		currentForecastsPanel.topForecastBorder.setTitle(getLanguage().getString("Global.CurrentForecasts"));

		currentForecastsPanel.topAddBranchFilterButton.setVisible(false);

		currentForecastsPanel.setTopListTitle(getLanguage().getString("ForecastDialog.2"));
		if (environment.getDataSource().getLocal().isEmbedded())
			currentForecastsPanel.setBottomListTitle(getLanguage().getString("ForecastDialog.3"));
		else
			currentForecastsPanel.setBottomListTitle(getLanguage().getString("ForecastDialog.0"));

		// only current forecasts are listed in top box -> buttons for central
		// updating are not needed
		currentForecastsPanel.optionsPanel.setVisible(false);
		// The download button is hidden and also disabled so it stays inert even if some code path
		// shows it.
		currentForecastsPanel.topButton1.setVisible(false);

		currentForecastsPanel.topButton1.setEnabled(false);

		currentForecastsPanel.topAddFilterButton.setText(getLanguage().getString("Global.FilterBySelection"));
		currentForecastsPanel.topAddFilterButton.setMnemonic(
				getLanguage().getMnemonic("Global.FilterBySelection"));
		currentForecastsPanel.topAddFilterButton.setEnabled(false);

		currentForecastsPanel.topRemoveFilterButton.setText(getLanguage().getString("Global.RemoveFilter"));
		currentForecastsPanel.topRemoveFilterButton.setMnemonic(
				getLanguage().getMnemonic("Global.RemoveFilter"));
		currentForecastsPanel.topRemoveFilterButton.setEnabled(false);

		// Approve stays disabled until checkCurrentForecastsButtons finds a selection the user may
		// approve.
		currentForecastsPanel.bottomButton1.setText(getLanguage().getString("Global.Approve"));
		currentForecastsPanel.bottomButton1.setMnemonic(
				getLanguage().getMnemonic("Global.Approve"));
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

		// maybe top box should be adapted to have correct numbers of columns
		currentForecastsPanel.setButtonActionCommands("APPROVE", "", "", "");

		// The current forecasts filter commands are routed by buttonActionPerform to the filter
		// handlers for this panel's two lists.
		currentForecastsPanel.setFilterButtonActionCommands("ADD_CURRENT_FORECASTS_BOTTOM_FILTER",
				"REMOVE_CURRENT_FORECASTS_BOTTOM_FILTER",
				"ADD_CURRENT_FORECASTS_TOP_FILTER",
				"REMOVE_CURRENT_FORECASTS_TOP_FILTER");
		// Double-clicking a bottom row approves it; the top list has no double-click command.
		currentForecastsPanel.setMouseDblClickActionCommands("APPROVE", "");
		currentForecastsPanel.addBottomRowSelectionListener(event -> checkCurrentForecastsButtons());

		tabbedPane.add(currentForecastsPanel, getLanguage().getString("Global.CurrentForecasts"));
		// Index 1 relies on current forecasts being the second tab.
		tabbedPane.setMnemonicAt(1, getLanguage().getMnemonic("Global.CurrentForecasts"));

		// panel for expiry time forecasts
		forecastExpiryTimePanel = new ForecastExpiryTimePanel(this);
		// Expiry time panel buttons map to changeExpiryTime and deleteSelectedForecasts.
		forecastExpiryTimePanel.setButtonActionCommands("CHANGE_EXPIRY_TIME",
				"DELETE");

		forecastExpiryTimePanel.setFilterButtonActionCommands("ADD_FORECAST_EXPIRY_TIME_FILTER",
				"REMOVE_FORECAST_EXPIRY_TIME_FILTER");
		forecastExpiryTimePanel.setContextMenuListener(contextMenuListener);

		tabbedPane.add(forecastExpiryTimePanel, getLanguage().getString("Global.ForecastExpiryTime"));
		// Index 2 relies on expiry time being the third tab.
		tabbedPane.setMnemonicAt(2, getLanguage().getMnemonic("Global.ForecastExpiryTime"));

		// The modifier tab goes after the three fixed tabs and gets no mnemonic because its index
		// depends on which tabs exist.
		if (forecastModifierPanel != null) {
			tabbedPane.add(forecastModifierPanel, getLanguage().getString("Global.Modifier"));

			forecastModifierPanel.addFilterButton.setText(getLanguage().getString("Global.FilterBySelection"));
			forecastModifierPanel.addFilterButton.setMnemonic(
					getLanguage().getMnemonic("Global.FilterBySelection"));
			forecastModifierPanel.addFilterButton.setEnabled(false);

			forecastModifierPanel.removeFilterButton.setText(getLanguage().getString("Global.RemoveFilter"));
			forecastModifierPanel.removeFilterButton.setMnemonic(
					getLanguage().getMnemonic("Global.RemoveFilter"));
			forecastModifierPanel.removeFilterButton.setEnabled(false);

			forecastModifierPanel.showModifierDetailsButton.setEnabled(false);
			forecastModifierPanel.showModifierDetailsButton.setText(getLanguage()
					.getString("ForecastDialog.modifiers.showDetails"));

			// These modifier-tab commands reach addForecastFilter and removeForecastsFilters
			// through buttonActionPerform.
			forecastModifierPanel.setFilterButtonActionCommands("ADD_FORECAST_OVERVIEW_FILTER",
					"REMOVE_FORECAST_OVERVIEW_FILTER");
			forecastModifierPanel.setContextMenuListener(contextMenuListener);
		}
		// The archive tab, when present, is added after the modifier tab.
		if (forecastArchivePanel != null)
			tabbedPane.add(forecastArchivePanel, getLanguage().getString("Global.ForecastArchive"));

		add(getToolBar(), BorderLayout.SOUTH);
	}

	/**
	 * Sets up the archive tab: the top list holds runs from the archive, its first button raises
	 * the download flag and its second opens the period dialog, while the bottom action buttons
	 * are hidden. Its top filter button starts enabled, unlike the other panels.
	 */
	private void addArchivePanel() {
		forecastArchivePanel = new ForecastArchivePanel(this, defaultTimeThresholds, extraTimeThresholds);
		forecastArchivePanel.setTopListTitle(getLanguage().getString("ForecastDialog.16"));
	 	forecastArchivePanel.setBottomListTitle(getLanguage().getString("ForecastDialog.1"));
		forecastArchivePanel.bottomButton1.setText(getLanguage().getString("Global.Approve"));
		forecastArchivePanel.bottomButton1.setMnemonic(getLanguage().getMnemonic("Global.Approve"));
		forecastArchivePanel.bottomButton1.setVisible(false);

		forecastArchivePanel.bottomButton2.setVisible(false);
		forecastArchivePanel.bottomButton2.setEnabled(false);

		forecastArchivePanel.bottomButton3.setVisible(false);
		forecastArchivePanel.bottomButton3.setEnabled(false);

		forecastArchivePanel.bottomAddFilterButton.setText(getLanguage().getString("Global.FilterBySelection"));
		forecastArchivePanel.bottomAddFilterButton
				.setMnemonic(getLanguage().getMnemonic("Global.FilterBySelection"));
		forecastArchivePanel.bottomAddFilterButton.setEnabled(false);

		forecastArchivePanel.bottomRemoveFilterButton.setText(getLanguage().getString("Global.RemoveFilter"));
		forecastArchivePanel.bottomRemoveFilterButton
				.setMnemonic(getLanguage().getMnemonic("Global.RemoveFilter"));
		forecastArchivePanel.bottomRemoveFilterButton.setEnabled(false);

		// maybe top box should be adapted to have correct numbers of
		// columns
		forecastArchivePanel.setButtonActionCommands("APPROVE", "", "", "DOWNLOAD");
		forecastArchivePanel.setFilterButtonActionCommands("ADD_ARCHIVE_FORECAST_BOTTOM_FILTER",
				"REMOVE_ARCHIVE_FORECAST_BOTTOM_FILTER",
				"ADD_ARCHIVE_FORECASTS_TOP_FILTER",
				"REMOVE_ARCHIVE_FORECAST_TOP_FILTER");

		forecastArchivePanel.topAddFilterButton.setText(getLanguage().getString("Global.FilterBySelection"));
		forecastArchivePanel.topAddFilterButton.setMnemonic(
				getLanguage().getMnemonic("Global.FilterBySelection"));
		forecastArchivePanel.topAddFilterButton.setEnabled(true);

		forecastArchivePanel.topRemoveFilterButton.setText(getLanguage().getString("Global.RemoveFilter"));
		forecastArchivePanel.topRemoveFilterButton.setMnemonic(
				getLanguage().getMnemonic("Global.RemoveFilter"));
		forecastArchivePanel.topRemoveFilterButton.setEnabled(false);

		forecastArchivePanel.topAddBranchFilterButton.setVisible(false);
		forecastArchivePanel.topRemoveFilterButton.setVisible(true);


		forecastArchivePanel.topButton1.setText(getLanguage().getString("Global.Download"));
		// Instead of downloading on the event thread, this command only disables the button and
		// raises a flag that the archive thread picks up.
		forecastArchivePanel.topButton1.setActionCommand("DOWNLOAD_FROM_ARCHIVE");
		forecastArchivePanel.topButton2.setText(getLanguage().getString("ForecastArchivePanel.ShowPeriod"));
		forecastArchivePanel.topButton2.setActionCommand("SHOW_ARCHIVE_PERIOD_DIALOG");
	}

	/**
	 * Reads the display configuration, builds default thresholds, then for each extra threshold
	 * block collects the workflow ids it names directly or by pattern. A block that matches no
	 * workflow is dropped. A DataStoreException from reading the configuration is rethrown
	 * unchecked and stops init.
	 */
	private void initTimeThresholds() {
		try {
			ForecastManagementDisplayComplexType forecastManagementDisplay = configFile
					.unmarshal(ForecastManagementDisplayComplexType.class);

			defaultTimeThresholds = createTimeThresholds(
					forecastManagementDisplay.getDefaultDispatchTimeThreshold().getTimeThreshold());

			int count = forecastManagementDisplay.getExtraDispatchTimeThresholdCount();
			List<Box<Set<String>, TimeThresholds>> extraTimeThresholdList = new ArrayList<>();
			WorkflowDescriptors workflowDescriptors = environment.getRegionConfig().getWorkflowDescriptors();
			for (int i = 0; i < count; i++) {
				ExtraDispatchTimeThresholdComplexType timeThresholds = forecastManagementDisplay.getExtraDispatchTimeThreshold(i);
				Set<String> workflowsIds = new HashSet<>();
				addWorkflowsById(workflowDescriptors, timeThresholds, workflowsIds);
				addWorkflowsByPattern(workflowDescriptors, timeThresholds, workflowsIds);

				// Blocks whose ids and patterns resolve to nothing are skipped so no threshold
				// entry has an empty workflow set.
				if (!workflowsIds.isEmpty()) {
					TimeThresholds extraTimeThreshold = createTimeThresholds(timeThresholds.getTimeThreshold());
					extraTimeThresholdList.add(new Box<>(workflowsIds, extraTimeThreshold));
				}
			}
			// With no usable extra blocks this yields an empty array rather than null.
			extraTimeThresholds = Box.clasz.newArrayFrom(extraTimeThresholdList);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Keeps only ids known in the region configuration; an unknown id is logged as a configuration
	 * warning with the config file and skipped.
	 */
	private void addWorkflowsById(WorkflowDescriptors workflowDescriptors, ExtraDispatchTimeThresholdComplexType timeThresholds, Set<String> workflowIds) {
		for (int j = 0; j < timeThresholds.getWorkflowIdCount(); j++) {
			String workflowId = timeThresholds.getWorkflowId(j);
			if (workflowDescriptors.get(workflowId) != null)
				workflowIds.add(workflowId);
			else log.warn("Config.warn: No workflow found for id " + workflowId + ". See " + configFile);
		}
	}

	/**
	 * Each pattern is tested against every workflow id in the region. An id both listed directly
	 * and matched by a pattern is held once because the target is a set.
	 */
	private static void addWorkflowsByPattern(WorkflowDescriptors workflowDescriptors, ExtraDispatchTimeThresholdComplexType timeThresholds, Set<String> workflowIds) {
		for (int j = 0; j < timeThresholds.getWorkflowIdPatternCount(); j++) {
			WildcardPattern workflowPattern = new WildcardPattern(timeThresholds.getWorkflowIdPattern(j));
			for (int k = 0; k < workflowDescriptors.size(); k++) {
				String id = workflowDescriptors.get(k).getId();
				if (workflowPattern.matches(id))
					workflowIds.add(id);
			}
		}
	}

	/**
	 * If any selected run lacks run permission, Run is disabled with a denial tooltip and the
	 * method returns early, leaving Redownload as it was. Otherwise Run is enabled only when every
	 * selection is an FS activity; with nothing selected the loop leaves allFs true, so Run is
	 * enabled. Redownload follows only whether a synchronizer exists.
	 */
	private void checkForecastOverviewButtons() {
		ForecastTaskRun[] taskRuns = forecastOverviewPanel.bottomListGetSelectedItems();

		for(ForecastTaskRun taskRun: taskRuns) {
			if(!Permissions.getInstance().hasPermission(taskRun.getWorkflowDescriptor().getRunPermission())) {
				forecastOverviewPanel.bottomButton2.setEnabled(false);
				forecastOverviewPanel.bottomButton2.setToolTipText(getLanguage().getString("ForecastOverviewPanel.run.selected.forecasts.denied"));
				return;
			}
		}

		boolean allFs = true;
		for(ForecastTaskRun taskRun: taskRuns) {
			if (taskRun.getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.FS) {
				allFs = false;
				break;
			}
		}

		forecastOverviewPanel.bottomButton2.setToolTipText(getLanguage().getString("ForecastOverviewPanel.run.selected.forecasts"));
		forecastOverviewPanel.bottomButton2.setEnabled(allFs);
		forecastOverviewPanel.bottomButton3.setEnabled(environment.getSynchronizer() != null);
	}

	/**
	 * Approve is disabled when any selected run lacks approve permission or comes from archive
	 * integration; otherwise it is enabled, including when nothing is selected.
	 */
	private void checkCurrentForecastsButtons() {
		ForecastTaskRun[] selectedRuns = currentForecastsPanel.bottomListGetSelectedItems();

		// check approve button
		for(ForecastTaskRun run: selectedRuns) {
			if(!Permissions.getInstance().hasPermission(run.getWorkflowDescriptor().getApprovePermission())
					|| run.getTaskRunDescriptor().getSystemActivityDescriptor().getType() == SystemActivityType.ARCHIVE_INTEGRATION) {
				currentForecastsPanel.bottomButton1.setEnabled(false);
				currentForecastsPanel.bottomButton1.setToolTipText(
						getLanguage().getString("CurrentForecastsPanel.approve.selected.forecasts.denied"));
				return;
			}
		}

		currentForecastsPanel.bottomButton1.setToolTipText(
				getLanguage().getString("CurrentForecastsPanel.approve.selected.forecasts"));
		currentForecastsPanel.bottomButton1.setEnabled(true);
	}

	/**
	 * Both expiry buttons follow checkDeletePermission, which returns true for an empty selection.
	 */
	private void checkForecastExpiryTimeButtons() {
		boolean enableButtons = checkDeletePermission(forecastExpiryTimePanel.getSelectedListBoxItems());
		forecastExpiryTimePanel.getChangeExpiryTimeButton().setEnabled(enableButtons);
		forecastExpiryTimePanel.getDeleteButton().setEnabled(enableButtons);

		forecastExpiryTimePanel.getChangeExpiryTimeButton().setEnabled(enableButtons);
	}

	// FewsExplorerPlugin implementation

	@Override
	public void run(FewsEnvironment environment, String data) throws IOException {
		// A null environment fails here, before any field is set.
		Arguments.require.notNull(environment);
		this.environment = environment;
		this.dataStore = environment.getDataStore();
		// The archive configuration is read up front and used only if init created the archive
		// tab.
		Archive archive = environment.getDataStore().getConfig().getSystemConfig().getArchives().getArchive();

		this.dateFormat = environment.getDateFormat();

		// Loads the messages before init builds the labels.
		initLanguage();
		init();
		// When the panel sits directly in a Frame, that frame takes the dialog title.
		Container parent = getParent();
		if (parent instanceof Frame)
			((Frame) parent).setTitle(getLanguage().getString("Global.ForecastManagement"));

		workflowDescriptors = environment.getRegionConfig().getWorkflowDescriptors();

		// Listeners are registered with this panel as owner so dispose can drop them all with
		// removeListeners(this); the synchronizer is optional.
		if (environment.getSynchronizer() != null)
			environment.getSynchronizer().addTaskRunFinishedListener(this, type -> taskRunsChangeListener(dataStore.getRuns().getTaskRunDescriptors()));

		dataStore.getRuns().getTaskRunDescriptors().addChangeListener(this, this::taskRunsChangeListener);
		// Changes to current module runs also mark the lists dirty; the null argument is ignored
		// by the listener.
		dataStore.getRuns().getModuleRunDescriptors().addCurrentsChangeListener(this, taskRunDescriptors -> taskRunsChangeListener(null));

		dataStore.getRuns().getTimeSeriesBlobs().addTaskRunFirstSimulatedBlobAddedListener(this,
				this::firstTaskRunSimulatedBlobAddedListener);

		// Central download is possible only through a synchronizer.
		forecastOverviewPanel.topButton1.setEnabled(environment.getSynchronizer() != null);
		forecastOverviewPanel.setDateFormat(dateFormat);
		currentForecastsPanel.setDateFormat(dateFormat);
		forecastExpiryTimePanel.setDateFormat(dateFormat);
		if (forecastModifierPanel != null)
			forecastModifierPanel.setDateFormat(dateFormat);
		// The archive server is looked up only when the archive tab exists, and its configuration
		// and a loading message are given to the tab.
		if (forecastArchivePanel != null) {
			archiveServer = ArchiveServer.getArchiveServer(archive.getCatalogueUrl(),
					archive.getBaseUrlServer());
			forecastArchivePanel.setDateFormat(dateFormat);
			forecastArchivePanel.setArchiveConfig(archiveServer.getArchiveConfig());
			forecastArchivePanel.setMessageInTopListBox(messages.getString("ForecastArchivePanel.LoadingDataMessage"));
		}
		refreshForecastManager();

		setMaximumSize(getPreferredSize());

		// From here on the timer polls the dirty flag and system time.
		refreshTimer.start();

		// The loader runs just below normal priority.
		loadThread.setPriority(Thread.NORM_PRIORITY - 1);
		// The wait cursor stays until a load finishes; loadTaskRuns clears it after a real
		// snapshot and the posted task clears it in its finally.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		loadThread.start();
		// Set before the archive thread starts because that thread's loop ends as soon as it reads
		// false.
		alive = true;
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

	@Override
	public void refreshForecastManager() {
		loadThread.interrupt();
	}

	/**
	 * Takes a fresh ForecastTaskRuns snapshot. The same local visible runs fill the overview
	 * bottom, modifier, current bottom and archive bottom lists, each through its own filters. A
	 * stand-alone client has no central list and Download is off; an operator client fills the top
	 * list with central runs. Button states are checked again because the selection may have
	 * changed with the content.
	 */
	private void loadTaskRuns() {
		ForecastTaskRuns taskRuns = new ForecastTaskRuns(dataStore, workflowDescriptors, dateFormat, environment, false, false);

		ForecastTaskRun[] localAvailableVisibleTaskRuns = taskRuns.getLocalAvailableVisibleTaskRuns();

		// Ids are shown unless the environment's id/name setting resolves to "name".
		boolean idsVisible = !environment.getIdNameDescription("id", "name", "").equals("name");

		forecastOverviewPanel.setIdsVisible(idsVisible);
		currentForecastsPanel.setIdsVisible(idsVisible);
		forecastExpiryTimePanel.setIdsVisible(idsVisible);

		forecastOverviewPanel.bottomListSetItems(applyFilters(
				localAvailableVisibleTaskRuns,
				forecastOverviewPanel.bottomListBox.getFilters()));

		if (forecastModifierPanel != null) {
			forecastModifierPanel.forecastListSetItems(applyFilters(
					localAvailableVisibleTaskRuns,
					forecastModifierPanel.forecastListBox.getFilters()));
		}

		currentForecastsPanel.bottomListSetItems(applyFilters(
				localAvailableVisibleTaskRuns,
				currentForecastsPanel.bottomListBox.getFilters()));

		if (forecastArchivePanel != null) {
			forecastArchivePanel.bottomListSetItems(applyFilters(
					localAvailableVisibleTaskRuns,
					forecastArchivePanel.bottomListBox.getFilters()));
			// The archive tab also reapplies the filters on its own top list.
			forecastArchivePanel.applyFilters();
		}

		// A stand-alone client clears the central list and cannot download.
		if (environment.getClientType() == ClientType.SA) {
			forecastOverviewPanel.topListSetItems(null);
			ForecastTaskRun[] forecastsWithAcceptedVisibleModuleRuns = taskRuns.getVisibleTaskRunsWithPossibleDeletePermission();
			forecastExpiryTimePanel.setListItems(applyFilters(
					forecastsWithAcceptedVisibleModuleRuns, forecastExpiryTimePanel.getListBoxFilters()));
			forecastOverviewPanel.enableDownloadButton(false);
		} else { // OC
			forecastOverviewPanel.enableDownloadButton(environment.getSynchronizer() != null);
			ForecastTaskRun[] centralVisibleTaskRuns = taskRuns.getCentralVisibleTaskRuns();
			forecastOverviewPanel.topListSetItems(applyFilters(
					centralVisibleTaskRuns,
					forecastOverviewPanel.topListBox.getFilters()));
			ForecastTaskRun[] forecastsWithAcceptedVisibleModuleRuns = taskRuns.getVisibleTaskRunsWithPossibleDeletePermission();
			forecastExpiryTimePanel.setListItems(applyFilters(
					forecastsWithAcceptedVisibleModuleRuns,
					forecastExpiryTimePanel.getListBoxFilters()));
		}

		// The current forecasts tab lists runs that are current, through its top filters.
		ForecastTaskRun[] currentTaskRuns = taskRuns.getTaskRunsCurrent();
		currentForecastsPanel.topListSetItems(applyFilters(currentTaskRuns,
				currentForecastsPanel.topListBox.getFilters()));

		checkForecastOverviewButtons();
		checkCurrentForecastsButtons();
		checkForecastExpiryTimeButtons();

		// An empty NONE snapshot leaves the wait cursor for the posted task's finally to clear.
		if (taskRuns != ForecastTaskRuns.NONE)
			setCursor(null);
	}

	/**
	 * alive is cleared first so the load thread's interrupt handler returns and the archive loop
	 * ends. Then the timer and every listener owned by this panel are removed, the loader stopped
	 * and the child panels disposed. The archive thread gets an interrupt and up to one second to
	 * finish, for example during a download; if it is still running a warning is logged.
	 */
	@Override
	public void dispose() {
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

		downloadDataFromArchiveThread.interrupt();
		ThreadUtils.join(downloadDataFromArchiveThread, 1000);

		if (downloadDataFromArchiveThread.isAlive())
			log.warn("It was not possible to stop the download data from archive thread");
	}

	@Override
	@SuppressWarnings("ConstantConditions")
	public void buttonActionPerform(String actionCommand) {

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
			// The button stays disabled until the archive thread re-enables it in its finally
			// block.
			forecastArchivePanel.topButton1.setEnabled(false);
			downloadDataFromArchive.set(true);
		} else if (actionCommand.equals("SHOW_ARCHIVE_PERIOD_DIALOG")) {
			// getOption is read right after init, so the dialog has closed by then; only an OK
			// result reloads archive data for the chosen period.
			ForecastArchiveSelectPeriodDialog dialog = new ForecastArchiveSelectPeriodDialog(environment.getExplorerFrame(), true, environment);
			dialog.init(forecastArchivePanel.getPeriod());
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			if (dialog.getOption() == JOptionPane.OK_OPTION)
				forecastArchivePanel.loadDataFromArchive(dialog.getPeriod());
		}
	}

	/**
	 * Polls every 100 ms while alive. When the flag was raised it downloads every relative URL of
	 * each selected archive run into one temporary directory, then imports the whole directory in
	 * one ImportArchive call. The directory is deleted even when the download or import fails, any
	 * exception is logged, and the download button is re-enabled. An interrupt only cuts the sleep
	 * short, after which the loop re-reads alive.
	 */
	private void downloadFromArchive() {
		while (alive) {
			if (downloadDataFromArchive.getAndSet(false)) {
				try {
					File tempDirectory = FileUtils.createTempDirectory("archive");
					try {
						ForecastArchiveTaskRun[] taskRuns = forecastArchivePanel.topListGetSelectedItems();
						for(ForecastArchiveTaskRun taskRun: taskRuns) {
							List<String> relativeUrls = taskRun.getRelativeUrls();
							for(String relativeUrl: relativeUrls)
								archiveServer.downloadData(relativeUrl, tempDirectory);
						}
						ImportForecastTaskRunDescriptorProvider taskRunDescriptorProvider = new ImportForecastTaskRunDescriptorProvider(
								dataStore, environment.getRegionConfig(), (environment.getClientType() == ClientType.SA));
						ImportArchive importArchive = new ImportArchive(tempDirectory, dataStore, environment.getRegionConfig(),
								taskRunDescriptorProvider, (environment.getClientType() == ClientType.SA));
						importArchive.importArchive();
					} finally {
						FileUtils.delete(tempDirectory);
					}
					log.info("Finished importing forecasts from the archive");
				} catch(Exception e) {
					log.info("An error occurred when trying to download data from archive", e);
				} finally {
					forecastArchivePanel.topButton1.setEnabled(true);
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				//ignore
			}
		}
	}

	// implementation of ForecastDialogEnvironment

	@Override
	public FewsEnvironment getFewsEnvironment() {
		return environment;
	}

	/**
	 * Each add/remove wrapper pairs one list box with the remove button that must be enabled or
	 * disabled alongside its filters.
	 */
	private void addForecastOverviewBottomFilter() {
		addFilter(forecastOverviewPanel.bottomListBox, forecastOverviewPanel.bottomRemoveFilterButton);
	}

	private void addArchiveForecastBottomFilter() {
		addFilter(forecastArchivePanel.bottomListBox, forecastArchivePanel.bottomRemoveFilterButton);
	}

	private void addForecastOverviewTopFilter() {
		addFilter(forecastOverviewPanel.topListBox, forecastOverviewPanel.topRemoveFilterButton);
	}

	/**
	 * The archive top list has its own list box type, so it goes through addArchiveFilter.
	 */
	private void addArchiveForecastTopFilter() {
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

	/**
	 * Does the same as removeFilters for the archive list box type; the caller refreshes
	 * afterwards.
	 */
	private void removeArchiveForecastTopFilters() {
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

	/**
	 * Waits, showing progress, until the environment is initialized; if that wait reports false
	 * nothing is dispatched.
	 */
	private void rerunForecast() {
		if (!FewsUtils.waitForInitializationWithProgressBar(environment, this, true, false))
			return;
			ForecastTaskRun[] selectedTaskRuns = forecastOverviewPanel.bottomListGetSelectedItems();
			if (selectedTaskRuns.length > 0)
				rerunForecastTasks(selectedTaskRuns);
	}

	/**
	 * For each run with task properties and task run properties, dispatches a copy of its task
	 * properties as a single task at the run's original time0, with the module runs it used and
	 * without making the result current. A run missing either set of properties, or whose copy is
	 * null, is skipped. A dispatch failure is logged and the loop goes on; a DataStoreException
	 * aborts the remaining runs as an unchecked exception.
	 */
	private void rerunForecastTasks(ForecastTaskRun[] forecastTaskRuns) {
		for (ForecastTaskRun forecastTaskRun : forecastTaskRuns) {
			TaskRunDescriptor taskRunDescriptor = forecastTaskRun.getTaskRunDescriptor();
			TaskRunProperties taskRunProperties = taskRunDescriptor.getTaskRunProperties();
			if (taskRunProperties == TaskRunProperties.NONE)
				continue;
			TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
			if (taskProperties == TaskProperties.NONE)
				continue;
			long time0 = taskRunDescriptor.getTime0();
			try {
				// Working on a copy leaves the stored task properties of the original run
				// untouched.
				TaskProperties updated = taskProperties.copy();
				if (updated == null)
					continue;
				updated.setMakeForecastCurrent(false);
				updated.setActiveModuleRuns(taskRunProperties.getUsedActiveModuleRunDescriptors());
				log.info("RerunForecast.Started: " + getLanguage().getString("ForecastEventType.3"));
				try {
					updated.setTaskType(new SingleTask(new Date(time0)));
					environment.getTaskDispatcher().dispatch(updated, null, environment.getRegionConfig());
				} catch (TaskDispatcherException e) {
					log.error("RerunForecast."
							+ "Failed: " + getLanguage().getString("ForecastEventType.2"), e);
				}
			} catch (DataStoreException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Only the selected runs that are not current are passed on to be opened.
	 */
	private void openForecasts() {
		ForecastTaskRun[] selectedTaskRuns = forecastOverviewPanel.bottomListGetSelectedItems();
		if (selectedTaskRuns.length > 0) {
			TaskRunDescriptorSelection taskRunSelection = ForecastTaskRuns
					.extractNonCurrentTaskRunDescriptors(selectedTaskRuns);
			environment.openTaskRuns(taskRunSelection);
		}
	}

	/**
	 * Queues each run's task run id on the synchronizer; the Download and Redownload buttons are
	 * enabled only when a synchronizer exists.
	 */
	private void downloadForecasts(ForecastTaskRun[] taskRuns) {
		ObjectArrayUtils.forEach(taskRuns, forecastTaskRun -> environment.getSynchronizer().queueTaskRun(forecastTaskRun
				.getTaskRunDescriptor().getSystemActivityDescriptor().getTaskRunId()));
	}

	/**
	 * Download takes the central top list selection, Redownload below takes the local bottom list
	 * selection.
	 */
	private void downloadSelectedForecasts() {
		downloadForecasts(forecastOverviewPanel.topListGetSelectedItems());
	}

	private void redownloadSelectedForecasts() {
		downloadForecasts(forecastOverviewPanel.bottomListGetSelectedItems());
	}

	/**
	 * Deletion sets the expiry time of the selected runs to the current server time. Nothing
	 * happens for an empty selection, a missing permission shows a message, and a negative answer
	 * to the confirmation aborts; a failure while updating shows an error message.
	 */
	private void deleteSelectedForecasts() {
		// check permission
		ForecastTaskRun[] selectedTaskRuns = forecastExpiryTimePanel.getSelectedListBoxItems();
		if (selectedTaskRuns == null || selectedTaskRuns.length <= 0)
			return;

		if (!checkDeletePermission(selectedTaskRuns)) {
			JOptionPane.showMessageDialog(this, getLanguage().getString("ForecastDialog.CannotDeleteForecasts"),
					getLanguage().getString("Global.ForecastManager"), JOptionPane.CANCEL_OPTION);
			return;
		}

		int result = JOptionPane.showConfirmDialog(this, getLanguage().getString("ForecastDialog.WantToDeleteForecasts"),
				getLanguage().getString("Global.ForecastManager"), JOptionPane.CANCEL_OPTION);
		if (result != JOptionPane.YES_OPTION)
			return;
		try {
			updateExpiryTime(selectedTaskRuns, dataStore.getDataSource().getCurrentServerTime());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, getLanguage().getString("ForecastDialog.DeleteForecastsFailed"),
					getLanguage().getString("Global.ForecastManager"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The dialog is seeded with the first selected run's expiry time, and the value chosen is
	 * applied to every selected run. A null result means the dialog was cancelled.
	 */
	private void changeExpiryTime() {
		ForecastTaskRun[] selectedTaskRuns = forecastExpiryTimePanel.getSelectedListBoxItems();
		if (selectedTaskRuns == null || selectedTaskRuns.length <= 0)
			return;

		if (!checkDeletePermission(selectedTaskRuns)) {
			JOptionPane.showMessageDialog(this, getLanguage().getString("ForecastDialog.CannotChangeExpiryTimeOfForecasts"),
					getLanguage().getString("Global.ForecastManager"), JOptionPane.CANCEL_OPTION);
			return;
		}

		long expiryTime = selectedTaskRuns[0].getTaskRunDescriptor().getExpiryTime();
		ChangeExpiryTimeDialog dialog = new ChangeExpiryTimeDialog(
				null, environment.getSimpleEquidistantTimeStep(), dateFormat, expiryTime);
		Long newExpiryTime = dialog.showDialog();
		dialog.dispose();
		if (newExpiryTime == null)
			return;

		try {
			updateExpiryTime(selectedTaskRuns, newExpiryTime);
		} catch (ForecastDialogException e) {
			JOptionPane.showMessageDialog(this, getLanguage().getString("ForecastDialog.ChangeExpiryTimeOfForecastsFailed"),
					getLanguage().getString("Global.ForecastManager"), JOptionPane.ERROR_MESSAGE);
		}

	}

	// ----------------- help methods
	private static boolean checkDeletePermission(ForecastTaskRun[] selectedTaskRuns) {
		Permissions permissions = Permissions.getInstance();
		// update can be done by user with delete permission
		for (ForecastTaskRun selectedTaskRun : selectedTaskRuns) {
			if (!permissions.hasPermission(selectedTaskRun.getWorkflowDescriptor().getDeletePermission())) {
				if (!selectedTaskRun.getWorkflowDescriptor().isDeleteByCreatorAllowed())
					return false;

				TaskRunDescriptor taskRunDescriptor = selectedTaskRun.getTaskRunDescriptor();
				TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
				if (!FewsSqlUtils.matchesUserId(taskProperties.getUserId()))
					return false;
			}
		}
		return true;
	}

	/**
	 * True when at least one selected run belongs to a branch according to the module run
	 * descriptors.
	 */
	private boolean containsBranch(ForecastTaskRun[] selectedTaskRuns) {
		ModuleRunDescriptors moduleRunDescriptors = dataStore.getRuns().getModuleRunDescriptors();
		for (ForecastTaskRun selectedTaskRun : selectedTaskRuns) {
			TaskRunDescriptor taskRunDescriptor = selectedTaskRun.getTaskRunDescriptor();
			if (moduleRunDescriptors.isPartOfBranch(taskRunDescriptor))
				return true;
		}
		return false;
	}

	/**
	 * Returns quietly on an empty selection or missing permission, since callers check both first.
	 * When any run is part of a branch the user must confirm. Each run's expiry time is then
	 * written to the data store and to the log entries table; a DataStoreException is logged and
	 * wrapped in ForecastDialogException, as is a missing data source.
	 */
	private void updateExpiryTime(ForecastTaskRun[] selectedTaskRuns, long expiryTime) throws ForecastDialogException {
		if (selectedTaskRuns == null || selectedTaskRuns.length <= 0)
			return;
		if (!checkDeletePermission(selectedTaskRuns))
			return;

		if (dataStore.getDataSource() != null) {
			try {
				if (containsBranch(selectedTaskRuns)) {
					// check if user really wants to change expiry time of single
					// task runs that are part of a branch
					int confirmResult = JOptionPane.showConfirmDialog(this,
							getLanguage().getString("ForecastDialog.ConfirmAdjustExpiryTimeTaskRunPartOfBranch"),
							getLanguage().getString("Global.ForecastManager"), JOptionPane.CANCEL_OPTION);
					if (confirmResult != JOptionPane.YES_OPTION)
						return;
				}
				ObjectArrayUtils.forEach(selectedTaskRuns, selectedTaskRun -> {
					TaskRunDescriptor selectedTaskRunDescriptor = selectedTaskRun.getTaskRunDescriptor();
					dataStore.getRuns().updateExpiryTime(selectedTaskRunDescriptor, expiryTime);
					LogEntriesTableLogAppender logAppender = LogUtils.getAppender(LogEntriesTableLogAppender.class);
					assert logAppender != null;
					// The log table copy is updated too, so log views show the same expiry time as
					// the data store.
					logAppender.getLogTable().updateExpiryTimes(selectedTaskRunDescriptor.getId(), expiryTime);
				});
			} catch (DataStoreException e) {
				log.error("UpdateExpiryTime."
						+ "Failed: "
						+ getLanguage().getString("ForecastEventType.UpdateExpiryTimeFailed"), e);
				throw new ForecastDialogException("Error while updating expiry time.", e);
			}
		} else {
			log.error("UpdateExpiryTime."
					+ "Failed: "
					+ getLanguage().getString("ForecastEventType.UpdateExpiryTimeFailed"));
			throw new ForecastDialogException(
					"Error while updating expiry time: dataStore.getDatabaseConnection() == null.");
		}

	}

	/**
	 * Collects workflow ids of the selected FS runs and looks up temporary runs for them. If any
	 * exist the user picks: Cancel stops, Yes deletes those temporary runs first, No approves
	 * while keeping them. Approval then runs for a non-empty selection, the current forecasts top
	 * filters are cleared and a reload is requested.
	 */
	private void approveCurrentForecasts() {
		ForecastTaskRun[] selectedTaskRuns = currentForecastsPanel.bottomListGetSelectedItems();

		Set<String> workflowIds = new HashSet<>();
		for(ForecastTaskRun forecastTaskRun: selectedTaskRuns)
			if(forecastTaskRun.getTaskRunDescriptor().getSystemActivityDescriptor().getType() == SystemActivityType.FS)
				workflowIds.add(forecastTaskRun.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId());
		TaskRunDescriptorSelection temporaryTaskRuns =
				dataStore.getRuns().getTaskRunDescriptors().getTemporaryIfdRuns(workflowIds);
		if (!temporaryTaskRuns.isEmpty()) {
			String message = getLanguage().getString("CurrentForecastsPanel.approve.selected.forecasts.warning");
			int result = JOptionPane.showConfirmDialog(App.getMainWindow(), message, "",
					JOptionPane.YES_NO_CANCEL_OPTION);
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
		if (selectedTaskRuns.length > 0) {
			setTaskRunsCurrent(selectedTaskRuns);
			removeCurrentForecastsTopFilters();
			refreshForecastManager();
		}
	}

	/**
	 * Open runs and temporary runs are skipped without counting as failures; every other run is
	 * made current and a failed attempt is remembered for a single message at the end. When
	 * exactly one run was given and the region asks for it, modifiers are restored from that run's
	 * archive metadata whatever the approval outcome.
	 */
	private void setTaskRunsCurrent(ForecastTaskRun[] forecastTaskRuns) {
		Runs runs = dataStore.getRuns();
		ModuleRunDescriptors moduleRunDescriptors = runs.getModuleRunDescriptors();
		ArrayList<ForecastTaskRun> successfullyApprovedTaskRuns = new ArrayList<>();
		boolean allApprovalSucceeded = true;
		for (ForecastTaskRun taskRun : forecastTaskRuns) {
			if(taskRun.isOpen() || taskRun.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary())
				continue;

			if (ForecastTaskRuns.makeTaskRunCurrent(runs, moduleRunDescriptors, taskRun))
				successfullyApprovedTaskRuns.add(taskRun);
			else allApprovalSucceeded = false;
		}

		if(forecastTaskRuns.length == 1
				&& environment.getRegionConfig().getModifierTypes().isRestoreModifiersAfterRunApproval()) {
			TaskRunDescriptor taskRunDescriptor = forecastTaskRuns[0].getTaskRunDescriptor();
			ModifierDescriptor[] modifierDescriptors =
					taskRunDescriptor.getArchiveMetaData().getModifierDescriptors();
			ArrayList segmentNodes = SegmentNodeUtils.getSegmentNodesFromTaskRunDescriptor(
					taskRunDescriptor, environment.getRegionConfig());
			try {
				ModifiersUtil.restoreModifiersFromPreviousRun(
						modifierDescriptors, segmentNodes, environment, true);
			} catch (DataStoreException e) {
				throw new RuntimeException(e);
			}
		}

		if (!allApprovalSucceeded)
			JOptionPane.showMessageDialog(this, getLanguage().getString("ForecastDialog.NotAllSelectedForecastsApproved"),
					getLanguage().getString("Global.ForecastManager"), JOptionPane.CANCEL_OPTION);
	}

	// ----------------- misc
	private static void initLanguage() {
		// Loads the bundle from this class's package, so every instance shares the same static
		// messages.
		messages = Messages.initLanguage(ForecastDialog.class.getPackage().getName(), "messages");
	}

	public static Messages getLanguage() {
		// Loaded on first use, which also covers the title field read during construction.
		if (messages == null)
			initLanguage();
		return messages;
	}

	/**
	 * Filters are applied one after another, each to the previous result, so together they keep
	 * only runs matching all of them. With no filters the input array is returned unchanged.
	 */
	private static ForecastTaskRun[] applyFilters(ForecastTaskRun[] taskRuns, ArrayList<ForecastTaskRunFilter> filters) {
		for (ForecastTaskRunFilter filter : filters)
			taskRuns = filter.applyFilter(taskRuns);
		return taskRuns;
	}

	// -----------------

	private void addFilter(ForecastListBox listBox, JButton removeFilterButton) {
		Object filterObject = listBox.getFilterObject();
		int filterProperty = listBox.getFilterProperty();

		boolean propertyIsValid = (filterObject != null && (filterObject instanceof Integer
				|| (filterObject instanceof String && TextUtils.trimToNull((String) filterObject) != null)));

		if (propertyIsValid && filterProperty != -1) {
			if (filterObject instanceof String) {
				listBox.addFilter(new ForecastTaskRunFilter((String) filterObject, filterProperty,
						dateFormat));
			} else
				listBox.addFilter(new ForecastTaskRunFilter((Integer) filterObject, filterProperty));
			listBox.resetDefaultSortingOptions();
			removeFilterButton.setEnabled(true);
			refreshForecastManager();
		} else
			JOptionPane.showMessageDialog(this,
					getLanguage().getString("ForecastDialog.CannotApplyFilterBySelection"),
					getLanguage().getString("Global.ForecastManager"), JOptionPane.CANCEL_OPTION);
	}

	/**
	 * Unlike addFilter, only a String value is accepted, and it is rejected when empty but not
	 * when merely blank.
	 */
	private void addArchiveFilter(ForecastArchiveListBox listBox, JButton removeFilterButton) {
		Object filterObject = listBox.getFilterObject();
		int filterProperty = listBox.getFilterProperty();

		boolean propertyIsValid = (filterObject != null && filterObject instanceof String &&
				!((String) filterObject).equalsIgnoreCase(""));

		if (propertyIsValid && filterProperty != -1) {
			listBox.addFilter(new ForecastArchiveTaskRunFilter((String) filterObject, filterProperty,
					dateFormat));
			listBox.resetDefaultSortingOptions();
			removeFilterButton.setEnabled(true);
			refreshForecastManager();
		} else
			JOptionPane.showMessageDialog(this,
					getLanguage().getString("ForecastDialog.CannotApplyFilterBySelection"),
					getLanguage().getString("Global.ForecastManager"), JOptionPane.CANCEL_OPTION);
	}



	/**
	 * Same rules as the ForecastListBox version, for the expiry time list box type.
	 */
	private void addFilter(ForecastExpiryTimeListBox listBox, JButton removeFilterButton) {
		Object filterObject = listBox.getFilterObject();
		int filterProperty = listBox.getFilterProperty();

		boolean propertyIsValid = (filterObject != null && (filterObject instanceof Integer
				|| (filterObject instanceof String && TextUtils.trimToNull((String) filterObject) != null)));

		if (propertyIsValid && filterProperty != -1) {
			if (filterObject instanceof String) {
				listBox.addFilter(new ForecastTaskRunFilter((String) filterObject, filterProperty,
						dateFormat));
			} else
				listBox.addFilter(new ForecastTaskRunFilter((Integer) filterObject, filterProperty));
			listBox.resetDefaultSortingOptions();
			removeFilterButton.setEnabled(true);
			refreshForecastManager();
		} else
			JOptionPane.showMessageDialog(this,
					getLanguage().getString("ForecastDialog.CannotApplyFilterBySelection"),
					getLanguage().getString("Global.ForecastManager"), JOptionPane.CANCEL_OPTION);
	}


	/**
	 * Disables the remove button and restores default sorting; the caller must request the reload.
	 */
	private static void removeFilters(ForecastListBox listBox, JButton removeFilterButton) {
		removeFilterButton.setEnabled(false);
		listBox.removeFilters();
		listBox.resetDefaultSortingOptions();
	}

	private static void removeFilters(ForecastExpiryTimeListBox listBox, JButton removeFilterButton) {
		removeFilterButton.setEnabled(false);
		listBox.removeFilters();
		listBox.resetDefaultSortingOptions();
	}

	// --------------------------------------------------------- toolbar buttons
	public JButton getCloseButton() {
		if (dockingFramework)
			return FewsDialogUtil.createCloseButton(this, event -> dispose());
		else
			return FewsDialogUtil.createCloseButton(getRootPane(), event -> dispose());
	}

	public JButton getHelpButton() {
		return FewsDialogUtil.createHelpButton(this, createHelpTopicListener());

	}

	/**
	 * Returns the button panel for this window
	 */
	public JToolBar getToolBar() {
		// The toolbar holds close first, then help, in the standard command row.
		JButton helpButton = getHelpButton();
		JButton closeButton = getCloseButton();

		List<JButton> firstButtons = new ArrayList<>();
		firstButtons.add(closeButton);
		firstButtons.add(helpButton);

		return FewsDialogUtil.getStandardCommandRow(firstButtons);
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public boolean isPreferredSizeSet() {
		// Always true so layouts honour the 900 by 500 preferred size set in init.
		return true;
	}

	@Override
	public void setConfigFile(ConfigFile configFile) {
		this.configFile = configFile;
	}

	/**
	 * Turns each configured threshold into a period in milliseconds and a color. Periods must
	 * ascend, such as one, six and twenty-four hours; an order like six hours then one hour logs
	 * an error with the config URL and returns null. A ValidationException from the conversion
	 * also returns null after logging, and the null is what the panels receive.
	 */
	private TimeThresholds createTimeThresholds(TimeThresholdComplexType[] castorTimeThresholds) {
		TimeThresholds newTimeThresholds = null;
		// make or calculate the time thresholds in ms
		int nTimeThresholds = castorTimeThresholds.length;
		long[] thresholdTimes = new long[nTimeThresholds];
		Color[] thresholdColors = new Color[nTimeThresholds];

		try {
			for (int j = 0; j < nTimeThresholds; j++) {
				TimeThresholdComplexType castorThresholdTime = castorTimeThresholds[j];
				thresholdTimes[j] = CastorUtils.getRelativeTimeFromCastor(castorThresholdTime.getPeriodLength());
				thresholdColors[j] = DataStoreCastorUtils.createColorFromCastor(castorThresholdTime.getColor());
			}

			if (LongArrayUtils.isAscending(thresholdTimes, 0, thresholdTimes.length))
				newTimeThresholds = new TimeThresholds(thresholdTimes, thresholdColors);
			else
				log.error(configFile.getUrl()
						+ " :   lastImportTimeThreshold - periodLength's should be ascending !");
		} catch (ValidationException e) {
			log.error(configFile.getUrl() + " :\n" + e.getMessage(), e);
		}
		return newTimeThresholds;
	}
}
