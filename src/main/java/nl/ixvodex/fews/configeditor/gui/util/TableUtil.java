/*
 * Static Swing table helpers; setRowHeader adds a numbered row header beside a table that sits in
 * a scroll pane.
 */
package nl.ixvodex.fews.configeditor.gui.util;

import java.awt.Component;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;

/**
 * Table helpers of the config editor.
 */
public final class TableUtil {
    private TableUtil() {}

    /**
     * Shows row numbers (1, 2, ...) as the row header of the scroll pane that holds the table. A
     * table that is not in a scroll pane is left as it is.
     */
    public static void setRowHeader(final JTable table) {
        Component parent = table.getParent();
        // The viewport and scroll pane are found through getParent, so the table must already be
        // inside its scroll pane when this is called.
        if (!(parent instanceof JViewport) || !(parent.getParent() instanceof JScrollPane)) return;
        JScrollPane scrollPane = (JScrollPane) parent.getParent();

        final AbstractListModel<String> rowNumbers = new AbstractListModel<String>() {
            public int getSize() {
                // The size is read from the table on every call, so the numbers follow added and
                // removed rows once the list is told to refresh.
                return table.getRowCount();
            }

            public String getElementAt(int index) {
                return String.valueOf(index + 1);
            }
        };
        final JList<String> rowHeader = new JList<String>(rowNumbers);
        // Matching the table's row height keeps each number level with its row, and the fixed
        // width means no cells are measured.
        rowHeader.setFixedCellHeight(table.getRowHeight());
        rowHeader.setFixedCellWidth(40);
        rowHeader.setFocusable(false);
        JTableHeader header = table.getTableHeader();
        // Each number is drawn by the table header's renderer so it looks like a header cell; row
        // and column -1 are passed because it is not a table cell.
        rowHeader.setCellRenderer((list, value, index, isSelected, cellHasFocus) ->
                header.getDefaultRenderer().getTableCellRendererComponent(table, value, false, false, -1, -1));
        // Setting the same model again makes the list re-read its size after each change. Only the
        // model the table holds now is listened to, so a model set on the table later is not
        // followed.
        table.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                rowHeader.setFixedCellHeight(table.getRowHeight());
                rowHeader.setModel(rowNumbers);
                rowHeader.revalidate();
                rowHeader.repaint();
            }
        });
        scrollPane.setRowHeaderView(rowHeader);
    }
}
