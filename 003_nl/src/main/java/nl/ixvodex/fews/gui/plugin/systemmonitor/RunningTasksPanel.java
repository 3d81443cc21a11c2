/*
 * Shows the running and pending task runs of the session's master controller in an upper table
 * and, for one selected run, the expected timing of each module of its workflow in a lower table.
 * A Swing timer ticks every 500 ms and refreshes only when the panel is showing and no repair and
 * defrag is running, and only when either the task run descriptors reported a change or ten
 * seconds have passed since the last forced refresh. Each refresh reloads the upper table and then
 * rebuilds the detail table from the current selection. For OC clients, progress and workflow node
 * index come from forecasting shell status read in setUpFssInfo; other client types read them from
 * the task run's run time. The close method stops the timer and removes this panel's data-store
 * listeners.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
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

import nl.ixvodex.fews.common.colors.PredefinedColor;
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
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class RunningTasksPanel extends JPanel {

    private static final Logger log = LogManager.getLogger();
    private final FewsEnvironment context;
    private final FssStatusTable fssStatusTable;
    private final MasterControllersTable masterControllersTable;
    private final ForecastingShellsTable forecastingShellsTable;
    private final FssGroupsTable fssGroupsTable;

    /**
     * Filled with putAll on every OC load, so entries for a shell are overwritten but never
     * removed; both maps are keyed by the descriptors read in the same load.
     */
    private final Map<FssDescriptor, Integer> fssProgressPercentages = new HashMap<>();
    private final Map<FssDescriptor, Integer> workflowNodeIndices = new HashMap<>();
    /**
     * Stays null until the first OC load, which is why showLog returns early when it is null.
     */
    private FssDescriptors fssDescriptors = null;

    private SystemMonitorTableModel runningTasksTableModel;
    private SystemMonitorTableModel taskDetailsTableModel;

    private JTable runningTasksJTable;
    private JTable taskDetailsJTable;

    private Timer refreshTimer;
    /**
     * Starts true so the first tick that finds the panel showing performs a refresh.
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean(true);
    /**
     * Starting at the year 2000 makes the first tick exceed the ten-second window, which forces a
     * refresh as well.
     */
    private long lastRefreshTime = DateUtils.YEAR2000;
    /**
     * Set only through mouse clicks in saveSelectedTaskId; used after each reload to select the
     * same run again, even if sorting has moved its row.
     */
    private String selectedTaskRunId = null;

    /**
     * Column positions are relied on elsewhere: 0 holds the task run id used for lookups, 5 the
     * forecasting shell id or local-run label, 6 the status with its colour renderer, 8 the
     * progress text and 9 the workflow node index.
     */
    private final String[] runningTasksColumnNames = {
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.TaskRunID")),
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.TaskID")),
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.Description")),
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.WorkflowID")),
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.DispatchTime")),
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.FSSID")),
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.Status")),
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.FDO")),
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.ActivityProgress")),
            MnemonicUtils.removeMnemonic(Messages.get("RunningTasksPanel.WorkflowNodeIndex"))
    };

    /**
     * Column 3 is drawn by ProgressCellRenderer and holds either an integer percentage or the
     * pending or done text.
     */
    private final String[] taskDetailsColumnNames = {
            Messages.get("RunningTasksPanel.ModuleInstanceId"),
            Messages.get("RunningTasksPanel.ExpectedStartTime"),
            Messages.get("RunningTasksPanel.ExpectedEndTime"),
            Messages.get("RunningTasksPanel.Progress")
    };

    /**
     * Rejects a null context or data source, creates the table access objects and builds the UI.
     * The timer is created in init, so it can only be started after init has run.
     */
    public RunningTasksPanel(FewsEnvironment context) {
        if (context == null) throw new IllegalArgumentException(Messages.get("RunningTasksPanel.0"));
        if (context.getDataSource() == null) throw new IllegalArgumentException(Messages.get("RunningTasksPanel.1"));

        this.context = context;
        masterControllersTable = new MasterControllersTable(context.getDataSource());
        forecastingShellsTable = new ForecastingShellsTable(context.getDataSource());
        fssGroupsTable = new FssGroupsTable(context.getDataSource());
        fssStatusTable = new FssStatusTable(context.getDataSource());
        init();

        // The listener only marks the view dirty; the reload happens on the next timer tick, so a
        // burst of changes produces one refresh.
        this.context.getDataStore().getRuns().getTaskRunDescriptors().addChangeListener(this, (d) -> {
            guiDirty.set(true);
        });
        refreshTimer.start();
    }

    private void init() {
        this.setLayout(new BorderLayout());

        initRunningTasks();
        initRunningTaskDetails();

        JSplitPane splitPane = new JSplitPane();
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

        JScrollPane topScrollPane = new JScrollPane(runningTasksJTable);
        topScrollPane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());

        JScrollPane bottomScrollPane = new JScrollPane(taskDetailsJTable);
        bottomScrollPane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());

        splitPane.add(topScrollPane, JSplitPane.TOP);
        splitPane.add(bottomScrollPane, JSplitPane.BOTTOM);
        splitPane.setDividerLocation(300);
        add(splitPane, BorderLayout.CENTER);

        // Created here but started in the constructor; the 500 ms interval is the finest
        // granularity at which changes reach the screen.
        refreshTimer = new Timer(500, this::refreshTimerListener);
    }

    private void refreshTimerListener(ActionEvent e) {
        // Hidden panels do no database work; the dirty flag is left set, so the refresh happens
        // once the panel is shown again.
        if (!this.isShowing()) return;
        if (context.isRepairAndDefragRunning()) return;

        // Example: a last forced refresh at 0 s and a tick at 10.5 s give 10500 ms, which is more
        // than 10000, so the view is marked dirty even without a change event.
        if (System.currentTimeMillis() - lastRefreshTime > 10000L) {
            lastRefreshTime = System.currentTimeMillis();
            guiDirty.set(true);
        }

        // getAndSet clears the flag in one step, so a change event that arrives while refresh is
        // running sets it again and causes another refresh on the next tick.
        if (!guiDirty.getAndSet(false)) {
            return;
        }

        refresh();
    }

    /**
     * Shows the wait cursor while loading; any failure is rethrown unchecked, and the finally
     * block still resets the cursor.
     */
    public void refresh() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            loadRunningTasks();
            loadTaskDetail(getSelectedTasks());

        } catch (Exception e) {
            throw new RuntimeException(Messages.get("RunningTasksPanel.2"), e);

        } finally {
            setCursor(null);
        }
    }

    public void startRefreshing() {
        if (refreshTimer.isRunning()) return;
    }

    public void close() {
        refreshTimer.stop();
        context.getDataStore().removeListeners(this);
    }

    private void initRunningTasks() {

        // Starts with zero rows; loadRunningTasks sets the row count on each load.
        runningTasksTableModel = new SystemMonitorTableModel(runningTasksColumnNames, 0);
        runningTasksJTable = new JTable();
        runningTasksJTable.setModel(runningTasksTableModel);
        runningTasksJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        runningTasksJTable.addMouseListener(new MouseClickedAdapter(e -> tableMouseClicked(e)));
        // Fires on every selection change, including the one that loadRunningTasks makes when it
        // selects the remembered run again, so the details follow the selection.
        runningTasksJTable.getSelectionModel().addListSelectionListener(this::runningTaskSelectionListener);
        runningTasksJTable.setRowSelectionAllowed(true);
        runningTasksJTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        DeprecatedSortButtonRenderer renderer = new DeprecatedSortButtonRenderer();
        TableColumnModel columnModel = runningTasksJTable.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderRenderer(renderer);
            // Only the status column, index 6, gets the colour renderer.
            if (i == 6) columnModel.getColumn(i).setCellRenderer(new ColorTableCellRenderer());
        }
        JTableHeader tableHeader = runningTasksJTable.getTableHeader();
        // Both header renderer and header listener share one renderer instance per table.
        tableHeader.addMouseListener(new HeaderListener(tableHeader, renderer));
        runningTasksJTable.setShowVerticalLines(false);

        // The context menu is added only for OC clients; the log action needs the forecasting
        // shell descriptors that only OC loads read.
        if (this.context.getClientType() != ClientType.OC) return;

        JPopupMenuPlus popupMenu = new JPopupMenuPlus();
        popupMenu.setTextPrefixedWithNumber(false);
        popupMenu.setInvoker(runningTasksJTable);
        popupMenu.add("Show log", this::showLog);
        popupMenu.add("Show in workflow navigator", this::showInWorkflowNavigator);
        popupMenu.registerAsContextMenu();
    }

    private void showLog(ActionEvent e) {
        int selectedRow = runningTasksJTable.getSelectedRow();
        if (selectedRow < 0) return;
        // Column 5 holds a shell id as text or the local-run label; text that does not parse
        // becomes -1, and a lookup that finds no descriptor ends the action.
        long fssId = TextUtils.tryParseLong((String) runningTasksJTable.getValueAt(selectedRow, 5), -1);
        if (fssDescriptors == null) return;
        FssDescriptor byId = fssDescriptors.getById(fssId);
        if (byId == null) return;
        String logFile = byId.getLogFile();
        ShowLogFileUtils.showLogFile(this, context.getDataSource(), byId.toString(), logFile, byId.getLogTaskRunId(), false, Long.MAX_VALUE);
    }

    private void showInWorkflowNavigator(ActionEvent e) {
        int selectedRow = runningTasksJTable.getSelectedRow();
        // Guards against no selection and against a selected row beyond the current row count,
        // for example after a refresh has shrunk the table.
        if (selectedRow < 0 || runningTasksJTable.getRowCount() <= selectedRow) return;
        // The run is looked up again by its id, so a run that has left the data store since the
        // last refresh yields null and nothing is opened.
        String valueAt = (String) runningTasksJTable.getValueAt(selectedRow, 0);
        TaskRunDescriptor descriptor = context.getDataStore().getRuns().getTaskRunDescriptors().get(valueAt);
        if (descriptor == null) return;
        ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
        if (launcher == null) return;
        launcher.switchToDisplay(WorkflowNavigator.class, null, new TaskRunSelection(descriptor));
    }

    private void initRunningTaskDetails() {
        taskDetailsTableModel = new SystemMonitorTableModel(taskDetailsColumnNames, 0);
        taskDetailsJTable = new JTable();
        taskDetailsJTable.setModel(taskDetailsTableModel);
        taskDetailsJTable.setRowSelectionAllowed(true);
        taskDetailsJTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        DeprecatedSortButtonRenderer renderer = new DeprecatedSortButtonRenderer();
        TableColumnModel columnModel = taskDetailsJTable.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderRenderer(renderer);
        }
        // Column 3 receives integers or status text from fillTaskDetailTableRow.
        columnModel.getColumn(3).setCellRenderer(new ProgressCellRenderer());

        JTableHeader tableHeader = taskDetailsJTable.getTableHeader();
        tableHeader.addMouseListener(new HeaderListener(tableHeader, renderer));
        taskDetailsJTable.setShowVerticalLines(false);
    }

    private void loadRunningTasks() throws Exception {
        // Fetches running and pending runs of the master controller for the current session.
        TaskRunDescriptor[] runningTasks = context.getDataStore().getRuns().getTaskRunDescriptors().getRunningAndPending(context.getSession().getMcId());
        if (this.context.getClientType() == ClientType.SA)
            runningTasks = TaskRunDescriptor.clasz.newArrayFromWhere(runningTasks, d -> d.tryGetRunTime() != null);
        if (this.context.getClientType() == ClientType.OC) {
            // Reloaded on every OC load, before the rows are filled, because the ForOC lookups
            // below read fssDescriptors and the status maps.
            setUpFssInfo();
        }
        // Resizing reuses the existing rows; every cell of each row is overwritten below.
        runningTasksTableModel.setRowCount(runningTasks.length);
        boolean selectedTaskCurrentlyRunning = false;

        for (int i = 0; i < runningTasks.length; i++) {
            TaskRunDescriptor descriptor = runningTasks[i];
            TaskDescriptor taskDescriptor = descriptor.getTaskDescriptor();
            TaskProperties taskProperties = taskDescriptor.getTaskProperties();
            String taskRunId = descriptor.getId();
            // Records whether the remembered run is still in the list, so the remembered id can be
            // dropped once the run is gone.
            if (taskRunId.equals(selectedTaskRunId)) {
                selectedTaskCurrentlyRunning = true;
            }
            runningTasksTableModel.setValueAt(taskRunId, i, 0);
            runningTasksTableModel.setValueAt(taskDescriptor.getId(), i, 1);
            runningTasksTableModel.setValueAt(taskDescriptor.getDescription(), i, 2);
            runningTasksTableModel.setValueAt(taskDescriptor.getWorkflowId(), i, 3);
            Date date = new Date(descriptor.getScheduledDispatchTime());
            runningTasksTableModel.setValueAt(context.getDateFormat().format(date), i, 4);
            String localRunText = Messages.get("RunningTasksPanel.LocalRun");
            // A run with no shell ("none") shows the local-run label; that label does not parse as
            // a shell id, so the OC lookups give 0 for it.
            String preferredFSSValue = descriptor.getConcatenatedForecastingShellIds().equals("none") ? localRunText : descriptor.getConcatenatedForecastingShellIds();
            runningTasksTableModel.setValueAt(preferredFSSValue, i, 5);
            runningTasksTableModel.setValueAt(descriptor.getStatusText(), i, 6);
            runningTasksTableModel.setValueAt(taskProperties == null ? "" : taskProperties.getUserId(), i, 7);

            int progressPercentage = this.context.getClientType() == ClientType.OC
                    ? getProgressPercentageForOC(preferredFSSValue)
                    : getProgressPercentage(descriptor);
            runningTasksTableModel.setValueAt(String.valueOf(progressPercentage) + "%", i, 8);

            int workflowNodeIndex = this.context.getClientType() == ClientType.OC
                    ? getWorkflowNodeIndexForOC(preferredFSSValue)
                    : getWorkflowNodeIndex(descriptor);
            runningTasksTableModel.setValueAt(workflowNodeIndex, i, 9);
        }

        if (!selectedTaskCurrentlyRunning) {
            selectedTaskRunId = null;
        }
        // Sorting is applied before the remembered row is located, so the index found below
        // matches the sorted view.
        runningTasksTableModel.checkSortingAndFireChange();

        if (runningTasksJTable.getRowCount() > 0 && selectedTaskRunId != null) {
            // Row index is found by matching the id in column 0.
            int index = runningTasksTableModel.getRowIndex(selectedTaskRunId, 0);
            runningTasksJTable.addRowSelectionInterval(index, index);
        }
    }

    /**
     * Reads the session's master controller, then its shell groups, then the shell descriptors of
     * those groups, then the progress and node index of each shell.
     */
    private void setUpFssInfo() throws Exception {
        McDescriptor msc = masterControllersTable.get(context.getSession().getMcId());
        FssGroups fssGroups = fssGroupsTable.getFssGroups(msc);
        fssDescriptors = forecastingShellsTable.read(fssGroups);
        fssProgressPercentages.putAll(fssStatusTable.getProgressPercentages(fssDescriptors));
        workflowNodeIndices.putAll(fssStatusTable.getWorkflowNodeIndices(fssDescriptors));
    }

    /**
     * Only SA and CF clients report a node index from the run time; other client types, or a run
     * without a run time, give -1.
     */
    private int getWorkflowNodeIndex(TaskRunDescriptor descriptor) {
        if (context.getClientType() != ClientType.SA && context.getClientType() != ClientType.CF)
            return -1;
        TaskRunTime runTime = descriptor.tryGetRunTime();
        if (runTime == null) return -1;
        return runTime.getWorkflowNodeIndex();
    }

    /**
     * A label or id with no matching shell gives 0, e.g. the local-run label parses to -1 and
     * finds no descriptor.
     */
    private int getWorkflowNodeIndexForOC(String preferredFSSValue) {
        assert fssDescriptors != null;
        long fssId = TextUtils.tryParseLong(preferredFSSValue, -1);
        FssDescriptor fssDescriptor = fssDescriptors.getById(fssId);
        if (fssDescriptor == null) return 0;
        return workflowNodeIndices.get(fssDescriptor);
    }

    /**
     * Client types other than SA and CF give 0. A run without a run time is shown as 100 percent;
     * SA lists never hold such runs, so this case only affects CF.
     */
    private int getProgressPercentage(TaskRunDescriptor descriptor) {
        if (context.getClientType() != ClientType.SA && context.getClientType() != ClientType.CF) return 0;
        TaskRunTime runTime = descriptor.tryGetRunTime();
        if (runTime == null) return 100;
        return runTime.getProgressPercentage();
    }

    /**
     * Same lookup as getWorkflowNodeIndexForOC, but reads the progress map.
     */
    private int getProgressPercentageForOC(String preferredFSSValue) {
        assert fssDescriptors != null;
        long fssId = TextUtils.tryParseLong(preferredFSSValue, -1);
        FssDescriptor fssDescriptor = fssDescriptors.getById(fssId);
        if (fssDescriptor == null) return 0;
        return fssProgressPercentages.get(fssDescriptor);
    }

    /**
     * Details are shown only for exactly one selected run; no selection, more than one, or a null
     * first entry clears the table.
     */
    private void loadTaskDetail(TaskRunDescriptor[] selectedTasks) throws Exception {
        if (noTaskSelected(selectedTasks) || multipleTasksSelected(selectedTasks) || selectedTasks[0] == null) {
            taskDetailsTableModel.setRowCount(0);
            taskDetailsTableModel.checkSortingAndFireChange();
            return;
        }

        TaskRunDescriptor taskRunDescriptor = selectedTasks[0];
        TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
        // A new table accessor queries module run times for the workflow and the master controller
        // that own the task.
        ModuleRunTimes moduleRunTimes = new ModuleRunTimesTable(this.context.getDataSource())
                .getAllForWorkflow(taskDescriptor.getOwnerMcId(), taskDescriptor.getWorkflowId());

        taskDetailsTableModel.setRowCount(moduleRunTimes.size());

        for (int i = 0; i < moduleRunTimes.size(); i++) {
            fillTaskDetailTableRow(taskRunDescriptor, moduleRunTimes, i);
        }

        taskDetailsTableModel.checkSortingAndFireChange();
    }

    private static boolean multipleTasksSelected(TaskRunDescriptor[] selectedTasks) {
        return selectedTasks.length > 1;
    }

    private static boolean noTaskSelected(TaskRunDescriptor[] selectedTasks) {
        return selectedTasks == null || selectedTasks.length == 0;
    }

    /**
     * Expected times add the module's pending and run durations to the dispatch time. Example:
     * dispatch 10:00, pending 60 s and run time 120 s give a start at 10:01 and an end at 10:03;
     * at 10:02 the progress is 60000 / 120000 * 100 = 50.
     */
    private void fillTaskDetailTableRow(TaskRunDescriptor taskRunDescriptor, ModuleRunTimes moduleRunTimes, int i) throws SQLException {
        ModuleRunTime moduleRunTime = moduleRunTimes.get(i);
        taskDetailsTableModel.setValueAt(moduleRunTime.moduleInstanceId(), i, 0);
        long expectedStartTime = taskRunDescriptor.getDispatchTime() + moduleRunTime.pendingMillis();
        long expectedEndTime = taskRunDescriptor.getDispatchTime() + moduleRunTime.pendingMillis() + moduleRunTime.runTimeMillis();
        // Server time is used so that progress is measured against the same clock as the dispatch
        // time.
        long currentTime = context.getDataSource().getCurrentServerTime();
        taskDetailsTableModel.setValueAt(context.getDateFormat().format(expectedStartTime), i, 1);
        taskDetailsTableModel.setValueAt(context.getDateFormat().format(expectedEndTime), i, 2);
        //Progress
        int expectedProgress = Math.round((float) (currentTime - expectedStartTime) / (expectedEndTime - expectedStartTime) * 100);
        // Progress past the expected end is capped at 100; before the expected start it is
        // negative and shown as pending.
        expectedProgress = expectedProgress > 100 ? 100 : expectedProgress;

        if (expectedProgress < 0) {
            taskDetailsTableModel.setValueAt(Messages.get("RunningTasksPanel.Pending"), i, 3);
        } else if (expectedProgress == 100 && moduleRunTime.modificationTime() > taskRunDescriptor.getDispatchTime()) {
            taskDetailsTableModel.setValueAt(Messages.get("RunningTasksPanel.Done"), i, 3);
        } else {
            taskDetailsTableModel.setValueAt(expectedProgress, i, 3);
        }
    }

    /**
     * Maps each selected row to its run by the id in column 0; rows whose run is no longer in the
     * data store are skipped and the array is trimmed to the number found.
     */
    public TaskRunDescriptor[] getSelectedTasks() throws SQLException {
        int[] selectedRows = runningTasksJTable.getSelectedRows();
        TaskRunDescriptor[] selectedTaskArray = new TaskRunDescriptor[selectedRows.length];
        int count = 0;
        for (int i = 0; i < selectedRows.length; i++) {
            int selectedRow = selectedRows[i];
            String valueAt = (String) runningTasksJTable.getValueAt(selectedRow, 0);
            TaskRunDescriptor descriptor = context.getDataStore().getRuns().getTaskRunDescriptors().get(valueAt);
            if (descriptor != null) {
                selectedTaskArray[count++] = descriptor;
            }
        }
        return TaskRunDescriptor.clasz.resizeArray(selectedTaskArray, count);
    }

    /**
     * Listeners are added to the upper table's selection model, so they see the same selection
     * changes that reload the details.
     */
    public void addSelectionListener(ListSelectionListener listener) {
        if (listener == null) throw new IllegalArgumentException("listener missing");
        runningTasksJTable.getSelectionModel().addListSelectionListener(listener);
    }

    /**
     * Both branches request termination and catch any failure, so no exception from the request
     * reaches the caller. Temporary runs only log errors, while other runs log who requested the
     * kill and log a warning with that user's name if the request fails.
     */
    public void killTaskRun(TaskRunDescriptor taskRun) throws FewsException {
        if (taskRun.isTemporary()) {
            try {
                taskRun.requestTerminate();
            } catch (Exception e) {
                log.error(e);
            }
        } else {
            try {
                taskRun.requestTerminate();
                log.info("AI.TaskKill: Task " + taskRun.getId() + " kill requested by " + SystemUtils.getUserDisplayName());
            } catch (Exception e) {
                log.warn("AI.KillError: Task " + taskRun.getId() + " kill request failed for " + SystemUtils.getUserDisplayName() + " " + e.getMessage());
            }
        }
    }

    /**
     * Checked failures from loading are rethrown unchecked with the same message refresh uses.
     */
    private void runningTaskSelectionListener(ListSelectionEvent e) {
        try {
            loadTaskDetail(getSelectedTasks());
        } catch (Exception ex) {
            throw new RuntimeException(Messages.get("RunningTasksPanel.2"), ex);
        }
    }

    /**
     * Forgets the remembered run unless exactly one run is selected, so loadRunningTasks then
     * selects nothing again.
     */
    private void saveSelectedTaskId(TaskRunDescriptor[] selectedTasks) {
        if (noTaskSelected(selectedTasks) || multipleTasksSelected(selectedTasks)) {
            selectedTaskRunId = null;
            return;
        }
        selectedTaskRunId = selectedTasks[0].getId();
        log.info("selected task is " + selectedTaskRunId);
    }

    /**
     * A click remembers the selected run before loading its details; failures here are only logged
     * as warnings.
     */
    private void tableMouseClicked(MouseEvent e) {
        try {
            TaskRunDescriptor[] selectedTasks = getSelectedTasks();
            saveSelectedTaskId(selectedTasks);
            loadTaskDetail(selectedTasks);
        } catch (Exception ex) {
            log.warn(ex.getMessage());
        }
    }
}
