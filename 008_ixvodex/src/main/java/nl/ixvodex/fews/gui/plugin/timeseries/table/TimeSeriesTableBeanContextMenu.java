/*
 * Builds and runs the right-click menu of a time series table. init adds every selection, filter,
 * export, edit, clipboard, fill, shift, comment and flag item with its key stroke.
 * initTimeSeriesArrays then passes in the shared arrays, the table models and the extra-times list
 * that the actions edit. Each edit action stops any running cell edit, registers an array through
 * markArrayChanged before changing it, and then changes the TimeSeriesArray objects behind the
 * selected cells. finishEditAction then sets user and value source on the changed arrays, fires
 * the change listeners and the times or values listeners, and resets the per-action state.
 * initTimeSeriesArrays relies on the table options given to init, and show relies on both.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.InteractiveExportFormats;
import nl.ixvodex.fews.gui.InteractiveTimeSeriesExporter;
import nl.ixvodex.fews.gui.plugin.timeseries.PeriodEditorDialog;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.ArraySegmentIterator;
import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.swing.Cursors;
import nl.ixvodex.util.swing.JMenuPlus;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesFillers;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * A context menu for the time series table.
 */
public class TimeSeriesTableBeanContextMenu extends JPopupMenuPlus implements Disposable
{
	/**
	 * Selects the menu variant; with UNIT_HYDRO_GRAPH, checkMenuItemsVisible hides the items that
	 * do not apply to it.
	 */
	private Type type = null;
	private JTable table = null;
	/**
	 * One-column table holding the row times; edit time goes through it, and insert and paste read
	 * its row count.
	 */
	private JTable timesColumn = null;
	/**
	 * Given to the filter tree dialog when it is created or updated; the edit actions work on
	 * timeSeriesArrays instead.
	 */
	private TimeSeriesArrays visibleTimeSeriesArrays;
	private TimesColumnModel timesColumnModel = null;
	private TimeSeriesTableModel seriesModel = null;
	private TableOptions tableOptions = null;

	/**
	 * Fired once for each changed array in finishEditAction.
	 */
	private Listeners<TimeSeriesArray> changeListeners = null;

	/**
	 * Used by parseTime for clipboard times and to format the time of validity in messages; init
	 * and setDateFormat replace this default.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("dd - MMM - yyyy HH:mm");
	/**
	 * Fired with a null event whenever rows may change: after an action adds or removes times, and
	 * when a filter or expression dialog is opened or applied.
	 */
	private ActionListener timesChangedActionListener = null;
	private ActionListener valuesOrFlagsChangedActionListener = null;
	/**
	 * Read only inside init, so the custom shift listeners take effect only when their setters are
	 * called before init; otherwise the built-in one-step shifts are used.
	 */
	private ActionListener customTimeShiftForwardActionListener = null;
	private ActionListener customTimeShiftBackwardActionListener = null;

	/**
	 * The arrays shown in the table; anyColumnEditable, the fills and undoTrendDeviance iterate
	 * over it, so initTimeSeriesArrays must set it before the menu is shown.
	 */
	private TimeSeriesArrays timeSeriesArrays = null;

	/**
	 * Time series that have been edited.
	 */
	private TimeSeriesArrays changedTimeSeriesArrays = null;

	/**
	 * Clones of the edited time series as they were before their first edit. They are used to determine
	 * the manual changes when finishing an edit action.
	 */
	private TimeSeriesArrays originalChangedTimeSeriesArrays = null;

	/**
	 * Source for retrieving historical values; that action reads its period, so
	 * setHistoricalValuesArray must set it before the item can be used.
	 */
	private TimeSeriesArray copyHistoricalValuesArray = null;
	/**
	 * Lower limit for a time inserted above the first row.
	 */
	private Period visiblePeriod = null;

	/**
	 * List owned by the table's owner; insert, remove and addTimes change it in place, and the
	 * owner learns of it through timesChangedActionListener.
	 */
	private ArrayList<Long> extraTimes = null;
	/**
	 * These lists are toggled as groups in show, by whether any shown array has an editable column
	 * of the matching type.
	 */
	private final ArrayList<JComponent> valueEditComponents = new ArrayList<>();
	private final ArrayList<JComponent> commentEditComponents = new ArrayList<>();
	private final ArrayList<JComponent> flagEditComponents = new ArrayList<>();
	/**
	 * Hidden at the end of init; only setCopyHistoricalValuesVisible shows them again.
	 */
	private final ArrayList<JComponent> extraComponents = new ArrayList<>();

	/**
	 * These dialogs are created on first use and kept, so their settings persist between openings;
	 * dispose releases them.
	 */
	private TimeSeriesExpressionDialog applyExpressionDialog = null;
	private TimeSeriesExpressionDialog filterByExpressionDialog = null;
	private TimeSeriesFilterTreeDialog filterTreeDialog = null;

	private JMenuItem undoTrendDevianceMenuItem = null;
	private JMenuItem editTimeMenuItem = null;
	private JMenuItem insertTimeMenuItem = null;
	private JMenuItem removeTimeMenuItem = null;
	private JMenuItem timeShiftMenuItem = null;
	private JMenuItem timeShiftForwardMenuItem = null;
	private JMenuItem timeShiftBackwardMenuItem = null;
	private JMenuItem filterByTreeMenuItem = null;
	private JMenuItem highlightInWorkflowNavigatorMenuItem = null;
	private JMenuItem saveAsMenuItem = null;

	public void setConfig(Config config)
	{
		this.config = config;
	}

	/**
	 * Save-as reads the region config and the export formats from it, so setConfig must be called
	 * before that action runs.
	 */
	private Config config = null;

	/**
	 * Set from outside; the time-of-validity fill reads its times, zoom period and flag source
	 * column, and writes the updated time of validity back.
	 */
	private TimeOfValidityContext timeOfValidityContext = null;

	/** Marks time series that have been changed, need to be fired when finishEditAction is called. */
	private final TimeSeriesArrays lastActionChangedTimeSeriesArrays = new TimeSeriesArrays(TimeSeriesHeader.class, 0);
	/**
	 * Set by actions that add or remove times; finishEditAction fires timesChangedActionListener
	 * when it is set and then resets it.
	 */
	private boolean lastActionCausedTimeChange = false;

	private static final Messages messages = Messages.initLanguage(TimeSeriesTableBeanContextMenu.class.getPackage().getName(), "messages");

	/**
	 * Passed to the block and linear gap fillers; it stays at Integer.MAX_VALUE until the options
	 * dialog or setMaxInterpolationGap changes it.
	 */
	private int maxInterpolationGap = Integer.MAX_VALUE;

	/**
	 * While false, the time-of-validity fill only shows a message and changes nothing.
	 */
	private boolean timeOfValiditySelected = false;

	public TimeSeriesTableBeanContextMenu()
	{
		// The no-argument constructor uses the STANDARD menu variant.
		this.type = Type.STANDARD;
	}

	public TimeSeriesTableBeanContextMenu(Type type)
	{
		this.type = type;
	}

	/**
	 * Stores the collaborators and builds every menu item; the add calls run in display order, so
	 * they also fix the menu layout. Value edit items go into valueEditComponents, and comment and
	 * flag items go into their own lists, so show can hide each group as a whole. The time shift
	 * listeners are picked here from the custom fields. The time-of-validity item exists only when
	 * ifTimeOfValidityEnabled is true.
	 */
	public void init(Component invoker,
					 final JTable table,
					 final JTable timesColumn,
					 DateFormat dateFormat,
					 ActionListener timesChangedActionListener,
					 ActionListener valuesOrFlagsChangedActionListener,
					 ActionListener highlightListener,
					 final TableOptions tableOptions,
					 Listeners<TimeSeriesArray> changeListeners, boolean ifTimeOfValidityEnabled)
	{
		this.table = table;
		this.timesColumn = timesColumn;
		this.dateFormat = dateFormat;
		this.timesChangedActionListener = timesChangedActionListener;
		this.valuesOrFlagsChangedActionListener = valuesOrFlagsChangedActionListener;
		this.tableOptions = tableOptions;

		this.changeListeners = changeListeners;

		setInvoker(invoker);
		setIconResource(getClass(), "icons");
		setTextPrefixedWithNumber(false);

		registerAsContextMenu();

		add(messages.getString("select.all"), "ctrl A", event -> this.table.selectAll());

		add(messages.getString("select.column"), "ctrl SPACE", this::selectColumnActionListener);
		add(messages.getString("select.row"), "shift SPACE", this::selectRowActionListener);
		addSeparator();
		add(messages.getString("expand.selection"), "ctrl E", this::expandSelectionActionListener);
		addSeparator();
		// Kept in a field so hideMenusNotApplicableToUnitHG can hide it.
		filterByTreeMenuItem = add(messages.getString("filter.by.tree"), "ctrl alt F", this::filterByTreeActionListener);

		add(messages.getString("filter.by.expression") + "...", "ctrl shift X", this::filterByExpressionActionListener);
		addSeparator();
		highlightInWorkflowNavigatorMenuItem = add(messages.getString("highlight.in.workflowNavigator"), "ctrl W", highlightListener);
		addSeparator();
		saveAsMenuItem = add(messages.getString("saveas"), "ctrl shift S", this::saveAsActionListener);

		// The separator before the edit items belongs to valueEditComponents, so it disappears
		// with them when no value column is editable.
		JPopupMenu.Separator separator = new JPopupMenu.Separator();
		add(separator);

		valueEditComponents.add(separator);

		valueEditComponents.add(add(messages.getString("edit.value"), "F2", this::editValueActionListener));
		editTimeMenuItem = add(messages.getString("edit.time"), "shift F2", this::editTimeActionListener);
		valueEditComponents.add(editTimeMenuItem);
		insertTimeMenuItem = add(messages.getString("insert.time"), "INSERT", "insertRow.gif", this::insertTimeActionListener);
		valueEditComponents.add(insertTimeMenuItem);
		removeTimeMenuItem = add(messages.getString("remove.time"), "ctrl BACK_SPACE", "deleteRow.gif", this::removeTimeActionListener);
		valueEditComponents.add(removeTimeMenuItem);
		valueEditComponents.add(add(messages.getString("delete.manual.edits"), event -> deleteManualEdits()));
		addSeparator();

		valueEditComponents.add(add(messages.getString("cut"), "ctrl X", "cut.gif", this::cutActionListener));
		JMenuPlus copyMenu = addMenu(messages.getString("copy"));
		copyMenu.add(messages.getString("copy"), "ctrl C", "copy.gif", this::copyActionListener);
		copyMenu.add(messages.getString("copy.values.only"), "ctrl shift C", this::copyValuesOnlyActionListener);
		copyMenu.add(messages.getString("copy.reliable.values.only"), this::copyReliableValuesOnlyActionListener);
		copyMenu.add(messages.getString("copy.reliable.and.doubtful.values.only"), this::copyReliableAndDoubtfulValuesOnlyActionListener);
		copyMenu.add(messages.getString("copy.times.only"), this::copyTimesOnlyActionListener);
		copyMenu.add(messages.getString("copy.headers.only"), this::copyHeadersOnlyActionListener);
		valueEditComponents.add(add(messages.getString("paste"), "ctrl V", "paste.gif", this::pasteActionListener));

		JMenuPlus clearMenu = addMenu(messages.getString("Clear"));
		valueEditComponents.add(clearMenu);
		// clear(false, false, false) overwrites every selected cell; the second item keeps
		// reliable cells, and the third keeps reliable and doubtful cells.
		clearMenu.add(add(messages.getString("clear"), "DELETE", event -> clear(false, false, false)));
		clearMenu.add(add(messages.getString("clear.doubtfuls"), event -> clear(true, false, false)));
		clearMenu.add(add(messages.getString("clear.unreliables"), event -> clear(true, true, false)));

		addSeparator();

		JMenuPlus fillMenu = addMenu(messages.getString("fill.missings.and.unreliables"));
		valueEditComponents.add(fillMenu);
		// Block and linear fill pass includeMissingValues as true, so missing values are filled as
		// well; the two-argument fill also marks the filled times as manual edits.
		fillMenu.add(messages.getString("fill.missings.and.unreliables.block"), "ctrl B", event -> fill(TimeSeriesFillers.createBlockMaxGapFiller(maxInterpolationGap), true));
		fillMenu.add(messages.getString("fill.missings.and.unreliables.linear"), "ctrl L", event -> fill(TimeSeriesFillers.createLinearMaxGapFiller(maxInterpolationGap), true));
		fillMenu.add(messages.getString("fill.missings.and.unreliables.clipboard"), "ctrl shift V", this::clipboardFillActionListener);
		fillMenu.add(messages.getString("fill.missings.and.unreliables.set.max.fill.gap"), "ctrl shift F", this::optionButtonActionListener);

		JMenuPlus shiftMenu = addMenu(messages.getString("Shift"));
		valueEditComponents.add(shiftMenu);
		timeShiftMenuItem = add(messages.getString("timeshift.editor"), "ctrl T", this::timeShiftButtonActionListener);
		shiftMenu.add(timeShiftMenuItem);

		// The listener is chosen once here; calling the custom setters later does not change these
		// items.
		ActionListener backwardListener = customTimeShiftBackwardActionListener != null ? customTimeShiftBackwardActionListener : this::timeShiftBackwardActionListener;
		timeShiftBackwardMenuItem = add(messages.getString("backwardTimeShift.editor"), "ctrl LEFT", backwardListener);
		shiftMenu.add(timeShiftBackwardMenuItem);

		ActionListener forwardListener = customTimeShiftForwardActionListener != null ? customTimeShiftForwardActionListener : this::timeShiftForwardActionListener;
		timeShiftForwardMenuItem = add(messages.getString("forwardTimeShift.editor"), "ctrl RIGHT", forwardListener);
		shiftMenu.add(timeShiftForwardMenuItem);

		valueEditComponents.add(add(messages.getString("apply.expression") + "...", "ctrl F", this::applyExpressionActionListener));
		undoTrendDevianceMenuItem = add(messages.getString("function.editor.calibration"), "ctrl M", this::undoTrendDevianceActionListener);
		valueEditComponents.add(undoTrendDevianceMenuItem);
		valueEditComponents.add(add(messages.getString("function.editor.trend"), "ctrl N", this::trendToValueActionListener));

		addSeparator();
		JMenuPlus commentMenu = addMenu(messages.getString("Comment"));
		commentEditComponents.add(commentMenu);
		commentMenu.add(add(messages.getString("comment.add"), "ctrl INSERT", this::addCommentActionListener));
		// Clearing comments and the reliable, doubtful and unreliable marks call fill with
		// setUserForManualChange false, so they do not mark manual edits; the dried, inundated,
		// ice and detection-range marks use the two-argument fill and do.
		commentMenu.add(add(messages.getString("comment.clear"), "ctr DELETE", event -> fill(TimeSeriesFillers.CLEAR_COMMENTS, false, false)));

		JMenuPlus markMenu = addMenu(messages.getString("mark"));
		flagEditComponents.add(markMenu);
		markMenu.add(
			messages.getString("mark.reliable"), "ctrl R", event -> fill(TimeSeriesFillers.MANUAL_MARK_RELIABLE, false, false));
		markMenu.add(
			messages.getString("mark.doubtful"), "ctrl D", event -> fill(TimeSeriesFillers.MANUAL_MARK_DOUBTFUL, false, false));
		markMenu.add(
			messages.getString("mark.unreliable"), "ctrl U", event -> fill(TimeSeriesFillers.MANUAL_MARK_UNRELIABLE, false, false));
		markMenu.add(
			messages.getString("mark.startUnreliable"), "shift ctrl U", event -> fill(TimeSeriesFillers.START_UNRELIABLE, false, false));
		markMenu.add(
			messages.getString("mark.dried"), "ctrl Y", event -> fill(TimeSeriesFillers.MARK_DRIED, false));
		markMenu.add(
			messages.getString("mark.inundated"), "ctrl N", event -> fill(TimeSeriesFillers.MARK_INUNDATED, false));
		markMenu.add(
			messages.getString("mark.ice"), "ctrl I", event -> fill(TimeSeriesFillers.MARK_ICE, false));
		markMenu.add(
			messages.getString("range.inside"), "ctrl shift I", event -> fill(TimeSeriesFillers.MARK_INSIDE_DETECTION_RANGE, false));
		markMenu.add(
			messages.getString("range.below"), "ctrl shift B", event -> fill(TimeSeriesFillers.MARK_BELOW_DETECTION_RANGE, false));
		markMenu.add(
			messages.getString("range.above"), "ctrl shift A", event -> fill(TimeSeriesFillers.MARK_ABOVE_DETECTION_RANGE, false));
		markMenu.add(
			messages.getString("range.varying"), "ctrl shift V", event -> fill(TimeSeriesFillers.MARK_VARYING_DETECTION_RANGE, false));
		markMenu.add(new JPopupMenu.Separator());
		// Clearing marks runs two fills one after the other, and each ends with its own
		// finishEditAction.
		markMenu.add(
			messages.getString("mark.clear"), "shift DELETE", this::clearManualMarksActionListener);
		// The time-of-validity item exists only when enabled at init; its listener also checks
		// timeOfValiditySelected on each use.
		if (ifTimeOfValidityEnabled)
		{
			markMenu.add(new JPopupMenu.Separator());
			markMenu.add(
					messages.getString("tv.update.until.cursor"), "ctrl shift T", this::timeOfValidityFillActionListener);
		}

		addSeparator();
		extraComponents.add(add(messages.getString("retrieve.historical.values"), "ctrl alt H", this::historicalValueCopyActionListener));

		for (JComponent extraComponent : extraComponents)
			extraComponent.setVisible(false);
	}

	/**
	 * Visibility is recomputed every time the menu opens, so it follows changes in the table
	 * options or the shown arrays. checkMenuItemsVisible runs after the group toggles, so its
	 * narrower rules for time items and for the unit hydrograph variant win over group visibility.
	 */
	@Override public void show(Component invoker, int x, int y)
	{
		SwingUtils.setVisible(valueEditComponents, anyColumnEditable(ColumnType.VALUE));
		SwingUtils.setVisible(flagEditComponents, anyColumnEditable(ColumnType.FLAG));
		SwingUtils.setVisible(commentEditComponents, anyColumnEditable(ColumnType.COMMENT));
		checkMenuItemsVisible();
		super.show(invoker, x, y);
	}

	/**
	 * True as soon as one shown array has an editable column of the given type; -1 is passed as
	 * the flag source column index. Needs timeSeriesArrays and tableOptions to be set.
	 */
	private boolean anyColumnEditable(ColumnType type)
	{
		for (int i = 0, size = timeSeriesArrays.size(); i < size; i++)
		{
			if (tableOptions.isColumnEditable(timeSeriesArrays.get(i), type, -1))
				return true;
		}
		return false;
	}

	/**
	 * Shares the given collections rather than copying them. markArrayChanged appends to
	 * changedTimeSeriesArrays and originalChangedTimeSeriesArrays, and insert and addTimes append
	 * to extraTimes. Existing expression dialogs get the new table model, and a visible filter
	 * tree is refreshed before item visibility is checked again.
	 */
	public void initTimeSeriesArrays(TimeSeriesArrays displayTimeSeriesArrays,
									 TimeSeriesArrays changedTimeSeriesArrays,
									 TimeSeriesArrays originalChangedTimeSeriesArrays,
									 TimeSeriesArrays visibleTimeSeriesArrays,
									 TimesColumnModel timesColumnModel,
									 TimeSeriesTableModel tableSeriesModel,
									 ArrayList<Long> extraTimes,
									 Period visiblePeriod)
	{
		this.timeSeriesArrays = displayTimeSeriesArrays;
		this.changedTimeSeriesArrays = changedTimeSeriesArrays;
		this.originalChangedTimeSeriesArrays = originalChangedTimeSeriesArrays;
		this.visibleTimeSeriesArrays = visibleTimeSeriesArrays;
		this.timesColumnModel = timesColumnModel;
		this.seriesModel = tableSeriesModel;
		if (filterByExpressionDialog != null)
			filterByExpressionDialog.setTimeSeriesTableModel(tableSeriesModel);
		if (applyExpressionDialog != null)
			applyExpressionDialog.setTimeSeriesTableModel(tableSeriesModel);
		this.extraTimes = extraTimes;
		this.visiblePeriod = visiblePeriod;

		if (filterTreeDialog != null && filterTreeDialog.isVisible())
			filterTreeDialog.update(visibleTimeSeriesArrays);

		checkMenuItemsVisible();
	}

	private void checkMenuItemsVisible()
	{
		checkEditTimesMenusVisible();
		checkTrendDevianceVisible();

		// Runs last, so items hidden for the unit hydrograph stay hidden even when
		// checkEditTimesMenusVisible has just made them visible.
		if (type == Type.UNIT_HYDRO_GRAPH)
			hideMenusNotApplicableToUnitHG();
	}

	private void checkTrendDevianceVisible()
	{
		// When get yields null there is no item to update.
		JMenuItem item = get(undoTrendDevianceMenuItem);
		if (item == null)
			return;

		// Calibration needs one series to calibrate and one to calibrate by, so with fewer than
		// two shown series the item is disabled rather than hidden.
		if (timeSeriesArrays == null || timeSeriesArrays.size() <= 1)
		{
			item.setEnabled(false);
			return;
		}

		item.setEnabled(true);
	}

	/**
	 * Editing single times applies only when some series has an irregular time step, while
	 * shifting needs a common step and no irregular step; both also need an editable value column
	 * and the NORMAL view mode. Example: two hourly series with an editable value column in normal
	 * view show the three shift items and hide edit, insert and remove time.
	 */
	private void checkEditTimesMenusVisible()
	{
		// Returns early until initTimeSeriesArrays has supplied the arrays.
		if (timeSeriesArrays == null)
			return;

		JMenuItem item = get(editTimeMenuItem);
		JMenuItem item1 = get(insertTimeMenuItem);
		JMenuItem item2 = get(removeTimeMenuItem);
		JMenuItem item3 = get(timeShiftMenuItem);
		JMenuItem item4 = get(timeShiftBackwardMenuItem);
		JMenuItem item5 = get(timeShiftForwardMenuItem);

		TimeSeriesTableViewMode viewMode = seriesModel.getViewMode();

		boolean anyColumnEditable = anyColumnEditable(ColumnType.VALUE);
		boolean containsIrregularTimeStep = timeSeriesArrays.containsIrregularTimeStep();
		boolean editTimeVisible = containsIrregularTimeStep && anyColumnEditable && viewMode == TimeSeriesTableViewMode.NORMAL;
		boolean timeShiftVisible = timeSeriesArrays.getCommonTimeStep() != null && anyColumnEditable && !containsIrregularTimeStep && viewMode == TimeSeriesTableViewMode.NORMAL;

		if (item != null)
			item.setVisible(editTimeVisible);
		if (item1 != null)
			item1.setVisible(editTimeVisible);
		if (item2 != null)
			item2.setVisible(editTimeVisible);

		if (item3 != null)
			item3.setVisible(timeShiftVisible);
		if (item4 != null)
			item4.setVisible(timeShiftVisible);
		if (item5 != null)
			item5.setVisible(timeShiftVisible);
	}

	/**
	 * Only the shift editor item is hidden; the one-step backward and forward items keep the state
	 * that checkEditTimesMenusVisible gave them.
	 */
	private void hideMenusNotApplicableToUnitHG()
	{
		if (filterByTreeMenuItem != null)
			filterByTreeMenuItem.setVisible(false);
		if (highlightInWorkflowNavigatorMenuItem != null)
			highlightInWorkflowNavigatorMenuItem.setVisible(false);
		if (saveAsMenuItem != null)
			saveAsMenuItem.setVisible(false);
		if (timeShiftMenuItem != null)
			timeShiftMenuItem.setVisible(false);
	}


// -------------------------------------------------------------------------
// Selection menu items
// -------------------------------------------------------------------------

	private void selectColumnActionListener(ActionEvent e)
	{
		// Adds to the selection every row that has a non-null value in at least one selected
		// column; rows whose selected cells are all empty are not added. Example: with column 2
		// selected and values only in rows 0 and 3, rows 0 and 3 are added.
		if (table.getRowCount() == 0) return;
		int[] selectedColumns = table.getSelectedColumns();
		int leadIndex = table.getSelectionModel().getLeadSelectionIndex();
		for (int i = 0; i < table.getRowCount(); i++)
		{
			if (!isRowForSelectedColumnsEmpty(selectedColumns, i))
				table.getSelectionModel().addSelectionInterval(i, i);
		}
		// re-add the lead index so it stays the lead of the selection
		if (leadIndex != -1)
			table.getSelectionModel().addSelectionInterval(leadIndex, leadIndex);
	}

	/**
	 * Row and column are both view indices here.
	 */
	private boolean isRowForSelectedColumnsEmpty(int[] selectedColumns, int selectedRow)
	{
		for (int aSelectedColumn : selectedColumns)
		{
			if (table.getValueAt(selectedRow, aSelectedColumn) != null)
				return false;
		}
		return true;
	}

	/**
	 * Selects every column. setSelectionInterval leaves the last column as lead, so the old lead
	 * column is removed and added again to make it the lead once more.
	 */
	private void selectRowActionListener(ActionEvent e)
	{
		if (table.getColumnCount() == 0) return;
		ListSelectionModel selModel = table.getColumnModel().getSelectionModel();
		int leadIndex = selModel.getLeadSelectionIndex();
		selModel.setSelectionInterval(0, table.getColumnCount() - 1);
		// re-add the lead index so it stays the lead of the selection
		if (leadIndex == -1) return;
		selModel.removeSelectionInterval(leadIndex, leadIndex);
		selModel.addSelectionInterval(leadIndex, leadIndex);
	}

	/**
	 * Extends the row selection down the table by repeating the gaps between the selected rows,
	 * and replaces the selection with the result. Example: rows 2 and 5 continue as 8, 11, 14 and
	 * so on. A single selected row continues one row at a time to the end.
	 */
	private void expandSelectionActionListener(ActionEvent e)
	{
		if (table.getColumnCount() == 0) return;
		int[] selectedRows = table.getSelectedRows();
		if (selectedRows.length == 0) return;
		int[] selectRows = new int[table.getRowCount()];
		int lastIndex = selectedRows[0];
		selectRows[0] = lastIndex;
		for (int i = 1; i < selectRows.length; i++)
		{
			int diff;
			// The gap index cycles through the selection, and index 0 reuses the gap between the
			// last two selected rows. Example: rows 2, 3 and 6 have gaps 1 and 3, giving 2, 3, 6,
			// 9, 10, 13.
			int diffIndex = i % selectedRows.length;
			if (diffIndex > 0)
				diff = selectedRows[diffIndex] - selectedRows[diffIndex - 1];
			else if (selectedRows.length > 1)
				diff = selectedRows[selectedRows.length - 1] - selectedRows[selectedRows.length - 2];
			else
				diff = 1;
			int newIndex = lastIndex + diff;
			// Stops at the first row past the table and trims the array to the rows found so far.
			if (newIndex >= table.getRowCount())
			{
				selectRows = Clasz.ints.resizeArray(selectRows, i);
				break;
			}
			selectRows[i] = newIndex;
			lastIndex = newIndex;
		}
		setSelectedIndices(table.getSelectionModel(), selectRows);
	}

	/**
	 * A visible dialog is only repacked and recentred. A hidden or new dialog is filled with the
	 * visible arrays and shown, and the times listener is fired so the table applies the filter.
	 */
	private void filterByTreeActionListener(ActionEvent e)
	{
		if (filterTreeDialog != null)
		{
			if (filterTreeDialog.isVisible())
			{
				filterTreeDialog.pack();
				WindowUtils.centerToOwner(filterTreeDialog);
			}
			else
			{
				filterTreeDialog.update(visibleTimeSeriesArrays);
				filterTreeDialog.setVisible(true);
				timesChangedActionListener.actionPerformed(null);
			}
		}
		else
		{
			filterTreeDialog = new TimeSeriesFilterTreeDialog(WindowUtils.getContainingWindow(table), tableOptions, timesChangedActionListener);
			filterTreeDialog.update(visibleTimeSeriesArrays);
			WindowUtils.centerToOwner(filterTreeDialog);
			filterTreeDialog.setVisible(true);
			timesChangedActionListener.actionPerformed(null);
		}
	}


	/**
	 * Apply button of the filter dialog: a running cell edit is committed first so the filter sees
	 * its value, then the rows are refiltered through the times listener.
	 */
	private void filterByExpressionApplyListener(ActionEvent ae)
	{
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		timesChangedActionListener.actionPerformed(null);
	}

	private void filterByExpressionActionListener(ActionEvent e)
	{
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		// The dialog is created once and the default expression is set only then, so later
		// openings keep the last expression used.
		if (filterByExpressionDialog == null)
		{
			filterByExpressionDialog = new TimeSeriesExpressionDialog(WindowUtils.getContainingWindow(table), false);
			filterByExpressionDialog.setTimeSeriesTableModel(seriesModel);
			filterByExpressionDialog.setExpression(getDefaultFilterExpression());
			WindowUtils.changeToToolWindow(filterByExpressionDialog);
		}
		filterByExpressionDialog.setTitle(messages.getString("filter.by.expression"));
		filterByExpressionDialog.setLocationRelativeTo(getRootPane());
		filterByExpressionDialog.setApplyListener(this::filterByExpressionApplyListener);
		filterByExpressionDialog.setLocationRelativeTo(getRootPane());
		filterByExpressionDialog.setVisible(true);

		timesChangedActionListener.actionPerformed(null);
	}

	/**
	 * Builds "column==value" from the selected cell, using row 0 and column 0 when nothing is
	 * selected; non-value columns get the value in double quotes. Example: a value column named B
	 * holding 1.5 gives B==1.5. An empty table gives "A=".
	 */
	private String getDefaultFilterExpression()
	{
		if (table.getColumnCount() == 0)
			return "A=";
		int selectedColumn = table.getSelectedColumn();
		if (selectedColumn == -1)
			selectedColumn = 0;
		int selectedRow = table.getSelectedRow();
		if (selectedRow == -1)
			selectedRow = 0;

		int modelColumn = table.convertColumnIndexToModel(selectedColumn);
		ColumnType columnType = seriesModel.getColumnType(modelColumn);
		String columnName = seriesModel.getColumnName(modelColumn);
		if (columnType == ColumnType.VALUE)
			return columnName + "==" + table.getValueAt(selectedRow, selectedColumn);
		else
			return columnName + "==\"" + table.getValueAt(selectedRow, selectedColumn) + "\"";
	}

	/**
	 * Exports the selected value columns over their selected periods. The user picks reliabilities
	 * and statuses, then empty and non-matching series are dropped, and the rest go to the GUI
	 * exporter with formats read from the explorer and region config. Nothing is exported when no
	 * cell is selected, the dialog is cancelled or no series matches.
	 */
	private void saveAsActionListener(ActionEvent e)
	{
		TimeSeriesArrays selectedTimeSeriesArrays = getSelectedContent();
		if (selectedTimeSeriesArrays == null)
		{
			JOptionPane.showMessageDialog(
				getParent(),
				Messages.getGlobal().getString("ExportTimeSeries.PleaseSelectTimeSeriesToSave"),
				Messages.getGlobal().getString("ExportTimeSeries.Title"),
				JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		InteractiveTimeSeriesExporter.Reliability[] reliabilityList =
			{InteractiveTimeSeriesExporter.Reliability.RELIABLE, InteractiveTimeSeriesExporter.Reliability.DOUBTFUL,
				InteractiveTimeSeriesExporter.Reliability.UNRELIABLE, InteractiveTimeSeriesExporter.Reliability.MISSING};
		InteractiveTimeSeriesExporter.Status[] statusList =
			{InteractiveTimeSeriesExporter.Status.ORIGINAL, InteractiveTimeSeriesExporter.Status.COMPLETED,
				InteractiveTimeSeriesExporter.Status.CORRECTED};

		Frame frame = JOptionPane.getFrameForComponent(getRootPane());
		PeriodEditorDialog editDialog =
				new PeriodEditorDialog(frame, true, false, false, config.getDefaultRegionConfig());
		editDialog.setLocationRelativeTo(getRootPane());
		editDialog.setReliabilityList(reliabilityList);
		editDialog.setStatusList(statusList);

		editDialog.setVisible(true);
		if (editDialog.isCanceled())
			return;

		InteractiveTimeSeriesExporter.Reliability[] selectedReliabilities = editDialog.getSelectedReliability();
		InteractiveTimeSeriesExporter.Status[] selectedStatusList = editDialog.getSelectedStatus();

		// The wait cursor covers only the flag filtering; it is reset before any message or export
		// dialog.
		frame.setCursor(Cursors.ARROW_WAIT);

		TimeSeriesArrays newTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(),
			timeSeriesArrays.size());
		for (int i = 0, size = selectedTimeSeriesArrays.size(); i < size; i++)
		{
			TimeSeriesArray timeSeriesArray = selectedTimeSeriesArrays.get(i);
			if (timeSeriesArray.isEmpty()) continue;

			TimeSeriesArray newTimeSeriesArray =
				InteractiveTimeSeriesExporter.getTimeSeriesArrayFilteredByFlags(
					timeSeriesArray, selectedReliabilities, selectedStatusList);

			if (!newTimeSeriesArray.isEmpty())
				newTimeSeriesArrays.add(newTimeSeriesArray);
		}

		TimeSeriesArrays filteredArrays = newTimeSeriesArrays;

		frame.setCursor(null);

		if (filteredArrays.isEmpty())
		{
			JOptionPane.showMessageDialog(getParent(),
				Messages.getGlobal().getString("ExportTimeSeries.NoMatchFound"));
			return;
		}

		boolean addUnreliableFlag = Arrays.binarySearch(selectedReliabilities, InteractiveTimeSeriesExporter.Reliability.UNRELIABLE) >= 0;
		boolean addMissingFlag = Arrays.binarySearch(selectedReliabilities, InteractiveTimeSeriesExporter.Reliability.MISSING) >= 0;

		// Any failure while reading config or exporting is rethrown unchecked, with the original
		// exception as cause.
		try
		{
			ConfigFile explorerConfigfile = config.getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
			RegionConfig regionConfig = config.unmarshalRegionConfig();
			InteractiveExportFormats formats = InteractiveExportFormats.createFromCastor(explorerConfigfile.unmarshal(ExplorerComplexType.class).getInteractiveExportFormats(),
																							regionConfig.getFlagSourceColumns(),
																							regionConfig.getAttributeDefs());

			FewsGuiUtil.exportTimeSeriesFromGui(getParent(),
														  config,
														  config.getDefaultRegionConfig(),
														  filteredArrays,
														  addUnreliableFlag,
														  addMissingFlag,
														  FlagSourceColumn.NONE,
														  formats);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex.getMessage(), ex);
		}
	}


// -------------------------------------------------------------------------
// Value edit action listeners
// -------------------------------------------------------------------------

	private void editValueActionListener(ActionEvent e)
	{
		// A running edit is stopped first, so editCellAt starts a fresh edit on the selected cell.
		if (table.isEditing()) table.getCellEditor().stopCellEditing();
		table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
	}

	private void editTimeActionListener(ActionEvent e)
	{
		if (table.isEditing()) table.getCellEditor().stopCellEditing();
		// Starts editing the time of the selected row in the times column.
		timesColumn.editCellAt(table.getSelectedRow(), 0);
	}

	/**
	 * Apply button of the apply-expression dialog: writes the expression's value at each selected
	 * cell's time through pasteCell, with onlyChangeMissingValues passed as keepReliable. A null
	 * expression only refreshes the rows.
	 */
	private void applyExpressionApplyListener(ActionEvent ae)
	{
		int[] rows = table.getSelectedRows();
		int[] columns = table.getSelectedColumns();
		TimeSeriesTableExpression expression = applyExpressionDialog.getExpression();
		if (expression == null)
		{
			timesChangedActionListener.actionPerformed(null);
			return;
		}

		boolean onlyChangeMissingValues = applyExpressionDialog.getApplyOnlyToMissingValue();
		for (int row : rows)
		{
			for (int column : columns)
			{
				long time = seriesModel.getTime(row, column);
				pasteCell(time, column, expression.getValue(time), onlyChangeMissingValues, false, false);
			}
		}
		finishEditAction();
	}

	/**
	 * The dialog is created once and kept; each opening resets its title, apply listener and
	 * position.
	 */
	private void applyExpressionActionListener(ActionEvent e)
	{
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		if (applyExpressionDialog == null)
		{
			applyExpressionDialog = new TimeSeriesExpressionDialog(WindowUtils.getContainingWindow(table), true);
			applyExpressionDialog.setTimeSeriesTableModel(seriesModel);
			WindowUtils.changeToToolWindow(applyExpressionDialog);
		}
		applyExpressionDialog.setTitle(messages.getString("apply.expression"));
		applyExpressionDialog.setApplyListener(this::applyExpressionApplyListener);
		applyExpressionDialog.setLocationRelativeTo(getRootPane());
		applyExpressionDialog.setVisible(true);

		timesChangedActionListener.actionPerformed(null);
	}

	/**
	 * The options dialog gets the model indices of the selected columns, or of all columns. It
	 * reports -1 for a series that was not chosen, and then nothing is changed.
	 */
	private void undoTrendDevianceActionListener(ActionEvent e)
	{
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		int[] selectedColumns = getColumnIndices();
		CalibrationOptionsDialog calibOptions = new CalibrationOptionsDialog(JOptionPane.getFrameForComponent(getRootPane()), timeSeriesArrays, selectedColumns);
		calibOptions.setLocationRelativeTo(getRootPane());
		calibOptions.setVisible(true);

		int timeSeriesToCalibrateIndex = calibOptions.getSeriesToCalibrateIndex();
		int timeSeriesToCalibrateByIndex = calibOptions.getCalibrateBySeriesIndex();

		if (timeSeriesToCalibrateIndex != -1 && timeSeriesToCalibrateByIndex != -1)
			undoTrendDeviance(timeSeriesToCalibrateIndex, timeSeriesToCalibrateByIndex, calibOptions.getApplyToAllTimes());

		calibOptions.dispose();
	}

	/**
	 * With no irregular step and an equidistant common step, the dialog's base shift is one step.
	 * A shift of zero from the dialog means there is nothing to do.
	 */
	private void timeShiftButtonActionListener(ActionEvent e)
	{
		if (table.isEditing()) table.getCellEditor().stopCellEditing();
		TimeShiftEditorDialog dialog = new TimeShiftEditorDialog(JOptionPane.getFrameForComponent(getRootPane()));
		dialog.setModal(true);
		dialog.setLocationRelativeTo(getRootPane());
		TimeStep commonTimeStep = timeSeriesArrays.getCommonTimeStep();

		if (!timeSeriesArrays.containsIrregularTimeStep() && commonTimeStep != null && commonTimeStep.isEquidistantMillis())
			dialog.setBaseTimeShiftMillis(commonTimeStep.getStepMillis());

		dialog.setVisible(true);
		long timeShiftMillis = dialog.getTimeShiftMillis();
		if (timeShiftMillis == 0)
			return;
		int[] selectedRows = table.getSelectedRows();
		int[] selectedColumns = table.getSelectedColumns();
		shiftTimeSeries(timeShiftMillis, commonTimeStep, selectedRows, selectedColumns);
	}

	/**
	 * Shifts the whole table one common step earlier.
	 */
	private void timeShiftBackwardActionListener(ActionEvent e)
	{
		shiftTimeSeries(-1L);
	}

	/**
	 * Shifts the whole table one common step later.
	 */
	private void timeShiftForwardActionListener(ActionEvent e)
	{
		shiftTimeSeries(1L);
	}


	/**
	 * Shifts every row and column of the table by num steps of the common time step. Nothing
	 * changes when some series has an irregular step or the common step is missing or not
	 * equidistant. Example: num -1 with an hourly step moves all editable values one hour earlier.
	 */
	public void shiftTimeSeries(long num)
	{
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		TimeStep commonTimeStep = timeSeriesArrays.getCommonTimeStep();
		if (timeSeriesArrays.containsIrregularTimeStep() || commonTimeStep == null || !commonTimeStep.isEquidistantMillis())
			return;
		int[] selectedRows = IntArrayUtils.create(0, table.getRowCount() - 1);
		int[] selectedColumns = IntArrayUtils.create(0, table.getColumnCount() - 1);
		shiftTimeSeries(num * timeSeriesArrays.getCommonTimeStep().getMaximumStepMillis(), timeSeriesArrays.getCommonTimeStep(), selectedRows, selectedColumns);
	}

	/**
	 * Moves the values shown in the selected, editable value cells by timeShiftMillis. All old
	 * positions are set missing first and only then are values put at the shifted times, so a
	 * value that lands on another moved cell is not erased afterwards. Values are read back from
	 * the table's displayed text through parseFloat.
	 */
	private void shiftTimeSeries(long timeShiftMillis, TimeStep commonTimeStep, final int[] selectedRows, int[] selectedColumns)
	{
		int timeStepCount = 1;
		long timeStepMillis = timeShiftMillis;
		// With an equidistant step, timeStepCount steps are set missing after each old time.
		// Example: a one-hour step and a two-hour shift give a count of 2, so t and t plus one
		// hour are cleared and the value lands at t plus two hours. For a backward shift the count
		// and step are negated, so minus two hours clears t and t minus one hour.
		if (commonTimeStep != null && commonTimeStep.isEquidistantMillis())
		{
			timeStepMillis = commonTimeStep.getStepMillis();
			timeStepCount = (int) Math.floor(timeShiftMillis / timeStepMillis);
			if (timeShiftMillis < 0)
			{
				timeStepCount = -timeStepCount;
				timeStepMillis = -timeStepMillis;
			}
		}

		// These buffers are sized by the selected rows and reused for every column.
		long[] times = new long[selectedRows.length];
		long[] shiftedTimes = new long[selectedRows.length];
		float[] values = new float[selectedRows.length];

		for (int selectedColumn : selectedColumns)
		{
			int modelColumn = table.getColumnModel().getColumn(selectedColumn).getModelIndex();

			if (seriesModel.getColumnType(modelColumn) != ColumnType.VALUE)
				continue;
			TimeSeriesArray sa = seriesModel.getTimeSeriesArray(modelColumn);
			if (!tableOptions.isColumnEditable(sa, ColumnType.VALUE, -1))
				continue;
			// Marked before the first change, so the clone holds the pre-edit content.
			markArrayChanged(sa);

			for (int i = 0; i < selectedRows.length; i++)
			{
				int selectedRow = selectedRows[i];
				times[i] = getTime(selectedRow, selectedColumn);
				shiftedTimes[i] = times[i] + timeShiftMillis;
				values[i] = parseFloat(String.valueOf(table.getValueAt(selectedRow, selectedColumn)));
			}

			for (long time : times)
			{
				for (int k = 0; k < timeStepCount; k++)
					sa.putMissingValue(time + k * timeStepMillis);
			}

			for (int k = 0; k < shiftedTimes.length; k++)
				sa.put(shiftedTimes[k], values[k]);
		}

		finishEditAction();
	}

	/**
	 * Replaces the values after the first selected row with a geometric series: each row gets the
	 * previous computed value times the coefficient, held at the target once it passes it.
	 * Example: first value 10, coefficient 0.5 and target 3 give 5, then 3, then 3. A NaN
	 * coefficient cancels, and fewer than two selected rows change nothing.
	 */
	private void trendToValueActionListener(ActionEvent e)
	{
		if (table.isEditing()) table.getCellEditor().stopCellEditing();

		// INPUT
		TrendEditorDialog edit = new TrendEditorDialog(JOptionPane.getFrameForComponent(getRootPane()));
		edit.setModal(true);
		edit.setLocationRelativeTo(getRootPane());

		edit.setVisible(true);
		float trend = edit.getTrendCoefficient();
		float turning_point = edit.getTargetValue();
		if (Float.isNaN(trend))
			return;

		int[] selectedRows = table.getSelectedRows();
		int[] selectedColumns = table.getSelectedColumns();
		if (selectedRows.length <= 1) return;
		for (int selectedColumn : selectedColumns)
		{
			int modelColumn = table.getColumnModel().getColumn(selectedColumn).getModelIndex();
			if (seriesModel.getColumnType(modelColumn) != ColumnType.VALUE)
				continue;
			TimeSeriesArray sa = seriesModel.getTimeSeriesArray(modelColumn);
			if (!tableOptions.isColumnEditable(sa, ColumnType.VALUE, -1))
				continue;
			markArrayChanged(sa);
			float firstValue = parseFloat(String.valueOf(table.getValueAt(selectedRows[0], selectedColumn)));
			if (Float.isNaN(firstValue)) continue;
			// The direction comes from whether the first value lies above the target; a first
			// value equal to the target counts as rising.
			boolean decreasing = firstValue > turning_point;
			for (int i = 1; i < selectedRows.length; i++)
			{
				int selectedRow = selectedRows[i];
				long time = getTime(selectedRow, selectedColumn);
				float value = firstValue * trend;
				// The unclamped product is carried forward, so once it passes the target every
				// later row stays at the target.
				firstValue = value;
				if (decreasing && value < turning_point)
				{
					sa.put(time, turning_point);
				}
				else if (!decreasing && value > turning_point)
				{
					sa.put(time, turning_point);
				}
				else
				{
					sa.put(time, value);
				}
			}
		}
		finishEditAction();
	}

	/**
	 * Only an OK press changes the gap used by later gap fills.
	 */
	private void optionButtonActionListener(ActionEvent aev)
	{
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		DataEditOptionsDialog options = new DataEditOptionsDialog(JOptionPane.getFrameForComponent(getRootPane()), maxInterpolationGap);
		options.setModal(true);
		options.setLocationRelativeTo(getRootPane());
		options.setVisible(true);

		if (options.isOkPressed())
			maxInterpolationGap = options.getIntGap();

		options.dispose();
	}

	/**
	 * For each selected row, looks up the value at the same month, day and time in the chosen year
	 * of the historical array and writes it into view column 0 at that row's time. When that time
	 * is not in the array, the cell is cleared with "". One finishEditAction covers all the rows.
	 */
	private void historicalValueCopyActionListener(ActionEvent e)
	{
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();

		RetrieveHistoricalValuesDialog dialog =
			new RetrieveHistoricalValuesDialog(
				JOptionPane.getFrameForComponent(getRootPane()), copyHistoricalValuesArray.getPeriod());
		dialog.setModal(true);
		dialog.setLocationRelativeTo(getRootPane());
		dialog.setVisible(true);

		if (dialog.isOkPressed())
		{
			for (int row : table.getSelectedRows())
			{
				long selectedTime = projectDate(getTime(row, 0), dialog.selectedYearAsInt());

				if (copyHistoricalValuesArray.containsTime(selectedTime))
				{
					TimeStep timeStep = copyHistoricalValuesArray.getTimeStep();
					// The index is counted along the historical array's time step from its first
					// time.
					int selectedIndex = timeStep.indexOfTime(selectedTime, copyHistoricalValuesArray.getTime(0));
					pasteCell(getTime(row, 0), 0, copyHistoricalValuesArray.getValue(selectedIndex), false, false, false);
				}
				else
					pasteCell(getTime(row, 0), 0, "", false, false, false);
			}
			finishEditAction();
		}
	}

	/**
	 * Moves a time to the given year, keeping month, day, hour, minute and second, in the default
	 * calendar and time zone; clear makes the milliseconds zero. Calendar months start at zero, so
	 * month 1 is February, and 29 February moved to a non-leap year returns Long.MIN_VALUE.
	 */
	private static long projectDate(long time, int year)
	{
		Calendar newCal = Calendar.getInstance();
		newCal.setTimeInMillis(time);

		Calendar calendar = Calendar.getInstance();
		int month = newCal.get(Calendar.MONTH);
		int day = newCal.get(Calendar.DAY_OF_MONTH);
		if (!new GregorianCalendar().isLeapYear(year) && month == 1 && day == 29)
			return Long.MIN_VALUE;
		calendar.clear();
		calendar.set(year, month, day, newCal.get(Calendar.HOUR_OF_DAY), newCal.get(Calendar.MINUTE), newCal.get(Calendar.SECOND));
		return calendar.getTime().getTime();
	}

// -------------------------------------------------------------------------
// Time edit action listeners
// -------------------------------------------------------------------------

	private void insertTimeActionListener(ActionEvent e)
	{
		// Adds one extra time above the selected row. For a row with a row above it, the new time
		// is halfway between the two, rounded to whole seconds; for the first row it is one step
		// earlier, but not before the visible period. Example: rows at 10:00 and 11:00 with 11:00
		// selected give 10:30. The same view row is selected again afterwards.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		int selectedRow = table.getSelectedRow();
		if (selectedRow == -1)
			return;
		long time = getTime(selectedRow, 0);
		long newTime;

		if (selectedRow > 0)
		{
			long previousTime = getTime(selectedRow - 1, 0);
			newTime = DateUtils.roundTimeToWholeSeconds(time - (time - previousTime) / 2);
			// When two rows are very close, rounding can land on one of them, and then nothing is
			// inserted.
			if (newTime <= previousTime || newTime >= time)
				return;
		}
		else
		{
			// With a single row the step is one hour; otherwise it is the distance between the
			// first two rows.
			long stepMillis = (timesColumn.getRowCount() == 1) ? 60L * 60L * 1000L : Math.abs(getTime(1, 0) - getTime(0, 0));
			if (getTime(0, 0) <= visiblePeriod.getStartTime())
				return;
			newTime = Math.max(getTime(0, 0) - stepMillis, visiblePeriod.getStartTime());
		}

		extraTimes.add(newTime);
		lastActionCausedTimeChange = true;
		finishEditAction();
		table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
	}

	/**
	 * View row and column are converted to model indices first, so this works when the view is
	 * sorted or its columns are moved.
	 */
	private long getTime(int selectedRow, int selectedColumn)
	{
		int modelRow = table.convertRowIndexToModel(selectedRow);
		int modelColumn = table.convertColumnIndexToModel(selectedColumn);
		return seriesModel.getTime(modelRow, modelColumn);
	}

	/**
	 * Removes the selected rows from every column of the table.
	 */
	private void removeTimeActionListener(ActionEvent e)
	{
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		int[] selectedRows = table.getSelectedRows();
		int[] selectedColumns = IntArrayUtils.create(0, table.getColumnCount() - 1);
		removeTimes(selectedColumns, selectedRows);
	}

	/**
	 * For each irregular series in the given view columns, each editable selected cell with a
	 * stored time is handled one of two ways. If the time is absent from the pre-edit clone, it is
	 * removed from the array; otherwise it is kept with a NaN value and marked deleted. Regular
	 * series are skipped. In the NORMAL view the rows' times are also taken out of extraTimes.
	 */
	public void removeTimes(int[] selectedColumns, int[] selectedRows)
	{
		for (int selectedColumn : selectedColumns)
		{
			int columnIndex = table.getColumnModel().getColumn(selectedColumn).getModelIndex();
			TimeSeriesArray sa = seriesModel.getTimeSeriesArray(columnIndex);
			if (sa.getTimeStep().isRegular())
				continue;
			// Fetched before the loop. If the array had no clone yet, originalSa stays null, and
			// sa holds the time that indexOfTime found, so such a value is marked deleted rather
			// than removed.
			TimeSeriesArray originalSa = originalChangedTimeSeriesArrays.get(sa.getHeader());
			for (int row : selectedRows)
			{
				if (!table.isCellEditable(row, selectedColumn))
					continue;
				long time = getTime(row, selectedColumn);
				int indexOfTime = sa.indexOfTime(time);
				if (indexOfTime == -1)
					continue;

				markArrayChanged(sa);
				if (originalSa != null ? !originalSa.containsTime(time) : !sa.containsTime(time))
					sa.remove(indexOfTime);
				else
				{
					sa.setValue(indexOfTime, Float.NaN);
					sa.markDeleted(indexOfTime);
				}

				if (!lastActionChangedTimeSeriesArrays.containsHeader(sa.getHeader()))
					lastActionChangedTimeSeriesArrays.add(sa);
				lastActionCausedTimeChange = true;
			}
		}

		if (seriesModel.getViewMode() == TimeSeriesTableViewMode.NORMAL)
		{
			for (int row : selectedRows)
			{
				long time = getTime(row, 0);
				// time is a long, so it boxes to Long and ArrayList.remove(Object) removes that
				// time value rather than the element at an index.
				if (extraTimes.remove(time)) lastActionCausedTimeChange = true;
			}
		}
		finishEditAction();
	}

	/**
	 * The selection is copied first and then cleared in full.
	 */
	private void cutActionListener(ActionEvent e)
	{
		copyActionListener(e);
		clear(false, false, false);
	}


// -------------------------------------------------------------------------
// Clipboard action listeners
// -------------------------------------------------------------------------

	private void clipboardFillActionListener(ActionEvent e)
	{
		// Pastes without clipboard times and keeps reliable values, then fills the remaining gaps
		// linearly, missing values included; each step ends with its own finishEditAction.
		paste(false, true, 0);
		fill(TimeSeriesFillers.createLinearMaxGapFiller(maxInterpolationGap), true);
	}

	private void addCommentActionListener(ActionEvent e)
	{
		// A cancelled dialog returns null and adds nothing; an empty text still goes to the
		// comment filler.
		String comment = JOptionPane.showInputDialog(getRootPane(), "",
			messages.getString("comment.add"), JOptionPane.PLAIN_MESSAGE);
		if (comment == null) return;
		fill(TimeSeriesFillers.createCommentFiller(comment), false, false);

	}

	/**
	 * Writes the context's custom flag source into its flag source column for all editable times
	 * of every shown series, from the time of validity to the time of the last selected row. It
	 * shows a message and stops if time of validity is not selected, or if there is no context or
	 * time of validity. It also stops if no cell is selected, if the cursor lies before the
	 * current time of validity, or if the zoom period starts after it.
	 */
	public void timeOfValidityFillActionListener(ActionEvent actionEvent)
	{
		if (!timeOfValiditySelected)
		{
			JOptionPane.showMessageDialog(getParent(),
					messages.getString("tv.enable.message"),
					messages.getString("tv.enable.warning"),
										  JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if (timeOfValidityContext == null || timeOfValidityContext.timeOfValidity == Long.MIN_VALUE)
		{
			JOptionPane.showMessageDialog(getParent(),
					messages.getString("tv.no.validation.steps.message"),
					messages.getString("tv.no.validation.steps.warning"),
										  JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		long lastSelectedRowTime = getLastSelectedRowTime();
		if (lastSelectedRowTime == Long.MIN_VALUE)
		{
			JOptionPane.showMessageDialog(getParent(),
					messages.getString("tv.select.timestep.message"),
					messages.getString("tv.select.timestep.warning"),
										  JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// An updated time of validity, once set, is used for the checks below instead of the
		// original one.
		long timeOfValidity = timeOfValidityContext.timeOfValidity;
		if(timeOfValidityContext.getUpdatedTimeOfValidity() != Long.MIN_VALUE)
			timeOfValidity = timeOfValidityContext.getUpdatedTimeOfValidity();


		if (lastSelectedRowTime < timeOfValidity)
		{
			JOptionPane.showMessageDialog(getParent(),
					messages.getString("tv.cursor.later.message"),
					messages.getString("tv.cursor.later.warning"),
										  JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		if (timeOfValidityContext.getZoomPeriod().getStartTime() > timeOfValidity)
		{
			String gapMessage = messages.getString("tv.gap.message");
			String timeOfValidityText = dateFormat.format(timeOfValidity);
			String gapMessageText = TextUtils.format(gapMessage, timeOfValidityText);

			JOptionPane.showMessageDialog(getParent(), gapMessageText, messages.getString("tv.gap.warning"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// The period starts at the context's original time of validity rather than the updated
		// one, so each fill covers the whole span up to the cursor again.
		Period gapToFillPeriod = new Period(timeOfValidityContext.timeOfValidity, lastSelectedRowTime);

		if (table.isEditing())
			table.getCellEditor().stopCellEditing();

		fillAllEditableTimeSeriesWithTimeOfValidityToCursor(gapToFillPeriod);

		finishEditAction();

		// Remember the end of the filled period as the updated time of validity
		timeOfValidityContext.setUpdatedTimeOfValidity(gapToFillPeriod.getEndTime());
	}

	/**
	 * Resets flags to reliable and then state to normal, without marking manual edits.
	 */
	private void clearManualMarksActionListener(ActionEvent actionEvent)
	{
		fill(TimeSeriesFillers.MARK_RELIABLE, false, false);
		fill(TimeSeriesFillers.MARK_STATE_NORMAL, false, false);
	}


// -------------------------------------------------------------------------
// Clear action listeners
// -------------------------------------------------------------------------

	/**
	 * @param preserveReliable Don't overwrite reliable values
	 */
	private void clear(boolean preserveReliable, boolean preserveDoubtful, boolean onlyKeepOriginal)
	{
		// Writes "" into every selected cell through clearRow and pasteCell. With
		// preserveReliable, reliable cells are skipped; preserveDoubtful, which is read only
		// together with it, also skips doubtful cells. onlyKeepOriginal limits the change to cells
		// whose value source is 1.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();

		int[] selectedRows = table.getSelectedRows();
		int[] selectedColumns = table.getSelectedColumns();

		for (int row : selectedRows)
			clearRow(row, selectedColumns, preserveReliable, preserveDoubtful, onlyKeepOriginal);

		finishEditAction();
	}

	/**
	 * Like clear, but only cells whose value source is 1 are touched, and pasteCell also sets
	 * their flag to completed unreliable.
	 */
	private void deleteManualEdits()
	{
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();

		int[] selectedRows = table.getSelectedRows();
		int[] selectedColumns = table.getSelectedColumns();

		for (int row : selectedRows)
			clearRow(row, selectedColumns, false, false, true);

		finishEditAction();
	}


// -------------------------------------------------------------------------
// Fill actions
// -------------------------------------------------------------------------

	void fill(TimeSeriesArrayFiller fillMethod, boolean includeMissingValues)
	{
		// The two-argument form passes true, so the filled times are also marked as manual edits.
		fill(fillMethod, includeMissingValues, true);
	}

	/**
	 * Writes a flag source into the flag source column with the given storage key, at the selected
	 * editable times of each shown series. Series without that column, or where it is not
	 * editable, are skipped. With markAsManualEdited, the same times are also marked as manual
	 * edits.
	 */
	void fillFlagColumn(final byte flagSourceColumnStorageKey, final byte flagSourceColumnDefault, final boolean markAsManualEdited)
	{
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		for (int i = 0; i < timeSeriesArrays.size(); i++)
		{
			TimeSeriesArray sa = timeSeriesArrays.get(i);
			int flagSourceColumnIndex = getFlagSourceColumnIndex(sa, flagSourceColumnStorageKey);
			if (flagSourceColumnIndex == -1 || !tableOptions.isColumnEditable(sa, ColumnType.FLAG_SOURCE_COLUMN, flagSourceColumnIndex))
				continue;
			long[] editableTimes = getSelectedEditableTimes(sa);
			TimeSeriesUtils.fillCustomFlagSourceColumn(sa, editableTimes, flagSourceColumnStorageKey, flagSourceColumnDefault);
			markArrayChanged(sa);
			if (markAsManualEdited)
				TimeSeriesUtils.fill(sa, ArraySegmentIteratorUtils.createImmutableIterator(createIterator(false, sa, editableTimes)), TimeSeriesFillers.MARK_VALUE_MANUAL_EDITED);
		}
		finishEditAction();
	}

	/**
	 * Returns the first flag source column of the series whose storage key matches, or -1 when
	 * none does.
	 */
	private int getFlagSourceColumnIndex(TimeSeriesArray timeSeriesArray, int storageKey)
	{
		int n = tableOptions.getFlagSourceColumnCount(timeSeriesArray);
		for (int flagSourceColumnIndex = 0; flagSourceColumnIndex < n; flagSourceColumnIndex++)
		{
			if (tableOptions.getFlagSourceColumnStorageKey(timeSeriesArray, flagSourceColumnIndex) == storageKey)
				return flagSourceColumnIndex;
		}
		return -1;
	}

	/**
	 * @param includeMissingValues Also use this filler on missing values
	 */
	void fill(TimeSeriesArrayFiller fillMethod, boolean includeMissingValues, boolean setUserForManualChange)
	{
		// A running cell edit is committed first so the fill sees its value.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		fillTimeSeries(fillMethod, includeMissingValues, setUserForManualChange);
		finishEditAction();
	}

	/**
	 * Applies the filler to the selected editable times of each shown series, plus its missing
	 * values when includeMissingValues is set. Series with no selected times are not marked as
	 * changed. The manual-edit pass uses its own iterator, built over the same times before the
	 * fill runs.
	 */
	private void fillTimeSeries(TimeSeriesArrayFiller fillMethod, boolean includeMissingValues, boolean markAsManualEdits)
	{
		for (int i = 0, size = timeSeriesArrays.size(); i < size; i++)
		{
			TimeSeriesArray sa = timeSeriesArrays.get(i);
			long[] selectedEditableTimes = getSelectedEditableTimes(sa);
			if (selectedEditableTimes.length == 0)
				continue;
			markArrayChanged(sa);

			ArraySegmentIterator manualEditedIt = ArraySegmentIteratorUtils.createImmutableIterator(createIterator(includeMissingValues, sa, selectedEditableTimes));
			TimeSeriesUtils.fill(sa, createIterator(includeMissingValues, sa, selectedEditableTimes), fillMethod);
			if (markAsManualEdits)
				TimeSeriesUtils.fill(sa,  manualEditedIt, TimeSeriesFillers.MARK_VALUE_MANUAL_EDITED);
		}
	}

	/**
	 * Works like fillTimeSeries, but over every row of every column within the period; only the
	 * context's flag source column is written, with its custom flag source.
	 */
	private void fillAllEditableTimeSeriesWithTimeOfValidityToCursor(Period period)
	{
		for (int i = 0, size = timeSeriesArrays.size(); i < size; i++)
		{
			TimeSeriesArray sa = timeSeriesArrays.get(i);
			long[] selectedEditableTimes = getEditableTimesForPeriod(sa, true, period);
			if (selectedEditableTimes.length == 0)
				continue;

			markArrayChanged(sa);

			TimeSeriesUtils.fillCustomFlagSourceColumn(sa, selectedEditableTimes, timeOfValidityContext.getFlagSourceColumn(), timeOfValidityContext.getCustomFlagSource());
		}
	}

	/**
	 * Returns the period between the times of the first and the last selected row in the given column
	 */
	private Period getSelectedPeriod(int selectedColumn)
	{
		// Rows between the first and last selected rows count even if they are not selected. Min
		// and max keep the period valid when the view runs backward in time.
		ListSelectionModel selectionModel = table.getSelectionModel();
		int firstSelectedRow = selectionModel.getMinSelectionIndex();
		int lastSelectedRow = selectionModel.getMaxSelectionIndex();
		if (firstSelectedRow == -1) return Period.NEVER;
		if (lastSelectedRow == -1) return Period.NEVER;
		long time0 = getTime(firstSelectedRow, selectedColumn);
		long time1 = getTime(lastSelectedRow, selectedColumn);
		return new Period(Math.min(time0, time1), Math.max(time0, time1));
	}

	/**
	 * With includeMissingValues, the iterator over the given times is combined with one over the
	 * series' missing values; otherwise only the given times are visited.
	 */
	private static ArraySegmentIterator createIterator(boolean includeMissingValues, TimeSeriesArray sa, long[] times)
	{
		ArraySegmentIterator fillTimesIt;
		if (includeMissingValues)
		{
			fillTimesIt = ArraySegmentIteratorUtils.createSharedSegmentIterator(
				TimeSeriesUtils.createTimesIterator(sa, times),
				TimeSeriesUtils.createMissingIterator(sa));
		}
		else
			fillTimesIt = TimeSeriesUtils.createTimesIterator(sa, times);
		return fillTimesIt;
	}

	/**
	 * Uses the last entry of getSelectedRows and the first selected column; Long.MIN_VALUE means
	 * no row or no column is selected.
	 */
	private long getLastSelectedRowTime()
	{
		int[] selectedRows = table.getSelectedRows();

		if (selectedRows.length == 0 )
			return Long.MIN_VALUE;

		int[] selectedCols = table.getSelectedColumns();

		if (selectedCols.length == 0 )
			return Long.MIN_VALUE;

		int firstSelectedColumn = selectedCols[0];

		return getTime(selectedRows[selectedRows.length -1],firstSelectedColumn);
	}

	/**
	 * @return Modifyable array of selected editable times for sa
	 */
	private long[] getSelectedEditableTimes(TimeSeriesArray sa)
	{
		// Collects the times of selected cells that belong to sa in value, flag source and flag
		// source column columns. Times that sa does not contain are skipped, and so are all times
		// when sa's values are not editable. A time appears once per matching selected column.
		// When the first time is later than the last, the array is reversed, so a view running
		// backward still gives ascending times.
		int[] selectedRows = table.getSelectedRows();
		int[] selectedColumns = table.getSelectedColumns();

		// if no columns are selected, select all columns
		if (table.getSelectedColumnCount() == 0 && table.getColumnCount() > 0)
		{
			selectedColumns = new int[table.getColumnCount()];
			for (int i = 0; i < table.getColumnCount(); i++)
				selectedColumns[i] = i;
		}

		long[] times = null;
		int numTimes = 0;
		for (int selectedColumn : selectedColumns)
		{
			int modelColumn = table.getColumnModel().getColumn(selectedColumn).getModelIndex();
			assert modelColumn == selectedColumn || seriesModel.getViewMode() == TimeSeriesTableViewMode.NORMAL;

			if ((seriesModel.getColumnType(modelColumn) != ColumnType.VALUE  && seriesModel.getColumnType(modelColumn) != ColumnType.FLAG_SOURCE_COLUMN &&
				seriesModel.getColumnType(modelColumn) != ColumnType.FLAG_SOURCE) || seriesModel.getTimeSeriesArray(modelColumn) != sa)
				continue;
			for (int selectedRow : selectedRows)
			{
				int modelRow = table.convertRowIndexToModel(selectedRow);
				long time = seriesModel.getTime(modelRow, modelColumn);

				if (!sa.containsTime(time) || !tableOptions.isColumnEditable(sa, ColumnType.VALUE, -1))
					continue;

				// The buffer is sized for every selected cell and trimmed afterwards.
				if (times == null)
					times = new long[selectedRows.length * selectedColumns.length];
				times[numTimes++] = time;
			}
		}
		if (numTimes == 0)
			return Clasz.longs.emptyArray();
		if (numTimes != times.length)
			times = LongArrayUtils.resize(times, numTimes);
		if (times[0] > times[times.length - 1])
			LongArrayUtils.reverse(times);
		return times;
	}

	/**
	 * @return Modifyable array of editable times for sa during current period
	 */
	private long[] getEditableTimesForPeriod(TimeSeriesArray sa, boolean allColumns, Period period)
	{
		// Scans every table row of the value columns that show sa and keeps the times inside the
		// period that sa contains; the row index goes to the model unconverted. With allColumns
		// set, the column selection is ignored. Unlike getSelectedEditableTimes, the result is not
		// reversed.
		int[] selectedColumns = table.getSelectedColumns();

		// if no columns are selected or allColumns is set, select all columns
		if (table.getSelectedColumnCount() == 0 && table.getColumnCount() > 0 || allColumns)
		{
			selectedColumns = new int[table.getColumnCount()];
			for (int i = 0; i < table.getColumnCount(); i++)
				selectedColumns[i] = i;
		}

		long[] times = null;
		int numTimes = 0;
		for (int selectedColumn : selectedColumns)
		{
			int modelColumn = table.getColumnModel().getColumn(selectedColumn).getModelIndex();
			assert modelColumn == selectedColumn || seriesModel.getViewMode() == TimeSeriesTableViewMode.NORMAL;

			if ( seriesModel.getColumnType(modelColumn) != ColumnType.VALUE
				   || seriesModel.getTimeSeriesArray(modelColumn) != sa)
				continue;

			for (int row = 0; row < table.getRowCount(); row++)
			{
				long time = seriesModel.getTime(row, modelColumn);

				if ( !period.contains(time) || !sa.containsTime(time) || !tableOptions.isColumnEditable(sa, ColumnType.VALUE, -1))
					continue;

				if (times == null)
					times = new long[table.getRowCount() * selectedColumns.length];
				times[numTimes++] = time;
			}
		}
		if (numTimes == 0)
			return Clasz.longs.emptyArray();
		if (numTimes == times.length)
			return times;
		return LongArrayUtils.resize(times, numTimes);
	}

	private int[] getColumnIndices()
	{
		// Returns model indices, of the selected columns when any are selected and of all columns
		// otherwise.
		int[] selectedColumns = table.getSelectedColumns();
		if (selectedColumns.length > 0)
		{
			int[] modelIndices = new int[selectedColumns.length];
			for (int i = 0, len = selectedColumns.length; i < len; i++)
				modelIndices[i] = table.getColumnModel().getColumn(selectedColumns[i]).getModelIndex();
			return modelIndices;
		}
		int[] modelIndices = new int[table.getColumnCount()];
		for (int i = 0, len = table.getColumnCount(); i < len; i++)
			modelIndices[i] = table.getColumnModel().getColumn(i).getModelIndex();
		return modelIndices;
	}

	/**
	 * Undoes the trend deviance of the series at seriesIndex1 relative to the series at seriesIndex2,
	 * over the whole period of the first series when applyToAllTimes is true, otherwise over the selected period.
	 */
	private void undoTrendDeviance(int seriesIndex1, int seriesIndex2, boolean applyToAllTimes)
	{
		// Nothing changes when sa1's values are not editable. On success, every time of sa1 and
		// its missing values are marked as manual edits. finishEditAction runs after any attempt
		// that got past the editable check, so sa1 is reported as changed even when the
		// transformation fails.
		assert seriesIndex1 >= 0 && seriesIndex1 < timeSeriesArrays.size();
		assert seriesIndex2 >= 0 && seriesIndex2 < timeSeriesArrays.size();
		TimeSeriesArray sa1 = timeSeriesArrays.get(seriesIndex1);
		TimeSeriesArray sa2 = timeSeriesArrays.get(seriesIndex2);
		// The selected period is taken from the first selected column
		Period period;
		if (applyToAllTimes)
			period = sa1.getPeriod();
		else
			period = getSelectedPeriod(Math.max(table.getSelectedColumn(), 0));

		if (!tableOptions.isColumnEditable(sa1, ColumnType.VALUE, -1))
			return;

		markArrayChanged(sa1);
		boolean success = TransformationModuleUtils.undoTrendDeviance(sa1, sa2, period);
		if (success)
			TimeSeriesUtils.fill(sa1, ArraySegmentIteratorUtils.createImmutableIterator(createIterator(true, sa1, sa1.toTimesArray())), TimeSeriesFillers.MARK_VALUE_MANUAL_EDITED);
		finishEditAction();
	}


// -------------------------------------------------------------------------
// Clipboard action listeners
// -------------------------------------------------------------------------

	private void copyActionListener(ActionEvent e)
	{
		// Each copy builds a fresh clipboard helper; the variants switch off the parts they do not
		// want, and the rest keep the helper's own settings.
		new TimeSeriesTableBeanClipboard(table, timesColumnModel, seriesModel, tableOptions).copy();
	}

	private void copyValuesOnlyActionListener(ActionEvent e)
	{
		final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table, timesColumnModel, seriesModel, tableOptions);
		clipboard.setCopyTimes(false);
		clipboard.setCopyHeaders(false);
		clipboard.copy();
	}

	private void copyReliableValuesOnlyActionListener(ActionEvent e)
	{
		final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table, timesColumnModel, seriesModel, tableOptions);
		clipboard.setCopyTimes(false);
		clipboard.setCopyHeaders(false);
		clipboard.setCopyDoubtfulValues(false);
		clipboard.setCopyUnreliableValues(false);
		clipboard.copy();
	}

	private void copyReliableAndDoubtfulValuesOnlyActionListener(ActionEvent e)
	{
		final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table, timesColumnModel, seriesModel, tableOptions);
		clipboard.setCopyTimes(false);
		clipboard.setCopyHeaders(false);
		clipboard.setCopyReliableValues(true);
		clipboard.setCopyDoubtfulValues(true);
		clipboard.setCopyUnreliableValues(false);
		clipboard.copy();
	}

	private void copyTimesOnlyActionListener(ActionEvent e)
	{
		// Times only: headers and all value classes are switched off, and times keep the helper's
		// setting.
		final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table, timesColumnModel, seriesModel, tableOptions);
		clipboard.setCopyHeaders(false);
		clipboard.setCopyReliableValues(false);
		clipboard.setCopyDoubtfulValues(false);
		clipboard.setCopyUnreliableValues(false);
		clipboard.copy();
	}

	private void copyHeadersOnlyActionListener(ActionEvent e)
	{
		final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table, timesColumnModel, seriesModel, tableOptions);
		clipboard.setCopyTimes(false);
		clipboard.setCopyReliableValues(false);
		clipboard.setCopyDoubtfulValues(false);
		clipboard.setCopyUnreliableValues(false);
		clipboard.copy();
	}

	/**
	 * Returns the selected value columns as sub arrays over the selected period, or null when nothing is selected
	 */
	private TimeSeriesArrays getSelectedContent()
	{
		// Each subarray runs from the first to the last selected row of its column, so unselected
		// rows in between are included; non-value columns are skipped.
		if (table.getSelectedRows().length < 1)
			return null;
		int[] selectedColumns = table.getSelectedColumns();
		if (selectedColumns.length < 1)
			return null;

		TableColumnModel columnModel = table.getColumnModel();
		TimeSeriesArrays result = null;
		for (final int selectedColumn : selectedColumns)
		{
			final int modelIndex = columnModel.getColumn(selectedColumn).getModelIndex();
			if (seriesModel.getColumnType(modelIndex) != ColumnType.VALUE)
				continue;

			TimeSeriesArray timeSeriesArray = seriesModel.getTimeSeriesArray(modelIndex);
			TimeSeriesArray subArray = timeSeriesArray.subArray(getSelectedPeriod(selectedColumn));
			if (result == null)
				result = new TimeSeriesArrays(subArray);
			else
				result.add(subArray);
		}
		return result == null ? null : (result);
	}

	private void pasteActionListener(ActionEvent actionEvent)
	{
		// invokeLater lets the wait cursor appear before the paste starts; finally restores the
		// cursor even when the paste throws. Clipboard times are used only when some shown series
		// has an irregular time step.
		table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		EventQueue.invokeLater(() ->
		{
			try
			{
				paste(timeSeriesArrays.containsIrregularTimeStep(), false, 0);
			}
			finally
			{
				table.setCursor(null);
			}
		});
	}

	/**
	 * @param timeOffset Milliseconds added to the times read from the clipboard.
	 */
	private void paste(boolean useClipboardTimes, boolean preserveReliable, long timeOffset)
	{
		// Reads tab-separated lines from the clipboard, skips any header block and writes the
		// lines into the selected cells. The selection grows to fit the clipboard: rows without
		// limit, columns up to the last table column. When the selection is larger, the clipboard
		// lines repeat. Any exception still ends the action through finishEditAction and is shown
		// in a message.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();

		// The distance between the last two rows, the last resort for extending rows below the
		// table; it is 0 with fewer than two rows.
		long defaultStepMillis = timesColumn.getRowCount() < 2 ? 0 : Math.abs(getTime(timesColumn.getRowCount() - 1, 0) - getTime(timesColumn.getRowCount() - 2, 0));
		TimeStep timeStep = timeSeriesArrays.getCommonTimeStep();
		// Only a regular common step may be used to step past the last row.
		if (timeStep != null && !timeStep.isRegular())
			timeStep = null;

		try
		{
			final LineReader lines = ClipboardUtils.getReader();
			if (lines == null) return;
			String[] data = TextUtils.getLines(lines);
			if (data.length == 0) return;
			int firstDataLine = countFewsHeaderLines(data);
			if (firstDataLine == data.length) return;
			int toColumns = TextUtils.split(data[0], '\t', '"').length;
			if (toColumns == 0) return;
			// The first column holds times when a header block was found, or when there are at
			// least two columns and the first cell of the first data line parses with dateFormat.
			boolean containsTimes = firstDataLine > 0 || toColumns > 1 &&
				parseTime(TextUtils.leftFrom(data[firstDataLine], '\t')) != Long.MIN_VALUE;
			int colOffset = containsTimes ? 1 : 0;
			// Example: one selected row and three data lines give three target rows, starting at
			// the selected one.
			int[] selectedRows = resizeSelectedIndices(table.getSelectedRows(), data.length - firstDataLine, Integer.MAX_VALUE);
			int[] selectedColumns = resizeSelectedIndices(table.getSelectedColumns(), toColumns - colOffset, table.getColumnCount() - 1);

			if (selectedRows.length == 0) return;
			if (selectedColumns.length == 0) return;

			long[] rowTimes = new long[selectedRows.length]; // alleen nodig voor selected dingen
			long timeStepMillis = 0;
			long prevTextTime = Long.MIN_VALUE;
			long prevRowTime = Long.MIN_VALUE;
			for (int i = 0, size = selectedRows.length; i < size; i++)
			{
				// Clipboard lines cycle: with two data lines and five target rows, they are used
				// in the order 1, 2, 1, 2, 1.
				String line = data[firstDataLine + i % (data.length - firstDataLine)];
				String[] columns = TextUtils.split(line, '\t', '"');
				if (columns.length == 0) continue;

				long textTime = containsTimes ? parseTime(columns[0]) : Long.MIN_VALUE;
				// The step between two parsed clipboard times, used to continue rows below the
				// table.
				if (prevTextTime != Long.MIN_VALUE && textTime != Long.MIN_VALUE)
					timeStepMillis = textTime - prevTextTime;
				int toRow = selectedRows[i];
				long rowTime;
				// The target time is chosen in order: the clipboard time plus timeOffset; none
				// outside the NORMAL view, so each cell keeps its own time; the existing row time;
				// then the previous time plus the clipboard step, the common step or the default
				// step. When none applies, the remaining lines are dropped.
				if (containsTimes && useClipboardTimes)
				{
					if (textTime == Long.MIN_VALUE) continue; // ongeldige tijds genegeerd
					rowTime = textTime + timeOffset;
				}
				else if (seriesModel.getViewMode() != TimeSeriesTableViewMode.NORMAL)
					rowTime = Long.MIN_VALUE; // paste values in displayed columns only
				else if (toRow < timesColumn.getRowCount())
					rowTime = getTime(toRow, selectedColumns[0]);
				else if (timeStepMillis > 0)
					rowTime = prevRowTime + timeStepMillis;
				else if (prevRowTime != Long.MIN_VALUE && timeStep != null)
					rowTime = timeStep.nextTime(prevRowTime);
				else if (defaultStepMillis != 0)
					rowTime = prevRowTime + defaultStepMillis;
				else
					break;

				prevRowTime = rowTime;
				prevTextTime = textTime;

				rowTimes[i] = rowTime;
				pasteRow(toRow, rowTime, colOffset, selectedColumns, columns, preserveReliable);
			}

			finishEditAction();

			// select the view rows of the pasted times
			if (seriesModel.getViewMode() == TimeSeriesTableViewMode.NORMAL)
			{
				int ptr = 0;
				for (int i = 0, size = selectedRows.length; i < size; i++)
				{
					long time = rowTimes[i];
					TimeSeriesArray first = seriesModel.getTimeSeriesArray(table.convertColumnIndexToModel(selectedColumns[0]));
					int row = seriesModel.getRowIndex(first, time);
					if (row != -1)
						selectedRows[ptr++] = table.convertRowIndexToView(row);
				}
				selectedRows = Clasz.ints.resizeArray(selectedRows, ptr);
			}
			setSelectedIndices(table.getSelectionModel(), selectedRows);
			if (selectedRows.length > 0 && selectedColumns.length > 0)
			{
				Rectangle bounds = table.getCellRect(selectedRows[0], selectedColumns[0], true);
				table.scrollRectToVisible(bounds);
			}
		}
		catch (Exception e)
		{
			// rond de bewerking af en meld het als het niet lukt
			finishEditAction();
			JOptionPane.showMessageDialog(getParent(), e.toString());
		}
	}

	/**
	 * A header block exists when the first cell of the first line equals the short time zone name
	 * of the times column's date format; each following line with an empty first cell also counts
	 * as header. Returns the index of the first data line: 0 without a header, or the line count
	 * when every line is header.
	 */
	private int countFewsHeaderLines(String[] lines)
	{
		if (lines.length == 0) return 0;
		String firstLine = lines[0];
		String firstColumn = TextUtils.leftFrom(firstLine, '\t');
		firstColumn = TextUtils.defaultIfNull(firstColumn, firstLine);
		String timeZone = TimeZoneUtils.getShortDisplayName(timesColumnModel.getDateFormat().getTimeZone());
		if (!TextUtils.equals(firstColumn, timeZone))
			return 0;
		for (int i = 1; i < lines.length; i++)
		{
			String line = lines[i];
			String cell = TextUtils.leftFrom(line, '\t');
			cell = TextUtils.defaultIfNull(cell, line);
			if (!cell.isEmpty())
				return i;
		}
		return lines.length;
	}

	/**
	 * Ends one user action. For each array changed in it, user and value source are set by
	 * comparing with the pre-edit clone over all times, except for empty arrays, and the change
	 * listeners are fired. Then the times listener fires if times changed, the values listener
	 * fires, and the per-action state is reset. With no changed arrays, only the times listener
	 * can fire.
	 */
	private void finishEditAction()
	{
		if (lastActionChangedTimeSeriesArrays.isEmpty())
		{
			if (lastActionCausedTimeChange) timesChangedActionListener.actionPerformed(null);
			return;
		}
		for (int i = 0, j = lastActionChangedTimeSeriesArrays.size(); i < j; i++)
		{
			TimeSeriesArray timeSeriesArray = lastActionChangedTimeSeriesArrays.get(i);
			TimeSeriesArray originalTimeSeriesArray = originalChangedTimeSeriesArrays.get(
				timeSeriesArray.getHeader());
			if (!timeSeriesArray.isEmpty())
			{
				TimeSeriesUtils.setUserAndValueSourceForManualChanged(timeSeriesArray, originalTimeSeriesArray, Period.ANY_TIME, SystemUtils.getUserDisplayName());
			}
			changeListeners.fire(timeSeriesArray);
		}
		if (lastActionCausedTimeChange) timesChangedActionListener.actionPerformed(null);
		valuesOrFlagsChangedActionListener.actionPerformed(null);
		lastActionChangedTimeSeriesArrays.clear();
		lastActionCausedTimeChange = false;
	}

	private void clearRow(int modelRow, int[] selectedColumns, boolean keepReliable, boolean acceptDoubtful, boolean onlyClearManualEdits)
	{
		for (int selectedColumn : selectedColumns)
		{
			// The row given here is a view row; getTime converts it to the model.
			long time = getTime(modelRow, selectedColumn);
			pasteCell(time, selectedColumn, "", keepReliable, acceptDoubtful, onlyClearManualEdits);
		}
	}

	/**
	 * Alle geselecteerde velden voor deze rij worden gevuld met het huidige tekst fragment
	 * uit de rij die gemodulo het aantal gevulde velden.
	 */
	private void pasteRow(int toRow, final long toRowTime, int colOffset, int[] selectedColumns, String[] fromColumns, boolean preserveReliable)
	{
		// Clipboard values after the time column are reused in turn across the selected columns.
		// Example: one value and three selected columns put that value into all three. A row time
		// of Long.MIN_VALUE means each cell uses its own time.
		if (fromColumns.length <= colOffset) return;
		for (int i = 0; i < selectedColumns.length; i++)
		{
			String value = colOffset >= fromColumns.length ? "" : fromColumns[colOffset + i % (fromColumns.length - colOffset)];
			int column = selectedColumns[i];
			pasteCell(toRowTime == Long.MIN_VALUE ? getTime(toRow, column) : toRowTime, column, value, preserveReliable, false, false);
		}
	}

	/**
	 * Writes one value into the series behind a view column at the given time, as a comment, a
	 * flag source or a value, depending on the column type. Columns that are not editable are left
	 * alone, and so are cells whose value source is not 1 when onlyClearManualEdits is set. A time
	 * missing from an irregular series adds a value and counts as a time change; regular series,
	 * comments and flag sources ignore missing times.
	 */
	private void pasteCell(long time, int selectedColumn, Object aValue, boolean keepReliable, boolean acceptDoubtful, boolean onlyClearManualEdits)
	{
		int modelColumn = table.getColumnModel().getColumn(selectedColumn).getModelIndex();
		TimeSeriesArray sa = seriesModel.getTimeSeriesArray(modelColumn);
		ColumnType type = seriesModel.getColumnType(modelColumn);
		int flagSourceColumnModelIndex = seriesModel.getFlagSourceColumnIndex(modelColumn);

		if (!tableOptions.isColumnEditable(sa, type, flagSourceColumnModelIndex))
			return;

		int modelRow = sa.indexOfTime(time);

		if (onlyClearManualEdits &&
			(modelRow == -1 || sa.getValueSource(modelRow) != 1))
			return;

		if (seriesModel.getColumnType(modelColumn) == ColumnType.COMMENT)
		{
			if (modelRow == -1)
				return;
			markArrayChanged(sa);
			sa.setComment(modelRow, TextUtils.trimToNull(aValue.toString()));
		}
		else if (seriesModel.getColumnType(modelColumn) == ColumnType.FLAG_SOURCE_COLUMN)
		{
			if (modelRow == -1)
				return;
			// null or "" gives flag source 0; a result of -128 from tableOptions leaves the cell
			// unchanged.
			byte flagSource = (aValue == null || aValue == "") ? 0 : tableOptions.getFlagSource(String.valueOf(aValue));
			if (flagSource == -128)
				return;

			markArrayChanged(sa);
			sa.setColumnFlagSource(modelRow, seriesModel.getFlagSourceColumnStorageKey(modelColumn), flagSource);
		}
		else if (modelRow == -1)
		{
			if (sa.getTimeStep().isRegular())
				return;

			markArrayChanged(sa);
			lastActionCausedTimeChange = true;
			sa.putValue(time, tableOptions.isLabelsVisible(sa) ? getLabelValue(aValue, time, sa) : parseFloat(aValue));
		}
		else
		{
			// With keepReliable, reliable cells are skipped, and with acceptDoubtful as well,
			// doubtful cells too.
			if (keepReliable)
			{
				if (acceptDoubtful)
				{
					if (sa.isValueReliable(modelRow) || sa.isValueDoubtful(modelRow))
						return;
				}
				else
				{
					if (sa.isValueReliable(modelRow))
						return;
				}
			}

			markArrayChanged(sa);

			if ("".equals(aValue) && onlyClearManualEdits)
				sa.setFlag(modelRow, Flag.COMPLETED_UNRELIABLE.toByte());
			sa.setValue(modelRow, tableOptions.isLabelsVisible(sa) ? getLabelValue(aValue, time, sa) : parseFloat(aValue));
		}
	}

	private float getLabelValue(Object value, long time, TimeSeriesArray sa)
	{
		if (value == null)
			return Float.NaN;
		// The label lookup comes first; a NaN result falls back to parsing the text as a number.
		float result = tableOptions.getLabelValue(sa, time, String.valueOf(value));
		return Float.isNaN(result) ? parseFloat(value) : result;
	}

	/**
	 * Registers that this time series array has been changed in the current edit action.
	 * The first time an array is changed, a clone of its original content is cached.
	 */
	private void markArrayChanged(TimeSeriesArray timeSeriesArray)
	{
		// Every action calls this before its first change to an array, so the clone holds the
		// content that finishEditAction compares with when it sets user and value source.
		if (!lastActionChangedTimeSeriesArrays.containsSame(timeSeriesArray))
			lastActionChangedTimeSeriesArrays.add(timeSeriesArray);

		if (!changedTimeSeriesArrays.containsSame(timeSeriesArray))
		{
			originalChangedTimeSeriesArrays.add(timeSeriesArray.clone());
			changedTimeSeriesArrays.add(timeSeriesArray);
		}
	}

	/**
	 * Extends a selection with consecutive indices after its last one, up to newLength and capped
	 * at maxValue. Example: {3, 4} to length 5 gives {3, 4, 5, 6, 7}, and {2} to length 4 with
	 * maxValue 3 gives {2, 3}. A selection that is already long enough is returned unchanged. An
	 * empty selection starts at 0, but a request for length 1 then gives an empty array.
	 */
	private static int[] resizeSelectedIndices(int[] indices, int newLength, int maxValue)
	{
		if (indices.length >= newLength)
			return indices;
		// truncate selectie bij 1 naar opgegeven lengte
		if (newLength == 1) newLength = indices.length;
		int next = indices.length == 0 ? 0 : indices[indices.length - 1] + 1;
		int resizedNewLength;
		if (maxValue == Integer.MAX_VALUE)
			resizedNewLength = newLength;
		else
		{
			// vul maximaal zoveel extra indices in als het absoluutmaximum indices niet overschreden wordt,
			// maar vul maximaal zoveel als gevraagd
			int extraFreePositions = maxValue - next + 1;
			resizedNewLength = Math.min(indices.length + extraFreePositions, newLength);
		}
		int[] resized = Clasz.ints.resizeArray(indices, resizedNewLength);
		for (int i = indices.length; i < resized.length; i++)
			resized[i] = next++;
		return resized;
	}

	/**
	 * Turns ascending indices into intervals of consecutive indices; the first interval replaces
	 * the selection and later ones are added to it. Example: {1, 2, 3, 7, 8} sets 1 to 3 and then
	 * adds 7 to 8. An empty array clears the selection.
	 */
	private static void setSelectedIndices(ListSelectionModel selectionModel, int[] indices)
	{
		if (indices.length == 0)
		{
			selectionModel.clearSelection();
			return;
		}
		int intervalStart = indices[0];
		int intervalEnd = intervalStart;

		boolean wasEmpty = true;
		for (int i = 1; i < indices.length; i++)
		{
			int index = indices[i];
			if (index > intervalEnd + 1)
			{
				if (wasEmpty)
					selectionModel.setSelectionInterval(intervalStart, intervalEnd);
				else
					selectionModel.addSelectionInterval(intervalStart, intervalEnd);
				intervalStart = index;
				wasEmpty = false;
			}
			intervalEnd = index;
		}

		if (wasEmpty)
			selectionModel.setSelectionInterval(intervalStart, intervalEnd);
		else
			selectionModel.addSelectionInterval(intervalStart, intervalEnd);
	}

	/**
	 * Long.MIN_VALUE marks text that dateFormat cannot parse; callers test for it.
	 */
	private long parseTime(String dateStr)
	{
		try
		{
			return dateFormat.parse(dateStr).getTime();
		}
		catch (ParseException e)
		{
			return Long.MIN_VALUE;
		}
	}

	/**
	 * Numbers are taken as they are. Text loses its grouping separators and is parsed with the
	 * decimal separator, giving NaN when parsing fails. Example with ',' as grouping and '.' as
	 * decimal separator: "1,234.5" becomes 1234.5. null gives NaN.
	 */
	private static float parseFloat(Object value)
	{
		if (value == null)
			return Float.NaN;
		if (value instanceof Number)
			return ((Number) value).floatValue();

		String str = value.toString();

		// remove the grouping separators before parsing
		char groupingSeparator = TextUtils.getGroupingSeparator();
		if (str.indexOf(groupingSeparator) != -1)
			str = TextUtils.replaceAll(str, Character.toString(groupingSeparator), "");

		return (float) TextUtils.tryParseDouble(str, TextUtils.getDecimalSeparator(), Double.NaN);
	}

	public void setMaxInterpolationGap(int maxInterpolationGap)
	{
		this.maxInterpolationGap = maxInterpolationGap;
	}

	public int getMaxInterpolationGap()
	{
		return maxInterpolationGap;
	}

	public void fillGapLinear()
	{
		// Uses LINEAR_FILLER on the selection, missing values included, and marks the filled times
		// as manual edits.
		fill(TimeSeriesFillers.LINEAR_FILLER, true);
	}

	public void setDateFormat(DateFormat dateFormat)
	{
		this.dateFormat = dateFormat;
	}

	public void setHistoricalValuesArray(TimeSeriesArray copyHistoricalValuesArray)
	{
		this.copyHistoricalValuesArray = copyHistoricalValuesArray;
	}

	public void setCopyHistoricalValuesVisible()
	{
		// The extra items are shown only when a historical array is set; nothing here hides them
		// again.
		if (copyHistoricalValuesArray != null)
		{
			for (final JComponent component : extraComponents)
				component.setVisible(true);
		}
	}

	public void addTimes(long[] times)
	{
		// Times are rounded to whole seconds before being added, and finishEditAction then
		// notifies the owner through the times listener.
		for (final long time : times)
			extraTimes.add(DateUtils.roundTimeToWholeSeconds(time));
		lastActionCausedTimeChange = true;
		finishEditAction();
	}

	/**
	 * Return true if a TimeSeriesExpressionDialog is available and is currently visible
	 */
	public boolean isExpressionDialogVisible()
	{
		if (filterByExpressionDialog != null && filterByExpressionDialog.isVisible())
			return true;
		if (applyExpressionDialog != null && applyExpressionDialog.isVisible())
			return true;
		return false;
	}

	// Return true when rows will be filtered on any times.
	public boolean isTimesFiltered()
	{
		if (filterTreeDialog != null && filterTreeDialog.isVisible())
			return true;
		if (filterByExpressionDialog != null && filterByExpressionDialog.isVisible())
			return true;
		return false;
	}

	public long[] filterTimes(long[] times)
	{
		// Each filter dialog that has been created is applied, the tree first, whether or not it
		// is visible.
		if (filterTreeDialog == null && filterByExpressionDialog == null)
			return times;
		long[] result = times;
		if (filterTreeDialog != null)
			result = filterTreeDialog.filterTimes(result);
		if (filterByExpressionDialog != null)
			result = filterByExpressionDialog.filterTimes(result);
		return result;
	}

	@Override public void dispose()
	{
		// Releases the dialogs created on demand; dialogs that were never opened are null and are
		// skipped.
		if (filterTreeDialog != null)
			filterTreeDialog.dispose();
		if (filterByExpressionDialog != null)
			filterByExpressionDialog.dispose();
		if (applyExpressionDialog != null)
			applyExpressionDialog.dispose();
	}

	public void setTimeOfValiditySelected(boolean timeOfValiditySelected)
	{
		this.timeOfValiditySelected = timeOfValiditySelected;
	}

	public void setTimeOfValidityContext(TimeOfValidityContext timeOfValidityContext)
	{
		this.timeOfValidityContext = timeOfValidityContext;
	}

	public TimeOfValidityContext getTimeOfValidityContext()
	{
		return timeOfValidityContext;
	}

	public void setCustomTimeShiftForwardActionListener(ActionListener actionListener)
	{
		this.customTimeShiftForwardActionListener =  actionListener;
	}

	public void setCustomTimeShiftBackwardActionListener(ActionListener actionListener)
	{
		this.customTimeShiftBackwardActionListener =  actionListener;
	}

}
