/*
 * Shows the task runs that are running or pending for the current session's MC id in a sortable,
 * searchable single-selection table, and lets the caller kill a run. The constructor fills the
 * table once, then registers a change listener on the task run descriptors. That listener only
 * raises the guiDirty flag. A 500 ms Swing timer reloads the whole table when the flag is set, the
 * panel is showing and no repair and defrag is running. close() must be called to stop the timer
 * and drop the listener.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.tables.TaskRunsTable;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.SortButtonRenderer;

import org.apache.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

import static nl.ixvodex.fews.gui.plugin.systemmonitor.SystemMonitorDialog.getLanguage;

public class RunningTasksPanel extends JPanel {
    private static final Logger log = Logger.getLogger(RunningTasksPanel.class);

    /**
     * Must be non-null and have a data source; the constructor checks both, and killTaskRun needs
     * the data source for TaskRunsTable.
     */
    private final FewsEnvironment context;
    private SystemMonitorTableModel runningTasksTableModel;
    private JTable runningTasksJTable;
    private Timer refreshTimer;
    /**
     * Set to true from the data store change listener and cleared by the timer, so a burst of
     * changes costs one reload per tick.
     */
    private AtomicBoolean guiDirty = new AtomicBoolean();

    /**
     * Order fixes the column indexes that loadRunningTasks writes to: 0 run id through 7 user id,
     * with 6 the status column given the color renderer.
     */
    private final String[] columnNames = {
            getLanguage().getString("RunningTasksPanel.TaskRunID"),
            getLanguage().getString("RunningTasksPanel.TaskID"),
            getLanguage().getString("RunningTasksPanel.Description"),
            getLanguage().getString("RunningTasksPanel.WorkflowID"),
            getLanguage().getString("RunningTasksPanel.DispatchTime"),
            getLanguage().getString("RunningTasksPanel.FSSID"),
            getLanguage().getString("RunningTasksPanel.Status"),
            getLanguage().getString("RunningTasksPanel.FDO")
    };

    /**
     * Order matters: init builds the model and timer before refresh fills rows, and the timer is
     * started only after the listener is in place.
     */
    public RunningTasksPanel(final FewsEnvironment context) {
        if (context == null)
            throw new IllegalArgumentException(getLanguage().getString("RunningTasksPanel.0"));
        if (context.getDataSource() == null)
            throw new IllegalArgumentException(getLanguage().getString("RunningTasksPanel.1"));
        this.context = context;
        init();
        refresh();
        // The panel itself is the listener owner key, which is what close() passes to
        // removeListeners.
        this.context.getDataStore().getRuns().getTaskRunDescriptors().addChangeListener(this, changes->guiDirty.set(true));
        refreshTimer.start();
    }

    private void init() {
        setLayout(new BorderLayout());
        initRunningTasks();
        JScrollPane jRunningTasksScrollpane = new JScrollPane(runningTasksJTable);
        jRunningTasksScrollpane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        jRunningTasksScrollpane.setBorder(BorderFactory.createEtchedBorder());
        add(jRunningTasksScrollpane,BorderLayout.CENTER);
        // Runs on the Swing event thread every 500 ms; it does nothing until started in the
        // constructor.
        refreshTimer = new Timer(500, this::refreshTimerListener);
    }

    private void refreshTimerListener(final ActionEvent e) {
        // Refreshes are skipped while hidden or while repair and defrag runs; guiDirty stays set,
        // so the next qualifying tick reloads.
        if (!isShowing()) return;

        if (context.isRepairAndDefragRunning()) return;

        // getAndSet clears the flag atomically before the reload, so a change that arrives during
        // refresh marks the table dirty again.
        if (!guiDirty.getAndSet(false)) return;

        refresh();
    }

    public void refresh() {
        // The SQLException is rethrown unchecked, so a failed load in the constructor or on a
        // timer tick propagates to the caller or the event thread.
        try {
            loadRunningTasks();
        } catch (SQLException e) {
            throw new RuntimeException(getLanguage().getString("RunningTasksPanel.2"), e);
        }
    }

    public void startRefreshing() {
        if (refreshTimer.isRunning())
            return;
    }

    /**
     * Undoes the constructor's timer start and change listener registration.
     */
    public void close() {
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
        runningTasksJTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        SortButtonRenderer renderer = new SortButtonRenderer();
        TableColumnModel model = runningTasksJTable.getColumnModel();
        // Every header shares one SortButtonRenderer, which HeaderListener also gets, so header
        // clicks and header drawing use the same instance.
        for (int i = 0; i < model.getColumnCount(); i++) {
            model.getColumn(i).setHeaderRenderer(renderer);
            // status column
            if (i == 6) model.getColumn(i).setCellRenderer(new ColorTableCellRenderer());
        }

        JTableHeader header = runningTasksJTable.getTableHeader();
        header.addMouseListener(new HeaderListener(header, renderer));
        runningTasksJTable.setShowVerticalLines(false);
    }

    private void loadRunningTasks() throws SQLException {
        // Each call fetches a fresh array and rewrites all rows; nothing from the previous load is
        // kept apart from the row count adjustment.
        TaskRunDescriptor[] taskRuns = context.getDataStore().getRuns().getTaskRunDescriptors().getRunningAndPending(context.getSession().getMcId());
        // Resizing first drops extra rows or adds blank ones, so with 5 old rows and 3 runs only
        // rows 0 to 2 remain and are overwritten.
        runningTasksTableModel.setRowCount(taskRuns.length);
        for (int i = 0; i < taskRuns.length; i++) {
            TaskRunDescriptor run = taskRuns[i];
            TaskDescriptor taskDescriptor = run.getTaskDescriptor();
            TaskProperties properties=taskDescriptor.getTaskProperties();

            runningTasksTableModel.setValueAt(run.getId(),i, 0);
            runningTasksTableModel.setValueAt(taskDescriptor.getId(),i,1);
            runningTasksTableModel.setValueAt(taskDescriptor.getDescription(),i,2);
            runningTasksTableModel.setValueAt(taskDescriptor.getWorkflowId(),i,3);

            // The dispatch time in milliseconds is stored as text formatted with the context date
            // format, not as a Date.
            Date dispatchTime = new Date(run.getDispatchTime());
            runningTasksTableModel.setValueAt(context.getDateFormat().format(dispatchTime),i,4);

            runningTasksTableModel.setValueAt(run.getConcatenatedForecastingShellIds(),i,5);
            runningTasksTableModel.setValueAt(run.getStatusText(),i,6);
            // A run whose task has no properties shows an empty user id.
            runningTasksTableModel.setValueAt(properties==null?"":properties.getUserId(),i,7);
        }
        runningTasksTableModel.fireTableDataChanged();
    }

    /**
     * Each selected row's run id from column 0 is looked up again in the data store, so the result
     * reflects current state rather than the table text.
     */
    public TaskRunDescriptor[] getSelectedTasks() throws SQLException {
        int[] rows = runningTasksJTable.getSelectedRows();
        TaskRunDescriptor[] taskRuns = new TaskRunDescriptor[rows.length];
        int j = 0;
        for (int row : rows) {
            // The cast holds as long as column 0 receives run.getId() and that value is a String.
            String taskRunId = (String)runningTasksJTable.getValueAt(row,0);
            TaskRunDescriptor taskRun = context.getDataStore().getRuns().getTaskRunDescriptors().get(taskRunId);
            // Runs no longer in the store are skipped, and j counts the ones found.
            if (taskRun != null)
                taskRuns[j++] = taskRun;
        }
        // The count j of found descriptors is passed along, so the returned array holds only runs
        // that were found.
        return TaskRunDescriptor.clasz.resizeArray(taskRuns, j);
    }

    public void addSelectionListener(final ListSelectionListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("listener missing");
        runningTasksJTable.getSelectionModel().addListSelectionListener(listener);
    }

    /**
     * Neither branch throws on failure; errors are logged and the method returns normally.
     */
    public void killTaskRun(TaskRunDescriptor taskRunDescriptor) throws FewsException {
        // Temporary runs are ended by setting their status directly.
        if (taskRunDescriptor.isTemporary()) {
            try {
                taskRunDescriptor.setStatus(TaskRunStatus.TERMINATED);
            } catch (DataStoreException e) {
                log.error("Could not set status to TaskRunStatus.TERMINATED. " + e.getMessage(), e);
            }
        } else {
            // Other runs get a termination request written through the data source rather than a
            // status change.
            TaskRunsTable taskRunsTable = new TaskRunsTable(context.getDataSource());
            String runID = taskRunDescriptor.getId();
            try {
                taskRunsTable.requestTerminateTaskRun(runID);
                log.info("AI.TaskKill: Task " + runID + " kill requested by " + SystemUtils.getUserDisplayName());
            } catch (SQLException e) {
                log.warn("AI.KillError: Task " + runID + " kill request failed for " + SystemUtils.getUserDisplayName() + " " + e.getMessage());
            }
        }
    }
}
