/*
 * A Swing panel that lists threshold events in a JTable backed by ThresholdEventsModel. Users can
 * filter, sort, hide and persist columns, acknowledge events, export rows to CSV and open a time
 * series chart for the selected events. setThresholdEvents replaces the model data, rebuilds the
 * view columns from a TableColumn array made once, sorts, and restores the selection by event and
 * column identity. The disableEvents guard stops the selection listener from reacting to these
 * programmatic changes. While the chart dialog is alive, every user row selection is pushed into
 * it. The scroll pane border serves as a footer showing load progress or the visible count.
 */
package nl.ixvodex.fews.gui.plugin.thresholdeventsviewer;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoStatistics;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.swing.CheckBoxListEntry;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JCheckBoxList;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.SimpleFileFilter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.VerticalAlignment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * Implements Disposable so the owner can close the chart dialog and the column dialog, which this
 * panel creates and holds.
 */
public class ThresholdEventsTablePanel extends JPanel implements Disposable {

    private static final Logger log = LogManager.getLogger();
    /**
     * Variable name, under the THRESHOLD_EVENT_DISPLAY group in UserSettings, that holds the
     * visible column local names joined with ';'.
     */
    public static final String VISIBLE_COLUMNS = "visibleColumns";
    public static final String THRESHOLD_EVENT_DISPLAY = "ThresholdEventDisplay";

    private final FewsEnvironment environment;
    private final ThresholdEventsModel model;
    private final JTable table;
    private final JScrollPane scrollPane;
    private final JMenuItem toggleCurrentForecasts;
    /**
     * One TableColumn per model column, indexed by model index and created once. showHideColumns
     * re-adds these same instances instead of new ones, so a width the user set on a column stays
     * with it.
     */
    private TableColumn[] tableColumns;

    /**
     * Null until the chart is first opened. isAlive() decides whether it is still shown and should
     * follow the selection.
     */
    private FewsExplorerPluginFrame timeSeriesDialog = null;
    /**
     * Built lazily by getTimeSeriesView and reused for every later chart update.
     */
    private TimeSeriesView timeSeriesView = null;
    /**
     * Percentage from 0 to 100. Below 100 the footer shows the percentage instead of the event
     * count.
     */
    private int loadProgress = 100;
    /**
     * When true, the footer shows "Too many rows" instead of the count. setLoadProgress resets it
     * to false.
     */
    private boolean truncatedForMemoryReasons = false;
    /**
     * Set around programmatic selection and model changes so that selectionListener ignores the
     * events they fire.
     */
    private final AutoOff disableEvents = new AutoOff();
    /**
     * Read from the region configuration and may be null, in which case getConfiguredViewPeriod
     * falls back to ten days either side of the system time.
     */
    private final RelativePeriod configuredEventTimeViewPeriod;
    /**
     * Last period applied in the event-time dialog. getMaximumPeriod returns it only while the
     * EVENT_TIME filter is active.
     */
    private Period filterPeriod = null;
    private boolean onlyApprovedForecastsVisible = true;
    private JDialog showColumnsDialog;
    /**
     * Check-box list shown inside showColumnsDialog. okActionListener reads its checked entries.
     */
    private final JCheckBoxList columnsList;

    /**
     * Uses JTable's first selected column and first selected row, so with a multi-cell selection
     * only that one cell decides the filter. It does nothing if either is missing.
     */
    private void filterForSelectionActionListener() {
        Column column = getColumn(table.getSelectedColumn());
        if (column == null) {
            return;
        }
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1)
            return;
        filterForColumn(column, selectedRow);
    }

    /**
     * After the filter is removed the rows change, so showHideColumns is rerun to match the
     * model's non-empty visible columns, and the footer count is refreshed.
     */
    private void removeFilterForColumnActionListener() {
        Column column = getColumn(table.getSelectedColumn());
        if (column == null) {
            return;
        }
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

    /**
     * Sorting only reorders rows within the same model, so a repaint is enough and the columns are
     * not rebuilt.
     */
    private void sortColumnActionListener() {
        Column column = getColumn(table.getSelectedColumn());
        if (column == null) {
            return;
        }
        model.sortColumn(column);
        table.repaint();
    }

    /**
     * Acknowledges the events of the selected rows. getSelectedThresholdEvents returns an empty
     * array when any selected row has no event, so such a selection does nothing. Checked model
     * exceptions are rethrown unchecked.
     */
    private void acknowledgeForSelectionActionListener() {
        ThresholdEvent[] selectedThresholdEvents = getSelectedThresholdEvents();
        if (selectedThresholdEvents.length == 0) {
            return;
        }
        try {
            model.acknowledgeEvents(selectedThresholdEvents);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        table.repaint();
    }

    /**
     * Mirror of the acknowledge action: it shares the same empty-selection rule and exception
     * wrapping, and calls unAcknowledgeEvents instead.
     */
    private void unAcknowledgeForSelectionActionListener() {
        ThresholdEvent[] selectedThresholdEvents = getSelectedThresholdEvents();
        if (selectedThresholdEvents.length == 0) { return; }

        try {
            model.unAcknowledgeEvents(selectedThresholdEvents);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        table.repaint();
    }

    /**
     * Acknowledges every event the model returns from getThresholdEvents, whatever is selected in
     * the table.
     */
    private void acknowledgeAllActionListener() {
        ThresholdEvent[] thresholdEvents = model.getThresholdEvents();
        if (thresholdEvents.length == 0) { return; }

        try {
            model.acknowledgeEvents(thresholdEvents);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        table.repaint();
    }

    /**
     * Allows one chart dialog at a time. If one is alive, it returns without touching it, and that
     * dialog follows the selection through selectionListener instead. A new dialog gets its
     * selection before run is called, so it opens already showing the selected series.
     */
    private void showTimeSeriesDialogActionListener() {
        if (timeSeriesDialog != null && timeSeriesDialog.isAlive()) {
            return;
        }

        ThresholdEventInfo selectedThresholdEventInfo = getSelectedThresholdEventInfo();
        if (selectedThresholdEventInfo == null) {
            return;
        }

        // The check covers the forecast and external historical sets together, since
        // getTimeSeriesSets combines both groups.
        if (!domainParametersEqualForAll(selectedThresholdEventInfo.getTimeSeriesSets())) {
            JOptionPane.showMessageDialog(this, "All selected time series should share the same domain parameters");
            return;
        }

        TimeSeriesDialog dialog = new TimeSeriesDialog("Threshold Events viewer");
        dialog.initTimeDialog(environment);
        dialog.markAsNonDockableDialog();

        timeSeriesDialog = new FewsExplorerPluginFrame(WindowUtils.getParentFrame(this), dialog);
        setSelectionInTimeSeriesDialog(selectedThresholdEventInfo);
        try {
            timeSeriesDialog.run(environment, "chart");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Compares each set's domain parameters with those of the first set using equals. An empty
     * collection counts as equal. For example, with sets whose parameters are A, A and B, the loop
     * returns false at index 2.
     */
    private static boolean domainParametersEqualForAll(TimeSeriesSets sets) {
        if (sets.isEmpty()) {
            return true;
        }
        Parameters domainParameters = sets.get(0).getDomainParameters();
        for (int i = 1; i < sets.size(); i++) {
            if (!domainParameters.equals(sets.get(i).getDomainParameters())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts in the last export directory when one is stored. It replaces every default filter
     * with a single CSV filter. Only an explicit cancel returns early, and any other dialog result
     * goes on to the selected file check.
     */
    private void exportToCsvActionListener() {
        JFileChooser chooser = new FastFileChooser();
        if (UserSettings.variableExistsAndNotEmpty("Export", "LastUsedExportDir"))
            chooser.setCurrentDirectory(new File(UserSettings.getString("Export", "LastUsedExportDir")));
        FileFilter[] choosableFileFilters = chooser.getChoosableFileFilters();
        for (FileFilter filter : choosableFileFilters)
            chooser.removeChoosableFileFilter(filter);
        SimpleFileFilter filter = new SimpleFileFilter(new String[]{"csv"}, "CSV files");
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
        int exportOptionChosenFromDialog = chooser.showSaveDialog(getParent());
        if (exportOptionChosenFromDialog == JFileChooser.CANCEL_OPTION)
            return;

        File selectedFile = chooser.getSelectedFile();
        if (selectedFile == null)
            return;

        // A write failure is shown to the user and not rethrown. The directory below is saved in
        // either case.
        try {
            writeCsvFile(selectedFile);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(getParent(), ExceptionUtils.getMessage(e));
        }
        UserSettings.setString("Export", "LastUsedExportDir", chooser.getCurrentDirectory().getPath());

    }

    /**
     * Writes a header row and then one line per row, with ',' as separator and '"' as quote
     * character. More than one selected column limits the output to those columns, and the same
     * rule applies to rows. For example, with 3 of 8 columns selected the lines hold 3 values, but
     * with a single selected column all 8 are written.
     */
    private void writeCsvFile(File file) throws IOException {
        final int selectedRowCount = table.getSelectedRowCount();
        final int selectedColumnCount = table.getSelectedColumnCount();
        final int columnCount = table.getColumnCount();
        try (Transaction transaction = new Transaction();
             LineWriter writer = new LineWriter(file, Charset.defaultCharset(), transaction)) {
            // Sized once and reused for every line, so each line must fill exactly this many
            // entries. The column filter inside both loops is the same as the one used to size it.
            final String[] values = new String[selectedColumnCount > 1 ? selectedColumnCount : columnCount];
            for (int i = 0, index = 0; i < columnCount; i++) {
                if (selectedColumnCount > 1 && !table.isColumnSelected(i)) continue;

                // Header names come from the model column at the converted index, so the header
                // follows the on-screen column order just as the cells do.
                values[index++] = model.getColumn(table.convertColumnIndexToModel(i)).toString();
            }
            writer.writeLine(values, ',', '"');

            for (int row = 0, rowCount = table.getRowCount(); row < rowCount; row++) {
                if (selectedRowCount > 1 && !table.isRowSelected(row)) continue;

                for (int column = 0, index = 0; column < columnCount; column++) {
                    if (selectedColumnCount > 1 && !table.isColumnSelected(column)) continue;
                    Object valueAt = table.getValueAt(row, column);
                    // Null cells are written as an empty field.
                    values[index++] = valueAt == null ? "" : valueAt.toString();
                }
                writer.writeLine(values, ',', '"');
            }
            // Commit is reached only after every line is written. On an exception,
            // try-with-resources closes the writer and transaction without commit.
            transaction.commit();
        }
    }

    /**
     * A double click on a cell toggles the filter for that cell's column and row. Clicks outside
     * any cell or column are ignored.
     */
    private void timeSeriesTableMouseClickedListener(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }

        Point point = e.getPoint();
        Column column = getColumn(table.columnAtPoint(point));
        if (column == null) {
            return;
        }

        int rowAtPoint = table.rowAtPoint(point);
        if (rowAtPoint == -1) {
            return;
        }

        filterForColumn(column, rowAtPoint);
    }

    /**
     * Each branch toggles: a filtered column loses its filter, otherwise one is added. EVENT_TIME
     * takes a period from a dialog preset with the configured view period, EVENT_VALUE takes an
     * operator and value from a dialog, and any other column gets an equality filter on the
     * clicked cell's value.
     */
    private void filterForColumn(Column column, int row) {
        boolean columnFiltered = model.isColumnFiltered(column);
        if (column == FixedColumn.EVENT_TIME) {
            if (columnFiltered) {
                model.removeFilterForColumn(FixedColumn.EVENT_TIME);
            } else {
                PeriodSelectionDialog dialog = new PeriodSelectionDialog(environment.getExplorerFrame(), true);
                dialog.setDateTimeFormat(environment.getDateFormat());
                dialog.setPeriod(getConfiguredViewPeriod());
                // Unlike the value branch, this listener does not call applyFilters itself. It
                // records filterPeriod so that getMaximumPeriod can zoom the chart to it.
                dialog.setApplyListener(event -> {
                    filterPeriod = dialog.getPeriod();
                    model.filterFor(FixedColumn.EVENT_TIME, new EventTimeFilter(filterPeriod));
                });
                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                dialog.setVisible(true);
            }
        } else if (column == FixedColumn.EVENT_VALUE) {
            if (columnFiltered) {
                model.removeFilterForColumn(FixedColumn.EVENT_VALUE);
            } else {

                final ValueSelectionDialog dialog = new ValueSelectionDialog(environment.getExplorerFrame(), true);
                Object value = model.getValue(row, FixedColumn.EVENT_VALUE);
                // A row without an event value returns before the dialog opens, and also skips the
                // applyFilters and footer update at the end.
                if (value == null) {
                    return;
                }
                // The cast from Object unboxes a Float, so the model must return a Float here or a
                // ClassCastException follows.
                dialog.setValue( (float) value );
                dialog.setApplyListener(event -> {
                    model.filterFor(FixedColumn.EVENT_VALUE, new EventValueFilter(dialog.getOperator(), dialog.getValue() ));
                    model.applyFilters();
                });
                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                dialog.setVisible(true);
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
     * Ctrl-click on a header hides that column. A plain click sorts by it.
     */
    private void tableHeaderMouseClickedListener(MouseEvent e) {
        Column column = getColumn(table.getColumnModel().getColumnIndexAtX(e.getX()));
        if (column == null) {
            return;
        }

        if (e.isControlDown()) {
            model.hideColumn(column);
            showHideColumns();
        } else {
            model.sortColumn(column);
            table.repaint();
        }
    }

    /**
     * Acts only when the chart dialog is alive and the selection maps to at least one usable
     * event. It reloads the dialog's headers and asks it to show the selected sets.
     */
    private void selectionListener() {
        if (disableEvents.isSet()) {
            return;
        }

        if (timeSeriesDialog != null && timeSeriesDialog.isAlive()) {
            ThresholdEventInfo selectedThresholdEventInfo = getSelectedThresholdEventInfo();
            if (selectedThresholdEventInfo == null) {
                return;
            }

            setSelectionInTimeSeriesDialog(selectedThresholdEventInfo);
            ((TimeSeriesDialog) timeSeriesDialog.getPluginPanel()).showSelectedTimeSeriesSets();
        }
    }

    /**
     * The order matters here. createColumns must run before createShowColumnsDialog, which walks
     * tableColumns. loadColumnVisibility must push the stored visibility into the model before
     * showHideColumns builds the view.
     */
    ThresholdEventsTablePanel(FewsEnvironment environment, TimeSeriesSet[] timeSeriesSets) {
        this.environment = environment;
        configuredEventTimeViewPeriod = environment.getRegionConfig().getThresholdValueSets().getEventTimeViewPeriod();

        model = new ThresholdEventsModel(environment, timeSeriesSets);
        table = new JTable(model);
        // Stops JTable from rebuilding its columns when the model changes, leaving showHideColumns
        // as the only place that decides which columns are shown.
        table.setAutoCreateColumnsFromModel(false);
        table.setRowSelectionAllowed(true);
        // Allowing both row and column selection gives cell-range selection, which
        // getSelectedColumns and the CSV export rely on.
        table.setColumnSelectionAllowed(true);
        // Columns keep their own widths and the scroll pane scrolls horizontally instead of
        // squeezing them.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        DataTipManager.get().register(table);

        ThresholdEventsTableCellRenderer renderer = new ThresholdEventsTableCellRenderer(model);
        table.setDefaultRenderer(Object.class, renderer);

        table.addMouseListener(new MouseClickedAdapter(e -> timeSeriesTableMouseClickedListener(e)));
        table.getSelectionModel().addListSelectionListener(event -> selectionListener());
        // Repaints the header on each column-selection change so it redraws for the new selection.
        table.getColumnModel().getSelectionModel().addListSelectionListener(event -> table.getTableHeader().repaint());

        table.getTableHeader().addMouseListener(new MouseClickedAdapter(e -> tableHeaderMouseClickedListener(e)));

        scrollPane = new JScrollPane(table);
        scrollPane.setAutoscrolls(false);

        //create the context menu (popup)
        JPopupMenuPlus popupMenu = new JPopupMenuPlus();
        popupMenu.setTextPrefixedWithNumber(false);
        popupMenu.setInvoker(table);

        // create the context menu content
        toggleCurrentForecasts = new JMenuItem(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.ShowAllForecasts"));

        popupMenu.add(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.FilterForSelection"), "INSERT", event -> filterForSelectionActionListener());
        popupMenu.add(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.RemoveFilterForColumn"), "F3", event -> removeFilterForColumnActionListener());
        popupMenu.add(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.RemoveAllFilters"), "F4", event -> removeAllFiltersActionListener());
        popupMenu.add(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.SortColumn"), "F5", event -> sortColumnActionListener());
        // showColumnsDialog is assigned later in this constructor, before the menu can be used.
        popupMenu.add("Show / Hide Columns", null, event -> showColumnsDialog.setVisible(true));
        popupMenu.add(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.AcknowledgeSelection"), "F6", event -> acknowledgeForSelectionActionListener());
        popupMenu.add(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.AcknowledgeAll"), "F7", event -> acknowledgeAllActionListener());
        popupMenu.add(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.UnAcknowledgeSelection"), "F8", event -> unAcknowledgeForSelectionActionListener());
        popupMenu.add(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.ShowTimeSeriesDialog"), "F9", event -> showTimeSeriesDialogActionListener());
        popupMenu.add(toggleCurrentForecasts, "F10", null, event -> toggleCurrentForecastActionListener());
        popupMenu.add(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.ExportToCsv"), "F11", event -> exportToCsvActionListener());
        popupMenu.registerAsContextMenu();

        // setup
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);

        table.getTableHeader().setDefaultRenderer(new RowHeaderRenderer(table.getTableHeader().getDefaultRenderer()));

        createColumns();

        columnsList = new JCheckBoxList();
        // A null result, meaning nothing is stored, makes the dialog check every column.
        showColumnsDialog = createShowColumnsDialog(loadColumnVisibility());

        showHideColumns();
    }

    /**
     * Builds one check-box entry per column index, checked when no visibility is stored or the
     * column is in the given set. Each call gives the shared columnsList a new list model, and the
     * Ok button applies the choice through okActionListener.
     */
    public JDialog createShowColumnsDialog(Set<Column> visibleColumns) {
        final JDialog dialog = new JDisposableDialog();
        dialog.setIconImages(FewsIcons.getFewsIcons());

        final JPanel panel = new JPanel();

        final DefaultListModel model = new DefaultListModel();
        for (int i = 0; i < tableColumns.length; i++) {
            Column column = getColumn(i);
            if (column == null) continue;
            String localName = column.getLocalName();
            boolean enable = visibleColumns == null || visibleColumns.contains(column);
            model.addElement(new CheckBoxListEntry(column, localName, enable));
        }

        columnsList.setModel(model);

        panel.setLayout(new BorderLayout());
        panel.add(columnsList, BorderLayout.NORTH);
        dialog.add(panel);

        final JButton button = new JButton("Ok");
        button.addActionListener(this::okActionListener);
        panel.add(button, BorderLayout.SOUTH);

        dialog.pack();

        return dialog;
    }

    /**
     * Stores the text of each checked entry joined with ';'; for example, two checked columns
     * named A and B give "A;B". It then reads that setting back through loadColumnVisibility,
     * which maps the names to columns and sets them on the model, before rebuilding the view.
     */
    private void okActionListener(ActionEvent event) {
        final List checkedItems = columnsList.getCheckedItems();
        UserSettings.setString(THRESHOLD_EVENT_DISPLAY, VISIBLE_COLUMNS, TextUtils.join((String[]) Clasz.strings.newArrayFromMapped(checkedItems, item -> ((AbstractButton)item).getText()), ';'));
        loadColumnVisibility();
        showHideColumns();
        showColumnsDialog.setVisible(false);
    }

    /**
     * Flips the flag that isOnlyApprovedForecastsVisible reports. The menu text names the state
     * the next click switches to.
     */
    private void toggleCurrentForecastActionListener() {
        if(onlyApprovedForecastsVisible) {
            toggleCurrentForecasts.setText(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.ShowCurrentForecasts"));
            onlyApprovedForecastsVisible = false;
        } else {
            toggleCurrentForecasts.setText(ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.ShowAllForecasts"));
            onlyApprovedForecastsVisible = true;
        }
    }

    /**
     * Returns null when nothing is stored. Otherwise it maps each stored name to a model column,
     * skips names that match none, and sets the result as the model's visible columns. For
     * example, "A;X" where only A matches gives {A}. An IllegalArgumentException from the model
     * also yields null.
     */
    private Set<Column> loadColumnVisibility() {
        String visibleColumnsRaw = UserSettings.getString(THRESHOLD_EVENT_DISPLAY, VISIBLE_COLUMNS, null);
        if (visibleColumnsRaw == null) {
            return null;
        }

        String[] columnIds = TextUtils.split(visibleColumnsRaw, ';');
        try {
            HashSet<Column> columns = new HashSet<>();
            for (String columnId : columnIds) {
                final Column column = model.getColumnByLocalName(columnId);
                if (column != null) columns.add(column);
            }
            model.setVisibleColumns(columns);

            return columns;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Requires timeSeriesDialog to be non-null. It zooms the chart to getMaximumPeriod, builds
     * headers for the forecast infos of the selected runs, and appends headers for the external
     * historical sets. Any failure is rethrown unchecked.
     */
    private void setSelectionInTimeSeriesDialog(ThresholdEventInfo selectedThresholdEventInfo) {
        TimeSeriesDialog dialog = (TimeSeriesDialog)timeSeriesDialog.getPluginPanel();
        dialog.setDisplayTime(environment.getSystemTime());

        dialog.setZoomedPeriod(getMaximumPeriod());
        try {
            TimeSeriesView timeSeriesView = getTimeSeriesView();
            TimeSeriesInfos timeSeriesInfos = createTimeSeriesInfos(selectedThresholdEventInfo, timeSeriesView);
            timeSeriesView.createTimeSeriesHeaders(timeSeriesInfos);

            // create the fews time series headers and add the external historical ones
            final FewsTimeSeriesHeaders fewsTimeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesInfos);
            fewsTimeSeriesHeaders.add(timeSeriesView.createTimeSeriesHeaders(selectedThresholdEventInfo.externalHistoricalTimeSeriesSets));

            dialog.setSelectedTimeSeriesHeaders(fewsTimeSeriesHeaders);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        dialog.setViewMode(timeSeriesView.getViewMode());
    }

    /**
     * Maps selected view indices to model columns. An index at or beyond the current column count
     * leaves a null entry at that position.
     */
    public Column[] getSelectedColumns() {
        int[] columnIndices = table.getSelectedColumns();
        TableColumnModel columnModel = table.getColumnModel();

        Column[] result = new Column[columnIndices.length];
        for (int i = 0; i < columnIndices.length; i++) {
            final int columnIndex = columnIndices[i];
            if (columnIndex >= columnModel.getColumnCount()) {
                continue;
            }
            int modelIndex = columnModel.getColumn(columnIndex).getModelIndex();
            result[i] = model.getColumn(modelIndex);
        }
        return result;
    }

    /**
     * All or nothing: if any selected row has no event, the result is empty, so actions never run
     * on part of a selection.
     */
    private ThresholdEvent[] getSelectedThresholdEvents() {
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length == 0) {
            return ThresholdEvent.clasz.emptyArray();
        }

        ThresholdEvent[] thresholdEvents = new ThresholdEvent[selectedRows.length];
        int count = 0;
        for (final int row : selectedRows) {
            final ThresholdEvent thresholdEvent = model.getThresholdEvent(row);
            if (thresholdEvent == null) {
                return ThresholdEvent.clasz.emptyArray();
            }
            thresholdEvents[count++] = thresholdEvent;
        }
        return ThresholdEvent.clasz.resizeArray(thresholdEvents, count);
    }

    /**
     * -1, which JTable returns for "no column", maps to null. Any other value is taken as a view
     * index and converted to a model index.
     */
    private Column getColumn(int column) {
        if (column == -1) {
            return null;
        }

        int index = table.convertColumnIndexToModel(column);
        return model.getColumn(index);
    }

    /**
     * Each TableColumn is bound to model index i, so tableColumns[i] always shows model column i.
     */
    private void createColumns() {
        tableColumns = new TableColumn[model.getColumnCount()];

        for (int i = 0; i < tableColumns.length; i++) {
            tableColumns[i] = new TableColumn(i);
        }
    }

    /**
     * Clears the column selection and selects each column's current view index. Columns the model
     * no longer knows are skipped.
     */
    private void setSelectedColumns(Column[] columnIds) {
        TableColumnModel columnModel = table.getColumnModel();
        ListSelectionModel selectionModel = columnModel.getSelectionModel();

        try (AutoOff ignore = disableEvents.set()) {
            selectionModel.clearSelection();
            for (Column id : columnIds) {
                int modelIndex = model.indexOf(id);
                if (modelIndex == -1) {
                    continue;
                }

                int viewIndex = table.convertColumnIndexToView(modelIndex);
                selectionModel.addSelectionInterval(viewIndex, viewIndex);
            }
        }
    }

    /**
     * Clears the row selection and reselects the rows where the given events now sit after
     * sorting. Events no longer in the model are skipped.
     */
    private void setSelectedRows(ThresholdEvent[] selectedThresholdEvents) {
        ListSelectionModel selectionModel = table.getSelectionModel();
        try (AutoOff ignore = disableEvents.set()) {
            selectionModel.clearSelection();

            if (selectedThresholdEvents.length > 0) {
                final int i = model.indexOf(selectedThresholdEvents[0]);
                if (i != -1) {
                    selectionModel.setLeadSelectionIndex(i);
                }
            }

            for (final ThresholdEvent selectedThresholdEvent : selectedThresholdEvents) {
                final int row = model.indexOf(selectedThresholdEvent);
                if (row != -1) {
                    selectionModel.addSelectionInterval(row, row);
                }
            }
        }
    }

    /**
     * Repeated values are ignored, so the footer is redrawn only when the percentage changes.
     */
    void setLoadProgress(int loadProgress) {
        if (this.loadProgress == loadProgress) {
            return;
        }

        this.loadProgress = loadProgress;
        truncatedForMemoryReasons = false;
        updateFooter();
    }


    /**
     * For example, a progress of 40 shows the events label followed by "40%", while 100 shows the
     * model's visible time series count instead.
     */
    private void updateFooter() {
        if (truncatedForMemoryReasons) {
            SwingUtils.setBorderTitle(scrollPane, "Too many rows", 6);
        } else {
            String value = loadProgress < 100 ? loadProgress + "%" : Integer.toString(model.getVisibleTimeSeriesCount());
            String events = ThresholdEventsModel.MESSAGES.getString("ThresholdEventsLister.Events");
            SwingUtils.setBorderTitle(scrollPane, events + " " + value, 6);
        }
    }

    /**
     * Removes view columns from last to first, because removing one shifts the indices of those
     * after it. It re-adds the columns the model reports as visible and non-empty, in model order
     * and matched by reference.
     */
    private void showHideColumns() {
        // remove all columns from view
        for (int i = table.getColumnCount() - 1; i >= 0; i--) {
            table.removeColumn(table.getColumnModel().getColumn(i));
        }

        Column[] visibleColumns = model.getNonEmptyVisibleColumns();
        for (int i = 0, columnCount = model.getColumnCount(); i < columnCount; i++) {
            if (ObjectArrayUtils.containsReference(visibleColumns, model.getColumn(i))) {
                TableColumn tableColumn = tableColumns[i];
                // Clearing the header makes JTable.addColumn fetch the name from the model again.
                tableColumn.setHeaderValue(null); // will be retrieved from model
                table.addColumn(tableColumn);
            }
        }

    }

    /**
     * Only the two dialogs are released here.
     */
    @Override
    public void dispose() {
        if (timeSeriesDialog != null)
            timeSeriesDialog.dispose();
        if (showColumnsDialog != null)
            showColumnsDialog.dispose();
    }

    /**
     * While an event-time filter is active the chart is zoomed to that filter's period, otherwise
     * to the configured view period.
     */
    Period getMaximumPeriod() {
        if (model.isColumnFiltered(FixedColumn.EVENT_TIME)) {
            return filterPeriod;
        } else {
            return getConfiguredViewPeriod();
        }
    }

    /**
     * The view is overruled to cover any time, in selected-runs mode, so the chart shows all
     * values of the runs behind the chosen events.
     */
    private TimeSeriesView getTimeSeriesView() throws DataStoreException {
        if (timeSeriesView != null) {
            return timeSeriesView;
        }
        final TimeSeriesView newView = environment.createTimeSeriesView();
        newView.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());

        // Create a time series view with all values of the headers of the selected time series sets
        newView.setOverrulingViewPeriod(Period.ANY_TIME);
        newView.setOverruleViewPeriodAlways(true);
        newView.setViewMode(TimeSeriesViewMode.SELECTED_RUNS);
        newView.setCalculatedStatistics(TimeSeriesInfoStatistics.TIME_SERIES_GROUP);
        newView.setMaximumViewPeriod(Period.ANY_TIME);

        timeSeriesView = newView;
        return newView;
    }

    /**
     * loadProgress is reset to 100 before the identity check, so it is reset even when the same
     * array is passed again and nothing else changes. Caller-supplied selected events take
     * precedence, and an empty array keeps the table's current selection.
     */
    public void setThresholdEvents(ThresholdEvent[] thresholdEvents, ThresholdEvent[] selectedThresholdEvents) {
        loadProgress = 100;

        // try not to reset events if the same
        if(model.getThresholdEvents() == thresholdEvents) {
            return;
        }
        ThresholdEvent[] selected;
        if (selectedThresholdEvents.length > 0) {
            selected = selectedThresholdEvents;
        } else {
            selected = getSelectedThresholdEvents();
        }
        // Captured before the model is replaced and before showHideColumns and sort, which remove
        // columns and reorder rows, and restored afterwards by event and column identity rather
        // than by index.
        Column[] selectedColumns = getSelectedColumns();

        // Replacing the model data fires selection changes that must not reach the chart dialog.
        try (AutoOff ignore = disableEvents.set()) {
            model.setThresholdEvents(thresholdEvents, environment.isDisplayUnitsUsed());
        }

        showHideColumns();
        updateFooter();

        // Sorting runs after the columns are rebuilt and before the selection is restored, so the
        // restored rows reflect the final order.
        model.sort();

        setSelectedColumns(selectedColumns);
        setSelectedRows(selected);

        // Scrolls the first restored selected cell into view.
        JTableUtils.scrollRowToVisible(table, table.getSelectedRow(), table.getSelectedColumn(), VerticalAlignment.NONE);
    }

    /**
     * Collects, for the selected rows, the task runs and the time series sets re-targeted to each
     * row's location, split into forecast and external historical groups. Sets and runs are
     * deduplicated. Rows without an event, a known run or any time series sets are skipped, and
     * null is returned when no row remains.
     */
    private ThresholdEventInfo getSelectedThresholdEventInfo() {
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length == 0) {
            return null;
        }

        TaskRunDescriptors taskRunDescriptorList = environment.getDataStore().getRuns().getTaskRunDescriptors();

        Set<TimeSeriesSet> forecastTimeSeriesSets = new HashSet<>(selectedRows.length);
        Set<TimeSeriesSet> externalHistoricalTimeSeriesSets = new HashSet<>(selectedRows.length);
        UniqueList<TaskRunDescriptor > taskRunDescriptors = TaskRunDescriptor.clasz.newUniqueList(selectedRows.length);
        int validRows = 0;
        for (final int row : selectedRows) {
            final ThresholdEvent thresholdEvent = model.getThresholdEvent(row);
            if (thresholdEvent == null) {
                continue;
            }

            TaskRunDescriptor taskRunDescriptor = taskRunDescriptorList.get(thresholdEvent.getSystemActivityDescriptor());
            if (taskRunDescriptor == null) {
                continue;
            }

            TimeSeriesSet[] timeSeriesSets = model.getTimeSeriesSets(thresholdEvent);
            // Compares by reference with the shared empty array, so this skips only rows for which
            // the model returns that exact instance.
            if (timeSeriesSets == TimeSeriesSet.clasz.emptyArray()) {
                continue;
            }

            // The location id is read from the model for this row, so it is found even when the
            // location column is not displayed.
            String locationId = (String) model.getValue(row, FixedColumn.LOCATION_ID);
            final Location location = environment.getRegionConfig().getLocations().get(locationId);
            for (TimeSeriesSet timeSeriesSet: timeSeriesSets ) {
                if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL) {
                    externalHistoricalTimeSeriesSets.add(timeSeriesSet.createForLocation(location));
                } else {
                    forecastTimeSeriesSets.add(timeSeriesSet.createForLocation(location));
                }
            }

            taskRunDescriptors.add(taskRunDescriptor);
            validRows++;
        }

        if (validRows == 0) {
            return null;
        }

        final TaskRunDescriptor[] activityArray = TaskRunDescriptor.clasz.newArrayFrom(taskRunDescriptors);
        return new ThresholdEventInfo(
                TaskRunDescriptorSelection.asSelection(activityArray),
                new TimeSeriesSets(TimeSeriesSet.clasz.newArrayFrom(forecastTimeSeriesSets)),
                new TimeSeriesSets(TimeSeriesSet.clasz.newArrayFrom(externalHistoricalTimeSeriesSets))
        );
    }

    /**
     * Carries the selected runs and the two groups of location-specific sets from
     * getSelectedThresholdEventInfo to the chart setup.
     */
    private static class ThresholdEventInfo {
        private final TaskRunDescriptorSelection taskRunDescriptorSelection;
        private final TimeSeriesSets forecastTimeSeriesSets;
        private final TimeSeriesSets externalHistoricalTimeSeriesSets;

        ThresholdEventInfo(TaskRunDescriptorSelection taskRunDescriptorSelection, TimeSeriesSets forecastTimeSeriesSets, TimeSeriesSets externalHistoricalTimeSeriesSets) {
            this.taskRunDescriptorSelection = taskRunDescriptorSelection;
            this.forecastTimeSeriesSets = forecastTimeSeriesSets;
            this.externalHistoricalTimeSeriesSets = externalHistoricalTimeSeriesSets;
        }

        /**
         * Combines both groups into one collection, used for the domain-parameter check before the
         * chart opens.
         */
        TimeSeriesSets getTimeSeriesSets() {
            return new TimeSeriesSets(new TimeSeriesSets[]{forecastTimeSeriesSets, externalHistoricalTimeSeriesSets});
        }
    }

    /**
     * Without a configured period, the window is 10 × 24 × 60 × 60 × 1000 = 864,000,000 ms, or ten
     * days, on each side of the system time.
     */
    private Period getConfiguredViewPeriod() {
        if (configuredEventTimeViewPeriod != null) {
            return configuredEventTimeViewPeriod.getPeriod(environment.getSystemTime());
        } else {
            // ten days before and after the system time
            return new RelativePeriod(-10 * 24 * 60 * 60 * 1000L, 10 * 24 * 60 * 60 * 1000L).getPeriod(environment.getSystemTime());
        }
    }

    /**
     * Reports the state set by the forecasts toggle in the context menu.
     */
    boolean isOnlyApprovedForecastsVisible() {
        return onlyApprovedForecastsVisible;
    }

    /**
     * Reads the infos of the selected runs and keeps only scalar infos matching the forecast sets,
     * excluding the external historical ones. The finally block ends the database-reading mark
     * even on failure. On a DataStoreException it logs the error and returns no infos, so the
     * chart gets only the external historical headers.
     */
    private TimeSeriesInfos createTimeSeriesInfos(ThresholdEventInfo selectedThresholdEventInfo, TimeSeriesView timeSeriesView) {
        final SystemActivityDescriptor[] systemActivityDescriptors = selectedThresholdEventInfo.taskRunDescriptorSelection.getSystemActivityDescriptors();

        environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReading();
        try {
            TimeSeriesInfos infos = timeSeriesView.readInfos(systemActivityDescriptors);
            // filter only for the forecasts for which the event was calculated, not the external historical ones
            return ThresholdEventsUtils.filterTimeSeriesInfos(infos, selectedThresholdEventInfo.forecastTimeSeriesSets, TimeSeriesValueType.SCALAR);
        } catch (DataStoreException e) {
            log.error("Cannot show time series associated with the selected ThresholdEvent(s) :  %s", e);
            return TimeSeriesInfos.NONE;
        } finally {
            environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
        }
    }
}
