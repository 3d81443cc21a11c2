/*
 * Table model listing the stored versions of one configuration file in six columns: version,
 * creation time, user, filename, comment and synch level, with localized headers and fixed
 * preferred widths. Rows are Object arrays, taken either from a node's version data or from a
 * supplied list. An optional index array maps displayed rows to stored rows for sorting, and each
 * populate call drops it.
 */
package nl.ixvodex.fews.configmanagement;

import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.swing.SortButtonRenderer;

public class ConfigTableModel extends AbstractTableModel
{
    /**
     * Preferred widths, one per column in header order; the array's length also fixes the column
     * count.
     */
    private static final int[] COLUMN_WIDTHS = {100, 100, 100, 175, 175, 50 };
    private static final int COL_COUNT = COLUMN_WIDTHS.length;

    private final SortButtonRenderer mRenderer = new SortButtonRenderer();
    private int[] mIndexes;
    private ConfigTableSorter mSorter;
    private List<Object[]> mItems;
    private final String[] mHeaders;
    private final DateFormat dateFormat;

    public ConfigTableModel(final DateFormat dateFormat)
    {
        this.dateFormat = dateFormat;
        mItems = new Vector<Object[]>();
        mHeaders = new String[COL_COUNT];
        final Messages language = ConfigManagementApplication.getLanguage();
        mHeaders[0] = language.getString("ConfigTableModel.Version");
        mHeaders[1] = language.getString("ConfigTableModel.CreationTime");
        mHeaders[2] = language.getString("ConfigTableModel.User");
        mHeaders[3] = language.getString("ConfigTableModel.Filename");
        mHeaders[4] = language.getString("ConfigTableModel.Comment");
        mHeaders[5] = language.getString("ConfigTableModel.SynchLevel");
    }

    public void setTableHeader(int index, String value)
    {
        if (index < mHeaders.length)
            mHeaders[index] = value;
    }

    public String getColumnName(int col)
    {
        return mHeaders[col];
    }

    public int getColumnCount()
    {
        return COL_COUNT;
    }

    public int getRowCount()
    {
        return mItems.size();
    }

    /**
     * Maps the view row through mIndexes when that is set. It shows the comment "None" as blank
     * and formats Long values, the creation time in milliseconds, with the date format, so column
     * 1 reaches the table as a String.
     */
    public Object getValueAt(int row, int col)
    {
        int index = row;
        if (mIndexes != null)
            index = mIndexes[row];

        Object value = mItems.get(index)[col];
        if (col == 4 && "None".equals(value))
            return "";
        else if (value instanceof Long)
            return dateFormat.format(value);
        else
            return value;
    }

    public void populateAndDisplayTable(ConfigurationNode node, JTable table)
    {
        mIndexes = null;
        // Keeps the returned list itself; ConfigVersionData.getVersionsModel hands out its own
        // list, not a copy, so changes to that data show up in these rows.
        mItems = node.getRefreshedConfigVersionData().getVersionsModel();
        refreshTable();
        updateTableSelection(node, table);
        setTableLayout(table);
    }

    public void populateAndDisplayTable(List<Object[]> data, JTable table)
    {
        mIndexes = null;
        mItems = data;
        refreshTable();
        setTableLayout(table);
    }

    private void sortByColumn(int col, boolean ascending)
    {
        if (mSorter == null)
            mSorter = new ConfigTableSorter(this);

        mSorter.sort(col, ascending);
        fireTableDataChanged();
    }

    /**
     * Returns the live index array, rebuilding it in identity order whenever its length differs
     * from the row count; after rows grow from 3 to 5 it becomes {0,1,2,3,4}.
     */
    public int[] getIndexes()
    {
        int rowCount = getRowCount();
        if (mIndexes != null && mIndexes.length == rowCount)
            return mIndexes;

        mIndexes = new int[rowCount];
        for (int i = 0; i < rowCount; i++)
            mIndexes[i] = i;

        return mIndexes;
    }

    public Class<?> getColumnClass(int column)
    {
        switch (column)
        {
            case 0: return String.class;
            case 1: return String.class;
            case 2: return String.class;
            case 3: return String.class;
            case 4: return String.class;
            case 5: return Integer.class;
            default: return Object.class;
        }
    }

    private void refreshTable()
    {
        // JTable treats a null event as a structure change and recreates its columns, so each
        // populate call reapplies the layout after this.
        fireTableChanged(null);
    }

    private static void updateTableSelection(ConfigurationNode node,
                                             JTable table)
    {
        // Selects the node's remembered row at column 1, replacing any earlier selection.
        table.changeSelection(node.getSelectedRow(), 1, false, false);
    }

    private void setTableLayout(final JTable table)
    {
        final TableColumnModel cmod = table.getColumnModel();
        for(int i = 0; i < getColumnCount(); i++)
        {
            cmod.getColumn(i).setHeaderRenderer(mRenderer);
            cmod.getColumn(i).setPreferredWidth(COLUMN_WIDTHS[i]);
        }

        final JTableHeader header = table.getTableHeader();
        // Removes earlier HeaderListeners first, so repeated populate calls leave exactly one on
        // the header.
        for (MouseListener listener : header.getMouseListeners())
        {
            if (listener instanceof HeaderListener)
                header.removeMouseListener(listener);
        }
        header.addMouseListener(new HeaderListener(header, mRenderer));
    }
}
