/*
 * Reads comma-separated records with quoted text fields, skipping lines that start with '*', and
 * passes each record to the handler as location, value, time and parameter.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;

import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Encapsulates the logic to parse the files with field separator ',' and text fields with quotes.
 */
public class SseTimeSeriesParser implements TextParser<TimeSeriesContentHandler>
{
    @Override
    public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler handler) throws IOException
    {
        reader.setCommentLinePrefix('*');
        // One header object is reused and updated for every record.
        final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        final String[] fields = new String[4];
        // Each record fills four fields: location, value with '.' as decimal separator, time as
        // dd/MM/yyyy HH:mm:ss in the handler's default zone, and parameter, which is also used as
        // the unit.
        while (reader.readLine(',','"', fields) != -1)
        {
			header.setLocationId(fields[0]);
            handler.setValue('.', fields[1]);
            handler.setTime(handler.getDefaultTimeZone(), "dd/MM/yyyy HH:mm:ss", fields[2]);
            header.setParameterId(fields[3]);
            header.setUnit(fields[3]);
            handler.setTimeSeriesHeader(header);
            handler.applyCurrentFields();
        }
    }
}
