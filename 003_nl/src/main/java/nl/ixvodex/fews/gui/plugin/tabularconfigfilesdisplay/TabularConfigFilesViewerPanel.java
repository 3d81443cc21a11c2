/*
 * Shows a result set as a sortable, filterable Swing table, with a footer of row counts and a
 * header context menu for column visibility, clearing filters and undoing the sort. setResultSet
 * posts the work to the event dispatch thread. There privateSetResultSet wraps the rows in a
 * TabularConfigFilesTableModel inside a ColumnVisibilityTableModel and attaches a fresh
 * TableRowSorter carrying a ResultSetViewerRowFilter. Saved sort keys and row filters are restored
 * from user settings under userSettingsSubject, and every later change to sorting, filters or
 * hidden columns is written back under that same subject. Double-clicking a cell toggles a filter
 * on that column, and the renderer colours filtered columns and modified values.
 */
package nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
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
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.ColumnVisibilityDialog;
import nl.ixvodex.fews.util.swing.ColumnVisibilityTableModel;
import nl.ixvodex.fews.util.swing.JTableMultipleHeaderSortRenderer;
import nl.ixvodex.fews.util.swing.ResultSetViewerPanelMessages;
import nl.ixvodex.fews.util.swing.ResultSetViewerPanelUtils;
import nl.ixvodex.fews.util.swing.ResultSetViewerTableCellValue;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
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
    final private JTablePlus table = new JTablePlus();
    final private JLabel footerLabel;
    /**
     * Replaced on every privateSetResultSet call; scrollToVisible uses it to map model rows to
     * view rows.
     */
    private TableRowSorter<ColumnVisibilityTableModel> tableRowSorter = null;
    private final JPopupMenuPlus contextMenu;
    /**
     * The ColumnVisibilityTableModel most recently installed, or null before the first result set.
     */
    private TableModel displayedTableModel = null;

    /**
     * Draws every column type. A modified value takes priority, then the selection colour set by
     * the superclass, then the colour chosen by getBackgroundColor.
     */
    private class ResultSetViewerTableCellRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                       final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            final Component c = super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
            try {
                // The background is set on every call because the same renderer component is
                // reused for all cells, so a colour left over from another cell would otherwise
                // stay.
                if (renderModifiedValues(table, row, column, c)) return c;
            } catch (final SQLException e) {
                log.error("Couldn't render modified values %s", e);
            }
            // Returning here keeps the selection background that the superclass already set.
            if (isSelected) return c;
            c.setBackground(getBackgroundColor(table, row, column));
            return c;
        }

        /**
         * Returns true when the cell holds a modified value. It then shows the modified text with
         * the original value as tooltip. Otherwise it clears any tooltip left from an earlier
         * cell. The row is converted to a model index so the lookup still works after sorting or
         * filtering.
         */
        private boolean renderModifiedValues(final JTable table, final int row, final int column, final Component component) throws SQLException {
            if (! (table.getModel() instanceof ColumnVisibilityTableModel)) return false;
            final ResultSetViewerTableCellValue modifiedValue = ((TabularConfigFilesTableModel)(((ColumnVisibilityTableModel) table.getModel()).getTableModel())).getModifiedValue(table.convertRowIndexToModel(row), column);
            if (modifiedValue != null) {
                component.setBackground(Colors.turquoise);
                if (component instanceof JLabel) {
                    ((JLabel) component).setText(modifiedValue.getModifiedValue().toString());
                    ((JLabel) component).setToolTipText(modifiedValue.getOriginalValue().toString());
                }
                return true;
            } else {
                if (component instanceof JLabel) {
                    ((JLabel) component).setToolTipText(null);
                }
            }
            return false;
        }
    }

    /**
     * Holds one filter value per model column, and a row passes only if each column whose entry is
     * not NONE matches it. A null entry is a real filter value, distinct from NONE.
     */
    private static final class ResultSetViewerRowFilter extends RowFilter<Object, Object> {

        /**
         * Sentinel for "no filter on this column". Its toString text is also the token used in the
         * stored settings string, which is why the constructor maps "none" back to it.
         */
        private static final Object NONE = new Object() {
            public String toString() {
                return "none";
            }
        };

        private final ColumnVisibilityTableModel columnVisibilityTableModel;
        private final String userSettingsSubject;
        private Object[] filters;

        private ResultSetViewerRowFilter(final ColumnVisibilityTableModel columnVisibilityTableModel, final String userSettingsSubject, final Object[] filters) {
            this.columnVisibilityTableModel = columnVisibilityTableModel;
            this.userSettingsSubject = userSettingsSubject;
            if (filters == null) this.filters = Clasz.objects.emptyArray();
            else {
                this.filters = new Object[filters.length];
                for (int i = 0, filtersLength = filters.length; i < filtersLength; ++i) {
                    final Object filter = filters[i];
                    this.filters[i] = "none".equals(filter) ? NONE : filter;
                }
            }
        }

        @Override
        public boolean include(final Entry<?, ?> entry) {
            // With no filters at all, every row is shown.
            if (this.filters.length == 0) return true;
            for (int i = 0, filtersLength = filters.length; i < filtersLength; ++i)
                if (filters[i] != NONE && !ObjectUtils.equals(filters[i], entry.getValue(i))) return false;
            return true;
        }

        private void clearFilters() {
            this.filters = Clasz.objects.emptyArray();
        }

        /**
         * Toggles rather than sets. A NONE slot takes the value, and any other slot goes back to
         * NONE whatever value is passed. Example: with two filters, setValue(4, "x") grows the
         * array to five, fills slots 2 to 4 with NONE, then stores "x" in slot 4; a second call
         * for column 4 resets it.
         */
        public void setValue(final int column, final Object value) {
            if (column >= this.filters.length) {
                int newLength = column + 1;
                final int length = this.filters.length;
                this.filters = Clasz.objects.resizeArray(this.filters, newLength);
                Arrays.fill(this.filters, length, newLength, NONE);
            }
            this.filters[column] = ((this.filters[column] == NONE) ? value : NONE);
        }

        /**
         * Persists the whole filter array after each toggle, so the stored setting always matches
         * what is shown.
         */
        public void toggleValue(final int column, final Object value) {
            this.setValue(column, value);
            ResultSetViewerPanelUtils.storeRowFilter(this.columnVisibilityTableModel, this.userSettingsSubject, this.filters);
        }

        public boolean isColumnFiltered(final int column) {
            // Indices outside the array count as unfiltered, so columns added after the filters
            // were loaded are not marked.
            return column >= 0 && column < this.filters.length && this.filters[column] != NONE;
        }
    }

    /**
     * Only a double click on a cell with a selected row acts. The value is read from the model row
     * under the selection, so the filter matches what the user sees even when the view is sorted.
     */
    private void tableMouseClickedListener(final MouseEvent e) {
        final long start = System.nanoTime();
        final int col = table.columnAtPoint(e.getPoint());
        if (col == -1) return;
        final int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) return;
        final int row = table.convertRowIndexToModel(selectedRow);
        if (e.getClickCount() != 2) return;
        // Header reordering is disabled in the constructor, so the view column index is used
        // directly as the column of the ColumnVisibilityTableModel.
        final Object value = table.getModel().getValueAt(row, col);
        this.rowFilter.toggleValue(col, value);
        ((ColumnVisibilityTableModel) table.getModel()).fireTableDataChanged();
        updateFooter(start);
    }

    private ResultSetViewerRowFilter rowFilter = null;
    private String userSettingsSubject = null;
    /**
     * User settings subject prefix, for using same user settings subject for multiple panels.
     */
    private String userSettingsSubjectPrefix = null;


    /**
     * Opens the column visibility dialog and, unless it is cancelled, rebuilds the table. Filters
     * and sort keys are cleared, both in memory and in user settings, because they are stored by
     * column index and hiding columns moves those indices.
     */
    private void selectColumnsActionListener(final ActionEvent e) {
        final ColumnVisibilityTableModel model = (ColumnVisibilityTableModel) table.getModel();
        final ColumnVisibilityDialog dialog = new ColumnVisibilityDialog(WindowUtils.getParentFrame(this),
                ResultSetViewerPanelMessages.get("ResultSetViewerPanel.SetColumnVisibility"),
                model);
        WindowUtils.centerToOwner(dialog);
        dialog.pack();
        dialog.setVisible(true);
        if (dialog.isCanceled()) return;
        rowFilter.clearFilters();
        final RowSorter rowSorter = table.getRowSorter();
        if (rowSorter != null) rowSorter.setSortKeys(null);
        // TableRowSorter sorts on at most three keys by default; raising the limit to the column
        // count allows sorting on every column. The guard avoids passing zero, which
        // setMaxSortKeys rejects.
        if (model.getColumnCount() > 0) ((TableRowSorter) table.getRowSorter()).setMaxSortKeys(model.getColumnCount());
        // A structure change makes the table rebuild its columns from the model, because automatic
        // column creation is on.
        model.fireTableStructureChanged();
        storeColumnVisibility();
        ResultSetViewerPanelUtils.storeRowFilter(model, this.userSettingsSubject, null);
        ResultSetViewerPanelUtils.storeSortKeys((ColumnVisibilityTableModel) table.getModel(), null, this.userSettingsSubject);
        JTableUtils.autoSizeColumns(table);
    }

    /**
     * Drops every row filter, refreshes the table and removes the stored filter setting; the sort
     * order is kept.
     */
    private void removeAllFiltersActionListener(final ActionEvent e) {
        rowFilter.clearFilters();
        final ColumnVisibilityTableModel model = (ColumnVisibilityTableModel) table.getModel();
        model.fireTableStructureChanged();
        ResultSetViewerPanelUtils.storeRowFilter(model, this.userSettingsSubject, null);
        JTableUtils.autoSizeColumns(table);
    }

    /**
     * Restores model order and removes the stored sort keys.
     */
    private void undoSortActionListener(final ActionEvent e) {
        final RowSorter rowSorter = table.getRowSorter();
        if (rowSorter == null) return;
        rowSorter.setSortKeys(null);
        ResultSetViewerPanelUtils.storeSortKeys((ColumnVisibilityTableModel) table.getModel(), null, this.userSettingsSubject);
        JTableUtils.autoSizeColumns(table);
    }

    /**
     * Hidden columns are stored as one string joined with ';'. Nothing is stored while no subject
     * has been set.
     */
    private void storeColumnVisibility() {
        if (this.userSettingsSubject == null) return;
        final ColumnVisibilityTableModel model = (ColumnVisibilityTableModel) table.getModel();
        UserSettings.setString(this.userSettingsSubject, "hiddenColumns", TextUtils.join(model.getHiddenColumns(), ';'));
    }

    /**
     * The listener is added to the current selection model, so it keeps working across result sets
     * only while the table keeps that selection model.
     */
    void addListSelectionListener(final ListSelectionListener listener) {
        table.getSelectionModel().addListSelectionListener(listener);
    }

    @SuppressWarnings("WeakerAccess")
    TabularConfigFilesViewerPanel() {
        DataTipManager.get().register(table);
        final JScrollPane tableScrollPane = new JScrollPane(table);
        tableScrollPane.setAutoscrolls(false);

        setLayout(new BorderLayout());
        add(tableScrollPane, BorderLayout.CENTER);

        footerLabel = new JLabel();
        add(footerLabel, BorderLayout.SOUTH);
        footerLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // Numbers, dates and booleans are right aligned, and strings and other objects use the
        // default alignment. Both renderers share the same colouring logic.
        final DefaultTableCellRenderer numberTableCellRenderer = new ResultSetViewerTableCellRenderer();
        numberTableCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        final ResultSetViewerTableCellRenderer stringTableCellRenderer = new ResultSetViewerTableCellRenderer();

        table.setAutoCreateColumnsFromModel(true);
        table.setDefaultRenderer(Object.class, stringTableCellRenderer);
        table.setDefaultRenderer(String.class, stringTableCellRenderer);
        table.setDefaultRenderer(Date.class, numberTableCellRenderer);
        table.setDefaultRenderer(Number.class, numberTableCellRenderer);
        table.setDefaultRenderer(Float.class, numberTableCellRenderer);
        table.setDefaultRenderer(Double.class, numberTableCellRenderer);
        table.setDefaultRenderer(Boolean.class, numberTableCellRenderer);
        table.setRowSelectionAllowed(true);
        // With both row and column selection on, a cell counts as selected only if its row and its
        // column are both selected. Other cells in a selected row get their colour from
        // getBackgroundColor.
        table.setColumnSelectionAllowed(true);
        final JTableHeader tableHeader = table.getTableHeader();
        tableHeader.setReorderingAllowed(false);
        tableHeader.setResizingAllowed(true);
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)));
        table.addMouseListener(new MouseClickedAdapter(event -> tableMouseClickedListener((MouseEvent) event)));
        table.getTableHeader().setDefaultRenderer(new JTableMultipleHeaderSortRenderer(table));
        contextMenu = new JPopupMenuPlus();
        contextMenu.setInvoker(table);
        contextMenu.registerAsContextMenu();
        contextMenu.setTextPrefixedWithNumber(false);
        contextMenu.add(ResultSetViewerPanelMessages.get("ResultSetViewerPanel.SetColumnVisibility"), this::selectColumnsActionListener);
        contextMenu.add(ResultSetViewerPanelMessages.get("ResultSetViewerPanel.RemoveAllFilters"), this::removeAllFiltersActionListener);
        contextMenu.add(ResultSetViewerPanelMessages.get("ResultSetViewerPanel.UndoSort"), this::undoSortActionListener);
        // The listener is registered for both press and release because Swing reports the popup
        // trigger on press on some platforms and on release on others.
        table.getTableHeader().addMouseListener(new MousePressedAdapter(event -> mousePressedAndReleasedListener((MouseEvent) event)));
        table.getTableHeader().addMouseListener(new MouseReleasedAdapter(event -> mousePressedAndReleasedListener((MouseEvent) event)));
    }

    private void mousePressedAndReleasedListener(final MouseEvent event) {
        if (!event.isPopupTrigger()) return;
        final Component invoker = table.getTableHeader();
        contextMenu.show(invoker, event.getX(), event.getY());
    }

    /**
     * Must run on the event dispatch thread; setResultSet ensures this. With prefix "a" and
     * subject "b", settings are kept under "a_b".
     */
    @SuppressWarnings("WeakerAccess")
    private void privateSetResultSet(final String subject, final ExtendedResultSet resultSet, final FastDateFormat dateFormat, final long start,
                                     final FewsEnvironment fewsEnvironment,
                                     final ConfigFile configFile, final boolean showModifiedValues) throws SQLException {

        this.userSettingsSubject = this.userSettingsSubjectPrefix != null ?  (this.userSettingsSubjectPrefix + "_" + subject) : subject;

        // The old sorter is detached first so it is never asked to sort the new model before it
        // has been configured for it.
        table.setRowSorter(null);
        final TabularConfigFilesTableModel tableModel = new TabularConfigFilesTableModel(resultSet, dateFormat, fewsEnvironment, configFile, showModifiedValues);
        final ColumnVisibilityTableModel columnVisibilityTableModel = new ColumnVisibilityTableModel(tableModel);
        this.displayedTableModel = columnVisibilityTableModel;
        Object[] filters = Clasz.objects.emptyArray();
        final List sortingKeys = new ArrayList();
        // Saved sort keys and row filters are loaded only when a subject is given; otherwise the
        // table starts unsorted and unfiltered.
        if (subject != null) {
            ResultSetViewerPanelUtils.configureSortKeys(columnVisibilityTableModel, sortingKeys, this.userSettingsSubject);
            filters = configureRowFilters(dateFormat, UserSettings.getString(this.userSettingsSubject, "rowFilter", null));
        }
        tableRowSorter = new TableRowSorter<ColumnVisibilityTableModel>(columnVisibilityTableModel) {
            @Override
            public void toggleSortOrder(final int column) {
                if (column < 0 || column >= getModelWrapper().getColumnCount()) throw new IndexOutOfBoundsException("column beyond range of TableModel");
                if (!isSortable(column)) return;
                final List<? extends RowSorter.SortKey> sortKeys = ResultSetViewerPanelUtils.updateSortKeys(column, getSortKeys());
                setSortKeys(sortKeys);
                ResultSetViewerPanelUtils.storeSortKeys(columnVisibilityTableModel, sortKeys, TabularConfigFilesViewerPanel.this.userSettingsSubject);
            }
        };
        this.rowFilter = new ResultSetViewerRowFilter(columnVisibilityTableModel, this.userSettingsSubject, filters);
        tableRowSorter.setModel(columnVisibilityTableModel);
        tableRowSorter.setRowFilter(this.rowFilter);
        if (columnVisibilityTableModel.getColumnCount() > 0) tableRowSorter.setMaxSortKeys(columnVisibilityTableModel.getColumnCount());
        if (sortingKeys.isEmpty()) tableRowSorter.setSortKeys(null);
        else tableRowSorter.setSortKeys(sortingKeys);
        // The model is set before the sorter so the sorter and the table agree on the row count
        // when it is attached.
        table.setModel(columnVisibilityTableModel);
        table.setRowSorter(tableRowSorter);


        updateFooter(start);
        JTableUtils.autoSizeColumns(table);
    }

    /**
     * Parses "count&class&value&class&value..." into one filter per column, with NONE for absent
     * ones. Example: "2&String&abc&Integer&none" splits into five parts, so nrFilters is 2 and max
     * is 2. Slot 0 becomes "abc", and slot 1 stays NONE. The value "null" yields a null filter. An
     * unknown class name or an unparseable date leaves the slot at NONE.
     */
    private static Object[] configureRowFilters(final FastDateFormat dateFormat, final String rowFilterSetting) {
        Object[] filters;
        filters = Clasz.objects.emptyArray();
        if (rowFilterSetting != null && !rowFilterSetting.isEmpty()) {
            // The limit of -1 keeps trailing empty parts, so an empty last value still counts as a
            // pair.
            final String[] arr = rowFilterSetting.split("&", -1);
            if (arr.length > 1) {
                // A count that cannot be parsed gives zero filters.
                final int nrFilters = TextUtils.tryParseInteger(arr[0], 0);
                filters = new Object[nrFilters];
                Arrays.fill(filters, ResultSetViewerRowFilter.NONE);
                // The loop stops at whichever is smaller, the declared count or the number of
                // complete class/value pairs, so a truncated string cannot index past the array.
                final int max = (arr.length - 1) / 2;
                for (int i = 0; i < nrFilters && i < max; i++) {
                    final String valueString = arr[2 + i * 2];
                    if ("null".equals(valueString)) filters[i] = null;
                    else if (ResultSetViewerRowFilter.NONE.toString().equals(valueString));
                    else {
                        final String classString = arr[1 + i * 2];
                        if ("Boolean".equals(classString)) filters[i] = Boolean.valueOf(valueString);
                        else if ("Integer".equals(classString)) filters[i] = Integer.valueOf(valueString);
                        else if ("Long".equals(classString)) filters[i] = Long.valueOf(valueString);
                        else if ("Float".equals(classString)) filters[i] = Float.valueOf(valueString);
                        else if ("Double".equals(classString)) filters[i] = Double.valueOf(valueString);
                        else if ("String".equals(classString)) filters[i] = valueString;
                        else if ("FormattedDate".equals(classString)) {
                            try {
                                filters[i] = dateFormat.parse(valueString);
                            } catch (final Exception ignore) {
                            }
                        }
                    }
                }
            }
        }
        return filters;
    }

	/**
	 * Selects the given model rows in the view and scrolls so the first of them is visible with
	 * some rows below it. Rows hidden by the filter convert to -1 and are skipped.
	 */
	private void scrollToVisible(JTable table, RowSelector rowSelector) {
		assert ThreadUtils.isEventDispatchThread();
		if(rowSelector == null) {
			return;
		}
		final List<Integer> selectedRowInt = rowSelector.getSelectedRows();
		selectedRowInt.forEach((row) -> {
			if (tableRowSorter.convertRowIndexToView(row) < 0) return;
			table.addRowSelectionInterval(tableRowSorter.convertRowIndexToView(row) ,tableRowSorter.convertRowIndexToView(row));
		});
		if(rowSelector.getSelectedRows().size() < 1) {
			return;
		}
		final int selectedRow = tableRowSorter.convertRowIndexToView((Integer) rowSelector.getSelectedRows().get(0));
		// Scrolling first to the top and then to five rows past the first selected row places that
		// row with context below it. Example: first selected at view row 10 in 100 rows scrolls to
		// row 15; near the end the target is clamped to the last row.
		final Rectangle start =  table.getCellRect(0, 0, true);
		table.scrollRectToVisible(start);
		Rectangle end = table.getCellRect(Math.min(selectedRow+5, table.getRowCount()-1), 0, true);
		table.scrollRectToVisible(end);
	}

    /**
     * Plain form, with no rows to reselect, no environment, ConfigFile.NONE and no modified-value
     * highlighting.
     */
    void setResultSet(final String subject, final ExtendedResultSet resultSet, final FastDateFormat dateFormat, final long start) {
        setResultSet(subject, resultSet, dateFormat, start, null, null, ConfigFile.NONE, false);
    }

    void setResultSet(final String subject, final ExtendedResultSet resultSet, final FastDateFormat dateFormat, final long start,
                      final RowSelector rowSelector,
                      final FewsEnvironment fewsEnvironment, final ConfigFile configFile, final boolean showModifiedValues) {
        // The table is rebuilt later on the event dispatch thread, so this returns before the new
        // rows are shown. Row selection runs only after the model and sorter are in place.
        SwingUtilities.invokeLater(() -> {
			try {
				TabularConfigFilesViewerPanel.this.privateSetResultSet(subject, resultSet, dateFormat, start, fewsEnvironment, configFile, showModifiedValues);
				scrollToVisible(table, rowSelector);
			} catch (SQLException throwables) {
				log.error("Could not update resultset %s" , throwables);
			}
		});
    }

    /**
     * The footer shows the model row count and, when filtering hides rows, the visible count
     * first. Example: 50 rows with 12 visible gives "12 of 50 rows". When active filters hide
     * every row, a hint is added pointing to the settings file.
     */
    private void updateFooter(final long start) {
        final RowSorter rowSorter = table.getRowSorter();
        final int totalRows = rowSorter == null ? table.getRowCount() : rowSorter.getModelRowCount();
        String footerText = totalRows + " " + (totalRows == 1 ? ResultSetViewerPanelMessages.get("ResultSetViewerPanel.row") : ResultSetViewerPanelMessages.get("ResultSetViewerPanel.rows"));
        final int remainingRows = rowSorter == null ? table.getRowCount() : rowSorter.getViewRowCount();
        if (remainingRows != totalRows) footerText = remainingRows + " of " + footerText;
        if (remainingRows == 0 && totalRows > 0 && this.rowFilter != null && this.rowFilter.filters != null && this.rowFilter.filters.length > 0) {
            footerText += (". No visible results due to active row filters." +
                        " See 'user_settings.ini' for active row filters");
        }
        footerLabel.setText(footerText);
        // start is a System.nanoTime value taken when the update began, so the logged duration
        // covers the whole update.
        if (log.isDebugEnabled()) log.debug("Updated resultset in " + DateUtils.formatDurationNanos(start));
    }

    public JTablePlus getTable() {
        return table;
    }

    /**
     * A filtered column's colour wins over the selected-row colour. The view column is converted
     * to a model index before the filter lookup.
     */
    private Color getBackgroundColor(final JTable table, final int row, final int column) {
        final int modelColumn = table.convertColumnIndexToModel(column);
        if (this.rowFilter.isColumnFiltered(modelColumn)) return PredefinedColor.TIME_SERIES_FILTERED_BACKGROUND.getColor();
        if (table.isRowSelected(row)) return PredefinedColor.TIME_SERIES_SELECTED_BACKGROUND.getColor();
        return table.getBackground();
    }

    void setUserSettingsSubjectPrefix(final String userSettingsSubjectPrefix) {
        this.userSettingsSubjectPrefix = userSettingsSubjectPrefix;
    }

    TableModel getDisplayedTableModel() {
        return this.displayedTableModel;
    }
}
