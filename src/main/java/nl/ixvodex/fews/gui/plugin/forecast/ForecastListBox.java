/*
 * A Swing panel that lists forecast task runs in a sortable table: three icon columns, then two
 * date columns, then text columns. The first setItems call builds the table model, sorts it and
 * lays out the renderers, editors and header sort listener. Later calls put the new runs into the
 * same model and keep the selection. Header clicks and resetDefaultSortingOptions keep the panel's
 * sort fields, the header renderer and the model's order in step. Mouse presses record the clicked
 * cell so getFilterObject and getFilterProperty can build a filter, and the context menu passes
 * the first selected run to a registered listener.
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

import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.fews.util.swing.MultiLineToolTip;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.SortButtonRenderer;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class ForecastListBox extends JPanel
{
	BorderLayout borderLayout1 = new BorderLayout();
	private JTable table;
	private SortButtonRenderer renderer = new SortButtonRenderer();
	/**
	 * Nine headers whose indexes must match columnWidth and the model-column groups used by
	 * setTableLayout and setDateFormat: 0 to 2 are icons (blank headers), 3 and 4 are dates, 5 to
	 * 8 are text.
	 */
	private String[] headerStrings = {"", "", "",
			"T0",
			ForecastDialog.getLanguage().getString("ForecastListBox.0"),
			ForecastDialog.getLanguage().getString("ForecastListBox.1"),
			ForecastDialog.getLanguage().
					getString("ForecastListBox.2"),
			ForecastDialog.getLanguage().
					getString("ForecastListBox.3"),
					ForecastDialog.getLanguage().
					getString("ForecastListBox.FDO")};
	/**
	 * Preferred widths by column index; setTableLayout reads columnWidth[column] for every header,
	 * so both arrays need the same length.
	 */
	private int[] columnWidth = {21, 21, 21, 150, 150, 200, 200, 100, 100};
	/**
	 * Used by resetDefaultSortingOptions; sortedByColumn and sortAscent start with these same
	 * values, so a new panel and a reset one sort the same way.
	 */
	public final static int DEFAULT_SORTED_BY_COLUMN = 4;
	public final static boolean DEFAULT_SORT_ASCENT = false;
	private int sortedByColumn = 4; // Start up sorted by column 4
	private boolean sortAscent = false; // Start up descent sorting
	private DateFormat dateFormat = null;
	/**
	 * Null until the first setItems, after which a null argument is stored as an empty array;
	 * table rows map back to indexes into this array through the model's getRowIndex.
	 */
	private ForecastTaskRun[] forecastTaskRuns = null;
	/**
	 * Read when the editor and renderers are created, so changing it only reaches renderers that
	 * are built afterwards.
	 */
	private boolean showExpired = false;
	/**
	 * When true, date and text columns get the shared editor so part of a cell's text can be
	 * selected, and getFilterObject can prefer that text.
	 */
	private boolean selectingPartOfCellTextPossible = false;
	private ArrayList<ForecastTaskRunFilter> forecastTaskRunFilterList =
									new ArrayList<ForecastTaskRunFilter>();
	/**
	 * Set on each left press inside a cell; a Date value is stored as the string dateFormat gives,
	 * anything else as is.
	 */
	private Object lastClickedCellContent = null;
	/**
	 * Stays -1 until the first left press that lands on a cell.
	 */
	private int lastClickedModelColumnIndex = -1;
	/**
	 * One editor shared by every date and text column; it is created in jbInit, so setShowExpired
	 * and setDateFormat can reach it before any items are set.
	 */
	ForecastTableCellEditor forecastTableCellEditor = null;
	private final JPopupMenuPlus contextMenu = new JPopupMenuPlus();

	/**
	 * The default method does nothing, so an implementation overrides only the actions it handles.
	 */
	public interface ContextMenuListener {

		default void showWorkflowSchema(ForecastTaskRun forecastTaskRun) {
		}
	}

	private ContextMenuListener contextMenuListener = null;

	public ForecastListBox(DateFormat dateFormat)
	{
		this(dateFormat, false);
	}

	public ForecastListBox(DateFormat dateFormat,
												 boolean selectingPartOfCellTextPossible)
	{
		this.dateFormat = dateFormat;
				this.selectingPartOfCellTextPossible = selectingPartOfCellTextPossible;
		// An exception from jbInit is printed and not rethrown.
		try {
			jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception
	{
		setBackground(Color.white);
		this.setLayout(borderLayout1);

		forecastTableCellEditor = new ForecastTableCellEditor(dateFormat,
				showExpired);

		// Overrides createToolTip so that cell tooltips use MultiLineToolTip.
		table = new JTable()
		{
			public JToolTip createToolTip()
			{
				return new MultiLineToolTip();
			}
		};

		// Typing in the table starts an incremental search over its cells.
		table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		table.addMouseListener(tableMouseListener);

		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.getViewport().setBackground(Color.white);
		scrollPane.setBorder(BorderFactory.createEtchedBorder());

		add(scrollPane, BorderLayout.CENTER);
		table.setShowVerticalLines(false);
		table.setShowHorizontalLines(false);
		initContextMenu();
		table.setComponentPopupMenu(contextMenu);
	}

	private void initContextMenu() {
		contextMenu.setTextPrefixedWithNumber(false);
		// The Ctrl+S item and the menu entry both go through showWorkflowSchema, which checks for
		// a listener and a selection.
		contextMenu.add("Workflow Schema", KeyStrokes.CTRL_S, false, event -> showWorkflowSchema());
	}

	/**
	 * Does nothing without a listener or a selection, and acts on the first selected run only.
	 */
	private void showWorkflowSchema() {
		if (contextMenuListener == null)
			return;
		ForecastTaskRun forecastTaskRun = getFirstSelectedItem();
		if(forecastTaskRun == null)
			return;
		contextMenuListener.showWorkflowSchema(forecastTaskRun);
	}

	private ForecastTaskRun getFirstSelectedItem() {
		ForecastTaskRun[] selectedItems = getSelectedItems();
		// Returns null for an empty selection, which showWorkflowSchema treats as nothing to do.
		return selectedItems.length != 0 ? selectedItems[0] : null;
	}

	public void setContextMenuListener(ContextMenuListener contextListener) {
		// The argument is checked for null first, so the listener cannot be cleared by passing
		// null.
		Arguments.require.notNull(contextListener);
		this.contextMenuListener = contextListener;
	}

	public void setSortedByColumn(int col)
	{
		// Out-of-range values such as -1 or 9 are ignored and the previous column is kept.
		if ( col>=0 && col < headerStrings.length )
		{
			sortedByColumn = col;
		}
	}

	public void setSortAscent(boolean sortAscent)
	{
		this.sortAscent = sortAscent;
	}

	public void addRowSelectionListener(ListSelectionListener listener)
	{
		table.getSelectionModel().addListSelectionListener(listener);
	}

	public void removeRowSelectionListener(ListSelectionListener listener) {
		if (table == null)
			return;
		if (table.getSelectionModel() == null)
			return;
		table.getSelectionModel().removeListSelectionListener(listener);
	}


	public void setShowExpired(boolean show)
	{
		showExpired = show;
		// Only the editor gets the new flag here; renderers made earlier keep the old value until
		// setDateFormat rebuilds them.
		forecastTableCellEditor.setShowExpired(show);
	}

	class HeaderListener extends MouseAdapter
	{
		ForecastListBox tableContainer;
		JTableHeader header;
		SortButtonRenderer renderer;

		HeaderListener(ForecastListBox tableContainer, JTableHeader header,
									 SortButtonRenderer renderer)
		{
			this.tableContainer = tableContainer;
			this.header = header;
			this.renderer = renderer;
		}

		public void mouseClicked(MouseEvent e)
		{
			int col = header.columnAtPoint(e.getPoint());
			// col is the view index, which the header renderer's state uses; sortCol is the model
			// index, which is used for sorting. The two differ once columns have been dragged.
			int sortCol = header.getTable().convertColumnIndexToModel(col);
			renderer.setPressedColumn(col);
			renderer.setSelectedColumn(col);
			header.repaint();

			if (header.getTable().isEditing())
			{
				// An open editor is closed before the sort reorders the rows beneath it.
				header.getTable().getCellEditor().stopCellEditing();
			}

			// Convert the state to sort ascent(true)/descent(false).
			boolean isAscent;
			// Renderer state 1 sorts ascending; every other state sorts descending.
			if (1 == renderer.getState(col))
			{
				isAscent = true;
			}
			else
			{
				isAscent = false;
			}

			tableContainer.setSortedByColumn(sortCol);
			tableContainer.setSortAscent(isAscent);

			// Remember previous selected items
			ForecastTaskRun[] previousSelectedItems = getSelectedItems();
			((ForecastTableModel)header.getTable().getModel()).sortByColumn(sortCol,
					isAscent);
			// Select previous selected items for the sorted table.
			setSelectedItems(previousSelectedItems);
			// Only the pressed look is cleared after sorting; the selected column stays marked.
			renderer.setPressedColumn(-1);
			header.repaint();
		}
	}

	MouseListener tableMouseListener = new MouseListener()
	{
		public void mouseClicked(final MouseEvent e)
		{
			// not implemented
		}

		public void mouseEntered(final MouseEvent e)
		{
			// not implemented
		}

		public void mouseExited(final MouseEvent e)
		{
			// not implemented
		}

		public void mousePressed(final MouseEvent e)
		{
			if (SwingUtilities.isLeftMouseButton(e))
			{
				// The model sorts itself and no row sorter is set, so this view row can index the
				// model directly.
				int clickedTableRowIndex = table.rowAtPoint(e.getPoint());
				int clickedModelColumnIndex = table.convertColumnIndexToModel(
						table.columnAtPoint(e.getPoint()));
				// A press outside every cell returns early and keeps the previously recorded cell.
				if (clickedTableRowIndex == -1 || clickedModelColumnIndex == -1)
					return;
				lastClickedModelColumnIndex = clickedModelColumnIndex;
				Object clickedCellContent = table.getModel().
						getValueAt(clickedTableRowIndex, clickedModelColumnIndex);

				if (clickedCellContent == null)
				{
					lastClickedCellContent = null;
				}
				else
				{
					// Formatting here makes the filter object for a date column the same text the
					// column displays.
					if (clickedCellContent instanceof Date)
					{
						lastClickedCellContent =
							dateFormat.format((Date)clickedCellContent);
					}
					else
					{
						lastClickedCellContent = clickedCellContent;
					}
				}
			}
		}

		public void mouseReleased(final MouseEvent e)
		{
			// not implemented
		}
	};

	/**
	 * The editor and, once setItems has laid out the columns, their renderers get the new format.
	 */
	public void setDateFormat(DateFormat dateFormat)
	{
		this.dateFormat = dateFormat;
		forecastTableCellEditor.setDateFormat(dateFormat);
		// Before the first setItems the table still has its default model and no layout, so only
		// the format is stored.
		if (table.getModel() instanceof ForecastTableModel)
		{
			TableColumnModel model = table.getColumnModel();
			for (int i = 0; i < model.getColumnCount(); i++)
			{
				int column = model.getColumn(i).getModelIndex();
				// Same column grouping as setTableLayout, but only the renderers are replaced;
				// editors are left as they are.
				if (column==0 || column==1 || column==2)
					model.getColumn(i).setCellRenderer(new ForecastIconTableCellRenderer(dateFormat));
				else if (column==3 || column==4)
					model.getColumn(i).setCellRenderer(new ForecastDateTableCellRenderer(dateFormat, showExpired));
				else
					model.getColumn(i).setCellRenderer(new ForecastTextTableCellRenderer(dateFormat, showExpired));
			}
			table.repaint();
		}
	}

	/**
	 * Expects setItems to have installed the ForecastTableModel. Each selected row is mapped
	 * through getRowIndex to an index into forecastTaskRuns, and indexes past the array's end are
	 * skipped. The result is empty, not null, when nothing is selected.
	 */
	public ForecastTaskRun[] getSelectedItems()
	{
		ArrayList<ForecastTaskRun> res = new ArrayList<ForecastTaskRun>();
		ForecastTableModel tableModel = (ForecastTableModel)table.getModel();
		if (table.getSelectedRowCount() > 0)
		{
			int[] rowNrs = table.getSelectedRows();
			for (int i = 0; i < rowNrs.length; i++) {
				int taskIndex = tableModel.getRowIndex(rowNrs[i]);
				if (taskIndex < forecastTaskRuns.length)
					res.add(forecastTaskRuns[taskIndex]);
			}
		}
		return res.toArray(new ForecastTaskRun[res.size()]);
	}

	/**
	 * Adds to the current selection without clearing it, and skips runs for which getRow returns a
	 * negative row because they are no longer shown.
	 */
	private void setSelectedItems(ForecastTaskRun[] itemsToSelect)
	{
		ForecastTableModel forecastTableModel =
				(ForecastTableModel)table.getModel();
		ListSelectionModel selectionModel = table.getSelectionModel();
		for (int i = 0; i < itemsToSelect.length; i++)
		{
			int row = forecastTableModel.getRow(itemsToSelect[i]);
			if (row>=0)
				selectionModel.addSelectionInterval(row,row);
		}
	}

	/**
	 * Picks the first current run in array order, not table order, and selects only its row; with
	 * no current run, or no items, the selection stays empty.
	 */
	public void selectFirstCurrent()
	{
		table.clearSelection();
		if (forecastTaskRuns == null)
			return;
		ForecastTableModel forecastTableModel =
				(ForecastTableModel)table.getModel();
		ListSelectionModel selectionModel = table.getSelectionModel();
		for (int i = 0; i < forecastTaskRuns.length; i++)
		{
			ForecastTaskRun taskRun=forecastTaskRuns[i];
			if (taskRun.isCurrent())
			{
				int row = forecastTableModel.getRow(taskRun);
				if (row>=0)
				{
					selectionModel.addSelectionInterval(row,row);
					break;
				}
			}
		}
	}

	public void setMouseDoubleClickAction(String action)
	{
		// not implemented
	}

	public void setSelectionMode(int selectionMode)
	{
		// Only the three standard ListSelectionModel modes are accepted.
		if (selectionMode!=ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
				&& selectionMode!=ListSelectionModel.SINGLE_INTERVAL_SELECTION
				&& selectionMode!=ListSelectionModel.SINGLE_SELECTION)
		{
			throw new IllegalArgumentException("Argument selectionMode = " +
					selectionMode + " is invalid !");
		}
		table.setSelectionMode(selectionMode);
	}

	/**
	 * Runs right after setModel, so the view and model column indexes are the same here; it
	 * assumes the model has one column per header string.
	 */
	private void setTableLayout()
	{
		TableColumnModel model = table.getColumnModel();
		int numberOfColumns = headerStrings.length;
		for (int column=0; column< numberOfColumns; column++)
		{
			model.getColumn(column).setHeaderRenderer(renderer);
			model.getColumn(column).setPreferredWidth(columnWidth[column]);

			if (column==0 || column==1 || column==2)
			{
				model.getColumn(column).
						setCellRenderer(new ForecastIconTableCellRenderer(
							dateFormat));
			}
			else if (column==3 || column==4)
			{
				model.getColumn(column).setCellRenderer(
					new ForecastDateTableCellRenderer(dateFormat, showExpired));
				// Only date and text columns get the editor; icon columns keep the table's
				// default.
				if (selectingPartOfCellTextPossible)
					model.getColumn(column).setCellEditor(forecastTableCellEditor);
			}
			else
			{
				model.getColumn(column).setCellRenderer(
					new ForecastTextTableCellRenderer(dateFormat, showExpired));
				if (selectingPartOfCellTextPossible)
					model.getColumn(column).setCellEditor(forecastTableCellEditor);
			}
		}

		JTableHeader header = table.getTableHeader();
		header.addMouseListener(new HeaderListener(this, header, renderer));
	}

	public void setItems(ForecastTaskRun[] items)
	{
		if (!(table.getModel() instanceof ForecastTableModel))
		{
			if (items!=null)
				forecastTaskRuns=items;
			else
				forecastTaskRuns = new ForecastTaskRun[0];
			final ForecastTableModel tableModel = new ForecastTableModel(
				headerStrings, forecastTaskRuns, selectingPartOfCellTextPossible);
			// Sorting before setModel means the first display already follows sortedByColumn and
			// sortAscent.
			tableModel.sortByColumn(sortedByColumn, sortAscent);
			table.setModel(tableModel);
			// Runs only once, on the first setItems. Renderers keep the showExpired value from
			// this moment until setDateFormat replaces them, and the header listener is added
			// only once.
			setTableLayout();
		}
		else
		{
			// Editing is stopped before the runs are swapped, so the shared editor is not left
			// open on replaced data.
			forecastTableCellEditor.stopCellEditing();
			// Remember the current selected item list
			ForecastTaskRun[] previousSelectedItems = getSelectedItems();
			if (items!=null)
				forecastTaskRuns=items;
			else
				forecastTaskRuns = new ForecastTaskRun[0];
			ForecastTableModel forecastTableModel =
					(ForecastTableModel)table.getModel();
			forecastTableModel.setItems(forecastTaskRuns);
			// fireTableDataChanged makes JTable clear its selection, which is why the earlier
			// selection was read first and is restored afterwards.
			forecastTableModel.fireTableDataChanged();
			if (previousSelectedItems.length>0)
				setSelectedItems(previousSelectedItems);
		}
	}

	/**
	 * A null item gives an empty list.
	 */
	public void setItem(ForecastTaskRun item)
	{
		ForecastTaskRun[] items;
		if (item!=null)
		{
			items = new ForecastTaskRun[1];
			items[0] = item;
		}
		else
			items = new ForecastTaskRun[0];
		setItems(items);
	}

	public String[] getItemRowText(ForecastTaskRun item)
	{
		if (item==null)
			throw new IllegalArgumentException("Argument item is null !");
		String[] rowText = new String[0];
		ForecastTableModel forecastTableModel =
				(ForecastTableModel)table.getModel();
		int row = forecastTableModel.getRow(item);
		if (row>=0)
		{
			TableColumnModel columnModel = table.getColumnModel();
			// One string per non-icon column: with nine columns, 9 - 3 gives six strings. A run
			// that is not in the table gives an empty array.
			rowText = new String[columnModel.getColumnCount()-3];
			// Skip first 3 icon columns
			for (int col=3; col<columnModel.getColumnCount(); col++)
			{
				Object value = table.getModel().getValueAt(row ,col);
				if (value instanceof Date)
					rowText[col-3] = dateFormat.format((Date)value);
				else
					rowText[col-3] = value.toString();
			}
		}
		return rowText;
	}

	/**
	 * Restores the default sort fields and the model's sorting options, and clears the header sort
	 * arrows.
	 */
	public void resetDefaultSortingOptions()
	{
		setSortedByColumn(ForecastListBox.DEFAULT_SORTED_BY_COLUMN);
		setSortAscent(ForecastListBox.DEFAULT_SORT_ASCENT);
		ForecastTableModel tableModel =
				(ForecastTableModel)table.getModel();
		tableModel.resetDefaultSortingOptions();
		renderer.clearStates();
		JTableHeader header = table.getTableHeader();
		header.repaint();
	}

	public ArrayList<ForecastTaskRunFilter> getFilters()
	{
		// Returns the live list, so a caller's changes alter the panel's filters directly.
		return forecastTaskRunFilterList;
	}

	public void addFilter(ForecastTaskRunFilter forecastTaskRunFilter)
	{
		if (forecastTaskRunFilter==null)
		{
			throw new IllegalArgumentException("ForecastListBox: " +
					"forecastTaskRunFilter == null");
		}
		forecastTaskRunFilterList.add(forecastTaskRunFilter);
	}

	public void removeFilters()
	{
		forecastTaskRunFilterList.clear();
	}

	/**
	 * Text the user selected in a cell's editor takes priority, except on the icon columns 0 to 2;
	 * otherwise the last clicked cell's content is returned.
	 */
	public Object getFilterObject()
	{
		if(getLastSelectedString() != null &&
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
		return getFilterPropertyForModelColumn(getLastClickedModelColumnIndex());
	}

	private int getFilterPropertyForModelColumn(int modelColumnIndex)
	{
		// Model columns 0 to 8 map to the same number, and any other value, including -1 before
		// any click, maps to -1.
		switch (modelColumnIndex)
		{
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 5;
			case 6:
				return 6;
			case 7:
				return 7;
			case 8:
				return 8;
			default:
				return -1;
		}
	}

	private String getLastSelectedString()
	{
		// Returns whatever text is currently selected in the shared cell editor.
		return forecastTableCellEditor.getSelectedText();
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
