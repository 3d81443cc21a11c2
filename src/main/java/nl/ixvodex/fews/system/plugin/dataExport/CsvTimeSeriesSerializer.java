/*
 * Writes time series content as a CSV table: a row of location ids, a row of parameter ids, then
 * one row per content time. Each row starts with a timestamp and has one value per series. Each
 * data cell is read by moving the content's time and series cursors.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class CsvTimeSeriesSerializer implements TextSerializer<TimeSeriesContent>
{
    private char decimalSeparator = '.';
    private char columnSeparator = ',';

    @Override
    public void serialize(TimeSeriesContent content, LineWriter writer, String virtualFileName) throws Exception
    {
        // Only a NaN default missing value is replaced, so missing cells then read -999; any other
        // missing value is kept.
        if(Float.isNaN(content.getDefaultMissingValue()))
            content.setMissingValue(-999f);
        // Values flagged unreliable are then output the same way as missing values.
        content.setUnreliablesAsMissings(true);

        // Index 0 stays empty in both header rows because the timestamp column sits below it.
        String[] locationHeader = new String[content.getTimeSeriesCount() + 1];
        String[] parameterHeader = new String[content.getTimeSeriesCount() + 1];
        locationHeader[0] = "";
        parameterHeader[0] = "";
        for (int i = 0, n = content.getTimeSeriesCount(); i < n; i++)
        {
            content.setTimeSeriesIndex(i);
            TimeSeriesHeader header = content.getTimeSeriesHeader();
            locationHeader[i + 1] = header.getLocationId();
            parameterHeader[i + 1] = header.getParameterId();
        }

        writer.writeLine(locationHeader, columnSeparator);
        writer.writeLine(parameterHeader, columnSeparator);

        // One array is reused for every row; each cell is overwritten before the row is written
        // again.
        String[] line = new String[content.getTimeSeriesCount() + 1];
        for (int i = 0, n = content.getContentTimeCount(); i < n; i++)
        {
            content.setContentTimeIndex(i);
            // Timestamps use the content's default time zone.
            line[0] = content.getTime(content.getDefaultTimeZone(), "yyyy-MM-dd HH:mm:ss");
            for (int j = 0, m = content.getTimeSeriesCount(); j < m; j++)
            {
                // Only the series cursor moves here, while the time index stays on the current
                // row's time.
                content.setTimeSeriesIndex(j);
                line[j + 1] = content.getValue(decimalSeparator);
            }
            writer.writeLine(line, columnSeparator);
        }
    }

    public char getDecimalSeparator()
    {
        return decimalSeparator;
    }

    /**
     * Default: .
     */
    public void setDecimalSeparator(char decimalSeparator)
    {
        this.decimalSeparator = decimalSeparator;
    }

    public char getColumnSeparator()
    {
        return columnSeparator;
    }

    /**
     * Default: ,
     */
    public void setColumnSeparator(char columnSeparator)
    {
        this.columnSeparator = columnSeparator;
    }
}
