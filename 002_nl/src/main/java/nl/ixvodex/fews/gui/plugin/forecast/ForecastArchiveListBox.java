/*
 * Shows archived forecast task runs in a sortable, searchable table and records what the user last
 * clicked so callers can build filters from it. The first setItems call builds the table model,
 * applies the stored sort column and direction, and then lays out the columns. Each later call
 * swaps in the new data and keeps the selection. Clicking a header sorts the model and puts the
 * previously selected runs back into the selection. Mouse presses on cells save the clicked column
 * and its value, which getFilterObject and getFilterProperty hand out together with any text
 * selected in the cell editor.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import com.xduke.xswing.DataTipManager;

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
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.archive.config.ArchiveConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MousePressedAdapter;
import nl.ixvodex.util.swing.SortButtonRenderer;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class ForecastArchiveListBox extends JPanel{

	/**
	 * Layout manager installed on this panel by the constructor; the scroll pane holding the table
	 * fills its centre.
	 */
	private BorderLayout borderLayout = new BorderLayout();
	private final JTable table;
	private final SortButtonRenderer renderer = new SortButtonRenderer();
	
	// -- this is the order of columns 
	private final String[] headerStrings = 
		{ForecastDialog.getLanguage().getString("ForecastArchiveListBox.Status"), 	// 0
				"T0", 															// 1
				ForecastDialog.getLanguage().getString("ForecastListBox.DispatchTime"), // 2
				ForecastDialog.getLanguage().getString("ForecastListBox.Workflow"),	// 3
				ForecastDialog.getLanguage().getString("ForecastListBox.FDO"),		// 4
				ForecastDialog.getLanguage().getString("ForecastArchiveListBox.AreaId"), // 5
				ForecastDialog.getLanguage().getString("ForecastArchiveListBox.SourceId")};// 6
	/**
	 * Preferred widths indexed by view column position in setTableLayout, so the array must stay
	 * as long as headerStrings (seven entries); the narrow first column holds only the status
	 * icon.
	 */
	private final int[] columnWidth = {5, 200, 200, 300, 150, 150, 150};
	/**
	 * Model column 2 is the dispatch time; with DEFAULT_SORT_ASCENT false the newest dispatches
	 * come first by default.
	 */
	private static final int DEFAULT_SORTED_BY_COLUMN = 2;
	private static final boolean DEFAULT_SORT_ASCENT = false;
	/**
	 * Sort state kept across setItems calls so the model built on the first call starts in this
	 * order; the header listener and resetDefaultSortingOptions update it.
	 */
	private int sortedByColumn = DEFAULT_SORTED_BY_COLUMN;
	private boolean sortAscent = DEFAULT_SORT_ASCENT; 
	private DateFormat dateFormat; 
	/**
	 * Data rows indexed by model row; null until the first setItems call, after which it is never
	 * null because a null argument is replaced by an empty array.
	 */
	private ForecastArchiveTaskRun[] forecastArchiveTaskRuns = null;
	private final ArrayList<ForecastArchiveTaskRunFilter> forecastTaskRunFilterList = new ArrayList<ForecastArchiveTaskRunFilter>();
	/**
	 * Value of the last left-clicked cell, with dates already formatted as text by the current
	 * dateFormat, so filters compare against what the user sees.
	 */
	private Object lastClickedCellContent = null;
	private int lastClickedModelColumnIndex = -1;
	private ForecastTableCellEditor forecastTableCellEditor = null;

	private final WorkflowDescriptors workflowDescriptors;
	private final TaskRunDescriptors taskRunDescriptors;
	
	public ForecastArchiveListBox(final DateFormat dateFormat, final WorkflowDescriptors workflowDescriptors, final TaskRunDescriptors taskRunDescriptors) {
		this.dateFormat = dateFormat;
		this.taskRunDescriptors = taskRunDescriptors;
		this.workflowDescriptors = workflowDescriptors;
		setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
		setLayout(borderLayout);
		
		// One shared editor; its selected text is what getLastSelectedString returns for
		// filtering.
		forecastTableCellEditor = new ForecastTableCellEditor(this.dateFormat, false);
		
		table = new ForecastTableWithHeaderToolTip();
		JTableUtils.initRowHeight(table);
		
		DataTipManager.get().register(table);
		
		table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		// Records the clicked cell on every press so getFilterObject and getFilterProperty can
		// report it later.
		table.addMouseListener(new MousePressedAdapter(evt -> tableMousePressedListener((MouseEvent) evt)));
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.getViewport().setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
		scrollPane.setBorder(BorderFactory.createEtchedBorder());
		add(scrollPane, BorderLayout.CENTER);

		//  Remove table grid lines
		table.setShowVerticalLines(false);
		table.setShowHorizontalLines(false);
	}
	
	private void setSortedByColumn(int sortedByColumn){
		// Indexes outside the header range are ignored, so the previous sort column stays in
		// effect.
		if (sortedByColumn >= 0 && sortedByColumn < this.headerStrings.length) {
			this.sortedByColumn = sortedByColumn;
		}
	}
	
	private void setSortAscent(boolean sortAscent){
		this.sortAscent = sortAscent;
	}

	// Inner class for providing sort functionality to modelTable
	class HeaderListener extends MouseAdapter {

		ForecastArchiveListBox tableContainer;
		JTableHeader header;
		SortButtonRenderer renderer;

		HeaderListener(ForecastArchiveListBox tableContainer, JTableHeader header, SortButtonRenderer renderer) {
			this.tableContainer = tableContainer;
			this.header = header;
			this.renderer = renderer;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// The view index drives the header renderer; the model index drives sorting, so the
			// two can differ when the user has dragged columns into a new order.
			int pressedColumn = header.columnAtPoint(e.getPoint());
			int realColumn = header.getTable().convertColumnIndexToModel(pressedColumn);

			renderer.setPressedColumn(pressedColumn);
			renderer.setSelectedColumn(pressedColumn);
			header.repaint();

			// Editing stops before sorting so the editor is not left attached to a row that the
			// sort has moved.
			if (header.getTable().isEditing()) {
				header.getTable().getCellEditor().stopCellEditing();
			}

			boolean isAscent;
			// The renderer's state for the clicked column decides the direction: state 1 means
			// ascending and any other state means descending.
			if (1 == renderer.getState(pressedColumn)) {
				isAscent = true;
			} else {
				isAscent = false;
			}

			tableContainer.setSortedByColumn(realColumn);
			tableContainer.setSortAscent(isAscent);

			//Sorteren en selectie instellen
			final ForecastArchiveTaskRun[] selectedItems = getSelectedItems();
			((ForecastArchiveTableModel)header.getTable().getModel()).sortByColumn(realColumn, isAscent);
			setSelectedItems(selectedItems);
			renderer.setPressedColumn(-1); //deselect
			header.repaint();
		}
	}

	private void tableMousePressedListener(MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			int rowIndex = table.rowAtPoint(e.getPoint());
			int modelColumnIndex = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));
			
			// A press outside any row or column leaves the previous click record unchanged.
			if (rowIndex == -1 || modelColumnIndex  == -1) {
				return;
			}
			
			lastClickedModelColumnIndex = modelColumnIndex;
			Object object = table.getModel().getValueAt(rowIndex, modelColumnIndex);
			if (object == null) {
				lastClickedCellContent = null;
			} else if (object instanceof Date) {
				lastClickedCellContent = dateFormat.format(object);
	        } else {
	        	lastClickedCellContent = object;
	        }
		}
	}
	
	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
		forecastTableCellEditor.setDateFormat(this.dateFormat);
		if (table.getModel() instanceof ForecastArchiveTableModel) {
			// Only possible once a model exists; model columns 1 and 2 (T0 and dispatch time) are
			// mapped to their current view positions so moved columns still get the new date
			// renderer.
			ForecastArchiveDateTableCellRenderer dateRenderer = new ForecastArchiveDateTableCellRenderer(this.dateFormat);
			TableColumnModel columnModel = table.getColumnModel();
			columnModel.getColumn(table.convertColumnIndexToView(1)).setCellRenderer(dateRenderer);
			columnModel.getColumn(table.convertColumnIndexToView(2)).setCellRenderer(dateRenderer);
			table.repaint();
		}
	}
	
	public ForecastArchiveTaskRun[] getSelectedItems(){
		// With no selection the method returns at once, before the model cast, so it also works
		// when no archive model is installed yet.
		if (this.table.getSelectedRow() == -1) {
			return ForecastArchiveTaskRun.clasz.emptyArray();
		}
		ArrayList<ForecastArchiveTaskRun> selectedItems = new ArrayList<ForecastArchiveTaskRun>();
		ForecastArchiveTableModel tableModel = (ForecastArchiveTableModel) table.getModel();
		if (this.table.getSelectedRowCount() > 0) {
			int[] rows = this.table.getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				int modelRow = tableModel.getRowIndex(rows[i]);
				// Guards against a selected row index beyond the current data array, such as a
				// stale selection just after the data has shrunk.
				if (modelRow < forecastArchiveTaskRuns.length) {
					selectedItems.add(forecastArchiveTaskRuns[modelRow]);
				}
			}
		}
		return selectedItems.toArray(new ForecastArchiveTaskRun[selectedItems.size()]);
	}
	
	public void clearSelection(){
		table.clearSelection();
	}
	
	private void setSelectedItems(ForecastArchiveTaskRun[] selectedTaskRuns){
    	ForecastArchiveTableModel forecastArchiveTableModel = (ForecastArchiveTableModel)table.getModel();
    	ListSelectionModel selectionModel = this.table.getSelectionModel();

		for (ForecastArchiveTaskRun selectedTaskRun : selectedTaskRuns) {
			// Runs the model no longer contains give a negative row and are skipped; the rest are
			// added to whatever is already selected.
			int row = forecastArchiveTableModel.getRow(selectedTaskRun);
			if (row >= 0) {
				selectionModel.addSelectionInterval(row, row);
			}
		}
    }
	
	public void setSelectionMode(int selectionMode) {
		// Only the three ListSelectionModel modes are accepted; for example, passing 7 throws an
		// IllegalArgumentException.
		if ((selectionMode != ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) &&
				(selectionMode != ListSelectionModel.SINGLE_INTERVAL_SELECTION) &&
				(selectionMode != ListSelectionModel.SINGLE_SELECTION)) {
			throw new IllegalArgumentException("Argument selectionMode = " + selectionMode + " is invalid !");
		}
		this.table.setSelectionMode(selectionMode);
	}
 
	private void setTableLayout() {
		
		TableColumnModel columnModel = table.getColumnModel();
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			// The shared SortButtonRenderer paints every header so that it can show which column
			// is sorted and in which direction.
			columnModel.getColumn(i).setHeaderRenderer(renderer);
			columnModel.getColumn(i).setPreferredWidth(columnWidth[i]); //voor kolombreedte
		}

		ForecastArchiveDateTableCellRenderer dateRenderer = new ForecastArchiveDateTableCellRenderer(dateFormat);
		columnModel.getColumn(1).setCellRenderer(dateRenderer);
		columnModel.getColumn(2).setCellRenderer(dateRenderer);
		
		ForecastArchiveIconTableCellRenderer iconRenderer = new ForecastArchiveIconTableCellRenderer();
		columnModel.getColumn(0).setCellRenderer(iconRenderer);
		
		JTableHeader header = table.getTableHeader();
		// Called only from the first-call branch of setItems, so only one header listener is
		// added.
		header.addMouseListener(new HeaderListener(this, header, renderer));

	}
	
	public void setItems(ForecastArchiveTaskRun[] forecastArchiveTaskRuns, ArchiveConfig archiveConfig) {

		// Once the archive model is installed, the data is refreshed in place instead of building
		// a new model, which keeps the column layout and the header listener.
		if (table.getModel() instanceof ForecastArchiveTableModel) { //Als de tabel niet leeg is, wordt de data ververst
			forecastTableCellEditor.stopCellEditing();
			// Must run before forecastArchiveTaskRuns is replaced, because getSelectedItems
			// indexes that array with the old model rows.
			final ForecastArchiveTaskRun[] selectedItems = getSelectedItems(); //selected items opvragen. Table moet ingevuld zijn !
			if (forecastArchiveTaskRuns != null) {
				this.forecastArchiveTaskRuns = forecastArchiveTaskRuns;
			} else {
				this.forecastArchiveTaskRuns = ForecastArchiveTaskRun.clasz.emptyArray();
			}
			ForecastArchiveTableModel model = (ForecastArchiveTableModel) table.getModel();
			model.setItems(this.forecastArchiveTaskRuns);
			model.fireTableDataChanged();
			if (selectedItems.length > 0) {
				setSelectedItems(selectedItems);
			}
		} else { //initialisatie van de model en data tonen
			if (forecastArchiveTaskRuns != null) {
				this.forecastArchiveTaskRuns = forecastArchiveTaskRuns;
			} else {
				this.forecastArchiveTaskRuns = ForecastArchiveTaskRun.clasz.emptyArray();
			}
			// getColumnCount equals headerStrings.length, so all seven headers are copied.
			final String[] columnNames = Clasz.strings.copyOfArrayRange(headerStrings, 0, getColumnCount());
			ForecastArchiveTableModel model = new ForecastArchiveTableModel(columnNames, this.forecastArchiveTaskRuns, this.workflowDescriptors, this.taskRunDescriptors, archiveConfig);
			// Sorting before setModel means the first paint already uses the stored column and
			// direction.
			model.sortByColumn(sortedByColumn, sortAscent);
			table.setModel(model);
			setTableLayout();
		}
	}
	
	private int getColumnCount() {
		return headerStrings.length;
	}
	
	public void resetDefaultSortingOptions(){
		setSortedByColumn(DEFAULT_SORTED_BY_COLUMN);
		sortAscent = DEFAULT_SORT_ASCENT;
		if (table.getModel() instanceof ForecastTableModel) {
			((ForecastTableModel)table.getModel()).resetDefaultSortingOptions();
		}
		// Clearing the renderer states removes the sort arrows so the header matches the default
		// order.
		renderer.clearStates();
		table.getTableHeader().repaint();
	}
	
	/**
	 * Returns the live list, so callers that change it change this box's filters as well.
	 */
	public ArrayList<ForecastArchiveTaskRunFilter>  getFilters(){
		return forecastTaskRunFilterList;
	}
	
	public void addFilter(ForecastArchiveTaskRunFilter forecastTaskRunFilter) {
		Arguments.require.notNull(forecastTaskRunFilter);
		forecastTaskRunFilterList.add(forecastTaskRunFilter);
	}
	
	public void removeFilters() {
		forecastTaskRunFilterList.clear();
	}

	public Object getFilterObject() {
		//selected text is only used outside the status and date columns, otherwise the last clicked cell content is used
		if (getLastSelectedString() != null && lastClickedModelColumnIndex != 0 && lastClickedModelColumnIndex != 1 && lastClickedModelColumnIndex != 2) { 
			return getLastSelectedString();
		} else {
			return lastClickedCellContent;
		}
	}
	
	public int getFilterProperty() {
		// The model column index of the last click, or -1 before any click.
		return lastClickedModelColumnIndex;
	}
	
	//selected text uit cell editor opvragen
	private String getLastSelectedString() {
		return forecastTableCellEditor.getSelectedText();
	}
}
