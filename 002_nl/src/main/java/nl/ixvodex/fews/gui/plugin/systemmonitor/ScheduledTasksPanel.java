/*
 * Shows the scheduled tasks for the current session's MC id in a sortable, searchable
 * single-selection table and lets callers suspend, resume, cancel or reschedule them. The
 * constructor loads the table once, then registers a change listener on the task descriptors. That
 * listener only sets guiDirty. A 500 ms Swing timer reloads all rows when the flag is set, the
 * panel is showing and no repair and defrag is running. Task rows come from TasksTableUtils
 * queries on the data source, while descriptors for edits come from the data store. Edit methods
 * set guiDirty so the next tick shows their effect. close() stops the timer and removes the
 * listener.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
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

import org.apache.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

import static nl.ixvodex.fews.gui.plugin.systemmonitor.SystemMonitorDialog.getLanguage;

public class ScheduledTasksPanel extends JPanel {
    private static final Logger log = Logger.getLogger(ScheduledTasksPanel.class);

    private FewsEnvironment context;
    private SystemMonitorTableModel scheduledTasksTableModel;
    private JTable scheduledTasksJTable;
    private Timer refreshTimer;
    /**
     * Taken from the context once in the constructor, before init, because the date cell renderers
     * for columns 6 and 7 are built with it.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Written by the change listener and the edit methods, and read and cleared by the timer on
     * the event thread; volatile makes the writes visible there.
     */
    private volatile boolean guiDirty;
    /**
     * The same list object is handed to TimeSpan.formatTimeSpanLocalized on every repeat time
     * cell.
     */
    private final List<String> tempList = new ArrayList<String>();

    private String[] columnNames = {
            getLanguage().getString("ScheduledTasksPanel.TaskID"),
            getLanguage().getString("ScheduledTasksPanel.Description"),
            getLanguage().getString("ScheduledTasksPanel.WorkflowID"),
            getLanguage().getString("ScheduledTasksPanel.MCID"),
            getLanguage().getString("ScheduledTasksPanel.Priority"),
            getLanguage().getString("ScheduledTasksPanel.RepeatTime"),
            getLanguage().getString("ScheduledTasksPanel.NextDueTime"),
            getLanguage().getString("ScheduledTasksPanel.RepeatUntilTime"),
            getLanguage().getString("ScheduledTasksPanel.TaskStatus"),
            getLanguage().getString("ScheduledTasksPanel.Tag")
    };


    /**
     * Unlike the running tasks panel, only the context is checked here; the data source is used on
     * the first load.
     */
    public ScheduledTasksPanel(final FewsEnvironment context) throws Exception {
        if (context == null)
            throw new IllegalArgumentException(getLanguage().getString("ScheduledTasksPanel.0"));
        this.context = context;
        dateFormat = this.context.getDateFormat();
        init();
        refresh();
        this.context.getDataStore().getRuns().getTaskDescriptors().addChangeListener(this, changes->guiDirty = true);
        refreshTimer.start();
    }

    private void init() {
        setLayout(new BorderLayout());
        initScheduledTasks();
        JScrollPane jScheduledTasksScrollpane = new JScrollPane(scheduledTasksJTable);
        jScheduledTasksScrollpane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        jScheduledTasksScrollpane.setBorder(BorderFactory.createEtchedBorder());
        add(jScheduledTasksScrollpane, BorderLayout.CENTER);
        // Each tick exits early while hidden, during repair and defrag, or when nothing changed,
        // leaving guiDirty as it was.
        refreshTimer = new Timer(500, new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                if (!isShowing())
                    return;
                if (context.isRepairAndDefragRunning())
                    return;
                if (!guiDirty)
                    return;
                // Cleared before the reload, so a change that arrives during refresh keeps the
                // table dirty for the next tick.
                guiDirty = false;
                refresh();
            }
        });
    }

    public void refresh() {
        try {
            loadScheduledTasks();
        } catch (SQLException e) {
            throw new RuntimeException(getLanguage().getString("ScheduledTasksPanel.2"), e);
        }
    }

    public void startRefreshing() {
        if (refreshTimer.isRunning())
            return;
    }

    public void close() {
        refreshTimer.stop();
        context.getDataStore().removeListeners(this);
    }

    public void addSelectionListener(final ListSelectionListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("listener missing");
        scheduledTasksJTable.getSelectionModel().addListSelectionListener(listener);
    }

    public void removeSelectionListener(final ListSelectionListener listener) {
        scheduledTasksJTable.getSelectionModel().removeListSelectionListener(listener);
    }

    private void initScheduledTasks() {
        scheduledTasksTableModel = new SystemMonitorTableModel(columnNames,0);
        scheduledTasksJTable = new JTable();
        JTableUtils.initRowHeight(scheduledTasksJTable);
        DataTipManager.get().register(scheduledTasksJTable);
        scheduledTasksJTable.setModel(scheduledTasksTableModel);
        scheduledTasksJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        scheduledTasksJTable.setRowSelectionAllowed(true);
        scheduledTasksJTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        SortButtonRenderer renderer = new SortButtonRenderer();
        TableColumnModel model = scheduledTasksJTable.getColumnModel();
        // Columns 6 and 7 receive Date objects or null rather than strings, so they get a renderer
        // that formats with the context date format.
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn columnData = model.getColumn(i);
            columnData.setHeaderRenderer(renderer);
            // next due time and repeat until time columns
            if (i == 6 || i == 7) columnData.setCellRenderer(new DateTableCellRenderer(dateFormat));
        }

        JTableHeader header = scheduledTasksJTable.getTableHeader();
        header.addMouseListener(new HeaderListener(header, renderer));
        scheduledTasksJTable.setShowVerticalLines(false);
    }

    private void loadScheduledTasks() throws SQLException {
        // Rows are read straight from the data source for this MC id, not from the data store
        // cache the listener watches.
        TaskData[] taskData = TasksTableUtils.getScheduledTasks(context.getDataSource(), context.getSession().getMcId());
        scheduledTasksTableModel.setRowCount(taskData.length);
        for (int i = 0; i < taskData.length; i++) {
            // The "" + concatenation stores these fields as Strings; getSelectedTasks later casts
            // column 0 back to String.
            scheduledTasksTableModel.setValueAt("" + taskData[i].getTaskId(),i,0);
            scheduledTasksTableModel.setValueAt(taskData[i].getDescription(),i,1);
            scheduledTasksTableModel.setValueAt("" + taskData[i].getWorkflowId(),i,2);
            scheduledTasksTableModel.setValueAt("" + taskData[i].getOwnerMCId(),i,3);
            scheduledTasksTableModel.setValueAt("" + taskData[i].renderTaskPriority(),i,4);

            // A task with a time step shows its text; otherwise the repeat interval in
            // milliseconds goes through formatTimeSpan.
            TimeStep timeStep = taskData[i].getTimeStep();
            if (timeStep != null)
                scheduledTasksTableModel.setValueAt(timeStep.toString(),i,5);
            else
                scheduledTasksTableModel.setValueAt(formatTimeSpan(taskData[i].getRepeatTimeMillis()),i,5);

            long nextDueTime = taskData[i].getNextDueTime();
            // Long.MIN_VALUE marks "no next due time". The cell is then cleared.
            if (nextDueTime != Long.MIN_VALUE) {
                Date date = new Date(nextDueTime);
                scheduledTasksTableModel.setValueAt(date,i,6);
            } else {
                scheduledTasksTableModel.setValueAt(null,i,6);
            }

            // For example, 0 or a negative time leaves the repeat until cell empty.
            long repeatUntilTime = taskData[i].getRepeatUntilTime();
            // The repeat until cell holds a date only for a positive time.
            if (repeatUntilTime > 0) {
                Date date = new Date(repeatUntilTime);
                scheduledTasksTableModel.setValueAt(date,i,7);
            } else {
                scheduledTasksTableModel.setValueAt(null,i,7);
            }
            scheduledTasksTableModel.setValueAt(taskData[i].renderTaskStatus(),i,8);
            scheduledTasksTableModel.setValueAt(taskData[i].getTaskTag(),i,9);
        }
        // Unlike the running tasks panel, the change is announced through
        // checkSortingAndFireChange rather than fireTableDataChanged.
        scheduledTasksTableModel.checkSortingAndFireChange();

    }

    /**
     * Long.MIN_VALUE, Long.MAX_VALUE and 0 all show as "-", so a repeat time of 0 ms renders "-"
     * instead of a zero span.
     */
    private String formatTimeSpan(final long rtMs) {
        if (rtMs==Long.MIN_VALUE || rtMs==Long.MAX_VALUE || rtMs==0)
            return "-";
        return TimeSpan.formatTimeSpanLocalized(rtMs, tempList);
    }

	/**
	 * Fetches one task's data from the data source, not from the table.
	 */
	public TaskData getByTaskId(String id) throws SQLException {
		return TasksTableUtils.getByTaskID(context.getDataSource(), id);
	}

    /**
     * Each selected row's task id from column 0 is fetched again from the data source, and the
     * lookup result is stored as is, without the null filtering the running tasks panel does.
     */
    public TaskData[] getSelectedTasks() throws SQLException {
        int[] rows = scheduledTasksJTable.getSelectedRows();
        TaskData[] taskData = new TaskData[rows.length];
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            String id = (String)scheduledTasksTableModel.getValueAt(row,0);
            taskData[i] = TasksTableUtils.getByTaskID(context.getDataSource(), id);
        }
        return taskData;
    }

    /**
     * Fails with DataStoreException if the id is not in the data store; otherwise it writes the
     * suspended state and flags a reload.
     */
    public void suspendTask(String taskId) throws DataStoreException {
        TaskDescriptor taskDescriptor = context.getDataStore().getRuns().getTaskDescriptors().get(taskId);
        if (taskDescriptor == null) throw new DataStoreException("Can not suspend task! TaskTreeNode id does not exist: " + taskId);
        TasksTableUtils.setSuspended(context.getDataSource(), taskDescriptor);
        guiDirty = true;
    }

    /**
     * Same lookup and failure rule as suspendTask, but sets the task pending.
     */
    public void resumeTask(String taskId) throws DataStoreException {
        TaskDescriptor taskDescriptor = context.getDataStore().getRuns().getTaskDescriptors().get(taskId);
        if (taskDescriptor == null) throw new DataStoreException("Can not resume task! TaskTreeNode id does not exist: " + taskId);
        TasksTableUtils.setPending(context.getDataSource(), taskDescriptor);
        guiDirty = true;
    }

    /**
     * The new due time is in milliseconds, like the values that loadScheduledTasks turns into
     * Dates.
     */
    public void setNextDueTime(String taskId, long nextDueTime) throws DataStoreException {
        TaskDescriptor taskDescriptor = context.getDataStore().getRuns().getTaskDescriptors().get(taskId);
        if (taskDescriptor == null) throw new DataStoreException("Can not resume task! TaskTreeNode id does not exist: " + taskId);
        TasksTableUtils.setNextDueTime(context.getDataSource(), taskDescriptor, nextDueTime);
        guiDirty = true;
    }
    /**
     * The selection is cleared because the cancelled task's row may change or go away on the next
     * reload.
     */
    public void cancelTask(String taskId) throws DataStoreException {
        TaskDescriptor taskDescriptor = context.getDataStore().getRuns().getTaskDescriptors().get(taskId);
        if (taskDescriptor == null) throw new DataStoreException("Can not cancel task! TaskTreeNode id does not exist: " + taskId);
        TasksTableUtils.setCancelled(context.getDataSource(), taskDescriptor);
        scheduledTasksJTable.clearSelection();
        guiDirty = true;
    }

    /**
     * The descriptor is looked up without a null check, and a DataStoreException from the write is
     * logged rather than passed to the caller.
     */
    public void setRepeatTime(final TaskData data) {
		TaskDescriptor taskDescriptor = context.getDataStore().getRuns().getTaskDescriptors().get(data.getTaskId());
        try {
            TasksTableUtils.setRepeatTime(context.getDataSource(), taskDescriptor, data.getRepeatTimeMillis());
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
        }
    }
}
