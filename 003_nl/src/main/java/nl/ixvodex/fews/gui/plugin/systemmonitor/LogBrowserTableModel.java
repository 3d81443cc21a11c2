/*
 * Serves log rows to a Swing table, exposing only the visible columns of a wider data array, with
 * rows reordered through an index array and narrowed by value filters. Column indexes from the
 * table are visible positions, which getNumber turns into positions in the complete arrays before
 * any lookup; row indexes from the table go through indexes when it is set. filterFor,
 * removeFilterFor and filterUnacknowledged only collect allowed values per complete column, and
 * they take effect when applyFilters rebuilds the data. setRows and removeRows replace the data
 * and drop any row order.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.swing.MnemonicUtils;

public class LogBrowserTableModel extends AbstractTableModel {

    /**
     * Maps a view row to a data row, so getValueAt reads array[indexes[row]]; setRows and
     * removeRows reset it, and getIndexes rebuilds it as the identity order whenever its length
     * differs from numRows.
     */
    int[] indexes; // allowed to be null (which means all rows in ascending order)
    /**
     * Created on the first sortByColumn call and reused after that.
     */
    LogBrowserTableSorter sorter; // Allowed to be null to indicate the table's original order

    private int   numCols             = 0;
    /**
     * Count given by the caller of setRows; it is what getRowCount reports and can differ from
     * array.length, which getVisibleRows scans instead.
     */
    private int   numRows             = 0;
    /**
     * Indexed by complete column position; getNumber and getColumnCount both depend on it having
     * at least as many entries as columnNamesTranslated.
     */
    private boolean[] columnVisibility = null;
    private String[] columnNamesTranslated = null;
    /**
     * Each row is complete-width and indexed by data row, not view row.
     */
    private Object[][] array = null;
    /**
     * Stays -1 unless translateNames meets a column named eventacknowledged (in any case).
     */
    private int eventAcknowledgedColumn = -1;
    private Class[] columnClasses;

    /**
     * Keyed by complete column position; a row survives applyFilters only if, for every key, its
     * value in that column equals one of the listed values.
     */
    private final Map<Integer, UniqueList<Object>> filters = new HashMap<>();

    /**
     * Replaced by translateNames with the lower-cased name of the last column whose name ends in
     * creationtime.
     */
    private String creationTimeColumnName = "creationtime";

    /**
     * Builds the model as the four-argument constructor does, then shows secondColumnName as the
     * header of complete column 1, whether or not that column is visible.
     */
    public LogBrowserTableModel(int numCols, String[] columnNamesComplete, Class[] columnClasses, boolean[] columnVisibility, 
        String secondColumnName) {
        this(numCols, columnNamesComplete, columnClasses, columnVisibility);
        // With fewer than two columns there is no position 1 to rename, so the translated names
        // are kept.
        if(columnNamesTranslated.length<2) {
            return;
        }
        columnNamesTranslated[1] = secondColumnName;
    }

    public LogBrowserTableModel(int numCols, String[] columnNamesComplete, Class[] columnClasses, boolean[] columnVisibility) throws IllegalArgumentException {
        Arguments.require.notNull(columnNamesComplete)
                .notNullAndLengthOf(columnNamesComplete.length, columnVisibility)
                .notNullAndLengthOf(columnNamesComplete.length, columnClasses);
        this.numCols = numCols;
        this.columnVisibility = columnVisibility;
        // translateNames also sets creationTimeColumnName and eventAcknowledgedColumn, so both are
        // fixed once the constructor returns.
        this.columnNamesTranslated = translateNames(columnNamesComplete);
        this.columnClasses = columnClasses;
        // Starts with no rows but numCols wide, so getRowCount is 0 until setRows is called.
        this.array = new Object[0][numCols];
    }

    // maps a visible column index to the index in the complete column array
    protected int getNumber(int column) {
        // Widens r by each hidden column before it. Example with visibility [true,false,true,true]
        // and column 2: t=1 is hidden so r becomes 3, t=2 is visible, the loop stops at t=3, and 3
        // is returned.
        int r = column;
        int t = 0;
        do {
            if (!columnVisibility[t]) {
                r++;
            }
        } while (++t < r);

        // Skips any hidden columns at r itself; for column 1 in the example above r moves from 1
        // to 2.
        while (!columnVisibility[r]) {
            ++r;
        }
        return r;
    }

    public void setRows(int numRows, Object[][] data) {
        Arguments.require.notNull(numRows);
        // Drops the old row order, since its indexes would point into the previous data.
        indexes = null;
        this.numRows = numRows;
        this.array = data;
    }

    public void removeRows() {
        indexes      = null;
        numRows      = 0;
        // Keeps numCols as the row width so later reads see an empty but correctly shaped array.
        array = new Object[0][numCols];
    }

    
    /**
     * Turns each internal column name into a display header through Messages, lower-casing it
     * first. As side effects it records the creation-time column name and the position of the
     * eventacknowledged column.
     */
    private String []translateNames(String[] columnNamesComplete) {
        String[] translatedNames = new String[columnNamesComplete.length];
        for (int index = 0; index < columnNamesComplete.length; ++index) {
            String internalName = columnNamesComplete[index].toLowerCase();
            // Any name ending in creationtime, logcreationtime included, is handled here and skips
            // the switch.
            if(internalName.endsWith("creationtime")) {
                creationTimeColumnName = internalName;
                translatedNames[index] = Messages.get("LogBrowserPanel.logcreationtime");
                continue;
            }
            switch (internalName) {
            case "fss":
                // Only fss, loglevel and the default case strip mnemonic markers from the message
                // text.
                translatedNames[index] = MnemonicUtils.removeMnemonic(Messages.get("LogBrowserPanel.fss"));
                break;
            case "loglevel":
                translatedNames[index] = MnemonicUtils.removeMnemonic(Messages.get("LogBrowserPanel.loglevel"));
                break;
            case "eventtime":
                translatedNames[index] = Messages.get("LogBrowserPanel.eventtime");
                break;
            case "logcreationtime":
                translatedNames[index] = Messages.get("LogBrowserPanel.logcreationtime");
                break;
            case "expirytime":
                translatedNames[index] = Messages.get("LogBrowserPanel.expirytime");
                break;
            case "template":
                translatedNames[index] = Messages.get("LogBrowserPanel.template");
                break;
            case "segment":
                translatedNames[index] = Messages.get("LogBrowserPanel.segment");
                break;
            case "workflow":
                translatedNames[index] = Messages.get("LogBrowserPanel.workflow");
                break;
            case "userid":
                translatedNames[index] = Messages.get("LogBrowserPanel.userid");
                break;
            case "eventcode":
                translatedNames[index] = Messages.get("LogBrowserPanel.eventcode");
                break;
            case "logmessage":
                translatedNames[index] = Messages.get("LogBrowserPanel.logmessage");
                break;
            case "taskrunid":
                translatedNames[index] = Messages.get("LogBrowserPanel.taskrunid");
                break;
            case "eventacknowledged":
                translatedNames[index] = Messages.get("LogBrowserPanel.eventacknowledged");
                break;
            case "logentryid":
                translatedNames[index] = Messages.get("LogBrowserPanel.logentryid");
                break;
            case "buildnumber":
                translatedNames[index] = Messages.get("LogBrowserPanel.buildnumber");
                break;
            default:
                // Unlisted names are looked up under the LogBrowserPanel prefix plus the
                // lower-cased name.
                translatedNames[index] = MnemonicUtils.removeMnemonic(Messages.get("LogBrowserPanel." + internalName));
            }
            // internalName is already lower case, so this matches only eventacknowledged.
            if(internalName.equalsIgnoreCase("eventAcknowledged")) {
                eventAcknowledgedColumn = index;
            }
        }
        return translatedNames;
    }

    public String getCreationTimeColumnName() {
        return creationTimeColumnName;
    }

    @Override
    public int getColumnCount() {
        int count = 0;
        for (int i = 0; i < columnNamesTranslated.length; i++) {
            if (columnVisibility[i]) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getRowCount() {
        return numRows;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // row is a view row and column a visible position; both are mapped before the array is
        // read.
        int tableRow = row;
        if (indexes != null) {
            tableRow = indexes[row];
        }

        return array[tableRow][getNumber(column)];
    }

    /**
     * Same mapping as getRowIndex: the data row behind a view row, or rowIndex itself when no
     * order is set.
     */
    public int getUnsortedRowIndex(int rowIndex) {
        return indexes == null ? rowIndex : indexes[rowIndex];
    }

    @Override
    public String getColumnName(int column) {
        return columnNamesTranslated[getNumber(column)];
    }

    /**
     * Takes a complete column position, not a visible one.
     */
    public boolean isColumnVisible(int column) {
        return columnVisibility[column];
    }

    @Override
    public Class getColumnClass(int column) {
        int number = getNumber(column);
        return this.columnClasses[number];
    }

    /**
     * Uses a single sorter bound to this model, then notifies listeners that every row may have
     * changed.
     */
    public void sortByColumn(int col, boolean ascending) {
        if (sorter == null) {
            sorter = new LogBrowserTableSorter(this);
        }
        sorter.sort(col, ascending);
        fireTableDataChanged();
    }

    /**
     * Get index array for sorted table. When no index array of the current row count exists,
     * an array with all rows in ascending order is created.
     *
     * @return int[] row indexes
     **/
    public int[] getIndexes() {
        int rowCount = getRowCount();
        // Example: with 3 rows and indexes null, indexes becomes [0,1,2] and stays set, so later
        // reads go through it.
        if(indexes == null || indexes.length != rowCount) {
            indexes = new int[rowCount];
            for (int i = 0; i < rowCount; i++) {
                indexes[i] = i;
            }
        }
        return indexes;
    }

    /**
     * Get row index for sorted table.
     *
     * @param row, row in the sorted table
     *
     * @return int row
     **/
    public int getRowIndex(int row) {
        int tableRow = row;
        if (indexes != null) {
            tableRow = indexes[row];
        }
        return tableRow;
    }

    /**
     * Returns the value at the given row and column of the underlying data, without index mapping.
     *
     * @param tableRow , row in the underlying data
     * @param column
     *
     * @return the value, or null if the column is out of range
     **/
    public Object getValueAtRowIndex(int tableRow, int column) {
        Object value = null;
        // Only the column is bounds-checked; tableRow must lie within array.
        if (column < numCols) {
            value =  array[tableRow][column];
        }
        return value;
    }

    /**
     * Maps a view row through indexes but takes a complete column position; returns null when the
     * data row is at least numRows or the column is at least numCols.
     */
    public Object getValueAtColumnIndex(int tableRow, int column) {
        int row = tableRow;
        if (indexes != null) {
            row = indexes[tableRow];
        }
        if(row < numRows && column < numCols) {
            return array[row][column];
        }
        return null;
    }
    
    protected int getEventAcknowledgedColumn() {
        return this.eventAcknowledgedColumn;
    }
    
    /**
     * True when the eventacknowledged value of the data row behind this view row equals the
     * Integer 1; needs eventAcknowledgedColumn set by translateNames.
     */
    public boolean isAcknowledged(int tableRow) {
        int row = tableRow;
        if (indexes != null) {
            row = indexes[row];
        }
        return ObjectUtils.equals(this.array[row][this.eventAcknowledgedColumn],1);
    }

    /**
     * Takes a visible position and checks the filter under its complete position.
     */
    public boolean isColumnFiltered(int column) {
        return filters.containsKey(getNumber(column));
    }
    
    public void removeFilterForColumn(int column) {
        filters.remove(getNumber(column));
    }

    public void removeFilters() {
        filters.clear();
    }

    /**
     * Takes view rows and a visible column. The values those rows hold in that column are removed
     * from its filter, and the filter is dropped when nothing is left. Example: filter {A,B} and
     * selected values {A} leave {B}; selected {A,B} drop the filter, so the column no longer
     * restricts rows.
     */
    public void removeFilterFor(int[] rows, int column) {
        Arguments.require.notNull(rows);
        UniqueList<Object> filter = filters.get(getNumber(column));
        if(filter==null) {
            return;
        }
        UniqueList<Object> selection = Clasz.objects.newUniqueList();
        for(int i=0;i<rows.length;i++) {
            // getValueAt maps both the view row and the visible column, so the values compare
            // against the same column the filter is keyed on.
            Object value = getValueAt(rows[i], column);
            if(filter.contains(value)) {
                selection.add(value);
            }
        }
        // None of the selected values is in the filter, so it stays as it is.
        if(selection.isEmpty()) {
            return;
        }
        Object[] filterItems = Clasz.objects.newArrayFrom(filter);
        for(int i=0;i<filterItems.length;i++) {
            if(selection.contains(filterItems[i])) {
                // Marks matches as null so removeNull can compact the array afterwards.
                filterItems[i] = null;
            }
        }
        final Object[] filterItems2 = Clasz.objects.removeNull(filterItems);
        if(filterItems2.length<1) {
            filters.remove(getNumber(column));
            return;
        }
        filter = Clasz.objects.newUniqueList(filterItems2);
        // Stores a new list rather than changing the old one in place.
        filters.put(getNumber(column), filter);
    }

    /**
     * Adds the values of the selected view rows in this visible column to its allowed set,
     * creating the set if the column had none.
     */
    public void filterFor(int[] rows, int column) {
        Arguments.require.notNull(rows);
        UniqueList<Object> filter = filters.get(getNumber(column));
        if(filter==null) {
            filter = Clasz.objects.newUniqueList();
        }
        for(int i=0;i<rows.length;i++) {
            final Object value = getValueAt(rows[i], column);
            filter.intern(value);
        }
        // Needed for a new list; for an existing one it replaces the entry with the same list.
        filters.put(getNumber(column), filter);
    }

    /**
     * true keeps only rows whose eventacknowledged value equals 0; false removes that filter. The
     * key is eventAcknowledgedColumn itself, a complete position, with no getNumber mapping.
     */
    public void filterUnacknowledged(boolean isAcknowledged) {
        if(isAcknowledged) {
            UniqueList<Object> filter = Clasz.objects.newUniqueList();
            filter.add(0);
            filters.put(this.eventAcknowledgedColumn, filter);
        } else {
            filters.remove(this.eventAcknowledgedColumn);
        }
    }

    /**
     * Without filters the data is left untouched. Otherwise array is replaced by the passing rows
     * and the row order is reset; rows dropped here are gone from the model, so removing a filter
     * shows them again only after new data arrives through setRows.
     */
    public void applyFilters() {
        if(filters.isEmpty()) {
            return;
        }
        Object rows [][] = getVisibleRows();
        setRows(rows.length, rows);
    }

    private Object[][] getVisibleRows() {
        ArrayList<Object[]> selection = new ArrayList<Object[]>();
        // Scans array.length rows, not numRows.
        int rowCount = array.length;
        for(int i=0;i<rowCount;i++) {
            Object[] row = array[i];
            if(isVisible(row)) {
                selection.add(row);
            }
        }
        return selection.toArray(new Object[selection.size()][]);
    }
    
    /**
     * Counts one hit per filtered column whose list holds the row's value, and passes the row when
     * the hits equal the number of filters. Example: filters {2:[A,B], 5:[0]} and a row with A and
     * 0 give 2 hits out of 2. A filter keyed outside 0..row.length-1 is never counted, so then no
     * row passes.
     */
    private boolean isVisible(Object[] row) {
        int filterCount = 0;
        for(int i=0;i<row.length;i++) {
            UniqueList<Object> filter = filters.get(i);
            if(filter!=null) {
                int number = i;
                for(int j=0, size=filter.size();j<size;j++) {
                    if(ObjectUtils.equals(filter.get(j), row[number])) {
                        filterCount++;
                    }
                }
            }
        }
        return filterCount==filters.size();
    }
    
}
