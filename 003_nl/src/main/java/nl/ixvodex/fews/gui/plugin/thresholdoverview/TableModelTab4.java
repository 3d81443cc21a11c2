/*
 * Backs a read-only Swing table in which each row is one time step and each column after the first
 * is one time series. The row times come from the first series in the map, and every cell is
 * looked up again on each request by finding that time in the series for its column. Column 0
 * shows the row time as a Date, shifted when an offset series has a value at that time. The other
 * columns return a Long offset, an enumeration label, or a float plus that column's datum offset,
 * depending on the series.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.region.EnumerationValue;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class TableModelTab4 extends AbstractTableModel {

    /**
     * Stays null until getIndexes is called, so getRowIndex maps each row to itself until then.
     */
    private int[] indexes = null;
    /**
     * Maps a variable id to its TimeSeriesArray; the insertion order decides which series supplies
     * the row times.
     */
    private LinkedHashMap timeSeriesMap;
    /**
     * Optional series whose value at a row time is added to that time, in seconds, before column 0
     * shows it.
     */
    private TimeSeriesArray timesOffsetTmsArray;
    private String timeOffsetVarId;
    private String[] variableIds;
    private String[] columnNames;
    private float[] datumOffset;
    /**
     * Row times in milliseconds; the length of this array is the row count.
     */
    private long[] times;
    private FewsEnvironment environment;

    public TableModelTab4(String[] variableIds, String[] columnNames, float[] datumOffset,
                          String timeOffsetVarId, LinkedHashMap timeSeriesMap, TimeSeriesArray timesOffsetTmsArray,
                          FewsEnvironment environment) {

        super();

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

        this.timeOffsetVarId = timeOffsetVarId;
        this.variableIds = variableIds;
        this.columnNames = columnNames;
        this.datumOffset = datumOffset;
        this.timeSeriesMap = timeSeriesMap;
        // Only the first series in the map sets the rows, so another series with no value at one
        // of these times gives a null cell there.
        this.times = getTimes(timeSeriesMap);
        this.environment = environment;
        this.timesOffsetTmsArray = timesOffsetTmsArray;
        
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return times.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Object getValueAt(int row, int column) {
        return getItemValue(row, column);
    }

    /**
     * Builds the identity mapping 0..n-1 on first use and rebuilds it when the row count has
     * changed; otherwise the same array is returned, so changes a caller makes to it persist.
     */
    public int[] getIndexes() {
        int n = getRowCount();
        if (indexes == null || indexes.length != n) {
            indexes = new int[n];
            for (int i = 0; i < n; i++) {
                indexes[i] = i;
            }
        }
        return indexes;
    }

    /**
     * Only valid for rows below the length of the index array once getIndexes has been called.
     */
    public int getRowIndex(int row) {
        int index = row;
        if (indexes != null) {
            index = indexes[row];
        }
        return index;
    }

    public Class getColumnClass(int column) {
        return String.class;
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public long getTimeInRow(int row) {
        return times[row];
    }

    /**
     * A negative column gives null; column 0 gives the time, and column c reads variableIds[c-1]
     * and datumOffset[c-1].
     */
    private Object getItemValue(int row, int column) {

        if (column < 0) {
            return null;
        }

        long time = times[row];

        switch (column) {
            case 0:
                long adjustedTime = time;
                if (this.timesOffsetTmsArray != null) {
                    int index = this.timesOffsetTmsArray.indexOfTime(time);
                    if (index > -1) {
                        float value = this.timesOffsetTmsArray.getValue(index);
                        if (!Float.isNaN(value)) {
                            // The offset value is cut to whole seconds before it is scaled to
                            // milliseconds: 90.9 gives 90 * 1000 = 90000 ms added to the row time.
                            adjustedTime = time + (long)value * 1000;
                        }
                    }  
                }
                return new Date(adjustedTime);
            default:

                float value = Float.NaN;
                String variableId = variableIds[column - 1];
                
                TimeSeriesArray tms = (TimeSeriesArray)timeSeriesMap.get(variableId);
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)tms.getHeader();
                TimeSeriesValueEnumeration timeSeriesValueEnumeration = header.getParameter().
                    getGroup().getTimeSeriesValueEnumeration();

                // indexOfTime returns -1 when this series has no step at the row time, so the
                // value stays NaN and the cell is null.
                int index = tms.indexOfTime(time);
                if (index > -1) {
                    value = tms.getValue(index);
                }
                
                EnumerationValue enumerationValue = timeSeriesValueEnumeration.toValue(value);

                if (!Float.isNaN(value)) {
                    // The match ignores case, so the series named by timeOffsetVarId shows its
                    // value as whole seconds turned into milliseconds rather than as a level.
                    if (timeOffsetVarId != null && variableId.compareToIgnoreCase(
                            timeOffsetVarId) == 0) {
                        return new Long((long)value * 1000);
                    }
                    else if (enumerationValue != null) {
                        // The label can depend on the location and on the current system time of
                        // the environment.
                        return enumerationValue.getLabel(header.getLocation(), environment.getSystemTime());
                    }
                    else {
                        // Plain values get the column's datum offset: a value of 1.25 with an
                        // offset of 0.5 is shown as 1.75.
                        return new Float(value + datumOffset[column - 1]);
                    }
                }
                return null;
        }
    }

    /**
     * An empty map gives an empty array and therefore a table with no rows.
     */
    private static long[] getTimes(LinkedHashMap timeSeriesArraysMap) {
        if (!timeSeriesArraysMap.isEmpty()) {
            TimeSeriesArray[] tmsArrays = new TimeSeriesArray[1];
            Iterator iterator = timeSeriesArraysMap.values().iterator();
            tmsArrays[0] = (TimeSeriesArray)iterator.next();
            return tmsArrays[0].toTimesArray();
        }
        else {
            return Clasz.longs.emptyArray();
        }
    }
}
