/*
 * Answers queries on a statistics table with the same WHERE parsing and series read as its parent,
 * but turns each returned series into one summary row instead of one row per value.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.commons.math.stat.StatUtils;

public class TimeSeriesStatsSqlCommand extends TimeSeriesSqlCommand{

    private RowData rowData = null;
    private final static TableDescriptor tableDescriptor = new TimeSeriesStatsTableDescriptor();

    public TimeSeriesStatsSqlCommand(FewsStatement statement, String sqlString) {
        super(statement, sqlString);
    }

    /**
     * Unlike the parent, every non-empty series adds a row, in the order the read returns them.
     */
    protected RowData getRowData() throws SQLException {
        startTime = System.currentTimeMillis();
        rowData = new RowData(new ArrayList<Field>(tableDescriptor.getFields().values()));
        TimeSeriesArrays tsArrays = super.createTimeSeriesArrays();
        if (tsArrays == null)       // something went wrong with the where clause so send back an empty RowData object
            return rowData;
        // Mean, sum and standard deviation leave out unreliable values.
        boolean skipUnreliables = true;
        for (int i=0; i<tsArrays.size() ; i++){
            TimeSeriesArray tsArray = tsArrays.get(i);
            if (tsArray.size() <= 0) continue;
            ArrayList<Object> values = new ArrayList<Object>(tableDescriptor.getFieldCount());
            values.add(tsArray.getHeader().getLocationId());
            values.add(tsArray.getHeader().getParameterId());

            values.add(StatUtils.mean(tsArray.toDoubleArray(skipUnreliables)));
            // With no reliable or doubtful value the index is -1, and the row gets NaN and a
            // Timestamp of Long.MIN_VALUE.
            int indexOfMin = TimeSeriesUtils.indexOfMinReliableOrDoubtful(tsArray, 0, tsArray.size());
            values.add(indexOfMin == -1 ? Float.NaN : tsArray.getValue(indexOfMin));
            values.add(new Timestamp(indexOfMin == -1 ? Long.MIN_VALUE : tsArray.getTime(indexOfMin)));
            int indexOfMax = TimeSeriesUtils.indexOfMaxReliableOrDoubtful(tsArray, 0, tsArray.size());
            values.add(indexOfMax == -1 ? Float.NaN : tsArray.getValue(indexOfMax));
            values.add(new Timestamp(indexOfMax == -1 ? Long.MIN_VALUE : tsArray.getTime(indexOfMax)));
            values.add(StatUtils.sum(tsArray.toDoubleArray(skipUnreliables)));
            // StatUtils.variance is the bias-corrected sample variance, so a single value gives a
            // standard deviation of 0.
            values.add(Math.sqrt(StatUtils.variance(tsArray.toDoubleArray(skipUnreliables))));

            values.add(tsArray.size());
            // Values neither completed nor corrected: size 10 with 2 completed and 1 corrected
            // gives 7.
            values.add(tsArray.size() - tsArray.countCompletedValues() - tsArray.countCorrectedValues());
            values.add(tsArray.countCompletedValues());
            values.add(tsArray.countCorrectedValues());
            values.add(tsArray.countReliableValues());
            values.add(tsArray.countDoubtfulValues());
            values.add(tsArray.countNoneMissingUnreliableValues());
            values.add(tsArray.countMissings());
            rowData.addRow(values);
        }
        return rowData;
    }

    protected TableDescriptor getTableDescriptor() throws SQLException {
        return tableDescriptor;
    }
}
