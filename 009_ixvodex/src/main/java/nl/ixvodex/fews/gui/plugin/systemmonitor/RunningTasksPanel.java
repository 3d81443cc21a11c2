/*
 * Shows the task runs that are running or pending for the session's master controller id in an
 * upper table and, for the selected run, one row per module with expected start, expected end and
 * progress in a lower table. Two loops share volatile fields and concurrent maps: a background
 * load thread, repeating about once a second, rereads the run list when listeners mark it dirty,
 * reads forecasting shell status for OC clients and fetches module run times for the selected
 * task, then sets guiDirty. A 100 ms Swing timer redraws both tables only when guiDirty was set
 * and the panel is showing. Selecting a row interrupts the load thread to wake it early, and
 * close() disposes the timer, the thread and the data store listeners together.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.common.tables.ModuleRunTime;
import nl.ixvodex.fews.common.tables.ModuleRunTimes;
import nl.ixvodex.fews.common.tables.ModuleRunTimesTable;
import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.selection.TaskRunSelection;
import nl.ixvodex.fews.gui.plugin.workflownavigator.WorkflowNavigator;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.ResolvePropertyUtils;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.runs.TaskStatus;
import nl.ixvodex.fews.system.workflow.Workflow;
import nl.ixvodex.fews.system.workflow.WorkflowFactory;
import nl.ixvodex.fews.system.workflow.WorkflowPluginActivity;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Disposables;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.Output;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SwingPredefinedColor;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public final class RunningTasksPanel extends JPanel {
    private static final Logger log = LogManager.getLogger();

    /**
     * Collects the timer, the load thread and the listener removal so that close() releases all of
     * them in one call.
     */
    private final Disposables disposables = new Disposables();
    /**
     * While set through runOn, programmatic changes to the upper table are ignored by
     * runningTaskSelectionListener, so a redraw neither resets the selection nor interrupts the
     * load thread.
     */
    private final AutoOff disableEvents = new AutoOff();

    private final FewsEnvironment context;
    private final RegionModuleInstanceDescriptors moduleInstanceDescriptors;
    private final FssStatusTable fssStatusTable;
    private final MasterControllersTable masterControllersTable;
    private final ForecastingShellsTable forecastingShellsTable;
    private final FssGroupsTable fssGroupsTable;
    /**
     * Per-shell progress and workflow node index, written by the load thread in setUpFssInfo and
     * read on the Swing thread while the Activity column is filled; putAll only adds or overwrites
     * entries, it never removes them.
     */
    private final ConcurrentHashMap<FssDescriptor, Integer> fssProgressPercentages = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<FssDescriptor, Integer> workflowNodeIndices = new ConcurrentHashMap<>();
    private final Config config;
    private final RegionConfig regionConfig;
    /**
     * Maps each task to the module instance descriptor at every workflow leaf index, resolved once
     * per task; entries whose task status became DELETED are dropped each time the run list is
     * reread.
     */
    private final ConcurrentHashMap<TaskDescriptor, ModuleInstanceDescriptor[]> taskModuleInstanceCache = new ConcurrentHashMap<>();
    /**
     * Replaced as a whole by setUpFssInfo; starts as NONE so lookups made before the first OC load
     * find no shell.
     */
    private volatile FssDescriptors fssDescriptors = FssDescriptors.NONE;
    private SystemMonitorTableModel runningTasksTableModel;
    private SystemMonitorTableModel taskDetailsTableModel;
    private JTable runningTasksJTable;
    private JTable taskDetailsJTable;
    /**
     * Fires every 100 ms on the Swing thread but redraws only when guiDirty is set; registered
     * with disposables so close() stops it.
     */
    private final Timer refreshTimer = disposables.add(new Timer(100, this::refreshTimerListener), Timer::stop);
    /**
     * Starts true so the first load pass reads the run list; afterwards only the data store
     * listeners set it.
     */
    private final AtomicBoolean taskRunsDirty = new AtomicBoolean(true);
    /**
     * Cleared by the timer before it redraws, so a change the load thread makes during a redraw
     * still causes another redraw on a later tick.
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean(true);
    /**
     * The run whose module details fill the lower table, or NONE when zero or several rows are
     * selected; written both by the Swing thread and read by the load thread, hence volatile.
     */
    private volatile TaskRunDescriptor selectedTaskRunDescriptor = TaskRunDescriptor.NONE;

    /**
     * The order fixes the column indices used elsewhere: 0 holds the task run id, 6 the
     * forecasting shell ids and 7 the status text.
     */
    private final String[] runningTasksColumnNames = {
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.TaskRunID")),
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.TaskID")),
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.Description")),
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.WorkflowID")),
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.DispatchTime")),
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.group")),
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.FSSID")),
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.Status")),
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.FDO")),
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.Activity"))
    };
    /**
     * Column 3 holds an integer progress drawn by ProgressCellRenderer, and column 2 is the
     * initial sort column.
     */
    private final String[] taskDetailsColumnNames = {
            Messages.get("RunningTasksPanel.ModuleInstanceId"),
            Messages.get("RunningTasksPanel.ExpectedStartTime"),
            Messages.get("RunningTasksPanel.ExpectedEndTime"),
            Messages.get("RunningTasksPanel.Progress")
    };
    /**
     * Calls load() repeatedly off the Swing thread, so database reads never block the display;
     * disposed with the panel.
     */
    private final ExtendedThread loadThread = disposables.add(ThreadUtils.newThread(this::load, "_refreshThread"));
    /**
     * Module run times of the selected run's workflow, or NONE when no module of that workflow
     * updates run times on completion.
     */
    private volatile ModuleRunTimes moduleRunTimes = ModuleRunTimes.NONE;
    private final ModuleRunTimesTable moduleRunTimesTable;
    /**
     * Replaced as a whole by load and copied once by loadRunningTasks, so one redraw always works
     * on a single consistent array.
     */
    private volatile TaskRunDescriptor[] runningAndPendingList = TaskRunDescriptor.clasz.emptyArray();

    /**
     * @throws IllegalArgumentException if <code>context</code> or its data source is null
     */
    public RunningTasksPanel(final FewsEnvironment context) {
        // Checked first because every table helper created below is built on the data source.
        if (context == null) throw new IllegalArgumentException(Messages.get("RunningTasksPanel.0"));
        if (context.getDataSource() == null) throw new IllegalArgumentException(Messages.get("RunningTasksPanel.1"));

        this.context = context;

        moduleInstanceDescriptors = context.getRegionConfig().getModuleInstanceDescriptors();
        masterControllersTable = new MasterControllersTable(context.getDataSource());
        forecastingShellsTable = new ForecastingShellsTable(context.getDataSource());
        fssGroupsTable = new FssGroupsTable(context.getDataSource());
        fssStatusTable = new FssStatusTable(context.getDataSource());
        config = context.getDataStore().getConfig();
        regionConfig = context.getRegionConfig();
        // The tables and their models are built before the listeners, timer and thread start, so
        // the first tick never finds them missing.
        init();

        final DataStore dataStore = this.context.getDataStore();
        final TaskRunDescriptors taskRunDescriptors = dataStore.getRuns().getTaskRunDescriptors();
        // Both listeners only raise a flag; the reread itself happens on the load thread, keeping
        // database work off the thread that reports the change.
        taskRunDescriptors.addChangeListener(this, objects -> taskRunsDirty.set(true));
        taskRunDescriptors.addLocalRunProgressListener(this, descriptor -> taskRunsDirty.set(true));
        // Removal is keyed by this panel, the same owner passed when the listeners were added.
        disposables.add(() -> dataStore.removeListeners(this));
        moduleRunTimesTable = new ModuleRunTimesTable(context.getDataSource());

        // Started last, after every final field including moduleRunTimesTable is assigned, because
        // both the timer and load() use them.
        refreshTimer.start();
        loadThread.start();
    }

    private void init() {
        setLayout(new BorderLayout());
        initRunningTasks();
        initRunningTaskDetails();
        final JSplitPane pane = new JSplitPane();
        pane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        final JScrollPane topScrollPane = new JScrollPane(runningTasksJTable);
        topScrollPane.getViewport().setBackground(SwingPredefinedColor.GENERAL_BACKGROUND.getColor());
        final JScrollPane bottomScrollPane = new JScrollPane(taskDetailsJTable);
        bottomScrollPane.getViewport().setBackground(SwingPredefinedColor.GENERAL_BACKGROUND.getColor());
        // "top" and "bottom" are the JSplitPane constraint strings that place the run list above
        // the details.
        pane.add(topScrollPane, "top");
        pane.add(bottomScrollPane, "bottom");
        pane.setDividerLocation(SwingUtils.scale(300));
        add(pane, BorderLayout.CENTER);
    }

    private void load() throws Exception {
        // Set on each pass; this is the pause the thread takes between calls to load().
        loadThread.setRepeatSleepMillis(1000);
        // Nothing loads while the panel is hidden; the dirty flags stay set, so the first pass
        // after it is shown catches up.
        if (!isShowing()) return;
        if (context.isRepairAndDefragRunning()) return;
        if (taskRunsDirty.getAndSet(false)) {
            // Pruned before the reread so the cache does not keep workflows of tasks that are
            // gone.
            taskModuleInstanceCache.keySet().removeIf(descriptor -> descriptor.getStatus() == TaskStatus.DELETED);
            runningAndPendingList = context
                    .getDataStore()
                    .getRuns()
                    .getTaskRunDescriptors()
                    .getRunningAndPending(context.getSession().getMcId());
            // computeIfAbsent keeps existing entries, so each task's workflow is built only once
            // and later passes cost a map lookup.
            ObjectArrayUtils.forEach(runningAndPendingList, descriptor -> taskModuleInstanceCache.computeIfAbsent(descriptor.getTaskDescriptor(), this::resolveWorkflowNodeModuleInstanceDescriptors));
            guiDirty.set(true);
        }
        // Called on every pass, not only when runs are dirty, because shell progress changes
        // without any task run change event.
        final boolean setUpFssInfo = setUpFssInfo();
        // Copied to a local so a selection change on the Swing thread during this pass cannot mix
        // data of two runs.
        final TaskRunDescriptor selectedTaskRunDescriptor = this.selectedTaskRunDescriptor;
        if (selectedTaskRunDescriptor.isNone()) {
            if (setUpFssInfo) guiDirty.set(true);
            return;
        }
        final TaskDescriptor taskDescriptor = selectedTaskRunDescriptor.getTaskDescriptor();
        // computeIfAbsent here also covers a selected run whose task was not yet cached by the
        // list pass.
        final boolean trueForAny = ObjectArrayUtils.isTrueForAny(taskModuleInstanceCache.computeIfAbsent(taskDescriptor, this::resolveWorkflowNodeModuleInstanceDescriptors), ModuleInstanceDescriptor::isUpdateModuleRunTimesOnCompletion);
        // With no tracked module and times already NONE there is nothing to fetch or clear, so
        // only changed shell data warrants a redraw.
        if (!trueForAny && moduleRunTimes.isNone()) {
            if (setUpFssInfo) guiDirty.set(true);
            return;
        }
        // Refetched on every pass while the task has a tracked module, so the lower table follows
        // database updates; otherwise cleared to NONE once.
        moduleRunTimes = trueForAny
                ? moduleRunTimesTable.getAllForWorkflow(taskDescriptor.getOwnerMcId(), taskDescriptor.getWorkflowId())
                : ModuleRunTimes.NONE;

        guiDirty.set(true);
    }

    private void refreshTimerListener(ActionEvent e) {
        if (!isShowing()) return;
        // getAndSet clears the flag before redrawing, so a later change is not lost.
        if (!guiDirty.getAndSet(false)) return;
        refresh();
    }

    /**
     * Checked exceptions from filling the tables are rethrown unchecked because the timer callback
     * cannot declare them.
     */
    public void refresh() {
        try {
            loadRunningTasks();
            loadTaskDetail();
        } catch (Exception e) {
            throw new RuntimeException(Messages.get("RunningTasksPanel.2"), e);
        }
    }

    public void startRefreshing() {
        if (refreshTimer.isRunning()) return;
    }

    public void close() {
        disposables.dispose();
    }

    private void initRunningTasks() {
        runningTasksTableModel = new SystemMonitorTableModel(runningTasksColumnNames, 0);
        runningTasksJTable = new JTable();
        runningTasksJTable.setModel(runningTasksTableModel);
        // Typing while the table has focus searches its cells incrementally.
        runningTasksJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        runningTasksJTable.getSelectionModel().addListSelectionListener(this::runningTaskSelectionListener);
        runningTasksJTable.setRowSelectionAllowed(true);
        runningTasksJTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final DeprecatedSortButtonRenderer renderer = new DeprecatedSortButtonRenderer();
        final TableColumnModel columnModel = runningTasksJTable.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderRenderer(renderer);
            // Column 6 holds the shell ids and gets a narrow width; column 7, the status, gets a
            // colouring renderer.
            if (i == 6) columnModel.getColumn(i).setPreferredWidth(SwingUtils.scale(70));
            if (i == 7) columnModel.getColumn(i).setCellRenderer(new ColorTableCellRenderer());
        }
        final JTableHeader tableHeader = runningTasksJTable.getTableHeader();
        tableHeader.addMouseListener(new HeaderListener(tableHeader, renderer));
        runningTasksJTable.setShowVerticalLines(false);
        // The context menu with log and navigator actions is added only for OC clients; other
        // clients return here without one.
        if (context.getClientType() != ClientType.OC) return;
        final JPopupMenuPlus plus = new JPopupMenuPlus();
        plus.setTextPrefixedWithNumber(false);
        plus.setInvoker(runningTasksJTable);
        plus.add("Show log", this::showLog);
        plus.add("Show in workflow navigator", this::showInWorkflowNavigator);
        plus.registerAsContextMenu();
    }

    private void showLog(ActionEvent x) {
        final int selectedRow = runningTasksJTable.getSelectedRow();
        // Column 6 may hold the local run text or several ids; any text that is not one number
        // parses to -1.
        final long fssId = TextUtils.tryParseLong((String) runningTasksJTable.getValueAt(selectedRow, 6), -1L);
        if (fssDescriptors == null) return;
        final FssDescriptor fssDescriptor = fssDescriptors.getById(fssId);
        if (fssDescriptor == null) return;
        final String logFile = fssDescriptor.getLogFile();
        ShowLogFileUtils.showLogFile(this, context.getDataSource(), fssDescriptor.toString(), logFile, fssDescriptor.getLogTaskRunId(), false, Long.MAX_VALUE);
    }

    private void showInWorkflowNavigator(ActionEvent x) {
        final int selectedRow = runningTasksJTable.getSelectedRow();
        // Guards against a selected index beyond the rows present after a redraw shrank the table.
        if (runningTasksJTable.getRowCount() <= selectedRow) return;
        final String taskRunId = (String) runningTasksJTable.getValueAt(selectedRow, 0);
        // The live descriptor is looked up by the id in column 0; a run that vanished since the
        // redraw ends the action.
        final TaskRunDescriptor descriptor = context.getDataStore().getRuns().getTaskRunDescriptors().get(taskRunId);
        if (descriptor == null) return;
        final ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
        if (launcher == null) return;
        launcher.switchToDisplay(WorkflowNavigator.class, null, new TaskRunSelection(descriptor));
    }

    private void initRunningTaskDetails() {
        taskDetailsTableModel = new SystemMonitorTableModel(taskDetailsColumnNames, 0);
        // The details start sorted on column 2, the expected end time.
        taskDetailsTableModel.sortByColumn(2, true);
        taskDetailsJTable = new JTable();
        taskDetailsJTable.setModel(taskDetailsTableModel);
        taskDetailsJTable.setRowSelectionAllowed(true);
        taskDetailsJTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final DeprecatedSortButtonRenderer renderer = new DeprecatedSortButtonRenderer();
        final TableColumnModel columnModel = taskDetailsJTable.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderRenderer(renderer);
        }
        // Column 3 gets a renderer that draws the integer progress values written by
        // fillTaskDetailTableRow.
        columnModel.getColumn(3).setCellRenderer(new ProgressCellRenderer());
        final JTableHeader tableHeader = taskDetailsJTable.getTableHeader();
        tableHeader.addMouseListener(new HeaderListener(tableHeader, renderer));
        taskDetailsJTable.setShowVerticalLines(false);
    }

    private void loadRunningTasks() throws Exception {
        // Local copy so the load thread replacing the array mid-loop cannot change the length
        // being iterated.
        final TaskRunDescriptor[] runningAndPendingList = this.runningAndPendingList;
        // Grows or truncates the model to exactly one row per run before the cells are overwritten
        // in place.
        runningTasksTableModel.setRowCount(runningAndPendingList.length);
        for (int i = 0; i < runningAndPendingList.length; i++) {
            final TaskRunDescriptor descriptor = runningAndPendingList[i];
            final TaskDescriptor taskDescriptor = descriptor.getTaskDescriptor();
            runningTasksTableModel.setValueAt(descriptor.getId(), i, 0);
            runningTasksTableModel.setValueAt(taskDescriptor.getId(), i, 1);
            runningTasksTableModel.setValueAt(taskDescriptor.getDescription(), i, 2);
            runningTasksTableModel.setValueAt(taskDescriptor.getWorkflowId(), i, 3);
            final Date date = new Date(descriptor.getScheduledDispatchTime());
            runningTasksTableModel.setValueAt(context.getDateFormat().format(date), i, 4);
            final String forecastingShellId = descriptor.getForecastingShellId(1);
            // A missing id or the text "none" gives no shell, leaving the group column empty.
            final FssDescriptor fssDescriptor = forecastingShellId != null && !forecastingShellId.equalsIgnoreCase("none")
                    ? fssDescriptors.getById(TextUtils.tryParseLong(forecastingShellId, -1L))
                    : null;
            runningTasksTableModel.setValueAt(fssDescriptor == null ? "" : fssDescriptor.getGroup().getName(), i, 5);
            final String localRunText = Messages.get("RunningTasksPanel.LocalRun");
            // A run without shells, reported as "none", is labelled as a local run.
            final String forecastingShellIds = descriptor.getConcatenatedForecastingShellIds().equals("none") ? localRunText : descriptor.getConcatenatedForecastingShellIds();
            runningTasksTableModel.setValueAt(forecastingShellIds, i, 6);
            runningTasksTableModel.setValueAt(descriptor.getStatusText(), i, 7);
            runningTasksTableModel.setValueAt(taskDescriptor.getUserId(), i, 8);
            final String activityText = getActivityText(descriptor, forecastingShellIds);
            runningTasksTableModel.setValueAt(activityText, i, 9);
        }
        // The check is by reference. When the selected run is gone, the first RUNNING run is
        // chosen, else the first entry: for [pending A, running B] B is selected, for [pending A,
        // pending C] A is.
        if (!ObjectArrayUtils.containsReference(runningAndPendingList, selectedTaskRunDescriptor)) {
            moduleRunTimes = ModuleRunTimes.NONE;
            selectedTaskRunDescriptor = runningAndPendingList.length == 0
                    ? TaskRunDescriptor.NONE
                    : ObjectUtils.defaultIfNull(ObjectArrayUtils.getFirst(runningAndPendingList, descriptor -> descriptor.getStatus() == TaskRunStatus.RUNNING), runningAndPendingList[0]);
            // Wakes the load thread so run times for the newly chosen run are fetched without
            // waiting for its pause.
            ThreadUtils.interrupt(loadThread);
        }
        // Sorting and firing under disableEvents keeps the resulting selection events from
        // reaching runningTaskSelectionListener.
        disableEvents.runOn(() -> runningTasksTableModel.checkSortingAndFireChange());
        if (runningTasksJTable.getRowCount() > 0 && !selectedTaskRunDescriptor.isNone()) {
            // The row index is looked up after sorting, by the run id in column 0, so the
            // selection lands on the right run.
            final int rowIndex = runningTasksTableModel.getRowIndex(selectedTaskRunDescriptor.getId(), 0);
            disableEvents.runOn(() -> runningTasksJTable.addRowSelectionInterval(rowIndex, rowIndex));
        }
    }

    /**
     * OC clients take progress from the shell status table, others from the run's own run time.
     * Example: node "Import" with 40 gives "Import 40%"; with 0 or -1 only "Import" is shown.
     */
    private String getActivityText(TaskRunDescriptor descriptor, String forecastingShellIds) {
        final String workflowNodeText = getWorkflowNodeText(descriptor, forecastingShellIds);
        final int progressPercentage = context.getClientType() == ClientType.OC ? getProgressPercentageForOC(forecastingShellIds) : getProgressPercentage(descriptor);
        return progressPercentage <= 0 ? workflowNodeText : workflowNodeText + " " + progressPercentage + "%";
    }

    /**
     * Translates the current leaf index into the module name from the cache; an index of -1, one
     * beyond the cached array, or any exception gives an empty text.
     */
    private String getWorkflowNodeText(final TaskRunDescriptor descriptor, final String concatenatedForecastingShellIds) {
        try {
            final int workflowNodeIndex = getWorkflowNodeIndex(descriptor, concatenatedForecastingShellIds);
            if (workflowNodeIndex == -1) return "";
            final ModuleInstanceDescriptor[] cachedDescriptors = taskModuleInstanceCache.getOrDefault(descriptor.getTaskDescriptor(), ModuleInstanceDescriptor.clasz.emptyArray());
            if (workflowNodeIndex >= cachedDescriptors.length) return "";
            return cachedDescriptors[workflowNodeIndex].getName();
        } catch (final Exception e) {
            log.warn("Unable to find workflow for {} due to {}", descriptor, e);
            return "";
        }
    }

    /**
     * Builds the task's workflow with its task and what-if properties, then makes an array indexed
     * by leaf index. A first pass finds the largest leaf index, a second fills the slots. Example:
     * leaves 0, 2 and 3 give length 4 with slot 1 NONE. A module used at several leaves appears at
     * each of them. On failure an empty array is returned and cached, so it is not retried until
     * the entry is pruned.
     */
    private ModuleInstanceDescriptor[] resolveWorkflowNodeModuleInstanceDescriptors(TaskDescriptor descriptor) {
        try {
            final String workflowId = descriptor.getWorkflowId();
            final WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflowId);
            if (workflowDescriptor == null) return ModuleInstanceDescriptor.clasz.emptyArray();
            final Properties properties = ResolvePropertyUtils.addUnknownPredefinedTemplateProperties(descriptor.getTaskProperties().getProperties());
            assert properties != null;
            final Properties properties1 = descriptor.getWhatIfScenarioDescriptor().getProperties();
            assert properties1 != null;
            final Workflow workflow = WorkflowFactory.createWorkflow(regionConfig, config.getDefaultConfigFiles().getActiveWorkflowFiles(), config.getDefaultConfigFiles().getActiveModuleConfigFiles(), properties, workflowDescriptor, ModuleInstanceDescriptor.NONE, properties, properties1);
            final IntegerOutput output = Output.of(0);
            // Activities that are not plugin activities count as 0, so a workflow without any
            // still yields an array of length 1.
            workflow.forEachActivity(activity -> output.set(Math.max(output.get(), activity instanceof WorkflowPluginActivity ? ((WorkflowPluginActivity) activity).getLeafIndex() : 0)));
            final ModuleInstanceDescriptor[] descriptors = ModuleInstanceDescriptor.clasz.withInitial(output.get() + 1, () -> ModuleInstanceDescriptor.NONE);
            workflow.forEachActivity(activity -> {
                if (!(activity instanceof WorkflowPluginActivity)) return;
                descriptors[((WorkflowPluginActivity) activity).getLeafIndex()] = ((WorkflowPluginActivity) activity).getModuleInstanceDescriptor();
            });
            return descriptors;
        } catch (Exception e) {
            log.warn("Unable to find workflow for {} due to {}", descriptor.getWorkflowId(), e);
            return ModuleInstanceDescriptor.clasz.emptyArray();
        }
    }

    private int getWorkflowNodeIndex(final TaskRunDescriptor descriptor, final String concatenatedForecastingShellIds) {
        // Only a RUNNING run has a current node; pending and finished runs return -1 and show no
        // node.
        if (descriptor.getStatus() != TaskRunStatus.RUNNING) return -1;
        if (context.getClientType() == ClientType.OC) return getWorkflowNodeIndexForOC(concatenatedForecastingShellIds);
        // Non-OC clients read the node index from the run's run time, if one exists.
        final TaskRunTime time = descriptor.tryGetRunTime();
        if (time == null) return -1;
        return time.getWorkflowNodeIndex();
    }

    /**
     * Returns true only when the freshly read progress or node index maps differ from the held
     * ones, which tells load() a redraw is needed; non-OC clients, an empty run list or an unknown
     * master controller return false without reading.
     */
    private boolean setUpFssInfo() throws Exception {
        if (context.getClientType() != ClientType.OC) return false;
        if (runningAndPendingList.length == 0) return false;
        final McDescriptor mcDescriptor = masterControllersTable.get(context.getSession().getMcId());
        if (mcDescriptor == null) return false;
        final FssGroups fssGroups = fssGroupsTable.getFssGroupsIncludeDeleted(mcDescriptor);
        // Deleted groups are included, so shells of runs still listed can still be found.
        fssDescriptors = forecastingShellsTable.read(fssGroups);
        final Map<FssDescriptor, Integer> progressPercentages = fssStatusTable.getProgressPercentages(fssDescriptors);
        final Map<FssDescriptor, Integer> workflowNodeIndices = fssStatusTable.getWorkflowNodeIndices(fssDescriptors);
        if (fssProgressPercentages.equals(progressPercentages) && this.workflowNodeIndices.equals(workflowNodeIndices)) return false;
        // Merged with putAll rather than replaced, so readers on the Swing thread always see a
        // populated map.
        fssProgressPercentages.putAll(progressPercentages);
        this.workflowNodeIndices.putAll(workflowNodeIndices);
        return true;
    }

    /**
     * A shell that is not found yields 0, the first leaf index, while a known shell with no
     * recorded index yields -1, which shows no node.
     */
    private int getWorkflowNodeIndexForOC(String concatenatedForecastingShellIds) {
        final long fssId = TextUtils.tryParseLong(concatenatedForecastingShellIds, -1L);
        final FssDescriptor fssDescriptor = fssDescriptors.getById(fssId);
        if (fssDescriptor == null) return 0;
        return workflowNodeIndices.getOrDefault(fssDescriptor, -1);
    }

    private int getProgressPercentage(final TaskRunDescriptor descriptor) {
        // Only SA and CF clients report a percentage here; every other non-OC client returns -1.
        if (context.getClientType() != ClientType.SA && context.getClientType() != ClientType.CF) return -1;
        final TaskRunTime time = descriptor.tryGetRunTime();
        // A run without run time information shows no percentage.
        if (time == null) return -1;
        return time.getProgressPercentage();
    }

    /**
     * An unknown shell or a shell with no recorded progress gives -1, which getActivityText hides.
     */
    private int getProgressPercentageForOC(final String concatenatedForecastingShellIds) {
        final long fssId = TextUtils.tryParseLong(concatenatedForecastingShellIds, -1L);
        final FssDescriptor fssDescriptor = fssDescriptors.getById(fssId);
        if (fssDescriptor == null) return -1;
        return fssProgressPercentages.getOrDefault(fssDescriptor, -1);
    }

    private void loadTaskDetail() throws Exception {
        // Without a selected run the details are emptied and the sort state refreshed.
        if (selectedTaskRunDescriptor.isNone()) {
            taskDetailsTableModel.setRowCount(0);
            taskDetailsTableModel.checkSortingAndFireChange();
            return;
        }

        final ModuleRunTimes moduleRunTimes = this.moduleRunTimes;
        // The count is first set to the maximum and trimmed afterwards: modules missing from the
        // region configuration or not updating run times are skipped. Example: 5 run times with 2
        // skipped leave 3 rows.
        taskDetailsTableModel.setRowCount(moduleRunTimes.size());
        int row = 0;
        for (int moduleRunTimeIndex = 0; moduleRunTimeIndex < moduleRunTimes.size(); moduleRunTimeIndex++) {
            final ModuleRunTime time = moduleRunTimes.get(moduleRunTimeIndex);
            final ModuleInstanceDescriptor descriptor = moduleInstanceDescriptors.get(time.moduleInstanceId());
            if (descriptor == null || !descriptor.isUpdateModuleRunTimesOnCompletion()) continue;
            fillTaskDetailTableRow(selectedTaskRunDescriptor, time, descriptor, row);
            row++;
        }
        taskDetailsTableModel.setRowCount(row);
        taskDetailsTableModel.checkSortingAndFireChange();
    }

    private void fillTaskDetailTableRow(TaskRunDescriptor descriptor, ModuleRunTime time, ModuleInstanceDescriptor moduleInstanceDescriptor, int row) throws SQLException {
        final String name = moduleInstanceDescriptor.getName();
        taskDetailsTableModel.setValueAt(name, row, 0);

        // A pending run has not been dispatched, so its times are projected from the current
        // server time. Example: start 10:00, pending 2 min, run 5 min gives an expected start of
        // 10:02 and end of 10:07.
        final long startTime = descriptor.getStatus() == TaskRunStatus.PENDING ? context.getDataSource().getCurrentServerTime() : descriptor.getDispatchTime();
        final long expectedStart = startTime + time.pendingMillis();
        final long expectedEnd = startTime + time.pendingMillis() + time.runTimeMillis();
        final long currentServerTime = context.getDataSource().getCurrentServerTime();
        taskDetailsTableModel.setValueAt(context.getDateFormat().format(expectedStart), row, 1);
        taskDetailsTableModel.setValueAt(context.getDateFormat().format(expectedEnd), row, 2);
        final Status moduleRunStatus = getModuleRunStatus(descriptor, time, moduleInstanceDescriptor);

        // -1 marks a module still waiting and 100 a finished one; only running modules get a
        // computed share.
        if (moduleRunStatus == Status.PENDING) {
            taskDetailsTableModel.setValueAt(-1, row, 3);
            return;
        }
        if (moduleRunStatus == Status.COMPLETED) {
            taskDetailsTableModel.setValueAt(100, row, 3);
            return;
        }

        // Progress is the time elapsed since the expected start, as a share of
        // the expected run time. It is clamped to 0..99 so that 100 stays reserved for COMPLETED
        // and -1 for PENDING. Math.max(1L, ...) keeps a zero run time from dividing by zero.
        // Example: runTimeMillis 200000 and 50000 ms elapsed gives 25.
        final int min = Math.min(99, Math.max(0, (int) ((currentServerTime - expectedStart) * 100L / Math.max(1L, time.runTimeMillis()))));
        taskDetailsTableModel.setValueAt(min, row, 3);
    }

    /**
     * Decides one module's state for the run: a pending run makes every module pending, and a run
     * time record modified at or after this run's expected end for the module counts as finished.
     */
    private Status getModuleRunStatus(TaskRunDescriptor descriptor, ModuleRunTime time, ModuleInstanceDescriptor moduleInstanceDescriptor) {
        if (descriptor.getStatus() == TaskRunStatus.PENDING) return Status.PENDING;
        if (time.modificationTime() >= descriptor.getDispatchTime() + time.pendingMillis() + time.runTimeMillis())
            return Status.COMPLETED;

        final ModuleInstanceDescriptor[] cachedDescriptors = taskModuleInstanceCache.getOrDefault(selectedTaskRunDescriptor.getTaskDescriptor(), ModuleInstanceDescriptor.clasz.emptyArray());
        IntRange range = time.partitionRange();
        // Without a partition range the loop runs once, for index 1.
        if (range.isNone()) range = IntRange.ONE_TO_ONE;
        // For a partitioned run the status of each partition is checked; otherwise -1 asks for the
        // run's overall status.
        final boolean partitionedRun = descriptor.getSystemActivityDescriptor().isPartitionedRun();
        // First and last leaf index at which this very descriptor object sits in the cached array,
        // spanning every leaf that uses the module.
        final int indexOfReference = ObjectArrayUtils.indexOfReference(cachedDescriptors, moduleInstanceDescriptor);
        final int lastIndexOf = ObjectArrayUtils.lastIndexOf(cachedDescriptors, moduleInstanceDescriptor);
        // per partition: is the current workflow node within, or already past, this module's node range
        boolean running = false;
        boolean completed = true;
        boolean passed = true;
        int i = range.getMinInt();
        final int max = range.getMaxInt();
        for (; i <= max; i++) {
            if (!descriptor.getStatus(partitionedRun ? i : -1).isCompletedOrTerminated()) completed = false;
            final int workflowNodeIndex = getWorkflowNodeIndex(selectedTaskRunDescriptor, selectedTaskRunDescriptor.getForecastingShellId(i));
            if (indexOfReference <= workflowNodeIndex && workflowNodeIndex <= lastIndexOf) running = true;
            if (workflowNodeIndex <= lastIndexOf) passed = false;
        }
        // Example: module at leaves 2..3 and two partitions at nodes 4 and 3 gives RUNNING; at
        // nodes 4 and 1 neither check holds, so PENDING unless every partition is completed or
        // terminated.
        if (completed || passed) return Status.COMPLETED;
        if (running) return Status.RUNNING;
        return Status.PENDING;
    }

    /**
     * Rows whose ids no longer resolve to a run are dropped, and the array is trimmed to the
     * number found.
     */
    TaskRunDescriptor[] getSelectedTaskRuns() throws SQLException {
        final int[] selectedRows = runningTasksJTable.getSelectedRows();
        final TaskRunDescriptor[] descriptors = new TaskRunDescriptor[selectedRows.length];
        int count = 0;
        for (final int row : selectedRows) {
            final String taskRunId = (String) runningTasksJTable.getValueAt(row, 0);
            final TaskRunDescriptor descriptor = context.getDataStore().getRuns().getTaskRunDescriptors().get(taskRunId);
            if (descriptor != null) descriptors[count++] = descriptor;
        }
        return TaskRunDescriptor.clasz.resizeArray(descriptors, count);
    }

    /**
     * The listener sees every selection change of the upper table, including programmatic ones
     * made during redraws.
     */
    public void addSelectionListener(ListSelectionListener listener) {
        if (listener == null) throw new IllegalArgumentException("listener missing");
        runningTasksJTable.getSelectionModel().addListSelectionListener(listener);
    }

    /**
     * Termination is only requested; failures are logged, not thrown. For runs that are not
     * temporary, the request and its failure are logged with the user's display name.
     */
    public void killTaskRun(TaskRunDescriptor descriptor) throws FewsException {
        if (descriptor.isTemporary()) {
            try {
                descriptor.requestTerminate();
            } catch (Exception e) {
                log.error(e);
            }
        } else {
            try {
                descriptor.requestTerminate();
                log.info("AI.TaskKill: Task " + descriptor.getId() + " kill requested by " + SystemUtils.getUserDisplayName());
            } catch (Exception e) {
                log.warn("AI.KillError: Task " + descriptor.getId() + " kill request failed for " + SystemUtils.getUserDisplayName() + " " + e.getMessage());
            }
        }
    }

    private void runningTaskSelectionListener(ListSelectionEvent e) {
        // Events caused by redraws are ignored, so only user selections change the selected run.
        if (disableEvents.isSet()) return;
        try {
            final TaskRunDescriptor[] selectedTaskRuns = getSelectedTaskRuns();
            // Cleared first so the lower table never shows the previous run's times against the
            // new run.
            moduleRunTimes = ModuleRunTimes.NONE;
            // Details appear only for a single selected row; any other selection clears them.
            selectedTaskRunDescriptor = selectedTaskRuns.length == 1 ? selectedTaskRuns[0] : TaskRunDescriptor.NONE;
            ThreadUtils.interrupt(loadThread);
            // Redraws at once with the cleared times, emptying the details until the woken load
            // thread fetches the new run's times.
            loadTaskDetail();
        } catch (Exception ex) {
            throw new RuntimeException(Messages.get("RunningTasksPanel.2"), ex);
        }
    }

    /**
     * Module-level state used only to choose the progress cell value, apart from the run's own
     * TaskRunStatus.
     */
    private enum Status {
        PENDING,
        RUNNING,
        COMPLETED,
    }
}
