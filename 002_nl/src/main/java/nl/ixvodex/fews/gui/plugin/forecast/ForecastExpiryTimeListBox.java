/*
 * Lists forecast task runs in a sortable table with their approval state, times, workflow,
 * description, expiry time and lifetime, and records the last clicked cell for filtering. The
 * first setItems call builds a table model from the header strings, applies the stored sort
 * settings, installs renderers and editors, and adds a header listener. Later calls refresh the
 * data and keep the selected runs selected. Header clicks sort the model by the clicked column,
 * with the same save-and-restore of the selection. The idsVisible flag and the
 * partial-text-selection option are read only when the model is built, so they must be set before
 * the first setItems call.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MousePressedAdapter;
import nl.ixvodex.util.swing.SortButtonRenderer;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class ForecastExpiryTimeListBox extends JPanel{

	private JTable table = null;
	private SortButtonRenderer renderer = new SortButtonRenderer();
	
	//de volgorde van een aantal kolommen staat vast
	private String[] headerStrings = 
		{ForecastDialog.getLanguage().getString("ForecastListBox.Approved"), //0
				ForecastDialog.getLanguage().getString("ForecastListBox.Success"), // 1
				ForecastDialog.getLanguage().getString("ForecastListBox.Used"), // 2
				"T0", //3 //altijd 3
				ForecastDialog.getLanguage().getString("ForecastListBox.DispatchTime"), // 4
				ForecastDialog.getLanguage().getString("ForecastListBox.Workflow"), //altijd 5
				ForecastDialog.getLanguage().getString("ForecastListBox.WhatIf"),
				ForecastDialog.getLanguage().getString("ForecastListBox.Description"), //altijd 7
				ForecastDialog.getLanguage().getString("ForecastListBox.FDO"), //8
				ForecastDialog.getLanguage().getString("ForecastListBox.FSS"),
				ForecastDialog.getLanguage().getString("ForecastExpiryTimeListBox.ExpiryTime"),
				ForecastDialog.getLanguage().getString("ForecastExpiryTimeListBox.LifeTime"), 
				"TaskRunId",
				"TaskId"};
	/**
	 * Fourteen preferred widths, one per header and indexed by view position; the three narrow
	 * 21-pixel columns hold the approved, success and used flags.
	 */
	private int[] columnWidth = {21, 21, 21, 150, 150, 150, 150, 75, 75, 75, 150, 100, 100, 100};
	/**
	 * Column 10 is the expiry time, so by default the runs that expire first are listed first.
	 */
	public static final int DEFAULT_SORTED_BY_COLUMN = 10;
	public static final boolean DEFAULT_SORT_ASCENT = true;
	private int sortedByColumn = DEFAULT_SORTED_BY_COLUMN;
	private boolean sortAscent = DEFAULT_SORT_ASCENT; 
	private DateFormat dateFormat = null;
	private ForecastTaskRun[] forecastTaskRuns = null;
	/**
	 * When true, the model and the non-flag columns let the user select part of a cell's text
	 * through the editor, and that text feeds getFilterObject.
	 */
	private boolean selectingPartOfCellTextPossible = false;
	private ArrayList<ForecastTaskRunFilter> forecastTaskRunFilterList = new ArrayList<ForecastTaskRunFilter>();
	private Object lastClickedCellContent = null;
	private int lastClickedModelColumnIndex = -1;
	ForecastExpiryTimeTableCellEditor forecastExpiryTimeTableCellEditor = null;
	/**
	 * Read only when the model is first built in setItems; changing it afterwards does not change
	 * the columns already shown.
	 */
	private boolean idsVisible = false;
	
	public ForecastExpiryTimeListBox(final DateFormat dateFormat) {
	    // By default no partial text selection is offered.
	    this(dateFormat, false);
	}
	
	public ForecastExpiryTimeListBox(final DateFormat dateFormat, boolean selectingPartOfCellTextPossible) {
		this.dateFormat = dateFormat;
		this.selectingPartOfCellTextPossible = selectingPartOfCellTextPossible;
		setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
		setLayout(new BorderLayout());
		
		forecastExpiryTimeTableCellEditor = new ForecastExpiryTimeTableCellEditor(this.dateFormat);
		
		table = new ForecastTableWithHeaderToolTip();
		JTableUtils.initRowHeight(table);
		table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		table.addMouseListener(new MousePressedAdapter(evt -> tableMousePressedListener((MouseEvent) evt)));
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.getViewport().setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
		scrollPane.setBorder(BorderFactory.createEtchedBorder());
		add(scrollPane, BorderLayout.CENTER);

		//  Remove table grid lines
		table.setShowVerticalLines(false);
		table.setShowHorizontalLines(false);
	}
	
	public void setSortedByColumn(int sortedByColumn){
		if (sortedByColumn >= 0 && sortedByColumn < this.headerStrings.length) {
			this.sortedByColumn = sortedByColumn;
		}
	}
	
	public void setSortAscent(boolean sortAscent){
		this.sortAscent = sortAscent;
	}

	//  Inner class for providing sort functionality to modelTable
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

		public void mouseClicked(MouseEvent e) {
			int pressedColumn = header.columnAtPoint(e.getPoint());
			// Gets the model index through the column's own model index, so the sort follows the
			// clicked data column even after the user has reordered columns.
			int realColumn = header.getTable().getColumnModel().getColumn( pressedColumn ).getModelIndex();
			renderer.setPressedColumn(pressedColumn);
			renderer.setSelectedColumn(pressedColumn);
			header.repaint();

			if (header.getTable().isEditing()) {
				header.getTable().getCellEditor().stopCellEditing();
			}

			boolean isAscent;
			// A renderer state of DOWN for the clicked column means ascending; any other state
			// means descending.
			if (SortButtonRenderer.DOWN == renderer.getState(pressedColumn)) {
				isAscent = true;
			} else {
				isAscent = false;
			}

			tableContainer.setSortedByColumn(realColumn);
			tableContainer.setSortAscent(isAscent);

			//Sorteren en selectie instellen
			final ForecastTaskRun[] selectedItems = getSelectedItems();
			((ForecastExpiryTimeTableModel)header.getTable().getModel()).sortByColumn(realColumn, isAscent);
			setSelectedItems(selectedItems);
			renderer.setPressedColumn(-1); //deselect
			header.repaint();
		}
	}
	
	/**
	 * Register a listener for ListSelectionEvents.
	 * 
	 * @param listener the listener to register.
	 */
	public void addRowSelectionListener(ListSelectionListener listener)
	{
		table.getSelectionModel().addListSelectionListener(listener);
	}
	
	private void tableMousePressedListener(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			int rowIndex = table.rowAtPoint(e.getPoint());
			int modelColumnIndex = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));
			
			// A press outside the table cells keeps the previous click record.
			if (rowIndex == -1 || modelColumnIndex  == -1) {
				return;
			}
			
			lastClickedModelColumnIndex = modelColumnIndex;
			
			Object object = table.getModel().getValueAt(rowIndex, modelColumnIndex);
			if (object == null) {
				lastClickedCellContent = null;
			} else if (object instanceof Date) {
				// Dates are stored already formatted with the current format, so a filter built
				// from them matches the text shown in the table.
				lastClickedCellContent = dateFormat.format(object);
	        } else {
	        	lastClickedCellContent = object;
	        }
		}
	}
	
	/**
	 * Set a new DateFormat to use to present all dates.
	 * 
	 * @param dateFormat the DateFormat to use.
	 */
	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
		forecastExpiryTimeTableCellEditor.setDateFormat(this.dateFormat);
		if (table.getModel() instanceof ForecastExpiryTimeTableModel) {
			TableColumnModel columnModel = table.getColumnModel();
			// Fresh renderers are created with the new format for every column, because each
			// renderer is built with the format it was given.
			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				columnModel.getColumn(i).setCellRenderer(new ForecastExpiryTimeTableCellRenderer(this.dateFormat));
			}
			table.repaint();
		}
	}
	
	/**
	 * Returns the item(s) that are selected.  
	 * 
	 * @return array with the currently selected forecastTaskRun(s) of this component 
	 */
	public ForecastTaskRun[] getSelectedItems() {
		ArrayList<ForecastTaskRun> selectedItems = new ArrayList<ForecastTaskRun>();
		ForecastExpiryTimeTableModel tableModel = (ForecastExpiryTimeTableModel) table.getModel();
		// Unlike the archive list, there is no early return here, so this casts the model even
		// when nothing is selected; it is called only from setItems' refresh branch and from the
		// header listener.
		if (table.getSelectedRowCount() > 0) {
			int[] rows = table.getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				int modelRow = tableModel.getRowIndex(rows[i]);
				// Skips any selected row index beyond the current data array, such as stale
				// indices left after the data has shrunk.
				if (modelRow < forecastTaskRuns.length) {
					selectedItems.add(forecastTaskRuns[modelRow]);
				}
			}
		}
		return ForecastTaskRun.clasz.newArrayFrom(selectedItems);
	}
	
	private void setSelectedItems(ForecastTaskRun[] selectedTaskRuns){
		// With assertions enabled, this fails when it is called off the Swing event thread.
		assert ThreadUtils.isEventDispatchThread(); 
    	ForecastExpiryTimeTableModel forecastExpiryTimeTableModel = (ForecastExpiryTimeTableModel)table.getModel();
    	ListSelectionModel selectionModel = table.getSelectionModel();

    	for (int i = 0; i < selectedTaskRuns.length; i++) {
    		// Runs missing from the model give a negative row and are skipped; the found rows are
    		// added to the current selection.
    		int row = forecastExpiryTimeTableModel.getRow(selectedTaskRuns[i]);
    		if (row >= 0) {
    			selectionModel.addSelectionInterval(row, row);
    		}
    	}
    }
	
	public void setSelectionMode(int selectionMode){
		// Accepts only the three ListSelectionModel constants; any other value throws an
		// IllegalArgumentException.
		if ((selectionMode != ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) &&
				(selectionMode != ListSelectionModel.SINGLE_INTERVAL_SELECTION) &&
				(selectionMode != ListSelectionModel.SINGLE_SELECTION)){
			throw new IllegalArgumentException("Argument selectionMode = " + selectionMode + " is invalid !");
		} else {
			table.setSelectionMode(selectionMode);
		}
	}
 
	private void setTableLayout() {
		assert ThreadUtils.isEventDispatchThread();
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			table.getColumnModel().getColumn(i).setHeaderRenderer(renderer);
			table.getColumnModel().getColumn(i).setPreferredWidth(columnWidth[i]);
			// Every column gets the same renderer type. Only the flag columns 0 to 2 never receive
			// the editor, so their text cannot be partly selected.
			if (i == 0 || i == 1 || i == 2) {
				table.getColumnModel().getColumn(i).setCellRenderer(new ForecastExpiryTimeTableCellRenderer(dateFormat));
			} else if (i == 3 || i == 4 || i == 10 ) { 
				table.getColumnModel().getColumn(i).setCellRenderer(new ForecastExpiryTimeTableCellRenderer(dateFormat));
				// The editor is installed only when partial text selection was requested in the
				// constructor.
				if (selectingPartOfCellTextPossible) {
					table.getColumnModel().getColumn(i).setCellEditor(forecastExpiryTimeTableCellEditor);
				}
			} else {
				table.getColumnModel().getColumn(i).setCellRenderer(new ForecastExpiryTimeTableCellRenderer(dateFormat));
				if (selectingPartOfCellTextPossible) {
					table.getColumnModel().getColumn(i).setCellEditor(forecastExpiryTimeTableCellEditor);
				}
			}
		}
		
		JTableHeader header = table.getTableHeader();
		// Runs once, from the first-build branch of setItems, so header clicks are handled by a
		// single listener.
		header.addMouseListener(new HeaderListener(this, header, renderer));
	}
	
	public void setItems(ForecastTaskRun[] forecastTaskRuns) {
		assert ThreadUtils.isEventDispatchThread(); 
		// With no expiry-time model installed yet, this is the first call: it builds the model and
		// the layout instead of refreshing the data.
		if (!(table.getModel() instanceof ForecastExpiryTimeTableModel)) { //initialisatie van de model en data tonen
			if (forecastTaskRuns != null) {
				this.forecastTaskRuns = forecastTaskRuns;
			} else {
				this.forecastTaskRuns = ForecastTaskRun.clasz.emptyArray();
			}
			String[] columnNames;
			if (idsVisible) {
				columnNames = headerStrings;
			} else {
				// Drops the last two headers, the task run and task ids; for example, 14 headers
				// become 12 columns.
				columnNames = Clasz.strings.copyOfArrayRange(headerStrings, 0, headerStrings.length - 2);
			}
			ForecastExpiryTimeTableModel model = new ForecastExpiryTimeTableModel(columnNames, this.forecastTaskRuns, selectingPartOfCellTextPossible);
			// Sorting before the model is installed makes the first display use the stored sort
			// column and direction.
			model.sortByColumn(sortedByColumn, sortAscent);
			table.setModel(model);
			setTableLayout();
		} else { //anders wordt de data ververst
			// Editing must stop and the selection must be read before forecastTaskRuns is
			// replaced, because getSelectedItems indexes that array with the old rows.
			forecastExpiryTimeTableCellEditor.stopCellEditing();
			final ForecastTaskRun[] selectedItems = getSelectedItems(); //selected items opvragen. Table moet ingevuld zijn !
			if (forecastTaskRuns != null) {
				this.forecastTaskRuns = forecastTaskRuns;
			} else {
				this.forecastTaskRuns = ForecastTaskRun.clasz.emptyArray();
			}
			ForecastExpiryTimeTableModel model = (ForecastExpiryTimeTableModel) table.getModel();
			model.setItems(this.forecastTaskRuns);
			// Tells the table that all rows may have changed so it repaints them; the selection is
			// then restored from the saved runs.
			model.fireTableDataChanged();
			if (selectedItems.length > 0) {
				setSelectedItems(selectedItems);
			}	
		}
	}
	
	/**
	 * sets a single forecast task run
	 * @param forecastTaskRun the task run to show, or null for none
	 */
	public void setItem(ForecastTaskRun forecastTaskRun) {
		// A null run gives an empty table instead of a one-element array holding null.
		ForecastTaskRun[] taskRuns = ForecastTaskRun.clasz.emptyArray();
		if (forecastTaskRun != null) {
			taskRuns = new ForecastTaskRun[1];
			taskRuns[0] = forecastTaskRun;
		}
		setItems(taskRuns);
	}
	
	
	public void resetDefaultSortingOptions(){
		assert ThreadUtils.isEventDispatchThread(); 
		setSortedByColumn(DEFAULT_SORTED_BY_COLUMN);
		// Assigned directly because any boolean is valid, while the column goes through the
		// range-checked setter.
		sortAscent = DEFAULT_SORT_ASCENT;
		if (table.getModel() instanceof ForecastExpiryTimeTableModel) {
			((ForecastExpiryTimeTableModel)table.getModel()).resetDefaultSortingOptions();
		}
		// Clearing the renderer states removes the sort arrows so the header matches the default
		// order.
		renderer.clearStates();
		table.getTableHeader().repaint();
	}
	
	/**
	 * returns the registered forecast task run filters
	 * @return all registered forecast task runs filters
	 */
	public ArrayList<ForecastTaskRunFilter>  getFilters(){
		// Returns the live list; callers that change it change this box's filters directly.
		return forecastTaskRunFilterList;
	}
	
	/**
	 * Adds forecast task run filter to the list of filters
	 * @param forecastTaskRunFilter forecast task run filter 
	 */
	public void addFilter(ForecastTaskRunFilter forecastTaskRunFilter) {
		if (forecastTaskRunFilter == null) {
			throw new IllegalArgumentException("ForecastListBox: forecastTaskRunFilter == null");
		}
		forecastTaskRunFilterList.add(forecastTaskRunFilter);
	}
	
	/**
	 * Removes all ForecastTaskRunFilter objects from the list. 
	 *
	 */
	public void removeFilters() {
		forecastTaskRunFilterList.clear();
	}
	
	/**
	 * Returns the selected text of the last clicked cell, or else its content
	 * @return filter object of the last clicked cell
	 */
	public Object getFilterObject() {
		//selected text is only used outside the approved, success and used columns, otherwise the last clicked cell content is used
		if (getLastSelectedString() != null && lastClickedModelColumnIndex != 0 && lastClickedModelColumnIndex != 1 && lastClickedModelColumnIndex != 2) { 
			return getLastSelectedString();
		} else {
			return lastClickedCellContent;
		}
	}
	
	/**
	 * Returns the filter property of the last clicked column
	 * @return filter property, or -1 when the column has none
	 */
	public int getFilterProperty() {
		return getFilterPropertyForModelColumn(lastClickedModelColumnIndex);
	}
	
	private static int getFilterPropertyForModelColumn(int modelColumnIndex) {
		// Model columns 0 to 10 map to themselves as filter properties. Expiry time is column 10,
		// while lifetime (11) and the id columns (12 and 13) give -1, as does -1 when no cell has
		// been clicked yet.
		switch (modelColumnIndex) {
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
			case 10: return 10;
			default: return -1;
		}
	}
	
	//selected text uit cell editor (ForecastExpiryTimeTableCellEditor) opvragen
	private String getLastSelectedString() {
		return forecastExpiryTimeTableCellEditor.getSelectedText();
	}
	
	public void setIdsVisible(boolean idsVisible) {
		// Has an effect only if called before the first setItems, since column names are chosen
		// only when the model is built.
		this.idsVisible = idsVisible;
	}

}
