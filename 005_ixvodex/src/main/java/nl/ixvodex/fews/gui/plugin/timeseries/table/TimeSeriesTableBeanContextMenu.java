/*
 * Builds the context menu of a time series table and carries out its actions: selection helpers,
 * time filters, export, edits to values, flags and comments, inserting and removing times, time
 * shifts, gap fills, and clipboard copy and paste. A host calls init once to build the items and
 * wire its callbacks, then initTimeSeriesArrays whenever the shown series change; show recomputes
 * which item groups are visible from the editable periods in the table options. Each editing
 * action writes into the TimeSeriesArray objects behind the table model, registers every touched
 * array with markArrayChanged, and ends with finishEditAction. finishEditAction stamps user and
 * value source, fires the change listeners and the times-changed and values-changed callbacks, and
 * resets the per-action state. The filter and expression dialogs are created on first use, reused
 * afterwards and released by dispose.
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
import nl.ixvodex.fews.util.language.Messages;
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

public class TimeSeriesTableBeanContextMenu extends JPopupMenuPlus implements Disposable {

    /**
     * UNIT_HYDRO_GRAPH makes checkMenuItemsVisible hide the tree filter, workflow navigator
     * highlight, save-as and time shift editor items after each visibility pass; STANDARD leaves
     * them to the normal rules.
     */
    public enum Type {STANDARD, UNIT_HYDRO_GRAPH}

    private final Type type;
    /**
     * Owner-supplied switch: setSelectedIndices holds it set through try-with-resources while it
     * adds all but the last selection interval, so only the final interval call runs after it is
     * released.
     */
    private final AutoOff disableEvents;

    private JTable table = null;
    private JTable timesColumn = null;
    /**
     * Only handed to the filter tree dialog, both when it is opened and when initTimeSeriesArrays
     * refreshes it while visible.
     */
    private TimeSeriesArrays visibleTimeSeriesArrays;
    private TimesColumnModel timesColumnModel = null;
    private TimeSeriesTableModel seriesModel = null;
    private TableOptions tableOptions = null;
    private Listeners<TimeSeriesArray> changeListeners = null;
    /**
     * Fallback until init or setDateFormat replaces it; parseTime uses it to recognise times in
     * pasted text, and the time of validity gap message uses it to print a time.
     */
    private FastDateFormat dateFormat = FastDateFormat.getInstance("dd - MMM - yyyy HH:mm", TimeZoneUtils.GMT, Locale.US,
        null);
    /**
     * Called with a null event whenever rows may have to be rebuilt: after filter dialogs open or
     * apply, and from finishEditAction when an action added, removed or marked times.
     */
    private ActionListener timesChangedActionListener = null;
    private ActionListener valuesOrFlagsChangedActionListener = null;
    private ActionListener customTimeShiftForwardActionListener = null;
    private ActionListener customTimeShiftBackwardActionListener = null;
    /**
     * All series the fill, mark, undelete, shift and paste actions iterate over; it stays null
     * until initTimeSeriesArrays, and anyColumnEditable needs it, so show must not run before that
     * call.
     */
    private TimeSeriesArrays timeSeriesArrays = null;
    /**
     * Every array edited since the host handed over these collections; markArrayChanged adds each
     * one once, together with a duplicate in originalChangedTimeSeriesArrays.
     */
    private TimeSeriesArrays changedTimeSeriesArrays = null;
    /**
     * Snapshots keyed by header, taken the first time an array is edited; removeTimes uses them to
     * tell manually inserted times from stored ones, and finishEditAction compares against them to
     * set user and value source.
     */
    private TimeSeriesArrays originalChangedTimeSeriesArrays = null;
    /**
     * Source series for the retrieve historical values item; its period is read as soon as that
     * action fires, so it has to be set through setHistoricalValuesArray first.
     */
    private TimeSeriesArray copyHistoricalValuesArray = null;
    /**
     * Lower bound for inserting a time above the first row: insertTimeActionListener neither goes
     * before its start nor inserts when the first row already lies at or before it.
     */
    private Period visiblePeriod = null;
    /**
     * Extra row times with no stored values: insertTimeActionListener and addTimes append to this
     * list and removeTimes takes from it. Callers see the change only through the times-changed
     * callback.
     */
    private ArrayList<Long> extraTimes = null;
    /**
     * Item groups that show switches on or off together, depending on whether any value, flag or
     * comment column has an editable period.
     */
    private final ArrayList<JComponent> valueEditComponents = new ArrayList<>();
    private final ArrayList<JComponent> commentEditComponents = new ArrayList<>();
    private final ArrayList<JComponent> flagEditComponents = new ArrayList<>();
    /**
     * Hidden at the end of init and shown only by setCopyHistoricalValuesVisible once a historical
     * array has been set.
     */
    private final ArrayList<JComponent> extraComponents = new ArrayList<>();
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
    private Config config = null;
    private TimeOfValidityContext timeOfValidityContext = null;
    /**
     * Arrays touched by the action that is running; filled by markArrayChanged and by removeTimes,
     * consumed and cleared by finishEditAction.
     */
    private final TimeSeriesArrays lastActionChangedTimeSeriesArrays =
        new TimeSeriesArrays(TimeSeriesHeader.class, 0);
    /**
     * Set by actions that add, remove or insert times, so finishEditAction also fires the
     * times-changed callback; reset to false at the end of each finishEditAction.
     */
    private boolean lastActionCausedTimeChange = false;
    private static final Messages messages =
        Messages.initLanguage(TimeSeriesTableBeanContextMenu.class.getPackage().getName(), "messages");
    /**
     * Read each time the block or linear fill items fire, because their lambdas capture the menu
     * rather than the value, so a gap set through the options dialog applies to the next fill.
     */
    private int maxInterpolationGap = Integer.MAX_VALUE;
    /**
     * Must be true for the time of validity fill to run; otherwise that action only shows an
     * information message.
     */
    private boolean timeOfValiditySelected = false;

    public TimeSeriesTableBeanContextMenu(final Type type, final AutoOff disableEvents) {
        this.type = type;
        this.disableEvents = disableEvents;
    }

    public void setConfig(final Config config) {
        this.config = config;
    }

    /**
     * Builds all items in display order and must run before show. The custom shift listeners are
     * read once here, so their setters take effect only when called before init. The histogram
     * listener is attached to the workflow navigator highlight item without any wrapping.
     */
    public void init(final Component invoker, final JTable table, final JTable timesColumn,
                     final FastDateFormat dateFormat, final ActionListener timesChangedActionListener,
                     final ActionListener valuesOrFlagsChangedActionListener, final ActionListener histogramListener,
                     final TableOptions tableOptions, final Listeners<TimeSeriesArray> changeListeners,
                     final boolean timeOfValiditySuite) {
        this.table = table;
        this.timesColumn = timesColumn;
        this.dateFormat = dateFormat;
        this.timesChangedActionListener = timesChangedActionListener;
        this.valuesOrFlagsChangedActionListener = valuesOrFlagsChangedActionListener;
        this.tableOptions = tableOptions;
        this.changeListeners = changeListeners;

        // Sets the invoker before registerAsContextMenu and before the items are created.
        setInvoker(invoker);
        setIconResource(getClass(),"icons");

        setTextPrefixedWithNumber(false);

        /* Navigation menu items */

        registerAsContextMenu();

        // Uses the field table set just above, so the lambda selects in the table passed to this
        // init call.
        add(messages.getString("select.all"), "ctrl A", e -> this.table.selectAll());

        add(messages.getString("select.column"), "ctrl SPACE", this::selectColumnActionListener);

        add(messages.getString("select.row"), "shift SPACE", this::selectRowActionListener);

        addSeparator();

        add(messages.getString("expand.selection"), "ctrl E", this::expandSelectionActionListener);

        addSeparator();

        filterByTreeMenuItem = add(messages.getString("filter.by.tree"), "ctrl alt F", this::filterByTreeActionListener);

        add(messages.getString("filter.by.expression") + "...", "ctrl shift X",
            this::filterByExpressionActionListener);

        addSeparator();

        highlightInWorkflowNavigatorMenuItem = add(messages.getString("highlight.in.workflowNavigator"), "ctrl W",
            histogramListener);

        addSeparator();

        saveAsMenuItem = add(messages.getString("saveas"), "ctrl shift S", this::saveAsActionListener);

        /* Edit menu items */

        final JPopupMenu.Separator separator = new JPopupMenu.Separator();
        // The separator joins the value edit group so it hides together with the edit items it
        // introduces.
        add(separator);
        valueEditComponents.add(separator);

        valueEditComponents.add(add(messages.getString("edit.value"), "F2", this::editValueActionListener));

        editTimeMenuItem = add(messages.getString("edit.time"), "shift F2", this::editTimeActionListener);
        valueEditComponents.add(editTimeMenuItem);

        insertTimeMenuItem = add(messages.getString("insert.time"), "INSERT", "insertRow.gif",
            this::insertTimeActionListener);
        valueEditComponents.add(insertTimeMenuItem);

        // true marks a removed stored time with value source 1 and false with value source 0; both
        // also record the current user, see removeTimes.
        removeTimeMenuItem = add(messages.getString("remove.time"), "ctrl BACK_SPACE", "deleteRow.gif",
            e -> removeTimeActionListener(true));
        valueEditComponents.add(removeTimeMenuItem);

        removeTimeTillReimportMenuItem = add(messages.getString("remove.time_till_reimport"),
            null, "deleteRow.gif", e -> removeTimeActionListener(false));
        valueEditComponents.add(removeTimeTillReimportMenuItem);

        restoreRemovedTimesMenuItem = add(messages.getString("restore.time"), null, this::undeleteActionListener);
        valueEditComponents.add(restoreRemovedTimesMenuItem);

        valueEditComponents.add(add(messages.getString("delete.manual.edits"), e -> deleteManualEdits()));

        addSeparator();

        valueEditComponents.add(add(messages.getString("cut"), "ctrl X", "cut.gif", this::cutActionListener));

        // The copy submenu is in none of the edit groups, so copying stays available for read-only
        // tables.
        final JMenuPlus copyMenu = addMenu(messages.getString("copy"));
        copyMenu.add(messages.getString("copy"), "ctrl C", "copy.gif", this::copyActionListener);
        copyMenu.add(messages.getString("copy.values.only"), "ctrl shift C", this::copyValuesOnlyActionListener);
        copyMenu.add(messages.getString("copy.reliable.values.only"),
            this::copyReliableValuesOnlyActionListener);
        copyMenu.add(messages.getString("copy.reliable.and.doubtful.values.only"),
            this::copyReliableAndDoubtfulValuesOnlyActionListener);
        copyMenu.add(messages.getString("copy.times.only"), this::copyTimesOnlyActionListener);
        copyMenu.add(messages.getString("copy.headers.only"), this::copyHeadersOnlyActionListener);

        valueEditComponents.add(add(messages.getString("paste"), "ctrl V", "paste.gif", this::pasteActionListener));

        final JMenuPlus deleteVerticalMenu = addMenu(messages.getString("clear"));
        valueEditComponents.add(deleteVerticalMenu);
        // The two booleans become skipReliables and skipDoubtfuls in clearRow: clear.doubtfuls
        // leaves reliable cells, clear.unreliables leaves reliable and doubtful cells, and plain
        // clear empties every selected cell.
        deleteVerticalMenu.add(add(messages.getString("clear"), "DELETE", e -> clear(false, false, false)));
        deleteVerticalMenu.add(add(messages.getString("clear.doubtfuls"), e -> clear(true, false, false)));
        deleteVerticalMenu.add(add(messages.getString("clear.unreliables"), e -> clear(true, true, false)));

        addSeparator();

        final JMenuPlus fillMenu = addMenu(messages.getString("fill.missings.and.unreliables"));
        valueEditComponents.add(fillMenu);

        // The filler is created when the item fires, so it always uses the current
        // maxInterpolationGap.
        fillMenu.add(messages.getString("fill.missings.and.unreliables.block"), "ctrl B",
            e -> fill(TimeSeriesFillers.createBlockMaxGapFiller(maxInterpolationGap), true));

        fillMenu.add(messages.getString("fill.missings.and.unreliables.linear"), "ctrl L",
            e -> fill(TimeSeriesFillers.createLinearMaxGapFiller(maxInterpolationGap), true));

        fillMenu.add(messages.getString("fill.missings.and.unreliables.clipboard"), "ctrl shift V",
            this::clipboardFillActionListener);

        fillMenu.add(messages.getString("fill.missings.and.unreliables.set.max.fill.gap"), "ctrl shift F",
            this::optionButtonActionListener);

        advancedShiftMenu = addMenu(messages.getString("shift"));
        valueEditComponents.add(advancedShiftMenu);
        timeShiftMenuItem = add(messages.getString("timeshift.editor"), "ctrl T", this::timeShiftButtonActionListener);
        advancedShiftMenu.add(timeShiftMenuItem);

        // Picks the host's backward shift handler if one was set before init, otherwise the
        // built-in one-step shift over the whole table.
        ActionListener timeShiftBackwardActionListener = customTimeShiftBackwardActionListener != null
            ? customTimeShiftBackwardActionListener : this::timeShiftBackwardActionListener;
        timeShiftBackwardMenuItem = add(messages.getString("backwardTimeShift.editor"), "ctrl LEFT",
            timeShiftBackwardActionListener);
        advancedShiftMenu.add(timeShiftBackwardMenuItem);

        ActionListener timeShiftForwardActionListener = customTimeShiftForwardActionListener != null
            ? customTimeShiftForwardActionListener : this::timeShiftForwardActionListener;
        timeShiftForwardMenuItem = add(messages.getString("forwardTimeShift.editor"), "ctrl RIGHT",
            timeShiftForwardActionListener);
        advancedShiftMenu.add(timeShiftForwardMenuItem);

        valueEditComponents.add(add(messages.getString("apply.expression") + "...", "ctrl F",
            this::applyExpressionActionListener));

        undoTrendDevianceMenuItem = add(messages.getString("function.editor.calibration"), "ctrl M",
            this::undoTrendDevianceActionListener);
        valueEditComponents.add(undoTrendDevianceMenuItem);

        valueEditComponents.add(add(messages.getString("function.editor.trend"), "ctrl N",
            this::trendToValueActionListener));

        addSeparator();

        final JMenuPlus commentMenu = addMenu(messages.getString("comment"));
        commentEditComponents.add(commentMenu);

        commentMenu.add(add(messages.getString("comment.add"), "ctrl INSERT", this::addCommentActionListener));
        commentMenu.add(add(messages.getString("comment.clear"), "ctr DELETE",
            e -> fill(TimeSeriesFillers.CLEAR_COMMENTS, false, false)));

        final JMenuPlus markMenu = addMenu(messages.getString("mark"));
        flagEditComponents.add(markMenu);

        // These marks pass markAsManuallyEdited false, while the dried, inundated, ice and
        // detection range marks below use the two-argument fill, which also flags the values as
        // manually edited.
        markMenu.add(messages.getString("mark.reliable"), "ctrl R",
            e -> fill(TimeSeriesFillers.MANUAL_MARK_RELIABLE, false, false));
        markMenu.add(messages.getString("mark.doubtful"), "ctrl D",
            e -> fill(TimeSeriesFillers.MANUAL_MARK_DOUBTFUL, false, false));
        markMenu.add(messages.getString("mark.unreliable"), "ctrl U",
            e -> fill(TimeSeriesFillers.MANUAL_MARK_UNRELIABLE, false, false));
        markMenu.add(messages.getString("mark.startUnreliable"), "shift ctrl U",
            e -> fill(TimeSeriesFillers.START_UNRELIABLE, false, false));
        markMenu.add(messages.getString("mark.dried"), "ctrl Y",
            e -> fill(TimeSeriesFillers.MARK_DRIED, false));
        markMenu.add(messages.getString("mark.inundated"), "ctrl N",
            e -> fill(TimeSeriesFillers.MARK_INUNDATED, false));
        markMenu.add(messages.getString("mark.ice"), "ctrl I",
            e -> fill(TimeSeriesFillers.MARK_ICE, false));
        markMenu.add(messages.getString("range.inside"), "ctrl shift I",
            e -> fill(TimeSeriesFillers.MARK_INSIDE_DETECTION_RANGE, false));
        markMenu.add(messages.getString("range.below"), "ctrl shift B",
            e -> fill(TimeSeriesFillers.MARK_BELOW_DETECTION_RANGE, false));
        markMenu.add(messages.getString("range.above"), "ctrl shift A",
            e -> fill(TimeSeriesFillers.MARK_ABOVE_DETECTION_RANGE, false));
        markMenu.add(messages.getString("range.varying"), "ctrl shift V",
            e -> fill(TimeSeriesFillers.MARK_VARYING_DETECTION_RANGE, false));
        markMenu.add(new JPopupMenu.Separator());
        markMenu.add(messages.getString("mark.clear"), "shift DELETE", this::clearManualMarksActionListener);

        // The time of validity item exists only when the host says the suite is active; it still
        // checks timeOfValiditySelected when it fires.
        if (timeOfValiditySuite) {
            markMenu.add(new JPopupMenu.Separator());
            markMenu.add(messages.getString("tv.update.until.cursor"), "ctrl shift T",
                this::timeOfValidityFillActionListener);
        }

        addSeparator();

        extraComponents.add(add(messages.getString("retrieve.historical.values"), "ctrl alt H",
            this::historicalValueCopyActionListener));

        // Only the retrieve historical values item is in this group, so it starts hidden.
        for (final JComponent component : extraComponents) {
            component.setVisible(false);
        }
    }

    /**
     * Visibility is recomputed at every popup from the table options, then checkMenuItemsVisible
     * narrows the time editing and shift items further.
     */
    @Override
    public void show(final Component invoker, final int x, final int y) {

        SwingUtils.setVisible(valueEditComponents, anyColumnEditable(ColumnType.VALUE));
        SwingUtils.setVisible(flagEditComponents, anyColumnEditable(ColumnType.FLAG));
        SwingUtils.setVisible(commentEditComponents, anyColumnEditable(ColumnType.COMMENT));

        checkMenuItemsVisible();

        super.show(invoker, x, y);
    }

    /**
     * Passes -1 as the flag source column index; true as soon as one series has a period other
     * than Period.NEVER for the given column type.
     */
    private boolean anyColumnEditable(final ColumnType columnType) {
        for (int i = 0, size = timeSeriesArrays.size(); i < size; i++)
            if (tableOptions.getColumnEditablePeriod(timeSeriesArrays.get(i), columnType, -1) != Period.NEVER)
                return true;
        return false;
    }

    /**
     * Sets the time series and models the menu actions work on and updates the menu item visibility.
     */
    public void initTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays,
                                     final TimeSeriesArrays changedTimeSeriesArrays,
                                     final TimeSeriesArrays originalChangedTimeSeriesArrays,
                                     final TimeSeriesArrays visibleTimeSeriesArrays,
                                     final TimesColumnModel timesColumnModel, final TimeSeriesTableModel seriesModel,
                                     final ArrayList<Long> extraTimes, final Period visiblePeriod) {

        // Stores the arrays and models every action works on; the host must call this before the
        // first show.
        this.timeSeriesArrays = timeSeriesArrays;
        this.changedTimeSeriesArrays = changedTimeSeriesArrays;
        this.originalChangedTimeSeriesArrays = originalChangedTimeSeriesArrays;
        this.visibleTimeSeriesArrays = visibleTimeSeriesArrays;
        this.timesColumnModel = timesColumnModel;
        this.seriesModel = seriesModel;

        // Dialogs that already exist are pointed at the new model so their expressions resolve
        // columns of the current table.
        if (filterByExpressionDialog != null) filterByExpressionDialog.setTimeSeriesTableModel(seriesModel);
        if (applyExpressionDialog != null) applyExpressionDialog.setTimeSeriesTableModel(seriesModel);

        // The list kept here is the one insertTimeActionListener, addTimes and removeTimes change,
        // so the host sees those edits in its own list.
        this.extraTimes = ObjectUtils.unsafe(extraTimes);
        this.visiblePeriod = visiblePeriod;

        // A hidden tree dialog is left alone; filterByTreeActionListener updates it when it is
        // opened again.
        if (filterTreeDialog != null && filterTreeDialog.isVisible()) filterTreeDialog.update(visibleTimeSeriesArrays);

        checkMenuItemsVisible();
    }

    /**
     * Runs after every change of series and before every show, so the item states follow the
     * current data.
     */
    private void checkMenuItemsVisible() {
        checkEditTimesMenusVisible();
        checkTrendDevianceVisible();
        if (type == Type.UNIT_HYDRO_GRAPH) hideMenusNotApplicableToUnitHG();
    }

    private void checkTrendDevianceVisible() {
        final JMenuItem undoTrendDevianceMenuItem = get(this.undoTrendDevianceMenuItem);
        if (undoTrendDevianceMenuItem == null) return;

        // Calibrating one series by another needs at least two series, so zero or one disables the
        // item.
        if (timeSeriesArrays == null || timeSeriesArrays.size() <= 1) undoTrendDevianceMenuItem.setEnabled(false);
        else undoTrendDevianceMenuItem.setEnabled(true);

    }

    /**
     * Nothing is done until initTimeSeriesArrays has supplied series. Each item is fetched through
     * get and null-checked before its visibility is set.
     */
    private void checkEditTimesMenusVisible() {
        if (timeSeriesArrays == null) return;

        final JMenuItem editTimeMenuItem = get(this.editTimeMenuItem);
        final JMenuItem insertTimeMenuItem = get(this.insertTimeMenuItem);
        final JMenuItem removeTimeMenuItem = get(this.removeTimeMenuItem);
        final JMenuItem removeTimeTillReimportMenuItem = get(this.removeTimeTillReimportMenuItem);
        final JMenuItem restoreRemovedTimesMenuItem = get(this.restoreRemovedTimesMenuItem);
        final JMenuItem timeShiftMenuItem = get(this.timeShiftMenuItem);
        final JMenuItem timeShiftBackwardMenuItem = get(this.timeShiftBackwardMenuItem);
        final JMenuItem timeShiftForwardMenuItem = get(this.timeShiftForwardMenuItem);

        final TimeSeriesTableViewMode viewMode = seriesModel.getViewMode();
        final boolean anyColumnEditable = anyColumnEditable(ColumnType.VALUE);
        final boolean irregularTimeStep = timeSeriesArrays.containsIrregularTimeStep();
        // Editing, inserting and removing times is offered only for irregular series in the normal
        // view mode, with at least one editable value column.
        final boolean showEditTimeFeatures = irregularTimeStep && anyColumnEditable
            && viewMode == TimeSeriesTableViewMode.NORMAL;
        // Shifting needs a shared time step that is not irregular, an editable value column and
        // the normal view.
        final boolean commonTimeStep = timeSeriesArrays.getCommonTimeStep() != null && anyColumnEditable &&
            !irregularTimeStep && viewMode == TimeSeriesTableViewMode.NORMAL;

        if (editTimeMenuItem != null) editTimeMenuItem.setVisible(showEditTimeFeatures);
        if (insertTimeMenuItem != null) insertTimeMenuItem.setVisible(showEditTimeFeatures);
        if (removeTimeMenuItem != null) removeTimeMenuItem.setVisible(showEditTimeFeatures);
        if (removeTimeTillReimportMenuItem != null) removeTimeTillReimportMenuItem.setVisible(showEditTimeFeatures);
        // Restoring is offered only when deleted times exist and are shown.
        if (restoreRemovedTimesMenuItem != null) restoreRemovedTimesMenuItem.setVisible(
            showEditTimeFeatures && seriesModel.isDeletedVisible() && timeSeriesArrays.containsDeleted());
        if (timeShiftMenuItem != null) timeShiftMenuItem.setVisible(commonTimeStep);
        if (timeShiftBackwardMenuItem != null) timeShiftBackwardMenuItem.setVisible(commonTimeStep);
        if (timeShiftForwardMenuItem != null) timeShiftForwardMenuItem.setVisible(commonTimeStep);

        // The shift submenu shows as long as any one of its three items is visible.
        advancedShiftMenu.setVisible(SwingUtils.isVisible(timeShiftMenuItem)
            || SwingUtils.isVisible(timeShiftBackwardMenuItem) || SwingUtils.isVisible(timeShiftForwardMenuItem));
    }

    private void hideMenusNotApplicableToUnitHG() {
        if (filterByTreeMenuItem != null) filterByTreeMenuItem.setVisible(false);
        if (highlightInWorkflowNavigatorMenuItem != null) highlightInWorkflowNavigatorMenuItem.setVisible(false);
        if (saveAsMenuItem != null) saveAsMenuItem.setVisible(false);
        if (timeShiftMenuItem != null) timeShiftMenuItem.setVisible(false);
    }

    /**
     * Selects every row in which any selected column has a non-null value, so for a sparse column
     * only filled rows end up selected.
     */
    private void selectColumnActionListener(final ActionEvent e) {
        if (table.getRowCount() == 0) return;

        final int[] columns = table.getSelectedColumns();
        final int lead = table.getSelectionModel().getLeadSelectionIndex();

        final IntArrayBuilder selectBuilder = Clasz.ints.newArrayBuilder();

        for (int row = 0, rowCount = table.getRowCount(); row < rowCount; row++)
            if (!isRowForSelectedColumnsEmpty(columns, row)) selectBuilder.add(row);

        // The lead row is appended last so the final interval set in setSelectedIndices ends on
        // it. For example rows [1,2,3] with lead 3 give [1,2,3,3]: the run 1–3 is set first, then
        // 3–3 is added last and stays the lead.
        if (lead != -1) selectBuilder.add(lead);

        setSelectedIndices(table.getSelectionModel(), selectBuilder.build());
    }

    /**
     * A row counts as empty only when every given column returns null for it; an empty column
     * array therefore makes every row empty.
     */
    private boolean isRowForSelectedColumnsEmpty(final int[] selectedColumns, final int row) {
        for (final int column : selectedColumns)
            if (table.getValueAt(row, column) != null) return false;
        return true;
    }

    /**
     * Selects all columns for the selected rows while keeping the previous lead column.
     */
    private void selectRowActionListener(final ActionEvent e) {
        if (table.getColumnCount() == 0) return;

        final ListSelectionModel model = table.getColumnModel().getSelectionModel();
        final int lead = model.getLeadSelectionIndex();

        model.setSelectionInterval(0, table.getColumnCount() - 1);

        if (lead == -1) return;

        // Removing and adding the lead column again makes it the lead of the column selection once
        // more, since the full interval set above moved the lead to the last column.
        model.removeSelectionInterval(lead, lead);
        model.addSelectionInterval(lead, lead);
    }

    /**
     * Repeats the gap pattern of the selected rows down to the end of the table. Rows [2,5] give
     * gaps of 3: 2,5,8,11,... A single row 3 gives a gap of 1: 3,4,5,... to the last row. Rows
     * [1,2,4] give gaps 1,2 and then the last gap 2 again: 1,2,4,6,7,9,11,...
     */
    private void expandSelectionActionListener(final ActionEvent e) {
        if (table.getColumnCount() == 0) return;

        final int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length == 0) return;

        int refRowIndex = selectedRows[0];
        int[] result = new int[table.getRowCount()];
        result[0] = refRowIndex;
        
        for (int i = 1; i < result.length; i++) {
        	// j cycles through the selected positions; at j == 0 the last gap of the selection is
        	// reused, or 1 when only one row was selected.
        	int j = i % selectedRows.length;
        	int inc = (j > 0 ? (selectedRows[j] - selectedRows[j - 1])
        			: (selectedRows.length > 1) ? (selectedRows[selectedRows.length - 1] - selectedRows[selectedRows.length - 2]) : 1);
        	int refRow = refRowIndex + inc;
        	// The first computed row past the table end cuts the result to the rows found so far.
        	if (refRow >= table.getRowCount()) {
        		result = Clasz.ints.resizeArray(result, i);
        		break;
        	}
        	result[i] = refRow;
        	refRowIndex = refRow;
        }

        setSelectedIndices(table.getSelectionModel(), result);
    }

    /**
     * Opening or reopening updates the dialog with the visible series and fires the times-changed
     * callback so rows are filtered again. If the dialog is already visible it is only re-packed
     * and re-centred.
     */
    private void filterByTreeActionListener( final ActionEvent e ) {
        if (filterTreeDialog != null) {
            if (filterTreeDialog.isVisible()) {
                filterTreeDialog.pack();
            	WindowUtils.centerToOwner(filterTreeDialog);
            }
            else {
                filterTreeDialog.update(visibleTimeSeriesArrays);
                filterTreeDialog.setVisible(true);
                timesChangedActionListener.actionPerformed(null);
            }
        }
        else {
            filterTreeDialog = new TimeSeriesFilterTreeDialog(WindowUtils.getContainingWindow(table), tableOptions,
                timesChangedActionListener);
            filterTreeDialog.update(visibleTimeSeriesArrays);
            WindowUtils.centerToOwner(filterTreeDialog);
            filterTreeDialog.setVisible(true);
            timesChangedActionListener.actionPerformed(null);
        }
    }

    /**
     * A running cell edit is committed before the rows are filtered again.
     */
    private void filterByExpressionApplyListener( final ActionEvent e ) {
        if( table.isEditing() ) table.getCellEditor().stopCellEditing();
        timesChangedActionListener.actionPerformed( null );
    }

    /**
     * Created once with a default expression taken from the selected cell; later calls reuse it
     * with its last expression. The times-changed callback fires after setVisible returns.
     */
    private void filterByExpressionActionListener( final ActionEvent e ) {
        if( table.isEditing() ) table.getCellEditor().stopCellEditing();
        if( filterByExpressionDialog == null ) {
            filterByExpressionDialog = new TimeSeriesExpressionDialog(
                    WindowUtils.getContainingWindow( table ), false );
            filterByExpressionDialog.setTimeSeriesTableModel( seriesModel );
            filterByExpressionDialog.setExpression( getDefaultFilterExpression() );
        }
        
        filterByExpressionDialog.setTitle( messages.getString( "filter.by.expression" ) );
        filterByExpressionDialog.setLocationRelativeTo( getRootPane() );
        filterByExpressionDialog.setApplyListener( this::filterByExpressionApplyListener );
        filterByExpressionDialog.setLocationRelativeTo( getRootPane() );
        filterByExpressionDialog.setVisible( true );
        timesChangedActionListener.actionPerformed( null );
    }

    /**
     * Builds a test against the selected cell, or against the first row and column when nothing is
     * selected. A value column named A with 3.2 gives A==3.2; other column types quote the text,
     * as in A=="x". With no columns the result is "A=".
     */
    private String getDefaultFilterExpression() {
        if (table.getColumnCount() == 0) return "A=";
        int columnIndexInTable = table.getSelectedColumn();
        if (columnIndexInTable == -1) columnIndexInTable = 0;
        int rowIndex = table.getSelectedRow();
        if (rowIndex == -1) rowIndex = 0;
        int columnIndexInModel = table.convertColumnIndexToModel(columnIndexInTable);
        ColumnType columnType = seriesModel.getColumnType(columnIndexInModel);
        String columnName = seriesModel.getColumnName(columnIndexInModel);
        if (columnType == ColumnType.VALUE) return columnName + "==" + table.getValueAt(rowIndex, columnIndexInTable);
        else return columnName + "==\"" + table.getValueAt(rowIndex, columnIndexInTable) + '"';
    }

    /**
     * Exports the selected value columns over the selected period after filtering them by the
     * reliabilities and statuses picked in a period editor dialog. An empty selection or a filter
     * that matches nothing ends with a message; a cancelled dialog ends silently.
     */
    private void saveAsActionListener(final ActionEvent actionEvent) {

        final TimeSeriesArrays timeSeriesArrays = getSelectedContent();
        if (timeSeriesArrays == null) {
            JOptionPane.showMessageDialog(getParent(),
                    Messages.getGlobal().getString("ExportTimeSeries.PleaseSelectTimeSeriesToSave"),
                    Messages.getGlobal().getString("ExportTimeSeries.Title"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        final InteractiveTimeSeriesExporter.Reliability[] reliabilities =
            new InteractiveTimeSeriesExporter.Reliability[] {
                InteractiveTimeSeriesExporter.Reliability.RELIABLE,
                InteractiveTimeSeriesExporter.Reliability.DOUBTFUL,
                InteractiveTimeSeriesExporter.Reliability.UNRELIABLE,
                InteractiveTimeSeriesExporter.Reliability.MISSING
            };

        final InteractiveTimeSeriesExporter.Status[] statuses =
            new InteractiveTimeSeriesExporter.Status[] {
                InteractiveTimeSeriesExporter.Status.ORIGINAL,
                InteractiveTimeSeriesExporter.Status.COMPLETED,
                InteractiveTimeSeriesExporter.Status.CORRECTED
            };

        final Frame frame = JOptionPane.getFrameForComponent(getRootPane());
        final PeriodEditorDialog dialog = new PeriodEditorDialog(frame, true, false, false, config.getDefaultRegionConfig());
        dialog.setLocationRelativeTo(getRootPane());

        dialog.setReliabilityList(reliabilities);
        dialog.setStatusList(statuses);
        dialog.setVisible(true);

        if (dialog.isCanceled()) return;

        final InteractiveTimeSeriesExporter.Reliability[] reliabilitiesFilter =
            dialog.getSelectedReliability();
        final InteractiveTimeSeriesExporter.Status[] statusesFilter =
            dialog.getSelectedStatus();

        frame.setCursor(Cursors.ARROW_WAIT);
        // The wait cursor covers only this filtering loop and is reset before the no-match check.
        final TimeSeriesArrays tsArrays = new TimeSeriesArrays(this.timeSeriesArrays.getHeaderClass(),
            this.timeSeriesArrays.size());
        for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {

            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);

            // Empty series are skipped and series that end up empty after filtering are left out,
            // so param_timeSeriesArrays holds only series with data.
            if (timeSeriesArray.isEmpty()) continue;

            final TimeSeriesArray subArray =
                InteractiveTimeSeriesExporter.getTimeSeriesArrayFilteredByFlags(
                    timeSeriesArray, reliabilitiesFilter, statusesFilter);

            if (!subArray.isEmpty()) tsArrays.add(subArray);

        }
        final TimeSeriesArrays param_timeSeriesArrays = tsArrays;
        frame.setCursor(null);

        if (param_timeSeriesArrays.isEmpty()) {
            JOptionPane.showMessageDialog(getParent(),
                Messages.getGlobal().getString("ExportTimeSeries.NoMatchFound"));
            return;
        }

        // Both flags come from binary searches of the chosen reliabilities and tell the exporter
        // whether unreliable and missing values were asked for.
        final boolean unreliable =
            Arrays.binarySearch(reliabilitiesFilter, InteractiveTimeSeriesExporter.Reliability.UNRELIABLE) >= 0;
        final boolean missing =
            Arrays.binarySearch(reliabilitiesFilter, InteractiveTimeSeriesExporter.Reliability.MISSING) >= 0;

        try {

            // Export formats are rebuilt at each save from the default explorer configuration file
            // and the region configuration's flag source columns and attribute definitions.
            final ConfigFile explorerFile = config.getSystemConfigFiles().getDefaults()
                .get(SystemConfigType.EXPLORER);
            final RegionConfig regionConfig = config.unmarshalRegionConfig();
            final ExplorerComplexType explorerComplexType =
                explorerFile.unmarshal(ExplorerComplexType.class);
            final InteractiveExportFormats interactiveExportFormats =
                InteractiveExportFormats.createFromCastor(explorerComplexType.getInteractiveExportFormats(),
                    regionConfig.getFlagSourceColumns(), regionConfig.getAttributeDefs(), explorerFile);

            FewsGuiUtil.exportTimeSeriesFromGui(
                    table, config, config.getDefaultRegionConfig(), param_timeSeriesArrays, unreliable, missing,
                    FlagSourceColumn.NONE, interactiveExportFormats, null);

        } catch (final Exception ex) {
            // Any failure while reading configuration or exporting is rethrown unchecked, keeping
            // the original as cause.
            throw new RuntimeException(ex.getMessage(), ex);
        }

    }

    private void editValueActionListener(final ActionEvent e) {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();
        // Starts editing at the first selected row and column, after committing any edit already
        // running.
        table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
    }

    private void editTimeActionListener(final ActionEvent e) {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();
        // The times column is edited at the table's selected row, so both tables must share row
        // order.
        timesColumn.editCellAt(table.getSelectedRow(), 0);
    }

    /**
     * Evaluates the dialog expression at the time of each selected cell and writes the result. A
     * null expression only refilters rows.
     */
    private void applyExpressionApplyListener( final ActionEvent e ) {
        final int[] rows = table.getSelectedRows();
        final int[] columns = table.getSelectedColumns();

        final TimeSeriesTableExpression expression = applyExpressionDialog.getExpression();
        if( expression == null ) {
            timesChangedActionListener.actionPerformed( null );
            return;
        }

        final boolean onlyMissing = applyExpressionDialog.getApplyOnlyToMissingValue();
        final boolean unreliableToMissing = applyExpressionDialog.getUnreliableInputAsMissing();

        for( final int row : rows ) {
            for( final int column : columns ) {
                final long time = getTime( row, column );
                final float value = expression.getValue( time, unreliableToMissing );
                // The only-missing option is passed as skipReliables, so with it on, reliable
                // cells keep their values and only other cells are overwritten.
                pasteCell( time, column, value, onlyMissing, false, false );
            }
        }

        finishEditAction();
    }

    /**
     * Reuses one dialog across calls and re-points its apply listener each time.
     */
    private void applyExpressionActionListener(final ActionEvent e) {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();

        if (applyExpressionDialog == null) {
            applyExpressionDialog = new TimeSeriesExpressionDialog(
                    WindowUtils.getContainingWindow( table ), true );
            applyExpressionDialog.setTimeSeriesTableModel(seriesModel);
        }
        applyExpressionDialog.setTitle(messages.getString("apply.expression"));
        applyExpressionDialog.setApplyListener(this::applyExpressionApplyListener);
        applyExpressionDialog.setLocationRelativeTo(getRootPane());
        applyExpressionDialog.setVisible(true);
        timesChangedActionListener.actionPerformed(null);
    }

    /**
     * The dialog returns model indices of the chosen series; -1 for either one means nothing is
     * calibrated. The dialog is disposed after use because a new one is built on every call.
     */
    private void undoTrendDevianceActionListener(final ActionEvent e) {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();

        final int[] columnIndices = getColumnIndices();
        final CalibrationOptionsDialog dialog = new CalibrationOptionsDialog(
            JOptionPane.getFrameForComponent(getRootPane()), timeSeriesArrays, columnIndices);

        dialog.setLocationRelativeTo(this.getRootPane());
        dialog.setVisible(true);
        final int targetIndex = dialog.getSeriesToCalibrateIndex();
        final int masterIndex = dialog.getCalibrateBySeriesIndex();

        if (targetIndex != -1 && masterIndex != -1) undoTrendDeviance(targetIndex, masterIndex,
            dialog.getApplyToAllTimes());

        dialog.dispose();
    }

    /**
     * Seeds the dialog with one step in milliseconds when the series share an equidistant step. A
     * zero result, such as a cancel, changes nothing; otherwise only the selected rows and columns
     * are shifted.
     */
    private void timeShiftButtonActionListener(final ActionEvent e) {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();

        final TimeShiftEditorDialog dialog = new TimeShiftEditorDialog(
            JOptionPane.getFrameForComponent(getRootPane()));

        dialog.setModal(true);
        dialog.setLocationRelativeTo(getRootPane());

        TimeStep commonTimeStep = timeSeriesArrays.getCommonTimeStep();
        if (!timeSeriesArrays.containsIrregularTimeStep() && commonTimeStep != null && commonTimeStep.isEquidistantMillis())
            dialog.setBaseTimeShiftMillis(commonTimeStep.getStepMillis());
        dialog.setVisible(true);

        long timeShiftMillis = dialog.getTimeShiftMillis();
        if (timeShiftMillis == 0) return;
        shiftTimeSeries(timeShiftMillis, commonTimeStep, table.getSelectedRows(), table.getSelectedColumns());
    }

    private void timeShiftBackwardActionListener(final ActionEvent e) {
        shiftTimeSeries(-1);
    }

    private void timeShiftForwardActionListener(final ActionEvent e) {
        shiftTimeSeries(1);
    }

    /**
     * Shifts every row of every editable value column by mult whole steps (-1 backward, 1
     * forward). It does nothing when the step is irregular, missing or not equidistant.
     */
    public void shiftTimeSeries(long mult) {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();

        TimeStep commonTimeStep = timeSeriesArrays.getCommonTimeStep();
        if (timeSeriesArrays.containsIrregularTimeStep() || commonTimeStep == null || !commonTimeStep.isEquidistantMillis())
            return;

        int[] rows = IntArrayUtils.create(0, table.getRowCount() - 1);
        int[] columns = IntArrayUtils.create(0, table.getColumnCount() - 1);
        shiftTimeSeries(mult * commonTimeStep.getMaximumStepMillis(), timeSeriesArrays.getCommonTimeStep(), rows, columns);
    }

    /**
     * Moves values by timeShiftMillis: the old times are set missing first, then the values are
     * written at their new times. With a 1 h step, +2 h gives absShift 2: t and t+1h become
     * missing and the value lands at t+2h. −1 h gives absShift 1 and a −1 h offset: t is cleared
     * and the value moves to t−1h. Without an equidistant step only t itself is cleared.
     */
    private void shiftTimeSeries(long timeShiftMillis, TimeStep commonTimeStep, int[] rows, int[] columns) {
        int absShift = 1;
        long absStepOffset = timeShiftMillis;
        if (commonTimeStep != null && commonTimeStep.isEquidistantMillis()) {
            absStepOffset = commonTimeStep.getStepMillis();
            absShift = (int) Math.floor(timeShiftMillis / absStepOffset);
            if (timeShiftMillis < 0) {
                absShift = -absShift;
                absStepOffset = -absStepOffset;
            }
        }

        // The buffers are sized by row count and reused for each column.
        long[] oldTimes = new long[rows.length];
        long[] newTimes = new long[rows.length];
        float[] values = new float[rows.length];

        for (int column : columns) {
            final int modelColumn = table.getColumnModel().getColumn(column).getModelIndex();
            if (seriesModel.getColumnType(modelColumn) != ColumnType.VALUE) continue;
            TimeSeriesArray timeSeriesArray = seriesModel.getTimeSeriesArray(modelColumn);
            // Non-value and read-only columns are skipped, so a mixed selection shifts only
            // editable values.
            if (tableOptions.getColumnEditablePeriod(timeSeriesArray, ColumnType.VALUE, -1) == Period.NEVER) continue;
            markArrayChanged(timeSeriesArray);

            for (int i = 0; i < rows.length; i++) {
                int row = rows[i];
                oldTimes[i] = getTime(row, column);
                newTimes[i] = oldTimes[i] + timeShiftMillis;
                Object value = table.getValueAt(row, column);
                // Values are parsed back from the displayed cell text; a blank or unparseable cell
                // becomes NaN.
                values[i] = parseFloat(String.valueOf(value));
            }

            // All old slots are cleared before any value is put, so when old and new times
            // overlap, the shifted value wins.
            for (long oldTime : oldTimes) {
                for (int j = 0; j < absShift; j++) {
                    timeSeriesArray.putMissingValue(oldTime + j * absStepOffset);
                }
            }

            for (int i = 0; i < newTimes.length; i++) {
                timeSeriesArray.put(newTimes[i], values[i]);
            }
        }

        finishEditAction();
    }

    /**
     * Walks the selected rows from the first one, multiplying by the trend factor at each later
     * row and clamping at the target. Start 10, factor 0.5, target 2 gives 5, 2.5, then 2 instead
     * of 1.25. A NaN factor, a single row or a NaN start leaves the data unchanged.
     */
    private void trendToValueActionListener(final ActionEvent e) {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();

        final TrendEditorDialog dialog = new TrendEditorDialog(
            JOptionPane.getFrameForComponent(getRootPane()));
        dialog.setModal(true);
        dialog.setLocationRelativeTo(getRootPane());
        dialog.setVisible(true);

        final float trend = dialog.getTrendCoefficient();
        final float target = dialog.getTargetValue();

        if (Float.isNaN(trend)) return;

        final int[] rows = table.getSelectedRows();
        final int[] columns = table.getSelectedColumns();

        if (rows.length <= 1) return;

        /*only value columns*/
        for (final int column : columns) {
            final int modelColumn = table.getColumnModel().getColumn(column).getModelIndex();
            if (seriesModel.getColumnType(modelColumn) != ColumnType.VALUE) continue;

            final TimeSeriesArray timeSeriesArray = seriesModel.getTimeSeriesArray(modelColumn);
            markArrayChanged(timeSeriesArray);

            /*get first value*/
            Object value = table.getValueAt(rows[0], column);
            float start = parseFloat(String.valueOf(value));
            if (Float.isNaN(start)) continue;

            // The direction is fixed by the first value, so the clamp works whether the series
            // decays towards the target or grows towards it.
            boolean goingDown = start > target;

            for( int i = 1; i < rows.length; i++ ) {
                final long time = getTime( rows[i], column );
                start *= trend;
                if( goingDown && start < target ) timeSeriesArray.put( time, target );
                else if( !goingDown && start > target ) timeSeriesArray.put( time, target );
                else timeSeriesArray.put( time, start );
            }
        }

        finishEditAction();
    }

    /**
     * The gap changes only when the dialog is confirmed; the dialog is disposed because a new one
     * is built on every call.
     */
    private void optionButtonActionListener(final ActionEvent e) {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();

        final DataEditOptionsDialog dialog = new DataEditOptionsDialog(
            JOptionPane.getFrameForComponent(getRootPane()), maxInterpolationGap);

        dialog.setModal(true);
        dialog.setLocationRelativeTo(getRootPane());
        dialog.setVisible(true);

        if (dialog.isOkPressed()) maxInterpolationGap = dialog.getIntGap();
        dialog.dispose();

    }

    /**
     * Copies values from the historical array at the same month, day and clock time in the chosen
     * year into column 0 of each selected row. A row with no match gets an empty string, which
     * parses to NaN and clears the cell.
     */
    private void historicalValueCopyActionListener(final ActionEvent e) {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();

        final RetrieveHistoricalValuesDialog dialog = new RetrieveHistoricalValuesDialog(
            JOptionPane.getFrameForComponent(getRootPane()),
            copyHistoricalValuesArray.getPeriod());

        dialog.setModal(true);
        dialog.setLocationRelativeTo(getRootPane());
        dialog.setVisible(true);

        if (dialog.isOkPressed()) {
            for (final int row : table.getSelectedRows()) {
                final long newTime = projectDate(getTime(row, 0), dialog.selectedYearAsInt());
                if (copyHistoricalValuesArray.containsTime(newTime)) {
                    // The index is found through the historical array's time step, measured from
                    // its first time, so the array must be equidistant for the value lookup to
                    // line up.
                    final int index = copyHistoricalValuesArray.getTimeStep()
                        .indexOfTime(newTime, copyHistoricalValuesArray.getTime( 0 ));
                    final float value = copyHistoricalValuesArray.getValue(index);
                    pasteCell(getTime(row, 0), 0, value, false, false, false);
                }
                else pasteCell(getTime(row, 0), 0, "", false, false, false);
            }
            finishEditAction();
        }
    }

    /**
     * Carries month, day and clock time over to another year in the default time zone;
     * milliseconds are dropped by clear. A leap day projected into a non-leap year returns
     * Long.MIN_VALUE, and the caller then looks that value up in the historical array.
     */
    private static long projectDate(final long originalTime, final int selectedYear) {

        final FastGregorianCalendar originalCalendar = FastGregorianCalendar.getInstance(TimeZone.getDefault(),
            Locale.getDefault(), null);
        originalCalendar.setTimeInMillis(originalTime);

        final FastGregorianCalendar projectedCalendar = FastGregorianCalendar.getInstance(
            TimeZone.getDefault(), Locale.getDefault(), null);
        // Handle leap day correctly
        if (!new GregorianCalendar().isLeapYear(selectedYear) && originalCalendar.get(Calendar.MONTH) == 1 &&
            originalCalendar.get(Calendar.DAY_OF_MONTH) == 29) return Long.MIN_VALUE;

        projectedCalendar.clear();
        projectedCalendar.set(selectedYear, originalCalendar.get(Calendar.MONTH),
            originalCalendar.get(Calendar.DAY_OF_MONTH), originalCalendar.get(Calendar.HOUR_OF_DAY),
            originalCalendar.get(Calendar.MINUTE), originalCalendar.get(Calendar.SECOND));

        return projectedCalendar.getTime().getTime();
    }



    /*-
     * timesColumn
     */

    private void insertTimeActionListener(final ActionEvent e) {
        // Adds a time above the selected row in extraTimes only, so no series gains values. For
        // row 0 it steps back from the first time instead of halving a gap.
        if (table.isEditing()) table.getCellEditor().stopCellEditing();

        final int row = table.getSelectedRow();
        if (row == -1) return;

        final long time1 = getTime(row, 0);

        final long newTime;

        if (row > 0) {
            final long time2 = getTime(row - 1, 0);
            // Halves the gap to the row above and rounds to whole seconds: 10:00 above and 11:00
            // selected give 10:30. When rounding lands on either bound, or the upper row is not
            // earlier, nothing is inserted.
            newTime = DateUtils.roundTimeToWholeSeconds(time1 - (time1 - time2) / 2);
            if (newTime <= time2 || newTime >= time1) return;
        }
        else {
            // Uses the gap between the first two rows as step, or one hour when the times column
            // has a single row. With 10:00 and 11:00 and a visible start of 08:00 the new time is
            // 09:00; a start of 09:30 caps it at 09:30.
            final long stepTime = timesColumn.getRowCount() == 1 ? 3600000L : Math.abs( getTime( 1, 0 ) - getTime( 0, 0 ) );
            if (getTime(0, 0) <= visiblePeriod.getStartTime()) return;
            newTime = Math.max(getTime(0, 0) - stepTime, visiblePeriod.getStartTime());
        }

        extraTimes.add(newTime);
        lastActionCausedTimeChange = true;
        finishEditAction();
        table.getSelectionModel().setSelectionInterval(row, row);

    }

    /**
     * Converts both view indices to model indices before asking the model, so it stays correct
     * under sorting and column reordering.
     */
    private long getTime(final int tableRow, final int tableColumn) {
        return seriesModel.getTime(table.convertRowIndexToModel(tableRow),
            table.convertColumnIndexToModel(tableColumn));
    }

    private void removeTimeActionListener(final boolean deletedByUser) {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();

        // Every column of the selected rows is passed, so a time is removed from all series at
        // once; removeTimes skips columns it cannot edit.
        final int[] selectedRows = table.getSelectedRows();

        final int[] selectedColumns = IntArrayUtils.create( 0, table.getColumnCount() - 1 );
        removeTimes( selectedColumns, selectedRows, deletedByUser );
    }

    /**
     * marks times for deletion that occur in selected columns and rows. When a time is about to be removed that is part of the original
     * time series the time will be marked as removed, otherwise it will be removed
     */
    public void removeTimes( final int[] columns, final int[] rows, final boolean removedByUser ) {
        // Only irregular series take part, since a regular series cannot lose a single time. The
        // snapshot is fetched before the loop, so for an array never edited before it is null.
        for( final int column : columns ) {
            final int modelColumn = table.getColumnModel().getColumn( column ).getModelIndex();
            final TimeSeriesArray timeSeriesArray = seriesModel.getTimeSeriesArray( modelColumn );
            if( timeSeriesArray.getTimeStep().isRegular() ) continue;

            final TimeSeriesArray originalTimeSeriesArray = originalChangedTimeSeriesArrays
                    .get( timeSeriesArray.getHeader() );

            for( final int row : rows ) {
                if( !table.isCellEditable( row, column ) ) continue;

                final long time = getTime( row, column );

                final int index = timeSeriesArray.indexOfTime( time );
                if( index == -1 ) continue;
                markArrayChanged( timeSeriesArray );

                // Without a snapshot the time is known to exist (its index was found), so it
                // counts as stored and is marked deleted rather than removed.
                final boolean insertedManually = originalTimeSeriesArray != null
                        ? !originalTimeSeriesArray.containsTime( time )
                        : !timeSeriesArray.containsTime( time );
                if( insertedManually ) {
                    timeSeriesArray.remove( index );
                }
                else {
                    timeSeriesArray.markDeleted( index );
                    // Value source 1 is what pasteCell's onlyManualChanged test looks for, so user
                    // removals can later be cleared as manual edits. Removal till reimport writes
                    // 0 instead.
                    if( removedByUser ) {
                        timeSeriesArray.setValueSource( index, (byte) 1 );
                        timeSeriesArray.setUser( index, SystemUtils.getUserDisplayName() );
                    }
                    else {
                        timeSeriesArray.setValueSource( index, (byte) 0 );
                        timeSeriesArray.setUser( index, SystemUtils.getUserDisplayName() );
                    }
                }

                if( !lastActionChangedTimeSeriesArrays.containsHeader( timeSeriesArray.getHeader() ) ) {
                    lastActionChangedTimeSeriesArrays.add( timeSeriesArray );
                }

                lastActionCausedTimeChange = true;
            }
        }

        // In the normal view, inserted extra times on the selected rows are dropped too. The long
        // argument boxes to Long, so the remove(Object) overload is used, not removal by index.
        if( seriesModel.getViewMode() == TimeSeriesTableViewMode.NORMAL ) {
            for( final int row : rows ) {
                final long time = getTime( row, 0 );
                if( extraTimes.remove( time ) ) lastActionCausedTimeChange = true;
            }
        }
        finishEditAction();
    }

    private void cutActionListener(final ActionEvent e) {
        // The clipboard is filled from the current selection before clear empties it.
        copyActionListener(e);
        clear(false, false, false);
    }

    /**
     * Pastes with pasteReliables on, so reliable cells keep their values, then fills the remaining
     * gaps linearly up to maxInterpolationGap.
     */
    private void clipboardFillActionListener(final ActionEvent e) {
        paste(false, true, 0);
        fill(TimeSeriesFillers.createLinearMaxGapFiller( maxInterpolationGap ), true);
    }

    private void addCommentActionListener(final ActionEvent e) {

        final String comment = JOptionPane.showInputDialog(getRootPane(), "",
            messages.getString("comment.add"), JOptionPane.PLAIN_MESSAGE);

        // A cancelled input dialog returns null and adds nothing; an empty string is still passed
        // to the comment filler.
        if (comment == null) return;
        fill(TimeSeriesFillers.createCommentFiller(comment), false, false);
    }

    /**
     * Extends the time of validity flag up to the last selected row after checking, in order: the
     * feature is selected, a validity context with a time exists, a row is selected, the row is
     * not before the last validation time, and the zoom period leaves no gap after that time. Each
     * failed check shows its own message and stops.
     */
    public void timeOfValidityFillActionListener(final ActionEvent e) {
        if (!timeOfValiditySelected) {
            JOptionPane.showMessageDialog(getParent(), messages.getString("tv.enable.message"),
                messages.getString("tv.enable.warning"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        if (timeOfValidityContext == null || timeOfValidityContext.timeOfValidity == Long.MIN_VALUE) {
            JOptionPane.showMessageDialog(getParent(), messages.getString("tv.no.validation.steps.message"),
                messages.getString("tv.no.validation.steps.warning"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        long selectedRowTime = getLastSelectedRowTime();

        if (selectedRowTime == Long.MIN_VALUE) {
            JOptionPane.showMessageDialog(getParent(), messages.getString("tv.select.timestep.message"),
                messages.getString("tv.select.timestep.warning"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // An updated time of validity from an earlier fill replaces the original one as the
        // reference for both the cursor and the gap checks.
        long lastValidationTime = timeOfValidityContext.timeOfValidity;
        if (timeOfValidityContext.getUpdatedTimeOfValidity() != Long.MIN_VALUE) {
            lastValidationTime = timeOfValidityContext.getUpdatedTimeOfValidity();
        }

        if (selectedRowTime < lastValidationTime) {
            JOptionPane.showMessageDialog(getParent(), messages.getString("tv.cursor.later.message"),
                messages.getString("tv.cursor.later.warning"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        if (timeOfValidityContext.getZoomPeriod().getStartTime() > lastValidationTime) {
            final String message = TextUtils.format(messages.getString("tv.gap.message"),
                dateFormat.format(lastValidationTime));
            JOptionPane.showMessageDialog(getParent(), message, messages.getString("tv.gap.warning"),
                JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The fill period still starts at the original time of validity, so each fill covers
        // everything from there to the cursor.
        Period period = new Period(timeOfValidityContext.timeOfValidity, selectedRowTime);

        if (table.isEditing()) table.getCellEditor().stopCellEditing();

        fillAllEditableTimeSeriesWithTimeOfValidityToCursor(period);

        finishEditAction();
        // Recorded after finishEditAction so the next call checks against the new end.
        timeOfValidityContext.setUpdatedTimeOfValidity(period.getEndTime());

    }

    private void clearManualMarksActionListener(final ActionEvent e) {
        // Two separate fills, each ending in its own finishEditAction, so the listeners fire
        // twice.
        fill(TimeSeriesFillers.MARK_RELIABLE, false, false);
        fill(TimeSeriesFillers.MARK_STATE_NORMAL, false, false);
    }

    private void undeleteActionListener(final ActionEvent e) {
        // Works on every series, not only the selection, and reports only arrays in which
        // undeleteValues actually changed something.
        for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            if (!TimeSeriesUtils.undeleteValues(timeSeriesArray)) continue;
            markArrayChanged(timeSeriesArray);
        }
        finishEditAction();
    }

    /**
     * The flags map to clearRow's skipReliables and skipDoubtfuls; see the clear submenu in init.
     */
    private void clear(final boolean doubtfuls, final boolean unreliables, final boolean removeManual) {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();
        final int[] rows = table.getSelectedRows();
        final int[] columns = table.getSelectedColumns();
        for (final int row : rows) clearRow(row, columns, doubtfuls, unreliables, removeManual);
        finishEditAction();
    }

    private void deleteManualEdits() {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();
        final int[] rows = table.getSelectedRows();
        final int[] columns = table.getSelectedColumns();
        // onlyManuallyChanged limits the clearing to cells whose value source is 1; pasteCell then
        // also sets their flag to completed unreliable.
        for (final int row : rows) clearRow(row, columns, false, false, true);
        finishEditAction();
    }



    /*
     * timeSeriesArrays modification methods
     */

    void fill(final TimeSeriesArrayFiller filler, final boolean includeMissing) {
    	// Marks the filled values as manually edited by default; the mark items that must not do
    	// so call the three-argument form.
    	fill(filler, includeMissing, true);
    }

    // Sets the given flag source in the flag source column with the given storage key for the selected editable times
    void fillFlagColumn(final byte flagSourceStorageKey, final byte flagSource, final boolean markAsManuallyEdited) {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();

		for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
			final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			// Series without a flag source column under this storage key, or whose column is not
			// editable, are left untouched.
			final int columnIndex = getFlagSourceColumnIndex(timeSeriesArray, flagSourceStorageKey);
			if (columnIndex != -1 && tableOptions.getColumnEditablePeriod(timeSeriesArray,
					ColumnType.FLAG_SOURCE_COLUMN, columnIndex) != Period.NEVER) {

				final long[] times = getSelectedEditableTimes(timeSeriesArray);
				TimeSeriesUtils.fillCustomFlagSourceColumn(timeSeriesArray, times, flagSourceStorageKey, flagSource);

				markArrayChanged(timeSeriesArray);
				if (markAsManuallyEdited) {
					final ArraySegmentIterator timesIterator = ArraySegmentIteratorUtils.createImmutableIterator(
					    createIterator(false, timeSeriesArray, times));
					TimeSeriesUtils.fill(timeSeriesArray, timesIterator, TimeSeriesFillers.MARK_VALUE_MANUAL_EDITED);
				}

			}
		}

        finishEditAction();
	}

	/**
	 * Linear search over the flag source columns configured for the series; -1 when the key is not
	 * present.
	 */
	private int getFlagSourceColumnIndex(final TimeSeriesArray timeSeriesArray, final int flagSourceStorageKey) {
		for (int i = 0, size = tableOptions.getFlagSourceColumnCount(timeSeriesArray);
			 i < size; i++) {
			if (tableOptions.getFlagSourceColumnStorageKey(timeSeriesArray, i) == flagSourceStorageKey) return i;
		}
		return -1;
	}

    void fill(final TimeSeriesArrayFiller filler, final boolean includeMissing, final boolean markAsManuallyEdited) {
        // A cell edit in progress is committed first so the fill sees the typed value.
        if (table.isEditing()) table.getCellEditor().stopCellEditing();

        fillTimeSeries(filler, includeMissing, markAsManuallyEdited);

        finishEditAction();
    }

    /**
     * Fills the selected editable times of each series; series with no such times are neither
     * changed nor reported.
     */
    private void fillTimeSeries(final TimeSeriesArrayFiller filler, final boolean includeMissing,
                                final boolean markAsManuallyEdited) {
        for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            final long[] times = getSelectedEditableTimes(timeSeriesArray);
            if (times.length == 0) continue;

            markArrayChanged(timeSeriesArray);
            // The iterator kept for the manual edit pass is built from the same times before the
            // fill; the filler gets its own fresh iterator, so the two passes do not share one.
            final ArraySegmentIterator timesIterator = ArraySegmentIteratorUtils.createImmutableIterator(
                createIterator(includeMissing, timeSeriesArray, times));

            TimeSeriesUtils.fill(timeSeriesArray, createIterator(includeMissing, timeSeriesArray, times), filler);

            if (markAsManuallyEdited)
                TimeSeriesUtils.fill(timeSeriesArray, timesIterator, TimeSeriesFillers.MARK_VALUE_MANUAL_EDITED);
        }
    }

    /**
     * Goes over every column, not only the selected ones, and writes the context's custom flag
     * source into its flag source column for the editable times inside the period.
     */
    private void fillAllEditableTimeSeriesWithTimeOfValidityToCursor(Period fillPeriod) {
        for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            final long[] times = getEditableTimesForPeriod(timeSeriesArray, true, fillPeriod);
            if (times.length == 0) continue;
            markArrayChanged(timeSeriesArray);
            TimeSeriesUtils.fillCustomFlagSourceColumn(timeSeriesArray, times,
                timeOfValidityContext.getFlagSourceColumn(), timeOfValidityContext.getCustomFlagSource());
        }
    }

    /**
     * Spans the first to the last selected row in the given column; gaps in the selection are
     * included. Period.NEVER when nothing is selected.
     */
    private Period getSelectedPeriod(final int column) {
        final ListSelectionModel selectionModel = table.getSelectionModel();

        final int firstRow = selectionModel.getMinSelectionIndex();
        final int lastRow = selectionModel.getMaxSelectionIndex();

        if (firstRow == -1) return Period.NEVER;
        if (lastRow == -1) return Period.NEVER;

        final long time1 = getTime(firstRow, column);
        final long time2 = getTime(lastRow, column);

        return new Period(Math.min(time1, time2), Math.max(time1, time2));
    }

    /**
     * With includeMissing the selected times are combined with an iterator over the array's
     * missing values, so fillers also reach missing values.
     */
    private static ArraySegmentIterator createIterator(final boolean includeMissing, final TimeSeriesArray timeSeriesArray,
                                                       final long[] times) {
        final ArraySegmentIterator timesIterator;
        if (includeMissing)
            timesIterator = ArraySegmentIteratorUtils.createSharedSegmentIterator(
                TimeSeriesUtils.createTimesIterator(timeSeriesArray, times),
                TimeSeriesUtils.createMissingIterator(timeSeriesArray));

        else timesIterator = TimeSeriesUtils.createTimesIterator(timeSeriesArray, times);

        return timesIterator;
    }

    /**
     * Takes the last selected row and the first selected column and passes them to the model
     * without view-to-model conversion. Long.MIN_VALUE when either is missing.
     */
    private long getLastSelectedRowTime() {
        final int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length == 0) return Long.MIN_VALUE;

        final int[] selectedColumns = table.getSelectedColumns();
        if (selectedColumns.length == 0) return Long.MIN_VALUE;

        int column = selectedColumns[0];
        return seriesModel.getTime(selectedRows[selectedRows.length - 1], column);
    }

    /**
     * Collects the times of the selected rows in value and flag source columns belonging to this
     * array, using all columns when none is selected. A time can appear once per matching column.
     */
    private long[] getSelectedEditableTimes(final TimeSeriesArray timeSeriesArray) {
        final int[] selectedRows = table.getSelectedRows();
        final int[] selectedColumns = table.getSelectedColumns();
        int[] columns = selectedColumns;
        if (table.getSelectedColumnCount() == 0 && table.getColumnCount() > 0) {
            columns = new int[ table.getColumnCount() ];
            for ( int i = 0; i < table.getColumnCount(); i++ ) columns[ i ] = i;
        }

        long[] times = null;
        int timeCount = 0;

        for (final int column : columns) {
            final int modelColumn = table.getColumnModel().getColumn(column).getModelIndex();

            /* assumption: if not in normal mode the view indices are the same as the model indices */
            assert modelColumn == column || seriesModel.getViewMode() == TimeSeriesTableViewMode.NORMAL;

            // Columns of other series, and column types other than value and flag source, add
            // nothing.
            if ((seriesModel.getColumnType(modelColumn) != ColumnType.VALUE
                    && seriesModel.getColumnType(modelColumn) != ColumnType.FLAG_SOURCE_COLUMN
                    && seriesModel.getColumnType(modelColumn) != ColumnType.FLAG_SOURCE) ||
                    seriesModel.getTimeSeriesArray(modelColumn) != timeSeriesArray) continue;

            for (final int row : selectedRows) {
                int modelIndex = table.convertRowIndexToModel(row);
                final long time = seriesModel.getTime(modelIndex, modelColumn);
                // Rows without a stored time in this array are skipped, and so is everything when
                // the series has no editable value period.
                if (!timeSeriesArray.containsTime(time) ||
                        tableOptions.getColumnEditablePeriod(timeSeriesArray, ColumnType.VALUE, -1) == Period.NEVER)
                    continue;

                // The buffer is allocated on the first hit at its worst-case size, rows × columns,
                // and trimmed afterwards.
                if (times == null) times = new long[selectedRows.length * columns.length];

                times[timeCount++] = time;
            }
        }

        if (timeCount == 0) return Clasz.longs.emptyArray();
        if (timeCount != times.length) times = LongArrayUtils.resize(times, timeCount);
        // When the first time is later than the last, as in a table sorted descending, the whole
        // array is reversed to run forward.
        if (times[0] > times[times.length - 1]) LongArrayUtils.reverse(times);

        return times;
    }

    /**
     * Like getSelectedEditableTimes, but it walks all table rows inside the period instead of the
     * selection, and looks only at value columns.
     */
    private long[] getEditableTimesForPeriod( final TimeSeriesArray timeSeriesArray, final boolean forAllColumns,
            final Period period ) {
        final int[] selectedColumns = table.getSelectedColumns();
        int[] columns = selectedColumns;
        // forAllColumns forces every column, whatever is selected.
        if( table.getSelectedColumnCount() == 0 && table.getColumnCount() > 0 || forAllColumns ) {
            columns = new int[table.getColumnCount()];
            for( int i = 0; i < table.getColumnCount(); i++ )
                columns[i] = i;
        }

        long[] times = null;
        int timeCount = 0;

        for( final int column : columns ) {
            final int modelColumn = table.getColumnModel().getColumn( column ).getModelIndex();

            /* assumption: if not in normal mode the view indices are the same as the model indices */
            assert modelColumn == column || seriesModel.getViewMode() == TimeSeriesTableViewMode.NORMAL;

            if( seriesModel.getColumnType( modelColumn ) != ColumnType.VALUE
                    || seriesModel.getTimeSeriesArray( modelColumn ) != timeSeriesArray ) continue;

            for( int row = 0; row < table.getRowCount(); row++ ) {
                final long time = seriesModel.getTime( row, modelColumn );
                if( !period.contains( time ) || !timeSeriesArray.containsTime( time )
                        || tableOptions.getColumnEditablePeriod( timeSeriesArray, ColumnType.VALUE, -1 ) == Period.NEVER )
                    continue;

                if( times == null ) times = new long[table.getRowCount() * columns.length];

                times[timeCount++] = time;
            }
        }

        if( timeCount == 0 ) return Clasz.longs.emptyArray();
        if( timeCount == times.length ) return times;
        return LongArrayUtils.resize( times, timeCount );
    }

    /**
     * Model indices of the selected columns, or of all columns when none is selected, for the
     * calibration dialog.
     */
    private int[] getColumnIndices() {
        final int[] viewIndices = table.getSelectedColumns();
        if (viewIndices.length > 0) {
            final int[] columnIndices = new int[viewIndices.length];
            for (int i = 0, numColumns = viewIndices.length; i < numColumns; i++)
                columnIndices[i] = table.getColumnModel().getColumn(viewIndices[i]).getModelIndex();

            return columnIndices;
        }

        final int[] columnIndices = new int[table.getColumnCount()];
        for (int i = 0, numColumns = table.getColumnCount(); i < numColumns; i++)
            columnIndices[i] = table.getColumnModel().getColumn(i).getModelIndex();

        return columnIndices;
    }

    /**
     * Calibrates one series by another over the whole series or over the selected rows. A
     * read-only target is left as is; on success every time of the target, missing ones included,
     * is flagged as manually edited.
     */
    private void undoTrendDeviance(final int seriesIndex, final int experienceIndex, final boolean allTimes) {
        assert seriesIndex >= 0 && seriesIndex < timeSeriesArrays.size();
        assert experienceIndex >= 0 && experienceIndex < timeSeriesArrays.size();

        final TimeSeriesArray series = timeSeriesArrays.get(seriesIndex);
        final TimeSeriesArray experiencedSeries = timeSeriesArrays.get(experienceIndex);
        final Period period;
        // The selected period is read in the selected column, or column 0 when none is selected.
        if (allTimes) period = series.getPeriod();
        else period = getSelectedPeriod(Math.max(table.getSelectedColumn(), 0));

        if ((tableOptions.getColumnEditablePeriod(series, ColumnType.VALUE, -1) == Period.NEVER)) return;

        markArrayChanged(series);

        if( TransformationModuleUtils.undoTrendDeviance( series, experiencedSeries, period ) )
            TimeSeriesUtils.fill( series, ArraySegmentIteratorUtils.createImmutableIterator(
                    createIterator( true, series, series.toTimesArray() ) ), TimeSeriesFillers.MARK_VALUE_MANUAL_EDITED );

        finishEditAction();
    }



    /*
     * copy/paste/clear actions
     */

    private void copyActionListener(final ActionEvent e) {
        // Each copy variant builds its own clipboard helper and only switches its content flags
        // before copy.
        final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table,
            timesColumnModel, seriesModel, tableOptions);
        clipboard.copy();
    }

    private void copyValuesOnlyActionListener(final ActionEvent e) {
        final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table,
            timesColumnModel, seriesModel, tableOptions);
        clipboard.setCopyTimes(false);
        clipboard.setCopyHeaders(false);
        clipboard.copy();


    }

    private void copyReliableValuesOnlyActionListener(final ActionEvent e) {
        final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table,
            timesColumnModel, seriesModel, tableOptions);
        clipboard.setCopyTimes(false);
        clipboard.setCopyHeaders(false);
        clipboard.setCopyDoubtfulValues(false);
        clipboard.setCopyUnreliableValues(false);
        clipboard.copy();

    }

    private void copyReliableAndDoubtfulValuesOnlyActionListener(final ActionEvent e) {
        final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table,
            timesColumnModel, seriesModel, tableOptions);
        clipboard.setCopyTimes(false);
        clipboard.setCopyHeaders(false);
        clipboard.setCopyReliableValues(true);
        clipboard.setCopyDoubtfulValues(true);
        clipboard.setCopyUnreliableValues(false);
        clipboard.copy();

    }

    private void copyTimesOnlyActionListener(final ActionEvent e) {
        final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table,
            timesColumnModel, seriesModel, tableOptions);
        clipboard.setCopyHeaders(false);
        clipboard.setCopyReliableValues(false);
        clipboard.setCopyDoubtfulValues(false);
        clipboard.setCopyUnreliableValues(false);
        clipboard.copy();

    }

    private void copyHeadersOnlyActionListener(final ActionEvent e) {
        final TimeSeriesTableBeanClipboard clipboard = new TimeSeriesTableBeanClipboard(table,
            timesColumnModel, seriesModel, tableOptions);
        clipboard.setCopyTimes(false);
        clipboard.setCopyReliableValues(false);
        clipboard.setCopyDoubtfulValues(false);
        clipboard.setCopyUnreliableValues(false);
        clipboard.copy();
    }

    /**
     * Returns sub-arrays of the selected value columns over the selected rows' period, or null
     * when nothing usable is selected.
     */
    private TimeSeriesArrays getSelectedContent() {

        if (table.getSelectedRows().length < 1) return null;
        final int[] selectedColumns = table.getSelectedColumns();
        if (selectedColumns.length < 1) return null;

        final TableColumnModel columnModel = table.getColumnModel();
        TimeSeriesArrays timeSeriesArrays = null;

        for (final int selectedColumn : selectedColumns) {
            final int column = columnModel.getColumn(selectedColumn).getModelIndex();
            if (seriesModel.getColumnType(column) != ColumnType.VALUE) continue;
            final TimeSeriesArray timeSeriesArray =
                seriesModel.getTimeSeriesArray(column).subArray(getSelectedPeriod(selectedColumn));

            if (timeSeriesArrays == null) timeSeriesArrays = new TimeSeriesArrays(timeSeriesArray);
            else timeSeriesArrays.add(timeSeriesArray);
        }

        if (timeSeriesArrays == null) return null;

        return timeSeriesArrays;
    }

    /**
     * The wait cursor is set first and the paste is queued, so the cursor can show before the work
     * runs; finally always resets it. Times are taken from the clipboard only when some series has
     * an irregular step.
     */
    private void pasteActionListener(final ActionEvent e) {
        table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        EventQueue.invokeLater(() -> {
            try {
                paste(timeSeriesArrays.containsIrregularTimeStep(), false, 0L);
            }
            finally {
                table.setCursor(null);
            }
        });
    }


    private void paste(final boolean pasteTime, final boolean pasteReliables, final long timeOffset) {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();

        // The gap between the last two rows of the times column, used to continue times beyond the
        // table end; 0 when fewer than two rows exist.
        long periodMillis = timesColumn.getRowCount() < 2 ? 0L :
            Math.abs( getTime( timesColumn.getRowCount() - 1, 0 ) - getTime( timesColumn.getRowCount() - 2, 0 ) );

        TimeStep timeStep = timeSeriesArrays.getCommonTimeStep();
        // Only a regular shared step is used to step past the last row.
        if (timeStep != null && !timeStep.isRegular()) timeStep = null;

        try {
            final LineReader lineReader = ClipboardUtils.getReader();

            if (lineReader == null) return;

            final String[] lines = TextUtils.getLines(lineReader);
            if (lines.length == 0) return;

            // A clipboard made only of header lines has no data to paste.
            final int fewsHeaderCount = countFewsHeaderLines(lines);
            if (fewsHeaderCount == lines.length) return;

            final int clipCols = TextUtils.split(lines[0], '\t', '"').length;
            if (clipCols == 0) return;

            // A header block implies a leading time column; otherwise the first cell of the first
            // data line is tested as a time, but only when there is more than one column.
            boolean clipTime = fewsHeaderCount > 0;

            if (!clipTime) {
                if (clipCols > 1) {
                    final long lineTime = parseTime(TextUtils.leftFrom(lines[fewsHeaderCount], '\t'));
                    if (lineTime != Long.MIN_VALUE) clipTime = true;
                }
            }

            final int timesLength = clipTime ? 1 : 0;
            // Rows may extend past the table end (no upper index), while columns stop at the last
            // table column.
            int[] rowIndices =
                resizeSelectedIndices(table.getSelectedRows(), lines.length - fewsHeaderCount, Integer.MAX_VALUE);
            final int[] columnIndices =
                resizeSelectedIndices(table.getSelectedColumns(), clipCols - timesLength, table.getColumnCount() - 1);

            if (rowIndices.length == 0) return;
            if (columnIndices.length == 0) return;

            final long[] times = new long[rowIndices.length];

            long clipPeriodMillis = 0L;
            long clipTime2 = Long.MIN_VALUE;
            long time2 = Long.MIN_VALUE;

            for (int i = 0, rowCount = rowIndices.length; i < rowCount; i++) {
                final String[] strings = TextUtils.split(
                    lines[fewsHeaderCount + i % (lines.length - fewsHeaderCount)],
                    '\t', '"');
                if (strings.length == 0) continue;

                final long clipTime1 = clipTime ? parseTime(strings[0]) : Long.MIN_VALUE;
                // Once two clipboard times are seen, their spacing becomes the step for rows
                // beyond the table.
                if (clipTime2 != Long.MIN_VALUE && clipTime1 != Long.MIN_VALUE) clipPeriodMillis = clipTime1 - clipTime2;

                int row = rowIndices[i];

                long time1;

                // With clipboard times, lines whose time does not parse are skipped.
                if (clipTime && pasteTime) {
                    if (clipTime1 == Long.MIN_VALUE) continue;
                    time1 = clipTime1 + timeOffset;
                }
                else {
                    // Time resolution order: outside the normal view each column's own time is
                    // used (Long.MIN_VALUE); inside the table the row's time; past the end the
                    // clipboard spacing, then the shared regular step, then the last row gap. With
                    // none of these, pasting stops.
                    if (seriesModel.getViewMode() != TimeSeriesTableViewMode.NORMAL) time1 = Long.MIN_VALUE;
                    else if (row < timesColumn.getRowCount()) time1 = getTime(row, columnIndices[0]);
                    else if (clipPeriodMillis > 0) time1 = time2 + clipPeriodMillis;
                    else if (time2 != Long.MIN_VALUE && timeStep != null) time1 = timeStep.nextTime(time2);
                    else {
                        if (periodMillis == 0L) break;
                        time1 = time2 + periodMillis;
                    }
                }

                time2 = time1;
                clipTime2 = clipTime1;

                times[i] = time1;

                pasteRow(row, time1, timesLength, columnIndices, strings, pasteReliables);
            }

            finishEditAction();

            // Pasted times may have created or moved rows, so each time is mapped back to its view
            // row in the first pasted column; times that have no row are dropped from the
            // selection.
            if (seriesModel.getViewMode() == TimeSeriesTableViewMode.NORMAL) {
                int selectedRowCount = 0;
                for (int i = 0; i < rowIndices.length; i++) {
                    final long selectedTime = times[i];
                    TimeSeriesArray timeSeriesArray = seriesModel.getTimeSeriesArray(table.convertColumnIndexToModel(columnIndices[0]));
                    int viewRowIndex = seriesModel.getRowIndex(timeSeriesArray, selectedTime);
                    if (viewRowIndex != -1) rowIndices[selectedRowCount++] = table.convertRowIndexToView(viewRowIndex);
                }
                rowIndices = Clasz.ints.resizeArray(rowIndices, selectedRowCount);
            }

            setSelectedIndices(table.getSelectionModel(), rowIndices);

            if (rowIndices.length > 0 && columnIndices.length > 0) {
                final Rectangle rect = table.getCellRect(rowIndices[0], columnIndices[0], true);
                table.scrollRectToVisible(rect);
            }

        }
        catch (final Exception ignore) {
            // a failing paste is ignored
        }

    }

    /**
     * Counts leading header lines. The first cell of the first line must equal the short name of
     * the times column's time zone; header lines then run up to the first line whose first cell is
     * non-empty. "GMT\tA", "\tm", "date\t1" gives 2 when the zone's short name is GMT.
     */
    private int countFewsHeaderLines(final String[] strings) {
        if (strings.length == 0) return 0;

        final String line = strings[0];
        if (!TextUtils.equals(TextUtils.defaultIfNull(TextUtils.leftFrom(line, '\t'), line),
            TimeZoneUtils.getShortDisplayName(timesColumnModel.getDateFormat().getTimeZone()))) return 0;

        for (int i = 1; i < strings.length; i++) {
            final String currentLine = strings[i];
            if (!TextUtils.defaultIfNull(TextUtils.leftFrom(currentLine, '\t'), currentLine).isEmpty()) return i;
        }

        return strings.length;
    }

    /**
     * Ends every editing action. With no changed arrays only a time change is reported, and the
     * state is left as is.
     */
    private void finishEditAction() {
        if (lastActionChangedTimeSeriesArrays.isEmpty()) {
            if( lastActionCausedTimeChange ) timesChangedActionListener.actionPerformed( null );
            return;
        }
        for( int i = 0, size = lastActionChangedTimeSeriesArrays.size(); i < size; i++ ) {
            final TimeSeriesArray timeSeriesArray = lastActionChangedTimeSeriesArrays.get( i );
            final TimeSeriesArray originalTimeSeriesArray = originalChangedTimeSeriesArrays
                    .get( timeSeriesArray.getHeader() );

            // User and value source are set by comparing each array against its snapshot over all
            // times.
            if( !timeSeriesArray.isEmpty() )
                TimeSeriesUtils.setUserAndValueSourceForManualChanged(
                        timeSeriesArray, originalTimeSeriesArray, Period.ANY_TIME, SystemUtils.getUserDisplayName() );

            changeListeners.fire( timeSeriesArray );
        }

        // The per-array change listeners fire before the times-changed and values-changed
        // callbacks; the state is reset last for the next action.
        if( lastActionCausedTimeChange ) timesChangedActionListener.actionPerformed( null );
        valuesOrFlagsChangedActionListener.actionPerformed( null );
        lastActionChangedTimeSeriesArrays.clear();
        lastActionCausedTimeChange = false;
    }


    /*
     * Helper methods
     */

    private void clearRow(final int row, final int[] selectedColumns, final boolean skipReliables,
                          final boolean skipDoubtfuls, final boolean onlyManuallyChanged) {
        // Pastes an empty string into each column, which parses to NaN; the flags decide which
        // cells are skipped.
        for (final int selectedColumn : selectedColumns)
            pasteCell(getTime(row, selectedColumn), selectedColumn, "", skipReliables, skipDoubtfuls, onlyManuallyChanged);
    }

    /**
     * Cells start after the time cell when beginIndexStrings is 1, and wrap around when there are
     * more columns than cells. A line with only a time cell changes nothing.
     */
    private void pasteRow(final int row, final long time, final int beginIndexStrings, final int[] columnIndices,
        final String[] strings, final boolean pasteReliables) {
        if (strings.length <= beginIndexStrings) return;
        for (int i = 0; i < columnIndices.length; i++) {
            final String string = beginIndexStrings >= strings.length ? "" :
                strings[beginIndexStrings + i % (strings.length - beginIndexStrings)];
            final int column = columnIndices[i];
            // Long.MIN_VALUE means no shared row time, so each column looks up its own time.
            pasteCell(time == Long.MIN_VALUE ? getTime(row, column) : time, column, string, pasteReliables, false, false);
        }
    }

    /**
     * Writes one value into the series behind a view column. Comment columns store trimmed text,
     * flag source columns store the mapped flag source, and value columns store the number.
     * Read-only columns and times the column does not hold are skipped, except that an irregular
     * value column gains the new time.
     */
    private void pasteCell( final long time, final int column, final Object value,
            final boolean skipReliables, final boolean skipDoubtfuls, final boolean onlyManualChanged ) {

        final int modelColumn = table.getColumnModel().getColumn( column ).getModelIndex();
        final TimeSeriesArray timeSeriesArray = seriesModel.getTimeSeriesArray( modelColumn );
        final ColumnType seriesColumnType = seriesModel.getColumnType( modelColumn );
        final int flagSourceColumnIndex = seriesModel.getFlagSourceColumnIndex( modelColumn );
        if( tableOptions.getColumnEditablePeriod( timeSeriesArray, seriesColumnType, flagSourceColumnIndex ) ==
                Period.NEVER ) return;

        final int index = timeSeriesArray.indexOfTime( time );
        // In manual-only mode, cells without a stored time or whose value source is not 1 are
        // ignored.
        if( onlyManualChanged && ( index == -1 || timeSeriesArray.getValueSource( index ) != 1 ) ) return;

        if( seriesModel.getColumnType( modelColumn ) == ColumnType.COMMENT ) {
            if( index == -1 ) return;
            markArrayChanged( timeSeriesArray );
            timeSeriesArray.setComment( index, TextUtils.trimToNull( value.toString() ) );
        } else if( seriesModel.getColumnType( modelColumn ) == ColumnType.FLAG_SOURCE_COLUMN ) {
            if( index == -1 ) return;
            // An empty or null cell writes flag source 0; text the table options do not know maps
            // to Byte.MIN_VALUE and is ignored.
            final byte flagSource = value == null || value == ""
                    ? 0
                    : tableOptions.getFlagSource( String.valueOf( value ) );
            if( flagSource == Byte.MIN_VALUE ) return;
            markArrayChanged( timeSeriesArray );
            timeSeriesArray.setColumnFlagSource( index, seriesModel.getFlagSourceColumnStorageKey( modelColumn ),
                    flagSource );
        } else { // value column
            if( index == -1 ) {
                // A regular series cannot gain an off-grid time, so the value is dropped. An
                // irregular one gains the time, which counts as a time change.
                if( timeSeriesArray.getTimeStep().isRegular() ) return;
                markArrayChanged( timeSeriesArray );
                lastActionCausedTimeChange = true;
                timeSeriesArray.putValue( time,
                        tableOptions.isLabelsVisible( timeSeriesArray )
                                ? getLabelValue( value, time, timeSeriesArray )
                                : parseFloat( value ) );
            } else {
                if( skipReliables ) {
                    if( skipDoubtfuls ) {
                        if( timeSeriesArray.isValueReliable( index ) ||
                                timeSeriesArray.isValueDoubtful( index ) ) return;
                    } else {
                        if( timeSeriesArray.isValueReliable( index ) ) return;
                    }
                }

                markArrayChanged( timeSeriesArray );

                // Clearing a manual edit also flags the cell completed unreliable.
                if( "".equals( value ) && onlyManualChanged )
                    timeSeriesArray.setFlag( index, Flag.COMPLETED_UNRELIABLE.toByte() );

                float newValue = tableOptions.isLabelsVisible( timeSeriesArray )
                        ? getLabelValue( value, time, timeSeriesArray )
                                : parseFloat( value );

                // Values shown in a non-local datum include the header height, so it is subtracted
                // before storing: with a height of 2.5, typing 12.5 stores 10.0. A NaN height
                // leaves the value unchanged.
                final double heightOffset = timeSeriesArray.getHeader().getHeight();
                if( !seriesModel.isLocalDatum( modelColumn ) && !Double.isNaN( heightOffset ) )
                    newValue -= heightOffset;

                timeSeriesArray.setValue( index, newValue );
            }
        }
    }

    /**
     * Looks the text up as a label first and falls back to a number when no label matches; null
     * gives NaN.
     */
    private float getLabelValue(final Object value, final long time,
                                final TimeSeriesArray timeSeriesArray) {
        if (value == null) return Float.NaN;
        final float labelValue = tableOptions.getLabelValue(timeSeriesArray, time, String.valueOf(value));
        if (Float.isNaN(labelValue)) return parseFloat(value);
        return labelValue;
    }

    /**
     * Registers the array for the current action and, the first time it is ever edited, stores a
     * duplicate as its snapshot. The duplicate copies the array's state at this call, so calling
     * this before writing keeps the pre-edit values.
     */
    private void markArrayChanged(final TimeSeriesArray timeSeriesArray) {
        if (!lastActionChangedTimeSeriesArrays.containsSame(timeSeriesArray))
            lastActionChangedTimeSeriesArrays.add(timeSeriesArray);

        if (!changedTimeSeriesArrays.containsSame(timeSeriesArray)) {
            originalChangedTimeSeriesArrays.add(timeSeriesArray.duplicate());
            changedTimeSeriesArrays.add(timeSeriesArray);
        }
    }

    /**
     * Grows a selection to the clipboard size by continuing after its last index. Selected rows
     * [5] with three lines and no limit give [5,6,7]. Selected column [2] with three data cells in
     * a four-column table stops at the last index, 3, giving [2,3]. A longer selection is returned
     * as it is.
     */
    private static int[] resizeSelectedIndices(final int[] selectedIndices, int newLength,
                                               final int lastDataIndex) {
        if (selectedIndices.length >= newLength) return selectedIndices;
        // This is reached only with an empty selection, so newLength becomes 0 and a single line
        // or cell pasted with nothing selected yields no indices.
        if( newLength == 1 ) newLength = selectedIndices.length;

        int i = selectedIndices.length == 0 ? 0 : selectedIndices[selectedIndices.length - 1] + 1;
        final int additionalLength = lastDataIndex == Integer.MAX_VALUE ? newLength :
            Math.min(selectedIndices.length + (lastDataIndex - i + 1), newLength);
        final int[] resizedIndices = Clasz.ints.resizeArray(selectedIndices, additionalLength);
        for (int j = selectedIndices.length; j < resizedIndices.length; j++) resizedIndices[j] = i++;
        return resizedIndices;
    }

    /**
     * Turns sorted indices into runs of consecutive values. [1,2,3,7,8] sets 1–3 and then adds
     * 7–8. An empty array clears the selection.
     */
    private void setSelectedIndices(final ListSelectionModel selectionModel, final int[] indices) {
        if (indices.length == 0) {
            selectionModel.clearSelection();
            return;
        }

        int start = indices[0], end = start;
        boolean first = true;

        // All runs but the last are applied while the owner's event switch is set.
        try (AutoOff disableEvents = this.disableEvents.set()) {
            for (int i = 1; i < indices.length; i++) {
                int index = indices[i];

                if (index != end + 1) {
                    if (first) {
                        selectionModel.setSelectionInterval(start, end);
                        first = false;
                    }
                    else selectionModel.addSelectionInterval(start, end);
                    start = index;
                }
                end = index;
            }
        }

        // The last run is applied after the switch is released, and it sets the lead to its end.
        if (first) selectionModel.setSelectionInterval(start, end);
        else selectionModel.addSelectionInterval(start, end);
    }

    /**
     * Long.MIN_VALUE marks text that is not a time in the current date format.
     */
    private long parseTime(final String string) {
        try {
            return dateFormat.parse(string).getTime();
        }
        catch (final ParseException ex) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Numbers are used directly. Text has the locale grouping separator removed and is then parsed
     * with the locale decimal separator: with ',' and '.' the text "1,234.5" gives 1234.5. Null,
     * blank or unparseable text gives NaN.
     */
    private static float parseFloat(final Object value) {
        if (value == null) return Float.NaN;
        if (value instanceof Number) return ((Number) value).floatValue();

        String stringValue = value.toString();
        char groupingSeparator = TextUtils.getGroupingSeparator();
        if (stringValue.indexOf(groupingSeparator) != -1)
            stringValue = TextUtils.replaceAll(stringValue, Character.toString(groupingSeparator), "");
        return (float) TextUtils.tryParseDouble(stringValue, TextUtils.getDecimalSeparator(), Double.NaN);
    }

    public void setMaxInterpolationGap(final int gap) {
        maxInterpolationGap = gap;
    }

    public int getMaxInterpolationGap() {
    	return maxInterpolationGap;
    }

    /**
     * Uses the fixed linear filler, not the gap-limited one, includes missing values and marks the
     * result as manually edited.
     */
    public void fillGapLinear() {
        fill(TimeSeriesFillers.LINEAR_FILLER, true);
    }

    public void setDateFormat(final FastDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setHistoricalValuesArray(final TimeSeriesArray historicalValuesArray) {
        this.copyHistoricalValuesArray = historicalValuesArray;
    }

    public void setCopyHistoricalValuesVisible() {
        // Does nothing until a historical array has been set.
        if (copyHistoricalValuesArray != null)
            for (final JComponent extraComponent : extraComponents)
                extraComponent.setVisible(true);
    }

    /**
     * Each time is rounded to whole seconds before it joins extraTimes; the times-changed callback
     * then fires through finishEditAction.
     */
    public void addTimes(final long[] times) {
        for (final long newTime : times)
            extraTimes.add(DateUtils.roundTimeToWholeSeconds(newTime));
        lastActionCausedTimeChange = true;
        finishEditAction();
    }

    @SuppressWarnings("RedundantIfStatement")
    public boolean isExpressionDialogVisible() {
        // True while either expression dialog is on screen.
        if (filterByExpressionDialog != null && filterByExpressionDialog.isVisible()) return true;
        if (applyExpressionDialog != null && applyExpressionDialog.isVisible()) return true;
        return false;
    }

    public boolean isTimesFiltered() {
        // The tree dialog and the filter expression dialog count only while they are visible.
        if (filterTreeDialog != null && filterTreeDialog.isVisible()) return true;
        if (filterByExpressionDialog != null && filterByExpressionDialog.isVisible()) return true;
        return false;
    }

    /**
     * Runs the tree filter and then the expression filter on the result; each one applies whenever
     * its dialog exists, visible or not.
     */
    public long[] filterTimes(final long[] times) {
        if (filterTreeDialog == null && filterByExpressionDialog == null) return times;

        long[] result = times;

        if (filterTreeDialog != null) result = filterTreeDialog.filterTimes(result);

        if (filterByExpressionDialog != null) result = filterByExpressionDialog.filterTimes(result);

        return result;
    }

    /**
     * Disposes only the dialogs that were created.
     */
    @Override
    public void dispose() {
        if( filterTreeDialog != null ) filterTreeDialog.dispose();
        if( filterByExpressionDialog != null ) filterByExpressionDialog.dispose();
        if( applyExpressionDialog != null ) applyExpressionDialog.dispose();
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
     * Read only in init, so this must be set before init to replace the built-in forward shift.
     */
    public void setCustomTimeShiftForwardActionListener(
            ActionListener customTimeShiftForwardActionListener) {
        this.customTimeShiftForwardActionListener = customTimeShiftForwardActionListener;
    }

    public void setCustomTimeShiftBackwardActionListener(
            ActionListener customTimeShiftBackwardActionListener) {
        this.customTimeShiftBackwardActionListener = customTimeShiftBackwardActionListener;
    }
}
