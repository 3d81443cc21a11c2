/*
 * Shows an ExtendedResultSet in a sortable, filterable table and keeps its view state in
 * UserSettings under a subject key. setResultSet hands the work to the event thread, where
 * privateSetResultSet wraps the result set in ResultSetViewerTableModel and
 * ColumnVisibilityTableModel, restores stored hidden columns, sort keys and row filters, and
 * installs a new sorter and ResultSetViewerRowFilter. Double-clicking a cell toggles an equality
 * filter on its column, header clicks add or cycle sort keys, and the header context menu chooses
 * visible columns or clears filters and sorting. Each of these writes its new state back to the
 * settings and refreshes the footer row counts.
 */
package nl.ixvodex.fews.util.swing;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay.RowSelector;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.MousePressedAdapter;
import nl.ixvodex.util.swing.MouseReleasedAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

public class ResultSetViewerPanel extends JPanel {

    private static final Logger log = LogManager.getLogger();

    /**
     * Rebuilt for every result set in privateSetResultSet; scrollToVisible uses it to map model
     * rows to view rows.
     */
    TableRowSorter<ColumnVisibilityTableModel> tableRowSorter = null;

    private final JPopupMenuPlus contextMenu;
    private TableModel displayedTableModel = null;

    /**
     * Renderer used for all default column classes so every cell can take a background from
     * getBackgroundColor.
     */
    private class ResultSetViewerTableCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelect, boolean hasFocus,
                                                       int row, int column) {
            Component background = super.getTableCellRendererComponent(
                    table, value, isSelect, hasFocus, row, column);
            // Selected cells keep the selection colour that the superclass call already applied.
            if (isSelect) {
                return background;
            }
            // The renderer component is shared by all cells, so the background is set again on
            // every call for unselected cells.
            background.setBackground(ResultSetViewerPanel.this.getBackgroundColor(table, row, column));
            return background;
        }
    }

    /**
     * Keeps one wanted value per model column; a row passes only if every column that has a value
     * equals it.
     */
    private static class ResultSetViewerRowFilter extends RowFilter<Object, Object> {

        /**
         * Marks a column as unfiltered; a separate object is used so null can still be a real
         * filter value matching null cells, and its "none" text is the form written to the
         * settings.
         */
        private static final Object NONE = new Object() {
            @Override
            public String toString() {
                return "none";
            }
        };

        private final ColumnVisibilityTableModel columnVisibilityTableModel;

        private final String userSettingsSubject;

        /**
         * Indexed by model column; may be shorter than the column count, and columns beyond its
         * end are unfiltered.
         */
        private Object[] filters;

        ResultSetViewerRowFilter(ColumnVisibilityTableModel columnVisibilityTableModel,
                                 String userSettingsSubject,
                                 Object[] filters) {
            this.columnVisibilityTableModel = columnVisibilityTableModel;
            this.userSettingsSubject = userSettingsSubject;
            // A null array means no filters at all, so include accepts every row.
            if (filters == null) {
                this.filters = Clasz.objects.emptyArray();
            } else {
                this.filters = new Object[filters.length];
                for (int i = 0, filtersLength = filters.length; i < filtersLength; i++) {
                    // The stored text "none" is turned back into the NONE marker so persisted
                    // unfiltered columns stay unfiltered.
                    this.filters[i] = "none".equals(filters[i]) ? NONE : filters[i];
                }
            }
        }

        @Override
        public boolean include(Entry<?, ?> entry) {
            // An empty array filters nothing.
            if (filters.length == 0) {
                return true;
            }
            for (int i = 0, length = filters.length; i < length; i++) {
                // Only columns holding a value are checked, compared through ObjectUtils.equals
                // against the entry's value at the same index.
                if (filters[i] != NONE && !ObjectUtils.equals(filters[i], entry.getValue(i))) {
                    return false;
                }
            }
            return true;
        }

        public void clearFilters() {
            filters = Clasz.objects.emptyArray();
        }

        /**
         * Flips a column between unfiltered and filtered: NONE becomes the given value, any
         * existing value becomes NONE again.
         */
        public void setValue(int column, Object value) {
            // Grows the array so the column fits, padding new slots with NONE; for example, length
            // 1 and column 3 gives length 4 with slots 1 to 3 unfiltered before slot 3 is set.
            if (column >= filters.length) {
                final int newLength = column + 1;
                final int oldLength = filters.length;
                filters = Clasz.objects.resizeArray(filters, newLength);
                Arrays.fill(filters, oldLength, newLength, NONE);
            }
            filters[column] = filters[column] == NONE ? value : NONE;
        }

        /**
         * Same change as setValue, then persists the whole filter array under the subject key.
         */
        public void toggleValue(int column, Object value) {
            setValue(column, value);
            ResultSetViewerPanelUtils.storeRowFilter(columnVisibilityTableModel, userSettingsSubject, filters);
        }

        /**
         * Used by the renderer to shade filtered columns; out-of-range columns, including -1,
         * count as unfiltered.
         */
        public boolean isColumnFiltered(int column) {
            return column >= 0 && column < filters.length && filters[column] != NONE;
        }
    }

    /**
     * Double-click handler: takes the value under the clicked column in the selected row and
     * toggles it as the filter for that column.
     */
    private void tableMouseClickedListener(final MouseEvent e) {
        long start = System.nanoTime();
        final int column = table.columnAtPoint(e.getPoint());
        if (column == -1) {
            return;
        }
        // The row comes from the current selection, which the first click of the double-click has
        // already set.
        final int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        final int modelRow = table.convertRowIndexToModel(row);
        // Single clicks stop here after the lookups; only the second click of a double-click
        // changes the filter.
        if (e.getClickCount() != 2) {
            return;
        }

        final Object object = table.getModel().getValueAt(modelRow, column);
        // Reads the cell through the model row index; the data-changed event fired next makes the
        // sorter re-run the filter.
        rowFilter.toggleValue(column, object);

        ((ColumnVisibilityTableModel) table.getModel()).fireTableDataChanged();
        // start is measured at the click, so the debug log in updateFooter reports how long
        // filtering took.
        updateFooter(start);

    }

    private final JTablePlus table = new JTablePlus();
    private final JLabel footerLabel;
    /**
     * Replaced for each result set and null before the first one is shown.
     */
    private ResultSetViewerRowFilter rowFilter = null;
    /**
     * Effective settings key, including any prefix; when null, storeRowFilter and
     * storeColumnVisibility write nothing.
     */
    private String userSettingsSubject = null;

    private String userSettingsSubjectPrefix = null;

    /**
     * Opens the column visibility dialog and, on confirm, resets filters and sort keys because
     * their indices refer to the old set of columns.
     */
    private void selectColumnsActionListener(ActionEvent ignored) {

        ColumnVisibilityTableModel tableModel = (ColumnVisibilityTableModel) table.getModel();

        final ColumnVisibilityDialog dialog = new ColumnVisibilityDialog(WindowUtils.getParentFrame(this), ResultSetViewerPanelMessages.get("ResultSetViewerPanel.SetColumnVisibility"), tableModel);
        WindowUtils.centerToOwner(dialog);

        dialog.pack();
        dialog.setVisible(true);

        // A cancelled dialog leaves columns, filters and sorting untouched.
        if (dialog.isCanceled()) {
            return;
        }

        // Filters and sort keys are cleared before the structure event so the sorter never applies
        // them to shifted columns.
        rowFilter.clearFilters();
        RowSorter<?> rowSorter = table.getRowSorter();
        if (rowSorter != null) {
            rowSorter.setSortKeys(null);
        }

        // Allows one sort key per column, matching the new column count.
        if (tableModel.getColumnCount() > 0) {
            ((TableRowSorter<?>) table.getRowSorter()).setMaxSortKeys(tableModel.getColumnCount());
        }

        // With auto-created columns enabled, this rebuilds the table columns from the visibility
        // model.
        tableModel.fireTableStructureChanged();

        // Persists hidden columns, deletes the stored row filter and writes an empty sort key list
        // so a reload matches the screen.
        storeColumnVisibility();
        ResultSetViewerPanelUtils.storeRowFilter(tableModel, userSettingsSubject, null);
        ResultSetViewerPanelUtils.storeSortKeys((ColumnVisibilityTableModel) table.getModel(), null, userSettingsSubject);

        JTableUtils.autoSizeColumns(table);
    }

    /**
     * Clears every column filter, refreshes rows and footer, and deletes the stored filter.
     */
    private void removeAllFiltersActionListener(ActionEvent ignored) {
        long start = System.nanoTime();
        rowFilter.clearFilters();
        ColumnVisibilityTableModel tableModel = (ColumnVisibilityTableModel) table.getModel();
        tableModel.fireTableDataChanged();
        updateFooter(start);
        ResultSetViewerPanelUtils.storeRowFilter(tableModel, userSettingsSubject, null);
        JTableUtils.autoSizeColumns(table);
    }

    /**
     * Removes all sort keys so rows return to model order, and stores the empty list.
     */
    private void undoSortActionListener(ActionEvent ignored) {
        final RowSorter<?> rowSorter = table.getRowSorter();
        if (rowSorter == null) {
            return;
        }
        rowSorter.setSortKeys(null);
        ResultSetViewerPanelUtils.storeSortKeys((ColumnVisibilityTableModel) table.getModel(), null, userSettingsSubject);
        JTableUtils.autoSizeColumns(table);
    }

    private void storeColumnVisibility() {
        if (userSettingsSubject == null) {
            return;
        }

        ColumnVisibilityTableModel tableModel = (ColumnVisibilityTableModel) table.getModel();

        // Hidden column names are joined with ';', the separator configureSortKeys splits on when
        // reading them back.
        UserSettings.setString(userSettingsSubject, "hiddenColumns", TextUtils.join(tableModel.getHiddenColumns(), ';'));
    }

    /**
     * Builds the table, footer and header context menu; no data is shown until setResultSet runs.
     */
    public ResultSetViewerPanel() {
        DataTipManager.get().register(table);
        final JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setAutoscrolls(false);
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        footerLabel = new JLabel();
        add(footerLabel, BorderLayout.SOUTH);
        footerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        final DefaultTableCellRenderer rightRenderer = new ResultSetViewerTableCellRenderer();
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        final ResultSetViewerTableCellRenderer renderer = new ResultSetViewerTableCellRenderer();
        // Needed so fireTableStructureChanged after a visibility change recreates the columns.
        table.setAutoCreateColumnsFromModel(true);
        table.setDefaultRenderer(Object.class, renderer);
        table.setDefaultRenderer(String.class, renderer);
        // Date, number and boolean columns are right-aligned; Float and Double get their own
        // entries because JTable registers separate default renderers for those exact classes,
        // which a Number entry alone would not override.
        table.setDefaultRenderer(Date.class, rightRenderer);
        table.setDefaultRenderer(Number.class, rightRenderer);
        table.setDefaultRenderer(Float.class, rightRenderer);
        table.setDefaultRenderer(Double.class, rightRenderer);
        table.setDefaultRenderer(Boolean.class, rightRenderer);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(true);
        final JTableHeader tableHeader = table.getTableHeader();
        tableHeader.setReorderingAllowed(false);
        tableHeader.setResizingAllowed(true);
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        // Double-clicks on cells drive the row filter.
        table.addMouseListener(new MouseClickedAdapter(e -> tableMouseClickedListener(e)));
        table.getTableHeader().setDefaultRenderer(new JTableMultipleHeaderSortRenderer(table));

        // The context menu is shown from the header listeners below, not from the table body.
        contextMenu = new JPopupMenuPlus();
        contextMenu.setInvoker(table);
        contextMenu.registerAsContextMenu();
        contextMenu.setTextPrefixedWithNumber(false);
        contextMenu.add(ResultSetViewerPanelMessages.get("ResultSetViewerPanel.SetColumnVisibility"), this::selectColumnsActionListener);
        contextMenu.add(ResultSetViewerPanelMessages.get("ResultSetViewerPanel.RemoveAllFilters"), this::removeAllFiltersActionListener);
        contextMenu.add(ResultSetViewerPanelMessages.get("ResultSetViewerPanel.UndoSort"), this::undoSortActionListener);

        // Listening to both press and release catches the popup trigger on platforms that report
        // it on either event.
        table.getTableHeader().addMouseListener(new MousePressedAdapter(e -> mousePressedAndReleasedListener(e)));
        table.getTableHeader().addMouseListener(new MouseReleasedAdapter(e -> mousePressedAndReleasedListener(e)));

    }

    /**
     * Shows the header menu at the mouse position only when the event is the platform's popup
     * trigger.
     */
    private void mousePressedAndReleasedListener(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        contextMenu.show(table.getTableHeader(), e.getX(), e.getY());
    }


    /**
     * Replaces the model, sorter and filter with ones built from the new result set and the state
     * stored under the settings subject.
     */
    private void privateSetResultSet(String userSettingsSubject, ExtendedResultSet extendedResultSet,
                                     FastDateFormat fastDateFormat, long queryStartTimeNanos) throws SQLException {
        // A prefix is joined with '_', so prefix "a" and subject "b" give the key "a_b".
        this.userSettingsSubject = userSettingsSubjectPrefix != null ? userSettingsSubjectPrefix + "_" + userSettingsSubject : userSettingsSubject;
        // Drops the old sorter, which is bound to the previous model, before the new model is
        // built.
        table.setRowSorter(null);
        ResultSetViewerTableModel model = new ResultSetViewerTableModel(extendedResultSet, fastDateFormat);
        ColumnVisibilityTableModel tableModel = new ColumnVisibilityTableModel(model);
        displayedTableModel = tableModel;
        Object[] filters = Clasz.objects.emptyArray();
        List<RowSorter.SortKey> sortKeys = new ArrayList<>();
        // Stored state is loaded only when a subject was given; otherwise the view starts with no
        // filters and no sorting.
        if (userSettingsSubject != null) {
            // Also applies stored hidden columns, so the sort column names are looked up after
            // visibility is set.
            ResultSetViewerPanelUtils.configureSortKeys(tableModel, sortKeys, this.userSettingsSubject);

            // stored format: count&type&value&type&value...
            final String filterString = UserSettings.getString(this.userSettingsSubject, "rowFilter", null);
            if (filterString != null && !filterString.isEmpty()) {
                // The -1 limit keeps empty trailing fields, so a last filter with empty text still
                // yields a pair.
                String[] split = filterString.split("&", -1);
                if (split.length > 1) {
                    // The first field gives the array length; unparsable text gives 0 and
                    // therefore no filters.
                    int filterCount = TextUtils.tryParseInteger(split[0], 0);
                    filters = new Object[filterCount];
                    Arrays.fill(filters, ResultSetViewerRowFilter.NONE);
                    // Pairs are read only while both the stored count and the fields present
                    // allow; for example "2&Integer&none&String&abc" has 5 fields, so 2 pairs,
                    // giving NONE for column 0 and "abc" for column 1.
                    for (int index = 0, counter = (split.length - 1) / 2; index < filterCount && index < counter; index++) {
                        String f = split[2 + index * 2];
                        // The text "null" restores a null filter value, which matches null cells.
                        if ("null".equals(f)) {
                            filters[index] = null;
                        } else if (!ResultSetViewerRowFilter.NONE.toString().equals(f)) {
                            // The type name selects the parse; an unknown type name, or a date
                            // that fails to parse, leaves that column as NONE.
                            String typeName = split[1 + index * 2];
                            if ("Boolean".equals(typeName)) {
                                filters[index] = Boolean.valueOf(f);
                            } else if ("Integer".equals(typeName)) {
                                filters[index] = Integer.valueOf(f);
                            } else if ("Long".equals(typeName)) {
                                filters[index] = Long.valueOf(f);
                            } else if ("Float".equals(typeName)) {
                                filters[index] = Float.valueOf(f);
                            } else if ("Double".equals(typeName)) {
                                filters[index] = Double.valueOf(f);
                            } else if ("String".equals(typeName)) {
                                filters[index] = f;
                            } else if ("FormattedDate".equals(typeName)) {
                                try {
                                    filters[index] = fastDateFormat.parse(f);
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                        }
                    }
                }
            }

        }

        // Replaces the default click cycling with multi-column keys from updateSortKeys and
        // persists each change.
        tableRowSorter = new TableRowSorter<ColumnVisibilityTableModel>(tableModel) {
            @Override
            public void toggleSortOrder(int column) {
                // Columns outside the model are rejected with the same exception type the standard
                // sorter uses.
                if (column >= 0 && column < getModelWrapper().getColumnCount()) {
                    if (isSortable(column)) {
                        List<? extends SortKey> sortKeys = getSortKeys();
                        List<RowSorter.SortKey> newSortKeys = ResultSetViewerPanelUtils.updateSortKeys(column, sortKeys);
                        setSortKeys(newSortKeys);
                        ResultSetViewerPanelUtils.storeSortKeys(tableModel, newSortKeys, ResultSetViewerPanel.this.userSettingsSubject);
                    }
                } else {
                    throw new IndexOutOfBoundsException("column beyond range of TableModel");
                }
            }
        };
        // The filter gets the effective subject so toggled filters are stored under the same key
        // they were read from.
        ResultSetViewerRowFilter rowFilter = new ResultSetViewerRowFilter(tableModel, this.userSettingsSubject, filters);
        this.rowFilter = rowFilter;
        tableRowSorter.setModel(tableModel);

        tableRowSorter.setRowFilter(rowFilter);
        // Lets every column take part in a multi-column sort.
        if (tableModel.getColumnCount() > 0) {
            tableRowSorter.setMaxSortKeys(tableModel.getColumnCount());
        }

        // With no stored keys, any sorting is cleared so rows appear in result set order.
        if (!sortKeys.isEmpty()) {
            tableRowSorter.setSortKeys(sortKeys);
        } else {
            tableRowSorter.setSortKeys(null);
        }

        // The model is set before the sorter so the sorter is attached to a table already showing
        // the new model.
        table.setModel(tableModel);
        table.setRowSorter(tableRowSorter);

        // The query start time makes the debug log cover the whole query and display time.
        updateFooter(queryStartTimeNanos);

        JTableUtils.autoSizeColumns(table);
    }

    /**
     * Selects and scrolls to the row the RowSelector reports as first selected, given as a model
     * index.
     */
    private void scrollToVisible(JTable table, RowSelector rowSelector) {
        if (rowSelector == null) {
            return;
        }
        final int firstSelectedRow = rowSelector.getFirstSelectedRow();
        if (firstSelectedRow == -1) {
            return;
        }
        // Returns -1 when the row is hidden by the current filter, in which case nothing is
        // selected.
        final int row = tableRowSorter.convertRowIndexToView(firstSelectedRow);
        if (row == -1) {
            return;
        }
        table.setRowSelectionInterval(row, row);
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }

    /**
     * Same as the five-argument form, with no row to select afterwards.
     */
    public void setResultSet(final String userSettingsSubject, final ExtendedResultSet extendedResultSet, final FastDateFormat fastDateFormat,
                             long queryStartTimeNanos) {
        setResultSet(userSettingsSubject, extendedResultSet, fastDateFormat, queryStartTimeNanos, null);
    }

    public void setResultSet(final String userSettingsSubject, final ExtendedResultSet extendedResultSet, final FastDateFormat fastDateFormat,
                             long queryStartTimeNanos, RowSelector rowSelector) {
        // All table work runs later on the event thread, so this may be called from any thread and
        // returns before the table changes; a SQLException while building the model is only
        // logged.
        SwingUtilities.invokeLater(() -> {
            try {
                privateSetResultSet(userSettingsSubject, extendedResultSet, fastDateFormat, queryStartTimeNanos);
                scrollToVisible(table, rowSelector);
            } catch (SQLException e) {
                log.error("Could not update resultset %s", e);
            }
        });
    }


    /**
     * Writes "N rows" to the footer, or "V of N rows" when filtering hides rows; for example 12
     * model rows with 5 passing gives "5 of 12" followed by the plural row text.
     */
    private void updateFooter(long queryStartTimeNanos) {
        final RowSorter<?> rowSorter = table.getRowSorter();
        // Model count is the total before filtering; without a sorter, table and model counts are
        // the same.
        int rowCount = rowSorter == null ? table.getRowCount() : rowSorter.getModelRowCount();
        String text = (rowCount
                + " "
                + (rowCount == 1 ?
                ResultSetViewerPanelMessages.get("ResultSetViewerPanel.row") :
                ResultSetViewerPanelMessages.get("ResultSetViewerPanel.rows")));
        int visibleRowCount = rowSorter == null ? table.getRowCount() : rowSorter.getViewRowCount();
        // The "of" form appears only when filtering changes the count.
        if (visibleRowCount != rowCount) {
            text = (Integer.toString(visibleRowCount)
                    + " of "
                    + text);
        }
        // When every row is filtered out, the footer points the user to where the stored row
        // filters live.
        if (visibleRowCount == 0 && rowCount > 0 && rowFilter != null && rowFilter.filters != null && rowFilter.filters.length > 0) {
            text = text + ". No visible results due to active row filters. See 'user_settings.ini' for active row filters";
        }
        footerLabel.setText(text);
        if (log.isDebugEnabled()) {
            log.debug("Updated resultset in " + DateUtils.formatDurationNanos(System.nanoTime() - queryStartTimeNanos));
        }
    }

    /**
     * Filtered columns are shaded first, so their colour wins over the lead-row highlight.
     */
    private Color getBackgroundColor(JTable table, int row, int column) {
        int modelColumn = table.convertColumnIndexToModel(column);
        if (rowFilter.isColumnFiltered(modelColumn)) {
            return PredefinedColor.TIME_SERIES_FILTERED_BACKGROUND.getColor();
        }
        // The lead selection row is highlighted across its unselected cells as well.
        if (row == table.getSelectionModel().getLeadSelectionIndex()) {
            return PredefinedColor.TIME_SERIES_SELECTED_BACKGROUND.getColor();
        }
        return table.getBackground();
    }

    /**
     * Takes effect at the next setResultSet, when the effective settings key is computed.
     */
    public void setUserSettingsSubjectPrefix(String prefixString) {
        this.userSettingsSubjectPrefix = prefixString;
    }

}
