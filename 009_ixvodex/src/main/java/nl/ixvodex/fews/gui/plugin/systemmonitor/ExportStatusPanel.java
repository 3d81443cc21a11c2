/*
 * Shows one table row per export record and keeps it current by polling. A Swing timer fires every
 * 500 ms but only reloads when the panel is showing, no repair-and-defrag is running and the
 * shared guiDirty flag is set, either by a completed task run or by a change in system time. A
 * reload reads export records from ExportStatusTable into the exports array, whose indices match
 * the table model rows, and rewrites every cell. The context menu maps the clicked view row back
 * to that array to open the log browser for the export's task run. close stops the timer and drops
 * the data store listeners.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.fews.common.colors.TimeThresholds;
import nl.ixvodex.fews.common.tables.ExportStatusData;
import nl.ixvodex.fews.common.tables.ExportStatusTable;
import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.selection.TaskRunSelection;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.SortButtonRenderer;
import nl.ixvodex.util.swing.SwingPredefinedColor;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * Panel for displaying export status.
 */
public class ExportStatusPanel extends JPanel {
    private final static Logger log = LogManager.getLogger();

    /**
     * These constants are model column indices into columnNames and into the values written by
     * loadExportStatus; view indices differ once columns are hidden.
     */
    private static final int DATA_FEED_ID_COLUMN = 0;
    private static final int WORKFLOW_ID_COLUMN = 1;
    private static final int TASK_RUN_ID_COLUMN = 2;
    private static final int SUSPENDED_COLUMN = 3;
    private static final int DIRECTORY_COLUMN = 4;
    private static final int LAST_FILE_EXPORT_COLUMN = 5;
    private static final int SYSTEM_TIME_COLUMN = 6;
    private static final int FILES_EXPORTED_COUNT_COLUMN = 7;
    private static final int FILES_FAILED_COUNT_COLUMN = 8;

    private final FewsEnvironment context;
    private final ExportStatusTable exportStatusTable;

    private javax.swing.Timer refreshTimer;
    private static final int TIMER_DELAY = 500;
    /**
     * Starts true so the first timer tick that finds the panel showing loads data right away.
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean(true);
    /**
     * Last system time seen by checkSystemTimeChanges, used to detect when it moves.
     */
    private long systemTime;
    private final TimeThresholds defaultTimeThresholds;
    private final Map<String, TimeThresholds> extraTimeThresholds;

    private SystemMonitorTableModel tableModel;

    private final String[] columnNames = {Messages.get("ExportStatusPanel.dataFeedId"),
            Messages.get("ExportStatusPanel.workflow"),
            Messages.get("ExportStatusPanel.taskRunId"),
            Messages.get("ExportStatusPanel.suspended"),
            Messages.get("ExportStatusPanel.directory"),
            Messages.get("ExportStatusPanel.lastFileExported"),
            Messages.get("ExportStatusPanel.lastExportTime"),
            Messages.get("ExportStatusPanel.filesExportedCount"),
            Messages.get("ExportStatusPanel.filesFailedCount")
    };

    private JTable exportStatusJTable;

    private JPopupMenuPlus popupMenu;
    private JMenuItem openLogBrowser;
    /**
     * Rows of the last load, indexed by model row; null until the first refresh.
     */
    private ExportStatusData[] exports = null;

    // Date format
    private final FastDateFormat lastExportedFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss:SSS",
                                                                         TimeZoneUtils.GMT,
                                                                         Locale.US,
                                                                         null);

    public ExportStatusPanel(FewsEnvironment context, TimeThresholds defaultTimeThresholds, Map<String, TimeThresholds> extraTimeThresholds, SystemMonitorConfiguration configuration) {
        if (context == null) {
            throw new IllegalArgumentException("Argument 'context' is null !");
        }
        if (defaultTimeThresholds == null) {
            throw new IllegalArgumentException("Argument 'defaultTimeThresholds' is null !");
        }
        if (extraTimeThresholds == null) {
            throw new IllegalArgumentException("Argument 'extraTimeThresholds' is null !");
        }
        this.context = context;
        this.defaultTimeThresholds = defaultTimeThresholds;
        // The thresholds map is copied, so later changes to the caller's map do not reach the
        // renderer built in initialiseExportStatus.
        this.extraTimeThresholds = new HashMap<String, TimeThresholds>(extraTimeThresholds);
        this.exportStatusTable = new ExportStatusTable(context.getDataSource());
        this.systemTime = context.getSystemTime();

        initialise(configuration);

        // The listener is registered with this panel as owner, which is what close passes to
        // removeListeners; it only marks the display dirty and leaves the reload to the next timer
        // tick.
        context.getDataStore().getRuns().getTaskRunDescriptors().addCompletedListener(this,
                taskRunDescriptors -> guiDirty.set(true));

        // refreshTimer only exists after initialise has run, so starting it must follow that call.
        refreshTimer.start();
    }

    private void initialise(SystemMonitorConfiguration configuration) {
        setLayout(new BorderLayout());

        initialiseExportStatus(configuration);

        final JScrollPane exportScrollPane = new JScrollPane(exportStatusJTable);
        exportScrollPane.getViewport().setBackground(SwingPredefinedColor.GENERAL_BACKGROUND.getColor());

        add(exportScrollPane, BorderLayout.CENTER);

        refreshTimer = new javax.swing.Timer(TIMER_DELAY, this::refreshTimerListener);
    }

    private void refreshTimerListener(ActionEvent evt) {
        if (!isShowing()) { // This panel is not the active one
            return;
        }
        if (context.isRepairAndDefragRunning()) {
            return; // Repair in progress, wait until done
        }

        // Checked before the flag is consumed, so a time change since the last tick is reloaded in
        // this same tick.
        checkSystemTimeChanges();

        // Reset the dirty flag and check its old value. Continue if it was dirty.
        if (!guiDirty.getAndSet(false)) {
            return;
        }

        refresh();
    }

    /**
     * Check if the system time has changed and mark the display dirty if it changed
     */
    private void checkSystemTimeChanges() {
        long newSystemTime = context.getSystemTime();
        if (systemTime != newSystemTime) {
            guiDirty.set(true);
            systemTime = newSystemTime;
        }
    }

    /**
     * Refreshes the display
     */
    private void refresh() {
        // The finally block restores the default cursor even when loading fails, and the exception
        // is only logged, so the timer keeps ticking and the next dirty tick loads again.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            loadExportStatus();
        } catch (Exception e) {
            log.error(e);
        } finally {
            setCursor(null);
        }

    }

    /**
     * Standard initialization of the JTable that shows the current export status
     */
    private void initialiseExportStatus(SystemMonitorConfiguration configuration) {
        // Starts with zero rows; loadExportStatus sizes it on each load.
        tableModel = new SystemMonitorTableModel(columnNames, 0);

        exportStatusJTable = new JTable();
        popupMenu = new JPopupMenuPlus() {
            @Override
            protected void showAsPopupMenu(int x, int y) {
                int row = exportStatusJTable.rowAtPoint(new Point(x, y));
                // The row is converted from view to model index because the row sorter can reorder
                // rows, and exports is indexed by model row. The menu item is enabled only when
                // that export has a task run id.
                ExportStatusData data = exports[exportStatusJTable.convertRowIndexToModel(row)];
                openLogBrowser.setEnabled(data.getTaskRunId() != null);
                super.showAsPopupMenu(x, y);
            }
        };
        popupMenu.setTextPrefixedWithNumber(false);
        popupMenu.setInvoker(exportStatusJTable);
        // Ctrl+L and the menu entry both call openLogBrowser, which reuses the popup's last click
        // position.
        openLogBrowser = popupMenu.add(nl.ixvodex.fews.gui.plugin.selection.Messages.get("showInLogBrowser"), KeyStrokes.CTRL_L, this::openLogBrowser);
        popupMenu.registerAsContextMenu();
        DataTipManager.get().register(exportStatusJTable);

        exportStatusJTable.setModel(tableModel); // Must be before the row sorter

        exportStatusJTable.setRowSorter(new TableRowSorter<>(tableModel));
        exportStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));

        final SortButtonRenderer renderer = new SortButtonRenderer();

        TableColumnModel tableColumnModel = exportStatusJTable.getColumnModel();
        // Loops over view columns while all nine are still present, so view and model indices
        // match here and the model column constants can serve as switch labels.
        for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {
            TableColumn tableColumn = tableColumnModel.getColumn(i);
            tableColumn.setHeaderRenderer(renderer);

            // Customize Renderer for some columns
            switch (i) {
                case SYSTEM_TIME_COLUMN:
                    // loadExportStatus later reads this renderer back from the column and casts
                    // it, so this column must keep a TransferStatusTableCellRenderer.
                    tableColumn.setCellRenderer(new TransferStatusTableCellRenderer(context.getDateFormat(), defaultTimeThresholds, extraTimeThresholds));
                    break;
                case SUSPENDED_COLUMN:
                    tableColumn.setPreferredWidth(SwingUtils.scale(50));
                    tableColumn.setCellRenderer(new DisabledCheckBoxCellRenderer());
                    break;
                case DIRECTORY_COLUMN:
                    tableColumn.setPreferredWidth(SwingUtils.scale(300));
                    break;
                case FILES_FAILED_COUNT_COLUMN:
                    tableColumn.setPreferredWidth(SwingUtils.scale(50));
                    tableColumn.setCellRenderer(new FilesFailedTableCellRenderer());
                    break;
                case FILES_EXPORTED_COUNT_COLUMN:
                    tableColumn.setPreferredWidth(SwingUtils.scale(50));
                    break;
            }
        }

        // Hide columns according to the configuration
        if (!configuration.getExportStatusSuspendedVisible()) {
            // Suspended (index 3) is removed before workflow (index 1) because a removal shifts
            // later view indices left: removing workflow first would make index 3 point at the
            // directory column.
            tableColumnModel.removeColumn(tableColumnModel.getColumn(SUSPENDED_COLUMN));
        }
        if (!configuration.getExportStatusWorkflowVisible()) {
            tableColumnModel.removeColumn(tableColumnModel.getColumn(WORKFLOW_ID_COLUMN));
        }
    }

    /**
     * This method clears the old values from the table
     * and enters the latest export status data.
     *
     * @throws Exception when reading the export status fails
     */
    private void loadExportStatus() throws Exception {
        // Find the TransferStatusTableCellRenderer
        int viewIndex = exportStatusJTable.convertColumnIndexToView(SYSTEM_TIME_COLUMN);
        // Translating through the view is needed because hidden columns shift positions: with both
        // optional columns hidden, model column 6 sits at view index 4.
        TableColumn systemTimeColumn = exportStatusJTable.getColumnModel().getColumn(viewIndex);
        TransferStatusTableCellRenderer renderer = (TransferStatusTableCellRenderer) systemTimeColumn.getCellRenderer();

        // Read Data
        if (context.getClientType() == ClientType.SA) {
            // With the SA client type the latest record per data feed is read; otherwise records
            // are read for the session's McId.
            exports = exportStatusTable.getAllLatestPerDataFeed();
        } else {
            exports = exportStatusTable.getAll(context.getSession().getMcId());
        }

        // Set some into Renderer
        renderer.setNeverTransferred(createNeverExportedFlagPerRow(exports));

        // setRowCount grows or trims the model to the number of exports, and every cell of each
        // row is then overwritten, so no stale values survive from a previous load.
        tableModel.setRowCount(exports.length);
        for (int i = 0; i < exports.length; i++) {
            tableModel.setValueAt(exports[i].getDataFeedId(), i, 0);
            // Column 1 holds the workflow name resolved from the task run id through
            // TransferStatus, not the id itself.
            tableModel.setValueAt(TransferStatus.getWorkflowName(exports[i].getTaskRunId(), context), i, 1);
            tableModel.setValueAt(exports[i].getTaskRunId(), i, 2);
            tableModel.setValueAt(exports[i].isSuspended(), i, 3);
            tableModel.setValueAt(exports[i].getDirectory(), i, 4);
            tableModel.setValueAt(getLastFileExportText(i), i, 5);
            // The export time in milliseconds is wrapped in a Date for the time column.
            tableModel.setValueAt(new Date(exports[i].getLastExportTime()), i, 6);
            tableModel.setValueAt(Integer.toString(exports[i].getFilesExportedCount()), i, 7);
            tableModel.setValueAt(Integer.toString(exports[i].getFilesFailedCount()), i, 8);
        }
        exportStatusJTable.updateUI();
    }

    /**
     * Formats the last exported file value as a date when it can be parsed as one, otherwise returns it unchanged
     */
    private String getLastFileExportText(int row) {
        // A value that matches the GMT pattern yyyy-MM-dd HH:mm:ss:SSS is reformatted with the
        // context's date format; anything else, such as a plain file name, makes parseToMillis
        // throw ParseException and is shown unchanged.
        String value = exports[row].getLastFileExported();
        try {
            long time = lastExportedFormat.parseToMillis(value);
            return context.getDateFormat().format(time);
        } catch (ParseException e) {
            return value;
        }
    }

    private static boolean[] createNeverExportedFlagPerRow(ExportStatusData[] exports) {
        // One flag per export, in the same order as the model rows, handed to the renderer of the
        // time column.
        boolean[] result = new boolean[exports.length];
        for (int i = 0; i < exports.length; i++) {
            result[i] = exports[i].isNeverExported();
        }
        return result;
    }

    /**
     * Stops the timer and removes the listener
     */
    public final void close() {
        // After close the panel no longer refreshes, and nothing here restarts the timer.
        refreshTimer.stop();
        context.getDataStore().removeListeners(this);
    }

    /**
     * Switches to the LogBrowser panel
     *
     * @param actionEvent popup menu click
     */
    private void openLogBrowser(java.awt.event.ActionEvent actionEvent) {
        // Uses the popup's last recorded position rather than the selection, so the action targets
        // the row the menu was opened on.
        final int row = exportStatusJTable.rowAtPoint(new Point(popupMenu.getLastX(), popupMenu.getLastY()));
        final TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(exportStatusJTable.convertRowIndexToModel(row));
        final ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
        // Returns silently when no launcher exists, the export has no task run id, or the lookup
        // gives null or NONE.
        if (launcher == null || taskRunDescriptor == null || taskRunDescriptor == TaskRunDescriptor.NONE)
            return;

        launcher.switchToDisplay(SystemMonitorDialog.class, "logBrowser", new TaskRunSelection(taskRunDescriptor));
    }

    private TaskRunDescriptor getTaskRunDescriptor(int row) {
        final ExportStatusData data = exports[row];
        // Exports without a task run id yield null, which openLogBrowser treats as nothing to
        // open.
        if (data.getTaskRunId() == null)
            return null;
        return context.getDataStore().getRuns().getTaskRunDescriptors().get(data.getTaskRunId());
    }
}
