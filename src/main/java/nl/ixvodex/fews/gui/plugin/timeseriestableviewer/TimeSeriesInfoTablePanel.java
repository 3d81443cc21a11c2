/*
 * Shows a table of time series infos where the user filters, sorts and hides columns, and opens
 * chart, spatial and rating curve windows for the selected rows. The TimeSeriesInfoModel holds the
 * rows, filters, sort order and column visibility. After each change the panel rebuilds the
 * JTable's columns from the model in showHideColumns, reusing one TableColumn per Column made once
 * in createColumns. Popup entries, double clicks and header clicks all map a view column to a
 * Column through getColumn and then change the model. A chart or spatial window opened here stays
 * linked: row selection changes are pushed into whichever of them is still alive.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.grid.GridDisplay;
import nl.ixvodex.fews.gui.plugin.timeseries.RatingCurveFrame;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.TimeSeriesInfoModel.Column;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

import static javax.swing.JTable.AUTO_RESIZE_OFF;
import static nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType.GRID;
import static nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType.LONGITUDINAL_PROFILE;
import static nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType.POLYGON;
import static nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType.RATING_CURVE;
import static nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType.SAMPLE;
import static nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType.SCALAR;
import static nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN;
import static nl.ixvodex.util.WindowUtils.getParentFrame;

public class TimeSeriesInfoTablePanel extends JPanel {
    private final FewsEnvironment environment;
    private final TimeSeriesInfoModel model;
    private final JTable table;
    private final JScrollPane scrollPane;
    private final JLabel infoLabel;
    private final JPopupMenuPlus popupMenu;
    /**
     * One TableColumn per Column, indexed by ordinal and created once; showHideColumns adds and
     * removes these same objects, so each keeps its width across rebuilds.
     */
    private TableColumn[] tableColumns;
    /**
     * The last chart window opened; kept so a second one is refused while it is alive and so
     * selection changes can be forwarded to it.
     */
    private FewsExplorerPluginFrame timeSeriesDialog = null;
    private FewsExplorerPluginFrame gridDisplay = null;
    private TimeSeriesView timeSeriesView;
    /**
     * Fired after a column is hidden or all are unhidden through this panel's menu or header;
     * setColumnVisible does not fire it.
     */
    private final nl.ixvodex.util.Listeners<TimeSeriesInfoTablePanel> columnVisibilityChangeListeners = new nl.ixvodex.util.Listeners<>();

    private final ActionListener filterForSelectionActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            // Needs both a selected column and a selected row; an interval statistic column maps
            // to null, so nothing happens there.
            final Column column = getColumn(table.getSelectedColumn());
            if (column == null) return;
            final int rowIndex = table.getSelectedRow();
            if (rowIndex == -1) return;
            // Filters on the value of the selected cell; the columns are rebuilt from the model
            // afterwards.
            model.filterFor(rowIndex, column);
            model.applyFilters();
            showHideColumns();
        }
    };

    private final ActionListener removeFilterForColumnActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            final Column column = getColumn(table.getSelectedColumn());
            if (column == null) return;
            model.removeFilterForColumn(column);
            model.applyFilters();
            showHideColumns();
        }
    };

    private final ActionListener removeAllFiltersActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            model.removeAllFilters();
            model.applyFilters();
            showHideColumns();
        }
    };

    /**
     * Hides the selected column and tells the column visibility listeners.
     */
    private final ActionListener hideColumnActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            final Column column = getColumn(table.getSelectedColumn());
            if (column == null) return;
            model.hideColumn(column);
            showHideColumns();
            columnVisibilityChangeListeners.fire(TimeSeriesInfoTablePanel.this);
        }
    };


    private final ActionListener unhideColumnActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            model.unhideAllColumns();
            showHideColumns();
            columnVisibilityChangeListeners.fire(TimeSeriesInfoTablePanel.this);
        }
    };

    /**
     * Only repaints, because the row order lives in the model and the column set stays the same.
     */
    private final ActionListener sortColumnActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            final Column column = getColumn(table.getSelectedColumn());
            if (column == null) return;
            model.sortColumn(column);
            table.repaint();
        }
    };

    /**
     * Allows at most one chart window: while the previous one is alive this does nothing.
     */
    private final ActionListener showTimeSeriesDialogActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            if (timeSeriesDialog != null && timeSeriesDialog.isAlive()) return;

            // Only scalar, sample and longitudinal profile rows are charted; if none of them is
            // selected, no window opens.
            final TimeSeriesInfos infos = getSelectedTimeSeriesInfos(
                    SCALAR, SAMPLE, LONGITUDINAL_PROFILE
            );
            if (infos == null) return;

            final TimeSeriesDialog timeSeriesPanel = new TimeSeriesDialog("Database viewer");
            timeSeriesPanel.markAsNonDockableDialog();

            // The field must be set before setSelectionInTimeSeriesDialog, which reads the chart
            // panel from it.
            timeSeriesDialog = new FewsExplorerPluginFrame(getParentFrame(TimeSeriesInfoTablePanel.this), timeSeriesPanel);
            setSelectionInTimeSeriesDialog(infos);
            timeSeriesDialog.run(environment, "chart");
        }
    };

    /**
     * Allows at most one spatial window, in the same way as the chart window.
     */
    private final ActionListener showSpatialDisplayActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
            if (gridDisplay != null && gridDisplay.isAlive()) return;

            final TimeSeriesInfos infos = getSelectedTimeSeriesInfos(
                    GRID, POLYGON, LONGITUDINAL_PROFILE, SAMPLE, SCALAR
            );
            if (infos == null) return;

            final GridDisplay gridPanel = new GridDisplay();
            gridDisplay = new FewsExplorerPluginFrame(getParentFrame(TimeSeriesInfoTablePanel.this), gridPanel);
            try {
                // The selected infos become headers through the panel's TimeSeriesView; a data
                // store failure surfaces as an unchecked exception.
                gridPanel.setSelectedFewsTimeSeriesHeaders(timeSeriesView.createTimeSeriesHeaders(infos));
                gridPanel.setViewMode(ADDED_BY_SINGLE_TASK_RUN);
            } catch (DataStoreException e1) {
                throw new RuntimeException(e1);
            }
            gridDisplay.run(environment, null);
        }
    };

    /**
     * Has no single-window guard: each call reads the selected rating curve rows and opens a new
     * RatingCurveFrame, with the default region config.
     */
    private final ActionListener showRatingCurveActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {

            final TimeSeriesInfos infos = getSelectedTimeSeriesInfos(
                    RATING_CURVE
            );
            if (infos == null) return;

            try {
                final FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(infos);
                final TimeSeriesArrays arrays = timeSeriesView.read(headers);
                final RegionConfig regionConfig = environment.getDataStore().getConfig().getDefaultRegionConfig();
                final RatingCurveFrame frame = new RatingCurveFrame(regionConfig, arrays);
                frame.setVisible(true);
            } catch (final Exception e1) {
                throw new RuntimeException(e1);
            }
        }
    };

    /**
     * A double click toggles the filter on the clicked cell's column: it removes an existing
     * filter, or filters for that row's value. Clicks outside all rows or on interval statistic
     * columns are ignored.
     */
    private final MouseListener timeSeriesTableMouseListener = new MouseAdapter() {
        public void mouseClicked(final MouseEvent e) {
            if (e.getClickCount() != 2) return;
            final Point point = e.getPoint();
            final Column column = getColumn(table.columnAtPoint(point));
            if (column == null) return;
            final int rowIndex = table.rowAtPoint(point);
            if (rowIndex == -1) return;
            final boolean filtered = model.isColumnFiltered(column);
            if (filtered) {
                model.removeFilterForColumn(column);
            } else {
                model.filterFor(rowIndex, column);
            }
            model.applyFilters();
            showHideColumns();
        }
    };

    /**
     * A ctrl-click on a header hides that column and notifies the listeners; a plain click sorts
     * by it.
     */
    private MouseListener tableHeaderMouseListener = new MouseAdapter() {
        public void mouseClicked(final MouseEvent e) {
            // getColumnIndexAtX gives -1 to the right of the last column, which getColumn turns
            // into null.
            final Column column = getColumn(table.getColumnModel().getColumnIndexAtX(e.getX()));
            if (column == null) return;
            if (e.isControlDown()) {
                model.hideColumn(column);
                showHideColumns();
                columnVisibilityChangeListeners.fire(TimeSeriesInfoTablePanel.this);
            } else {
                model.sortColumn(column);
                table.repaint();
            }
        }
    };

    /**
     * Keeps the open windows in step with the row selection; each window only updates when the
     * selection holds rows of the value types it shows.
     */
    private ListSelectionListener selectionListener = new ListSelectionListener() {
        public void valueChanged(final ListSelectionEvent e) {
            if (timeSeriesDialog != null && timeSeriesDialog.isAlive()) {
                final TimeSeriesInfos infos = getSelectedTimeSeriesInfos(SCALAR, SAMPLE, LONGITUDINAL_PROFILE);
                if (infos != null) {
                    setSelectionInTimeSeriesDialog(infos);
                    TimeSeriesDialog panel = (TimeSeriesDialog)timeSeriesDialog.getPluginPanel();
                    panel.showSelectedTimeSeriesSets();
                }
            }
            if (gridDisplay != null && gridDisplay.isAlive()) {
                final TimeSeriesInfos infos = getSelectedTimeSeriesInfos(GRID, POLYGON, LONGITUDINAL_PROFILE, SCALAR, SAMPLE);
                // This return skips only the spatial update; the chart update above has already
                // happened.
                if (infos == null) return;
                try {
                    GridDisplay gridPanel = (GridDisplay)gridDisplay.getPluginPanel();
                    gridPanel.setSelectedFewsTimeSeriesHeaders(timeSeriesView.createTimeSeriesHeaders(infos));
                    gridPanel.setViewMode(ADDED_BY_SINGLE_TASK_RUN);
                    gridPanel.showSelectedTimeSeriesHeaders();
                } catch (Exception e1) {
                    throw new RuntimeException(e1);
                }
            }
        }
    };

    public TimeSeriesInfoTablePanel(final FewsEnvironment environment) {
        this.environment = environment;
        // The model formats dates with the environment's date format.
        this.model = new TimeSeriesInfoModel(environment.getDateFormat());

        // Create the table.
        table = new JTable(model);
        // Columns are managed by showHideColumns; if the table created them itself from the model,
        // hidden columns would come back.
        table.setAutoCreateColumnsFromModel(false);
        table.setRowSelectionAllowed(true);
        // Row and column selection together let a single cell be selected, which the filter, sort
        // and hide actions need.
        table.setColumnSelectionAllowed(true);
        table.setAutoResizeMode(AUTO_RESIZE_OFF);
        // Typing in the table searches it incrementally, wrapping past the end.
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true/*wrapSearch*/)));

        final TimeSeriesTableCellRenderer tableCellRenderer = new TimeSeriesTableCellRenderer(model);
        // Registered for Object, so it draws every column class without its own renderer.
        table.setDefaultRenderer(Object.class, tableCellRenderer);
        table.addMouseListener(timeSeriesTableMouseListener);
        table.getSelectionModel().addListSelectionListener(selectionListener);
        table.getTableHeader().addMouseListener(tableHeaderMouseListener);

        // Put table in a scroll pane.
        scrollPane = new JScrollPane(table);
        scrollPane.setAutoscrolls(false); // Disable auto-scrolling.

        // Setup popup menu.
        popupMenu = new JPopupMenuPlus();
        popupMenu.setTextPrefixedWithNumber(false);
        // The accelerator strings given with the entries act on the table because it is the menu's
        // invoker.
        popupMenu.setInvoker(table);
        popupMenu.add("Filter for selection", "INSERT", filterForSelectionActionListener);
        popupMenu.add("Remove filter for column", "F3", removeFilterForColumnActionListener);
        popupMenu.add("Remove all filters", "F6", removeAllFiltersActionListener);
        popupMenu.add("Sort column", "F7", sortColumnActionListener);
        popupMenu.add("Hide column", "F8", hideColumnActionListener);
        popupMenu.add("Unhide all columns", "F9", unhideColumnActionListener);
        popupMenu.add("Show time series dialog", "F10", showTimeSeriesDialogActionListener);
        popupMenu.add("Show spatial display", "F11", showSpatialDisplayActionListener);
        popupMenu.add("Show rating curve", "F12", showRatingCurveActionListener);
        popupMenu.registerAsContextMenu();

        // Place table and info label in layout.
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);

        // CONSIDER: displaying filtered versus unfiltered?
        infoLabel = new JLabel();
        add(infoLabel, BorderLayout.SOUTH);

        // Wraps the header's existing renderer and gives it the model.
        table.getTableHeader().setDefaultRenderer(new RowHeaderRenderer(table.getTableHeader().getDefaultRenderer(), model));

        // Create columns.
        createColumns();
        try {
            // A data store failure here makes the constructor throw an unchecked exception.
            timeSeriesView = environment.getDataStore().createTimeSeriesView(environment.getSystemActivityDescriptor(), environment.getTimeZero());
            timeSeriesView.setThresholdsVisible(true);
            // The same view mode is later set on the chart and spatial panels.
            timeSeriesView.setViewMode(ADDED_BY_SINGLE_TASK_RUN);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds parallel arrays with one entry per info: its set narrowed to the info's location and,
     * when the ensemble member is not MAIN, to that member; the task run's activity descriptor;
     * the last external forecast time; and the sample id. Needs timeSeriesDialog to be set.
     */
    private void setSelectionInTimeSeriesDialog(final TimeSeriesInfos infos) {
        final TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[infos.size()];
        final SystemActivityDescriptor[] systemActivityDescriptors = new SystemActivityDescriptor[infos.size()];
        final long[] externalForecastTimes = new long[infos.size()];
        final String[] sampleIds = new String[infos.size()];
        for (int i = 0, n = infos.size(); i < n; i++) {
            final TimeSeriesInfo info = infos.get(i);
            TimeSeriesSet set = info.getTimeSeriesSet().createForLocation(info.getLocation());
            if (info.getEnsembleMember() != EnsembleMember.MAIN) set = set.createForEnsembleMember(info.getEnsembleMember());
            timeSeriesSets[i] = set;
            final TaskRunDescriptor taskRunDescriptor = info.getTaskRunDescriptor();
            systemActivityDescriptors[i] = taskRunDescriptor.getSystemActivityDescriptor();
            externalForecastTimes[i] = info.getLastExternalForecastTime();
            sampleIds[i] = info.getSampleId();
            TimeSeriesDialog panel = (TimeSeriesDialog)timeSeriesDialog.getPluginPanel();
            // Set on each pass, so the last info wins: for infos from runs with time0 T1 and then
            // T2, the display time is T2.
            panel.setDisplayTime(taskRunDescriptor.getTime0());
        }
        TimeSeriesDialog timeSeriesPanel = (TimeSeriesDialog)timeSeriesDialog.getPluginPanel();
        timeSeriesPanel.setSelection(new TimeSeriesSets(timeSeriesSets), systemActivityDescriptors, externalForecastTimes, sampleIds);
        timeSeriesPanel.setViewMode(ADDED_BY_SINGLE_TASK_RUN);
    }

    /**
     * Returns the selected rows' infos whose set value type is one of valueTypes, in row order, or
     * null when nothing is selected, no row matches, or any selected row has no info. For example,
     * rows 3, 5 and 8 of types GRID, SCALAR and GRID asked for GRID give j = 2, and res is cut to
     * those two.
     */
    private TimeSeriesInfos getSelectedTimeSeriesInfos(TimeSeriesValueType... valueTypes) {
        final int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length == 0) {
            return null;
        }
        final TimeSeriesInfo[] res = new TimeSeriesInfo[selectedRows.length];
        int j = 0;
        for (int i = 0; i < selectedRows.length; i++) {
            TimeSeriesInfo info = model.getInfo(selectedRows[i]);
            // One row without an info discards the whole selection.
            if (info == null) {
                return null;
            } else if (ObjectArrayUtils.containsReference(valueTypes, info.getTimeSeriesSet().getValueType())) {
                res[j++] = info;
            }
        }
        if (j == 0) {
            return null;
        }
        return new TimeSeriesInfos(ObjectArrayUtils.resize(res, j));
    }

    /**
     * The view index is converted because the user can drag columns into another order.
     */
    private TimeSeriesInfoModel.Column getColumn(final int viewColumnIndex) {
        if (viewColumnIndex == -1) return null;
        final int modelColumnIndex = table.convertColumnIndexToModel(viewColumnIndex);
        // the interval statistic columns are no Column
        if (modelColumnIndex >= Column.ALL.length) return null;
        return Column.ALL[modelColumnIndex];
    }
    private void createColumns() {
        tableColumns = new TableColumn[Column.ALL.length];
        // Column i gets model index i. showHideColumns picks a TableColumn by ordinal, while
        // getColumn picks a Column from Column.ALL by model index, so the two agree only while
        // Column.ALL lists the constants in ordinal order.
        for (int i = 0; i < Column.ALL.length; i++) tableColumns[i] = new TableColumn(i);
    }

    public void setTimeSeriesInfos(final TimeSeriesInfos infos) {
        this.model.setTimeSeriesInfos(infos);
        showHideColumns();
        // The footer counts every info passed in, not only the rows left after filtering.
        infoLabel.setText(infos.size() + " time series");
    }

    private void showHideColumns() {
        // Remove whatever is currently visible.
        for (int i = table.getColumnCount() - 1; i >= 0; i--) {
            // Removes from the last index down, so the indices of columns not yet removed stay
            // valid.
            table.removeColumn(table.getColumnModel().getColumn(i));
        }

        // Add whatever is visible now.
        final Column[] columns = model.getVisibleColumns();
        for (int i = 0; i < columns.length; i++) {
            final Column column = columns[i];
            // Rebuilding puts the columns back in the order of getVisibleColumns, which undoes any
            // order the user dragged them into.
            table.addColumn(tableColumns[column.ordinal()]);
        }
        // the interval statistic columns, named by the model when added
        for (int i = 0; i < model.getIntervalStatisticColumnCount(); i++) table.addColumn(new TableColumn(Column.ALL.length + i));
    }

    /**
     * @param name of the panel's user (e.g. the dialog that shows it)
     */
    public TimeSeriesInfoTablePanel(final FewsEnvironment environment, final String name) {
        this(environment);
        setName(name);
    }

    /**
     * The view mode and the flag are those the infos were read with; the table shows the infos.
     */
    public void setTimeSeriesInfos(final TimeSeriesInfos infos, final nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode viewMode, final boolean flag) {
        setTimeSeriesInfos(infos);
    }

    public void setFooterVisible(final boolean visible) {
        infoLabel.setVisible(visible);
    }

    /**
     * Adds after the columns a column per interval of the interval statistics: per period in
     * calendar units (named by its start: day, month or year), else per day of the week (time step
     * DAY) or per month of the year.
     */
    public void makeIntervalStatisticColumnsVisible(final nl.ixvodex.util.Period[] periods, final nl.ixvodex.util.timeseries.TimeStep timeStep, final boolean calendarUnits) {
        // Picks the column name format: dd-MM-yyyy for a DAY step, yyyy when the longest step
        // exceeds 40 days (3,456,000,000 ms), else MMM-yyyy. A monthly step of at most 31 days
        // therefore gives MMM-yyyy, and a yearly step gives yyyy.
        final boolean day = timeStep == nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep.DAY;
        final java.util.GregorianCalendar calendar = new java.util.GregorianCalendar(java.util.TimeZone.getDefault());
        final String[] names;
        if (calendarUnits) {
            final java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(day ? "dd-MM-yyyy" : timeStep.getMaximumStepMillis() > 40L * 24 * 3600 * 1000 ? "yyyy" : "MMM-yyyy");
            format.setTimeZone(java.util.TimeZone.getDefault());
            names = new String[periods.length];
            for (int i = 0; i < periods.length; i++) names[i] = format.format(new java.util.Date(periods[i].getStartTime()));
        } else {
            final java.text.DateFormatSymbols symbols = java.text.DateFormatSymbols.getInstance();
            // Uses seven weekday columns for a DAY step and twelve month columns otherwise.
            names = new String[day ? 7 : 12];
            for (int i = 0; i < names.length; i++)
                names[i] = day ? symbols.getShortWeekdays()[i == 6 ? java.util.Calendar.SUNDAY : java.util.Calendar.MONDAY + i] : symbols.getShortMonths()[i];
        }
        model.setIntervalStatisticColumns(names);
        showHideColumns();
    }

    /**
     * While loading, the footer shows the percentage; setTimeSeriesInfos shows the count again.
     */
    public void setLoadProgress(final int loadProgress) {
        // A value of 100 or more leaves the text as it is, until setTimeSeriesInfos writes the
        // count.
        if (loadProgress < 100) infoLabel.setText(loadProgress + "%");
    }

    public void addColumnVisibilityChangeListener(final nl.ixvodex.util.Listener<TimeSeriesInfoTablePanel> listener) {
        columnVisibilityChangeListeners.add(listener);
    }

    /**
     * The statistics (TimeSeriesInfoStatistics bits) the infos need for this table: all, since a
     * column is shown as soon as an info has a value for it.
     */
    public long getCalculatedStatistics() {
        // -1L has all 64 bits set, so every statistic bit is requested.
        return -1L;
    }

    /**
     * The sample column is shown again when it was hidden; like every column, it shows once an
     * info has a sample.
     */
    public void makeSampleColumnsVisible() {
        setColumnVisible(Column.sample, true);
    }

    public void setColumnVisible(final Column column, final boolean visible) {
        // Unlike the menu and header actions, this does not notify the column visibility
        // listeners.
        if (visible) model.showColumn(column); else model.hideColumn(column);
        showHideColumns();
    }

    public void dispose() {
        // Only empties the model; chart and spatial windows opened from this panel stay open.
        model.setTimeSeriesInfos(TimeSeriesInfos.NONE);
    }
}
