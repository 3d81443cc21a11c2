/*
 * Turns the selected rows of a JTable, whose model must be a RatingCurveModifierTableModel, into
 * text and puts it on the clipboard. Each row becomes its first two column values joined by a tab,
 * and rows are joined with the platform line separator. A static helper reads the clipboard back
 * as an array of lines.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.ratingcurve;

import java.awt.Toolkit;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;

// Copies the selected rows of a rating curve table to the clipboard as tab separated text
public class TableRatingCurveClipboard {
    private final JTable table;
    private final List<String> lineBuffer = new ArrayList<String>();

    /**
     * Both checks run up front, so copy only ever works on a non-null table backed by the expected
     * model type.
     */
    public TableRatingCurveClipboard(JTable table){
        if (table == null) throw new IllegalArgumentException("table == null");
        if (!(table.getModel() instanceof RatingCurveModifierTableModel))
            throw new IllegalArgumentException("table model should implement RatingCurveModifierTableModel ");

        this.table = table;
    }

    public void copy() {
        // A cell still being edited is committed first so the copied text includes it; if the
        // editor refuses to stop, the copy is abandoned with a beep.
        if (table.isEditing() && !table.getCellEditor().stopCellEditing()) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        try {
            final String s = getCopyText();
            ClipboardUtils.setText(s);
        } catch (OutOfMemoryError e) {
            // A very large selection can exhaust memory while the text is built, and the user is
            // then told instead of the error propagating.
            JOptionPane.showMessageDialog(table, "Too many data selected to fit on clipboard");
        }
    }

    /**
     * Returns null, never an empty array, when there is no reader, reading fails or the clipboard
     * holds no lines, so callers only test for null.
     */
    public static String[] readLinesFromClipboard() {
        try (LineReader reader = ClipboardUtils.getReader()) {
            if (reader == null) return null;
            final String[] lines;
            try {
                lines = TextUtils.getLines(reader);
            } catch (IOException e) {
                return null;
            }
            if (lines.length == 0) return null;
            return lines;
        }
        catch (Exception e) {
            return null;
        }
    }



    private String getCopyText() {
        final int[] temp = this.table.getSelectedRows();

        // With nothing selected an empty string is copied.
        if (temp.length < 1) return "";

        // Join the selected rows with the line separator
        final List<String> rows = new ArrayList<String>(temp.length);
        for (int i: temp) rows.add(getRow(i));
        return TextUtils.join(rows.toArray(), TextUtils.LINE_SEPARATOR);
    }

    private String getRow(int i) {
        // The shared buffer is cleared for each row; only columns 0 and 1 are copied, nulls as
        // empty strings, so values 1.5 and 20 give "1.5\t20".
        this.lineBuffer.clear();
        this.lineBuffer.add(getValueAt(i, 0));
        this.lineBuffer.add(getValueAt(i, 1));
        return TextUtils.join(lineBuffer, '\t');
    }

    private String getValueAt(int i, int column) {
        final Object o = this.table.getValueAt(i, column);
        return o == null ? "" : String.valueOf(o);
    }
}
