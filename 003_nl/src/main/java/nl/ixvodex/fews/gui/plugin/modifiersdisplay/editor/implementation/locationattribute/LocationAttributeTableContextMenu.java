/*
 * Context menu for a JTable whose model is a LocationAttributeModifierModel, with cut, copy,
 * paste, clear and an apply-operation dialog. init must run first, because every action uses the
 * table and model it stores. Paste reads tab-separated clipboard lines, grows the selection to fit
 * the data, and repeats lines and tokens in a cycle when the selection is larger. Clear and paste
 * both write through pasteCell, which maps view indices to model indices and skips read-only
 * cells. Both then fire a data-changed event on the concrete model. Cut is copy followed by clear.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JTable;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.LocationAttributeModifierModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.attribute.AttributesAtHorizontalAxisTableModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location.LocationsAtHorizontalAxisTableModel;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.swing.JPopupMenuPlus;

public class LocationAttributeTableContextMenu extends JPopupMenuPlus {
    private JTable table = null;
    private LocationAttributeModifierModel model = null;
    private LocationAttributeOperationDialog operationDialog = null;

    public void init(Component invoker, JTable table) {
        if (invoker == null) throw new IllegalArgumentException("invoker == null");
        if (table == null) throw new IllegalArgumentException("table == null");

        this.table = table;
        assert table.getModel() instanceof LocationAttributeModifierModel;
        // The cast fails with ClassCastException when the model is of another type, whether or not
        // assertions are enabled.
        this.model = (LocationAttributeModifierModel) table.getModel();

        setTextPrefixedWithNumber(false);

        setInvoker(invoker);
        setIconResource(getClass(), "icons");
        registerAsContextMenu();

        // The listener fields are set by instance initializers, so they already exist when init
        // runs; enableMenus later finds each menu item through the same listener object.
        add(Messages.get("cut"), KeyStrokes.CTRL_X, "cut.gif", cutActionListener);
        add(Messages.get("copy"), KeyStrokes.CTRL_C, "copy.gif", copyValuesOnlyActionListener);
        add(Messages.get("paste"), KeyStrokes.CTRL_V, "paste.gif", pasteActionListener);
        add(Messages.get("clear"), KeyStrokes.DELETE, clearActionListener);
        add(Messages.get("Apply operation..."), KeyStrokes.CTRL_O, this::applyOperationActionListener);

        enableMenus();
    }

    private void enableMenus() {
        get(cutActionListener).setEnabled(true);
        get(copyValuesOnlyActionListener).setEnabled(true);
        get(pasteActionListener).setEnabled(true);
        get(clearActionListener).setEnabled(true);
    }

    private void clear() {
        // Stopping an open editor first commits its value, so the editor cannot later write that
        // value over the cells being cleared.
        if (table.isEditing()) table.getCellEditor().stopCellEditing();
        int[] rows = table.getSelectedRows();
        int[] columns = table.getSelectedColumns();

        for (int row : rows)
            clearRow(row, columns);

        fireTableDataChanged();
    }

    private void clearRow(int row, int[] columns) {
        for (int col : columns)
            pasteCell("", row, col);
    }

    private void pasteRow(int row, int[] columns, String[] values) {
        int index = 0;
        for (int col : columns) {
            pasteCell(values[index], row, col);
            // Values repeat in a cycle across the selected columns: two values over five columns
            // give a, b, a, b, a.
            index = index + 1 < values.length ? index + 1 : 0;
        }
    }

    /**
     * Row and column are view indices and are mapped to model indices, because rows may be sorted
     * and view columns reordered. A cell that cannot be edited is skipped without notice.
     */
    private void pasteCell(String value, int row, int column) {
        int modelColumn = table.getColumnModel().getColumn(column).getModelIndex();
        int modelRow = table.convertRowIndexToModel(row);
        if (!model.isCellEditable(modelRow, modelColumn)) return;
        model.setValueAt(value, modelRow, modelColumn);
    }

    private void fireTableDataChanged() {
        // Only these two model types are handled; the else branch casts any other model to
        // LocationsAtHorizontalAxisTableModel.
        if (model instanceof AttributesAtHorizontalAxisTableModel)
            ((AttributesAtHorizontalAxisTableModel) model).fireTableDataChanged();
        else
            ((LocationsAtHorizontalAxisTableModel) model).fireTableDataChanged();
    }

    private void paste() {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();

        String[] lines = readLinesFromClipboard();
        if (lines == null) return;
        // The first line's token count sets how many columns the pasted block is wide; fields are
        // split on tabs, with double quotes grouping text.
        String[] tokens = TextUtils.split(lines[0], '\t', '"');
        if (tokens.length == 0) return;

        // The selection is grown to the size of the pasted block but never past the last row or
        // column.
        int[] rows = resizeSelectedIndices(table.getSelectedRows(), lines.length, table.getRowCount() - 1);
        int[] columns = resizeSelectedIndices(table.getSelectedColumns(), tokens.length, table.getColumnCount() - 1);

        if (rows.length == 0) return;
        if (columns.length == 0) return;

        int lineIndex = 0;
        for (int row : rows) {
            tokens = TextUtils.split(lines[lineIndex], '\t', '"');
            // Lines repeat in a cycle like the values in pasteRow; an empty line still uses up its
            // turn and leaves that row untouched.
            lineIndex = lineIndex + 1 < lines.length ? lineIndex + 1 : 0;
            if (tokens.length == 0) continue;
            pasteRow(row, columns, tokens);
        }

        fireTableDataChanged();
    }

    private static String[] readLinesFromClipboard() {
        LineReader reader = ClipboardUtils.getReader();
        if (reader == null) return null;

        String[] lines;
        try {
            lines = TextUtils.getLines(reader);
        } catch (IOException ex) {
            return null;
        }
        // Null covers no reader, a read error and an empty clipboard, and in each case paste does
        // nothing.
        if (lines.length == 0) return null;
        return lines;
    }

    /**
     * Appends consecutive indices after the last selected one until there are increment entries or
     * rightMost is reached. Example: indices [2], increment 3, rightMost 5 gives min(1 + 3, 3) =
     * 3, so [2, 3, 4]; with rightMost 3 it gives [2, 3].
     */
    private static int[] resizeSelectedIndices(int[] indices, int increment, int rightMost) {
        if (indices.length >= increment) return indices;
        // This line runs only when nothing is selected, so a single line or single value pasted
        // with no selection yields an empty array and paste stops.
        if (increment == 1) increment = indices.length;
        int nextIndex = indices.length == 0 ? 0 : indices[indices.length - 1] + 1;
        int size;
        // Integer.MAX_VALUE means no upper bound.
        if (rightMost == Integer.MAX_VALUE)
            size = increment;
        else
            size = Math.min(indices.length + (rightMost - nextIndex + 1), increment);

        int[] resized = Clasz.ints.resizeArray(indices, size);
        for (int i = indices.length; i < resized.length; i++) resized[i] = nextIndex++;
        return resized;
    }

    // cut, copy, paste & clear

    private final ActionListener cutActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Copy must run before clear, or the clipboard would receive the emptied cells.
            copyValuesOnlyActionListener.actionPerformed(e);
            clearActionListener.actionPerformed(e);
        }
    };

    private final ActionListener copyValuesOnlyActionListener = e -> {
        LocationAttributeTableClipboard clipboard = new LocationAttributeTableClipboard(table);
        // Only cell values are copied, without headers, so the result can be pasted back through
        // paste.
        clipboard.setCopyHeaders(false);
        clipboard.copy();
    };

    private final ActionListener pasteActionListener = e -> {
        table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Deferring the paste lets the wait cursor appear first; finally restores the cursor even
        // if paste throws.
        EventQueue.invokeLater(() -> {
            try {
                paste();
            } finally {
                table.setCursor(null);
            }
        });
    };

    private final ActionListener clearActionListener = e -> clear();

    private void applyOperationActionListener(ActionEvent e) {
        if (table.isEditing()) table.getCellEditor().stopCellEditing();
        // The dialog is created on first use and reused; the apply listener is set again each time
        // it opens.
        if (operationDialog == null) operationDialog = new LocationAttributeOperationDialog(WindowUtils.getContainingWindow(table));
        operationDialog.setTitle("Apply Operation");
        operationDialog.setApplyListener(this::applyOperationToValuesListener);
        operationDialog.setLocationRelativeTo(getRootPane());
        operationDialog.setVisible(true);
    }

    private void applyOperationToValuesListener(ActionEvent e) {
        LocationAttributeOperation operation = operationDialog.getOperation();
        if (operation == null) return;

        // Whole-table operations are left to the model; the selection is ignored.
        if (operation.isApplyToEntireTable()) {
            model.applyOperationToAllEditableValues(operation);
            return;
        }

        int[] rows = table.getSelectedRows();
        int[] columns = table.getSelectedColumns();

        if (rows.length < 1 || columns.length < 1) return;

        for (int row : rows) {
            for (int column : columns) {
                int attributeIndex = table.getColumnModel().getColumn(column).getModelIndex();
                int modelRow = table.convertRowIndexToModel(row);
                // Read-only cells are skipped, as in pasteCell.
                if (!model.isCellEditable(modelRow, attributeIndex)) continue;
                Object sourceValue = model.getValueAt(modelRow, attributeIndex);
                Object resultValue = operation.applyTo(sourceValue);
                model.setValueAt(resultValue, modelRow, attributeIndex);
            }
        }

        // Selects the whole span from the first to the last selected row and column.
        table.setRowSelectionInterval(rows[0], rows[rows.length - 1]);
        table.setColumnSelectionInterval(columns[0], columns[columns.length - 1]);
    }
}
