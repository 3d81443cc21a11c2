package nl.ixvodex.fews.configmanagement;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.util.swing.SortButtonRenderer;

/** A table model for a table within the ConfigurationManagement GUI. */
public class ConfigTableModel extends AbstractTableModel {
    //The renderer used to display the headings
    private SortButtonRenderer mRenderer = new SortButtonRenderer();

    //The width of the columns
    private int[] mColumnWidth = {100, 100, 100, 175, 175, 50};

    //These variables are used to keep track of which column has been sorted
    int[] mIndexes;
    /**
     * Created lazily on the first sort.
     */
    ConfigTableSorter mSorter;

    //The rows of the table
    private Vector mItems;

    //The columnCount of the table
    private final int mColCount = mColumnWidth.length;

    private String[] mHeaders;

    public ConfigTableModel() {
        mItems = new Vector();
        setupTableHeaders();
    }

    public void setupTableHeaders() {
        mHeaders = new String[6];

        mHeaders[0] = "Version";
        mHeaders[1] = "Creation Time";
        mHeaders[2] = "User";
        mHeaders[3] = "Filename";
        mHeaders[4] = "Description";
        mHeaders[5] = "Synch Level";
    }

    /**
     * Sets the text to be displayed in the table header.
     * @param i index of column, starting from 0.
     * @param text Text to be displayed in header of the column.
     */
    public void setTableHeader(final int i, final String text) {
        // Indexes beyond the headers are ignored. A negative index throws.
        if (i < mHeaders.length)
            mHeaders[i] = text;
    }

    /**
     * Returns the header title at the specified column.
     * @param i Column index.
     * @return Value for the header at column i.
     */
    @Override
    public String getColumnName(final int i) {
        return mHeaders[i];
    }

    /**
     * Returns the number of columns.
     * @return The total column count.
     */
    @Override
    public int getColumnCount() {
        return mColCount;
    }

    /**
     * Returns the total number rows.
     * @return The row count.
     */
    @Override
    public int getRowCount() {
        //The row count is equal to the number of rows in the list
        return mItems.size();
    }

    /**
     * Returns the value at the specified row and column
     * @param row The row
     * @param col The column
     * @return The value at the specified position
     */
    @Override
    public Object getValueAt(final int row, final int col) {
        //if mIndexes are not available then use default row
        int rowIndex = row;
        // mIndexes maps a view row to an item index. Null means unsorted, where row i shows item
        // i.
        if (mIndexes != null)
            rowIndex = mIndexes[row];
        //Return the value at rowIndex,col
        return ((Object[]) mItems.elementAt(rowIndex))[col];
    }

    /**
     * This method populates the contents of the configTable with the actual version data. This data is retrieved
     * from the configuration node passed to it.
     * @param node - the node select which will contain the version info to display
     * @param configTable - the table to display content in
     */
    public void populateAndDisplayTable(final ConfigurationNode node, final JTable configTable) {
        // Cleared because the new rows differ in count and order from those the old indexes
        // referred to.
        mIndexes = null;
        //Sets the current list of rows
        mItems = node.getConfigVersionData().getVersionsModel();

        //Makes sure the GUI is redrawn
        refreshTable();

        //Select the correct row in the table according to the node
        updateTableSelection(node, configTable);

        //Now set the layout of the table
        setTableLayout(configTable);
    }

    /**
     * This method populates the contents of the configTable with the actual type data. This data is retrieved
     * from the node passed as Vector to it.
     * @param data - the vector containing the rows of the table
     * @param configTable - the table to display content in
     */
    public void populateAndDisplayTable(final Vector data, final JTable configTable) {
        mIndexes = null;
        //Set the current list of rows
        mItems = data;

        //Make sure the GUI is redrawn
        refreshTable();

        //Now set the layout of the table
        setTableLayout(configTable);
    }

    /**
     * This method may be called to sort a particular column of the table.
     * @param column - Column number of the table to sort.
     * @param isAscent - boolean.
     */
    public void sortByColumn(final int column, final boolean isAscent) {
        if (mSorter == null)
            mSorter = new ConfigTableSorter(this);
        mSorter.sort(column, isAscent);
        fireTableDataChanged();
    }

    /**
     * Returns the current reflection of the index, in case the user changed the
     * sorting of the table.
     * @return An array containing indexes.
     */
    public int[] getIndexes() {
        int n = getRowCount();
        // Rebuilt as an identity mapping when absent or when the row count changed. For example, 3
        // rows give {0, 1, 2}.
        if (mIndexes == null || mIndexes.length != n) {
            mIndexes = new int[n];
            for (int i = 0; i < n; i++)
                mIndexes[i] = i;
        }
        return mIndexes;
    }

    /** Utility method to return the correct row index when mIndexes have been sorted. */
    public int getRowIndex(final int row) {
        int rowIndex = row;
        if (mIndexes != null)
            rowIndex = mIndexes[row];
        return rowIndex;
    }

    @Override
    public Class getColumnClass(final int col) {
        // All six columns are String. Any other index gives Object.
        switch (col) {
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
                return String.class;
            default:
                return Object.class;
        }
    }

    /**
     * Redraws the table and selects the row of the given node.
     * @param node the node whose selected row is selected in the table
     */
    public void refreshAndUpdateSelection(final ConfigurationNode node, final JTable configTable) {
        refreshTable();//Makes sure the GUI is redrawn
        setTableLayout(configTable);
        // Selection runs after the refresh, because a full change event clears the table
        // selection.
        updateTableSelection(node, configTable);
    }

    /** This method explicitly sets the GUI table to redraw itself */
    public void refreshTable() {
        // A null event is handled by JTable as a full structure change, which clears the selection
        // and can rebuild the columns.
        fireTableChanged(null);
    }

    public void updateTableSelection(final ConfigurationNode node, final JTable table) {
        //Simulate a click on the table item which is selected
        int selectedVersionCounter = node.getSelectedRow();
        // Selects the row stored on the node, in column 1, as a view row not mapped through
        // mIndexes.
        table.changeSelection(selectedVersionCounter, 1, false, false);
    }

    /**
     * Must run after refreshTable, since rebuilt columns lose their header renderer and preferred
     * width.
     */
    private void setTableLayout(final JTable table) {
        TableColumnModel model = table.getColumnModel();

        for (int i = 0; i < getColumnCount(); i++) {
            model.getColumn(i).setHeaderRenderer(mRenderer);
            model.getColumn(i).setPreferredWidth(mColumnWidth[i]);
        }

        JTableHeader header = table.getTableHeader();
        for (MouseListener l : header.getMouseListeners()) {
            if (l instanceof HeaderListener)
                header.removeMouseListener(l);
        }
        header.addMouseListener(new HeaderListener(header, mRenderer));
    }

    class HeaderListener extends MouseAdapter {
        JTableHeader header;
        SortButtonRenderer renderer;

        HeaderListener(final JTableHeader header, final SortButtonRenderer renderer) {
            this.header = header;
            this.renderer = renderer;
        }

        @Override
        public void mouseClicked(final MouseEvent e) {
            int col = header.columnAtPoint(e.getPoint());
            // The renderer is given the view column, the sort is given the model column.
            int sortCol = header.getTable().convertColumnIndexToModel(col);
            renderer.setPressedColumn(col);
            renderer.setSelectedColumn(col);
            header.repaint();
            if (header.getTable().isEditing()) {
                // Editing stops before sorting so a pending edit is not applied to a row that has
                // moved.
                header.getTable().getCellEditor().stopCellEditing();
            }
            boolean isAscent;
            // Renderer state 1 sorts ascending. Every other state sorts descending.
            if (1 == renderer.getState(col)) {
                isAscent = true;
            } else {
                isAscent = false;
            }

            ((ConfigTableModel) header.getTable().getModel()).sortByColumn(sortCol, isAscent);
            // -1 clears the pressed look once the sort is done.
            renderer.setPressedColumn(-1);                 // clear
            header.repaint();
        }
    }
}
