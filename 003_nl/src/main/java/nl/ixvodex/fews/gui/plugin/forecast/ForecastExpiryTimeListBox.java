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

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.MousePressedAdapter;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

/**
 * Panel around a JTable of ForecastTaskRun rows. The first setItems call builds the table model
 * and column layout. Later calls only swap the rows, keeping the sort and the selection.
 */
public class ForecastExpiryTimeListBox extends JPanel
{
    private javax.swing.JTable table = null;
    private DeprecatedSortButtonRenderer renderer = new DeprecatedSortButtonRenderer();
    private final JPopupMenuPlus contextMenu = new JPopupMenuPlus();
    /**
     * The order of these entries fixes the model column indices that the renderer, the editor and
     * the filter code test for: 0–2 status icons, 3, 4 and 11 dates, 12 life time. The last two
     * are kept only when ids are visible.
     */
    private String[] headerStrings = {Messages.get("ForecastListBox.Approved"),
                                      Messages.get("ForecastListBox.Success"),
                                      Messages.get("ForecastListBox.Used"),
                                      "T0",
                                      Messages.get("ForecastListBox.DispatchTime"),
                                      Messages.get("ForecastListBox.Workflow"),
                                      Messages.get("ForecastListBox.WhatIf"),
                                      Messages.get("ForecastListBox.Description"),
                                      Messages.get("ForecastListBox.FDO"),
                                      Messages.get("ForecastListBox.FSS"),
                                      Messages.get("ForecastListBox.FSSGroupId"),
                                      Messages.get("ForecastExpiryTimeListBox.ExpiryTime"),
                                      Messages.get("ForecastExpiryTimeListBox.LifeTime"),
                                      "TaskRunId",
                                      "TaskId"};
    /**
     * Indexed by view column position in setTableLayout, so it needs at least one entry per column
     * (15).
     */
    private int[] columnWidth = {21,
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
                                 100};
    /**
     * Model column 11 is the expiry time column.
     */
    public static final int DEFAULT_SORTED_BY_COLUMN = 11;
    public static final boolean DEFAULT_SORT_ASCENT = true;
    private int sortedByColumn = DEFAULT_SORTED_BY_COLUMN;
    private boolean sortAscent = DEFAULT_SORT_ASCENT;
    private DateFormat dateFormat = null;
    private ForecastTaskRun[] forecastTaskRuns = null;
    private boolean selectingPartOfCellTextPossible = false;
    
    // State of the listbox:
    private ArrayList<ForecastTaskRunFilter> forecastTaskRunFilterList = new ArrayList<ForecastTaskRunFilter>();
    private Object lastClickedCellContent = null;
    /**
     * -1 until the first left click on a row. getFilterPropertyForModelColumn also maps -1 to -1.
     */
    private int lastClickedModelColumnIndex = -1;
    ForecastExpiryTimeTableCellEditor forecastExpiryTimeTableCellEditor = null;
    
    /**
     * Read only when the model is first built, so it must be set before the first setItems call.
     */
    private boolean idsVisible = false;
    
    public ForecastExpiryTimeListBox(DateFormat dateFormat)
    {
        this(dateFormat, false);
    }
    
    /**
     * Creates new Forecast table which shows forecasts in table.
     *
     * @param dateFormat the date format used in the table
     * @param selectingPartOfCellTextPossible indicates whether part of the text of a cell can be selected
     */
    public ForecastExpiryTimeListBox(DateFormat dateFormat, boolean selectingPartOfCellTextPossible)
    {
        super();
        this.dateFormat = dateFormat;
        this.selectingPartOfCellTextPossible = selectingPartOfCellTextPossible;
        setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        setLayout(new BorderLayout());
        forecastExpiryTimeTableCellEditor = new ForecastExpiryTimeTableCellEditor(this.dateFormat);
        table = new ForecastTableWithHeaderToolTip();
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        // Records the clicked cell so getFilterObject and getFilterProperty can report it later.
        table.addMouseListener(new MousePressedAdapter(event -> tableMousePressedListener((MouseEvent) event)));
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        this.add(scrollPane, BorderLayout.CENTER);
        table.setShowVerticalLines(false);
        table.setShowHorizontalLines(false);
        initContextMenu();
        table.setComponentPopupMenu(contextMenu);
    }
    
    private void initContextMenu() {
        contextMenu.setTextPrefixedWithNumber(false);
        contextMenu.add(Messages.get("ForecastListBox.ShowInLogBrowser"), KeyStrokes.CTRL_L, event -> showLogMessages());
        contextMenu.add(Messages.get("Workflow Schema"), KeyStrokes.CTRL_S, event -> showWorkflowSchema());
        contextMenu.add(Messages.get("Workflow Navigator"), KeyStrokes.CTRL_N, event -> showInWorkflowNavigator());
    }

    private void showLogMessages()
    {
        // Each context action does nothing until a listener is set and at least one row is
        // selected.
        if (contextMenuListener == null) return;
        final ForecastTaskRun forecastTaskRun = getFirstSelectedItem();
        if (forecastTaskRun == null) return;
        contextMenuListener.showLogMessages(forecastTaskRun);
    }

    private void showWorkflowSchema() 
    {
    	if (contextMenuListener == null) return;
    	final ForecastTaskRun forecastTaskRun = getFirstSelectedItem();
        if (forecastTaskRun == null) return;
        contextMenuListener.showWorkflowSchema(forecastTaskRun);
    }
    
    private void showInWorkflowNavigator() 
    {
    	if (contextMenuListener == null) return;
    	final ForecastTaskRun forecastTaskRun = getFirstSelectedItem();
        if (forecastTaskRun == null) return;
        contextMenuListener.showInWorkflowNavigator(forecastTaskRun);
    }
    
    /**
     * Sets the model column to sort by.
     *
     * @param aSortedByColumn the model column to sort by
     */
    public void setSortedByColumn(int aSortedByColumn)
    {
        // Out-of-range values are ignored and the previous column is kept. The bound is the full
        // header count even when the id columns are hidden.
        if (aSortedByColumn >= 0 && aSortedByColumn < headerStrings.length)
            sortedByColumn = aSortedByColumn;
    }
    
    /**
     * Sets sort ascent.
     *
     * @param aSortAscent the sort ascent
     */
    public void setSortAscent(boolean aSortAscent)
    {
        sortAscent = aSortAscent;
    }
    
    public void addRowSelectionListener(ListSelectionListener l) {
    	 ListSelectionModel model = table.getSelectionModel();
         model.addListSelectionListener(l);
    }
    
    interface ContextMenuListener {
    	void showLogMessages(ForecastTaskRun forecastTaskRun);
    	void showWorkflowSchema(ForecastTaskRun forecastTaskRun);
    	void showInWorkflowNavigator(ForecastTaskRun forecastTaskRun);
	}
        
    /**
     * Header listener get header mouse pressed events to sort or resort contents of table
     *
     */
     class HeaderListener extends MouseAdapter
     {
        ForecastExpiryTimeListBox tableContainer;
        JTableHeader header;
        DeprecatedSortButtonRenderer renderer;
        
        HeaderListener(ForecastExpiryTimeListBox tableContainer, JTableHeader header, DeprecatedSortButtonRenderer renderer)
        {
            this.tableContainer = tableContainer;
            this.header = header;
            this.renderer = renderer;
        }
        
        /**
         * Sorts by the clicked header column, toggles the direction through the renderer state,
         * and keeps the selected runs selected.
         */
        public void mouseClicked(MouseEvent e)
        {
            int col = header.columnAtPoint(e.getPoint());
            // The view index differs from the model index once columns are dragged, and sorting
            // works on model columns.
            int modelColumn = header.getTable().convertColumnIndexToModel(col);
            int sortCol = modelColumn;
            renderer.setPressedColumn(col);
            renderer.setSelectedColumn(col);
            header.repaint();
            // Editing stops first so the open editor is not left over a row that moves during the
            // sort.
            if (header.getTable().isEditing())
            {
                header.getTable().getCellEditor().stopCellEditing();
            }
            
            boolean isAscent;
            // Renderer state 1 means ascending; every other state sorts descending.
            if (1 == renderer.getState(col))
            {
                isAscent = true;
            }
            else
            {
                isAscent = false;
            }
            // save the column and ascent in the container object as default
            tableContainer.setSortedByColumn(sortCol);
            tableContainer.setSortAscent(isAscent);

            // remember what items were selected before the sorting
            ForecastTaskRun[] selectedItems = getSelectedItems();
            // sort
            ForecastExpiryTimeTableModel model = (ForecastExpiryTimeTableModel) header.getTable().getModel();
            // The selection was read before this call, while view rows still mapped to the
            // unsorted order; it is restored by object afterwards.
            model.sortByColumn(sortCol, isAscent);
            // then reselect the selected items
            setSelectedItems(selectedItems);


            // Clears the pressed look once sorting is done, leaving only the selected column
            // marked.
            renderer.setPressedColumn(-1);
            header.repaint();
        }
     }

     /**
      * Only a left press on an existing cell updates the stored click. Right clicks for the popup,
      * and clicks outside rows, keep the previous values.
      */
     private void tableMousePressedListener(MouseEvent e) {
         if(SwingUtilities.isLeftMouseButton(e)) {
             int row = table.rowAtPoint(e.getPoint());
             int col = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));
             if(row == -1 || col == -1) return;
             lastClickedModelColumnIndex = col;
             Object value = table.getModel().getValueAt(row, col);
             if(value == null) {
                 lastClickedCellContent = null;
             } else if(value instanceof Date) {
                 // Dates are stored in the displayed format, so a filter gets the same text the
                 // user sees.
                 lastClickedCellContent = dateFormat.format(value);
             } else {
                 lastClickedCellContent = value;
             }
         }
     }

    /**
     * Sets date format.
     *
     * @param aDateFormat the date format
     */
    public void setDateFormat(DateFormat aDateFormat)
    {
        dateFormat = aDateFormat;
        // The shared editor and every column renderer pick up the new format.
        forecastExpiryTimeTableCellEditor.setDateFormat(aDateFormat);
        TableColumnModel columnModel = table.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++)
        {
            columnModel.getColumn(i).setCellRenderer(new ForecastExpiryTimeTableCellRenderer(dateFormat));
        }
        table.repaint();
    }
    
    /**
     * Returns the selected runs in view order, or an empty array when nothing is selected.
     */
    public ForecastTaskRun[] getSelectedItems()
    {
        ArrayBuilder<ForecastTaskRun> selRows = ForecastTaskRun.clasz.newArrayBuilder();
        ForecastExpiryTimeTableModel model = (ForecastExpiryTimeTableModel) table.getModel();
        if(table.getSelectedRowCount() > 0)
        {
            int[] rowSelected = table.getSelectedRows();
            for (int aSelectExStudy : rowSelected)
            {
                int rowIndex = model.getRowIndex(aSelectExStudy);
                // Skips any row index that falls outside the current run array.
                if (rowIndex < forecastTaskRuns.length)
                {
                    selRows.add(forecastTaskRuns[rowIndex]);
                }
            }
        }
        return selRows.build();
    }

    /**
     * @return first selected ForecastTaskRun object or null if none selected
     */
    private ForecastTaskRun getFirstSelectedItem()
    {
        final ForecastTaskRun[] selectedItems = getSelectedItems();
        // An empty selection gives null, which the context actions check for.
        if (selectedItems.length == 0) return null;
        return selectedItems[0];
    }

    /**
     * Sets selected items. If argument passed has an item which is not in table it will be simple ignored.
     *
     * @param selectedItems list of ForecastTaskRun to be selected.
     */
    private void setSelectedItems(ForecastTaskRun[] selectedItems)
    {
        // Selection changes touch Swing state, so this must run on the event dispatch thread.
        assert ThreadUtils.isEventDispatchThread();
        ForecastExpiryTimeTableModel tableModel = (ForecastExpiryTimeTableModel) table.getModel();
        ListSelectionModel model = table.getSelectionModel();
        // then reselect the selected items
        for (int i = 0; i < selectedItems.length; i++)
        {
            // A negative row means the run is no longer in the model, so it is skipped. Under
            // SINGLE_SELECTION each add replaces the previous one, so the last run found wins.
            final int row = tableModel.getRow(selectedItems[i]);
            if (row >= 0)
            {
                model.addSelectionInterval(row, row);
            }
        }
    }
    
    public void setSelectionMode(int selectionMode)
    {
        // Only the three ListSelectionModel modes are accepted; any other value throws before the
        // table is changed.
        if (selectionMode != ListSelectionModel.MULTIPLE_INTERVAL_SELECTION &&
            selectionMode != ListSelectionModel.SINGLE_INTERVAL_SELECTION &&
            selectionMode != ListSelectionModel.SINGLE_SELECTION)
        {
            throw new IllegalArgumentException("Argument selectionMode = " + selectionMode + " is invalid !");
        }
        table.setSelectionMode(selectionMode);
    }
    
    /**
     * Runs once, when the model is created. Calling it again would add a second HeaderListener.
     */
    private void setTableLayout()
    {
        assert ThreadUtils.isEventDispatchThread();
        TableColumnModel columnModel = table.getColumnModel();
        for(int i = 0; i < columnModel.getColumnCount(); i++)
        {
            columnModel.getColumn(i).setHeaderRenderer(renderer);
            columnModel.getColumn(i).setPreferredWidth(columnWidth[i]);
            // All branches install the same renderer type. Columns 0–2 never get the editor, so
            // text cannot be selected in the status columns.
            if(i == 0 || i == 1 || i == 2)
            {
                columnModel.getColumn(i).setCellRenderer(
                    new ForecastExpiryTimeTableCellRenderer(dateFormat));
            }
            else if(i == 3 || i == 4 || i == 11)
            {
                columnModel.getColumn(i).setCellRenderer(
                    new ForecastExpiryTimeTableCellRenderer(dateFormat));
                if(selectingPartOfCellTextPossible)
                {
                    columnModel.getColumn(i).setCellEditor(forecastExpiryTimeTableCellEditor);
                }
            }
            else
            {
                columnModel.getColumn(i).setCellRenderer(
                    new ForecastExpiryTimeTableCellRenderer(dateFormat));
                if(selectingPartOfCellTextPossible)
                {
                    columnModel.getColumn(i).setCellEditor(forecastExpiryTimeTableCellEditor);
                }
            }
        }
        final JTableHeader tableHeader = table.getTableHeader();
        // Registered here rather than in the constructor, so header sorting only starts once a
        // model exists.
        tableHeader.addMouseListener(new HeaderListener(this, tableHeader, renderer));
    }
    
    /**
     * Sets new forecasts to table.
     *
     * @param aForecastTaskRunDescriptor the forecasts
     */
    public void setItems(ForecastTaskRun[] aForecastTaskRunDescriptor)
    {
        assert ThreadUtils.isEventDispatchThread();
        
        // The first call builds the model; every later call reuses it and only replaces its rows.
        if (!(table.getModel() instanceof ForecastExpiryTimeTableModel))
        {
            if (aForecastTaskRunDescriptor != null)
            {
                forecastTaskRuns = aForecastTaskRunDescriptor;
            }
            else
            {
                forecastTaskRuns = ForecastTaskRun.clasz.emptyArray();
            }
            
            // With ids hidden the last two headers are dropped, 15 → 13 columns. This choice lasts
            // for the life of the model.
            String[] headerStrings = idsVisible ? this.headerStrings : Clasz.strings.copyOfArrayRange(this.headerStrings, 0, this.headerStrings.length - 2);
            final ForecastExpiryTimeTableModel tableModel = new ForecastExpiryTimeTableModel(
                headerStrings, forecastTaskRuns, selectingPartOfCellTextPossible);
            // apply the sort properties
            tableModel.sortByColumn(sortedByColumn, sortAscent);
            // Sorting before setModel means the first display is already in the stored sort order.
            table.setModel(tableModel);
            setTableLayout();
        }
        else
        {
            // Editing is stopped before the rows are replaced so the editor does not stay on a
            // stale row. The selection is read before forecastTaskRuns is reassigned, because
            // getSelectedItems indexes the old array.
            forecastExpiryTimeTableCellEditor.stopCellEditing();
            // remember what items were selected before the reset of contents
            ForecastTaskRun[] selectedItems = getSelectedItems();
            
            if (aForecastTaskRunDescriptor != null)
            {
                forecastTaskRuns = aForecastTaskRunDescriptor;
            }
            else
            {
                forecastTaskRuns = ForecastTaskRun.clasz.emptyArray();
            }
            // set new contents to model
            ForecastExpiryTimeTableModel tableModel = (ForecastExpiryTimeTableModel) table.getModel();
            // apply new contents
            tableModel.setItems(forecastTaskRuns);
            // make sure rows are properly updated in gui
            tableModel.fireTableDataChanged();
            // then reselect the selected items
            if (selectedItems.length > 0)
            {
                // fireTableDataChanged clears the JTable selection, so the previously selected
                // runs are added back by object. Runs missing from the new array stay unselected.
                setSelectedItems(selectedItems);
            }
        }
    }
    
    private ForecastListBox.ContextMenuListener contextMenuListener = null;
    public void setContextMenuListener(final ForecastListBox.ContextMenuListener contextMenuListener) 
    {
        // Null is rejected, so once a listener is set it cannot be removed through this method.
        Arguments.require.notNull(contextMenuListener);
		this.contextMenuListener = contextMenuListener;
	}

    /**
     * Sets new forecast item on ListBox
     *
     * @param aForecastTaskRun ForecastTaskRun object.
     */
    public void setItem(ForecastTaskRun aForecastTaskRun)
    {
        final ForecastTaskRun[] forecast;
        // A null run gives an empty table, not a row holding null.
        if (aForecastTaskRun != null)
        {
            forecast = new ForecastTaskRun[1];
            forecast[0] = aForecastTaskRun;
        }
        else
        {
            forecast = ForecastTaskRun.clasz.emptyArray();
        }
        setItems(forecast);
    }
    
    /**
     * set the sortpanel to the default
     * The default is set in the list box
     *
     */
    public void resetDefaultSortingOptions()
    {
        assert ThreadUtils.isEventDispatchThread();
        setSortedByColumn(DEFAULT_SORTED_BY_COLUMN);
        sortAscent = DEFAULT_SORT_ASCENT;
        // sort
        if (table.getModel() instanceof ForecastExpiryTimeTableModel)
        {
            ForecastExpiryTimeTableModel tableModel = (ForecastExpiryTimeTableModel) table.getModel();
            // Without a model yet, only the stored defaults change; they are applied when the
            // model is built.
            tableModel.resetDefaultSortingOptions();
        }
        renderer.clearStates();
        table.getTableHeader().repaint();
    }

    /**
     * 
     * @return ArrayList<ForecastTaskRunFilter> 
     */
    public ArrayList<ForecastTaskRunFilter> getFilters()
    {
        // Returns the live list, so changes made through it affect this list box. This class only
        // stores the filters and does not apply them.
        return forecastTaskRunFilterList;
    }
    
    /**
     * Adds a filter which removes task runs that do not meet the filter
     * 
     * @param forecastTaskRunFilter
     */
    public void addFilter(ForecastTaskRunFilter forecastTaskRunFilter) 
    {
        // Verify that the filter is not null
        if(forecastTaskRunFilter == null) 
        {
            // Null filters are rejected so the list holds only real filters.
            throw new IllegalArgumentException("ForecastListBox: forecastTaskRunFilter == null");
        }
        
        // Add the filter
        forecastTaskRunFilterList.add(forecastTaskRunFilter);
    }
    
    /**
     * Clears the filters
     */
    public void removeFilters() 
    {
        forecastTaskRunFilterList.clear();
    }
    
    /**
     * Returns the forecast field which has been clicked most recently
     * or the selected string if a string has been selected. The selected string
     * overwrites the clicked field. The clicked field is returned if it is one
     * of the first 3 columns, which have a boolean as field
     * 
     * @return Object
     */
    public Object getFilterObject()
    {
        // Specific for boolean fields because they have a boolean field as content
        if(getLastSelectedString() != null
            && lastClickedModelColumnIndex != 0
            && lastClickedModelColumnIndex != 1
            && lastClickedModelColumnIndex != 2)   
        {
            // Selected text wins over the clicked cell, except in status columns 0–2. Those never
            // get the editor, so the clicked cell value is returned for them.
            return getLastSelectedString();
        }
        
        // If there is no selected string, use the last clicked field
        return lastClickedCellContent;
    }
    
    /**
     * Returns the forecastTaskRunFilter.property associated with the last cell
     * that was clicked on in the list box
     * 
     * @return int
     */
    public int getFilterProperty() 
    {
        // Get the last clicked cellProperty. The cellProperty can be the clicked
        // cell or the selected string within the cell. The exceptions are the
        // first 3 columns, which have a boolean as field
        return getFilterPropertyForModelColumn(lastClickedModelColumnIndex);
    }

    /**
     * Return the ForecastTaskRunFilter property associated with a model column
     *
     * @param aModelColumn model column
     *
     * @return the ForecastTaskRunFilter property associated with a model column
     */
    private static int getFilterPropertyForModelColumn(final int aModelColumn) {
        // Identity mapping for model columns 0–11. Life time (12), the id columns and -1 (no click
        // yet) all give -1.
        int result = -1;
        switch (aModelColumn) {
            case 0:
                result = 0;
                break;
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            case 3:
                result = 3;
                break;
            case 4:
                result = 4;
                break;
            case 5:
                result = 5;
                break;
            case 6:
                result = 6;
                break;
            case 7:
                result = 7;
                break;
            case 8:
                result = 8;
                break;
            case 9:
                result = 9;
                break;
            case 10:
                result = 10;
                break;
            case 11:
                result = 11;
                break;
            default:
                break;
        }
        return result;
    }
    
    private String getLastSelectedString()
    {
        // Null when no text is selected in the editor field.
        return forecastExpiryTimeTableCellEditor.getSelectedText();
    }
    
    /**
     * Sets whether the id values should be visible
     * 
     * @param idsVisible
     */
    public void setIdsVisible(boolean idsVisible)
    {
        // Only affects a model that has not been built yet; see setItems.
        this.idsVisible = idsVisible;
    }
}
