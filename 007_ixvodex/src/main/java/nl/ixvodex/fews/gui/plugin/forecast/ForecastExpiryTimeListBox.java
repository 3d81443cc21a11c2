/*
 * A Swing panel that lists forecast task runs in a table inside a scroll pane, with header-click
 * sorting, incremental key search and a right-click context menu. The first setItems call builds
 * the table model, sorts it by the stored column and direction, and then attaches renderers,
 * editors and the header listener through setTableLayout; later calls only replace the model's
 * items and restore the previous selection. Each left mouse press records the clicked model column
 * and cell value, which getFilterObject and getFilterProperty later turn into filter input.
 * setItems, setSelectedItems, setTableLayout and resetDefaultSortingOptions assert that they run
 * on the event dispatch thread.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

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
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MousePressedAdapter;
import nl.ixvodex.util.swing.SortButtonRenderer;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class ForecastExpiryTimeListBox extends JPanel {
    private JTable table = null;
    private SortButtonRenderer renderer = new SortButtonRenderer();
    private final JPopupMenuPlus contextMenu = new JPopupMenuPlus();
    /**
     * Column titles in model column order. Unless ids are visible, the last two (task run id and
     * task id) are left out of the model, so only titles 0 to 12 are shown.
     */
    private String[] headerStrings = {
        ForecastDialog.getLanguage().getString("ForecastListBox.Approved"),
        ForecastDialog.getLanguage().getString("ForecastListBox.Success"),
        ForecastDialog.getLanguage().getString("ForecastListBox.Used"),
        "T0",
        ForecastDialog.getLanguage().getString("ForecastListBox.DispatchTime"),
        ForecastDialog.getLanguage().getString("ForecastListBox.Workflow"),
        ForecastDialog.getLanguage().getString("ForecastListBox.WhatIf"),
        ForecastDialog.getLanguage().getString("ForecastListBox.Description"),
        ForecastDialog.getLanguage().getString("ForecastListBox.FDO"),
        ForecastDialog.getLanguage().getString("ForecastListBox.FSS"),
        ForecastDialog.getLanguage().getString("ForecastListBox.FSSGroupId"),
        ForecastDialog.getLanguage().getString("ForecastExpiryTimeListBox.ExpiryTime"),
        ForecastDialog.getLanguage().getString("ForecastExpiryTimeListBox.LifeTime"),
        "TaskRunId",
        "TaskId"
        };
    /**
     * Preferred pixel widths, read by setTableLayout at the same index as each column in the
     * column model. There are 15 entries, matching the 15 header titles.
     */
    private int columnWidth[] = {
        21,
        21,
        21,
        145,
        145,
        140,
        100,
        75,
        75,
        50,
        200,
        145,
        100,
        100,
        100
        };
    public static final int DEFAULT_SORTED_BY_COLUMN = 11; // expiry time column
    public static final boolean DEFAULT_SORT_ASCENT = true;
    /**
     * The sort column and direction are only applied when setItems first builds the model. After
     * that, header clicks keep them current.
     */
    private int sortedByColumn = DEFAULT_SORTED_BY_COLUMN;
    private boolean sortAscent = DEFAULT_SORT_ASCENT;
    private DateFormat dateFormat = null;
    private ForecastTaskRun[] forecastTaskRuns = null;
    private boolean selectingPartOfCellTextPossible = false;
    private ArrayList<ForecastTaskRunFilter> forecastTaskRunFilterList = new ArrayList<ForecastTaskRunFilter>();
    /**
     * Holds the value of the last left-pressed cell, with Date values already formatted as
     * strings, or null for an empty cell. lastClickedModelColumnIndex stays -1 until the first
     * click.
     */
    private Object lastClickedCellContent = null;
    private int lastClickedModelColumnIndex = -1;

    /**
     * A single editor instance is shared by every editable column, and getLastSelectedString reads
     * its text selection.
     */
    ForecastExpiryTimeTableCellEditor forecastExpiryTimeTableCellEditor = null;
    private boolean idsVisible = false;
    private ForecastListBox.ContextMenuListener contextMenuListener = null;

    public ForecastExpiryTimeListBox(final DateFormat dateFormat)
    {
        // With this constructor, part-of-cell selection is off, so setTableLayout attaches no cell
        // editors.
        this(dateFormat, false);
    }

    public ForecastExpiryTimeListBox(final DateFormat dateFormat, final boolean selectingPartOfCellTextPossible)
    {
        this.dateFormat = dateFormat;
        this.selectingPartOfCellTextPossible = selectingPartOfCellTextPossible;

        setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        setLayout(new BorderLayout());

        forecastExpiryTimeTableCellEditor = new ForecastExpiryTimeTableCellEditor(this.dateFormat);
        // The table has no ForecastExpiryTimeTableModel until setItems runs, which is why several
        // methods check the model type before casting.
        table = new ForecastTableWithHeaderToolTip();
        JTableUtils.initRowHeight(table);
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        table.addMouseListener(new MousePressedAdapter(event -> tableMousePressedListener((MouseEvent) event)));

        final JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        add(scrollPane, BorderLayout.CENTER);

        table.setShowVerticalLines(false);
        table.setShowHorizontalLines(false);
        // The menu entries are built here but are only bound to the table once
        // setContextMenuListener registers the menu.
        initContextMenu();
    }

    private void initContextMenu()
    {
        contextMenu.setTextPrefixedWithNumber(false);
        contextMenu.add(ForecastDialog.getLanguage().getString("ForecastListBox.ShowInLogBrowser"),
            "ctrl L",
            event -> showLogMessages());

        contextMenu.add(ForecastDialog.getLanguage().getString("Workflow Schema"),
            "ctrl S",
            event -> showWorkflowSchema());
        
        contextMenu.add(ForecastDialog.getLanguage().getString("Workflow Navigator"),
                "ctrl N",
                event -> showInWorkflowNavigator());
    }

    /**
     * Each context menu action does nothing when no listener is set or no row is selected.
     * Otherwise it passes on the first run returned by getSelectedItems.
     */
    private void showLogMessages()
    {
        if (contextMenuListener == null)
        {
            return;
        }

        ForecastTaskRun taskRun = getFirstSelectedItem();
        if (taskRun == null)
        {
            return;
        }
        contextMenuListener.showLogMessages(taskRun);
    }

    private void showWorkflowSchema()
    {
        if (contextMenuListener == null)
        {
            return;
        }

        ForecastTaskRun taskRun = getFirstSelectedItem();
        if (taskRun == null)
        {
            return;
        }
        contextMenuListener.showWorkflowSchema(taskRun);
    }

    private void showInWorkflowNavigator()
    {
        if (contextMenuListener == null)
        {
            return;
        }

        ForecastTaskRun taskRun = getFirstSelectedItem();
        if (taskRun == null)
        {
            return;
        }
        contextMenuListener.showInWorkflowNavigator(taskRun);
    }

    public void setSortedByColumn(int sortedByColumn)
    {
        // Out-of-range indices are ignored and the current column is kept. With 15 titles, for
        // example, a value of 15 or -1 changes nothing.
        if((sortedByColumn >= 0) && (sortedByColumn < headerStrings.length))
            this.sortedByColumn = sortedByColumn;
    }

    public void setSortAscent(boolean sortAscent)
    {
                this.sortAscent = sortAscent;
    }

    public void addRowSelectionListener(ListSelectionListener listener)
    {
        table.getSelectionModel().addListSelectionListener(listener);
    }

    interface ContextMenuListener
    {
        void showLogMessages(ForecastTaskRun forecastTaskRun);

        void showWorkflowSchema(ForecastTaskRun forecastTaskRun);
        
        void showInWorkflowNavigator(ForecastTaskRun forecastTaskRun);

    }

    /**
     * Sorts the table when a header is clicked. The view column is mapped to a model column, and
     * the renderer's state for that column sets the direction. The sort is stored in the list box,
     * and the selected runs are captured before sorting and re-added afterwards, because sorting
     * moves rows.
     */
    class HeaderListener extends MouseAdapter
    {
        ForecastExpiryTimeListBox tableContainer;
        JTableHeader header;
        SortButtonRenderer renderer;

        HeaderListener(ForecastExpiryTimeListBox tableContainer, JTableHeader header, SortButtonRenderer renderer)
        {
                this.tableContainer = tableContainer;
                this.header = header;
                this.renderer = renderer;
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
                int col = header.columnAtPoint(e.getPoint());
                int modelColumn = header.getTable().convertColumnIndexToModel(col);
                renderer.setPressedColumn(col);
                renderer.setSelectedColumn(col);
                header.repaint();

                // Any open cell edit is ended before the rows are reordered.
                if(header.getTable().isEditing())
                {
                    header.getTable().getCellEditor().stopCellEditing();
                }

                // A renderer state of 1 means ascending; every other state sorts descending.
                boolean isAscent = ((1 == renderer.getState(col)) ? true : false);
                tableContainer.setSortedByColumn(modelColumn);
                tableContainer.setSortAscent(isAscent);

                // The selection is read through the current row order, so it must be captured
                // before sortByColumn reorders the rows.
                ForecastTaskRun[] selectedItems = getSelectedItems();
                ((ForecastExpiryTimeTableModel) header.getTable().getModel()).sortByColumn(modelColumn, isAscent);
                setSelectedItems(selectedItems);

                // Clears the pressed look of the header while keeping the selected column marked.
                renderer.setPressedColumn(-1);
                header.repaint();
        }
    }
    
    /**
     * Only left-button presses are handled. A press outside any row or column returns early and
     * leaves the previously recorded column and value in place.
     */
    private void tableMousePressedListener(MouseEvent event)
    {
        if (SwingUtilities.isLeftMouseButton(event))
        {
            int viewRowIndex = table.rowAtPoint(event.getPoint());
            int viewColumnIndex = table.columnAtPoint(event.getPoint());
            int modelColumnIndex = table.convertColumnIndexToModel(viewColumnIndex);

            if ((viewRowIndex == -1) || (modelColumnIndex == -1))
                return;

            lastClickedModelColumnIndex = modelColumnIndex;

            Object cellContent = table.getModel().getValueAt(viewRowIndex, modelColumnIndex);
            if (cellContent == null)
            {
                lastClickedCellContent = null;
            }
            else
            {
                if (cellContent instanceof Date)
                {
                    // Dates are stored as text in the current dateFormat, so the filter value is a
                    // formatted string rather than a Date.
                    lastClickedCellContent = dateFormat.format(cellContent);
                }
                else
                {
                    lastClickedCellContent = cellContent;
                }
            }
        }
    }

    /**
     * Cell renderers are rebuilt with the new format only when the model already exists. Before
     * that, setTableLayout picks up the format when setItems first builds the model.
     */
    public void setDateFormat(DateFormat dateFormat)
    {
        this.dateFormat = dateFormat;
        forecastExpiryTimeTableCellEditor.setDateFormat(this.dateFormat);
        if (table.getModel() instanceof ForecastExpiryTimeTableModel)
        {
            TableColumnModel columnModel = table.getColumnModel();
            for (int i = 0; i < columnModel.getColumnCount(); i++)
            {
                columnModel.getColumn(i).setCellRenderer(new ForecastExpiryTimeTableCellRenderer(this.dateFormat));
            }
            table.repaint();
        }
    }

    public ForecastTaskRun[] getSelectedItems()
    {
        // Each selected view row is translated to an index into forecastTaskRuns through the
        // model. Indices at or past the array's end are skipped. The result is an empty array when
        // nothing is selected.
        ArrayBuilder<ForecastTaskRun> taskRuns = ForecastTaskRun.clasz.newArrayBuilder();
        if(table.getSelectedRowCount() > 0)
        {
            ForecastExpiryTimeTableModel model = (ForecastExpiryTimeTableModel) table.getModel();
            int[] selectedRows = table.getSelectedRows();
            for(int i = 0; i < selectedRows.length; i++)
            {
                // translate row (inside list box) to original item row (inside model)
                int row = model.getRowIndex(selectedRows[i]);
                if(row < forecastTaskRuns.length)
                {
                    taskRuns.add(forecastTaskRuns[row]);
                }
            }
        }
        return taskRuns.build();
    }

    private ForecastTaskRun getFirstSelectedItem()
    {
        ForecastTaskRun[] taskRuns = getSelectedItems();
        if (taskRuns.length == 0)
        {
            return null;
        }

        return taskRuns[0];
    }

    // adds the table rows showing the given task runs to the selection
    private void setSelectedItems(ForecastTaskRun[] taskRuns)
    {
        assert ThreadUtils.isEventDispatchThread();

        ForecastExpiryTimeTableModel model = (ForecastExpiryTimeTableModel) table.getModel();
        ListSelectionModel selectionModel = table.getSelectionModel();
        for(int i= 0; i < taskRuns.length; i++)
        {
            int row = model.getRow(taskRuns[i]);
            // Runs that are no longer in the model, such as after a refresh removed them, give a
            // negative row and are skipped.
            if(row >=0)
            {
                selectionModel.addSelectionInterval(row, row);
            }
        }
    }

    // use ListSelectionModel.SINGLE_SELECTION, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
    // or ListSelectionModel.SINGLE_INTERVAL_SELECTION
    public void setSelectionMode(int selectionMode)
    {
        // Any other value throws IllegalArgumentException; for example, -1 is rejected.
        if(
                (selectionMode == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) ||
                        (selectionMode == ListSelectionModel.SINGLE_SELECTION) ||
                        (selectionMode == ListSelectionModel.SINGLE_INTERVAL_SELECTION)
          )
            table.setSelectionMode(selectionMode);
        else
            throw new IllegalArgumentException("Argument selectionMode = "+selectionMode+" is invalid !");
    }

    /**
     * Gives each column the shared sort header renderer, its preferred width and a new renderer
     * built from dateFormat. It also registers a header listener for sorting.
     */
    private void setTableLayout()
    {
        assert ThreadUtils.isEventDispatchThread();

        TableColumnModel columnModel = table.getColumnModel();
        for(int i = 0; i < columnModel.getColumnCount(); i++)
        {
            columnModel.getColumn(i).setHeaderRenderer(renderer);
            columnModel.getColumn(i).setPreferredWidth(columnWidth[i]);

            // Columns 0 to 2 only get a renderer; the other columns also get the shared editor
            // when part-of-cell selection is enabled.
            if(i == 0 || i == 1 || i == 2)
                columnModel.getColumn(i).setCellRenderer(new ForecastExpiryTimeTableCellRenderer(dateFormat));
            else if(i == 3 || i == 4 || i == 11)
            {
                columnModel.getColumn(i).setCellRenderer(new ForecastExpiryTimeTableCellRenderer(dateFormat));
                if(selectingPartOfCellTextPossible)
                {
                    columnModel.getColumn(i).setCellEditor(forecastExpiryTimeTableCellEditor);
                }
            }
            else
            {
                columnModel.getColumn(i).setCellRenderer(new ForecastExpiryTimeTableCellRenderer(dateFormat));
                if(selectingPartOfCellTextPossible)
                {
                    columnModel.getColumn(i).setCellEditor(forecastExpiryTimeTableCellEditor);
                }
            }
        }

        JTableHeader header = table.getTableHeader();
        header.addMouseListener(new HeaderListener(this, header, renderer));
    }

    /**
     * A null argument is treated as an empty array. When a model already exists, it receives the
     * new items and the prior selection is re-applied. Otherwise a new model is built and laid
     * out.
     */
    public void setItems(ForecastTaskRun[] runs) {
        assert ThreadUtils.isEventDispatchThread();

        if (table.getModel() instanceof ForecastExpiryTimeTableModel) {
            // Editing is stopped before the items are swapped out from under the editor.
            forecastExpiryTimeTableCellEditor.stopCellEditing();

            // The selection must be captured before the model changes, because it is mapped
            // through the current rows.
            ForecastTaskRun[] selectedItems = getSelectedItems();

            if (runs != null) {
                forecastTaskRuns = runs;
            } else {
                forecastTaskRuns = ForecastTaskRun.clasz.emptyArray();
            }

            ForecastExpiryTimeTableModel model = (ForecastExpiryTimeTableModel) table.getModel();
            model.setItems(forecastTaskRuns);
            // Firing the data change makes the table re-read the rows before the selection is
            // restored against them.
            model.fireTableDataChanged();
            if (selectedItems.length > 0) {
                setSelectedItems(selectedItems);
            }
        }
        else {
            if (runs != null) {
                forecastTaskRuns = runs;
            } else {
                forecastTaskRuns = ForecastTaskRun.clasz.emptyArray();
            }

            // the last two columns (task run id and task id) are only shown when ids are visible
            String[] currentHeaderStrings = idsVisible ? headerStrings : Clasz.strings.copyOfArrayRange(headerStrings, 0, headerStrings.length - 2);
            final ForecastExpiryTimeTableModel model = new ForecastExpiryTimeTableModel(currentHeaderStrings, forecastTaskRuns, selectingPartOfCellTextPossible);
            // The model is sorted before it is attached, so the first display already follows the
            // stored sort column and direction.
            model.sortByColumn(sortedByColumn, sortAscent);
            table.setModel(model);

            setTableLayout();
        }
    }

    public void setContextMenuListener(ForecastListBox.ContextMenuListener contextMenuListener)
    {
        // The listener must be non-null. Registering the menu on the table is what makes the
        // context menu appear.
        Arguments.require.notNull(contextMenuListener);

        this.contextMenuListener = contextMenuListener;

        contextMenu.setInvoker(table);
        contextMenu.registerAsContextMenu();
    }

    /**
     * Wraps a single run into a one-element array, or an empty one for null, and shows it through
     * setItems.
     */
    public void setItem(ForecastTaskRun taskRun)
    {
        ForecastTaskRun[] runs;
        if (taskRun != null)
        {
            runs = new ForecastTaskRun[1];
            runs[0] = taskRun;
        }
        else
        {
            runs = ForecastTaskRun.clasz.emptyArray();
        }

        setItems(runs);
    }

    /**
     * Restores the default sort column and direction in this panel and in the model, if one
     * exists. It also clears the header renderer's per-column states so no column shows a sort
     * mark.
     */
    public void resetDefaultSortingOptions()
    {
        assert ThreadUtils.isEventDispatchThread();
        setSortedByColumn(DEFAULT_SORTED_BY_COLUMN);
        setSortAscent(DEFAULT_SORT_ASCENT);

        if (table.getModel() instanceof ForecastExpiryTimeTableModel)
        {
            ((ForecastExpiryTimeTableModel) table.getModel()).resetDefaultSortingOptions();
        }

        renderer.clearStates();
        table.getTableHeader().repaint();
    }

    /**
     * Returns the live list rather than a copy, so callers that modify it change the filters held
     * here.
     */
    public ArrayList<ForecastTaskRunFilter> getFilters()
    {
        return forecastTaskRunFilterList;
    }

    public void addFilter(ForecastTaskRunFilter forecastTaskRunFilter)
    {
        // Null filters are rejected with IllegalArgumentException.
        if (forecastTaskRunFilter == null)
        {
            throw new IllegalArgumentException("ForecastListBox: forecastTaskRunFilter == null");
        }
        forecastTaskRunFilterList.add(forecastTaskRunFilter);
    }

    public void removeFilters()
    {
        forecastTaskRunFilterList.clear();
    }

    /**
     * Text selected in the shared editor wins over the clicked cell value, except for the first
     * three columns. For example, with "abc" selected after a click in column 5 this returns
     * "abc", but after a click in column 1 it returns that cell's content.
     */
    public Object getFilterObject()
    {
        int modelColumn = lastClickedModelColumnIndex;

        if ((getLastSelectedString() != null) && (modelColumn != 0) && (modelColumn != 1) && (modelColumn != 2))
        {
            return getLastSelectedString();
        }

        return lastClickedCellContent;
    }

    public int getFilterProperty()
    {
        // The result is -1 before any click or for a column with no filter property.
        return getFilterPropertyForModelColumn(lastClickedModelColumnIndex);
    }

    // maps a model column to a filter property; the FSS group id column filters on the same property as the FSS column
    private static int getFilterPropertyForModelColumn(int modelColumn)
    {
        // Unknown columns, including 12 and above and -1, fall through and return -1.
        switch(modelColumn)
        {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
            case 6: return 6;
            case 7: return 7;
            case 8: return 8;
            case 9: return 9;
            case 10: return 9;
            case 11: return 11;
        }
        return -1;
    }

    private String getLastSelectedString()
    {
        return forecastExpiryTimeTableCellEditor.getSelectedText();
    }

    /**
     * This only matters before the first setItems call, because the column set is fixed when the
     * model is built.
     */
    public void setIdsVisible(boolean idsVisible) {
        this.idsVisible = idsVisible;
    }
}
