/*
 * Shows threshold events in a JTable backed by ThresholdEventsModel and lets the user filter,
 * sort, hide columns, acknowledge events, export to CSV and open a time series chart for the
 * selected rows. Actions come from a context menu, double-clicks on cells and clicks on the
 * header; each one changes the model and then refreshes the visible columns, the footer or the
 * table. The disableEvents flag is shared by the methods that restore the selection and the
 * selection listener, so that selection changes made by code do not reach the chart dialog. The
 * chart dialog is created once and then kept in step with the row selection until it closes.
 */
package nl.ixvodex.fews.gui.plugin.thresholdeventsviewer;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;
import java.text.SimpleDateFormat;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.VerticalAlignment;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * Panel that owns the table, its context menu and the optional chart dialog; dispose closes that
 * dialog.
 */
public class ThresholdEventsTablePanel extends JPanel implements Disposable {
    private final FewsEnvironment environment;

    private final ThresholdEventsModel model;
    private final JTable table;
    private final JScrollPane scrollPane;
    private final JMenuItem toggleCurrentForecasts;
    /**
     * One TableColumn per model column, indexed by model index; showHideColumns reuses these
     * objects when it adds and removes columns.
     */
    private TableColumn[] tableColumns;

    /**
     * Null until the first chart is opened; while it is alive, showTimeSeriesDialogActionListener
     * opens no second one and selectionListener keeps it updated.
     */
    private FewsExplorerPluginFrame timeSeriesDialog = null;
    /**
     * Created on first use by getTimeSeriesView and cached.
     */
    private TimeSeriesView timeSeriesView = null;
    private final TimeSeriesViewMode timeSeriesViewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;

    /**
     * Percentage shown in the footer; 100 means loading is done, and the footer then shows the
     * visible count instead.
     */
    private int loadProgress = 100;
    private boolean truncatedForMemoryReasons = false;
    private final String userSettingsSubject;

    private final AutoOff disableEvents = new AutoOff();
    /**
     * May be null; getConfiguredViewPeriod then uses a fixed relative period around the system
     * time.
     */
    private final RelativePeriod configuredEventTimeViewPeriod;
    /**
     * Set by the event time filter dialog and returned by getMaximumPeriod while that filter is
     * active.
     */
    private Period filterPeriod = null;
    private boolean onlyApprovedForecastsVisible = true;


    /**
     * Filters on the value of the selected cell; it needs both a selected column and a selected
     * row, and does nothing otherwise.
     */
    private void filterForSelectionActionListener() {
        Column column = getColumn(table.getSelectedColumn());
        if (column == null) return;
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) return;
        filterForColumn(column, selectedRow);
    }

    /**
     * Clears the filter on the selected column, then reapplies the remaining filters and rebuilds
     * the columns and the footer, because the set of non-empty columns may change.
     */
    private void removeFilterForColumnActionListener() {
        Column column = getColumn(table.getSelectedColumn());
        if (column == null) return;
        model.removeFilterForColumn(column);
        model.applyFilters();
        showHideColumns();
        updateFooter();
    }

    private void removeAllFiltersActionListener() {
        model.removeAllFilters();
        model.applyFilters();
        showHideColumns();
        updateFooter();
    }

    private void sortColumnActionListener() {
        Column column = getColumn(table.getSelectedColumn());
        if (column == null) return;
        model.sortColumn(column);
        table.repaint();
    }

    /**
     * Wraps any failure from the model in a RuntimeException; the repaint lets the renderer show
     * the new acknowledged state.
     */
    private void acknowledgeForSelectionActionListener() {
        ThresholdEvent[] thresholdEvents = getSelectedThresholdEvents();
        if (thresholdEvents.length == 0) return;
        try {
            model.acknowledgeEvents(thresholdEvents);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        table.repaint();
    }

    private void unAcknowledgeForSelectionActionListener() {
        ThresholdEvent[] thresholdEvents = getSelectedThresholdEvents();
        if (thresholdEvents.length == 0) return;
        try {
            model.unAcknowledgeEvents(thresholdEvents);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        table.repaint();
    }

    /**
     * Acknowledges every event returned by model.getThresholdEvents, not only the selected rows.
     */
    private void acknowledgeAllActionListener() {
        ThresholdEvent[] thresholdEvents = model.getThresholdEvents();
        if (thresholdEvents.length == 0) return;
        try {
            model.acknowledgeEvents(thresholdEvents);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        table.repaint();
    }

    /**
     * Only one chart dialog exists at a time; while it is alive this returns, because
     * selectionListener already pushes each new selection into it.
     */
    private void showTimeSeriesDialogActionListener() {
        if (timeSeriesDialog != null && timeSeriesDialog.isAlive()) return;

        TimeSeriesSets selectedTimeSeriesSets = getSelectedTimeSeriesSets();
        if (selectedTimeSeriesSets.isEmpty()) return;
        // Selected series are charted together, so all of them must have equal domain parameters;
        // if not, the user gets a message and no dialog opens.
        if (!domainParametersEqualForAll(selectedTimeSeriesSets)) {
            JOptionPane.showMessageDialog(this, "All selected time series should share the same domain parameters");
            return;
        }

        TimeSeriesDialog timeSeriesDialog = new TimeSeriesDialog("Threshold Events viewer");
        timeSeriesDialog.initTimeDialog(environment);
        timeSeriesDialog.markAsNonDockableDialog();
        // The frame must be stored in the field before the next call, because
        // setSelectionInTimeSeriesDialog reads the plugin panel from this field.
        this.timeSeriesDialog = new FewsExplorerPluginFrame(WindowUtils.getParentFrame(this), timeSeriesDialog);
        setSelectionInTimeSeriesDialog(selectedTimeSeriesSets);
        try {
            this.timeSeriesDialog.run(environment, "chart");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Compares the domain parameters of each set with those of the first; for sets with parameters
     * A, A, B the loop stops at the third and returns false. An empty collection counts as equal.
     */
    private static boolean domainParametersEqualForAll(TimeSeriesSets timeSeriesSets) {
        if (timeSeriesSets.isEmpty()) return true;
        Parameters domainParameters = timeSeriesSets.get(0).getDomainParameters();
        for (int i = 1; i < timeSeriesSets.size(); i++) {
            if (!domainParameters.equals(timeSeriesSets.get(i).getDomainParameters())) return false;
        }
        return true;
    }

    /**
     * Asks for a target file with only a CSV filter and writes the table to it; a failure is shown
     * in a message dialog, and the last directory is saved whether or not the write worked.
     */
    private void exportToCsvActionListener() {
        JFileChooser fileChooser = new JFileChooser();
        if (UserSettings.variableExists("Export", "LastUsedExportDir"))
            fileChooser.setCurrentDirectory(new File(UserSettings.getString("Export", "LastUsedExportDir")));
        // Removes the default filters, including the accept-all filter, so that CSV is the only
        // choice.
        FileFilter[] choosableFileFilters = fileChooser.getChoosableFileFilters();
        for (FileFilter fileFilter : choosableFileFilters) {
            fileChooser.removeChoosableFileFilter(fileFilter);
        }
        SimpleFileFilter fileFilter = new SimpleFileFilter(new String[]{"csv"}, "CSV files");
        fileChooser.addChoosableFileFilter(fileFilter);
        fileChooser.setFileFilter(fileFilter);

        if (fileChooser.showSaveDialog(this.getParent()) == JFileChooser.CANCEL_OPTION) return;
        File file = fileChooser.getSelectedFile();
        if (file == null) return;
        try {
            writeCsvFile(file);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this.getParent(), ExceptionUtils.getMessage(e));
        }
        UserSettings.setString("Export", "LastUsedExportDir", fileChooser.getCurrentDirectory().getPath());
    }

    /**
     * Writes a header line and then one line per row, with comma separators and double-quote
     * quoting. Rows and columns are limited to the selection only when more than one of them is
     * selected; for example, with 6 columns and 2 selected, each line has 2 values, but with just
     * 1 selected all 6 are written. The same rule applies to rows.
     */
    private void writeCsvFile(final File file) throws IOException {
        int selectedRowCount = table.getSelectedRowCount();
        int selectedColumnCount = table.getSelectedColumnCount();
        int columnCount = table.getColumnCount();
        try (Transaction transaction = new Transaction();
            LineWriter writer = new LineWriter(file, Charset.defaultCharset(), transaction)) {
            // The array is sized for the columns that will actually be written and reused for
            // every line, so each line fills exactly this many slots.
            String[] values = new String[selectedColumnCount > 1 ? selectedColumnCount : columnCount];
            for (int columnIndex = 0, valuesIndex = 0; columnIndex < columnCount; columnIndex++) {
                if (selectedColumnCount > 1 && !table.isColumnSelected(columnIndex)) continue;
                // Header text is the model's Column converted to text, found through the
                // view-to-model index so that hidden or reordered columns still line up.
                values[valuesIndex++] = model.getColumn(table.convertColumnIndexToModel(columnIndex)).toString();
            }
            writer.writeLine(values, ',', '"');
            for (int rowIndex = 0, rowCount = table.getRowCount(); rowIndex < rowCount; rowIndex++) {
                if (selectedRowCount > 1 && !table.isRowSelected(rowIndex)) continue;
                for (int columnIndex = 0, valuesIndex = 0; columnIndex < columnCount; columnIndex++) {
                    if (selectedColumnCount > 1 && !table.isColumnSelected(columnIndex)) continue;
                    Object value = table.getValueAt(rowIndex, columnIndex);
                    // Null cells become empty strings rather than the text "null".
                    values[valuesIndex++] = value == null ? "" : value.toString();
                }
                writer.writeLine(values, ',', '"');
            }
            // The commit is reached only after every line has been written without an exception.
            transaction.commit();
        }
    }

    /**
     * A double-click on a cell toggles the filter for that cell's column, as the Filter for
     * selection menu item does.
     */
    private void timeSeriesTableMouseClickedListener(final MouseEvent e) {
        if (e.getClickCount() != 2) return;
        Point point = e.getPoint();
        Column column = getColumn(table.columnAtPoint(point));
        if (column == null) return;
        int row = table.rowAtPoint(point);
        if (row == -1) return;
        filterForColumn(column, row);
    }

    /**
     * Toggles a filter: if the column is already filtered the filter is removed, otherwise one is
     * added. Event time and event value open a dialog to pick a period or a comparison; any other
     * column is filtered for equality with the value in the given row. All paths except the early
     * return for a null value then reapply the filters and rebuild the columns and the footer.
     */
    private void filterForColumn(final Column column, final int row) {
        final boolean columnFiltered = model.isColumnFiltered(column);

        if (column == FixedColumn.EVENT_TIME) {
            if (columnFiltered) {
                model.removeFilterForColumn(FixedColumn.EVENT_TIME);
            } else {
                PeriodSelectionDialog periodSelectionDialog = new PeriodSelectionDialog(environment.getExplorerFrame(), true);
                periodSelectionDialog.setDateTimeFormat((SimpleDateFormat) environment.getDateFormat());
                // The dialog starts from the configured view period; the period chosen on apply is
                // kept in filterPeriod so that later charts zoom to it.
                periodSelectionDialog.setPeriod(getConfiguredViewPeriod());
                periodSelectionDialog.setApplyListener(event -> {
                    filterPeriod = periodSelectionDialog.getPeriod();
                    model.filterFor(FixedColumn.EVENT_TIME, new EventTimeFilter(filterPeriod));
                });
                periodSelectionDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                periodSelectionDialog.setVisible(true);
            }

        } else if (column == FixedColumn.EVENT_VALUE) {
            if (columnFiltered) {
                model.removeFilterForColumn(FixedColumn.EVENT_VALUE);
            } else {
                ValueSelectionDialog valueSelectionDialog = new ValueSelectionDialog(environment.getExplorerFrame(), true);
                Object value = model.getValue(row, FixedColumn.EVENT_VALUE);
                // A row without an event value opens no dialog and returns before the filters are
                // reapplied.
                if (value == null) return;
                valueSelectionDialog.setValue((Float)value);
                valueSelectionDialog.setApplyListener(event -> {
                    model.filterFor(FixedColumn.EVENT_VALUE, new EventValueFilter(valueSelectionDialog.getOperator(), valueSelectionDialog.getValue()));
                    model.applyFilters();
                });
                valueSelectionDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                valueSelectionDialog.setVisible(true);
            }

        } else if (columnFiltered) {
            model.removeFilterForColumn(column);
        } else {
            model.filterFor(column, new EqualsFilter(model.getValue(row, column)));
        }

        model.applyFilters();
        showHideColumns();
        updateFooter();
    }

    /**
     * A click on the header sorts by that column; a Ctrl-click hides the column instead, and the
     * columns are rebuilt. getColumnIndexAtX gives -1 outside any column, which getColumn turns
     * into null.
     */
    private void tableHeaderMouseClickedListener(final MouseEvent e) {
        TableColumnModel columnModel = table.getColumnModel();
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        Column column = getColumn(viewColumn);
        if (column == null) return;
        if (e.isControlDown()) {
            model.hideColumn(column);
            showHideColumns();
        } else {
            model.sortColumn(column);
            table.repaint();
        }
    }

    /**
     * Ignores selection changes while disableEvents is set, so the selection that
     * setThresholdEvents restores by code does not refresh the chart.
     */
    private void selectionListener() {
        if (disableEvents.isSet()) return;
        // Show the new selection in an open time series dialog
        if (timeSeriesDialog != null && timeSeriesDialog.isAlive()) {
            TimeSeriesSets timeSeriesSets = getSelectedTimeSeriesSets();
            if (timeSeriesSets == null) return;
            setSelectionInTimeSeriesDialog(timeSeriesSets);
            ((TimeSeriesDialog) timeSeriesDialog.getPluginPanel()).showSelectedTimeSeriesSets();

        }
    }

    /**
     * Builds the table, its listeners and its context menu, then creates the column objects and
     * loads the saved column visibility. userSettingsSubject may be null, and then no visibility
     * is loaded.
     */
    ThresholdEventsTablePanel(final FewsEnvironment environment, String userSettingsSubject) {
        this.environment = environment;
        this.configuredEventTimeViewPeriod = environment.getRegionConfig().getThresholdValueSets().getEventTimeViewPeriod();
        this.userSettingsSubject = userSettingsSubject;

        model = new ThresholdEventsModel(environment);
        table = new JTable(model);
        JTableUtils.initRowHeight(table);
        // With auto-creation off, JTable does not rebuild its columns when the model changes;
        // showHideColumns manages them from tableColumns instead.
        table.setAutoCreateColumnsFromModel(false);
        table.setRowSelectionAllowed(true);
        // Allowing both row and column selection gives cell selection, which the filter, sort and
        // CSV export actions read.
        table.setColumnSelectionAllowed(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        DataTipManager.get().register(table);
        ThresholdEventsTableCellRenderer renderer = new ThresholdEventsTableCellRenderer(model);
        table.setDefaultRenderer(Object.class, renderer);

        table.addMouseListener(new MouseClickedAdapter(mouseEvent -> timeSeriesTableMouseClickedListener(mouseEvent)));
        table.getSelectionModel().addListSelectionListener(event -> selectionListener());
        // Repaints the header whenever the column selection changes, so the header renderer is
        // redrawn for the new selection.
        table.getColumnModel().getSelectionModel().addListSelectionListener(event -> table.getTableHeader().repaint());
        table.getTableHeader().addMouseListener(new MouseClickedAdapter(mouseEvent -> tableHeaderMouseClickedListener(mouseEvent)));

        scrollPane = new JScrollPane(table);
        scrollPane.setAutoscrolls(false);

        JPopupMenuPlus popupMenu = new JPopupMenuPlus();
        popupMenu.setTextPrefixedWithNumber(false);
        popupMenu.setInvoker(table);
        toggleCurrentForecasts = new JMenuItem(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.ShowAllForecasts"));

        popupMenu.add(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.FilterForSelection"), "INSERT", event -> filterForSelectionActionListener());
        popupMenu.add(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.RemoveFilterForColumn"), "F3", event -> removeFilterForColumnActionListener());
        popupMenu.add(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.RemoveAllFilters"), "F4", event -> removeAllFiltersActionListener());
        popupMenu.add(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.SortColumn"), "F5", event -> sortColumnActionListener());
        popupMenu.add(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.AcknowledgeSelection"), "F6", event -> acknowledgeForSelectionActionListener());
        popupMenu.add(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.AcknowledgeAll"), "F7", event -> acknowledgeAllActionListener());
        popupMenu.add(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.UnAcknowledgeSelection"), "F8", event -> unAcknowledgeForSelectionActionListener());
        popupMenu.add(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.ShowTimeSeriesDialog"), "F9", event -> showTimeSeriesDialogActionListener());
        popupMenu.add(toggleCurrentForecasts, "F10", null, event -> toggleCurrentForecastActionListener());
        popupMenu.add(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.ExportToCsv"), "F11", event -> exportToCsvActionListener());
        popupMenu.registerAsContextMenu();

        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        table.getTableHeader().setDefaultRenderer(new RowHeaderRenderer(table.getTableHeader().getDefaultRenderer()));

        createColumns();
        loadColumnVisibility();
    }

    /**
     * Flips the flag read by isOnlyApprovedForecastsVisible and sets the menu text to the action
     * that the next click will perform.
     */
    private void toggleCurrentForecastActionListener() {
        if (onlyApprovedForecastsVisible) {
            toggleCurrentForecasts.setText(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.ShowCurrentForecasts"));
            onlyApprovedForecastsVisible = false;
        } else {
            toggleCurrentForecasts.setText(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.ShowAllForecasts"));
            onlyApprovedForecastsVisible = true;
        }
    }

    /**
     * Reads a semicolon-separated list of column ids, e.g. "a;b", and keeps only the ids the model
     * knows. If the model rejects the set with an IllegalArgumentException, the current visibility
     * stays.
     */
    private void loadColumnVisibility() {
        if (userSettingsSubject == null) return;
        String visibleIds = UserSettings.getString(userSettingsSubject, "visibleColumnIds", null);
        if (visibleIds == null) return;
        String[] columnIds = TextUtils.split(visibleIds, ';');
        try {
            Set<Column> visibleColumns = new HashSet<>();
            for (String columnId : columnIds) {
                Column column = model.getColumn(columnId);
                if (column != null) visibleColumns.add(column);
            }
            model.setVisibleColumns(visibleColumns);
        } catch (IllegalArgumentException e) {
            // ignore - wrong saved in usersettings
        }
    }

    /**
     * Requires this.timeSeriesDialog to be set. It sets the display time, zooms to
     * getMaximumPeriod and selects headers for the given sets; getTimeSeriesView must run before
     * the view mode line, because that line reads the cached field it fills.
     */
    private void setSelectionInTimeSeriesDialog(TimeSeriesSets timeSeriesSets) {
        TimeSeriesDialog timeSeriesDialog = (TimeSeriesDialog)this.timeSeriesDialog.getPluginPanel();
        timeSeriesDialog.setDisplayTime(environment.getSystemTime());
        timeSeriesDialog.setZoomedPeriod(getMaximumPeriod());
        try {
            timeSeriesDialog.setSelectedTimeSeriesHeaders(getTimeSeriesView().createTimeSeriesHeaders(timeSeriesSets));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        timeSeriesDialog.setViewMode(timeSeriesView.getViewMode());
    }

    /**
     * Maps each selected view column to its model Column; an index past the column model's count
     * leaves a null entry in the result.
     */
    public Column[] getSelectedColumns() {
        int[] selectedColumns = table.getSelectedColumns();
        TableColumnModel columnModel = table.getColumnModel();
        Column[] columns = new Column[selectedColumns.length];
        for (int i = 0; i < selectedColumns.length; i++) {
            int viewColumn = selectedColumns[i];
            if (viewColumn >= columnModel.getColumnCount()) continue;
            int modelIndex = columnModel.getColumn(viewColumn).getModelIndex();
            Column column = model.getColumn(modelIndex);
            columns[i] = column;
        }
        return columns;
    }

    /**
     * Returns the events of the selected rows; if any selected row has no event, the result is
     * empty rather than partial. View rows go straight to the model because no row sorter is
     * installed and sorting is done by the model.
     */
    private ThresholdEvent[] getSelectedThresholdEvents() {
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length == 0) return ThresholdEvent.clasz.emptyArray();
        ThresholdEvent[] result = new ThresholdEvent[selectedRows.length];
        int length = 0;
        for (int viewRow : selectedRows) {
            ThresholdEvent thresholdEvent = model.getThresholdEvent(viewRow);
            if (thresholdEvent == null) return ThresholdEvent.clasz.emptyArray();
            result[length++] = thresholdEvent;
        }
        return ThresholdEvent.clasz.resizeArray(result, length);
    }

    /**
     * Turns a view column index into the model Column; -1, the value Swing returns when there is
     * no selection or hit, gives null.
     */
    private Column getColumn(int viewColumn) {
        if (viewColumn == -1) return null;
        int modelIndex = table.convertColumnIndexToModel(viewColumn);
        return model.getColumn(modelIndex);
    }

    /**
     * Creates the columns but does not add them to the table; showHideColumns decides which ones
     * are shown.
     */
    private void createColumns() {
        tableColumns = new TableColumn[model.getColumnCount()];
        for (int modelIndex = 0; modelIndex < tableColumns.length; modelIndex++) {
            TableColumn column = new TableColumn(modelIndex);
            tableColumns[modelIndex] = column;
        }
    }

    /**
     * Restores the column selection by Column identity; columns no longer in the model are
     * skipped. Events are disabled so that selectionListener does not react.
     */
    private void setSelectedColumns(Column[] columns) {
        ListSelectionModel columnSelectionModel = table.getColumnModel().getSelectionModel();
        try (AutoOff eventsDisabled = disableEvents.set()) {
            columnSelectionModel.clearSelection();
            for (Column column : columns) {
                int modelIndex = model.indexOf(column);
                if (modelIndex == -1) continue;
                int viewIndex = table.convertColumnIndexToView(modelIndex);
                columnSelectionModel.addSelectionInterval(viewIndex, viewIndex);
            }
        }
    }

    /**
     * Restores the row selection by event; events no longer in the model are skipped, and the
     * model index is used as the view row.
     */
    private void setSelectedRows(ThresholdEvent[] events){
        ListSelectionModel rowSelectionModel = table.getSelectionModel();
        try (AutoOff eventsDisabled = disableEvents.set()) {
            rowSelectionModel.clearSelection();
            for (ThresholdEvent event : events) {
                int rowIndex = model.indexOf(event);
                if (rowIndex == -1) continue;
                rowSelectionModel.addSelectionInterval(rowIndex, rowIndex);
            }
        }
    }

    /**
     * An unchanged value is ignored, so the border title is not reset on every progress callback.
     */
    void setLoadProgress(int progress) {
        if (loadProgress == progress) return;
        loadProgress = progress;
        truncatedForMemoryReasons = false;
        updateFooter();
    }

    /**
     * Writes the footer into the scroll pane's border; for example, progress 40 shows "40%", while
     * 100 shows the number of visible time series from the model.
     */
    private void updateFooter() {
        if (truncatedForMemoryReasons) SwingUtils.setBorderTitle(scrollPane, "Too many rows", SwingConstants.SOUTH_WEST);
        else {
            String numberText = loadProgress < 100? loadProgress + "%" : Integer.toString(model.getVisibleTimeSeriesCount());
            String footerText = ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.Events") + ' ' + numberText;
            SwingUtils.setBorderTitle(scrollPane, footerText, SwingConstants.SOUTH_WEST);
        }
    }

    /**
     * Removes every column from the view, starting from the last so that the remaining indexes
     * stay valid, then adds back, in model order, each column the model reports as visible and
     * non-empty. The same TableColumn objects are reused, so their settings survive.
     */
    private void showHideColumns() {
        for (int viewColumn = table.getColumnCount() - 1; viewColumn >= 0; viewColumn--) {
            TableColumn column = table.getColumnModel().getColumn(viewColumn);
            table.removeColumn(column);
        }

        Column[] visibleColumns = model.getNonEmptyVisibleColumns();
        for (int modelIndex = 0, columnCount = model.getColumnCount(); modelIndex < columnCount; modelIndex++) {
            if (!ObjectArrayUtils.containsReference(visibleColumns, model.getColumn(modelIndex))) continue;
            TableColumn column = tableColumns[modelIndex];
            column.setHeaderValue(null);
            table.addColumn(column);
        }
    }

    @Override
    public void dispose() {
        if (timeSeriesDialog != null) timeSeriesDialog.dispose();
    }

    /**
     * Gives the period a chart should zoom to: the filter period while an event time filter is
     * active, otherwise the configured view period.
     */
    Period getMaximumPeriod() {
        if (model.isColumnFiltered(FixedColumn.EVENT_TIME)) return filterPeriod;
        return getConfiguredViewPeriod();
    }

    /**
     * Lazily creates the view once with the display-unit setting and the fixed view mode; later
     * calls return the cached view.
     */
    private TimeSeriesView getTimeSeriesView() throws DataStoreException {
        if (timeSeriesView != null) return timeSeriesView;
        TimeSeriesView view = environment.createTimeSeriesView();
        view.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
        view.setViewMode(timeSeriesViewMode);
        timeSeriesView = view;
        return view;
    }

    /**
     * Replaces the data while keeping the selection. The selected events and columns are captured
     * before the model changes, because the new data can move rows. The same array reference is
     * treated as no change, after marking loading as done.
     */
    public void setThresholdEvents(ThresholdEvent[] thresholdEvents) {
        loadProgress = 100;
        if (model.getThresholdEvents() == thresholdEvents) return;
        ThresholdEvent[] selectedThresholdEvents = getSelectedThresholdEvents();
        Column[] selectedColumns = getSelectedColumns();
        // Events are disabled while the model changes, so the transient selection changes do not
        // reach the chart dialog.
        try (AutoOff eventsDisabled = disableEvents.set()) {
            model.setThresholdEvents(thresholdEvents, environment.isDisplayUnitsUsed());
        }
        showHideColumns();
        updateFooter();
        // Sorts before restoring the selection, so the restored row indexes refer to the final row
        // order.
        model.sort();
        setSelectedColumns(selectedColumns);
        if (selectedThresholdEvents.length > 0) setSelectedRows(selectedThresholdEvents);
        JTableUtils.scrollRowToVisible(table, table.getSelectedRow(), table.getSelectedColumn(), VerticalAlignment.NONE);
        // Resets the cached view to the fixed mode in case the chart dialog changed it.
        if (timeSeriesView != null) timeSeriesView.setViewMode(timeSeriesViewMode);
    }

    /**
     * Collects the time series sets of all selected rows, each recreated for the location in that
     * row's LOCATION_ID column. A HashSet removes duplicates across rows, and the result is NONE
     * when no row contributes a set.
     */
    private TimeSeriesSets getSelectedTimeSeriesSets() {
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length == 0) return TimeSeriesSets.NONE;
        Set<TimeSeriesSet> set = new HashSet<>(selectedRows.length);
        int validSelectedRows = 0;
        for (int viewRow : selectedRows){
            TimeSeriesSet[] timeSeriesSets = model.getTimeSeriesSets(viewRow);
            if (timeSeriesSets == TimeSeriesSet.clasz.emptyArray()) continue;
            String locationId = (String)model.getValueAt(viewRow, model.indexOf(FixedColumn.LOCATION_ID));
            Location location = environment.getRegionConfig().getLocations().get(locationId);
            ObjectArrayUtils.forEach(timeSeriesSets, timeSeriesSet -> set.add(timeSeriesSet.createForLocation(location)));
            validSelectedRows++;
        }
        if (validSelectedRows == 0) return TimeSeriesSets.NONE;
        return new TimeSeriesSets(TimeSeriesSet.clasz.newArrayFrom(set));
    }

    /**
     * Resolves the relative period against the current system time, so the result moves as that
     * time advances.
     */
    private Period getConfiguredViewPeriod() {
        return configuredEventTimeViewPeriod != null? configuredEventTimeViewPeriod.getPeriod(environment.getSystemTime()): new RelativePeriod(-864000000L, 864000000L).getPeriod(environment.getSystemTime());
    }

    boolean isOnlyApprovedForecastsVisible() {
        return onlyApprovedForecastsVisible;
    }
}
