/*
 * Writes a table model as comma-separated text: one header line of column names, then one line per
 * row, with the separator only between columns.
 */
package nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay;

import javax.swing.table.TableModel;

import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;

public class TabularConfigFilesCsvSerializer implements TextSerializer<TableModel> {

    @Override
    public void serialize(final TableModel tabularConfigFilesTableModel, final LineWriter out, final String charsetName) throws Exception {
        final String separator = ",";
        for (int c = 0; c < tabularConfigFilesTableModel.getColumnCount(); c++) {
            out.write(tabularConfigFilesTableModel.getColumnName(c));
            if (c < tabularConfigFilesTableModel.getColumnCount() - 1) {
                out.write(separator);
            }
        }
        out.writeLine("");

        for (int r = 0; r < tabularConfigFilesTableModel.getRowCount(); r++) {
            for (int c = 0; c < tabularConfigFilesTableModel.getColumnCount(); c++) {
                // A null cell is written as an empty field; other values are written with
                // toString, without quoting or escaping.
                out.write(tabularConfigFilesTableModel.getValueAt(r, c) == null ? "" : tabularConfigFilesTableModel.getValueAt(r, c).toString());
                if (c < tabularConfigFilesTableModel.getColumnCount() - 1) {
                    out.write(separator);
                }
            }
            out.writeLine("");
        }
    }
}
