/*
 * Presents a list of ThresholdPair items, each an observed and a forecast event, as eight
 * read-only table columns. The view row order lives in indexes, which maps each view row to a
 * position in items; when indexes is null the two orders are the same. setRows and removeRows
 * clear that mapping. sortByColumn remembers the column and direction, hands the work to a sorter
 * created on first use and then fires a data change. Callers must fire their own change event
 * after setRows or removeRows.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class ThresholdSkillScoreMatchTableModel extends AbstractTableModel {
    /**
     * View-to-item row mapping; null means identity. It is rebuilt by getIndexes whenever its
     * length no longer matches the row count.
     */
    int[] indexes;
    JTableSorterMatchTable sorter;
    private boolean forecastAvailableMatching;
    private int numCols;
    private int numRows;
    private String[] columnNames;
    private Object[] items;
    //-1=no sort, 0..  sort on this columnnr
    private int sortedColumn = 3;
    /**
     * Paired with sortedColumn; false means the default sort is descending.
     */
    private boolean sortAscent = false;

    public ThresholdSkillScoreMatchTableModel(boolean forecastAvailableMatching, String[] columnNames) throws IllegalArgumentException {
        if (columnNames == null) {
            throw new IllegalArgumentException("Argument 'columnNames' is null.");
        }
        this.forecastAvailableMatching = forecastAvailableMatching;
        this.numRows = 0;
        this.numCols = columnNames.length;
        this.columnNames = columnNames;

        items = new Object[0];
    }

    public void setRows(Object[] items) {
        if (items == null) {
            throw new IllegalArgumentException("Argument 'items' is null.");
        }
        // Old indexes would point into the previous array, so they are dropped and rows show in
        // their given order until the next sort.
        this.indexes = null;
        this.numRows = items.length;
        this.items = items;
    }

    public void removeRows(){
        this.indexes = null;
        this.numRows = 0;
        this.items = new Object[0];
    }

    public int getColumnCount() {
        return numCols;
    }
    public int getRowCount() {
        return numRows;
    }
    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
        int rowIndex = row;
        if (indexes != null) {
            rowIndex = indexes[row];
        }
        Object obj = getItemValue(rowIndex, col);
        return obj;
    }

    public void sort() {
        if (sortedColumn > -1) {
            sortByColumn(sortedColumn, sortAscent);
        }
    }

    public void sortByColumn(int column, boolean isAscent) {
        sortedColumn = column;
        sortAscent = isAscent;
        if (sorter == null) {
            sorter = new JTableSorterMatchTable(this);
        }
        sorter.sort(column, isAscent);
        // Fired after sorting so the JTable reads every cell again through the new index order.
        fireTableDataChanged();
    }

    /**
     * get indexes
     */
    public int[] getIndexes() {
        // Reuses the current mapping only if it still covers every row. Otherwise it makes an
        // identity mapping, so five rows give 0,1,2,3,4.
        int n = getRowCount();
        if (indexes != null && indexes.length == n){
            return indexes;
        }
        indexes = new int[n];
        for (int i = 0; i < n; i++) {
            indexes[i] = i;
        }
        return indexes;
    }

    public int getRowIndex(int row) {
        int rowIndex = row;
        if (indexes != null) {
            rowIndex = indexes[row];
        }
        return rowIndex;
    }

    /**
     * These types must match what getItemValue returns for each column. For example, column 6 is
     * the Long difference, so a renderer can format it as a number.
     */
    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return Date.class;
            case 4:
                return String.class;
            case 5:
                return Date.class;
            case 6:
                return Long.class;
            case 7:
                return Date.class;
            default:
                return Object.class;
        }
    }

    private Object getItemValue(int rowIndex, int col) {
        // The cast assumes every entry handed to setRows is a ThresholdPair.
        ThresholdPair item = (ThresholdPair) items[rowIndex];
        ThresholdSkillScoreEvent observed = item.getObserved();
        ThresholdSkillScoreEvent forecast = item.getForecast();
        String locName = null;
        String thresholdName = null;
        String obsParId = null;
        Date obsEventTime = null;
        String forParId = null;
        Date forEventTime = null;
        Long eventTimeDiff = null;
        Date forecastT0 = null;

        if (observed != null) {
            locName = observed.getLocationName();
            thresholdName = observed.getThresholdName();
            obsParId = observed.getParameterId();
            obsEventTime = new Date(observed.getEventTime());
        }
        // A forecast overwrites the location name taken from the observed event. The threshold
        // name is taken from the forecast only when forecastAvailableMatching is off.
        if (forecast != null) {
            locName = forecast.getLocationName();
            if(!forecastAvailableMatching){
                thresholdName = forecast.getThresholdName();
            }
            forParId = forecast.getParameterId();
            forEventTime = new Date(forecast.getEventTime());
            forecastT0 = new Date(forecast.getTaskRunTimeZero());
        }
        // The difference exists only when both sides are present. Observed 7,200,000 minus
        // forecast 3,600,000 gives 3,600,000, in the same units as getEventTime. A positive value
        // means the observation came later.
        if(observed!=null && forecast!=null) {
            eventTimeDiff = new Long(observed.getEventTime() - forecast.getEventTime());
        }

        switch (col) {
            case 0:
                return locName;
            case 1:
                return thresholdName;
            case 2:
                return obsParId;
            case 3:
                return obsEventTime;
            case 4:
                return forParId;
            case 5:
                return forEventTime;
            case 6:
                return eventTimeDiff;
            case 7:
                return forecastT0;
            default:
                return "";
        }
    }

    public boolean isCellEditable(int row, int col) {
        //All cells can not be edited
        return false;
    }

    /**
     * Turns a view row into its item through the current sort mapping, so a selected row gives the
     * pair shown on screen.
     */
    public ThresholdPair getTableRowData(int row) {
        ThresholdPair rowItem = (ThresholdPair) getObjectAtRow(row);
        return rowItem;
    }

    private Object getObjectAtRow(int row) {
        return items[getRowIndex(row)];
    }
}
