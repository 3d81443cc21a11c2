package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parses files with 5 Columns
 *
 * Columns are separated by Spaces (tabs are treated as spaces).
 *
 * Missing values are coded as -999
 *
 * Columns and meaning
 * <table cellspacing="3" cellpadding="3" border="1">
 * <tr><th align="center">Col#</th> <th align="center">Content</th> <th align="center">Pattern</th></tr>
 * <tr><td align="center">0 </td> <td align="center">Site id </td> <td align="center">String (will be mapped to location id and parameter id) </td></tr>
 * <tr><td align="center">1 </td> <td align="center">Date   </td> <td align="center">dd.MM.yyyy</td></tr>
 * <tr><td align="center">2 </td> <td align="center">Time   </td> <td align="center">HH:mm</td></tr>
 * <tr><td align="center">3 </td> <td align="center">Value  </td> <td align="center">Float number  ('.' as decimal separator)</td></tr>
 * <tr><td align="center">4 </td> <td align="center">Flag   </td> <td align="center">String   case sensitive ! </td></tr>
 * </table>
 */
public class EvnTimeSeriesParser implements TextParser<TimeSeriesContentHandler>{

    private static final Logger log = LogManager.getLogger();


    @Override
    public void parse(LineReader reader, String fileName, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException {
        // Values of -999 are reported as missing, not as data.
        timeSeriesContentHandler.addMissingValue(-999.0F);
        String[] columns;
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        String line;
        while ((line = reader.readLine()) != null) {
            // Tabs become spaces so that a single space split handles both separators.
            line = line.replace('\t', ' ');
            columns = TextUtils.split(line, ' ');
            // Short lines are logged and skipped without stopping the file; columns beyond the
            // fifth are ignored.
            if (columns.length < 5) {
                log.error("Line contains " + columns.length + " columns, but it should be 5. Line:" + line);
                continue;
            }
            // The site id is used as both location and parameter id. The header object is reused,
            // so every line sets both again.
            header.setLocationId(columns[0]);
            header.setParameterId(columns[0]);
            timeSeriesContentHandler.setTimeSeriesHeader(header);
            // Date and time columns are combined and read in the handler's default time zone.
            timeSeriesContentHandler.setTime(timeSeriesContentHandler.getDefaultTimeZone(), "dd.MM.yyyy" , columns[1], "HH:mm", columns[2]);
            timeSeriesContentHandler.setValue('.', columns[3]);
            timeSeriesContentHandler.setFlag(columns[4]);
            timeSeriesContentHandler.applyCurrentFields();
        }
    }

}
