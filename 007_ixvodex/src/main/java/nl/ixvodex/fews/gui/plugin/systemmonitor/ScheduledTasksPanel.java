/*
 * Shows the scheduled tasks for the session's MC id in a sortable Swing table, rebuilt on a 500 ms
 * Swing timer tick only after the task descriptor change listener or one of the edit methods has
 * set the dirty flag. Each reload queries the rows through TasksTableUtils from the data source,
 * rewrites the model, and then selects again the task ids that were selected before. The suspend,
 * resume, due-time and cancel methods look the descriptor up in the data store, write the change
 * through TasksTableUtils and mark the panel dirty, so the next tick shows the result. close stops
 * the timer and removes the data store listeners.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.util.tables.TaskData;
import nl.ixvodex.fews.util.tables.TasksTableUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.SortButtonRenderer;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class ScheduledTasksPanel extends JPanel {
    private final static Logger log = LogManager.getLogger();
    /**
     * Scratch list handed to TimeSpan.formatTimeSpanLocalized on every repeat-time cell; the same
     * instance is reused across all calls.
     */
    private final List<String> tempList = new ArrayList<>();
    private FewsEnvironment context;
    private SystemMonitorTableModel scheduledTasksTableModel;
    private JTable scheduledTasksJTable;
    private javax.swing.Timer refreshTimer;
    /**
     * Taken from the context once at construction and shared by the date renderers of columns 6
     * and 7.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Starts true so the first eligible tick loads the table; getAndSet in the tick reads and
     * clears it together.
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean(true);
    /**
     * Index order matters: columns 6 and 7 get date renderers, and column 0 holds the task id that
     * selection lookups and reselection read back.
     */
    private String[] columnNames = new String[]{
            SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.TaskID"),
            SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.Description"),
            SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.WorkflowID"),
            SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.MCID"),
            SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.Priority"),
            SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.RepeatTime"),
            SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.NextDueTime"),
            SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.RepeatUntilTime"),            
            SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.TaskStatus"),
            SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.Tag")};

    /**
     * dateFormat must be assigned before init, because initScheduledTasks passes it to the date
     * cell renderers.
     */
    public ScheduledTasksPanel(FewsEnvironment context) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException(SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.0"));
        }

        this.context = context;
        dateFormat = this.context.getDateFormat();
        init();
        this.context.getDataStore().getRuns().getTaskDescriptors().addChangeListener(this,
                (d) -> this.guiDirty.set(true));
        refreshTimer.start();
    }

    private void init() {

        setLayout(new BorderLayout());

        initScheduledTasks();

        JScrollPane scheduledTasksScrollPane = new JScrollPane(scheduledTasksJTable);
        scheduledTasksScrollPane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        add(scheduledTasksScrollPane, BorderLayout.CENTER);

        // Unlike the running-tasks panel, there is no periodic forced reload here; without a
        // change event or an edit through this panel, the table is not rebuilt.
        refreshTimer = new javax.swing.Timer(500, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        //if the Dialog is closed don't refresh
                        if (!isShowing()) {
                            return;
                        }
                        // don't refresh if repair & defrag are running
                        if (context.isRepairAndDefragRunning()) {
                            return;
                        }
                        // Don't refresh if not dirty
                        if (!guiDirty.getAndSet(false)) {
                            return;
                        }

                        refresh();
                    }
                }
        );
    }

    /**
     * Also callable directly, bypassing the timer's checks. An SQLException is rethrown unchecked,
     * and the wait cursor is reset in finally.
     */
    public void refresh() {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            //fill the scheduled tasks model
            loadScheduledTasks();
        } catch (SQLException e) {
            throw new RuntimeException(SystemMonitorDialog.getLanguage().getString("ScheduledTasksPanel.2"), e);
        } finally {
            setCursor(null);
        }
    }

    public void startRefreshing() {
        if (refreshTimer.isRunning()) {
            return;
        }
    }

    /**
     * Stops ticks and unregisters this panel from the data store listeners.
     */
    public void close() {
        refreshTimer.stop();
        context.getDataStore().removeListeners(this);
    }

    public void addSelectionListener(ListSelectionListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener missing");
        }
        scheduledTasksJTable.getSelectionModel().addListSelectionListener(listener);
    }

    public void removeSelectionListener(ListSelectionListener listener) {
        scheduledTasksJTable.getSelectionModel().removeListSelectionListener(listener);
    }

    private void initScheduledTasks() {
        //create the model
        scheduledTasksTableModel = new SystemMonitorTableModel(columnNames, 0);
        //create the scheduled tasks JTable with the tasksTableModel
        scheduledTasksJTable = new JTable();
        JTableUtils.initRowHeight(scheduledTasksJTable);
        DataTipManager.get().register(scheduledTasksJTable);
        scheduledTasksJTable.setModel(scheduledTasksTableModel);
        scheduledTasksJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        //setting the row showing true sets the row, not the individual cells selectable
        scheduledTasksJTable.setRowSelectionAllowed(true);
        //only allow a single row to be selected
        scheduledTasksJTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        SortButtonRenderer headerRenderer = new SortButtonRenderer();

        TableColumnModel model = scheduledTasksJTable.getColumnModel();

        for (int index = 0; index < model.getColumnCount(); index++) {
            TableColumn column = model.getColumn(index);
            column.setHeaderRenderer(headerRenderer);
            // These two columns hold Date objects or null rather than text, so the renderer does
            // the formatting with dateFormat.
            if (index == 6 || index == 7) {
                column.setCellRenderer(new DateTableCellRenderer(dateFormat));
            }
        }

        JTableHeader header = scheduledTasksJTable.getTableHeader();
        header.addMouseListener(new HeaderListener(header, headerRenderer));

        scheduledTasksJTable.setShowVerticalLines(false);
    }

    /**
     * The selection is captured before the rows are rewritten, because the selected row indices
     * lose their meaning once the model changes. Each selected row costs one data source lookup.
     */
    private void loadScheduledTasks() throws SQLException {
        TaskData[] selectedTasks = getSelectedTasks();

        TaskData[] taskData = TasksTableUtils.getScheduledTasks(context.getDataSource(),
                context.getSession().getMcId());

        scheduledTasksTableModel.setRowCount(taskData.length);

        for (int i = 0; i < taskData.length; i++) {
            // Ids are stored as strings with "" +, because getSelectedTasks casts column 0 to
            // String and setSelectedTasks matches the task id against it.
            scheduledTasksTableModel.setValueAt("" + taskData[i].getTaskId(), i, 0);
            scheduledTasksTableModel.setValueAt(taskData[i].getDescription(), i, 1);
            scheduledTasksTableModel.setValueAt("" + taskData[i].getWorkflowId(), i, 2);
            scheduledTasksTableModel.setValueAt("" + taskData[i].getOwnerMCId(), i, 3);
            scheduledTasksTableModel.setValueAt("" + taskData[i].renderTaskPriority(), i, 4);
            TimeStep timeStep = taskData[i].getTimeStep();
            // A configured time step takes precedence; otherwise the raw repeat interval in
            // milliseconds is formatted.
            if (timeStep != null) {
                scheduledTasksTableModel.setValueAt(timeStep.toString(), i, 5);
            } else {
                scheduledTasksTableModel.setValueAt(formatTimeSpan(taskData[i].getRepeatTimeMillis()), i, 5);
            }
            long nextDueTime = taskData[i].getNextDueTime();
            //TODO simplify next test and also below once we got nice sort on date.
            if (nextDueTime != Long.MIN_VALUE) {
                Date dtitem = new Date(nextDueTime);
                scheduledTasksTableModel.setValueAt(dtitem, i, 6);
            } else {
                scheduledTasksTableModel.setValueAt(null, i, 6);
            }
            long repeatUntilTime = taskData[i].getRepeatUntilTime();
            // Zero or negative means no end time, so the cell is null.
            if (repeatUntilTime > 0) {
                Date dtuntil = new Date(repeatUntilTime);
                scheduledTasksTableModel.setValueAt(dtuntil, i, 7);
            } else {
                scheduledTasksTableModel.setValueAt(null, i, 7);
            }
            scheduledTasksTableModel.setValueAt(taskData[i].renderTaskStatus(), i, 8);
            scheduledTasksTableModel.setValueAt(taskData[i].getTaskTag(), i, 9);
        }

        // Reselection comes after this call, so task ids are looked up in the model as it stands
        // after the reload.
        scheduledTasksTableModel.checkSortingAndFireChange();

        if (selectedTasks.length > 0) {
            //reselect the rows that were originally selected.
            setSelectedTasks(selectedTasks);
        }
    }

    /**
     * Each task id is searched in column 0, and a -1 result (task no longer listed) is skipped.
     * Because the table uses SINGLE_SELECTION, addSelectionInterval replaces the selection, so
     * with several ids the last found one stays selected.
     */
    private void setSelectedTasks(TaskData[] taskDatas) {
        for (TaskData taskData : taskDatas) {
            int foundRow = scheduledTasksTableModel.getRowIndex(taskData.getTaskId(), 0);
            if (foundRow != -1) {
                scheduledTasksJTable.getSelectionModel().addSelectionInterval(foundRow, foundRow);
            }
        }
    }

    /**
     * Long.MIN_VALUE, Long.MAX_VALUE and 0 all mean no usable interval and are shown as "-"; for
     * example, a one-shot task with a repeat time of 0 displays "-".
     */
    private String formatTimeSpan(long repeatTimeMillis) {
        if (repeatTimeMillis == Long.MIN_VALUE || repeatTimeMillis == Long.MAX_VALUE || repeatTimeMillis == 0) {
            return "-";
        }

        return TimeSpan.formatTimeSpanLocalized(repeatTimeMillis, tempList);
    }

    public TaskData getByTaskId(String taskId) throws SQLException {
        return TasksTableUtils.getByTaskID(context.getDataSource(), taskId);
    }

    /**
     * Returns one entry per selected row, in selection order, each fetched fresh from the data
     * source by the id in model column 0; with nothing selected it returns an empty array.
     */
    public TaskData[] getSelectedTasks() throws SQLException {
        int[] selectedRows = scheduledTasksJTable.getSelectedRows();
        TaskData[] taskDatas = new TaskData[selectedRows.length];

        for (int i = 0; i < selectedRows.length; i++) {
            int row = selectedRows[i];
            String taskId = (String) scheduledTasksTableModel.getValueAt(row, 0);
            taskDatas[i] = TasksTableUtils.getByTaskID(context.getDataSource(), taskId);
        }
        return taskDatas;
    }

    /**
     * An unknown task id fails with a DataStoreException before anything is written; on success
     * the dirty flag makes the next tick reload the table.
     */
    public void suspendTask(String taskId) throws DataStoreException {
        TaskDescriptor taskDescriptor = context.getDataStore().getRuns().getTaskDescriptors().get(taskId);
        if (taskDescriptor == null)
            throw new DataStoreException("Can not suspend task! TaskTreeNode id does not exist: " + taskId);
        TasksTableUtils.setSuspended(context.getDataSource(), taskDescriptor);
        guiDirty.set(true);
    }

    /**
     * Sets the task back to pending through TasksTableUtils, with the same unknown-id check and
     * dirty marking as suspendTask.
     */
    public void resumeTask(String taskId) throws DataStoreException {
        TaskDescriptor taskDescriptor = context.getDataStore().getRuns().getTaskDescriptors().get(taskId);
        if (taskDescriptor == null)
            throw new DataStoreException("Can not resume task! TaskTreeNode id does not exist: " + taskId);
        TasksTableUtils.setPending(context.getDataSource(), taskDescriptor);
        guiDirty.set(true);
    }

    /**
     * Writes the new due time in epoch milliseconds for the task and marks the table for reload.
     */
    public void setNextDueTime(String taskId, long nextDueTimeMillis) throws DataStoreException {
        TaskDescriptor taskDescriptor = context.getDataStore().getRuns().getTaskDescriptors().get(taskId);
        if (taskDescriptor == null)
            throw new DataStoreException("Can not resume task! TaskTreeNode id does not exist: " + taskId);
        TasksTableUtils.setNextDueTime(context.getDataSource(), taskDescriptor, nextDueTimeMillis);
        guiDirty.set(true);
    }

    /**
     * The selection is cleared before the reload, so loadScheduledTasks has nothing to reselect
     * and the cancelled task does not stay highlighted.
     */
    public void cancelTask(String taskId) throws DataStoreException {
        TaskDescriptor taskDescriptor = context.getDataStore().getRuns().getTaskDescriptors().get(taskId);
        if (taskDescriptor == null)
            throw new DataStoreException("Can not cancel task! TaskTreeNode id does not exist: " + taskId);
        TasksTableUtils.setCancelled(context.getDataSource(), taskDescriptor);
        scheduledTasksJTable.clearSelection();
        guiDirty.set(true);
    }

    /**
     * Writes the repeat time carried by the given TaskData. A DataStoreException is logged and not
     * rethrown, and unlike the other edit methods this one does not set guiDirty.
     */
    public void setRepeatTime(TaskData selectedTask) {
        TaskDescriptor taskDescriptor = context.getDataStore().getRuns().getTaskDescriptors().get(
                selectedTask.getTaskId());
        long repeatTimeMillis = selectedTask.getRepeatTimeMillis();
        try {
            TasksTableUtils.setRepeatTime(context.getDataSource(), taskDescriptor, repeatTimeMillis);
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
    }
}
