/*
 * Shows one tabular config file, loaded as a MemoryResultSet, in an editable, sortable and
 * filterable JTable, and saves column visibility, sort keys and row filters in UserSettings. Data
 * flows from the result set into a TabularConfigFilesTableModel, then a ColumnVisibilityTableModel
 * that hides columns, then a TableRowSorter with a ResultSetViewerRowFilter, and finally the
 * table. The inner renderer and editor read both models to choose fonts, colors and combo boxes
 * for enumerated columns. setResultSet builds this chain, so most other methods need it to have
 * run first. editMode and automaticColumnsVisible are kept in the panel so each newly built model
 * picks them up.
 */
package nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay;

import com.formdev.flatlaf.ui.FlatTableCellBorder;
import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import nl.ixvodex.fews.common.colors.FewsPredefinedColor;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.TabularConfigFileInfo;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.ColumnVisibilityDialog;
import nl.ixvodex.fews.util.swing.ColumnVisibilityTableModel;
import nl.ixvodex.fews.util.swing.JTableMultipleHeaderSortRenderer;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.fews.util.swing.ResultSetViewerPanelMessages;
import nl.ixvodex.fews.util.swing.ResultSetViewerPanelUtils;
import nl.ixvodex.fews.util.swing.ResultSetViewerTableCellValue;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.HtmlColors;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.JTableUtils;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.MousePressedAdapter;
import nl.ixvodex.util.swing.MouseReleasedAdapter;
import nl.ixvodex.util.swing.SwingPredefinedColor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.branofen.xing.mydoggy.plaf.ui.util.Colors;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TableFindAction;

final class TabularConfigFilesViewerPanel extends JPanel {
    private static final Logger log = LogManager.getLogger();

    /**
     * Replaced by setResultSet on each call and null before the first one; scrollToVisible uses it
     * to map model rows to view rows.
     */
    private TableRowSorter<ColumnVisibilityTableModel> tableRowSorter = null;

    private final JPopupMenuPlus contextMenu;

    /**
     * Column-visibility wrapper around resultSetViewerTableModel; its index() maps a visible
     * column to the column index of the wrapped model.
     */
    private ColumnVisibilityTableModel displayedTableModel = null;
    /**
     * Wrapped model that holds the values, edits and validation; it stays null until setResultSet,
     * and callers such as isSavePending, deleteSelectedRow and addRow rely on that call having
     * happened.
     */
    private TabularConfigFilesTableModel resultSetViewerTableModel = null;

    /**
     * Kept here as well as in the model so the next model built in setResultSet starts in the same
     * mode; it also turns off double-click filtering.
     */
    private boolean editMode = false;
    private boolean automaticColumnsVisible = true;
    /**
     * Handed to every TabularConfigFilesTableModel that setResultSet creates.
     */
    private final ActionListener firstEditListener;

    /**
     * Used by the renderer to show Timestamp cells as text.
     */
    private final FastDateFormat dateFormat;

    /**
     * Pastes clipboard text into the selected column of every selected row, and does nothing when
     * more than one column is selected. Each view row goes through the sorter to its model row,
     * and cells the model reports as not editable are skipped.
     */
    void onPaste(ActionEvent e) {
        int[] selectedColumns = table.getSelectedColumns();
        if (selectedColumns.length > 1) {
            return;
        }
        String value = ClipboardUtils.getText();

        final int[] selectedRows = table.getSelectedRows();
        int selectedColumn = table.convertColumnIndexToModel(table.getSelectedColumn());
        for (final int selectedRowIndex : selectedRows) {
            int selectedRow = table.convertRowIndexToModel(selectedRowIndex);
            if (table.getModel().isCellEditable(selectedRow, selectedColumn)) {
                table.getModel().setValueAt(value, selectedRow, selectedColumn);
            }
        }

        // Repaints so the renderer shows the pasted values with their edited-cell styling.
        table.repaint();
    }

    /**
     * Stores the flag for later models and forwards it to the current one.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        resultSetViewerTableModel.setEditMode(editMode);
    }

    /**
     * Returns early when the value is unchanged, which avoids rebuilding the columns. Before any
     * model exists the value is only stored, and setResultSet applies it.
     */
    void setAutomaticColumnsVisible(boolean automaticColumnsVisible) {
        if (this.automaticColumnsVisible == automaticColumnsVisible) {
            return;
        }
        this.automaticColumnsVisible = automaticColumnsVisible;
        if (displayedTableModel == null) {
            return;
        }
        displayedTableModel.setAutomaticColumnsVisible(automaticColumnsVisible);
        // A structure change rebuilds the table columns, because auto-create of columns is on, so
        // widths are sized again afterwards.
        displayedTableModel.fireTableStructureChanged();
        JTableUtils.autoSizeColumns(table);
    }

    /**
     * Maps the first selected view row to its model row and asks the model for that row's id;
     * returns null when nothing is selected or no model is loaded.
     */
    String getSelectedId() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return null;
        }
        selectedRow = table.convertRowIndexToModel(selectedRow);
        if (selectedRow == -1) {
            return null;
        }

        if (resultSetViewerTableModel == null) {
            return null;
        }

        return resultSetViewerTableModel.getId(selectedRow);
    }

    boolean isSavePending() {
        return resultSetViewerTableModel.isSavePending();
    }

    /**
     * Deletes the model row behind the selected row, then selects the row that now has the same
     * model index, or the last row. For example, deleting model row 4 of 5 leaves 4 rows, so
     * min(4, 3) selects model row 3, converted back to its view position.
     */
    void deleteSelectedRow() {
        final int selectedRow = table.convertRowIndexToModel(table.getSelectedRow());
        if (!resultSetViewerTableModel.deleteRow(selectedRow)) {
            return;
        }

        // The index here is a model index, so it is converted to the view because sorting and
        // filtering can move it.
        int rowToSelect = table.getRowCount() == 0
                ? -1
                : table.convertRowIndexToView(Math.min(selectedRow, table.getRowCount() - 1));
        if (rowToSelect != -1) {
            table.getSelectionModel().setSelectionInterval(rowToSelect, rowToSelect);
            table.getSelectionModel().setAnchorSelectionIndex(rowToSelect);
            table.getSelectionModel().setLeadSelectionIndex(rowToSelect);
        }
        table.requestFocus();
    }

    /**
     * Adds a row and selects it. The model is expected to append it as its last row, and that
     * model index is converted to the view because the sort can place it anywhere.
     */
    void addRow() {
        if (!resultSetViewerTableModel.addRow()) {
            return;
        }

        int rowToSelect = table.convertRowIndexToView(resultSetViewerTableModel.getRowCount() - 1);
        table.getSelectionModel().setSelectionInterval(rowToSelect, rowToSelect);
        table.getSelectionModel().setAnchorSelectionIndex(rowToSelect);
        table.getSelectionModel().setLeadSelectionIndex(rowToSelect);
        // Scrolls to the new row's selected cell so a row added below the visible area comes into
        // view.
        table.scrollRectToVisible(new Rectangle(table.getCellRect(table.getSelectedRow(), table.getSelectedColumn(), true)));

        table.requestFocus();
    }

    /**
     * Finds the selected row by id rather than by index, so the right record is reverted to its
     * values from originalResultSet whatever the sort order.
     */
    public void revertSelectedRow(MemoryResultSet originalResultSet) {
        final String id = getSelectedId();
        if (id == null) {
            return;
        }

        resultSetViewerTableModel.revertRow(originalResultSet, id);

        repaint();
        table.requestFocus();
    }

    /**
     * Edits with a combo box when the model lists enum values for the column, and with a text
     * field otherwise. comboBox remembers which editor the last call returned, so
     * getCellEditorValue reads from that same component.
     */
    public final class ResultSetViewerTableCellEditor extends DefaultCellEditor {
        private JComboBox<String> comboBox = null;

        public ResultSetViewerTableCellEditor() {
            super(new JTextField());
        }

        @Override
        public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
            // Two mappings: view column to visible-model column, then through index() to the
            // wrapped model's column.
            final int columnIndex = displayedTableModel.index(table.convertColumnIndexToModel(column));
            final UnmodifiableList enumValues = resultSetViewerTableModel.getEnumValues(columnIndex);
            if (enumValues.isEmpty()) {
                comboBox = null;
                return super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }
            // The enum list is turned into a String array for the combo box, and the current cell
            // value is preselected.
            comboBox = new JComboBox<String>((String[]) Clasz.strings.newArrayFrom(enumValues));
            comboBox.setSelectedItem(value);
            return comboBox;
        }

        @Override
        public Object getCellEditorValue() {
            if (comboBox != null) {
                return comboBox.getSelectedItem();
            } else {
                return super.getCellEditorValue();
            }
        }
    }

    /**
     * Formats timestamps and marks cells by state: turquoise for modified values, right alignment
     * for numeric columns, bold for edited cells, italic for ignored rows, and a background from
     * getBackgroundColor.
     */
    private final class ResultSetViewerTableCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            final Object rendererValue;
            {
                // Only Timestamp values are formatted with the panel's date format; every other
                // value is passed through unchanged.
                if (value instanceof Timestamp t) {
                    rendererValue = dateFormat.format(t.getTime());
                } else {
                    rendererValue = value;
                }
            }
            final Component component = super.getTableCellRendererComponent(table, rendererValue, isSelected, hasFocus, row, column);
            // Gives every selected cell the focused-cell border, not just the lead cell.
            if (isSelected) {
                setBorder(new FlatTableCellBorder.Focused());
            }

            try {
                // A cell with a modified value is finished here: its turquoise background and
                // texts are kept, and the alignment, font and validation colors below are not
                // applied. A SQLException is logged, and rendering then goes on along the normal
                // path.
                if (renderModifiedValues(table, row, column, component)) {
                    return component;
                }
            } catch (SQLException e) {
                log.error("Couldn't render modified values %s", e);
            }

            final int columnIndex = displayedTableModel.index(table.convertColumnIndexToModel(column));
            final int rowIndex = table.convertRowIndexToModel(row);
            // Guards against a view row that the sorter cannot map.
            if (rowIndex == -1) {
                return component;
            }
            setHorizontalAlignment(resultSetViewerTableModel.isNumeric(columnIndex) ? RIGHT : LEFT);
            // The base renderer resets the font to the table font on each call, so deriving from
            // it here never builds up styles from earlier cells.
            if (resultSetViewerTableModel.isCellEdited(rowIndex, columnIndex)) {
                component.setFont(component.getFont().deriveFont(Font.BOLD));
            }

            // deriveFont(int) replaces the style, so in an ignored row italic takes the place of
            // bold on edited cells.
            if (resultSetViewerTableModel.isRowIgnored(rowIndex)) {
                component.setFont(component.getFont().deriveFont(Font.ITALIC));
            }
            // Uses the view row for the selection state but the model row and wrapped-model column
            // for validation and editability.
            component.setBackground(getBackgroundColor(table.isRowSelected(row), rowIndex, columnIndex, rendererValue));

            return component;
        }

        /**
         * Returns true when the wrapped model has a modified value for the cell. In that case it
         * shows the modified value as text and the original value as the tooltip. The cast assumes
         * the visible model wraps a TabularConfigFilesTableModel.
         */
        private static boolean renderModifiedValues(final JTable table, final int row, final int column, final Component component) throws SQLException {
            if (!(table.getModel() instanceof ColumnVisibilityTableModel)) {
                return false;
            }
            final TabularConfigFilesTableModel model = (TabularConfigFilesTableModel) ((ColumnVisibilityTableModel) table.getModel()).getTableModel();

            int rowIndex = table.convertRowIndexToModel(row);
            final int columnIndex = ((ColumnVisibilityTableModel) table.getModel()).index(table.convertColumnIndexToModel(column));
            final ResultSetViewerTableCellValue modifiedValue = model.getModifiedValue(rowIndex, columnIndex);
            if (modifiedValue != null) {
                component.setBackground(Colors.turquoise);
                if (component instanceof JLabel) {

                    ((JLabel) component).setText(modifiedValue.getModifiedValue().toString());
                    ((JComponent) component).setToolTipText(modifiedValue.getOriginalValue().toString());
                }
                return true;
            } else {
                // The renderer component is reused for every cell, so a tooltip left over from a
                // modified cell is cleared here.
                if (component instanceof JLabel) {
                    ((JComponent) component).setToolTipText(null);
                }
                return false;
            }
        }
    }

    /**
     * Hides rows by three checks in order: only invalid rows when onlyShowErrors is set, only
     * edited rows when onlyShowEdits is set, then an equality filter per column of the visible
     * model. In filters, a NONE slot means that column is not filtered, while a null slot keeps
     * only rows whose value is null.
     */
    private static final class ResultSetViewerRowFilter extends RowFilter<Object, Object> {
        /**
         * Sentinel for "no filter on this column"; its text "none" is the form used in stored
         * settings and in the constructor.
         */
        private static final Object NONE = new Object() {
            @Override public String toString() {
                return "none";
            }
        };

        private final ColumnVisibilityTableModel columnVisibilityTableModel;
        private final TabularConfigFilesTableModel tabularConfigFileTableModel;
        private final boolean onlyShowErrors;
        private final boolean onlyShowEdits;
        private final String userSettingsSubject;
        private Object[] filters;

        private ResultSetViewerRowFilter(
                final ColumnVisibilityTableModel columnVisibilityTableModel,
                TabularConfigFilesTableModel tabularConfigFileTableModel,
                boolean onlyShowErrors,
                boolean onlyShowEdits,
                String userSettingsSubject,
                final Object[] filters) {
            this.columnVisibilityTableModel = columnVisibilityTableModel;
            this.tabularConfigFileTableModel = tabularConfigFileTableModel;
            this.onlyShowErrors = onlyShowErrors;
            this.onlyShowEdits = onlyShowEdits;
            this.userSettingsSubject = userSettingsSubject;
            // Copies the given array, turning every element equal to the string "none" into the
            // NONE sentinel, so filters loaded from settings and filters set at runtime compare
            // the same way.
            if (filters == null) {
                this.filters = Clasz.objects.emptyArray();
            } else {
                this.filters = new Object[filters.length];
                for (int i = 0, n = filters.length; i < n; i++) {
                    this.filters[i] = NONE.toString().equals(filters[i]) ? NONE : filters[i];
                }
            }
        }

        /**
         * The entry identifier is the model row index that TableRowSorter passes in, so it is used
         * directly to query the wrapped model.
         */
        @Override public boolean include(final Entry<?, ?> entry) {
            if (onlyShowErrors) {
                if (tabularConfigFileTableModel.isRowValid((Integer) entry.getIdentifier())) {
                    return false;
                }
            }
            if (onlyShowEdits) {
                if (!tabularConfigFileTableModel.isRowEdited((Integer) entry.getIdentifier())) {
                    return false;
                }
            }
            if (filters.length == 0) {
                return true;
            }
            // Every non-NONE slot must equal the row's value in that column. For example, filters
            // [NONE, "A"] keeps only rows whose column 1 holds "A".
            for (int i = 0, n = filters.length; i < n; i++) {
                if (filters[i] != NONE) {
                    if (!ObjectUtils.equals(filters[i], entry.getValue(i))) {
                        return false;
                    }
                }
            }
            return true;
        }

        private void clearFilters() {
            filters = Clasz.objects.emptyArray();
        }

        /**
         * Toggles the filter on one column. First it grows the array with NONE padding as needed;
         * for example, length 1 and index 3 gives length 4 with slots 1 to 3 set to NONE. A NONE
         * slot then takes the value, while any other slot goes back to NONE, whatever value is
         * passed.
         */
        public void setValue(final int index, final Object value) {
            if (index >= filters.length) {
                final int newLength = index + 1;
                final int oldLength = filters.length;
                filters = Clasz.objects.resizeArray(filters, newLength);
                Arrays.fill(filters, oldLength, newLength, NONE);
            }
            filters[index] = filters[index] == NONE ? value : NONE;
        }

        /**
         * Persists the whole filter array after each toggle, so the filter survives a reload of
         * the same subject.
         */
        public void toggleValue(final int index, final Object value) {
            setValue(index, value);
            ResultSetViewerPanelUtils.storeRowFilter(columnVisibilityTableModel, userSettingsSubject, filters);
        }

        /**
         * Columns beyond the array end count as unfiltered.
         */
        public boolean isColumnFiltered(final int column) {
            return column >= 0 && column < filters.length && filters[column] != NONE;
        }
    }

    /**
     * In view mode, a double-click toggles a filter on the clicked column using the selected row's
     * value, because the press before a click has already selected the row. Header reordering is
     * off, so the view column equals the visible-model column used for getValueAt and the filter
     * index.
     */
    private void tableMouseClickedListener(final MouseEvent e) {
        if (editMode) {
            return;
        }

        final int columnIndex = table.columnAtPoint(e.getPoint());
        if (columnIndex == -1) {
            return;
        }

        final int rowIndex = table.getSelectedRow();
        if (rowIndex == -1) {
            return;
        }

        final int modelRowIndex = table.convertRowIndexToModel(rowIndex);

        if (e.getClickCount() != 2) {
            return;
        }

        final Object value = table.getModel().getValueAt(modelRowIndex, columnIndex);
        rowFilter.toggleValue(columnIndex, value);
        ((ColumnVisibilityTableModel) table.getModel()).fireTableDataChanged();
        updateFooter();
    }

    private final JTablePlus table = new JTablePlus();
    private final JLabel footerLabel;

    private ResultSetViewerRowFilter rowFilter = null;
    /**
     * Key for saved settings, including the prefix when one was set.
     */
    private String userSettingsSubject = null;
    private String userSettingsSubjectPrefix = null;

    /**
     * Shows the column-visibility dialog. Because isCanceled is read right after setVisible, it
     * relies on that call returning only once the dialog has closed. On confirm, filters and sort
     * keys are cleared, because column positions change, and the saved filter and sort settings
     * are reset to match.
     */
    private void selectColumnsActionListener(final ActionEvent e) {
        final ColumnVisibilityTableModel columnModel = (ColumnVisibilityTableModel) table.getModel();
        final ColumnVisibilityDialog columnVisibilityDialog = new ColumnVisibilityDialog(WindowUtils.getParentFrame(this), ResultSetViewerPanelMessages.get("ResultSetViewerPanel.SetColumnVisibility"), columnModel);
        WindowUtils.centerToOwner(columnVisibilityDialog);
        columnVisibilityDialog.pack();

        columnVisibilityDialog.setVisible(true);
        if (columnVisibilityDialog.isCanceled()) {
            return;
        }

        rowFilter.clearFilters();

        final RowSorter rowSorter = table.getRowSorter();
        if (rowSorter != null) {
            //noinspection unchecked
            rowSorter.setSortKeys(null);
        }
        if (columnModel.getColumnCount() > 0) {
            final TableRowSorter<?> tableRowSorter = (TableRowSorter<?>) table.getRowSorter();

            // Lets every visible column take part in a multi-column sort.
            tableRowSorter.setMaxSortKeys(columnModel.getColumnCount());
        }
        columnModel.fireTableStructureChanged();

        storeColumnVisibility();
        ResultSetViewerPanelUtils.storeRowFilter(columnModel, userSettingsSubject, null);
        //noinspection unchecked
        ResultSetViewerPanelUtils.storeSortKeys((ColumnVisibilityTableModel) table.getModel(), null, userSettingsSubject);

        JTableUtils.autoSizeColumns(table);
    }

    /**
     * Clears all column filters, refreshes the table and removes the saved filter.
     */
    private void removeAllFiltersActionListener(final ActionEvent e) {
        rowFilter.clearFilters();

        final ColumnVisibilityTableModel columnModel = (ColumnVisibilityTableModel) table.getModel();
        columnModel.fireTableStructureChanged();

        ResultSetViewerPanelUtils.storeRowFilter(columnModel, userSettingsSubject, null);

        JTableUtils.autoSizeColumns(table);
    }

    /**
     * Clears the sort keys and the saved sort setting; does nothing when no sorter is installed.
     */
    private void undoSortActionListener(final ActionEvent e) {
        final RowSorter rowSorter = table.getRowSorter();
        if (rowSorter == null) {
            return;
        }

        //noinspection unchecked
        rowSorter.setSortKeys(null);

        //noinspection unchecked
        ResultSetViewerPanelUtils.storeSortKeys((ColumnVisibilityTableModel) table.getModel(), null, userSettingsSubject);

        JTableUtils.autoSizeColumns(table);
    }

    /**
     * Saves the hidden columns as one ';'-separated string, and does nothing when no settings
     * subject is set.
     */
    private void storeColumnVisibility() {
        if (userSettingsSubject == null) {
            return;
        }
        final ColumnVisibilityTableModel model = (ColumnVisibilityTableModel) table.getModel();

        UserSettings.setString(userSettingsSubject, "hiddenColumns", TextUtils.join(model.getHiddenColumns(), ';'));
    }

    /**
     * Wraps the listener so selection events raised while disableEvents is set are dropped;
     * scrollToVisible selects rows inside disableEvents.runOn.
     */
    void addListSelectionListener(final ListSelectionListener listener) {
        table.getSelectionModel().addListSelectionListener(e -> {
            if (disableEvents.isSet()) {
                return;
            }
            listener.valueChanged(e);
        });
    }

    private final AutoOff disableEvents = new AutoOff();

    /**
     * Builds the table, footer and header menu; the models come later, in setResultSet.
     */
    TabularConfigFilesViewerPanel(final ActionListener firstEditListener, final FastDateFormat dateFormat) {
        this.firstEditListener = firstEditListener;
        this.dateFormat = dateFormat;

        DataTipManager.get().register(table);
        final JScrollPane scroll = new JScrollPane(table);

        { // Paste action for the table
            final KeyStroke paste = KeyStrokes.CTRL_V.getKeyStroke();
            // Ctrl+V calls onPaste while the table has focus.
            table.registerKeyboardAction(this::onPaste, "Paste", paste, JComponent.WHEN_FOCUSED);

            scroll.setAutoscrolls(false); // Disables scrolling by dragging the mouse cursor outside the table
        }

        setLayout(new BorderLayout());

        add(scroll, BorderLayout.CENTER);

        footerLabel = new JLabel();
        add(footerLabel, BorderLayout.SOUTH);

        final ResultSetViewerTableCellRenderer resultSetViewerTableCellRenderer = new ResultSetViewerTableCellRenderer();

        // Needed so that fireTableStructureChanged rebuilds the columns after visibility changes.
        table.setAutoCreateColumnsFromModel(true);
        // Keeps the text color on selection, since selected backgrounds are set by the renderer.
        table.setSelectionForeground(table.getForeground());
        table.setDefaultRenderer(Object.class, resultSetViewerTableCellRenderer);
        table.setDefaultEditor(Object.class, new ResultSetViewerTableCellEditor());

        table.setRowSelectionAllowed(true);
        // Row and column selection together allow cell selection, which onPaste and the footer
        // column info rely on.
        table.setColumnSelectionAllowed(true);
        JTableHeader header = table.getTableHeader();
        // Fixed column order keeps view column indices equal to visible-model indices.
        header.setReorderingAllowed(false);
        header.setResizingAllowed(true);

        // The footer shows details of the selected column, so it is refreshed whenever the column
        // selection changes.
        table.getColumnModel().getSelectionModel().addListSelectionListener(e -> updateFooter());

        // Incremental search runs only when the selected cell is not editable, so typing into an
        // editable cell is left to the editor.
        table.addKeyListener(new IncrementalSearchKeyListener(new TableFindAction(true)) {
            @Override
            public void keyPressed(KeyEvent e) {
                final int row = table.getSelectedRow();
                final int column = table.getSelectedColumn();
                if (row == -1) {
                    return;
                }

                if (column == -1) {
                    return;
                }

                if (table.isCellEditable(row, column)) {
                    return;
                }

                super.keyPressed(e);
            }
        });

        table.addMouseListener(new MouseClickedAdapter(event -> tableMouseClickedListener((MouseEvent) event)));
        table.getTableHeader().setDefaultRenderer(new JTableMultipleHeaderSortRenderer(table));

        // Build context popup menu
        contextMenu = new JPopupMenuPlus();
        contextMenu.setInvoker(table);
        contextMenu.registerAsContextMenu();
        contextMenu.setTextPrefixedWithNumber(false);
        contextMenu.add(ResultSetViewerPanelMessages.get("ResultSetViewerPanel.SetColumnVisibility"), this::selectColumnsActionListener);
        contextMenu.add(ResultSetViewerPanelMessages.get("ResultSetViewerPanel.RemoveAllFilters"), this::removeAllFiltersActionListener);
        contextMenu.add(ResultSetViewerPanelMessages.get("ResultSetViewerPanel.UndoSort"), this::undoSortActionListener);

        // Popup triggers fire on press on some platforms and on release on others, so both are
        // handled.
        table.getTableHeader().addMouseListener(new MousePressedAdapter(e -> mousePressedAndReleasedListener((MouseEvent) e)));
        table.getTableHeader().addMouseListener(new MouseReleasedAdapter(e -> mousePressedAndReleasedListener((MouseEvent) e)));
    }

    private void mousePressedAndReleasedListener(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }

        contextMenu.show(table.getTableHeader(), e.getX(), e.getY());
    }

    /**
     * Must run on the event dispatch thread. Each call builds a new chain of wrapped model,
     * visibility model, sorter and filter, restores saved sort keys and filters, then selects and
     * scrolls to rowsToSelect, which are model row indices.
     */
    public void setResultSet(String userSettingsSubject,
                             MemoryResultSet resultSet,
                             FewsEnvironment environment,
                             int[] rowsToSelect,
                             ConfigFile configFile,
                             boolean includeTime,
                             boolean onlyShowErrors,
                             boolean onlyShowEdits) {
        assert ThreadUtils.isEventDispatchThread();

        // For example, prefix "P" and subject "S" give the key "P_S".
        this.userSettingsSubject = this.userSettingsSubjectPrefix != null ? this.userSettingsSubjectPrefix + "_" + userSettingsSubject : userSettingsSubject;

        // Detaches the old sorter, still bound to the old model, before the model is replaced.
        table.setRowSorter(null);

        resultSetViewerTableModel = new TabularConfigFilesTableModel(
                resultSet,
                environment,
                configFile,
                includeTime,
                firstEditListener);
        resultSetViewerTableModel.setEditMode(editMode);

        final ColumnVisibilityTableModel model = new ColumnVisibilityTableModel(resultSetViewerTableModel);
        model.setAutomaticColumnsVisible(automaticColumnsVisible);
        displayedTableModel = model;

        Object[] filters = Clasz.objects.emptyArray();
        List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        // Saved sort keys and filters are read only when a subject is given; otherwise the table
        // starts unsorted and unfiltered.
        if (userSettingsSubject != null) {
            ResultSetViewerPanelUtils.configureSortKeys(model, sortKeys, this.userSettingsSubject);
            final String rowFilterSetting = UserSettings.getString(this.userSettingsSubject, "rowFilter", null);
            filters = configureRowFilters(environment.getDateFormat(), rowFilterSetting);
        }

        // Replaces Swing's single-column toggle with the multi-key update in
        // ResultSetViewerPanelUtils and saves the keys under the subject current at click time.
        this.tableRowSorter = new TableRowSorter<ColumnVisibilityTableModel>(model) {
            @Override
            public void toggleSortOrder(final int column) {
                if (column < 0 || column >= getModelWrapper().getColumnCount()) {
                    throw new IndexOutOfBoundsException("column beyond range of TableModel");
                }

                if (isSortable(column)) {
                    final List<? extends SortKey> oldKeys = getSortKeys();
                    final List<? extends SortKey> newKeys = ResultSetViewerPanelUtils.updateSortKeys(column, oldKeys);
                    super.setSortKeys(newKeys);
                    ResultSetViewerPanelUtils.storeSortKeys(model, newKeys, TabularConfigFilesViewerPanel.this.userSettingsSubject);
                }
            }
        };
        final ResultSetViewerRowFilter rowFilter = new ResultSetViewerRowFilter(model, resultSetViewerTableModel, onlyShowErrors, onlyShowEdits, this.userSettingsSubject, filters);
        this.rowFilter = rowFilter;

        tableRowSorter.setModel(model);
        tableRowSorter.setRowFilter(rowFilter);
        // Lets every column take part in a sort.
        if (model.getColumnCount() > 0) {
            tableRowSorter.setMaxSortKeys(model.getColumnCount());
        }
        //noinspection unchecked
        if (sortKeys.isEmpty()) {
            tableRowSorter.setSortKeys(null);
        } else {
            tableRowSorter.setSortKeys(sortKeys);
        }
        table.setModel(model);
        table.setRowSorter(tableRowSorter);

        updateFooter();
        JTableUtils.autoSizeColumns(table);

        scrollToVisible(rowsToSelect);
    }

    /**
     * Parses a stored filter string of the form "n&type0&value0&type1&value1...". For example,
     * "2&String&abc&Integer&none" gives ["abc", NONE]: n is 2, slot 0 reads type split[1] and
     * value split[2], and slot 1 reads the value "none". A value of "null" becomes a null filter.
     * An unknown type or an unparsable date leaves NONE in the slot.
     */
    private static Object[] configureRowFilters(final FastDateFormat dateFormat, final String rowFilterAdmin) {
        final Object[] result;
        if (rowFilterAdmin == null || rowFilterAdmin.isEmpty()) {
            result = Clasz.objects.emptyArray();
        } else {
            // The -1 limit keeps trailing empty strings, so an empty last value still lines up
            // with its type.
            final String[] split = rowFilterAdmin.split("&", -1);
            if (split.length > 1) {
                // A count that cannot be parsed falls back to 0, which gives an empty array.
                final int n = TextUtils.tryParseInteger(split[0], 0);
                result = new Object[n];
                Arrays.fill(result, ResultSetViewerRowFilter.NONE);
                // Stops early when the string holds fewer pairs than the count, and leaves the
                // remaining slots as NONE.
                for (int i = 0, maxSize = 1 + (2 * n); i < n && i < maxSize && 2 + i * 2 < split.length; i++) {
                    final String value = split[2 + i * 2];
                    if ("null".equals(value)) {
                        result[i] = null;
                    } else if (!ResultSetViewerRowFilter.NONE.toString().equals(value)) {
                        final String type = split[1 + i * 2];
                        if ("Boolean".equals(type)) {
                            result[i] = Boolean.valueOf(value);
                        } else if ("Integer".equals(type)) {
                            result[i] = Integer.valueOf(value);
                        } else if ("Long".equals(type)) {
                            result[i] = Long.valueOf(value);
                        } else if ("Float".equals(type)) {
                            result[i] = Float.valueOf(value);
                        } else if ("Double".equals(type)) {
                            result[i] = Double.valueOf(value);
                        } else if ("String".equals(type)) {
                            result[i] = value;
                        } else if ("FormattedDate".equals(type)) {
                            try {
                                result[i] = dateFormat.parse(value);
                            } catch (final Exception e) {
                                // Something wrong with the value, revert to the ResultSetViewerRowFilter.NONE filter
                            }
                        }
                    }
                }
            } else {
                result = Clasz.objects.emptyArray();
            }
        }
        return result;
    }

    /**
     * Selects each requested model row in view order and stops at the first one the filter hides.
     * It then scrolls to column 0 and to about five rows past the first selected row, so that row
     * shows with context below it.
     */
    private void scrollToVisible(final int[] rowsToSelect) {
        assert ThreadUtils.isEventDispatchThread();

        if (rowsToSelect.length == 0) {
            return;
        }

        // Select the requested records, stop at the first one not in the view
        for (int recordNum : rowsToSelect) {
            if (tableRowSorter.convertRowIndexToView(recordNum) < 0) {
                return;
            }

            // Runs inside disableEvents so listeners added through addListSelectionListener do not
            // see these programmatic selections.
            disableEvents.runOn(() -> table.addRowSelectionInterval(tableRowSorter.convertRowIndexToView(recordNum), tableRowSorter.convertRowIndexToView(recordNum)));
        }

        // scroll to view first selected row
        int firstSelectedRow = tableRowSorter.convertRowIndexToView(rowsToSelect[0]);
        // Ensure first column is in view
        table.scrollRectToVisible(table.getCellRect(0, 0, true));
        int windowSize = 5;
        // For example, a first row at view 10 in 100 rows scrolls to row 15, while in 12 rows it
        // scrolls to row 11.
        firstSelectedRow = Math.min(firstSelectedRow + windowSize, table.getRowCount() - 1);
        Rectangle cellRect = table.getCellRect(firstSelectedRow, 0, true);
        table.scrollRectToVisible(cellRect);
    }

    /**
     * Used only from the next setResultSet onward.
     */
    void setUserSettingsSubjectPrefix(final String userSettingsSubjectPrefix) {
        this.userSettingsSubjectPrefix = userSettingsSubjectPrefix;
    }

    TableModel getDisplayedTableModel() {
        return displayedTableModel;
    }

    /**
     * Shows row counts, the original file name and info on the selected column; it leaves the text
     * unchanged when the model has no file info.
     */
    private void updateFooter() {
        assert ThreadUtils.isEventDispatchThread();
        final TabularConfigFileInfo info = resultSetViewerTableModel.getTabularConfigFileInfo();
        if (info == null) {
            return;
        }

        footerLabel.setText(getRowCountText() + " | " + info.getRegionConfigFile().getOriginalFileName() + " | " + getColumnInfo());
    }

    /**
     * Compares the rows in the model with the rows left after filtering; for example, 120 model
     * rows with 7 visible give "7 of 120 rows".
     */
    @NotNull private String getRowCountText() {
        final RowSorter rowSorter = table.getRowSorter();
        final int rowCount = rowSorter == null ? table.getRowCount() : rowSorter.getModelRowCount();

        String message = rowCount + " " + (rowCount == 1 ? ResultSetViewerPanelMessages.get("ResultSetViewerPanel.row") : ResultSetViewerPanelMessages.get("ResultSetViewerPanel.rows"));

        final int viewRowCount = rowSorter == null ? table.getRowCount() : rowSorter.getViewRowCount();
        if (viewRowCount != rowCount) {
            message = viewRowCount + " of " + message;
        }

        // Points the user to where the filters are stored when active filters hide every row.
        if (viewRowCount == 0 && rowCount > 0 && rowFilter != null && rowFilter.filters != null && rowFilter.filters.length > 0) {
            message = message + ". No visible results due to active row filters. See 'user_settings.ini' for active row filters";
        }
        return message;
    }

    /**
     * Returns an empty string when no column is selected.
     */
    private String getColumnInfo() {
        assert ThreadUtils.isEventDispatchThread();
        int selectedColumnView = table.getSelectedColumn();
        if (selectedColumnView == -1) {
            return "";
        }
        int selectedColumn = displayedTableModel.index(table.convertColumnIndexToView(selectedColumnView));
        return resultSetViewerTableModel.getColumnInfo(selectedColumn);
    }

    /**
     * Saves only after a model has been loaded; a checked exception from saveWhenNeeded is passed
     * through ExceptionUtils.uncheck.
     */
    public void saveWhenEdited() {
        if (table.getModel() instanceof ColumnVisibilityTableModel) {
            ExceptionUtils.uncheck((nl.ixvodex.util.function.Runnable) ((TabularConfigFilesTableModel) ((ColumnVisibilityTableModel)table.getModel()).getTableModel())::saveWhenNeeded);
        }
    }

    public JTablePlus getTable() {
        return table;
    }

    /**
     * Checks run in order of precedence: invalid values are pink, then automatic columns that are
     * not selected, then filtered columns, then selected cells, then cells that are not editable.
     * When none of these apply, the table background is used. modelRowIndex and column are indices
     * in the wrapped model.
     */
    private Color getBackgroundColor(final boolean selected, final int modelRowIndex, final int column, final Object value) {
        final boolean valueValid = resultSetViewerTableModel.isValueValid(value, modelRowIndex, column);
        Color background = table.getBackground();
        if (!valueValid) {
            background = Color.PINK;
        } else if (!selected && resultSetViewerTableModel.isAutomaticColumn(column)) {
            background = HtmlColors.AZURE2;
        } else if (rowFilter.isColumnFiltered(column)) {
            background = FewsPredefinedColor.TIME_SERIES_FILTERED_BACKGROUND.getColor();
        } else if (selected) {
            background = FewsPredefinedColor.TIME_SERIES_SELECTED_BACKGROUND.getColor();
        } else if (!resultSetViewerTableModel.isCellEditable(modelRowIndex, column)) {
            background = SwingPredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor();
        }
        return background;
    }

}
