/*
 * Shows time series as an editable Swing table: a main table of value, flag and comment columns, a
 * separate times column used as the scroll pane's row header that shares the main table's row
 * selection model, and a corner panel. The init methods store the data and either keep or drop
 * pending edits, then update() rebuilds the time axis, the table and times models, renderers,
 * editors and column layout, and restores the stored selection. Edited arrays sit in
 * changedTimeSeriesArrays, with their pre-edit clones at matching headers in
 * originalChangedTimeSeriesArrays. Selection changes made by the user become an immutable
 * TimeSeriesTableSelection that is fired to the selection listeners, while the disableEvents guard
 * mutes the listener whenever the code itself moves the selection. The context menu is created on
 * first use and is handed the same arrays and models after every update.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.workflownavigator.WorkflowNavigator;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.TableBackgroundColors;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.FocusGainedAdapter;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.KeyPressedAdapter;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.MousePressedAdapter;
import nl.ixvodex.util.swing.MouseReleasedAdapter;
import nl.ixvodex.util.swing.ReversedOrderRowSorter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.VerticalAlignment;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

public class TimeSeriesTableBean extends JPanel implements TimeSeriesDisplayTableBean, Disposable
{
	/**
	 * Used only by jumpToPreviousOrNext to add a calendar field to the lead time; it uses the
	 * default time zone with a US locale.
	 */
	private final FastGregorianCalendar calendar = new FastGregorianCalendar(TimeZone.getDefault(), Locale.US);

	/**
	 * Preferred pixel width given to each column when no stored widths match the new column count.
	 */
	private static final int COLUMN_WIDTH = 90;

	@Deprecated
	private Period visiblePeriod = null;			/* HACK: transfer not using constructor, so we can send a new period each init */

	// source data
	private TimeSeriesArrays timeSeriesArrays = null;
	/**
	 * Passed to the table and times models; the row times come from timeSeriesArrays instead, and
	 * init(arrays) uses one container for both.
	 */
	private TimeSeriesArrays visibleTimeSeriesArrays = null;
	/**
	 * Rebuilt by every update(); it stays null until the first init, and several methods test it
	 * for null to tell whether the table has been filled.
	 */
	private TimeSeriesTableModel timeSeriesTableModel = null;
	private final JScrollPane tableScrollPane = new JScrollPane();
	JTablePlus table = null;
	/**
	 * Captured once, before any HeaderRenderer replaces it, so each new HeaderRenderer wraps the
	 * Swing default and not the renderer built by the previous update.
	 */
	private TableCellRenderer defaultHeaderRenderer;
	private final JPanel cornerPanel = new JPanel();
	/**
	 * Row header table that holds the times; init() gives it the main table's row selection model.
	 */
	private JTable timesColumn;

	// layout options
	private final TableOptions tableOptions;

	// callback listeners
	private final Listeners<TimeSeriesTableSelection> selectionListeners = new Listeners<>();
	private final Listeners<TimeSeriesArray> changeListeners = new Listeners<>();

	// timeseries properties
	private long[] times = null;
	/**
	 * Holds boxed Long times that were typed into the times column and are not yet in the data;
	 * updateTimes merges them into times, and forgetChanges clears them.
	 */
	private final ArrayList extraTimes = new ArrayList();
	/**
	 * Reference time used to pick the time of the blank row appended for time entry and passed to
	 * the times renderer.
	 */
	private long time0;
	private FastDateFormat dateFormat = FastDateFormat.getInstance("dd - MMM - yyyy HH:mm", TimeZone.getDefault(), Locale.getDefault(), null);
	private boolean timeOfValidityEnabled = false;
	/**
	 * View mode and grouping are kept here so each model rebuilt by update() gets them again.
	 */
	private TimeSeriesTableViewMode viewMode = TimeSeriesTableViewMode.NORMAL;
	private boolean groupSectionsByTimeSeries = true;
	private boolean columnStatisticsVisible = false;
	private boolean datumLocal = true;

	/**
	 * Created on demand by getContextMenu; isTimesFiltered, getMaxInterpolationGap,
	 * setMaxInterpolationGap, removeTimes and addTimes use this field directly and so require the
	 * menu to have been created first.
	 */
	private TimeSeriesTableBeanContextMenu contextMenu = null;

	// data edit support
	private TimeSeriesArrays changedTimeSeriesArrays = null;
	/**
	 * Holds a clone of each edited array as it was before its first edit, looked up by the same
	 * header as the matching entry in changedTimeSeriesArrays.
	 */
	private TimeSeriesArrays originalChangedTimeSeriesArrays = null;
	/**
	 * When true, init keeps pending edits and replays them on the newly supplied arrays instead of
	 * discarding them.
	 */
	private boolean keepEditsOnUpdate = false;

	// renderer support
	private TableBackgroundColors backgroundColors = TableBackgroundColors.NONE;

	// selection
	private TimeSeriesTableSelection selection = TimeSeriesTableSelection.NONE;
	/**
	 * Set in try-with-resources blocks around selection changes made by this code, so
	 * tableSelectionListener ignores the events they cause and does not recurse.
	 */
	private final AutoOff disableEvents = new AutoOff();

	/**
	 * Header press position, compared at release to tell a click from a column drag.
	 */
	private int tableHeaderMousePressedX = 0;
	private int tableHeaderMousePressedY = 0;
	/**
	 * When true, updateColumns ignores the stored column order and keeps the order of the new
	 * model.
	 */
	private boolean disableKeepColumnOrdering = false;

	/**
	 * Handed to the context menu as its callback after it changes times; rebuilds the table and
	 * tells change listeners with a null array, meaning no single series.
	 */
	private void timesChangedActionListener(final ActionEvent event)
	{
		update();
		repaint();
		changeListeners.fire(null);
	}

	/**
	 * Moves the stored selection to the time just entered in the times column before rebuilding,
	 * so the row the user typed stays selected once the rows are re-sorted.
	 */
	private void timeChangedByUserActionListener(final ActionEvent event)
	{
		selection = selection.forTime(timesColumnModel.getLastNewTime());

		update();
		repaint();
		changeListeners.fire(null);
		selectionListeners.fire(selection);
	}

	private void tableHeaderMousePressed(final MouseEvent event)
	{
		tableHeaderMousePressedX = event.getX();
		tableHeaderMousePressedY = event.getY();
	}

	/**
	 * A release counts as a drag when the squared distance exceeds 4, so with dx 2 and dy 1 (5) it
	 * is a drag and nothing is selected. A plain click on an already selected column deselects it,
	 * and on another column it replaces the selection; shift or control toggles only that column.
	 */
	private void tableHeaderMouseReleased(final MouseEvent event)
	{
		if (SwingUtilities.isRightMouseButton(event))
			return;

		final int deltaX = tableHeaderMousePressedX - event.getX();
		final int deltaY = tableHeaderMousePressedY - event.getY();
		final boolean dragged = deltaX * deltaX + deltaY * deltaY > 4;

		if (dragged)
			return;

		final int columnIndex = table.getColumnModel().getColumnIndexAtX(event.getX());
		final ListSelectionModel selectionModel = table.getColumnModel().getSelectionModel();

		if (event.isShiftDown() || event.isControlDown())  // shift or control adds the column to the selection
			if (selectionModel.isSelectedIndex(columnIndex))
				selectionModel.removeIndexInterval(columnIndex, columnIndex);
			else
				selectionModel.addSelectionInterval(columnIndex, columnIndex);
		else
			if (selectionModel.isSelectedIndex(columnIndex))
				selectionModel.removeIndexInterval(columnIndex, columnIndex);
			else
				selectionModel.setSelectionInterval(columnIndex, columnIndex);
	}

	/**
	 * Right click opens the context menu at the header; any other click hands focus back to the
	 * table body.
	 */
	private void tableHeaderMouseClicked(final MouseEvent event)
	{
		if (SwingUtilities.isRightMouseButton(event))
			getContextMenu().show(table.getTableHeader(), event.getX(), event.getY());
		else
			table.requestFocus();
	}

	/**
	 * Left click on the corner selects every cell; right click opens the context menu there.
	 */
	private void cornerMouseClickedListener(final MouseEvent event)
	{
		if (SwingUtilities.isRightMouseButton(event))
			getContextMenu().show(cornerPanel, event.getX(), event.getY());
		else
		{
			table.selectAll();
			table.requestFocus();
		}
	}

	/**
	 * Right clicks are consumed so the table does not process them further after the menu is
	 * shown.
	 */
	private void tableMouseClickedListener(final MouseEvent event)
	{
		if (!SwingUtilities.isRightMouseButton(event))
			return;
		getContextMenu().show(table, event.getX(), event.getY());
		event.consume();
	}

	private void timesColumnMouseClickedListener(final MouseEvent event)
	{
		if (!SwingUtilities.isRightMouseButton(event))
			return;
		getContextMenu().show(timesColumn, event.getX(), event.getY());
		event.consume();
	}

	/**
	 * Keeps keyboard focus on the main table when the times column is clicked, except while a time
	 * cell is being edited there.
	 */
	private void timesColumnFocusGainedListener(final FocusEvent event)
	{
		if (timesColumn.isEditing())
			return;
		table.requestFocus();
	}

	private void highlightInWorkflowNavigatorActionListener(final ActionEvent event)
	{
		FewsInstance.getLauncher().updateTimeSeriesTableSelectionConsumers(selection);
		FewsInstance.getLauncher().requestFocus(WorkflowNavigator.class);
	}

	/**
	 * Registered on both the row and the column selection model, so it runs for changes on either
	 * axis. It first makes sure a row and a column are always selected together, then places the
	 * popup at the lead cell's bottom-right corner and hands the selected model rows to the model.
	 * A capture that differs from the stored selection only in anchor and lead is undone by
	 * re-applying the stored one, so listeners fire only when the selected cells really change.
	 */
	private void tableSelectionListener(final ListSelectionEvent event)
	{
		if (disableEvents.isSet())
			return;
		if (event.getValueIsAdjusting())
			return;

		// A column picked with no row selected gets row 0, done under the guard so this nested
		// change does not re-enter the listener.
		if (table.getSelectedRow() == -1 && table.getSelectedColumn() != -1 && table.getRowCount() > 0)
		{
			try (AutoOff off = disableEvents.set())
			{
				table.getSelectionModel().setSelectionInterval(0, 0);
			}
		}

		if (table.getSelectedColumn() == -1 && table.getSelectedRow() != -1 && table.getRowCount() > 0)
		{
			try (AutoOff off = disableEvents.set())
			{
				table.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
			}
		}

		final Rectangle cellRect = table.getCellRect(table.getSelectedRow(), table.getSelectedColumn(), true);
		getContextMenu().setPopupLocation(cellRect.x + cellRect.width, cellRect.y + cellRect.height);

		timeSeriesTableModel.setSelectedRows(JTableUtils.getSelectedModelRows(table));

		if (columnStatisticsVisible && timeSeriesTableModel.isStatisticsDirty())
			table.getTableHeader().repaint(); // repaint header to redraw the mean values

		final TimeSeriesTableSelection selection = TimeSeriesTableSelection.capture(table, timeSeriesTableModel, table.getSelectionModel(), table.getColumnModel());

		// Same cells but a different anchor or lead: the stored anchor and lead win and no event
		// is fired.
		if (this.selection.equalsIgnoreAnchorAndLead(selection))
		{
			if (this.selection.equals(selection))
				return;

			try (AutoOff off = disableEvents.set())
			{
				this.selection.apply(table, timeSeriesTableModel);
			}
			return;
		}

		this.selection = selection;

		table.getTableHeader().repaint();
		selectionListeners.fire(selection);
	}

	private TimesColumnModel timesColumnModel = null;

	/**
	 * Time one step past the last row or one step before the first, set when the cursor is pushed
	 * over either edge; Long.MIN_VALUE means no such time.
	 */
	private long extendedTime = Long.MIN_VALUE;

	/**
	 * The time step of the first equidistant array sets the step size; without equidistant arrays
	 * every key is ignored. Ctrl+Down and Ctrl+Up jump by a calendar unit; the modifier test
	 * requires exactly the control mask, so Ctrl+Shift+Down falls through to the plain Down case.
	 */
	private void keyPressedListener(final KeyEvent event)
	{
		final TimeSeriesArrays equidistantTimeSeriesArrays = timeSeriesArrays.getEquidistantTimeSeriesArrays();
		if (equidistantTimeSeriesArrays.isEmpty())
			return;

		final int keyCode = event.getKeyCode();
		final TimeStep timeStep = equidistantTimeSeriesArrays.get(0).getTimeStep();

		if (event.getKeyCode() == KeyEvent.VK_DOWN && event.getModifiers() == KeyEvent.CTRL_MASK)
		{
			jumpToNext();
			event.consume();
		}
		else if (event.getKeyCode() == KeyEvent.VK_UP && event.getModifiers() == KeyEvent.CTRL_MASK)
		{
			jumpToPrevious();
			event.consume();
		}
		else if (keyCode == KeyEvent.VK_DOWN || keyCode == 225 /* numeric keypad down */ || keyCode == KeyEvent.VK_ENTER)
		{
			final int rowCount = table.getRowCount();
			if (rowCount > 0 && rowCount - 1 == table.getSelectedRow())
			{
				// With an hourly step and a last row at 12:00, the extended time is 13:00, and the
				// key is consumed so the table does not wrap to the first row.
				extendedTime = times[rowCount - 1] + timeStep.getMaximumStepMillis();
				event.consume();
			}
		}
		else if (keyCode == KeyEvent.VK_UP || keyCode == 224 /* numeric keypad up */)
		{
			if (table.getSelectedRow() == 0)
			{
				extendedTime = times[0] - timeStep.getMaximumStepMillis();
				event.consume();
			}
		}
		else
			extendedTime = Long.MIN_VALUE;
	}

	/** indicates that times should be displayed/ordered from bottom (earliest) to top (latest). */
	private boolean timeOrderInverted = false;

	/**
	 * Both constructors require non-null table options and only build the empty components; data
	 * arrives through one of the init or update methods.
	 */
	public TimeSeriesTableBean(final long time0, final TableOptions tableOptions)
	{
		super();
		Arguments.require.notNull(tableOptions);
		this.time0 = time0;
		this.tableOptions = tableOptions;
		init();
	}

	public TimeSeriesTableBean(final long time0, final FastDateFormat dateFormat, final TableOptions tableOptions)
	{
		super();
		Arguments.require.notNull(tableOptions);
		this.time0 = time0;
		this.dateFormat = dateFormat;
		this.tableOptions = tableOptions;
		init();
	}

	/**
	 * Read only when the context menu is initialised, so it must be set before the menu is created
	 * to have any effect.
	 */
	public void setTimeOfValidityEnabled(final boolean timeOfValidityEnabled)
	{
		this.timeOfValidityEnabled = timeOfValidityEnabled;
	}

	/**
	 * Takes effect at the next update(), in the appended row time and the times renderer.
	 */
	public void setTime0(final long time0)
	{
		this.time0 = time0;
	}

	/**
	 * Initialises the given menu at once with the current table, models and arrays, which are
	 * still null if no data has been set yet.
	 */
	public void setCustomContextMenu(final TimeSeriesTableBeanContextMenu contextMenu)
	{
		this.contextMenu = contextMenu;
		privateInitContextMenu();
	}

	public void initContextMenu()
	{
		contextMenu = new TimeSeriesTableBeanContextMenu();
		privateInitContextMenu();
	}

	/**
	 * Gives the menu the table, times column, format, options and change listeners, plus callbacks
	 * that rebuild after time changes, repaint, and focus the workflow navigator, and then the
	 * current data.
	 */
	private void privateInitContextMenu()
	{
		contextMenu.init(table, table, timesColumn, dateFormat, this::timesChangedActionListener, event -> repaint(), this::highlightInWorkflowNavigatorActionListener, tableOptions, changeListeners, timeOfValidityEnabled);
		contextMenu.initTimeSeriesArrays(timeSeriesArrays, changedTimeSeriesArrays, originalChangedTimeSeriesArrays, visibleTimeSeriesArrays, timesColumnModel, timeSeriesTableModel, extraTimes, visiblePeriod);
	}

	/**
	 * Builds the components once per instance: the main table with a header whose tooltips come
	 * from getHeaderToolTipText, the mouse and key listeners, the scroll pane, the times row
	 * header and the corner panel.
	 */
	private void init()
	{
		table = new JTablePlus()
		{
			@Override
			protected JTableHeader createDefaultTableHeader()
			{
				return new JTableHeader(columnModel)
				{
					@Override
					public String getToolTipText(MouseEvent event)
					{
						return getHeaderToolTipText(event);
					}
				};
			}
		};

		JTableUtils.initRowHeight(table);

		defaultHeaderRenderer = table.getTableHeader().getDefaultRenderer();

		DataTipManager.get().register(table);

		table.getTableHeader().addMouseListener(new MouseClickedAdapter(event -> tableHeaderMouseClicked((MouseEvent) event)));
		table.getTableHeader().addMouseListener(new MouseReleasedAdapter(event -> tableHeaderMouseReleased((MouseEvent) event)));
		table.getTableHeader().addMouseListener(new MousePressedAdapter(event -> tableHeaderMousePressed((MouseEvent) event)));
		table.addMouseListener(new MouseClickedAdapter(event -> tableMouseClickedListener((MouseEvent) event)));
		table.addKeyListener(new KeyPressedAdapter(event -> keyPressedListener((KeyEvent) event)));

		tableScrollPane.getViewport().add(table, null);

		super.setLayout(new BorderLayout());
		super.add(tableScrollPane, BorderLayout.CENTER);

		// The same listener is put on the row and the column selection model, so it sees cell
		// selections on both axes.
		table.getSelectionModel().addListSelectionListener(this::tableSelectionListener);
		table.getColumnModel().getSelectionModel().addListSelectionListener(this::tableSelectionListener);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(true);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Auto-resize is off so columns keep their widths and the pane scrolls sideways instead of
		// squeezing them.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.requestFocus();

		timesColumn = new JTablePlus();
		timesColumn.setAutoscrolls(false);
		timesColumn.addFocusListener(new FocusGainedAdapter(event -> timesColumnFocusGainedListener((FocusEvent) event)));
		timesColumn.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// Sharing the row selection model makes selected rows highlight in the times column too.
		timesColumn.setSelectionModel(table.getSelectionModel());
		timesColumn.addMouseListener(new MouseClickedAdapter(event -> timesColumnMouseClickedListener((MouseEvent) event)));

		tableScrollPane.setRowHeaderView(timesColumn);
		cornerPanel.addMouseListener(new MouseClickedAdapter(event -> cornerMouseClickedListener((MouseEvent) event)));
		tableScrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, cornerPanel);
	}

	/**
	 * Shows all of the given arrays over their whole period.
	 */
	public void init(final TimeSeriesArrays arrays)
	{
		init(arrays, arrays, arrays.getPeriod());
	}

	/**
	 * All three arguments must be non-null and neither container may hold coverages. With
	 * keepEditsOnUpdate set and edits pending, each edited array that has a new counterpart is
	 * merged into it; otherwise all edits and extra times are dropped. The edit containers are
	 * created the first time, and the table is then rebuilt.
	 */
	public void init(final TimeSeriesArrays timeSeriesArrays, final TimeSeriesArrays visibleTimeSeriesArrays, final Period visiblePeriod)
	{
		Arguments.require
				.notNull(timeSeriesArrays).notNull(visibleTimeSeriesArrays).notNull(visiblePeriod)
				.not(timeSeriesArrays.containsCoverages()).not(visibleTimeSeriesArrays.containsCoverages());

		this.visiblePeriod = visiblePeriod;

		if (keepEditsOnUpdate && changedTimeSeriesArrays != null)
			for (int c = 0, n = changedTimeSeriesArrays.size(); c < n; c++) // the original data may have been replaced by new data, copy the original back and set the series again, keep editing the copy as well
			{
				final TimeSeriesArray changedOne = changedTimeSeriesArrays.get(c);
				final TimeSeriesArray newOne = timeSeriesArrays.get(changedOne.getHeader());
				// A missing header keeps the old edited array; the same instance means it is
				// already in place.
				if (newOne == null || newOne == changedOne) continue; // No data present, keep as is. Or already copy correctly placed.

				// The stored original becomes a copy of the new data, the edited span is written
				// over the new array, and the new array takes the old one's slot, so later edits
				// land on the data now shown.
				final TimeSeriesArray oldOne = originalChangedTimeSeriesArrays.get(changedOne.getHeader());
				final Period editedPeriod = changedOne.getChangedPeriod(oldOne, Period.ANY_TIME);
				oldOne.clear();
				oldOne.putAll(newOne); // replace the original
				newOne.put(changedOne, editedPeriod); // put edited data on the new data
				changedTimeSeriesArrays.set(c, newOne); // keep editing the copy
			}
		else
			forgetChanges(); /* remove the old (and original) edits */

		this.timeSeriesArrays = timeSeriesArrays;
		this.visibleTimeSeriesArrays = visibleTimeSeriesArrays;

		// forgetChanges clears these containers but keeps them, so they are only created once per
		// instance.
		if (originalChangedTimeSeriesArrays == null) // first edit?
		{
			originalChangedTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 0);
			changedTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 0);
		}

		update();
	}

	public boolean isKeepEditsOnUpdate()
	{
		return keepEditsOnUpdate;
	}

	public void setKeepEditsOnUpdate(final boolean keepEditsOnUpdate)
	{
		this.keepEditsOnUpdate = keepEditsOnUpdate;
	}

	/**
	 * Must run on the event dispatch thread after an init. The order matters: times are recomputed
	 * before the model that uses them, widths and column order are read from the old model before
	 * it is replaced, the header renderer is set before columns are laid out, and the stored
	 * selection is re-applied last.
	 */
	public void update()
	{
		assert EventQueue.isDispatchThread();

		setIgnoreRepaint(true);
		updateTimes(); // update time scale

		// store for later application
		final int[] columnWidths = timeSeriesTableModel == null ? Clasz.ints.emptyArray() : JTableUtils.getColumnWidths(table);
		final int[] columnModelIndices = timeSeriesTableModel == null ? Clasz.ints.emptyArray() : JTableUtils.getColumnModelIndices(table);

		// main table
		timeSeriesTableModel = createTimeSeriesTableModel();

		try (AutoOff off = disableEvents.set())
		{
			table.setModel(timeSeriesTableModel);
			// The reversing sorter is given the row count, so a new one is built for each rebuilt
			// model.
			table.setRowSorter(timeOrderInverted ? (RowSorter) new ReversedOrderRowSorter(timeSeriesTableModel.getRowCount()) : null);
		}

		// time column
		timesColumnModel = new TimesColumnModel(visibleTimeSeriesArrays, originalChangedTimeSeriesArrays, changedTimeSeriesArrays, timeSeriesTableModel, visiblePeriod, dateFormat, tableOptions, this::timeChangedByUserActionListener, changeListeners, containsEditableTimes());
		timesColumn.setModel(timesColumnModel);
		timesColumn.setRowSorter(timeOrderInverted ? (RowSorter) new ReversedOrderRowSorter(timeSeriesTableModel.getRowCount()) : null);

		// header renderer (must be after store column width)
		final HeaderRenderer renderer = new HeaderRenderer(table, defaultHeaderRenderer, timeSeriesTableModel, dateFormat, tableOptions);
		// The colour bar shows in NORMAL mode, with more than one array, or while the expression
		// dialog is open.
		renderer.setHeaderColorBarVisible(timeSeriesTableModel.getViewMode() == TimeSeriesTableViewMode.NORMAL || !timeSeriesTableModel.containsSingleArray() || getContextMenu().isExpressionDialogVisible());
		renderer.setColumnStatisticsVisible(columnStatisticsVisible);

		SwingUtils.fixDecimalKey(table);

		renderer.updateCorner(cornerPanel);

		table.getTableHeader().setDefaultRenderer(renderer);

		// update columns
		updateColumns(columnWidths, columnModelIndices); // must be after header renderer so row height known
		updateTimesColumn();

		// The menu keeps references to the models and arrays, so it is refreshed after every
		// rebuild.
		getContextMenu().initTimeSeriesArrays(timeSeriesArrays, changedTimeSeriesArrays, originalChangedTimeSeriesArrays, visibleTimeSeriesArrays, timesColumnModel, timeSeriesTableModel, extraTimes, visiblePeriod);

		// restore selection
		try (AutoOff off = disableEvents.set())
		{
			// Re-selects the stored selection in the new model; guarded so the listener does not
			// capture it straight back.
			selection.apply(table, timeSeriesTableModel);
		}

		timeSeriesTableModel.setSelectedRows(JTableUtils.getSelectedModelRows(table));

		// scroll?
		scrollToSelection(VerticalAlignment.NONE);

		setIgnoreRepaint(false);
	}

	/**
	 * One editor instance is shared by all value columns without labels in a single updateColumns
	 * run.
	 */
	private DefaultCellEditor createEditor()
	{
		final JTextField field = new JTextField();
		field.setFont(table.getFont());
		field.setHorizontalAlignment(SwingConstants.TRAILING);
		field.setBorder(new LineBorder(PredefinedColor.TEXT_BORDER.getColor()));
		SwingUtils.fixDecimalKey(field);
		return new DefaultCellEditor(field);
	}

	private TimeSeriesTableModel createTimeSeriesTableModel()
	{
		final TimeSeriesTableModel timeSeriesTableModel = new TimeSeriesTableModel(table, visibleTimeSeriesArrays, timeSeriesArrays, tableOptions, originalChangedTimeSeriesArrays, changedTimeSeriesArrays, dateFormat.getTimeZone(), dateFormat.isContainsKPart(), times, this::timeChangedByUserActionListener, changeListeners);
		timeSeriesTableModel.setDatumLocal(datumLocal); // set before view mode
		timeSeriesTableModel.setViewMode(viewMode, groupSectionsByTimeSeries);
		return timeSeriesTableModel;
	}

	/**
	 * Delegates to the context menu field, which must already exist.
	 */
	public boolean isTimesFiltered()
	{
		return contextMenu.isTimesFiltered();
	}

	public long[] getTimes()
	{
		return times;
	}

	/**
	 * Rebuilds times from the non-deleted times of the source arrays within the visible period,
	 * filtered by the context menu if one exists. When times are editable it merges the extra
	 * times and may append a blank row for entering a new time; it returns whether that row was
	 * appended.
	 */
	private boolean updateTimes()
	{
		times = timeSeriesArrays.getNonDeletedTimes(visiblePeriod);

		if (contextMenu != null)
			times = contextMenu.filterTimes(times);

		assert times.length == 0 || visiblePeriod.contains(times[0], times[times.length - 1]);

		final long addedTime = timesColumnModel == null ? Long.MIN_VALUE : timesColumnModel.getLastNewTime();
		final boolean containsEditableTimes = containsEditableTimes();

		if (containsEditableTimes)
		{
			// Extra times now present in the data are no longer extra and are dropped.
			final ArrayList removeTimes = new ArrayList(1);
			for (int i = 0, n = extraTimes.size(); i < n; i++)
			{
				final Long time = (Long) extraTimes.get(i);
				if (Arrays.binarySearch(times, time) >= 0)
					removeTimes.add(time);
			}
			extraTimes.removeAll(removeTimes);
		}

		// A newly entered time replaces the extra time it was edited from, else it is added as a
		// new extra time.
		if (containsEditableTimes && addedTime != Long.MIN_VALUE && Arrays.binarySearch(times, addedTime) < 0 && !extraTimes.contains(addedTime))
		{
			final int index = extraTimes.indexOf(timesColumnModel.getLastOldTime());
			if (index == -1)
				extraTimes.add(addedTime);
			else
				extraTimes.set(index, addedTime);
		}

		// binarySearch above needs sorted times, so the merged array is sorted again.
		if (!extraTimes.isEmpty())
		{
			final Long[] extraTime = (Long[]) extraTimes.toArray(new Long[extraTimes.size()]);
			times = LongArrayUtils.join(times, LongArrayUtils.unbox(extraTime));
			Arrays.sort(times);
		}

		// E.g. with times 10:00 and 10:15, time0 9:00 and an end of 12:00, one row at 10:30 is
		// added using the last spacing; a single existing time gets one hour more, and no times
		// give max(time0, start). A last time before time0 yields time0, and the result is capped
		// at the period end.
		final boolean timeAppended = containsEditableTimes && (times.length == 0 || times[times.length - 1] < visiblePeriod.getEndTime());

		if (timeAppended)   // (time) stamp one after the last time in the array
		{
			times = LongArrayUtils.resize(times, times.length + 1);
			final long newTime;
			if (times.length == 1)
				newTime = Math.max(time0, visiblePeriod.getStartTime());
			else if (times.length == 2)
				newTime = times[0] < time0 ? time0 : times[0] + 3600000L;
			else
				newTime = times[times.length - 2] < time0 ? time0 : times[times.length - 2] + times[times.length - 2] - times[times.length - 3];
			times[times.length - 1] = Math.min(newTime, visiblePeriod.getEndTime());
		}

		return timeAppended;
	}

	/**
	 * Stored widths and model indices are applied only when their length equals the new column
	 * count; otherwise defaults are used. Each column then gets a renderer and editor by its
	 * column type; TIME or an unknown type throws, since times live in the separate times column,
	 * and FLAG columns keep the default renderer.
	 */
	private void updateColumns(final int[] columnWidths, final int[] columnModelIndices)
	{
		final DefaultCellEditor editor = createEditor();

		for (int v = 0, n = table.getColumnCount(); v < n; v++)
		{
			final TableColumn column = table.getColumnModel().getColumn(v);
			column.setPreferredWidth(columnWidths.length == n ? columnWidths[v] : COLUMN_WIDTH);

			// Reapplying the old model indices keeps a column order the user dragged, as long as
			// the column count is unchanged.
			final int modelIndex = columnModelIndices.length == n && !disableKeepColumnOrdering ? columnModelIndices[v] : table.convertColumnIndexToModel(v);
			column.setModelIndex(modelIndex);

			final TimeSeriesArray timeSeriesArray = timeSeriesTableModel.getTimeSeriesArray(modelIndex);

			switch (timeSeriesTableModel.getColumnType(modelIndex))
			{
				case TIME:
					throw new RuntimeException();
				case VALUE:
					final boolean labelsVisible = tableOptions.isLabelsVisible(timeSeriesArray);

					column.setCellRenderer(new TimeSeriesValueRenderer(tableOptions, labelsVisible, timeSeriesTableModel, timeSeriesArray, backgroundColors));

					if (labelsVisible)
						column.setCellEditor(new TimeSeriesLabelValueEditor(tableOptions, timeSeriesTableModel, timeSeriesArray, table.getFont()));
					else
						column.setCellEditor(editor);

					break;
				case FLAG:
					break;
				case FLAG_SOURCE:
					// Flag source columns are fixed at 30 pixels by equal min, max and width.
					column.setMinWidth(30);
					column.setMaxWidth(30);
					column.setWidth(30);
					column.setCellRenderer(new FlagSourceRenderer(timeSeriesTableModel));
					break;
				case FLAG_SOURCE_COLUMN:
					column.setMinWidth(30);
					column.setMaxWidth(30);
					column.setWidth(30);
					column.setCellRenderer(new FlagSourceColumnRenderer(timeSeriesTableModel));
					break;
				case USER:
				case COMMENT:
					column.setCellRenderer(new TimeSeriesTextRenderer(timeSeriesTableModel));
					break;
				default:
					throw new RuntimeException();
			}
		}
	}

	/**
	 * The times column is at least as wide as the corner panel, gets one extra pixel in its
	 * viewport, and matches the main table's row height so rows line up.
	 */
	private void updateTimesColumn()
	{
		final DateTableRenderer renderer = new DateTableRenderer(time0, visiblePeriod, timesColumnModel, table.getSelectionModel());
		final TableColumn column = timesColumn.getColumnModel().getColumn(0);

		renderer.setWidth(Math.max(cornerPanel.getPreferredSize().width, renderer.getWidth()));
		column.setCellRenderer(renderer);

		final Dimension d = timesColumn.getPreferredScrollableViewportSize();
		d.width = renderer.getWidth() + 1;
		timesColumn.setPreferredScrollableViewportSize(d);
		timesColumn.setRowHeight(table.getRowHeight());
	}

	/**
	 * Returns a new container filled from the current edited arrays; before any init it is empty
	 * with the base header class.
	 */
	@Override
	public TimeSeriesArrays getChangedTimeSeriesArrays()
	{
		assert EventQueue.isDispatchThread();
		if (changedTimeSeriesArrays == null) return new TimeSeriesArrays(TimeSeriesHeader.class, 0);
		return new TimeSeriesArrays(changedTimeSeriesArrays.getHeaderClass(), changedTimeSeriesArrays.toArray());
	}

	/**
	 * Same as getChangedTimeSeriesArrays but for the pre-edit clones.
	 */
	@Override
	public TimeSeriesArrays getOriginalChangedTimeSeriesArrays()
	{
		assert EventQueue.isDispatchThread();
		if (originalChangedTimeSeriesArrays == null) return new TimeSeriesArrays(TimeSeriesHeader.class, 0);
		return new TimeSeriesArrays(originalChangedTimeSeriesArrays.toArray());
	}

	/**
	 * Call before an array is first changed: a clone is kept as the original and the array itself
	 * is tracked as edited. A second call for the same instance does nothing, so the first clone
	 * is kept. Needs an earlier init so both containers exist.
	 */
	public void backup(final TimeSeriesArray timeSeriesArray)
	{
		if (changedTimeSeriesArrays.containsSame(timeSeriesArray))
			return;

		originalChangedTimeSeriesArrays.add(timeSeriesArray.clone());
		changedTimeSeriesArrays.add(timeSeriesArray);
	}

	public void updateTimeSeriesArrays(final TimeSeriesArrays updated, final Period visiblePeriod)
	{
		assert EventQueue.isDispatchThread();
		init(updated, updated, visiblePeriod);
	}

	@Override
	public void updateTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays, final TimeSeriesArrays visibleTimeSeriesArrays, final Period visiblePeriod)
	{
		assert EventQueue.isDispatchThread();
		init(timeSeriesArrays, visibleTimeSeriesArrays, visiblePeriod);
	}

	@Override
	public boolean isEditing()
	{
		return table.isEditing();
	}

	/**
	 * True while a header column is being dragged, when the header reports a dragged column.
	 */
	public boolean isColumnDragInProgress()
	{
		return table.getTableHeader().getDraggedColumn() != null;
	}

	/**
	 * Calls the active cell editor, so it may only be used while isEditing() is true.
	 */
	@Override
	public boolean stopCellEditing()
	{
		return table.getCellEditor().stopCellEditing();
	}

	public DateFormat getDateFormat()
	{
		return dateFormat;
	}

	/**
	 * The menu gets the new format at once; the table and times column only use it at the next
	 * update().
	 */
	@Override
	public void setDateFormat(final FastDateFormat dateFormat)
	{
		this.dateFormat = dateFormat;
		getContextMenu().setDateFormat(dateFormat);
	}

	/**
	 * An equal selection is ignored. Without a model the selection is only stored, and the first
	 * update() applies it.
	 */
	@Override
	public void setSelection(final TimeSeriesTableSelection selection, final VerticalAlignment alignment)
	{
		Arguments.require.notNull(selection).notNull(alignment);

		if (this.selection.equals(selection))
			return;

		this.selection = selection;

		if (timeSeriesTableModel == null)
			return;

		try (AutoOff off = disableEvents.set())
		{
			selection.apply(table, timeSeriesTableModel);
		}

		scrollToSelection(alignment);
		repaint();
	}

	/**
	 * Does nothing with no cells and no lead time. With a lead time but no cells it scrolls to
	 * that time's row in column 0, otherwise to the lead cell. Simple scroll mode is used during
	 * the scroll and blit mode is restored in finally even if it throws.
	 */
	private void scrollToSelection(final VerticalAlignment alignment)
	{
		if (selection.isEmpty() && selection.getLeadTime() == Long.MIN_VALUE)
			return;

		tableScrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

		try
		{

			if (selection.isEmpty())
			{
				final int row = timeSeriesTableModel.getRowIndex(selection.getLeadTime());
				JTableUtils.scrollRowToVisible(table, row, 0, alignment);
			}
			else
			{
				JTableUtils.scrollRowToVisible(table, selection.getLeadRow(table, timeSeriesTableModel), selection.getLeadColumn(timeSeriesTableModel, table), alignment);
			}
		}
		finally
		{
			tableScrollPane.getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);
		}
	}

	@Override
	public TimeSeriesTableSelection getSelection()
	{
		return selection;
	}

	/**
	 * Flag source columns use their own tooltip when one is configured; otherwise the caption is
	 * shown on one line with CR and LF replaced by spaces, or the header text when there is no
	 * caption.
	 */
	private String getHeaderToolTipText(MouseEvent event)
	{
		assert EventQueue.isDispatchThread();
		final Point p = event.getPoint();
		final TableColumnModel columnModel = table.getColumnModel();
		final int viewIndex = columnModel.getColumnIndexAtX(p.x);
		if (viewIndex == -1)
			return null;

		final int modelIndex = columnModel.getColumn(viewIndex).getModelIndex();
		final TimeSeriesArray timeSeriesArray = timeSeriesTableModel.getTimeSeriesArray(modelIndex);

		if (timeSeriesTableModel.getColumnType(modelIndex) == ColumnType.FLAG_SOURCE_COLUMN)
		{
			String toolTip = tableOptions.getFlagSourceColumnToolTip(timeSeriesArray, timeSeriesTableModel.getFlagSourceColumnIndex(modelIndex));

			if (toolTip != null)
				return toolTip;
		}

		final String columnCaption = tableOptions.getColumnCaption(timeSeriesArray);
		if (columnCaption == null)
			return timeSeriesArray.getHeader().toString();

		return columnCaption.replace('\r', ' ').replace('\n', ' ');
	}

	@Override
	public void setStartEditActionListener(final ActionListener listener)
	{
		table.setStartEditActionListener(listener);
	}

	@Override
	public TimeSeriesArrays getTimeSeriesArrays()
	{
		assert EventQueue.isDispatchThread();
		return timeSeriesArrays;
	}

	/**
	 * Both interpolation gap accessors delegate to the context menu field, which must already
	 * exist.
	 */
	public int getMaxInterpolationGap()
	{
		return contextMenu.getMaxInterpolationGap();
	}

	public void setMaxInterpolationGap(final int maxInterpolationGap)
	{
		contextMenu.setMaxInterpolationGap(maxInterpolationGap);
	}

	public boolean isDatumLocal()
	{
		return datumLocal;
	}

	/**
	 * Applied to the current model and stored so rebuilt models get the same value.
	 */
	@Override
	public void setDatumLocal(final boolean datumLocal)
	{
		if (timeSeriesTableModel != null)
			timeSeriesTableModel.setDatumLocal(datumLocal);
		this.datumLocal = datumLocal;
	}

	public TimeSeriesTableViewMode getViewMode()
	{
		return viewMode;
	}


	/**
	 * Column dragging in the header is only allowed in NORMAL mode; the mode is also stored for
	 * models built later.
	 */
	public void setViewMode(final TimeSeriesTableViewMode viewMode, final boolean groupSectionsByTimeSeries)
	{
		if (timeSeriesTableModel != null)
			timeSeriesTableModel.setViewMode(viewMode, groupSectionsByTimeSeries);

		table.getTableHeader().setReorderingAllowed(viewMode == TimeSeriesTableViewMode.NORMAL);
		this.viewMode = viewMode;
		this.groupSectionsByTimeSeries = groupSectionsByTimeSeries;
	}

	/**
	 * Used by the value renderers built in the next update().
	 */
	public void setBackgroundColors(final TableBackgroundColors backgroundColors)
	{
		this.backgroundColors = backgroundColors;
	}

	public boolean isColumnStatisticsVisible()
	{
		return columnStatisticsVisible;
	}

	/**
	 * Read by the header renderer at the next update(), and at once when selection or setValueAt
	 * decide whether to repaint the header.
	 */
	public void setColumnStatisticsVisible(boolean columnStatisticsVisible)
	{
		this.columnStatisticsVisible = columnStatisticsVisible;
	}

	/**
	 * The containers are cleared rather than replaced, so models and the context menu holding them
	 * see them empty.
	 */
	@Override
	public void forgetChanges()
	{
		extraTimes.clear();
		if (changedTimeSeriesArrays == null)
			return;

		changedTimeSeriesArrays.clear();
		originalChangedTimeSeriesArrays.clear();
	}

	/**
	 * The width is the times column plus the table plus a 30 pixel margin, clamped to 100..400;
	 * e.g. 120 + 900 + 30 = 1050 becomes 400.
	 */
	@Override
	public Dimension getPreferredSize()
	{
		int width = timesColumn.getPreferredScrollableViewportSize().width + table.getPreferredSize().width + 30;

		if (width > 400)
			width = 400;

		if (width < 100)
			width = 100;

		return new Dimension(width, table.getPreferredSize().height);
	}

	/**
	 * Sets one value in a value column that allows editing. Any open cell edit is stopped first so
	 * the editor cannot write over the new value, and statistics are marked dirty so the header
	 * means are recomputed. Times or arrays that have no cell are ignored.
	 */
	public void setValueAt(float value, long time, TimeSeriesArray timeSeriesArray)
	{
		assert EventQueue.isDispatchThread();

		if (!tableOptions.isColumnEditable(timeSeriesArray, ColumnType.VALUE, -1))
			return;

		if (table.isEditing())
			table.getCellEditor().stopCellEditing();

		final int rowIndex = timeSeriesTableModel.getRowIndex(timeSeriesArray, time);
		final int columnIndex = timeSeriesTableModel.getColumnIndex(timeSeriesArray.getHeader(), time, ColumnType.VALUE, -1);

		if (rowIndex != -1 && columnIndex != -1)
		{
			timeSeriesTableModel.setValueAt(value, rowIndex, columnIndex);
			timeSeriesTableModel.markStatisticsDirty();

			if (columnStatisticsVisible)
				table.getTableHeader().repaint();
		}
	}

	/**
	 * Returns the first array, in container order, whose value column is editable, or null when
	 * none is.
	 */
	public TimeSeriesArray getFirstEditableArray()
	{
		assert EventQueue.isDispatchThread();

		for (int n = timeSeriesArrays.size(), i = 0; i < n; i++)
		{
			final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			if (tableOptions.isColumnEditable(timeSeriesArray, ColumnType.VALUE, -1))
				return timeSeriesArray;
		}

		return null;
	}

	/**
	 * True only when some array with an irregular time step has an editable TIME column; regular
	 * arrays never make times editable.
	 */
	private boolean containsEditableTimes()
	{
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++)
		{
			final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			if (!timeSeriesArray.getTimeStep().isRegular())
			{
				if (tableOptions.isColumnEditable(timeSeriesArray, ColumnType.TIME, -1))
					return true;
			}
		}

		return false;
	}

	/**
	 * Returns the shown value for that time and array, with an empty string treated like a missing
	 * cell and returned as null.
	 */
	public Object getValueAt(long time, TimeSeriesArray timeSeriesArray)
	{
		assert EventQueue.isDispatchThread();

		if (timeSeriesArray == null)
			return null;

		final int rowIndex = timeSeriesTableModel.getRowIndex(timeSeriesArray, time);
		final int columnIndex = timeSeriesTableModel.getColumnIndex(timeSeriesArray, time, ColumnType.VALUE, -1);

		if (rowIndex != -1 && columnIndex != -1)
		{
			final Object value = timeSeriesTableModel.getValueAt(rowIndex, columnIndex);
			return value == null || value.equals("") ? null : value;
		}
		return null;
	}

	/**
	 * Creates the default menu on first use.
	 */
	public TimeSeriesTableBeanContextMenu getContextMenu()
	{
		if (contextMenu == null)
			initContextMenu();

		return contextMenu;
	}

	/**
	 * Linear interpolate a gap around the given time
	 *
	 * @param time            the time around which the gap must be filled
	 * @param timeSeriesArray the timeseries that must be filled
	 */
	public void fillGapLinear(long time, TimeSeriesArray timeSeriesArray)
	{
		if (!tableOptions.isColumnEditable(timeSeriesArray, ColumnType.VALUE, -1))
			return;	// the column doesn't support editing

		if (timeSeriesArray == null)
			return;	// can't linear interpolate

		// Uses the source array under the same header, which may be a different instance from the
		// given one.
		fillGap(time, timeSeriesArray);
	}

	/**
	 * Selects the rows from the last non missing value before the given time up to the first non missing value after it
	 * and lets the context menu fill them linearly.
	 *
	 * @param time            the time around which the gap must be filled
	 * @param timeSeriesArray the timeseries that must be filled
	 */
	private void fillGap(long time, TimeSeriesArray timeSeriesArray)
	{
		final TimeSeriesArray sourceArray = timeSeriesArrays.get(timeSeriesArray.getHeader());

		final int columnIndex = timeSeriesTableModel.getColumnIndex(sourceArray, time, ColumnType.VALUE, -1);
		if (columnIndex == -1)
			return;

		final int timeSeriesStartIndex = sourceArray.indexOfTime(time);
		if (timeSeriesStartIndex == -1)	// time not found in timeseries
			return;

		// E.g. with values at index 3, nothing at 4 and 5, and a value at 6, a time at index 4
		// gives a gap from 3 to 6; with no earlier value the gap starts at the given time.
		int timeSeriesStartGapIndex = sourceArray.lastIndexOfNonMissing(timeSeriesStartIndex - 1);
		if (timeSeriesStartGapIndex == -1)
			timeSeriesStartGapIndex = timeSeriesStartIndex;	// start of timeseries

		int timeSeriesEndGapIndex;
		if (timeSeriesStartIndex >= sourceArray.size() - 1)
			timeSeriesEndGapIndex = timeSeriesStartIndex;				// last point
		else
		{														// find a valid value
			timeSeriesEndGapIndex = sourceArray.indexOfNonMissing(timeSeriesStartIndex + 1);
			if (timeSeriesEndGapIndex == -1)
				timeSeriesEndGapIndex = timeSeriesStartIndex;			// end of timeseries
		}

		final int firstRowIndex = timeSeriesTableModel.getRowIndex(timeSeriesArray, sourceArray.getTime(timeSeriesStartGapIndex));
		final int lastRowIndex = timeSeriesTableModel.getRowIndex(timeSeriesArray, sourceArray.getTime(timeSeriesEndGapIndex));

		// Setting the row selection runs the selection listener, so the menu's fill works on these
		// rows in the column already selected.
		table.setRowSelectionInterval(firstRowIndex, lastRowIndex);

		getContextMenu().fillGapLinear();
	}

	private void jumpToPrevious()
	{
		jumpToPreviousOrNext(-1);
	}

	private void jumpToNext()
	{
		jumpToPreviousOrNext(1);
	}

	/**
	 * Works only for an array with a regular time step. The calendar moves the lead time by one
	 * unit of the next larger time unit than the step's largest whole unit, forward for +1 and
	 * back for -1, and the selection moves to that time without firing selection listeners.
	 */
	private void jumpToPreviousOrNext(int jump)
	{
		final long time = selection.getLeadTime();
		if (time == Long.MIN_VALUE)
			return;

		final TimeSeriesArray timeSeriesArray = selection.getLeadTimeSeriesArray();
		if (timeSeriesArray == null)
			return;

		if (!timeSeriesArray.getHeader().getTimeStep().isRegular())
			return;

		TimeUnit jumpTimeUnit = TimeUnit.getLargestUnit(timeSeriesArray.getHeader().getTimeStep().getMaximumStepMillis(), TimeUnit.NONE);
		if (jumpTimeUnit == TimeUnit.NONE)
			return;

		jumpTimeUnit = TimeUnit.getLargerUnit(jumpTimeUnit);    // bit bigger than min time step

		calendar.setTimeInMillis(time);
		calendar.add(jumpTimeUnit.getCalendarFieldNumber(), jump);

		final long selectedTime = calendar.getTimeInMillis();
		selection = selection.forTime(selectedTime);

		try (AutoOff off = disableEvents.set())
		{
			selection.apply(table, timeSeriesTableModel);
		}

		scrollToSelection(VerticalAlignment.NONE);
	}

	/**
	 * Times and values must be the same length. Each value is written only when its time has a
	 * cell in this array's value column; others are skipped.
	 */
	public void fillValues(TimeSeriesArray timeSeriesArray, long[] times, float[] values)
	{
		Arguments.require
				.notNull(timeSeriesArray)
				.notNullAndLengthOf(times.length, values);

		assert EventQueue.isDispatchThread();

		if (!tableOptions.isColumnEditable(timeSeriesArray, ColumnType.VALUE, -1))
			return;

		if (table.isEditing())
			table.getCellEditor().stopCellEditing();

		for (int i = 0; i < times.length; i++)
		{
			final long time = times[i];
			final int columnIndex = timeSeriesTableModel.getColumnIndex(timeSeriesArray.getHeader(), time, ColumnType.VALUE, -1);

			if (columnIndex != -1)
			{
				final int rowIndex = timeSeriesTableModel.getRowIndex(timeSeriesArray, time);
				if (rowIndex >= 0) timeSeriesTableModel.setValueAt(values[i], rowIndex, columnIndex);
			}
		}
	}

	/**
	 * The arrays must have no regular time step. If any array has no value column or any time has
	 * no row, it returns before anything is removed. Column lookup passes Long.MIN_VALUE as the
	 * time, and the context menu field must already exist.
	 */
	public void removeTimes(final TimeSeriesArrays timeSeriesArrays, final long[] times)
	{
		Arguments.require
				.notNullAndNot(TimeSeriesArrays::containsRegularTimeStep, timeSeriesArrays)
				.notNull(times);

		if (timeSeriesArrays.isEmpty() || times.length < 1) return;
		final int[] columnIndexes = new int[timeSeriesArrays.size()];
		final int[] rowIndexes = new int[times.length];
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++)
		{
			final int columnIndex = timeSeriesTableModel.getColumnIndex(timeSeriesArrays.get(i).getHeader(), Long.MIN_VALUE, ColumnType.VALUE, -1);
			if (columnIndex < 0) return;
			columnIndexes[i] = columnIndex;
		}

		for (int i = 0; i < times.length; i++)
		{
			final int rowIndex = timeSeriesTableModel.getRowIndex(times[i]);
			if (rowIndex < 0) return;
			rowIndexes[i] = rowIndex;
		}

		contextMenu.removeTimes(columnIndexes, rowIndexes);
		update();
	}

	/**
	 * True only after init when at least one array has been backed up for editing.
	 */
	public boolean isEdited()
	{
		TimeSeriesArrays edited = changedTimeSeriesArrays;
		if (edited == null)
			return false;
		return !edited.isEmpty();
	}

	/**
	 * Joins, over edited arrays still present in the current data, the span where each differs
	 * from its original; NEVER when there is nothing.
	 */
	public Period getEditedPeriod()
	{
		assert EventQueue.isDispatchThread();
		if (changedTimeSeriesArrays == null)
			return Period.NEVER;

		Period editedPeriod = Period.NEVER;
		for (int c = 0, n = changedTimeSeriesArrays.size(); c < n; c++)
		{
			TimeSeriesArray changed = changedTimeSeriesArrays.get(c);
			if (timeSeriesArrays.get(changed.getHeader()) != null)
				editedPeriod = editedPeriod.join(changed.getChangedPeriod(originalChangedTimeSeriesArrays.get(changed.getHeader()), Period.ANY_TIME));
		}
		return editedPeriod;
	}

	/**
	 * Delegates to the context menu field, which must already exist.
	 */
	public void addTimes(final long[] times)
	{
		contextMenu.addTimes(times);
	}

	/**
	 * Only the context menu is disposed; listeners and models are left as they are.
	 */
	@Override
	public void dispose()
	{
		if (contextMenu != null)
			contextMenu.dispose();
	}

	public void addSelectionListener(final Listener<TimeSeriesTableSelection> listener)
	{
		selectionListeners.add(listener);
	}

	public void addChangeListener(final Listener<TimeSeriesArray> listener)
	{
		changeListeners.add(listener);
	}

	/**
	 * Hands out the live listener collections, so changes made to them affect later events.
	 */
	public Listeners<TimeSeriesTableSelection> getHackForModifiersSelectionListeners()
	{
		return selectionListeners;
	}

	public Listeners<TimeSeriesArray> getHackForModifiersChangeListeners()
	{
		return changeListeners;
	}

	/**
	 * Takes effect at the next update(), which installs or removes the reversing row sorters.
	 */
	public void setTimeSortingReversed(final boolean timeSortingReversedInTime)
	{
		this.timeOrderInverted = timeSortingReversedInTime;
	}

	public TableOptions getOptions()
	{
		return tableOptions;
	}

	@Override
	public String getColumnName(FewsTimeSeriesHeader header)
	{
		// Needs a model, so only valid after the first init.
		return timeSeriesTableModel.getColumnName(header);
	}

	@Override
	public void disableKeepColumnOrdering(boolean disableKeepColumnOrdering)
	{
		this.disableKeepColumnOrdering = disableKeepColumnOrdering;
	}

	public TimeSeriesTableModel getTimeSeriesTableModel()
	{
		return timeSeriesTableModel;
	}
}
