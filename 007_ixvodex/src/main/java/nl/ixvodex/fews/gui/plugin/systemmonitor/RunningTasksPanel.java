/*
 * Shows the tasks that are running or pending for the session's MC id in a sortable,
 * single-selection Swing table, refreshed from a half-second Swing timer. A change listener on the
 * task run descriptors only sets a dirty flag. Each timer tick skips when the panel is hidden, the
 * client is SA, or repair and defrag are running. Otherwise it forces the flag at least every ten
 * seconds and rebuilds the table only when the flag was set. getSelectedTasks looks the chosen
 * descriptors up again by task run id, and close must be called to stop the timer and drop the
 * data store listeners.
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

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.util.FewsException;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.SortButtonRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class RunningTasksPanel extends JPanel {
    private static final Messages MESSAGES = Messages.initLanguage(RunningTasksPanel.class.getPackage().getName(),
            "messages");
    private static final Logger log = LogManager.getLogger();
    private final FewsEnvironment context;
    private SystemMonitorTableModel runningTasksTableModel;
    private JTable runningTasksJTable;
    private javax.swing.Timer refreshTimer;
    /**
     * Shared between the change listener and the timer tick; it starts true so the first eligible
     * tick loads the table. getAndSet in the tick reads and clears it in one step, so a change
     * flagged after that stays set for the next tick.
     */
    private AtomicBoolean guiDirty = new AtomicBoolean(true);
    /**
     * Start of the ten-second forced-refresh window; the first tick forces a refresh as soon as
     * more than 10000 ms separate the current time from this value.
     */
    private long lastRefreshTime = DateUtils.YEAR2000;
    /**
     * The order here fixes the column indices used elsewhere: loadRunningTasks writes cells by
     * index, index 6 (Status) gets the colour renderer, and getSelectedTasks reads column 0 as the
     * task run id.
     */
    private final String[] columnNames = new String[]{
            SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.TaskRunID"),
            SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.TaskID"),
            SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.Description"),
            SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.WorkflowID"),
            SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.DispatchTime"),
            SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.FSSID"),
            SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.Status"),
            SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.FDO")};

    /**
     * Rejects a null context or a context without a data source before any UI is built.
     */
    public RunningTasksPanel(FewsEnvironment context) {
        if (context == null) {
            throw new IllegalArgumentException(SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.0"));
        }
        if (context.getDataSource() == null) {
            throw new IllegalArgumentException(SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.1"));
        }

        this.context = context;
        // init must run before refreshTimer.start, because init is what creates the timer.
        init();
        this.context.getDataStore().getRuns().getTaskRunDescriptors().addChangeListener(this,
                (d) -> this.guiDirty.set(true) );
        refreshTimer.start();
    }

    private void init() {

        setLayout(new BorderLayout());

        initRunningTasks();

        JScrollPane scrollPane = new JScrollPane(runningTasksJTable);
        scrollPane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        add(scrollPane, BorderLayout.CENTER);

        // Created here but started only by the constructor; a Swing Timer fires on the event
        // dispatch thread, so the tick can touch the table model directly.
        refreshTimer = new javax.swing.Timer(500, this::refreshTimerListener);
    }

    private void refreshTimerListener(ActionEvent e) {
        //if the Dialog is closed don't refresh
        if (!isShowing()) {
            return;
        }
        //if the client is a SA don't refresh
        if (context.getClientType() == ClientType.SA) {
            return;
        }
        // don't refresh if repair & defrag are running
        if (context.isRepairAndDefragRunning()) {
            return;
        }
        // Refresh at least once per 10 seconds. 0.5 seconds to make
        // UI responsive and reduce multiple invalidations within 10 seconds
        if (System.currentTimeMillis() - lastRefreshTime > 10000) {
            lastRefreshTime = System.currentTimeMillis();
            guiDirty.set(true);
        }
        // Don't refresh if not dirty
        if (!guiDirty.getAndSet(false)) {
            return;
        }

        refresh();
    }

    /**
     * Also callable directly, bypassing the timer's checks. An SQLException is rethrown unchecked
     * with a localized message, and the cursor is reset in finally even on failure.
     */
    public void refresh() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            //get all the running tasks and populate the table model
            loadRunningTasks();
        } catch (SQLException e) {
            throw new RuntimeException(SystemMonitorDialog.getLanguage().getString("RunningTasksPanel.2"), e);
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
     * Stops ticks and unregisters this panel as a listener on the data store; the panel should not
     * be reused after this.
     */
    public void close() {
        refreshTimer.stop();
        context.getDataStore().removeListeners(this);
    }

    private void initRunningTasks() {
        //create the model
        runningTasksTableModel = new SystemMonitorTableModel(columnNames, 0);


        //create the JTable with the runningTasksTableModel
        runningTasksJTable = new JTable();
        JTableUtils.initRowHeight(runningTasksJTable);
        runningTasksJTable.setModel(runningTasksTableModel);
        runningTasksJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));

        //setting the row showing true sets the row, not the individual cells selectable
        runningTasksJTable.setRowSelectionAllowed(true);

        //only allow a single row to be selected
        runningTasksJTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        SortButtonRenderer headerRenderer = new SortButtonRenderer();

        TableColumnModel model = runningTasksJTable.getColumnModel();

        // One SortButtonRenderer is shared by every header and by the HeaderListener below, so
        // header clicks and the drawn sort state stay in step.
        for (int index = 0; index < model.getColumnCount(); index++) {
            model.getColumn(index).setHeaderRenderer(headerRenderer);

            // Set coloring to status column.
            if (index == 6)
                model.getColumn(index).setCellRenderer(new ColorTableCellRenderer());
        }

        JTableHeader header = runningTasksJTable.getTableHeader();

        header.addMouseListener(new HeaderListener(header, headerRenderer));
        runningTasksJTable.setShowVerticalLines(false);
    }

    /**
     * Resizes the model to exactly the current number of running and pending descriptors, then
     * overwrites every cell of each row. Rows left over from a larger previous load are dropped,
     * and the selection is not restored afterwards.
     */
    private void loadRunningTasks() throws SQLException {
        //get running tasks from InMemoryMetaDataStore
        //TODO implement in a flexible column way
        TaskRunDescriptor[] runningTaskRunDescriptors = context.getDataStore().getRuns().getTaskRunDescriptors().
                getRunningAndPending(context.getSession().getMcId());

        runningTasksTableModel.setRowCount(runningTaskRunDescriptors.length);

        for (int i = 0; i < runningTaskRunDescriptors.length; i++) {
            TaskRunDescriptor taskRunDescriptor = runningTaskRunDescriptors[i];
            TaskDescriptor taskDescriptor = taskRunDescriptor.getTaskDescriptor();
            TaskProperties taskProperties = taskDescriptor.getTaskProperties();
            runningTasksTableModel.setValueAt(taskRunDescriptor.getId(), i, 0);
            runningTasksTableModel.setValueAt(taskDescriptor.getId(), i, 1);
            runningTasksTableModel.setValueAt(taskDescriptor.getDescription(), i, 2);
            runningTasksTableModel.setValueAt(taskDescriptor.getWorkflowId(), i, 3);
            // The scheduled dispatch time in milliseconds is formatted with the context's date
            // format and stored as a string.
            Date date = new Date(taskRunDescriptor.getScheduledDispatchTime());
            runningTasksTableModel.setValueAt(context.getDateFormat().format(date), i, 4);

            // Display "Local run" for FSSID when no FSSID is attached.
            String noFssId = MESSAGES.getString("RunningTasksPanel.LocalRun");
            // The literal "none" is the marker for no forecasting shell; it is replaced by the
            // localized local-run label, and any other value is shown as returned.
            String forecastingShell = taskRunDescriptor.getConcatenatedForecastingShellIds().equals("none") ? noFssId : taskRunDescriptor.getConcatenatedForecastingShellIds();
            runningTasksTableModel.setValueAt(forecastingShell, i, 5);
            runningTasksTableModel.setValueAt(taskRunDescriptor.getStatusText(), i, 6);

            // A descriptor without task properties gets an empty FDO cell instead of a null
            // dereference.
            runningTasksTableModel.setValueAt(taskProperties == null ? "" : taskProperties.getUserId(), i, 7);
        }

        runningTasksTableModel.fireTableDataChanged();
    }

    /**
     * Reads column 0 through the JTable, so row and column are view indices. Ids the data store no
     * longer knows are skipped, and the result is trimmed to the hits; for example, with one row
     * selected whose run has ended, an empty array is returned.
     */
    public TaskRunDescriptor[] getSelectedTasks() throws SQLException {
        int[] selectedRows = runningTasksJTable.getSelectedRows();
        TaskRunDescriptor[] taskDescriptors = new TaskRunDescriptor[selectedRows.length];

        int count = 0;
        for (int i = 0; i < selectedRows.length; i++) {
            int row = selectedRows[i];
            String taskRunId = (String) runningTasksJTable.getValueAt(row, 0);

            TaskRunDescriptor runDescriptor = context.getDataStore().getRuns().getTaskRunDescriptors().get(
                    taskRunId);
            if (runDescriptor != null)
                taskDescriptors[count++] = runDescriptor;
        }
        return TaskRunDescriptor.clasz.resizeArray(taskDescriptors, count);
    }


    /**
     * Listeners go on the table's selection model, so they fire on every selection change,
     * including those caused by reloading rows.
     */
    public void addSelectionListener(ListSelectionListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener missing");
        }
        runningTasksJTable.getSelectionModel().addListSelectionListener(listener);
    }

    /**
     * Requests termination of the given run. A failure is logged rather than propagated to the
     * caller, and only non-temporary runs get info and warn log lines naming the user's display
     * name.
     */
    public void killTaskRun(TaskRunDescriptor taskDescriptor) throws FewsException {
        if (taskDescriptor.isTemporary()) {
            try {
                taskDescriptor.requestTerminate();
            } catch (Exception e) {
                log.error(e);
            }
        } else {
            try {
                taskDescriptor.requestTerminate();
                log.info("AI.TaskKill: Task " + taskDescriptor.getId() + " kill requested by "
                        + SystemUtils.getUserDisplayName());
            } catch (Exception sqlException) {
                log.warn("AI.KillError: Task " + taskDescriptor.getId() + " kill request failed for "
                        + SystemUtils.getUserDisplayName() + " " + sqlException.getMessage());
            }
        }
    }
}
