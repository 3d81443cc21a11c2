// Stands in for TableFindAction of the skt.swing.search incremental search package (not served by
// a registry): selects the first table row whose cell in the lead column starts with the typed prefix.
package skt.swing.search;

import javax.swing.JComponent;
import javax.swing.JTable;

public class TableFindAction extends FindAction {

    public TableFindAction(boolean ignoreCase) {
        super(ignoreCase);
    }

    public boolean find(JComponent component, String prefix) {
        JTable table = (JTable) component;
        int column = Math.max(0, table.getColumnModel().getSelectionModel().getLeadSelectionIndex());
        if (column >= table.getColumnCount()) return false;
        for (int row = 0, n = table.getRowCount(); row < n; row++) {
            if (startsWith(table.getValueAt(row, column), prefix)) {
                table.getSelectionModel().setSelectionInterval(row, row);
                table.scrollRectToVisible(table.getCellRect(row, column, true));
                return true;
            }
        }
        return false;
    }
}
