/*
 * A Swing table model for a config file's versions: six columns with localized headers, and rows
 * as Object arrays. Rows come either from a node's refreshed version data, sorted newest first, or
 * from a filtered list used as given. Long cells are shown as formatted dates, "None" comments are
 * blanked, and an optional index array maps each table row to an item.
 */
package nl.ixvodex.fews.configmanagement;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class ConfigTableModel extends AbstractTableModel {

    /**
     * Preferred widths in column order; the length of this array also sets the column count.
     */
    private static final int[] COLUMN_WIDTHS = {100, 100, 100, 175, 175, 50} ;
    private static final int COL_COUNT = COLUMN_WIDTHS.length;

    /**
     * When non-null, table row i shows item mIndexes[i]. Each populate call resets it to null, and
     * getIndexes rebuilds it on demand.
     */
    private int[] mIndexes;
    private List<Object[]> mItems;
    private final String[] mHeaders;
    private final DateFormat dateFormat;

    public ConfigTableModel( final DateFormat dateFormat ) {
        this.dateFormat = dateFormat;
        mItems = new Vector<Object[]>();
        mHeaders = new String[6];
        mHeaders[0] = Messages.get("ConfigTableModel.Version");
        mHeaders[1] = Messages.get("ConfigTableModel.CreationTime");
        mHeaders[2] = Messages.get("ConfigTableModel.User");
        mHeaders[3] = Messages.get("ConfigTableModel.Filename");
        mHeaders[4] = Messages.get("ConfigTableModel.Comment");
        mHeaders[5] = Messages.get("ConfigTableModel.SynchLevel");
    }

    public void setTableHeader(final int index, final String name) {
        // An index past the last header is ignored; a negative index would throw.
        if (index < mHeaders.length) mHeaders[index] = name;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        return mHeaders[columnIndex];
    }

    @Override
    public int getColumnCount() {
        return COL_COUNT;
    }

    @Override
    public int getRowCount() {
        return mItems.size();
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        int index = rowIndex;
        if (mIndexes != null) index = mIndexes[rowIndex];
        Object value = mItems.get(index)[columnIndex];
        // hide comment None for config items that don't have a comment
        if (columnIndex == 4 && "None".equals(value)) {
            return "";
        }
        // Any Long cell is formatted with the given DateFormat, such as the creation time in
        // column 1.
        if (value instanceof Long) {
            value = dateFormat.format(value);
        }
        return value;
    }

    public void populateAndDisplayTable(final ConfigurationNode configurationNode, final JTable configFileVersionsTable) {
        mIndexes = null;
        mItems = configurationNode.getRefreshedConfigVersionData().getVersionsModel();
        // Sorts the list from getVersionsModel in place, by column 1 descending, so a time of 200
        // comes before 100. Column 1 must hold Long values.
        Collections.sort(mItems, new Comparator<Object[]>() {
            public int compare(Object[] object1, Object[] object2) {
                return (Long) object1[1] > (Long) object2[1] ? -1 :
                       (Long) object1[1] < (Long) object2[1] ? 1 : 0;
            }});
        refreshTable();
        // Selects the node's remembered row in column 1, after the change event so the table
        // already has the new rows.
        updateTableSelection(configurationNode, configFileVersionsTable);
        setTableLayout(configFileVersionsTable);
    }

    public void populateAndDisplayTable(final List<Object[]> filteredVersions, final JTable configFileVersionsTable) {
        mIndexes = null;
        // The list is shown in its given order, with no sorting and no selection change.
        mItems = filteredVersions;
        refreshTable();
        setTableLayout(configFileVersionsTable);
    }

    public int[] getIndexes() {
        final int size = getRowCount();
        // Rebuilt as the identity mapping when missing or when its length differs from the row
        // count, so 3 rows give {0, 1, 2}; otherwise the existing array is returned unchanged.
        if ((mIndexes == null) || (mIndexes.length != size)) {
            mIndexes = new int[size];
            for (int i = 0; i < size; i++) mIndexes[i] = i;
        }
        return mIndexes;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return String.class;
            case 4:
                return String.class;
            case 5:
                // Only the last column is declared numeric; column 1 is declared String because
                // getValueAt returns its Long values formatted.
                return Integer.class;
            default:
                return Object.class;
        }
    }

    private void refreshTable() {
        // JTable treats a null event as a change to all data and structure.
        fireTableChanged(null);
    }

    private static void updateTableSelection(final ConfigurationNode configurationNode, final JTable configFileVersionsTable) {
        configFileVersionsTable.changeSelection(configurationNode.getSelectedRow(), 1, false, false);
    }

    private void setTableLayout(final JTable configFileVersionsTable) {
        final TableColumnModel columnModel = configFileVersionsTable.getColumnModel();

        // Assumes the table's column model has at least COL_COUNT columns.
        for (int i = 0; i < getColumnCount(); i++)
            columnModel.getColumn(i).setPreferredWidth(COLUMN_WIDTHS[i]);
    }
}
