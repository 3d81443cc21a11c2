/*
 * Shows the scheduled and suspended tasks of the session's machine configuration in a sortable
 * single-selection table and lets callers suspend, resume or cancel them. The constructor reads an
 * optional end-of-schedule warning from the explorer status bar config, builds the table and timer
 * in init(), registers a data store listener and then starts the timer. Every 500 ms the timer
 * reloads the table through refresh() and loadScheduledTasks(), but only when the shared guiDirty
 * flag is set. The data store listener, a change of system time and the three task actions all set
 * that flag. close() stops the timer and removes the listener.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.castor.StatusBarComplexType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.TaskDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskScheduling;
import nl.ixvodex.fews.system.data.runs.TaskStatus;
import nl.ixvodex.fews.system.log.AuditLoggingUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * Panel which displays a table with a list of all scheduled tasks for the current machine configuration
 */
public class ScheduledTasksPanel extends JPanel {
    // -------------------------------------------------------------------------
    // Class variables
    // -------------------------------------------------------------------------
    private static final Logger log = LogManager.getLogger(ScheduledTasksPanel.class);

    // -------------------------------------------------------------------------
    // Instance variables
    // -------------------------------------------------------------------------
    private FewsEnvironment context;

    private SystemMonitorTableModel scheduledTasksTableModel;
    private JTable scheduledTasksJTable;
    private Timer refreshTimer;

    private SimpleDateFormat dateFormat;
    /**
     * Starts true so the first timer tick loads the table. It is an AtomicBoolean because the data
     * store listener may set it from another thread while the timer's getAndSet(false) clears it
     * on the Swing thread.
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean(true);
    /**
     * Warning span in milliseconds and highlight colour. The constructor sets both together, and
     * only when a ScheduledTaskEndWarning is configured. While the colour stays null, no row is
     * highlighted.
     */
    private Long endScheduleWarningTime = null;
    private Color endScheduleWarningColor = null;
    /**
     * The order of these names fixes the column indices used elsewhere: 0 holds the id as a
     * String, 6 and 7 hold Date values for next due time and repeat-until time, and 8 holds the
     * status text that the renderers check.
     */
    private String[] columnNames = new String[] {
            Messages.get("ScheduledTasksPanel.TaskID"),
            Messages.get("ScheduledTasksPanel.Description"), Messages.get("ScheduledTasksPanel.WorkflowID"),
            Messages.get("ScheduledTasksPanel.MCID"), Messages.get("ScheduledTasksPanel.Priority"),
            Messages.get("ScheduledTasksPanel.RepeatTime"), Messages.get("ScheduledTasksPanel.NextDueTime"),
            Messages.get("ScheduledTasksPanel.RepeatUntilTime"), Messages.get("ScheduledTasksPanel.TaskStatus"),
            Messages.get("ScheduledTasksPanel.Tag")
    };

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------
    /**
     * Construct panel.
     * <p/>
     * Prepares layout, creates the GUI components (but does not populate them),
     * enables required listeners and starts the refresh timer.
     * <p/>
     * To shut down the component and clean up resources, call close().
     *
     * @param context FewsEnvironment
     * @throws IllegalArgumentException
     *          when context is null
     */
    public ScheduledTasksPanel(FewsEnvironment context) throws Exception {
        // Check parameters
        if (context == null)
            throw new IllegalArgumentException(Messages.get("ScheduledTasksPanel.0"));

        // Copy properties
        this.context = context;
        // Only an explorer environment carries the status bar config, so for any other environment
        // the warning stays off.
        if (context instanceof FewsExplorerEnvironment) {
            StatusBarComplexType statusBarConfig = ((FewsExplorerEnvironment)context).getActiveExplorerConfig().getStatusBarConfig();
            if( statusBarConfig.getScheduledTaskEndWarning()!=null) {
                endScheduleWarningColor = HtmlColor.get(statusBarConfig.getScheduledTaskEndWarning().getColor());
                endScheduleWarningTime = CastorUtils.createTimeSpanFromCastor(statusBarConfig.getScheduledTaskEndWarning().getTime(), ConfigFile.NONE);
            }
        }

        // Read before init(), because the date renderers of columns 6 and 7 capture this format
        // when they are created.
        dateFormat = this.context.getDateFormat();

        // Construct GUI
        init();
        // Must follow init(), because the timer started on the next line is created there. The
        // panel is passed as the listener's owner, and close() passes the same panel to
        // removeListeners.
        this.context.getDataStore().getRuns().getTaskDescriptors().addScheduledTaskChangeListener(this, descriptors -> guiDirty.set(true));

        // Start refreshing
        refreshTimer.start();
    }

    // -------------------------------------------------------------------------
    // Public methods
    // -------------------------------------------------------------------------
    /**
     * Refresh the table with scheduled tasks
     */
    public void refresh() {

        // The wait cursor is set before the load, and finally resets it even when the load fails.
        // A SQLException is rethrown unchecked, so the timer's actionPerformed needs no checked
        // exception.
        try {
            // Set wait cursor
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            loadScheduledTasks();
        }
        catch (SQLException e) {
            throw new RuntimeException(Messages.get("ScheduledTasksPanel.2"), e);
        }
        finally {
            // Reset cursor
            setCursor(null);
        }
    }

    public void startRefreshing() {
        if (refreshTimer.isRunning()) {
            return;
        }
    }

    /**
     * Stops the timer first so that no refresh can run against a data store whose listeners are
     * being removed.
     */
    public void close() {
        // Turn off refresh timer
        refreshTimer.stop();

        // Remove listeners
        context.getDataStore().removeListeners(this);
    }

    /**
     * A null listener is rejected here, while removeSelectionListener passes its argument on
     * unchecked.
     */
    public void addSelectionListener(ListSelectionListener listener) {
        // Check arguments
        if (listener == null) {
            throw new IllegalArgumentException("listener missing");
        }

        scheduledTasksJTable.getSelectionModel().addListSelectionListener(listener);
    }

    public void removeSelectionListener(ListSelectionListener listener) {
        scheduledTasksJTable.getSelectionModel().removeListSelectionListener(listener);
    }

    /**
     * Initialize GUI Components
     */
    private void init() {

        this.setLayout(new BorderLayout());

        // Setup scheduledTasksJTable with listener
        initScheduledTasks();

        // The viewport background is set so the area below the last row matches the general
        // background colour instead of the default.
        JScrollPane pane = new JScrollPane(scheduledTasksJTable);
        pane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        add(pane, BorderLayout.CENTER);

        // Refresh timer
        refreshTimer = new Timer(500, new ActionListener() {
            // A context system time that differs from this stored value on a tick marks the table
            // dirty and is then stored, so each change of system time causes exactly one reload.
            private long systemTime = DateUtils.YEAR2000;

            public void actionPerformed(ActionEvent event) {
                // Hidden panels and a running repair and defrag skip the tick without touching
                // guiDirty, so a pending reload waits until the next tick that is allowed to run.
                if (!ScheduledTasksPanel.this.isShowing()) {
                    return;
                }
                if( ScheduledTasksPanel.this.context.isRepairAndDefragRunning() ) {
                    return;
                }
                if (systemTime != context.getSystemTime()) {
                    systemTime = context.getSystemTime();
                    guiDirty.set(true);
                }
                // getAndSet(false) clears the flag and tests it in one step. A change signalled
                // during the reload that follows sets it again and is picked up on a later tick.
                if (!guiDirty.getAndSet(false)) {
                    return;
                }
                refresh();
            }
        });
    }

    /**
     * This method initializes scheduledTasksJTable with its columns, set headerrenderer and add a list sorter
     */
    private void initScheduledTasks() {
        // The table is created with zero rows. Setting this model makes the JTable build one
        // column per name, which the loop below then walks.
        scheduledTasksTableModel = new SystemMonitorTableModel(columnNames, 0);
        scheduledTasksJTable = new JTable();
        DataTipManager.get().register(scheduledTasksJTable);
        scheduledTasksJTable.setModel(scheduledTasksTableModel);
        scheduledTasksJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        scheduledTasksJTable.setRowSelectionAllowed(true);
        scheduledTasksJTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Create headerrenderer and add sortable
        DeprecatedSortButtonRenderer headerRenderer = new DeprecatedSortButtonRenderer();
        TableColumnModel columnModel = scheduledTasksJTable.getColumnModel();

        // Columns 6 and 7 get date renderers using the panel's format and all other columns get
        // plain renderers. Both kinds apply the same end-of-schedule highlight to the whole row.
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);
            column.setHeaderRenderer(headerRenderer);
            if (i < 6 || i > 7) {
                column.setCellRenderer(new DefaultTableCellRenderer(){
                    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                        // A fresh renderer is made on each call, so a background set for a
                        // highlighted row cannot carry over to the next cell painted.
                        DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer();
                        // A row is highlighted when a warning is configured, its status is not
                        // "Suspended" and its repeat-until time is no more than the warning span
                        // ahead of system time. For example, with a span of 24 h and repeat-until
                        // 10 h after system time, system time plus 24 h is past repeat-until, so
                        // the row is coloured. With repeat-until 30 h ahead it is not.
                        if (endScheduleWarningColor != null && table.getModel().getValueAt(row,8)!=null && !"Suspended".equals(table.getModel().getValueAt(row, 8)) && table.getModel().getValueAt(row,7)!=null && context.getSystemTime() +endScheduleWarningTime >= ((java.util.Date) table.getModel().getValueAt(row, 7)).getTime()) {
                            cellRenderer.setBackground(endScheduleWarningColor);
                        }
                        return cellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    }
                });
            }
            if (i == 6 || i == 7) {
                column.setCellRenderer(new DateTableCellRenderer(dateFormat){
                    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                        DateTableCellRenderer cellRenderer = new DateTableCellRenderer(dateFormat);
                        if (endScheduleWarningColor != null && table.getModel().getValueAt(row,7)!=null && table.getModel().getValueAt(row,8)!=null && !"Suspended".equals(table.getModel().getValueAt(row, 8)) && context.getSystemTime() +endScheduleWarningTime >= ((java.util.Date) table.getModel().getValueAt(row, 7)).getTime()) {
                            cellRenderer.setBackground(endScheduleWarningColor);
                        }
                        return cellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    }
                });
            }

        }

        JTableHeader tableHeader = scheduledTasksJTable.getTableHeader();
        // One header renderer is shared by all columns. HeaderListener receives it together with
        // the header to handle clicks for sorting.
        tableHeader.addMouseListener(new HeaderListener(tableHeader, headerRenderer));
        scheduledTasksJTable.setShowVerticalLines(false);
    }

    /**
     * Identity with IrregularTimeStep.INSTANCE gives "-". A relative equidistant step is shown as
     * a localized span of its step length in milliseconds, and any other step by its toString().
     */
    private static String formatRepeatTimeStep(TimeStep repeatTimeSpan) {
        if (repeatTimeSpan == IrregularTimeStep.INSTANCE) {
            return "-";
        }
        if (repeatTimeSpan instanceof RelativeEquidistantTimeStep) {
            return TimeSpan.formatTimeSpanLocalized(repeatTimeSpan.getStepMillis());
        }
        return repeatTimeSpan.toString();
    }

    /**
     * Load the scheduled and suspended tasks for the current machine configuration into the table
     */
    private void loadScheduledTasks() throws SQLException {
        // Get selected tasks
        TaskDescriptor[] selectedTasks = getSelectedTasks();

        // Get all scheduled tasks for this machine configuration
        TaskDescriptor[] scheduledTasks = context.getDataStore().getRuns().getTaskDescriptors().
                getScheduledOrSuspendedForMc(context.getSession().getMcId());
        // Resizing to the fetched count drops surplus rows and adds missing ones, so an empty
        // result leaves an empty table. Every remaining row is then fully overwritten.
        scheduledTasksTableModel.setRowCount(scheduledTasks.length);

        for (int i = 0; i < scheduledTasks.length; i++) {
            // The id is stored as a String, which getSelectedTasks relies on when it casts column
            // 0 back to look up the descriptor.
            scheduledTasksTableModel.setValueAt("" + scheduledTasks[i].getId(), i, 0);
            scheduledTasksTableModel.setValueAt(scheduledTasks[i].getDescription(), i, 1);
            scheduledTasksTableModel.setValueAt(scheduledTasks[i].getWorkflowId(), i, 2);
            scheduledTasksTableModel.setValueAt(scheduledTasks[i].getOwnerMcId(), i, 3);
            scheduledTasksTableModel.setValueAt(scheduledTasks[i].isHighPriority() ? "High" : "Normal", i, 4);
            TaskScheduling scheduling = scheduledTasks[i].getScheduling();
            scheduledTasksTableModel.setValueAt(formatRepeatTimeStep(scheduling.getRepeatTimeStep()), i, 5);

            long nextDueTime = scheduling.getNextDueTime();
            // Long.MIN_VALUE marks "no next due time". The cell is cleared then.
            if (nextDueTime != Long.MIN_VALUE) {
                Date date = new Date(nextDueTime);
                scheduledTasksTableModel.setValueAt(date, i, 6);
            } else {
                scheduledTasksTableModel.setValueAt(null, i, 6);
            }
            long repeatUntilTime = scheduling.getRepeatUntilTime();
            // Long.MAX_VALUE marks a task that repeats without end. The cell is cleared, so the
            // warning highlight cannot apply to it.
            if (repeatUntilTime != Long.MAX_VALUE) {
                Date date = new Date(repeatUntilTime);
                scheduledTasksTableModel.setValueAt(date, i, 7);
            } else {
                scheduledTasksTableModel.setValueAt(null, i, 7);
            }
            scheduledTasksTableModel.setValueAt(scheduledTasks[i].getStatus().toString(), i, 8);
            scheduledTasksTableModel.setValueAt(scheduledTasks[i].getTag(), i, 9);

        }
        // Selection is restored only after sorting is checked and the change fired, so the row
        // indices found by id match the order the table now shows.
        scheduledTasksTableModel.checkSortingAndFireChange();
        // Set selected tasks
        if (selectedTasks.length > 0)
            setSelectedTasks(selectedTasks);
    }

    /**
     * Select the rows which hold the given tasks, matched by task id
     */
    private void setSelectedTasks(TaskDescriptor[] selectedTasks) {
        // Tasks that are no longer listed give -1 and are skipped. Under single selection mode,
        // each added interval replaces the previous one, so only the last matching task stays
        // selected.
        for (TaskDescriptor task : selectedTasks) {
            int rowIndex = scheduledTasksTableModel.getRowIndex( task.getId(), 0);
            if (rowIndex != -1) {
                scheduledTasksJTable.getSelectionModel().addSelectionInterval(rowIndex, rowIndex);
            }
        }
    }

    /**
     * Row indices from the table are read from column 0 of the model, and each id is then resolved
     * through the data store. No selection gives an empty array.
     */
    public TaskDescriptor[] getSelectedTasks() throws SQLException {
        // Get the selected TaskIDs from the current scheduledTasksTable
        int[] selectedRows = scheduledTasksJTable.getSelectedRows();
        TaskDescriptor[] result = new TaskDescriptor[selectedRows.length];
        TaskDescriptors taskDescs = context.getDataStore().getRuns().getTaskDescriptors();
        for (int i = 0; i < selectedRows.length; i++) {
            int selectedRow = selectedRows[i];
            result[i] = taskDescs.get((String)scheduledTasksTableModel.getValueAt(selectedRow, 0));
        }
        return result;
    }

    /**
     * Suspend the selected scheduled task, setting the scheduled task status in the database to SUSPENDED
     */
    void suspendTask(FewsEnvironment fewsEnvironment, TaskDescriptor task) throws DataStoreException {
        // Set scheduled task to suspended
        context.getDataStore().getRuns().getTaskDescriptors().setStatus( task, TaskStatus.SUSPENDED);
        // Log in system log
        AuditLoggingUtils.logAuditMessage(fewsEnvironment, "SYSLOG.OC.SuspendScheduledTask." + task.getWorkflowId(),
                AuditLoggingUtils.getEventCodeLogMessage("Suspended task with id: '" + task.getId() + "'"));
        // Set dirty flag for GUI so it will be refreshed
        guiDirty.set(true);
    }

    /**
     * Resume the selected scheduled task, setting the scheduled task status in the database to PENDING
     */
    void resumeTask(FewsEnvironment fewsEnvironment, TaskDescriptor task) throws DataStoreException {
        // Set scheduled task to pending
        context.getDataStore().getRuns().getTaskDescriptors().setStatus( task, TaskStatus.PENDING);
        // Log in system log
        AuditLoggingUtils.logAuditMessage(fewsEnvironment, "SYSLOG.OC.ResumeScheduledTask." + task.getWorkflowId(),
                AuditLoggingUtils.getEventCodeLogMessage("Resumed task with id: '" + task.getId() + "'"));
        // Set dirty flag for GUI so it will be refreshed
        guiDirty.set(true);
    }

    /**
     * Cancel the selected scheduled task: mark this task as DELETED in the database
     */
    void cancelTask(FewsEnvironment fewsEnvironment, TaskDescriptor task) throws DataStoreException {
        // Set scheduled task to deleted
        context.getDataStore().getRuns().getTaskDescriptors().setStatus( task, TaskStatus.DELETED);
        // Log in system log
        AuditLoggingUtils.logAuditMessage(fewsEnvironment, "SYSLOG.OC.CancelScheduledTask." + task.getWorkflowId(),
                AuditLoggingUtils.getEventCodeLogMessage("Canceled task with id: '" + task.getId() + "'"));
        // Reset selected rows
        scheduledTasksJTable.clearSelection();
        // Set dirty flag for GUI so it will be refreshed
        guiDirty.set(true);
    }
}
