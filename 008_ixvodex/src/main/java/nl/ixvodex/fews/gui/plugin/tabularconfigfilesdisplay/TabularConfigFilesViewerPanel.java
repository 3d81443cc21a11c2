/*
 * Shows the rows of an ExtendedResultSet in a sortable, filterable Swing table and highlights the
 * cells that the table model reports as modified. setResultSet queues privateSetResultSet on the
 * event thread, which wraps the rows in a TabularConfigFilesTableModel inside a
 * ColumnVisibilityTableModel, restores saved sort keys and row filters under a user-settings
 * subject, and installs a TableRowSorter that uses a ResultSetViewerRowFilter. Double-clicking a
 * cell toggles an equality filter on its column, and the header context menu changes column
 * visibility, clears filters or undoes sorting; each of these writes its new state back under the
 * same subject. The renderer, footer and mouse handlers share the rowFilter and tableRowSorter
 * fields, which are replaced each time a result set is installed and stay null until the first
 * one.
 */
package nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay;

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
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.ColumnVisibilityDialog;
import nl.ixvodex.fews.util.swing.ColumnVisibilityTableModel;
import nl.ixvodex.fews.util.swing.JTableMultipleHeaderSortRenderer;
import nl.ixvodex.fews.util.swing.ResultSetViewerPanel;
import nl.ixvodex.fews.util.swing.ResultSetViewerPanelUtils;
import nl.ixvodex.fews.util.swing.ResultSetViewerTableCellValue;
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
import org.branofen.xing.mydoggy.plaf.ui.util.Colors;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

class TabularConfigFilesViewerPanel extends JPanel {
    private static final Logger log = LogManager.getLogger();
    /**
     * Rebuilt for every installed result set; scrollToVisible converts model rows to view rows
     * through it.
     */
    TableRowSorter<ColumnVisibilityTableModel> tableRowSorter = null;
    /**
     * Labels come from the ResultSetViewerPanel bundle, so the menu and footer texts match that
     * panel.
     */
    private static final Messages RESULT_SET_VIEWER_PANEL_MESSAGES =
            Messages.initLanguage(ResultSetViewerPanel.class.getPackage().getName(), "ResultSetViewerPanel");
    private final JPopupMenuPlus contextMenu;
    /**
     * The ColumnVisibilityTableModel wrapper installed last, or null before any result set has
     * been set.
     */
    private TableModel displayedTableModel = null;


    /**
     * Modified cells get a turquoise background, the modified value as text and the original value
     * as tooltip. Selected unmodified cells keep the selection colours set by super. Every other
     * cell is coloured by getBackgroundColor.
     */
    private class ResultSetViewerTableCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            Component tableCellRendererComponent =
                    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // If reading the modified value fails, the error is logged and the cell is drawn like
            // an unmodified one.
            try {
                if (renderModifiedValues(table, row, column, tableCellRendererComponent)) {
                    return tableCellRendererComponent;
                }
            } catch (SQLException e) {
                log.error("Couldn't render modified values", e);
            }

            if (isSelected) {
                return tableCellRendererComponent;
            }

            tableCellRendererComponent.setBackground(getBackgroundColor(table, row, column));
            return tableCellRendererComponent;
        }

        /**
         * Returns true only when the model has a modified value for this cell. The view row is
         * converted because sorting and filtering reorder rows; the column is passed unchanged.
         */
        private boolean renderModifiedValues(JTable table, int row, int column, Component component) throws SQLException {
            if (table.getModel() instanceof ColumnVisibilityTableModel){
                ResultSetViewerTableCellValue resultSetViewerTableCellValue;
                // The cast holds for models installed by privateSetResultSet, which always wraps a
                // TabularConfigFilesTableModel.
                resultSetViewerTableCellValue = ((TabularConfigFilesTableModel) ((ColumnVisibilityTableModel) table.getModel()).getTableModel()).getModifiedValue(table.convertRowIndexToModel(row), column);

                if (resultSetViewerTableCellValue != null) {
                    component.setBackground(Colors.turquoise);
                    if (component instanceof JLabel) {
                        ((JLabel) component).setText(resultSetViewerTableCellValue.getModifiedValue().toString());
                        ((JLabel) component).setToolTipText(resultSetViewerTableCellValue.getOriginalValue().toString());
                    }
                    return true;
                } else {
                    // The renderer component is reused for every cell, so the tooltip must be
                    // cleared here or the original value of a modified cell would show on later
                    // cells.
                    if (component instanceof JLabel) {
                        ((JLabel) component).setToolTipText(null);
                    }
                }
            }
            return false;
        }

    }

    /**
     * Keeps one slot per column: NONE means no constraint, and any other value, null included,
     * must equal that column's cell for the row to stay visible. Columns past the end of the array
     * are unconstrained.
     */
    private static class ResultSetViewerRowFilter extends RowFilter<Object, Object> {
        private final ColumnVisibilityTableModel columnVisibilityTableModel;
        private final String userSettingsSubject;
        /**
         * Sentinel for an unconstrained column; its text "none" is the form in which it is saved
         * and read back.
         */
        private static final Object NONE = new Object() {
            @Override
            public String toString() {
                return "none";
            }
        };

        private Object[] filters;

        ResultSetViewerRowFilter(ColumnVisibilityTableModel columnVisibilityTableModel, String userSettingsSubject, Object[] filterValues) {
            this.columnVisibilityTableModel = columnVisibilityTableModel;
            this.userSettingsSubject = userSettingsSubject;
            // The literal string "none" in the given values is turned into the sentinel, so a
            // saved "none" means no constraint.
            if (filterValues == null) {
                filters = Clasz.objects.emptyArray();
            } else {
                filters = new Object[filterValues.length];
                for (int i = 0, length = filterValues.length; i < length; i++) {
                    filters[i] = "none".equals(filterValues[i]) ? NONE : filterValues[i];
                }
            }
        }

        @Override
        public boolean include(Entry<?, ?> entry) {
            // An empty filter array lets every row through.
            if (filters.length == 0) {
                return true;
            }
            // Example: with filters [NONE, "A"], a row whose second column is "A" is kept and one
            // with "B" is dropped; the first column is never checked.
            for (int i = 0, length = filters.length; i < length; i++) {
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
         * Grows the array to column + 1 and fills the new slots with NONE, then toggles the slot:
         * NONE becomes the value, and any set value goes back to NONE whatever value is passed.
         * Example: length 1 and column 3 gives length 4 with slot 3 set; a later double-click
         * anywhere in column 3 clears it.
         */
        public void setValue(int column, Object value) {
            Object[] filters = this.filters;
            if (column >= filters.length) {
                int newLength = column + 1;
                int length = filters.length;
                this.filters = Clasz.objects.resizeArray(filters, newLength);
                Arrays.fill(this.filters, length, newLength, NONE);
                filters = this.filters;
            }
            filters[column] = filters[column] == NONE ? value : NONE;
        }

        /**
         * Saves the whole filter array after every toggle so the filter survives a reload.
         */
        public void toggleValue(int column, Object value) {
            setValue(column, value);
            ResultSetViewerPanelUtils.storeRowFilter(columnVisibilityTableModel, userSettingsSubject, filters);
        }

        /**
         * Negative or out-of-range columns count as unfiltered.
         */
        public boolean isColumnFiltered(int column) {
            return column >= 0 && column < filters.length && filters[column] != NONE;
        }
    }

    /**
     * On a double-click, toggles a filter on the clicked column using the value of the selected
     * row. Header reordering is disabled, so the view column index is used directly as the column
     * of the table's model.
     */
    private void tableMouseClickedListener(MouseEvent event) {
        long startNanos = System.nanoTime();
        int convertedViewColumnIndex = table.columnAtPoint(event.getPoint());
        if (convertedViewColumnIndex == -1) {
            return;
        }
        // Uses the selected row, not the row under the pointer; the first click of the
        // double-click has already selected it.
        int viewRowIndex = table.getSelectedRow();
        if (viewRowIndex == -1) {
            return;
        }
        int convertedModelRowIndex = table.convertRowIndexToModel(viewRowIndex);

        // Single clicks stop here, after the index lookups.
        if (event.getClickCount() != 2) {
            return;
        }

        Object value = table.getModel().getValueAt(convertedModelRowIndex, convertedViewColumnIndex);
        rowFilter.toggleValue(convertedViewColumnIndex, value);
        ((ColumnVisibilityTableModel) table.getModel()).fireTableDataChanged();
        updateFooter(startNanos);
    }

    private final JTablePlus table = new JTablePlus();
    private final JLabel footerLabel;
    /**
     * Replaced on each installed result set; null until the first one.
     */
    private ResultSetViewerRowFilter rowFilter = null;
    /**
     * The full key, with prefix, under which visibility, sort keys and filters are stored. When it
     * is null, storeColumnVisibility saves nothing.
     */
    private String userSettingsSubject = null;
    /**
     * Read only when a result set is installed, so a change takes effect on the next setResultSet.
     */
    private String userSettingsSubjectPrefix = null;


    /**
     * isCanceled is read once setVisible returns. After a confirmed change, filters and sort keys
     * are reset, because both refer to columns by index and the set of visible columns has
     * changed.
     */
    private void selectColumnsActionListener(ActionEvent event) {
        ColumnVisibilityTableModel model = (ColumnVisibilityTableModel) table.getModel();
        ColumnVisibilityDialog dialog = new ColumnVisibilityDialog(WindowUtils.getParentFrame(this),
                RESULT_SET_VIEWER_PANEL_MESSAGES.getString("ResultSetViewerPanel.SetColumnVisibility"), model);
        WindowUtils.centerToOwner(dialog);
        dialog.pack();
        dialog.setVisible(true);
        if (dialog.isCanceled()) {
            return;
        }
        rowFilter.clearFilters();
        RowSorter rowSorter = table.getRowSorter();
        if (rowSorter != null) {
            rowSorter.setSortKeys(null);
        }
		// Allows every column to be a sort key. It is skipped when there are no columns because
		// DefaultRowSorter rejects a maximum below one.
		if (model.getColumnCount() > 0) {
			((TableRowSorter) table.getRowSorter()).setMaxSortKeys(model.getColumnCount());
		}
        // Rebuilds the table columns from the model, since columns are created automatically from
        // it.
        model.fireTableStructureChanged();
        storeColumnVisibility();

        // The stored filter and sort keys are cleared so they match the reset state.
        ResultSetViewerPanelUtils.storeRowFilter((ColumnVisibilityTableModel) model, userSettingsSubject, null);
        ResultSetViewerPanelUtils.storeSortKeys((ColumnVisibilityTableModel) table.getModel(), null, userSettingsSubject);
        JTableUtils.autoSizeColumns(table);
    }

    /**
     * Clears every filter and saves the empty state; the structure change makes the table redraw,
     * dropping the filtered-column highlight.
     */
    private void removeAllFiltersActionListener(@SuppressWarnings("UnusedParameters") ActionEvent e) {
        rowFilter.clearFilters();
        ColumnVisibilityTableModel model = (ColumnVisibilityTableModel) table.getModel();
        model.fireTableStructureChanged();
        ResultSetViewerPanelUtils.storeRowFilter((ColumnVisibilityTableModel) model, userSettingsSubject, null);
        JTableUtils.autoSizeColumns(table);
    }

    /**
     * Does nothing when no sorter is installed. Otherwise it drops all sort keys and saves the
     * unsorted state.
     */
    private void undoSortActionListener(ActionEvent e) {
        RowSorter rowSorter = table.getRowSorter();
        if (rowSorter == null) {
            return;
        }
        rowSorter.setSortKeys(null);
        ResultSetViewerPanelUtils.storeSortKeys((ColumnVisibilityTableModel) table.getModel(), null, userSettingsSubject);
        JTableUtils.autoSizeColumns(table);

    }

    /**
     * Stores the hidden columns as one ';'-separated string under the key "hiddenColumns".
     */
    private void storeColumnVisibility() {
        if (userSettingsSubject == null) {
            return;
        }
        ColumnVisibilityTableModel model = (ColumnVisibilityTableModel) table.getModel();
        UserSettings.setString(userSettingsSubject, "hiddenColumns", TextUtils.join(model.getHiddenColumns(), ';'));
    }

    /**
     * Builds the table, footer and header context menu; the table stays empty until setResultSet
     * is called.
     */
    public TabularConfigFilesViewerPanel() {
        DataTipManager.get().register(table);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setAutoscrolls(false);
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        footerLabel = new JLabel();
        add(footerLabel, BorderLayout.SOUTH);
        footerLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // Two renderer instances: right-aligned for dates, numbers and booleans, and default
        // alignment for objects and text.
        DefaultTableCellRenderer rightAlignedCellRenderer = new ResultSetViewerTableCellRenderer();
        rightAlignedCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        ResultSetViewerTableCellRenderer textCellRenderer = new ResultSetViewerTableCellRenderer();
        table.setAutoCreateColumnsFromModel(true);
        table.setDefaultRenderer(Object.class, textCellRenderer);
        table.setDefaultRenderer(String.class, textCellRenderer);
        table.setDefaultRenderer(Date.class, rightAlignedCellRenderer);
        table.setDefaultRenderer(Number.class, rightAlignedCellRenderer);
        table.setDefaultRenderer(Float.class, rightAlignedCellRenderer);
        table.setDefaultRenderer(Double.class, rightAlignedCellRenderer);
        table.setDefaultRenderer(Boolean.class, rightAlignedCellRenderer);

        table.setRowSelectionAllowed(true);
        // With row and column selection both on, JTable selects single cells rather than whole
        // rows.
        table.setColumnSelectionAllowed(true);

        JTableHeader tableHeader = table.getTableHeader();
        // Column reordering stays off because the double-click handler treats view columns as
        // model columns.
        tableHeader.setReorderingAllowed(false);
        tableHeader.setResizingAllowed(true);
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        // Only double-clicks matter here; see tableMouseClickedListener.
        table.addMouseListener(new MouseClickedAdapter(this::tableMouseClickedListener));

        // Header renderer that can show more than one sort key at once.
        table.getTableHeader().setDefaultRenderer(new JTableMultipleHeaderSortRenderer(table));
        JTableUtils.initRowHeight(table);

        contextMenu = new JPopupMenuPlus();
        contextMenu.setInvoker(table);
        contextMenu.registerAsContextMenu();
        contextMenu.setTextPrefixedWithNumber(false);

        contextMenu.add(RESULT_SET_VIEWER_PANEL_MESSAGES.getString("ResultSetViewerPanel.SetColumnVisibility"), this::selectColumnsActionListener);
        contextMenu.add(RESULT_SET_VIEWER_PANEL_MESSAGES.getString("ResultSetViewerPanel.RemoveAllFilters"), this::removeAllFiltersActionListener);
        contextMenu.add(RESULT_SET_VIEWER_PANEL_MESSAGES.getString("ResultSetViewerPanel.UndoSort"), this::undoSortActionListener);
        // Listening to both press and release covers Swing platforms that raise the popup trigger
        // on either event.
        table.getTableHeader().addMouseListener(new MousePressedAdapter(this::mousePressedAndReleasedListener));
        table.getTableHeader().addMouseListener(new MouseReleasedAdapter(this::mousePressedAndReleasedListener));

    }

    private void mousePressedAndReleasedListener(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        contextMenu.show(table.getTableHeader(), e.getX(), e.getY());
    }

    /**
     * Must run on the event thread; setResultSet ensures this. Builds a new model, sorter and
     * filter on every call rather than updating the old ones.
     */
    private void privateSetResultSet(String userSettingsSubject, ExtendedResultSet rs, FastDateFormat fastDateFormat, long startNanos, FewsEnvironment
            fewsEnvironment, ConfigFile configFile, boolean isModified) throws SQLException {
        // Example: prefix "p" and subject "s" give the key "p_s"; without a prefix the subject is
        // used as is.
        this.userSettingsSubject = userSettingsSubjectPrefix != null ? userSettingsSubjectPrefix + '_' + userSettingsSubject : userSettingsSubject;

        // Detaches the old sorter, which belongs to the previous model, before anything is
        // rebuilt.
        table.setRowSorter(null);
        TabularConfigFilesTableModel model = new TabularConfigFilesTableModel(rs, fastDateFormat, fewsEnvironment , configFile, isModified);
        ColumnVisibilityTableModel columnVisibilityTableModel = new ColumnVisibilityTableModel(model);
        displayedTableModel = columnVisibilityTableModel;

        // Defaults used when no subject is given: no filters and no sort keys.
        Object[] filterConstraints = Clasz.objects.emptyArray();
        final List sortKeys = new ArrayList();

        // Checks the plain subject parameter, but reads the saved state with the prefixed key.
        if (userSettingsSubject != null) {
            ResultSetViewerPanelUtils.configureSortKeys(columnVisibilityTableModel, sortKeys, this.userSettingsSubject);
            filterConstraints = configureRowFilters(fastDateFormat,
                    UserSettings.getString(this.userSettingsSubject, "rowFilter", null));
        }

        // Sorting is delegated to ResultSetViewerPanelUtils.updateSortKeys, and the new keys are
        // saved on every header click. The range check keeps the exception that DefaultRowSorter
        // throws for a bad column.
        tableRowSorter = new TableRowSorter<ColumnVisibilityTableModel>(columnVisibilityTableModel) {
            @Override
            public void toggleSortOrder(int column) {
                if (column < 0 || column >= getModelWrapper().getColumnCount()) {
                    throw new IndexOutOfBoundsException("column beyond range of TableModel");
                }

                if (isSortable(column)) {
                    List keys = ResultSetViewerPanelUtils.updateSortKeys(column, getSortKeys());
                    setSortKeys(keys);
                    ResultSetViewerPanelUtils.storeSortKeys(columnVisibilityTableModel, keys,
                            TabularConfigFilesViewerPanel.this.userSettingsSubject);
                }
            }
        };

        ResultSetViewerRowFilter rowFilter = new ResultSetViewerRowFilter(columnVisibilityTableModel, this.userSettingsSubject, filterConstraints);
        this.rowFilter = rowFilter;

        tableRowSorter.setModel(columnVisibilityTableModel);
        tableRowSorter.setRowFilter(rowFilter);
        // Same rule as in selectColumnsActionListener: a maximum of zero sort keys is not allowed.
        if (columnVisibilityTableModel.getColumnCount() > 0) {
            tableRowSorter.setMaxSortKeys(columnVisibilityTableModel.getColumnCount());
        }

        // An empty list of restored keys means the rows stay in model order.
        if (!sortKeys.isEmpty()) {
            tableRowSorter.setSortKeys(sortKeys);
        } else {
            tableRowSorter.setSortKeys(null);
        }

        // The new model goes in before the new sorter so the table never pairs the sorter with the
        // old model.
        table.setModel(columnVisibilityTableModel);
        table.setRowSorter(tableRowSorter);

        updateFooter(startNanos);
        JTableUtils.autoSizeColumns(table);
    }

    /**
     * Parses a saved filter of the form "count&type0&value0&type1&value1...". Example:
     * "2&String&abc&Integer&5" splits into 5 parts, so maxIndex is 2 and count is 2, giving
     * ["abc", 5].
     */
    private Object[] configureRowFilters(FastDateFormat fastDateFormat, String rowFilterString) {
        Object[] rowFilters = Clasz.objects.emptyArray();
        if (rowFilterString == null || rowFilterString.isEmpty()) {
            return rowFilters;
        }

        String[] strings = rowFilterString.split("&");
        // A string holding only a count, with no pairs, yields no filters.
        if (strings.length <= 1) {
            return rowFilters;
        }

        // An unparsable count becomes 0, which gives an empty array, and an empty array passes
        // every row.
        int count = TextUtils.tryParseInteger(strings[0], 0);

        rowFilters = new Object[count];
        // Slots are prefilled with NONE, so missing pairs and unrecognised types leave a column
        // unconstrained.
        Arrays.fill(rowFilters, ResultSetViewerRowFilter.NONE);

        for (int i = 0, maxIndex = (strings.length - 1) / 2; i < count && i < maxIndex; i++) {
            String value = strings[2 + i * 2];
            // The text "null" restores a constraint that the cell must be null, which is different
            // from NONE.
            if ("null".equals(value)) {
                rowFilters[i] = null;
            } else if (ResultSetViewerRowFilter.NONE.toString().equals(value)) {
                rowFilters[i] = ResultSetViewerRowFilter.NONE;
            } else {
                String classtype = strings[1 + i * 2];
                if ("Boolean".equals(classtype)) {
                    rowFilters[i] = Boolean.valueOf(value);
                } else if ("Integer".equals(classtype)) {
                    rowFilters[i] = Integer.valueOf(value);
                } else if ("Long".equals(classtype)) {
                    rowFilters[i] = Long.valueOf(value);
                } else if ("Float".equals(classtype)) {
                    rowFilters[i] = Float.valueOf(value);
                } else if ("Double".equals(classtype)) {
                    rowFilters[i] = Double.valueOf(value);
                } else if ("String".equals(classtype)) {
                    rowFilters[i] = value;
                } else if ("FormattedDate".equals(classtype)) {
                    try {
                        rowFilters[i] = fastDateFormat.parse(value);
                    } catch (Exception e) {
                        //ignore value
                    }
                }
            }
        }
        return rowFilters;
    }

    /**
     * The RowSelector reports model rows, which are converted to view rows; rows hidden by the
     * filter convert to -1 and are skipped. Nothing happens when the first selected row is missing
     * or hidden.
     */
    private void scrollToVisible(final JTable table, final RowSelector rowSelector) {
        if (rowSelector == null) {
            return;
        }
        int modelRowIndex = rowSelector.getFirstSelectedRow();
        if (modelRowIndex == -1) {
            return;
        }

        int viewRowIndex = tableRowSorter.convertRowIndexToView(modelRowIndex);
        if (viewRowIndex == -1) {
            return;
        }
        List<Integer> selectedRows = rowSelector.getSelectedRows();
        selectedRows.stream().map(tableRowSorter::convertRowIndexToView).filter(v -> v != -1).forEach(v -> table.addRowSelectionInterval(v, v));
        // First scrolls to the top, then to the row up to five places after the first selected
        // one, capped at the last row. Example: view row 10 of 12 rows scrolls to row min(15, 11)
        // = 11.
        table.scrollRectToVisible(table.getCellRect(0, 0, true));
        table.scrollRectToVisible(table.getCellRect(Math.min(viewRowIndex + 5, table.getRowCount() - 1), 0, true));
    }

    /**
     * Short form with no rows to reselect, no environment, ConfigFile.NONE and an unmodified file.
     */
    public void setResultSet(final String userSettingsSubject, final ExtendedResultSet resultSet, final FastDateFormat formattedDateCellRenderer, final long startNanos) {
        setResultSet(userSettingsSubject, resultSet, formattedDateCellRenderer, startNanos, null, null, ConfigFile.NONE, false);
    }

    public void setResultSet(final String userSettingsSubject, final ExtendedResultSet resultSet, final FastDateFormat formattedDateCellRenderer,
                             long startNanos, final RowSelector rowSelector, final FewsEnvironment fewsEnvironment, ConfigFile configFile, boolean isModified) {
        // Returns at once; the table changes later on the event thread. A failure while reading
        // the result set is only logged, and the previous table stays shown.
        SwingUtilities.invokeLater(() -> {
            try {
                privateSetResultSet(userSettingsSubject, resultSet, formattedDateCellRenderer, startNanos, fewsEnvironment, configFile, isModified);
                scrollToVisible(table, rowSelector);
            } catch (SQLException e) {
                log.error("Could not update resultset " + e.getMessage(), e);
            }
        });
    }

    /**
     * Shows the number of model rows, preceded by "N of" when the filter hides some of them.
     * Example: 10 model rows with 3 visible shows "3 of 10" followed by the localized word for
     * rows.
     */
    private void updateFooter(long startNanos) {
        RowSorter rowSorter = table.getRowSorter();
        int modelRowCount = rowSorter == null ? table.getRowCount() : rowSorter.getModelRowCount();
        String message = modelRowCount + " " + RESULT_SET_VIEWER_PANEL_MESSAGES.getString(modelRowCount == 1 ? "ResultSetViewerPanel.row" : "ResultSetViewerPanel.rows");
        int viewRowCount = rowSorter == null ? table.getRowCount() : rowSorter.getViewRowCount();
        if (viewRowCount != modelRowCount) {
            message = Integer.toString(viewRowCount) + " of " + message;
        }
        // When filters leave nothing visible, the footer points the user to the settings file
        // where they are saved.
        if (viewRowCount == 0 && modelRowCount > 0 && rowFilter != null && rowFilter.filters != null && rowFilter.filters.length > 0) {
            message += ". No visible results due to active row filters. See 'user_settings.ini' for active row filters";
        }
        footerLabel.setText(message);
        // The elapsed time is measured from startNanos, which the caller takes before loading.
        if (log.isDebugEnabled()) {
            log.debug("Updated resultset in " + DateUtils.formatDurationNanos(startNanos));
        }
    }


    /**
     * A filtered column wins over a selected row. With cell selection, cells that are in a
     * selected row but not themselves selected reach this method and get the selected-row colour.
     */
    private Color getBackgroundColor(JTable table, int row, int column) {
        // The filter is indexed by model column, so the view column is converted first.
        int modelColumn = table.convertColumnIndexToModel(column);
        if (rowFilter.isColumnFiltered(modelColumn)) {
            return PredefinedColor.TIME_SERIES_FILTERED_BACKGROUND.getColor();
        }
        if (table.isRowSelected(row)) {
            return PredefinedColor.TIME_SERIES_SELECTED_BACKGROUND.getColor();
        }
        return table.getBackground();
    }

    /**
     * Takes effect on the next setResultSet, which builds the full key from it.
     */
    public void setUserSettingsSubjectPrefix(String userSettingsSubjectPrefix) {
        this.userSettingsSubjectPrefix = userSettingsSubjectPrefix;
    }

    /**
     * Returns the wrapper model, not the inner TabularConfigFilesTableModel; it is null before the
     * first result set.
     */
    public TableModel getDisplayedTableModel() {
        return displayedTableModel;
    }
}
