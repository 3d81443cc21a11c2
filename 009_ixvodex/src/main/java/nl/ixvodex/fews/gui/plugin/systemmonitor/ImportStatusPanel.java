/*
 * Shows the import status of data feeds in a table that redraws itself when a dirty flag is set
 * and the panel is visible. The flag is set by task run completion events, system time changes,
 * the context-menu clear action, startOCRefreshing and, for some clients, a one-minute timer while
 * system time is paused. A half-second timer checks the flag and reloads all rows from
 * ImportStatusTable into the model, then sorts the model. Each row is mapped back to its data
 * record through the identity of the Date objects written into the time column. The constructor
 * starts both timers; close stops them and removes the data store listeners.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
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
import javax.swing.Timer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.colors.TimeThresholds;
import nl.ixvodex.fews.common.tables.ImportStatusData;
import nl.ixvodex.fews.common.tables.ImportStatusTable;
import nl.ixvodex.fews.gui.explorer.ExplorerPluginLauncher;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.selection.TaskRunSelection;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.SwingPredefinedColor;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public final class ImportStatusPanel extends JPanel
{
    private static final Logger log = LogManager.getLogger();

    /*
    constants
     */
    private static final int DATA_FEED_ID_COLUMN = 0;
    /**
     * Model column indices, used with tableModel. They differ from view indices once columns are
     * removed, so view lookups go through convertColumnIndexToView.
     */
    private static final int WORKFLOW_ID_COLUMN = 1;
    private static final int TASK_RUN_ID_COLUMN = 2;
    private static final int SUSPENDED_COLUMN = 3;
    private static final int DIRECTORY_COLUMN = 4;
    private static final int LAST_FILE_IMPORT_COLUMN = 5;
    private static final int SYSTEM_TIME_COLUMN = 6;
    private static final int FILES_IMPORTED_COUNT_COLUMN = 7;
    private static final int FILES_FAILED_COUNT_COLUMN = 8;

    /*
    fixed member data
     */
    private final FewsEnvironment context;
    /**
     * Reads and clears import status records through the context's data source.
     */
    private final ImportStatusTable importStatusTable;

    /**
     * Sorted in place by sortByColumn, with no RowSorter on the JTable, so a view row index is
     * also a model row index.
     */
    private SystemMonitorTableModel tableModel;
    private JTable importStatusJTable;
    /**
     * Fires every 500 ms; its listener reloads only when the panel is showing and guiDirty was
     * set.
     */
    private Timer refreshTimer;
    /**
     * Stays null unless the client is OC with a non-embedded local data source, so every use
     * checks for null.
     */
    private Timer systemTimePausedRefreshTimer = null;

    /*
    flag to indicate if the GUI is dirty
     */
    private final AtomicBoolean guiDirty = new AtomicBoolean(true);

    /*
    system time changes GMT
   */
    private long systemTime;

    /*
    threshold lengths
    */
    private final TimeThresholds defaultTimeThresholds;
    /**
     * A private copy of the caller's map, so later changes to the caller's map do not reach the
     * renderer.
     */
    private final Map<String, TimeThresholds> extraTimeThresholds;

    /*
    date format
     */
    private final FastDateFormat dateFormat;

    /*
    sorting listener
     */
    private HeaderListener headerListener = null;

    /*
    column names
     */
    private final String[] columnNames = {
            Messages.get("ImportStatusPanel.dataFeedId"),
            Messages.get("ImportStatusPanel.workflow"),
            Messages.get("ImportStatusPanel.taskRunId"),
            Messages.get("ImportStatusPanel.suspended"),
            Messages.get("ImportStatusPanel.directory"),
            Messages.get("ImportStatusPanel.lastFileImported"),
            Messages.get("ImportStatusPanel.lastImportTime"),
            Messages.get("ImportStatusPanel.filesReadCount"),
            Messages.get("ImportStatusPanel.filesFailedCount")};

    /*
    context menu
     */
    private JPopupMenuPlus popupMenu;
    /**
     * Kept so the popup can enable or disable this item for the row under the mouse each time the
     * menu opens.
     */
    private JMenuItem openLogBrowser = null;

    /*
    Data
     */
    private ImportStatusData[] imports = null;
    /*
    Date instances written to the model, per entry of imports, to find the entry of a sorted row
     */
    private Date[] importTimes = null;
    /**
     * Parses the raw last-file-imported strings as GMT with a millisecond field, which is then
     * reformatted in the user's date format for display.
     */
    private final FastDateFormat lastImportedFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss:SSS",
            TimeZoneUtils.GMT, Locale.US, null);

    /**
     * Rejects null context or thresholds with IllegalArgumentException before any state is built.
     * The table and timers are created in init, then the completion listener is added and the
     * timers started, so no tick can run before the table exists.
     */
    public ImportStatusPanel(FewsEnvironment context,
                             TimeThresholds defaultTimeThresholds,
                             Map<String, TimeThresholds> extraTimeThresholds,
                             SystemMonitorConfiguration configuration) throws DataStoreException
    {
        if (context == null)
        {
            throw new IllegalArgumentException("Argument 'context' is null !");
        }
        if (defaultTimeThresholds == null)
        {
            throw new IllegalArgumentException("Argument 'defaultTimeThresholds' is null !");
        }
        if (extraTimeThresholds == null)
        {
            throw new IllegalArgumentException("Argument 'extraTimeThresholds' is null !");
        }
        this.context = context;
        this.defaultTimeThresholds = defaultTimeThresholds;
        // Copied before init, because init passes this map to the time column's renderer.
        this.extraTimeThresholds = new HashMap<String, TimeThresholds>(extraTimeThresholds);
        this.dateFormat = context.getDateFormat();
        this.importStatusTable = new ImportStatusTable(this.context.getDataSource());
        // Seeds the last-seen system time, so the first tick does not count the initial value as a
        // change.
        this.systemTime = this.context.getSystemTime();
        init(configuration);
        
        //Listen on task runs completion
        this.context.getDataStore().getRuns().getTaskRunDescriptors().addCompletedListener(this, descriptors -> guiDirty.set(true));
        refreshTimer.start();
        // Only present for the OC client case set up in init.
        if (systemTimePausedRefreshTimer != null){
            systemTimePausedRefreshTimer.start();
        }
    }

    /**
     * Builds the table, then wraps it in a scroll pane. Both timers are created here but not
     * started; the constructor starts them.
     */
    private void init(SystemMonitorConfiguration configuration)
    {
        setLayout(new BorderLayout());

        initImportStatus(configuration);


        // create the scroll pane and add the table to it.
        JScrollPane scrollPane = new JScrollPane(importStatusJTable);
        scrollPane.getViewport().setBackground(SwingPredefinedColor.GENERAL_BACKGROUND.getColor());

        // add the scroll pane to this panel.
        add(scrollPane, BorderLayout.CENTER);

        // The listener runs on the Swing event thread, so refreshes touch the table without extra
        // locking.
        refreshTimer = new Timer(500, this::refreshTimerListener);
        // While system time is paused, checkSystemTimeChanges sees no change, so this timer forces
        // a reload once a minute for OC clients with a non-embedded local data source.
        if (context.getClientType() == ClientType.OC && !context.getDataSource().getLocal().isEmbedded()) {
            systemTimePausedRefreshTimer = new Timer(60000, this::systemTimePausedRefreshTimerListener);
        }
    }

    /**
     * Checks the system time before the dirty flag, so a time change is reloaded on the same tick.
     * getAndSet clears the flag in one step; a set that comes after this read is picked up on the
     * next tick.
     */
    private void refreshTimerListener(ActionEvent actionEvent)
    {
        // only refresh when the panel is visible
        if (!isShowing()) return;

        // check if repair and defrag is running
        if (context.isRepairAndDefragRunning()) return;

        // check if the contents system time changed
        checkSystemTimeChanges();

        // check if the gui is dirty
        if (!guiDirty.getAndSet(false))
        {
            return;
        }

        // the gui is dirty so refresh
        refresh();
    }

    /**
     * Only marks the panel dirty; the actual reload happens on the next 500 ms tick.
     */
    private void systemTimePausedRefreshTimerListener(ActionEvent actionEvent)
    {
        // only refresh when the panel is visible
        if (!isShowing()) return;

        // check if repair and defrag is running
        if (context.isRepairAndDefragRunning()) return;

        // if not paused, do nothing
        if (!context.isSystemTimePaused()) return;

        guiDirty.set(true);
    }

    /**
     * A failed load is logged and dropped. The dirty flag was already cleared, so it is not
     * retried until something sets the flag again. The finally block restores the cursor in every
     * case.
     */
    private void refresh()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            loadImportStatus();
        } catch (Exception e)
        {
            log.error(e);
            return;
        } finally
        {
            setCursor(null);
        }
    }

    /**
     * Forces a refresh on the next timer tick
     */
    void startOCRefreshing()
    {
        guiDirty.set(true);
    }

    /**
     * Stops the timers; the optional one only if it was created.
     */
    public void close()
    {
        refreshTimer.stop();
        if (systemTimePausedRefreshTimer != null) {
            systemTimePausedRefreshTimer.stop();
        }
        context.getDataStore().removeListeners(this);
    }

    /**
     * Builds the model, the context menu and the column renderers. It removes hidden columns last,
     * because the switch below assigns renderers by view index, which still equals the model index
     * at that point.
     */
    private void initImportStatus(final SystemMonitorConfiguration configuration)
    {

        tableModel = new SystemMonitorTableModel(columnNames, 0);
        importStatusJTable = new JTable();

        popupMenu = new JPopupMenuPlus()
        {
            // Enables the log browser item only when the record under the mouse has a task run id.
            protected void showAsPopupMenu(int last_x, int last_y)
            {
                Point point = new Point(last_x, last_y);
                int selectedRow = importStatusJTable.rowAtPoint(point);
                ImportStatusData importStatusData = getImportAtRow(selectedRow);
                openLogBrowser.setEnabled(importStatusData.getTaskRunId() != null);
                super.showAsPopupMenu(last_x, last_y);
            }
        };
        popupMenu.setTextPrefixedWithNumber(false);
        popupMenu.setInvoker(importStatusJTable);
        // Clearing works on the selected rows, not on the row under the mouse.
        popupMenu.add("Clear last imported", this::clearLastImported);
        openLogBrowser = popupMenu.add(nl.ixvodex.fews.gui.plugin.selection.Messages.get("showInLogBrowser"), KeyStrokes.CTRL_L, this::openLogBrowser);
        popupMenu.registerAsContextMenu();

        // DataTipManager shows the full text of cells that are cut off.
        DataTipManager.get().register(importStatusJTable);
        importStatusJTable.setModel(tableModel);
        // Typing while the table has focus searches incrementally through the table's cells.
        importStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        //把表头设定为可点击出发 升降序
        DeprecatedSortButtonRenderer header_renderer = new DeprecatedSortButtonRenderer();

        // adjust the column settings
        TableColumnModel tableColumnModel = importStatusJTable.getColumnModel();
        for (int columnIndex = 0; columnIndex < tableColumnModel.getColumnCount(); columnIndex++)
        {
            TableColumn column = tableColumnModel.getColumn(columnIndex);
            // Every column shares one sort renderer, which HeaderListener also receives.
            column.setHeaderRenderer(header_renderer);

            // column spefic settings
            switch (columnIndex)
            {
                case DIRECTORY_COLUMN:
                    column.setPreferredWidth(SwingUtils.scale(300));
                    break;
                case SYSTEM_TIME_COLUMN:
                    column.setCellRenderer(new TransferStatusTableCellRenderer(dateFormat,
                            defaultTimeThresholds,
                            extraTimeThresholds));
                    break;
                case FILES_FAILED_COUNT_COLUMN:
                    column.setPreferredWidth(SwingUtils.scale(50));
                    column.setCellRenderer(new FilesFailedTableCellRenderer());
                    break;
                case FILES_IMPORTED_COUNT_COLUMN:
                    column.setPreferredWidth(SwingUtils.scale(50));
                    break;
                case SUSPENDED_COLUMN:
                    column.setPreferredWidth(SwingUtils.scale(50));
                    column.setCellRenderer(new DisabledCheckBoxCellRenderer());
                    break;
                default:
                    // set nothing
            }
        }
        //remove the columns that should not be visible
        if (!configuration.getImportStatusSuspendedVisible())
            tableColumnModel.removeColumn(tableColumnModel.getColumn(SUSPENDED_COLUMN));
        // The suspended column is removed first, by view index 3. Removing the workflow column
        // first would shift view indices down by one, and getColumn(3) would then return the
        // directory column.
        if (!configuration.getImportStatusWorkflowVisible())
            tableColumnModel.removeColumn(tableColumnModel.getColumn(WORKFLOW_ID_COLUMN));

        //设为table表头的监听器
        JTableHeader header = importStatusJTable.getTableHeader();
        // HeaderListener records the last sorted column and direction; loadImportStatus reapplies
        // them after every reload.
        this.headerListener = new HeaderListener(header, header_renderer);
        header.addMouseListener(headerListener);
    }

    /**
     * Each selected row is cleared separately by MC id and data feed id. A SQL failure is logged
     * and the loop goes on with the next row; afterwards the flag is set so the next tick shows
     * the result.
     */
    private void clearLastImported(ActionEvent event)
    {
        int[] selectedRows = importStatusJTable.getSelectedRows();
        if (selectedRows.length == 0)
        {
            log.warn("Please select a row before clearing last imported");
            return;
        }
        for (int selectedRow : selectedRows)
        {
            ImportStatusData data = getImportAtRow(selectedRow);
            String mcId = data.getMcId();
            String dataFeedId = data.getDataFeedId();
            try
            {
                importStatusTable.clearLastImported(mcId, dataFeedId);
            } catch (SQLException e)
            {
                log.error("Failed to clear last imported for {} due to {}", dataFeedId, e);
            }
        }
        guiDirty.set(true);
    }

    /**
     * Rebuilds every row from the database: it fills the model by record index, sorts the model,
     * then builds the never-imported flags in sorted row order for the time column's renderer.
     */
    private void loadImportStatus() throws Exception
    {
        // the renderer is looked up in the column model, so the model index is converted to view coordinates.
        int appearanceColumnIndex = importStatusJTable.convertColumnIndexToView(SYSTEM_TIME_COLUMN);
        // Example: with the suspended and workflow columns both hidden, model column 6 is at view
        // index 4.
        TransferStatusTableCellRenderer cellRenderer =
                (TransferStatusTableCellRenderer) importStatusJTable.getColumnModel().getColumn(appearanceColumnIndex).getCellRenderer();

        // A stand-alone client shows the latest record per data feed; other clients show the
        // records for the session's MC id.
        imports = context.getClientType() == ClientType.SA ?
                importStatusTable.getAllLatestPerDataFeed() :
                importStatusTable.getAll(context.getSession().getMcId());
        importTimes = new Date[imports.length];

        // Resizing the model first lets every row be written with setValueAt by index; extra rows
        // from a longer previous load are dropped.
        tableModel.setRowCount(imports.length);
        for (int i = 0; i < imports.length; i++)
        {
            tableModel.setValueAt("" + imports[i].getDataFeedId(), i, DATA_FEED_ID_COLUMN);
            tableModel.setValueAt(TransferStatus.getWorkflowName(imports[i].getTaskRunId(), context), i, WORKFLOW_ID_COLUMN);
            tableModel.setValueAt(imports[i].getTaskRunId(), i, TASK_RUN_ID_COLUMN);
            tableModel.setValueAt(imports[i].isSuspended(), i, SUSPENDED_COLUMN);
            tableModel.setValueAt(imports[i].getDirectory(), i, DIRECTORY_COLUMN);
            tableModel.setValueAt(getLastFileImportText(i), i, LAST_FILE_IMPORT_COLUMN);
            // A new Date per record; getImportAtRow finds the record by reference, not by value,
            // so each entry must be its own object.
            importTimes[i] = new Date(imports[i].getLastImportTime());
            tableModel.setValueAt(importTimes[i], i, SYSTEM_TIME_COLUMN);
            tableModel.setValueAt("" + imports[i].getFilesImportedCount(), i, FILES_IMPORTED_COUNT_COLUMN);
            tableModel.setValueAt("" + imports[i].getFilesFailedCount(), i, FILES_FAILED_COUNT_COLUMN);
        }

        // reset the sorting
        if (headerListener.getLastSortedColumn() == -1)
        {
            // default sorting
            tableModel.sortByColumn(DATA_FEED_ID_COLUMN, true);
        } else
        {
            // Sorting moves rows, so from here on row i no longer lines up with imports[i].
            tableModel.sortByColumn(headerListener.getLastSortedColumn(), headerListener.isLastIsAscent());
        }
        // Lists the records in sorted row order through getImportAtRow, so the flags line up with
        // the displayed rows.
        ImportStatusData[] importsPerRow = new ImportStatusData[imports.length];
        for (int row = 0; row < importsPerRow.length; row++)
        {
            importsPerRow[row] = getImportAtRow(row);
        }
        cellRenderer.setNeverTransferred(createNeverImportedFlagPerRow(importsPerRow));

        // Redraws the whole table, including the renderer's new flags.
        importStatusJTable.updateUI();
    }

    /**
     * Shows the stored string reformatted in the user's date format; if it does not match the
     * parse pattern, the raw string is shown as is.
     */
    private String getLastFileImportText(int i)
    {
        String sLastFileImported = imports[i].getLastFileImported();
        try
        {
            long lastFileImported = lastImportedFormat.parseToMillis(sLastFileImported);
            return context.getDateFormat().format(lastFileImported);
        } catch (ParseException e)
        {
            return sLastFileImported;
        }
    }

    /**
     * Compares against the last seen value, not the wall clock, so a paused system time never
     * marks the panel dirty here.
     */
    private void checkSystemTimeChanges()
    {
        // get the current system time of the context
        long workingDirectorySystemTime = context.getSystemTime();

        // check if the system time changed
        if (systemTime != workingDirectorySystemTime)
        {
            // set the dirty flag to refresh
            guiDirty.set(true);

            // store the new system time
            systemTime = workingDirectorySystemTime;
        }
    }

    /*-------------------------------------------------------- private methods -------------------------------------------------------*/
    private static boolean[] createNeverImportedFlagPerRow(ImportStatusData[] imports)
    {
        // Index i holds the flag for the i-th element of the array passed in, here the i-th sorted
        // row.
        boolean[] neverImported = new boolean[imports.length];
        for (int row = 0; row < imports.length; row++)
        {
            neverImported[row] = imports[row].isNeverImported();
        }
        return neverImported;
    }


    /**
     * Uses the mouse position stored by the popup, not the table selection. It does nothing when
     * there is no launcher, no descriptor or the NONE descriptor.
     */
    private void openLogBrowser(ActionEvent actionEvent)
    {
        Point point = new Point(popupMenu.getLastX(), popupMenu.getLastY());
        int selectedRow = importStatusJTable.rowAtPoint(point);
        TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor(selectedRow);
        ExplorerPluginLauncher launcher = FewsInstance.getLauncher();
        if (launcher == null) return;
        if (taskRunDescriptor == null || taskRunDescriptor == TaskRunDescriptor.NONE) return;
        launcher.switchToDisplay(SystemMonitorDialog.class, "logBrowser", new TaskRunSelection(taskRunDescriptor));
    }

    /**
     * Looks the record's task run id up among the data store's task run descriptors; the result
     * may be null or NONE.
     */
    private TaskRunDescriptor getTaskRunDescriptor(int selectedRow)
    {
        ImportStatusData data = getImportAtRow(selectedRow);
        return context.getDataStore().getRuns().getTaskRunDescriptors().get(data.getTaskRunId());
    }

    /**
     * Finds the record behind a sorted row by the Date object stored in that row's time cell.
     * Example: two feeds with the same last import time have equal but separate Dates, so the ==
     * comparison picks the right one where equals would match the first. If no stored Date
     * matches, the record at the same index is returned.
     */
    private ImportStatusData getImportAtRow(int row)
    {
        Object importTime = tableModel.getValueAt(row, SYSTEM_TIME_COLUMN);
        for (int i = 0; i < imports.length; i++)
        {
            if (importTimes[i] == importTime) return imports[i];
        }
        return imports[row];
    }
}
