/*
 * Shows forecast task runs in a sortable ten-column table: three narrow icon columns, then T0,
 * text and date columns, and the expiry time, sorted ascending on expiry time by default. The
 * first setItems creates a ForecastExpiryTimeTableModel and then installs renderers, optional
 * editors and the header sort listener. Later calls reuse that model and keep the selection across
 * the refresh. Header clicks re-sort through the model and restore the selection by task run. A
 * left-button press records the clicked model column and cell content, which, together with text
 * selected in the cell editor, feed getFilterObject and getFilterProperty.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.util.swing.MultiLineToolTip;
import nl.ixvodex.util.swing.SortButtonRenderer;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class ForecastExpiryTimeListBox extends JPanel
{
	private JTable table = null;
	private SortButtonRenderer renderer = new SortButtonRenderer();
	/**
	 * The positions in this array are the model column indices used throughout the class.
	 * setTableLayout and setSortedByColumn take the column count from its length.
	 */
	private String[] headerStrings = {	"", "", "",
										"T0",
										ForecastDialog.getLanguage().getString("ForecastListBox.0"),
										ForecastDialog.getLanguage().getString("ForecastListBox.1"),
										ForecastDialog.getLanguage().getString("ForecastListBox.2"),
										ForecastDialog.getLanguage().getString("ForecastListBox.3"),
										ForecastDialog.getLanguage().getString("ForecastListBox.FDO"),
										ForecastDialog.getLanguage().getString("ForecastExpiryTimeListBox.ExpiryTime")};
	/**
	 * Preferred widths, indexed by the same column number as headerStrings, so both arrays must
	 * keep the same length.
	 */
	private int[] columnWidth = {21, 21, 21, 150, 150, 150, 150, 75, 75, 150};

	/**
	 * Index 9 is the expiry-time entry in headerStrings.
	 */
	public static final int DEFAULT_SORTED_BY_COLUMN = 9;
	public static final boolean DEFAULT_SORT_ASCENT = true;

	// sort items
 	private int sortedByColumn = DEFAULT_SORTED_BY_COLUMN;
	private boolean sortAscent = DEFAULT_SORT_ASCENT;

	// date format
	private DateFormat dateFormat = null;

    // task runs
	private ForecastTaskRun[] forecastTaskRuns = null;

    // text selection in cells adapted editor
    private boolean selectingPartOfCellTextPossible = false;

    // filter list
    private ArrayList<ForecastTaskRunFilter> forecastTaskRunFilterList = new ArrayList<ForecastTaskRunFilter>();

    // clicked cell property

    private Object lastClickedCellContent = null;
    /**
     * Stays -1 until the first left-button press on a cell, and getFilterProperty then returns -1
     * as well.
     */
    private int    lastClickedModelColumnIndex = -1;

    // text selection in cells adapted editor
    ForecastExpiryTimeTableCellEditor forecastExpiryTimeTableCellEditor = null;

	/**
	 * Delegates with cell text selection disabled, so setTableLayout installs no cell editors.
	 */
	public ForecastExpiryTimeListBox(DateFormat dateFormat)
	{
        this(dateFormat, false);
    }

    public ForecastExpiryTimeListBox(DateFormat dateFormat, boolean selectingPartOfCellTextPossible)
	{
		this.dateFormat = dateFormat;
        this.selectingPartOfCellTextPossible = selectingPartOfCellTextPossible;

		// Exceptions from jbInit are printed rather than propagated, so the constructor itself
		// does not throw them.
		try
		{
			jbInit();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * The editor is created first because setDateFormat and setTableLayout refer to it. The table
	 * starts with JTable's default model, which makes the first setItems take its model-creating
	 * branch.
	 */
	void jbInit() throws Exception
	{
		setBackground( Color.white );
		setLayout( new BorderLayout() );

		// text selection in cells adapted editor
        forecastExpiryTimeTableCellEditor = new ForecastExpiryTimeTableCellEditor(dateFormat);

        // table     
        table = new JTable()
		{
			//Overriding JTable's createToolTip() method.
			public JToolTip createToolTip ()
			{
				// Every tooltip this table shows is built as a MultiLineToolTip.
				return new MultiLineToolTip();
			}
		};
		// Typing while the table has focus runs an incremental search over its cells.
		table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		table.addMouseListener(tableMouseListener);
        JScrollPane pane = new JScrollPane(table);
		pane.getViewport().setBackground( Color.white );
		pane.setBorder( BorderFactory.createEtchedBorder() );	
		add( pane, BorderLayout.CENTER );
		table.setShowVerticalLines(false);
		table.setShowHorizontalLines(false);
	}

	// sort items behaviour

	public void setSortedByColumn(int col)
	{
		// An out-of-range index such as -1 is ignored and leaves the stored sort column unchanged.
		if( col<0 || col>=headerStrings.length )
			return;

		// Only stored here. The rows are re-sorted by setItems when it first creates the model,
		// and by HeaderListener.
		sortedByColumn = col;
	}

	public void setSortAscent(boolean sortAscent)
	{
		this.sortAscent = sortAscent;
	}

	public void addRowSelectionListener(ListSelectionListener listener)
	{
		table.getSelectionModel().addListSelectionListener(listener);
	}

	/**
	 * Installed on the header by setTableLayout; each click re-sorts on the clicked column and
	 * keeps the selected task runs selected.
	 */
	class HeaderListener extends MouseAdapter
	{
		ForecastExpiryTimeListBox tableContainer;
		JTableHeader header;
		SortButtonRenderer renderer;

		HeaderListener( ForecastExpiryTimeListBox tableContainer, JTableHeader header, SortButtonRenderer renderer )
		{
			this.tableContainer = tableContainer;
			this.header = header;
			this.renderer = renderer;
		}

		public void mouseClicked(MouseEvent e)
		{
			int col = header.columnAtPoint(e.getPoint());
			// The renderer works with the view column index, while the sort uses the model index,
			// so both stay correct after columns are reordered.
			int sortCol = header.getTable().convertColumnIndexToModel(col);
			renderer.setPressedColumn(col);
			renderer.setSelectedColumn(col);
			header.repaint();

			// Editing is stopped before rows move, so the editor is not left on a row that changes
			// position.
			if( header.getTable().isEditing() )
				header.getTable().getCellEditor().stopCellEditing();

			boolean isAscent;

			// The direction comes from the renderer's state for the column: state 1 means
			// ascending, and any other value means descending.
			if( 1 == renderer.getState(col) )
			{
				isAscent = true;
			}
			else
			{
				isAscent = false;
			}

			tableContainer.setSortedByColumn(sortCol);
			tableContainer.setSortAscent(isAscent);

			// The selection is captured as task runs rather than row numbers because sorting moves
			// rows; setSelectedItems looks up each run's new row afterwards.
			ForecastTaskRun[] previousSelectedItems = getSelectedItems();
			( (ForecastExpiryTimeTableModel)(header.getTable().getModel()) ).sortByColumn(sortCol, isAscent);
			setSelectedItems(previousSelectedItems);

			// Clears the pressed look once sorting is done.
			renderer.setPressedColumn(-1);
			header.repaint();
		}
	}

    MouseListener tableMouseListener = new MouseListener()
    {
        public void mouseClicked(MouseEvent e)
        {
        }

        public void mouseEntered(MouseEvent e)
        {
        }

        public void mouseExited(MouseEvent e)
        {
        }

        // Only left-button presses inside a cell are recorded. A press outside any row or column
        // returns early and keeps the previously recorded values.
        public void mousePressed(MouseEvent e)
        {
            if (SwingUtilities.isLeftMouseButton(e))
            {
                // mouse left button is pressed

                int clickedTableRowIndex = table.rowAtPoint(e.getPoint());
                int clickedModelColumnIndex = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));

                if (clickedTableRowIndex == -1 || clickedModelColumnIndex == -1)
                {
                    return;
                }

                // A model index is stored, so it lines up with headerStrings and
                // getFilterPropertyForModelColumn even after columns are moved.
                lastClickedModelColumnIndex = clickedModelColumnIndex;

                // get clicked cell content

                Object clickedCellContent = table.getModel().getValueAt(clickedTableRowIndex , clickedModelColumnIndex);

                if (clickedCellContent == null)
                {
                    lastClickedCellContent = null;
                }
                else if (clickedCellContent instanceof Date)
                {
                    // Dates are stored as text formatted with the current dateFormat. Other values
                    // are kept as they are, and null stays null.
                    lastClickedCellContent = dateFormat.format(clickedCellContent);
                }
                else
                {
                    lastClickedCellContent = clickedCellContent;
                }
            }
        }

        public void mouseReleased(MouseEvent e)
        {
        }
    };

	/**
	 * Before the first setItems there is no ForecastExpiryTimeTableModel, so only the field and
	 * editor change here; setTableLayout later builds its renderers with this format.
	 */
	public void setDateFormat(DateFormat dateFormat)
	{
		this.dateFormat = dateFormat;

        // text selection in cells adapted editor
        forecastExpiryTimeTableCellEditor.setDateFormat(dateFormat);

        // renderers built by setTableLayout keep their format, so they are replaced
        if (table.getModel() instanceof ForecastExpiryTimeTableModel)
        {
            TableColumnModel model = table.getColumnModel();
            for (int column = 0; column < model.getColumnCount(); column++)
            {
                model.getColumn(column).setCellRenderer(new ForecastExpiryTimeTableCellRenderer(dateFormat));
            }
            table.repaint();
        }
	}

	// select items behaviour

	public ForecastTaskRun[] getSelectedItems()
	{
		// Each selected row is mapped through the model's getRowIndex to a position in
		// forecastTaskRuns, and positions past the array end are skipped. The model cast fails if
		// setItems has not been called yet.
		ArrayList<ForecastTaskRun> res = new ArrayList<ForecastTaskRun>();
		ForecastExpiryTimeTableModel tableModel = (ForecastExpiryTimeTableModel)table.getModel();

        if( table.getSelectedRowCount() > 0 )
        {
            int[] rowNrs = table.getSelectedRows();

            for (int i=0; i<rowNrs.length; i++)
            {
                int taskIndex = tableModel.getRowIndex(rowNrs[i]);

                if (taskIndex < forecastTaskRuns.length)
                {
                    res.add(forecastTaskRuns[taskIndex]);
                }
            }
        }

        return res.toArray(new ForecastTaskRun[res.size()]);
    }

	/**
	 * Adds to the current selection without clearing it. Runs for which getRow returns a negative
	 * row, such as runs dropped by a refresh, are skipped.
	 */
	private void setSelectedItems(ForecastTaskRun[] itemsToSelect)
	{
        ForecastExpiryTimeTableModel forecastExpiryTimeTableModel = (ForecastExpiryTimeTableModel)table.getModel();
        ListSelectionModel selectionModel = table.getSelectionModel();

        for( int i = 0; i < itemsToSelect.length; i++ )
		{
			int row = forecastExpiryTimeTableModel.getRow(itemsToSelect[i]);

            if( row >= 0 )
			{
				selectionModel.addSelectionInterval(row, row);
			}
		}
	}

	public void setSelectionMode(int selectionMode)
	{
       	// Only these three ListSelectionModel modes are accepted; any other value throws before
       	// the table is changed.
       	if( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION != selectionMode &&
            ListSelectionModel.SINGLE_INTERVAL_SELECTION != selectionMode &&
			ListSelectionModel.SINGLE_SELECTION != selectionMode )
		{
			throw new IllegalArgumentException("Argument selectionMode = " + selectionMode + " is invalid !");
		}

		table.setSelectionMode(selectionMode);
	}

	// set items behaviour

	private void setTableLayout()
	{
		// Runs once, right after the first model is installed, and expects the column model to
		// hold one column per header string. Every column gets its own renderer with the current
		// format. Only columns 3 to 9 share the single editor, and only when part-text selection
		// is enabled.
		TableColumnModel model = table.getColumnModel();
		int numberOfColumns = headerStrings.length;

		for( int column = 0; column < numberOfColumns; column++)
		{
		    // header renderer
		    model.getColumn(column).setHeaderRenderer(renderer);

	        // column width
		    model.getColumn(column).setPreferredWidth(columnWidth[column]);

		    // cell renderer / cell editor

            if (column == 0 ||
                column == 1 ||
                column == 2)
            {
                // graphic icons

    		    model.getColumn(column).setCellRenderer(new ForecastExpiryTimeTableCellRenderer(dateFormat));
            }
			else if (column == 3 ||
                    column == 4 ||
                    column == 9)
			{
                // date cell
			    model.getColumn(column).setCellRenderer(new ForecastExpiryTimeTableCellRenderer(dateFormat));

                // text selection in cells adapted editor
                if (selectingPartOfCellTextPossible)
                {
                    model.getColumn(column).setCellEditor(forecastExpiryTimeTableCellEditor);
                }
			}
            else
			{
                // other columns
                model.getColumn(column).setCellRenderer(new ForecastExpiryTimeTableCellRenderer(dateFormat));

                // text selection in cells adapted editor
                if (selectingPartOfCellTextPossible)
                {
                    model.getColumn(column).setCellEditor(forecastExpiryTimeTableCellEditor);
                }
			}
		}

		// header listener

		JTableHeader header = table.getTableHeader();
		// setTableLayout runs only on the model-creating path, so in that path the header receives
		// this listener once.
		header.addMouseListener( new HeaderListener(this, header, renderer) );
	}

	/**
	 * A null array is treated as empty. The first call creates a model sorted by the stored column
	 * and direction, then lays out the table. Later calls swap the items in the existing model
	 * instead.
	 */
	public void setItems(ForecastTaskRun[] items)
	{
		if( !(table.getModel() instanceof ForecastExpiryTimeTableModel) )
		{
			if( items != null )
				forecastTaskRuns = items;
			else
				forecastTaskRuns = new ForecastTaskRun[0];

			// create new model

			ForecastExpiryTimeTableModel tableModel = new ForecastExpiryTimeTableModel(headerStrings, forecastTaskRuns,
                                                                                       selectingPartOfCellTextPossible);

			tableModel.sortByColumn(sortedByColumn, sortAscent);
			table.setModel(tableModel);

			setTableLayout();
		}
		else
		{
            // stop cell editing (text selection in cells adapted editor)
			forecastExpiryTimeTableCellEditor.stopCellEditing();

			ForecastTaskRun[] previousSelectedItems = getSelectedItems();

			if( items != null )
				forecastTaskRuns = items;
			else
				forecastTaskRuns = new ForecastTaskRun[0];

			ForecastExpiryTimeTableModel forecastExpiryTimeTableModel = (ForecastExpiryTimeTableModel)table.getModel();
			forecastExpiryTimeTableModel.setItems(forecastTaskRuns);
            // A full data-changed event makes JTable clear its selection, which is why the runs
            // captured above are re-selected afterwards.
            forecastExpiryTimeTableModel.fireTableDataChanged();

			if( previousSelectedItems.length > 0 )
			{
				setSelectedItems(previousSelectedItems);
            }
		}
	}

	/**
	 * Wraps a single run in an array; null clears the list.
	 */
	public void setItem(ForecastTaskRun item)
	{
		ForecastTaskRun[] items;

        if (item != null)
		{
			items = new ForecastTaskRun[1];
			items[0] = item;
		}
		else
		{
			items = new ForecastTaskRun[0];
		}
		
        setItems(items);
	}

    // get items behaviour

    public String[] getItemRowText(ForecastTaskRun item)
    {
        // Returns an empty array when the run is not in the model. Otherwise it returns one string
        // per column from index 3 on: for example, ten columns give seven strings, with dates
        // formatted by the current dateFormat and other values converted by toString.
        if( item == null )
        {
            throw new IllegalArgumentException("Argument item is null !");
        }

        String[] rowText = new String[0];
        ForecastExpiryTimeTableModel forecastExpiryTimeTableModel = (ForecastExpiryTimeTableModel)table.getModel();
        int row = forecastExpiryTimeTableModel.getRow(item);

        if( row >= 0 )
        {
            TableColumnModel columnModel = table.getColumnModel();
            rowText = new String[columnModel.getColumnCount() - 3]; // 3 = first 3 not used columns (icons)

            for( int col = 3; col < columnModel.getColumnCount(); col++ )
            {
                Object value = table.getModel().getValueAt(row, col);

                if (value instanceof Date)
                {
                    rowText[col - 3] = dateFormat.format((Date)value);
                }
                else
                {
                    rowText[col - 3] = value.toString();
                }
            }
        }

        return rowText;
    }

    // reset sorting options

    public void resetDefaultSortingOptions()
    {
        // sort items behaviour
        setSortedByColumn(DEFAULT_SORTED_BY_COLUMN);
        setSortAscent(DEFAULT_SORT_ASCENT);
        // Restores column 9 ascending in both the list box and the model, then clears the renderer
        // states so the header shows no sort marks. The cast requires that setItems has already
        // created the model.
        ForecastExpiryTimeTableModel tableModel = (ForecastExpiryTimeTableModel)table.getModel();
        tableModel.resetDefaultSortingOptions();

        // reset renderer states
        renderer.clearStates();

        // repaint header icons
        JTableHeader header = table.getTableHeader();
        header.repaint();
    }

    // filters

    public ArrayList<ForecastTaskRunFilter> getFilters()
    {
        // Returns the live list, so changes made by callers affect this list box.
        return forecastTaskRunFilterList;
    }

    public void addFilter(ForecastTaskRunFilter forecastTaskRunFilter)
    {
        if (forecastTaskRunFilter == null)
        {
            // Null filters are rejected, so every entry in the list is non-null.
            throw new IllegalArgumentException("ForecastListBox: forecastTaskRunFilter == null");
        }

        forecastTaskRunFilterList.add(forecastTaskRunFilter);
    }

    public void removeFilters()
    {
        forecastTaskRunFilterList.clear();
    }

    public Object getFilterObject()
    {
        // Prefers the text selected in the cell editor, unless the last click was on icon columns
        // 0 to 2. Otherwise it returns the recorded cell content: formatted date text, the value
        // itself, or null. For example, a click on column 5 with part of its text selected returns
        // that part.
        if (getLastSelectedString() != null &&
            getLastClickedModelColumnIndex() != 0 &&
            getLastClickedModelColumnIndex() != 1 &&
            getLastClickedModelColumnIndex() != 2)
        {
            return getLastSelectedString();
        }
        else
        {
            return getLastClickedCellContent();
        }
    }

    public int getFilterProperty()
    {
        // Gives -1 while no cell has been clicked yet.
        return getFilterPropertyForModelColumn(getLastClickedModelColumnIndex());
    }

    // filter property ids match the model column indices
    private int getFilterPropertyForModelColumn(int modelColumnIndex)
    {
        // Maps the model columns 0 to 9 to the same numbers; any other index, such as -1 or 12,
        // gives -1.
        switch (modelColumnIndex)
        {
            case 0 : return 0;
            case 1 : return 1;
            case 2 : return 2;
            case 3 : return 3;
            case 4 : return 4;
            case 5 : return 5;
            case 6 : return 6;
            case 7 : return 7;
            case 8 : return 8;
            case 9 : return 9;
            default: return -1;
        }
    }

    private String getLastSelectedString()
    {
        // A null result makes getFilterObject fall back to the recorded cell content.
        return forecastExpiryTimeTableCellEditor.getSelectedText();
    }

    private Object getLastClickedCellContent()
    {
        return lastClickedCellContent;
    }

    private int getLastClickedModelColumnIndex()
    {
        return lastClickedModelColumnIndex;
    }
}
