/*
 * Shows forecast task runs in a JTable panel with sortable headers, per-column renderers, a
 * context menu and click tracking for filtering. The table model is built once, by the first
 * setItems call, from the header labels cut to the count chosen by the ids and blob-count flags.
 * Later setItems calls only swap the data and restore the previous selection. Header clicks sort
 * the model through HeaderListener and keep the selected runs selected. Left mouse presses record
 * the clicked model column and cell value, which getFilterObject and getFilterProperty return for
 * filtering, while context-menu actions pass the first selected run to a ContextMenuListener.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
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

    /**
     * Callback for the context-menu actions. Every method has an empty default, so an implementer
     * overrides only the actions it handles. Each receives the first selected run and is called
     * only when a run is selected.
     */
    public interface ContextMenuListener {
        default void showLogMessages(ForecastTaskRun item) {
        }

        default void showLogFile(ForecastTaskRun item) {
        }

        default void showWorkflowSchema(ForecastTaskRun item) {
        }

        default void showInWorkflowNavigator(ForecastTaskRun item) {

        }
    }

    BorderLayout borderLayout1 = new BorderLayout();
    private final JTable table;
    /**
     * Read only in setItems when the model is first built. When false, view column 3 is taken out
     * of the column model, but the model still holds that column.
     */
    private boolean showSourceForecastColumn = false;

    private final DeprecatedSortButtonRenderer renderer = new DeprecatedSortButtonRenderer();
    private final JPopupMenuPlus contextMenu = new JPopupMenuPlus();

    /**
     * Seventeen labels in model-column order. The renderer choice in setTableLayout,
     * getFilterPropertyForModelColumn and getItemRowText all rely on these positions.
     * getColumnCount keeps a prefix of this array, so the last three entries (blob count and the
     * two ids) must stay at the end.
     */
    private final String[] headerStrings = new String[]{
            ForecastDialog.getLanguage().getString("ForecastListBox.Approved"),
            ForecastDialog.getLanguage().getString("ForecastListBox.Success"),
            ForecastDialog.getLanguage().getString("ForecastListBox.Used"),
            ForecastDialog.getLanguage().getString("ForecastArchiveListBox.Status"),
            "T0", ForecastDialog.getLanguage().getString("ForecastListBox.DispatchTime"),
            ForecastDialog.getLanguage().getString("ForecastListBox.Workflow"),
            ForecastDialog.getLanguage().getString("ForecastListBox.WhatIf"),
            ForecastDialog.getLanguage().getString("ForecastListBox.Description"),
            ForecastDialog.getLanguage().getString("ForecastListBox.FDO"),
            ForecastDialog.getLanguage().getString("ForecastListBox.FSS"),
            ForecastDialog.getLanguage().getString("ForecastListBox.FSSGroupId"),
            ForecastDialog.getLanguage().getString("ForecastListBox.Runtime"),
            ForecastDialog.getLanguage().getString("ForecastListBox.OutputTimeSpan"),
            ForecastDialog.getLanguage().getString("ForecastListBox.Blobs"),
            "TaskRunId", "TaskId"};    // TODO: Language

    //  Column width
    private final int[] columnWidth = new int[]{
            21, 21, 21, 21, 145, 145, 200, 100, 100, 100, 50, 220, 75, 100, 30, 100, 100};

    //  Default sorting
    public static final int DEFAULT_SORTED_BY_COLUMN = 5;
    /**
     * Together with DEFAULT_SORTED_BY_COLUMN, sorts by the dispatch-time column (header index 5),
     * newest first.
     */
    public static final boolean DEFAULT_SORT_ASCENT = false;
    /**
     * Model column index, kept within 0..headerStrings.length-1 by setSortedByColumn. Applied to
     * the model only when it is first created in setItems.
     */
    private int sortedByColumn = DEFAULT_SORTED_BY_COLUMN;
    private boolean sortAscent = DEFAULT_SORT_ASCENT;

    //  DateFormat
    private DateFormat dateFormat = null;

    //  Forecast info
    private ForecastTaskRun[] forecastTaskRuns = null;
    /**
     * Passed by value to the renderers when setTableLayout runs. A later change reaches only
     * forecastTableCellEditor, not renderers that already exist.
     */
    private boolean showExpired = false;
    /**
     * When true, all 17 columns are shown, including the blob count. It takes effect only if set
     * before the first setItems call.
     */
    private boolean idsVisible = false;
    /**
     * Shows the blob column but not the two id columns (15 columns). Like idsVisible, it is read
     * only when the model is built.
     */
    private boolean blobCountVisible = false;
    /**
     * Enables the shared cell editor on the date and text columns, so part of a cell's text can be
     * selected. getFilterObject later reads that selected text.
     */
    private boolean selectingPartOfCellTextPossible = false;
    private final TimeThresholds defaultTimeThresholds;
    /**
     * Extra thresholds, each a set of strings paired with thresholds. They are handed as-is to the
     * dispatch-time colour renderer. May be null when defaultTimeThresholds is null.
     */
    private final Box<Set<String>, TimeThresholds>[] extraThresholds;

    private final ArrayList<ForecastTaskRunFilter> forecastTaskRunFilterList = new ArrayList<>();
    /**
     * Value of the last left-pressed cell; Date values are stored already formatted as strings. -1
     * for the column means no cell has been clicked yet, so getFilterProperty then returns -1.
     */
    private Object lastClickedCellContent = null;
    private int lastClickedModelColumnIndex = -1;

    /**
     * One editor instance shared by every editable column. setShowExpired and setDateFormat update
     * it directly, and setItems stops its editing before replacing data.
     */
    ForecastTableCellEditor forecastTableCellEditor = null;

    //  Context menu
    private JMenuItem showLogFileMenuItem = null;

    // selected text
    private String lastSelectedString;

    // Selected string double click
    private int clickCount = Integer.MIN_VALUE;

    // Event listener for context menu
    private ContextMenuListener contextMenuListener = null;


    /**
     * Constructor.
     */
    public ForecastListBox(final DateFormat dateFormat) {
        // Passes null thresholds, so column 5 falls back to the plain date renderer in
        // setTableLayout.
        this(dateFormat, false, null, null, false);
    }

    public ForecastListBox(
            final DateFormat dateFormat,
            final boolean selectingPartOfCellTextPossible,
            final TimeThresholds defaultTimeThresholds,
            final Box<Set<String>, TimeThresholds>[] extraThresholds) {

        // Delegates with showSourceForecastColumn false, so the status column at model index 3 is
        // hidden once items are set.
        this(dateFormat, selectingPartOfCellTextPossible, defaultTimeThresholds, extraThresholds, false);
    }

    /**
     * Constructor.
     */
    public ForecastListBox(
            final DateFormat dateFormat,
            final boolean selectingPartOfCellTextPossible,
            final TimeThresholds defaultTimeThresholds,
            final Box<Set<String>, TimeThresholds>[] extraThresholds,
            final boolean showSourceForecastColumn) {

        // The date format is stored before the editor is created, because the editor receives it
        // as a constructor argument.
        this.dateFormat = dateFormat;
        this.selectingPartOfCellTextPossible = selectingPartOfCellTextPossible;
        this.defaultTimeThresholds = defaultTimeThresholds;
        this.extraThresholds = extraThresholds;

        setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());
        setLayout(borderLayout1);

        // Created with showExpired still false; setShowExpired updates it later.
        forecastTableCellEditor = new ForecastTableCellEditor(this.dateFormat, showExpired);

        // No ForecastTableModel is installed here. setItems detects this and builds the model and
        // column layout on its first call.
        table = new ForecastTableWithHeaderToolTip();

        // Register the table with a tool tip manager
        DataTipManager.get().register(table);

        // To enable incremental search
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));

        // Follow user input (mousePressed) in the table
        table.addMouseListener(new MousePressedAdapter(e -> tableMousePressedListener((MouseEvent) e)));

        // The viewport gets the panel colour so the area below the last row matches the panel.
        final JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(PredefinedColor.PANEL_BACKGROUND.getColor());

        add(scrollPane, BorderLayout.CENTER);

        table.setShowVerticalLines(false);
        table.setShowHorizontalLines(false);

        // Assigned after the table is built; it is used only when setItems first installs the
        // model.
        this.showSourceForecastColumn = showSourceForecastColumn;
        // The menu must be populated before it is attached as the table's popup on the next line.
        initContextMenu();
        table.setComponentPopupMenu(contextMenu);
    }

    /**
     * Initialise the context menu
     */
    private void initContextMenu() {

        // Turns off numbered item labels in this JPopupMenuPlus.
        contextMenu.setTextPrefixedWithNumber(false);

        // The log-browser entry is added only when a SystemMonitorDialog plugin is configured in
        // the launcher.
        if (isPluginConfigured(SystemMonitorDialog.class)) {
            //  Log browser
            contextMenu.add(ForecastDialog.getLanguage().getString("ForecastListBox.ShowInLogBrowser"),
                    "ctrl L", e -> showLogMessages());
        }

        //  Log file
        showLogFileMenuItem = contextMenu.add("Show Log File", (ActionListener) e -> showLogFile());
        // Hidden until a caller enables it with setShowLogFileMenuItemVisible.
        showLogFileMenuItem.setVisible(false);

        //  Workflow schema
        contextMenu.add(ForecastDialog.getLanguage().getString("Workflow Schema"),
                "ctrl S", (ActionListener) e -> showWorkflowSchema());

        // The workflow-navigator entry follows the same rule as the log browser, depending on a
        // configured WorkflowNavigator plugin.
        if (isPluginConfigured(WorkflowNavigator.class)) {
            contextMenu.add(ForecastDialog.getLanguage().getString("Workflow Navigator"),
                    "ctrl N", (ActionListener) e -> showInWorkflowNavigator());
        }
    }

    /**
     * True only when a launcher exists and has an explorer task descriptor for the given class.
     * With no launcher, the optional menu entries are simply left out.
     */
    private static boolean isPluginConfigured(final Class pluginClass) {
        return FewsInstance.getLauncher() != null
                && FewsInstance.getLauncher().getExplorerTaskDescriptor(pluginClass) != null;
    }

    /**
     * Silently does nothing when no listener is set or nothing is selected; the three other show
     * methods below follow the same pattern.
     */
    private void showLogMessages() {
        if (contextMenuListener == null)
            return;
        // With several rows selected, only the first entry of getSelectedItems is passed to the
        // listener.
        final ForecastTaskRun item = getFirstSelectedItem();
        if (item == null)
            return;

        contextMenuListener.showLogMessages(item);
    }

    private void showLogFile() {
        if (contextMenuListener == null)
            return;
        final ForecastTaskRun item = getFirstSelectedItem();
        if (item == null)
            return;

        contextMenuListener.showLogFile(item);
    }

    private void showWorkflowSchema() {
        if (contextMenuListener == null)
            return;
        final ForecastTaskRun item = getFirstSelectedItem();
        if (item == null)
            return;

        contextMenuListener.showWorkflowSchema(item);
    }

    private void showInWorkflowNavigator() {
        if (contextMenuListener == null)
            return;
        final ForecastTaskRun item = getFirstSelectedItem();
        if (item == null)
            return;

        contextMenuListener.showInWorkflowNavigator(item);
    }

    /**
     * Set the model column index to sort the list.
     *
     * @param column the column the index where to sort.
     */
    public void setSortedByColumn(final int column) {
        // An out-of-range index is ignored, so the previous sort column stays in effect.
        if (column >= 0 && column < headerStrings.length) {
            sortedByColumn = column;
        }
    }

    /**
     * Set the direction to sort the list
     *
     * @param sortAscent true to sort on ascending order,
     *                   false to sort on descending order
     */
    public void setSortAscent(final boolean sortAscent) {
        this.sortAscent = sortAscent;
    }

    /**
     * Add a listener that listens events for selected rows.
     */
    public void addRowSelectionListener(final ListSelectionListener listener) {
        table.getSelectionModel().addListSelectionListener(listener);
    }

    /**
     * Remove a listener that listens events for selected rows.
     */
    public void removeRowSelectionListener(final ListSelectionListener listener) {
        // Guards against a null selection model; adding a listener, by contrast, assumes one
        // exists.
        if (table != null && table.getSelectionModel() != null)
            table.getSelectionModel().removeListSelectionListener(listener);
    }

    /**
     * Show the expire time of the forecast.
     *
     * @param showExpire true if you want to show expired time.
     */
    public void setShowExpired(final boolean showExpire) {
        // Only the editor sees the new value at once. Renderers built in setTableLayout keep the
        // value they were given.
        this.showExpired = showExpire;
        forecastTableCellEditor.setShowExpired(showExpire);
    }

    /**
     * Show (or not) the forecast run ID.
     *
     * @param showIds true if you want to show the ids.
     */
    public void setIdsVisible(final boolean showIds) {
        this.idsVisible = showIds;
    }

    /**
     * Show (or not) the number of blobs.
     *
     * @param showBlobCount true if you want to show the number of blobs.
     */
    public void setBlobCountVisible(final boolean showBlobCount) {
        this.blobCountVisible = showBlobCount;
    }

    /**
     * Sorts the table when a header is clicked. It uses the view column index for the renderer's
     * button state and the model column index for sorting, so the two stay correct after columns
     * are moved or removed.
     */
    class HeaderListener extends MouseAdapter {
        ForecastListBox tableContainer;
        JTableHeader header;
        DeprecatedSortButtonRenderer renderer;

        HeaderListener(final ForecastListBox tableContainer,
                       final JTableHeader header,
                       final DeprecatedSortButtonRenderer renderer) {
            this.tableContainer = tableContainer;
            this.header = header;
            this.renderer = renderer;
        }

        @Override
        public void mouseClicked(final MouseEvent event) {
            final int column = header.columnAtPoint(event.getPoint());
            // The view index is converted to a model index; for example, with status column 3
            // hidden, view column 3 is model column 4 (T0).
            final int modelColumn = header.getTable().convertColumnIndexToModel(column);
            // The pressed state is set before repainting so the button shows as pushed, then
            // cleared at the end of the handler.
            renderer.setPressedColumn(column);
            renderer.setSelectedColumn(column);
            header.repaint();

            // An edit in progress is ended first, so its editor is not left on a row that the sort
            // moves.
            if (header.getTable().isEditing()) {
                header.getTable().getCellEditor().stopCellEditing();
            }

            // The renderer tracks a per-column state; a state of 1 is treated as ascending, and
            // any other state as descending.
            boolean isAscent = (1 == renderer.getState(column));
            tableContainer.setSortedByColumn(modelColumn);
            tableContainer.setSortAscent(isAscent);

            // The selected runs are captured as objects before sorting, because row indices change
            // during the sort.
            final ForecastTaskRun[] selectedItems = getSelectedItems();

            final ForecastTableModel model = (ForecastTableModel) header.getTable().getModel();
            // Sorts the model in place. The container's sort fields are updated just above so a
            // rebuilt model would use the same order.
            model.sortByColumn(modelColumn, isAscent);

            // Re-selects each captured run at its new row; runs no longer found in the model are
            // skipped by setSelectedItems.
            setSelectedItems(selectedItems);

            renderer.setPressedColumn(-1);
            header.repaint();
        }
    }

    /**
     * Listening the mouse click on the table.
     */
    private void tableMousePressedListener(final MouseEvent e) {
        // The click count is recorded for every button; getFilterObject reads selected text only
        // when the count is 2.
        clickCount = e.getClickCount();
        if (SwingUtilities.isLeftMouseButton(e)) {
            final int row = table.rowAtPoint(e.getPoint());
            final int column = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));
            // A press outside any row or column changes nothing, so the previously clicked cell
            // stays the filter source.
            if ((row == -1) || (column == -1)) {
                return;
            }

            lastClickedModelColumnIndex = column;

            // Dates are stored already formatted with the current date format, so the filter value
            // matches the text shown in the cell.
            final Object content = table.getModel().getValueAt(row, column);
            if (content == null) {
                lastClickedCellContent = null;
            } else if (content instanceof Date) {
                lastClickedCellContent = dateFormat.format((Date) content);
            } else {
                lastClickedCellContent = content;
            }
        }
    }

    /**
     * Set the date format for table.
     *
     * @param dateFormat the dateFormat to set
     */
    public void setDateFormat(final DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        forecastTableCellEditor.setDateFormat(dateFormat);
    }

    /**
     * Returns null when nothing is selected; the show methods rely on this to do nothing.
     */
    private ForecastTaskRun getFirstSelectedItem() {
        final ForecastTaskRun[] selectedItems = getSelectedItems();
        return selectedItems.length != 0 ? selectedItems[0] : null;
    }

    /**
     * Return the forecasts selected in the table.
     * If no row is selected then return an empty array.
     *
     * @return the selected forecast runs, empty if no forecast run is selected.
     */
    public ForecastTaskRun[] getSelectedItems() {
        // Returns the shared empty array, never null, when no row is selected.
        if (table.getSelectedRow() == -1)
            return ForecastTaskRun.clasz.emptyArray();
        final ArrayBuilder<ForecastTaskRun> builder = ForecastTaskRun.clasz.newArrayBuilder();
        final ForecastTableModel forecastTableModel = (ForecastTableModel) table.getModel();
        if (table.getSelectedRowCount() > 0) {
            final int[] selectedRows = table.getSelectedRows();
            for (int i = 0; i < selectedRows.length; i++) {
                // getRowIndex maps each selected table row to its index in forecastTaskRuns.
                // Indices at or beyond the array length are skipped rather than failing.
                final int row = forecastTableModel.getRowIndex(selectedRows[i]);
                if (row < forecastTaskRuns.length) {
                    builder.add(forecastTaskRuns[row]);
                }
            }
        }
        return builder.build();
    }

    /**
     * Clears the currently selected item.
     */
    public void clearSelection() {
        table.clearSelection();
    }

    /**
     * Select the forecast run in the list
     */
    private void setSelectedItems(final ForecastTaskRun[] items) {
        // Adds to the current selection without clearing it. Each run is found by model.getRow,
        // and a negative result means the run is not in the model.
        final ForecastTableModel model = (ForecastTableModel) table.getModel();
        final ListSelectionModel selectionModel = table.getSelectionModel();

        for (int i = 0; i < items.length; i++) {
            final int index = model.getRow(items[i]);
            if (index >= 0) {
                selectionModel.addSelectionInterval(index, index);
            }
        }
    }

    /**
     * Select the current (most recent) forecast (selected 'current' flag).
     */
    public void selectFirstCurrent() {
        // Clears the selection first, so nothing stays selected when no run qualifies or when no
        // items have been set.
        table.clearSelection();
        if (forecastTaskRuns == null)
            return;
        final ForecastTableModel model = (ForecastTableModel) table.getModel();
        final ListSelectionModel selectionModel = table.getSelectionModel();

        // Walks forecastTaskRuns in array order, not in the displayed sort order. The first run
        // with a current module run that is present in the model is selected, and the search stops
        // there.
        for (int i = 0; i < forecastTaskRuns.length; i++) {
            final ForecastTaskRun item = forecastTaskRuns[i];
            if (item.getCurrentModuleRunCount() > 0) {
                final int index = model.getRow(item);
                if (index >= 0) {
                    selectionModel.addSelectionInterval(index, index);
                    break;
                }
            }
        }
    }

    public void setSelectionMode(final int selectionMode) {
        // Only the three ListSelectionModel modes are accepted; any other value raises
        // IllegalArgumentException without changing the table.
        if (selectionMode == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                || selectionMode == ListSelectionModel.SINGLE_INTERVAL_SELECTION
                || selectionMode == ListSelectionModel.SINGLE_SELECTION) {
            table.setSelectionMode(selectionMode);
        } else {
            throw new IllegalArgumentException("Argument selectionMode = " + selectionMode + " is invalid !");
        }
    }

    /**
     * Set the most suitable table layout (width, renderers)
     */
    private void setTableLayout() {
        // Runs before column 3 may be removed in setItems, so here view index i still equals model
        // index i and matches columnWidth and headerStrings.
        final TableColumnModel columnModel = table.getColumnModel();

        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            //  Header renderer, with sort button
            columnModel.getColumn(i).setHeaderRenderer(renderer);

            // Column width
            columnModel.getColumn(i).setPreferredWidth(columnWidth[i]);

            // Columns 0 to 3 get icon renderers and no editor, so their text cannot be selected.
            if (i == 0 || i == 3 || i == 1 || i == 2) {
                columnModel.getColumn(i).setCellRenderer(new ForecastIconTableCellRenderer(dateFormat));
            } else if (i == 5 && defaultTimeThresholds != null) {
                // Column 5 gets threshold colouring only when default thresholds were given;
                // otherwise it falls through to the plain date branch below.
                final ForecastDateThresholdColorTableCellRenderer renderer =
                        new ForecastDateThresholdColorTableCellRenderer(
                                dateFormat, showExpired, defaultTimeThresholds, extraThresholds);
                columnModel.getColumn(i).setCellRenderer(renderer);
                // The editor is attached only when part-of-cell selection was requested; without
                // it these cells cannot be edited.
                if (selectingPartOfCellTextPossible) {
                    columnModel.getColumn(i).setCellEditor(forecastTableCellEditor);
                }
            } else if (i == 4 || i == 5) {
                // Handles T0 (column 4), and column 5 when there are no thresholds.
                final ForecastDateTableCellRenderer renderer =
                        new ForecastDateTableCellRenderer(dateFormat, showExpired);
                columnModel.getColumn(i).setCellRenderer(renderer);
                if (selectingPartOfCellTextPossible) {
                    columnModel.getColumn(i).setCellEditor(forecastTableCellEditor);
                }
            } else if (i == 13 || i == 12) {
                // The runtime and output time span columns (12 and 13) get a time-span renderer
                // and no editor.
                final ForecastTimeSpanCellRenderer renderer = new ForecastTimeSpanCellRenderer();
                columnModel.getColumn(i).setCellRenderer(renderer);
            } else {
                // Every remaining column, including the optional blob and id columns, is shown as
                // text.
                columnModel.getColumn(i).setCellRenderer(
                        new ForecastTextTableCellRenderer(dateFormat, showExpired));
                if (selectingPartOfCellTextPossible) {
                    columnModel.getColumn(i).setCellEditor(forecastTableCellEditor);
                }
            }
        }

        // This listener is added each time setTableLayout runs, which happens once, when setItems
        // builds the model.
        final JTableHeader tableHeader = table.getTableHeader();
        tableHeader.addMouseListener(new HeaderListener(this, tableHeader, renderer));
    }

    /**
     * Set the forecasts to display.
     *
     * @param items the forecast to be displayed.
     */
    public void setItems(final ForecastTaskRun[] items) {
        // The first call builds the model and layout; after table.setModel the model is a
        // ForecastTableModel, so later calls take the else branch.
        if (!(table.getModel() instanceof ForecastTableModel)) {
            // A null argument is replaced by the empty array so later code can read the array
            // length safely.
            if (items != null) forecastTaskRuns = items;
            else forecastTaskRuns = ForecastTaskRun.clasz.emptyArray();
            // The first getColumnCount() header labels are kept; for example, with both flags
            // false, 17 - 3 = 14 columns, ending at output time span.
            final String[] columnNames = Clasz.strings.copyOfArrayRange(headerStrings, 0, getColumnCount());
            final ForecastTableModel model =
                    new ForecastTableModel(columnNames, forecastTaskRuns, selectingPartOfCellTextPossible);

            // apply sortedByColumn and sortAscent
            model.sortByColumn(sortedByColumn, sortAscent);

            // The model is sorted before it is set on the table, so the first display already uses
            // the stored sort column and direction.
            table.setModel(model);

            // Set the layout of table, and the renderers for each cell
            setTableLayout();

            // Removes view column 3 only from the column model; model column 3 still exists for
            // filtering and getItemRowText.
            if (!showSourceForecastColumn) table.getColumnModel()
                    .removeColumn(table.getColumnModel().getColumn(3));
        } else {
            // Editing is stopped before the data is replaced, so the editor does not write into a
            // row that now holds a different run.
            forecastTableCellEditor.stopCellEditing();
            // The selection is captured before the new array is assigned, because getSelectedItems
            // indexes forecastTaskRuns.
            final ForecastTaskRun[] selectedItems = getSelectedItems();

            if (items != null) forecastTaskRuns = items;
            else forecastTaskRuns = ForecastTaskRun.clasz.emptyArray();
            final ForecastTableModel model = (ForecastTableModel) table.getModel();
            // Only the data is swapped; the column set and renderers stay as built by the first
            // call, so flag changes made since then are not applied.
            model.setItems(forecastTaskRuns);
            // Notifies the table that all rows may have changed, which clears its selection. The
            // captured runs are then re-selected when they are found in the new data.
            model.fireTableDataChanged();

            // Restore the previous selection after the data change
            if (selectedItems.length > 0) {
                setSelectedItems(selectedItems);
            }
        }
    }

    /**
     * Returns the count of column to be visible
     *
     * @return the count of column to be visible
     */
    private int getColumnCount() {
        // idsVisible shows all 17 columns, even when blobCountVisible is false; blobCountVisible
        // alone gives 15, and neither gives 14.
        if (idsVisible) return headerStrings.length;
        else if (blobCountVisible) return headerStrings.length - 2;
        else return headerStrings.length - 3;
    }

    /**
     * Set the event listener for context menu
     *
     * @param listener the event listener for context menu
     */
    public void setContextMenuListener(final ContextMenuListener listener) {
        // A null listener is rejected; the show methods check for null only because no listener
        // has been set yet.
        Arguments.require.notNull(listener);
        this.contextMenuListener = listener;
    }

    /**
     * Hides all menu items
     */
    public void hideMenuItems() {
        // Hides every component in the popup, including any separators. Entries can be shown again
        // individually, for example through setShowLogFileMenuItemVisible.
        final int menuItemsCount = contextMenu.getComponentCount();
        for (int i = 0; i < menuItemsCount; i++) {
            contextMenu.getComponent(i).setVisible(false);
        }
    }

    /**
     * Show or hide the "Show Log File" item in the context menu.
     *
     * @param isVisible true to show the menu item, false to hide
     */
    public void setShowLogFileMenuItemVisible(final boolean isVisible) {
        // Affects only the log-file entry created in initContextMenu.
        showLogFileMenuItem.setVisible(isVisible);
    }

    /**
     * Set the forecast to be displayed
     *
     * @param forecastTaskRun the forecast
     */
    public void setItem(final ForecastTaskRun forecastTaskRun) {
        // A null run clears the table by passing the empty array instead of null.
        setItems(forecastTaskRun != null
                ? new ForecastTaskRun[]{forecastTaskRun}
                : ForecastTaskRun.clasz.emptyArray());
    }

    /**
     * Returns text representation of specified item.
     */
    public String[] getItemRowText(final ForecastTaskRun item) {
        // The cast below assumes setItems has already installed the ForecastTableModel.
        Arguments.require.notNull(item);

        String[] content = Clasz.strings.emptyArray();
        final ForecastTableModel forecastTableModel = ((ForecastTableModel) table.getModel());
        // A run not found in the model gives an empty array.
        final int row = forecastTableModel.getRow(item);
        if (row >= 0) {
            final TableColumnModel columnModel = table.getColumnModel();

            //  Column 4 (T0) begins the info part
            content = new String[forecastTableModel.getColumnCount() - 4];

            // Text starts at model column 4 (T0), so with 14 columns the result holds 10 strings,
            // indices 0 to 9. Model columns are read, including ones hidden from the view.
            for (int i = 4; i < forecastTableModel.getColumnCount(); i++) {
                final Object value = table.getModel().getValueAt(row, i);
                // Dates use the current date format; null values become empty strings, and all
                // other values use toString.
                if (value instanceof Date) {
                    content[i - 4] = dateFormat.format((Date) value);
                } else {
                    content[i - 4] = value == null ? "" : value.toString();
                }
            }
        }
        return content;
    }

    /**
     * Set the default values for sorted column and ascending
     */
    public void resetDefaultSortingOptions() {
        // Uses the setter so the default passes the same range check as any other column.
        setSortedByColumn(DEFAULT_SORTED_BY_COLUMN);
        sortAscent = DEFAULT_SORT_ASCENT;

        // Before the first setItems there is no model, and only the stored fields and header
        // states are reset.
        if (table.getModel() instanceof ForecastTableModel) {
            ((ForecastTableModel) table.getModel()).resetDefaultSortingOptions();
        }

        // Clears the sort arrows drawn by the header renderer, and the header is repainted so the
        // change shows at once.
        renderer.clearStates();
        table.getTableHeader().repaint();
    }

    /**
     * Returns the filters used for forecast run list
     *
     * @return the arraylist with the filters
     **/
    public ArrayList<ForecastTaskRunFilter> getFilters() {
        // Returns the live list, so callers can change the filters directly through it.
        return forecastTaskRunFilterList;
    }

    /**
     * Add a filter to the filter list for forecast run list
     *
     * @param forecastFilter the filter
     **/
    public void addFilter(final ForecastTaskRunFilter forecastFilter) {
        // Null filters are rejected; duplicates are allowed and are added again.
        Arguments.require.notNull(forecastFilter);
        forecastTaskRunFilterList.add(forecastFilter);
    }

    /**
     * remove all filters for forecast run list
     */
    public void removeFilters() {
        forecastTaskRunFilterList.clear();
    }

    /**
     * Return last cell content
     */
    public Object getFilterObject() {
        // Only take the selected text after a double click
        lastSelectedString = clickCount == 2 ? getLastSelectedString() : lastSelectedString;
        // Returns the selected text only if the last click was not on icon columns 0 to 2;
        // otherwise returns the stored cell content. For example, after a double click in column 6
        // with text selected, the selected text is returned.
        if (lastSelectedString != null
                && lastClickedModelColumnIndex != 0
                && lastClickedModelColumnIndex != 1
                && lastClickedModelColumnIndex != 2) {
            return lastSelectedString;
        } else {
            return lastClickedCellContent;
        }
    }

    // Reset Last Selected String, after filter is applied
    public void resetLastSelectedString() {
        // Clearing the string makes the next getFilterObject return the clicked cell content
        // unless a new double click supplies fresh selected text.
        lastSelectedString = null;
    }

    /**
     * Return last column index property
     */
    public int getFilterProperty() {
        // Returns -1 while no cell has been clicked, because lastClickedModelColumnIndex starts at
        // -1.
        return getFilterPropertyForModelColumn(lastClickedModelColumnIndex);
    }

    /**
     * Maps a model column to a filter property index. Columns 0 to 2 map to themselves and columns
     * 4 to 11 shift down by one (for example 6 gives 5). Column 3 and columns 12 and above give
     * -1.
     */
    private static int getFilterPropertyForModelColumn(final int modelColumn) {
        switch (modelColumn) {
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
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return -1;
        }
    }

    //get the selected string form lastclicked for filter
    private String getLastSelectedString() {
        // Reads whatever text is currently selected in the shared cell editor.
        return forecastTableCellEditor.getSelectedText();
    }
}
