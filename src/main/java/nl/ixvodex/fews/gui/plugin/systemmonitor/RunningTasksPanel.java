/*
 * Shows the running and pending task runs for the current MC and keeps the list current. Each load
 * reads all task runs from TaskRunsTable, joins each run with its task from TasksTable, filters
 * the runs by MC id and writes the result into a seven-column table model. As a SynchListener the
 * panel only sets the guiDirty flag when a synch brings in the TASKRUNS table. A 500 ms Swing
 * timer performs the actual reload on a later tick. The constructor must call init before refresh
 * and before starting the timer, because init creates both the table model and the timer.
 * stopRefreshing and startRefreshing detach and re-attach the synch listener and the timer as a
 * pair.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.tables.TaskData;
import nl.ixvodex.fews.system.data.tables.TaskRunData;
import nl.ixvodex.fews.system.data.tables.TaskRunsTable;
import nl.ixvodex.fews.system.data.tables.TasksTable;
import nl.ixvodex.fews.system.session.FewsSession;
import nl.ixvodex.fews.system.session.OCSession;
import nl.ixvodex.fews.system.synch.SynchEvent;
import nl.ixvodex.fews.system.synch.SynchListener;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.swing.SortButtonRenderer;

import org.apache.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * A panel which shows the tasks which are running or pending at a given time.
 * Tasks can be selected and listeners can be attached to the panel.
 */
public class RunningTasksPanel extends JPanel implements SynchListener
{
    private static final Logger log = Logger.getLogger(RunningTasksPanel.class);

    /**
     * Supplies the data source, session manager, synch manager, data store and compacting state
     * used throughout the panel.
     */
    private FewsEnvironment context;
    TasksTable tasksTable;
    TaskRunsTable taskRunsTable;
    private SystemMonitorTableModel runningTasksTableModel;
    private JTable runningTasksJTable;
    private Timer refreshTimer;
    /**
     * Null when the session is not an OCSession, which turns off MC filtering in loadRunningTasks.
     */
    private String mcId;
    /**
     * Set by synchFinished and cleared by the timer on the Swing event thread; volatile so a write
     * from whichever thread delivers synch events is seen by the timer.
     */
    private volatile boolean guiDirty;

    /**
     * The order must match the column indices used in loadRunningTasks, the status renderer at
     * index 6 and getSelectedTasks, which reads the task run id from column 0.
     */
    private String[] columnNames = {
        SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.TaskRunID"),
        SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.TaskID"),
        SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.Description"),
        SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.WorkflowID"),
        SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.DispatchTime"),
        SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.FSSID"),
        SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.Status")};

    /** Constructor.
     *
     * @param context <code>FewsEnvironment</code> object.
     */
    public RunningTasksPanel(FewsEnvironment context) throws DataStoreException, SQLException
    {
        // These checks run before any table or session access; the messages for the first two come
        // from the language bundle.
        if (context == null)
        {
            throw new IllegalArgumentException(SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.0"));
        }
        if (context.getDataSource() == null)
        {
            throw new IllegalArgumentException(SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.1"));
        }
        if (context.getSessionManager() == null)
        {
            throw new IllegalArgumentException("SessionManager is null !");
        }

        this.context = context;
        this.tasksTable = new TasksTable(context.getDataSource());
        this.taskRunsTable = new TaskRunsTable(context.getDataSource());
        // Read once here; startRefreshing reads it again so that it follows the current session.
        this.mcId = getMcId();

        // The first load runs synchronously; an SQLException during it leaves the constructor as a
        // RuntimeException thrown by refresh.
        init();
        refresh();

        // Without a synch manager guiDirty is never set, so the timer ticks but never reloads.
        if (this.context.getSynchManager() != null) {
            this.context.getSynchManager().addSynchListener(this);
        }
        this.refreshTimer.start();
    }

    /**
     * Initialize the GUI.
     *
     * @throws java.sql.SQLException
     */
    private void init() throws SQLException
    {
        this.setLayout(new BorderLayout());

        // Must run first so that runningTasksJTable exists before it is wrapped in the scroll
        // pane.
        initRunningTasks();
        JScrollPane scrollPane = new JScrollPane(runningTasksJTable);
        scrollPane.getViewport().setBackground(Color.WHITE);
        scrollPane.setBorder(BorderFactory.createEtchedBorder());

        this.add(scrollPane, BorderLayout.CENTER);

        // Polls every 500 ms but reloads only after a synch has flagged TASKRUNS. While
        // compacting, the flag stays set, so the reload happens on a later tick. If refresh()
        // throws, the flag is set again and the reload is retried.
        this.refreshTimer = new Timer(500, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (!guiDirty)
                {
                    return;
                }
                if (context.isCompacting())
                {
                    return;
                }
                // Cleared before the reload, so a synch that finishes during refresh sets the flag
                // again and triggers one more reload on the next tick.
                guiDirty = false;
                try
                {
                    refresh();
                }
                catch (RuntimeException ex)
                {
                    guiDirty = true;
                    // Rethrown after restoring the flag so that the failure still reaches the
                    // event thread's exception handling.
                    throw ex;
                }
            }
        });
    }

    /**
    * Method returns the McId from the OCSession Object.
    * Returns NULL in case the session is not an OCSession.
    * @return McId or null
    */
    private String getMcId()
    {
        String mcid = null;
        // The constructor already rejects a null session manager, so this guard only matters for
        // later calls from startRefreshing.
        if (this.context.getSessionManager() == null)
        {
            return null;
        }
        // instanceof is also false for a null session, which gives a null mcId and no filtering.
        if (this.context.getSessionManager().getSession() instanceof OCSession)
        {
            OCSession session = (OCSession) this.context.getSessionManager().getSession();
            mcid = session.getMcId();
        }
        return mcid;
    }

    /**
     * Call this method to refresh the running tasks table.
     */
    public void refresh()
    {
        try
        {
            loadRunningTasks();
        }
        catch (SQLException e)
        {
            // Turns the checked SQLException into an unchecked one so that the timer listener can
            // call refresh directly.
            throw new RuntimeException(SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.2"), e);
        }
    }

    public void stopRefreshing()
    {
        // guiDirty is left unchanged, so if a synch flagged TASKRUNS before the stop, the panel
        // reloads on the first tick after a restart.
        this.refreshTimer.stop();
        if (this.context.getSynchManager() != null)
        {
            this.context.getSynchManager().removeSynchListener(this);
        }
    }

    public void startRefreshing()
    {
        // already running...
        if (this.refreshTimer.isRunning())
        {
            return;
        }
        this.mcId = getMcId();

        // The timer is only restarted when a synch manager exists, unlike in the constructor,
        // which starts it in every case.
        if (this.context.getSynchManager() != null)
        {
            this.context.getSynchManager().addSynchListener(this);
            this.refreshTimer.start();
        }
    }

    public void close()
    {
        stopRefreshing();
    }

    /** Initialize the running tasks panel. */
    private void initRunningTasks()
    {
        // The model starts with zero rows; loadRunningTasks sets the row count on each load.
        runningTasksTableModel = new SystemMonitorTableModel(columnNames, 0);
        runningTasksJTable = new JTable();
        runningTasksJTable.setModel(runningTasksTableModel);
        runningTasksJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        runningTasksJTable.setRowSelectionAllowed(true);
        // Single selection means getSelectedTasks returns at most one descriptor.
        runningTasksJTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        SortButtonRenderer renderer = new SortButtonRenderer();
        TableColumnModel tcm = runningTasksJTable.getColumnModel();

        for (int i = 0 ; i < tcm.getColumnCount(); i++)
        {
           tcm.getColumn(i).setHeaderRenderer(renderer);

           // Set a color table cell renderer for the status column
           if (i == 6)
           {
              tcm.getColumn(i).setCellRenderer(new ColorTableCellRenderer());
           }
        }

        JTableHeader header = runningTasksJTable.getTableHeader();
        // Header clicks go to a HeaderListener that receives the same renderer instance installed
        // on every column.
        header.addMouseListener(new HeaderListener(header, renderer));

        runningTasksJTable.setShowVerticalLines(false);
    }

    private void loadRunningTasks() throws SQLException
    {
        // Day.month.year with a 24-hour clock; a new formatter is created per load.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

        // All running and pending runs are fetched on every load, and each run then triggers its
        // own task lookup.
        TaskRunData[] allTaskRuns = taskRunsTable.getRunningAndPendingTasks();
        List tempList = new ArrayList();

        // mcid is used to filter on MC, use only those taskruns for which mcid == this mcid
        // note: always use the taskrun when run on failover is defined in the task
        for (int i = 0; i < allTaskRuns.length; i++)
        {
            TaskData task = this.tasksTable.getByTaskID(allTaskRuns[i].getTaskId());
            // Runs whose task id is not found in TasksTable are dropped from the display.
            if (task != null)
            {
                // With mcId "MC01", a run dispatched on "mc01" is kept because the comparison
                // ignores case. A run on "MC02" is kept only if its task has run-on-failover set.
                // A null mcId keeps every run.
                if (mcId == null || allTaskRuns[i].getTaskDispatchMCId().equalsIgnoreCase(mcId) || task.isRunOnFailover())
                {
                    // Rebuilt so that each row also carries the task's workflow id and description
                    // for columns 3 and 2.
                    TaskRunData taskRun = new TaskRunData(
                        allTaskRuns[i].getTaskRunId(),
                        allTaskRuns[i].getTaskId(),
                        allTaskRuns[i].getTaskDispatchMCId(),
                        allTaskRuns[i].getTaskDispatchFSSId(),
                        allTaskRuns[i].getTaskDispatchTime(),
                        allTaskRuns[i].getTaskRunStatus(),
                        allTaskRuns[i].getScheduledDispatchTime(),
                        task.getWorkflowId(),
                        task.getDescription());

                    tempList.add(taskRun);
                }
            }
        }

        TaskRunData[] taskRuns = (TaskRunData[])tempList.toArray(new TaskRunData[tempList.size()]);

        // Setting the count to the filtered size drops stale rows or adds empty ones, which the
        // loop below then fills.
        runningTasksTableModel.setRowCount(taskRuns.length);
        for (int i = 0; i < taskRuns.length; i++)
        {
            runningTasksTableModel.setValueAt(taskRuns[i].getTaskRunId(), i, 0);
            runningTasksTableModel.setValueAt(taskRuns[i].getTaskId(), i, 1);
            runningTasksTableModel.setValueAt(taskRuns[i].getTaskDescription(), i, 2);
            runningTasksTableModel.setValueAt(taskRuns[i].getTaskWorkflowId(), i, 3);
            // Convert the dispatch time from milliseconds to date
            Date dispatchTime = new Date(taskRuns[i].getTaskDispatchTime());
            // The dispatch time is treated as milliseconds since the epoch and shown in the JVM's
            // default time zone.
            runningTasksTableModel.setValueAt(format.format(dispatchTime), i, 4);
            runningTasksTableModel.setValueAt(taskRuns[i].getTaskDispatchFSSId(), i, 5);
            runningTasksTableModel.setValueAt(taskRuns[i].renderTaskRunStatus(), i, 6);
        }

        // updateUI reinstalls the table's look-and-feel delegate, which forces a full repaint with
        // the new rows.
        runningTasksJTable.updateUI();
    }

    /**
     * Returns all tasks which are selected but filters out any null taskruns.
     */
    public TaskRunDescriptor[] getSelectedTasks() throws SQLException
    {
        int[] selectedRows = runningTasksJTable.getSelectedRows();
        TaskRunDescriptor[] taskRuns = new TaskRunDescriptor[selectedRows.length];
        int j = 0;
        for (int i = 0; i < selectedRows.length; i++)
        {
            int selectedRow = selectedRows[i];
            String taskRunId = (String) runningTasksJTable.getValueAt(selectedRow, 0);
            // Each task run id from column 0 is looked up in the data store's run descriptors; ids
            // that are not found there are skipped.
            TaskRunDescriptor taskRun = this.context.getDataStore().getRuns().getTaskRunDescriptors().get(taskRunId);
            if (taskRun != null)
            {
                taskRuns[j++] = taskRun;
            }
        }
        // The array is sized for every selected row and then trimmed to the j descriptors found;
        // for example, 2 selected rows with 1 match give an array of length 1.
        return ObjectArrayUtils.resize(taskRuns, j);
    }

    // Implementation of SynchListener follows

    public void synchStarted(SynchEvent synchEvent)
    {
    }

    public void synchProgressed(SynchEvent synchEvent)
    {
    }

    public void synchFailed(SynchEvent synchEvent)
    {
    }

    public void synchFinished(SynchEvent synchEvent)
    {
        if (synchEvent == null)
        {
            return;
        }
        if (synchEvent.isDataReceived())
        {
            // Only marks the panel dirty; the reload itself happens on the next timer tick that is
            // not blocked by compacting.
            Set<String> incomingTables = new HashSet<String>(synchEvent.getIncomingTableNames());
            if (incomingTables.contains("TASKRUNS"))
                guiDirty = true;
        }
    }

    public void addSelectionListener(ListSelectionListener listener)
    {
        if (listener == null)
        {
            // A null listener is rejected here, while removeSelectionListener passes its argument
            // straight to the selection model.
            throw new IllegalArgumentException("listener missing");
        }
        this.runningTasksJTable.getSelectionModel().addListSelectionListener(listener);
    }

    public void removeSelectionListener(ListSelectionListener listener)
    {
        this.runningTasksJTable.getSelectionModel().removeListSelectionListener(listener);
    }

    /**
     * Request the specified <code>taskRunDescriptor</code> to be killed.
     * @param taskRunDescriptor the <code>TaskRunDescriptor</code> to kill.
     * @throws FewsException when the session is not an Operator Client session or not logged in
     */
    public void killTaskRun(TaskRunDescriptor taskRunDescriptor) throws FewsException
    {
        final FewsSession session = this.context.getSessionManager().getSession();
        // session type 0 is the Operator Client session
        if (session.getSessionTypeId() != 0)
        {
             throw new FewsException("Can only kill tasks for Operator Client sessions.");
        }
        if (!session.isLoggedIn())
        {
            throw new FewsException("You must be logged in to kill tasks");
        }
        // The cast relies on a session with type id 0 being an OCSession; any other class with
        // that id would cause a ClassCastException.
        OCSession ocSession = (OCSession) session;
        try
        {
            // The kill request is sent with the id of the run's system activity descriptor, not
            // with the task run id.
            ocSession.killTask(taskRunDescriptor.getSystemActivityDescriptor().getId());
        }
        catch (MCException e)
        {
            // The MCException is only logged, so the caller gets no signal that the kill may have
            // failed.
            log.warn("Encountered a problem while killing task run: " + taskRunDescriptor +" the task run might not have been killed.", e);
        }
    }
}
