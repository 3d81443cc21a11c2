/*
 * Shows archived forecast task runs in a sortable JTable and turns cell clicks into filter
 * criteria. The first setItems call builds the table model with the stored sort column and
 * direction, then installs renderers, widths and the header listener. Later calls stop cell
 * editing, swap the model's items and reselect the previously selected runs. Mouse presses record
 * the model column and content of the clicked cell; getFilterObject and getFilterProperty turn
 * that, or text selected in the cell editor, into a value and a column index. The resulting
 * filters are kept in a plain list exposed through getFilters.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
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

import nl.ixvodex.archive.config.ArchiveConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MousePressedAdapter;
import nl.ixvodex.util.swing.SortButtonRenderer;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class ForecastArchiveListBox extends JPanel {
    private BorderLayout borderLayout1 = new BorderLayout();
    private final JTable table;
    private final SortButtonRenderer renderer = new SortButtonRenderer();
    /**
     * Column order is fixed: 0 status, 1 T0, 2 dispatch time, 3 workflow, 4 FDO, 5 area id, 6
     * source id. setTableLayout and getFilterObject refer to these indices directly.
     */
    private final String[] headerStrings = { ForecastDialog.getLanguage().getString("ForecastArchiveListBox.Status"),
            "T0", ForecastDialog.getLanguage().getString("ForecastListBox.DispatchTime"),
            ForecastDialog.getLanguage().getString("ForecastListBox.Workflow"),
            ForecastDialog.getLanguage().getString("ForecastListBox.FDO"),
            ForecastDialog.getLanguage().getString("ForecastArchiveListBox.AreaId"),
            ForecastDialog.getLanguage().getString("ForecastArchiveListBox.SourceId"), };
    /**
     * One preferred width per header, read by column position in setTableLayout, so it must have
     * at least as many entries as the model has columns.
     */
    private final int[] columnWidth = { 5, 200, 200, 300, 150, 150, 150 };

    /**
     * By default the table sorts on dispatch time (column 2), newest first since ascending is
     * false.
     */
    private static final int DEFAULT_SORTED_BY_COLUMN = 2;
    private static final boolean DEFAULT_SORT_ASCENT = false;
    private int sortedByColumn = DEFAULT_SORTED_BY_COLUMN;
    private boolean sortAscent = DEFAULT_SORT_ASCENT;
    private DateFormat dateFormat;
    private ForecastArchiveTaskRun[] forecastArchiveTaskRuns = null;
    private final ArrayList<ForecastArchiveTaskRunFilter> forecastTaskRunFilterList = new ArrayList();
    /**
     * Set only by left clicks on a cell; the column index stays -1 until the first such click.
     */
    private Object lastClickedCellContent = null;
    private int lastClickedModelColumnIndex = -1;
    private ForecastTableCellEditor forecastTableCellEditor;
    private final WorkflowDescriptors workflowDescriptors;
    private final TaskRunDescriptors taskRunDescriptors;

    public ForecastArchiveListBox(DateFormat dateFormat, WorkflowDescriptors workflowDescriptors,
            TaskRunDescriptors taskRunDescriptors) {

        this.dateFormat = dateFormat;
        this.taskRunDescriptors = taskRunDescriptors;
        this.workflowDescriptors = workflowDescriptors;
        setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        setLayout(borderLayout1);
        forecastTableCellEditor = new ForecastTableCellEditor(this.dateFormat);
        table = new ForecastTableWithHeaderToolTip();
        JTableUtils.initRowHeight(table);
        DataTipManager.get().register(table);
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        table.addMouseListener(new MousePressedAdapter(event -> tableMousePressedListener((MouseEvent) event)));
        JScrollPane pane = new JScrollPane(table);
        pane.getViewport().setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        add(pane, BorderLayout.CENTER);
        table.setShowVerticalLines(false);
        table.setShowHorizontalLines(false);
    }

    /**
     * @param sortedByColumn Which column is currently active for sorting the
     *            list
     */
    private void setSortedByColumn(int sortedByColumn) {
        // An out-of-range column is ignored and the previous sort column is kept.
        if (sortedByColumn >= 0 && sortedByColumn < headerStrings.length) {
            this.sortedByColumn = sortedByColumn;
        }
    }

    /**
     * @param sortAscent The sortAscent to set.
     */
    private void setSortAscent(boolean sortAscent) {
        this.sortAscent = sortAscent;
    }

    private void tableMousePressedListener(MouseEvent mouseEvent) {
        // store information about the last clicked cell
        if (SwingUtilities.isLeftMouseButton(mouseEvent)) {
            int row = table.rowAtPoint(mouseEvent.getPoint());
            // The column is converted to a model index, so dragging header columns into another
            // order does not change which property a click refers to.
            int col = table.convertColumnIndexToModel(table.columnAtPoint(mouseEvent.getPoint()));
            if (row != -1 && col != -1) {
                lastClickedModelColumnIndex = col;
                Object content = table.getModel().getValueAt(row, col);
                if (content == null) {
                    lastClickedCellContent = null;
                } else if (content instanceof Date) {
                    lastClickedCellContent = dateFormat.format((Date) content);
                } else {
                    lastClickedCellContent = content;
                }
            }
        }
    }

    /**
     * Sets a custom date format on this panel. Important for the date filter.
     *@param dateFormat
     */
    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        // The editor shares the format so text selected in it matches what this panel formats.
        forecastTableCellEditor.setDateFormat(dateFormat);
    }

    public ForecastArchiveTaskRun[] getSelectedItems() {
        // With nothing selected, an empty array is returned without touching the model.
        if (table.getSelectedRow() == -1)
            return ForecastArchiveTaskRun.clasz.emptyArray();
        ArrayBuilder<ForecastArchiveTaskRun> selectedItems = ForecastArchiveTaskRun.clasz.newArrayBuilder();
        int selectedIndex;
        ForecastArchiveTableModel model = (ForecastArchiveTableModel) table.getModel();
        if (table.getSelectedRowCount() > 0) {
            int[] selectedIndexes = table.getSelectedRows();
            for (int i = 0; i < selectedIndexes.length; i++) {
                // The model maps each table row to an index into forecastArchiveTaskRuns; indices
                // past the end of that array are skipped.
                selectedIndex = model.getRowIndex(selectedIndexes[i]);
                if (selectedIndex < forecastArchiveTaskRuns.length)
                    selectedItems.add(forecastArchiveTaskRuns[selectedIndex]);
            }
        }
        return selectedItems.build();
    }

    public void clearSelection() {
        table.clearSelection();
    }

    /**
     * Runs that the model no longer contains get a negative row and are skipped. Selection is only
     * added to, never cleared, here.
     */
    private void setSelectedItems(ForecastArchiveTaskRun[] taskRuns) {
        int index;
        ForecastArchiveTableModel model = (ForecastArchiveTableModel) table.getModel();
        ListSelectionModel selectionModel = table.getSelectionModel();
        for (ForecastArchiveTaskRun taskRun : taskRuns) {
            index = model.getRow(taskRun);
            if (index >= 0) {
                selectionModel.addSelectionInterval(index, index);
            }
        }
    }

    public void setSelectionMode(int selectionMode) {
        // Only the three ListSelectionModel constants are accepted; any other value throws
        // IllegalArgumentException.
        if (selectionMode == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                || selectionMode == ListSelectionModel.SINGLE_INTERVAL_SELECTION
                || selectionMode == ListSelectionModel.SINGLE_SELECTION) {
            table.setSelectionMode(selectionMode);
        } else {
            throw new IllegalArgumentException("Argument selectionMode = " + selectionMode + " is invalid !");
        }
    }

    private void setTableLayout() {
        TableColumnModel columnModel = table.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderRenderer(renderer);
            columnModel.getColumn(i).setPreferredWidth(columnWidth[i]);
        }

        ForecastArchiveDateTableCellRenderer dateRenderer = new ForecastArchiveDateTableCellRenderer(dateFormat);
        // Columns 1 and 2 (T0 and dispatch time) share one date renderer, and column 0 (status)
        // gets an icon renderer.
        columnModel.getColumn(1).setCellRenderer(dateRenderer);
        columnModel.getColumn(2).setCellRenderer(dateRenderer);

        ForecastArchiveIconTableCellRenderer iconRenderer = new ForecastArchiveIconTableCellRenderer();
        columnModel.getColumn(0).setCellRenderer(iconRenderer);

        JTableHeader header = table.getTableHeader();
        // setTableLayout runs only from the branch that creates the model, so this header listener
        // is added once.
        header.addMouseListener(new HeaderListener(this, this, header, renderer));
    }

    public void setItems(ForecastArchiveTaskRun[] forecastArchiveTaskRuns, ArchiveConfig config) {
        // The first call finds a default model and takes the else branch. Later calls reuse the
        // archive model so sort state and layout survive a refresh.
        if (table.getModel() instanceof ForecastArchiveTableModel) {
            // Any open edit is ended before the rows underneath it are replaced.
            forecastTableCellEditor.stopCellEditing();
            // Selection is captured before the items change so the same runs can be reselected by
            // value afterwards.
            ForecastArchiveTaskRun[] selectedItems = getSelectedItems();
            // A null array is stored as an empty array, so later length checks never see null.
            if (forecastArchiveTaskRuns != null)
                this.forecastArchiveTaskRuns = forecastArchiveTaskRuns;
            else
                this.forecastArchiveTaskRuns = ForecastArchiveTaskRun.clasz.emptyArray();
            ForecastArchiveTableModel model = (ForecastArchiveTableModel) table.getModel();
            model.setItems(this.forecastArchiveTaskRuns);
            model.fireTableDataChanged();
            if (selectedItems.length > 0) {
                setSelectedItems(selectedItems);
            }

        } else {
            if (forecastArchiveTaskRuns != null)
                this.forecastArchiveTaskRuns = forecastArchiveTaskRuns;
            else
                this.forecastArchiveTaskRuns = ForecastArchiveTaskRun.clasz.emptyArray();

            // getColumnCount equals the header count, so this copies all seven headers.
            String[] columnAttributes = Clasz.strings.copyOfArrayRange(this.headerStrings, 0, getColumnCount());
            ForecastArchiveTableModel model = new ForecastArchiveTableModel(columnAttributes, this.forecastArchiveTaskRuns,
                    workflowDescriptors, taskRunDescriptors, config);

            // The stored sort is applied before the model is installed, so the first paint is
            // already sorted.
            model.sortByColumn(sortedByColumn, sortAscent);
            table.setModel(model);
            setTableLayout();
        }
    }

    /**
     * Gets the available column count.
     * @return Column count.
     */
    private int getColumnCount() { return headerStrings.length; }

    /**
     * Resets the sorting options to their defaults
     */
    public void resetDefaultSortingOptions() {

        setSortedByColumn(DEFAULT_SORTED_BY_COLUMN);
        setSortAscent(DEFAULT_SORT_ASCENT);
        // The model's own sort state is reset only when it is a ForecastTableModel; the stored
        // column and direction are reset in every case.
        if (table.getModel() instanceof ForecastTableModel)
            ((ForecastTableModel) table.getModel()).resetDefaultSortingOptions();
        // Clearing the renderer states removes the sort arrows, and the repaint makes that visible
        // at once.
        renderer.clearStates();
        table.getTableHeader().repaint();
    }

    public ArrayList<ForecastArchiveTaskRunFilter> getFilters() {
        // Returns the live list, so addFilter and removeFilters are seen by anyone holding it.
        return forecastTaskRunFilterList;
    }

    public void addFilter(ForecastArchiveTaskRunFilter filter) {
        // Null filters are rejected before they can reach the list.
        Arguments.require.notNull(filter);
        forecastTaskRunFilterList.add(filter);
    }

    public void removeFilters() {
        forecastTaskRunFilterList.clear();
    }

    /**
     * For example, a click on the workflow column with "abc" selected in the editor returns "abc".
     * A click on T0 returns the formatted date string, and a click anywhere with no editor
     * selection returns the clicked content.
     */
    public Object getFilterObject() {

        // the status and time columns always use the clicked cell content
        if (getLastSelectedString() == null || lastClickedModelColumnIndex == 0 || lastClickedModelColumnIndex == 1
                || lastClickedModelColumnIndex == 2) {
            
            return lastClickedCellContent;
        } else {
            // otherwise the last selected string is returned.
            return getLastSelectedString();
        }
    }

    public int getFilterProperty() {
        // This is the model column of the last left-clicked cell, or -1 if none has been clicked.
        return lastClickedModelColumnIndex;
    }

    private String getLastSelectedString() {
        return forecastTableCellEditor.getSelectedText();
    }
}
