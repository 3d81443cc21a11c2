/*
 * Shows forecast task runs as a sortable table in a scroll pane, with a context menu, header-click
 * sorting and a record of the last clicked cell that callers read as a filter value. The first
 * setItems call builds the ForecastTableModel with a fixed set of columns, sorts it, installs the
 * per-column renderers and the header listener, and may hide view column 3. Later setItems calls
 * only swap the rows and restore the selection. Column visibility flags and sort defaults must
 * therefore be set before that first call. The context menu acts only after setContextMenuListener
 * has supplied a listener.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.plugin.systemmonitor.TimeThresholds;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MousePressedAdapter;
import nl.ixvodex.util.swing.SortButtonRenderer;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class ForecastListBox extends JPanel {
	/**
	 * Layout of this panel; the table's scroll pane goes in its center.
	 */
	BorderLayout borderLayout1 = new BorderLayout();

    /**
     * Starts with the default JTable model; setItems replaces it once with a ForecastTableModel,
     * which later code casts to.
     */
    private final JTable table;

    /**
     * Read only by the first setItems; when false, view column 3 is removed after layout.
     */
    private boolean showSourceForecastColumn = false;

    /**
     * Shared header renderer for every column; it keeps the per-column sort state that
     * HeaderListener reads back and resetDefaultSortingOptions clears.
     */
    private final SortButtonRenderer renderer = new SortButtonRenderer();

    private final JPopupMenuPlus contextMenu = new JPopupMenuPlus();

    /**
     * The order defines the model column indices that columnWidth, setTableLayout and
     * getFilterPropertyForModelColumn rely on. getColumnCount takes a prefix of this array, so the
     * trailing Blobs, TaskRunId and TaskId entries appear only when the matching visibility flags
     * are set.
     */
    private final String[] headerStrings = {
            ForecastDialog.getLanguage().getString("ForecastListBox.Approved"),
            ForecastDialog.getLanguage().getString("ForecastListBox.Success"),
            ForecastDialog.getLanguage().getString("ForecastListBox.Used"),
            ForecastDialog.getLanguage().getString("ForecastArchiveListBox.Status"),
            "T0",
            ForecastDialog.getLanguage().getString("ForecastListBox.DispatchTime"),
            ForecastDialog.getLanguage().getString("ForecastListBox.Workflow"),
            ForecastDialog.getLanguage().getString("ForecastListBox.WhatIf"),
            ForecastDialog.getLanguage().getString("ForecastListBox.Description"),
            ForecastDialog.getLanguage().getString("ForecastListBox.FDO"),
            ForecastDialog.getLanguage().getString("ForecastListBox.FSS"),
            ForecastDialog.getLanguage().getString("ForecastListBox.FSSGroupId"),
            ForecastDialog.getLanguage().getString("ForecastListBox.Runtime"),
            ForecastDialog.getLanguage().getString("ForecastListBox.OutputTimeSpan"),
            ForecastDialog.getLanguage().getString("ForecastListBox.Blobs"),
            "TaskRunId",
            "TaskId"
    };

    /**
     * Preferred widths indexed in parallel with headerStrings, so both arrays must keep the same
     * 17 entries in the same order.
     */
    private final int[] columnWidth = {21, 21, 21, 21, 145, 145, 200, 100, 100, 100, 50, 220, 75, 100, 30, 100, 100};

    /**
     * Model index 5 is the dispatch time entry of headerStrings.
     */
    public static final int DEFAULT_SORTED_BY_COLUMN = 5;

    public static final boolean DEFAULT_SORT_ASCENT = false;

    // default sort by the column indexed with convert index to model
    private int sortedByColumn = DEFAULT_SORTED_BY_COLUMN;
    // default as desc
    private boolean sortAscent = DEFAULT_SORT_ASCENT;


    /**
     * Formats Date cell values for the clicked-cell record and getItemRowText, and is handed to
     * the editor and the renderers when they are created.
     */
    private DateFormat dateFormat = null;

    /**
     * Rows behind the model; getSelectedItems indexes it with the row indices the model returns.
     * Never null after setItems.
     */
    private ForecastTaskRun[] forecastTaskRuns = null;

    /**
     * Both flags only matter before the first setItems, because the column set is fixed once the
     * model exists.
     */
    private boolean idsVisible = false;
    private boolean blobCountVisible = false;

    /**
     * Passed to the ForecastTableModel when the first setItems creates it.
     */
    private boolean selectingPartOfCellTextPossible = false;

    /**
     * When non-null, model column 5 gets a renderer that colors dates by these thresholds plus the
     * extra ones.
     */
    private final TimeThresholds defaultTimeThresholds;
    private final Box<Set<String>, TimeThresholds>[] extraThresholds;

    /**
     * Held for callers through getFilters and addFilter; nothing in this class applies the filters
     * to the rows.
     */
    private final ArrayList<ForecastTaskRunFilter> forecastTaskRunFilterList = new ArrayList<>();

    /**
     * Filled by a left mouse press on a cell; -1 means no cell has been clicked yet, which
     * getFilterProperty maps to -1.
     */
    private Object lastClickedCellContent = null;
    private int lastClickedModelColumnIndex = -1;

    /**
     * Its selected text is preferred by getFilterObject; setItems stops its editing before rows
     * are replaced.
     */
    ForecastTableCellEditor forecastTableCellEditor = null;

    /**
     * Hidden when created; only setShowLogFileMenuItemVisible shows it.
     */
    private JMenuItem showLogFileMenuItem = null;

    /**
     * All methods are default no-ops, so an implementer overrides only the actions it handles.
     */
    public interface ContextMenuListener {

        default void showLogMessages(final ForecastTaskRun forecastTaskRun){}

        default void showLogFile(final ForecastTaskRun forecastTaskRun){}

        default void showWorkflowSchema(final ForecastTaskRun forecastTaskRun){}

        default void showInWorkflowNavigator(final ForecastTaskRun forecastTaskRun){}
    }

    /**
     * While null every menu action returns without doing anything.
     */
    private ContextMenuListener contextMenuListener = null;

    /**
     * <p/>
     * The default ForecastListbox constructor, without date thresholds.
     * </p>
     */
    public ForecastListBox ( DateFormat pDateFormat ) {
        // No thresholds, no partial cell text selection, and view column 3 hidden.
        this ( pDateFormat , false , null , null , false );
    }

    /**
     * <p/>
     * A ForecastListBox constructor with user defined date thresholds
     * </p>
     */
    public ForecastListBox ( DateFormat pDateFormat,
                             boolean selectingPartOfCellTextPossible,
                             TimeThresholds pThresholds,
                             Box<Set<String>, TimeThresholds>[] pExtraThresholds ) {
        // Same as the full constructor with view column 3 hidden.
        this ( pDateFormat , selectingPartOfCellTextPossible , pThresholds , pExtraThresholds , false );
    }

    /**
     * <p/>
     * A ForecastListBox constructor with user defined date thresholds, and
     * with choice if the source forecast column should be shown.
     * </p>
     */
    public ForecastListBox(DateFormat pDateFormat,
	                       boolean selectingPartOfCellTextPossible,
                           TimeThresholds pThresholds,
                           Box<Set<String>, TimeThresholds>[] pExtraThresholds,
                           boolean pShowSourceForecastColumn)
    {


	    dateFormat = pDateFormat;
        this.selectingPartOfCellTextPossible = selectingPartOfCellTextPossible;
        defaultTimeThresholds = pThresholds;
        extraThresholds = pExtraThresholds;

        setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
	    setLayout(borderLayout1);

        // Created before the table so setDateFormat can forward a new format to it.
        forecastTableCellEditor = new ForecastTableCellEditor(dateFormat);

        //Add Table to center panel
        table = new ForecastTableWithHeaderToolTip();
        JTableUtils.initRowHeight(table);
        // Registers the table with DataTipManager for its data tips over cells.
        DataTipManager.get().register(table);
        // Typing while the table has focus runs an incremental search over the table.
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        // Each mouse press updates the clicked-cell record used by getFilterObject and
        // getFilterProperty.
        table.addMouseListener(new MousePressedAdapter(event -> tableMousePressedListener((MouseEvent) event)));

	    JScrollPane perspectiveTableScrollPane = new JScrollPane(table);
	    perspectiveTableScrollPane.getViewport().setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        add(perspectiveTableScrollPane, BorderLayout.CENTER);

        // Want the table to have no grid lines
        table.setShowVerticalLines(false);
        table.setShowHorizontalLines(false);

        // Only stored here; the column is removed or kept when setItems first builds the model.
        showSourceForecastColumn = pShowSourceForecastColumn;

        initContextMenu();
	}

    private void initContextMenu()
    {
        // Three items get keyboard accelerators (ctrl L, ctrl S, ctrl N); the log file item gets
        // none and stays hidden until requested.
        contextMenu.setTextPrefixedWithNumber(false);
        contextMenu.add(ForecastDialog.getLanguage().getString("ForecastListBox.ShowInLogBrowser"), "ctrl L",
                        event-> showLogMessages());
        showLogFileMenuItem = contextMenu.add(ForecastDialog.getLanguage().getString("ForecastListBox.ShowFSSLogFile"),
                        event-> showLogFile());
        showLogFileMenuItem.setVisible(false);
        contextMenu.add(ForecastDialog.getLanguage().getString("Workflow Schema"), "ctrl S",
                        event-> showWorkflowSchema());
        contextMenu.add(ForecastDialog.getLanguage().getString("Workflow Navigator"), "ctrl N",
                        event-> showInWorkflowNavigator());
    }

    /**
     * Like the other three menu actions, this does nothing without a listener or a selection and
     * passes on only the first selected run.
     */
    private void showLogMessages()
    {
        if(contextMenuListener == null)
            return;
        final ForecastTaskRun forecastTaskRun = getFirstSelectedItem();
        if(forecastTaskRun == null)
            return;
        contextMenuListener.showLogMessages(forecastTaskRun);
    }

    private void showLogFile()
    {
        if(contextMenuListener == null)
            return;
        final ForecastTaskRun forecastTaskRun = getFirstSelectedItem();
        if(forecastTaskRun == null)
            return;
        contextMenuListener.showLogFile(forecastTaskRun);
    }

    private void showWorkflowSchema()
    {
        if(contextMenuListener == null)
            return;
        final ForecastTaskRun forecastTaskRun = getFirstSelectedItem();
        if(forecastTaskRun == null)
            return;
        contextMenuListener.showWorkflowSchema(forecastTaskRun);
    }

    private void showInWorkflowNavigator()
    {
        if(contextMenuListener == null)
            return;
        final ForecastTaskRun forecastTaskRun = getFirstSelectedItem();
        if(forecastTaskRun == null)
            return;
        contextMenuListener.showInWorkflowNavigator(forecastTaskRun);
    }

    public void setSortedByColumn ( int pSortedByColumn )
    {
        // simply reject invalid index
        if ( ( pSortedByColumn >= 0 ) && ( pSortedByColumn < headerStrings.length ) )
            this.sortedByColumn = pSortedByColumn;

    }

    public void setSortAscent ( boolean pSortAscent ) {
        this.sortAscent = pSortAscent;
    }

    /**
     * Listeners go on the table's selection model, which is not replaced when setItems installs
     * the table model.
     */
    public void addRowSelectionListener(ListSelectionListener l) {
        table.getSelectionModel().addListSelectionListener(l);   
    }
    
    public void removeRowSelectionListener(ListSelectionListener l) {
        if(table != null && table.getSelectionModel() != null)
            table.getSelectionModel().removeListSelectionListener(l);
    }

    /**
     * Has no effect on a table already filled by setItems.
     */
    public void setIdsVisible(boolean idsVisible) {
        this.idsVisible = idsVisible;
    }

    public void setBlobCountVisible(boolean blobCountVisible) {
        this.blobCountVisible = blobCountVisible;
    }

 ////////////////////////////////////////////////////////////
 //   Class Header Listener
 ///////////////////////////////////////////////////////////
 class HeaderListener extends MouseAdapter
  {
    ForecastListBox tableContainer;
    JTableHeader header;
    SortButtonRenderer renderer;

    HeaderListener( ForecastListBox tableContainer,JTableHeader header, SortButtonRenderer renderer )
    {
        this.tableContainer = tableContainer;
        this.header = header;
        this.renderer = renderer;
    }

    /**
     * Steps: map the clicked view column to its model index, mark it pressed, end any edit, read
     * the direction from the renderer, store it, sort the model, then restore the selection,
     * because sorting moves rows.
     */
    public void mouseClicked( MouseEvent event )
    {
      int column = header.columnAtPoint( event.getPoint() );
      int realIndex = header.getTable().convertColumnIndexToModel( column );

      renderer.setPressedColumn( column );
      renderer.setSelectedColumn( column );

      header.repaint();

      // Editing is stopped before sorting so the editor is not left on a row that moves.
      if ( header.getTable().isEditing() )
      {
        header.getTable().getCellEditor().stopCellEditing();
      }

      // A renderer state of 1 means ascending; any other state sorts descending.
      boolean isAscent = ( 1 == renderer.getState( column ) );

      // Update the table container with the current sort information
      tableContainer.setSortedByColumn( realIndex );
      tableContainer.setSortAscent( isAscent );

      // Get the currently selected items in order to reapply the selection
      // change after refreshing and re-sorting the table model
      ForecastTaskRun[] selectedItems = ForecastListBox.this.getSelectedItems();
      ( ( ForecastTableModel )header.getTable().getModel()).sortByColumn( realIndex, isAscent );

      // Refresh with the last actions onto the selection parts
      ForecastListBox.this.setSelectedItems( selectedItems );
      // -1 clears the pressed look once the sort is done.
      renderer.setPressedColumn( -1 );
      header.repaint();
    }
  }

    /**
     * Only left presses count; a press outside any row or column returns early and leaves the
     * previous record in place.
     */
    private void tableMousePressedListener(MouseEvent pMouseEvent)
    {
        if (SwingUtilities.isLeftMouseButton(pMouseEvent))
        {
            int row = table.rowAtPoint(pMouseEvent.getPoint());
            int viewColumn = table.columnAtPoint(pMouseEvent.getPoint());
            int modelColumn = table.convertColumnIndexToModel(viewColumn);

            if ((row == -1) || (modelColumn == -1))
            {
                return;
            }

            lastClickedModelColumnIndex = modelColumn;
            Object value = table.getModel().getValueAt(row, modelColumn);
            if ( value == null )
            {
                lastClickedCellContent = null;
            }
            else if ( value instanceof Date )
            {
                // Dates are stored as the text the current date format gives them, not as Date
                // objects.
                lastClickedCellContent = dateFormat.format(value);
            }
            else
            {
                lastClickedCellContent = value;
            }
        }
    } // End of tableMousePressedListener

    /**
     * <p/>
     * Sets the date format to be used to render dates in table.
     * </p>
     */
    public void setDateFormat( DateFormat dateFormat ){
        // Affects later formatting here and in the editor; renderers were given the format when
        // setTableLayout created them.
        this.dateFormat = dateFormat;
        forecastTableCellEditor.setDateFormat( dateFormat );
    }

    /**
     * Returns null when nothing is selected, which the menu actions treat as nothing to do.
     */
    private ForecastTaskRun getFirstSelectedItem() {
        ForecastTaskRun[] selectedItems = this.getSelectedItems();
        return ( ( selectedItems.length == 0 )
                        ? null
                            : selectedItems[0] );
    }
     ////////////////////////////////////////////////////////////
                    //  Public Methods
    ////////////////////////////////////////////////////////////
    public ForecastTaskRun[] getSelectedItems( )
    {
        // With no selected row, including before the first setItems, an empty array is returned.
        if ( table.getSelectedRow() == -1 ) {
            return ForecastTaskRun.clasz.emptyArray();
        }

        ArrayBuilder resultbuilder = ForecastTaskRun.clasz.newArrayBuilder();
        ForecastTableModel model = ( ForecastTableModel )table.getModel();

        if ( table.getSelectedRowCount() > 0 )
        {
            int[] selectedRows = table.getSelectedRows();
            int row;

            for ( int i = 0; i < selectedRows.length; i++ ) {
                // Selected rows are table row indexes; the model's getRowIndex turns each into an
                // index into forecastTaskRuns, and results past the array end are skipped.
                row = model.getRowIndex( selectedRows[i] );
                if ( row < forecastTaskRuns.length ) {
                    resultbuilder.add( forecastTaskRuns[row] );
                }
            }            
        }

        return ( ForecastTaskRun[] )resultbuilder.build();
    }

    public void clearSelection(){
        table.clearSelection();               
    }

    /**
     * Adds to the current selection without clearing it; runs the model no longer has, where
     * getRow is below 0, are skipped.
     */
    private void setSelectedItems( ForecastTaskRun[] pForecasts )
    {
        ForecastTableModel model = ( ForecastTableModel )table.getModel();
        ListSelectionModel selectionModel = table.getSelectionModel();

        int row;

        for ( int i = 0; i < pForecasts.length; i++) {
            row = model.getRow( pForecasts[i] );
            if( row >= 0 ){
                selectionModel.addSelectionInterval( row, row );
            }
        }
    }

    /**
     * Selects first forecast in list that is current.
     */
    public void selectFirstCurrent( ) {
        // Scans forecastTaskRuns in array order, not display order, and selects at most one row,
        // the first current run the model can locate.
        table.clearSelection();

        if ( forecastTaskRuns != null ) {
            ForecastTableModel model = ( ForecastTableModel )table.getModel();
            ListSelectionModel selectionModel = table.getSelectionModel();

            int row;
            ForecastTaskRun run;

            for ( int i = 0; i < forecastTaskRuns.length; i++) {
                run = forecastTaskRuns[i];
                if ( run.isCurrent() ) {
                    row = model.getRow(run);
                    if( row >= 0 ) {
                        selectionModel.addSelectionInterval( row, row );
                        return;
                    }
                }
            }
        }
    }

    /**
     * <p/>
     * Must be one of following:
     * {@link ListSelectionModel#SINGLE_SELECTION}<br>
     * {@link ListSelectionModel#SINGLE_INTERVAL_SELECTION}<br>
     * {@link ListSelectionModel#MULTIPLE_INTERVAL_SELECTION}
     * </p>
     */
    public void setSelectionMode( int pSelectionMode ) {

        // Any value other than the three ListSelectionModel modes throws IllegalArgumentException
        // and leaves the mode unchanged.
        switch( pSelectionMode ) {
            case ListSelectionModel.SINGLE_SELECTION:
            case ListSelectionModel.SINGLE_INTERVAL_SELECTION:
            case ListSelectionModel.MULTIPLE_INTERVAL_SELECTION:
                table.setSelectionMode( pSelectionMode );
                break;
            default:
                throw new IllegalArgumentException( "Argument selectionMode = "+pSelectionMode+" is invalid !");                
        }

    }

    public void setMouseDoubleClickAction (String action)
    {
    }

    /**
     * Runs only from the first setItems, so the column model still matches the model indexes one
     * to one and the header listener is added only once.
     */
    private void setTableLayout() {

        boolean selectingPartOfCellTextPossible = false;
        TableColumnModel columnModel = table.getColumnModel();

        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            columnModel.getColumn(i).setHeaderRenderer(renderer);
            columnModel.getColumn(i).setPreferredWidth(columnWidth[i]);
            boolean partOfCellTextSelectable = selectingPartOfCellTextPossible;

            // Model columns 0 to 3 get icon renderers; column 5 gets threshold coloring only when
            // thresholds were given and otherwise falls through to the plain date renderer shared
            // with column 4; columns 12 and 13 show time spans; the rest render as text.
            if (i == 0 || i == 3 || i == 1 || i == 2) {
                columnModel.getColumn(i).setCellRenderer(new ForecastIconTableCellRenderer(dateFormat));
            } else if ((i == 5) && (defaultTimeThresholds != null)) {
                ForecastDateThresholdColorTableCellRenderer cellRenderer =
                        new ForecastDateThresholdColorTableCellRenderer(dateFormat, partOfCellTextSelectable, defaultTimeThresholds, extraThresholds);
                columnModel.getColumn(i).setCellRenderer(cellRenderer);

            } else if (i == 4 || i == 5) {
                ForecastDateTableCellRenderer cellRenderer = new ForecastDateTableCellRenderer(dateFormat, partOfCellTextSelectable);
                columnModel.getColumn(i).setCellRenderer(cellRenderer);
            } else if (i == 13 || i == 12) {
                ForecastTimeSpanCellRenderer cellRenderer = new ForecastTimeSpanCellRenderer();
                columnModel.getColumn(i).setCellRenderer(cellRenderer);
            } else {
                columnModel.getColumn(i).setCellRenderer(new ForecastTextTableCellRenderer(dateFormat, partOfCellTextSelectable));
            }
        }

  	    JTableHeader header = table.getTableHeader();
  	    header.addMouseListener(new HeaderListener( this,header, renderer ));
    }

    /**
     * A null array is treated as empty in both branches.
     */
    public void setItems(final ForecastTaskRun[] pForecasts)
    {
        // First call: builds the model with getColumnCount columns, sorts it by the stored column
        // and direction, lays out the columns, then removes view column 3 unless it is to be
        // shown.
        if (!(table.getModel() instanceof ForecastTableModel)) {
            if ( pForecasts != null ) {
                forecastTaskRuns = pForecasts;
            } else {
                forecastTaskRuns = ForecastTaskRun.clasz.emptyArray();
            }

            final String[] columnName = Clasz.strings.copyOfArrayRange(headerStrings, 0, getColumnCount());
            final ForecastTableModel model = new ForecastTableModel(columnName, forecastTaskRuns, selectingPartOfCellTextPossible);
            model.sortByColumn( sortedByColumn, sortAscent );
            table.setModel( model );
            setTableLayout();
            if (! showSourceForecastColumn)
            {
                table.getColumnModel().removeColumn(table.getColumnModel().getColumn(3));
            }

        } else {

            // Later calls: editing is stopped and the selection captured before the rows change,
            // so setSelectedItems can reselect the same runs by their new row positions.
            forecastTableCellEditor.stopCellEditing();
            ForecastTaskRun[] selectedItems = this.getSelectedItems();

            if ( pForecasts != null ) {
                forecastTaskRuns = pForecasts;
            } else {
                forecastTaskRuns = ForecastTaskRun.clasz.emptyArray();
            }
            ForecastTableModel model = ( ForecastTableModel )table.getModel();
            model.setItems(forecastTaskRuns);
            model.fireTableDataChanged();
            if ( selectedItems.length > 0 ) {
                this.setSelectedItems( selectedItems );
            }
        }


    }

    /**
     * With the 17 header entries this gives 17 columns when ids are visible, 15 (up to Blobs) when
     * only the blob count is visible, and 14 otherwise.
     */
    private int getColumnCount()
    {
        if(idsVisible) {
            return headerStrings.length;
        } else if(blobCountVisible) {
            return (headerStrings.length -2);
        } else {
            return (headerStrings.length -3);
        }
    }

    public void setContextMenuListener(final ContextMenuListener contextMenuListener)
    {
        // A null listener is rejected; the menu is then attached to the table as its context menu.
        Arguments.require.notNull(contextMenuListener);
        this.contextMenuListener = contextMenuListener;
        contextMenu.setInvoker(table);
        contextMenu.registerAsContextMenu();
    }

    /**
     * Hides every item of the menu; setShowLogFileMenuItemVisible can bring back only the log file
     * item.
     */
    public void hideMenuItems() {
        int count = contextMenu.getComponentCount();
        for(int i = 0; i<count; i++) {
            contextMenu.getComponent(i).setVisible(false);
        }
    }

    public void setShowLogFileMenuItemVisible(final boolean visible)
    {
        showLogFileMenuItem.setVisible(visible);
    }

    /**
     * A null run clears the table; otherwise the table shows just this run.
     */
    public void setItem(ForecastTaskRun pForecast) {
        ForecastTaskRun[] arr;

        if ( pForecast != null ) {
            arr = new ForecastTaskRun[1];
            arr[0] = pForecast;
        } else {
            arr = ForecastTaskRun.clasz.emptyArray();
        }
        setItems( arr );
    }

    /**
     * <p/>
     * Returns an array of Strings for the given ForecastTaskRun which represents the row in the
     * table. The first four columns are not included (these are the icon columns) but the remaining
     * columns are included in the array.
     * </p>
     * <p>
     * If the ForecastTaskRun is not in the table an empty string array will be returned instead
     * </p>
     */
    public String[] getItemRowText( ForecastTaskRun pForecast ) {

        Arguments.require.notNull( pForecast );

        String[] row_text = Clasz.strings.emptyArray();
        ForecastTableModel model = ( ForecastTableModel )table.getModel();
        int rowIndex = model.getRow( pForecast );

        if ( rowIndex >= 0 ) {
            TableColumnModel columnModel = table.getColumnModel();

            row_text = new String[columnModel.getColumnCount() - 4];
            int startColumn = 4;

            for (int i = startColumn; i < columnModel.getColumnCount(); i++) {
                Object cellValue = table.getModel().getValueAt(rowIndex, i);

                if (cellValue instanceof Date) {
                    // Dates use the same format as the table, so the text matches what is shown.
                    row_text[i - startColumn] = dateFormat.format(((Date) cellValue));
                } else {
                    row_text[i - startColumn] = cellValue.toString();
                }
            }
        }

        return row_text;
    }

    /**
     * Resets the stored column and direction used when a model is built, the current model's own
     * sort, and the header's sort marks.
     */
    public void resetDefaultSortingOptions () {
        setSortedByColumn ( DEFAULT_SORTED_BY_COLUMN );
        setSortAscent ( DEFAULT_SORT_ASCENT );
        if ( table.getModel() instanceof ForecastTableModel ) {
            ( ( ForecastTableModel ) table.getModel() ).resetDefaultSortingOptions ();
        }
        renderer.clearStates ();
        table.getTableHeader ().repaint ();
    }

    /**
     * Returns the live list, so changes by the caller change this box's filters.
     */
    public ArrayList<ForecastTaskRunFilter> getFilters(){
        return forecastTaskRunFilterList;
    }

    public void addFilter(ForecastTaskRunFilter filter){
        Arguments.require.notNull( filter );
        forecastTaskRunFilterList.add(filter);
    }

    public void removeFilters(){
        forecastTaskRunFilterList.clear();
    }

    /**
     * Selected text in the editor wins unless the last click was on model columns 0 to 2;
     * otherwise the clicked cell's value, with dates already formatted, is returned.
     */
    public Object getFilterObject(){
        if ( (getLastSelectedString() != null) && (lastClickedModelColumnIndex != 0)
             && (lastClickedModelColumnIndex != 1) && (lastClickedModelColumnIndex != 2) ){
            return getLastSelectedString();
        }
        return lastClickedCellContent;
    }

    public int getFilterProperty(){
        return getFilterPropertyForModelColumn(lastClickedModelColumnIndex);

    }

    /**
     * Model column 3 and columns 12 and up map to -1; from column 4 on the property is the column
     * minus one, so a click on model column 8 gives property 7.
     */
    private static int getFilterPropertyForModelColumn(int modelColumn)
    {
        switch (modelColumn)
        {
            case 0: return 0; // filter approved property
            case 1: return 1; // filter success property
            case 2: return 2; // filter used property
            case 4: {
                return 3; // filter Time Zero column property
            }
            case 5: return 4; // filter dispatch time column property
            case 6: return 5; // filter worflow column property
            case 7: return 6; // filter What if scenario column property
            case 8: return 7; // filter description column property
            case 9: return 8; // filter FDO column property
            case 10: return 9; // filter FSS column
            case 11: return 10; // filter FSS group id column
            default: return -1;
        }
    }

    /**
     * Text currently selected in the cell editor.
     */
    private String getLastSelectedString(){
        return forecastTableCellEditor.getSelectedText();
    }

}
