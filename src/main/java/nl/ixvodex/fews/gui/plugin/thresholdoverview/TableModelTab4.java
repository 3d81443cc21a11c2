/*
 * Shows several time series side by side in a read-only table, with one row per time step and,
 * after a leading date column, one column per series. Row times come from the first series in the
 * map, and every other series is looked up by time, giving a null cell where it has no value.
 * Values get their column's datum offset, except the series named by timeOffsetVarId, which is
 * shown as a millisecond Long. An optional offset series shifts the date column.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class TableModelTab4 extends AbstractTableModel {

    private String[] columnNames;
    private LinkedHashMap timeSeriesMap;
    private float[] datumOffset;
    private long[] times;
    private int lastSortedColumn;
    private boolean lastAscent;
    private int[] indexes;

    private TimeSeriesArray timesOffsetTmsArray;
    private String timeOffsetVarId;
    /**
     * Parallel to datumOffset: a column col above 0 reads entry col - 1 of both, so columnNames
     * needs one more entry than these.
     */
    private String[] variableIds;


    public TableModelTab4(String[] variableIds, String[] columnNames, float[] datumOffset, String timeOffsetVarId,
                          LinkedHashMap timeSeriesMap, TimeSeriesArray timesOffsetTmsArray) {


        if (variableIds == null) {
            throw new IllegalArgumentException("Argument 'variableIds' is null.");
        }

        if (columnNames == null) {
            throw new IllegalArgumentException("Argument 'columnNames' is null.");
        }

        if (datumOffset == null) {
            throw new IllegalArgumentException("Argument 'datumOffset' is null.");
        }


        if (timeSeriesMap == null) {
            throw new IllegalArgumentException("Argument ' timeSeriesMap' is null.");
        }

        // These two are not checked and may be null, which turns their special handling off.
        this.timeOffsetVarId = timeOffsetVarId;
        this.variableIds = variableIds;
        this.columnNames = columnNames;
        this.datumOffset = datumOffset;
        this.timeSeriesMap = timeSeriesMap;
        // Row times are taken once here; series added to the map later do not change the row
        // count.
        this.times = getTimes(timeSeriesMap);
        this.timesOffsetTmsArray = timesOffsetTmsArray;

    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return times.length;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
        // Rows are read in time order; indexes is not applied here.
        Object obj = getItemValue(row, col);
        return obj;
    }


    public int[] getIndexes() {
        int n = getRowCount();
        if (indexes != null && indexes.length == n) return indexes;

        indexes = new int[n];
        for (int i = 0; i < n; i++)
            indexes[i] = i;
        return indexes;
    }

    public int getRowIndex(int row) {
        int rowIndex = row;
        if (indexes != null) {
            rowIndex = indexes[row];
        }
        return rowIndex;
    }

    public Class getColumnClass(int col) {
        return String.class;
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public long getTimeInRow(int row) {
        return times[row];
    }


    private Object getItemValue(int row, int col) {

        if (col < 0) {
            return null;
        }

        final long time = times[row];

        switch (col) {
        case 0: {
            long timeValue = time;
            // Offsets are in seconds: 3600.7 is truncated to 3600 and adds 3,600,000 ms. A missing
            // time or a NaN offset leaves the date unshifted.
            if (timesOffsetTmsArray != null) {
                int index = timesOffsetTmsArray.indexOfTime(time);
                if (index > -1) {
                    float offset = timesOffsetTmsArray.getValue(index);
                    if (!Float.isNaN(offset)) {
                        long lngOffset = (long)offset;
                        timeValue = time + (lngOffset * 1000);
                    }
                }
            }
            return new Date(timeValue);
        }
        default: {

            float floatValue = Float.NaN;

            String varId = variableIds[col - 1];
            TimeSeriesArray array = (TimeSeriesArray)timeSeriesMap.get(varId);
            // indexOfTime gives -1 when the series lacks this time, which leaves NaN so the cell
            // is null.
            int index = array.indexOfTime(time);
            if (index > -1) {
                floatValue = array.getValue(index);
            }


            if (!Float.isNaN(floatValue)) {

                Object value;
                // The name match ignores case. The cast binds before the multiply, so 90.5 becomes
                // 90 and then 90000 ms.
                if (timeOffsetVarId != null && varId.compareToIgnoreCase(timeOffsetVarId) == 0) {
                    long millisOffset = ((long)floatValue * 1000);
                    value = new Long(millisOffset);
                }
                else {
                    value = new Float(floatValue + datumOffset[col - 1]);
                }


                return value;

            }

        }


        }

        return null;
    }

    private long[] getTimes(LinkedHashMap timeSeriesMap) {

        // LinkedHashMap keeps insertion order, so the first series put in the map decides the
        // rows; an empty map gives no rows.
        if (timeSeriesMap.size() > 0) {

            Iterator iterator = timeSeriesMap.values().iterator();
            TimeSeriesArray array = (TimeSeriesArray)iterator.next();
            return array.toTimesArray();

        }

        return new long[0];
    }


}
