/*
 * Builds and runs the right-click menu of a time-series table. It offers selection helpers,
 * filtering by tree or by expression, export, and edits of values, times, flags and comments
 * through direct cell editing, the clipboard, fillers, time shifts, trends, fits and calibration.
 * The owner constructs it, calls init to build the items and bind the table, the times table and
 * its listeners, and calls initTimeSeriesArrays to hand over the data before the menu is shown or
 * any action runs. Edits write straight into the TimeSeriesArray objects reached through the table
 * model, and markArrayChanged records every array touched by the current action. finishEditAction
 * then stamps user and value source against the stored originals, fires the change listeners and
 * callbacks, and resets the per-action state; dialogs made on demand are closed together by
 * dispose.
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
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArraySegmentIterator;
import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Disposables;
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
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesFillers;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.ValueSource;

/**
 * JPopupMenuPlus supplies add and addMenu overloads that take a label, an optional key stroke, an
 * optional icon name and a listener, and return the created component. init keeps that component
 * in a field or an edit-group list wherever its visibility has to change later.
 */
public final class TimeSeriesTableBeanContextMenu extends JPopupMenuPlus implements Disposable {

    /**
     * Collects the dialogs created lazily (filter tree, filter expression, apply expression, fit
     * values) so that dispose() closes them all in one call.
     */
    private final Disposables disposables = new Disposables();
    /**
     * Only checkMenuItemsVisible reads the type, to hide the items that do not apply to
     * UNIT_HYDRO_GRAPH tables.
     */
    @SuppressWarnings({"FieldCanBeLocal"})
    private final Type type;
    /**
     * Switch shared with the owner: set() inside try-with-resources suppresses selection events
     * while a selection is rebuilt interval by interval, so listeners are not flooded with
     * intermediate states.
     */
    private final AutoOff disableEvents;
    private JTable table = null;
    private JTable timesColumn = null;
    /**
     * Only handed to the filter tree dialog, so it builds its tree from what the table currently
     * shows.
     */
    private TimeSeriesArrays visibleTimeSeriesArrays;
    private TimesColumnModel timesColumnModel = null;
    private TimeSeriesTableModel seriesModel = null;
    private TableOptions tableOptions = null;
    private Listeners<TimeSeriesArray> changeListeners = null;
    /**
     * GMT fallback format; init and setDateFormat replace it. parseTime uses it to recognise times
     * in pasted text, and the time-of-validity gap warning uses it to format its time.
     */
    private FastDateFormat dateFormat = FastDateFormat.getInstance("dd - MMM - yyyy HH:mm", TimeZoneUtils.GMT, Locale.US, null);
    private HeaderRenderer headerRenderer = null;
    /**
     * A no-op default lets finishEditAction call it unconditionally; the setter refuses null so
     * this field is never null.
     */
    private ActionListener chartBeanDirtyActionListener = actionEvent -> {/* do nothing */}; //see setChartBeanDirtyActionListener(...)

    private ActionListener timesChangedActionListener = null;
    private ActionListener valuesOrFlagsChangedActionListener = null;
    /**
     * Both custom shift listeners are read only inside init. A setter called after init has no
     * effect on the menu items that init already built.
     */
    private ActionListener customTimeShiftForwardActionListener = null;
    private ActionListener customTimeShiftBackwardActionListener = null;

    private TimeSeriesArrays timeSeriesArrays = null;
    /**
     * Session-wide record of edited arrays, filled by markArrayChanged. The first time an array
     * enters it, a duplicate of that array is added to the next collection as its original.
     * removeTimes and finishEditAction look the originals up by header.
     */
    private TimeSeriesArrays changedTimeSeriesArrays = null;
    private TimeSeriesArrays originalChangedTimeSeriesArrays = null;
    /**
     * Source for "retrieve historical values". historicalValueCopyActionListener reads its period
     * unconditionally, so it must be set before that item can be used; the item stays hidden until
     * setCopyHistoricalValuesVisible runs with this field set.
     */
    private TimeSeriesArray copyHistoricalValuesArray = null;
    private Period visiblePeriod = null;
    /**
     * Extra times that the table shows besides the arrays' own times. insertTime and addTimes
     * append to it, and removeTimes takes entries out again. Each such change sets
     * lastActionCausedTimeChange so the owner rebuilds the times.
     */
    private ArrayList<Long> extraTimes = null;

    /**
     * Edit groups whose visibility show() recomputes from whether any array has an editable column
     * of the matching type. extraComponents is handled separately and holds only the
     * historical-values item.
     */
    private final ArrayList<JComponent> valueEditComponents = new ArrayList<>();
    private final ArrayList<JComponent> commentEditComponents = new ArrayList<>();
    private final ArrayList<JComponent> flagEditComponents = new ArrayList<>();
    private final ArrayList<JComponent> extraComponents = new ArrayList<>();

    private TimeSeriesExpressionDialog applyExpressionDialog = null;
    private FitValuesDialog fitValuesDialog = null;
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

    @SuppressWarnings("unused")
    public void setConfig(final Config config) {
        this.config = config;
    }

    private Config config = null;
    private TimeOfValidityContext timeOfValidityContext = null;

    /**
     * Per-action accumulator: markArrayChanged adds to it and finishEditAction drains it. An
     * action that changes nothing leaves it empty, and then at most the times listener fires.
     */
    private final TimeSeriesArrays lastActionChangedTimeSeriesArrays = new TimeSeriesArrays(TimeSeriesHeader.class, 0);
    private boolean lastActionCausedTimeChange = false;

    /**
     * Read by the fill lambdas at click time, so a new value from the options dialog or from the
     * setter applies to the next block or linear fill without rebuilding the menu.
     */
    private int maxInterpolationGap = Integer.MAX_VALUE;
    /**
     * Checked by the time-of-validity action. It changes only through the setter, while init
     * decides whether to add that item from its own parameter.
     */
    private boolean timeOfValiditySelected = false;

    /**
     * Only stores the type and the shared event switch. The menu stays empty, and the table fields
     * stay null, until init runs.
     */
    public TimeSeriesTableBeanContextMenu(final Type type, final AutoOff disableEvents) {
        this.type = type;
        this.disableEvents = disableEvents;
    }

    /**
     * Binds the table, the separate times table, the date format and the owner's listeners, then
     * adds the items in display order. Items whose visibility changes later are captured in fields
     * or in the edit-group lists.
     */
    public void init(final Component invoker, final JTable table, final JTable timesTable, final FastDateFormat dateFormat,
                     final ActionListener timesChangedActionListener, final ActionListener valuesOrFlagsChangedActionListener,
                     final ActionListener highlightInWorkflowNavigatorActionListener, final TableOptions tableOptions,
                     final Listeners<TimeSeriesArray> changeListeners, final boolean timeOfValiditySelected) {
        this.table = table;
        this.timesColumn = timesTable;
        this.dateFormat = dateFormat;
        this.timesChangedActionListener = timesChangedActionListener;
        this.valuesOrFlagsChangedActionListener = valuesOrFlagsChangedActionListener;
        this.tableOptions = tableOptions;
        this.changeListeners = changeListeners;

        // The popup is registered as the invoker's context menu, with icons loaded from the
        // "icons" resource folder next to this class.
        setInvoker(invoker);
        setIconResource(getClass(), "icons");
        setTextPrefixedWithNumber(false);
        registerAsContextMenu();

        //Selection
        add(Messages.get("select.all"), KeyStrokes.CTRL_A, actionEvent -> TimeSeriesTableBeanContextMenu.this.table.selectAll());
        add(Messages.get("deselect.all"), KeyStrokes.ALT_SHIFT_A, TimeSeriesTableBeanContextMenu.this::deselectAllActionListener);
        add(Messages.get("select.column"), KeyStrokes.CTRL_SPACE, TimeSeriesTableBeanContextMenu.this::selectColumnActionListener);
        add(Messages.get("select.row"), KeyStrokes.SHIFT_SPACE, TimeSeriesTableBeanContextMenu.this::selectRowActionListener);
        addSeparator();
        add(Messages.get("expand.selection"), KeyStrokes.CTRL_E, TimeSeriesTableBeanContextMenu.this::expandSelectionActionListener);
        addSeparator();
        // Both filter dialogs outlive the click; their filters reach the table through filterTimes
        // once timesChangedActionListener makes the owner rebuild its rows.
        filterByTreeMenuItem = add(Messages.get("filter.by.tree"), KeyStrokes.CTRL_ALT_F, TimeSeriesTableBeanContextMenu.this::filterByTreeActionListener);
        add(Messages.get("filter.by.expression") + "...", KeyStrokes.CTRL_SHIFT_X, TimeSeriesTableBeanContextMenu.this::filterByExpressionActionListener);

        //Highlight in workflow navigator
        addSeparator();
        // The caller's listener is used unchanged. The item is hidden for unit hydrograph tables.
        highlightInWorkflowNavigatorMenuItem = add(Messages.get("highlight.in.workflowNavigator"), KeyStrokes.CTRL_W, highlightInWorkflowNavigatorActionListener);

        //Export
        addSeparator();
        saveAsMenuItem = add(Messages.get("saveas"), KeyStrokes.CTRL_SHIFT_S, TimeSeriesTableBeanContextMenu.this::saveAsActionListener);

        //Value editting
        JPopupMenu.Separator separator;
        // The separator joins valueEditComponents so it disappears together with the value items
        // when no value column is editable.
        add(separator = new JPopupMenu.Separator());
        valueEditComponents.add(separator);
        valueEditComponents.add(add(Messages.get("edit.value"), KeyStrokes.F2, TimeSeriesTableBeanContextMenu.this::editValueActionListener));
        // checkEditTimesMenusVisible filters the time-editing items a second time after show() has
        // made the group visible, so these appear only for irregular, editable series in the
        // normal view.
        valueEditComponents.add(editTimeMenuItem = add(Messages.get("edit.time"), KeyStrokes.SHIFT_F2, TimeSeriesTableBeanContextMenu.this::editTimeActionListener));
        valueEditComponents.add(insertTimeMenuItem = add(Messages.get("insert.time"), KeyStrokes.INSERT, "insertRow.svg", TimeSeriesTableBeanContextMenu.this::insertTimeActionListener));
        // Both removal items call removeTimes over all columns. The flag chooses between a MANUAL
        // and an AUTOMATIC value source for entries that are marked deleted rather than removed.
        valueEditComponents.add(removeTimeMenuItem = add(Messages.get("remove.time"), KeyStrokes.CTRL_BACK_SPACE, "deleteRow.svg", e -> TimeSeriesTableBeanContextMenu.this.removeTimeActionListener(true)));
        valueEditComponents.add(removeTimeTillReimportMenuItem = add(Messages.get("remove.time_till_reimport"), null, "deleteRow.svg", e -> TimeSeriesTableBeanContextMenu.this.removeTimeActionListener(false)));
        valueEditComponents.add(restoreRemovedTimesMenuItem = add(Messages.get("restore.time"), null, TimeSeriesTableBeanContextMenu.this::undeleteActionListener));

        valueEditComponents.add(add(Messages.get("delete.manual.edits"), e -> deleteManualEdits()));
        addSeparator();
        valueEditComponents.add(add(Messages.get("cut"), KeyStrokes.CTRL_X, "cut.svg", TimeSeriesTableBeanContextMenu.this::cutActionListener));
        // The copy submenu belongs to no edit group, so copying stays available when nothing is
        // editable.
        JMenuPlus copyMenuPlus = addMenu(Messages.get("copy"));
        copyMenuPlus.add(Messages.get("copy"), KeyStrokes.CTRL_C, "copy.svg", TimeSeriesTableBeanContextMenu.this::copyActionListener);
        copyMenuPlus.add(Messages.get("copy.values.only"), KeyStrokes.CTRL_SHIFT_C, TimeSeriesTableBeanContextMenu.this::copyValuesOnlyActionListener);
        copyMenuPlus.add(Messages.get("copy.reliable.values.only"), TimeSeriesTableBeanContextMenu.this::copyReliableValuesOnlyActionListener);
        copyMenuPlus.add(Messages.get("copy.reliable.and.doubtful.values.only"), TimeSeriesTableBeanContextMenu.this::copyReliableAndDoubtfulValuesOnlyActionListener);
        copyMenuPlus.add(Messages.get("copy.times.only"), TimeSeriesTableBeanContextMenu.this::copyTimesOnlyActionListener);
        copyMenuPlus.add(Messages.get("copy.headers.only"), TimeSeriesTableBeanContextMenu.this::copyHeadersOnlyActionListener);
        copyMenuPlus.add(Messages.get("copy.values.times.only"), KeyStrokes.ALT_SHIFT_C, TimeSeriesTableBeanContextMenu.this::copyValuesAndTimesOnlyActionListener);
        valueEditComponents.add(add(Messages.get("paste"), KeyStrokes.CTRL_V, "paste.svg", TimeSeriesTableBeanContextMenu.this::pasteActionListener));
        JMenuPlus clearMenuPlus = addMenu(Messages.get("clear"));
        valueEditComponents.add(clearMenuPlus);
        // The first flag reaches pasteCell as onlyUnreliable. Plain clear empties every selected
        // cell. "Doubtfuls" passes (true, false) and skips reliable values, so doubtful and
        // unreliable ones are cleared. "Unreliables" passes (true, true) and also skips doubtful
        // values.
        clearMenuPlus.add(add(Messages.get("clear"), KeyStrokes.DELETE, event -> TimeSeriesTableBeanContextMenu.this.clear(false, false, false)));
        clearMenuPlus.add(add(Messages.get("clear.doubtfuls"), event -> TimeSeriesTableBeanContextMenu.this.clear(true, false, false)));
        clearMenuPlus.add(add(Messages.get("clear.unreliables"), event -> TimeSeriesTableBeanContextMenu.this.clear(true, true, false)));

        //Transformations
        addSeparator();
        JMenuPlus fillMenuPlus = addMenu(Messages.get("fill.missings.and.unreliables"));
        valueEditComponents.add(fillMenuPlus);
        // The two-argument fill sets markModified to true. The true argument here limits the fill
        // to missing segments within the selected times, with the gap limit taken from
        // maxInterpolationGap when clicked.
        fillMenuPlus.add(Messages.get("fill.missings.and.unreliables.block"), KeyStrokes.CTRL_B, event -> fill(TimeSeriesFillers.createBlockMaxGapFiller(maxInterpolationGap), true));
        fillMenuPlus.add(Messages.get("fill.missings.and.unreliables.linear"), KeyStrokes.CTRL_L, event -> fill(TimeSeriesFillers.createLinearMaxGapFiller(maxInterpolationGap), true));
        // Pastes the clipboard into the non-reliable cells and then fills the remaining gaps
        // linearly; see clipboardFillActionListener.
        fillMenuPlus.add(Messages.get("fill.missings.and.unreliables.clipboard"), KeyStrokes.CTRL_SHIFT_V, TimeSeriesTableBeanContextMenu.this::clipboardFillActionListener);
        fillMenuPlus.add(Messages.get("fill.missings.and.unreliables.set.max.fill.gap"), KeyStrokes.CTRL_SHIFT_F, TimeSeriesTableBeanContextMenu.this::optionButtonActionListener);

        advancedShiftMenu = addMenu(Messages.get("shift"));
        valueEditComponents.add(advancedShiftMenu);
        timeShiftMenuItem = add(Messages.get("timeshift.editor"), KeyStrokes.CTRL_T, TimeSeriesTableBeanContextMenu.this::timeShiftButtonActionListener);
        advancedShiftMenu.add(timeShiftMenuItem);
        // A custom listener replaces the built-in one-step backward shift only if it was set
        // before init.
        ActionListener shiftTimeSeriesBackward = customTimeShiftBackwardActionListener != null ? customTimeShiftBackwardActionListener : TimeSeriesTableBeanContextMenu.this::timeShiftBackwardActionListener;
        timeShiftBackwardMenuItem = add(Messages.get("backwardTimeShift.editor"), KeyStrokes.CTRL_LEFT, shiftTimeSeriesBackward);
        advancedShiftMenu.add(timeShiftBackwardMenuItem);
        ActionListener shiftTimeSeriesForward = customTimeShiftForwardActionListener != null ? customTimeShiftForwardActionListener : TimeSeriesTableBeanContextMenu.this::timeShiftForwardActionListener;
        timeShiftForwardMenuItem = add(Messages.get("forwardTimeShift.editor"), KeyStrokes.CTRL_RIGHT, shiftTimeSeriesForward);
        advancedShiftMenu.add(timeShiftForwardMenuItem);

        valueEditComponents.add(add(Messages.get("apply.expression") + "...", KeyStrokes.CTRL_F, TimeSeriesTableBeanContextMenu.this::applyExpressionActionListener));
        valueEditComponents.add(add(Messages.get("fit.values") + "...", KeyStrokes.CTRL_J, TimeSeriesTableBeanContextMenu.this::fitValuesActionListener));
        // Kept in a field and also placed in the value group, so show() hides it together with the
        // other value edits.
        undoTrendDevianceMenuItem = add(Messages.get("function.editor.calibration"), KeyStrokes.CTRL_M, TimeSeriesTableBeanContextMenu.this::undoTrendDevianceActionListener);
        valueEditComponents.add(undoTrendDevianceMenuItem);
        valueEditComponents.add(add(Messages.get("function.editor.trend"), KeyStrokes.CTRL_N, TimeSeriesTableBeanContextMenu.this::trendToValueActionListener));

        //Comment and manual marking
        addSeparator();
        JMenuPlus commentMenuPlus = addMenu(Messages.get("comment"));
        commentEditComponents.add(commentMenuPlus);
        // Adding a comment asks for the text first. Clearing comments passes markModified false,
        // so only the comment changes and the value is not stamped as manually edited.
        commentMenuPlus.add(add(Messages.get("comment.add"), KeyStrokes.CTRL_INSERT, TimeSeriesTableBeanContextMenu.this::addCommentActionListener));
        commentMenuPlus.add(add(Messages.get("comment.clear"), KeyStrokes.CTRL_DELETE, event -> TimeSeriesTableBeanContextMenu.this.fill(TimeSeriesFillers.CLEAR_COMMENTS, false, false)));

        JMenuPlus markMenuPlus = addMenu(Messages.get("mark"));
        flagEditComponents.add(markMenuPlus);
        // The reliability marks and the accumulation reset use the three-argument fill with
        // markModified false. The dried, inundated, ice and detection-range marks below use the
        // two-argument form, which also stamps the touched values as manually edited.
        markMenuPlus.add(Messages.get("mark.reliable"), KeyStrokes.CTRL_R, event -> fill(TimeSeriesFillers.MANUAL_MARK_RELIABLE, false, false));
        markMenuPlus.add(Messages.get("mark.doubtful"), KeyStrokes.CTRL_D, event -> fill(TimeSeriesFillers.MANUAL_MARK_DOUBTFUL, false, false));
        markMenuPlus.add(Messages.get("mark.unreliable"), KeyStrokes.CTRL_U, event -> fill(TimeSeriesFillers.MANUAL_MARK_UNRELIABLE, false, false));
        markMenuPlus.add(Messages.get("mark.startUnreliable"), KeyStrokes.CTRL_SHIFT_U, event -> fill(TimeSeriesFillers.START_UNRELIABLE, false, false));

        markMenuPlus.add(Messages.get("mark.dried"), KeyStrokes.CTRL_Y, event -> fill(TimeSeriesFillers.MARK_DRIED, false));
        markMenuPlus.add(Messages.get("mark.inundated"), KeyStrokes.CTRL_N, event -> fill(TimeSeriesFillers.MARK_INUNDATED, false));
        markMenuPlus.add(Messages.get("mark.ice"), KeyStrokes.CTRL_I, event -> fill(TimeSeriesFillers.MARK_ICE, false));
        markMenuPlus.add(Messages.get("mark.accumulationReset"), KeyStrokes.CTRL_ALT_SHIFT_E, event -> fill(TimeSeriesFillers.MARK_ACCUMULATIVE_RESET, false, false));

        markMenuPlus.add(Messages.get("range.inside"), KeyStrokes.CTRL_SHIFT_I, event -> fill(TimeSeriesFillers.MARK_INSIDE_DETECTION_RANGE, false));
        markMenuPlus.add(Messages.get("range.below"), KeyStrokes.CTRL_SHIFT_B, event -> fill(TimeSeriesFillers.MARK_BELOW_DETECTION_RANGE, false));
        markMenuPlus.add(Messages.get("range.above"), KeyStrokes.CTRL_SHIFT_A, event -> fill(TimeSeriesFillers.MARK_ABOVE_DETECTION_RANGE, false));
        markMenuPlus.add(Messages.get("range.varying"), KeyStrokes.CTRL_SHIFT_V, event -> fill(TimeSeriesFillers.MARK_VARYING_DETECTION_RANGE, false));

        markMenuPlus.add(new JPopupMenu.Separator());
        // Clearing marks runs two separate fills, one for reliability and one for state; see
        // clearManualMarksActionListener.
        markMenuPlus.add(Messages.get("mark.clear"), KeyStrokes.SHIFT_DELETE, TimeSeriesTableBeanContextMenu.this::clearManualMarksActionListener);

        //Fill tv
        if (timeOfValiditySelected) {
            markMenuPlus.add(new JPopupMenu.Separator());
            markMenuPlus.add(Messages.get("tv.update.until.cursor"), KeyStrokes.CTRL_SHIFT_T, TimeSeriesTableBeanContextMenu.this::timeOfValidityFillActionListener);
        }

        //Retrieve historical value button
        addSeparator();
        this.extraComponents.add(add(Messages.get("retrieve.historical.values"), KeyStrokes.CTRL_ALT_H, TimeSeriesTableBeanContextMenu.this::historicalValueCopyActionListener));

        //Hide extra components until they are made visible
        for (JComponent extraComponent : extraComponents) {
            extraComponent.setVisible(false);
        }
    }

    @Override
    public void show(final Component invoker, final int x, final int y) {
        // Visibility is recomputed on every show, because editability can change between openings.
        // checkMenuItemsVisible then refines the time and shift items inside the value group.
        SwingUtils.setVisible(valueEditComponents, anyColumnEditable(ColumnType.VALUE));
        SwingUtils.setVisible(flagEditComponents, anyColumnEditable(ColumnType.FLAG));
        SwingUtils.setVisible(commentEditComponents, anyColumnEditable(ColumnType.COMMENT));
        checkMenuItemsVisible();
        super.show(invoker, x, y);
    }

    /**
     * Returns true as soon as one array's editable period for the column type is not NEVER. With
     * no arrays it returns false, which hides the whole group.
     */
    private boolean anyColumnEditable(final ColumnType columnType) {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            if (tableOptions.getColumnEditablePeriod(timeSeriesArrays.get(i), columnType, -1) != Period.NEVER) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by the owner whenever the data or the model changes. changedTimeSeriesArrays and
     * originalChangedTimeSeriesArrays are the caller's collections; markArrayChanged appends to
     * them, so their contents survive across actions.
     */
    public void initTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays, final TimeSeriesArrays changedTimeSeriesArrays,
                                     final TimeSeriesArrays originalChangedTimeSeriesArrays, final TimeSeriesArrays visibleTimeSeriesArrays,
                                     final TimesColumnModel timesColumnModel, final TimeSeriesTableModel seriesModel,
                                     final ArrayList<Long> extraTimeList, final Period visiblePeriod, final HeaderRenderer headerRenderer) {
        this.timeSeriesArrays = timeSeriesArrays;
        this.changedTimeSeriesArrays = changedTimeSeriesArrays;
        this.originalChangedTimeSeriesArrays = originalChangedTimeSeriesArrays;
        this.visibleTimeSeriesArrays = visibleTimeSeriesArrays;
        this.timesColumnModel = timesColumnModel;
        this.seriesModel = seriesModel;
        this.headerRenderer = headerRenderer;
        // Dialogs that already exist are re-pointed at the new model, so their expressions
        // evaluate against the current columns.
        if (filterByExpressionDialog != null) {
            filterByExpressionDialog.setTimeSeriesTableModel(seriesModel);
        }
        if (applyExpressionDialog != null) {
            applyExpressionDialog.setTimeSeriesTableModel(seriesModel);
        }
        this.extraTimes = ObjectUtils.unsafe(extraTimeList);
        this.visiblePeriod = visiblePeriod;
        // A visible tree filter is rebuilt from the new visible arrays; a hidden one is refreshed
        // when it is next opened.
        if (filterTreeDialog != null && filterTreeDialog.isVisible()) {
            filterTreeDialog.update(visibleTimeSeriesArrays);
        }
        checkMenuItemsVisible();
    }

    /**
     * Runs from show() and from initTimeSeriesArrays, so the menu is correct both when it opens
     * and after a data change while it is open.
     */
    private void checkMenuItemsVisible() {
        checkEditTimesMenusVisible();
        if (type == Type.UNIT_HYDRO_GRAPH) {
            hideMenusNotApplicableToUnitHG();
        }
    }

    private void checkEditTimesMenusVisible() {
        // No data has been handed over yet, so the items keep their current visibility.
        if (timeSeriesArrays == null) {
            return;
        }
        final JMenuItem editTimeMenuItem = get(this.editTimeMenuItem);
        final JMenuItem insertTimeMenuItem = get(this.insertTimeMenuItem);
        final JMenuItem removeTimeMenuItem = get(this.removeTimeMenuItem);
        final JMenuItem removeTimeTillReimportMenuItem = get(this.removeTimeTillReimportMenuItem);
        final JMenuItem restoreRemovedTimesMenuItem = get(this.restoreRemovedTimesMenuItem);
        final JMenuItem timeShiftMenuItem = get(this.timeShiftMenuItem);
        final JMenuItem timeShiftBackwardMenuItem = get(this.timeShiftBackwardMenuItem);
        final JMenuItem timeShiftForwardMenuItem = get(this.timeShiftForwardMenuItem);

        TimeSeriesTableViewMode timeSeriesTableViewMode = seriesModel.getViewMode();
        boolean anyColumnEditable = anyColumnEditable(ColumnType.VALUE);
        boolean hasIrregularTimeStep = timeSeriesArrays.containsIrregularTimeStep();
        // Editing and shift items exclude each other. With one irregular series plus editable
        // values in NORMAL view, edit, insert and remove time show and the shift items hide. With
        // a common regular step and no irregular series, the shift items show instead. Any view
        // mode other than NORMAL hides both.
        boolean visibleEditTimes = hasIrregularTimeStep && anyColumnEditable && timeSeriesTableViewMode == TimeSeriesTableViewMode.NORMAL;
        boolean visibleShiftMenu = timeSeriesArrays.getCommonTimeStep() != null && anyColumnEditable && !hasIrregularTimeStep && timeSeriesTableViewMode == TimeSeriesTableViewMode.NORMAL;

        if (editTimeMenuItem != null) {
            editTimeMenuItem.setVisible(visibleEditTimes);
        }
        if (insertTimeMenuItem != null) {
            insertTimeMenuItem.setVisible(visibleEditTimes);
        }
        if (removeTimeMenuItem != null) {
            removeTimeMenuItem.setVisible(visibleEditTimes);
        }
        if (removeTimeTillReimportMenuItem != null) {
            removeTimeTillReimportMenuItem.setVisible(visibleEditTimes);
        }
        if (restoreRemovedTimesMenuItem != null) {
            // Restoring also needs deleted rows to be visible and at least one deleted entry,
            // since otherwise there is nothing to bring back.
            restoreRemovedTimesMenuItem.setVisible(
                    visibleEditTimes &&
                            seriesModel.isDeletedVisible() &&
                            timeSeriesArrays.containsDeleted());
        }

        if (timeShiftMenuItem != null) {
            timeShiftMenuItem.setVisible(visibleShiftMenu);
        }
        if (timeShiftBackwardMenuItem != null) {
            timeShiftBackwardMenuItem.setVisible(visibleShiftMenu);
        }
        if (timeShiftForwardMenuItem != null) {
            timeShiftForwardMenuItem.setVisible(visibleShiftMenu);
        }

        // The parent shift menu is hidden when all three children are hidden, so an empty submenu
        // never appears.
        advancedShiftMenu.setVisible(
                SwingUtils.isVisible(timeShiftMenuItem) ||
                        SwingUtils.isVisible(timeShiftBackwardMenuItem) ||
                        SwingUtils.isVisible(timeShiftForwardMenuItem));
    }

    /**
     * Hides filtering by tree, highlighting, saving and the time shift editor; the backward and
     * forward shift items stay under checkEditTimesMenusVisible's rule.
     */
    private void hideMenusNotApplicableToUnitHG() {
        if (filterByTreeMenuItem != null) {
            filterByTreeMenuItem.setVisible(false);
        }
        if (highlightInWorkflowNavigatorMenuItem != null) {
            highlightInWorkflowNavigatorMenuItem.setVisible(false);
        }
        if (saveAsMenuItem != null) {
            saveAsMenuItem.setVisible(false);
        }
        if (timeShiftMenuItem != null) {
            timeShiftMenuItem.setVisible(false);
        }
    }

    /**
     * Selects every row in which at least one selected column has a non-null cell, then appends
     * the lead row so it stays selected even if empty. Example: rows 0, 1 and 4 have data and the
     * lead is 2, so the indices are [0,1,4,2], which setSelectedIndices turns into the intervals
     * 0–1, 4 and 2.
     */
    private void selectColumnActionListener(final ActionEvent evt) {
        if (table.getRowCount() == 0) {
            return;
        }
        final int[] columnIndices = table.getSelectedColumns();
        final int leadSelectionIndex = table.getSelectionModel().getLeadSelectionIndex();
        final IntArrayBuilder selectedRowIndices = Clasz.ints.newArrayBuilder();
        for (int row = 0, n = table.getRowCount(); row < n; row++) {
            if (!isRowForSelectedColumnsEmpty(columnIndices, row)) {
                selectedRowIndices.add(row);
            }
        }
        if (leadSelectionIndex != -1) {
            selectedRowIndices.add(leadSelectionIndex);
        }

        setSelectedIndices(table.getSelectionModel(), selectedRowIndices.build());
    }

    /**
     * With no selected columns the loop never runs and every row counts as empty, so selecting by
     * column leaves just the lead row.
     */
    private boolean isRowForSelectedColumnsEmpty(final int[] columnIndices, final int row) {
        for (final int col : columnIndices) {
            if (table.getValueAt(row, col) != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Selects every column, then removes and re-adds the previous lead column so it becomes the
     * lead again and the focused cell stays in that column.
     */
    private void selectRowActionListener(final ActionEvent evt) {
        if (table.getColumnCount() == 0) {
            return;
        }
        final ListSelectionModel columnModel = table.getColumnModel().getSelectionModel();
        final int leadSelectionColumn = columnModel.getLeadSelectionIndex();
        columnModel.setSelectionInterval(0, table.getColumnCount() - 1);
        if (leadSelectionColumn == -1) {
            return;
        }
        // re-add the lead column so it stays the lead of the selection
        columnModel.removeSelectionInterval(leadSelectionColumn, leadSelectionColumn);
        columnModel.addSelectionInterval(leadSelectionColumn, leadSelectionColumn);
    }

    /**
     * The column selection is cleared with events suppressed, so only the row-selection clearing
     * that follows reaches the listeners.
     */
    private void deselectAllActionListener(final ActionEvent evt) {
        if (table.getColumnCount() == 0) {
            return;
        }
        try (AutoOff a = disableEvents.set()) {
            table.getColumnModel().getSelectionModel().clearSelection();
        }
        table.getSelectionModel().clearSelection();
    }

    /**
     * Expands the selected rows (= non consecutive time steps); i.e. selects n rows below the last selected row,
     * where all selected rows keep satisfying the translation vector.
     */
    private void expandSelectionActionListener(final ActionEvent evt) {
        if (table.getColumnCount() == 0) {
            return;
        }
        final int[] selRowIndices = table.getSelectedRows();
        int[] selStepTime = selRowIndices;
        if (selStepTime.length == 0) {
            return;
        }
        int numTimeSteps = table.getRowCount();

        int[] newSelStepTimes = new int[numTimeSteps];
        int currentStepTime = selStepTime[0];
        newSelStepTimes[0] = currentStepTime;
        // The step between new rows repeats the gaps of the original selection, and the last gap
        // is used when the cycle wraps. Example with rows [2,5] in a 12-row table: i=1 gives 5,
        // i=2 uses the last gap 3 and gives 8, i=3 gives 11, i=4 would give 14, so the array is
        // cut to [2,5,8,11]. A single selected row steps by 1 down to the end.
        for (int i = 1; i < newSelStepTimes.length; i++) {
            final int offset;
            int idx = i % selStepTime.length;
            if (idx > 0) {
                offset = selStepTime[idx] - selStepTime[idx - 1];
            } else if (selStepTime.length > 1) {
                offset = selStepTime[selStepTime.length - 1] - selStepTime[selStepTime.length - 2];
            } else {
                offset = 1;
            }
            final int nextStepTime = currentStepTime + offset;
            // The array is cut at the first row past the end, so its length is the number of rows
            // that fit.
            if (nextStepTime >= table.getRowCount()) {
                newSelStepTimes = Clasz.ints.resizeArray(newSelStepTimes, i);
                break;
            }
            newSelStepTimes[i] = nextStepTime;
            currentStepTime = nextStepTime;
        }

        setSelectedIndices(table.getSelectionModel(), newSelStepTimes);
    }

    /**
     * One tree dialog is kept for the life of the menu. If it is already visible, it is only
     * repacked and recentred. Otherwise it is refreshed and shown, and the times listener makes
     * the owner re-filter its rows through filterTimes.
     */
    private void filterByTreeActionListener(final ActionEvent evt) {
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
        filterTreeDialog = disposables.add(new TimeSeriesFilterTreeDialog(WindowUtils.getContainingWindow(table), tableOptions, timesChangedActionListener));
        filterTreeDialog.update(visibleTimeSeriesArrays);
        WindowUtils.centerToOwner(filterTreeDialog);
        filterTreeDialog.setVisible(true);
        timesChangedActionListener.actionPerformed(null);
    }

    @SuppressWarnings({"UnusedParameters", "UnusedDeclaration"})
    private void filterByExpressionApplyListener(final ActionEvent evt) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        timesChangedActionListener.actionPerformed(null);
    }

    private void filterByExpressionActionListener(final ActionEvent evt) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        // The default expression is seeded only when the dialog is first created; reopening keeps
        // whatever the user typed last.
        if (filterByExpressionDialog == null) {
            filterByExpressionDialog = disposables.add(new TimeSeriesExpressionDialog(WindowUtils.getContainingWindow(table), false, false));
            filterByExpressionDialog.setTimeSeriesTableModel(seriesModel);
            filterByExpressionDialog.setExpression(getDefaultFilterExpression());
        }
        filterByExpressionDialog.setTitle(Messages.get("filter.by.expression"));
        filterByExpressionDialog.setLocationRelativeTo(getRootPane());
        filterByExpressionDialog.setApplyListener(TimeSeriesTableBeanContextMenu.this::filterByExpressionApplyListener);
        filterByExpressionDialog.setLocationRelativeTo(getRootPane());
        filterByExpressionDialog.setVisible(true);
        timesChangedActionListener.actionPerformed(null);
    }

    /**
     * Seeds the filter from the selected cell, or from row 0 and column 0 when nothing is
     * selected. A value column named A holding 3.5 gives A==3.5, while other column types quote
     * the cell text, as in A=="x". A table without columns gets the fixed seed returned below.
     */
    private String getDefaultFilterExpression() {
        if (table.getColumnCount() == 0) {
            return "A=";
        }
        int selectedColumn = table.getSelectedColumn();
        if (selectedColumn == -1) {
            selectedColumn = 0;
        }
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            selectedRow = 0;
        }
        final int modelIndex = table.convertColumnIndexToModel(selectedColumn);
        final ColumnType columnType = seriesModel.getColumnType(modelIndex);
        final String columnName = seriesModel.getColumnName(modelIndex);
        if (columnType == ColumnType.VALUE) {
            return columnName + "==" + table.getValueAt(selectedRow, selectedColumn);
        }
        return columnName + "==\"" + table.getValueAt(selectedRow, selectedColumn) + '\"';
    }

    /**
     * Exports the selected cells: getSelectedContent cuts each selected value column to the
     * selected period, a modal dialog picks the reliabilities and statuses to keep, the arrays are
     * filtered by flags, and the remainder goes to the export routine with formats read from the
     * explorer and region configuration.
     */
    private void saveAsActionListener(final ActionEvent evt) {
        final TimeSeriesArrays selectedContent = getSelectedContent();
        if (selectedContent == null) {
            JOptionPane.showMessageDialog(getParent(), nl.ixvodex.fews.gui.Messages.get("ExportTimeSeries.PleaseSelectTimeSeriesToSave"),
                    nl.ixvodex.fews.gui.Messages.get("ExportTimeSeries.Title"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        final InteractiveTimeSeriesExporter.Reliability[] reliabilityTypes = {
                InteractiveTimeSeriesExporter.Reliability.RELIABLE, InteractiveTimeSeriesExporter.Reliability.DOUBTFUL,
                InteractiveTimeSeriesExporter.Reliability.UNRELIABLE, InteractiveTimeSeriesExporter.Reliability.MISSING,};
        final InteractiveTimeSeriesExporter.Status[] statusTypes = {
                InteractiveTimeSeriesExporter.Status.ORIGINAL, InteractiveTimeSeriesExporter.Status.COMPLETED, InteractiveTimeSeriesExporter.Status.CORRECTED,};
        final Frame frame = JOptionPane.getFrameForComponent(getRootPane());
        // Relies on config having been set through setConfig before this runs.
        final PeriodEditorDialog periodEditor = new PeriodEditorDialog(frame, true, false, false, config.getDefaultRegionConfig());
        periodEditor.setLocationRelativeTo(getRootPane());
        periodEditor.setReliabilityList(reliabilityTypes);
        periodEditor.setStatusList(statusTypes);
        periodEditor.setVisible(true);
        if (periodEditor.isCanceled()) {
            return;
        }
        final InteractiveTimeSeriesExporter.Reliability[] selectedReliability = periodEditor.getSelectedReliability();
        final InteractiveTimeSeriesExporter.Status[] selectedStatus = periodEditor.getSelectedStatus();
        frame.setCursor(Cursors.ARROW_WAIT);
        final TimeSeriesArrays filteredTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), timeSeriesArrays.size());

        //Filter time series to meet the selected status/reliability settings.
        for (int i = 0, n = selectedContent.size(); i < n; i++) {
            final TimeSeriesArray timeSeriesArray = selectedContent.get(i);
            if (timeSeriesArray.isEmpty()) {
                continue; // do not export empty time series
            }
            final TimeSeriesArray filteredTimeSeriesArray =
                    InteractiveTimeSeriesExporter.getTimeSeriesArrayFilteredByFlags(timeSeriesArray, selectedReliability, selectedStatus);
            if (!filteredTimeSeriesArray.isEmpty()) {
                filteredTimeSeriesArrays.add(filteredTimeSeriesArray);
            }
        }
        //don't export empty Timeseries (maybe produced by filtering, because no values with selected reliability
        // or status found)
        final TimeSeriesArrays exportContent = filteredTimeSeriesArrays;
        frame.setCursor(null);
        if (exportContent.isEmpty()) {
            JOptionPane.showMessageDialog(getParent(), nl.ixvodex.fews.gui.Messages.get("ExportTimeSeries.NoMatchFound"));
            return;
        }

        // Unreliable and missing values are included in the export only if the user selected those
        // reliabilities.
        final boolean includeUnreliable = Arrays.binarySearch(selectedReliability, InteractiveTimeSeriesExporter.Reliability.UNRELIABLE) >= 0;
        final boolean includeMissing = Arrays.binarySearch(selectedReliability, InteractiveTimeSeriesExporter.Reliability.MISSING) >= 0;

        try {
            // Any failure while reading the configuration or exporting is rethrown unchecked with
            // the original as cause.
            final ConfigFile explorerConfig = config.getSystemConfigFiles().getDefaults().get(SystemConfigType.EXPLORER);
            final RegionConfig regionConfig = config.unmarshalRegionConfig();
            final ExplorerComplexType explorerComplex = (ExplorerComplexType) explorerConfig.unmarshal(ExplorerComplexType.class);
            final InteractiveExportFormats interactiveExportFormats =
                    InteractiveExportFormats.createFromCastor(explorerComplex.getInteractiveExportFormats(),
                            regionConfig.getFlagSourceColumns(), regionConfig.getAttributeDefs(), explorerConfig);
            FewsGuiUtil.exportTimeSeriesFromGui(table, config, config.getDefaultRegionConfig(), exportContent,
                    includeUnreliable, includeMissing, FlagSourceColumn.NONE, interactiveExportFormats, null);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    private void editValueActionListener(final ActionEvent evt) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing(); //Stop current editing and start editing the selected cell.
        }
        // With no selection the indices are -1, which the table is then asked to edit as given.
        table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
    }

    private void editTimeActionListener(final ActionEvent evt) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing(); //Stop current editing and start editing the selected time.
        }
        // Time edits happen in column 0 of the separate times table, on the row selected in the
        // value table.
        timesColumn.editCellAt(table.getSelectedRow(), 0);
    }

    @SuppressWarnings({"UnusedParameters", "UnusedDeclaration"})
    private void applyExpressionApplyListener(final ActionEvent evt) {
        final int[] rows = table.getSelectedRows();
        final int[] columns = table.getSelectedColumns();
        final TimeSeriesTableExpression expression = applyExpressionDialog.getExpression();
        if (expression == null) {
            timesChangedActionListener.actionPerformed(null);
            return; //no expression specified
        }
        final boolean onlyMissing = applyExpressionDialog.getApplyOnlyToMissingValue();
        final boolean onlyExisting = applyExpressionDialog.getApplyOnlyToExistingValue();
        final boolean treatUnreliableAsMissing = applyExpressionDialog.getUnreliableInputAsMissing();
        for (final int row : rows) {
            for (final int column : columns) {
                final long time = seriesModel.getTime(row, column);
                pasteCell(time, column, expression.getValue(time, treatUnreliableAsMissing), onlyMissing, false, false, onlyExisting);
            }
        }
        // A null expression only refreshes the times; otherwise the changes gathered by pasteCell
        // are published here.
        finishEditAction();
    }

    @SuppressWarnings({"UnusedParameters", "UnusedDeclaration"})
    private void applyFitValuesListener(final ActionEvent evt) {
        if (table.getSelectedRows().length < 1) {
            return;
        }
        final int[] columns = table.getSelectedColumns();
        if (columns.length < 1) {
            return;
        }
        final TableColumnModel tableColumnModel = table.getColumnModel();
        final int column = columns[0];
        final int modelIndex = tableColumnModel.getColumn(column).getModelIndex();
        if (seriesModel.getColumnType(modelIndex) != ColumnType.VALUE) {
            return;
        }
        final Period period = getSelectedPeriod(column);
        final TimeSeriesArray timeSeriesArray = seriesModel.getTimeSeriesArray(modelIndex);
        final TimeSeriesArray fitToTimeSeriesArray = fitValuesDialog.getSelectedTimeSeriesArray();
        // Values are matched by time position, so a fit series with a different time step ends the
        // action without any change.
        if (!fitToTimeSeriesArray.getTimeStep().equals(timeSeriesArray.getTimeStep())) {
            return;
        }
        final boolean fitToStart = fitValuesDialog.isFitToStart();
        final boolean fitToEnd = fitValuesDialog.isFitToEnd();
        final long[] times = timeSeriesArray.toTimesArray(period);

        final long startTime = times[0];
        final int startIndex = timeSeriesArray.indexOfTime(startTime);
        final float startDiff = fitToStart ? getValueDifference(timeSeriesArray, fitToTimeSeriesArray, startTime, startIndex) : 0.0f;

        final long endTime = times[times.length - 1];
        // endIndex assumes the period's times are consecutive entries of the array starting at
        // startIndex, and i + startIndex below relies on the same layout.
        final int endIndex = startIndex + times.length - 1;
        final float endDiff = fitToEnd ? getValueDifference(timeSeriesArray, fitToTimeSeriesArray, endTime, endIndex) : 0.0f;

        final float totalFactor = endDiff - startDiff;
        final long duration = endTime - startTime;
        for (int i = 0; i < times.length; i++) {
            final long time = times[i];
            int timeSeriesIndex = fitToTimeSeriesArray.indexOfTime(time);
            if (timeSeriesIndex != -1) {
                final double val = fitToTimeSeriesArray.getValue(timeSeriesIndex);
                // A zero-length period, where only one time is selected, adds no slope term, so
                // only startDiff applies.
                timeSeriesArray.setValue(i + startIndex, (float) (val + startDiff + (duration == 0 ? 0.0 : (double) (time - startTime) / duration * totalFactor)));
            }
        }
        markArrayChanged(timeSeriesArray);
        finishEditAction();
    }

    /**
     * Target minus fit-to at the given time. The target is read at the given index, and the fit-to
     * array is looked up by time.
     */
    private static float getValueDifference(final TimeSeriesArray timeSeriesArray, final TimeSeriesArray fitToArray, final long time, final int index) {
        final int fitToIndex = fitToArray.indexOfTime(time);
        return timeSeriesArray.getValue(index) - fitToArray.getValue(fitToIndex);
    }

    private void applyExpressionActionListener(final ActionEvent evt) {
        applyExpression();
    }

    /**
     * Public so the owner can open the dialog from outside the menu. One dialog is reused, and its
     * apply callback and title are set again on each opening.
     */
    public void applyExpression() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        if (applyExpressionDialog == null) {
            applyExpressionDialog = disposables.add(new TimeSeriesExpressionDialog(WindowUtils.getContainingWindow(table), true, true));
            applyExpressionDialog.setTimeSeriesTableModel(seriesModel);
        }
        applyExpressionDialog.setTitle(Messages.get("apply.expression"));
        applyExpressionDialog.setApplyListener(TimeSeriesTableBeanContextMenu.this::applyExpressionApplyListener);
        applyExpressionDialog.setLocationRelativeTo(getRootPane());
        applyExpressionDialog.setVisible(true);
        timesChangedActionListener.actionPerformed(null);
    }

    private void fitValuesActionListener(final ActionEvent evt) {
        fitValues();
    }

    /**
     * The dialog is rebuilt on every call because it is constructed with the current arrays; the
     * previous one is disposed first.
     */
    public void fitValues() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        if (fitValuesDialog != null) {
            fitValuesDialog.dispose();
        }
        fitValuesDialog = disposables.add(new FitValuesDialog(WindowUtils.getContainingWindow(table), timeSeriesArrays, this::applyFitValuesListener));
        fitValuesDialog.setLocationRelativeTo(getRootPane());
        fitValuesDialog.setVisible(true);
        timesChangedActionListener.actionPerformed(null);
    }

    private void undoTrendDevianceActionListener(final ActionEvent evt) {
        undoTrendDeviance();
    }

    /**
     * Opens the calibration dialog on the selected model columns, or on all of them when none are
     * selected. With a series to calibrate and a reference series, calibrate runs. Without a
     * reference, both start and end values are needed; either one at NEGATIVE_INFINITY brings up
     * the warning. Without a series to calibrate nothing happens.
     */
    public void undoTrendDeviance() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }

        int[] selColIndices = getColumnIndices();
        CalibrationOptionsDialog calibrationOptionsDialog = new CalibrationOptionsDialog(JOptionPane.getFrameForComponent(getRootPane()),
                timeSeriesArrays, selColIndices, table.getColumnCount());
        calibrationOptionsDialog.setLocationRelativeTo(getRootPane());
        calibrationOptionsDialog.setVisible(true);
        int indexToCallibrate = calibrationOptionsDialog.getSeriesToCalibrateIndex();
        int indexByCallibrat = calibrationOptionsDialog.getCalibrateBySeriesIndex();
        float startValue = calibrationOptionsDialog.getCalibrateStartValue();
        float endValue = calibrationOptionsDialog.getCalibrateEndValue();
        boolean isTwoWayLinear = calibrationOptionsDialog.isTwoWayLinear();
        boolean applyToAllTimes = calibrationOptionsDialog.getApplyToAllTimes();

        if (indexToCallibrate != -1 && indexByCallibrat != -1) {
            calibrate(indexToCallibrate, indexByCallibrat, applyToAllTimes, isTwoWayLinear);
        } else if (indexToCallibrate != -1 && (startValue == Float.NEGATIVE_INFINITY || endValue == Float.NEGATIVE_INFINITY)) {
            String message = "When no time series selected to calibrate by, make sure start and end value are filled in";
            String title = "Unable to calibrate";
            JOptionPane.showMessageDialog(this, message, title, JOptionPane.WARNING_MESSAGE);
        } else if (indexToCallibrate != -1) {
            calibrateByStartEndValue(indexToCallibrate, startValue, endValue, applyToAllTimes, isTwoWayLinear);
        }
        calibrationOptionsDialog.dispose();
    }

    /**
     * Shift chosen in a modal dialog and applied to the selected cells; the step is offered as the
     * base unit only for a common equidistant time step.
     */
    private void timeShiftButtonActionListener(final ActionEvent evt) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        final Frame frame = JOptionPane.getFrameForComponent(getRootPane());
        final TimeShiftEditorDialog timeShiftDialog = new TimeShiftEditorDialog(frame);
        timeShiftDialog.setModal(true);
        timeShiftDialog.setLocationRelativeTo(getRootPane());

        //Only offer a base time shift when all time series have a common equidistant time step
        final TimeStep commonTimeStep = timeSeriesArrays.getCommonTimeStep();
        if (!timeSeriesArrays.containsIrregularTimeStep() && commonTimeStep != null && commonTimeStep.isEquidistantMillis()) {
            timeShiftDialog.setBaseTimeShiftMillis(commonTimeStep.getStepMillis());
        }

        timeShiftDialog.setVisible(true);
        final long timeShiftInMillis = timeShiftDialog.getTimeShiftMillis();
        // A zero shift ends the action without any change.
        if (timeShiftInMillis == 0) {
            return;
        }

        shiftTimeSeries(timeShiftInMillis, commonTimeStep, table.getSelectedRows(), table.getSelectedColumns());
    }

    private void timeShiftBackwardActionListener(final ActionEvent evt) {
        shiftTimeSeries(-1);
    }

    private void timeShiftForwardActionListener(final ActionEvent evt) {
        shiftTimeSeries(1);
    }

    /**
     * Shifts all rows and columns of the table by stepCount whole steps of the common equidistant
     * time step, and refuses when there is no such step.
     */
    public void shiftTimeSeries(final long stepCount) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        final TimeStep commonTimeStep = timeSeriesArrays.getCommonTimeStep();
        //Only allow time shift when all time series have a common equidistant time step
        if (timeSeriesArrays.containsIrregularTimeStep() || commonTimeStep == null || !commonTimeStep.isEquidistantMillis()) {
            return;
        }
        final int[] visibleRows = IntArrayUtils.create(0, table.getRowCount() - 1);
        final int[] visibleColumns = IntArrayUtils.create(0, table.getColumnCount() - 1);
        final long stepMillis = commonTimeStep.getMaximumStepMillis();
        shiftTimeSeries(stepMillis * stepCount, timeSeriesArrays.getCommonTimeStep(), visibleRows, visibleColumns);
    }

    /**
     * For an equidistant step, stepCount is the floored shift divided by the step. For a negative
     * shift, stepCount is made positive and the step negated, so the clearing loop walks
     * backwards. For other steps one clearing step of the full shift is used.
     */
    private void shiftTimeSeries(final long timeShiftMillis, final TimeStep timeStep, final int[] selectedRows, final int[] selectedColumns) {
        int stepCount = 1;
        long timeStepInMillis = timeShiftMillis;
        if (timeStep != null && timeStep.isEquidistantMillis()) {
            timeStepInMillis = timeStep.getStepMillis();
            final long flooredShiftMillis = DateUtils.floorTime(timeShiftMillis, 0, (long) timeStepInMillis);
            stepCount = (int) (flooredShiftMillis / timeStepInMillis);
            if (timeShiftMillis < 0) {
                stepCount = -stepCount;
                timeStepInMillis = -timeStepInMillis;
            }
        }

        //get valid timeShiftedSelectedTimes
        final long[] selectedTimes = new long[selectedRows.length];
        final long[] timeShiftedSelectedTimes = new long[selectedRows.length];
        final float[] shiftedSelectedValues = new float[selectedRows.length];

        for (final int column : selectedColumns) {
            final int modelIndex = table.getColumnModel().getColumn(column).getModelIndex();
            if (seriesModel.getColumnType(modelIndex) != ColumnType.VALUE) {
                continue;
            }
            final TimeSeriesArray timeSeriesArray = seriesModel.getTimeSeriesArray(modelIndex);
            if (tableOptions.getColumnEditablePeriod(timeSeriesArray, ColumnType.VALUE, -1) == Period.NEVER) {
                continue;
            }
            // The array is recorded as changed before any write, so that its original state is
            // stored for later comparison.
            markArrayChanged(timeSeriesArray);

            //get selectedValues
            for (int i = 0; i < selectedRows.length; i++) {
                int selectRow = selectedRows[i];
                selectedTimes[i] = getTime(selectRow, column);
                timeShiftedSelectedTimes[i] = (selectedTimes[i] + timeShiftMillis);
                // The value is read from the displayed cell and parsed back, so what gets moved is
                // the value as the table shows it.
                shiftedSelectedValues[i] = parseFloat(String.valueOf(table.getValueAt(selectRow, column)));
            }
            //cleaning selectedTimes
            for (final long selectedTime : selectedTimes) {
                long newSelectedTime = selectedTime;
                for (int j = 0; j < stepCount; j++) {
                    timeSeriesArray.putMissingValue(newSelectedTime);
                    newSelectedTime += timeStepInMillis;
                }
            }
            //adding valid timeShiftedSelectedTimes
            for (int k = 0; k < timeShiftedSelectedTimes.length; k++) {
                timeSeriesArray.put(timeShiftedSelectedTimes[k], shiftedSelectedValues[k]);
            }
        }

        finishEditAction();
    }

    /**
     * Writes a geometric series below the first selected row: each following row gets the previous
     * value times the coefficient, held at the target from the side where the first value started.
     * Example: first value 10, coefficient 0.5, target 3 gives 5, then 3, then 3.
     */
    private void trendToValueActionListener(final ActionEvent evt) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        final Frame frame = JOptionPane.getFrameForComponent(getRootPane());
        final TrendEditorDialog trendDialog = new TrendEditorDialog(frame);
        trendDialog.setModal(true);
        trendDialog.setLocationRelativeTo(getRootPane());
        trendDialog.setVisible(true);
        final float trendFactor = trendDialog.getTrendCoefficient();
        final float boundedAt = trendDialog.getTargetValue();
        if (Float.isNaN(trendFactor)) {
            return;
        }

        int[] rows = table.getSelectedRows();
        final int[] columns = table.getSelectedColumns();
        // At least two rows are needed, because the first row only supplies the starting value.
        if (rows.length <= 1) {
            return;
        }

        for (final int column : columns) {
            final int modelIndex = table.getColumnModel().getColumn(column).getModelIndex();
            if (seriesModel.getColumnType(modelIndex) != ColumnType.VALUE) {
                continue;
            }
            final TimeSeriesArray timeSeriesArray = seriesModel.getTimeSeriesArray(modelIndex);
            markArrayChanged(timeSeriesArray);
            float oldFactor = parseFloat(String.valueOf(table.getValueAt(rows[0], column)));
            if (Float.isNaN(oldFactor)) {
                continue;
            }
            final boolean reachBoundaryFromTop = oldFactor > boundedAt;
            for (int i = 1; i < rows.length; i++) {
                final long time = getTime(rows[i], column);
                final float factor = trendFactor * oldFactor;
                if (reachBoundaryFromTop && factor < boundedAt) {
                    timeSeriesArray.put(time, boundedAt);
                } else if (!reachBoundaryFromTop && factor > boundedAt) {
                    timeSeriesArray.put(time, boundedAt);
                } else {
                    timeSeriesArray.put(time, factor);
                }
                // The unbounded product is carried forward even when the target was written, so
                // later rows also stay at the target.
                oldFactor = factor;
            }
        }
        finishEditAction();
    }

    /**
     * Lets the user change the gap limit for the block and linear fills; the value changes only on
     * OK.
     */
    private void optionButtonActionListener(final ActionEvent evt) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        final Frame frame = JOptionPane.getFrameForComponent(getRootPane());
        final DataEditOptionsDialog dataEditOptionsDialog = new DataEditOptionsDialog(frame, maxInterpolationGap);
        dataEditOptionsDialog.setModal(true);
        dataEditOptionsDialog.setLocationRelativeTo(getRootPane());
        dataEditOptionsDialog.setVisible(true);
        if (dataEditOptionsDialog.isOkPressed()) {
            maxInterpolationGap = dataEditOptionsDialog.getIntGap();
        }
        dataEditOptionsDialog.dispose();
    }

    /**
     * Copies values from the historical array into column 0. Each selected row's time is moved to
     * the chosen year. If the historical array contains that time, its value is pasted; otherwise
     * column 0 is cleared for that row.
     */
    private void historicalValueCopyActionListener(final ActionEvent evt) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }

        final Frame frame = JOptionPane.getFrameForComponent(getRootPane());
        final RetrieveHistoricalValuesDialog recordOptionsDialog = new RetrieveHistoricalValuesDialog(frame, copyHistoricalValuesArray.getPeriod());
        recordOptionsDialog.setModal(true);
        recordOptionsDialog.setLocationRelativeTo(getRootPane());
        recordOptionsDialog.setVisible(true);

        if (recordOptionsDialog.isOkPressed()) {
            int[] selectedRows = table.getSelectedRows();
            for (final int row : selectedRows) {
                final long projectTime = projectDate(getTime(row, 0), recordOptionsDialog.selectedYearAsInt());
                if (copyHistoricalValuesArray.containsTime(projectTime)) {
                    final int projectTimeIndex = copyHistoricalValuesArray.getTimeStep().indexOfTime(projectTime, copyHistoricalValuesArray.getTime(0));
                    pasteCell(getTime(row, 0), 0, copyHistoricalValuesArray.getValue(projectTimeIndex), false, false, false, false);
                } else {
                    pasteCell(getTime(row, 0), 0, "", false, false, false, false);
                }
            }
            finishEditAction();
        }
    }

    /**
     * Keeps month, day, hour, minute and second in the default time zone and sets the given year;
     * clear() drops the milliseconds. The 29th of month index 1 (February) moved into a non-leap
     * year returns Long.MIN_VALUE and is not projected.
     */
    private static long projectDate(final long time, final int year) {
        final FastGregorianCalendar inputCalendar = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
        inputCalendar.setTimeInMillis(time);
        final FastGregorianCalendar outputCalendar = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);

        final boolean isLeapYear = new GregorianCalendar().isLeapYear(year);
        if (!isLeapYear && inputCalendar.get(Calendar.MONTH) == 1 && inputCalendar.get(Calendar.DAY_OF_MONTH) == 29) {
            return Long.MIN_VALUE;
        }

        outputCalendar.clear();
        outputCalendar.set(year, inputCalendar.get(Calendar.MONTH), inputCalendar.get(Calendar.DAY_OF_MONTH), inputCalendar.get(Calendar.HOUR_OF_DAY), inputCalendar.get(Calendar.MINUTE),
                inputCalendar.get(Calendar.SECOND));
        return outputCalendar.getTime().getTime();
    }

    /**
     * Inserts one extra time above the selected row. For a row below the first, it takes the
     * midpoint to the previous row rounded to whole seconds: rows at 0 and 3,600,000 ms give
     * 1,800,000. For the first row it steps back one grid interval. No selection, or no room left,
     * means no change.
     */
    private void insertTimeActionListener(final ActionEvent evt) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        final int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        final long time = getTime(row, 0);
        final long newExtraTime;

        if (row > 0) {
            final long previousTime = getTime(row - 1, 0);
            final long diffTpPrevious = time - previousTime;
            newExtraTime = DateUtils.roundTimeToWholeSeconds(time - diffTpPrevious / 2);
            // Neighbours one second apart can round onto one of them; the insertion is then
            // skipped rather than creating a duplicate time.
            if (newExtraTime <= previousTime || newExtraTime >= time) {
                return;
            }
        } else {
            final long gridTime;
            if (timesColumn.getRowCount() == 1) {
                // A single-row table has no interval to copy, so one hour is used.
                gridTime = 3600000;
            } else {
                gridTime = Math.abs(getTime(1, 0) - getTime(0, 0));
            }
            if (getTime(0, 0) <= visiblePeriod.getStartTime()) { //There is no time before the fist row in the table.
                return;
            }
            // The new first time is never placed before the start of the visible period.
            newExtraTime = Math.max(getTime(0, 0) - gridTime, visiblePeriod.getStartTime());
        }

        extraTimes.add(newExtraTime);
        lastActionCausedTimeChange = true;
        finishEditAction();
        // The selection is set back to the same view index after the owner rebuilds the rows.
        table.getSelectionModel().setSelectionInterval(row, row);
    }

    /**
     * Converts view indices to model indices first, so sorting or reordering columns does not pick
     * the wrong time.
     */
    private long getTime(int row, int column) {
        int modelRow = table.convertRowIndexToModel(row);
        int modelCol = table.convertColumnIndexToModel(column);
        return seriesModel.getTime(modelRow, modelCol);
    }

    /**
     * Works across all columns, so an entire time row is removed from every editable irregular
     * series.
     */
    private void removeTimeActionListener(final boolean keepManualValuesOnReimport) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        final int[] rows = table.getSelectedRows();
        final int[] columns = IntArrayUtils.create(0, table.getColumnCount() - 1);
        removeTimes(columns, rows, keepManualValuesOnReimport);
    }

    /**
     * Regular series are skipped, because their times follow from the step. For each editable cell
     * whose time exists, a time not in the stored original is removed outright; an existing time
     * is marked deleted, with the given value source and the current user, so it can be restored.
     */
    public void removeTimes(final int[] columns, final int[] rows, final boolean keepManualValuesOnReimport) {
        for (final int column : columns) {
            final int modelIndex = table.getColumnModel().getColumn(column).getModelIndex();
            final TimeSeriesArray timeSeriesArray = seriesModel.getTimeSeriesArray(modelIndex);
            if (timeSeriesArray.getTimeStep().isRegular()) {
                continue;
            }

            // Read before markArrayChanged runs. When no original existed yet, the array itself is
            // checked instead; it still contains the time, so the entry is marked deleted.
            final TimeSeriesArray originalTimeSeriesArray = originalChangedTimeSeriesArrays.get(timeSeriesArray.getHeader());
            for (final int row : rows) {
                if (!table.isCellEditable(row, column)) {
                    continue;
                }
                long time = getTime(row, column);
                final int index = timeSeriesArray.indexOfTime(time);
                if (index == -1) {
                    continue;
                }
                markArrayChanged(timeSeriesArray);
                final boolean timeWasAdded = originalTimeSeriesArray != null ? !originalTimeSeriesArray.containsTime(time) : !timeSeriesArray.containsTime(time);
                if (timeWasAdded) {
                    timeSeriesArray.remove(index);
                } else {
                    timeSeriesArray.markDeleted(index);
                    timeSeriesArray.setValueSource(index, keepManualValuesOnReimport ? ValueSource.Bytes.MANUAL : ValueSource.Bytes.AUTOMATIC);
                    timeSeriesArray.setUser(index, SystemUtils.getUserDisplayName());
                }

                if (!lastActionChangedTimeSeriesArrays.containsHeader(timeSeriesArray.getHeader())) {
                    lastActionChangedTimeSeriesArrays.add(timeSeriesArray);
                }
                lastActionCausedTimeChange = true;
            }
        }
        // In the normal view the rows may also be extra times with no value, so those are dropped
        // from extraTimes.
        if (seriesModel.getViewMode() == TimeSeriesTableViewMode.NORMAL) {
            for (final int row : rows) {
                final long time = getTime(row, 0);
                if (extraTimes.remove(time)) {
                    lastActionCausedTimeChange = true;
                }
            }
        }
        finishEditAction();
    }

    /**
     * Copies the whole selection, then clears every selected cell.
     */
    private void cutActionListener(final ActionEvent evt) {
        copyActionListener(evt);
        clear(false, false, false);
    }

    /**
     * Clipboard values go only into cells that are not reliable, with table times used instead of
     * the times in the clipboard. The linear fill then closes the remaining missing gaps up to the
     * gap limit.
     */
    private void clipboardFillActionListener(final ActionEvent evt) {
        paste(false, true, 0);
        fill(TimeSeriesFillers.createLinearMaxGapFiller(maxInterpolationGap), true);
    }

    private void addCommentActionListener(final ActionEvent evt) {
        addComment();
    }

    /**
     * A cancelled dialog returns null and changes nothing. An empty entry is passed to the filler
     * as is.
     */
    public void addComment() {
        final String enteredComment = JOptionPane.showInputDialog(getRootPane(), "", Messages.get("comment.add"), JOptionPane.PLAIN_MESSAGE);
        if (enteredComment == null) {
            return; //cancelled
        }
        fill(TimeSeriesFillers.createCommentFiller(enteredComment), false, false);
    }

    // Time of validity
    public void timeOfValidityFillActionListener(final ActionEvent evt) {
        if (!timeOfValiditySelected) {
            JOptionPane.showMessageDialog(getParent(), Messages.get("tv.enable.message"), Messages.get("tv.enable.warning"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (timeOfValidityContext == null || timeOfValidityContext.timeOfValidity == Long.MIN_VALUE) {
            JOptionPane.showMessageDialog(getParent(), Messages.get("tv.no.validation.steps.message"), Messages.get("tv.no.validation.steps.warning"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        final long endTime = getLastSelectedRowTime();
        if (endTime == Long.MIN_VALUE) {
            JOptionPane.showMessageDialog(getParent(), Messages.get("tv.select.timestep.message"), Messages.get("tv.select.timestep.warning"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Checks start from the last updated time when there is one, so each run continues where
        // the previous one ended.
        long startTime = timeOfValidityContext.timeOfValidity;
        if (timeOfValidityContext.getUpdatedTimeOfValidity() != Long.MIN_VALUE) {
            startTime = timeOfValidityContext.getUpdatedTimeOfValidity();
        }
        if (endTime < startTime) {
            JOptionPane.showMessageDialog(getParent(), Messages.get("tv.cursor.later.message"), Messages.get("tv.cursor.later.warning"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        if (timeOfValidityContext.getZoomPeriod().getStartTime() > startTime) {
            String messageTemplate = Messages.get("tv.gap.message");
            String formattedTime = dateFormat.format(startTime);
            String message = TextUtils.format(messageTemplate, formattedTime);
            JOptionPane.showMessageDialog(getParent(), message, Messages.get("tv.gap.warning"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The filled period always starts at the original time of validity, so times already
        // filled are filled again.
        Period period = new Period(timeOfValidityContext.timeOfValidity, endTime);

        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        fillAllEditableTimeSeriesWithTimeOfValidityToCursor(period);
        finishEditAction();
        // Recording the end lets the next run start its checks from here.
        timeOfValidityContext.setUpdatedTimeOfValidity(period.getEndTime());
    }

    /**
     * Two fills in sequence, each publishing its own changes, so listeners are notified twice.
     */
    private void clearManualMarksActionListener(final ActionEvent evt) {
        fill(TimeSeriesFillers.MARK_RELIABLE, false, false);
        fill(TimeSeriesFillers.MARK_STATE_NORMAL, false, false);
    }

    /**
     * Restores deleted entries in every array, not only in the selection, and records only the
     * arrays that actually changed.
     */
    private void undeleteActionListener(final ActionEvent evt) {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            final boolean undeleted = TimeSeriesUtils.undeleteValues(timeSeriesArray);
            if (undeleted) {
                markArrayChanged(timeSeriesArray);
            }
        }
        finishEditAction();
    }

    /**
     * Empties each selected cell through pasteCell. The flags pass on to pasteCell as
     * onlyUnreliable, onlyReliableAndDoubtful and onlyManuallyChanged; see the clear menu items in
     * init.
     */
    public void clear(final boolean onlyReliable, final boolean onlyReliableAndDoubtful, final boolean onlyManuallyChanged) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        final int[] selectedRows = table.getSelectedRows();
        final int[] selectedColumns = table.getSelectedColumns();

        for (final int row : selectedRows) {
            clearRow(row, selectedColumns, onlyReliable, onlyReliableAndDoubtful, onlyManuallyChanged);
        }
        finishEditAction();
    }

    /**
     * Clears only cells whose value source is MANUAL; pasteCell then also flags them
     * completed-unreliable.
     */
    private void deleteManualEdits() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        final int[] selectedRows = table.getSelectedRows();
        final int[] selectedColumns = table.getSelectedColumns();

        final boolean onlyReliable = false;
        final boolean onlyReliableAndDoubtful = false;
        final boolean deleteManualEdits = true;

        for (final int row : selectedRows) {
            clearRow(row, selectedColumns, onlyReliable, onlyReliableAndDoubtful, deleteManualEdits);
        }
        finishEditAction();
    }

    /**
     * Two-argument form: the filled values are always stamped as manually edited.
     */
    void fill(final TimeSeriesArrayFiller filler, final boolean fillMissingOrUnreliable) {
        fill(filler, fillMissingOrUnreliable, true);
    }

    /**
     * Sets a fixed flag source into one custom flag source column at the selected editable times
     * of each series that has that column and may edit it.
     */
    void fillFlagColumn(final byte flagColumnStorageKey, final byte flagSource, final boolean markModified) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            final int columnIndex = getFlagSourceColumnIndex(timeSeriesArray, flagColumnStorageKey);
            if (columnIndex == -1 || tableOptions.getColumnEditablePeriod(timeSeriesArray, ColumnType.FLAG_SOURCE_COLUMN, columnIndex) == Period.NEVER) {
                continue;
            }
            final long[] selectedEditableTimes = getSelectedEditableTimes(timeSeriesArray);
            TimeSeriesUtils.fillCustomFlagSourceColumn(timeSeriesArray, selectedEditableTimes, flagColumnStorageKey, flagSource);
            markArrayChanged(timeSeriesArray);
            //also mark the filled values as manually edited
            if (markModified) {
                TimeSeriesUtils.fill(timeSeriesArray,
                        ArraySegmentIteratorUtils.createImmutableIterator(createIterator(false, timeSeriesArray, selectedEditableTimes)),
                        TimeSeriesFillers.MARK_VALUE_MANUAL_EDITED);
            }
        }
        finishEditAction();
    }

    /**
     * Linear search through the series' configured flag source columns; -1 means the series lacks
     * that column.
     */
    private int getFlagSourceColumnIndex(final TimeSeriesArray timeSeriesArray, final int flagSourceColumnStorageKey) {
        final int flagSourceColumnCount = tableOptions.getFlagSourceColumnCount(timeSeriesArray);
        for (int i = 0; i < flagSourceColumnCount; i++) {
            final int columnStorageKey = tableOptions.getFlagSourceColumnStorageKey(timeSeriesArray, i);
            if (columnStorageKey == flagSourceColumnStorageKey) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Commits any open cell edit first, so the typed value is written before the filler reads the
     * array.
     */
    void fill(final TimeSeriesArrayFiller filler, final boolean fillMissingOrUnreliable, final boolean markModified) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        fillTimeSeries(filler, fillMissingOrUnreliable, markModified);
        finishEditAction();
    }


    /**
     * Runs the filler over each array's selected editable times, restricted to missing segments
     * when asked. The iterator for the manual-edited marking is created before the filler runs; a
     * new iterator then drives the filler itself.
     */
    private void fillTimeSeries(final TimeSeriesArrayFiller filler, final boolean fillMissingOrUnreliable, final boolean markModified) {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            final long[] selectedEditableTimes = getSelectedEditableTimes(timeSeriesArray);
            if (selectedEditableTimes.length == 0) {
                continue;
            }

            markArrayChanged(timeSeriesArray);

            final ArraySegmentIterator editedIterator = ArraySegmentIteratorUtils.createImmutableIterator(
                    createIterator(fillMissingOrUnreliable, timeSeriesArray, selectedEditableTimes));
            TimeSeriesUtils.fill(timeSeriesArray, createIterator(fillMissingOrUnreliable, timeSeriesArray, selectedEditableTimes), filler);

            //also mark the filled values as manually edited
            if (markModified) {
                TimeSeriesUtils.fill(timeSeriesArray, editedIterator, TimeSeriesFillers.MARK_VALUE_MANUAL_EDITED);
            }
        }
    }

    /**
     * Uses every row in the period across all value columns of the series, instead of the
     * selection.
     */
    private void fillAllEditableTimeSeriesWithTimeOfValidityToCursor(final Period period) {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            final long[] editableTimes = getEditableTimesForPeriod(timeSeriesArray, true, period);
            if (0 == editableTimes.length) {
                continue;
            }
            markArrayChanged(timeSeriesArray);
            TimeSeriesUtils.fillCustomFlagSourceColumn(timeSeriesArray, editableTimes, timeOfValidityContext.getFlagSourceColumn(), timeOfValidityContext.getCustomFlagSource());
        }
    }

    /**
     * Spans the times of the lowest and highest selected rows in the given column, in ascending
     * order, so it also works when the table is sorted newest first. With no selection it returns
     * NEVER.
     */
    private Period getSelectedPeriod(final int column) {
        final ListSelectionModel selectionModel = table.getSelectionModel();
        final int min = selectionModel.getMinSelectionIndex();
        final int max = selectionModel.getMaxSelectionIndex();
        if (min == -1) {
            return Period.NEVER;
        }
        if (max == -1) {
            return Period.NEVER;
        }
        final long timeA = getTime(min, column);
        final long timeB = getTime(max, column);
        return new Period(Math.min(timeA, timeB), Math.max(timeA, timeB));
    }

    /**
     * Joins the selected times with the missing values when only missing values are to be filled;
     * otherwise it iterates the selected times alone.
     */
    private static ArraySegmentIterator createIterator(final boolean fillMissingOrUnreliable, final TimeSeriesArray timeSeriesArray, final long[] times) {
        final ArraySegmentIterator timesIterator;
        if (fillMissingOrUnreliable) {
            timesIterator = ArraySegmentIteratorUtils.createSharedSegmentIterator(
                    TimeSeriesUtils.createTimesIterator(timeSeriesArray, times),
                    TimeSeriesUtils.createMissingIterator(timeSeriesArray));
        } else {
            timesIterator = TimeSeriesUtils.createTimesIterator(timeSeriesArray, times);
        }
        return timesIterator;
    }

    /**
     * Time of the last selected row in the first selected column; Long.MIN_VALUE signals that no
     * cell is selected.
     */
    private long getLastSelectedRowTime() {
        final int[] rows = table.getSelectedRows();
        if (rows.length == 0) {
            return Long.MIN_VALUE;
        }
        final int[] columns = table.getSelectedColumns();
        if (columns.length == 0) {
            return Long.MIN_VALUE;
        }
        int column = columns[0];
        int lastSelectedRow = rows[rows.length - 1];
        return seriesModel.getTime(lastSelectedRow, column);
    }

    /**
     * Collects the selected times of one series from its value and flag source columns, or from
     * all columns when no column is selected. Only times present in the array count, and the
     * series must allow value edits. Selecting two columns of the same series repeats a time once
     * per column.
     */
    private long[] getSelectedEditableTimes(final TimeSeriesArray timeSeriesArray) {
        final int[] rows = table.getSelectedRows();
        final int[] columns = table.getSelectedColumns();
        int[] selectedColumns = columns;
        if (table.getSelectedColumnCount() == 0 && table.getColumnCount() > 0) {
            selectedColumns = new int[table.getColumnCount()];
            for (int i = 0; i < table.getColumnCount(); i++) {
                selectedColumns[i] = i;
            }
        }
        long[] times = null;
        int index = 0;
        for (final int column : selectedColumns) {
            final int modelIndex = table.getColumnModel().getColumn(column).getModelIndex();
            // Model and view column indices may differ only in the normal view.
            assert modelIndex == column || seriesModel.getViewMode() == TimeSeriesTableViewMode.NORMAL;
            if (seriesModel.getColumnType(modelIndex) == ColumnType.VALUE || seriesModel.getColumnType(modelIndex) == ColumnType.FLAG_SOURCE_COLUMN
                    || seriesModel.getColumnType(modelIndex) == ColumnType.FLAG_SOURCE) {
                if (seriesModel.getTimeSeriesArray(modelIndex) != timeSeriesArray) {
                    continue;
                }
                for (final int row : rows) {
                    final int modelRow = table.convertRowIndexToModel(row);
                    final long time = seriesModel.getTime(modelRow, modelIndex);
                    if (!timeSeriesArray.containsTime(time)) {
                        continue;
                    }
                    // Editability is checked against the value column even for flag source
                    // columns.
                    if (tableOptions.getColumnEditablePeriod(timeSeriesArray, ColumnType.VALUE, -1) == Period.NEVER) {
                        continue;
                    }
                    if (times == null) {
                        // Sized for the worst case, then trimmed below.
                        times = new long[rows.length * selectedColumns.length];
                    }
                    times[index++] = time;
                }
            }
        }
        if (index == 0) {
            return Clasz.longs.emptyArray();
        }
        if (index != times.length) {
            times = LongArrayUtils.resize(times, index);
        }
        // Descending order is reversed, as in a table sorted newest first: [300,200,100] becomes
        // [100,200,300]. Only the first and last entries are compared.
        if (times[0] > times[times.length - 1]) {
            LongArrayUtils.reverse(times);
        }
        return times;
    }

    /**
     * Like getSelectedEditableTimes, but over every row inside the period and only for value
     * columns. The && binds before ||, so allColumns always covers every column. No reversal is
     * done.
     */
    private long[] getEditableTimesForPeriod(final TimeSeriesArray timeSeriesArray, final boolean allColumns, final Period period) {
        final int[] columns = table.getSelectedColumns();
        int[] selectedColumns = columns;
        if (table.getSelectedColumnCount() == 0 && table.getColumnCount() > 0 || allColumns) {
            selectedColumns = new int[table.getColumnCount()];
            for (int i = 0; i < table.getColumnCount(); i++) {
                selectedColumns[i] = i;
            }
        }
        long[] times = null;
        int index = 0;
        for (final int column : selectedColumns) {
            final int modelIndex = table.getColumnModel().getColumn(column).getModelIndex();
            assert modelIndex == column || seriesModel.getViewMode() == TimeSeriesTableViewMode.NORMAL;
            if (seriesModel.getColumnType(modelIndex) == ColumnType.VALUE) {
                if (seriesModel.getTimeSeriesArray(modelIndex) != timeSeriesArray) {
                    continue;
                }
                for (int row = 0; row < table.getRowCount(); row++) {
                    final long time = seriesModel.getTime(row, modelIndex);
                    if (!period.contains(time)) {
                        continue;
                    }
                    if (!timeSeriesArray.containsTime(time)) {
                        continue;
                    }
                    if (tableOptions.getColumnEditablePeriod(timeSeriesArray, ColumnType.VALUE, -1) == Period.NEVER) {
                        continue;
                    }
                    if (times == null) {
                        times = new long[table.getRowCount() * selectedColumns.length];
                    }
                    times[index++] = time;
                }
            }
        }
        if (index == 0) {
            return Clasz.longs.emptyArray();
        }
        if (index == times.length) {
            return times;
        }
        return LongArrayUtils.resize(times, index);
    }

    /**
     * Model indices of the selected columns, or of all columns when none is selected, as the
     * calibration dialog expects.
     */
    private int[] getColumnIndices() {
        final int[] columnIndices;
        final int[] selColIndices = table.getSelectedColumns();
        if (selColIndices.length > 0) {
            columnIndices = new int[selColIndices.length];
            for (int i = 0, n = columnIndices.length; i < n; i++) {
                columnIndices[i] = table.getColumnModel().getColumn(selColIndices[i]).getModelIndex();
            }
        } else {
            columnIndices = new int[table.getColumnCount()];
            for (int i = 0, n = columnIndices.length; i < n; i++) {
                columnIndices[i] = table.getColumnModel().getColumn(i).getModelIndex();
            }
        }
        return columnIndices;
    }

    /**
     * Calibrates the target series against another series over either its whole period or the
     * selected rows. A target with no editable values is left untouched.
     */
    private void calibrate(final int indexToCallibrate, final int indexByCallibrate, final boolean applyToAllTimes, final boolean isTwoWayLinear) {
        assert indexToCallibrate >= 0 && indexToCallibrate < timeSeriesArrays.size();
        assert indexByCallibrate >= 0 && indexByCallibrate < timeSeriesArrays.size();

        final TimeSeriesArray timeSeriesArrayToCalibrate = timeSeriesArrays.get(indexToCallibrate);
        TimeSeriesArray timeSeriesArrayByCalibrate = timeSeriesArrays.get(indexByCallibrate);

        final Period period = applyToAllTimes ?
                timeSeriesArrayToCalibrate.getPeriod() : getSelectedPeriod(Math.max(table.getSelectedColumn(), 0));

        if (tableOptions.getColumnEditablePeriod(timeSeriesArrayToCalibrate, ColumnType.VALUE, -1) == Period.NEVER) {
            return;
        }

        if (isTwoWayLinear) {
            calibrateTwoWayLinear(timeSeriesArrayToCalibrate, timeSeriesArrayByCalibrate, period);
            return;
        }

        calibrateByUndoTrendDefiance(timeSeriesArrayToCalibrate, timeSeriesArrayByCalibrate, period);
    }

    /**
     * Same flow as calibrate, but the reference is a view of the target with only the period's
     * start and end values set to the entered numbers.
     */
    private void calibrateByStartEndValue(int indexToCallibrate, float startValue, float endValue, boolean applyToAllTimes, boolean twoWayLinear) {
        assert indexToCallibrate >= 0 && indexToCallibrate < timeSeriesArrays.size();

        TimeSeriesArray timeSeriesArrayToCalibrate = timeSeriesArrays.get(indexToCallibrate);
        Period period = applyToAllTimes ? timeSeriesArrayToCalibrate.getPeriod() : getSelectedPeriod(Math.max(table.getSelectedColumn(), 0));
        if (tableOptions.getColumnEditablePeriod(timeSeriesArrayToCalibrate, ColumnType.VALUE, -1) == Period.NEVER) {
            return;
        }

        TimeSeriesArray startEndViewArray = timeSeriesArrayToCalibrate.subArray(Period.NEVER);

        startEndViewArray.ensurePeriod(period);
        startEndViewArray.putValue(period.getStartTime(), startValue);
        startEndViewArray.putValue(period.getEndTime(), endValue);

        if (twoWayLinear) {
            calibrateTwoWayLinear(timeSeriesArrayToCalibrate, startEndViewArray, period);
            return;
        }

        calibrateByUndoTrendDefiance(timeSeriesArrayToCalibrate, startEndViewArray, period);
    }

    /**
     * The target is recorded as changed first. If the transformation reports a change, the
     * affected values are stamped manually edited through the missing-restricted iterator over all
     * times; the result is published either way.
     */
    private void calibrateByUndoTrendDefiance(TimeSeriesArray timeSeriesArrayToCalibrate, TimeSeriesArray timeSeriesArrayByCalibrate, Period period) {
        markArrayChanged(timeSeriesArrayToCalibrate);
        if (TransformationModuleUtils.undoTrendDeviance(timeSeriesArrayToCalibrate, timeSeriesArrayByCalibrate, period)) {
            TimeSeriesUtils.fill(timeSeriesArrayToCalibrate,
                    ArraySegmentIteratorUtils.createImmutableIterator(createIterator(true, timeSeriesArrayToCalibrate, timeSeriesArrayToCalibrate.toTimesArray())),
                    TimeSeriesFillers.MARK_VALUE_MANUAL_EDITED);
        }
        finishEditAction();
    }

    /**
     * Needs real values at the indices closest to the period's start and end; otherwise a warning
     * is shown and nothing changes.
     */
    private void calibrateTwoWayLinear(TimeSeriesArray timeSeriesArrayToCalibrate, TimeSeriesArray timeSeriesArrayByCalibrate, Period period) {
        final int startIndex = timeSeriesArrayToCalibrate.closestIndexOfTime(period.getStartTime());
        final int endIndex = timeSeriesArrayToCalibrate.closestIndexOfTime(period.getEndTime());
        if (timeSeriesArrayToCalibrate.isMissingValue(startIndex) || timeSeriesArrayToCalibrate.isMissingValue(endIndex)) {
            String message = "Time series to calibrate is not allowed to have missing values at start or end." +
                    "\nIf \"Apply to all times\" option has been selected make sure the first and last values of the whole time series are not missing";
            String title = "Unable to calibrate";
            JOptionPane.showMessageDialog(this, message, title, JOptionPane.WARNING_MESSAGE);
            return;
        }

        markArrayChanged(timeSeriesArrayToCalibrate);
        if (TransformationModuleUtils.calibrateTwoWayLinear(timeSeriesArrayToCalibrate, timeSeriesArrayByCalibrate, period)) {
            TimeSeriesUtils.fill(timeSeriesArrayToCalibrate,
                    ArraySegmentIteratorUtils.createImmutableIterator(createIterator(true, timeSeriesArrayToCalibrate, timeSeriesArrayToCalibrate.toTimesArray())),
                    TimeSeriesFillers.MARK_VALUE_MANUAL_EDITED);
        }
        finishEditAction();
    }

    /**
     * Each copy variant builds a new clipboard helper over the current table state. The default
     * copies times, headers and values of every reliability; the variants below switch parts off.
     */
    private void copyActionListener(final ActionEvent evt) {
        new TimeSeriesTableBeanClipboard(table, timesColumnModel, seriesModel, headerRenderer, tableOptions).copy();
    }

    private void copyValuesOnlyActionListener(final ActionEvent evt) {
        final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table, timesColumnModel, seriesModel, headerRenderer, tableOptions);
        clipboard.setCopyTimes(false);
        clipboard.setCopyHeaders(false);
        clipboard.copy();
    }

    private void copyReliableValuesOnlyActionListener(final ActionEvent evt) {
        final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table, timesColumnModel, seriesModel, headerRenderer, tableOptions);
        clipboard.setCopyTimes(false);
        clipboard.setCopyHeaders(false);
        clipboard.setCopyDoubtfulValues(false);
        clipboard.setCopyUnreliableValues(false);
        clipboard.copy();
    }

    private void copyReliableAndDoubtfulValuesOnlyActionListener(final ActionEvent evt) {
        final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table, timesColumnModel, seriesModel, headerRenderer, tableOptions);
        clipboard.setCopyTimes(false);
        clipboard.setCopyHeaders(false);
        clipboard.setCopyReliableValues(true);
        clipboard.setCopyDoubtfulValues(true);
        clipboard.setCopyUnreliableValues(false);
        clipboard.copy();
    }

    private void copyTimesOnlyActionListener(final ActionEvent evt) {
        final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table, timesColumnModel, seriesModel, headerRenderer, tableOptions);
        clipboard.setCopyHeaders(false);
        clipboard.setCopyReliableValues(false);
        clipboard.setCopyDoubtfulValues(false);
        clipboard.setCopyUnreliableValues(false);
        clipboard.copy();
    }

    private void copyHeadersOnlyActionListener(final ActionEvent evt) {
        final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table, timesColumnModel, seriesModel, headerRenderer, tableOptions);
        clipboard.setCopyTimes(false);
        clipboard.setCopyReliableValues(false);
        clipboard.setCopyDoubtfulValues(false);
        clipboard.setCopyUnreliableValues(false);
        clipboard.copy();
    }

    private void copyValuesAndTimesOnlyActionListener(final ActionEvent evt) {
        final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table, timesColumnModel, seriesModel, headerRenderer, tableOptions);
        clipboard.setCopyHeaders(false);
        clipboard.copy();
    }

    /**
     * Cuts each selected value column to the selected period. Selections with no value column, no
     * rows or no columns give null, which saveAs answers with a prompt.
     */
    private TimeSeriesArrays getSelectedContent() {
        if (table.getSelectedRows().length < 1) {
            return null;
        }
        final int[] columns = table.getSelectedColumns();
        if (columns.length < 1) {
            return null;
        }
        final TableColumnModel tableColumnModel = table.getColumnModel();
        TimeSeriesArrays selectedCopy = null;
        for (final int column : columns) {
            final int modelIndex = tableColumnModel.getColumn(column).getModelIndex();
            if (seriesModel.getColumnType(modelIndex) != ColumnType.VALUE) {
                continue;
            }
            final Period period = getSelectedPeriod(column);
            final TimeSeriesArray timeSeriesArray = seriesModel.getTimeSeriesArray(modelIndex).subArray(period);
            if (selectedCopy == null) {
                selectedCopy = new TimeSeriesArrays(timeSeriesArray);
            } else {
                selectedCopy.add(timeSeriesArray);
            }
        }

        if (selectedCopy == null) {
            return null;
        }
        return selectedCopy;
    }

    /**
     * Paste runs later on the event queue, so the wait cursor paints before the paste blocks the
     * event thread. Pasted times are used only when some series is irregular; the cursor is reset
     * even if the paste fails.
     */
    private void pasteActionListener(final ActionEvent evt) {
        table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        EventQueue.invokeLater(() -> {
            try {
                paste(timeSeriesArrays.containsIrregularTimeStep(), false, 0);
            } finally {
                table.setCursor(null);
            }
        });
    }

    private void paste(final boolean irregularTimes, final boolean modifyOnlyUnreliable, final long timestampTranslationInMillis) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        // Fallback step taken from the last two rows of the times table, used for rows past the
        // table's end; with fewer than two rows it is 0.
        final long regularTimeStepInMillis = timesColumn.getRowCount() < 2 ? 0 : Math.abs(getTime(timesColumn.getRowCount() - 1, 0) - getTime(timesColumn.getRowCount() - 2, 0));
        TimeStep commonTimeStep = timeSeriesArrays.getCommonTimeStep();
        // Only a regular common step can produce next times, so any other step is dropped.
        if (commonTimeStep != null && !commonTimeStep.isRegular()) {
            commonTimeStep = null;
        }
        final int columnOffset;
        int firstColumnIndex;

        try {
            final LineReader reader = ClipboardUtils.getReader();
            if (reader == null) {
                return;
            }
            final String[] lines = TextUtils.getLines(reader);

            if (lines.length == 0) {
                return; //clipboard is empty
            }

            // Header lines come from a copy out of this table; they are skipped, and a clipboard
            // holding only headers pastes nothing.
            int numberOfHeaderLines = countFewsHeaderLines(lines);
            if (numberOfHeaderLines == lines.length) {
                return; //clipboard contains only header lines
            }

            final String[] cells = TextUtils.split(lines[0], '\t', '"');
            final int numberOfColumnsForPaste = cells.length;
            if (numberOfColumnsForPaste == 0) {
                return; //first line contains no cells
            }
            // The first column counts as times whenever headers are present. Without headers, it
            // counts as times only if the first line has at least two cells and the first cell of
            // the first data line parses as a time. So "t\t1.5" with a parsable t gives 1, and a
            // single-column paste gives 0.
            firstColumnIndex = (numberOfHeaderLines <= 0) && (cells.length <= 1 ||
                    parseTime(TextUtils.leftFrom(lines[numberOfHeaderLines], '\t'))
                            == Long.MIN_VALUE) ? 0 : 1; // 1 when the first column contains times
            columnOffset = firstColumnIndex;

            // The row selection grows to the number of data lines without a limit. The column
            // selection grows to the number of pasted values, capped at the table's last column.
            int[] rows = resizeSelectedIndices(table.getSelectedRows(), lines.length - numberOfHeaderLines,
                    Integer.MAX_VALUE);
            final int[] columns = resizeSelectedIndices(table.getSelectedColumns(), cells.length - columnOffset,
                    table.getColumnCount() - 1);
            if (rows.length == 0) {
                return;
            }
            if (columns.length == 0) {
                return;
            }

            final long[] pastedTimes = new long[rows.length]; // only needed to fix the selection after paste
            long regularTimeStepLocal = 0;
            long prevPasteTime = Long.MIN_VALUE;
            long editTime = Long.MIN_VALUE;
            for (int j = 0, n = rows.length; j < n; j++) {
                final String[] pasteCells = TextUtils.split(lines[numberOfHeaderLines + j % (lines.length - numberOfHeaderLines)], '\t', '"');
                if (pasteCells.length == 0) {
                    continue; //there was no data at all in this line
                }
                // A row's time comes, in order of preference, from the clipboard for irregular
                // series, from the table row, then from the pasted interval, the common step or
                // the table step after the last time. Outside the normal view the time is left
                // open and pasteRow reads it per cell.
                final long pasteTime = firstColumnIndex != 0 ? parseTime(pasteCells[0]) : Long.MIN_VALUE;
                if (prevPasteTime != Long.MIN_VALUE && pasteTime != Long.MIN_VALUE) {
                    regularTimeStepLocal = pasteTime - prevPasteTime;
                }
                final int row = rows[j];
                if (firstColumnIndex != 0 && irregularTimes) { //use time from the clipboard
                    if (pasteTime == Long.MIN_VALUE) {
                        continue;
                    }
                    editTime = pasteTime + timestampTranslationInMillis;
                } else if (seriesModel.getViewMode() != TimeSeriesTableViewMode.NORMAL) {
                    editTime = Long.MIN_VALUE;
                } else if (row < timesColumn.getRowCount()) {
                    editTime = getTime(row, columns[0]);
                } else if (regularTimeStepLocal > 0) {
                    editTime = editTime + regularTimeStepLocal;
                } else if (editTime != Long.MIN_VALUE && commonTimeStep != null) {
                    editTime = commonTimeStep.nextTime(editTime);
                } else {
                    if (regularTimeStepInMillis == 0) {
                        // Past the table's end with no step available, no later row can get a
                        // time, so the loop stops.
                        break; //no time can be determined for this row
                    }
                    editTime = editTime + regularTimeStepInMillis;
                }

                prevPasteTime = pasteTime;
                pastedTimes[j] = editTime;
                pasteRow(row, editTime, columnOffset, columns, pasteCells, modifyOnlyUnreliable);
            }
            finishEditAction();

            // Selection is moved to the rows where the pasted times now sit in the first pasted
            // column; times with no row there are dropped.
            if (seriesModel.getViewMode() == TimeSeriesTableViewMode.NORMAL) {
                // only select pasted times that map to actual time rows
                int newRowCount = 0;
                for (int j = 0; j < rows.length; j++) {
                    long pasteTime = pastedTimes[j];
                    TimeSeriesArray timeSeriesArray = seriesModel.getTimeSeriesArray(table.convertColumnIndexToModel(columns[0]));
                    int tableRowIndexToModel = seriesModel.getRowIndex(timeSeriesArray, pasteTime);
                    if (tableRowIndexToModel != -1) {
                        int tableRowIndexToView = table.convertRowIndexToView(tableRowIndexToModel);
                        rows[newRowCount++] = tableRowIndexToView;
                    }
                }
                rows = Clasz.ints.resizeArray(rows, newRowCount);
            }
            setSelectedIndices(table.getSelectionModel(), rows);
            if (rows.length > 0 && columns.length > 0) {
                final Rectangle firstRowRectangle = table.getCellRect(rows[0], columns[0], true);
                table.scrollRectToVisible(firstRowRectangle);
            }
        } catch (Exception e) {
            // Rows written before the failure are reported, then the failure is rethrown.
            finishEditAction();
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Counts the header lines of text copied from this table. The first cell of the first line
     * must equal the short name of the times column's time zone, for example GMT. Lines then count
     * as headers until one has a non-empty first cell. ["GMT\tA", "\tB", "t1\t1.0"] gives 2.
     */
    private int countFewsHeaderLines(String[] lines) {
        if (lines.length == 0) {
            return 0;
        }

        String firstLine = lines[0];
        String timeZoneName = TextUtils.defaultIfNull(TextUtils.leftFrom(firstLine, '\t'), firstLine);
        if (!TextUtils.equals(timeZoneName, TimeZoneUtils.getShortDisplayName(timesColumnModel.getDateFormat().getTimeZone()))) {
            return 0;
        }

        for (int i = 1; i < lines.length; i++) {
            final String line = lines[i];
            if (!TextUtils.defaultIfNull(TextUtils.leftFrom(line, '\t'), line).isEmpty()) {
                return i;
            }
        }
        return lines.length;
    }

    /**
     * Publishes the changes of one action. With no changed arrays, only a time change is reported.
     * Otherwise each array gets user and value source set against its original for changed
     * entries, change listeners fire for it, and the times, values and chart callbacks follow. The
     * per-action state is then reset.
     */
    private void finishEditAction() {
        if (lastActionChangedTimeSeriesArrays.isEmpty()) {
            if (lastActionCausedTimeChange) {
                timesChangedActionListener.actionPerformed(null);
            }
            return;
        }
        for (int i = 0, n = lastActionChangedTimeSeriesArrays.size(); i < n; i++) {
            final TimeSeriesArray timeSeriesArray = lastActionChangedTimeSeriesArrays.get(i);
            final TimeSeriesArray originalTimeSeriesArray = originalChangedTimeSeriesArrays.get(timeSeriesArray.getHeader());
            // Empty arrays skip the stamping but still reach the change listeners.
            if (!timeSeriesArray.isEmpty()) {
                TimeSeriesUtils.setUserAndValueSourceForManualChanged(timeSeriesArray, originalTimeSeriesArray, Period.ANY_TIME, SystemUtils.getUserDisplayName());
            }
            changeListeners.fire(timeSeriesArray);
        }
        if (lastActionCausedTimeChange) {
            timesChangedActionListener.actionPerformed(null);
        }
        valuesOrFlagsChangedActionListener.actionPerformed(null);
        chartBeanDirtyActionListener.actionPerformed(null);
        lastActionChangedTimeSeriesArrays.clear();
        lastActionCausedTimeChange = false;
    }

    /**
     * Pastes an empty cell into each column at that column's own time for the row.
     */
    private void clearRow(final int row, final int[] columns, final boolean onlyReliable, final boolean onlyReliableAndDoubtful, final boolean onlyManuallyChanged) {
        for (final int column : columns) {
            pasteCell(getTime(row, column), column, "", onlyReliable, onlyReliableAndDoubtful, onlyManuallyChanged, false);
        }
    }

    /**
     * Values repeat across columns when fewer are pasted than columns are selected: with a time in
     * the first cell, cells ["t","a","b"] over 4 columns write a, b, a, b. A line with only a time
     * writes nothing.
     */
    private void pasteRow(final int row, final long time, final int offset, final int[] columns, final String[] cells, final boolean onlyUnreliable) {
        if (cells.length <= offset) {
            return; //e.g. line only contains time
        }
        for (int cellOffset = 0; cellOffset < columns.length; ++cellOffset) {
            final String cell;
            if (offset >= cells.length) {
                cell = "";
            } else {
                cell = cells[offset + cellOffset % (cells.length - offset)];
            }
            final int column = columns[cellOffset];
            pasteCell(time == Long.MIN_VALUE ? getTime(row, column) : time, column, cell, onlyUnreliable, false, false, false);
        }
    }

    /**
     * Writes one cell according to its column type. Comments and flag source columns need an
     * existing time. Values at a missing time are inserted only into irregular series. Existing
     * values can be skipped by reliability. Columns that may not be edited are always left
     * untouched.
     */
    private void pasteCell(final long time, final int column, final Object cell, final boolean onlyUnreliable, final boolean onlyReliableAndDoubtful, final boolean onlyManuallyChanged, final boolean onlyExistingValue) {
        final int modelIndex = table.getColumnModel().getColumn(column).getModelIndex();
        final TimeSeriesArray timeSeriesArray = seriesModel.getTimeSeriesArray(modelIndex);
        final ColumnType columnType = seriesModel.getColumnType(modelIndex);
        final int flagSourceColumnIndex = seriesModel.getFlagSourceColumnIndex(modelIndex);
        if (tableOptions.getColumnEditablePeriod(timeSeriesArray, columnType, flagSourceColumnIndex) == Period.NEVER) {
            return;
        }

        final int index = timeSeriesArray.indexOfTime(time);
        // Manual-only mode skips absent times and values that did not come from a manual edit.
        if (onlyManuallyChanged && (index == -1 || timeSeriesArray.getValueSource(index) != ValueSource.Bytes.MANUAL)) {
            return;
        }
        if (seriesModel.getColumnType(modelIndex) == ColumnType.COMMENT) {
            if (index == -1) {
                return;
            }
            markArrayChanged(timeSeriesArray);
            timeSeriesArray.setComment(index, TextUtils.trimToNull(cell.toString()));
        } else if (seriesModel.getColumnType(modelIndex) == ColumnType.FLAG_SOURCE_COLUMN) {
            if (index == -1) {
                return;
            }
            // Empty cells reset the flag source to NONE; other text is converted by the table
            // options. A result of 99 leaves the cell unchanged.
            final byte colFlagSource = cell == null || cell == "" ? FlagSource.Bytes.NONE : tableOptions.getFlagSource(String.valueOf(cell));
            if (colFlagSource == 99) {
                return;
            }
            markArrayChanged(timeSeriesArray);
            timeSeriesArray.setColumnFlagSource(index, seriesModel.getFlagSourceColumnStorageKey(modelIndex), colFlagSource);
        } else {
            if (index == -1) {
                if (timeSeriesArray.getTimeStep().isRegular()) {
                    return;
                }
                // A new time changes the row set, so the times listener fires when the action is
                // published.
                if (onlyExistingValue) {
                    return;
                }
                markArrayChanged(timeSeriesArray);
                lastActionCausedTimeChange = true;
                final float floatValue = tableOptions.isLabelsVisible(timeSeriesArray) ? getLabelValue(cell, time, timeSeriesArray) : parseFloat(cell);
                timeSeriesArray.putValue(time, floatValue);
            } else {
                // onlyUnreliable alone skips reliable values; together with
                // onlyReliableAndDoubtful it also skips doubtful ones.
                if (onlyUnreliable) {
                    if (onlyReliableAndDoubtful) {
                        if (timeSeriesArray.isValueReliable(index) || timeSeriesArray.isValueDoubtful(index)) {
                            return;
                        }
                    } else if (timeSeriesArray.isValueReliable(index)) {
                        return;
                    }
                }
                markArrayChanged(timeSeriesArray);
                // Removing a manual edit also flags the value completed-unreliable.
                if ("".equals(cell) && onlyManuallyChanged) {
                    timeSeriesArray.setFlag(index, Flag.COMPLETED_UNRELIABLE.toByte());
                }
                float floatValue = tableOptions.isLabelsVisible(timeSeriesArray) ? getLabelValue(cell, time, timeSeriesArray)
                        : parseFloat(cell);
                // Unless the column shows local datum, the header height is subtracted: 12.5 typed
                // with height 2.0 stores 10.5. A NaN height leaves the value as typed.
                final double height = timeSeriesArray.getHeader().getHeight();
                if (!seriesModel.isLocalDatum(modelIndex) && !Double.isNaN(height)) {
                    floatValue = (float) (floatValue - height);
                }
                timeSeriesArray.setValue(index, floatValue);
            }
        }
    }

    /**
     * Turns a label into its numeric value through the table options, falling back to parsing the
     * text as a number; null gives NaN.
     */
    private float getLabelValue(final Object cell, long time, TimeSeriesArray timeSeriesArray) {
        if (cell == null) {
            return Float.NaN;
        }
        final float labelValue = tableOptions.getLabelValue(timeSeriesArray, time, String.valueOf(cell));
        return Float.isNaN(labelValue) ? parseFloat(cell) : labelValue;
    }

    /**
     * Membership is checked by identity. The first change of an array in the session stores its
     * duplicate as the original, and later actions reuse that original so comparisons are made
     * against the state before any edit.
     */
    private void markArrayChanged(final TimeSeriesArray timeSeriesArray) {
        if (!lastActionChangedTimeSeriesArrays.containsSame(timeSeriesArray)) {
            lastActionChangedTimeSeriesArrays.add(timeSeriesArray);
        }
        if (!changedTimeSeriesArrays.containsSame(timeSeriesArray)) {
            originalChangedTimeSeriesArrays.add(timeSeriesArray.duplicate());
            changedTimeSeriesArrays.add(timeSeriesArray);
        }
    }

    /**
     * Extends a selection to newCount indices, continuing after its last entry and not passing
     * maxIndex. [3] to 4 with max 9 gives [3,4,5,6]; [8] with max 9 stops at [8,9]. A long enough
     * selection is returned as is.
     */
    private static int[] resizeSelectedIndices(final int[] indices, int newCount, final int maxIndex) {
        if (indices.length >= newCount) {
            return indices;
        }
        // This branch is reached only with an empty selection, which then stays empty; a one-cell
        // paste with nothing selected writes nothing.
        if (newCount == 1) {
            newCount = indices.length; // no resize necessary
        }
        // continue after the last selected index
        int index = indices.length == 0 ? 0 : indices[indices.length - 1] + 1;
        final int length;
        if (maxIndex == Integer.MAX_VALUE) {
            length = newCount; // no upper limit
        } else {
            length = Math.min(indices.length + (maxIndex - index + 1), newCount);
        }
        final int[] result = Clasz.ints.resizeArray(indices, length);
        for (int i = indices.length; i < result.length; i++) {
            result[i] = index++;
        }
        return result;
    }

    /**
     * Merges consecutive indices into intervals: [2,3,4,7,8] sets 2–4 and then adds 7–8. Events
     * are suppressed for all calls but the last, so listeners see a single change; an empty array
     * clears the selection.
     */
    private void setSelectedIndices(final ListSelectionModel selectionModel, final int[] indices) {
        if (indices.length == 0) {
            selectionModel.clearSelection();
            return;
        }

        int min = indices[0];
        int max = min;
        boolean first = true;
        try (AutoOff a = disableEvents.set()) {
            for (int k = 1; k < indices.length; k++) {
                final int value = indices[k];
                if (value != max + 1) { // start a new interval
                    if (first) {
                        selectionModel.setSelectionInterval(min, max);
                        first = false;
                    } else {
                        selectionModel.addSelectionInterval(min, max);
                    }
                    min = value;
                }
                max = value;
            }
        }
        if (first) {
            selectionModel.setSelectionInterval(min, max);
        } else {
            selectionModel.addSelectionInterval(min, max);
        }
    }

    /**
     * Long.MIN_VALUE marks text that does not match the date format and is used throughout paste
     * as "no time".
     */
    private long parseTime(final String time) {
        try {
            return dateFormat.parse(time).getTime();
        } catch (ParseException e) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Numbers pass straight through. Text loses its grouping separators and is parsed with the
     * current decimal separator; where those are ',' and '.', "1,234.5" becomes 1234.5. Null or
     * unparsable text gives NaN.
     */
    private static float parseFloat(final Object text) {
        if (text == null) {
            return Float.NaN;
        }
        if (text instanceof Number) {
            return ((Number) text).floatValue();
        }
        String str = text.toString();
        final char groupingSeparator = TextUtils.getGroupingSeparator();
        if (str.indexOf(groupingSeparator) != -1) {
            str = TextUtils.replaceAll(str, Character.toString(groupingSeparator), "");
        }
        return (float) TextUtils.tryParseDouble(str, TextUtils.getDecimalSeparator(), Double.NaN);
    }

    public void setMaxInterpolationGap(final int maxInterpolationGap) {
        this.maxInterpolationGap = maxInterpolationGap;
    }

    public int getMaxInterpolationGap() {
        return this.maxInterpolationGap;
    }

    /**
     * Linear fill of missing values with no gap limit, stamped as manually edited.
     */
    public void fillGapLinear() {
        fill(TimeSeriesFillers.LINEAR_FILLER, true);
    }

    public void setDateFormat(final FastDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setHistoricalValuesArray(TimeSeriesArray timeSeriesArray) {
        this.copyHistoricalValuesArray = timeSeriesArray;
    }

    /**
     * Only shows the item, and only when a source array is set; nothing here hides it again.
     */
    public void setCopyHistoricalValuesVisible() {
        if (copyHistoricalValuesArray != null) {
            for (JComponent component : extraComponents) {
                component.setVisible(true);
            }
        }
    }

    /**
     * Adds times rounded to whole seconds, as insertTime does, and publishes them as a time
     * change.
     */
    public void addTimes(final long[] times) {
        for (long time : times) {
            time = DateUtils.roundTimeToWholeSeconds(time);
            extraTimes.add(time);
        }
        lastActionCausedTimeChange = true;
        finishEditAction();
    }

    public boolean isExpressionDialogVisible() {
        if (filterByExpressionDialog != null && filterByExpressionDialog.isVisible()) {
            return true;
        }
        return applyExpressionDialog != null && applyExpressionDialog.isVisible();
    }

    /**
     * Counts the table as filtered only while a filter dialog is visible.
     */
    public boolean isTimesFiltered() {
        if (filterTreeDialog != null && filterTreeDialog.isVisible()) {
            return true;
        }
        return filterByExpressionDialog != null && filterByExpressionDialog.isVisible();
    }

    /**
     * Applies the tree filter and then the expression filter whenever each dialog exists, whether
     * shown or not; with neither dialog the input array is returned unchanged.
     */
    public long[] filterTimes(final long[] times) {
        if (filterTreeDialog == null && filterByExpressionDialog == null) {
            return times;
        }
        long[] result = times;
        if (filterTreeDialog != null) {
            result = filterTreeDialog.filterTimes(result);
        }
        if (filterByExpressionDialog != null) {
            result = filterByExpressionDialog.filterTimes(result);
        }
        return result;
    }

    /**
     * Closes every dialog registered in disposables.
     */
    @Override
    public void dispose() {
        disposables.dispose();
    }

    public void setTimeOfValiditySelected(final boolean timeOfValiditySelected) {
        this.timeOfValiditySelected = timeOfValiditySelected;
    }

    public void setTimeOfValidityContext(final TimeOfValidityContext timeOfValidityContext) {
        this.timeOfValidityContext = timeOfValidityContext;
    }

    public TimeOfValidityContext getTimeOfValidityContext() {
        return timeOfValidityContext;
    }

    /**
     * Must be called before init to take effect, since init reads it while building the shift
     * items.
     */
    public void setCustomTimeShiftForwardActionListener(final ActionListener customTimeShiftForwardActionListener) {
        this.customTimeShiftForwardActionListener = customTimeShiftForwardActionListener;
    }

    public void setCustomTimeShiftBackwardActionListener(final ActionListener customTimeShiftBackwardActionListener) {
        this.customTimeShiftBackwardActionListener = customTimeShiftBackwardActionListener;
    }

    /**
     * Notified last in finishEditAction so the chart redraws after the edit.
     */
    public void setChartBeanDirtyActionListener(final ActionListener chartBeanDirtyActionListener) {
        Arguments.require.notNull(chartBeanDirtyActionListener);
        this.chartBeanDirtyActionListener = chartBeanDirtyActionListener;
    }
}
