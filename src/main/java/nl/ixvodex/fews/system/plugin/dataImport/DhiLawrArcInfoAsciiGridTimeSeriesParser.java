/*
 * Parses one ESRI ASCII grid per file and takes the parameter, location and time from the file
 * name. The grid itself is delegated to EsriAsciiGridParser with a comma separator. The name
 * without extension must split on underscores into exactly four fields: the second is the
 * parameter, the third the location and the fourth the time as yyyyMMddHHmm in the handler's
 * default time zone.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.util.Locale;

import nl.ixvodex.fews.pi.EsriAsciiGridParser;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.LockableContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public class DhiLawrArcInfoAsciiGridTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {
    private EsriAsciiGridParser asciiGridParser = new EsriAsciiGridParser();
    private FastDateFormat dateFormat = null; //set on 1st use. Needed to get timeZone from contentHandler
    private DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();

    public void parse(LineReader in, String fileName, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {

        dateFormat = FastDateFormat.getInstance("yyyyMMddHHmm", timeSeriesContentHandler.getDefaultTimeZone(), Locale.US, dateFormat);

        String [] fields = FileUtils.getNameWithoutExt(fileName).split("_");
        if (fields.length != 4) throw new Exception("Error parsing field from ArcInfoAsciiGrid file name");

        header.setParameterId(fields[1]);
        header.setLocationId(fields[2]);
        timeSeriesContentHandler.setNewTimeSeriesHeader(header);
        try {
            asciiGridParser.setTime(dateFormat.parseToMillis(fields[3]));
        } catch (Exception e) {
            throw new Exception("Error parsing date/time from ArcInfoAsciiGrid file name");
        }
        // The header is locked so that the grid parser keeps the parameter and location set from
        // the file name.
        LockableContentHandler lockableContentHandler = new LockableContentHandler(timeSeriesContentHandler);
        lockableContentHandler.setHeaderLocked(true);
        asciiGridParser.setSeparatorChar(',');
        asciiGridParser.parse(in,fileName, lockableContentHandler);
    }
}
