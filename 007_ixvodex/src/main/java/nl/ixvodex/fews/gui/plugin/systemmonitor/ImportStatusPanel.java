/*
 * Shows one table row per import data feed of the session's mc id, read from the import status
 * table, and reloads it only when a shared dirty flag is set. A 500 ms Swing timer tests and
 * clears that flag on each tick while the panel is showing and no repair/defrag runs. The flag is
 * set by task-run completion events, by a change of system time, by the popup's clear action and
 * by startOCRefreshing. For an OC client on a non-embedded database, a one-minute timer also sets
 * it while system time is paused. close stops both timers and drops the data store listeners.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.tables.ImportStatusData;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.tables.ImportStatusTable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.SortButtonRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class ImportStatusPanel extends JPanel {

    private static final Logger log = LogManager.getLogger();

    private FewsEnvironment context;
    private ImportStatusTable importStatusTable;
    private SystemMonitorTableModel tableModel;
    private JTable importStatusJTable;
    private Timer refreshTimer;
    private Timer systemTimePausedRefreshTimer = null;
    /**
     * Starts true so the first tick that finds the panel showing loads the table; getAndSet lets a
     * tick test and clear it in one step.
     */
    private AtomicBoolean guiDirty = new AtomicBoolean(true);
    /**
     * Last system time seen; checkSystemTimeChanges compares against it on every tick.
     */
    private long systemTime;
    private TimeThresholds defaultTimeThresholds;
    /**
     * Passed untouched to the renderer of the last-import-time column.
     */
    private HashMap extraTimeThresholds;
    private FastDateFormat dateFormat;
    /**
     * The order here fixes the model column indexes used by setValueAt in loadImportStatus and by
     * the width/renderer switch in initImportStatus.
     */
    private String[] columnNames = new String[]{
            SystemMonitorDialog.getLanguage().getString("ImportStatusPanel.dataFeedId"),
            SystemMonitorDialog.getLanguage().getString("ImportStatusPanel.directory"),
            SystemMonitorDialog.getLanguage().getString("ImportStatusPanel.lastImportTime"),
            SystemMonitorDialog.getLanguage().getString("ImportStatusPanel.lastFileImported"),
            SystemMonitorDialog.getLanguage().getString("ImportStatusPanel.filesReadCount"),
            SystemMonitorDialog.getLanguage().getString("ImportStatusPanel.filesFailedCount")
        };
    private JPopupMenuPlus popupMenu;
    /**
     * After each load this holds the rows in the table's sorted order, so index i matches table
     * row i when the never-imported flags are built.
     */
    private ImportStatusData[] imports;

    /**
     * All three arguments must be non-null. init has to run before the timers are started because
     * it creates them. The completion listener is registered with this panel as owner, which lets
     * close remove it via removeListeners(this).
     */
    public ImportStatusPanel(FewsEnvironment context, TimeThresholds defaultTimeThresholds, HashMap extraTimeThresholds) throws DataStoreException {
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
        this.extraTimeThresholds = extraTimeThresholds;
        dateFormat = this.context.getDateFormat();
        importStatusTable = new ImportStatusTable(this.context.getDataSource());
        systemTime = this.context.getSystemTime();
        init();
        this.context.getDataStore().getRuns().getTaskRunDescriptors().addCompletedListener(this, (TaskRunDescriptor[] descriptors) -> guiDirty.set(true));
        refreshTimer.start();
        if (systemTimePausedRefreshTimer != null) {
            systemTimePausedRefreshTimer.start();
        }
    }

    private void init() {
        setLayout(new BorderLayout());
        initImportStatus();
        JScrollPane pane = new JScrollPane(importStatusJTable);
        pane.getViewport().setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        add(pane,BorderLayout.CENTER);
        // Ticks are cheap: a tick only reloads when the dirty flag is set.
        refreshTimer = new Timer(500, this::refreshTimerListener);
        if (context.getClientType() == ClientType.OC && !context.getDataSource().getLocal().isEmbedded()) {
            // Add additional timer to monitor 'system paused' function for OC
            // in case OC is reading a non-embedded database.
            systemTimePausedRefreshTimer = new Timer( 1000 * 60, this::systemTimePausedRefreshTimerListener );
        }
    }

    /**
     * Early returns leave the dirty flag untouched, so a pending reload waits until the panel is
     * visible again and no repair is running. The system time check comes before getAndSet so a
     * time change found on this tick reloads on the same tick.
     */
    private void refreshTimerListener(ActionEvent e) {
        if (!isShowing()) {
            return;
        }
        if (context.isRepairAndDefragRunning()) {
            return;
        }
        checkSystemTimeChanges();
        if (!guiDirty.getAndSet(false)) {
            return;
        }
        refresh();
    }

    private void systemTimePausedRefreshTimerListener(ActionEvent e) {
        if (!isShowing()) {
            return;
        }
        if (context.isRepairAndDefragRunning()) {
            return;
        }
        // This timer exists only for OC clients, and the cast relies on the environment then being
        // a FewsExplorerEnvironment.
        if (!((FewsExplorerEnvironment) context).isSystemTimePaused()) {
            return;
        }
        // In case of OC reading a non-embedded database it is possible that
        // the 'system paused' function has been activated in explorer
        // without the actual system time having been changed.
        // Therefore add additional checking to refresh if necessary.
        guiDirty.set(true);
    }

    /**
     * Shows the wait cursor during the load and clears it in finally; any failure is rethrown
     * unchecked with the localized refresh error message.
     */
    private void refresh() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            loadImportStatus();
        } catch (Exception ex) {
            String msg = SystemMonitorDialog.getLanguage().getString("ImportStatusPanel.RefreshError");
            throw new RuntimeException(msg, ex);
        } finally {
            setCursor(null);
        }
    }

    /**
     * Only marks the table stale; the reload happens on the next tick that finds the panel
     * showing.
     */
    public void startOCRefreshing() {
        guiDirty.set(true);
    }

    public void close() {
        refreshTimer.stop();
        if (systemTimePausedRefreshTimer != null) {
            systemTimePausedRefreshTimer.stop();
        }
        context.getDataStore().removeListeners(this);
    }

    private void initImportStatus() {
        // The model starts empty; loadImportStatus sets the row count on each load.
        tableModel = new SystemMonitorTableModel(columnNames, 0);
        importStatusJTable = new JTable();
        popupMenu = new JPopupMenuPlus();
        popupMenu.setTextPrefixedWithNumber(false);
        popupMenu.setInvoker(importStatusJTable);
        popupMenu.add("Clear last imported", this::clearLastImported);
        popupMenu.registerAsContextMenu();
        JTableUtils.initRowHeight(importStatusJTable);
        DataTipManager.get().register(importStatusJTable);
        importStatusJTable.setModel(tableModel);
        importStatusJTable.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        SortButtonRenderer renderer = new SortButtonRenderer();
        TableColumnModel model = importStatusJTable.getColumnModel();
        // i is the model column index, and columns are still in model order at this point, so the
        // cases match columnNames.
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn column = model.getColumn(i);
            column.setHeaderRenderer(renderer);
            switch (i) {
                case 1 :
                    column.setPreferredWidth(300);
                    break;
                case 2 :
                    // Last import time.
                    column.setCellRenderer(new ImportStatusTableCellRenderer(dateFormat, defaultTimeThresholds, extraTimeThresholds));
                    break;
                case 4 :
                    column.setPreferredWidth(50);
                    break;
                case 5 :
                    column.setPreferredWidth(50);
                    column.setCellRenderer(new FilesFailedTableCellRenderer());
                    break;
                default:
            }
        }
        JTableHeader header = importStatusJTable.getTableHeader();
        header.addMouseListener(new HeaderListener(header, renderer));
    }

    /**
     * Colours the failed-files cell: empty or "0" gets the normal or selection background, and any
     * other count, e.g. "3", gets the files-failed colour even when selected.
     */
    class FilesFailedTableCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            String text = value == null ? "" : value.toString();
            if (text.isEmpty() || text.equals("0")) {
                if (isSelected) {
                    setBackground(table.getSelectionBackground());
                } else {
                    setBackground(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
                }
            } else {
                setBackground(PredefinedColor.TABLE_CELL_FILES_FAILED_BACKGROUND.getColor());
            }
            return this;
        }
    }

    /**
     * For each selected row, finds the feed by the id text in column 0 and clears its
     * last-imported state. An SQLException is logged and the loop goes on with the next row.
     * Afterwards the table is marked stale so the next tick reloads it.
     */
    private void clearLastImported(ActionEvent e) {
        int selectedRows[] = importStatusJTable.getSelectedRows();
        if (selectedRows.length == 0) {
            log.warn("Please select a row before clearing last imported");
            return;
        }
        for (int selectedRow : selectedRows) {
            ImportStatusData data = findImport(tableModel.getValueAt(selectedRow, 0));
            String mcId = data.getMcId();
            String dataFeedId = data.getDataFeedId();
            try {
                importStatusTable.clearLastImported(mcId, dataFeedId);
            } catch (SQLException ex) {
                log.error("Failed to clear last imported for " + dataFeedId + " due to " + ex.getMessage(), ex);
            }
        }
        guiDirty.set(true);
    }

    /**
     * Fills the model in database order, sorts it by feed id ascending, then rebuilds imports in
     * that sorted order by looking each row's id text up again. For example, feeds returned as B,
     * A end up as rows A, B with imports[0] being A. This keeps the never-imported flags aligned
     * with the rows.
     */
    private void loadImportStatus() throws Exception {
        // Columns may have been moved in the view, so the model index of the last-import-time
        // column is mapped to its current view position first.
        int viewIndex = importStatusJTable.convertColumnIndexToView(2);
        ImportStatusTableCellRenderer cellRenderer = (ImportStatusTableCellRenderer) importStatusJTable.getColumnModel().getColumn(viewIndex).getCellRenderer();
        imports = importStatusTable.getAll(context.getSession().getMcId());
        tableModel.setRowCount(imports.length);
        for (int i = 0; i < imports.length; i++) {
            // The id is stored as text so that findImport can match it by string equality.
            tableModel.setValueAt("" + imports[i].getDataFeedId(), i, 0);
            tableModel.setValueAt(imports[i].getDirectory(), i, 1);
            // The stored time is in epoch milliseconds; the Date is formatted by the column's
            // renderer.
            Date date = new Date(imports[i].getLastImportTime());
            tableModel.setValueAt(date, i, 2);
            tableModel.setValueAt(imports[i].getLastFileImported(), i, 3);
            tableModel.setValueAt("" + imports[i].getFilesImportedCount(), i, 4);
            tableModel.setValueAt("" + imports[i].getFilesFailedCount(), i, 5);
        }
        tableModel.sortByColumn(0, true);
        ImportStatusData[] rows = new ImportStatusData[imports.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = findImport(tableModel.getValueAt(i, 0));
        }
        imports = rows;
        cellRenderer.setNeverImported(createNeverImportedFlagPerRow(imports));
        importStatusJTable.updateUI();
    }

    /**
     * Linear search by id text. The first match wins when ids repeat, and null is returned when
     * none matches.
     */
    private ImportStatusData findImport(Object dataFeedIdText) {
        for (ImportStatusData data : imports) {
            if (("" + data.getDataFeedId()).equals(dataFeedIdText)) {
                return data;
            }
        }
        return null;
    }

    private void checkSystemTimeChanges() {
        // The local shadows the field; the field is updated only when the value differs.
        long systemTime = context.getSystemTime();
        if (this.systemTime != systemTime) {
            guiDirty.set(true);
            this.systemTime = systemTime;
        }
    }

    /**
     * One flag per element, in the same order as the array passed in.
     */
    private static boolean[] createNeverImportedFlagPerRow(ImportStatusData[] datas) {
        boolean neverImported[] = new boolean[datas.length];
        for (int i = 0; i < datas.length; i++) {
            neverImported[i] = datas[i].isNeverImported();
        }
        return neverImported;
    }
}
