/*
 * Imports an ASCII grid whose parameter and time come from its file name. The name without its
 * extension is split at an underscore: the left part becomes the parameter id, and the right part
 * is parsed as yyyyMMddHHmmss in the handler's default time zone. An inner grid parser then reads
 * the grid body through a wrapper with a locked header, so the parameter set here is kept.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.util.Locale;

import nl.ixvodex.fews.pi.EsriAsciiGridParser;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.LockableContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

public class EsriAsciiGridWithParameterAndTimeInFileNameParser implements TextParser<TimeSeriesContentHandler> {

    private EsriAsciiGridParser parser = new EsriAsciiGridParser();
    private FastDateFormat timeInFileNameParser = null;
    private DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();


    public EsriAsciiGridWithParameterAndTimeInFileNameParser(){

    }

    @Override
    public void parse(LineReader lineReader, String fileName, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        timeInFileNameParser = FastDateFormat.getInstance("yyyyMMddHHmmss", timeSeriesContentHandler.getDefaultTimeZone(), Locale.US, timeInFileNameParser);
        String nameWithoutExt = FileUtils.getNameWithoutExt(fileName);
        timeSeriesHeader.setParameterId(TextUtils.leftFrom(nameWithoutExt, '_'));
        timeSeriesContentHandler.setNewTimeSeriesHeader(timeSeriesHeader);
        try {
            // Any parse failure is replaced by an exception that names the expected pattern and
            // the text found, without the original cause.
            parser.setTime(timeInFileNameParser.parseToMillis(TextUtils.rightFrom(nameWithoutExt, '_')));
        } catch (Exception e) {
            throw new Exception("Error parsing date/time from ArcInfoAsciiGrid file name. Expected pattern: yyyyMMddHHmmss, actual date/time in the file name: " +
                    TextUtils.rightFrom(nameWithoutExt, '_'));
        }
        LockableContentHandler lockableContentHandler = new LockableContentHandler(timeSeriesContentHandler);
        lockableContentHandler.setHeaderLocked(true);
        parser.parse(lineReader, fileName, lockableContentHandler);
    }
}
