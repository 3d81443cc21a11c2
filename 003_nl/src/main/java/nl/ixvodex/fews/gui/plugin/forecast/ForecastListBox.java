/*
 * Shows forecast task runs in a sortable table inside a scroll pane, with a popup menu and support
 * for building filters from the last clicked cell. The first setItems call builds the table model
 * from the settings in effect at that moment: column count, sort column and direction, renderers,
 * and whether column 3 is shown. Later setItems calls only swap the rows and restore the previous
 * selection. Header clicks re-sort the model and keep the selection, and left clicks record a cell
 * that getFilterObject and getFilterProperty turn into filter input. Menu actions pass the first
 * selected run to a ContextMenuListener.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Component;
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

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.colors.TimeThresholds;
import nl.ixvodex.fews.gui.plugin.systemmonitor.SystemMonitorDialog;
import nl.ixvodex.fews.gui.plugin.workflownavigator.WorkflowNavigator;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.swing.DeprecatedSortButtonRenderer;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.MousePressedAdapter;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class ForecastListBox extends JPanel {
	BorderLayout borderLayout1 = new BorderLayout();
	private final JTable table;
	private boolean showSourceForecastColumn = false;
	private final DeprecatedSortButtonRenderer renderer = new DeprecatedSortButtonRenderer();
	private final JPopupMenuPlus contextMenu = new JPopupMenuPlus();
	private final String[] headerStrings = {
								Messages.get("ForecastListBox.Approved"), //$NON-NLS-1$
								Messages.get("ForecastListBox.Success"), //$NON-NLS-1$
								Messages.get("ForecastListBox.Used"), //$NON-NLS-1$
								Messages.get("ForecastArchiveListBox.Status"), //$NON-NLS-1$
								"T0", //$NON-NLS-1$
								Messages.get("ForecastListBox.DispatchTime"), //$NON-NLS-1$
								Messages.get("ForecastListBox.Workflow"), //$NON-NLS-1$
                                Messages.get("ForecastListBox.WhatIf"), //$NON-NLS-1$
								Messages.get("ForecastListBox.Description"), //$NON-NLS-1$
								Messages.get("ForecastListBox.FDO"), //$NON-NLS-1$
								Messages.get("ForecastListBox.FSS"), //$NON-NLS-1$
								Messages.get("ForecastListBox.FSSGroupId"), //$NON-NLS-1$
								Messages.get("ForecastListBox.Runtime"), //$NON-NLS-1$
								Messages.get("ForecastListBox.OutputTimeSpan"), //$NON-NLS-1$
								Messages.get("ForecastListBox.Blobs"), //$NON-NLS-1$
                                "TaskRunId", "TaskId"};
	/**
	 * Preferred widths indexed by model column, one entry per header string (17 each).
	 * setTableLayout reads it before any column is removed, so index i still matches model column
	 * i.
	 */
	private final int[] columnWidth = {21, 21, 21, 21, 145, 145, 200, 100, 100, 100, 50, 220, 75, 100, 30, 100, 100};
	/**
	 * Model column 5 is the dispatch time header; sorting is descending by default, so the newest
	 * runs come first.
	 */
	public static final int DEFAULT_SORTED_BY_COLUMN = 5; //sort by dispatch time
	public static final boolean DEFAULT_SORT_ASCENT = false;
	private int sortedByColumn = DEFAULT_SORTED_BY_COLUMN;
	private boolean sortAscent = DEFAULT_SORT_ASCENT;
	/**
	 * Formats Date cells when a clicked cell is recorded and in getItemRowText, and is handed to
	 * the renderers and the editor.
	 */
	private DateFormat dateFormat = null;
	/**
	 * Rows currently shown; getSelectedItems maps selected table rows back into this array through
	 * the model's row index.
	 */
	private ForecastTaskRun[] forecastTaskRuns = null;
	private boolean showExpired = false;
    private boolean idsVisible = false;
	private boolean blobCountVisible = false;
	private boolean selectingPartOfCellTextPossible = false;
	/**
	 * May be null; in that case column 5 uses the plain date renderer instead of the threshold
	 * colour renderer.
	 */
	private final TimeThresholds defaultTimeThresholds;
	private final Box<Set<String>, TimeThresholds>[] extraThresholds;

	private final ArrayList<ForecastTaskRunFilter> forecastTaskRunFilterList = new ArrayList<ForecastTaskRunFilter>();
	/**
	 * Holds the value of the last left-clicked cell, with dates already formatted as text, so a
	 * filter compares against what the user saw.
	 */
	private Object lastClickedCellContent = null;
	/**
	 * Stays -1 until the first left click lands on a cell; getFilterPropertyForModelColumn maps -1
	 * to -1.
	 */
	private int lastClickedModelColumnIndex = -1;
	/**
	 * Shared by every editable column. It is created in the constructor so setTableLayout can
	 * attach it, and its selected text drives getFilterObject.
	 */
	ForecastTableCellEditor forecastTableCellEditor = null;
	/**
	 * Kept so setShowLogFileMenuItemVisible can toggle this one item later; it starts hidden.
	 */
	private JMenuItem showLogFileMenuItem = null;


	/**
	 * Every method has an empty default, so an implementation overrides only the actions it
	 * handles and the others do nothing.
	 */
	public interface ContextMenuListener {

		default void showLogMessages(ForecastTaskRun forecastTaskRun) {
		}

		default void showLogFile(ForecastTaskRun forecastTaskRun) {
		}

		default void showWorkflowSchema(ForecastTaskRun forecastTaskRun) {
		}

		default void showInWorkflowNavigator(ForecastTaskRun forecastTaskRun) {
		}
	}

	/**
	 * Until setContextMenuListener is called, every menu action returns without doing anything.
	 */
	private ContextMenuListener contextMenuListener = null;

	public ForecastListBox(DateFormat dateFormat) {
		// No text selection inside cells, no threshold colouring and no extra thresholds.
		this(dateFormat, false, null, null);
	}

	public ForecastListBox(DateFormat dateFormat, boolean selectingPartOfCellTextPossible,
						TimeThresholds defaultTimeThresholds, Box<Set<String>, TimeThresholds>[] extraThresholds) {
		this(dateFormat, selectingPartOfCellTextPossible, defaultTimeThresholds, extraThresholds, false);
	}


	/**
	 * @param defaultTimeThresholds           - used to select color when Dispatch Time table cell renderer
	 * @param extraThresholds           - used to select color when Dispatch Time table cell renderer
	 */
	public ForecastListBox(DateFormat dateFormat, boolean selectingPartOfCellTextPossible,
						TimeThresholds defaultTimeThresholds, Box<Set<String>, TimeThresholds>[] extraThresholds,
						boolean showSourceForecastColumn) {
		// The table gets no ForecastTableModel here; the model, renderers and header listener are
		// installed by the first setItems call.
		this.dateFormat = dateFormat;
		this.selectingPartOfCellTextPossible = selectingPartOfCellTextPossible;
		this.defaultTimeThresholds = defaultTimeThresholds;
		this.extraThresholds = extraThresholds;
		setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
		setLayout(borderLayout1);
		forecastTableCellEditor = new ForecastTableCellEditor(this.dateFormat, this.showExpired);
		table = new ForecastTableWithHeaderToolTip();
		DataTipManager.get().register(table);
		// Typing while the table has focus starts an incremental search over the rows.
		table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
		table.addMouseListener(new MousePressedAdapter(event -> tableMousePressedListener((MouseEvent) event)));
		JScrollPane scroll = new JScrollPane(table);
		scroll.getViewport().setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
		add(scroll, BorderLayout.CENTER);
		table.setShowVerticalLines(false);
		table.setShowHorizontalLines(false);
		this.showSourceForecastColumn = showSourceForecastColumn;
		initContextMenu();
		table.setComponentPopupMenu(contextMenu);
	}

	private void initContextMenu() {
		// Menu items are added conditionally, so the number and order of entries varies between
		// installations.
		contextMenu.setTextPrefixedWithNumber(false);
		if (isPluginConfigured(SystemMonitorDialog.class)) {
			contextMenu.add(Messages.get("ForecastListBox.ShowInLogBrowser"), KeyStrokes.CTRL_L, event -> showLogMessages());
		}
		// Always added but hidden; a caller makes it visible with
		// setShowLogFileMenuItemVisible(true).
		showLogFileMenuItem = contextMenu.add("Show Log File", event -> showLogFile());
		showLogFileMenuItem.setVisible(false);
		contextMenu.add(Messages.get("Workflow Schema"), KeyStrokes.CTRL_S, event -> showWorkflowSchema());
		if (isPluginConfigured(WorkflowNavigator.class)) {
			contextMenu.add(Messages.get("Workflow Navigator"), KeyStrokes.CTRL_N, event -> showInWorkflowNavigator());
		}
	}

	/**
	 * False when no launcher is running or it has no explorer task for the class, so the matching
	 * menu entry is left out.
	 */
	private static boolean isPluginConfigured(Class pluginClass) {
	    return FewsInstance.getLauncher() != null
                && FewsInstance.getLauncher().getExplorerTaskDescriptor(pluginClass) != null;
    }

	/**
	 * The same guard pattern is used by all four menu actions: with no listener or no selection
	 * nothing happens, otherwise the first selected run is passed on.
	 */
	private void showLogMessages() {
		if (contextMenuListener == null)
			return;
		ForecastTaskRun forecastTaskRun = getFirstSelectedItem();
		if(forecastTaskRun == null)
			return;
		contextMenuListener.showLogMessages(forecastTaskRun);
	}

	private void showLogFile() {
		if (contextMenuListener == null)
			return;
		ForecastTaskRun forecastTaskRun = getFirstSelectedItem();
		if(forecastTaskRun == null)
			return;
		contextMenuListener.showLogFile(forecastTaskRun);
	}

	private void showWorkflowSchema() {
		if (contextMenuListener == null)
			return;
		ForecastTaskRun forecastTaskRun = getFirstSelectedItem();
		if(forecastTaskRun == null)
			return;
		contextMenuListener.showWorkflowSchema(forecastTaskRun);
	}

	private void showInWorkflowNavigator() {
		if (contextMenuListener == null)
			return;
		ForecastTaskRun forecastTaskRun = getFirstSelectedItem();
		if(forecastTaskRun == null)
			return;
		contextMenuListener.showInWorkflowNavigator(forecastTaskRun);
	}

	/**
	 * Out-of-range indexes are ignored silently. The stored value only sorts a model that setItems
	 * builds afterwards; an existing model is not re-sorted here.
	 */
	public void setSortedByColumn(int sortedByColumn) {
	    if (sortedByColumn<0 || sortedByColumn>=headerStrings.length)
	        return;

        this.sortedByColumn = sortedByColumn;
	}

	public void setSortAscent(boolean sortAscent) {
		this.sortAscent = sortAscent;
	}

	public void addRowSelectionListener(ListSelectionListener listener) {
		table.getSelectionModel().addListSelectionListener(listener);
	}

	public void removeRowSelectionListener(ListSelectionListener listener) {
		if (table == null)
			return;
		if (table.getSelectionModel() == null)
			return;
		table.getSelectionModel().removeListSelectionListener(listener);
	}

	/**
	 * Only the editor is updated; the renderers built by setTableLayout received the showExpired
	 * value at that time.
	 */
	public void setShowExpired(boolean longEventAnnulmentTimeMode) {
		this.showExpired = longEventAnnulmentTimeMode;
		forecastTableCellEditor.setShowExpired(this.showExpired);
	}

	public void setIdsVisible(boolean idsVisible) {
		this.idsVisible = idsVisible;
	}

	public void setBlobCountVisible(boolean blobCountVisible) {
		this.blobCountVisible = blobCountVisible;
	}

	/**
	 * Re-sorts the model when a header is clicked. The view column is used for the renderer's
	 * arrow state, while the model column chooses the sort key.
	 */
	class HeaderListener extends MouseAdapter {
		ForecastListBox tableContainer;
		JTableHeader header;
		DeprecatedSortButtonRenderer renderer;

		HeaderListener(ForecastListBox tableContainer, JTableHeader header, DeprecatedSortButtonRenderer renderer) {
			this.tableContainer = tableContainer;
			this.header = header;
			this.renderer = renderer;
		}

		public void mouseClicked(MouseEvent event) {
			int colPixel = header.columnAtPoint(event.getPoint());
			int modelColumnIndex = header.getTable().convertColumnIndexToModel(colPixel);
			renderer.setPressedColumn(colPixel);
			renderer.setSelectedColumn(colPixel);
			header.repaint();
			// Any edit in progress is ended first, so its value is not left on a row that the sort
			// is about to move.
			if (header.getTable().isEditing())
				header.getTable().getCellEditor().stopCellEditing();
			// The renderer keeps a state per column; state 1 means ascending, and any other state
			// sorts descending.
			boolean ascent = (1 == renderer.getState(colPixel));
			tableContainer.setSortedByColumn(modelColumnIndex);
			tableContainer.setSortAscent(ascent);
			// keep the selection across the re-sort
			ForecastTaskRun[] frs = getSelectedItems();
			((ForecastTableModel) header.getTable().getModel()).sortByColumn(modelColumnIndex, ascent);
			// Each run is looked up again by identity in the re-sorted model, so selected rows
			// follow their data. Runs the model no longer holds are skipped.
			setSelectedItems(frs);
			renderer.setPressedColumn(-1);
			header.repaint();
		}
	}

	/*
	 * Record selected cell for filtering
	 *
	 */
	private void tableMousePressedListener(MouseEvent mouseEvent) {
		// Only left presses are recorded; a right press that opens the popup leaves the recorded
		// cell as it was.
		if (SwingUtilities.isLeftMouseButton(mouseEvent)) {
			int row = table.rowAtPoint(mouseEvent.getPoint());
			int modelColumnIndex = table.convertColumnIndexToModel(table.columnAtPoint(mouseEvent.getPoint()));
			// Presses outside any row or column leave the previous recorded cell in place.
			if (row == -1 || modelColumnIndex == -1)
				return;
			lastClickedModelColumnIndex = modelColumnIndex;
			Object cellObject = table.getModel().getValueAt(row, modelColumnIndex);
			if (null == cellObject) {
				lastClickedCellContent = null;
			} else if (cellObject instanceof Date) {
				lastClickedCellContent = dateFormat.format(cellObject);
			} else {
				lastClickedCellContent = cellObject;
			}
		}
	}

	/**
	 * The editor receives the new format, and later clicks and getItemRowText use it. Renderers
	 * created earlier were given the old format object.
	 */
	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
		forecastTableCellEditor.setDateFormat(dateFormat);
	}

	private ForecastTaskRun getFirstSelectedItem() {
		ForecastTaskRun[] selectedItems = getSelectedItems();
		// Selected rows come back in ascending view order, so this is the topmost selected run, or
		// null when nothing is selected.
		return selectedItems.length != 0 ? selectedItems[0] : null;
	}

	public ForecastTaskRun[] getSelectedItems() {
		if (table.getSelectedRow() == -1)
			return ForecastTaskRun.clasz.emptyArray();
		ArrayBuilder<ForecastTaskRun> builder = ForecastTaskRun.clasz.newArrayBuilder();
		ForecastTableModel model = (ForecastTableModel) table.getModel();
		int count = table.getSelectedRowCount();
		if (count > 0) {
			int[] indexes = table.getSelectedRows();
			for (int i = 0; i < indexes.length; i++) {
				int index = model.getRowIndex(indexes[i]);
				// Model indexes at or beyond the current array length are skipped rather than
				// allowed to throw.
				if (index < forecastTaskRuns.length) builder.add(forecastTaskRuns[index]);
			}
		}
		return builder.build();
	}

	public void clearSelection() {
		table.clearSelection();
	}

	/**
	 * Adds to the existing selection without clearing it. Runs that getRow cannot find (it returns
	 * a negative value) are ignored.
	 */
	private void setSelectedItems(ForecastTaskRun[] frs) {
		ForecastTableModel model = (ForecastTableModel) table.getModel();
		ListSelectionModel selectionModel = table.getSelectionModel();
		for (int i = 0; i < frs.length; i++) {
			int index = model.getRow(frs[i]);
			if (index >= 0) {
				selectionModel.addSelectionInterval(index, index);
			}
		}
	}

	/**
	 * The search runs in array order, not table order. It selects at most one row: the first run
	 * with a module run count above zero that is present in the model.
	 */
	public void selectFirstCurrent() {
		table.clearSelection();
		if (null == forecastTaskRuns)
			return;
		ForecastTableModel model = (ForecastTableModel) table.getModel();
		ListSelectionModel selectionModel = table.getSelectionModel();
		for (int i = 0; i < forecastTaskRuns.length; i++) {
			ForecastTaskRun forecastTaskRun = forecastTaskRuns[i];
			if (forecastTaskRun.getCurrentModuleRunCount() > 0) {
				int index = model.getRow(forecastTaskRun);
				if (index >= 0) {
					selectionModel.addSelectionInterval(index, index);
					return;
				}
			}
		}
	}

	/**
	 * Set ForecastListBox's selection mode. Valid values are:
	 * <ul>
	 * <li>ListSelectionModel.SINGLE_SELECTION
	 * <li>ListSelectionModel.SINGLE_INTERVAL_SELECTION
	 * <li>ListSelectionModel.MULTIPLE_INTERVAL_SELECTION </ul>
	 *
	 * @param selectionMode
	 * @see javax.swing.ListSelectionModel
	 */
	public void setSelectionMode(int selectionMode) {
		// Any other value throws IllegalArgumentException, so the table's mode is never left in an
		// unsupported state.
		if (selectionMode == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION || selectionMode == ListSelectionModel.SINGLE_INTERVAL_SELECTION
				|| selectionMode == ListSelectionModel.SINGLE_SELECTION) {
			table.setSelectionMode(selectionMode);
		} else {
			throw new IllegalArgumentException("Argument selectionMode = " + selectionMode + " is invalid !"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Called only when setItems first installs a ForecastTableModel. Calling it again would add
	 * another HeaderListener and sort twice per click.
	 */
	private void setTableLayout() {
		TableColumnModel colModel = table.getColumnModel();
		for (int i = 0; i < colModel.getColumnCount(); i++) {
			colModel.getColumn(i).setHeaderRenderer(renderer);
			colModel.getColumn(i).setPreferredWidth(columnWidth[i]);
			// Columns 0 to 3 are the approved, success, used and status columns, all drawn as
			// icons.
			if (i == 0 || i == 2 || i == 1 || i == 3) {
				// approved, success, used and status columns are shown as icons
				colModel.getColumn(i).setCellRenderer(new ForecastIconTableCellRenderer(this.dateFormat));
			} else if (5 == i && null != defaultTimeThresholds) {
				ForecastDateThresholdColorTableCellRenderer ftcr = new ForecastDateThresholdColorTableCellRenderer(
								dateFormat, showExpired, defaultTimeThresholds, extraThresholds);
				colModel.getColumn(i).setCellRenderer(ftcr);
				if(this.selectingPartOfCellTextPossible)
					colModel.getColumn(i).setCellEditor(forecastTableCellEditor);
			} else if (4 == i || 5 == i) {
				ForecastDateTableCellRenderer fdcr = new ForecastDateTableCellRenderer(this.dateFormat, showExpired);
				colModel.getColumn(i).setCellRenderer(fdcr);
				if(this.selectingPartOfCellTextPossible)
					colModel.getColumn(i).setCellEditor(forecastTableCellEditor);
			} else if(12 == i || 13 == i) {
				ForecastTimeSpanCellRenderer fdcr = new ForecastTimeSpanCellRenderer();
				colModel.getColumn(i).setCellRenderer(fdcr);
			} else {
				colModel.getColumn(i).setCellRenderer(new ForecastTextTableCellRenderer(this.dateFormat, showExpired));
				if(this.selectingPartOfCellTextPossible)
					colModel.getColumn(i).setCellEditor(forecastTableCellEditor);
			}
		}
		JTableHeader header = table.getTableHeader();
		header.addMouseListener(new HeaderListener(this, header, renderer));
	}

	/**
	 * The model type decides the path: no ForecastTableModel yet means first-time setup, otherwise
	 * only the rows are refreshed.
	 */
	public void setItems(ForecastTaskRun[] frs) {
		if (table.getModel() instanceof ForecastTableModel == false) {
			if (frs != null) {
				forecastTaskRuns = frs;
			} else {
				forecastTaskRuns = ForecastTaskRun.clasz.emptyArray();
			}
			// getColumnCount trims ids and blobs from the end. Example: with neither flag set, 17
			// - 3 = 14 headers are kept, ending at the output time span.
			String[] headerColumns = Clasz.strings.copyOfArrayRange(headerStrings, 0, getColumnCount());
			ForecastTableModel model = new ForecastTableModel(headerColumns, forecastTaskRuns,
					this.selectingPartOfCellTextPossible);
			model.sortByColumn(sortedByColumn, sortAscent);
			table.setModel(model);
			setTableLayout();
			if (!showSourceForecastColumn) {
				// Only the view column is removed. The model keeps column 3, so model column
				// indexes used elsewhere still count it.
				table.getColumnModel().removeColumn(table.getColumnModel().getColumn(3));
			}
		} else
		{
			// Editing stops and the selection is captured before the rows are replaced, so the
			// selection can be restored afterwards by identity.
			forecastTableCellEditor.stopCellEditing();
			ForecastTaskRun[] frs2 = getSelectedItems();
			if (frs != null) {
				forecastTaskRuns = frs;
			} else {
				forecastTaskRuns = ForecastTaskRun.clasz.emptyArray();
			}
			ForecastTableModel model = (ForecastTableModel) table.getModel();
			model.setItems(forecastTaskRuns);
			model.fireTableDataChanged();
			if (frs2.length > 0)
				setSelectedItems(frs2);
		}
	}

	/**
	 * idsVisible wins over blobCountVisible: ids shown gives 17 columns, blobs only gives 15,
	 * neither gives 14. It only takes effect when setItems first builds the model.
	 */
	private int getColumnCount() {
		if (this.idsVisible) {
			return headerStrings.length;
		} else if (this.blobCountVisible) {
			return headerStrings.length - 2;
		} else {
			return headerStrings.length - 3;
		}
	}

	public void setContextMenuListener(ContextMenuListener contextListener) {
		// A null listener is rejected here rather than at menu click time.
		Arguments.require.notNull(contextListener);
		this.contextMenuListener = contextListener;
	}

	/**
	 * Hides every popup entry, including the log file item. Only that item can be shown again
	 * later, through setShowLogFileMenuItemVisible.
	 */
	public void hideMenuItems() {
		Component component;
		for (int i = 0, n = contextMenu.getComponentCount(); i < n; i++) {
			component = contextMenu.getComponent(i);
			component.setVisible(false);
		}
	}

	public void setShowLogFileMenuItemVisible(boolean visible) {
		showLogFileMenuItem.setVisible(visible);
	}
    
	/**
	 * A null run clears the table through an empty array instead of passing null on.
	 */
	public void setItem(ForecastTaskRun frt0) {
		ForecastTaskRun[] frts;
		if (frt0 != null) {
			frts = new ForecastTaskRun[1];
			frts[0] = frt0;
		} else {
			frts = ForecastTaskRun.clasz.emptyArray();
		}
		setItems(frts);
	}

	/**
	 * Returns an empty array when the run is not in the model. Otherwise it skips the four icon
	 * model columns and returns text for model column 4 onward. Example: with 14 model columns it
	 * returns 10 strings, with dates formatted and nulls as empty strings.
	 */
	public String[] getItemRowText(ForecastTaskRun fr) {
		Arguments.require.notNull(fr);
		String[] rowString = Clasz.strings.emptyArray();

		int row = ((ForecastTableModel) table.getModel()).getRow(fr);
		if (row >= 0) {
			TableColumnModel colModel = table.getColumnModel();
			rowString = new String[table.getModel().getColumnCount() - 4];
			for (int i = 4; i < table.getModel().getColumnCount(); i++) {
				Object cellObject = table.getModel().getValueAt(row, i);
				if (cellObject instanceof Date) {
					rowString[i - 4] = dateFormat.format((Date) cellObject);
				} else {
					rowString[i - 4] = cellObject == null ? "" : cellObject.toString(); //$NON-NLS-1$
				}
			}
		}
		return rowString;
	}

	/**
	 * Restores the dispatch time column in descending order, resets an existing model's sorting
	 * and clears the header arrow states before repainting.
	 */
	public void resetDefaultSortingOptions() {
		setSortedByColumn(5);
		sortAscent = false;
		if (table.getModel() instanceof ForecastTableModel) {
			((ForecastTableModel) table.getModel()).resetDefaultSortingOptions();
		}
		renderer.clearStates();
		table.getTableHeader().repaint();
	}

	/**
	 * Returns the live list, so callers see and can change the same filters this panel holds.
	 */
	public ArrayList<ForecastTaskRunFilter> getFilters() {
		return this.forecastTaskRunFilterList;
	}

	public void addFilter(ForecastTaskRunFilter filter) {
		Arguments.require.notNull(filter);
		this.forecastTaskRunFilterList.add(filter);
	}

	public void removeFilters() {
		forecastTaskRunFilterList.clear();
	}

	/**
	 * When the editor has selected text, that substring becomes the filter value, except on the
	 * icon columns 0 to 2, which use the cell value. Example: selecting "Flow" inside a workflow
	 * cell gives "Flow"; with no selection the whole recorded cell value is returned.
	 */
	public Object getFilterObject() {
		if (null != getLastSelectedString()) {
			if (lastClickedModelColumnIndex == 0 || lastClickedModelColumnIndex == 1
					|| lastClickedModelColumnIndex == 2) {
				return this.lastClickedCellContent;
			}
			return this.getLastSelectedString();
		} else {
			return this.lastClickedCellContent;
		}
	}

	public int getFilterProperty() {
		return getFilterPropertyForModelColumn(this.lastClickedModelColumnIndex);
	}
	/**
	 * Model column 3 has no filter property, so every later column maps one lower. Example: a
	 * click on workflow column 6 gives property 5, while columns 3 and 12 and above give -1.
	 */
	private static int getFilterPropertyForModelColumn(int modelColumn){

		switch (modelColumn) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			case 4:
				return 3;
			case 5:
				return 4;
			case 6:
				return 5;
			case 7:
				return 6;
			case 8:
				return 7;
			case 9:
				return 8;
			case 10:
				return 9;
			case 11:
				return 10;
			default :
				return -1;
		}
	}

	private String getLastSelectedString() {
		return this.forecastTableCellEditor.getSelectedText();
	}
}
