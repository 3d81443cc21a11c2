/*
 * Builds a Swing popup menu for a time series table, offering selection, filtering, export,
 * clipboard and in-place editing of the TimeSeriesArray objects behind the table. init creates the
 * menu items and shortcuts once. initTimeSeriesArrays must then supply the arrays, models and
 * extra-times list before show or any action runs, and it is called again whenever the table
 * content changes. Every edit action calls markArrayChanged before it mutates an array, which
 * records the array for the current action and snapshots it the first time it is touched. The
 * action then ends in finishEditAction, which stamps user and value source, fires the change
 * listeners and calls the times and values callbacks. The filter dialogs it keeps also filter the
 * displayed times through filterTimes.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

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
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.ArraySegmentIterator;
import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.IntArrayBuilder;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectUtils;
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
 * As a Disposable, its dispose releases only the three lazily created dialogs (filter tree, filter
 * by expression, apply expression); the menu itself is left alone.
 */
public class TimeSeriesTableBeanContextMenu extends JPopupMenuPlus implements Disposable {
	/**
	 * UNIT_HYDRO_GRAPH makes checkMenuItemsVisible hide the filter-by-tree, highlight, save-as and
	 * time-shift-editor items every time visibility is recomputed.
	 */
	public enum Type {
		STANDARD,
		UNIT_HYDRO_GRAPH
	}

	private final Type type;
	/**
	 * Held by setSelectedIndices while it builds a multi-interval selection; the final interval is
	 * applied after the flag is released.
	 */
	private final AutoOff disableEvents;

	private JTable table = null;
	private JTable timesColumn = null;
    private TimeSeriesArrays visibleTimeSeriesArrays;
    private TimesColumnModel timesColumnModel = null;
	private TimeSeriesTableModel seriesModel = null;
	private TableOptions tableOptions = null;
	private Listeners<TimeSeriesArray> changeListeners = null;
	/**
	 * Replaced by init and setDateFormat. parseTime uses it to read clipboard times, and the
	 * time-of-validity gap message uses it to format the start time.
	 */
	private FastDateFormat dateFormat = FastDateFormat.getInstance("dd - MMM - yyyy HH:mm", TimeZoneUtils.GMT, Locale.US, null);
	private ActionListener timesChangedActionListener = null;
	private ActionListener valuesOrFlagsChangedActionListener = null;
	/**
	 * Both custom shift listeners are read only inside init when the shift items are built, so a
	 * setter called after init has no effect on the menu.
	 */
	private ActionListener customTimeShiftForwardActionListener = null;
	private ActionListener customTimeShiftBackwardActionListener = null;

	/**
	 * All arrays shown in the table; nearly every action iterates over this set or looks arrays up
	 * through the table model.
	 */
	private TimeSeriesArrays timeSeriesArrays = null;
	/**
	 * Grows by one entry per array the first time it is edited, and is shared with the caller, who
	 * passed it in through initTimeSeriesArrays.
	 */
	private TimeSeriesArrays changedTimeSeriesArrays = null;
	/**
	 * Holds a duplicate of each changed array as it was just before its first edit; removeTimes
	 * and finishEditAction look entries up by header.
	 */
	private TimeSeriesArrays originalChangedTimeSeriesArrays = null;
	/**
	 * Source for the retrieve-historical-values action; the dialog is built from its period, so it
	 * must be set before that item can be used.
	 */
	private TimeSeriesArray copyHistoricalValuesArray = null;
	/**
	 * Lower bound for a time inserted above the first row.
	 */
	private Period visiblePeriod = null;

	/**
	 * Times the user added that need not hold values yet; this list is shared with the caller and
	 * is changed by insertTimeActionListener, addTimes and removeTimes.
	 */
	private ArrayList<Long> extraTimes = null;
	/**
	 * Each of these three lists is shown or hidden as one block in show, depending on whether any
	 * column of the matching type is editable.
	 */
	private final ArrayList<JComponent> valueEditComponents = new ArrayList<JComponent>();
	private final ArrayList<JComponent> commentEditComponents = new ArrayList<JComponent>();
	private final ArrayList<JComponent> flagEditComponents = new ArrayList<JComponent>();
	private final ArrayList<JComponent> extraComponents = new ArrayList<JComponent>();
	private TimeSeriesExpressionDialog applyExpressionDialog = null;
	private TimeSeriesExpressionDialog filterByExpressionDialog = null;
	private TimeSeriesFilterTreeDialog filterTreeDialog = null;
	private JMenuItem undoTrendDevianceMenuItem = null;
	private JMenuItem editTimeMenuItem = null;
	private JMenuItem insertTimeMenuItem = null;
	private JMenuItem removeTimeMenuItem = null;
	private JMenuItem removeTimeTillReimportMenuItem = null;
	private JMenuItem restoreRemovedTimesMenuItem = null;
	private JMenuItem timeShiftMenuItem = null;
	private JMenuItem timeShiftForwardMenuItem = null;
	private JMenuItem timeShiftBackwardMenuItem = null;
	private JMenuItem filterByTreeMenuItem = null;
	private JMenuItem highlightInWorkflowNavigatorMenuItem = null;
	private JMenuItem saveAsMenuItem = null;
	private JMenuPlus advancedShiftMenu;

	/**
	 * The save-as action dereferences config, so it must be set before that action runs.
	 */
	public void setConfig(Config config) {
		this.config = config;
	}
	private Config config = null;
	private TimeOfValidityContext timeOfValidityContext = null;

	/**
	 * Arrays touched by the action now running, plus whether that action changed the set of rows;
	 * finishEditAction reports both and then resets them.
	 */
	private final TimeSeriesArrays lastActionChangedTimeSeriesArrays = new TimeSeriesArrays(TimeSeriesHeader.class, 0);
	private boolean lastActionCausedTimeChange = false;

	/**
	 * Passed to the block and linear gap fillers; the options dialog and setMaxInterpolationGap
	 * change it.
	 */
	private int maxInterpolationGap = Integer.MAX_VALUE;
	private boolean timeOfValiditySelected = false;

	/**
	 * Only stores the view type and the event guard; init must be called before the menu is used.
	 */
	public TimeSeriesTableBeanContextMenu(Type type, AutoOff disableEvents) {
		this.type = type;
		this.disableEvents = disableEvents;
	}

	/**
	 * Adds the items top to bottom in menu order. Items collected in valueEditComponents,
	 * commentEditComponents and flagEditComponents are later toggled as groups by show, and the
	 * remembered item fields let checkMenuItemsVisible toggle single entries.
	 */
	public void init(Component invoker, JTable table, JTable timesColumn, FastDateFormat dateFormat,
                     ActionListener timesChangedActionListener, ActionListener valuesOrFlagsChangedActionListener,
                     ActionListener graphActionListener, TableOptions tableOptions, Listeners<TimeSeriesArray> changeListeners,
                     boolean inTimeOfValidityContext) {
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

		add(Messages.get("select.all"), KeyStrokes.CTRL_A, e -> this.table.selectAll());
		add(Messages.get("select.column"), KeyStrokes.CTRL_SPACE, this::selectColumnActionListener);
		add(Messages.get("select.row"), KeyStrokes.SHIFT_SPACE, this::selectRowActionListener);
		addSeparator();
		add(Messages.get("expand.selection"), KeyStrokes.CTRL_E, this::expandSelectionActionListener);
		addSeparator();
		filterByTreeMenuItem = add(Messages.get("filter.by.tree"), KeyStrokes.CTRL_ALT_F, this::filterByTreeActionListener);
		add(Messages.get("filter.by.expression") + "...", KeyStrokes.CTRL_SHIFT_X, this::filterByExpressionActionListener);
		addSeparator();
		highlightInWorkflowNavigatorMenuItem = add(Messages.get("highlight.in.workflowNavigator"), KeyStrokes.CTRL_W, graphActionListener);
		addSeparator();
		saveAsMenuItem = add(Messages.get("saveas"), KeyStrokes.CTRL_SHIFT_S, this::saveAsActionListener);
		JPopupMenu.Separator valueEditSeparator = new JPopupMenu.Separator();
		add(valueEditSeparator);
		valueEditComponents.add(valueEditSeparator);
		valueEditComponents.add(add(Messages.get("edit.value"), KeyStrokes.F2, this::editValueActionListener));
		editTimeMenuItem = add(Messages.get("edit.time"), KeyStrokes.SHIFT_F2, this::editTimeActionListener);
		valueEditComponents.add(editTimeMenuItem);
		insertTimeMenuItem = add(Messages.get("insert.time"), KeyStrokes.INSERT, "insertRow.gif", this::insertTimeActionListener);
		valueEditComponents.add(insertTimeMenuItem);
		// Both remove items go through removeTimeActionListener; the boolean is stored as value
		// source 1 (true) or 0 (false) on values that are marked deleted instead of removed.
		removeTimeMenuItem = add(Messages.get("remove.time"), KeyStrokes.CTRL_BACK_SPACE, "deleteRow.gif", e -> removeTimeActionListener(true));
		valueEditComponents.add(removeTimeMenuItem);
		removeTimeTillReimportMenuItem = add(Messages.get("remove.time_till_reimport"), null, "deleteRow.gif", e -> removeTimeActionListener(false));
        valueEditComponents.add(removeTimeTillReimportMenuItem);
        restoreRemovedTimesMenuItem = add(Messages.get("restore.time"), null, this::undeleteActionListener);
        valueEditComponents.add(restoreRemovedTimesMenuItem);
        valueEditComponents.add(add(Messages.get("delete.manual.edits"), e -> deleteManualEdits()));
        addSeparator();
        valueEditComponents.add(add(Messages.get("cut"), KeyStrokes.CTRL_X, "cut.gif", this::cutActionListener));
        JMenuPlus copyMenu = addMenu(Messages.get("copy"));
        copyMenu.add(Messages.get("copy"), KeyStrokes.CTRL_C, "copy.gif", this::copyActionListener);
        copyMenu.add(Messages.get("copy.values.only"), KeyStrokes.CTRL_SHIFT_C, this::copyValuesOnlyActionListener);
        copyMenu.add(Messages.get("copy.reliable.values.only"), this::copyReliableValuesOnlyActionListener);
        copyMenu.add(Messages.get("copy.reliable.and.doubtful.values.only"), this::copyReliableAndDoubtfulValuesOnlyActionListener);
        copyMenu.add(Messages.get("copy.times.only"), this::copyTimesOnlyActionListener);
        copyMenu.add(Messages.get("copy.headers.only"), this::copyHeadersOnlyActionListener);
        valueEditComponents.add(add(Messages.get("paste"), KeyStrokes.CTRL_V, "paste.gif", this::pasteActionListener));
        JMenuPlus clearMenu = addMenu(Messages.get("clear"));
        valueEditComponents.add(clearMenu);
        // The two flags become pasteCell's skip rules. Plain clear empties every selected cell.
        // clear.doubtfuls (true,false) skips reliable values, so doubtful and unreliable ones are
        // cleared. clear.unreliables (true,true) also skips doubtful values, so only the rest are
        // cleared.
        clearMenu.add(add(Messages.get("clear"), KeyStrokes.DELETE, e -> clear(false, false, false)));
        clearMenu.add(add(Messages.get("clear.doubtfuls"), e -> clear(true, false, false)));
        clearMenu.add(add(Messages.get("clear.unreliables"), e -> clear(true, true, false)));
        addSeparator();
        JMenuPlus fillMenu = addMenu(Messages.get("fill.missings.and.unreliables"));
        valueEditComponents.add(fillMenu);
        // These fillers pass allowOverwriteOfBadFlags=true, so createIterator also feeds the
        // array's missing values to the filler, not just the selected times.
        fillMenu.add(Messages.get("fill.missings.and.unreliables.block"), KeyStrokes.CTRL_B, e -> fill(TimeSeriesFillers.createBlockMaxGapFiller(maxInterpolationGap), true));
        fillMenu.add(Messages.get("fill.missings.and.unreliables.linear"), KeyStrokes.CTRL_L, e -> fill(TimeSeriesFillers.createLinearMaxGapFiller(maxInterpolationGap), true));
        fillMenu.add(Messages.get("fill.missings.and.unreliables.clipboard"), KeyStrokes.CTRL_SHIFT_V, this::clipboardFillActionListener);
        fillMenu.add(Messages.get("fill.missings.and.unreliables.set.max.fill.gap"), KeyStrokes.CTRL_SHIFT_F, this::optionButtonActionListener);
        advancedShiftMenu = addMenu(Messages.get("shift"));
        valueEditComponents.add(advancedShiftMenu);
        timeShiftMenuItem = add(Messages.get("timeshift.editor"), KeyStrokes.CTRL_T, this::timeShiftButtonActionListener);
        advancedShiftMenu.add(timeShiftMenuItem);
        // Falls back to the built-in one-step shift when no custom listener was set before init.
        ActionListener timeShiftBackwardActionListener =
                customTimeShiftBackwardActionListener != null ? customTimeShiftBackwardActionListener : this::timeShiftBackwardActionListener;
        timeShiftBackwardMenuItem = add(Messages.get("backwardTimeShift.editor"), KeyStrokes.CTRL_LEFT, timeShiftBackwardActionListener);
        advancedShiftMenu.add(timeShiftBackwardMenuItem);
        ActionListener timeShiftForwardActionListener =
                customTimeShiftForwardActionListener != null ? customTimeShiftForwardActionListener : this::timeShiftForwardActionListener;
        timeShiftForwardMenuItem = add(Messages.get("forwardTimeShift.editor"), KeyStrokes.CTRL_RIGHT, timeShiftForwardActionListener);
        advancedShiftMenu.add(timeShiftForwardMenuItem);
        valueEditComponents.add(add(Messages.get("apply.expression") + "...", KeyStrokes.CTRL_F, this::applyExpressionActionListener));
        undoTrendDevianceMenuItem = add(Messages.get("function.editor.calibration"), KeyStrokes.CTRL_M, this::undoTrendDevianceActionListener);
        valueEditComponents.add(undoTrendDevianceMenuItem);
        valueEditComponents.add(add(Messages.get("function.editor.trend"), KeyStrokes.CTRL_N, this::trendToValueActionListener));
        addSeparator();
        JMenuPlus commentMenu = addMenu(Messages.get("comment"));
        commentEditComponents.add(commentMenu);
        commentMenu.add(add(Messages.get("comment.add"), KeyStrokes.CTRL_INSERT, this::addCommentActionListener));
        // The three-argument fill with markEdited=false writes comments and the
        // reliable/doubtful/unreliable marks without the manual-edited mark. The two-argument
        // calls below (dried, inundated, ice, detection range) do add that mark.
        commentMenu.add(add(Messages.get("comment.clear"), KeyStrokes.CTRL_DELETE, e -> fill(TimeSeriesFillers.CLEAR_COMMENTS, false, false)));
        JMenuPlus markMenu = addMenu(Messages.get("mark"));
        flagEditComponents.add(markMenu);
        markMenu.add(Messages.get("mark.reliable"), KeyStrokes.CTRL_R, e -> fill(TimeSeriesFillers.MANUAL_MARK_RELIABLE, false, false));
        markMenu.add(Messages.get("mark.doubtful"), KeyStrokes.CTRL_D, e -> fill(TimeSeriesFillers.MANUAL_MARK_DOUBTFUL, false, false));
        markMenu.add(Messages.get("mark.unreliable"), KeyStrokes.CTRL_U, e -> fill(TimeSeriesFillers.MANUAL_MARK_UNRELIABLE, false, false));
        markMenu.add(Messages.get("mark.startUnreliable"), KeyStrokes.CTRL_SHIFT_U, e -> fill(TimeSeriesFillers.START_UNRELIABLE, false, false));
        markMenu.add(Messages.get("mark.dried"), KeyStrokes.CTRL_Y, e -> fill(TimeSeriesFillers.MARK_DRIED, false));
		markMenu.add(Messages.get("mark.inundated"), KeyStrokes.CTRL_N, e -> fill(TimeSeriesFillers.MARK_INUNDATED, false));
        markMenu.add(Messages.get("mark.ice"), KeyStrokes.CTRL_I, e -> fill(TimeSeriesFillers.MARK_ICE, false));
        markMenu.add(Messages.get("range.inside"), KeyStrokes.CTRL_SHIFT_I, e -> fill(TimeSeriesFillers.MARK_INSIDE_DETECTION_RANGE, false));
        markMenu.add(Messages.get("range.below"), KeyStrokes.CTRL_SHIFT_B, e -> fill(TimeSeriesFillers.MARK_BELOW_DETECTION_RANGE, false));
        markMenu.add(Messages.get("range.above"), KeyStrokes.CTRL_SHIFT_A, e -> fill(TimeSeriesFillers.MARK_ABOVE_DETECTION_RANGE, false));
        markMenu.add(Messages.get("range.varying"), KeyStrokes.CTRL_SHIFT_V, e -> fill(TimeSeriesFillers.MARK_VARYING_DETECTION_RANGE, false));
        markMenu.add(new Separator());
        markMenu.add(Messages.get("mark.clear"), KeyStrokes.SHIFT_DELETE, this::clearManualMarksActionListener);
        // The time-of-validity item exists only when init was told the table sits in a
        // time-of-validity context.
        if (inTimeOfValidityContext) {
            markMenu.add(new Separator());
            markMenu.add(Messages.get("tv.update.until.cursor"), KeyStrokes.CTRL_SHIFT_T, this::timeOfValidityFillActionListener);
        }

        addSeparator();
        // Starts hidden; setCopyHistoricalValuesVisible shows it once a historical array has been
        // supplied.
        extraComponents.add(add(Messages.get("retrieve.historical.values"), KeyStrokes.CTRL_ALT_H, this::historicalValueCopyActionListener));
        for (JComponent c : extraComponents)
            c.setVisible(false);
	}

	/**
	 * Recomputes visibility on every popup. It reads timeSeriesArrays, so initTimeSeriesArrays
	 * must have run first.
	 */
	@Override
    public void show(Component invoker, int x, int y) {
		SwingUtils.setVisible(valueEditComponents, anyColumnEditable(ColumnType.VALUE));
		SwingUtils.setVisible(flagEditComponents, anyColumnEditable(ColumnType.FLAG));
		SwingUtils.setVisible(commentEditComponents, anyColumnEditable(ColumnType.COMMENT));
        checkMenuItemsVisible();
        super.show(invoker, x, y);
	}

	/**
	 * Returns true as soon as one array has a column of this type whose editable period is not
	 * Period.NEVER; an empty set of arrays gives false.
	 */
	private boolean anyColumnEditable(ColumnType columnType) {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            if (tableOptions.getColumnEditablePeriod(timeSeriesArrays.get(i), columnType, -1)!= Period.NEVER)
				return true;
		}
		return false;
	}

	/**
	 * Keeps references, not copies: the changed, original-changed and extra-times collections are
	 * mutated by the edit actions, so the caller sees every edit. Existing expression dialogs are
	 * switched to the new model, and a visible filter tree is refreshed.
	 */
	public void initTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, TimeSeriesArrays changedTimeSeriesArrays, TimeSeriesArrays originalChangedTimeSeriesArrays,
                                     TimeSeriesArrays visibleTimeSeriesArrays, TimesColumnModel timesColumnModel, TimeSeriesTableModel tableModel,
                                     ArrayList<Long> extraTimes, Period visiblePeriod) {
		this.timeSeriesArrays = timeSeriesArrays;
		this.changedTimeSeriesArrays = changedTimeSeriesArrays;
		this.originalChangedTimeSeriesArrays = originalChangedTimeSeriesArrays;
		this.visibleTimeSeriesArrays = visibleTimeSeriesArrays;
		this.timesColumnModel = timesColumnModel;
		this.seriesModel = tableModel;
		if (filterByExpressionDialog != null)
			filterByExpressionDialog.setTimeSeriesTableModel(tableModel);
		if (applyExpressionDialog != null)
			applyExpressionDialog.setTimeSeriesTableModel(tableModel);
        // Keeps the caller's list itself so that inserted and removed times reach the caller.
        this.extraTimes = (ArrayList<Long>)ObjectUtils.unsafe(extraTimes);
		this.visiblePeriod = visiblePeriod;
		if (filterTreeDialog != null && filterTreeDialog.isVisible())
			filterTreeDialog.update(visibleTimeSeriesArrays);
        checkMenuItemsVisible();
	}

	private void checkMenuItemsVisible() {
        checkEditTimesMenusVisible();
        checkTrendDevianceVisible();
        if (type == Type.UNIT_HYDRO_GRAPH)
            hideMenusNotApplicableToUnitHG();
	}

	/**
	 * Enables rather than hides the calibration item. It needs at least two arrays, because one
	 * series is calibrated by another.
	 */
	private void checkTrendDevianceVisible() {
		JMenuItem menuItem = get(undoTrendDevianceMenuItem);
		if (menuItem == null)
			return;
		if (this.timeSeriesArrays == null || this.timeSeriesArrays.size() <= 1) {
			menuItem.setEnabled(false);
			return;
		}
		menuItem.setEnabled(true);
	}

	/**
	 * Edit/insert/remove-time items need an irregular time step, at least one editable value
	 * column and the NORMAL view mode. The shift items instead need a common, non-irregular step.
	 * For example, an hourly regular table shows the shift items and hides the time-edit items.
	 */
	private void checkEditTimesMenusVisible() {
		if (this.timeSeriesArrays == null)
			return;
		final JMenuItem editTimeMenuItem = get(this.editTimeMenuItem);
		final JMenuItem insertTimeMenuItem = get(this.insertTimeMenuItem);
		final JMenuItem removeTimeMenuItem = get(this.removeTimeMenuItem);
        final JMenuItem removeTimeTillReimportMenuItem = get(this.removeTimeTillReimportMenuItem);
        final JMenuItem restoreRemovedTimesMenuItem = get(this.restoreRemovedTimesMenuItem);
		final JMenuItem timeShiftMenuItem = get(this.timeShiftMenuItem);
		final JMenuItem timeShiftBackwardMenuItem = get(this.timeShiftBackwardMenuItem);
		final JMenuItem timeShiftForwardMenuItem = get(this.timeShiftForwardMenuItem);
		final TimeSeriesTableViewMode viewMode = seriesModel.getViewMode();
		// True when at least one value column is editable, as computed by anyColumnEditable.
		final boolean allTimeSeriesEditable = anyColumnEditable(ColumnType.VALUE);
		final boolean isIrregularTimeStep = timeSeriesArrays.containsIrregularTimeStep();
		final boolean editTimesVisible = isIrregularTimeStep && allTimeSeriesEditable && viewMode == TimeSeriesTableViewMode.NORMAL;
		final boolean timeShiftMenuVisible = timeSeriesArrays.getCommonTimeStep() != null && allTimeSeriesEditable && !isIrregularTimeStep && viewMode == TimeSeriesTableViewMode.NORMAL;
		if (editTimeMenuItem != null)
			editTimeMenuItem.setVisible(editTimesVisible);
		if (insertTimeMenuItem != null)
			insertTimeMenuItem.setVisible(editTimesVisible);
		if (removeTimeMenuItem != null)
			removeTimeMenuItem.setVisible(editTimesVisible);
		if (removeTimeTillReimportMenuItem != null)
            removeTimeTillReimportMenuItem.setVisible(editTimesVisible);
        if (restoreRemovedTimesMenuItem != null)
            restoreRemovedTimesMenuItem.setVisible(editTimesVisible && seriesModel.isDeletedVisible() && timeSeriesArrays.containsDeleted());
		if (timeShiftMenuItem != null)
			timeShiftMenuItem.setVisible(timeShiftMenuVisible);
		if (timeShiftBackwardMenuItem != null)
			timeShiftBackwardMenuItem.setVisible(timeShiftMenuVisible);
		if (timeShiftForwardMenuItem != null)
			timeShiftForwardMenuItem.setVisible(timeShiftMenuVisible);
		// The shift submenu is hidden when all three of its items are hidden.
		advancedShiftMenu.setVisible(SwingUtils.isVisible(timeShiftMenuItem) || SwingUtils.isVisible(timeShiftBackwardMenuItem) || SwingUtils.isVisible(timeShiftForwardMenuItem));
	}

	/**
	 * Runs after checkEditTimesMenusVisible, so in the unit hydrograph view the time-shift editor
	 * stays hidden even when the shift conditions hold.
	 */
	private void hideMenusNotApplicableToUnitHG() {
		if (filterByTreeMenuItem != null)
			filterByTreeMenuItem.setVisible(false);
		if (highlightInWorkflowNavigatorMenuItem != null)
			highlightInWorkflowNavigatorMenuItem.setVisible(false);
		if (saveAsMenuItem != null)
			saveAsMenuItem.setVisible(false);
		if (timeShiftMenuItem != null)
			timeShiftMenuItem.setVisible(false);
	}

    /**
     * Selects every row that has a non-null cell in any selected column. The current lead row is
     * appended so it stays selected even if its cells are empty. For example, selected columns
     * with values only in rows 0 and 2 give the selection {0, 2} plus the lead.
     */
    private void selectColumnActionListener(ActionEvent e) {
		if (table.getRowCount() == 0)
			return;
		int[] selectedColumns = table.getSelectedColumns();
		int leadSelectionIndex = table.getSelectionModel().getLeadSelectionIndex();

		IntArrayBuilder builder = Clasz.ints.newArrayBuilder();
		int n = table.getRowCount();
		for (int i = 0; i < n; i++)
			if (!isRowForSelectedColumnsEmpty(selectedColumns, i))
				builder.add(i);
		if (leadSelectionIndex != -1)
			builder.add(leadSelectionIndex);
		setSelectedIndices(table.getSelectionModel(), builder.build());
	}

	/**
	 * A row counts as empty only if all selected columns hold null there.
	 */
	private boolean isRowForSelectedColumnsEmpty(int[] selectedColumns, int row) {
		for (int selectedColumn : selectedColumns)
            if (table.getValueAt(row, selectedColumn) != null)
				return false;
		return true;
	}

    /**
     * Selects all columns. The lead column is then removed and re-added so the Swing selection
     * model makes it the anchor and lead again.
     */
    private void selectRowActionListener(ActionEvent e) {
		if (table.getColumnCount() == 0)
			return;
		ListSelectionModel selectionModel = table.getColumnModel().getSelectionModel();
		int leadSelectionIndex = selectionModel.getLeadSelectionIndex();
		selectionModel.setSelectionInterval(0, table.getColumnCount() - 1);

		if (leadSelectionIndex == -1)
			return;
		selectionModel.removeSelectionInterval(leadSelectionIndex, leadSelectionIndex);
		selectionModel.addSelectionInterval(leadSelectionIndex, leadSelectionIndex);
	}

	/**
	 * Repeats the spacing pattern of the current row selection down to the table's end. Rows {2,5}
	 * become 2,5,8,11,… and rows {0,1,4} become 0,1,4,7,8,11,14,… (gaps 1,3,3 repeating). A single
	 * selected row extends with gap 1 to the last row. The result is trimmed at the first index
	 * past the row count.
	 */
	private void expandSelectionActionListener(ActionEvent e) {
		if (table.getColumnCount() == 0)
			return;
		int[] oldSelection = table.getSelectedRows();

		if (oldSelection.length == 0)
			return;
		// Sized to the row count, which bounds the result because getSelectedRows is ascending and
		// every gap is at least 1.
		int[] newSelection = new int[table.getRowCount()];
        int lastSelected = oldSelection[0];
        newSelection[0] = lastSelected;
		for (int i = 1; i < newSelection.length; i++) {
            int j = i % oldSelection.length;
            int diff;
            if (j > 0)
                diff = oldSelection[j] - oldSelection[j - 1];
            else if (oldSelection.length > 1)
                diff = oldSelection[oldSelection.length - 1] - oldSelection[oldSelection.length- 2];
            else
                diff = 1;

            int index = lastSelected + diff;
            if (index >= table.getRowCount()) {
                newSelection = Clasz.ints.resizeArray(newSelection, i);
                break;
            }
            newSelection[i] = index;
            lastSelected = index;
		}
		setSelectedIndices(table.getSelectionModel(), newSelection);
	}

	/**
	 * Reuses the dialog once created. If it is already visible it is only repacked and recentred.
	 * Otherwise it is refreshed with the visible arrays, shown, and the times-changed callback
	 * fires so the table reapplies filterTimes.
	 */
	private void filterByTreeActionListener(ActionEvent e) {
		if (filterTreeDialog != null) {
			if (filterTreeDialog.isVisible()) {
				filterTreeDialog.pack();
				WindowUtils.centerToOwner(filterTreeDialog);
				return;
			}
            filterTreeDialog.update(visibleTimeSeriesArrays);
			filterTreeDialog.setVisible(true);
			timesChangedActionListener.actionPerformed(null);
			return;
		}
		filterTreeDialog = new TimeSeriesFilterTreeDialog(WindowUtils.getContainingWindow(table), tableOptions, timesChangedActionListener);
        filterTreeDialog.update(visibleTimeSeriesArrays);
		WindowUtils.centerToOwner(filterTreeDialog);
		filterTreeDialog.setVisible(true);
		timesChangedActionListener.actionPerformed(null);
	}

	/**
	 * Installed as the filter dialog's apply listener: commits any cell edit in progress, then
	 * asks the table to recompute its rows.
	 */
	private void filterByExpressionApplyListener(ActionEvent e) {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		timesChangedActionListener.actionPerformed(null);
	}

	/**
	 * The dialog is created once and seeded with an expression from the selected cell; later
	 * openings keep whatever expression the user left in it.
	 */
	private void filterByExpressionActionListener(ActionEvent e) {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();

		if (filterByExpressionDialog == null) {
			filterByExpressionDialog = new TimeSeriesExpressionDialog(WindowUtils.getContainingWindow(table), false);
			filterByExpressionDialog.setTimeSeriesTableModel(seriesModel);
			filterByExpressionDialog.setExpression(getDefaultFilterExpression());
		}
		filterByExpressionDialog.setTitle(Messages.get("filter.by.expression"));
		filterByExpressionDialog.setLocationRelativeTo(getRootPane());
		filterByExpressionDialog.setApplyListener(this::filterByExpressionApplyListener);
		filterByExpressionDialog.setLocationRelativeTo(getRootPane());
		filterByExpressionDialog.setVisible(true);
		timesChangedActionListener.actionPerformed(null);
	}

	/**
	 * Builds header==value from the selected cell, or from cell 0,0 when nothing is selected. A
	 * value column with header H1 and value 2.5 gives H1==2.5, while other column types get the
	 * value in double quotes. The value is read with view indices, while type and name use the
	 * model index.
	 */
	private String getDefaultFilterExpression() {
		if (table.getColumnCount() == 0)
			return "A=";

		int column = table.getSelectedColumn();
		if (column == -1)
			column = 0;
		int row = table.getSelectedRow();
		if (row == -1)
			row = 0;
		int mc = table.convertColumnIndexToModel(column);

		ColumnType columnType = seriesModel.getColumnType(mc);
		String headerId = seriesModel.getColumnName(mc);
		if (columnType == ColumnType.VALUE) {
			return headerId + "==" + table.getValueAt(row, column);
		} else {
			return headerId + "=="  + '\"' + table.getValueAt(row, column) + '\"';
		}
	}

	/**
	 * Takes the selected rows of each selected value column and lets the user pick reliabilities,
	 * statuses and a period. Each array is filtered by those choices, arrays that end up empty are
	 * dropped, and what remains goes to the interactive exporter with the explorer export formats.
	 */
	private void saveAsActionListener(ActionEvent e) {
		final TimeSeriesArrays arrays = getSelectedContent();
		if (arrays == null) {
			JOptionPane.showMessageDialog(getParent(),
					nl.ixvodex.fews.gui.Messages.get("ExportTimeSeries.PleaseSelectTimeSeriesToSave"),
					nl.ixvodex.fews.gui.Messages.get("ExportTimeSeries.Title"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		final InteractiveTimeSeriesExporter.Reliability[] reliabilities = new InteractiveTimeSeriesExporter.Reliability[]{
				InteractiveTimeSeriesExporter.Reliability.RELIABLE,
				InteractiveTimeSeriesExporter.Reliability.DOUBTFUL,
				InteractiveTimeSeriesExporter.Reliability.UNRELIABLE,
				InteractiveTimeSeriesExporter.Reliability.MISSING,
		};
		final InteractiveTimeSeriesExporter.Status[] statuses = new InteractiveTimeSeriesExporter.Status[]{
				InteractiveTimeSeriesExporter.Status.ORIGINAL,
				InteractiveTimeSeriesExporter.Status.COMPLETED,
				InteractiveTimeSeriesExporter.Status.CORRECTED,
		};
		final Frame frame = JOptionPane.getFrameForComponent(getRootPane());
		PeriodEditorDialog d = new PeriodEditorDialog(frame, true, false, false, config.getDefaultRegionConfig());
		d.setLocationRelativeTo(getRootPane());
		d.setReliabilityList(reliabilities);
		d.setStatusList(statuses);
		d.setVisible(true);

		if (d.isCanceled())
			return;
		final InteractiveTimeSeriesExporter.Reliability[] rstr = d.getSelectedReliability();
		final InteractiveTimeSeriesExporter.Status[] rsts = d.getSelectedStatus();
		frame.setCursor(Cursors.ARROW_WAIT);
		TimeSeriesArrays exportArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), timeSeriesArrays.size());
		for (int i = 0, n = arrays.size(); i < n; i++) {
			TimeSeriesArray tsa = arrays.get(i);
			if (tsa.isEmpty())
				continue;
			tsa = InteractiveTimeSeriesExporter.getTimeSeriesArrayFilteredByFlags(tsa,rstr, rsts);
			if (tsa.isEmpty())
				continue;
			exportArrays.add(tsa);
		}
		frame.setCursor(null);
		if (exportArrays.isEmpty()) {
			JOptionPane.showMessageDialog(getParent(),nl.ixvodex.fews.gui.Messages.get("ExportTimeSeries.NoMatchFound"));
			return;
		}
		// Both flags come from a binary search of the chosen reliabilities, one for UNRELIABLE and
		// one for MISSING.
		boolean isStatusIgnored = Arrays.binarySearch(rstr, InteractiveTimeSeriesExporter.Reliability.UNRELIABLE) >= 0;
		boolean isReliabilityIgnored = Arrays.binarySearch(rstr, InteractiveTimeSeriesExporter.Reliability.MISSING) >= 0;
		// Any failure while loading the explorer or region configuration, or while exporting, is
		// rethrown unchecked with the same message.
		try {
			final ConfigFile explorerConfig = config.getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
			final RegionConfig regionConfig = config.unmarshalRegionConfig();
			InteractiveExportFormats exportFormats = InteractiveExportFormats.createFromCastor(
					((ExplorerComplexType) explorerConfig.unmarshal(ExplorerComplexType.class)).getInteractiveExportFormats(),
					regionConfig.getFlagSourceColumns(),
					regionConfig.getAttributeDefs(),
					explorerConfig);
			FewsGuiUtil.exportTimeSeriesFromGui(table, config, config.getDefaultRegionConfig(), exportArrays, isStatusIgnored, isReliabilityIgnored, FlagSourceColumn.NONE, exportFormats, null);
		} catch (Exception ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}
	}

	/**
	 * Commits a pending edit first, so editCellAt opens a fresh editor on the selected cell.
	 */
	private void editValueActionListener(ActionEvent e) {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
	}

	private void editTimeActionListener(ActionEvent e) {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		// Edits the times column at the main table's selected row; that column has only column 0.
		timesColumn.editCellAt(table.getSelectedRow(), 0);
	}

	/**
	 * Evaluates the expression at each selected cell's time and pastes the result. A null
	 * expression only triggers a times refresh. The only-missing option maps to pasteCell's
	 * skipBadFlags, so reliable values are skipped while doubtful ones are still overwritten. The
	 * time is read with view indices directly.
	 */
	private void applyExpressionApplyListener(ActionEvent e) {
		int[] selectedRows = table.getSelectedRows();
		int[] selectedColumns = table.getSelectedColumns();
		TimeSeriesTableExpression expression = applyExpressionDialog.getExpression();
		if (expression == null) {
			timesChangedActionListener.actionPerformed(null);
			return;
		}
		boolean onlyToMissingValues = applyExpressionDialog.getApplyOnlyToMissingValue();
		boolean omitUnreliable = applyExpressionDialog.getUnreliableInputAsMissing();
		for (int row : selectedRows) {
			for (int column : selectedColumns) {
				long time = seriesModel.getTime(row, column);
				pasteCell(time, column, expression.getValue(time, omitUnreliable), onlyToMissingValues, false, false);
			}
		}
		finishEditAction();
	}

	/**
	 * The dialog is created once and keeps its expression across openings; the model is refreshed
	 * through initTimeSeriesArrays.
	 */
	private void applyExpressionActionListener(ActionEvent e) {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		
		if (applyExpressionDialog == null) {
			applyExpressionDialog = new TimeSeriesExpressionDialog(WindowUtils.getContainingWindow(table), true);
			applyExpressionDialog.setTimeSeriesTableModel(seriesModel);
		}
		applyExpressionDialog.setTitle(Messages.get("apply.expression"));
		applyExpressionDialog.setApplyListener(this::applyExpressionApplyListener);
		applyExpressionDialog.setLocationRelativeTo(getRootPane());
		applyExpressionDialog.setVisible(true);
		timesChangedActionListener.actionPerformed(null);
	}

	/**
	 * The dialog reports -1 for an unchosen series, in which case nothing is changed. The dialog
	 * is disposed on every path.
	 */
	private void undoTrendDevianceActionListener(ActionEvent e) {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();

		final int[] columnIndices = getColumnIndices();
		final CalibrationOptionsDialog d = new CalibrationOptionsDialog(JOptionPane.getFrameForComponent(getRootPane()),
				timeSeriesArrays, columnIndices, table.getColumnCount());
		d.setLocationRelativeTo(getRootPane());
		d.setVisible(true);
		int seriesToCalibrateIndex = d.getSeriesToCalibrateIndex();
		int calibrateBySeriesIndex = d.getCalibrateBySeriesIndex();
		if (seriesToCalibrateIndex != -1 && calibrateBySeriesIndex != -1)
			undoTrendDeviance(seriesToCalibrateIndex, calibrateBySeriesIndex, d.getApplyToAllTimes());
		d.dispose();
	}

	/**
	 * Pre-fills the dialog with one time step when the common step is equidistant. A result of 0
	 * ends the action without change. Only the selected rows and columns are shifted.
	 */
	private void timeShiftButtonActionListener(ActionEvent e) {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();

		final TimeShiftEditorDialog d = new TimeShiftEditorDialog(JOptionPane.getFrameForComponent(getRootPane()));
		d.setModal(true);
		d.setLocationRelativeTo(getRootPane());

		final TimeStep ts = timeSeriesArrays.getCommonTimeStep();
		if (!timeSeriesArrays.containsIrregularTimeStep() && ts != null && ts.isEquidistantMillis())
			d.setBaseTimeShiftMillis(ts.getStepMillis());
		d.setVisible(true);

		long shift = d.getTimeShiftMillis();
		if (shift == 0)
			return;

		final int[] columnIndices = table.getSelectedColumns();
		shiftTimeSeries(shift, ts, table.getSelectedRows(), columnIndices);
	}

	private void timeShiftBackwardActionListener(ActionEvent e) {
		shiftTimeSeries(-1);
	}

	private void timeShiftForwardActionListener(ActionEvent e) {
		shiftTimeSeries(1);
	}

	/**
	 * Shifts the whole table by a whole number of steps. For an hourly series, -1 gives a shift of
	 * -3600000 ms. It does nothing unless a common, regular, equidistant step exists.
	 */
	public void shiftTimeSeries(long shiftIntervals) {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();

		final TimeStep ts = timeSeriesArrays.getCommonTimeStep();
		if (timeSeriesArrays.containsIrregularTimeStep() || ts == null || !ts.isEquidistantMillis())
			return;

		final int[] rows = IntArrayUtils.create(0, table.getRowCount() - 1);
		final int[] columns = IntArrayUtils.create(0, table.getColumnCount() - 1);
		shiftTimeSeries(ts.getMaximumStepMillis() * shiftIntervals , timeSeriesArrays.getCommonTimeStep(), rows, columns);
	}

	/**
	 * Moves values by shiftMillis in each selected editable value column. All source times and
	 * values are read before anything is written, so overlapping source and target cells are not
	 * overwritten before they are read. With a step, each old time t is cleared for |shift/step|
	 * steps in the shift direction, then values are put at t+shift. Example: a 1 h step and a +3 h
	 * shift clear t, t+1h and t+2h and write at t+3h.
	 */
	private void shiftTimeSeries(long shiftMillis, TimeStep ts, int[] rows, int[] columns) {
		int countMissingValues = 1;
		long steps = shiftMillis;
		if (ts != null && ts.isEquidistantMillis()) {
			steps = ts.getStepMillis();
			// With a -2 h shift on a 1 h step this gives -2; the negation below makes it 2 with
			// steps of -1 h, clearing t and t-1h.
			countMissingValues = (int)Math.floor(shiftMillis / steps);
			if (shiftMillis < 0) {
				countMissingValues = -countMissingValues;
				steps = -steps;
			}
		}

		long[] times = new long[rows.length];
		long[] shifted = new long[rows.length];
		float[] values = new float[rows.length];
		for (final int column : columns) {
			int mc = table.getColumnModel().getColumn(column).getModelIndex();
			if (seriesModel.getColumnType(mc) != ColumnType.VALUE)
				continue;
			TimeSeriesArray array = seriesModel.getTimeSeriesArray(mc);
			if (tableOptions.getColumnEditablePeriod(array, ColumnType.VALUE, -1) == Period.NEVER)
				continue;
			markArrayChanged(array);
			for (int i = 0; i < rows.length; i++) {
                int row = rows[i];
                times[i] = getTime(row, column);
				shifted[i] = times[i] + shiftMillis;
                // Values are parsed from the table's displayed cell, not taken from the array.
                values[i] = parseFloat(String.valueOf(table.getValueAt(row,  column)));
            }
            for (long time : times)
                for (int j = 0; j < countMissingValues; j++) {
                    array.putMissingValue(time + steps * j);
                }
            for (int j = 0; j < shifted.length; j++) {
				array.put(shifted[j], values[j]);
			}
		}
		finishEditAction();
	}

	/**
	 * Multiplies the first selected value by the coefficient for each following row and caps at
	 * the target. For example, a start of 10, coefficient 0.5 and target 2 write 5, 2.5, 2, 2, ….
	 * The first row keeps its value, and the direction is set by whether the start lies above the
	 * target. At least two rows must be selected.
	 */
	private void trendToValueActionListener(ActionEvent e) {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();

		final TrendEditorDialog dialog = new TrendEditorDialog(JOptionPane.getFrameForComponent(getRootPane()));
		dialog.setModal(true);
		dialog.setLocationRelativeTo(getRootPane());
		dialog.setVisible(true);
		final float trendValue = dialog.getTrendCoefficient();
		final float maxTargetValue = dialog.getTargetValue();
		if (Float.isNaN(trendValue))
			return;
		int[] selectedRows = table.getSelectedRows();
		int[] selectedColumns = table.getSelectedColumns();
		if(selectedRows.length <= 1)
			return;
		for (final int column : selectedColumns) {
			int mc = table.getColumnModel().getColumn(column).getModelIndex();
			if (seriesModel.getColumnType(mc) != ColumnType.VALUE)
				continue;
			TimeSeriesArray array = seriesModel.getTimeSeriesArray(mc);
			markArrayChanged(array);
			float lastValue = parseFloat(String.valueOf(table.getValueAt(selectedRows[0], column)));
			if (Float.isNaN(lastValue))
				continue;
			boolean downwards = (lastValue > maxTargetValue);
			for (int i = 1; i < selectedRows.length; i++) {
				long time = getTime(selectedRows[i], column);
				lastValue = lastValue * trendValue;
				if (downwards && lastValue < maxTargetValue)
					array.put(time, maxTargetValue);
				else if (!downwards && lastValue > maxTargetValue)
					array.put(time, maxTargetValue);
				else
					array.put(time, lastValue);
			}
		}
		finishEditAction();
	}

	/**
	 * maxInterpolationGap changes only when OK is pressed; the dialog is disposed either way.
	 */
	private void optionButtonActionListener(ActionEvent evt) {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		
		final DataEditOptionsDialog dialog = new DataEditOptionsDialog(JOptionPane.getFrameForComponent(getRootPane()), maxInterpolationGap);
		dialog.setModal(true);
		dialog.setLocationRelativeTo(getRootPane());
		dialog.setVisible(true);
		if (dialog.isOkPressed())
			maxInterpolationGap = dialog.getIntGap(); // set the interpolation gap value
		dialog.dispose();
	}

	/**
	 * Projects each selected row's time into the chosen year. If the historical array holds that
	 * time, its value is written into column 0 at the row's own time; otherwise that cell is
	 * cleared.
	 */
	private void historicalValueCopyActionListener(ActionEvent evt) {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		
		final RetrieveHistoricalValuesDialog dialog = new RetrieveHistoricalValuesDialog(JOptionPane.getFrameForComponent(getRootPane()),
				copyHistoricalValuesArray.getPeriod());
		dialog.setModal(true);
		dialog.setLocationRelativeTo(getRootPane());
		dialog.setVisible(true);
		if (dialog.isOkPressed()) {
			for (int row : table.getSelectedRows()) {
				long t = projectDate(getTime(row, 0), dialog.selectedYearAsInt());
				if (copyHistoricalValuesArray.containsTime(t)) {
					final int index = copyHistoricalValuesArray.getTimeStep().indexOfTime(t, copyHistoricalValuesArray.getTime(0));
					pasteCell(getTime(row, 0), 0, copyHistoricalValuesArray.getValue(index), false, false, false);
				}
				else
					pasteCell(getTime(row, 0), 0, "", false, false, false);
			}
			finishEditAction();
		}
	}

	/**
	 * Keeps month, day and time of day (to the second) in the default time zone, and clear() drops
	 * milliseconds. A 29 February source in a non-leap target year returns Long.MIN_VALUE instead
	 * of rolling over to 1 March.
	 */
	private static long projectDate(long t, int year) {
		FastGregorianCalendar gc = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
        gc.setTimeInMillis(t);
		FastGregorianCalendar newDate = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
		if (!new GregorianCalendar().isLeapYear(year) && gc.get(Calendar.MONTH) == Calendar.FEBRUARY && gc.get(Calendar.DATE) == 29)
			return Long.MIN_VALUE;
		newDate.clear();
		newDate.set(year, gc.get(Calendar.MONTH), gc.get(Calendar.DATE),
                gc.get(Calendar.HOUR_OF_DAY), gc.get(Calendar.MINUTE), gc.get(Calendar.SECOND));
		return newDate.getTime().getTime();
	}

	/**
	 * Inserts a time halfway between the selected row and the one above it, rounded to whole
	 * seconds. Rows one hour apart get the half-hour mark. If rounding lands on either neighbour,
	 * as with rows 1 s apart, nothing is inserted. For the first row, the new time is one row gap
	 * earlier (one hour if there is a single row) but not before the visible period start.
	 */
	private void insertTimeActionListener(ActionEvent e) {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();

		int row = table.getSelectedRow();
		if (row == -1)
			return;
		long time = getTime(row, 0);
		if (row > 0) {
			long timeBefore = getTime(row - 1, 0);
			time = DateUtils.roundTimeToWholeSeconds(time - (time - timeBefore) / 2);
			if (time <= timeBefore || time >= getTime(row, 0))
				return;
		} else {
			long timeDiff = timesColumn.getRowCount() == 1 ? 3600 * 1000 : Math.abs(getTime(1, 0) - getTime(0, 0));
			if (getTime(0, 0) <= visiblePeriod.getStartTime())
				return;
			time = Math.max(getTime(0, 0) - timeDiff, visiblePeriod.getStartTime());
		}
		// Only the shared extra-times list changes; no array is touched, so finishEditAction sends
		// just the times-changed callback.
		extraTimes.add(time);
		lastActionCausedTimeChange = true;

		finishEditAction();
		table.getSelectionModel().setSelectionInterval(row, row);
	}

	/**
	 * Converts view row and column to model indices, so it stays correct when the table is sorted.
	 */
	private long getTime(int row, int column) {
        return seriesModel.getTime(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column));
    }

    private void removeTimeActionListener(boolean deleteInAllArrays) {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		// Removes the selected rows in every column, not only the selected ones.
		removeTimes(IntArrayUtils.create(0, table.getColumnCount() - 1), table.getSelectedRows(), deleteInAllArrays);
	}

    /**
     * Acts only on irregular series. A value whose time is absent from the pre-edit snapshot was
     * added this session and is removed outright. Otherwise it is marked deleted, with value
     * source 1 or 0 and the current user. The snapshot is looked up before markArrayChanged
     * creates it, so on an array's first edit the value is always marked deleted.
     */
    public void removeTimes(int[] columnIndices, int[] rowIndices, boolean deleteInAllArrays) {
        for (int column : columnIndices) {
            final int modelColumnIndex = table.getColumnModel().getColumn(column).getModelIndex();
            final TimeSeriesArray array = seriesModel.getTimeSeriesArray(modelColumnIndex);
            if (array.getTimeStep().isRegular())
                continue;
            final TimeSeriesArray original = originalChangedTimeSeriesArrays.get(array.getHeader());
            for (int row : rowIndices) {
                if (!table.isCellEditable(row, column))
                    continue;
                long time = getTime(row, column);
                int index = array.indexOfTime(time);
                if (index == -1)
                    continue;
                markArrayChanged(array);
                if (original != null ? !original.containsTime(time) : !array.containsTime(time))
                    array.remove(index);
                else {
                    array.markDeleted(index);
                    array.setValueSource(index, deleteInAllArrays ? (byte) 1 : (byte) 0);
                    array.setUser(index, SystemUtils.getUserDisplayName());
                }
                if (!lastActionChangedTimeSeriesArrays.containsHeader(array.getHeader()))
                    lastActionChangedTimeSeriesArrays.add(array);
                lastActionCausedTimeChange = true;
            }
        }

        // Extra times are matched against the column-0 time of each row, and only in the NORMAL
        // view.
        if (seriesModel.getViewMode() == TimeSeriesTableViewMode.NORMAL) { // extra times only in normal mode
            for (int row : rowIndices) {
                long time = getTime(row, 0);
                // The long argument is boxed, so this removes by value rather than by index.
                if (extraTimes.remove(time))
                    lastActionCausedTimeChange = true;
            }
        }
        finishEditAction();
    }

	/**
	 * Copies the selection to the clipboard first, because clear then empties those cells.
	 */
	private void cutActionListener(ActionEvent e) {
		copyActionListener(e);
		clear(false, false, false);
	}

	/**
	 * Pastes the clipboard only over values that are not reliable, then fills the remaining gaps
	 * linearly up to maxInterpolationGap.
	 */
	private void clipboardFillActionListener(ActionEvent e) {
		paste(false, true, 0);
		fill(TimeSeriesFillers.createLinearMaxGapFiller(maxInterpolationGap), true);
	}

	private void addCommentActionListener(ActionEvent e) {
		final String comment = JOptionPane.showInputDialog(getRootPane(), "", Messages.get("comment.add"), JOptionPane.PLAIN_MESSAGE);
		if (comment == null)
			return; // cancelled
		fill(TimeSeriesFillers.createCommentFiller(comment), false, false);
	}

	/**
	 * Checks in order: the feature is enabled, a time of validity exists, rows are selected, the
	 * cursor is not before the start, and the zoom period reaches back to the start. The start is
	 * the updated time of validity when one is set. The fill always begins at the original time of
	 * validity. With an original 00:00, an updated 06:00 and a cursor at 12:00, 00:00–12:00 is
	 * filled and 12:00 becomes the new updated time.
	 */
	public void timeOfValidityFillActionListener(ActionEvent e) {
		if (!timeOfValiditySelected) {
			JOptionPane.showMessageDialog(getParent(), Messages.get("tv.enable.message"), Messages.get("tv.enable.warning"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (timeOfValidityContext == null || timeOfValidityContext.timeOfValidity == Long.MIN_VALUE) {
			JOptionPane.showMessageDialog(getParent(), Messages.get("tv.no.validation.steps.message"), Messages.get("tv.no.validation.steps.warning"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
        long endTime = getLastSelectedRowTime();
        if (endTime == Long.MIN_VALUE) {
            JOptionPane.showMessageDialog(getParent(), Messages.get("tv.select.timestep.message"), Messages.get("tv.select.timestep.warning"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        long startTime = timeOfValidityContext.timeOfValidity;
        if (timeOfValidityContext.getUpdatedTimeOfValidity() != Long.MIN_VALUE)
            startTime = timeOfValidityContext.getUpdatedTimeOfValidity();
        if (endTime < startTime) {
            JOptionPane.showMessageDialog(getParent(), Messages.get("tv.cursor.later.message"), Messages.get("tv.cursor.later.warning"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (timeOfValidityContext.getZoomPeriod().getStartTime() > startTime) {
            String message = TextUtils.format(Messages.get("tv.gap.message"), dateFormat.format(startTime));
            JOptionPane.showMessageDialog(getParent(), message, Messages.get("tv.gap.warning"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Period selectedPeriod = new Period(timeOfValidityContext.timeOfValidity, endTime);
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
        fillAllEditableTimeSeriesWithTimeOfValidityToCursor(selectedPeriod);
        finishEditAction();
        timeOfValidityContext.setUpdatedTimeOfValidity(selectedPeriod.getEndTime());
	}

	/**
	 * Two separate fills, each ending in its own finishEditAction, so listeners are notified
	 * twice; neither adds the manual-edited mark.
	 */
	private void clearManualMarksActionListener(ActionEvent e) {
		// reset the selection to reliable with a normal state
        fill(TimeSeriesFillers.MARK_RELIABLE, false, false);
        fill(TimeSeriesFillers.MARK_STATE_NORMAL, false, false);
	}

	/**
	 * Acts on every array, not only the selection, and marks only the arrays in which something
	 * was restored.
	 */
	private void undeleteActionListener(ActionEvent e) {
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			final TimeSeriesArray array = timeSeriesArrays.get(i);
			if (TimeSeriesUtils.undeleteValues(array))
				markArrayChanged(array);
		}
		finishEditAction();
	}

	/**
	 * Commits a cell edit in progress first, so an in-progress value is stored before it gets
	 * cleared.
	 */
	private void clear(boolean clearDoubtful, boolean clearUnreliable, boolean manualEditedOnly) {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();

        for (final int row : table.getSelectedRows()) {
            clearRow(row, table.getSelectedColumns(), clearDoubtful, clearUnreliable, manualEditedOnly);
		}
		finishEditAction();
	}

	/**
	 * With manualChangesOnly set, pasteCell touches only values whose value source is 1; each such
	 * value is flagged COMPLETED_UNRELIABLE and then overwritten with the parsed empty text.
	 */
	private void deleteManualEdits() {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();

        for (final int row : table.getSelectedRows()) {
			clearRow(row, table.getSelectedColumns(), false, false, true);
		}
		finishEditAction();
	}

	void fill(TimeSeriesArrayFiller filler, boolean allowOverwriteOfBadFlags) {
		fill(filler, allowOverwriteOfBadFlags, true);
	}

	/**
	 * For each array with a flag source column of this storage key whose editable period is not
	 * NEVER, writes the custom flag source at the selected editable times. When asked, it also
	 * marks those times as manually edited.
	 */
	void fillFlagColumn(byte storageKeyOfSelectedColumn, byte customFlagSource, boolean markEdited) {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();

		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			TimeSeriesArray array = timeSeriesArrays.get(i);
            int flagSourceIndex = getFlagSourceColumnIndex(array, storageKeyOfSelectedColumn);
            if (flagSourceIndex == -1)
                continue;
			if (tableOptions.getColumnEditablePeriod(array, ColumnType.FLAG_SOURCE_COLUMN, flagSourceIndex) == Period.NEVER)
                continue;
			final long[] times = getSelectedEditableTimes(array);
			markArrayChanged(array);
			TimeSeriesUtils.fillCustomFlagSourceColumn(array, times, storageKeyOfSelectedColumn, customFlagSource);
			if (markEdited)
				TimeSeriesUtils.fill(array, ArraySegmentIteratorUtils.createImmutableIterator(createIterator(false, array, times)), TimeSeriesFillers.MARK_VALUE_MANUAL_EDITED);
		}
		finishEditAction();
	}

    /**
     * Returns the position of the first flag source column with this storage key, or -1.
     */
    private int getFlagSourceColumnIndex(TimeSeriesArray array, int storageKeyOfSelectedColumn) {
        int n = tableOptions.getFlagSourceColumnCount(array);
        for (int i = 0; i < n; i++)
            if (tableOptions.getFlagSourceColumnStorageKey(array, i) == storageKeyOfSelectedColumn)
                return i;
        return -1;
    }

    void fill(TimeSeriesArrayFiller filler, boolean allowOverwriteOfBadFlags, boolean markEdited) {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();

		fillTimeSeries(filler, allowOverwriteOfBadFlags, markEdited);

		finishEditAction();
	}

	/**
	 * Arrays with no selected editable time are skipped without being marked changed. The iterator
	 * for the manual-edited mark is built from the array before the filler runs and is kept apart
	 * from the one the filler consumes.
	 */
	private void fillTimeSeries(TimeSeriesArrayFiller filler, boolean allowOverwriteOfBadFlags, boolean markEdited) {
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			TimeSeriesArray array = timeSeriesArrays.get(i);
			final long[] times = getSelectedEditableTimes(array);
			if (times.length == 0)
				continue;
			markArrayChanged(array);
			ArraySegmentIterator isManualEdited = ArraySegmentIteratorUtils.createImmutableIterator(createIterator(allowOverwriteOfBadFlags, array, times));
			TimeSeriesUtils.fill(array, createIterator(allowOverwriteOfBadFlags, array, times), filler);
			if (markEdited)
				TimeSeriesUtils.fill(array, isManualEdited, TimeSeriesFillers.MARK_VALUE_MANUAL_EDITED);
		}
	}

	/**
	 * Covers every column regardless of the selection, writing the context's flag source column
	 * and value for all editable value times inside the period.
	 */
	private void fillAllEditableTimeSeriesWithTimeOfValidityToCursor(Period selectedPeriod) {
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			final TimeSeriesArray array = timeSeriesArrays.get(i);
			final long[] times = getEditableTimesForPeriod(array, true, selectedPeriod);
			if (times.length == 0)
				continue;
			markArrayChanged(array);
			TimeSeriesUtils.fillCustomFlagSourceColumn(array, times, timeOfValidityContext.getFlagSourceColumn(), timeOfValidityContext.getCustomFlagSource());
		}
	}

	/**
	 * Uses the first and last selected row indices, so rows in between that are not selected still
	 * fall inside the period. The two times are ordered so a descending table still yields start ≤
	 * end.
	 */
	private Period getSelectedPeriod(int column) {
        ListSelectionModel lsm = table.getSelectionModel();
		int i1 = lsm.getMinSelectionIndex();
		int i2 = lsm.getMaxSelectionIndex();
		if (i1 ==  - 1) // no rows selected;
			return Period.NEVER;
		if (i2 ==  - 1) // no rows selected;
			return Period.NEVER;
        long t1 = getTime(i1, column);
        long t2 = getTime(i2, column);
		return new Period(Math.min(t1, t2), Math.max(t1, t2));
	}

	/**
	 * With overwrite allowed, the selected-times iterator is combined with the array's
	 * missing-value iterator; otherwise only the selected times are visited.
	 */
	private static ArraySegmentIterator createIterator(boolean allowOverwriteOfBadFlags, TimeSeriesArray array, long[] times) {
		ArraySegmentIterator it;
		if (allowOverwriteOfBadFlags)
			it = ArraySegmentIteratorUtils.createSharedSegmentIterator(TimeSeriesUtils.createTimesIterator(array, times),
					TimeSeriesUtils.createMissingIterator(array));
		else
			it = TimeSeriesUtils.createTimesIterator(array, times);
		return it;
	}

	/**
	 * Time of the bottom-most selected row in the first selected column, read with view indices
	 * directly; Long.MIN_VALUE when no row or column is selected.
	 */
	private long getLastSelectedRowTime() {
        final int[] rows = table.getSelectedRows();
		if (rows.length == 0)
			return Long.MIN_VALUE;
		final int[] columns = table.getSelectedColumns();
		if (columns.length == 0)
			return Long.MIN_VALUE;
		int column = columns[0];
		return seriesModel.getTime(rows[rows.length - 1], column);
	}

	/**
	 * With rows but no selected columns, every column is scanned. Times come from value,
	 * flag-source-column and flag-source columns of this array, kept only if the array holds that
	 * time and its value column is editable. A time appears once per matching column, and the
	 * result is reversed when the first time exceeds the last, as in a descending table.
	 */
	private long[] getSelectedEditableTimes(TimeSeriesArray array) {
		int[] rows = table.getSelectedRows();
		int[] columns = table.getSelectedColumns();
		if (table.getSelectedColumnCount() == 0 && table.getColumnCount() > 0) {
			columns = new int[table.getColumnCount()];
			for (int i = 0; i < table.getColumnCount(); i++)
                columns[i] = i;
		}
		long[] times = null;
		int count = 0;
		for (int column : columns) {
			int mc = table.getColumnModel().getColumn(column).getModelIndex();
			assert mc == column || seriesModel.getViewMode() == TimeSeriesTableViewMode.NORMAL;
			if (seriesModel.getColumnType(mc) == ColumnType.VALUE ||
					seriesModel.getColumnType(mc) == ColumnType.FLAG_SOURCE_COLUMN ||
					seriesModel.getColumnType(mc) == ColumnType.FLAG_SOURCE) {
				if (seriesModel.getTimeSeriesArray(mc) != array)
					continue;
				for (int row : rows) {
                    int mr = table.convertRowIndexToModel(row);
                    long time = seriesModel.getTime(mr, mc);
                    if (!array.containsTime(time) || tableOptions.getColumnEditablePeriod(array, ColumnType.VALUE, -1) == Period.NEVER)
                        continue;
                    // rows × columns bounds the count, since each pair adds at most one time; the
                    // array is trimmed afterwards.
                    if (times == null)
                        times = new long[rows.length * columns.length];
                    times[count++] = time;
                }
			}
		}
		if (count == 0)
			return Clasz.longs.emptyArray();
		if (count != times.length)
			times = LongArrayUtils.resize(times, count);
		if (times[0] > times[times.length - 1])
			LongArrayUtils.reverse(times);
		return times;
	}

	/**
	 * Scans all rows of the value columns of this array and keeps the times inside the period that
	 * the array holds and may edit. allColumns=true ignores the column selection. Row indices are
	 * passed to the model without view conversion.
	 */
	private long[] getEditableTimesForPeriod(TimeSeriesArray array, boolean allColumns, Period selectedPeriod) {
		int[] columns = table.getSelectedColumns();
		if (table.getSelectedColumnCount() == 0 && table.getColumnCount() > 0 || allColumns) {
			columns = new int[table.getColumnCount()];
			for (int i = 0; i < table.getColumnCount(); i++)
                columns[i] = i;
		}
		long[] times = null;
		int count = 0;
		for (int column : columns) {
			int mc = table.getColumnModel().getColumn(column).getModelIndex();
			assert mc == column || seriesModel.getViewMode() == TimeSeriesTableViewMode.NORMAL;
			if (seriesModel.getColumnType(mc) != ColumnType.VALUE)
				continue;
			if (seriesModel.getTimeSeriesArray(mc) != array)
				continue;
			for (int mr = 0; mr < table.getRowCount(); mr++) {
                long time = seriesModel.getTime(mr, mc);
				if (!selectedPeriod.contains(time) || !array.containsTime(time) ||
						tableOptions.getColumnEditablePeriod(array, ColumnType.VALUE, -1) == Period.NEVER)
					continue;
				if (times == null)
					times = new long[table.getRowCount() * columns.length];
				times[count++] = time;
			}
		}
		if (count == 0)
			return Clasz.longs.emptyArray();
		if (count == times.length)
			return times;
		return LongArrayUtils.resize(times, count);
	}

	/**
	 * Model indices of the selected columns, or of all columns when none is selected.
	 */
	private int[] getColumnIndices() {
		int[] mcIndices;
		final int[] selectedColumns = table.getSelectedColumns();
		if (selectedColumns.length > 0) {
			mcIndices = new int[selectedColumns.length];
			for (int i = 0, n = selectedColumns.length; i < n; i++)
				mcIndices[i] = table.getColumnModel().getColumn(selectedColumns[i]).getModelIndex();
		} else {
			mcIndices = new int[table.getColumnCount()];
			for (int i = 0, n = table.getColumnCount(); i < n; i++)
				mcIndices[i] = table.getColumnModel().getColumn(i).getModelIndex();
		}
		return mcIndices;
	}

	/**
	 * The period is either the whole target series or the selected rows' span in the selected
	 * column (column 0 when none). A non-editable target returns before finishEditAction. When the
	 * transform reports a change, every time of the target, missing ones included, gets the
	 * manual-edited mark.
	 */
	private void undoTrendDeviance(int toIndex, int byIndex, boolean applyToAll) {
		assert toIndex >= 0 && toIndex < timeSeriesArrays.size();
		assert byIndex >= 0 && byIndex < timeSeriesArrays.size();
		TimeSeriesArray to = timeSeriesArrays.get(toIndex);
		TimeSeriesArray by = timeSeriesArrays.get(byIndex);
		Period period;
		if (applyToAll)
			period = to.getPeriod();
		else
			period = getSelectedPeriod(Math.max(table.getSelectedColumn(), 0));

		if (tableOptions.getColumnEditablePeriod(to, ColumnType.VALUE, -1) == Period.NEVER)
			return;
		markArrayChanged(to);
		boolean result = TransformationModuleUtils.undoTrendDeviance(to, by, period);
		if (result)
			TimeSeriesUtils.fill(to, ArraySegmentIteratorUtils.createImmutableIterator(createIterator(true, to, to.toTimesArray())), TimeSeriesFillers.MARK_VALUE_MANUAL_EDITED);
		finishEditAction();
	}

	/**
	 * Each copy variant builds a fresh clipboard helper and switches off the parts it omits; plain
	 * copy keeps the default settings.
	 */
	private void copyActionListener(ActionEvent e) {
        TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table, timesColumnModel, seriesModel, tableOptions);
		clipboard.copy();
	}

	private void copyValuesOnlyActionListener(ActionEvent e) {
		final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table, timesColumnModel, seriesModel, tableOptions);
		clipboard.setCopyTimes(false);
		clipboard.setCopyHeaders(false);
		clipboard.copy();
	}

    /**
     * Drops doubtful and unreliable values as well as times and headers.
     */
    private void copyReliableValuesOnlyActionListener(ActionEvent e) {
        final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table, timesColumnModel, seriesModel, tableOptions);
        clipboard.setCopyTimes(false);
        clipboard.setCopyHeaders(false);
        clipboard.setCopyDoubtfulValues(false);
        clipboard.setCopyUnreliableValues(false);
        clipboard.copy();
    }

    private void copyReliableAndDoubtfulValuesOnlyActionListener(ActionEvent e) {
        final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table, timesColumnModel, seriesModel, tableOptions);
        clipboard.setCopyTimes(false);
        clipboard.setCopyHeaders(false);
        clipboard.setCopyUnreliableValues(false);
        clipboard.copy();
    }

    /**
     * With all three value categories off, only the times are copied.
     */
    private void copyTimesOnlyActionListener(ActionEvent e) {
        final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table, timesColumnModel, seriesModel, tableOptions);
        clipboard.setCopyHeaders(false);
        clipboard.setCopyReliableValues(false);
        clipboard.setCopyDoubtfulValues(false);
        clipboard.setCopyUnreliableValues(false);
        clipboard.copy();
    }

    private void copyHeadersOnlyActionListener(ActionEvent e) {
        final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table, timesColumnModel, seriesModel, tableOptions);
        clipboard.setCopyTimes(false);
        clipboard.setCopyReliableValues(false);
        clipboard.setCopyDoubtfulValues(false);
        clipboard.setCopyUnreliableValues(false);
        clipboard.copy();
    }

	/**
	 * Gives one sub-array per selected value column, cut to the period spanned by the selected
	 * rows; null when nothing usable is selected.
	 */
	private TimeSeriesArrays getSelectedContent() {
        if (table.getSelectedRows().length < 1)
            return null;
		final int[] selectedColumns = table.getSelectedColumns();
		if (selectedColumns.length < 1)
			return null;
        final TableColumnModel columnModel = table.getColumnModel();
	    TimeSeriesArrays result = null;
	    for (final int column : selectedColumns) {
            final int mc = columnModel.getColumn(column).getModelIndex();
			if (seriesModel.getColumnType(mc) != ColumnType.VALUE)
                continue;
            final TimeSeriesArray subArray = seriesModel.getTimeSeriesArray(mc).subArray(getSelectedPeriod(column));
            if (result == null)
            	result = new TimeSeriesArrays(subArray);
            else
            	result.add(subArray);
        }
		if (result == null)
			return null;
		return result;
	}

	/**
	 * The paste runs later on the event queue so the wait cursor can appear first, and the finally
	 * block restores it even when paste throws. Clipboard times are used only when some array has
	 * an irregular step.
	 */
	private void pasteActionListener(ActionEvent e) {
		table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		EventQueue.invokeLater(() -> {
            try {
                paste(timeSeriesArrays.containsIrregularTimeStep(), false, 0);
            } finally {
                table.setCursor(null);
            }
        });
	}
	
	/**
	 * Pastes tab-separated clipboard text into the selection, starting at the selected cells. Rows
	 * and columns grow to fit the clipboard, and clipboard lines and tokens repeat when the
	 * selection is larger. Afterwards the rows holding the pasted times are selected and scrolled
	 * into view.
	 */
	private void paste(boolean pasteTimes, boolean skipReliable, long timeOffset) {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		// Gap between the last two rows, used as a last resort for rows past the table's end; 0
		// with fewer than two rows.
		long defaultIntv = timesColumn.getRowCount() < 2 ? 0 :
				Math.abs(getTime(timesColumn.getRowCount() - 1, 0) - getTime(timesColumn.getRowCount() - 2, 0));
		TimeStep ts = timeSeriesArrays.getCommonTimeStep();
		if (ts != null && !ts.isRegular())
			ts = null;

		try {
			final LineReader clip = ClipboardUtils.getReader();
			if (clip == null)
				return;
			String[] lines = TextUtils.getLines(clip);
			if (lines.length == 0)
				return;
			// Leading header lines are skipped; a clipboard made only of header lines pastes
			// nothing.
			int headerLineCount = countFewsHeaderLines(lines);
            if (headerLineCount == lines.length)
                return;

            int clipTokenCount = TextUtils.split(lines[0], '\t', '\"').length;
			if (clipTokenCount == 0)
				return;
            // The clipboard is taken to have a time column if it had header lines, or if its first
            // data line has several tokens and the first one parses as a time; the token after the
            // time then becomes the first value.
            boolean clipboardIsRegularTimeSeries = headerLineCount > 0 ||
					clipTokenCount > 1 && parseTime(TextUtils.leftFrom(lines[headerLineCount], '\t')) != Long.MIN_VALUE;
			int timesOffset = clipboardIsRegularTimeSeries ? 1 : 0;

            int[] selectedRows = table.getSelectedRows();
            // Example: one selected row 3 and four data lines give rows 3,4,5,6. Columns are
            // capped at the last table column, so one selected column 1 with three value tokens in
            // a three-column table gives 1,2.
            selectedRows = resizeSelectedIndices(selectedRows, lines.length - headerLineCount, Integer.MAX_VALUE);
            int[] selectedColumns = table.getSelectedColumns();
            selectedColumns = resizeSelectedIndices(selectedColumns, clipTokenCount - timesOffset, table.getColumnCount() - 1);
			if (selectedRows.length == 0)
				return;
			if (selectedColumns.length == 0)
				return;

			long[] rowTimes = new long[selectedRows.length];
			long intv = 0;
			long lastClipTime = Long.MIN_VALUE;
			long lastRowTime = Long.MIN_VALUE;
			for (int i = 0, n = selectedRows.length; i < n; i++) {
                String[] tok = TextUtils.split(lines[headerLineCount + i %(lines.length - headerLineCount)], '\t', '\"');
				if (tok.length == 0)
					continue;
				long clipTime = clipboardIsRegularTimeSeries ? parseTime(tok[0]) : Long.MIN_VALUE;
				if (lastClipTime != Long.MIN_VALUE && clipTime != Long.MIN_VALUE)
					intv = clipTime - lastClipTime;
				int row = selectedRows[i];
				final long time;
				// Time for the row: the clipboard time (plus offset) when pasting times; none in
				// non-NORMAL views; the row's own time if the row exists; otherwise the last time
				// plus the clipboard interval, then the calendar step, then defaultIntv. If all of
				// these fail, pasting stops.
				if (clipboardIsRegularTimeSeries && pasteTimes) {
					if (clipTime == Long.MIN_VALUE) // skip if clipboard doesnt contain time
						continue;
					time = clipTime + timeOffset;
				} else if (seriesModel.getViewMode() != TimeSeriesTableViewMode.NORMAL) // not possible in extreme view modes
					time = Long.MIN_VALUE;
				else if (row < timesColumn.getRowCount()) // time defined by spare cell already
					time = getTime(row, selectedColumns[0]);
				else if (intv > 0) // interval from the clipboard
					time = lastRowTime + intv;
				else if (lastRowTime != Long.MIN_VALUE && ts != null) // next time from calendar
					time = ts.nextTime(lastRowTime);
				else if (defaultIntv != 0)
					time = lastRowTime + defaultIntv;
				else
					break;
				lastRowTime = time;
				lastClipTime = clipTime;
				rowTimes[i] = time;

                pasteRow(row, time, timesOffset, selectedColumns, tok, skipReliable);
            }
            finishEditAction();

			// Pasting may add rows, so each pasted time is looked up again in the first selected
			// column's array and converted to a view row for the new selection.
			if (seriesModel.getViewMode() == TimeSeriesTableViewMode.NORMAL) {
				int count = 0;
                for (int i = 0; i < selectedRows.length; i++) {
                    long rowTime = rowTimes[i];
                    int mc = table.convertColumnIndexToModel(selectedColumns[0]);
                    TimeSeriesArray tsa = seriesModel.getTimeSeriesArray(mc);
                    int ri = seriesModel.getRowIndex(tsa, rowTime);
                    if (ri != -1)
                        selectedRows[count++] = table.convertRowIndexToView(ri);
                }
				selectedRows = Clasz.ints.resizeArray(selectedRows, count);
			}
			setSelectedIndices(table.getSelectionModel(), selectedRows);
			if (selectedRows.length > 0 && selectedColumns.length > 0) {
				Rectangle r = table.getCellRect(selectedRows[0], selectedColumns[0], true);
				table.scrollRectToVisible(r);
			}
		} catch (Exception e) {
			// Edits made before the failure are still reported before the exception propagates.
			finishEditAction();
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private int countFewsHeaderLines(String[] lines) {
		if (lines.length == 0)
			return 0;
		String firstLine = lines[0];
		if (!TextUtils.equals(TextUtils.defaultIfNull(TextUtils.leftFrom(firstLine, '\t'),firstLine),
				TimeZoneUtils.getShortDisplayName(timesColumnModel.getDateFormat().getTimeZone())))
			return 0;
		for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
			if (!TextUtils.defaultIfNull(TextUtils.leftFrom(line, '\t'), line).isEmpty())
				return i;
		}
		return lines.length;
	}

	/**
	 * When no array changed but times did, as after an insert, only the times callback fires.
	 * Otherwise each changed, non-empty array gets user and value source stamped by comparison
	 * with its snapshot, and every changed array fires a change event. The times callback (if
	 * needed) and then the values callback follow, and the per-action state is reset.
	 */
	private void finishEditAction() {
		if (lastActionChangedTimeSeriesArrays.isEmpty()) { // no arrays changed
			if (lastActionCausedTimeChange) // but times did change
				timesChangedActionListener.actionPerformed(null);
			lastActionCausedTimeChange = false;
			return;
		}
		for (int i = 0, n = lastActionChangedTimeSeriesArrays.size(); i < n; i++) {
			TimeSeriesArray array = lastActionChangedTimeSeriesArrays.get(i);
			final TimeSeriesArray originalArray = originalChangedTimeSeriesArrays.get(array.getHeader());
			if (!array.isEmpty()) {
				TimeSeriesUtils.setUserAndValueSourceForManualChanged(array, originalArray, Period.ANY_TIME, SystemUtils.getUserDisplayName());
			}
			changeListeners.fire(array);
		}
		if (lastActionCausedTimeChange) // also times did change
			timesChangedActionListener.actionPerformed(null);
		valuesOrFlagsChangedActionListener.actionPerformed(null);
		
		lastActionChangedTimeSeriesArrays.clear();
		lastActionCausedTimeChange = false;
	}

	/**
	 * clearDoubtful and clearUnreliable are passed on as pasteCell's skipBadFlags and
	 * skipDoubtfulValues.
	 */
	private void clearRow(int row, int[] columns, boolean clearDoubtful, boolean clearUnreliable, boolean clearManualChangesOnly) {
		for (int column : columns) {
            pasteCell(getTime(row, column), column, "", clearDoubtful, clearUnreliable, clearManualChangesOnly);
        }
	}

	/**
	 * Value tokens are reused cyclically across the selected columns: two tokens into four columns
	 * give t0,t1,t0,t1. A Long.MIN_VALUE time means each cell uses its own row time.
	 */
	private void pasteRow(int row, long time, int timesOffset, int[] selectedColumns, String[] tok, boolean skipReliable) {
        if (tok.length <= timesOffset)
            return;

        for (int j = 0; j < selectedColumns.length; j++) {
			String value = timesOffset >= tok.length ? "" : tok[timesOffset + j % (tok.length - timesOffset)];
			int column = selectedColumns[j];
            pasteCell(time == Long.MIN_VALUE ? getTime(row, column) : time, column, value, skipReliable, false, false);
        }
	}

	/**
	 * Writes one cell when its column type is editable. Comments and flag-source cells change only
	 * existing times. A missing time gets a new value only in an irregular series. Existing values
	 * obey the skip rules: skipBadFlags leaves reliable values alone, and adding
	 * skipDoubtfulValues also leaves doubtful ones.
	 */
	private void pasteCell(long time, int selectedColumn, Object value, boolean skipBadFlags, boolean skipDoubtfulValues, boolean manualChangesOnly) {
		int mc = table.getColumnModel().getColumn(selectedColumn).getModelIndex();
        TimeSeriesArray array = seriesModel.getTimeSeriesArray(mc);
        ColumnType columnType = seriesModel.getColumnType(mc);
        int flagSourceIndex = seriesModel.getFlagSourceColumnIndex(mc);
        if (tableOptions.getColumnEditablePeriod(array, columnType, flagSourceIndex) == Period.NEVER)
			return;
		int index = array.indexOfTime(time);
		// In manual-changes-only mode, any cell without a value at this time, or whose value
		// source is not 1, is left alone.
		if (manualChangesOnly && (index == -1 || array.getValueSource(index) != 1))
					return;
		if (seriesModel.getColumnType(mc) == ColumnType.COMMENT) {
			if (index == -1)
				return;
			markArrayChanged(array);
			String comment = TextUtils.trimToNull(value.toString());
			array.setComment(index, comment);
			return;
		} else if (seriesModel.getColumnType(mc) == ColumnType.FLAG_SOURCE_COLUMN) {
			if (index == -1)
				return;
			// Null or empty text sets flag source 0. A lookup result of -128 leaves the cell
			// unchanged.
			byte flagSource = value != null && value != ""
									? tableOptions.getFlagSource(String.valueOf(value))
	                				: 0;
			if (flagSource == -128)
				return;
			markArrayChanged(array);
			array.setColumnFlagSource(index, seriesModel.getFlagSourceColumnStorageKey(mc), flagSource);
			return;
		}
		if (index == -1) {
			// no value at this time yet: only an irregular series can get a new time
			if (array.getTimeStep().isRegular())
				return;
			markArrayChanged(array);
			lastActionCausedTimeChange = true;
            float valueToPaste;
            if (tableOptions.isLabelsVisible(array))
                valueToPaste = getLabelValue(value, time, array);
            else
                valueToPaste = parseFloat(value);
            array.putValue(time, valueToPaste);
		} else {
			if (skipBadFlags) { // only overwrite values that are not reliable (nor doubtful)
				if (skipDoubtfulValues) {
					if (array.isValueReliable(index) || array.isValueDoubtful(index))
						return;
				} else if (array.isValueReliable(index))
					return;
			}
			markArrayChanged(array);
			if ("".equals(value) && manualChangesOnly)
				array.setFlag(index, Flag.COMPLETED_UNRELIABLE.toByte());
            float dataToPaste;
            if (tableOptions.isLabelsVisible(array))
                dataToPaste = getLabelValue(value, time, array);
            else
                dataToPaste = parseFloat(value);
			// Outside a local-datum column, the pasted number is stored relative to the header
			// height: with height 2.0, a pasted 5.0 is stored as 3.0.
			double height = array.getHeader().getHeight();
			if (!seriesModel.isLocalDatum(mc) && !Double.isNaN(height))
				dataToPaste = (float)(dataToPaste - height); // relative to datum - if not localdatum
			array.setValue(index, dataToPaste);
		}
	}

	/**
	 * Tries the label mapping for this series and time first, and parses the text as a number when
	 * no label matches.
	 */
	private float getLabelValue(Object value, long time, TimeSeriesArray seriesArray) {
		if (value == null)
			return Float.NaN;
		final float v = tableOptions.getLabelValue(seriesArray, time, String.valueOf(value));
		if (Float.isNaN(v))
			return parseFloat(value);
		return v;
	}

	/**
	 * Must run before an array is mutated. Arrays are compared by identity, and the snapshot
	 * duplicate is taken only on the first change, so originalChangedTimeSeriesArrays keeps the
	 * pre-edit state.
	 */
	private void markArrayChanged(TimeSeriesArray array) {
		if (!lastActionChangedTimeSeriesArrays.containsSame(array))
			lastActionChangedTimeSeriesArrays.add(array);
		if (!changedTimeSeriesArrays.containsSame(array)) {
			originalChangedTimeSeriesArrays.add(array.duplicate());
			changedTimeSeriesArrays.add(array);
		}
	}

	/**
	 * Extends a selection with consecutive indices after its last one until it has count entries,
	 * capped at maxRow. For an empty selection it starts at index 0; an empty selection with count
	 * 1 stays empty.
	 */
	private static int[] resizeSelectedIndices(int[] indices, int count, int maxRow) {
		if (indices.length >= count)
			return indices;
		if (count == 1)
			count = indices.length;
		int r = indices.length == 0 ? 0 : indices[indices.length - 1] + 1;
		int n;
		if (maxRow == Integer.MAX_VALUE)
			n = count;
		else {
			n = indices.length + (maxRow - r + 1);
			n = Math.min(n, count);
		}
		int[] resized = Clasz.ints.resizeArray(indices, n);
		for (int i = indices.length; i < resized.length; i++) {
			resized[i] = r;
			r++;
		}
		return resized;
	}

	/**
	 * Compresses ascending runs into intervals: [1,2,3,7,8] becomes set(1,3) then add(7,8). The
	 * first interval replaces the old selection. All but the last interval are applied while
	 * disableEvents is held, and the last one after it is released.
	 */
	private void setSelectedIndices(ListSelectionModel selectionModel, int[] indices) {
		if (indices.length == 0) {
			selectionModel.clearSelection();
			return;
		}
		boolean firstSelection = true;
		int p1 = indices[0];
		int p2 = p1;
		try (AutoOff off = disableEvents.set()) {
			for (int i = 1; i < indices.length; i++) {
				int index = indices[i];
				if (index != p2 + 1) {
					if (firstSelection) {
						selectionModel.setSelectionInterval(p1, p2);
						firstSelection = false;
					} else
						selectionModel.addSelectionInterval(p1, p2);
					p1 = index;
				}
				p2 = index;
			}
		}
		if (firstSelection)
			selectionModel.setSelectionInterval(p1, p2);
		else
			selectionModel.addSelectionInterval(p1, p2);
	}

	/**
	 * Long.MIN_VALUE marks text that is not a time in the current date format.
	 */
	private long parseTime(String p) {
		try {
			return dateFormat.parse(p).getTime();
		} catch (ParseException e) {
			return Long.MIN_VALUE;
		}
	}

	/**
	 * Numbers pass straight through. Text has the locale grouping separator removed and is parsed
	 * with the locale decimal separator, so "1,234.5" gives 1234.5 when those are ',' and '.'.
	 * Unparsable text yields NaN.
	 */
	private static float parseFloat(Object value) {
		if (value == null)
			return Float.NaN;
		if (value instanceof Number)
			return ((Number)value).floatValue();
		String s = value.toString();
		char groupSeparator = TextUtils.getGroupingSeparator();
		if (s.indexOf(groupSeparator) != -1)
			s = TextUtils.replaceAll(s, Character.toString(groupSeparator), "");
		return (float)TextUtils.tryParseDouble(s, TextUtils.getDecimalSeparator(), Double.NaN);
	}

	public void setMaxInterpolationGap(int maxInterpolationGap) {
		this.maxInterpolationGap = maxInterpolationGap;
	}

	public int getMaxInterpolationGap() {
		return maxInterpolationGap;
	}

	/**
	 * Linear fill without a gap limit, including missing values and adding the manual-edited mark.
	 */
	public void fillGapLinear() {
		fill(TimeSeriesFillers.LINEAR_FILLER, true);
	}

	public void setDateFormat(FastDateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	public void setHistoricalValuesArray(TimeSeriesArray array) {
		copyHistoricalValuesArray = array;
	}

	/**
	 * Only ever shows the extra items, and only when a historical array has been supplied.
	 */
	public void setCopyHistoricalValuesVisible() {
		if (copyHistoricalValuesArray != null)
			for (JComponent component : extraComponents)
				component.setVisible(true);
	}

	/**
	 * Times are rounded to whole seconds, as insertTimeActionListener does; finishEditAction sends
	 * only the times-changed callback because no array changed.
	 */
	public void addTimes(long[] times) {
		for (long t : times)
			extraTimes.add(DateUtils.roundTimeToWholeSeconds(t));
		lastActionCausedTimeChange = true;
		finishEditAction();
	}

	public boolean isExpressionDialogVisible() {
		if (filterByExpressionDialog != null && filterByExpressionDialog.isVisible())
			return true;
		if (applyExpressionDialog != null && applyExpressionDialog.isVisible())
			return true;
		return false;
	}

	/**
	 * True while the tree or expression filter dialog is on screen.
	 */
	public boolean isTimesFiltered() {
		if (filterTreeDialog != null && filterTreeDialog.isVisible())
			return true;
		if (filterByExpressionDialog != null && filterByExpressionDialog.isVisible())
			return true;
		return false;
	}

	/**
	 * Applies the tree filter and then the expression filter, each only if its dialog has been
	 * created.
	 */
	public long[] filterTimes(long[] times) {
		if (filterTreeDialog == null && filterByExpressionDialog == null)
			return times;

		long[] filtered = times;
		if (filterTreeDialog != null)
			filtered = filterTreeDialog.filterTimes(filtered);
		if (filterByExpressionDialog != null)
			filtered = filterByExpressionDialog.filterTimes(filtered);
		return filtered;
	}

	@Override
	public void dispose() {
		if (filterTreeDialog != null)
			filterTreeDialog.dispose();
		if (filterByExpressionDialog != null)
			filterByExpressionDialog.dispose();
		if (applyExpressionDialog != null)
			applyExpressionDialog.dispose();
	}

	/**
	 * Checked first by timeOfValidityFillActionListener, which only shows a message while this is
	 * false.
	 */
	public void setTimeOfValiditySelected(boolean timeOfValiditySelected) {
		this.timeOfValiditySelected = timeOfValiditySelected;
	}

	public void setTimeOfValidityContext(TimeOfValidityContext timeOfValidityContext) {
		this.timeOfValidityContext = timeOfValidityContext;
	}

	public TimeOfValidityContext getTimeOfValidityContext() {
		return timeOfValidityContext;
	}

	public void setCustomTimeShiftForwardActionListener(
            ActionListener customTimeShiftForwardActionListener) {
        this.customTimeShiftForwardActionListener = customTimeShiftForwardActionListener;
    }

	public void setCustomTimeShiftBackwardActionListener(
            ActionListener customTimeShiftBackwardActionListener) {
        this.customTimeShiftBackwardActionListener = customTimeShiftBackwardActionListener;
    }
}
