/*
 * Produces the same CSV layout as CsvTimeSeriesSerializer but with comma decimals and semicolon
 * columns, setting both on the wrapped instance before every call.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

public class CsvDutchTimeSeriesSerializer implements TextSerializer<TimeSeriesContent>
{
    private CsvTimeSeriesSerializer serializer = new CsvTimeSeriesSerializer();

    @Override
    public void serialize(TimeSeriesContent content, LineWriter writer, String virtualFileName) throws Exception
    {
        serializer.setDecimalSeparator(',');
        serializer.setColumnSeparator(';');
        serializer.serialize(content, writer, virtualFileName);
    }
}
