/*
 * A Swing panel that lists archived forecast task runs in a sortable table with cell tooltips,
 * incremental keyboard search, and date and status-icon renderers. The first setItems call builds
 * a ForecastArchiveTableModel, sorts it by the stored column and direction, and installs
 * renderers, widths and the header click listener. Later calls swap the rows while keeping the
 * selected runs selected. Header clicks update the stored sort, re-sort the model and reselect the
 * same runs. Left mouse presses record the clicked model column and cell value, which
 * getFilterObject and getFilterProperty hand out together with a plain list of filters.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;
import nl.ixvodex.util.swing.MousePressedAdapter;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class ForecastArchiveListBox extends JPanel {
    private final JTable table;
    private final DeprecatedSortButtonRenderer renderer = new DeprecatedSortButtonRenderer();
    /**
     * The position of each header gives its model column: 0 status, 1 T0, 2 dispatch time, and so
     * on. columnWidth runs in parallel by index, and setTableLayout reads it for each column, so
     * both arrays must keep the same length.
     */
    private final String[] headerStrings = {
            Messages.get("ForecastArchiveListBox.Status"),
            "T0",
            Messages.get("ForecastListBox.DispatchTime"),
            Messages.get("ForecastListBox.Workflow"),
            Messages.get("ForecastListBox.FDO"),
            Messages.get("ForecastArchiveListBox.AreaId"),
            Messages.get("ForecastArchiveListBox.SourceId")
    };
    private final int[] columnWidth = new int[]{
            5,
            200,
            200,
            300,
            150,
            150,
            150
    };

    /**
     * By default the rows are sorted on model column 2, the dispatch time, and in descending order
     * because ascent is false.
     */
    private static final int DEFAULT_SORTED_BY_COLUMN = 2;//init
    private static final boolean DEFAULT_SORT_ASCENT = false;//init

    private int sortedByColumn = DEFAULT_SORTED_BY_COLUMN;
    private boolean sortAscent = DEFAULT_SORT_ASCENT;


    private DateFormat dateFormat;
    private ForecastArchiveTaskRun[] forecastArchiveTaskRuns = null;
    private final ArrayList<ForecastArchiveTaskRunFilter> forecastTaskRunFilterList = new ArrayList<ForecastArchiveTaskRunFilter>();
    private Object lastClickedCellContent = null;
    private int lastClickedModelColumnIndex = -1;
    private ForecastTableCellEditor forecastTableCellEditor = null;
    private final TaskRunDescriptors taskRunDescriptors;

    public ForecastArchiveListBox(DateFormat dateFormat, TaskRunDescriptors taskRunDescriptors) {
        super();
        this.dateFormat = dateFormat;
        this.taskRunDescriptors = taskRunDescriptors;
        setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        setLayout(new BorderLayout());
        forecastTableCellEditor = new ForecastTableCellEditor(this.dateFormat, false);
        table = new ForecastTableWithHeaderToolTip();
        DataTipManager.get().register(table);//tooltip on cell
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        table.addMouseListener(new MousePressedAdapter(event -> tableMousePressedListener((MouseEvent) event)));
        final JScrollPane pane = new JScrollPane(table);
        pane.getViewport().setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        add(pane, BorderLayout.CENTER);
        table.setShowVerticalLines(false);//no grid lines
        table.setShowHorizontalLines(false);//no grid lines
    }

    /**
     * Out-of-range indexes are ignored and the previous column is kept. For example, a header
     * click that hits no column gives -1 and leaves sortedByColumn unchanged.
     */
    private void setSortedByColumn(int newSortedByColumn) {
        if (newSortedByColumn >= 0 && newSortedByColumn < headerStrings.length)
            sortedByColumn = newSortedByColumn;
    }

    private void setSortAscent(boolean sortAscent) {
        this.sortAscent = sortAscent;
    }

    /**
     * Only added by setTableLayout, so header sorting works only once the archive table model is
     * installed.
     */
    class HeaderListener extends MouseAdapter {
        ForecastArchiveListBox tableContainer;
        JTableHeader header;
        DeprecatedSortButtonRenderer renderer;

        HeaderListener(ForecastArchiveListBox tableContainer, JTableHeader header, DeprecatedSortButtonRenderer renderer) {
            this.tableContainer = tableContainer;
            this.header = header;
            this.renderer = renderer;
        }

        public void mouseClicked(MouseEvent e) {
            int colView = header.columnAtPoint(e.getPoint());
            int colModel = header.getTable().convertColumnIndexToModel(colView);

            renderer.setPressedColumn(colView);
            renderer.setSelectedColumn(colView);
            header.repaint();

            // Any active cell edit is ended before the rows are reordered by the sort.
            if (header.getTable().isEditing()) {
                header.getTable().getCellEditor().stopCellEditing();
            }

            // A renderer state of 1 for the clicked view column means ascending; any other state
            // sorts descending.
            boolean sortAscent = (1 == renderer.getState(colView));
            tableContainer.setSortedByColumn(colModel);
            tableContainer.setSortAscent(sortAscent);
            // store selection
            ForecastArchiveTaskRun[] selectedItems = getSelectedItems();

            // Sorting reorders the rows inside the model, so the selection captured just before is
            // a list of runs, not row numbers, and is reapplied afterwards through
            // setSelectedItems.
            ForecastArchiveTableModel tableModel = (ForecastArchiveTableModel) header.getTable().getModel();
            tableModel.sortByColumn(colModel, sortAscent);

            // restore selection
            setSelectedItems(selectedItems);

            renderer.setPressedColumn(-1);
            header.repaint();
        }
    }

    /**
     * Only left-button presses count; a press outside any row or column leaves the previous click
     * data untouched.
     */
    private void tableMousePressedListener(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            int row = table.rowAtPoint(e.getPoint());
            int modelColumn = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));
            if (row == -1 || modelColumn == -1) {//no row or model column
                return;
            }

            lastClickedModelColumnIndex = modelColumn;

            // Date values are stored already formatted with the current dateFormat. The filter
            // object for the date columns is therefore the displayed text, not the Date itself.
            final Object o = table.getModel().getValueAt(row, modelColumn);
            if (o == null) {
                lastClickedCellContent = null;
            } else if (o instanceof Date) {
                lastClickedCellContent = dateFormat.format(o);
            } else {
                lastClickedCellContent = o;
            }
        }

    }

    /**
     * The cell editor always gets the new format. The renderers of columns 1 and 2 are replaced
     * only once setItems has installed the archive model. Before that, setTableLayout builds them
     * from the updated field.
     */
    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        forecastTableCellEditor.setDateFormat(dateFormat);
        if (table.getModel() instanceof ForecastArchiveTableModel) {//layout already done
            final TableColumnModel columnModel = table.getColumnModel();
            final ForecastArchiveDateTableCellRenderer dateRenderer = new ForecastArchiveDateTableCellRenderer(dateFormat);
            columnModel.getColumn(1).setCellRenderer(dateRenderer);
            columnModel.getColumn(2).setCellRenderer(dateRenderer);
            table.repaint();
        }
    }

    /**
     * Returns an empty array when nothing is selected, which also covers the default model before
     * setItems. Otherwise each selected view row goes through tableModel.getRowIndex into
     * forecastArchiveTaskRuns, and indexes past the array end are skipped.
     */
    public ForecastArchiveTaskRun[] getSelectedItems() {
        if (table.getSelectedRow() == -1) {
            return ForecastArchiveTaskRun.clasz.emptyArray();
        }
        ArrayBuilder<ForecastArchiveTaskRun> selectedItems = ForecastArchiveTaskRun.clasz.newArrayBuilder();
        ForecastArchiveTableModel tableModel = (ForecastArchiveTableModel) table.getModel();
        if (table.getSelectedRowCount() > 0) {
            int[] selectedRows = table.getSelectedRows();
            for (int i = 0; i < selectedRows.length; i++) {
                int rowIndex = tableModel.getRowIndex(selectedRows[i]);
                if (rowIndex < forecastArchiveTaskRuns.length) {
                    selectedItems.add(forecastArchiveTaskRuns[rowIndex]);
                }
            }
        }
        return selectedItems.build();
    }

    public void clearSelection() {
        table.clearSelection();
    }

    /**
     * Adds to the current selection instead of replacing it. Runs for which getRow gives -1,
     * because they are no longer in the table, are silently skipped.
     */
    private void setSelectedItems(ForecastArchiveTaskRun[] items) {
        ForecastArchiveTableModel tableModel = (ForecastArchiveTableModel) table.getModel();
        ListSelectionModel selectionModel = table.getSelectionModel();
        for (ForecastArchiveTaskRun item : items) {
            int row = tableModel.getRow(item);// -1 -> not in the table
            if (row >= 0) {
                selectionModel.addSelectionInterval(row, row);
            }
        }
    }

    /**
     * Only the three ListSelectionModel modes are accepted; any other value throws
     * IllegalArgumentException before the table is touched.
     */
    public void setSelectionMode(int selectionMode) {
        if (selectionMode != ListSelectionModel.MULTIPLE_INTERVAL_SELECTION &&
                selectionMode != ListSelectionModel.SINGLE_INTERVAL_SELECTION &&
                selectionMode != ListSelectionModel.SINGLE_SELECTION) {
            throw new IllegalArgumentException("Argument selectionMode = " + selectionMode + " is invalid !");
        }
        table.setSelectionMode(selectionMode);
    }

    /**
     * Requires the archive model to be set already, since it reads the model's columns. It is
     * called once, from the first setItems.
     */
    private void setTableLayout() {
        final TableColumnModel columnModel = table.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderRenderer(renderer);
            columnModel.getColumn(i).setPreferredWidth(columnWidth[i]);

        }
        final ForecastArchiveDateTableCellRenderer dateRenderer = new ForecastArchiveDateTableCellRenderer(dateFormat);
        columnModel.getColumn(1).setCellRenderer(dateRenderer);
        columnModel.getColumn(2).setCellRenderer(dateRenderer);

        final ForecastArchiveIconTableCellRenderer iconRenderer = new ForecastArchiveIconTableCellRenderer();
        // Column 0 holds the status and is drawn as an icon, which matches its 5 pixel preferred
        // width.
        columnModel.getColumn(0).setCellRenderer(iconRenderer);

        final JTableHeader header = table.getTableHeader();
        header.addMouseListener(new HeaderListener(this, header, renderer));
    }

    /**
     * The first call, while the table still has its default model, builds the model and the
     * layout. Later calls reuse that model and only replace its rows. A null array is stored as an
     * empty array in both cases.
     */
    public void setItems(ForecastArchiveTaskRun[] forecastArchiveTaskRuns) {
        if (table.getModel() instanceof ForecastArchiveTableModel) {//not the first initialisation
            // The edit is stopped before the rows change underneath the editor.
            forecastTableCellEditor.stopCellEditing();

            // The selected runs must be captured before the model gets the new array, because
            // getSelectedItems indexes the current forecastArchiveTaskRuns.
            ForecastArchiveTaskRun[] selectedItems = getSelectedItems();

            if (forecastArchiveTaskRuns != null) {
                this.forecastArchiveTaskRuns = forecastArchiveTaskRuns;
            } else {
                this.forecastArchiveTaskRuns = ForecastArchiveTaskRun.clasz.emptyArray();
            }

            ForecastArchiveTableModel tableModel = (ForecastArchiveTableModel) table.getModel();
            tableModel.setItems(this.forecastArchiveTaskRuns);

            // Notifies the table so rows are redrawn and selection indexes reset, after which the
            // runs still present are reselected.
            tableModel.fireTableDataChanged();

            if (selectedItems.length > 0) {
                setSelectedItems(selectedItems);
            }
        } else {//first initialisation
            if (forecastArchiveTaskRuns != null) {
                this.forecastArchiveTaskRuns = forecastArchiveTaskRuns;
            } else {
                this.forecastArchiveTaskRuns = ForecastArchiveTaskRun.clasz.emptyArray();
            }

            // getColumnCount returns headerStrings.length, so every header is copied here.
            String[] actualHeaderStings = Clasz.strings.copyOfArrayRange(headerStrings, 0, getColumnCount());
            ForecastArchiveTableModel tableModel = new ForecastArchiveTableModel(actualHeaderStings, this.forecastArchiveTaskRuns, taskRunDescriptors);
            // The sort is applied before setModel, so the first display already follows the stored
            // or default sort.
            tableModel.sortByColumn(sortedByColumn, sortAscent);
            table.setModel(tableModel);
            setTableLayout();
        }
    }

    private int getColumnCount() {
        return headerStrings.length;
    }

    /**
     * Restores the default column and direction and clears the header arrows. The model's own
     * sorting options are reset only when it is a ForecastTableModel.
     */
    public void resetDefaultSortingOptions() {
        setSortedByColumn(DEFAULT_SORTED_BY_COLUMN);
        setSortAscent(DEFAULT_SORT_ASCENT);
        if (table.getModel() instanceof ForecastTableModel) {
            ((ForecastTableModel) table.getModel()).resetDefaultSortingOptions();
        }
        renderer.clearStates();
        table.getTableHeader().repaint();
    }

    /**
     * Returns the live list itself, so changes made by the caller affect this panel's filters.
     */
    public ArrayList<ForecastArchiveTaskRunFilter> getFilters() {
        return forecastTaskRunFilterList;
    }

    /**
     * Null is rejected by Arguments.require.notNull. Duplicates are kept.
     */
    public void addFilter(ForecastArchiveTaskRunFilter filter) {
        Arguments.require.notNull(filter);
        forecastTaskRunFilterList.add(filter);

    }

    public void removeFilters() {
        forecastTaskRunFilterList.clear();
    }

    /**
     * Example: with text selected in the cell editor after clicking the workflow column (3), the
     * selected text is returned. After clicking a T0 cell (column 1), the formatted date string
     * from the last press is returned.
     */
    public Object getFilterObject() {
        // status and date columns filter on the whole cell content
        if (this.getLastSelectedString() != null &&
                lastClickedModelColumnIndex != 0 &&
                lastClickedModelColumnIndex != 1 &&
                lastClickedModelColumnIndex != 2) {
            return getLastSelectedString();
        } else {
            return lastClickedCellContent;
        }
    }

    /**
     * Returns -1 until the first left press lands on a cell.
     */
    public int getFilterProperty() {
        return lastClickedModelColumnIndex;
    }

    /**
     * Delegates to the cell editor; a null result makes getFilterObject fall back to the whole
     * clicked cell content.
     */
    private String getLastSelectedString() {
        return forecastTableCellEditor.getSelectedText();
    }

}
