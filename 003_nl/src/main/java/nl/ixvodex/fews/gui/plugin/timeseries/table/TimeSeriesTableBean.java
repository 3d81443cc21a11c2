/*
 * Shows a set of time series arrays as an editable Swing table: a JTablePlus grid of value, flag
 * and comment columns, with a second JTable as the row header listing the row times, and both
 * tables share one row selection model. init(...) stores the arrays and then either merges or
 * discards pending edits. It then calls update(), which recomputes the row times and builds a new
 * TimeSeriesTableModel, TimesColumnModel and header renderer. update() also configures every
 * column's renderer and editor and reapplies the stored selection. The selection field holds the
 * selection as a TimeSeriesTableSelection: user selection events are captured into it and fired to
 * selectionListeners, and programmatic selection changes run under the disableEvents guard so the
 * listener ignores them. Edits are tracked as pairs: changedTimeSeriesArrays holds the live edited
 * arrays and originalChangedTimeSeriesArrays holds their duplicates made before editing.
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
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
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

public class TimeSeriesTableBean extends JPanel implements TimeSeriesDisplayTableBean, Disposable {

    /**
     * Used only by jumpToPreviousOrNext to step the lead time by one calendar field; it uses the
     * default time zone and the US locale.
     */
    private final FastGregorianCalendar calendar = new FastGregorianCalendar(TimeZone.getDefault(), Locale.US);

    /**
     * Period given to the last init call; it bounds the times collected in updateTimes and is
     * passed to the models, the renderers and the context menu.
     */
    @Deprecated
    private Period visiblePeriod = null;
    /**
     * All arrays handed to init; edits, editability checks and gap filling look arrays up here.
     */
    private TimeSeriesArrays timeSeriesArrays = null;
    /**
     * Arrays actually shown; the row times are collected from these within visiblePeriod.
     */
    private TimeSeriesArrays visibleTimeSeriesArrays = null;
    /**
     * Widths set by the caller; while non-empty they are reapplied on every update, and they are
     * used only when their length equals the column count.
     */
    private int[] columnWidths = Clasz.ints.emptyArray();
    /**
     * Column order set by the caller; it is applied in updateColumns only when its length matches
     * the column count and disableKeepColumnOrdering is false.
     */
    private int[] columnModelIndices = Clasz.ints.emptyArray();
    /**
     * Replaced by a new instance on every update; it stays null until the first update, and
     * several getters use that to choose between the live table and the stored arrays.
     */
    private TimeSeriesTableModel timeSeriesTableModel = null;

    private final JScrollPane tableScrollPane = new JScrollPane();
    /**
     * Main grid of values; the row header (timesColumn) shares its row selection model.
     */
    JTablePlus table = null;
    /**
     * Header renderer the table had before any HeaderRenderer was installed; each new
     * HeaderRenderer receives it.
     */
    private TableCellRenderer defaultHeaderRenderer;
    /**
     * Upper-left corner of the scroll pane: a left click selects all cells,
     * HeaderRenderer.updateCorner configures it, and its preferred width is the minimum width of
     * the times column.
     */
    private final JPanel cornerPanel = new JPanel();
    private final TableOptions tableOptions;
    /**
     * Fired only when the stored selection really changes through the user or the time-edit
     * callback, never by setSelection or jumpToPreviousOrNext.
     */
    private final Listeners<TimeSeriesTableSelection> selectionListeners = new Listeners<>();
    /**
     * Fired with null after any change to the times; the same instance is also passed to the
     * models and the context menu, which may fire it themselves.
     */
    private final Listeners<TimeSeriesArray> changeListeners = new Listeners<>();
    /**
     * Sorted row times of the current model, including user-added times and, when editable, one
     * appended extension row; filled by updateTimes.
     */
    private long[] times = null;
    /**
     * Raw list of Long values for times the user added that are not in the data; updateTimes
     * prunes it and merges it into times, and forgetChanges clears it.
     */
    private final ArrayList extraTimes = new ArrayList(); // contains times added by the user
    /**
     * Lower bound for the time of the appended extension row and reference time for the
     * DateTableRenderer.
     */
    private long time0; // Fixed datum
    /**
     * Its time zone and K-part setting are passed to each new model; a format set later affects
     * the table only from the next update.
     */
    private FastDateFormat dateFormat = FastDateFormat.getInstance("dd - MMM - yyyy HH:mm", TimeZone.getDefault(), Locale.getDefault(), null);
    private boolean timeOfValidityEnabled = false;
    private TimeSeriesTableViewMode viewMode = TimeSeriesTableViewMode.NORMAL;
    private boolean groupSectionsByTimeSeries = true;
    private boolean columnStatisticsVisible = false;
    private boolean datumLocal = true;
    /**
     * Default width of value columns scaled by display scaling, e.g. 90 * 150 / 100 = 135 pixels
     * at 150%.
     */
    private final int valueColumnWidth = 90 * SwingUtils.getDisplayScalingPercentage() / 100;
    /**
     * Fixed width of flag source columns, e.g. 30 * 150 / 100 = 45 pixels at 150%.
     */
    private final int flagColumnWidth = 30 * SwingUtils.getDisplayScalingPercentage() / 100;
    /**
     * Row header table showing one time per row; it shares the main table's row selection model,
     * so selecting a row in either table selects it in both.
     */
    private JTable timesColumn;
    private TimeSeriesTableBeanContextMenu contextMenu = null;
    /**
     * Live arrays the user has edited; each has a duplicate with the same header in
     * originalChangedTimeSeriesArrays. Both stay null until the first init.
     */
    private TimeSeriesArrays changedTimeSeriesArrays = null;
    private TimeSeriesArrays originalChangedTimeSeriesArrays = null;
    /**
     * When true, init carries pending edits over onto newly supplied arrays instead of discarding
     * them.
     */
    private boolean keepEditsOnUpdate = false;
    /**
     * Passed to every value renderer created by the next update.
     */
    private TableBackgroundColors backgroundColors = TableBackgroundColors.NONE;
    /**
     * Selection that owns the table's state: update and setSelection push it into the table, and
     * tableSelectionListener replaces it only on real changes.
     */
    private TimeSeriesTableSelection selection = TimeSeriesTableSelection.NONE;
    /**
     * While set, tableSelectionListener returns at once, so programmatic selection changes neither
     * loop back into the listener nor notify selectionListeners.
     */
    private final AutoOff disableEvents = new AutoOff();

    /**
     * Given to the context menu as its callback for changed times; it rebuilds the table and
     * notifies change listeners without naming an array.
     */
    private void timesChangedActionListener(final ActionEvent ignored) {
        update();
        repaint();
        changeListeners.fire(null);
    }

    /**
     * Called by the models after the user edits a time. The selection moves to the new time first,
     * so the update that follows reselects the edited row at its new position; both listener sets
     * are then fired.
     */
    private void timeChangedByUserActionListener(final ActionEvent actionEvent) {
        selection = selection.forTime(timesColumnModel.getLastNewTime());
        update();
        repaint();
        changeListeners.fire(null);
        selectionListeners.fire(selection);
    }

    /**
     * Mouse-press position in the header, kept so the release handler can tell a click from a
     * drag.
     */
    private int tableHeaderMousePressedX = 0;

    private int tableHeaderMousePressedY = 0;

    private void tableHeaderMousePressed(final MouseEvent event) {
        tableHeaderMousePressedX = event.getX();
        tableHeaderMousePressedY = event.getY();
    }

    /**
     * Toggles column selection on a header click. Press and release more than 2 pixels apart count
     * as a drag, which serves column moving or resizing: dx=1, dy=1 gives 2, which is at most 4
     * and is a click, while dx=3 gives 9, which is over 4 and is ignored. Without modifiers the
     * column becomes the only selection, or is deselected if it was selected; with Shift or Ctrl
     * it is toggled and other columns are kept.
     */
    private void tableHeaderMouseReleased(final MouseEvent event) {
        if (SwingUtilities.isRightMouseButton(event)) {
            return;
        }
        final int dx = tableHeaderMousePressedX - event.getX();
        final int dy = tableHeaderMousePressedY - event.getY();
        // Compares squared distance against 4 to avoid a square root; the threshold is a distance
        // of 2 pixels.
        if (dx * dx + dy * dy > 4) {
            return;
        }
        final int columnIndexAtX = table.getColumnModel().getColumnIndexAtX(event.getX());
        final ListSelectionModel selectionModel = table.getColumnModel().getSelectionModel();
        // A plain click replaces the column selection, while a click with a modifier adds to it or
        // removes from it.
        if (!event.isShiftDown() && !event.isControlDown()) {
            if (selectionModel.isSelectedIndex(columnIndexAtX)) {
                selectionModel.removeIndexInterval(columnIndexAtX, columnIndexAtX);
            } else {
                selectionModel.setSelectionInterval(columnIndexAtX, columnIndexAtX);
            }
        } else if (selectionModel.isSelectedIndex(columnIndexAtX)) {
            selectionModel.removeIndexInterval(columnIndexAtX, columnIndexAtX);
        } else {
            selectionModel.addSelectionInterval(columnIndexAtX, columnIndexAtX);
        }
    }

    /**
     * A right click opens the context menu at the header; any other click moves focus back to the
     * grid so the keys act on it.
     */
    private void tableHeaderMouseClicked(final MouseEvent event) {
        if (SwingUtilities.isRightMouseButton(event)) {
            getContextMenu().show(table.getTableHeader(), event.getX(), event.getY());
        } else {
            table.requestFocusInWindow();
        }
    }

    /**
     * A left click selects every cell. selectAll runs with events suppressed so the listener does
     * not fire per model change; the resulting selection is then captured and fired once.
     */
    private void cornerMouseClickedListener(final MouseEvent event) {
        if (SwingUtilities.isRightMouseButton(event)) {
            getContextMenu().show(cornerPanel, event.getX(), event.getY());
        } else {
            disableEvents.runOn(table::selectAll);
            selection = TimeSeriesTableSelection.capture(table, timeSeriesTableModel, table.getSelectionModel(), table.getColumnModel());
            table.requestFocusInWindow();
            selectionListeners.fire(selection);
        }
    }

    /**
     * Consuming the event keeps a right click on the grid from reaching other mouse listeners
     * after the menu opens.
     */
    private void tableMouseClickedListener(final MouseEvent event) {
        if (!SwingUtilities.isRightMouseButton(event)) {
            return;
        }
        getContextMenu().show(table, event.getX(), event.getY());
        event.consume();
    }

    private void timesColumnMouseClickedListener(final MouseEvent event) {
        if (!SwingUtilities.isRightMouseButton(event)) {
            return;
        }
        getContextMenu().show(timesColumn, event.getX(), event.getY());
        event.consume();
    }

    /**
     * Hands focus on to the grid unless a time cell is being edited, so the keyboard keeps acting
     * on the values while time edits still keep their focus.
     */
    private void timesColumnFocusGainedListener(final FocusEvent ignored) {
        if (timesColumn.isEditing()) {
            return;
        }
        table.requestFocusInWindow();
    }

    /**
     * Publishes the current selection to the launcher's selection consumers and then brings the
     * workflow navigator to the front.
     */
    private void highlightInWorkflowNavigatorActionListener(final ActionEvent event) {
        FewsInstance.getLauncher().updateTimeSeriesTableSelectionConsumers(selection);
        FewsInstance.getLauncher().requestFocus(WorkflowNavigator.class);
    }

    /**
     * Registered on both the row and the column selection models, so it runs for either kind of
     * change. It returns early for guarded changes, for changes still adjusting, and when the
     * view's column count differs from the model's.
     */
    private void tableSelectionListener(final ListSelectionEvent event) {
        if (disableEvents.isSet()) {
            return;
        }
        if (event.getValueIsAdjusting()) {
            return;
        }
        if (table.getModel().getColumnCount() != table.getColumnCount()) {
            return;
        }
        // A selected column with no selected row gets row 0 selected, and a selected row with no
        // selected column gets column 0, so there is always a whole cell; this is done under the
        // guard so the nested event is ignored.
        if (table.getSelectedRow() == -1 && table.getSelectedColumn() != -1 && table.getRowCount() > 0) {
            try (AutoOff off = disableEvents.set()) {
                table.getSelectionModel().setSelectionInterval(0, 0);
            }
        }
        if (table.getSelectedColumn() == -1 && table.getSelectedRow() != -1 && table.getRowCount() > 0) {
            try (AutoOff off = disableEvents.set()) {
                table.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
            }
        }
        // Places the context menu's popup location at the bottom-right corner of the selected
        // cell.
        final Rectangle cellRect = table.getCellRect(table.getSelectedRow(), table.getSelectedColumn(), true);
        getContextMenu().setPopupLocation(cellRect.x + cellRect.width, cellRect.y + cellRect.height);
        // The model receives the selected model rows, which can make its column statistics dirty;
        // the header is repainted only when statistics are shown.
        timeSeriesTableModel.setSelectedRows(JTableUtils.getSelectedModelRows(table));
        if (columnStatisticsVisible && timeSeriesTableModel.isStatisticsDirty()) {
            table.getTableHeader().repaint();
        }
        final TimeSeriesTableSelection selection = TimeSeriesTableSelection.capture(table, timeSeriesTableModel, table.getSelectionModel(), table.getColumnModel());
        // If only the anchor or lead differ, the stored selection is pushed back into the table
        // and nothing is fired, so Swing cannot move the stored anchor and lead on its own.
        if (this.selection.equalsIgnoreAnchorAndLead(selection)) {
            if (this.selection.equals(selection)) {
                return;
            }
            try (AutoOff off = disableEvents.set()) {
                this.selection.apply(table, timeSeriesTableModel);
            }
            return;
        }
        // Only a real change replaces the stored selection, repaints the header and notifies
        // listeners.
        this.selection = selection;
        table.getTableHeader().repaint();
        selectionListeners.fire(selection);
    }

    /**
     * Rebuilt on every update; updateTimes and timeChangedByUserActionListener read the last old
     * and new times it recorded for a user time edit.
     */
    private TimesColumnModel timesColumnModel = null;
    /**
     * Time one step beyond the first or last row, set when the user presses past an edge of the
     * table; other keys reset it to Long.MIN_VALUE.
     */
    private long extendedTime = Long.MIN_VALUE;

    /**
     * Acts only when there is at least one equidistant array, whose first time step gives the step
     * size. Ctrl+Down and Ctrl+Up with no other modifier jump by a calendar unit. Down or Enter on
     * the last row sets extendedTime to the last time plus the maximum step, e.g. 12:00 plus one
     * hour gives 13:00; Up on row 0 steps back the same way. Consumed events do not reach the
     * table's key bindings, so the selection stays put.
     */
    private void keyPressedListener(final KeyEvent event) {
        final TimeSeriesArrays equidistantTimeSeriesArrays = timeSeriesArrays.getEquidistantTimeSeriesArrays();
        if (equidistantTimeSeriesArrays.isEmpty()) {
            return;
        }
        final int keyCode = event.getKeyCode();
        final TimeStep timeStep = equidistantTimeSeriesArrays.get(0).getTimeStep();
        if (event.getKeyCode() == KeyEvent.VK_DOWN && event.getModifiers() == KeyEvent.CTRL_MASK) {
            jumpToNext();
            event.consume();
        } else if (event.getKeyCode() == KeyEvent.VK_UP && event.getModifiers() == KeyEvent.CTRL_MASK) {
            jumpToPrevious();
            event.consume();
        } else if (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_KP_DOWN || keyCode == KeyEvent.VK_ENTER) {
            final int rowCount = table.getRowCount();
            if (rowCount > 0 && rowCount - 1 == table.getSelectedRow()) {
                extendedTime = times[rowCount - 1] + timeStep.getMaximumStepMillis();
                event.consume();
            }
        } else if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_KP_UP) {
            if (table.getSelectedRow() == 0) {
                extendedTime = times[0] - timeStep.getMaximumStepMillis();
                event.consume();
            }
        } else {
            extendedTime = Long.MIN_VALUE;
        }
    }

    /**
     * When true, update installs a ReversedOrderRowSorter on both tables so their rows stay
     * aligned in reversed order; it takes effect on the next update.
     */
    private boolean timeOrderInverted = false;

    /**
     * Builds all components with the default date format; no data is shown until init(arrays) is
     * called.
     */
    public TimeSeriesTableBean(final long time0, final TableOptions tableOptions) {
        Arguments.require.notNull(tableOptions);
        this.time0 = time0;
        this.tableOptions = tableOptions;
        init();
    }

    /**
     * Same as the other constructor but with a caller-supplied date format, which must be set
     * before init because init does not read it.
     */
    public TimeSeriesTableBean(final long time0, final FastDateFormat dateFormat, final TableOptions tableOptions) {
        Arguments.require.notNull(tableOptions);
        this.time0 = time0;
        this.dateFormat = dateFormat;
        this.tableOptions = tableOptions;
        init();
    }

    /**
     * Read only when the context menu is wired by privateInitContextMenu, so it must be set before
     * the menu is created.
     */
    public void setTimeOfValidityEnabled(final boolean timeOfValidityEnabled) {
        this.timeOfValidityEnabled = timeOfValidityEnabled;
    }

    /**
     * Used by updateTimes and the times renderer from the next update on.
     */
    public void setTime0(final long time0) {
        this.time0 = time0;
    }

    /**
     * Replaces the menu and wires it to this table's components, callbacks and current data.
     */
    public void setCustomContextMenu(final TimeSeriesTableBeanContextMenu contextMenu) {
        this.contextMenu = contextMenu;
        privateInitContextMenu();
    }

    @Override
    public void initContextMenu() {
        // The standard menu shares disableEvents, so its own selection changes are also ignored by
        // tableSelectionListener.
        this.contextMenu = new TimeSeriesTableBeanContextMenu(TimeSeriesTableBeanContextMenu.Type.STANDARD, disableEvents);
        privateInitContextMenu();
    }

    /**
     * Wires the menu to both tables, the callbacks and the listener sets, then hands it the
     * current arrays and models, which are null before the first init.
     */
    private void privateInitContextMenu() {
        contextMenu.init(table, table, timesColumn, dateFormat, this::timesChangedActionListener, v -> repaint(),
                this::highlightInWorkflowNavigatorActionListener, tableOptions, changeListeners, timeOfValidityEnabled);
        contextMenu.initTimeSeriesArrays(timeSeriesArrays, changedTimeSeriesArrays, originalChangedTimeSeriesArrays,
                visibleTimeSeriesArrays, timesColumnModel, timeSeriesTableModel, extraTimes, visiblePeriod);
    }

    /**
     * Creates the grid with overridden header tooltips, statistics refresh and cell tooltips, then
     * adds the listeners, the row header and the corner. The custom column selection model is
     * installed before the listener is added to it, because a listener on the replaced model would
     * never fire.
     */
    private void init() {
        table = new JTablePlus() {
            @Override
            protected JTableHeader createDefaultTableHeader() {
                // Gives each header column its own tooltip through getHeaderToolTipText.
                return new JTableHeader(this.columnModel) {

                    @Override
                    public String getToolTipText(final MouseEvent event) {
                        return getHeaderToolTipText(event);
                    }
                };
            }

            // After a committed cell edit, marks the statistics dirty and repaints the header so
            // the statistics shown in it are recomputed.
            @Override
            public void editingStopped(final ChangeEvent t) {
                super.editingStopped(t);
                timeSeriesTableModel.markStatisticsDirty();
                if (columnStatisticsVisible) {
                    table.getTableHeader().repaint();
                }
            }

            // Outside any row or column the default tooltip is used; otherwise the model supplies
            // the tooltip for the row and the column's model index.
            @Override
            public String getToolTipText(final MouseEvent event) {
                final int rowAtPoint = rowAtPoint(event.getPoint());
                if (rowAtPoint == -1) {
                    return super.getToolTipText(event);
                }
                final int columnAtPoint = columnAtPoint(event.getPoint());
                if (columnAtPoint == -1) {
                    return super.getToolTipText(event);
                }
                final int modelIndex = getColumnModel().getColumn(columnAtPoint).getModelIndex();
                return timeSeriesTableModel.getToolTip(rowAtPoint, modelIndex);
            }
        };
        // Captured before update replaces the header renderer, so each HeaderRenderer wraps the
        // original rather than a previous HeaderRenderer.
        defaultHeaderRenderer = table.getTableHeader().getDefaultRenderer();
        DataTipManager.get().register(table);
        // The press and release listeners together implement the click-versus-drag column toggle.
        table.getTableHeader().addMouseListener(new MouseClickedAdapter(event -> tableHeaderMouseClicked((MouseEvent) event)));
        table.getTableHeader().addMouseListener(new MouseReleasedAdapter(event -> tableHeaderMouseReleased((MouseEvent) event)));
        table.getTableHeader().addMouseListener(new MousePressedAdapter(event -> tableHeaderMousePressed((MouseEvent) event)));
        table.addMouseListener(new MouseClickedAdapter(event -> tableMouseClickedListener((MouseEvent) event)));
        table.addKeyListener(new KeyPressedAdapter(event -> keyPressedListener((KeyEvent) event)));
        tableScrollPane.getViewport().add(table, null);
        super.setLayout(new BorderLayout());
        super.add(tableScrollPane, BorderLayout.CENTER);
        table.getSelectionModel().addListSelectionListener(this::tableSelectionListener);
        table.getColumnModel().setSelectionModel(new ColumnSelectionModel());
        table.getColumnModel().getSelectionModel().addListSelectionListener(this::tableSelectionListener);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(true);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // With auto-resize off, columns keep their preferred widths and the table scrolls
        // horizontally.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.requestFocusInWindow();
        table.setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());

        timesColumn = new JTablePlus();
        timesColumn.setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor());
        timesColumn.setAutoscrolls(false);
        timesColumn.addFocusListener(new FocusGainedAdapter(e -> timesColumnFocusGainedListener((FocusEvent) e)));
        timesColumn.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Sharing the row selection model keeps row selection in both tables in step.
        timesColumn.setSelectionModel(table.getSelectionModel());
        timesColumn.addMouseListener(new MouseClickedAdapter(event -> timesColumnMouseClickedListener((MouseEvent) event)));
        // As the row header view, the times table scrolls vertically with the grid but stays fixed
        // horizontally.
        tableScrollPane.setRowHeaderView(timesColumn);

        cornerPanel.addMouseListener(new MouseClickedAdapter(event -> cornerMouseClickedListener((MouseEvent) event)));
        tableScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, cornerPanel);
    }

    /**
     * Shows all arrays over their whole period.
     */
    public void init(final TimeSeriesArrays arrays) {
        init(arrays, arrays, arrays.getPeriod());
    }

    /**
     * Requires non-null arguments and no coverage arrays. With keepEditsOnUpdate, each edited
     * array that has a different new array with the same header is merged: the changed period is
     * measured against the original, the original becomes a copy of the new data, the new array
     * receives the edits over that period joined with its own period, and it then replaces the
     * edited array. Otherwise all edits and extra times are dropped.
     */
    public void init(final TimeSeriesArrays timeSeriesArrays, final TimeSeriesArrays visibleTimeSeriesArrays, final Period visiblePeriod) {
        Arguments.require.notNull(timeSeriesArrays)
                .notNull(visibleTimeSeriesArrays)
                .notNull(visiblePeriod)
                .not(timeSeriesArrays.containsCoverages())
                .not(visibleTimeSeriesArrays.containsCoverages());
        this.visiblePeriod = visiblePeriod;
        if (keepEditsOnUpdate && changedTimeSeriesArrays != null) {
            for (int i = 0, size = changedTimeSeriesArrays.size(); i < size; i++) {
                final TimeSeriesArray changedArray = changedTimeSeriesArrays.get(i);
                final TimeSeriesArray array = timeSeriesArrays.get(changedArray.getHeader());
                if (array != null && array != changedArray) {
                    final TimeSeriesArray originalChangesArray = originalChangedTimeSeriesArrays.get(changedArray.getHeader());
                    // Must be computed before the original is overwritten on the next line, since
                    // it compares the edited array against the old original.
                    final Period changedPeriod = changedArray.getChangedPeriod(originalChangesArray, Period.ANY_TIME);
                    originalChangesArray.clear();
                    originalChangesArray.putAll(array);
                    array.put(changedArray, changedPeriod.join(array.getPeriod()));
                    changedTimeSeriesArrays.set(i, array);
                }
            }
        } else {
            forgetChanges();
        }
        this.timeSeriesArrays = timeSeriesArrays;
        this.visibleTimeSeriesArrays = visibleTimeSeriesArrays;
        // On first use both edit collections are created empty with the data's header class, so
        // they are non-null from here on.
        if (originalChangedTimeSeriesArrays == null) {
            originalChangedTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 0);
            changedTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 0);
        }
        update();
    }

    public boolean isKeepEditsOnUpdate() {
        return keepEditsOnUpdate;
    }

    public void setKeepEditsOnUpdate(final boolean keepEditsOnUpdate) {
        this.keepEditsOnUpdate = keepEditsOnUpdate;
    }

    /**
     * Returns the live widths once a model exists, otherwise a copy of the stored widths.
     */
    public int[] getColumnWidths() {
        if (timeSeriesTableModel != null) {
            return JTableUtils.getColumnWidths(table);
        } else {
            return Clasz.ints.copyOfArray(columnWidths);
        }
    }

    /**
     * The copy stays stored and every update reapplies it, so widths the user resized are replaced
     * on each rebuild while it is non-empty.
     */
    public void setColumnWidths(final int[] columnWidths) {
        this.columnWidths = Clasz.ints.copyOfArray(columnWidths);
    }

    public int[] getColumnModelIndices() {
        if (timeSeriesTableModel != null) {
            return JTableUtils.getColumnModelIndices(table);
        } else {
            return Clasz.ints.copyOfArray(columnModelIndices);
        }
    }

    public void setColumnModelIndices(final int[] columnModelIndices) {
        this.columnModelIndices = Clasz.ints.copyOfArray(columnModelIndices);
    }

    /**
     * Rebuilds the whole display and must run on the event dispatch thread. Times are computed
     * first because the new model takes them; stored widths and order are used if set, otherwise
     * the table's current ones, so a rebuild keeps the user's layout. The models are swapped under
     * the guard because setModel fires selection events, and the stored selection is reapplied at
     * the end.
     */
    public void update() {
        assert EventQueue.isDispatchThread();
        setIgnoreRepaint(true);
        updateTimes();
        int[] columnWidths = this.columnWidths;
        if (columnWidths.length == 0 && timeSeriesTableModel != null) {
            columnWidths = JTableUtils.getColumnWidths(table);
        }
        int[] columnModelIndices = this.columnModelIndices;
        if (columnModelIndices.length == 0 && timeSeriesTableModel != null) {
            columnModelIndices = JTableUtils.getColumnModelIndices(table);
        }
        // The model is created after updateTimes and before the times model, renderer and columns,
        // all of which reference it.
        timeSeriesTableModel = createTimeSeriesTableModel();
        try (AutoOff off = disableEvents.set()) {
            table.setModel(timeSeriesTableModel);
            table.setRowSorter(timeOrderInverted ? new ReversedOrderRowSorter(timeSeriesTableModel.getRowCount()) : null);
        }
        timesColumnModel = new TimesColumnModel(visibleTimeSeriesArrays, originalChangedTimeSeriesArrays,
                changedTimeSeriesArrays, timeSeriesTableModel, visiblePeriod, dateFormat, tableOptions, this::timeChangedByUserActionListener, changeListeners, containsEditableTimes());
        timesColumn.setModel(timesColumnModel);
        timesColumn.setRowSorter(timeOrderInverted ? new ReversedOrderRowSorter(timeSeriesTableModel.getRowCount()) : null);
        final HeaderRenderer renderer = new HeaderRenderer(table, defaultHeaderRenderer, timeSeriesTableModel, dateFormat, tableOptions);
        renderer.setColumnStatisticsVisible(columnStatisticsVisible);
        SwingUtils.fixDecimalKey(table);
        renderer.updateCorner(cornerPanel);
        table.getTableHeader().setDefaultRenderer(renderer);
        updateColumns(columnWidths, columnModelIndices);
        updateTimesColumn();
        // The context menu must receive the new models, or its actions would work on the discarded
        // ones.
        getContextMenu().initTimeSeriesArrays(timeSeriesArrays, changedTimeSeriesArrays, originalChangedTimeSeriesArrays,
                visibleTimeSeriesArrays, timesColumnModel, timeSeriesTableModel, extraTimes, visiblePeriod);
        try (AutoOff off = disableEvents.set()) {
            selection.apply(table, timeSeriesTableModel);
        }
        // Reapplying the selection does not go through tableSelectionListener, so the model's
        // selected rows are set here directly.
        timeSeriesTableModel.setSelectedRows(JTableUtils.getSelectedModelRows(table));
        scrollToSelection(VerticalAlignment.NONE);
        setIgnoreRepaint(false);
    }

    /**
     * Right-aligned text editor in the table font; updateColumns shares one instance among all
     * value columns without labels.
     */
    private DefaultCellEditor createEditor() {
        final JTextField field = new JTextField();
        field.setFont(table.getFont());
        field.setHorizontalAlignment(JTextField.TRAILING);
        field.setBorder(new LineBorder(PredefinedColor.TEXT_BORDER.getColor()));
        SwingUtils.fixDecimalKey(field);
        return new DefaultCellEditor(field);
    }

    /**
     * Passes the times from updateTimes and applies the stored datum, deleted-visibility and
     * view-mode settings, so settings changed earlier take effect in every rebuilt model.
     */
    private TimeSeriesTableModel createTimeSeriesTableModel() {
        final TimeSeriesTableModel model = new TimeSeriesTableModel(table, visibleTimeSeriesArrays, timeSeriesArrays, tableOptions,
                originalChangedTimeSeriesArrays, changedTimeSeriesArrays, dateFormat.getTimeZone(), dateFormat.isContainsKPart(), times,
                this::timeChangedByUserActionListener, changeListeners);
        model.setDatumLocal(datumLocal);
        model.setDeletedVisible(deleteVisible);
        model.setViewMode(viewMode, groupSectionsByTimeSeries);
        return model;
    }

    public boolean isTimesFiltered() {
        return contextMenu.isTimesFiltered();
    }

    public long[] getTimes() {
        return times;
    }

    /**
     * Computes the row times. It takes the visible arrays' times within visiblePeriod, with or
     * without deleted times, and lets the context menu filter them. Times count as editable when
     * an irregular array has an editable time column and no filter is active. In that case extra
     * times already present in the data are dropped, the user's last new time is recorded, all
     * extra times are merged in and sorted, and one extension row is appended. The method returns
     * whether a row was appended.
     */
    private boolean updateTimes() {
        times = deleteVisible ?
                visibleTimeSeriesArrays.getTimes(visiblePeriod)
                : visibleTimeSeriesArrays.getNonDeletedTimes(visiblePeriod);
        times = contextMenu.filterTimes(times);
        boolean timesFiltered = contextMenu.isTimesFiltered();
        assert times.length == 0 || visiblePeriod.contains(times[0], times[times.length - 1]);
        final long lastNewTime = timesColumnModel == null ? Long.MIN_VALUE : timesColumnModel.getLastNewTime();
        final boolean editable = containsEditableTimes() && !timesFiltered;

        if (editable) {
            // remove added times if they are part of the standard times
            final ArrayList<Long> extraTimesToRemove = new ArrayList<>(1);
            for (int j = 0, extraTimesSize = extraTimes.size(); j < extraTimesSize; j++) {
                final Long aLong = (Long) extraTimes.get(j);
                // binarySearch relies on times being sorted ascending, which the assert above also
                // presumes for its first and last element.
                if (Arrays.binarySearch(times, aLong) >= 0) {
                    extraTimesToRemove.add(aLong);
                }
            }
            extraTimes.removeAll(extraTimesToRemove);
        }

        if (editable) {
            // A user-entered time that is neither in the data nor already recorded replaces the
            // entry for the time it was changed from, or is appended if that old time was not an
            // extra time.
            if (lastNewTime != Long.MIN_VALUE
                    && Arrays.binarySearch(times, lastNewTime) < 0
                    && !extraTimes.contains(lastNewTime)) {
                final int index = extraTimes.indexOf(timesColumnModel.getLastOldTime());
                if (index == -1) {
                    extraTimes.add(lastNewTime);
                } else {
                    extraTimes.set(index, lastNewTime);
                }
            }
        }
        if (!extraTimes.isEmpty()) {
            final Long[] extraTimesArray = (Long[]) extraTimes.toArray(new Long[extraTimes.size()]);
            times = LongArrayUtils.join(times, LongArrayUtils.unbox(extraTimesArray));
            Arrays.sort(times);
        }
        // An extension row is added only when the last time lies before the end of the visible
        // period, or when there are no times at all.
        final boolean extended = editable && (times.length == 0 || times[times.length - 1] < visiblePeriod.getEndTime());
        if (extended) {
            times = LongArrayUtils.resize(times, times.length + 1);
            final long time;
            // After the resize, a length of 1 means there were no times, and the new row starts at
            // max(time0, period start). A length of 2 means one time t, giving time0 if t < time0
            // and otherwise t plus one hour. Otherwise the last interval is repeated, e.g. 10:00
            // and 10:15 give 10:30, unless the last time is before time0. The result is capped at
            // the period end.
            if (times.length == 1) {
                time = Math.max(time0, visiblePeriod.getStartTime());
            } else if (times.length == 2) {
                time = times[0] < time0 ? time0 : times[0] + 3600000L;
            } else {
                time = times[times.length - 2] < time0 ? time0 : times[times.length - 2] + times[times.length - 2] - times[times.length - 3];
            }
            times[times.length - 1] = Math.min(time, visiblePeriod.getEndTime());
        }
        return extended;
    }

    /**
     * For each view column it sets the width and the model index, then picks a renderer and editor
     * by column type. Stored widths and order apply only when their length equals the column
     * count; otherwise columns get valueColumnWidth and keep their current model index. TIME and
     * unknown column types throw, because times belong in the row header. FLAG columns keep the
     * default renderer, and flag source columns are pinned to flagColumnWidth through equal
     * minimum and maximum widths.
     */
    private void updateColumns(final int[] columnWidths, final int[] columnModelIndices) {
        final DefaultCellEditor editor = createEditor();
        for (int i = 0, count = table.getColumnCount(); i < count; i++) {
            final TableColumn tableColumn = table.getColumnModel().getColumn(i);
            tableColumn.setPreferredWidth(columnWidths.length == count ? columnWidths[i] : valueColumnWidth);
            final int modelIndex = columnModelIndices.length != count || disableKeepColumnOrdering ? table.convertColumnIndexToModel(i) : columnModelIndices[i];
            tableColumn.setModelIndex(modelIndex);
            final TimeSeriesArray array = timeSeriesTableModel.getTimeSeriesArray(modelIndex);
            switch (timeSeriesTableModel.getColumnType(modelIndex)) {
                case USER:
                case COMMENT:
                    tableColumn.setCellRenderer(new TimeSeriesTextRenderer(timeSeriesTableModel));
                    break;
                case TIME:
                    throw new RuntimeException();
                case VALUE:
                    // Value columns with labels get a label editor per column; the others share
                    // the plain text editor.
                    final boolean labelsVisible = tableOptions.isLabelsVisible(array);
                    tableColumn.setCellRenderer(new TimeSeriesValueRenderer(tableOptions, labelsVisible, timeSeriesTableModel, array, backgroundColors));
                    if (labelsVisible) {
                        tableColumn.setCellEditor(new TimeSeriesLabelValueEditor(tableOptions, timeSeriesTableModel, array, table.getFont()));
                    } else {
                        tableColumn.setCellEditor(editor);
                    }
                    break;
                case FLAG:
                    break;
                case FLAG_SOURCE:
                    tableColumn.setMinWidth(flagColumnWidth);
                    tableColumn.setMaxWidth(flagColumnWidth);
                    tableColumn.setWidth(flagColumnWidth);
                    tableColumn.setCellRenderer(new FlagSourceRenderer(timeSeriesTableModel));
                    break;
                case FLAG_SOURCE_COLUMN:
                    tableColumn.setMinWidth(flagColumnWidth);
                    tableColumn.setMaxWidth(flagColumnWidth);
                    tableColumn.setWidth(flagColumnWidth);
                    tableColumn.setCellRenderer(new FlagSourceColumnRenderer(timeSeriesTableModel));
                    break;
                default:
                    throw new RuntimeException();
            }
        }
    }

    /**
     * Makes the times column at least as wide as the corner panel so the corner and the column
     * line up. It sizes the row-header viewport to the renderer width plus 1 and copies the grid's
     * row height so the rows of both tables align.
     */
    private void updateTimesColumn() {
        final DateTableRenderer renderer = new DateTableRenderer(time0, visiblePeriod, timesColumnModel, table.getSelectionModel());
        final TableColumn tableColumn = timesColumn.getColumnModel().getColumn(0);
        renderer.setWidth(Math.max(cornerPanel.getPreferredSize().width, renderer.getWidth()));
        tableColumn.setCellRenderer(renderer);
        final Dimension preferredScrollableViewportSize = timesColumn.getPreferredScrollableViewportSize();
        preferredScrollableViewportSize.width = renderer.getWidth() + 1;
        timesColumn.setPreferredScrollableViewportSize(preferredScrollableViewportSize);
        timesColumn.setRowHeight(table.getRowHeight());
    }

    /**
     * Returns a new TimeSeriesArrays built from the changed arrays, or an empty one with the
     * generic header class before the first init.
     */
    @Override
    public TimeSeriesArrays getChangedTimeSeriesArrays() {
        assert EventQueue.isDispatchThread();
        if (changedTimeSeriesArrays == null) {
            return new TimeSeriesArrays(TimeSeriesHeader.class, 0);
        } else {
            return new TimeSeriesArrays(changedTimeSeriesArrays.getHeaderClass(), changedTimeSeriesArrays.toArray());
        }
    }

    /**
     * Like getChangedTimeSeriesArrays, but for the pre-edit duplicates, built without passing a
     * header class.
     */
    @Override
    public TimeSeriesArrays getOriginalChangedTimeSeriesArrays() {
        assert EventQueue.isDispatchThread();
        if (originalChangedTimeSeriesArrays == null) {
            return new TimeSeriesArrays(TimeSeriesHeader.class, 0);
        } else {
            return new TimeSeriesArrays(originalChangedTimeSeriesArrays.toArray());
        }
    }

    /**
     * Must be called before an array is first edited. The containsSame check keeps a second call
     * from overwriting the original with the already-edited state.
     */
    public void backup(final TimeSeriesArray array) {
        if (changedTimeSeriesArrays.containsSame(array)) {
            return;
        }
        originalChangedTimeSeriesArrays.add(array.duplicate());
        changedTimeSeriesArrays.add(array);
    }

    /**
     * Goes through init, so keepEditsOnUpdate decides whether pending edits survive.
     */
    @Override
    public void updateTimeSeriesArrays(final TimeSeriesArrays arrays, final Period period) {
        assert EventQueue.isDispatchThread();
        init(arrays, arrays, period);
    }

    @Override
    public void updateTimeSeriesArrays(final TimeSeriesArrays arrays, final TimeSeriesArrays visibleArrays, final Period visiblePeriod) {
        assert EventQueue.isDispatchThread();
        init(arrays, visibleArrays, visiblePeriod);
    }

    @Override
    public boolean isEditing() {
        return table.isEditing();
    }

    public boolean isEditingForLessThanThirtySeconds() {
        return table.isEditingForLessThanThirtySeconds();
    }

    /**
     * True while the user is dragging a header column.
     */
    public boolean isColumnDragInProgress() {
        return table.getTableHeader().getDraggedColumn() != null;
    }

    @Override
    public boolean stopCellEditing() {
        return table.getCellEditor().stopCellEditing();
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * The menu gets the new format at once, while models and renderers pick it up only at the next
     * update.
     */
    @Override
    public void setDateFormat(final FastDateFormat dateFormat) {
        this.dateFormat = dateFormat;
        getContextMenu().setDateFormat(dateFormat);
    }

    /**
     * Does nothing if the selection is unchanged. Before the first model exists the selection is
     * only stored, and update applies it later. It is applied under the guard, so selection
     * listeners are not notified of programmatic selections.
     */
    @Override
    public void setSelection(final TimeSeriesTableSelection selection, final VerticalAlignment alignment) {
        Arguments.require.notNull(selection).notNull(alignment);
        if (this.selection.equals(selection)) {
            return;
        }
        this.selection = selection;
        if (timeSeriesTableModel == null) {
            return;
        }
        try (AutoOff off = disableEvents.set()) {
            selection.apply(table, timeSeriesTableModel);
        }
        scrollToSelection(alignment);
        repaint();
    }

    /**
     * Does nothing when there is neither a selection nor a lead time. With only a lead time it
     * scrolls to that time's view row at column 0; otherwise it scrolls to the lead cell. Simple
     * scroll mode is switched on for the scroll, and blit mode is restored in finally even if
     * scrolling throws.
     */
    private void scrollToSelection(final VerticalAlignment alignment) {
        if (selection.isEmpty() && selection.getLeadTime() == Long.MIN_VALUE) {
            return;
        }
        tableScrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        try {
            if (selection.isEmpty()) {
                JTableUtils.scrollRowToVisible(table, table.convertRowIndexToView(timeSeriesTableModel.getRowIndex(selection.getLeadTime())), 0, alignment);
            } else {
                JTableUtils.scrollRowToVisible(table, selection.getLeadRow(table, timeSeriesTableModel), selection.getLeadColumn(timeSeriesTableModel, table), alignment);
            }
        } finally {
            tableScrollPane.getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);
        }
    }

    @Override
    public TimeSeriesTableSelection getSelection() {
        return selection;
    }

    /**
     * Flag source columns use the tooltip from the options if there is one. Otherwise the caption
     * is shown with CR and LF replaced by spaces so it fits on one line, and without a caption the
     * header's toString is shown.
     */
    private String getHeaderToolTipText(final MouseEvent event) {
        assert EventQueue.isDispatchThread();
        final Point point = event.getPoint();
        final TableColumnModel columnModel = table.getColumnModel();
        final int columnIndexAtX = columnModel.getColumnIndexAtX(point.x);
        if (columnIndexAtX == -1) {
            return null;
        }
        final int modelIndex = columnModel.getColumn(columnIndexAtX).getModelIndex();
        final TimeSeriesArray array = timeSeriesTableModel.getTimeSeriesArray(modelIndex);
        if (timeSeriesTableModel.getColumnType(modelIndex) == ColumnType.FLAG_SOURCE_COLUMN) {
            final String toolTip = tableOptions.getFlagSourceColumnToolTip(array, timeSeriesTableModel.getFlagSourceColumnIndex(modelIndex));
            if (toolTip != null) {
                return toolTip;
            }
        }
        final String caption = tableOptions.getColumnCaption(array);
        if (caption == null) {
            return array.getHeader().toString();
        } else {
            return caption.replace('\r', ' ').replace('\n', ' ');
        }
    }

    @Override
    public void setStartEditActionListener(final ActionListener startEditActionListener) {
        table.setStartEditActionListener(startEditActionListener);
    }

    @Override
    public TimeSeriesArrays getTimeSeriesArrays() {
        assert EventQueue.isDispatchThread();
        return timeSeriesArrays;
    }

    /**
     * Delegates to the context menu, which must already exist.
     */
    public int getMaxInterpolationGap() {
        return contextMenu.getMaxInterpolationGap();
    }

    public void setMaxInterpolationGap(final int maxInterpolationGap) {
        contextMenu.setMaxInterpolationGap(maxInterpolationGap);
    }

    public boolean isDatumLocal() {
        return datumLocal;
    }

    /**
     * Applies to the current model at once and is stored for the models that later updates create.
     */
    @Override
    public void setDatumLocal(final boolean datumLocal) {
        if (timeSeriesTableModel != null) {
            timeSeriesTableModel.setDatumLocal(datumLocal);
        }
        this.datumLocal = datumLocal;
    }

    private boolean deleteVisible = false;

    /**
     * Applies to the current model at once; it also decides in updateTimes whether deleted times
     * become rows, which happens only at the next update.
     */
    public void setDeletedVisible(boolean visible) {
        if (timeSeriesTableModel != null) {
            timeSeriesTableModel.setDeletedVisible(visible);
        }
        this.deleteVisible = visible;
    }

    public TimeSeriesTableViewMode getViewMode() {
        return viewMode;
    }

    /**
     * Column reordering is allowed only in NORMAL mode and takes effect at once, while the mode
     * and grouping reach the model only at the next update.
     */
    public void setViewMode(final TimeSeriesTableViewMode viewMode, final boolean groupSectionsByTimeSeries) {
        table.getTableHeader().setReorderingAllowed(viewMode == TimeSeriesTableViewMode.NORMAL);
        this.viewMode = viewMode;
        this.groupSectionsByTimeSeries = groupSectionsByTimeSeries;
    }

    public void setBackgroundColors(final TableBackgroundColors backgroundColors) {
        this.backgroundColors = backgroundColors;
    }

    public boolean isColumnStatisticsVisible() {
        return columnStatisticsVisible;
    }

    /**
     * Read by tableSelectionListener and the editing hooks at once, but reaches the header
     * renderer only at the next update.
     */
    public void setColumnStatisticsVisible(final boolean b) {
        columnStatisticsVisible = b;
    }

    /**
     * Always clears the extra times; the edit collections are cleared only after init has created
     * them.
     */
    @Override
    public void forgetChanges() {
        extraTimes.clear();
        if (changedTimeSeriesArrays == null) {
            return;
        }
        changedTimeSeriesArrays.clear();
        originalChangedTimeSeriesArrays.clear();
    }

    /**
     * The width is the times column plus the grid plus 30, clamped to 100..400, e.g. 80 + 500 + 30
     * = 610 becomes 400. The height is the grid's preferred height.
     */
    @Override
    public Dimension getPreferredSize() {
        int width = timesColumn.getPreferredScrollableViewportSize().width + table.getPreferredSize().width + 30;
        if (width > 400) {
            width = 400;
        }
        if (width < 100) {
            width = 100;
        }
        return new Dimension(width, table.getPreferredSize().height);
    }

    /**
     * Does nothing for arrays whose value column is never editable. Any open cell editor is
     * stopped first so it cannot write its own value over this one. The value is set only when
     * both a row and a column exist for the time, after which the statistics are marked dirty.
     */
    public void setValueAt(final float value, final long time, final TimeSeriesArray array) {
        assert EventQueue.isDispatchThread();
        if (tableOptions.getColumnEditablePeriod(array, ColumnType.VALUE, -1) == Period.NEVER) {
            return;
        }
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        final int rowIndex = timeSeriesTableModel.getRowIndex(array, time);
        final int columnIndex = timeSeriesTableModel.getColumnIndex(array.getHeader(), time, ColumnType.VALUE, -1);
        if (rowIndex != -1 && columnIndex != -1) {
            timeSeriesTableModel.setValueAt(value, rowIndex, columnIndex);
            timeSeriesTableModel.markStatisticsDirty();
            if (columnStatisticsVisible) {
                table.getTableHeader().repaint();
            }
        }
    }

    /**
     * Returns the first array, in timeSeriesArrays order, whose value column is editable in some
     * period, or null.
     */
    public TimeSeriesArray getFirstEditableArray() {
        assert EventQueue.isDispatchThread();
        for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            if (tableOptions.getColumnEditablePeriod(timeSeriesArray, ColumnType.VALUE, -1) != Period.NEVER) {
                return timeSeriesArray;
            }
        }
        return null;
    }

    /**
     * True when at least one irregular array has a time column that is editable in some period; it
     * decides whether users may add times and whether an extension row appears.
     */
    private boolean containsEditableTimes() {
        for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            if (!timeSeriesArray.getTimeStep().isRegular() && tableOptions.getColumnEditablePeriod(timeSeriesArray, ColumnType.TIME, -1) != Period.NEVER) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for a null array, for a time or column without a cell, and for empty-string
     * cells, so callers see blanks as null.
     */
    public Object getValueAt(final long time, final TimeSeriesArray array) {
        assert EventQueue.isDispatchThread();
        if (array == null) {
            return null;
        }
        final int timeIndex = timeSeriesTableModel.getRowIndex(array, time);
        final int columnIndex = timeSeriesTableModel.getColumnIndex(array, time, ColumnType.VALUE, -1);
        if (timeIndex != -1 && columnIndex != -1) {
            final Object valueAt = timeSeriesTableModel.getValueAt(timeIndex, columnIndex);
            if (valueAt == null || valueAt.equals("")) {
                return null;
            } else {
                return valueAt;
            }
        } else {
            return null;
        }
    }

    /**
     * Creates the standard menu on first use, so callers of this getter never receive null.
     */
    public TimeSeriesTableBeanContextMenu getContextMenu() {
        if (contextMenu == null) {
            initContextMenu();
        }
        return contextMenu;
    }

    /**
     * Returns without action when the array's value column is never editable or the array is null.
     */
    public void fillGapLinear(final long time, final TimeSeriesArray array) {
        if (tableOptions.getColumnEditablePeriod(array, ColumnType.VALUE, -1) == Period.NEVER) {
            return;
        }
        if (array == null) {
            return;
        }
        fillGap(time, array);
    }

    /**
     * Finds the clicked event in the full array, then the last non-missing event before it and the
     * next non-missing event after it, falling back to the clicked event on either side. It
     * selects those rows and lets the context menu fill them linearly. For example, with
     * non-missing values at indices 3 and 7 and a click at 5, rows 3 to 7 are selected.
     */
    private void fillGap(final long time, final TimeSeriesArray array) {
        final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(array.getHeader());
        if (timeSeriesTableModel.getColumnIndex(timeSeriesArray, time, ColumnType.VALUE, -1) == -1) {
            return;
        }
        final int clickedEventIndex = timeSeriesArray.indexOfTime(time); //source
        if (clickedEventIndex == -1) {
            return;
        }
        int firstNonEmptyEventIndex = timeSeriesArray.lastIndexOfNonMissing(clickedEventIndex - 1); // destination 1
        if (firstNonEmptyEventIndex == -1) {
            firstNonEmptyEventIndex = clickedEventIndex;
        }
        int nextNonEmptyEventIndex; // destination 2
        // The last event has no later event, so it bounds the gap itself.
        if (clickedEventIndex >= timeSeriesArray.size() - 1) {
            nextNonEmptyEventIndex = clickedEventIndex;
        } else {
            nextNonEmptyEventIndex = timeSeriesArray.indexOfNonMissing(clickedEventIndex + 1);
            if (nextNonEmptyEventIndex == -1) {
                nextNonEmptyEventIndex = clickedEventIndex;
            }
        }
        final int firstFillRow = table.convertRowIndexToView(timeSeriesTableModel.getRowIndex(array, timeSeriesArray.getTime(firstNonEmptyEventIndex)));
        final int lastFillRow = table.convertRowIndexToView(timeSeriesTableModel.getRowIndex(array, timeSeriesArray.getTime(nextNonEmptyEventIndex)));
        table.setRowSelectionInterval(firstFillRow, lastFillRow);
        getContextMenu().fillGapLinear();
    }

    private void jumpToPrevious() {
        jumpToPreviousOrNext(-1);
    }

    private void jumpToNext() {
        jumpToPreviousOrNext(1);
    }

    /**
     * Moves the lead time one unit forward or back and reselects. It works only for regular time
     * steps with a known largest unit, and it steps by the calendar field of the next larger unit.
     * It runs under the guard, so listeners are not notified.
     */
    private void jumpToPreviousOrNext(final int direction) {
        final long leadTime = selection.getLeadTime();
        if (leadTime == Long.MIN_VALUE) {
            return;
        }
        final TimeSeriesArray leadTimeSeriesArray = selection.getLeadTimeSeriesArray();
        if (leadTimeSeriesArray == null) {
            return;
        }
        if (!leadTimeSeriesArray.getHeader().getTimeStep().isRegular()) {
            return;
        }
        final TimeUnit largestUnit = TimeUnit.getLargestUnit(leadTimeSeriesArray.getHeader().getTimeStep().getMaximumStepMillis(), TimeUnit.NONE);
        if (largestUnit == TimeUnit.NONE) {
            return;
        }
        final int calendarFieldNumber = TimeUnit.getLargerUnit(largestUnit).getCalendarFieldNumber();
        calendar.setTimeInMillis(leadTime);
        calendar.add(calendarFieldNumber, direction);
        final long timeInMillis = calendar.getTimeInMillis();
        selection = selection.forTime(timeInMillis);
        try (AutoOff off = disableEvents.set()) {
            selection.apply(table, timeSeriesTableModel);
        }
        scrollToSelection(VerticalAlignment.NONE);
    }

    /**
     * times and values must have equal length. Cells are written only where the array has a value
     * column at that time and a row exists; other entries are skipped. Any open editor is stopped
     * first.
     */
    public void fillValues(final TimeSeriesArray array, final long[] times, final float[] values) {
        Arguments.require.notNull(array).notNullAndLengthOf(times.length, values);
        assert EventQueue.isDispatchThread();
        if (tableOptions.getColumnEditablePeriod(array, ColumnType.VALUE, -1) == Period.NEVER) {
            return;
        }
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        for (int i = 0; i < times.length; i++) {
            final long time = times[i];
            final int columnIndex = timeSeriesTableModel.getColumnIndex(array.getHeader(), time, ColumnType.VALUE, -1);
            if (columnIndex != -1) {
                final int rowIndex = timeSeriesTableModel.getRowIndex(array, time);
                if (rowIndex >= 0) {
                    timeSeriesTableModel.setValueAt(values[i], rowIndex, columnIndex);
                }
            }
        }
    }

    /**
     * Delete values for times in cells for the arrays.
     *
     * @param arrays the arrays whose cells will be set to missing
     * @param times  the times for which the values need to be deleted
     */
    public void removeTimes(final TimeSeriesArrays arrays, final long[] times) {
        // Resolves every column and row index before removing anything. If any array has no value
        // column, or any time has no row, the whole call returns and nothing is removed. Only
        // after all lookups succeed does the menu remove the cells, and then the table is rebuilt.
        Arguments.require.notNullAndNot(TimeSeriesArrays::containsRegularTimeStep, arrays).notNull(times);
        if (arrays.isEmpty()) {
            return;
        }
        if (times.length < 1) {
            return; // no work to do
        }
        // table column indices of the arrays
        final int[] columnIndices = new int[arrays.size()];

        // table row indices to indicate required deleted events
        final int[] rowIndices = new int[times.length];
        for (int i = 0, size = arrays.size(); i < size; i++) {
            final TimeSeriesArray array = arrays.get(i);
            final int columnIndex = timeSeriesTableModel.getColumnIndex(array.getHeader(), Long.MIN_VALUE, ColumnType.VALUE, -1);
            if (columnIndex < 0) {
                return;
            }
            columnIndices[i] = columnIndex;
        }
        for (int i = 0; i < times.length; i++) {
            final int rowIndex = timeSeriesTableModel.getRowIndex(times[i]);
            if (rowIndex < 0) {
                return;
            } else {
                rowIndices[i] = rowIndex;
            }
        }
        contextMenu.removeTimes(columnIndices, rowIndices, true);
        update();
    }

    /**
     * True once an array has been backed up and not forgotten since.
     */
    public boolean isEdited() {
        final TimeSeriesArrays changedTimeSeriesArrays = this.changedTimeSeriesArrays;
        if (changedTimeSeriesArrays == null) {
            return false;
        } else {
            return !changedTimeSeriesArrays.isEmpty();
        }
    }

    /**
     * Delegates to the context menu, which must already exist.
     */
    public void addTimes(final long[] times) {
        contextMenu.addTimes(times);
    }

    @Override
    public void dispose() {
        // Only a menu that was actually created is disposed.
        if (contextMenu != null) {
            contextMenu.dispose();
        }

    }

    public void addSelectionListener(final Listener<TimeSeriesTableSelection> selectionListener) {
        selectionListeners.add(selectionListener);
    }

    public void addChangeListener(final Listener<TimeSeriesArray> changeListener) {
        changeListeners.add(changeListener);
    }

    /**
     * Hack to ensure modifiers are set on contained table
     */
    public Listeners<TimeSeriesTableSelection> getHackForModifiersSelectionListeners() {
        // Returns the live listener set, so callers register on it directly.
        return selectionListeners;
    }

    /**
     * Hack to ensure modifiers are set on contained table
     */
    public Listeners<TimeSeriesArray> getHackForModifiersChangeListeners() {
        return changeListeners;
    }

    /**
     * Takes effect at the next update.
     */
    public void setTimeSortingReversed(final boolean timeOrderInverted) {
        this.timeOrderInverted = timeOrderInverted;
    }

    public TableOptions getOptions() {
        return tableOptions;
    }

    @Override
    public String getColumnName(final FewsTimeSeriesHeader header) {
        // Requires a model, so call it only after the first update.
        return timeSeriesTableModel.getColumnName(header);
    }

    @Override
    public void disableKeepColumnOrdering(final boolean disableKeepColumnOrdering) {
        // When true, updateColumns ignores stored column order and keeps the model's own order.
        this.disableKeepColumnOrdering = disableKeepColumnOrdering;
    }

    public TimeSeriesTableModel getTimeSeriesTableModel() {
        return timeSeriesTableModel;
    }

    private boolean disableKeepColumnOrdering = false;
}
