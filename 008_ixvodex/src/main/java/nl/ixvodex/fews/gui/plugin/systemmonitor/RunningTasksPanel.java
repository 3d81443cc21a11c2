/*
 * A Swing panel listing the running and pending task runs of the session's MC in an eight-column
 * table. A 500 ms Swing timer, started by the constructor, reloads the table only when the
 * guiDirty flag is set, either by a change listener on the task run descriptors or by the timer
 * itself once ten seconds have passed. The timer skips all work while the panel is not showing,
 * for SA clients, or while repair and defrag runs. Selected rows are turned back into descriptors
 * through the task run id in column 0, and close stops the timer and removes this panel's data
 * store listeners.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;
import nl.ixvodex.util.swing.JTableUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class RunningTasksPanel extends JPanel {

    /**
     * Used only for the local run label; all other texts come from
     * SystemMonitorDialog.getLanguage().
     */
    private static final Messages MESSAGES = Messages.initLanguage(RunningTasksPanel.class.getPackage().getName(), "messages");

    private static final Logger log = LogManager.getLogger();

    private final FewsEnvironment context;

    //Components

    private SystemMonitorTableModel runningTasksTableModel;
    private JTable runningTasksJTable;

    private Timer refreshTimer;
    /**
     * Starts true so the first tick that passes the checks loads the table. The change listener
     * sets it and the timer clears it.
     */
    private AtomicBoolean guiDirty = new AtomicBoolean(true);
    /**
     * Starting far in the past makes the first tick count as overdue.
     */
    private long lastRefreshTime = DateUtils.YEAR2000;

    /**
     * The order fixes the column indices used in loadRunningTasks, the status renderer on column 6
     * and the id read from column 0.
     */
    private final String[] columnNames = {
        SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.TaskRunID"),
        SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.TaskID"),
        SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.Description"),
        SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.WorkflowID"),
        SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.DispatchTime"),
        SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.FSSID"),
        SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.Status"),
        SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.FDO")
    };

    public RunningTasksPanel(FewsEnvironment context) {

        if (context == null) {
            throw new IllegalArgumentException(SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.0"));
        }
        if (context.getDataSource() == null) {
            throw new IllegalArgumentException(SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.1"));
        }

        this.context = context;
        // init must run before the timer is started because it creates the timer. The listener
        // only marks the view dirty, and the reload happens on the next tick.
        init();
        this.context.getDataStore().getRuns().getTaskRunDescriptors().addChangeListener(this, descriptors -> guiDirty.set(true));
        this.refreshTimer.start();
    }

    private void init() {
        setLayout(new BorderLayout());

        initRunningTasks();
        JScrollPane runningTasksScrollPane = new JScrollPane(runningTasksJTable);
        runningTasksScrollPane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        add(runningTasksScrollPane, BorderLayout.CENTER);

        // A Swing timer fires on the event dispatch thread, so the table is updated there.
        refreshTimer = new Timer(500, this::refreshTimerListener);
    }

    private void refreshTimerListener(ActionEvent e) {
        if (!isShowing()) {
            return;
        }
        if (context.getClientType() == ClientType.SA) {
            return;
        }
        if (context.isRepairAndDefragRunning()) {
            return;
        }

        // Forces a reload every ten seconds even without change events. Example: last 1000 and now
        // 11001 gives 10001, over the limit.
        if (System.currentTimeMillis() - lastRefreshTime > 10000) {
            lastRefreshTime = System.currentTimeMillis();
            guiDirty.set(true);
        }

        // getAndSet clears the flag in one step, so a change arriving during refresh sets it again
        // for the next tick.
        if (!guiDirty.getAndSet(false)) {
            return;
        }
        refresh();
    }

    public void refresh() {
        // The wait cursor is reset in finally even when loading fails; an SQLException is rethrown
        // unchecked.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            loadRunningTasks();
        } catch (SQLException e1) {
            throw new RuntimeException(SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.2"), e1);
        } finally {
            setCursor(null);
        }
    }

    public void startRefreshing() {
        if (refreshTimer.isRunning()) {
            return;
        }
    }

    public void close() {
        // After this the panel no longer refreshes and gets no descriptor change events.
        refreshTimer.stop();
        context.getDataStore().removeListeners(this);
    }

    private void initRunningTasks() {
        runningTasksTableModel = new SystemMonitorTableModel(columnNames, 0);
        runningTasksJTable = new JTable();
        JTableUtils.initRowHeight(runningTasksJTable);
        runningTasksJTable.setModel(runningTasksTableModel);
        runningTasksJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        runningTasksJTable.setRowSelectionAllowed(true);
        // With single selection, getSelectedTasks returns at most one descriptor.
        runningTasksJTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        DeprecatedSortButtonRenderer renderer = new DeprecatedSortButtonRenderer();
        final TableColumnModel columnModel = runningTasksJTable.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderRenderer(renderer);
            // Column 6 holds the status text and gets the color renderer.
            if (i == 6) {
                columnModel.getColumn(i).setCellRenderer(new ColorTableCellRenderer());
            }
        }
        JTableHeader header = runningTasksJTable.getTableHeader();
        header.addMouseListener(new HeaderListener(header, renderer));

        runningTasksJTable.setShowVerticalLines(false);
    }

    private void loadRunningTasks() throws SQLException {
        TaskRunDescriptors taskRunDescriptors = context.getDataStore().getRuns().getTaskRunDescriptors();
        TaskRunDescriptor[] runDescriptors = taskRunDescriptors.getRunningAndPending(context.getSession().getMcId());

        // The row count is set to the number of descriptors and every row is then overwritten by
        // index, so rows left from the last load are dropped.
        runningTasksTableModel.setRowCount(runDescriptors.length);
        for (int i = 0; i < runDescriptors.length; i++) {
            TaskRunDescriptor taskRun = runDescriptors[i];

            TaskDescriptor task = taskRun.getTaskDescriptor();
            TaskProperties properties = task.getTaskProperties();

            runningTasksTableModel.setValueAt(taskRun.getId(), i, 0);
            runningTasksTableModel.setValueAt(task.getId(), i, 1);
            runningTasksTableModel.setValueAt(task.getDescription(), i, 2);
            runningTasksTableModel.setValueAt(task.getWorkflowId(), i, 3);

            Date dispatchDate = new Date(taskRun.getScheduledDispatchTime());
            String displayDateTime = context.getDateFormat().format(dispatchDate);
            runningTasksTableModel.setValueAt(displayDateTime, i, 4);

            String localRun = MESSAGES.getString("RunningTasksPanel.LocalRun");
            // A run whose shell ids are none is shown with the local run label.
            String shellId = taskRun.getConcatenatedForecastingShellIds().equals("none") ? localRun : taskRun.getConcatenatedForecastingShellIds();

            runningTasksTableModel.setValueAt(shellId, i, 5);
            runningTasksTableModel.setValueAt(taskRun.getStatusText(), i, 6);
            // The FDO column shows the user id from the task properties, or is empty when there
            // are none.
            runningTasksTableModel.setValueAt(properties == null ? "" : properties.getUserId(), i, 7);
        }
        // Called once, after every cell has been filled.
        runningTasksTableModel.checkSortingAndFireChange();
    }

    public TaskRunDescriptor[] getSelectedTasks() throws SQLException {
        int[] selectedRows = runningTasksJTable.getSelectedRows();
        TaskRunDescriptor[] selectedTasks = new TaskRunDescriptor[selectedRows.length];
        int count = 0;
        for (int i = 0; i < selectedRows.length; i++) {
            int rowIndex = selectedRows[i];
            // JTable.getValueAt takes a view row, so this works with the row order the table
            // shows.
            String taskRunId = (String) runningTasksJTable.getValueAt(rowIndex, 0);
            TaskRunDescriptor taskRun = context.getDataStore().getRuns().getTaskRunDescriptors().get(taskRunId);
            // Ids the store no longer knows are skipped, and the array is trimmed to the number
            // found.
            if (taskRun != null) {
                selectedTasks[count++] = taskRun;
            }
        }
        return TaskRunDescriptor.clasz.resizeArray(selectedTasks, count);
    }

    public void addSelectionListener(ListSelectionListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener missing");
        }
        runningTasksJTable.getSelectionModel().addListSelectionListener(listener);
    }

    /**
     * Both branches request termination and catch any exception. Temporary runs only log an error
     * when that fails, while others log the request with the user's display name, or a warning on
     * failure.
     */
    public void killTaskRun(TaskRunDescriptor taskRun) throws FewsException {
        if (taskRun.isTemporary()) {
            try {
                taskRun.requestTerminate();
            } catch (Exception e) {
                log.error(e);
            }
        }
        else {
            try {
                taskRun.requestTerminate();
                log.info("AI.TaskKill: Task " + taskRun.getId() + " kill requested by " + SystemUtils.getUserDisplayName());
            } catch (Exception e) {
                log.warn("AI.KillError: Task " + taskRun.getId() + " kill request failed for " + SystemUtils.getUserDisplayName() + " " + e.getMessage());
            }
        }
    }
}
